package ralbetro.TeemWorld;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applet and command line entry point of TeemWorld.
 */
public class TeemWorld
    extends Applet
    implements ActionListener
{
    public static final boolean DEBUG = false;

    private TeemWorldApp app;

    /**
     * Starts true and is cleared on the first start() call, so the connection attempt runs once
     * even if the browser calls start() again.
     */
    private boolean started = true;

    private Button zoomButton = new Button("Zoom In/Out");

    /**
     * The implementation of Action Listener, look for Applet Zoom
     * in/out request.
     *
     * @param   ActionEvent     Event reuqesting service
     */
    public void actionPerformed(ActionEvent e)
    {
        // Only the zoom button is handled; events from any other source are ignored.
        if(e.getSource().equals(zoomButton))
        {
            // switch between small and large windows
            app.doFlipFlop();
        }
    }

    /**
     * Destroy the main screen object
     */
    public void destroy()
    {
        if(app != null)
        {
            // Clearing app after shutdown makes a second destroy() call do nothing.
            app.shutdown();
            app = null;
        }

    }

    /**
     * Override the applet init method to initiate the Terminal emulator on
     * Web browser.
     */
    public void init()
    {
        System.out.println("Loading Example Web Access Applet");
        showStatus("Loading Example Web Access Applet");

        setLayout(new BorderLayout());

        Panel p = new Panel();
        p.setLayout(new BorderLayout());  
        // The session draws into panel p, which sits below the zoom button in the applet's
        // BorderLayout.
        app = new TeemWorldApp(this,p,0,0,false);

        zoomButton.addActionListener(this);
        add("North", zoomButton);
        add("Center", p);

        // get all settings from HTML
        app.processOptions(this);

        // attempt to read default screen sizes and other preference params
        app.openIniFile();

        // create screen session
        app.setSession(null);
        // Construction runs only after the HTML parameters and the ini file have been read.
        app.doConstruction();

        // if app windowing is active then size and show the frame
        if(app.hasAFrame())
        {
            Frame f = app.getFrame();

            // read screen size from ini file
            app.readSizeFromIniFile(800,600);

            // The loop that follows spins without sleeping until the frame reports that it is
            // showing.
            f.setVisible(true);

            // wait for frame to be showing before anything more can be done
            while (!f.isShowing());
        }
        else
        {
            // With no separate frame, the applet keeps its current bounds and validates so the
            // button and panel get laid out.
            Rectangle r = getBounds();

            setSize(r.width, r.height);
            validate();

            setVisible(true);

            // wait for Panel to be showing before anything more can be done
            while (!isShowing());
        }
    }

    /**
     *  Main application entrance point, this function will be executed only
     *  if called from command line level.
     *
     *  @param      args    command line arguments
     */
    public static void main(String args[])
    {
        System.out.println("Loading TeemWorld Application");

        // The window is created before the session, which needs it. setApp then links them back,
        // and it must run before the window can be closed because windowClosing calls app.
        AppWindow frame = new AppWindow();

        TeemWorldApp app = new TeemWorldApp(frame);
        frame.setApp(app);

        app.processOptions(args);

        // attempt to read default screen sizes and other preference params
        app.openIniFile();

        // create screen session
        app.setSession(null);
        app.doConstruction();

        app.readSizeFromIniFile(800,600);
        // The frame itself is always set to 800 by 600 here.
        frame.setSize(800,600);

        // validate will cause all components to layout properly
        frame.validate();

        // now make the window visible
        frame.setVisible(true);

        // wait for frame to be showing before anything more can be done
        while (!frame.isShowing());

        // and if properly configured.. start up connection
        System.out.println("Start Start up\n");

        // Runs only once the frame is showing.
        app.connectIfRequested();
    }


    /**
     * Override the applet start method to initiate a connection to the
     * HOST upon start of the Web Applet.  This function is called after
     * the Applet has been loaded into a web browser context.
     */
    public void start()
    {
        if(started)
        {
            // only start up on the first call
            started = false;

            // wait for a frame to be showing before anything more can be done
            if (!app.hasAFrame())
            {
                // Polls every 100 ms until the session reports it is showing, and interrupts are
                // ignored. When there is a frame, init() has already waited.
                while (!app.isShowing())
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }

            // connect to a system if requested
            app.connectIfRequested();
        }
    }

    /**
     * Nothing to do when the applet is stopped.
     */
    public void stop()
    {

    }
}
