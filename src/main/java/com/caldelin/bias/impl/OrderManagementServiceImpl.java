package com.caldelin.bias.impl;

import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.orderman.Order;
import bias.app.orderman.OrderInfo;
import bias.app.orderman.OrderList;
import bias.app.orderman.OrderManagementService;
import bias.app.orderman.OrderProcess;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One content topic per order process; definition, order and info items share it and are told
 * apart by the _contentitem key.
 */
public class OrderManagementServiceImpl extends BasicContentDB implements OrderManagementService {

	public OrderManagementServiceImpl() {
		super("oms");
	}
	
	/**
	 * Registers a new order progress.
	 * @param process a process object
	 * @return id of newly created process
	 * @throws Exception on error
	 */
	@Override
	public int registerProcess(OrderProcess process) throws Exception {
		
		WebContent wc = new WebContent();
		// Both getProcess variants and getProcesses search for this name and read the first hit,
		// so each process topic needs this item.
		wc.setName(KEY_DEF);
		wc.setOwner(process.getOwner());
		wc.getKey().addParts(process.getKey());
		// Marks the item as the definition so getOrders does not count it as an order.
		wc.getKey().addPart(KEY_CONTENT, KEY_DEF);
		
		// The topic is created first because its id is needed to store the definition item.
		int result = getApplication().getServices().getContentManagementService().createTopic(processToStream(process));
		getApplication().getServices().getContentManagementService().put(result, wc);
		return result;
	}

	/**
	 * returns a list of all registered order processes.
	 * @param addStages not used
	 * @return list of registered order processes
	 * @throws Exception on error
	 */
	@Override
	public List<OrderProcess> getProcesses(boolean addStages) throws Exception {
		List<OrderProcess> result = new ArrayList<OrderProcess>();
		ContentTopicList list = getApplication().getServices().getContentManagementService().getTopics(this.getType());
		for(int i=0; i < list.size(); i++) {
			WebContentList wcl = getApplication().getServices().getContentManagementService().search(list.getTopic(i).getId(), KEY_DEF);
			result.add(streamToProcess(list.getTopic(i), wcl.getContent(0)));
		}
		return result;
	}

	/**
	 * Returns a specific registered order progress.
	 * @param name name of progress
	 * @return progress
	 * @throws Exception on error
	 */
	@Override
	public OrderProcess getProcess(String name) throws Exception {
		ContentTopic topic = getApplication().getServices().getContentManagementService().getTopic(name);
		WebContentList wcl = getApplication().getServices().getContentManagementService().search(topic.getId(), KEY_DEF);
		return streamToProcess(topic, wcl.getContent(0));
	}

	/**
	 * Returns a specific registered order process.
	 * @param processid process id.
	 * @return registered order progress
	 * @throws Exception on error
	 */
	@Override
	public OrderProcess getProcess(int processid) throws Exception {
		ContentTopic topic = getApplication().getServices().getContentManagementService().getTopic(processid);
		WebContentList wcl = getApplication().getServices().getContentManagementService().search(topic.getId(), KEY_DEF);
		return streamToProcess(topic, wcl.getContent(0));
	}

	/**
	 * Deletes a specific order process.
	 * @param processid process id
	 * @throws Exception on error
	 */
	@Override
	public void deleteProcess(int processid) throws Exception {
		getApplication().getServices().getContentManagementService().removeTopic(processid);
	}

	/**
	 * Updates a specific order process.
	 * @param process process to update
	 * @throws Exception on error
	 */
	@Override
	public void updateProcess(OrderProcess process) throws Exception {
		getApplication().getServices().getContentManagementService().updateTopic(processToStream(process));
	}
	
	/**
	 * Registers an order.
	 * @param processid process id
	 * @param order order to register
	 * @return order id
	 * @throws Exception on error
	 */
	@Override
	public int registerOrder(int processid, Order order) throws Exception {
		// Starts one below the first stage; the progressOrder call below moves it to 0 and records
		// "STAGE 1".
		order.setStatus(-1);
		// The marker is added only for the store and removed afterwards, so the caller's Order is
		// left without it.
		order.getKey().addPart(KEY_CONTENT, KEY_ORDER);
		int result = getApplication().getServices().getContentManagementService().put(processid, order);
		order.getKey().removePart(KEY_CONTENT);
		progressOrder(processid, result, order.getOwner());
		return result;
	}
	
	private WebContent getContent(int processid, int orderid) throws Exception {
		return getApplication().getServices().getContentManagementService().getContentItem(processid, orderid);
	}
	
	/**
	 * Retrieves an order.
	 * @param processid process id
	 * @param orderid order id
	 * @return order
	 * @throws Exception on error
	 */
	@Override
	public Order getOrder(int processid, int orderid) throws Exception {
		Order result = new Order();
		WebContent content = getContent(processid, orderid);
		content.shallowCopyTo(result);
		return result;
	}

	/**
	 * Progresses an order to the next logical stage in the order process.
	 * @param processid process id
	 * @param orderid order to progress 
	 * @param sender sender of the progress
	 * @throws Exception on error
	 */
	@Override
	public void progressOrder(int processid, int orderid, String sender) throws Exception {
		OrderProcess process = getProcess(processid);
		Order order = getOrder(processid, orderid);
		// Status runs from 0 to size-1 through the stages, and size marks the order completed; with
		// three stages an order completes at 3 and further calls do nothing.
		if(process.size() <= order.getStatus()) return;
		else {
			order.setStatus(order.getStatus()+1);
			if(order.getStatus() == process.size()) order.setCompletionTime(getApplication().getClock().getTime());
			getApplication().getServices().getContentManagementService().update(processid, order);
			OrderInfo oi = new OrderInfo();
			// Stage names are 1-based: status 0 becomes "STAGE 1".
			oi.setName("STAGE " + (order.getStatus() + 1));
			oi.setDescription("");
			oi.setOwner(sender);
			oi.setOrderId(orderid);
			oi.setStatus(order.getStatus());
			addInfo(processid, oi);
		}
	}
	
	/**
	 * Cancels an order and all associated order items.
	 * @param processid process id
	 * @param orderid order id
	 * @throws Exception on error
	 */
	@Override
	public void cancelOrder(int processid, int orderid) throws Exception {
		// Result unused; the lookup runs before anything is deleted.
		getProcess(processid);
		WebContentList items = getApplication().getServices().getContentManagementService().getLinks(processid, orderid);
		// Linked items, such as info records, are deleted before the order they point to.
		for(int i=0; i < items.size(); i++) {
			getApplication().getServices().getContentManagementService().deleteContentItem(processid, items.getContent(i).getId());
		}
		getApplication().getServices().getContentManagementService().deleteContentItem(processid, orderid);

	}
	
	/**
	 * Adds a piece of information to an order.
	 * @param processid process id
	 * @param info info container
	 * @throws Exception on error
	 */
	@Override
	public void addInfo(int processid, OrderInfo info) throws Exception {
		// A negative status means the info takes the order's current status.
		if(info.getStatus() < 0) info.setStatus(getOrder(processid, info.getOrderId()).getStatus());
		info.getKey().addPart(KEY_CONTENT, KEY_INFO);
		int infoid = getApplication().getServices().getContentManagementService().put(processid, info);
		info.getKey().removePart(KEY_CONTENT);
		/* link info to order */
		getApplication().getServices().getContentManagementService().link(processid, infoid, info.getOrderId());
		// The order is read again after the info is stored and linked, and only its last-update
		// time is changed.
		Order order = getOrder(processid, info.getOrderId());
		order.setLastUpdate(getApplication().getClock().getTime());
		getApplication().getServices().getContentManagementService().update(processid, order);
	}
	
	/**
	 * Returns a list of all orders for a specific process.
	 * @param processid process id
	 * @return list of orders.
	 * @throws Exception on error
	 */
	@Override
	public OrderList getOrders(int processid) throws Exception {
		PooledConnection conn = super.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The query returns every item in the topic; only those marked as orders are kept.
            ps = conn.prepareStatement(SQL.SQL_GET_NOTICEIDS);
            ps.setInt(1, processid);
            rs = ps.executeQuery();
            OrderList orders = new OrderList();
            while (rs.next()) {
                int orderid = rs.getInt(1);
                Order order = getOrder(processid, orderid);
                if(order.getKey().getPart(KEY_CONTENT).equals(KEY_ORDER)) {
                	orders.add(order);
                }
            }
            return orders;
        } finally {
            this.release(conn, ps, rs);
        }
	}
	
	
	/**
	 * Returns a list of all orders that are still open for the specified process.
	 * @param processid process id
	 * @return list of orders
	 * @throws Exception on error
	 */
	@Override
	public OrderList getOpenOrders(int processid) throws Exception {
		OrderList orders = new OrderList();
		OrderProcess process = getProcess(processid);
		int stages = process.size();
		OrderList allorders = getOrders(processid);
		for(int i=0; i < allorders.size(); i++) {
			Order order = (Order)allorders.getContent(i);
			// An order whose check throws is left out instead of failing the whole call.
			try {
				if(order.getStatus() < stages) {
					orders.add(order);
				}
			} catch (Exception e) {
			}
		}
		return orders;
	}
	
	/**
	 * returns a list of completed orders.
	 * @param processid process id.
	 * @param from not used
	 * @param to not used
	 *
	 * @return list of completed orders
	 * @throws Exception on error
	 */
	@Override
	public OrderList getCompletedOrders(int processid, Date from, Date to) throws Exception {
		OrderList orders = new OrderList();
		OrderProcess process = getProcess(processid);
		int stages = process.size();
		OrderList allorders = getOrders(processid);
		for(int i=0; i < allorders.size(); i++) {
			Order order = (Order)allorders.getContent(i);
			// As in getOpenOrders, an order whose check throws is left out.
			try {
				if(order.getStatus() == stages) {
					orders.add(order);
				}
			} catch (Exception e) {
			}
		}
		return orders;
	}
	
	private OrderProcess streamToProcess(ContentTopic stream, WebContent wc) throws Exception {
		OrderProcess result = new OrderProcess();
		result.setId(stream.getId());
		result.setName(stream.getName());
		result.setDescription(stream.getDescription());
		// The process key is rebuilt from the definition item's key parts, including its
		// _contentitem marker.
		result.getKey().addParts(wc.getKey());
		return result;
	}
	
	private ContentTopic processToStream(OrderProcess process) throws Exception {
		ContentTopic result = new ContentTopic();
		result.setType(this.getType());
		// Carrying the id over lets updateTopic address the existing topic.
		result.setId(process.getId());
		result.setName(process.getName());
		result.setDescription(process.getDescription());
		return result;
	}
	
	private static final long serialVersionUID = 1L;
	private static String KEY_CONTENT = "_contentitem";
	private static String KEY_DEF = "contentitem-definition";
	private static String KEY_ORDER = "order";
	private static String KEY_INFO = "info";
	
}
