package ralbetro.TeemWorld.VT100;

import java.awt.Container;

import ralbetro.TeemWorld.Display.Cursor;
import ralbetro.TeemWorld.Display.ScrollListener;
import ralbetro.TeemWorld.Display.ScrollPanel;
import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Scroll history listener for the VT100 emulator.
 */

public class Vt100ScrollListener extends ScrollPanel implements ScrollListener {

    private VT100Terminal2 terminal;
    private VT100Terminal emulator;

    /**
     * The base panel scrolls the emulator's main screen, never an alternate one.
     */
    public Vt100ScrollListener(TeemWorldApp app, VT100Terminal2 terminal, Container container) {
        super(app, container, terminal.getEmulator2().getScreen());
        super.setListener(this);

        this.terminal = terminal;
        emulator = terminal.getEmulator2();
    }

    /**
     * Roll the history back by one row
     *
     */
    public void onUnitDecrement() {
        // Rolls back one row, but only when the view is not already at the oldest position.
        int scrollPos = ((ScrollbackBuffer) dataSource).getScrollPosition();

        if (scrollPos > 0) {
            Cursor cursor = terminal.getApp().getEmulation().getTextCursor();

            if (cursor != null) {
                cursor.show(false);
            }

            terminal.setAutoRepaint(false);
            emulator.rollDown(1);

            restoreCursor(cursor);
        }
    }

    /**
     * Scroll the history forward by one row
     */
    public void onUnitIncrement() {
        int scrollPos = ((ScrollbackBuffer) dataSource).getScrollPosition();

        // Moves forward only while the position is below the scroll limit.
        if (scrollPos < ((ScrollbackBuffer) dataSource).getScrollLimit()) {
            Cursor cursor = terminal.getApp().getEmulation().getTextCursor();

            if (cursor != null) {
                cursor.show(false);
            }

            terminal.setAutoRepaint(false);
            emulator.scrollUp(1);

            restoreCursor(cursor);
        }
    }

    /**
     * Roll the history back by a block of rows
     */
    public void onBlockDecrement() {
        int scrollPos = ((ScrollbackBuffer) dataSource).getScrollPosition();

        if (scrollPos > 0) {
            Cursor cursor = terminal.getApp().getEmulation().getTextCursor();

            if (cursor != null) {
                cursor.show(false);
            }

            terminal.setAutoRepaint(false);
            // A block is one slot's worth of lines.
            emulator.rollDown(dataSource.getLinesPerSlot());

            restoreCursor(cursor);
        }
    }

    /**
     * Scroll the history forward by a block of rows
     */
    public void onBlockIncrement() {
        int scrollPos = ((ScrollbackBuffer) dataSource).getScrollPosition();

        if (scrollPos < ((ScrollbackBuffer) dataSource).getScrollLimit()) {
            Cursor cursor = terminal.getApp().getEmulation().getTextCursor();

            if (cursor != null) {
                cursor.show(false);
            }

            terminal.setAutoRepaint(false);
            emulator.scrollUp(dataSource.getLinesPerSlot());

            restoreCursor(cursor);
        }
    }

    /**
     * Scroll the history to the position selected by the user.
     * 
     * @param value             Position retrieved by the scroll handler.
     */
    public void onTrack(int value) {
        // The position moves by the difference from the current position. For example, moving from
        // 40 to 25 rolls back 15 rows, and moving from 25 to 40 scrolls up 15.
        int scrollPos = ((ScrollbackBuffer) dataSource).getScrollPosition();
        int limit = ((ScrollbackBuffer) dataSource).getScrollLimit();

        // Scroll only for an in-range value that differs from the current position
        if (value >= 0 && value <= limit && value != scrollPos) {
            Cursor cursor = terminal.getApp().getEmulation().getTextCursor();

            if (cursor != null) {
                cursor.show(false);
            }

            terminal.setAutoRepaint(false);

            if (value > scrollPos) {
                emulator.scrollUp(value - scrollPos);
            } else {
                emulator.rollDown(scrollPos - value);
            }

            restoreCursor(cursor);
        }
    }

    /**
     * Show the cursor again once the scroll is done, unless the history
     * is scrolled away from its end, and re-enable auto repaint.
     * 
     * @param cursor        Cursor object to restore
     */
    private void restoreCursor(Cursor cursor) {
        if (cursor != null) {
            int limit = dataSource.getScrollLimit();

            // With no history the cursor is always shown. Otherwise it is shown only when the view
            // is at the scroll limit.
            if (limit == 0) {
                cursor.show(true);
            } else {
                cursor.show(((ScrollbackBuffer) dataSource).getScrollPosition() == limit);
            }
        }

        // Auto repaint is always turned back on, even if it was off before the scroll.
        terminal.setAutoRepaint(true);
    }

    /**
     * Update the scroll bar from the position and limit of the
     * scroll history.
     * 
     * @param repaint       true to force immediate repaint
     */
    public void update(boolean repaint) {
        int pos = ((ScrollbackBuffer) dataSource).getScrollPosition();
        int topLine = dataSource.getLinesPerSlot();
        // The range spans the history plus one slot. For example, 24 lines per slot and a limit of
        // 100 give a range of 124, and the bar is enabled only when the limit is above 0.
        int bottomLine = (((ScrollbackBuffer) dataSource).getScrollLimit() + topLine);

        update(pos, topLine, 0, bottomLine, 1, topLine, repaint, bottomLine > topLine,
                bottomLine > topLine);
    }
}
