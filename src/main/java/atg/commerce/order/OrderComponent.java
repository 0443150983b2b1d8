package atg.commerce.order;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Base of the order components that work through OrderTools: the OrderTools reference and the order messages.
 */
public abstract class OrderComponent extends GenericService
{
  // the name of our resource bundle
  static final String MY_RESOURCE_NAME = "atg.commerce.order.OrderResources";

  // ResourceBundle for this class
  protected static ResourceBundle sResourceBundle =
    LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // OrderTools
  //-------------------------------------
  private OrderTools mOrderTools = null;

  /**
   * Returns the OrderTools
   * @return the OrderTools
   */
  public OrderTools getOrderTools() {
    return mOrderTools;
  }

  /**
   * Sets the OrderTools
   * @param pOrderTools the OrderTools
   */
  public void setOrderTools(OrderTools pOrderTools) {
    mOrderTools = pOrderTools;
  }

  //-------------------------------------
  // Messages
  //-------------------------------------

  /**
   * The order message of a key.
   * @param pKey the message key
   * @param pArgs the message arguments, null for none
   * @return the message
   */
  protected String msg(String pKey, Object[] pArgs) {
    // Both branches read from the same bundle. A null pArgs only selects the ResourceUtils
    // overload that takes no arguments.
    if (pArgs == null)
      return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle);
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, pArgs);
  }

  /**
   * An InvalidParameterException with the message of a key.
   * @param pKey the message key
   * @return the exception
   */
  protected InvalidParameterException invalid(String pKey) {
    // Returns the exception instead of throwing it, so callers write "throw invalid(key)" and the
    // compiler sees that branch end.
    return new InvalidParameterException(msg(pKey, null));
  }

  /**
   * Rejects a null value.
   * @param pValue the value
   * @param pKey the message key for a null value
   * @exception InvalidParameterException if pValue is null
   */
  protected void checkNotNull(Object pValue, String pKey) throws InvalidParameterException {
    if (pValue == null)
      throw invalid(pKey);
  }

  /**
   * Rejects a null order.
   * @param pOrder the order
   * @exception InvalidParameterException if pOrder is null
   */
  protected void checkOrder(Order pOrder) throws InvalidParameterException {
    checkNotNull(pOrder, "InvalidOrderParameter");
  }

  /**
   * An InvalidTypeException for a relationship of another type than the one asked for.
   * @return the exception
   */
  protected InvalidTypeException incompatible() {
    // Uses the same return-not-throw pattern. The message key is fixed, so the message names no
    // ids.
    return new InvalidTypeException(msg("IncompatibleRelationshipType", null));
  }

  /**
   * A new price info of a class.
   * @param pPriceInfoClass the class, null for none
   * @return the new price info, null when the class is null
   * @exception ObjectCreationException if the class cannot be instantiated
   */
  protected Object createPriceInfo(Class pPriceInfoClass) throws ObjectCreationException {
    // A null class means there is no price info to make, and the result is null, never an
    // exception.
    if (pPriceInfoClass == null)
      return null;
    try {
      // Needs an accessible no-argument constructor. Any Exception raised while creating it,
      // including one the constructor throws, becomes an ObjectCreationException naming the class.
      return pPriceInfoClass.newInstance();
    }
    catch (Exception exc) {
      Object[] args = { pPriceInfoClass.getName() };
      throw new ObjectCreationException(msg("UnableToCreatePriceInfo", args), exc);
    }
  }

  /**
   * A RelationshipNotFoundException with the message of a key and two ids.
   * @param pKey the message key
   * @param pFirstId the first message argument
   * @param pSecondId the second message argument
   * @return the exception
   */
  protected RelationshipNotFoundException relNotFound(String pKey, String pFirstId, String pSecondId) {
    Object[] args = { pFirstId, pSecondId };
    return new RelationshipNotFoundException(msg(pKey, args));
  }
}
