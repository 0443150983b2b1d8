package atg.commerce.order.processor;

import atg.commerce.order.CommerceItem;
import atg.commerce.order.Order;
import atg.commerce.order.OrderManager;
import atg.commerce.order.OrderTools;
import atg.commerce.order.ShippingGroup;
import atg.commerce.pricing.ItemPriceInfo;
import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.ShippingPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Iterator;
import java.util.Map;

/**
 * Sets an order's price info from its parts: the amount is the sum of the
 * commerce items' amounts, the shipping the sum of the shipping groups'
 * amounts, the tax the tax price info's amount. Missing price infos are
 * created from OrderTools' default classes.
 */
public class ProcRepriceOrder implements PipelineProcessor
{
  /**
   * Reprices the payload's order.
   * @param pParam the payload map, holding "Order" and "OrderManager"
   * @param pResult the pipeline result
   * @return SUCCESS
   * @exception Exception if a price info cannot be created
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Map map = (Map) pParam;
    Order order = (Order) map.get("Order");
    // The payload must hold "Order" and "OrderManager".
    OrderTools tools = ((OrderManager) map.get("OrderManager")).getOrderTools();
    Iterator iter;

    double amount = 0;
    for (iter = order.getCommerceItems().iterator(); iter.hasNext();) {
      CommerceItem item = (CommerceItem) iter.next();
      // Missing price infos are created and left on their objects, so every item and shipping
      // group has one after this.
      if (item.getPriceInfo() == null)
        item.setPriceInfo((ItemPriceInfo) tools.getDefaultItemPriceInfoClass().newInstance());
      // Only the order's top-level commerce items are summed; sub-items of containers are not
      // walked.
      amount += item.getPriceInfo().getAmount();
    }
    double shipping = 0;
    for (iter = order.getShippingGroups().iterator(); iter.hasNext();) {
      ShippingGroup sg = (ShippingGroup) iter.next();
      if (sg.getPriceInfo() == null)
        sg.setPriceInfo((ShippingPriceInfo) tools.getDefaultShippingPriceInfoClass().newInstance());
      shipping += sg.getPriceInfo().getAmount();
    }
    if (order.getTaxPriceInfo() == null)
      order.setTaxPriceInfo((TaxPriceInfo) tools.getDefaultTaxPriceInfoClass().newInstance());
    // Created only when absent; an existing price info is updated in place.
    if (order.getPriceInfo() == null)
      order.setPriceInfo((OrderPriceInfo) tools.getDefaultOrderPriceInfoClass().newInstance());

    OrderPriceInfo priceInfo = order.getPriceInfo();
    priceInfo.setAmount(amount);
    priceInfo.setShipping(shipping);
    // This relies on the tax price info set just above, never null here.
    priceInfo.setTax(order.getTaxPriceInfo().getAmount());
    return SUCCESS;
  }
}
