// Stand-in for the host platform's SQL repository item descriptor: property names and data types read from the definition file.
package atg.adapter.gsa;

import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item descriptor of a GSARepository.
 */
public class GSAItemDescriptor implements RepositoryItemDescriptor
{
  /** The descriptor name. */
  private String mItemDescriptorName;

  /** The name of the version property, null when none. */
  private String mVersionProperty;

  /** The data type of each property, by property name, in definition order. */
  private Map mPropertyTypes = new LinkedHashMap();

  /** Whether updateItem warns about items not marked methodCalled. */
  private boolean mUpdateTransactionWarningForNotMethodCalled = false;

  /**
   * Created by GSARepository only
   * @param pName the descriptor name
   * @param pVersionProperty the version property name, null when none
   */
  GSAItemDescriptor(String pName, String pVersionProperty) {
    mItemDescriptorName = pName;
    mVersionProperty = pVersionProperty;
  }

  /**
   * The descriptor's name
   * @return the name
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /**
   * Does the descriptor define a property
   * @param pName the property name
   * @return true when defined
   */
  public boolean hasProperty(String pName) {
    return mPropertyTypes.containsKey(pName);
  }

  /**
   * Switch the warning that updateItem logs for an item whose transaction state is not marked methodCalled
   * @param pWarn true to warn
   */
  public void setUpdateTransactionWarningForNotMethodCalled(boolean pWarn) {
    mUpdateTransactionWarningForNotMethodCalled = pWarn;
  }

  /**
   * Is the updateItem warning on
   * @return true when on
   */
  public boolean isUpdateTransactionWarningForNotMethodCalled() {
    return mUpdateTransactionWarningForNotMethodCalled;
  }

  /** Define a property. */
  void addProperty(String pName, String pDataType) {
    mPropertyTypes.put(pName, pDataType);
  }

  /** The data type of a property, null when undefined. */
  String getPropertyType(String pName) {
    return (String) mPropertyTypes.get(pName);
  }

  /** The property names in definition order. */
  Collection getPropertyNames() {
    return mPropertyTypes.keySet();
  }

  /** The version property name, null when none. */
  String getVersionProperty() {
    return mVersionProperty;
  }
}
