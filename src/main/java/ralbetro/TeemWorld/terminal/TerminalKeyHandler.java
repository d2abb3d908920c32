package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.KeyboardHandler;
import ralbetro.TeemWorld.Display.KeyQueue;
import ralbetro.TeemWorld.Display.KeyEntry;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

// TerminalKeyHandler.java is the main keyboard handler for the terminal.
// It responds to key strokes by sending key sequences to the host
// or to the local screen.
// ==================================================================

public class TerminalKeyHandler extends KeyboardHandler {

    private HpTerminal terminal;
    private HpEmulator screen;
    private SoftKeyController keyboard2;
    private Transfer connection;
    private PrintEngine functionKeys;
    private ScreenRenderer screenAttributes;
    private SoftkeyBar softkeys;
    private ColourLine screenLines;
    private KeyQueue keyQueue;

    private char[] returnSequence;
    private int savedCursorColumn;
    private char pendingChar;

    private boolean ignoreInput;
    private boolean keyLocked;
    private boolean localEcho;
    private boolean capsLock;
    private boolean alternateCase;
    private boolean autoLineFeed;
    private boolean queueing;
    private boolean cursorKeyMode;
    private boolean lockedDisplay;

    private boolean inputFromMacro; // set by the caller while injecting a key

    // key sequence table: action code followed by the characters to send

    private static final int[][] keySequenceTable = {
        { 0 },
        { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 },
        { 11 }, { 12, 27, 'L' }, { 13, 27, 'M' }, { 14, 27, 'K' }, { 15, 27, 'J' },
        { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21, 27, 'Q' }, { 22, 27, 'H' },
        { 23, 27, 'V' }, { 24, 27, 'P' }, { 25, 27, 'F' }, { 26, 27, 'U' },
        { 27, 27, 'S' }, { 28, 27, 'T' },
        { 29, 9 }, { 30, 27, 'i' }, { 31 }, { 32, 27, 'A' }, { 33, 27, 'D' },
        { 34, 27, 'B' }, { 35, 27, 'C' }, { 36, 27 }, { 37, 127 }, { 38, 8 },
        { 39 }, { 40, 27, 'N' }, { 41, 27, 'O' }, { 42 }, { 43 }, { 44, 27, 'p' },
        { 45, 27, 'q' }, { 46, 27, 'r' }, { 47, 27, 's' }, { 48, 27, 't' },
        { 49, 27, 'u' }, { 50, 27, 'v' }, { 51, 27, 'w' }, { 52 } };

    /**
     * Keeps the terminal and starts with CR as the return sequence. The screen, connection and
     * other components stay null until install() runs, so no key may be dispatched before then.
     */
    public TerminalKeyHandler(HpTerminal p) {
        super(p);
        super.setReady(true);
        terminal = p;
        keyQueue = new KeyQueue(true);
        returnSequence = new char[2]; // default return sequence: CR
        returnSequence[0] = '\r'; 
        // A space in the second slot means "no second character". The return key (action 39) then
        // sends only the first one.
        returnSequence[1] = ' '; 
    }

    // Key-to-character lookup
    // Looks up the action code and the characters of a table entry,
    // performs the action and, if transmit is still set, sends the
    // characters.
    // -----------------------------------------------------------

    public char[] lookupChars(int tableIndex, boolean transmit) {
        // Collects the characters after the action code. An entry with only an action code gives
        // an empty buffer, and the final send step skips empty buffers.
        StringBuffer sb = new StringBuffer(); 
        // get characters from table entry
        for (int i = 1; i < keySequenceTable[tableIndex].length; ++i) {
            sb.append( (char) keySequenceTable[tableIndex][i]);
        }

        // handle special actions
        // ------------------------------------------------------

        int keyBoardType = keyboard2.getType();

        // Each table row starts with its own index as action code, so tableIndex picks both. It
        // must lie in 0..52 or the lookup throws. Actions with side effects run only when transmit
        // is set, so a call with transmit false is a plain lookup, except for 29, 36-38, 39 and
        // 44-51.
        switch (keySequenceTable[tableIndex][0]) {

            // The dispatcher's result is returned directly, so the common send step at the end is
            // skipped for codes 0-7.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // handled by the keyboard dispatcher
                return keyboard2.dispatchAction(keySequenceTable[tableIndex][0], transmit).toString().
                    toCharArray();

            case 16:
                if (transmit) {
                    connection.queueEnter();
                }
                break;

            case 17:
                if (transmit) {
                    terminal.sendInitSequence();
                }
                break;

            case 18:
                if (transmit) {
                    terminal.reset();
                }
                break;

            case 19:
                if (transmit) {
                    // Toggles between mode 8 and the type that was active before it.
                    if (keyBoardType == 8) {
                        // back to previous mode
                        keyboard2.setMode(keyboard2.getLastType());
                    } else {
                        keyboard2.setMode(8);
                    }
                }
                break;

            case 8:
                if (transmit) {
                    // While the display is locked, these mode changes are refused with a no-op.
                    if (lockedDisplay) {
                        // display locked: noop
                        screen.noOp();
                    } else {
                        keyboard2.setMode(1);
                    }
                }
                break;

            case 9:
                if (transmit) {
                    if (lockedDisplay) {
                        // display locked: noop
                        screen.noOp();
                    } else {
                        keyboard2.setMode(2);
                    }
                }
                break;

            case 10:
                if (transmit) {
                    keyboard2.setMode(0);
                }
                break;

            case 20:
                if (transmit) {
                    if (lockedDisplay) {
                        // display locked: noop
                        screen.noOp();
                    } else {
                        keyboard2.setMode(3);
                    }
                }
                break;

            case 11:
                if (transmit) {
                    functionKeys.printReverse();
                }
                break;

            case 40:
                // Entries 40 and 21 both hold two characters, so index 1 exists. For example, ESC
                // N becomes ESC R when the screen is marked.
                if ((screen.isMarked())) {
                    // send ESC R instead if the screen is marked
                    sb.setCharAt(1,'R');
                }
                break;

            case 21:
                if ((screen.isMarked())) {
                    // send ESC R instead if the screen is marked
                    sb.setCharAt(1,'R');
                }
                break;

            // Only the first character goes back through dispatchKey(char), so queueing, caps lock
            // and echo rules apply to it. Clearing transmit stops it being sent a second time.
            case 29:
            case 36:
            case 37:
            case 38:
                // these are redispatched as plain characters
                dispatchKey(sb.charAt(0), (short) 0 );
                transmit = false;
                break;

            case 31:
                if (transmit) {
                    connection.queueTab();
                }
                break;

            case 39:
                // Entry 39 has no characters of its own, so sb holds only the return sequence.
                // Default {CR, space} gives "\r", or "\r\n" when display control is on. {CR, LF}
                // gives "\r\n".
                if (screen.isOriginMode() || screen.isInsertMode()) {
                    if (transmit) {
                        connection.queueErase();
                    }
                } else {
                    if (returnSequence != null && returnSequence.length > 0) {
                        sb.append(returnSequence[0]);
                        // send second byte if it's a valid character
                        if (returnSequence.length > 1 &&
                                returnSequence[1] != ' ' && returnSequence[1] != 0 &&
                                returnSequence[1] != '\r') {

                            sb.append(returnSequence[1]);
                        } else {
                            // send a newline with CR if in display control mode
                            if (returnSequence[0] == '\r' && screen.isDisplayControl()) {
                                sb.append('\n');
                            }
                        }
                        // Each character is dispatched on its own, so auto line feed and local
                        // echo apply per character.
                        for (int i = 0; i < sb.length(); ++i) {
                            dispatchKey(sb.charAt(i), (short) 0);
                        }
                        transmit = false;
                    }
                }
                break;

            case 22:
                // Replaces ESC H with one ESC D per cursor column. Column 5 gives five pairs (10
                // chars). Column 0 gives an empty buffer, so nothing is sent.
                if (connection.getCode() == 0 &&
                                keyBoardType != 3) {
                    int origpoint = screen.getCursorColumn();
                    // repeat \eD origpoint times
                    sb = new StringBuffer();
                    while (origpoint != 0) {
                        sb.append(new StringBuffer().append((char)27).append("D").toString());
                        origpoint--;
                    }
                }
                break;

            case 42:
                if (transmit) {
                    terminal.setPaused(!terminal.getPaused());
                }
                break;

            case 43:
                if (transmit) {
                    connection.sendBreak();
                }
                break;

            case 25:
                // Otherwise the table's ESC F is kept. On text, one ESC C is added per non-empty
                // cell, stopping at the first empty cell or at the last column. With 80 columns
                // and text from column 77, two moves are built and cell 79 is never read.
                if (connection.getCode() == 0 &&
                                keyBoardType != 3) {
                    sb = new StringBuffer();
                    int origpoint = screen.getCursorColumn();
                    DisplayLine private_table = screenLines.getLine(
                            screen.getCursorRow(true), true);
                    DisplayCell c = private_table.getCell(origpoint);
                    // cursor on text: move right up to the first empty cell
                    if (c.getCharacter() != '\0') {
                        int origpoint2 = terminal.getColumns() - 1;
                        while (c.getCharacter() != '\0') {
                            sb.append(
                                    new StringBuffer().append((char)27).append("C").toString());
                            if (++origpoint >= origpoint2) break;
                            c = private_table.getCell(origpoint);
                        }
                    }
                    // cursor on an empty cell: move left over the empty cells
                    else {
                        // The scan starts at the cell left of the cursor, and a cursor in column 0
                        // or 1 builds no moves. Cursor at 10 with 7-9 empty and text at 6 gives
                        // three ESC D, landing on 7.
                        origpoint--;
                        if (origpoint > 0) {
                            c = private_table.getCell(origpoint);
                            while (c.getCharacter() == '\0') {
                                sb.append(
                                        new StringBuffer().append((char)27).append("D").toString());
                                if (origpoint == 0) break;
                                origpoint--;
                                c = private_table.getCell(origpoint);
                            }
                        }
                    }
                }
                break;

            // Sent at once, whatever transmit was. Clearing transmit keeps the final step from
            // sending the same string again.
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                // if the N flag is set, send to the host instead of the local screen
                if (keyboard2.getForwardHandler().shouldQueueKey('N')) {
                    connection.send(sb.toString().toCharArray());
                } else {
                    screen.writeString(sb.toString(), true);
                }
                transmit = false;
                break;

            case 52:
                if (transmit) {
                    // Any width other than 80 switches to 80.
                    terminal.setColumns((terminal.getColumns() == 80) ? 132 : 80);
                }
                break;

            default:
                break;
        }

        // if transmit is still true, send the key

        if (transmit && sb.length() > 0) {
            if (sendToHost()) {
                connection.send(sb.toString());
            } else {
                // sending to screen only
                screen.writeString(sb.toString(), true);
            }
        }

        // Returns the final characters even when they were already sent or redispatched. For 22
        // and 25 this is the rebuilt string.
        return sb.toString().toCharArray();

    } // END LOOKUPCHARS


    // DISPATCHKEY
    // Sends a character to the host or to the local screen.
    //
    // =================================================================

    // CHARACTER METHOD
    public void dispatchKey(char k, short code) {

        // REFUSAL CONDITIONS
        // ------------------

        // queue keys while queueing is on
        if (isQueueing()) {
            enqueueKey(k);
            return;
        }
        // A true result here refuses the key.
        if (isEnabled()) {
            screen.noOp();
            return;
        }

        // SCREEN ECHO OF KEYS
        // -------------------

        // by default, disable screen output (unless done by the called method)
        boolean saved = screen.setNoEcho(true);

        // letters are converted by caps lock and alternate case
        if (capsLock) {
            // Only a-z (0x61-0x7a) change: clearing bit 0x20 turns 'a' (0x61) into 'A' (0x41).
            if (k > 0x60 && k < 0x7b) {
                k = (char) (k & 0x5f);
            }
        } else {
            // capsLock is false in this branch, so both inner tests reduce to alternateCase. With
            // it set, letters become uppercase, and bit 0 of code flips them back: 'a' with code 0
            // gives 'A', with code 1 gives 'a'.
            if ((k > 0x60 && k < 0x7b) || (k > 0x40 && k < 0x5b)) {
                if (alternateCase != capsLock) {
                    k = (char) (k & 0x5f);
                }
                // 0x20 bit (lowercase) is reversed if alt case and bit 0 of code is set
                if (alternateCase && alternateCase != capsLock) {
                    if ((code & 1) != 0) {
                        k = (char) (k ^ 0x20);
                    }
                }
            }
        }

        char out = translateChar(k);

        // key cannot be translated
        if (out == '\uffff') {
            screen.setNoEcho(saved);
            return;
        }

        // put text into color lines if appropriate
        if (out >= 32 || screen.isControlChars()) {
            if (keyboard2.getType() != 3) {
                int screenRow = screen.getCursorRow(true);
                DisplayLine r = screenLines.getLine(screenRow, true);
                if (!screenLines.hasColourPair(r)) {
                    int lastMarkedRow = screen.markedRowIndex();
                    // only if no row is marked or at/below the last marked row
                    if ((lastMarkedRow == -1) || (screenRow >= lastMarkedRow)) {
                        screenLines.setColourPair(r, screen.getCursorColumn());
                    }
                }
            }
        }

        // echo locally or transmit character
        if (usesLocalEcho()) {
            screen.writeChar(out, true);
        } else {
            connection.send(out);
            if (localEcho) {
                screen.writeChar(out, true);
            }
        }

        // restore prior screen display state
        screen.setNoEcho(saved);

        // in auto line feed mode, a NUL key follows the CR

        if (out == '\r' && autoLineFeed) {
            dispatchKey('\0', (short) 0);
        }

    } // END DISPATCHKEY()


    // KEY CODE METHOD
    public void dispatchKey(short keyCode, short code) {

        // REFUSAL CONDITIONS
        // ------------------

        // only keys 17, 18 and 43 pass while the keyboard is blocked
        // or the screen is held

        if (isEnabled() || screen.isHoldScreen()) {
            switch (keyCode) {
                case 17:
                case 18:
                case 43:
                    break;
                default:
                    // key 39 releases a held screen
                    if (keyCode == 39 && screen.isHoldScreen()) {
                        screen.setHoldScreen(false);
                    } else {
                        screen.noOp();
                    }
                    return;
            }
        }

        // SCREEN ECHO OF KEYS
        // -------------------

        // by default, disable screen output (unless done by the called method)
        boolean saved = screen.setNoEcho(true);
        // keyCode is used as the table index, so it must be 0..52.
        this.lookupChars(keyCode, true);
        // restore prior screen display state
        screen.setNoEcho(saved);

    }


    // CHARACTER INJECTION
    public void dispatchKey(boolean fromMacro, char hpKey, short code) {
        // The flag is cleared to false afterwards, not restored, so a nested injection clears it
        // for the outer one too.
        inputFromMacro = fromMacro;

        // SCREEN ECHO OF KEYS
        // -------------------

        // by default, disable screen output (unless done by the called method)
        boolean saved = screen.setNoEcho(true);
        dispatchKey( hpKey, code );
        // restore prior screen display state
        screen.setNoEcho(saved);
        inputFromMacro = false;
    }


    // KEY CODE INJECTION
    public void dispatchKey(boolean fromMacro, short code, short specialCode) {

        inputFromMacro = fromMacro;

        // SCREEN ECHO OF KEYS
        // -------------------

        // by default, disable screen output (unless done by the called method)
        boolean saved = screen.setNoEcho(true);
        dispatchKey( code, specialCode );
        // restore prior screen display state
        screen.setNoEcho(saved);
        inputFromMacro = false;
    }


    /**
     * Must run before any dispatch or setEnabled call, since those use the components fetched
     * here.
     */
    public void install() {
        super.install();
        screen = terminal.getScreen();
        connection = terminal.getSerialLink();
        keyboard2 = terminal.getSoftKeys();
        functionKeys = terminal.getModeSettings();
        screenAttributes = terminal.getTextStyler();
        softkeys = terminal.getPageStore();
        screenLines = terminal.getLineStore();
    }


    /**
     * Turning on with ignoreInput set starts queueing. Turning off sends queued keys only in block
     * mode with a submit pending, no pending flags and echo not suppressed.
     */
    public void setEnabled(boolean status) {
        super.setEnabled(status);
        keyboard2.refreshLockStatus();
        // if now active, queue keys to match ignoreInput
        if (status) {
            if (ignoreInput) {
                setQueueing(true);
            }
        } else {
            // flush pending keys if possible
            if (isQueueing() && connection.isBlockMode() &&
                    connection.isPendingSubmit() &&
                    connection.getPendingFlags() == 0 && !screen.isNoEcho()) {
                flushPendingKeys();
            }
        }
    }


    public boolean isEnabled() {
        // True when the base is enabled or the connection is awaiting, and never while ignoreInput
        // is set.
        return (super.isEnabled() || connection.isAwaiting()) && !ignoreInput;
    }


    public boolean hasPendingKey() {
        // True exactly when key 8 carries actions 37/38, the layout setBackspaceKeyAsDelete(true)
        // installs.
        short shift1 = keyMap.getKeyCode((short) 8, (short) 0);
        short shift2 = keyMap.getKeyCode((short) 8, (short) 1);
        return (shift1 == HpKeyMap.KEY_DELETE && shift2 == HpKeyMap.KEY_BACKSPACE);
    }


    public boolean getCapsLock() {
        return capsLock;
    }


    public void setKeyLocked(boolean status) {
        keyLocked = status;
    }


    public boolean isKeyLocked() {
        return keyLocked;
    }


    public void setLocalEcho(boolean status) {
        localEcho = status;
    }


    public boolean isLocalEcho() {
        return localEcho;
    }


    public void setAlternateCase(boolean status) {
        alternateCase = status;
    }


    public boolean isAlternateCase() {
        return alternateCase;
    }


    public void setCursorKeyMode(boolean status) {
        cursorKeyMode = status;
    }


    public boolean isCursorKeyMode() {
        return cursorKeyMode;
    }


    public void setLockedDisplay(boolean status) {
        lockedDisplay = status;
    }


    public void setCapsLock(boolean status) {
        capsLock = status;
    }


    public boolean isLockedDisplay() {
        return lockedDisplay;
    }


    public void saveCursorColumn() {
        saveCursorColumn(screen.getCursorColumn());
    }


    public void saveCursorColumn(int column) {
        savedCursorColumn = column;
    }


    public int getSavedCursorColumn() {
        return savedCursorColumn;
    }


    public void setAutoLineFeed(boolean status) {
        autoLineFeed = status;
    }


    public boolean isAutoLineFeed() {
        return autoLineFeed;
    }


    public void setIgnoreInput(boolean status) {
        ignoreInput = status;
    }


    public boolean isIgnoreInput() {
        return ignoreInput;
    }


    public void flushPendingKeys() {
        // Queueing must be off first, or dispatchKey would put each key straight back and the loop
        // would never end. Keys still refused are dropped with a no-op.
        setQueueing(false);
        // write out queued keys
        KeyEntry key;
        while ((key = keyQueue.get()) != null) {
            dispatchKey( (char) key.getKey(), (short) 0);
        }
    }


    public void enqueueKey(char i) {
        keyQueue.put(i & 0xff, (short) 0, 0);
    }


    public void setQueueing(boolean status) {
        queueing = status;
    }


    public boolean isQueueing() {
        return queueing;
    }


    public void setPendingChar(char i) {
        pendingChar = i;
    }


    public char getPendingChar() {
        return pendingChar;
    }


    public void setReturnSequence(String seq) {
        // Only one or two characters are accepted; anything else keeps the previous sequence. A
        // one-character sequence sends no second byte.
        if (seq != null && seq.length() > 0 && seq.length() < 3) {
            returnSequence = seq.toCharArray();
        }
    }


    public char[] getReturnSequence() {
        // Returns the field itself, so changes by the caller affect later returns.
        return returnSequence;
    }



    // SENDTOHOST METHOD  Decides whether keys that can go either way
    // are sent to the host (true) or processed on the local screen.

    public boolean sendToHost() {
        // Stricter than usesLocalEcho(): it also needs cursor key mode and no local echo. Whenever
        // usesLocalEcho() is true, this is false.
        return (!terminal.isRepainting() && cursorKeyMode && !localEcho &&
                !screen.isLineFeedMode() && !screen.isInsertMode() &&
                !screen.isOriginMode() &&
                keyboard2.getType() != 3);
    }


    // USESLOCALECHO METHOD
    // Decides whether a typed character goes to the local screen
    // instead of the host.

    private boolean usesLocalEcho() {
        return (terminal.isRepainting() || screen.isLineFeedMode() ||
                screen.isInsertMode() || screen.isOriginMode() ||
                keyboard2.getType() == 3);
    }


    /**
     * A convenience method to control the function of the Backspace key 
     * on key settings. If true, it swaps the key codes for Del and Bs,
     * unless done before. If false, it restores the default settings,
     * or does nothing if no change.
     */

    public void setBackspaceKeyAsDelete( boolean isCheck ) {
        // Key 8 rows 0 and 1 are swapped only from the exact opposite pair, so any other mapping
        // is left as it is.
        short shift1 = keyMap.getKeyCode( (short) 8, (short) 0 );
        short shift2 = keyMap.getKeyCode( (short) 8, (short) 1 );

        if (isCheck && shift1 == HpKeyMap.KEY_BACKSPACE && shift2 == HpKeyMap.KEY_DELETE) {
            keyMap.setMapping( (short) 8, (short) 0, (short) HpKeyMap.KEY_DELETE);
            keyMap.setMapping( (short) 8, (short) 1, (short) HpKeyMap.KEY_BACKSPACE);
        } else if (!isCheck && shift1 == HpKeyMap.KEY_DELETE && shift2 == HpKeyMap.KEY_BACKSPACE) {
            keyMap.setMapping( (short) 8, (short) 0, (short) HpKeyMap.KEY_BACKSPACE);
            keyMap.setMapping( (short) 8, (short) 1, (short) HpKeyMap.KEY_DELETE);
        }
    }


} // END TERMINALKEYHANDLER
