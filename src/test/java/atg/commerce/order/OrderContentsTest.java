/*
 * Exercises OrderManager on one order built in start(): a two-unit shirt, a three-unit mug, the
 * order's own hardgood shipping group (described as home, city Springfield) and an added
 * electronic shipping group. Each test adds, merges, splits, returns and removes items, shipping
 * groups, handling instructions and payment groups through the manager. It then checks counts,
 * quantities and amounts on the order, its groups and their relationships. start() runs before
 * every test and builds a new order, so no test relies on another's changes. The last test checks
 * the exact message of each refused call.
 */
package atg.commerce.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.commerce.CommerceException;
import atg.commerce.example.Start;
import atg.commerce.gifts.GiftlistHandlingInstruction;
import atg.core.util.Range;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Commerce items, shipping groups, handling instructions and payment groups
 * on an order with two items and two shipping groups.
 */
public class OrderContentsTest
{
  /**
   * Set by start() before each test: mHome is the shipping group the new order already holds at
   * index 0, and mEmail is the group added after it.
   */
  OrderManager mOrderManager;
  Order mOrder;
  CommerceItem mShirt;
  CommerceItem mMug;
  HardgoodShippingGroup mHome;
  ElectronicShippingGroup mEmail;

  @Before
  public void start() throws Exception {
    mOrderManager = Start.startOrderManager();
    mOrder = mOrderManager.createOrder("user1");
    // Quantities 2 and 3 underlie every count below; for example, the mug's three units are what
    // the split and the unit ranges divide.
    mShirt = mOrderManager.addItemToOrder(mOrder, mOrderManager.createCommerceItem("sku1", "prod1", 2));
    mMug = mOrderManager.addItemToOrder(mOrder, mOrderManager.createCommerceItem("sku2", "prod2", 3));
    // The cast relies on createOrder giving the order one hardgood shipping group first.
    mHome = (HardgoodShippingGroup) mOrder.getShippingGroups().get(0);
    mHome.getShippingAddress().setCity("Springfield");
    mHome.setDescription("home");
    mEmail = (ElectronicShippingGroup) mOrderManager.createShippingGroup("electronicShippingGroup");
    mEmail.setEmailAddress("a@example.com");
    mOrderManager.addShippingGroupToOrder(mOrder, mEmail);
  }

  @Test
  public void commerceItemsAreAddedMergedAssignedReturnedAndRemoved() throws Exception {
    // Adding the same sku and product again merges into the existing item: the same object comes
    // back and its quantity goes from 2 to 3. addAsSeparateItemToOrder instead forces a third
    // item.
    CommerceItem same = mOrderManager.addItemToOrder(mOrder, mOrderManager.createCommerceItem("sku1", "prod1", 1));
    assertSame(mShirt, same);
    assertEquals(3, mShirt.getQuantity());
    mOrderManager.addAsSeparateItemToOrder(mOrder, mOrderManager.createCommerceItem("sku1", "prod1", 1));
    assertEquals(3, mOrder.getCommerceItemCount());

    // Putting 2 of the shirt's 3 units in home leaves 3 - 2 = 1 unassigned. The remaining-quantity
    // call then assigns all 3 mug units to email.
    mOrderManager.addItemQuantityToShippingGroup(mOrder, mShirt.getId(), mHome.getId(), 2);
    assertEquals(1, mOrderManager.getUnassignedQuantityForCommerceItem(mShirt));
    mOrderManager.addRemainingItemQuantityToShippingGroup(mOrder, mMug.getId(), mEmail.getId());
    assertEquals(0, mOrderManager.getUnassignedQuantityForCommerceItem(mMug));
    // Merging one more mug unit also grows the relationship that holds the mug's remaining
    // quantity, so email now holds 3 + 1 = 4. Only shirt-home and mug-email exist, because the
    // separate shirt has no relationship.
    mOrderManager.addItemToOrder(mOrder, mOrderManager.createCommerceItem("sku2", "prod2", 1));
    assertEquals(4, mOrderManager.getShippingGroupCommerceItemRelationship(mOrder, mMug.getId(), mEmail.getId()).getQuantity());
    assertEquals(2, mOrderManager.getAllCommerceItemRelationships(mOrder).size());
    assertTrue(mOrderManager.getCommerceItemsFromShippingGroup(mHome).contains(mShirt));

    // Taking 1 unit back out of home leaves that relationship at 1 of the shirt's 3, so 2 are
    // unassigned. Returning 1 unit then lowers the item's quantity to 2 and records 1 as returned
    // on the relationship.
    mOrderManager.removeItemQuantityFromShippingGroup(mOrder, mShirt.getId(), mHome.getId(), 1);
    assertEquals(2, mOrderManager.getUnassignedQuantityForCommerceItem(mShirt));
    mOrderManager.returnCommerceItem(mOrder, mShirt.getId(), mHome.getId(), 1);
    assertEquals(2, mShirt.getQuantity());
    assertEquals(1, mOrderManager.getShippingGroupCommerceItemRelationship(
      mOrder, mShirt.getId(), mHome.getId()).getReturnedQuantity());

    // Removing an item drops its shipping relationships too, so email ends empty. Removing all
    // items clears every relationship on the order and on its groups.
    mOrderManager.removeItemFromOrder(mOrder, mMug.getId());
    assertEquals(2, mOrder.getCommerceItemCount());
    assertEquals(0, mEmail.getCommerceItemRelationships().size());
    mOrderManager.removeAllCommerceItemsFromOrder(mOrder);
    assertEquals(0, mOrder.getCommerceItemCount());
    assertEquals(0, mOrder.getRelationshipCount());
    assertEquals(0, mHome.getCommerceItemRelationships().size());

    // Bad input throws InvalidParameterException instead of being ignored: a zero quantity fails
    // at creation, and an item id not in the order fails at removal.
    try {
      mOrderManager.createCommerceItem("sku1", "prod1", 0);
      fail();
    } catch (InvalidParameterException e) {
      // quantity must be positive
    }
    try {
      mOrderManager.removeItemFromOrder(mOrder, "noSuchItem");
      fail();
    } catch (InvalidParameterException e) {
      // unknown item
    }
  }

  @Test
  public void shippingGroupsAreSplitClonedFoundAndRemoved() throws Exception {
    // With all 5 units in home, the split moves 2 of the mug's 3 units into a new group. The
    // returned list holds the source and then the new group, and the order grows to 3 groups. The
    // new group copies home's address, and home keeps 3 - 2 = 1 mug unit, so none is left
    // unassigned.
    mOrderManager.addItemQuantityToShippingGroup(mOrder, mShirt.getId(), mHome.getId(), 2);
    mOrderManager.addItemQuantityToShippingGroup(mOrder, mMug.getId(), mHome.getId(), 3);

    List groups = mOrderManager.splitShippingGroup(mOrder, mHome.getId(),
                                                   new String[] { mMug.getId() }, new long[] { 2 });
    assertEquals(2, groups.size());
    ShippingGroup split = (ShippingGroup) groups.get(1);
    assertEquals(3, mOrder.getShippingGroupCount());
    assertEquals("Springfield", ((HardgoodShippingGroup) split).getShippingAddress().getCity());
    assertEquals(2, mOrderManager.getShippingGroupCommerceItemRelationship(mOrder, mMug.getId(), split.getId()).getQuantity());
    assertEquals(1, mOrderManager.getShippingGroupCommerceItemRelationship(mOrder, mMug.getId(), mHome.getId()).getQuantity());
    assertEquals(0, mOrderManager.getRemainingQuantityForShippingGroup(mMug));

    // Without quantities, the split moves every unit of each listed item, so both shirt units
    // leave home. That drops the shirt-home relationship, which is why only three shipping
    // relationships remain below: home-mug, split-mug and second-shirt.
    List moved = mOrderManager.splitShippingGroup(mOrder, mHome.getId(), new String[] { mShirt.getId() });
    ShippingGroup second = (ShippingGroup) moved.get(1);
    assertEquals(2, mOrderManager.getShippingGroupCommerceItemRelationship(mOrder, mShirt.getId(), second.getId()).getQuantity());

    // The clone has its own id but an equal address. It adds nothing to the relationship count,
    // and lookup by description still finds home.
    ShippingGroup clone = mOrderManager.cloneShippingGroup(mHome);
    assertFalse(mHome.getId().equals(clone.getId()));
    assertEquals(mHome.getShippingAddress(), ((HardgoodShippingGroup) clone).getShippingAddress());
    assertSame(mHome, mOrderManager.getShippingGroupByDescription(mOrder.getShippingGroups(), "home"));
    assertEquals(3, mOrderManager.getAllShippingGroupRelationships(mOrder).size());

    // Only email holds no relationships, so it alone is removed. Removing the split group takes
    // its mug relationship with it, which leaves the mug only in home.
    mOrderManager.removeEmptyShippingGroups(mOrder);
    assertFalse(mOrder.getShippingGroups().contains(mEmail));
    mOrderManager.removeShippingGroupFromOrder(mOrder, split.getId());
    assertEquals(1, mMug.getShippingGroupRelationships().size());
    mOrderManager.removeAllShippingGroupsFromOrder(mOrder);
    assertEquals(0, mOrder.getShippingGroupCount());
    assertEquals(0, mOrder.getRelationshipCount());
  }

  @Test
  public void shipItemRelationshipsCoverRangesOfUnits() throws Exception {
    // All 3 mug units go to home, then 2 are moved to email, which leaves home with 1. Units are
    // numbered from 0, so home covers unit 0 and email covers units 1 to 2.
    mOrderManager.addRemainingItemQuantityToShippingGroup(mOrder, mMug.getId(), mHome.getId());
    mOrderManager.addItemQuantityToShippingGroup(mOrder, mMug.getId(), mEmail.getId(), 2);
    List rels = mMug.getShippingGroupRelationships();
    assertEquals(1, mOrderManager.getShippingGroupCommerceItemRelationship(mOrder, mMug.getId(), mHome.getId()).getQuantity());

    // Range bounds are inclusive: 0..0 hits only home, 0..1 hits both relationships, and 3..5 lies
    // past the last unit, 2, so it matches nothing.
    List first = mOrderManager.getShipItemRelsForRange(rels, new Range(0, 0));
    assertEquals(1, first.size());
    assertSame(mHome, ((ShippingGroupCommerceItemRelationship) first.get(0)).getShippingGroup());
    assertEquals(2, mOrderManager.getShipItemRelsForRange(rels, new Range(0, 1)).size());
    assertEquals(0, mOrderManager.getShipItemRelsForRange(rels, new Range(3, 5)).size());
  }

  @Test
  public void handlingInstructionsAreAddedCopiedListedAndRemoved() throws Exception {
    // Adds two instructions to home, one per item. One is made with the default type and one by
    // explicit type name, which gives home 2.
    HandlingInstruction wrap = mOrderManager.createHandlingInstruction(mHome.getId(), mShirt.getId(), 1);
    wrap.setHandlingMethod("giftwrap");
    mOrderManager.addHandlingInstructionToShippingGroup(mOrder, wrap);
    HandlingInstruction note = mOrderManager.createHandlingInstruction("handlingInstruction", mHome.getId(), mMug.getId(), 2);
    mOrderManager.addHandlingInstructionToShippingGroup(mOrder, note);
    assertEquals(2, mHome.getHandlingInstructions().size());

    // A copy gets a new id yet compares equal, so the comparison leaves ids out. For giftlist
    // instructions the comparison does include the giftlist item id: changing it from entry1 to
    // entry2 makes the pair unequal.
    HandlingInstruction copy = mOrderManager.copyHandlingInstruction(wrap);
    assertFalse(wrap.getId().equals(copy.getId()));
    assertTrue(mOrderManager.compareHandlingInstructions(wrap, copy));
    GiftlistHandlingInstruction gift = (GiftlistHandlingInstruction)
      mOrderManager.createHandlingInstruction("giftlistHandlingInstruction");
    gift.setHandlingMethod("giftwrap");
    gift.setGiftlistId("list1");
    gift.setGiftlistItemId("entry1");
    GiftlistHandlingInstruction other = (GiftlistHandlingInstruction) mOrderManager.copyHandlingInstruction(gift);
    assertTrue(mOrderManager.compareHandlingInstructions(gift, other));
    other.setGiftlistItemId("entry2");
    assertFalse(mOrderManager.compareHandlingInstructions(gift, other));
    // Lookup by item returns the very instance added for the shirt, not a copy.
    List forShirt = mOrderManager.getHandlingInstructionsForCommerceItem(mHome, mShirt.getId());
    assertEquals(1, forShirt.size());
    assertSame(wrap, forShirt.get(0));

    // Removal by item drops only the shirt's instruction, and removal by instruction id then drops
    // the mug's. removeAll clears the re-added one.
    mOrderManager.removeHandlingInstructionsFromShippingGroup(mOrder, mHome.getId(), mShirt.getId());
    assertEquals(1, mHome.getHandlingInstructions().size());
    mOrderManager.removeHandlingInstructionFromShippingGroup(mOrder, mHome.getId(), note.getId());
    assertEquals(0, mHome.getHandlingInstructions().size());
    mOrderManager.addHandlingInstructionToShippingGroup(mOrder, wrap);
    mOrderManager.removeAllHandlingInstructionsFromShippingGroup(mOrder, mHome.getId());
    assertEquals(0, mHome.getHandlingInstructions().size());

    // An unknown instruction id is refused on removal. An instruction naming an item outside the
    // order is refused when it is added, not when it is created.
    try {
      mOrderManager.removeHandlingInstructionFromShippingGroup(mOrder, mHome.getId(), "noSuchInstruction");
      fail();
    } catch (InvalidParameterException e) {
      // unknown handling instruction
    }
    HandlingInstruction stray = mOrderManager.createHandlingInstruction(mHome.getId(), "noSuchItem", 1);
    try {
      mOrderManager.addHandlingInstructionToShippingGroup(mOrder, stray);
      fail();
    } catch (InvalidParameterException e) {
      // the item is not in the order
    }
  }

  @Test
  public void paymentGroupsTakeAmountsAndAreRecalculated() throws Exception {
    // Sets the prices: shirt 20, mug 9 and home shipping 4. The order is 29 plus 4 shipping with
    // no tax set, so 33 in all.
    mShirt.getPriceInfo().setAmount(20.0);
    mMug.getPriceInfo().setAmount(9.0);
    mHome.getPriceInfo().setAmount(4.0);
    mOrder.getPriceInfo().setAmount(29.0);
    mOrder.getPriceInfo().setShipping(4.0);

    // The no-argument createPaymentGroup yields a credit card, as the cast shows. The gift
    // certificate is inserted at index 0, ahead of the card.
    CreditCard card = (CreditCard) mOrderManager.createPaymentGroup();
    mOrderManager.initializeCreditCard(card, "4111111111111111", "visa");
    assertEquals("visa", card.getCreditCardType());
    GiftCertificate gift = (GiftCertificate) mOrderManager.createPaymentGroup("giftCertificate");
    mOrderManager.initializeGiftCertificate(gift, "user1", "gc7");
    PaymentGroup spare = mOrderManager.createPaymentGroup();
    mOrderManager.addPaymentGroupToOrder(mOrder, card);
    mOrderManager.addPaymentGroupToOrder(mOrder, gift, 0);
    mOrderManager.addPaymentGroupToOrder(mOrder, spare);
    assertSame(gift, mOrder.getPaymentGroups().get(0));

    // The shirt's 20 splits into 5 for the gift certificate and the remaining 15 for the card.
    // Home's shipping of 4 splits into 1 for the gift and the remaining 3 for the card, which
    // makes four relationships.
    mOrderManager.addItemAmountToPaymentGroup(mOrder, mShirt.getId(), gift.getId(), 5.0);
    mOrderManager.addRemainingItemAmountToPaymentGroup(mOrder, mShirt.getId(), card.getId());
    mOrderManager.addShippingCostAmountToPaymentGroup(mOrder, mHome.getId(), gift.getId(), 1.0);
    mOrderManager.addRemainingShippingCostToPaymentGroup(mOrder, mHome.getId(), card.getId());
    assertEquals(4, mOrderManager.getAllPaymentGroupRelationships(mOrder).size());
    assertEquals(1, mOrderManager.getCommerceItemsFromPaymentGroup(gift).size());
    assertEquals(5.0, mOrderManager.getPaymentGroupCommerceItemRelationship(mOrder, mShirt.getId(), gift.getId()).getAmount(), 0.001);
    assertNotNull(mOrderManager.getPaymentGroupShippingGroupRelationship(mOrder, card.getId(), mHome.getId()));

    // After recalculation the gift holds 5 + 1 = 6 and the card 15 + 3 = 18. The spare group holds
    // the order's remainder, 33 - 6 - 18 = 9.
    mOrderManager.addRemainingOrderAmountToPaymentGroup(mOrder, spare.getId());
    mOrderManager.recalculatePaymentGroupAmounts(mOrder);
    assertEquals(6.0, gift.getAmount(), 0.001);
    assertEquals(18.0, card.getAmount(), 0.001);
    assertEquals(9.0, spare.getAmount(), 0.001);
    mOrderManager.removeRemainingOrderAmountFromPaymentGroup(mOrder, spare.getId());

    // With both its amounts removed the gift has no relationship left. The spare group also has
    // none once its remainder was removed, so removeEmptyPaymentGroups keeps only the card.
    mOrderManager.removeItemAmountFromPaymentGroup(mOrder, mShirt.getId(), gift.getId(), 5.0);
    mOrderManager.removeShippingCostAmountFromPaymentGroup(mOrder, mHome.getId(), gift.getId(), 1.0);
    mOrderManager.removeEmptyPaymentGroups(mOrder);
    assertEquals(1, mOrder.getPaymentGroupCount());
    assertSame(card, mOrder.getPaymentGroups().get(0));
    // Removing the remaining item amount deletes the relationship itself, so the lookup throws
    // RelationshipNotFoundException.
    mOrderManager.removeRemainingItemAmountFromPaymentGroup(mOrder, mShirt.getId(), card.getId());
    try {
      mOrderManager.getPaymentGroupCommerceItemRelationship(mOrder, mShirt.getId(), card.getId());
      fail();
    } catch (RelationshipNotFoundException e) {
      // removed
    }
    // Removing the card also removes its remaining-shipping relationship with home, which leaves
    // the order with no relationships.
    mOrderManager.removePaymentGroupFromOrder(mOrder, card.getId());
    assertEquals(0, mOrder.getRelationshipCount());
    assertEquals(0, mHome.getPaymentGroupRelationships().size());
    mOrderManager.addPaymentGroupToOrder(mOrder, spare);
    mOrderManager.removeAllPaymentGroupsFromOrder(mOrder);
    assertEquals(0, mOrder.getPaymentGroupCount());
  }

  @Test
  public void badInputIsRefusedWithMessages() throws Exception {
    // Prepares the error cases: the mug's remaining amount goes to pg and one shirt unit goes to
    // home. So the split and return cases ask for 2 where home holds 1, and the last case meets
    // pg's existing relationship of another type for the mug.
    PaymentGroup pg = mOrderManager.createPaymentGroup();
    mOrderManager.addPaymentGroupToOrder(mOrder, pg);
    mOrderManager.addRemainingItemAmountToPaymentGroup(mOrder, mMug.getId(), pg.getId());
    mOrderManager.addItemQuantityToShippingGroup(mOrder, mShirt.getId(), mHome.getId(), 1);
    // Each row pairs the exact expected message with the action that should trigger it. Messages
    // embed the ids of the items and groups involved.
    String[][] cases = {
      { "The order is null.", "addItemToOrder" },
      { "The amount must not be negative.", "itemAmount" },
      { "The quantity passed is not valid.", "quantity" },
      { "Shipping group noSuchGroup is not in order " + mOrder.getId() + ".", "group" },
      { "Cannot move 2 of commerce item " + mShirt.getId() + " out of shipping group " + mHome.getId() + ", which holds 1 of it.", "split" },
      { "Cannot return quantity 2 of commerce item " + mShirt.getId() + " from shipping group " + mHome.getId() + ", which holds 1.", "return" },
      { "The group already holds a relationship of another type.", "incompatible" } };
    for (int i = 0; i < cases.length; i++) {
      try {
        String action = cases[i][1];
        if (action.equals("addItemToOrder"))
          mOrderManager.addItemToOrder(null, mShirt);
        else if (action.equals("itemAmount"))
          mOrderManager.addItemAmountToPaymentGroup(mOrder, mShirt.getId(), pg.getId(), -1.0);
        else if (action.equals("quantity"))
          mOrderManager.addItemQuantityToShippingGroup(mOrder, mShirt.getId(), mHome.getId(), -1);
        else if (action.equals("group"))
          mOrderManager.addItemQuantityToShippingGroup(mOrder, mShirt.getId(), "noSuchGroup", 1);
        else if (action.equals("split"))
          mOrderManager.splitShippingGroup(mOrder, mHome.getId(), new String[] { mShirt.getId() }, new long[] { 2 });
        else if (action.equals("return"))
          mOrderManager.returnCommerceItem(mOrder, mShirt.getId(), mHome.getId(), 2);
        else
          mOrderManager.addItemAmountToPaymentGroup(mOrder, mMug.getId(), pg.getId(), 1.0);
        // fail throws an AssertionError, which the CommerceException catch does not take, so a
        // call that does not throw fails the test with the action's name.
        fail(action);
      } catch (CommerceException e) {
        assertEquals(cases[i][0], e.getMessage());
      }
    }
  }
}
