// Stand-in for the host platform's exception for a bean property that cannot be read or written.
package atg.beans;

/**
 * Thrown when a bean has no such readable or writable property.
 */
public class PropertyNotFoundException extends Exception
{
  /**
   * Construct with a message
   * @param pMessage the message
   */
  public PropertyNotFoundException(String pMessage) {
    super(pMessage);
  }
}
