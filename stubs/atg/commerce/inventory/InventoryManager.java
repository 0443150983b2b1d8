// Stand-in for the host platform's inventory manager: OrderManager only hands it on to the pipeline.
package atg.commerce.inventory;

/**
 * The inventory manager; a plain stand-in with no members.
 */
public class InventoryManager
{
}
