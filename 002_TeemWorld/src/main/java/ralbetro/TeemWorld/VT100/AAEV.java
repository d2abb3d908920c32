/*
 * Renders a character-cell terminal screen onto an AWT component built on AABS. Text comes from
 * the buffer AYx() returns: the overlay when one is set, otherwise the emulator's. AIn draws one
 * row at a time by grouping neighbouring cells that share attributes and colours into runs, and
 * hands each run to drawChars. Cells flagged 0x400000 are drawn from the AAEO.AZx bitmap table in
 * AbR, and line attributes with no matching font are scaled through cached offscreen images in
 * AbQ. Callers mark cells with AUM and AUN repaints only the dirty runs, while AIo repaints
 * blinking cells and flips the blink phase on every call.
 */
package ralbetro.TeemWorld.VT100;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Display.AABB;
import ralbetro.TeemWorld.Display.AABF;
import ralbetro.TeemWorld.Display.AABG;
import ralbetro.TeemWorld.Display.AABH;
import ralbetro.TeemWorld.Display.AABS;
import ralbetro.TeemWorld.Display.AABU;
import ralbetro.TeemWorld.Display.AABV;
import ralbetro.TeemWorld.Display.AABW;
import ralbetro.TeemWorld.Emulator.AACE;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AAEA;
import ralbetro.TeemWorld.utils.Telnet;

public class AAEV extends AABS {
  /**
   * AbJ and AbK are compared with emulator.AZJ(); at AbK columns every cell width is scaled by
   * AbJ/AbK, so a 10 px font width becomes 10*80/132 = 6 after integer division.
   */
  public static final int AbJ = 80, AbK = 132;

  /**
   * Row count used by resize, by the paint loops in AIo and AUN, and by the bounds checks in
   * clear. It is static and not final, so one value is shared by every instance.
   */
  public static int AbL = 25;

  private AAEE emulator;

  protected AAEP keyboard;

  private AAFA terminalIo;

  private AAET screenState;

  private AAED colorMap;

  /**
   * Holds the characters of the current run in AIn; it is sized AbK + 2 in doConstruction, which
   * is enough for any column range AKI can return.
   */
  private char[] lineBuffer;

  private AABU glyphCache;

  /**
   * painting is true only while AIo runs, which lets AIn blank blinking cells. updating stops AUN
   * from re-entering itself. blinkOn flips on every AIo call.
   */
  private boolean painting, updating, blinkOn;

  private static final String DEFAULT_TERMINAL_TYPE = "VT100";

  private AAEA dirtyMap;

  private AAEX overlay;

  public void AAt(TeemWorldApp app, Container cForTWA) {
    super.AAt(app, cForTWA);
    doConstruction(app);
  }

  public void AEl() {
    emulator.AEl();
  }

  public void AEm() {
    super.AEm();
    if(!emulator.AEk())
      AEl();
    AGO(0, 0);
  }

  public AABH AG2(int row) {
    return AG2(row, false);
  }

  /**
   * With isOverlay true, a fresh AABH is returned instead of the emulator's own line. It copies
   * the line attribute and each cell through AHA, sets AHC from AAEO.AIR, and sets AHE to
   * 0x400000, so AIn draws every cell of that line through AbR.
   */
  public AABH AG2(int row, boolean isOverlay) {
    AABH line = emulator.AYx().AG2(row), newLine;

    if(!isOverlay)
      return line;

    newLine = new AABH(emulator.AYw());
    newLine.AHX(line.AHa());
    for(int col = 0; col < line.getWidth(); col++) {
      AABG orig, overlaid;
      orig = newLine.AHW(col);
      overlaid = line.AHW(col);
      orig.AHA(overlaid);
      orig.AHC(AAEO.AIR(overlaid));
      orig.AHE(0x400000);
    }
    return newLine;
  }

  /**
   * After resetting both emulator positions and calling AZc, the screen is fully redrawn only when
   * AYx() is an AAEX overlay.
   */
  public void AGH() {
    emulator.AGP(0, 0);
    emulator.AGO(0, 0);
    emulator.AZc();
    if(scrollbar != null)
      scrollbar.update(true);
    if(AYx() instanceof AAEX)
      AUL();
  }

  /**
   * Clamps the position to the AE4.ABE() grid before moving. With 25 rows and 80 columns, (30, -3)
   * becomes (24, 0). The AJ6 state and cursor visibility are saved first and restored afterwards.
   */
  public void AGO(int row, int column) {
    boolean wasDirty = AJ6(false);
    boolean wasVisible = cursor != null ? cursor.show(false) : false;
    int rowLimit = AE4.ABE().getRows();
    int columnLimit = AE4.ABE().getColumns();

    if(row < 0)
      row = 0;
    if(row >= rowLimit)
      row = rowLimit - 1;
    if(column < 0)
      column = 0;
    if(column >= columnLimit)
      column = columnLimit - 1;
    emulator.AYx().AGO(row, column);

    AJ6(wasDirty);
    if(wasVisible)
      cursor.show(true);
  }

  public int AGh() {
    return AYx().AGh();
  }
  
  public int AGi() {
    return AYx().AGi();
  }

  /**
   * When g is null, a Graphics object is fetched here and disposed at the end. A caller-supplied g
   * is left open. The call returns without drawing if the line, AJC, the graphics or the font is
   * missing.
   */
  public void AIn(AABH line, int row, int leftColumn, int rightColumn,
      Graphics g) {
    char c;
    Font font;
    int columns, lastColumn, count, fg, bg, attr, xAttr, lastAttr, lastFg, lastBg;
    int lastXAttr, cellWidth, frameWidth, width, height, baseline, spans;
    int marginL, marginT, startX, startY, lineAttr, charCount, scale, i;
    boolean doGlyphs, cursorWasVisible, wide, lastWide, skipNext, mustDispose;
    CharacterSet charSet;
    char[] s2b;

    mustDispose = g == null;
    if(g == null)
      g = getGraphics();
    if(line == null || AJC == null || g == null || AIw.getFont() == null)
      return;

    // Snap a segment within bounds
    {
      // AKI snaps the requested columns against the line, with 131 (one less than AbK) as its
      // limit.
      int[] snapTo = AKI(line, leftColumn, rightColumn, 131);

      leftColumn = snapTo[0];
      rightColumn = snapTo[1];
    }
    columns = emulator.AZJ();
    lastColumn = columns - 1;
    // The last usable column is halved when AJC.AHb() is true, so 80 columns allow columns 0
    // through 39.
    if(AJC.AHb())
      lastColumn /= 2;
    // The test reduces to rightColumn > lastColumn.
    if((rightColumn - leftColumn) + leftColumn > lastColumn)
      rightColumn = lastColumn;

    count = (rightColumn - leftColumn) + 1;

    // cellWidth is the per-line width from AJu(AABH), while frameWidth is the scaled base width
    // used only for clipping.
    cellWidth = AJu(AJC);
    frameWidth = super.AJu();
    if(columns == AbK)
      frameWidth = frameWidth * AbJ / AbK;

    width = AIw.getWidth();
    height = AIw.getHeight();
    baseline = AIw.getAscent();
    doGlyphs = AIw.ALd();
    charSet = AI7.getConverter();
    spans = charSet.getWidth();
    // The cursor is hidden while drawing so the run does not paint over it, and it is shown again
    // at the end only if it was visible before.
    cursorWasVisible = cursor.show(false);

    marginL = super.AJn();
    marginT = super.AJp();

    startX = cellWidth * leftColumn + marginL;
    startY = row * height + marginT;

    lineAttr = AJC.AHa();
    font = getFont(lineAttr);
    if(font != null)
      g.setFont(font);
    g.getFontMetrics(g.getFont());

    setClip(true, frameWidth, g);

    lastAttr = -1;
    lastFg = 0;
    lastBg = 0;
    xAttr = 0;
    lastXAttr = 0;
    wide = false;
    lastWide = false;
    skipNext = false;
    charCount = 0;
    s2b = new char[2];

    // Begin traversal of cells
    for(i = 0; i < count; i++) {
      AABG cell = AJC.AHW(leftColumn++);

      // second cell of a wide character was already taken
      if(skipNext) {
        skipNext = false;
        continue;
      }

      c = cell.AHH();
      attr = cell.AHI();
      // xAttr is updated only when spans is 2 and otherwise stays 0. Bits 0x70000000 are then
      // cleared from attr, so they do not force a new run.
      if(spans == 2)
        xAttr = attr & 0x70000000;
      attr &= 0x8fffffff;
      if(spans > 2)
        wide = AIw.ALe(c);
      fg = cell.AD5();
      bg = cell.AEM();

      if((attr != lastAttr) || (fg != lastFg) || (bg != lastBg)
          || ((xAttr & 0x10000000) != (lastXAttr & 0x10000000))
          || (wide != lastWide)) {
        // flush the characters collected so far
        if(charCount > 0) {
          scale = lastXAttr == 0 && !lastWide ? 1 : 2;
          drawChars(lineBuffer, lastAttr, lastFg, lastBg, lineAttr,
              marginL, startX, startY, charCount, columns, width, height,
              baseline, cellWidth * scale, font, doGlyphs, g);
          startX += charCount * cellWidth * scale;
          charCount = 0;
        }
        lastAttr = attr;
        lastFg = fg;
        lastBg = bg;
        lastXAttr = xAttr;
        lastWide = wide;
      }

      // During AIo's blink phase, every cell becomes a blank. 0x400000 is cleared on lastAttr so
      // the blank takes the text path and not the AbR bitmap path.
      if(painting && blinkOn) {
        // blinking phase: show a blank
        lastAttr &= ~0x400000;
        lineBuffer[charCount++] = ' ';
      } else if((attr & 0x400000) == 0) {
        if(spans > 2) {
          lineBuffer[charCount++] = c;
          // For a wide character the following cell is skipped, because one glyph covers both
          // cells.
          if(AIw.ALe(c))
            skipNext = true;
        } else if(spans > 1 && (xAttr & 0x10000000) != 0) {
          // Paired cells: a cell with 0x20000000 only stores its char in s2b[1] and emits nothing.
          // The other cell stores its char in s2b[0] and emits the single character decoded from
          // the pair.
          if((xAttr & 0x20000000) != 0)
            s2b[1] = c;
          else {
            s2b[0] = c;
            lineBuffer[charCount++] = (char)charSet.decodeSequence(s2b);
          }
        } else
          lineBuffer[charCount++] = charSet.mapInput(c);
      } else
        lineBuffer[charCount++] = c;
    }

    // Draws the last run, which the loop never flushes on its own.
    if(charCount > 0) {
      scale = lastXAttr == 0 && !lastWide ? 1 : 2;
      drawChars(lineBuffer, lastAttr, lastFg, lastBg, lineAttr, marginL,
          startX, startY, charCount, columns, width, height, baseline,
          cellWidth * scale, font, doGlyphs, g);
    }
    getToolkit().sync();
    setClip(false, frameWidth, g);
    if(mustDispose)
      g.dispose();

    if(cursorWasVisible)
      cursor.show(true);
  }

  public void AIo() {
    int columns, row;
    AABF scrollback;
    Graphics g;
    boolean hasBlinking;

    // Skipped while a repaint is already in progress or when AJ7() is false, but blinkOn still
    // flips at the end of every call.
    if(painting == false && AJ7()) {
      painting = true;

      columns = emulator.AZJ();
      g = getGraphics();
      scrollback = AYx();

      for(row = 0; row < AbL; row++) {
        AABH line;
        int leftColumn, rightColumn;

        leftColumn = -1;
        hasBlinking = false;
        line = scrollback.AG2(row);

        // Only lines reporting AEi() are scanned. Runs of cells carrying 0x8000000 are repainted
        // through AIn, and each run ends at the column before the first cell without the flag.
        if(line.AEi()) {
          hasBlinking = true;
          for(int column = 0; column < columns; column++) {
            AABG cell = line.AHW(column);

            if((cell.AHI() & 0x8000000) != 0) {
              if(leftColumn == -1)
                leftColumn = column;
            } else {
              if(leftColumn != -1) {
                rightColumn = column > leftColumn ? column - 1 : leftColumn;
                AIn(line, row, leftColumn, rightColumn, g);
                leftColumn = -1;
              }
            }
          }
        }

        // A run that reaches the right edge is closed here at columns - 1.
        if(leftColumn != -1)
          AIn(line, row, leftColumn, columns - 1, g);
        // Lines without AEi() get AHY(1) instead of being scanned.
        if(hasBlinking == false)
          line.AHY(1);
      }

      if(g != null)
        g.dispose();
      painting = false;
    }
    blinkOn = !blinkOn;
  }

  public boolean AIp() {
    return painting;
  }

  public int AJF() {
    return 0;
  }

  public String AJG() {
    return DEFAULT_TERMINAL_TYPE;
  }

  public String AJH() {
    if(AIz != null && !AIz.equals(""))
      return AIz;
    return DEFAULT_TERMINAL_TYPE;
  }

  public String AJI() {
    return DEFAULT_TERMINAL_TYPE;
  }

  public AACE AJJ() {
    return new AAEB(AE4);
  }

  /**
   * Doubled when the line reports AHc() or AHd().
   */
  public int AJt(int row) {
    return AJt(emulator.AYx().AG2(row));
  }

  public int AJt(AABH line) {
    int width = AJt();

    if(line.AHc() || line.AHd())
      width *= 2;
    return width;
  }

  /**
   * Returns 0 before the emulator has a buffer. Otherwise it uses the current row from
   * scrollback.AGh().
   */
  public int AJu() {
    AABF scrollback = emulator.AYx();
    if(scrollback == null)
      return 0;
    return AJu(scrollback.AGh());
  }

  public int AJu(int row) {
    return AJu(emulator.AYx().AG2(row));
  }

  /**
   * Example: a base width of 12 at 132 columns gives 12*80/132 = 7, and 14 when the line reports
   * AHb().
   */
  public int AJu(AABH line) {
    int width = super.AJu();

    if(emulator.AZJ() == AbK)
      width = width * AbJ / AbK;

    if(line.AHb())
      width *= 2;
    return width;
  }

  /**
   * Forces a full redraw: the cursor is hidden, AJ6 is cleared, dirtyMap.AUM() is called with no
   * arguments, and then emulator.AF3() runs. The cursor is not shown again here.
   */
  public void AUL() {
    cursor.show(false);
    AJ6(false);
    AUM();
    emulator.AF3();
  }

  public void AUM() {
    dirtyMap.AUM();
  }

  public void AUM(int row, int column) {
    dirtyMap.AUM(row, column);
  }

  public void AUM(int row1, int column1, int row2) {
    dirtyMap.AUM(row1, column1, row2);
  }

  public void AUM(int row1, int column1, int row2, int column2) {
    dirtyMap.AUM(row1, column1, row2, column2);
  }

  public void AUN() {
    int columns, row, leftColumn;
    AABF scrollback;
    Graphics g;
    boolean wasOn, cursorWasVisible;

    // updating guards against re-entry. Rows where dirtyMap.AYH(row) is false are skipped, and
    // each contiguous run of dirty columns becomes one AIn call. After every row is drawn,
    // dirtyMap.AYG() runs and the AJ6 state and cursor are restored.
    if(dirtyMap.AYH() && !updating) {
      updating = true;
      wasOn = AJ6(false);
      cursorWasVisible = cursor != null ? cursor.show(false) : false;
      g = getGraphics();
      columns = emulator.AZJ();
      scrollback = AYx();

      for(row = 0; row < AbL; row++) {
        int column;
        AABH line;

        leftColumn = -1;
        if(!dirtyMap.AYH(row))
          continue;
        line = scrollback.AG2(row);

        for(column = 0; column < columns; column++) {
          line.AHW(column);

          if(dirtyMap.AYH(row, column)) {
            if(leftColumn == -1)
              leftColumn = column; // stake a claim to starting column
          } else if(leftColumn != -1) {
            AIn(line, row, leftColumn,
                column > leftColumn ? column - 1 : leftColumn, g);
            leftColumn = -1; // relinquish staked claim
          }
        }

        if(leftColumn != -1)
          AIn(line, row, leftColumn, columns - 1, g);
      }

      if(g != null)
        g.dispose();

      dirtyMap.AYG();

      AJ6(wasOn);
      if(cursorWasVisible)
        cursor.show(true);
      updating = false;
    }
  }

  /**
   * Applies AbL rows and the emulator's column count to the base class, then re-applies the
   * current bounds size after super.setBounds(0, 0) and calls AJ1.
   */
  private void resize() {
    int screenWidth, screenHeight;

    super.setRows(AbL);
    super.setSize(AbL);
    
    screenWidth = emulator.AZJ();
    super.setColumns(screenWidth);
    super.AJk(screenWidth);
    setColumns(screenWidth);
    
    screenWidth = getBounds().width;
    screenHeight = getBounds().height;
    super.setBounds(0, 0);
    setSize(screenWidth, screenHeight);
    
    AJ1();
  }

  /**
   * All paint paths read through here, so setting overlay changes what AIo and AUN draw without
   * touching the emulator's buffer.
   */
  public AABF AYx() {
    return overlay != null ? overlay : emulator.AYx();
  }

  public AAEA AbN() {
    return dirtyMap;
  }

  public AAED AbO() {
    return colorMap;
  }

  private void drawChars(char[] line, int attr, int fg, int bg, int lineAttr,
      int marginLeft, int startX, int startY, int span, int columns,
      int glyphWidth, int height, int baseline, int charWidth, Font font,
      Graphics g) {
    int t;

    // Colours swap when bit 0x4000000 differs from emulator.AZL(), so with AZL() true a cell
    // without the bit is drawn swapped.
    if(((attr & 0x4000000) != 0) != emulator.AZL()) {
      t = fg;
      fg = bg;
      bg = t;
    }
    // Bit 0x1000000 toggles bit 8 of the foreground index: 3 becomes 11 and 11 becomes 3.
    if((attr & 0x1000000) != 0)
      fg ^= 8;

    g.setColor(colorMap.AJs(bg));
    g.fillRect(startX, startY, charWidth * span, height);

    g.setColor(colorMap.AJs(fg));

    // draw the text
    if((attr & 0x400000) != 0)
      AbR(line, startX, startY, lineAttr, span, g);
    else if((lineAttr & 0xe) != 0) {
      if(font != null) {
        int y2;
        Graphics g2;

        // With a font available for the line attribute, bit 4 places the baseline one ascent below
        // startY. Bit 8 places it one row height higher, and the clip then keeps only the part
        // inside this row.
        if((lineAttr & 4) != 0)
          y2 = startY + g.getFontMetrics(font).getAscent();
        else if((lineAttr & 8) != 0)
          y2 = startY - height + g.getFontMetrics(font).getAscent();
        else
          y2 = startY + baseline;
        g2 = g.create();
        if(g2 != null) {
          g2.clipRect(marginLeft, startY, columns * glyphWidth, height);
          g2.drawChars(line, 0, span, startX, y2);
          g2.dispose();
        }
      } else
        AbQ(line, startX, startY, lineAttr, span, fg, bg, g);
    } else
      g.drawChars(line, 0, span, startX, startY + baseline);

    // line for underscore attribute
    if((attr & 0x2000000) != 0)
      g.drawLine(startX, startY + baseline, startX + charWidth * span - 1, startY + baseline);
  }

  private void drawChars(char[] line, int attr, int fg, int bg, int lineAttr,
      int marginL, int startX, int startY, int span, int columns,
      int glyphWidth, int height, int baseline, int charWidth, Font font,
      boolean doGlyphs, Graphics g) {
    char simpleCell[];
    int i, spots;

    // The clip uses the wider of the run's cell width and the font width.
    spots = charWidth > glyphWidth ? charWidth : glyphWidth;

    setClip(true, spots, g);

    // Without glyph support, characters are drawn one at a time. Each step advances by the font
    // width, doubled when lineAttr has bit 2, so a width of 8 steps by 16.
    if(doGlyphs == false) {
      simpleCell = new char[1];

      for(i = 0; i < span; i++) {
        simpleCell[0] = line[i];
        drawChars(simpleCell, attr, fg, bg, lineAttr, marginL, startX, startY,
            1, columns, glyphWidth, height, baseline, charWidth, font, g);
        if((lineAttr & 2) != 0)
          startX += glyphWidth;
        startX += glyphWidth;
      }
    } else
      drawChars(line, attr, fg, bg, lineAttr, marginL, startX, startY, span,
          columns, glyphWidth, height, baseline, charWidth, font, g);

    setClip(false, spots, g);
  }

  /**
   * Draws each char as an image from glyphCache, keyed by width, height, colours and lineAttr. On
   * a miss, the glyph is drawn plainly into a w-by-h buffer, then stretched into a w2-by-h buffer
   * chosen by lineAttr & 0xe, and cached.
   */
  public void AbQ(char[] line, int x, int y, int lineAttr, int span,
      int fg, int bg, Graphics g) {
    AABB buffer;
    Font font;
    int i, ww, wide, w, h, columns;

    columns = emulator.AZJ();
    font = AIw.getFont();
    w = AIw.getWidth();
    
    if(columns == AbK)
      wide = (AIw.getWidth() * AbJ) / AbK;
    else
      wide = AIw.getWidth();

    if((lineAttr & 2) != 0)
      ww = wide * 2;
    else
      ww = wide;
    h = AIw.getHeight();

    for(i = 0; i < span; i++) {
      Image glyph;

      glyph = glyphCache.AKK(ww, h, bg, fg, -1, lineAttr, line[i]);
      if(glyph == null) {
        AABB gBuffer;
        Graphics g2;
        int dy, w2, h2;

        // draw background
        gBuffer = new AABB(this, w, h);
        gBuffer.getImage();
        g2 = gBuffer.getGraphics();
        g2.setColor(colorMap.AJs(bg));
        g2.fillRect(0, 0, w, h);
        // draw untransformed glyph
        g2.setColor(colorMap.AJs(fg));
        g2.setFont(font);
        g2.drawChars(line, i, 1, 0, g2.getFontMetrics(font).getAscent());

        // transform glyph dimensions
        dy = 0;
        w2 = 0;
        h2 = 0;
        // Example: wide 8 and h 16 with lineAttr 6 give w2 16 and h2 32. Cases 8 and 10 set dy, so
        // the stretched image is drawn at -h and only its lower half lands in the h-high buffer;
        // cases 4 and 6 keep the upper half.
        switch(lineAttr & 0xe) {
        case 2:
          w2 = ww;
          h2 = h;
          break;
        case 4:
          w2 = wide;
          h2 = h * 2;
          break;
        case 6:
          w2 = ww;
          h2 = h * 2;
          break;
        case 8:
          w2 = wide;
          h2 = h * 2;
          dy = h * wide;
          break;
        case 10:
          w2 = ww;
          h2 = h * 2;
          dy = h * ww;
          break;
        default:
          break;
        }

        // transform glyph
        if(w2 + h2 != 0) {
          AABB tBuffer;

          tBuffer = new AABB(this, w2, h);
          tBuffer.getGraphics().drawImage(gBuffer.getImage(), 0, dy > 0 ? -h : 0, w2, h2, tBuffer);

          glyph = tBuffer.getImage();
          tBuffer.AEs(this, glyph);
          buffer = tBuffer;
        } else {
          glyph = gBuffer.getImage();
          buffer = gBuffer;
        }

        // cache glyph
        glyphCache.AKL(glyph, ww, h, bg, fg, -1, lineAttr, line[i]);

        g2.dispose();
      } else
        buffer = null;

      getToolkit().sync();
      g.drawImage(glyph, x, y, buffer);
      if(buffer != null)
        buffer.AEs(this, glyph);

      x += ww;
    }
  }

  /**
   * Each char selects 17 entries of AAEO.AZx starting at (c - 95) * 17, so 'a' (97) starts at 34.
   * Each entry is split into a low byte and a high byte, giving 34 bytes that AABS.AKG draws with
   * 9 and 17 at cell width w.
   */
  public void AbR(char[] line, int x, int y, int lineAttr,
      int span, Graphics g) {
    byte[] raw;
    int i, j, k, l, w, h;

    raw = new byte[34];

    w = AIw.getWidth();
    h = AIw.getHeight();

    if(emulator.AZJ() == AbK)
      w = (w * AbJ) / AbK;

    if((lineAttr & 2) != 0)
      w *= 2;

    for(i = 0; i < span; i++) {
      char c;
      int bitmaps;

      c = line[i];
      // 0x7f is drawn with the same entries as 'a'.
      if(c == 0x7f)
        c = 'a';
      bitmaps = (c - 95) * 17;

      j = 0;
      for(k = 0; k < 17; k++) {
        l = AAEO.AZx[bitmaps + k];
        raw[j++] = (byte)(((l) & 0xff));
        raw[j++] = (byte)(((l >>> 8) & 0xff));
      }

      AABS.AKG(x, y, w, h, raw, 9, 17, lineAttr, true, g);

      x += w;
    }
  }

  public AAEE AbS() {
    return emulator;
  }

  public AAET AbT() {
    return screenState;
  }

  /**
   * Discards every cached glyph image. setBounds, setColumns and construction call it.
   */
  public void AbU() {
    glyphCache = new AABU();
  }

  /**
   * Toggles the overlay between off and a new AAEY. Turning it off calls AbT().Aab() when
   * emulator.AZR() is true. Either way the screen is fully redrawn.
   */
  public void AbV() {
    overlay = overlay == null ? new AAEY(this) : null;
    if(overlay == null && emulator.AZR())
      AbT().Aab();
    AUL();
  }

  /**
   * Alternates between AAEY and AAEZ, and only while an overlay is active.
   */
  public void AbW() {
    if(overlay != null) {
      if(overlay instanceof AAEY)
        overlay = new AAEZ(this);
      else
        overlay = new AAEY(this);
      AUL();
    }
  }

  public void clear(int row1, int column1, int row2, int column2) {
    Graphics g = getGraphics();

    if(g != null) {
      boolean isVisible;
      boolean wasDirty;
      Rectangle bounds;
      Color c;

      isVisible = cursor.show(false);
      wasDirty = AJ6(false);

      // A rectangle covering the whole grid clears the component bounds. Otherwise pixels are
      // computed from the cells: with w 8 and AJn() 4, columns 2..4 give x 20 and width 24.
      if(row1 <= 0 && column1 <= 0 && row2 >= AbL - 1
              && column2 >= emulator.AZJ() - 1) {
        bounds = getBounds();
      } else {
        bounds = new Rectangle();
        int w, h;

        w = AIw.getWidth();
        h = AIw.getHeight();

        if(emulator.AZJ() == AbK)
          w = (w * AbJ) / AbK;

        bounds.x = column1 * w + AJn();
        bounds.y = row1 * h + AJp();
        bounds.width = (column2 - column1 + 1) * w;
        bounds.height = (row2 - row1 + 1) * h;
      }

      c = g.getColor();

      // The fill colour index is 7 when emulator.AZL() is true and 0 otherwise, matching the swap
      // rule in drawChars.
      if(emulator.AZL())
        g.setColor(colorMap.AJs(7));
      else
        g.setColor(colorMap.AJs(0));

      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      getToolkit().sync();

      g.setColor(c);

      cursor.show(isVisible);
      AJ6(wasDirty);
      g.dispose();
    }
  }

  /**
   * Uses keyboard, so doConstruction(TeemWorldApp) must have run first. dirtyMap and lineBuffer
   * are sized for AbK + 2 columns so a later switch to 132 columns needs no reallocation. Any
   * existing scrollbar is removed, and a new one is made only when AE4.AAu() > 0.
   */
  public void doConstruction(int width, int height, int attenuation) {
    super.doConstruction(width, height, attenuation);

    dirtyMap = new AAEA(AbL, AbK + 2);

    lineBuffer = new char[AbK + 2];

    emulator = new AAEE(this);
    super.AJW(emulator);

    AJC = new AABH(new AABG(' ', 7, 0, 0, 0));

    screenState = new AAET(this);

    super.AJc(new AAEC(this));

    AIy = new AAED(this);
    colorMap = (AAED)AIy;
    keyboard.AIC();

    cursor = new AABW(AE4);
    cursor.doConstruction(emulator.AY3() ? 3 : 1, Color.white, AIy);

    AI5 = new AABV(AE4);
    AI5.setCursor(cursor, 10);
    AI5.AJW(10);

    AIx = terminalIo = new AAFA(this);
    terminalIo.AIC();

    // The Telnet instance wraps terminalIo, so terminalIo must exist before this point.
    AAF = new Telnet(terminalIo);
    AE4.setTelnet(AAF);

    if(!AEk())
      AEl();

    setBackground(Color.black);
    setSize(width, height);
    resize();

    AbU();

    if(scrollbar != null) {
      AI4.remove(scrollbar);
      scrollbar = null;
    }
    if(AE4.AAu() > 0) {
      scrollbar = new AAEW(AE4, this, AI4);
      scrollbar.update(true);
    }

    AI5.start();

    AI7.setMode(2);

    keyboard.setBackspaceKeyAsDelete(false);

    emulator.AF3();
  }

  public void doConstruction(TeemWorldApp app) {
    AI0 = new AAEU(app);
    keyboard = new AAEP(this);
    super.AJY(keyboard);

    try {
      // An IOException is reported through app.displayError, with its message appended when there
      // is one; construction then continues.
      AI0.build("DT", 0, keyboard.getLanguage());
    } catch(IOException ioe) {
      String m = "Couldn't find DT scancodemap ";

      if(ioe.getMessage() != null)
        app.displayError(new StringBuffer(String.valueOf(m)).append(
            ioe.getMessage()).toString());
      else
        app.displayError(m);
    }
  }

  /**
   * Picks the font by lineAttr & 0xe and by whether 132 columns are in use. For example, lineAttr
   * 6 at 80 columns gives AIw.ALk().
   */
  public Font getFont(int lineAttr) {
    int columns;

    columns = emulator.AZJ();

    switch(lineAttr & 0xe) {
    case 2:
      return columns == AbK ? AIw.ALh()
          : AIw.ALg();
    case 4:
    case 8:
      return columns == AbK ? AIw.ALj()
          : AIw.ALi();
    case 6:
    case 10:
      return columns == AbK ? AIw.ALl()
          : AIw.ALk();
    default:
      return columns == AbK ? AIw.ALf() : AIw.getFont();
    }
  }

  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    AbU();
  }

  /**
   * Does nothing when the count is unchanged. 132 falls back to AbJ when AIw.ALf(), the font
   * getFont uses at 132 columns, is null. On narrowing to 80 with the cursor at column 80 or
   * beyond, the cursor moves to column 79 of the same row.
   */
  public void setColumns(int columns) {
    if(columns == super.getColumns())
      return;

    if(columns == AbK && AIw.ALf() == null)
      columns = AbJ;

    super.setColumns(columns);
    super.AJk(columns);

    if(columns == AbJ && AGi() >= AbJ)
      AGO(AGh(), 79);

    AbU();

    AJ1();
  }

  /**
   * Returns early when dirtyMap.AYH() is true. Otherwise it clears with limits past the grid,
   * which takes the full-bounds path in clear, and forces a full redraw.
   */
  public void update(Graphics g) {
    if(dirtyMap.AYH())
      return;

    clear(0, 0, AbL, AbK);
    AUL();
  }
}
