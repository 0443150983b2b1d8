package atg.commerce.order;

/**
 * A payment group paid by gift certificate.
 */
public class GiftCertificate extends PaymentGroup
{
  /**
   * Profile id and certificate number are independent strings. Nothing here checks that the
   * certificate belongs to that profile.
   */
  private String mProfileId;
  private String mGiftCertificateNumber;

  /** Creates an empty gift certificate. */
  public GiftCertificate() {
  }

  /** Returns the id of the owner's profile. */
  public String getProfileId() {
    return mProfileId;
  }

  /** Sets the id of the owner's profile. */
  public void setProfileId(String pProfileId) {
    mProfileId = pProfileId;
  }

  /** Returns the certificate number. */
  public String getGiftCertificateNumber() {
    return mGiftCertificateNumber;
  }

  /** Sets the certificate number. */
  public void setGiftCertificateNumber(String pGiftCertificateNumber) {
    mGiftCertificateNumber = pGiftCertificateNumber;
  }
}
