// Stand-in for the host platform's catalog tools: OrderManager only hands it on to the pipeline.
package atg.commerce.catalog;

/**
 * Catalog tools; a plain stand-in with no members.
 */
public class CatalogTools
{
}
