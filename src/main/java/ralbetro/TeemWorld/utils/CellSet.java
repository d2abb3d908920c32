package ralbetro.TeemWorld.utils;

/**
 * Tracks which cells of a rows-by-columns grid are set, keeping a count of
 * set cells per row and in total.
**/

public class CellSet
{
	private int rowCount = 0;        // number of rows
	private int columnCount = 0;        // columns per row
	private int setCount = 0;     // total cells set
	private int[] rowSetCounts = null; // cells set per row
	private boolean[][] cells = null; // cell flags, indexed by row then column
	private boolean[] emptyRow = null; // all-false row copied over a row to clear it
	private int lastColumn = 0; // last column index
	private int[] rowOffsets = null;          // per-row offset, -1 when none

	public CellSet() { resize(0, 0); };
	public CellSet(int rows, int columns) { resize(rows, columns); };

	public void setAll()
	{ for (int i = 0; i < rowCount; i++) setRow(i); }

	public void setRow(int r) { setCellRange(r, 0, lastColumn); }

	public void setCell(int r, int c) { update(r, c, true); }

	/**
	 * Both ends are inclusive, so c1 greater than c2 sets nothing, and a column outside
	 * 0..lastColumn throws from update.
	 */
	public void setCellRange(int r, int c1, int c2)
	{
		for (int i = c1; i <= c2; i++)
					   setCell(r,i); 
	}

	// sets from (r1, c1) through (r2, c2), wrapping to column 0 on each following row
	public void setRegion(int r1, int c1, int r2, int c2)
	{
		// With 10 columns, setRegion(2, 5, 3, 1) sets row 2 columns 5 to 9 and row 3 columns 0 to
		// 1; when r1 equals r2 only c1 to c2 is set.
		int c = c1;
		int h = lastColumn;

		for (int i = r1; i <= r2; i++) {
			if (i == r2) h = c2;
			setCellRange(i, c, h);
			c = 0;
		}
	}

	public void resize(int rows, int columns)
	{
		// A size below 1 in either dimension gives an empty grid whose cell and count arrays are
		// null.
		if (rows < 1 || columns < 1) {
			rowCount = 0;
			columnCount = 0;
			lastColumn = 0;
			setCount = 0;
			rowSetCounts = null;
			cells = null;
		} else {
			rowCount = rows;
			columnCount = columns;
			lastColumn = columns - 1;
			setCount = 0;

			rowSetCounts = new int[rowCount];
			cells = new boolean[rowCount][columnCount];

			// all-false row used to clear rows quickly
			emptyRow = new boolean[columnCount];

			rowOffsets = new int[rowCount];
			for (int i = 0; i < rowOffsets.length; i++) rowOffsets[i] = -1;
		}
	}

	   // records an offset for the row and sets the given cells of it.
    public void setRowOffsetAndRange(int r, int c1, int c2, int lines)
    { rowOffsets[r] = lines; setCellRange(r, c1, c2); }

	public void clearAll()
	{
		setCount = 0;
		for (int i = 0; i < rowCount; i++) {
			System.arraycopy(emptyRow, 0, cells[i], 0, columnCount);
			rowSetCounts[i] = 0;
		}
	}

    public void clearRow(int r) 
    {
        if (rowSetCounts[r] == 0) return;
        // Take the row's count off the total before zeroing it, or setCount would drift from the
        // cells.
        setCount -= rowSetCounts[r];
        System.arraycopy(emptyRow, 0, cells[r], 0, columnCount);
        rowSetCounts[r] = 0;
    }


	public void clearCell(int r, int c) { update(r, c, false); }

    public void clearCellRange(int r, int c1, int c2)
    {
        for (int i = c1; i <= c2; i++) clearCell(r, i);
    }

	// clears from (r1, c1) through (r2, c2), wrapping to column 0 on each following row
	public void clearRegion(int r1, int c1, int r2, int c2)
	{
		int c = c1;
		int h = lastColumn;

		for (int i = r1; i <= r2; i++) {
			if (i == r2) h = c2;
			clearCellRange(i, c, h);
			c = 0;
		}
	}

	public boolean isAnySet() { return setCount != 0; }

	   // returns false for an out-of-range row.
    public boolean isRowSet(int r) 
    {
        try {
             return rowSetCounts[r] != 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

	public boolean isSet(int r, int c) 
	{
        try {
             return cells[r][c] == true;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

	public int getColumns() { return columnCount; }

	   // returns the row's first set column, or -1 if none.
    public int firstSetColumn(int row) 
    {
        // an out-of-range row returns -1
        try {
            if (rowSetCounts[row] == 0) return -1;
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }

        // The row holds at least one set cell here, so the scan stops before columnCount.
        int c = 0;
        while (c < columnCount && isSet(row, c) == false) c++;
        return c;
    }

	// returns the row's last set column, or -1 if none.
	public int lastSetColumn(int row) 
    {
        // an out-of-range row returns -1
        try {
            if (rowSetCounts[row] == 0) return -1;
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
        // The row holds at least one set cell here, so the scan stops before reaching -1.
        int c = lastColumn;
        while (c >= 0 && isSet(row, c) == false) c--;
        return c;
    }

	// returns the row's offset and resets it to -1.
    public int getOffset(int r)
    {
        // Unlike isRowSet, there is no range check here, so an out-of-range row throws.
        int i = rowOffsets[r];
        rowOffsets[r] = -1;
        return i;
    }

	public int getRows() { return rowCount; }
	
	/**
	 * Returns early when the cell already holds s, so setting a set cell or clearing a clear one
	 * leaves rowSetCounts and setCount unchanged.
	 */
	private void update(int r, int c, boolean s) {
		int d = s == true ? 1 :-1;
		
		if (cells[r][c] == s) return;
		
		cells[r][c] = s;
		rowSetCounts[r] += d;
		setCount += d;
	}

}
