/*
 * Provides a soft-key menu of eight labels whose handler toggles terminal and screen modes,
 * keeping a '*' or a space at index 7 of each tracked label to match its mode. The constructor
 * registers the labels and this object as handler. bindComponents must run before refreshLabels or
 * action, since both read the screen, soft keys, keyboard handler and serial link it fetches. Each
 * action flips a mode locally or sends an escape sequence to the host, then refreshLabels compares
 * the cached flags with the live state and rewrites only the labels that changed.
 */
package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

// SUBMENU class toggling terminal modes
// A '*' at position 7 of a label marks an active mode.

public class ModeLabelMenu extends SoftKeySet implements ActionHandler {

    private HpTerminal terminal;
    private HpEmulator screen;
    private SoftKeyController keyboard;
    private Transfer connection;
    private TerminalKeyHandler keyHandler;

    // cached mode states, compared on each refresh
    private boolean originosition;
    private boolean insertField;
    private boolean lineEnding;
    private boolean messageFlag;
    private boolean shiftCursor;
    private boolean appEscape;
    private boolean defaultReturn;

    /**
     * Handed to setLabels in the constructor; the positions here match the item numbers that
     * action receives.
     */
    private static final int[] labelIndexes = { 
        0, 1, 2, 3, 4, 5, 6, 7 };


    public ModeLabelMenu(HpTerminal terminal) {
        super(terminal);
        super.setHandler(this);
        super.setLabels(labelIndexes);
        this.terminal = terminal;
    }


    /**
     * The cached flags are seeded opposite to the live state, so the first refreshLabels call
     * rewrites every tracked label (all except index 4).
     */
    public void bindComponents() {
        screen = terminal.getScreen();
        keyboard = terminal.getSoftKeys();
        keyHandler = terminal.getKeyboard();
        connection = terminal.getSerialLink();
        // start with inverted states so the first refresh updates every label
        originosition = !screen.isOriginMode();
        insertField = !screen.isInsertMode();
        lineEnding = !screen.isLineFeedMode();
        // Not negated like the others, because messageFlag stores the inverse of isRepainting(),
        // so this value already differs from what refreshLabels would store.
        messageFlag = terminal.isRepainting();
        shiftCursor = !screen.isMemoryLock();
        appEscape = !screen.isControlChars();
        defaultReturn = !screen.isDisplayControl();
    }


    // REFRESHLABELS - update the '*' marker of each label whose mode changed

    public void refreshLabels() {
        // look for changes
        int key = keyboard.getType();

        if (screen.isOriginMode() != originosition) {
            originosition = screen.isOriginMode();
            char[] labelText = super.getKey(0).getLabel();
            labelText[7] = originosition ? '*' : ' ';
            // The new marker is pushed to the soft-key controller only while its type is 0;
            // otherwise only the label text is changed.
            if (key == 0) {
                keyboard.activateItem(0, labelText[7]);
            }
        }

        if (screen.isInsertMode() != insertField) {
            insertField = screen.isInsertMode();
            char[] private_table = super.getKey(1).getLabel();
            private_table[7] = insertField ? '*' : ' ';
            if (key == 0) {
                keyboard.activateItem(1, private_table[7]);
            }
        }

        if (screen.isLineFeedMode() != lineEnding) {
            lineEnding = screen.isLineFeedMode();
            char[] private_table = super.getKey(2).getLabel();
            private_table[7] = lineEnding ? '*' : ' ';
            if (key == 0) {
                keyboard.activateItem(2, private_table[7]);
            }
        }

        // The star marks repainting off. If repainting is true and messageFlag is true, they are
        // equal, so messageFlag becomes false and the label gets a space.
        if (terminal.isRepainting() == messageFlag) {
            messageFlag = !terminal.isRepainting();
            char[] private_table = super.getKey(3).getLabel();
            private_table[7] = messageFlag ? '*' : ' ';
            if (key == 0) {
                keyboard.activateItem(3, private_table[7]);
            }
        }

        // Label 4 is skipped because it triggers a report and has no state to show, so label 5
        // carries the memory-lock marker.
        if (screen.isMemoryLock() != shiftCursor) {
            shiftCursor = screen.isMemoryLock();
            char[] private_table = super.getKey(5).getLabel();
            private_table[7] = shiftCursor ? '*' : ' ';
            if (key == 0) {
                keyboard.activateItem(5, private_table[7]);
            }
        }

        if (screen.isControlChars() != appEscape) {
            appEscape = screen.isControlChars();
            char[] private_table = super.getKey(6).getLabel();
            private_table[7] = appEscape ? '*' : ' ';
            if (key == 0) {
                keyboard.activateItem(6, private_table[7]);
            }
        }

        if (screen.isDisplayControl() != defaultReturn) {
            defaultReturn = screen.isDisplayControl();
            char[] private_table = super.getKey(7).getLabel();
            private_table[7] = defaultReturn ? '*' : ' ';
            if (key == 0) {
                keyboard.activateItem(7, private_table[7]);
            }
        }
    }


    /**
     * Every item ends with refreshLabels, so a local toggle shows its new marker right away. Item
     * numbers outside 0 to 7 change nothing but still refresh.
     */
    public void action(int item) {
        switch (item) {
            case 0: // origin mode
                screen.setOriginMode(!screen.isOriginMode());
                break;
            case 1: // insert mode
                screen.setInsertMode(!screen.isInsertMode());
                break;
            case 2: // line feed mode
                screen.setLineFeedMode(!screen.isLineFeedMode());
                break;
            case 3:
                terminal.setRepainting(!terminal.isRepainting());
                break;
            case 4:
                // When keys go to the host, ESC z is sent; otherwise the report is produced on the
                // local screen.
                if (keyHandler.sendToHost()) {
                    connection.send(new StringBuffer().append((char) 27).append(
                            "z").toString());
                } else {
                    // local mode
                    screen.printReport();
                }
                break;
            case 5:
                // On the host path the local lock is left unchanged: ESC m is sent while locked
                // and ESC l otherwise. The marker changes only once the screen's own state
                // changes.
                if (keyHandler.sendToHost()) {
                    // set or reset
                    connection.send(new StringBuffer().append((char) 27).append(
                            screen.isMemoryLock() ? "m" : "l"). toString());
                } else { // toggle
                    screen.setMemoryLock(!screen.isMemoryLock());
                }
                break;
            case 6:
                // ESC Y is sent only to turn control characters on. Turning them off, or any
                // change made locally, flips the flag directly.
                if (keyHandler.sendToHost() && !screen.isControlChars()) {
                    connection.send(new StringBuffer().append((char) 27).append(
                        "Y").toString());
                } else {
                    screen.setControlChars(!screen.isControlChars());
                }
                break;
            case 7:
                screen.setDisplayControl(!screen.isDisplayControl());
                break;
        }
        // set menu to display new status
        refreshLabels();
    }
}
