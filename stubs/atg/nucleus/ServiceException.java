// Stand-in for the host platform's service start-up exception.
package atg.nucleus;

/**
 * Thrown when a service cannot start.
 */
public class ServiceException extends Exception
{
  /**
   * Construct with a message
   * @param pMessage the message
   */
  public ServiceException(String pMessage) {
    super(pMessage);
  }

  /**
   * Construct with a cause
   * @param pCause the cause
   */
  public ServiceException(Throwable pCause) {
    super(pCause);
  }

  /**
   * Construct with a message and a cause
   * @param pMessage the message
   * @param pCause the cause
   */
  public ServiceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
