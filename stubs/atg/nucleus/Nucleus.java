// Stand-in for the host platform's component container: no container runs here, so there is no global one.
package atg.nucleus;

/**
 * The component container; none runs in this project.
 */
public class Nucleus
{
  /**
   * The container of this process
   * @return always null: no container runs here
   */
  public static Nucleus getGlobalNucleus() {
    // Always null in this stub; the platform's Nucleus returns the container that is running.
    return null;
  }

  /**
   * Print a warning message to System.err
   * @param pMessage the message
   */
  public void logWarning(String pMessage) {
    System.err.println("Nucleus warning: " + pMessage);
  }
}
