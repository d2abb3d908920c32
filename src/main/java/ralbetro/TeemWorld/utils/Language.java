/*
 * Holds every user-visible string in one static two-dimensional table, addressed by a group
 * constant and a key within that group. A Language object must be constructed first. The first one
 * becomes the shared instance and allocates one cache slot per group, and getString looks nothing
 * up while instance is null. getString fills a group's cache lazily, padding it out to the
 * requested key and copying the table entry in on first use. destroy clears only instance, so a
 * later constructor allocates a fresh cache.
 */
package ralbetro.TeemWorld.utils;

import java.util.Vector;

//
//
// Class to hold all our language strings
//
//
/*
	Description:		Language class holds all strings used by the
						application, inlined in the table below.

						First instantiate the class once; this sets up
						the string caches.

						Then call the static function "getString" with the
						group and index of the string you require.
*/
public class Language
	{
	public static Language instance;
	public static final int GROUP_COMMON = 0;
	public static final int GROUP_MENU = 1;
	public static final int GROUP_ABOUT = 2;
	public static final int GROUP_EMULATION = 3;
	public static final int GROUP_MACRO = 4;
	public static final int GROUP_MODES = 5;
	public static final int GROUP_OPTIONS = 6;
	public static final int GROUP_MISC = 7;
	public static final int GROUP_CHARSETS = 8;
	/**
	 * cache gets this many slots and getString rejects groups at or above it, so it must equal the
	 * number of rows in STRINGS, nine here.
	 */
	private static final int GROUP_COUNT = 9;
	
	/**
	 * Also placed in the common row at key VERSION (9), so the same text comes back through
	 * getString.
	 */
	public static final String APP_VERSION = "1.3.7";

	//
	// the common strings index values
	//
	public static final int BUTTON_OK =0;
	/**
	 * These keys index row 0 of STRINGS, and each equals the position of its text in that row, so
	 * inserting an entry there shifts every later key.
	 */
	public static final int BUTTON_CANCEL = 1;
	public static final int DEFAULT = 2;
	public static final int LOCAL = 3;
	public static final int NORMAL = 4;
	public static final int SHIFT = 5;
	public static final int CONTROL = 6;
	public static final int ALT = 7;
	public static final int APPLY = 8;
	public static final int VERSION = 9;
	public static final int PRODUCT_MODEL=10;
	public static final int PRODUCT_NAME=11;
	public static final int DELETE=12;
	
	/**
	 * A row's position is its group number, so rows follow the GROUP_ constants in order, and a
	 * position within a row is the key. Empty entries still take up a key, which keeps later
	 * entries at their numbered positions.
	 */
	private static String [][] STRINGS = 
		{
		// Common Text
			{
			"OK",		// 0
			"Cancel",	//1
			"Default",	//2
			"Local",	//3
			"Normal",	//4
			"Shift",	//5
			"Control",	//6
			"Alt",		//7
			"Apply",	//8
			APP_VERSION, //version 9
			"TW320", //# product model 10
			"teemWorld", //# product name 11
			"Delete",	// 12			
			"Zoom In/Out",	// 13
			"Reset",	// 14
			"Clear",	// 15
			"Settings",	// 16
			"Help",	// 17
			"About"	// 18
			},

			{
			// menu folders
			"File", //	0
			"",		//	1
			"Settings", // 2
			"Help", //3

			// File Menu
			"Factory Defaults", //	4
			"Reset Terminal",	// 5
			"", // 	6
			"", // 	7
			"", //	8
			"", //	9
			"", // 	10
			"", //	11
			"Emulation...", //12
			"", //	13
			"", // 	14
			"", // 	15
			"", //	16
			"", //	17
			"", // 	18

			// help menu
			"Help Contents", //	19
			"", //	20
			"About Emulation...", //21
			"", // 22
			"", //	23
			"", // 24
			"", // 25
			"", //	26
			"", //	27
			"", //	28
			"", // 29
			"", //	30
			"", //	31
			"", //	32
			"", //	33
			"", //	34
			"", //	35
			"", //	36

			// misc
			"Invalid option", //	37
			"", //	38
			"", //	39
			"", // 40
			"", //	41
			"", //	42
			"", // 43
			"", //	44
			"", //	45
			"", //	46
			"", // 47
			"", //	48
			"", //	49
			"", //	50
			"", //	51
			"", //	52
			"", //	53
			"Untitled", //	54
			"Configuration files already exist. Overwrite?",	//55
			"",	//56
			"Clear Buffer",	//57
			"Telnet Name:",	//58
			"Errors",	//59
			"Error reading",	//60
			"Connection failed unknown host",	//61
			"Connection failed",	//62
			"",	//63
			"",	//64

			// applet errors
			"Security violation on connection",	//65
			"",	//66
			"",	//67
			"",	//68
			"",	//69
			"",	//70
			"",	//71
			"",	//72
			"",	//73
			"Attempting connection. Please wait.",	//74
			"Starting dialog. Please wait.",	//75
			"",	//76
			"Changing emulation. Please wait.",	//77
			"Can't find help files.",	//78
			"Search for Ini File",	//79
			"Doesn't exist",	//80
			"user.home property",	//81
			"Access denied",	//82
			"Using applet codebase",	//83
			"",	//84
			"",	//85
			"",	//86
			"",	//87
			"",	//88
			"",	//89
			"","","","",
			""	//93

			},

			{
			"About", //	0
			"Version", //	1
			"Copyright © Harbor Lane Systems Ltd. All Rights Reserved.", //	2

			"1996 - 1999",//	3
			"",//	4
			"",//	5
			"",//	6
			"",//	7
			"",//	8
			"",//	9
			"",//	10
			},

			// Emulation Menu
			{
			"Emulation Settings",							//0
			"Emulation",									//1
			"Dec VT / Unix",								//2
			"VT52",
			"VT100",
			"VT420 7-Bit",
			"VT420 8-Bit",
			"Ansi BBS",
			"Sco Console",
			"ViewData 40",
			"ViewData 80",
			"ViewData Split",
			"DOC18",
			"hpterm",
			"PT250",
			"TA6530",
			"IBM3270",
			"IBM3151",
			"WY50",
			"WY50+",
			"TVI910",
			"TVI920",
			"TVI925",
			"ADDS A2",
			"HZ1500",
			"WY60",
			"ATT4410",
			"Stratus V102",
			"ICL7561",
			"IBM5250",
			"MDI Prism-8",
			"MDI Prism-9",
			"DG410",
			"North American",								//33
			"British",										//34
			"Flemish",
			"Canadian (French)",
			"Danish",
			"Finnish",
			"German",
			"Dutch",
			"Italian",
			"Swiss (French)",
			"Swiss (German)",
			"Swedish",
			"Norwegian",
			"French/Belgian",
			"Spanish",
			"Portuguese",
			"Multinational",
			"National",
			"Alpha Emulation",
			"Keyboard Language",
			"Character Set Mode", //53
			"Character Encoding", //54
			"Preferred Font", //55
			"Display Rows" //56
			},

			// macro messages
			{
			"Null macro string parameter given. ", // 0
			"Error in macro definition. ", // 1
			"Missing a > before ", // 2
			"<> pair without substance.", //3
			"Missing a < before ", // 4
			"Missing a ) before ", // 5
			"() pair without substance.", // 6
			"Missing a ( before ", // 7
			"Invalid keyname ", // 8
			" near ", // 9
			"SHIFT anticipated near ", // 10
			"SHIFT anticipated after an S at ", // 11
			"CONTROL anticipated near ", // 12
			"CONTROL anticipated after a C at ", // 13
			"ALT anticipated near ", // 14
			"ALT anticipated after an A at ", // 15
			"META anticipated near ", // 16
			"META anticipated after an M at ", // 17
			"Underscore invalid near ", // 18
			". Previous underscore sequence invald/too short?", // 19
			" is invalid at ", // 20
			"No scancode for ^", // 21
			" is not a number near ", // 22
			", ) failed to find match with ", // 23
			"Underscore needs 3 digits following near ", // 24
			"A lone ^ character is invalid at ", // 25
			"Missing a closing >.", // 26
			"Missing a closing ).", // 27
			"Macro number ", // 28
			" does not exist!", // 29
			" Macro command ", // 30
			" cannot be run. ", // 31
			"MacroException ", // 32
			"Macro expansion fails!", // 33
			"Macro looping detected", // 34
			"Macro stack overflow!", // 35
			"Macro stack underflow!", // 36
			"Threaded Exec ", // 37
			" failed ", // 38
			" interrupted. ", // 39
			" security. ", // 40
			"Thread pump fails security. ", // 41
			},

			// options window buttons and menu entries
			{
			"  Line   Modify", // 0
			" Modify   All", //	1
			" Block    Mode", //	2
			" Remote   Mode", // 3
			"Terminal  Test", //	4
			" Memory   Lock", //	5
			"Display Functns", //	6
			"  Auto     LF", //	7
			" Device  Control",//	8
			"Margins/Tabs/Col", // 9
			" Modes", //	10
			" Start   Column", // 11
			"  Set     Tab", // 12
			" Clear    Tab", //	13
			"Clr All   Tabs", //	14
			"  Left   Margin", // 15
			" Right   Margin", // 16
			" Clr All Margins", // 17
			"  Next   Choice", // 18
			"Previous Choice", // 19
			"Default  Values", // 20
			" Device   Modes", // 21
			"   To   Ext Dev", // 22
			"   To   Display", // 23
			"Advance   Page", // 24
			"Advance   Line", // 25
			"  Copy    All", // 26
			"  Copy    Page", // 27
			"  Copy    Line", // 28
			" Device  Control", // 29
			" Record   Mode", // 30
			"  Log    Bottom", // 31
			"  Log     Top", // 32
			"Ins", // 33
			"Lck", // 34
			"InW", // 35
			"TESTING!", //36
			"MEMORY FULL Press RETURN to clear" // 37

			},

			// option details
			{
			"Local Echo", // 0
			"Caps Lock", // 1
			"XmitFnctn (A)", // 2
			"SPOW (B)", // 3
			"InhEolWrp (C)", // 4
			"Line/Page (D)", // 5
			"InhHndShk (G)", // 6
			"InhDC2 (H)", // 7
			"Enq/Ack Pacing", // 8
			"EscXfer", // 9
			"Display Form Feeds", // 10
			"Ignore Form Feeds", // 11
			"Destructive Backspace", // 12
			"CR = CR/NULL", // 13
			"Typeahead Enabled", // 14
			"Terminal ID", // 15
			"Pages", // 16
			"Return Def", // 17
			"Start Column", // 18
			"FldSeparator", // 19
			"BlkTerminator", // 20
			"Host Prompt Character", // 21
			"Colour Pair ", // 22
			"  LABEL ", // 23
			"General",//24
			"Preferences" // 25

			},

			// user defaults details
			{
			"Smooth Scroll",// 0
			"Shift 3 is £",// 1
			"Auto Repeat",// 2
			"Auto Wrap",// 3
			"Light Background",// 4
			"Auto New Line",// 5
			"Block Cursor", //6
			"VT52 Mode",//7
			"Enable Keypad",//8
			"Backspace key is Delete/Backspace", // 9
			"Answerback = ", // 10
			"SET-UP ", // 11
			"TO EXIT PRESS \"SET-UP\"", // 12
			"wait"// 13
			},

			// character set modes, in mode order
			{
			"Ascii", // 0
			"Ansi 437", // 1
			"Iso Latin-1", // 2
			"Iso Latin-9", // 3
			"Dec MCS", // 4
			"Roman 8", // 5
			"Roman 9", // 6
			"Japanese Shift-JIS", // 7
			"Chinese Big5", // 8
			"Hong Kong Big5", // 9
			"Japanese EUC", // 10
			"Korean EUC", // 11
			"Chinese GB2312", // 12
			"UTF-8" // 13
			}
		};

	/**
	 * Set by setLanguage and returned by getLanguage; getString reads the same table whatever it
	 * holds.
	 */
	private String languageName;

	// caches for the strings for faster access
	private static Vector [] cache;

	public Language(String choice)
		{
				
		setLanguage(choice);

		// setLanguage runs for every instance, but only one built while instance is null allocates
		// the cache and becomes the instance; later ones leave both alone.
		if(instance==null)
			{
			cache = new Vector [ GROUP_COUNT ];
			instance = this;
			}
		}


	public void setLanguage(String choice)
		{
		languageName = choice;
		}


	public String getLanguage()
		{
		return languageName;
		}


	/**
	 * Number of strings in a group, so valid keys run from 0 to the result minus one.
	 */
	public static int getStringCount(int group)
		{
		return STRINGS[group].length;
		}


	public void destroy()
		{
		// The static cache keeps its entries until the next constructor replaces it, and getString
		// returns its error text until then.
		instance = null;
		}


	/*
		Function:	getString

		Description:	function to access the strings held by class

		Parameters:		group 	-	one of the static global integers
							passed to getString, this defines which box
							of strings this is picked from.
						key	-	the field index to retrieve

		Return values:	the required string
	*/
	public static String getString(int group,int key)
		{
		String returnString = "";
		boolean fetchFromTable=false;

		// Returned as text rather than thrown, so callers still get a string they can display.
		if(instance==null)
			return("Internal error. Language class not instantiated");

		if(group>=GROUP_COUNT)
			return("Call to Language.getString with invalid group "+group);
			

		// Each group's cache is made on first use, with room for 20 entries and growing by 10.
		if(cache[group] == null)
			cache[ group ] = new Vector ( 20, 10 );

		try
			{
			// A key past the cached size pads the Vector with nulls up to that key. For example a
			// first getString(GROUP_MENU, 4) sets size 5, reads STRINGS[1][4] and stores it at 4;
			// a later call for key 2 finds null there and also reads the table.
			if(cache[group].size()<=key)
				{
				//if we're caching these things we'd better do it right
				cache[group].setSize (key+1);
				
				fetchFromTable=true;
				}
			else
				{
				returnString = 
					(String)cache[group].elementAt(key);
	
				// Empty text counts as not cached, so the table's empty entries are read from the
				// table on every call.
				if((returnString==null)||(returnString.length()==0))
					fetchFromTable=true;
					
				}
			}
		catch(ArrayIndexOutOfBoundsException aioobe)
			{
			// An index error from reading the cache falls back to the table read below.
			fetchFromTable=true;
			}	
		
			

		if(fetchFromTable)
			{
			// The setSize step above makes slot key exist before setElementAt stores the fetched
			// text.
			returnString = STRINGS[group][key];			
			cache[group].setElementAt(returnString,key);
			}
			
		return(returnString);
		}

	}
