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
import ralbetro.TeemWorld.Display.FontTable;
import ralbetro.TeemWorld.Display.Cell;
import ralbetro.TeemWorld.Display.Line;
import ralbetro.TeemWorld.Display.TerminalBase;
import ralbetro.TeemWorld.Display.LayoutCache;
import ralbetro.TeemWorld.Display.CursorTimer;
import ralbetro.TeemWorld.Display.CursorView;
import ralbetro.TeemWorld.Emulator.TermHandler;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.DirtyRows;
import ralbetro.TeemWorld.utils.Telnet;

/**
 * Terminal view with a fixed 24-row text area in 80 or 132 columns. Soft-key buttons are drawn
 * below the text area, and mouse presses and drags on them are tracked.
 */
public class HpTerminal extends TerminalBase implements MouseListener, MouseMotionListener
{
  public final static int ROWS = 24;
  public final static int HEIGHT_27 = 27;

  public final static int COLUMNS_80 = 80;
  public final static int COLUMNS_132 = 132;

  private static final String TERM_NAME = "hpterm";

  private KeyboardHandler keyboard;
  private AttributeHandler attributes;
  private ScreenState screen;
  private SerialSender sender;
  private CharMapper charMapper;
  private ControlHandler controls;
  private TelnetInput telnetInput;
  private ResetHandler resetHandler;
  private ModeSettings modes;
  private ExtendedScreen extended;
  private MainScreen mainScreen;
  private ColorScheme colors;

  private Cell blankCell;
  private char[] charBuf;
  private DirtyRows dirtyRows;

  private LayoutCache layoutCache;

  private boolean repainting;
  private boolean flushing;
  private boolean blinkOn;
  private boolean visible;

  private Rectangle[] softKeyRectsCache;

  private int pressedKey = -1;

  public void init(TeemWorldApp app, Container parent)
  {
    super.init(app, parent);

    doConstruction(app);
  }

  public boolean shouldResetOnStart()
  {
    return false;
  }

  public void resetDefaults()
  {
    modes.setType(0);

    screen.AOF(false);
    screen.AON(false);
    screen.AOT(false);
    screen.AOr();
    screen.AOj();
    screen.AOV(false);

    screen.AOL(false);
    screen.AOZ(false);
    screen.AOs(false);

    screen.AOP(false);
    screen.AOc(false);
    screen.AOe(false);
    screen.AOR(true);
    screen.AOb(false);
    screen.AOG(true);

    screen.AGa(4);

    setColumns(80);

    screen.AOk();

    keyboard.AID(false);
    keyboard.AQU(false);
    keyboard.AQQ(false);
    keyboard.AQc(0);
    keyboard.AQY(false);
    keyboard.AQe(false);
    keyboard.AQg(false);
    keyboard.AQm((char)0x11);
    keyboard.AQo(((char)13)+" ");

    sender.ASj(true);
    sender.ARY(true);
    sender.AIj(1);
    sender.ASZ(false);
    sender.ASb(false);
    sender.ASX(false);
    sender.ASh(false);
    sender.ASl((char)0x1f);
    sender.ASn((char)0x1e);
    sender.AIk("");

    controls.ARK(false);
    controls.ARM(false);

    modes.AUn().AU3();

    colors.AEl();
    attributes.AEl();
    keyboard.AEl();
  }

  public void restart()
  {
    softReset();
  }

  public Line getLine(int lineNo)
  {
    return getLine(lineNo, false);
  }

  public Line getLine(int lineNo, boolean useCharMap)
  {
    Line line = null;
    if (modes.getType() == 3)
      line = extended.getLine(lineNo);
    else
      line = mainScreen.getLine(lineNo, false);
    if (!useCharMap)
      return line;
    // Do this to have a copy we won't modify the original.
    Line mapped = new Line(blankCell);
    int color = 0;
    for (int i = 0; i < line.getWidth(); i++)
    {
      Cell dest = mapped.AHW(i);
      Cell orig = line.AHW(i);
      dest.AHA(orig);
      // The color source carries forward. It is the latest cell with any bit of 0xA3000, and later
      // cells use it until another such cell appears.
      if ((orig.AHI() & 0xA3000) != 0)
        color = orig.AHI();
      dest.AHC(charMapper.ANu(orig.AHH(), orig, color));
      dest.setFont(0);
    }
    return mapped;
  }

  public void repaintScreen()
  {
    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    screen.AOF(false);
    screen.APM(false);
    screen.AO2();
    screen.AO4();
    if (scrollbar != null)
      scrollbar.update(true);

    enableRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  public void setCursorPos(int row, int col)
  {
    screen.APa(row, col, false);
  }

  public int getCursorRow()
  {
    return screen.AGh(false);
  }

  public int getCursorCol()
  {
    return screen.AGi();
  }

  public void scrollUp(int count, int top, boolean atomic)
  {
    super.scrollRegion(count, top, 0, getColumns()-1, -1, 0, atomic);
  }

  public void scrollDown(int count, int top, boolean atomic)
  {
    super.scrollRegion(count, top, 0, getColumns()-1, 1, 0, atomic);
  }

  public void drawRun(Line line, int y, int start, int end, Graphics gc)
  {
    if (gc == null)
      gc = getGraphics();

    Font awtFont = getFont();
    if (line == null || screenLine == null || gc == null || awtFont == null)
      return;

    int[] bounds = getRunBounds(line, start, end, 131);
    start = bounds[0];
    end = bounds[1];

    // keep the run inside the right border
    int max = getMaxX() - 1;
    // start + (end - start) is just end, so this clamps end to getMaxX() - 1.
    if (start + (end - start) > max)
      end = max;

    int count = end - start + 1;
    CharacterSet charSet = charSets.ACf();
    int charSetLen = charSet.ABu();

    int charWidth = getCharWidth();
    int charHeight = glyphs.getHeight();

    boolean attributeOverDisplayMemory = glyphs.ALd();

    int offX = super.getOffsetX();
    int offY = super.getOffsetY();

    int x    = start*charWidth + offX;
    int y0   = y*charHeight + offY;

    int lastColorIndex = -1;
    int cForeground = 0;
    int cBackground = 0;
    int runFont = 0;
    int screenAttributes = findAttrAt(screenLine, start);
    int mapIndex = 0;
    int oldMapIndex = 0;
    boolean wide = false;
    boolean oldWide = false;
    boolean skipNext = false;
    char[] mapChineseChar = new char[2];

    // The cursor is hidden while cells are painted over it, and shown again at the end only if it
    // was visible before.
    boolean isCursor = cursor.show(false);

    gc.setFont(awtFont);
    int fontAscent = gc.getFontMetrics(awtFont).getAscent();
    setClip(true, charWidth, gc);
    gc.setColor(colors.AJs(colors.AOB(colors.AOD())));
    // The whole span is first filled with the default background, so the columns after an early
    // NUL stop keep a blank background.
    gc.fillRect(x, y0, charWidth * count, charHeight);

    int runLength = 0;
    for (int idx = 0; idx < count; idx++)
    {
      Cell cell = screenLine.AHW(start++);
      char ch = cell.AHH();
      // A NUL cell ends the run and nothing after it is drawn.
      if (ch == 0)
        break;

      // second half of a double width character
      if (skipNext)
      {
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
        int cellAttributes = cell.AHI();

        // During a blink repaint in the off phase, cells with both 0x08000000 and 0x02000000 set
        // lose 0x02000000 for this draw only.
        if (repainting && !blinkOn && (cellAttributes & 0x0A000000) == 0x0A000000)
          cellAttributes &= ~0x02000000;

        // The mask clears bits 0x70101000, so those bits never reach the run attributes.
        brush = cellAttributes & 0x8FEFEFFF;
        colorIndex = cell.AD5();

        if (charSetLen > 2)
          wide = glyphs.ALe(ch);
        else if (charSetLen > 1)
          mapIndex = cellAttributes & 0x70000000;
      }

      // With font bit 2, a printable code from ' ' to 127 has bit 0x20 cleared if it is '@' or
      // above, then 0x80 set, giving 0xA0 to 0xFF. drawGlyphs subtracts 0xA0, so 'a' (0x61)
      // becomes 0xC1 and reads glyph rows from 33*17 = 561. Any other code drops bit 2.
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
      // With font bit 1, code 0xE0 switches to bit 2 unchanged, so it reads glyph rows from
      // (0xE0-0xA0)*17 = 1088. Other printable codes except 127 drop bit 1, so bit 1 survives only
      // for control codes and 127.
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

      // A new run starts when the color index, font flags, the 0x10000000 map bit or the width
      // changes. Any cell carrying bits of 0xA3000 also starts one, so its attributes apply from
      // that cell onward.
      if (colorIndex != lastColorIndex || (brush & 0xA3000) != 0
                                       || fontFlags != runFont
                                       || (mapIndex & 0x10000000) != (oldMapIndex & 0x10000000)
                                       || wide != oldWide)
      {
        // paint buffer, if not empty
        if (runLength > 0)
        {
          // Mapped and wide runs take two cells per buffer entry. For example, 3 wide entries at
          // charWidth 9 fill 54 pixels.
          int xScale = oldMapIndex == 0 && !oldWide ? 1 : 2;

          Color fgColor = colors.AJs(cForeground);
          gc.setColor(colors.AJs(cBackground));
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
          if (attributes.AEh(screenAttributes))
            gc.drawLine(x, y0+charHeight-1, x + charWidth * runLength * xScale-1, y0+charHeight-1);
          x += runLength * charWidth * xScale;

          runLength = 0;
        }
        lastColorIndex = colorIndex;
        if ((brush & 0xA3000) != 0)
          screenAttributes = brush;
        runFont = fontFlags;
        int fg = colors.AN9(lastColorIndex);
        int bg = colors.AOB(lastColorIndex);
        cForeground = attributes.AEg(' ', screenAttributes & 0x0F800000, fg, bg, true);
        cBackground = attributes.AEg(' ', screenAttributes & 0x0F800000, fg, bg, false);

        oldMapIndex = mapIndex;
        oldWide = wide;
      }

      // Bit 0x00800000, an invisible view, or the off phase of a blink repaint all draw a blank
      // instead of the character.
      if ((screenAttributes & 0x00800000) == 0 && visible && (!repainting || blinkOn))
      {
        if ((runFont & 3) == 0)
        {
          if (charSetLen > 2)
          {
            charBuf[runLength++] = ch;
            // A wide glyph covers the following cell as well, and that cell is skipped rather than
            // drawn again.
            if (glyphs.ALe(ch))
              skipNext = true;
          }
          else if (charSetLen > 1 && (mapIndex & 0x10000000) != 0)
          {
            // The cell flagged 0x20000000 only stores its code in slot 1. The next unflagged cell
            // fills slot 0 and emits one combined character, so a pair yields a single buffer
            // entry drawn at double width.
            if ((mapIndex & 0x20000000) != 0)
              mapChineseChar[1] = ch;
            else
            {
              mapChineseChar[0] = ch;
              charBuf[runLength++] = (char)charSet.AB8(mapChineseChar);
            }
          }
          else
            charBuf[runLength++] = charSet.ABr(ch);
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
      int xScale = oldMapIndex == 0 && !oldWide ? 1 : 2;

      Color fgColor = colors.AJs(cForeground);
      gc.setColor(colors.AJs(cBackground));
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
      if (attributes.AEh(screenAttributes))
        gc.drawLine(x, y0+charHeight-1, x + charWidth * runLength * xScale-1, y0+charHeight-1);
    }

    getToolkit().sync();
    setClip(false, charWidth, gc);

    if (isCursor)
      cursor.show(true);
  }

  /**
   * Redraws only the cell runs matching isSpecialCell. The repainting flag makes drawRun honour
   * the blink phase and keeps a second call from overlapping. The phase flips on every call, even
   * a skipped one.
   */
  public void repaintBlink()
  {
    if (!repainting && isReady())
    {
      repainting = true;

      int columns = getColumns();

      Graphics gc = getGraphics();
      for (int row = 0; row < ROWS; row++)
      {
        int blinkStart = -1;
        boolean hasBlink = false;

        Line line = getLine(row);

        if (line.AEi())
        {
          hasBlink = true;
          for (int col = 0; col < columns; col++)
          {
            Cell cell = line.AHW(col);

            if (isSpecialCell(cell))
            {
              if (blinkStart == -1)
                blinkStart = col;
            }
            else if (screen.APc(cell) && blinkStart != -1)
            {
              // An APc cell closes the run at the previous column. If it sits at the run's start,
              // that single column is drawn.
              drawRun(line, row, blinkStart, col > blinkStart ? col - 1 : blinkStart, gc);
              blinkStart = -1;
            }
          }
        }
        if (blinkStart != -1)
          drawRun(line, row, blinkStart, columns - 1, gc);
        if (!hasBlink)
          line.AHY(1);
      }

      repainting = false;
    }
    blinkOn = !blinkOn;
  }

  public boolean isRepainting()
  {
    return repainting;
  }

  public boolean supportsBlink()
  {
    return false;
  }

  public int getDefaultBackground()
  {
    return colors.AOB(colors.AOD());
  }

  public int getLineSpacing()
  {
    return 1;
  }

  public String getTerminalType()
  {
    return TERM_NAME;
  }

  public String getTermName()
  {
    // A null or empty name falls back to the default name.
    if (termName == null || termName.equals(""))
      return TERM_NAME;
    return termName;
  }

  public String getDefaultTermName()
  {
    return TERM_NAME;
  }

  public TermHandler createHandler()
  {
    return new TermProtocol(terminal);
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

  public void drawText(char[] buffer, int offset, int length,
    int bufferX, int screenY, int pixelWidth, int ascent, int height, Graphics gc, boolean charactersIsFullHeight,
    boolean mapCharacters)
  {
    char[] buf;
    if (mapCharacters)
    {
      CharacterSet set = charSets.ACf();
      buf = new char[buffer.length];
      for (int i = 0; i < buffer.length; i++)
      {
        char ch = set.ABr(buffer[i]);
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
    // The int is cast to byte, and colorAt masks it back to 0 to 255. For example, 300 becomes 44.
    setBackgroundColor(colorAt((byte)bg_index));
  }

  public Color colorAt(byte entry)
  {
    return colors.AJs(entry & 0xff);
  }

  /**
   * In 132-column mode the width is scaled by 80/132 with integer division. For example, a
   * 12-pixel glyph gives 12*80/132 = 7.
   */
  public int getCharWidth()
  {
    if (glyphs == null)
      return 0;

    if (super.getColumns() == COLUMNS_132)
      return glyphs.getWidth()*COLUMNS_80/COLUMNS_132;
    else
      return glyphs.getWidth();
  }

  public DirtyRows getDirty()
  {
    return dirtyRows;
  }

  public KeyboardHandler getKeyboard()
  {
    return keyboard;
  }

  public AttributeHandler getAttributes()
  {
    return attributes;
  }

  public ScreenState getScreen()
  {
    return screen;
  }

  public SerialSender getSender()
  {
    return sender;
  }

  public CharMapper getCharMapper()
  {
    return charMapper;
  }

  public ControlHandler getControls()
  {
    return controls;
  }

  public ResetHandler getResetHandler()
  {
    return resetHandler;
  }

  public ModeSettings getModes()
  {
    return modes;
  }

  public ExtendedScreen getExtended()
  {
    return extended;
  }

  public MainScreen getMainScreen()
  {
    return mainScreen;
  }

  public ColorScheme getColors()
  {
    return colors;
  }

  public Cell getBlankCell()
  {
    return blankCell;
  }

  /**
   * An interrupt ends the wait early and is swallowed, and the thread's interrupt status is left
   * cleared.
   */
  public void delaySeconds(int secs)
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

  public void softReset()
  {
    // Flush any pending writes.
    flushDirty();

    resetDefaults();
    screen.APV(false);
    screen.AO2();
    screen.AO4();
    // shouldResetOnStart is false here, so resetDefaults runs a second time after the screen
    // calls.
    if (!shouldResetOnStart())
      resetDefaults();
    screen.AOr();
    screen.AOj();

    finishReset();
  }

  public void finishReset()
  {
    resetHandler.ANJ();

    sender.ARh(-1);
    sender.AID(false);
    keyboard.AID(false);
    controls.ARC(false);
    controls.AQ8(false);
    controls.ARA(false);
    controls.ART();

    screen.AOJ(false);

    // When sender.ASk() is false, a single character with code 17 is sent.
    if (!sender.ASk())
    {
      char[] input = new char[1];
      input[0] = (char)17;
      sender.send(input);
    }

    modes.AUv();
    screen.AKE();
  }

  private boolean pendingFlag;

  public void setFlag(boolean pending)
  {
    this.pendingFlag = pending;
  }

  public boolean isFlag()
  {
    return pendingFlag;
  }

  public void repaintAllVisible()
  {
    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    setBackgroundIndex(colors.AOB(colors.AOD()));
    repaint(true);

    enableRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  public void repaint(boolean instantly)
  {
    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    dirtyRows.AUM();
    flushDirty();
    if (instantly)
      modes.AUL();

    enableRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  public void markRowDirty(int row)
  {
    if (row < 0 || row >= ROWS)
      return;

    dirtyRows.AUM(row);
  }

  public void markCellDirty(int row, int col)
  {
    // The column bound is the 132-column maximum in either mode. DirtyRows is built with 134
    // columns, so it fits.
    if (row < 0 || row >= ROWS
      || col < 0 || col >= COLUMNS_132)
    {
      return;
    }

    dirtyRows.AUM(row, col);
  }

  /**
   * The flushing flag stops a nested flush from painting while one is in progress. The keyboard
   * flag is turned off for the duration and put back afterwards.
   */
  public void flushDirty()
  {
    if (!dirtyRows.AYH() || flushing)
      return;

    boolean oldKeyboardFlag = keyboard.AIG();
    keyboard.AIF(false);

    flushing = true;

    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    Graphics gc = getGraphics();
    int columns = getColumns();

    for (int y = 0; y < ROWS; y++)
    {
      int start = -1;
      if (dirtyRows.AYH(y))
      {
        Line rowOfScreenCells = getLine(y);
        for (int x = 0; x < columns; x++)
        {
          rowOfScreenCells.AHW(x);
          if (dirtyRows.AYH(y, x))
          {
            if (start == -1)
              start = x;
          }
          else if (start != -1)
          {
            // A clean cell ends a run of consecutive dirty cells at the previous column.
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
    // Dirty marks are cleared only after every row has been painted.
    dirtyRows.AYG();

    enableRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);

    flushing = false;

    keyboard.AIF(oldKeyboardFlag);
  }

  private void drawGlyphs(Graphics gc, char[] mapBuffer, int count,
    int x, int y, int attributes)
  {
    // Each glyph is 17 rows of 16-bit values, split low byte first into 34 bytes and drawn 9
    // pixels wide.
    byte[] newAttributes = new byte[34];

    int newAttributesIndex = 0;
    short[] glFontRom = null;
    int romXBase = 0;
    int glHeight = glyphs.getHeight();
    int columns = getColumns();
    int glWidth = glyphs.getWidth();
    if (columns == COLUMNS_132)
      glWidth = (glWidth*COLUMNS_80)/COLUMNS_132;
    for (int j = 0; j < count; j++)
    {
      // This masks the caller's buffer in place to 8 bits.
      mapBuffer[j] &= 0xFF;
      if ((attributes & 2) != 0)
      {
        glFontRom = SpecialGlyphs.AQP;
        // Special glyphs start at code 0xA0. For example, 0xC1 reads rows 561 to 577.
        romXBase = (mapBuffer[j]-0xa0)*17;
      }
      else if ((attributes & 1) != 0)
      {
        if (mapBuffer[j] == 0x7f)
        {
          glFontRom = SpecialGlyphs.AQP;
          // In bit-1 mode, code 127 uses special glyph 65 instead of the font table.
          romXBase = 17*65;
        }
        else
        {
          glFontRom = FontTable.AF1;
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
      drawBitmap(x, y, glWidth, glHeight, newAttributes, 9, 17, 0, true, gc);
      x += glWidth;
    }
  }
////////////////////////////////////////////////////////////

  private void initSize()
  {
    // Rows stay at 24 while the size is set to 27. Soft keys are drawn from 24*charHeight + 1
    // below the top offset.
    super.setRows(ROWS);
    super.setSize(HEIGHT_27);
    mainScreen.AGL(ROWS);

    int width = getBounds().width;
    int height = getBounds().height;
    super.setBounds(0, 0);
    setSize(width, height);

    AJ1();
  }

  public void drawSoftKey(int index, char[] label, boolean inverted, boolean onlyRemove)
  {
    Graphics gc = getGraphics();
    if (gc == null)
      return;

    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    int charHeight = glyphs.getHeight();
    int charWidth = glyphs.getWidth();
    int fontAscent = glyphs.getAscent();
    Font awtFont = glyphs.getFont();
    boolean attributesIsFullHeight = glyphs.ALd();

    gc.setFont(awtFont);
    gc.getFontMetrics(awtFont);

    int letterY = super.getOffsetY() + (ROWS*charHeight)+1;
    int x0 = super.getOffsetX();
    int letterX;
    int letterWidth;

    // Keys 0 to 3 are 9 cells wide and sit side by side. Keys 4 to 7 follow after an extra 8-cell
    // gap, so with charWidth 9 key 4 starts at x0 + 44*9 = x0 + 396.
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

    // A key holds two label rows of 8 characters each, taken from label[0..7] and label[8..15].
    int height = (charHeight*2)+4;

    // A null label erases the key area to the default background and returns at once.
    if (label == null)
    {
      gc.setColor(colors.AJs(colors.AOB(colors.AOD())));
      gc.fillRect(letterX, letterY, letterWidth, height);
      return;
    }

    if (!onlyRemove)
    {
      gc.setColor(Color.lightGray);
      gc.fillRect(letterX, letterY, letterWidth, height);
      gc.setColor(Color.lightGray);
      if (softKeyRectsCache == null)
        softKeyRectsCache = new Rectangle[8];
      softKeyRectsCache[index] = new Rectangle(letterX, letterY, letterWidth, height);
    }

    // An inverted key swaps the light and dark edges and shifts its text 1 pixel right and down.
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
        // With onlyRemove, only the label character at index 7 is repainted.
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

    // The cursor is restored to whatever state it had before the key was drawn.
    cursor.show(oldShow);
    enableRepaint(oldRepaint);
  }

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

  private int findPressedKey(SoftKey[] keys)
  {
    for (int i = 0; i < 8; i++)
      if (keys[i].ANl())
        return i;
    return -1;
  }

  public void drawStringAt(String msg, int lineNum, int position)
  {
    Graphics gc = getGraphics();
    if (gc == null)
      return;
    if (glyphs.getFont() == null)
      return;

    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    int charHeight = glyphs.getHeight();
    int charWidth = glyphs.getWidth();
    int fontAscent = glyphs.getAscent();
    boolean attributesIsFullHeight = glyphs.ALd();

    int letterX = charWidth*position + super.getOffsetX();
    int letterY = charHeight*lineNum + super.getOffsetY();

    Font awtFont = glyphs.getFont();
    gc.setFont(awtFont);
    gc.getFontMetrics(awtFont);

    gc.setColor(colors.AJs(colors.AOB(colors.AOD())));
    // The text starts half a cell right and 2 pixels below the cell origin.
    gc.fillRect(letterX+(charWidth/2), letterY+2, charWidth*msg.length(), charHeight);
    gc.setColor(colors.AJs(colors.AN9(colors.AOD())));
    drawText(msg.toCharArray(), 0, msg.length(), letterX+(charWidth/2), letterY+2, charWidth, fontAscent, charHeight, gc, attributesIsFullHeight);

    getToolkit().sync();

    cursor.show(oldShow);
    enableRepaint(oldRepaint);
  }

  /**
   * Searches backwards from the given column for the attribute cell that
   * governs it and returns its attributes.
   */
  private int findAttrAt(Line screenLine, int index)
  {
    int result = 0;
    int i = index;
    do
    {
      Cell cell = screenLine.AHW(i);
      if (screen.APc(cell))
      {
        result = cell.AHI();
        if ((result & 0x101000) == 0)
          return result;
      }
    }
    while (--i >= 0);

    return result;
  }

  private boolean isSpecialCell(Cell cell)
  {
    return ((cell.AHI() & 0x8080000) == 0x8080000);
  }

  public void clear()
  {
    setBackgroundIndex(colors.AOB(colors.AOD()));

    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    Rectangle bounds = getBounds();
    Graphics gc = getGraphics();
    if (gc != null)
    {
      gc.setColor(colors.AJs(colors.AOB(colors.AOD())));
      gc.fillRect(0, 0, bounds.width, bounds.height);
      getToolkit().sync();
    }

    enableRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

  public void clear(int startRow, int startCol, int endRow, int endCol)
  {
    setBackgroundIndex(colors.AOB(colors.AOD()));

    Graphics gc = getGraphics();
    if (gc == null)
      return;

    boolean oldRepaint = enableRepaint(false);

    boolean oldShow = false;
    if (cursor != null)
      oldShow = cursor.show(false);

    int charHeight = glyphs.getHeight();
    int charWidth = glyphs.getWidth();
    int offX = super.getOffsetX();
    int offY = super.getOffsetY();

    gc.setColor(colors.AJs(colors.AOB(colors.AOD())));
    if (startRow == endRow)
    {
      gc.fillRect(startCol*charWidth + offX, startRow*charHeight + offY, (endCol-startCol+1)*charWidth, charHeight);
    }
    else
    {
      int columns = getColumns();
      // rest of the first row
      gc.fillRect(startCol*charWidth + offX, startRow*charHeight + offY, (columns-startCol)*charWidth, charHeight);
      // For a multi-row range, the three fills cover the rest of the first row, the full middle
      // rows and the last row up to endCol. For example, (2,10)-(5,3) fills row 2 from column 10,
      // rows 3 and 4 completely, and row 5 from column 0 to 3.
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

    enableRepaint(oldRepaint);

    if (oldShow)
      cursor.show(true);
  }

////////////////////////////////////////////////////////////

  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    layoutCache = new LayoutCache();
  }

  public void setColumns(int count)
  {
    if (count == super.getColumns())
      return;

    // 132 columns need the font from glyphs.ALf(), because getFont returns it in that mode.
    // Without that font the count falls back to 80.
    if (count == 132 && glyphs.ALf() == null)
      count = 80;
    // The old 80-column area is cleared before the width changes, and a cursor column past 79 is
    // pulled back to 79 when switching to 80.
    clear(0, 0, 23, 79);
    super.setColumns(count);
    super.setColumnsInternal(count);
    screen.AOp(count-1);
    if (count == 80 && (screen.AGi() >= count))
      screen.APY(79);

    layoutCache = new LayoutCache();

    repaint(false);
  }

  public void setVisible(boolean v)
  {
    visible = v;
  }

  public boolean getVisible()
  {
    return visible;
  }

  public void update(Graphics gc)
  {
    // While dirty rows are pending the call does nothing, and flushDirty paints them instead.
    // Otherwise the whole view is cleared and repainted.
    if (dirtyRows.AYH())
      return;
    else
    {
      clear();
      repaintAllVisible();
    }
  }

////////////////////////////////////////////////////////////

  public void doConstruction(int width, int height, int bg_index)
  {
    super.doConstruction(width, height, bg_index);

    // 134 entries cover a full 132-column line with one buffer entry per cell at most.
    charBuf = new char[134];
    dirtyRows = new DirtyRows(ROWS, 134);

    // Colors are created before the cursor, and blankCell before mainScreen and screenLine,
    // because those constructors receive them.
    colorScheme = new ColorScheme(this);
    colors = (ColorScheme)colorScheme;

    attributes = new AttributeHandler(this);

    screen = new ScreenState(this);
    super.setCharHandler(screen);

    sender = new SerialSender(this);
    super.setSender(sender);

    charMapper = new CharMapper(this);
    super.setCharMapper(charMapper);

    controls = new ControlHandler(this);

    cursor = new CursorView(terminal);
    cursor.doConstruction(3, Color.white, colorScheme);

    blankCell = new Cell((char)0, 0, 0, 0, 0);

    cursorTimer = new CursorTimer(terminal);
    cursorTimer.setCursor(cursor, 10);
    cursorTimer.AJW(10);

    input = telnetInput = new TelnetInput(this);
    telnet = new Telnet(telnetInput);

    resetHandler = new ResetHandler(this);

    modes = new ModeSettings(this);

    extended = new ExtendedScreen(this);

    mainScreen = new MainScreen(this, 96, 192, blankCell);
    screenLine = new Line(blankCell);

    // Any earlier scrollbar is removed from the panel before a new one is created.
    if (scrollbar != null)
      parentPanel.remove(scrollbar);

    terminal.setTelnet(telnet);

    screen.AIC();
    mainScreen.AIC();
    resetHandler.AIC();
    // keyboard is only assigned in doConstruction(TeemWorldApp), so it must already be set when
    // this runs.
    keyboard.AIC();

    modes.AIC();

    charMapper.AIC();

    extended.AIC();
    telnetInput.AIC();

    sender.AIC();

    controls.AIC();

    scrollbar = new ScrollBarPanel(terminal, this, parentPanel);

    setVisible(true);

    if (!shouldResetOnStart())
      resetDefaults();
    // The background index is read after resetDefaults, so it reflects the reset color scheme.
    setBackgroundIndex(colors.AOB(colors.AOD()));
    setSize(width, height);
    initSize();
    layoutCache = new LayoutCache();

    cursorTimer.start();

    scrollbar.update(true);

    modes.AUv();

    charSets.AA4(5);
    keyboard.setBackspaceKeyAsDelete(false);

    screen.AF3();

    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public void doConstruction(TeemWorldApp app)
  {
    keymapLoader = new KeymapLoader(app);

    keyboard = new KeyboardHandler(this);
    super.setKeyboard(keyboard);

    try
    {
      keymapLoader.build(
        "HP", 0, keyboard.getLanguage());
    }
    catch (IOException e)
    {
      // A failed keymap load is reported to the app, and construction continues without it.
      if (e.getMessage() != null)
        app.displayError(e.getMessage());
      else
        app.displayError("Error. Couldn't find scancodemap");
    }
  }

  public Font getFont()
  {
    if (glyphs == null)
      return null;

    if (super.getColumns() == COLUMNS_132)
      return glyphs.ALf();
    else
      return glyphs.getFont();
  }

  public void mouseClicked(MouseEvent evt)
  {
  }
  /**
   * Dragging off the pressed key releases it with ANM(false). Dragging back onto the key where the
   * press began presses it again.
   */
  public void mouseDragged(MouseEvent evt)
  {
    SoftKey[] keys;
    if ((keys = modes.ANo()) != null)
    {
      int keyPressed;
      if ((keyPressed = findPressedKey(keys)) != -1)
      {
        if (!isSoftKeyAt(keyPressed, evt.getX(), evt.getY()))
          keys[keyPressed].ANM(false);
      }
      else if (pressedKey != -1)
      {
        if (isSoftKeyAt(pressedKey, evt.getX(), evt.getY()))
          keys[pressedKey].ANj();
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
   * The key index is remembered so a drag can re-press the same key.
   */
  public void mousePressed(MouseEvent evt)
  {
    pressedKey = -1;
    SoftKey[] keys;
    int i;
    if ((keys = modes.ANo()) != null)
    {
      if ((i = softKeyAt(evt.getX(), evt.getY())) != -1)
      {
        keys[i].ANj();
        pressedKey = i;
      }
    }
    requestFocus();
  }
  public void mouseReleased(MouseEvent evt)
  {
    pressedKey = -1;
    SoftKey[] keys;
    int i;
    if ((keys = modes.ANo()) != null)
    {
      if (findPressedKey(keys) != -1)
      {
        // This loop ends only if ANM makes ANl false for that key. Each key is released with
        // whether the pointer is still inside it.
        while ((i = findPressedKey(keys)) != -1)
          keys[i].ANM(isSoftKeyAt(i, evt.getX(), evt.getY()));
      }
    }
  }
}
