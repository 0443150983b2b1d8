package atg.commerce.order;

import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;

import java.util.List;

/**
 * An order: its commerce items, shipping groups, payment groups,
 * relationships and cost centers, with its state, times and prices.
 */
public interface Order extends CommerceIdentifier
{
  /** Returns the id. */
  public String getId();

  /** Sets the id. */
  public void setId(String pId);

  /** Returns the order type name. */
  public String getOrderClassType();

  /** Sets the order type name. */
  public void setOrderClassType(String pOrderClassType);

  /** Returns the id of the owner's profile. */
  public String getProfileId();

  /** Sets the id of the owner's profile. */
  public void setProfileId(String pProfileId);

  /** Returns the state. */
  public int getState();

  /** Sets the state. */
  public void setState(int pState);

  /** Returns the state detail. */
  public String getStateDetail();

  /** Sets the state detail. */
  public void setStateDetail(String pStateDetail);

  /** Returns true when the order is not stored. */
  public boolean isTransient();

  /** Sets whether the order is not stored. */
  public void setTransient(boolean pTransient);

  /** Returns the creation time in milliseconds. */
  public long getCreationTime();

  /** Sets the creation time in milliseconds. */
  public void setCreationTime(long pCreationTime);

  /** Returns the last modification time in milliseconds. */
  public long getLastModifiedTime();

  /** Sets the last modification time in milliseconds. */
  public void setLastModifiedTime(long pLastModifiedTime);

  /** Returns the submission time in milliseconds (0 = none). */
  public long getSubmittedTime();

  /** Sets the submission time in milliseconds (0 = none). */
  public void setSubmittedTime(long pSubmittedTime);

  /** Returns the completion time in milliseconds (0 = none). */
  public long getCompletedTime();

  /** Sets the completion time in milliseconds (0 = none). */
  public void setCompletedTime(long pCompletedTime);

  /** Returns the site id. */
  public String getSiteId();

  /** Sets the site id. */
  public void setSiteId(String pSiteId);

  /** Returns the order price. */
  public OrderPriceInfo getPriceInfo();

  /** Sets the order price. */
  public void setPriceInfo(OrderPriceInfo pPriceInfo);

  /** Returns the tax price. */
  public TaxPriceInfo getTaxPriceInfo();

  /** Sets the tax price. */
  public void setTaxPriceInfo(TaxPriceInfo pTaxPriceInfo);

  /** Returns the approver ids. */
  public List getApproverIds();

  /** Sets the approver ids. */
  public void setApproverIds(List pApproverIds);

  /** Returns the authorized approver ids. */
  public List getAuthorizedApproverIds();

  /** Sets the authorized approver ids. */
  public void setAuthorizedApproverIds(List pAuthorizedApproverIds);

  /** Returns the approver messages. */
  public List getApproverMessages();

  /** Sets the approver messages. */
  public void setApproverMessages(List pApproverMessages);

  /** Returns the approval system messages. */
  public List getApprovalSystemMessages();

  /** Sets the approval system messages. */
  public void setApprovalSystemMessages(List pApprovalSystemMessages);

  /** Returns the live list of commerce items. */
  public List getCommerceItems();

  /** Returns the number of commerce items. */
  public int getCommerceItemCount();

  /**
   * Returns a commerce item by id.
   * @exception InvalidParameterException if the order has no such item
   */
  public CommerceItem getCommerceItem(String pId) throws InvalidParameterException;

  /** Adds a commerce item. */
  public void addCommerceItem(CommerceItem pCommerceItem);

  /**
   * Removes a commerce item by id.
   * @return the removed item
   * @exception InvalidParameterException if the order has no such item
   */
  public CommerceItem removeCommerceItem(String pId) throws InvalidParameterException;

  /** Returns the live list of shipping groups. */
  public List getShippingGroups();

  /** Returns the number of shipping groups. */
  public int getShippingGroupCount();

  /**
   * Returns a shipping group by id.
   * @exception InvalidParameterException if the order has no such group
   */
  public ShippingGroup getShippingGroup(String pId) throws InvalidParameterException;

  /** Adds a shipping group. */
  public void addShippingGroup(ShippingGroup pShippingGroup);

  /**
   * Removes a shipping group by id.
   * @return the removed group
   * @exception InvalidParameterException if the order has no such group
   */
  public ShippingGroup removeShippingGroup(String pId) throws InvalidParameterException;

  /** Returns the live list of payment groups. */
  public List getPaymentGroups();

  /** Returns the number of payment groups. */
  public int getPaymentGroupCount();

  /**
   * Returns a payment group by id.
   * @exception InvalidParameterException if the order has no such group
   */
  public PaymentGroup getPaymentGroup(String pId) throws InvalidParameterException;

  /** Adds a payment group at the end. */
  public void addPaymentGroup(PaymentGroup pPaymentGroup);

  /** Adds a payment group at a position. */
  public void addPaymentGroup(PaymentGroup pPaymentGroup, int pIndex);

  /**
   * Removes a payment group by id.
   * @return the removed group
   * @exception InvalidParameterException if the order has no such group
   */
  public PaymentGroup removePaymentGroup(String pId) throws InvalidParameterException;

  /** Returns the live list of all relationships. */
  public List getRelationships();

  /** Returns the number of relationships. */
  public int getRelationshipCount();

  /**
   * Returns a relationship by id.
   * @exception RelationshipNotFoundException if the order has no such relationship
   */
  public Relationship getRelationship(String pId) throws RelationshipNotFoundException;

  /** Adds a relationship. */
  public void addRelationship(Relationship pRelationship);

  /**
   * Removes a relationship by id.
   * @return the removed relationship
   * @exception RelationshipNotFoundException if the order has no such relationship
   */
  public Relationship removeRelationship(String pId) throws RelationshipNotFoundException;

  /** Returns the live list of payment group / order relationships. */
  public List getPaymentGroupRelationships();

  /** Adds a payment group / order relationship. */
  public void addPaymentGroupRelationship(PaymentGroupOrderRelationship pRelationship);

  /**
   * Removes a payment group / order relationship by id.
   * @return the removed relationship
   * @exception RelationshipNotFoundException if the order has no such relationship
   */
  public PaymentGroupOrderRelationship removePaymentGroupRelationship(String pId)
    throws RelationshipNotFoundException;

  /** Returns the live list of cost centers. */
  public List getCostCenters();

  /** Adds a cost center. */
  public void addCostCenter(CostCenter pCostCenter);
}
