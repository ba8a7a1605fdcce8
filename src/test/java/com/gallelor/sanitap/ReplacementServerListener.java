/*
 * Launches the server as a separate java process, with a classpath of just its own classes and
 * Gson. It waits for the server to print READY and for loopback ports 80 and 443 to accept
 * connections, then keeps the Process in a static field. start and stop are synchronized on the
 * class and check that field. Repeated starts, one per test, therefore launch it only once, and a
 * stop from testRunFinished followed by the shutdown hook destroys it only once.
 */
package com.gallelor.sanitap;

import com.gallelor.sanitap.replacementserver.ReplacementServer;
import com.google.gson.Gson;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the replacement server (stubs/server) once per test run as a child java process, before the first test,
 * and stops it after the last one (or when the test JVM exits). Registered in surefire's configuration (pom.xml,
 * property "listener"); the server's settings come from the sanitap.server.* properties of the argLine. When
 * ports 80 and 443 are held by another run's server, it waits for them.
 */
public class ReplacementServerListener extends RunListener {

    /**
     * Ten minutes of retrying while the ports are busy.
     */
    private static final long PORT_WAIT_MS = 10 * 60 * 1000;
    /**
     * Shared by the listener callbacks and the shutdown hook, and read and written only inside the
     * synchronized start and stop.
     */
    private static Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) {
        stop();
    }

    private static String codeSource(Class<?> c) throws Exception {
        // The jar or classes directory the class was loaded from.
        return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }

    static synchronized void start() throws Exception {
        if (server != null) return;
        // For example target/replacement-server.log.out, which holds the child's stdout and
        // stderr. Each attempt's redirect starts the file anew, so a READY from an earlier attempt
        // does not count.
        Path out = Paths.get(System.getProperty("sanitap.server.log", "target/replacement-server.log") + ".out");
        List<String> command = List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true",
                "-Dsanitap.server.parent=" + ProcessHandle.current().pid(),
                "-Dsanitap.server.data=" + System.getProperty("sanitap.server.data", "stubs/server/data"),
                "-Dsanitap.server.keystore=" + System.getProperty("sanitap.server.keystore", "target/server.p12"),
                "-Dsanitap.server.log=" + System.getProperty("sanitap.server.log", "target/replacement-server.log"),
                "-cp", codeSource(ReplacementServer.class) + File.pathSeparator + codeSource(Gson.class),
                ReplacementServer.class.getName());
        long deadline = System.currentTimeMillis() + PORT_WAIT_MS;
        boolean waited = false;
        while (true) {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out.toFile()).start();
            while (p.isAlive() && !Files.readString(out, StandardCharsets.UTF_8).contains("READY")) Thread.sleep(100);
            // READY alone is not taken as success: both ports must also accept a connection.
            if (p.isAlive() && answers(80) && answers(443)) {
                server = p;
                // Stops the child if the JVM exits without testRunFinished.
                Runtime.getRuntime().addShutdownHook(new Thread(ReplacementServerListener::stop));
                return;
            }
            p.destroy();
            // Exit code 2 is read as busy ports and retried every 3 s. Any other code, or a passed
            // deadline, fails the run.
            if (p.waitFor() != 2 || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the replacement server did not start: see " + out);
            }
            if (!waited) System.out.println("[replacement server] ports 80/443 busy (another test run?), waiting for them");
            waited = true;
            Thread.sleep(3000);
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            // Two-second connect timeout; any failure counts as not answering.
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static synchronized void stop() {
        // Cleared after destroy, so a second stop does nothing.
        if (server != null) {
            server.destroy();
            server = null;
        }
    }
}
