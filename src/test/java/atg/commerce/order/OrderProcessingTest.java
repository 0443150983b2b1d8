/*
 * Tests OrderManager processing, validation, repricing and merging on transient carts built by the
 * cart helper. processOrder and processOrderWithReprice must submit and store a complete order,
 * and a failed run must roll back the state and submitted time. Validation must report faults by
 * error key without changing the order. mergeOrders must combine item quantities, shipping
 * relationships and handling instructions, honour site groups and order states, and notify merge
 * listeners.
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
import atg.commerce.pricing.PricingModelHolder;
import atg.commerce.states.StateDefinitions;
import atg.service.pipeline.PipelineResult;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Processing, validating, repricing and merging orders.
 */
public class OrderProcessingTest
{
  OrderManager mOrderManager;
  /**
   * State values are looked up by name once per test instance and compared with Order.getState().
   */
  int mIncomplete = StateDefinitions.ORDERSTATES.getStateValue("incomplete");
  int mSubmitted = StateDefinitions.ORDERSTATES.getStateValue("submitted");

  @Before
  public void start() throws Exception {
    mOrderManager = Start.startOrderManager();
  }

  /**
   * Builds an unsaved order with one item priced at 10.0 per unit, so quantity 3 gives 30.0.
   * Passing false leaves the order without a payment group, which processing and validation report
   * as an error.
   */
  Order cart(String pSku, long pQuantity, boolean pPayment) throws Exception {
    Order order = mOrderManager.createOrder("user1");
    CommerceItem item = mOrderManager.addItemToOrder(order, mOrderManager.createCommerceItem(pSku, "prod-" + pSku, pQuantity));
    item.getPriceInfo().setAmount(10.0 * pQuantity);
    if (pPayment) {
      mOrderManager.addPaymentGroupToOrder(order, mOrderManager.createPaymentGroup());
    }
    return order;
  }

  @Test
  public void completeOrderIsSubmittedAndStored() throws Exception {
    Order order = cart("sku1", 2, true);
    // A successful run sets the state to submitted, stamps a positive submitted time and stores
    // the order.
    PipelineResult result = mOrderManager.processOrder(order);
    assertFalse(result.hasErrors());
    assertEquals(mSubmitted, order.getState());
    assertTrue(order.getSubmittedTime() > 0);
    assertEquals(mSubmitted, mOrderManager.loadOrder(order.getId()).getState());
    // A submitted order cannot be processed again.
    assertFalse(mOrderManager.isOrderStateValidForProcessing(order.getState()));
  }

  @Test
  public void failedProcessingRestoresStateAndTime() throws Exception {
    Order order = cart("sku1", 2, false);
    // Without a payment group the pipeline reports errors, and processOrder restores the
    // incomplete state, resets the submitted time to 0 and leaves the order unstored.
    PipelineResult result = mOrderManager.processOrder(order, Locale.US);
    assertTrue(result.hasErrors());
    assertEquals(mIncomplete, order.getState());
    assertEquals(0, order.getSubmittedTime());
    assertFalse(mOrderManager.orderExists(order.getId()));
  }

  @Test
  public void processingIsRefusedInWrongStateOrUnknownChain() throws Exception {
    Order order = cart("sku1", 1, true);
    try {
      // The chain name is checked even though the order is otherwise processable, so the unknown
      // name alone causes the refusal.
      mOrderManager.processOrder(order, "noSuchChain", new HashMap());
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("There is no pipeline chain named noSuchChain.", e.getMessage());
    }
    // Forcing the submitted state makes processOrder fail, and the message names the state in
    // upper case.
    order.setState(mSubmitted);
    try {
      mOrderManager.processOrder(order);
      fail();
    } catch (CommerceException e) {
      assertEquals("Order " + order.getId() + " is in state SUBMITTED, which is not valid for processing.", e.getMessage());
    }
  }

  @Test
  public void processingInARequestResetsPricingModels() throws Exception {
    // A one-element array lets the anonymous holder count calls from inside its method.
    final int[] calls = new int[1];
    PricingModelHolder holder = new PricingModelHolder() {
      public void initializePricingModels() {
        calls[0]++;
      }
    };
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // The holder is registered in the request under the manager's user pricing models path so
    // processOrder can find it there.
    request.setNamedComponent(mOrderManager.getUserPricingModelsPath(), holder);
    ServletUtil.setCurrentRequest(request);
    try {
      mOrderManager.processOrder(cart("sku1", 1, true));
    }
    finally {
      // Clearing the current request in finally keeps the fake request from leaking into other
      // tests.
      ServletUtil.setCurrentRequest(null);
    }
    // Processing inside the request must reinitialize the pricing models exactly once.
    assertEquals(1, calls[0]);
  }

  @Test
  public void validateOrderReportsFaultsWithoutChangingTheOrder() throws Exception {
    // The order has no payment group, and only 1 of the item's 2 units is placed in the extra
    // shipping group, so validation finds two faults.
    Order order = cart("sku1", 2, false);
    CommerceItem item = (CommerceItem) order.getCommerceItems().get(0);
    ShippingGroup other = mOrderManager.createShippingGroup();
    mOrderManager.addShippingGroupToOrder(order, other);
    mOrderManager.addItemQuantityToShippingGroup(order, item.getId(), other.getId(), 1);

    PipelineResult result = mOrderManager.validateOrder(order);
    assertNotNull(result.getError("NoPaymentGroups"));
    assertNotNull(result.getError("ItemNotInShippingGroup:" + item.getId()));
    // validateOrder only reports faults: the state stays incomplete and the order stays transient.
    assertEquals(mIncomplete, order.getState());
    assertTrue(order.isTransient());

    PipelineResult empty = mOrderManager.validateOrder(mOrderManager.createOrder("user1"), Locale.US);
    assertNotNull(empty.getError("NoItemsInOrder"));
  }

  @Test
  public void repriceSetsOrderAmountBeforeProcessing() throws Exception {
    // Quantity 3 gives an item amount of 30.0; with a tax amount of 2.0 the repriced total must be
    // 30 + 2 = 32.
    Order order = cart("sku1", 3, true);
    order.getTaxPriceInfo().setAmount(2.0);
    PipelineResult result = mOrderManager.processOrderWithReprice(order, "en_US");
    assertFalse(result.hasErrors());
    assertEquals(30.0, order.getPriceInfo().getAmount(), 0.001);
    assertEquals(32.0, order.getPriceInfo().getTotal(), 0.001);
    assertEquals(mSubmitted, order.getState());
  }

  /**
   * Source shirt 1 with both instructions on its home group, destination shirt 2 with one gift
   * wrap, and a source mug sent by e-mail; matching cities let the two home groups be treated as
   * one.
   */
  @Test
  public void ordersMergeItemsShippingGroupsAndInstructions() throws Exception {
    Order src = cart("sku1", 1, false);
    Order dest = cart("sku1", 2, false);
    HardgoodShippingGroup srcHome = (HardgoodShippingGroup) src.getShippingGroups().get(0);
    HardgoodShippingGroup destHome = (HardgoodShippingGroup) dest.getShippingGroups().get(0);
    srcHome.getShippingAddress().setCity("Springfield");
    destHome.getShippingAddress().setCity("Springfield");
    CommerceItem srcShirt = (CommerceItem) src.getCommerceItems().get(0);
    mOrderManager.addItemQuantityToShippingGroup(src, srcShirt.getId(), srcHome.getId(), 1);
    HandlingInstruction wrap = mOrderManager.createHandlingInstruction(srcHome.getId(), srcShirt.getId(), 1);
    wrap.setHandlingMethod("giftwrap");
    mOrderManager.addHandlingInstructionToShippingGroup(src, wrap);
    HandlingInstruction engrave = mOrderManager.createHandlingInstruction(srcHome.getId(), srcShirt.getId(), 1);
    engrave.setHandlingMethod("engrave");
    mOrderManager.addHandlingInstructionToShippingGroup(src, engrave);
    CommerceItem destShirt = (CommerceItem) dest.getCommerceItems().get(0);
    HandlingInstruction destWrap = mOrderManager.createHandlingInstruction(destHome.getId(), destShirt.getId(), 1);
    destWrap.setHandlingMethod("giftwrap");
    mOrderManager.addHandlingInstructionToShippingGroup(dest, destWrap);
    CommerceItem mug = mOrderManager.addItemToOrder(src, mOrderManager.createCommerceItem("sku2", "prod2", 1));
    ElectronicShippingGroup srcEmail = (ElectronicShippingGroup) mOrderManager.createShippingGroup("electronicShippingGroup");
    srcEmail.setEmailAddress("a@example.com");
    mOrderManager.addShippingGroupToOrder(src, srcEmail);
    mOrderManager.addItemQuantityToShippingGroup(src, mug.getId(), srcEmail.getId(), 1);
    // The source is stored so the test can check afterwards that merging with a final true
    // argument removes it.
    mOrderManager.addOrder(src);
    // A one-element array lets the anonymous listener hand the event back to the test.
    final OrderMergeEvent[] events = new OrderMergeEvent[1];
    mOrderManager.addOrderMergeListener(new OrderMergeListener() {
      public void ordersMerged(OrderMergeEvent pEvent) {
        events[0] = pEvent;
      }
    });

    mOrderManager.mergeOrders(src, dest, true, true);

    // The destination shirt quantity becomes 2 + 1 = 3; the mug is added as a second item, and the
    // e-mail group is added as a second shipping group.
    assertEquals(3, destShirt.getQuantity());
    assertEquals(2, dest.getCommerceItemCount());
    assertEquals(2, dest.getShippingGroupCount());
    assertEquals(1, mOrderManager.getShippingGroupCommerceItemRelationship(dest, destShirt.getId(), destHome.getId()).getQuantity());
    ElectronicShippingGroup destEmail = (ElectronicShippingGroup) dest.getShippingGroups().get(1);
    assertEquals("a@example.com", destEmail.getEmailAddress());
    assertEquals(1, destEmail.getCommerceItemRelationships().size());
    assertEquals(2, destHome.getHandlingInstructions().size());
    // The gift-wrap instructions on both sides are combined into one with quantity 1 + 1 = 2,
    // while engrave is copied and re-pointed at the destination shirt and home group.
    assertEquals(2, destWrap.getQuantity());
    HandlingInstruction copied = (HandlingInstruction) destHome.getHandlingInstructions().get(1);
    assertEquals("engrave", copied.getHandlingMethod());
    assertEquals(destShirt.getId(), copied.getCommerceItemId());
    assertEquals(destHome.getId(), copied.getShippingGroupId());
    assertSame(src, events[0].getSourceOrder());
    assertSame(dest, events[0].getDestinationOrder());
    assertFalse(mOrderManager.orderExists(src.getId()));
    assertTrue(mOrderManager.orderExists(dest.getId()));
  }

  @Test
  public void ordersOfOtherSitesOrStatesAreNotMerged() throws Exception {
    Order src = cart("sku1", 1, false);
    Order dest = cart("sku2", 1, false);
    src.setSiteId("siteA");
    dest.setSiteId("siteB");
    // Orders on different sites yield a two-element array here, and null once both sites share the
    // shopping-cart site group.
    assertEquals(2, mOrderManager.areOrdersMergeable(src, dest).length);
    mOrderManager.getSiteGroupManager().addSiteGroup("atg.ShoppingCart", new String[] { "siteA", "siteB" });
    assertNull(mOrderManager.areOrdersMergeable(src, dest));

    // A destination that is not incomplete is refused first; after that, moving it to a site
    // outside the group gives the generic merge refusal.
    dest.setState(mSubmitted);
    try {
      mOrderManager.mergeOrders(src, dest);
      fail();
    } catch (CommerceException e) {
      assertEquals("Order " + dest.getId() + " cannot be merged: it is not incomplete.", e.getMessage());
    }
    dest.setSiteId("siteC");
    dest.setState(mIncomplete);
    try {
      mOrderManager.mergeOrders(src, dest);
      fail();
    } catch (CommerceException e) {
      assertEquals("Orders " + src.getId() + " and " + dest.getId() + " cannot be merged.", e.getMessage());
    }
  }

  @Test
  public void mergeWithoutShippingGroupsMovesOnlyItems() throws Exception {
    Order src = cart("sku3", 1, false);
    Order dest = cart("sku1", 1, false);
    // Neither cart has item-to-shipping relationships, so the merged order has none; the
    // destination must also end up stored even though it was never added.
    mOrderManager.mergeOrders(src, dest);
    assertEquals(2, dest.getCommerceItemCount());
    assertEquals(0, dest.getRelationshipCount());
    assertTrue(mOrderManager.orderExists(dest.getId()));

    // Merging an order into itself leaves the item count at 2.
    mOrderManager.mergeOrders(dest, dest);
    assertEquals(2, dest.getCommerceItemCount());

    Order cart = cart("sku1", 1, false);
    ShippingGroup home = (ShippingGroup) dest.getShippingGroups().get(0);
    CommerceItem shirt = (CommerceItem) dest.getCommerceItems().get(0);
    mOrderManager.addItemQuantityToShippingGroup(dest, shirt.getId(), home.getId(), 1);
    // The home group now holds 1 unit of the shirt; merging one more unit with true, false raises
    // both the shirt quantity and that relationship to 2.
    mOrderManager.mergeOrders(cart, dest, true, false);
    assertEquals(2, shirt.getQuantity());
    assertEquals(2, mOrderManager.getShippingGroupCommerceItemRelationship(dest, shirt.getId(), home.getId()).getQuantity());
  }
}
