package atg.commerce.order;

import atg.commerce.pricing.ShippingPriceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A group of commerce item quantities shipped one way.
 */
public class ShippingGroup extends CommerceIdentifierImpl
{
  /**
   * May be null; cloneShippingGroup then finds the type from the class name.
   */
  private String mShippingGroupClassType;
  private String mShippingMethod;
  private String mDescription;
  /**
   * Groups made by ShippingGroupManager.createShippingGroup always get one, either given or new.
   */
  private ShippingPriceInfo mPriceInfo;
  private Date mSubmittedDate;
  private Date mShipOnDate;
  private Date mActualShipDate;
  /**
   * These lists are handed out by the getters themselves, so changes made through them skip the
   * add and remove methods. Callers that remove while looping iterate over a copy.
   */
  private List mCommerceItemRelationships = new ArrayList();
  private List mPaymentGroupRelationships = new ArrayList();
  private List mHandlingInstructions = new ArrayList();

  /** Creates an empty shipping group. */
  public ShippingGroup() {
  }

  /** Returns the shipping group type name. */
  public String getShippingGroupClassType() {
    return mShippingGroupClassType;
  }

  /** Sets the shipping group type name. */
  public void setShippingGroupClassType(String pShippingGroupClassType) {
    mShippingGroupClassType = pShippingGroupClassType;
  }

  /** Returns the shipping method. */
  public String getShippingMethod() {
    return mShippingMethod;
  }

  /** Sets the shipping method. */
  public void setShippingMethod(String pShippingMethod) {
    mShippingMethod = pShippingMethod;
  }

  /** Returns the description. */
  public String getDescription() {
    return mDescription;
  }

  /** Sets the description. */
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  /** Returns the shipping price. */
  public ShippingPriceInfo getPriceInfo() {
    return mPriceInfo;
  }

  /** Sets the shipping price. */
  public void setPriceInfo(ShippingPriceInfo pPriceInfo) {
    mPriceInfo = pPriceInfo;
  }

  /** Returns the submission date. */
  public Date getSubmittedDate() {
    return mSubmittedDate;
  }

  /** Sets the submission date. */
  public void setSubmittedDate(Date pSubmittedDate) {
    mSubmittedDate = pSubmittedDate;
  }

  /** Returns the date to ship on. */
  public Date getShipOnDate() {
    return mShipOnDate;
  }

  /** Sets the date to ship on. */
  public void setShipOnDate(Date pShipOnDate) {
    mShipOnDate = pShipOnDate;
  }

  /** Returns the actual ship date. */
  public Date getActualShipDate() {
    return mActualShipDate;
  }

  /** Sets the actual ship date. */
  public void setActualShipDate(Date pActualShipDate) {
    mActualShipDate = pActualShipDate;
  }

  /** Returns the live list of commerce item relationships. */
  public List getCommerceItemRelationships() {
    return mCommerceItemRelationships;
  }

  /** Returns the number of commerce item relationships. */
  public int getCommerceItemRelationshipCount() {
    // A count of 0 means the group is empty, or, when it is the order's only group, that it holds
    // every item implicitly.
    return mCommerceItemRelationships.size();
  }

  /** Adds a commerce item relationship. */
  public void addCommerceItemRelationship(ShippingGroupCommerceItemRelationship pCommerceItemRelationship) {
    // Nothing checks for duplicates: adding the same relationship twice lists it twice and counts
    // it twice.
    mCommerceItemRelationships.add(pCommerceItemRelationship);
  }

  /**
   * Removes a commerce item relationship by id.
   * @return the removed one, or null when none has the id
   */
  public ShippingGroupCommerceItemRelationship removeCommerceItemRelationship(String pId) {
    return (ShippingGroupCommerceItemRelationship) findById(mCommerceItemRelationships, pId, true);
  }

  /** Returns the live list of payment group relationships. */
  public List getPaymentGroupRelationships() {
    return mPaymentGroupRelationships;
  }

  /** Adds a payment group relationship. */
  public void addPaymentGroupRelationship(PaymentGroupShippingGroupRelationship pPaymentGroupRelationship) {
    // As above, with no duplicate check; ShippingGroupManager finds a payment group's relationship
    // by taking the first match.
    mPaymentGroupRelationships.add(pPaymentGroupRelationship);
  }

  /**
   * Removes a payment group relationship by id.
   * @return the removed one, or null when none has the id
   */
  public PaymentGroupShippingGroupRelationship removePaymentGroupRelationship(String pId) {
    return (PaymentGroupShippingGroupRelationship) findById(mPaymentGroupRelationships, pId, true);
  }

  /** Returns the live list of handling instructions. */
  public List getHandlingInstructions() {
    return mHandlingInstructions;
  }

  /** Adds a handling instruction. */
  public void addHandlingInstruction(HandlingInstruction pHandlingInstruction) {
    mHandlingInstructions.add(pHandlingInstruction);
  }

  /**
   * Removes a handling instruction by id.
   * @return the removed one, or null when none has the id
   */
  public HandlingInstruction removeHandlingInstruction(String pId) {
    return (HandlingInstruction) findById(mHandlingInstructions, pId, true);
  }

  /** Removes all handling instructions. */
  public void removeAllHandlingInstructions() {
    // Clears the list in place, so a list taken earlier from getHandlingInstructions is emptied
    // too.
    mHandlingInstructions.clear();
  }
}
