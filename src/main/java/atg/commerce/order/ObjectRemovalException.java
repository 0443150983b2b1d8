package atg.commerce.order;

import atg.commerce.CommerceException;

/**
 * Thrown when an object cannot be removed.
 */
public class ObjectRemovalException extends CommerceException
{
  /** Creates an exception without a message. */
  public ObjectRemovalException() {
    // Every constructor only passes its arguments up to CommerceException; this class adds no
    // state of its own.
    super();
  }

  /** Creates an exception with a message. */
  public ObjectRemovalException(String pMessage) {
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public ObjectRemovalException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public ObjectRemovalException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
