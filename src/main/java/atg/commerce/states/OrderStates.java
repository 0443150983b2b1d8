package atg.commerce.states;

/**
 * A set of named states; a state's value is the index of its name.
 */
public class OrderStates
{
  private String[] mStateNames;

  /**
   * Creates the states.
   * @param pStateNames the state names, in value order
   */
  public OrderStates(String[] pStateNames) {
    // The array is kept, not copied, so later changes to it change these states.
    mStateNames = pStateNames;
  }

  /**
   * Returns the value of a state name, ignoring case.
   * @param pName the state name
   * @return the value, or -1 when the name is unknown
   */
  public int getStateValue(String pName) {
    if (pName == null)
      return -1;
    for (int i = 0; i < mStateNames.length; i++) {
      // The first match wins, so names differing only in case map to the lower index.
      if (mStateNames[i].equalsIgnoreCase(pName))
        return i;
    }
    return -1;
  }

  /**
   * Returns the upper case name of a state value.
   * @param pValue the state value
   * @return the name, or null when the value is unknown
   */
  public String getStateString(int pValue) {
    if (pValue < 0 || pValue >= mStateNames.length)
      return null;
    // The stored case does not matter. For example, order state 0 gives "INCOMPLETE".
    return mStateNames[pValue].toUpperCase();
  }
}
