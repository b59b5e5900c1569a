/*
 * Keeps a per-session shopping cart whose product list and purchase order live as named objects
 * inside a transaction held by the session's transaction manager, so every cart built for the same
 * session sees the same list and order. The constructor starts or joins the transaction and
 * creates the objects on first use; add and remove change quantities in the shared list; checkOut
 * empties the list and commits. A product not yet in the cart is fetched from the application's
 * product management service.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.productman.Product;
import bias.app.productman.ProductList;
import bias.app.productman.ProductManagementService;
import bias.app.purchasing.PurchaseOrder;
import bias.jsp.BIASServletRequest;

/**
 *  This class represents the shopping cart of a user in a web application.
 *
 */
public class BIASShoppingCart {
    /**
     * Transaction name and the keys the list and order are stored under; all carts in a session
     * share these names, so changing one would make new carts stop seeing the stored objects.
     */
    private static final String TXN_NAME = "myshoppingcart";
    private static final String PRODUCTS = "products";
    private static final String ORDER = "order";

    private ProductList products;
    private ProductManagementService service;
    private BIASServletRequest req;
    private PurchaseOrder order;

    /**
     * Class constructor. Starts a transaction, or joins to an
     * existing one if present. Use checkOut() to commit it.
     *
     * @param   req     BIASServletRequest   physical request to pass
     */
    public BIASShoppingCart(BIASServletRequest req) throws Exception {
        this.req = req;
        // Starting or joining must come before getObject, since the objects are looked up under
        // this transaction name.
        req.getBIASSession().getTransactionManager().start(TXN_NAME);
        products = (ProductList)req.getBIASSession().getTransactionManager().getObject(TXN_NAME,PRODUCTS);
        order = (PurchaseOrder)req.getBIASSession().getTransactionManager().getObject(TXN_NAME,ORDER);

        // On the first join nothing is stored yet, so fresh objects are created and registered;
        // later carts in the same session get these same instances back.
        if (products==null) { //this is the first time we join the transaction
            products = new ProductList();
            req.getBIASSession().getTransactionManager().addObject(TXN_NAME,PRODUCTS,products);
        }

        if (order==null) {
            order = new PurchaseOrder();
            req.getBIASSession().getTransactionManager().addObject(TXN_NAME,ORDER,order);
        }
        Application app = (Application)req.getBIASSession().getApplication();
        service = app.getServices().getProductManagementService();        
    }

    public ProductList getProducts() {
        return products;
    }

    /**
     * Adds a product to the shopping cart.
     *
     * @param   productline the product line the product belongs to
     * @param   itemid      the id of the product as in the store
     * @param   quantity    the quantity to add to the cart
     */
    public Product add(int productline, int itemid, int quantity) throws Exception {
        // Lookup is by itemid alone; productline is used only when fetching a product not yet in
        // the cart. Example: adding item 7 with quantity 2 and then quantity 3 leaves one entry
        // with quantity 5.
        Product product = products.getProductByBiasId(itemid);
        if (product == null) {
            product = service.getProduct(productline, itemid);
            product.setQuantity(quantity);
            products.add(product);
        } else {
            product.setQuantity(product.getQuantity() + quantity);
        }
        return product;
    }

    /**
     * Takes away the stated quantity from a product in the cart
     *
     * @param   productline the product line the product belongs to
     * @param   itemid      the id of the product as in the store
     * @param   quantity    the quantity to take away from the cart
     */
    public void remove(int productline, int itemid, int quantity) throws Exception {
        // Unknown items are ignored. Subtracting can take the quantity to zero or below, and then
        // the entry is dropped: quantity 2 minus 5 gives -3 and removes the product.
        Product product = products.getProductByBiasId(itemid);
        if (product == null) return;

        product.setQuantity(product.getQuantity() - quantity);
        if (product.getQuantity()<1) products.remove(product);
    }

    /**
     * Removes a product from the cart.
     *
     * @param   productline the product line the product belongs to
     * @param   itemid      the id of the product as in the store
     *
     */
    public void remove(int productline, int itemid) throws Exception {
        Product product = products.getProductByBiasId(itemid);
        if (product == null) return;
        products.remove(product);
    }

    /**
     * Empties the shopping cart
     */
    public void empty() {
        products.clear();
    }

    /**
     * Copies the given order into the order of the cart
     */
    public void order(PurchaseOrder order) {
        // The given order's fields are copied into the cart's stored order, so the instance
        // registered in the transaction keeps its identity.
        order.shallowCopyTo(this.order);
    }

    public PurchaseOrder getOrder() {
        return order;
    }

    /**
     * Empties the shopping cart and commits the transaction
     */
    public void checkOut() {
        // The list is emptied before committing, and a commit failure is swallowed, so callers
        // cannot tell whether the commit succeeded.
        empty();
        try {
            req.getBIASSession().getTransactionManager().commit(TXN_NAME);
        } catch (Exception e) {
            //ignore
        }
    }


}
