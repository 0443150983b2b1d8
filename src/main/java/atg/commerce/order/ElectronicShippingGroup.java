package atg.commerce.order;

/**
 * A shipping group delivered by email.
 */
public class ElectronicShippingGroup extends ShippingGroup
{
  private String mEmailAddress;

  /** Creates an empty electronic shipping group. */
  public ElectronicShippingGroup() {
  }

  /** Returns the email address. */
  public String getEmailAddress() {
    return mEmailAddress;
  }

  /** Sets the email address. */
  public void setEmailAddress(String pEmailAddress) {
    // Stored as given, with no format check. Null is accepted.
    mEmailAddress = pEmailAddress;
  }
}
