package atg.commerce.order.processor;

import atg.commerce.order.CommerceItem;
import atg.commerce.order.Order;
import atg.commerce.order.OrderManager;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Checks that an order can be checked out: it has commerce items, all their
 * quantity is in shipping groups, and it has a payment group. Each failure is
 * an error of the result, keyed by its message key (plus ":" and the item id
 * for items). The order is not changed.
 */
public class ProcValidateOrderForCheckout implements PipelineProcessor
{
  // the name of our resource bundle
  static final String MY_RESOURCE_NAME = "atg.commerce.order.OrderResources";

  // ResourceBundle for this class
  protected static ResourceBundle sResourceBundle =
    LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Validates the payload's order.
   * @param pParam the payload map, holding "Order"
   * @param pResult the result that receives the errors
   * @return STOP_CHAIN_EXECUTION when an error was added, else SUCCESS
   * @exception Exception never for a valid payload
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Order order = (Order) ((Map) pParam).get("Order");
    // The manager is read only for items whose unassigned quantity has to be counted, so a payload
    // without it can still pass with one shipping group.
    OrderManager orderManager = (OrderManager) ((Map) pParam).get("OrderManager");
    // Every check runs even after a failure, so one pass reports all errors. valid only moves from
    // true to false, since addError always returns false.
    boolean valid = true;

    if (order.getCommerceItems().isEmpty()) {
      valid = addError(pResult, "NoItemsInOrder", "NoItemsInOrder", new Object[] { order.getId() });
    }
    for (Iterator iter = order.getCommerceItems().iterator(); iter.hasNext();) {
      CommerceItem item = (CommerceItem) iter.next();
      if (!isFullyShipped(orderManager, order, item)) {
        // Appending the item id gives each unshipped item its own error key, while the message key
        // stays shared.
        valid = addError(pResult, "ItemNotInShippingGroup:" + item.getId(), "ItemNotInShippingGroup",
                         new Object[] { item.getId(), order.getId() });
      }
    }
    if (order.getPaymentGroups().isEmpty()) {
      valid = addError(pResult, "NoPaymentGroups", "NoPaymentGroups", new Object[] { order.getId() });
    }
    // Any error keeps the rest of the chain from running, so an order that fails a check goes no
    // further.
    return valid ? SUCCESS : STOP_CHAIN_EXECUTION;
  }

  /**
   * Tells whether all the quantity of an item is in shipping groups: it is
   * implicitly in the order's only shipping group, or none of it is unassigned.
   */
  private boolean isFullyShipped(OrderManager pOrderManager, Order pOrder, CommerceItem pItem) {
    // With a single shipping group, an item without relationships counts as wholly in that group,
    // and the manager is not consulted.
    if (pOrder.getShippingGroupCount() == 1 && pItem.getShippingGroupRelationships().isEmpty())
      return true;
    // Zero unassigned means every unit of the item sits in some shipping group.
    return pOrderManager.getUnassignedQuantityForCommerceItem(pItem) == 0;
  }

  /** Adds the message of pMessageKey as the error pErrorKey; returns false. */
  private boolean addError(PipelineResult pResult, String pErrorKey, String pMessageKey, Object[] pArgs) {
    pResult.addError(pErrorKey, ResourceUtils.getMsgResource(pMessageKey, MY_RESOURCE_NAME,
                                                             sResourceBundle, pArgs));
    // Returning false lets the caller write valid = addError(...) in one statement.
    return false;
  }
}
