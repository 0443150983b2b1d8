package atg.commerce.order;

import atg.commerce.CommerceException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Repository queries over stored orders: order ids, orders and counts by profile,
 * state and creation date. OrderManager's query wrappers delegate here.
 */
public class OrderQueries extends OrderComponent
{
  //-------------------------------------
  // static values
  //-------------------------------------

  // order repository property names
  static final String PROFILE_ID_PROPERTY = "profileId";
  /**
   * These names must match property names of the order item descriptor named by OrderManager,
   * since every query here is built on them.
   */
  static final String STATE_PROPERTY = "state";
  static final String CREATION_DATE_PROPERTY = "creationDate";

  //-------------------------------------
  // OrderManager property
  //-------------------------------------
  private OrderManager mOrderManager;

  /**
   * Get the OrderManager, which loads orders and gives the default ordering.
   * @return the OrderManager
   */
  public OrderManager getOrderManager() {
    // Every query reads the item descriptor name and the default ordering from here, so it must be
    // set before any query runs.
    return mOrderManager;
  }

  /**
   * Set the OrderManager.
   * @param pOrderManager the OrderManager
   */
  public void setOrderManager(OrderManager pOrderManager) {
    mOrderManager = pOrderManager;
  }

  //-------------------------------------
  // Orders for a profile
  //-------------------------------------

  /**
   * Get all orders of a profile, in the default order.
   * @param pProfileId the profile id
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfile(String pProfileId) throws CommerceException {
    // Every getOrders form is the matching getOrderIdsForProfile form followed by
    // OrderManager.loadOrders, so filtering, paging and ordering live only in the id forms.
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId));
  }

  /**
   * Get pNumOrders orders of a profile from pStartIndex, in the default order.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfile(String pProfileId, int pStartIndex, int pNumOrders)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStartIndex, pNumOrders));
  }

  /**
   * Get all orders of a profile, ordered as given.
   * @param pProfileId the profile id
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfile(String pProfileId, String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pOrderByProperty, pAscending));
  }

  /**
   * Get pNumOrders orders of a profile from pStartIndex, ordered as given.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfile(String pProfileId, int pStartIndex, int pNumOrders,
                                  String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStartIndex, pNumOrders, pOrderByProperty, pAscending));
  }

  /**
   * Get all orders of a profile in a state, in the default order.
   * @param pProfileId the profile id
   * @param pState the state
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int pState) throws CommerceException {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pState));
  }

  /**
   * Get pNumOrders orders of a profile in a state from pStartIndex, in the default order.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pState the state
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int pState)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStartIndex, pNumOrders, pState));
  }

  /**
   * Get all orders of a profile in a state, ordered as given.
   * @param pProfileId the profile id
   * @param pState the state
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int pState,
                                         String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pState, pOrderByProperty, pAscending));
  }

  /**
   * Get pNumOrders orders of a profile in a state from pStartIndex, ordered as given.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pState the state
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int pState,
                                         String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStartIndex, pNumOrders, pState, pOrderByProperty, pAscending));
  }

  /**
   * Get all orders of a profile in one of the states, in the default order.
   * @param pProfileId the profile id
   * @param pStates the states
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int[] pStates) throws CommerceException {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStates));
  }

  /**
   * Get pNumOrders orders of a profile in one of the states from pStartIndex, in the default order.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pStates the states
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStartIndex, pNumOrders, pStates));
  }

  /**
   * Get all orders of a profile in one of the states, ordered as given.
   * @param pProfileId the profile id
   * @param pStates the states
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int[] pStates,
                                         String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStates, pOrderByProperty, pAscending));
  }

  /**
   * Get pNumOrders orders of a profile in one of the states from pStartIndex, ordered as given.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pStates the states
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of Order
   * @exception CommerceException if the query or a load fails
   */
  public List getOrdersForProfileInState(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates,
                                         String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return getOrderManager().loadOrders(getOrderIdsForProfile(pProfileId, pStartIndex, pNumOrders, pStates, pOrderByProperty, pAscending));
  }

  //-------------------------------------
  // Order ids for a profile
  //-------------------------------------

  /**
   * Get the ids of all orders of a profile, in the default order.
   * @param pProfileId the profile id
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId) throws CommerceException {
    // A start of 0 and an end of -1 ask for every match.
    return findOrderIds(pProfileId, null, 0, -1, getDefaultOrderByProperty(), isDefaultAscending());
  }

  /**
   * Get the ids of pNumOrders orders of a profile from pStartIndex, in the default order.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders)
    throws CommerceException
  {
    // The end index is exclusive and computed as start plus count: start 10 and count 5 give end
    // 15, covering orders 10 to 14. A count near Integer.MAX_VALUE overflows the sum into a
    // negative end index.
    return findOrderIds(pProfileId, null, pStartIndex, pStartIndex + pNumOrders, getDefaultOrderByProperty(), isDefaultAscending());
  }

  /**
   * Get the ids of all orders of a profile, ordered as given.
   * @param pProfileId the profile id
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    // A null pOrderByProperty gives no sort directives, so the ids come back in whatever order the
    // repository returns them.
    return findOrderIds(pProfileId, null, 0, -1, pOrderByProperty, pAscending);
  }

  /**
   * Get the ids of pNumOrders orders of a profile from pStartIndex, ordered as given.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders,
                                    String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return findOrderIds(pProfileId, null, pStartIndex, pStartIndex + pNumOrders, pOrderByProperty, pAscending);
  }

  /**
   * Get the ids of all orders of a profile in a state, in the default order.
   * @param pProfileId the profile id
   * @param pState the state
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pState) throws CommerceException {
    // A single state is wrapped in a one-element array, which createProfileQuery turns into one
    // EQUALS clause.
    return findOrderIds(pProfileId, new int[] {pState}, 0, -1, getDefaultOrderByProperty(), isDefaultAscending());
  }

  /**
   * Get the ids of pNumOrders orders of a profile in a state from pStartIndex, in the default order.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pState the state
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int pState)
    throws CommerceException
  {
    return findOrderIds(pProfileId, new int[] {pState}, pStartIndex, pStartIndex + pNumOrders, getDefaultOrderByProperty(), isDefaultAscending());
  }

  /**
   * Get the ids of all orders of a profile in a state, ordered as given.
   * @param pProfileId the profile id
   * @param pState the state
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pState, String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return findOrderIds(pProfileId, new int[] {pState}, 0, -1, pOrderByProperty, pAscending);
  }

  /**
   * Get the ids of pNumOrders orders of a profile in a state from pStartIndex, ordered as given.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pState the state
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int pState,
                                    String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return findOrderIds(pProfileId, new int[] {pState}, pStartIndex, pStartIndex + pNumOrders, pOrderByProperty, pAscending);
  }

  /**
   * Get the ids of all orders of a profile in one of the states, in the default order.
   * @param pProfileId the profile id
   * @param pStates the states
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int[] pStates) throws CommerceException {
    // A null or empty pStates adds no state clause, so orders in every state are returned.
    return findOrderIds(pProfileId, pStates, 0, -1, getDefaultOrderByProperty(), isDefaultAscending());
  }

  /**
   * Get the ids of pNumOrders orders of a profile in one of the states from pStartIndex, in the default order.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pStates the states
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates)
    throws CommerceException
  {
    return findOrderIds(pProfileId, pStates, pStartIndex, pStartIndex + pNumOrders, getDefaultOrderByProperty(), isDefaultAscending());
  }

  /**
   * Get the ids of all orders of a profile in one of the states, ordered as given.
   * @param pProfileId the profile id
   * @param pStates the states
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int[] pStates, String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return findOrderIds(pProfileId, pStates, 0, -1, pOrderByProperty, pAscending);
  }

  /**
   * Get the ids of pNumOrders orders of a profile in one of the states from pStartIndex, ordered as given.
   * @param pProfileId the profile id
   * @param pStartIndex index of the first order
   * @param pNumOrders number of orders
   * @param pStates the states
   * @param pOrderByProperty property to order by, null for none
   * @param pAscending true for ascending order
   * @return a list of order ids (String)
   * @exception CommerceException if the query fails
   */
  public List getOrderIdsForProfile(String pProfileId, int pStartIndex, int pNumOrders, int[] pStates,
                                    String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    return findOrderIds(pProfileId, pStates, pStartIndex, pStartIndex + pNumOrders, pOrderByProperty, pAscending);
  }

  //-------------------------------------
  // Date ranges
  //-------------------------------------

  /**
   * Get the ids of all orders created within the dates (both included), in the default order.
   * @param pFrom the start date
   * @param pTo the end date
   * @return a list of order ids (String)
   * @exception CommerceException if a date is null or the query fails
   */
  public List getOrderIdsWithinDateRange(Date pFrom, Date pTo) throws CommerceException {
    // Null dates are rejected before any repository work. A pFrom later than pTo is not an error;
    // no creation date can satisfy both bounds, so the result is empty.
    checkDates(pFrom, pTo);
    try {
      RepositoryView view = getOrderView();
      Query query = createDateRangeQuery(view.getQueryBuilder(), pFrom, pTo);
      return executeIdQuery(view, query, 0, -1, getDefaultOrderByProperty(), isDefaultAscending());
    } catch (RepositoryException re) {
      // Callers only ever see CommerceException, with the repository failure as its cause.
      throw new CommerceException(re);
    }
  }

  /**
   * Get the ids of all orders of a profile created within the dates (both included), in the default order.
   * @param pProfileId the profile id
   * @param pFrom the start date
   * @param pTo the end date
   * @return a list of order ids (String)
   * @exception CommerceException if an argument is null or the query fails
   */
  public List getOrderIdsForProfileWithinDateRange(String pProfileId, Date pFrom, Date pTo)
    throws CommerceException
  {
    // The profile id is checked first, so when both it and a date are null, the profile message is
    // the one reported.
    checkNotNull(pProfileId, "InvalidProfileIdParameter");
    checkDates(pFrom, pTo);
    try {
      RepositoryView view = getOrderView();
      QueryBuilder builder = view.getQueryBuilder();
      // Null states give a profile-only clause. It is ANDed with the date range, and both clauses
      // are built from the same builder.
      Query[] parts = new Query[] {createProfileQuery(builder, pProfileId, null),
                                   createDateRangeQuery(builder, pFrom, pTo)};
      return executeIdQuery(view, builder.createAndQuery(parts), 0, -1,
                            getDefaultOrderByProperty(), isDefaultAscending());
    } catch (RepositoryException re) {
      throw new CommerceException(re);
    }
  }

  /**
   * Build a query for orders created within the dates (both included).
   * @param pFrom the start date
   * @param pTo the end date
   * @return the query
   * @exception CommerceException if a date is null or the query cannot be built
   */
  public Query getDateRangeQuery(Date pFrom, Date pTo) throws CommerceException {
    checkDates(pFrom, pTo);
    try {
      // Returns the query without running it, built on the order view's builder, for callers that
      // combine it with other clauses.
      return createDateRangeQuery(getOrderView().getQueryBuilder(), pFrom, pTo);
    } catch (RepositoryException re) {
      throw new CommerceException(re);
    }
  }

  //-------------------------------------
  // Counts
  //-------------------------------------

  /**
   * Count the orders of a profile.
   * @param pProfileId the profile id
   * @return the number of orders
   * @exception CommerceException if the query fails
   */
  public int getOrderCountForProfile(String pProfileId) throws CommerceException {
    // Null states means no state clause, so every order of the profile is counted.
    return getOrderCountForProfileInState(pProfileId, null);
  }

  /**
   * Count the orders of a profile in one of the states.
   * @param pProfileId the profile id
   * @param pStates the states, null for any state
   * @return the number of orders
   * @exception CommerceException if the query fails
   */
  public int getOrderCountForProfileInState(String pProfileId, int[] pStates) throws CommerceException {
    checkNotNull(pProfileId, "InvalidProfileIdParameter");
    try {
      RepositoryView view = getOrderView();
      // A count query takes no range or sort, so only the profile and state clauses matter.
      return view.executeCountQuery(createProfileQuery(view.getQueryBuilder(), pProfileId, pStates));
    } catch (RepositoryException re) {
      throw new CommerceException(re);
    }
  }

  //-------------------------------------
  // Implementation
  //-------------------------------------

  /**
   * The one query all the profile forms share: ids of the orders of a profile, in one of
   * the states (any state when null or empty), from pStartIndex to pEndIndex (exclusive,
   * -1 for all), ordered by pOrderByProperty (none when null).
   */
  private List findOrderIds(String pProfileId, int[] pStates, int pStartIndex, int pEndIndex,
                            String pOrderByProperty, boolean pAscending)
    throws CommerceException
  {
    // Every id form and every getOrders form reaches this check, so a null profile id fails here
    // as InvalidParameterException before any repository access.
    checkNotNull(pProfileId, "InvalidProfileIdParameter");
    try {
      RepositoryView view = getOrderView();
      Query query = createProfileQuery(view.getQueryBuilder(), pProfileId, pStates);
      return executeIdQuery(view, query, pStartIndex, pEndIndex, pOrderByProperty, pAscending);
    } catch (RepositoryException re) {
      throw new CommerceException(re);
    }
  }

  /**
   * Run the query and return the repository ids of the items found.
   */
  private List executeIdQuery(RepositoryView pView, Query pQuery, int pStartIndex, int pEndIndex,
                              String pOrderByProperty, boolean pAscending)
    throws RepositoryException
  {
    // A pEndIndex of -1 returns all items from pStartIndex on. Null directives leave the order to
    // the repository.
    RepositoryItem[] items = pView.executeQuery(pQuery, pStartIndex, pEndIndex,
                                                createSortDirectives(pOrderByProperty, pAscending));
    // Only the repository ids are kept, in result order; the getOrders forms load the orders from
    // them.
    List ids = new ArrayList(items.length);
    for (int i = 0; i < items.length; i++) {
      ids.add(items[i].getRepositoryId());
    }
    return ids;
  }

  /**
   * The view on the order item descriptor.
   */
  private RepositoryView getOrderView() throws RepositoryException {
    // Needs both OrderTools, for the repository, and OrderManager, for the item descriptor name.
    return getOrderTools().getOrderRepository().getView(getOrderManager().getOrderItemDescriptorName());
  }

  /**
   * profileId EQUALS pProfileId, ANDed with state EQUALS one of pStates when there are any.
   */
  private Query createProfileQuery(QueryBuilder pBuilder, String pProfileId, int[] pStates)
    throws RepositoryException
  {
    Query profileQuery = createEqualsQuery(pBuilder, PROFILE_ID_PROPERTY, pProfileId);
    // Null and empty both mean any state, so the profile clause alone is returned.
    if (pStates == null || pStates.length == 0)
      return profileQuery;

    Query stateQuery;
    // One state needs no OR clause. For states {3, 5} the result is profileId = p AND (state = 3
    // OR state = 5).
    if (pStates.length == 1) {
      // The state is boxed because constant expressions take an Object.
      stateQuery = createEqualsQuery(pBuilder, STATE_PROPERTY, Integer.valueOf(pStates[0]));
    }
    else {
      Query[] stateQueries = new Query[pStates.length];
      for (int i = 0; i < pStates.length; i++) {
        stateQueries[i] = createEqualsQuery(pBuilder, STATE_PROPERTY, Integer.valueOf(pStates[i]));
      }
      stateQuery = pBuilder.createOrQuery(stateQueries);
    }
    return pBuilder.createAndQuery(new Query[] {profileQuery, stateQuery});
  }

  /**
   * creationDate between pFrom and pTo, both included.
   */
  private Query createDateRangeQuery(QueryBuilder pBuilder, Date pFrom, Date pTo)
    throws RepositoryException
  {
    // Both bounds are inclusive and compare full timestamps, so with pTo at the midnight that
    // starts a day, orders created later that day are left out.
    Query fromQuery = pBuilder.createComparisonQuery(pBuilder.createPropertyQueryExpression(CREATION_DATE_PROPERTY),
                                                     pBuilder.createConstantQueryExpression(pFrom),
                                                     QueryBuilder.GREATER_THAN_OR_EQUALS);
    Query toQuery = pBuilder.createComparisonQuery(pBuilder.createPropertyQueryExpression(CREATION_DATE_PROPERTY),
                                                   pBuilder.createConstantQueryExpression(pTo),
                                                   QueryBuilder.LESS_THAN_OR_EQUALS);
    return pBuilder.createAndQuery(new Query[] {fromQuery, toQuery});
  }

  /**
   * pPropertyName EQUALS pValue.
   */
  private Query createEqualsQuery(QueryBuilder pBuilder, String pPropertyName, Object pValue)
    throws RepositoryException
  {
    return pBuilder.createComparisonQuery(pBuilder.createPropertyQueryExpression(pPropertyName),
                                          pBuilder.createConstantQueryExpression(pValue),
                                          QueryBuilder.EQUALS);
  }

  /**
   * One directive on pOrderByProperty, or null (no ordering) when it is null.
   */
  private SortDirectives createSortDirectives(String pOrderByProperty, boolean pAscending) {
    // Null means no ordering at all, not the default ordering; the public forms supply the default
    // themselves.
    if (pOrderByProperty == null)
      return null;
    SortDirectives sortDirectives = new SortDirectives();
    sortDirectives.addDirective(new SortDirective(pOrderByProperty,
      pAscending ? SortDirective.DIR_ASCENDING : SortDirective.DIR_DESCENDING));
    return sortDirectives;
  }

  /**
   * The OrderManager's default order by property.
   */
  private String getDefaultOrderByProperty() {
    return getOrderManager().getDefaultOrderByProperty();
  }

  /**
   * The OrderManager's default direction, true for ascending.
   */
  private boolean isDefaultAscending() {
    // true means ascending, matching pAscending in the ordered forms.
    return getOrderManager().getDefaultOrderByDirection();
  }

  /**
   * Reject a null date.
   */
  private void checkDates(Date pFrom, Date pTo) throws InvalidParameterException {
    // Only null is rejected; the order of the two dates is not checked.
    if (pFrom == null || pTo == null)
      throw invalid("InvalidDateParameter");
  }
}
