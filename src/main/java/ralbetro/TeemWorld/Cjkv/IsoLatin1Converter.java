/*
 * Translates between 7-bit characters and the characters they stand for in one of fourteen
 * substitution rows, picked by a code from 1 to 14. mapChar turns a character at or above 0x80
 * into its 7-bit key, and unmapChar does the reverse. Any character or code outside those ranges
 * passes through unchanged. All other behaviour comes from CharacterSet.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class IsoLatin1Converter extends CharacterSet {
    /**
     * Row code-1 serves code 1..14, and each row alternates a 7-bit key with the character it
     * stands for; for example, row 0 pairs '#' with 0x00a3. Rows are searched linearly, and the
     * first matching pair wins.
     */
    protected static final char[][] NATIONAL_TABLES =
      {{ '#',0x00a3 },
       { '#',0x00a3,  '@',0x00e0,  '[',0x00b0,  '\\',0x00e7,
         ']',0x00a7,  '{',0x00e9,  '|',0x00f9,  '}',0x00e8,
         '~',0x00a8 },
       { '@',0x00e0,  '[',0x00e2,  '\\',0x00e7,  ']',0x00ea,
         '^',0x00ee,  '`',0x00f4,  '{',0x00e9,  '|',0x00f9,
         '}',0x00e8,  '~',0x00fb },
       { '@',0x00c4,  '[',0x00c6,  '\\',0x00d8,  ']',0x00c5,
         '^',0x00dc,  '`',0x00e4,  '{',0x00e6,  '|',0x00f8,
         '}',0x00e5,  '~',0x00fc },
       { '[',0x00c4,  '\\',0x00d6,  ']',0x00c5,  '^',0x00dc,
         '`',0x00e9,  '{',0x00e4,  '|',0x00f6,  '}',0x00e5,
         '~',0x00fc },
       { '@',0x00a7,  '[',0x00c4,  '\\',0x00d6,  ']',0x00dc,
         '{',0x00e4,  '|',0x00f6,  '}',0x00fc,  '~',0x00df },
       { '#',0x00a3,  '@',0x00b3,  '[',0x00fd,  '\\',0x00bd,
         ']',0x00a6,  '{',0x00a8,  '|',0x0083,  '}',0x00bc,
         '~',0x00b4 },
       { '#',0x00a3,  '@',0x00a7,  '[',0x00b0,  '\\',0x00e7,
         ']',0x00e9,  '`',0x00f9,  '{',0x00e0,  '|',0x00f2,
         '}',0x00e8,  '~',0x00ec },
       { '#',0x00f9,  '@',0x00e0,  '[',0x00e9,  '\\',0x00e7,
         ']',0x00ea,  '_',0x00e8,  '`',0x00f4,  '{',0x00e4,
         '|',0x00f6,  '}',0x00fc,  '~',0x00fb },
       { '#',0x00f9,  '@',0x00e0,  '[',0x00e9,  '\\',0x00e7,
         ']',0x00ea,  '_',0x00e8,  '`',0x00f4,  '{',0x00e4,
         '|',0x00f6,  '}',0x00fc,  '~',0x00fb },
       { '@',0x00c9,  '[',0x00c4,  '\\',0x00d6,  ']',0x00c5,
         '^',0x00dc,  '`',0x00e9,  '{',0x00e4,  '|',0x00f6,
         '}',0x00e5,  '~',0x00fc },
       { '@',0x00c4,  '[',0x00c6,  '\\',0x00d8,  ']',0x00c5,
         '^',0x00dc,  '`',0x00e4,  '{',0x00e6,  '|',0x00f8,
         '}',0x00e5,  '~',0x00fc },
       { '#',0x00a3,  '@',0x00e0,  '[',0x00b0,  '\\',0x00e7,
         ']',0x00a7,  '{',0x00e9,  '|',0x00f9,  '}',0x00e8,
         '~',0x00a8 },
       { '#',0x00a3,  '@',0x00a7,  '[',0x00a1,  '\\',0x00d1,
         ']',0x00bf,  '{',0x00b0,  '|',0x00f1,  '}',0x00e7 } };

    public IsoLatin1Converter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
    }

    public char mapChar(char c, int code) {
        // Only characters at or above 0x80 can be table values, and codes outside 1..14 have no
        // row, so both return c.
        if(c < 0x0080 || code < 1 || code > 14) return c;
        char[] table = NATIONAL_TABLES[code-1];
        for(int i = 0; i < table.length; i += 2) {
            // This is the reverse lookup: with code 2, 0x00e0 matches the value at index 3 and
            // yields the key '@'.
            if(c == table[i+1]) return table[i];
        }
        return c;
    }

    public char unmapChar(char c, int code) {
        // Mirrors mapChar by looking up only 7-bit keys; for example, code 2 turns '@' into
        // 0x00e0, and a key absent from the row, such as '@' for code 1, comes back unchanged.
        if(c >= 0x0080 || code < 1 || code > 14) return c;
        char[] table = NATIONAL_TABLES[code-1];
        for(int i = 0; i < table.length; i += 2) {
            if(c == table[i]) return table[i+1];
        }
        return c;
    }
}
