package atg.commerce.order;

import atg.commerce.CommerceException;
import atg.commerce.gifts.GiftlistHandlingInstruction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates, copies, adds and removes the handling instructions of shipping groups.
 */
public class HandlingInstructionManager extends OrderComponent
{
  //-------------------------------------
  // Creating
  //-------------------------------------

  /**
   * Create a handling instruction of the default type.
   * @return the new handling instruction
   * @exception CommerceException if it could not be created
   */
  public HandlingInstruction createHandlingInstruction() throws CommerceException {
    // Null selects the type from getDefaultHandlingInstructionType.
    return createHandlingInstruction(null);
  }

  /**
   * Create a handling instruction of the given type.
   * @param pHandlingInstructionType the type, null for the default type
   * @return the new handling instruction
   * @exception CommerceException if the type is unknown or it could not be created
   */
  public HandlingInstruction createHandlingInstruction(String pHandlingInstructionType)
    throws CommerceException
  {
    String type = (pHandlingInstructionType == null)
      ? getOrderTools().getDefaultHandlingInstructionType() : pHandlingInstructionType;
    return getOrderTools().createHandlingInstruction(type);
  }

  /**
   * Create a handling instruction of the default type for a quantity of an item in a shipping group.
   * @param pShippingGroupId id of the shipping group
   * @param pCommerceItemId id of the commerce item
   * @param pQuantity the quantity, greater than zero
   * @return the new handling instruction
   * @exception CommerceException if a parameter is invalid or it could not be created
   */
  public HandlingInstruction createHandlingInstruction(String pShippingGroupId, String pCommerceItemId,
                                                       long pQuantity)
    throws CommerceException
  {
    return createHandlingInstruction(null, pShippingGroupId, pCommerceItemId, pQuantity);
  }

  /**
   * Create a handling instruction of the given type for a quantity of an item in a shipping group.
   * @param pHandlingInstructionType the type, null for the default type
   * @param pShippingGroupId id of the shipping group
   * @param pCommerceItemId id of the commerce item
   * @param pQuantity the quantity, greater than zero
   * @return the new handling instruction
   * @exception CommerceException if a parameter is invalid or it could not be created
   */
  public HandlingInstruction createHandlingInstruction(String pHandlingInstructionType,
                                                       String pShippingGroupId, String pCommerceItemId,
                                                       long pQuantity)
    throws CommerceException
  {
    // All checks run before anything is created, so bad input never yields a half-filled
    // instruction. The ids are not checked against any order here; that happens in
    // addHandlingInstructionToShippingGroup.
    checkShippingGroupId(pShippingGroupId);
    if (pCommerceItemId == null)
      throw invalid("InvalidCommerceItemIdParameter");
    if (pQuantity <= 0)
      throw invalid("InvalidQuantityParameter");
    HandlingInstruction hi = createHandlingInstruction(pHandlingInstructionType);
    hi.setShippingGroupId(pShippingGroupId);
    hi.setCommerceItemId(pCommerceItemId);
    hi.setQuantity(pQuantity);
    return hi;
  }

  //-------------------------------------
  // Adding and removing
  //-------------------------------------

  /**
   * Add a handling instruction to the shipping group it names; the item it names must be in
   * the order.
   * @param pOrder the order
   * @param pHandlingInstruction the handling instruction
   * @exception CommerceException if a parameter is null or the group or item is not in the order
   */
  public void addHandlingInstructionToShippingGroup(Order pOrder, HandlingInstruction pHandlingInstruction)
    throws CommerceException
  {
    checkOrder(pOrder);
    if (pHandlingInstruction == null)
      throw invalid("InvalidHandlingInstructionParameter");
    // The group id is null-checked before the order is asked for the group.
    ShippingGroup sg = getShippingGroup(pOrder, pHandlingInstruction.getShippingGroupId());
    if (pHandlingInstruction.getCommerceItemId() == null)
      throw invalid("InvalidCommerceItemIdParameter");
    // The result is unused. The call only looks the item up in the order before the instruction is
    // attached.
    pOrder.getCommerceItem(pHandlingInstruction.getCommerceItemId());
    // Added last, so a failed check leaves the group unchanged. Nothing here stops a second
    // instruction for the same item and quantity.
    sg.addHandlingInstruction(pHandlingInstruction);
  }

  /**
   * Remove all handling instructions of a shipping group.
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @exception CommerceException if a parameter is null or the group is not in the order
   */
  public void removeAllHandlingInstructionsFromShippingGroup(Order pOrder, String pShippingGroupId)
    throws CommerceException
  {
    checkOrder(pOrder);
    getShippingGroup(pOrder, pShippingGroupId).removeAllHandlingInstructions();
  }

  /**
   * Remove a handling instruction from a shipping group.
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @param pHandlingInstructionId id of the handling instruction
   * @exception CommerceException if a parameter is null or the group or instruction is not there
   */
  public void removeHandlingInstructionFromShippingGroup(Order pOrder, String pShippingGroupId,
                                                         String pHandlingInstructionId)
    throws CommerceException
  {
    checkOrder(pOrder);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    if (pHandlingInstructionId == null)
      throw invalid("InvalidHandlingInstructionIdParameter");
    // A null result means the group had no instruction with that id. It becomes an
    // InvalidParameterException whose message takes the instruction id and the group id.
    if (sg.removeHandlingInstruction(pHandlingInstructionId) == null) {
      Object[] args = { pHandlingInstructionId, pShippingGroupId };
      throw new InvalidParameterException(msg("HandlingInstructionNotFound", args));
    }
  }

  /**
   * Remove the handling instructions of a shipping group that name a commerce item.
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @param pCommerceItemId id of the commerce item
   * @exception CommerceException if a parameter is null or the group is not in the order
   */
  public void removeHandlingInstructionsFromShippingGroup(Order pOrder, String pShippingGroupId,
                                                          String pCommerceItemId)
    throws CommerceException
  {
    checkOrder(pOrder);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    if (pCommerceItemId == null)
      throw invalid("InvalidCommerceItemIdParameter");
    // The loop walks a separate list, so removing from the group does not disturb the iteration.
    // With no matching instructions nothing is removed and no error is raised.
    for (Iterator iter = getHandlingInstructionsForCommerceItem(sg, pCommerceItemId).iterator();
         iter.hasNext();) {
      sg.removeHandlingInstruction(((HandlingInstruction) iter.next()).getId());
    }
  }

  //-------------------------------------
  // Copying and listing
  //-------------------------------------

  /**
   * Copy a handling instruction: a new instance of its class with a new id and the same values.
   * @param pHandlingInstruction the handling instruction to copy
   * @return the copy, or null when pHandlingInstruction is null or the copy could not be made
   */
  public HandlingInstruction copyHandlingInstruction(HandlingInstruction pHandlingInstruction) {
    if (pHandlingInstruction == null)
      return null;
    HandlingInstruction copy;
    try {
      // The copy needs a public no-argument constructor on the source's class. Any failure is
      // logged and null is returned rather than thrown.
      copy = (HandlingInstruction) pHandlingInstruction.getClass().newInstance();
    }
    catch (Exception exc) {
      if (isLoggingError())
        logError(exc);
      return null;
    }
    // The copy gets a fresh id but keeps the group and item ids, so it names the same group and
    // item until the caller changes them.
    copy.setId(getOrderTools().generateId());
    copy.setHandlingInstructionClassType(pHandlingInstruction.getHandlingInstructionClassType());
    copy.setShippingGroupId(pHandlingInstruction.getShippingGroupId());
    copy.setCommerceItemId(pHandlingInstruction.getCommerceItemId());
    copy.setQuantity(pHandlingInstruction.getQuantity());
    copy.setHandlingMethod(pHandlingInstruction.getHandlingMethod());
    // The copy has the source's class, so the cast holds. Fields that other subclasses add are not
    // copied.
    if (pHandlingInstruction instanceof GiftlistHandlingInstruction) {
      GiftlistHandlingInstruction src = (GiftlistHandlingInstruction) pHandlingInstruction;
      ((GiftlistHandlingInstruction) copy).setGiftlistId(src.getGiftlistId());
      ((GiftlistHandlingInstruction) copy).setGiftlistItemId(src.getGiftlistItemId());
    }
    return copy;
  }

  /**
   * Get the handling instructions of a shipping group that name a commerce item.
   * @param pShippingGroup the shipping group
   * @param pCommerceItemId id of the commerce item
   * @return a new list of those handling instructions (empty when the group is null)
   */
  public List getHandlingInstructionsForCommerceItem(ShippingGroup pShippingGroup, String pCommerceItemId) {
    // A new list is always returned, so callers may change it without touching the group. A null
    // group or item id gives an empty list.
    List his = new ArrayList();
    if (pShippingGroup == null || pCommerceItemId == null)
      return his;
    for (Iterator iter = pShippingGroup.getHandlingInstructions().iterator(); iter.hasNext();) {
      HandlingInstruction hi = (HandlingInstruction) iter.next();
      // equals is called on the argument, so instructions whose item id is null never match.
      if (pCommerceItemId.equals(hi.getCommerceItemId()))
        his.add(hi);
    }
    return his;
  }

  //-------------------------------------
  // Helpers
  //-------------------------------------

  /** The shipping group of the order with that id; null id -> InvalidParameterException. */
  private ShippingGroup getShippingGroup(Order pOrder, String pShippingGroupId) throws CommerceException {
    // A null id is rejected here before the order is asked for the group.
    checkShippingGroupId(pShippingGroupId);
    return pOrder.getShippingGroup(pShippingGroupId);
  }

  private void checkShippingGroupId(String pShippingGroupId) throws InvalidParameterException {
    if (pShippingGroupId == null)
      throw invalid("InvalidShippingGroupIdParameter");
  }
}
