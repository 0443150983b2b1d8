// Stand-in for the host platform's request: named components, site id and locale of one request.
package atg.servlet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request holding its components by name, its site id and its locale.
 */
public class DynamoHttpServletRequest
{
  /** Components by name. */
  private Map mComponents = new HashMap();

  /** The site id. */
  private String mSiteId;

  /** The locale. */
  private Locale mLocale;

  /**
   * A component held by the request
   * @param pName the component name
   * @return the component, null when none
   */
  public Object resolveName(String pName) {
    // Unlike the platform, this finds only components set here and never creates Nucleus
    // components.
    return mComponents.get(pName);
  }

  /**
   * Hold a component under a name
   * @param pName the component name
   * @param pComponent the component
   */
  public void setNamedComponent(String pName, Object pComponent) {
    mComponents.put(pName, pComponent);
  }

  /** @return the site id */
  public String getSiteId() {
    return mSiteId;
  }

  /** @param pSiteId the site id */
  public void setSiteId(String pSiteId) {
    mSiteId = pSiteId;
  }

  /** @return the locale */
  public Locale getLocale() {
    return mLocale;
  }

  /** @param pLocale the locale */
  public void setLocale(Locale pLocale) {
    mLocale = pLocale;
  }
}
