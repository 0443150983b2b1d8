package atg.commerce.order;

/**
 * An object of an order that has an id.
 */
public interface CommerceIdentifier
{
  /** Returns the id. */
  public String getId();
}
