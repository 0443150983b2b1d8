package atg.commerce.pricing;

/**
 * The price of a shipping group.
 */
public class ShippingPriceInfo extends AmountInfo
{
  /** Creates an empty price. */
  public ShippingPriceInfo() {
  }
}
