package atg.commerce.order;

import atg.commerce.CommerceException;

/**
 * Thrown when an order is older than its stored version.
 */
public class InvalidVersionException extends CommerceException
{
  /** Creates an exception without a message. */
  public InvalidVersionException() {
    // Every constructor only passes its arguments up to CommerceException; this class adds no
    // state of its own.
    super();
  }

  /** Creates an exception with a message. */
  public InvalidVersionException(String pMessage) {
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public InvalidVersionException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public InvalidVersionException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
