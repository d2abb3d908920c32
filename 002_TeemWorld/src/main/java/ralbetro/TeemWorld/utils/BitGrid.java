/*
 * Tracks which cells of a rows-by-cols grid are filled. It keeps a count per row and a total count
 * in step with the boolean cells, so any() and isRowSet() answer without scanning. Every set and
 * clear path ends in update, which changes counts only when a cell actually flips. The row and
 * area helpers expand to inclusive column ranges. init must be given positive sizes before cells
 * are touched. A per-row offset can be stored when a row is set, and reading it with getOffset
 * resets it to -1.
 */
package ralbetro.TeemWorld.utils;

// =============================================================================
// CLASS: BitGrid
//
// A class for keeping track of which cells in a 1d or 2d grid are filled

public class BitGrid {
	private int rows;
	private int cols;
	private int setCount;
	private int rowCounts[];
	private boolean bits[][];
	private boolean emptyRow[];
	private int lastCol;
	private int offsets[];

	public BitGrid() {
		rows = 0;
		cols = 0;
		setCount = 0;
		rowCounts = null;
		bits = null;
		emptyRow = null;
		lastCol = 0;
		offsets = null;
		// init(0, 0) leaves every array null, so cell access fails until init is called again with
		// positive sizes.
		init(0, 0);
	}

	public BitGrid(int rows, int cols) {
		this.rows = 0;
		this.cols = 0;
		setCount = 0;
		rowCounts = null;
		bits = null;
		emptyRow = null;
		lastCol = 0;
		offsets = null;
		init(rows, cols);
	}

	public void set() {
		for (int r = 0; r < rows; r++)
			setRow(r);
	}

	public void setRow(int row) {
		// lastCol is cols - 1, so this inclusive range covers every column.
		setRange(row, 0, lastCol);
	}

	public void set(int row, int col) {
		update(row, col, true);
	}

	/**
	 * Both ends are inclusive, and start > end sets nothing.
	 */
	public void setRange(int row, int start, int end) {
		for (int i = start; i <= end; i++)
			set(row, i);

	}

	/**
	 * Fills in reading order: the first row from startCol to the end, middle rows whole, the last
	 * row from 0 to endCol. Example: with cols 5, setArea(1, 3, 3, 1) sets row 1 cols 3-4, row 2
	 * cols 0-4 and row 3 cols 0-1.
	 */
	public void setArea(int startRow, int startCol, int endRow, int endCol) {
		int start = startCol;
		int end = lastCol;
		for (int row = startRow; row <= endRow; row++) {
			if (row == endRow)
				end = endCol;
			setRange(row, start, end);
			start = 0;
		}

	}

	public void init(int rows, int cols) {
		if (rows < 1 || cols < 1) {
			this.rows = 0;
			this.cols = 0;
			lastCol = 0;
			setCount = 0;
			rowCounts = null;
			bits = null;
			return;
		} else {
			this.rows = rows;
			this.cols = cols;
			lastCol = cols - 1;
			setCount = 0;
			rowCounts = new int[this.rows];
			bits = new boolean[this.rows][this.cols];
			emptyRow = new boolean[this.cols];
			offsets = new int[this.rows];
			// -1 marks a row with no stored offset, the same value getOffset leaves behind.
			for (int r = 0; r < offsets.length; r++)
				offsets[r] = -1;

			return;
		}
	}

	public void setRowWithOffset(int row, int start, int end, int offset) {
		offsets[row] = offset;
		setRange(row, start, end);
	}

	public void clear() {
		setCount = 0;
		for (int row = 0; row < rows; row++) {
			// Copies the all-false template row over each row instead of allocating a new one.
			System.arraycopy(emptyRow, 0, bits[row], 0, cols);
			rowCounts[row] = 0;
		}
	}

	public void clearRow(int row) {
		if (rowCounts[row] == 0) {
			return;
		} else {
			// Subtracts before the row count is zeroed, so setCount stays the sum of all row
			// counts.
			setCount -= rowCounts[row];
			System.arraycopy(emptyRow, 0, bits[row], 0, cols);
			rowCounts[row] = 0;
			return;
		}
	}

	public void clear(int row, int col) {
		update(row, col, false);
	}

	public void clearRange(int row, int start, int end) {
		for (int i = start; i <= end; i++)
			clear(row, i);

	}

	public void clearArea(int startRow, int startCol, int endRow, int endCol) {
		int start = startCol;
		int end = lastCol;
		for (int row = startRow; row <= endRow; row++) {
			if (row == endRow)
				end = endCol;
			clearRange(row, start, end);
			start = 0;
		}

	}

	public boolean any() {
		return setCount != 0;
	}

	public boolean isRowSet(int row) {
		try {
			// A row index outside the grid reports false instead of throwing.
			return rowCounts[row] != 0;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	public boolean isSet(int row, int col) {
		try {
			return bits[row][col];
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	public int getCols() {
		return cols;
	}

	public int firstSetCol(int row) {
		try {
			if (rowCounts[row] == 0)
				return -1;
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
		int col;
		boolean found = false;
		// The nonzero count checked above guarantees a hit before col reaches cols.
		for (col = 0; col < cols; col++) {
			found = isSet(row, col);
			if (found)
				break;
		}

		return col;
	}

	public int lastSetCol(int row) {
		try {
			if (rowCounts[row] == 0)
				return -1;
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
		int col;
		boolean found = false;
		// Mirror of firstSetCol, scanning down from lastCol.
		for (col = lastCol; col >= 0; col--) {
			found = isSet(row, col);
			if (found)
				break;
		}

		return col;
	}

	public int getOffset(int row) {
		// Reading consumes the offset, so a second call returns -1 until setRowWithOffset stores
		// another.
		int tmp = offsets[row];
		offsets[row] = -1;
		return tmp;
	}

	public int getRows() {
		return rows;
	}

	private void update(int row, int col, boolean which) {
		int change = 1;
		if (!which)
			change = -1;
		// Only a real flip adjusts counts. Setting an already set cell leaves rowCounts and
		// setCount unchanged.
		if (bits[row][col] != which) {
			bits[row][col] = which;
			rowCounts[row] += change;
			setCount += change;
		}
	}
}
