/*
 * Starts the program either as an applet, through init and start, or as a standalone window,
 * through main. Both paths create a TeemWorldApp, call processOptions, openIniFile,
 * setSession(null) and doConstruction in that order, and then wait until the window is showing.
 * The applet also builds a toolbar whose clicks come back through actionPerformed and call the
 * matching TeemWorldApp action. It leaves connectIfRequested to its first start call, while main
 * connects directly.
 */
package ralbetro.TeemWorld;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

import ralbetro.TeemWorld.utils.Language;

public class TeemWorld extends Applet implements ButtonActionListener {
    /**
     * Indices passed to Language.getString(0, ...) for the toolbar labels.
     */
    private static final int FLIP_FLOP_LABEL = 13;
    private static final int RESET = 14;
    private static final int CLEAR_LABEL = 15;
    private static final int SETTINGS_LABEL = 16;
    private static final int HELP_LABEL = 17;
    private static final int ABOUT_LABEL = 18;
    public static final boolean DEBUG = false;

    private TeemWorldApp app;
    /**
     * Cleared on the first start(), so connectIfRequested runs once even when the browser calls
     * start again.
     */
    private boolean started = true;
    private ToolbarButton flipFlopButton, resetButton, clearButton, settingsButton, helpButton,
        aboutButton;

    /**
     * Matches by identity against the stored buttons; any other button is ignored.
     */
    public void actionPerformed(ToolbarButton button) {
        if (button == flipFlopButton) {
            app.doFlipFlop();
        } else if (button == resetButton) {
            app.reloadSession();
        } else if (button == clearButton) {
            app.resetEmulation();
        } else if (button == settingsButton) {
            app.showEmulationDialog();
        } else if (button == helpButton) {
            app.showWebHelp();
        } else if (button == aboutButton) {
            app.showAbout(false);
        }

    }

    /**
     * Sets app to null after shutdown, so a repeated destroy does nothing.
     */
    public void destroy() {
        if (app != null) {
            app.shutdown();
            app = null;
        }
    }

    public void init() {
        System.out.println("Loading HP Web Access Applet");
        this.showStatus("Loading HP Web Access Applet");

        setLayout(new BorderLayout());

        Panel myPanel = new Panel();
        myPanel.setLayout(new BorderLayout());
        app = new TeemWorldApp(this, myPanel, 0, 0);

        Panel toolBar = new Panel();
        // With the row count fixed at one, GridLayout works out the column count from the
        // components added, so the five buttons here share the width in five columns.
        toolBar.setLayout(new GridLayout(1, 6));
        toolBar.add("flipflop", flipFlopButton =
            new ToolbarButton(app, Language.getString(0, FLIP_FLOP_LABEL)));
        toolBar.add("reset", resetButton =
            new ToolbarButton(app, Language.getString(0, RESET)));
        toolBar.add("clear", clearButton =
            new ToolbarButton(app, Language.getString(0, CLEAR_LABEL)));
        toolBar.add("settings", settingsButton =
            new ToolbarButton(app, Language.getString(0, SETTINGS_LABEL)));
        // the help button is created but not shown on the toolbar
        helpButton = 
            new ToolbarButton(app, Language.getString(0, HELP_LABEL));
        toolBar.add("about", aboutButton =
            new ToolbarButton(app, Language.getString(0, ABOUT_LABEL)));

        flipFlopButton.addActionListener(this);
        resetButton.addActionListener(this);
        clearButton.addActionListener(this);
        settingsButton.addActionListener(this);
        helpButton.addActionListener(this);
        aboutButton.addActionListener(this);

        add("North", toolBar);
        add("Center", myPanel);

        // Same setup order as main, except that processOptions receives the applet instead of
        // argv.
        app.processOptions(this);
        app.openIniFile();
        app.setSession(null);
        app.doConstruction();
        if (app.hasAFrame()) {
            Frame frame = app.getFrame();

            // Framed mode: readSizeFromIniFile is given 800 and 600, and the loop spins without
            // sleeping until the frame is showing.
            app.readSizeFromIniFile(800, 600);
            frame.setVisible(true);
            while (!frame.isShowing()) {

            }
        } else { /* applet */

            // Embedded mode re-applies the applet's current size before validating, then waits in
            // the same way.
            this.setSize(getBounds().width, getBounds().height);
            this.validate();
            this.setVisible(true);
            while (!this.isShowing()) {

            }
        }
    }

    public static void main(String argv[]) {
        System.out.println("Loading TeemWorld Application");

        // Builds no toolbar, unlike init; AppWindow gets the app through setApp once both objects
        // exist.
        AppWindow mainFrame = new AppWindow();
        TeemWorldApp app = new TeemWorldApp(mainFrame);
        mainFrame.setApp(app);
        app.processOptions(argv);
        app.openIniFile();
        app.setSession(null);
        app.doConstruction();
        app.readSizeFromIniFile(800, 600);
        mainFrame.setSize(800, 600);
        mainFrame.validate();
        mainFrame.setVisible(true);
        // wait until the frame is on screen
        while (!mainFrame.isShowing()) {

        }
        // Connects only after the window is showing.
        app.connectIfRequested();
    }

    public void start() {

        if (started) {

            started = false;
            if (!app.hasAFrame()) {
                // Without a frame, checks every 100 ms until the app reports it is showing; an
                // interrupt just continues the loop.
                while (!app.isShowing()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex1) {

                    }
                }
            }
            app.connectIfRequested();

        }
    }

    public void stop() {
    }
}
