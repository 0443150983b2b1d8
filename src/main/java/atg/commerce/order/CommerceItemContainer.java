package atg.commerce.order;

import java.util.List;

/**
 * An object that holds commerce items.
 */
public interface CommerceItemContainer
{
  /** Returns the live list of commerce items. */
  public List getCommerceItems();
}
