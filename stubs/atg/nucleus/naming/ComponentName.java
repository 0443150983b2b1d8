// Stand-in for the host platform's component path names: one shared instance per path.
package atg.nucleus.naming;

import java.util.HashMap;
import java.util.Map;

/**
 * The name (path) of a component.
 */
public class ComponentName
{
  /** Names handed out so far, by path. */
  private static final Map sNames = new HashMap();

  /** The path. */
  private final String mName;

  /**
   * Construct for a path
   * @param pName the path
   */
  private ComponentName(String pName) {
    mName = pName;
  }

  /**
   * The shared ComponentName of a path
   * @param pName the path, e.g. "/atg/commerce/pricing/UserPricingModels"
   * @return the name object for the path
   */
  public static ComponentName getComponentName(String pName) {
    if (pName == null)
      throw new IllegalArgumentException("component name is null");
    synchronized (sNames) {
      ComponentName name = (ComponentName) sNames.get(pName);
      if (name == null) {
        name = new ComponentName(pName);
        sNames.put(pName, name);
      }
      return name;
    }
  }

  /**
   * The path
   * @return the path
   */
  public String getName() {
    return mName;
  }

  /**
   * The path
   * @return the path
   */
  public String toString() {
    return mName;
  }
}
