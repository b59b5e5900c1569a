/*
 * Exposes the products in the current request's shopping cart as content. query wraps the page's
 * HTTP request and the application in a BIASServletRequest, builds the cart from it and returns
 * its products. getStream is a fixed "shoppingcart" topic.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContentList;
import bias.jsp.BIASServletRequest;
import bias.jsp.forms.BIASShoppingCart;

import jakarta.servlet.http.HttpServletRequest;

public class BIASShoppingCartQuery extends BIASQuery
{
	public BIASShoppingCartQuery() 
	{
	}

	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName("shoppingcart");
		result.setDescription("shopping cart");
		return result;
	}
	
	public WebContentList query() throws Exception
	{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		BIASServletRequest breq = new BIASServletRequest(request, tag.getApp());
		BIASShoppingCart cart = new BIASShoppingCart(breq);
		return cart.getProducts();
	}	
}
