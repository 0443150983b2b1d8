package atg.commerce.order.processor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.commerce.order.CommerceIdentifierImpl;
import atg.commerce.order.CommerceItem;
import atg.commerce.order.ConfigurableCommerceItem;
import atg.commerce.order.CostCenter;
import atg.commerce.order.HandlingInstruction;
import atg.commerce.order.HardgoodShippingGroup;
import atg.commerce.order.OrderImpl;
import atg.commerce.order.OrderManager;
import atg.commerce.order.OrderTools;
import atg.commerce.order.PaymentGroup;
import atg.commerce.order.PaymentGroupCommerceItemRelationship;
import atg.commerce.order.PaymentGroupOrderRelationship;
import atg.commerce.order.PaymentGroupShippingGroupRelationship;
import atg.commerce.order.Relationship;
import atg.commerce.order.ShippingGroup;
import atg.commerce.order.ShippingGroupCommerceItemRelationship;
import atg.commerce.pricing.AmountInfo;
import atg.commerce.pricing.ItemPriceInfo;
import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.ShippingPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;
import atg.core.util.Address;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds an order and its children from the order repository: the processor
 * of the loadOrder chain. The payload holds "OrderId", "OrderManager" and
 * "OrderRepository"; the processor puts "Order", left unset when there is no
 * such order. The stored price amounts come back in new price infos of
 * OrderTools' default classes.
 */
public class ProcLoadOrder implements PipelineProcessor
{
  /**
   * Loads the order named by the payload's OrderId.
   * @param pParam the payload map
   * @param pResult the pipeline result
   * @return SUCCESS
   * @exception Exception if an item cannot be read or an object not built
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    // The payload must hold "OrderManager" and "OrderRepository"; only "OrderId" may be absent.
    Map map = (Map) pParam;
    String orderId = (String) map.get("OrderId");
    OrderManager om = (OrderManager) map.get("OrderManager");
    Repository rep = (Repository) map.get("OrderRepository");
    RepositoryItem orderItem = null;
    // Without an OrderId the item stays null. The processor then returns SUCCESS without putting
    // "Order", so callers detect a missing order by the absent key.
    if (orderId != null)
      orderItem = rep.getItem(orderId, om.getOrderItemDescriptorName());
    if (orderItem == null)
      return SUCCESS;

    OrderTools tools = om.getOrderTools();
    // The order's class comes from its stored "type"; OrderImpl is used only when OrderTools maps
    // no class name for it.
    OrderImpl order = (OrderImpl) create(orderItem, "order", OrderImpl.class,
                                         ProcSaveOrder.ORDER_PROPERTIES, tools);
    // Stored dates become epoch milliseconds and an unset date becomes 0, which
    // ProcSaveOrder.toDate writes back as null, so an unset date stays unset across a load and
    // save.
    order.setCreationTime(toTime(orderItem.getPropertyValue("creationDate")));
    order.setLastModifiedTime(toTime(orderItem.getPropertyValue("lastModifiedDate")));
    order.setSubmittedTime(toTime(orderItem.getPropertyValue("submittedDate")));
    order.setCompletedTime(toTime(orderItem.getPropertyValue("completedDate")));
    // The order price info is rebuilt from stored amounts only; any other field keeps the default
    // of the new instance.
    OrderPriceInfo priceInfo = (OrderPriceInfo) createPriceInfo(tools.getDefaultOrderPriceInfoClass(),
      orderItem, "priceInfoAmount");
    priceInfo.setShipping(toDouble(orderItem.getPropertyValue("shippingAmount")));
    priceInfo.setTax(toDouble(orderItem.getPropertyValue("taxAmount")));
    order.setPriceInfo(priceInfo);
    // Both this tax price info and the order price info's tax read "taxAmount", so they hold the
    // same value after a load.
    order.setTaxPriceInfo((TaxPriceInfo) createPriceInfo(tools.getDefaultTaxPriceInfoClass(),
      orderItem, "taxAmount"));

    // id -> object of each end of the relationships
    Map commerceItems = new HashMap();
    Map shippingGroups = new HashMap();
    Map paymentGroups = new HashMap();
    Iterator iter;

    // Commerce items, including sub-items of containers, are registered by id here so the
    // relationship loop can find them.
    for (iter = getList(orderItem, "commerceItems").iterator(); iter.hasNext();) {
      order.addCommerceItem(loadCommerceItem((RepositoryItem) iter.next(), commerceItems, tools));
    }

    for (iter = getList(orderItem, "shippingGroups").iterator(); iter.hasNext();) {
      RepositoryItem item = (RepositoryItem) iter.next();
      ShippingGroup sg = (ShippingGroup) create(item, "shippingGroup", ShippingGroup.class,
                                                ProcSaveOrder.SHIPPING_GROUP_PROPERTIES, tools);
      sg.setPriceInfo((ShippingPriceInfo) createPriceInfo(tools.getDefaultShippingPriceInfoClass(),
        item, "priceInfoAmount"));
      if (sg instanceof HardgoodShippingGroup) {
        HardgoodShippingGroup hsg = (HardgoodShippingGroup) sg;
        // The address is filled in place, so a group that has none gets an empty Address first.
        if (hsg.getShippingAddress() == null)
          hsg.setShippingAddress(new Address());
        // Names map by position: the item's "stateAddress" fills the address's "state", while the
        // item's own "state" already went to the shipping group.
        copyToBean(item, ProcSaveOrder.ADDRESS_ITEM_PROPERTIES, hsg.getShippingAddress(),
                   ProcSaveOrder.ADDRESS_PROPERTIES);
      }
      for (Iterator iter2 = getList(item, "handlingInstructions").iterator(); iter2.hasNext();) {
        sg.addHandlingInstruction((HandlingInstruction) create((RepositoryItem) iter2.next(),
          "handlingInstruction", HandlingInstruction.class,
          ProcSaveOrder.HANDLING_INSTRUCTION_PROPERTIES, tools));
      }
      order.addShippingGroup(sg);
      // Registered by id for the relationship loop below.
      shippingGroups.put(sg.getId(), sg);
    }

    for (iter = getList(orderItem, "paymentGroups").iterator(); iter.hasNext();) {
      PaymentGroup pg = (PaymentGroup) create((RepositoryItem) iter.next(), "paymentGroup",
        PaymentGroup.class, ProcSaveOrder.PAYMENT_GROUP_PROPERTIES, tools);
      order.addPaymentGroup(pg);
      // Registered by id for the relationship loop below.
      paymentGroups.put(pg.getId(), pg);
    }

    for (iter = getList(orderItem, "costCenters").iterator(); iter.hasNext();) {
      order.addCostCenter((CostCenter) create((RepositoryItem) iter.next(), "costCenter",
        CostCenter.class, ProcSaveOrder.COST_CENTER_PROPERTIES, tools));
    }

    // relationships, linked to the order and both of their ends
    for (iter = getList(orderItem, "relationships").iterator(); iter.hasNext();) {
      RepositoryItem item = (RepositoryItem) iter.next();
      // This loop must stay after the commerce item, shipping group and payment group loops,
      // because each end is looked up in the maps they fill.
      Relationship rel = (Relationship) create(item, "relationship", Relationship.class,
                                               ProcSaveOrder.RELATIONSHIP_PROPERTIES, tools);
      // An end is null when the item has no such reference or references an item not loaded above;
      // each branch reads only the ends its class uses.
      CommerceItem ci = (CommerceItem) getEnd(item, "commerceItem", commerceItems);
      ShippingGroup sg = (ShippingGroup) getEnd(item, "shippingGroup", shippingGroups);
      PaymentGroup pg = (PaymentGroup) getEnd(item, "paymentGroup", paymentGroups);
      // A relationship of a class matching none of the four branches is still added to the order,
      // without links.
      order.addRelationship(rel);
      if (rel instanceof ShippingGroupCommerceItemRelationship) {
        ShippingGroupCommerceItemRelationship sgRel = (ShippingGroupCommerceItemRelationship) rel;
        sgRel.setCommerceItem(ci);
        sgRel.setShippingGroup(sg);
        ci.addShippingGroupRelationship(sgRel);
        sg.addCommerceItemRelationship(sgRel);
      }
      else if (rel instanceof PaymentGroupCommerceItemRelationship) {
        PaymentGroupCommerceItemRelationship pgRel = (PaymentGroupCommerceItemRelationship) rel;
        pgRel.setCommerceItem(ci);
        pgRel.setPaymentGroup(pg);
        ci.addPaymentGroupRelationship(pgRel);
        pg.addCommerceItemRelationship(pgRel);
      }
      else if (rel instanceof PaymentGroupShippingGroupRelationship) {
        PaymentGroupShippingGroupRelationship psRel = (PaymentGroupShippingGroupRelationship) rel;
        psRel.setShippingGroup(sg);
        psRel.setPaymentGroup(pg);
        sg.addPaymentGroupRelationship(psRel);
        pg.addShippingGroupRelationship(psRel);
      }
      else if (rel instanceof PaymentGroupOrderRelationship) {
        PaymentGroupOrderRelationship poRel = (PaymentGroupOrderRelationship) rel;
        // The order end is the order being built, not looked up in a map.
        poRel.setOrder(order);
        poRel.setPaymentGroup(pg);
        pg.addOrderRelationship(poRel);
        order.addPaymentGroupRelationship(poRel);
      }
    }

    // The property name comes from OrderManager; an unset version leaves the order's default.
    Integer version = (Integer) orderItem.getPropertyValue(om.getOrderVersionPropertyName());
    if (version != null)
      order.setVersion(version.intValue());
    // The order came from the repository, so it is marked not transient.
    order.setTransient(false);
    map.put("Order", order);
    return SUCCESS;
  }

  /** Builds a commerce item and, for a container, its sub-items; registers each by id. */
  private CommerceItem loadCommerceItem(RepositoryItem pItem, Map pCommerceItems, OrderTools pTools)
    throws Exception
  {
    CommerceItem ci = (CommerceItem) create(pItem, "commerceItem", CommerceItem.class,
                                            ProcSaveOrder.COMMERCE_ITEM_PROPERTIES, pTools);
    ci.setPriceInfo((ItemPriceInfo) createPriceInfo(pTools.getDefaultItemPriceInfoClass(), pItem,
                                                    "priceInfoAmount"));
    if (ci instanceof ConfigurableCommerceItem) {
      // Sub-items are loaded recursively and registered in the same map, so a relationship can
      // reference an item at any depth.
      for (Iterator iter = getList(pItem, "commerceItems").iterator(); iter.hasNext();) {
        ((ConfigurableCommerceItem) ci).addCommerceItem(
          loadCommerceItem((RepositoryItem) iter.next(), pCommerceItems, pTools));
      }
    }
    // An item is registered after its sub-items; a repeated id keeps the last object put.
    pCommerceItems.put(ci.getId(), ci);
    return ci;
  }

  /**
   * Creates the object of an item: the class of its stored type within the
   * descriptor's family (pDefaultClass when none), with its id, item, class
   * type and the named properties.
   */
  private CommerceIdentifierImpl create(RepositoryItem pItem, String pDescriptorName, Class pDefaultClass,
                                        String[] pNames, OrderTools pTools)
    throws Exception
  {
    String type = (String) pItem.getPropertyValue("type");
    String className = pTools.getClassNameForType(pDescriptorName, type);
    // Class.forName throws when the mapped name names no class on the classpath.
    Class objectClass = className == null ? pDefaultClass : Class.forName(className);
    // The class must have an accessible no-argument constructor and extend CommerceIdentifierImpl,
    // or this throws.
    CommerceIdentifierImpl object = (CommerceIdentifierImpl) objectClass.newInstance();
    object.setId(pItem.getRepositoryId());
    object.setRepositoryItem((MutableRepositoryItem) pItem);
    copyToBean(pItem, pNames, object, pNames);
    // For example the descriptor "shippingGroup" sets "shippingGroupClassType"; a class without
    // that property skips it.
    setBeanValue(object, pDescriptorName + "ClassType", type);
    return object;
  }

  /** Creates a price info of the class with the amount stored in the item property. */
  private AmountInfo createPriceInfo(Class pClass, RepositoryItem pItem, String pAmountProperty)
    throws Exception
  {
    AmountInfo info = (AmountInfo) pClass.newInstance();
    // An unset amount gives 0.
    info.setAmount(toDouble(pItem.getPropertyValue(pAmountProperty)));
    return info;
  }

  /** Returns the loaded object referenced by an item property, looked up by id. */
  private Object getEnd(RepositoryItem pItem, String pPropertyName, Map pObjects) {
    RepositoryItem end = (RepositoryItem) pItem.getPropertyValue(pPropertyName);
    return end == null ? null : pObjects.get(end.getRepositoryId());
  }

  /** Copies non-null item properties into bean properties; those the bean lacks are skipped. */
  private void copyToBean(RepositoryItem pItem, String[] pItemNames, Object pBean, String[] pBeanNames) {
    for (int i = 0; i < pItemNames.length; i++) {
      Object value = pItem.getPropertyValue(pItemNames[i]);
      // The list is copied so the bean does not share the item's list.
      if (value instanceof List)
        value = new ArrayList((List) value);
      // Null item values are skipped, so the bean keeps its constructor default.
      if (value != null)
        setBeanValue(pBean, pBeanNames[i], value);
    }
  }

  /** Sets a bean property when the bean's class has it. */
  private void setBeanValue(Object pBean, String pName, Object pValue) {
    try {
      DynamicBeans.setPropertyValue(pBean, pName, pValue);
    }
    catch (PropertyNotFoundException e) {
      // a property of another class of the family
    }
  }

  /** Returns a list property, empty when unset. */
  private List getList(RepositoryItem pItem, String pPropertyName) {
    List list = (List) pItem.getPropertyValue(pPropertyName);
    // A new empty list for an unset property lets callers iterate without a null check.
    return list == null ? new ArrayList() : list;
  }

  /** Returns the time of a date, 0 for null. */
  private long toTime(Object pDate) {
    return pDate == null ? 0 : ((Date) pDate).getTime();
  }

  /** Returns a stored amount, 0 for null. */
  private double toDouble(Object pAmount) {
    return pAmount == null ? 0 : ((Number) pAmount).doubleValue();
  }
}
