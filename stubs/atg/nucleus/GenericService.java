// Stand-in for the host platform's base service component: logging switches, log methods and a start/stop life cycle.
package atg.nucleus;

/**
 * A service with logging switches and a simple start/stop life cycle.
 */
public class GenericService
{
  /** Whether debug messages are logged. */
  private boolean mLoggingDebug = false;

  /** Whether error messages are logged. */
  private boolean mLoggingError = true;

  /** Whether warning messages are logged. */
  private boolean mLoggingWarning = true;

  /** Whether info messages are logged. */
  private boolean mLoggingInfo = true;

  /** Whether the service has been started and not stopped since. */
  private boolean mRunning = false;

  /**
   * Is debug logging on (default false)
   * @return true when debug messages are logged
   */
  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  /**
   * Switch debug logging
   * @param pLoggingDebug true to log debug messages
   */
  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }

  /**
   * Is error logging on (default true)
   * @return true when error messages are logged
   */
  public boolean isLoggingError() {
    return mLoggingError;
  }

  /**
   * Switch error logging
   * @param pLoggingError true to log error messages
   */
  public void setLoggingError(boolean pLoggingError) {
    mLoggingError = pLoggingError;
  }

  /**
   * Is warning logging on (default true)
   * @return true when warning messages are logged
   */
  public boolean isLoggingWarning() {
    return mLoggingWarning;
  }

  /**
   * Switch warning logging
   * @param pLoggingWarning true to log warning messages
   */
  public void setLoggingWarning(boolean pLoggingWarning) {
    mLoggingWarning = pLoggingWarning;
  }

  /**
   * Is info logging on (default true)
   * @return true when info messages are logged
   */
  public boolean isLoggingInfo() {
    return mLoggingInfo;
  }

  /**
   * Switch info logging
   * @param pLoggingInfo true to log info messages
   */
  public void setLoggingInfo(boolean pLoggingInfo) {
    mLoggingInfo = pLoggingInfo;
  }

  /**
   * Print a debug message to System.out
   * @param pMessage the message
   */
  public void logDebug(String pMessage) {
    // Printed straight to System.out here; the platform's GenericService sends log events to its
    // log listeners instead.
    System.out.println(getLogPrefix() + " debug: " + pMessage);
  }

  /**
   * Print an info message to System.out
   * @param pMessage the message
   */
  public void logInfo(String pMessage) {
    System.out.println(getLogPrefix() + " info: " + pMessage);
  }

  /**
   * Print a warning message to System.err
   * @param pMessage the message
   */
  public void logWarning(String pMessage) {
    System.err.println(getLogPrefix() + " warning: " + pMessage);
  }

  /**
   * Print an error message to System.err
   * @param pMessage the message
   */
  public void logError(String pMessage) {
    System.err.println(getLogPrefix() + " error: " + pMessage);
  }

  /**
   * Print an exception as an error to System.err
   * @param pThrowable the exception
   */
  public void logError(Throwable pThrowable) {
    System.err.println(getLogPrefix() + " error: " + pThrowable);
  }

  /**
   * Print an error message and its exception to System.err
   * @param pMessage the message
   * @param pThrowable the exception
   */
  public void logError(String pMessage, Throwable pThrowable) {
    System.err.println(getLogPrefix() + " error: " + pMessage + ": " + pThrowable);
  }

  /**
   * Is the service running
   * @return true after start() and before stop()
   */
  public boolean isRunning() {
    return mRunning;
  }

  /**
   * Start the service: calls doStartService() and then marks it running
   * @exception ServiceException if doStartService fails
   */
  public void start() throws ServiceException {
    doStartService();
    mRunning = true;
  }

  /**
   * Called by start(); subclasses do their start-up work here
   * @exception ServiceException if the service cannot start
   */
  public void doStartService() throws ServiceException {
  }

  /**
   * Stop the service (marks it not running)
   */
  public void stop() {
    mRunning = false;
  }

  /**
   * The prefix of log lines: the simple class name (the full name for anonymous classes)
   */
  private String getLogPrefix() {
    String name = getClass().getSimpleName();
    if (name.length() == 0)
      name = getClass().getName();
    return name;
  }
}
