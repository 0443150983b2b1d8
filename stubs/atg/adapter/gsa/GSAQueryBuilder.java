// Stand-in part of the host platform's in-memory repository: builds the queries of one view.
package atg.adapter.gsa;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;

/**
 * Builds in-memory queries over the items of one descriptor.
 */
class GSAQueryBuilder implements QueryBuilder
{
  /** The descriptor whose properties queries may name. */
  private GSAItemDescriptor mItemDescriptor;

  /** Construct for a descriptor. */
  GSAQueryBuilder(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** {@inheritDoc} */
  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException {
    if (pIds == null)
      throw new RepositoryException("Id matching query without ids");
    return new GSAQuery.IdMatching(pIds);
  }

  /** {@inheritDoc} */
  public QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException {
    if (pPropertyName == null || !mItemDescriptor.hasProperty(pPropertyName))
      throw new RepositoryException("Item descriptor " + mItemDescriptor.getItemDescriptorName()
                                    + " has no property " + pPropertyName);
    return new GSAQueryExpression(pPropertyName, null);
  }

  /** {@inheritDoc} */
  public QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException {
    return new GSAQueryExpression(null, pValue);
  }

  /** {@inheritDoc} */
  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation)
    throws RepositoryException
  {
    if (!(pLeft instanceof GSAQueryExpression) || !(pRight instanceof GSAQueryExpression))
      throw new RepositoryException("Comparison query needs two expressions of this builder");
    if (pOperation < EQUALS || pOperation > GREATER_THAN_OR_EQUALS)
      throw new RepositoryException("Unknown comparison operation " + pOperation);
    return new GSAQuery.Comparison((GSAQueryExpression) pLeft, (GSAQueryExpression) pRight, pOperation);
  }

  /** {@inheritDoc} */
  public Query createAndQuery(Query[] pQueries) throws RepositoryException {
    return new GSAQuery.Junction(toQueries(pQueries), true);
  }

  /** {@inheritDoc} */
  public Query createOrQuery(Query[] pQueries) throws RepositoryException {
    return new GSAQuery.Junction(toQueries(pQueries), false);
  }

  /** Check and cast the parts of an and/or query. */
  private GSAQuery[] toQueries(Query[] pQueries) throws RepositoryException {
    if (pQueries == null)
      throw new RepositoryException("And/or query without queries");
    GSAQuery[] queries = new GSAQuery[pQueries.length];
    for (int i = 0; i < pQueries.length; i++) {
      if (!(pQueries[i] instanceof GSAQuery))
        throw new RepositoryException("Query " + pQueries[i] + " was not built by this repository");
      queries[i] = (GSAQuery) pQueries[i];
    }
    return queries;
  }
}
