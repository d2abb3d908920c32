package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

// soft key menu for the saved cursor column, tab stops and scroll region
// =========================================

public class TabScrollKeys extends SoftKeySet implements ActionHandler {

    private HpTerminal terminal;
    private HpEmulator screen;
    private TerminalKeyHandler keyHandler;

    /**
     * Item 7 has no case in action(), so that key does nothing.
     */
    private static final int[] keyCodes = {
        11, 12, 13, 14, 15, 16, 17, -1 };


    public TabScrollKeys(HpTerminal terminal) {
        super(terminal);
        super.setHandler(this);
        super.setLabels(keyCodes);
        this.terminal = terminal;
    }


    public void bindComponents() {
        screen = terminal.getScreen();
        keyHandler = terminal.getKeyboard();
    }


    /**
     * Every item works on the current cursor position. Item 0 stores the column in the key
     * handler, not the screen.
     */
    public void action(int item) {
        switch (item) {
            case 0: // save cursor column
                keyHandler.saveCursorColumn();
                break;
            case 1: // set tab here
                screen.setTabStopHere();
                break;
            case 2: // clear tab
                screen.clearTabStopHere();
                break;
            case 3: // clear all tabs
                screen.clearAllTabStops();
                break;
            case 4: // define scroll region top
                screen.setScrollTopHere();
                break;
            case 5: // define scroll region bottom
                screen.setScrollBottomHere();
                break;
            case 6: // clear scroll area
                screen.resetScrollRegion();
                break;
        }
    }
}
