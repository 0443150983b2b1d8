package atg.commerce.order;

/**
 * A link between two objects of an order; its type number tells its kind.
 */
public class Relationship extends CommerceIdentifierImpl
{
  /**
   * The kind's name, kept apart from the type number; cloneShippingGroup looks a group's class up
   * when its own type name is null.
   */
  private String mRelationshipClassType;
  /**
   * Shipping item relationships use 100 for a fixed quantity and 101 for the remaining quantity;
   * shipping cost relationships use 300 and 301.
   */
  private int mRelationshipType;

  /** Creates an empty relationship. */
  public Relationship() {
  }

  /** Returns the relationship type name. */
  public String getRelationshipClassType() {
    return mRelationshipClassType;
  }

  /** Sets the relationship type name. */
  public void setRelationshipClassType(String pRelationshipClassType) {
    mRelationshipClassType = pRelationshipClassType;
  }

  /** Returns the relationship type number. */
  public int getRelationshipType() {
    return mRelationshipType;
  }

  /** Sets the relationship type number. */
  public void setRelationshipType(int pRelationshipType) {
    mRelationshipType = pRelationshipType;
  }
}
