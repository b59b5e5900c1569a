package bias.jsp.tagext;

import bias.jsp.BIASServletRequest;
import bias.jsp.forms.BIASShoppingCart;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspTagException;

/**
	<p><font size="4" color="#008000">Old style shopping cart</font></p>
	<p><font color="#008080">Creates an object for manipulating shopping cart information.</font></p>
	<p><font color="#008080">This tag does not support user context.</font></p>
	<p><b>Attributes</b></p>
	<table class=stdtable '? <BORDER="1">
		<tr>
			<th bgcolor="#00FFFF">&nbsp;Attribute&nbsp;</th>
			<th bgcolor="#00FFFF">&nbsp;Required&nbsp;&nbsp;&nbsp;</th>
			<th bgcolor="#00FFFF">&nbsp;Runtime Expression Allowed</th>
			<th bgcolor="#00FFFF">&nbsp;Type</th>
			<th bgcolor="#00FFFF">&nbsp;Default value</th>
			<th bgcolor="#00FFFF">&nbsp;Description</th>
		</tr>
		<tr>
			<td bgcolor="#FFFFFF"><font color="#0000FF">&nbsp;name&nbsp;</font></td>
			<td bgcolor="#FFFFFF"><font color="#0000FF">&nbsp;Yes&nbsp;&nbsp;&nbsp;</font></td>
			<td bgcolor="#FFFFFF"><font color="#0000FF">&nbsp;Yes&nbsp;&nbsp;&nbsp;&nbsp;</font></td>
			<td bgcolor="#FFFFFF"><font color="#0000FF">&nbsp;String</font></td>
			<td bgcolor="#FFFFFF"><font color="#0000FF">&nbsp;-</font></td>
			<td bgcolor="#FFFFFF"><font color="#0000FF">&nbsp;Used by the shopping cart methods to reference the particular cart being used.
			</font></td>
		</tr>
		<tr>
			<td bgcolor="#FFFFFF"><font color="#000080">&nbsp;onerror&nbsp;</font></td>
			<td bgcolor="#FFFFFF"><font color="#000080">&nbsp;No</font></td>
			<td bgcolor="#FFFFFF"><font color="#000080">&nbsp;No</font></td>
			<td bgcolor="#FFFFFF"><font color="#000080">&nbsp;String</font></td>
			<td bgcolor="#FFFFFF"><font color="#000080">&nbsp;-</font></td>
			<td bgcolor="#FFFFFF"><font color="#000080">&nbsp;Used by the shopping cart methods to report on the action that has been performed.
			Use the tag name 'ERROR' to display the result. </font></td>
		</tr>
	</table>
	<BR>		
	<p><b>Example</b></p>
	<p><font color="#008080"><font size="2" color="#0000FF"><font size="2" color="#0000FF">&lt;bb:shoppingCart</font><font size="2" color="#000080"> 
	name="myCart"/&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 
	&nbsp;&lt;/bb:shoppingCart&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 
	&nbsp;&lt;bb:cartInfo key="myCart" property="size" /&gt;<br>
	</font></font></p>
	<br>
	<p><b>See also</b></p>
	<p>ecCieItem, ecCieCheckout, ecCieContinue, ecCieBuy</p>
*/
public class ShoppingCartTag extends ContentQueryTag
{
	private String onError;

	public void setOnerror(String value)
	{
		onError = value;
	}

	public int doStartTag() throws JspTagException
	{
		try
		{
			// The wrapper is built only so that a failure to create it is reported through
			// onerror. The object itself is not kept.
			new BIASServletRequest(((HttpServletRequest)pageContext.getRequest()),getApp());
			debug("<!-- BIAS content query " + getName() + " returned "
						+ 999 + " -->");
		}
		catch (Exception ex)
		{
			// The exception is stored under the onerror name for the ERROR tag before the general
			// error handling runs. The body is still included either way.
			ActionErrorTag.setException(pageContext, onError, ex);
			super.error(ex,false);
		}

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspTagException
	{
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * Each call builds a fresh request wrapper and cart from the current request, so the price
	 * reflects the cart at call time. Nothing is cached on the tag.
	 */
	public double getRetailPrice() throws Exception
	{
		BIASServletRequest req = new BIASServletRequest(((HttpServletRequest)pageContext.getRequest()),getApp());
		BIASShoppingCart cart = new BIASShoppingCart(req);
		
		return cart.getProducts().getRetailPrice();		
	}
	
	/**
	 * Like getRetailPrice, this counts the products in a cart rebuilt on every call.
	 */
	public int getSize() throws Exception
	{
		BIASServletRequest req = new BIASServletRequest(((HttpServletRequest)pageContext.getRequest()),getApp());
		BIASShoppingCart cart = new BIASShoppingCart(req);
		
		return cart.getProducts().size();		
	}
}
