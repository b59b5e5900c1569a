package bias.app.contman;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

class ScratchContentTest
{
    @Test
    void explore() throws Exception
    {
        Application app = TestBias.newApplication("cx");
        TestBias.Browser b = new TestBias.Browser();
        System.out.println("LOGIN " + b.post("/ip.jsp", "actionid", "login", "_application", app.getName(), "_username", "admin", "_password", "password"));
        System.out.println("CS " + b.post("/ip.jsp", "actionid", "create_stream", "_heading", "news", "_description", "The news", "_keys", "colour shape", "_textsearch", "true"));
        String a = b.postFile("/ip.jsp", "file", "hello.txt", "hello world".getBytes(), "actionid", "add_content", "_streamname", "news", "_heading", "alpha", "_description", "the first", "key_colour", "red", "key_price", "2", "key_qty", "3", "key_x_pos", "1", "key_y_pos", "1").trim();
        String bb = b.post("/ip.jsp", "actionid", "add_content", "_streamname", "news", "_heading", "beta", "_description", "the second", "key_colour", "blue", "key_price", "5", "key_qty", "1", "key__linkto", a, "key_x_pos", "1", "key_y_pos", "1").trim();
        String c = b.postFile("/ip.jsp", "file", "c.txt", "goodbye world".getBytes(), "actionid", "add_content", "_streamname", "news", "_heading", "gamma", "_description", "the third", "key_colour", "red", "key_shape", "round", "key_price", "1", "key_qty", "1", "key__linkto", bb, "key_x_pos", "1", "key_y_pos", "1").trim();
        System.out.println("IDS " + a + " " + bb + " " + c);
        System.out.println("UPD " + b.post("/ip.jsp", "actionid", "update_content", "_streamname", "news", "_id", c, "_heading", "gamma2", "key__linkto", "", "key_colour", "green"));
        System.out.println("ITEMS " + b.get("/content/items.jsp", "stream", "news"));
        new java.io.File(app.getConfiguration().getPresentationDir(), "bias").mkdirs();
        System.out.println("ADDFILE " + b.postFile("/ip.jsp", "file", "page.html", "<p>hi</p>".getBytes(), "actionid", "add_file"));
        System.out.println("GETFILE " + b.get("/test.example/" + app.getName() + "/page.html") + " " + b.status + " " + app.getConfiguration().getPresentationDir());
        ((bias.app.ApplicationConfigurationImpl) app.getConfiguration()).setProperty(null, "contman.filelimit", "100");
        System.out.println("BIG " + b.postFile("/ip.jsp", "file", "big.txt", new byte[1000], "actionid", "add_content", "_streamname", "news", "_heading", "big"));
        ((bias.app.ApplicationConfigurationImpl) app.getConfiguration()).setProperty(null, "contman.filelimit", null);
        System.out.println("PROT " + b.post("/ip.jsp", "actionid", "protect", "_streamname", "news"));
        System.out.println("ADDU " + b.post("/ip.jsp", "actionid", "add_user", "_username", "fred", "_password", "pw1"));
        System.out.println("ACT " + b.post("/ip.jsp", "actionid", "activate_user", "_username", "fred"));
        System.out.println("ADMINADD " + b.post("/ip.jsp", "actionid", "add_content", "_streamname", "news", "_heading", "byadmin"));
        TestBias.Browser f = new TestBias.Browser();
        System.out.println("FLOGIN " + f.post("/ip.jsp", "actionid", "login", "_application", app.getName(), "_username", "fred", "_password", "pw1"));
        System.out.println("FADD " + f.post("/ip.jsp", "actionid", "add_content", "_streamname", "news", "_heading", "byfred"));
        System.out.println("FRM " + f.post("/ip.jsp", "actionid", "remove_stream", "_streamname", "news"));
        System.out.println("FDEL " + f.post("/ip.jsp", "actionid", "delete_content", "_streamname", "news", "_id", bb));
        System.out.println("ITEMS " + b.get("/content/items.jsp", "stream", "news"));
        System.out.println("RM " + b.post("/ip.jsp", "actionid", "remove_stream", "_streamname", "news"));
        System.out.println("STREAMS " + b.get("/content/streams.jsp"));
    }
}
