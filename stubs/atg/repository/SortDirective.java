// Stand-in for the host platform's query sort directive: one property and a direction.
package atg.repository;

/**
 * Sort by one property in one direction.
 */
public class SortDirective
{
  /** Ascending order. */
  public static final int DIR_ASCENDING = 1;

  /** Descending order. */
  public static final int DIR_DESCENDING = 2;

  /** The property to sort by. */
  private String mPropertyName;

  /** The direction. */
  private int mDirection;

  /**
   * Construct
   * @param pPropertyName the property to sort by
   * @param pDirection DIR_ASCENDING or DIR_DESCENDING
   */
  public SortDirective(String pPropertyName, int pDirection) {
    mPropertyName = pPropertyName;
    mDirection = pDirection;
  }

  /**
   * The property to sort by
   * @return the property name
   */
  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * The direction
   * @return DIR_ASCENDING or DIR_DESCENDING
   */
  public int getDirection() {
    return mDirection;
  }
}
