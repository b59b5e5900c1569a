/*
 * Loads products from a delimited text file. The first line gives the column names, and each later
 * line is split and mapped onto them by position. Lines with exactly as many tokens as headers
 * become products built from the productid, price and productname columns. Other lines are
 * reported and skipped. formatXML writes one product as an XML element for PurchaseOrderFormat.
 */
package bias.app.productman;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Properties;
import java.util.StringTokenizer;

public class ProductIO
{
	/**
	 * Reads products from a delimited text file whose first line holds
	 * the column headers.
	 */
	public static ProductList readProductsDelimited(
		String filename,
		String delimiter)
		throws Exception
	{
		double price = 0;
		ProductList result = new ProductList();
		LineNumberReader fr = new LineNumberReader(new FileReader(filename));
		// An empty file makes readLine return null here, and constructing the tokenizer then
		// throws.
		StringTokenizer st = new StringTokenizer(fr.readLine(), delimiter);
		String[] headers = new String[st.countTokens()];
		System.out.println("Found " + st.countTokens());
		int i = 0;
		while (st.hasMoreTokens())
		{
			headers[i] = st.nextToken();
			i++;
		}

		int count = 0;
		Properties inputs = new Properties();
		// Reads lines until ready() reports no more buffered input.
		while (fr.ready() == true)
		{
			count++;
			// StringTokenizer merges adjacent delimiters, so "a,,b" gives two tokens, not three,
			// and fails the header-count check.
			st = new StringTokenizer(fr.readLine(), delimiter, false);
			i = 0;
			while (st.hasMoreTokens())
			{
				// Tokens past the last header are only counted, so the line is reported below.
				String token = st.nextToken();
				if (i < headers.length)
					inputs.setProperty(headers[i], token);
				i++;
			}

			// The token count must match exactly: with 3 headers, a 4-token line leaves i at 4 and
			// is only reported.
			if (i == headers.length)
			{
				Product product = new Product();
				product.setProductId(inputs.getProperty("productid"));
				inputs.remove("productid");

				System.out.println(count + ": " + product.getProductId());

				try
				{
					// A missing or non-numeric price falls back to 0.
					price = Double.parseDouble(inputs.getProperty("price"));
				}
				catch (Exception ex)
				{
					price = 0;
				}

				product.setRetailPrice(price);
				inputs.remove("price");

				product.setName(inputs.getProperty("productname"));
				inputs.remove("productname");

				result.add(product);
			}
			else
			{
				System.out.println(
					"Incorrect product at line "
						+ count
						+ ". Header="
						+ headers.length
						+ " User="
						+ i);
			}
		}

		return result;
	}

	/**
	 * Appends into the caller's buffer and returns the same buffer, so calls can be chained.
	 */
	public StringBuffer formatXML(Product product, StringBuffer app)
	{

		app.append("<product id=\"");
		app.append(product.getProductId());
		app.append("\" />");

		return app;
	}

	public static void main(String[] args)
	{
		String fileName = "G:/Products.txt";
		// The first argument, if given, replaces the default path; only the product count is
		// printed.
		if (args.length > 0) fileName = args[0];
		try
		{
			ProductList list =
				readProductsDelimited(fileName, ",");

			System.out.println(list.size());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
