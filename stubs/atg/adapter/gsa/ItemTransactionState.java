// Stand-in for the host platform's per-transaction state of a repository item: only the "method called" mark.
package atg.adapter.gsa;

/**
 * The transaction state of one item: whether an update was announced by a method call.
 */
public class ItemTransactionState
{
  /** Whether the update was announced. */
  private boolean mMethodCalled = false;

  /**
   * Created by GSAItem only
   */
  ItemTransactionState() {
  }

  /**
   * Mark (or unmark) the item as updated through an announced method call
   * @param pMethodCalled the mark
   */
  public void setMethodCalled(boolean pMethodCalled) {
    mMethodCalled = pMethodCalled;
  }

  /**
   * Is the item marked
   * @return the mark
   */
  public boolean isMethodCalled() {
    return mMethodCalled;
  }
}
