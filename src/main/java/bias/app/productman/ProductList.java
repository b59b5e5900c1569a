/*
 * A content list restricted to Product. Adding checks the type, and bulk adding from another list
 * is refused. Lookups work by numeric id or by case-insensitive product id. Removal deletes every
 * match, and the total is the sum of quantity times retail price.
 */
package bias.app.productman;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

public class ProductList extends WebContentList
{

	public Product getProduct(int i)
	{
		return (Product) super.getContent(i);
	}

	public Product getProductByBiasId(int bID)
	{
		for (int i = 0; i < this.size(); i++)
		{
			Product p = getProduct(i);
			if (bID == p.getId())
				return p;
		}
		return null;
	}
	
	public Product getProductById(String id)
	{
		if(id == null)
			return null;
		
		for (int i = 0; i < this.size(); i++)
		{
			Product p = getProduct(i);
			// The match ignores case, and the first match in list order wins.
			if (id.equalsIgnoreCase(p.getProductId()))
				return p;
		}
		return null;
	}

	@Override
	public void add(WebContent value)
	{
		if(!(value instanceof Product))
			throw new ClassCastException("Not a product");
		super.add(value);
	}
	
	/**
	 * Chosen at compile time for Product arguments, so it skips the instanceof check in the other
	 * overload.
	 */
	public void add(Product value)
	{
		super.add(value);
	}

	@Override
	public void add(WebContentList list)
	{
		throw new java.lang.UnsupportedOperationException();
	}

	public void remove(String productid)
	{

		for (int i = 0; i < this.size(); i++)
		{
			Product p = getProduct(i);
			// productid must not be null here, unlike in getProductById.
			if (productid.equalsIgnoreCase(p.getProductId()))
			{
				super.remove(i);
				// Steps back so the same index is checked again after a removal, letting
				// consecutive matches all be removed.
				i--;
			}
		}
	}

	public double getRetailPrice()
	{
		double result = 0.0;

		for (int i = 0; i < size(); i++)
		{
			Product p = getProduct(i);
			// Quantity 2 at 4.5 plus quantity 1 at 3.0 totals 12.0, and an unset quantity adds 0.
			result += (p.getQuantity() * p.getRetailPrice());
		}
		return result;
	}

}
