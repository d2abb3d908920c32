/*
 * An AWT frame that registers itself as its own window listener and passes two window events to a
 * TeemWorldApp. Closing the window calls doFlipFlop when app.AAx() is true and doExit otherwise,
 * and restoring it from an icon calls focusScreen.
 */
package ralbetro.TeemWorld;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class MainFrame extends java.awt.Frame implements WindowListener {
    private TeemWorldApp app;

    public MainFrame(TeemWorldApp anApp) {
        app = anApp;
        addWindowListener(this);
    }

    /**
     * Leaves app null, so setApp must run before the window is closed or restored, because both of
     * those handlers dereference app.
     */
    public MainFrame() {
        addWindowListener(this);
    }

    public void setApp(TeemWorldApp anApp) {
        app = anApp;
    }

    public void windowActivated(WindowEvent we) {

    }

    public void windowClosed(WindowEvent we) {

    }

    public void windowClosing(WindowEvent we) {
        if (app.AAx()) {
            app.doFlipFlop();
        } else {
            app.doExit();
        }
    }

    public void windowDeactivated(WindowEvent we) {

    }

    public void windowDeiconified(WindowEvent we) {
        app.focusScreen();
    }

    public void windowIconified(WindowEvent we) {

    }

    public void windowOpened(WindowEvent we) {

    }
}
