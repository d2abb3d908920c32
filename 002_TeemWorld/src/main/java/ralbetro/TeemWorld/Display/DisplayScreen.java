/*
 * Manages a buffer of DisplayRow objects split into up to nine screens of screenHeight rows each,
 * along with scroll offsets and a selected region whose startCol..endCol bound rows and
 * startRow..endRow bound columns. Whole-width scrolls move row references between buffer slots,
 * while partial-width scrolls copy cells; both leave locked rows in place. In FORMAT_WRAP the rows
 * from the pivot to the end of the buffer act as a reserve. Scrolling the region above the pivot
 * cycles rows through that reserve, and saveOffset counts how many rows are held there, up to
 * rotate. Text reads translate rows through vertOffset or saveOffset depending on the format.
 */
package ralbetro.TeemWorld.Display;

public class DisplayScreen {
    private int              positionX;
    private int              positionY;
    private int              pivot;                 // pivot row
    private int              screenWidth;           // screen width in characters
    private int              screenHeight;          // screen height in rows
    private int[]            screenRows;            // screen row number  0, 1, 2, etc
    private int              screenSpacing;
    private int              startX;
    private int              startY;
    private int              rowMax;                // maximum number of screen rows
    private int              rows;                  // number of allocated rows
    private int              screens;               // number of screens currently displayed
    private int              format;                // display format
    private int              startCol;              // first row of the scroll region
    private int              endCol;                // last row of the scroll region
    private int              startRow;              // first column of the scroll region
    private int              endRow;                // last column of the scroll region
    private int              saveOffset;            // rotation offset of the scroll region
    private int              vertOffset;            // vertical scroll offset
    private int              horizOffset;           // horizontal scroll offset
    private int              rotate;                // maximum rotation offset
    /**
     * Lets scrollForward and scrollBackward use scrollCyclic in FORMAT_WRAP when rows exist past
     * the pivot.
     */
    private boolean          rotateFlag;
    /**
     * Sized to rowMax; slots at or above rows are null, and resize nulls the slots it drops.
     */
    private DisplayRow[]     DisplayRow;
    /**
     * Template handed to every new DisplayRow and copied into the cells cleared by shiftLeft and
     * shiftRight.
     */
    private DisplayCell      cell;
    public static final int  MAX_ROWS = 1024;       // The maximum number of text rows
    public static final int  MIN_ROWS = 24;         // The minimum number of text rows
    public static final int  LIMIT = 512;
    public static final int  MAX_SCREENS = 10;
    public static final int  FORMAT_NORMAL = 0;
    public static final int  FORMAT_WRAP = 1;
    public static final int  FORMAT_MODE_2 = 2;
    public static final int  FORMAT_MODE_3 = 3;

    public DisplayScreen(int Rows, int MaxRows, DisplayCell cell) {
        // Both counts are clamped: Rows 10 with MaxRows 2000 becomes 24 rows in a 1024-slot
        // buffer.
        if (MaxRows < MIN_ROWS) {
            MaxRows = MIN_ROWS;
        }
        if (MaxRows > MAX_ROWS) {
            MaxRows = MAX_ROWS;
        }
        this.rowMax = MaxRows;
        if (Rows < MIN_ROWS) {
            Rows = MIN_ROWS;
        }
        if (Rows > this.rowMax) {
            Rows = this.rowMax;
        }
        this.cell = cell;
        // rows starts at 0 so the resize below allocates every row.
        this.rows = 0;
        this.DisplayRow = new DisplayRow[this.rowMax];
        resize(Rows);
        // Each screen slot starts numbered by its own position, 0 to 9.
        this.screenRows = new int[MAX_SCREENS];
        for (int I = 0; I < MAX_SCREENS; I++) {
            this.screenRows[I] = I; 
        }
        setScreenRows(Rows);
        setScreens(1);
        setScreenWidth(80);
        // screenHeight must be set first because setSelectedColumns checks against it, and the
        // width must be set before setSelectedRows. Format is still normal here, so the pivot
        // limit does not apply.
        setSelectedColumns(0, Rows - 1);
        setSelectedRows(0, (this.screenWidth) - 1);
    }               

    public void setCyclicRotate(boolean selected) {
        this.rotateFlag = selected;
    }

    public boolean isCyclicRotate() {
        return this.rotateFlag;
    }
    
    public void setPivot(int Pivot) {
        this.pivot = Pivot;
    }

    // Moves the rows from a up to the pivot to the top and clears the remaining rows before the pivot
    public void rotateLeft(int a) {
        // Swaps rather than copies, so every row object stays in the buffer exactly once. With
        // pivot 10 and a 3, rows 3..9 move to 0..6 and the displaced rows end in 7..9, which are
        // then cleared. If a is at or past the pivot, nothing is swapped and rows 0..pivot-1 are
        // all cleared.
        int b = 0;
        int c = this.pivot - a;
        for (;;) {
            if (c-- <= 0) {
                break;
            }
            DisplayRow temp = this.DisplayRow[b];
            this.DisplayRow[b++] = this.DisplayRow[a];
            this.DisplayRow[a++] = temp;
        }
        while (b < this.pivot) {
            this.DisplayRow[b++].reset();
        }
    }

    public void setRow(DisplayRow Row, int Index) {
        // Out-of-range indices are clamped rather than rejected: -5 maps to row 0 and rows+3 to
        // the last row.
        if (Index < 0) {
            Index = 0;
        }
        if (Index >= this.rows){
            Index = this.rows - 1;
        }
        this.DisplayRow[Index] = Row;
    }

    public DisplayRow getRow(int Index) {
        // Same clamping as setRow, so a bad index silently returns an edge row.
        if (Index < 0) {
            Index = 0;
        }
        if (Index >= this.rows) {
            Index = this.rows - 1;
        }
        return this.DisplayRow[Index];
    }

    public int getPivot() {
        return this.pivot;
    }
    
    public int getFormat() {
        return this.format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getRowOffset() {
        // Normal format reports the vertical scroll; every other format reports the rotation count
        // instead.
        return this.format == FORMAT_NORMAL? this.vertOffset  : this.saveOffset;
    }

    public int getRotate() {
        return this.rotate;
    }

    public int indexOfScreenRows(int I) {
        // Searches only the first screens entries and returns 0 when nothing matches, which looks
        // the same as a match in slot 0.
        for (int J = 0; J < this.screens; J++) {
            if (I == this.screenRows[J]) {
                return J;
            }
        }
        return 0;
    }
    
    public void sortScreens() {
        // Bubble sort over screen numbers that also swaps each pair's blocks of screenHeight rows,
        // so the rows follow their screen. With screenRows [2, 0] and height 24, rows 0..23 and
        // 24..47 trade places. The vertical offset is cleared afterwards.
        boolean A = false;
        while (A == false) {
            A = true;
            for (int I = 0; I < this.screens - 1; I++) {
                if (this.screenRows[I] > this.screenRows[I + 1]) {
                    int J = I * this.screenHeight;
                    int K = (I + 1) * this.screenHeight;
                    for (int L = 0; L < this.screenHeight; L++) {
                        DisplayRow swap = this.DisplayRow[J];
                        this.DisplayRow[J++] = this.DisplayRow[K];
                        this.DisplayRow[K++] = swap;
                    }                                                   
                    int swap = this.screenRows[I];            
                    this.screenRows[I] = this.screenRows[I + 1];
                    this.screenRows[I + 1] = swap;
                    A = false;
                }
            }
        }
        this.vertOffset = 0;
    }

    private String getText(int Row, int Col, int Length) {
        StringBuffer S = new StringBuffer();
        // Only the row is clamped here; the column range is clamped by DisplayRow.getText.
        if (Row < 0) {
            Row = 0;
        }
        if (Row >= this.rows) {
            Row = this.rows - 1;
        }
        return this.DisplayRow[Row].getText(Col, Length);
    }

    public String getTextFormatted(int Row, int Col, int Length) {
        // Only normal format adds the vertical offset; every format adds the horizontal one.
        if (this.format == FORMAT_NORMAL) {
            return getText(Row + this.vertOffset, Col + this.horizOffset, Length);
        }
        return getText(Row, Col + this.horizOffset, Length);
    }

    public String getTextRotated(int Row, int Col, int Length) {
        if (this.format == FORMAT_NORMAL) {
            return getText(Row, Col, Length);
        }
        // Undoes the rotation with wrap-around: with 100 rows and saveOffset 3, row 1 reads buffer
        // row 98 and row 5 reads row 2. Neither scroll offset is applied here.
        if (Row < this.saveOffset) {
            return getText(Row + this.rows - this.saveOffset, Col, Length);
        }
        return getText(Row - this.saveOffset, Col, Length);
    }

    public void resize(int Rows) {
        // Rows is clamped to 24..rowMax. Growing keeps the existing rows and adds rows of the
        // default width, and shrinking drops the rows past the new count. Every offset and the
        // rotate limit go back to 0.
        if (Rows < MIN_ROWS) {
            Rows = MIN_ROWS;
        }
        if (Rows > this.rowMax) {
            Rows = this.rowMax;
        }
        if (Rows > this.rows) {
            // increase the number of rows
            for (int I = this.rows; I < Rows; I++) {
                this.DisplayRow[I] = new DisplayRow(this.cell);
            }
        } else {
            // decrease the number of rows
            for (int I = Rows; I < this.rows; I++) {
                this.DisplayRow[I] = null;
            }
        }
        this.rows = Rows;
        this.saveOffset = 0;
        this.rotate = 0;
        this.vertOffset = 0;
        this.horizOffset = 0;
    }

    public void resize(int Rows, int Width) {
        // Same as resize(Rows), except that only rows added here get Width cells; rows kept from
        // before keep their width.
        if (Rows < MIN_ROWS) {
            Rows = MIN_ROWS;
        }
        if (Rows > this.rowMax) {
            Rows = this.rowMax;
        }
        if (Rows > this.rows) {
            // increase the number of rows
            for (int I = this.rows; I < Rows; I++) {
                this.DisplayRow[I] = new DisplayRow(Width, this.cell);
            }
        } else {
            // decrease the number of rows
            for (int I = Rows; I < this.rows; I++) {
                this.DisplayRow[I] = null;
            }
        }
        this.rows = Rows;
        this.saveOffset = 0;
        this.rotate = 0;
        this.vertOffset = 0;
        this.horizOffset = 0;
    }
    
    /**
     * Delete all the rows
     */
    public void reset() {
        for(int I = 0; I < this.rows; I++) {
            this.DisplayRow[I].reset();
        }
    }

    /**
     * Delete the rows in the range [Start, End]
     * @param  Start The first row to be deleted
     * @param  End The last row to be deleted
     */
    public void resetRows(int Start, int End) {
        // No clamping: both ends are inclusive and must lie within the allocated rows.
        for (int I = Start; I <= End; I++) {
            this.DisplayRow[I].reset();
        }
    }

    /**
     * Delete all the rows in the first screen
     */
    public void resetScreen() {
        // Uses screenHeight, not rows, so with several screens only the top block is cleared.
        for (int I = 0; I < this.screenHeight; I++) {
            this.DisplayRow[I].reset();
        }
    }

    public void resetScreens(int Screen) {
        // Screen indexes outside 0..screens-1 are ignored; screen 2 with height 24 clears rows
        // 48..71.
        if (Screen < 0 || Screen >= this.screens) {
            return;
        }
        int Start = Screen * this.screenHeight;
        for (int I = Start; I < Start + this.screenHeight; I++) {
            this.DisplayRow[I].reset();
        }
    }

    public void resetScreens(int Start, int End) {
        // Unlike the single-screen form, these are raw row indexes with no range check.
        for (int I = Start; I <= End; I++) {
            this.DisplayRow[I].reset();
        }
    }

    /**
     * Delete the rows [Start, Start + Length] of the specified screen
     */
    public void resetScreens(int Screen, int Start, int Length) {
        // Only the screen index is checked; Start and Length are not checked against the screen,
        // so the range can run into the next screen's rows.
        if (Screen < 0 || Screen >= this.screens) {
            return;
        }
        int First = Screen * this.screenHeight + Start;
        for (int I = First; I <= First + Length; I++) {
            this.DisplayRow[I].reset();
        }
    }

    /**
     * Fill all the rows with the specified character
     * @param  C The character
     */
    public void fillRows(char C) {
        // Only characters change; colors, attributes and flags stay as they were.
        for (int I = 0; I < this.rows; I++) {
            this.DisplayRow[I].setChars(C);
        }
    }

    /**
     * Fill all the rows in the first screen with the specified character
     * @param  C The character
     */
    public void fillScreen(char C) {
        for (int I = 0; I < this.screenHeight; I++) {
            this.DisplayRow[I].setChars(C);
        }
    }

    /**
     * Fill the specified screen with the specified character
     * @param  C The character
     */
    public void fillScreens(char C, int Screen)   {
        if (Screen < 0 || Screen >= this.screens) {
            return;
        }
        // The screen index is checked the same way as in resetScreens.
        int I = Screen * this.screenHeight;
        for (; I < (Screen + 1) * this.screenHeight; I++) {
            this.DisplayRow[I].setChars(C);
        }
    }

    public void setScreenRows(int R) {
        this.screenHeight = R;
    }

    public void setScreenWidth(int W) {
        this.screenWidth = W;
    }

    public void setPosition(int X, int Y) {
        this.positionX = X;
        this.positionY = Y;
    }

    public void setScroll(int VertOffset, int HorizOffset) {
        setRowOffset(VertOffset);
        setColOffset(HorizOffset);
    }

    public void setSelectedColumns(int StartCol, int EndCol) {
        // These bound rows, checked against screenHeight. An empty or reversed range, or one
        // outside the screen, selects every row: with height 24, both (5, 5) and (3, 30) give
        // 0..23.
        if (EndCol <= StartCol) {
            StartCol = 0;
            EndCol = this.screenHeight - 1;
        }
        if (StartCol < 0 || StartCol > (this.screenHeight - 1) || EndCol < 0 || EndCol > (this.screenHeight - 1)) {
            StartCol = 0;
            EndCol = this.screenHeight - 1;
        }
        // The pivot cap applies only if format is already FORMAT_WRAP when this runs; with pivot
        // 20, (0, 23) becomes 0..19.
        if (this.format == FORMAT_WRAP && EndCol >= this.pivot) {
            EndCol = this.pivot - 1;
        }
        this.startCol = StartCol;
        this.endCol = EndCol;
    }

    public void setSelectedRows(int StartRow, int EndRow) {
        // These bound columns, checked against screenWidth. (0, 0) is treated as no selection, so
        // with width 80 both (0, 0) and (10, 90) give 0..79.
        if((StartRow == 0 && EndRow == 0) ||   StartRow > EndRow ||   StartRow < 0 ||   StartRow > this.screenWidth - 1 ||   EndRow < 0 ||   EndRow > this.screenWidth - 1) {
            StartRow = 0;
            EndRow = this.screenWidth - 1;
        }
        this.startRow = StartRow;
        this.endRow = EndRow;
    }

    public void setRowOffset(int VertOffset) {
        this.vertOffset = VertOffset;
    }
    public void setColOffset(int HorizOffset) {
        this.horizOffset = HorizOffset;
    }
    public void setSaveOffset(int SaveOffset) {
        this.saveOffset = SaveOffset;
    }
    public void setRotate(int Rotate) {
        this.rotate = Rotate;
    }
    public void setStartX(int StartX) {
        this.startX = StartX;
    }
    public void setStartY(int StartY) {
        this.startY = StartY;
    }

    public void setScreenRows(int Value, int Index) {
        this.screenRows[Index] = Value;
    }

    public void setScreenSpacing(int ScreenSpacing) {
        this.screenSpacing = ScreenSpacing;
    }

    public void setScreens(int Screens) {
        // Counts outside 1..9 are ignored, and the previous value is kept.
        if (Screens >= MAX_SCREENS || Screens <= 0) {
            return;
        }
        this.screens = Screens;
    }

    public int getRows() {
        return this.rows;
    }

    public int getRowMax() {
        return this.rowMax;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getPositionX() {
        return this.positionX;
    }

    public int getPositionY() {
        return this.positionY;
    }

    public int getHorizOffset() {
        return this.horizOffset;
    }

    public int getStartY() {
        return this.startY;
    }

    public int getStartX() {
        return this.startX;
    }

    public int getScreenRows() {
        return getScreenRows(0);
    }

    public int getScreenRows(int I) {
        return this.screenRows[I];
    }


    public int getScreenSpacing() {
        return this.screenSpacing;
    }

    public int getScreens() {
        return this.screens;
    }

    public int getStartCol() {
        return this.startCol;
    }

    public int getStartRow() {
        return this.startRow;
    }

    public int getVertOffset() {
        return this.format == FORMAT_NORMAL? this.vertOffset : 0 ;
    }

    public int getEndCol() {
        return this.endCol;
    }

    public int getEndRow() {
        return this.endRow;
    }

    public boolean scrollForward(int startA, int endA, int startB, int endB) {
        // When the selection is exactly the rows above the pivot, the whole buffer scrolls as one
        // block so that scrollBlock does the saveOffset bookkeeping. Otherwise, with cyclic
        // rotation on and rows past the pivot, the region cycles through the reserve. Every other
        // case scrolls the caller's block.
        if (this.format == FORMAT_WRAP) {
            if (this.startCol == 0 && this.endCol == this.pivot - 1) {
                return this.scrollBlock(0, this.rows - 1, startB, endB, 1);
            }
            if (this.rotateFlag && this.rows > this.pivot) {
                return this.scrollCyclic(1);
            }
        }
        return this.scrollBlock(startA, endA, startB, endB, 1);
    }

    public boolean scrollBackward(int startA, int endA, int startB, int endB) {
        // Mirrors scrollForward with direction -1.
        if (this.format == FORMAT_WRAP) {
            if (this.startCol == 0 && this.endCol == this.pivot - 1) {
                return this.scrollBlock(0, this.rows - 1, startB, endB, -1);
            }
            if (this.rotateFlag && this.rows > this.pivot)  {
                return this.scrollCyclic(-1);
            }
        }
        return this.scrollBlock(startA, endA, startB, endB, -1);
    }

    /**
     * Moves the region startCol..endCol one row through the reserve rows pivot..rows-1, and always
     * returns false. Forward, the top region row goes to the end of the buffer, each region row
     * moves up, and the reserve row at the pivot enters at endCol. With startCol 0, endCol 19,
     * pivot 20 and 30 rows, row 0 ends at 29 and row 20 at 19. Backward is the mirror image: the
     * last buffer row enters at startCol and endCol's row goes to the pivot.
     */
    private boolean scrollCyclic(int direction) {
        if (direction == 1) {
            int row1 = this.startCol + 1;
            int row2 = this.startCol;
            DisplayRow DisplayRow = this.DisplayRow[row2];
            int A = this.endCol - this.startCol;
            for (;;) {
                if (A-- == 0) {
                    break;
                }
                this.DisplayRow[row2++] = this.DisplayRow[row1++];
            }
            row1 = this.pivot + 1;
            row2 = this.pivot;
            this.DisplayRow[this.endCol] = this.DisplayRow[row2];
            A = (this.rows - this.pivot) - 1;
            int B = row2;
            for (;;) {
                if (A-- == 0) {
                    break;
                }
                this.DisplayRow[B++] = this.DisplayRow[row1++] ;
            }
            this.DisplayRow[B] = DisplayRow;
            // While saveOffset is below rotate, the entering row is kept and counted; once the
            // limit is reached it is cleared instead.
            if (this.saveOffset < this.rotate) {
                this.saveOffset++;
            } else {
                this.DisplayRow[this.endCol].reset();
            }
            return false;
        } else {
            int B = this.endCol - 1;
            int row2 = this.endCol;
            DisplayRow DisplayRow = this.DisplayRow[row2];
            int A = this.endCol - this.startCol;
            for (;;) {
                if (A-- == 0) {
                    break;
                }
                this.DisplayRow[row2--] = this.DisplayRow[B--];
            }
            this.DisplayRow[this.startCol] = this.DisplayRow[this.rows - 1];
            B = this.rows - 2;
            int row3 = this.rows - 1;
            A = (this.rows - this.pivot) - 1;
            for (;;) {
                if (A-- == 0) {
                    break;
                }
                this.DisplayRow[row3--] = this.DisplayRow[B--];
            }
            this.DisplayRow[this.pivot] = DisplayRow;
            // Each backward step gives back one counted row; with none left, the entering row is
            // cleared.
            if (this.saveOffset != 0) {
                this.saveOffset--;
            } else {
                this.DisplayRow[this.startCol].reset();
            }
            return false;
        }
    }

    // Returns true when a locked row was skipped or no unlocked row was found
    private boolean scrollBlock(int startA, int endA, int startB, int endB, int direction) {
        boolean flag1 = false;
        if (direction == 0) {
            return flag1;
        }
        // A is the slot being filled, B the next source and C the number of moves, one less than
        // the region size. Forward over 0..23 gives A 0, B 1, C 23; backward gives A 23, B 22, C
        // 23. Direction 0 returns before any of this.
        int A;
        int B;
        int C;
        int D;
        if (direction < 0) {
            A = endA;
            B = endA + direction;
            C = ((endA - startA) + 1) + direction;
            D = -1;
        } else {
            A = startA;
            B = startA + direction;
            C = ((endA - startA) + 1) - direction;
            D = 1;
        }
        // A column range covering the whole screen width lets rows move by reference instead of
        // copying cells.
        if (startB == 0 && endB >= this.screenWidth - 1) {
            // Leading locked rows are skipped. This walk is bounded by the buffer and by the
            // region startA..endA.
            while (A >= startA && A <= endA && A >= 0 && A < this.rows && this.DisplayRow[A].isLocked()) {
                A += D;
                flag1 = true;
            }
            if (A < startA || A > endA || A < 0 || A >= this.rows) {
                return true;
            }
            // The first unlocked row is held aside, each unlocked source moves into the last
            // vacated slot, and locked sources stay put. The held row then fills the final slot,
            // so no row object is lost or duplicated.
            DisplayRow DisplayRow = this.DisplayRow[A];
            while (C-- != 0) {
                DisplayRow xDisplayRow = this.DisplayRow[B];
                if (xDisplayRow.isLocked()) {
                    flag1 = true;
                } else {
                    this.DisplayRow[A] = xDisplayRow;
                    A = B;
                }
                B += D;
            }
            this.DisplayRow[A] = DisplayRow;
            // For a wrap-format scroll of the rows above the pivot, the recycled row is cleared
            // only once saveOffset reaches rotate going forward or 0 going backward. The row
            // cleared is the selection's edge row, not slot A.
            if (this.format == FORMAT_WRAP && this.startCol == 0 && this.endCol == this.pivot - 1) {
                if (direction == 1) {
                    if (this.saveOffset < this.rotate) {
                        this.saveOffset++;
                    } else {
                        this.DisplayRow[this.endCol].reset();
                    }
                } else {
                    if (this.saveOffset > 0) {
                        this.saveOffset--;
                    } else {
                        this.DisplayRow[this.startCol].reset();
                    }
                }
            } else {
                // Otherwise the recycled row is blanked at once.
                this.DisplayRow[A].reset();
            }
            return flag1;
        }
        while (A >= startA && A <= endA && A >= 0 && A < this.rows && this.DisplayRow[A].isLocked())   {
            A += D;
            flag1 = true;
        }
        if (A < startA || A > endA || A < 0 || A >= this.rows) {
            return true;
        }
        // Partial-width path: cells startB..endB are copied between row objects that stay in their
        // slots, and the last filled row's range is blanked with the template.
        while (C-- != 0) {
            DisplayRow xDisplayRow = this.DisplayRow[B];
            if (!xDisplayRow.isLocked()) {
                DisplayRow yDisplayRow = this.DisplayRow[A];
                for (int E = startB; E <= endB; E++) {
                    yDisplayRow.getDisplayCell(E).copyFrom(xDisplayRow.getDisplayCell(E));
                }
                A = B;
            } else {
                flag1 = true;
            }
            B += D;
        }
        this.DisplayRow[A].reset(startB, endB);
        return flag1;
    }

    public boolean shiftLeft(int StartRow, int EndRow, int StartCol, int EndCol) {
        // For each unlocked row, cells StartCol+1..EndCol move one place left and EndCol takes a
        // copy of the template, including its character. For example, StartCol 2 and EndCol 5 move
        // cells 3..5 to 2..4. Returns true when any row in range was locked and left alone.
        boolean flag1 = false;
        for (int row = StartRow; row <= EndRow; row++) {
            if (!this.DisplayRow[row].isLocked()) {
                int colA = StartCol + 1;
                int colB = StartCol;
                for (int Col = StartCol; Col < EndCol; Col++) {
                    this.DisplayRow[row].getDisplayCell(colB++).copyFrom(this.DisplayRow[row].getDisplayCell(colA++));
                }
                this.DisplayRow[row].getDisplayCell(colB).copyFrom(this.cell);
            } else {
                flag1 = true;
            }
        }
        return flag1;
    }

    public boolean shiftRight(int StartRow, int EndRow, int StartCol, int EndCol) {
        // Mirror of shiftLeft: cells StartCol..EndCol-1 move one place right, copying from the
        // right end so nothing is overwritten before it is read, and StartCol takes the template.
        boolean flag1 = false;
        for (int row = StartRow; row <= EndRow; row++) {
            if (!this.DisplayRow[row].isLocked()) {
                int colA = EndCol - 1;
                int colB = EndCol;
                for (int Col = EndCol; Col > StartCol; Col--) {
                    this.DisplayRow[row].getDisplayCell(colB--).copyFrom(this.DisplayRow[row].getDisplayCell(colA--));
                }
                this.DisplayRow[row].getDisplayCell(colB).copyFrom(this.cell);
            } else {
                flag1 = true;
            }
        }
        return flag1;
    }

}
