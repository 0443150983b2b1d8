package atg.commerce.gifts;

import atg.commerce.order.HandlingInstruction;

/**
 * A handling instruction for an item bought from a gift list.
 */
public class GiftlistHandlingInstruction extends HandlingInstruction
{
  /**
   * Both ids stay null until they are set. The setters store any value, null included, and never
   * check the two ids against each other.
   */
  private String mGiftlistId;
  private String mGiftlistItemId;

  /** Creates an empty gift list handling instruction. */
  public GiftlistHandlingInstruction() {
  }

  /** Returns the gift list id. */
  public String getGiftlistId() {
    return mGiftlistId;
  }

  /** Sets the gift list id. */
  public void setGiftlistId(String pGiftlistId) {
    mGiftlistId = pGiftlistId;
  }

  /** Returns the gift list item id. */
  public String getGiftlistItemId() {
    return mGiftlistItemId;
  }

  /** Sets the gift list item id. */
  public void setGiftlistItemId(String pGiftlistItemId) {
    mGiftlistItemId = pGiftlistItemId;
  }
}
