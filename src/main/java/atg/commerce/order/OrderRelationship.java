package atg.commerce.order;

/**
 * A relationship with an order.
 */
public class OrderRelationship extends Relationship
{
  private Order mOrder;
  /**
   * The amount is stored as given, with no range check, so zero and negative values are kept.
   */
  private double mAmount;

  /** Creates an empty order relationship. */
  public OrderRelationship() {
  }

  /** Returns the order. */
  public Order getOrder() {
    return mOrder;
  }

  /** Sets the order. */
  public void setOrder(Order pOrder) {
    mOrder = pOrder;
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
