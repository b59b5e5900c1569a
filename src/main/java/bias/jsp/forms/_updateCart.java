/*
 * Applies quantity changes from a cart form to the products in the request's shopping cart. Each
 * parameter whose name is an integer is read as a product's bias id, and its value as the new
 * quantity.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.productman.Product;
import bias.app.productman.ProductList;
import bias.jsp.BIASServletRequest;

import java.util.Iterator;

public class _updateCart extends BIASAction
{

    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception
    {
        BIASShoppingCart cart = new BIASShoppingCart(req);
        Iterator<String> names = req.getParameterNames();
        Product p = null;
        ProductList products = cart.getProducts();

        while (names.hasNext())
        {
            String name = names.next();
            int id = 0;

            try
            {
                // Names that are not integers, and values that are not integers, throw
                // NumberFormatException and are skipped by the catch below; for example "17=3"
                // sets product 17 to quantity 3, while "submit=Go" is passed over.
                id = Integer.parseInt(name);

                //update product quantity
                if ((p = products.getProductByBiasId(id)) != null)
                {
                    String value = req.getParameter(name);
                    int qty = Integer.parseInt(value);
                    p.setQuantity(qty);
                }
            }
            catch (NumberFormatException ex)
            {
            }
        }
        return "ok";
    }
}
