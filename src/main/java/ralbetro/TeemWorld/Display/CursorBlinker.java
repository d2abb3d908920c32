/*
 * Runs as a background thread that wakes every 50 ms to merge canvas repaints and to redraw up to
 * four registered cursors on their own periods. setCursor fills the next slot and returns its id,
 * which showCursor takes. waitForStop clears running and then polls until run sets stopped after
 * its loop ends.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Handles the flashing of the cursor in a terminal canvas.
 */
public class CursorBlinker extends Thread
{

    private static final int TICK_MS = 50;
    private static final int CURSOR_PERIOD = 36000;
    /**
     * Size of the cursor, countdown and period arrays; setCursor returns -1 once all slots are
     * taken.
     */
    public static final int MAX_CURSORS = 4;

    private int cursorCount;
    private Cursor[] cursor;
    /**
     * Both are counted in 50 ms ticks. countdowns[i] is the number of ticks left before cursor i
     * is next redrawn, and periods[i] is the value it is reset to. For example, a period of 10
     * gives a redraw every 500 ms.
     */
    private int[] countdowns, periods;
    private int delay, defaultDelay;
    private volatile boolean running, stopped;
    private TeemWorldApp app;

    public CursorBlinker(TeemWorldApp pApp)
    {
        super();
        app = pApp;
        cursorCount = 0;
        cursor = new Cursor[MAX_CURSORS];
        countdowns = new int[MAX_CURSORS];
        periods = new int[MAX_CURSORS];
        // Set here rather than in run, so a stop asked for before the thread runs is kept.
        running = true;
    }

    public void setDelay(int v)
    {
        delay = v;
        defaultDelay = v;
    }

    public void showAll(boolean state)
    {
        for (int i = 0; i < cursorCount; i++)
        {
            cursor[i].show(state);
        }
    }

    public boolean showCursor(boolean b, int id)
    {
        if (id >= 0 && id < cursorCount)
        {
            return cursor[id].show(b);
        }
        return false;
    }

    public void waitForStop()
    {
        running = false;
        // Sleeps 100 ms between checks and ignores interrupts, so it returns only after run has
        // set stopped.
        while (stopped != true)
        {
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException ie)
            {
        
            }
        }
    }

    public synchronized void run()
    {
        int paintPendingCount = 0;
        boolean repaintPending = false;
        TerminalCanvas emulation = app.getEmulation();
        // Runs two steps below the creating thread's priority, never below MIN_PRIORITY.
        int priority = this.getPriority() - 2;
        if (priority < Thread.MIN_PRIORITY)
        {
            priority = Thread.MIN_PRIORITY;
        }
        this.setPriority(priority);
        stopped = false;
        int maxTicks = CURSOR_PERIOD;
        while (running)
        {
            try
            {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException ie)
            {

            }

            // A paint during this tick clears the flag and defers the repaint. The repaint comes
            // on the first later tick with no paint and a canvas that is not busy, so a burst of
            // paints gives a single repaint.
            if (emulation.isPainting())
            {
                repaintPending = true;
                emulation.setPainting(false);
                paintPendingCount++;
            } else if (repaintPending && !emulation.isBusy())
            {
                paintPendingCount = 0;
                emulation.repaint();
                repaintPending = false;
            }

            for (int i = 0; i < cursorCount; i++)
            {
                countdowns[i]--;
                // The third argument is true only for the cursor in slot 0.
                if (countdowns[i] == 0)
                {
                    cursor[i].drawCursor(true, false, i == 0);
                    countdowns[i] = periods[i];
                }
            }

        }
        // Set only after the loop exits, so waitForStop cannot return while a tick is still
        // running.
        stopped = true;

    }

    public int setCursor(Cursor c, int period)
    {
        if (cursorCount < MAX_CURSORS)
        {
            // Periods below 1 are raised to 1. With 0, the first decrement would give -1, which
            // never equals 0, so the cursor would never be drawn.
            if (period < 1)
            {
                period = 1;
            }
            cursor[cursorCount] = c;
            countdowns[cursorCount] = period;
            periods[cursorCount] = period;
            cursorCount++;
            return cursorCount - 1;
        }
        return -1;
    }

}
