// Stand-in for the host platform's read-only repository item.
package atg.repository;

/**
 * An item stored in a repository.
 */
public interface RepositoryItem
{
  /**
   * The item's id
   * @return the id
   */
  public String getRepositoryId();

  /**
   * A property value
   * @param pName the property name (unknown names throw IllegalArgumentException)
   * @return the value, may be null
   */
  public Object getPropertyValue(String pName);

  /**
   * The item's descriptor
   * @return the descriptor
   * @exception RepositoryException if it cannot be found
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
}
