package ralbetro.TeemWorld.VT100;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Display.Cursor;
import ralbetro.TeemWorld.Display.CursorBlinker;
import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.GlyphCache;
import ralbetro.TeemWorld.Display.PixelBuffer;
import ralbetro.TeemWorld.Display.TerminalCanvas;
import ralbetro.TeemWorld.Emulator.SessionPanel;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.utils.CellSet;

/**
 * Canvas for a VT100 screen of 25 rows in 80 or 132 columns. It can show an alternate screen in
 * place of the emulator's, and it repaints blinking cells on each blink tick.
 */
public class VT100Terminal2 extends TerminalCanvas {

    public static int ROWS = 25;
    public static final int COLUMNS_NARROW = 80;
    public static final int COLUMNS_WIDE = 132;
    //
    // Member data
    //
    private VT100Terminal emulator2;
    protected KeyHandler keyboard;
    private Vt100TelnetClient telnetHandler;
    private TerminalResponder tabStops;
    private Vt100ColorPalette keyMapper;
    /**
     * Holds one run of characters for paintRow, sized in doConstruction for the widest row.
     */
    private char[] lineBuffer;
    private GlyphCache glyphCache;
    private Toolkit toolkit;
    /**
     * True only while updateView is repainting blinking cells. paintRow blanks those cells only
     * while this is set.
     */
    private boolean painting2;
    /**
     * Stops repaintDirty from being entered again while it is already running.
     */
    private boolean updating; // Set while dirty cells are being repainted
    /**
     * Blink phase. updateView flips it on every call, even when its repaint pass is skipped.
     */
    private boolean blinkOn; // Toggled on every blink update
    //
    // Color data
    //
    private static final String DEFAULT_TYPE = "VT100";
    private Color foreground;
    private Color background;
    private Color altForeground;
    private Color altBackground;
    //
    // UI classes
    //
    private CellSet update;
    private Vt100Screen altBuffer;

    @Override
    public void init(TeemWorldApp app, Container container) {
        super.init(app, container);
        doConstruction(app);
    }

    @Override
    public void suspendEmulator() {
        // Resets the emulator's state without touching the canvas.
        emulator2.resetState();
    }

    @Override
    public void resumeEmulator() {
        super.resumeEmulator();

        // An emulator that is not initialized is reset before the cursor is homed.
        if (!emulator2.isInitialized()) {
            suspendEmulator();
        }

        setCursorPosition(0, 0);
    }

    @Override
    public void refresh() {

        // Reset the scroll region
        emulator2.setScrollRegion(0, 0);

        // Move the cursor to the upper left corner
        emulator2.setCursorPosition(0, 0);

        // Clear the screen
        emulator2.eraseScreen();

        if (scrollbar != null) {
            scrollbar.update(true);
        }

        // Only an alternate screen gets a full redraw here.
        if (getBuffer() instanceof Vt100Screen) {
            redraw();
        }
    }

    @Override
    public void setCursorPosition(int row, int column) {

        // Disable auto repaint and hide the cursor while it is moved
        boolean doUpdate = setAutoRepaint(false);
        // Hide the cursor so it is not drawn at an old place while the origin moves. It is shown
        // again only if it was showing before.
        boolean cursorShow = cursor != null ? cursor.show(false) : false;

        // The limits come from the application's emulation, not from emulator2. For example, with
        // 25 rows a row of 30 becomes 24 and a row of -3 becomes 0.
        int rows = app.getEmulation().getRows();
        int cols = app.getEmulation().getColumns();

        // Force the row and column into range
        if (row < 0) {
            row = 0;
        }

        if (row >= rows) {
            row = rows - 1;
        }

        if (column < 0) {
            column = 0;
        }

        if (column >= cols) {
            column = cols - 1;
        }

        emulator2.getScreen().setWindowOrigin(row, column);

        // Restore the autorepaint state
        setAutoRepaint(doUpdate);
        if (cursorShow) {
            cursor.show(true);
        }
    }

    /**
     * Return the cursor's row position in the current buffer.
     * 
     * @return row    Row number
     */
    @Override
    public int getCursorX() {
        // Note that the window X of the shown buffer is treated as the row.
        return getBuffer().getWindowX();
    }

    /**
     * Return the cursor's column position in the current buffer.
     * 
     * @return col    Column number
     */
    @Override
    public int getCursorY() {
        return getBuffer().getWindowY();
    }

    @Override
    public DisplayLine getLine(int offset) {
        return getLine(offset, false);
    }

    /**
     * Return the line on the display, at the offset from the start
     * of the display. Either the line itself or a local copy with the
     * graphic characters mapped can be returned.
     * 
     * @param offset    Offset of line in buffer
     * @param local     Return a local copy of line
     * @return          DisplayLine object
     */
    @Override
    public DisplayLine getLine(int offset, boolean local) {
        // The buffer line comes from the emulator's screen even when an alternate screen is on
        // view.
        DisplayLine myLine = emulator2.getScreen().getLine(offset);

        if (!local) {
            return myLine;
        }

        // Build a copy of the line with the graphic characters mapped
        DisplayLine newLine = new DisplayLine(emulator2.getBlankCell());
        // The copy keeps the line's size flags, so it keeps its double-width or double-height
        // layout.
        newLine.addFlags(myLine.getFlags());

        for (int i = 0; i < myLine.getWidth(); i++) {
            DisplayCell to = newLine.getCell(i);
            DisplayCell from = myLine.getCell(i);

            to.copyFrom(from);
            // The stored character is replaced by its mapped glyph, and bit 0x400000 is cleared.
            // The copy then reads as plain text rather than as a bitmap glyph.
            to.setCharacter(GlyphTable.mapGraphicChar(from));
            to.removeAttributes(0x400000);
        }

        return newLine;
    }

    @Override
    public void drawRow(DisplayLine line, int blank, int currentRow, int col, int cols,
            Graphics pen, boolean doBS) {
        // The blank and doBS arguments are not used by this canvas.
        paintRow(line, currentRow, col, cols, pen);
    }

    /**
     * Update a portion of a line
     * 
     * @param line      Line entry to draw
     * @param l         Row of the line on the display
     * @param col       Column on line to start painting
     * @param cols      Last column on line to be painted
     * @param pen       Graphics object for rendering text or null
     */
    public void paintRow(DisplayLine line, int l, int col, int cols, Graphics pen) {
        char buffer[] = lineBuffer;
        int lastAttr = -1;
        int length;
        int count;
        int maxPaintLen;
        boolean mustDispose = false;
        int cellHeight = glyphMetrics.getHeight();
        int cellWidth = glyphMetrics.getWidth();
        int ascent = glyphMetrics.getAscent();
        int flags = line.getFlags();
        line.hasMiscFlags();
        boolean wide = line.isMarked();
        line.isSelected();
        line.isHidden();

        // Without a caller's pen, the component's own Graphics is taken, and it is disposed after
        // the row is drawn.
        if (pen == null) {
            pen = getGraphics();
            mustDispose = true;
        }

        if (line != null && screenLine != null && pen != null && glyphMetrics.getFont() != null) {
            Font font;
            int charWidth, xoffset, penX, penY;
            int cellGap, maxCol;
            // The cursor is hidden while the row is drawn, and it is put back to its earlier state
            // afterwards.
            boolean cursorShowing = cursor.show(false);

            // The row is drawn from screenLine, a copy with the cells of each double-byte pair
            // marked, and the run is widened so that it does not split a two-cell character.
            int[] bounds = getRunBounds(line, col, cols, 131);
            col = bounds[0];
            cols = bounds[1];

            // maxCol is the last column that can be painted. On a double-wide line it is odd and
            // below half the width: 80 gives 39 and 132 gives 65. The count then clips the run to
            // that column. For example, col=10, cols=90 and maxCol=79 give 70 cells.
            if (wide) {
                maxCol = emulator2.getColumns();
                maxCol /= 2;
                if ((maxCol & 1) == 0) {
                    maxCol--;
                }
            } else {
                maxCol = emulator2.getColumns() - 1;
            }

            // Clip the paint operation
            count = (col + (cols - col)) > maxCol ? maxCol - col + 1 : cols - col
                    + 1;

            // Set up to paint a sequential run of characters
            charWidth = getCharWidth(line);
            xoffset = super.getOffsetX();
            // charWidth is already doubled for double-wide lines and narrowed in 132-column mode,
            // so penX lands on the start of the cell.
            penX = xoffset + col * charWidth;
            penY = super.getOffsetY() + l * cellHeight;

            cellGap = 0;
            maxPaintLen = emulator2.getColumns();
            font = getFont(flags);
            if (font != null) {
                pen.setFont(font);
                // A double-height line places the sized font's baseline from its own ascent
                cellGap = pen.getFontMetrics(font).getAscent();
            }

            // Plain characters go through the session's case mapper before they are drawn.
            CharacterSet mapper = charSets.getConverter();
            int spans = mapper.getWidth();
            int xAttr = 0, lastXAttr = 0, scale;
            boolean wideChar = false, lastWideChar = false, skipNext = false;
            char[] s2b = new char[2];
            length = 0;

            for (int i = 0; i < count; i++) {
                DisplayCell cell = screenLine.getCell(col++);

                // The right half of a wide character was drawn with its left half
                if (skipNext) {
                    skipNext = false;
                    continue;
                }

                char theChar = cell.getCharacter();
                int attr = cell.getAttributes();

                // With two bytes a character, the pair bits 0x70000000 are kept apart from the
                // attributes and split runs only where a pair starts or ends. Runs of pairs or of
                // wide characters take two cells a character.
                if (spans == 2) {
                    xAttr = attr & 0x70000000;
                }
                attr &= 0x8fffffff;
                if (spans > 2) {
                    wideChar = glyphMetrics.isWide(theChar);
                }

                // Blank out the text while blinking text is in its off phase
                if (painting2 && blinkOn) {
                    // In the blink pass, during the phase where blinkOn is set, the cell is drawn
                    // as a space. Clearing bit 0x400000 sends that space down the font path
                    // instead of the bitmap table.
                    theChar = ' ';
                    attr &= ~0x400000;
                }

                // A change of attributes ends the current run
                if (attr != lastAttr || (xAttr & 0x10000000) != (lastXAttr & 0x10000000)
                        || wideChar != lastWideChar) {

                    // Dump pending paint, and go to next position
                    if (length > 0) {
                        // Flush the run gathered so far with its own attributes. Then move the pen
                        // past it so the next run starts right after it.
                        scale = lastXAttr == 0 && !lastWideChar ? 1 : 2;
                        drawRun(buffer, lastAttr, flags, xoffset, penX,
                                penY, length, maxPaintLen, cellWidth, cellHeight, ascent,
                                charWidth * scale, cellGap, font, pen);

                        penX += length * charWidth * scale;
                        length = 0;
                    }

                    lastAttr = attr;
                    lastXAttr = xAttr;
                    lastWideChar = wideChar;
                }

                // Store the character
                buffer[length] = theChar;

                // Characters with bit 0x400000 index the bitmap glyph table, so they are stored
                // unmapped, as is a blinking cell's space.
                if ((lastAttr & 0x400000) == 0 && !(painting2 && blinkOn)) {
                    if (spans > 2) {
                        skipNext = glyphMetrics.isWide(theChar);
                    } else if (spans > 1 && (xAttr & 0x10000000) != 0) {
                        // The lead cell of a pair only keeps its byte; the trail cell stores the
                        // pair's one character.
                        if ((xAttr & 0x20000000) != 0) {
                            s2b[1] = theChar;
                            continue;
                        }
                        s2b[0] = theChar;
                        buffer[length] = (char) mapper.decodeSequence(s2b);
                    } else {
                        buffer[length] = mapper.mapInput(buffer[length]);
                    }
                }

                length++;
            }

            // The last run is never ended by an attribute change, so it is drawn here.
            if (length > 0) {
                scale = lastXAttr == 0 && !lastWideChar ? 1 : 2;
                drawRun(buffer, lastAttr, flags, xoffset, penX, penY,
                        length, maxPaintLen, cellWidth, cellHeight, ascent, charWidth * scale,
                        cellGap, font, pen);
            }

            // Push the drawing out to the screen before the cursor is restored.
            toolkit.sync();

            if (mustDispose) {
                pen.dispose();
            }

            // Restore the cursor
            cursor.show(cursorShowing);
        }
    }

    /**
     * Repaint the blinking cells and toggle the blink phase.
     */
    public void updateView() {

        // The pass is skipped if a blink pass is already running or if auto repaint is off.
        if (!painting2 && isAutoRepaint()) {
            painting2 = true;

            int col, cols = emulator2.getColumns();
            int l;
            boolean paintLine;
            int start = -1, end = -1;
            Graphics pen = getGraphics();
            DisplayBuffer buffer = getBuffer();

            // Only the first ROWS lines are scanned. Only lines marked dirty are searched for
            // blinking cells.
            for (l = 0; l < ROWS; l++) {
                DisplayLine line;
                paintLine = false;
                int attr, field;

                start = -1;
                end = -1;
                line = buffer.getLine(l);

                if (line.isDirty()) {
                    paintLine = true;

                    // Find the runs of blinking cells
                    for (col = 0; col < cols; col++) {
                        attr = line.getCell(col).getAttributes();
                        // Cells with bit 0x8000000 form the runs that the blink pass repaints.
                        field = attr & 0x8000000;

                        if (field != 0) {
                            if (start == -1) {
                                start = col;
                            }

                            end = col;
                        } else {
                            if (start != -1) {
                                end = col;
                                // A run ends at the first cell without the bit. For example,
                                // blinking cells 5..9 end at col 10, and columns 5 to 9 are
                                // painted.
                                drawRow(line, start, l, start, end - 1, pen, false);
                                start = -1;
                            }
                        }
                    }
                }

                //  Finish off a run reaching the end of the line
                if (start != -1) {
                    drawRow(line, start, l, start, cols - 1, pen, false);
                }

                if (!paintLine) {
                    line.removeFlags(1);
                }

            } // for

            if (pen != null) {
                pen.dispose();
            }

            painting2 = false;
        }

        // The phase is flipped after painting, so the next call draws the other phase.
        blinkOn = !blinkOn;
    }

    /**
     * Indicate whether the blinking cells are being repainted
     * 
     * @return      True while repainting
     */
    @Override
    public boolean isBusy() {
        return painting2;
    }

    /**
     * Return the emulation id
     * 
     * @return      The VT100's id
     */
    @Override
    public int getEmulationId() {
        return TeemWorldApp.FIRST_EMULATION_ID;
    }

    /**
     * Retrieve the host name reported by the emulator
     * 
     * @return      Emulation type name
     */
    @Override
    public String getHostName() {
        return DEFAULT_TYPE;
    }

    /**
     * Retrieve a default title for this emulator
     * 
     * @return      Name given to the default session
     */
    @Override
    public String getDefaultTitle() {
        return title != null && !title.equals("") ? title : DEFAULT_TYPE;
    }

    /**
     * Get the type of characters handled by this emulator
     *
     * @return Charset name
     */
    public String getCharset() {
        return DEFAULT_TYPE;
    }

    /**
     * Create the panel via which the user can configure the
     * terminal emulator
     * 
     * @return          Panel containing the settings dialog
     */
    @Override
    public SessionPanel getSettings() {
        return new Vt100SettingsPanel(app);
    }

    /**
     * Return the height of the specified row, taking display attributes
     * into account
     * 
     * @param row       Row number
     * @return          Height of row in pixels
     */
    @Override
    public int getRowHeight(int row) {
        return getRowHeight(emulator2.getScreen().getLine(row));
    }

    /**
     * Return the height of the specified row, taking display attributes
     * into account
     * 
     * @param line      Line to check
     * @return          Height of row in pixels
     */
    @Override
    public int getRowHeight(DisplayLine line) {
        int cellHeight = getFontHeight();
        return !line.isSelected() && !line.isHidden() ? cellHeight : cellHeight * 2;
    }

    /**
     * Return the width in pixels of the characters on the cursor's line.
     */
    @Override
    public int getFontWidth() {
        DisplayBuffer buffer = emulator2.getScreen();

        if (buffer == null) {
            return 0;
        }

        return getCharWidth(buffer.getWindowX());
    }

    /**
     * Return the width in pixels of the characters on a row.
     * @param row        Row number
     */
    @Override
    public int getCharWidth(int row) {
        return getCharWidth(emulator2.getScreen().getLine(row));
    }

    /**
     * Return the width in pixels of the characters on a line.
     *
     * @param line      Line to check
     */
    @Override
    public int getCharWidth(DisplayLine line) {
        int charWidth = super.getFontWidth();

        // Narrow the cells in 132 column mode
        if (emulator2.getColumns() == COLUMNS_WIDE) {
            charWidth = charWidth * 80 / 132;
        }

        // Account for double-wide
        if (line.isMarked()) {
            charWidth *= 2;
        }

        return charWidth;
    }

    /**
     * Force a complete redraw of the display
     */
    @Override
    public void redraw() {
        cursor.show(false);
        setAutoRepaint(false);

        // Mark the whole display dirty and repaint it
        markDirty();
        emulator2.redraw();
    }

    /**
     * Mark the whole terminal canvas dirty.
     */
    public void markDirty() {
        update.setAll();
    }

    /**
     * Mark a row in the terminal canvas as changed
     *
     * @param row        Row number
     */
    public void markDirty(int row) {
        update.setRow(row);
    }

    /**
     * Mark a cell in the terminal canvas as changed
     *
     * @param row       Row number
     * @param col       Column number
     */
    public void markDirty(int row, int col) {
        update.setCell(row, col);
    }

    /**
     * Mark a range of columns in the terminal canvas as changed
     *
     * @param row       Row number
     * @param col1      Column number
     * @param col2      Column number
     */
    public void markDirty(int row, int col1, int col2) {
        update.setCellRange(row, col1, col2);
    }

    /**
     * Mark a region in the terminal canvas as changed
     *
     * @param row1      Row number
     * @param col1      Column number
     * @param row2      Row number
     * @param col2      Column number
     */
    public void markDirty(int row1, int col1, int row2, int col2) {
        update.setRegion(row1, col1, row2, col2);
    }

    /**
     * Synchronous redraw operation. This repaints the cells that have been
     * marked as dirty.
     */
    public void repaintDirty() {

        // Short circuit painting when the buffer is clean
        if (!update.isAnySet() || updating) {
            // Nothing is done when no cell is marked, or when a repaint is already in progress.
            return;
        }

        updating = true;

        // Don't propagate changes to the screen while we're painting it
        boolean autoRepaint = setAutoRepaint(false);
        // Auto repaint and the cursor are turned off during the pass, and both are restored to
        // their earlier state afterwards.
        boolean showCursor = cursor != null ? cursor.show(false) : false;

        Graphics screen = getGraphics();
        int col1;
        int col2;
        int cols = emulator2.getColumns();
        int insideField = -1;
        DisplayBuffer visibleScreen = getBuffer();

        // Only the first ROWS rows are tracked. Each marked row is split into runs of consecutive
        // marked cells.
        for (int row = 0; row < ROWS; row++) {
            insideField = -1;

            // Search through all of the cells in a changed row
            if (update.isRowSet(row)) {
                DisplayLine line = visibleScreen.getLine(row);

                for (col1 = 0; col1 < cols; col1++) {
                    line.getCell(col1);

                    // Record the start of a region to be repainted
                    if (update.isSet(row, col1)) {
                        if (insideField == -1) {
                            insideField = col1;
                        }
                    } else { // Outside repaint region

                        // If we've encountered a break, dump an update
                        if (insideField != -1) {
                            // col1 is the first unmarked cell, so the run ends one before it. For
                            // example, marks at 3..6 give a run of 3 to 6.
                            col2 = col1 > insideField ? col1 - 1 : insideField;
                            drawRow(line, insideField, row, insideField, col2, screen, false);
                            insideField = -1;
                        }
                    }
                } // for

                // Flush a region reaching the end of the line
                if (insideField != -1) {
                    col2 = cols - 1;
                    drawRow(line, insideField, row, insideField, col2, screen, false);
                }

            } // If row set

        } // for row

        if (screen != null) {
            screen.dispose();
        }

        // All marks are cleared once, after every row has been drawn.
        update.clearAll();

        // Restore the screen and cursor state
        setAutoRepaint(autoRepaint);
        if (showCursor) {
            cursor.show(true);
        }

        // The guard is released only at the end, so a nested call made during the pass does
        // nothing.
        updating = false;
    }

    //
    //  Lifecycle
    //
    /**
     * Resize the view for the current number of columns
     * 
     */
    private void resizeToColumns() {
        // The row count is fixed at ROWS. Only the column count follows the emulator.
        super.setRows(ROWS);
        super.setSize(ROWS);
        int columns = emulator2.getColumns();
        super.setColumns(columns);
        super.setWidth(columns);

        setColumns(columns);

        int x = getBounds().width;
        int y = getBounds().height;

        // Resize from scratch
        super.setBounds(0, 0);
        // The bounds are zeroed first and then the size is set back to the old width and height.
        // This makes the grid get rebuilt for the new column count.
        setSize(x, y);
        recalculateGrid();
    }

    /**
     * Return the character buffer being displayed
     * 
     * @return          Character buffer
     */
    @Override
    public DisplayBuffer getBuffer() {
        // An alternate screen, when present, takes the place of the emulator's screen for all
        // painting and cursor queries.
        return altBuffer != null ? altBuffer : emulator2.getScreen();
    }

    /**
     * Return the update tracker for this terminal canvas object
     */
    public CellSet getUpdateTracker() {
        return update;
    }

    /**
     * Exchange the foreground and background colors, and the alternate
     * foreground and background colors
     */
    public void swapColors() {
        // Both the main pair and the alternate pair are swapped. New Color objects are made for
        // each one.
        Color back;
        Color fore = new Color(foreground.getRed(), foreground.getGreen(),
                foreground.getBlue());

        foreground = new Color(background.getRed(), background.getGreen(),
                background.getBlue());
        background = new Color(fore.getRed(), fore.getGreen(), fore.getBlue());
        // Only the main background is pushed to the component.
        setBackground(background);
        back = new Color(altForeground.getRed(), altForeground.getGreen(),
                altForeground.getBlue());
        altForeground = new Color(altBackground.getRed(), altBackground.getGreen(),
                altBackground.getBlue());
        altBackground = new Color(back.getRed(), back.getGreen(), back.getBlue());
    }

    /**
     * Paint a run of characters sharing the same attributes
     */
    private void drawRun(char buffer[], int attr, int flags, int xoffset, int penX,
            int penY, int length, int charsToDraw, int cellWidth, int cellHeight,
            int ascent, int charWidth, int cellGap, Font font, Graphics pen) {
        int baseline;
        // Bit 0x1000000 selects the alternate foreground. The background is always the main one.
        Color fore = (attr & 0x1000000) != 0 ? altForeground : foreground;
        Color back = background;
        Color temp;

        // Reverse video
        if ((attr & 0x4000000) != 0) {
            // Bit 0x4000000 swaps the foreground and background for this run only.
            temp = new Color(fore.getRed(), fore.getGreen(), fore.getBlue());
            fore = new Color(back.getRed(), back.getGreen(), back.getBlue());
            back = new Color(temp.getRed(), temp.getGreen(), temp.getBlue());
        }

        // The background of the whole run is filled first, so the glyphs draw over cleared cells.
        pen.setColor(back);
        pen.fillRect(penX, penY, length * charWidth, cellHeight);

        pen.setColor(fore);

        // Bit 0x400000 takes priority over the line's size flags.
        if ((attr & 0x400000) != 0) {
            drawBitmapChars(buffer, penX, penY, flags, length, pen);
        } else if ((flags & 0xe) != 0) {
            // Lines with size flags (bits in 0xe) use a sized font when one exists. Without one,
            // they fall back to stretched glyph images.
            if (font != null) {
                if ((flags & 4) != 0) {
                    baseline = penY + cellGap;
                } else if ((flags & 8) != 0) {
                    baseline = penY + cellGap - cellHeight;
                } else {
                    baseline = penY + ascent;
                }

                // Restrict drawing to the line
                Graphics stringPen = pen.create();

                if (stringPen != null) {
                    // The clip starts at the canvas offset and spans charsToDraw cells, so
                    // enlarged glyphs cannot spill onto the next row.
                    stringPen.clipRect(xoffset, penY, charsToDraw * cellWidth,
                            cellHeight);
                    stringPen.drawChars(buffer, 0, length, penX, baseline);
                    stringPen.dispose();
                }
            } else {
                // Without a font, each glyph is rendered and stretched by hand.
                drawCharsAsImages(buffer, penX, penY, flags, length, fore, back, pen);
            }
        } else {
            // Plain lines are drawn a character a cell, with the baseline placed at the font
            // ascent, so a glyph wider than its cell does not push the rest of the run.
            for (int i = 0; i < length; i++) {
                pen.drawChars(buffer, i, 1, penX + i * charWidth, penY + ascent);
            }
        }

        // Underline
        if ((attr & 0x2000000) != 0) {
            // The underline is drawn at the baseline across every cell in the run.
            pen.drawLine(penX, penY + ascent, penX + (charWidth * length) - 1, penY
                    + ascent);
        }
    }

    /**
     * Draw characters as stretched glyph images, caching each glyph.
     * 
     * @param chars     Character data
     * @param x         Screen offset in x
     * @param y         Screen offset in y
     * @param flags     Line display flags
     * @param count     Number of characters to paint
     * @param fg        Foreground color
     * @param bg        Background color
     * @param pen       Graphics pen
     */
    public void drawCharsAsImages(char[] chars, int x, int y, int flags, int count,
            Color fg, Color bg, Graphics pen) {
        int width;
        int stretchHeight;
        Image glyph;
        int yoffset;
        int cols = emulator2.getColumns();
        Font font = glyphMetrics.getFont();
        int advance = glyphMetrics.getWidth();
        // In 132-column mode the cell is narrowed by 80/132, and double width (flag 2) doubles it.
        // For example, a width of 12 gives 7, or 14 when doubled.
        int baseWidth = cols == COLUMNS_WIDE ? glyphMetrics.getWidth() * 80
                / COLUMNS_WIDE : glyphMetrics.getWidth();
        int charWidth = (flags & 2) != 0 ? baseWidth * 2 : baseWidth;
        PixelBuffer wrapper;
        int height = glyphMetrics.getHeight();

        // Glyphs are cached by cell width, height, colours, line flags and character. Each cache
        // miss is rendered once and then stored.
        for (int i = 0; i < count; i++) {

            // The glyph is missing from the cache
            if ((glyph = glyphCache.getGlyph(charWidth, height, bg.getRGB(), fg.getRGB(), -1, flags, chars[i])) == null) {

                // Render the character at normal size
                PixelBuffer source = new PixelBuffer(this, advance, height);
                source.getImage();

                Graphics tmp = source.getGraphics();

                tmp.setColor(bg);
                tmp.fillRect(0, 0, advance, height);
                tmp.setColor(fg);
                tmp.setFont(font);
                // The character is first drawn at normal size on its own background, then scaled
                // below.
                tmp.drawChars(chars, i, 1, 0, tmp.getFontMetrics(font).getAscent());

                width = 0;
                stretchHeight = 0;
                yoffset = 0;

                // Stretch the character in the appropriate axis
                switch (flags & 0xe) {

                // Flag combinations 2, 4, 6, 8 and 10 each select a stretch. Any other value
                // leaves the source glyph unscaled.
                case 2:
                    width = charWidth;
                    stretchHeight = height;
                    break;

                case 4:
                    width = baseWidth;
                    stretchHeight = height * 2;
                    break;

                case 6:
                    width = charWidth;
                    stretchHeight = height * 2;
                    break;

                case 8:
                    width = baseWidth;
                    stretchHeight = height * 2;
                    // For 8 and 10, a nonzero yoffset shifts the doubled image up by one cell
                    // height, so only its lower half stays in the cell.
                    yoffset = height * baseWidth;
                    break;

                case 10:
                    width = charWidth;
                    stretchHeight = height * 2;
                    yoffset = height * charWidth;
                    break;

                default:
                    break;
                }

                // New glyph buffer
                if (width + stretchHeight != 0) {
                    // The target buffer is one cell high, so only half of a double-height image
                    // fits in it.
                    PixelBuffer glyphBuffer = new PixelBuffer(this, width, height);
                    Graphics dup = glyphBuffer.getGraphics();

                    // Stretch the image; the lower half is shifted up by a line
                    dup.drawImage(source.getImage(), 0, yoffset > 0 ? -height : 0,
                            width, stretchHeight, glyphBuffer);

                    // Wait until the scaled image is complete before it is cached and drawn.
                    glyph = glyphBuffer.getImage();
                    glyphBuffer.waitForImage(this, glyph);
                    wrapper = glyphBuffer;
                } else {
                    // With no stretch, the normal-size rendering is the glyph.
                    glyph = source.getImage();
                    wrapper = source;
                }

                // Store the glyph in the cache
                glyphCache.addGlyph(glyph, charWidth, height, bg.getRGB(), fg.getRGB(), -1, flags, chars[i]);

                // Only the scratch pen is disposed here. The image buffers stay with the cache.
                tmp.dispose();
            } else {
                // A cached glyph is drawn without an observer and is not waited on.
                wrapper = null;
            }

            Toolkit.getDefaultToolkit().sync();

            // Place the glyph onto the screen
            pen.drawImage(glyph, x, y, wrapper);
            // A freshly made glyph is waited on so that it is fully drawn before the next cell.
            if (wrapper != null) {
                wrapper.waitForImage(this, glyph);
            }

            x += charWidth;
        } // for count
    }

    /**
     * Draw characters from the built-in bitmap glyph table.
     * 
     * @param chars     Character data
     * @param x         Screen offset in x
     * @param y         Screen offset in y
     * @param flags     Line display flags
     * @param count     Number of characters to paint
     * @param pen       Graphics pen
     */
    public void drawBitmapChars(char[] chars, int x, int y, int flags, int count,
            Graphics pen) {
        int charWidth;
        int i;
        // 17 rows of two bytes each, low byte first, for one glyph.
        byte scratch[] = new byte[34];
        int byteCount = 0;
        int advance = glyphMetrics.getWidth();
        int cols = emulator2.getColumns();
        int height = glyphMetrics.getHeight();
        int index;
        int who;

        // These are the same cell-width rules as drawCharsAsImages: 132 columns narrow the cell by
        // 80/132, and flag 2 doubles it.
        charWidth = cols == 132 ? advance * 80 / 132 : advance;
        charWidth = (flags & 2) != 0 ? charWidth * 2 : charWidth;

        for (i = 0; i < count; i++) {

            // Locate the needed bitmap characters in the character map
            index = (int) chars[i];

            // Map the delete character to 'a'
            if (index == 0x7F) {
                index = 0x61;
            }

            // The table starts at '_' and holds 17 rows per glyph
            short[] bitmap = GlyphTable.glyphTable;
            // Each character owns 17 consecutive shorts starting from code 95. For example, code
            // 96 starts at index 17. Only characters from 95 up have rows in the table.
            index = (index - 95) * 17;
            byteCount = 0;

            for (who = 0; who < 17; who++) {
                short line = bitmap[index + who];
                scratch[byteCount++] = (byte) (line & 0xff);
                scratch[byteCount++] = (byte) ((line >>> 8) & 0xff);
            }

            // The glyph is 9 pixels wide and 17 rows high. It is scaled into a cell of charWidth
            // by height.
            drawBitmapBytes(x, y, charWidth, height, scratch, 9, 17, flags, true, pen);
            x += charWidth;
        } // for count
    }

    public VT100Terminal getEmulator2() {
        return emulator2;
    }

    public TerminalResponder getTabStops() {
        return tabStops;
    }

    /**
     * Reset the glyph cache to flush all of the old glyphs
     */
    public void resetGlyphCache() {
        glyphCache = new GlyphCache();
    }

    /**
     * Toggle between the emulator screen and an alternate screen buffer
     */
    public void toggleAltBuffer() {
        // Each toggle either opens a fresh tab screen or returns to the emulator's screen.
        altBuffer = altBuffer == null ? new Vt100TabScreen(this) : null;

        // Resend the terminal parameters when leaving the alternate screen in VT52 mode
        if (altBuffer == null && emulator2.isVt52Mode()) {
            // Leaving the alternate screen in VT52 mode sends the terminal parameters again.
            getTabStops().sendTerminalParameters();
        }

        // Force a repaint from scratch
        redraw();
    }

    /**
     * Let the user rotate through the distinct alternate buffer
     * types
     */
    public void cycleAltBuffer() {
        // If no alt buffer is displayed don't bother
        if (altBuffer != null) {

            // Rotate through buffer types
            if (altBuffer instanceof Vt100TabScreen) {
                // The tab screen and the mode screen alternate. Any other kind of alternate screen
                // becomes a tab screen.
                altBuffer = new Vt100ModeScreen(this);
            } else {
                altBuffer = new Vt100TabScreen(this);
            }

            redraw();
        }
    }

    /**
     * Erase all or part of the screen. The region is defined by the upper
     * left hand corner (row1, col1) and the lower right hand corner
     * (row2, col2).
     * 
     * @param row1       Top row of region
     * @param col1       Left column of region
     * @param row2       Bottom row of region
     * @param col2       Right column of region
     */
    @Override
    public void clear(int row1, int col1, int row2, int col2) {

        // Fill the region with the background color then flush out the graphics
        // buffers to ensure the screen has been updated.
        Graphics pen = getGraphics();

        if (pen != null) {
            boolean cursorShow = cursor.show(false);
            boolean autoUpdate = setAutoRepaint(false);
            Rectangle region;

            // A region that covers all 25 rows and every column clears the whole component,
            // margins included.
            if ((row1 <= 0) && (col1 <= 0) && (row2 >= ROWS - 1)
                    && (col2 >= (emulator2.getColumns() - 1))) {
                // Otherwise the cell size is worked out, narrowed in 132-column mode. For example,
                // cols 2..5 with a cell width of 12 narrowed to 7 give a rectangle 28 pixels wide.
                region = getBounds();
            } else {
                // The region starts at col1 and row1, and spans
                // (col2 - col1 + 1) columns by (row2 - row1 + 1) rows
                region = new Rectangle();

                int cellWidth = glyphMetrics.getWidth();
                int cellHeight = glyphMetrics.getHeight();

                if (emulator2.getColumns() == COLUMNS_WIDE) {
                    cellWidth = cellWidth * 80 / COLUMNS_WIDE;
                }

                // The region is offset by the canvas origin, the same way as in paintRow.
                region.x = col1 * cellWidth + getOffsetX();
                region.y = row1 * cellHeight + getOffsetY();

                region.width = (col2 - col1 + 1) * cellWidth;
                region.height = (row2 - row1 + 1) * cellHeight;
            }

            Color color = pen.getColor();

            pen.setColor(background);
            pen.fillRect(region.x, region.y, region.width, region.height);

            // Force the clear operation to complete
            toolkit.sync();
            // The caller's color is restored, because the pen may be shared with the caller.
            pen.setColor(color); // Restore caller's context

            cursor.show(cursorShow);
            setAutoRepaint(autoUpdate);
            pen.dispose();
        }
    }

    /**
     * Construct the terminal canvas
     * @param rows          Number of rows
     * @param columns       Number of columns
     * @param scrollLines   Passed on to the base canvas
     */
    public void doConstruction(int rows, int columns, int scrollLines) {
        // The base canvas is built first. The fields assigned below depend on its toolkit, app and
        // container.
        super.doConstruction(rows, columns, scrollLines);

        this.toolkit = getToolkit();

        // Create the update tracker and the line buffer
        update = new CellSet(ROWS, COLUMNS_WIDE + 2);

        // The tracker and line buffer are sized for 132 columns plus two, so a switch to 132
        // columns does not need them reallocated.
        lineBuffer = new char[COLUMNS_WIDE + 2];

        // Create the terminal emulator
        emulator2 = new VT100Terminal(this);
        // The emulator exists before the objects below are built, because they take this canvas
        // and its emulator accessor.
        super.setHelper(emulator2);

        screenLine = new DisplayLine(new DisplayCell(' ', 7, 0, 0, 0));

        tabStops = new TerminalResponder(this);

        super.setDataSource(new Vt100DisplayConfig(this));

        // The same palette object serves as both the base canvas's emulator and keyMapper.
        emulator = new Vt100ColorPalette(this);
        keyMapper = (Vt100ColorPalette) emulator;
        // keyboard is assigned only in doConstruction(TeemWorldApp), so that method must run
        // before this one.
        keyboard.install();

        // Set up the defaults for the foreground, background
        foreground = Color.lightGray;
        background = Color.black;

        // Alternate colors
        altForeground = Color.white;
        altBackground = Color.darkGray;

        // Create the cursor
        cursor = new Cursor(app);
        // The cursor shape is 3 in column mode and 1 otherwise.
        cursor.doConstruction(emulator2.isColumnMode() ? 3 : 1, Color.white, emulator);

        // Set up the canvas's cursor blinker
        blinker = new CursorBlinker(app);
        // The cursor blinks on the same period as the blinker's delay.
        blinker.setCursor(cursor, 10);
        blinker.setDelay(10);

        // Create the telnet handler and the telnet client using it
        telnetHandler = new Vt100TelnetClient(this);
        telnetClient = telnetHandler;
        telnetHandler.bindModel();

        telnet = new Telnet(telnetHandler);
        app.setTelnet(telnet);

        // An emulator that cannot be polled is reset.
        if (!openSession()) {
            suspendEmulator();
        }

        charSets.setMode(2);
        keyboard.setBackspaceKeyAsDelete(false);

        setBackground(background);
        setSize(rows, columns);
        // Size the view for the emulator's column count after the pixel size has been set. The
        // glyph cache is then rebuilt for the new cell size.
        resizeToColumns();
        resetGlyphCache();

        // Replace the scroll bar
        if (scrollbar != null) {
            // Any old scroll bar is removed, even when no history is kept.
            container.remove(scrollbar);
            scrollbar = null;
        }

        // A history scroll bar is added only when the application keeps history.
        if (app.getHistorySize() > 0) {
            scrollbar = new Vt100ScrollListener(app, this, container);
            scrollbar.update(true);
        }

        // Blinking starts only after the cursor, size and glyph cache are ready. The first
        // emulator refresh comes after that.
        blinker.start();

        emulator2.redraw();
    }

    /**
     * Initialize the keyboard handling
     */
    public void doConstruction(TeemWorldApp app) {
        // Builds the key table and makes the VT100 key handler the current buffer.
        keyHandler = new KeyTable(app);

        // Create keyboard handler for the VT100
        keyboard = new KeyHandler(this);
        // The handler is installed even when loading the scancode map fails below.
        super.setCurrentBuffer(keyboard);
        try {
            keyHandler.build("DT", 0, keyboard.getLanguage());
        } catch (IOException ex) {
            String message = "Couldn't find DT scancodemap ";

            // Loading errors are reported to the user, not thrown. The exception text is added
            // when there is one.
            if (ex.getMessage() != null) {
                app.displayError(message + ex.getMessage());
            } else {
                app.displayError(message);
            }
        }
    }

    /**
     * Return the font matching the line's size flags and the column mode
     * 
     * @param flags     Flags defining the size
     * @return          Font used to paint the line
     */
    public Font getFont(int flags) {
        // Size bits 0xe choose the face: 2 is double width, 4 or 8 is double height, 6 or 10 is
        // double size. In 132 columns the narrow variant of each is used.
        int cols = emulator2.getColumns();

        switch (flags & 0xe) {
        case 2:
            return cols == COLUMNS_WIDE ? glyphMetrics.fontDoubleHeight()
                    : glyphMetrics.fontDoubleWidth();

        case 4:
        case 8:
            return cols == COLUMNS_WIDE ? glyphMetrics.fontDoubleWidthScaled()
                    : glyphMetrics.fontDoubleHeightScaled();

        case 6:
        case 10:
            return cols == COLUMNS_WIDE ? glyphMetrics.fontScaledDoubleBoth()
                    : glyphMetrics.fontDoubleBoth();

        default:
            return cols == COLUMNS_WIDE ? glyphMetrics.fontScaledHeight()
                    : glyphMetrics.getFont();
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Cached glyphs are sized for the old bounds, so they are dropped on every resize.
        resetGlyphCache();
    }

    /**
     * Set the number of columns shown on the display.
     * 
     * @param columns       Number of columns
     */
    public void setColumns(int columns) {

        // Ignore no-update calls
        if (columns == super.getColumns()) {
            // Calls that keep the current width do nothing, so the glyph cache survives.
            return;
        }

        // Without a narrow font the wide screen is not supported
        if ((columns == COLUMNS_WIDE) && glyphMetrics.fontScaledHeight() == null) {
            // 132 columns need a narrow font. Without one, the request falls back to 80.
            columns = COLUMNS_NARROW;
        }

        super.setColumns(columns);
        super.setWidth(columns);

        // Keep the cursor inside the narrow screen
        if ((columns == 80) && (getCursorY() >= 80)) {
            // The column is clamped to 0x4F, the last of 80 columns, once the width has shrunk.
            setCursorPosition(getCursorX(), 0x4F);
        }

        // Force all of the glyphs to be regenerated
        resetGlyphCache();
        // Glyph widths change with the column mode, so the cache is rebuilt before the grid is
        // recalculated.
        recalculateGrid();
    }

    @Override
    public void update(Graphics pen) {
        // Skip the full repaint while changed cells are pending
        if (update.isAnySet()) {
            // While cells are marked, repaintDirty paints them, and a full clear and redraw is
            // skipped.
            return;
        }

        // These limits reach past the last row and column, so clear takes its whole-component
        // path.
        clear(0, 0, 25, COLUMNS_WIDE);
        redraw();
    }
}
