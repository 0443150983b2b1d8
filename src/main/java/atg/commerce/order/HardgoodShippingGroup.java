package atg.commerce.order;

import atg.core.util.Address;

/**
 * A shipping group sent to a postal address.
 */
public class HardgoodShippingGroup extends ShippingGroup
{
  /**
   * Starts as an empty Address, so getShippingAddress returns null only after
   * setShippingAddress(null).
   */
  private Address mShippingAddress = new Address();

  /** Creates a shipping group with an empty address. */
  public HardgoodShippingGroup() {
  }

  /** Returns the shipping address. */
  public Address getShippingAddress() {
    return mShippingAddress;
  }

  /** Sets the shipping address. */
  public void setShippingAddress(Address pShippingAddress) {
    mShippingAddress = pShippingAddress;
  }
}
