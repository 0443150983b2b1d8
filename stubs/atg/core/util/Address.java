// Stand-in for the host platform's address bean: nine String properties, equal when all are equal.
package atg.core.util;

/**
 * A postal address.
 */
public class Address
{
  private String mFirstName;
  private String mMiddleName;
  private String mLastName;
  private String mAddress1;
  private String mAddress2;
  private String mCity;
  private String mState;
  private String mPostalCode;
  private String mCountry;

  /** @return the first name */
  public String getFirstName() { return mFirstName; }

  /** @param pFirstName the first name */
  public void setFirstName(String pFirstName) { mFirstName = pFirstName; }

  /** @return the middle name */
  public String getMiddleName() { return mMiddleName; }

  /** @param pMiddleName the middle name */
  public void setMiddleName(String pMiddleName) { mMiddleName = pMiddleName; }

  /** @return the last name */
  public String getLastName() { return mLastName; }

  /** @param pLastName the last name */
  public void setLastName(String pLastName) { mLastName = pLastName; }

  /** @return the first address line */
  public String getAddress1() { return mAddress1; }

  /** @param pAddress1 the first address line */
  public void setAddress1(String pAddress1) { mAddress1 = pAddress1; }

  /** @return the second address line */
  public String getAddress2() { return mAddress2; }

  /** @param pAddress2 the second address line */
  public void setAddress2(String pAddress2) { mAddress2 = pAddress2; }

  /** @return the city */
  public String getCity() { return mCity; }

  /** @param pCity the city */
  public void setCity(String pCity) { mCity = pCity; }

  /** @return the state */
  public String getState() { return mState; }

  /** @param pState the state */
  public void setState(String pState) { mState = pState; }

  /** @return the postal code */
  public String getPostalCode() { return mPostalCode; }

  /** @param pPostalCode the postal code */
  public void setPostalCode(String pPostalCode) { mPostalCode = pPostalCode; }

  /** @return the country */
  public String getCountry() { return mCountry; }

  /** @param pCountry the country */
  public void setCountry(String pCountry) { mCountry = pCountry; }

  /** The fields in a fixed order. */
  private String[] fields() {
    return new String[] { mFirstName, mMiddleName, mLastName, mAddress1, mAddress2,
                          mCity, mState, mPostalCode, mCountry };
  }

  /**
   * Equal when all nine properties are equal (nulls included)
   * @param pOther the other object
   * @return true when equal
   */
  public boolean equals(Object pOther) {
    if (this == pOther)
      return true;
    if (pOther == null || pOther.getClass() != getClass())
      return false;
    String[] mine = fields();
    String[] theirs = ((Address) pOther).fields();
    for (int i = 0; i < mine.length; i++) {
      if (mine[i] == null ? theirs[i] != null : !mine[i].equals(theirs[i]))
        return false;
    }
    return true;
  }

  /**
   * Hash over all nine properties
   * @return the hash code
   */
  public int hashCode() {
    int hash = 17;
    String[] mine = fields();
    for (int i = 0; i < mine.length; i++)
      hash = 31 * hash + (mine[i] == null ? 0 : mine[i].hashCode());
    return hash;
  }

  /**
   * The properties in one line
   * @return the text
   */
  public String toString() {
    return "Address[firstName=" + mFirstName + ", middleName=" + mMiddleName + ", lastName=" + mLastName
      + ", address1=" + mAddress1 + ", address2=" + mAddress2 + ", city=" + mCity + ", state=" + mState
      + ", postalCode=" + mPostalCode + ", country=" + mCountry + "]";
  }
}
