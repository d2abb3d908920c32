/*
 * Decodes a UTF-8 byte stream, fed one byte per handleInput call, into characters written to
 * display cells. Lead and continuation bytes collect in pending, with state and count tracking
 * progress. When the sequence is complete, decodeSequence builds the character, and
 * handleNeighbors blanks any wide character it overlaps. lookupSingle goes the other way, packing
 * a character's UTF-8 bytes into one int. reset abandons a partial sequence, so bytes must arrive
 * in stream order.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Emulator.FontTable;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.CellSet;

public class Utf8Handler extends CharacterSet {
    /**
     * state is how many bytes of the current sequence sit in pending (0 means none); count is the
     * total announced by the lead byte, either 2 or 3.
     */
    private int state, count;

    public Utf8Handler(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
        // Room for six bytes, though at most three are collected because only 2- and 3-byte leads
        // start a sequence.
        pending = new char[6];
        state = 0;
        count = 0;
    }

    public int lookupSingle(int c) {
        if(c <= 127) {
            return c;
        } else if(c > 2047) {
            // Packs the UTF-8 bytes with the lead byte highest: 0x20AC gives E2 82 AC, so the
            // result is 0xE282AC, while the 2-byte branch turns 0xE9 into 0xC3A9.
            return (0xE0|(0xF&(c>>12)))<<16 | (0x80|(0x3F&(c>>6)))<<8 | (0x80|(0x3F&c));
        } else {
            return (0xC0|(0x1F&(c>>6)))<<8 | (0x80|(0x3F&c));
        }
    }

    /**
     * Each trailing byte must match 10xxxxxx, e.g. C3 A9 gives 0xE9. Four- to six-byte leads,
     * stray continuation bytes and bad trailing bytes give REPLACEMENT_CHAR.
     */
    public int decodeSequence(char[] c) {
        switch(getByteCount(c[0])) {
            case 1:
                return c[0];
            case 2:
                if((c[1]&0xC0) == 0x80) {
                    return ((c[0]&0x1F)<<6) | (c[1]&0x3F);
                }
                break;
            case 3:
                if((c[1]&0xC0) == 0x80 && (c[2]&0xC0) == 0x80) {
                    // For example, E2 82 AC gives (0x2<<12)|(0x2<<6)|0x2C = 0x20AC.
                    return ((c[0]&0x0F)<<12) | ((c[1]&0x3F)<<6) | (c[2]&0x3F);
                }
                break;
            default:
                break;
        }
        return REPLACEMENT_CHAR;
    }

    public int handleInput(char c, DisplayLine line, DisplayCell cell, int x, int columns, CellSet output, int y, int outX) {
        // An ASCII byte always starts afresh, so it abandons any partly collected sequence.
        if(state == 0 || getByteCount(c) == 1) {
            // new byte set
            count = 0;
            int bytes = getByteCount(c);
            // Byte counts 0, 4, 5 and 6 match no case, so the byte is dropped and 0 is returned
            // with state still 0.
            switch(bytes) {
                case 1:
                    reset();
                    handleNeighbors(c, line, cell, x, columns, output, y, outX);
                    return STORE_CHAR|ADVANCE_ONE;
                case 2: case 3: {
                    // Checked before the lead byte is stored, so nothing is kept when WRAP_LINE is
                    // returned.
                    if(x == columns - 1) {
                        //  final byte is a broken sequence
                        return WRAP_LINE;
                    }
                    count = bytes;
                    pending[state++] = c;
                    break;
                }
            }
        } else {
            // add to current byte set
            pending[state++] = c;
            if(state == count) {
                int code = decodeSequence(pending);
                // A sequence that decodes to REPLACEMENT_CHAR is discarded and 0 is returned.
                reset();
                if(code != REPLACEMENT_CHAR) {
                    handleNeighbors((char)code, line, cell, x, columns, output, y, outX);
                    cell.setCharacter((char)code);
                    output.setCell(y, outX);
                    // a wide character also takes the next cell
                    FontTable charSet = app.getEmulation().getFontMetrics();
                    // A wide character also takes the next cell, reported as ADVANCE_TWO rather than ADVANCE_ONE.
                    if(charSet.isWide((char)code)) {
                        if(x < columns - 1) {
                            DisplayCell next = line.getCell(x + 1);
                            next.setCharacter(' ');
                            output.setCell(y, outX + 1);
                        }
                        return ADVANCE_TWO;
                    } else {
                        return ADVANCE_ONE;
                    }
                }
            }
        }
        // 0 sets none of the flags, so nothing is stored or advanced while bytes are still being
        // collected or after a byte is dropped.
        return 0;
    }

    public int getWidth() {
        return 3;
    }

    /**
     * Reads the lead byte's high bits: 0xxxxxxx gives 1, 110xxxxx gives 2, 1110xxxx gives 3, and
     * so on up to 1111110x for 6; continuation bytes 10xxxxxx and 0xFE/0xFF give 0.
     */
    private int getByteCount(char c) {
        if ((c&0xFE) == 0xFC) return 6;
        if ((c&0xFC) == 0xF8) return 5;
        if ((c&0xF8) == 0xF0) return 4;
        if ((c&0xF0) == 0xE0) return 3;
        if ((c&0xE0) == 0xC0) return 2;
        if ((c&0x80) == 0x00) return 1;
        return 0;
    }

    public void reset() {
        // reset state counters
        state = 0;
        count = 0;
        // Runs after state and count are cleared, and the base reset zeroes all six pending slots.
        super.reset();
    }
}
