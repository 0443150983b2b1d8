// Stand-in for the host platform's pipeline run exception.
package atg.service.pipeline;

/**
 * Thrown when a chain cannot run or one of its processors fails.
 */
public class RunProcessException extends Exception
{
  /**
   * Construct with a message
   * @param pMessage the message
   */
  public RunProcessException(String pMessage) {
    super(pMessage);
  }

  /**
   * Construct with a message and a cause
   * @param pMessage the message
   * @param pCause the cause
   */
  public RunProcessException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
