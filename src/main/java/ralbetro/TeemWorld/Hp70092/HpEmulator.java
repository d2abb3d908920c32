/*
 * Turns a stream of characters into edits of a scrollable line store, keeping the cursor, tab
 * stops, left and right margin columns, protected fields and a memory lock. Every write entry
 * point funnels into putChar, which first lets the input editor, keyMap, transfer and mode objects
 * consume a character and otherwise draws it or passes a control code on. init must run before
 * anything else, since it fetches every collaborator from the host. Rows are either absolute
 * line-store indexes or offsets into a 24-row page whose top is screen.getCursorX(). Written rows
 * carry line flag 32, and the last flagged row, from markedRowIndex, bounds most editing and
 * paging.
 */
package ralbetro.TeemWorld.Hp70092;

import ralbetro.TeemWorld.Display.Cursor;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.ScrollPanel;
import ralbetro.TeemWorld.Display.TerminalBase;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.terminal.ColourLine;
import ralbetro.TeemWorld.terminal.PairColourMap;
import ralbetro.TeemWorld.terminal.PrintEngine;
import ralbetro.TeemWorld.terminal.ScreenRenderer;
import ralbetro.TeemWorld.terminal.SoftKeyController;
import ralbetro.TeemWorld.terminal.SoftkeyBar;
import ralbetro.TeemWorld.terminal.TerminalKeyHandler;

/**
 * The constructor sets only tabStops and memoryLockEnd; every collaborator field stays null until
 * init, and many methods read mode first, so they fail if called before init.
 */
public class HpEmulator extends TerminalBase {
    private HpTerminal host;
    /**
     * The line store holding every row; the cursor lives in its window origin, with getWindowX as
     * the absolute row and getWindowY as the column.
     */
    private ColourLine screen;
    private PrintEngine inputEditor;
    private EscapeDecoder transfer;
    private Transfer keyMap;
    private SoftKeyController mode;
    /**
     * Takes over as the source of cursor row, cursor column and the control-character setting
     * while the mode type is 3.
     */
    private SoftkeyBar altScreen;
    private ScreenRenderer charWriter;
    private PairColourMap palette;
    private TerminalKeyHandler keyRepeat;
    /**
     * Hidden by putChar and shown again only by redraw, so callers that write with repaint false
     * leave it hidden until they redraw.
     */
    private Cursor cursor;
    /**
     * When true, putChar skips the input editor and keyMap hooks and goes straight on; sendRaw
     * clears it for a single character.
     */
    private boolean noEcho;
    /**
     * Set only while printReport runs, so that a drawn carriage return does not also reset the
     * line and feed a line.
     */
    private boolean testRunning;
    private boolean testDone;
    private boolean originMode;
    private boolean smoothScroll;
    private boolean lineFeedMode;
    private boolean memoryLock;
    /**
     * -1 when memory lock is off or no rows were locked; otherwise the page offset of the last
     * locked row.
     */
    private int memoryLockEnd;
    private boolean autoNewline;
    private boolean controlChars;
    private boolean displayControl;
    private boolean wrapEnabled;
    /**
     * Only set while wrapEnabled is on; while set, putChar skips drawing a space over a cell that
     * already holds a character, though the cursor still advances.
     */
    private boolean pendingWrap;
    private boolean protectMode;
    private boolean markedInsert;
    private boolean markedMode;
    private boolean scrollLock;
    private boolean wrapAround;
    private boolean formFeed;
    private boolean sendReceive;
    private boolean scrollAtEdge;
    /**
     * One entry per column for 132 columns, independent of the host's current width; an index at
     * or beyond 132 throws.
     */
    private boolean[] tabStops;
    /**
     * Starts at 0 and holds 2, 4, 6 or 8 once setColumnMode has changed it; the store gets 24
     * lines per unit, so 4 gives 96 lines.
     */
    private int columnMode;
    /**
     * Holds a column, not a row: the left margin used by returns, tabbing and homing; scrollBottom
     * is the matching right margin column.
     */
    private int scrollTop;
    private int scrollBottom;
    /**
     * True after filterChar has passed the escape character (27), so the next filtered character
     * is checked for 'Z'.
     */
    private boolean escapeSeen;
    private boolean eraseEnabled;
    private boolean holdScreen;

    /**
     * Collaborators are not fetched here; memoryLockEnd starts at -1, meaning no locked rows, and
     * all tab stops stay clear until init resets them.
     */
    public HpEmulator(HpTerminal host) {
        super(host.getApp());
        this.memoryLockEnd = -1;
        this.host = host;
        this.tabStops = new boolean[132];
    }

    /**
     * Dirty rows are drawn before the soft keys and cursor so those are shown over current
     * content, and auto repaint, which putChar turns off, is turned back on here; the scrollbar is
     * only updated when the emulation has one.
     */
    @Override
    public void redraw() {
        this.host.redrawDirtyRows();
        this.mode.refreshAll();
        this.cursor.show(true);
        this.host.setAutoRepaint(true);
        ScrollPanel sbar = this.host.getApp().getEmulation().getScrollbar();
        if (sbar != null) {
            sbar.update(false);
        }
    }

    /**
     * The cast sign-extends, so byte -32 becomes 0xFFE0, but putChar keeps only the low 8 bits,
     * turning it back into 224.
     */
    public void sendByte(byte ch, boolean repaint) {
        writeChar((char) ch, repaint);
    }

    public void writeChar(char ch, boolean repaint) {
        putChar(ch);
        if (repaint) {
            redraw();
        }
    }

    /**
     * Characters are written without repaint and a single redraw follows, so a string costs one
     * repaint instead of one per character.
     */
    public void writeString(String s, boolean repaint) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            writeChar(chars[i], false);
        }
        if (repaint) {
            redraw();
        }
    }

    /**
     * Only the first length bytes are sent; a length larger than the array throws partway through,
     * after the earlier bytes were written and without a repaint.
     */
    public void sendBytes(byte[] s, int length, boolean repaint) {
        for (int i = 0; i < length; i++) {
            writeChar((char) s[i], false);
        }
        if (repaint) {
            redraw();
        }
    }

    public void sendByteArray(byte[] s, boolean repaint) {
        sendBytes(s, s.length, repaint);
    }

    /**
     * Echo is forced on for this one character so it passes through putChar's input hooks, then
     * the caller's setting is put back.
     */
    public void sendRaw(char ch, boolean repaint) {
        boolean wasNoEcho = this.noEcho;
        this.noEcho = false;
        writeChar(ch, repaint);
        this.noEcho = wasNoEcho;
    }

    /**
     * Column is clamped to 0..columns-1, so 95 becomes 79 on an 80-column host, and a negative row
     * becomes 0. With tosystem the row is absolute, limited to the last store line, and the whole
     * call is ignored while the store is locked. Without it the row is a page offset capped at 23
     * and added to the page top: row 30 with page top 48 gives 23 + 48 = 71. The page then follows
     * the cursor through scrollTo.
     */
    public void moveCursor(int row, int column, boolean tosystem) {
        int columnLimit = this.host.getColumns() - 1;
        if (column < 0) {
            column = 0;
        }
        if (column > columnLimit) {
            column = columnLimit;
        }
        if (row < 0) {
            row = 0;
        }
        if (tosystem) {
            if (this.screen.isLocked()) {
                return;
            }
            int lastRow = this.screen.getLineCount() - 1;
            if (row > lastRow) {
                row = lastRow;
            }
        } else {
            if (row >= 24) {
                row = 23;
            }
            row += this.screen.getCursorX();
        }
        this.screen.setWindowOrigin(row, column);
        scrollTo(row, true);
    }

    /**
     * Moves the visible region one step at a time until destRow lies inside it, using the sign
     * from compareToRegion: negative scrolls the store down, positive up. scrollLines sums the
     * steps, so a jump of three rows up ends at -3. Nothing happens in mode type 3 or when the row
     * is already visible, and with canRefresh false the host is not touched, leaving the caller to
     * refresh once.
     */
    private void scrollTo(int destRow, boolean canRefresh) {
        if (this.mode.getType() == 3) {
            return;
        }
        int direction = this.screen.compareToRegion(destRow);
        if (direction != 0) {
            if (canRefresh) {
                this.host.redrawDirtyRows();
            }
            int scrollLines = 0;
            int slot = this.screen.getLinesPerSlot() - 1;
            int maxCol = this.screen.getColumnCount() - 1;
            boolean didScroll = false;
            while (this.screen.compareToRegion(destRow) != 0) {
                if (direction < 0) {
                    if (this.screen.scrollDown(0, slot, 0, maxCol)) {
                        didScroll = true;
                    }
                } else if (this.screen.scrollUp(0, slot, 0, maxCol)) {
                    didScroll = true;
                }
                scrollLines += direction;
            }
            if (canRefresh) {
                // a single-line move is scrolled on screen instead of a full repaint
                if (scrollLines <= 1 && scrollLines >= -1 && !didScroll) {
                    // A move of one row up shifts the host rows down and blanks row 0 for
                    // redrawDirtyRows to fill; a move of one row down shifts them up and blanks
                    // the bottom row.
                    if (scrollLines < 0) {
                        this.host.scrollDownRegion(0, this.host.getRows() - 1, false);
                        this.host.clearRow(0);
                    } else {
                        this.host.scrollUpRegion(0, this.host.getRows() - 1, false);
                        this.host.clearRow(this.host.getRows() - 1);
                    }
                    this.host.redrawDirtyRows();
                    return;
                }
                // Larger jumps, and steps where scrollDown or scrollUp returned true, repaint the
                // whole screen instead.
                this.host.refreshScreen(false);
            }
        }
    }

    private void scrollTo(boolean canRefresh) {
        scrollTo(getCursorRow(true), canRefresh);
    }

    /**
     * Ignored in mode type 3 or when the value does not change. The cursor is homed before the
     * rows are cleared, then the store is resized to 24 lines per unit at 132 columns: 2 gives 48
     * lines, 8 gives 192, and any other value such as 5 is stored as 4 with 96 lines. The scroll
     * limit becomes lines minus 24, so 96 lines let the page top reach 72.
     */
    public void setColumnMode(int mode) {
        int lines;
        if (this.mode.getType() == 3) {
            return;
        }
        if (this.columnMode != mode) {
            applyScrollRegion();
            this.screen.clearRows();
            switch (mode) {
                case 2:
                    lines = 48;
                    break;
                case 4:
                    lines = 96;
                    break;
                case 6:
                    lines = 144;
                    break;
                case 8:
                    lines = 192;
                    break;
                default:
                    mode = 4;
                    lines = 96;
                    break;
            }
            this.columnMode = mode;
            this.screen.setLineCount(lines, 132);
            this.screen.setPendingScroll(0);
            this.screen.setScrollLimit(lines - 24);
            this.screen.setScrollRows(0, 23);
            ScrollPanel sbar = this.host.getApp().getEmulation().getScrollbar();
            if (sbar != null) {
                sbar.update(true);
            }
            this.host.refreshScreen();
        }
    }

    public int getColumnMode() {
        return this.columnMode;
    }

    /**
     * In mode type 3 the alternate store's row is returned whatever tosystem says. Otherwise
     * tosystem gives the absolute row, and false converts it to an index inside the visible
     * region, which callers elsewhere check against -1.
     */
    public int getCursorRow(boolean tosystem) {
        if (this.mode.getType() == 3) {
            return this.altScreen.getWindowX();
        }
        if (tosystem) {
            return this.screen.getWindowX();
        }
        return this.screen.toRegionIndex(this.screen.getWindowX());
    }

    public int getCursorColumn() {
        if (this.mode.getType() == 3) {
            return this.altScreen.getWindowY();
        }
        return this.screen.getWindowY();
    }

    /**
     * Clears a row from column to its last cell. In protect mode or mode type 3 it walks the
     * cells: those isProtected does not report get a space, and those isWritable rejects take the
     * active colour pair and lose the attribute mask 2139619328, with markLineStart called with
     * justLine true so the row keeps flag 32. Otherwise the range is cleared at once, and
     * markLineStart drops flag 32 when the clear starts at column 0.
     */
    private void clearFrom(int row, int column) {
        DisplayLine line = this.screen.getLine(row, true);
        if (this.protectMode || this.mode.getType() == 3) {
            int mostColumn = line.getWidth() - 1;
            DisplayCell cell = line.getCell(column);
            while (true) {
                if (!isProtected(cell)) {
                    this.charWriter.drawCharacter(' ', cell, false);
                }
                if (!isWritable(cell)) {
                    cell.setForeground(this.palette.getActivePair());
                    cell.removeAttributes(2139619328);
                    markLineStart(row, column, true);
                }
                column++;
                if (column > mostColumn) {
                    return;
                } else {
                    cell = line.getCell(column);
                }
            }
        } else {
            line.clearRange(column, line.getWidth() - 1);
            markLineStart(row, column, false);
        }
    }

    /**
     * Must precede every other call: it caches the host's collaborators, then sets tab stops and
     * margins, which need the host's column count.
     */
    @Override
    public void init() {
        this.screen = this.host.getLineStore();
        this.inputEditor = this.host.getModeSettings();
        this.transfer = this.host.getPeripherals();
        this.keyMap = this.host.getSerialLink();
        this.mode = this.host.getSoftKeys();
        this.altScreen = this.host.getPageStore();
        this.charWriter = this.host.getTextStyler();
        this.palette = this.host.getPalette();
        this.keyRepeat = this.host.getKeyboard();
        this.cursor = this.host.getApp().getEmulation().getTextCursor();
        resetTabStops();
        resetScrollRegion();
    }

    /**
     * Returns the previous setting so a caller can restore it afterwards.
     */
    public boolean setNoEcho(boolean noecho) {
        boolean oldecho = this.noEcho;
        this.noEcho = noecho;
        return oldecho;
    }

    public boolean isNoEcho() {
        return this.noEcho;
    }

    public void setSmoothScroll(boolean smooth) {
        this.wrapAround = smooth;
    }

    public boolean isSmoothScroll() {
        return this.wrapAround;
    }

    public void setOriginMode(boolean originmode) {
        this.originMode = originmode;
    }

    public boolean isOriginMode() {
        return this.originMode;
    }

    public void setInsertMode(boolean insert) {
        this.smoothScroll = insert;
    }

    public boolean isInsertMode() {
        return this.smoothScroll;
    }

    /**
     * Outside mode type 3 clearing always takes effect, but setting only does while wrapEnabled is
     * on; in mode type 3 both are ignored.
     */
    public void setPendingWrap(boolean pending) {
        if (this.mode.getType() != 3) {
            if (!pending) {
                this.pendingWrap = false;
            } else if (this.wrapEnabled) {
                this.pendingWrap = true;
            }
        }
    }

    public boolean isPendingWrap() {
        return this.pendingWrap;
    }

    public void setAutoNewline(boolean newline) {
        this.autoNewline = newline;
    }

    public boolean isAutoNewline() {
        return this.autoNewline;
    }

    /**
     * Turning protect mode on widens the margins to full width and homes the cursor, which then
     * skips to the next unprotected field; turning it off leaves the cursor where it is. Ignored
     * in mode type 3.
     */
    public void setProtectMode(boolean protect) {
        if (this.mode.getType() != 3) {
            this.protectMode = protect;
            if (protect) {
                resetScrollRegion();
                applyScrollRegion();
            }
        }
    }

    public void setEraseEnabled(boolean erase) {
        this.eraseEnabled = erase;
    }

    public boolean isEraseEnabled() {
        return this.eraseEnabled;
    }

    public boolean isProtectMode() {
        return this.protectMode;
    }

    public void setControlChars(boolean controlchar) {
        this.controlChars = controlchar;
    }

    /**
     * putChar reads this once per character, so entering mode type 3 changes how control codes are
     * handled without touching controlChars.
     */
    public boolean isControlChars() {
        return this.mode.getType() == 3 ? this.altScreen.isHighlighted() : this.controlChars;
    }

    public void setDisplayControl(boolean display) {
        this.displayControl = display;
    }

    public boolean isDisplayControl() {
        return this.displayControl;
    }

    public void setLineFeedMode(boolean newline) {
        this.lineFeedMode = newline;
    }

    public boolean isLineFeedMode() {
        return this.lineFeedMode;
    }

    public void setScrollLock(boolean scrolllock) {
        this.scrollLock = scrolllock;
    }

    public boolean isScrollLock() {
        return this.scrollLock;
    }

    /**
     * Fills the screen with a test pattern: character rows, sixteen escape sequences and two
     * status byte arrays from keyMap. transfer is cancelled first, even in mode type 3, where
     * nothing else happens. Protect and erase are switched off so protected cells cannot redirect
     * writes and code 127 in the groups that start at '`' is drawn instead of dropped by putChar;
     * both are restored afterwards. testRunning keeps drawn carriage returns from also feeding
     * lines.
     */
    public void printReport() {
        this.transfer.cancel();
        if (this.mode.getType() == 3) {
            return;
        }
        this.mode.setMode(8);
        this.host.drawStatusText(Language.getString(5, 36), 24, 0);
        this.testRunning = true;
        this.testDone = true;
        boolean oldprot = this.protectMode;
        this.protectMode = false;
        boolean oldera = this.eraseEnabled;
        this.eraseEnabled = false;
        this.host.pause(1);
        // The cursor goes to the left margin of its row, and everything from there through the
        // last flagged row is wiped before the pattern is drawn.
        resetLineState();
        clearToEndOfScreen();
        drawCharSetLow();
        drawCharSetGroup(40, ' ');
        drawCharSetGroup(0, '@');
        drawCharSetGroup(40, '`');
        writeChar('\n', false);
        writeChar('\r', false);
        drawCharSetLow();
        drawCharSetHigh(40, '\u00a0');
        drawCharSetHigh(0, '\u00c0');
        drawCharSetHigh(40, '\u00e0');
        writeChar('\n', false);
        writeChar('\n', false);
        writeChar('\r', false);
        drawCharSetLow();
        drawCharSetHigh(40, ' ');
        drawCharSetHigh(0, '@');
        drawCharSetHigh(40, '`');
        writeChar('\n', false);
        writeChar('\r', false);
        // For each letter from '@' to 'O' this writes the escape character, '&d', the letter and
        // the same letter again, sixteen sequences; the next write ends with '@' and two spaces
        // before the status bytes.
        for (char offset = '@'; offset <= 'O'; offset = (char) (offset + 1)) {
            writeString(new StringBuffer(String.valueOf((char) 27)).append("&d").append(offset).append("").append(offset).toString(), false);
        }
        writeString(new StringBuffer(String.valueOf((char) 27)).append("&d@  ").toString(), false);
        sendByteArray(this.keyMap.statusBytesA(), false);
        writeString("  ", false);
        sendByteArray(this.keyMap.statusBytesB(), false);
        writeChar('\n', false);
        writeChar('\n', false);
        writeChar('\r', false);
        this.protectMode = oldprot;
        this.eraseEnabled = oldera;
        this.testRunning = false;
        // A store that fills the whole screen keeps mode type 8 after the pattern; otherwise the
        // previous type returns.
        if (!this.screen.isWholeScreen()) {
            this.mode.setMode(this.mode.getLastType());
        }
        redraw();
        noOp();
    }

    /**
     * Draws codes 0 to 31 as glyphs, since with controlChars forced on putChar draws them instead
     * of interpreting them, grouped 4, 8, 8, 8 and 4 with two spaces between; resetLineState first
     * puts the cursor at the left margin, and the caller's setting is restored at the end.
     */
    private void drawCharSetLow() {
        resetLineState();
        boolean oldcc = this.controlChars;
        this.controlChars = true;
        for (char j = 0; j < 4; j = (char) (j + 1)) {
            writeChar(j, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (char j2 = 4; j2 < '\f'; j2 = (char) (j2 + 1)) {
            writeChar(j2, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (char j3 = '\f'; j3 < 20; j3 = (char) (j3 + 1)) {
            writeChar(j3, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (char j4 = 20; j4 < 28; j4 = (char) (j4 + 1)) {
            writeChar(j4, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (char j5 = 28; j5 < ' '; j5 = (char) (j5 + 1)) {
            writeChar(j5, false);
        }
        writeChar(' ', false);
        this.controlChars = oldcc;
    }

    /**
     * Writes 32 consecutive codes from startat at the given column, grouped 4, 8, 8, 8 and 4 with
     * two spaces between, so startat ' ' gives codes 32 to 63. controlChars is forced off, so
     * codes 14 and 15 around the groups take putChar's control path instead of being drawn.
     */
    private void drawCharSetGroup(int column, char startat) {
        boolean oldcc = this.controlChars;
        this.controlChars = false;
        setCursorColumn(column);
        writeChar((char) 14, false);
        for (int i = 0; i < 4; i++) {
            char c = startat;
            startat = (char) (startat + 1);
            writeChar(c, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i2 = 0; i2 < 8; i2++) {
            char c2 = startat;
            startat = (char) (startat + 1);
            writeChar(c2, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i3 = 0; i3 < 8; i3++) {
            char c3 = startat;
            startat = (char) (startat + 1);
            writeChar(c3, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i4 = 0; i4 < 8; i4++) {
            char c4 = startat;
            startat = (char) (startat + 1);
            writeChar(c4, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i5 = 0; i5 < 4; i5++) {
            char c5 = startat;
            startat = (char) (startat + 1);
            writeChar(c5, false);
        }
        writeChar((char) 15, false);
        writeChar(' ', false);
        this.controlChars = oldcc;
    }

    /**
     * Same layout as drawCharSetGroup without codes 14 and 15. When a step of the first group
     * starts at 224, a space is written before it and that step counts twice: startat 224 gives a
     * space, 224, 225, 226, then 227 onward, so the block ends at 254.
     */
    private void drawCharSetHigh(int column, char startat) {
        boolean oldcc = this.controlChars;
        this.controlChars = false;
        setCursorColumn(column);
        for (int i = 0; i < 4; i++) {
            if (startat == 224) {
                writeChar(' ', false);
                i++;
            }
            char c = startat;
            startat = (char) (startat + 1);
            writeChar(c, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i2 = 0; i2 < 8; i2++) {
            char c2 = startat;
            startat = (char) (startat + 1);
            writeChar(c2, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i3 = 0; i3 < 8; i3++) {
            char c3 = startat;
            startat = (char) (startat + 1);
            writeChar(c3, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i4 = 0; i4 < 8; i4++) {
            char c4 = startat;
            startat = (char) (startat + 1);
            writeChar(c4, false);
        }
        writeChar(' ', false);
        writeChar(' ', false);
        for (int i5 = 0; i5 < 4; i5++) {
            char c5 = startat;
            startat = (char) (startat + 1);
            writeChar(c5, false);
        }
        writeChar(' ', false);
        this.controlChars = oldcc;
    }

    /**
     * Acts only outside mode type 3 and on a real change: holding switches to mode type 8 and
     * draws a status line, releasing returns to the previous mode type.
     */
    public void setHoldScreen(boolean hold) {
        if (this.mode.getType() != 3 && this.holdScreen != hold) {
            this.holdScreen = hold;
            if (hold) {
                this.mode.setMode(8);
                this.host.drawStatusText(Language.getString(5, 37), 24, 0);
                return;
            }
            this.mode.setMode(this.mode.getLastType());
        }
    }

    public boolean isHoldScreen() {
        return this.holdScreen;
    }

    public boolean isTestRunning() {
        return this.testDone;
    }

    public void setCursorColumn(int column) {
        moveCursor(getCursorRow(true), column, true);
    }

    public void setCursorRow(int row) {
        moveCursor(row, getCursorColumn(), true);
    }

    /**
     * When the target cell has never been written (character 0), it becomes a space, the empty
     * cells to its left are filled through clearBackwardHere, and rows up to the cursor are
     * flagged, so the position counts as written content.
     */
    public void setCursor(int row, int column, boolean tosystem) {
        moveCursor(row, column, tosystem);
        DisplayCell cell = this.screen.getLine(getCursorRow(true), true).getCell(getCursorColumn());
        if (cell.getCharacter() == 0) {
            this.charWriter.drawCharacter(' ', cell, false);
            clearBackwardHere();
            markRowsAboveCursor();
        }
    }

    public void setFormFeed(boolean formfeed) {
        this.formFeed = formfeed;
    }

    public void setWrapEnabled(boolean wrap) {
        this.wrapEnabled = wrap;
    }

    public boolean isWrapEnabled() {
        return this.wrapEnabled;
    }

    public void setScrollAtEdge(boolean scrollatedge) {
        this.scrollAtEdge = scrollatedge;
    }

    public boolean isScrollAtEdge() {
        return this.scrollAtEdge;
    }

    public boolean isFormFeed() {
        return this.formFeed;
    }

    public void setTabStopHere() {
        setTabStop(getCursorColumn());
    }

    public void setTabStop(int column) {
        this.tabStops[column] = true;
    }

    public void clearTabStopHere() {
        clearTabStop(getCursorColumn());
    }

    public void clearTabStop(int column) {
        this.tabStops[column] = false;
    }

    public void clearAllTabStops() {
        this.tabStops = new boolean[132];
    }

    /**
     * Sets stops at columns 1, 9, 17 and every eighth column up to 129; column 0 never gets one.
     */
    public void resetTabStops() {
        clearAllTabStops();
        for (int i = 1; i < 132; i++) {
            this.tabStops[i] = (i - 1) % 8 == 0;
        }
    }

    public boolean[] getTabStops() {
        return this.tabStops;
    }

    /**
     * Scans right from the cursor up to the right margin and stops at the first stop. Reaching the
     * margin without a stop there wraps to the left margin and feeds a line: with stops every
     * eight from 1 and margins 0 and 79, column 75 checks 76 to 79, finds none and goes to column
     * 0 of the next row, while column 60 lands on 65. Does nothing in mode type 3.
     */
    public void nextTabStop() {
        if (this.mode.getType() != 3) {
            int pendingTab = getCursorColumn();
            while (true) {
                if (pendingTab >= this.scrollBottom) {
                    break;
                }
                pendingTab++;
                if (this.tabStops[pendingTab]) {
                    setCursorColumn(pendingTab);
                    break;
                }
            }
            if (pendingTab >= this.scrollBottom && !this.tabStops[this.scrollBottom]) {
                setCursorColumn(this.scrollTop);
                linefeedScroll();
            }
        }
    }

    public void setScrollTopHere() {
        setScrollTop(getCursorColumn());
    }

    public void setScrollTop(int top) {
        this.scrollTop = top;
    }

    public int getScrollTop() {
        return this.scrollTop;
    }

    public void setScrollBottomHere() {
        setScrollBottom(getCursorColumn());
    }

    public void setScrollBottom(int bottom) {
        this.scrollBottom = bottom;
    }

    public int getScrollBottom() {
        return this.scrollBottom;
    }

    public void resetScrollRegion() {
        setScrollTop(0);
        setScrollBottom(this.host.getColumns() - 1);
    }

    public void setSendReceive(boolean sendreceive) {
        this.sendReceive = sendreceive;
    }

    public boolean isSendReceive() {
        return this.sendReceive;
    }

    /**
     * Wraps inside the visible page: with the page top at 24, moving up from row 24 lands on 47,
     * the page's bottom row.
     */
    public void cursorUp() {
        int cursorRow = getCursorRow(true);
        int curPage = this.screen.getCursorX();
        if (cursorRow == curPage) {
            cursorRow = curPage + 23;
        } else {
            cursorRow--;
        }
        setCursorRow(cursorRow);
    }

    /**
     * From the page's bottom row it wraps to the page top.
     */
    public void cursorDown() {
        int cursorRow = getCursorRow(true);
        int curPage = this.screen.getCursorX();
        if (cursorRow == curPage + 23) {
            cursorRow = curPage;
        } else {
            cursorRow++;
        }
        setCursorRow(cursorRow);
    }

    /**
     * Uses the host's full width, not the margins: from column 0 it goes to the last column of the
     * row above, which itself wraps to the page bottom when the cursor was on the page top.
     */
    public void cursorLeft() {
        int cursorCol = getCursorColumn();
        if (cursorCol == 0) {
            setCursorColumn(this.host.getColumns() - 1);
            cursorUp();
            return;
        }
        setCursorColumn(cursorCol - 1);
    }

    /**
     * From the last column it goes to column 0 of the next row, wrapping to the page top from the
     * bottom row.
     */
    public void cursorRight() {
        int cursorCol = getCursorColumn();
        if (cursorCol == this.host.getColumns() - 1) {
            setCursorColumn(0);
            cursorDown();
            return;
        }
        setCursorColumn(cursorCol + 1);
    }

    /**
     * Acts as a carriage return: leaves mode type 7 for the previous type, arms pendingWrap when
     * wrapping is enabled, and moves to the left margin.
     */
    public void resetLineState() {
        if (this.mode.getType() == 7) {
            this.mode.setMode(this.mode.getLastType());
        }
        setPendingWrap(true);
        setCursorColumn(this.scrollTop);
    }

    /**
     * Outside mode type 3 the input editor first gets a printRow for the current row when
     * isDoubleHeight holds, or for row 0 when isDoubleWidth holds and the page top is 0. Then
     * pending wrap is cleared, the cursor moves down through linefeedScroll, and rows up to the
     * new cursor are flagged.
     */
    public void lineFeed() {
        if (this.mode.getType() != 3) {
            if (this.inputEditor.isDoubleHeight()) {
                this.inputEditor.printRow(getCursorRow(true));
            } else if (this.inputEditor.isDoubleWidth() && this.screen.getCursorX() == 0) {
                this.inputEditor.printRow(this.screen.getCursorX());
            }
        }
        setPendingWrap(false);
        linefeedScroll();
        markRowsAboveCursor();
    }

    /**
     * Above the page's last row the cursor moves down and the page follows. On the last row, mode
     * type 3 wraps to row 0. Otherwise, below the scroll limit the cursor row advances and
     * scrollTo moves the page down one row. At the limit a whole-screen store enters hold screen;
     * else the store scrolls up while the cursor row stays put, the host is refreshed or shifted
     * to match, and markLineStart drops flag 32 from that row.
     */
    public void linefeedScroll() {
        int cursorRow = getCursorRow(true);
        int curPage = this.screen.getCursorX();
        if (cursorRow < curPage + 23) {
            setCursorRow(cursorRow + 1);
            scrollTo(cursorRow + 1, true);
        } else if (this.mode.getType() == 3) {
            setCursorRow(0);
        } else {
            this.host.redrawDirtyRows();
            if (curPage == this.screen.getScrollLimit()) {
                if (this.screen.isWholeScreen()) {
                    setHoldScreen(true);
                } else {
                    if (this.screen.scrollUp(0, 23, 0, this.screen.getColumnCount() - 1)) {
                        this.host.refreshScreen();
                    } else {
                        this.host.scrollUpRegion(0, 23, this.host.isSoftKeysVisible());
                        this.host.clearRow(23);
                    }
                    markLineStart(cursorRow, 0, false);
                }
            } else {
                setCursorRow(cursorRow + 1);
                scrollTo(cursorRow + 1, true);
            }
        }
    }

    /**
     * Returns false on the first row. When the mode type is 3 it also moves the cursor to row 15
     * and returns false.
     */
    public boolean scrollUpIfPossible() {
        int cursorRow = getCursorRow(true);
        if (cursorRow <= 0) {
            return false;
        }
        if (this.mode.getType() == 3) {
            setCursorRow(15);
            return false;
        }
        this.host.redrawDirtyRows();
        setCursorRow(cursorRow - 1);
        scrollTo(cursorRow - 1, true);
        return true;
    }

    /**
     * Homes the cursor: in mode type 3 to row 0, column 3; otherwise, unless the store is locked,
     * to row 0 at the left margin. With memory lock on it goes to the first row not locked
     * instead, so rows 0 to 4 locked puts it on row 5, and with every row locked moveCursor's
     * clamp leaves it on the last row. A protected landing cell then moves on to the next
     * unprotected field.
     */
    public void applyScrollRegion() {
        setPendingWrap(false);
        if (this.mode.getType() == 3) {
            moveCursor(0, 3, true);
        } else if (!this.screen.isLocked()) {
            moveCursor(0, this.scrollTop, true);
            if (this.memoryLock) {
                int lineCount = this.screen.getLineCount();
                int row = 0;
                while (true) {
                    if (row >= lineCount) {
                        break;
                    }
                    DisplayLine dispLine = this.screen.getLine(row);
                    if (!dispLine.isLocked()) {
                        break;
                    }
                    row++;
                }
                moveCursor(row, this.scrollTop, true);
            }
            if (isProtected()) {
                moveToNextUnprotected();
            }
        }
    }

    /**
     * Field navigation replaces tab stops whenever protect mode is on or the mode type is 3;
     * either way pending wrap is dropped.
     */
    public void advanceTabOrField() {
        if (this.protectMode || this.mode.getType() == 3) {
            moveToNextUnprotected();
        } else {
            nextTabStop();
        }
        setPendingWrap(false);
    }

    /**
     * Does nothing when no row is flagged. Clears from the cursor to the end of its row and then
     * every row through the last flagged one; rows below it are left alone. In protect mode or
     * mode type 3 eraseRange keeps protected cells; otherwise rows are cleared in the store and on
     * the host, skipping host rows whose region index is -1.
     */
    public void clearToEndOfScreen() {
        int lastRow = markedRowIndex();
        if (lastRow != -1) {
            int startRow = getCursorRow(true);
            int startColumn = getCursorColumn();
            int lastColumn = this.host.getColumns() - 1;
            this.host.redrawDirtyRows();
            if (this.protectMode || this.mode.getType() == 3) {
                eraseRange(startRow, startColumn);
                if (startRow < lastRow) {
                    for (int row = startRow + 1; row <= lastRow; row++) {
                        clearFrom(row, 0);
                    }
                }
                this.host.redrawDirtyRows();
                return;
            }
            clearFrom(startRow, startColumn);
            int darow = this.screen.toRegionIndex(startRow);
            if (darow != -1) {
                this.host.clear(darow, startColumn, darow, lastColumn);
            }
            if (startRow < lastRow) {
                for (int row2 = startRow + 1; row2 <= lastRow; row2++) {
                    clearFrom(row2, 0);
                    int darow2 = this.screen.toRegionIndex(row2);
                    if (darow2 != -1) {
                        this.host.clear(darow2, 0, darow2, lastColumn);
                    }
                }
            }
        }
    }

    /**
     * Nothing happens without flagged rows or on a protected cursor cell. In protect mode or mode
     * type 3 eraseRangeWrapped clears to the end of the field and returns the last column touched,
     * which limits the host clear; otherwise the rest of the row is cleared. Clearing from column
     * 0 drops the row's flag 32, so when flagged rows remain below, the rows up to the cursor are
     * flagged again.
     */
    public void eraseCurrentCell() {
        this.host.redrawDirtyRows();
        int lastRow = markedRowIndex();
        if (lastRow != -1) {
            int cursorRow = getCursorRow(true);
            int cursorColumn = getCursorColumn();
            if (!isProtected(cursorRow, cursorColumn)) {
                int lastColumn = this.host.getColumns() - 1;
                int darow = this.screen.toRegionIndex(cursorRow);
                if (this.protectMode || this.mode.getType() == 3) {
                    lastColumn = eraseRangeWrapped(cursorRow, cursorColumn);
                } else {
                    this.screen.getLine(cursorRow, true);
                    clearFrom(cursorRow, cursorColumn);
                    markLineStart(cursorRow, cursorColumn, false);
                }
                if (darow != -1) {
                    this.host.clear(darow, cursorColumn, darow, lastColumn);
                }
                if (this.protectMode) {
                    this.host.redrawDirtyRows();
                }
                if (cursorColumn == 0 && cursorRow < lastRow) {
                    markRowsAboveCursor();
                }
            }
        }
    }

    /**
     * Like clearFrom's protected walk, but every cell is also cleared on the host and the row's
     * flags are left alone.
     */
    private void eraseRange(int row, int column) {
        DisplayLine dispLine = this.screen.getLine(row, true);
        int lastColumn = dispLine.getWidth() - 1;
        DisplayCell cell = dispLine.getCell(column);
        int darow = this.screen.toRegionIndex(row);
        while (true) {
            this.host.clearCell(darow, column);
            if (!isProtected(cell)) {
                this.charWriter.drawCharacter(' ', cell, false);
            }
            if (!isWritable(cell)) {
                cell.setForeground(this.palette.getActivePair());
                cell.removeAttributes(2139619328);
            }
            column++;
            if (column > lastColumn) {
                return;
            }
            cell = dispLine.getCell(column);
        }
    }

    /**
     * Clears from column up to the next field start, processing the starting cell even if it is
     * one, then carries on over the following cells that isWritable rejects, resetting them, and
     * stops at the first writable cell. Returns the column before the stop: from column 10 with a
     * field start at 20, cells 20 to 22 rejected and 23 writable, the result is 22; running off
     * the row returns the last column.
     */
    private int eraseRangeWrapped(int row, int column) {
        DisplayLine dispLine = this.screen.getLine(row, true);
        int lastColumn = dispLine.getWidth() - 1;
        DisplayCell cell = dispLine.getCell(column);
        int darow = this.screen.toRegionIndex(row);
        do {
            this.host.clearCell(darow, column);
            if (!isProtected(cell)) {
                this.charWriter.drawCharacter(' ', cell, false);
            }
            if (!isWritable(cell)) {
                cell.setForeground(this.palette.getActivePair());
                cell.removeAttributes(2139619328);
            }
            column++;
            if (column > lastColumn) {
                break;
            }
            cell = dispLine.getCell(column);
        } while (!isFieldStart(cell));
        if (column <= lastColumn) {
            while (true) {
                this.host.clearCell(darow, column);
                if (isWritable(cell)) {
                    break;
                }
                cell.setForeground(this.palette.getActivePair());
                cell.removeAttributes(2139619328);
                column++;
                if (column > lastColumn) {
                    break;
                }
                cell = dispLine.getCell(column);
            }
        }
        return column > 0 ? column - 1 : column;
    }

    /**
     * Only a clear starting at column 0 with justLine false removes flag 32 from the row. The
     * row's colour pair is dropped when getColourPair's value is at or after column, so clearing
     * from column 5 removes a pair at 5 or 40 but keeps one at 3.
     */
    private void markLineStart(int row, int column, boolean justLine) {
        DisplayLine dispLine = this.screen.getLine(row, true);
        if (column == 0 && !justLine) {
            dispLine.removeFlags(32);
        }
        if (this.screen.hasColourPair(dispLine) && column <= this.screen.getColourPair(dispLine)) {
            this.screen.clearColourPair(dispLine);
        }
    }

    public void deleteLine() {
        if (this.mode.getType() != 3 && !this.protectMode) {
            this.host.redrawDirtyRows();
            int currentRow = getCursorRow(true);
            int daRow = this.screen.toRegionIndex(currentRow);
            int lineCount = this.screen.getLineCount();
            boolean didScroll = false;
            if (currentRow != lineCount - 1) {
                DisplayLine[] list = new DisplayLine[lineCount];
                for (int i = 0; i < lineCount; i++) {
                    list[i] = this.screen.getLine(i);
                }
                // shift the lines down by one and reuse the freed line at the cursor row
                int current = lineCount - (this.screen.getCursorX() + 1);
                int previous = current - 1;
                DisplayLine temp = list[current];
                while (previous >= daRow) {
                    list[current--] = list[previous--];
                }
                list[current] = temp;
                for (int i2 = 0; i2 < lineCount; i2++) {
                    this.screen.setLine(list[i2], i2);
                }
                didScroll = true;
            }
            DisplayLine dispLine = this.screen.getLine(currentRow, true);
            dispLine.clearRange(0, dispLine.getWidth() - 1);
            markLineStart(currentRow, 0, false);
            if (didScroll) {
                this.host.refreshScreen(false);
            } else {
                this.host.clear(daRow, 0, daRow, this.host.getColumns() - 1);
            }
            setCursorColumn(this.scrollTop);
            markRowsAboveCursor();
        }
    }

    public void insertLine() {
        if (this.mode.getType() != 3 && !this.protectMode) {
            this.host.redrawDirtyRows();
            int currentRow = getCursorRow(true);
            int daRow = this.screen.toRegionIndex(currentRow);
            int lineCount = this.screen.getLineCount();
            if (currentRow != lineCount - 1) {
                DisplayLine[] list = new DisplayLine[lineCount];
                for (int i = 0; i < lineCount; i++) {
                    list[i] = this.screen.getLine(i);
                }
                // shift the lines up by one and move the line at the cursor row to the end
                int current = daRow;
                int current2 = current + 1;
                int last = lineCount - (this.screen.getCursorX() + 1);
                DisplayLine temp = list[current];
                while (current2 <= last) {
                    list[current] = list[current2];
                    current++;
                    current2++;
                }
                list[current] = temp;
                temp.clearRange(0, temp.getWidth() - 1);
                temp.removeFlags(32);
                this.screen.clearColourPair(temp);
                for (int i2 = 0; i2 < lineCount; i2++) {
                    this.screen.setLine(list[i2], i2);
                }
                this.host.refreshScreen(false);
            } else {
                DisplayLine dispLine = this.screen.getLine(currentRow, true);
                dispLine.clearRange(0, dispLine.getWidth() - 1);
                markLineStart(currentRow, 0, false);
                this.host.clear(daRow, 0, daRow, this.host.getColumns() - 1);
            }
            setCursorColumn(this.scrollTop);
            markRowsAboveCursor();
        }
    }

    /**
     * markedInsert makes putChar open a cell before each drawn character, and markedMode is passed
     * along as insertBlankCellShift's shift flag. Ignored in mode type 3.
     */
    public void setMarked(boolean marked, boolean insert) {
        if (this.mode.getType() == 3) {
            return;
        }
        this.markedInsert = marked;
        this.markedMode = insert;
        this.mode.refreshInsertStatus();
    }

    public boolean isMarked() {
        return this.markedInsert;
    }

    public boolean isMarkedBoth() {
        return this.markedInsert && this.markedMode;
    }

    /**
     * Opens a blank at the cursor by shifting characters right up to a limit, dropping the one at
     * the limit: with the cursor at 10 and right margin 79, cells 10 to 78 move to 11 to 79. In
     * protect mode or mode type 3 the limit is the column before the next cell
     * isUnprotectedFieldStart would accept, and only characters move; otherwise attributes and
     * colours move too. The cursor cell becomes a space in the active pair and the next cell drops
     * the hasSpecialAttributes bits. A protected cursor cell stops it.
     */
    private void insertBlankCell() {
        if (!isProtected()) {
            boolean mainOverride = this.mode.getType() != 3;
            int theRow = getCursorRow(mainOverride);
            int daRow = getCursorRow(false);
            int theRow2 = getCursorColumn();
            DisplayLine dispLine = this.screen.getLine(theRow, mainOverride);
            int lastProtect = this.scrollBottom;
            if (this.protectMode || this.mode.getType() == 3) {
                int j = theRow2;
                while (true) {
                    if (j >= this.scrollBottom) {
                        break;
                    }
                    DisplayCell cell = dispLine.getCell(j + 1);
                    if ((cell.getAttributes() & 2097152) == 0 && (cell.getAttributes() & 262144) != 0) {
                        lastProtect = j;
                        break;
                    }
                    j++;
                }
            }
            int j2 = lastProtect;
            for (int i = lastProtect; i > theRow2; i--) {
                this.charWriter.drawCharacter(dispLine.getCell(j2 - 1).getCharacter(), dispLine.getCell(j2), false);
                if (!this.protectMode && this.mode.getType() != 3) {
                    dispLine.getCell(j2).setAttributes(dispLine.getCell(j2 - 1).getAttributes());
                    dispLine.getCell(j2).setForeground(dispLine.getCell(j2 - 1).getForeground());
                    this.host.clearCell(daRow, j2);
                }
                j2--;
            }
            this.charWriter.drawCharacter(' ', dispLine.getCell(theRow2), false);
            dispLine.getCell(theRow2).setForeground(this.palette.getActivePair());
            this.host.clearCell(daRow, theRow2);
            if (theRow2 < lastProtect) {
                dispLine.getCell(theRow2 + 1).removeAttributes(1879572480);
                this.host.clearCell(daRow, theRow2 + 1);
            }
        }
    }

    /**
     * With shift, outside protect mode and mode type 3 and above the store's last row, a character
     * pushed past the right margin wraps to the next row: the margin cell is copied first, and if
     * it held a character the cursor goes to the next row's left margin, where deleteLine runs
     * when that row's margin cell is also full or a blank is opened otherwise, and the saved cell
     * is put there. The cursor is restored afterwards. Without these conditions a plain
     * insertBlankCell runs.
     */
    public void insertBlankCellShift(boolean shift) {
        int workRow = getCursorRow(true);
        if (shift && !this.protectMode && this.mode.getType() != 3 && workRow != this.screen.getLineCount() - 1) {
            if (!isProtected()) {
                int savedColumn = getCursorColumn();
                DisplayLine dispLine = this.screen.getLine(workRow, true);
                DisplayCell lastCell = new DisplayCell(dispLine.getCell(this.scrollBottom));
                char nextLastChar = this.screen.getLine(workRow + 1, true).getCell(this.scrollBottom).getCharacter();
                insertBlankCell();
                if (lastCell.getCharacter() != 0) {
                    this.screen.setWindowOrigin(workRow + 1, this.scrollTop);
                    if (nextLastChar != 0) {
                        deleteLine();
                    } else {
                        insertBlankCell();
                    }
                    this.screen.getLine(getCursorRow(true), true).getCell(getCursorColumn()).copyFrom(lastCell);
                    markRowsAboveCursor();
                    this.host.clearCell(getCursorRow(false), getCursorColumn());
                    this.screen.setWindowOrigin(workRow, savedColumn);
                    return;
                }
                return;
            }
            return;
        }
        insertBlankCell();
    }

    /**
     * Removes the cursor's character by shifting the rest of a run left. In protect mode or mode
     * type 3 the run ends before the next protected cell, only characters move, and the freed end
     * cell becomes a space in the active pair. Otherwise the run ends before the first empty cell
     * without special bits and whole cells move: cursor 10 with text through 30 moves 11 to 31
     * into 10 to 30, and column 31 takes the host's blank cell.
     */
    private void deleteCell() {
        if (!isProtected()) {
            boolean mainOverride = this.mode.getType() != 3;
            int theRow = getCursorRow(mainOverride);
            int daRow = getCursorRow(false);
            int theRow2 = getCursorColumn();
            DisplayLine dispLine2 = this.screen.getLine(theRow, mainOverride);
            if (this.protectMode || this.mode.getType() == 3) {
                int firstProtect = this.scrollBottom;
                int j = theRow2;
                while (true) {
                    if (j >= this.scrollBottom) {
                        break;
                    }
                    DisplayCell cell = dispLine2.getCell(j + 1);
                    if (isProtected(cell)) {
                        firstProtect = j;
                        break;
                    }
                    j++;
                }
                for (int j2 = theRow2; j2 < firstProtect; j2++) {
                    this.charWriter.drawCharacter(dispLine2.getCell(j2 + 1).getCharacter(), dispLine2.getCell(j2), false);
                    this.host.clearCell(daRow, j2);
                }
                this.charWriter.drawCharacter(' ', dispLine2.getCell(firstProtect), false);
                dispLine2.getCell(firstProtect).setForeground(this.palette.getActivePair());
                this.host.clearCell(daRow, firstProtect);
                return;
            }
            int lastProtect = this.scrollBottom;
            int j3 = theRow2;
            while (true) {
                if (j3 >= this.scrollBottom) {
                    break;
                }
                DisplayCell cell2 = dispLine2.getCell(j3 + 1);
                if (cell2.getCharacter() == 0 && (cell2.getAttributes() & 1879572480) == 0) {
                    lastProtect = j3;
                    break;
                }
                j3++;
            }
            DisplayCell impactedCell = dispLine2.getCell(theRow2);
            int j4 = theRow2;
            while (j4 < lastProtect) {
                dispLine2.getCell(j4).copyFrom(dispLine2.getCell(j4 + 1));
                this.host.clearCell(daRow, j4);
                j4++;
            }
            dispLine2.getCell(lastProtect).copyFrom(this.host.getBlankCell());
            this.host.clearCell(daRow, lastProtect);
            // Bits the removed cell carried, such as 524288 and 262144, are put back on the cursor
            // cell when the shift lost them, so they stay at that column; the 262144 case also
            // copies the removed cell's 2097152 state.
            DisplayCell transfer = dispLine2.getCell(theRow2);
            if ((transfer.getAttributes() & 524288) == 0 && (impactedCell.getAttributes() & 524288) != 0) {
                transfer.addAttributes(524288);
            }
            if ((transfer.getAttributes() & 1073741824) == 0 && (impactedCell.getAttributes() & 1073741824) != 0) {
                transfer.addAttributes(1073741824);
            }
            if ((transfer.getAttributes() & 268435456) == 0 && (impactedCell.getAttributes() & 268435456) != 0) {
                transfer.addAttributes(268435456);
            }
            if ((transfer.getAttributes() & 536870912) == 0 && (impactedCell.getAttributes() & 536870912) != 0) {
                transfer.addAttributes(536870912);
            }
            if ((transfer.getAttributes() & 262144) == 0 && (impactedCell.getAttributes() & 262144) != 0) {
                transfer.addAttributes(262144);
                if ((impactedCell.getAttributes() & 2097152) != 0) {
                    transfer.addAttributes(2097152);
                } else {
                    transfer.removeAttributes(2097152);
                }
            }
        }
    }

    /**
     * With shift and the same conditions as insertBlankCellShift, text is pulled up from the next
     * row: after the cursor's character is removed, empty cells before the right margin are filled
     * with spaces, the cell at the next row's left margin is copied and deleted there, and the
     * copy lands at this row's right margin. The cursor is then put back.
     */
    public void deleteCellShift(boolean shift) {
        int workRow = getCursorRow(true);
        if (shift && !this.protectMode && this.mode.getType() != 3 && workRow != this.screen.getLineCount() - 1) {
            if (!isProtected()) {
                deleteCell();
                int savedColumn = getCursorColumn();
                this.screen.setWindowOrigin(workRow, this.scrollBottom);
                clearBackwardHere();
                this.screen.setWindowOrigin(workRow + 1, this.scrollTop);
                DisplayCell firstCell = new DisplayCell(this.screen.getLine(workRow + 1, true).getCell(this.scrollTop));
                deleteCell();
                this.screen.setWindowOrigin(workRow, this.scrollBottom);
                this.screen.getLine(workRow, true).getCell(this.scrollBottom).copyFrom(firstCell);
                this.host.clearCell(getCursorRow(false), this.scrollBottom);
                this.screen.setWindowOrigin(workRow, savedColumn);
                return;
            }
            return;
        }
        deleteCell();
    }

    /**
     * Returns false in mode type 3 or when nothing is flagged, and true otherwise even if nothing
     * moved. Each step moves the page down one row while it is below the scroll limit and the last
     * flagged row reaches past the page, moving the cursor row along so it keeps its place on the
     * page. For count above 1 scrollTo skips its refresh and one full refresh follows; a step with
     * the page at the limit does nothing but still uses up count.
     */
    public boolean pageDownLines(int count) {
        int lastRow;
        if (this.mode.getType() == 3 || (lastRow = markedRowIndex()) == -1) {
            return false;
        }
        boolean singleRefresh = count > 1;
        if (singleRefresh) {
            this.host.redrawDirtyRows();
        }
        int pageSize = this.host.getRows();
        while (count != 0) {
            count--;
            int current = this.screen.getCursorX();
            if (current < this.screen.getScrollLimit()) {
                if (lastRow >= current + pageSize) {
                    scrollTo(current + pageSize, singleRefresh ? false : true);
                    this.screen.setWindowOrigin(this.screen.getWindowX() + 1, getCursorColumn());
                } else {
                    break;
                }
            }
        }
        if (singleRefresh) {
            this.host.refreshScreen(false);
        }
        return true;
    }

    /**
     * On the last page with echo on, homes and clears the rest of the screen. Otherwise, with 24
     * rows, page top 0 and last flagged row 60, it scrolls until row 47 is the bottom, so row 24 is
     * the top. Content shorter than two pages scrolls toward the last flagged row instead.
     */
    public boolean pageDown() {
        int lastRow;
        if (this.mode.getType() != 3 && (lastRow = markedRowIndex()) != -1) {
            int firstRow = this.screen.getCursorX();
            int lastPage = this.screen.getScrollLimit();
            if (firstRow == lastPage && !this.noEcho) {
                applyScrollRegion();
                clearToEndOfScreen();
                return true;
            } else if (firstRow < lastPage && lastRow > firstRow) {
                int pageSize = this.host.getRows();
                if (lastRow >= firstRow + (pageSize * 2)) {
                    scrollTo((pageSize * 2) + firstRow - 1, true);
                    moveCursor(0, this.scrollTop, false);
                } else if (lastRow + (pageSize - 1) < this.screen.getLineCount()) {
                    // The last flagged row plus a page still fits in the store, so the page
                    // scrolls until that row is at the top.
                    scrollTo(lastRow + (pageSize - 1), true);
                    moveCursor(0, this.scrollTop, false);
                } else {
                    // When even that would run past the store's end, the cursor goes to the last
                    // flagged row, bringing it into view, and then to the top of the resulting
                    // page.
                    setCursorRow(lastRow);
                    moveCursor(0, this.scrollTop, false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false in mode type 3, with nothing flagged, or with the page already at the top. The
     * page moves up by a page but never past row 0: page top 50 with 24 rows goes to 26, page top
     * 10 goes to 0, then the cursor goes to the page's first row at the left margin.
     */
    public boolean pageUp() {
        if (this.mode.getType() == 3 || markedRowIndex() == -1) {
            return false;
        }
        int firstRow = this.screen.getCursorX();
        if (firstRow <= 0) {
            return false;
        }
        int pageSize = firstRow - this.host.getRows();
        if (pageSize < 0) {
            pageSize = 0;
        }
        scrollTo(pageSize, true);
        moveCursor(0, this.scrollTop, false);
        return true;
    }

    /**
     * Refused with the bell in protect mode or mode type 3. Marks the cursor cell with bit 262144
     * and sets bit 2097152 on it and each following cell until the next cell carrying 262144 or
     * the row's end, then flags rows up to the cursor and fills empty cells to its left.
     */
    public void protectField() {
        if (this.protectMode || this.mode.getType() == 3) {
            noOp();
            return;
        }
        int cursorRow = getCursorRow(true);
        int cursorColumn = getCursorColumn();
        DisplayLine dispLine = this.screen.getLine(cursorRow, true);
        int lastCol = this.host.getColumns() - 1;
        DisplayCell cell = dispLine.getCell(cursorColumn);
        cell.addAttributes(262144);
        do {
            cell.addAttributes(2097152);
            cursorColumn++;
            if (cursorColumn > lastCol) {
                break;
            }
            cell = dispLine.getCell(cursorColumn);
        } while ((cell.getAttributes() & 262144) == 0);
        markRowsAboveCursor();
        clearBackwardHere();
    }

    /**
     * Same walk as protectField, but it clears bit 2097152 across the field; the starting cell
     * still gets 262144.
     */
    public void unprotectField() {
        if (this.protectMode || this.mode.getType() == 3) {
            noOp();
            return;
        }
        int cursorRow = getCursorRow(true);
        int cursorColumn = getCursorColumn();
        DisplayLine dispLine = this.screen.getLine(cursorRow, true);
        int lastCol = this.host.getColumns() - 1;
        DisplayCell cell = dispLine.getCell(cursorColumn);
        cell.addAttributes(262144);
        do {
            cell.removeAttributes(2097152);
            cursorColumn++;
            if (cursorColumn > lastCol) {
                break;
            }
            cell = dispLine.getCell(cursorColumn);
        } while ((cell.getAttributes() & 262144) == 0);
        markRowsAboveCursor();
        clearBackwardHere();
    }

    public void retreatTabOrField() {
        if (this.protectMode || this.mode.getType() == 3) {
            moveToPrevUnprotected();
        } else {
            previousTabStop();
        }
        setPendingWrap(false);
    }

    /**
     * At the left margin it first moves up a row, or gives up when scrollUpIfPossible refuses, and
     * scans from the right margin. The scan checks columns left of the start and stops on a stop
     * or at the left margin: with stops every eight from 1, column 20 goes to 17, column 5 to 1
     * and column 1 to 0. A stop on the starting column itself is skipped.
     */
    public void previousTabStop() {
        int oldCol = getCursorColumn();
        if (oldCol == this.scrollTop) {
            if (!scrollUpIfPossible()) {
                return;
            }
            oldCol = this.scrollBottom;
        }
        while (true) {
            if (oldCol <= this.scrollTop) {
                break;
            }
            oldCol--;
            if (this.tabStops[oldCol]) {
                break;
            }
        }
        setCursorColumn(oldCol);
    }

    /**
     * Enabling flags the page rows above the cursor: with the cursor on region row 5, page rows 0
     * to 4 are flagged and `memoryLockEnd` becomes 4. Disabling unflags every line.
     */
    public void setMemoryLock(boolean lock) {
        if (this.mode.getType() == 3) {
            return;
        }
        if (this.memoryLock != lock) {
            this.memoryLock = lock;
            this.memoryLockEnd = -1;
            if (lock) {
                int currentRow = this.screen.getCursorX();
                int currentCol = getCursorRow(false);
                for (int i = 0; i < currentCol; i++) {
                    this.screen.getLine(currentRow + i, true).addFlags(DisplayLine.FLAG_LOCKED);
                }
                if (currentCol > 0) {
                    this.memoryLockEnd = currentCol - 1;
                    return;
                }
                return;
            }
            int lastRow = this.screen.getLineCount() - 1;
            for (int i2 = 0; i2 <= lastRow; i2++) {
                this.screen.getLine(i2, true).removeFlags(DisplayLine.FLAG_LOCKED);
            }
        }
    }

    public boolean isMemoryLock() {
        return this.memoryLock;
    }

    public int getMemoryLockEnd() {
        return this.memoryLockEnd;
    }

    /**
     * A test listing: transfer is cancelled, and outside mode type 3 the screen leaves hold, is
     * homed and cleared, the margins go back to full width, every tab stop is cleared and the
     * host's init sequence is sent. It then writes 'Row 0' to 'Row n-1' for every store line with
     * carriage return and line feed between, not after the last, so 96 lines end on 'Row 95'
     * without an extra feed.
     */
    public void dumpRowNumbers() {
        this.transfer.cancel();
        if (this.mode.getType() == 3) {
            return;
        }
        setHoldScreen(false);
        applyScrollRegion();
        clearToEndOfScreen();
        resetScrollRegion();
        clearAllTabStops();
        this.host.sendInitSequence();
        this.host.redrawDirtyRows();
        this.mode.setMode(8);
        this.host.drawStatusText(Language.getString(5, 36), 24, 0);
        this.host.pause(1);
        String rowPrefix = "Row ";
        int rowLimit = this.screen.getLineCount();
        for (int i = 0; i < rowLimit; i++) {
            writeString(new StringBuffer(String.valueOf(rowPrefix)).append(i).toString(), false);
            if (i != rowLimit - 1) {
                writeChar('\r', false);
                writeChar('\n', false);
            }
        }
        if (!this.screen.isWholeScreen()) {
            this.mode.setMode(this.mode.getLastType());
        }
        redraw();
    }

    /**
     * Writes the same row listing as dumpRowNumbers but keeps margins, tab stops, hold state and
     * the host's sequence as they are; protect and erase are suspended during the writes as in
     * printReport.
     */
    public void dumpRowNumbersBrief() {
        this.transfer.cancel();
        if (this.mode.getType() == 3) {
            return;
        }
        this.mode.setMode(8);
        this.host.drawStatusText(Language.getString(5, 36), 24, 0);
        boolean oldprot = this.protectMode;
        this.protectMode = false;
        boolean oldera = this.eraseEnabled;
        this.eraseEnabled = false;
        this.host.pause(1);
        applyScrollRegion();
        resetLineState();
        clearToEndOfScreen();
        String rowPrefix = "Row ";
        int rowLimit = this.screen.getLineCount();
        for (int i = 0; i < rowLimit; i++) {
            writeString(new StringBuffer(String.valueOf(rowPrefix)).append(i).toString(), false);
            if (i < rowLimit - 1) {
                writeChar('\r', false);
                writeChar('\n', false);
            }
        }
        this.protectMode = oldprot;
        this.eraseEnabled = oldera;
        if (!this.screen.isWholeScreen()) {
            this.mode.setMode(this.mode.getLastType());
        }
        redraw();
    }

    /**
     * Only meaningful in protect mode or mode type 3, where a cell is writable when bit 4194304 is
     * clear; elsewhere every cell reports false, a case the clearing walks in this class never
     * reach because they check those same modes first.
     */
    public boolean isWritable(DisplayCell cell) {
        if (this.protectMode || this.mode.getType() == 3) {
            return (cell.getAttributes() & 4194304) == 0;
        }
        return false;
    }

    public boolean hasSpecialAttributes(DisplayCell cell) {
        return (cell.getAttributes() & 1879572480) != 0;
    }

    public boolean isFieldStart(DisplayCell cell) {
        return (cell.getAttributes() & 262144) != 0;
    }

    public boolean isUnprotectedFieldStart(DisplayCell cell) {
        return (cell.getAttributes() & 262144) != 0 && (cell.getAttributes() & 2097152) == 0;
    }

    /**
     * A boundary is a cell with both bit 262144 and bit 2097152. At column 0 a cell does not count
     * when the last cell of the row above carries 2097152, which treats the run as continuing from
     * that row; row 0 has no row above.
     */
    public boolean isBoundary(int row, int column) {
        DisplayLine dispLine = this.screen.getLine(row, true);
        DisplayCell cell = dispLine.getCell(column);
        if ((cell.getAttributes() & 262144) == 0 || (cell.getAttributes() & 2097152) == 0) {
            return false;
        }
        if (column == 0 && row > 0 && (this.screen.getLine(row - 1, true).getCell(this.host.getColumns() - 1).getAttributes() & 2097152) != 0) {
            return false;
        }
        return true;
    }

    /**
     * The bell: BEL, and every refused action.
     */
    public void noOp() {
        this.host.getToolkit().beep();
    }

    /**
     * Ignored in mode type 3. The cursor cell loses mask 260571136 and gains 524288 plus
     * attributes, and 276824064 too when reset is set; attributes with 0x8000000 also set line
     * flag 1. From the cursor to just before the next cell with special bits, or the row's end,
     * bit 4194304 is cleared when the cursor cell lacks 2097152 or 4194304 and set otherwise. The
     * cursor cell is handled before the loop tests anything, so its own new bits never end the
     * run.
     */
    public void setAttribute(int attributes, boolean reset) {
        if (this.mode.getType() == 3) {
            return;
        }
        int workRow = getCursorRow(true);
        int daRow = getCursorRow(false);
        int column = getCursorColumn();
        DisplayLine dispLine = this.screen.getLine(workRow, true);
        DisplayCell cell = dispLine.getCell(column);
        int rightColumn = this.host.getColumns() - 1;
        cell.removeAttributes(260571136);
        cell.addAttributes(524288 | attributes);
        if (reset) {
            cell.addAttributes(276824064);
        }
        if ((attributes & 0x8000000) != 0) {
            dispLine.addFlags(1);
        }
        boolean toUse = (cell.getAttributes() & 2097152) == 0;
        if (!toUse) {
            toUse = (cell.getAttributes() & 4194304) == 0;
        }
        do {
            if (cell.getCharacter() != 0) {
                this.host.clearCell(daRow, column);
            }
            if (toUse) {
                cell.removeAttributes(4194304);
            } else {
                cell.addAttributes(4194304);
            }
            column++;
            if (column > rightColumn) {
                break;
            }
            cell = dispLine.getCell(column);
        } while (!hasSpecialAttributes(cell));
        markRowsAboveCursor();
        clearBackwardHere();
    }

    /**
     * In mode type 3 it goes to row 16, column 0. Otherwise the cursor lands at the left margin of
     * the row after the last flagged one, reached through a line feed that may scroll: last
     * flagged row 10 gives row 11. With nothing flagged only the column changes.
     */
    public void homeCursor() {
        if (this.mode.getType() == 3) {
            moveCursor(16, 0, true);
            return;
        }
        int lastRow = markedRowIndex();
        if (lastRow != -1) {
            setCursorRow(lastRow);
            linefeedScroll();
        }
        setCursorColumn(this.scrollTop);
    }

    public boolean isBeforeProtected() {
        return isBeforeProtected(getCursorRow(true), getCursorColumn());
    }

    /**
     * False with nothing flagged (mode type 3 uses row 15 as the last) or when the cell is not
     * protected. Otherwise it scans backward from the end of the last row for the last boundary
     * and reports whether the position lies after it: with that boundary at row 3, column 10, row
     * 5 column 0 gives true and row 3 column 5 gives false. No boundary at all gives false.
     */
    public boolean isBeforeProtected(int row, int column) {
        int lastRow;
        if (this.mode.getType() == 3) {
            lastRow = 15;
        } else {
            lastRow = markedRowIndex();
        }
        if (lastRow == -1 || !isProtected(row, column)) {
            return false;
        }
        int lastCol = this.host.getColumns() - 1;
        for (int scanline = lastRow; scanline >= 0; scanline--) {
            DisplayLine dispLine = this.screen.getLine(scanline, true);
            for (int scancol = lastCol; scancol >= 0; scancol--) {
                dispLine.getCell(scancol);
                if (isBoundary(scanline, scancol)) {
                    if (row > scanline || (row == scanline && column > scancol)) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public boolean moveToNextUnprotected() {
        return moveToNextUnprotected(getCursorRow(true), getCursorColumn());
    }

    /**
     * Walks forward from the position through the last flagged row (15 in mode type 3), wrapping
     * once to row 0, column 0, and stops on a boundary; in mode type 3 column 3 of an even row up
     * to 15 also stops it. Returns true without moving when nothing is flagged, the walk returns
     * to its start, or it would wrap twice, and false after moving the cursor into view. From row
     * 0, column 5 in mode type 3 with no boundaries it stops at row 2, column 3.
     */
    public boolean moveToNextUnprotected(int row, int column) {
        int lastRow;
        boolean isStatLine = this.mode.getType() == 3;
        if (isStatLine) {
            lastRow = 15;
        } else {
            lastRow = markedRowIndex();
        }
        if (lastRow == -1) {
            return true;
        }
        this.screen.getLine(row, true);
        int lastCol = this.host.getColumns() - 1;
        int startRow = row;
        int startCol = column;
        boolean wrapped = false;
        do {
            if (column < lastCol) {
                column++;
            } else {
                if (row < lastRow) {
                    row++;
                    column = 0;
                } else {
                    if (wrapped) {
                        return true;
                    }
                    wrapped = true;
                    row = 0;
                    column = 0;
                }
                this.screen.getLine(row, true);
            }
            if (row == startRow && column == startCol) {
                return true;
            }
        } while ((!isStatLine || column != 3 || (row & 1) != 0 || row > lastRow) && !isBoundary(row, column));
        moveCursor(row, column, true);
        scrollTo(true);
        return false;
    }

    public boolean moveToPrevUnprotected() {
        return moveToPrevUnprotected(getCursorRow(true), getCursorColumn());
    }

    /**
     * Walks backward instead, wrapping once from row 0, column 0 to the last column of the last
     * flagged row, with the same stopping cells and return values as moveToNextUnprotected.
     */
    public boolean moveToPrevUnprotected(int row, int column) {
        int lastRow;
        boolean isStatLine = this.mode.getType() == 3;
        if (isStatLine) {
            lastRow = 15;
        } else {
            lastRow = markedRowIndex();
        }
        if (lastRow == -1) {
            return true;
        }
        this.screen.getLine(row, true);
        int lastCol = this.host.getColumns() - 1;
        int startRow = row;
        int startCol = column;
        boolean wrapped = false;
        do {
            if (column > 0) {
                column--;
            } else {
                if (row > 0) {
                    row--;
                    column = lastCol;
                } else {
                    if (wrapped) {
                        return true;
                    }
                    wrapped = true;
                    row = lastRow;
                    column = lastCol;
                }
                this.screen.getLine(row, true);
            }
            if (row == startRow && column == startCol) {
                return true;
            }
        } while ((!isStatLine || column != 3 || (row & 1) != 0 || row > lastRow) && !isBoundary(row, column));
        moveCursor(row, column, true);
        scrollTo(true);
        return false;
    }

    /**
     * Returns the character unchanged and only watches for the escape character (27): when the
     * next character through here is 'Z', controlChars is turned off. putChar calls it only on its
     * drawing path, so the pair ends control-character display only when the escape itself was
     * drawn.
     */
    public char filterChar(char ch) {
        if (this.escapeSeen) {
            this.escapeSeen = false;
            if (ch == 'Z') {
                this.controlChars = false;
            }
        } else if (ch == 27) {
            this.escapeSeen = true;
        }
        return ch;
    }

    public int clearBackwardHere() {
        return clearBackward(getCursorRow(true), getCursorColumn());
    }

    /**
     * Fills the run of empty cells (character 0) left of column with spaces, clearing their host
     * cells, and returns where it stopped: with 'AB' in columns 0 and 1 and a write at column 5,
     * columns 4, 3 and 2 become spaces and 1 is returned; an all-empty row returns 0. The host
     * cell at column itself is cleared only when it holds a character.
     */
    public int clearBackward(int row, int column) {
        int darow = this.screen.toRegionIndex(row);
        DisplayLine dispLine = this.screen.getLine(row, true);
        if (dispLine.getCell(column).getCharacter() != 0) {
            this.host.clearCell(darow, column);
        }
        while (column > 0) {
            column--;
            DisplayCell cell = dispLine.getCell(column);
            if (cell.getCharacter() != 0) {
                break;
            }
            this.charWriter.drawCharacter(' ', cell, false);
            this.host.clearCell(darow, column);
        }
        return column;
    }

    /**
     * Sets flag 32 on the cursor row and each row above, stopping at the first that already has
     * it, so repeated calls only touch rows not yet reached.
     */
    public void markRowsAboveCursor() {
        int currentRow = getCursorRow(true);
        while (currentRow >= 0) {
            DisplayLine dispLine = this.screen.getLine(currentRow, true);
            if ((dispLine.getFlags() & 32) != 0) {
                return;
            }
            dispLine.addFlags(32);
            currentRow--;
        }
    }

    public void markRowsUpTo(int cell) {
        while (cell >= 0) {
            DisplayLine dispLine = this.screen.getLine(cell, true);
            if ((dispLine.getFlags() & 32) != 0) {
                return;
            }
            dispLine.addFlags(32);
            cell--;
        }
    }

    /**
     * The highest row carrying flag 32, or -1 when none does; many methods treat -1 as an empty
     * screen and do nothing.
     */
    public int markedRowIndex() {
        int lastRow = this.screen.getLineCount() - 1;
        while (lastRow >= 0) {
            DisplayLine dispLine = this.screen.getLine(lastRow, true);
            if ((dispLine.getFlags() & 32) == 0) {
                lastRow--;
            } else {
                return lastRow;
            }
        }
        return lastRow;
    }

    private void putChar(char ch) {
        char ch2 = (char) (ch & 255);
        boolean controlcharMode = isControlChars();
        // set when the character is consumed before reaching the screen
        boolean submit = false;
        // Captured before any hook runs, for the key-repeat check at the end.
        long kchar = this.keyMap.getPendingFlags();
        // With echo on, the first matching hook takes the character: the active input editor, code
        // 6 while the keyboard is locked and control characters are not shown, a buffering input
        // editor, then code 17 when control characters are not shown.
        if (!this.noEcho) {
            if (this.inputEditor.isActive()) {
                this.inputEditor.receiveChar(ch2);
                submit = true;
            } else if (ch2 == 6 && this.keyMap.isKeyboardLocked() && !controlcharMode) {
                this.keyMap.sendAck();
                submit = true;
            } else if (this.inputEditor.isBuffering()) {
                this.inputEditor.bufferChar(ch2);
                submit = true;
            } else if (ch2 == 17 && !controlcharMode) {
                this.keyMap.onInputAvailable();
                submit = true;
            }
        }
        // Dropped whatever the echo setting: form feed while formFeed is set, NUL unless control
        // characters are shown, and code 127 while erase is enabled.
        if ((ch2 == '\f' && this.formFeed) || ((ch2 == 0 && !controlcharMode) || (ch2 == 127 && this.eraseEnabled))) {
            submit = true;
        }
        // While key settings are being collected every character is consumed and saved, and a true
        // result from save completes the definition.
        if (this.transfer.isKeySettingsValid()) {
            if (this.transfer.save(ch2)) {
                this.transfer.setKeyDefinition();
            }
            submit = true;
        }
        if (this.mode.isMessageActive()) {
            this.mode.receiveMessageChar(ch2);
            submit = true;
        }
        // While the transfer collects text, a control code or a true save flushes it; printable
        // characters are consumed, but control codes still continue toward the screen.
        if (this.transfer.isCollecting()) {
            if (ch2 < ' ' || this.transfer.save(ch2)) {
                this.transfer.flushText();
            }
            if (ch2 >= ' ') {
                submit = true;
            }
        }
        // The cursor stays hidden and auto repaint stays off until redraw, so a batch of writes
        // appears at once.
        this.cursor.show(false);
        this.host.setAutoRepaint(false);
        if (!submit) {
            int workRow = getCursorRow(true);
            int workColumn = getCursorColumn();
            DisplayCell outChar = this.screen.getLine(workRow, true).getCell(workColumn);
            if (this.transfer.isComplete()) {
                this.transfer.processChar(ch2);
            } else if (ch2 < ' ' && !controlcharMode && ch2 != 30 && (ch2 != '\f' || !this.inputEditor.isFormFeedAllowed())) {
                if (this.inputEditor.isEchoEnabled() && (ch2 == '\n' || ch2 == 11 || ch2 == '\f')) {
                    this.inputEditor.printRow(workRow);
                }
                this.transfer.handleControl(ch2);
            } else {
                // A position past the last field start re-homes the cursor; a protected cell skips
                // to the next unprotected field, and when none is found the cursor is homed and
                // the bell rings without drawing.
                if (isBeforeProtected(workRow, workColumn)) {
                    applyScrollRegion();
                    workRow = getCursorRow(true);
                    workColumn = getCursorColumn();
                    outChar = this.screen.getLine(workRow, true).getCell(workColumn);
                }
                if (isProtected(workRow, workColumn)) {
                    if (moveToNextUnprotected()) {
                        applyScrollRegion();
                        noOp();
                        return;
                    }
                    workRow = getCursorRow(true);
                    workColumn = getCursorColumn();
                    outChar = this.screen.getLine(workRow, true).getCell(workColumn);
                }
                if (this.markedInsert) {
                    insertBlankCellShift(this.markedMode);
                }
                // A space arriving while wrap is pending does not overwrite a cell that already
                // holds a character. Anything drawn takes the active colour pair, fills empty
                // cells to its left and flags the rows up to it; with echo on it also leaves mode
                // type 3.
                if (ch2 != ' ' || !this.pendingWrap || outChar.getCharacter() == 0) {
                    if (!this.noEcho && this.mode.getType() == 3) {
                        this.mode.setMode(this.mode.getLastType());
                    }
                    this.charWriter.drawCharacter(filterChar(ch2), outChar, controlcharMode);
                    outChar.setForeground(this.palette.getActivePair());
                    clearBackward(workRow, workColumn);
                    markRowsUpTo(workRow);
                }
                // Below the right margin the cursor moves one column; at the margin it wraps to
                // the left margin with a line feed, after the same input editor printRow as
                // lineFeed, unless scrollAtEdge keeps it on the margin so the next character
                // overwrites that cell.
                if (workColumn < this.scrollBottom) {
                    setCursorColumn(workColumn + 1);
                } else if (!this.scrollAtEdge) {
                    setCursorColumn(this.scrollTop);
                    if (this.inputEditor.isDoubleHeight()) {
                        this.inputEditor.printRow(workRow);
                    } else if (this.inputEditor.isDoubleWidth() && this.screen.getCursorX() == 0) {
                        this.inputEditor.printRow(this.screen.getCursorX());
                    }
                    setPendingWrap(false);
                    linefeedScroll();
                }
                if (isProtected()) {
                    moveToNextUnprotected();
                }
                // A carriage return reaches this point only when drawn as a glyph, and it then
                // also acts as carriage return plus line feed, except while printReport runs.
                if (ch2 == '\r' && !this.testRunning) {
                    resetLineState();
                    lineFeed();
                }
            }
        }
        // With echo on and the key handler ignoring input and queueing, the arrival of its pending
        // character flushes the queued keys, but only when keyMap had no pending flags at the
        // start of this call.
        if (!this.noEcho && this.keyRepeat.isIgnoreInput() && ch2 == this.keyRepeat.getPendingChar() && kchar == 0 && this.keyRepeat.isQueueing()) {
            this.keyRepeat.flushPendingKeys();
        }
    }

    public boolean isProtected() {
        if (this.protectMode || this.mode.getType() == 3) {
            return isProtected(getCursorRow(true), getCursorColumn());
        }
        return false;
    }

    public boolean isProtected(int row, int column) {
        if (this.protectMode || this.mode.getType() == 3) {
            return isProtected(this.screen.getLine(row, true).getCell(column));
        }
        return false;
    }

    /**
     * A cell counts as protected when bit 2097152 is clear, and only in protect mode or mode type
     * 3; otherwise nothing is protected, which also makes the row-and-column and cursor overloads
     * above return false.
     */
    public boolean isProtected(DisplayCell cell) {
        if (this.protectMode || this.mode.getType() == 3) {
            return (cell.getAttributes() & 2097152) == 0;
        }
        return false;
    }

    /**
     * Returns false in mode type 3 or with nothing flagged, and true otherwise even at the top.
     * Each step moves the page up one row and the cursor row with it, stopping at row 0; for count
     * above 1 scrollTo skips its refresh and one full refresh follows.
     */
    public boolean rollDown(int count) {
        if (this.mode.getType() == 3 || markedRowIndex() == -1) {
            return false;
        }
        boolean singleRefresh = count > 1;
        if (singleRefresh) {
            this.host.redrawDirtyRows();
        }
        while (count-- != 0) {
            int current = this.screen.getCursorX();
            if (current <= 0) {
                break;
            }
            scrollTo(current - 1, singleRefresh ? false : true);
            this.screen.setWindowOrigin(this.screen.getWindowX() - 1, getCursorColumn());
        }
        if (singleRefresh) {
            this.host.refreshScreen(false);
        }
        return true;
    }
}
