package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.Display.AABD;
import ralbetro.TeemWorld.Display.AABE;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADO;

/**
 * UTF 8 is auto-calculated, so states that require being kept
 * are set to the instance of this class
 */
public class Utf8Converter extends CharConverter {

    /**
     * Count of bytes collected in pending. The pos parameter of handleInput is the screen position
     * and shadows this field.
     */
    private int pos;
    /**
     * Length of the sequence being collected, 2 or 3, or 0 when idle.
     */
    private int expected;

    public Utf8Converter(TeemWorldApp app, ConverterManager manager) {
        super(app, manager);
        // expected never exceeds 3, so this.pos stays within these six entries.
        pending = new char[6]; // A maximum of six should be allowed.
        pos = 0;
        expected = 0;
    }

    /**
     * Encodes a 16-bit value as UTF-8 bytes packed with the first byte highest. For example, 0xE9
     * gives 0xC3A9 and 0x20AC gives 0xE282AC. & binds tighter than |, so each mask applies before
     * its prefix is added.
     */
    public int lookupSingle(int value) {
        if (value <= 127) {
            return value;
        } else if (value > 2047) {
            return 
            ((0xE0 | (value >> 12) & 0xF) << 16) 
            | (0x80 | (value >> 6) & 0x3F) << 8
            | (0x80 | (value & 0x3F));
        } else {
            return ((0xC0 | (value >> 6) & 0x1F) << 8) 
            | (0x80 | (value & 0x3F));
        }
    }

    public int decodeSequence(char[] chAr) {
        // Only one to three byte forms are decoded, and continuation bytes must match 10xxxxxx.
        // For example, C3 A9 gives 0xE9.
        switch (getCharType(chAr[0])) {
            case 1:
                return chAr[0];
            case 2:
                if ((chAr[1] & 0xC0) == 0x80) {
                    return ((chAr[0] & 0x1F) << 6) | (chAr[1] & 0x3f);
                }
                return REPLACEMENT_CHAR;
            case 3:
                if (((chAr[1] & 0xC0) == 0x80) && ((chAr[2] & 0xC0) == 0x80)) {
                    return ((chAr[0] & 0xF) << 12) | ((chAr[1] & 0x3f) << 6) | (chAr[2] & 0x3f);
                }
                return REPLACEMENT_CHAR;
            default:
                return REPLACEMENT_CHAR;
        }
    }

    public int handleInput(char ch, AABE line, AABD c, int index, int len, AADO numbers, int lineno, int pos) {
        if (this.pos == 0 || getCharType(ch) == 1) {
            expected = 0;
            int cType = getCharType(ch);
            switch (cType) {
                case 1 :
                    reset();
                    handleNeighbors(ch, line, c, index, len, numbers, lineno, pos);
                    return 5;
                case 2 :
                case 3 :
                    expected = cType;
                    pending[this.pos++] = ch;
                    return 0;
                // Stray continuation bytes and four to six byte leads are dropped, returning 0.
                default:
                    return 0;
            }
        } else {
            // Following bytes are not checked here; decodeSequence rejects bad ones.
            pending[this.pos++] = ch;
        }
        if (this.pos == expected) {
            int decoded = decodeSequence(pending);
            // State is cleared before drawing, so a rejected sequence is dropped and 0 is
            // returned. An encoded U+FFFD is dropped too, since it equals the failure value.
            reset();
            if (decoded != REPLACEMENT_CHAR) {
                //use the individual character input handlers if they do start to get specific.
                handleNeighbors((char) decoded, line, c, index, len, numbers, lineno, pos);
                // handleNeighbors has already read the cell's old contents before this write.
                c.AG3((char) decoded);
                numbers.ATx(lineno, pos);
                if (app.ABD().AJI().ALE((char) decoded)) {
                    // a wide character also covers the next cell
                    if (index < (len - 1)) {
                        line.AHN(index + 1).AG3(' ');
                        numbers.ATx(lineno, pos + 1);
                    }
                    // 2 tells the caller the next cell was blanked too. 1 means only one cell was
                    // written.
                    return 2;
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * For multibyte char sets, the characters
     * can only be set up for transcriptions.
     * From the other end, we need to convert.
     */
    public boolean isMultiByte() {
        return true;
    }

    /**
     * Returns the length of the UTF-8 sequence started by this byte,
     * 1 for a single byte character and 0 for a continuation byte.
     */
    private int getCharType(char ch) {
        if ((ch & 0xFE) == 0xFC) {
            return 6;
        } else if ((ch & 0xFC) == 0xF8) {
            return 5;
        } else if ((ch & 0xF8) == 0xF0) {
            return 4;
        } else if ((ch & 0xF0) == 0xE0) {
            return 3;
        } else if ((ch & 0xE0) == 0xC0) {
            return 2;
        } else if ((ch & 0x80) == 0) {
            return 1;
        } else {
            return 0;
        }
    }
    
    public void reset() {
        pos = 0;
        expected = 0;
        super.reset();
    }
}
