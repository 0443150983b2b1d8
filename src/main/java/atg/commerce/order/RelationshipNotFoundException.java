package atg.commerce.order;

import atg.commerce.CommerceException;

/**
 * Thrown when a relationship is not found.
 */
public class RelationshipNotFoundException extends CommerceException
{
  /** Creates an exception without a message. */
  public RelationshipNotFoundException() {
    // Every constructor passes straight to CommerceException, so a handler for CommerceException
    // also catches this one.
    super();
  }

  /** Creates an exception with a message. */
  public RelationshipNotFoundException(String pMessage) {
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public RelationshipNotFoundException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public RelationshipNotFoundException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
