package ralbetro.TeemWorld.VT100;

/**
 * Tab stop editing screen. Row ROWS - 2 shows a 'T' at each stop and the last row holds a digit ruler.
 */
public class Vt100TabScreen extends Vt100Screen {

    private final static String DIGITS = "1234567890";

    public Vt100TabScreen(VT100Terminal2 emulator)
    {
        // Call ancestor constructor
        super(emulator);

        // Reset this screen
        reset('A');
    }

    public void setWindowOrigin(int x, int y) {
        // Only row ROWS - 2 and columns below the terminal's current column count are accepted. Other
        // requests are ignored, which stops cursor movement at the edges.
        if (x == VT100Terminal2.ROWS - 2 && y >= 0 && y < emulator.getEmulator2().getColumns())
            super.setWindowOrigin(x, y);
    }

    public void handleCharKey(char ch, short modifiers) {
        switch (ch) {
            case '2':
                toggleTabStop(getWindowY());
                break;

            case '3':
                emulator.getEmulator2().clearAllTabStops(true);
                drawTabStops();
                break;

            case '9':
                // 132 becomes 80, and any other count becomes 132.
                emulator.getEmulator2().setColumns((emulator.
                        getEmulator2().getColumns() == 132) ? 80 : 132);

                // Repaint
                emulator.redraw();
                break;

            default:
                super.handleCharKey(ch, modifiers);
        }
    }

    public void handleCodeKey(short code, short modifiers) {
        VT100Terminal terminal;
        int i, max;

        switch (code) {
            case 8:
                // Step the cursor over to the next tab stop
                terminal = emulator.getEmulator2();
                max = terminal.getColumns();
                // If no stop lies right of the cursor, the cursor stays put.
                for (i = getWindowY() + 1; i < max; i++) {
                    if (terminal.isTabStop(i)) {
                        setWindowOrigin(getWindowX(), i);
                        break;
                    }
                }
                break;
            default:
                super.handleCodeKey(code, modifiers);
                break;
        }
    }

    private void drawTabStops() {
        // Get the emulator
        VT100Terminal terminal = emulator.getEmulator2();

        // For all columns, draw a T if it's a tab stop
        for (int i = 0; i < 132; i++) {
            // All 132 columns are drawn, whatever the current column count.
            writeText(VT100Terminal2.ROWS - 2, i, (terminal.isTabStop(i)) ? "T" : " ", 0);
        }
    }

    public void toggleTabStop(int col) {
        // Get the terminal object
        VT100Terminal terminal = emulator.getEmulator2();

        // Toggle the tab stop
        if (terminal.isTabStop(col))
            terminal.clearTabStop(col);
        else
            terminal.setTabStop(col);

        // Draw 'T' or ' ', depending on the state of the tab stop
        writeText(VT100Terminal2.ROWS - 2, col, (terminal.isTabStop(col)) ? "T" : " ", 0);
    }

    public void reset(char ch) {
        // Reset the Vt100Screen
        super.reset(ch);

        // Get the terminal reference
        VT100Terminal terminal = emulator.getEmulator2();

        // Draw the tab stops
        drawTabStops();

        // Draw the ruler, alternating the attributes
        int colorMode = 0;
        // The digits repeat every ten columns and the attribute flips for each group. The last
        // group starts at 130, so writeText cuts it to "12".
        for (int i = 0; i < 132; i += DIGITS.length()) {
            writeText(VT100Terminal2.ROWS - 1, i, DIGITS, colorMode);
            colorMode ^= 0x4000000;
        }
    }
}
