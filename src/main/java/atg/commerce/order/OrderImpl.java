package atg.commerce.order;

import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;
import atg.commerce.states.StateDefinitions;
import atg.core.util.ResourceUtils;
import atg.repository.MutableRepositoryItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The order implementation: lists of the order's objects, its times,
 * prices and the version of its stored item.
 */
public class OrderImpl extends CommerceIdentifierImpl implements Order
{
  private String mOrderClassType;
  private String mProfileId;
  /**
   * A new order counts as stored until setTransient(true) is called.
   */
  private boolean mTransient = false;
  private long mCreationTime;
  private long mLastModifiedTime;
  private long mSubmittedTime;
  private long mCompletedTime;
  private String mSiteId;
  private OrderPriceInfo mPriceInfo;
  private TaxPriceInfo mTaxPriceInfo;
  /**
   * Every list starts empty rather than null, so the getters and counts work on a fresh order.
   * Only the approver setters can put a caller's list, or null, in place.
   */
  private List mApproverIds = new ArrayList();
  private List mAuthorizedApproverIds = new ArrayList();
  private List mApproverMessages = new ArrayList();
  private List mApprovalSystemMessages = new ArrayList();
  /**
   * The getters hand out these lists themselves, so adding or removing through a returned List
   * changes the order without going through the add and remove methods.
   */
  private List mCommerceItems = new ArrayList();
  private List mShippingGroups = new ArrayList();
  private List mPaymentGroups = new ArrayList();
  private List mRelationships = new ArrayList();
  private List mPaymentGroupRelationships = new ArrayList();
  private List mCostCenters = new ArrayList();
  /**
   * 0 until setVersion or updateVersion sets it.
   */
  private int mVersion;
  /**
   * Only invalidateOrder sets this and nothing clears it, so an invalidated object stays invalid.
   */
  private boolean mInvalid = false;

  /** Creates an order in state incomplete. */
  public OrderImpl() {
    // The state is set through setState at construction, so every new order reads as the
    // "incomplete" state of StateDefinitions.ORDERSTATES until it is changed.
    setState(StateDefinitions.ORDERSTATES.getStateValue("incomplete"));
  }

  /** Returns the order type name. */
  public String getOrderClassType() {
    return mOrderClassType;
  }

  /** Sets the order type name. */
  public void setOrderClassType(String pOrderClassType) {
    mOrderClassType = pOrderClassType;
  }

  /** Returns the id of the owner's profile. */
  public String getProfileId() {
    return mProfileId;
  }

  /** Sets the id of the owner's profile. */
  public void setProfileId(String pProfileId) {
    mProfileId = pProfileId;
  }

  /** Returns true when the order is not stored. */
  public boolean isTransient() {
    return mTransient;
  }

  /** Sets whether the order is not stored. */
  public void setTransient(boolean pTransient) {
    mTransient = pTransient;
  }

  /** Returns the creation time in milliseconds. */
  public long getCreationTime() {
    return mCreationTime;
  }

  /** Sets the creation time in milliseconds. */
  public void setCreationTime(long pCreationTime) {
    mCreationTime = pCreationTime;
  }

  /** Returns the last modification time in milliseconds. */
  public long getLastModifiedTime() {
    return mLastModifiedTime;
  }

  /** Sets the last modification time in milliseconds. */
  public void setLastModifiedTime(long pLastModifiedTime) {
    mLastModifiedTime = pLastModifiedTime;
  }

  /** Returns the submission time in milliseconds (0 = none). */
  public long getSubmittedTime() {
    return mSubmittedTime;
  }

  /** Sets the submission time in milliseconds (0 = none). */
  public void setSubmittedTime(long pSubmittedTime) {
    mSubmittedTime = pSubmittedTime;
  }

  /** Returns the completion time in milliseconds (0 = none). */
  public long getCompletedTime() {
    return mCompletedTime;
  }

  /** Sets the completion time in milliseconds (0 = none). */
  public void setCompletedTime(long pCompletedTime) {
    mCompletedTime = pCompletedTime;
  }

  /** Returns the submission date, or null when the time is 0. */
  public Date getSubmittedDate() {
    // 0 stands for "no time", so a date at the epoch itself reads back as none:
    // setSubmittedDate(new Date(0)) makes getSubmittedDate return null.
    return mSubmittedTime == 0 ? null : new Date(mSubmittedTime);
  }

  /** Sets the submission date (null sets the time to 0). */
  public void setSubmittedDate(Date pSubmittedDate) {
    // A null date stores 0, the same value the getter treats as none.
    mSubmittedTime = pSubmittedDate == null ? 0 : pSubmittedDate.getTime();
  }

  /** Returns the completion date, or null when the time is 0. */
  public Date getCompletedDate() {
    // Follows the same 0-means-none rule as getSubmittedDate.
    return mCompletedTime == 0 ? null : new Date(mCompletedTime);
  }

  /** Sets the completion date (null sets the time to 0). */
  public void setCompletedDate(Date pCompletedDate) {
    mCompletedTime = pCompletedDate == null ? 0 : pCompletedDate.getTime();
  }

  /** Returns the site id. */
  public String getSiteId() {
    return mSiteId;
  }

  /** Sets the site id. */
  public void setSiteId(String pSiteId) {
    mSiteId = pSiteId;
  }

  /** Returns the order price. */
  public OrderPriceInfo getPriceInfo() {
    return mPriceInfo;
  }

  /** Sets the order price. */
  public void setPriceInfo(OrderPriceInfo pPriceInfo) {
    mPriceInfo = pPriceInfo;
  }

  /** Returns the tax price. */
  public TaxPriceInfo getTaxPriceInfo() {
    return mTaxPriceInfo;
  }

  /** Sets the tax price. */
  public void setTaxPriceInfo(TaxPriceInfo pTaxPriceInfo) {
    mTaxPriceInfo = pTaxPriceInfo;
  }

  /** Returns the approver ids. */
  public List getApproverIds() {
    return mApproverIds;
  }

  /** Sets the approver ids. */
  public void setApproverIds(List pApproverIds) {
    mApproverIds = pApproverIds;
  }

  /** Returns the authorized approver ids. */
  public List getAuthorizedApproverIds() {
    return mAuthorizedApproverIds;
  }

  /** Sets the authorized approver ids. */
  public void setAuthorizedApproverIds(List pAuthorizedApproverIds) {
    mAuthorizedApproverIds = pAuthorizedApproverIds;
  }

  /** Returns the approver messages. */
  public List getApproverMessages() {
    return mApproverMessages;
  }

  /** Sets the approver messages. */
  public void setApproverMessages(List pApproverMessages) {
    mApproverMessages = pApproverMessages;
  }

  /** Returns the approval system messages. */
  public List getApprovalSystemMessages() {
    return mApprovalSystemMessages;
  }

  /** Sets the approval system messages. */
  public void setApprovalSystemMessages(List pApprovalSystemMessages) {
    mApprovalSystemMessages = pApprovalSystemMessages;
  }

  /** Returns the live list of commerce items. */
  public List getCommerceItems() {
    return mCommerceItems;
  }

  /** Returns the number of commerce items. */
  public int getCommerceItemCount() {
    return mCommerceItems.size();
  }

  /**
   * Returns a commerce item by id.
   * @exception InvalidParameterException if the order has no such item
   */
  public CommerceItem getCommerceItem(String pId) throws InvalidParameterException {
    // get and remove differ only in the last findById argument: false here, true in
    // removeCommerceItem. A null result becomes InvalidParameterException carrying the id and this
    // order's id.
    return (CommerceItem) found(findById(mCommerceItems, pId, false), "CommerceItemNotFound", pId);
  }

  /** Adds a commerce item. */
  public void addCommerceItem(CommerceItem pCommerceItem) {
    mCommerceItems.add(pCommerceItem);
  }

  /**
   * Removes a commerce item by id.
   * @return the removed item
   * @exception InvalidParameterException if the order has no such item
   */
  public CommerceItem removeCommerceItem(String pId) throws InvalidParameterException {
    return (CommerceItem) found(findById(mCommerceItems, pId, true), "CommerceItemNotFound", pId);
  }

  /** Returns the live list of shipping groups. */
  public List getShippingGroups() {
    return mShippingGroups;
  }

  /** Returns the number of shipping groups. */
  public int getShippingGroupCount() {
    return mShippingGroups.size();
  }

  /**
   * Returns a shipping group by id.
   * @exception InvalidParameterException if the order has no such group
   */
  public ShippingGroup getShippingGroup(String pId) throws InvalidParameterException {
    return (ShippingGroup) found(findById(mShippingGroups, pId, false), "ShippingGroupNotFound", pId);
  }

  /** Adds a shipping group. */
  public void addShippingGroup(ShippingGroup pShippingGroup) {
    mShippingGroups.add(pShippingGroup);
  }

  /**
   * Removes a shipping group by id.
   * @return the removed group
   * @exception InvalidParameterException if the order has no such group
   */
  public ShippingGroup removeShippingGroup(String pId) throws InvalidParameterException {
    return (ShippingGroup) found(findById(mShippingGroups, pId, true), "ShippingGroupNotFound", pId);
  }

  /** Returns the live list of payment groups. */
  public List getPaymentGroups() {
    return mPaymentGroups;
  }

  /** Returns the number of payment groups. */
  public int getPaymentGroupCount() {
    return mPaymentGroups.size();
  }

  /**
   * Returns a payment group by id.
   * @exception InvalidParameterException if the order has no such group
   */
  public PaymentGroup getPaymentGroup(String pId) throws InvalidParameterException {
    return (PaymentGroup) found(findById(mPaymentGroups, pId, false), "PaymentGroupNotFound", pId);
  }

  /** Adds a payment group at the end. */
  public void addPaymentGroup(PaymentGroup pPaymentGroup) {
    mPaymentGroups.add(pPaymentGroup);
  }

  /** Adds a payment group at a position. */
  public void addPaymentGroup(PaymentGroup pPaymentGroup, int pIndex) {
    // List.add rejects a pIndex below 0 or above the size with IndexOutOfBoundsException. A pIndex
    // equal to the size appends.
    mPaymentGroups.add(pIndex, pPaymentGroup);
  }

  /**
   * Removes a payment group by id.
   * @return the removed group
   * @exception InvalidParameterException if the order has no such group
   */
  public PaymentGroup removePaymentGroup(String pId) throws InvalidParameterException {
    return (PaymentGroup) found(findById(mPaymentGroups, pId, true), "PaymentGroupNotFound", pId);
  }

  /** Returns the live list of all relationships. */
  public List getRelationships() {
    return mRelationships;
  }

  /** Returns the number of relationships. */
  public int getRelationshipCount() {
    return mRelationships.size();
  }

  /**
   * Returns a relationship by id.
   * @exception RelationshipNotFoundException if the order has no such relationship
   */
  public Relationship getRelationship(String pId) throws RelationshipNotFoundException {
    // Relationships report RelationshipNotFoundException rather than InvalidParameterException, as
    // the Order interface declares.
    return (Relationship) foundRel(findById(mRelationships, pId, false), pId);
  }

  /** Adds a relationship. */
  public void addRelationship(Relationship pRelationship) {
    mRelationships.add(pRelationship);
  }

  /**
   * Removes a relationship by id.
   * @return the removed relationship
   * @exception RelationshipNotFoundException if the order has no such relationship
   */
  public Relationship removeRelationship(String pId) throws RelationshipNotFoundException {
    return (Relationship) foundRel(findById(mRelationships, pId, true), pId);
  }

  /** Returns the live list of payment group / order relationships. */
  public List getPaymentGroupRelationships() {
    return mPaymentGroupRelationships;
  }

  /** Adds a payment group / order relationship. */
  public void addPaymentGroupRelationship(PaymentGroupOrderRelationship pRelationship) {
    mPaymentGroupRelationships.add(pRelationship);
  }

  /**
   * Removes a payment group / order relationship by id.
   * @return the removed relationship
   * @exception RelationshipNotFoundException if the order has no such relationship
   */
  public PaymentGroupOrderRelationship removePaymentGroupRelationship(String pId)
    throws RelationshipNotFoundException
  {
    // Searches only mPaymentGroupRelationships and leaves mRelationships untouched, so a
    // relationship added to both lists must be removed from each.
    return (PaymentGroupOrderRelationship) foundRel(findById(mPaymentGroupRelationships, pId, true), pId);
  }

  /** Returns the live list of cost centers. */
  public List getCostCenters() {
    return mCostCenters;
  }

  /** Adds a cost center. */
  public void addCostCenter(CostCenter pCostCenter) {
    mCostCenters.add(pCostCenter);
  }

  /** Returns the version of the stored order this object was read from. */
  public int getVersion() {
    return mVersion;
  }

  /** Sets the version. */
  public void setVersion(int pVersion) {
    mVersion = pVersion;
  }

  /** Reads the version from the order's repository item, when it has one. */
  public void updateVersion() {
    // An order without a repository item keeps its current version.
    MutableRepositoryItem item = getRepositoryItem();
    if (item != null) {
      // A missing version property also leaves mVersion as it was. The value must be an Integer,
      // or the cast throws ClassCastException.
      Integer version = (Integer) item.getPropertyValue("version");
      if (version != null)
        mVersion = version.intValue();
    }
  }

  /** Marks the order as no longer valid (for example after a rollback). */
  public void invalidateOrder() {
    mInvalid = true;
  }

  /** Returns true once invalidateOrder was called. */
  public boolean isInvalid() {
    return mInvalid;
  }

  /** Returns the state's name in upper case. */
  public String getStateAsString() {
    return StateDefinitions.ORDERSTATES.getStateString(getState());
  }

  /** Returns the id. */
  public String toString() {
    return getId();
  }

  // returns pFound, or throws InvalidParameterException with pKey when it is null
  private Object found(Object pFound, String pKey, String pId) throws InvalidParameterException {
    // The message gets the missing id as its first argument and this order's id as its second.
    if (pFound == null) {
      throw new InvalidParameterException(ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME,
                                            sResourceBundle, new Object[] { pId, getId() }));
    }
    return pFound;
  }

  // returns pFound, or throws RelationshipNotFoundException when it is null
  private Object foundRel(Object pFound, String pId) throws RelationshipNotFoundException {
    if (pFound == null) {
      // One fixed key serves every relationship list, with the same argument order as found: the
      // id first, then the order id.
      throw new RelationshipNotFoundException(ResourceUtils.getMsgResource("RelationshipNotFound",
                                                MY_RESOURCE_NAME, sResourceBundle,
                                                new Object[] { pId, getId() }));
    }
    return pFound;
  }
}
