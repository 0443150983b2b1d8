// Stand-in for the host platform's SQL repository: an in-memory repository whose item descriptors come from an XML definition file.
package atg.adapter.gsa;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A repository that keeps its items in memory, per item descriptor, in insertion order.
 * doStartService reads the item descriptors from the definition file (a classpath resource):
 * &lt;gsa-template&gt;&lt;item-descriptor name version-property&gt;&lt;property name data-type/&gt;...
 */
public class GSARepository extends GenericService implements MutableRepository
{
  /** The data types a property may have. */
  private static final List DATA_TYPES = Arrays.asList(new String[] {
    "string", "int", "long", "double", "boolean", "date", "list", "item", "object" });

  /** The classpath resource holding the definition. */
  private String mDefinitionFile;

  /** The item descriptors by name. */
  private Map mItemDescriptors = new LinkedHashMap();

  /** For each descriptor name, its stored items by id in insertion order. */
  private Map mItems = new HashMap();

  /** Counter for generated ids. */
  private long mIdCounter = 0;

  /**
   * Set the definition file
   * @param pDefinitionFile a classpath resource, e.g. "atg/commerce/order/orderrepository.xml"
   */
  public void setDefinitionFile(String pDefinitionFile) {
    // Only one resource is read here, unlike the SQL repository, whose definitionFiles property
    // takes several files and combines them.
    mDefinitionFile = pDefinitionFile;
  }

  /**
   * Read the item descriptors from the definition file; starts with no items
   * @exception ServiceException if the file is missing or malformed
   */
  public void doStartService() throws ServiceException {
    Map descriptors = new LinkedHashMap();
    Element root = readDefinition();
    NodeList descNodes = root.getElementsByTagName("item-descriptor");
    for (int i = 0; i < descNodes.getLength(); i++) {
      Element descElement = (Element) descNodes.item(i);
      String name = descElement.getAttribute("name");
      String version = descElement.getAttribute("version-property");
      if (name.length() == 0 || descriptors.containsKey(name))
        throw new ServiceException("Missing or repeated item-descriptor name '" + name + "' in " + mDefinitionFile);
      GSAItemDescriptor desc = new GSAItemDescriptor(name, version.length() == 0 ? null : version);
      NodeList propNodes = descElement.getElementsByTagName("property");
      for (int j = 0; j < propNodes.getLength(); j++) {
        Element propElement = (Element) propNodes.item(j);
        String propName = propElement.getAttribute("name");
        String type = propElement.getAttribute("data-type");
        if (type.length() == 0)
          type = "string";
        if (propName.length() == 0 || !DATA_TYPES.contains(type))
          throw new ServiceException("Bad property '" + propName + "' (data-type '" + type + "') of "
                                     + name + " in " + mDefinitionFile);
        desc.addProperty(propName, type);
      }
      if (desc.getVersionProperty() != null && !desc.hasProperty(desc.getVersionProperty()))
        throw new ServiceException("Version property " + version + " of " + name + " is not defined in "
                                   + mDefinitionFile);
      descriptors.put(name, desc);
    }
    synchronized (this) {
      mItemDescriptors = descriptors;
      mItems = new HashMap();
      for (Iterator iter = descriptors.keySet().iterator(); iter.hasNext();)
        mItems.put(iter.next(), new LinkedHashMap());
    }
  }

  /**
   * A stored item
   * @param pId the id
   * @param pDescriptorName the descriptor name
   * @return the stored item, null when absent
   * @exception RepositoryException for an unknown descriptor
   */
  public synchronized RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItem item = (GSAItem) storedItems(pDescriptorName).get(pId);
    if (item != null)
      item.getItemTransactionState(true);
    return item;
  }

  /**
   * A view for querying the stored items of a descriptor
   * @param pDescriptorName the descriptor name
   * @return the view
   * @exception RepositoryException for an unknown descriptor
   */
  public synchronized RepositoryView getView(String pDescriptorName) throws RepositoryException {
    return new GSARepositoryView(this, descriptor(pDescriptorName));
  }

  /**
   * An item descriptor
   * @param pName the descriptor name
   * @return the descriptor (a GSAItemDescriptor)
   * @exception RepositoryException for an unknown descriptor
   */
  public synchronized RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return descriptor(pName);
  }

  /**
   * A new item with a generated id (descriptor name and a counter); not stored
   * @param pDescriptorName the descriptor name
   * @return the new item
   * @exception RepositoryException for an unknown descriptor
   */
  public synchronized MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(null, pDescriptorName);
  }

  /**
   * A new item with the given id; not stored
   * @param pId the id (null: generate one)
   * @param pDescriptorName the descriptor name
   * @return the new item
   * @exception RepositoryException for an unknown descriptor
   */
  public synchronized MutableRepositoryItem createItem(String pId, String pDescriptorName)
    throws RepositoryException
  {
    GSAItemDescriptor desc = descriptor(pDescriptorName);
    String id = pId;
    if (id == null) {
      Map stored = storedItems(pDescriptorName);
      do {
        mIdCounter++;
        id = pDescriptorName + mIdCounter;
      } while (stored.containsKey(id));
    }
    return new GSAItem(id, desc);
  }

  /**
   * The stored item, or for an id not stored yet a new item with that id that addItem then stores
   * @param pId the id
   * @param pDescriptorName the descriptor name
   * @return the item
   * @exception RepositoryException for an unknown descriptor or a null id
   */
  public synchronized MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException("getItemForUpdate without an id for " + pDescriptorName);
    GSAItem item = (GSAItem) getItem(pId, pDescriptorName);
    if (item == null)
      item = (GSAItem) createItem(pId, pDescriptorName);
    return item;
  }

  /**
   * Store an item; an id already stored keeps its stored item
   * @param pItem an item of this repository
   * @return the stored item
   * @exception RepositoryException for an item not made by this repository
   */
  public synchronized RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    GSAItem item = checkItem(pItem);
    Map stored = storedItems(item.getGSAItemDescriptor().getItemDescriptorName());
    GSAItem old = (GSAItem) stored.get(item.getRepositoryId());
    if (old != null)
      return old;
    stored.put(item.getRepositoryId(), item);
    item.getItemTransactionState(true);
    return item;
  }

  /**
   * Write an item's changes and raise its version property by 1; a different instance with a
   * stored id has its values copied into the stored item. Warns when the descriptor's
   * update-transaction warning is on and the item is not marked methodCalled; clears the mark.
   * @param pItem the item
   * @exception RepositoryException when the item is not stored
   */
  public synchronized void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    GSAItem item = checkItem(pItem);
    GSAItemDescriptor desc = item.getGSAItemDescriptor();
    GSAItem stored = (GSAItem) storedItems(desc.getItemDescriptorName()).get(item.getRepositoryId());
    if (stored == null)
      throw new RepositoryException("Cannot update item " + item + ": it is not in the repository");

    ItemTransactionState state = item.getItemTransactionState(false);
    if (desc.isUpdateTransactionWarningForNotMethodCalled() && (state == null || !state.isMethodCalled())) {
      if (isLoggingWarning())
        logWarning("updateItem called on item " + item + " whose transaction state is not marked methodCalled");
    }
    if (state != null)
      state.setMethodCalled(false);

    if (stored != item) {
      for (Iterator iter = desc.getPropertyNames().iterator(); iter.hasNext();) {
        String name = (String) iter.next();
        stored.setPropertyValue(name, item.getPropertyValue(name));
      }
    }
    // This stub only raises the stored version by 1. It never compares the caller's version with
    // the stored one, whereas the SQL repository rejects an update made from a stale version with
    // a concurrent-update exception.
    String version = desc.getVersionProperty();
    if (version != null) {
      Object old = stored.getPropertyValue(version);
      Integer next = Integer.valueOf(old == null ? 1 : ((Number) old).intValue() + 1);
      stored.setPropertyValue(version, next);
      item.setPropertyValue(version, next);
    }
  }

  /**
   * Remove a stored item
   * @param pId the id
   * @param pDescriptorName the descriptor name
   * @exception RepositoryException when no such item is stored or the descriptor is unknown
   */
  public synchronized void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    if (storedItems(pDescriptorName).remove(pId) == null)
      throw new RepositoryException("No item " + pId + " of " + pDescriptorName + " to remove");
  }

  /** A snapshot of the stored items of a descriptor in insertion order (for views). */
  synchronized Collection getStoredItems(GSAItemDescriptor pDescriptor) throws RepositoryException {
    return new ArrayList(storedItems(pDescriptor.getItemDescriptorName()).values());
  }

  /** The descriptor of a name; RepositoryException when unknown. */
  private GSAItemDescriptor descriptor(String pName) throws RepositoryException {
    GSAItemDescriptor desc = (GSAItemDescriptor) mItemDescriptors.get(pName);
    if (desc == null)
      throw new RepositoryException("Unknown item descriptor " + pName + " in repository " + mDefinitionFile);
    return desc;
  }

  /** The stored items of a descriptor by id; RepositoryException for an unknown descriptor. */
  private Map storedItems(String pDescriptorName) throws RepositoryException {
    descriptor(pDescriptorName);
    return (Map) mItems.get(pDescriptorName);
  }

  /** Cast to an item of this repository. */
  private GSAItem checkItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof GSAItem))
      throw new RepositoryException("Item " + pItem + " was not created by a GSARepository");
    GSAItem item = (GSAItem) pItem;
    if (mItemDescriptors.get(item.getGSAItemDescriptor().getItemDescriptorName()) != item.getGSAItemDescriptor())
      throw new RepositoryException("Item " + item + " was not created by this repository");
    return item;
  }

  /** Parse the definition file and return its root element. */
  private Element readDefinition() throws ServiceException {
    if (mDefinitionFile == null)
      throw new ServiceException("GSARepository has no definitionFile");
    String path = mDefinitionFile.startsWith("/") ? mDefinitionFile.substring(1) : mDefinitionFile;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = GSARepository.class.getClassLoader();
    InputStream in = loader.getResourceAsStream(path);
    if (in == null)
      throw new ServiceException("Definition file " + mDefinitionFile + " not found on the classpath");
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      return doc.getDocumentElement();
    }
    catch (Exception e) {
      throw new ServiceException("Cannot read definition file " + mDefinitionFile, e);
    }
    finally {
      try {
        in.close();
      }
      catch (IOException ioe) {
        // nothing more to do
      }
    }
  }
}
