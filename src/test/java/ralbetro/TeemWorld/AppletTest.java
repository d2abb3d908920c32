/*
 * Starts the TeemWorld applet inside AppletHost with chosen parameters, then checks what appears:
 * the terminal canvas, its connection, the zoom frame, the toolbar and its dialogs. start builds
 * the parameter map and keeps the host so that tearDown can close it after each test, together
 * with any accepted socket. find searches the component tree depth-first. click sends mouse events
 * from another thread, because a modal dialog would otherwise block the test. showing polls the
 * open windows until a dialog of the wanted type is visible.
 */
package ralbetro.TeemWorld;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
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
import ralbetro.TeemWorld.Emulator.AboutDialog;
import ralbetro.TeemWorld.Emulator.SettingsDialog;
import ralbetro.TeemWorld.VT100.VT100Terminal2;

/** The applet start through the stand-in applet host. */
public class AppletTest {

    AppletHost host;
    Socket session;

    @After
    public void tearDown() throws Exception {
        // A test may leave either field null; only the connection test sets session.
        if (host != null) host.close();
        if (session != null) session.close();
    }

    TeemWorld start(String... params) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        // AppVersion is put first, so a parameter of the same name passed in params replaces it.
        p.put("AppVersion", version.buildId);
        // Each parameter is split at its first '=', so a value may itself contain '='. A parameter
        // with no '=' makes substring throw.
        for (String s : params) p.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        host = new AppletHost(p);
        TeemWorld applet = new TeemWorld();
        host.start(applet);
        return applet;
    }

    /**
     * Checks each child before searching inside it and returns the first match in component order,
     * or null when there is none. A matching container is returned without searching its children.
     */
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

    /** Presses and releases the mouse on a toolbar button, off the test thread (dialogs are modal). */
    static void click(final ToolbarButton b) throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
                b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
            }
        });
        t.start();
        // The wait is capped at 500 ms, so when a modal dialog blocks the sending thread, the test
        // goes on and leaves that thread running.
        t.join(500);
    }

    static <T extends Dialog> T showing(Class<T> type) throws InterruptedException {
        // The sleep sits in the loop update, so it runs after each failed pass. That gives up to
        // 100 passes, about 10 seconds, before the error.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void startShowsSessionConnectedToHostFromParameters() throws Exception {
        // Port 0 picks a free port, and the socket listens on loopback only. The timeout makes
        // accept throw SocketTimeoutException after 10 seconds instead of hanging.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        TeemWorld applet = start("Host=127.0.0.1", "Port=" + server.getLocalPort(), "Emulation=vt100");
        // A successful accept shows that the applet dialled the Host and Port parameters.
        session = server.accept();
        // Closing the listening socket leaves the accepted session open, and tearDown closes it.
        server.close();
        TerminalCanvas canvas = find(applet, TerminalCanvas.class);
        assertTrue(canvas instanceof VT100Terminal2);
        assertTrue(canvas.isShowing());
    }

    @Test
    public void startWithoutAppVersionShowsSession() throws Exception {
        // The empty map has no AppVersion, unlike the maps that start builds.
        host = new AppletHost(new HashMap<String, String>());
        TeemWorld applet = new TeemWorld();
        host.start(applet);
        assertTrue(find(applet, TerminalCanvas.class).isShowing());
    }

    @Test
    public void zoomMovesSessionToFrameAndClosingBringsItBack() throws Exception {
        TeemWorld applet = start("ZoomX=30", "ZoomY=40", "ZoomWidth=500", "ZoomHeight=400");
        TerminalCanvas canvas = find(applet, TerminalCanvas.class);
        // The first ToolbarButton found is taken to be zoom, and the label check guards that
        // assumption.
        ToolbarButton zoom = find(applet, ToolbarButton.class);
        assertEquals("Zoom In/Out", zoom.getText());

        click(zoom);
        // After the zoom the canvas is no longer under the applet, but the earlier reference still
        // reaches it in its new window.
        assertNull(find(applet, TerminalCanvas.class));
        Window frame = javax.swing.SwingUtilities.getWindowAncestor(canvas);
        assertTrue(frame instanceof Frame && frame != host && frame.isShowing());
        assertEquals(new Rectangle(30, 40, 500, 400), frame.getBounds());

        // dispatchEvent hands WINDOW_CLOSING straight to the frame's listeners without any real
        // window-manager action.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        // assertSame requires the same canvas object to return, not a newly made one.
        assertSame(canvas, find(applet, TerminalCanvas.class));
        assertFalse(frame.isShowing());
    }

    @Test
    public void toolbarShowsItsButtonsAndClearSettingsAndAboutDoTheirJobs() throws Exception {
        TeemWorld applet = start("Emulation=vt100");
        Container bar = find(applet, ToolbarButton.class).getParent();
        assertTrue(bar.isShowing());
        String[] labels = new String[bar.getComponentCount()];
        // The cast assumes that every child of the bar is a ToolbarButton; any other child throws
        // ClassCastException.
        for (int i = 0; i < labels.length; i++) labels[i] = ((ToolbarButton) bar.getComponent(i)).getText();
        assertArrayEquals(new String[] {"Zoom In/Out", "Reset", "Clear", "Settings", "About"}, labels);

        TerminalCanvas canvas = find(applet, TerminalCanvas.class);
        canvas.getHelper().writeString("abc", true);
        // Index 2 is Clear, following the label order checked above.
        click((ToolbarButton) bar.getComponent(2));
        assertEquals(' ', canvas.getLine(0).getCell(0).getCharacter());
        click((ToolbarButton) bar.getComponent(3));
        // click may return while the dialog is still opening, so showing waits for it.
        showing(SettingsDialog.class);
        click((ToolbarButton) bar.getComponent(4));
        showing(AboutDialog.class);
    }
}
