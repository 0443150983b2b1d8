package atg.commerce.pricing;

/**
 * The price of a commerce item.
 */
public class ItemPriceInfo extends AmountInfo
{
  /** Creates an empty price. */
  public ItemPriceInfo() {
  }
}
