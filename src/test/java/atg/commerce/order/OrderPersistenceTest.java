/*
 * Tests persistence of one stored order that setup builds with two items, a hardgood and an
 * electronic shipping group, a gift-wrap handling instruction, a cost center and a credit card.
 * The card carries item, shipping-cost and remaining-order-amount relationships, and addOrder
 * stores the whole graph. Each test then reloads, updates, removes or re-adds that order through
 * the same order manager. The tests check that every child and relationship round-trips, that an
 * update from a stale copy is refused, that the order is reachable from each kind of child, and
 * that removal leaves the item and shipping-group repository items behind.
 */
package atg.commerce.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.commerce.CommerceException;
import atg.commerce.example.Start;
import atg.repository.MutableRepository;
import atg.repository.Repository;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

/**
 * Storing, loading, updating and removing orders, and finding the order of
 * each kind of child.
 */
public class OrderPersistenceTest
{
  /**
   * Filled by storeOrder before each test; the child fields keep the in-memory objects so tests
   * can look up their counterparts by id in reloaded copies.
   */
  OrderManager mOrderManager;
  Order mOrder;
  CommerceItem mShirt;
  HardgoodShippingGroup mHome;
  ElectronicShippingGroup mEmail;
  CreditCard mCard;
  CostCenter mCostCenter;

  /**
   * Prices are set after all relationships exist and before addOrder, so the stored amounts are
   * 20, 4 and 29, which the update test reads back unchanged.
   */
  @Before
  public void storeOrder() throws Exception {
    mOrderManager = Start.startOrderManager();
    mOrder = mOrderManager.createOrder("user1");
    // Relies on createOrder giving the new order one hardgood shipping group as its first group.
    mHome = (HardgoodShippingGroup) mOrder.getShippingGroups().get(0);
    mHome.getShippingAddress().setCity("Springfield");
    mHome.getShippingAddress().setLastName("Smith");
    mEmail = (ElectronicShippingGroup) mOrderManager.createShippingGroup("electronicShippingGroup");
    mEmail.setEmailAddress("a@example.com");
    mOrderManager.addShippingGroupToOrder(mOrder, mEmail);
    mShirt = mOrderManager.addItemToOrder(mOrder, mOrderManager.createCommerceItem("sku1", "prod1", 2));
    CommerceItem card = mOrderManager.addItemToOrder(mOrder, mOrderManager.createCommerceItem("sku2", "prod2", 1));
    // Both units of the shirt (quantity 2) go to the home group; the test later reads this
    // relationship back with quantity 2.
    mOrderManager.addItemQuantityToShippingGroup(mOrder, mShirt.getId(), mHome.getId(), 2);
    // The card item has quantity 1, so its one unit goes to the e-mail group.
    mOrderManager.addRemainingItemQuantityToShippingGroup(mOrder, card.getId(), mEmail.getId());
    HandlingInstruction wrap = mOrderManager.createHandlingInstruction(mHome.getId(), mShirt.getId(), 1);
    wrap.setHandlingMethod("giftwrap");
    mOrderManager.addHandlingInstructionToShippingGroup(mOrder, wrap);
    mCostCenter = new CostCenter();
    mCostCenter.setId("cc1");
    mCostCenter.setIdentifier("dept7");
    mOrder.addCostCenter(mCostCenter);
    mCard = (CreditCard) mOrderManager.createPaymentGroup("creditCard");
    mOrderManager.initializeCreditCard(mCard, "4111111111111111", "visa");
    mOrderManager.addPaymentGroupToOrder(mOrder, mCard);
    // With the shipping-cost and remaining-amount calls below, this gives the card three
    // payment-group relationships, the count checked after loading.
    mOrderManager.addItemAmountToPaymentGroup(mOrder, mShirt.getId(), mCard.getId(), 5.0);
    mOrderManager.addShippingCostAmountToPaymentGroup(mOrder, mHome.getId(), mCard.getId(), 2.0);
    mOrderManager.addRemainingOrderAmountToPaymentGroup(mOrder, mCard.getId());
    mShirt.getPriceInfo().setAmount(20.0);
    mHome.getPriceInfo().setAmount(4.0);
    mOrder.getPriceInfo().setAmount(29.0);
    // After this call mOrder is no longer transient, which addedOrderLoadsBackWhole checks and
    // addingAStoredOrderIsRefused depends on.
    mOrderManager.addOrder(mOrder);
  }

  @Test
  public void addedOrderLoadsBackWhole() throws Exception {
    assertFalse(mOrder.isTransient());
    assertTrue(mOrderManager.orderExists(mOrder.getId()));
    Order loaded = mOrderManager.loadOrder(mOrder.getId());

    assertFalse(loaded.isTransient());
    assertEquals("user1", loaded.getProfileId());
    assertEquals(mOrder.getState(), loaded.getState());
    // Equal versions show that loading does not bump the version stored by addOrder.
    assertEquals(((OrderImpl) mOrder).getVersion(), ((OrderImpl) loaded).getVersion());
    assertEquals(2, loaded.getCommerceItemCount());
    CommerceItem shirt = loaded.getCommerceItem(mShirt.getId());
    assertEquals("sku1", shirt.getCatalogRefId());
    assertEquals(2, shirt.getQuantity());
    HardgoodShippingGroup home = (HardgoodShippingGroup) loaded.getShippingGroup(mHome.getId());
    assertEquals(mHome.getShippingAddress(), home.getShippingAddress());
    assertEquals("a@example.com", ((ElectronicShippingGroup) loaded.getShippingGroup(mEmail.getId())).getEmailAddress());
    assertEquals(1, home.getHandlingInstructions().size());
    assertEquals("giftwrap", ((HandlingInstruction) home.getHandlingInstructions().get(0)).getHandlingMethod());
    assertEquals("dept7", ((CostCenter) loaded.getCostCenters().get(0)).getIdentifier());
    CreditCard card = (CreditCard) loaded.getPaymentGroup(mCard.getId());
    assertEquals("4111111111111111", card.getCreditCardNumber());

    // Every relationship is matched by id and type, so none is lost or changes kind on reload.
    assertEquals(mOrder.getRelationshipCount(), loaded.getRelationshipCount());
    for (Iterator iter = mOrder.getRelationships().iterator(); iter.hasNext();) {
      Relationship rel = (Relationship) iter.next();
      assertEquals(rel.getRelationshipType(), loaded.getRelationship(rel.getId()).getRelationshipType());
    }
    // The three are the shirt's 5.0 item amount, the home group's 2.0 shipping cost and the
    // remaining order amount.
    assertEquals(3, mOrderManager.getAllPaymentGroupRelationships(loaded).size());
    assertEquals(2, mOrderManager.getShippingGroupCommerceItemRelationship(loaded, mShirt.getId(), mHome.getId()).getQuantity());
    assertEquals(5.0, mOrderManager.getPaymentGroupCommerceItemRelationship(loaded, mShirt.getId(), mCard.getId()).getAmount(), 0.001);
    assertEquals(2.0, mOrderManager.getPaymentGroupShippingGroupRelationship(loaded, mCard.getId(), mHome.getId()).getAmount(), 0.001);
    // The remaining-amount relationship must come back with the type value 404.
    assertEquals(404, mOrderManager.getPaymentGroupOrderRelationship(loaded, mCard.getId()).getRelationshipType());
    assertEquals(1, shirt.getPaymentGroupRelationships().size());
    // loadOrders with a one-id list must return that same order first.
    assertEquals(mOrder.getId(), ((Order) mOrderManager.loadOrders(
      Arrays.asList(new String[] { mOrder.getId() })).get(0)).getId());
  }

  @Test
  public void updatesShowAndStaleCopiesAreRefused() throws Exception {
    // Both copies start at the same version; updating the first makes the second stale.
    Order first = mOrderManager.loadOrder(mOrder.getId());
    Order second = mOrderManager.loadOrder(mOrder.getId());
    first.getCommerceItem(mShirt.getId()).setQuantity(5);
    mOrderManager.updateOrder(first);
    Order fresh = mOrderManager.loadOrder(mOrder.getId());
    assertEquals(5, fresh.getCommerceItem(mShirt.getId()).getQuantity());
    // The quantity rises from 2 to 5 but the price stays 20.0, so updateOrder stores quantities
    // without repricing.
    assertEquals(20.0, fresh.getCommerceItem(mShirt.getId()).getPriceInfo().getAmount(), 0.001);
    assertEquals(4.0, fresh.getShippingGroup(mHome.getId()).getPriceInfo().getAmount(), 0.001);
    assertEquals(29.0, fresh.getPriceInfo().getAmount(), 0.001);

    try {
      // The second copy still carries the old version, so the update is refused and the copy is
      // marked invalid.
      mOrderManager.updateOrder(second);
      fail();
    } catch (InvalidVersionException e) {
      assertTrue(((OrderImpl) second).isInvalid());
    }
  }

  @Test
  public void orderIsFoundFromEachKindOfChild() throws Exception {
    Order loaded = mOrderManager.loadOrder(mOrder.getId());
    assertEquals(mOrder.getId(), mOrderManager.getOrderForCommerceItem(loaded.getCommerceItem(mShirt.getId())).getId());
    assertEquals(mOrder.getId(), mOrderManager.getOrderForShippingGroup(loaded.getShippingGroup(mEmail.getId())).getId());
    assertEquals(mOrder.getId(), mOrderManager.getOrderForPaymentGroup(loaded.getPaymentGroup(mCard.getId())).getId());
    // Whatever kind the first relationship is, it must lead back to the same order.
    assertEquals(mOrder.getId(), mOrderManager.getOrderForRelationship((Relationship) loaded.getRelationships().get(0)).getId());
    assertEquals(mOrder.getId(), mOrderManager.getOrderForCostCenter((CostCenter) loaded.getCostCenters().get(0)).getId());
  }

  @Test
  public void removedOrderLeavesItsChildren() throws Exception {
    // removeOrder deletes only the order item; the commerce item and shipping group remain
    // retrievable by id.
    mOrderManager.removeOrder(mOrder.getId());
    assertFalse(mOrderManager.orderExists(mOrder.getId()));
    Repository rep = mOrderManager.getOrderTools().getOrderRepository();
    assertNotNull(rep.getItem(mShirt.getId(), "commerceItem"));
    assertNotNull(rep.getItem(mHome.getId(), "shippingGroup"));

    try {
      mOrderManager.loadOrder(mOrder.getId());
      fail();
    } catch (InvalidParameterException e) {
      // loadOrder uses this one message for a null id and for an id with no stored order.
      assertEquals("The order id is null or names no order.", e.getMessage());
    }
    // An empty id list yields an empty result rather than an exception.
    assertTrue(mOrderManager.loadOrders(Arrays.asList(new String[0])).isEmpty());
  }

  @Test
  public void addingAStoredOrderIsRefused() throws Exception {
    try {
      // mOrder was already stored by storeOrder, so a second addOrder must fail.
      mOrderManager.addOrder(mOrder);
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("The order is already in the repository.", e.getMessage());
    }
  }

  @Test
  public void childrenAddedLaterAreStoredWithTheirSubItems() throws Exception {
    ConfigurableCommerceItem box = (ConfigurableCommerceItem) mOrderManager.createCommerceItem(
      "configurableCommerceItem", "skuBox", null, "prodBox", null, 1, null);
    // The part is attached to the box before the box joins the order, and updateOrder must store
    // the box together with this sub-item.
    box.addCommerceItem(mOrderManager.createCommerceItem("skuPart", "prodPart", 2));
    mOrderManager.addItemToOrder(mOrder, box);
    mOrderManager.updateOrder(mOrder);

    ConfigurableCommerceItem loaded = (ConfigurableCommerceItem)
      mOrderManager.loadOrder(mOrder.getId()).getCommerceItem(box.getId());
    assertEquals(1, loaded.getCommerceItems().size());
    assertEquals("skuPart", ((CommerceItem) loaded.getCommerceItems().get(0)).getCatalogRefId());
  }

  @Test
  public void unstoredChildNamesNoOrder() throws Exception {
    try {
      // The item was never added to an order, so the lookup finds no matching order and fails with
      // the message below.
      mOrderManager.getOrderForCommerceItem(mOrderManager.createCommerceItem("sku9", "prod9", 1));
      fail();
    } catch (CommerceException e) {
      assertEquals("The query did not return exactly one item.", e.getMessage());
    }
  }

  @Test
  public void debugFlagMarksTheOrderItemForUpdate() throws Exception {
    // System.err is captured so the test can see what the repository prints while the flag is on.
    mOrderManager.setDebugOrderRepositoryItemUpdateTransaction(true);
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true));
    try {
      mOrderManager.updateOrder(mOrder);
      // updateOrder alone must not write the order item marker to the captured stream.
      assertFalse(out.toString().contains("order:" + mOrder.getId()));
      ((MutableRepository) mOrderManager.getOrderTools().getOrderRepository()).updateItem(
        ((OrderImpl) mOrder).getRepositoryItem());
      // A direct updateItem on the order's repository item does write "order:" followed by the
      // order id.
      assertTrue(out.toString().contains("order:" + mOrder.getId()));
    }
    finally {
      // Restoring System.err in finally keeps later tests printing to the real stream even if an
      // assertion fails.
      System.setErr(err);
    }
  }
}
