/*
 * Renders a grid of 25 rows by 80 or 132 character cells onto an AABI component and connects it to
 * a keyboard, a telnet listener and a screen model built in doConstruction. doConstruction(app)
 * must run before the sized doConstruction, because the latter calls keyboard.AH3(). Redraws go
 * through dirty marking: ATx marks cells in the AADO tracker, ATy groups dirty columns into spans,
 * and AIP draws each span. AIP splits a span into runs of cells with equal attributes and colours
 * and hands each run to Aaq. Aaq draws a run as plain text, as a scaled font, as cached scaled
 * images (Aar) or from a built-in bitmap table (Aas). AIQ uses the shared updating and blinkOn
 * flags to repaint blinking cells blank on alternate calls.
 */
package ralbetro.TeemWorld.VT100;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import ralbetro.TeemWorld.Display.AAAY;
import ralbetro.TeemWorld.Display.AABC;
import ralbetro.TeemWorld.Display.AABD;
import ralbetro.TeemWorld.Display.AABE;
import ralbetro.TeemWorld.Display.AABI;
import ralbetro.TeemWorld.Display.AABK;
import ralbetro.TeemWorld.Display.AABL;
import ralbetro.TeemWorld.Display.AABM;
import ralbetro.TeemWorld.Emulator.AABU;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADO;
import ralbetro.TeemWorld.utils.Telnet;

public class AAEJ extends AABI
{

    /**
     * Row count and the two column counts; the drawing and layout code below writes these values
     * as literals 25, 80 and 132.
     */
    public static final int Aak = 25;
    public static final int Aal = 80;
    public static final int Aam = 132;

    private AADS screen;
    protected AAED keyboard;
    private AAEO telnetListener;
    private AAEH emulationHandler;
    private AADR palette;

    /**
     * Scratch buffer that AIP fills with one run of characters before each flush. doConstruction
     * sizes it to 134, which covers 132 columns, and every AIP call reuses the same array.
     */
    private char[] lineChars;

    private AABK charCache;
    /**
     * Set only while AIQ repaints blinking cells; together with blinkOn it makes AIP draw those
     * cells blank.
     */
    private boolean updating;
    /**
     * Guards ATy against re-entry while a dirty refresh is in progress.
     */
    private boolean refreshing;
    /**
     * Flipped on every AIQ call, even when that call repaints nothing.
     */
    private boolean blinkOn;

    private static final String DEFAULT_NAME = "VT100";

    /**
     * Per-cell dirty marks, created as 25 by 134 in doConstruction; the ATx methods set them and
     * ATy reads and clears them.
     */
    private AADO dirty;
    /**
     * When non-null, AYP returns this view in place of the screen's buffer, so reads and redraws
     * follow it.
     */
    private AAEL alternateView;


    /**
     * Lets the superclass set up first, then creates the keyboard and scan-code map that the sized
     * doConstruction later relies on.
     */
    public void AAs(TeemWorldApp app, Container cont)
    {
        super.AAs(app, cont);
        doConstruction(app);
    }

    public void AEe()
    {
        screen.AEe();
    }


    /**
     * After the superclass reset, resets the screen if AEd reports false, then sends the cursor to
     * the top-left cell through the clamping AGG.
     */
    public void AEf()
    {
        super.AEf();
        if (!screen.AEd())
            AEe();
        AGG(0, 0);
    }


    /**
     * Returns both screen positions to origin and refreshes the scrollbar. If the view currently
     * in use is an AAEL, it also requests a full redraw.
     */
    public void AF9()
    {
        screen.AGH(0, 0);
        screen.AGG(0, 0);
        screen.AY5();
        if (scrollbar != null)
            scrollbar.update(true);
        if (AYP() instanceof AAEL)
            ATw();
    }


    /**
     * Clamps the target into the grid from AEx.ABD(), so with 25 rows and 80 columns, (-3, 150)
     * becomes (0, 79). The cursor is hidden and AJh switched off while it moves, then both are
     * restored. The move always goes to the screen's own buffer, even while an alternate view is
     * shown.
     */
    public void AGG(int row, int col)
    {
        boolean old = AJh(false);
        boolean cursor = (this.cursor != null ? this.cursor.show(false) : false);
        int maxRows = AEx.ABD().getRows();
        int maxCols = AEx.ABD().getColumns();
        if (row < 0)
            row = 0;
        if (row >= maxRows)
            row = maxRows - 1;
        if (col < 0)
            col = 0;
        if (col >= maxCols)
            col = maxCols - 1;
        screen.AYP().AGG(row, col);
        AJh(old);
        if (cursor)
            this.cursor.show(true);
    }


    public int AGZ()
    {
        return AYP().AGZ();
    }


    public int AGa()
    {
        return AYP().AGa();
    }


    public AABE AGu(int row)
    {
        return AGu(row, false);
    }


    /**
     * With copy false, returns the live line. With copy true, builds a new AABE sized by
     * screen.AYO() and copies the line attributes. Each cell is then filled from the live cell
     * with AG2, adjusted with AG3 using AAEC.AII, and given AG5(0x400000).
     */
    public AABE AGu(int row, boolean copy)
    {
        AABE line = screen.AYP().AGu(row);
        if (!copy) return line;
        AABE copyLine = new AABE(screen.AYO());
        copyLine.AHO(line.AHR());
        for (int i = 0; i < line.getWidth(); i++) {
            AABD copyData = copyLine.AHN(i);
            AABD lineData = line.AHN(i);
            copyData.AG2(lineData);
            copyData.AG3(AAEC.AII(lineData));
            copyData.AG5(0x400000);
        }
        return copyLine;
    }


    /**
     * Ignores dispRow and scroll; ATy and AIQ pass the span start as dispRow.
     */
    public void AIP(AABE line, int dispRow, int row, int from, int to, Graphics g, boolean scroll)
    {
        AIP(line, row, from, to, g);
    }


    /**
     * Draws columns from through to inclusive of one line at screen row row. When g is null, a
     * Graphics is fetched here and disposed at the end; a caller's Graphics is never disposed. The
     * cursor is hidden for the duration and its old visibility restored.
     */
    public void AIP(AABE line, int row, int from, int to, Graphics g)
    {
        char chs[] = lineChars;
        int fcolor = -1;
        int bcolor = -1;
        int attrs = -1;
        Graphics origG = null;

        int ch_height = AIY.getHeight();
        int ch_width = AIY.getWidth();
        int ascent = AIY.getAscent();
        boolean noBuffer = AIY.ALD();
        int lineAttrs = line.AHR();

        boolean showBoxChars = AIj.ACb().ABt();

        if (g == null) {
            origG = getGraphics();
            g = origG;
        }
        if ((line == null) || (g == null) || (AIY.getFont() == null))
            return;

        boolean oldCursorVisibility = cursor.show(false);
        int maxCol;
        // Lines flagged by AHS show half as many columns, and the limit is forced odd. With 80
        // columns, 80 / 2 = 40 becomes 39; with 132, 66 becomes 65. A normal 80-column line stops
        // at 79.
        if (line.AHS()) {
            maxCol = screen.AYl() / 2;
            if ((maxCol & 1) == 0)
                maxCol--;
        } else
            maxCol = screen.AYl() - 1;

        // fix any languages that need to have special column positions
        if (showBoxChars) {
            // from + (to - from) is simply to. If the cell before from or the cell at to passes
            // AIY.ALE, the range is widened by one cell so the paired cell is redrawn with it.
            if (from > 0) {
                char ch = (char)(line.AHN(from - 1).AG8() & 0xffff);
                if (AIY.ALE(ch)) from--;
            }
            char ch = (char)(line.AHN(from + (to - from)).AG8() & 0xffff);
            if (AIY.ALE(ch) && from + (to - from) < maxCol) to++;
        }

        // Clamps the end column, for example to 39 on a double-width line.
        if (from + (to - from) > maxCol) to = maxCol;

        // The count is inclusive: from 10 to 14 gives 5 cells. With a column width of 8, drawing
        // starts at x = 80 plus the left margin, and y is row times the character height plus the
        // top margin.
        int nch = (to - from) + 1;
        int ch_col_width = AJV(line);
        int start_x = from * ch_col_width;
        int start_y = row * ch_height;
        int margin_left = super.AJO();
        int margin_top = super.AJQ();
        start_x += margin_left;
        start_y += margin_top;

        int screenColumns = screen.AYl();
        int pos = 0;

        Font nf;
        if ((nf = getFont(lineAttrs)) != null) g.setFont(nf);

        int width = super.AJV();
        // Narrow cell width for 132 columns, using integer division: 9 * 80 / 132 = 5.
        if (screenColumns == 132) width = (width * 80) / 132;
        FontMetrics fm = g.getFontMetrics(g.getFont());
        setClip(true, width, g);

        for (int i = 0; i < nch; i++) {
            AABD data = line.AHN(from++);
            char ch = data.AG8();
            int dattrs = data.AG9();
            int dfcolor = data.ADy();
            int dbcolor = data.AEF();
            boolean boxChar = false;
            if (showBoxChars)
                boxChar = (fm.charWidth(ch) >= (width * 2));

            // A change of attributes, foreground or background ends the current run, and so does a
            // box character. Pending characters are flushed before the new values are taken.
            if (boxChar ||
                (dattrs != attrs) ||
                (dfcolor != fcolor) ||
                (dbcolor != bcolor)) {
                if (pos > 0) {
                    Aaq(chs, attrs, fcolor, bcolor, lineAttrs, margin_left,
                                  start_x, start_y, pos, screenColumns, ch_width,
                                  ch_height, ascent, ch_col_width, 0, nf, noBuffer, g);
                    start_x += (pos * ch_col_width);
                }
                pos = 0;
                attrs = dattrs;
                fcolor = dfcolor;
                bcolor = dbcolor;

                // The box character is drawn alone with bit 2 of the line attributes cleared and a
                // width of two cells. from++ and i++ skip the second cell it covers. In the blank
                // blink phase it becomes an ideographic space with bit 0x400000 removed.
                if (boxChar) {
                    if (updating && blinkOn) {
                        attrs &= ~0x400000;
                        ch = '\u3000';
                    }
                    chs[0] = ch;
                    Aaq(chs, attrs, fcolor, bcolor, lineAttrs & ~2, margin_left,
                                  start_x, start_y, 1, screenColumns, ch_width,
                                  ch_height, ascent, 2 * width, 0, nf, noBuffer, g);
                    start_x += (2 * width);
                    from++;
                    i++;
                    continue;
                }
            }

            // In the blank phase of a blink repaint, cells become spaces. Clearing 0x400000 sends
            // them down the text path in Aaq rather than the bitmap path.
            if (updating && blinkOn) {
                attrs &= ~0x400000;
                chs[pos] = ' ';
            } else
                chs[pos] = ch;
            pos++;
        }

        // Flushes the last run, which the loop leaves pending.
        if (pos > 0)
            Aaq(chs, attrs, fcolor, bcolor, lineAttrs, margin_left,
                          start_x, start_y, pos, screenColumns, ch_width,
                          ch_height, ascent, ch_col_width, 0, nf, noBuffer, g);

        getToolkit().sync();
        if (origG != null) g.dispose();

        cursor.show(oldCursorVisibility);
        setClip(false, width, g);
    }


    /**
     * Runs only when no blink repaint is already in progress and AJi() is true. Rows whose line
     * reports AEb() are scanned for cells with bit 0x8000000, and each consecutive group is
     * redrawn. For example, flagged cells 3 to 5 give AIP(line, 3, i, 3, 5). Lines without AEb get
     * AHP(1).
     */
    public void AIQ()
    {
        if (!updating && AJi()) {
            updating = true;
            int scr_columns = screen.AYl();
            int i, j;
            int span, oldspan = -1;
            boolean blickLine = false;
            Graphics g = getGraphics();
            int blinkCols = 0;
            AABC buf = AYP();
            for (i = 0; i < 25; i++) {
                span = -1;
                blickLine = false;
                AABE line = buf.AGu(i);
                if (line.AEb()) {
                    blickLine = true;
                    for (j = 0; j < scr_columns; j++) {
                        AABD data = line.AHN(j);
                        if ((data.AG9() & 0x8000000) != 0) {
                            if (span == -1)
                                span = j;
                        } else {
                            if (span != -1) {
                                // A span ends at the column before the first unflagged cell.
                                AIP(line, span, i, span, (j > span) ? j - 1 : span, g, false);
                                span = -1;
                            }
                        }
                    }
                }
                // A span that reaches the right edge is flushed up to the last column.
                if (span != -1) {
                    AIP(line, span, i, span, scr_columns - 1, g, false);
                }
                if (blickLine == false) line.AHP(1);
            }
            if (g != null) g.dispose();
            updating = false;
        }
        blinkOn = !blinkOn;
    }


    public boolean AIR()
    {
        return updating;
    }


    public int AIq()
    {
        return 0;
    }


    public String AIr()
    {
        return DEFAULT_NAME;
    }


    /**
     * Uses AIb when it is non-null and non-empty, otherwise falls back to the default name.
     */
    public String AIs()
    {
        return ((AIb != null && !AIb.equals("")) ? AIb : DEFAULT_NAME);
    }


    public String AIt()
    {
        return DEFAULT_NAME;
    }


    /**
     * Creates a new AADP around AEx on every call.
     */
    public AABU AIu()
    {
        return new AADP(AEx);
    }


    public int AJU(int row)
    {
        return AJU(screen.AYP().AGu(row));
    }


    /**
     * Rows flagged by AHT or AHU are twice the base height.
     */
    public int AJU(AABE line)
    {
        int baseHeight = AJU();
        return (line.AHT() || line.AHU()) ? (baseHeight * 2) : baseHeight;
    }


    /**
     * Width of the row that AGZ reports (setColumns passes AGZ as the row), or 0 when there is no
     * buffer.
     */
    public int AJV()
    {
        AABC buf = screen.AYP();
        return (buf == null) ? 0 : AJV(buf.AGZ());
    }


    public int AJV(int row)
    {
        return AJV(screen.AYP().AGu(row));
    }


    /**
     * Starting from a base of 9, 132 columns give 5, and a double-width line doubles that to 10.
     */
    public int AJV(AABE line)
    {
        int width = super.AJV();
        if (screen.AYl() == 132)
            width = (width * 80) / 132;
        if (line.AHS())
            width *= 2;
        return width;
    }


    /**
     * Makes the superclass grid match 25 rows and the screen's current column count. It then
     * reapplies the current size after resetting the origin and finishes with AJc().
     */
    private void AT0()
    {
        super.setRows(25);
        super.setSize(25);
        int columns = screen.AYl();
        super.setColumns(columns);
        super.AJL(columns);
        setColumns(columns);
        int width = getBounds().width;
        int height = getBounds().height;
        super.setBounds(0, 0);
        setSize(width, height);
        AJc();
    }


    /**
     * Requests a full redraw: the cursor is hidden, AJh is switched off, every cell is marked
     * dirty and then screen.AFv() is called.
     */
    public void ATw()
    {
        cursor.show(false);
        AJh(false);
        ATx();
        screen.AFv();
    }


    public void ATx()
    {
        dirty.ATx();
    }


    public void ATx(int scope, int row)
    {
        dirty.ATx(scope, row);
    }


    public void ATx(int scope, int row, int col)
    {
        dirty.ATx(scope, row, col);
    }


    public void ATx(int scope, int from, int to, int attr)
    {
        dirty.ATx(scope, from, to, attr);
    }


    /**
     * Returns at once when nothing is dirty or a refresh is already running. Each dirty row of the
     * view in use is scanned, and consecutive dirty columns are drawn as one span; dirty columns
     * 5, 6 and 7 of row 2 give AIP(line, 5, 2, 5, 7). Afterwards all marks are cleared and the
     * cursor state is restored.
     */
    public void ATy()
    {
        if (!dirty.AXj() || refreshing) {
            return;
        }
        refreshing = true;
        boolean oldCursorStyle = AJh(false);
        boolean oldCursorVisible =
            (cursor != null ? cursor.show(false) : false);

        Graphics g = getGraphics();
        int screenColumns = screen.AYl();
        int span_start = -1;
        int span_end = 0;
        AABE line = null;
        AABC buf = AYP();

        for (int i = 0; i < 25; i++) {
            span_start = -1;

            if (dirty.AXj(i)) {
                line = buf.AGu(i);
                for (int j = 0; j < screenColumns; j++) {
                    AABD cell = line.AHN(j);
                    if (dirty.AXj(i, j)) {
                        if (span_start == -1)
                            span_start = j;
                    } else {
                        if (span_start != -1) {
                            AIP(line, span_start, i, span_start,
                                j > span_start ? j - 1 : span_start, g, false);
                            span_start = -1;
                        }
                    }
                }
                if (span_start != -1) {
                    AIP(line, span_start, i, span_start, screenColumns - 1, g, false);
                }
            }
        }

        // Clearing happens only after every dirty row has been drawn.
        dirty.AXi();
        if (g != null) g.dispose();

        AJh(oldCursorStyle);
        if (oldCursorVisible)
            cursor.show(true);

        refreshing = false;
    }


    public AABC AYP()
    {
        return alternateView != null ? alternateView : screen.AYP();
    }


    public AADO Aao()
    {
        return dirty;
    }


    public AADR Aap()
    {
        return palette;
    }


    /**
     * Draws one run whose background is already uniform. Colours are swapped when the cell's
     * 0x4000000 bit differs from screen.AYn(), so the two cancel when both are set. Bit 0x1000000
     * flips bit 3 of the foreground index, so 2 becomes 10 and 10 becomes 2.
     */
    private void Aaq(char[] chs, int attrs, int fcolor, int bcolor,
                               int lineAttrs, int margin_left,
                               int start_x, int start_y, int pos,
                               int screenColumns, int ch_width, int ch_height,
                               int ascent, int ch_col_width,
                               int subAttr, Font nf, Graphics g)
    {
       int xc = start_x;

       if (((attrs & 0x4000000) != 0) != screen.AYn()) {
           int color = fcolor;
           fcolor = bcolor;
           bcolor = color;
       }
       if ((attrs & 0x1000000) != 0) {
           fcolor = fcolor ^ 8;
       }

       g.setColor(palette.AJT(bcolor));
       g.fillRect(xc, start_y, ch_col_width * pos, ch_height);
       g.setColor(palette.AJT(fcolor));

       // Bit 0x400000 takes the table bitmap path. Lines with any size bit (0xe) use the scaled
       // font, or Aar when no such font exists. Everything else is drawn as plain text on the
       // normal baseline.
       if ((attrs & 0x400000) != 0)
           Aas(chs, xc, start_y, lineAttrs, pos, g);
       else if ((lineAttrs & 0xe) != 0) {
           if (nf != null) {
               int top_y;
               // Special code needed for double-height characters
               // positions on char. baselines
               if ((lineAttrs & 4) != 0) {    // top half
                   top_y = start_y + g.getFontMetrics(nf).getAscent();
               } else if ((lineAttrs & 8) != 0) {
                   top_y = start_y + g.getFontMetrics(nf).getAscent() - ch_height;
               }
               else
                   top_y = start_y + ascent;

               Graphics ng = g.create();
               if (ng != null) {
                   // The clip keeps the tall glyph's other half within this row's height and the
                   // text area's width.
                   ng.clipRect(margin_left, start_y, screenColumns * ch_width,
                               ch_height);
                   ng.drawChars(chs, 0, pos, xc, top_y);
                   ng.dispose();
               }
           } else
               Aar(chs, xc, start_y, lineAttrs, pos, fcolor, bcolor, g);
       } else
           g.drawChars(chs, 0, pos, xc, start_y + ascent);

       // Bit 0x2000000 draws a line along the baseline across the whole run.
       if ((attrs & 0x2000000) != 0)
           g.drawLine(xc, start_y + ascent, (xc + (ch_col_width * pos) - 1),
                      start_y + ascent);
    }


    /**
     * The clip uses the larger of column width and character width. When noBuffer is true, the run
     * is drawn in one call. Otherwise it is drawn one character at a time, advancing by ch_width,
     * or by twice that when line attribute bit 2 is set.
     */
    private void Aaq(char[] chs, int attrs, int fcolor, int bcolor,
                               int lineAttrs, int margin_left,
                               int start_x, int start_y, int pos,
                               int screenColumns, int ch_width, int ch_height,
                               int ascent, int ch_col_width,
                               int subAttr, Font nf, boolean noBuffer,
                               Graphics g)
    {
        int clipWidth = (ch_col_width > ch_width) ? ch_col_width : ch_width;
        setClip(true, clipWidth, g);

        if (noBuffer)
           Aaq(chs, attrs, fcolor, bcolor, lineAttrs, margin_left, start_x,
                         start_y, pos, screenColumns, ch_width, ch_height,
                         ascent, ch_col_width, subAttr, nf, g);
        else {
           char[] nch = new char[1];
           for (int ix = 0; ix < pos; ix++) {
              nch[0] = chs[ix];
              Aaq(nch, attrs, fcolor, bcolor, lineAttrs, margin_left, start_x,
                            start_y, 1, screenColumns, ch_width, ch_height,
                            ascent, ch_col_width, subAttr, nf, g);
              if ((lineAttrs & 2) != 0)
                 start_x += ch_width;
              start_x += ch_width;
           }
        }
        setClip(false, clipWidth, g);
    }


    /**
     * Draws each character as an image, advancing x by the box width. The box is twice the normal
     * width when bit 2 of attrs is set, and the normal width is narrowed for 132 columns.
     */
    public void Aar(char[] chs, int x, int y, int attrs, int pos, int fcolor,
                              int bcolor, Graphics g)
    {
        AAAY origBufImg = null;
        int screenColumns = screen.AYl();
        Font origFont = AIY.getFont();
        int charHeight = AIY.getHeight(), charWidth = AIY.getWidth();
        int normalWidth;
        if (screenColumns == 132)
            normalWidth = (AIY.getWidth() * 80) / 132;
        else
            normalWidth = AIY.getWidth();
        int boxWidth;
        if ((attrs & 2) != 0)
            boxWidth = normalWidth * 2;
        else
            boxWidth = normalWidth;
        int boxHeight = AIY.getHeight();

        for (int i = 0; i < pos; i++) {
            AAAY observer;
            Image bitmap;
            // Rendered glyphs are cached by box size, colours, line attributes and character; a
            // cache hit draws with a null observer.
            if ((bitmap = charCache.AJt(boxWidth, boxHeight, bcolor, fcolor, -1,
                                                  attrs, chs[i])) == null) {
                // On a cache miss, the character is first drawn at normal size on the background
                // colour.
                AAAY bufferImg = new AAAY(this, charWidth, charHeight);
                bufferImg.getImage();
                Graphics temp = bufferImg.getGraphics();
                temp.setColor(palette.AJT(bcolor));
                temp.fillRect(0, 0, charWidth, charHeight);
                temp.setColor(palette.AJT(fcolor));
                temp.setFont(origFont);

                temp.drawChars(chs, i, 1, 0,
                               temp.getFontMetrics(origFont).getAscent());

                int realChWidth = 0;
                int realChHeight = 0;
                int extraLeftPos = 0;
                switch (attrs & 0xe) {
                // double width
                case 2:
                    realChWidth = boxWidth;
                    realChHeight = charHeight;
                break;
                // double height, top half
                case 4:
                    realChWidth =  normalWidth;
                    realChHeight = charHeight * 2;
                break;
                // double width and height, top half
                case 6:
                    realChWidth = boxWidth;
                    realChHeight = charHeight * 2;
                break;
                // double height, bottom half
                case 8:
                    realChWidth =  normalWidth;
                    realChHeight = charHeight * 2;
                    // extraLeftPos is only tested for being positive, which marks the bottom-half
                    // cases.
                    extraLeftPos = (charHeight * normalWidth);
                break;
                // double width and height, bottom half
                case 10:
                    realChWidth =  boxWidth;
                    realChHeight = charHeight * 2;
                    extraLeftPos = (charHeight * boxWidth);
                break;
                default:
                break;
                }

                // Size cases stretch the glyph to realChWidth by realChHeight into an image one
                // row high. Bottom halves are drawn at y = -charHeight: with a height of 16, the
                // 32-pixel image keeps rows 16 to 31. With no size bits, the sum is 0 and the
                // unscaled image is used.
                if ((realChWidth + realChHeight) != 0) {
                    AAAY realBufferImg = new AAAY(this, realChWidth, charHeight);
                    realBufferImg.getGraphics().drawImage(bufferImg.getImage(),
                                                          0, (extraLeftPos > 0) ?
                                                          -charHeight : 0,
                                                          realChWidth, realChHeight,
                                                          realBufferImg);
                    bitmap = realBufferImg.getImage();
                    realBufferImg.AEl(this, bitmap);
                    observer = realBufferImg;
                } else {
                    bitmap = bufferImg.getImage();
                    observer = bufferImg;
                }

                // The stored image is keyed on the same values as the lookup.
                charCache.AJu(bitmap, boxWidth, boxHeight, bcolor, fcolor, -1, attrs,
                          chs[i]);

                temp.dispose();
            } else
                observer = null;

            getToolkit().sync();

            g.drawImage(bitmap, x, y, observer);
            if (observer != null)
                observer.AEl(this, bitmap);
            x += boxWidth;
        }
    }


    /**
     * Each character uses 17 shorts from AAEC.AZQ, starting at (ch - 95) * 17; character 96 starts
     * at index 17. Each short is split into its low byte then its high byte, and the resulting 34
     * bytes are passed to AJq as a 9 by 17 bitmap. The width is narrowed for 132 columns and
     * doubled when mode bit 2 is set.
     */
    public void Aas(char[] chs, int fromX, int fromY, int mode, int pos,
                              Graphics g)
    {
        byte bitmap[] = new byte[34];
        int ix = 0;
        int charHeight = AIY.getHeight();
        int charWidth = AIY.getWidth();
        int screenColumns = screen.AYl();

        if (screenColumns == 132)
            charWidth = (charWidth * 80) / 132;

        if ((mode & 2) != 0)
            charWidth *= 2;

        for (int i = 0; i < pos; i++) {
           char ch = chs[i];
           // Character 127 is indexed as 'a'.
           if (ch == 127) ch = 'a';
           int base_index = (ch - 95) * 17, nIndex = 0;
           for (int j = 0; j < 17; j++) {
               short data = AAEC.AZQ[base_index + j];
               bitmap[nIndex++] = (byte)((data & 0xff));
               bitmap[nIndex++] = (byte)((data >>> 8) & 0xff);
           }
           AABI.AJq(fromX, fromY, charWidth, charHeight, bitmap, 9, 17, mode, true, g);
           fromX += charWidth;
        }
    }


    public AADS Aat()
    {
        return screen;
    }


    public AAEH Aau()
    {
        return emulationHandler;
    }


    /**
     * Discards all cached glyph images, which depend on cell size; doConstruction, setBounds and
     * setColumns call it.
     */
    public void Aav()
    {
        charCache = new AABK();
    }


    /**
     * Toggles the alternate view on (a new AAEM) or off. When turning it off while screen.AYt() is
     * true, it calls AZ2 on the emulation handler. Both cases end with a full redraw.
     */
    public void Aaw()
    {
        alternateView =  (alternateView == null ? new AAEM(this) : null);
        if (alternateView == null && screen.AYt())
            Aau().AZ2();
        ATw();
    }


    /**
     * While an alternate view is shown, switches it between AAEM and AAEN and redraws. With no
     * alternate view it does nothing.
     */
    public void Aax()
    {
        if (alternateView != null) {
            if (alternateView instanceof AAEM)
                alternateView = new AAEN(this);
            else
                alternateView = new AAEM(this);
            ATw();
        }
    }


    /**
     * Paints a cell rectangle in the blank colour; nothing happens without a Graphics. A range
     * covering every row and column fills the whole bounds, margins included. Otherwise, rows 2 to
     * 3 and columns 10 to 19 with 8 by 16 cells and no margins fill x 80, y 32, width 80, height
     * 32.
     */
    public void clear(int fromRow, int fromCol, int toRow, int toCol)
    {
        Graphics g = getGraphics();
        if (g != null) {
            boolean cursor_visible = this.cursor.show(false);
            boolean oblique_cursor = AJh(false);

            Rectangle clip;
            if ((fromRow <= 0) &&
                (fromCol <= 0) &&
                (toRow >= 25 - 1) &&
                (toCol >= screen.AYl() - 1)) {
                clip = getBounds();
            } else {
                clip = new Rectangle();
                int ch_width = AIY.getWidth();
                int ch_height = AIY.getHeight();
                if (screen.AYl() == 132)
                    ch_width = (ch_width * 80) / 132;
                clip.x = (fromCol * ch_width) + AJO();
                clip.y = (fromRow * ch_height) + AJQ();
                clip.width = (toCol - fromCol + 1) * ch_width;
                clip.height = (toRow - fromRow + 1) * ch_height;
            }

            Color oldColor = g.getColor();
            // Index 7 when AYn is true, otherwise 0, matching the colour swap applied in Aaq.
            if (screen.AYn())
                g.setColor(palette.AJT(7));
            else
                g.setColor(palette.AJT(0));
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            getToolkit().sync();
            g.setColor(oldColor);

            this.cursor.show(cursor_visible);
            AJh(oblique_cursor);
            g.dispose();
        }
    }


    /**
     * The dirty tracker and lineChars are sized before anything can draw. The screen exists before
     * the superclass and emulation handler receive it. The palette is the same object as AIa.
     * Cursor style 3 or 1 depends on screen.AYV(). The telnet listener exists before the Telnet
     * that wraps it. A scrollbar is rebuilt only when AEx.AAt() is positive. The last step starts
     * AIh and asks the screen to redraw.
     */
    public void doConstruction(int width, int height, int totalChars)
    {
        super.doConstruction(width, height, totalChars);
        dirty = new AADO(25, 134);
        lineChars = new char[134];
        screen = new AADS(this);
        super.AI7(screen);
        emulationHandler = new AAEH(this);
        super.AJD(new AADQ(this));
        AIa = new AADR(this);
        palette = (AADR)AIa;
        keyboard.AH3();
        cursor = new AABM(AEx);
        cursor.doConstruction((screen.AYV() ? 3 : 1), Color.white, AIa);
        AIh = new AABL(AEx);
        AIh.setCursor(cursor, 10);
        AIh.AI7(10);
        AIZ = telnetListener = new AAEO(this);
        telnetListener.AH3();
        AAE = new Telnet(telnetListener);
        AEx.setTelnet(AAE);
        if (!AEd())
            AEe();
        setBackground(Color.black);
        setSize(width, height);
        AT0();
        Aav();
        if (scrollbar != null) {
            AIg.remove(scrollbar);
            scrollbar = null;
        }
        if (AEx.AAt() > 0) {
            scrollbar = new AAEK(AEx, this, AIg);
            scrollbar.update(true);
        }
        AIh.start();
        AIj.AA3(2);
        keyboard.setBackspaceKeyAsDelete(false);
        screen.AFv();
    }


    /**
     * Registers the keyboard with the superclass and builds the "DT" map for its language. An
     * IOException is reported through app.displayError, with the exception message appended when
     * one exists, and construction continues.
     */
    public void doConstruction(TeemWorldApp app)
    {
        AIc = new AAEI(app);
        keyboard = new AAED(this);
        super.AI9(keyboard);
        try {
            AIc.build("DT", 0, keyboard.getLanguage());
        } catch(IOException e) {
            String msg = "Couldn't find DT scancodemap ";

            if (e.getMessage() != null)
                app.displayError(msg + e.getMessage());
            else
                app.displayError(msg);
        }
    }


    public Font getFont(int attrs)
    {
        int scr_columns = screen.AYl();

        // Size bits 2 select the double-width font, 4 or 8 a double-height half, and 6 or 10 both.
        // Each has a 132-column variant. Any other value, including 12 and 14, gets the normal
        // font.
        switch (attrs & 0xe) {
            case 2:
                return scr_columns == 132 ? AIY.ALH() : AIY.ALG();

            case 4:
            case 8:
                return scr_columns == 132 ? AIY.ALJ() : AIY.ALI();

            case 6:
            case 10:
                return scr_columns == 132 ? AIY.ALL() : AIY.ALK();
        }
        return scr_columns == 132 ? AIY.ALF() : AIY.getFont();
    }


    /**
     * Glyph images are sized from cell metrics, so the cache is dropped after every bounds change.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        Aav();
    }


    /**
     * Does nothing when the count is unchanged. A request for 132 columns falls back to 80 when no
     * 132-column font exists. When narrowing to 80 with the cursor at column 100, the cursor moves
     * to column 79 on the same row.
     */
    public void setColumns(int columns)
    {
        if (columns == super.getColumns())
            return;
        else {
            if (columns == 132 && AIY.ALF() == null)
                columns = 80;
            super.setColumns(columns);
            super.AJL(columns);
            if (columns == 80 && AGa() >= 80)
                AGG(AGZ(), 79);
            Aav();
            AJc();
        }
    }


    /**
     * Skips painting while any cell is marked dirty. Otherwise it clears the whole component,
     * since rows 0 to 25 and columns 0 to 132 always take clear's full-bounds branch, then
     * requests a full redraw.
     */
    public void update(Graphics g)
    {
        if (dirty.AXj())
            return;
        clear(0, 0, 25, 132);
        ATw();
    }
}
