package atg.commerce.order;

import atg.core.util.Range;

import java.util.Iterator;

/**
 * A commerce item quantity in a shipping group.
 */
public class ShippingGroupCommerceItemRelationship extends CommerceItemRelationship
{
  private ShippingGroup mShippingGroup;

  /** Creates an empty relationship. */
  public ShippingGroupCommerceItemRelationship() {
  }

  /** Returns the shipping group. */
  public ShippingGroup getShippingGroup() {
    return mShippingGroup;
  }

  /** Sets the shipping group. */
  public void setShippingGroup(ShippingGroup pShippingGroup) {
    mShippingGroup = pShippingGroup;
  }

  /**
   * Returns the quantity. A relationship taking the remaining quantity (type 101)
   * holds what the item's fixed quantity relationships (type 100) leave of it.
   */
  public long getQuantity() {
    CommerceItem item = getCommerceItem();
    // Only a type 101 relationship with an item is derived; every other one returns its stored
    // quantity.
    if (getRelationshipType() != 101 || item == null)
      return super.getQuantity();
    long quantity = item.getQuantity();
    for (Iterator iter = item.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      // Type 101 relationships, this one among them, are skipped, so the sum never calls back into
      // this branch.
      if (rel.getRelationshipType() == 100)
        quantity -= rel.getQuantity();
    }
    // Item quantity 10 with fixed relationships of 3 and 4 gives 3; if the fixed ones sum to 12,
    // this gives 0, not -2.
    return Math.max(0, quantity);
  }

  /**
   * Returns the range of the item's units that this relationship covers: the
   * units after those of the relationships before it in the item's list.
   * @return the range, or null when the item does not hold this relationship
   */
  public Range getRange() {
    CommerceItem item = getCommerceItem();
    if (item == null)
      return null;
    long low = 0;
    for (Iterator iter = item.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      if (rel == this)
        return new Range(low, low + getQuantity() - 1);
      // Uses each relationship's own getQuantity, so a type 101 one counts its derived quantity.
      low += rel.getQuantity();
    }
    return null;
  }
}
