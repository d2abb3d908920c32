/*
 * Runs a terminal-emulator front end either standalone inside a caller's Frame or as an applet
 * embedded in a host Panel, with the same mainPanel moved between the two. Startup takes options
 * into optionValues from applet parameters or command-line arguments. doConstruction then loads
 * the session, picks and loads an emulation class by reflection, sets the title and menu bar, and
 * records a pending host that checkPendingConnect later dials through the Telnet given to
 * setTelnet. changeEmulation swaps the emulation in place, shutting the Telnet down first. Long
 * steps bracket themselves with showStatus, whose shared counter keeps the wait cursor until the
 * outermost step ends.
 */
package ralbetro.TeemWorld;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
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

import ralbetro.TeemWorld.Display.AABS;
import ralbetro.TeemWorld.Emulator.AACB;
import ralbetro.TeemWorld.Emulator.AACD;
import ralbetro.TeemWorld.Emulator.AACF;
import ralbetro.TeemWorld.Emulator.AACG;
import ralbetro.TeemWorld.Emulator.AACL;
import ralbetro.TeemWorld.Emulator.AACQ;
import ralbetro.TeemWorld.VT100.AAEV;
import ralbetro.TeemWorld.utils.AADS;
import ralbetro.TeemWorld.utils.AADT;
import ralbetro.TeemWorld.utils.AADU;
import ralbetro.TeemWorld.utils.AADW;
import ralbetro.TeemWorld.utils.Telnet;

public class TeemWorldApp implements Runnable, ActionListener
{
    /**
     * When false, loadFontList cuts fontNames down to its first entry.
     */
    public boolean      allFonts        = true;
    public String       fontName        = "Monospaced";
    public String [] fontNames       = null;

    /**
     * Created in initialize and released by shutdown through destroy.
     */
    private AADW   language;
    
    public Telnet       telnet;       
    public AADU  sessionIni;  
    public AADU  iniFile;     
    
    /**
     * Base directory for openResource in standalone mode; resolveBase sets it once, using "" when
     * no IniFileDir option is given.
     */
    private String      localDir;
    private StringBuffer   messages;
    /**
     * Base URL for openResource in applet mode, taken from the applet's code base by resolveBase.
     */
    private URL            codeBase;
    
    public AABS emulation;

    private boolean reservedC       = false;
    /**
     * Raised only while loadSession or openIniFile reads a file, and only when IgnoreIniErrors is
     * set to anything other than "Off".
     */
    private boolean loadingSession  = false;
    private AADS errorWindow;
    /**
     * Collects messages, one per line, that arrive while the error window cannot be built;
     * doConstruction passes them back through displayError and then clears the field.
     */
    private String pendingErrors    = null;
    private boolean debug       = false;
    /**
     * Cursor captured when busyCount goes from 0 to 1, so nested busy steps never overwrite it
     * with the wait cursor.
     */
    private Cursor   savedCursor;
    /**
     * Nesting depth of showStatus(true, …) calls; only the first raise and the last release change
     * the cursor and the applet status line.
     */
    private int      busyCount      = 0;

    private String    sessionName;
    private String    sessionFileName;
    private boolean   sessionSet;
    
    public static final String SESSION   = "Session";
    public static final String STARTUP   = "Startup";
    private static final String EMULATION = "Emulation";
    public static final String OPTION    = "Option";
    
    private static final String SCREEN_POSITION = "Screen Position";
    private static final String POS_X    = "X";
    private static final String POS_Y    = "Y";
    private static final String WIDTH    = "Width";
    private static final String HEIGHT   = "Height";
    
    public static final int DEFAULT_X   = 20;
    public static final int DEFAULT_Y   = 10;
    public static final int DFTWID   = 800;
    public static final int DFTHGT  = 600;
    
    /**
     * Set by doConstruction when a Host option exists and by setSession; checkPendingConnect
     * clears it before dialling, so a failed attempt is not retried on the next call.
     */
    private boolean  doConnect       = false;
    private String   connectHost;
    /**
     * Port used when the Port option is absent or is not a base-10 integer.
     */
    private int      connectPort     = 23;
    private boolean  reservedA       = false;
    /**
     * True while changeEmulation is replacing the emulation; isBusy reports it.
     */
    private boolean  busy            = false;
    
    public int       pcLanguage      = 0;
    public boolean   national        = false;
    
    public static final int  DEFAULT_HISTORY = 500;
    /**
     * -1 means no valid HistoryBuffer value was parsed; getHistorySize then returns
     * DEFAULT_HISTORY.
     */
    private int      historySize     = -1;
    private String   archive         = null;
    /**
     * Language mode applied at the end of doConstruction; -1 means none was given, and the
     * five-argument constructor sets it only for values 0 to 13.
     */
    private int      initialLanguage = -1;
    
    public static final int    MODE_VT100       = 0;
    public static final int    MODE_HPTERM      = 1;
    public static final int    MODE_VT100_PLUS  = 2;
    public static final int    MODE_VT_UTF8     = 3;
    
    /**
     * Indexed by mode: position 0 is MODE_VT100, 1 MODE_HPTERM, 2 MODE_VT100_PLUS and 3
     * MODE_VT_UTF8. doConstruction relies on this when it turns a name match at index i straight
     * into mode i.
     */
    public static final String   [] EMULATION_NAMES =  
    	{"VT100", "HPTERM", "VT100+", "VT-UTF8"};
    /**
     * EMULATION_IDS[i] is the mode that row i of EMULATION_CLASSES implements; for example, row 0
     * (the Hp70092 class) is mode 1, MODE_HPTERM.
     */
    private static final int     [] EMULATION_IDS =    
    	{1, 0, 2, 3};
    /**
     * Each row holds a package and a simple class name, joined with "." before Class.forName; the
     * row order follows EMULATION_IDS, not the mode numbers.
     */
    private static final String  [][] EMULATION_CLASSES =                    
        {  {"ralbetro.TeemWorld.Hp70092",  "AADK"},                                                 
           {"ralbetro.TeemWorld.VT100",    "AAEV"},                                                 
           {"ralbetro.TeemWorld.VT100",    "Vt100PlusTerminal"},                                                 
           {"ralbetro.TeemWorld.VT100",    "VtUtf8Terminal"}                                                
        };
    
    /**
     * Cache filled on the first getAvailableEmulations call and reused after that.
     */
    private int [] availableEmulations;
    private int  emulationType = MODE_VT100_PLUS;
    private boolean emulationTypeGiven = false;
    private boolean menuBuilt       = false;
    private MenuItem menuSession;
    private MenuItem menuFileOther;
    private MenuItem menuDialog; 
    private MenuItem menuSpare;
    private MenuItem menuHelp;   
    private MenuItem menuSettings;  
    
    /**
     * shortOptions[i] is the command-line form of optionNames[i] for indices 0 to 17, because
     * processOptions(String[]) switches on i with the OPT_ constants. A trailing '*' means a value
     * follows the prefix directly; options past index 17 have no command-line form.
     */
    private static final String [] shortOptions = 
        { "bl*",         "mb",             "l",          "t*",          
          "e*",          "J",              "pl",         "sb",          
          "se*",         "hb*",            "st*",        "debug",       
          "L*",          "I*",             "E*",         "sc*",         
          "bg*", "na" 
        };
        
    /**
     * Each name is read as an applet parameter, and its position is the OPT_ index under which the
     * value lands in optionValues.
     */
    private static final String [] optionNames =                           
        { "ButtonLevels",   "MenuBar",          "ToolBar",          "Title",                      
          "ExitOnClose",    "WarnOnExit",       "PCLanguage",       "ScrollBar",                  
          "Session",        "HistoryBuffer",    "SubTitle",         "Debug",                      
          "License",        "IniFileDir",       "Emulation",        "Script",                     
          "bgColour",       "National",        
          "ZoomX",          "ZoomY",            "ZoomWidth",        "ZoomHeight", "UseFrame",               
          "IgnoreIniErrors", "AllowWrite", 
          "Host", "Port", "SessionID", "Param1","Param2","Param3", "Param4","AppVersion",           
          "RalbetroVersion", "UseFrameToggle"                                                       
         };
        
    private static final int optionCount      = optionNames.length;                    
    private static final int shortOptionCount = shortOptions.length;                   
    /**
     * Holds raw option text, or null when the option is not given; some entries are rewritten,
     * such as ExitOnClose to "0", "1" or "2" and Emulation to a canonical name.
     */
    private String [] optionValues = new String[optionCount];                
    
    private static final int OPT_BUTTON_LEVELS      = 0;  
    private static final int OPT_MENU_BAR           = 1;  
    private static final int OPT_TOOL_BAR           = 2;  
    private static final int OPT_TITLE              = 3;  
    private static final int OPT_EXIT_ON_CLOSE      = 4;  
    private static final int OPT_WARN_ON_EXIT       = 5;  
    private static final int OPT_PC_LANGUAGE        = 6;  
    private static final int SCROLLBAR         = 7;  
    private static final int OPT_SESSION            = 8;  
    private static final int OPT_HISTORY_BUFFER     = 9;  
    private static final int OPT_SUB_TITLE          = 10; 
    private static final int OPT_DEBUG              = 11; 
    private static final int OPT_LICENSE            = 12; 
    private static final int OPT_INI_FILE_DIR       = 13; 
    public static final int OPT_EMULATION         = 14; 
    private static final int OPT_SCRIPT             = 15; 
    private static final int OPT_BG_COLOUR          = 16; 
    private static final int OPT_NATIONAL           = 17; 
    private static final int OPT_ZOOM_X             = 18; 
    private static final int OPT_ZOOM_Y             = 19; 
    private static final int OPT_ZOOM_WIDTH         = 20; 
    private static final int OPT_ZOOM_HEIGHT        = 21; 
    private static final int OPT_USE_FRAME          = 22; 
    private static final int OPT_IGNORE_INI_ERRORS  = 23; 
    private static final int OPT_ALLOW_WRITE        = 24; 
    private static final int OPT_HOST               = 25; 
    private static final int OPT_PORT               = 26; 
    private static final int OPT_SESSION_ID         = 27; 
    private static final int OPT_PARAM1             = 28; 
    private static final int OPT_PARAM2             = 29; 
    private static final int OPT_PARAM3             = 30; 
    private static final int OPT_PARAM4             = 31; 
    private static final int OPT_APP_VERSION        = 32; 
    private static final int OPT_RALBETRO_VERSION    = 33; 
    private static final int OPT_USE_FRAME_TOGGLE   = 34;
    
    public  static final String  DEFAULT_SESSION     = "default";
    private static final String  INI_FILE_NAME       =  "TeemWorld.ini";
    private static final String  SESSION_FILE_NAME   =  "TeemWorld.wsp";
    
    private static final int      MSG_FILE_MENU_ALT = 0;
    private static final int      MSG_SECOND_MENU   = 2;
    private static final int      MSG_HELP_MENU     = 3;
    public static final int      MSG_UNUSED_4      = 4;
    public static final int      MSG_SESSION_ITEM  = 5;
    public static final int      MSG_OPTIONS_ITEM  = 12;
    public static final int      MSG_HELP_ITEM     = 19;
    public static final int      MSG_SETTINGS_ITEM = 21;
    private static final int      MSG_INVALID_OPTION = 37;
    private static final int      MSG_DEFAULT_NAME   = 54;
    public static final int      MSG_UNUSED_55      = 55;
    public static final int      MSG_FILE_OTHER_ITEM= 57;
    private static final int      MSG_UNUSED_59      = 59;
    private static final int      MSG_UNKNOWN_HOST   = 60;
    private static final int      MSG_UNKNOWN_HOST_ERR = 61;
    private static final int      MSG_CONNECT_IO_ERROR = 62;
    public static final int       MSG_SECURITY_ERROR   = 65;
    private static final int      MSG_CONNECTING       = 74;
    private static final int      MSG_LOADING_DIALOG   = 75;
    private static final int      MSG_CLOSING          = 77;
    private static final int      MSG_HELP_ERROR       = 78;
    private static final int      MSG_UNUSED_79        = 79; 
    private static final int      MSG_UNUSED_80        = 80; 
    private static final int      MSG_UNUSED_81        = 81; 
    private static final int      MSG_UNUSED_82        = 82; 
    private static final int      MSG_UNUSED_83        = 83;
    
    public static final int MSG_FILE_MENU     = 0;
    public static final int MSG_ONE           = 1;
    public static final int    MSG_UNUSED_8   = 8;
    public static final int    MSG_UNUSED_10  = 10;
    public static final int    MSG_TITLE      = 11;
    public static final int    MSG_UNUSED_14  = 14; 
    public static final int    MSG_UNUSED_15  = 15; 


    /**
     * Open dialogs by slot: slot 1 holds the options dialog and slot OPT_EMULATION (14, the last
     * slot) holds the settings dialog. A non-null slot makes the show methods refocus the dialog
     * instead of creating another.
     */
    private Dialog [] dialogs = new Dialog[15];                          
    private boolean reservedB = false;
    private String titlePrefix; 
    private String titleSuffix;
    public  boolean standalone;
    public  boolean framed;
    
    public Applet applet     = null;  
    private long         startTime   = -1;
    /**
     * The panel that holds the emulation's component; flipFlop moves it between hostPanel and
     * frame.
     */
    private Container       mainPanel;
    private Container       hostPanel;
    
    public Frame            frame;
    private AADS errorDialog;
    
    public AACQ helperWindow = null;
    
    public Color           bgColour;
    
    public boolean        isNetscape  = false;
    
    /**
     * Placement used when flipFlop moves the panel into the frame; -1 in any of the four zoom
     * fields selects DEFAULT_X, DEFAULT_Y, DFTWID or DFTHGT.
     */
    private int zoomX = -1;
    private int zoomY = -1;
    private int zoomWidth = -1;
    private int zoomHeight = -1;

    /**
     * Each pair maps a placeholder to the system property that replaces it in expandVariables.
     */
    private String [][] substitutions =  {       
                                          { "${HOME}",   "user.home" },
                                          { "${CWD}",    "user.dir"  },
                                          { "${USER}",   "user.name" }
                                        };
    /**
     * Adds an initial language mode on top of the four-argument form. It is kept only when the
     * pcLanguage given did not turn national on, and only for 0 to 13.
     */
    public  TeemWorldApp(Applet applet, Panel panel, 
                                         int emulationType, int pcLanguage, 
                                         int initialLanguage) 
    {    
        // Runs the whole constructor chain first, so national has already been derived from
        // pcLanguage when it is tested here.
        this(applet, panel, emulationType, pcLanguage);
        if (national == false                    && 
              initialLanguage >= 0 && initialLanguage <= 13 ) 
        {
            this.initialLanguage = initialLanguage;
        }
    }
    
    public  TeemWorldApp(Applet applet, Panel panel, 
                                         int emulationType, int pcLanguage) 
    {    
        // initialize has already run inside this call, so the fields set below cannot affect it.
        this(applet, panel);
        this.emulationType = emulationType;
        emulationTypeGiven = true;
        
        // A value outside 0 to 15 leaves pcLanguage at 0; for example, 20 gives pcLanguage 0 and
        // national false.
        if (pcLanguage >= 0 && pcLanguage < 16)
        {
            this.pcLanguage = pcLanguage;
        }
        national = (this.pcLanguage != 0);
    }
    
    /**
     * Applet form: the caller's panel receives mainPanel, and initialize creates a separate AAAC
     * frame for the framed mode.
     */
    public  TeemWorldApp(Applet applet, Panel panel) 
    {    
         this.applet = applet;
         hostPanel = panel;
         standalone = false;
         initialize();
    }
   
    /**
     * Standalone form: mainPanel goes straight into the caller's frame, and the frame is treated
     * as framed from the start.
     */
    public  TeemWorldApp(Frame frame) 
    {   
        this.frame = frame;
        standalone = true;
         
        initialize();
    }
    
    /**
     * The first call fixes the start time and returns 0.0; a call 2500 ms later returns 2.5.
     */
    public double elapsedSeconds()
    {
        if ( startTime == -1 )
        {
            startTime = (new Date()).getTime();
            return (0.0);
        }
        return ((double)((new Date()).getTime()-startTime)/1000.0);
    }
    
    public void setBgColour(int colour) 
    {
        bgColour = new Color(colour);
    }
        
    public Color getBgColour()
    {
       return ( bgColour );
    }
    
    /**
     * Does nothing until an emulation exists, because doConnection reads the emulation's settings
     * when it connects.
     */
    public void checkPendingConnect()
    {
        if ( emulation == null )  return;
        
        if (doConnect && connectHost != null  && !connectHost.equals("") )
        {
            doConnect = false;
            if ( doConnection(connectHost, connectPort) == true ) 
            { 
                focusScreen(); 
            }
        }
   
    }
  
    /**
     * The mode changes only when the emulation's AJd().ABN() check passes and language is within 0
     * to 13; other values are ignored without a message.
     */
    public void setNationalLanguage(int language)
    {
        if (emulation.AJd().ABN())
        {
            if (language >= 0 && language <= 13)
            {
                emulation.AJR().setMode(language);
            }
        }
    }
    
    public boolean isBusy() { return busy; }
    
    /**
     * Swaps the active emulation in place, carrying the old component's size over to the new one
     * (800 by 500 when no emulation exists yet). The Telnet is shut down and dropped, so a new one
     * must be given through setTelnet before connecting again.
     */
    public void changeEmulation(int type)
    { 
        int      xSave  = 800;
        int      ySave  = 500;
        
        sessionSet = false;
        
        busy = true;
        if (emulation != null)
        {
            // The session is closed and the old size read before AJw and AJE run on the old
            // emulation.
            doCloseSession();
            Dimension size;
            size = emulation.getSize();
            
            xSave = size.width;
            ySave = size.height;
            emulation.AJw();
            
            emulation.AJE();
            showStatus(true, MSG_CLOSING);
            // Empties the panel so only the new emulation's component is added under "Center"
            // below.
            mainPanel.removeAll();
        }
               
        if (telnet != null)
        {
            telnet.shutdown();
            telnet = null;
        }
        
        try 
        { 
            emulation = loadEmulation(type); 
        } 
        catch (Throwable e) 
        { 
            // busy and the status counter are reset before rethrowing, so a failed load leaves no
            // wait cursor behind.
            busy = false;
            showStatus(false, 0);
            throw new NoClassDefFoundError( e.getMessage() ); 
        }
       
        // Construction gets the saved size, and setSize below applies it again to the component
        // after it is added to the panel.
        emulation.doConstruction(xSave, ySave, 0);
        mainPanel.add("Center", emulation.AJK());
        
        emulation.setSize(xSave, ySave);
        mainPanel.doLayout();   
        mainPanel.repaint();        
        emulation.doLayout();
        
        busy = false;
        showStatus(false, 0);
       
        // Returns keyboard focus to the new emulation.
        focusScreen();
    }
    /**
     * Finds the entry of EMULATION_IDS equal to type and creates that class; MODE_VT100 loads
     * "ralbetro.TeemWorld.VT100.AAEV". The instance is also stored in the emulation field. A
     * failure, or an unknown type, surfaces as NoClassDefFoundError, which doConstruction catches
     * to fall back.
     */
    private AABS loadEmulation(int type) 
    {                                           
        for (int i = 0; i < EMULATION_IDS.length; i+=1 ) 
        {
            if ( EMULATION_IDS[i] == type  ) 
            {
                try 
                {
                    emulation = (AABS) 
                               Class.forName( EMULATION_CLASSES[i][0] + "." + 
                                              EMULATION_CLASSES[i][1]       ). 
                                              newInstance();
                    
                    emulation.AAt(this, mainPanel);             
                    return emulation;
                }
                catch ( Exception exception )
                {
                        System.out.println( "loadEmulation failed\n"                                
                                                                                        
                                            + exception.getMessage()                    );      
                        throw new NoClassDefFoundError( "loadEmulation failed\n"        
                                                                                        
                                                        + exception.getMessage()        );      
                } 
            }
        }
        throw new NoClassDefFoundError( "LoadEmulation. Not Found");
    }
    /**
     * True only when the Telnet reports a connection and WarnOnExit is not exactly "Off"; an
     * absent option counts as on.
     */
    public boolean shouldWarnOnExit() 
    {
        return (telnet.connected() == true                    && 
                              (optionValues[OPT_WARN_ON_EXIT] == null || 
                                optionValues[OPT_WARN_ON_EXIT].compareTo("Off") != 0 ));
    }
  
    /**
     * preferHost is not read, and the result is true whatever connect achieves; the connection
     * reuses the last stored host and port.
     */
    public boolean reconnectWith(int emulation, boolean preferHost) 
    {
        changeEmulation(emulation);
        connect();
        return (true);
    }
    
    public void initialize()
    {   
        // The vendor string is lowercased first, so the check ignores case.
        isNetscape = System.getProperty("java.vendor").
                                        toLowerCase() .indexOf("netscape") > -1;
        
        mainPanel = new Panel();
        // In standalone mode there is no applet, and the given frame hosts the panel from the
        // start.
        if (standalone) 
        {
            applet = null;
            frame.add("Center", mainPanel);
            framed = true;
        } 
        else 
        {
            frame  = new AAAC(this);
            framed = false;
            hostPanel.setLayout( new BorderLayout());
            hostPanel.add( "Center", mainPanel);
            
            // Archive is the only applet parameter read here; the other options are read by
            // processOptions(Applet).
            archive = applet.getParameter("Archive");
        }
        
        if (debug == true) 
        {
            System.out.print(elapsedSeconds() + "\t" + "new\tLanguage() ");
        }
        language = new AADW("Test");
        if (debug == true) System.out.println("done.");     
    }
    
    /**
     * For example, 120 from HistoryBuffer is returned as given, while an unset value (-1) returns
     * 500.
     */
    public int getHistorySize() 
    {
        return historySize == -1 ? DEFAULT_HISTORY : historySize;
    }
  
    public String getArchive() 
    {
        return archive;
    }
  
    public boolean isDebug() 
    {
        if (debug == true) 
        {
            return (true);
        }
        return (false);
    }
    
    /**
     * Standalone instances always report false here, even though their panel sits in a frame;
     * hasAFrame returns the raw flag instead.
     */
    public boolean isInFrame() 
    {
        return (standalone == false ? framed : false);
    }
  
    /**
     * setTitle(null) rebuilds the frame title from the stored prefix, suffix and session name;
     * nothing changes while not framed.
     */
    public void setTitlePrefix(String title)
    {
        titlePrefix = title;
        setTitle(null);
    }
    
    public void setTitleSuffix(String title)
    {
        titleSuffix = title;
        setTitle(null);
    }
    
    /**
     * Hides the helper window around the switch when it is showing, and restores it in a finally
     * block so an exception from changeEmulation still brings it back.
     */
    public void changeEmulationFromDialog(int emulationType, boolean hideDialog) {
        
        AACQ hw = getHelperWindow();
        
        boolean helperShown = false;
        
        if ( hw != null && hw.ANE()) {
            helperShown = true;
            hw.ANG();
            
            hw.ANL();
        }
        
        try {
            changeEmulation(emulationType);
        }
        finally {
            if (helperShown == true) {
                hw.ANM();
                hw.ANH();
            }
        }
        
        // hideDialog closes the options dialog in slot 1 and frees the slot; otherwise the
        // still-open dialog is told the new type so it can update.
        if (hideDialog == true) {
            dialogs[1].dispose();  
            dialogs[1] = null;
            focusScreen();  
        }
        else {                
            ((AACD)dialogs[1]).ALQ( emulationType);  
        }
    }

    /**
     * Keeps the modes whose class Class.forName can load, in EMULATION_IDS order. If the HP class
     * is missing, for example, the result is {0, 2, 3}; with every class present it is {1, 0, 2,
     * 3}, so index 0 is then MODE_HPTERM.
     */
    public int[] getAvailableEmulations()
    {
        if ( availableEmulations != null )
            return (availableEmulations);
        
        int [] ids = new int[EMULATION_IDS.length];
        int    count  = 0;
        
        for (int i = 0; i < EMULATION_IDS.length; i+=1 )
        {
            try 
            {
                Class.forName(EMULATION_CLASSES[i][0] + "." + EMULATION_CLASSES[i][1]);
                ids[count++] = EMULATION_IDS[i];
            }   
            catch ( Exception exception) {} 
        }
        // Trims the scratch array to the count of loaded classes.
        availableEmulations = new int[count];
        System.arraycopy(ids, 0, availableEmulations, 0, count);
        return (availableEmulations);
    }
    
    /**
     * Stops the connection first, then releases the emulation, disposes the frame and destroys the
     * language data, in that order; the telnet and frame fields are nulled, so a second call skips
     * those two steps.
     */
    public void shutdown()
    {
        if (telnet != null) 
        {
            telnet.shutdown();
            telnet = null;
        }

        if (emulation != null)
        {
            emulation.AJw();
        }
        if (frame != null) 
        {
            frame.dispose();
            frame = null;
        }

        language.destroy();
    }
  
    public AACL getScreen() 
    {
        return emulation.ABD();
    }
    
    public AABS getEmulation() 
    {
        return emulation;
    }

    public AACG getTerminal() 
    {
        return emulation.AJS();
    }
  
    public Telnet getTelnet() 
    {
        return telnet;
    }
    
    private boolean loadSession( String sessionName, 
                                 boolean     writable) 
    {
        // The default session always maps to the fixed SESSION_FILE_NAME.
        if ( sessionName.equals(DEFAULT_SESSION) )
        {
            sessionFileName = SESSION_FILE_NAME;
            this.sessionName = sessionName;
        }
        else
        {
            Object [] files = null;
            if ( files == null )
            {
                return (false);
            }
            sessionFileName = (String) files[0];  
            this.sessionName = sessionName;
        }
        
        // Any IgnoreIniErrors value other than "Off" raises loadingSession while the file loads;
        // "Start" is cleared at the end of doConstruction, so it covers only the startup load.
        if ( optionValues[OPT_IGNORE_INI_ERRORS] != null && 
             optionValues[OPT_IGNORE_INI_ERRORS].compareTo("Off") != 0 )
        {
            loadingSession = true;
        }
           
        // When loading yields nothing, a new writable AADU stands in, so sessionIni is never left
        // null.
        if ((sessionIni = loadFile(sessionFileName, true)) == null) 
        {
            sessionIni = new AADU(true);
        }
        
        loadingSession  = false;
        return (true);
    }
  
    public  AADU loadFile(String file, boolean writable) 
    {
        String separator = "/";
        if ( !isApplet() )
        {
            separator = File.separator;
        }
        file = "ralbetro" + separator + "TeemWorld" + separator + file;
        return new AADU(writable);
    }
  
    public AADU getIniFile() 
    {
        return iniFile;
    }
  
    public AADU getSessionFile() 
    {
        return sessionIni;
    }
  
    public AADU getCurrentSessionFile() 
    {
        return sessionIni;
    }
  
    public int getPcLanguage() 
    { 
        return pcLanguage;
    }
    
    public boolean isNational() 
    { 
        return (national);
    }

    private void afterLoad() { }
  
    /**
     * Builds three menus: File with the session and other items, a second menu with the options
     * item, and a help menu with the settings item. The Help item and a separator appear only in
     * applet mode, and the third menu is registered as the bar's help menu.
     */
    private MenuBar buildMenuBar() 
    {
        Menu    menu;
        MenuBar theMenuBar = new MenuBar();
        isAllowWrite();
  
        // Records that the menu items now exist; actionPerformed compares event sources with these
        // same item objects.
        menuBuilt = true;
       
        menuSession = new MenuItem(getMessage(MSG_SESSION_ITEM, false));
        menuSession.addActionListener(this);
        menuFileOther = new MenuItem(getMessage(MSG_FILE_OTHER_ITEM, false));
        menuFileOther.addActionListener(this);
        menuDialog = new MenuItem(getMessage(MSG_OPTIONS_ITEM, false));
        menuDialog.addActionListener(this);
        if ( isApplet() )
        {
            menuHelp = new MenuItem(getMessage(MSG_HELP_ITEM, false));
            menuHelp.addActionListener(this);
        }
        menuSettings = new MenuItem(getMessage(MSG_SETTINGS_ITEM, false));
        
        menuSettings.addActionListener(this);
     
        menu = new Menu(getMessage(MSG_FILE_MENU, false));
        menu.add(menuSession);
        menu.add(menuFileOther);
        theMenuBar.add(menu);
    
        menu = new Menu(getMessage(MSG_SECOND_MENU, false));
        menu.add(menuDialog);
        theMenuBar.add(menu);
        menu = new Menu(getMessage(MSG_HELP_MENU, false));
        if ( isApplet() )
        {
            menu.add(menuHelp);
            menu.add("-");
        }
        menu.add(menuSettings);
        theMenuBar.add(menu);
        theMenuBar.setHelpMenu(menu);

        return theMenuBar;
    }
  
    /**
     * Keeps a nesting count so that calls made inside other busy steps, such as doConnection
     * inside a larger step, do not restore the cursor early. A release at count 0 returns without
     * changing anything, which is what makes unmatched release calls in finally blocks harmless.
     */
    public synchronized void showStatus(boolean yes, int messageID) 
    {
        // For example, true, true, false, false sets the wait cursor on the first call and
        // restores it only on the fourth.
        if (yes)      
        {
            if (busyCount == 0) 
            {
                if (frame != null) 
                { 
                     savedCursor = frame.getCursor();  
                     frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
       
                if (applet != null) 
                {
                    // Only the first raise shows its message; messageIDs given by nested calls are
                    // not displayed.
                    applet.showStatus(getMessage(messageID,false));
                }
            }
            busyCount += 1;
        } 
        else 
        {
            if (busyCount == 0) 
            {
                return;
            }
  
            if (--busyCount == 0)     
            {
                if (frame != null) 
                {
                    frame.setCursor(savedCursor);
                } 
                if (applet != null) 
                {
                    applet.showStatus("");
                }
            }
        }
    }
    
    public boolean isApplet() 
    {
        return (standalone == false);
    }
    /**
     * Standalone always allows writing; an applet allows it only when AllowWrite is exactly "On".
     */
    public boolean isAllowWrite() 
    {
        if ( standalone || 
             ( optionValues[OPT_ALLOW_WRITE] != null  && 
               optionValues[OPT_ALLOW_WRITE].equals("On") ) ) 
        {
            return (true);
        }
        return (false);
    }
    
    public Applet getAppletReference() 
    {
        return (applet);
    }

    /**
     * Opens name relative to the base chosen by resolveBase: a file under localDir in standalone
     * mode, or a URL under the code base in an applet. The base is resolved once, on first use.
     */
    private InputStream openResource(java.lang.String name) throws IOException 
    {   
        InputStream input = null;
        if (codeBase == null && localDir == null) 
        {
            resolveBase(name);
        }
  
        try 
        {
            if (codeBase == null) 
            {
                String fileName;
      
                if (localDir.length() != 0) 
                {
                    fileName = localDir + File.separator + name;
                } 
                else 
                {
                    fileName = name;
                }

                input = new FileInputStream(AADT.AVG(fileName));
            } 
            else 
            {  
                input = new URL(codeBase, name).openStream();   
            }
        }
        catch (Exception e) 
        { 
            // Any failure, including a malformed URL or a missing file, reaches the caller as an
            // IOException that carries only the original message.
            throw( new IOException( e.getMessage() ) );
        }
  
        return input;
    }

    private void resolveBase(String name) 
    {
        if ( !isApplet() ) 
        {
            localDir = getIniFileDir();
            if ( localDir == null )
                localDir  = "";
        } 
        else 
        {
            codeBase = applet.getCodeBase();
        }
    }
  
    /**
     * Returns null for applets and when IniFileDir is not given; otherwise it returns the option
     * with ${HOME}, ${CWD} and ${USER} expanded.
     */
    private String getIniFileDir()
    {
        String iniFile = null;
        
        if ( !isApplet() ) 
        {
            if ( optionValues[OPT_INI_FILE_DIR] != null ) 
            {
                iniFile = expandVariables(optionValues[OPT_INI_FILE_DIR]);
            }  
        } 
        return (iniFile);
    }
    /**
     * Each placeholder is replaced at its first occurrence only, in table order. "${HOME}/cfg"
     * becomes the user.home value followed by "/cfg", while a second "${HOME}" in the same string
     * stays as written.
     */
    private String expandVariables(String dir) 
    {
        String result = dir;
        int                             position;

        if (dir == null) return (result);

        for (int i = 0; i < substitutions.length; i += 1) 
        {
            if ((position = result.indexOf(substitutions[i][0])) != -1) 
            {
                try 
                {
                    String substitution;

                    substitution = getProperty(substitutions[i][1]);
                    result = result.substring(0, position) + substitution + 
                             result.substring(position + substitutions[i][0].length());
                } 
                catch (SecurityException exception) 
                {   
                    // When the property cannot be read, the placeholder stays in the result and
                    // the problem is reported through displayError.
                    displayError( "Attempted to use system property " + 
                    	               substitutions[i][1]       + 
                    	               " It cannot be accessed");
                }
            }
        }
        return (result);
    }
  
    /**
     * Redials the stored connectHost and connectPort, which come from the Host and Port options or
     * the last successful doConnection.
     */
    public void connect()
    {
        doConnection( connectHost, connectPort);
    }
  
    /**
     * Dialogs call this when they close, so the next show call builds a fresh dialog instead of
     * refocusing one that is gone.
     */
    public void clearDialog(int indexNumber               )
    {
        dialogs[indexNumber] = null;
    }
    
    public void showSettings(boolean config)
    {
        if (dialogs[OPT_EMULATION] == null)
        {
            dialogs[OPT_EMULATION] = new AACB(this, frame, config);
            dialogs[OPT_EMULATION].setVisible(true);
        }
        else
        {
            dialogs[OPT_EMULATION].requestFocus();
        }
    }
    
    public void showOptionsDialog()
    {
        if (dialogs[1] == null)
        {
            showStatus(true, MSG_LOADING_DIALOG);
            dialogs[1] = new AACD(this, frame);    
            showStatus(false, 0);
            dialogs[1].setVisible(true);
        }
        else
        {
            dialogs[1].requestFocus();
        }
    }
    
    /**
     * Returns null when the user cancels. Otherwise dirOnly returns the chosen directory instead
     * of the file name, and a trailing ".*.*" is stripped, so "log.txt.*.*" comes back as
     * "log.txt".
     */
    public String showFileDialog(int    mode,   String  fileName, 
                                 String directory, String  title,    
                                 boolean dirOnly ) throws IOException
    {
        FileDialog  dialog;
        String      selectedFileName;
        
        dialog = new FileDialog(frame, title, mode);
        if ( fileName != null )
        {
            dialog.setFile(fileName);
        }
        if ( directory != null )
        {
            dialog.setDirectory(directory);
        } 
        dialog.setVisible(true);
        
        selectedFileName = dialog.getFile();
        if (selectedFileName == null)
        {
            return (null);
        }  
        if (dirOnly) 
        {
            return (dialog.getDirectory() );
        }
        
        if ( selectedFileName.endsWith(".*.*") )
        {
            selectedFileName = selectedFileName.substring(0,
                                                          selectedFileName.length()-4);                 
        }
        return (selectedFileName);
    }
    
    /**
     * Help pages are opened only in applet mode, through the browser's applet context; the page
     * depends on whether the current emulation is VT100 or another mode.
     */
    public void showHelp()  
    {
        if ( !isApplet() )  
        {
            return;
        }
        
        URL targetURL = null;
        try
        {
            if (getEmulation().AJF() == MODE_VT100)
            {
                targetURL = new URL(applet.getCodeBase(), 
                                    "help/termdecvt.htm");
            }
            else
            {
                targetURL = new URL(applet.getCodeBase(), 
                                    "help/term2392.htm");
            }
            applet.getAppletContext().showDocument(targetURL, 
                                                   "Web Access Help");
        }
        catch (MalformedURLException e)
        {
            displayError(getMessage(MSG_HELP_ERROR, false) + 
                                    " " + targetURL);
        }
    }
  
  public void runFileOther() 
  {
        emulation.AGH();
  }
  /**
   * Rereads the current session and resizes the frame to the default 800 by 600.
   */
  public void reloadSession() 
  {
        loadSession(sessionName, false);
        
        afterLoad();
        
        if ( sessionSet ) 
        {
            Integer mode = null;
            if ( mode != null && mode.intValue() != emulation.AJF() ) 
            {      
                
                changeEmulation(mode.intValue());
               
            }
        }
        
        emulation.AEm();
        focusScreen();
        readSizeFromIniFile(DFTWID, DFTHGT);
    }
    
    /**
     * Resets to the first loadable emulation and then calls AEl on the emulation, the session file
     * and the ini file, so sessionIni and iniFile must already be loaded.
     */
    public void applyDefaults() 
    {
        if (availableEmulations == null) 
        {
            availableEmulations = getAvailableEmulations();
        }
        // Switching only when the mode differs keeps the current connection, since changeEmulation
        // shuts the Telnet down.
        if (emulation.AJF() != availableEmulations[0]) 
        {
            changeEmulation(availableEmulations[0]);
        }
   
        emulation.AEl();
        sessionIni.AEl();
        iniFile.AEl();
      
        focusScreen();
        readSizeFromIniFile(DFTWID, DFTHGT);
    }

    public AACQ getHelperWindow() 
    {
        return helperWindow;
    }
    
    /**
     * title selects message table 0 and otherwise table 1, both read through AADW.getString.
     */
    private static String getMessage(int  msgId, boolean title) 
    {
        String    string   = null;
        
        if ( ! title )
        {
            string = AADW.getString(1, msgId);
        }
        else
        {
            string = AADW.getString(0, msgId);
        }   
        return (string);
    }
    
    public void loadFontList() 
    {
        fontName =  new String("Monospaced");
        // fontName is then replaced by whatever AACF.ALn picks from the list just read.
        fontNames = AACF.getFontList(this);
        
        fontName = AACF.ALn(fontNames);
        if (allFonts == false)
        {
            String string;
            
            string = new String(fontNames[0]);
            fontNames = new String[1];
            fontNames[0] = new String(string);
        }
    }
    
    /**
     * Menu items are matched by object identity. In standalone mode menuHelp is null, so no item
     * can match that branch.
     */
    public void actionPerformed(ActionEvent evt)
    {       
        if (evt.getSource() instanceof MenuItem)
         {
             if ( evt.getSource() == menuDialog )
             {
                 showOptionsDialog();
             }
             else
             if ( evt.getSource() == menuSession )
             {
                 reloadSession();
             }
             else
             if ( evt.getSource() == menuHelp )
             {
                 showHelp();
             }
             else
             if ( evt.getSource() == menuSettings )
             {
                 showSettings(false);
             }
             else
             if (evt.getSource() == menuFileOther )
             {
                runFileOther();
             }
         }
    }
    
    /**
     * Every message is printed to standard output before it goes to the window; a null message is
     * ignored.
     */
    public void displayError( String message ) 
    {
        if (message == null) 
        {
            return;
        }
        
        System.out.println(message); 
        
        // The window is created on first use. If creating it throws NullPointerException, the
        // message is queued in pendingErrors instead, and errorWindow stays null, so the next call
        // tries again.
        if (errorWindow == null) 
        {
            try 
            { 
                errorWindow = new AADS(frame);
                errorWindow.ABk(this);
                errorWindow.AVE("Kestrel WEB Console Connection Status");
            }         
            catch (NullPointerException npe) 
            {

                if (pendingErrors != null) 
                {
                    pendingErrors += message + "\n";
                } 
                else 
                {
                    pendingErrors = message + "\n";
                }
                return;
            }
        }
         
        errorWindow.add(message);
    }
    
    public void doCloseSession()
    {
        if (telnet != null) 
        {   
            telnet.disconnect();
        }

        setTitle(null);
    }
    
    /**
     * Needs a Telnet from setTelnet. Any existing link is dropped before the host is checked, so
     * an empty host still disconnects and then returns false. The session ID and Param options are
     * passed through to telnet.connect as given, and null is allowed for each.
     */
    public boolean doConnection(String host, int port)
    {
        if (telnet != null) 
        {
            telnet.disconnect();
        }
        if (host == null || host.equals(""))
        {
            return ( false );
        }
        
        try 
        {
            telnet.ABk(this);
            // The finally block releases the status even when ABk throws before this raise; that
            // extra release finds the count at 0 and does nothing.
            showStatus( true, MSG_CONNECTING);
            telnet.connect(host, 
                         port, 
                       emulation.AJH(), 
                       optionValues[OPT_SESSION_ID], 
                       optionValues[OPT_PARAM3], 
                       optionValues[OPT_PARAM1], 
                       optionValues[OPT_PARAM4], 
                       optionValues[OPT_PARAM2] );
        } 
        catch (UnknownHostException exception) 
        { 
            displayError( getMessage(MSG_UNKNOWN_HOST_ERR, false) + "\n" +
                          exception.getMessage() );
            return ( false );
        } 
        catch (SecurityException exception) 
        {   
            displayError( getMessage(MSG_SECURITY_ERROR, false) + "\n" + 
                          exception.getMessage());
            return ( false );
        }
        // IllegalArgumentException: a port outside 0 to 65535
        catch (IOException | IllegalArgumentException exception) 
        { 
            displayError( getMessage(MSG_CONNECT_IO_ERROR, false) + "\n" + 
                          exception.getMessage());
            return ( false );
        }
        finally 
        {
            showStatus(false, 0);
        }

        // Host and port are stored only after a successful connect, so connect() retries the last
        // target that worked.
        connectHost = host;
        connectPort = port;
        if (framed) 
        {
            setTitle(null);
        }
        focusScreen();
        return (true);
    }
    
    /**
     * Startup sequence that runs after options are processed. It loads the session, sets the
     * background colour, picks an emulation (Emulation option name first, then a type given to the
     * constructor, then the first loadable class), sets the title and menu, records any Host
     * option for checkPendingConnect, and applies the language settings.
     */
    public void doConstruction()
    {
        Integer type = null;
        
		mainPanel.setLayout( new BorderLayout());
        
        if (loadSession(sessionName, false) == false) 
        {
            loadSession(DEFAULT_SESSION, false);
        }
    	
        int tmp = 0;
        // BgColour is read as hexadecimal: "FF0000" gives 16711680, pure red; an absent or
        // unparsable value gives 0, black.
        if ( optionValues[OPT_BG_COLOUR] == null )
        {
            tmp = 0;
        }
        else
        {
            try 
            { 
                tmp = Integer.parseInt(optionValues[OPT_BG_COLOUR], 
                                       16);
            } 
            catch (NumberFormatException nfe)     
            {
                tmp = 0;
            }
        }
        
        setBgColour(tmp);
        
        if ( optionValues[OPT_EMULATION] != null ) 
        {
            // Matching is a case-sensitive prefix test, so "VT" selects VT100 at index 0 and
            // "VT100+" selects index 2. The inner loop only confirms that a class row exists for
            // mode i.
            for (int i = 0; i < EMULATION_NAMES.length; i+=1 ) 
            {         
                if (EMULATION_NAMES[i].startsWith(optionValues[OPT_EMULATION] )) 
                {
                    for (int j = 0; j < EMULATION_IDS.length; j+=1 ) 
                    {
                        if ( EMULATION_IDS[j] == i  ) 
                        {
                            type = new Integer(i);
                            break;
                        }
                    }
                    if (type != null) 
                    { 
                        break; 
                    }
                }
            }
        }
                 
        try 
        {
            
            // A type given to the constructor counts only when no Emulation option is set; an
            // option that matches no name falls through to the first available emulation instead.
            if ( type == null && optionValues[OPT_EMULATION] == null && emulationTypeGiven )
            {
                type = new Integer(emulationType);
            }
            if ( type != null ) 
            {
                int typeInt = type.intValue();
                if (typeInt == MODE_VT100) 
                {
                    // The static AAEV.AbL is set to 24 before changeEmulation builds the VT100
                    // instance, so the new instance sees the value.
                    AAEV.AbL = 24;
                }
               
                changeEmulation(typeInt);
            }
        } 
        catch (NoClassDefFoundError ncdfe) 
        {
            // A load failure from changeEmulation clears the choice, so the fallback below tries
            // the first class that can be loaded.
            type = null;
        }
    
        // Also reached when no emulation was requested or the Emulation option matched no name.
        if (type == null) 
        {
            availableEmulations = getAvailableEmulations();
   
            // With no loadable class at all, no emulation is created here.
            if (availableEmulations.length != 0) 
            {
                if (availableEmulations[0] == MODE_VT100) 
                {
                    AAEV.AbL = 24;
                }
                changeEmulation(availableEmulations[0]);
            }
        }
     
        if ( optionValues[OPT_TITLE] == null)
        {
            titlePrefix = getMessage(MSG_TITLE, true);
        }
        else
        {
            titlePrefix = optionValues[OPT_TITLE];
        }
        
        if (optionValues[OPT_SUB_TITLE] != null)
        {
            titleSuffix = optionValues[OPT_SUB_TITLE];
        }
        else
        {
            titleSuffix = null;
        }
        
        setTitle(null);
        // A menu bar is added only when framed and MenuBar is not exactly "Off"; an unframed
        // applet with a frame only gets that frame resized to 800 by 600.
        if (framed) 
        {
            if (optionValues[OPT_MENU_BAR] == null || 
                optionValues[OPT_MENU_BAR].compareTo("Off") != 0) 
            {
                 frame.setMenuBar(buildMenuBar());
            }
        } 
        else if ( frame != null ) 
        {
            readSizeFromIniFile(DFTWID, DFTHGT);
        }
       
        afterLoad();
        
        // Only the target is recorded here; the connection is made later by checkPendingConnect.
        if (optionValues[OPT_HOST] != null) 
        {
            doConnect = true;
            connectHost = optionValues[OPT_HOST];
       
            if (optionValues[OPT_PORT] != null) 
            {
                try 
                { 
                    // A Port such as "2323" is used as given, while "abc" falls back to 23.
                    connectPort = Integer.parseInt(optionValues[OPT_PORT], 10);
                } 
                catch (NumberFormatException nfe)     
                { 
                    connectPort = 23;
                }
            }
        }

        if (optionValues[SCROLLBAR] != null &&
            optionValues[SCROLLBAR].compareTo("Off") == 0) 
        {
             emulation.AJg().setEnabled(false);
        }
         
        // Clearing "Start" here ends its effect after startup, so later ini and session loads run
        // without loadingSession.
        if (optionValues[OPT_IGNORE_INI_ERRORS] != null && 
            optionValues[OPT_IGNORE_INI_ERRORS].compareTo("Start") == 0)
        {
            optionValues[OPT_IGNORE_INI_ERRORS] = null;
         
        }
        
        if ( debug )
        {
            System.out.println(elapsedSeconds() + "Done doConstruction" );
        }
    
        if (pendingErrors != null)
        {
            displayError( pendingErrors );
            pendingErrors = null;
        }
        
        // The flag passed to AE5 below must match the final national value, so pcLanguage is
        // forced to 0 first when national is off.
        if ( national == false )
        {
            pcLanguage = 0;
        }
        
        emulation.AJd().AE5( national );
        
        if ( national == false            && 
             initialLanguage != -1        )
        {
            emulation.AJR().setMode(initialLanguage );
             
        }
    }
    
    /**
     * Nothing happens before an emulation exists. The process exits only in standalone mode; an
     * applet only shuts down.
     */
    public void doExit() 
    {       
        if ( emulation == null ) return;
   
        shutdown();
        if ( standalone )
        {
            System.exit( 0 );
        }   
    }
    
    public void doFlipFlop() 
    {
        flipFlop(!framed);
    }

    public void flipFlop(boolean wantFrame) 
    {
        flipFlop(wantFrame, true);
    }

    /**
     * Has no effect in standalone mode or when the panel is already where wantFrame asks.
     * makeVisible false moves the panel into the frame without showing it, which processOptions
     * uses for UseFrame.
     */
    public void flipFlop( boolean wantFrame, boolean makeVisible) 
    {
        if ( standalone || wantFrame == framed ) {return;}
        if ( wantFrame )
        {   
            mainPanel.setVisible( false );
            hostPanel.remove( mainPanel );
            frame.add ( "Center", mainPanel );
            framed = true;
            setTitle(null);
            mainPanel.setVisible( true );
            // Unset zoom values fall back to 20, 10, 800 and 600. Width and height are then capped
            // to the screen size, for example 2000 on a 1920-pixel screen becomes 1920, while x
            // and y are not adjusted.
            int     x = zoomX               == -1 ? DEFAULT_X : zoomX;
            int     y = zoomY               == -1 ? DEFAULT_Y : zoomY;
            int    wd = zoomWidth           == -1 ? DFTWID    : zoomWidth;
            int    ht = zoomHeight          == -1 ? DFTHGT    : zoomHeight;
            
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            if ( wd > screenSize.width )
            {
                wd = screenSize.width;
            }
            if ( ht > screenSize.height )
            {
                ht = screenSize.height;
            }
            frame.setBounds( x,y,wd,ht );
            frame.validate();
            if (makeVisible)
            {
                frame.setVisible( true );
            }
        }
        else
        {
        // Moving back hides the frame and puts the panel into the applet's host panel again.
        mainPanel.setVisible( false );
            frame.remove( mainPanel );
            frame.setVisible( false );
            framed = false;
            hostPanel.add( "Center", mainPanel );  
            mainPanel.setVisible( true );
            hostPanel.validate();
            hostPanel.setVisible( true );
        }
        
        focusScreen();
    }
    
    public void focusScreen()
    {
        if ( emulation != null )
        {
            emulation.requestFocus();
        }
    }

    public Applet getApplet() 
    {
        if ( standalone )
        {
            return (null);
        }
        return (getAppletReference());
    }

    public Frame getFrame()
    {
        return ( frame );
    }
    
    private String getProperty(String key) throws SecurityException 
    {
        return ( System.getProperty(key) );
    }
    
    public boolean hasAFrame()
    {
        return ( framed );
    }
    
    public boolean isShowing()
    {
	 boolean showing = emulation.isShowing();

        if ( showing == false )
        {
            return ( false );
        }
        return ( true );
    }
	 
    /**
     * Loads the global ini file, read-only, under the same IgnoreIniErrors rule as loadSession,
     * and replaces a null result with an empty read-only AADU.
     */
    public void openIniFile()
    {
        if ( optionValues[OPT_IGNORE_INI_ERRORS] != null && 
             optionValues[OPT_IGNORE_INI_ERRORS].compareTo("Off") != 0 )
        {
            loadingSession = true;
        }
        
        iniFile = loadFile(INI_FILE_NAME, false);
        
        if ( iniFile == null ) 
        {
            iniFile = new AADU(false);
        }   
    
        loadingSession      = false;
    }
    
    /**
     * Reads every entry of optionNames as an applet parameter. AppVersion and RalbetroVersion must
     * both be present, since they are trimmed with no null check. A version mismatch is reported,
     * but startup continues.
     */
    public void processOptions(Applet applet)
    {
        int i;
        for (i = 0; i < optionCount; i+=1 ) 
        {
            optionValues[i] = applet.getParameter(optionNames[i]);
        }
        
        // The local version is compared with the AppVersion parameter, and an absent parameter
        // counts as equal.
        String localAppletVersion  = version.ABl.trim();  
        String serverAppletVersion = optionValues[OPT_APP_VERSION] == null ? localAppletVersion : optionValues[OPT_APP_VERSION].trim();
        
        String localRalbetroVersion  = AADW.getString(0, 9);
        String serverRalbetroVersion = optionValues[OPT_RALBETRO_VERSION] == null ? localRalbetroVersion : optionValues[OPT_RALBETRO_VERSION].trim();

        
        if (localAppletVersion.compareTo(serverAppletVersion)   != 0 || 
            localRalbetroVersion.compareTo(serverRalbetroVersion) != 0) 
        {
            
            // Each displayError call adds one line to the error window, and the empty strings give
            // blank separator lines.
            displayError("Server applet version is " + 
                               serverAppletVersion   + 
                               "."                       );
            displayError("Local applet version is "  + 
                               localAppletVersion    + 
                               "."                       );
            displayError(""                              );
            displayError("Server Norvale version is " + 
                               serverRalbetroVersion  + 
                               "."                       );
            displayError("Local Norvale version is " + 
                               localRalbetroVersion   + 
                               "."                       );
            displayError(""                              );
            displayError("Applet or Norvale version mismatch between the local applet the" );
            displayError("browser already has, and what server has to send to the browser.");
            displayError("Close all browser instances and then start the browser again."   );
        }
      
        // Turns the words Off, On and Connect into "0", "1" and "2", the same digits the -e
        // command-line option takes; any other word prints an invalid-option message and clears
        // the option.
        if (optionValues[OPT_EXIT_ON_CLOSE] != null) 
        {
            if (optionValues[OPT_EXIT_ON_CLOSE].compareTo("Off") == 0) 
            {
                optionValues[OPT_EXIT_ON_CLOSE] = "0";
            } 
            else if (optionValues[OPT_EXIT_ON_CLOSE].compareTo("On") == 0) 
            {
                optionValues[OPT_EXIT_ON_CLOSE] = "1";
            } 
            else if (optionValues[OPT_EXIT_ON_CLOSE].compareTo("Connect") == 0) 
            {
                optionValues[OPT_EXIT_ON_CLOSE] = "2";
            } 
            else 
            {
                System.out.println(getMessage(MSG_INVALID_OPTION, false) + 
                                   " " + optionNames[OPT_EXIT_ON_CLOSE] );
                optionValues[OPT_EXIT_ON_CLOSE] = null;
            }
        }
        if (optionValues[OPT_NATIONAL] != null) 
        {
            if (optionValues[OPT_NATIONAL].compareTo("On") == 0) 
            {
                national = true;
            }
        }

        // PCLanguage is read only when National is "On" (or national was already set by a
        // constructor); values outside 0 to 16 reset it to 0.
        if ( national == false ) 
        {
            pcLanguage = 0;
        }
        else if (optionValues[OPT_PC_LANGUAGE] != null) 
        {
            try 
            {
                pcLanguage = Integer.parseInt(optionValues[OPT_PC_LANGUAGE]);
                if (pcLanguage < 0 || pcLanguage > 16 ) 
                {
                    pcLanguage = 0;
                    System.out.println(getMessage(MSG_INVALID_OPTION, 
                                       false) + " " + optionNames[OPT_PC_LANGUAGE]);
                }
            } 
            catch (NumberFormatException nfe)     
            {
                pcLanguage = 0;
                displayError(getMessage(MSG_INVALID_OPTION, 
                             false) + " " + optionNames[OPT_PC_LANGUAGE]);
            }
        }
        if (optionValues[OPT_HISTORY_BUFFER] != null) 
        {
            try 
            {
                historySize = Integer.parseInt(optionValues[OPT_HISTORY_BUFFER]);
                // An out-of-range value prints a warning but is kept in historySize; only an
                // unparsable value resets it to -1.
                if (historySize < 0 || historySize > 999 ) 
                {
                    System.out.println(getMessage(MSG_INVALID_OPTION, 
                                       false) + " " + optionNames[OPT_HISTORY_BUFFER]);      
                }
            } 
            catch (NumberFormatException nfe)     
            { 
                historySize = -1;
                displayError(getMessage(MSG_INVALID_OPTION, 
                             false) + " " + optionNames[OPT_HISTORY_BUFFER]); 
            }
        }
     
        // The zoom values are parsed before UseFrame is acted on below, so flipFlop already places
        // the frame with them.
        if (optionValues[OPT_ZOOM_X] != null) 
        {
            try 
            {
                zoomX = Integer.parseInt(optionValues[OPT_ZOOM_X]);
            } 
            catch (NumberFormatException nfe)     
            { 
                zoomX = -1;
                displayError(getMessage(MSG_INVALID_OPTION, 
                             false) + " " + optionNames[OPT_ZOOM_X]); 
            }
        }
        if (optionValues[OPT_ZOOM_Y] != null) 
        {
            try 
            {
                zoomY = Integer.parseInt(optionValues[OPT_ZOOM_Y]);
            } 
            catch (NumberFormatException nfe)     
            { 
                zoomY = -1;
                displayError(getMessage(MSG_INVALID_OPTION, 
                             false) + " " + optionNames[OPT_ZOOM_Y]); 
            }
        }
        if (optionValues[OPT_ZOOM_WIDTH] != null) 
        {
            try 
            {
                zoomWidth = Integer.parseInt(optionValues[OPT_ZOOM_WIDTH]);
            } 
            catch (NumberFormatException nfe)     
            { 
                zoomWidth = -1;
                displayError(getMessage(MSG_INVALID_OPTION, 
                             false) + " " + optionNames[OPT_ZOOM_WIDTH]); 
            }
        }
        if (optionValues[OPT_ZOOM_HEIGHT] != null) 
        {
            try 
            {
                zoomHeight = Integer.parseInt(optionValues[OPT_ZOOM_HEIGHT]);
            } 
            catch (NumberFormatException nfe)     
            { 
                zoomHeight = -1;
                displayError(getMessage(MSG_INVALID_OPTION, 
                             false) + " " + optionNames[OPT_ZOOM_HEIGHT]); 
            }
        }
        if (optionValues[OPT_USE_FRAME] != null             && 
             optionValues[OPT_USE_FRAME].compareTo("On") == 0 ) 
        {
            flipFlop(true, false);
        }
        if (optionValues[OPT_DEBUG] != null             && 
            optionValues[OPT_DEBUG].compareTo("On") == 0 ) 
        {
            debug = true;
        }
        // Rewrites the option to a canonical name that doConstruction's prefix match accepts:
        // "hpterm" becomes "HP", which matches HPTERM. Any unrecognised value, even an empty one,
        // becomes "VT100+".
        if (optionValues[OPT_EMULATION] != null) 
        {
            if (optionValues[OPT_EMULATION].compareTo("hpterm") == 0) 
            {
                emulationType = MODE_HPTERM;
                setOption( OPT_EMULATION,"HP"     );
            }
            else if (optionValues[OPT_EMULATION].compareTo("VT100") == 0) 
            {
                emulationType = MODE_VT100;
                setOption( OPT_EMULATION,"VT100"     );
            }
            else if (optionValues[OPT_EMULATION].compareTo("VT-UTF8") == 0) 
            {
                emulationType = MODE_VT_UTF8;
                setOption( OPT_EMULATION,"VT-UTF8"     );
            }
            else           
            {
                emulationType = MODE_VT100_PLUS;
                setOption( OPT_EMULATION,"VT100+"     );
            }
        }
    }

    /**
     * Arguments starting with '-' are matched against every shortOptions prefix; the loop does not
     * stop at the first match, so each entry whose prefix fits is applied. A bad value prints an
     * invalid-option message once, after the loop; any other argument gives the host and port.
     */
    public void processOptions(String [] args)  
    {
        int i, j;

        for (j = 0; j < args.length; j+=1 ) 
        {
            if (args[j].charAt(0) == '-')          
            {
                if (args[j].length() == 1)        
                {
                    System.out.println(getMessage(MSG_INVALID_OPTION, false) + " " + args[j]);
                    continue;
                }
                else                               
                {
                    boolean      invalid  = false;  

                    for (i = 0; i < shortOptionCount; i+=1 ) 
                    {
                        String match;
                        int                         k;

                        // a '*' marks an option that takes a value directly after its name
                        if ((k = shortOptions[i].indexOf('*')) != -1 )
                        {
                            match = shortOptions[i].substring(0, k);
                        }
                        else
                        {
                            match = shortOptions[i];
                        }
                    
                        if ( args[j].substring(1).startsWith(match) ) {

                            switch (i) 
                            {
                                case OPT_BUTTON_LEVELS:
                                    // The value starts after "-bl", so "-bl3" keeps "3". Only a
                                    // single digit from 0 to 4 is accepted.
                                    optionValues[i] = args[j].substring(3);
                                    if (optionValues[i].length() != 1) 
                                    {
                                         invalid = true;   
                                         optionValues[i] = null; 
                                    } 
                                    else 
                                    {
                                        char key = optionValues[i].charAt(0);
                                        if (key < '0' || key > '4') 
                                        {
                                             invalid = true;  
                                             optionValues[i] = null; 
                                        }
                                    }
                                    break;
                                case OPT_MENU_BAR:      
                                case OPT_TOOL_BAR:     
                                case OPT_WARN_ON_EXIT:         
                                case SCROLLBAR:    
                                    optionValues[i] = "Off";
                                    break;
                                case OPT_TITLE:                   
                                case OPT_LICENSE:                 
                                case OPT_INI_FILE_DIR:            
                                case OPT_EMULATION:       
                                    // These options take everything after their one-letter prefix,
                                    // so "-Tabc" would not match while "-tMy Title" gives "My
                                    // Title".
                                    optionValues[i] = args[j].substring(2);
                                    break;
                                case OPT_EXIT_ON_CLOSE:    
                                    optionValues[i] = args[j].substring(2);
                                    // "-e" alone means "0". Otherwise a single digit from 0 to 2
                                    // is required, so "-e2" is kept and "-e5" is rejected.
                                    if (optionValues[i].length() == 0) 
                                    {
                                         optionValues[i] = "0";
                                    }
                                    if (optionValues[i].length() != 1) 
                                    {
                                         invalid = true;   
                                         optionValues[i] = null; 
                                    } 
                                    else 
                                    {
                                        char key = optionValues[i].charAt(0);
                                        if (key < '0' || key > '2') 
                                        {
                                             invalid = true;  
                                             optionValues[i] = null; 
                                        }
                                    }
                                    break;
                                case OPT_PC_LANGUAGE:   
                                    // "-pl3" sets pcLanguage 3 at once; the raw text stays in
                                    // optionValues as well.
                                    optionValues[i] = args[j].substring(3);
                                   
                                    try 
                                    {
                                        pcLanguage = Integer.parseInt(optionValues[i]);
                                        if (pcLanguage < 0 || pcLanguage > 16 ) 
                                        {
                                            pcLanguage = 0;
                                            displayError(getMessage(MSG_INVALID_OPTION, 
                                                         false) + " " + args[j]);
                                        }
                                    } 
                                    catch (NumberFormatException nfe)     
                                    { 
                                        pcLanguage = 0; 
                                        displayError(getMessage(MSG_INVALID_OPTION, 
                                                     false) + " " + args[j]);  
                                    }
                                    break;
                                case OPT_SESSION:                 
                                case OPT_SUB_TITLE:               
                                case OPT_SCRIPT:                  
                                    optionValues[i] = args[j].substring(3);
                                    break;
                                case OPT_HISTORY_BUFFER:
                                    optionValues[i] = args[j].substring(3);
                                    try 
                                    {
                                        // As with the applet form, an out-of-range number is
                                        // reported but kept, while text that does not parse clears
                                        // both the field and the option.
                                        if ((historySize = 
                                             Integer.parseInt(optionValues[i]))
                                            < 0 || historySize > 999 ) 
                                        {
                                            displayError(getMessage(MSG_INVALID_OPTION, 
                                                         false) + " " + args[j]);
                                            
                                        }
                                    } 
                                    catch (NumberFormatException nfe)     
                                    { 
                                        historySize = -1;  
                                        optionValues[i] = null; 
                                        displayError(getMessage(MSG_INVALID_OPTION, 
                                                     false) + " " + args[j]); 
                                    }
                                    break;
                                case OPT_DEBUG:        
                                    debug = true;
                                    break;
                                case OPT_BG_COLOUR:
                                    optionValues[i] = args[j].substring(3);
                                    try 
                                    {
                                        // Parsed as hexadecimal: "-bgFF0000" gives 16711680, which
                                        // lies within 0 to 0xFFFFFF. An out-of-range value is
                                        // reported but stays in the option, and doConstruction
                                        // parses it again later.
                                        int colour = Integer.parseInt(optionValues[i], 16);
                                        if (colour < 0 || colour > 0xFFFFFF ) 
                                        {
                                            displayError(getMessage(MSG_INVALID_OPTION, 
                                                         false) + " " + args[j]);
                                        }
                                    } 
                                    catch (NumberFormatException nfe)     
                                    { 
                                        optionValues[i] = null; 
                                        displayError(getMessage(MSG_INVALID_OPTION, 
                                                     false) + " " + args[j]); 
                                    }
                                    break;
                                case OPT_NATIONAL:   
                                    optionValues[i] = "On";
                                    national = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    
                    if (invalid) 
                    {
                        System.out.println(getMessage(MSG_INVALID_OPTION, false) + " " + args[j]);
                    }
                }
            } 
            else 
            {
                // A bare argument gives the host and port. Text before the first ':' goes
                // into Host and text after it into Port; with no ':' only
                // the host is set.
                if ((i = args[j].indexOf(':')) == -1) 
                {
                    // For example, name:2323 gives Host "name" and Port "2323"; the port text is
                    // only parsed in doConstruction.
                    optionValues[OPT_HOST] = args[j];
                } 
                else 
                {
                    optionValues[OPT_HOST] = args[j].substring(0, i);
                    optionValues[OPT_PORT] = args[j].substring(i + 1);
                }
            }
        }
    }
    
    /**
     * Both arguments are applied directly as the frame size; no ini value is read here.
     */
    public void readSizeFromIniFile(int    cx, int    cy) 
    {
        frame.setSize(cx, cy);
    }

    public void run() 
    {       
    }

    public void setBackspaceKeyAsDelete(boolean backspaceAsDelete)
    { 
        getEmulation().ABF().setBackspaceKeyAsDelete(
                                     backspaceAsDelete);
    }

    /**
     * Indices outside optionValues are ignored without a message.
     */
    public void setOption(int opt, String text) 
    {
        if ( opt >= 0 && opt < optionValues.length )
        {
             optionValues[opt] = text;
        }
    }
    
    /**
     * With no name, the Session option is used if present; otherwise an existing session name is
     * kept and only arms a connect, and a missing one becomes "default" without arming one. An
     * explicit name always arms a connect. In every case sessionSet is raised, which
     * changeEmulation clears again.
     */
    public void setSession(String name) 
    {
        if ( name == null ) 
        {
            if (optionValues[OPT_SESSION] == null) 
            {
                if ( sessionName == null ) 
                {
                    sessionName = DEFAULT_SESSION;
                } 
                else 
                {
                    doConnect = true;
                }
            } 
            else 
            {
                sessionName = optionValues[OPT_SESSION];
                doConnect = true;
            }   
        } 
        else
        {
            sessionName = name;
            doConnect = true;
        }  
        sessionSet = true;
    }
    
    public void setTelnet(Telnet telnet) 
    { 
        this.telnet = telnet; 
    }

    /**
     * With a suffix the title is prefix + " - " + suffix and the session name is left out.
     * Otherwise, for prefix "T", session "s1" and title "x", it is "T (s1) x"; the session
     * "default" shows the localized default name in parentheses instead.
     */
    public void setTitle(String title)
    {
        String newTitle;
        
        if (framed == false)
        {
            return;
        }
        
        if (titleSuffix != null)
        {
            frame.setTitle(titlePrefix + " - " + titleSuffix);
            return;
        }
        else
        {
            newTitle = new String(" ");
            
            if (sessionName != null)
            {
                if (sessionName.compareTo("default") == 0)
                {
                    newTitle += "("+getMessage(MSG_DEFAULT_NAME,false)+")";
                }
                else
                {
                    newTitle += "(" + sessionName + ")";
                }
            }
            if (title != null)
            {
                newTitle += " " + title;
            }
            
            frame.setTitle(titlePrefix + newTitle);
        }
    }
    
    /**
     * The values take effect the next time flipFlop moves the panel into the frame; -1 for any of
     * them selects that field's default.
     */
    public void setZoom( int    x, int    y, int    width, int    height)
    {
        zoomX = x;
        zoomY = y;
        zoomWidth = width ;
        zoomHeight = height;
    } 
}
