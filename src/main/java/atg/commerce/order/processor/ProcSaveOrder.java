package atg.commerce.order.processor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.commerce.CommerceException;
import atg.commerce.order.ChangedProperties;
import atg.commerce.order.CommerceIdentifier;
import atg.commerce.order.CommerceItem;
import atg.commerce.order.CommerceItemContainer;
import atg.commerce.order.HardgoodShippingGroup;
import atg.commerce.order.Order;
import atg.commerce.order.OrderManager;
import atg.commerce.order.OrderTools;
import atg.commerce.order.ShippingGroup;
import atg.commerce.pricing.AmountInfo;
import atg.commerce.pricing.OrderPriceInfo;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes an order and all its children into their repository items: the
 * processor of the updateOrder chain. Objects without an item get a new one.
 * The payload holds "Order", "OrderManager" and "OrderRepository"; the
 * processor puts "Changed" = Boolean.TRUE.
 */
public class ProcSaveOrder implements PipelineProcessor
{
  /** Bean properties stored under the same name in the order item. */
  public static final String[] ORDER_PROPERTIES = {
    "profileId", "siteId", "state", "stateDetail", "approverIds", "authorizedApproverIds",
    "approverMessages", "approvalSystemMessages" };

  /** Bean properties stored under the same name in a commerceItem item. */
  public static final String[] COMMERCE_ITEM_PROPERTIES = {
    "state", "stateDetail", "catalogRefId", "catalogKey", "productId", "quantity" };

  /** Bean properties stored under the same name in a shippingGroup item (all classes of the family). */
  public static final String[] SHIPPING_GROUP_PROPERTIES = {
    "state", "stateDetail", "shippingMethod", "description", "submittedDate", "shipOnDate",
    "actualShipDate", "emailAddress" };

  /** Bean properties stored under the same name in a paymentGroup item (all classes of the family). */
  public static final String[] PAYMENT_GROUP_PROPERTIES = {
    "state", "stateDetail", "paymentMethod", "currencyCode", "amount", "amountAuthorized",
    "amountDebited", "amountCredited", "submittedDate", "creditCardNumber", "creditCardType",
    "expirationMonth", "expirationYear", "profileId", "giftCertificateNumber" };

  /** Bean properties stored under the same name in a handlingInstruction item. */
  public static final String[] HANDLING_INSTRUCTION_PROPERTIES = {
    "state", "stateDetail", "shippingGroupId", "commerceItemId", "handlingMethod", "quantity",
    "giftlistId", "giftlistItemId" };

  /** Bean properties stored under the same name in a costCenter item. */
  public static final String[] COST_CENTER_PROPERTIES = {
    "state", "stateDetail", "identifier", "description", "amount" };

  /** Bean properties stored under the same name in a relationship item. */
  public static final String[] RELATIONSHIP_PROPERTIES = {
    "state", "stateDetail", "relationshipType", "quantity", "amount", "returnedQuantity" };

  /** Properties of a relationship that reference the objects it relates (same name in bean and item). */
  public static final String[] RELATIONSHIP_ENDS = { "commerceItem", "shippingGroup", "paymentGroup" };

  /** Bean properties of a shipping address. */
  public static final String[] ADDRESS_PROPERTIES = {
    "firstName", "middleName", "lastName", "address1", "address2", "city", "state",
    "postalCode", "country" };

  /** Shipping group item properties holding ADDRESS_PROPERTIES, in the same order. */
  public static final String[] ADDRESS_ITEM_PROPERTIES = {
    "firstName", "middleName", "lastName", "address1", "address2", "city", "stateAddress",
    "postalCode", "country" };

  /**
   * Writes the payload's order and its children into the order repository.
   * @param pParam the payload map
   * @param pResult the pipeline result
   * @return SUCCESS
   * @exception Exception if an item cannot be read or written
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Map map = (Map) pParam;
    Order order = (Order) map.get("Order");
    OrderTools tools = ((OrderManager) map.get("OrderManager")).getOrderTools();
    MutableRepository rep = (MutableRepository) map.get("OrderRepository");
    // The order item is resolved first because every child item written below references it as
    // "order".
    MutableRepositoryItem orderItem = getItem(order, rep, tools);
    Iterator iter;

    // Commerce items are written before the relationships, whose end references need their items.
    List commerceItems = saveCommerceItems(order.getCommerceItems(), orderItem, rep, tools);

    List shippingGroups = new ArrayList();
    for (iter = order.getShippingGroups().iterator(); iter.hasNext();) {
      ShippingGroup sg = (ShippingGroup) iter.next();
      List instructions = new ArrayList();
      for (Iterator iter2 = sg.getHandlingInstructions().iterator(); iter2.hasNext();) {
        // Instructions are written before their shipping group so its "handlingInstructions" list
        // can hold their items.
        instructions.add(save(iter2.next(), HANDLING_INSTRUCTION_PROPERTIES, orderItem, rep, tools));
      }
      MutableRepositoryItem item = write(sg, SHIPPING_GROUP_PROPERTIES, orderItem, rep, tools);
      // The list replaces the stored one; an instruction no longer in the group leaves the list,
      // but its item is not removed.
      item.setPropertyValue("handlingInstructions", instructions);
      item.setPropertyValue("priceInfoAmount", getAmount(sg.getPriceInfo()));
      if (sg instanceof HardgoodShippingGroup) {
        // Names map by position: the address's "state" goes to "stateAddress", keeping the group's
        // own "state" apart. A null address leaves these properties unchanged.
        copyToItem(((HardgoodShippingGroup) sg).getShippingAddress(), ADDRESS_PROPERTIES,
                   item, ADDRESS_ITEM_PROPERTIES);
      }
      // Updated once, after all extra properties are set.
      rep.updateItem(item);
      shippingGroups.add(item);
    }

    List paymentGroups = new ArrayList();
    for (iter = order.getPaymentGroups().iterator(); iter.hasNext();) {
      paymentGroups.add(save(iter.next(), PAYMENT_GROUP_PROPERTIES, orderItem, rep, tools));
    }

    List costCenters = new ArrayList();
    for (iter = order.getCostCenters().iterator(); iter.hasNext();) {
      costCenters.add(save(iter.next(), COST_CENTER_PROPERTIES, orderItem, rep, tools));
    }

    // relationships last: they reference the items written above
    List relationships = new ArrayList();
    for (iter = order.getRelationships().iterator(); iter.hasNext();) {
      Object rel = iter.next();
      MutableRepositoryItem item = write(rel, RELATIONSHIP_PROPERTIES, orderItem, rep, tools);
      // An end the relationship's class lacks, or a null end, is written as null, clearing any
      // stored reference.
      for (int i = 0; i < RELATIONSHIP_ENDS.length; i++) {
        item.setPropertyValue(RELATIONSHIP_ENDS[i],
          getItem((CommerceIdentifier) getBeanValue(rel, RELATIONSHIP_ENDS[i]), rep, tools));
      }
      rep.updateItem(item);
      relationships.add(item);
    }

    // the order itself, updated once (this raises its version)
    copyToItem(order, ORDER_PROPERTIES, orderItem, ORDER_PROPERTIES);
    // getTypeForClass is the reverse of the getClassNameForType mapping used on load.
    orderItem.setPropertyValue("type", tools.getTypeForClass(order.getClass().getName()));
    // A time of 0 is written as null, matching toTime's 0 for null on load.
    orderItem.setPropertyValue("creationDate", toDate(order.getCreationTime()));
    orderItem.setPropertyValue("lastModifiedDate", toDate(order.getLastModifiedTime()));
    orderItem.setPropertyValue("submittedDate", toDate(order.getSubmittedTime()));
    orderItem.setPropertyValue("completedDate", toDate(order.getCompletedTime()));
    OrderPriceInfo priceInfo = order.getPriceInfo();
    orderItem.setPropertyValue("priceInfoAmount", getAmount(priceInfo));
    orderItem.setPropertyValue("shippingAmount",
                               priceInfo == null ? null : Double.valueOf(priceInfo.getShipping()));
    // The tax price info's amount is preferred; the price info's tax is the fallback when there is
    // no tax price info. ProcLoadOrder reads both back from "taxAmount".
    Double tax = getAmount(order.getTaxPriceInfo());
    if (tax == null && priceInfo != null)
      tax = Double.valueOf(priceInfo.getTax());
    orderItem.setPropertyValue("taxAmount", tax);
    // Each list replaces the stored one, holding exactly the items written above.
    orderItem.setPropertyValue("commerceItems", commerceItems);
    orderItem.setPropertyValue("shippingGroups", shippingGroups);
    orderItem.setPropertyValue("paymentGroups", paymentGroups);
    orderItem.setPropertyValue("relationships", relationships);
    orderItem.setPropertyValue("costCenters", costCenters);
    rep.updateItem(orderItem);

    order.setTransient(false);
    // Always TRUE; the processor does not compare old and new values.
    map.put("Changed", Boolean.TRUE);
    return SUCCESS;
  }

  /**
   * Saves commerce items, a container's sub-items before the container.
   * @return the items of pCommerceItems, in order
   */
  private List saveCommerceItems(List pCommerceItems, MutableRepositoryItem pOrderItem,
                                 MutableRepository pRep, OrderTools pTools)
    throws CommerceException, RepositoryException
  {
    List items = new ArrayList();
    for (Iterator iter = pCommerceItems.iterator(); iter.hasNext();) {
      CommerceItem ci = (CommerceItem) iter.next();
      List subItems = null;
      // Sub-items are saved first, recursively, so the container's "commerceItems" can hold their
      // items; they are not added to items, which keeps the order's list top-level.
      if (ci instanceof CommerceItemContainer) {
        subItems = saveCommerceItems(((CommerceItemContainer) ci).getCommerceItems(),
                                     pOrderItem, pRep, pTools);
      }
      MutableRepositoryItem item = write(ci, COMMERCE_ITEM_PROPERTIES, pOrderItem, pRep, pTools);
      item.setPropertyValue("priceInfoAmount", getAmount(ci.getPriceInfo()));
      // Items that are not containers get an empty list rather than null.
      item.setPropertyValue("commerceItems", subItems == null ? new ArrayList() : subItems);
      pRep.updateItem(item);
      items.add(item);
    }
    return items;
  }

  /** Writes and updates the item of an object that needs no more than write. */
  private MutableRepositoryItem save(Object pObject, String[] pNames, MutableRepositoryItem pOrderItem,
                                     MutableRepository pRep, OrderTools pTools)
    throws CommerceException, RepositoryException
  {
    MutableRepositoryItem item = write(pObject, pNames, pOrderItem, pRep, pTools);
    pRep.updateItem(item);
    return item;
  }

  /** Writes the named properties, the type and the order reference into the object's item. */
  private MutableRepositoryItem write(Object pObject, String[] pNames, MutableRepositoryItem pOrderItem,
                                      MutableRepository pRep, OrderTools pTools)
    throws CommerceException, RepositoryException
  {
    MutableRepositoryItem item = getItem((CommerceIdentifier) pObject, pRep, pTools);
    copyToItem(pObject, pNames, item, pNames);
    item.setPropertyValue("type", pTools.getTypeForClass(pObject.getClass().getName()));
    // Every child item, sub-items included, references the order item.
    item.setPropertyValue("order", pOrderItem);
    return item;
  }

  /**
   * Returns the repository item of an object; when it holds none, the item
   * of its id is fetched for update, stored when new, and set on the object.
   * @return the item, null for a null object
   */
  private MutableRepositoryItem getItem(CommerceIdentifier pObject, MutableRepository pRep,
                                        OrderTools pTools)
    throws CommerceException, RepositoryException
  {
    if (pObject == null)
      return null;
    MutableRepositoryItem item = null;
    // Only ChangedProperties objects carry an item; others are looked up by id on every call.
    if (pObject instanceof ChangedProperties)
      item = ((ChangedProperties) pObject).getRepositoryItem();
    if (item == null) {
      String descriptor = pTools.getMappedItemDescriptorName(pObject.getClass().getName());
      item = pRep.getItemForUpdate(pObject.getId(), descriptor);
      // When no stored item has the id, the item from getItemForUpdate is added, and addItem's
      // result is used from then on.
      if (pRep.getItem(pObject.getId(), descriptor) == null)
        item = (MutableRepositoryItem) pRep.addItem(item);
      if (pObject instanceof ChangedProperties)
        ((ChangedProperties) pObject).setRepositoryItem(item);
    }
    return item;
  }

  /**
   * Copies bean properties into item properties; properties the bean's class
   * lacks are skipped and lists are copied.
   */
  private void copyToItem(Object pBean, String[] pBeanNames, MutableRepositoryItem pItem,
                          String[] pItemNames)
  {
    // A null bean leaves every property of the item as it was.
    if (pBean == null)
      return;
    for (int i = 0; i < pBeanNames.length; i++) {
      try {
        Object value = DynamicBeans.getPropertyValue(pBean, pBeanNames[i]);
        if (value instanceof List)
          value = new ArrayList((List) value);
        // Null values are written, clearing stored ones; ProcLoadOrder's copyToBean skips nulls
        // instead.
        pItem.setPropertyValue(pItemNames[i], value);
      }
      catch (PropertyNotFoundException e) {
        // a property of another class of the family
      }
    }
  }

  /** Returns a bean property, or null when the bean's class has no such property. */
  private static Object getBeanValue(Object pBean, String pName) {
    try {
      return DynamicBeans.getPropertyValue(pBean, pName);
    }
    catch (PropertyNotFoundException e) {
      // Lets relationship classes without an end property be written with a null reference.
      return null;
    }
  }

  /** Returns the amount of a price info, null for none. */
  private Double getAmount(AmountInfo pInfo) {
    return pInfo == null ? null : Double.valueOf(pInfo.getAmount());
  }

  /** Returns the date of a time, null for 0. */
  private Date toDate(long pTime) {
    return pTime == 0 ? null : new Date(pTime);
  }
}
