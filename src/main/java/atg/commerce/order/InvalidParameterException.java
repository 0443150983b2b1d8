package atg.commerce.order;

import atg.commerce.CommerceException;

/**
 * Thrown when a parameter is invalid.
 */
public class InvalidParameterException extends CommerceException
{
  /** Creates an exception without a message. */
  public InvalidParameterException() {
    super();
  }

  /** Creates an exception with a message. */
  public InvalidParameterException(String pMessage) {
    // OrderComponent.invalid and the OrderImpl lookups build it with this form; the lookups put
    // the missing id and the order id in the message.
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public InvalidParameterException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public InvalidParameterException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
