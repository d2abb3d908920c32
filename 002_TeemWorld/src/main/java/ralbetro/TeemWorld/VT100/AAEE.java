package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Cjkv.CharacterSets;
import ralbetro.TeemWorld.Display.AABC;
import ralbetro.TeemWorld.Display.AABE;
import ralbetro.TeemWorld.Display.AABF;
import ralbetro.TeemWorld.Display.AABG;
import ralbetro.TeemWorld.Display.AABH;
import ralbetro.TeemWorld.Display.AABZ;

/**
 * Terminal emulation state and screen operations.
 */
public class AAEE extends AABE {
  // The terminal
  private AAEV terminal;

  // Handles escape sequences
  private AAEG escapeHandler;

  private AAEF screen;

  private AABG blankCell;

  private AABG currentCell;

  private AABG savedCell;

  private int savedRow;

  private int savedCol;

  private boolean savedInsertMode;

  private boolean savedPendingWrap;

  private boolean pendingWrap;

  private boolean flagA;

  private int columns;

  private int marginRight;

  private boolean originMode;

  private boolean autoNewLine;

  private boolean autoWrap;

  private boolean smoothScroll;

  private boolean tabStops[];

  private boolean modeX;

  private boolean reverseScreen;

  private boolean blockCursor;

  private boolean enableKeypad;

  private boolean autoRepeat;

  private boolean wideDisplay;

  private boolean flagB;

  private String answerback;

  private boolean flagE;

  private boolean suppressKeypad;

  private boolean insertMode;

  private int charsets[];

  private int charsetIndex[];

  private int savedCharsets[];

  private int savedCharsetIndex[];

  private CharacterSets encoder;

  private boolean rawInput;

  // Setting names
  private static final String AUTO_NEW_LINE = "AutoNewLine";

  private static final String AUTO_WRAP = "AutoWrap";

  private static final String VT52_MODE = "VT52Mode";

  private static final String TAB_STOPS = "TabStops";

  private static final String width = "DisplayWidth";

  private static final String SMOOTH_SCROLL = "SmoothScroll";

  private static final String AUTO_REPEAT = "AutoRepeat";

  private static final String reverse = "ReverseScreen";

  private static final String ANSWERBACK = "Answerback";

  private static final String BLOCK_CURSOR = "BlockCursor";

  private static final String SUPPRESS_KEYPAD = "SuppressKeypad";

  private static final String ENABLE_KEYPAD = "EnableKeypad";

  public static final int AYb = 0;

  public static final int AYc = 1;

  public static final int AYd = 2;

  public static final int AYe = 0;

  public static final int AYf = 1;

  public static final int AYg = 0;

  public static final int AYh = 1;

  public static final int AYi = 2;

  public static final int AYj = 3;

  public static final int AYk = 4;

  public static final int AYl = 5;

  public static final int AYm = 6;

  public static final int AYn = 0x400000;

  public static final int UK = 7;

  public static final int AYo = 8;

  public static final int AYp = 9;

  public static final int FRENCH = 10;

  public static final int AYq = 11;

  public static final int GERMAN = 12;

  public static final int ITALIAN = 13;

  public static final int AYr = 14;

  public static final int AYs = 15;

  public static final int AH4 = 16;

  public static final int AH2 = 17;

  public static final int AYt = 18;

  /**
   * Create the emulation for the given terminal.
   */
  public AAEE(final AAEV terminal) {
    super(terminal.AJQ());
    this.terminal = terminal;
    escapeHandler = new AAEG(terminal);
    this.encoder = terminal.AJR();
    AYu();
  }

  /**
   * Send the char to the screen.
   */
  public void AB9(final char ch) {
    terminal.AJe().show(false);
    terminal.AJ6(false);

    CharacterSet decoder = encoder.getConverter();

    final int encoding = encoder.getMode();
    char c = ch;

    if (!rawInput) {
      if ((c == 127) && (encoding != 1)) {
        //Ignore this char
        return;
      } else if (c < 32) {
        decoder.reset();

        //Handle the control characters
        switch (c) {
          case '\u0001':

          case '\u0002':

          case '\u0003':

          case '\u0004':

          case '\u0006':

          case '\u0010':

          case '\u0011':

          case '\u0012':

          case '\u0013':

          case '\u0014':

          case '\u0015':

          case '\u0016':

          case '\u0017':

          case '\u0019':

          case '\u001c':

          case '\u001d':

          case '\u001e':

          case '\u001f':

            if (encoding == 1) {
              break;
            } else {
              return;
            }

          case '\u0005':
            terminal.AbT().Aac();

            return;

          case '\u0007':
            terminal.AKE();

            return;

          case '\b':
            AOw(1);

            return;

          case '\t':
            AZU();

            return;

          case '\n':
            AZW();

            return;

          case '\u000b':
            AZW();

            return;

          case '\f':
            AZW();

            return;

          case '\r':
            AOy();

            return;

          case '\u000e':

            if (encoding != 1) {
              AYy(0, 1);
              return;
            }

            break;

          case '\u000f':

            if (encoding != 1) {
              AYy(0, 0);
              return;
            }

            break;

          case '\u0018':

          case '\u001a':

            if (encoding == 1) {
              break;
            } else {
              escapeHandler.AZt(false);
              c = (char) 127;

              break;
            }

          case '\u001b':
            escapeHandler.AZt(true);

            return;

          default:
            return;
        }
      }
    }

    if (escapeHandler.AZu()) {
      escapeHandler.AZs(c);

      return;
    }

    int cval = (int) c & 0xFF;

    if ((cval >= 128) && (cval <= 159)) {
      if ((encoding == 4) || (encoding == 2) ||
          (encoding == 3)) {
        return;
      } else if (encoding == 10) {
        if ((cval == 0x8e) || (cval == 0x8f)) {
          //Need to print this
        } else {
          return;
        }
      }
    }

    int row = screen.AGh();
    int col = screen.AGi();

    //Update the margin
    updateMargin(row);

    //Apply a pending wrap first
    if (pendingWrap) {
      AF2();

      //Save the new cursor pos
      row = screen.AGh();
      col = screen.AGi();
    }

    //Do insert char
    if (insertMode) {
      APD(1);
    }

    AABH rowData = screen.AG2(row);
    AABG cd = rowData.AHW(col);
    char oldChar = cd.AHH();

    //Copy the attributes of the current character to the buffer
    cd.AHA(currentCell);
    cd.AHC(oldChar);

    int code = writeCell(row, col, rowData, cd, c, decoder);

    if (code == 8) {
      AF2();

      //Save the new cursor pos
      row = screen.AGh();
      col = screen.AGi();

      rowData = screen.AG2(row);

      cd = rowData.AHW(col);
      oldChar = cd.AHH();

      //Set the attributes of the current character
      cd.AHA(currentCell);
      cd.AHC(oldChar);

      code = writeCell(row, col, rowData, cd, c, decoder);
    }

    if (code == 0) {
      return;
    }

    if ((currentCell.AHI() & 0x8000000) != 0) {
      screen.AG2(row).AHX(1);
    }

    //Blit the screen data
    terminal.AUM(row, col);

    //Get the number of columns to move the cursor
    code = code & 3;

    if (code != 0) {
      //Advance the cursor.
      pendingWrap = AOx(code);
    }
  }

  /**
   * @return true if the terminal is initialized, false otherwise.
   */
  public boolean AEk() {
    return false;
  }

  /**
   * Reset all the terminal flags to their defaults.
   */
  public void AEl() {
    AZB(false);
    AZD(true);
    AZH(false);
    AUJ(false);
    AZO(true);
    AZK(false);
    AOh(true);
    AZF(false);
    AZQ(false);
    AZM(false);
    AY9(false);
    setColumns(80);
    AZS("");
    wideDisplay = false;
    pendingWrap = false;
    currentCell = new AABG(' ', 7, 0, 0, 0);

    //Set up the character sets
    AYv();

    //Update the margin
    updateMargin(0);
    AY0();
  }

  /**
   * apply delayed AutoWrap
   */
  public void AF2() {
    pendingWrap = false;

    if (autoWrap) {
      AOy();
      AZW();
    }
  }

  /**
   * Actually refresh the screen.
   */
  public void AF3() {
    terminal.AUN();

    AABZ titleBar = terminal.AJg();

    if (titleBar != null) {
      titleBar.update(false);
    }

    int scrollOffset = screen.AGq();

    if (scrollOffset == 0) {
      terminal.AJe().show(true);
    } else {
      terminal.AJe().show(screen.getScrollPosition() == scrollOffset);
    }

    terminal.AJ6(true);
  }

  /**
   * Print byte to the screen.
   *
   * @param c       The character to print.
   * @param refresh If true, redraw the screen.
   */
  public void AF4(byte c, boolean refresh) {
    AF4((char) c, refresh);
  }

  /**
   * Print character to the screen.
   *
   * @param c       The character to print.
   * @param refresh If true, redraw the screen.
   */
  public void AF4(char c, boolean refresh) {
    AB9(c);

    if (refresh) {
      AF3();
    }
  }

  /**
   * This is the entry point to write data to the screen.
   *
   * @param s       The data to be printed.
   * @param refresh If true, redraw the screen.
   */
  public void AF4(String s, boolean refresh) {
    char d[] = s.toCharArray();

    for (int i = 0; i < d.length; i++) {
      AF4(d[i], false);
    }

    if (refresh) {
      AF3();
    }
  }

  /**
   * Print a sequence of bytes to the screen.
   *
   * @param b       The byte array.
   * @param size    The number of bytes to print.
   * @param refresh If true, refresh the screen.
   */
  public void AF4(byte b[], int size, boolean refresh) {
    for (int n = 0; n < size; n++) {
      AF4((char) b[n], false);
    }

    if (refresh) {
      AF3();
    }
  }

  /**
   * Print a byte array to the screen.
   *
   * @param b       The data to be printed.
   * @param refresh If true, redraw the screen.
   */
  public void AF4(byte[] b, boolean refresh) {
    AF4(b, b.length, refresh);
  }

  /**
   * Print char to the screen.
   */
  public void AF6(char c, boolean refresh) {
    AF4(c, refresh);
  }

  /**
   * If set to true, control characters are not interpreted.
   *
   * @param b If true, control characters are printed as data.
   */
  public void AF7(boolean b) {
    rawInput = b;
  }

  /**
   * Fill the screen with numbered rows.
   */
  public void AGJ() {
    escapeHandler.AZt(false);

    screen.AZq();
    terminal.AUM();
    terminal.AUN();
    AGO(0, 0, false);
    updateMargin(0);

    String rowPrefix = "Row ";
    int nRows = screen.AGc();

    AABF scrollBack = screen.AZr();

    if (scrollBack != null) {
      nRows += scrollBack.AGc();
    }

    for (int i = 0; i < nRows; i++) {
      AF4(rowPrefix + i, false);

      if (i != (nRows - 1)) {
        AF4('\r', false);
        AF4('\n', false);
      }
    }

    AF3();
  }

  /**
   * Set the cursor position to row, col
   *
   * @param row The row number
   * @param col The column number
   */
  public void AGO(int row, int col) {
    AGO(row, col, originMode);
  }

  /**
   * Move the cursor to the specified position
   *
   * @param row    The new row position of the cursor.
   * @param col    The new column position of the cursor.
   * @param offset If true, the row will be treated as an offset from the top
   *               scroll margin.
   */
  public void AGO(int row, int col, boolean offset) {
    int moveRow;
    int moveCol;

    pendingWrap = false;

    int marginTop = screen.AGl();
    int marginBottom = screen.AGm();

    if (!offset) {
      //Check for out-of-bounds row position
      moveRow = ((AAEV.AbL - 1) > row) ? row : (AAEV.AbL - 1);
    } else {
      //Add the offset to the current position.
      row += marginTop;
      moveRow = (marginTop > row) ? marginTop
                                  : ((row > marginBottom) ? marginBottom : row);
    }

    //Update the margin before setting the cursor col.
    updateMargin(moveRow);

    //Check for out-of-bounds column position
    moveCol = (col > marginRight) ? marginRight : col;

    //Move the cursor to the adjusted position
    screen.AGO(moveRow, moveCol);
  }

  /**
   * Set to scrolling region for the screen.  0,0 means full screen.
   *
   * @param top    The top row of the scrolling region
   * @param bottom The bottom row of the scrolling region.
   */
  public void AGP(int top, int bottom) {
    if (top == 0) {
      //Default value
      top = 1;
    }

    if (bottom == 0) {
      //Default value
      bottom = AAEV.AbL;
    }

    if ((top >= 1) && (bottom <= AAEV.AbL) && (top < bottom)) {
      screen.AGP(top - 1, bottom - 1);
    }

    AGO(0, 0);
  }

  private void scrollRegionDown(int top, int bottom) {
    terminal.AUN();

    //Shift the data
    screen.AGv(top, bottom, 0, columns - 1);

    //Draw the scrolling region
    terminal.AKC(top, bottom, 0, columns - 1, -1, 0, smoothScroll);

    //Update the modified region
    terminal.AUM(bottom, 0, columns - 1);
    terminal.AUN();
  }

  private void scrollRegionUp(int top, int bottom) {
    terminal.AUN();

    screen.AGw(top, bottom, 0, columns - 1);
    terminal.AKC(top, bottom, 0, columns - 1, 1, 0, smoothScroll);

    //Update the modified region
    terminal.AUM(top, 0, columns - 1);
    terminal.AUN();
  }

  private int writeCell(int row, int col, AABH rowData, AABG cd, char c,
                        CharacterSet decoder) {
    int code = 0;
    int setIndex;
    int attrs = 0;

    final int locale = terminal.ABF().getLanguage();

    if (c < 0x80) {
      setIndex = charsets[charsetIndex[0]];
    } else {
      setIndex = charsets[charsetIndex[1]];
    }

    cd.AHE(AYn);

    //Replace the character using the rules of the current character set.
    if (c != ' ') {
      c &= 0x7f;

      switch (setIndex) {
        case 1:
          c = decoder.unmapChar((char) (c + 0x80), locale);

          break;

        case 2:
          c = (char) (c + 0x80);

          break;

        case 3:
          c = decoder.unmapChar((char) (c + 0x80), locale);

          break;

        case 4:
          if (((c >= (char) 0x5F) && (c <= (char) 0x7E)) ||
              (c == (char) 0x7F)) {
            attrs = AYn;
          }

          break;

        case 6:
          c = decoder.unmapChar(c, locale);

          break;

        default:
          break;
      }
    }

    if (attrs == AYn) {
      cd.AHC(c);
      cd.AHD(attrs);

      return 1;
    } else {
      //The character is now put into a character buffer
      int bytesNeeded = decoder.handleInput(c, rowData, cd, col, marginRight + 1,
            terminal.AbN(), row, col);

      if ((bytesNeeded & 4) != 0) {
        cd.AHC(c);
        cd.AHD(attrs);
      }

      return bytesNeeded;
    }
  }

  public void ANh(int flags) {
    currentCell.AHD(flags);
  }

  /**
   * Inserts lines at the current cursor position.  The current line and all
   * lines below it are scrolled down, and the bottom line scrolls off the
   * bottom of the window.
   *
   * @param nLines The number of lines to insert
   */
  public void AO8(int nLines) {
    terminal.AUN();

    if (nLines <= 0) {
      nLines = 1;
    }

    int cursorRow = screen.AGh();
    int scrollBottom;

    if (cursorRow < screen.AGl()) {
      scrollBottom = screen.AGl();
    } else if (cursorRow > screen.AGm()) {
      scrollBottom = screen.AGg() - 1;
    } else {
      scrollBottom = screen.AGm();
    }

    if (cursorRow != scrollBottom) {
      while (nLines-- != 0) {
        int srcRow = scrollBottom - 1;
        int dstRow = scrollBottom;

        AABH removedRow = screen.AG2(dstRow);

        for (int row = scrollBottom; row > cursorRow; row--) {
          screen.AG1(screen.AG2(srcRow--), dstRow--);
        }

        screen.AG1(removedRow, dstRow);
        screen.AG2(dstRow).AHV();
      }

    } else {
      screen.AG2(cursorRow).AHV();
    }

    for (int i = cursorRow; i <= scrollBottom; i++) {
      terminal.AIn(screen.AG2(i), i, 0, columns - 1, null);
    }

    AOy();
  }

  /**
   * Deletes lines at the current cursor position.  Lines below the current one
   * are scrolled up. Blank lines appear at the bottom of the screen.
   *
   * @param nLines The number of lines to delete.
   */
  public void AO9(int nLines) {
    terminal.AUN();

    if (nLines <= 0) {
      nLines = 1;
    }

    int cursorRow = screen.AGh();
    int scrollBottom;

    if (cursorRow < screen.AGl()) {
      scrollBottom = screen.AGl();
    } else if (cursorRow > screen.AGm()) {
      scrollBottom = screen.AGg() - 1;
    } else {
      scrollBottom = screen.AGm();
    }

    if (cursorRow != scrollBottom) {
      while (nLines-- != 0) {
        int srcRow = cursorRow + 1;
        int dstRow = cursorRow;

        AABH removedRow = screen.AG2(dstRow);

        for (int row = cursorRow; row < scrollBottom; row++) {
          screen.AG1(screen.AG2(srcRow++), dstRow++);
        }

        screen.AG1(removedRow, dstRow);
        screen.AG2(dstRow).AHV();
      }
    } else {
      screen.AG2(cursorRow).AHV();
    }

    for (int i = cursorRow; i <= scrollBottom; i++) {
      terminal.AIn(screen.AG2(i), i, 0, columns - 1, null);
    }

    AOy();
  }

  /**
   * Set a tab at the current column position.
   *
   * @param column The column position of the new tab.
   */
  public void AOh(int column) {
    tabStops[column] = true;
  }

  /**
   * If true, tabs are set at every 8 columns.
   *
   * @param set If true, set the tabs.
   */
  public void AOh(boolean set) {
    if (tabStops == null) {
      tabStops = new boolean[132];
    }

    if (set) {
      for (int i = 0; i < tabStops.length; i++) {
        if ((i != 0) && ((i % 8) == 0)) {
          AOh(i);
        } else {
          AOi(i);
        }
      }
    } else {
      AOh(screen.AGi());
    }
  }

  /**
   * Clear the tab stop at specified column.
   *
   * @param column The column position of the tab.
   */
  public void AOi(int column) {
    tabStops[column] = false;
  }

  /**
   * Clear the tab stops.
   *
   * @param all If true, clear all the tab stops.
   */
  public void AOi(boolean all) {
    if (all) {
      tabStops = new boolean[132];
    } else {
      AOi(screen.AGi());
    }
  }

  /**
   * Moves the cursor up nRows within the scrolling region. You can't move
   * across an upper or lower boundary of the scrolling region.  The left
   * and right boundaries of the window are irrelevant.
   *
   * @param nRows The number of rows to move.
   */
  public void AOu(int nRows) {
    int cursorRow = screen.AGh();
    int marginTop = screen.AGl();
    int marginBottom = screen.AGm();

    if (nRows <= 0) {
      nRows = 1;
    }

    nRows = cursorRow - nRows;

    if ((cursorRow >= marginTop) && (cursorRow <= marginBottom) &&
        (nRows < marginTop)) {
      screen.AGO(marginTop, screen.AGi());
    } else if (nRows < 0) {
      screen.AGO(0, screen.AGi());
    } else {
      screen.AGO(nRows, screen.AGi());
    }

    pendingWrap = false;
  }

  /**
   * Moves the cursor down nRows within the scrolling region. You can't move
   * across an upper or lower boundary of the scrolling region.  The left
   * and right boundaries of the window are irrelevant.
   *
   * @param nRows The number of rows to move.
   */
  public void AOv(int nRows) {
    int cursorRow = screen.AGh();
    int marginTop = screen.AGl();
    int marginBottom = screen.AGm();

    if (nRows <= 0) {
      nRows = 1;
    }

    nRows = cursorRow + nRows;

    if ((cursorRow >= marginTop) && (cursorRow <= marginBottom) &&
        (nRows > marginBottom)) {
      screen.AGO(marginBottom, screen.AGi());
    } else if (nRows >= AAEV.AbL) {
      screen.AGO(AAEV.AbL - 1, screen.AGi());
    } else {
      screen.AGO(nRows, screen.AGi());
    }

    pendingWrap = false;
  }

  /**
   * Moves the cursor to the left nColumns. The cursor cannot move past the left
   * margin.
   *
   * @param nColumns The number of columns to move.
   */
  public boolean AOw(int nColumns) {
    int cursorCol = screen.AGi();
    boolean hitBound = false;

    if (nColumns <= 0) {
      nColumns = 1;
    }

    nColumns = cursorCol - nColumns;

    if (nColumns <= 0) {
      screen.AGO(screen.AGh(), 0);
      hitBound = true;
    } else {
      screen.AGO(screen.AGh(), nColumns);
    }

    pendingWrap = false;

    return hitBound;
  }

  /**
   * Moves the cursor to the right by nColumns.  The cursor cannot move past the
   * right margin.
   *
   * @param nColumns The number of columns to move.
   */
  public boolean AOx(int nColumns) {
    int cursorCol = screen.AGi();

    screen.AGo();

    boolean hitBound = false;

    if (nColumns <= 0) {
      nColumns = 1;
    }

    nColumns = cursorCol + nColumns;

    if (nColumns > marginRight) {
      screen.AGO(screen.AGh(), marginRight);
      hitBound = true;
    } else {
      screen.AGO(screen.AGh(), nColumns);

      pendingWrap = false;
    }

    return hitBound;
  }

  /**
   * Puts the cursor at the leftmost position of the current line.
   */
  public void AOy() {
    screen.AGO(screen.AGh(), 0);
    pendingWrap = false;
  }

  /**
   * Set insert mode.
   */
  public void APA(boolean insert) {
    insertMode = insert;
  }

  /**
   * Inserts nColumns blank characters at the cursor position. The chars from
   * the cursor position onwards are shifted right by n characters.
   * Characters at the end (right boundary) of the row are lost. The current
   * attributes are not updated.
   *
   * @param nColumns The number of columns to insert.
   */
  public void APD(int nColumns) {
    terminal.AUN();

    if (nColumns <= 0) {
      nColumns = 1;
    }

    int srcCol = columns - 1 - 1;
    int dstCol = columns - 1;
    int srcCol2 = columns - 1;

    int cursorRow = screen.AGh();
    int restoreCol = screen.AGi();

    AABH rowData = screen.AG2(cursorRow);

    while (nColumns-- != 0) {
      //Shift the text to the right of the cursor position to the right by 1
      for (int col = columns - 1; col > restoreCol; col--) {
        rowData.AHW(dstCol--).AHA(rowData.AHW(srcCol--));
      }

      //Use the default attributes
      rowData.AHW(dstCol).AHA(blankCell);

      //Reset the values
      srcCol = columns - 1 - 1;
      dstCol = columns - 1;
    }

    //Update the modified region
    terminal.AIn(rowData, cursorRow, restoreCol, columns - 1, null);
  }

  /**
   * Delete nColumns at the current cursor position.
   *
   * @param nColumns The number of columns to delete.
   */
  public void APE(int nColumns) {
    terminal.AUN();

    if (nColumns <= 0) {
      nColumns = 1;
    }

    int cursorRow = screen.AGh();
    int restoreCol = screen.AGi();

    AABH rowData = screen.AG2(cursorRow);

    int srcCol = restoreCol + 1;
    int dstCol = restoreCol;
    int maxCol = columns - 1;

    while (nColumns-- != 0) {
      //Move the positions
      for (int i = restoreCol; i < maxCol; i++) {
        rowData.AHW(dstCol++).AHA(rowData.AHW(srcCol++));
      }

      //Use the default attributes
      rowData.AHW(dstCol).AHA(blankCell);

      //Reset the positions
      srcCol = restoreCol + 1;
      dstCol = restoreCol;
    }

    //Update the modified region
    terminal.AIn(rowData, cursorRow, restoreCol, columns - 1, null);
  }

  /**
   * This causes the complete screen to scroll up by amount lines.
   *
   * @param amount The number of lines to scroll.
   */
  public void APF(int amount) {
    terminal.AUN();

    int top = screen.AGl();
    int bottom = screen.AGm();

    int typeahead = screen.AGn();
    int behind = screen.AGo();

    //If scrolling up multiple times, just flag the data for refreshing later on
    if (amount > 1) {
      boolean scrolled = false;

      for (int i = 0; i < amount; i++) {
        if (!screen.APF(top, bottom, typeahead, behind)) {
          break;
        }

        scrolled = true;
      }

      if (scrolled) {
        //Redraw the region
        terminal.clear(top, 0, bottom, columns - 1);
        terminal.AUM(top, 0, bottom, columns - 1);
        terminal.AUN();
      }
    } else {
      if (screen.APF(top, bottom, typeahead, behind)) {
        //Scroll the data onscreen
        terminal.AKC(top, bottom, 0, columns - 1, -1, 0, false);

        //Redraw the region
        terminal.AUM(bottom, 0, columns - 1);
        terminal.AUN();
      }
    }
  }

  /**
   * Initialize the terminal before using.
   */
  public void AU4() {
    if (!AEk()) {
      AEl();
    }
  }

  /**
   * Enable smooth scrolling.
   *
   * @param enable If true, scroll pixel-a-line.
   */
  public void AUJ(boolean enable) {
    smoothScroll = enable;
  }

  /**
   * @return true if smooth scrolling is enabled.
   */
  public boolean AUK() {
    return smoothScroll;
  }

  /**
   * Move the current cursor position into the saved location.
   */
  public void AY0() {
    savedRow = screen.AGh();
    savedCol = screen.AGi();
    savedCell.AHA(currentCell);
    savedCharsets[0] = charsets[0];
    savedCharsets[1] = charsets[1];
    savedCharsets[2] = charsets[2];
    savedCharsetIndex[0] = charsetIndex[0];
    savedCharsetIndex[1] = charsetIndex[1];
    savedPendingWrap = pendingWrap;
    savedInsertMode = insertMode;
  }

  /**
   * Restore the saved position, saved font attributes, as well as the font set.
   */
  public void AY1() {
    screen.AGO(savedRow, savedCol);
    currentCell.AHA(savedCell);
    charsets[0] = savedCharsets[0];
    charsets[1] = savedCharsets[1];
    charsets[2] = savedCharsets[2];
    charsetIndex[0] = savedCharsetIndex[0];
    charsetIndex[1] = savedCharsetIndex[1];
    pendingWrap = savedPendingWrap;
    insertMode = savedInsertMode;
  }

  /**
   * Enables wide display mode.
   *
   * @param value If true, enable wide display.
   */
  public void AY2(boolean value) {
    wideDisplay = value;
    terminal.AJe().AKf(value ? 3 : 1);
  }

  /**
   * @return true if the terminal is using the wide display mode.
   */
  public boolean AY3() {
    return wideDisplay;
  }

  /**
   * @param value The new flag value.
   */
  public void AY4(boolean value) {
    flagB = value;
  }

  /**
   * @return true if the FlagB is set, false otherwise.
   */
  public boolean AY5() {
    return flagB;
  }

  /**
   * @return true if the FlagE is set, false otherwise.
   */
  public boolean AY6() {
    return flagE;
  }

  public void AY7(boolean suppressKeypad) {
    this.suppressKeypad = suppressKeypad;
  }

  public boolean AY8() {
    return suppressKeypad;
  }

  public void AY9(boolean enableKeypad) {
    this.enableKeypad = enableKeypad;
  }

  public void AYu() {
    terminal.AUN();
    tabStops = new boolean[132];

    blankCell = new AABG(' ', 7, 0, 0, 0);
    currentCell = new AABG(' ', 7, 0, 0, 0);
    savedCell = new AABG(' ', 7, 0, 0, 0);

    setForeground(7);
    setBackground(0);

    savedCell.AHA(currentCell);

    //Create the buffer to hold the screen data
    screen = new AAEF(AAEV.AbL, AAEV.AbL, blankCell,
                                       terminal.AJQ().AAu());

    screen.AGa(1);

    AU4();
    AYv();
    setColumns(columns);
    AY0();
  }

  public void AYv() {
    charsets = new int[3];
    charsetIndex = new int[2];
    savedCharsets = new int[3];
    savedCharsetIndex = new int[2];

    final AABC self = terminal.AJd();
    boolean useDecFlavor;

    if (self == null) {
      useDecFlavor = terminal.AJQ().ABN();
    } else {
      useDecFlavor = self.ABN();
    }

    if (useDecFlavor) {
      AYz(0, 6);
    } else {
      AYz(0, 0);
    }

    AYz(1, 4);
    AYz(2, 1);
    AYy(0, 0);
    AYy(1, 2);
  }

  public AABG AYw() {
    return blankCell;
  }

  public AABF AYx() {
    return screen;
  }

  public void AYy(int slot, int size) {
    charsetIndex[slot] = size;
  }

  public void AYz(int slot, int value) {
    charsets[slot] = value;
  }

  public boolean AZA() {
    if (flagE) {
      return false;
    }

    return suppressKeypad && enableKeypad;
  }

  public void AZB(boolean autoNewLine) {
    this.autoNewLine = autoNewLine;
  }

  public boolean AZC() {
    return autoNewLine;
  }

  public void AZD(boolean autoWrap) {
    this.autoWrap = autoWrap;
  }

  public boolean AZE() {
    return autoWrap;
  }

  public void AZF(boolean blockCursor) {
    this.blockCursor = blockCursor;
  }

  public boolean AZG() {
    return blockCursor;
  }

  public void AZH(boolean flagA) {
    this.flagA = flagA;
  }

  public boolean AZI() {
    return this.flagA;
  }

  public int AZJ() {
    return columns;
  }

  public void AZK(boolean reverseScreen) {
    if (this.reverseScreen != reverseScreen) {
      terminal.AUN();

      this.reverseScreen = reverseScreen;

      terminal.AUM();
      terminal.clear(0, 0, AAEV.AbL, 132);
      terminal.AbU();
      terminal.AUN();
    }
  }

  public boolean AZL() {
    return reverseScreen;
  }

  public void AZM(boolean originMode) {
    this.originMode = originMode;
  }

  public boolean AZN() {
    return originMode;
  }

  public void AZO(boolean modeX) {
    this.modeX = modeX;

    terminal.ABF().AIF(modeX);
  }

  public boolean AZP() {
    return modeX;
  }

  public void AZQ(boolean autoRepeat) {
    this.autoRepeat = autoRepeat;
  }

  public boolean AZR() {
    return autoRepeat;
  }

  public void AZS(String answerback) {
    this.answerback = new String(answerback);
  }

  public String AZT() {
    return answerback;
  }

  public void AZU() {
    while (screen.AGi() < marginRight) {
      screen.AGO(screen.AGh(), screen.AGi() + 1);

      if (tabStops[screen.AGi()]) {
        break;
      }
    }
  }

  public boolean AZV(int column) {
    return tabStops[column];
  }

  public void AZW() {
    pendingWrap = false;

    int cursorRow = screen.AGh();
    int cursorCol = screen.AGi();
    int scrollBottom = screen.AGm();

    //Move the cursor down
    if (cursorRow == scrollBottom) {
      scrollRegionDown(screen.AGl(), scrollBottom);
    } else if (cursorRow != (AAEV.AbL - 1)) {
      screen.AGO(cursorRow + 1, screen.AGi());
    }

    if (autoNewLine) {
      AOy();
    }
  }

  public void AZX() {
    pendingWrap = false;

    int cursorRow = screen.AGh();
    int cursorCol = screen.AGi();
    int scrollTop = screen.AGl();

    if (cursorRow == scrollTop) {
      scrollRegionUp(scrollTop, screen.AGm());
    } else {
      if (cursorRow != 0) {
        screen.AGO(cursorRow - 1, screen.AGi());
      }
    }
  }

  public void AZY(int nLines) {
    if (nLines <= 0) {
      nLines = 1;
    }

    AOy();

    while (nLines-- != 0) {
      AZW();
    }
  }

  private void updateMargin(int row) {
    AABH rowData = screen.AG2(row);

    if (rowData.AHb()) {
      marginRight = (columns >> 1) - 1;
    } else {
      marginRight = columns - 1;
    }
  }

  public void AZa() {
    //Clear the region to the right
    AZd();

    int cursorRow = screen.AGh();

    if (cursorRow < (AAEV.AbL - 1)) {
      terminal.AUN();
      screen.AGI(cursorRow + 1, AAEV.AbL - 1);

      //Redraw this portion of the screen
      terminal.clear(cursorRow + 1, 0, (AAEV.AbL - 1), columns - 1);
    }
  }

  public void AZb() {
    //Clear the region to the left
    AZe();

    int cursorRow = screen.AGh();

    if (cursorRow > 0) {
      terminal.AUN();
      screen.AGI(0, cursorRow - 1);

      //Redraw this portion of the screen
      terminal.clear(0, 0, cursorRow - 1, columns - 1);
    }
  }

  public void AZc() {
    terminal.AUN();
    screen.AGI();

    terminal.clear(0, 0, (AAEV.AbL - 1), columns - 1);
  }

  public void AZd() {
    terminal.AUN();

    int cursorRow = screen.AGh();
    int cursorCol = screen.AGi();

    //Erase till the end of the line
    screen.AG2(cursorRow).AHV(cursorCol, 132);

    //Redraw this region of the screen
    terminal.clear(cursorRow, cursorCol, cursorRow, columns - 1);
  }

  public void AZe() {
    terminal.AUN();

    int cursorRow = screen.AGh();
    int cursorCol = screen.AGi();

    screen.AG2(cursorRow).AHV(0, cursorCol);

    terminal.clear(cursorRow, 0, cursorRow, cursorCol);
  }

  public void AZf() {
    terminal.AUN();

    int cursorRow = screen.AGh();

    screen.AG2(cursorRow).AHV(0, 132);

    terminal.clear(cursorRow, 0, cursorRow, columns - 1);
  }

  public void AZg(int mask) {
    currentCell.AHE(mask);
  }

  public void AZh() {
    int row = screen.AGh();
    AABH rowData = screen.AG2(row);

    if ((rowData.AHa() & 0xE) != 6) {
      terminal.AUN();

      //Set the width flag.  Clears the old value by first clearing the flag.
      rowData.AHY(0xE);
      rowData.AHX(6);

      //Update the margin for this row
      updateMargin(row);

      //Clear the remainder of the row
      rowData.AHV(marginRight + 1, 132);

      //Move the cursor to the new line length
      AGO(row, screen.AGi(), false);

      //Blit this row
      terminal.AIn(rowData, row, 0, columns - 1, null);
    }
  }

  public void AZi() {
    int row = screen.AGh();
    AABH rowData = screen.AG2(row);

    if ((rowData.AHa() & 0xE) != 10) {
      terminal.AUN();

      //Set the width flag, clear the old flag value
      rowData.AHY(0xE);
      rowData.AHX(10);

      //Update the margin for this row
      updateMargin(row);

      //Clear the remainder of the row
      rowData.AHV(marginRight + 1, 132);

      //Move the cursor to the new line length
      AGO(row, screen.AGi(), false);

      //Blit this row
      terminal.AIn(rowData, row, 0, columns - 1, null);
    }
  }

  public void AZj() {
    int row = screen.AGh();
    AABH rowData = screen.AG2(row);

    if ((rowData.AHa() & 0xE) != 2) {
      terminal.AUN();

      //Set the width flag, clear the old flag value
      rowData.AHY(0xE);
      rowData.AHX(2);

      //Update the margin for this row
      updateMargin(row);

      //Clear the remainder of the row
      rowData.AHV(marginRight + 1, 132);

      //Move the cursor to the new line length
      AGO(row, screen.AGi(), false);

      //Blit this row
      terminal.AIn(rowData, row, 0, columns - 1, null);
    }
  }

  public void AZk() {
    int row = screen.AGh();
    AABH rowData = screen.AG2(row);

    if ((rowData.AHa() & 0xE) != 0) {
      terminal.AUN();

      //Clear the old flag value
      rowData.AHY(0xE);

      //Update the margin for this row
      updateMargin(row);

      //Blit this row
      terminal.AIn(rowData, row, 0, columns - 1, null);
    }
  }

  public void AZl(char c) {
    terminal.AUN();
    screen.AZq();
    screen.AGJ(c);
    AGO(0, 0, false);
    updateMargin(0);
    terminal.AUM();
    terminal.AUN();
  }

  public void AZm() {
    escapeHandler.AZt(false);
    screen.AZq();

    terminal.AUM();
    terminal.AUN();
    AGO(0, 0, false);
    updateMargin(0);

    //Print the characters from 32 onwards, 32 per row
    int startChar = 32;

    for (int row = 0; row < 7; row++) {
      for (int col = 0; col < 32; col++) {
        AB9((char) startChar++);
      }

      AB9('\r');
      AB9('\n');
    }

    terminal.AUN();
  }

  /**
   * This causes the complete screen to scroll down by amount lines.
   *
   * @param amount The number of lines to scroll.
   */
  public void rollDown(int amount) {
    terminal.AUN();

    int top = screen.AGl();
    int bottom = screen.AGm();

    int typeahead = screen.AGn();
    int behind = screen.AGo();

    //If scrolling down multiple times, just flag the data for refreshing later on
    if (amount > 1) {
      boolean scrolled = false;

      for (int i = 0; i < amount; i++) {
        if (!screen.rollDown(top, bottom, typeahead, behind)) {
          break;
        }

        scrolled = true;
      }

      if (scrolled) {
        //Redraw the region
        terminal.clear(top, 0, bottom, columns - 1);
        terminal.AUM(top, 0, bottom, columns - 1);
        terminal.AUN();
      }
    } else {
      if (screen.rollDown(top, bottom, typeahead, behind)) {
        //Scroll the data onscreen
        terminal.AKC(top, bottom, 0, columns - 1, 1, 0, false);

        //Redraw the region
        terminal.AUM(top, 0, columns - 1);
        terminal.AUN();
      }
    }
  }

  public void save() {
  }

  /**
   * Set the background color for subsequent text.
   *
   * @param color The new background color.
   */
  public void setBackground(int color) {
    currentCell.ADl(color);
  }

  /**
   * Set an explicit number of columns for the terminal.
   *
   * @param columns The new number of columns.
   */
  public void setColumns(int columns) {
    terminal.AUN();

    //Clear the complete screen
    screen.AGI();
    terminal.clear(0, 0, (AAEV.AbL - 1), this.columns - 1);

    this.columns = columns;
    AGO(0, 0, false);
    updateMargin(0);

    terminal.setColumns(columns);
  }

  /**
   * Set the foreground color for subsequent text.
   *
   * @param color The new foreground color.
   */
  public void setForeground(int color) {
    currentCell.ADO(color);
  }
}
