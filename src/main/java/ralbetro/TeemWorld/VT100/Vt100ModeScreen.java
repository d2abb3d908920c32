package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.utils.Language;

/**
 * Settings screen. The last row shows one digit per position 0 to 29, and row ROWS - 2 is the cursor row and
 * the answerback prompt.
 */
public class Vt100ModeScreen extends Vt100Screen {

    /**
     * Non-null only while answerback text is being entered. While set, every character key goes to
     * the input, and code keys other than 9 and 31 are ignored.
     */
    private StringBuffer inputLine;

    public Vt100ModeScreen(VT100Terminal2 emulator)
    {
        // Call ancestor constructor
        super(emulator);

        reset('B');
    }

    public void setWindowOrigin(int x, int y) {
        // The cursor is limited to the 30 setting positions on row ROWS - 2.
        if (x == VT100Terminal2.ROWS - 2 && y >= 0 && y < 30)
            super.setWindowOrigin(x, y);
    }

    public void handleCharKey(char ch, short modifiers) {
        String prompt;

        // Check to see if we are taking input
        if (acceptInputChar(ch, modifiers))
            return;

        switch (ch) {
            case '6':
                // Toggle the selected option
                toggleSetting(getWindowY());
                break;

            case 'A':
                // Check for answerback start
                if ((modifiers & 1) != 0) {
                    // Initialize the input line
                    inputLine = new StringBuffer();

                    // Clear the last row
                    getLine(VT100Terminal2.ROWS - 2).clear();

                    // Build the prompt
                    prompt = Language.getString(7, 10);

                    // Write the prompt
                    writeText(VT100Terminal2.ROWS - 2, 0, prompt, 0);

                    // Set the origin
                    setWindowOrigin(VT100Terminal2.ROWS - 2, prompt.length());

                    // Mark the line as dirty
                    emulator.markDirty(VT100Terminal2.ROWS - 2, 0, emulator.getEmulator2().getColumns() - 1);
                    // The break sits inside the if, so only a modified 'A' stops here.
                    break;
                }
            // A plain 'A' reaches here by falling through.
            default:
                super.handleCharKey(ch, modifiers);
                break;
        }
    }

    public void handleCodeKey(short code, short modifiers) {
        // Codes 9 and 31 feed a carriage return to the input. It ends entry only under the same
        // rule as a typed key; otherwise it is stored as a character.
        if (inputLine != null) {
            switch(code) {
                case 9:
                case 31:
                    acceptInputChar('\r', (short) 0);
                    break;
            }
            return;
        }

        super.handleCodeKey(code, modifiers);
    }

    /**
     * Positions 0, 8, 16 and 24 hold group numbers 1 to 4 drawn plain. The others show 0 or 1 with
     * the highlight attribute. Positions with no case draw nothing and are not marked dirty.
     */
    private void drawSetting(int setting) {
        // Get the terminal object
        VT100Terminal terminal = emulator.getEmulator2();

        // Get the text draw color
        int colorMode = 67108864;

        // Switch on the setting
        switch (setting) {
            case 0:
                // Draw the group digit
                writeText(VT100Terminal2.ROWS - 1, setting, "1", 0);
                break;

            case 2:
                // Draw the jump/smooth scroll mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isSmoothScroll()) ?
                        "1" : "0", colorMode);
                break;

            case 3:
                // Draw the auto repeat setting
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isAutoRepeat()) ?
                        "1" : "0", colorMode);
                break;

            case 4:
                // Draw the screen mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isReverseScreen()) ?
                        "1" : "0", colorMode);
                break;

            case 5:
                // Draw the column mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isColumnMode()) ?
                        "1" : "0", colorMode);
                break;

            case 8:
                // Draw the group digit
                writeText(VT100Terminal2.ROWS - 1, setting, "2", 0);
                break;

            case 10:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "0", colorMode);
                break;

            case 11:
                // Draw the cursor keys mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isAppCursorKeys()) ?
                        "0" : "1", colorMode);
                break;

            case 12:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "0", colorMode);
                break;

            case 13:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "0", colorMode);
                break;

            case 16:
                // Draw the group digit
                writeText(VT100Terminal2.ROWS - 1, setting, "3", 0);
                break;

            case 18:
                // Draw the application keypad mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isApplicationKeypad()) ?
                        "1" : "0", colorMode);
                break;

            case 19:
                // Draw the autowrap mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isAutoWrap()) ?
                        "1" : "0", colorMode);
                break;

            case 20:
                // Draw the auto newline mode
                writeText(VT100Terminal2.ROWS - 1, setting, (terminal.isAutoNewLine()) ?
                        "1" : "0", colorMode);
                break;

            case 21:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "1", colorMode);
                break;

            case 24:
                // Draw the group digit
                writeText(VT100Terminal2.ROWS - 1, setting, "4", 0);
                break;

            case 26:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "0", colorMode);
                break;

            case 27:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "1", colorMode);
                break;

            case 28:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "0", colorMode);
                break;

            case 29:
                // Fixed setting value
                writeText(VT100Terminal2.ROWS - 1, setting, "0", colorMode);
                break;

            default:
                // Just ignore the setting
                return;
        }

        // Mark the item as dirty
        emulator.getUpdateTracker().setCell(VT100Terminal2.ROWS - 1, setting);
    }

    /**
     * Positions without a case are redrawn unchanged. After a toggle, the digit is redrawn from
     * the terminal's new state.
     */
    private void toggleSetting(int setting) {
        // Get the terminal object
        VT100Terminal terminal = emulator.getEmulator2();

        // Toggle the setting
        switch (setting) {
            case 2:
                // Toggle between jump and smooth scroll
                terminal.setSmoothScroll(!terminal.isSmoothScroll());
                break;

            case 3:
                // Toggle auto repeat
                terminal.setAutoRepeat(!terminal.isAutoRepeat());
                break;

            case 4:
                // Toggle screen mode
                terminal.setReverseScreen(!terminal.isReverseScreen());
                break;

            case 5:
                // Toggle column mode
                terminal.setColumnMode(!terminal.isColumnMode());
                break;

            case 11:
                // Toggle cursor keys mode
                terminal.setAppCursorKeys(!terminal.isAppCursorKeys());
                break;

            case 18:
                // Toggle key panel mode
                terminal.setApplicationKeypad(
                        !terminal.isApplicationKeypad());
                break;

            case 19:
                // Toggle autowrap
                terminal.setAutoWrap(!terminal.isAutoWrap());
                break;

            case 20:
                // Toggle autonewline mode
                terminal.setAutoNewLine(!terminal.isAutoNewLine());
                break;

            // Other settings can't be changed, ignore the request
        }

        // Draw the setting
        drawSetting(setting);
    }

    /**
     * Returns true while input is active, consuming the key. The first key typed is the delimiter.
     * Entry ends when it is typed again or once 21 characters are held, and the key that ends
     * entry is not stored. The answerback leaves out the delimiter, so typing "xhellox" sets
     * "hello" and at most 20 characters are kept.
     */
    private boolean acceptInputChar(char key, short modifiers) {
        // Check for input
        if (inputLine != null) {
            // Check for completion
            if (inputLine.length() > 0 && (key == inputLine.charAt(0) ||
                    inputLine.length() == 21)) {
                // Clear the bottom line
                getLine(VT100Terminal2.ROWS - 2).clear();

                // Reset the origin
                setWindowOrigin(VT100Terminal2.ROWS - 2, 0);

                // Mark all as dirty
                emulator.markDirty(VT100Terminal2.ROWS - 2, 0, emulator.getEmulator2().getColumns() - 1);

                // Set the answerback string
                emulator.getEmulator2().setAnswerback(new String(inputLine).substring(1));

                // Clear the input line
                inputLine = null;
            }
            else {
                // Accept the key into the input Line
                inputLine.append(key);

                // Write the character
                writeText(VT100Terminal2.ROWS - 2, getWindowY(), String.valueOf(key), 0);

                // Move the origin
                setWindowOrigin(getWindowX(), getWindowY() + 1);
            }

            return true;
        }

        return false;
    }

    /**
     * All 30 positions are offered, and those without a case are skipped.
     */
    public void reset(char key) {
        // Reset the Vt100Screen superclass
        super.reset(key);

        // Write the settings lines
        for (int i = 0; i < 30; i++)
            drawSetting(i);
    }
}
