/*
 * Runs the cart and payment actions from start to finish. Each test first calls shop, which builds
 * a new application, stores two products and logs the admin into one Browser b. It then posts
 * actions to ip.jsp through act and checks the cart page, the order service and the content links.
 * The tests that pay call process first, because pay and place_order_from_cart name the order
 * stream "shop", which process creates. Every action goes through the same b, so the cart that one
 * action fills is the cart that the next action reads.
 */
package bias.app.purchasing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.vaultagemedia.apputils.config.Configuration;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.contman.WebContent;
import bias.app.messaging.PersonalMessage;
import bias.app.orderman.OrderManagementService;
import bias.app.productman.Product;
import bias.test.TestBias;

/** The shopping cart, and payment through the default gateway. */
class PurchaseTest
{
    /**
     * Replaced by shop at the start of each test, so no test carries state into another.
     */
    private Application app;
    private TestBias.Browser b;
    /**
     * mug and tea hold the ids that store reads back, not the product codes; the cart actions and
     * the cart page lines use these ids.
     */
    private int mug;
    private int tea;

    /** A fresh application with two products in its catalogue, its admin logged in, and the product line "catalogue". */
    private void shop(String prefix) throws Exception
    {
        app = TestBias.newApplication(prefix);
        // Prices are chosen so that totals are exact: 2 x 3.5 + 1 x 4.0 = 11.0.
        mug = store("MUG", "Mug", 3.5);
        tea = store("TEA", "Tea", 4.0);
        b = new TestBias.Browser();
        b.login(app, "admin", "password");
        // The add_to_cart and remove_from_cart actions name this stream through _streamname.
        b.post("/ip.jsp", "actionid", "create_stream", "_heading", "catalogue");
    }

    private int store(String code, String name, double price) throws Exception
    {
        Product p = new Product();
        p.setProductId(code);
        p.setName(name);
        p.setRetailPrice(price);
        // After this call the id is read from p itself, so the test relies on storeProduct giving
        // the product its id.
        app.getServices().getProductManagementService().storeProduct(0, p);
        return p.getId();
    }

    /** Posts the action to ip.jsp and gives back what it shows: the result, or the error. */
    private String act(String actionid, String... params) throws Exception
    {
        // Builds the list ip.jsp takes, with actionid first and the caller's pairs copied after
        // it; act("x", "a", "1") posts actionid=x and a=1, so params must come in name/value
        // pairs.
        String[] all = new String[params.length + 2];
        all[0] = "actionid";
        all[1] = actionid;
        System.arraycopy(params, 0, all, 2, params.length);
        // Trimmed so that a plain result compares equal to "ok" whatever whitespace the page adds.
        return b.post("/ip.jsp", all).trim();
    }

    private String cart() throws Exception
    {
        return b.get("/commerce/cart.jsp");
    }

    /** The order process "shop" (stages Paid, Shipped), as OrderTest makes it. */
    private int process() throws Exception
    {
        // The list stream supplies the stage names, and the oms stream takes them through
        // _sourcestream, so the stages must exist before "shop" is created.
        act("create_stream", "_type", "lst", "_heading", "stages");
        act("add_content", "_streamname", "stages", "_heading", "Paid", "key__info", "Paid");
        act("add_content", "_streamname", "stages", "_heading", "Shipped", "key__info", "Shipped");
        act("create_stream", "_type", "oms", "_heading", "shop", "_sourcestream", "stages");
        // The process id is needed by the order service queries and by linked.
        return app.getServices().getOrderManagementService().getProcess("shop").getId();
    }

    private String pay() throws Exception
    {
        // The result is either the new order's id or an error text; tests parse it as an id only
        // when they expect the payment to succeed.
        return act("make_payment", "_streamname", "shop", "_cardtype", "visa", "_cardno", "4111111111111111", "_cardexp", "12/2030");
    }

    /** The names of the items linked to an order: its stages, product lines and the gateway's response. */
    private List<String> linked(int pid, String order) throws Exception
    {
        List<String> names = new ArrayList<String>();
        // The order id arrives as page text, so it is parsed here; an error text in its place
        // fails with a NumberFormatException.
        for (WebContent item : app.getServices().getContentManagementService().getLinks(pid, Integer.parseInt(order)))
            names.add(item.getName());
        return names;
    }

    @Test
    void cartIsFilledChangedAndEmptied() throws Exception
    {
        shop("crt");
        assertEquals("ok", act("add_to_cart", "_streamname", "catalogue", "_id", "" + mug, "_quantity", "2"));
        // Without _quantity the product is added once, which gives the "Tea x 1" line.
        act("add_to_cart", "_streamname", "catalogue", "_id", "" + tea);
        String page = cart();
        assertTrue(page.contains("<li>" + mug + ": Mug x 2 at 3.5</li>"), page);
        assertTrue(page.contains("<li>" + tea + ": Tea x 1 at 4.0</li>"), page);
        assertTrue(page.contains("Lines: 2") && page.contains("Total: 11.0"), page);

        // update_cart takes the product id and the new quantity as a bare pair, not as named
        // parameters; setting mug to 3 gives 3 x 3.5 + 4.0 = 14.5.
        act("update_cart", "" + mug, "3");
        assertTrue(cart().contains("Total: 14.5"));
        // Without _quantity the whole tea line goes; with _quantity 1 the mug count drops from 3
        // to 2, leaving 2 x 3.5 = 7.0 on one line.
        act("remove_from_cart", "_streamname", "catalogue", "_id", "" + tea);
        act("remove_from_cart", "_streamname", "catalogue", "_id", "" + mug, "_quantity", "1");
        page = cart();
        assertTrue(page.contains("Mug x 2") && page.contains("Lines: 1") && page.contains("Total: 7.0"), page);

        assertEquals("ok", act("empty_cart"));
        page = cart();
        assertTrue(page.contains("Lines: 0") && page.contains("Total: 0.0"), page);
        // An unknown id gives an error that names it, not "ok".
        assertTrue(act("add_to_cart", "_streamname", "catalogue", "_id", "-1").contains("product -1 not found"));
    }

    @Test
    void paymentGoesThroughTheDefaultGatewayAndChargesEachCartOnce() throws Exception
    {
        shop("pay");
        int pid = process();
        act("add_to_cart", "_streamname", "catalogue", "_id", "" + mug, "_quantity", "2");
        act("add_to_cart", "_streamname", "catalogue", "_id", "" + tea);
        // The up_address value is expected back as the order key's "address" part.
        assertEquals("ok", act("place_order_from_cart", "_heading", "Web order", "_description", "to the door", "up_address", "1 High St"));
        String first = pay();
        assertTrue(b.get("/commerce/order.jsp", "process", "shop", "id", first).contains("Web order, status 1, completed open"));
        // A successful payment leaves the cart empty.
        assertTrue(cart().contains("Lines: 0"));

        OrderManagementService oms = app.getServices().getOrderManagementService();
        assertEquals("1 High St", oms.getOrder(pid, Integer.parseInt(first)).getKey().getPart("address"));
        List<String> items = linked(pid, first);
        // The links show both stages, one line per product and the gateway's stored response.
        assertTrue(items.containsAll(List.of("STAGE 1", "STAGE 2", "Mug", "Tea", "purchase response")), items.toString());

        act("add_to_cart", "_streamname", "catalogue", "_id", "" + tea);
        // The cart now holds only tea, so this second order must not charge the mug again.
        String second = pay();
        items = linked(pid, second);
        assertTrue(items.contains("Tea") && !items.contains("Mug"), "the second payment takes only the new cart: " + items);

        // Moving the first order on to its second stage completes it, while the second order stays
        // open, so exactly one order counts as completed.
        act("progress_order", "_streamname", "shop", "_id", first);
        assertTrue(b.get("/commerce/order.jsp", "process", "shop", "id", first).contains("status 2, completed 1"));
        assertEquals(1, oms.getCompletedOrders(pid, null, null).size());
    }

    @Test
    void basicPurchasePaysAndSendsTheMessage() throws Exception
    {
        shop("bsc");
        int pid = process();
        act("add_to_cart", "_streamname", "catalogue", "_id", "" + mug);
        act("place_order_from_cart", "_heading", "Quick order");
        // basic_purchase pays and also sends a message, here to the admin's personal messages, in
        // a single action.
        assertEquals("ok", act("basic_purchase", "_streamname", "shop", "_cardtype", "visa", "_cardno", "4111111111111111",
            "_cardexp", "12/2030", "_recipient", "admin", "_destination", "personal", "_heading", "Thank you", "_body", "Your order"));
        assertEquals(1, app.getServices().getOrderManagementService().getOrders(pid).size());
        List<String> headings = new ArrayList<String>();
        for (WebContent m : app.getServices().getMessageService().getMessages("admin"))
            headings.add(((PersonalMessage) m).getHeader());
        assertTrue(headings.contains("Thank you"), headings.toString());
    }

    @Test
    void paymentNeedsACartAndAGateway() throws Exception
    {
        shop("pne");
        int pid = process();
        // The formatter's message 2 is the text that both actions must show when the cart is
        // empty.
        String empty = BIAS.getFormatter().formatMessage(2);
        assertTrue(act("place_order_from_cart", "_heading", "Nothing").contains(empty));
        assertTrue(pay().contains(empty));

        act("add_to_cart", "_streamname", "catalogue", "_id", "" + mug);
        act("place_order_from_cart", "_heading", "No gateway");
        // The provider setting is removed from the shared configuration so that no gateway can be
        // found.
        Properties system = Configuration.navigator().getProperties();
        String provider = (String) system.remove("paymentgateway.provider");
        try
        {
            assertTrue(pay().contains("Payment gateway provider not registered"));
        }
        finally
        {
            // Restored in finally so that later tests in the same JVM still find the gateway, even
            // when the assertion fails.
            system.setProperty("paymentgateway.provider", provider);
        }
        // A failed payment is expected to cancel its order while the cart keeps what was in it.
        assertEquals(0, app.getServices().getOrderManagementService().getOrders(pid).size(), "the order is cancelled");
        assertTrue(cart().contains("Lines: 1"), "the cart keeps its products");
    }
}
