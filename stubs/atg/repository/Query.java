// Stand-in for the host platform's repository query (marker).
package atg.repository;

/**
 * A query built by a QueryBuilder.
 */
public interface Query
{
}
