package atg.commerce.order;

import java.util.EventObject;

/**
 * Event of an order merge; its source is the source order.
 */
public class OrderMergeEvent extends EventObject
{
  private Order mDestinationOrder;
  private boolean mSourceRemoved;

  /**
   * Creates the event.
   * @param pSource the order whose items were merged
   * @param pDest the order that received the items
   * @param pSourceRemoved true if the source order was removed
   */
  public OrderMergeEvent(Order pSource, Order pDest, boolean pSourceRemoved) {
    // EventObject rejects a null source with IllegalArgumentException, so the source order is
    // required. The destination is stored as given, null included.
    super(pSource);
    mDestinationOrder = pDest;
    mSourceRemoved = pSourceRemoved;
  }

  /** Returns the order whose items were merged. */
  public Order getSourceOrder() {
    // The cast holds because the only constructor takes an Order as the source.
    return (Order) getSource();
  }

  /** Returns the order that received the items. */
  public Order getDestinationOrder() {
    return mDestinationOrder;
  }

  /** Returns true if the source order was removed. */
  public boolean isSourceRemoved() {
    return mSourceRemoved;
  }
}
