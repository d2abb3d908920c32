/*
 * Drives an HP-style terminal display on an AWT canvas. It builds the emulator, input, print,
 * soft-key and colour collaborators, records changed cells in a per-cell dirty set, and paints
 * cells in runs through drawRun. Key map and keyboard handler are made first by
 * doConstruction(app), because the larger doConstruction calls keyboard.install and resetDefaults,
 * which both use the keyboard. Most painting methods follow the same bracket: turn auto-repaint
 * off and hide the cursor, draw, then restore both to what they were. Soft-key labels are drawn
 * below the 24 text rows, their rectangles are cached, and the mouse handlers press and release
 * keys by hit-testing those rectangles.
 */
package ralbetro.TeemWorld.Hp70092;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Emulator.FontTable;
import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.TerminalCanvas;
import ralbetro.TeemWorld.Display.LayoutCache;
import ralbetro.TeemWorld.Display.CursorBlinker;
import ralbetro.TeemWorld.Display.Cursor;
import ralbetro.TeemWorld.Emulator.SessionPanel;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.terminal.ColourLine;
import ralbetro.TeemWorld.terminal.HpCellAttributes;
import ralbetro.TeemWorld.terminal.HpKeyMap;
import ralbetro.TeemWorld.terminal.PairColourMap;
import ralbetro.TeemWorld.terminal.PrintEngine;
import ralbetro.TeemWorld.terminal.ScreenRenderer;
import ralbetro.TeemWorld.terminal.SettingsPanel;
import ralbetro.TeemWorld.terminal.SoftKey;
import ralbetro.TeemWorld.terminal.SoftKeyController;
import ralbetro.TeemWorld.terminal.SoftkeyBar;
import ralbetro.TeemWorld.terminal.TelnetTerminalClient;
import ralbetro.TeemWorld.terminal.TerminalKeyHandler;
import ralbetro.TeemWorld.terminal.TerminalScrollPanel;
import ralbetro.TeemWorld.terminal.TileAttributes;
import ralbetro.TeemWorld.utils.CellSet;
import ralbetro.TeemWorld.utils.Telnet;

public class HpTerminal extends TerminalCanvas implements MouseListener, MouseMotionListener
{
  /**
   * Text rows drawn by every per-row loop here. HEIGHT_27 is the size initSize hands to the base
   * class.
   */
  public final static int ROWS = 24;
  public final static int HEIGHT_27 = 27;

  public final static int COLUMNS_80 = 80;
  public final static int COLUMNS_132 = 132;

  private static final String TERM_NAME = "hpterm";

  private TerminalKeyHandler keyboard;
  private HpCellAttributes attributes;
  private HpEmulator screen;
  private Transfer sender;
  private ScreenRenderer charMapper;
  private PrintEngine controls;
  private TelnetTerminalClient telnetInput;
  private EscapeDecoder resetHandler;
  private SoftKeyController modes;
  private SoftkeyBar extended;
  private ColourLine mainScreen;
  private PairColourMap colors;

  /**
   * Template cell with character 0 and zero attributes. New lines are filled from it, and because
   * drawRun stops at character 0, unwritten cells end a painted run.
   */
  private DisplayCell blankCell;
  /**
   * Holds the glyphs of the run being built in drawRun before they are painted. Its 134 slots
   * cover the 132-column maximum.
   */
  private char[] charBuf;
  /**
   * Per-cell dirty marks for 24 rows by 134 columns. clearRow, clearCell and refreshScreen set
   * them, and redrawDirtyRows paints and clears them.
   */
  private CellSet dirtyRows;

  private LayoutCache layoutCache;

  /**
   * True while updateView makes its blink pass. drawRun reads it together with blinkOn to blank
   * cells during the off phase, and isBusy reports it.
   */
  private boolean repainting;
  /**
   * Set while redrawDirtyRows is running, so a nested call returns at once instead of repainting
   * the same cells again.
   */
  private boolean flushing;
  /**
   * Blink phase, flipped at the end of every updateView call, including calls that skipped
   * painting.
   */
  private boolean blinkOn;
  /**
   * When false, drawRun ignores cell fonts and colours and paints every cell as a blank in colour
   * index 0.
   */
  private boolean visible;

  /**
   * Screen rectangles of the eight soft keys, filled in by drawSoftKey when it draws a label.
   * Stays null until the first label is drawn, and the hit tests return -1 until then.
   */
  private Rectangle[] softKeyRectsCache;

  /**
   * Index of the soft key the last mouse press landed on, or -1. mouseDragged uses it to press the
   * key again when the pointer comes back onto it.
   */
  private int pressedKey = -1;

  /**
   * Runs the base initialisation first, then builds the key map and keyboard handler.
   */
  public void init(TeemWorldApp app, Container parent)
  {
    super.init(app, parent);

    doConstruction(app);
  }

  /**
   * Returning false makes both doConstruction and reset apply resetDefaults.
   */
  public boolean shouldResetOnStart()
  {
    return false;
  }

  /**
   * Puts the soft-key type, emulator modes, tab stops, keyboard, transfer, print and colour state
   * back to their start values. It expects every collaborator to exist already.
   */
  public void resetDefaults()
  {
    modes.setType(0);

    screen.setProtectMode(false);
    screen.setLineFeedMode(false);
    screen.setOriginMode(false);
    screen.resetScrollRegion();
    screen.clearAllTabStops();
    screen.setInsertMode(false);

    screen.setDisplayControl(false);
    screen.setAutoNewline(false);
    screen.setSendReceive(false);

    screen.setScrollLock(false);
    screen.setWrapEnabled(false);
    screen.setScrollAtEdge(false);
    screen.setSmoothScroll(true);
    screen.setFormFeed(false);
    screen.setEraseEnabled(true);

    screen.setColumnMode(4);

    // Does nothing when already at 80 columns. Otherwise the screen area is cleared and repainted
    // at the new width.
    setColumns(80);

    screen.resetTabStops();

    keyboard.setEnabled(false);
    keyboard.setLocalEcho(false);
    keyboard.setCapsLock(false);
    keyboard.saveCursorColumn(0);
    keyboard.setCursorKeyMode(false);
    keyboard.setAutoLineFeed(false);
    keyboard.setIgnoreInput(false);
    keyboard.setPendingChar((char)0x11);
    keyboard.setReturnSequence(((char)13)+" ");

    sender.setKeyboardLocked(true);
    sender.setAcceptingInput(true);
    sender.setCode(1);
    sender.setBlockMode(false);
    sender.setPendingSubmit(false);
    sender.setFieldMode(false);
    sender.setInsertOn(false);
    sender.setPadChar((char)0x1f);
    sender.setEndChar((char)0x1e);
    sender.setTerminalId("");

    controls.setAttributes(false);
    controls.setFormFeedAllowed(false);

    // Labels are refreshed after modes.setType(0), so they match the reset type.
    modes.getForwardHandler().refreshLabels();

    colors.reset2();
    attributes.reset();
    keyboard.reset();
  }

  /**
   * A resume performs the full reset, including the init sequence.
   */
  public void resumeEmulator()
  {
    reset();
  }

  public DisplayLine getLine(int lineNo)
  {
    return getLine(lineNo, false);
  }

  /**
   * Takes the line from the soft-key bar when the soft-key type is 3 and from the main buffer
   * otherwise. With useCharMap, each cell is copied into a fresh line so the stored line stays
   * untouched, its character is passed through mapGraphicsChar, and its font is forced to 0.
   */
  public DisplayLine getLine(int lineNo, boolean useCharMap)
  {
    DisplayLine line = null;
    if (modes.getType() == 3)
      line = extended.getLine(lineNo);
    else
      line = mainScreen.getLine(lineNo, false);
    if (!useCharMap)
      return line;
    // Do this to have a copy we won't modify the original.
    DisplayLine mapped = new DisplayLine(blankCell);
    // Carries the last attribute word that has any 0xA3000 bit. For example, if cell 3 has such
    // bits and cells 4 to 9 do not, cells 4 to 9 are mapped with cell 3's attributes.
    int color = 0;
    for (int i = 0; i < line.getWidth(); i++)
    {
      DisplayCell dest = mapped.getCell(i);
      DisplayCell orig = line.getCell(i);
      dest.copyFrom(orig);
      if ((orig.getAttributes() & 0xA3000) != 0)
        color = orig.getAttributes();
      dest.setCharacter(charMapper.mapGraphicsChar(orig.getCharacter(), orig, color));
      dest.setFont(0);
    }
    return mapped;
  }

  /**
   * Clears the screen from the emulator side: protect mode and memory lock are dropped, the scroll
   * region is applied and cleared to the end, and the scrollbar is updated, all with auto-repaint
   * off and the cursor hidden.
   */
  public void refresh()
  {
    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    screen.setProtectMode(false);
    screen.setMemoryLock(false);
    screen.applyScrollRegion();
    screen.clearToEndOfScreen();
    if (scrollbar != null)
      scrollbar.update(true);

    setAutoRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  public void setCursorPosition(int row, int col)
  {
    screen.setCursor(row, col, false);
  }

  public int getCursorX()
  {
    return screen.getCursorRow(false);
  }

  public int getCursorY()
  {
    return screen.getCursorColumn();
  }

  /**
   * Passes the full width, columns 0 to getColumns()-1, to copyRegion with a row step of -1.
   * scrollDownRegion is the same call with +1.
   */
  public void scrollUpRegion(int count, int top, boolean atomic)
  {
    super.copyRegion(count, top, 0, getColumns()-1, -1, 0, atomic);
  }

  public void scrollDownRegion(int count, int top, boolean atomic)
  {
    super.copyRegion(count, top, 0, getColumns()-1, 1, 0, atomic);
  }

  /**
   * Paints columns start to end of row y from the screenLine field; the line argument is only
   * checked for null. Cells are grouped into runs that share colour index, font flags, mapped-pair
   * state and wide state, and each run is filled with its background and then drawn as text or as
   * bitmap glyphs.
   */
  public void drawRun(DisplayLine line, int y, int start, int end, Graphics gc)
  {
    Graphics own = null;
    // A Graphics obtained here is disposed at the end. One passed in by the caller is left open.
    if (gc == null)
      gc = own = getGraphics();

    Font awtFont = getFont();
    if (line == null || screenLine == null || gc == null || awtFont == null)
      return;

    int[] bounds = getRunBounds(line, start, end, 131);
    start = bounds[0];
    end = bounds[1];

    // keep the run inside the right border
    int max = getWidth() - 1;
    // start + (end - start) is just end, so this clamps end to getWidth() - 1.
    if (start + (end - start) > max)
      end = max;

    int count = end - start + 1;
    CharacterSet charSet = charSets.getConverter();
    int charSetLen = charSet.getWidth();

    int charWidth = getCharWidth();
    int charHeight = glyphMetrics.getHeight();

    // The monospaced flag is passed on to drawText as its full-height flag.
    boolean attributeOverDisplayMemory = glyphMetrics.isMonospaced();

    int offX = super.getOffsetX();
    int offY = super.getOffsetY();

    // Pixel origin of the first cell. For example, start 10, charWidth 8 and offX 5 give x = 85.
    int x    = start*charWidth + offX;
    int y0   = y*charHeight + offY;

    int lastColorIndex = -1;
    int cForeground = 0;
    int cBackground = 0;
    int runFont = 0;
    // Seeds the attributes from the governing attribute cell at or left of start, so a run that
    // begins in the middle of a field still gets that field's attributes.
    int screenAttributes = findAttrAt(screenLine, start);
    int mapIndex = 0;
    int oldMapIndex = 0;
    boolean wide = false;
    boolean oldWide = false;
    boolean skipNext = false;
    char[] mapChineseChar = new char[2];

    // The cursor is hidden while painting and shown again at the end only if it was showing
    // before.
    boolean isCursor = cursor.show(false);

    gc.setFont(awtFont);
    int fontAscent = gc.getFontMetrics(awtFont).getAscent();
    setClip(true, charWidth, gc);
    // The whole span is first filled with the active pair's background, so cells after an early
    // stop at character 0 stay blank.
    gc.setColor(colors.getColor(colors.getBackgroundPair(colors.getActivePair())));
    gc.fillRect(x, y0, charWidth * count, charHeight);

    int runLength = 0;
    for (int idx = 0; idx < count; idx++)
    {
      DisplayCell cell = screenLine.getCell(start++);
      char ch = cell.getCharacter();
      if (ch == 0)
        break;

      // second half of a double width character
      if (skipNext)
      {
        // Set by the previous wide character, so that character's second cell produces no glyph of
        // its own.
        skipNext = false;
        continue;
      }

      int fontFlags;
      int brush;
      int colorIndex;
      if (!visible)
      {
        fontFlags = 0;
        brush = 0;
        colorIndex = 0;
        mapIndex = 0;
        wide = false;
      }
      else
      {
        fontFlags = cell.getFont();
        int cellAttributes = cell.getAttributes();

        // During the blink pass in the off phase, cells that carry both 0x0A000000 bits lose bit
        // 0x02000000 for this paint only. The stored cell keeps it.
        if (repainting && !blinkOn && (cellAttributes & 0x0A000000) == 0x0A000000)
          cellAttributes &= ~0x02000000;

        brush = cellAttributes & 0x8FEFEFFF;
        colorIndex = cell.getForeground();

        // With a converter width above 2, wide state comes from the glyph metrics. With width 2,
        // the top attribute bits 0x70000000 drive two-cell decoding further down.
        if (charSetLen > 2)
          wide = glyphMetrics.isWide(ch);
        else if (charSetLen > 1)
          mapIndex = cellAttributes & 0x70000000;
      }

      // Font flag 2 moves printable ASCII into the high half: characters from '@' up lose bit
      // 0x20, then 0x80 is set. For example, 'a' (0x61) becomes 0x41 and then 0xC1, and drawGlyphs
      // reads it at (0xC1-0xA0)*17 = 561. Characters outside 32 to 127 drop the flag.
      if ((fontFlags & 2) != 0)
      {
        if (ch >= ' ' && ch <= 127)
        {
          if (ch >= '@')
            ch &= 0xDF;
          ch |= 0x80;
        }
        else
        {
          fontFlags &= ~2;
        }
      }
      // Font flag 1 turns character 0xE0 into a flag-2 cell. That cell is not remapped because the
      // flag-2 step has already run. Printable characters other than 127 drop flag 1, so only
      // control characters and 127 reach the control glyph table.
      if ((fontFlags & 1) != 0)
      {
        if (ch == 0xE0)
        {
          fontFlags = (fontFlags & ~1) | 2;
        }
        else if (ch >= ' ' && ch != 127)
        {
          fontFlags &= ~1;
        }
      }

      // A new run starts when any compared property changes. Any cell whose brush has 0xA3000 bits
      // always starts one and becomes the attribute source for the following cells. Only bit
      // 0x10000000 of the map index is compared.
      if (colorIndex != lastColorIndex || (brush & 0xA3000) != 0
                                       || fontFlags != runFont
                                       || (mapIndex & 0x10000000) != (oldMapIndex & 0x10000000)
                                       || wide != oldWide)
      {
        // paint buffer, if not empty
        if (runLength > 0)
        {
          // Runs of mapped pairs or wide characters take two cells per glyph, so fill width and
          // advance are doubled.
          int xScale = oldMapIndex == 0 && !oldWide ? 1 : 2;

          Color fgColor = colors.getColor(cForeground);
          gc.setColor(colors.getColor(cBackground));
          gc.fillRect(x, y0, charWidth * runLength * xScale, charHeight);
          gc.setColor(fgColor);
          if ((runFont & 3) != 0)
          {
            drawGlyphs(gc, charBuf, runLength, x, y0, runFont);
          }
          else
          {
            drawText(
              charBuf, 0, runLength, x, y0, charWidth * xScale, fontAscent, charHeight,
              gc, attributeOverDisplayMemory);
          }
          // When hasFlag25 holds for the run's attributes, a one-pixel line is drawn along the
          // bottom pixel row under the run.
          if (attributes.hasFlag25(screenAttributes))
            gc.drawLine(x, y0+charHeight-1, x + charWidth * runLength * xScale-1, y0+charHeight-1);
          // The next run starts right after the pixels just drawn.
          x += runLength * charWidth * xScale;

          runLength = 0;
        }
        lastColorIndex = colorIndex;
        if ((brush & 0xA3000) != 0)
          screenAttributes = brush;
        runFont = fontFlags;
        int fg = colors.getForegroundPair(lastColorIndex);
        int bg = colors.getBackgroundPair(lastColorIndex);
        // Both colours come from the colour pair and attribute bits 0x0F800000. The flag argument
        // selects foreground (true) or background (false).
        cForeground = attributes.resolveColors(' ', screenAttributes & 0x0F800000, fg, bg, true);
        cBackground = attributes.resolveColors(' ', screenAttributes & 0x0F800000, fg, bg, false);

        oldMapIndex = mapIndex;
        oldWide = wide;
      }

      // A real character is stored only when bit 0x00800000 of the attributes is clear, the
      // display is visible, and the blink pass is not in its off phase. Otherwise a blank goes in,
      // with runFont reset so it is drawn as text.
      if ((screenAttributes & 0x00800000) == 0 && visible && (!repainting || blinkOn))
      {
        if ((runFont & 3) == 0)
        {
          if (charSetLen > 2)
          {
            // Wide characters occupy two cells: the character is stored once and skipNext drops
            // the cell that follows.
            charBuf[runLength++] = ch;
            if (glyphMetrics.isWide(ch))
              skipNext = true;
          }
          else if (charSetLen > 1 && (mapIndex & 0x10000000) != 0)
          {
            // Two-cell decoding: a cell with bit 0x20000000 stores its character in slot 1 and
            // adds nothing to the run. The next cell without that bit fills slot 0 and adds one
            // decoded character, so the bit-0x20000000 cell must come first in the line.
            if ((mapIndex & 0x20000000) != 0)
              mapChineseChar[1] = ch;
            else
            {
              mapChineseChar[0] = ch;
              charBuf[runLength++] = (char)charSet.decodeSequence(mapChineseChar);
            }
          }
          else
            charBuf[runLength++] = charSet.mapInput(ch);
        }
        else
          charBuf[runLength++] = ch;
      }
      else
      {
        // hidden or blinked off: draw a blank
        runFont = 0;
        charBuf[runLength++] = ' ';
      }
    }

    // paint buffer, if not empty
    if (runLength > 0)
    {
      // Flushes the final run in the same way as the in-loop flush.
      int xScale = oldMapIndex == 0 && !oldWide ? 1 : 2;

      Color fgColor = colors.getColor(cForeground);
      gc.setColor(colors.getColor(cBackground));
      gc.fillRect(x, y0, charWidth * runLength * xScale, charHeight);
      gc.setColor(fgColor);
      if ((runFont & 3) != 0)
      {
        drawGlyphs(gc, charBuf, runLength, x, y0, runFont);
      }
      else
      {
        drawText(
          charBuf, 0, runLength, x, y0, charWidth * xScale, fontAscent, charHeight,
          gc, attributeOverDisplayMemory);
      }
      if (attributes.hasFlag25(screenAttributes))
        gc.drawLine(x, y0+charHeight-1, x + charWidth * runLength * xScale-1, y0+charHeight-1);
    }

    // Pushes the drawing to the screen before the clip is removed.
    getToolkit().sync();
    setClip(false, charWidth, gc);
    if (own != null)
      own.dispose();

    if (isCursor)
      cursor.show(true);
  }

  /**
   * Only the row and the column range are used; the line, width and fast-copy flag are ignored.
   */
  public void drawRow(DisplayLine line, int w, int row, int start, int end, Graphics gc, boolean allowFastCopy)
  {
    drawRun(line, row, start, end, gc);
  }

  public void redraw()
  {
    refreshScreen();
  }

  public DisplayBuffer getBuffer()
  {
    return mainScreen;
  }

  /**
   * Blink pass, run only when not already repainting and auto-repaint is on. In each dirty row, a
   * run starts at the first cell with both 0x8080000 bits. It is drawn when a cell with special
   * attributes appears, or at the end of the row. For example, cells 5 to 7 marked and cell 8 with
   * special attributes give drawRun for 5 to 7.
   */
  public void updateView()
  {
    if (!repainting && isAutoRepaint())
    {
      repainting = true;

      int columns = getColumns();

      Graphics gc = getGraphics();
      for (int row = 0; row < ROWS; row++)
      {
        int blinkStart = -1;
        boolean hasBlink = false;

        DisplayLine line = getLine(row);

        if (line.isDirty())
        {
          // hasBlink is set for every dirty line, so flag 1 is removed only from lines whose
          // isDirty was false.
          hasBlink = true;
          for (int col = 0; col < columns; col++)
          {
            DisplayCell cell = line.getCell(col);

            if (isSpecialCell(cell))
            {
              if (blinkStart == -1)
                blinkStart = col;
            }
            else if (screen.hasSpecialAttributes(cell) && blinkStart != -1)
            {
              // A cell with special attributes closes the run at the previous column. If it sits
              // at the run's start, that single column is drawn.
              drawRun(line, row, blinkStart, col > blinkStart ? col - 1 : blinkStart, gc);
              blinkStart = -1;
            }
          }
        }
        if (blinkStart != -1)
          drawRun(line, row, blinkStart, columns - 1, gc);
        if (!hasBlink)
          line.removeFlags(1);
      }

      if (gc != null)
        gc.dispose();
      repainting = false;
    }
    blinkOn = !blinkOn;
  }

  public boolean isBusy()
  {
    return repainting;
  }

  public boolean supportsBlink()
  {
    return false;
  }

  public int getDefaultBackground()
  {
    return colors.getBackgroundPair(colors.getActivePair());
  }

  public int getEmulationId()
  {
    return TeemWorldApp.HP_EMULATION_ID;
  }

  public String getHostName()
  {
    return TERM_NAME;
  }

  public String getDefaultTitle()
  {
    // A null or empty title falls back to the terminal name.
    if (title == null || title.equals(""))
      return TERM_NAME;
    return title;
  }

  public String getCharset()
  {
    return TERM_NAME;
  }

  public SessionPanel getSettings()
  {
    return new SettingsPanel(app);
  }

  public int getBorderWidth()
  {
    return 5;
  }

  public void drawText(char[] buf, int offset, int count,
    int bufferX, int screenY, int pixelWidth, int ascent, int height, Graphics gc, boolean charactersIsFullHeight)
  {
    drawText(buf, offset, count, bufferX, screenY, pixelWidth, ascent, height,
      gc, charactersIsFullHeight, false);
  }

  /**
   * With mapCharacters, the whole buffer is copied through mapInput, so the caller's array is
   * never changed. The clip is set around the base draw using pixelWidth.
   */
  public void drawText(char[] buffer, int offset, int length,
    int bufferX, int screenY, int pixelWidth, int ascent, int height, Graphics gc, boolean charactersIsFullHeight,
    boolean mapCharacters)
  {
    char[] buf;
    if (mapCharacters)
    {
      CharacterSet set = charSets.getConverter();
      buf = new char[buffer.length];
      for (int i = 0; i < buffer.length; i++)
      {
        char ch = set.mapInput(buffer[i]);
        buf[i] = ch;
      }
    }
    else
      buf = buffer;
    setClip(true, pixelWidth, gc);
    super.drawText(buf, offset, length, bufferX, screenY, pixelWidth, ascent, height,
      0, gc, charactersIsFullHeight);
    setClip(false, pixelWidth, gc);
  }

  public void setBackgroundIndex(int bg_index)
  {
    // The index is cut to a byte and masked back to 0 to 255 in colorAt. For example, 300 becomes
    // 44.
    setBackgroundColor(colorAt((byte)bg_index));
  }

  public Color colorAt(byte entry)
  {
    return colors.getColor(entry & 0xff);
  }

  /**
   * In 132 columns the cell width is scaled by 80/132 using integer division. For example, a
   * 10-pixel glyph gives 800/132 = 6 pixels.
   */
  public int getCharWidth()
  {
    if (glyphMetrics == null)
      return 0;

    if (super.getColumns() == COLUMNS_132)
      return glyphMetrics.getWidth()*COLUMNS_80/COLUMNS_132;
    else
      return glyphMetrics.getWidth();
  }

  public CellSet getDirty()
  {
    return dirtyRows;
  }

  public TerminalKeyHandler getKeyboard()
  {
    return keyboard;
  }

  public HpCellAttributes getAttributeMap()
  {
    return attributes;
  }

  public HpEmulator getScreen()
  {
    return screen;
  }

  public Transfer getSerialLink()
  {
    return sender;
  }

  public ScreenRenderer getTextStyler()
  {
    return charMapper;
  }

  public PrintEngine getModeSettings()
  {
    return controls;
  }

  public EscapeDecoder getPeripherals()
  {
    return resetHandler;
  }

  public SoftKeyController getSoftKeys()
  {
    return modes;
  }

  public SoftkeyBar getPageStore()
  {
    return extended;
  }

  public ColourLine getLineStore()
  {
    return mainScreen;
  }

  public PairColourMap getPalette()
  {
    return colors;
  }

  public DisplayCell getBlankCell()
  {
    return blankCell;
  }

  /**
   * Sleeps for the given number of seconds. An interrupt ends the sleep early and is swallowed.
   */
  public void pause(int secs)
  {
    try
    {
      Thread.sleep(secs*1000);
    }
    catch (InterruptedException e)
    {
    }
  }

////////////////////////////////////////////////////////////

  public void reset()
  {
    // Flush any pending writes.
    redrawDirtyRows();

    // Order matters: pending dirty cells are flushed first, the defaults are applied, hold screen
    // is released and the screen is cleared, and because shouldResetOnStart is false the defaults
    // are applied again. Then the scroll region and tabs are reset and the init sequence is sent.
    resetDefaults();
    screen.setHoldScreen(false);
    screen.applyScrollRegion();
    screen.clearToEndOfScreen();
    if (!shouldResetOnStart())
      resetDefaults();
    screen.resetScrollRegion();
    screen.clearAllTabStops();

    sendInitSequence();
  }

  public void sendInitSequence()
  {
    // Resets the escape decoder, clears pending transfer and keyboard state, and stops the print
    // engine before anything is sent to the host.
    resetHandler.resetAll();

    sender.clearPendingFlag(-1);
    sender.setAwaiting(false);
    keyboard.setEnabled(false);
    controls.setBuffering(false);
    controls.setDoubleWidth(false);
    controls.setDoubleHeight(false);
    controls.stop();

    screen.setControlChars(false);

    // When sender.isKeyboardLocked() is false, a single character with code 17 is sent.
    if (!sender.isKeyboardLocked())
    {
      char[] input = new char[1];
      input[0] = (char)17;
      sender.send(input);
    }

    modes.refreshAll();
    screen.noOp();
  }

  /**
   * Only stored and returned by the soft-key visibility accessors below.
   */
  private boolean pendingFlag;

  public void setSoftKeysVisible(boolean pending)
  {
    this.pendingFlag = pending;
  }

  public boolean isSoftKeysVisible()
  {
    return pendingFlag;
  }

  /**
   * Sets the component background to the active pair's background, then marks everything dirty and
   * repaints immediately.
   */
  public void refreshScreen()
  {
    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    setBackgroundIndex(colors.getBackgroundPair(colors.getActivePair()));
    refreshScreen(true);

    setAutoRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  /**
   * Marks every cell dirty and flushes them through redrawDirtyRows. instantly also asks the
   * soft-key controller to refresh its display; setColumns passes false.
   */
  public void refreshScreen(boolean instantly)
  {
    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    dirtyRows.setAll();
    redrawDirtyRows();
    if (instantly)
      modes.refreshDisplay();

    setAutoRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  /**
   * Only marks the row dirty for the next flush. Rows outside 0 to 23 are ignored.
   */
  public void clearRow(int row)
  {
    if (row < 0 || row >= ROWS)
      return;

    dirtyRows.setRow(row);
  }

  public void clearCell(int row, int col)
  {
    // The column bound is the 132-column maximum in either mode. CellSet is built with 134
    // columns, so it fits.
    if (row < 0 || row >= ROWS
      || col < 0 || col >= COLUMNS_132)
    {
      return;
    }

    dirtyRows.setCell(row, col);
  }

  /**
   * For each marked row, draws each maximal stretch of consecutive dirty cells. For example, dirty
   * columns 3 to 5 and 9 give drawRun(3, 5) and drawRun(9, 9). Keyboard readiness is turned off
   * during the flush and restored afterwards. Marks beyond the current column count are cleared
   * without being drawn.
   */
  public void redrawDirtyRows()
  {
    if (!dirtyRows.isAnySet() || flushing)
      return;

    boolean oldKeyboardFlag = keyboard.isReady();
    keyboard.setReady(false);

    flushing = true;

    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    Graphics gc = getGraphics();
    int columns = getColumns();

    for (int y = 0; y < ROWS; y++)
    {
      int start = -1;
      if (dirtyRows.isRowSet(y))
      {
        DisplayLine rowOfScreenCells = getLine(y);
        for (int x = 0; x < columns; x++)
        {
          rowOfScreenCells.getCell(x);
          if (dirtyRows.isSet(y, x))
          {
            if (start == -1)
              start = x;
          }
          else if (start != -1)
          {
            drawRun(rowOfScreenCells, y, start, x > start ? x - 1 : start, gc);
            start = -1;
          }
        }
        if (start != -1)
        {
          drawRun(rowOfScreenCells, y, start, columns - 1, gc);
        }
      }
    }
    // All marks are cleared only after every row is drawn, so cells marked during drawing are
    // dropped as well.
    dirtyRows.clearAll();
    if (gc != null)
      gc.dispose();

    setAutoRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);

    flushing = false;

    keyboard.setReady(oldKeyboardFlag);
  }

  /**
   * Draws each character as a 17-row bitmap read from a glyph table, 17 shorts per glyph split
   * into low and high bytes. Each character is masked to 8 bits in the caller's buffer. If neither
   * font flag is set, nothing is drawn.
   */
  private void drawGlyphs(Graphics gc, char[] mapBuffer, int count,
    int x, int y, int attributes)
  {
    byte[] newAttributes = new byte[34];

    int newAttributesIndex = 0;
    short[] glFontRom = null;
    int romXBase = 0;
    int glHeight = glyphMetrics.getHeight();
    int columns = getColumns();
    int glWidth = glyphMetrics.getWidth();
    // The glyph cell width is narrowed for 132 columns with the same 80/132 ratio as getCharWidth.
    if (columns == COLUMNS_132)
      glWidth = (glWidth*COLUMNS_80)/COLUMNS_132;
    for (int j = 0; j < count; j++)
    {
      mapBuffer[j] &= 0xFF;
      // Flag 2 indexes the tile table from 0xA0 upward. Flag 1 uses entry 65 of the tile table for
      // 0x7F and the control glyph table for everything else.
      if ((attributes & 2) != 0)
      {
        glFontRom = TileAttributes.attributes;
        romXBase = (mapBuffer[j]-0xa0)*17;
      }
      else if ((attributes & 1) != 0)
      {
        if (mapBuffer[j] == 0x7f)
        {
          glFontRom = TileAttributes.attributes;
          romXBase = 17*65;
        }
        else
        {
          glFontRom = FontTable.CONTROL_GLYPHS;
          romXBase = mapBuffer[j]*17;
        }
      }
      else
        return;
      newAttributesIndex = 0;
      for (int k = 0; k < 17; k++)
      {
        short  font = glFontRom[romXBase+k];
        newAttributes[newAttributesIndex++] = (byte)(font & 0xff);
        newAttributes[newAttributesIndex++] = (byte)((font >>> 8) & 0xff);
      }
      // The 34 bytes are passed as a bitmap 9 wide and 17 high, drawn into one glyph cell, and
      // then x moves on one cell.
      drawBitmapBytes(x, y, glWidth, glHeight, newAttributes, 9, 17, 0, true, gc);
      x += glWidth;
    }
  }
////////////////////////////////////////////////////////////

  private void initSize()
  {
    // Sets 24 rows and the size of 27, then re-applies the current size with the origin at 0,0, so
    // the grid is recalculated from the existing pixel dimensions.
    super.setRows(ROWS);
    super.setSize(HEIGHT_27);
    mainScreen.setLinesPerSlot(ROWS);

    int width = getBounds().width;
    int height = getBounds().height;
    super.setBounds(0, 0);
    setSize(width, height);

    recalculateGrid();
  }

  /**
   * Keys 0 to 3 sit side by side, 9 cells wide each, and keys 4 to 7 follow after an 8-cell gap.
   * For example, with charWidth 8, key 5 starts at x0 + 288 + 64 + 72 = x0 + 424. Keys sit one
   * pixel below the 24th row and are two text rows plus 4 pixels high. The label holds 16
   * characters, 8 per line.
   */
  public void drawSoftKey(int index, char[] label, boolean inverted, boolean onlyRemove)
  {
    Graphics gc = getGraphics();
    if (gc == null)
      return;

    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    int charHeight = glyphMetrics.getHeight();
    int charWidth = glyphMetrics.getWidth();
    int fontAscent = glyphMetrics.getAscent();
    Font awtFont = glyphMetrics.getFont();
    boolean attributesIsFullHeight = glyphMetrics.isMonospaced();

    gc.setFont(awtFont);
    gc.getFontMetrics(awtFont);

    int letterY = super.getOffsetY() + (ROWS*charHeight)+1;
    int x0 = super.getOffsetX();
    int letterX;
    int letterWidth;

    if (index < 4)
    {
      letterX = x0+(9*charWidth*index);
      letterWidth = 9*charWidth;
    }
    else if (index == 8)
    {
      letterX = x0+(9*charWidth*index);
      letterWidth = 8*charWidth;
    }
    else
    {
      letterX = x0+(9*charWidth*4+8*charWidth+((index-4)*(9*charWidth)));
      letterWidth = 9*charWidth;
    }

    int height = (charHeight*2)+4;

    // A null label erases the key area with the background and records no rectangle.
    if (label == null)
    {
      gc.setColor(colors.getColor(colors.getBackgroundPair(colors.getActivePair())));
      gc.fillRect(letterX, letterY, letterWidth, height);
      cursor.show(oldShow);
      setAutoRepaint(oldRepaint);
      gc.dispose();
      return;
    }

    if (!onlyRemove)
    {
      gc.setColor(Color.lightGray);
      gc.fillRect(letterX, letterY, letterWidth, height);
      gc.setColor(Color.lightGray);
      // The rectangle is recorded each time the key is drawn in full, so hit tests follow the
      // latest layout.
      if (softKeyRectsCache == null)
        softKeyRectsCache = new Rectangle[8];
      softKeyRectsCache[index] = new Rectangle(letterX, letterY, letterWidth, height);
    }

    // Inverted keys get a dark top-left and light bottom-right edge, with text shifted one pixel
    // further right and down. Normal keys get the reverse edges.
    if (inverted)
    {
      if (!onlyRemove)
      {
        gc.setColor(Color.lightGray.darker());
        gc.drawLine(letterX, letterY, letterX, letterY+(height-2));
        gc.drawLine(letterX, letterY, letterX+(letterWidth-2), letterY);
        gc.setColor(Color.lightGray.brighter());
        gc.drawLine(letterX+(letterWidth-2), letterY, letterX+(letterWidth-2), letterY+(height-2));
        gc.drawLine(letterX+(letterWidth-2), letterY+(height-2), letterX, letterY+(height-2));
        int x = letterX + 3;
        int y = letterY + 2;
        gc.setColor(Color.black);
        drawText(label, 0, 8, x, y, charWidth, fontAscent, charHeight, gc, attributesIsFullHeight, true);
        drawText(label, 8, 8, x, y+(charHeight+1), charWidth, fontAscent, charHeight, gc, attributesIsFullHeight, true);
      }
      else
      {
        // In onlyRemove mode, only the eighth character of the first label line is repainted over
        // a light-grey cell.
        int x = letterX + 3+charWidth*7;
        int y = letterY + 2;
        gc.setColor(Color.lightGray);
        gc.fillRect(x, y, charWidth, charHeight);
        gc.setColor(Color.black);
        drawText(label, 7, 1, x, y, charWidth, fontAscent, charHeight, gc, attributesIsFullHeight, true);
      }
    }
    else
    {
      if (!onlyRemove)
      {
        gc.setColor(Color.lightGray.brighter());
        gc.drawLine(letterX, letterY+(height-2), letterX, letterY);
        gc.drawLine(letterX, letterY, letterX+(letterWidth-2), letterY);
        gc.setColor(Color.lightGray.darker());
        gc.drawLine(letterX+(letterWidth-2), letterY, letterX+(letterWidth-2), letterY+(height-2));
        gc.drawLine(letterX+(letterWidth-2), letterY+(height-2), letterX, letterY+(height-2));
        int x = letterX + 2;
        int y = letterY + 1;
        gc.setColor(Color.black);
        drawText(label, 0, 8, x, y, charWidth, fontAscent, charHeight, gc, attributesIsFullHeight, true);
        drawText(label, 8, 8, x, y+(charHeight+1), charWidth, fontAscent, charHeight, gc, attributesIsFullHeight, true);
      }
      else
      {
        int x = letterX + 2+charWidth*7;
        int y = letterY + 1;
        gc.setColor(Color.lightGray);
        gc.fillRect(x, y, charWidth, charHeight);
        gc.setColor(Color.black);
        drawText(label, 7, 1, x, y, charWidth, fontAscent, charHeight, gc, attributesIsFullHeight, true);
      }
    }

    getToolkit().sync();

    cursor.show(oldShow);
    setAutoRepaint(oldRepaint);
    gc.dispose();
  }

  /**
   * A null array blanks all eight keys. Otherwise keys must hold at least eight entries.
   */
  public void drawSoftKeys(SoftKey[] keys)
  {
    for (int i = 0; i < 8; i++)
    {
      if (keys == null)
        drawSoftKey(i, null, false, false);
      else
        drawSoftKey(i, keys[i].getLabel(), false, false);
    }
  }

  /**
   * Returns the first cached key rectangle that contains the point, or -1 when none does or
   * nothing is cached.
   */
  private int softKeyAt(int x, int y)
  {
    if (softKeyRectsCache != null)
    {
      for (int i = 0; i < 8; i++)
        if (softKeyRectsCache[i] != null && softKeyRectsCache[i].contains(x, y))
          return i;
      return -1;
    }
    return -1;
  }

  private boolean isSoftKeyAt(int i, int x, int y)
  {
    if (softKeyRectsCache != null)
    {
      if (softKeyRectsCache[i] != null && softKeyRectsCache[i].contains(x, y))
        return true;
    }
    return false;
  }

  /**
   * Returns the lowest-numbered active key, or -1.
   */
  private int findPressedKey(SoftKey[] keys)
  {
    for (int i = 0; i < 8; i++)
      if (keys[i].isActive())
        return i;
    return -1;
  }

  public void drawStatusText(String msg, int lineNum, int position)
  {
    Graphics gc = getGraphics();
    if (gc == null)
      return;
    if (glyphMetrics.getFont() == null)
      return;

    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    int charHeight = glyphMetrics.getHeight();
    int charWidth = glyphMetrics.getWidth();
    int fontAscent = glyphMetrics.getAscent();
    boolean attributesIsFullHeight = glyphMetrics.isMonospaced();

    // The text starts at column position of row lineNum and is drawn half a cell to the right and
    // 2 pixels lower. The background is filled first, then the text is drawn in the active pair's
    // foreground.
    int letterX = charWidth*position + super.getOffsetX();
    int letterY = charHeight*lineNum + super.getOffsetY();

    Font awtFont = glyphMetrics.getFont();
    gc.setFont(awtFont);
    gc.getFontMetrics(awtFont);

    gc.setColor(colors.getColor(colors.getBackgroundPair(colors.getActivePair())));
    gc.fillRect(letterX+(charWidth/2), letterY+2, charWidth*msg.length(), charHeight);
    gc.setColor(colors.getColor(colors.getForegroundPair(colors.getActivePair())));
    drawText(msg.toCharArray(), 0, msg.length(), letterX+(charWidth/2), letterY+2, charWidth, fontAscent, charHeight, gc, attributesIsFullHeight);

    getToolkit().sync();

    cursor.show(oldShow);
    setAutoRepaint(oldRepaint);
    gc.dispose();
  }

  /**
   * Searches backwards from the given column for the attribute cell that
   * governs it and returns its attributes.
   */
  private int findAttrAt(DisplayLine screenLine, int index)
  {
    // Walks left from index to column 0, recording each special cell's attributes. It returns
    // early at the first one with bits 0x101000 clear. If every special cell has those bits, the
    // leftmost one's attributes are returned, and 0 if there are none.
    int result = 0;
    int i = index;
    do
    {
      DisplayCell cell = screenLine.getCell(i);
      if (screen.hasSpecialAttributes(cell))
      {
        result = cell.getAttributes();
        if ((result & 0x101000) == 0)
          return result;
      }
    }
    while (--i >= 0);

    return result;
  }

  /**
   * A cell counts as special only when both bits of 0x8080000 are set.
   */
  private boolean isSpecialCell(DisplayCell cell)
  {
    return ((cell.getAttributes() & 0x8080000) == 0x8080000);
  }

  /**
   * Fills the whole component, border included, with the active background.
   */
  public void clear()
  {
    setBackgroundIndex(colors.getBackgroundPair(colors.getActivePair()));

    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    Rectangle bounds = getBounds();
    Graphics gc = getGraphics();
    if (gc != null)
    {
      gc.setColor(colors.getColor(colors.getBackgroundPair(colors.getActivePair())));
      gc.fillRect(0, 0, bounds.width, bounds.height);
      getToolkit().sync();
      gc.dispose();
    }

    setAutoRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  public void clear(int startRow, int startCol, int endRow, int endCol)
  {
    setBackgroundIndex(colors.getBackgroundPair(colors.getActivePair()));

    Graphics gc = getGraphics();
    if (gc == null)
      return;

    boolean oldRepaint = setAutoRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    int charHeight = glyphMetrics.getHeight();
    int charWidth = glyphMetrics.getWidth();
    int offX = super.getOffsetX();
    int offY = super.getOffsetY();

    gc.setColor(colors.getColor(colors.getBackgroundPair(colors.getActivePair())));
    // For example, with 80 columns, rows 2 to 4 and columns 70 to 5 fill columns 70 to 79 of row
    // 2, all of row 3, and columns 0 to 5 of row 4.
    if (startRow == endRow)
    {
      gc.fillRect(startCol*charWidth + offX, startRow*charHeight + offY, (endCol-startCol+1)*charWidth, charHeight);
    }
    else
    {
      int columns = getColumns();
      // rest of the first row
      gc.fillRect(startCol*charWidth + offX, startRow*charHeight + offY, (columns-startCol)*charWidth, charHeight);
      if (++startRow == endRow)
      {
        gc.fillRect(offX, startRow*charHeight + offY, (endCol+1)*charWidth, charHeight);
      }
      else
      {
        gc.fillRect(offX, startRow*charHeight + offY, columns*charWidth, (endRow-startRow)*charHeight);
        gc.fillRect(offX, endRow*charHeight + offY, (endCol+1)*charWidth, charHeight);
      }
    }

    getToolkit().sync();
    gc.dispose();

    setAutoRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

////////////////////////////////////////////////////////////

  public void setBounds(int x, int y, int width, int height)
  {
    // A new layout cache is made after every resize.
    super.setBounds(x, y, width, height);
    layoutCache = new LayoutCache();
  }

  /**
   * 132 columns are kept only when the scaled font exists; otherwise the count falls back to 80.
   * The first 80 columns of all 24 rows are blanked before the switch. A cursor past column 79 is
   * pulled back when returning to 80, and the screen is repainted without the instant soft-key
   * refresh.
   */
  public void setColumns(int count)
  {
    if (count == super.getColumns())
      return;

    // 132 columns need the font from glyphMetrics.fontScaledHeight(), because getFont returns it in that mode.
    // Without that font the count falls back to 80.
    if (count == 132 && glyphMetrics.fontScaledHeight() == null)
      count = 80;
    clear(0, 0, 23, 79);
    super.setColumns(count);
    super.setWidth(count);
    screen.setScrollBottom(count-1);
    if (count == 80 && (screen.getCursorColumn() >= count))
      screen.setCursorColumn(79);

    layoutCache = new LayoutCache();

    refreshScreen(false);
  }

  public void setDisplayVisible(boolean v)
  {
    visible = v;
  }

  public boolean isDisplayVisible()
  {
    return visible;
  }

  /**
   * While dirty cells are pending, the AWT update is skipped and left to redrawDirtyRows.
   * Otherwise the component is cleared and fully repainted.
   */
  public void update(Graphics gc)
  {
    if (dirtyRows.isAnySet())
      return;
    else
    {
      clear();
      refreshScreen();
    }
  }

////////////////////////////////////////////////////////////

  public void doConstruction(int width, int height, int bg_index)
  {
    // Collaborators are created before any of them is initialised, so each can reach the others
    // through this class's getters during init. The colour map comes first because the cursor
    // needs it, and blankCell comes before the lines built from it.
    super.doConstruction(width, height, bg_index);

    charBuf = new char[134];
    dirtyRows = new CellSet(ROWS, 134);

    emulator = new PairColourMap(this);
    colors = (PairColourMap)emulator;

    attributes = new HpCellAttributes(this);

    screen = new HpEmulator(this);
    super.setHelper(screen);

    sender = new Transfer(this);
    super.setInputHandler(sender);

    charMapper = new ScreenRenderer(this);
    super.setDataSource(charMapper);

    controls = new PrintEngine(this);

    cursor = new Cursor(app);
    cursor.doConstruction(3, Color.white, emulator);

    blankCell = new DisplayCell((char)0, 0, 0, 0, 0);

    blinker = new CursorBlinker(app);
    blinker.setCursor(cursor, 10);
    blinker.setDelay(10);

    telnetClient = telnetInput = new TelnetTerminalClient(this);
    telnet = new Telnet(telnetInput);

    resetHandler = new EscapeDecoder(this);

    modes = new SoftKeyController(this);

    extended = new SoftkeyBar(this);

    mainScreen = new ColourLine(this, 96, 192, blankCell);
    screenLine = new DisplayLine(blankCell);

    // Any earlier scrollbar is removed before a new one is attached further down.
    if (scrollbar != null)
      container.remove(scrollbar);

    app.setTelnet(telnet);

    screen.init();
    mainScreen.init();
    resetHandler.bindCollaborators();
    keyboard.install();

    modes.init();

    charMapper.loadReferences();

    extended.bindComponents();
    telnetInput.initDisplay();

    sender.attachComponents();

    controls.attach();

    scrollbar = new TerminalScrollPanel(app, this, container);

    setDisplayVisible(true);

    // Defaults are applied only after every collaborator is initialised, because they touch nearly
    // all of them. Sizing, blinking and the first redraw follow, and mouse listeners are added
    // last.
    if (!shouldResetOnStart())
      resetDefaults();
    setBackgroundIndex(colors.getBackgroundPair(colors.getActivePair()));
    setSize(width, height);
    initSize();
    layoutCache = new LayoutCache();

    blinker.start();

    scrollbar.update(true);

    modes.refreshAll();

    charSets.setMode(5);
    keyboard.setBackspaceKeyAsDelete(false);

    screen.redraw();

    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   * Builds the key map and the keyboard handler that the larger doConstruction expects. A failed
   * key-map load is shown to the user with its message, or with a fixed message when it has none.
   */
  public void doConstruction(TeemWorldApp app)
  {
    keyHandler = new HpKeyMap(app);

    keyboard = new TerminalKeyHandler(this);
    super.setCurrentBuffer(keyboard);

    try
    {
      keyHandler.build(
        "HP", 0, keyboard.getLanguage());
    }
    catch (IOException e)
    {
      if (e.getMessage() != null)
        app.displayError(e.getMessage());
      else
        app.displayError("Error. Couldn't find scancodemap");
    }
  }

  /**
   * Returns the scaled font in 132 columns and the normal font otherwise. It returns null before
   * glyph metrics exist.
   */
  public Font getFont()
  {
    if (glyphMetrics == null)
      return null;

    if (super.getColumns() == COLUMNS_132)
      return glyphMetrics.fontScaledHeight();
    else
      return glyphMetrics.getFont();
  }

  public void mouseClicked(MouseEvent evt)
  {
  }
  /**
   * Dragging off the pressed key releases it with deactivate(false). Dragging back onto the key
   * where the press began presses it again.
   */
  public void mouseDragged(MouseEvent evt)
  {
    SoftKey[] keys;
    if ((keys = modes.getMenuItems()) != null)
    {
      int keyPressed;
      // Only the first active key is checked against the pointer.
      if ((keyPressed = findPressedKey(keys)) != -1)
      {
        if (!isSoftKeyAt(keyPressed, evt.getX(), evt.getY()))
          keys[keyPressed].deactivate(false);
      }
      else if (pressedKey != -1)
      {
        if (isSoftKeyAt(pressedKey, evt.getX(), evt.getY()))
          keys[pressedKey].activate();
      }
    }
  }
  public void mouseEntered(MouseEvent evt)
  {
  }
  public void mouseExited(MouseEvent evt)
  {
  }
  public void mouseMoved(MouseEvent evt)
  {
  }
  /**
   * Clears any earlier press, presses the key under the pointer and records it, then takes
   * keyboard focus whether or not a key was hit.
   */
  public void mousePressed(MouseEvent evt)
  {
    pressedKey = -1;
    SoftKey[] keys;
    int i;
    if ((keys = modes.getMenuItems()) != null)
    {
      if ((i = softKeyAt(evt.getX(), evt.getY())) != -1)
      {
        keys[i].activate();
        pressedKey = i;
      }
    }
    requestFocus();
  }
  public void mouseReleased(MouseEvent evt)
  {
    // The recorded press is cleared first, so dragging back onto a key after release does nothing.
    pressedKey = -1;
    SoftKey[] keys;
    int i;
    if ((keys = modes.getMenuItems()) != null)
    {
      if (findPressedKey(keys) != -1)
      {
        // This loop ends only if deactivate makes isActive false for that key. Each key is
        // released with whether the pointer is still inside it.
        while ((i = findPressedKey(keys)) != -1)
          keys[i].deactivate(isSoftKeyAt(i, evt.getX(), evt.getY()));
      }
    }
  }
}
