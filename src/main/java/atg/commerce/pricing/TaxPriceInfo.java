package atg.commerce.pricing;

/**
 * The tax price of an order.
 */
public class TaxPriceInfo extends AmountInfo
{
  /** Creates an empty price. */
  public TaxPriceInfo() {
  }
}
