package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayConfig;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Cjkv.CharacterSets;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

/** Representation of the terminal display configuration */
public class ScreenRenderer extends DisplayConfig
{

    /** Screen mode one */
    public static final int SCREEN_MODE_ONE = 1;

    /** Screen mode two */
    public static final int SCREEN_MODE_TWO = 2;

    /** Owning terminal object */
    private HpTerminal app;

    /** Reference to the keyboard configuration */
    private TerminalKeyHandler settings;

    /** Reference to the screen state */
    private HpEmulator cursor;

    /** Reference to the soft key menu */
    private SoftKeyController keyboard;

    /** Reference to the line store */
    private ColourLine screen;

    /** Reference to the character translators */
    private CharacterSets emulator;


    /** Constructs a display configuration
     * @param terminal the terminal emulation */
    public ScreenRenderer(HpTerminal terminal)
    {
        super(terminal.getApp());
        this.app = terminal;
    }

    /** Load any references required by the display configuration */
    public void loadReferences()
    {
        // Until this is called these references are null, and drawing or graphics calls will fail.
        settings = app.getKeyboard();
        cursor = app.getScreen();
        keyboard = app.getSoftKeys();
        screen = app.getLineStore();
        emulator = app.getCharacterSets();
    }

    /** Draw the required character, with mapping (if required)
    * @param aChar character code to be drawn
    * @param cell DisplayCell being drawn
    * @param IICS flag selecting the control character font */
    public void drawCharacter(char aChar, DisplayCell cell, boolean IICS)
    {
        // Control characters
        if (aChar < 32 && IICS)
        {
            // Use font 1 and show NUL as character 224
            cell.setFont(1);
            // setFont(1) replaces the whole font value, so the graphics bit (2) is dropped for
            // control characters.
            if (aChar == 0)
                aChar = (char) 224;
        }
        else
        {
            // Translate printable characters for the keyboard language
            if (aChar > 32 && aChar <= 127 && isKeepState() == true)
                aChar = emulator.getConverter().unmapChar(aChar, settings.getLanguage());

            // Keeps only the graphics bit: font 3 becomes 2 and font 1 becomes 0. Space (32) is
            // never translated.
            cell.setFont(cell.getFont() & 2);
        }

        // Set the character finally
        cell.setCharacter(aChar);
    }

    /** Switch off the graphics character set from the cursor
     * to the end of the field or line */

    public void disableGraphics()
    {
        // Do nothing if in a protected field
        if (cursor.isProtected())
            cursor.noOp();
        else
        {
            // Nominate the current row
            int row1 = cursor.getCursorRow(true);
            // The line is fetched by absolute row; row1 is then converted to a region index for
            // clearCell.
            DisplayLine line = screen.getLine(row1, true);
            row1 = screen.toRegionIndex(row1);

            int col1 = cursor.getCursorColumn();
            DisplayCell cell = line.getCell(col1);

            // The start cell gets bit 30 and loses bit 20; enableGraphics sets both instead.
            cell.addAttributes(HpCellAttributes.BIT_30);
            cell.removeAttributes(HpCellAttributes.BIT_20);

            // Decide whether bit 22 is cleared or set on each cell
            boolean aBool = ((cell.getAttributes() & HpCellAttributes.BIT_21) != 0) ? false : true;
            // Bit 22 ends up set on every cell only when the start cell has both bit 21 and bit
            // 22; otherwise it is cleared.
            if (!aBool)
            {
                aBool = ((cell.getAttributes() & HpCellAttributes.BIT_22) != 0) ? false
                        : true;
            }
            // Update the rest of this line until the end of line,
            // a blank cell or a cell with bit 30 set
            int maxCols = app.getColumns() - 1;
            // A do-while so the start cell, now carrying bit 30, is updated before any stop test.
            // maxCols is the last index, e.g. 79 for 80 columns.
            do
            {
                if (cell.getCharacter() != '\0')
                    app.clearCell(row1, col1);

                if (aBool)
                {
                    cell.removeAttributes(HpCellAttributes.BIT_22);
                }
                else
                {
                    cell.addAttributes(HpCellAttributes.BIT_22);
                }

                // Only the graphics bit is cleared; other font bits are kept.
                cell.setFont(cell.getFont() & ~2);
                if (++col1 > maxCols)
                    break;

                cell = line.getCell(col1);
            }
            // The cell that stops the loop, blank or with bit 30, is left unchanged.
            while (!cursor.hasSpecialAttributes(cell)
                    && (cell.getAttributes() & HpCellAttributes.BIT_30) == 0);
            cursor.markRowsAboveCursor();

            cursor.clearBackwardHere();
        }
    }


    /** Switch on the graphics character set from the cursor
    * to the end of the field or line */


    public void enableGraphics()
    {
        // Do nothing if in a protected field
        if (cursor.isProtected())
            cursor.noOp();
        else
        {
            // Nominate the current row
            int row1 = cursor.getCursorRow(true);
            DisplayLine line = screen.getLine(row1, true);
            row1 = screen.toRegionIndex(row1);

            int col1 = cursor.getCursorColumn();
            DisplayCell cell = line.getCell(col1);

            // Same walk as disableGraphics, but bit 20 is set rather than removed.
            cell.addAttributes(HpCellAttributes.BIT_30 + HpCellAttributes.BIT_20);
            
            // Decide whether bit 22 is cleared or set on each cell
            boolean aBool = ((cell.getAttributes() & HpCellAttributes.BIT_21) != 0) ? false : true;
            if (!aBool)
            {
                aBool = ((cell.getAttributes() & HpCellAttributes.BIT_22) != 0) ? false
                        : true;
            }

            // Update the rest of this line until the end of line,
            // a blank cell or a cell with bit 30 set
            int maxCols = app.getColumns() - 1;
            do
            {
                if (cell.getCharacter() != '\0')
                    app.clearCell(row1, col1);

                if (aBool)
                {
                    cell.removeAttributes(HpCellAttributes.BIT_22);
                }
                else
                {
                    cell.addAttributes(HpCellAttributes.BIT_22);
                }

                // Only the graphics bit is set; other font bits are kept.
                cell.setFont(cell.getFont() | 2);
                if (++col1 > maxCols)
                    break;

                cell = line.getCell(col1);
            }
            while (!cursor.hasSpecialAttributes(cell)
                    && (cell.getAttributes() & HpCellAttributes.BIT_30) == 0);
            cursor.markRowsAboveCursor();

            cursor.clearBackwardHere();
        }
    }


    /** Map a graphics character to a printable ASCII character
    * @param aChar The character to be mapped.
    * @param cell The DisplayCell being mapped.
    * @param aInt the current attributes
    * @return The printable ASCII character corresponding to the graphics char */
    public char mapGraphicsChar(char aChar, DisplayCell cell, int aInt)
    {
        int font = cell.getFont();
        // Returns a blank when bit 23 is set, font bit 0 is set, or the code is below 32.
        if ((aInt & HpCellAttributes.BIT_23) == 0
                && (font & 1) == 0 && aChar >= 32)
        {
            // Check whether in character graphics mode or not
            char gChar;
            // Codes above 127, or text outside graphics mode, go through the display translator
            // instead.
            if ((font & 2) == 0
                    || aChar > 127)
                gChar = emulator.getConverter().mapInput(aChar);
            else
            {
                // Remove lower case output
                if (aChar >= '@')
                    aChar &= 223;

                // Map the input char to display graphics
                switch ((char) (aChar | 128))
                {
                    // After the &= 223 fold, 96..127 land on 64..95, so only 32..95 reach here; |
                    // 128 lifts them to 160..223, e.g. '!' (33) gives 161 and '_' (95) gives 223.
                    case 170:
                    case 171:
                    case 175:
                    case 176:
                    case 188:
                    case 190:
                    case 191:
                    case 194:
                    case 205:
                    case 206:
                    case 214:
                        gChar = '+';
                        break;

                    case 173:
                    case 193:
                    case 198:
                    case 200:
                    case 201:
                    case 207:
                    case 212:
                    case 215:
                    case 217:
                        gChar = '+';
                        break;

                    case 161:
                    case 162:
                    case 165:
                    case 166:
                    case 169:
                    case 174:
                    case 177:
                    case 178:
                    case 181:
                    case 182:
                    case 186:
                    case 192:
                    case 208:
                    case 213:
                    case 219:
                        gChar = '|';
                        break;

                    case 185:
                        gChar = '=';
                        break;


                    case 189:
                    case 199:
                    case 209:
                    case 210:
                    case 211:
                        gChar = '+';
                        break;

                    case 163:
                    case 164:
                    case 167:
                    case 168:
                    case 172:
                    case 179:
                    case 180:
                    case 183:
                    case 184:
                    case 187:
                    case 202:
                    case 203:
                    case 204:
                    case 221:
                    case 222:
                    case 223:
                        gChar = '-';
                        break;

                    // Any unlisted code, e.g. 160 from a space, is shown as a blank.
                    default:
                        gChar = ' ';
                }
            }
            return gChar;
        }
        else
        {
            // Substitute a blank for invalid code
            return ' ';
        }
    }

}
