package ralbetro.TeemWorld.terminal;

import java.awt.Choice;

import ralbetro.TeemWorld.Emulator.KeyLayout;
import ralbetro.TeemWorld.TeemWorldApp;

/**
 * A predefined key layout for the HP terminal.
 */
public class HpKeyMap extends KeyLayout {
	/**
	 * Each code is the index of its name in KEY_NAMES, so a new key needs the constant and the
	 * array entry in the same position.
	 */
	public static final int KEY_F1 = 0x0000;
	/**
	 * Aliases share a code with their main key, so formatKeyCode gives them the same name and
	 * parseKeyName never returns a separate code for them.
	 */
	public static final int KEY_F1_ALIAS = 0x0000;
	public static final int KEY_F2 = 0x0001;
	public static final int KEY_F3 = 0x0002;
	public static final int KEY_F4 = 0x0003;
	public static final int KEY_F5 = 0x0004;
	public static final int KEY_F6 = 0x0005;
	public static final int KEY_F7 = 0x0006;
	public static final int KEY_F8 = 0x0007;
	public static final int KEY_SYSTEM = 0x0008;
	public static final int KEY_USER = 0x0009;
	public static final int KEY_MODES = 0x000A;
	public static final int KEY_PRINT = 0x000B;
	public static final int KEY_INSERTLINE = 0x000C;
	public static final int KEY_DELETELINE = 0x000D;
	public static final int KEY_CLEARLINE = 0x000E;
	public static final int KEY_CLEARMEM = 0x000F;
	public static final int KEY_SELECT = 0x0010;
	public static final int KEY_SOFTRESET = 0x0011;
	public static final int KEY_HARDRESET = 0x0012;
	public static final int KEY_MENU = 0x0013;
	public static final int KEY_FKEYDEFS = 0x0014;
	public static final int KEY_INSERTMODE = 0x0015;
	public static final int KEY_HOMEUP = 0x0016;
	public static final int KEY_PREVPAGE = 0x0017;
	public static final int KEY_DELETECHAR = 0x0018;
	public static final int KEY_HOMEDOWN = 0x0019;
	public static final int KEY_NEXTPAGE = 0x001A;
	public static final int KEY_ROLLUP = 0x001B;
	public static final int KEY_ROLLDOWN = 0x001C;
	public static final int KEY_TAB = 0x001D;
	public static final int KEY_BACKTAB = 0x001E;
	public static final int KEY_SEND = 0x001F;
	public static final int KEY_UP = 0x0020;
	public static final int KEY_LEFT = 0x0021;
	public static final int KEY_DOWN = 0x0022;
	public static final int KEY_RIGHT = 0x0023;
	public static final int KEY_ESCAPE = 0x0024;
	public static final int KEY_DELETE = 0x0025;
	public static final int KEY_BACKSPACE = 0x0026;
	public static final int KEY_RETURN = 0x0027;
	public static final int KEY_INSERTWRAP = 0x0028;
	public static final int KEY_DELETEWRAP = 0x0029;
	public static final int KEY_STOP = 0x002A;
	public static final int KEY_BREAK = 0x002B;
	public static final int KEY_S_F1 = 0x002C;
	public static final int KEY_S_F2 = 0x002D;
	public static final int KEY_S_F3 = 0x002E;
	public static final int KEY_S_F4 = 0x002F;
	public static final int KEY_S_F5 = 0x0030;
	public static final int KEY_S_F6 = 0x0031;
	public static final int KEY_S_F7 = 0x0032;
	public static final int KEY_S_F8 = 0x0033;
	public static final int KEY_WIDTH = 0x0034;
	public static final int KEY_WIDTH_ALIAS = 0x0034;

	private static final String[] KEY_NAMES = {
		"HP_F1", "HP_F2", "HP_F3", "HP_F4", "HP_F5", "HP_F6", "HP_F7", "HP_F8",
		"HP_SYSTEM", "HP_USER", "HP_MODES", "HP_PRINT", "HP_INSERTLINE", "HP_DELETELINE",
		"HP_CLEARLINE", "HP_CLEARMEM", "HP_SELECT", "HP_SOFTRESET", "HP_HARDRESET", "HP_MENU",
		"HP_FKEYDEFS", "HP_INSERTMODE", "HP_HOMEUP", "HP_PREVPAGE", "HP_DELETECHAR", "HP_HOMEDOWN",
		"HP_NEXTPAGE", "HP_ROLLUP", "HP_ROLLDOWN", "HP_TAB", "HP_BACKTAB", "HP_SEND",
		"HP_UP", "HP_LEFT", "HP_DOWN", "HP_RIGHT", "HP_ESCAPE", "HP_DELETE",
		"HP_BACKSPACE", "HP_RETURN", "HP_INSERTWRAP", "HP_DELETEWRAP", "HP_STOP", "HP_BREAK",
		"HP_S_F1", "HP_S_F2", "HP_S_F3", "HP_S_F4", "HP_S_F5", "HP_S_F6",
		"HP_S_F7", "HP_S_F8", "HP_WIDTH"
	};
	
	/**
 	* Creates a new keymap instance.
 	*/
	public HpKeyMap(TeemWorldApp app) {
		super(app);
	}

	/**
 	* Returns the code for a key.
 	*
 	* @return The requested key code, or -1 if not found.
 	*/
	public short parseKeyName(String name) {
		// The bound 52 is the last index of KEY_NAMES (53 names) and must change with the array.
		// Matching is exact and case-sensitive, and a null name throws.
		for (int i = 0; i <= 52; i++) {
			if (name.compareTo(KEY_NAMES[i]) == 0) return((short) i);
		}
		return(-1);
	}
	
	/**
 	* Returns the label for a key.
 	*
 	* @return The requested key label, or an error message
 	* if not found.
 	*/
	public String formatKeyCode(short code) {
		// Codes outside 0 to 52 get a fixed message instead of an array lookup.
		if ((code < 0) || (code > 52))
			return("Undefined Hp70092 Key");
		return(KEY_NAMES[code]);
	}

	/**
 	* Returns a list of the key names.
 	*
 	* @return A choice with the base items followed by the HP key names.
 	*/
	public Choice buildKeyChoice() {
		// HP names are added after the base items, so their positions in the choice are offset by
		// the base item count.
		Choice ch = super.buildKeyChoice();
		for (int i = 0; i <= 52; i++)
			ch.addItem(KEY_NAMES[i]);
		return(ch);
	}
}
