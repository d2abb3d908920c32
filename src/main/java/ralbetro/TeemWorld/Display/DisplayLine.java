/*
 * Represents one row as an array of DisplayCell objects plus a flag word for dirty, marked,
 * selected, hidden, locked and protected states. Every cell starts as a copy of the shared blank
 * template, and clear and clearRange restore cells from it. DisplayBuffer reads isLocked to decide
 * which rows may move.
 */
package ralbetro.TeemWorld.Display;

public class DisplayLine {

  public static final int MAX_WIDTH = 256;

  public static final int WIDE_WIDTH = 132;

  public static final int DEFAULT_WIDTH = 80;

  private int flags;

  public final static int FLAG_DIRTY = 0x01;

  public final static int FLAG_MARKED = 0x02;

  public final static int FLAG_SELECTED = 0x04;

  public final static int FLAG_HIDDEN = 0x08;

  public final static int FLAG_LOCKED = 0x10;

  public final static int FLAG_PROTECTED = 0x20;

  private DisplayCell[] cells;

  private int width;

  private DisplayCell blankCell;

  /**
   * Widths above 256 are capped; the other constructor allocates 134 cells (WIDE_WIDTH + 2).
   */
  public DisplayLine(int width, DisplayCell blank) {
    blankCell = blank;
    if(width > MAX_WIDTH)
      width = MAX_WIDTH;
    allocateCells(width);
  }

  public DisplayLine(DisplayCell blank) {
    blankCell = blank;
    allocateCells(WIDE_WIDTH + 2);
  }

  public boolean isDirty() {
    return ((flags & FLAG_DIRTY) != 0);
  }

  public void remapColors(int oldForegroundColor, int oldInvBackgroundColor,
                          int oldNormBackgroundColor, int newForegroundColor,
                          int newInvBackgroundColor,
                          int newNormBackgroundColor) {
    for(int i = 0; i < width; ++i) {
      cells[i].remapColors(oldForegroundColor, oldInvBackgroundColor,
                           oldNormBackgroundColor, newForegroundColor,
                           newInvBackgroundColor, newNormBackgroundColor);
    }
  }

  /**
   * Each cell is its own copy of blankCell, so editing one cell affects no other.
   */
  private void allocateCells(int size) {
    width = size;
    cells = new DisplayCell[size];
    for(int i = 0; i < size; ++i)
      cells[i] = new DisplayCell(blankCell);
  }

  public void fillChars(char dspChar) {
    for(int i = 0; i < width; ++i)
      cells[i].setCharacter(dspChar);
  }

  /**
   * Blanks every cell and drops the dirty, marked, selected and hidden flags, while locked and
   * protected stay set.
   */
  public void clear() {
    clearRange(0, width - 1);
    removeFlags(FLAG_DIRTY | FLAG_MARKED | FLAG_SELECTED | FLAG_HIDDEN);
  }

  public void clearRange(int start, int end) {
    for(int i = start; i <= end; ++i)
      cells[i].copyFrom(blankCell);
  }

  /**
   * Takes source's colours, attributes and font with a space character; both ends are inclusive.
   */
  public void clearRangeFrom(int start, int end, DisplayCell source) {
    DisplayCell temp = new DisplayCell(source);
    temp.setCharacter(' ');
    for(int i = start; i <= end; ++i)
      cells[i].copyFrom(temp);
  }

  public DisplayCell getCell(int cell) {
    return cells[cell];
  }

  public void addFlags(int newflags) {
    flags |= newflags;
  }

  public void removeFlags(int newflags) {
    flags &= ~newflags;
  }

  public void toggleFlags(int nt) {
    flags ^= nt;
  }

  public int getFlags() {
    return flags;
  }

  public boolean isMarked() {
    return ((flags & FLAG_MARKED) != 0);
  }

  public boolean isSelected() {
    return ((flags & FLAG_SELECTED) != 0);
  }

  public boolean isHidden() {
    return ((flags & FLAG_HIDDEN) != 0);
  }

  public boolean hasMiscFlags() {
    return ((flags & (FLAG_MARKED | FLAG_SELECTED | FLAG_HIDDEN)) != 0);
  }

  public boolean isLocked() {
    return ((flags & FLAG_LOCKED) != 0);
  }

  public boolean isProtected() {
    return ((flags & FLAG_PROTECTED) != 0);
  }

  /**
   * Stores the given object itself, so the cell becomes shared with whoever passed it.
   */
  public void setCell(int index, DisplayCell cell) {
    cells[index] = cell;
  }

  /**
   * A negative start becomes 0 and the end is cut at the last cell. With width 80, (75, 10)
   * returns columns 75..79, and numChars of 0 or less returns an empty string.
   */
  public String getText(int startCol, int numChars) {
    StringBuffer buf = new StringBuffer();
    if(startCol < 0)
      startCol = 0;
    int endCol = startCol + numChars - 1;
    if(endCol >= width)
      endCol = width - 1;
    while(startCol <= endCol)
      buf.append(getCell(startCol++).getCharacter());
    return new String(buf);
  }

  /**
   * Collects only characters whose attribute bit 0x00010000 is set, and appends addString only
   * when at least one was found.
   */
  public String getText(char[] addString) {
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < width; ++i)
      if((getCell(i).getAttributes() & 0x00010000) != 0)
        buf.append(getCell(i).getCharacter());
    if(buf.length() > 0 && addString != null)
      buf.append(addString);
    return new String(buf);
  }

  public int getWidth() {
    return width;
  }

}
