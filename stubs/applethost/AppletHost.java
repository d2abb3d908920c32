// Stand-in for the browser's Java plug-in: a Frame that hosts the TeemWorld applet with its stub and context.
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the web browser's Java plug-in that hosts TeemWorld as an applet (the page's
 * applet tag and its param tags). A Frame plays the page: it holds the applet
 * ralbetro.TeemWorld.TeemWorld, gives it an AppletStub and an AppletContext, and calls init()
 * and start(); closing the frame calls stop() and destroy().
 * <p>
 * Usage: java applethost.AppletHost [file.properties] [Name=Value ...]
 * <br>Each Name=Value (or properties file entry) is a param tag, looked up without regard to case
 * as a browser does, e.g. Host=127.0.0.1 Port=2323 Emulation=vt100 AppVersion="BC.02.02".
 * The names codebase, width and height play the applet tag's attributes: the code base defaults
 * to the class path folder that holds help/termdecvt.htm (else the working folder), the page
 * size to 800 by 640. showStatus is shown at the foot of the frame; showDocument prints the
 * page asked for and whether it exists.
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {

    private final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Label status = new Label();
    private final URL codeBase;
    private Applet applet;
    private boolean active;

    public AppletHost(Map<String, String> parameters) throws MalformedURLException {
        super("Applet Host");
        params.putAll(parameters);
        codeBase = params.containsKey("codebase") ? new URL(params.get("codebase")) : defaultCodeBase();
        setLayout(new BorderLayout());
        add("South", status);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    private static URL defaultCodeBase() throws MalformedURLException {
        URL help = AppletHost.class.getClassLoader().getResource("help/termdecvt.htm");
        if (help != null) {
            String s = help.toString();
            return new URL(s.substring(0, s.length() - "help/termdecvt.htm".length()));
        }
        return new java.io.File(".").getAbsoluteFile().toURI().toURL();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> p = new TreeMap<String, String>();
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) {
                p.put(a.substring(0, eq), a.substring(eq + 1));
            } else {
                Properties f = new Properties();
                try (InputStream in = new FileInputStream(a)) {
                    f.load(in);
                }
                for (String k : f.stringPropertyNames()) {
                    p.put(k, f.getProperty(k));
                }
            }
        }
        AppletHost host = new AppletHost(p);
        host.start((Applet) Class.forName("ralbetro.TeemWorld.TeemWorld").getDeclaredConstructor().newInstance());
    }

    /** Puts the applet in the page, shows the page, then runs init() and start(). */
    public void start(Applet a) {
        applet = a;
        applet.setStub(this);
        add("Center", applet);
        setSize(number("width", 800), number("height", 640) + 30);
        setVisible(true);
        applet.init();
        validate();
        active = true;
        applet.start();
    }

    private int number(String name, int dflt) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The page is left: stop() and destroy(), then the frame goes. */
    public void close() {
        if (applet != null) {
            active = false;
            applet.stop();
            applet.destroy();
            applet = null;
        }
        dispose();
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
        validate();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(applet == null
                ? Collections.<Applet>emptyList() : Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        String found;
        try (InputStream in = url.openStream()) {
            found = "exists";
        } catch (IOException e) {
            found = "not found";
        }
        System.out.println("showDocument " + url + " in \"" + target + "\": " + found);
    }

    public void showStatus(String text) {
        status.setText(text);
        if (text != null && text.length() > 0) {
            System.out.println("status: " + text);
        }
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
