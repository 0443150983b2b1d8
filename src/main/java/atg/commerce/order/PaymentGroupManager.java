package atg.commerce.order;

import atg.commerce.CommerceException;
import atg.service.pipeline.PipelineResult;
import atg.service.pipeline.RunProcessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Creates payment groups, adds them to and removes them from orders, finds and
 * removes their relationships and recalculates their amounts.
 */
public class PaymentGroupManager extends OrderComponent
{
  //-------------------------------------
  // Creating payment groups
  //-------------------------------------

  /**
   * Create a payment group of the default type.
   * @return the new payment group
   * @exception CommerceException if the payment group could not be created
   */
  public PaymentGroup createPaymentGroup() throws CommerceException {
    return createPaymentGroup(getOrderTools().getDefaultPaymentGroupType());
  }

  /**
   * Create a payment group of the given type.
   * @param pPaymentGroupType a type known to OrderTools
   * @return the new payment group
   * @exception CommerceException if the payment group could not be created
   */
  public PaymentGroup createPaymentGroup(String pPaymentGroupType) throws CommerceException {
    return getOrderTools().createPaymentGroup(pPaymentGroupType);
  }

  /**
   * Set the number and type of a credit card.
   * @param pCreditCard the credit card
   * @param pCreditCardNumber the number
   * @param pCreditCardType the type
   * @exception CommerceException if the credit card is null
   */
  public void initializeCreditCard(CreditCard pCreditCard, String pCreditCardNumber, String pCreditCardType)
    throws CommerceException
  {
    checkNotNull(pCreditCard, "InvalidPaymentGroupParameter");
    pCreditCard.setCreditCardNumber(pCreditCardNumber);
    pCreditCard.setCreditCardType(pCreditCardType);
  }

  /**
   * Set the profile id and number of a gift certificate.
   * @param pGiftCertificate the gift certificate
   * @param pProfileId the profile id
   * @param pGiftCertificateNumber the number
   * @exception CommerceException if the gift certificate is null
   */
  public void initializeGiftCertificate(GiftCertificate pGiftCertificate, String pProfileId,
                                        String pGiftCertificateNumber)
    throws CommerceException
  {
    checkNotNull(pGiftCertificate, "InvalidPaymentGroupParameter");
    pGiftCertificate.setProfileId(pProfileId);
    pGiftCertificate.setGiftCertificateNumber(pGiftCertificateNumber);
  }

  //-------------------------------------
  // Adding and removing payment groups
  //-------------------------------------

  /**
   * Add a payment group to an order.
   * @param pOrder the order
   * @param pPaymentGroup the group to add
   * @exception CommerceException if a parameter is null
   */
  public void addPaymentGroupToOrder(Order pOrder, PaymentGroup pPaymentGroup) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pPaymentGroup, "InvalidPaymentGroupParameter");
    pOrder.addPaymentGroup(pPaymentGroup);
  }

  /**
   * Add a payment group to an order at an index of its payment group list.
   * @param pOrder the order
   * @param pPaymentGroup the group to add
   * @param pIndex the index
   * @exception CommerceException if a parameter is null
   */
  public void addPaymentGroupToOrder(Order pOrder, PaymentGroup pPaymentGroup, int pIndex)
    throws CommerceException
  {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pPaymentGroup, "InvalidPaymentGroupParameter");
    pOrder.addPaymentGroup(pPaymentGroup, pIndex);
  }

  /**
   * Remove a payment group and all its relationships from an order.
   * @param pOrder the order
   * @param pPaymentGroupId id of the group
   * @exception CommerceException if a parameter is null or the order has no such group
   */
  public void removePaymentGroupFromOrder(Order pOrder, String pPaymentGroupId) throws CommerceException {
    // Relationships go first because removeAllRelationshipsFromPaymentGroup looks the group up in
    // the order by id. This call also performs the null checks for both parameters.
    removeAllRelationshipsFromPaymentGroup(pOrder, pPaymentGroupId);
    pOrder.removePaymentGroup(pPaymentGroupId);
  }

  /**
   * Remove all payment groups, with their relationships, from an order.
   * @param pOrder the order
   * @exception CommerceException if the order is null
   */
  public void removeAllPaymentGroupsFromOrder(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    // The copy is needed because every removal shrinks the order's payment group list, which would
    // otherwise change under this iterator.
    for (Iterator iter = new ArrayList(pOrder.getPaymentGroups()).iterator(); iter.hasNext();) {
      removePaymentGroupFromOrder(pOrder, ((PaymentGroup) iter.next()).getId());
    }
  }

  /**
   * Remove the payment groups that have no relationships; a group that is the order's only one
   * stays.
   * @param pOrder the order
   * @exception CommerceException if the order is null
   */
  public void removeEmptyPaymentGroups(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    for (Iterator iter = new ArrayList(pOrder.getPaymentGroups()).iterator(); iter.hasNext();) {
      PaymentGroup pg = (PaymentGroup) iter.next();
      // The count is read again on each pass, so the last remaining group always survives. With
      // three empty groups, the first two are removed (count 3, then 2) and the third stays (count
      // 1). A group that has relationships is never removed, but it still counts.
      if (getRelationships(pg).isEmpty() && pOrder.getPaymentGroupCount() > 1)
        removePaymentGroupFromOrder(pOrder, pg.getId());
    }
  }

  /**
   * Remove all relationships of a payment group (commerce item, shipping group and order
   * relationships) from the order and their other ends.
   * @param pOrder the order
   * @param pPaymentGroupId id of the group
   * @exception CommerceException if a parameter is null or the order has no such group
   */
  public void removeAllRelationshipsFromPaymentGroup(Order pOrder, String pPaymentGroupId)
    throws CommerceException
  {
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    // getRelationships returns a fresh list, so removing entries from the group's own lists inside
    // this loop does not disturb the iteration.
    for (Iterator iter = getRelationships(pg).iterator(); iter.hasNext();) {
      Relationship rel = (Relationship) iter.next();
      String id = rel.getId();
      if (rel instanceof PaymentGroupCommerceItemRelationship) {
        CommerceItem item = ((PaymentGroupCommerceItemRelationship) rel).getCommerceItem();
        // A relationship with no item or shipping group at its other end is still removed from the
        // group and from the order.
        if (item != null)
          item.removePaymentGroupRelationship(id);
        pg.removeCommerceItemRelationship(id);
      }
      else if (rel instanceof PaymentGroupShippingGroupRelationship) {
        ShippingGroup sg = ((PaymentGroupShippingGroupRelationship) rel).getShippingGroup();
        if (sg != null)
          sg.removePaymentGroupRelationship(id);
        pg.removeShippingGroupRelationship(id);
      }
      else {
        // Anything that is neither an item nor a shipping relationship must be the order
        // relationship, since getRelationships collects only those three kinds. It was non-null
        // when collected, so this call does not throw.
        pg.removeOrderRelationship();
        pOrder.removePaymentGroupRelationship(id);
      }
      // Every kind of relationship is also removed from the order's own relationship list.
      pOrder.removeRelationship(id);
    }
  }

  //-------------------------------------
  // Relationships
  //-------------------------------------

  /**
   * Get the payment group relationships of an order: its PaymentGroupCommerceItemRelationships,
   * PaymentGroupShippingGroupRelationships and PaymentGroupOrderRelationships.
   * @param pOrder the order
   * @return the relationships
   * @exception CommerceException if the order is null
   */
  public List getAllPaymentGroupRelationships(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    List rels = new ArrayList();
    // Filters the order's relationships by type and keeps their order. An order with no payment
    // relationships yields an empty list, never null.
    for (Iterator iter = pOrder.getRelationships().iterator(); iter.hasNext();) {
      Object rel = iter.next();
      if (rel instanceof PaymentGroupCommerceItemRelationship || rel instanceof PaymentGroupShippingGroupRelationship
          || rel instanceof PaymentGroupOrderRelationship)
        rels.add(rel);
    }
    return rels;
  }

  /**
   * Get the relationship of a commerce item and a payment group.
   * @param pOrder the order
   * @param pItemId id of the item
   * @param pPaymentGroupId id of the payment group
   * @return the relationship
   * @exception CommerceException if a parameter is null or there is no such relationship
   */
  public PaymentGroupCommerceItemRelationship getPaymentGroupCommerceItemRelationship(
    Order pOrder, String pItemId, String pPaymentGroupId)
    throws CommerceException
  {
    // The item id is checked here because the loop calls equals on it. Relationships whose item is
    // null are skipped, and the first match wins.
    checkNotNull(pItemId, "InvalidCommerceItemIdParameter");
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    for (Iterator iter = pg.getCommerceItemRelationships().iterator(); iter.hasNext();) {
      PaymentGroupCommerceItemRelationship rel = (PaymentGroupCommerceItemRelationship) iter.next();
      if (rel.getCommerceItem() != null && pItemId.equals(rel.getCommerceItem().getId()))
        return rel;
    }
    // This method never returns null. A missing relationship always ends in this exception.
    throw relNotFound("PaymentGroupCommerceItemRelNotFound", pItemId, pPaymentGroupId);
  }

  /**
   * Get the shipping cost relationship of a payment group and a shipping group.
   * @param pOrder the order
   * @param pPaymentGroupId id of the payment group
   * @param pShippingGroupId id of the shipping group
   * @return the relationship
   * @exception CommerceException if a parameter is null or there is no such relationship
   */
  public PaymentGroupShippingGroupRelationship getPaymentGroupShippingGroupRelationship(
    Order pOrder, String pPaymentGroupId, String pShippingGroupId)
    throws CommerceException
  {
    // Same pattern as the item lookup: the id is checked first, relationships with a null shipping
    // group are skipped, and the first match is returned.
    checkNotNull(pShippingGroupId, "InvalidShippingGroupIdParameter");
    PaymentGroup pg = getPaymentGroup(pOrder, pPaymentGroupId);
    for (Iterator iter = pg.getShippingGroupRelationships().iterator(); iter.hasNext();) {
      PaymentGroupShippingGroupRelationship rel = (PaymentGroupShippingGroupRelationship) iter.next();
      if (rel.getShippingGroup() != null && pShippingGroupId.equals(rel.getShippingGroup().getId()))
        return rel;
    }
    throw relNotFound("PaymentGroupShippingGroupRelNotFound", pPaymentGroupId, pShippingGroupId);
  }

  /**
   * Get the order relationship of a payment group.
   * @param pOrder the order
   * @param pPaymentGroupId id of the payment group
   * @return the relationship
   * @exception CommerceException if a parameter is null or the group has no relationship with the order
   */
  public PaymentGroupOrderRelationship getPaymentGroupOrderRelationship(Order pOrder, String pPaymentGroupId)
    throws CommerceException
  {
    PaymentGroupOrderRelationship rel = getPaymentGroup(pOrder, pPaymentGroupId).getOrderRelationship();
    // The relationship is accepted when its order is unset, is this same instance, or has an equal
    // id. Example: a relationship pointing to another Order object with id "o1" is accepted for an
    // order whose id is "o1". It is rejected if this order's id is null.
    if (rel == null || (rel.getOrder() != null && rel.getOrder() != pOrder
                        && (pOrder.getId() == null || !pOrder.getId().equals(rel.getOrder().getId()))))
      throw relNotFound("PaymentGroupOrderRelNotFound", pPaymentGroupId, pOrder.getId());
    return rel;
  }

  //-------------------------------------
  // Amounts
  //-------------------------------------

  /**
   * Recalculate the amounts of an order's payment groups by running the
   * "recalcPaymentGroupAmounts" pipeline chain.
   * @param pOrder the order
   * @return the result of the chain
   * @exception CommerceException if the order is null or the chain could not run
   */
  public PipelineResult recalculatePaymentGroupAmounts(Order pOrder) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    // These keys are the contract with the chain's processors. Renaming either one hides that
    // value from any processor that reads it.
    HashMap map = new HashMap();
    map.put("Order", pOrder);
    map.put("PaymentGroupManager", this);
    try {
      return getOrderTools().getPipelineManager().runProcess("recalcPaymentGroupAmounts", map);
    }
    catch (RunProcessException exc) {
      // Wrapping the error means callers only ever see CommerceException from this method.
      throw new CommerceException(exc);
    }
  }

  //-------------------------------------
  // Helpers
  //-------------------------------------

  /** All relationships of a payment group: item, shipping group and order relationships. */
  private List getRelationships(PaymentGroup pPaymentGroup) {
    // A new list, so callers may remove relationships from the group while iterating it. Item
    // relationships come first, then shipping, then the order relationship last, and only if one
    // is held.
    List rels = new ArrayList(pPaymentGroup.getCommerceItemRelationships());
    rels.addAll(pPaymentGroup.getShippingGroupRelationships());
    if (pPaymentGroup.getOrderRelationship() != null)
      rels.add(pPaymentGroup.getOrderRelationship());
    return rels;
  }

  /** The payment group of the order with that id; null order or id -> InvalidParameterException. */
  private PaymentGroup getPaymentGroup(Order pOrder, String pPaymentGroupId) throws CommerceException {
    checkNotNull(pOrder, "InvalidOrderParameter");
    checkNotNull(pPaymentGroupId, "InvalidPaymentGroupIdParameter");
    // Both parameters are null-checked before the order is asked for the group.
    return pOrder.getPaymentGroup(pPaymentGroupId);
  }
}
