/*
 * Decodes a multi-byte stream one byte per handleInput call, looking up finished sequences in a
 * DecodeTable and single codes in an EncodeTable, both loaded from text files in the constructor.
 * State between calls lives in inSs2, inSs3 and the inherited pending array. A lead byte is stored
 * and shown in its own cell. When the next byte completes the sequence, the decoded character is
 * written back into the previous cell and the current cell becomes a space. handleInput calls
 * reset at the end of every sequence, whether or not it decoded.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.CellSet;

public class EucJpConverter extends CharacterSet {
    private DecodeTable decodeTable;
    private EncodeTable encodeTable;

    private boolean inSs2, inSs3;

    public EucJpConverter(TeemWorldApp app, CharacterSets iAmDirty) {
        super(app, iAmDirty);

        decodeTable = new DecodeTable(app, "eucjp2u.txt");
        encodeTable = new EncodeTable(app, "u2eucjp.txt");

        // pending holds up to three pending bytes, newest at index 0.
        pending = new char[3];
    }

    /**
     * Masks the code to 16 bits and returns its table entry, or 0xfefe when there is no table or
     * no entry.
     */
    public int lookupSingle(int ch) {
        if (encodeTable != null) {
            Integer result = (Integer) encodeTable.get(new Integer(ch & 0xffff));
            if (result != null) {
                return result.intValue();
            }
        }
        return 0xfefe;
    }

    /**
     * Builds one key from pending with the earliest byte highest: 0x8f, 0xb0, 0xa1 gives 0x8fb0a1,
     * and a two-byte sequence has index 2 set to 0 by its caller. Returns 0xfffd when nothing
     * matches.
     */
    public int decodeSequence(char[] c) {
        if (decodeTable != null) {
            int key = ((c[2] << 16) | (c[1] << 8) | c[0]) & 0xffffff;
            Integer result = (Integer) decodeTable.get(new Integer(key));
            if (result != null) {
                return result.intValue();
            }
        }
        return 0xfffd;
    }

    /**
     * Returns 0 to consume the byte without display, 1 to display, 8 to wrap, and 5 after passing
     * the byte straight to handleNeighbors.
     */
    public int handleInput(char ch, DisplayLine line, DisplayCell cell, int curX, int curWidth,
        CellSet theRegion, int logicalX, int logicalY) {
        int theChar = ch & 0xff;

        // Idle state: no shift flag is set and no lead byte is stored.
        if (!inSs2 && !inSs3 && pending[0] == 0) {

            // 0x8e needs no wrap check, because its decoded result is written into the cell of the
            // byte that follows it.
            if (theChar == 0x8e) {
                inSs2 = true;
                return 0; // no display

            } else if (theChar == 0x8f) {
                // A lead byte is never stored in the last column, because completing the sequence
                // rewrites the cell at curX - 1 on the same line.
                if (curX == curWidth - 1) {
                    return 8; // wrap
                }
                inSs3 = true;
                return 0; // no display
            } else if (theChar >= 0xa1 && theChar <= 0xfe) {
                if (curX == curWidth - 1) {
                    return 8; // wrap
                }
                pending[0] = ch;
                return 1; // display
            }
            // Any other byte outside a sequence clears all state and goes to handleNeighbors unchanged.
            reset();
            handleNeighbors(ch, line, cell, curX, curWidth, theRegion, logicalX,
                logicalY);
            return 5;
        }

        // A byte from 0xa1 to 0xdf after 0x8e is keyed with 0x8e above it, so 0xb1 gives 0x8eb1.
        // An unknown code or an out-of-range byte sets no character here and falls through to
        // reset.
        if (inSs2) {
            if (theChar >= 0xa1 && theChar <= 0xdf) {
                pending[2] = 0;
                pending[1] = 0x8e;
                pending[0] = ch;
                int code = decodeSequence(pending);
                if (code != 0xfffd) {
                    handleNeighbors((char) code, line, cell, curX, curWidth, theRegion,
                        logicalX, logicalY);
                    cell.setCharacter((char) code);
                }
            }
        } else if (inSs3) {
            if (theChar >= 0xa1 && theChar <= 0xfe) {
                // The first byte after 0x8f is only stored; inSs3 stays set because this path
                // returns before reset.
                if (pending[0] == 0) {
                    pending[0] = ch;
                    return 1; // display
                } else if (curX > 0) {
                    DisplayCell lastCell = line.getCell(curX - 1);
                    pending[2] = (char) 0x8f;
                    pending[1] = pending[0];
                    pending[0] = ch;
                    int code = decodeSequence(pending);
                    // handleNeighbors is passed the code even when it is 0xfffd; only the stored
                    // character falls back to 0x3000.
                    handleNeighbors((char) code, line, lastCell, curX - 1, curWidth, theRegion,
                        logicalX, logicalY - 1);
                    if (code != 0xfffd) {
                        lastCell.setCharacter((char) code);
                    } else {
                        lastCell.setCharacter((char) 0x3000);
                    }
                    // Both the rewritten lead cell and the trail byte's cell, now a space, are
                    // marked in theRegion.
                    theRegion.setCell(logicalX, logicalY - 1);
                    cell.setCharacter(' ');
                    theRegion.setCell(logicalX, logicalY);
                }
            }
        } else {
            // Completes a two-byte sequence: an earlier 0xb0 followed by 0xa1 gives key 0xb0a1,
            // which is written into the lead byte's cell as in the 0x8f case.
            if (pending[0] != 0 && theChar >= 0xa1 && theChar <= 0xfe && curX > 0) {
                DisplayCell lastCell = line.getCell(curX - 1);
                pending[2] = 0;
                pending[1] = pending[0];
                pending[0] = ch;
                int code = decodeSequence(pending);
                handleNeighbors((char) code, line, lastCell, curX - 1, curWidth, theRegion,
                    logicalX, logicalY - 1);
                if (code != 0xfffd) {
                    lastCell.setCharacter((char) code);
                } else {
                    lastCell.setCharacter((char) 0x3000);
                }
                theRegion.setCell(logicalX, logicalY - 1);
                cell.setCharacter(' ');
                theRegion.setCell(logicalX, logicalY);
            }
        }
        reset();
        return 1; // display
    }

    public int getWidth() {
        return 3;
    }

    /**
     * Clears the shift flags, then hands over to the superclass reset.
     */
    public void reset() {
        inSs2 = false;
        inSs3 = false;
        super.reset();
    }
}
