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
import ralbetro.TeemWorld.Emulator.AACC;
import ralbetro.TeemWorld.Emulator.AACE;
import ralbetro.TeemWorld.Emulator.AACF;
import ralbetro.TeemWorld.Emulator.AACG;
import ralbetro.TeemWorld.Emulator.AACH;
import ralbetro.TeemWorld.Emulator.AACL;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.BitmapOps;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.utils.TelnetClient;

/** Base class for a Canvas which functions as
    a terminal display. */
public abstract class AbstractTerminalCanvas extends Canvas
{
    public static final int DEFAULT_WIDTH = 800;
    public static final int DEFAULT_HEIGHT = 500;
    public static final int DEFAULT_BUFFER_SIZE = 128;
    public static final int DEFAULT_SCREEN_ROWS = 25;
    public static final int DEFAULT_COLUMNS = 80;
    public static final int WIDE_COLUMNS = 132;
    private static final  String TELNET_NAME_KEY = "TelnetName";
    private AABR displayListener;     
    private AABE mouseListener;  
    private AABJ renderer, savedRenderer;   
    private AABC painter; 
    protected AABZ scrollbar; 
    protected AABW cursor;      
    private boolean hidden;     
    private boolean unused; 
    private int columns; 
    private int wideColumns;  
    private int screenRows;
    private int currentColumns;
    private int rows;
    private int columnCount;
    private int offsetX;
    private int offsetY;
    protected AACF glyphCache;
    protected TeemWorldApp app;
    private boolean painted;
    private boolean dirty = false; 
    private boolean locked = false;  
    protected Telnet telnet;
    protected TelnetClient telnetClient;
    private Rectangle currentBounds;
    private boolean updatesEnabled = true; 
    protected AACC terminal; 
    protected String name;
    private Color background; 
    protected AACL options; 
    protected AACG keyListener;  
    protected Panel southPanel;  
    protected Panel mainPanel; 
    protected Container container;  
    protected AABV refreshThread;  
    protected AACH attributes; 
    protected CharacterSets encoder;  
    protected Rectangle clipRect; 
    private boolean paused = false;  
    protected boolean reshape;  
    protected int newX;  
    protected int newY;  
    protected int newWidth;  
    protected int newHeight;   
    protected AABH scratchLine;  


    /** Initialize panels and container for the terminal canvas. */
    public void initPanels(TeemWorldApp pApp,
                           Container pContainer)
    {
        app = pApp;
        container = pContainer;
        southPanel = new Panel();
        southPanel.setLayout(new BorderLayout());
        mainPanel = new Panel();
        mainPanel.setLayout(new BorderLayout());
    }


    /** Get the terminal-related options for the canvas. */
    public AACL getOptions()  { return options; }



    /** Get the current renderer for the terminal canvas. */
    public AABJ getRenderer()  { return renderer; }


    /** Get the Telnet client. */
    public Telnet getTelnet()  { return telnet; }



    /** Start a terminal session. */
    public boolean startSession()
    {
        // Always returns false. A null name becomes empty before the terminal starts.
        if (name == null)  name = "";
        terminal.ABO();
        return false;
    }

    /** Suspends the terminal. */
    public void suspendTerminal ()
    {
        terminal.AEl();
    }	

    /** Resumes the terminal. */
    public void resumeTerminal()
    {
        terminal.AEm();
    }	



    /** Get a line from the buffer by line index. */
    public abstract AABH getLine(int idx);

    
    /** Get a line from the buffer by line index,
        optionally wrapping negative indexes. */
    public abstract AABH getLine(int idx,
                                 boolean wrapNegative);


    public abstract void refreshScreen();


    /** Sets the cursor position to (row, column)
        on the terminal screen. */     
    public abstract void setCursorPosition(int row,
                                           int column);


    /** Get the cursor row. */
    public abstract int getCursorRow();


    /** Get the cursor column. */
    public abstract int getCursorColumn();


    /** Get the left margin offset. */
    public int getLeftMargin()  { return 0; }

 
    /** Get the top margin offset. */
    public int getTopMargin()  { return 0; }



    /** Draw a line. */
    public abstract void drawLine(AABH line,
                                  int row, int column,
                                  int length, Graphics gc);

    /** Perform last-minute preparations for doing
        screen rendering. */
    public abstract void prepareRendering();


    /** Return true if terminal is currently busy. */
    public abstract boolean isBusy();
    


    /** If the new size isn't a multiple of the cache size, account for
        that here.  Pass in the actual size, not the size of the term
        emulator screen. */
    public void computeOffsets(int actualWidth, int actualHeight) 
    {
        // Leftover pixels are split evenly to center the grid, and never go negative. Example:
        // width 805 with 10-pixel glyphs and 80 columns leaves 5, so offsetX is 2.
        int extra = actualWidth - (glyphCache.getWidth() * columns);
        
        if (extra <= 0)  {
            offsetX = 0;
        } else {
            offsetX = extra / 2;
        }

        extra = actualHeight - (glyphCache.getHeight() * screenRows);
        if (extra <= 0)  {
            offsetY = 0;
        } else {
            offsetY = extra / 2;
        }
    }



    /** Recalc size when resized. */
    public void recomputeSize() 
    {
        // Does nothing until a size has been stored.
        if (currentBounds != null) {
            // A column count other than the narrow or wide setting sizes the cells itself. Wide
            // mode is sized as narrow so the glyph cell does not shrink. Example: 800 x 500 bounds
            // at 80 columns and 25 rows give 10 x 20 cells.
            int cols = (getCurrentColumns() != columns && getCurrentColumns() != wideColumns)
                ? getCurrentColumns() : columns;

            int newWidth = currentBounds.width / cols;
            int newHeight = currentBounds.height / screenRows;     
            // ALa takes height first, then width.
            glyphCache.ALa(newHeight, newWidth);
            computeOffsets(currentBounds.width, currentBounds.height);
        }
    }



    /** Return if the terminal has a current selection. */
    public boolean hasSelection()
    {
        return false;
    }
    

    /** Return the index of the selection start. */
    public int getSelectionStart() 
    {
        return 0;
    }


 
    /** Set the painted flag. */
    public void setPainted(boolean value)
    {
        painted = value;
    }


    /** Get the painted flag. */
     public boolean isPainted()
    {
     
        return painted;
    } 



    /** Enable or disable UI repaints; returns the previous setting. */
    public boolean setUpdatesEnabled(boolean value)
    {
	// Returns the old value so callers can turn repaints off and later restore exactly what was
	// there.
	boolean tVal = updatesEnabled;
	updatesEnabled = value;
	return  tVal;
    }

    /** Returns true if updates are enabled. */
    public boolean isUpdatesEnabled()
    {
 	return updatesEnabled;
    }

    
    /** Set if canvas is dirty. */
    public void setDirty(boolean value) 
    {
	dirty = value;
    }
  
    
    /** Get if canvas is dirty. */
    public boolean isDirty()
    {
        return dirty;
    }
 
        
    /* On 1.4 or later, disable the focus traversal keys (tab and
       shift-tab) so that those keys reach the terminal */
    public void configureFocusKeys()
    {
        String versionString = System.getProperty("java.version");
        int i = (versionString != null)
            ? versionString.indexOf(".") : -1;
        
        // Takes the major version and one following digit. "1.4.2" gives 1.4, and "11.0.2" gives
        // 11.0. A version string without a dot, such as "9", is taken as a later release.
        if ((versionString != null && i < 0)
            || (i > 0 && (new Float(versionString.substring(0,i+2))
                          .floatValue() >= (float)1.4))) {
            try {
                
                // Called by reflection so the class also runs where the method does not exist. Any
                // failure leaves the default traversal keys.
                Class componentClass = 
                    Class.forName("java.awt.Component");                    
                Class parms[] = new Class[1];
                parms[0] = Boolean.TYPE;
                
                Method setFocusTraversalKeysEnabled =
                    componentClass.getMethod("setFocusTraversalKeysEnabled",
                                             parms);
                Boolean principalValue = new Boolean(false);
                setFocusTraversalKeysEnabled.
                    invoke(this,new Object[] {principalValue});
                           
            } catch (NoSuchMethodException e) {
                // method doesn't exist; that's OK 
            } catch (InvocationTargetException e1) {
                // method threw an exception; that's OK 
            } catch (ClassNotFoundException e2){ 
                // no such class; that's OK 
            } catch (IllegalAccessException e3){
                // illegal access exception; that's OK
            }
        }
    }
    
    
    /** Release the resources held by this canvas. */
    public void cleanup()
    {
        if (southPanel != null) {
            southPanel.removeAll();
            southPanel = null;
        }
        
        if (mainPanel != null) {
            mainPanel.removeAll();
            mainPanel = null;
        }

        displayListener = null;
        mouseListener = null;
        renderer = null;
        savedRenderer = null;
        painter = null;
        scrollbar = null;
        cursor = null;
        glyphCache = null;
        // app is still needed here, so it is cleared only afterwards. cleanup reads app and
        // encoder without null checks, so it must run only once, after construction.
        app.AAE = null;
        app = null;
        telnet = null;
        telnetClient = null;

        currentBounds = null;
        terminal = null;
        background = null;
        options = null;
        keyListener = null;
        container = null;
        refreshThread = null;
        encoder.destroy();
        encoder = null; 
    }
    
    
    /** Get the number of cells in the terminal. */
    public abstract int getCellCount();
    
    /** Get the font name*/
    public abstract String getFontName();
	
    /** Get the preferred name of the terminal. */
    public abstract String getDefaultName();
    
    
    /** Get the secondary preferred name. */
    public abstract String getAltName();
    
    
    /** Return the key map to use with this terminal. */
    public abstract AACE getKeyMap();
    
    
    /** Get main panel. */
    public Panel getMainPanel()
    {
        return mainPanel;
    }
    
    
    /** Get south panel. */
    public Panel getSouthPanel()
    {
        return southPanel;
    }
     
    
    /** Update the font cache. */
    public void createFontCache(String name)
    {   
        glyphCache = new AACF(app, name, columns, wideColumns);
    }
    
    
    /** Get the font description */
    public String getFontDescription()
    {   
        return glyphCache.AJN();
        
    }
    
    
    /** Get the border width (for canvas). */
    public int getBorderWidth()
    {
        return 2;
    }
    
    
    /** Draw characters, skipping trailing spaces. */
    private void drawTrimmedChars(char[] text, int fromPos, int count,
                                  int row, int column, int width,
                                  int length, int underline, int underlineColor,
                                  Graphics graphics)
    {
        /* skip trailing spaces */
        int i = count;
        // An all-space span draws nothing.
        while (i > 0 && text[fromPos + i - 1] == ' ') {
            i--;
        }
        
        if (i != 0) {
            // Here row is used as the x position and column + length as the baseline y.
            graphics.drawChars(text, fromPos, i, row, column + length);
        }
    }
    
   
    
    /** Draw characters, based on the current rendering style. */
    public void drawChars(char[] text, int fromPos, int count,
                          int row, int column, int width,
                          int length, int underline, int underlineColor,
                          Graphics graphics, 
                          boolean useChrWidth)
    {  
        // draw one char at a time?

        if (!useChrWidth) {
            // Draws one char per fixed cell of width pixels. Spaces anywhere are skipped, not only
            // trailing ones.
            int x = row;
            for (int j = 0; j < count; j++, x += width) {
                drawTrimmedChars(text, fromPos + j, 1, x, column,
                                 width, length, underline, underlineColor,
                                 graphics);
            }
        } else /* draw all chars at once */
            drawTrimmedChars(text, fromPos, count, row, column,
                             width, length, underline, underlineColor,
                             graphics);
    }
     
    
    /** Get the parent app. */
    public TeemWorldApp getApp()
    {
        return app;
    }
    
    
    /** Get the encoder. */
    public CharacterSets getEncoder()
    {
        return encoder;
    }
    
    
    /** Get the key listener for the canvas. */
    public AACG getKeyListener()
    {
        return keyListener;
    }
    
    
    /** Get canvas terminal. */
    public AACC getTerminal()
    {
        return terminal;
    }
    
    
    /** Set the display listener for the viewport. */
    public void setDisplayListener(AABR listener)
    {
        this.displayListener = listener;
    }
    
    
    /** Get the display listener for the viewport. */
    public AABR getDisplayListener()
    {
        return displayListener;
    }
    
    
    /** Set the mouse listener for the viewport. */
    public void setMouseListener(AABE listener)
    {
        mouseListener = listener;
    }
    
    
    /** Get the mouse listener for the viewport. */
    public AABE getMouseListener()
    {
        return mouseListener;
    }
    
    
    /** Set the renderer for the viewport. */
    public void setRenderer(AABJ newRenderer)
    {
        renderer = newRenderer;
    }
    
    
    /** Get the saved renderer if there is one,
        otherwise the current renderer. */
    public AABJ getActiveRenderer()
    {
        // While a renderer is pushed, the saved one is reported as active.
        if (savedRenderer == null) {
            return renderer;
        }
        return savedRenderer;
    }

    
    /** Save the current renderer and make the new
        renderer current. Returns the saved renderer. */
    public AABJ pushRenderer(AABJ newRenderer)
    {
        // Only one level is kept. A second push overwrites the saved renderer.
        savedRenderer = renderer;
        renderer = newRenderer;
        return savedRenderer;
    }
    
    
    /** Restores a previously saved renderer
        (may restore null to the active renderer). */
    public void popRenderer()
    {
        // Without an earlier push this sets the renderer to null.
        renderer = savedRenderer;
        savedRenderer = null;
    }
    
    
    /** Set the viewport painter. */
    public void setPainter(AABC newPainter)
    {
        painter = newPainter;
    }
    
    
    /** Get the viewport painter. */
    public AABC getPainter()
    {
        return painter;
    }
    
    
    /** Get the terminal cursor. */
    public AABW getTerminalCursor()
    {
        return cursor;
    }
    
    
    /** Set the terminal scrollbar. */
    public void setScrollbar(AABZ scroll)
    {
        this.scrollbar = scroll;
    }
    
    
    /** Get the terminal scrollbar. */
    public AABZ getScrollbar()
    {
        return scrollbar;
    }
    
    
    /** Get the glyph cache. */
    public AACF getGlyphCache()
    {
        return glyphCache;
    }
    
    
    /** Set hidden flag. */
    public void setHidden(boolean value)
    {
        hidden = value;
    }
    
    
    /** Hidden test routine. */
    public boolean isHidden()
    {
        return hidden;
    }
    
    
    /** Set current columns. */
    public void setCurrentColumns(int number)
    {  
        currentColumns = number;
    }
    
    
    /** Get current columns for current display. */
    public int getCurrentColumns()
    {
        return currentColumns;
    }
    
    
    /** Get the current columns of the terminal;
        the row parameter is ignored here. */
    public int getCurrentColumns(int pass)
    {
        // The argument is ignored, so every row reports the same count. copyRegion relies on this
        // for its row check.
        return currentColumns;
    }
    
    
    /** Set x offset for viewport. */
    public void setOffsetX(int value)
    {
        offsetX = value;
    }
    
    
    /** Get x-offset for viewport. */
    public int getOffsetX()
    {
        return offsetX;
    }
    
    
    /** Set y offset for viewport. */
    public void setOffsetY(int value)
    {
        offsetY = value;
    }
    
    
    /** Get y offset for viewport. */
    public int getOffsetY()
    {
        return offsetY;
    }
    
    
    /** Set scroll position for viewport. */
    public void setScrollPosition(int value)
    {
    }
    
    
    /** Set background color for viewport. */
    public void setBackgroundColor(Color value)
    {
        // Kept separately because copyRegion fills vacated edges with it.
        background = value;
        setBackground(value);
    }
    
    
    /** Get the background color of the viewport. */
    public Color getBackgroundColor()
    {
        return background;
    }
    
    
    /** Get the character height from the glyph cache. */
    public int getCharHeight()
    {
        // Returns 0 when there is no glyph cache, for example after cleanup.
        return (glyphCache == null) ? 0 : glyphCache.getHeight();
    }
    
    
    /** Get the character width from the glyph cache. */
    public int getCharWidth()
    {
        return (glyphCache == null) ? 0 : glyphCache.getWidth();
    }
    
    
    /** Get the ascent from the glyph cache. */
    public int getAscent()
    {
        return (glyphCache == null) ? 0 : glyphCache.getAscent();
    }    
    
    
    /** Stop the thread which controls
        redrawing the terminal display. */    
    public void stopRefresh()
    {
        // The reference is cleared only when the thread is alive. A thread that has ended stays
        // referenced.
        if ( refreshThread != null ) {
            if (refreshThread.isAlive()) {
                refreshThread.AKO();
                refreshThread = null;
            }
        }
    }
    
    
    /** Set the custom name for this session; the
        default name leaves the custom name empty. */
    public void setCustomName(String sessionName)
    {
        name = "";
        // sessionName must not be null. A name equal to the default is stored as empty.
        if (!sessionName.equals(getDefaultName())) {
            name = sessionName;
        }
    }
    
    
    /** Get if a canvas reshaping is pending,
        i.e., if the reshape flag is on. */
    public boolean isReshapePending()
    {
        return reshape;
    }
    
    
    /** Apply the bounds for the new canvas size. */
    public synchronized void applyPendingBounds()
    {
        // The flag is cleared first. If the terminal is still busy, setBounds sets it again and
        // stores the bounds anew.
        reshape = false;
        setBounds(newX, newY, newWidth, newHeight);
    }
    
    
    /** Set the locked flag. */
    public void setLocked(boolean value)
    {
        locked = value;
    }
    
    
    /** Get the locked flag. */
    public boolean isLocked()
    {
        return locked;
    }
    
    
    /** Copy a region. */
    public void copyRegion(int fromRow, int toRow,
                           int fromColumn, int toColumn, 
                           int cntRows, int cntColumns,
                           boolean isMask)
    {
        /* cut selection to part remaining on screen after copy */
        if (cntRows > (toRow - fromRow + 1)) {
            cntRows = toRow - fromRow + 1;
        }
        if (cntColumns > (toColumn - fromColumn + 1)) {
            cntColumns = toColumn - fromColumn + 1;
        }
        
        // The cursor is hidden so its pixels are not copied along with the text. It is shown again
        // only if it was visible before.
        boolean cursorVisible = false;
        if (cursor != null) {
            cursorVisible = cursor.show(false);
        }
        
        // Repaints stay off during the copy, and the previous setting is restored at the end.
        boolean tUpdatesEnabled = setUpdatesEnabled(false);

        int charWidth = glyphCache.getWidth();
        // Rows at the wide column count use narrower cells. Example: a glyph width of 10 at 80 and
        // 132 columns gives 10 * 80 / 132 = 6 pixels, truncated.
        if (getCurrentColumns(fromRow) == wideColumns) {
            charWidth = charWidth * columns / wideColumns;
        }
        
        int charHeight = glyphCache.getHeight();
        
        int x1 = fromColumn * charWidth + offsetX;
        int y1 = fromRow * charHeight + offsetY;
        int w = (toColumn - fromColumn + 1) * charWidth;
        int h = (toRow - fromRow + 1) * charHeight;
        int y3 = cntRows * charHeight;
        int x3 = cntColumns * charWidth;
        
        // In non-mask mode the source rectangle is the region minus the shift, and for a left or
        // upward shift it starts that far in, so the moved pixels stay inside the region. Example:
        // a 10-column region at 10 pixels per cell moved left two columns gives x3 = -20, x2 = x1
        // + 20, w2 = 80, and copyArea lands it at x1.
        int x2 = x1 + (x3 < 0 ? (isMask ? 1 : -x3) : 0);
        int y2 = y1 + (y3 < 0 ? (isMask ? 1 : -y3) : 0);
        int w2 = w - (isMask ? ((x3 == 0) ? 0 : 1) : Math.abs(x3));
        int h2 = h - (isMask ? ((y3 == 0) ? 0 : 1) : Math.abs(y3));
        
        Graphics gc = getGraphics();  

        if (gc != null) {
            if (isMask) {
                // Mask mode moves the region one pixel per copyArea call and paints the vacated
                // edge in the background color after each step. A pure vertical move of y3 pixels
                // takes |y3| steps. The do-while loops always run once, so a zero count still
                // makes one call with a zero step.
                int incY = (y3 != 0) ? (y3 / Math.abs(y3)) : 0;
                int incX = (x3 != 0) ? (x3 / Math.abs(x3)) : 0;
                int incY3 = y3;
                gc.setColor(background);
                
                /* shift one pixel at a time, redrawing the vacated edge */
                do {
                    int incX3 = x3;
                    do {
                        try {
                            // Columns move only in the first pass and rows only in the first
                            // step of each pass; an axis that does not move is copied whole.
                            int stepX = (incY3 == y3) ? incX : 0;
                            int stepY = (incX3 == x3) ? incY : 0;
                            gc.copyArea((stepX != 0) ? x2 : x1, (stepY != 0) ? y2 : y1,
                                        (stepX != 0) ? w2 : w, (stepY != 0) ? h2 : h, stepX, stepY);
                            if (cntRows < 0) {
                                gc.drawLine(x1, y1 + h - 1, x1 + w, y1 + h - 1);
                            } else if (cntRows > 0) {
                                gc.drawLine(x1, y1, x1 + w, y1);
                            }
                            if (cntColumns < 0) {
                                gc.drawLine(x1 + w, y1, x1 + w, y1 + h);
                            } else if (cntColumns > 0) {
                                gc.drawLine(x1, y1, x1, y1 + h);
                            }
                        } catch (Exception ex) {
                        }
                        incX3 -= incX;
                    } while (incX3 != 0);
                    
                    incY3 -= incY;
                } while (incY3 != 0);
                
            } else {
                try {
                    gc.copyArea(x2, y2, w2, h2, x3, y3);
                } catch (Exception ex) {
                }
            }
            // Flushes the copies to the screen before the cursor is drawn again.
            getToolkit().sync();
            gc.dispose();
        }
        if (cursorVisible)
            cursor.show(cursorVisible);
        
        setUpdatesEnabled(tUpdatesEnabled);
    }

    
    /** Called for a line of the display; this default
        implementation does nothing. */
    public void onLineUpdated(AABH line, int lineIndex)
    {
        /* do nothing in default implementation */
    }

    
    /** Rings the bell. */
    public void ringBell()  { getToolkit().beep(); }
    
    
    /** Get the attributes object. */
    public AACH getAttributes()
    {
        return attributes;
    }
  
    
    /** Draw a bitmap based on the desired width & height
        at the given x & y position. */
    public static void drawBitmap(int x, int y,
                                  int width, int height,
                                  byte[] bitmap,
                                  int bitmapWidth,
                                  int bitmapHeight,
                                  int rendition,
                                  Graphics graphics)
    {
        /* bit 2: double width, scale the bitmap to twice its width */
        if ((rendition & 2) != 0) {
            bitmap = BitmapOps.AEr(bitmap, bitmapWidth, bitmapHeight,
                                                bitmapWidth * 2, bitmapHeight, false);
            bitmapWidth *= 2;
        }
        
        /* bits 4 and 8: double height */
        if ((rendition & 0xc) != 0) {
            bitmap = BitmapOps.AEr(bitmap, bitmapWidth, bitmapHeight,
                                                bitmapWidth, bitmapHeight * 2, false);
            /* bit 8 keeps the lower half of the doubled image */
            if ((rendition & 8) != 0) {
                int[] image = BitmapOps.AX2(bitmap, bitmapWidth, bitmapHeight * 2);
                int count;
                for (int row = 0; row < bitmapHeight; row++) {
                    for (int col = 0; col < bitmapWidth; col++) {
                        count = row * bitmapWidth + col;
                        image[count] = image[count + bitmapHeight * bitmapWidth];
                    }
                }
                bitmap = BitmapOps.AX3(image, bitmapWidth, bitmapHeight);
            }
        }
        
        byte[] bitmapChanged = BitmapOps.AEr(bitmap, bitmapWidth, bitmapHeight, width, height, false);
        
        int bdx = 0;
        
        // Bits are packed most significant first, and each row starts on a new byte. Example:
        // width 10 uses 2 bytes per row, and bdx is bumped once more after the row. For width 8
        // the mask wrap alone advances bdx.
        for (int line = 0; line < height; line++) {
            int mask = 0x80;
            int groupBegin = -1;
            int groupCount = 0;
            for (int col = 0; col < width; col++) {
                if ((bitmapChanged[bdx] & (byte)mask) != 0) {
                    if (groupBegin == -1) {
                        groupBegin = x + col;
                    }
                    groupCount++;
                } else if (groupCount != 0) {
                    // The width passed is one less than the pixel count because drawLine includes
                    // both end points. A 3-pixel run draws from x to x + 2.
                    drawHorizontalRun(groupBegin, y + line,
                                          groupCount - 1, graphics);
                    groupBegin = -1;
                    groupCount = 0;
                }
                
                mask = mask >>> 1;
                if (mask == 0) {
                    mask = 0x80;
                    bdx++;
                }
            }
            
            if (groupCount != 0) {
                drawHorizontalRun(groupBegin, y + line,
                                      groupCount - 1, graphics);
            }
            
            if (width % 8 != 0)  {
                bdx++;
            }
        }
    }
    
    
    /** Draw a bitmap based on the desired width & height
        at the given x & y position. */
    public static void drawBitmap(int x, int y,
                                  int destWidth, int destHeight,
                                  byte[] rawmap,
                                  int rawWidth, int rawHeight,
                                  int rendition, boolean clip,
                                  Graphics graphics)
    {
        int i = 0;
        byte[] bitmap;
        
        /* bit 2: double width; bits 4 and 8: double height */
        if ((rendition & 0xe) != 0) {
            // Twice the input length leaves room for the doubled width.
            bitmap = new byte[rawmap.length * 2];
            
            if ((rendition & 2) != 0) {
                rawWidth *= 2;
                int ox = 0;
                
                // Each source bit is written twice. The source mask advances only after odd output
                // columns. Example: rawWidth 5 becomes 10, and each row ends with one skipped byte
                // on both sides to reach the next row.
                for (int iy = 0; iy < rawHeight; iy++) {
                    int mask = 0x80;
                    int omask = 0x80;
                    for (int ix = 0; ix < rawWidth; ix++) {
                        if ((rawmap[i] & (byte)mask) != 0) {
                            bitmap[ox] |= (byte)omask;
                        }
                        
                        if ((omask >>>= 1) == 0) {
                            omask = 0x80;
                            ox++;
                        }
                        if (((ix&1) != 0) && ((mask >>>= 1) == 0)) {
                            mask = 0x80;
                            i++;
                        }
                    }
                    
                    /* trailing bits */
                    if (rawWidth % 8 != 0) {
                        ox++;
                    }
                    if ((rawWidth / 2) % 8 != 0) {
                        i++;
                    }
                }
            } else {
                System.arraycopy(rawmap, 0, bitmap, 0, rawmap.length);
            }
            
            if ((rendition & 0xc) != 0) {
                byte[] doubled = new byte[bitmap.length];
                // rowBytes rounds up, so width 10 gives 2 bytes. Bit 4 starts at the first row,
                // otherwise at the middle row. Example: rawHeight 9 starts the lower half at row 4
                // and copies 5 rows, each written twice.
                int rowBytes = (rawWidth + 7) / 8;
                int halfRows = rawHeight / 2;
                /* bit 4 starts at the upper half, otherwise the lower half */
                int oy = ((rendition & 4) != 0) 
                    ? 0 : halfRows * rowBytes;
                if ((rawHeight & 1) != 0) {
                    halfRows++;
                }
                
                int px = 0;
                int ox = 0;
                for (int iy = 0; iy < halfRows; iy++) {
                    for (int ix = 0; ix < 2; ix++) {
                        /* copy each row twice */
                        for (px = 0; px < rowBytes; px++) {
                            doubled[ox++] = bitmap[oy + px];
                        }
                    }
                    
                    // px equals rowBytes here, so this moves to the next source row.
                    oy += px;
                }
                bitmap = doubled;
            }
        } else {
            bitmap = rawmap;
        }
        
        int bdx = 0;
        for (int iy = 0; iy < rawHeight; iy++) {
            /* horizontal run position and length */
            int xStart = -1;
            int xLen = 0;
            int mask = 0x80;
            for (int ix = 0; ix < rawWidth; ix++) {
                if ((bitmap[bdx] & (byte)(mask)) != 0) {
                    if (xStart == -1) {
                        // Source column ix maps to x + ix * destWidth / rawWidth. Example:
                        // rawWidth 8 and destWidth 16 put column 3 at x + 6.
                        xStart = x + ix * destWidth / rawWidth;
                    }
                    ++xLen;
                } else if (xLen != 0) {
                    int py = y + iy * destHeight / rawHeight;
                    int runWidth = (xLen - 1) * destWidth / rawWidth;
                    // When shrinking with clip on, a run whose scaled width does not divide
                    // destWidth is cut by one pixel.
                    if (clip && rawWidth > destWidth && 
                        runWidth > 0 && destWidth % runWidth != 0) {
                        --runWidth;
                    }
                    
                    drawHorizontalRun(xStart, py, runWidth, graphics);
                    /* fill the scan lines up to the next source row */
                    int nextY = y + (iy + 1) * destHeight / rawHeight;
                    if (iy < destHeight - 1 && nextY - py > 1) {
                        while (++py < nextY) {
                            drawHorizontalRun(xStart, py, runWidth, graphics);
                        }
                    }
                    
                    xStart = -1;
                    xLen = 0;
                }
                if ((mask >>>= 1) == 0) {
                    mask = 0x80;
                    bdx++;
                }
            }
            
            // A run reaching the end of the row is flushed here. With clip on it extends to the
            // right edge at x + destWidth - 1, and it never goes below zero width.
            if (xLen != 0) {
                int py = y + iy * destHeight / rawHeight;
                int runWidth = clip ? 
                    x + destWidth - xStart - 1 
                    : (xLen - 1) * destWidth / rawWidth;
                if (runWidth < 0) {
                    runWidth = 0;
                }
                
                drawHorizontalRun(xStart, py, runWidth, graphics);
                int nextY = y + (iy + 1) * destHeight / rawHeight;
                if (iy < destHeight - 1 && nextY - py > 1) {
                    while (++py < nextY) {
                        drawHorizontalRun(xStart, py, runWidth, graphics);
                    }
                }
            }
            
            /* trailing bits */
            if (rawWidth % 8 != 0)  {
                bdx++;
            }
        }
    }
    
    
    /** As called from drawBitmap. */
    private static void drawHorizontalRun(int x, int y, 
                                          int width, Graphics gc)
    {
        // Draws a horizontal line covering width + 1 pixels, end points included.
        gc.drawLine(x, y, x + width, y);
    }
    
    
    /** Adjust double-width character cursor positions. */
    protected int[] adjustForWideChars(AABH scroll,
                                       int startPos, int endPos,
                                       int lengthi)
    {
        int i;
        
        // Works on scratchLine, a cell-by-cell copy of the given line, so the source line is left
        // unchanged.
        scratchLine.AHV();
        scratchLine.AHY(-1);
        scratchLine.AHX(scroll.AHa());
        
        for (i = 0; i < scroll.getWidth(); i++) {
            scratchLine.AHW(i)
                .AHA(scroll.AHW(i));
        }
        
        CharacterSet charset = encoder.getConverter();
        int ccs    = charset.getWidth();
        
        // Only charsets where getWidth returns more than 1 are adjusted. For other charsets the
        // positions are returned unchanged.
        if (ccs > 1) {
            if (ccs == 2) {
                // The range grows by one cell at the end, or at the start when the end is already
                // at lengthi.
                if (endPos < lengthi)
                    {
                        endPos++;
                    } else if (startPos > 0) {
                        startPos--;
                    }
                
                char[] tempChar = new char[2];
                // The loop reads cell i + 1 whenever i < lengthi, so lengthi must be a valid cell
                // index of the line.
                for (i = 0; i <= lengthi; i++) {
                    
                    // The current cell goes in slot 1 and the following cell in slot 0.
                    tempChar[1] = scroll.AHW(i).AHH();
                    
                    if (charset.isLeadByte(tempChar[1])) {
                        if (i == lengthi) {
                            break;
                        }
                        if (startPos == i + 1) {
                            startPos--;
                        }
                        
                        if (endPos == i && i < lengthi) {
                            endPos++;
                        }
                        
                        tempChar[0] = scroll.AHW(i + 1).AHH();
                        
                        /* valid two-cell char: copy the cell to the
                           right half and mark both halves */
                        if (charset.decodeSequence(tempChar) != 0xFFFD) {
                            scratchLine.AHW(i + 1)
                                .AHB(scratchLine.AHW(i));
                            scratchLine.AHW(i)
                                .AHD(0x30000000);	 
                            scratchLine.AHW(i + 1)
                                .AHD(0x50000000);
                            i++;
                        } else {
                            /* invalid pair: set this cell to space character */
                            scratchLine.AHW(i)
                                .AHC(' ');
                        }
                    } else if (!charset
                               .isSingleByte(tempChar[1])) {
                        /* if this char is invalid,
                           set this cell to space character */
                        scratchLine.AHW(i)
                            .AHC(' ');
                    }
                }
            } else {
                if (endPos < lengthi) {
                    if (glyphCache
                        .ALe(scratchLine.
                             AHW(endPos).AHH())) {
                        endPos++;
                    }
                }
                if (startPos > 0) {
                    if (glyphCache.
                        ALe(scratchLine.AHW(startPos - 1)
                            .AHH())) {
                        startPos--;
                    }
                }
                /* copy wide char cells to the cell on their right */
                for (i = 0; i < lengthi; i++) {
                    if (glyphCache.ALe(
                            scratchLine.AHW(i).
                            AHH())) {
                        scratchLine.AHW(i + 1)
                            .AHB(scratchLine.AHW(i));
                    }
                }
            }
        }
        
        // Slot 0 holds the adjusted start and slot 1 the adjusted end.
        int[] newCursor = new int[2];
        newCursor[0] = startPos;
        newCursor[1] = endPos;
        return newCursor;
    }
    
    
    /** Do construction work for a generic terminal canvas
        with the default rows and columns. */
    public void doConstruction(int width, int height, int buffer)
    {
        // The screen shows 25 rows, and rows is one fewer.
        doConstruction(width, height, buffer,
                       DEFAULT_SCREEN_ROWS, DEFAULT_SCREEN_ROWS-1,
                       DEFAULT_COLUMNS, WIDE_COLUMNS);
    }
    
    
    /** As with the simple doConstruction, except that you explicitly
        pass in the screen rows, rows, and default
        columns for the narrow and wide rendition. */
    public void doConstruction(int width, int height, int buffer, 
                               int pScreenRows, int pRows, 
                               int pColumns, int pWideColumns)
    {
        // initPanels must run first. This method uses app, mainPanel and southPanel.
        columns = pColumns; 
        wideColumns = pWideColumns;
        screenRows = pScreenRows;
        rows = pRows;
        
        /* assume non-double size for this for now */
        currentColumns = columns; 
        columnCount = columns;

        attributes = new AACH(app);
        keyListener = new AACG();
        
        mainPanel.add("South", southPanel);
        mainPanel.add("Center", this);
        mainPanel.setBackground(app.AA2());
        // Reads the real AWT bounds through super because getBounds is overridden and still null
        // here.
        setBounds(super.getBounds().width, super.getBounds().height);
        
        app.ABj();
        
        // Must come after the column counts are set, since the glyph cache is built from them.
        createFontCache(app.AAD);
        
        addKeyListener(keyListener);
        encoder = new CharacterSets(app);
        configureFocusKeys();
    }
  
    
    /** Run layout methods on itself and its child components. */
    public void doLayout()
    {
        // Makes this canvas and both panels visible, then validates the panels.
        setVisible(true);
        
        southPanel.doLayout();
        southPanel.setVisible(true);
        
        mainPanel.doLayout();
        mainPanel.setVisible(true);
        
        invalidate();
        southPanel.validate();
        mainPanel.validate();
    }

        
    /** Get current bounds. */
    public Rectangle getBounds()
    {
	// Returns the stored size rectangle, not the AWT bounds. It is null until a size has been
	// stored.
	return currentBounds;
    }
    
    
    /** Get allocated column width. */
    public int getColumns()
    {
 	return columnCount;
    }
    
    
    /** Get number of cols for display. */
    public int getColumns(int renditionIndex)
    {
 	return columnCount;
    }
    
    
    /** Get the font for this canvas. */
    public Font getFont()
    {
	return (glyphCache == null) ? null : glyphCache.getFont();
    }
    
    
    /** Get the list of font names. */
    public String[] getFontList()
    {
	return app.AAE;
    }
 

    /** Returns true if the connection is paused. */
    public boolean getPaused()
    {
        // The telnet setting, when present, overrides the local flag.
        if (telnet != null)  paused = telnet.getPaused();
        
        return paused;
    }
    
    
    /** Get canvas components rows. */
    public int getRows()
    {
        return rows;
    }
    
    
    /** Get the number of screen rows. */
    public int getScreenSize()
    {
        return screenRows;
    }

  
    /** Paint the canvas; this also sets the painted flag. */
    public void paint(Graphics gc)
    {
	// The flag is set even when no graphics context is given.
	setPainted(true);
	if (gc != null) {
	    super.paint(gc);
	}
    }
    
    
    /** Store the size of the canvas without resizing it. */
    public void setBounds(int width, int height)
    {
	// Stores the size only. The rectangle sits at 0,0, so getBounds always reports position 0,0.
	currentBounds = new Rectangle(width, height);
    }
    
    
    /** Resize the canvas. While the terminal is busy the
        new bounds are kept and applied later. */
    public synchronized void setBounds(int x, int y, int width, int height)
    {
	// While the terminal is busy the bounds are only recorded, and applyPendingBounds applies them
	// later. The method is synchronized with that one so the pending values are never
	// half-written.
	if (isBusy()) {
 	    reshape = true;
 	    newX = x;
 	    newY = y;
 	    newWidth = width;
 	    newHeight = height;
 	    return;
 	}
	
	// A call that only changes position, with the same size, does nothing. currentBounds must
	// already be set, which doConstruction does.
	if (width != currentBounds.width || height != currentBounds.height) {
	    /* make sure cursor disappears while we size this canvas */
	    boolean status = false;
	    if (cursor != null) {
		status = cursor.show(false);
	    }
	    
	    boolean tUpdatesEnabled = setUpdatesEnabled(false);
	    super.setBounds(x, y, width, height);
	    currentBounds = new Rectangle(width, height);
	    recomputeSize();
	    // recomputeSize has already computed offsets when bounds exist. This repeats it with the
	    // requested size.
	    computeOffsets(width, height);
	    
	    if (status) {
		cursor.show(status);
	    }
	    
	    setUpdatesEnabled(tUpdatesEnabled);
	}
    }

    
    /** Set or clear the clip region of the graphics. */
    protected void setClip(boolean onOrOff, int asciiAttr, Graphics graphics)
    {
	if (onOrOff) {
		if (clipRect == null) {	

		    Rectangle bounds = getBounds();
		    // asciiAttr is multiplied by the column count to give the clip width. The clip is set
		    // only once until it is turned off.
		    clipRect = new Rectangle(getOffsetX(), bounds.y, 
			asciiAttr * getCurrentColumns(), bounds.height);
		    graphics.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		}
	} else {
	    if (clipRect != null) {
		Rectangle bounds = getBounds();
		// Turning off restores the full stored bounds.
		graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		clipRect = null;
	    }
	}
    }
    
    
    /** Set number of columns for 'this' terminal. */
    public void setColumns(int value)
    {
	columnCount = value;
    }
    
    
    /** Set the cursor. */
    public void setCursor(AABW value)
    {
	cursor = value;
    }
    
    
    /** Pause the connection. */
    public void setPaused(boolean value)
    {
        if (telnet != null)  telnet.setPaused(value);
	paused = value;
    }
    

    /** Set canvas components rows. */
    public void setRows(int value)
    {
	rows = value;
    }
    
    
    /** Set the number of screen rows. */
    public void setSize(int value)
    {
	// Sets the number of screen rows, not a pixel size.
	screenRows = value;
    }
    
    /** Resize the canvas at its current location. */
    public void setSize(int width, int height)
    {
	setBounds(getLocation().x, getLocation().y,
		  width, height);
    }
    
    
    /** Resize the canvas at its current location. */
    public void setSize(Dimension size)
    {
	setBounds(getLocation().x, 
		  getLocation().y, 
		  size.width, size.height);
    }
    
    
    /**
     * Canvas.update clears the area and then calls paint.
     */
    public void update(Graphics gc)
    {
	super.update(gc);
    }
}
