package atg.commerce.order;

import atg.commerce.CommerceException;

/**
 * Thrown when an object cannot be created.
 */
public class ObjectCreationException extends CommerceException
{
  /** Creates an exception without a message. */
  public ObjectCreationException() {
    super();
  }

  /** Creates an exception with a message. */
  public ObjectCreationException(String pMessage) {
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public ObjectCreationException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public ObjectCreationException(String pMessage, Throwable pCause) {
    // createPriceInfo uses this form. The message names the class that could not be instantiated,
    // and the failure is passed on as the cause.
    super(pMessage, pCause);
  }
}
