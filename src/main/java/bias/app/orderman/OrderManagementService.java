/*
 * Declares the operations for defining order processes and moving orders through them. Processes
 * are registered, then found by the returned id or by name. Orders are registered under a process
 * id, then fetched, progressed, cancelled or listed.
 */
package bias.app.orderman;

import bias.app.BIASService;

import java.util.Date;
import java.util.List;

/**
 * Order Management Service.
 *
 */
public interface OrderManagementService extends BIASService
{

	public int registerProcess(OrderProcess process) throws Exception;

	public OrderProcess getProcess(int processId) throws Exception;

	public OrderProcess getProcess(String processName) throws Exception;

	public List getProcesses(boolean getCompletedProcesses) throws Exception;

	public void deleteProcess(int processId) throws Exception;

	public void updateProcess(OrderProcess process) throws Exception;

	/**
	 * Methods naming one order take its process id too; addInfo takes the order id alone.
	 */
	public int registerOrder(int processId, Order order) throws Exception;
	
	public Order getOrder(int processId, int orderId) throws Exception;

	public void progressOrder(int processId, int orderId, String info)
			throws Exception;

	public void cancelOrder(int processId, int orderId) throws Exception;

	public OrderList getOrders(int processId) throws Exception;

	public OrderList getOpenOrders(int processId) throws Exception;

	public OrderList getCompletedOrders(int processId, Date from, Date to)
			throws Exception;

	public void addInfo(int orderId, OrderInfo info) throws Exception;

}
