package atg.commerce.util;

import atg.nucleus.GenericService;
import atg.service.pipeline.PipelineResult;

import java.util.List;

/**
 * Helpers for pipeline results.
 */
public class PipelineUtils
{
  /**
   * Logs the errors of a pipeline result and collects their messages.
   * @param pResult the pipeline result (may be null)
   * @param pService the service that logs the errors (may be null)
   * @param pMessages list receiving the error messages (may be null)
   * @return true if the result has errors
   */
  public static boolean processPipelineErrors(PipelineResult pResult, GenericService pService,
                                              List pMessages)
  {
    // With no result or no errors, this returns false without touching pMessages.
    if (pResult == null || !pResult.hasErrors())
      return false;
    Object[] keys = pResult.getErrorKeys();
    for (int i = 0; i < keys.length; i++) {
      Object error = pResult.getError(keys[i]);
      // A Throwable gives its message, which may be null. Any other error becomes text through
      // String.valueOf.
      String msg = (error instanceof Throwable) ? ((Throwable) error).getMessage() : String.valueOf(error);
      if (pService != null && pService.isLoggingError()) {
        // Passing the Throwable keeps its stack trace in the log.
        if (error instanceof Throwable)
          pService.logError(msg, (Throwable) error);
        else
          pService.logError(msg);
      }
      // Messages are collected whether or not error logging is on.
      if (pMessages != null)
        pMessages.add(msg);
    }
    return true;
  }
}
