package atg.commerce.order;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.ItemTransactionState;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.commerce.CommerceException;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.gifts.GiftlistHandlingInstruction;
import atg.commerce.pricing.ItemPriceInfo;
import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.PricingModelHolder;
import atg.commerce.pricing.ShippingPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;
import atg.commerce.states.OrderStates;
import atg.commerce.states.StateDefinitions;
import atg.commerce.util.PipelineUtils;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.Address;
import atg.core.util.Range;
import atg.core.util.ResourceUtils;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteGroupManager;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ComponentName;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.pipeline.PipelineManager;
import atg.service.pipeline.PipelineResult;
import atg.service.pipeline.RunProcessException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * This class contains methods for managing and manipulating Order objects.
 *
 */
public class OrderManager extends GenericService
{
  //-------------------------------------
  // static values
  //-------------------------------------
    public static final String CLASS_VERSION =
         "$Id: //product/DCS/final/10.1.2/Java/atg/commerce/order/OrderManager.java#1 $$Change: 742851 $";

  // the name of our resource bundle
  static final String MY_RESOURCE_NAME = 
      "atg.commerce.order.OrderResources";

  // ResourceBundle for this class
  protected static ResourceBundle sResourceBundle;

   // Singleton OrderManager object 
   protected static OrderManager mOrderManager = null;
   
  //-------------------------------------
  // ATG Component Properties
  //-------------------------------------
  
  /**
   * Returns the Singleton OrderManager object if it has been initialized
   * @return A reference to the OrderManager object, null if it has not yet
   * been initialized.
   */

  public static OrderManager getOrderManager() {
    // Static accessor; it returns whichever instance registered itself first in the constructor,
    // so later instances never replace it.
    return mOrderManager;
  }

  /**
   * Constructor
   */
  public OrderManager() {
    // Only the first OrderManager constructed becomes the shared instance; every later instance
    // leaves the existing reference untouched.
    if (mOrderManager == null) {
      mOrderManager = this;
    }
  
    // The JNDI context is created eagerly, but a naming failure here is swallowed so construction
    // still succeeds; getJNDIContext retries the lookup later.
    try {
      mJNDIContext = new InitialContext();
    } catch (NamingException nexc) {
      // A null context marks the lookup as not yet done, which getJNDIContext checks on each call.
      mJNDIContext = null;
    }
  } 

  

  //-------------------------------------
  // UserPricingModelsPath property:
  //-------------------------------------
  /** The path to the component holding the pricing models for a particular request. */
  protected ComponentName mUserPricingModelsPath = ComponentName.
    getComponentName("/atg/commerce/pricing/UserPricingModels");

  /**
   * Set the UserPriceModelsPath property
   * @param pUserPricingModelsPath the path to the UserPricingModels component
   */
  public void setUserPricingModelsPath(String pUserPricingModelsPath) {
    // A null path clears the property, and processOrder then resolves a null name when
    // reinitializing pricing models.
    if (pUserPricingModelsPath != null)         
      mUserPricingModelsPath = ComponentName.getComponentName(pUserPricingModelsPath); 
    else 
      mUserPricingModelsPath = null; 
  }
  
  /**
   * Get the UserPricingModelsPath property
   * @return a String representing the path to the pricing models component
   */
  public String getUserPricingModelsPath() {
    // Returns the component path as a plain string, or null when the property was cleared.
    if (mUserPricingModelsPath != null)
      return mUserPricingModelsPath.getName();
    else
      return null;
  }

  //-------------------------------------
  // OrderItemDescriptorName property
  //-------------------------------------
        /** The name of the order item descriptor. */
        private String mOrderItemDescriptorName;

        /**
         * Set the OrderItemDescriptorName property
         * @param pOrderItemDescriptorName The name of the order item descriptor.
   * @beaninfo description: The name of the order item descriptor to be used.
         */
        public void setOrderItemDescriptorName(String pOrderItemDescriptorName) {
                // Left null by configuration, this is filled in at startup by
                // initializeDefaultPropertyValues from the default order type.
                mOrderItemDescriptorName = pOrderItemDescriptorName;
        }

        /**
         * Get the OrderItemDescriptorName property
         * @return The name of the Order item descriptor.
         */
        public String getOrderItemDescriptorName() {
                return mOrderItemDescriptorName;
        }


  //-------------------------------------
  // ShippingGroupItemDescriptorName property
  //-------------------------------------
  /** The name of the shippingGroup item descriptor.
    * This item descriptor is used to store all shippingGroup objects. */
  private String mShippingGroupItemDescriptorName = "shippingGroup";

  /**
   * Set the ShippingGroupItemDescriptorName property
   * @param pShippingGroupItemDescriptorName The name of the shippingGroup item descriptor. 
   * This item descriptor is used to store all shippingGroup objects.
   */
  public void setShippingGroupItemDescriptorName(String pShippingGroupItemDescriptorName) {
    mShippingGroupItemDescriptorName = pShippingGroupItemDescriptorName;
  }

  /** 
   * Get the ShippingGroupItemDescriptorName property
   * @return The name of the shippingGroup item descriptor.
   */
  public String getShippingGroupItemDescriptorName() {
    return mShippingGroupItemDescriptorName;
  }


  //-------------------------------------
  // PaymentGroupItemDescriptorName property
  //-------------------------------------
  /** The name of the paymentGroup item descriptor.
    * This item descriptor is used to store all paymentGroup objects. */
  private String mPaymentGroupItemDescriptorName = "paymentGroup";

  /**
   * Set the PaymentGroupItemDescriptorName property
   * @param pPaymentGroupItemDescriptorName The name of the paymentGroup item descriptor.
   * This item descriptor is used to store all paymentGroup objects.
   */
  public void setPaymentGroupItemDescriptorName(String pPaymentGroupItemDescriptorName) {
    mPaymentGroupItemDescriptorName = pPaymentGroupItemDescriptorName;
  }

  /** 
   * Get the PaymentGroupItemDescriptorName property
   * @return The name of the paymentGroup item descriptor.
   */
  public String getPaymentGroupItemDescriptorName() {
    return mPaymentGroupItemDescriptorName;
  }


  //-------------------------------------
  // CommerceItemItemDescriptorName property
  //-------------------------------------
  /** The name of the commerceItem item descriptor.
    * This item descriptor is used to store all commerceItem objects. */
  private String mCommerceItemItemDescriptorName = "commerceItem";

  /**
   * Set the CommerceItemItemDescriptorName property
   * @param pCommerceItemItemDescriptorName The name of the commerceItem item descriptor.
   * This item descriptor is used to store all commerceItem objects.
   */
  public void setCommerceItemItemDescriptorName(String pCommerceItemItemDescriptorName) {
    mCommerceItemItemDescriptorName = pCommerceItemItemDescriptorName;
  }

  /** 
   * Get the CommerceItemItemDescriptorName property
   * @return The name of the commerceItem item descriptor.
   */
  public String getCommerceItemItemDescriptorName() {
    return mCommerceItemItemDescriptorName;
  }


  //-------------------------------------
  // RelationshipItemDescriptorName property
  //-------------------------------------
  /** The name of the relationship item descriptor.
    * This item descriptor is used to store all Relationship objects. */
  private String mRelationshipItemDescriptorName = "relationship";

  /**
   * Set the RelationshipItemDescriptorName property
   * @param pRelationshipItemDescriptorName The name of the relationship item descriptor.
   * This item descriptor is used to store all Relationship objects.
   */
  public void setRelationshipItemDescriptorName(String pRelationshipItemDescriptorName) {
    mRelationshipItemDescriptorName = pRelationshipItemDescriptorName;
  }

  /** 
   * Get the RelationshipItemDescriptorName property
   * @return The name of the relationship item descriptor.
   */
  public String getRelationshipItemDescriptorName() {
    return mRelationshipItemDescriptorName;
  }


  //-------------------------------------
  // CostCenterItemDescriptorName property
  //-------------------------------------
  /** The name of the costCenter item descriptor.
    * This item descriptor is used to store all costCenter objects. */
  private String mCostCenterItemDescriptorName = "costCenter";

  /**
   * Set the CostCenterItemDescriptorName property
   * @param pCostCenterItemDescriptorName The name of the costCenter item descriptor.
   * This item descriptor is used to store all costCenter objects.
   */
  public void setCostCenterItemDescriptorName(String pCostCenterItemDescriptorName) {
    mCostCenterItemDescriptorName = pCostCenterItemDescriptorName;
  }

  /** 
   * Get the CostCenterItemDescriptorName property
   * @return The name of the costCenter item descriptor.
   */
  public String getCostCenterItemDescriptorName() {
    return mCostCenterItemDescriptorName;
  }


  //-------------------------------------
  // OrderRelationshipsPropertyName property
  //-------------------------------------
  /** The name of the 'relationships' property defined on an order item in the order repository */
  private String mOrderRelationshipsPropertyName = "relationships";

  /**
   * Set the OrderRelationshipsPropertyName property
   * @param pOrderRelationshipsPropertyName The name of the 'relationships' property of an order item
   */
  public void setOrderRelationshipsPropertyName(String pOrderRelationshipsPropertyName) {
    mOrderRelationshipsPropertyName = pOrderRelationshipsPropertyName;
  }

  /** 
   * Get the OrderRelationshipsPropertyName property
   * @return The name of the 'relationships' property
   */
  public String getOrderRelationshipsPropertyName() {
    return mOrderRelationshipsPropertyName;
  }


  //-------------------------------------
  // OrderPaymentGroupsPropertyName property
  //-------------------------------------
  /** 
    * The name of the 'paymentGroups' property defined on an order item in the order repository
    */
  private String mOrderPaymentGroupsPropertyName = "paymentGroups";

  /**
   * Set the OrderPaymentGroupsPropertyName property
   * @param pOrderPaymentGroupsPropertyName The name of the 'paymentGroups' property
   */
  public void setOrderPaymentGroupsPropertyName(String pOrderPaymentGroupsPropertyName) {
    mOrderPaymentGroupsPropertyName = pOrderPaymentGroupsPropertyName;
  }

  /** 
   * Get the OrderPaymentGroupsPropertyName property
   * @return The name of the 'paymentGroups' property
   */
  public String getOrderPaymentGroupsPropertyName() {
    return mOrderPaymentGroupsPropertyName;
  }


  //-------------------------------------
  // OrderShippingGroupsPropertyName property
  //-------------------------------------
  /** The name of the 'shippingGroups' property defined on an order item in the order repository */
  private String mOrderShippingGroupsPropertyName = "shippingGroups";

  /**
   * Set the OrderShippingGroupsPropertyName property
   * @param pOrderShippingGroupsPropertyName The name of the 'shippingGroups' property
   */
  public void setOrderShippingGroupsPropertyName(String pOrderShippingGroupsPropertyName) {
    mOrderShippingGroupsPropertyName = pOrderShippingGroupsPropertyName;
  }

  /** 
   * Get the OrderShippingGroupsPropertyName property
   * @return The name of the 'shippingGroups' property
   */
  public String getOrderShippingGroupsPropertyName() {
    return mOrderShippingGroupsPropertyName;
  }


  //-------------------------------------
  // OrderCommerceItemsPropertyName property
  //-------------------------------------
  /** The name of the 'commerceItems' property defined on an order item in the order repository */
  private String mOrderCommerceItemsPropertyName = "commerceItems";

  /**
   * Set the OrderCommerceItemsPropertyName property
   * @param pOrderCommerceItemsPropertyName The name of the 'commerceItems' property
   */
  public void setOrderCommerceItemsPropertyName(String pOrderCommerceItemsPropertyName) {
    mOrderCommerceItemsPropertyName = pOrderCommerceItemsPropertyName;
  }

  /** 
   * Get the OrderCommerceItemsPropertyName property
   * @return The name of the 'commerceItems' property
   */
  public String getOrderCommerceItemsPropertyName() {
    return mOrderCommerceItemsPropertyName;
  }


  //-------------------------------------
  // OrderCostCentersPropertyName property
  //-------------------------------------
  /** The name of the 'costCenters' property defined on an order item in the order repository */
  private String mOrderCostCentersPropertyName = "costCenters";

  /**
   * Set the OrderCostCentersPropertyName property
   * @param pOrderCostCentersPropertyName The name of the 'costCenters' property
   */
  public void setOrderCostCentersPropertyName(String pOrderCostCentersPropertyName) {
    mOrderCostCentersPropertyName = pOrderCostCentersPropertyName;
  }

  /** 
   * Get the OrderCostCentersPropertyName property
   * @return The name of the 'costCenters' property
   */
  public String getOrderCostCentersPropertyName() {
    return mOrderCostCentersPropertyName;
  }


  //-------------------------------------
  // CommerceItemOrderPropertyName property
  //-------------------------------------
  /** The name of the 'order' property defined on a commerceItem item in the order repository. */
  private String mCommerceItemOrderPropertyName = "order";

  /**
   * Set the CommerceItemOrderPropertyName property
   * @param pCommerceItemOrderPropertyName The name of the 'order' property.
   */
  public void setCommerceItemOrderPropertyName(String pCommerceItemOrderPropertyName) {
    mCommerceItemOrderPropertyName = pCommerceItemOrderPropertyName;
  }

  /** 
   * Get the CommerceItemOrderPropertyName property
   * @return The name of the 'order' property
   */
  public String getCommerceItemOrderPropertyName() {
    return mCommerceItemOrderPropertyName;
  }


  //-------------------------------------
  // ShippingGroupOrderPropertyName property
  //-------------------------------------
  /** The name of the 'order' property defined on a shippingGroup item in the order repository. */
  private String mShippingGroupOrderPropertyName = "order";

  /**
   * Set the ShippingGroupOrderPropertyName property
   * @param pShippingGroupOrderPropertyName The name of the 'order' property.
   */
  public void setShippingGroupOrderPropertyName(String pShippingGroupOrderPropertyName) {
    mShippingGroupOrderPropertyName = pShippingGroupOrderPropertyName;
  }

  /** 
   * Get the ShippingGroupOrderPropertyName property
   * @return The name of the 'order' property
   */
  public String getShippingGroupOrderPropertyName() {
    return mShippingGroupOrderPropertyName;
  }


  //-------------------------------------
  // PaymentGroupOrderPropertyName property
  //-------------------------------------
  /** The name of the 'order' property defined on a paymentGroup item in the order repository. */
  private String mPaymentGroupOrderPropertyName = "order";

  /**
   * Set the PaymentGroupOrderPropertyName property
   * @param pPaymentGroupOrderPropertyName The name of the 'order' property.
   */
  public void setPaymentGroupOrderPropertyName(String pPaymentGroupOrderPropertyName) {
    mPaymentGroupOrderPropertyName = pPaymentGroupOrderPropertyName;
  }

  /** 
   * Get the PaymentGroupOrderPropertyName property
   * @return The name of the 'order' property
   */
  public String getPaymentGroupOrderPropertyName() {
    return mPaymentGroupOrderPropertyName;
  }


  //-------------------------------------
  // RelationshipOrderPropertyName property
  //-------------------------------------
  /** The name of the 'order' property defined on a relationship item in the order repository. */
  private String mRelationshipOrderPropertyName = "order";

  /**
   * Set the RelationshipOrderPropertyName property
   * @param pRelationshipOrderPropertyName The name of the 'order' property.
   */
  public void setRelationshipOrderPropertyName(String pRelationshipOrderPropertyName) {
    mRelationshipOrderPropertyName = pRelationshipOrderPropertyName;
  }

  /** 
   * Get the RelationshipOrderPropertyName property
   * @return The name of the 'order' property
   */
  public String getRelationshipOrderPropertyName() {
    return mRelationshipOrderPropertyName;
  }


  //-------------------------------------
  // CostCenterOrderPropertyName property
  //-------------------------------------
  /** The name of the 'order' property defined on a costCenter item in the order repository. */
  private String mCostCenterOrderPropertyName = "order";

  /**
   * Set the CostCenterOrderPropertyName property
   * @param pCostCenterOrderPropertyName The name of the 'order' property.
   */
  public void setCostCenterOrderPropertyName(String pCostCenterOrderPropertyName) {
    mCostCenterOrderPropertyName = pCostCenterOrderPropertyName;
  }

  /** 
   * Get the CostCenterOrderPropertyName property
   * @return The name of the 'order' property
   */
  public String getCostCenterOrderPropertyName() {
    return mCostCenterOrderPropertyName;
  }


    //-------------------------------------
  // OrderVersionPropertyName property
  //-------------------------------------
  /** The name of the 'version' property defined on an order item in the order repository. */
  private String mOrderVersionPropertyName = "version";

  /**
   * Set the OrderVersionPropertyName property
   * @param pOrderVersionPropertyName The name of the 'version' property.
   */
  public void setOrderVersionPropertyName(String pOrderVersionPropertyName) {
    mOrderVersionPropertyName = pOrderVersionPropertyName;
  }

  /** 
   * Get the OrderVersionPropertyName property
   * @return The name of the 'version' property
   */
  public String getOrderVersionPropertyName() {
    return mOrderVersionPropertyName;
  }



  //-------------------------------------
  // JNDI Context property
  //-------------------------------------
  /** Standard naming service. **/
  private InitialContext mJNDIContext = null;

  /** 
   * Get the JNDIContext property
   * @return The JNDI Context
   */
  public InitialContext getJNDIContext() throws NamingException {
    // Lazily builds the naming context when the constructor could not; a NamingException here
    // propagates to the caller.
    if (mJNDIContext == null) {
      mJNDIContext = new InitialContext();
    }

    return mJNDIContext;
  }


  //-------------------------------------
  // CommerceItemManager
  //-------------------------------------
  private CommerceItemManager mCommerceItemManager = null;

  /**
   * Property accessor for commerce item manager
   * @return The Commerce Item Manager
   */
  public CommerceItemManager getCommerceItemManager() {
    return mCommerceItemManager;
  }
  
  /**
   * Property setter for the commerce item manager
   * @param pCommerceItemManager the new CommerceItemManager 
   */
  public void setCommerceItemManager(CommerceItemManager pCommerceItemManager) {
    mCommerceItemManager = pCommerceItemManager;
  }


  //-------------------------------------
  // ShippingGroupManager
  //-------------------------------------
  private ShippingGroupManager mShippingGroupManager = null;

  /**
   * Property accessor for shipping group manager
   * @return The ShippingGroupManager 
   */
  public ShippingGroupManager getShippingGroupManager() {
    return mShippingGroupManager;
  }
  
  /**
   * Property setter for the shipping group manager
   * @param pShippingGroupManager the new ShippingGroupManager 
   */
  public void setShippingGroupManager(ShippingGroupManager pShippingGroupManager) {
    mShippingGroupManager = pShippingGroupManager;
  }


  //-------------------------------------
  // PaymentGroupManager
  //-------------------------------------
  private PaymentGroupManager mPaymentGroupManager = null;

  /**
   * Property accessor for payment group manager
   * @return The PaymentGroupManager 
   */
  public PaymentGroupManager getPaymentGroupManager() {
    return mPaymentGroupManager;
  }
  
  /**
   * Property setter for the payment group manager
   * @param pPaymentGroupManager the new PaymentGroupManager 
   */
  public void setPaymentGroupManager(PaymentGroupManager pPaymentGroupManager) {
    mPaymentGroupManager = pPaymentGroupManager;
  }


  //-------------------------------------
  // HandlingInstructionManager
  //-------------------------------------
  private HandlingInstructionManager mHandlingInstructionManager = null;

  /**
   * Property accessor for handling instruction manager
   * @return The HandlingInstructionManager 
   */
  public HandlingInstructionManager getHandlingInstructionManager() {
    return mHandlingInstructionManager;
  }
  
  /**
   * Property setter for the handling instruction manager
   * @param pHandlingInstructionManager the new HandlingInstructionManager 
   */
  public void setHandlingInstructionManager(HandlingInstructionManager pHandlingInstructionManager) {
    mHandlingInstructionManager = pHandlingInstructionManager;
  }


  //-------------------------------------
  // OrderQueries
  //-------------------------------------
  private OrderQueries mOrderQueries = null;

  /**
   * Property accessor for order queries
   * @return The OrderQueries
   */
  public OrderQueries getOrderQueries() {
    return mOrderQueries;
  }

  /**
   * Property setter for the order queries
   * @param pOrderQueries the new OrderQueries
   */
  public void setOrderQueries(OrderQueries pOrderQueries) {
    mOrderQueries = pOrderQueries;
  }


  //-------------------------------------
  // CreateSGRelationshipsOnMerge property
  //-------------------------------------

  /** Whether mergeOrders(Order, Order) also merges the shipping groups of the
      source order into the destination order.  When true, shipping groups with
      the same shipping address (or email address for electronic shipping groups)
      are combined, and the merged commerce items are assigned to the matching
      shipping groups of the destination order. */
  boolean mCreateSGRelationshipsOnMerge;

  /**
   * Read by the two-argument mergeOrders to decide whether shipping groups are merged as well as
   * commerce items.
   */
  public void setCreateSGRelationshipsOnMerge(boolean pCreateSGRelationshipsOnMerge) {
    mCreateSGRelationshipsOnMerge = pCreateSGRelationshipsOnMerge;
  }

  public boolean isCreateSGRelationshipsOnMerge() {
    return mCreateSGRelationshipsOnMerge;
  }

  //-------------------------------------
  // DefaultLocale property
  //-------------------------------------
  private Locale mDefaultLocale = null;

  /**
   * Default locale to use when none is specified.
   *
   * @param pDefaultLocale The default Locale to use. If null, the locale
   *        is determined from Locale.getDefault(). 
   */
  public void setDefaultLocale (Locale pDefaultLocale) {
      mDefaultLocale = pDefaultLocale;
  }

  /**
   * If there is a default locale, use it. 
   * Otherwise return Locale.getDefault().
   *
   * @return The default Locale to use. If null, the locale
   *        is determined from Locale.getDefault(). 
   */
  public Locale getDefaultLocale () {

      // A configured locale always wins; the JVM default is used only when none is set.
      if(mDefaultLocale!=null) {
          return mDefaultLocale;
      }

      return Locale.getDefault();
  }


  //-------------------------------------
  // PipelineManager
  //-------------------------------------

  /**
   * Returns the pipeline manager
   * @return the pipeline manager
   */  
  public PipelineManager getPipelineManager() {
    // Delegates to OrderTools, so OrderTools must be configured before any pipeline is run.
    return getOrderTools().getPipelineManager();
  }

  //-------------------------------------
  // CatalogTools
  //-------------------------------------

  /**
   * Returns the catalog tools
   * @return The catalog tools
   */ 
  public CatalogTools getCatalogTools() {
    // Also delegates to OrderTools; null OrderTools makes this throw.
    return getOrderTools().getCatalogTools();
  }

  //-------------------------------------
  // OrderTools
  //-------------------------------------
  private OrderTools mOrderTools = null;

  /**
   * Returns the order tools
   * @return the order tools
   */  
  public OrderTools getOrderTools() {
    return mOrderTools;
  }

  /**
   * Property setter for the order tools
   * @param pOrderTools the new OrderTools
   */
  public void setOrderTools(OrderTools pOrderTools) {
    mOrderTools = pOrderTools;
  }
  
  //-------------------------------------
  // SiteGroupManager
  //-------------------------------------
  private SiteGroupManager mSiteGroupManager = null;

  /**
   * Returns the Site Group Manager
   * @return the Site Group Manager
   */
  public SiteGroupManager getSiteGroupManager() {
    return mSiteGroupManager;
  }

  /**
   * Property setter for the Site Group Manager
   * @param pSiteGroupManager the new SiteGroupManager
   */
  public void setSiteGroupManager(SiteGroupManager pSiteGroupManager) {
    mSiteGroupManager = pSiteGroupManager;
  }
  
  //-------------------------------------
  // DefaultOrderByProperty property
  //-------------------------------------
  private String mDefaultOrderByProperty = null;
  
  public String getDefaultOrderByProperty() {
    return mDefaultOrderByProperty;
  }
  
  /**
   * Set the default property to use to order repository views
   *
   * @param pDefaultOrderByProperty property name
   */
  public void setDefaultOrderByProperty(String pDefaultOrderByProperty) {
    mDefaultOrderByProperty = pDefaultOrderByProperty;
  }
  
  //-------------------------------------
  // DefaultOrderByDirection property
  //-------------------------------------
  // true for ascending
  private boolean mDefaultOrderByDirection = true;
  
  public boolean getDefaultOrderByDirection() {
    return mDefaultOrderByDirection;
  }
  
  /**
   * Set the default ordering direction when ordering repository views
   *
   * @param pDefaultOrderByDirection order direction
   */
  public void setDefaultOrderByDirection(boolean pDefaultOrderByDirection) {
    mDefaultOrderByDirection = pDefaultOrderByDirection;
  }
  
  
    //----- validOrderProcessingStates (String[])-----
    private String[] mValidOrderProcessingStates;

  /**
   * Get list of Order States that are valid for processing.
   * @return the validOrderProcessingStates
   */
  public String[] getValidOrderProcessingStates() {
    return mValidOrderProcessingStates;
  }

  /**
   * Set the list of Order States that are valid for processing.
   * @param pValidOrderProcessingStates the validOrderProcessingstates to set
   */
  public void setValidOrderProcessingStates(String[] pValidOrderProcessingStates) {
    mValidOrderProcessingStates = pValidOrderProcessingStates;
  }

    //----- validProcessOrderErrorStates (String[])-----
    private String[] mValidProcessOrderErrorStates;

  /**
   * Get list of Order States that can be used to indicate an order is being reviewed.
   * @return the validProcessOrderErrorStates
   */
  public String[] getValidProcessOrderErrorStates() {
    return mValidProcessOrderErrorStates;
  }

  /**
   * Set the list of Order States that can be used to indicate an order is being reviewed.
   * @param pValidProcessOrderErrorStates the validProcessOrderErrorStates to set
   */
  public void setValidProcessOrderErrorStates(String[] pValidProcessOrderErrorStates) {
    mValidProcessOrderErrorStates = pValidProcessOrderErrorStates;
  }

  /* /////////////////////////////////////////////////////////////////
  // DebugOrderRepositoryItemUpdateTransaction property
  ///////////////////////////////////////////////////////////////// */

  /**
   * Whether to debug update transactions within the order repository.
   * This property is only meaningful when using a GSARepository.
   * When true, it provides warning messages of update problems.
   * The default is false but when set true, the GSARepository update
   * transaction behavior is changed so that it can log a special warning
   * message when an item requiring updating was not update appropriately.
   */
  boolean mDebugOrderRepositoryItemUpdateTransaction = false;
  /**
   * Stores the flag and, if the service is already running, applies it to the order item
   * descriptor at once; before startup doStartService applies it instead.
   */
  public void setDebugOrderRepositoryItemUpdateTransaction (
    boolean pDebugOrderRepositoryItemUpdateTransaction) 
  {
    mDebugOrderRepositoryItemUpdateTransaction = 
      pDebugOrderRepositoryItemUpdateTransaction;

    if (isRunning()) 
    {
      doDebugOrderRepositoryItemUpdateTransaction (
        mDebugOrderRepositoryItemUpdateTransaction);
    }
  }

  public boolean getDebugOrderRepositoryItemUpdateTransaction() 
  {
    return mDebugOrderRepositoryItemUpdateTransaction;
  }

  /**
   * Switches the update-transaction warning on the order item descriptor. Any failure, including a
   * non-mutable repository, is only logged so toggling the flag cannot break the caller.
   */
  private void doDebugOrderRepositoryItemUpdateTransaction (
    boolean pDebugOrderRepositoryItemUpdateTransaction)
  {
    // the warning can only be switched on the order item descriptor
    // when it is a GSAItemDescriptor

    try {
      OrderTools orderTools = getOrderTools();

      MutableRepository mutRep = (MutableRepository) orderTools.getOrderRepository();

      RepositoryItemDescriptor orderDesc = mutRep.getItemDescriptor (
        getOrderItemDescriptorName());

      // The warning setting exists only on GSA descriptors; other repository types are silently
      // left alone.
      if (orderDesc instanceof GSAItemDescriptor) {
        ((GSAItemDescriptor) orderDesc).setUpdateTransactionWarningForNotMethodCalled (
          pDebugOrderRepositoryItemUpdateTransaction);
      }
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  
  /**
   * Gets any unset configuration values and initializes them to their default
   * values.
   * @throws CommerceException default properties are invalid
   */
  protected void initializeDefaultPropertyValues() throws CommerceException {
    // Default order item descriptor name.

    String name = getOrderItemDescriptorName();

    // Only when no descriptor name was configured is it derived from the default order type, so an
    // explicit configuration always takes precedence.
    if (name == null) {
      OrderTools tools = getOrderTools();
      String order_type = tools.getDefaultOrderType();
      String descriptor = tools.getItemDescriptorForOrderType(order_type);

      setOrderItemDescriptorName(descriptor);
        
      if (isLoggingDebug()) {
        logDebug("Defaulting to order type " + order_type +
          " and item descriptor " + descriptor);
      }
    }
    else if (isLoggingDebug()) {
      logDebug("Order item descriptor was set to " + name +
        " by configuration.");
    }
  }
  
  /**
   * Attempt to initialize all the default configuration property values.
   */
  public void doStartService() throws ServiceException {
    // Defaults must be resolved before the debug flag is applied, because applying it looks up the
    // order item descriptor by name.
    try {
      initializeDefaultPropertyValues();

      // The descriptor is touched only when the flag is on; the default of false leaves it as
      // configured.
      if (getDebugOrderRepositoryItemUpdateTransaction()) {
        doDebugOrderRepositoryItemUpdateTransaction(
          getDebugOrderRepositoryItemUpdateTransaction());
      }
    }
    catch (CommerceException e) {
      // Wrapped so a bad default configuration fails service startup rather than the first order
      // call.
      throw new ServiceException(e);
    }
  }
  
  /**
   * Create an empty order for the specified profileId.
   * The price info objects are created from the default price info
   * classes of OrderTools.
   *
   * @param pProfileId the unique ID of a profile
   * @return an empty order object
   * @exception CommerceException if there was an error while creating the order
   */
  public Order createOrder(String pProfileId) throws CommerceException {
    // Each call builds fresh price info objects from the configured classes, so orders never share
    // them.
    OrderTools ot = getOrderTools();
    OrderPriceInfo opi;
    TaxPriceInfo tpi;
    ShippingPriceInfo spi;

    // The configured classes need an accessible no-argument constructor; reflection failures are
    // rethrown as CommerceException.
    try {
      // initialize a price object
      opi = (OrderPriceInfo)ot.getDefaultOrderPriceInfoClass().newInstance();
      tpi = (TaxPriceInfo)ot.getDefaultTaxPriceInfoClass().newInstance();
      spi = (ShippingPriceInfo)ot.getDefaultShippingPriceInfoClass().newInstance();

    } catch (IllegalAccessException iae){
      throw new CommerceException(iae);

    } catch (InstantiationException ie){
      throw new CommerceException(ie);
    }

    // A null order id lets OrderTools choose the id for the new order.
    return createOrder(pProfileId, null, opi, tpi, spi, getOrderTools().getDefaultOrderType());
  }

  /**
   * Create an order of the specified order type for the specified customer.
   * The price info objects are created from the default price info
   * classes of OrderTools.
   *
   * @param pProfileId the unique ID of a profile
   * @param pOrderType an order type
   * @return an empty order object
   * @exception CommerceException if there was an error while creating the order
   */
  public Order createOrder(String pProfileId, String pOrderType)
    throws CommerceException
  {
    OrderTools ot = getOrderTools();
    OrderPriceInfo opi;
    TaxPriceInfo tpi;
    ShippingPriceInfo spi;

    try {
      // initialize a price object
      opi = (OrderPriceInfo)ot.getDefaultOrderPriceInfoClass().newInstance();
      tpi = (TaxPriceInfo)ot.getDefaultTaxPriceInfoClass().newInstance();
      spi = (ShippingPriceInfo)ot.getDefaultShippingPriceInfoClass().newInstance();

    } catch (IllegalAccessException iae){
      throw new CommerceException(iae);

    } catch (InstantiationException ie){
      throw new CommerceException(ie);
    }

    // Same as the single-argument form except for the order type, which is passed through
    // unchecked.
    return createOrder(pProfileId, null, opi, tpi, spi, pOrderType);
  }

   /**
   * Create an empty order for the specified profileId.
   * The price info objects are created from the default price info
   * classes of OrderTools.
   *
   * @param pProfileId the unique ID of a profile
   * @param pOrderId id to use for new order
   * @param pOrderType a valid order type
   * @return an empty order object
   * @exception CommerceException if there was an error while creating the order
   */
  public Order createOrder(String pProfileId, String pOrderId, String pOrderType) throws CommerceException {
    OrderTools ot = getOrderTools();
    OrderPriceInfo opi;
    TaxPriceInfo tpi;
    ShippingPriceInfo spi;

    try {
      // initialize a price object
      opi = (OrderPriceInfo)ot.getDefaultOrderPriceInfoClass().newInstance();
      tpi = (TaxPriceInfo)ot.getDefaultTaxPriceInfoClass().newInstance();
      spi = (ShippingPriceInfo)ot.getDefaultShippingPriceInfoClass().newInstance();

    } catch (IllegalAccessException iae){
      throw new CommerceException(iae);

    } catch (InstantiationException ie){
      throw new CommerceException(ie);
    }

    // Lets the caller fix the order id instead of having one generated.
    return createOrder(pProfileId, pOrderId, opi, tpi, spi, pOrderType);
  }

  /**
   * Create an order for the specified customer with the specified price 
   * objects. Note that the price info objects will be used directly,
   * so they should not be owned by any other order. The caller may
   * wish to create a copy of the objects before using them here.
   *
   * @param pProfileId the unique ID of a profile
   * @param pOrderPriceInfo a priceInfo object for this order
   * @param pTaxPriceInfo a taxPriceInfo object for this order
   * @param pShippingPriceInfo a shippingPriceInfo object for this order
   * @return an empty order object
   * @exception CommerceException if there was an error while creating the order
   */
  public Order createOrder(String pProfileId, OrderPriceInfo pOrderPriceInfo, TaxPriceInfo pTaxPriceInfo, ShippingPriceInfo pShippingPriceInfo)
    throws CommerceException
  {
    // The supplied price infos are attached directly, not copied.
    return createOrder(pProfileId, null, pOrderPriceInfo, pTaxPriceInfo, pShippingPriceInfo, getOrderTools().getDefaultOrderType());
  }

  /**
   * Create an order for the specified customer with the specified price 
   * objects. Note that the price info objects will be used directly,
   * so they should not be owned by any other order. The caller may
   * wish to create a copy of the objects before using them here.
   *
   * @param pProfileId the unique ID of a profile
   * @param pOrderPriceInfo a priceInfo object for this order
   * @param pTaxPriceInfo a taxPriceInfo object for this order
   * @param pShippingPriceInfo a shippingPriceInfo object for this order
   * @param pOrderType a valid order type
   * @return an empty order object
   * @exception CommerceException if there was an error while creating the order
   */
  public Order createOrder(String pProfileId, OrderPriceInfo pOrderPriceInfo, TaxPriceInfo pTaxPriceInfo, ShippingPriceInfo pShippingPriceInfo, String pOrderType)
    throws CommerceException
  {
    // Uses a generated id with the caller's order type.
    return createOrder(pProfileId, null, pOrderPriceInfo, pTaxPriceInfo, pShippingPriceInfo, pOrderType);
  }

  /**
   * Create an order for the specified customer with the specified price 
   * objects. Note that the price info objects will be used directly,
   * so they should not be owned by any other order. The caller may
   * wish to create a copy of the objects before using them here.
   *
   * @param pProfileId the unique ID of a profile
   * @param pOrderId id to use for new order
   * @param pOrderPriceInfo a priceInfo object for this order
   * @param pTaxPriceInfo a taxPriceInfo object for this order
   * @param pShippingPriceInfo a shippingPriceInfo object for this order
   * @param pOrderType a valid order type
   * @return an empty order object
   * @exception CommerceException if there was an error while creating the order
   */
  public Order createOrder(String pProfileId, String pOrderId, OrderPriceInfo pOrderPriceInfo, TaxPriceInfo pTaxPriceInfo, ShippingPriceInfo pShippingPriceInfo, String pOrderType)
    throws CommerceException
  {
    // check parameters
    if ( pProfileId == null ){
      // A profile id is required; an order without one is rejected before anything is created.
      throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidProfileIdParameter",
                                                                        MY_RESOURCE_NAME,
                                                                        sResourceBundle));
    }
    // Both order and tax price infos must be present; the shipping price info is optional and is
    // only applied to a default shipping group.
    if ( pOrderPriceInfo == null ){
      throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidPriceInfoParameter",
                                                                        MY_RESOURCE_NAME,
                                                                        sResourceBundle));
    }
    if ( pTaxPriceInfo == null ){
      throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidPriceInfoParameter",
                                                                        MY_RESOURCE_NAME,
                                                                        sResourceBundle));
    }

    // create a new order
    Order order = null;

    try {
      // OrderTools builds the order and any default shipping group; an unknown order type surfaces
      // as ObjectCreationException.
      order = getOrderTools().createOrder(pOrderType, pOrderId, pShippingPriceInfo);
    } catch (InvalidTypeException ite) {
      throw new ObjectCreationException( ResourceUtils.getMsgResource("InvalidOrderName",
                                                                      MY_RESOURCE_NAME,
                                                                      sResourceBundle), ite);
    }

    // Mark the order transient so it behaves correctly in the various methods that
    // operate on orders, lookup profiles, etc.
    order.setTransient(true);

    // Set relevant properties
    order.setProfileId(pProfileId);

    // set price info
    order.setPriceInfo(pOrderPriceInfo);
    // The same object is stored, so later pricing changes to it show up on this order.
    order.setTaxPriceInfo(pTaxPriceInfo);

    // set creation and modification time
    long now = System.currentTimeMillis();
    // Creation and last-modified time share one timestamp so a brand-new order reads as
    // unmodified.
    order.setCreationTime(now);
    order.setLastModifiedTime(now);

    // set the site id
    order.setSiteId(SiteContextManager.getCurrentSiteId());

    // If there's a default shipping group, set its price info.
    if(order.getShippingGroupCount() > 0) {
        // Only the first shipping group gets the shipping price info; an order with none simply
        // keeps the info unused.
        ShippingGroup ship = (ShippingGroup) order.getShippingGroups().
            get(0);
        ship.setPriceInfo(pShippingPriceInfo);
    }

    // Return the new order.
    return order;
  }


  /**
   * Add a newly created order to the repository, together with its commerce
   * items, shipping groups, handling instructions, payment groups and
   * relationships, and then update the order.
   * The order must be transient.
   * @param pOrder the transient order that is to have
   * its properties added to the repository.
   * @exception CommerceException if there was an error while updating
   *	      the order
   */
  public void addOrder(Order pOrder) throws CommerceException {

    // The order must be non-null and still transient; adding an order that is already persisted is
    // refused.
    if (pOrder == null) {
      throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                          MY_RESOURCE_NAME,
                                          sResourceBundle));
    }
    if (!pOrder.isTransient()) {
      throw new InvalidParameterException(ResourceUtils.getMsgResource("OrderIsNotTransient",
                                                                       MY_RESOURCE_NAME,
                                                                       sResourceBundle));
    }

    // Children are added before the order item itself, so the order's references point at items
    // that already exist in the repository.
    OrderTools orderTools = getOrderTools();
    MutableRepository mutRep = (MutableRepository) orderTools.getOrderRepository();
    MutableRepositoryItem mutItem = null;

    // go through and add all the commerce items of this order
    Iterator iter;
    CommerceIdentifier ci;
    RepositoryItem returnedItem;

    // Commerce items are added first. Each reuses the item already attached to the object when
    // there is one, otherwise a new item is created for update and remembered on the object.
    for (iter = pOrder.getCommerceItems().iterator(); iter.hasNext();)
    {
      try {
        ci = (CommerceIdentifier) iter.next();
        // Reset per element so an item from the previous iteration is never reused for an object
        // without its own.
        mutItem = null;
        // we already have a repository item for this; it might be changed relative to the database, 
        //  but that is okay
        if (ci instanceof ChangedProperties) {
          mutItem = ((ChangedProperties) ci).getRepositoryItem();
        }

        if (mutItem == null) {
          // need to create a new item
          mutItem = mutRep.getItemForUpdate(
                              ci.getId(),
                              orderTools.getMappedItemDescriptorName(ci.getClass().getName()));
          // Storing the new item on the object lets later updates reuse it instead of creating
          // another.
          if (ci instanceof ChangedProperties) {
              ((ChangedProperties) ci).setRepositoryItem(mutItem);
          }
        }  
                  
        // now we will add this item to the repository
        returnedItem = mutRep.addItem(mutItem);
        // The repository may assign a different id on add, so the object's id is overwritten with
        // the stored one.
        DynamicBeans.setPropertyValue(ci, "id", returnedItem.getRepositoryId());
      } catch (RepositoryException re) {
        // Any repository or bean-property failure aborts the whole add; items already added
        // earlier in the loop are not undone here.
        throw new CommerceException( re );
      } catch (PropertyNotFoundException pnfe) {
        throw new CommerceException( pnfe );
      }
    }

    // go through and add all shipping groups of this order
    for (iter = pOrder.getShippingGroups().iterator(); iter.hasNext();)
    {
      try {
        ci = (CommerceIdentifier) iter.next();
        mutItem = null;

        // we already have a repository item for this; it might be changed relative to the database, 
        //  but that is okay
        if (ci instanceof ChangedProperties) {
          mutItem = ((ChangedProperties) ci).getRepositoryItem();
        }

        if (mutItem == null) {
          // need to create a new item
          mutItem = mutRep.getItemForUpdate(
                              ci.getId(),
                              orderTools.getMappedItemDescriptorName(ci.getClass().getName()));
          if (ci instanceof ChangedProperties) {
              ((ChangedProperties) ci).setRepositoryItem(mutItem);
          }
        }

        // now we will add this item to the repository
        returnedItem = mutRep.addItem(mutItem);
        DynamicBeans.setPropertyValue(ci, "id", returnedItem.getRepositoryId());
      } catch (RepositoryException re) {
        throw new CommerceException( re );
      } catch (PropertyNotFoundException pnfe) {
        throw new CommerceException( pnfe );
      }
    }

    // go through and add all handling instructions of all shipping groups
    for (iter = pOrder.getShippingGroups().iterator(); iter.hasNext();)
    {
        // Handling instructions belong to shipping groups, so this pass walks shipping groups
        // again after they have all been added.
        ci = (CommerceIdentifier) iter.next();
        // add the repository items for the handling instructions of this shipping group
        Iterator iter2;
        for (iter2 = ((ShippingGroup) ci).getHandlingInstructions().iterator();
             iter2.hasNext();) 
        {
            try {
                CommerceIdentifier ci2 = (CommerceIdentifier) iter2.next();
                // Reset per handling instruction, for the same reason as above.
                mutItem = null;
                // we already have a repository item for this; it might be changed relative to the database, 
                //  but that is okay
                if (ci2 instanceof ChangedProperties) {
                    mutItem = ((ChangedProperties) ci2).getRepositoryItem();
                }
                if (mutItem == null) {
                    // need to create a new item
                    mutItem = mutRep.getItemForUpdate(
                              ci2.getId(),
                              orderTools.getMappedItemDescriptorName(ci2.getClass().getName()));
                    if (ci2 instanceof ChangedProperties) {
                        ((ChangedProperties) ci2).setRepositoryItem(mutItem);
                    }
                }  
                  
                // now we will add this item to the repository
                returnedItem = mutRep.addItem(mutItem);
                // Keeps the handling instruction's id in step with the repository's id.
                DynamicBeans.setPropertyValue(ci2, "id", returnedItem.getRepositoryId());
            } catch (RepositoryException re) {
                throw new CommerceException( re );
            } catch (PropertyNotFoundException pnfe) {
                throw new CommerceException( pnfe );
            }
        }
    }
    // go through and add all payment groups of this order
    for (iter = pOrder.getPaymentGroups().iterator(); iter.hasNext();)
    {
      // Payment groups are added after shipping groups and handling instructions.
      try {
        ci = (CommerceIdentifier) iter.next();
        mutItem = null;
        // we already have a repository item for this; it might be changed relative to the database, 
        //  but that is okay
        if (ci instanceof ChangedProperties) {
          mutItem = ((ChangedProperties) ci).getRepositoryItem();
        }

        if (mutItem == null) {
          // need to create a new item
          mutItem = mutRep.getItemForUpdate(
                              ci.getId(),
                              orderTools.getMappedItemDescriptorName(ci.getClass().getName()));
          if (ci instanceof ChangedProperties) {
              ((ChangedProperties) ci).setRepositoryItem(mutItem);
          }
        }

        // now we will add this item to the repository
        returnedItem = mutRep.addItem(mutItem);
        DynamicBeans.setPropertyValue(ci, "id", returnedItem.getRepositoryId());
      } catch (RepositoryException re) {
        throw new CommerceException( re );
      } catch (PropertyNotFoundException pnfe) {
        throw new CommerceException( pnfe );
      }
    }
    // go through and add all relationships of this order
    for (iter = pOrder.getRelationships().iterator(); iter.hasNext();)
    {
      // Relationships come last among children because they refer to items, shipping groups and
      // payment groups already stored.
      try {
        ci = (CommerceIdentifier) iter.next();
        mutItem = null;
        // we already have a repository item for this; it might be changed relative to the database, 
        //  but that is okay
        if (ci instanceof ChangedProperties) {
          mutItem = ((ChangedProperties) ci).getRepositoryItem();
        }

        if (mutItem == null) {
          // need to create a new item
          mutItem = mutRep.getItemForUpdate(
                              ci.getId(),
                              orderTools.getMappedItemDescriptorName(ci.getClass().getName()));
          if (ci instanceof ChangedProperties) {
              ((ChangedProperties) ci).setRepositoryItem(mutItem);
          }
        }

        // now we will add this item to the repository
        returnedItem = mutRep.addItem(mutItem);
        DynamicBeans.setPropertyValue(ci, "id", returnedItem.getRepositoryId());
      } catch (RepositoryException re) {
        throw new CommerceException( re );
      } catch (PropertyNotFoundException pnfe) {
        throw new CommerceException( pnfe );
      }
    }

    // add the order
    try {
      // The order itself is added only after every child exists in the repository.
      ci = pOrder;
      mutItem = null;
      // we already have a repository item for this; it might be changed relative to the database, 
      //  but that is okay
      if (ci instanceof ChangedProperties) {
        mutItem = ((ChangedProperties) ci).getRepositoryItem();
      }

      if (mutItem == null) {
        // need to create a new item
        mutItem = mutRep.getItemForUpdate(
                            ci.getId(),
                            orderTools.getMappedItemDescriptorName(ci.getClass().getName()));
        if (ci instanceof ChangedProperties) {
            ((ChangedProperties) ci).setRepositoryItem(mutItem);
        }
      }

      // now we will add this item to the repository
      returnedItem = mutRep.addItem(mutItem);
      // The order's id is replaced by the id the repository returned.
      DynamicBeans.setPropertyValue(ci, "id", returnedItem.getRepositoryId());

      // update the cached version of the order
      if (pOrder instanceof OrderImpl) {
        ((OrderImpl) pOrder).updateVersion();
      }

    } catch (RepositoryException re) {
      // A failure here leaves the children added but the order not, unless the surrounding
      // transaction rolls back.
      throw new CommerceException( re );
    } catch (PropertyNotFoundException pnfe) {
      throw new CommerceException( pnfe );
    }  

    // now, since all the underlying objects have been added, we can call updateOrder to add
    // the remaining properties
    updateOrder ( pOrder );
  }


  /**
   * Remove the specified Order from the repository. Note this ONLY removes orders
   *  and not any of the related commerce items, shipping groups, or payment groups, which
   *  are children of the order in the repository.
   * @param pOrderId the unique ID of an order
   * @exception CommerceException if there was an error while removing the
   *	      order
   */
  public void removeOrder(String pOrderId) throws CommerceException {

    // A null id is rejected before any repository access.
    if (pOrderId == null) {
      throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderIdParameter",
                                          MY_RESOURCE_NAME,
                                          sResourceBundle));
    }

    // Each child list on the order item is emptied and saved in turn, then the order item is
    // removed.
    MutableRepository mutRep = (MutableRepository) getOrderTools().getOrderRepository(); 

    // the order must be removed as a parent of all its children objects first; otherwise, the
    // order will delete all of its children from the repository, which is overkill
    try {
        // Fetched for update so the list clears below are written back through updateItem.
        MutableRepositoryItem orderItem = mutRep.getItemForUpdate(pOrderId, 
                                                                  getOrderItemDescriptorName());
        List list = (List) orderItem.getPropertyValue(getOrderRelationshipsPropertyName());
        // Clearing and saving each list detaches the children from the order, so removing the
        // order does not cascade to them.
        list.clear();
        mutRep.updateItem(orderItem);

        // Payment groups are detached separately with their own save.
        list = (List) orderItem.getPropertyValue(getOrderPaymentGroupsPropertyName());
        list.clear();
        mutRep.updateItem(orderItem);

        // Shipping groups are detached next.
        list = (List) orderItem.getPropertyValue(getOrderShippingGroupsPropertyName());
        list.clear();
        mutRep.updateItem(orderItem);

        // Commerce items are detached next.
        list = (List) orderItem.getPropertyValue(getOrderCommerceItemsPropertyName());
        list.clear();
        mutRep.updateItem(orderItem);

        // Cost centers are detached last, before the order is removed.
        list = (List) orderItem.getPropertyValue(getOrderCostCentersPropertyName());
        list.clear();
        mutRep.updateItem(orderItem);

        // finally, we can remove the order from the repository since we broke
        // all of its parent relationships
        mutRep.removeItem(pOrderId, getOrderItemDescriptorName());
    } catch (RepositoryException re) {
        // A failure part-way leaves some lists already cleared unless the transaction rolls back.
        throw new CommerceException( re );
    }
  }


  /**
   * Determine whether two orders can be merged.
   * @param pSrcOrder Order to merge with pDestOrder
   * @param pDestOrder Order to receive the items from pSrcOrder
   * @return Order[] if one or both of the orders are not mergeable, returns
   * an array containing the orders that can't be merged.
   */
  public Order[] areOrdersMergeable(Order pSrcOrder, Order pDestOrder) {
    // Returns null when the orders can be merged, otherwise the order or orders that block the
    // merge.
    OrderStates orderStates = 
      StateDefinitions.ORDERSTATES;

    // Only the incomplete state allows a merge.
    int incomplete = orderStates.getStateValue("incomplete");

    int srcState = pSrcOrder.getState();
    int destState = pDestOrder.getState();

    // For OrderImpl the state is re-read from its string form, which takes precedence over
    // getState.
    if (pSrcOrder instanceof OrderImpl) { 
        srcState = orderStates.
            getStateValue(((OrderImpl)pSrcOrder).getStateAsString());
    }

    if (pDestOrder instanceof OrderImpl) { 
        destState = orderStates.
            getStateValue(((OrderImpl)pDestOrder).getStateAsString());
    }

    // Both states are logged by name to help trace rejected merges.
    if (isLoggingDebug()) {
        logDebug("State of source order: " + pSrcOrder +
                 " is " + orderStates.getStateString(srcState));

        logDebug("State of destination order: " + pDestOrder +
                 " is " + orderStates.getStateString(destState));
    }

    // If both orders are incomplete, their sites must share the shopping cart
    // in order to be mergeable.
    if(srcState == incomplete && destState == incomplete) {
        // Both incomplete: the result depends only on whether the two sites share the shopping
        // cart.
        String srcSiteId = pSrcOrder.getSiteId();
        String destSiteId = pDestOrder.getSiteId();
        SiteGroupManager siteGroupManager = getSiteGroupManager();
        // If the sites do not share the cart, both orders are reported even though each is in a
        // valid state.
        if(!siteGroupManager.
               doSitesShare(srcSiteId, 
                            destSiteId, 
                            "atg.ShoppingCart")) {
            // For example, two incomplete carts from sites that are not grouped together both come
            // back here.
            return new Order[]{pSrcOrder, pDestOrder};
           
        }

        else
            return null;
    }

    // If neither order is incomplete, both orders are not mergable.
    if(srcState != incomplete && destState != incomplete)
        return new Order[]{pSrcOrder, pDestOrder};

    // If the state of the source order is not incomplete, it's not mergeable
    if(srcState != incomplete) 
        return new Order[]{pSrcOrder};

    // If the state of the destination order is not incomplete, it's not 
    // mergeable
    if(destState != incomplete)
        return new Order[]{pDestOrder};
    
    // Unreachable for valid states, since all four state combinations are handled above.
    return null;
  }

  /**
   * Merge the commerce items from a source order over to a destination order.
   * Note: This method only merges orders in the incomplete state if
   * the orders share the same site.
   *
   * Merging a Hardgood shipping group occurs if the source and target shipping
   * group contains the same shipping address.  Merging Electronic shipping Groups
   * can only occur if the source shipping group and target shipping group contains
   * the same email address.
   *
   * Shipping groups are merged if the createSGRelationshipsOnMerge property
   * is true. The source order is removed after the merge.
   * @param pSrcOrder Source Order of the merge, which will be
   * merged onto pDestOrder.
   * @param pDestOrder Destination order that will receive the components from 
   * pSrcOrder.
   * @exception CommerceException if there was an error while merging the
   *	      orders
   */
  public void mergeOrders(Order pSrcOrder, Order pDestOrder) 
      throws CommerceException {
    // Uses the configured shipping-group merge setting and always removes the source order when it
    // is persistent.
    mergeOrders(pSrcOrder, pDestOrder, isCreateSGRelationshipsOnMerge(), true);
  }

  /**
   * Merge the commerce items from a source order over to a destination order.
   * Note: This method only merges orders in the incomplete state if
   * the order shares the same site.
   * 
   * @param pSrcOrder Source Order of the merge, which will be
   * merged onto pDestOrder.
   * @param pDestOrder Destination order that will receive the components from 
   * pSrcOrder.
   * @param pMergeShippingGroups If merging shipping groups.
   * @param pRemoveSrcOrder True to remove the source order from the repository
   * @exception CommerceException if there was an error while merging the
   *	      orders
   */
  public void mergeOrders(Order pSrcOrder, Order pDestOrder, 
                          boolean pMergeShippingGroups,
                          boolean pRemoveSrcOrder) 
      throws CommerceException {

    // Check orders for mergeability
    Order[] mergeable = areOrdersMergeable(pSrcOrder, pDestOrder);

    // A one-element result names the single blocking order; two elements produce the message for
    // both.
    if(mergeable != null) {
        if(mergeable.length == 1) {
            // The order id is the only message argument.
            Object[] args = new Object[]{mergeable[0].getId()};

            throw new CommerceException(ResourceUtils.getMsgResource("OrderIsNotMergeable",
                                                                      MY_RESOURCE_NAME,
                                                                      sResourceBundle,
                                                                      args));
        }
        
        else {
            // Both ids are passed so the message can name each order.
            Object[] args = new Object[]{mergeable[0].getId(),
                                         mergeable[1].getId()};

            throw new CommerceException(ResourceUtils.getMsgResource("OrdersAreNotMergeable",
                                                                      MY_RESOURCE_NAME,
                                                                      sResourceBundle,
                                                                      args));
        }
    }

    // Mergeability is checked before the self-merge test, so an order merged with itself still
    // fails when it is not incomplete.
    if(isLoggingDebug())
        logDebug("Inside mergeOrders");

    // Don't allow an order to be merged with itself
    String srcId = pSrcOrder.getId();
    // Merging an order into itself would duplicate its items, so it returns quietly instead.
    String destId = pDestOrder.getId();
    if (srcId != null && srcId.equals(destId)) {
      if (isLoggingDebug())
        logDebug("Skipped attempt to merge order " + srcId + " with itself.");
      return;
    }

    // get the commerce items and the shipping groups from source order 
    List ciList = pSrcOrder.getCommerceItems();
    // Maps each source shipping group id to the destination shipping group id its items should go
    // to.
    Map sgMap = new HashMap();

    // first process shipping groups
    if (pMergeShippingGroups) {
        if (isLoggingDebug())
            logDebug("Merging shipping groups for order");

        // get the shipping groups from the source order
        List srcShippingGroups = pSrcOrder.getShippingGroups();
        // get the shipping groups from the destination order
        List destShippingGroups = pDestOrder.getShippingGroups();

        // for each shipping group in src order, find a matching shipping group
        // in the destination order
        boolean hardgood = false;
        // The two flags record the type of the current source group; they select which destination
        // groups may match it.
        boolean electronic = false;

        // Each source group is matched against destination groups by type and address or email.
        int nSrcGroups = srcShippingGroups.size();
        for (int sNum = 0; sNum < nSrcGroups; sNum++) {
            ShippingGroup srcSG = (ShippingGroup) srcShippingGroups.get(sNum);
            if (srcSG instanceof HardgoodShippingGroup) {
                hardgood = true;
                electronic = false;
            }
            else if (srcSG instanceof ElectronicShippingGroup) {
                electronic = true;
                hardgood = false;
            }
            // we don't currently allow merges of other types of shipping groups
            else {
                if (isLoggingWarning())
                    logWarning("Shipping group " + srcSG.getId() +
                               " is of a type that cannot be merged.");

                // Both flags are cleared so an unsupported group matches nothing and falls through
                // to copying.
                hardgood = false;
                electronic = false;
            }

            // Set once a matching destination group is recorded in the map.
            boolean found = false;
            int nDestGroups = destShippingGroups.size();
            for (int dNum = 0; dNum < nDestGroups; dNum++) {

                ShippingGroup destSG = 
                    (ShippingGroup) destShippingGroups.get(dNum);
                if (destSG instanceof HardgoodShippingGroup) {
                    // A hardgood destination can only match a hardgood source.
                    if (!hardgood)
                        continue;

                    if (compareHardgoodShippingGroups(srcSG, destSG)) {
                        Address srcAddress = 
                            ((HardgoodShippingGroup) srcSG).getShippingAddress();
                        // A match whose source address is null is not recorded, so the source
                        // group is copied instead.
                        if(srcAddress != null) {
                            sgMap.put(srcSG.getId(), destSG.getId());
                            found = true;
                            break;
                        }
                    }
                }
                else if (destSG instanceof ElectronicShippingGroup) {
                    // Electronic groups match by email address, including two null addresses.
                    if (electronic && 
                        compareElectronicShippingGroups(srcSG, destSG)) {
                        sgMap.put(srcSG.getId(), destSG.getId());
                        found = true;
                        break;
                    }
                }
            }

            // did not find a match for this shipping group, add it to order
            if (!found) {
                // No match: the shipping group manager may copy the group into the destination; a
                // null result means nothing was copied and the source id stays unmapped.
                ShippingGroup newSG = getShippingGroupManager().
                        mergeOrdersCopyShippingGroup(pSrcOrder,
                                                   pDestOrder, 
                                                   srcSG);
                if (newSG != null) {
                    addShippingGroupToOrder(pDestOrder, newSG);
                    sgMap.put(srcSG.getId(), newSG.getId());
                }
            }
        }
    }

    // Commerce items are copied after shipping groups so their relationships can be pointed at
    // mapped groups.
    CommerceItemManager cimgr = getCommerceItemManager();

    // next go through the source commerce items and merge them into
    // destination order
    int ciListSize = ciList.size();
    for (int i = 0; i < ciListSize; i++) {
      // Items are merged one by one in source order.
      CommerceItem srcCi = (CommerceItem) ciList.get(i);

      // merge the source commerce item into the destination order
      // if no commerce item can be created, then null is returned
      CommerceItem destCi = 
          cimgr.mergeOrdersCopyCommerceItem(pSrcOrder, pDestOrder, srcCi);

      // add the commerce item to the destination order
      if (destCi != null)
        destCi = cimgr.addItemToOrder(pDestOrder, destCi);

      // Without shipping-group merging, items are only added and no shipping relationships are
      // rebuilt.
      if (pMergeShippingGroups) {
        // get shipping group relationships for this item - they are a different
        // class of relationship but they apply to a single commerce item

        // Maintain the default shipping group so we don't create
        // more default shipping groups than we need.
        ShippingGroup defaultSG = 
            (ShippingGroup) pDestOrder.getShippingGroups().get(0);
        // The destination's first shipping group serves as the default; a type-specific default is
        // created only when the first group is of the other type.
        HardgoodShippingGroup defaultHGSG = null;
        ElectronicShippingGroup defaultESG = null;
        if (defaultSG instanceof HardgoodShippingGroup)
            defaultHGSG = ((HardgoodShippingGroup) defaultSG);
        else if(defaultSG instanceof ElectronicShippingGroup)
            defaultESG = ((ElectronicShippingGroup) defaultSG);
        List sgcirList = srcCi.getShippingGroupRelationships();

        // An item with no shipping relationships is put wholly into the default shipping group.
        if (sgcirList == null || sgcirList.size() == 0) {
            // put the item into the default shipping group
            addRemainingItemQuantityToShippingGroup(pDestOrder, 
                                                    destCi.getId(),
                                                    defaultSG.getId());
        }

        // first we find the same type of shipping group in the dest order
        // if that cannot be found, create a new one of the correct type
        if (sgcirList != null) {
            // Each source relationship is recreated against the mapped destination group, or a
            // default group of the same type.
            Iterator sgcirs = sgcirList.iterator();
            while (sgcirs.hasNext()) {
                ShippingGroupCommerceItemRelationship sgcir = 
                    (ShippingGroupCommerceItemRelationship) sgcirs.next();
                // get what destination sg to put this item on
                String destSGId = 
                    (String) sgMap.get(sgcir.getShippingGroup().getId());
                
                // No mapped group: the item goes into a default group of the matching type,
                // created once per item if the first group is of a different type.
                if(destSGId == null) {
                    // We didn't find a suitable shipping group
                    // to merge this shipping group into, so use
                    // or create the default in this case
                    if(sgcir.getShippingGroup() instanceof HardgoodShippingGroup) {
                        // A new hardgood group is created from the source group's class type and
                        // added to the order only the first time it is needed.
                        if(defaultHGSG == null) {
                            defaultHGSG = 
                                (HardgoodShippingGroup) 
                                createShippingGroup(sgcir.
                                                    getShippingGroup().
                                                    getShippingGroupClassType());
                            addShippingGroupToOrder(pDestOrder, defaultHGSG);
                        }

                        // 100 is the shipping quantity relationship type
                        if(sgcir.getRelationshipType() == 100)
                            addItemQuantityToShippingGroup(pDestOrder,
                                                           destCi.getId(),
                                                           defaultHGSG.getId(),
                                                           sgcir.getQuantity());
                        else
                            addRemainingItemQuantityToShippingGroup(pDestOrder,
                                                                    destCi.getId(),
                                                                    defaultHGSG.getId());
                    }
                    else if(sgcir.getShippingGroup() instanceof ElectronicShippingGroup) {
                        // Likewise a new electronic group is created at most once per commerce
                        // item.
                        if(defaultESG == null) {
                                defaultESG = 
                                (ElectronicShippingGroup) 
                                createShippingGroup(sgcir.
                                                    getShippingGroup().
                                                    getShippingGroupClassType());
                            addShippingGroupToOrder(pDestOrder, defaultESG);
                            
                        }
                        if(sgcir.getRelationshipType() == 100)
                            addItemQuantityToShippingGroup(pDestOrder,
                                                           destCi.getId(),
                                                           defaultESG.getId(),
                                                           sgcir.getQuantity());
                        else
                            addRemainingItemQuantityToShippingGroup(pDestOrder,
                                                                    destCi.getId(),
                                                                    defaultESG.getId());
                    }
                }
                else {
                    // A quantity relationship carries its exact quantity; any other type takes
                    // whatever quantity remains unassigned.
                    if (sgcir.getRelationshipType() == 100)
                        addItemQuantityToShippingGroup(pDestOrder, 
                                                       destCi.getId(),
                                                       destSGId, 
                                                       sgcir.getQuantity());
                    else 
                        addRemainingItemQuantityToShippingGroup(pDestOrder,
                                                                destCi.getId(),
                                                                destSGId);
                    
                }

                // Initialize handling instructions of the new shipping group.
                List lstSrcCiHandlingInst = 
                    sgcir.getShippingGroup().getHandlingInstructions();
                
                // Handling instructions are copied only for the commerce item being merged.
                if (lstSrcCiHandlingInst.size() > 0) {
                    Iterator itSrcCiHandlingInst = lstSrcCiHandlingInst.iterator();
                    
                    while (itSrcCiHandlingInst.hasNext()) {
                        HandlingInstruction srcHandlingInst = 
                            (HandlingInstruction) itSrcCiHandlingInst.next();
                        
                        String sourceCommerceItemId = srcCi.getId();
                        String handlingInstCommerceItemId = 
                            srcHandlingInst.getCommerceItemId();
                        // The destination group is looked up by the mapped id.
                        ShippingGroup destShipGroup = 
                            pDestOrder.getShippingGroup(destSGId);

                        // if the handling inst commerce item id matches the src
                        // commerce item id, the handling inst must be added to dest 
                        // shipping group.
                        if (null != sourceCommerceItemId &&
                            sourceCommerceItemId.
                            equals(handlingInstCommerceItemId)) {
                            
                            // An existing instruction for the same item that compares equal
                            // absorbs the source quantity, e.g. 2 + 3 becomes 5.
                            List lstDestHandlingInst = destShipGroup.
                                getHandlingInstructions();
                            // Stays false when no equivalent instruction exists, which triggers a
                            // copy below.
                            boolean foundMatch = false;
                            
                            if(lstDestHandlingInst.size() > 0) {
                                Iterator itDestHandlingInst = 
                                    lstDestHandlingInst.iterator();
                                
                                while (itDestHandlingInst.hasNext()) {
                                    HandlingInstruction destHandlingInst = 
                                        (HandlingInstruction) 
                                        itDestHandlingInst.next();
                                    
                                    if(destCi.getId() != null && 
                                       destCi.getId().
                                       equals(destHandlingInst.
                                              getCommerceItemId()) &&
                                       compareHandlingInstructions(srcHandlingInst, 
                                                                   destHandlingInst)) {
                                        foundMatch = true;
                                        destHandlingInst.
                                            setQuantity(srcHandlingInst.
                                                        getQuantity() + 
                                                        destHandlingInst.
                                                        getQuantity());
                                    }
                                }
                            }
                            
                            // handling instruction does not exist in the destination
                            // sg, so copy it there
                            if(foundMatch == false) {
                                // The copy is pointed at the destination group and the destination
                                // commerce item.
                                HandlingInstruction hInstDest = 
                                    copyHandlingInstruction(srcHandlingInst);
                                
                                hInstDest.setShippingGroupId(destShipGroup.getId());
                                hInstDest.setCommerceItemId(destCi.getId());
                                
                                destShipGroup.addHandlingInstruction(hInstDest);
                            }
                        }
                    }
                }
            }
        }
      }
    }

    // Send an order merge event to all listeners.
    sendOrderMergeEvent(pSrcOrder, pDestOrder, pRemoveSrcOrder);

    // remove the source order
    // but only if it's not transient
    if (pRemoveSrcOrder && !pSrcOrder.isTransient()) {
      // Transient source orders were never stored, so there is nothing to remove for them.
      removeOrder(pSrcOrder.getId());
    }

    // update the order
    updateOrder(pDestOrder);

    // call into a scenario to give developers a hook to do something here
    HashMap map = new HashMap();
    // The scenario event payload carries both orders and whether the source was removed.
    map.put("Order", pDestOrder);
    map.put("SourceOrder", pSrcOrder);
    map.put("SourceRemoved", Boolean.valueOf(pRemoveSrcOrder));
    map.put("Event", "atg.commerce.order.OrdersMerged");
    try {
      PipelineResult result = 
          getPipelineManager().runProcess("sendScenarioEvent", map);
      // Pipeline errors are handled by the shared helper; only a failure to run the chain becomes
      // CommerceException.
      PipelineUtils.processPipelineErrors(result, this, null);
    } catch (RunProcessException exc) {
        throw new CommerceException(exc);
    }
  }

  /**
   * Compare two HardgoodShippingGroups together.  This 
   * method returns true if the addresses for the source and
   * target shipping groups contain the same address.
   * Both hardgood shipping groups are presumed to be valid.
   * @param pSrcShippingGroup Shipping group of the source order
   * @param pDestShippingGroup Shipping group of the destination
   * order to compare with pSrcShippingGroup.
   * @return true if the shipping groups contain the same address,
   * false if the addresses do not contain the same address.
   */  
  public boolean compareHardgoodShippingGroups(ShippingGroup pSrcShippingGroup,
                                               ShippingGroup pDestShippingGroup) {
      // Both groups must be hardgood groups; a different type throws ClassCastException.
      Address srcAddress = 
          ((HardgoodShippingGroup) pSrcShippingGroup).getShippingAddress();
      Address destAddress = 
          ((HardgoodShippingGroup) pDestShippingGroup).getShippingAddress();

      // Two null addresses count as equal.
      if(compareAddresses(srcAddress, destAddress))
          return true;
      
      return false;
  }

  /**
   * Compare two ElectronicShippingGroups together.  This
   * method returns true if the email addresses for the source
   * and target shipping groups contain the same email address,
   * or if both email addresses are null.
   * @param pSrcShippingGroup Shipping group of the source order
   * @param pDestShippingGroup Shipping group of the destination
   * order to compare with pSrcShippingGroup.
   * @return true if the shipping groups contain the same email
   * address, false if the email addresses do not contain the
   * same email address.
   */
  public boolean 
      compareElectronicShippingGroups(ShippingGroup pSrcShippingGroup,
                                      ShippingGroup pDestShippingGroup) {
      // Both groups must be electronic groups.
      String srcEmailAddress = 
          ((ElectronicShippingGroup) pSrcShippingGroup).getEmailAddress();
      String destEmailAddress = 
          ((ElectronicShippingGroup) pDestShippingGroup).getEmailAddress();

      // A non-null source email must equal the destination email exactly, including case.
      if(srcEmailAddress != null) {
          if(srcEmailAddress.equals(destEmailAddress))
              return true;
      }
      
      // If src and dest email address are both null, then the email addresses
      // match and they should be merged
      else if(destEmailAddress == null)
          return true;
      
      return false;
  }
  
  /**
   * Compare two HandlingInstructions together. The comparision
   * compares the HandlingMethod and HandlingInstructionClassType
   * properties of the two HandlingInstruction objects.
   * 
   * Note: For GiftlistHandlingInstructions, the giftlistId and 
   *       giftlistItemId properties are compared.
   * 
   * @param pSrcHandlingInstruction Handling Instruction of the source order
   * @param pDestHandlingInstruction Handling Instruction of the destination
   * order to compare with pSrcHandlingInstruction.
   * @return true if the handling instructions contain the same handling 
   * method/handling instruction class type, false otherwise.
   */  
  public boolean compareHandlingInstructions(HandlingInstruction pSrcHandlingInstruction,
                                             HandlingInstruction pDestHandlingInstruction) {
    // Two nulls are equal; one null and one non-null are not.
    if(pSrcHandlingInstruction == null && pDestHandlingInstruction == null) {
      return true;
    }
    
    // Handling method and class type must both be non-null on the source and equal on both sides.
    if( (pSrcHandlingInstruction != null) && (pDestHandlingInstruction != null) &&
        (pSrcHandlingInstruction.getHandlingMethod() != null) && 
        pSrcHandlingInstruction.getHandlingMethod().equals(pDestHandlingInstruction.getHandlingMethod()) && 
        (pSrcHandlingInstruction.getHandlingInstructionClassType() != null) &&
        pSrcHandlingInstruction.getHandlingInstructionClassType().
            equals(pDestHandlingInstruction.getHandlingInstructionClassType())
      ) {
        // Giftlist instructions additionally need the same giftlist and item; a giftlist paired
        // with a non-giftlist instruction is compared only on method and type.
        if(pSrcHandlingInstruction instanceof GiftlistHandlingInstruction &&
           pDestHandlingInstruction instanceof GiftlistHandlingInstruction) {
            // giftlist handling instructions must also refer to the same
            // giftlist and giftlist item
            GiftlistHandlingInstruction srcGiftListHandlingInst = 
              (GiftlistHandlingInstruction) pSrcHandlingInstruction;
            GiftlistHandlingInstruction destGiftListHandlingInst = 
              (GiftlistHandlingInstruction) pDestHandlingInstruction;
            if(compareGiftlistHandlingInstructions(srcGiftListHandlingInst, destGiftListHandlingInst)) {
              return true;
            }
        } else {
          return true;
        }
    }
    return false;
  }

  /**
   * Compare two GiftlistHandlingInstructions together by
   * the giftlistId and giftlistItemId properties of the objects.
   * @param pSrcGiftListHandlingInst Handling Instruction of the source order
   * @param pDestGiftListHandlingInst Handling Instruction of the destination
   * order to compare with pSrcGiftListHandlingInst.
   * @return true if the gift list handling instructions contain the same giftlistId 
   * giftlistItemId, false otherwise.
   */  
  public boolean compareGiftlistHandlingInstructions(GiftlistHandlingInstruction pSrcGiftListHandlingInst,
                                         GiftlistHandlingInstruction pDestGiftListHandlingInst) {
    // Both null is a match; otherwise both giftlist id and item id must be non-null on the source
    // and equal.
    if(pSrcGiftListHandlingInst == null && pDestGiftListHandlingInst == null) {
      return true;
    }
    if(pSrcGiftListHandlingInst != null && pDestGiftListHandlingInst != null &&
       (pSrcGiftListHandlingInst.getGiftlistId() != null) && 
       pSrcGiftListHandlingInst.getGiftlistId().equals(pDestGiftListHandlingInst.getGiftlistId()) &&
       (pSrcGiftListHandlingInst.getGiftlistItemId() != null) &&
       pSrcGiftListHandlingInst.getGiftlistItemId().equals(pDestGiftListHandlingInst.getGiftlistItemId())) {
      return true;
    }
    return false;
  }
  
  /**
   * Create a relationship. This method uses the relationship class type
   * defined in OrderTools.
   * @param pRelationshipType 
   * The type of relationship to be created; it indicates what kind of objects
   * this relationship deals with
   * @return newly created relationship
   */
  protected Relationship createRelationship(String pRelationshipType) 
       throws CommerceException {
    // An unknown relationship type is reported as ObjectCreationException.
    try {
       return getOrderTools().createRelationship(pRelationshipType);
    }
    catch (InvalidTypeException e) {
      // invalid class type specified for relationship
      throw new ObjectCreationException( ResourceUtils.getMsgResource("InvalidRelationshipTypeName",
                                                                      MY_RESOURCE_NAME,
                                                                      sResourceBundle),
                                         e );
    }
  }

  /**
   * Get all order relationships of an order
   * @param pOrder The order in question
   * @exception CommerceException if there was an error while obtaining the
   *            relationships from the order
   */
  public List getAllOrderRelationships(Order pOrder) throws CommerceException {
    // Only order-level relationships are kept, each taken again from the order by id.
    if (pOrder == null) {
      throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                          MY_RESOURCE_NAME,
                                          sResourceBundle));
    }
    List allRels = pOrder.getRelationships();
    // Sized to the total relationship count, which is an upper bound.
    List orRels = new ArrayList(pOrder.getRelationshipCount());
    Iterator iter = allRels.iterator();
    Relationship rel;
    while (iter.hasNext()) {
        rel = (Relationship) iter.next();
        if (rel instanceof OrderRelationship) {
            orRels.add(pOrder.getRelationship(rel.getId()));
        }
    }
    return orRels;
  }

  
  /**
   * Add an amount of tax to a payment group. The
   * designated payment group will be billed for the amount passed in
   * regardless of the specifications of the order, shipping groups, or commerce items.
   * This is useful for handling sales tax.  The tax may be
   * removed with removeTaxAmountFromPaymentGroup().
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to add this addition to
   * @param pAmount amount to add to the payment group
   * @exception CommerceException if there was an error while creating the 
   *            PaymentGroupOrderRelationship
   */
  public void addTaxAmountToPaymentGroup(Order pOrder, String pPaymentGroupId, double pAmount) 
    throws CommerceException {
    // Order and payment group id are required, and the amount may be zero but not negative.
    if (pOrder == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    if (pPaymentGroupId == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    if (pAmount < 0) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidAmountParameter",
                                                                         MY_RESOURCE_NAME,
                                                                         sResourceBundle));
    }
    PaymentGroupOrderRelationship  rel = null;
    // Assumed true until the lookup reports the relationship missing.
    boolean exists = true;

    // Grab the relationship if it exists
    try {
        // The missing-relationship exception is the signal to create a new one.
        rel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);
    }
    catch (RelationshipNotFoundException e) {
        // indicate that it will need to be created
        exists = false;
    }

    // if it exists, add the current amount
    if (exists) {
        // only combine with the tax relationship
       if (rel.getRelationshipType() != 403) {
            // A payment group has one order-level relationship, so an existing one of another type
            // cannot take tax.
            throw new InvalidTypeException(ResourceUtils.getMsgResource("IncompatibleRelationshipType",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle));
       }
       // Amounts accumulate, e.g. adding 5.00 to an existing 3.00 gives 8.00.
       rel.setAmount(rel.getAmount() + pAmount);

    } else {
       // create the appropriate type of relationship
       rel = (PaymentGroupOrderRelationship) createRelationship("paymentGroupOrder");

       // Type 403 is the one every tax-amount method here checks.
       rel.setRelationshipType(403);

       // initialize any other parameters
       getOrderTools().initializeRelationship(pOrder, rel, pPaymentGroupId);

       // set amount
       rel.setAmount(pAmount);
    }
  }

  /**
   * Add the remaining tax to a payment group. The
   * designated payment group will be billed for any remaining 
   * unassociated tax amount on the order,
   * regardless of the specifications of the order, shipping groups, or commerce items.
   * This is useful for handling sales tax.  The tax may be
   * removed with removeRemainingTaxAmountFromPaymentGroup().
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to add this addition to
   * @exception CommerceException if there was an error while creating the 
   *            PaymentGroupOrderRelationship
   */
  public void addRemainingTaxAmountToPaymentGroup(Order pOrder, String pPaymentGroupId) 
    throws CommerceException {
    // Same preconditions as the amount variants, without an amount.
    if (pOrder == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    if (pPaymentGroupId == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    PaymentGroupOrderRelationship  rel = null;
    boolean exists = true;

    // Grab the relationship if it exists
    try {
        rel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);
    }
    catch (RelationshipNotFoundException e) {
        // indicate that it will need to be created
        exists = false;
    }

    // if it exists with another type, throw an InvalidTypeException
    if (exists) {
        // only combine with the remaining tax relationship
       if (rel.getRelationshipType() != 405) {
            // Only an existing type-405 relationship is accepted; a second call is a no-op.
            throw new InvalidTypeException(ResourceUtils.getMsgResource("IncompatibleRelationshipType",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle));
       }
       // no need to add any amounts together; if this add has been done once already, do nothing
    } else {
       // create the appropriate type of relationship
       rel = (PaymentGroupOrderRelationship) createRelationship("paymentGroupOrder");

       // No amount is stored; type 405 takes whatever tax is left.
       rel.setRelationshipType(405);

       // initialize any other parameters
       getOrderTools().initializeRelationship(pOrder, rel, pPaymentGroupId);
    }
  }

  /**
   * Add an amount to a payment group. The
   * designated payment group will be billed for the amount passed in
   * regardless of the specifications of the order, shipping groups, or commerce items.
   * The amounts may be removed with removeOrderAmountFromPaymentGroup().
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to add this addition to
   * @param pAmount amount to add to the payment group
   * @exception CommerceException if there was an error while creating the 
   *            PaymentGroupOrderRelationship
   */
  public void addOrderAmountToPaymentGroup(Order pOrder, String pPaymentGroupId, double pAmount) 
    throws CommerceException {
    // Amount must not be negative; zero is allowed.
    if (pOrder == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    if (pPaymentGroupId == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    if (pAmount < 0) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidAmountParameter",
                                                                         MY_RESOURCE_NAME,
                                                                         sResourceBundle));
    }
    PaymentGroupOrderRelationship  rel = null;
    boolean exists = true;

    // Grab the relationship if it exists
    try {
        rel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);
    }
    catch (RelationshipNotFoundException e) {
        // indicate that it will need to be created
        exists = false;
    }

    // if it exists, add the current amount
    if (exists) {
       // only combine with the order amount relationship
       if (rel.getRelationshipType() != 401) {
            // Only an existing type-401 relationship can be added to.
            throw new InvalidTypeException(ResourceUtils.getMsgResource("IncompatibleRelationshipType",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle));
       }
       // Accumulates into the existing order amount.
       rel.setAmount(rel.getAmount() + pAmount);

    } else {
       // create the appropriate type of relationship
       rel = (PaymentGroupOrderRelationship) createRelationship("paymentGroupOrder");

       // Type 401 is the one removeOrderAmountFromPaymentGroup checks.
       rel.setRelationshipType(401);

       // initialize any other parameters
       getOrderTools().initializeRelationship(pOrder, rel, pPaymentGroupId);

       // set amount
       rel.setAmount(pAmount);
    }
  }

  /**
   * Add the remaining order amount to a payment group. The
   * designated payment group will be billed for any remaining 
   * unassociated order amount on the order,
   * regardless of the specifications of the order, shipping groups, or commerce items.
   * The amount may be removed with removeRemainingOrderAmountFromPaymentGroup().
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to add this addition to
   * @exception CommerceException if there was an error while creating the 
   *            PaymentGroupOrderRelationship
   */
  public void addRemainingOrderAmountToPaymentGroup(Order pOrder, String pPaymentGroupId) 
    throws CommerceException {
    // Same preconditions, no amount.
    if (pOrder == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    if (pPaymentGroupId == null) {
        throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
    }
    PaymentGroupOrderRelationship  rel = null;
    boolean exists = true;

    // Grab the relationship if it exists
    try {
        rel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);
    }
    catch (RelationshipNotFoundException e) {
        // indicate that it will need to be created
        exists = false;
    }

    // if it exists, check its type
    if (exists) {
       // only combine with the remaining order amount relationship
       if (rel.getRelationshipType() != 404) {
            // Only type 404 may already exist; repeating the call changes nothing.
            throw new InvalidTypeException(ResourceUtils.getMsgResource("IncompatibleRelationshipType",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle));
       }
       // no need to add any amounts together; if this add has been done once already, do nothing
    } else {
       // create the appropriate type of relationship
       rel = (PaymentGroupOrderRelationship) createRelationship("paymentGroupOrder");

       // Type 404 is checked by removeRemainingOrderAmountFromPaymentGroup.
       rel.setRelationshipType(404);

       // initialize any other parameters
       getOrderTools().initializeRelationship(pOrder, rel, pPaymentGroupId);
    }
  }

  /**
   * Remove an amount of tax from a payment group.  Only the tax portion
   * of the payment group relationship is affected, and only the amount specified
   * is removed.  The tax must exist for the given paymentGroupId.
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to remove the addition from
   * @param pAmount amount to remove from the payment group
   * @exception CommerceException if there was an error while removing the 
   *            PaymentGroupOrderRelationship
   */
   public void removeTaxAmountFromPaymentGroup(Order pOrder, String pPaymentGroupId, double pAmount)
   throws CommerceException {
      // Unlike the add methods, removal requires a strictly positive amount.
      if (pOrder == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }
      if (pPaymentGroupId == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }

      if (pAmount <= 0) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidAmountParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
      }

      // get the paymentgroup order relationship if it exists
      PaymentGroupOrderRelationship oPgRel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);

      // A relationship of another type is reported as not found, naming the expected kind.
      if (oPgRel.getRelationshipType() != 403) {
         String[] msgArgs = { "TAXAMOUNT", pPaymentGroupId, pOrder.getId() };
         throw new RelationshipNotFoundException(ResourceUtils.getMsgResource("PaymentOrderRelNotFound",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle,
                                                msgArgs));
      }
      // otherwise, adjust the amount
      double newAmt = oPgRel.getAmount() - pAmount;

      // if the amount is zero or less, get rid of the entire relationship
      if (newAmt <= 0) {
         // Removing as much or more than held drops the whole relationship; e.g. removing 5.00
         // from 3.00 removes it rather than storing -2.00.
         removeOrderFromPaymentGroupInternal(pOrder, oPgRel);
      } else {
        // otherwise set the new amount
        oPgRel.setAmount(newAmt);
      } 
   }

  /**
   * Remove an amount of order amount from a payment group.  Only the order amount portion
   * of the payment group relationship is affected, and only the amount specified
   * is removed.  The amount must exist for the given paymentGroupId.
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to remove the addition from
   * @param pAmount amount to remove from the payment group
   * @exception CommerceException if there was an error while removing the 
   *            PaymentGroupOrderRelationship
   */
   public void removeOrderAmountFromPaymentGroup(Order pOrder, String pPaymentGroupId, double pAmount)
   throws CommerceException {
      // Same checks as the tax removal, for order amounts.
      if (pOrder == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }
      if (pPaymentGroupId == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }

      if (pAmount <= 0) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidAmountParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
      }

      // get the paymentgroup order relationship if it exists
      PaymentGroupOrderRelationship oPgRel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);

      // Only type 401 relationships are adjusted here.
      if (oPgRel.getRelationshipType() != 401) {
         String[] msgArgs = { "ORDERAMOUNT", pPaymentGroupId, pOrder.getId() };
         throw new RelationshipNotFoundException(ResourceUtils.getMsgResource("PaymentOrderRelNotFound",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle,
                                                msgArgs));
      }
      // otherwise, adjust the amount
      double newAmt = oPgRel.getAmount() - pAmount;

      // if the amount is zero or less, get rid of the entire relationship
      if (newAmt <= 0) {
         // At or below zero the relationship is removed entirely.
         removeOrderFromPaymentGroupInternal(pOrder, oPgRel);
      } else {
        // otherwise set the new amount
        oPgRel.setAmount(newAmt);
      } 
   }
   
  /**
   * Remove any remaining order amount from a payment group.
   * The remaining order amount must already exist for the given paymentGroupId.
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to remove the addition from
   * @exception CommerceException if there was an error while removing the 
   *            PaymentGroupOrderRelationship
   */
   public void removeRemainingOrderAmountFromPaymentGroup(Order pOrder, String pPaymentGroupId)
   throws CommerceException {
      // A missing relationship propagates from the lookup as an exception.
      if (pOrder == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }
      if (pPaymentGroupId == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }
      // get the paymentgroup order relationship if it exists
      PaymentGroupOrderRelationship oPgRel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);

      // Only a type-404 relationship is removed.
      if (oPgRel.getRelationshipType() != 404) {
         String[] msgArgs = { "ORDERAMOUNTREMAINING", pPaymentGroupId, pOrder.getId() };
         throw new RelationshipNotFoundException(ResourceUtils.getMsgResource("PaymentOrderRelNotFound",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle,
                                                msgArgs));
      }
      // otherwise, remove the relationship
      removeOrderFromPaymentGroupInternal(pOrder, oPgRel);
   }

  /**
   * Remove any remaining tax amount from a payment group.
   * The remaining tax amount must already exist for the given paymentGroupId.
   *
   * @param pOrder order to modify
   * @param pPaymentGroupId id of a payment group to remove the addition from
   * @exception CommerceException if there was an error while removing the 
   *            PaymentGroupOrderRelationship
   */
   public void removeRemainingTaxAmountFromPaymentGroup(Order pOrder, String pPaymentGroupId)
   throws CommerceException {
      // Same checks for remaining tax.
      if (pOrder == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }
      if (pPaymentGroupId == null) {
         throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPaymentGroupIdParameter",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle));
      }
      // get the paymentgroup order relationship if it exists
      PaymentGroupOrderRelationship oPgRel = getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);

      // Only a type-405 relationship is removed.
      if (oPgRel.getRelationshipType() != 405) {
         String[] msgArgs = { "TAXAMOUNTREMAINING", pPaymentGroupId, pOrder.getId() };
         throw new RelationshipNotFoundException(ResourceUtils.getMsgResource("PaymentOrderRelNotFound",
                                                MY_RESOURCE_NAME,
                                                sResourceBundle,
                                                msgArgs));
      }
      // otherwise, remove the relationship
      removeOrderFromPaymentGroupInternal(pOrder, oPgRel);
   }

  /**
   * Remove some aspect of the order from the payment group
   * @param pOrder the order containing the relationship
   * @param pRel the PaymentGroupOrderRelationship to remove
   * @exception CommerceException if there was an error while removing the 
   *            PaymentGroupOrderRelationship
   */
  protected void removeOrderFromPaymentGroupInternal(Order pOrder, PaymentGroupOrderRelationship pRel)
  throws CommerceException {
    // The link is cleared from the payment group and the order before the relationship is dropped
    // from the order's list.
    try {
      pRel.getPaymentGroup().removeOrderRelationship();
      pRel.getOrder().removePaymentGroupRelationship(pRel.getId());
    }
    catch (RelationshipNotFoundException rnfe) {
      // Reported with the payment group id as the message argument.
      String[] msgArgs = { pRel.getPaymentGroup().getId() };
      throw new ObjectRemovalException( ResourceUtils.getMsgResource("UnableToRemoveOrderFromPaymentGroup",
                                                                     MY_RESOURCE_NAME,
                                                                     sResourceBundle,
                                                                     msgArgs),
                                        rnfe);
    }
     
    // remove the relationship from the order
    pOrder.removeRelationship(pRel.getId());
  }


  /**
   * Utility method to get the ShippingGroupCommerceItemRelationships
   * for a specified range.  The specified range can intersect with
   * multiple ShippingGroupCommerceItemRelationships, but does not
   * adjust the ranges.  A relationship is returned if it intersects
   * with part of the range.
   *
   * @param pRelationships List of ShippingGroupCommerceItemRelationship
   * @param pRange the range to match
   * @exception CommerceException if there was an error while getting the 
   *            ShippingGroupCommerceItemRelationship
   */
  public List getShipItemRelsForRange(List pRelationships, Range pRange) 
    	throws CommerceException {

        // Null or empty input, or a null range, gives an empty list rather than an error.
        List rels = new ArrayList();
        if (pRelationships == null || pRelationships.size() == 0 ||
            pRange == null)
            return rels;

        // Bounds are inclusive on both ends, so ranges that only touch at one unit still
        // intersect.
        long lowBound = pRange.getLowBound();
        long highBound = pRange.getHighBound();
        ShippingGroupCommerceItemRelationship sgcir = null;
        Range relRange = null;
        long relLow, relHigh;
        relLow = relHigh = 0;
        Iterator relaterator = pRelationships.iterator();
        while (relaterator.hasNext()) {
            Object rel = relaterator.next();
            try {
                sgcir = (ShippingGroupCommerceItemRelationship) rel;
                relRange = sgcir.getRange();          
                relLow = relRange.getLowBound();
                relHigh = relRange.getHighBound();

                // Skip relationships that do not intersect the range.
                if (relLow > highBound || relHigh < lowBound) {
                } else {
                    // For example, range 3..5 picks relationships covering 1..3 and 5..9 but not
                    // 6..9.
                    rels.add(sgcir);
                }
            }
            catch (ClassCastException cce) {
                // Elements that are not shipping relationships are logged and skipped so one stray
                // entry does not abort the search.
                if (isLoggingError())
                    logError(cce);
                continue;
            }
        }
        return rels;
  }
  /**
   * Check to see whether a particular order exists
   * @param pOrderId id of order to check
   * @exception CommerceException if there was an error while checking for
   *	      the order
   */
  public boolean orderExists(String pOrderId) throws CommerceException {
    // A null id is rejected rather than reported as absent.
    if ( pOrderId == null ) {
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidOrderIdParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }
    
    OrderTools orderTools = getOrderTools();
    Repository rep = orderTools.getOrderRepository();
    
    try {
        // Existence is checked against the configured order item descriptor only.
        if ( rep.getItem(pOrderId, getOrderItemDescriptorName()) != null )
            return true;
        else
            return false;
    } catch (RepositoryException re) {
        throw new CommerceException(re);
    }

  }

  /**
   * Utility method to run query to find the order
   * corresponding to a ShippingGroup.
   *
   * @return the Order containing the ShippingGroup whose id is passed in
   * @param pShippingGroup The ShippingGroup whose id is used to lookup the parent order
   * @exception CommerceException if there was an error while running the query
   * @exception RepositoryException if there was an error while running the query
   */
  public Order getOrderForShippingGroup( ShippingGroup pShippingGroup )
      throws CommerceException, RepositoryException 
  {
    // Uses the repository item already attached to the group when present, saving a query.
    if ( pShippingGroup == null ){
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidShippingGroupParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }

    RepositoryItem repositoryItem;

    if (pShippingGroup instanceof ChangedProperties) {
      repositoryItem = ((ChangedProperties) pShippingGroup).getRepositoryItem();
    }
    else {
      // create query
      RepositoryView rv = getOrderTools().getOrderRepository().
                                         getView(getShippingGroupItemDescriptorName());
      QueryBuilder qb = rv.getQueryBuilder();
      String[] ids = { pShippingGroup.getId() };
      Query query = qb.createIdMatchingQuery(ids);

      // run query
      RepositoryItem[] items = rv.executeQuery(query);

      // Exactly one match is required; zero or several are treated as unexpected.
      if (items.length != 1) {
        throw new CommerceException(ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
      } else {
        repositoryItem = items[0];
      }
    }

    // A group holding a null repository item ends here too.
    if ( repositoryItem == null ) {
      throw new CommerceException( ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                                                MY_RESOURCE_NAME,
                                                                sResourceBundle));
    } else {
      // Follows the group's order property and reloads the full order through the load pipeline.
      RepositoryItem order = (RepositoryItem) repositoryItem.getPropertyValue(getShippingGroupOrderPropertyName());
      return loadOrder(order.getRepositoryId());
    }
  }

  /**
   * Utility method to run query to find the order
   * corresponding to a PaymentGroup.
   *
   * @return the Order containing the PaymentGroup whose id is passed in
   * @param pPaymentGroup The payment whose id is used to lookup the parent order
   * @exception CommerceException if there was an error while running the query
   * @exception RepositoryException if there was an error while running the query
   */
  public Order getOrderForPaymentGroup( PaymentGroup pPaymentGroup ) 
      throws CommerceException, RepositoryException 
  {
    // Same lookup pattern as for shipping groups.
    if ( pPaymentGroup == null ){
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidPaymentGroupParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }

    RepositoryItem repositoryItem;

    if (pPaymentGroup instanceof ChangedProperties) {
      repositoryItem = ((ChangedProperties) pPaymentGroup).getRepositoryItem();
    }
    else {
      // create query
      RepositoryView rv = getOrderTools().getOrderRepository().
                                          getView(getPaymentGroupItemDescriptorName());
      QueryBuilder qb = rv.getQueryBuilder();
      String[] ids = { pPaymentGroup.getId() };
      Query query = qb.createIdMatchingQuery(ids);

      // run query
      RepositoryItem[] items = rv.executeQuery(query);

      // Exactly one match is required.
      if (items.length != 1) {
        throw new CommerceException(ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
      } else {
        repositoryItem = items[0];
      }
    }

    if ( repositoryItem == null ) {
      throw new CommerceException( ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                                                MY_RESOURCE_NAME,
                                                                sResourceBundle));
    } else {
      // The order is reloaded, not taken from any cache here.
      RepositoryItem order = (RepositoryItem) repositoryItem.getPropertyValue(getPaymentGroupOrderPropertyName());
      return loadOrder(order.getRepositoryId());
    }
  }


  /**
   * Utility method to run query to find the order
   * corresponding to a CommerceItem.
   *
   * @return the Order containing the CommerceItem whose id is passed in
   * @param pCommerceItem The commerce item whose id is used to lookup the parent order
   * @exception CommerceException if there was an error while running the query
   * @exception RepositoryException if there was an error while running the query
   */
  public Order getOrderForCommerceItem( CommerceItem pCommerceItem ) 
      throws CommerceException, RepositoryException 
  {
    // Same lookup pattern for commerce items.
    if ( pCommerceItem == null ){
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidCommerceItemParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }

    RepositoryItem repositoryItem;

    if (pCommerceItem instanceof ChangedProperties) {
      repositoryItem = ((ChangedProperties) pCommerceItem).getRepositoryItem();
    }
    else {
      // create query
      RepositoryView rv = getOrderTools().getOrderRepository()
                                          .getView(getCommerceItemItemDescriptorName());
      QueryBuilder qb = rv.getQueryBuilder();
      String[] ids = { pCommerceItem.getId() };
      Query query = qb.createIdMatchingQuery(ids);

      // run query
      RepositoryItem[] items = rv.executeQuery(query);

      // Exactly one match is required.
      if (items.length != 1) {
        throw new CommerceException(ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
      } else {
        repositoryItem = items[0];
      }
    }

    if ( repositoryItem == null ) {
      throw new CommerceException( ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                                                MY_RESOURCE_NAME,
                                                                sResourceBundle));
    } else {
      RepositoryItem order = (RepositoryItem) repositoryItem.getPropertyValue(getCommerceItemOrderPropertyName());
      return loadOrder(order.getRepositoryId());
    }
  }

  /**
   * Utility method to run query to find the order
   * corresponding to a Relationship.
   *
   * @return the Order containing the Relationship whose id is passed in
   * @param pRelationship The relationship whose id is used to lookup the parent order
   * @exception CommerceException if there was an error while running the query
   * @exception RepositoryException if there was an error while running the query
   */
  public Order getOrderForRelationship( Relationship pRelationship ) 
      throws CommerceException, RepositoryException 
  {
    // Same lookup pattern for relationships.
    if ( pRelationship == null ){
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidRelationshipParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }

    RepositoryItem repositoryItem;

    if (pRelationship instanceof ChangedProperties) {
      repositoryItem = ((ChangedProperties) pRelationship).getRepositoryItem();
    }
    else {
      // create query
      RepositoryView rv = getOrderTools().getOrderRepository().
                                          getView(getRelationshipItemDescriptorName());
      QueryBuilder qb = rv.getQueryBuilder();
      String[] ids = { pRelationship.getId() };
      Query query = qb.createIdMatchingQuery(ids);

      // run query
      RepositoryItem[] items = rv.executeQuery(query);

      // Exactly one match is required.
      if (items.length != 1) {
        throw new CommerceException(ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
      } else {
        repositoryItem = items[0];
      }
    }

    if ( repositoryItem == null ) {
      throw new CommerceException( ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                                                MY_RESOURCE_NAME,
                                                                sResourceBundle));
    } else {
      RepositoryItem order = (RepositoryItem) repositoryItem.getPropertyValue(getRelationshipOrderPropertyName());
      return loadOrder(order.getRepositoryId());
    }
  }

  /**
   * Utility method to run query to find the order
   * corresponding to a CostCenter.
   *
   * @return the Order containing the CostCenter whose id is passed in
   * @param pCostCenter The CostCenter whose id is used to lookup the parent order
   * @exception CommerceException if there was an error while running the query
   * @exception RepositoryException if there was an error while running the query
   */
  public Order getOrderForCostCenter( CostCenter pCostCenter ) 
      throws CommerceException, RepositoryException 
  {
    // Same lookup pattern for cost centers.
    if ( pCostCenter == null ){
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidCostCenterParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }

    RepositoryItem repositoryItem;

    if (pCostCenter instanceof ChangedProperties) {
      repositoryItem = ((ChangedProperties) pCostCenter).getRepositoryItem();
    }
    else {
      // create query
      RepositoryView rv = getOrderTools().getOrderRepository().
                                          getView(getCostCenterItemDescriptorName());
      QueryBuilder qb = rv.getQueryBuilder();
      String[] ids = { pCostCenter.getId() };
      Query query = qb.createIdMatchingQuery(ids);

      // run query
      RepositoryItem[] items = rv.executeQuery(query);

      // Exactly one match is required.
      if (items.length != 1) {
        throw new CommerceException(ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
      } else {
        repositoryItem = items[0];
      }
    }

    if ( repositoryItem == null ) {
      throw new CommerceException( ResourceUtils.getMsgResource("QueryReturnedUnexpectedResults",
                                                                MY_RESOURCE_NAME,
                                                                sResourceBundle));
    } else {
      RepositoryItem order = (RepositoryItem) repositoryItem.getPropertyValue(getCostCenterOrderPropertyName());
      return loadOrder(order.getRepositoryId());
    }
  }


   //-------------------------------------
  // Order updates
  //-------------------------------------

  /**
   * Update the order in the repository. This method will run the "updateOrder"
   * pipeline.
   *
   * This API should only be used with order objects (transient or non-transient) that are already
   * in the repository.
   * @param pOrder the order (transient or non-transient) that is to have
   * its properties updated in the repository.
   * @exception CommerceException if there was an error while updating
   *	      the order
   */
  public void updateOrder(Order pOrder) throws CommerceException {
    // A null order is rejected before any transaction checks.
    if ( pOrder == null ) {
        throw new InvalidParameterException( ResourceUtils.getMsgResource("InvalidOrderParameter",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle));
    }

    // if the transaction has been marked for rollback, invalidate the
    // cached version of the order.  Do not do the update in this case.

    if (isTransactionMarkedAsRollBack()) {
      // With rollback pending, writing would be discarded anyway, so the cached order is
      // invalidated and nothing is written.
      if (pOrder instanceof OrderImpl) {
        ((OrderImpl) pOrder).invalidateOrder();
      }
      if (isLoggingDebug())
        logDebug("Skipping updateOrder because transaction marked as roll back");
      return;
    }

    // check the version number to make sure nobody else has updated this order yet
    if (pOrder instanceof OrderImpl) {
      // Only persistent OrderImpl orders have a stored version to compare; transient ones skip the
      // check.
      if (!pOrder.isTransient()) {
        MutableRepository mutRep = (MutableRepository) getOrderTools().getOrderRepository();

        Integer versionObj;
        RepositoryItem repItem;
        try {
          repItem = mutRep.getItem(pOrder.getId(), getOrderItemDescriptorName());
          // When update debugging is on, the item is flagged so the repository does not warn about
          // this update.
          if (getDebugOrderRepositoryItemUpdateTransaction() && repItem != null) {
            ItemTransactionState its = ((GSAItem) repItem).getItemTransactionState(false);
            if (its != null) {
              its.setMethodCalled(true);
            }
          }

        } catch (RepositoryException re) {
          throw new CommerceException(re);
        }
        // An order that vanished from the repository cannot be updated.
        if (repItem == null) {
          String[] msgArgs = { pOrder.getId() };
          throw new ObjectRemovalException( ResourceUtils.getMsgResource("OrderNotFoundInRepository",
                                                                          MY_RESOURCE_NAME,
                                                                          sResourceBundle,
                                                                          msgArgs));
        }
        versionObj = (Integer) repItem.getPropertyValue(getOrderVersionPropertyName());
        // A missing version skips the check.
        if (versionObj != null) {
          int version = versionObj.intValue();

          if (isLoggingDebug()) {
            logDebug("Order: " + pOrder.getId() + "  Version in object: " + ((OrderImpl) pOrder).getVersion() +
                     "  Version in repItem: " + version);
          }

          // A mismatch means another update was stored first; the order is invalidated, the
          // transaction marked for rollback, and the update refused. For example, object version 4
          // against stored version 5 fails.
          if (version != ((OrderImpl) pOrder).getVersion()) {
            // somebody has updated the order since we got it.  Invalidate our cache and throw an exception

            ((OrderImpl) pOrder).invalidateOrder();
            // in this case, we want to make sure that we don't commit any updates - mark the transaction (if any)
            // for rollback
            markTransactionForRollback();

            // Message arguments are the order id, the in-memory version and the stored version.
            String[] msgArgs = { pOrder.getId(), 
                                 Integer.toString(((OrderImpl) pOrder).getVersion()), 
                                 versionObj.toString() 
                               };
            throw new InvalidVersionException( ResourceUtils.getMsgResource("InvalidOrderVersion",
                                                                            MY_RESOURCE_NAME,
                                                                            sResourceBundle,
                                                                            msgArgs));
          }
        }
     
      }
    }

    // call our update pipeline to update any child items of the order

    HashMap map = new HashMap(13);
    // The update pipeline starts with Changed false; processors set it as they write.
    map.put("OrderManager", this);
    map.put("Order", pOrder);
    map.put("Changed", Boolean.FALSE);

    // Synchronization is registered before the pipeline runs so cached copies follow the
    // transaction's outcome.
    try {
      // pass an order repository as part of the payload
      map.put("OrderRepository", getOrderTools().getOrderRepository());

      // register synchronizations for the order
      // this will allow the cached versions (if any) of the order to be updated
      getOrderTools().registerSynchronization(pOrder);

      getPipelineManager().runProcess("updateOrder", map);
    }
    catch (RunProcessException e) {
      throw new CommerceException( e );
    }
    finally {
      // If the pipeline marked rollback, the in-memory order no longer matches storage and is
      // invalidated.
      if (pOrder instanceof OrderImpl) {
        if (isTransactionMarkedAsRollBack())
          ((OrderImpl) pOrder).invalidateOrder();
      }
    }
  
    // update the cached version of the order
    if (pOrder instanceof OrderImpl) {
      ((OrderImpl) pOrder).updateVersion();
    }
  }


  /**
   * Load a specified Order from the repository. This will run the "loadOrder" 
   * pipeline.
   * @param pOrderId the unique ID of an order
   * @exception CommerceException if there was an error while loading the order
   */
  public Order loadOrder(String pOrderId) throws CommerceException {

    // invoke the pipeline chain 
    HashMap map = new HashMap(13);
    // All price info loading flags start off.
    map.put("OrderManager", this);
    map.put("CatalogTools", getOrderTools().getCatalogTools());
    map.put("OrderId", pOrderId);
    // pass an order repository as part of the payload
    map.put("OrderRepository", getOrderTools().getOrderRepository());

    // price info loading flags
    map.put("LoadOrderPriceInfo", Boolean.FALSE);
    map.put("LoadTaxPriceInfo", Boolean.FALSE);
    map.put("LoadItemPriceInfo", Boolean.FALSE);
    map.put("LoadShippingPriceInfo", Boolean.FALSE);

    // run the load pipeline
    try {
      // The loaded order is read back from the payload map.
      getPipelineManager().runProcess("loadOrder", map);
    } catch (RunProcessException e){
      throw new CommerceException(e);
    }

    Order order = (Order) map.get("Order");
    // A missing order comes back as an invalid-id error.
    if (order == null)
      throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidOrderIdParameter",
                                          MY_RESOURCE_NAME,
                                          sResourceBundle));

    return order;
  }
  
  /**
   * Load specified Order(s) from the repository.  This will run the
   * "loadOrder" pipeline for each order id passed in.
   * 
   * @param pOrderIds a list of order ids to load    
   */
  public List<Order> loadOrders(List<String> pOrderIds) throws CommerceException {
      
    // Null or empty input returns an empty list without running any pipeline.
    if ((pOrderIds == null) || (pOrderIds.isEmpty()))
    {        
        return Collections.EMPTY_LIST;
    }
    
    ArrayList orderList = new ArrayList(pOrderIds.size());
    
    for(String orderId : pOrderIds) {
        // Orders load one at a time; the first failure stops the rest.
        orderList.add(loadOrder(orderId));
    }
        
    return orderList;
  }


  /**
   * return whether or not current state of order is valid to pass to processOrder.
   *
   * @param pState current order state
   * @return <code>true</code> if order can be passed to processOrder pipeline
   *          <code>false</code> if order not in valid state for processing
   */
  public boolean isOrderStateValidForProcessing(int pState) {
    // State names are compared ignoring case against the configured list, which must be set or
    // this throws.
    OrderStates orderStates = StateDefinitions.ORDERSTATES;

    String[] validOrderProcStates = getValidOrderProcessingStates();

    String stateName = orderStates.getStateString(pState);

    for (int i = 0; i < validOrderProcStates.length; i++) {
        if(stateName.equalsIgnoreCase(validOrderProcStates[i])) {
            return true;
        }
    }
    return false;
  }
  
  /**
   *  run the processOrder pipeline on an order
   * 
   * @param pOrder Order to process
   * @return the result of the pipeline
   * @exception CommerceException if order is not in a valid state for processing
   */
  public PipelineResult processOrder(Order pOrder) throws CommerceException {
      // Uses the default locale and no extra parameters.
      return processOrder(pOrder, getProcessOrderMap(null,null));
  }

  /**
   *  Create HashMap used as pipeLine Parameter to processOrder.
   * @param pLocale The desired locale for the user.
   * @param pMap A Map with additional parameters to pass into the pipeline
   * @return HashMap
   * @throws CommerceException
   */
  public HashMap getProcessOrderMap(Locale pLocale, Map pMap) throws CommerceException {
      // our payload map
     HashMap map = new HashMap(13);

     // if a locale is specifed it is put into the map
     if (pLocale != null) {
         // An explicit locale overrides the default.
         map.put("Locale", pLocale);
     }
     // we default the locale to the OrderManager property defaultLocale if its not set
     else {
         map.put("Locale", getDefaultLocale());
     }

     //Any extra parameters are added to the map if passed in
     if (pMap != null) {
         // Caller entries are added last, so a caller-supplied Locale replaces the one set above.
         map.putAll(pMap);
     }

     return map;
  }
  
  /**
   *  run the processOrder pipeline on an order
   * @param pOrder Order to process
   * @param pLocale The desired locale for the user.
   * @return the result of the pipeline
   * @exception CommerceException if order is not in a valid state for processing
   */
  public PipelineResult processOrder(Order pOrder, Locale pLocale) throws CommerceException {
      return processOrder(pOrder, getProcessOrderMap(pLocale,null));
  }

  /**
   *  run the processOrder pipeline on an order
   * @param pOrder Order to process
   * @param pMap Extra parameters to pass to the processOrder pipeline
   * @return the result of the pipeline
   * @exception CommerceException if order is not in a valid state for processing
   */
  public PipelineResult processOrder(Order pOrder, HashMap pMap) throws CommerceException {
    // Runs the standard processOrder chain.
    return processOrder(pOrder, "processOrder", pMap);
  }

  /**
   *  run the given process order chain on an order
   * @param pOrder Order to process
   * @param pMap Extra parameters to pass to the process pipeline
   * @param pProcessOrderChainId The id of the pipeline chain to run.
   * @return the result of the pipeline
   * @exception CommerceException if order is not in a valid state for processing
   */
  public PipelineResult processOrder(Order pOrder, String pProcessOrderChainId, HashMap pMap) throws CommerceException {
  
      // Get the map
      HashMap map = pMap;
      // The caller's map is filled in place, so the same map is reused by the pipeline.
      OrderStates orderStates = StateDefinitions.ORDERSTATES;
      //Check to see if the order is in a valid state to
      //be processed
      if (!isOrderStateValidForProcessing(pOrder.getState())){
          String[] msgArgs = {pOrder.getId(), orderStates.getStateString(pOrder.getState())};
          throw new CommerceException(ResourceUtils.getMsgResource("InvalidOrderStateForProcessing",
                  MY_RESOURCE_NAME,
                  sResourceBundle,
                  msgArgs));
      }

      // invoke the pipeline chain 
      if (pProcessOrderChainId != null && getPipelineManager().chainExists(pProcessOrderChainId)){
          // These entries overwrite any of the same names the caller supplied.
          map.put("Order", pOrder);
          map.put("OrderManager", this);
          map.put("CatalogTools", getOrderTools().getCatalogTools());
          map.put("InventoryManager",getOrderTools().getInventoryManager());

          // pass the current request to the pipeline
          DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
          // May be null outside a request; the pricing reset below is then skipped.
          map.put("Request", request);

          // the profileId in the Order/order item descriptor is used as a repository id
        if (pOrder.getProfileId() != null) {
          try {
            Repository rep = getOrderTools().getProfileRepository();

            if (isLoggingDebug()) {
              logDebug("processOrder: find user to process order: pOrder.getProfileId=" +
                       pOrder.getProfileId() +
                       "; profile type=" + getOrderTools().getDefaultProfileType());
            }

            // The profile is looked up with the default profile type; a missing profile puts null
            // in the map.
            RepositoryItem item = rep.getItem(pOrder.getProfileId(), 
                                              getOrderTools().getDefaultProfileType());

            if (isLoggingDebug()) {
              logDebug("processOrder: found user " + item +
                       " from id " + pOrder.getProfileId());
            }

            map.put("Profile", item);
          } catch (RepositoryException e){
            throw new CommerceException(e);
          }
        } else {                         // (pOrder.getProfileId() != null)
          if (isLoggingDebug()) {
            logDebug("profileId property in order " + pOrder.getId() +
                     " is null, adding null for profile to map");
          }
          // A null profile is still added so processors find the key.
          map.put("Profile", null);
        }            // else case for (pOrder.getProfileId() != null)

          // Add the locale if it's not there already.
          if(!map.containsKey("Locale")) {
              // A caller-supplied locale or site id is kept.
              map.put("Locale", getDefaultLocale());
          }

        if(!map.containsKey("SiteId")) {
          map.put("SiteId", SiteContextManager.getCurrentSiteId());
        }
              
          // set the submitted time and state before running the pipeline;
          // they are restored below if the processing fails
          long prevTime = pOrder.getSubmittedTime();
          // Saved so a failed submission can restore the order's previous time and state.
          int prevState = pOrder.getState();

          // The order is marked submitted before the pipeline so processors see the final state.
          pOrder.setSubmittedTime(System.currentTimeMillis());
          pOrder.setState(orderStates.getStateValue("submitted"));
    
          // register synchronizations for the order
          // this will allow the cached versions (if any) of the order to be updated
          getOrderTools().registerSynchronization(pOrder);

          // errors are stored in the result object after calling runProcess
          boolean hasErrors = true;
          // Assumed failed until the pipeline finishes without errors and without a rollback mark.
          try {
              PipelineResult result = getPipelineManager().runProcess(pProcessOrderChainId, map);
              // if a roll back was marked even though there were no errors on the
              // result, we consider the process a failure.  Without this, if we marked
              // rollback but did not return errors, none of the below cleanup would
              // occur in the finally clause.
              if (result == null || !result.hasErrors()) {
                // Rollback marked without errors still counts as failure, so the cleanup below
                // runs.
                if (!isTransactionMarkedAsRollBack())
                  hasErrors = false;
              }
            return result;

          } catch (RunProcessException e){
            throw new CommerceException(e);

          } finally {
            if (hasErrors) {
              // in the case of errors associated with the order, we will maintain the submitted time and
              // state if the state is one that indicates the order is being reviewed.  otherwise, we set them
              // to their previous values before the submit was attempted.
              String[] validStates = getValidProcessOrderErrorStates();
              // States listed as valid error states are kept, so an order moved into review is not
              // reset.
              boolean resetState = true;
              if (validStates != null) {
                int state = pOrder.getState();
                for (int i = 0; i < validStates.length; i++) {
                  if (state == orderStates.getStateValue(validStates[i])) {
                    resetState = false;
                  }
                }
              }
              if (resetState) {
                // Otherwise the order goes back to its pre-submit time and state.
                pOrder.setSubmittedTime(prevTime);
                pOrder.setState(prevState);
              }
            }

            // reinitialize the user's pricing models after the order has been processed

            if (isLoggingDebug()) {
              logDebug("Check to see if the request is available.");
            }
            if (request != null){
              if (isLoggingDebug()) {
                logDebug("Request is available.  Check for transaction rollback.");
              }
              // Pricing models are reset only when the transaction will commit.
              if (!isTransactionMarkedAsRollBack()){
                PricingModelHolder holder = (PricingModelHolder) request.resolveName(getUserPricingModelsPath());
                if (isLoggingDebug()) {
                  logDebug("Transaction is not marked for rollback, check on the holder.");
                }
                if (holder != null){
                  if (isLoggingDebug()) {
                    logDebug("Initializing pricing model holder after order has been processed");
                  }
                  holder.initializePricingModels();
                }// holder != null
              } // !isTransactionMarkedAsRollback()
            } //request != null
          }
      }
      else {
          // A null or unknown chain id is rejected after the state check.
          String[] msgArgs = {pProcessOrderChainId};
          throw new InvalidParameterException(ResourceUtils.getMsgResource("InvalidPipelineChain",
                                              MY_RESOURCE_NAME,
                                              sResourceBundle,
                                              msgArgs));
      }
    
  }

  /**
   * Run the validate for checkout pipeline on an order
   * @param pOrder The order to run the pipeline on
   */
  public PipelineResult validateOrder(Order pOrder) throws CommerceException {
      // Runs validation with the default locale.
      return validateOrder(pOrder, getDefaultLocale());
  }
  /**
   * Run the validate for checkout pipeline on an order
   * @param pOrder The order to run the pipeline on
   * @param pLocale The desired locale for the user.
   */
  public PipelineResult validateOrder(Order pOrder, Locale pLocale) throws CommerceException {
     HashMap map = new HashMap(13);

     // A null locale leaves the key absent, and the three-argument form fills in the default.
     if (pLocale != null) {
        map.put("Locale", pLocale);
     }

     return validateOrder(pOrder, map);
  }
  /**
   * Run the validate for checkout pipeline on an order
   * @param pOrder The order to run the pipeline on
   * @param pMap Extra information to pass into the pipeline
   */
  public PipelineResult validateOrder(Order pOrder, HashMap pMap) throws CommerceException {
     // The caller's map is modified in place.
     HashMap map = pMap;

     map.put("Order", pOrder);
     map.put("OrderManager", this);
     map.put("CatalogTools", getOrderTools().getCatalogTools());
     map.put("InventoryManager",getOrderTools().getInventoryManager());

     if(!map.containsKey("Locale")) {
        map.put("Locale", getDefaultLocale());
     }

     // register synchronizations for the order
     // this will allow the cached versions (if any) of the order to be updated
     getOrderTools().registerSynchronization(pOrder);

     try {
     // Pipeline errors come back in the result; only a failure to run is thrown.
     return getPipelineManager().runProcess("validateForCheckout",map);

    } catch (RunProcessException e){
      throw new CommerceException(e);
    }

  }

    //-------------------------------------
  // General utility methods
  //-------------------------------------

  /**
   * Reset the order.  This is often used when a clone of an order is made
   */
  public void resetOrder (Order pClonedOrder ) {

    // OrderImpl clears dates; other implementations zero the times.
    if (pClonedOrder instanceof OrderImpl) {
      ((OrderImpl) pClonedOrder).setCompletedDate(null);
      ((OrderImpl) pClonedOrder).setSubmittedDate(null);
    } else {
      // set the times back to zero for other order implementations
      pClonedOrder.setCompletedTime(0);
      pClonedOrder.setSubmittedTime(0);
    }
    // The clone counts as newly created and returns to incomplete with approval data cleared.
    pClonedOrder.setCreationTime(System.currentTimeMillis());
    pClonedOrder.setStateDetail(null);
    pClonedOrder.setState(StateDefinitions.ORDERSTATES.getStateValue("incomplete"));
    pClonedOrder.setApproverIds(null);
    pClonedOrder.setAuthorizedApproverIds(null);
    pClonedOrder.setApproverMessages(null);
    pClonedOrder.setApprovalSystemMessages(null);

    // reset fields on children
    // commerce items
    Iterator iter;
    for (iter = pClonedOrder.getCommerceItems().iterator(); iter.hasNext(); ) 
    {
      CommerceItem item = (CommerceItem) iter.next();
      // Child states go back to initial so the copy can be processed afresh.
      item.setState(StateDefinitions.COMMERCEITEMSTATES.getStateValue("initial"));
      item.setStateDetail(null);
    }

    // shipping groups
    for (iter = pClonedOrder.getShippingGroups().iterator(); iter.hasNext(); ) 
    {
      ShippingGroup sg = (ShippingGroup) iter.next();
      sg.setState(StateDefinitions.SHIPPINGGROUPSTATES.getStateValue("initial"));
      sg.setStateDetail(null);
      sg.setActualShipDate(null);
      sg.setShipOnDate(null);
      sg.setSubmittedDate(null);
    }

    // payment groups
    for (iter = pClonedOrder.getPaymentGroups().iterator(); iter.hasNext(); ) 
    {
        PaymentGroup pg = (PaymentGroup) iter.next();
        pg.setState(StateDefinitions.PAYMENTGROUPSTATES.getStateValue("initial"));
        pg.setStateDetail(null);
        pg.setSubmittedDate(null);
        // All amounts on payment groups are zeroed.
        pg.setAmount(0.0);
        pg.setAmountAuthorized(0.0);
        pg.setAmountDebited(0.0);
        pg.setAmountCredited(0.0);
    }

    // now go through the order relationships
    resetOrderCommerceItemRelationships(pClonedOrder);

  }

  /**
   * Reset the commerce item relationships for an order
   */
  public void resetOrderCommerceItemRelationships(Order pOrder) {

    // Only commerce item relationships are reset.
    for(Iterator i = pOrder.getRelationships().iterator(); i.hasNext();)
    {
      Relationship rel = (Relationship) i.next();

      if (rel instanceof CommerceItemRelationship) {
        CommerceItemRelationship cir = (CommerceItemRelationship)rel;
        cir.setState(StateDefinitions.SHIPITEMRELATIONSHIPSTATES.getStateValue("initial"));
        cir.setStateDetail(null);

        // adjust relationship and commerce item amounts if items 
        // were returned
        long returnedQuantity = cir.getReturnedQuantity();
        // Returned quantity is added back, e.g. quantity 3 with 1 returned becomes 4 on both item
        // and relationship.
        if (returnedQuantity > 0) {
          CommerceItem ci = cir.getCommerceItem();

          ci.setQuantity(ci.getQuantity() + returnedQuantity);

          cir.setQuantity(cir.getQuantity() + returnedQuantity);
          cir.setReturnedQuantity(0);
        }
      }
    }
  }


  /**
   * Returns unique catalog ids from an order; this is useful since sometimes we have multiple
   * copies of the same catalog reference id in the order.  You will have to explicitly query
   * to get the catalog references with the given ids.
   *
   * @param pOrder the order from which we want to return ids
   * @return List list of catalog reference ids; duplicates will be eliminated
   */
  public List getUniqueCatalogRefIds(Order pOrder) {

    // A null order gives null, not an empty list.
    if ( pOrder == null )
        return null;

    List commerceItems = pOrder.getCommerceItems();

    // use a tree set here so the catalog reference ids are sorted
    Set ids = new TreeSet();
    Iterator cis = commerceItems.iterator();
    Iterator iter;

    while ( cis.hasNext() ){
      CommerceItem ci = (CommerceItem) cis.next();
      ids.add(ci.getCatalogRefId());

      // Items inside containers are collected one level deep.
      if (ci instanceof CommerceItemContainer) {
        CommerceItemContainer container = (CommerceItemContainer) ci;

        for (iter = container.getCommerceItems().iterator(); iter.hasNext(); ) 
        {
          CommerceItem ci2 = (CommerceItem) iter.next();
          ids.add(ci2.getCatalogRefId());
        }
      }
    }

    // return a list
    return new ArrayList(ids);
  }

  /**
   * Compare two addresses
   * @param pAddressA first address
   * @param pAddressB second address
   * @return true if the addresses are equivalent
   */
  private boolean compareAddresses(Address pAddressA, Address pAddressB) {
    // Two nulls match; one null does not.
    if ( pAddressA == null && pAddressB == null )
        return true;

    if ( pAddressA == null )
        return false;

    if ( pAddressB == null )
        return false;

    return pAddressA.equals(pAddressB);
  }

  /**
   * Returns true if the current transaction has been marked for roll back.
   * Always returns false if there is no transaction manager.
   */
  protected boolean isTransactionMarkedAsRollBack() {
    // Any transaction manager error reads as not marked.
    try {
      TransactionManager tm = getOrderTools().getTransactionManager();

      if (tm == null) {
        // without a transaction manager no marking is possible
        return false;
      }
      int transactionStatus = tm.getStatus();

      // Only the marked-rollback status counts; other statuses return false.
      if (transactionStatus != Status.STATUS_MARKED_ROLLBACK) {
        return false;
      } else {
        return true;
      }

    }
    catch (SystemException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
      return false;
    }
  }

  /**
   * Mark the current transaction for roll back.
   * Returns false, indicating that it did NOT mark the tran, if
   * there is no transaction manager or no current transaction.
   */
  protected boolean markTransactionForRollback() {
    try {
      TransactionManager tm = getOrderTools().getTransactionManager();

      if (tm == null) {
        // without a transaction manager no marking is possible
        return false;
      }

      // Without a current transaction there is nothing to mark.
      Transaction t = tm.getTransaction();

      if (t == null) {
        return false;
      }

      // Marks the current transaction; returns true only after doing so.
      t.setRollbackOnly();

      return true;
    }
    catch (SystemException exc) {
      // Errors are logged and reported as false.
      if (isLoggingError()) {
        logError(exc);
      }
      return false;
    }
  }
  
  
  /**
   * call processOrderWithReprice without extra params
   */
  public PipelineResult processOrderWithReprice(Order pOrder, String pLocale) throws CommerceException {
    // A fresh map is passed, so callers' maps are untouched.
    return processOrderWithReprice(pOrder,pLocale,new HashMap(13));
  }
  
  /**
   *  run the processOrderWithReprice pipeline on an order
   * @param pOrder Order to process
   * @param pLocale The desired locale for the user.
   * @param pExtraParams Extra parameters to pass to the pipeline
   * @return the result of the pipeline
   * @exception CommerceException if order is not in a valid state for processing
   */
  public PipelineResult processOrderWithReprice(Order pOrder, String pLocale,HashMap pExtraParams) throws CommerceException {
    
    if(isLoggingDebug())
      logDebug("Process unpriced order: "+pOrder);
    
    // get the locale
    Locale locale = null;
    if (pLocale != null) {
      // A locale string is resolved through the cached locale lookup.
      locale = RequestLocale.getCachedLocale(pLocale);
    }
    // Falls back to the configured default, then the user's locale.
    if(locale == null){
        if(mDefaultLocale != null)
            locale = mDefaultLocale;
        else
            locale = ServletUtil.getUserLocale();
    }
    
    if(isLoggingDebug())
      logDebug("Using locale "+locale);

    // A locale is put in the map only when one was found.
    if(locale != null){
      pExtraParams.put("Locale",locale);
    }
    
    // run the processOrderWithReprice pipeline
    return processOrder(pOrder,"processOrderWithReprice",pExtraParams);
    
    
  }

  //-------------------------------------
  // Merge Order Event
  //-------------------------------------
  protected List mOrderMergeListeners = null;
  /**
   * Guards creation, changes and iteration of the listener list.
   */
  private Object mListenerListLock = new Object();


  /**
   * Add an order merge listener.
   *
   * @param pListener  the listener to add.
   */

  public void addOrderMergeListener(OrderMergeListener pListener) {
    synchronized (mListenerListLock) {
      // The list is created on first add.
      if (mOrderMergeListeners == null) {
        mOrderMergeListeners = new ArrayList(1);
      }
      mOrderMergeListeners.add(pListener);
    }
  }

  /**
   * Remove an order merge listener.
   *
   * @param pListener  the listener to remove.
   */

  public void removeOrderMergeListener(OrderMergeListener pListener) {
    synchronized (mListenerListLock) {
      // Removing with no listeners is a no-op.
      if (mOrderMergeListeners == null) {
        return;
      }
      mOrderMergeListeners.remove(pListener);
    }
  }

  /**
   * Send the order merge event to all the listeners.
   * @param pSource Order that contained the items before the merge.
   * @param pDest Order that received the items from the merge.
   * @param pRemove True if the pSource order was removed.
   */
  public void sendOrderMergeEvent(Order pSource, Order pDest,
                                  boolean pRemove) {
    // Listeners run under the lock, so a listener calling add or remove on another thread waits
    // until all have run.
    synchronized (mListenerListLock) {
      if (mOrderMergeListeners != null) {
        // One event object is shared by all listeners.
        OrderMergeEvent ome = new OrderMergeEvent(pSource,
                                                  pDest,
                                                  pRemove);

        Iterator iter = mOrderMergeListeners.iterator();
        while (iter.hasNext()) {
          OrderMergeListener listener = 
            (OrderMergeListener) iter.next();
          listener.ordersMerged(ome);
        }
      }
    }
  }


  //-------------------------------------
  // Commerce item manager wrapper methods
  //-------------------------------------
  /**
   * Create a CommerceItem.
   *
   * @param pCatalogRefId id of the item in the catalog
   * @param pProductId id of the item's associated product
   * @param pQuantity quantity of item to add to order, must be a positive, non-zero
   *	      number
   * @return new commerce item object
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, String pProductId, long pQuantity) throws CommerceException {
      // Quantity rules are enforced by the commerce item manager.
      return getCommerceItemManager().createCommerceItem(pCatalogRefId, pProductId, pQuantity);
  }


  /**
   * Create a CommerceItem.
   *
   * @param pCatalogRefId id of the item in the catalog
   * @param pProductId id of the item's associated product
   * @param pQuantity quantity of item to add to order, must be a positive, non-zero
   *	      number
   * @param pCatalogKey key to identify the catalog that this item belongs to
   * @return new commerce item object
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, String pProductId, long pQuantity, String pCatalogKey) throws CommerceException {
      return getCommerceItemManager().createCommerceItem(pCatalogRefId, pProductId, pQuantity, pCatalogKey);
  }


  /**
   * Create a CommerceItem from a catalog ref id.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku represented by the <code>pCatalogRefId</code>
   * @param pProductId the product id associated with the catalog sku
   * @param pQuantity quantity of item to add to order, must be a positive, non-zero
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId, long pQuantity) throws CommerceException {
      return getCommerceItemManager().createCommerceItem(pCatalogRefId, pCatalogRef, pProductId, pQuantity);
  }


  /**
   * Create a CommerceItem from a catalog ref id.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku represented by the <code>pCatalogId</code>
   * @param pProductId the product id associated with the catalog sku
   * @param pProductRef the product represented by <code>pProductId</code>
   * @param pQuantity quantity of item to add to order, must be a positive, non-zero
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId, Object pProductRef, long pQuantity) throws CommerceException {
      return getCommerceItemManager().createCommerceItem(pCatalogRefId, pCatalogRef, pProductId, pProductRef, pQuantity);
  }

  
  /**
   * Create a CommerceItem from a catalog ref id.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku represented by the <code>pCatalogId</code>
   * @param pProductId the product id associated with the catalog sku
   * @param pQuantity quantity of item to add to order, must be a positive, non-zero
   * @param pPriceInfo ItemPriceInfo object associated with this commerce item
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId, long pQuantity, ItemPriceInfo pPriceInfo) throws CommerceException {
      return getCommerceItemManager().createCommerceItem(pCatalogRefId, pCatalogRef, pProductId, pQuantity, pPriceInfo);
  }


  /**
   * Create a CommerceItem from a catalog ref id.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku represented by the <code>pCatalogId</code>
   * @param pProductId the product id associated with the catalog sku
   * @param pProductRef the product represented by <code>pProductId</code>
   * @param pQuantity quantity of item to add to order, must be a positive, non-zero
   * @param pPriceInfo ItemPriceInfo object associated with this commerce item
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId, Object pProductRef, long pQuantity, ItemPriceInfo pPriceInfo) throws CommerceException {
      return getCommerceItemManager().createCommerceItem(pCatalogRefId, pCatalogRef, pProductId, pProductRef, pQuantity, pPriceInfo);
  }


  /**
   * Create a CommerceItem from a catalog ref id.
   * @param pItemType the commerce item type
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku represented by the <code>pCatalogId</code>
   * @param pProductId the product id associated with the catalog sku
   * @param pProductRef the product represented by <code>pProductId</code>
   * @param pQuantity quantity of item to add to order, must be a positive,
   *        non-zero
   * @param pCatalogKey key to identify the catalog that this item belongs to.
   * @param pPriceInfo ItemPriceInfo object associated with this commerce
   *        item
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem createCommerceItem(String pItemType, String pCatalogRefId, Object pCatalogRef,
                                         String pProductId, Object pProductRef,
                                         long pQuantity, String pCatalogKey,
                                         ItemPriceInfo pPriceInfo) throws CommerceException {
      return getCommerceItemManager().
          createCommerceItem(pItemType,
                             pCatalogRefId,
                             pCatalogRef,
                             pProductId,
                             pProductRef,
                             pQuantity,
                             pCatalogKey,
                             pPriceInfo);
  }


  /**
   * Create a CommerceItem from a catalog ref id.
   * @param pItemType the commerce item type
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku represented by the <code>pCatalogId</code>
   * @param pProductId the product id associated with the catalog sku
   * @param pProductRef the product represented by <code>pProductId</code>
   * @param pQuantity quantity of item to add to order, must be a positive,
   *        non-zero
   * @param pPriceInfo ItemPriceInfo object associated with this commerce
   *        item
   * @exception CommerceException if there was an error while creating the item
   */
  public CommerceItem
    createCommerceItem(String pItemType, String pCatalogRefId,
                       Object pCatalogRef, String pProductId,
                       Object pProductRef, long pQuantity,
                       ItemPriceInfo pPriceInfo) throws CommerceException {
    return getCommerceItemManager().
      createCommerceItem(pItemType, pCatalogRefId, pCatalogRef, pProductId,
                         pProductRef, pQuantity, pPriceInfo);
  }


  /**
   * Add a CommerceItem to an order.
   * If an item equal to this one already exists then it may be updated and
   * returned instead of being added.
   *
   * @param pOrder the order (transient or non-transient) to which an item is
   *        to be added
   * @param pItem the CommerceItem to add to the order
   * @return the added item, NOT the same as pItem if an equivalent item existed
   *	     in the order
   * @exception CommerceException if there was an error while adding the item
   */
  public CommerceItem addItemToOrder(Order pOrder, CommerceItem pItem) throws CommerceException {
      // The returned item may differ from the one passed in.
      return getCommerceItemManager().addItemToOrder(pOrder, pItem);
  }


  /**
   * Add a CommerceItem to an order. The item is added separately to the order list
   * of CommerceItems regardless if there are other CommerceItems in the order that
   * are the same.
   *
   * @param pOrder the order (transient or non-transient) to which an item is
   *        to be added
   * @param pItem the CommerceItem to add to the order
   * @return the added item.
   * @exception CommerceException if there was an error while adding the item
   */
  public CommerceItem addAsSeparateItemToOrder(Order pOrder, CommerceItem pItem) throws CommerceException {
      return getCommerceItemManager().addAsSeparateItemToOrder(pOrder, pItem);
  }


  /**
   * Remove all CommerceItems from the given order
   *
   * @param pOrder the order containing the items to be removed
   * @exception CommerceException if there was an error while removing the items
   *            from the order
   */
  public void removeAllCommerceItemsFromOrder(Order pOrder) throws CommerceException {
      getCommerceItemManager().removeAllCommerceItemsFromOrder(pOrder);
  }

  /**
   * Remove an item from an order
   * @param pOrder order containing the item
   * @param pCommerceItemId the CommerceItem's id to remove
   * @exception CommerceException if there was an error while removing the
   *	      item
   */
  public void removeItemFromOrder(Order pOrder, String pCommerceItemId) throws CommerceException {
      getCommerceItemManager().removeItemFromOrder(pOrder, pCommerceItemId);
  }

  /**
   * Remove all relationships associated with a commerce item from the order.
   * @param pOrder The order in question
   * @param pCommerceItemId The id of the commerce item in question
   * @exception CommerceException if there was an error while removing the relationships
   */
  public void removeAllRelationshipsFromCommerceItem(Order pOrder, String pCommerceItemId)
         throws CommerceException {
      getCommerceItemManager().removeAllRelationshipsFromCommerceItem(pOrder, pCommerceItemId);
  }

  /**
   * Get all commerce item relationships of an order
   * @param pOrder The order in question
   * @exception CommerceException if there was an error while obtaining the
   *            relationships from the order
   */
  public List getAllCommerceItemRelationships(Order pOrder) throws CommerceException {
      return getCommerceItemManager().getAllCommerceItemRelationships(pOrder);
  }

  /**
   * Retrieve all CommerceItems for a shipping group
   * @param pShippingGroup the shipping group
   * @return the list of all the commerce items in the given shipping group
   * @exception CommerceException if there was an error while obtaining the items from 
   *            the order
   */
  public List getCommerceItemsFromShippingGroup(ShippingGroup pShippingGroup)
    throws CommerceException {
      return getCommerceItemManager().getCommerceItemsFromShippingGroup(pShippingGroup);
  }


  /**
   * Retrieves all CommerceItems in the given payment group
   * @param pPaymentGroup the payment group whose commerce items are to be
   *            retrieved
   * @return the list of all the commerce items in the given payment group
   * @exception CommerceException if there was an error while obtaining the items from
   *            the order
   */
  public List getCommerceItemsFromPaymentGroup(PaymentGroup pPaymentGroup)
    throws CommerceException {
      return getCommerceItemManager().getCommerceItemsFromPaymentGroup(pPaymentGroup);
  }

  /**
   * Get the number of unassigned items for a commerce item.  This is
   * the quantity of the commerce item minus the quantity in shipping
   * item relationships.
   * @param pItem The commerce item in question
   * @return The quantity of un-assigned items
   */
  public long getUnassignedQuantityForCommerceItem(CommerceItem pItem) {
      return getCommerceItemManager().getUnassignedQuantityForCommerceItem(pItem);
  }

  /**
   * Add a payment amount for an item to a payment group.
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId id of a commerce item to get the payment amount for
   * @param pPaymentGroupId id of a payment group to associate to this item
   * @param pAmount amount to put in the payment group
   * @exception CommerceException if there was an error while creating the
   *	      PaymentGroupCommerceItemRelationship
   */
  public void addItemAmountToPaymentGroup(Order pOrder, String pCommerceItemId, String pPaymentGroupId, double pAmount) throws CommerceException {
      getCommerceItemManager().addItemAmountToPaymentGroup(pOrder, pCommerceItemId, pPaymentGroupId, pAmount);
  }

  /**
   * Add the remaining amount for a specified item to a payment group
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId the CommerceItem for which to add the remaining amount to the payment group
   * @param pPaymentGroupId id of a payment group to associate to this item
   * @exception CommerceException if there was an error while creating the
   *	      PaymentGroupCommerceItemRelationship
   */
  public void addRemainingItemAmountToPaymentGroup(Order pOrder, String pCommerceItemId, String pPaymentGroupId) 
      throws CommerceException 
  {
    getCommerceItemManager().addRemainingItemAmountToPaymentGroup(pOrder, pCommerceItemId, pPaymentGroupId);
  }
    
  /**
   * Add a quantity for an item to a shipping group.
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId id of a commerce item
   * @param pShippingGroupId id of a shipping group to associate to this item
   * @param pQuantity quantity to put in the shipping group
   * @exception CommerceException if there was an error while creating the
   *	      ShippingGroupCommerceItemRelationship
   */
  public void addItemQuantityToShippingGroup(Order pOrder, String pCommerceItemId, String pShippingGroupId, long pQuantity) throws CommerceException {
      getCommerceItemManager().
          addItemQuantityToShippingGroup(pOrder, pCommerceItemId, pShippingGroupId, pQuantity);
  }

  /**
   * Private pass-through kept for internal use.
   */
  private ShippingGroupCommerceItemRelationship addItemQuantityToShippingGroupInternal(Order pOrder, String pCommerceItemId, String pShippingGroupId, long pQuantity) 
      throws CommerceException 
  {
      return getCommerceItemManager().addItemQuantityToShippingGroupInternal(pOrder, pCommerceItemId, pShippingGroupId, pQuantity);
  }


  /**
   * Add the remaining quantity for an item to a shipping group.
   * This amount is the difference between the quantity and the
   * the sum of the quantities currently in shipping group relationships for the
   * item.  This is useful in order to put the item quantity in a shipping group
   * without having to explicitly know what that quantity is currently.
   *
   * @param pOrder order containing the source shipping group
   * @param pCommerceItemId id of the commerce item to add the quantity to
   * @param pShippingGroupId id of the shipping group to add the quantity to
   * @exception CommerceException if there was an error while creating the
   *	      ShippingGroupCommerceItemRelationship
   */
  public void addRemainingItemQuantityToShippingGroup(Order pOrder, String pCommerceItemId, String pShippingGroupId) 
      throws CommerceException 
  {
    getCommerceItemManager().addRemainingItemQuantityToShippingGroup(pOrder, pCommerceItemId, pShippingGroupId);
  }

/**
 * Move a CommerceItem relationship between two ShippingGroups.
 *
 * @param pOrder order containing source shipping group
 * @param pShipItemRel ShippingGroupCommerceItemRelationship that is being moved
 * @param pSourceShippingGroup the existing ShippingGroup the item is in
 * @param pTargetShippingGroup the ShippingGroup to move the item to 
 * @exception CommerceException if there was an error while moving the item
 **/
  private void moveItemFromShippingGroupInternal(Order pOrder,
                                                 ShippingGroupCommerceItemRelationship pShipItemRel,
                                                 ShippingGroup pSourceShippingGroup,
                                                 ShippingGroup pTargetShippingGroup)
    throws CommerceException
  {

    getCommerceItemManager().moveItemFromShippingGroupInternal(pOrder,
                                      pShipItemRel,
                                      pSourceShippingGroup,
                                      pTargetShippingGroup);
  }

  /**
   * Remove a quantity of an item from a shipping group
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId id of a commerce item
   * @param pShippingGroupId id of the shipping group
   * @param pQuantity removed from the shipping group
   * @exception CommerceException if there was an error while removing the quantity
   */
  public void removeItemQuantityFromShippingGroup(Order pOrder, String pCommerceItemId, String pShippingGroupId, long pQuantity) throws CommerceException {
    getCommerceItemManager().removeItemQuantityFromShippingGroup(pOrder, pCommerceItemId, pShippingGroupId, pQuantity);
  }


 /**
   * Remove the remaining quantity of an item from a shipping group.
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId id of a commerce item
   * @param pShippingGroupId id of the shipping group
   * @exception CommerceException if there was an error while removing the quantity
   */
  public void removeRemainingItemQuantityFromShippingGroup(Order pOrder, String pCommerceItemId, String pShippingGroupId)
  throws CommerceException {
      getCommerceItemManager().
          removeRemainingItemQuantityFromShippingGroup(pOrder, pCommerceItemId, pShippingGroupId);
  }

  /**
   * Remove an item from a shipping group.
   *
   * @param pOrder order containing the item
   * @param pRel the ShippingGroupCommerceItemRelationship to be removed
   * @exception CommerceException if there was an error while removing the relationship
   */
  private void removeItemFromShippingGroupInternal(Order pOrder, ShippingGroupCommerceItemRelationship pRel) throws CommerceException {
      getCommerceItemManager().removeItemFromShippingGroupInternal(pOrder, pRel);
  }

  /**
   * Remove an amount of an item from a payment group.
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId id of a commerce item
   * @param pPaymentGroupId id of the payment group
   * @param pAmount amount removed from the payment group
   * @exception CommerceException if there was an error while removing the amount
   */
  public void removeItemAmountFromPaymentGroup(Order pOrder, String pCommerceItemId, String pPaymentGroupId, double pAmount) throws CommerceException {
      getCommerceItemManager().removeItemAmountFromPaymentGroup(pOrder, pCommerceItemId, pPaymentGroupId, pAmount);
  }

  /**
   * Remove the remainder of the commerce item amount from a payment group.
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId id of a commerce item
   * @param pPaymentGroupId id of the payment group
   * @exception CommerceException if there was an error while removing the amount
   */
  public void removeRemainingItemAmountFromPaymentGroup(Order pOrder,
                                                 String pCommerceItemId,
                                                 String pPaymentGroupId)
    throws CommerceException
  {
    getCommerceItemManager().removeRemainingItemAmountFromPaymentGroup(pOrder, pCommerceItemId, pPaymentGroupId);
  }


    /**
     * Remove an item from a payment group
     *
     * @param pOrder order containing the item
     * @param pRel the PaymentGroupCommerceItemRelationship to remove
     * @exception CommerceException if there was an error while removing the
     *	      PaymentGroupCommerceItemRelationship
     */
protected void removeItemFromPaymentGroupInternal(Order pOrder, PaymentGroupCommerceItemRelationship pRel) 
     throws CommerceException {
     getCommerceItemManager().removeItemFromPaymentGroupInternal(pOrder, pRel);
  }


  /**
   * Records the return of the specified quantity of a CommerceItem.
   *
   * @param pOrder order containing the item
   * @param pCommerceItemId the CommerceItem id
   * @param pShippingGroupId the id of the shipping group the item was shipped in
   * @param pQuantity quantity of the CommerceItem to be returned
   * @exception CommerceException if there was an error while returning
   *	      the item
   */
  public void returnCommerceItem(Order pOrder, String pCommerceItemId,
                                 String pShippingGroupId,
                                 long pQuantity)
    throws CommerceException
  {
    getCommerceItemManager().
      returnCommerceItem(pOrder, pCommerceItemId, pShippingGroupId, pQuantity);
  }





    //-------------------------------------
  // Shipping Group manager wrapper methods
  //-------------------------------------
  /**
   * Create a new shipping group of the default type.
   */
  public ShippingGroup createShippingGroup() throws CommerceException {
   
      // Shipping group wrappers delegate to the shipping group manager.
      return getShippingGroupManager().createShippingGroup();
  }

  /**
   * Create a new shipping group of the given shipping group type
   * @param pShippingGroupType must be listed in the OrderTools.shippingGroupClassTypes
   * @exception CommerceException if there was an error while creating the ShippingGroup
   */
  public ShippingGroup createShippingGroup(String pShippingGroupType) 
    throws CommerceException 
  {
      return getShippingGroupManager().createShippingGroup(pShippingGroupType);
  }

  /**
   * Create a new shipping group, supplying a shipping price info object 
   * as well.
   * @param pShippingGroupType must be listed in the OrderTools.shippingGroupClassTypes
   * @param pPriceInfo a ShippingPriceInfo object to associate with this ShippingGroup
   * @exception CommerceException if there was an error while creating the ShippingGroup
   */
  public ShippingGroup createShippingGroup(String pShippingGroupType, ShippingPriceInfo pPriceInfo) 
    throws CommerceException 
  {
      return getShippingGroupManager().createShippingGroup(pShippingGroupType, pPriceInfo);
  }


  /**
   * Add a shipping group to an order.
   *
   * @param pOrder order having the shipping group added to it
   * @param pShippingGroup the ShippingGroup to be added to the order
   * @exception CommerceException if there was an error while adding the
   *	      ShippingGroup
   */
  public void addShippingGroupToOrder(Order pOrder, ShippingGroup pShippingGroup) 
    throws CommerceException 
  {
      getShippingGroupManager().addShippingGroupToOrder(pOrder, pShippingGroup);
  }


  /**
   * Remove all of the ShippingGroups from an order.
   *
   * @param pOrder order to be updated
   * @exception CommerceException if there was an error while removing the
   *            shipping groups
   */
  public void removeAllShippingGroupsFromOrder(Order pOrder)
    throws CommerceException 
  {
       getShippingGroupManager().removeAllShippingGroupsFromOrder(pOrder);
  }

  /**
   * Remove a shipping group from an order.
   *
   * @param pOrder order to be updated
   * @param pShippingGroupId id of the shipping group to be removed
   * @exception CommerceException if there was an error while removing the
   *	      shipping group
   */
  public void removeShippingGroupFromOrder(Order pOrder, String pShippingGroupId)
    throws CommerceException
  {
      getShippingGroupManager().removeShippingGroupFromOrder(pOrder, pShippingGroupId);
  }

  /**
   * Remove all relationships associated with a shipping group from the order.
   * @param pOrder The order in question
   * @param pShippingGroupId The id of the shipping group in question
   * @exception CommerceException if there was an error while removing the relationships
   */
  public void removeAllRelationshipsFromShippingGroup(Order pOrder, String pShippingGroupId)
         throws CommerceException {
      getShippingGroupManager().removeAllRelationshipsFromShippingGroup(pOrder, pShippingGroupId);
  }

  /**
   * Get all shipping group relationships of an order
   * @param pOrder The order in question
   * @exception CommerceException if there was an error while obtaining the
   *            relationships from the order
   */
  public List getAllShippingGroupRelationships(Order pOrder) throws CommerceException {
      return getShippingGroupManager().getAllShippingGroupRelationships(pOrder);
  }

    /**
     * Add a shipping cost to a payment group.
     *
     * @param pOrder order containing the source shipping group
     * @param pShippingGroupId id of the shipping group to add the amount for
     * @param pPaymentGroupId id of the payment group to add the amount to
     * @param pAmount amount to add to the given payment group
     * @exception CommerceException if there was an error while creating the
     *	      PaymentGroupShippingGroupRelationship
     */
  public void addShippingCostAmountToPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId, double pAmount) 
      throws CommerceException 
  {
      getShippingGroupManager().addShippingCostAmountToPaymentGroup(pOrder, pShippingGroupId, pPaymentGroupId, pAmount);
  }


  /**
   * Add the remaining shipping cost to a payment group
   *
   * @param pOrder order containing the source shipping group
   * @param pShippingGroupId id of the shipping group to get the amount for
   * @param pPaymentGroupId id of the payment group to add the amount to
   * @exception CommerceException if there was an error while creating the
   *	      PaymentGroupShippingGroupRelationship
   */
  public void addRemainingShippingCostToPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId) 
      throws CommerceException 
  {
      getShippingGroupManager().addRemainingShippingCostToPaymentGroup(pOrder, pShippingGroupId, pPaymentGroupId);
  }


  /**
   * Remove an amount of shipping cost from a payment group
   *
   * @param pOrder order containing the shipping group
   * @param pShippingGroupId id of the shipping group to remove the amount for
   * @param pPaymentGroupId id of the payment group to remove the amount from
   * @param pAmount amount to remove
   * @exception CommerceException if there was an error while removing the pg from sg rel
   */
  public void removeShippingCostAmountFromPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId, double pAmount) 
      throws CommerceException 
  {
      getShippingGroupManager().removeShippingCostAmountFromPaymentGroup(pOrder, pShippingGroupId, pPaymentGroupId, pAmount);
  }


  /**
   * Remove the remaining shipping cost from a payment group
   *
   * @param pOrder order containing the shipping group
   * @param pShippingGroupId id of the shipping group to remove the amount for
   * @param pPaymentGroupId id of the payment group to remove the amount from
   * @exception CommerceException if there was an error while removing the pg from sg rel
   */
  public void removeRemainingShippingCostFromPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId) 
      throws CommerceException 
  {
      getShippingGroupManager().removeRemainingShippingCostFromPaymentGroup(pOrder, pShippingGroupId, pPaymentGroupId);
  }


  /**
   * Remove a shipping cost relationship from a payment group
   *
   * @param pOrder order containing the relationship
   * @param pRel the PaymentGroupShippingGroupRelationship to be removed
   * @exception CommerceException if there was an error while removing the
   *	      PaymentGroupShippingGroupRelationship
   */
  protected void removeShippingCostFromPaymentGroupInternal( Order pOrder, PaymentGroupShippingGroupRelationship pRel) 
      throws CommerceException 
  {
      getShippingGroupManager().removeShippingCostFromPaymentGroupInternal(pOrder, pRel);
  }


  /**
   * Split shipping group, moving specified quantities of items to a new shipping group
   *
   * @param pOrder order containing source shipping group
   * @param pShippingGroupId id of the existing ShippingGroup from which some items are to be moved
   * @param pItemIds ids of CommerceItems in the shipping group to be moved to the new shipping group
   * @param pQuantities quantities to move
   *
   * @exception CommerceException if there was an error while splitting the shipping group
   */
  public List splitShippingGroup(Order pOrder, String pShippingGroupId, String[] pItemIds, long[] pQuantities) throws CommerceException {
      return getShippingGroupManager().
          splitShippingGroup(pOrder, pShippingGroupId, pItemIds, pQuantities);
  }


  /**
   * Split shipping group, moving specified items to a new shipping group
   *
   * @param pOrder order containing source shipping group
   * @param pShippingGroupId id of the existing ShippingGroup from which some items are to be moved
   * @param pItemIds ids of CommerceItems in the shipping group to be moved to the new shipping group
   * @exception CommerceException if there was an error while splitting the shipping group
   */
  public List splitShippingGroup(Order pOrder, String pShippingGroupId, String[] pItemIds)
    throws CommerceException
  {
      return getShippingGroupManager().splitShippingGroup(pOrder, pShippingGroupId, pItemIds);
  }


  /**
   * Split a shipping group whose items have implicit relationships.
   */
  protected List splitShippingGroupWithImplicitRelationships(Order pOrder,
                                                             ShippingGroup pShippingGroup,
                                                             String[] pItemIds,
                                                             long[] pQuantities)
    throws CommerceException
  {
      return getShippingGroupManager().
          splitShippingGroupWithImplicitRelationships(pOrder, pShippingGroup,
                                                      pItemIds, pQuantities);
  }


  /**
   * Create a copy of a shipping group.
   * @param pShippingGroup source shipping group to duplicate
   * @exception CommerceException if there was an error while creating the
   *	      ShippingGroup
   */
  public ShippingGroup cloneShippingGroup(ShippingGroup pShippingGroup)
    throws CommerceException
  {
      return getShippingGroupManager().cloneShippingGroup(pShippingGroup);
  }


  /**
   * Determine the difference between the quantity of the item and the
   * quantity of the item referenced by ShippingGroupCommerceItemRelationships.
   * @param pItem commerce item to check for remaining quantity
   * @return difference between the quantity of the commerce item and its relationships
   */
  public long getRemainingQuantityForShippingGroup(CommerceItem pItem)
  {
      return getShippingGroupManager().getRemainingQuantityForShippingGroup(pItem);
  }


  /**
   * Get the shipping group with the given description.
   * @param pShippingGroups the shipping groups to search
   * @param pDescription description of the shipping group
   * @exception CommerceException if there was an error while getting the shipping group
   */
  public ShippingGroup getShippingGroupByDescription(List pShippingGroups, String pDescription)
    throws CommerceException
  {
      return getShippingGroupManager().
          getShippingGroupByDescription(pShippingGroups, pDescription);
  }


  /**
   * Remove the empty shipping groups from an order
   */
  public void removeEmptyShippingGroups(Order pOrder)
    throws CommerceException
  {
      getShippingGroupManager().removeEmptyShippingGroups(pOrder);
  }

    public ShippingGroupCommerceItemRelationship getShippingGroupCommerceItemRelationship(
              Order pOrder,
              String pCommerceItemId,
              String pShippingGroupId)
            throws CommerceException
    {
        return getShippingGroupManager().getShippingGroupCommerceItemRelationship(pOrder,
                                                                           pCommerceItemId,
                                                                           pShippingGroupId);
   }


    // ------------------------------------
    /**
     * Create a generic HandlingInstruction object.
     * @return new HandlingInstruction
     * @exception CommerceException if there was an error while creating the handling instruction
     */
  public HandlingInstruction createHandlingInstruction() throws CommerceException {
      // Handling instruction wrappers delegate to the handling instruction manager.
      return getHandlingInstructionManager().createHandlingInstruction();
  }

    /**
     * Create a specific HandlingInstruction object.
     * @param pHandlingInstructionType the handling instruction type
     * @return new HandlingInstruction
     * @exception CommerceException if there was an error while creating the handling instruction
     */
  public HandlingInstruction createHandlingInstruction(String pHandlingInstructionType)
      throws CommerceException
  {
      return getHandlingInstructionManager().createHandlingInstruction(pHandlingInstructionType);
  }


    /**
   * Create a generic HandlingInstruction object for a commerce item in a shipping group.
     * @param pShippingGroupId the shipping group the handling instruction applies to
     * @param pCommerceItemId the commerce item the handling instruction applies to
     * @param pQuantity the quantity the handling instruction applies to
     */
  public HandlingInstruction createHandlingInstruction(String pShippingGroupId, String pCommerceItemId, long pQuantity) throws CommerceException {
      return getHandlingInstructionManager().createHandlingInstruction(pShippingGroupId,pCommerceItemId,pQuantity);
  }


    /**
     * Create a specific HandlingInstruction object for a commerce item in a shipping group.
     * @param pHandlingInstructionType the handling instruction type
     * @param pShippingGroupId the shipping group the handling instruction applies to
     * @param pCommerceItemId the commerce item the handling instruction applies to
     * @param pQuantity the quantity the handling instruction applies to
     */
  public HandlingInstruction createHandlingInstruction(String pHandlingInstructionType,String pShippingGroupId, String pCommerceItemId, long pQuantity) throws CommerceException {
      return getHandlingInstructionManager().createHandlingInstruction(pHandlingInstructionType,pShippingGroupId,pCommerceItemId,pQuantity);
  }


    /**
   * Adds a HandlingInstruction to its shippingGroup in the given order
   */
  public void addHandlingInstructionToShippingGroup(Order pOrder,
                                                    HandlingInstruction pHandlingInstruction)
    throws CommerceException
  {
      getHandlingInstructionManager().addHandlingInstructionToShippingGroup(pOrder, pHandlingInstruction);
  }

    /**
   * Removes all HandlingInstructions associated with particular shippingGroup in
   * particular order
   */
  public void removeAllHandlingInstructionsFromShippingGroup(Order pOrder, String pShippingGroupId)
    throws CommerceException
  {
      getHandlingInstructionManager().removeAllHandlingInstructionsFromShippingGroup(pOrder, pShippingGroupId);
  }


    /**
     * Removes the HandlingInstruction with the given id from a shippingGroup
     * in the given order
     */
  public void removeHandlingInstructionFromShippingGroup(Order pOrder,
                                                         String pShippingGroupId, String pHandlingInstructionId)
    throws CommerceException
  {
    getHandlingInstructionManager().
      removeHandlingInstructionFromShippingGroup(pOrder, pShippingGroupId, pHandlingInstructionId);
  }


  /**
   * Removes all HandlingInstructions associated with particular shippingGroup in
   * particular order and particular commerceitem
   */
  public void removeHandlingInstructionsFromShippingGroup(Order pOrder,
                                                          String pShippingGroupId, String pCommerceItemId)
    throws CommerceException
  {
      getHandlingInstructionManager().removeHandlingInstructionsFromShippingGroup(pOrder, 
                                                pShippingGroupId, 
                                                pCommerceItemId);
  }


  /**
   * Copies a HandlingInstruction
   */
  public HandlingInstruction copyHandlingInstruction(HandlingInstruction pHandlingInstruction)
  {
      return getHandlingInstructionManager().copyHandlingInstruction(pHandlingInstruction);
  }


  public List getHandlingInstructionsForCommerceItem (ShippingGroup pShippingGroup , String pCommerceItemId)
  {
      return getHandlingInstructionManager().
          getHandlingInstructionsForCommerceItem(pShippingGroup , pCommerceItemId);
  }

// ------------------------------------
  /**
   * Create a generic PaymentGroup object.
   * @return new PaymentGroup
   * @exception CommerceException if there was an error while creating the
   *	      PaymentGroup
   */
  public PaymentGroup createPaymentGroup() throws CommerceException {
      // Payment group wrappers delegate to the payment group manager.
      return getPaymentGroupManager().createPaymentGroup();
  }

  /**
   * Create a specific PaymentGroup object.
   * @param pPaymentGroupType the kind of payment group to create
   * @return new PaymentGroup
   * @exception CommerceException if there was an error while creating the
   *	      PaymentGroup
   */
  public PaymentGroup createPaymentGroup(String pPaymentGroupType)
    throws CommerceException
  {
      return getPaymentGroupManager().createPaymentGroup(pPaymentGroupType);
  }

  
  /**
    Initialize a credit card with the given number and type.
    @param pCreditCard The credit card to initialize.
    @param pCreditCardNumber the credit card number
    @param pCreditCardType the credit card type
    @throws CommerceException when something goes wrong
  */
  public void initializeCreditCard(CreditCard pCreditCard, String pCreditCardNumber,String pCreditCardType) throws CommerceException {
      getPaymentGroupManager().initializeCreditCard(pCreditCard, pCreditCardNumber, pCreditCardType);
  }


  /**
   * Initialize a GiftCertificate object.
   * @param pGiftCertificate the gift certificate to initialize.
   * @param pProfileId the profile id
   * @param pGiftCertificateNumber the gift certificate number
   * @exception CommerceException if there was an error while initializing the
   *	      PaymentGroup
   */
  public void initializeGiftCertificate(GiftCertificate pGiftCertificate,
                                         String pProfileId,
                                         String pGiftCertificateNumber) 
    	throws CommerceException {
      getPaymentGroupManager().
          initializeGiftCertificate(pGiftCertificate, pProfileId, pGiftCertificateNumber);
  }


  /**
   * Add a PaymentGroup to an order. 
   *
   * @param pOrder order having the payment group added to it
   * @param pPaymentGroup the PaymentGroup to be added to the order
   * @exception CommerceException if there was an error while adding the
   *	      PaymentGroup
   */
  public void addPaymentGroupToOrder(Order pOrder, PaymentGroup pPaymentGroup)
    throws CommerceException
  {
      getPaymentGroupManager().addPaymentGroupToOrder(pOrder, pPaymentGroup);
  }

  /**
   * Add a PaymentGroup to an order at the index given.
   *
   * @param pOrder order having the payment group added to it
   * @param pPaymentGroup the PaymentGroup to be added to the order
   * @param pIndex index within the paymentGroups list of the new payment group
   * @exception CommerceException if there was an error while adding the
   *	      PaymentGroup
   */
  public void addPaymentGroupToOrder(Order pOrder, PaymentGroup pPaymentGroup, int pIndex)
    throws CommerceException
  {
      getPaymentGroupManager().addPaymentGroupToOrder(pOrder, pPaymentGroup, pIndex);
  }


  /**
   * Remove all payment groups from an order.
   * @param pOrder order to be updated
   * @exception CommerceException if there was an error while removing the
   *            payment groups
   */
  public void removeAllPaymentGroupsFromOrder(Order pOrder) 
    throws CommerceException
  {
      getPaymentGroupManager().removeAllPaymentGroupsFromOrder(pOrder);
  }

  /**
   * Remove a payment group from an order.
   *
   * @param pOrder order containing the payment group
   * @param pPaymentGroupId id of the payment group to be removed
   * @exception CommerceException if there was an error while removing a
   *	      PaymentGroup from an order
   */
  public void removePaymentGroupFromOrder(Order pOrder, String pPaymentGroupId)
    throws CommerceException
  {
      getPaymentGroupManager().removePaymentGroupFromOrder(pOrder, pPaymentGroupId);
  }

  /**
   * Remove all relationships associated with a payment group from the order.
   * @param pOrder The order in question
   * @param pPaymentGroupId The id of the payment group in question
   * @exception CommerceException if there was an error while removing the relationships
   */
  public void removeAllRelationshipsFromPaymentGroup(Order pOrder, String pPaymentGroupId)
         throws CommerceException {
      getPaymentGroupManager().removeAllRelationshipsFromPaymentGroup(pOrder, pPaymentGroupId);
  }

  /**
   * Get all payment group relationships of an order
   * @param pOrder The order in question
   * @exception CommerceException if there was an error while obtaining the
   *            relationships from the order
   */
  public List getAllPaymentGroupRelationships(Order pOrder) throws CommerceException {
      return getPaymentGroupManager().getAllPaymentGroupRelationships(pOrder);
  }

  /**
   * Recalculate all payment group amounts for an order.
   *
   * @param pOrder the order to be updated
   * @exception CommerceException if there is an error recalculating the amounts
   */
  public PipelineResult recalculatePaymentGroupAmounts (Order pOrder)
    throws CommerceException
  {
      return getPaymentGroupManager().recalculatePaymentGroupAmounts(pOrder);
  }


  /**
   * Remove any empty payment groups from the order
   */
  public void removeEmptyPaymentGroups(Order pOrder) throws CommerceException {
    getPaymentGroupManager().removeEmptyPaymentGroups(pOrder);
  }

  public
    PaymentGroupCommerceItemRelationship
    getPaymentGroupCommerceItemRelationship(Order pOrder,
                                            String pItemId,
                                            String pPaymentGroupId)
    throws CommerceException
  {
      return getPaymentGroupManager().getPaymentGroupCommerceItemRelationship(pOrder, 
                                                pItemId, pPaymentGroupId);
  }


  public
    PaymentGroupShippingGroupRelationship
    getPaymentGroupShippingGroupRelationship(Order pOrder,
                                             String pPaymentGroupId,
                                             String pShippingGroupId)
    throws CommerceException
  {
      return getPaymentGroupManager().getPaymentGroupShippingGroupRelationship(pOrder, 
                                                         pPaymentGroupId, pShippingGroupId);
  }


   public PaymentGroupOrderRelationship
     getPaymentGroupOrderRelationship(Order pOrder,
                                      String pPaymentGroupId)
   throws CommerceException
  {
     // Throws when no order relationship exists; the add methods treat that as a signal to create
     // one.
     return getPaymentGroupManager().getPaymentGroupOrderRelationship(pOrder, pPaymentGroupId);
  }


  /**
   * Copy address from profile to order.
   * @param pProfileAddress address in profile repository
   * @param pAddress address in order
   * @exception CommerceException if there is an error copying the address
   */
  public void copyAddress(RepositoryItem pProfileAddress, Address pAddress)
    throws CommerceException 
  {
      // Static copy helper on OrderTools.
      OrderTools.copyAddress(pProfileAddress, pAddress);
  }


  /**
   * Copy address from order to profile repository
   * @param pAddress address in Order
   * @param pProfileAddress address in profile repository
   * @exception CommerceException if there is an error copying the address
   */
  public void copyAddress(Address pAddress, RepositoryItem pProfileAddress) 
    throws CommerceException 
  {
      OrderTools.copyAddress(pAddress, pProfileAddress);
  }

  /**
   * Copy address
   * @param pSrcAddress address to copy from
   * @param pDestAddress address to copy to
   * @exception CommerceException if there is an error copying the address
   */
  public void copyAddress(Address pSrcAddress, Address pDestAddress) 
    throws CommerceException 
  {
    OrderTools.copyAddress(pSrcAddress, pDestAddress);
  }

 
  //-------------------------------------
  // Query utility wrapper methods
  //-------------------------------------
  /**
   * Get a list of orders associated with the given profileId.
   * @param pProfileId the id of a profile.
   * @return a list of orders for the given profileId
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfile(String pProfileId)
    	throws CommerceException 
  {
      // Query wrappers delegate to the order queries component, which must be configured.
      return getOrderQueries().getOrdersForProfile(pProfileId);
  }

  /**
   * get a listing of orders associated with the given profileid
   *
   * @param pProfileId the user id
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @return list of orders associated with the given profile id at the
   *         given index with size == pNumOrders
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfile(String pProfileId, int pStartIndex, int pNumOrders)
    	throws CommerceException 
  {
      return getOrderQueries().getOrdersForProfile(pProfileId, 
                                                    pStartIndex, 
                                                    pNumOrders);
  }

  /**
   * get a listing of orders associated with the given profileid, in the given order
   *
   * @param pProfileId the user id
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of orders associated with the given profile id, ordered
   *         appropriately
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfile(String pProfileId, String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfile(pProfileId, 
                                                    pOrderByProperty, pAscending);
  }

  /**
   * Get a list of orders associated with the given profileId.
   * @param pProfileId the id of a profile.
   * @param pStartIndex front index to of orders to retrieve
   * @param pNumOrders number of orders to retrieve
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return a list of orders for the given profileId
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfile(String pProfileId, int pStartIndex, int pNumOrders,
                                  String pOrderByProperty, boolean pAscending)
    	throws CommerceException
  {
      return getOrderQueries().getOrdersForProfile(pProfileId,
                                                   pStartIndex,
                                                   pNumOrders,
                                                   pOrderByProperty,
                                                   pAscending);
  }


  /**
   * get a listing of all orders with the given state associated with the
   * given profileId
   *
   * @param pProfileId the user id
   * @param pState the state to match
   * @return list of orders associated with the given profile id that
   *         have the state pState
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int pState)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId, pState);
  }

  /**
   * get a listing of orders with the given state associated with the
   * given profileid
   *
   * @param pProfileId the user id
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pState the state to match
   * @return list of orders associated with the given profile id at the
   *         given index with size == pNumOrders, that
   *         have the state pState
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int pState)
    throws CommerceException
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId,
                                                    pStartIndex,
                                                    pNumOrders,
                                                    pState);
  }


  /**
   * get a listing of all orders with the given state associated with the
   * given profileid, ordered as specified
   *
   * @param pProfileId the user id
   * @param pState the state to match
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of orders associated with the given profile id that
   *         have the state pState, ordered appropriately
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int pState,
      String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId, pState, pOrderByProperty,
                                                        pAscending);
  }


  /**
   * get a listing of orders with the given state associated with the
   * given profileid
   *
   * @param pProfileId the user id
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pState the state to match
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of orders associated with the given profile id sorted
   *         appropriately that have the state pState and are at the correct index
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int pState,
      String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId,
                                                    pStartIndex,
                                                    pNumOrders,
                                                    pState,
                                                    pOrderByProperty,
                                                    pAscending);
  }


  /**
   * get a listing of all orders with the given set of states
   * associated with the given profileid
   *
   * @param pProfileId the user id
   * @param pStates the set of states to match
   * @return list of orders associated with the given profile id that
   *         have one of the states in the set of states
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int[] pStates)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId, pStates);
  }

  /**
   * get a listing of orders with the given set of states
   * associated with the given profileid
   *
   * @param pProfileId the id of the user
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pStates the set of states to match
   * @return list of orders associated with the given profile id starting at
   *         pStartIndex with size == pNumOrders that have one of the
   *         states in pStates
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates)
    throws CommerceException
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId,
                                                    pStartIndex,
                                                    pNumOrders,
                                                    pStates);
  }


  /**
   * get a listing of all orders with the given set of states
   * associated with the given profileid, ordered as specified
   *
   * @param pProfileId the user id
   * @param pStates the set of states to match
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of orders associated with the given profile id that
   *         have one of the states in the set of states
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int[] pStates,
      String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId, pStates,
                                                        pOrderByProperty,
                                                        pAscending);
  }


  /**
   * get a listing of orders with the given set of states associated with the
   * given profileid, ordered as specified
   *
   * @param pProfileId the id of the user
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pStates the set of states to match
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of orders associated with the given profile id sorted according
   *         to pOrderByProperty starting at pStartIndex with size == pNumOrders
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates,
      String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrdersForProfileInState(pProfileId,
                                                        pStartIndex,
                                                        pNumOrders,
                                                        pStates,
                                                        pOrderByProperty,
                                                        pAscending);
  }


  /**
   * Get a list of order ids associated with the given profileId.
   *
   * @param pProfileId the id of a profile.
   * @return a list of order ids for the given profileId
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId) throws CommerceException {
      return getOrderQueries().getOrderIdsForProfile(pProfileId);
  }

  /**
   * get a listing of orders ids associated with the given profile id
   *
   * @param pProfileId the user id
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @return list of order ids for the given user id at the requested range
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, 
                                                   pStartIndex,
                                                   pNumOrders);
  }

  /**
   * Get a list of order ids associated with the given profileId that are in
   * the requested state.
   *
   * @param pProfileId the id of a profile.
   * @param pState a valid state
   * @return a list of order ids for the given profileId that are in the requested state
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pState)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, pState);
  }


  /**
   * get a list of order ids for the given profileId that are in the requested state
   * @param pProfileId the id of a profile.
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pState a valid state
   * @return a list of order ids for the given profileId that are in the requested state
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int pState)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, 
                                                   pStartIndex,
                                                   pNumOrders,
                                                   pState);
  }


  /**
   * Get a list of order ids for the given profileId that are in one of the requested states
   *
   * @param pProfileId the id of a profile.
   * @param pStates a list of valid states
   * @return a list of order ids for the given profileId that are in one of the requested states
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int[] pStates)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, pStates);
  }

  
  /**
   * Get a list of order ids for the given profileId that are in one of the requested states
   *
   * @param pProfileId the id of a profile.
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pStates a list of valid states
   * @return a list of order ids for the given profileId that are in one of the requested states
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, 
                                                  pStartIndex,
                                                  pNumOrders, 
                                                  pStates);
  }

    
  /**
   * get a listing of order ids associated with the given profileid, ordered as specified
   *
   * @param pProfileId the user id
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of order ids associated with the given profile id, ordered
   *         appropriately
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, 
                                                    pOrderByProperty, pAscending);
  }
    

  /**
   * get a listing of order ids associated with the given profileid, ordered as specified
   *
   * @param pProfileId the user id
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of order ids associated with the given profile id, ordered appropriately
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders,
                                    String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId,
                                                   pStartIndex,
                                                   pNumOrders,
                                                   pOrderByProperty,
                                                   pAscending);
  }


  /**
   * get a listing of order ids with the given state associated with the
   * given profileid, ordered as specified
   *
   * @param pProfileId the user id
   * @param pState the state to match
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of order ids associated with the given profile id that
   *         have the state pState, ordered appropriately
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pState, String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, 
                                                   pState, 
                                                   pOrderByProperty,
                                                   pAscending);
  }

  /**
   * get a listing of order ids with the given state associated with the
   * given profile id, ordered as specified
   *
   * @param pProfileId the user id
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pState the state to match
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return list of order ids associated with the given profile id that
   *         have the state pState, ordered appropriately
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int pState,
                                    String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId,
                                                   pStartIndex,
                                                   pNumOrders,
                                                   pState,
                                                   pOrderByProperty,
                                                   pAscending);
  }

  /** 
   * get a list of order ids for the given profileId that are in one of the
   * requested states, ordered as specified
   * @param pProfileId the id of a profile.
   * @param pStates a list of valid states
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return a list of order ids for the given profileId that are in one of the requested states
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int[] pStates, String pOrderByProperty, boolean pAscending)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId, pStates, pOrderByProperty, pAscending);
  }

  
  /** 
   * Get a list of order ids for the given profileId that are in one of the
   * requested states, ordered as specified
   * @param pProfileId the id of a profile.
   * @param pStartIndex starting index for the orders that you want
   * @param pNumOrders the number of orders you want to recieve starting from pStartIndex
   * @param pStates a list of valid states
   * @param pOrderByProperty order by property name
   * @param pAscending whether to order the list ascending or descending
   * @return a list of order ids for the given profileId that are in one of the requested states
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders,
                                    int[] pStates, String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderQueries().getOrderIdsForProfile(pProfileId,
                                                   pStartIndex,
                                                   pNumOrders,
                                                   pStates,
                                                   pOrderByProperty,
                                                   pAscending);
  }

  /**
   * Get a list of orders ids submitted within the given dates.
   * @param pFrom a start date
   * @param pTo an end date
   * @return a list of order ids for the given dates
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsWithinDateRange(Date pFrom, Date pTo)
    throws CommerceException 
  {
      return getOrderQueries().getOrderIdsWithinDateRange(pFrom, pTo);
  }


  /**
   * Get a list of order ids submitted within the given dates for a given profileId.
   * @param pProfileId an id of a profile
   * @param pFrom a start date
   * @param pTo an end date
   * @return a list of order ids for the given dates
   * @exception CommerceException if there was an error while executing the query
   */
  public List getOrderIdsForProfileWithinDateRange(String pProfileId, Date pFrom, Date pTo)
    throws CommerceException 
  {
    return getOrderQueries().getOrderIdsForProfileWithinDateRange(pProfileId, pFrom, pTo);
  }


  /**
   * Build a repository query to match orders within the given date range.
   * @param pFrom a start date
   * @param pTo an end date
   * @return the query
   * @exception CommerceException if there was an error while building the query
   */
  protected Query getDateRangeQuery(Date pFrom, Date pTo)
    throws CommerceException 
  {
      return getOrderQueries().getDateRangeQuery(pFrom, pTo);
  }

  /**
   * Get the count of orders for the given profileId that are in one of the requested states
   *
   * @param pProfileId the id of a profile.
   * @param pStates a list of valid states
   * @return an integer count of orders
   * @exception CommerceException if there was an error while executing the query
   */
  public int getOrderCountForProfileInState(String pProfileId, int[] pStates) throws CommerceException {
      return getOrderQueries().getOrderCountForProfileInState(pProfileId, pStates);
  }


  /**
   * Get the count of orders for the given profileId
   *
   * @param pProfileId the id of a profile.
   * @return an integer count of orders
   * @exception CommerceException if there was an error while executing the query
   */
  public int getOrderCountForProfile(String pProfileId)
    throws CommerceException 
  {
      return getOrderQueries().getOrderCountForProfile(pProfileId);
  }
  
    static {
        // Class initialization logs build notices through Nucleus when one exists, otherwise to
        // standard output.
        String PR = "17931559";
        String version = "Oracle ATG 10.1.2";
        String hotfixVersion = "1";
        String date = "24-Dec-2013";

        Nucleus nucleus = Nucleus.getGlobalNucleus();
        if (nucleus != null) {
            nucleus.logWarning("p" + PR + " HOTFIX: Created on " + date);
            nucleus.logWarning("p" + PR + " HOTFIX: This hotfix was built for " + version);
            nucleus.logWarning("p" + PR + " HOTFIX: Hotfix version " + hotfixVersion);
            nucleus.logWarning(
                    "p" + PR + " HOTFIX: DO NOT patch beyond " + version + " without obtaining a new hotfix or verifying defect is fixed in patch and removing hotfix");
            nucleus.logWarning(
                    "p" + PR + " HOTFIX: Test this hotfix on a staging or other non-production environment before deploying in production");
        } else {
            System.out.println("p" + PR + " HOTFIX: Created on " + date);
            System.out.println("p" + PR + " HOTFIX: This hotfix was built for " + version);
            System.out.println("p" + PR + " HOTFIX: Hotfix version " + hotfixVersion);
            System.out.println(
                    "p" + PR + " HOTFIX: DO NOT patch beyond " + version + " without obtaining a new hotfix or verifying defect is fixed in patch and removing hotfix");
            System.out.println(
                    "p" + PR + " HOTFIX: Test this hotfix on a staging or other non-production environment before deploying in production");
        }

        // The resource bundle is loaded once at class initialization, before any message lookup.
        sResourceBundle = LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, 
          LangLicense.getLicensedDefault());
    }
}
