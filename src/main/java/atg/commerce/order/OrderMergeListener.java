package atg.commerce.order;

/**
 * Told when one order was merged into another.
 */
public interface OrderMergeListener
{
  /** Called after the items of one order were merged into another. */
  public void ordersMerged(OrderMergeEvent pEvent);
}
