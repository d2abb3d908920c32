package ralbetro.TeemWorld.Cjkv;

/*
	a row entry contains 256 BytePairs
*/

public
class EntryRow
{
	/**
	 * One BytePair per column. Slots never set stay null.
	 */
	public BytePair entries[] = new BytePair[256];


	public void setEntry(int col, byte row, byte cell)
	{
		entries[col] = new BytePair(row, cell);
	}
}
