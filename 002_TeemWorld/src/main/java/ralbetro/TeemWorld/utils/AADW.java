/*
 * Holds a fixed table of interface strings in nine numbered groups and serves them through the
 * static getString, which copies each requested entry into a per-group Vector cache the first time
 * it is asked for. The group constants AVQ to AVY select a row of DEFAULT_STRINGS, and named
 * offsets such as OK or DELETE pick entries inside row AVQ. The table and the cache are static, so
 * all instances share them. An instance only carries a name, and destroy() on any instance drops
 * the whole cache, which getString rebuilds lazily on its next call.
 */
package ralbetro.TeemWorld.utils;

import java.util.Vector;

/**
 * Instances carry only a name; string lookups go through static members, so no instance is needed
 * to call getString or getStringCount.
 */
public class AADW {
   /**
    * Group numbers 0 to 8, passed as the first argument of getString; their order matches the
    * order of the rows in DEFAULT_STRINGS, so AVS selects the third row.
    */
   public static final int AVQ = 0;
   public static final int AVR = 1;
   public static final int AVS = 2;
   public static final int AVT = 3;
   public static final int AVU = 4;
   public static final int AVV = 5;
   public static final int AVW = 6;
   public static final int AVX = 7;
   public static final int AVY = 8;

   /**
    * Number of rows in DEFAULT_STRINGS and length of the cache array; getString answers any group
    * at or above this value with a message string instead of an exception. Adding a row means
    * raising this too, or the new row can never be reached.
    */
   private static final int GROUP_COUNT = 9;

   public static final String VERSION = "2.0.15";

   // Public strings
   public static final int OK              =  0;
   public static final int CANCEL          =  1;
   public static final int DEFAULT         =  2;
   public static final int LOCAL           =  3;
   public static final int NORMAL          =  4;
   public static final int SHIFT           =  5;
   public static final int CONTROL         =  6;
   public static final int ALT             =  7;
   public static final int APPLY           =  8;
   /**
    * Row AVQ also stores VERSION at position 9, so getString(AVQ, VERSION_INDEX) returns this same
    * string.
    */
   public static final int VERSION_INDEX   =  9;

   /**
    * Like OK through VERSION_INDEX above, these are offsets into row AVQ; DELETE below is 12, and
    * row AVQ continues past it to entry 18 with no named constants.
    */
   public static final int MODEL_NAME      =  10;
   public static final int PRODUCT_NAME    =  11;

   public static final int DELETE            = 12;

   /**
    * Default text, one inner array per group in AVQ to AVY order, with rows of different lengths.
    * Empty strings still take up an index, so removing or inserting any entry shifts every later
    * offset that callers pass to getString.
    */
   private static String[][] DEFAULT_STRINGS = {
      // AVQ - public string set
      {
       "OK",
       "Cancel",
       "Default",
       "Local",
          "Normal",                // i = 4
          "Shift",                 // i = 5
          "Control",               // i = 6
          "Alt",                   // i = 7
          "Apply",                 // i = 8
          VERSION,                 // i = 9
          "TW320",                 // i = 10
          "teemWorld",             // i = 11
          "Delete",                // i = 12
          "Zoom In/Out",           // i = 13
          "Reset",                 // i = 14
          "Clear",                 // i = 15
          "Settings",              // i = 16
          "Help",                  // i = 17
          "About"                  // i = 18
      },
      // AVR - menus and messages
      {
       /*   0 */ "File",
       /*   1 */ "",
       /*   2 */ "Settings",
       /*   3 */ "Help",
       /*   4 */ "Factory Defaults",
       /*   5 */ "Reset Terminal",
       /*   6 */ "",
       /*   7 */ "",
       /*   8 */ "",
       /*   9 */ "Capture File...",
       /*  10 */ "Replay File...",
       /*  11 */ "",
       /*  12 */ "Emulation...",
       /*  13 */ "",
       /*  14 */ "",
       /*  15 */ "",
       /*  16 */ "",
       /*  17 */ "",
       /*  18 */ "",
       /*  19 */ "Help Contents",
       /*  20 */ "",
       /*  21 */ "About Emulation...",
       /*  22 */ "",
       /*  23 */ "",
       /*  24 */ "",
       /*  25 */ "",
       /*  26 */ "Stop Capture",
       /*  27 */ "Stop Replay",
       /*  28 */ "",
       /*  29 */ "",
       /*  30 */ "",
       /*  31 */ "",
       /*  32 */ "",
       /*  33 */ "",
       /*  34 */ "",
       /*  35 */ "",
       /*  36 */ "",

       // Error messages
       /*  37 */ "Invalid option",
       /*  38 */ "",
       /*  39 */ "",
       /*  40 */ "",
       /*  41 */ "",
       /*  42 */ "",
       /*  43 */ "",
       /*  44 */ "",
       /*  45 */ "",
       /*  46 */ "",
       /*  47 */ "",
       /*  48 */ "",
       /*  49 */ "",
       /*  50 */ "",
       /*  51 */ "",
       /*  52 */ "",
       /*  53 */ "",
       /*  54 */ "",
       /*  55 */ "Untitled",
       /*  56 */ "Configuration files already exist. Overwrite?",
       /*  57 */ "",
       /*  58 */ "Clear Buffer",
       /*  59 */ "Telnet Name:",
       /*  60 */ "Errors",
       /*  61 */ "Error reading",
       /*  62 */ "Connection failed unknown host",
       /*  63 */ "Connection failed",
       /*  64 */ "",
       /*  65 */ "",
       /*  66 */ "Security violation on connection",
       /*  67 */ "",
       /*  68 */ "",
       /*  69 */ "",
       /*  70 */ "",
       /*  71 */ "",
       /*  72 */ "",
       /*  73 */ "",
       /*  74 */ "",

       // Status messages
       /*  75 */ "Attempting connection. Please wait.",
       /*  76 */ "Starting dialog. Please wait.",
       /*  77 */ "",
       /*  78 */ "Changing emulation. Please wait.",
       /*  79 */ "Can't find help files.",
       /*  80 */ "Search for Ini File",
       /*  81 */ "Doesn't exist",
       /*  82 */ "user.home property",
       /*  83 */ "Access denied",
       /*  84 */ "Using applet codebase",
       /*  85 */ "",
       /*  86 */ "",
       /*  87 */ "",
       /*  88 */ "",
       /*  89 */ "",
       /*  90 */ "",
       /*  91 */ "",
       /*  92 */ "",
       /*  93 */ "",
       /*  94 */ "",
       /*  95 */ "Invalid UTF-8 Sequence",
       /*  96 */ "Invalid UTF-8 Length",
       /*  97 */ "Internal error - Invalid Language class"
      },

      // AVS
      {/*   0, */ "About",
       /*   1, */ "Version",
       /*   2, */ "Copyright (c) Sample Systems Corp. All Rights Reserved.",
       /*   3, */ "1996 - 2004",
       /*   4, */ "",
       /*   5, */ "",
       /*   6, */ "",
       /*   7, */ "",
       /*   8, */ "",
       /*   9, */ "",
       /*  10, */ ""
      },
      // AVT
      {/*   0 */ "Emulation Settings",
       /*   1 */ "Emulation",
       /*   2 */ "Dec VT / Unix",
       /*   3 */ "VT52",
       /*   4 */ "VT100",
       /*   5 */ "VT420 7-Bit",
       /*   6 */ "VT420 8-Bit",
       /*   7 */ "Ansi BBS",
       /*   8 */ "Sco Console",
       /*   9 */ "ViewData 40",
       /*  10 */ "ViewData 80",
       /*  11 */ "ViewData Split",
       /*  12 */ "DOC18",
       /*  13 */ "hpterm",
       /*  14 */ "PT250",
       /*  15 */ "TA6530",
       /*  16 */ "IBM3270",
       /*  17 */ "IBM3151",
       /*  18 */ "WY50",
       /*  19 */ "WY50+",
       /*  20 */ "TVI910",
       /*  21 */ "TVI920",
       /*  22 */ "TVI925",
       /*  23 */ "ADDS A2",
       /*  24 */ "HZ1500",
       /*  25 */ "WY60",
       /*  26 */ "ATT4410",
       /*  27 */ "Stratus V102",
       /*  28 */ "ICL7561",
       /*  29 */ "IBM5250",
       /*  30 */ "MDI Prism-8",
       /*  31 */ "MDI Prism-9",
       /*  32 */ "DG410",

       // Language settings
       /*  33 */ "North American",
       /*  34 */ "British",
       /*  35 */ "Flemish",
       /*  36 */ "Canadian (French)",
       /*  37 */ "Danish",
       /*  38 */ "Finnish",
       /*  39 */ "German",
       /*  40 */ "Dutch",
       /*  41 */ "Italian",
       /*  42 */ "Swiss (French)",
       /*  43 */ "Swiss (German)",
       /*  44 */ "Swedish",
       /*  45 */ "Norwegian",
       /*  46 */ "French/Belgian",
       /*  47 */ "Spanish",
       /*  48 */ "Portuguese",
       /*  49 */ "Multinational",
       /*  50 */ "National",
       /*  51 */ "Alpha Emulation",
       /*  52 */ "Keyboard Language",
       /*  53 */ "Character Set Mode",
       /*  54 */ "Character Encoding",
       /*  55 */ "Preferred Font",
       /*  56 */ "Display Rows"
     },
     // AVU
     {/*   0 */ "Null macro string parameter given. ",
      /*   1 */ "Error in macro definition. ",
      /*   2 */ "Missing a > before ",
      /*   3 */ "<> pair without substance.",
      /*   4 */ "Missing a < before ",
      /*   5 */ "Missing a ) before ",
      /*   6 */ "() pair without substance.",
      /*   7 */ "Missing a ( before ",
      /*   8 */ "Invalid keyname ",
      /*   9 */ " near ",
      /*  10 */ "SHIFT anticipated near ",
      /*  11 */ "SHIFT anticipated after an S at ",
      /*  12 */ "CONTROL anticipated near ",
      /*  13 */ "CONTROL anticipated after a C at ",
      /*  14 */ "ALT anticipated near ",
      /*  15 */ "ALT anticipated after an A at ",
      /*  16 */ "META anticipated near ",
      /*  17 */ "META anticipated after an M at ",
      /*  18 */ "Underscore invalid near ",
      /*  19 */ ". Previous underscore sequence invald/too short?",
      /*  20 */ " is invalid at ",
      /*  21 */ "No scancode for ^",
      /*  22 */ " is not a number near ",
      /*  23 */ ", ) failed to find match with ",
      /*  24 */ "Underscore needs 3 digits following near ",
      /*  25 */ "A lone ^ character is invalid at ",
      /*  26 */ "Missing a closing >.",
      /*  27 */ "Missing a closing ).",
      /*  28 */ "Macro number ",
      /*  29 */ " does not exist!",
      /*  30 */ " Macro command ",
      /*  31 */ " cannot be run. ",
      /*  32 */ "MacroException ",
      /*  33 */ "Macro expansion fails!",
      /*  34 */ "Macro looping detected",
      /*  35 */ "Macro stack overflow!",
      /*  36 */ "Macro stack underflow!",
      // Errors from the Thread Pump
      /*  37 */ "Threaded Exec ",
      /*  38 */ " failed ",
      /*  39 */ " interrupted. ",
      /*  40 */ " security. ",
      /*  41 */ "Thread pump fails security. "
     },
     // AVV - Controls menu
     {/*   0 */ "  Line   Modify",
      /*   1 */ " Modify   All",
      /*   2 */ " Block    Mode",
      /*   3 */ " Remote   Mode",
      /*   4 */ "Terminal  Test",
      /*   5 */ " Memory   Lock",
      /*   6 */ "Display Functns",
      /*   7 */ "  Auto     LF",
      /*   8 */ " Device  Control",
      /*   9 */ "Margins/Tabs/Col",
      /*  10 */ " Modes",
      /*  11 */ " Start   Column",
      /*  12 */ "  Set     Tab",
      /*  13 */ " Clear    Tab",
      /*  14 */ "Clr All   Tabs",
      /*  15 */ "  Left   Margin",
      /*  16 */ " Right   Margin",
      /*  17 */ " Clr All Margins",
      /*  18 */ "  Next   Choice",
      /*  19 */ "Previous Choice",
      /*  20 */ "Default  Values",
      /*  21 */ " Device   Modes",
      /*  22 */ "   To   Ext Dev",
      /*  23 */ "   To   Display",
      /*  24 */ "Advance   Page",
      /*  25 */ "Advance   Line",
      /*  26 */ "  Copy    All",
      /*  27 */ "  Copy    Page",
      /*  28 */ "  Copy    Line",
      /*  29 */ " Device  Control",
      /*  30 */ " Record   Mode",
      /*  31 */ "  Log    Bottom",
      /*  32 */ "  Log     Top",

      // Status line indicators
      /*  33 */ "Ins",
      /*  34 */ "Lck",
      /*  35 */ "InW",
      /*  36 */ "TESTING!",
      /*  37 */ "MEMORY FULL Press RETURN to clear"
     },
     // AVW (Options menu)
     {/*   0 */ "Local Echo",
      /*   1 */ "Caps Lock",
      /*   2 */ "XmitFnctn (A)",
      /*   3 */ "SPOW (B)",
      /*   4 */ "InhEolWrp (C)",
      /*   5 */ "Line/Page (D)",
      /*   6 */ "InhHndShk (G)",
      /*   7 */ "InhDC2 (H)",
      /*   8 */ "Enq/Ack Pacing",
      /*   9 */ "EscXfer",
      /*  10 */ "Display Form Feeds",
      /*  11 */ "Ignore Form Feeds",
      /*  12 */ "Destructive Backspace",
      /*  13 */ "CR = CR/NULL",
      /*  14 */ "Typeahead Enabled",
      /*  15 */ "Terminal ID",
      /*  16 */ "Pages",
      /*  17 */ "Return Def",
      /*  18 */ "Start Column",
      /*  19 */ "FldSeparator",
      /*  20 */ "BlkTerminator",
      /*  21 */ "Host Prompt Character",
      /*  22 */ "Colour Pair ",
      /*  23 */ "  LABEL ",
      /*  24 */ "General",
      /*  25 */ "Preferences",
     },
     // AVX
     {/*   0 */ "Smooth Scroll",
      /*   1 */ "Shift 3 is \u00a3",
      /*   2 */ "Auto Repeat",
      /*   3 */ "Auto Wrap",
      /*   4 */ "Light Background",
      /*   5 */ "Auto New Line",
      /*   6 */ "Block Cursor",
      /*   7 */ "VT52 Mode",
      /*   8 */ "Enable Keypad",
      /*   9 */ "Backspace key is Delete/Backspace",
      /*  10 */ "Answerback = ",
      /*  11 */ "SET-UP ",
      /*  12 */ "TO EXIT PRESS \"SET-UP\"",
      /*  13 */ "wait",
     },
     // AVY - character sets
     {/*   0 */ "Ascii",
      /*   1 */ "Ansi 437",
      /*   2 */ "Iso Latin-1",
      /*   3 */ "Iso Latin-9",
      /*   4 */ "Dec MCS",
      /*   5 */ "Roman 8",
      /*   6 */ "Roman 9",
      /*   7 */ "Japanese Shift-JIS",
      /*   8 */ "Chinese Big5",
      /*   9 */ "Hong Kong Big5",
      /*  10 */ "Japanese EUC",
      /*  11 */ "Korean EUC",
      /*  12 */ "Chinese GB2312",
      /*  13 */ "UTF-8"
     }
   };

   /**
    * Per-instance label set by the constructor and setName; it plays no part in string lookup.
    */
   private String        name;

   /**
    * Lazily built per-group cache shared by all instances: the array is created on the first
    * getString call, each slot on the first request for that group, and each Vector grows to the
    * highest offset requested so far, with unrequested positions left null.
    */
   static private Vector[] cache;

   public AADW(String name) {
      setName(name);
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

	/**
	 * Counts every entry of the group's default row, empty ones included, so valid offsets for
	 * that group run from 0 to the result minus one.
	 */
	public static int getStringCount(int group) {
		return DEFAULT_STRINGS[group].length;
	}

   /**
    * Clears the static cache for every instance, not just this one; later getString calls refill
    * it from DEFAULT_STRINGS.
    */
   public void destroy() {
      cache = null;
   }

   /**
    * Returns the string at the given offset of a group, reading the cache first and falling back
    * to DEFAULT_STRINGS. For example, a first call getString(AVR, 9) finds group 1's Vector empty,
    * grows it to size 10, then loads and stores "Capture File..." at index 9; a second identical
    * call sees size 10 and returns the cached value without touching the table.
    */
   static public String getString(int group, int offset) {
      String data;
      boolean load;

      // Starts empty and unloaded; the branches below either take data from the cache or set load
      // so it is fetched from the table.
      data = "";
      load = false;

      // The array is created here rather than at class load, so it also comes back after destroy()
      // has set it to null.
      if (cache == null) {
         cache = new Vector[GROUP_COUNT];
      }

      // Checked after the cache array exists but before cache[group] is used, so a group of 9 or
      // more yields a readable message naming the group rather than an array error.
      if (group >= GROUP_COUNT) {
         return "Call to Language.getString with invalid group "+group;
      }

      // Starts with capacity 20 and grows by 10; capacity does not limit offsets, because setSize
      // below extends the Vector as needed.
      if (cache[group] == null)
         cache[group] = new Vector(20, 10);

      try {
         // An offset at or beyond the current size means the entry was never loaded; setSize pads
         // with null up to offset+1 so that setElementAt below has a slot to write.
         if (cache[group].size() <= offset) {
            cache[group].setSize(offset+1);
            load = true;
         }
         else {
            data = (String) cache[group].elementAt(offset);

            // A null slot was padded but never filled, and an empty string is treated the same
            // way, so entries whose default is empty are read from the table again on every call.
            if (data == null || data.length() == 0)
               load = true;
         }
      }
      catch (ArrayIndexOutOfBoundsException ex) {
         // An index error from the Vector is not passed to the caller here; it only marks the
         // entry for loading from the table.
         load = true;
      }

      if (load) {
         // Copies the default into the cache so that later calls for the same offset are served
         // from the Vector.
         data = DEFAULT_STRINGS[group][offset];
         cache[group].setElementAt(data, offset);
      }

      // For a valid group the result is empty only when the default entry itself is empty.
      return data;
   }
}
