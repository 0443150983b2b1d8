// Stand-in for the host platform's repository exception.
package atg.repository;

/**
 * Thrown when a repository operation fails.
 */
public class RepositoryException extends Exception
{
  /**
   * Construct with a message
   * @param pMessage the message
   */
  public RepositoryException(String pMessage) {
    super(pMessage);
  }

  /**
   * Construct with a cause
   * @param pCause the cause
   */
  public RepositoryException(Throwable pCause) {
    super(pCause);
  }

  /**
   * Construct with a message and a cause
   * @param pMessage the message
   * @param pCause the cause
   */
  public RepositoryException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
