// Stand-in for the host platform's read-only repository.
package atg.repository;

/**
 * A store of items, grouped by item descriptor.
 */
public interface Repository
{
  /**
   * A stored item
   * @param pId the item id
   * @param pDescriptorName the item descriptor name
   * @return the stored item, null when absent
   * @exception RepositoryException for an unknown descriptor
   */
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;

  /**
   * A view for querying the items of one descriptor
   * @param pDescriptorName the item descriptor name
   * @return the view
   * @exception RepositoryException for an unknown descriptor
   */
  public RepositoryView getView(String pDescriptorName) throws RepositoryException;

  /**
   * An item descriptor
   * @param pName the item descriptor name
   * @return the descriptor
   * @exception RepositoryException for an unknown descriptor
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;
}
