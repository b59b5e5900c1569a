/*
 * Runs the RMI server in a separate JVM and checks, from a registry this test creates on a free
 * port, that the ini's named objects are bound. The test writes a copy of the test ini with two
 * entries, one naming AppGreeter for an application and one naming a class that does not exist. It
 * polls the registry and the host application's error log until the greeter is bound and the
 * missing class is logged. It then calls the bound object and checks that the other was left out.
 * The child process, the registry and the ini file are cleaned up whatever the outcome.
 */
package com.caldelin.serv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import bias.app.BIAS;
import bias.test.TestBias;

/** RMIServer.main(ini) run as its own program, binding the deployer's objects in a registry on this machine. */
class RMIServerTest
{
    /** The remote interface of the object the test hands in. */
    public interface Greeter extends Remote
    {
        String hello() throws RemoteException;
    }

    /** The deployer's remote class: answers with the application it was given, once init has run. */
    public static class AppGreeter extends UnicastRemoteObjectBase implements Greeter
    {
        /**
         * Starts with a marker value, so a bound object whose init never ran answers differently
         * from the expected greeting.
         */
        private String greeting = "not initialised";

        public AppGreeter() throws RemoteException
        {
        }

        @Override
        public void init() throws Exception
        {
            // The application name is read in init, not the constructor, so the greeting holds the
            // application the server gave the object.
            greeting = "hello from " + getApplication().getName();
        }

        @Override
        public String hello()
        {
            return greeting;
        }
    }

    @Test
    void bindsTheNamedObjectsAndLogsAnUnknownClass() throws Exception
    {
        String app = TestBias.newApplication("rmi").getName();
        Date start = new Date();
        int port;
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        // The registry lives in this JVM, so the child binds into it and the test can list and
        // look up names locally.
        Registry registry = LocateRegistry.createRegistry(port);
        // Objects are named as //host:port/name URLs, while the registry lists them by the bare
        // name.
        String prefix = "//127.0.0.1:" + port + "/";

        Properties ini = new Properties();
        try (var in = Files.newInputStream(new File(TestBias.INI).toPath()))
        {
            ini.load(in);
        }
        ini.remove("bias.chatserver.port");
        // Each object is declared by an rmi.name. key holding its URL, with its class and
        // application under rmi. plus that URL.
        ini.setProperty("rmi.name." + prefix + "greeter", "");
        ini.setProperty("rmi." + prefix + "greeter.classname", AppGreeter.class.getName());
        ini.setProperty("rmi." + prefix + "greeter.application", app);
        ini.setProperty("rmi.name." + prefix + "missing", "");
        ini.setProperty("rmi." + prefix + "missing.classname", "com.example.NoSuchRemote");
        ini.setProperty("rmi." + prefix + "missing.application", app);
        File file = File.createTempFile("bias-rmi", ".ini");
        try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8))
        {
            ini.store(out, null);
        }

        // The child runs with this JVM's java binary and class path, so it can load AppGreeter.
        // Its output is discarded, and progress is read from the registry and the error log
        // instead.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), RMIServer.class.getName(), file.getPath())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try
        {
            long end = System.currentTimeMillis() + 60000;
            List<String> errors = new ArrayList<String>();
            // the objects are bound in the ini's order, so wait for both the bound one and the logged one
            while (!(Arrays.asList(registry.list()).contains("greeter") && errors.stream().anyMatch(m -> m.endsWith(":com.example.NoSuchRemote")))
                && p.isAlive() && System.currentTimeMillis() < end)
            {
                Thread.sleep(200);
                errors.clear();
                // getEvents calls back once for each error logged between start and now. The list
                // is cleared first, so each loop holds only the latest read.
                BIAS.getHostApplication().getLogger().getEvents("err", start, new Date(), e -> errors.add(e.getMessage()));
            }
            // A dead process also ends the loop, so liveness is checked before the results.
            assertTrue(p.isAlive(), "the server stays up while its objects are bound");
            assertEquals("hello from " + app, ((Greeter) registry.lookup("greeter")).hello());
            assertFalse(Arrays.asList(registry.list()).contains("missing"), "an unknown class is not bound");
            assertTrue(errors.stream().anyMatch(m -> m.endsWith(":com.example.NoSuchRemote")), errors.toString());
        }
        finally
        {
            p.destroy();
            p.waitFor();
            // Unexporting with force frees the registry's port even while calls are under way.
            UnicastRemoteObject.unexportObject(registry, true);
            file.delete();
        }
    }
}
