package atg.commerce.order.processor;

import atg.commerce.order.CommerceItem;
import atg.commerce.order.CommerceItemRelationship;
import atg.commerce.order.InvalidParameterException;
import atg.commerce.order.Order;
import atg.commerce.order.OrderRelationship;
import atg.commerce.order.PaymentGroup;
import atg.commerce.order.PaymentGroupCommerceItemRelationship;
import atg.commerce.order.PaymentGroupOrderRelationship;
import atg.commerce.order.PaymentGroupShippingGroupRelationship;
import atg.commerce.order.Relationship;
import atg.commerce.order.ShippingGroup;
import atg.commerce.pricing.AmountInfo;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Sets the amount of each payment group of the payload's "Order" from its relationships:
 * a fixed relationship (types 200, 300, 401, 403) adds its amount, a remaining one
 * (201, 301, 405) adds what the fixed amounts of the same thing leave, and a remaining
 * order amount (404) what all the other payment amounts leave of the order total. A
 * payment group without relationships that is the order's only one takes the order total.
 */
public class ProcRecalculatePaymentGroupAmounts implements PipelineProcessor
{
  // the name of our resource bundle
  static final String MY_RESOURCE_NAME = "atg.commerce.order.OrderResources";

  // ResourceBundle for this class
  protected static ResourceBundle sResourceBundle =
    LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Recalculate the payment group amounts of the order in the payload map.
   * @param pParam a Map holding the Order under "Order"
   * @param pResult the pipeline result
   * @return SUCCESS
   * @exception Exception if the map holds no order
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Order order = (Order) ((Map) pParam).get("Order");
    if (order == null)
      throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                          MY_RESOURCE_NAME, sResourceBundle));
    // first every amount but the remaining order amounts (404), which take what all others leave
    List groups = order.getPaymentGroups();
    // amounts[i] belongs to groups.get(i); the two passes rely on that same index order.
    double[] amounts = new double[groups.size()];
    double assigned = 0;
    for (int i = 0; i < amounts.length; i++) {
      PaymentGroup pg = (PaymentGroup) groups.get(i);
      for (Iterator rels = pg.getCommerceItemRelationships().iterator(); rels.hasNext();) {
        PaymentGroupCommerceItemRelationship rel = (PaymentGroupCommerceItemRelationship) rels.next();
        CommerceItem item = rel.getCommerceItem();
        // A remaining item relationship (201) takes the item's price amount less that item's fixed
        // (200) relationships: an item at 50 with a fixed 20 leaves 30.
        amounts[i] += (rel.getRelationshipType() != 201) ? rel.getAmount()
          : amountOf(item.getPriceInfo()) - sumAmounts(item.getPaymentGroupRelationships(), 200);
      }
      for (Iterator rels = pg.getShippingGroupRelationships().iterator(); rels.hasNext();) {
        PaymentGroupShippingGroupRelationship rel = (PaymentGroupShippingGroupRelationship) rels.next();
        ShippingGroup sg = rel.getShippingGroup();
        // Likewise a remaining shipping relationship (301) takes the group's price amount less its
        // fixed (300) ones.
        amounts[i] += (rel.getRelationshipType() != 301) ? rel.getAmount()
          : amountOf(sg.getPriceInfo()) - sumAmounts(sg.getPaymentGroupRelationships(), 300);
      }
      PaymentGroupOrderRelationship orderRel = pg.getOrderRelationship();
      // A remaining tax relationship (405) takes the tax amount less the fixed order relationships
      // of type 403; sumAmounts filters the order's relationships by type.
      if (orderRel != null && orderRel.getRelationshipType() == 405)
        amounts[i] += amountOf(order.getTaxPriceInfo()) - sumAmounts(order.getRelationships(), 403);
      else if (orderRel != null && orderRel.getRelationshipType() != 404)
        amounts[i] += orderRel.getAmount();
      // A 404 group adds nothing in this pass, so assigned holds only what the other relationships
      // take.
      assigned += amounts[i];
    }
    // This pass needs the finished assigned sum, so it cannot be merged with the first.
    for (int i = 0; i < amounts.length; i++) {
      PaymentGroup pg = (PaymentGroup) groups.get(i);
      if (pg.getOrderRelationship() != null && pg.getOrderRelationship().getRelationshipType() == 404)
        amounts[i] += getOrderTotal(order) - assigned;
      else if (amounts.length == 1 && pg.getOrderRelationship() == null
               && pg.getCommerceItemRelationships().isEmpty() && pg.getShippingGroupRelationships().isEmpty())
        amounts[i] = getOrderTotal(order);
      // Every group's amount is overwritten, whatever it held before.
      pg.setAmount(amounts[i]);
    }
    return SUCCESS;
  }

  /** The order's total, 0 without a price info. */
  private double getOrderTotal(Order pOrder) {
    return (pOrder.getPriceInfo() == null) ? 0 : pOrder.getPriceInfo().getTotal();
  }

  /** The amount of a price info, 0 for null. */
  private double amountOf(AmountInfo pPriceInfo) {
    return (pPriceInfo == null) ? 0 : pPriceInfo.getAmount();
  }

  /** The sum of the amounts of the relationships of the type in the list. */
  private double sumAmounts(List pRelationships, int pType) {
    double sum = 0;
    for (Iterator iter = pRelationships.iterator(); iter.hasNext();) {
      Relationship rel = (Relationship) iter.next();
      // Only the requested type counts; a matching relationship of another class adds nothing.
      if (rel.getRelationshipType() != pType)
        continue;
      if (rel instanceof CommerceItemRelationship)
        sum += ((CommerceItemRelationship) rel).getAmount();
      else if (rel instanceof PaymentGroupShippingGroupRelationship)
        sum += ((PaymentGroupShippingGroupRelationship) rel).getAmount();
      else if (rel instanceof OrderRelationship)
        sum += ((OrderRelationship) rel).getAmount();
    }
    return sum;
  }
}
