// Stand-in for the host platform's language license: no language is licensed, so the base locale is the default.
package atg.service.dynamo;

import java.util.Locale;

/**
 * The licensed languages: none here.
 */
public class LangLicense
{
  /**
   * The licensed default locale
   * @return always Locale.ROOT, the base locale
   */
  public static Locale getLicensedDefault() {
    return Locale.ROOT;
  }
}
