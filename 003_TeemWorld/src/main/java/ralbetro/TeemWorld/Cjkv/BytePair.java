package ralbetro.TeemWorld.Cjkv;

/*
	a BytePair stores a pair of bytes
*/

public
class BytePair
{
	public byte row;
	public byte cell;


	/**
	 * Bytes are stored as given: row is the first byte read and cell is the second.
	 */
	public BytePair(byte row, byte cell)
	{
		this.row = row;
		this.cell = cell;
	}
}
