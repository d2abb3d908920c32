package ralbetro.TeemWorld.VT100;

// Super-state that dispatches between our respective substates:
public class EscapeRootState
    extends EscapeState
{
    // Constructing includes constructing the substates:
    public EscapeRootState(
        VT100Terminal2 emulator,
        CsiParamParser parser)
    {
        super(emulator, parser);
        // The substates are built once and returned again for every sequence, so per-sequence data
        // lives only in the shared parser.
        hashState = new HashState(emulator, parser);
        parenState = new EscapeDispatcher(emulator, parser);
        charsetState = new CharsetState(emulator, parser);
        bracketState = new CsiDispatcher(emulator, parser);
    }

    // Our data now includes the substate references:
    private HashState hashState;
    private EscapeDispatcher parenState;
    private CharsetState charsetState;
    private CsiDispatcher bracketState;

    public EscapeState next(char ch)
    {
        // isAppCursorKeys selects the VT52 table below; '<' clears it and moves later sequences to
        // the ANSI table.
        if (terminal.getEmulator2().isAppCursorKeys())
        {
            switch (ch)
            {
                case '<': // Enter ANSI mode
                    terminal.getEmulator2().setAppCursorKeys(false);
                    break;

                case '=': // Enter alternate Keypad mode
                    terminal.getEmulator2().setEnableKeypad(true);
                    break;

                case '>': // Exit alternate Keypad mode
                    terminal.getEmulator2().setEnableKeypad(false);
                    break;

                case 'A': // Move cursor up one line
                    terminal.getEmulator2().cursorUp(1);
                    break;
                case 'B': // Move cursor down one line
                    terminal.getEmulator2().cursorDown(1);
                    break;
                case 'C': // Move cursor right one character
                    terminal.getEmulator2().cursorRight(1);
                    break;
                case 'D': // Move cursor left one character
                    terminal.getEmulator2().cursorLeft(1);
                    break;
                case 'F': // Enable line graphics charset
                    terminal.getEmulator2().setCharsetMapping(0, 1);
                    break;

                case 'G': // Disable line graphics charset
                    terminal.getEmulator2().setCharsetMapping(0, 0);
                    break;
                case 'H': // Move cursor to upper left
                    terminal.getEmulator2().setCursorPosition(0, 0);
                    break;

                case 'J': // Erase to end of screen
                    terminal.getEmulator2().eraseBelow();
                    break;
                case 'K': // Erase to end of line
                    terminal.getEmulator2().eraseToLineEnd();
                    break;

                // The only VT52 code that reads further characters; a new address state is made
                // for each one.
                case 'Y': // Move cursor to line,char given octal
                    return new Vt100CursorAddress(terminal, escapeBuffer);

                case 'Z': // Identify Terminal
                    terminal.getTabStops().sendIdentify();
                    break;

                default:
                    break; // Ignore unknown control codes
            }

        }
        else // not in VT52 mode
        {
            // '#', '(', ')' and '[' return a substate to read more characters; every other code
            // acts at once and ends the sequence.
            switch (ch)
            {
                case '#': // Enter line rendition parser
                    return hashState;

                case '(': // Enter G0 charset designation parser
                    return parenState;

                case ')': // Designate G1 charset
                    return charsetState;

                case '7': // Save cursor mode and position
                    terminal.getEmulator2().saveCursor();
                    break;

                case '8': // Restore cursor mode and position
                    terminal.getEmulator2().restoreCursor();
                    break;

                // '=' and '>' behave the same in both tables.
                case '=': // Enter alternate Keypad mode
                    terminal.getEmulator2().setEnableKeypad(true);
                    break;

                case '>': // Exit alternate Keypad mode
                    terminal.getEmulator2().setEnableKeypad(false);
                    break;

                case 'D': // Move text view down 1 line in last row
                    terminal.getEmulator2().lineFeed();
                    break;

                // Unlike 'D', this uses feedLines with a count of 1.
                case 'E': // Move text view down 1 line (if needed) and down 1 row
                    terminal.getEmulator2().feedLines(1);
                    break;

                case 'H': // Set tab stop at current column
                    terminal.getEmulator2().setDefaultTabStops(false);
                    break;

                case 'M': // Move text view up 1 line in first row
                    terminal.getEmulator2().reverseLineFeed();
                    break;

                case 'Z': // Identify Terminal
                    terminal.getTabStops().sendPrimaryDeviceAttributes();
                    break;

                case '[': // Enter CSI parser
                    return bracketState;

                case 'c': // Reset Emulator
                    terminal.getEmulator2().initialize();
                    break;

                default:
                    break; // Ignore unknown control codes
            }
        }

        // The default is to revert to the initial state:
        return null;
    } // next()
}
