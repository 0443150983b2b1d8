package atg.commerce;

/**
 * Base exception of the commerce code.
 */
public class CommerceException extends Exception
{
  /** Creates an exception without a message. */
  public CommerceException() {
    super();
  }

  /** Creates an exception with a message. */
  public CommerceException(String pMessage) {
    super(pMessage);
  }

  /** Creates an exception with a cause. */
  public CommerceException(Throwable pCause) {
    // As with java.lang.Exception, the message becomes the cause's toString(), or null when the
    // cause is null.
    super(pCause);
  }

  /** Creates an exception with a message and a cause. */
  public CommerceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
