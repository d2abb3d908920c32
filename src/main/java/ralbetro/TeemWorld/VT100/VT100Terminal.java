package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Cjkv.CharacterSets;
import ralbetro.TeemWorld.Display.DisplayConfig;
import ralbetro.TeemWorld.Display.TerminalBase;
import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.ScrollPanel;

public class VT100Terminal extends TerminalBase
{
  private VT100Terminal2 terminalHost;
  private EscapeSequenceParser escapeParser;
  private ScrollbackBuffer screenBuffer;
  private DisplayCell blankCell;
  private DisplayCell currentCell;
  private DisplayCell savedCell;
  private int savedRow;
  private int savedColumn;
  private boolean savedInsertMode;
  private boolean appCursorKeys;
  private boolean wrapPending;
  private boolean savedWrapPending;
  private int columns;
  private int rightMargin;
  private boolean originMode;
  private boolean autoNewLine;
  private boolean autoWrap;
  private boolean smoothScroll;
  private boolean[] tabStops;
  private boolean autoRepeat;
  private boolean reverseScreen;
  private boolean blockCursor;
  private boolean enableKeypad;
  private boolean vt52Mode;
  private boolean columnMode;
  private boolean applicationKeypad;
  private String answerback;
  private boolean printing;
  private boolean printerEnabled;
  private boolean insertMode;
  private int[] charsets;
  private int[] charsetMapping;
  private int[] savedCharsets;
  private int[] savedCharsetMapping;
  private CharacterSets charsetSource;
  private static final String AUTO_NEW_LINE =
    "AutoNewLine";
  private static final String AUTO_WRAP =
    "AutoWrap";
  private static final String VT52_MODE =
    "VT52Mode";
  private static final String TAB_STOPS =
    "TabStops";
  private static final String DISPLAY_WIDTH =
    "DisplayWidth";
  private static final String SMOOTH_SCROLL =
    "SmoothScroll";
  private static final String AUTO_REPEAT =
    "AutoRepeat";
  private static final String REVERSE_SCREEN =
    "ReverseScreen";
  private static final String ANSWERBACK =
    "Answerback";
  private static final String BLOCK_CURSOR =
    "BlockCursor";
  private static final String SUPPRESS_KEYPAD =
    "SuppressKeypad";
  private static final String ENABLE_KEYPAD =
    "EnableKeypad";
  public static final int CHARSET_INDEX_G0 = 0;
  public static final int CHARSET_INDEX_G1 = 1;
  public static final int CHARSET_INDEX_G2 = 2;
  public static final int MAP_GL_G0 = 0;
  public static final int MAP_GL_G1 = 1;
  public static final int CHARSET_ASCII = 0;
  public static final int CHARSET_DEC_SPECIAL = 1;
  public static final int CHARSET_DEC_ALT = 2;
  public static final int CHARSET_DEC_ALT_GRAPHICS = 3;
  public static final int CHARSET_DUTCH = 4;
  public static final int CHARSET_FINNISH = 5;
  public static final int CHARSET_NORWEGIAN = 6;
  public static final int ATTR_CHARSET_MAPPED = 4194304;

  public static final int UK = 7;

  public static final int CHARSET_SWEDISH = 8;
  public static final int CHARSET_SPANISH = 9;
  public static final int FRENCH = 10;
  public static final int CHARSET_FRENCH_CANADIAN = 11;
  public static final int GERMAN = 12;
  public static final int ITALIAN = 13;
  public static final int CHARSET_SWISS = 14;
  public static final int CHARSET_PORTUGUESE = 15;
  public static final int CHARSET_HEBREW = 16;
  public static final int CHARSET_GREEK = 17;
  public static final int CHARSET_TURKISH = 18;

  public VT100Terminal(VT100Terminal2 host)
  {
    super(host.getApp());
    
    this.terminalHost = host;
    this.escapeParser = new EscapeSequenceParser(host);
    this.charsetSource = host.getCharacterSets();
    initialize();
  }

  public boolean isInitialized()
  {
    return false;
  }

  public void resetState()
  {
    setAutoNewLine(false);
    setAutoWrap(true);
    setAppCursorKeys(false);
    setSmoothScroll(false);
    setAutoRepeat(true);
    setReverseScreen(false);
    setDefaultTabStops(true);
    setBlockCursor(false);
    setVt52Mode(false);
    setOriginMode(false);
    setEnableKeypad(false);
    setColumns(80);
    setAnswerback("");
    
    this.columnMode = false;
    this.wrapPending = false;
    this.currentCell = new DisplayCell(' ', 0, 0, 0, 0);

    initCharsets();

    this.updateMargin(0);
    this.saveCursor();
  }

  public void fillRowLabels()
  {
    this.escapeParser.setActive(false);
    this.screenBuffer.clearScrollback();
    this.terminalHost.markDirty();
    this.terminalHost.repaintDirty();
    this.setCursorPositionClamped(0, 0, false);
    this.updateMargin(0);
    
    String label = "Row ";
    int rows = this.screenBuffer.getLineCount();
    DisplayBuffer history = this.screenBuffer.getHistory();
    
    if (history != null)
    {
      rows += history.getLineCount();
    }

    for (int row = 0; row < rows; row++)
    {
      this.writeString(new StringBuffer(String.valueOf(label)).append(row).toString(), false);
      
      if (row != rows - 1)
      {
        this.writeChar('\r', false);
        this.writeChar('\n', false);
      }
    }
    this.redraw();
  }

  public void redraw()
  {
    this.terminalHost.repaintDirty();
    ScrollPanel scrollPanel = this.terminalHost.getScrollbar();
    
    if (scrollPanel != null)
    {
      scrollPanel.update(false);
    }
    int scrollLimit = this.screenBuffer.getScrollLimit();
    
    if (scrollLimit == 0)
    {
      this.terminalHost.getTextCursor().show(true);
    }
    else
    {
      this.terminalHost.getTextCursor().show(this.screenBuffer.getScrollPosition() == scrollLimit);
    }
    
    this.terminalHost.setAutoRepaint(true);
  }

  public void writeByte(byte b, boolean refresh)
  {
    this.writeChar((char)b, refresh);
  }

  public void writeChar(char c, boolean refresh)
  {
    this.putChar(c);
    
    if (refresh)
    {
      this.redraw();
    }
  }

  public void writeString(String s, boolean refresh)
  {
    char[] chars = s.toCharArray();
    
    for (int index = 0; index < chars.length; index++)
    {
      this.writeChar(chars[index], false);
    }
    
    if (refresh)
    {
      this.redraw();
    }
  }

  public void writeBytes(byte[] bytes, int count, boolean refresh)
  {
    for (int index = 0; index < count; index++)
    {
      this.writeChar((char)bytes[index], false);
    }
    
    if (refresh)
    {
      this.redraw();
    }
  }

  public void writeBytesAll(byte[] bytes, boolean refresh)
  {
    this.writeBytes(bytes, bytes.length, refresh);
  }

  public void writeCharacter(char c, boolean refresh)
  {
    this.writeChar(c, refresh);
  }

  public void setCursorPosition(int row, int col)
  {
    this.setCursorPositionClamped(row, col, this.originMode);
  }

  public void setCursorPositionClamped(int row, int col, boolean clamp)
  {
    this.wrapPending = false;
    int top = this.screenBuffer.getScrollTop();
    int bottom = this.screenBuffer.getScrollBottom();
    int newRow;
    
    if (!clamp)
    {
      newRow = row < VT100Terminal2.ROWS - 1 ? row : VT100Terminal2.ROWS - 1;
    }
    else
    {
      // Rows are relative to the scroll region and kept inside it
      int shifted = row + top;
      newRow = top > shifted ? top : (shifted > bottom ? bottom : shifted);
    }
    
    this.updateMargin(newRow);
    int newCol = col > this.rightMargin ? this.rightMargin : col;
    this.screenBuffer.setWindowOrigin(newRow, newCol);
  }

  public void setScrollRegion(int top, int bottom)
  {
    if (top == 0)
    {
      top = 1;
    }
    
    if (bottom == 0)
    {
      bottom = VT100Terminal2.ROWS;
    }
    
    if (top >= 1 && bottom <= VT100Terminal2.ROWS && top < bottom)
    {
      this.screenBuffer.setScrollRows(top - 1, bottom - 1);
    }
    this.setCursorPosition(0, 0);
  }

  private void scrollUpRegion(int top, int bottom)
  {
    this.terminalHost.repaintDirty();
    this.screenBuffer.scrollUp(top, bottom, 0, this.columns - 1);
    this.terminalHost.copyRegion(top, bottom, 0, this.columns - 1, -1, 0, this.smoothScroll);
    this.terminalHost.markDirty(bottom, 0, this.columns - 1);
    this.terminalHost.repaintDirty();
  }

  private void scrollDownRegion(int top, int bottom)
  {
    this.terminalHost.repaintDirty();
    this.screenBuffer.scrollDown(top, bottom, 0, this.columns - 1);
    this.terminalHost.copyRegion(top, bottom, 0, this.columns - 1, 1, 0, this.smoothScroll);
    this.terminalHost.markDirty(top, 0, this.columns - 1);
    this.terminalHost.repaintDirty();
  }

  private int applyCharset(DisplayLine line, DisplayCell cell, char c, int row, int col)
  {
    CharacterSet translators = this.charsetSource.getConverter();
    int unusedIndex = 0;
    int attributes = 0;
    int language = this.terminalHost.getCurrentBuffer().getLanguage();
    int charsetIndex;
    
    if (c < '\u0080')
    {
      charsetIndex = this.charsets[this.charsetMapping[0]];
    }
    else
    {
      charsetIndex = this.charsets[this.charsetMapping[1]];
    }
    
    char mapped = (char)(c & 127);
    cell.removeAttributes(ATTR_CHARSET_MAPPED);
    
    if (c != ' ')
    {
      switch (charsetIndex)
      {
        case CHARSET_DEC_SPECIAL:
          mapped = translators.unmapChar((char)(mapped + 128), language);
          break;
        case CHARSET_DEC_ALT:
          mapped = (char)(mapped + 128);
          break;
        case CHARSET_DEC_ALT_GRAPHICS:
          mapped = translators.unmapChar((char)(mapped + 128), language);
          break;
        case CHARSET_DUTCH:
          if ((mapped >= '_' && mapped <= '~') || mapped == '\u007f')
          {
            attributes = ATTR_CHARSET_MAPPED;
          }
          break;
        case CHARSET_NORWEGIAN:
          mapped = translators.unmapChar(mapped, language);
          break;
      }
    }

    if (attributes == ATTR_CHARSET_MAPPED)
    {
      cell.setCharacter(mapped);
      cell.addAttributes(attributes);
      return 1;
    }
    
    // The converter writes the cell; it returns the columns to advance, 4 when the character is
    // to be stored here, 8 when the line must wrap first and 0 while bytes are pending
    int code = translators.handleInput(mapped, line, cell, col, this.rightMargin + 1,
                               this.terminalHost.getUpdateTracker(), row, col);
    
    if ((code & 4) != 0)
    {
      cell.setCharacter(mapped);
    }
    return code;
  }

  public void setCurrentFlags(int flags)
  {
    this.currentCell.addAttributes(flags);
  }

  public void setTabStop(int col)
  {
    this.tabStops[col] = true;
  }

  public void setDefaultTabStops(boolean on)
  {
    if (this.tabStops == null)
    {
      this.tabStops = new boolean[132];
    }
    if (on)
    {
      for (int col = 0; col < this.tabStops.length; col++)
      {
        if (col != 0 && col % 8 == 0)
        {
          this.setTabStop(col);
        }
        else
        {
          this.clearTabStop(col);
        }
      }
    }
    else
    {
      this.setTabStop(this.screenBuffer.getWindowY());
    }
  }

  public void clearTabStop(int col)
  {
    this.tabStops[col] = false;
  }

  public void clearAllTabStops(boolean all)
  {
    if (all)
    {
      this.tabStops = new boolean[132];
    }
    else
    {
      this.clearTabStop(this.screenBuffer.getWindowY());
    }
  }

  public void cursorUp(int n)
  {
    int row = this.screenBuffer.getWindowX();
    int top = this.screenBuffer.getScrollTop();
    int bottom = this.screenBuffer.getScrollBottom();
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int target = row - n;
    
    if (row >= top && row <= bottom && target < top)
    {
      this.screenBuffer.setWindowOrigin(top, this.screenBuffer.getWindowY());
    }
    else if (target < 0)
    {
      this.screenBuffer.setWindowOrigin(0, this.screenBuffer.getWindowY());
    }
    else
    {
      this.screenBuffer.setWindowOrigin(target, this.screenBuffer.getWindowY());
    }
    
    this.wrapPending = false;
  }

  public void cursorDown(int n)
  {
    int row = this.screenBuffer.getWindowX();
    int top = this.screenBuffer.getScrollTop();
    int bottom = this.screenBuffer.getScrollBottom();
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int target = row + n;
    
    if (row >= top && row <= bottom && target > bottom)
    {
      this.screenBuffer.setWindowOrigin(bottom, this.screenBuffer.getWindowY());
    }
    else if (target >= VT100Terminal2.ROWS)
    {
      this.screenBuffer.setWindowOrigin(VT100Terminal2.ROWS - 1, this.screenBuffer.getWindowY());
    }
    else
    {
      this.screenBuffer.setWindowOrigin(target, this.screenBuffer.getWindowY());
    }
    
    this.wrapPending = false;
  }

  public boolean cursorLeft(int n)
  {
    int col = this.screenBuffer.getWindowY();
    boolean atEdge = false;
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int target = col - n;
    
    if (target <= 0)
    {
      this.screenBuffer.setWindowOrigin(this.screenBuffer.getWindowX(), 0);
      atEdge = true;
    }
    else
    {
      this.screenBuffer.setWindowOrigin(this.screenBuffer.getWindowX(), target);
    }
    
    this.wrapPending = false;
    return atEdge;
  }

  public boolean cursorRight(int n)
  {
    int col = this.screenBuffer.getWindowY();
    int limit = this.screenBuffer.getColEnd();
    boolean atEdge = false;
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int target = col + n;
    
    if (target > this.rightMargin)
    {
      this.screenBuffer.setWindowOrigin(this.screenBuffer.getWindowX(), this.rightMargin);
      atEdge = true;
    }
    else
    {
      this.screenBuffer.setWindowOrigin(this.screenBuffer.getWindowX(), target);
      this.wrapPending = false;
    }
    return atEdge;
  }

  public void carriageReturn()
  {
    this.screenBuffer.setWindowOrigin(this.screenBuffer.getWindowX(), 0);
    this.wrapPending = false;
  }

  public void insertLines(int n)
  {
    this.terminalHost.repaintDirty();
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int row = this.screenBuffer.getWindowX();
    int bottom;
    
    if (row < this.screenBuffer.getScrollTop())
    {
      bottom = this.screenBuffer.getScrollTop();
    }
    else if (row > this.screenBuffer.getScrollBottom())
    {
      bottom = this.screenBuffer.getLinesPerSlot() - 1;
    }
    else
    {
      bottom = this.screenBuffer.getScrollBottom();
    }
    
    if (row != bottom)
    {
      while (n-- != 0)
      {
        int src = bottom - 1;
        int dst = bottom;
        DisplayLine spare = this.screenBuffer.getLine(dst);
        
        for (int k = bottom; k > row; k--)
        {
          this.screenBuffer.setLine(this.screenBuffer.getLine(src--), dst--);
        }
        
        this.screenBuffer.setLine(spare, dst);
        this.screenBuffer.getLine(dst).clear();
      }
    }
    else
    {
      this.screenBuffer.getLine(row).clear();
    }
    
    for (int r = row; r <= bottom; r++)
    {
      this.terminalHost.paintRow(this.screenBuffer.getLine(r), r, 0, this.columns - 1, null);
    }
    this.carriageReturn();
  }

  public void deleteLines(int n)
  {
    this.terminalHost.repaintDirty();
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int row = this.screenBuffer.getWindowX();
    int bottom;
    
    if (row < this.screenBuffer.getScrollTop())
    {
      bottom = this.screenBuffer.getScrollTop();
    }
    else if (row > this.screenBuffer.getScrollBottom())
    {
      bottom = this.screenBuffer.getLinesPerSlot() - 1;
    }
    else
    {
      bottom = this.screenBuffer.getScrollBottom();
    }

    if (row != bottom)
    {
      while (n-- != 0)
      {
        int src = row + 1;
        int dst = row;
        DisplayLine spare = this.screenBuffer.getLine(dst);
        
        for (int k = row; k < bottom; k++)
        {
          this.screenBuffer.setLine(this.screenBuffer.getLine(src++), dst++);
        }
        this.screenBuffer.setLine(spare, dst);
        this.screenBuffer.getLine(dst).clear();
      }
    }
    else
    {
      this.screenBuffer.getLine(row).clear();
    }

    for (int r = row; r <= bottom; r++)
    {
      this.terminalHost.paintRow(this.screenBuffer.getLine(r), r, 0, this.columns - 1, null);
    }
    this.carriageReturn();
  }

  public void setInsertMode(boolean on)
  {
    this.insertMode = on;
  }

  public void insertBlanks(int n)
  {
    this.terminalHost.repaintDirty();
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int lastColumn = this.columns - 1;
    int srcCol = lastColumn - 1;
    int dstCol = lastColumn;
    int spareCol = lastColumn;
    int row = this.screenBuffer.getWindowX();
    int col = this.screenBuffer.getWindowY();
    DisplayLine line = this.screenBuffer.getLine(row);
    
    while (n-- != 0)
    {    
      for (int c = lastColumn; c > col; c--)
      {
        line.getCell(dstCol--).copyFrom(line.getCell(srcCol--));
      }
      
      line.getCell(dstCol).copyFrom(this.blankCell);
      srcCol = lastColumn - 1;
      dstCol = lastColumn;
    }
    this.terminalHost.paintRow(line, row, col, this.columns - 1, null);
  }

  public void deleteChars(int n)
  {
    this.terminalHost.repaintDirty();
    
    if (n <= 0)
    {
      n = 1;
    }
    
    int row = this.screenBuffer.getWindowX();
    int col = this.screenBuffer.getWindowY();
    DisplayLine line = this.screenBuffer.getLine(row);
    int srcCol = col + 1;
    int dstCol = col;
    int lastColumn = this.columns - 1;
    int unusedCol = col;

    while (n-- != 0)
    {    
      for (int c = col; c < lastColumn; c++)
      {
        line.getCell(dstCol++).copyFrom(line.getCell(srcCol++));
      }
      
      line.getCell(dstCol).copyFrom(this.blankCell);
      srcCol = col + 1;
      dstCol = col;
    }
    this.terminalHost.paintRow(line, row, col, this.columns - 1, null);
  }

  public void scrollUp(int n)
  {
    this.terminalHost.repaintDirty();
    
    int top = this.screenBuffer.getScrollTop();
    int bottom = this.screenBuffer.getScrollBottom();
    int left = this.screenBuffer.getColStart();
    int right = this.screenBuffer.getColEnd();
    
    if (n > 1)
    {
      boolean scrolledAny = false;
      
      for (int k = 0; k < n; k++)
      {
        if (!this.screenBuffer.scrollUpIfRoom(top, bottom, left, right))
        {
          break;
        }
        
        scrolledAny = true;
      }
      
      if (scrolledAny)
      {
        this.terminalHost.markDirty(top, 0, bottom, this.columns - 1);
        this.terminalHost.repaintDirty();
      }
    }
    else if (this.screenBuffer.scrollUpIfRoom(top, bottom, left, right))
    {
      this.terminalHost.copyRegion(top, bottom, 0, this.columns - 1, -1, 0, false);
      this.terminalHost.markDirty(bottom, 0, this.columns - 1);
      this.terminalHost.repaintDirty();
    }
  }

  public void putChar(char c)
  {
    this.terminalHost.getTextCursor().show(false);
    this.terminalHost.setAutoRepaint(false);
    int encoding = this.charsetSource.getMode();
    
    if (c == '\u007f' && encoding != 1)
    {
      return;
    }
    
    if (c < ' ')
    {
      this.charsetSource.getConverter().reset();
      
      switch (c)
      {
        case '\u0007':
          this.terminalHost.ringBell();
          return;
        case '\b':
          this.cursorLeft(1);
          return;
        case '\t':
          this.tabForward();
          return;
        case '\n':
        case '\u000b':
        case '\f':
          this.lineFeed();
          return;
        case '\r':
          this.carriageReturn();
          return;
        case '\u000e':
          if (encoding != 1)
          {
            this.setCharsetMapping(0, 1);
            return;
          }
          break;
        case '\u000f':
          if (encoding != 1)
          {
            this.setCharsetMapping(0, 0);
            return;
          }
          break;
        case '\u0018':
        case '\u001a':
          // Outside Ansi 437, cancel any escape sequence; the character itself is then printed as DEL
          if (encoding != 1)
          {
            this.escapeParser.setActive(false);
            c = '\u007f';
          }
          break;
        case '\u001b':
          this.escapeParser.setActive(true);
          return;
        case '\u0005':
          this.terminalHost.getTabStops().sendAnswerback();
          return;
        default:
          // In Ansi 437 the other control codes but NUL reach the screen
          if (encoding == 1 && c != '\u0000')
          {
            break;
          }
          return;
      }
    }

    if (this.escapeParser.isActive())
    {
      this.escapeParser.feed(c);
    }
    else
    {
      // C1 codes are dropped in encodings 2, 3 and 4, and in EUC-JP all but SS2 and SS3; the
      // low eight bits are tested, as writeBytes passes bytes sign-extended
      int value = c & 0xFF;
      
      if (value >= 0x80 && value <= 0x9F && (encoding == 2 || encoding == 3 || encoding == 4
          || (encoding == 10 && value != 0x8E && value != 0x8F)))
      {
        return;
      }
      
      int row = this.screenBuffer.getWindowX();
      int col = this.screenBuffer.getWindowY();
      this.updateMargin(row);
      
      if (this.wrapPending)
      {
        this.wrapLine();
        row = this.screenBuffer.getWindowX();
        col = this.screenBuffer.getWindowY();
      }
      
      if (this.insertMode)
      {
        this.insertBlanks(1);
      }

      // The cell takes the current attributes and keeps its old character until the character
      // set's converter has the whole character
      DisplayLine line = this.screenBuffer.getLine(row);
      DisplayCell cell = line.getCell(col);
      char oldChar = cell.getCharacter();
      cell.copyFrom(this.currentCell);
      cell.setCharacter(oldChar);
      int code = this.applyCharset(line, cell, c, row, col);
      
      // A multi-byte character cannot start in the last column: wrap and write it again
      if (code == 8)
      {
        this.wrapLine();
        row = this.screenBuffer.getWindowX();
        col = this.screenBuffer.getWindowY();
        line = this.screenBuffer.getLine(row);
        cell = line.getCell(col);
        oldChar = cell.getCharacter();
        cell.copyFrom(this.currentCell);
        cell.setCharacter(oldChar);
        code = this.applyCharset(line, cell, c, row, col);
      }
      
      // The byte is held until its character is complete
      if (code == 0)
      {
        return;
      }
      
      if ((this.currentCell.getAttributes() & 0x8000000) != 0)
      {
        this.screenBuffer.getLine(row).addFlags(1);
      }
      
      this.terminalHost.markDirty(row, col);
      
      // The low two bits give the columns the character takes
      if ((code & 3) != 0)
      {
        this.wrapPending = this.cursorRight(code & 3);
      }
    }
  }

  public void setSmoothScroll(boolean on)
  {
    this.smoothScroll = on;
  }

  public boolean isSmoothScroll()
  {
    return this.smoothScroll;
  }

  public void initializeIfNeeded()
  {
    if (!this.isInitialized())
    {
      this.resetState();
    }
  }

  public void clearCurrentLine()
  {
    this.terminalHost.repaintDirty();
    int row = this.screenBuffer.getWindowX();
    this.screenBuffer.getLine(row).clearRange(0, 132);
    this.terminalHost.clear(row, 0, row, this.columns - 1);
  }

  public void setCurrentAttributes(int attributes)
  {
    this.currentCell.removeAttributes(attributes);
  }

  public void setDoubleHeightTop()
  {
    int row = this.screenBuffer.getWindowX();
    DisplayLine line = this.screenBuffer.getLine(row);
    
    if ((line.getFlags() & 14) != 6)
    {
      this.terminalHost.repaintDirty();
      line.removeFlags(14);
      line.addFlags(6);
      this.updateMargin(row);
      line.clearRange(this.rightMargin + 1, 132);
      this.setCursorPositionClamped(row, this.screenBuffer.getWindowY(), false);
      this.terminalHost.paintRow(line, row, 0, this.columns - 1, null);
    }
  }

  public void setDoubleHeightBottom()
  {
    int row = this.screenBuffer.getWindowX();
    DisplayLine line = this.screenBuffer.getLine(row);
    
    if ((line.getFlags() & 14) != 10)
    {
      this.terminalHost.repaintDirty();
      line.removeFlags(14);
      line.addFlags(10);
      this.updateMargin(row);
      line.clearRange(this.rightMargin + 1, 132);
      this.setCursorPositionClamped(row, this.screenBuffer.getWindowY(), false);
      this.terminalHost.paintRow(line, row, 0, this.columns - 1, null);
    }
  }

  public void setDoubleWidthLine()
  {
    int row = this.screenBuffer.getWindowX();
    DisplayLine line = this.screenBuffer.getLine(row);
    
    if ((line.getFlags() & 14) != 2)
    {
      this.terminalHost.repaintDirty();
      line.removeFlags(14);
      line.addFlags(2);
      this.updateMargin(row);
      line.clearRange(this.rightMargin + 1, 132);
      this.setCursorPositionClamped(row, this.screenBuffer.getWindowY(), false);
      this.terminalHost.paintRow(line, row, 0, this.columns - 1, null);
    }
  }

  public void setSingleWidthLine()
  {
    int row = this.screenBuffer.getWindowX();
    DisplayLine line = this.screenBuffer.getLine(row);
    
    if ((line.getFlags() & 14) != 0)
    {
      this.terminalHost.repaintDirty();
      line.removeFlags(14);
      this.updateMargin(row);
      this.terminalHost.paintRow(line, row, 0, this.columns - 1, null);
    }
  }

  public void fillScreenWith(char c)
  {
    this.terminalHost.repaintDirty();
    this.screenBuffer.clearScrollback();
    this.screenBuffer.fillRows(c);
    this.setCursorPositionClamped(0, 0, false);
    this.updateMargin(0);
    this.terminalHost.markDirty();
    this.terminalHost.repaintDirty();
  }

  public void showCharacterTable()
  {
    this.escapeParser.setActive(false);
    this.screenBuffer.clearScrollback();
    this.terminalHost.markDirty();
    this.terminalHost.repaintDirty();
    this.setCursorPositionClamped(0, 0, false);
    this.updateMargin(0);
    
    int count = 0;
    
    for (char ch = ' '; ch <= '\u00ff'; count++)
    { 
      if (count % 32 == 0)
      {
        this.putChar('\r');
        this.putChar('\n');
      }
      
      this.putChar(ch);
      ch++;
    }
    this.terminalHost.repaintDirty();
  }

  public void initialize()
  {
    this.terminalHost.repaintDirty();
    this.tabStops = new boolean[132];
    this.blankCell = new DisplayCell(' ', 0, 0, 0, 0);
    this.currentCell = new DisplayCell(' ', 0, 0, 0, 0);
    this.savedCell = new DisplayCell(' ', 0, 0, 0, 0);
    this.screenBuffer = new ScrollbackBuffer(VT100Terminal2.ROWS, VT100Terminal2.ROWS, this.blankCell, this.terminalHost.getApp().getHistorySize());
    this.screenBuffer.setSlotCount(1);
    this.initializeIfNeeded();
    this.initCharsets();
    this.setColumns(this.columns);
    this.saveCursor();
  }

  public void initCharsets()
  {
	  this.charsets = new int[3];
	  this.charsetMapping = new int[2];
	  this.savedCharsets = new int[3];
	  this.savedCharsetMapping = new int[2];

	  DisplayConfig config = this.terminalHost.getDataSource();
	  boolean useNorwegian = (config == null) ? 
	                         this.terminalHost.getApp().isKeepState() : 
	                         config.isKeepState();
	  
	  if (useNorwegian)
	  {
		  this.setCharset(0, 6);
	  }
	  else
	  {
		  this.setCharset(0, 0);
	  }

	  this.setCharset(1, 4);
	  this.setCharset(2, 1);
	  this.setCharsetMapping(0, 0);
	  this.setCharsetMapping(1, 2);
  }

  public DisplayCell getBlankCell()
  {
    return this.blankCell;
  }

  public DisplayBuffer getScreen()
  {
    return this.screenBuffer;
  }

  public void setCharsetMapping(int slot, int value)
  {
    this.charsetMapping[slot] = value;
  }

  public void setCharset(int slot, int value)
  {
    this.charsets[slot] = value;
  }

  public void saveCursor()
  {
    this.savedRow = this.screenBuffer.getWindowX();
    this.savedColumn = this.screenBuffer.getWindowY();
    this.savedCell.copyFrom(this.currentCell);
    this.savedCharsets[0] = this.charsets[0];
    this.savedCharsets[1] = this.charsets[1];
    this.savedCharsets[2] = this.charsets[2];
    this.savedCharsetMapping[0] = this.charsetMapping[0];
    this.savedCharsetMapping[1] = this.charsetMapping[1];
    this.savedWrapPending = this.wrapPending;
    this.savedInsertMode = this.insertMode;
  }

  public void restoreCursor()
  {
    this.screenBuffer.setWindowOrigin(this.savedRow, this.savedColumn);
    this.currentCell.copyFrom(this.savedCell);
    this.charsets[0] = this.savedCharsets[0];
    this.charsets[1] = this.savedCharsets[1];
    this.charsets[2] = this.savedCharsets[2];
    this.charsetMapping[0] = this.savedCharsetMapping[0];
    this.charsetMapping[1] = this.savedCharsetMapping[1];
    this.wrapPending = this.savedWrapPending;
    this.insertMode = this.savedInsertMode;
  }

  public void setColumnMode(boolean on)
  {
    this.columnMode = on;
    this.terminalHost.getTextCursor().setStyle(on ? 3 : 1);
  }

  public boolean isColumnMode()
  {
    return this.columnMode;
  }

  public void setApplicationKeypad(boolean on)
  {
    this.applicationKeypad = on;
  }

  public boolean isApplicationKeypad()
  {
    return this.applicationKeypad;
  }

  public boolean isPrinting()
  {
    return this.printing;
  }

  public void setPrinterEnabled(boolean on)
  {
    this.printerEnabled = on;
  }

  public boolean isPrinterEnabled()
  {
    return this.printerEnabled;
  }

  public void setEnableKeypad(boolean on)
  {
    this.enableKeypad = on;
  }

  public boolean isKeypadActive()
  {
    if (this.printing)
    {
      return false;
    }
    else
    {
      return this.printerEnabled && this.enableKeypad;
    }
  }

  public void setAutoNewLine(boolean on)
  {
    this.autoNewLine = on;
  }

  public boolean isAutoNewLine()
  {
    return this.autoNewLine;
  }

  public void setAutoWrap(boolean on)
  {
    this.autoWrap = on;
  }

  public boolean isAutoWrap()
  {
    return this.autoWrap;
  }

  public void setBlockCursor(boolean on)
  {
    this.blockCursor = on;
  }

  public boolean isBlockCursor()
  {
    return this.blockCursor;
  }

  public void setAppCursorKeys(boolean on)
  {
    this.appCursorKeys = on;
  }

  public boolean isAppCursorKeys()
  {
    return this.appCursorKeys;
  }

  public int getColumns()
  {
    return this.columns;
  }

  public void setReverseScreen(boolean on)
  {
    if (this.reverseScreen != on)
    {
      this.terminalHost.repaintDirty();
      this.reverseScreen = on;
      this.terminalHost.swapColors();
      this.terminalHost.markDirty();
      this.terminalHost.clear(0, 0, VT100Terminal2.ROWS, 132);
      this.terminalHost.resetGlyphCache();
      this.terminalHost.repaintDirty();
    }
  }

  public boolean isReverseScreen()
  {
    return this.reverseScreen;
  }

  public void setOriginMode(boolean on)
  {
    this.originMode = on;
  }

  public boolean isOriginMode()
  {
    return this.originMode;
  }

  public void setAutoRepeat(boolean on)
  {
    this.autoRepeat = on;
    this.terminalHost.getCurrentBuffer().setReady(on);
  }

  public boolean isAutoRepeat()
  {
    return this.autoRepeat;
  }

  public void setVt52Mode(boolean on)
  {
    this.vt52Mode = on;
  }

  public boolean isVt52Mode()
  {
    return this.vt52Mode;
  }

  public void setAnswerback(String s)
  {
    this.answerback = new String(s);
  }

  public String getAnswerback()
  {
    return this.answerback;
  }

  public void tabForward()
  {
    while (this.screenBuffer.getWindowY() < this.rightMargin)
    {
      this.screenBuffer.setWindowOrigin(this.screenBuffer.getWindowX(), this.screenBuffer.getWindowY() + 1);
      
      if (this.tabStops[this.screenBuffer.getWindowY()])
      {
        break;
      }
    }
  }

  public boolean isTabStop(int col)
  {
    return this.tabStops[col];
  }

  public void wrapLine()
  {
    this.wrapPending = false;
    
    if (this.autoWrap)
    {
      this.carriageReturn();
      this.lineFeed();
    }
  }

  public void lineFeed()
  {
    this.wrapPending = false;
    int row = this.screenBuffer.getWindowX();
    int col = this.screenBuffer.getWindowY();
    int bottom = this.screenBuffer.getScrollBottom();
    
    if (row == bottom)
    {
      this.scrollUpRegion(this.screenBuffer.getScrollTop(), bottom);
    }
    else if (row != VT100Terminal2.ROWS - 1)
    {
      this.screenBuffer.setWindowOrigin(row + 1, this.screenBuffer.getWindowY());
    }
    
    if (this.autoNewLine)
    {
      this.carriageReturn();
    }
  }

  public void reverseLineFeed()
  {
    this.wrapPending = false;
    int row = this.screenBuffer.getWindowX();
    int col = this.screenBuffer.getWindowY();
    int top = this.screenBuffer.getScrollTop();
    
    if (row == top)
    {
      this.scrollDownRegion(top, this.screenBuffer.getScrollBottom());
    }
    else if (row != 0)
    {
      this.screenBuffer.setWindowOrigin(row - 1, this.screenBuffer.getWindowY());
    }
  }

  public void feedLines(int n)
  {
    if (n <= 0)
    {
      n = 1;
    }
    
    this.carriageReturn();
    
    while (n-- != 0)
    {
      this.lineFeed();
    }
  }

  private void updateMargin(int row)
  {
    // Marked lines only hold half as many columns
    if (this.screenBuffer.getLine(row).isMarked())
    {
      this.rightMargin = (this.columns >> 1) - 1;
    }
    else
    {
      this.rightMargin = this.columns - 1;
    }
  }

  public void eraseBelow()
  {
    this.eraseToLineEnd();
    int row = this.screenBuffer.getWindowX();
    
    if (row < VT100Terminal2.ROWS - 1)
    {
      this.terminalHost.repaintDirty();
      this.screenBuffer.clearRows2(row + 1, VT100Terminal2.ROWS - 1);
      this.terminalHost.clear(row + 1, 0, VT100Terminal2.ROWS - 1, this.columns - 1);
    }
  }

  public void eraseAbove()
  {
    this.eraseToLineStart();
    int row = this.screenBuffer.getWindowX();
    
    if (row > 0)
    {
      this.terminalHost.repaintDirty();
      this.screenBuffer.clearRows2(0, row - 1);
      this.terminalHost.clear(0, 0, row - 1, this.columns - 1);
    }
  }

  public void eraseScreen()
  {
    this.terminalHost.repaintDirty();
    this.screenBuffer.clearFirstSlot();
    this.terminalHost.clear(0, 0, VT100Terminal2.ROWS - 1, this.columns - 1);
  }

  public void eraseToLineEnd()
  {
    this.terminalHost.repaintDirty();
    int row = this.screenBuffer.getWindowX();
    int col = this.screenBuffer.getWindowY();
    this.screenBuffer.getLine(row).clearRange(col, 132);
    this.terminalHost.clear(row, col, row, this.columns - 1);
  }

  public void eraseToLineStart()
  {
    this.terminalHost.repaintDirty();
    int row = this.screenBuffer.getWindowX();
    int col = this.screenBuffer.getWindowY();
    this.screenBuffer.getLine(row).clearRange(0, col);
    this.terminalHost.clear(row, 0, row, col);
  }

  public void rollDown(int n)
  {
    this.terminalHost.repaintDirty();
    int top = this.screenBuffer.getScrollTop();
    int bottom = this.screenBuffer.getScrollBottom();
    int left = this.screenBuffer.getColStart();
    int right = this.screenBuffer.getColEnd();
    
    if (n > 1)
    {
      boolean scrolledAny = false;
      
      for (int k = 0; k < n; k++)
      {
        if (!this.screenBuffer.rollDown(top, bottom, left, right))
        {
          break;
        }
        
        scrolledAny = true;
      }
      
      if (scrolledAny)
      {
        this.terminalHost.markDirty(top, 0, bottom, this.columns - 1);
        this.terminalHost.repaintDirty();
      }
    }
    else if (this.screenBuffer.rollDown(top, bottom, left, right))
    {
      this.terminalHost.copyRegion(top, bottom, 0, this.columns - 1, 1, 0, false);
      this.terminalHost.markDirty(top, 0, this.columns - 1);
      this.terminalHost.repaintDirty();
    }
  }

  public void save() {}

  public void setColumns(int cols)
  {
    this.terminalHost.repaintDirty();
    this.screenBuffer.clearFirstSlot();
    this.terminalHost.clear(0, 0, VT100Terminal2.ROWS - 1, this.columns - 1);
    this.columns = cols;
    this.setCursorPositionClamped(0, 0, false);
    this.updateMargin(0);
    this.terminalHost.setColumns(cols);
  }
}
