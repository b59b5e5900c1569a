/*
 * Formats a purchase order as XML: a po element wrapping one product element per product, each
 * carrying only the product id.
 */
package bias.app.purchasing;

import bias.app.productman.Product;
import bias.app.productman.ProductIO;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Iterator;

public class PurchaseOrderFormat extends Format
{
	public PurchaseOrderFormat()
	{
	}

	/* (non-Javadoc)
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	@Override
	public Object parseObject(String source, ParsePosition status)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(
		Object obj,
		StringBuffer toAppendTo,
		FieldPosition pos)
	{
		// obj must be a PurchaseOrder or the cast throws ClassCastException; pos is not used.
		toAppendTo.append(format((PurchaseOrder) obj));

		return toAppendTo;
	}

	public String format(PurchaseOrder order)
	{
		ProductIO pio = new ProductIO();
		StringBuffer result = new StringBuffer();

		result.append("<po>");
		// Elements follow list order, so products A and B give <po><product id="A" /><product
		// id="B" /></po>.
		Iterator it = order.getProducts().iterator();
		while(it.hasNext())
		{
			Product p = (Product)it.next();
			pio.formatXML(p,result);
		}

		result.append("</po>");

		return result.toString();
	}
}
