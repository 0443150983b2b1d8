package atg.commerce.order;

/**
 * A special handling of a commerce item quantity in a shipping group.
 */
public class HandlingInstruction extends CommerceIdentifierImpl
{
  /**
   * The type name is stored apart from the Java class, and nothing here keeps the two in step.
   */
  private String mHandlingInstructionClassType;
  /**
   * Group and item are held as ids, not references. HandlingInstructionManager looks them up in
   * the order only when the instruction is added to a group.
   */
  private String mShippingGroupId;
  private String mCommerceItemId;
  private String mHandlingMethod;
  /**
   * Not checked here. The manager's create methods reject zero or negative values, but this setter
   * does not.
   */
  private long mQuantity;

  /** Creates an empty handling instruction. */
  public HandlingInstruction() {
  }

  /** Returns the handling instruction type name. */
  public String getHandlingInstructionClassType() {
    return mHandlingInstructionClassType;
  }

  /** Sets the handling instruction type name. */
  public void setHandlingInstructionClassType(String pHandlingInstructionClassType) {
    mHandlingInstructionClassType = pHandlingInstructionClassType;
  }

  /** Returns the shipping group id. */
  public String getShippingGroupId() {
    return mShippingGroupId;
  }

  /** Sets the shipping group id. */
  public void setShippingGroupId(String pShippingGroupId) {
    mShippingGroupId = pShippingGroupId;
  }

  /** Returns the commerce item id. */
  public String getCommerceItemId() {
    return mCommerceItemId;
  }

  /** Sets the commerce item id. */
  public void setCommerceItemId(String pCommerceItemId) {
    mCommerceItemId = pCommerceItemId;
  }

  /** Returns the handling method. */
  public String getHandlingMethod() {
    return mHandlingMethod;
  }

  /** Sets the handling method. */
  public void setHandlingMethod(String pHandlingMethod) {
    mHandlingMethod = pHandlingMethod;
  }

  /** Returns the quantity. */
  public long getQuantity() {
    return mQuantity;
  }

  /** Sets the quantity. */
  public void setQuantity(long pQuantity) {
    mQuantity = pQuantity;
  }
}
