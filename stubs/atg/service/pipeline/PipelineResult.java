// Stand-in for the host platform's pipeline result: errors by key, in the order added.
package atg.service.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of a chain run: its errors by key.
 */
public class PipelineResult
{
  /** The errors by key, in the order added. */
  private Map mErrors = new LinkedHashMap();

  /**
   * Add (or replace) an error
   * @param pKey the key
   * @param pError the error, usually a message
   */
  public void addError(Object pKey, Object pError) {
    mErrors.put(pKey, pError);
  }

  /**
   * Are there errors
   * @return true when an error was added
   */
  public boolean hasErrors() {
    return !mErrors.isEmpty();
  }

  /**
   * The error keys in the order added
   * @return the keys
   */
  public Object[] getErrorKeys() {
    return mErrors.keySet().toArray();
  }

  /**
   * An error
   * @param pKey the key
   * @return the error, null when none
   */
  public Object getError(Object pKey) {
    return mErrors.get(pKey);
  }

}
