package atg.commerce.order;

/**
 * A relationship with a commerce item.
 */
public class CommerceItemRelationship extends Relationship
{
  private CommerceItem mCommerceItem;
  private long mQuantity;
  private double mAmount;
  /**
   * No setter checks its value, so a negative quantity or amount, or a returned quantity above the
   * quantity, is kept as given.
   */
  private long mReturnedQuantity;

  /** Creates an empty commerce item relationship. */
  public CommerceItemRelationship() {
  }

  /** Returns the commerce item. */
  public CommerceItem getCommerceItem() {
    return mCommerceItem;
  }

  /** Sets the commerce item. */
  public void setCommerceItem(CommerceItem pCommerceItem) {
    mCommerceItem = pCommerceItem;
  }

  /** Returns the quantity. */
  public long getQuantity() {
    return mQuantity;
  }

  /** Sets the quantity. */
  public void setQuantity(long pQuantity) {
    mQuantity = pQuantity;
  }

  /** Returns the amount. */
  public double getAmount() {
    return mAmount;
  }

  /** Sets the amount. */
  public void setAmount(double pAmount) {
    mAmount = pAmount;
  }

  /** Returns the returned quantity. */
  public long getReturnedQuantity() {
    return mReturnedQuantity;
  }

  /** Sets the returned quantity. */
  public void setReturnedQuantity(long pReturnedQuantity) {
    mReturnedQuantity = pReturnedQuantity;
  }
}
