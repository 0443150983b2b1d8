package atg.commerce.order;

import atg.core.i18n.LayeredResourceBundle;
import atg.repository.MutableRepositoryItem;
import atg.service.dynamo.LangLicense;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Base class of the persistent order objects: id, repository item, state
 * and state detail.
 */
public abstract class CommerceIdentifierImpl implements CommerceIdentifier, ChangedProperties
{
  // the name of our resource bundle
  static final String MY_RESOURCE_NAME = "atg.commerce.order.OrderResources";

  // the resource bundle of the model's messages
  protected static ResourceBundle sResourceBundle =
    LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  private String mId;
  private MutableRepositoryItem mRepositoryItem;
  /**
   * A new object has state 0 and a null state detail until they are set.
   */
  private int mState;
  private String mStateDetail;

  /** Returns the id. */
  public String getId() {
    return mId;
  }

  /** Sets the id. */
  public void setId(String pId) {
    mId = pId;
  }

  /** Returns the repository item, or null when none is held. */
  public MutableRepositoryItem getRepositoryItem() {
    return mRepositoryItem;
  }

  /** Sets the repository item. */
  public void setRepositoryItem(MutableRepositoryItem pRepositoryItem) {
    mRepositoryItem = pRepositoryItem;
  }

  /** Returns the state. */
  public int getState() {
    return mState;
  }

  /** Sets the state. */
  public void setState(int pState) {
    mState = pState;
  }

  /** Returns the state detail. */
  public String getStateDetail() {
    return mStateDetail;
  }

  /** Sets the state detail. */
  public void setStateDetail(String pStateDetail) {
    mStateDetail = pStateDetail;
  }

  /**
   * Finds an element of a list of CommerceIdentifiers by id.
   * @param pList the list
   * @param pId the id
   * @param pRemove true to remove the element found
   * @return the element, or null when none has the id
   */
  protected static CommerceIdentifier findById(List pList, String pId, boolean pRemove) {
    // A null pId matches nothing, and neither does an element whose own id is null. Only the first
    // match is returned or removed, so a second element with the same id stays in the list.
    // Removing goes through the iterator so that the walk does not fail part way. Every element is
    // cast to CommerceIdentifier.
    for (Iterator iter = pList.iterator(); iter.hasNext();) {
      CommerceIdentifier ci = (CommerceIdentifier) iter.next();
      if (pId != null && pId.equals(ci.getId())) {
        if (pRemove)
          iter.remove();
        return ci;
      }
    }
    return null;
  }
}
