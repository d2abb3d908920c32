/*
 * Translates single characters between ASCII and one chosen national set, using the static
 * NATIONAL_CHARS table shared by all instances. mapWithShift goes from ASCII to the national
 * character, and mapWithModifier goes back. Both methods take a 1-based set selector sel.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

public class NationalCharacterSet
extends CharTranslator {
    // pairs of ASCII character and its national replacement, one row per national set
    protected static final char[][] NATIONAL_CHARS = new char[][]{{'#', '\u00a3'}, {'#', '\u00a3', '@', '\u00e0', '[', '\u00b0', '\\', '\u00e7', ']', '\u00a7', '{', '\u00e9', '|', '\u00f9', '}', '\u00e8', '~', '\u00a8'}, {'@', '\u00e0', '[', '\u00e2', '\\', '\u00e7', ']', '\u00ea', '^', '\u00ee', '`', '\u00f4', '{', '\u00e9', '|', '\u00f9', '}', '\u00e8', '~', '\u00fb'}, {'@', '\u00c4', '[', '\u00c6', '\\', '\u00d8', ']', '\u00c5', '^', '\u00dc', '`', '\u00e4', '{', '\u00e6', '|', '\u00f8', '}', '\u00e5', '~', '\u00fc'}, {'[', '\u00c4', '\\', '\u00d6', ']', '\u00c5', '^', '\u00dc', '`', '\u00e9', '{', '\u00e4', '|', '\u00f6', '}', '\u00e5', '~', '\u00fc'}, {'@', '\u00a7', '[', '\u00c4', '\\', '\u00d6', ']', '\u00dc', '{', '\u00e4', '|', '\u00f6', '}', '\u00fc', '~', '\u00df'}, {'#', '\u00a3', '@', '\u00b3', '[', '\u00fd', '\\', '\u00bd', ']', '\u00a6', '{', '\u00a8', '|', '\u0083', '}', '\u00bc', '~', '\u00b4'}, {'#', '\u00a3', '@', '\u00a7', '[', '\u00b0', '\\', '\u00e7', ']', '\u00e9', '`', '\u00f9', '{', '\u00e0', '|', '\u00f2', '}', '\u00e8', '~', '\u00ec'}, {'#', '\u00f9', '@', '\u00e0', '[', '\u00e9', '\\', '\u00e7', ']', '\u00ea', '_', '\u00e8', '`', '\u00f4', '{', '\u00e4', '|', '\u00f6', '}', '\u00fc', '~', '\u00fb'}, {'#', '\u00f9', '@', '\u00e0', '[', '\u00e9', '\\', '\u00e7', ']', '\u00ea', '_', '\u00e8', '`', '\u00f4', '{', '\u00e4', '|', '\u00f6', '}', '\u00fc', '~', '\u00fb'}, {'@', '\u00c9', '[', '\u00c4', '\\', '\u00d6', ']', '\u00c5', '^', '\u00dc', '`', '\u00e9', '{', '\u00e4', '|', '\u00f6', '}', '\u00e5', '~', '\u00fc'}, {'@', '\u00c4', '[', '\u00c6', '\\', '\u00d8', ']', '\u00c5', '^', '\u00dc', '`', '\u00e4', '{', '\u00e6', '|', '\u00f8', '}', '\u00e5', '~', '\u00fc'}, {'#', '\u00a3', '@', '\u00e0', '[', '\u00b0', '\\', '\u00e7', ']', '\u00a7', '{', '\u00e9', '|', '\u00f9', '}', '\u00e8', '~', '\u00a8'}, {'#', '\u00a3', '@', '\u00a7', '[', '\u00a1', '\\', '\u00d1', ']', '\u00bf', '{', '\u00b0', '|', '\u00f1', '}', '\u00e7'}};

    /**
     * The app is only passed on to CharTranslator; this class keeps no state of its own.
     */
    public NationalCharacterSet(TeemWorldApp app) {
        super(app);
    }

    /**
     * Reverse mapping: only characters at or above 0x80 are looked up, and they are turned back
     * into the ASCII character they replace.
     */
    public char mapWithModifier(char c, int sel) {
        // A sel of 0 or less, or one past the row count, returns c unchanged, so rows are reached
        // only by sel 1 through NATIONAL_CHARS.length.
        if (c < '\u0080' || sel < 1 || sel > NATIONAL_CHARS.length) {
            return c;
        }
        // sel is 1-based, so sel 1 reads row 0.
        char[] chars = NATIONAL_CHARS[sel - 1];
        // Every row has even length, so i + 1 stays in bounds; an even index holds the ASCII
        // character and the next index holds its replacement.
        for (int i = 0; i < chars.length; i += 2) {
            // The match is on the replacement, and the ASCII character before it is returned; the
            // first matching pair in the row wins.
            if (c != chars[i + 1]) continue;
            return chars[i];
        }
        return c;
    }

    /**
     * Only characters below 0x80 are replaced. An out-of-range sel leaves every character
     * unchanged.
     */
    public char mapWithShift(char c, int sel) {
        if (c >= '\u0080' || sel < 1 || sel > NATIONAL_CHARS.length) {
            return c;
        }
        char[] chars = NATIONAL_CHARS[sel - 1];
        for (int i = 0; i < chars.length; i += 2) {
            if (c != chars[i]) continue;
            return chars[i + 1];
        }
        return c;
    }
}
