package atg.commerce.order;

import atg.commerce.CommerceException;

/**
 * Thrown when a type name or class is not known.
 */
public class InvalidTypeException extends CommerceException
{
  /** Creates an exception without a message. */
  public InvalidTypeException() {
    super();
  }

  /** Creates an exception with a message. */
  public InvalidTypeException(String pMessage) {
    // OrderComponent.incompatible builds it with this form when a relationship is of another type
    // than the one asked for.
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public InvalidTypeException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public InvalidTypeException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
