package atg.commerce.order.processor;

import atg.commerce.order.Order;
import atg.nucleus.GenericService;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Map;

/**
 * Stands for sending a scenario event: the scenario server is a host not
 * rebuilt here, so the processor logs the event name and the order id.
 */
public class ProcSendScenarioEvent extends GenericService implements PipelineProcessor
{
  /**
   * Logs the payload's "Event" and the id of its "Order".
   * @param pParam the payload map
   * @param pResult the pipeline result
   * @return SUCCESS
   * @exception Exception never
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Map map = (Map) pParam;
    Order order = (Order) map.get("Order");
    // The message is built only when info logging is on.
    if (isLoggingInfo()) {
      // A missing order logs "null" instead of throwing, and a missing "Event" also prints as
      // null.
      logInfo("Scenario event " + map.get("Event") + " for order " +
              (order == null ? null : order.getId()));
    }
    return SUCCESS;
  }
}
