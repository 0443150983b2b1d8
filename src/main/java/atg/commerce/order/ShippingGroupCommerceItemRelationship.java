package atg.commerce.order;

import atg.core.util.Range;

/**
 * A commerce item quantity in a shipping group.
 */
public class ShippingGroupCommerceItemRelationship extends CommerceItemRelationship
{
  private ShippingGroup mShippingGroup;
  private Range mRange;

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

  /** Returns the range of the item's units. */
  public Range getRange() {
    return mRange;
  }

  /** Sets the range of the item's units. */
  public void setRange(Range pRange) {
    mRange = pRange;
  }
}
