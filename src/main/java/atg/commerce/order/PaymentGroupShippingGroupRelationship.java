package atg.commerce.order;

/**
 * A shipping cost amount paid by a payment group.
 */
public class PaymentGroupShippingGroupRelationship extends Relationship
{
  /**
   * Both ends are held here. Lookups skip instances whose shipping group is null.
   */
  private PaymentGroup mPaymentGroup;
  private ShippingGroup mShippingGroup;
  /**
   * This is the amount for this shipping relationship alone. It is kept apart from the payment
   * group's own amount fields.
   */
  private double mAmount;

  /** Creates an empty relationship. */
  public PaymentGroupShippingGroupRelationship() {
  }

  /** Returns the payment group. */
  public PaymentGroup getPaymentGroup() {
    return mPaymentGroup;
  }

  /** Sets the payment group. */
  public void setPaymentGroup(PaymentGroup pPaymentGroup) {
    mPaymentGroup = pPaymentGroup;
  }

  /** Returns the shipping group. */
  public ShippingGroup getShippingGroup() {
    return mShippingGroup;
  }

  /** Sets the shipping group. */
  public void setShippingGroup(ShippingGroup pShippingGroup) {
    mShippingGroup = pShippingGroup;
  }

  /** Returns the amount. */
  public double getAmount() {
    return mAmount;
  }

  /** Sets the amount. */
  public void setAmount(double pAmount) {
    mAmount = pAmount;
  }
}
