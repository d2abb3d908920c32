package ralbetro.TeemWorld;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * This class implements a top level AWT window.
 *
 */
public class AppWindow
    extends Frame
    implements WindowListener
{
    // application session to display in this window
    private TeemWorldApp app;

  /**
   * Create a window without an application session.
   */
    public AppWindow()
    {
        // Listening to its own events routes close and deiconify to the session. app must be
        // supplied through setApp before either event arrives.
        super();
        addWindowListener(this);
    }

    public AppWindow(TeemWorldApp a)
    {
        super();

        // save reference to application session
        app = a;
        addWindowListener(this);

    }

    public void setApp(TeemWorldApp app)
    {
        this.app = app;

    }

    //===============================      Window Listener Interface
    /**
     * Window just activated (not used).
     *
     * @param   WindowEvent	not used
     */
    public void windowActivated(WindowEvent e)
    {
    }

    /**
     * Window was closed (not used).
     *
     * @param   WindowEvent	not used
     */
    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * Window is closing.
     *
     * @param   WindowEvent	not used
     */
    public void windowClosing(WindowEvent e)
    {
        // app must be set by this point. Inside an applet, closing only flips back to the small
        // applet window; otherwise the whole application exits.
        if(app.isInAppletWindow())
        {
            // switch back to small applet window
            app.doFlipFlop();
        } else {
            // exit application completely
            app.doExit();
        }
    }

    /**
     * Window just deactivated (not used).
     *
     * @param   WindowEvent	not used
     */
    public void windowDeactivated(WindowEvent e)
    {
    }

    /**
     * Window just deiconified (force display update).
     *
     * @param   WindowEvent	not used
     */
    public void windowDeiconified(WindowEvent e)
    {
        // tell the terminal emulation to update the screen
        app.focusScreen();
    }

    /**
     * Window just iconified, (not used).
     *
     * @param   WindowEvent	not used
     */
    public void windowIconified(WindowEvent e)
    {
    }

    /**
     * Window just opened, (not used).
     *
     * @param   WindowEvent	not used
     */
    public void windowOpened(WindowEvent e)
    {
    }

}
