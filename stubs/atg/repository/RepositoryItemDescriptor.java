// Stand-in for the host platform's repository item descriptor (the type of a repository item).
package atg.repository;

/**
 * Describes one kind of repository item.
 */
public interface RepositoryItemDescriptor
{
  /**
   * The descriptor's name
   * @return the name, e.g. "order"
   */
  public String getItemDescriptorName();

  /**
   * Does the descriptor define a property
   * @param pName the property name
   * @return true when the property is defined
   */
  public boolean hasProperty(String pName);
}
