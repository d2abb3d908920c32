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
     * ACB is returned when a sequence cannot be decoded; AB9 shows ACD in its place. AB7 returns
     * ACC when it finds no entry.
     */
    public static final char ACB = (char)0xFFFD;
    public static final char ACC = (char)0xFEFE;
    public static final char ACD = (char)0x3000;

    /**
     * Bit flags returned by AB9, combined with |.
     */
    public static final int ACE = 1;
    public static final int ACF = 2;
    public static final int ACG = 4;
    public static final int ACH = 8;

    protected TeemWorldApp ACI;
    protected CodeTable ACJ;
    protected CodeTable ACK;
    protected char[] ACL;

    public CharacterSet(TeemWorldApp app, String primaryName, String secondaryName, CharacterSets handler) {
        this.ACI = app;
        if(primaryName != null) ACJ = new CodeTable(app, primaryName);
        if(secondaryName != null) ACK = new CodeTable(app, secondaryName);
        // ACL[0] holds a pending lead byte between calls; '\0' means nothing is pending.
        ACL = new char[2];
    }

    public CharacterSet(TeemWorldApp app, CharacterSets handler) {
        this(app, null, null, handler);
    }

    public char AB5(char c, int code) {
        return c;
    }

    public char AB6(char c, int code) {
        return c;
    }

    /**
     * The high byte picks a table through header and the low byte picks its entry, e.g. 0x8140 gives
     * hi 0x81, lo 0x40. Any bad index or missing entry falls back to ACC.
     */
    public int AB7(int c) {
        if(ACK != null && ACK.loaded) {
            int hi = (c >> 8) & 0xFF;
            int lo = c & 0xFF;
            try {
                int i = ((int)ACK.header[hi]) & 0xFF;
                CodeRow wtt = (CodeRow)ACK.rows.elementAt(i);
                return (((int)wtt.entries[lo].first) & 0xFF) << 8 | (((int)wtt.entries[lo].second) & 0xFF);
            } catch(ArrayIndexOutOfBoundsException x) {
            } catch(NullPointerException x) {
            }
        }
        return ACC;
    }

    /**
     * c[1] is the lead byte and c[0] the trailing byte, the order AB9 leaves them in ACL.
     */
    public int AB8(char[] c) {
        if(ACJ != null && ACJ.loaded) {
            int hi = ((int)c[1]) & 0xFF;
            int lo = ((int)c[0]) & 0xFF;
            try {
                int i = ((int)ACJ.header[hi]) & 0xFF;
                CodeRow wtt = (CodeRow)ACJ.rows.elementAt(i);
                return (((int)wtt.entries[lo].first) & 0xFF) << 8 | (((int)wtt.entries[lo].second) & 0xFF);
            } catch(ArrayIndexOutOfBoundsException x) {
            } catch(NullPointerException x) {
            }
        }
        return ACB;
    }

    public int AB9(char c, DisplayLine line, DisplayCell cell, int x, int columns, CellSet output, int y, int outX) {
        int max = ABu();
        // With at most two bytes per character nothing is buffered here; only a lead byte that
        // cannot finish on the row is flagged.
        if(max <= 2) {
            if(max == 2 && ABt((char)(255 & c)) && x == columns - 1 && !ABt(line.getCell(x - 1).getCharacter())) {
                //  final byte is a broken sequence
                return ACH;
            } else {
                return ACG|ACE;
            }
        } else {
            // No lead byte pending, so a new lead byte is held for the next call.
            if(ACL[0] == '\0') {
                if(ABt((char)(255 & c))) {
                    if(x == columns - 1 && !ABt(line.getCell(x - 1).getCharacter())) {
                        //  final byte is a broken sequence
                        return ACH;
                    } else {
                        // keep the lead byte until the next one arrives
                        ACL[0] = (char)(255 & c);
                        return ACE;
                    }
                }
            } else {
                // At column 0 there is no previous cell to hold the pair, so the pending byte is
                // dropped below and c is drawn alone.
                if(x > 0) {
                    //  two byte character
                    ACL[1] = (char)(255 & ACL[0]);
                    ACL[0] = (char)(255 & c);
                    ACL[0] = (char)AB8(ACL);
                    if(ACL[0] == ACB) {
                        //  decoded replacement char
                        ACL[0] = ACD;
                    }
                    DisplayCell prevData = line.getCell(x - 1);
                    // The decoded character goes into the previous cell and this cell is blanked,
                    // so the pair fills two columns.
                    ACM(ACL[0], line, prevData, x - 1, columns, output, y, outX - 1);
                    prevData.setCharacter(ACL[0]);
                    output.setCell(y, outX - 1);
                    cell.setCharacter(' ');
                    output.setCell(y, outX);
                    reset();
                    return ACE;
                }
            }
            // Reached for a non-lead byte or a pair at column 0; any pending byte is discarded.
            reset();
            ACM(c, line, cell, x, columns, output, y, outX);
            return ACG|ACE;
        }
    }

    public char ABr(char c) {
        return c;
    }

    public char ABs(char c) {
        return c;
    }

    public boolean ABt(char c) {
        return false;
    }

    public int ABu() {
        return 1;
    }

    public boolean ABv(char c) {
        return true;
    }

    /**
     * Blanks the neighbouring cells a wide character (isWide true) would overlap before writing at x;
     * c itself is not stored here.
     */
    public void ACM(char c, DisplayLine line, DisplayCell cell, int x, int columns, CellSet output, int y, int outX) {
        FontTable charSet = ACI.getEmulation().getFontMetrics();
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
        for(int i = 0; i < ACL.length; i++) ACL[i] = '\0';
    }
}
