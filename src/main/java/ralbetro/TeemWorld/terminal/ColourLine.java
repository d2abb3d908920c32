/*
 * Extends the base display buffer with a 24-row visible window over a longer line store, and
 * stores a colour pair for each line in the upper 16 bits of that line's flags. The constructor
 * sets up the window only. init() must run afterwards to fetch the screen, soft-key, page-store
 * and serial-link objects from the terminal; until then, methods that read them throw
 * NullPointerException. When the soft-key controller reports type 3, window, line and region calls
 * go to the page store or give 0. Otherwise the base cursor X serves as the window's first row.
 */
package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

/**
 * Display buffer that holds the screen lines and their colour pairs.
 * 
 */
public class ColourLine extends DisplayBuffer {

	public static final int MASK_LOW_ATTR=192;
	public static final int MASK_MID_ATTR=96;
	public static final int ATTR_BIT_SHIFT_LIMIT=32;
	/**
	 * The upper 16 bits of a line's flags hold its pair number, and all 16 bits set means the line
	 * has no pair.
	 */
	public static final int COLOUR_FIELD_MASK=0xFFFF0000;
	public static final int COLOUR_SHIFT=16; 
	private HpTerminal terminal;
	private HpEmulator cursor;
	private SoftKeyController textBuffer;
	private SoftkeyBar scrollRegion;
	private Transfer lineMode;
	
	
	 
    public ColourLine(HpTerminal terminal,int lineCount ,int columnCount,DisplayCell defaultCell) 
    {
		super(lineCount,columnCount,defaultCell); 
		
		super.setFormat(1);
 		super.setSplitRow(24);
		// Rows 0 to 23 are visible, so the window's first row can move from 0 up to lineCount-24;
		// for example, 48 lines allow an offset of up to 24.
		super.setScrollLimit(lineCount-24);
 		super.setScrollRows(0,23);
 		this.terminal=terminal;
	}
	
	 
  
	public void setWindowOrigin(int row, int column) {
		
		if(this.textBuffer.getType()==3)
			this.scrollRegion.setWindowOrigin(row, column);		
		else
			super.setWindowOrigin(row, column);
	}


	public int getCursorX() {		
		return this.textBuffer.getType()==3? 0:super.getCursorX();
	}
	
	public int getScrollLimit() {		
		return this.textBuffer.getType()==3? 0:super.getScrollLimit();
	}


	public DisplayLine getLine(int _row,boolean offsetColumn) {
		if(this.textBuffer.getType()==3)
			return scrollRegion.getLine(_row);
		else
			if(!offsetColumn)
				return super.getLine(_row);
			else
			{
				//use Relative column
				int _column=super.getCursorX();
				int _maxcolumn=super.getLineCount();
				if(_row<_column)
				  return super.getLine((_row+(_maxcolumn-_column)));
				else
					return super.getLine(_row-_column);
			}
	}
	
	public boolean isLocked()
	 {
		 return this.cursor.isMemoryLock() && this.getLine(super.getLineCount()-1).isLocked();
	 }
	
	public void init() {
		this.cursor=terminal.getScreen();
		this.textBuffer= terminal.getSoftKeys();
		this.scrollRegion=terminal.getPageStore();
		this.lineMode=terminal.getSerialLink();
		
	}

	/**
	 * Clears the old pair before ORing in the new one, so pairs don't merge; setting pair 5 stores
	 * 0x50000. Pairs above 0xFFFE don't fit and can't be told apart from the cleared state.
	 */
	public void setColourPair(DisplayLine _line,int _pair )
	{
		_line.removeFlags(COLOUR_FIELD_MASK);
		_line.addFlags(_pair<<COLOUR_SHIFT);
		
	}
	
	public int getColourPair(DisplayLine _line)
	{
		int _retVal;
		_retVal=(_line.getFlags() & COLOUR_FIELD_MASK);
		_retVal=_retVal>>>COLOUR_SHIFT;
		return _retVal;
	}
	
	/**
	 * Sets all sixteen bits, so getColourPair then returns 0xFFFF and hasColourPair returns false.
	 */
	public void clearColourPair(DisplayLine _line)
	{
		_line.addFlags(COLOUR_FIELD_MASK);
		
	}
	
public boolean hasColourPair(DisplayLine _line)
 {
	    int _retVal=_line.getFlags();		
		_retVal=(_retVal & COLOUR_FIELD_MASK);
		return (_retVal!=COLOUR_FIELD_MASK);
  }
	
/**
 * Gives -1 for rows above the window, 1 for rows past it and 0 for rows inside it. For example,
 * with offset 10 and split row 24, row 5 gives -1, row 34 gives 1 and row 20 gives 0; in type 3
 * the result is always 0.
 */
public int compareToRegion(int _row)
	 {
		 int _retVal=0;
		if(this.textBuffer.getType()!=3)
		{
			_retVal=super.getCursorX();
			if(_row < _retVal)
					_retVal=-1;
				else
					if(_row>=_retVal+super.getSplitRow())
						_retVal=1;	
					else
						_retVal=0;
		}
		return _retVal;
	 }

	/**
	 * For example, with offset 10, row 20 gives 10, and any row outside the window gives -1.
	 */
	public int toRegionIndex(int _row)
	 {
		 if(this.textBuffer.getType()==3)
			{ return _row;}
		 else
			if(this.compareToRegion(_row)==0)
				return (_row - super.getCursorX());
			 else
				return -1;	 
	 }
	
	/**
	 * Needs serial-link code 1, a memory lock with no end row (-1), and the window scrolled to its
	 * limit. In type 3 both getCursorX and getScrollLimit give 0, so the last condition holds.
	 */
	public boolean isWholeScreen()
	 {
		 return (this.lineMode.getCode()==1) && this.cursor.isMemoryLock() && (this.cursor.getMemoryLockEnd()==-1) 
		    && (this.getCursorX()==this.getScrollLimit());
	 }




	

    
}
