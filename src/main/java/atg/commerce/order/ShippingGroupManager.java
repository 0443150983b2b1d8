package atg.commerce.order;

import atg.commerce.CommerceException;
import atg.commerce.pricing.ShippingPriceInfo;
import atg.core.util.Address;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates shipping groups, adds them to and removes them from orders, splits and
 * clones them, and keeps the shipping costs that payment groups pay for them.
 */
public class ShippingGroupManager extends OrderComponent
{
  //-------------------------------------
  // CommerceItemManager
  //-------------------------------------
  private CommerceItemManager mCommerceItemManager = null;

  /**
   * Returns the CommerceItemManager, which keeps the item quantities of shipping groups
   * @return the CommerceItemManager
   */
  public CommerceItemManager getCommerceItemManager() {
    return mCommerceItemManager;
  }

  /**
   * Sets the CommerceItemManager
   * @param pCommerceItemManager the CommerceItemManager
   */
  public void setCommerceItemManager(CommerceItemManager pCommerceItemManager) {
    mCommerceItemManager = pCommerceItemManager;
  }

  //-------------------------------------
  // Creating shipping groups
  //-------------------------------------

  /**
   * Create a shipping group of the default type.
   * @return the new shipping group
   * @exception CommerceException if the shipping group could not be created
   */
  public ShippingGroup createShippingGroup() throws CommerceException {
    // A null price info makes the three-argument overload create a new one of the default class.
    return createShippingGroup(getOrderTools().getDefaultShippingGroupType(), null);
  }

  /**
   * Create a shipping group of the given type with a new default shipping price info.
   * @param pShippingGroupType a type known to OrderTools
   * @return the new shipping group
   * @exception CommerceException if the shipping group could not be created
   */
  public ShippingGroup createShippingGroup(String pShippingGroupType) throws CommerceException {
    return createShippingGroup(pShippingGroupType, null);
  }

  /**
   * Create a shipping group of the given type with the given price info.
   * @param pShippingGroupType a type known to OrderTools
   * @param pPriceInfo the price info; null for a new one of the default class
   * @return the new shipping group
   * @exception CommerceException if the shipping group could not be created
   */
  public ShippingGroup createShippingGroup(String pShippingGroupType, ShippingPriceInfo pPriceInfo)
    throws CommerceException
  {
    ShippingGroup sg = getOrderTools().createShippingGroup(pShippingGroupType);
    // A given price info is set as it is, so two groups created with one object share it.
    sg.setPriceInfo((pPriceInfo == null)
                    ? (ShippingPriceInfo) createPriceInfo(getOrderTools().getDefaultShippingPriceInfoClass())
                    : pPriceInfo);
    return sg;
  }

  /**
   * Create a copy of a shipping group: a new group of the same type with the description,
   * shipping method and address (or email address) of the source, a new price info, and no
   * relationships or handling instructions.
   * @param pShippingGroup the group to copy
   * @return the copy, not added to any order
   * @exception CommerceException if the copy could not be created
   */
  public ShippingGroup cloneShippingGroup(ShippingGroup pShippingGroup) throws CommerceException {
    checkNotNull(pShippingGroup, "InvalidShippingGroupParameter");
    String type = pShippingGroup.getShippingGroupClassType();
    if (type == null)
      type = getOrderTools().getTypeForClass(pShippingGroup.getClass().getName());
    // When no type name is known, the copy falls back to the default type and may be of another
    // class.
    ShippingGroup copy = (type == null) ? createShippingGroup() : createShippingGroup(type);
    copy.setDescription(pShippingGroup.getDescription());
    copy.setShippingMethod(pShippingGroup.getShippingMethod());
    // The address is copied only when both groups are hardgood. The copy always gets its own
    // Address object, which stays empty when the source has none.
    if (pShippingGroup instanceof HardgoodShippingGroup && copy instanceof HardgoodShippingGroup) {
      Address address = new Address();
      Address srcAddress = ((HardgoodShippingGroup) pShippingGroup).getShippingAddress();
      if (srcAddress != null)
        OrderTools.copyAddress(srcAddress, address);
      ((HardgoodShippingGroup) copy).setShippingAddress(address);
    }
    else if (pShippingGroup instanceof ElectronicShippingGroup && copy instanceof ElectronicShippingGroup) {
      ((ElectronicShippingGroup) copy).setEmailAddress(((ElectronicShippingGroup) pShippingGroup).getEmailAddress());
    }
    return copy;
  }

  /**
   * Copy a shipping group of a source order for a destination order being merged into.
   * The copy is a clone without handling instructions; the caller adds it.
   * @param pSrcOrder the source order
   * @param pDestOrder the destination order
   * @param pShippingGroup the group of the source order
   * @return the copy
   * @exception CommerceException if a parameter is null or the copy could not be created
   */
  public ShippingGroup mergeOrdersCopyShippingGroup(Order pSrcOrder, Order pDestOrder,
                                                    ShippingGroup pShippingGroup)
    throws CommerceException
  {
    checkNotNull(pSrcOrder, "InvalidOrderParameter");
    checkNotNull(pDestOrder, "InvalidOrderParameter");
    return cloneShippingGroup(pShippingGroup);
  }

  //-------------------------------------
  // Adding and removing shipping groups
  //-------------------------------------

  /**
   * Add a shipping group to an order.
   * @param pOrder the order
   * @param pShippingGroup the group to add
   * @exception CommerceException if a parameter is null
   */
  public void addShippingGroupToOrder(Order pOrder, ShippingGroup pShippingGroup) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pShippingGroup, "InvalidShippingGroupParameter");
    pOrder.addShippingGroup(pShippingGroup);
  }

  /**
   * Remove a shipping group and all its relationships from an order.
   * @param pOrder the order
   * @param pShippingGroupId id of the group
   * @exception CommerceException if a parameter is null or the order has no such group
   */
  public void removeShippingGroupFromOrder(Order pOrder, String pShippingGroupId) throws CommerceException {
    // Relationships go first: they are found through the order's group, which must still be there.
    removeAllRelationshipsFromShippingGroup(pOrder, pShippingGroupId);
    pOrder.removeShippingGroup(pShippingGroupId);
  }

  /**
   * Remove all shipping groups, with their relationships, from an order.
   * @param pOrder the order
   * @exception CommerceException if the order is null
   */
  public void removeAllShippingGroupsFromOrder(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    // Iterates a copy because each removal shrinks the order's own list.
    for (Iterator iter = new ArrayList(pOrder.getShippingGroups()).iterator(); iter.hasNext();) {
      removeShippingGroupFromOrder(pOrder, ((ShippingGroup) iter.next()).getId());
    }
  }

  /**
   * Remove the shipping groups that hold no commerce items; a group that is the order's only
   * one stays.
   * @param pOrder the order
   * @exception CommerceException if the order is null
   */
  public void removeEmptyShippingGroups(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    for (Iterator iter = new ArrayList(pOrder.getShippingGroups()).iterator(); iter.hasNext();) {
      ShippingGroup sg = (ShippingGroup) iter.next();
      // The count is read again on every pass, so when all groups are empty the last one stays.
      // Three empty groups lose two.
      if (sg.getCommerceItemRelationshipCount() == 0 && pOrder.getShippingGroupCount() > 1)
        removeShippingGroupFromOrder(pOrder, sg.getId());
    }
  }

  /**
   * Remove all relationships of a shipping group: its commerce item relationships and the
   * shipping costs that payment groups pay for it.
   * @param pOrder the order
   * @param pShippingGroupId id of the group
   * @exception CommerceException if a parameter is null or the order has no such group
   */
  public void removeAllRelationshipsFromShippingGroup(Order pOrder, String pShippingGroupId)
    throws CommerceException
  {
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    // Iterates a copy because removing an item may change the group's list.
    for (Iterator iter = new ArrayList(sg.getCommerceItemRelationships()).iterator(); iter.hasNext();) {
      getCommerceItemManager().removeItemFromShippingGroupInternal(pOrder,
        (ShippingGroupCommerceItemRelationship) iter.next());
    }
    // Iterates a copy: removeShippingCostFromPaymentGroupInternal removes the relationship from
    // this very list.
    for (Iterator iter = new ArrayList(sg.getPaymentGroupRelationships()).iterator(); iter.hasNext();) {
      removeShippingCostFromPaymentGroupInternal(pOrder, (PaymentGroupShippingGroupRelationship) iter.next());
    }
  }

  //-------------------------------------
  // Relationships
  //-------------------------------------

  /**
   * Get the shipping group relationships of an order: its ShippingGroupCommerceItemRelationships
   * and PaymentGroupShippingGroupRelationships.
   * @param pOrder the order
   * @return the relationships
   * @exception CommerceException if the order is null
   */
  public List getAllShippingGroupRelationships(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    List rels = new ArrayList();
    for (Iterator iter = pOrder.getRelationships().iterator(); iter.hasNext();) {
      Object rel = iter.next();
      // Relationships of other kinds in the order are left out.
      if (rel instanceof ShippingGroupCommerceItemRelationship || rel instanceof PaymentGroupShippingGroupRelationship)
        rels.add(rel);
    }
    return rels;
  }

  /**
   * Get the relationship of a commerce item and a shipping group.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the group
   * @return the relationship
   * @exception CommerceException if a parameter is null or there is no such relationship
   */
  public ShippingGroupCommerceItemRelationship getShippingGroupCommerceItemRelationship(
    Order pOrder, String pCommerceItemId, String pShippingGroupId)
    throws CommerceException
  {
    checkNotNull(pCommerceItemId, "InvalidCommerceItemIdParameter");
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    for (Iterator iter = sg.getCommerceItemRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      // The first relationship for the item wins. Relationships without an item are skipped.
      if (rel.getCommerceItem() != null && pCommerceItemId.equals(rel.getCommerceItem().getId()))
        return rel;
    }
    throw relNotFound("ShippingGroupCommerceItemRelNotFound", pCommerceItemId, pShippingGroupId);
  }

  /**
   * The quantity of an item that no type 100 (quantity) shipping relationship holds.
   * @param pItem the item
   * @return its quantity minus the quantities of its quantity relationships; 0 for null
   */
  public long getRemainingQuantityForShippingGroup(CommerceItem pItem) {
    if (pItem == null)
      return 0;
    // Unlike the type 101 getQuantity, the result is not clamped. Quantity 5 with fixed
    // relationships of 3 and 4 gives -2.
    long quantity = pItem.getQuantity();
    for (Iterator iter = pItem.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      if (rel.getRelationshipType() == 100)
        quantity -= rel.getQuantity();
    }
    return quantity;
  }

  /**
   * Get the first shipping group of a list with the given description.
   * @param pShippingGroups the groups to search
   * @param pDescription the description
   * @return the group, or null when none has it
   * @exception CommerceException never by this implementation
   */
  public ShippingGroup getShippingGroupByDescription(List pShippingGroups, String pDescription)
    throws CommerceException
  {
    if (pShippingGroups == null)
      return null;
    for (Iterator iter = pShippingGroups.iterator(); iter.hasNext();) {
      ShippingGroup sg = (ShippingGroup) iter.next();
      String description = sg.getDescription();
      // A null description matches only groups whose description is also null.
      if ((pDescription == null) ? description == null : pDescription.equals(description))
        return sg;
    }
    return null;
  }

  //-------------------------------------
  // Splitting shipping groups
  //-------------------------------------

  /**
   * Move the given quantities of items from a shipping group into a new clone of it,
   * added to the order.
   * @param pOrder the order
   * @param pShippingGroupId id of the group to split
   * @param pItemIds ids of the items to move
   * @param pQuantities the quantity to move of each item
   * @return a List holding the source group and the new group
   * @exception CommerceException if a parameter is invalid or a group holds less than is moved
   */
  public List splitShippingGroup(Order pOrder, String pShippingGroupId, String[] pItemIds, long[] pQuantities)
    throws CommerceException
  {
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    // An implicit group has no relationships to move, so they are created before the split.
    if (isImplicit(pOrder, sg))
      return splitShippingGroupWithImplicitRelationships(pOrder, sg, pItemIds, pQuantities);
    return split(pOrder, sg, pItemIds, pQuantities);
  }

  /**
   * Move the whole quantities that a shipping group holds of the given items into a new clone of
   * it, added to the order.
   * @param pOrder the order
   * @param pShippingGroupId id of the group to split
   * @param pItemIds ids of the items to move
   * @return a List holding the source group and the new group
   * @exception CommerceException if a parameter is invalid or the group does not hold an item
   */
  public List splitShippingGroup(Order pOrder, String pShippingGroupId, String[] pItemIds)
    throws CommerceException
  {
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    checkNotNull(pItemIds, "InvalidCommerceItemIdParameter");
    long[] quantities = new long[pItemIds.length];
    for (int i = 0; i < pItemIds.length; i++) {
      CommerceItem item = getItem(pOrder, pItemIds[i]);
      // Implicit groups hold the whole item quantity; otherwise only the group's relationship
      // quantity moves, and a missing relationship throws here.
      quantities[i] = isImplicit(pOrder, sg) ? item.getQuantity()
        : getShippingGroupCommerceItemRelationship(pOrder, item.getId(), pShippingGroupId).getQuantity();
    }
    // Goes back through the four-argument overload, which checks for an implicit group again.
    return splitShippingGroup(pOrder, pShippingGroupId, pItemIds, quantities);
  }

  /**
   * Split the order's only shipping group while it holds its items implicitly: first every item
   * of the order gets a quantity relationship to the group for its whole quantity, then the
   * given quantities move into a new group.
   * @param pOrder the order
   * @param pShippingGroup the group to split
   * @param pItemIds ids of the items to move
   * @param pQuantities the quantity to move of each item
   * @return a List holding the source group and the new group
   * @exception CommerceException if a parameter is invalid or more than an item's quantity is moved
   */
  public List splitShippingGroupWithImplicitRelationships(Order pOrder, ShippingGroup pShippingGroup,
                                                          String[] pItemIds, long[] pQuantities)
    throws CommerceException
  {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pShippingGroup, "InvalidShippingGroupParameter");
    // Checked before any relationship is added, so bad input leaves the order unchanged; split
    // checks again afterwards.
    checkSplitParameters(pOrder, pItemIds, pQuantities);
    for (Iterator iter = new ArrayList(pOrder.getCommerceItems()).iterator(); iter.hasNext();) {
      CommerceItem item = (CommerceItem) iter.next();
      // An item of quantity 0 gets no relationship, so naming it in pItemIds makes the split fail.
      if (item.getQuantity() > 0)
        getCommerceItemManager().addItemQuantityToShippingGroup(pOrder, item.getId(), pShippingGroup.getId(),
                                                                item.getQuantity());
    }
    return split(pOrder, pShippingGroup, pItemIds, pQuantities);
  }

  //-------------------------------------
  // Shipping costs in payment groups
  //-------------------------------------

  /**
   * Add an amount of a shipping group's cost to a payment group (relationship type 300);
   * an existing amount relationship grows by it.
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @param pPaymentGroupId id of the payment group
   * @param pAmount the amount, not negative
   * @exception CommerceException if a parameter is invalid or the groups have a remaining relationship
   */
  public void addShippingCostAmountToPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId,
                                                  double pAmount)
    throws CommerceException
  {
    // Zero passes and still creates an empty amount relationship when none exists.
    if (pAmount < 0)
      throw invalid("InvalidAmountParameter");
    // Returns the existing relationship when there is one, so amounts add up: 5 then 3 gives 8.
    PaymentGroupShippingGroupRelationship rel = addShippingCost(pOrder, pShippingGroupId, pPaymentGroupId, 300);
    rel.setAmount(rel.getAmount() + pAmount);
  }

  /**
   * Make a payment group pay what remains of a shipping group's cost (relationship type 301).
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @param pPaymentGroupId id of the payment group
   * @exception CommerceException if a parameter is invalid or the groups have an amount relationship
   */
  public void addRemainingShippingCostToPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId)
    throws CommerceException
  {
    // A repeated call finds the existing relationship and changes nothing.
    addShippingCost(pOrder, pShippingGroupId, pPaymentGroupId, 301);
  }

  /**
   * Remove an amount of a shipping group's cost from a payment group; the relationship goes
   * when nothing is left.
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @param pPaymentGroupId id of the payment group
   * @param pAmount the amount, greater than zero
   * @exception CommerceException if a parameter is invalid or there is no amount relationship
   */
  public void removeShippingCostAmountFromPaymentGroup(Order pOrder, String pShippingGroupId, String pPaymentGroupId,
                                                       double pAmount)
    throws CommerceException
  {
    if (pAmount <= 0)
      throw invalid("InvalidAmountParameter");
    // Only an amount relationship (300) qualifies; a remaining one (301) counts as not found.
    PaymentGroupShippingGroupRelationship rel = getShippingCost(pOrder, pShippingGroupId, pPaymentGroupId, 300);
    double amount = rel.getAmount() - pAmount;
    // Amount 8 minus 3 leaves 5; minus 8 or more removes the relationship rather than leaving zero
    // or a negative amount.
    if (amount <= 0)
      removeShippingCostFromPaymentGroupInternal(pOrder, rel);
    else
      rel.setAmount(amount);
  }

  /**
   * Remove the remaining shipping cost relationship of a payment group and a shipping group.
   * @param pOrder the order
   * @param pShippingGroupId id of the shipping group
   * @param pPaymentGroupId id of the payment group
   * @exception CommerceException if a parameter is invalid or there is no remaining relationship
   */
  public void removeRemainingShippingCostFromPaymentGroup(Order pOrder, String pShippingGroupId,
                                                          String pPaymentGroupId)
    throws CommerceException
  {
    removeShippingCostFromPaymentGroupInternal(pOrder,
      getShippingCost(pOrder, pShippingGroupId, pPaymentGroupId, 301));
  }

  /**
   * Remove a shipping cost relationship from the order, its payment group and its shipping group.
   * @param pOrder the order
   * @param pRel the relationship
   * @exception CommerceException if a parameter is null or the order does not hold the relationship
   */
  public void removeShippingCostFromPaymentGroupInternal(Order pOrder, PaymentGroupShippingGroupRelationship pRel)
    throws CommerceException
  {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pRel, "InvalidRelationshipParameter");
    // Either end may be unset, so each unlink is guarded; the order's copy is always removed.
    if (pRel.getPaymentGroup() != null)
      pRel.getPaymentGroup().removeShippingGroupRelationship(pRel.getId());
    if (pRel.getShippingGroup() != null)
      pRel.getShippingGroup().removePaymentGroupRelationship(pRel.getId());
    pOrder.removeRelationship(pRel.getId());
  }

  //-------------------------------------
  // Helpers
  //-------------------------------------

  /** True when the group is the order's only one and holds its items implicitly (no relationships). */
  private boolean isImplicit(Order pOrder, ShippingGroup pShippingGroup) {
    // The order must have exactly one group and that group no relationships; with two groups, an
    // empty one is just empty.
    return pShippingGroup.getCommerceItemRelationshipCount() == 0 && pOrder.getShippingGroupCount() == 1;
  }

  /** Checks the item ids (all of the order) and quantities (one each, not negative) of a split. */
  private void checkSplitParameters(Order pOrder, String[] pItemIds, long[] pQuantities) throws CommerceException {
    checkNotNull(pItemIds, "InvalidCommerceItemIdParameter");
    // Each item id needs exactly one quantity at the same index.
    if (pQuantities == null || pQuantities.length != pItemIds.length)
      throw invalid("InvalidQuantityParameter");
    for (int i = 0; i < pItemIds.length; i++) {
      // Called only for its check that the id is not null.
      getItem(pOrder, pItemIds[i]);
      if (pQuantities[i] < 0)
        throw invalid("InvalidQuantityParameter");
    }
  }

  /** Moves the quantities of the items from the group into a new clone added to the order. */
  private List split(Order pOrder, ShippingGroup pShippingGroup, String[] pItemIds, long[] pQuantities)
    throws CommerceException
  {
    checkSplitParameters(pOrder, pItemIds, pQuantities);
    ShippingGroupCommerceItemRelationship[] rels = new ShippingGroupCommerceItemRelationship[pItemIds.length];
    // Every item is checked before anything changes, so a quantity too large leaves the order and
    // its groups untouched.
    for (int i = 0; i < pItemIds.length; i++) {
      rels[i] = getShippingGroupCommerceItemRelationship(pOrder, pItemIds[i], pShippingGroup.getId());
      if (pQuantities[i] > rels[i].getQuantity()) {
        Object[] args = { Long.valueOf(pQuantities[i]), pItemIds[i], pShippingGroup.getId(),
                          Long.valueOf(rels[i].getQuantity()) };
        throw new InvalidParameterException(msg("InvalidSplitQuantity", args));
      }
    }
    ShippingGroup newGroup = cloneShippingGroup(pShippingGroup);
    // The new group joins the order before quantities move, because the adds below find it by id
    // in the order.
    addShippingGroupToOrder(pOrder, newGroup);
    for (int i = 0; i < pItemIds.length; i++) {
      // A whole quantity moves the relationship itself, type and all, instead of splitting it.
      if (pQuantities[i] == rels[i].getQuantity()) {
        getCommerceItemManager().moveItemFromShippingGroupInternal(pOrder, rels[i], pShippingGroup, newGroup);
        continue;
      }
      // Nothing moves for zero, but the new group has already been added; all zeros leave it
      // empty.
      if (pQuantities[i] == 0)
        continue;
      // a remaining quantity (type 101) shrinks by itself when the quantity is fixed elsewhere
      if (rels[i].getRelationshipType() == 100)
        getCommerceItemManager().removeItemQuantityFromShippingGroup(pOrder, pItemIds[i], pShippingGroup.getId(),
                                                                     pQuantities[i]);
      // Fixed 5 with 2 moved leaves 3 in the source group and puts 2 in the new one.
      getCommerceItemManager().addItemQuantityToShippingGroup(pOrder, pItemIds[i], newGroup.getId(), pQuantities[i]);
    }
    // The source group always comes first and the new group second.
    List groups = new ArrayList(2);
    groups.add(pShippingGroup);
    groups.add(newGroup);
    return groups;
  }

  /**
   * The shipping cost relationship of the two groups, created with the type when missing;
   * an existing one of another type -> InvalidTypeException.
   */
  private PaymentGroupShippingGroupRelationship addShippingCost(Order pOrder, String pShippingGroupId,
                                                                String pPaymentGroupId, int pType)
    throws CommerceException
  {
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    checkNotNull(pPaymentGroupId, "InvalidPaymentGroupIdParameter");
    PaymentGroup pg = pOrder.getPaymentGroup(pPaymentGroupId);
    // One relationship per payment group and shipping group pair, whatever its type.
    PaymentGroupShippingGroupRelationship rel = findShippingCost(sg, pPaymentGroupId);
    if (rel == null) {
      rel = (PaymentGroupShippingGroupRelationship) getOrderTools().createRelationship("paymentGroupShippingGroup");
      rel.setRelationshipType(pType);
      rel.setPaymentGroup(pg);
      rel.setShippingGroup(sg);
      // Listed on the order and on both groups, matching the three unlinks in
      // removeShippingCostFromPaymentGroupInternal.
      pOrder.addRelationship(rel);
      pg.addShippingGroupRelationship(rel);
      sg.addPaymentGroupRelationship(rel);
    }
    else if (rel.getRelationshipType() != pType) {
      // An amount and a remaining relationship cannot exist together for the same pair.
      throw incompatible();
    }
    return rel;
  }

  /** The shipping cost relationship of the two groups with the type, else RelationshipNotFoundException. */
  private PaymentGroupShippingGroupRelationship getShippingCost(Order pOrder, String pShippingGroupId,
                                                                String pPaymentGroupId, int pType)
    throws CommerceException
  {
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    checkNotNull(pPaymentGroupId, "InvalidPaymentGroupIdParameter");
    PaymentGroupShippingGroupRelationship rel = findShippingCost(sg, pPaymentGroupId);
    // A relationship of the other type is reported as not found.
    if (rel == null || rel.getRelationshipType() != pType)
      throw relNotFound("PaymentGroupShippingGroupRelNotFound", pPaymentGroupId, pShippingGroupId);
    return rel;
  }

  /** The relationship of the shipping group with the payment group of that id, or null. */
  private PaymentGroupShippingGroupRelationship findShippingCost(ShippingGroup pShippingGroup, String pPaymentGroupId) {
    for (Iterator iter = pShippingGroup.getPaymentGroupRelationships().iterator(); iter.hasNext();) {
      PaymentGroupShippingGroupRelationship rel = (PaymentGroupShippingGroupRelationship) iter.next();
      // Matches on the payment group id; relationships without a payment group are skipped.
      if (rel.getPaymentGroup() != null && pPaymentGroupId.equals(rel.getPaymentGroup().getId()))
        return rel;
    }
    return null;
  }

  /** The shipping group of the order with that id; null order or id -> InvalidParameterException. */
  private ShippingGroup getShippingGroup(Order pOrder, String pShippingGroupId) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pShippingGroupId, "InvalidShippingGroupIdParameter");
    return pOrder.getShippingGroup(pShippingGroupId);
  }

  /** The item of the order with that id; null id or an id not in the order -> InvalidParameterException. */
  private CommerceItem getItem(Order pOrder, String pCommerceItemId) throws CommerceException {
    checkNotNull(pCommerceItemId, "InvalidCommerceItemIdParameter");
    return pOrder.getCommerceItem(pCommerceItemId);
  }
}
