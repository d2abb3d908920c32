package ralbetro.TeemWorld;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import applethost.AppletHost;
import ralbetro.TeemWorld.Display.TerminalCanvas;
import ralbetro.TeemWorld.VT100.VT100Terminal2;

/** The applet start through the stand-in applet host. */
public class AppletTest {

    AppletHost host;
    Socket session;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        if (session != null) session.close();
    }

    TeemWorld start(String... params) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("AppVersion", version.buildId);
        for (String s : params) p.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        host = new AppletHost(p);
        TeemWorld applet = new TeemWorld();
        host.start(applet);
        return applet;
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void startShowsSessionConnectedToHostFromParameters() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        TeemWorld applet = start("Host=127.0.0.1", "Port=" + server.getLocalPort(), "Emulation=vt100");
        session = server.accept();
        server.close();
        TerminalCanvas canvas = find(applet, TerminalCanvas.class);
        assertTrue(canvas instanceof VT100Terminal2);
        assertTrue(canvas.isShowing());
    }

    @Test
    public void zoomMovesSessionToFrameAndClosingBringsItBack() throws Exception {
        TeemWorld applet = start("ZoomX=30", "ZoomY=40", "ZoomWidth=500", "ZoomHeight=400");
        TerminalCanvas canvas = find(applet, TerminalCanvas.class);
        Button zoom = find(applet, Button.class);
        assertEquals("Zoom In/Out", zoom.getLabel());

        applet.actionPerformed(new ActionEvent(zoom, ActionEvent.ACTION_PERFORMED, zoom.getLabel()));
        assertNull(find(applet, TerminalCanvas.class));
        Window frame = javax.swing.SwingUtilities.getWindowAncestor(canvas);
        assertTrue(frame instanceof Frame && frame != host && frame.isShowing());
        assertEquals(new Rectangle(30, 40, 500, 400), frame.getBounds());

        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertSame(canvas, find(applet, TerminalCanvas.class));
        assertFalse(frame.isShowing());
    }
}
