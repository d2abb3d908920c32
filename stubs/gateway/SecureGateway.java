// Stand-in for the secure gateway of the encrypted Telnet mode: runs the exchange and relays to a real telnet host.
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the secure gateway that TeemWorld's encrypted Telnet mode talks to (the web
 * server side that issues SessionID and Param1..Param4 with the applet page). It listens on a
 * loopback port, runs the exchange of ralbetro.TeemWorld.utils.Telnet with each client and
 * relays the decrypted stream to a plain telnet host and back:
 * <pre>
 *   client -> IAC SB 42 &lt;SessionID&gt; IAC SE        (clear; else error 1001, wrong id 1002)
 *   gateway -> IAC SB 38 47 IAC SE                  (start: the client encrypts from now on)
 *   client -> frame(IAC SB 43 &lt;SessionID&gt; IAC SE)  (bad MAC or wrong id: error 1003)
 *   gateway -> IAC SB 38 46 IAC SE                  (accept: all later gateway bytes are framed)
 *   frame = RC4( uint32 length little-endian | HMAC-MD5(payload) | payload )
 * </pre>
 * Errors go to the client in clear as IAC SB 44 45 "100x" IAC SE; the gateway then waits for
 * the client to close. Frames with a bad MAC after the accept are dropped.
 * The keys are hex strings as the applet parameters give them to the client:
 * Param1 = client-to-host MAC key, Param2 = client-to-host RC4 key,
 * Param3 = host-to-client MAC key, Param4 = host-to-client RC4 key.
 * <p>
 * Usage: java gateway.SecureGateway listenPort telnetHost:port SessionID Param1 Param2 Param3 Param4
 */
public class SecureGateway {

    static final int IAC = 255, SB = 250, SE = 240;
    static final int ENCRYPT = 38, SEND_ID = 42, VERIFY_ID = 43, APP_MSG = 44, APP_ERR = 45,
            ACCEPT_ID = 46, START_ENCRYPT = 47;
    static final int MAX_PAYLOAD = 4096 - 4 - 16;    // the client's frame buffer holds 4096 bytes

    final String host;
    final int port;
    final String sessionId;
    final byte[] inMacKey, inCipherKey, outMacKey, outCipherKey;    // in = client to host

    public SecureGateway(String host, int port, String sessionId,
            String param1, String param2, String param3, String param4) {
        this.host = host;
        this.port = port;
        this.sessionId = sessionId;
        inMacKey = hex(param1);
        inCipherKey = hex(param2);
        outMacKey = hex(param3);
        outCipherKey = hex(param4);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 7) {
            System.err.println("usage: java gateway.SecureGateway listenPort telnetHost:port"
                    + " SessionID Param1 Param2 Param3 Param4");
            System.exit(2);
        }
        int colon = args[1].lastIndexOf(':');
        SecureGateway g = new SecureGateway(args[1].substring(0, colon),
                Integer.parseInt(args[1].substring(colon + 1)), args[2], args[3], args[4], args[5], args[6]);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
        System.err.println("gateway on " + server.getLocalSocketAddress() + " -> " + args[1]);
        g.serve(server);
    }

    /** Accepts clients until the server socket is closed, each in its own thread. */
    public void serve(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread t = new Thread(() -> session(client), "gateway " + client.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    void session(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            Cipher decryptor = Cipher.getInstance("ARCFOUR");
            decryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(inCipherKey, "ARCFOUR"));
            Cipher encryptor = Cipher.getInstance("ARCFOUR");
            encryptor.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(outCipherKey, "ARCFOUR"));
            Mac inMac = Mac.getInstance("HmacMD5");
            inMac.init(new SecretKeySpec(inMacKey, "HmacMD5"));
            Mac outMac = Mac.getInstance("HmacMD5");
            outMac.init(new SecretKeySpec(outMacKey, "HmacMD5"));

            // 1. The session id, in clear.
            byte[] id = readSubOption(in, SEND_ID);
            if (id == null) {
                refuse(c, out, "1001");
                return;
            }
            if (!sessionId.equals(new String(id, "ISO-8859-1"))) {
                refuse(c, out, "1002");
                return;
            }
            // 2. Start: the client encrypts what it sends from now on, beginning with VERIFY_ID.
            out.write(new byte[] { (byte) IAC, (byte) SB, ENCRYPT, START_ENCRYPT, (byte) IAC, (byte) SE });
            out.flush();
            FrameReader frames = new FrameReader(in, decryptor, inMac);
            byte[] first = frames.frame();
            if (first == null || !MessageDigest.isEqual(first, subOption(VERIFY_ID))) {
                refuse(c, out, "1003");
                return;
            }
            // 3. Accept: everything the gateway sends after this is framed and encrypted.
            out.write(new byte[] { (byte) IAC, (byte) SB, ENCRYPT, ACCEPT_ID, (byte) IAC, (byte) SE });
            out.flush();
            relay(c, frames, new FrameWriter(out, encryptor, outMac));
        } catch (IOException | GeneralSecurityException e) {
            System.err.println("gateway: " + e);
        }
    }

    /** Connects to the telnet host and copies both ways until either side closes. */
    void relay(Socket c, FrameReader frames, FrameWriter toClient) throws IOException {
        try (Socket h = new Socket(host, port)) {
            InputStream fromHost = h.getInputStream();
            OutputStream toHost = h.getOutputStream();
            Thread up = new Thread(() -> {
                try {
                    byte[] payload;
                    while ((payload = frames.next()) != null) {
                        if (payload.length > 0) {
                            toHost.write(payload);
                            toHost.flush();
                        }
                    }
                } catch (IOException e) {
                    // client gone
                }
                try {
                    h.shutdownOutput();
                } catch (IOException e) {
                    // already closed
                }
            }, "gateway up");
            up.setDaemon(true);
            up.start();
            byte[] buf = new byte[MAX_PAYLOAD];
            int n;
            while ((n = fromHost.read(buf)) > 0) {
                toClient.write(buf, n);
            }
        }
    }

    /** Sends IAC SB 44 45 code IAC SE in clear, then waits for the client to go away. */
    static void refuse(Socket c, OutputStream out, String code) throws IOException {
        System.err.println("gateway: refused with " + code);
        byte[] b = code.getBytes("US-ASCII");
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(new byte[] { (byte) IAC, (byte) SB, APP_MSG, APP_ERR });
        msg.write(b);
        msg.write(new byte[] { (byte) IAC, (byte) SE });
        out.write(msg.toByteArray());
        out.flush();
        InputStream in = c.getInputStream();
        while (in.read() >= 0) {
            // drain until the client closes
        }
    }

    byte[] subOption(int option) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] { (byte) IAC, (byte) SB, (byte) option });
        b.write(sessionId.getBytes("ISO-8859-1"));
        b.write(new byte[] { (byte) IAC, (byte) SE });
        return b.toByteArray();
    }

    /** Reads IAC SB option data IAC SE and returns data, or null for anything else. */
    static byte[] readSubOption(DataInputStream in, int option) throws IOException {
        if (in.read() != IAC || in.read() != SB || in.read() != option) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != IAC) {
            if (b < 0) {
                return null;
            }
            data.write(b);
        }
        return in.read() == SE ? data.toByteArray() : null;
    }

    /** Reads the client's frames: decrypts, checks the MAC, returns payloads. */
    static class FrameReader {
        static final byte[] BAD_MAC = new byte[0];
        final DataInputStream in;
        final Cipher cipher;
        final Mac mac;

        FrameReader(DataInputStream in, Cipher cipher, Mac mac) {
            this.in = in;
            this.cipher = cipher;
            this.mac = mac;
        }

        byte[] read(int n) throws IOException {
            byte[] b = new byte[n];
            in.readFully(b);
            return cipher.update(b);
        }

        /** The next frame's payload; null at the end of the stream, a bad length or a bad MAC. */
        byte[] frame() throws IOException {
            byte[] l;
            try {
                l = read(4);
            } catch (EOFException e) {
                return null;
            }
            int len = (l[0] & 255) | (l[1] & 255) << 8 | (l[2] & 255) << 16 | (l[3] & 255) << 24;
            if (len < 0 || len > 4096) {
                System.err.println("gateway: invalid frame length " + len);
                return null;
            }
            byte[] received = read(16);
            byte[] payload = len == 0 ? new byte[0] : read(len);
            if (MessageDigest.isEqual(received, mac.doFinal(payload))) {
                return payload;
            }
            System.err.println("gateway: frame with a bad MAC");
            return BAD_MAC;
        }

        /** The next payload whose MAC matches, dropping the others; null at the end. */
        byte[] next() throws IOException {
            byte[] payload;
            while ((payload = frame()) == BAD_MAC) {
                // dropped
            }
            return payload;
        }
    }

    /** Writes frames to the client. */
    static class FrameWriter {
        final OutputStream out;
        final Cipher cipher;
        final Mac mac;

        FrameWriter(OutputStream out, Cipher cipher, Mac mac) {
            this.out = out;
            this.cipher = cipher;
            this.mac = mac;
        }

        void write(byte[] b, int n) throws IOException {
            byte[] frame = new byte[4 + 16 + n];
            frame[0] = (byte) n;
            frame[1] = (byte) (n >> 8);
            frame[2] = (byte) (n >> 16);
            frame[3] = (byte) (n >> 24);
            mac.update(b, 0, n);
            byte[] m = mac.doFinal();
            System.arraycopy(m, 0, frame, 4, 16);
            System.arraycopy(b, 0, frame, 20, n);
            out.write(cipher.update(frame));
            out.flush();
        }
    }
}
