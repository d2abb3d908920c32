package ralbetro.TeemWorld.Display;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Cjkv.CharacterSets;
import ralbetro.TeemWorld.Emulator.ColorPalette;
import ralbetro.TeemWorld.Emulator.FontTable;
import ralbetro.TeemWorld.Emulator.KeyDispatcher;
import ralbetro.TeemWorld.Emulator.KeyboardMacros;
import ralbetro.TeemWorld.Emulator.KeyLayout;
import ralbetro.TeemWorld.Emulator.SessionPanel;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.utils.TelnetClient;

/**
 * Should be subclasses by the class responsible for emulation.
 */
public abstract class TerminalCanvas extends Canvas
{

    /**
     * Default pixel size, buffer size, row count and the narrow and wide column counts used by
     * doConstruction.
     */
    public static final int DEFAULT_WIDTH = 800;
    public static final int DEFAULT_HEIGHT = 500;
    public static final int DEFAULT_BUFFER_SIZE = 128;

// Default rows and narrow/wide column counts
    public static final int DEFAULT_ROWS = 25;
    public static final int NARROW_COLUMNS = 80;
    public static final int WIDE_COLUMNS = 132;

    private static final String TELNET_NAME_KEY = "TelnetName";
    private StatusHolder inputHandler;
    private TerminalBase helper;
    private KeyboardHandler currentBuffer;
    private KeyboardHandler savedBuffer;
    private DisplayConfig dataSource;

    protected ScrollPanel scrollbar;
    protected Cursor cursor;

    private boolean fixedSize;
    private boolean pendingResize;

    /**
     * The standard (narrow) number of columns.
     */
    private int baseColumns;
    /**
     * Wide column count. A line whose width equals it has its cells narrowed in copyRegion.
     */
    private int fallbackColumns;
    /**
     * Row count used to size and centre the grid vertically in recalculateGrid and updateOffsets.
     */
    private int screenSize;

    /**
     * Current screen width. Defaults to the baseColumns (ie.80)
     */
    private int currentColumns;
    private int rows;
    private int columns;

    /**
     * Pixel offsets of the character grid within the canvas.
     */
    private int offsetX;
    private int offsetY;
    
    protected FontTable glyphMetrics;
    
    protected TeemWorldApp app;

    private boolean painting;
    private boolean repainting = false;

    private boolean locked = false;

    protected Telnet telnet;
    protected TelnetClient telnetClient;

    /**
     * Last size set through setBounds.
     */
    private Rectangle bounds;
    private boolean autoRepaint = true;

    // Emulation related...
    protected ColorPalette emulator;

    protected String title;
    private Color backgroundColor;

    protected CharacterSets charSets;

    protected KeyDispatcher keyListener;

    protected Panel southPanel;

    // This *contains* the canvas itself
    protected Panel centerPanel;

    protected Container container;

    protected CursorBlinker blinker;

    protected KeyboardMacros imagePool;
    /**
     * Working copy of a line that getRunBounds prepares for drawing wide characters.
     */
    protected DisplayLine screenLine;
    /**
     * Clip set by setClip(true,...), kept until setClip(false,...) restores the bounds.
     */
    private Rectangle clipRect;
    /**
     * Local copy of the pause state. It is refreshed from telnet whenever one is attached.
     */
    private boolean paused = false;
    /**
     * Set when setBounds arrives while busy. newX to newHeight hold the deferred bounds until
     * applyReshape.
     */
    protected boolean reshape;
    protected int newX;
    protected int newY;
    protected int newWidth;
    protected int newHeight;
    protected KeyLayout keyHandler;
    
    

    public KeyLayout getKeyHandler()
    {
        return keyHandler;
    }

    public KeyboardHandler getCurrentBuffer()
    {
        return currentBuffer;
    }

    public Telnet getTelnet()
    {
        return telnet;
    }

    public void init(TeemWorldApp app, Container container)
    {
        this.app = app;
        this.container = container;
        southPanel = new Panel();
        southPanel.setLayout(new BorderLayout());
        centerPanel = new Panel();
        centerPanel.setLayout(new BorderLayout());
    }

    /**
     * A null title becomes the empty string before the emulator is initialised. The result is
     * always false.
     */
    public boolean openSession()
    {
        if (title == null)
        {
            title = "";
        }
        emulator.reset();
        return false;
    }

    public void resumeEmulator()
    {
        emulator.update();
    }

    public void suspendEmulator()
    {
        emulator.flush();
    }

    public void setWidth(int width)
    {
        currentColumns = width;
    }

    public abstract void refresh();

    //	------------------- Cursor positioning -------------------

    /**
     * Sets the cursor on the visual terminal.
     *
     * @param x
     * @param y
     */
    public abstract void setCursorPosition(int x, int y);

    public abstract int getCursorX();

    public abstract int getCursorY();

    /**
     * gets the offset of the cursor from the left...
     *
     */
    public int getLeftMargin()
    {
        return 0;
    }

    /**
     * gets the offset of the cursor from the top...
     *
     */
    public int getTopMargin()
    {
        return 0;
    }
    // ----------------------------- Line requesting methods --------------------------------------------

    /**
     * Returns a display line by number.
     *
     * @param line
     */
    public abstract DisplayLine getLine(int line);

    public abstract DisplayLine getLine(int line, boolean create);

    public void setCurrentBuffer(KeyboardHandler b)
    {
        currentBuffer = b;
    }

    /**
     * While a swap is in effect, the saved buffer is the active one, not its replacement.
     */
    public KeyboardHandler getActiveBuffer()
    {
        if (savedBuffer == null)
        {
            return currentBuffer;
        }
        return savedBuffer;
    }

    /**
     * Replaces the current buffer with the given one and returns the old
     * current buffer.
     *
     * @return
     */
    public KeyboardHandler swapBuffer(KeyboardHandler r)
    {
        // Only one level is kept, so a second swap before restoreBuffer overwrites the first saved
        // buffer.
        savedBuffer = currentBuffer;
        currentBuffer = r;
        return savedBuffer;
    }

    /**
     * Restores the currentBuffer that was swapped out by a call to swapBuffer
     */
    public void restoreBuffer()
    {
        // Without a preceding swap this leaves currentBuffer null.
        currentBuffer = savedBuffer;
        savedBuffer = null;
    }

    public void setDataSource(DisplayConfig c)
    {
        dataSource = c;
    }

    public DisplayConfig getDataSource()
    {
        return dataSource;
    }

    public Cursor getTextCursor()
    {
        return cursor;
    }

    // --------------------------------------- The scrollbar designated for scrolling the screen
    public void setScrollbar(ScrollPanel sb)
    {
        scrollbar = sb;
    }

    public ScrollPanel getScrollbar()
    {
        return scrollbar;
    }

   
    public FontTable getFontMetrics()
    {
        return glyphMetrics;
    }

    public abstract void drawRow(DisplayLine line, int w, int count, int x, int y,
            Graphics graphics, boolean allowFastCopy);

    public abstract void updateView();

    /**
     * Force a complete redraw of the display.
     */
    public abstract void redraw();

    /**
     * Returns the character buffer being displayed.
     */
    public abstract DisplayBuffer getBuffer();

    /**
     * Erases the region from the upper left (row1, col1) to the lower right (row2, col2) corner.
     */
    public abstract void clear(int row1, int col1, int row2, int col2);

    /**
     * Height in pixels of a row or line; here every row has the font's height.
     */
    public int getRowHeight(int row)
    {
        return getFontHeight();
    }

    public int getRowHeight(DisplayLine line)
    {
        return getFontHeight();
    }

    /**
     * Width in pixels of the characters on a row or line; here the font's width.
     */
    public int getCharWidth(int row)
    {
        return getFontWidth();
    }

    public int getCharWidth(DisplayLine line)
    {
        return getFontWidth();
    }

    public abstract boolean isBusy();

    /**
     * Removes the panels' contents and drops the references held by this
     * canvas.
     */
    public void releaseResources()
    {
        // The panels are emptied before being dropped, which detaches the components they hold,
        // including this canvas.
        if (southPanel != null)
        {
            southPanel.removeAll();
            southPanel = null;
        }
        if (centerPanel != null)
        {
            centerPanel.removeAll();
            centerPanel = null;
        }
        inputHandler = null;
        helper = null;
        currentBuffer = null;
        savedBuffer = null;
        dataSource = null;
        scrollbar = null;
        cursor = null;
        glyphMetrics = null;
        app = null;
        telnet = null;
        telnetClient = null;
        bounds = null;
        emulator = null;
        backgroundColor = null;
        keyHandler = null;
        keyListener = null;
        container = null;
        blinker = null;
        charSets = null;
    }

    public abstract int getEmulationId();

    public abstract String getHostName();

    public abstract String getDefaultTitle();

    public abstract String getCharset();

    public abstract SessionPanel getSettings();

    public Panel getCenterPanel()
    {
        return centerPanel;
    }

    public Panel getSouthPanel()
    {
        return southPanel;
    }


    /**
     * Tracks current position within virtual canvas for scrolling purposes.
     */

    public CharacterSets getCharacterSets()
    {
        return charSets;
    }

    /**
     * Draws the characters without their trailing spaces.
     *
     * @param c
     * @param offset
     * @param len
     * @param x
     * @param y
     * @param g
     */
    public void drawTrimmedChars(char[] c, int offset, int len, int x, int y,
            Graphics g)
    {
        // Counts trailing spaces from the end. For example, "ab  " with len 4 draws only 2 chars,
        // and an all-space run draws nothing.
        int exceed = 0;
        for (int i = len; i > 0; i--)
        {
            if (c[offset + (i - 1)] == ' ')
            {
                exceed++;
            } else
            {
                break;
            }
        }
        len -= exceed;
        if (len != 0)
        {
            g.drawChars(c, offset, len, x, y);
        }
    }

    /**
     * Draws the characters with x as the left edge and y + ascent as the baseline. Unless
     * allAtOnce is set, each character is drawn alone in its own cell of width pixels, so spaces
     * anywhere are skipped. The height and colour are not used here.
     */
    public void drawText(char[] c, int offset, int len, int x, int y, int width, int ascent,
            int height, int color, Graphics g, boolean allAtOnce)
    {
        if (!allAtOnce)
        {
            for (int i = 0; i < len; i++, x += width)
            {
                drawTrimmedChars(c, offset + i, 1, x, y + ascent, g);
            }
        } else
        {
            drawTrimmedChars(c, offset, len, x, y + ascent, g);
        }
    }

    /**
     * Clips the graphics to the text area, width pixels per column of the current width, from
     * offsetX. The clip is set once until it is turned off, which restores the stored bounds.
     */
    protected void setClip(boolean on, int width, Graphics g)
    {
        if (on)
        {
            if (clipRect == null)
            {
                clipRect = new Rectangle(offsetX, bounds.y, width * getWidth(), bounds.height);
                g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
            }
        } else if (clipRect != null)
        {
            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
            clipRect = null;
        }
    }

    /**
     * Copies the line into screenLine and widens the run from start to end so that it does not
     * split a two-cell character of the current character set. A pair that the set decodes has
     * its left cell copied to the right half and both halves marked; a lead byte without a valid
     * pair, or an invalid single byte, becomes a space. For a set of more than two bytes the
     * font's wide characters are copied to the cell on their right. The result holds the new
     * start and end. last must be a cell index of the line.
     */
    protected int[] getRunBounds(DisplayLine line, int start, int end, int last)
    {
        int i;
        screenLine.clear();
        screenLine.removeFlags(-1);
        screenLine.addFlags(line.getFlags());
        for (i = 0; i < line.getWidth(); i++)
        {
            screenLine.getCell(i).copyFrom(line.getCell(i));
        }

        CharacterSet charset = charSets.getConverter();
        int width = charset.getWidth();
        if (width == 2)
        {
            if (end < last)
            {
                end++;
            } else if (start > 0)
            {
                start--;
            }
            char[] pair = new char[2];
            for (i = 0; i <= last; i++)
            {
                // The current cell goes in slot 1 and the following cell in slot 0.
                pair[1] = line.getCell(i).getCharacter();
                if (charset.isLeadByte(pair[1]))
                {
                    if (i == last)
                    {
                        break;
                    }
                    if (start == i + 1)
                    {
                        start--;
                    }
                    if (end == i && i < last)
                    {
                        end++;
                    }
                    pair[0] = line.getCell(i + 1).getCharacter();
                    if (charset.decodeSequence(pair) != 0xFFFD)
                    {
                        // The right half takes the left half's attributes and keeps its own byte.
                        screenLine.getCell(i + 1).copyFrom(screenLine.getCell(i));
                        screenLine.getCell(i + 1).setCharacter(pair[0]);
                        screenLine.getCell(i).addAttributes(0x30000000);
                        screenLine.getCell(i + 1).addAttributes(0x50000000);
                        i++;
                    } else
                    {
                        screenLine.getCell(i).setCharacter(' ');
                    }
                } else if (!charset.isSingleByte(pair[1]))
                {
                    screenLine.getCell(i).setCharacter(' ');
                }
            }
        } else if (width > 2)
        {
            if (end < last && glyphMetrics.isWide(screenLine.getCell(end).getCharacter()))
            {
                end++;
            }
            if (start > 0 && glyphMetrics.isWide(screenLine.getCell(start - 1).getCharacter()))
            {
                start--;
            }
            for (i = 0; i < last; i++)
            {
                if (glyphMetrics.isWide(screenLine.getCell(i).getCharacter()))
                {
                    screenLine.getCell(i + 1).copyFrom(screenLine.getCell(i));
                }
            }
        }
        return new int[] { start, end };
    }

    /**
     * Allows a down-stream canvas to grab the app for direct access if needs
     * be.
     *
     * @return
     */
    public TeemWorldApp getApp()
    {
        return app;
    }

    public KeyDispatcher getKeyListener()
    {
        return keyListener;
    }

    public ColorPalette getEmulator()
    {
        return emulator;
    }


    public void setInputHandler(StatusHolder sh)
    {
        inputHandler = sh;
    }

    public StatusHolder getInputHandler()
    {
        return inputHandler;
    }

    public void setHelper(TerminalBase T)
    {
        helper = T;
    }

    public TerminalBase getHelper()
    {
        return helper;
    }

    public void setFixedSize(boolean s)
    {
        fixedSize = s;
    }

    public boolean isFixedSize()
    {
        return fixedSize;
    }

    public void setOffsetX(int offset)
    {
        offsetX = offset;
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetY(int offset)
    {
        offsetY = offset;
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    /**
     * SetSpacing; does nothing here.
     *
     * @param s
     */
    public void setSpacing(int s)
    {
    }

    public void setBackgroundColor(Color c)
    {
        backgroundColor = c;
        setBackground(c);
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public int getFontHeight()
    {
        return glyphMetrics == null ? 0 : glyphMetrics.getHeight();
    }

    public int getFontWidth()
    {
        return glyphMetrics == null ? 0 : glyphMetrics.getWidth();
    }

    public int getFontAscent()
    {
        return glyphMetrics == null ? 0 : glyphMetrics.getAscent();
    }

    /**
     * Blocks until the blinker thread has left its loop. A thread that is not alive is left alone
     * and the reference is kept.
     */
    public void stopBlinker()
    {
        if (blinker != null && blinker.isAlive())
        {
            blinker.waitForStop();
            blinker = null;
        }
    }

    /**
     * A title equal to the default title is stored as empty. s must not be null.
     */
    public void setTitle(String s)
    {
        title = "";
        if (!s.equals(this.getDefaultTitle()))
        {
            title = s;
        }
    }

    public boolean isReshape()
    {
        return reshape;
    }

    /**
     * Replays bounds that setBounds deferred while the canvas was busy. Clearing reshape first
     * means that, if still busy, setBounds records the deferral again.
     */
    public synchronized void applyReshape()
    {
        reshape = false;
        setBounds(newX, newY, newWidth, newHeight);
    }

    /**
     * Centres the grid on the narrow column count and screenSize. For example, w of 800 with
     * 9-pixel glyphs over 80 columns leaves 80 pixels, so offsetX is 40. A grid larger than the
     * canvas gets offset 0, never a negative offset.
     */
    public void updateOffsets(int w, int h)
    {
        int charWidth = w - (glyphMetrics.getWidth() * baseColumns);
        if (charWidth <= 0)
        {
            offsetX = 0;
        } else
        {
            offsetX = charWidth / 2;
        }

        int charHeight = h - (glyphMetrics.getHeight() * screenSize);
        if (charHeight <= 0)
        {
            offsetY = 0;
        } else
        {
            offsetY = charHeight / 2;
        }
    }

    // Selects a font size that fits the character grid into the bounds
    public void recalculateGrid()
    {
        // Needs glyphMetrics once bounds is set. A current width other than the narrow or wide
        // count sizes cells by itself; otherwise cells follow the narrow count. For example, 800 /
        // 80 gives 10 pixels wide, and 500 / 24 gives 20 pixels high.
        if (bounds != null)
        {
            int adjstWidth = bounds.width / (getWidth() != baseColumns
                    && getWidth() != fallbackColumns ? getWidth() : baseColumns);
            int adjstHeight = bounds.height / screenSize;
            glyphMetrics.select(adjstHeight, adjstWidth);
        }
    }

    public boolean canScroll()
    {
        return false;
    }

    public int getScrollOffset()
    {
        return 0;
    }

    /**
     * Sets the painting flag for the Canvas.
     *
     * @param a
     */
    public void setPainting(boolean a)
    {
        painting = a;
    }

    public boolean isPainting()
    {
        return painting;
    }

    /**
     * Returns the previous value so callers can restore it after a temporary change, as copyRegion
     * and setBounds do.
     */
    public boolean setAutoRepaint(boolean repaint)
    {
        boolean old = autoRepaint;
        autoRepaint = repaint;
        return old;
    }

    public boolean isAutoRepaint()
    {
        return autoRepaint;
    }

    public void setRepainting(boolean a)
    {
        repainting = a;
    }

    public boolean isRepainting()
    {
        return repainting;
    }

    public void setLocked(boolean l)
    {
        locked = l;
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Copies the visual region of rows srow..erow and columns scol..ecol,
     * shifted by "prow" rows and "pcol" columns. If "clear" is true the shift
     * is done one pixel at a time, clearing the vacated edge.
     */
    public void copyRegion(int srow, int erow, int scol, int ecol,
            int prow, int pcol, boolean clear)
    {

        // Limit the shift to the size of the region.
        if (prow > (1 + erow - srow))
        {
            // Only a positive shift is clamped. A region of rows 2 to 4 spans 3 rows, so a shift
            // of 5 becomes 3.
            prow = 1 + erow - srow;
        }
        if (pcol > (1 + ecol - scol))
        {
            pcol = 1 + ecol - scol;
        }

        // The cursor is hidden and auto repaint suspended so that neither draws into the area
        // being copied. Both are restored at the end.
        boolean oldShow = (cursor != null) ? cursor.show(false) : false;
        boolean oldState = setAutoRepaint(false);
        int cw = glyphMetrics.getWidth();

        // Scale the character width for lines using the wide column count.
        cw = getWidth(srow) == fallbackColumns ? cw * baseColumns / fallbackColumns : cw;
        // With 10-pixel glyphs, 80 narrow and 132 wide columns, a wide line uses 10 * 80 / 132 = 6
        // pixels per cell after integer truncation.
        int cx = scol * cw + offsetX;
        int ch = glyphMetrics.getHeight();
        int cy = srow * ch + offsetY;
        int wid = (1 + ecol - scol) * cw;
        int high = (1 + erow - srow) * ch;

        int dy = prow * ch;
        int dx = pcol * cw;
        // A negative shift moves the source start forward so the copy stays inside the region. In
        // clear mode each step moves one pixel, so the source skips one pixel and the copy shrinks
        // by one.
        int sx = cx + (dx < 0 ? (clear ? 1 : -dx) : 0);
        int sy = cy + (dy < 0 ? (clear ? 1 : -dy) : 0);
        int copyWidth = wid - (clear ? (dx == 0 ? 0 : 1) : Math.abs(dx));
        int copyHeight = high - (clear ? (dy == 0 ? 0 : 1) : Math.abs(dy));

        Graphics g = getGraphics();
        if (g != null)
        {
            if (clear)
            {
                // Unit steps per axis. The do-while loops run at least once, so an axis with no
                // shift still lets the other one move. Each step copies by one pixel and paints
                // the vacated edge in the background colour.
                int yinc = dy != 0 ? dy / Math.abs(dy) : 0;
                int xinc = dx != 0 ? dx / Math.abs(dx) : 0;
                int dyy = dy;

                g.setColor(backgroundColor);

                do
                {
                    int dxx = dx;
                    do
                    {
                        // Columns move only in the first pass and rows only in the first step of
                        // each pass; an axis that does not move is copied whole.
                        int stepX = dyy == dy ? xinc : 0;
                        int stepY = dxx == dx ? yinc : 0;
                        g.copyArea(stepX != 0 ? sx : cx, stepY != 0 ? sy : cy,
                                stepX != 0 ? copyWidth : wid, stepY != 0 ? copyHeight : high,
                                stepX, stepY);
                        if (prow < 0)
                        {
                            g.drawLine(cx, cy + high - 1, cx + wid, cy + high - 1);
                        } else if (prow > 0)
                        {
                            g.drawLine(cx, cy, cx + wid, cy);
                        }
                        if (pcol < 0)
                        {
                            g.drawLine(cx + wid, cy, cx + wid, cy + high);
                        } else if (pcol > 0)
                        {
                            g.drawLine(cx, cy, cx, cy + high);
                        }
                        dxx -= xinc;
                    } while (dxx != 0);
                    dyy -= yinc;
                } while (dyy != 0);
            } else
            {
                g.copyArea(sx, sy, copyWidth, copyHeight, dx, dy);
            }
            // Flushes the drawing so the copied pixels appear before any later painting.
            getToolkit().sync();
            g.dispose();
        }
        if (oldShow)
        {
            cursor.show(oldShow);
        }
        setAutoRepaint(oldState);
    }

    public void onLineChanged(DisplayLine tl, int change)
    {
    }

    public void ringBell()
    {
        getToolkit().beep();
    }

    /**
     * Told of the page that the cell attributes select; does nothing here.
     */
    public void selectPage(int page)
    {
    }

    public KeyboardMacros getImagePool()
    {
        return imagePool;
    }

    /**
     * Draws a one bit per pixel bitmap scaled into the given pixel area.
     * Flag 2 doubles the width, flags 4 and 8 double the lines.
     */
    public static void drawBitmapBytes(
            int x, int y,
            int pixelWidth, int pixelHeight,
            byte[] bytebuf, int w, int h, int flags,
            boolean extpixelsbuggy,
            Graphics g)
    {

        int src = 0;
        byte[] formatted = bytebuf;
        // Flags 2, 4 and 8 (mask 0xe) need a reformatted copy; otherwise the caller's array is
        // read as is. Rows are packed most significant bit first, and each row starts on a byte
        // boundary.
        if ((flags & 0xe) != 0)
        {
            formatted = new byte[bytebuf.length * 2];
            if ((flags & 2) != 0)
            {
                int dst = 0;
                // Each source bit becomes two output bits, so source 1010 gives 11001100. pmask
                // advances only after every odd output bit.
                w *= 2;
                for (int line = 0; line < h; line++)
                {
                    int pmask = 0x80;
                    int opmask = 0x80;
                    for (int b = 0; b < w; b++)
                    {
                        if ((bytebuf[src] & (byte) pmask) != 0)
                        {
                            formatted[dst] |= (byte) opmask;
                        }
                        // Get other pixel of segment.
                        opmask >>>= 1;
                        if (opmask == 0)
                        {
                            opmask = 0x80;
                            dst++;
                        }
                        if (((b) & 1) != 0)
                        {
                            pmask >>>= 1;
                            if (pmask == 0)
                            {
                                pmask = 0x80;
                                src++;
                            }
                        }
                    }
                    // Skips the padding bits of the last byte so the next row starts aligned.
                    if ((w) % 8 != 0)
                    {
                        dst++;
                    }
                    if ((w / 2) % 8 != 0)
                    {
                        src++;
                    }
                }
            } else
            {
                System.arraycopy(bytebuf, 0, formatted, 0, bytebuf.length);
            }
            if ((flags & 0xc) != 0)
            {
                // Flag 4 takes the upper half of the rows, otherwise the lower half from row h /
                // 2, and writes each of those rows twice. For example, with h of 10 and 2 bytes
                // per row, flag 8 starts at byte 10 and yields rows 5,5,6,6 and so on up to 9,9.
                byte[] lines = new byte[formatted.length];
                int dst = 0;
                int start = 0;
                int ofs = (w + 7) / 8;
                int count = h / 2;
                int b = (flags & 4) != 0
                        ? 0 : ofs * count;
                if ((h & 1) != 0)
                {
                    count++;
                }

                while (start < count)
                {
                    for (int c = 0; c < 2; c++)
                    {
                        for (int d = 0; d < ofs; d++)
                        {
                            lines[dst++] = formatted[b + d];
                        }
                    }
                    b += ofs;
                    start++;
                }
                formatted = lines;
            }
        }

        // Go through the bytes and see what lines they form
        int index = 0;
        // Each run of set bits in a bitmap row becomes one horizontal line, scaled from w bits to
        // pixelWidth pixels.
        for (int i = 0; i < h; i++)
        {

            int startBit = -1;
            int totalBits = 0;
            boolean paintingLine = false;
            int mask = 0x80;
            for (int b = 0; b < w; b++)
            {
                if ((formatted[index] & (byte) mask) != 0)
                {
                    if (startBit == -1)
                    {
                        // With w of 8 and pixelWidth of 16, bit 3 starts at x + 6.
                        startBit = x + b * pixelWidth / w;
                    }
                    totalBits++;
                    paintingLine = true;
                } else if (paintingLine)
                {
                    int row = y + i * pixelHeight / h;
                    // Length from the first to the last pixel. drawLine includes both ends, so 3
                    // bits at that scale give 4, which covers 5 pixels.
                    int wide = (totalBits - 1) * pixelWidth / w;
                    if (extpixelsbuggy && w > pixelWidth && wide > 0 && pixelWidth % wide != 0)
                    {
                        wide--;
                    }
                    drawHLine(startBit, row, wide, g);
                    if (i < pixelHeight - 1)
                    {
                        // Repeats the line down to the start of the next row, so a bitmap row
                        // drawn at 10 rows into 20 pixels is 2 pixels thick.
                        int thickness = y + (i + 1) * pixelHeight / h;
                        if (thickness - row > 1)
                        {
                            while (++row < thickness)
                            {
                                drawHLine(startBit, row, wide, g);
                            }
                        }
                    }
                    paintingLine = false;
                    startBit = -1;
                    totalBits = 0;
                }

                mask >>>= 1;
                if (mask == 0)
                {
                    mask = 0x80;
                    index++;
                }
            }

            // Handles a run that reaches the end of the row. With extpixelsbuggy it stretches to
            // the area's right edge, x + pixelWidth - 1.
            if (paintingLine)
            {
                int row = y + i * pixelHeight / h;
                int wide = extpixelsbuggy ? (x + pixelWidth - startBit - 1)
                        : (totalBits - 1) * pixelWidth / w;
                if (wide < 0)
                {
                    wide = 0;
                }
                drawHLine(startBit, row, wide, g);
                if (i < pixelHeight - 1)
                {
                    int thickness = y + (i + 1) * pixelHeight / h;
                    if (thickness - row > 1)
                    {
                        while (++row < thickness)
                        {
                            drawHLine(startBit, row, wide, g);
                        }
                    }
                }
            }

            // Skips the padding bits of the row's last byte.
            if (w % 8 != 0)
            {
                index++;
            }
        }

    }

    private static void drawHLine(int x, int row, int wide, Graphics g)
    {
        g.drawLine(x, row, x + wide, row);
    }

    public void doConstruction(int tabSize, int fontSize, int fontStyle)
    {

        // Calls the extended construction with default properties.
        doConstruction(tabSize, fontSize, fontStyle, DEFAULT_ROWS, DEFAULT_ROWS - 1,
                NARROW_COLUMNS, WIDE_COLUMNS);
    }

    public void doConstruction(int fontSize, int fontStyle, int tabSize, int rows,
            int screenSize, int narrowWidth, int wideWidth)
    {

        this.baseColumns = narrowWidth;
        this.fallbackColumns = wideWidth;

        this.screenSize = rows;
        this.rows = screenSize;
        currentColumns = this.baseColumns;
        columns = this.baseColumns;

        // Requires init to have run first, since app, centerPanel and southPanel are used here.
        imagePool = new KeyboardMacros(app);
        keyListener = new KeyDispatcher();
        centerPanel.add("South", southPanel);
        centerPanel.add("Center", this);
        centerPanel.setBackground(app.getBackgroundColour());

        // The fonts are built from the default of the font list (a Courier or Monospaced
        // name), so that the settings dialog finds the current font in its choice.
        app.loadFontList();
        createFontCache(app.fontName);
        // Seeds bounds from the component's own size through super.getBounds, because getBounds
        // here returns the stored rectangle, which is null until this call. setBounds(x, y, w, h)
        // depends on it.
        setBounds(super.getBounds().width, super.getBounds().height);
        addKeyListener(keyListener);

        charSets = new CharacterSets(app);
        configureFocusKeys();
    }

    /**
     * On 1.4 or later, disable the focus traversal keys (tab and shift-tab) so that those keys
     * reach the terminal. The method is called by reflection, so the class also runs where it
     * does not exist; any failure leaves the default traversal keys.
     */
    public void configureFocusKeys()
    {
        String versionString = System.getProperty("java.version");
        int i = (versionString != null) ? versionString.indexOf(".") : -1;

        if ((i < 0 && versionString != null)
                || (i > 0 && (new Float(versionString.substring(0, i + 2)).floatValue() >= (float) 1.4)))
        {
            try
            {
                Class componentClass = Class.forName("java.awt.Component");
                Class parms[] = new Class[1];
                parms[0] = Boolean.TYPE;
                Method setFocusTraversalKeysEnabled =
                    componentClass.getMethod("setFocusTraversalKeysEnabled", parms);
                setFocusTraversalKeysEnabled.invoke(this, new Object[] { new Boolean(false) });
            } catch (NoSuchMethodException e)
            {
                // method doesn't exist; that's OK
            } catch (InvocationTargetException e1)
            {
                // method threw an exception; that's OK
            } catch (ClassNotFoundException e2)
            {
                // no such class; that's OK
            } catch (IllegalAccessException e3)
            {
                // illegal access exception; that's OK
            }
        }
    }

    /**
     * Replaces the fonts by those of the given name, for the narrow and wide column counts.
     */
    public void createFontCache(String name)
    {
        glyphMetrics = new FontTable(app, name, baseColumns, fallbackColumns);
    }

    /**
     * The character set mode that the automatic (national) choice selects: ISO Latin-1 with the
     * national sets. An emulation with a set of its own returns that one.
     */
    public int getTerminalMode()
    {
        return CharacterSets.MODE_ISO_LATIN_1;
    }

    public void doLayout()
    {
        setVisible(true);
        southPanel.doLayout();
        southPanel.setVisible(true);

        this.centerPanel.doLayout();
        this.centerPanel.setVisible(true);

        invalidate();
        southPanel.validate();
        centerPanel.validate();
    }
    // ------------------------ Layout Event Handlers ------------------------------

    public Rectangle getBounds()
    {
        // Overrides Component.getBounds with the stored size. x and y are always 0, and the result
        // is null before doConstruction and after releaseResources.
        return bounds;
    }

    /**
     * Returns the column width, that specifies how many columns may be filled
     * with content across the screen.
     *
     * @return int columns, the number of character positions in the line
     */
    public int getColumns()
    {
        return columns;
    }

    /**
     * Returns the column width, that specifies how many columns may be filled
     * with content across the screen.
     *
     * @return int columns, the number of character positions in the line
     */
    public int getColumns(int line)
    {
        return columns;
    }

    public Font getFont()
    {
        // Overrides Component.getFont. The result is null until doConstruction creates the glyph
        // metrics.
        return glyphMetrics == null ? null : glyphMetrics.getFont();
    }

    public boolean getPaused()
    {
        if (telnet != null)
        {
            // When a telnet is attached, it overrides and refreshes the local flag.
            paused = telnet.getPaused();
        }
        return this.paused;
    }

    /**
     * Gets the number of rows.
     *
     * @return int rows, the number of row lines associated with this screen
     */
    public int getRows()
    {
        return rows;
    }

    public int getScreenSize()
    {
        return screenSize;
    }

    /**
     * Returns the current number of columns.
     *
     * @return
     */
    public int getWidth()
    {
        // Overrides Component.getWidth and returns a column count, not pixels.
        return currentColumns;
    }

    /**
     * Returns the current number of columns for the given line.
     *
     * @param l
     * @return
     */
    public int getWidth(int l)
    {
        return this.currentColumns;
    }

    public void paint(Graphics g)
    {
        // CursorBlinker picks up and clears this flag, then asks for one more repaint once the
        // emulation is not busy.
        setPainting(true);
        if (g != null)
        {
            super.paint(g);
        }
    }

    public void setBounds(int w, int h)
    {
        // Stores the size only. The location stays at 0,0 and the component itself is not resized.
        bounds = new Rectangle(w, h);
    }

    public synchronized void setBounds(int x, int y, int w, int h)
    {
        // While busy the request is only recorded and applyReshape replays it. The latest request
        // wins.
        if (isBusy())
        {
            reshape = true;
            newX = x;
            newY = y;
            newWidth = w;
            newHeight = h;
        } else
        {
            // Needs bounds set, by doConstruction or setBounds(w, h). Only a change of width or
            // height is applied; a pure move does nothing.
            if (w != bounds.width || h != bounds.height)
            {
                // If cursor is showing then hide it.
                boolean cursorState = false;

                if (cursor != null)
                {
                    cursorState = cursor.show(false);
                }

                boolean r = setAutoRepaint(false);
                super.setBounds(x, y, w, h);
                bounds = new Rectangle(w, h);
                // The font is chosen for the new size before the offsets, because updateOffsets
                // reads the new glyph sizes.
                recalculateGrid();
                updateOffsets(w, h);

                // Show cursor or update state..
                if (cursorState)
                {
                    cursor.show(true);
                }
                setAutoRepaint(r);
            }
        }
    }

    /**
     * Sets the column width, that specifies how many columns may be filled with
     * content across the screen.
     *
     * @param c int columns, the number of character positions in the line
     */
    public void setColumns(int c)
    {
        this.columns = c;
    }

    public void setCursor(Cursor c)
    {
        cursor = c;
    }

    public void setPaused(boolean paused)
    {
        if (telnet != null)
        {
            // Forwards to the telnet when one is attached, and always keeps the local copy.
            telnet.setPaused(paused);
        }
        this.paused = paused;
    }

    /**
     * Sets the number of rows.
     *
     * @param rows int, the number of row lines associated with this screen
     */
    public void setRows(int rows)
    {
        this.rows = rows;
    }

    public void setSize(int s)
    {
        screenSize = s;
    }

    public void setSize(int w, int h)
    {
        // Routed through setBounds so a resize is deferred while busy and refits the grid.
        setBounds(getLocation().x, getLocation().y, w, h);
    }

    public void setSize(Dimension d)
    {
        setBounds(getLocation().x, getLocation().y, d.width, d.height);
    }

    public void update(Graphics g)
    {
        super.update(g);
    }

}
