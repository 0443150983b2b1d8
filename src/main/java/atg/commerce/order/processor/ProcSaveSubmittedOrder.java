package atg.commerce.order.processor;

import atg.commerce.order.Order;
import atg.commerce.order.OrderManager;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Map;

/**
 * Stores a processed order: adds it to the repository when it is transient,
 * else updates it.
 */
public class ProcSaveSubmittedOrder implements PipelineProcessor
{
  /**
   * Adds or updates the payload's order through its OrderManager.
   * @param pParam the payload map, holding "Order" and "OrderManager"
   * @param pResult the pipeline result
   * @return SUCCESS
   * @exception Exception if the order cannot be stored
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    // The payload must be a Map, or this cast throws ClassCastException before anything is stored.
    Map map = (Map) pParam;
    Order order = (Order) map.get("Order");
    OrderManager om = (OrderManager) map.get("OrderManager");
    // A transient order is not yet in the repository, so it is added. Every other order is updated
    // in place.
    if (order.isTransient())
      om.addOrder(order);
    else
      om.updateOrder(order);
    return SUCCESS;
  }
}
