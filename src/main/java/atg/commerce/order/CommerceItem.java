package atg.commerce.order;

import atg.commerce.pricing.ItemPriceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of an order in a quantity.
 */
public class CommerceItem extends CommerceIdentifierImpl
{
  private String mCatalogRefId;
  private String mCatalogKey;
  private String mProductId;
  private Object mCatalogRef;
  private Object mProductRef;
  /**
   * setQuantity stores any value. The rule that quantities are positive is kept by
   * CommerceItemManager, not by this class.
   */
  private long mQuantity;
  private ItemPriceInfo mPriceInfo;
  private String mCommerceItemClassType;
  /**
   * Both lists exist from construction and are never null. The getters return these same lists, so
   * changes made through them change the item.
   */
  private List mShippingGroupRelationships = new ArrayList();
  private List mPaymentGroupRelationships = new ArrayList();

  /** Creates an empty commerce item. */
  public CommerceItem() {
  }

  /** Returns the catalog reference (sku) id. */
  public String getCatalogRefId() {
    return mCatalogRefId;
  }

  /** Sets the catalog reference (sku) id. */
  public void setCatalogRefId(String pCatalogRefId) {
    mCatalogRefId = pCatalogRefId;
  }

  /** Returns the catalog key. */
  public String getCatalogKey() {
    return mCatalogKey;
  }

  /** Sets the catalog key. */
  public void setCatalogKey(String pCatalogKey) {
    mCatalogKey = pCatalogKey;
  }

  /** Returns the product id. */
  public String getProductId() {
    return mProductId;
  }

  /** Sets the product id. */
  public void setProductId(String pProductId) {
    mProductId = pProductId;
  }

  /** Returns the catalog reference (sku). */
  public Object getCatalogRef() {
    return mCatalogRef;
  }

  /** Sets the catalog reference (sku). */
  public void setCatalogRef(Object pCatalogRef) {
    mCatalogRef = pCatalogRef;
  }

  /** Returns the product. */
  public Object getProductRef() {
    return mProductRef;
  }

  /** Sets the product. */
  public void setProductRef(Object pProductRef) {
    mProductRef = pProductRef;
  }

  /** Returns the quantity. */
  public long getQuantity() {
    return mQuantity;
  }

  /** Sets the quantity. */
  public void setQuantity(long pQuantity) {
    mQuantity = pQuantity;
  }

  /** Returns the item price. */
  public ItemPriceInfo getPriceInfo() {
    return mPriceInfo;
  }

  /** Sets the item price. */
  public void setPriceInfo(ItemPriceInfo pPriceInfo) {
    mPriceInfo = pPriceInfo;
  }

  /** Returns the commerce item type name. */
  public String getCommerceItemClassType() {
    return mCommerceItemClassType;
  }

  /** Sets the commerce item type name. */
  public void setCommerceItemClassType(String pCommerceItemClassType) {
    mCommerceItemClassType = pCommerceItemClassType;
  }

  /** Returns the live list of shipping group relationships. */
  public List getShippingGroupRelationships() {
    // Changing this list does not touch the order or the shipping group on the other side of a
    // relationship.
    return mShippingGroupRelationships;
  }

  /** Adds a shipping group relationship. */
  public void addShippingGroupRelationship(ShippingGroupCommerceItemRelationship pShippingGroupRelationship) {
    mShippingGroupRelationships.add(pShippingGroupRelationship);
  }

  /**
   * Removes a shipping group relationship by id.
   * @return the removed one, or null when none has the id
   */
  public ShippingGroupCommerceItemRelationship removeShippingGroupRelationship(String pId) {
    // Only the first relationship with that id is removed. A null id removes nothing and returns
    // null. An element that has the id but is another kind of relationship fails the cast.
    return (ShippingGroupCommerceItemRelationship) findById(mShippingGroupRelationships, pId, true);
  }

  /** Returns the live list of payment group relationships. */
  public List getPaymentGroupRelationships() {
    return mPaymentGroupRelationships;
  }

  /** Adds a payment group relationship. */
  public void addPaymentGroupRelationship(PaymentGroupCommerceItemRelationship pPaymentGroupRelationship) {
    mPaymentGroupRelationships.add(pPaymentGroupRelationship);
  }

  /**
   * Removes a payment group relationship by id.
   * @return the removed one, or null when none has the id
   */
  public PaymentGroupCommerceItemRelationship removePaymentGroupRelationship(String pId) {
    // This follows the same rules as removeShippingGroupRelationship.
    return (PaymentGroupCommerceItemRelationship) findById(mPaymentGroupRelationships, pId, true);
  }
}
