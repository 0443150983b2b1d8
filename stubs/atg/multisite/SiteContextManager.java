// Stand-in for the host platform's site context: the current request's site id.
package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * Tells the site of the current request.
 */
public class SiteContextManager
{
  /**
   * The current request's site id
   * @return the site id, null outside a request
   */
  public static String getCurrentSiteId() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return request == null ? null : request.getSiteId();
  }
}
