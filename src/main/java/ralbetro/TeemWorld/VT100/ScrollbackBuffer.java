package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;

/**
 * This class implements scrollback history for the VT100 emulation.
 */

public class ScrollbackBuffer
    extends DisplayBuffer
{
    // Our member variables:
    private DisplayBuffer history;
    /**
     * position stays within 0..max, and both are 0 when there is no history.
     */
    private int position = 0, max = 0;

    // We may be constructed with an initial scrollback value:
    public ScrollbackBuffer(
        int rows,
        int cols,
        DisplayCell fill,
        int scrollLines)
    {
        super(rows, cols, fill);
        if (scrollLines != 0)
        {
            // The history holds scrollLines lines and has a single slot.
            history = new DisplayBuffer(scrollLines, scrollLines, fill);
            history.setSlotCount(1);
            max = scrollLines;
            // Starting at max means a scroll-up that must fit is refused until a roll-down has
            // lowered position.
            position = max;
        }
        else
            history = null; // No history
    }

    public int getScrollLimit() { return max; }

    // These methods override the base class and maintain backing history:
    public boolean scrollUp(int topRow, int bottomRow,
        int columnBegin, int columnEnd)
    {
        return shiftUp(topRow, bottomRow, columnBegin, columnEnd, false);
    }

    public boolean scrollDown(int topRow, int bottomRow,
        int columnBegin, int columnEnd)
    {
        return shiftDown(topRow, bottomRow, columnBegin, columnEnd, false);
    }

    public boolean scrollUpIfRoom(int topRow, int bottomRow,
        int columnBegin, int columnEnd)
    {
        return shiftUp(topRow, bottomRow, columnBegin, columnEnd, true);
    }

    private boolean shiftUp(int topRow, int bottomRow,
        int columnBegin, int columnEnd, boolean mustFit)
    {
        // If we're a plain buffer, call the parent method
        // and get outta here:
        if (history == null)
        {
            // With no history, a scroll that must fit always fails and a plain scroll goes to the
            // base class.
            if (mustFit)
                return false;
            super.scrollUp(topRow, bottomRow, columnBegin, columnEnd);
            return true;
        }

        // If this buffer doesn't have room to scroll up:
        if (mustFit && position == max)
            return false;

        // If the scroll will be legal:
        int maxLine = history.getLineCount() - 1;
        // Lines are swapped, not copied, so no line is allocated. With history H0..H2, the top row
        // goes to H2's slot and the old H0 becomes the new bottom row.
        DisplayLine tmpLine = history.getLine(0);

        // First shift the history up, keeping its line 0 for reuse:
        for (int i = 0; i < maxLine; i++)
            history.setLine(history.getLine(i + 1), i);

        // Scroll up one line by exchanging line pointers:
        DisplayLine topLine = getLine(topRow);// save a binding to the top line
        for (int line = topRow; line < bottomRow; line++)
            setLine(getLine(line + 1), line);

        // Now move the old top line into the last history slot, and
        // reuse the old history line 0 as the new bottom row:
        history.setLine(topLine, maxLine);
        setLine(tmpLine, bottomRow);

        // Clear the new bottom line unless mustFit is set:
        if (!mustFit)
            getLine(bottomRow).clear();

        // Increment the history buffer until it fills up:
        if (position < max)
            position++;
        return true;
    }

    private boolean shiftDown(int topRow, int bottomRow,
        int columnBegin, int columnEnd, boolean mustFit)
    {
        // If we're a plain buffer, pass the call to the parent:
        if (history == null)
        {
            if (mustFit)
                return false;
            super.scrollDown(topRow, bottomRow, columnBegin, columnEnd);
            return true;
        }

        // If this buffer doesn't have room to roll down:
        if (mustFit && position == 0)
            return false;

        // If the scroll will be legal:
        int maxLine = history.getLineCount() - 1;
        // This mirrors shiftUp: the newest history line, in the last slot, comes back as the top
        // row, and the bottom row goes into slot 0.
        DisplayLine tmpLine = history.getLine(maxLine);

        // First shift the history down, keeping its last line for reuse:
        for (int i = maxLine; i > 0; i--)
            history.setLine(history.getLine(i - 1), i);

        // Roll down one line by exchanging line pointers:
        DisplayLine bottomLine = getLine(bottomRow);// save a binding to the bottom line
        for (int line = bottomRow; line > topRow; line--)
            setLine(getLine(line - 1), line);

        // Now move the old bottom line into history line 0, and
        // reuse the old last history line as the new top row:
        history.setLine(bottomLine, 0);
        setLine(tmpLine, topRow);

        // Clear the new top line unless mustFit is set:
        if (!mustFit)
            getLine(topRow).clear();

        // Decrement the history buffer until it empties:
        if (position > 0)
            position--;
        return true;
    }

    // The VT100 screen buffer needs to be capable of adjusting its
    // scrollback buffer size, so we provide the following utility
    // methods:
    public void setScrollbackSize(int scrollLines)
    {
        // Both are zeroed first, so with no scrollback they end at 0.
        position = 0;
        max = 0;
        if (scrollLines <= 0)
            history = null;
        else
        {
            if (history == null)
            {
                history = new DisplayBuffer(scrollLines, scrollLines, blankCell);
                history.setSlotCount(1);
            }
            else
                history.setLineCount(scrollLines);
            max = scrollLines;
            // After a resize, position sits at the new max, as after construction.
            position = max;
        }
    }

    public void clearScrollback()
    {
        this.clearFirstSlot();
        if (history != null)
        {
            history.clearFirstSlot();
            // With history, position returns to max as after construction; without it, position
            // stays 0.
            position = max;
        }
        else
            position = 0;
    }

    public DisplayBuffer getHistory() { return history; }

    public int getScrollPosition() { return position; }

    public boolean rollDown(int topRow, int bottomRow,
        int columnBegin, int columnEnd)
    {
        // This is shiftDown with mustFit: it is refused with no history or at position 0, and the
        // restored top line is not cleared.
        return shiftDown(topRow, bottomRow, columnBegin, columnEnd, true);
    }
}
