// Stand-in for the host platform's pipeline manager: reads chains of processors from an XML definition file and runs them.
package atg.service.pipeline;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs named chains of processors. doStartService reads the chains from the definition file
 * (a classpath resource): &lt;pipelinemanager&gt;&lt;pipelinechain name&gt;&lt;processor class/&gt;...
 */
public class PipelineManager extends GenericService
{
  /** The classpath resource holding the chains. */
  private String mDefinitionFile;

  /** The processors (a List) of each chain, by chain name. */
  private Map mChains = new LinkedHashMap();

  /**
   * Set the definition file
   * @param pDefinitionFile a classpath resource, e.g. "atg/commerce/commercepipeline.xml"
   */
  public void setDefinitionFile(String pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }

  /**
   * Read the chains and create their processors (starting those that are GenericServices)
   * @exception ServiceException if the file is missing or malformed, or a processor cannot be created
   */
  public void doStartService() throws ServiceException {
    Map chains = new LinkedHashMap();
    NodeList chainNodes = readDefinition().getElementsByTagName("pipelinechain");
    for (int i = 0; i < chainNodes.getLength(); i++) {
      Element chainElement = (Element) chainNodes.item(i);
      String name = chainElement.getAttribute("name");
      if (name.length() == 0 || chains.containsKey(name))
        throw new ServiceException("Missing or repeated pipelinechain name '" + name + "' in " + mDefinitionFile);
      List processors = new ArrayList();
      NodeList procNodes = chainElement.getElementsByTagName("processor");
      for (int j = 0; j < procNodes.getLength(); j++)
        processors.add(createProcessor(((Element) procNodes.item(j)).getAttribute("class"), name));
      chains.put(name, processors);
    }
    mChains = chains;
  }

  /**
   * Run a chain: its processors in order on pParam until one returns STOP_CHAIN_EXECUTION
   * @param pChainId the chain name
   * @param pParam the parameter handed to each processor
   * @return the result with the errors the processors added
   * @exception RunProcessException for an unknown chain or when a processor throws
   */
  public PipelineResult runProcess(String pChainId, Object pParam) throws RunProcessException {
    List processors = (List) mChains.get(pChainId);
    if (processors == null)
      throw new RunProcessException("Unknown pipeline chain " + pChainId);
    PipelineResult result = new PipelineResult();
    // Processors run strictly in their listed order. The platform's chains instead choose the next
    // link from each processor's return value; this stub reads no transitions.
    for (Iterator iter = processors.iterator(); iter.hasNext();) {
      PipelineProcessor processor = (PipelineProcessor) iter.next();
      int ret;
      try {
        ret = processor.runProcess(pParam, result);
      }
      catch (Exception e) {
        throw new RunProcessException("Processor " + processor.getClass().getName() + " of chain "
                                      + pChainId + " failed: " + e, e);
      }
      if (ret == PipelineProcessor.STOP_CHAIN_EXECUTION)
        break;
    }
    return result;
  }

  /**
   * Is a chain defined
   * @param pChainId the chain name
   * @return true when defined
   */
  public boolean chainExists(String pChainId) {
    return mChains.containsKey(pChainId);
  }

  /** Create (and start, for a GenericService) a processor of a class. */
  private PipelineProcessor createProcessor(String pClassName, String pChainId) throws ServiceException {
    Object processor;
    try {
      processor = Class.forName(pClassName).newInstance();
    }
    catch (Exception e) {
      throw new ServiceException("Cannot create processor " + pClassName + " of chain " + pChainId, e);
    }
    if (!(processor instanceof PipelineProcessor))
      throw new ServiceException("Class " + pClassName + " of chain " + pChainId + " is not a PipelineProcessor");
    if (processor instanceof GenericService)
      ((GenericService) processor).start();
    return (PipelineProcessor) processor;
  }

  /** Parse the definition file and return its root element. */
  private Element readDefinition() throws ServiceException {
    if (mDefinitionFile == null)
      throw new ServiceException("PipelineManager has no definitionFile");
    String path = mDefinitionFile.startsWith("/") ? mDefinitionFile.substring(1) : mDefinitionFile;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = PipelineManager.class.getClassLoader();
    InputStream in = loader.getResourceAsStream(path);
    if (in == null)
      throw new ServiceException("Definition file " + mDefinitionFile + " not found on the classpath");
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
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
