// Stand-in for the host platform's resource bundle loader: loads without falling back to the JVM's default locale.
package atg.core.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads resource bundles for exactly the given locale (then its parents down to the base bundle).
 */
public class LayeredResourceBundle
{
  /**
   * Load a bundle without falling back to the JVM's default locale
   * @param pName the bundle name
   * @param pLocale the locale; null means the base locale
   * @return the bundle
   */
  public static ResourceBundle getBundle(String pName, Locale pLocale) {
    Locale locale = pLocale == null ? Locale.ROOT : pLocale;
    return ResourceBundle.getBundle(pName, locale,
      ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
  }
}
