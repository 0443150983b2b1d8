// Stand-in part of the host platform's in-memory repository: a property or constant in a query.
package atg.adapter.gsa;

import atg.repository.QueryExpression;

/**
 * A property or a constant, evaluated against an item.
 */
class GSAQueryExpression implements QueryExpression
{
  /** The property name, null for a constant. */
  private String mPropertyName;

  /** The constant value. */
  private Object mValue;

  /** Construct; pPropertyName null means the constant pValue. */
  GSAQueryExpression(String pPropertyName, Object pValue) {
    mPropertyName = pPropertyName;
    mValue = pValue;
  }

  /** The value for an item. */
  Object evaluate(GSAItem pItem) {
    if (mPropertyName == null)
      return mValue;
    return pItem.getPropertyValue(mPropertyName);
  }

  /** For messages. */
  public String toString() {
    return mPropertyName != null ? mPropertyName : String.valueOf(mValue);
  }
}
