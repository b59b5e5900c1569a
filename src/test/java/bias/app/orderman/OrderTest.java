/*
 * Tests order processes built from a stage list. The shop helper uses /ip.jsp to create a list
 * stream "stages" with two items, then an order process "shop" whose source stream is that list,
 * so each list item becomes a stage. Orders are placed, progressed and cancelled through further
 * /ip.jsp actions and checked both on /commerce/order.jsp and through OrderManagementService. The
 * last test works on an OrderProcess object on its own, with no application.
 */
package bias.app.orderman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** An order process made from a list of stages, orders placed, progressed to completed, cancelled. */
class OrderTest
{
    /** Logs in as admin and makes the order process "shop" from the stage list "stages" (Packing, Shipping). */
    static TestBias.Browser shop(Application app) throws Exception
    {
        TestBias.Browser b = new TestBias.Browser();
        b.login(app, "admin", "password");
        // A "key_" field prefix becomes a key part named by the rest of the field, so key__info
        // stores "_info", which becomes the stage description.
        b.post("/ip.jsp", "actionid", "create_stream", "_type", "lst", "_heading", "stages");
        b.post("/ip.jsp", "actionid", "add_content", "_streamname", "stages", "_heading", "Packing", "key__info", "Pack the goods");
        b.post("/ip.jsp", "actionid", "add_content", "_streamname", "stages", "_heading", "Shipping", "key__info", "Ship them");
        // "oms" makes an order process; _sourcestream names the list whose items become its
        // stages.
        assertEquals("ok", b.post("/ip.jsp", "actionid", "create_stream", "_type", "oms", "_heading", "shop",
            "_description", "Web shop orders", "_sourcestream", "stages").trim());
        return b;
    }

    @Test
    void orderMovesThroughEveryStageToCompleted() throws Exception
    {
        Application app = TestBias.newApplication("ord");
        TestBias.Browser b = shop(app);
        OrderManagementService oms = app.getServices().getOrderManagementService();
        OrderProcess process = oms.getProcess("shop");
        assertEquals(2, process.size());
        // The names are compared as sets because the stage order is not asserted.
        assertEquals(Set.of("Packing", "Shipping"), Set.of(process.getStage(0).getName(), process.getStage(1).getName()));
        // Whichever stage is Packing must carry the "_info" text it was given as its description.
        assertEquals("Pack the goods", (process.getStage(0).getName().equals("Packing") ? process.getStage(0) : process.getStage(1)).getDescription());

        // place_order answers with the new order's id as text; key_colour is stored as the key
        // part "colour".
        String id = b.post("/ip.jsp", "actionid", "place_order", "_streamname", "shop", "_heading", "Two mugs", "key_colour", "red").trim();
        // A new order starts at status 0 and is shown as completed open.
        assertTrue(b.get("/commerce/order.jsp", "process", "shop", "id", id).contains("Order " + id + ": Two mugs, status 0, completed open"));
        b.post("/ip.jsp", "actionid", "progress_order", "_streamname", "shop", "_id", id);
        assertTrue(b.get("/commerce/order.jsp", "process", "shop", "id", id).contains("status 1, completed open"));
        b.post("/ip.jsp", "actionid", "progress_order", "_streamname", "shop", "_id", id);
        // After two more progress calls the page shows status 2 and a completion value in place of
        // open, as the following assertions require.
        b.post("/ip.jsp", "actionid", "progress_order", "_streamname", "shop", "_id", id);
        String page = b.get("/commerce/order.jsp", "process", "shop", "id", id);
        assertTrue(page.contains("status 2, completed "), page);
        assertTrue(!page.contains("completed open"), page);

        int pid = process.getId();
        Order order = oms.getOrder(pid, Integer.parseInt(id));
        assertEquals("red", order.getKey().getPart("colour"));
        assertEquals("admin", order.getOwner());
        // A completed order has a completion time and counts in all orders and completed orders,
        // but not in open ones; getCompletedOrders is given null for both bounds.
        assertTrue(order.getCompletionTime() != null);
        assertEquals(1, oms.getOrders(pid).size());
        assertEquals(1, oms.getCompletedOrders(pid, null, null).size());
        assertEquals(0, oms.getOpenOrders(pid).size());
    }

    @Test
    void cancelledOrderIsGoneWithItsStages() throws Exception
    {
        Application app = TestBias.newApplication("orc");
        TestBias.Browser b = shop(app);
        String keep = b.post("/ip.jsp", "actionid", "place_order", "_streamname", "shop", "_heading", "Keep").trim();
        String drop = b.post("/ip.jsp", "actionid", "place_order", "_streamname", "shop", "_heading", "Drop").trim();
        // cancel_order answers "ok" when the order is found and removed.
        assertEquals("ok", b.post("/ip.jsp", "actionid", "cancel_order", "_streamname", "shop", "_id", drop).trim());

        OrderManagementService oms = app.getServices().getOrderManagementService();
        int pid = oms.getProcess("shop").getId();
        OrderList orders = oms.getOrders(pid);
        assertEquals(1, orders.size());
        // The remaining order is the one kept, compared by its id as text.
        assertEquals(keep, "" + orders.getContent(0).getId());
        // No content links are left for the cancelled order's id under the process id.
        assertEquals(0, app.getServices().getContentManagementService().getLinks(pid, Integer.parseInt(drop)).size());
        // Asking for the cancelled order's page yields an error rather than the order.
        assertTrue(b.get("/commerce/order.jsp", "process", "shop", "id", drop).contains("Error:"));
    }

    @Test
    void unknownStageIsRefused() throws Exception
    {
        Application app = TestBias.newApplication("ors");
        shop(app);
        OrderProcess process = app.getServices().getOrderManagementService().getProcess("shop");
        // With two stages, valid indexes are 0 and 1, so 2 and -1 must both throw
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> process.getStage(2));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> process.getStage(-1));
    }

    @Test
    void removingAStageMovesTheLaterStagesDown() throws Exception
    {
        OrderProcess process = new OrderProcess();
        for (String name : new String[] {"Packing", "Shipping", "Billing"})
        {
            OrderStage stage = new OrderStage();
            stage.setName(name);
            process.addStage(stage);
        }
        // Removing index 0 shifts Shipping to 0 and Billing to 1.
        process.removeStage(0);
        assertEquals(2, process.size());
        assertEquals("Shipping", process.getStage(0).getName());
        assertEquals("Billing", process.getStage(1).getName());
    }
}
