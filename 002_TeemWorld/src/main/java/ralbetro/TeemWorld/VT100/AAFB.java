/*
 * Reads row then column as two characters offset by 32 and moves the emulator cursor there.
 */
package ralbetro.TeemWorld.VT100;

public class AAFB extends AAEJ 
{

	public AAFB(AAEV ytp, AAEN masterWindow) 
	{
		super( ytp,  masterWindow);
	}
	int row=-1;
	public AAEJ AZs(char ch) {
		if (row==-1) 
		{
			row=(int)(ch)-32;
			return this;
		}
		AZv.AbS().AGO(row,  (int)(ch)-32) ;
		return null ;
	}
}
