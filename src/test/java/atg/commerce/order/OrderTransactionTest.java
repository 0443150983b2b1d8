/*
 * Tests orders under a fake transaction installed in OrderTools. OneTransaction is both the
 * manager and its only transaction; it records registered synchronizations and runs them only when
 * rollback is called. The tests check that a stale update marks the transaction rollback-only and
 * that a later update of the same order is skipped and marks it invalid. They also check that
 * rolling back invalidates an order stored by addOrder.
 */
package atg.commerce.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.commerce.example.Start;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import org.junit.Before;
import org.junit.Test;

/**
 * Orders inside a transaction: rollback marks, invalidation and the
 * synchronizations that OrderTools registers.
 */
public class OrderTransactionTest
{
  /** One transaction, always current, that runs its synchronizations on rollback. */
  static class OneTransaction implements TransactionManager, Transaction
  {
    /**
     * Starts active; only begin, commit, setRollbackOnly and rollback change it.
     */
    int mStatus = Status.STATUS_ACTIVE;
    List mSynchronizations = new ArrayList();
    public void begin() { mStatus = Status.STATUS_ACTIVE; }
    public void commit() { mStatus = Status.STATUS_COMMITTED; }
    public int getStatus() { return mStatus; }
    /**
     * Returns itself, so any synchronization registered through the manager's transaction ends up
     * in mSynchronizations.
     */
    public Transaction getTransaction() { return this; }
    public void resume(Transaction pTransaction) { }
    public void setRollbackOnly() { mStatus = Status.STATUS_MARKED_ROLLBACK; }
    public void setTransactionTimeout(int pSeconds) { }
    public Transaction suspend() { return this; }
    public boolean delistResource(XAResource pResource, int pFlag) { return false; }
    public boolean enlistResource(XAResource pResource) { return false; }
    public void registerSynchronization(Synchronization pSynchronization) { mSynchronizations.add(pSynchronization); }
    /**
     * Passes STATUS_ROLLEDBACK to each synchronization's afterCompletion; commit runs none of
     * them.
     */
    public void rollback() {
      mStatus = Status.STATUS_ROLLEDBACK;
      for (Iterator iter = mSynchronizations.iterator(); iter.hasNext();) {
        ((Synchronization) iter.next()).afterCompletion(mStatus);
      }
    }
  }

  OrderManager mOrderManager;
  /**
   * JUnit creates a new test instance for each test, so each test gets a fresh transaction with no
   * synchronizations.
   */
  OneTransaction mTransaction = new OneTransaction();

  @Before
  public void start() throws Exception {
    mOrderManager = Start.startOrderManager();
    // Installed before any order is created, so every order operation in the tests sees this
    // transaction.
    mOrderManager.getOrderTools().setTransactionManager(mTransaction);
  }

  @Test
  public void staleUpdateMarksRollbackAndLaterUpdatesAreSkipped() throws Exception {
    Order order = mOrderManager.createOrder("user1");
    mOrderManager.addOrder(order);
    // Loaded before the next update, so this copy holds the older version.
    Order stale = mOrderManager.loadOrder(order.getId());
    mOrderManager.updateOrder(order);
    try {
      mOrderManager.updateOrder(stale);
      fail();
    } catch (InvalidVersionException e) {
      // The stale update marks the transaction rollback-only as well as throwing.
      assertEquals(Status.STATUS_MARKED_ROLLBACK, mTransaction.getStatus());
    }

    // With the transaction marked rollback-only, updating the current order marks it invalid and
    // leaves the version stored on its repository item unchanged.
    int version = ((OrderImpl) order).getVersion();
    mOrderManager.updateOrder(order);
    assertTrue(((OrderImpl) order).isInvalid());
    assertEquals(version, ((Integer) ((OrderImpl) order).getRepositoryItem().getPropertyValue("version")).intValue());
  }

  @Test
  public void rollbackInvalidatesRegisteredOrders() throws Exception {
    Order order = mOrderManager.createOrder("user1");
    mOrderManager.addOrder(order);
    assertFalse(((OrderImpl) order).isInvalid());
    // Rolling back runs the synchronization that addOrder registered, which must mark the order
    // invalid.
    mTransaction.rollback();
    assertTrue(((OrderImpl) order).isInvalid());
  }
}
