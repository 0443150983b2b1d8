/*
 * Builds and starts an order manager together with the services it uses: an order repository and a
 * profile repository, a pipeline manager, order tools, the item, shipping, payment and handling
 * managers, and order queries. Each component is configured through setters and started before it
 * is handed to a component that uses it, so the order of the blocks matters. All references flow
 * into OrderTools and then into OrderManager, which is started last.
 */
package atg.commerce.example;

import atg.adapter.gsa.GSARepository;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.inventory.InventoryManager;
import atg.commerce.order.CommerceItemManager;
import atg.commerce.order.HandlingInstructionManager;
import atg.commerce.order.OrderManager;
import atg.commerce.order.OrderQueries;
import atg.commerce.order.OrderTools;
import atg.commerce.order.PaymentGroupManager;
import atg.commerce.order.ShippingGroupManager;
import atg.multisite.SiteGroupManager;
import atg.nucleus.ServiceException;
import atg.service.pipeline.PipelineManager;

/**
 * The start: does the host's part for OrderManager. It builds the order and
 * profile repositories, the pipeline manager, OrderTools, the item managers
 * and OrderQueries, sets their references and the host's settings, and
 * starts OrderManager.
 */
public class Start
{
  /**
   * Build, configure and start an OrderManager with its components.
   * @return the started OrderManager
   * @exception ServiceException if a component fails to start
   */
  public static OrderManager startOrderManager() throws ServiceException {
    // A ServiceException from any start() here ends the method, and components already started are
    // left running.
    GSARepository orderRepository = new GSARepository();
    orderRepository.setDefinitionFile("/atg/commerce/order/orderrepository.xml");
    // The definition file is set before start() so the repository starts with it.
    orderRepository.start();

    GSARepository profileRepository = new GSARepository();
    profileRepository.setDefinitionFile("/atg/commerce/example/profileRepository.xml");
    profileRepository.start();

    PipelineManager pipelineManager = new PipelineManager();
    pipelineManager.setDefinitionFile("/atg/commerce/commercepipeline.xml");
    pipelineManager.start();

    // OrderTools gets both repositories and the pipeline after they are started. The CatalogTools
    // and InventoryManager are new instances that are neither configured nor started here.
    OrderTools orderTools = new OrderTools();
    orderTools.setOrderRepository(orderRepository);
    orderTools.setProfileRepository(profileRepository);
    orderTools.setPipelineManager(pipelineManager);
    orderTools.setCatalogTools(new CatalogTools());
    orderTools.setInventoryManager(new InventoryManager());
    orderTools.start();

    CommerceItemManager commerceItemManager = new CommerceItemManager();
    commerceItemManager.setOrderTools(orderTools);
    commerceItemManager.start();

    // Also needs the CommerceItemManager, so that manager must be built and started first.
    ShippingGroupManager shippingGroupManager = new ShippingGroupManager();
    shippingGroupManager.setOrderTools(orderTools);
    shippingGroupManager.setCommerceItemManager(commerceItemManager);
    shippingGroupManager.start();

    PaymentGroupManager paymentGroupManager = new PaymentGroupManager();
    paymentGroupManager.setOrderTools(orderTools);
    paymentGroupManager.start();

    HandlingInstructionManager handlingInstructionManager = new HandlingInstructionManager();
    handlingInstructionManager.setOrderTools(orderTools);
    handlingInstructionManager.start();

    // Constructed before OrderQueries because the queries keep a reference to it. It is started
    // only after every setter below, so OrderQueries starts while OrderManager is not yet running.
    OrderManager orderManager = new OrderManager();
    OrderQueries orderQueries = new OrderQueries();
    orderQueries.setOrderTools(orderTools);
    orderQueries.setOrderManager(orderManager);
    orderQueries.start();

    orderManager.setOrderTools(orderTools);
    orderManager.setCommerceItemManager(commerceItemManager);
    orderManager.setShippingGroupManager(shippingGroupManager);
    orderManager.setPaymentGroupManager(paymentGroupManager);
    orderManager.setHandlingInstructionManager(handlingInstructionManager);
    orderManager.setOrderQueries(orderQueries);
    // Each array holds a single state name.
    orderManager.setValidOrderProcessingStates(new String[] { "incomplete" });
    orderManager.setValidProcessOrderErrorStates(new String[] { "pending_merchant_action" });
    // A fresh SiteGroupManager that is not configured or started here.
    orderManager.setSiteGroupManager(new SiteGroupManager());
    orderManager.start();
    return orderManager;
  }

  /**
   * Start OrderManager and say so.
   * @param pArgs not used
   * @exception ServiceException if a component fails to start
   */
  public static void main(String[] pArgs) throws ServiceException {
    OrderManager orderManager = startOrderManager();
    // Prints whether the returned manager reports itself running, and its order item descriptor
    // name.
    System.out.println("OrderManager is running: " + orderManager.isRunning() +
                       ", order item descriptor " + orderManager.getOrderItemDescriptorName());
  }
}
