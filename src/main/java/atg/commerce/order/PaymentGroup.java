package atg.commerce.order;

import atg.core.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A way of paying for (part of) an order.
 */
public class PaymentGroup extends CommerceIdentifierImpl
{
  private String mPaymentGroupClassType;
  private String mPaymentMethod;
  private String mCurrencyCode;
  /**
   * The four amounts are separate fields with no checks on sign or on how they relate to each
   * other. Keeping them consistent is left to callers and to the recalculation chain.
   */
  private double mAmount;
  private double mAmountAuthorized;
  private double mAmountDebited;
  private double mAmountCredited;
  private Date mSubmittedDate;
  /**
   * Getters hand out these lists themselves, so callers that add or remove entries change this
   * group. The add methods append without checking for duplicate ids.
   */
  private List mCommerceItemRelationships = new ArrayList();
  private List mShippingGroupRelationships = new ArrayList();
  /**
   * A group holds at most one order relationship. addOrderRelationship overwrites it, and it is
   * null when none is held.
   */
  private PaymentGroupOrderRelationship mOrderRelationship;

  /** Creates an empty payment group. */
  public PaymentGroup() {
  }

  /** Returns the payment group type name. */
  public String getPaymentGroupClassType() {
    return mPaymentGroupClassType;
  }

  /** Sets the payment group type name. */
  public void setPaymentGroupClassType(String pPaymentGroupClassType) {
    mPaymentGroupClassType = pPaymentGroupClassType;
  }

  /** Returns the payment method. */
  public String getPaymentMethod() {
    return mPaymentMethod;
  }

  /** Sets the payment method. */
  public void setPaymentMethod(String pPaymentMethod) {
    mPaymentMethod = pPaymentMethod;
  }

  /** Returns the currency code. */
  public String getCurrencyCode() {
    return mCurrencyCode;
  }

  /** Sets the currency code. */
  public void setCurrencyCode(String pCurrencyCode) {
    mCurrencyCode = pCurrencyCode;
  }

  /** Returns the amount. */
  public double getAmount() {
    return mAmount;
  }

  /** Sets the amount. */
  public void setAmount(double pAmount) {
    mAmount = pAmount;
  }

  /** Returns the authorized amount. */
  public double getAmountAuthorized() {
    return mAmountAuthorized;
  }

  /** Sets the authorized amount. */
  public void setAmountAuthorized(double pAmountAuthorized) {
    mAmountAuthorized = pAmountAuthorized;
  }

  /** Returns the debited amount. */
  public double getAmountDebited() {
    return mAmountDebited;
  }

  /** Sets the debited amount. */
  public void setAmountDebited(double pAmountDebited) {
    mAmountDebited = pAmountDebited;
  }

  /** Returns the credited amount. */
  public double getAmountCredited() {
    return mAmountCredited;
  }

  /** Sets the credited amount. */
  public void setAmountCredited(double pAmountCredited) {
    mAmountCredited = pAmountCredited;
  }

  /** Returns the submission date. */
  public Date getSubmittedDate() {
    return mSubmittedDate;
  }

  /** Sets the submission date. */
  public void setSubmittedDate(Date pSubmittedDate) {
    mSubmittedDate = pSubmittedDate;
  }

  /** Returns the live list of commerce item relationships. */
  public List getCommerceItemRelationships() {
    return mCommerceItemRelationships;
  }

  /** Adds a commerce item relationship. */
  public void addCommerceItemRelationship(PaymentGroupCommerceItemRelationship pCommerceItemRelationship) {
    mCommerceItemRelationships.add(pCommerceItemRelationship);
  }

  /**
   * Removes a commerce item relationship by id.
   * @return the removed one, or null when none has the id
   */
  public PaymentGroupCommerceItemRelationship removeCommerceItemRelationship(String pId) {
    // A missing id yields null here, whereas removeOrderRelationship throws when nothing is held.
    return (PaymentGroupCommerceItemRelationship) findById(mCommerceItemRelationships, pId, true);
  }

  /** Returns the live list of shipping group relationships. */
  public List getShippingGroupRelationships() {
    return mShippingGroupRelationships;
  }

  /** Adds a shipping group relationship. */
  public void addShippingGroupRelationship(PaymentGroupShippingGroupRelationship pShippingGroupRelationship) {
    mShippingGroupRelationships.add(pShippingGroupRelationship);
  }

  /**
   * Removes a shipping group relationship by id.
   * @return the removed one, or null when none has the id
   */
  public PaymentGroupShippingGroupRelationship removeShippingGroupRelationship(String pId) {
    return (PaymentGroupShippingGroupRelationship) findById(mShippingGroupRelationships, pId, true);
  }

  /** Returns the order relationship, or null when none is held. */
  public PaymentGroupOrderRelationship getOrderRelationship() {
    return mOrderRelationship;
  }

  /** Sets the order relationship, replacing any held one. */
  public void addOrderRelationship(PaymentGroupOrderRelationship pRelationship) {
    // The replaced relationship is simply dropped. It is not taken out of the order's relationship
    // list here.
    mOrderRelationship = pRelationship;
  }

  /**
   * Removes the order relationship.
   * @return the removed relationship
   * @exception RelationshipNotFoundException if none is held
   */
  public PaymentGroupOrderRelationship removeOrderRelationship() throws RelationshipNotFoundException {
    // Callers that may hold no relationship must check getOrderRelationship first, or handle this
    // exception.
    if (mOrderRelationship == null) {
      throw new RelationshipNotFoundException(ResourceUtils.getMsgResource("PaymentGroupOrderRelNotFound",
                                                MY_RESOURCE_NAME, sResourceBundle,
                                                new Object[] { getId() }));
    }
    // The reference is kept before the field is cleared so the caller still receives the removed
    // relationship.
    PaymentGroupOrderRelationship rel = mOrderRelationship;
    mOrderRelationship = null;
    return rel;
  }
}
