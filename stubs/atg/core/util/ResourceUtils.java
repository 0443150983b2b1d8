// Stand-in for the host platform's message lookup: messages from a resource bundle, formatted with MessageFormat.
package atg.core.util;

import atg.core.i18n.LayeredResourceBundle;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages in resource bundles.
 */
public class ResourceUtils
{
  /**
   * A message
   * @param pKey the key
   * @param pResourceName the bundle name, used when pBundle is null
   * @param pBundle the bundle, may be null
   * @return the message, or the key itself when missing
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle) {
    String message = lookup(pKey, pResourceName, pBundle);
    return message == null ? pKey : message;
  }

  /**
   * A message formatted with arguments by java.text.MessageFormat
   * @param pKey the key
   * @param pResourceName the bundle name, used when pBundle is null
   * @param pBundle the bundle, may be null
   * @param pArgs the arguments, may be null (no formatting)
   * @return the formatted message, or the key itself when missing
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle, Object[] pArgs) {
    String message = lookup(pKey, pResourceName, pBundle);
    if (message == null)
      return pKey;
    if (pArgs == null)
      return message;
    return MessageFormat.format(message, pArgs);
  }

  /** The message of a key, null when the bundle or the key is missing. */
  private static String lookup(String pKey, String pResourceName, ResourceBundle pBundle) {
    ResourceBundle bundle = pBundle;
    try {
      if (bundle == null)
        bundle = LayeredResourceBundle.getBundle(pResourceName, LangLicense.getLicensedDefault());
      return bundle.getString(pKey);
    }
    catch (MissingResourceException mre) {
      return null;
    }
  }
}
