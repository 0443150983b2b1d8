// Stand-in part of the host platform's in-memory repository: runs queries over the stored items of one descriptor.
package atg.adapter.gsa;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The view of one descriptor of a GSARepository.
 */
class GSARepositoryView implements RepositoryView
{
  /** The repository holding the items. */
  private GSARepository mRepository;

  /** The descriptor viewed. */
  private GSAItemDescriptor mItemDescriptor;

  /** The query builder. */
  private GSAQueryBuilder mQueryBuilder;

  /** Construct for a descriptor of a repository. */
  GSARepositoryView(GSARepository pRepository, GSAItemDescriptor pItemDescriptor) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    mQueryBuilder = new GSAQueryBuilder(pItemDescriptor);
  }

  /** {@inheritDoc} */
  public QueryBuilder getQueryBuilder() {
    return mQueryBuilder;
  }

  /** {@inheritDoc} */
  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return executeQuery(pQuery, 0, -1, null);
  }

  /** {@inheritDoc} */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSort)
    throws RepositoryException
  {
    List found = findItems(pQuery);
    if (pSort != null)
      sort(found, pSort.getDirectives());
    int start = Math.max(pStartIndex, 0);
    int end = (pEndIndex < 0 || pEndIndex > found.size()) ? found.size() : pEndIndex;
    // When no items match, or the requested range is empty, this stub returns an empty array,
    // unlike the platform's RepositoryView, which returns null when no items match.
    if (start >= end)
      return new RepositoryItem[0];
    List slice = found.subList(start, end);
    return (RepositoryItem[]) slice.toArray(new RepositoryItem[slice.size()]);
  }

  /** {@inheritDoc} */
  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return findItems(pQuery).size();
  }

  /** The matching items in insertion order. */
  private List findItems(Query pQuery) throws RepositoryException {
    if (!(pQuery instanceof GSAQuery))
      throw new RepositoryException("Query " + pQuery + " was not built by this repository");
    GSAQuery query = (GSAQuery) pQuery;
    List found = new ArrayList();
    try {
      for (Iterator iter = mRepository.getStoredItems(mItemDescriptor).iterator(); iter.hasNext();) {
        GSAItem item = (GSAItem) iter.next();
        if (query.matches(item))
          found.add(item);
      }
    }
    catch (IllegalArgumentException iae) {
      throw new RepositoryException(iae.getMessage(), iae);
    }
    return found;
  }

  /** Sort stably by the directives, nulls first; ties keep insertion order. */
  private void sort(List pItems, final SortDirective[] pDirectives) throws RepositoryException {
    for (int i = 0; i < pDirectives.length; i++) {
      if (!mItemDescriptor.hasProperty(pDirectives[i].getPropertyName()))
        throw new RepositoryException("Cannot sort by unknown property " + pDirectives[i].getPropertyName()
                                      + " of " + mItemDescriptor.getItemDescriptorName());
    }
    Comparator comparator = new Comparator() {
      public int compare(Object pA, Object pB) {
        for (int i = 0; i < pDirectives.length; i++) {
          String name = pDirectives[i].getPropertyName();
          Object a = ((GSAItem) pA).getPropertyValue(name);
          Object b = ((GSAItem) pB).getPropertyValue(name);
          int cmp;
          if (a == null || b == null)
            cmp = (a == null ? 0 : 1) - (b == null ? 0 : 1);
          else {
            cmp = GSAQuery.compareValues(a, b);
            if (pDirectives[i].getDirection() == SortDirective.DIR_DESCENDING)
              cmp = -cmp;
          }
          if (cmp != 0)
            return cmp;
        }
        return 0;
      }
    };
    try {
      Collections.sort(pItems, comparator);
    }
    catch (IllegalArgumentException iae) {
      throw new RepositoryException(iae.getMessage(), iae);
    }
  }
}
