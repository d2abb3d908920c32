/*
 * Tests Telnet end to end over loopback sockets: setUp starts an echo host and a SecureGateway
 * relaying to it, each on daemon threads, and tests connect a Telnet to the gateway or straight to
 * a bare ServerSocket, with a recording Client. All I/O runs on background threads, so every check
 * polls through waitFor. The checks look at the text the client got, its disconnect count and the
 * text of the status console dialog found among the AWT windows. tearDown closes both server
 * sockets and disposes every window, so no console dialog carries over into the next test.
 */
package ralbetro.TeemWorld.utils;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gateway.SecureGateway;
import ralbetro.TeemWorld.VT100.VT100TerminalTest;
import ralbetro.TeemWorld.TeemWorldApp;

/** Telnet's encrypted mode against the stand-in gateway, and its connection errors. */
public class TelnetTest {

    /**
     * The gateway and Telnet get the same SESSION and P1 to P4; a test changes one of them to get
     * a refusal.
     */
    static final String SESSION = "sess42";
    static final String P1 = "0102030405060708", P2 = "1112131415161718",
            P3 = "2122232425262728", P4 = "3132333435363738";

    /**
     * Both bind to port 0 so the system picks a free port, which is read back with getLocalPort.
     */
    ServerSocket echo, gate;
    /**
     * A StringBuffer because the echo thread appends to it while the test thread reads it.
     */
    final StringBuffer echoed = new StringBuffer();    // what the echo host received
    TeemWorldApp app;

    /** Echoes printable bytes; closes the connection on '#'. */
    @Before
    public void setUp() throws Exception {
        echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        daemon(() -> {
            // Accepts one connection after another, so a test can connect more than once; closing
            // echo in tearDown makes accept throw, and daemon swallows that.
            while (true) {
                try (Socket s = echo.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    int b;
                    // A '#' ends the connection, which is how a test makes the host hang up; bytes
                    // outside 32 to 126, such as IAC negotiation, are neither recorded nor echoed.
                    while ((b = in.read()) >= 0 && b != '#') {
                        if (b >= 32 && b < 127) {
                            echoed.append((char) b);
                            out.write(b);
                        }
                    }
                }
            }
        });
        gate = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The gateway relays to the echo port and checks the same session ID and keys the tests
        // give Telnet.
        SecureGateway g = new SecureGateway("127.0.0.1", echo.getLocalPort(), SESSION, P1, P2, P3, P4);
        // serve runs for as long as gate is open, so it gets its own thread.
        daemon(() -> g.serve(gate));
    }

    @After
    public void tearDown() throws Exception {
        echo.close();
        gate.close();
        // Without this, console() in a later test could find a dialog left over from this one.
        for (Window w : Window.getWindows()) w.dispose();
    }

    interface Body { void run() throws Exception; }

    static void daemon(Body body) {
        // Exceptions are dropped, so a failing background thread shows up only as a waitFor
        // timeout.
        Thread t = new Thread(() -> { try { body.run(); } catch (Exception e) { } });
        t.setDaemon(true);
        t.start();
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Checks up to 100 times, 50 ms apart (about 5 s), then asserts once more, so a condition
        // that turns true late still passes.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(cond.getAsBoolean());
    }

    /** The test's own client: keeps the characters and counts disconnects. */
    static class Client implements TelnetClient {
        final StringBuffer text = new StringBuffer();
        /**
         * Volatile because the read thread sets it and the test thread polls it.
         */
        volatile String drawn = "";    // the text when the client was last told to draw
        volatile int disconnects;
        public void setTelnet(Telnet handler) { }
        public void telnetBlock(byte[] buffer, int length) { }
        public void telnetChar(byte key, boolean shift) { text.append((char) key); }
        public void telnetNotify(int what, int addition, int subtraction, ByteBuffer data) { }
        /**
         * Keeps the text as it stood at the end of data, so a test can tell what the client was
         * asked to draw.
         */
        public void telnetEod() { drawn = text.toString(); }
        public void telnetDisconnect() { disconnects++; }
        public boolean isEmBlockMode() { return false; }
    }

    /** The text of the status console, "" while it isn't there. */
    static String console() {
        // Only a showing Dialog with exactly this title counts.
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing()
                    && "Example Console Connection Status".equals(((Dialog) w).getTitle()))
                return text(w);
        return "";
    }

    /**
     * Searches depth first and returns the first TextArea's text; a subcontainer that yields "" is
     * passed over.
     */
    static String text(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof TextArea) return ((TextArea) k).getText();
            if (k instanceof Container) {
                String s = text((Container) k);
                if (s.length() > 0) return s;
            }
        }
        return "";
    }

    /**
     * The second key is the inbound MAC key, which the refusal test changes.
     */
    Telnet connect(Client c, String session, String inboundMacKey) throws Exception {
        // The order TeemWorldApp.doConnection passes the options in: SessionID, Param3, 1, 4, 2.
        return connect(c, gate.getLocalPort(), session, inboundMacKey, P1, P4, P2);
    }

    Telnet connect(Client c, int port, String... keys) throws Exception {
        // One app is made per test and shared by every connection in it.
        if (app == null) app = new TeemWorldApp(new Frame());
        Telnet t = new Telnet(c);
        t.setApp(app);
        t.connect("127.0.0.1", port, "VT100", keys[0], keys[1], keys[2], keys[3], keys[4]);
        return t;
    }

    @Test
    public void encryptedSessionThroughGatewayAndHostClose() throws Exception {
        Client c = new Client();
        Telnet t = connect(c, SESSION, P3);
        // Data is written only after both directions have turned encrypted.
        waitFor(() -> t.inboundEncrypted && t.outboundEncrypted);
        t.write("hello".getBytes(), 0, 5);
        // "hello" goes through the gateway to the echo host and comes back decrypted to the
        // client.
        waitFor(() -> c.text.toString().equals("hello"));
        // The host closes: the console says so and the client is told (it reconnects).
        t.write("#".getBytes(), 0, 1);
        // The '#' makes the echo host close, which the gateway passes on as a dropped connection.
        waitFor(() -> c.disconnects == 1 && console().contains("Connection is dropped"));
        assertFalse(t.connected());
    }

    /** Bulk output from the host reaches the client whole, however its frames fall across reads. */
    @Test
    public void bulkOutputThroughGateway() throws Exception {
        // 400000 bytes, so the gateway's frames are split across many socket reads.
        byte[] block = new byte[400000];
        java.util.Arrays.fill(block, (byte) 'x');
        try (ServerSocket bulk = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
                ServerSocket gate2 = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Reads until end of stream after writing, so the host stays open until Telnet
            // disconnects.
            daemon(() -> { try (Socket s = bulk.accept()) { s.getOutputStream().write(block); while (s.getInputStream().read() >= 0) ; } });
            SecureGateway g = new SecureGateway("127.0.0.1", bulk.getLocalPort(), SESSION, P1, P2, P3, P4);
            daemon(() -> g.serve(gate2));
            Client c = new Client();
            Telnet t = connect(c, gate2.getLocalPort(), SESSION, P3, P1, P4, P2);
            waitFor(() -> c.text.length() == block.length);
            t.disconnect();
        }
    }

    @Test
    public void wrongSessionIdOrMacRefused() throws Exception {
        Client c = new Client();
        // "sess41" differs from SESSION, so the gateway refuses it.
        connect(c, "sess41", P3);
        waitFor(() -> console().contains("Session ID mismatch"));
        waitFor(() -> c.drawn.contains("Session ID mismatch"));
        // Frames whose MAC doesn't match the inbound MAC key are dropped.
        Client d = new Client();
        // P1 instead of P3 as the inbound MAC key: outbound data still reaches the host, but the
        // frames coming back fail their MAC check.
        Telnet t = connect(d, SESSION, P1);
        waitFor(() -> t.inboundEncrypted);
        t.write("hello".getBytes(), 0, 5);
        waitFor(() -> echoed.toString().contains("hello"));
        // Gives the echoed bytes time to come back before checking that none were shown.
        Thread.sleep(300);
        assertEquals("", d.text.toString());
        assertTrue(t.connected());
        t.disconnect();
    }

    /** A plain connection without keys to host, whose side goes to side. */
    Telnet plain(Client c, ServerSocket host) throws Exception {
        // Null keys give a plain connection; accept follows connect, and the backlog holds the
        // connection until then.
        Telnet t = connect(c, host.getLocalPort(), null, null, null, null, null);
        side = host.accept();
        return t;
    }

    Socket side;

    /**
     * Telnet command bytes as the telnet standard numbers them.
     */
    static final int IAC = 255, SB = 250, SE = 240, DO = 253, WILL = 251, WONT = 252;

    static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    /** A DO for an option already on gets no second WILL. */
    @Test
    public void repeatedDoAnsweredOnce() throws Exception {
        try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Telnet t = plain(new Client(), host);
            // Sends DO for option 24 twice and DO for option 1 once; the expected answer is one
            // WILL 24 and one WONT 1.
            side.getOutputStream().write(bytes(IAC, DO, 24, IAC, DO, 24, IAC, DO, 1));
            InputStream in = side.getInputStream();
            StringBuffer got = new StringBuffer();
            while (got.indexOf("" + (char) WONT + (char) 1) < 0) got.append((char) in.read());
            assertEquals("" + (char) IAC + (char) WILL + (char) 24 + (char) IAC + (char) WONT + (char) 1,
                    got.toString());
            t.disconnect();
        }
    }

    /** Sub-options the client can't take leave the read thread running; a close inside one ends it. */
    @Test
    public void badSubOptionsAndCloseInsideOne() throws Exception {
        Client c = new Client();
        try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            plain(c, host);
            // Option 50 is past the option table; the application error code isn't a number.
            side.getOutputStream().write(bytes(IAC, SB, 50, 1, IAC, SE, 'a', IAC, DO, 44,
                    IAC, SB, 44, 45, 'x', 'y', 'z', 'w', IAC, SE, 'b'));
            // 'a' and 'b' both arriving shows that parsing went on after each refused sub-option.
            waitFor(() -> c.text.toString().equals("ab"));
            // Opens a sub-option and closes the socket before its end, so the read thread ends
            // inside it.
            side.getOutputStream().write(bytes(IAC, SB, 24));
            side.close();
            waitFor(() -> c.disconnects == 1 && console().contains("Connection is dropped"));
        }
    }

    /** Through TeemWorldApp as TeemWorld.main builds it: a plain connection without keys, then errors. */
    @Test
    public void plainConnectionAndErrorsReachConsole() throws Exception {
        // start builds the app as TeemWorld.main does and connects it to a host socket this test
        // then reuses.
        VT100TerminalTest.start("-EVT100");
        app = VT100TerminalTest.app;
        ServerSocket plain = VT100TerminalTest.server;
        Socket s = VT100TerminalTest.host;
        assertTrue(app.getTelnet().connected());
        assertEquals("", console());    // no key was given, and none is asked for

        // The .invalid domain never resolves, so the connection fails with message 61.
        assertFalse(app.doConnection("nosuchhost.invalid", 23));
        waitFor(() -> console().contains(Language.getString(1, 61)));
        // The port is saved before the socket closes, so the next connect to it is refused and
        // reports message 62.
        int closedPort = plain.getLocalPort();
        s.close();
        plain.close();
        assertFalse(app.doConnection("127.0.0.1", closedPort));
        waitFor(() -> console().contains(Language.getString(1, 62)));
    }
}
