/*
 * Abstract keyboard layout that loads a text table mapping a host virtual key plus a modifier
 * index 0-7 to a target key code. The constructor fills keyNames, a name table indexed by AWT
 * virtual key code plus VK_COPY and VK_PASTE. parseVirtualKey and keyName convert between those
 * names and codes. build derives the resource path from layoutName and calls loadLayout, which
 * rebuilds keyCodes and keyMapped through setMapping. isMapped, getKeyCode, findKey and
 * findModifier then read those tables. Subclasses supply parseKeyName and formatKeyCode for the
 * target key names.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Choice;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.ResourceLocator;

public abstract class KeyLayout {
	/**
	 * keyCodes[vk][modifier] holds the mapped code, -1 when unset. keyMapped tells whether
	 * setMapping wrote that entry. Both stay null until loadLayout runs, so the lookups before
	 * then throw NullPointerException.
	 */
	public short[][] keyCodes;
	public boolean[][] keyMapped;

	public static final int MODIFIER_COUNT = 8;
	private int lastCode = -1;
	private int lastModifier = -1;
	public static final int SHIFT_FLAG = 1;
	public static final int CONTROL = 2;
	public static final int ALT_FLAG = 4;
	public static final int MODIFIER_NONE = 0;
	public static final int MODIFIER_SHIFT = 1;
	/**
	 * These sit just above every AWT code named in the constructor, so they share keyNames.
	 * KEY_LIMIT equals VK_PASTE and is the last valid index.
	 */
	public static final int VK_COPY = 0x100;
	public static final int VK_PASTE = 0x101;
	/**
	 * findKey and findModifier stop before KEY_MAX, so they never return the VK_PASTE row.
	 */
	public final static int KEY_MAX = 0x101;
	public final static int KEY_LIMIT = 0x101;

	protected TeemWorldApp app;
	private String[] keyNames;
	private boolean debug = false;
	protected String layoutName;

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public KeyLayout(TeemWorldApp app) {
		this.app = app;
		// Sized KEY_LIMIT+1 so index VK_PASTE fits. Codes not listed stay null, and keyName then
		// falls back to VK_ plus the number.
		keyNames = new String[KEY_LIMIT + 1];
		keyNames[KeyEvent.VK_A] = "VK_A";
		keyNames[KeyEvent.VK_B] = "VK_B";
		keyNames[KeyEvent.VK_C] = "VK_C";
		keyNames[KeyEvent.VK_D] = "VK_D";
		keyNames[KeyEvent.VK_E] = "VK_E";
		keyNames[KeyEvent.VK_F] = "VK_F";
		keyNames[KeyEvent.VK_G] = "VK_G";
		keyNames[KeyEvent.VK_H] = "VK_H";
		keyNames[KeyEvent.VK_I] = "VK_I";
		keyNames[KeyEvent.VK_J] = "VK_J";
		keyNames[KeyEvent.VK_K] = "VK_K";
		keyNames[KeyEvent.VK_L] = "VK_L";
		keyNames[KeyEvent.VK_M] = "VK_M";
		keyNames[KeyEvent.VK_N] = "VK_N";
		keyNames[KeyEvent.VK_O] = "VK_O";
		keyNames[KeyEvent.VK_P] = "VK_P";
		keyNames[KeyEvent.VK_Q] = "VK_Q";
		keyNames[KeyEvent.VK_R] = "VK_R";
		keyNames[KeyEvent.VK_S] = "VK_S";
		keyNames[KeyEvent.VK_T] = "VK_T";
		keyNames[KeyEvent.VK_U] = "VK_U";
		keyNames[KeyEvent.VK_V] = "VK_V";
		keyNames[KeyEvent.VK_W] = "VK_W";
		keyNames[KeyEvent.VK_X] = "VK_X";
		keyNames[KeyEvent.VK_Y] = "VK_Y";
		keyNames[KeyEvent.VK_Z] = "VK_Z";
		keyNames[KeyEvent.VK_0] = "VK_0";
		keyNames[KeyEvent.VK_1] = "VK_1";
		keyNames[KeyEvent.VK_2] = "VK_2";
		keyNames[KeyEvent.VK_3] = "VK_3";
		keyNames[KeyEvent.VK_4] = "VK_4";
		keyNames[KeyEvent.VK_5] = "VK_5";
		keyNames[KeyEvent.VK_6] = "VK_6";
		keyNames[KeyEvent.VK_7] = "VK_7";
		keyNames[KeyEvent.VK_8] = "VK_8";
		keyNames[KeyEvent.VK_9] = "VK_9";
		// Some AWT keys get other names, such as Enter as VK_RETURN, Backspace as VK_BACK and Page
		// Up/Down as VK_PRIOR/VK_NEXT. Layout files must use these names.
		keyNames[KeyEvent.VK_ENTER] = "VK_RETURN";
		keyNames[KeyEvent.VK_BACK_SPACE] = "VK_BACK";
		keyNames[KeyEvent.VK_TAB] = "VK_TAB";
		keyNames[KeyEvent.VK_CANCEL] = "VK_CANCEL";
		keyNames[KeyEvent.VK_CLEAR] = "VK_CLEAR";
		keyNames[KeyEvent.VK_SHIFT] = "VK_SHIFT";
		keyNames[KeyEvent.VK_CONTROL] = "VK_CONTROL";
		keyNames[KeyEvent.VK_ALT] = "VK_ALT";
		keyNames[KeyEvent.VK_PAUSE] = "VK_PAUSE";
		keyNames[KeyEvent.VK_CAPS_LOCK] = "VK_CAPS_LOCK";
		keyNames[KeyEvent.VK_ESCAPE] = "VK_ESCAPE";
		keyNames[KeyEvent.VK_SPACE] = "VK_SPACE";
		keyNames[KeyEvent.VK_PAGE_UP] = "VK_PRIOR";
		keyNames[KeyEvent.VK_PAGE_DOWN] = "VK_NEXT";
		keyNames[KeyEvent.VK_END] = "VK_END";
		keyNames[KeyEvent.VK_HOME] = "VK_HOME";
		keyNames[KeyEvent.VK_LEFT] = "VK_LEFT";
		keyNames[KeyEvent.VK_UP] = "VK_UP";
		keyNames[KeyEvent.VK_RIGHT] = "VK_RIGHT";
		keyNames[KeyEvent.VK_DOWN] = "VK_DOWN";
		keyNames[KeyEvent.VK_KANJI] = "VK_KANJI";
		keyNames[KeyEvent.VK_KANA] = "VK_KANA";
		keyNames[KeyEvent.VK_MODECHANGE] = "VK_MODECHANGE";
		keyNames[KeyEvent.VK_ACCEPT] = "VK_ACCEPT";
		keyNames[KeyEvent.VK_NONCONVERT] = "VK_NONCONVERT";
		keyNames[KeyEvent.VK_CONVERT] = "VK_CONVERT";
		keyNames[KeyEvent.VK_FINAL] = "VK_FINAL";
		keyNames[KeyEvent.VK_PRINTSCREEN] = "VK_PRINTSCREEN";
		keyNames[KeyEvent.VK_INSERT] = "VK_INSERT";
		keyNames[KeyEvent.VK_HELP] = "VK_HELP";
		keyNames[KeyEvent.VK_META] = "VK_META";
		keyNames[KeyEvent.VK_NUMPAD0] = "VK_NUMPAD0";
		keyNames[KeyEvent.VK_NUMPAD1] = "VK_NUMPAD1";
		keyNames[KeyEvent.VK_NUMPAD2] = "VK_NUMPAD2";
		keyNames[KeyEvent.VK_NUMPAD3] = "VK_NUMPAD3";
		keyNames[KeyEvent.VK_NUMPAD4] = "VK_NUMPAD4";
		keyNames[KeyEvent.VK_NUMPAD5] = "VK_NUMPAD5";
		keyNames[KeyEvent.VK_NUMPAD6] = "VK_NUMPAD6";
		keyNames[KeyEvent.VK_NUMPAD7] = "VK_NUMPAD7";
		keyNames[KeyEvent.VK_NUMPAD8] = "VK_NUMPAD8";
		keyNames[KeyEvent.VK_NUMPAD9] = "VK_NUMPAD9";
		keyNames[KeyEvent.VK_MULTIPLY] = "VK_MULTIPLY";
		keyNames[KeyEvent.VK_ADD] = "VK_ADD";
		keyNames[KeyEvent.VK_SEPARATOR] = "VK_SEPARATOR";
		keyNames[KeyEvent.VK_SUBTRACT] = "VK_SUBTRACT";
		keyNames[KeyEvent.VK_DECIMAL] = "VK_DECIMAL";
		keyNames[KeyEvent.VK_DIVIDE] = "VK_DIVIDE";
		keyNames[KeyEvent.VK_F1] = "VK_F1";
		keyNames[KeyEvent.VK_F2] = "VK_F2";
		keyNames[KeyEvent.VK_F3] = "VK_F3";
		keyNames[KeyEvent.VK_F4] = "VK_F4";
		keyNames[KeyEvent.VK_F5] = "VK_F5";
		keyNames[KeyEvent.VK_F6] = "VK_F6";
		keyNames[KeyEvent.VK_F7] = "VK_F7";
		keyNames[KeyEvent.VK_F8] = "VK_F8";
		keyNames[KeyEvent.VK_F9] = "VK_F9";
		keyNames[KeyEvent.VK_F10] = "VK_F10";
		keyNames[KeyEvent.VK_F11] = "VK_F11";
		keyNames[KeyEvent.VK_F12] = "VK_F12";
		keyNames[KeyEvent.VK_DELETE] = "VK_DELETE";
		keyNames[KeyEvent.VK_NUM_LOCK] = "VK_NUM_LOCK";
		keyNames[KeyEvent.VK_SCROLL_LOCK] = "VK_SCROLL_LOCK";
		keyNames[VK_COPY] = "VK_COPY";
		keyNames[VK_PASTE] = "VK_PASTE";
	}

	/**
	 * Each line holds a virtual key name followed by up to eight values, one per modifier index. A
	 * value is either a name prefixed with layoutName and an underscore, parsed by the subclass,
	 * or a decimal number.
	 */
	public void loadLayout(java.io.InputStreamReader ir) throws IOException {
		BufferedReader f = new BufferedReader(ir, 1024);
		int i, j, nr;
		String s;
		// Fresh tables are allocated, so reloading drops every earlier mapping.
		keyCodes = new short[KEY_LIMIT + 1][MODIFIER_COUNT];
		keyMapped = new boolean[KEY_LIMIT + 1][MODIFIER_COUNT];
		for (i = 0; i <= KEY_LIMIT; i++)
			for (j = 0; j < MODIFIER_COUNT; j++) {
				keyCodes[i][j] = -1;
				keyMapped[i][j] = false;
			}

		// Read the entire layout into this temporary vector
		Vector lines = new Vector();
		nr = 0;
		try {
			// Reused for every line; only its first j entries belong to the current line and are
			// copied out below.
			int[] a = new int[9];
			while ((s = f.readLine()) != null) {
				StringTokenizer st;
				st = new StringTokenizer(s);
				for (j = 0; j < 9; j++) {
					try {
						s = st.nextToken();
					} catch (java.util.NoSuchElementException e) {
						// Tokens ran out, so j now holds the count read.
						break;
					}
					// The slot defaults to -1, so an unparsable number leaves the modifier
					// unmapped. Its break leaves only the switch, and the loop moves on to the
					// next token.
					a[j] = -1;
					switch (j) {
						case 0:
							// An unknown key name gives -1, which setMapping later rejects, so the
							// whole line is dropped.
							a[0] = parseVirtualKey(s);
							break;
						default:
							if (s.startsWith(layoutName + "_"))
								a[j] = parseKeyName(s);
							else {
								try {
									a[j] = Integer.parseInt(s);
								} catch (NumberFormatException e) {
									break;
								}
							}
							break;
					}
				}
				// Lines with fewer than two tokens are skipped, and tokens after the ninth are
				// never read.
				if (j <= 1 || j > 9) continue;

				int[] b = new int[j]; // keep only the tokens read
				System.arraycopy(a, 0, b, 0, j);
				lines.addElement(b); // now, the vector lines contains an int[]
				nr++; // one per line
			}
		} catch (IOException e) {
			// A read error keeps the lines already stored; it is rethrown only when none was
			// stored yet.
			if (nr == 0) throw e;
		}

		for (i = 0; i < nr; i++) {
			int[] a = (int[]) lines.elementAt(i);
			int k = a[0];
			for (j = 1; j < a.length; j++) {
				if (a[j] != -1) {
					// Token j maps modifier j-1. For example "VK_A 30 -1 31" maps modifier 0 to 30
					// and modifier 2 to 31; values are cast to short.
					setMapping((short) k, (short) (j - 1), (short) a[j]);
				}
			}
		}

		// Close errors are ignored because the tables are already filled.
		try {
			f.close();
			ir.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Indices are not checked: keyCode must be 0..KEY_LIMIT and modifier 0..7.
	 */
	public boolean isMapped(short keyCode, short modifier) {
		return keyMapped[keyCode][modifier];
	}

	public short getKeyCode(short keyCode, short modifier) {
		return keyCodes[keyCode][modifier];
	}

	public abstract short parseKeyName(String s);

	public abstract String formatKeyCode(short keyCode);

	/**
	 * Codes outside 1..KEY_LIMIT or without a name become VK_ plus the number, so 512 gives
	 * "VK_512".
	 */
	public String keyName(short virtualKeyCode) {
		String r;
		if (virtualKeyCode < 1 || virtualKeyCode > KEY_LIMIT) r = "VK_" + virtualKeyCode;
		else if (keyNames[virtualKeyCode] != null) r = keyNames[virtualKeyCode];
		else r = "VK_" + virtualKeyCode;
		return r;
	}

	/**
	 * Named entries win through a linear scan, so "VK_RETURN" gives KeyEvent.VK_ENTER. Otherwise
	 * the text after VK_ is parsed: "VK_300" gives 300 with no range check, and text without the
	 * prefix or with non-numeric text gives -1.
	 */
	public short parseVirtualKey(String s) {
		int i;
		if (!s.startsWith("VK_")) return -1;
		for (i = 1; i <= KEY_LIMIT; i++) {
			if (keyNames[i] != null) {
				if (s.compareTo(keyNames[i]) == 0) return (short) i;
			}
		}
		try {
			i = Short.parseShort(s.substring(3));
		} catch (NumberFormatException e) {
			i = -1;
		}
		return (short) i;
	}

	/**
	 * Items follow ascending key code order, ending with VK_COPY and VK_PASTE.
	 */
	public Choice buildKeyChoice() {
		int i;
		Choice keyChoice = new Choice();
		for (i = 1; i <= KEY_LIMIT; i++) {
			// I'm excluding the virtual key codes for 0-9 and A-Z
			if (i < KeyEvent.VK_A || i > KeyEvent.VK_Z) {
				if (i < KeyEvent.VK_0 || i > KeyEvent.VK_9) {
					if (keyNames[i] != null)
						keyChoice.addItem(keyNames[i]);
				}
			}
		}
		return keyChoice;
	}

	/**
	 * Standalone runs use a slash path from the resource root; otherwise a relative path is built
	 * with the platform separator. Layout "DE" gives .../Language/S_DE_PC102.txt.
	 */
	public void build(int format) throws IOException {
		String kbLoc;
		if (app.isStandalone()) kbLoc = "/ralbetro/TeemWorld/Language/";
		else kbLoc = "ralbetro" + File.separator + "TeemWorld" + File.separator + "Language" + File.separator;
		kbLoc += "S_" + layoutName + "_PC102.txt";
		loadLayout(ResourceLocator.openReader(app, kbLoc));
	}

	/**
	 * Copies the layout name first, because build(int) reads it to form the path; target is passed
	 * on as build's argument.
	 */
	public void build(String layout, int format, int target) throws IOException {
		layoutName = new String(layout);
		build(target);
	}

	/**
	 * Reverse lookup: it scans modifier columns in order, then keys from 1, and returns the first
	 * key mapped to keyCode, or -1 if none. findModifier runs the same scan but returns the
	 * column, or 0 when nothing matches, so a result of 0 alone does not prove a match.
	 */
	public short findKey(short keyCode) {
		int i, j;
		for (j = 0; j < MODIFIER_COUNT; j++) {
			for (i = 1; i < KEY_MAX; i++) {
				if (keyMapped[i][j]) {
					if (keyCodes[i][j] == keyCode) return (short) i;
				}
			}
		}
		return -1;
	}

	public short findModifier(short keyCode) {
		int i, j;
		for (j = 0; j < MODIFIER_COUNT; j++) {
			for (i = 1; i < KEY_MAX; i++) {
				if (keyMapped[i][j]) {
					if (keyCodes[i][j] == keyCode) return (short) j;
				}
			}
		}
		return 0;
	}

	/**
	 * Source keys below 0 or above KEY_LIMIT are dropped without notice; this is how lines with an
	 * unknown key name disappear.
	 */
	public void setMapping(short srcKey, short modifier, short dstKey) {
		if (srcKey < 0 || srcKey > KEY_LIMIT ||
				modifier < 0 || modifier > MODIFIER_COUNT)
			return;
		keyCodes[srcKey][modifier] = dstKey;
		keyMapped[srcKey][modifier] = true;
	}
}
