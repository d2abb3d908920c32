package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Emulator.FontTable;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.CellSet;

/**
 * Base handler: characters pass through unchanged, and two-byte sequences decode through the
 * lookup tables when they are present.
 */
public class CharacterSet {
    /**
     * REPLACEMENT_CHAR is returned when a sequence cannot be decoded; handleInput shows IDEOGRAPHIC_SPACE in its place. lookupSingle returns
     * INVALID_CHAR when it finds no entry.
     */
    public static final char REPLACEMENT_CHAR = (char)0xFFFD;
    public static final char INVALID_CHAR = (char)0xFEFE;
    public static final char IDEOGRAPHIC_SPACE = (char)0x3000;

    /**
     * Bit flags returned by handleInput, combined with |.
     */
    public static final int ADVANCE_ONE = 1;
    public static final int ADVANCE_TWO = 2;
    public static final int STORE_CHAR = 4;
    public static final int WRAP_LINE = 8;

    protected TeemWorldApp app;
    protected CodeTable primaryTable;
    protected CodeTable secondaryTable;
    protected char[] pending;

    public CharacterSet(TeemWorldApp app, String primaryName, String secondaryName, CharacterSets handler) {
        this.app = app;
        if(primaryName != null) primaryTable = new CodeTable(app, primaryName);
        if(secondaryName != null) secondaryTable = new CodeTable(app, secondaryName);
        // pending[0] holds a pending lead byte between calls; '\0' means nothing is pending.
        pending = new char[2];
    }

    public CharacterSet(TeemWorldApp app, CharacterSets handler) {
        this(app, null, null, handler);
    }

    public char mapChar(char c, int code) {
        return c;
    }

    public char unmapChar(char c, int code) {
        return c;
    }

    /**
     * The high byte picks a table through header and the low byte picks its entry, e.g. 0x8140 gives
     * hi 0x81, lo 0x40. Any bad index or missing entry falls back to INVALID_CHAR.
     */
    public int lookupSingle(int c) {
        if(secondaryTable != null && secondaryTable.loaded) {
            int hi = (c >> 8) & 0xFF;
            int lo = c & 0xFF;
            try {
                int i = ((int)secondaryTable.header[hi]) & 0xFF;
                CodeRow wtt = (CodeRow)secondaryTable.rows.elementAt(i);
                return (((int)wtt.entries[lo].first) & 0xFF) << 8 | (((int)wtt.entries[lo].second) & 0xFF);
            } catch(ArrayIndexOutOfBoundsException x) {
            } catch(NullPointerException x) {
            }
        }
        return INVALID_CHAR;
    }

    /**
     * c[1] is the lead byte and c[0] the trailing byte, the order handleInput leaves them in pending.
     */
    public int decodeSequence(char[] c) {
        if(primaryTable != null && primaryTable.loaded) {
            int hi = ((int)c[1]) & 0xFF;
            int lo = ((int)c[0]) & 0xFF;
            try {
                int i = ((int)primaryTable.header[hi]) & 0xFF;
                CodeRow wtt = (CodeRow)primaryTable.rows.elementAt(i);
                return (((int)wtt.entries[lo].first) & 0xFF) << 8 | (((int)wtt.entries[lo].second) & 0xFF);
            } catch(ArrayIndexOutOfBoundsException x) {
            } catch(NullPointerException x) {
            }
        }
        return REPLACEMENT_CHAR;
    }

    public int handleInput(char c, DisplayLine line, DisplayCell cell, int x, int columns, CellSet output, int y, int outX) {
        int max = getWidth();
        // With at most two bytes per character nothing is buffered here; only a lead byte that
        // cannot finish on the row is flagged.
        if(max <= 2) {
            if(max == 2 && isLeadByte((char)(255 & c)) && x == columns - 1 && !isLeadByte(line.getCell(x - 1).getCharacter())) {
                //  final byte is a broken sequence
                return WRAP_LINE;
            } else {
                return STORE_CHAR|ADVANCE_ONE;
            }
        } else {
            // No lead byte pending, so a new lead byte is held for the next call.
            if(pending[0] == '\0') {
                if(isLeadByte((char)(255 & c))) {
                    if(x == columns - 1 && !isLeadByte(line.getCell(x - 1).getCharacter())) {
                        //  final byte is a broken sequence
                        return WRAP_LINE;
                    } else {
                        // keep the lead byte until the next one arrives
                        pending[0] = (char)(255 & c);
                        return ADVANCE_ONE;
                    }
                }
            } else {
                // At column 0 there is no previous cell to hold the pair, so the pending byte is
                // dropped below and c is drawn alone.
                if(x > 0) {
                    //  two byte character
                    pending[1] = (char)(255 & pending[0]);
                    pending[0] = (char)(255 & c);
                    pending[0] = (char)decodeSequence(pending);
                    if(pending[0] == REPLACEMENT_CHAR) {
                        //  decoded replacement char
                        pending[0] = IDEOGRAPHIC_SPACE;
                    }
                    DisplayCell prevData = line.getCell(x - 1);
                    // The decoded character goes into the previous cell and this cell is blanked,
                    // so the pair fills two columns.
                    handleNeighbors(pending[0], line, prevData, x - 1, columns, output, y, outX - 1);
                    prevData.setCharacter(pending[0]);
                    output.setCell(y, outX - 1);
                    cell.setCharacter(' ');
                    output.setCell(y, outX);
                    reset();
                    return ADVANCE_ONE;
                }
            }
            // Reached for a non-lead byte or a pair at column 0; any pending byte is discarded.
            reset();
            handleNeighbors(c, line, cell, x, columns, output, y, outX);
            return STORE_CHAR|ADVANCE_ONE;
        }
    }

    public char mapInput(char c) {
        return c;
    }

    public char mapOutput(char c) {
        return c;
    }

    public boolean isLeadByte(char c) {
        return false;
    }

    public int getWidth() {
        return 1;
    }

    public boolean isSingleByte(char c) {
        return true;
    }

    /**
     * Blanks the neighbouring cells a wide character (isWide true) would overlap before writing at x;
     * c itself is not stored here.
     */
    public void handleNeighbors(char c, DisplayLine line, DisplayCell cell, int x, int columns, CellSet output, int y, int outX) {
        FontTable charSet = app.getEmulation().getFontMetrics();
        if(charSet.isWide(c)) {
            // blank a wide character in the preceding cell
            if(x > 0) {
                DisplayCell prevData = line.getCell(x - 1);
                if(charSet.isWide(prevData.getCharacter())) {
                    prevData.setCharacter(' ');
                    output.setCell(y, outX - 1);
                }
            }
            // if the following cell holds a wide character,
            // blank the cell after it
            if(x < columns - 2 && charSet.isWide(line.getCell(x + 1).getCharacter())) {
                DisplayCell next = line.getCell(x + 2);
                next.setCharacter(' ');
                output.setCell(y, outX + 2);
            }
        } else {
            // a wide character is being overwritten,
            // blank the cell it also covered
            if(charSet.isWide(cell.getCharacter())) {
                if(x < columns - 1) {
                    DisplayCell next = line.getCell(x + 1);
                    next.setCharacter(' ');
                    output.setCell(y, outX + 1);
                }
            } else {
                // otherwise look at the preceding character
                if(x > 0) {
                    DisplayCell prevData = line.getCell(x - 1);
                    if(charSet.isWide(prevData.getCharacter())) {
                        prevData.setCharacter(' ');
                        output.setCell(y, outX - 1);
                    }
                }
            }
        }
    }

    public void reset() {
        // clear pending bytes
        for(int i = 0; i < pending.length; i++) pending[i] = '\0';
    }
}
