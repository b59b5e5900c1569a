/*
 * Tests the product catalogue service and ProductIO. The catalogue tests store, fetch, match and
 * update products under catalogue 0. ProductIO reads products from a delimited text file whose
 * first line names the columns. The product helper builds a product from a code, name, price and
 * colour key part. The file tests check that lines whose field count differs from the header's are
 * skipped and reported, and that main prints the count last.
 */
package bias.app.productman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import bias.test.TestBias;

/** The product catalogue service, and products read from a delimited file. */
class ProductTest
{
    @Test
    void productsAreStoredListedMatchedUpdatedAndReadBack() throws Exception
    {
        ProductManagementService pms = TestBias.newApplication("prd").getServices().getProductManagementService();
        ProductList list = new ProductList();
        list.add(product("MUG", "Mug", 3.5, "red"));
        list.add(product("TEA", "Tea", 4.0, "green"));
        // The id is read from the list passed in after storing, so storeProducts is expected to
        // set ids on those objects.
        pms.storeProducts(0, list);

        assertEquals(2, pms.getProducts(0).size());
        int id = list.getProduct(0).getId();
        Product mug = pms.getProduct(0, id);
        assertEquals("MUG", mug.getProductId());
        assertEquals("Mug", mug.getName());
        assertEquals(3.5, mug.getRetailPrice());
        assertEquals("red", mug.getKey().getPart("colour"));

        // The name-and-value form matches a single attribute; the Properties form below takes
        // several.
        assertEquals("MUG", pms.getProductsMatching(0, "colour", "red").getProduct(0).getProductId());
        Properties green = new Properties();
        green.setProperty("colour", "green");
        ProductList matched = pms.getProductsMatching(0, green);
        assertEquals(1, matched.size());
        assertEquals("TEA", matched.getProduct(0).getProductId());

        mug.setRetailPrice(3.75);
        pms.updateProduct(0, mug);
        assertEquals(3.75, pms.getProduct(0, id).getRetailPrice());
        // An id that was never stored gives a NullPointerException.
        assertThrows(NullPointerException.class, () -> pms.getProduct(0, -1));
    }

    @Test
    void aProductThatCannotBeStoredIsReportedAndMatchingTakesEveryAttribute() throws Exception
    {
        ProductManagementService pms = TestBias.newApplication("prm").getServices().getProductManagementService();
        ProductList list = new ProductList();
        list.add(product("MUG", "Mug", 3.5, "red"));
        list.add(product("CAP", "Cap", 9.0, "red"));
        list.add(product("TEA", "Tea", 4.0, "green"));
        list.getProduct(0).getKey().addPart("size", "small");
        list.getProduct(1).getKey().addPart("size", "large");
        list.getProduct(2).getKey().addPart("size", "large");
        // a blurb longer than the 255 characters the schema keeps for an attribute
        Product poster = product("PST", "Poster", 5.0, "blue");
        // The repeated sentence is 45 characters, so six copies make 270, past the 255 the schema
        // allows.
        poster.getKey().addPart("blurb", "The harbour at dawn, printed on heavy paper. ".repeat(6));
        list.add(poster);
        // The store fails as a whole call, yet the match below still finds CAP, so the products
        // ahead of the poster are expected to stay stored.
        assertThrows(Exception.class, () -> pms.storeProducts(0, list));

        Properties wanted = new Properties();
        wanted.setProperty("colour", "red");
        wanted.setProperty("size", "large");
        // Every attribute must match: MUG is red but small, and TEA is large but green, so only
        // CAP is left.
        ProductList matched = pms.getProductsMatching(0, wanted);
        assertEquals(1, matched.size());
        assertEquals("CAP", matched.getProduct(0).getProductId());
    }

    @Test
    void mainReadsTheFileNamedAndSkipsMalformedLines() throws Exception
    {
        File file = File.createTempFile("products", ".txt");
        // The header has four columns. TEA has three fields and CUP five, so both are skipped,
        // leaving MUG and PEN, with PEN at index 1.
        Files.writeString(file.toPath(), "productid,productname,price,colour\nMUG,Mug,3.50,red\nTEA,Tea,4.00\n"
            + "CUP,Cup,2.00,blue,spare\nPEN,Pen,1.25,black\n", StandardCharsets.UTF_8);
        ProductList list = ProductIO.readProductsDelimited(file.getPath(), ",");
        assertEquals(2, list.size());
        assertEquals("PEN", list.getProduct(1).getProductId());
        assertEquals("Pen", list.getProduct(1).getName());
        assertEquals(1.25, list.getProduct(1).getRetailPrice());

        // System.out is captured to read what main prints. The finally block restores it and
        // deletes the temporary file even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        try
        {
            System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
            ProductIO.main(new String[] {file.getPath()});
        }
        finally
        {
            System.setOut(out);
            file.delete();
        }
        String text = shown.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Incorrect product at line 2. Header=4 User=3"), text);
        assertTrue(text.contains("Incorrect product at line 3. Header=4 User=5"), text);
        // The last printed line is the number of products read, 2.
        assertEquals("2", text.strip().substring(text.strip().lastIndexOf('\n') + 1));
    }

    @Test
    void aMissingFileFails()
    {
        // A file that does not exist fails with FileNotFoundException and no empty list is
        // returned.
        assertThrows(FileNotFoundException.class, () -> ProductIO.readProductsDelimited("no-such-products.txt", ","));
    }

    private static Product product(String code, String name, double price, String colour)
    {
        Product p = new Product();
        p.setProductId(code);
        p.setName(name);
        p.setRetailPrice(price);
        p.getKey().addPart("colour", colour);
        return p;
    }
}
