/*
 * Translates between national characters and the ASCII codes that stand for them, using one of
 * fourteen pair tables chosen by a mode from 1 to 14. Each row of TABLES lists pairs of an ASCII
 * code and a national character. toCode searches the second item of each pair and returns the
 * first, and toChar does the reverse. A mode outside 1..14, or a character with no pair, passes
 * through unchanged.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Character map. Map unicode to TeemWorld font code.
 */
public class CharMapTable extends CharMap {

    /**
     * Row mode-1 serves a given mode: each even index holds a code and the odd index after it
     * holds its character, so every row has even length. If a character appears twice in a row,
     * the first pair wins.
     */
    protected static final char[][] TABLES = new char[][] {
        {'#', '£'},
        {'#', '£', '@', 'à', '[', '°', '\\', 'ç', ']', '§', '{', 'é', '|', 'ù', '}', 'è', '~', '¨'},
        {'@', 'à', '[', 'â', '\\', 'ç', ']', 'ê', '^', 'î', '`', 'ô', '{', 'é', '|', 'ù', '}', 'è', '~', 'û'},
        {'@', 'Ä', '[', 'Æ', '\\', 'Ø', ']', 'Å', '^', 'Ü', '`', 'ä', '{', 'æ', '|', 'ø', '}', 'å', '~', 'ü'},
        {'[', 'Ä', '\\', 'Ö', ']', 'Å', '^', 'Ü', '`', 'é', '{', 'ä', '|', 'ö', '}', 'å', '~', 'ü'},
        {'@', '§', '[', 'Ä', '\\', 'Ö', ']', 'Ü', '{', 'ä', '|', 'ö', '}', 'ü', '~', 'ß'},
        {'#', '£', '@', '³', '[', 'ý', '\\', '½', ']', '¦', '{', '¨', '|', '\u0083', '}', '¼', '~', '´'},
        {'#', '£', '@', '§', '[', '°', '\\', 'ç', ']', 'é', '`', 'ù', '{', 'à', '|', 'ò', '}', 'è', '~', 'ì'},
        {'#', 'ù', '@', 'à', '[', 'é', '\\', 'ç', ']', 'ê', '_', 'è', '`', 'ô', '{', 'ä', '|', 'ö', '}', 'ü', '~', 'û'},
        {'#', 'ù', '@', 'à', '[', 'é', '\\', 'ç', ']', 'ê', '_', 'è', '`', 'ô', '{', 'ä', '|', 'ö', '}', 'ü', '~', 'û'},
        {'@', 'É', '[', 'Ä', '\\', 'Ö', ']', 'Å', '^', 'Ü', '`', 'é', '{', 'ä', '|', 'ö', '}', 'å', '~', 'ü'},
        {'@', 'Ä', '[', 'Æ', '\\', 'Ø', ']', 'Å', '^', 'Ü', '`', 'ä', '{', 'æ', '|', 'ø', '}', 'å', '~', 'ü'},
        {'#', '£', '@', 'à', '[', '°', '\\', 'ç', ']', '§', '{', 'é', '|', 'ù', '}', 'è', '~', '¨'},
        {'#', '£', '@', '§', '[', '¡', '\\', 'Ñ', ']', '¿', '{', '°', '|', 'ñ', '}', 'ç'},
    };

    public CharMapTable(TeemWorldApp app) {
        super(app);
    }

    public char toCode(char c, int mode) {
        // Only non-ASCII input is looked up: in mode 1, for example, '£' becomes '#', while ASCII
        // input is returned as is.
        if (c >= 128) {
            if ((mode < 1) || (mode > 14)) {
                return c;
            }

            int len = TABLES[mode-1].length;
            for (int i = 0; i < len; i += 2) {
                if (c == TABLES[mode-1][i+1]) {
                    return TABLES[mode-1][i];
                }
            }
        }

        return c;
    }

    public char toChar(char c, int mode) {
        // Mirror of toCode: in mode 2, '@' becomes 'à', while '$' finds no pair and stays '$'.
        if (c < 128 && mode >= 1 && mode <= 14) {
            int len = TABLES[mode-1].length;
            for (int i = 0; i < len; i += 2) {
                if (c == TABLES[mode-1][i]) {
                    return TABLES[mode-1][i+1];
                }
            }
        }

        return c;
    }
}
