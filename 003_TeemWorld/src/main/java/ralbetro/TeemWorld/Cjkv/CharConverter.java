package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.Display.AABD;
import ralbetro.TeemWorld.Display.AABE;
import ralbetro.TeemWorld.Emulator.AABV;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADO;

/**
 * This class maps TeemWorld's 16-bit internal multi-lingual character set
 * to a locale's specific multi-lingual character set and vice versa.
 * This class maps to/from local values from/to
 * presentable & internal values by using a primary table for
 * primary mappings and a secondary table for secondary mappings.
 * Both tables are optional.
 */
public class CharConverter {

    /**
     * Returned by decodeSequence when no primary mapping is found.
     */
    public static final char REPLACEMENT_CHAR = '\uFFFD';
    /**
     * Returned by lookupSingle when no secondary mapping is found, so callers can tell the two
     * failures apart.
     */
    public static final char INVALID_CHAR = '\uFEFE';
    public static final char IDEOGRAPHIC_SPACE = '\u3000';

    public static final int FLAG_A = 1;
    public static final int FLAG_B = 2;
    public static final int FLAG_C = 4;

    /** The application */
    protected TeemWorldApp app;

    protected AAAH primaryTable;
    protected AAAH secondaryTable;
    // bytes of a multi-byte sequence collected so far; a zero first entry means nothing is pending
    protected char[] pending;

    /**
     * Constructor
     *
     * @param app  The Application
     * @param fileOne The primary font conversion file
     * @param fileTwo The secondary font conversion file
     * @param manager The converter manager
     */
    public CharConverter(TeemWorldApp app, String fileOne, String fileTwo,
            ConverterManager manager) {
        this.app = app;
        if (fileOne != null) {
            primaryTable = new AAAH(app, fileOne);
        }
        if (fileTwo != null) {
            secondaryTable = new AAAH(app, fileTwo);
        }
        // Two entries hold a lead byte and its trailing byte. Subclasses may replace this with a
        // longer buffer.
        pending = new char[2];
    }

    /**
     * The constructor if we use no look-up tables.
     * @param app
     * @param manager
     */
    public CharConverter(TeemWorldApp app, ConverterManager manager) {
        this(app, null, null, manager);
    }

    /**
     * This function returns the transliteration or transcription, or
     * leaves the char alone.
     * 
     * @param c
     * @return 
     */
    public char mapChar(char c, int pos) {
        return c;
    }

    public char unmapChar(char c, int pos) {
        return c;
    }

    /**
     * Look up single value in the secondary font tables
     *
     * @param value
     * the input value
     * @return
     * output value
     */
    public int lookupSingle(int value) {
        // The high byte of value picks a section through AB1 and the low byte picks the entry
        // within it. For example, 0x1234 reads AB1[0x12] and then entry 0x34. ABx becomes the high
        // byte of the result and ABy the low byte. With no loaded table, or on an out of range or
        // null entry, INVALID_CHAR is returned.
        if (secondaryTable != null) {
            if (secondaryTable.AB0) {
                try {
                    // Get the character.
                    int index = secondaryTable.AB1[(value >> 8) & 0xFF]
                            & 0xFF;
                    AAAF section;
                    section = (AAAF) secondaryTable.AB2.elementAt(index);
                    return (int) ((section.ABv[value & 0xFF].ABx & 0xFF)
                            << 8) | (section.ABv[value & 0xFF].ABy & 0xFF);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                } catch (NullPointerException npe) {
                }
            }
        }
        return (int) INVALID_CHAR;
    }

    /**
     * Look up a two byte sequence in the primary font tables
     *
     * @param chAr
     * input bytes, the lead byte at index 1
     * @return
     * output value
     */
    public int decodeSequence(char[] chAr) {
        if (primaryTable != null) {
            if (primaryTable.AB0) {
                // Only the low 8 bits of each char are used. The lead byte comes from index 1, so
                // callers must store the pair in reverse order.
                byte b1 = (byte) chAr[1];
                byte b2 = (byte) chAr[0];
                try {
                    // Get the character.
                    int index = primaryTable.AB1[b1 & 0xFF] & 0xFF;
                    AAAF section;

                    section = (AAAF) primaryTable.AB2.elementAt(index);
                    return (int) ((section.ABv[b2 & 0xFF].ABx & 0xFF) << 8)
                            | (int) (section.ABv[b2 & 0xFF].ABy & 0xFF);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                } catch (NullPointerException npe) {
                }
            }
        }
        return (int) REPLACEMENT_CHAR;
    }

    /**
     * Handle the individual character input and return a code telling
     * the caller how the character was consumed.
     *
     * @param ch
     * input character
     * @return
     * 1 if the character was consumed here, 5 otherwise
     */
    public int handleInput(char ch, AABE line, AABD c, int index, int len, AADO numbers, int lineno, int pos) {
        // The base class is not multi-byte, so here every char goes straight to handleNeighbors
        // and 5 is returned.
        if (isMultiByte()) {
            if (pending[0] != 0) {
                // At index 0 there is no previous cell to hold the pair, so the pending lead byte
                // is dropped and ch is handled on its own.
                if (index > 0) {
                    // handle the secondary
                    pending[1] = (char) (pending[0] & 0xFF);
                    pending[0] = (char) (ch & 0xFF);
                    pending[0] = (char) decodeSequence(pending);
                    // An unmapped pair is shown as an ideographic space rather than the
                    // replacement character.
                    if (pending[0] == REPLACEMENT_CHAR) {
                        pending[0] = IDEOGRAPHIC_SPACE;
                    }
                    // set the last cursored character.
                    AABD last = line.AHN(index - 1);
                    // handle the rest.
                    handleNeighbors(pending[0], line, last, index - 1, len, numbers, lineno, pos - 1);
                    // handleNeighbors runs before this write because it reads the cells' current
                    // contents. The decoded char then takes the lead byte's cell at pos - 1.
                    last.AG3(pending[0]);
                    numbers.ATx(lineno, pos - 1);
                    // blank the cell of the trailing byte
                    c.AG3(' ');
                    numbers.ATx(lineno, pos);
                    reset();
                    return 1;
                }
            } else if (isLeadByte((char) (ch & 0xFF)) && index < (len - 1)) {
                // keep the lead byte until the next one arrives
                pending[0] = (char) (ch & 0xFF);
                // A lead byte is held only when a cell is left after it for the trailing byte.
                // Nothing is drawn until the pair is complete.
                return 1;
            }
        }
        reset();
        handleNeighbors(ch, line, c, index, len, numbers, lineno, pos);
        return 5;
    }

    /**
     * This function maps the chars
     * @param c
     * @return 
     */
    public char mapInput(char c) {
        return c;
    }

    public char mapOutput(char c) {
        return c;
    }

    /**
     * For multi-byte char sets, the characters
     * can only be set up for transcriptions.
     * From the other end, we need to convert.
     *
     * @return
     * if its a multi-byte set.
     */
    public boolean isMultiByte() {
        return false;
    }

    /**
     * All this does is test if the char is a lead byte or not.
     *
     * @param b
     * @return 
     * is a lead byte in a multibyte seq or not
     */
    public boolean isLeadByte(char b) {
        return false;
    }

    /**
     * If the current char has something displaying before or after it,
     * then the displaying char needs to move.
     * This will typically be called from handleInput()
     * 
     * @param ch
     * @param c
     * @param index
     * @param len
     * @param numbers
     * @param lineno
     * @param pos 
     */
    public void handleNeighbors(char ch, AABE line, AABD c, int index, int len, AADO numbers, int lineno, int pos) {
        // Cells around ch are blanked according to charset.ALE. When ch tests true, a previous
        // cell that tests true is blanked, and so is the cell two ahead when the next cell tests
        // true. Otherwise, if cell c currently tests true the next cell is blanked, else a
        // previous cell that tests true is blanked. Each blanked cell is passed to numbers.ATx.
        AABV charset = app.ABD().AJI();
        if (charset.ALE(ch)) {
            if (index > 0) {
                AABD sc = line.AHN(index - 1);
                if (charset.ALE(sc.AG8())) {
                    sc.AG3(' ');
                    numbers.ATx(lineno, pos - 1);
                }
            }
            // index < len - 2 keeps index + 2 on the line.
            if ((index < (len - 2)) && charset.ALE(line.AHN(index+1).AG8())) {
                AABD sc = line.AHN(index + 2);
                sc.AG3(' ');
                numbers.ATx(lineno, pos + 2);                   
            }
        } else if (charset.ALE(c.AG8())) {
            // index < len - 1 keeps index + 1 on the line.
            if (index < (len-1)) {
                line.AHN(index+1).AG3(' ');
                numbers.ATx(lineno, pos + 1);
            }
        } else if (index > 0) {
            AABD ec = line.AHN(index - 1);
            if (charset.ALE(ec.AG8())) {
                ec.AG3(' ');
                numbers.ATx(lineno, pos - 1);
            }
        }
    }

    /**
     * Zero the conversion state
     */
    public void reset() {
        // Zeroes every entry, so a subclass buffer of any length is cleared and pending[0] == 0
        // again means nothing is pending.
        for (int i = 0; i < pending.length; i++) {
            pending[i] = 0;
        }
    }
}
