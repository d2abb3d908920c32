package ralbetro.TeemWorld;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import ralbetro.TeemWorld.Display.TerminalCanvas;
import ralbetro.TeemWorld.Emulator.AboutDialog;
import ralbetro.TeemWorld.Emulator.FontTable;
import ralbetro.TeemWorld.Emulator.SettingsDialog;
import ralbetro.TeemWorld.Emulator.KeyDispatcher;
import ralbetro.TeemWorld.Emulator.KeyLayout;
import ralbetro.TeemWorld.Emulator.EmulatorCore;
import ralbetro.TeemWorld.utils.MessageDialog;
import ralbetro.TeemWorld.utils.ResourceLocator;
import ralbetro.TeemWorld.utils.DirtyTable;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.Telnet;

/**
 * Controls the telnet connection, the session settings
 * and the GUI of the terminal emulator. It runs either
 * inside an applet or as a standalone application.
 */
public class TeemWorldApp implements Runnable, ActionListener {
    private Language             language;
    /**
     * Telnet connection to the local or remote system
     */
    public Telnet                telnet;
    /**
     * Manager of the settings of the current session.
     */
    public DirtyTable            sessionSettings;
    /**
     * Manager of the settings of the primary information file.
     */
    public DirtyTable            iniSettings;
    private String               baseDirectory;
    private StringBuffer         buffer;
    private URL                  codeBase;
    /**
     * The canvas upon which the emulator is drawn
     */
    public  TerminalCanvas       emulation; 
    private boolean              started = false;
    private boolean              loadingSession = false;
    private MessageDialog        console;
    /**
     * Messages held while the status dialog cannot be created, separated by newlines.
     */
    private String               pendingErrors = null;
    private boolean              debug = false;
    private int                  savedCursor = 0;
    /**
     * Nesting depth of setBusy; savedCursor holds a valid value only while the depth is above 0.
     */
    private int                  busyCount = 0;

    private String               sessionName;
    private String               sessionFile;
    private boolean              sessionRequested;
    
    public  static final String  SESSION_SECTION = "Session";
    public  static final String  STARTUP_SECTION = "Startup";
    private static final String  EMULATION_SECTION = "Emulation";
    public  static final String  OPTION_SECTION = "Option";

    private static final String  SCREEN_POSITION_SECTION = "Screen Position";
    private static final String  X_KEY = "X";
    private static final String  Y_KEY = "Y";
    private static final String  WIDTH = "Width";
    private static final String  HEIGHT = "Height";
    public  static final int     DEFAULT_X = 20;
    public  static final int     DEFAULT_Y = 10;
    public  static final int     DFTWID = 800;
    public  static final int     DFTHGT = 600;

    /**
     * Set by setSession and by the Host option, and consumed once by connectIfRequested.
     */
    private boolean              doConnect = false;
    private String               connectHost;
    /**
     * 23 is the standard telnet port, used when no Port is given.
     */
    private int                  connectPort = 23;
    private boolean              autoLogin = false;
    private boolean              switching = false;
    /**
     * Page number given at start-up (0 to 16)
     */
    public  int                  emulationPage = 0;
    /**
     * A flag to indicate whether the emulation keeps its state
     */
    public  boolean              keepState = false;
    /**
     * All fonts are offered, or only the first of the list.
     */
    public  boolean              allFonts = true;
    /**
     * Default font name and the fonts offered by the settings dialog.
     */
    public  String               fontName = "Monospaced";
    public  String[]             fontNames = null;
    /**
     * Default number of lines of history to keep.
     */
    public  static final int    DEFAULT_HISTORY_SIZE = 500;
    /**
     * -1 means no HistoryBuffer option was given.
     */
    private int                  historySize = -1;
    private String               archiveName           = null; 

    /**
     * Identification number of the first emulation available
     * This is the lowest ID number of all possible emulation modules,
     * not just modules installed
     */
    public  static final int     FIRST_EMULATION_ID = 0;
    /**
     * Identification number of the HP emulation.
     */
    public  static final int     HP_EMULATION_ID = 8;
    /**
     * List of all possible emulation modules (packages)
     */
    public  static final String[] emulationNames = { 
        "VT100",
        "",
        "VT100+",
        "VT-UTF8",
        "ViewData 40",
        "ViewData 80",
        "ViewData Split",
        "DG410",
        "hpterm", //HP_EMULATION_ID 
        "Ansi BBS",
        "PT250",
        "TA6530",
        "IBM3270",
        "IBM3151",
        "WYSE",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "ATT4410",
        "Stratus V102",
        "ICL7561",
        "IBM5250",
        "MDI Prism-8",
        "MDI Prism-9",
        "BQ3107",
        "DOC18",
    };

    /**
     * Parallel to emulationClasses: the ID at index i is loaded from emulationClasses[i], so both
     * arrays need the same length and order. This order also decides which emulation
     * listAvailableEmulations puts first, and that one is the fallback in doConstruction and
     * resetToDefaults.
     */
    private static final int[]    emulationIds = { 
        HP_EMULATION_ID,
        FIRST_EMULATION_ID, // VT100
        2, // VT100+
        3, // VT-UTF8
    };

    /**
     * Each row is a package name and a class name, which createEmulation and
     * listAvailableEmulations join with a '.'.
     */
    private static final String[][] emulationClasses = { 
        { "ralbetro.TeemWorld.Hp70092", "HpTerminal" },
        { "ralbetro.TeemWorld.VT100", "VT100Terminal2" },
        { "ralbetro.TeemWorld.VT100", "Vt100PlusTerminal" },
        { "ralbetro.TeemWorld.VT100", "VtUtf8Terminal" },
    };

    private int[]                availableEmulations;

    /**
     * 1 selects "HP" and 0 selects "VT100" in processOptions(Applet).
     */
    private int                  emulationType = 1;

    private boolean              menuBuilt = false;
    private MenuItem             reloadItem;
    private MenuItem             resetItem;
    private MenuItem             emulationItem;
    private MenuItem             detailsItem;
    private MenuItem             helpItem;
    private MenuItem             aboutItem;

    /**
     * Each key sits at the same index as the option it sets, because processOptions(String[])
     * switches on the key index j using the OPT_ constants. Keys 0 to 17 must keep the order of
     * optionNames. A trailing '*' marks a key whose value is written directly after it.
     */
    private static final String[] commandLineKeys = {
        "bl*", // ButtonLevels, 0 to 4
        "mb",  // Turn off the menu bar
        "l",   // Turn off the tool bar
        "t*",  // Set the window title to *
        "e*",  // Set the exit on close to *, 0 to 2
        "J",   // Turn off the warning on exit
        "pl",  // Set the start page
        "sb",  // Turn off the scroll bar
        "se*", // Set the session to *
        "hb*", // Set the history buffer size to *
        "st*", // Set the subtitle to *
        "debug", // Turn on debugging
        "L*",  // Set the license to *
        "I*",  // Set the ini file location to *
        "E*",  // Set the emulation to *
        "sc*", // Set the script to *
        "bg*", // Set the background colour, hexadecimal RGB
        "na",  // Turn on the National option
    };

    private static final String[] optionNames = {
        "ButtonLevels",
        "MenuBar",
        "ToolBar",
        "Title",
        "ExitOnClose",
        "WarnOnExit",
        "PCLanguage",
        "ScrollBar",
        "Session",
        "HistoryBuffer",
        "SubTitle",
        "Debug",
        "License",
        "IniFileDir",
        "Emulation",
        "Script",
        "bgColour",
        "National",
        "ZoomX",
        "ZoomY",
        "ZoomWidth",
        "ZoomHeight",
        "UseFrame",
        "IgnoreIniErrors",
        "AllowWrite",
        "Host",
        "Port",
        "SessionID",
        "Param1",
        "Param2",
        "Param3",
        "Param4",
        "AppVersion",
    };

    private static final int      optionCount = optionNames.length;
    private static final int      commandLineKeyCount = commandLineKeys.length;
    private String[]              options = new String[optionCount];
    private static final int      OPT_BUTTON_LEVELS = 0;
    private static final int      OPT_MENU_BAR = 1;
    private static final int      OPT_TOOL_BAR = 2;
    private static final int      OPT_TITLE = 3;
    private static final int      OPT_EXIT_ON_CLOSE = 4;
    private static final int      OPT_WARN_ON_EXIT = 5;
    private static final int      OPT_PC_LANGUAGE = 6;
    private static final int      SCROLLBAR = 7;
    private static final int      OPT_SESSION = 8;
    private static final int      OPT_HISTORY_BUFFER = 9;
    private static final int      OPT_SUB_TITLE = 10;
    private static final int      OPT_DEBUG = 11;
    private static final int      OPT_LICENSE = 12;
    private static final int      OPT_INI_FILE_DIR = 13;
    /**
     * Option number specifying the emulation to use
     */
    public  static final int      OPT_EMULATION = 14;
    private static final int      OPT_SCRIPT = 15;
    private static final int      OPT_BG_COLOUR = 16;
    private static final int      OPT_NATIONAL = 17;
    private static final int      OPT_ZOOM_X = 18;
    private static final int      OPT_ZOOM_Y = 19;
    private static final int      OPT_ZOOM_WIDTH = 20;
    private static final int      OPT_ZOOM_HEIGHT = 21;
    private static final int      OPT_USE_FRAME = 22;
    private static final int      OPT_IGNORE_INI_ERRORS = 23;
    private static final int      OPT_ALLOW_WRITE = 24;
    private static final int      OPT_HOST = 25;
    private static final int      OPT_PORT = 26;
    private static final int      OPT_SESSION_ID = 27;
    private static final int      OPT_PARAM1 = 28;
    private static final int      OPT_PARAM2 = 29;
    private static final int      OPT_PARAM3 = 30;
    private static final int      OPT_PARAM4 = 31;
    private static final int      OPT_APP_VERSION = 32;

    /**
     * Name of the default session.
     */
    public static final String    DEFAULT_SESSION = "default";
    private static final String   INI_FILE_NAME = "TeemWorld.ini";
    private static final String   SESSION_FILE_NAME = "TeemWorld.wsp";

    private static final int      BUTTON_LEVELS_ID = 0;
    private static final int      TOOL_BAR_ID = 2;
    private static final int      TITLE_ID = 3;
    public  static final int      EXIT_ON_CLOSE_ID = 4;
    /**
     * Text number of text "Reload" menu item
     */
    public  static final int      RELOAD_LABEL_ID = 5;
    /**
     * Text number of text "Settings" menu item
     */
    public  static final int      OPTIONS_LABEL_ID = 12;
    /**
     * Text number of text "Help" menu item
     */
    public  static final int      HELP_LABEL_ID = 19;
    /**
     * Text number of text "About..." menu item
     */
    public  static final int      ABOUT_LABEL_ID = 21;

    
    private static final int      MSG_INVALID_OPTION = 37;
    private static final int      MSG_DEFAULT_SESSION = 54;
    public  static final int      MSG_MENU_HELP = 55;
    /**
     * Text number of text "Reset" menu item
     */
    public  static final int      RESET_LABEL_ID = 57;
    private static final int      MSG_CLOSE_SESSION = 59;
    private static final int      MSG_CONNECT_CANCEL = 60;
    private static final int      MSG_UNKNOWN_HOST = 61;
    private static final int      MSG_IO_ERROR = 62;
    /**
     * Text number of the error message shown when a connection
     * is refused for security reasons.
     */
    public  static final int      MSG_SECURITY_ERROR = 65;
    private static final int      MSG_CONNECTING = 74;
    private static final int      MSG_OPENING_OPTIONS = 75;
    private static final int      MSG_CLOSING = 77;
    private static final int      MSG_WEB_HELP = 78;
    private static final int      MSG_LOADING_EMULATION = 79;
    private static final int      MSG_SWITCHING = 80;
    private static final int      MSG_RESETTING = 81;
    private static final int      MSG_RELOADING = 82;
    private static final int      MSG_DISPLAY_ERROR = 83;

    public  static final int       MENU_FILE_ID = 0;
    public  static final int       MENU_EDIT_ID = 1;
    public  static final int       MENU_VIEW_ID = 8;
    public  static final int       MENU_OPTIONS_ID = 10;
    public  static final int       MENU_WINDOW_ID = 11;
    public  static final int       MENU_HELP_ID = 14;
    public  static final int       MENU_SPECIAL_ID = 15;

    /**
     * Slot 1 holds the settings dialog and slot 14 the About box. A null slot allows a new dialog
     * to be opened.
     */
    private Dialog[] dialogs = new Dialog[15];

    private boolean dialogOpen = false;

    private String               windowTitle;
    private String               windowSubtitle;
    /**
     * Is the applet running as a standalone application?
     * <UL>
     * <LI>=<B>true</B> if application is standalone</LI>
     * <LI>=<B>false</B> if application is an applet</LI>
     * </UL>
     */
    public  boolean              standalone;
    /**
     * Has the applet's contents been packaged in a frame? 
     * Whether the end-user has selected the "frame" option 
     * or the emulation is running as a standalone application,
     * this field will be set to <B>true</B>.
     * <UL>
     * <LI>=<B>true</B> if applet's content is in a frame window</LI>
     * <LI>=<B>false</B> if applet's is running inside a web browser</LI>
     * </UL>
     */
    public  boolean              embedded;
    /**
     * The applet this is running in. The field is <B>null</B>
     * if the emulator is running standalone.
     */
    public  Applet               applet = null;
    private long                 startTime = -1;
    private Container            panel;
    private Container            container;
    /**
     * The frame window that holds the GUI components when they
     * are not shown inside the web page.
     */
    public  Frame                frame;
    private MessageDialog        err;
    public  EmulatorCore         scriptRunner = null;
    /**
     * The background colour used in the emulation
     */
    public  Color                backgroundColour;
    /**
     * Is the Java vendor Netscape?
     */
    public  boolean              isNetscape = false;
    private static final double  ZOOM_FACTOR = 1.5;
    /**
     * -1 means the value was not given; the same applies to the three fields below.
     */
    private int                  zoomX = -1;
    private int                  zoomY = -1;
    private int                  zoomWidth = -1;
    private int                  zoomHeight = -1;

    private String[][]          substitutions = {
        {"${HOME}", "user.home"},
        {"${CWD}", "user.dir"},
        {"${USER}", "user.name"},
    };

    /**
     * Create an applet to be incorporated into a web page.
     * 
     * @param applet Applet that this is running within
     * @param panel Container within which to place the emulation
     *   component. This should not be the applet.
     */
    public TeemWorldApp( Applet applet, Panel panel )
    {
        this.applet = applet;
        container = panel;
        standalone = false;
        initPanels();
    }

    /**
     * Create an applet to be incorporated into a web page.
     * It is given a page number specifying the page for the
     * given session to start on.
     * 
     * @param applet Applet that this is running within
     * @param panel Container within which to place the emulation
     *   component. This should not be the applet.
     * @param emulation The type of the emulation to start
     * @param page The page to start on; valid values are 0 to 15
     */
    public TeemWorldApp( Applet applet, Panel panel, int emulation, int page )
    {
        this( applet, panel );
        this.emulationType = emulation;
        // A page outside 0 to 15 is ignored and the start page stays 0.
        if( page >= 0 && page < 16 ) emulationPage = page;
    }


    /**
     * Create an applet to be incorporated into a web page.
     * It is given a page number specifying the page for the
     * given session to start on.
     * 
     * @param applet Applet that this is running within
     * @param panel Container within which to place the emulation
     *   component. This should not be the applet.
     * @param emulation The type of the emulation to start
     * @param page The page to start on; valid values are 0 to 15
     * @param keepState Should the emulation keep its state?
     */
    public TeemWorldApp( Applet applet, Panel panel, int emulation, int page,
        boolean keepState )
    {
        this( applet, panel, emulation, page );
        this.keepState = keepState;
    }


    /**
     * Create a stand-alone application.
     * 
     * @param frame Frame within which to place the emulation
     */
    public TeemWorldApp( Frame frame )
    {
        this.frame = frame;
        standalone = true;
        initPanels();
    }


    /**
     * Finds the row whose ID equals the requested one, creates that class through its no-argument
     * constructor, and hands it this object and the panel. Any failure, and any ID not listed in
     * emulationIds, ends in NoClassDefFoundError. doConstruction catches that error and falls back
     * to the first available emulation.
     */
    private TerminalCanvas createEmulation( int personality )
    {
        for( int i = 0; i < emulationIds.length; i++ )
        {
            if( emulationIds[i] == personality )
            {
                try
                {
                    String emulationPath = emulationClasses[i][0] + "." + emulationClasses[i][1];
                    // The field refers to the new instance before init runs, so emulation is
                    // already the new object during init.
                    emulation = (TerminalCanvas)Class.forName(emulationPath).newInstance();
                    emulation.init( this, panel );
                    return emulation;
                }
                catch(Exception e)
                {
                    System.out.println( "loadEmulation failed" + '\n' + e.getMessage() );
                    throw new NoClassDefFoundError( "loadEmulation failed" +
                        '\n' + e.getMessage() );
                }
            }
        }

        throw new NoClassDefFoundError( "LoadEmulation. Not Found" );
    }


    /**
     * Is the applet connected to a remote computer?
     * 
     * @return Returns <B>true</B> if there is a connection,
     * <B>false</B> otherwise
     */
    public boolean isConnected()
    {
        // Reports false while WarnOnExit is "Off", even when a connection is live.
        if( telnet.connected() && !( options[OPT_WARN_ON_EXIT] != null &&
            options[OPT_WARN_ON_EXIT].compareTo( "Off" ) == 0 ) )
            return true;
        else
            return false;
    }


    /**
     * Reconnect to the host after changing emulation.
     * 
     * @param session The new emulation id number
     * @param flag Not used
     * @return <B>true</B>
     */
    public boolean switchEmulationAndReconnect( int session, boolean flag )
    {
        setEmulation( session );
        reconnect();
        return true;
    }


    /**
     * Change the emulation if the user has chosen another
     * from the Select Emulation dialog.
     * 
     * @param session The new emulation id number
     * @param closeDialog Should the dialog be closed?
     */
    public void switchEmulationFromDialog( int session, boolean closeDialog )
    {
        EmulatorCore script = getScriptRunner();
        boolean paused = false;
        Thread thread = null;
        // A running script is paused and its thread suspended while the emulation is replaced.
        // Afterwards both are resumed in the opposite order.
        if( script != null && script.isRunning() )
        {
            paused = true;
            thread = script.getThread();
            script.pause();
            thread.suspend();
        }

        try
        {
            setEmulation( session );
        }
        finally
        {
            if( paused )
            {
                thread.resume();
                script.resume();
            }
        }

        // dialogs[1] holds the settings dialog and must exist here. Closing disposes it and frees
        // the slot, so showEmulationDialog builds a new one next time.
        if( closeDialog )
        {
            dialogs[1].dispose();
            dialogs[1] = null;
            focusScreen();
        }
        else
            ((SettingsDialog)dialogs[1]).setSession( session );
    }


    /**
     * Which emulation has been compiled for this binary?
     * @return An array containing the identifiers of
     * the compiled emulations
     */
    public int[] listAvailableEmulations()
    {
        int n = 0;

        // The list is built once and cached; later calls return the same array.
        if( availableEmulations != null ) return availableEmulations;
        int[] list = new int[emulationIds.length];
        //Use runtime check to ensure that emulation has been compiled
        //This assures that the applet can't try to switch to an emulation
        //we don't know about.
        for( int i = 0; i < emulationIds.length; i++ )
        {
            // A class that cannot be loaded is reported and left out. The result keeps the order
            // of emulationIds and may be shorter, or empty.
            try
            {
                Class.forName( emulationClasses[i][0] + "." + emulationClasses[i][1] );
                list[n++] = emulationIds[i];
            }
            catch(Exception e)
            {
                displayError( e.getMessage() );
            }
        }

        // Trims the list to the n classes that loaded.
        availableEmulations = new int[n]; 
        System.arraycopy( list, 0, availableEmulations, 0, n );
        return availableEmulations;
    }


    /**
     * Closes this applet and shuts down all threads.
     */
    public void shutdown()
    {
        // Shuts down in this order: connection, blinker, frame, then language. The connection and
        // frame fields are cleared, but language.destroy runs on every call.
        if( telnet != null )
        {
            telnet.shutdown();
            telnet = null;
        }
        if( emulation != null )
        {
            emulation.stopBlinker();
        }
        if( frame != null )
        {
            frame.dispose();
            frame = null;
        }
        language.destroy();
    }


    /**
     * Get the key handler of the emulation.
     * 
     * @return KeyLayout object
     */
    public KeyLayout getEmulationState()
    {
        return emulation.getKeyHandler();
    }


    /**
     * Return the object which displays the characters
     * on the screen.
     * 
     * @return TerminalCanvas object
     */
    public TerminalCanvas getEmulation()
    {
        return emulation;
    }


    /**
     * Get the emulation's current key listener.
     * 
     * @return KeyDispatcher object
     */
    public KeyDispatcher getKeyboardHandler()
    {
        return emulation.getKeyListener();
    }


    /**
     * Get the object which connects to computer.
     * 
     * @return Telnet object
     */
    public Telnet getTelnet()
    {
        return telnet;
    }


    /**
     * Every constructor calls this after applet, frame and container are set. Standalone, the
     * panel goes into the given frame and embedded is true. As an applet, a new AppWindow frame is
     * held ready, the panel goes into the page container, and embedded is false.
     */
    private void initPanels()
    {
        // Checks the java.vendor property without regard to case.
        isNetscape = System.getProperty( "java.vendor" ).toLowerCase().indexOf( "netscape" ) > -1;
        panel = new Panel();
        if( standalone )
        {
            applet = null;
            frame.add( "Center", panel );
            embedded = true;
        }
        else
        {
            frame = new AppWindow( this );
            embedded = false;
            container.setLayout( new BorderLayout() );
            container.add( "Center", panel );
            // Null when the applet tag has no Archive parameter.
            archiveName = applet.getParameter( "Archive" );
         }

        if( debug ) System.out.print( getElapsedSeconds() +
            "\tnew\tLanguage() " );
        language = new Language( "Test" );
        if( debug ) System.out.println( "done." );
    }


    /**
     * By default the buffer is 500 lines.
     * @return Length of the buffer
     */
    public int getHistorySize()
    {
        // -1 means no HistoryBuffer option was given. With no option the size is 500; with "200"
        // it is 200.
        return historySize == -1 ? DEFAULT_HISTORY_SIZE : historySize;
    }


    /**
     * If no archive is given returns null.
     * @return Name of the archive
     */
    public String getArchiveName()
    {
        return archiveName;
    }


    /**
     * @return True if debugging output is turned on.
     */
    public boolean isDebug()
    {
        if( debug )
            return true;
        else
            return false;
    }


    /**
     * @return <B>true</B> if the applet's contents are shown
     *   in their own frame window.
     */
    public boolean isInAppletWindow()
    {
        // True only for an applet whose contents have been moved into the frame window.
        return standalone ? false : embedded ? true : false;
    }


    /**
     * Update the window title.
     * 
     * @param title The string to use as the titlebar
     */
    public void setWindowTitle( String title )
    {
        windowTitle = title;
        // Refreshes the title, which has no visible effect while the contents are in the web page.
        setTitle( null );
    }


    /**
     * Set the string that appears as the second half
     * of the titlebar. 
     * 
     * @param subtitle The string to use as the subtitle
     */
    public void setWindowSubtitle( String subtitle )
    {
        windowSubtitle = subtitle;
        setTitle( null );
    }


    /**
     * An internal diagnostic tool. The first call saves
     * the start time.
     *
     * @return Time in seconds since the first call
     */
    public double getElapsedSeconds()
    {
        // -1 means timing has not started. The first call returns 0, and a call 2500 ms later
        // returns 2.5.
        if( startTime == -1 )
        {
            startTime = new Date().getTime();
            return 0.;
        }
        else
        {
            return ( (double) new Date().getTime() -
                (double) startTime ) / 1000.;
        }
    }


    /**
     * Specify the background colour for this emulation.
     * 
     * @param windowColor 24 bit RGB integer
     */
    public void setBackgroundColour( int windowColor )
    {
        // Color(int) takes the low 24 bits as red, green and blue, and the colour is fully opaque.
        // For example, 0x336699 gives red 0x33, green 0x66 and blue 0x99.
        backgroundColour = new Color( windowColor );
    }


    /**
     * @return The current background colour
     */
    public Color getBackgroundColour()
    {
        return backgroundColour;
    }


    /**
     * Open a connection to the default host if one
     * has been requested.
     */
    public void connectIfRequested()
    {
        if( emulation == null ) return;
        if( doConnect && connectHost != null && !connectHost.equals( "" ) )
        {
            // The flag is cleared before connecting, so a later call does not repeat a failed
            // attempt.
            doConnect = false;
            if( doConnection( connectHost, connectPort ) )
            {
                focusScreen();
            }
        }
    }


    /**
     * Is setEmulation currently running?
     * 
     * @return <B>true</B> when an emulation switch is
     *   in progress
     */
    public boolean isSwitching()
    {
        return switching;
    }


    /**
     * Initialize a specific emulation.
     * @param session The standard emulation ID number
     */
    public void setEmulation( int session )
    {
        // 800 by 500 is used only for the first emulation. Later switches keep the size of the
        // emulation being replaced.
        int w = DFTWID;
        int h = 500;
        // Clears the request flag that reloadSession checks.
        sessionRequested = false;
        switching = true;

        if( emulation != null )
        {
            // The session is closed and the old size is read before the old emulation releases its
            // resources.
            doCloseSession();
            Dimension dim = emulation.size();
            w = dim.width;
            h = dim.height;
            emulation.stopBlinker();
            emulation.releaseResources();
            setBusy( true, MSG_CLOSING );
            panel.removeAll();
        }

        // The connection is shut down on every switch, so telnet stays null afterwards until
        // setTelnet is called.
        if( telnet != null )
        {
            telnet.shutdown();
            telnet = null;
        }
        try
        {
            emulation = createEmulation( session );
        }
        catch (Throwable e )
        {
            // Ends the busy state before the error is shown.
            switching = false;
            setBusy( false, 0 );
            displayError( e.getMessage() );
            throw new NoClassDefFoundError( e.getMessage() );
        }

        // Construction, panel insertion, sizing and layout happen in this order, and the busy
        // state ends only after layout.
        emulation.doConstruction( w, h, 0 );
        panel.add( "Center", emulation.getCenterPanel() );
        emulation.setSize( w, h );
        panel.doLayout();
        panel.repaint();
        emulation.doLayout();
        switching = false;
        setBusy( false, 0 );
        focusScreen();
    }


    /**
     * Read the settings of the given session,
     * which should not be the full .wsp file name
     * but just the session name.
     * @param sessionName The name of the connection configuration
     */
    private boolean loadSession( String sessionName, boolean script )
    {
        // The default session is read from TeemWorld.wsp.
        if( sessionName.equals( DEFAULT_SESSION ) )
        {
            sessionFile = SESSION_FILE_NAME;
            this.sessionName = sessionName;
        }
        else{
        	Object[] objects = null;
            if( objects == null ) return false;
            sessionFile = (String)objects[0];
            this.sessionName = sessionName;
        }
        
        // While the IgnoreIniErrors option is present and not "Off", loadingSession stays true for
        // the duration of the read.
        if( options[OPT_IGNORE_INI_ERRORS] != null &&
            options[OPT_IGNORE_INI_ERRORS].compareTo( "Off" ) != 0 )
            loadingSession = true;
        sessionSettings = openSettings( sessionFile, true );
        /*
         * If there are no session settings, start with empty ones.
         */
        if( sessionSettings == null ) sessionSettings = new DirtyTable( true );
        loadingSession = false;
        return true;
    }


    /**
     * Create the settings for the given file.
     * @param fileName Name of the file
     * @param overwrite Should existing key entries be overwritten?
     */
    public DirtyTable openSettings( String fileName, boolean overwrite )
    {
        String envDelimiter = "/";
        if( !isStandalone() )  envDelimiter = File.separator;
        String resourceName = new StringBuffer( "ralbetro" ).append( envDelimiter ).
            append( "TeemWorld" ).append( envDelimiter ).append( fileName ).toString();
        DirtyTable settings = new DirtyTable( overwrite );
        return settings;
    }


    /**
     * Return the object which manages the values of the ini file.
     * @return Settings object
     */
    public DirtyTable getIniSettings()
    {
        return iniSettings;
    }


    /**
     * Return the object which manages the values in the
     * current session .wsp file.
     * 
     * @return Settings object
     */
    public DirtyTable getSessionSettings()
    {
        return sessionSettings;
    }


    /**
     * Gets the settings of the current session.
     * @return Settings object
     */
    public DirtyTable getCurrentSettings()
    {
        return sessionSettings;
    }


    /**
     * @return The page number given at start-up
     */
    public int getEmulationPage()
    {
        return emulationPage;
    }


    /**
     * @return Should the emulation keep its state?
     */
    public boolean isKeepState()
    {
        return keepState;
    }


    private void onOptionsLoaded()
    {
    }


    private MenuBar createMenuBar()
    {
        MenuBar menuBar = new MenuBar();
        isMenuEnabled();

        menuBuilt = true;
        reloadItem = new MenuItem( getMessage( RELOAD_LABEL_ID, false ) );
        reloadItem.addActionListener( this );
        resetItem = new MenuItem( getMessage( RESET_LABEL_ID, false ) );
        resetItem.addActionListener( this );
        emulationItem = new MenuItem( getMessage( OPTIONS_LABEL_ID, false ) );
        emulationItem.addActionListener( this );
        // The Help item exists only when isStandalone() is true, which is for an applet; otherwise
        // helpItem stays null.
        if( isStandalone() )
        {
            helpItem = new MenuItem( getMessage( HELP_LABEL_ID, false ) );
            helpItem.addActionListener( this );
        }
        aboutItem = new MenuItem( getMessage( ABOUT_LABEL_ID, false ) );
        aboutItem.addActionListener( this );
        Menu menu = new Menu( getMessage( MENU_FILE_ID, false ) );
        menu.add( reloadItem );
        menu.add( resetItem );
        menuBar.add( menu );
        menu = new Menu( getMessage( 2, false ) );
        menu.add( emulationItem );
        menuBar.add( menu );
        menu = new Menu( getMessage( 3, false ) );
        if( isStandalone() )
        {
            menu.add( helpItem );
            menu.add( "-" );
        }
        menu.add( aboutItem );
        menuBar.add( menu );

        // The last menu, the one holding About, is registered as the help menu.
        menuBar.setHelpMenu( menu );
        return menuBar;
    }


    /**
     * Specify that a short operation involving delays is
     * currently in process (usually the connection to a host).
     * The status line is set to display the message
     * corresponding to the passed message ID number, and
     * cleared when the last operation is done.
     * 
     * @param flag Has expensive processing started?
     * @param id If expensive processing is beginning,
     *   this message is displayed on the status line
     */
    public synchronized void setBusy( boolean flag, int id )
    {
        // Calls nest. Only the first true call saves the cursor and shows the message, and only
        // the false call that brings the count back to 0 restores them. After two true calls and
        // two false calls, the cursor comes back on the second false.
        if( flag )
        {
            if( busyCount == 0 )
            {
                if( frame != null )
                {
                    savedCursor = frame.getCursorType();
                    frame.setCursor( Frame.WAIT_CURSOR );
                }
                if( applet != null )
                {
                    applet.showStatus( getMessage( id, false ) );
                }
            }
            busyCount++;
        }
        else
        {
            // A false call at a count of 0 is ignored, so setEmulation can end the busy state even
            // when it never began one.
            if( busyCount == 0 ) return;
            if( busyCount-- == 1 )
            {
                if( frame != null ) frame.setCursor( savedCursor );
                if( applet != null ) applet.showStatus( "" );
            }
        }
    }


    /**
     * @return Returns <B>true</B> when running as an applet
     */
    public boolean isStandalone()
    {
        // True when running as an applet and false for the standalone application. createMenuBar
        // and showWebHelp branch on this meaning, so inverting it would swap their applet and
        // application paths.
        return !standalone;
    }


    /**
     * @return The menu is enabled when running standalone
     *   or when the AllowWrite option is "On".
     */
    public boolean isMenuEnabled()
    {
        if( standalone )
        {
            return true;
        }
        else
            if( options[OPT_ALLOW_WRITE] == null ||
                !options[OPT_ALLOW_WRITE].equals( "On" ) )
            {
                return false;
            }
        return true;
    }


    /**
     * @return Applet object that this is running in
     */
    public Applet getAppletObject()
    {
        return applet;
    }


    private InputStream openResource( String streamName ) throws
        IOException
    {
        URL url;
        String name;
        String fullName;

        InputStream result = null;
        if( codeBase == null &&
            baseDirectory == null ) resolveBaseDirectory( streamName );

        try
        {
            if( codeBase == null )
            {
                if( baseDirectory.length() != 0 )
                {
                    fullName = baseDirectory + File.separator + streamName;
                }
                else
                    fullName = streamName;

                name = ResourceLocator.findFile( fullName );
                result = new FileInputStream( name );
            }
            else
            {
                url = new URL( codeBase, streamName );
                result = url.openStream();
            }
        }
        catch( Exception e )
        {
            throw new IOException( e.getMessage() );
        }

        return result;
    }


    private void resolveBaseDirectory( String streamName )
    {
        if( !isStandalone() )
        {
            baseDirectory = readBaseDirectoryOption();
            if( baseDirectory == null )
                baseDirectory = "";
        }
        else
            codeBase = applet.getCodeBase();
    }


    private String readBaseDirectoryOption()
    {
        //Applets have no base directory.
        if( isStandalone() ) return null;
        if( options[OPT_INI_FILE_DIR] != null )
        {
            return expandPathVariables( options[OPT_INI_FILE_DIR] );
        }

        return null;
    }


    private String expandPathVariables( String basePath )
    {
        if( basePath == null ) return basePath;
        for( int i = 0; i < substitutions.length; i++ )
        {
            int start = basePath.indexOf( substitutions[i][0] );
            if( start != -1 )
            {
                try
                {
                    String expanded = getProperty( substitutions[i][1] );
                    basePath = basePath.substring( 0, start ) +
                        expanded + basePath.substring( start +
                        substitutions[i][0].length() );
                }
                catch( SecurityException e )
                {
                    String error = "Attempted to use system property " +
                        substitutions[i][1] + " It cannot be accessed";
                    displayError( error );
                }
            }
        }

        return basePath;
    }


    /**
     * Connect again to the last host.
     */
    public void reconnect()
    {
        doConnection( connectHost, connectPort );
    }


    /**
     * Forget the passed dialog so that another one may be opened.
     */
    public void clearDialog( int dialogNumber )
    {
        dialogs[dialogNumber] = null;
    }


    /**
     * Display the About this Software box.
     * 
     * @param modal Is the dialog modal?
     */
    public void showAbout( boolean modal )
    {
        // Slot 14 holds the About box. While that slot is set, another request focuses the open
        // box instead of creating one; clearDialog frees the slot.
        if( dialogs[14] != null )
            dialogs[14].requestFocus();
        else
        {
            dialogs[14] = new AboutDialog( this, frame, modal );
            dialogs[14].setVisible( true );
        }
    }


    public void showEmulationDialog()
    {
        if( dialogs[1] != null )
                dialogs[1].requestFocus();
            else
            {
                // The busy state covers only building the dialog and ends before the dialog is
                // shown.
                setBusy( true, MSG_OPENING_OPTIONS );
                dialogs[1] = new SettingsDialog( this, frame );
                setBusy( false, 0 );
                dialogs[1].setVisible( true );
            }
    }


    /**
     * Create and display a file chooser dialog.
     * 
     * @param type Load or save dialog
     * @param fileName Name of field default
     * @param directory Path of field for default
     * @param title Title of the dialog
     * @param dirsOnly Return the chosen directory instead of the file
     * @return Chosen file or directory, or <B>null</B> if user canceled
     */
    public String showFileDialog( int type, String fileName,
        String directory, String title, boolean dirsOnly ) throws IOException
    {
        FileDialog dialog = new FileDialog( frame, title, type );
        if( fileName != null )
            dialog.setFile( fileName );
        if( directory != null )
            dialog.setDirectory( directory );

        dialog.setVisible( true );
        // getFile returns null when the user cancels.
        String path = dialog.getFile();
        if( path == null )
            return null;

        // With dirsOnly, the directory of the chosen file is returned.
        if( dirsOnly )
            return dialog.getDirectory();

        // A trailing ".*.*" is removed, so "log.*.*" becomes "log".
        if( path.endsWith( ".*.*" ) )
            path = path.substring( 0, path.length() - 4 );
        return path;
    }

    /**
     * Fill the font list and pick its Courier-like name as the default font.
     * With allFonts false only the first font is kept, so the list must not be empty.
     */
    public void loadFontList()
    {
        fontName = "Monospaced";
        fontNames = FontTable.getFontList( this );
        fontName = FontTable.findCourier( fontNames );
        if( !allFonts )
        {
            fontNames = new String[] { fontNames[0] };
        }
    }

    public void resetEmulation()
    {
        emulation.refresh();
    }
    
    public void reloadSession()
    {
        loadSession( sessionName, false );
         onOptionsLoaded();
         if( sessionRequested )
         {
            Integer session = null;
             if( session != null && session.intValue() != emulation.getEmulationId() )
                 setEmulation( session );
         }

         emulation.resumeEmulator();
         focusScreen();
         // Resets the frame to 800 by 600.
         readSizeFromIniFile( DFTWID, DFTHGT );
    }


    /**
     * Show the help page of the emulation in the browser.
     */
    public void showWebHelp()
    {
        // Runs only for an applet. The page opens in the browser window named "Web Access Help".
        if( !isStandalone() ) return;
        URL url = null;
        try
        {
        	if( getEmulation().getEmulationId() == FIRST_EMULATION_ID)
        		url = new URL(applet.getCodeBase(),"help/termdecvt.htm");
        	else
        		url = new URL(applet.getCodeBase(),"help/term2392.htm");
            applet.getAppletContext().showDocument( url, "Web Access Help" );
        }
        catch( MalformedURLException e )
        {
        	String msg = getMessage( MSG_WEB_HELP, false );
            displayError( new StringBuffer( msg ).append(
            " " ).append( url ).toString() );
        }
    }

    /**
     * Return to the first available emulation and
     * reset the emulation and the settings.
     */
    public void resetToDefaults()
    {
        if( availableEmulations == null )
            availableEmulations = listAvailableEmulations();
        // Switches to the first available emulation only when the current one differs, and does so
        // before both settings stores are cleared.
        if( emulation.getEmulationId() != availableEmulations[0] )
            setEmulation( availableEmulations[0] );
        emulation.suspendEmulator();
        sessionSettings.clear();
        iniSettings.clear();
        focusScreen();
        readSizeFromIniFile( DFTWID, DFTHGT );
    }


    /**
     * @return The script runner of this session
     */
    public EmulatorCore getScriptRunner()
    {
        return scriptRunner;
    }


    private static String getMessage( int messageID, boolean defaultTable )
    {
        // defaultTable selects table 0; otherwise table 1 is used.
        if( !defaultTable )
            return Language.getString( 1, messageID );
        else
            return Language.getString( 0, messageID );
    }


    /**
     * Handle selection of menu items.
     */
    public void actionPerformed( ActionEvent evt )
    {
        // helpItem is null when it was not built, so the comparison with it then never matches.
        if( evt.getSource() instanceof MenuItem )
        {
            if( evt.getSource() == emulationItem )
            {
                showEmulationDialog();
            }
            else if( evt.getSource()  == reloadItem )
            {
            	reloadSession();
            }
            else if( evt.getSource() == helpItem )
            {
                showWebHelp();
            }
            else if( evt.getSource() == aboutItem )
            {
                showAbout( false );
            }
            else if( evt.getSource() == resetItem )
            {
                // The Reset item only refreshes the emulation; resetToDefaults is not called from
                // this menu.
                resetEmulation();
            }
            else
            {
                return;
            }
        }
    }


    /**
     * Print an error message and show it in the status dialog.
     * If the dialog cannot be created yet, the message is kept
     * until it can be shown.
     * 
     * @param message Message to display
     */
    public void displayError( String message )
    {
        // A null message is ignored; every other message is also printed to standard output.
        if( message == null ) return;
        System.out.println( message );
        if( console == null )
        {
            try
            {
                // If building the dialog throws a NullPointerException, the message is kept in
                // pendingErrors, one per line. console stays null, so the next call tries again.
                console = new MessageDialog( this.frame );
                console.setApp( this );
                console.setDialogTitle( "Example Console Connection Status" );
            }
            catch (NullPointerException e)
            {
                if( pendingErrors != null )
                {
                    pendingErrors += message + '\n';
                }
                else
                    pendingErrors = message + '\n';
                return;
            }
        }
        console.add( message );     
    }


    /**
     * Do whatever housekeeping is necessary to close the session.
     */
    public void doCloseSession()
    {
        if( telnet != null )
        {
            // Disconnects but keeps the Telnet object for the next doConnection.
            telnet.disconnect();
        }
        setTitle( null );
    }


    /**
     * Connect the telnet connection to the given host.
     * 
     * @return <B>true</B> if the connection was made
     */
    public boolean doConnection( String host, int port )
    {
        // The previous connection is dropped even when the host below turns out to be empty.
        if( telnet != null )
        {
            telnet.disconnect();
        }
        System.out.println( "Check host" + '\n');
        if( host != null && !host.equals( "" ) )
        {
            try
            {
                // Needs a Telnet object set through setTelnet, because setEmulation and shutdown
                // set the field to null.
                telnet.setApp( this );
                setBusy( true, MSG_CONNECTING );
                // After the session ID, the Param options are passed in the order 3, 1, 4, 2.
                telnet.connect( host, port, emulation.getDefaultTitle(),
                                options[OPT_SESSION_ID], options[OPT_PARAM3],
                                options[OPT_PARAM1], options[OPT_PARAM4], 
                                options[OPT_PARAM2] );
            }
            catch( UnknownHostException err )
            {
                displayError( new StringBuffer( getMessage( MSG_UNKNOWN_HOST, false ) ).
                    append( "\n" ).append( err.getMessage() ).toString() );
                return false;
            }
            catch( SecurityException err )
            {
                displayError( new StringBuffer( getMessage( MSG_SECURITY_ERROR, false ) ).
                    append( "\n" ).append( err.getMessage() ).toString() );
                return false;
            }
            // IllegalArgumentException: a port outside 0 to 65535
            catch( IOException | IllegalArgumentException err )
            {
                displayError( new StringBuffer( getMessage( MSG_IO_ERROR, false ) ).
                    append( "\n" ).append( err.getMessage() ).toString() );
                return false;
            }
            finally
            {
                // Runs on success and on every failure, ending the busy state begun above.
                setBusy( false, 0 );
            }

            // Stored only after a successful connect, so reconnect repeats the last working host
            // and port, or the Host option if no connect has succeeded yet.
            connectHost = host;
            connectPort = port;
            if( embedded ) setTitle( null );
            focusScreen();
            return true;
        }
        return false;
    }


    /**
     * Load the session, create the emulation and
     * apply the options.
     */
    public void doConstruction()
    {
        // processOptions and setSession must have run first, because options are read below and
        // sessionName is passed to loadSession.
        Integer session = null;
        /*
         * Specify a layout that will resize the emulation
         * screen as the window is resized.
         */
        panel.setLayout( new BorderLayout() );

        /*
         * Fall back to the default session.
         */
        if( !loadSession( sessionName, false ) )
        {
            loadSession( DEFAULT_SESSION, false );
        }

        /*
         * Specify the default background colour.
         */
        int backgroundColour;
        // This local int shadows the Color field of the same name; setBackgroundColour below sets
        // the field. An absent or non-hexadecimal option gives 0, which is black.
        if( options[OPT_BG_COLOUR] == null )
            backgroundColour = 0;
        else
            try
            {
                backgroundColour = Integer.parseInt( options[OPT_BG_COLOUR], 16 );
            }
            catch(NumberFormatException e)
            {
                backgroundColour = 0;
            }
        setBackgroundColour( backgroundColour );

        if( options[OPT_EMULATION] != null )
        {
            // The first name that starts with the option value and whose index is a listed
            // emulation ID wins; for example, "VT" matches "VT100" at index 0. The match is
            // case-sensitive, and names whose IDs are not in emulationIds are passed over.
            for( int i = 0 ; i < emulationNames.length ; i++ )
            {
                if( emulationNames[i].startsWith( options[OPT_EMULATION] ) )
                {
                    for( int j = 0 ; j < emulationIds.length ; j++ )
                    {
                        if( emulationIds[j] == i )
                        {
                            session = new Integer( i );
                            break;
                        }
                    }
                    if( session != null ) break;
                }
            }        
        }

        // A NoClassDefFoundError from setEmulation clears the choice, so the block below falls
        // back to the first available emulation.
        try{
            if( session != null )
            {
                setEmulation( session );
            }
        }
        catch( NoClassDefFoundError e )
        {
            session = null;
        }

        if( session == null )
        {
            // When no emulation class loads, the list is empty and setEmulation is not called.
            availableEmulations = listAvailableEmulations();
            if( availableEmulations.length != 0 )
            {
                setEmulation( availableEmulations[0] );
            }
        }

        if( options[OPT_TITLE] == null )
            windowTitle = getMessage( 11, true );
        else
            windowTitle = options[OPT_TITLE];

        if( options[OPT_SUB_TITLE] != null )
            windowSubtitle = options[OPT_SUB_TITLE];
        else
            windowSubtitle = null;
        setTitle( null );

        // Only a frame-hosted view gets a menu bar, and only while MenuBar is not "Off". An applet
        // shown in the page instead has its frame sized to 800 by 600.
        if( embedded )
        {
            if( options[OPT_MENU_BAR] == null || options[OPT_MENU_BAR].compareTo( "Off" ) != 0 )
                frame.setMenuBar( createMenuBar() );
        }
        else if( frame != null ) readSizeFromIniFile( DFTWID, DFTHGT );

        onOptionsLoaded();

        // A Host option only schedules the connection; connectIfRequested opens it later. A Port
        // that is not a number falls back to 23, the standard telnet port.
        if( options[OPT_HOST] != null )
        {
            doConnect = true;
            connectHost = options[OPT_HOST];
            if( options[OPT_PORT] != null )
            {
                try{
                    connectPort = Integer.parseInt( options[OPT_PORT] );
                }
                catch( NumberFormatException e )
                {
                    connectPort = 23;
                }
            }
        }

        if( options[SCROLLBAR] != null )
            if( options[SCROLLBAR].compareTo( "Off" ) == 0 )
            {
                emulation.getScrollbar().setEnabled( false );
              }

        // "Start" applies only during start-up. The option is cleared once construction is done,
        // so later session and ini loads no longer set loadingSession.
        if( options[OPT_IGNORE_INI_ERRORS] != null &&
            options[OPT_IGNORE_INI_ERRORS].compareTo( "Start" ) == 0 )
        {
            options[OPT_IGNORE_INI_ERRORS] = null;
        }
        if( debug ) System.out.println(
            getElapsedSeconds() + "Done doConstruction" );

        // Errors collected before the status dialog could be created are shown here as one
        // message.
        if( pendingErrors != null )
        {
            displayError( pendingErrors );
            pendingErrors = null;
        }

        // Without keepState, the start page is always 0, overriding any page given earlier.
        if( !keepState )
            emulationPage = 0;

        emulation.getDataSource().setKeepState( keepState );
    }

    /**
     * Terminate connection to the host.
     * If the applet is standalone, exit the program.
     */
    public void doExit()
    {
        // Does nothing before an emulation exists. System.exit is called only for the standalone
        // application, so an applet leaves the browser running.
        if( emulation == null ) return;
        shutdown();
        if( standalone ) System.exit( 0 );
    }


    /**
     * Swap between in-browser and separate frame.
     */
    public void doFlipFlop()
    {
        flipFlop( !embedded );
    }


    /**
     * Move the applet contents into a frame window or back
     * into the web page.
     * @param inApplet <B>true</B> moves the contents into their
     *   own frame window, <B>false</B> back into the web page
     */
    public void flipFlop( boolean inApplet )
    {
        flipFlop( inApplet, true );
    }


    /**
     * Move the applet contents into a frame window or back
     * into the web page.
     * @param inApplet <B>true</B> moves the contents into their
     *   own frame window, <B>false</B> back into the web page
     * @param visible Should the frame window be shown?
     */
    public void flipFlop( boolean inApplet, boolean visible )
    {
        int x;
        int y;
        int width;
        int height;
        // Don't allow flip/flop if running standalone.
        if( standalone )
        {
            return;
        }
        // Nothing happens when the contents are already where they were asked to be.
        if( inApplet != embedded )
        {
            if( inApplet )
            {
                //Move from the web page into the frame window.
                panel.setVisible( false );
                container.remove( panel );
                frame.add( "Center", panel );
                // embedded must be true before setTitle, which returns at once while it is false.
                embedded = true;
                setTitle( null );
                panel.setVisible( true );
                // -1 in a zoom field means the value was not given, so the defaults 20, 10, 800
                // and 600 apply.
                x = ( zoomX == -1 ) ? DEFAULT_X : zoomX;
                y = ( zoomY == -1 ) ? DEFAULT_Y : zoomY;
                width = ( zoomWidth == -1 ) ? DFTWID : zoomWidth;
                height = ( zoomHeight == -1 ) ? DFTHGT : zoomHeight;
                //Keep the frame within the screen.
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // Only the size is clipped to the screen; the position is used as given. On a 1024
                // by 768 screen, a ZoomWidth of 1280 becomes 1024.
                if( width > screen.width ) width = screen.width;
                if( height > screen.height ) height = screen.height;
                frame.setBounds( x, y, width, height );
                frame.validate();
                // processOptions passes false here for UseFrame, so the frame is filled but not
                // shown.
                if( visible ) frame.setVisible( true );
            }
            else
            {
                //Move from the frame window back into the web page.
                frame.setVisible( false );
                frame.remove( panel );
                embedded = false;
                container.add( "Center", panel );
                container.validate();
                container.setVisible( true );
            }
            focusScreen();
        }
    }


    /**
     * Give the keyboard focus to the emulation.
     */
    public void focusScreen()
    {
        if( emulation != null )
        {
            emulation.requestFocus();
        }
    }


    /**
     * @return The applet, or <B>null</B> when running standalone
     */
    public Applet getApplet()
    {
        return standalone ? null : getAppletObject();
    }


    /**
     * Get the frame window in which this output is displayed.
     * 
     * @return Frame object
     */
    public Frame getFrame()
    {
        return frame;
    }

    private String getProperty( String code ) throws SecurityException
    {
        return System.getProperty( code );
    }


    /**
    * Test to determine whether this applet's contents
    * are in their own frame or appear in the web page.
    * 
    * @return <B>true</B> if we are in our own separate
    *    window frame, <B>false</B> if we are an applet
    */
    public boolean hasAFrame()
    {
        return embedded;
    }


    /**
     * @return <B>true</B> if the emulation is showing
     */
    public boolean isShowing()
    {
        if( !emulation.isShowing() )
            return false;
        else
            return true;
    }


    /**
     * Create the settings of the ini file.
     */
    public void openIniFile()
    {
        
        if( options[OPT_IGNORE_INI_ERRORS] != null &&
            options[OPT_IGNORE_INI_ERRORS].compareTo( "Off" ) != 0 )
            loadingSession = true;
        // Ini values are opened with overwrite false, while session values use true.
        iniSettings = openSettings( INI_FILE_NAME, false );
        if( iniSettings == null ) iniSettings = new DirtyTable( false );
        loadingSession = false;
        
    }


    /**
     * Read the options from the parameters of the applet tag.
     * 
     * @param applet Applet whose parameters are read
     */
    public void processOptions( Applet applet )
    {
        int i;

        // Parameters missing from the applet tag leave their entry null.
        for( i = 0; i < optionCount; i++ )
        {
            options[i] = applet.getParameter( optionNames[i] );
        }
        // A different AppVersion only produces three messages; start-up continues.
        String localVersionId = version.buildId.trim();
        String serverVersionId = options[OPT_APP_VERSION] == null ? null : options[OPT_APP_VERSION].trim();
        if( serverVersionId != null && localVersionId.compareTo( serverVersionId ) != 0 )
        {
            displayError( "Server applet version is " + serverVersionId + "." );
            displayError( "Local applet version is " + localVersionId + "." );
            displayError( "Applet version mismatch. Close browser and retry" );
        }

        if( options[OPT_EXIT_ON_CLOSE] != null )
        {
            // Words are turned into the digit codes used on the command line: Off becomes 0, On
            // becomes 1 and Connect becomes 2. Any other value is reported and cleared.
            if( options[OPT_EXIT_ON_CLOSE].compareTo( "Off" ) == 0 )
                options[OPT_EXIT_ON_CLOSE] = "0";
            else if( options[OPT_EXIT_ON_CLOSE].compareTo( "On" ) == 0 )
                options[OPT_EXIT_ON_CLOSE] = "1";
            else if( options[OPT_EXIT_ON_CLOSE].compareTo( "Connect" ) == 0 )
                options[OPT_EXIT_ON_CLOSE] = "2";
            else
            {
                System.out.println( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + optionNames[OPT_EXIT_ON_CLOSE] );
                options[OPT_EXIT_ON_CLOSE] = null;
            }
        }
        // National set to "On" turns on keepState, and only then can PCLanguage set the start
        // page.
        if( options[OPT_NATIONAL] != null &&
            options[OPT_NATIONAL].compareTo( "On" ) == 0 ) keepState = true;

        if( !keepState )
            emulationPage = 0;
        else
        if( options[OPT_PC_LANGUAGE] != null )
        {
            try
            {
                emulationPage = Integer.parseInt( options[OPT_PC_LANGUAGE] );
                // A page outside 0 to 16, or text that is not a number, gives page 0.
                if( emulationPage < 0 || emulationPage > 16 )
                {
                    emulationPage = 0;
                    System.out.println( getMessage( MSG_INVALID_OPTION, false ) +
                        " " + optionNames[OPT_PC_LANGUAGE] );
                }
            }
            catch( NumberFormatException e )
            {
                emulationPage = 0;
                displayError( getMessage( MSG_INVALID_OPTION, false ) + " " +
                    optionNames[OPT_PC_LANGUAGE] );
            }
        }

        if( options[OPT_HISTORY_BUFFER] != null )
        {
            try
            {
                historySize = Integer.parseInt( options[OPT_HISTORY_BUFFER] );
                // A size outside 0 to 999 is reported but kept. Text that is not a number restores
                // -1, meaning 500 lines.
                if( historySize < 0 || historySize > 999 )
                {
                    System.out.println( getMessage( MSG_INVALID_OPTION, false ) +
                        " " + optionNames[OPT_HISTORY_BUFFER] );
                }
            }
            catch( NumberFormatException e )
            {
                historySize = -1;
                displayError( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + optionNames[OPT_HISTORY_BUFFER] );
            }
        }

        // Text that is not a number leaves -1, which flipFlop replaces with its default. The same
        // holds for the three zoom values below.
        if( options[OPT_ZOOM_X] != null )
        {
            try
            {
                zoomX = Integer.parseInt( options[OPT_ZOOM_X] );
            }
            catch( NumberFormatException e )
            {
                zoomX = -1;
                displayError( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + optionNames[OPT_ZOOM_X] );
            }
        }

        if( options[OPT_ZOOM_Y] != null )
        {
            try
            {
                zoomY = Integer.parseInt( options[OPT_ZOOM_Y] );
            }
            catch( NumberFormatException e )
            {
                zoomY = -1;
                displayError( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + optionNames[OPT_ZOOM_Y] );
            }
        }

        if( options[OPT_ZOOM_WIDTH] != null )
        {
            try
            {
                zoomWidth = Integer.parseInt( options[OPT_ZOOM_WIDTH] );
            }
            catch( NumberFormatException e )
            {
                zoomWidth = -1;
                displayError( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + optionNames[OPT_ZOOM_WIDTH] );
            }
        }

        if( options[OPT_ZOOM_HEIGHT] != null )
        {
            try
            {
                zoomHeight = Integer.parseInt( options[OPT_ZOOM_HEIGHT] );
            }
            catch( NumberFormatException e )
            {
                zoomHeight = -1;
                displayError( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + optionNames[OPT_ZOOM_HEIGHT] );
            }
        }

        // UseFrame set to "On" moves the contents into the frame without showing it.
        if( options[OPT_USE_FRAME] != null && options[OPT_USE_FRAME].compareTo( "On" ) == 0 )
            flipFlop( true, false );

        if( options[OPT_DEBUG] != null &&
            options[OPT_DEBUG].compareTo( "On" ) == 0 )
            debug = true;

        if( options[OPT_EMULATION] != null )
        {
            // Only the exact text "vt100" selects type 0, and any other value selects 1. Without
            // the option, the type from the constructor is kept, which is 1 by default.
            if( options[OPT_EMULATION].compareTo( "vt100" ) == 0 )
                emulationType = 0;
            else
                emulationType = 1;
        }

        if( emulationType == 0 )
        {
            // The option is rewritten to "VT100" or "HP", the text that doConstruction matches
            // against emulationNames.
            setOption( OPT_EMULATION, "VT100" );
        }
        else
        {
            setOption( OPT_EMULATION, "HP" );
        }
    }


    /**
     * Process the options given on the command line.
     * 
     * @param args An array containing the command arguments
     */
    public void processOptions( String[] args )
    {
        int             i, j;

        for( i = 0; i < args.length; i ++ )
        {
            // An argument without a leading '-' is not a key. A lone "-" is reported as invalid.
            if( args[i].charAt(0) != '-' )
            {
                int colon = args[i].indexOf(':');
                if( colon == -1 )
                {
                    // The whole argument is the host.
                    options[OPT_HOST] = args[i];
                }
                else
                {
                    // For "a:b", "a" is the host and "b" the port. Only the first colon splits.
                    options[OPT_HOST] = args[i].substring( 0, colon );
                    options[OPT_PORT] = args[i].substring( colon + 1 );
                }
            }
            else if( args[i].length() != 1 )
            {
                boolean invalid = false;
                // Every key is tried; matching does not stop at the first key that fits.
                for( j = 0; j < commandLineKeyCount; j++ )
                {
                    // Keys ending in '*' take a value
                    int optionNumber = commandLineKeys[j].indexOf( '*' );
                    String keyName;
                    if( optionNumber != -1 )
                    {
                        keyName = commandLineKeys[j].substring( 0, optionNumber );
                    }
                    else
                        keyName = commandLineKeys[j];
                    // Keys are matched as prefixes of the text after the '-', so "-bl3" matches
                    // "bl" and the rest of the argument is the value.
                    if( args[i].substring( 1 ).startsWith( keyName ) )
                    {
                        switch( j )
                        {
                        case OPT_BUTTON_LEVELS:
                            // Values after a two-letter key start at index 3, so "-bl3" gives "3".
                            // Only a single digit from 0 to 4 is kept.
                            options[j] = args[i].substring( 3 );
                            if( options[j].length() != 1 )
                            {
                                // invalid marks the argument for the message printed after the
                                // key loop.
                                invalid = true;
                                options[j] = null;
                            }
                            else
                            {
                                char code = options[j].charAt( 0 );
                                if( code < '0' || code > '4' )
                                {
                                    invalid = true;
                                    options[j] = null;
                                }
                            }
                            break;
                        case OPT_MENU_BAR:
                        case OPT_TOOL_BAR:
                        case OPT_WARN_ON_EXIT:
                        case SCROLLBAR:
                            options[j] = "Off";
                            break;

                        case OPT_TITLE:
                        case OPT_LICENSE:
                        case OPT_INI_FILE_DIR:
                        case OPT_EMULATION:
                            // Values after a one-letter key start at index 2: "-tMy Term" gives
                            // "My Term", and a bare "-E" gives an empty string.
                            options[j] = args[i].substring( 2 );
                            break;

                        case OPT_EXIT_ON_CLOSE:
                            // "-e" with nothing after it means "0". Only a single digit from 0 to
                            // 2 is kept, the same codes that processOptions(Applet) uses for Off,
                            // On and Connect.
                            options[j] = args[i].substring( 2 );
                            if( options[j].length() == 0 )
                                options[j] = "0";
                            if( options[j].length() != 1 )
                            {
                                invalid = true;
                                options[j] = null;
                            }
                            else
                            {
                                char code = options[j].charAt( 0 );
                                if( code < '0' || code > '2' )
                                {
                                    invalid = true;
                                    options[j] = null;
                                }
                                
                            }
                            break;

                        case OPT_PC_LANGUAGE:
                            // "-pl" takes a page number after the key even though its entry has no
                            // '*', so "-pl5" gives page 5. A value outside 0 to 16, or text that
                            // is not a number, resets the page to 0.
                            options[j] = args[i].substring( 3 );
                            try{
                                emulationPage = Integer.parseInt( options[j] );
                                if( emulationPage < 0 || emulationPage > 16)
                                {
                                    emulationPage = 0;
                                    displayError(
                                    getMessage( MSG_INVALID_OPTION, false ) +
                                    " " + args[i] );
                                }
                            }
                            catch(NumberFormatException e)
                            {
                                emulationPage = 0; 
                                displayError(
                                    getMessage( MSG_INVALID_OPTION, false ) +
                                    " " + args[i] );
                            }
                            break;

                        case OPT_SESSION:
                        case OPT_SUB_TITLE:
                        case OPT_SCRIPT:
                            options[j] = args[i].substring( 3 );
                            break;

                        case OPT_HISTORY_BUFFER:
                            options[j] = args[i].substring( 3 );
                            try
                            {
                                // A number outside 0 to 999 is reported but stays in historySize.
                                // Text that is not a number restores -1, meaning 500 lines, and
                                // clears the option.
                                historySize = Integer.parseInt( options[j] );
                                if( historySize < 0 || historySize > 999 )
                                {
                                    displayError(
                                    getMessage( MSG_INVALID_OPTION, false ) +
                                    " " + args[i] );
                                }
                            }
                            catch(NumberFormatException e)
                            {
                                historySize = -1;
                                options[j] = null;
                                displayError(
                                    getMessage( MSG_INVALID_OPTION, false ) +
                                    " " + args[i] );
                            }
                            break;

                        case OPT_DEBUG:
                            debug = true;
                            break;

                        case OPT_BG_COLOUR:
                            options[j] = args[i].substring( 3 );
                            try
                            {
                                // The value is hexadecimal RGB, as in "-bgFF8000". parseInt with
                                // radix 16 also accepts a leading '-', so "-bg-1" reaches the
                                // range check. A value outside 0 to 0xFFFFFF is reported but kept.
                                int ii =
                                    Integer.parseInt( options[j], 16 );
                                if( ii < 0 || ii > 0xFFFFFF )
                                {
                                    displayError(
                                    getMessage( MSG_INVALID_OPTION, false )
                                    + " " + args[i] );
                                }
                            }
                            catch(NumberFormatException e)
                            {
                                options[j] = null;
                                displayError(
                                    getMessage( MSG_INVALID_OPTION, false )
                                    + " " + args[i] );
                            }
                            break;

                        case OPT_NATIONAL:
                            options[j] = "On";
                            keepState = true;
                            break;

                        default:
                            break;
                         }
                    }
                }

                // Prints the invalid-option message when a value check above set invalid.
                if( invalid )
                    System.out.println( getMessage( MSG_INVALID_OPTION, false )
                        + " " + args[i] );
            }
            else
                System.out.println( getMessage( MSG_INVALID_OPTION, false ) +
                    " " + args[i] );
        }
    }


    /**
     * Set the size of the frame window.
     * 
     * @param width Width of the viewing area
     * @param height Height of the viewing area
     */
    public void readSizeFromIniFile( int width, int height )
    {
        // Sets the frame to exactly the given size; nothing is read here.
        frame.setSize( width, height );
    }


    public void run()
    {
    }

    public void setBackspaceKeyAsDelete( boolean enabled )
    {
        getEmulation().getCurrentBuffer().setBackspaceKeyAsDelete( enabled );
    }

    /**
     * Set the value of an option
     * 
     * @param index Option number
     * @param value New value of the option
     */
    public void setOption( int index, String value )
    {
        // An index outside the options array is ignored.
        if( index < 0 || index >= options.length )
            return;
        else
            options[index] = value;
    }

    public void setSession( String sessionID )
    {
        // With no ID, the Session option is used if present. Otherwise "default" is chosen on
        // first use without connecting, or an existing name is kept and a connection is requested.
        // An explicit ID always requests a connection.
        if( sessionID == null )
        {
            if( options[OPT_SESSION] == null )
            {
                if( sessionName == null )
                {
                    sessionName = DEFAULT_SESSION;
                }
                else
                    doConnect = true;
                }
            else
            {
                sessionName = options[OPT_SESSION];
                doConnect = true;
            }
        }
        else        
        {
            sessionName = sessionID;
            doConnect = true;
        }

        // Set on every call; setEmulation clears it.
        sessionRequested = true;
    }

    public void setTelnet( Telnet telnet )
    {
        this.telnet = telnet;
    }


    /**
     * Update the title of the frame window with the
     * session name.
     * 
     * @param code Text appended to the title
     */
    public void setTitle( String code )
    {
        // With windowTitle "Term", session "lab" and code "x", the title is "Term (lab) x". With
        // no session and no code, it is "Term" followed by one space.
        String title = " ";
        // Does nothing unless the contents are shown in the frame window.
        if( !embedded ) return;
        // A subtitle replaces both the session name and the code, giving "Term - Sub".
        if( windowSubtitle != null )
        {
            frame.setTitle( windowTitle + " - " + windowSubtitle );
            return;
        }
        if( sessionName != null )
        {
            // The session named "default" shows the localized default-session text instead of its
            // name.
            if( sessionName.compareTo( "default" ) == 0 )
                title += "(" + getMessage( MSG_DEFAULT_SESSION, false ) + ")";
            else
                title += "(" + sessionName + ")";
        }
        if( code != null ) title += " " + code;
        frame.setTitle( windowTitle + title );
    }


    public void setZoom( int x, int y, int width, int height )
    {
        // -1 in any field makes flipFlop use its default for that value.
        zoomX = x;
        zoomY = y;
        zoomWidth = width;
        zoomHeight = height;
    }
}
