package atg.commerce.pricing;

/**
 * A price with an amount and a currency.
 */
public class AmountInfo
{
  /**
   * The amount stays 0.0 and the currency code null until set. Amounts are doubles, so sums can
   * carry rounding error.
   */
  private double mAmount;
  private String mCurrencyCode;

  /** Creates an empty price. */
  public AmountInfo() {
  }

  /** Returns the amount. */
  public double getAmount() {
    return mAmount;
  }

  /** Sets the amount. */
  public void setAmount(double pAmount) {
    mAmount = pAmount;
  }

  /** Returns the currency code. */
  public String getCurrencyCode() {
    return mCurrencyCode;
  }

  /** Sets the currency code. */
  public void setCurrencyCode(String pCurrencyCode) {
    mCurrencyCode = pCurrencyCode;
  }
}
