/*
 * Swaps character 0xA4 for 0x20AC in ABq and swaps it back in ABr. Every other character goes to
 * the superclass.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class CurrencyMapper
extends NationalCharMapper
{
	public CurrencyMapper(TeemWorldApp app, AAAV cg)
	{
		super(app, cg);
	}


	public char ABq(char ch)
	{
		if (ch == '\u00a4')
			return 0x20ac;
		else
			return super.ABq(ch);
	}


	public char ABr(char ch)
	{
		if (ch == 0x20ac)
			return '\u00a4';
		else
			return super.ABr(ch);
	}
}
