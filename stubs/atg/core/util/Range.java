// Stand-in for the host platform's range of long values (low and high bound).
package atg.core.util;

/**
 * A range with a low and a high bound.
 */
public class Range
{
  /** The low bound. */
  private long mLowBound;

  /** The high bound. */
  private long mHighBound;

  /**
   * An empty range (0, 0)
   */
  public Range() {
  }

  /**
   * A range with bounds
   * @param pLow the low bound
   * @param pHigh the high bound
   */
  public Range(long pLow, long pHigh) {
    mLowBound = pLow;
    mHighBound = pHigh;
  }

  /** @return the low bound */
  public long getLowBound() {
    return mLowBound;
  }

  /** @param pLowBound the low bound */
  public void setLowBound(long pLowBound) {
    mLowBound = pLowBound;
  }

  /** @return the high bound */
  public long getHighBound() {
    return mHighBound;
  }

  /** @param pHighBound the high bound */
  public void setHighBound(long pHighBound) {
    mHighBound = pHighBound;
  }
}
