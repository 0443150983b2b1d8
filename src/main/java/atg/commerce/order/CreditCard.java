package atg.commerce.order;

/**
 * A payment group paid by credit card.
 */
public class CreditCard extends PaymentGroup
{
  private String mCreditCardNumber;
  private String mCreditCardType;
  /**
   * Month and year are plain strings with no format or range check, so "1" and "01" are kept as
   * different values.
   */
  private String mExpirationMonth;
  private String mExpirationYear;

  /** Creates an empty credit card. */
  public CreditCard() {
  }

  /** Returns the card number. */
  public String getCreditCardNumber() {
    return mCreditCardNumber;
  }

  /** Sets the card number. */
  public void setCreditCardNumber(String pCreditCardNumber) {
    mCreditCardNumber = pCreditCardNumber;
  }

  /** Returns the card type. */
  public String getCreditCardType() {
    return mCreditCardType;
  }

  /** Sets the card type. */
  public void setCreditCardType(String pCreditCardType) {
    mCreditCardType = pCreditCardType;
  }

  /** Returns the expiration month. */
  public String getExpirationMonth() {
    return mExpirationMonth;
  }

  /** Sets the expiration month. */
  public void setExpirationMonth(String pExpirationMonth) {
    mExpirationMonth = pExpirationMonth;
  }

  /** Returns the expiration year. */
  public String getExpirationYear() {
    return mExpirationYear;
  }

  /** Sets the expiration year. */
  public void setExpirationYear(String pExpirationYear) {
    mExpirationYear = pExpirationYear;
  }
}
