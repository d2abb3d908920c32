package ralbetro.TeemWorld.Hp70092;

import ralbetro.TeemWorld.Display.KeyState;
import ralbetro.TeemWorld.terminal.HpCellAttributes;
import ralbetro.TeemWorld.terminal.PairColourMap;
import ralbetro.TeemWorld.terminal.PrintEngine;
import ralbetro.TeemWorld.terminal.ScreenRenderer;
import ralbetro.TeemWorld.terminal.SoftKeyController;
import ralbetro.TeemWorld.terminal.TerminalKeyHandler;
import ralbetro.TeemWorld.terminal.UserSoftKeys;

/**
 * Escape sequence buffer and decoder for the emulator. This subclass of KeyState captures a partial escape (ESC) 
 * sequence and executes it once the whole sequence has come in.
 *
 */
public class EscapeDecoder extends KeyState {
    /** The terminal containing the collaborators. */
    private HpTerminal               terminal;

    /** Reference to the mode settings. */
    private PrintEngine       charAttributes;

    /** Reference to the screen. */
    private HpEmulator        cursor;

    /** Reference to the serial link. */
    private Transfer        modes;

    /** Reference to the keyboard state. */
    private TerminalKeyHandler    keyboard;

    /** Reference to the colour palette. */
    private PairColourMap         margins;

    /** Reference to the softkey state. */
    private SoftKeyController     deviceStatus;

    /** Reference to the function key definitions. */
    private UserSoftKeys functionKeys;

    /** Reference to the attribute map. */
    private HpCellAttributes        printer;

    /** Reference to the character set state. */
    private ScreenRenderer       charsets;

    /** Array of numeric parameters received with the escape sequence. */
    private int[]              params;

    /** Current tracking mode in an &f sequence. */
    private int                trackingMode;

    /** Current key number in an &f sequence. */
    private int                key;

    /** Current text length in an &f sequence. */
    private int                textLength;

    /** Current label length in an &f sequence. */
    private int                textCount;

    /** <code>true</code> once an &f sequence has been validated. */
    private boolean            keySettingsValid;

    /** <code>true</code> if we're currently in an active text reception mode. */
    private boolean            collecting;

    private int                reserved;

    /**
     * Constructs a new escape buffer and decoder.
     *
     * @param terminal  the terminal which contains the collaborators.
     */
    public EscapeDecoder(HpTerminal terminal) {
        this.terminal = terminal;
        // params is created before cancel() runs because cancel calls setParams, which writes both
        // slots; swapping these two lines would throw a NullPointerException in the constructor.
        this.params = new int[2];
        cancel();
        // cancel leaves keySettingsValid alone, so it is cleared separately here; collecting
        // starts false as a Java field default.
        this.keySettingsValid = false;
    }

    /**
     * Sets up the collaborator links.
     */
    public void bindCollaborators() {
        // Only stores references. It must be called after the terminal has built these objects and
        // before the first character arrives, since the handlers use these fields without null
        // checks.
        this.charAttributes = terminal.getModeSettings();
        this.cursor = terminal.getScreen();
        this.modes = terminal.getSerialLink();
        this.keyboard = terminal.getKeyboard();
        this.margins = terminal.getPalette();
        this.deviceStatus = terminal.getSoftKeys();
        // Depends on the line above: the function key definitions come from the soft-key
        // controller, so deviceStatus must already be assigned.
        this.functionKeys = deviceStatus.getForwardHandler();
        this.printer = terminal.getAttributeMap();
        this.charsets = terminal.getTextStyler();
    }

    /**
     * Initializes the escape sequence buffer and flags.
     */
    public void resetAll() {
        // Unlike a plain cancel, this also drops a pending &f validation and leaves collecting
        // mode, so save goes back to ending sequences on a terminator character instead of
        // counting key text or collected data.
        cancel();
        this.keySettingsValid = false;
        this.collecting = false;
    }

    /**
     * Executes a cursor move escape sequence.
     */
    private void moveCursor() {
        int toColumn = 0;
        int toRow = 0;
        // Digits accumulate into params[0] starting from zero. toRow and toColumn use -1 to mean
        // that no term for that axis was given, so the end of the method can fall back to the
        // current position.
        setParams(0);
        toRow = -1;
        toColumn = -1;
        boolean relative = false;
        int direction = 0;
        int absRow = 0;
        // Walks every buffered character, including the final letter that ended the sequence. Each
        // letter term uses the number gathered since the previous term, and a '+' or '-' before it
        // makes the move relative. With the cursor in column 10, '-4C' gives 10 + 4 * -1 = 6, and
        // '12C' gives column 12.
        for (int index = 0; index<this.pendingCount; index++) {
            char ch = fillChars[index];
            // parseDigit consumes digits and spaces; any other character is a sign or a term
            // letter.
            if (!parseDigit(ch, 0)) {
                switch (ch) {
                    case '+':
                        direction = 1;
                        break;
                    case '-':
                        direction = -1;
                        break;
                    case 'C':
                    case 'c':
                        // A sign with no digits, as in '+C', leaves the column unchanged, because
                        // params[0] is still 0 and nothing is added.
                        if (direction != 0) {
                            toColumn = cursor.getCursorColumn();
                            if (params[0] != 0) {
                                toColumn += params[0]*direction;
                            }
                        } else {
                            toColumn = params[0];
                        }
                        direction = 0;
                        break;
                    case 'R':
                    case 'r':
                        // 'R' terms only take effect while getMemoryLockEnd returns -1. Otherwise
                        // the term is skipped, but its digits are still discarded below.
                        if (cursor.getMemoryLockEnd() == -1) {
                            if (direction != 0) {
                                toRow = cursor.getCursorRow(true);
                                if (params[0] != 0) {
                                    toRow += params[0]*direction;
                                }
                            } else {
                                toRow = params[0];
                            }
                            direction = 0;
                            relative = true;
                        }
                        break;
                    case 'Y':
                    case 'y':
                        if (direction != 0) {
                            toRow = cursor.getCursorRow(false);
                            if (params[0] != 0) {
                                toRow += params[0]*direction;
                            }
                        } else {
                            toRow = params[0];
                        }
                        direction = 0;
                        // The last row term decides relative: 'R' sets it true and 'Y' sets it
                        // false, matching the boolean each passes to getCursorRow, and setCursor
                        // later receives that same flag with the row.
                        relative = false;
                        break;
                    default:
                        // Any other character abandons the whole sequence without moving the
                        // cursor, even when earlier terms were already parsed.
                        return;
                }
                // The number is cleared after every sign and every term, so digits written before
                // a sign are dropped: in '5+3C' only the 3 moves the cursor.
                setParams(0);
            }
        }
        // With no row term the row stays where it is. It is read with getCursorRow(true) and
        // passed with relative set to true, the same pairing an 'R' term uses.
        if (toRow == -1) {
            toRow = cursor.getCursorRow(true);
            relative = true;
        }
        // A missing column term likewise keeps the current column, so '5R' changes only the row.
        if (toColumn == -1) {
            toColumn = cursor.getCursorColumn();
        }
        cursor.setCursor(toRow, toColumn, relative);
    }

    /**
     * Processes a control character.
     *
     * @param ch  the character to process.
     */
    public void handleControl(char ch) {
        // Only BEL, BS, HT, LF, FF, CR, SO, SI and ESC are acted on; every other control character
        // is ignored here.
        switch (ch) {
            case 0x07:
               cursor.noOp();
               break;
            case 0x08:
                cursor.cursorLeft();
                break;
            case 0x09:
                cursor.advanceTabOrField();
                break;
            case 0x0a:
                cursor.lineFeed();
                break;
            case 0x0c:
                // Form feed acts as a line feed unless isFormFeed() reports true, in which case
                // nothing is done here.
                if (!cursor.isFormFeed()) {
                    cursor.lineFeed();
                }
                break;
            case 0x0d:
                cursor.resetLineState();
                break;
            case 0x0e:
                // SO and SI switch graphics characters on and off in the text styler.
                charsets.enableGraphics();
                break;
            case 0x0f:
                charsets.disableGraphics();
                break;
            // ESC begins a new sequence through startEscape, even if another was still being
            // collected.
            case 0x1b:
                startEscape();
                break;
        }
    }

    /**
     * Initializes the state to receive a new escape sequence.
     */
    public void startEscape() {
        // reset() comes from KeyState. fillChar and params are cleared here as well, so the group
        // letter and numbers from an earlier sequence cannot carry over. Setting active is what
        // isComplete reports.
        reset();
        this.fillChar = 0;
        setParams(-1);
        this.active = true;
    }

    /**
     * Returns the active flag, which is set when an escape sequence starts.
     *
     * @return         <code>true</code> if an escape sequence is active.
     */
    public boolean isComplete() {
        // Reports the active flag set by startEscape, not whether save has finished a sequence;
        // this class itself only ever sets the flag to true.
        return active;
    }

    /**
     * Returns <code>true</code> if the &f sequence has been validated.
     *
     * @return         <code>true</code> if the sequence has been validated.
     */
    public boolean isKeySettingsValid() {
        // True from a successful parseKeyboardSettings until setKeyDefinition or resetAll clears
        // it. While it is true, save completes by character count instead of by terminator.
        return keySettingsValid;
    }

    /**
     * Returns <code>true</code> if we're in the middle of a text reception mode.
     *
     * @return         <code>true</code> if we're collecting text characters.
     */
    public boolean isCollecting() {
        // Set by startText, and cleared by save once 128 characters are held, by flushText, or by
        // resetAll.
        return collecting;
    }

    /**
     * Collects an escape sequence.
     *
     * @param ch       the character received.
     */
    public void processChar(char ch) {
        // First character after ESC. '&', ')' and '*' open a group with parameters and are kept in
        // escapeChar. Every other listed character is a complete command, run at once and followed
        // by cancel so the next character is not treated as part of it. Unlisted characters only
        // cancel.
        if (escapeChar == 0) {
            switch (ch) {
                case '&':
                case ')':
                case '*':
                    escapeChar = ch;
                    break;
                case '0':
                    charAttributes.printForward();
                    cancel();
                    break;
                case '1':
                    cursor.setTabStopHere();
                    cancel();
                    break;
                case '2':
                    cursor.clearTabStopHere();
                    cancel();
                    break;
                case '3':
                    cursor.clearAllTabStops();
                    cancel();
                    break;
                case '4':
                    cursor.setScrollTopHere();
                    cancel();
                    break;
                case '5':
                    cursor.setScrollBottomHere();
                    cancel();
                    break;
                case '9':
                    cursor.resetScrollRegion();
                    cancel();
                    break;
                case '@':
                    terminal.pause(1);
                    cancel();
                    break;
                case 'A':
                    cursor.cursorUp();
                    cancel();
                    break;
                case 'B':
                    cursor.cursorDown();
                    cancel();
                    break;
                case 'C':
                    cursor.cursorRight();
                    cancel();
                    break;
                case 'D':
                    cursor.cursorLeft();
                    cancel();
                    break;
                case 'E':
                    // ESC E resets the whole terminal before this sequence is cancelled.
                    terminal.reset();
                    cancel();
                    break;
                case 'F':
                    cursor.homeCursor();
                    cancel();
                    break;
                case 'G':
                    cursor.resetLineState();
                    cancel();
                    break;
                case 'H':
                case 'h':
                    cursor.applyScrollRegion();
                    cancel();
                    break;
                case 'I':
                    cursor.advanceTabOrField();
                    cancel();
                    break;
                case 'J':
                    cursor.clearToEndOfScreen();
                    cancel();
                    break;
                case 'K':
                    cursor.eraseCurrentCell();
                    cancel();
                    break;
                case 'L':
                    cursor.deleteLine();
                    cancel();
                    break;
                case 'M':
                    cursor.insertLine();
                    cancel();
                    break;
                case 'N':
                    cursor.setMarked(true, true);
                    cancel();
                    break;
                case 'O':
                    cursor.deleteCellShift(true);
                    cancel();
                    break;
                case 'P':
                    cursor.deleteCellShift(false);
                    cancel();
                    break;
                case 'Q':
                    cursor.setMarked(true, false);
                    cancel();
                    break;
                case 'R':
                    cursor.setMarked(false, false);
                    cancel();
                    break;
                case 'S':
                    cursor.pageDownLines(1);
                    cancel();
                    break;
                case 'T':
                    cursor.rollDown(1);
                    cancel();
                    break;
                case 'U':
                    cursor.pageDown();
                    cancel();
                    break;
                case 'V':
                    cursor.pageUp();
                    cancel();
                    break;
                case 'W':
                    cursor.setProtectMode(true);
                    cancel();
                    break;
                case 'X':
                    cursor.setProtectMode(false);
                    cancel();
                    break;
                case 'Y':
                    cursor.setControlChars(true);
                    cancel();
                    break;
                case 'Z':
                    cursor.setControlChars(false);
                    cancel();
                    break;
                case '[':
                case '{':
                    cursor.protectField();
                    cancel();
                    break;
                case ']':
                    cursor.unprotectField();
                    cancel();
                    break;
                case '^':
                    // Status and cursor requests are queued on the serial link rather than
                    // answered here.
                    modes.queueStatusA();
                    cancel();
                    break;
                case '`':
                    modes.queueCursorHide();
                    cancel();
                    break;
                case 'a':
                    modes.queueCursorReport();
                    cancel();
                    break;
                case 'b':
                    cancel();
                    keyboard.setEnabled(false);
                    cancel();
                    break;
                case 'c':
                    keyboard.setEnabled(true);
                    cancel();
                    break;
                case 'd':
                    modes.queueReset();
                    cancel();
                    break;
                case 'f':
                    modes.noOp();
                    cancel();
                    break;
                case 'g':
                    terminal.sendInitSequence();
                    cancel();
                    break;
                case 'i':
                    cursor.retreatTabOrField();
                    cancel();
                    break;
                case 'j':
                    // Soft-key modes are passed as numbers; 'k' selects mode 2, the same mode as
                    // the 'B' term of an &j sequence.
                    deviceStatus.setMode(3);
                    cancel();
                    break;
                case 'k':
                    deviceStatus.setMode(2);
                    cancel();
                    break;
                case 'l':
                    cursor.setMemoryLock(true);
                    cancel();
                    break;
                case 'm':
                    cursor.setMemoryLock(false);
                    cancel();
                    break;
                case 'z':
                    cursor.printReport();
                    cancel();
                    break;
                case '~':
                    modes.queueStatusB();
                    cancel();
                    break;
                default:
                    cancel();
            }
            // Returning here keeps the first character out of the parameter buffer.
            return;
        }

        // Second character: stored as the group letter that dispatchSequence switches on. It is
        // never added to fillChars, so parameters begin with the third character. A ')' group
        // followed by '@', 'A', 'B' or 'C' ends right here with no action.
        if (fillChar == 0) {
            fillChar = ch;
            switch (escapeChar) {
                case ')':
                    switch (ch) {
                        case '@':
                        case 'A':
                        case 'B':
                        case 'C':
                            cancel();
                            break;
                    }
                    break;
            }
            return;
        }

        // Third and later characters are buffered, and once save reports the sequence complete it
        // is dispatched and the state is cleared. For ESC '&a12C' the pending buffer holds '12C'
        // when moveCursor runs.
        if (save(ch)) {
            dispatchSequence();
            cancel();
        }
    }

    /**
     * Bounces a validated escape sequence to its proper sub-method.
     */
    private void dispatchSequence() {
        // Chooses the parser from escapeChar and fillChar. Pairs that are not listed, including
        // every ')' group and '&&', are accepted but do nothing. '&e' and '&o' look only at the
        // first buffered character.
        switch (escapeChar) {
            case ')':
                break;
            case '*':
                switch (fillChar) {
                    case 's':
                        applyScrollSettings();
                        break;
                }
                break;
            case '&':
                switch (fillChar) {
                    case '&':
                        break;
                    case 'a':
                        moveCursor();
                        break;
                    case 'd':
                        applyAttributes();
                        break;
                    case 'e':
                        selectCharset(fillChars[0]);
                        break;
                    case 'f':
                        parseKeyboardSettings();
                        break;
                    case 'j':
                        applyDeviceFlags();
                        break;
                    case 'k':
                        applyModeSettings();
                        break;
                    case 'o':
                        startText(fillChars[0]);
                        break;
                    case 'p':
                        applyCursorSettings();
                        break;
                    case 'q':
                        applyLineSettings();
                        break;
                    case 's':
                        applyPrivateModes();
                        break;
                    case 'v':
                        applyMarginSettings();
                        break;
                    case 'w':
                        applyScreenSettings();
                        break;
                    case 'x':
                        applyAutoWrap();
                        break;
                }
                break;
        }
    }

    /**
     * Executes an attribute escape sequence (&d -- <i>set attributes</i>).
     */
    private void applyAttributes() {
        int attrs;
        boolean passThru;

        // Nothing changes while the cursor position is protected; the noOp call is the only
        // effect.
        if (cursor.isProtected()) {
           cursor.noOp();
           return;
        }
        
        attrs = 0;
        boolean protectMode = cursor.isProtectMode();
        passThru = false;
        // The buffer ends with the one character from '@' to '_' that completed it, so in practice
        // it holds an optional run of lowercase 's' terms and one final letter. A digit or any
        // other unlisted character stops the method without setting anything.
        for (int index=0; index<pendingCount; index++) {
            switch (this.fillChars[index]) {
                // The sixteen letters '@' to 'O' give a four-bit value in bits 24 to 27: the
                // letter's offset from '@' with its four bits reversed. 'A' is offset 1 (0001),
                // reversed to 1000, so 0x08000000; 'D' is offset 4 (0100), reversed to 0010, so
                // 0x02000000.
                case '@':
                    attrs = 0;
                    break;
                case 'A':
                    attrs = 0x08000000;
                    break;
                case 'B':
                    attrs = 0x04000000;
                    break;
                case 'C':
                    attrs = 0x0C000000;
                    break;
                case 'D':
                    attrs = 0x02000000;
                    break;
                case 'E':
                    attrs = 0x0A000000;
                    break;
                case 'F':
                    attrs = 0x06000000;
                    break;
                case 'G':
                    attrs = 0x0E000000;
                    break;
                case 'H':
                    attrs = 0x01000000;
                    break;
                case 'I':
                    attrs = 0x09000000;
                    break;
                case 'J':
                    attrs = 0x05000000;
                    break;
                case 'K':
                    attrs = 0x0D000000;
                    break;
                case 'L':
                    attrs = 0x03000000;
                    break;
                case 'M':
                    attrs = 0x0B000000;
                    break;
                case 'N':
                    attrs = 0x07000000;
                    break;
                case 'O':
                    attrs = 0x0F000000;
                    break;
                // 'S' with protect mode on aborts with only a noOp. Otherwise it clears the
                // attributes and sets passThru.
                case 'S':
                    if (protectMode) {
                        cursor.noOp();
                        return;
                    }
                    attrs = 0;
                    passThru = true;
                    break;
                // 's' only sets passThru, true when protect mode is off, and leaves attrs
                // unchanged. So 'sB' applies 0x04000000 with passThru true outside protect mode.
                case 's':
                    passThru = !protectMode;
                    break;
                default:
                    return;
            }
        }
        // Reached only when every character was recognised; the final attribute value and the
        // passThru flag are applied together.
        cursor.setAttribute(attrs, passThru);
    }

    /**
     * Selects a character set.
     *
     * @param which    the character set designator.
     */
    private void selectCharset(char which) {
        switch (which) {
            case '@':
                break;
            case 'A':
                break;
            case 'B':
                break;
            case 'C':
                break;
        }
    }

    /**
     * Parses and pre-validates an &f sequence.
     */
    private void parseKeyboardSettings() {
        // Defaults for terms that are absent: key 1, tracking mode 0, and no text or label.
        trackingMode = 0;
        key = 1;
        textLength = 0;
        textCount = 0;

        setParams(0);
        int len = 0;
        int num = 0;
        int neg = 0;
        // Each term is an optional '-', digits and then a letter, and the sign applies to that
        // term only. For '2a3k5d4L' the loop sets trackingMode 2, key 3, textLength 5 and
        // textCount 4, which passes the check below.
        for (int index=0; index<pendingCount; index++) {
            char ch = fillChars[index];
            if (ch == '-') {
                neg = 1;
            } else if (!parseDigit(ch, 0)) {
                // Negation happens when the letter arrives, so '-1l' gives textCount -1, which
                // setKeyDefinition later treats as a label that is present but empty.
                if (neg != 0) {
                    params[0] = -params[0];
                }

                switch (ch) {
                    case 'A':
                    case 'a':
                        trackingMode = params[0];
                        break;
                    case 'B':
                    case 'b':
                        // With 0 the function keys are saved, and with 1 the labels and the
                        // soft-key display are refreshed; other values do nothing.
                        switch (params[0]) {
                            case 0:
                                functionKeys.save();
                                break;
                            case 1:
                                functionKeys.refreshLabelsIfUnlocked();
                                deviceStatus.refreshDisplay();
                                break;
                        }
                        // Uppercase 'B' ends parsing without validation, while lowercase 'b' lets
                        // later terms continue.
                        if (ch == 'B') return;
                        break;
                    case 'D':
                    case 'd':
                        textLength = params[0];
                        break;
                    // 'e' performs a function key action at once and stops parsing, so
                    // keySettingsValid is not set.
                    case 'E':
                    case 'e':
                        functionKeys.action(params[0]);
                        return;
                    case 'K':
                    case 'k':
                        key = params[0];
                        break;
                    case 'L':
                    case 'l':
                        textCount = params[0];
                        break;
                    // Any other character stops parsing before validation.
                    default:
                        return;
                }
                setParams(0);
                neg = 0;
            }
        }

        // The definition is accepted only for keys 1 to 8, tracking modes 0 to 2, a non-negative
        // text length, and a label count of -1 or more.
        if ((this.key > 0) &&
            (this.key <= 8) &&
            (trackingMode >= 0) &&
            (trackingMode <= 2) &&
            (textLength >= 0) &&
            ((textCount >= 0) || (textCount == -1))) {
            this.keySettingsValid = true;
        }
    }

    /**
     * Executes a validated &f sequence.
     */
    public void setKeyDefinition() {
        // Cleared before anything else, so save goes back to ending on terminator characters for
        // the next sequence.
        keySettingsValid = false;
        StringBuffer text = null;
        StringBuffer label = null;
        int offset = 0;
        char action;

        // Tracking modes 0, 1 and 2 become the action letters 'N', 'L' and 'T'. Any other value
        // falls back to 'N', although validation already limits the range.
        switch (trackingMode) {
            case 0:
                action = 'N';
                break;
            case 1:
                action = 'L';
                break;
            case 2:
                action = 'T';
                break;
            default:
                action = 'N';
        }
        // Text is copied from the start of the buffer, at most 16 characters. A textLength of zero
        // passes null rather than an empty buffer.
        if (textLength != 0) {
            text = new StringBuffer();
            offset = 0;
            for (offset=0; (offset<textLength)&&(offset<16); offset++) {
                text.append(fillChars[offset]);
            }
        }
        // A textCount of zero passes a null label, while -1 passes an empty one.
        if (textCount != 0) {
            label = new StringBuffer();
            if (textCount != -1) {
                // The label starts after the full text length. With textLength 5 and textCount 4,
                // the text is fillChars[0..4] and the label is fillChars[5..8]. At most 80 label
                // characters are copied.
                int index = textLength;
                for (int count=0; (count<textCount)&&(count<80); count++) {
                    label.append(fillChars[index + count]);
                }
            }
        }
        // Keys are numbered 1 to 8 in the sequence and 0 to 7 here, so key 3 writes slot 2.
        functionKeys.writeLabel(key - 1, action, text, label);
        
        // The changed key is redrawn at once, using the label its menu item now holds, only when
        // the soft-key controller reports type 2.
        if (deviceStatus.getType() == 2) {
            terminal.drawSoftKey(key - 1, terminal.getSoftKeys().getMenuItems()[key - 1].getLabel(), false, false);
        }
    }

    /**
     * Executes an &j escape sequence.
     */
    private void applyDeviceFlags() {
        // Digits gather into params[0] for the 'L' term. Unrecognised letters are ignored rather
        // than ending the sequence.
        setParams(0);
        int index = 0;
        // Also clears the &f text and label lengths that save and setKeyDefinition read.
        textLength = 0;
        textCount = 0;
        for (index=0; index<pendingCount; index++) {
            char ch = this.fillChars[index];
            if (!parseDigit(ch, 0)) {
                switch (ch) {
                    case '@':
                        deviceStatus.setMode(8);
                        break;
                    case 'A':
                        deviceStatus.setMode(0);
                        break;
                    case 'B':
                        deviceStatus.setMode(2);
                        break;
                    case 'C':
                        // 'C' restores the type the controller reports through getLastType.
                        deviceStatus.setMode(deviceStatus.getLastType());
                        break;
                    case 'L':
                        // The message is started before the mode switches to 7.
                        deviceStatus.startMessage(params[0]);
                        deviceStatus.setMode(7);
                        break;
                    case 'R':
                        keyboard.setLockedDisplay(false);
                        break;
                    case 'S':
                        keyboard.setLockedDisplay(true);
                        break;
                }
            }
        }
    }

    /**
     * Executes an &k -- <i>set modes</i> sequence.
     */
    private void applyModeSettings() {
        int index = 0;
        // Numbers start at -1, so a letter with no digits matches neither 0 nor 1 and changes
        // nothing.
        setParams(-1);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (parseDigit(ch, 0)) {
            } else {
                // Masking with 0xdf clears bit 0x20 and folds lowercase to uppercase: 'a' (0x61)
                // becomes 'A' (0x41), and '{' (0x7b) becomes '['. So '1a0B' turns display control
                // on and line-feed mode off.
                switch (ch&0xdf) {
                    case 'A':
                        switch (params[0]) {
                            case 0:
                                cursor.setDisplayControl(false);
                                break;
                            case 1:
                                cursor.setDisplayControl(true);
                                break;
                        }
                        break;
                    case 'B':
                        switch (params[0]) {
                            case 0:
                                cursor.setLineFeedMode(false);
                                break;
                            case 1:
                                cursor.setLineFeedMode(true);
                                break;
                        }
                        break;
                    case 'C':
                        switch (params[0]) {
                            case 0:
                                keyboard.setCapsLock(false);
                                break;
                            case 1:
                                keyboard.setCapsLock(true);
                                break;
                        }
                        break;
                    case 'D':
                        switch (params[0]) {
                            case 0:
                                cursor.setScrollLock(false);
                                break;
                            case 1:
                                cursor.setScrollLock(true);
                                break;
                        }
                        break;
                    case 'E':
                        break;
                    case 'F':
                        break;
                    case 'G':
                        break;
                    case 'H':
                        break;
                    case 'I':
                        switch (params[0]) {
                            case 0:
                                cursor.setSmoothScroll(false);
                                break;
                            case 1:
                                cursor.setSmoothScroll(true);
                                break;
                        }
                        break;
                    case 'J':
                        break;
                    case 'K':
                        switch (params[0]) {
                            case 0:
                                keyboard.setKeyLocked(false);
                                break;
                            case 1:
                                keyboard.setKeyLocked(true);
                                break;
                        }
                        break;
                    case 'L':
                        switch (params[0]) {
                            case 0:
                                keyboard.setLocalEcho(false);
                                break;
                            case 1:
                                keyboard.setLocalEcho(true);
                                break;
                        }
                        break;
                    case 'M':
                        switch (params[0]) {
                            case 0:
                                cursor.setInsertMode(false);
                                break;
                            case 1:
                                cursor.setInsertMode(true);
                                break;
                        }
                        break;
                    case 'N':
                        switch (params[0]) {
                            case 0:
                                cursor.setPendingWrap(false);
                                break;
                            case 1:
                                cursor.setPendingWrap(true);
                                break;
                        }
                        break;
                    case 'O':
                        break;
                    case 'P':
                        switch (params[0]) {
                            case 0:
                                keyboard.setAlternateCase(false);
                                break;
                            case 1:
                                keyboard.setAlternateCase(true);
                                break;
                        }
                        break;
                    case 'Q':
                        break;
                    case 'R':
                        switch (params[0]) {
                            case 0:
                                terminal.setRepainting(false);
                                break;
                            case 1:
                                terminal.setRepainting(true);
                                break;
                        }
                        break;
                    case 'S':
                        break;
                    case 'T':
                        break;
                    case 'U':
                        break;
                    case 'V':
                        break;
                    case 'W':
                        break;
                    case 'X':
                        break;
                    case 'Y':
                        break;
                    case 'Z':
                        break;
                    // Reached by '[' or, after folding, by '{'; for example '1[' shows the soft
                    // keys and '0[' hides them.
                    case '[':
                        switch (params[0]) {
                            case 0:
                                terminal.setSoftKeysVisible(false);
                                break;
                            case 1:
                                terminal.setSoftKeysVisible(true);
                                break;
                        }
                        break;
                    case '\\':
                        switch (params[0]) {
                            case 0:
                                break;
                        }
                        break;
                    case '^':
                        break;
                }
                // Each letter ends its term, so the next number starts again at -1.
                setParams(-1);
            }
        }

    }

    /**
     * Resets the current receive character mode.
     */
    public void flushText() {
        StringBuffer buffer = new StringBuffer();
        for (int index=0; index<pendingCount; index++) {
            buffer.append(fillChars[index]);
        }
        // Queues 'S' on the serial link and leaves collecting mode, so save goes back to ending on
        // a terminator character.
        modes.queueChar('S');
        collecting = false;
    }

    /**
     * Switches to a receive characters mode.
     *
     * @param mode     the mode character (<code>B</code>, <code>C</code> or <code>F</code>).
     */
    private void startText(char mode) {
        // Only 'B', 'C' and 'F' enter collecting mode: 'F' with charReady false, the others with
        // it true. For '&oC' the buffer is just 'C', because an uppercase letter ends the sequence
        // at once.
        switch (mode) {
            case 'C':
                modes.setCharReady(true);
                break;
            case 'F':
                modes.setCharReady(false);
                break;
            case 'B':
                modes.setCharReady(true);
                break;
            default:
                return;
        }
        // Reached only for a recognised mode, so any other mode character leaves collecting
        // unchanged.
        collecting = true;
    }

    /**
     * Executes an &q escape sequence.
     */
    private void applyLineSettings() {
        int index = 0;
        // Only the 'l' or 'L' term acts, switching auto newline with 0 or 1. All other letters and
        // missing numbers are ignored.
        setParams(-1);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (parseDigit(ch, 0)) {
                
            } else {
                switch (ch&0xdf) {
                    case 'H':
                        break;
                    case 'I':
                        break;
                    case 'J':
                        break;
                    case 'K':
                        break;
                    case 'L':
                        switch (params[0]) {
                            case 0:
                                cursor.setAutoNewline(false);
                                break;
                            case 1:
                                cursor.setAutoNewline(true);
                                break;
                        }
                        break;
                    case 'M':
                        break;
                }
                setParams(-1);
            }
        }
    }

    /**
     * Executes an &p escape sequence.
     */
    private void applyCursorSettings() {
        int index = 0;
        // Terms start at -1. 'B', 'F' and 'M' ignore the number, while the others read it.
        setParams(-1);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (parseDigit(ch, 0)) {
            } else {
                switch (ch&0xdf) {
                    case 'A':
                        break;
                    case 'B':
                        // Each print request sets charReady on the serial link before asking the
                        // print engine to act.
                        modes.setCharReady(true);
                        charAttributes.printSingle();
                        break;
                    case 'C':
                        // For 'C', values 0 and 2 to 10 print a form feed, 1 prints blank lines,
                        // 11 to 13 choose double height, double width or neither, and 20 clears
                        // both and turns buffering on. Other values, including -1 when no digits
                        // were given, do nothing.
                        switch (params[0]) {
                            case 0:
                                modes.setCharReady(true);
                                charAttributes.printFormFeed();
                                break;
                            case 1:
                                modes.setCharReady(true);
                                // Passes the print engine's getEscapeChar(); the 'P' term below
                                // calls the matching setter. In '3p1C' that setter runs with 3
                                // before this call.
                                charAttributes.printBlankLines(charAttributes.getEscapeChar());
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 0xa:
                                modes.setCharReady(true);
                                charAttributes.printFormFeed();
                                break;
                            case 0xb:
                                charAttributes.setDoubleWidth(false);
                                charAttributes.setDoubleHeight(true);
                                break;
                            case 0xc:
                                charAttributes.setDoubleHeight(false);
                                charAttributes.setDoubleWidth(true);
                                break;
                            case 0xd:
                                charAttributes.setDoubleWidth(false);
                                charAttributes.setDoubleHeight(false);
                                break;
                            case 0x14:
                                charAttributes.setDoubleWidth(false);
                                charAttributes.setDoubleHeight(false);
                                charAttributes.setBuffering(true);
                                break;
                        }
                        break;
                    case 'D':
                        // 'D' with 3 enables auto line feed and with 4 or 6 enables wrapping; any
                        // other value, including a missing one, turns both off. 'U' below sets the
                        // same options but never turns them off.
                        switch (params[0]) {
                            case 3:
                                charAttributes.setAutoLineFeed(true);
                                break;
                            case 4:
                            case 6:
                                charAttributes.setWrapEnabled(true);
                                break;
                            default:
                                charAttributes.setAutoLineFeed(false);
                                charAttributes.setWrapEnabled(false);
                                break;
                        }
                        break;
                    case 'E':
                        break;
                    case 'F':
                        modes.setCharReady(true);
                        charAttributes.printPage();
                        break;
                    case 'G':
                        break;
                    case 'H':
                        break;
                    case 'I':
                        break;
                    case 'J':
                        break;
                    case 'K':
                        break;
                    case 'L':
                        break;
                    case 'M':
                        modes.setCharReady(true);
                        charAttributes.printReverse();
                        break;
                    case 'N':
                        break;
                    case 'O':
                        break;
                    case 'P':
                        // With no digits this passes -1.
                        charAttributes.setEscapeChar(params[0]);
                        break;
                    case 'Q':
                        break;
                    case 'R':
                        break;
                    case 'S':
                        break;
                    case 'T':
                        break;
                    case 'U':
                        switch (params[0]) {
                            case 3:
                                charAttributes.setAutoLineFeed(true);
                                break;
                            case 4:
                            case 6:
                                charAttributes.setWrapEnabled(true);
                                break;
                        }
                        break;
                    case 'V':
                        break;
                    case 'W':
                        // The print engine is started with the number only when the screen is not
                        // in no-echo mode; otherwise the term is ignored.
                        if (!cursor.isNoEcho()) {
                            modes.setCharReady(true);
                            charAttributes.start(params[0]);
                        }
                        break;
                    case 'X':
                        break;
                    case 'Y':
                        break;
                    case 'Z':
                        break;
                    case '[':
                        break;
                    case '\\':
                        break;
                    case ']':
                        break;
                    case '^':
                        // Queues the number on the serial link, or -1 when no digits were given.
                        modes.queuePrintMode(params[0]);
                        break;
                    case '_':
                        break;
                    case '`':
                        break;
                }
                setParams(-1);
            }
        }
    }

    /**
     * Executes an &s escape sequence to set various private modes.
     */
    private void applyPrivateModes() {
        int index = 0;
        // Same term scheme as &k: folded letters with 0 or 1 switch keyboard, screen, serial-link
        // or print-engine options, and other letters or missing numbers change nothing. For
        // example '1d0G' turns field mode on and block mode off.
        setParams(-1);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (parseDigit(ch, 0)) {
                
            } else {
                switch (ch&0xdf) {
                    case 'A':
                        switch (params[0]) {
                            case 0:
                                keyboard.setCursorKeyMode(false);
                                break;
                            case 1:
                                keyboard.setCursorKeyMode(true);
                                break;
                        }
                        break;
                    case 'B':
                        switch (params[0]) {
                            case 0:
                                cursor.setWrapEnabled(false);
                                break;
                            case 1:
                                cursor.setWrapEnabled(true);
                                break;
                        }
                        break;
                    case 'C':
                        switch (params[0]) {
                            case 0:
                                cursor.setScrollAtEdge(false);
                                break;
                            case 1:
                                cursor.setScrollAtEdge(true);
                                break;
                        }
                        break;
                    case 'D':
                        switch (params[0]) {
                            case 0:
                                modes.setFieldMode(false);
                                break;
                            case 1:
                                modes.setFieldMode(true);
                                break;
                        }
                        break;
                    case 'E':
                        break;
                    case 'F':
                        break;
                    case 'G':
                        switch (params[0]) {
                            case 0:
                                modes.setBlockMode(false);
                                break;
                            case 1:
                                modes.setBlockMode(true);
                                break;
                        }
                        break;
                    case 'H':
                        switch (params[0]) {
                            case 0:
                                modes.setPendingSubmit(false);
                                break;
                            case 1:
                                modes.setPendingSubmit(true);
                                break;
                        }
                        break;
                    case 'I':
                        break;
                    case 'J':
                        break;
                    case 'K':
                        break;
                    case 'L':
                        break;
                    case 'M':
                        break;
                    case 'N':
                        switch (params[0]) {
                            case 0:
                                charAttributes.setAttributes(false);
                                break;
                            case 1:
                                charAttributes.setAttributes(true);
                                break;
                        }
                        break;
                    case 'O':
                        break;
                    case 'P':
                        break;
                    case 'Q':
                        break;
                    case 'R':
                        break;
                    case 'S':
                        break;
                    case 'T':
                        break;
                    case 'U':
                        break;
                    case 'V':
                        break;
                    case 'W':
                        break;
                    case 'X':
                        switch (params[0]) {
                            case 0:
                                modes.setSendReady(false);
                                break;
                            case 1:
                                modes.setSendReady(true);
                                break;
                        }
                        break;
                    case 'Y':
                        break;
                    case 'Z':
                        switch (params[0]) {
                            case 0:
                                modes.setInsertOn(false);
                                break;
                            case 1:
                                modes.setInsertOn(true);
                                break;
                        }
                        break;
                }
                setParams(-1);
            }
        }
    }

    /**
     * Executes an &v escape sequence which sets the colour pair values.
     * A '.' routes the following digits into the second parameter.
     */
    private void applyMarginSettings() {
        boolean valid = false;
        boolean given = false;
        int index = 0;
        boolean decimal = false;
        int diffAlpha = 0;
        int diffBeta = 0;
        int diffGamma = 0;
        int alpha = 0;
        int beta = 0;
        int gamma = 0;
        // Numbers start at 0 here rather than -1, so a letter with no digits acts as if 0 were
        // given: a bare 'M' turns RGB mode on and a bare 'S' selects pair 0.
        setParams(0);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            // A '.' sends the following digits into params[1]. They are read as a whole number, so
            // '.5' gives 5 and '.50' gives 50.
            if (ch == '.') {
                decimal = true;
            } else {
                valid = parseDigit(ch, (decimal) ? 1 : 0);
                // given records whether a digit was seen before any '.', which lets the '^' term
                // tell '0^' apart from a bare '^'.
                given = given || (valid && !decimal && (ch != ' '));
                if (!valid) {
                    switch (ch&0xdf) {
                        case 'H':
                            break;
                        case 'I':
                            // Applies the six values gathered so far to the pair numbered by this
                            // term, then zeroes them for the next pair. For '0.5a1b0c0x0y.3z2I'
                            // this calls setPairColour(2, 5, 100, 0, 0, 0, 3).
                            margins.setPairColour(params[0], diffAlpha, diffBeta, diffGamma, alpha, beta, gamma);
                            diffAlpha = 0;
                            diffBeta = 0;
                            diffGamma = 0;
                            alpha = 0;
                            beta = 0;
                            gamma = 0;
                            break;
                        case 'J':
                            break;
                        case 'K':
                            break;
                        case 'L':
                            break;
                        case 'M':
                            switch (params[0]) {
                                case 0:
                                    margins.setRgbMode(true);
                                    break;
                                case 1:
                                    margins.setRgbMode(false);
                                    break;
                            }
                            break;
                        case 'N':
                            break;
                        case 'O':
                            break;
                        case 'P':
                            break;
                        case 'Q':
                            break;
                        case 'R':
                            break;
                        case 'S':
                            margins.setActivePair(params[0]);
                            break;
                        case 'T':
                            break;
                        case 'U':
                            break;
                        case 'V':
                            break;
                        case 'W':
                            break;
                        case 'X':
                            // The X, Y, Z and A, B, C terms share one rule: any nonzero whole part
                            // gives 100, otherwise the digits after the '.' are used. So '1x'
                            // gives 100 and '0.25x' gives 25.
                            if (params[0] != 0) {
                                alpha = 100;
                            } else {
                                alpha = params[1];
                            }
                            break;
                        case 'Y':
                            if (params[0] != 0) {
                                beta = 100;
                            } else {
                                beta = params[1];
                            }
                            break;
                        case 'Z':
                            if (params[0] != 0) {
                                gamma = 100;
                            } else {
                                gamma = params[1];
                            }
                            break;
                        case '[':
                            break;
                        case '\\':
                            break;
                        case ']':
                            break;
                        case '^':
                            // Queues the number only if a digit came before any '.' and the value
                            // lies in 0 to 7; otherwise it queues -1. So '3^' queues 3, while '9^'
                            // or a bare '^' queues -1.
                            modes.queueFunction((given && params[0] >= 0 && params[0] < 8) ? params[0] : -1);
                            break;
                        case '_':
                            break;
                        case '`':
                            break;
                        case 'A':
                            if (params[0] != 0) {
                                diffAlpha = 100;
                            } else {
                                diffAlpha = params[1];
                            }
                            break;
                        case 'B':
                            if (params[0] != 0) {
                                diffBeta = 100;
                            } else {
                                diffBeta = params[1];
                            }
                            break;
                        case 'C':
                            if (params[0] != 0) {
                                diffGamma = 100;
                            } else {
                                diffGamma = params[1];
                            }
                            break;
                    }
                    // Every letter ends its term, clearing both number slots and the decimal and
                    // given flags.
                    setParams(0);
                    decimal = false;
                    given = false;
                }
            }
        }
    }

    /**
     * Executes an &w escape sequence.
     */
    private void applyScreenSettings() {
        int index = 0;
        boolean smaf = false;
        boolean ones = false;
        // Letters are matched exactly, with no case folding. 'F' and 'X' therefore act only in
        // uppercase, and an uppercase letter is always the one that ends the sequence, so each &w
        // sequence applies at most one of them.
        setParams(-1);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (parseDigit(ch, 0)) {
            } else {
                switch (ch) {
                    case 'F':
                        // Only 12 and 13 change display visibility; below, 80 and 132 are the only
                        // column counts accepted.
                        switch (params[0]) {
                            case 12:
                                terminal.setDisplayVisible(true);
                                break;
                            case 13:
                                terminal.setDisplayVisible(false);
                                break;
                        }
                        break;
                    case 'X':
                        switch (params[0]) {
                            case 80:
                                terminal.setColumns(80);
                                break;
                            case 132:
                                terminal.setColumns(132);
                                break;
                        }
                        break;
                    case 'Y':
                        break;
                    case 'Z':
                        break;
                    case '[':
                        break;
                    case '\\':
                        break;
                    case ']':
                        break;
                    case '^':
                        break;
                    case '_':
                        break;
                    case '`':
                        break;
                    case 'f':
                        switch (params[0]) {
                            case 5:
                                smaf = true;
                                break;
                            case 6:
                                smaf = true;
                                break;
                        }
                        break;
                }
                setParams(-1);
            }
        }
    }

    /**
     * Executes an &x escape sequence.
     */
    private void applyAutoWrap() {
        int index = 0;
        // Only the 'c' or 'C' term acts, turning auto skip on with 1 and off with 0.
        setParams(-1);
        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (parseDigit(ch, 0)) {
            } else {
                switch (ch&0xdf) {
                    case 'A':
                        break;
                    case 'B':
                        break;
                    case 'C':
                        switch (params[0]) {
                            case 0:
                                modes.setAutoSkip(false);
                                break;
                            case 1:
                                modes.setAutoSkip(true);
                                break;
                        }
                        break;
                }
                setParams(-1);
            }
        }
    }
    
    /**
     * Executes a *s escape sequence.
     */
    private void applyScrollSettings() {
        int index = 0;
        boolean neg = false;
        // Numbers start at 0, so a bare '^' counts as 0. A '-' before the digits negates the
        // number when its letter arrives.
        setParams(0);

        for (int mode=0; mode<pendingCount; mode++) {
            char ch = fillChars[mode];
            if (ch == '-') {
                neg = true;
            } else {
                if (!parseDigit(ch, 0)) {
                    if (neg) {
                        params[0] = -params[0];
                    }
                    // The mask leaves '^' (0x5e) unchanged and folds '~' (0x7e) into it, so both
                    // select the same request. For '-3^' the number is -3 and queueLine is called.
                    switch (ch&0xdf) {
                        case '>':
                            break;
                        case '^':
                            // 0 and 1 both queue a break; -1 to -5 and 12347 each queue their own
                            // request, and any other value queues nothing.
                            switch (params[0]) {
                                case 0:
                                case 1:
                                    modes.queueBreak();
                                    break;
                                case -1:
                                    modes.queueHome();
                                    break;
                                case -2:
                                    modes.queueField();
                                    break;
                                case -3:
                                    modes.queueLine();
                                    break;
                                case -4:
                                    modes.queueClear();
                                    break;
                                case -5:
                                    modes.queueAttention();
                                    break;
                                case 12347:
                                    modes.queueIdentify();
                                    break;
                            }
                            break;
                    }
                    setParams(0);
                    neg = false;
                }
            }
        }
    }

    /**
     * Appends a character to the internal processing buffer.
     *
     * @param  ch      the character to buffer.
     * @return         <code>true</code> if the buffer is full.
     */
    private boolean appendChar(char ch) {
        // Stores at most 256 characters and drops any further ones. The result reports whether
        // that limit has been reached.
        if (this.pendingCount < 256) {
            fillChars[this.pendingCount++] = ch;
        }
        return (this.pendingCount >= 256);
    }

    /**
     * Parses a character that may be a decimal digit, and stores it into the
     * numeric parameter buffer.
     *
     * @param  ch      the character to parse.
     * @param  index   the parameter slot to accumulate into.
     * @return         <code>true</code> if the character was a valid digit or a space.
     */
    private boolean parseDigit(char ch, int index) {
        // Spaces count as handled but add nothing, so '1 2' reads as 12.
        if (ch == ' ') return true;
        if ((ch >= '0') && (ch <= '9')) {
            // -1 marks a slot with no digits yet, and the first digit replaces it: '7' arriving on
            // -1 gives 7 rather than -1 * 10 + 7 = -3.
            if (params[index] == -1) {
                params[index] = 0;
            }
	    // Decimal accumulation has no bound; a very long run of digits wraps around as Java int
	    // arithmetic does.
	    params[index] = params[index]*10 + (ch - '0');
            return true;
        }
        return false;
    }

    /**
     * Initializes the numeric parameter buffer.
     *
     * @param  value   the value to store.
     */
    private void setParams(int value) {
        // Both slots always get the same value. Callers use -1 for "no number yet", or 0 where a
        // missing number should act as zero.
        params[0] = value;
        params[1] = value;
    }

    /**
     * Resets the state for the next character.
     */
    public void cancel() {
        // The KeyState part is cleared first, then the group letter and both numbers.
        // keySettingsValid and collecting are not touched, so save keeps using them after the
        // sequence that set them has been cancelled.
        super.cancel();
        fillChar = 0;
        setParams(-1);
    }

    /**
     * Captures a sent character for processing.
     *
     * @param ch       the character to save.
     * @return         <code>true</code> if the sequence is complete.
     */
    public boolean save(char ch) {
        boolean accumulate;
        // In collecting mode, spaces are skipped and every other character is kept.
        if (collecting) {
            if (ch != ' ') {
                appendChar(ch);
            }

            // Completion is reported only when the count reaches exactly 128, which also ends
            // collecting.
            if (this.pendingCount == 128) {
                collecting = false;
            }

            return !collecting;
        } else {
            appendChar(ch);
        }

        // Normally a sequence ends with the first character from '@' to '_', that is, uppercase
        // letters and @ [ \ ] ^ _. Digits, signs, '.', spaces and lowercase letters keep it open,
        // so for the characters '1', '2', 'c', 'R' only the 'R' completes the sequence.
        if (this.keySettingsValid == false) {
            accumulate = (ch < '@') || (ch > '_');
        } else {
            // After an &f sequence is validated, completion comes instead when exactly textLength
            // + textCount characters are buffered, with a textCount of -1 counting as 0. With
            // textLength 5 and textCount 4, the ninth character completes it, whatever that
            // character is.
            accumulate = this.pendingCount != (this.textLength + ((this.textCount == -1) ? 0 : this.textCount));
        }

        return !accumulate;
    }
}
