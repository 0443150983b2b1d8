// Stand-in for the host platform's site groups: which sites share a shareable type (such as the shopping cart).
package atg.multisite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Groups of sites that share a shareable type.
 */
public class SiteGroupManager
{
  /** For each shareable type, a List of groups (each a List of site ids). */
  private Map mGroups = new HashMap();

  /**
   * Register a group of sites sharing a type
   * @param pShareableType the shareable type, e.g. "atg.ShoppingCart"
   * @param pSiteIds the sites of the group
   */
  public synchronized void addSiteGroup(String pShareableType, String[] pSiteIds) {
    List groups = (List) mGroups.get(pShareableType);
    if (groups == null) {
      groups = new ArrayList();
      mGroups.put(pShareableType, groups);
    }
    groups.add(new ArrayList(Arrays.asList(pSiteIds)));
  }

  /**
   * Do two sites share a type
   * @param pSiteA one site id, may be null
   * @param pSiteB the other site id, may be null
   * @param pShareableType the shareable type
   * @return true for equal ids (both null included) or when one group of that type holds both
   */
  public synchronized boolean doSitesShare(String pSiteA, String pSiteB, String pShareableType) {
    if (pSiteA == null ? pSiteB == null : pSiteA.equals(pSiteB))
      return true;
    List groups = (List) mGroups.get(pShareableType);
    if (groups == null)
      return false;
    for (Iterator iter = groups.iterator(); iter.hasNext();) {
      List group = (List) iter.next();
      if (group.contains(pSiteA) && group.contains(pSiteB))
        return true;
    }
    return false;
  }
}
