/*
 * Tests OrderManager queries over four stored orders: three of profile p1 with creation times
 * 1000, 2000 and 3000 and one of p2 at 2500, in incomplete and submitted states. Setup stores them
 * out of creation order and sets the default sort to creationDate ascending, so each expected list
 * shows ordering by creation date rather than by insertion. The tests cover sorting, paging, state
 * filters, date ranges and counts.
 */
package atg.commerce.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import atg.commerce.example.Start;
import atg.commerce.states.StateDefinitions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Queries on stored orders: three of one profile in two states and one of
 * another profile.
 */
public class OrderQueriesTest
{
  OrderManager mOrderManager;
  int mIncomplete = StateDefinitions.ORDERSTATES.getStateValue("incomplete");
  int mSubmitted = StateDefinitions.ORDERSTATES.getStateValue("submitted");
  String mFirst, mSecond, mThird, mOther;

  /**
   * Stores an order with the given creation time in milliseconds and state, and returns its id for
   * comparison with query results.
   */
  String store(String pProfileId, long pCreationTime, int pState) throws Exception {
    Order order = mOrderManager.createOrder(pProfileId);
    order.setCreationTime(pCreationTime);
    order.setState(pState);
    mOrderManager.addOrder(order);
    return order.getId();
  }

  /**
   * Maps orders to their ids in the same order, so list equality also checks the sort.
   */
  List ids(List pOrders) {
    List ids = new ArrayList();
    for (Iterator iter = pOrders.iterator(); iter.hasNext();) {
      ids.add(((Order) iter.next()).getId());
    }
    return ids;
  }

  List list(String[] pIds) {
    return Arrays.asList(pIds);
  }

  @Before
  public void storeOrders() throws Exception {
    mOrderManager = Start.startOrderManager();
    // mSecond is stored first, so a result ordered by creation date can only be right if the query
    // sorts.
    mSecond = store("p1", 2000, mSubmitted);
    mFirst = store("p1", 1000, mIncomplete);
    mThird = store("p1", 3000, mIncomplete);
    mOther = store("p2", 2500, mIncomplete);
    mOrderManager.setDefaultOrderByProperty("creationDate");
    mOrderManager.setDefaultOrderByDirection(true);
  }

  @Test
  public void profileQueriesPageAndOrder() throws Exception {
    assertEquals(list(new String[] { mFirst, mSecond, mThird }), mOrderManager.getOrderIdsForProfile("p1"));
    assertEquals(list(new String[] { mFirst, mSecond, mThird }), ids(mOrderManager.getOrdersForProfile("p1")));
    assertEquals(list(new String[] { mThird, mSecond, mFirst }),
                 mOrderManager.getOrderIdsForProfile("p1", "creationDate", false));
    // A start index of 1 and a count of 2 skip mFirst and return mSecond and mThird.
    assertEquals(list(new String[] { mSecond, mThird }), ids(mOrderManager.getOrdersForProfile("p1", 1, 2)));
    // In descending order the first two are mThird (3000) and mSecond (2000).
    assertEquals(list(new String[] { mThird, mSecond }),
                 ids(mOrderManager.getOrdersForProfile("p1", 0, 2, "creationDate", false)));
    assertEquals(list(new String[] { mSecond }), mOrderManager.getOrderIdsForProfile("p1", 1, 1));

    // Flipping the default direction reverses queries that take no sort arguments.
    mOrderManager.setDefaultOrderByDirection(false);
    assertEquals(list(new String[] { mThird, mSecond, mFirst }), mOrderManager.getOrderIdsForProfile("p1"));
  }

  @Test
  public void stateQueriesMatchOneOrSeveralStates() throws Exception {
    assertEquals(list(new String[] { mSecond }), mOrderManager.getOrderIdsForProfile("p1", mSubmitted));
    assertEquals(list(new String[] { mFirst, mThird }), ids(mOrderManager.getOrdersForProfileInState("p1", mIncomplete)));
    // The incomplete orders of p1 in ascending order are mFirst and mThird; index 1 with count 1
    // gives mThird.
    assertEquals(list(new String[] { mThird }),
                 ids(mOrderManager.getOrdersForProfileInState("p1", 1, 1, mIncomplete, "creationDate", true)));
    int[] both = new int[] { mIncomplete, mSubmitted };
    assertEquals(list(new String[] { mThird, mSecond, mFirst }),
                 mOrderManager.getOrderIdsForProfile("p1", both, "creationDate", false));
    // Filtering on both states in the default ascending order, the first one is mFirst.
    assertEquals(list(new String[] { mFirst }),
                 ids(mOrderManager.getOrdersForProfileInState("p1", 0, 1, both)));
  }

  @Test
  public void dateRangesAndCounts() throws Exception {
    // The range 1500 to 2600 takes in 2000 and 2500 but excludes 1000 and 3000; limiting it to p1
    // leaves only mSecond.
    Date from = new Date(1500);
    Date to = new Date(2600);
    assertEquals(list(new String[] { mSecond, mOther }), mOrderManager.getOrderIdsWithinDateRange(from, to));
    assertEquals(list(new String[] { mSecond }), mOrderManager.getOrderIdsForProfileWithinDateRange("p1", from, to));
    assertEquals(3, mOrderManager.getOrderCountForProfile("p1"));
    assertEquals(1, mOrderManager.getOrderCountForProfile("p2"));
    assertEquals(1, mOrderManager.getOrderCountForProfileInState("p1", new int[] { mSubmitted }));
    try {
      // A null profile id is refused with InvalidParameterException rather than returning an empty
      // list.
      mOrderManager.getOrderIdsForProfile(null);
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("The profile id is null.", e.getMessage());
    }
  }
}
