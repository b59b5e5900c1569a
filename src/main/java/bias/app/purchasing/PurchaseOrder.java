/*
 * Order made of a product list and shipping details. Its value is the total retail price of its
 * products, and the merchant transaction id is kept as a key part.
 */
package bias.app.purchasing;

import bias.app.orderman.Order;
import bias.app.productman.Product;
import bias.app.productman.ProductList;

public class PurchaseOrder extends Order
{
	private ProductList products = new ProductList();
	private ShippingDetails details = new ShippingDetails();
	public PurchaseOrder()
	{
	}

	public ShippingDetails getPurchaserDetails()
	{
		return details;
	}

	public ProductList getProducts()
	{
		return products;
	}

	public void add(Product p)
	{
		// Each product is stamped with the order id current at add time, so set the order id
		// before adding products.
		p.setOrderId(getId());
		products.add(p);
	}

	public void add(ProductList p)
	{
		for(int i=0;i<p.size();i++)
		{
			add(p.getProduct(i));
		}
	}

	public double getValue()
	{
		// Sums quantity times retail price over the products.
		return products.getRetailPrice();
	}

	public String getMerchantTxnId()
	{
		return super.getKey().getPart("_merchtxnid");
	}
	public void setMerchantTxnId(String value)
	{
		super.getKey().addPart("_merchtxnid",value);
	}
}
