package atg.commerce.order;

/**
 * An order amount paid by a payment group.
 */
public class PaymentGroupOrderRelationship extends OrderRelationship
{
  /**
   * Back reference to the paying group. PaymentGroup.addOrderRelationship does not set it, so
   * callers link both ends.
   */
  private PaymentGroup mPaymentGroup;

  /** Creates an empty relationship. */
  public PaymentGroupOrderRelationship() {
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
