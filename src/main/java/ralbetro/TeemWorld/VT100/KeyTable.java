/*
 * Defines the numeric key codes and a matching name table, and lets a layout named "DT" parse
 * names to codes, format codes to names, and list the names in an AWT Choice. The codes double as
 * indices into keyNames2. KeyHandler's character arithmetic relies on the runs PF1–PF4, UP–LEFT,
 * PADCOMMA–PADDECIMAL and PAD0–PAD9 being consecutive. For any other layout name, parsing gives
 * -1, formatting gives an empty string, and the Choice holds only the base items.
 */
package ralbetro.TeemWorld.VT100;

import java.awt.Choice;

import ralbetro.TeemWorld.Emulator.KeyLayout;
import ralbetro.TeemWorld.TeemWorldApp;

public class KeyTable extends KeyLayout {
	public final static int KEY_ESCAPE = 0;
	/**
	 * This alias shares value 0 with KEY_ESCAPE, as KEY_ROLLDOWN_ALIAS shares 39 with
	 * KEY_ROLLDOWN, so switches cannot tell the two names apart.
	 */
	public final static int KEY_ESCAPE_ALIAS = 0;
	public final static int KEY_PF1 = 1;
	public final static int KEY_PF2 = 2;
	public final static int KEY_PF3 = 3;
	public final static int KEY_PF4 = 4;
	public final static int KEY_SETUP = 5;
	public final static int KEY_DELETE = 6;
	public final static int KEY_BACKSPACE = 7;
	public final static int KEY_TAB = 8;
	public final static int KEY_RETURN = 9;
	public final static int KEY_UP = 10;
	public final static int KEY_DOWN = 11;
	public final static int KEY_RIGHT = 12;
	public final static int KEY_LEFT = 13;
	public final static int KEY_NOSCROLL = 14;
	public final static int KEY_LINEFEED = 15;
	public final static int KEY_BREAK = 16;
	public final static int KEY_ANSWERBACK = 17;
	public final static int KEY_PADCOMMA = 18;
	public final static int KEY_PADMINUS = 19;
	public final static int KEY_PADDECIMAL = 20;
	public final static int KEY_PAD0 = 21;
	public final static int KEY_PAD1 = 22;
	public final static int KEY_PAD2 = 23;
	public final static int KEY_PAD3 = 24;
	public final static int KEY_PAD4 = 25;
	public final static int KEY_PAD5 = 26;
	public final static int KEY_PAD6 = 27;
	public final static int KEY_PAD7 = 28;
	public final static int KEY_PAD8 = 29;
	public final static int KEY_PAD9 = 30;
	public final static int KEY_ENTER = 31;
	public final static int KEY_INSERTCHAR = 32;
	public final static int KEY_DELETECHAR = 33;
	public final static int KEY_INSERTLINE = 34;
	public final static int KEY_DELETELINE = 35;
	public final static int KEY_NEXTPAGE = 36;
	public final static int KEY_PREVPAGE = 37;
	public final static int KEY_ROLLUP = 38;
	public final static int KEY_ROLLDOWN = 39;
	public final static int KEY_ROLLDOWN_ALIAS = 39;
	
	/**
	 * This holds 40 names whose index equals the key code. The loops below hard-code 39 as the
	 * last index, so the table, the constants and those bounds must change together.
	 */
	private static final String[] keyNames2 = new String[] {
		"DT_ESCAPE",
		"DT_PF1",
		"DT_PF2",
		"DT_PF3",
		"DT_PF4",
		"DT_SETUP",
		"DT_DELETE",
		"DT_BACKSPACE",
		"DT_TAB",
		"DT_RETURN",
		"DT_UP",
		"DT_DOWN",
		"DT_RIGHT",
		"DT_LEFT",
		"DT_NOSCROLL",
		"DT_LINEFEED",
		"DT_BREAK",
		"DT_ANSWERBACK",
		"DT_PADCOMMA",
		"DT_PADMINUS",
		"DT_PADDECIMAL",
		"DT_PAD0",
		"DT_PAD1",
		"DT_PAD2",
		"DT_PAD3",
		"DT_PAD4",
		"DT_PAD5",
		"DT_PAD6",
		"DT_PAD7",
		"DT_PAD8",
		"DT_PAD9",
		"DT_ENTER",
		"DT_INSERTCHAR",
		"DT_DELETECHAR",
		"DT_INSERTLINE",
		"DT_DELETELINE",
		"DT_NEXTPAGE",
		"DT_PREVPAGE",
		"DT_ROLLUP",
		"DT_ROLLDOWN"
	};
	

	public KeyTable(TeemWorldApp app) {
		super(app);
	}
	
	public short parseKeyName(String keyname) {
		if (layoutName.equals("DT")) {
			// This is an exact, case-sensitive linear search. For example, "DT_PAD3" returns 24,
			// and an unknown name returns -1.
			for (int i = 0; i <= 39; i++) {
				if (keyname.compareTo(keyNames2[i]) == 0) {
					return (short)i;
				}
			}
			return -1;
		}
		return -1;
	}
	public String formatKeyCode(short code) {
		if (layoutName.equals("DT")) {
			// Codes outside 0–39 give "Undefined VT Key" instead of an index error.
			if (code >= 0 && code <= 39)
				return keyNames2[code];
			return "Undefined VT Key";
		}
		return "";
	}
	
	public Choice buildKeyChoice() {
		Choice m = super.buildKeyChoice();
		
		if (layoutName.equals("DT")) {
			// Names are appended after the base items in code order.
			for (int i = 0; i <= 39; i++)
				m.addItem(keyNames2[i]);
			return m;
		}
		return m;
	}
}
