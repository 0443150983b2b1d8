package atg.commerce.order;

import atg.repository.MutableRepositoryItem;

/**
 * An object that holds the repository item it is stored in.
 */
public interface ChangedProperties
{
  /** Returns the repository item, or null when none is held. */
  public MutableRepositoryItem getRepositoryItem();

  /** Sets the repository item. */
  public void setRepositoryItem(MutableRepositoryItem pRepositoryItem);
}
