/*
 * Declares product storage operations that are all scoped by a session id: counting, querying,
 * storing, updating and deleting products, plus adding and removing attributes on a stored
 * product.
 */
package bias.app.productman;

import bias.app.BIASService;

import java.util.Properties;

public interface ProductManagementService extends BIASService
{

	public int getNumberOfProducts(int SessionId) throws Exception;

	/**
	 * Matches against several properties at once; the overload below matches a single key and
	 * value.
	 */
	public ProductList getProductsMatching(
		int sessionId,
		Properties properties)
		throws Exception;

	public ProductList getProductsMatching(
		int sessionId,
		String key,
		String value)
		throws Exception;

	public ProductList getProducts(int sessionId) throws Exception;

	public Product getProduct(int sessionId, int productId)
		throws Exception;

	public void storeProducts(int sessionId, ProductList products)
		throws Exception;

	public void storeProduct(
		int sessionId,
		Product product)
		throws Exception;

	public void deleteAllProducts(int sessionId) throws Exception;

	public void deleteProduct(
		int sessionId,
		int productId)
		throws Exception;

	public void addProductAttributes(
		int sessionId,
		Product product)
		throws Exception;

	/**
	 * Removes one named attribute from the product with the given numeric id, leaving the product
	 * itself in place.
	 */
	public void deleteProductAttribute(
		int sessionId,
		int productId,
		String attributeName)
		throws Exception;

	public void updateProduct(
		int sessionId,
		Product product)
		throws Exception;

}
