// Stand-in for the host platform's SQL repository item: property values held in memory.
package atg.adapter.gsa;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An item of a GSARepository.
 */
public class GSAItem implements MutableRepositoryItem
{
  /** The item id. */
  private String mRepositoryId;

  /** The item's descriptor. */
  private GSAItemDescriptor mItemDescriptor;

  /** The property values by name. */
  private Map mValues = new HashMap();

  /** The transaction state, null until created. */
  private ItemTransactionState mItemTransactionState;

  /**
   * Created by GSARepository only: list properties start as empty lists, the version property as 0, the rest null
   * @param pId the id
   * @param pDescriptor the descriptor
   */
  GSAItem(String pId, GSAItemDescriptor pDescriptor) {
    mRepositoryId = pId;
    mItemDescriptor = pDescriptor;
    for (Iterator iter = pDescriptor.getPropertyNames().iterator(); iter.hasNext();) {
      String name = (String) iter.next();
      Object value = null;
      if ("list".equals(pDescriptor.getPropertyType(name)))
        value = new ArrayList();
      else if (name.equals(pDescriptor.getVersionProperty()))
        value = Integer.valueOf(0);
      mValues.put(name, value);
    }
  }

  /**
   * The item's id
   * @return the id
   */
  public String getRepositoryId() {
    return mRepositoryId;
  }

  /**
   * A property value
   * @param pName the property name
   * @return the value, may be null
   * @exception IllegalArgumentException for a property the descriptor does not define
   */
  public Object getPropertyValue(String pName) {
    checkProperty(pName);
    return mValues.get(pName);
  }

  /**
   * Set a property value
   * @param pName the property name
   * @param pValue the value
   * @exception IllegalArgumentException for a property the descriptor does not define
   */
  public void setPropertyValue(String pName, Object pValue) {
    checkProperty(pName);
    mValues.put(pName, pValue);
  }

  /**
   * The item's descriptor
   * @return the descriptor
   * @exception RepositoryException never here
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mItemDescriptor;
  }

  /**
   * The item's transaction state
   * @param pCreate whether to create it when there is none yet
   * @return the state, null when none and pCreate is false
   */
  public ItemTransactionState getItemTransactionState(boolean pCreate) {
    if (mItemTransactionState == null && pCreate)
      mItemTransactionState = new ItemTransactionState();
    return mItemTransactionState;
  }

  /**
   * Descriptor name and id
   * @return e.g. "order:o1"
   */
  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + mRepositoryId;
  }

  /** The descriptor without the checked exception. */
  GSAItemDescriptor getGSAItemDescriptor() {
    return mItemDescriptor;
  }

  /** Throw IllegalArgumentException for an undefined property. */
  private void checkProperty(String pName) {
    if (!mItemDescriptor.hasProperty(pName))
      throw new IllegalArgumentException("Item descriptor " + mItemDescriptor.getItemDescriptorName()
                                         + " has no property " + pName);
  }
}
