// Stand-in for the host platform's per-request pricing model holder: initializing does nothing here.
package atg.commerce.pricing;

/**
 * Holds the pricing models of a request; a plain stand-in.
 */
public class PricingModelHolder
{
  /**
   * Reload the pricing models (nothing to load here)
   */
  public void initializePricingModels() {
  }
}
