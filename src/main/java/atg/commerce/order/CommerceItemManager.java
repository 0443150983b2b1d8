package atg.commerce.order;

import atg.commerce.CommerceException;
import atg.commerce.pricing.ItemPriceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates commerce items, adds them to and removes them from orders, and keeps
 * their shipping group and payment group relationships.
 */
public class CommerceItemManager extends OrderComponent
{
  //-------------------------------------
  // Creating commerce items
  //-------------------------------------

  /**
   * Create a CommerceItem of the default type.
   * @param pCatalogRefId id of the item in the catalog
   * @param pProductId id of the item's product
   * @param pQuantity quantity, greater than zero
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, String pProductId, long pQuantity)
    throws CommerceException
  {
    // The null arguments select the default item type, no catalog key and a new price info of the
    // default class.
    return createCommerceItem(null, pCatalogRefId, null, pProductId, null, pQuantity, null, null);
  }

  /**
   * Create a CommerceItem of the default type in a catalog.
   * @param pCatalogRefId id of the item in the catalog
   * @param pProductId id of the item's product
   * @param pQuantity quantity, greater than zero
   * @param pCatalogKey key of the catalog the item belongs to
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, String pProductId, long pQuantity,
                                         String pCatalogKey)
    throws CommerceException
  {
    return createCommerceItem(null, pCatalogRefId, null, pProductId, null, pQuantity, pCatalogKey, null);
  }

  /**
   * Create a CommerceItem of the default type.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku
   * @param pProductId id of the item's product
   * @param pQuantity quantity, greater than zero
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId,
                                         long pQuantity)
    throws CommerceException
  {
    return createCommerceItem(null, pCatalogRefId, pCatalogRef, pProductId, null, pQuantity, null, null);
  }

  /**
   * Create a CommerceItem of the default type.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku
   * @param pProductId id of the item's product
   * @param pProductRef the product
   * @param pQuantity quantity, greater than zero
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId,
                                         Object pProductRef, long pQuantity)
    throws CommerceException
  {
    return createCommerceItem(null, pCatalogRefId, pCatalogRef, pProductId, pProductRef, pQuantity,
                              null, null);
  }

  /**
   * Create a CommerceItem of the default type with a price info.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku
   * @param pProductId id of the item's product
   * @param pQuantity quantity, greater than zero
   * @param pPriceInfo the item's price info
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId,
                                         long pQuantity, ItemPriceInfo pPriceInfo)
    throws CommerceException
  {
    return createCommerceItem(null, pCatalogRefId, pCatalogRef, pProductId, null, pQuantity, null,
                              pPriceInfo);
  }

  /**
   * Create a CommerceItem of the default type with a price info.
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku
   * @param pProductId id of the item's product
   * @param pProductRef the product
   * @param pQuantity quantity, greater than zero
   * @param pPriceInfo the item's price info
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pCatalogRefId, Object pCatalogRef, String pProductId,
                                         Object pProductRef, long pQuantity, ItemPriceInfo pPriceInfo)
    throws CommerceException
  {
    return createCommerceItem(null, pCatalogRefId, pCatalogRef, pProductId, pProductRef, pQuantity,
                              null, pPriceInfo);
  }

  /**
   * Create a CommerceItem of the given type.
   * @param pItemType the commerce item type, null for the default type
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku
   * @param pProductId id of the item's product
   * @param pProductRef the product
   * @param pQuantity quantity, greater than zero
   * @param pPriceInfo the item's price info
   * @return the new item
   * @exception CommerceException if the item could not be created
   */
  public CommerceItem createCommerceItem(String pItemType, String pCatalogRefId, Object pCatalogRef,
                                         String pProductId, Object pProductRef, long pQuantity,
                                         ItemPriceInfo pPriceInfo)
    throws CommerceException
  {
    return createCommerceItem(pItemType, pCatalogRefId, pCatalogRef, pProductId, pProductRef,
                              pQuantity, null, pPriceInfo);
  }

  /**
   * Create a CommerceItem of the given type; all other forms end here.
   * @param pItemType the commerce item type, null for the default type
   * @param pCatalogRefId id of the item in the catalog
   * @param pCatalogRef the catalog sku
   * @param pProductId id of the item's product
   * @param pProductRef the product
   * @param pQuantity quantity, greater than zero
   * @param pCatalogKey key of the catalog the item belongs to
   * @param pPriceInfo the item's price info, null for a new one of the default class
   * @return the new item
   * @exception CommerceException if the quantity is not positive or the item could not be created
   */
  public CommerceItem createCommerceItem(String pItemType, String pCatalogRefId, Object pCatalogRef,
                                         String pProductId, Object pProductRef, long pQuantity,
                                         String pCatalogKey, ItemPriceInfo pPriceInfo)
    throws CommerceException
  {
    // The quantity is checked before anything is created, so a zero or negative quantity leaves no
    // half-built item behind.
    checkQuantity(pQuantity);
    String type = (pItemType == null) ? getOrderTools().getDefaultCommerceItemType() : pItemType;
    CommerceItem item = getOrderTools().createCommerceItem(type);
    item.setCatalogRefId(pCatalogRefId);
    item.setCatalogRef(pCatalogRef);
    item.setProductId(pProductId);
    item.setProductRef(pProductRef);
    item.setQuantity(pQuantity);
    item.setCatalogKey(pCatalogKey);
    // The default price info class set in OrderTools must produce an ItemPriceInfo, or this cast
    // throws.
    item.setPriceInfo((pPriceInfo == null)
                      ? (ItemPriceInfo) createPriceInfo(getOrderTools().getDefaultItemPriceInfoClass())
                      : pPriceInfo);
    return item;
  }

  //-------------------------------------
  // Adding and removing items
  //-------------------------------------

  /**
   * Add an item to an order. When the order holds an item of the same class with the same
   * catalogRefId and productId, that item gets the quantity and is returned instead.
   * @param pOrder the order
   * @param pItem the item to add
   * @return the item now in the order
   * @exception CommerceException if a parameter is null
   */
  public CommerceItem addItemToOrder(Order pOrder, CommerceItem pItem) throws CommerceException {
    checkOrder(pOrder);
    checkItem(pItem);
    // An existing item is reused only when its runtime class is exactly the same (a subclass does
    // not match) and its catalogRefId and productId are equal, with null equal to null. Catalog
    // key, refs and price info are not compared. Only the first match counts.
    for (Iterator iter = pOrder.getCommerceItems().iterator(); iter.hasNext();) {
      CommerceItem ci = (CommerceItem) iter.next();
      if (ci.getClass() == pItem.getClass() && equal(ci.getCatalogRefId(), pItem.getCatalogRefId())
          && equal(ci.getProductId(), pItem.getProductId())) {
        // For example, an order holding sku1/prod1 with quantity 2 plus a new sku1/prod1 item with
        // quantity 3 leaves the existing item at 5. pItem is not added to the order, and its price
        // info is discarded. The existing item's relationships are not changed, so a fixed type
        // 100 shipping quantity stays the same and the added units count as unassigned.
        ci.setQuantity(ci.getQuantity() + pItem.getQuantity());
        return ci;
      }
    }
    pOrder.addCommerceItem(pItem);
    return pItem;
  }

  /**
   * Add an item to an order as a separate item, even when an equal item is there.
   * @param pOrder the order
   * @param pItem the item to add
   * @return pItem
   * @exception CommerceException if a parameter is null
   */
  public CommerceItem addAsSeparateItemToOrder(Order pOrder, CommerceItem pItem) throws CommerceException {
    checkOrder(pOrder);
    checkItem(pItem);
    pOrder.addCommerceItem(pItem);
    return pItem;
  }

  /**
   * Remove an item, its relationships and the handling instructions naming it from an order.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @exception CommerceException if a parameter is null or the item is not in the order
   */
  public void removeItemFromOrder(Order pOrder, String pCommerceItemId) throws CommerceException {
    // This runs first because getItem inside it checks the order and the id. A bad argument
    // therefore throws before anything has changed.
    removeAllRelationshipsFromCommerceItem(pOrder, pCommerceItemId);
    for (Iterator iter = pOrder.getShippingGroups().iterator(); iter.hasNext();) {
      ShippingGroup sg = (ShippingGroup) iter.next();
      // The list is copied because removeHandlingInstruction changes the list being walked.
      for (Iterator hiter = new ArrayList(sg.getHandlingInstructions()).iterator(); hiter.hasNext();) {
        HandlingInstruction hi = (HandlingInstruction) hiter.next();
        // pCommerceItemId has already been checked for null. Instructions whose item id is null
        // are kept.
        if (pCommerceItemId.equals(hi.getCommerceItemId()))
          sg.removeHandlingInstruction(hi.getId());
      }
    }
    // The item itself is removed last, after nothing refers to it any more.
    pOrder.removeCommerceItem(pCommerceItemId);
  }

  /**
   * Remove every item from an order, as removeItemFromOrder does for one.
   * @param pOrder the order
   * @exception CommerceException if the order is null
   */
  public void removeAllCommerceItemsFromOrder(Order pOrder) throws CommerceException {
    checkOrder(pOrder);
    // The list is copied because removeItemFromOrder removes entries from the live list. An empty
    // order does nothing.
    for (Iterator iter = new ArrayList(pOrder.getCommerceItems()).iterator(); iter.hasNext();) {
      removeItemFromOrder(pOrder, ((CommerceItem) iter.next()).getId());
    }
  }

  /**
   * Remove all shipping and payment relationships of an item from the order, the item and
   * their groups.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @exception CommerceException if a parameter is null or the item is not in the order
   */
  public void removeAllRelationshipsFromCommerceItem(Order pOrder, String pCommerceItemId)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    // Both lists are copied into one list because unlink removes entries from the item's lists
    // during the walk. Shipping relationships go first, then payment relationships.
    List rels = new ArrayList(item.getShippingGroupRelationships());
    rels.addAll(item.getPaymentGroupRelationships());
    for (Iterator iter = rels.iterator(); iter.hasNext();) {
      unlink(pOrder, (CommerceItemRelationship) iter.next());
    }
  }

  //-------------------------------------
  // Queries
  //-------------------------------------

  /**
   * Get the commerce item relationships of an order.
   * @param pOrder the order
   * @return a new list of the order's CommerceItemRelationships
   * @exception CommerceException if the order is null
   */
  public List getAllCommerceItemRelationships(Order pOrder) throws CommerceException {
    checkOrder(pOrder);
    List rels = new ArrayList();
    // Order relationships of any other kind are skipped. The result keeps the order's own
    // sequence.
    for (Iterator iter = pOrder.getRelationships().iterator(); iter.hasNext();) {
      Object rel = iter.next();
      if (rel instanceof CommerceItemRelationship)
        rels.add(rel);
    }
    return rels;
  }

  /**
   * Get the commerce items of a shipping group.
   * @param pShippingGroup the shipping group
   * @return a new list of the items
   * @exception CommerceException if the group is null
   */
  public List getCommerceItemsFromShippingGroup(ShippingGroup pShippingGroup) throws CommerceException {
    if (pShippingGroup == null)
      throw invalid("InvalidShippingGroupParameter");
    return itemsOf(pShippingGroup.getCommerceItemRelationships());
  }

  /**
   * Get the commerce items of a payment group.
   * @param pPaymentGroup the payment group
   * @return a new list of the items
   * @exception CommerceException if the group is null
   */
  public List getCommerceItemsFromPaymentGroup(PaymentGroup pPaymentGroup) throws CommerceException {
    if (pPaymentGroup == null)
      throw invalid("InvalidPaymentGroupParameter");
    return itemsOf(pPaymentGroup.getCommerceItemRelationships());
  }

  /**
   * Get the quantity of an item in no shipping group: 0 when the item has a "remaining"
   * relationship, else its quantity minus the quantities of its shipping relationships.
   * @param pItem the item
   * @return the unassigned quantity
   */
  public long getUnassignedQuantityForCommerceItem(CommerceItem pItem) {
    // Type 101 is the "remaining" shipping relationship. When it is present it takes every
    // unassigned unit, so the result is 0. Otherwise, an item of quantity 10 with type 100
    // relationships of 3 and 4 gives 3. There is no lower bound: 3 and 4 against a quantity of 5
    // give -2.
    if (pItem == null || findShipRelOfType(pItem, 101) != null)
      return 0;
    return pItem.getQuantity() - assignedQuantity(pItem);
  }

  //-------------------------------------
  // Shipping group relationships
  //-------------------------------------

  /**
   * Add a quantity of an item to a shipping group.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the shipping group
   * @param pQuantity the quantity, greater than zero
   * @exception CommerceException if a parameter is invalid
   */
  public void addItemQuantityToShippingGroup(Order pOrder, String pCommerceItemId, String pShippingGroupId,
                                             long pQuantity)
    throws CommerceException
  {
    // The relationship returned by the internal method is dropped here.
    addItemQuantityToShippingGroupInternal(pOrder, pCommerceItemId, pShippingGroupId, pQuantity);
  }

  /**
   * Add a quantity of an item to a shipping group and return the relationship holding it;
   * a group that takes the item's remaining quantity (type 101) holds it already.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the shipping group
   * @param pQuantity the quantity, greater than zero
   * @return the relationship of the item and the group
   * @exception CommerceException if a parameter is invalid
   */
  public ShippingGroupCommerceItemRelationship addItemQuantityToShippingGroupInternal(
    Order pOrder, String pCommerceItemId, String pShippingGroupId, long pQuantity)
    throws CommerceException
  {
    // The checks run in this sequence: order and item id, then shipping group id, then quantity. A
    // null id is therefore reported before a bad quantity.
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    checkQuantity(pQuantity);
    ShippingGroupCommerceItemRelationship rel = findShipRel(item, sg);
    // No relationship: a new type 100 relationship holds the quantity. An existing type 100
    // relationship grows, for example 2 + 3 = 5. An existing type 101 relationship is returned
    // unchanged, because it already covers the item's unassigned units.
    if (rel == null) {
      rel = createShipRel(pOrder, item, sg, 100);
      rel.setQuantity(pQuantity);
    }
    else if (rel.getRelationshipType() == 100)
      rel.setQuantity(rel.getQuantity() + pQuantity);
    return rel;
  }

  /**
   * Put the unassigned quantity of an item into a shipping group: a new "remaining"
   * relationship (type 101), whose quantity follows the item; when the group holds a fixed
   * quantity of the item, that quantity grows by the unassigned quantity. Nothing changes
   * when the item's remaining quantity already has a shipping group.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the shipping group
   * @exception CommerceException if a parameter is invalid
   */
  public void addRemainingItemQuantityToShippingGroup(Order pOrder, String pCommerceItemId,
                                                      String pShippingGroupId)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    ShippingGroupCommerceItemRelationship rel = findShipRel(item, sg);
    // A new type 101 relationship is made only when the item has no type 101 relationship with any
    // group. A type 101 relationship elsewhere therefore makes this a no-op. Example for a type
    // 100 relationship here: item 10, this group 4, another group 2, so unassigned is 4 and this
    // group becomes 8. The sum is computed before setQuantity, so the unassigned count does not
    // yet include the new amount.
    if (rel == null && findShipRelOfType(item, 101) == null)
      createShipRel(pOrder, item, sg, 101);
    else if (rel != null && rel.getRelationshipType() == 100)
      rel.setQuantity(rel.getQuantity() + getUnassignedQuantityForCommerceItem(item));
  }

  /**
   * Remove a quantity of an item from a shipping group; the relationship is dropped when
   * nothing is left.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the shipping group
   * @param pQuantity the quantity, greater than zero
   * @exception CommerceException if a parameter is invalid or there is no type 100 relationship
   */
  public void removeItemQuantityFromShippingGroup(Order pOrder, String pCommerceItemId,
                                                  String pShippingGroupId, long pQuantity)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    checkQuantity(pQuantity);
    // The relationship must exist and be type 100. A type 101 relationship throws
    // RelationshipNotFoundException instead of being reduced.
    ShippingGroupCommerceItemRelationship rel =
      (ShippingGroupCommerceItemRelationship) checkRel(findShipRel(item, sg), 100, "SHIPPINGQUANTITY",
                                                       pOrder, item, pShippingGroupId);
    // Removing more than is held gives no error. With 3 held, removing 5 gives -2, and the
    // relationship is dropped. The item's own quantity never changes.
    rel.setQuantity(rel.getQuantity() - pQuantity);
    if (rel.getQuantity() <= 0)
      unlink(pOrder, rel);
  }

  /**
   * Remove the "remaining" relationship (type 101) of an item and a shipping group.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the shipping group
   * @exception CommerceException if a parameter is invalid or there is no such relationship
   */
  public void removeRemainingItemQuantityFromShippingGroup(Order pOrder, String pCommerceItemId,
                                                           String pShippingGroupId)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    // Only a type 101 relationship is accepted. A type 100 relationship with this group throws.
    unlink(pOrder, checkRel(findShipRel(item, sg), 101, "SHIPPINGQUANTITYREMAINING",
                            pOrder, item, pShippingGroupId));
  }

  /**
   * Remove a shipping relationship from the order, its item and its shipping group.
   * @param pOrder the order
   * @param pRel the relationship
   * @exception CommerceException if a parameter is null or the order does not hold the relationship
   */
  public void removeItemFromShippingGroupInternal(Order pOrder, ShippingGroupCommerceItemRelationship pRel)
    throws CommerceException
  {
    checkOrder(pOrder);
    checkRelationship(pRel);
    // Only the links are removed; the item's quantity is left as it is.
    unlink(pOrder, pRel);
  }

  /**
   * Move a shipping relationship to another shipping group; when the target already holds the
   * item, the quantity goes into that relationship.
   * @param pOrder the order
   * @param pShipItemRel the relationship to move
   * @param pSourceShippingGroup the group the relationship is in
   * @param pTargetShippingGroup the group to move it to
   * @exception CommerceException if a parameter is null
   */
  public void moveItemFromShippingGroupInternal(Order pOrder, ShippingGroupCommerceItemRelationship pShipItemRel,
                                                ShippingGroup pSourceShippingGroup,
                                                ShippingGroup pTargetShippingGroup)
    throws CommerceException
  {
    checkOrder(pOrder);
    checkRelationship(pShipItemRel);
    // The source may be null, but the target may not.
    if (pTargetShippingGroup == null)
      throw invalid("InvalidShippingGroupParameter");
    CommerceItem item = pShipItemRel.getCommerceItem();
    ShippingGroupCommerceItemRelationship existing = findShipRel(item, pTargetShippingGroup);
    // The relationship is already in the target, so there is nothing to move.
    if (existing == pShipItemRel)
      return;
    if (existing != null) {
      // The quantity is merged whatever the two types are. Moving 2 into a target that holds 3
      // leaves 5 there, and the moved relationship is removed from the order, the item and its
      // group.
      existing.setQuantity(existing.getQuantity() + pShipItemRel.getQuantity());
      unlink(pOrder, pShipItemRel);
      return;
    }
    // With no source given, the group recorded on the relationship is used.
    ShippingGroup source =
      (pSourceShippingGroup == null) ? pShipItemRel.getShippingGroup() : pSourceShippingGroup;
    if (source != null)
      source.removeCommerceItemRelationship(pShipItemRel.getId());
    // The same relationship object moves, so its id, type and entries in the order and item lists
    // stay as they are.
    pShipItemRel.setShippingGroup(pTargetShippingGroup);
    pTargetShippingGroup.addCommerceItemRelationship(pShipItemRel);
  }

  /**
   * Record the return of a quantity of an item shipped in a shipping group: the item and the
   * relationship lose the quantity and the relationship's returnedQuantity grows by it.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pShippingGroupId id of the shipping group
   * @param pQuantity the returned quantity, positive and at most the relationship's quantity
   * @exception CommerceException if a parameter is invalid or there is no such relationship
   */
  public void returnCommerceItem(Order pOrder, String pCommerceItemId, String pShippingGroupId,
                                 long pQuantity)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    ShippingGroup sg = getShippingGroup(pOrder, pShippingGroupId);
    ShippingGroupCommerceItemRelationship rel = findShipRel(item, sg);
    if (rel == null)
      throw relNotFound("SHIPPINGQUANTITY", pOrder, item, pShippingGroupId);
    // The quantity must be from 1 up to the relationship's quantity. The relationship's type is
    // not checked.
    if (pQuantity <= 0 || pQuantity > rel.getQuantity()) {
      Object[] args = { Long.valueOf(pQuantity), pCommerceItemId, pShippingGroupId,
                        Long.valueOf(rel.getQuantity()) };
      throw new InvalidParameterException(msg("InvalidReturnQuantity", args));
    }
    // Example: item 10, relationship 3, return 2. The item becomes 8, the relationship 1 and
    // returnedQuantity goes from 0 to 2. A relationship that reaches 0 is kept, so its
    // returnedQuantity stays on record.
    item.setQuantity(item.getQuantity() - pQuantity);
    rel.setQuantity(rel.getQuantity() - pQuantity);
    rel.setReturnedQuantity(rel.getReturnedQuantity() + pQuantity);
  }

  //-------------------------------------
  // Payment group relationships
  //-------------------------------------

  /**
   * Add an amount of an item to a payment group.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pPaymentGroupId id of the payment group
   * @param pAmount the amount, not negative
   * @exception CommerceException if a parameter is invalid or the group pays the item's remaining amount
   */
  public void addItemAmountToPaymentGroup(Order pOrder, String pCommerceItemId, String pPaymentGroupId,
                                          double pAmount)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    // Zero is allowed here and creates or leaves a relationship with amount 0. Removing an amount
    // requires more than zero.
    if (pAmount < 0)
      throw invalid("InvalidAmountParameter");
    PaymentGroupCommerceItemRelationship rel = findPayRel(item, pg);
    // A type 200 relationship grows, for example 10.0 + 5.5 = 15.5. A type 201 relationship with
    // this group makes incompatible() throw instead of mixing a fixed amount into a "remaining"
    // relationship.
    if (rel == null) {
      rel = createPayRel(pOrder, item, pg, 200);
      rel.setAmount(pAmount);
    }
    else if (rel.getRelationshipType() == 200)
      rel.setAmount(rel.getAmount() + pAmount);
    else
      throw incompatible();
  }

  /**
   * Let a payment group pay the remaining amount of an item (relationship type 201).
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pPaymentGroupId id of the payment group
   * @exception CommerceException if a parameter is invalid or the group pays a fixed amount of the item
   */
  public void addRemainingItemAmountToPaymentGroup(Order pOrder, String pCommerceItemId,
                                                   String pPaymentGroupId)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    PaymentGroupCommerceItemRelationship rel = findPayRel(item, pg);
    // An existing type 201 relationship makes this a no-op, while a type 200 relationship throws.
    // Unlike the shipping side, type 201 relationships with other payment groups are not looked
    // for.
    if (rel == null)
      createPayRel(pOrder, item, pg, 201);
    else if (rel.getRelationshipType() != 201)
      throw incompatible();
  }

  /**
   * Remove an amount of an item from a payment group; the relationship is dropped when nothing
   * is left.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pPaymentGroupId id of the payment group
   * @param pAmount the amount, greater than zero
   * @exception CommerceException if a parameter is invalid or there is no type 200 relationship
   */
  public void removeItemAmountFromPaymentGroup(Order pOrder, String pCommerceItemId, String pPaymentGroupId,
                                               double pAmount)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    if (pAmount <= 0)
      throw invalid("InvalidAmountParameter");
    PaymentGroupCommerceItemRelationship rel =
      (PaymentGroupCommerceItemRelationship) checkRel(findPayRel(item, pg), 200, "PAYMENTAMOUNT",
                                                      pOrder, item, pPaymentGroupId);
    // This is a double compare. Removing more than is held, or exactly all of it, drops the
    // relationship with no error.
    rel.setAmount(rel.getAmount() - pAmount);
    if (rel.getAmount() <= 0)
      unlink(pOrder, rel);
  }

  /**
   * Remove the "remaining" relationship (type 201) of an item and a payment group.
   * @param pOrder the order
   * @param pCommerceItemId id of the item
   * @param pPaymentGroupId id of the payment group
   * @exception CommerceException if a parameter is invalid or there is no such relationship
   */
  public void removeRemainingItemAmountFromPaymentGroup(Order pOrder, String pCommerceItemId,
                                                        String pPaymentGroupId)
    throws CommerceException
  {
    CommerceItem item = getItem(pOrder, pCommerceItemId);
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    // Only a type 201 relationship is accepted. A type 200 relationship with this group throws.
    unlink(pOrder, checkRel(findPayRel(item, pg), 201, "PAYMENTAMOUNTREMAINING",
                            pOrder, item, pPaymentGroupId));
  }

  /**
   * Remove a payment relationship from the order, its item and its payment group.
   * @param pOrder the order
   * @param pRel the relationship
   * @exception CommerceException if a parameter is null or the order does not hold the relationship
   */
  public void removeItemFromPaymentGroupInternal(Order pOrder, PaymentGroupCommerceItemRelationship pRel)
    throws CommerceException
  {
    checkOrder(pOrder);
    checkRelationship(pRel);
    unlink(pOrder, pRel);
  }

  //-------------------------------------
  // Merging orders
  //-------------------------------------

  /**
   * Copy an item of a source order for a destination order: a new item of the same type with a
   * new id, price info and (for a configurable item) copied sub-items. The copy is not added.
   * @param pSrcOrder the source order
   * @param pDestOrder the destination order
   * @param pItem the item to copy
   * @return the copy
   * @exception CommerceException if a parameter is null or the copy could not be created
   */
  public CommerceItem mergeOrdersCopyCommerceItem(Order pSrcOrder, Order pDestOrder, CommerceItem pItem)
    throws CommerceException
  {
    checkOrder(pSrcOrder);
    checkOrder(pDestOrder);
    checkItem(pItem);
    return copyItem(pItem);
  }

  //-------------------------------------
  // Helpers
  //-------------------------------------

  /** Copy of an item and, for a configurable item, its sub-items. */
  private CommerceItem copyItem(CommerceItem pItem) throws CommerceException {
    // A null class type falls back to the default type. The copy gets a new id from
    // createCommerceItem, and relationships are not copied.
    String type = pItem.getCommerceItemClassType();
    CommerceItem copy = getOrderTools().createCommerceItem(
      (type == null) ? getOrderTools().getDefaultCommerceItemType() : type);
    copy.setCatalogRefId(pItem.getCatalogRefId());
    copy.setCatalogRef(pItem.getCatalogRef());
    copy.setCatalogKey(pItem.getCatalogKey());
    copy.setProductId(pItem.getProductId());
    copy.setProductRef(pItem.getProductRef());
    copy.setQuantity(pItem.getQuantity());
    // Only the amount and the currency code carry over. Any other price details of the original
    // start fresh on the new default price info.
    ItemPriceInfo priceInfo = (ItemPriceInfo) createPriceInfo(getOrderTools().getDefaultItemPriceInfoClass());
    if (pItem.getPriceInfo() != null) {
      priceInfo.setAmount(pItem.getPriceInfo().getAmount());
      priceInfo.setCurrencyCode(pItem.getPriceInfo().getCurrencyCode());
    }
    copy.setPriceInfo(priceInfo);
    // Sub-items are copied, recursively, only when both the original and the copy are
    // configurable. A type that yields a plain item drops them.
    if (pItem instanceof ConfigurableCommerceItem && copy instanceof ConfigurableCommerceItem) {
      for (Iterator iter = ((ConfigurableCommerceItem) pItem).getCommerceItems().iterator(); iter.hasNext();) {
        ((ConfigurableCommerceItem) copy).addCommerceItem(copyItem((CommerceItem) iter.next()));
      }
    }
    return copy;
  }

  /** The sum of the quantities of an item's shipping relationships. */
  private long assignedQuantity(CommerceItem pItem) {
    // Every shipping relationship counts, type 101 included. Returned units are not counted,
    // because returnCommerceItem has already taken them off the relationship quantity.
    long sum = 0;
    for (Iterator iter = pItem.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      sum += rel.getQuantity();
    }
    return sum;
  }

  /** The shipping relationship of an item and a group, or null. */
  private ShippingGroupCommerceItemRelationship findShipRel(CommerceItem pItem, ShippingGroup pGroup) {
    for (Iterator iter = pItem.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      // A relationship matches by identity or by equal group ids, and the first match wins.
      // pGroup's id is read whenever a relationship has a group, so pGroup must not be null then.
      if (rel.getShippingGroup() == pGroup
          || (rel.getShippingGroup() != null && equal(rel.getShippingGroup().getId(), pGroup.getId())))
        return rel;
    }
    return null;
  }

  /** The first shipping relationship of an item with the given type, or null. */
  private ShippingGroupCommerceItemRelationship findShipRelOfType(CommerceItem pItem, int pType) {
    for (Iterator iter = pItem.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship) iter.next();
      // Only the first relationship of the type is returned. Callers only test the result for
      // null.
      if (rel.getRelationshipType() == pType)
        return rel;
    }
    return null;
  }

  /** The payment relationship of an item and a group, or null. */
  private PaymentGroupCommerceItemRelationship findPayRel(CommerceItem pItem, PaymentGroup pGroup) {
    for (Iterator iter = pItem.getPaymentGroupRelationships().iterator(); iter.hasNext();) {
      PaymentGroupCommerceItemRelationship rel = (PaymentGroupCommerceItemRelationship) iter.next();
      if (rel.getPaymentGroup() == pGroup
          || (rel.getPaymentGroup() != null && equal(rel.getPaymentGroup().getId(), pGroup.getId())))
        return rel;
    }
    return null;
  }

  /** A new shipping relationship of the type, held by the order, the item and the group. */
  private ShippingGroupCommerceItemRelationship createShipRel(Order pOrder, CommerceItem pItem,
                                                              ShippingGroup pGroup, int pType)
    throws CommerceException
  {
    // OrderTools must map "shippingGroupCommerceItem" to this class, or the cast throws.
    ShippingGroupCommerceItemRelationship rel = (ShippingGroupCommerceItemRelationship)
      getOrderTools().createRelationship("shippingGroupCommerceItem");
    rel.setRelationshipType(pType);
    rel.setCommerceItem(pItem);
    rel.setShippingGroup(pGroup);
    // The relationship is linked from three places, so unlink must remove all three.
    pOrder.addRelationship(rel);
    pItem.addShippingGroupRelationship(rel);
    pGroup.addCommerceItemRelationship(rel);
    return rel;
  }

  /** A new payment relationship of the type, held by the order, the item and the group. */
  private PaymentGroupCommerceItemRelationship createPayRel(Order pOrder, CommerceItem pItem,
                                                            PaymentGroup pGroup, int pType)
    throws CommerceException
  {
    // OrderTools must map "paymentGroupCommerceItem" to this class, or the cast throws.
    PaymentGroupCommerceItemRelationship rel = (PaymentGroupCommerceItemRelationship)
      getOrderTools().createRelationship("paymentGroupCommerceItem");
    rel.setRelationshipType(pType);
    rel.setCommerceItem(pItem);
    rel.setPaymentGroup(pGroup);
    pOrder.addRelationship(rel);
    pItem.addPaymentGroupRelationship(rel);
    pGroup.addCommerceItemRelationship(rel);
    return rel;
  }

  /** Removes a commerce item relationship from the order, its item and its group. */
  private void unlink(Order pOrder, CommerceItemRelationship pRel) throws CommerceException {
    // Removal is always by id. A relationship without a group or an item is still removed from the
    // parts it does have.
    pOrder.removeRelationship(pRel.getId());
    CommerceItem item = pRel.getCommerceItem();
    if (pRel instanceof ShippingGroupCommerceItemRelationship) {
      ShippingGroup sg = ((ShippingGroupCommerceItemRelationship) pRel).getShippingGroup();
      if (sg != null)
        sg.removeCommerceItemRelationship(pRel.getId());
      if (item != null)
        item.removeShippingGroupRelationship(pRel.getId());
    }
    else if (pRel instanceof PaymentGroupCommerceItemRelationship) {
      PaymentGroup pg = ((PaymentGroupCommerceItemRelationship) pRel).getPaymentGroup();
      if (pg != null)
        pg.removeCommerceItemRelationship(pRel.getId());
      if (item != null)
        item.removePaymentGroupRelationship(pRel.getId());
    }
  }

  /** pRel when it exists and has the type, else RelationshipNotFoundException. */
  private CommerceItemRelationship checkRel(CommerceItemRelationship pRel, int pType, String pTypeName,
                                            Order pOrder, CommerceItem pItem, String pGroupId)
    throws RelationshipNotFoundException
  {
    // A relationship of the wrong type is reported the same way as a missing one.
    if (pRel == null || pRel.getRelationshipType() != pType)
      throw relNotFound(pTypeName, pOrder, pItem, pGroupId);
    return pRel;
  }

  /** The exception for a missing relationship of an item and a group. */
  private RelationshipNotFoundException relNotFound(String pTypeName, Order pOrder, CommerceItem pItem,
                                                    String pGroupId)
  {
    // The message arguments are, in order: relationship type name, item id, group id, order id.
    Object[] args = { pTypeName, pItem.getId(), pGroupId, pOrder.getId() };
    return new RelationshipNotFoundException(msg("ItemRelNotFound", args));
  }

  /** The item of the order with that id; null order or id -> InvalidParameterException. */
  private CommerceItem getItem(Order pOrder, String pCommerceItemId) throws CommerceException {
    checkOrder(pOrder);
    if (pCommerceItemId == null)
      throw invalid("InvalidCommerceItemIdParameter");
    return pOrder.getCommerceItem(pCommerceItemId);
  }

  /** The shipping group of the order with that id; null id -> InvalidParameterException. */
  private ShippingGroup getShippingGroup(Order pOrder, String pShippingGroupId) throws CommerceException {
    // The order is not checked here. Every caller calls getItem first, and getItem does check it.
    if (pShippingGroupId == null)
      throw invalid("InvalidShippingGroupIdParameter");
    return pOrder.getShippingGroup(pShippingGroupId);
  }

  /** The payment group of the order with that id; null id -> InvalidParameterException. */
  private PaymentGroup getPaymentGroup(Order pOrder, String pPaymentGroupId) throws CommerceException {
    if (pPaymentGroupId == null)
      throw invalid("InvalidPaymentGroupIdParameter");
    return pOrder.getPaymentGroup(pPaymentGroupId);
  }

  /** The distinct commerce items of a list of commerce item relationships. */
  private List itemsOf(List pRelationships) {
    List items = new ArrayList();
    for (Iterator iter = pRelationships.iterator(); iter.hasNext();) {
      CommerceItem item = ((CommerceItemRelationship) iter.next()).getCommerceItem();
      // Items are compared with contains, so duplicates are dropped and the first appearance keeps
      // its place. Null items are skipped.
      if (item != null && !items.contains(item))
        items.add(item);
    }
    return items;
  }

  private void checkItem(CommerceItem pItem) throws InvalidParameterException {
    if (pItem == null)
      throw invalid("InvalidCommerceItemParameter");
  }

  private void checkRelationship(Relationship pRel) throws InvalidParameterException {
    if (pRel == null)
      throw invalid("InvalidRelationshipParameter");
  }

  /**
   * Zero is rejected along with negative quantities.
   */
  private void checkQuantity(long pQuantity) throws InvalidParameterException {
    if (pQuantity <= 0)
      throw invalid("InvalidQuantityParameter");
  }

  private static boolean equal(Object pA, Object pB) {
    // This is a null-safe equality test, so two nulls count as equal.
    return (pA == null) ? pB == null : pA.equals(pB);
  }
}
