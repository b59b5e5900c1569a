/*
 * Keeps every product field as a string part of the inherited key, writing numbers as their
 * decimal text and parsing them back on each read. The numeric getters return zero when reading or
 * parsing the part fails.
 */
package bias.app.productman;

import bias.app.orderman.OrderInfo;

public class Product extends OrderInfo
{

	public Product()
	{
	}

	public void setProductId(String name)
	{
		this.getKey().addPart("_prodid", name);
	}

	public String getProductId()
	{
		return this.getKey().getPart("_prodid");
	}

	public double getRetailPrice()
	{
		try
		{
			// Any exception from reading or parsing the part falls through to 0.0, so an
			// unreadable price looks the same as a price of zero.
			return Double.parseDouble(getKey().getPart("_retailprice"));
		}
		catch (Exception ex)
		{
		}
		return 0.0;
	}

	public void setRetailPrice(double retailprice)
	{
		// Stored as the double's text, so 9.5 becomes "9.5", which getRetailPrice parses back.
		getKey().addPart("_retailprice", "" + retailprice);
	}

	public double getWholesalePrice()
	{
		try
		{
			return Double.parseDouble(
				this.getKey().getPart("_wholesaleprice"));
		}
		catch (Exception ex)
		{
		}
		return 0.0;
	}

	public void setWholesalePrice(double wholesaleprice)
	{
		getKey().addPart("_wholesaleprice", "" + wholesaleprice);
	}

	public int getQuantity()
	{
		try
		{
			return Integer.parseInt(this.getKey().getPart("_quantity"));
		}
		catch (Exception ex)
		{
		}
		return 0;
	}

	public void setQuantity(int quantity)
	{
		getKey().addPart("_quantity", "" + quantity);
	}
}
