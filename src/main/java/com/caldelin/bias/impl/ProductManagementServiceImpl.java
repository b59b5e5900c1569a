/*
 * Stores products and their key attributes in JDBC tables scoped by this service's name, and
 * rebuilds them from those tables. The constructor passes "prd" to BasicContentDB, and getName is
 * bound as the scoping parameter of the name-keyed queries. Each method takes its own pooled
 * connection and hands it back through release in a finally block, so nothing is held between
 * calls. A product is one row plus one attribute row per key part. Listing and matching return ids
 * and then call getProduct once per id. The productline argument is bound only by the count query,
 * and deleteAllProducts hands it to the content management service.
 */
package com.caldelin.bias.impl;

import bias.app.contman.ContentManagementService;
import bias.app.productman.Product;
import bias.app.productman.ProductIO;
import bias.app.productman.ProductList;
import bias.app.productman.ProductManagementService;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

public class ProductManagementServiceImpl extends BasicContentDB implements ProductManagementService {

	private static final long serialVersionUID = 1L;

	public ProductManagementServiceImpl() {		
		super("prd");				
	}

	/**
	 * Looked up on every call rather than cached; only deleteAllProducts uses it.
	 */
	private ContentManagementService getCMS() throws Exception {
		return getApplication().getServices().getContentManagementService();
	}
	
	@Override
	public int getNumberOfProducts(int productline) throws Exception {
		int result = 0;
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;
		ResultSet rs = null;

		try {
			ps = conn.prepareStatement(SQL.SQL_COUNT_PRODUCTS);
			ps.setString(1, getName());
			ps.setInt(2, productline);
			rs = ps.executeQuery();
			// An empty result is read as zero products rather than an error.
			if (rs.next()) {
				result = rs.getInt(1);
			} else {		
				result = 0;
			}

			return result;
		} finally {			
			release(conn, ps, rs);
		}		
	}	

	@Override
	public ProductList getProductsMatching(int productline, Properties attr) throws Exception {
		// The first attribute enumerated seeds the result, so the returned order is that query's
		// order. Each later attribute narrows it: with a=1 matching {3,5,7} and b=2 matching
		// {5,9}, only 5 is left. An empty Properties gives an empty list, not every product.
		Enumeration<?> en = attr.propertyNames();
		if (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			ProductList result = getProductsMatching(productline, name, attr.getProperty(name));
			// Each further attribute keeps only the products that match it too.
			while (en.hasMoreElements()) {
				name = (String) en.nextElement();
				ProductList matching = getProductsMatching(productline, name, attr.getProperty(name));
				// Walks backwards so that removing index i never shifts an entry that is still to
				// be checked.
				for (int i = result.size() - 1; i >= 0; i--) {
					// Products are compared by their numeric id, not by their product code.
					if (matching.getProductByBiasId(result.getProduct(i).getId()) == null) result.remove(i);
				}
			}
			return result;
		}
		return new ProductList();
	}


	@Override
	public ProductList getProductsMatching(int productline, String name, String value) throws Exception {
		ProductList result = new ProductList();
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;
		ResultSet rs = null;

		try {
			// Only the service name, attribute name and value are bound, so matches from every
			// product line come back.
			ps = conn.prepareStatement(SQL.SQL_GET_PRODUCT_MATCHING);
			ps.setString(1, getName());
			ps.setString(2, name);
			ps.setString(3, value);
			rs = ps.executeQuery();			
			while (rs.next()) {
				// getProduct asks for another pooled connection while this one is still open, so
				// each caller holds two at once during the loop.
				result.add(getProduct(productline, rs.getInt(1)));
			}			
		} finally {			
			release(conn, ps, rs);
		}		
		return result;
	}


	@Override
	public Product getProduct(int productline, int productid) throws Exception {		
		Product result = new Product();
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;
		ResultSet rs = null;

		try {
			// The attributes go in first, so the product row's own values win over stored copies.
			ps = conn.prepareStatement(SQL.SQL_GET_PRODUCT_ATTRIB);
			ps.setInt(1, productid);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.getKey().addPart(rs.getString(1), rs.getString(2));
			}
			// ps and rs are reassigned below, and the finally block only sees the second pair, so
			// the first pair is closed here by hand.
			rs.close();
			ps.close();

			ps = conn.prepareStatement(SQL.SQL_GET_PRODUCT);
			ps.setInt(1, productid);
			rs = ps.executeQuery();
			// A product that is not stored fails here, as the missing content item did.
			if (!rs.next()) throw new NullPointerException("product " + productid + " not found");
			// The id comes from the argument; the row supplies the product code, name and price in
			// columns 1 to 3.
			result.setId(productid);
			result.setProductId(rs.getString(1));
			result.setName(rs.getString(2));
			result.setRetailPrice(rs.getDouble(3));
		} finally {			
			release(conn, ps, rs);
		}		
		return result;
	}	
	
	@Override
	public ProductList getProducts(int productline) throws Exception {		
		
		PooledConnection conn = super.getConnection();
		
		PreparedStatement ps=null;
		ResultSet rs = null;			
		try {						
			// Scoped only by the service name, so every stored product comes back whatever
			// productline is given, each fetched through getProduct while this connection stays
			// open.
			ps = conn.prepareStatement(SQL.SQL_GET_PRODUCTS);
			ps.setString(1, getName());
			rs = ps.executeQuery();
			
			//add details
			ProductList result = new ProductList();
			while (rs.next()) {
				result.add(getProduct(productline, rs.getInt(1)));
			}			
			return result;
		} finally {			
			release(conn, ps, rs);
		}
	}


	@Override
	public void storeProducts(int productline, ProductList list) throws Exception {
		// Every product is tried even after a failure, and only the first Throwable is kept. If
		// products 2 and 4 fail, all the others are stored and product 2's failure is thrown. An
		// Exception is rethrown as it is; an Error is wrapped.
		Throwable failed = null;
		for (int x=0; x<list.size(); x++) {
			try {
				storeProduct(productline, list.getProduct(x));
			} catch (Throwable t) {
				//continue, and throw the first failure once the others are stored
				if (failed == null) failed = t;
			}
		}
		if (failed instanceof Exception) throw (Exception) failed;
		if (failed != null) throw new Exception(failed);
	}
		
	public void storeProducts(int productline, String filename, char delimiter) throws Exception {
		// The delimiter becomes a one-character string, so ',' is passed as ",". A failure while
		// reading the file stops the call before anything is stored.
		char [] c = new char[1];
		c[0] = delimiter;
		ProductIO io = new ProductIO();
		ProductList list = io.readProductsDelimited(filename, new String(c));
		storeProducts(productline, list);
	}
	
	@Override
	public void storeProduct(int productline, Product product) throws Exception {	

		//add the product row
		int productid = 0;
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_ADD_PRODUCT);
			ps.setString(1, getName());
			ps.setString(2, product.getProductId());
			ps.setString(3, product.getName());
			ps.setDouble(4, product.getRetailPrice());		

			// The insert is run with executeQuery, and its first column is taken as the new id. If
			// no row comes back, the id stays 0 and is still set on the product.
			rs = ps.executeQuery();
			if (rs.next()) productid = rs.getInt(1);
		} finally {			
			release(conn, ps, rs);
		}
		// addProductAttributes reads the id back with getId, so it must be set before that call.
		product.setId(productid);
		
		addProductAttributes(productline, product);
	}
	
	@Override
	public void addProductAttributes(int productline, Product product) throws Exception {	

		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;
		int productid = product.getId();

		try {
			// One statement is rebound and run once per key part, so an empty key writes no rows.
			// Rows written before a failure are not undone here.
			ps = conn.prepareStatement(SQL.SQL_APP_PRODUCT_ATTRIB);
			// One row per key part of the product.
			for (String name : product.getKey().keySet()) {
				ps.setInt(1, productid);				
				ps.setString(2, name);
				ps.setString(3, product.getKey().getPart(name));
				ps.executeUpdate();
			}
		} finally {			
			release(conn, ps, null);
		}		
	}
	
	@Override
	public void deleteProductAttribute(int productline, int productid, String key) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;

		try {
			ps = conn.prepareStatement(SQL.SQL_DEL_PRODUCT_ATTRIB);
			ps.setInt(1, productid);
			ps.setString(2, key);				

			ps.executeUpdate();
		} finally {			
			release(conn, ps, null);
		}		
	}
	
	@Override
	public void deleteAllProducts(int productline) throws Exception {
		// Hands the whole deletion to the content management service's clear, keyed by
		// productline, instead of the product tables used elsewhere.
		getCMS().clear(productline);
	}

	@Override
	public void deleteProduct(int productline, int productid) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;

		try {
			ps = conn.prepareStatement(SQL.SQL_DELETE_PRODUCT);
			ps.setInt(1, productid);			

			ps.executeUpdate();
		} finally {			
			release(conn, ps, null);
		}
	}
	
	@Override
	public void updateProduct(int productline, Product product) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps=null;

		try {
			// Only the row's code, name and price are rewritten, selected by getId. Key parts
			// change only through addProductAttributes and deleteProductAttribute.
			ps = conn.prepareStatement(SQL.SQL_UPDATE_PRODUCT);			
			ps.setString(1, product.getProductId());
			ps.setString(2, product.getName());
			ps.setDouble(3, product.getRetailPrice());

			ps.setInt(4, product.getId());

			ps.executeUpdate();
		} finally {			
			release(conn, ps, null);
		}		
	}

}
