package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.utils.Language;

/**
 * Screen buffer of ROWS rows by 132 columns. Rows 0 to 2 hold the header and command lines.
 * Subclasses use row ROWS - 2 as the cursor row and the last row for their own content.
 */
public class Vt100Screen extends DisplayBuffer {

    protected VT100Terminal2 emulator;

    public Vt100Screen(VT100Terminal2 emulator)
    {
        // Call the ancestor constructor
        super(VT100Terminal2.ROWS, 132, new DisplayCell(' ', 0, 0, 0, 0));

        // Store off the emulator
        this.emulator = emulator;
    }

    /**
     * The 'S' and 'R' cases act only when modifier bit 1 is set. Otherwise the key is ignored.
     */
    public void handleCharKey(char ch, short modifiers) {
        switch (ch) {
            case '5':
                emulator.cycleAltBuffer();
                break;

            case '0':
                // The terminal model is initialized before the buffer switch, so the switched-to
                // view shows the reset state.
                emulator.getEmulator2().initialize();
                emulator.toggleAltBuffer();
                break;

            case '4':
                emulator.setRepainting(!emulator.isRepainting());
                break;

            case 'S':
                // Check for save command
                if ((modifiers & 1) != 0) {
                    emulator.getEmulator2().save();
                    restartSession();
                }
                break;

            case 'R':
                // Check for reload command
                if ((modifiers & 1) != 0) {
                    emulator.getEmulator2().initializeIfNeeded();
                    restartSession();
                }
                break;

            case ' ':
                // The second origin coordinate is the column. A subclass override that rejects the
                // new origin leaves the cursor where it is at the right edge.
                setWindowOrigin(getWindowX(), getWindowY() + 1);
                break;
        }
    }

    /**
     * Codes 12 and 13 step the column by one either way. Codes 9 and 31 return to column 0.
     */
    public void handleCodeKey(short code, short modifiers) {
        switch (code) {
            case 5:
                // Toggle the alternate buffer
                emulator.toggleAltBuffer();
                break;
            case 12:
                setWindowOrigin(getWindowX(), getWindowY() + 1);
                break;

            case 13:
                setWindowOrigin(getWindowX(), getWindowY() - 1);
                break;

            case 9:
            case 31:
                setWindowOrigin(getWindowX(), 0);
                break;
        }
    }

    /**
     * Characters past column 131 are dropped. Attributes are added to what the cell already holds,
     * not replaced. Each written cell is marked dirty, and empty text writes nothing.
     */
    protected void writeText(int row, int col, String text,
                             int attributes) {
        // Write the text to the row
        int len = text.length();

        // Get the line
        DisplayLine line = getLine(row);

        // Write the cells
        for (int i = 0; i < len && col < 132; i++, col++) {
            // Get the cell
            DisplayCell cell = line.getCell(col);

            // Set the attributes
            cell.addAttributes(attributes);

            // Set the text; control characters are shown as a marked '`'
            if (text.charAt(i) < 32) {
                // This marker attribute is added on top of the caller's attributes.
                cell.addAttributes(4194304);
                cell.setCharacter('`');
            } else
                cell.setCharacter(text.charAt(i));

            // Mark the cell as dirty
            emulator.markDirty(row, col);
        }
    }

    /**
     * Pending dirty cells are painted first. The screen is then cleared, and the message is
     * written and painted again before the pause so it stays visible for the half second. The
     * sleep blocks the calling thread.
     */
    private void restartSession() {
        // Repaint
        emulator.repaintDirty();

        // Clear the screen area
        emulator.clear(0, 0, VT100Terminal2.ROWS - 1, 132);

        // Clear the first slot
        clearFirstSlot();

        // Let the user know
        writeText(0, 0, Language.getString(7, 13), 0);
        emulator.repaintDirty();
        // Pause briefly
        try {
            // An interrupt is swallowed and the restart goes ahead.
            Thread.sleep(500);
        } catch (InterruptedException ie) { }

        // Cycle back to the restart screen
        if (this instanceof Vt100ModeScreen)
            emulator.cycleAltBuffer();
        else
            reset('A');
    }

    /**
     * The key is appended to the header text on rows 0 and 1. The cursor is left at row ROWS - 2, column
     * 0.
     */
    public void reset(char key) {
        // Clear the first slot
        clearFirstSlot();

        // Set the line flags of the header lines
        getLine(0).addFlags(6);
        getLine(1).addFlags(10);

        // Set the flags of the commands line
        getLine(2).addFlags(3);

        // Write the header lines
        writeText(0, 0, Language.getString(7, 11) + key, 0);
        writeText(1, 0, Language.getString(7, 11) + key, 0);

        // Write the command line
        writeText(2, 0, Language.getString(7, 12), 167772160);

        // Set the origin
        setWindowOrigin(VT100Terminal2.ROWS - 2, 0);
    }
}
