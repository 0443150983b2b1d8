package atg.commerce.order;

/**
 * A commerce item amount paid by a payment group.
 */
public class PaymentGroupCommerceItemRelationship extends CommerceItemRelationship
{
  /**
   * Back reference to the paying group. addCommerceItemRelationship does not set it, so callers
   * link both ends themselves.
   */
  private PaymentGroup mPaymentGroup;

  /** Creates an empty relationship. */
  public PaymentGroupCommerceItemRelationship() {
  }

  /** Returns the payment group. */
  public PaymentGroup getPaymentGroup() {
    return mPaymentGroup;
  }

  /** Sets the payment group. */
  public void setPaymentGroup(PaymentGroup pPaymentGroup) {
    mPaymentGroup = pPaymentGroup;
  }
}
