// Stand-in for the host platform's repository view: runs queries over the items of one descriptor.
package atg.repository;

/**
 * Runs queries over the items of one item descriptor.
 */
public interface RepositoryView
{
  /**
   * The builder for this view's queries
   * @return the query builder
   */
  public QueryBuilder getQueryBuilder();

  /**
   * The items a query matches, in insertion order
   * @param pQuery the query
   * @return the items; an empty array when none
   * @exception RepositoryException for a bad query
   */
  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;

  /**
   * A sorted slice of the items a query matches
   * @param pQuery the query
   * @param pStartIndex the first index
   * @param pEndIndex the index after the last, -1 for the end
   * @param pSort the sort order, may be null
   * @return the items; an empty array when none
   * @exception RepositoryException for a bad query or sort property
   */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSort)
    throws RepositoryException;

  /**
   * The number of items a query matches
   * @param pQuery the query
   * @return the count
   * @exception RepositoryException for a bad query
   */
  public int executeCountQuery(Query pQuery) throws RepositoryException;
}
