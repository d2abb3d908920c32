package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

// SoftkeyBar - virtual buffer for softkeys, used for rendering and
// editing the function key labels and strings.

public class SoftkeyBar extends DisplayBuffer {

    private HpTerminal terminal;
    private SoftKeyController keyboard;
    private ScreenRenderer glyphRenderer;
    private UserSoftKeys labelStore;
    private Transfer connection;

    private boolean highlighted;
    private boolean initialized;


    public SoftkeyBar(HpTerminal p) {
        super(24, 24, p.getBlankCell());
        terminal = p;
        initialized = false;
    }


    public void bindComponents() {
        labelStore = terminal.getSoftKeys().getForwardHandler();
        keyboard = terminal.getSoftKeys();
        connection = terminal.getSerialLink();
        glyphRenderer = terminal.getTextStyler();
        renderLabels();
    }


    public void setHighlighted(boolean status) {
        highlighted = status;
    }


    public boolean isHighlighted() {
        return highlighted;
    }


    // RENDERLABELS method - draws the 8 function keys, each in two lines:
    // the even line holds key number, title and the two label halves,
    // the odd line holds the key's string, padded to 80 columns.

    public void renderLabels() {
        // Clearing first keeps a shorter string from leaving old characters behind.
        clearRows();
        DisplayLine private_table;
        int pos = 0;
        int h = 0;
        int p, i;
        // commitLabels reads the title at cell 3 and the label halves at 12-19 and 21-28. That
        // layout holds only with a one-character title and an eight-character s: "f1 " 0-2, title
        // 3, s 4-11, halves 12-19 and 21-28, margin 20.
        String s = Language.getString(6, 23);

        // Two lines per key, 16 lines for 8 keys. Odd lines reuse pos set by the even line before
        // them, so this order is required.
        for (i = 0; i < 16; ++i) {

            private_table = getLine(i);
            private_table.addFlags(32);

            // put even lines = labels into line i
            if ((i & 1) == 0) { // even line
                pos = i >> 1;
                StringBuffer labelText = new StringBuffer(new StringBuffer().append(
                        "f").append(pos+1).toString()).append(" ").
                        append(labelStore.getKey(pos).getMode()).
                        append(s);
                char[] label = labelStore.getKey(pos).getLabel();
                // Each label array needs at least 16 characters, or append throws.
                labelText.append(label,0,8);
                labelText.append(" "); // one space margin
                labelText.append(label,8,8);

                // compose the attribute pattern for this line
                for (p = 0; p < labelText.length(); ++p) {
                    switch (p) {
                        case 0:
                            private_table.getCell(p).setAttributes(
                                    786432);
                            break;
                        case 3:
                            private_table.getCell(p).setAttributes(
                                    101449728);
                            break;
                        case 4:
                            private_table.getCell(p).setAttributes(
                                    2 << 18);
                            break;
                        case 12:
                            private_table.getCell(p).setAttributes(
                                    69992448);
                            // Cells 13-19 and 22-28 are set ahead of p, and the later passes at 20
                            // and 21 set those cells again.
                            for (h = 13; h < 20; ++h) {
                                private_table.getCell(h).setAttributes(
                                        (0x1 << 21));
                            }
                            break;
                        case 20:
                            private_table.getCell(p).setAttributes(
                                    786432);
                            break;
                        case 21:
                            private_table.getCell(p).setAttributes(
                                    69992448); 
                            for (h = 22; h < 29; ++h) {
                                private_table.getCell(h).setAttributes(
                                        (0x1 << 21));
                            }
                            break;
                        case 29:
                            private_table.getCell(p).setAttributes(
                                    786432);
                            break;
                        default:
                            break;
                    }

                    glyphRenderer.drawCharacter(labelText.charAt(p), 
                            private_table.getCell(p), false);
                }
            }
            // put odd lines = values and expansion spaces in line i
            else { 
                // get the f# value
                char[] displayString = labelStore.getKey(pos).getString();
                for (p = 0; p < displayString.length; ++p) {
                    char thisChar = displayString[p];

                    // first cell is marked differently
                    if (p == 0) {
                        // Control characters (below 32) are drawn with the extra flag set.
                        private_table.getCell(p).setAttributes(
                                44 << 16);
                    } else {
                        private_table.getCell(p).setAttributes(
                                (0x1 << 21));
                    }

                    glyphRenderer.drawCharacter(thisChar, 
                            private_table.getCell(p), thisChar < 32);
                }

                int count = p;
                // fill out to end of line
                for (p = count; p < 80; ++p) {
                    private_table.getCell(p).setAttributes(
                            (0x1 << 21));
                }
            }
        }
    }


    // COMMITLABELS method - write the contents of the buffer back into
    // the label store: value char, label text and key string of each key.

    public void commitLabels() {
        int i;
        for (i = 0; i < 16; i+=2) {
            DisplayLine private_table = getLine(i);
            int j = i>>1;
            // Cell 3 is where renderLabels put the title.
            char value = private_table.getCell(3).getCharacter();

            StringBuffer label = new StringBuffer();
            label.append(private_table.getText(12,8));
            label.append(private_table.getText(21,8));

            // the key string fills line i+1
            DisplayLine valueLine = getLine(i+1);
            StringBuffer valueText = new StringBuffer();
            int pos = 0;
            char thisChar;
            // pos is incremented before the test, so at most 79 characters are read, and a NUL
            // ends the string early.
            while ((thisChar = valueLine.getCell(pos++).getCharacter()) != '\0' && 
                    pos < 80) {
                valueText.append(thisChar);
            }

            // commit to func table
            labelStore.writeLabel( j, value, label, valueText );
        }
    }


    public boolean isOnLastPage() {
        // True only when the window X is even and Y is 3.
        if ((getWindowX() & 1) == 0 && getWindowY() == 3) {
            return true;
        } else {
            return false;
        }
    }


}  // END SOFTKEYBAR
