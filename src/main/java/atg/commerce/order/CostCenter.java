package atg.commerce.order;

/**
 * A cost center an order is charged to.
 */
public class CostCenter extends CommerceIdentifierImpl
{
  private String mIdentifier;
  private String mDescription;
  /**
   * Stored as given. Nothing here checks its sign or ties it to the amount of the order charged to
   * this cost center.
   */
  private double mAmount;

  /** Creates an empty cost center. */
  public CostCenter() {
  }

  /** Returns the identifier. */
  public String getIdentifier() {
    return mIdentifier;
  }

  /** Sets the identifier. */
  public void setIdentifier(String pIdentifier) {
    mIdentifier = pIdentifier;
  }

  /** Returns the description. */
  public String getDescription() {
    return mDescription;
  }

  /** Sets the description. */
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  /** Returns the amount. */
  public double getAmount() {
    return mAmount;
  }

  /** Sets the amount. */
  public void setAmount(double pAmount) {
    mAmount = pAmount;
  }
}
