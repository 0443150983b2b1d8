// Stand-in for the host platform's list of query sort directives.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort directives, applied in the order added.
 */
public class SortDirectives
{
  /** The directives. */
  private List mDirectives = new ArrayList();

  /**
   * Add a directive after those added before
   * @param pDirective the directive
   */
  public void addDirective(SortDirective pDirective) {
    mDirectives.add(pDirective);
  }

  /**
   * The directives in the order added
   * @return the directives
   */
  public SortDirective[] getDirectives() {
    return (SortDirective[]) mDirectives.toArray(new SortDirective[mDirectives.size()]);
  }
}
