// Stand-in for the host platform's pipeline processor interface.
package atg.service.pipeline;

/**
 * One step of a pipeline chain.
 */
public interface PipelineProcessor
{
  /** Return value: go on with the next processor. */
  public static final int SUCCESS = 1;

  /** Return value: stop the chain here. */
  public static final int STOP_CHAIN_EXECUTION = 0;

  /**
   * Run this step
   * @param pParam the chain's parameter
   * @param pResult the chain's result, collecting errors
   * @return SUCCESS or STOP_CHAIN_EXECUTION
   * @exception Exception on failure; the manager wraps it in a RunProcessException
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception;
}
