package atg.commerce.states;

/**
 * The states of orders, commerce items, shipping groups, payment groups
 * and shipping item relationships.
 */
public class StateDefinitions
{
  /** Order states. */
  public static final OrderStates ORDERSTATES = new OrderStates(new String[] {
    "incomplete", "submitted", "processing", "pending_merchant_action",
    "pending_customer_action", "no_pending_action", "removed", "failed" });

  /** Commerce item states. */
  public static final OrderStates COMMERCEITEMSTATES = new OrderStates(new String[] {
    "initial", "submitted", "failed", "removed" });

  /** Shipping group states. */
  public static final OrderStates SHIPPINGGROUPSTATES = new OrderStates(new String[] {
    "initial", "processing", "pending_shipment", "no_pending_action", "failed", "removed" });

  /** Payment group states. */
  public static final OrderStates PAYMENTGROUPSTATES = new OrderStates(new String[] {
    "initial", "authorized", "settled", "failed", "removed" });

  /** Shipping group / commerce item relationship states. */
  public static final OrderStates SHIPITEMRELATIONSHIPSTATES = new OrderStates(new String[] {
    "initial", "submitted", "delivered", "returned", "removed" });
}
