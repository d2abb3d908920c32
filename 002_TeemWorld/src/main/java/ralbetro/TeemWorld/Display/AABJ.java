/*
 * Turns AWT key events into host input and converts Unicode characters into byte sequences for the
 * active character set. keyPressed runs first: when the converter is wider than one byte it
 * handles the DBCS test-dialog key combinations, then tries the key matrix and then the key map,
 * and if either handles the key it sets keyConsumed. keyTyped then sends the character, or lets a
 * shortcut take it, only when keyPressed did not consume the key, and keyReleased clears the flag
 * for the next key. attach must run before key events reach processKey, because keyMatrix is only
 * assigned there.
 */
package ralbetro.TeemWorld.Display;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Emulator.AACH;
import ralbetro.TeemWorld.Emulator.AACI;
import ralbetro.TeemWorld.Emulator.AACL;
import ralbetro.TeemWorld.TeemWorldApp;

/**
 * AABJ defines common behaviour for various language-specific
 * translation of keyboard input to 8-bit ISO-LATIN-1 and vice versa.
 */
public class AABJ implements KeyListener
{
	public static final int LANGUAGE_0  =  0;
	public static final int LANGUAGE_1  =  1;
	public static final int LANGUAGE_2  =  2;
	public static final int CANADA      =  3;
	public static final int LANGUAGE_4  =  4;
	public static final int LANGUAGE_5  =  5;
	public static final int GERMAN      =  6;
	public static final int LANGUAGE_7  =  7;
	public static final int ITALIAN     =  8;
	public static final int LANGUAGE_9  =  9;
	public static final int LANGUAGE_10 = 10;
	public static final int LANGUAGE_11 = 11;
	public static final int LANGUAGE_12 = 12;
	public static final int FRENCH      = 13;
	public static final int LANGUAGE_14 = 14;
	public static final int LANGUAGE_15 = 15;
	public static final int LANGUAGE_16 = 16;

	/**
	 * These aliases share the values of LANGUAGE_1 and LANGUAGE_14, so a switch cannot use a
	 * constant and its alias as two separate case labels.
	 */
	public static final int LANGUAGE_1_ALT	= 1;
	public static final int LANGUAGE_14_ALT = 14;

	private int	dbcsState = -1;		// -1 none, 0 initial, 1 in progress
	/**
	 * First character of a two-character composition, held while dbcsState is 1.
	 */
	private char	leadByte;

	// Triples of (first char, second char, composed char), terminated by '\0'
	private final char[] dbcsTable =
	{
		'+','+','#',  ' ','\'','\'',  'a','a','@',
		'A','A','@',  'A','a','@',  '(','(','[',
		'/','/','\\',  '/','<','\\',  ')',')',']',
		' ','^','^',  ' ','`','`',  '`','`','`',
		'(','-','{',  '/','^','|',  ')','-','}',
		' ','~','~',  '-','f',(char)128,  'E','O',(char)129,
		'"','Y',(char)130,  'Y',(char)168,(char)130,  'e','o',(char)131,
		' ',' ',(char)160,  '!','!',(char)161,  '/','C',(char)162,
		'/','c',(char)162,  'C','|',(char)162,  'c','|',(char)162,
		'C',(char)166,(char)162,  'c',(char)166,(char)162,  '=','L',(char)163,
		'=','l',(char)163,  '-','L',(char)163,  '-','l',(char)163,
		'0','X',(char)164,  'X','o',(char)164,  'O','X',(char)164,
		'0','x',(char)164,  'o','x',(char)164,  'O','x',(char)164,
		'-','y',(char)165,  '-','Y',(char)165,  '=','Y',(char)165,  '=','y',(char)165,
		'!','^',(char)166,  '|','|',(char)166,  '!','S',(char)167,  '!','s',(char)167,
		'S','o',(char)167,  'O','S',(char)167,  'o','s',(char)167,  'O','s',(char)167,
		'0','S',(char)167,  '0','s',(char)167,  ' ','"',(char)168,  ' ',(char)168,(char)168,
		'0','c',(char)169,  'c','o',(char)169,  'O','c',(char)169,  '0','C',(char)169,
		'C','o',(char)169,  'C','O',(char)169,  '_','a',(char)170,  'A','_',(char)170,
		'<','<',(char)171,  ',','-',(char)172,  '-','-',(char)173,  '0','R',(char)174,
		'0','r',(char)174,  'O','R',(char)174,  'O','r',(char)174,  'R','o',(char)174,
		'o','r',(char)174,  '-','^',(char)175,  '^','_',(char)175,  '0','^',(char)176,
		' ','*',(char)176,  ' ',(char)176,(char)176,  '+','-',(char)177,  '2','^',(char)178,
		'3','^',(char)179,  ' ',(char)180,(char)180,  '\'','\'',(char)180,  '/','U',(char)181,
		'/','u',(char)181,  '!','P',(char)182,  '!','p',(char)182,  '.','^',(char)183,  ',',',',(char)184,
		'1','^',(char)185,  'O','_',(char)186,  '_','o',(char)186,  '>','>',(char)187,
		'1','4',(char)188,  '1','2',(char)189,  '3','4',(char)190,  '?','?',(char)191,
		'A','`',(char)192,  '\'','A',(char)193,  'A',(char)180,(char)193,
		'A','^',(char)194,  'A','~',(char)195,  '"','A',(char)196,  'A',(char)168,(char)196,
		'*','A',(char)197,  'A',(char)176,(char)197,  'A','E',(char)198,
		',','C',(char)199,  'E','`',(char)200,  '\'','E',(char)201,  'E',(char)180,(char)201,
		'E','^',(char)202,  '"','E',(char)203,  'E',(char)168,(char)203,
		'I','`',(char)204,  '\'','I',(char)205,  'I',(char)180,(char)205,
		'I','^',(char)206,  '"','I',(char)207,  'I',(char)168,(char)207,
		'-','D',(char)208,  'N','~',(char)209,  'O','`',(char)210,
		'\'','O',(char)211,  'O',(char)180,(char)211,  'O','^',(char)212,
		'O','~',(char)213,  '"','O',(char)214,  'O',(char)168,(char)214,
		'x','x',(char)215,  '/','O',(char)216,  'U','`',(char)217,
		'\'','U',(char)218,  'U',(char)180,(char)218,  'U','^',(char)219,  '"','U',(char)220,
		'U',(char)168,(char)220,  '\'','Y',(char)221,  'Y',(char)180,(char)221,  'H','T',(char)222,
		's','s',(char)223,  '`','a',(char)224,  '\'','a',(char)225,  'a',(char)180,(char)225,
		'^','a',(char)226,  'a','~',(char)227,  '"','a',(char)228,  'a',(char)168,(char)228,
		'*','a',(char)229,  'a',(char)176,(char)229,  'a','e',(char)230,
		',','c',(char)231,  '`','e',(char)232,  '\'','e',(char)233,  'e',(char)180,(char)233,
		'^','e',(char)234,  '"','e',(char)235,  'e',(char)168,(char)235,  '`','i',(char)236,
		'\'','i',(char)237,  'i',(char)180,(char)237,  '^','i',(char)238,  '"','i',(char)239,
		'i',(char)168,(char)239,  '-','d',(char)240,  'n','~',(char)241,  '`','o',(char)242,
		'\'','o',(char)243,  'o',(char)180,(char)243,  '^','o',(char)244,  'o','~',(char)245,
		'"','o',(char)246,  'o',(char)168,(char)246,  '-',':',(char)247,  '/','o',(char)248,
		'`','u',(char)249,  '\'','u',(char)250,  'u',(char)180,(char)250,  '^','u',(char)251,
		'"','u',(char)252,  'u',(char)168,(char)252,  '\'','y',(char)253,  'y',(char)180,(char)253,
		'h','t',(char)254,  '"','y',(char)255,  'y',(char)168,(char)255,  'i','j',(char)255,
		'\0','\0','\0'
	};

	/**
	 * Set by keyPressed when a key is handled and cleared by keyReleased; while it is true,
	 * keyTyped sends nothing.
	 */
	protected boolean 		keyConsumed;
	protected boolean		extendedMode;
	private boolean		inputEnabled;
	private boolean		ready;
	/**
	 * Starts at 0, so a first setLanguage(LANGUAGE_0) sees no change and never calls build.
	 */
	private int			language;	// one of LANGUAGE_ constants
	private AACH		keyMatrix;
	protected AACL		keyMap;
	protected AABS		host;
	/**
	 * Built lazily by the first keyTyped call that gets past the keyConsumed check.
	 */
	private AABK[]		shortcuts;
	private DbcsTester		dbcsDialog;
	/**
	 * Non-null only while lead bytes are being collected, from Alt+Shift+F2 until Enter or F4.
	 */
	private StringBuffer	dbcsInput;
	private TeemWorldApp	app;

/**
 * keyMap and app are taken from the host at once; keyMatrix waits for attach.
 */
public AABJ(AABS host)
{
	super();
	this.keyConsumed	= false;
	this.extendedMode	= false;
	this.host			= host;
	this.keyMap			= host.ABD();
	this.app			= host.AJQ();
}
public boolean handleCommand(String cmd)
{
	return(false);
}
public void reset()
{
	setLanguage(app.AAO);
	setInputEnabled(false);
	setReady(true);
}
/**
 * handleCommand always returns false in this class, so here every command ends in reset.
 */
public void handleCommandOrReset(String cmd)
{
	if (!handleCommand(cmd)) reset();
}
public void attach()
{
	host.AJS().addKeyListener(this, 5);
	keyMatrix = host.AKF();
}
public void setInputEnabled(boolean flag)
{
	inputEnabled = flag;
}
public boolean isInputEnabled()
{
	return inputEnabled;
}
public void setReady(boolean value)
{
	ready = value;
}
public boolean isReady()
{
	return ready;
}
public void setLanguage(int language)
{
	// The map is rebuilt only on a real change; if build throws, the exception is swallowed and
	// the new language value is kept.
	if (this.language != language)
	{
		this.language = language;
		try
		{
			app.ABD().build(language);
		}
		catch (Exception nfe)
		{
		}
	}
}
/**
 * A zero char starts a composition and returns 0xFFFF, which means nothing to emit. For example, 0
 * then '"' then 'a': the 0 sets state 0, '"' is stored as leadByte with state 1, and 'a' resets
 * the state and returns (char)228. The state goes back to -1 after each pair, so every composition
 * needs a fresh zero char; with state -1 keys pass through unchanged.
 */
public char translateDbcs(char key)
{
	char c1, c2, c3;

	c1 = (char) (key & 0xFF);

	if (c1 == 0)
	{
		resetDbcs();
		this.dbcsState = 0;
		return 0xFFFF;
	}

	switch (this.dbcsState)
	{
		case 1 : // have one char
				// The state is reset before the table search, so a pair that is not in the table
				// also ends the composition.
				resetDbcs();
				for (int index = 0; this.dbcsTable[index] != 0; index += 3)
				{
					c2 = (char)(this.dbcsTable[index+0] & 0xFF);
					c3 = (char)(this.dbcsTable[index+1] & 0xFF);
					if (((c2 == this.leadByte) && (c3 == c1)) ||
						((c3 == this.leadByte) && (c2 == c1)))
					{
						c1 = (char) (this.dbcsTable[index+2] & 0xFF);
						return c1;
					}
				}
				return 0xFFFF;
		default : // -1 none, 0 initial
				if (this.dbcsState < 0)				// nothing in DBCS buffer
					return c1;							// return key value
				this.leadByte = c1;						// save leadByte
				this.dbcsState = 1;					// move to one char state
				return 0xFFFF;							// nothing to return yet
	}
}
public void resetDbcs()
{
	this.dbcsState = -1;
}
public char[] charsFor(int code, boolean shift)
{
	return null;
}
public void sendChar(char code, short modifiers)
{
}
public void sendKey(short code, short modifiers)
{
}
public void sendChar(boolean broadcast, char code, short modifiers)
{
}
public void sendKey(boolean broadcast, short code, short modifiers)
{
}
private boolean processKey(KeyEvent keyEvent)
{
	boolean		processedKey = false;
	int			index;

	// Modifiers fit in three bits (0 to 7), so each key code and modifier combination gets its own
	// slot; VK_A (65) with Ctrl (2) gives 65*8+2 = 522.
	index = (keyEvent.getKeyCode() * 8) + modifiers(keyEvent);
	processedKey = keyMatrix.AMA(index);
	if (processedKey == true)
	{
		try
		{
			keyMatrix.AL3(index);
		}
		catch(AACI cnse)
		{
			// A failure counts as not handled, so keyPressed still offers the key to
			// processKeyMap.
			processedKey = false;
			System.out.println("keyProcess:\t" + cnse.getMessage() + "\t: " + keyMap.AMv((short)keyEvent.getKeyCode()));
		}
	}
	return processedKey;
}
private boolean processKeyMap(KeyEvent keyEvent)
{
	boolean		processedKey = false;
	short		modifiers;

	modifiers = modifiers(keyEvent);
	if(keyMap.AMp((short)keyEvent.getKeyCode(), modifiers))
	{
		sendKey(keyMap.AMq((short)keyEvent.getKeyCode(), modifiers), modifiers);
		processedKey = true;
	}
	return processedKey;
}
/**
 * Bits are Shift=1, Ctrl=2 and Alt=4, so Shift+Alt gives 5; the meta key is not counted.
 */
public short modifiers(InputEvent ev)
{
	int theModifiers = 0;

	if (ev.isShiftDown()) theModifiers |= 1;
	if (ev.isControlDown()) theModifiers |= 2;
	if (ev.isAltDown()) theModifiers |= 4;
	return (short) theModifiers;
}
/**
 * Returns the previous value so a caller can restore it later.
 */
public boolean setExtendedMode(boolean flag)
{
	boolean prevExtended = this.extendedMode;
	this.extendedMode = flag;
	return prevExtended;
}
public boolean isExtendedMode()
{
	return this.extendedMode;
}
public char[] mapChar(char unicode)
{
	char[]		codes = null;
	CharacterSet		codec = host.AJR().getConverter();
	int			code;

	// Only wide converters look up non-ASCII chars here; any other char, or a lookup result of
	// 65278, takes the single-byte path below.
	if(codec.getWidth() > 1 && unicode >= 128)
	{
		code = codec.lookupSingle(unicode & 0xFFFF);
		if(code != 65278)
		{
			// The code is split into bytes with the most significant byte first, e.g. 0x8EA1
			// becomes {0x8E, 0xA1}.
			if(code >= 65536)
			{
				codes = new char[3];
				codes[0] = (char) ((code >>> 16) & 0xFF);
				codes[1] = (char) ((code >>> 8) & 0xFF);
				codes[2] = (char) (code & 0xFF);
			}
			else if(code >= 256)
			{
				codes = new char[2];
				codes[0] = (char) ((code >>> 8) & 0xFF);
				codes[1] = (char) (code & 0xFF);
			}
			else
			{
				codes = new char[1];
				codes[0] = (char) (code & 0xFF);
			}
			return codes;
		}
	}
	
	codes = new char[1];
	codes[0] = codec.mapOutput(unicode);
	// When ABN() is true the result must stay below 128. An ASCII char is kept only if the
	// language conversion leaves it unchanged, and a high char only if mapChar brings it below 128.
	// Otherwise the method returns null.
	if(host.AJd().ABN() == false)
	{
		// When ABN() is false the result is never null: high chars are replaced by unmapChar for
		// the current language and ASCII chars are kept as they are.
		if(codes[0] >= 128)
		{
			codes[0] = codec.unmapChar(codes[0], this.language);
		}
		return codes;
	}
	else
	{
		if(codes[0] < 128)
		{
			if(codes[0] == codec.unmapChar(codes[0], this.language))
			{
				return codes;
			}
		}
		else
		{
			codes[0] = codec.mapChar(codes[0], this.language);
			if(codes[0] < 128)
			{
				return codes;
			}
		}
	}
	return null;
}
public boolean usesDbcs()
{
	return false;
}
/**
 * The top-level entries use modifier value 4, the Alt bit from modifiers(), with the letters f, s
 * and h; their sub-entries use 0.
 */
public void initShortcuts()
{
	// file
	AABK[] fileSubs = new AABK[2];
	fileSubs[0] = new AABL(app, 'r', 0, null);
	fileSubs[1] = new AABM(app, 'c', 0, null);

	// style
	AABK[] styleSubs = new AABK[1];
	styleSubs[0] = new AABN(app, 'e', 0, null);

	// help
	AABK[] helpSubs = new AABK[2];
	helpSubs[0] = new AABO(app, 'c', 0, null);
	helpSubs[1] = new AABP(app, 'a', 0, null);

	shortcuts = new AABK[3];
	shortcuts[0] = new AABK(app, 'f', 4, fileSubs);
	shortcuts[1] = new AABK(app, 's', 4, styleSubs);
	shortcuts[2] = new AABK(app, 'h', 4, helpSubs);
}
public int getLanguage() { return language; }
public void keyPressed(KeyEvent keyEvent)
{
	if (host.AJR().getConverter().getWidth() > 1)
	{
		// manage DBCS
		if (dbcsInput != null)
		{
			keyEvent.consume();
			keyConsumed = true;
			if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
			{
				if (dbcsDialog != null && dbcsDialog.AIa()) dbcsDialog.stop();
				dbcsDialog = new DbcsTester(app.ABE());
				dbcsDialog.AIZ(new String(dbcsInput));
				dbcsInput = null;
				return;
			}
			else if (!keyEvent.isActionKey())
			{
				dbcsInput.append(Character.toLowerCase(keyEvent.getKeyChar()));
				return;
			}
			else if (keyEvent.getKeyCode() != KeyEvent.VK_F4)
			{
				// F4 falls through to the F4 branch below; if no tester is running it reaches
				// processKey with keyConsumed already true.
				return;
			}
		}
		// Alt+Shift+F1 opens a tester only when none is running, and returns without consuming the
		// event.
		if (keyEvent.getKeyCode() == KeyEvent.VK_F1
			&& keyEvent.isAltDown() && keyEvent.isShiftDown()
			&& (dbcsDialog == null || !dbcsDialog.AIa())
		   )
		{
			dbcsDialog = new DbcsTester(app.ABE());
			dbcsDialog.start();
			return;
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_F1
			&& dbcsDialog != null && dbcsDialog.AIa())
		{
			keyEvent.consume();
			dbcsDialog.AIb();
			return;
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_F2 && dbcsInput == null
			&& keyEvent.isAltDown() && keyEvent.isShiftDown())
		{
			keyEvent.consume();
			host.AGH();
			host.AJX().AF4(
				"To show DBCS page enter lead byte(s) " +
				"followed by RETURN\n\r", true);
			dbcsInput = new StringBuffer();
			return;
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_F3
			&& dbcsDialog != null && dbcsDialog.AIa())
		{
			keyEvent.consume();
			dbcsDialog.AIc();
			return;
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_F4
			&& dbcsDialog != null && dbcsDialog.AIa())
		{
			keyEvent.consume();
			dbcsDialog.stop();
			dbcsDialog = null;
			dbcsInput = null;
			return;
		}
	}
	// The short-circuit tries the key map only when the key matrix did not handle the key.
	if (processKey(keyEvent) || processKeyMap(keyEvent))
	{
		keyConsumed = true;
		keyEvent.consume();
	}
}
public void keyReleased(KeyEvent e)
{
	keyConsumed = false;
}
public void keyTyped(KeyEvent keyEvent)
{
	char	unicode;
	short	modifiers;

	// The event is always consumed, even when the key was already handled in keyPressed.
	keyEvent.consume();
	if(keyConsumed == false)
	{
		unicode = keyEvent.getKeyChar();
		modifiers = modifiers(keyEvent);
		if(shortcuts == null) initShortcuts();
		if(shortcuts != null)
		{
			for(int i = 0; i < shortcuts.length; i++)
			{
				// Shortcuts are tried in array order and the first that accepts the character
				// stops it from being sent.
				if(shortcuts[i].AIX(unicode, modifiers) == true) return;
			}
		}
		sendChar(unicode, modifiers);
	}
}
  public void setBackspaceKeyAsDelete(boolean b) {}
}
