/*
 * Drives OrderManager as a caller does. The tests start the manager, create orders with and
 * without explicit price infos and a current request, move order and tax amounts on and off a
 * payment group, and reset a submitted order. They also list catalog ref ids and copy addresses
 * between repository items and Address objects. Each test gets its manager from
 * Start.startOrderManager in start() and builds its own order, so no test depends on another's
 * data.
 */
package atg.commerce.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.commerce.example.Start;
import atg.commerce.pricing.OrderPriceInfo;
import atg.commerce.pricing.ShippingPriceInfo;
import atg.commerce.pricing.TaxPriceInfo;
import atg.commerce.states.StateDefinitions;
import atg.core.util.Address;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Start-up, order creation, OrderManager's own amount methods, reset,
 * catalog ref ids and addresses, as a caller uses them.
 */
public class OrderCreationTest
{
  OrderManager mOrderManager;

  @Before
  public void start() throws Exception {
    mOrderManager = Start.startOrderManager();
  }

  @Test
  public void startDerivesDescriptorAndAppliesDebugFlag() throws Exception {
    assertTrue(mOrderManager.isRunning());
    assertEquals("order", mOrderManager.getOrderItemDescriptorName());
    MutableRepository rep = (MutableRepository) mOrderManager.getOrderTools().getOrderRepository();
    GSAItemDescriptor desc = (GSAItemDescriptor) rep.getItemDescriptor("order");
    // The debug flag is set while the manager is stopped, and the descriptor stays unchanged until
    // start applies it. Clearing the flag afterwards, while running, takes effect at once.
    mOrderManager.stop();
    mOrderManager.setDebugOrderRepositoryItemUpdateTransaction(true);
    assertFalse(desc.isUpdateTransactionWarningForNotMethodCalled());
    mOrderManager.start();
    assertTrue(desc.isUpdateTransactionWarningForNotMethodCalled());
    mOrderManager.setDebugOrderRepositoryItemUpdateTransaction(false);
    assertFalse(desc.isUpdateTransactionWarningForNotMethodCalled());
  }

  @Test
  public void createOrderGivesTransientOrderWithDefaultShippingGroup() throws Exception {
    // createOrder takes the site id from the current request. The finally block unsets that
    // request so it cannot leak into later tests, even when createOrder throws.
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setSiteId("siteA");
    ServletUtil.setCurrentRequest(request);
    OrderPriceInfo opi = new OrderPriceInfo();
    TaxPriceInfo tpi = new TaxPriceInfo();
    ShippingPriceInfo spi = new ShippingPriceInfo();
    Order order;
    try {
      order = mOrderManager.createOrder("user1", "order42", opi, tpi, spi, "default");
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
    // The price info objects passed in are kept as the same instances. The new order starts
    // transient and incomplete, with equal creation and modification times and one shipping group
    // carrying spi.
    assertEquals("order42", order.getId());
    assertTrue(order.isTransient());
    assertEquals("user1", order.getProfileId());
    assertSame(opi, order.getPriceInfo());
    assertSame(tpi, order.getTaxPriceInfo());
    assertEquals(order.getCreationTime(), order.getLastModifiedTime());
    assertEquals("siteA", order.getSiteId());
    assertEquals(StateDefinitions.ORDERSTATES.getStateValue("incomplete"), order.getState());
    assertEquals(1, order.getShippingGroupCount());
    assertSame(spi, ((ShippingGroup) order.getShippingGroups().get(0)).getPriceInfo());

    // With no current request and no price infos, the site id stays null while a price info is
    // still supplied.
    Order plain = mOrderManager.createOrder("user2");
    assertNotNull(plain.getPriceInfo());
    assertNull(plain.getSiteId());
  }

  @Test
  public void createOrderRefusesBadParameters() throws Exception {
    // Null arguments are refused with InvalidParameterException, whereas an unknown order type
    // name fails with ObjectCreationException.
    try {
      mOrderManager.createOrder(null);
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("The profile id is null.", e.getMessage());
    }
    try {
      mOrderManager.createOrder("user1", null, new TaxPriceInfo(), new ShippingPriceInfo());
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("The price info is null.", e.getMessage());
    }
    try {
      mOrderManager.createOrder("user1", "noSuchType");
      fail();
    } catch (ObjectCreationException e) {
      assertEquals("The order type is not a valid order type.", e.getMessage());
    }
  }

  @Test
  public void orderAmountsAddUpAndDropWhenRemoved() throws Exception {
    Order order = mOrderManager.createOrder("user1");
    PaymentGroup pg = mOrderManager.createPaymentGroup();
    mOrderManager.addPaymentGroupToOrder(order, pg);

    // Two order amounts for the same group add up on one relationship, 3 + 5 = 8, instead of
    // making a second one.
    mOrderManager.addOrderAmountToPaymentGroup(order, pg.getId(), 3.0);
    mOrderManager.addOrderAmountToPaymentGroup(order, pg.getId(), 5.0);
    PaymentGroupOrderRelationship rel = mOrderManager.getPaymentGroupOrderRelationship(order, pg.getId());
    assertEquals(401, rel.getRelationshipType());
    assertEquals(8.0, rel.getAmount(), 0.001);
    assertEquals(1, mOrderManager.getAllOrderRelationships(order).size());

    // While that order-amount relationship exists, a tax amount is refused as a relationship of
    // another type. Removing a tax amount that was never added reports the missing TAXAMOUNT
    // relationship.
    try {
      mOrderManager.addTaxAmountToPaymentGroup(order, pg.getId(), 1.0);
      fail();
    } catch (InvalidTypeException e) {
      assertEquals("The group already holds a relationship of another type.", e.getMessage());
    }
    try {
      mOrderManager.removeTaxAmountFromPaymentGroup(order, pg.getId(), 1.0);
      fail();
    } catch (RelationshipNotFoundException e) {
      assertTrue(e.getMessage().startsWith("No TAXAMOUNT relationship between payment group " + pg.getId()));
    }

    // Removing less than the group holds lowers the amount, 8 - 2 = 6. Removing more, 10 against
    // 6, deletes the relationship from both the group and the order.
    mOrderManager.removeOrderAmountFromPaymentGroup(order, pg.getId(), 2.0);
    assertEquals(6.0, rel.getAmount(), 0.001);
    mOrderManager.removeOrderAmountFromPaymentGroup(order, pg.getId(), 10.0);
    assertNull(pg.getOrderRelationship());
    assertEquals(0, order.getRelationshipCount());
    try {
      mOrderManager.getPaymentGroupOrderRelationship(order, pg.getId());
      fail();
    } catch (RelationshipNotFoundException e) {
      // expected: the relationship is gone
    }

    // Adding the remaining tax twice still leaves a single relationship.
    mOrderManager.addRemainingTaxAmountToPaymentGroup(order, pg.getId());
    mOrderManager.addRemainingTaxAmountToPaymentGroup(order, pg.getId());
    assertEquals(1, order.getRelationshipCount());
    mOrderManager.removeRemainingTaxAmountFromPaymentGroup(order, pg.getId());
    assertEquals(0, order.getRelationshipCount());

    // A negative amount is refused with its own message.
    try {
      mOrderManager.addOrderAmountToPaymentGroup(order, pg.getId(), -1.0);
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("The amount must not be negative.", e.getMessage());
    }
  }

  @Test
  public void resetOrderGivesBackReturnedQuantityAndZeroesPayments() throws Exception {
    // Builds a submitted order with all 3 units in one group and a payment group showing 30
    // charged and authorized. It then returns one unit, so the item has 2 and the relationship
    // records 1 returned.
    Order order = mOrderManager.createOrder("user1");
    ShippingGroup sg = (ShippingGroup) order.getShippingGroups().get(0);
    CommerceItem item = mOrderManager.addItemToOrder(order, mOrderManager.createCommerceItem("sku1", "prod1", 3));
    mOrderManager.addItemQuantityToShippingGroup(order, item.getId(), sg.getId(), 3);
    PaymentGroup pg = mOrderManager.createPaymentGroup();
    mOrderManager.addPaymentGroupToOrder(order, pg);
    pg.setAmount(30.0);
    pg.setAmountAuthorized(30.0);
    order.setState(StateDefinitions.ORDERSTATES.getStateValue("submitted"));
    ((OrderImpl) order).setSubmittedDate(new java.util.Date());
    mOrderManager.returnCommerceItem(order, item.getId(), sg.getId(), 1);
    ShippingGroupCommerceItemRelationship rel =
      mOrderManager.getShippingGroupCommerceItemRelationship(order, item.getId(), sg.getId());
    assertEquals(2, item.getQuantity());
    assertEquals(1, rel.getReturnedQuantity());

    // Resetting undoes the submission. The state goes back to incomplete and the submitted time to
    // 0. The returned unit comes back, so item and relationship hold 3 again over units 0 to 2,
    // and the payment amounts drop to zero.
    mOrderManager.resetOrder(order);

    assertEquals(StateDefinitions.ORDERSTATES.getStateValue("incomplete"), order.getState());
    assertEquals(0, order.getSubmittedTime());
    assertEquals(3, item.getQuantity());
    assertEquals(3, rel.getQuantity());
    assertEquals(0, rel.getReturnedQuantity());
    assertEquals(2, rel.getRange().getHighBound());
    assertEquals(0.0, pg.getAmount(), 0.001);
    assertEquals(0.0, pg.getAmountAuthorized(), 0.001);
  }

  @Test
  public void uniqueCatalogRefIdsIncludeContainerItems() throws Exception {
    Order order = mOrderManager.createOrder("user1");
    // skuB is on two separate items and skuA only inside the configurable item's child. The result
    // still lists each sku once, child included, in alphabetical order rather than the order of
    // adding.
    mOrderManager.addItemToOrder(order, mOrderManager.createCommerceItem("skuB", "prod1", 1));
    mOrderManager.addAsSeparateItemToOrder(order, mOrderManager.createCommerceItem("skuB", "prod1", 1));
    ConfigurableCommerceItem box = (ConfigurableCommerceItem) mOrderManager.createCommerceItem(
      "configurableCommerceItem", "skuC", null, "prod2", null, 1, null);
    box.addCommerceItem(mOrderManager.createCommerceItem("skuA", "prod3", 1));
    mOrderManager.addItemToOrder(order, box);

    assertEquals(Arrays.asList(new String[] { "skuA", "skuB", "skuC" }),
                 mOrderManager.getUniqueCatalogRefIds(order));
    // A null order gives null, not an empty list.
    assertNull(mOrderManager.getUniqueCatalogRefIds(null));
  }

  @Test
  public void copyAddressEachWay() throws Exception {
    // Copies run three ways: repository item to Address, Address to Address, and Address back to a
    // new repository item.
    MutableRepository profiles = (MutableRepository) mOrderManager.getOrderTools().getProfileRepository();
    MutableRepositoryItem contact = profiles.createItem("contactInfo");
    contact.setPropertyValue("city", "Springfield");
    contact.setPropertyValue("postalCode", "12345");

    Address address = new Address();
    mOrderManager.copyAddress(contact, address);
    assertEquals("Springfield", address.getCity());
    assertEquals("12345", address.getPostalCode());

    Address copy = new Address();
    mOrderManager.copyAddress(address, copy);
    assertEquals(address, copy);

    // The last name set on the copy reaches the new item along with the city. The original address
    // is unequal to the changed copy, so the copy holds its own values.
    copy.setLastName("Smith");
    MutableRepositoryItem other = profiles.createItem("contactInfo");
    mOrderManager.copyAddress(copy, other);
    assertEquals("Smith", other.getPropertyValue("lastName"));
    assertEquals("Springfield", other.getPropertyValue("city"));
    assertFalse(address.equals(copy));
  }
}
