// Stand-in for the host platform's repository query builder.
package atg.repository;

/**
 * Builds queries over the items of one view.
 */
public interface QueryBuilder
{
  /** Comparison: equal. */
  public static final int EQUALS = 0;

  /** Comparison: not equal. */
  public static final int NOT_EQUALS = 1;

  /** Comparison: less than. */
  public static final int LESS_THAN = 2;

  /** Comparison: greater than. */
  public static final int GREATER_THAN = 3;

  /** Comparison: less than or equal. */
  public static final int LESS_THAN_OR_EQUALS = 4;

  /** Comparison: greater than or equal. */
  public static final int GREATER_THAN_OR_EQUALS = 5;

  /**
   * A query matching the items with the given ids
   * @param pIds the ids
   * @return the query
   * @exception RepositoryException if pIds is null
   */
  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException;

  /**
   * An expression for a property's value
   * @param pPropertyName the property name
   * @return the expression
   * @exception RepositoryException for an unknown property
   */
  public QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;

  /**
   * An expression for a constant value
   * @param pValue the value
   * @return the expression
   * @exception RepositoryException never here
   */
  public QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;

  /**
   * A query comparing two expressions
   * @param pLeft the left expression
   * @param pRight the right expression
   * @param pOperation one of the comparison constants
   * @return the query
   * @exception RepositoryException for a bad expression or operation
   */
  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation)
    throws RepositoryException;

  /**
   * A query matching what all the given queries match
   * @param pQueries the queries
   * @return the query
   * @exception RepositoryException for a bad query
   */
  public Query createAndQuery(Query[] pQueries) throws RepositoryException;

  /**
   * A query matching what any of the given queries matches
   * @param pQueries the queries
   * @return the query
   * @exception RepositoryException for a bad query
   */
  public Query createOrQuery(Query[] pQueries) throws RepositoryException;

}
