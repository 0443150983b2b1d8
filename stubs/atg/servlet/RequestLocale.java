// Stand-in for the host platform's request locale helper: locales from strings like "en_US", cached.
package atg.servlet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns locale strings into cached Locales.
 */
public class RequestLocale
{
  /** Locales by string. */
  private static final Map sLocales = new HashMap();

  /**
   * The Locale of a string
   * @param pLocaleString e.g. "en_US" (language, country, variant separated by '_')
   * @return the cached Locale, null for a null string
   */
  public static Locale getCachedLocale(String pLocaleString) {
    if (pLocaleString == null)
      return null;
    synchronized (sLocales) {
      Locale locale = (Locale) sLocales.get(pLocaleString);
      if (locale == null) {
        String[] parts = pLocaleString.split("_", 3);
        if (parts.length == 1)
          locale = new Locale(parts[0]);
        else if (parts.length == 2)
          locale = new Locale(parts[0], parts[1]);
        else
          locale = new Locale(parts[0], parts[1], parts[2]);
        sLocales.put(pLocaleString, locale);
      }
      return locale;
    }
  }
}
