package atg.commerce.order;

import atg.commerce.CommerceException;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.inventory.InventoryManager;
import atg.commerce.pricing.ItemPriceInfo;
import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.ShippingPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;
import atg.commerce.states.StateDefinitions;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.Address;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.dynamo.LangLicense;
import atg.service.pipeline.PipelineManager;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Creates the order model's objects by type name and knows the type, class
 * and item descriptor settings of the order model.
 */
public class OrderTools extends GenericService
{
  // the name of our resource bundle
  static final String MY_RESOURCE_NAME = "atg.commerce.order.OrderResources";

  // the resource bundle of the messages
  protected static ResourceBundle sResourceBundle =
    LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  // package of the model classes
  private static final String PKG = "atg.commerce.order.";

  // the source of generated ids
  private static AtomicLong sNextId = new AtomicLong(100000);

  private Repository mOrderRepository;
  private Repository mProfileRepository;
  private PipelineManager mPipelineManager;
  private CatalogTools mCatalogTools;
  private InventoryManager mInventoryManager;
  private TransactionManager mTransactionManager;

  /**
   * Each default type must be a key of its matching type map, e.g. "hardgoodShippingGroup" in
   * mShippingTypeClassMap. The profile type is an item descriptor name and is in no map.
   */
  private String mDefaultOrderType = "default";
  private String mDefaultCommerceItemType = "default";
  private String mDefaultShippingGroupType = "hardgoodShippingGroup";
  private String mDefaultPaymentGroupType = "creditCard";
  private String mDefaultHandlingInstructionType = "handlingInstruction";
  private String mDefaultProfileType = "user";
  private Class mDefaultOrderPriceInfoClass = OrderPriceInfo.class;
  private Class mDefaultTaxPriceInfoClass = TaxPriceInfo.class;
  private Class mDefaultShippingPriceInfoClass = ShippingPriceInfo.class;
  private Class mDefaultItemPriceInfoClass = ItemPriceInfo.class;

  /**
   * Insertion order matters: getTypeForClass scans each map in the order of the puts below, and
   * the first type whose class name matches wins.
   */
  private Map mOrderTypeClassMap = new LinkedHashMap();
  private Map mCommerceItemTypeClassMap = new LinkedHashMap();
  private Map mShippingTypeClassMap = new LinkedHashMap();
  private Map mPaymentTypeClassMap = new LinkedHashMap();
  private Map mHandlingInstructionTypeClassMap = new LinkedHashMap();
  private Map mRelationshipTypeClassMap = new LinkedHashMap();
  private Map mBeanNameToItemDescriptorMap = new LinkedHashMap();

  {
    // Every class named here must also be a key in mBeanNameToItemDescriptorMap. Otherwise
    // getItemDescriptorForOrderType and getMappedItemDescriptorName throw InvalidTypeException for
    // it.
    mOrderTypeClassMap.put("default", PKG + "OrderImpl");
    mCommerceItemTypeClassMap.put("default", PKG + "CommerceItem");
    mCommerceItemTypeClassMap.put("configurableCommerceItem", PKG + "ConfigurableCommerceItem");
    mShippingTypeClassMap.put("hardgoodShippingGroup", PKG + "HardgoodShippingGroup");
    mShippingTypeClassMap.put("electronicShippingGroup", PKG + "ElectronicShippingGroup");
    mPaymentTypeClassMap.put("creditCard", PKG + "CreditCard");
    mPaymentTypeClassMap.put("giftCertificate", PKG + "GiftCertificate");
    mHandlingInstructionTypeClassMap.put("handlingInstruction", PKG + "HandlingInstruction");
    mHandlingInstructionTypeClassMap.put("giftlistHandlingInstruction",
                                         "atg.commerce.gifts.GiftlistHandlingInstruction");
    mRelationshipTypeClassMap.put("shippingGroupCommerceItem", PKG + "ShippingGroupCommerceItemRelationship");
    mRelationshipTypeClassMap.put("paymentGroupCommerceItem", PKG + "PaymentGroupCommerceItemRelationship");
    mRelationshipTypeClassMap.put("paymentGroupShippingGroup", PKG + "PaymentGroupShippingGroupRelationship");
    mRelationshipTypeClassMap.put("paymentGroupOrder", PKG + "PaymentGroupOrderRelationship");

    // Several classes share one descriptor, e.g. CreditCard and GiftCertificate both map to
    // "paymentGroup", so a descriptor cannot be turned back into a single class. ShippingGroup,
    // PaymentGroup and CostCenter appear in no type map, so getTypeForClass returns null for them.
    mBeanNameToItemDescriptorMap.put(PKG + "OrderImpl", "order");
    mBeanNameToItemDescriptorMap.put(PKG + "CommerceItem", "commerceItem");
    mBeanNameToItemDescriptorMap.put(PKG + "ConfigurableCommerceItem", "commerceItem");
    mBeanNameToItemDescriptorMap.put(PKG + "ShippingGroup", "shippingGroup");
    mBeanNameToItemDescriptorMap.put(PKG + "HardgoodShippingGroup", "shippingGroup");
    mBeanNameToItemDescriptorMap.put(PKG + "ElectronicShippingGroup", "shippingGroup");
    mBeanNameToItemDescriptorMap.put(PKG + "PaymentGroup", "paymentGroup");
    mBeanNameToItemDescriptorMap.put(PKG + "CreditCard", "paymentGroup");
    mBeanNameToItemDescriptorMap.put(PKG + "GiftCertificate", "paymentGroup");
    mBeanNameToItemDescriptorMap.put(PKG + "ShippingGroupCommerceItemRelationship", "relationship");
    mBeanNameToItemDescriptorMap.put(PKG + "PaymentGroupCommerceItemRelationship", "relationship");
    mBeanNameToItemDescriptorMap.put(PKG + "PaymentGroupShippingGroupRelationship", "relationship");
    mBeanNameToItemDescriptorMap.put(PKG + "PaymentGroupOrderRelationship", "relationship");
    mBeanNameToItemDescriptorMap.put(PKG + "HandlingInstruction", "handlingInstruction");
    mBeanNameToItemDescriptorMap.put("atg.commerce.gifts.GiftlistHandlingInstruction", "handlingInstruction");
    mBeanNameToItemDescriptorMap.put(PKG + "CostCenter", "costCenter");
  }

  /** Creates the tools with the default settings. */
  public OrderTools() {
  }

  /** Returns the order repository. */
  public Repository getOrderRepository() {
    return mOrderRepository;
  }

  /** Sets the order repository. */
  public void setOrderRepository(Repository pOrderRepository) {
    mOrderRepository = pOrderRepository;
  }

  /** Returns the profile repository. */
  public Repository getProfileRepository() {
    return mProfileRepository;
  }

  /** Sets the profile repository. */
  public void setProfileRepository(Repository pProfileRepository) {
    mProfileRepository = pProfileRepository;
  }

  /** Returns the pipeline manager. */
  public PipelineManager getPipelineManager() {
    return mPipelineManager;
  }

  /** Sets the pipeline manager. */
  public void setPipelineManager(PipelineManager pPipelineManager) {
    mPipelineManager = pPipelineManager;
  }

  /** Returns the catalog tools. */
  public CatalogTools getCatalogTools() {
    return mCatalogTools;
  }

  /** Sets the catalog tools. */
  public void setCatalogTools(CatalogTools pCatalogTools) {
    mCatalogTools = pCatalogTools;
  }

  /** Returns the inventory manager. */
  public InventoryManager getInventoryManager() {
    return mInventoryManager;
  }

  /** Sets the inventory manager. */
  public void setInventoryManager(InventoryManager pInventoryManager) {
    mInventoryManager = pInventoryManager;
  }

  /** Returns the transaction manager (null = none). */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /** Sets the transaction manager (null = none). */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** Returns the default order type. */
  public String getDefaultOrderType() {
    return mDefaultOrderType;
  }

  /** Returns the default commerce item type. */
  public String getDefaultCommerceItemType() {
    return mDefaultCommerceItemType;
  }

  /** Returns the default shipping group type. */
  public String getDefaultShippingGroupType() {
    return mDefaultShippingGroupType;
  }

  /** Returns the default payment group type. */
  public String getDefaultPaymentGroupType() {
    return mDefaultPaymentGroupType;
  }

  /** Returns the default handling instruction type. */
  public String getDefaultHandlingInstructionType() {
    return mDefaultHandlingInstructionType;
  }

  /** Returns the default profile item descriptor. */
  public String getDefaultProfileType() {
    return mDefaultProfileType;
  }

  /** Returns the order price class. */
  public Class getDefaultOrderPriceInfoClass() {
    return mDefaultOrderPriceInfoClass;
  }

  /** Returns the tax price class. */
  public Class getDefaultTaxPriceInfoClass() {
    return mDefaultTaxPriceInfoClass;
  }

  /** Returns the shipping price class. */
  public Class getDefaultShippingPriceInfoClass() {
    return mDefaultShippingPriceInfoClass;
  }

  /** Returns the item price class. */
  public Class getDefaultItemPriceInfoClass() {
    return mDefaultItemPriceInfoClass;
  }

  /**
   * Returns a new id, unique within this JVM.
   * @return the id
   */
  public String generateId() {
    // incrementAndGet runs before the value is read, so the first id is "o100001". Ids are unique
    // across threads but only within one JVM run, because the counter starts over at each start.
    return "o" + sNextId.incrementAndGet();
  }

  /**
   * Creates an order in state incomplete with one shipping group of the
   * default shipping group type.
   * @param pOrderType the order type
   * @param pOrderId the order id (null: generate one)
   * @param pShippingPriceInfo the price of the shipping group
   * @return the new order
   * @exception CommerceException if the order or the shipping group cannot be created;
   *            InvalidTypeException for an unknown type
   */
  public Order createOrder(String pOrderType, String pOrderId, ShippingPriceInfo pShippingPriceInfo)
    throws CommerceException
  {
    Order order = (Order) createObject(mOrderTypeClassMap, pOrderType, "InvalidOrderType");
    // createObject has already set a generated id, so a given pOrderId replaces it. One counter
    // value is used up either way.
    order.setId(pOrderId == null ? generateId() : pOrderId);
    order.setOrderClassType(pOrderType);
    // The state is looked up by name, so "incomplete" must be a state defined in ORDERSTATES.
    order.setState(StateDefinitions.ORDERSTATES.getStateValue("incomplete"));
    // The default shipping group type must be a key of mShippingTypeClassMap, or order creation
    // fails with InvalidTypeException.
    ShippingGroup sg = createShippingGroup(getDefaultShippingGroupType());
    // The shipping price passes through unchecked and may be null.
    sg.setPriceInfo(pShippingPriceInfo);
    order.addShippingGroup(sg);
    return order;
  }

  /**
   * Creates a commerce item of a type, with a generated id.
   * @exception CommerceException InvalidTypeException for an unknown type,
   *            ObjectCreationException if the class cannot be instantiated
   */
  public CommerceItem createCommerceItem(String pType) throws CommerceException {
    // The type name is recorded on the item so the same type can be found again later through the
    // type maps.
    CommerceItem item = (CommerceItem) createObject(mCommerceItemTypeClassMap, pType, "InvalidCommerceItemType");
    item.setCommerceItemClassType(pType);
    return item;
  }

  /**
   * Creates a shipping group of a type, with a generated id.
   * @exception CommerceException InvalidTypeException for an unknown type,
   *            ObjectCreationException if the class cannot be instantiated
   */
  public ShippingGroup createShippingGroup(String pType) throws CommerceException {
    ShippingGroup sg = (ShippingGroup) createObject(mShippingTypeClassMap, pType, "InvalidShippingGroupType");
    sg.setShippingGroupClassType(pType);
    return sg;
  }

  /**
   * Creates a payment group of a type, with a generated id.
   * @exception CommerceException InvalidTypeException for an unknown type,
   *            ObjectCreationException if the class cannot be instantiated
   */
  public PaymentGroup createPaymentGroup(String pType) throws CommerceException {
    PaymentGroup pg = (PaymentGroup) createObject(mPaymentTypeClassMap, pType, "InvalidPaymentGroupType");
    pg.setPaymentGroupClassType(pType);
    return pg;
  }

  /**
   * Creates a handling instruction of a type, with a generated id.
   * @exception CommerceException InvalidTypeException for an unknown type,
   *            ObjectCreationException if the class cannot be instantiated
   */
  public HandlingInstruction createHandlingInstruction(String pType) throws CommerceException {
    HandlingInstruction hi = (HandlingInstruction) createObject(mHandlingInstructionTypeClassMap, pType,
                                                                "InvalidHandlingInstructionType");
    hi.setHandlingInstructionClassType(pType);
    return hi;
  }

  /**
   * Creates a relationship of a type, with a generated id.
   * @exception CommerceException InvalidTypeException for an unknown type,
   *            ObjectCreationException if the class cannot be instantiated
   */
  public Relationship createRelationship(String pType) throws CommerceException {
    Relationship rel = (Relationship) createObject(mRelationshipTypeClassMap, pType, "InvalidRelationshipType");
    rel.setRelationshipClassType(pType);
    return rel;
  }

  /**
   * Returns the item descriptor of an order type's class.
   * @exception CommerceException InvalidTypeException for an unknown type
   */
  public String getItemDescriptorForOrderType(String pOrderType) throws CommerceException {
    // A null type and a type with no mapping give the same InvalidTypeException.
    String className = pOrderType == null ? null : (String) mOrderTypeClassMap.get(pOrderType);
    if (className == null)
      throw new InvalidTypeException(msg("InvalidOrderType", pOrderType));
    return getMappedItemDescriptorName(className);
  }

  /**
   * Returns the item descriptor that stores objects of a class.
   * @exception CommerceException InvalidTypeException for an unmapped class
   */
  public String getMappedItemDescriptorName(String pClassName) throws CommerceException {
    // A null class name and an unmapped class give the same InvalidTypeException.
    String name = pClassName == null ? null : (String) mBeanNameToItemDescriptorMap.get(pClassName);
    if (name == null)
      throw new InvalidTypeException(msg("NoItemDescriptorForClass", pClassName));
    return name;
  }

  /**
   * Returns the type name of a class, looked up in all type maps.
   * @return the type name, or null when no type has that class
   */
  public String getTypeForClass(String pClassName) {
    // Maps are searched in this fixed order and compared with equals. A null pClassName matches
    // nothing and yields null.
    Map[] maps = { mOrderTypeClassMap, mCommerceItemTypeClassMap, mShippingTypeClassMap, mPaymentTypeClassMap,
                   mHandlingInstructionTypeClassMap, mRelationshipTypeClassMap };
    for (int i = 0; i < maps.length; i++) {
      for (Iterator iter = maps[i].entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        if (entry.getValue() != null && entry.getValue().equals(pClassName))
          return (String) entry.getKey();
      }
    }
    return null;
  }

  /**
   * Returns the class name of a type within an item descriptor's family
   * (order, commerceItem, shippingGroup, paymentGroup, handlingInstruction, relationship).
   * @return the class name, or null when unknown
   */
  public String getClassNameForType(String pDescriptorName, String pType) {
    Map map = null;
    // These family names match the descriptor names in mBeanNameToItemDescriptorMap. "costCenter"
    // and any other name leave map null, so the result is null.
    if ("order".equals(pDescriptorName))
      map = mOrderTypeClassMap;
    else if ("commerceItem".equals(pDescriptorName))
      map = mCommerceItemTypeClassMap;
    else if ("shippingGroup".equals(pDescriptorName))
      map = mShippingTypeClassMap;
    else if ("paymentGroup".equals(pDescriptorName))
      map = mPaymentTypeClassMap;
    else if ("handlingInstruction".equals(pDescriptorName))
      map = mHandlingInstructionTypeClassMap;
    else if ("relationship".equals(pDescriptorName))
      map = mRelationshipTypeClassMap;
    return (map == null || pType == null) ? null : (String) map.get(pType);
  }

  /**
   * Links a payment group / order relationship to the order and to a
   * payment group of the order.
   * @exception CommerceException InvalidParameterException if the order has no such payment group
   */
  public void initializeRelationship(Order pOrder, PaymentGroupOrderRelationship pRelationship,
                                     String pPaymentGroupId)
    throws CommerceException
  {
    PaymentGroup pg = pOrder.getPaymentGroup(pPaymentGroupId);
    // The relationship gets both ends before it is handed to the payment group and then to the
    // order's two relationship lists.
    pRelationship.setOrder(pOrder);
    pRelationship.setPaymentGroup(pg);
    pg.addOrderRelationship(pRelationship);
    pOrder.addPaymentGroupRelationship(pRelationship);
    pOrder.addRelationship(pRelationship);
  }

  /**
   * Copies every address property from one address to another.
   * @exception CommerceException if a property cannot be copied
   */
  public static void copyAddress(Address pSrcAddress, Address pDestAddress) throws CommerceException {
    try {
      for (Iterator iter = getAddressProperties().iterator(); iter.hasNext();) {
        PropertyDescriptor pd = (PropertyDescriptor) iter.next();
        // Each kept property is read from the source and written to the destination in the order
        // the introspector reports.
        pd.getWriteMethod().invoke(pDestAddress, new Object[] { pd.getReadMethod().invoke(pSrcAddress) });
      }
    } catch (IllegalAccessException e) {
      throw new CommerceException(e);
    } catch (InvocationTargetException e) {
      throw new CommerceException(e);
    }
  }

  /**
   * Copies the address properties of an address into a repository item;
   * properties the item's descriptor lacks are skipped.
   * @exception CommerceException if the item is not mutable or a property cannot be copied
   */
  public static void copyAddress(Address pAddress, RepositoryItem pItem) throws CommerceException {
    // A null item fails instanceof, so it gets a CommerceException with a null id in the message
    // rather than a NullPointerException.
    if (!(pItem instanceof MutableRepositoryItem))
      throw new CommerceException(msg("RepositoryItemNotMutable", pItem == null ? null : pItem.getRepositoryId()));
    try {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      for (Iterator iter = getAddressProperties().iterator(); iter.hasNext();) {
        PropertyDescriptor pd = (PropertyDescriptor) iter.next();
        // With no item descriptor, every address property is written. With one, properties the
        // descriptor lacks are skipped.
        if (desc == null || desc.hasProperty(pd.getName()))
          ((MutableRepositoryItem) pItem).setPropertyValue(pd.getName(), pd.getReadMethod().invoke(pAddress));
      }
    } catch (RepositoryException e) {
      throw new CommerceException(e);
    } catch (IllegalAccessException e) {
      throw new CommerceException(e);
    } catch (InvocationTargetException e) {
      throw new CommerceException(e);
    } catch (IllegalArgumentException e) {
      throw new CommerceException(e);
    }
  }

  /**
   * Copies the address properties of a repository item into an address;
   * properties the item's descriptor lacks are skipped.
   * @exception CommerceException if a property cannot be copied
   */
  public static void copyAddress(RepositoryItem pItem, Address pAddress) throws CommerceException {
    try {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      for (Iterator iter = getAddressProperties().iterator(); iter.hasNext();) {
        PropertyDescriptor pd = (PropertyDescriptor) iter.next();
        // A stored value whose type does not fit the address setter raises
        // IllegalArgumentException, which is wrapped as CommerceException.
        if (desc == null || desc.hasProperty(pd.getName()))
          pd.getWriteMethod().invoke(pAddress, new Object[] { pItem.getPropertyValue(pd.getName()) });
      }
    } catch (RepositoryException e) {
      throw new CommerceException(e);
    } catch (IllegalAccessException e) {
      throw new CommerceException(e);
    } catch (InvocationTargetException e) {
      throw new CommerceException(e);
    } catch (IllegalArgumentException e) {
      throw new CommerceException(e);
    }
  }

  /**
   * Makes a rollback of the current transaction invalidate the order.
   * Does nothing without a transaction manager or a current transaction.
   * @exception CommerceException if the transaction cannot take the synchronization
   */
  public void registerSynchronization(final Order pOrder) throws CommerceException {
    TransactionManager tm = getTransactionManager();
    // Without a transaction manager or a current transaction this returns silently, so a later
    // rollback will not invalidate the order.
    if (tm == null)
      return;
    try {
      Transaction tx = tm.getTransaction();
      if (tx == null)
        return;
      // Under JTA a transaction already marked rollback-only refuses the synchronization with
      // RollbackException, which is wrapped below as CommerceException.
      tx.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {
          }

          public void afterCompletion(int pStatus) {
            // Only STATUS_ROLLEDBACK invalidates the order. A commit or an unknown outcome leaves
            // it alone, and an Order that is not an OrderImpl is never invalidated.
            if (pStatus == Status.STATUS_ROLLEDBACK && pOrder instanceof OrderImpl)
              ((OrderImpl) pOrder).invalidateOrder();
          }
        });
    } catch (SystemException e) {
      throw new CommerceException(e);
    } catch (RollbackException e) {
      throw new CommerceException(e);
    }
  }

  // creates an instance of the class mapped to pType in pMap and gives it a new id
  private CommerceIdentifierImpl createObject(Map pMap, String pType, String pKey) throws CommerceException {
    // A null or unknown type fails before any class is loaded. The resource key names the kind of
    // type in the message.
    String className = pType == null ? null : (String) pMap.get(pType);
    if (className == null)
      throw new InvalidTypeException(msg(pKey, pType));
    CommerceIdentifierImpl obj;
    try {
      // The class needs an accessible no-arg constructor and must extend CommerceIdentifierImpl. A
      // class of the wrong kind fails here with ClassCastException and is wrapped as
      // ObjectCreationException.
      obj = (CommerceIdentifierImpl) Class.forName(className).newInstance();
    } catch (ClassNotFoundException e) {
      throw new ObjectCreationException(e);
    } catch (InstantiationException e) {
      throw new ObjectCreationException(e);
    } catch (IllegalAccessException e) {
      throw new ObjectCreationException(e);
    } catch (ClassCastException e) {
      throw new ObjectCreationException(e);
    }
    // Every created object gets a fresh id here, and callers such as createOrder may overwrite it.
    obj.setId(generateId());
    return obj;
  }

  // the readable and writable properties of Address
  private static List getAddressProperties() throws CommerceException {
    PropertyDescriptor[] pds;
    try {
      // A failure to introspect Address turns every address copy into a CommerceException.
      pds = Introspector.getBeanInfo(Address.class).getPropertyDescriptors();
    } catch (IntrospectionException e) {
      throw new CommerceException(e);
    }
    List props = new ArrayList();
    for (int i = 0; i < pds.length; i++) {
      // Only properties with both a getter and a setter are kept. For example, the read-only
      // "class" property from getClass is dropped, so it is never copied.
      if (pds[i].getReadMethod() != null && pds[i].getWriteMethod() != null)
        props.add(pds[i]);
    }
    return props;
  }

  // a message of the bundle with one argument
  private static String msg(String pKey, String pArg) {
    // The argument may be null and is formatted into the message as given.
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, new Object[] { pArg });
  }
}
