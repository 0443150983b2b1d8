// Stand-in for the host platform's query expression (marker): a property or a constant in a query.
package atg.repository;

/**
 * A value in a query: a property or a constant.
 */
public interface QueryExpression
{
}
