// Stand-in for the host platform's servlet utilities: the current thread's request and its locale.
package atg.servlet;

import java.util.Locale;

/**
 * The request of the current thread.
 */
public class ServletUtil
{
  /** The current request of each thread. */
  private static final ThreadLocal sCurrentRequest = new ThreadLocal();

  /**
   * The current request
   * @return the request, null outside a request
   */
  public static DynamoHttpServletRequest getCurrentRequest() {
    return (DynamoHttpServletRequest) sCurrentRequest.get();
  }

  /**
   * Set the current thread's request
   * @param pRequest the request, null to leave the request
   */
  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) {
    sCurrentRequest.set(pRequest);
  }

  /**
   * The current request's locale
   * @return the locale, null outside a request
   */
  public static Locale getUserLocale() {
    DynamoHttpServletRequest request = getCurrentRequest();
    return request == null ? null : request.getLocale();
  }
}
