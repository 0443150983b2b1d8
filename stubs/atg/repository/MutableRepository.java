// Stand-in for the host platform's changeable repository.
package atg.repository;

/**
 * A repository whose items can be created, stored, updated and removed.
 */
public interface MutableRepository extends Repository
{
  /**
   * Create a new item with a generated id; it is not stored
   * @param pDescriptorName the item descriptor name
   * @return the new item
   * @exception RepositoryException for an unknown descriptor
   */
  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;

  /**
   * Create a new item with the given id; it is not stored
   * @param pId the item id
   * @param pDescriptorName the item descriptor name
   * @return the new item
   * @exception RepositoryException for an unknown descriptor
   */
  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;

  /**
   * The stored item, or for an id not stored yet a new item with that id that addItem then stores
   * @param pId the item id
   * @param pDescriptorName the item descriptor name
   * @return the item
   * @exception RepositoryException for an unknown descriptor
   */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;

  /**
   * Store an item
   * @param pItem the item
   * @return the stored item (the one already stored under that id, if any)
   * @exception RepositoryException if the item cannot be stored
   */
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;

  /**
   * Write an item's changes; raises its descriptor's version property by 1
   * @param pItem the stored item
   * @exception RepositoryException if the item is not stored
   */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException;

  /**
   * Remove a stored item
   * @param pId the item id
   * @param pDescriptorName the item descriptor name
   * @exception RepositoryException if no such item is stored
   */
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException;
}
