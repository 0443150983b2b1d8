package atg.commerce.order;

import java.util.ArrayList;
import java.util.List;

/**
 * A commerce item that holds sub-items.
 */
public class ConfigurableCommerceItem extends CommerceItem implements CommerceItemContainer
{
  private List mCommerceItems = new ArrayList();

  /** Creates an empty configurable commerce item. */
  public ConfigurableCommerceItem() {
  }

  /** Returns the live list of sub-items. */
  public List getCommerceItems() {
    // Callers get the list itself, not a copy, so anything they add or remove changes this item's
    // sub-items.
    return mCommerceItems;
  }

  /** Adds a sub-item. */
  public void addCommerceItem(CommerceItem pCommerceItem) {
    mCommerceItems.add(pCommerceItem);
  }
}
