/*
 * Gives the superclass the d2u00950.abs and u2d00950.abs table names and treats bytes 0x81–0xFE as
 * lead bytes.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class LeadByteCharset
extends AAAU
{
	public LeadByteCharset(TeemWorldApp a, AAAV cg)
	{
		super(a, "d2u00950.abs", "u2d00950.abs", cg);
	}


	public boolean ABs(char ch)
	{
		// Lead bytes are 0x81 through 0xFE inclusive.
		return (ch >= 0x81 && ch <= 0xfe);
	}


	public boolean ABt()
	{
		return true;
	}
}
