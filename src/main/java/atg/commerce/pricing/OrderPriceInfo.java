package atg.commerce.pricing;

/**
 * The price of an order: the items' amount plus shipping and tax.
 */
public class OrderPriceInfo extends AmountInfo
{
  private double mShipping;
  private double mTax;

  /** Creates an empty order price. */
  public OrderPriceInfo() {
  }

  /** Returns the shipping amount. */
  public double getShipping() {
    return mShipping;
  }

  /** Sets the shipping amount. */
  public void setShipping(double pShipping) {
    mShipping = pShipping;
  }

  /** Returns the tax amount. */
  public double getTax() {
    return mTax;
  }

  /** Sets the tax amount. */
  public void setTax(double pTax) {
    mTax = pTax;
  }

  /** Returns amount + shipping + tax. */
  public double getTotal() {
    // The amount should hold only the items, since shipping and tax are added to it. For example,
    // 29.0 + 4.0 shipping + 0.0 tax gives 33.0.
    return getAmount() + mShipping + mTax;
  }
}
