/*
 * Keeps a fixed-capacity array of DisplayLine rows, split into equal slots of linesPerSlot rows,
 * with a scroll region, cursor, mark and a format mode that changes how scrolling and text reads
 * behave. The constructor and setLineCount size the live rows. After that, scrollUp and scrollDown
 * choose between shifting a rectangle of rows and rotating rows across splitRow. Both paths skip
 * locked lines and return true when a move was blocked. In split format, pendingScroll counts rows
 * pushed below the split, capped by scrollLimit. Rows are moved as objects, so lines passed to
 * setLine or taken from getLine stay shared with the buffer.
 */
package ralbetro.TeemWorld.Display;

public class DisplayBuffer {

  private int windowX, windowY;
  private int linesPerSlot;
  /**
   * Maps each slot position to a slot id. It starts as 0..9, sortSlots reorders it along with the
   * rows, and findSlot searches it.
   */
  private int[] slotIds;
  private int bufferId;
  private int markX, markY;

  public static final int MAX_LINES = 1024;
  public static final int MIN_LINES = 24;
  public static final int MID_LINES = 512;
  /**
   * Length of slotIds, although setSlotCount accepts only 1 through MAX_SLOTS - 1.
   */
  public static final int MAX_SLOTS = 10;

  /**
   * Only FORMAT_NONE and FORMAT_SPLIT are tested in this class. Any mode other than FORMAT_NONE
   * switches getCursorX, getCursorText and getLineText to their scrolled forms.
   */
  public static final int FORMAT_NONE = 0;
  public static final int FORMAT_SPLIT = 1;
  public static final int FORMAT_SCROLL = 2;
  public static final int FORMAT_WIDE = 3;

  /**
   * Length of the lines array, fixed at construction; lineCount can grow only up to this.
   */
  private int capacity;
  private int lineCount;
  private int slotCount;
  private int columnCount;
  private int splitRow;
  private int scrollTop, scrollBottom;
  private int colStart, colEnd;
  /**
   * The split shifts raise pendingScroll only while it is below scrollLimit and lower it only
   * while it is above 0; setLineCount resets both to 0.
   */
  private int pendingScroll, scrollLimit;
  private int cursorX, cursorY;

  private int format;

  private boolean splitActive;

  private DisplayLine[] lines;

  /**
   * Template copied into every new or cleared cell. Lines keep this same reference for their own
   * clears.
   */
  protected DisplayCell blankCell;

  /**
   * Clamps maxLines to 24..1024 as capacity and numLines to 24..capacity, so (10, 2000) gives
   * storage for 1024 rows and 24 live rows. setScrollRows is called after setLinesPerSlot, and
   * setScrollColumns after setColumnCount, because each range is checked against those values.
   */
  public DisplayBuffer(int numLines, int maxLines, DisplayCell blankCell) {
    if(maxLines < MIN_LINES)
      maxLines = MIN_LINES;
    if(maxLines > MAX_LINES)
      maxLines = MAX_LINES;
    capacity = maxLines;
    if(numLines < MIN_LINES)
      numLines = MIN_LINES;
    if(numLines > capacity)
      numLines = capacity;
    // Must be assigned before setLineCount, which builds each new line's cells from this template.
    this.blankCell = blankCell;
    lineCount = 0;
    lines = new DisplayLine[capacity];
    setLineCount(numLines);
    slotIds = new int[MAX_SLOTS];
    for(int i = 0; i < MAX_SLOTS; ++i)
      slotIds[i] = i;
    setLinesPerSlot(numLines);
    setSlotCount(1);
    setColumnCount(DisplayLine.DEFAULT_WIDTH);
    setScrollRows(0, lineCount - 1);
    setScrollColumns(0, columnCount - 1);
  }

  /**
   * Clamps to 24..capacity, creates default-width lines for newly exposed rows and nulls rows past
   * the new count, so kept rows keep their content. The scroll counter, scroll limit and cursor
   * reset to zero; linesPerSlot and the scroll region are left as they were.
   */
  public void setLineCount(int numLines) {
    if(numLines < MIN_LINES)
      numLines = MIN_LINES;
    if(numLines > capacity)
      numLines = capacity;
    if(numLines > lineCount) {
      for(int i = lineCount; i < numLines; ++i)
        lines[i] = new DisplayLine(blankCell);
    } else {
      for(int i = numLines; i < lineCount; ++i)
        lines[i] = null;
    }
    lineCount = numLines;
    pendingScroll = 0;
    scrollLimit = 0;
    cursorX = 0;
    cursorY = 0;
  }

  /**
   * New lines get columnCount cells, capped at 256 by DisplayLine. This parameter shadows the
   * field and leaves it unchanged.
   */
  public void setLineCount(int numLines, int columnCount) {
    if(numLines < MIN_LINES)
      numLines = MIN_LINES;
    if(numLines > capacity)
      numLines = capacity;
    if(numLines > lineCount) {
      for(int i = lineCount; i < numLines; ++i)
        lines[i] = new DisplayLine(columnCount, blankCell);
    } else {
      for(int i = numLines; i < lineCount; ++i)
        lines[i] = null;
    }
    lineCount = numLines;
    pendingScroll = 0;
    scrollLimit = 0;
    cursorX = 0;
    cursorY = 0;
  }

  public void clearRows() {
    for(int i = 0; i < lineCount; ++i)
      lines[i].clear();
  }

  public void clearRows(int startRow, int endRow) {
    for(int i = startRow; i <= endRow; ++i)
      lines[i].clear();
  }

  /**
   * Clears rows 0..linesPerSlot-1 whatever slotCount is.
   */
  public void clearFirstSlot() {
    for(int i = 0; i < linesPerSlot; ++i)
      lines[i].clear();
  }

  /**
   * Ignores slots outside 0..slotCount-1. Slot 2 with 24 lines per slot clears rows 48..71.
   */
  public void clearSlot(int slot) {
    if(slot < 0 || slot >= slotCount)
      return;
    int startRow = slot * linesPerSlot;
    int lastRow = startRow + linesPerSlot;
    for(int i = startRow; i < lastRow; ++i)
      lines[i].clear();
  }

  public void clearRows2(int startRow, int endRow) {
    for(int i = startRow; i <= endRow; ++i)
      lines[i].clear();
  }

  /**
   * Whole rows are cleared, offset by startCol. Slot 1 with 24 lines per slot, startCol 3 and
   * charCount 2 clears rows 27 and 28.
   */
  public void clearSlotRange(int slot, int startCol, int charCount) {
    if(slot < 0 || slot >= slotCount)
      return;
    int startRow = slot * linesPerSlot + startCol;
    int lastRow = startRow + charCount;
    for(int i = startRow; i < lastRow; ++i)
      lines[i].clear();
  }

  /**
   * Replaces only the characters; colours and attributes stay.
   */
  public void fillRows(char c) {
    for(int i = 0; i < lineCount; ++i)
      lines[i].fillChars(c);
  }

  public void fillFirstSlot(char c) {
    for(int i = 0; i < linesPerSlot; ++i)
      lines[i].fillChars(c);
  }

  public void fillSlot(char c, int slot) {
    if(slot < 0 || slot >= slotCount)
      return;
    int startRow = slot * linesPerSlot;
    int lastRow = startRow + linesPerSlot;
    for(int i = startRow; i < lastRow; ++i)
      lines[i].fillChars(c);
  }

  public void setSplitRow(int splitRow) {
    this.splitRow = splitRow;
  }

  public void setColumnCount(int columns) {
    columnCount = columns;
  }

  public void setLinesPerSlot(int lines) {
    linesPerSlot = lines;
  }

  public void setWindowOrigin(int x, int y) {
    windowX = x;
    windowY = y;
  }

  /**
   * An empty, inverted or out-of-slot range falls back to the whole slot 0..linesPerSlot-1. In
   * split format the bottom is then pulled above splitRow, so 24 lines per slot, splitRow 20 and
   * (5, 23) give 5..19.
   */
  public void setScrollRows(int start, int end) {
    if(end <= start || start < 0 || start > linesPerSlot - 1 || end < 0 || end > linesPerSlot - 1) {
      start = 0;
      end = linesPerSlot - 1;
    }
    if(format == FORMAT_SPLIT && end >= splitRow)
      end = splitRow - 1;
    scrollTop = start;
    scrollBottom = end;
  }

  /**
   * Any invalid pair resets to the full width 0..columnCount-1, and (0, 0) is also read as that
   * reset. With 80 columns, (10, 5) becomes 0..79 while (7, 7) is kept.
   */
  public void setScrollColumns(int start, int end) {
    if((start == 0 && end == 0)
       || (start > end) || (start < 0) || (start > columnCount - 1)
       || (end < 0) || (end > columnCount - 1)) {
      start = 0;
      end = columnCount - 1;
    }
    colStart = start;
    colEnd = end;
  }

  public void setPendingScroll(int scroll) {
    pendingScroll = scroll;
  }

  public void setScrollLimit(int limit) {
    scrollLimit = limit;
  }

  public void setCursor(int x, int y) {
    setCursorX(x);
    setCursorY(y);
  }

  public void setCursorX(int cursorX) {
    this.cursorX = cursorX;
  }

  public void setCursorY(int cursorY) {
    this.cursorY = cursorY;
  }

  public void setMarkX(int markX) {
    this.markX = markX;
  }

  public void setMarkY(int markY) {
    this.markY = markY;
  }

  public void setSlotId(int slotId, int slot) {
    slotIds[slot] = slotId;
  }

  public void setBufferId(int bufferId) {
    this.bufferId = bufferId;
  }

  /**
   * Only 1 through 9 are accepted and anything else leaves slotCount unchanged, which is why the
   * constructor's call is what moves it off its initial 0.
   */
  public void setSlotCount(int slots) {
    if(slots > 0 && slots < MAX_SLOTS)
      slotCount = slots;
  }

  public int getSlotCount() {
    return slotCount;
  }

  public int getLineCount() {
    return lineCount;
  }

  public int getCapacity() {
    return capacity;
  }

  public int getSplitRow() {
    return splitRow;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public int getLinesPerSlot() {
    return linesPerSlot;
  }

  public int getWindowX() {
    return windowX;
  }

  public int getWindowY() {
    return windowY;
  }

  public int getSlotId() {
    return getSlotId(0);
  }

  public int getSlotId(int slot) {
    return slotIds[slot];
  }

  public int getBufferId() {
    return bufferId;
  }

  public int getScrollTop() {
    return scrollTop;
  }

  public int getScrollBottom() {
    return scrollBottom;
  }

  public int getColStart() {
    return colStart;
  }

  public int getColEnd() {
    return colEnd;
  }

  /**
   * Outside FORMAT_NONE this returns pendingScroll rather than the stored column. getCursorXOrZero
   * returns 0 in that case.
   */
  public int getCursorX() {
    return (format == FORMAT_NONE) ? cursorX : pendingScroll;
  }

  public int getScrollLimit() {
    return scrollLimit;
  }

  public int getCursorXOrZero() {
    return (format == FORMAT_NONE) ? cursorX : 0;
  }

  public int getCursorY() {
    return cursorY;
  }

  public int getMarkX() {
    return markX;
  }

  public int getMarkY() {
    return markY;
  }

  /**
   * In split format, a region of exactly 0..splitRow-1 shifts every live row so lines flow below
   * the split. Otherwise, if the split is active and rows exist below it, shiftSplitRows rotates
   * the region with that area. Any other case shifts only the given rectangle.
   */
  public boolean scrollUp(int startRow, int endRow, int startCol, int endCol) {
    boolean needsBell = false;
    if(format == FORMAT_SPLIT) {
      if(scrollTop == 0 && scrollBottom == splitRow - 1) {
         needsBell = shiftRows(0, lineCount - 1, startCol, endCol, 1);
      } else if(splitActive && lineCount > splitRow) {
        needsBell = shiftSplitRows(1);
      } else {
        needsBell = shiftRows(startRow, endRow, startCol, endCol, 1);
      }
    } else {
      needsBell = shiftRows(startRow, endRow, startCol, endCol, 1);
    }
    return needsBell;
  }

  /**
   * Mirrors scrollUp with direction -1, testing the same three split-format cases in the same
   * order.
   */
  public boolean scrollDown(int startRow, int endRow, int startCol, int endCol) {
    boolean needsBell = false;
    if(format == FORMAT_SPLIT) {
      if(scrollTop == 0 && scrollBottom == splitRow - 1) {
         needsBell = shiftRows(0, lineCount - 1, startCol, endCol, -1);
      } else if(splitActive && lineCount > splitRow) {
        needsBell = shiftSplitRows(-1);
      } else {
        needsBell = shiftRows(startRow, endRow, startCol, endCol, -1);
      }
    } else {
      needsBell = shiftRows(startRow, endRow, startCol, endCol, -1);
    }
    return needsBell;
  }

  /**
   * Treats scrollTop..scrollBottom and splitRow..lineCount-1 as one ring and rotates it by one
   * line, always returning false. With region 0..19, splitRow 20 and 24 lines, scrolling up sends
   * old row 0 to row 23 and brings row 20 into row 19. The caller's lineCount > splitRow check
   * keeps the second loop length non-negative.
   */
  private boolean shiftSplitRows(int dir) {
    if(dir == 1) {
      int count = scrollTop + 1;
      int to = scrollTop;
      DisplayLine tempLine = lines[to];
      int len = scrollBottom - scrollTop;
      while(len-- != 0)
        lines[to++] = lines[count++];
      count = splitRow + 1;
      to = splitRow;
      lines[scrollBottom] = lines[to];
      len = lineCount - splitRow - 1;
      while(len-- != 0)
        lines[to++] = lines[count++];
      lines[to] = tempLine;
      // Up to scrollLimit rows are counted as kept below the split. Past that, the row that
      // entered the region is blanked.
      if(pendingScroll < scrollLimit)
        pendingScroll++;
      else
        lines[scrollBottom].clear();
      return false;
    } else {
      int count = scrollBottom - 1;
      int to = scrollBottom;
      DisplayLine tempLine = lines[to];
      int len = scrollBottom - scrollTop;
      while(len-- != 0)
        lines[to--] = lines[count--];
      // Going down, the last live row enters at scrollTop and the line pushed out of scrollBottom
      // ends up at splitRow.
      lines[scrollTop] = lines[lineCount - 1];
      count = lineCount - 2;
      to = lineCount - 1;
      len = lineCount - splitRow - 1;
      while(len-- != 0)
        lines[to--] = lines[count--];
      lines[splitRow] = tempLine;
      // Uncounts one kept row if there is any; otherwise the incoming top row is blanked.
      if(pendingScroll != 0)
        pendingScroll--;
      else
        lines[scrollTop].clear();
      return false;
    }
  }

  /**
   * Moves rows startRow..endRow by one in the direction of dir's sign (callers pass 1 or -1), and
   * dir 0 does nothing. Returns true if locked lines were skipped or no writable target row fell
   * inside the range.
   */
  private boolean shiftRows(int startRow, int endRow, int startCol, int endCol, int dir) {
    boolean needsBell = false;
    if(dir == 0)
      return needsBell;
    int to, from, count, inc;
    // count is the number of rows to move: for rows 2..5 going up, to is 2, from is 3 and count is
    // 3.
    if(dir < 0) {
      to = endRow;
      from = endRow + dir;
      count = endRow - startRow + 1 + dir;
      inc = -1;
    } else {
      to = startRow;
      from = startRow + dir;
      count = endRow - startRow + 1 - dir;
      inc = 1;
    }
    // The full-width case rotates line objects, reusing the first target's line at the far end.
    // With no locks, rows 2..5 going up give 2←3, 3←4, 4←5, and old row 2 lands in row 5.
    if(startCol == 0 && endCol >= columnCount - 1) {
      // Locked rows at the leading edge are stepped over and left in place.
      while(to >= startRow && to <= endRow && to < lineCount && to >= 0 && lines[to].isLocked()) {
        to += inc;
        needsBell = true;
      }
      if(to >= startRow && to <= endRow && to >= 0 && to < lineCount) {
        DisplayLine tempLine = lines[to];

        while(count-- != 0) {
          DisplayLine temp1 = lines[from];
          // A locked source stays put and the next unlocked source fills the current target, so
          // content moves around it.
          if(temp1.isLocked()) {
            needsBell = true;
          } else {
            lines[to] = temp1;
            to = from;
          }
          from += inc;
        }
        lines[to] = tempLine;
        // When the whole area above the split scrolls, pendingScroll counts the moved row up to
        // scrollLimit (going up) or down to 0 (going down). Only past those bounds is the edge row
        // of the region cleared.
        if(format == FORMAT_SPLIT && scrollTop == 0 && scrollBottom == splitRow - 1) {
          if(dir == 1) {
            if(pendingScroll < scrollLimit)
              pendingScroll++;
            else
              lines[scrollBottom].clear();
          } else if(pendingScroll > 0) {
            pendingScroll--;
          } else {
            lines[scrollTop].clear();
          }
        } else {
          tempLine.clear();
        }
      } else {
        needsBell = true;
      }
    } else {
      // The partial-width case copies only columns startCol..endCol cell by cell between fixed
      // rows, then blanks that column range in the last target.
      while(to >= startRow && to <= endRow && to < lineCount && to >= 0 && lines[to].isLocked()) {
        to += inc;
        needsBell = true;
      }
      if(to >= startRow && to <= endRow && to >= 0 && to < lineCount) {
        while(count-- != 0) {
          DisplayLine source = lines[from];
          if(source.isLocked()) {
            needsBell = true;
          } else {
            DisplayLine target = lines[to];
            for(int i = startCol; i <= endCol; ++i)
              target.getCell(i).copyFrom(source.getCell(i));
            to = from;
          }
          from += inc;
        }
        lines[to].clearRange(startCol, endCol);
      } else {
        needsBell = true;
      }
    }
    return needsBell;
  }

  /**
   * In each unlocked row, cells startCol+1..endCol move left by one and endCol is blanked, so 3..6
   * gives 3←4, 4←5, 5←6 and a blank at 6. Locked rows are untouched and make the result true.
   */
  public boolean deleteCells(int startRow, int endRow, int startCol, int endCol) {
    boolean needsBell = false;
    for(int i = startRow; i <= endRow; ++i)
      if(!lines[i].isLocked()) {
        int from = startCol + 1;
        int to = startCol;
        for(int j = startCol; j < endCol; ++j)
          lines[i].getCell(to++).copyFrom(lines[i].getCell(from++));
        lines[i].getCell(to).copyFrom(blankCell);
      } else {
        needsBell = true;
      }
    return needsBell;
  }

  /**
   * Cells startCol..endCol-1 move right by one, dropping the old endCol, and startCol is blanked,
   * so 3..6 gives 6←5, 5←4, 4←3 and a blank at 3.
   */
  public boolean insertCells(int startRow, int endRow, int startCol, int endCol) {
    boolean needsBell = false;
    for(int i = startRow; i <= endRow; ++i)
      if(!lines[i].isLocked()) {
        int from = endCol - 1;
        int to = endCol;
        for(int j = endCol; j > startCol; --j)
          lines[i].getCell(to--).copyFrom(lines[i].getCell(from--));
        lines[i].getCell(to).copyFrom(blankCell);
      } else {
        needsBell = true;
      }
    return needsBell;
  }

  /**
   * Swaps rows topRow..splitRow-1 to the top, then clears the leftover rows above the split.
   * splitRow 20 and topRow 5 put old rows 5..19 at 0..14 and blank 15..19, and a topRow at or past
   * splitRow clears rows 0..splitRow-1.
   */
  public void rotateSplitRows(int topRow) {
    int from = topRow;
    int to = 0;
    int len = splitRow - topRow;
    while(len-- > 0) {
      DisplayLine line = lines[to];
      lines[to++] = lines[from];
      lines[from++] = line;
    }
    while(to < splitRow)
      lines[to++].clear();
  }

  /**
   * Out-of-range rows are clamped to the nearest live row, so a bad index overwrites row 0 or the
   * last row instead of failing.
   */
  public void setLine(DisplayLine line, int row) {
    if(row < 0)
      row = 0;
    if(row >= lineCount)
      row = lineCount - 1;
    lines[row] = line;
  }

  public DisplayLine getLine(int row) {
    if(row < 0)
      row = 0;
    if(row >= lineCount)
      row = lineCount - 1;
    return lines[row];
  }

  /**
   * Returns the first matching position among the first slotCount slots; an unknown id also gives
   * 0.
   */
  public int findSlot(int slotId) {
    for(int i = 0; i < slotCount; ++i)
      if(slotId == slotIds[i])
        return i;
    return 0;
  }

  /**
   * Bubble-sorts slot positions by id, swapping whole blocks of linesPerSlot rows along with the
   * ids until a pass makes no swap. Ids [2, 0, 1] take one pass with two swaps and then one clean
   * pass, and cursorX resets afterwards.
   */
  public void sortSlots() {
    boolean alreadyDone = false;
    while(alreadyDone == false) {
      alreadyDone = true;
      for(int i = 0; i < slotCount - 1; ++i)
        if(slotIds[i] > slotIds[i + 1]) {
          int count1 = i * linesPerSlot;
          int count2 = (i + 1) * linesPerSlot;
          for(int j = 0; j < linesPerSlot; ++j) {
            DisplayLine temp = lines[count1];
            lines[count1++] = lines[count2];
            lines[count2++] = temp;
          }
          int temp = slotIds[i];
          slotIds[i] = slotIds[i + 1];
          slotIds[i + 1] = temp;
          alreadyDone = false;
        }
    }
    cursorX = 0;
  }

  public void setSplitActive(boolean splitActive) {
    this.splitActive = splitActive;
  }

  public boolean isSplitActive() {
    return splitActive;
  }

  /**
   * Outside FORMAT_NONE the cursorX offset is dropped from the first argument; cursorY is always
   * added to the second.
   */
  public String getCursorText(int startCol, int startRow, int width) {
    if(format == FORMAT_NONE)
      return getText(startCol + cursorX, startRow + cursorY, width);
    else
      return getText(startCol, startRow + cursorY, width);
  }

  /**
   * Outside FORMAT_NONE the first argument is shifted back by pendingScroll, wrapping over
   * lineCount. With 24 lines and pendingScroll 3, 1 maps to 22 and 5 maps to 2.
   */
  public String getLineText(int startCol, int startRow, int width) {
    if(format == FORMAT_NONE)
      return getText(startCol, startRow, width);
    else if(startCol < pendingScroll)
      return getText(startCol + lineCount - pendingScroll, startRow, width);
    else
      return getText(startCol - pendingScroll, startRow, width);
  }

  public int getFormat() {
    return format;
  }

  /**
   * The first argument picks the line, clamped to 0..lineCount-1. The others go to
   * DisplayLine.getText, which clamps the columns.
   */
  private String getText(int row, int startCol, int numChars) {
    StringBuffer text = new StringBuffer();
    if(row < 0)
      row = 0;
    if(row >= lineCount)
      row = lineCount - 1;
    return lines[row].getText(startCol, numChars);
  }

  public void setFormat(int format) {
    this.format = format;
  }

} // DisplayBuffer
