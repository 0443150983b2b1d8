// Stand-in part of the host platform's in-memory repository: queries evaluated against items in memory.
package atg.adapter.gsa;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * A query that decides for each item whether it matches.
 */
abstract class GSAQuery implements Query
{
  /** Does the item match; IllegalArgumentException for values that cannot be compared. */
  abstract boolean matches(GSAItem pItem);

  /**
   * Compare two non-null values: numbers as numbers (any Number types), items by id,
   * otherwise as Comparables; IllegalArgumentException when they cannot be compared.
   */
  static int compareValues(Object pA, Object pB) {
    Object a = pA instanceof RepositoryItem ? ((RepositoryItem) pA).getRepositoryId() : pA;
    Object b = pB instanceof RepositoryItem ? ((RepositoryItem) pB).getRepositoryId() : pB;
    if (a instanceof Number && b instanceof Number)
      return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b));
    if (a instanceof Comparable && b != null
        && (a.getClass().isInstance(b) || b.getClass().isInstance(a))) {
      if (a.getClass().isInstance(b))
        return ((Comparable) a).compareTo(b);
      return -((Comparable) b).compareTo(a);
    }
    throw new IllegalArgumentException("Cannot compare " + pA + " with " + pB);
  }

  /** A number as a BigDecimal. */
  private static BigDecimal toBigDecimal(Number pNumber) {
    if (pNumber instanceof BigDecimal)
      return (BigDecimal) pNumber;
    if (pNumber instanceof Double || pNumber instanceof Float)
      return new BigDecimal(pNumber.doubleValue());
    return new BigDecimal(pNumber.toString());
  }

  /** Matches every item. */
  static class Unconstrained extends GSAQuery
  {
    boolean matches(GSAItem pItem) {
      return true;
    }
  }

  /** Matches the items with the given ids. */
  static class IdMatching extends GSAQuery
  {
    private Set mIds = new HashSet();

    IdMatching(String[] pIds) {
      for (int i = 0; i < pIds.length; i++)
        mIds.add(pIds[i]);
    }

    boolean matches(GSAItem pItem) {
      return mIds.contains(pItem.getRepositoryId());
    }
  }

  /** Compares two expressions. */
  static class Comparison extends GSAQuery
  {
    private GSAQueryExpression mLeft;
    private GSAQueryExpression mRight;
    private int mOperation;

    Comparison(GSAQueryExpression pLeft, GSAQueryExpression pRight, int pOperation) {
      mLeft = pLeft;
      mRight = pRight;
      mOperation = pOperation;
    }

    boolean matches(GSAItem pItem) {
      Object left = mLeft.evaluate(pItem);
      Object right = mRight.evaluate(pItem);
      if (left == null || right == null) {
        boolean bothNull = (left == null && right == null);
        if (mOperation == QueryBuilder.EQUALS)
          return bothNull;
        if (mOperation == QueryBuilder.NOT_EQUALS)
          return !bothNull;
        return false;
      }
      int cmp;
      if (mOperation == QueryBuilder.EQUALS || mOperation == QueryBuilder.NOT_EQUALS) {
        boolean equal;
        try {
          equal = compareValues(left, right) == 0;
        }
        catch (IllegalArgumentException iae) {
          equal = left.equals(right);
        }
        return mOperation == QueryBuilder.EQUALS ? equal : !equal;
      }
      cmp = compareValues(left, right);
      switch (mOperation) {
        case QueryBuilder.LESS_THAN: return cmp < 0;
        case QueryBuilder.GREATER_THAN: return cmp > 0;
        case QueryBuilder.LESS_THAN_OR_EQUALS: return cmp <= 0;
        default: return cmp >= 0;
      }
    }
  }

  /** Matches what all (And) or any (Or) of its queries match. */
  static class Junction extends GSAQuery
  {
    private GSAQuery[] mQueries;
    private boolean mAnd;

    Junction(GSAQuery[] pQueries, boolean pAnd) {
      mQueries = pQueries;
      mAnd = pAnd;
    }

    boolean matches(GSAItem pItem) {
      for (int i = 0; i < mQueries.length; i++) {
        if (mQueries[i].matches(pItem) != mAnd)
          return !mAnd;
      }
      return mAnd;
    }
  }
}
