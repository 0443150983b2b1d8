// Stand-in for the host platform's changeable repository item.
package atg.repository;

/**
 * A repository item whose properties can be set.
 */
public interface MutableRepositoryItem extends RepositoryItem
{
  /**
   * Set a property value
   * @param pName the property name (unknown names throw IllegalArgumentException)
   * @param pValue the value
   */
  public void setPropertyValue(String pName, Object pValue);
}
