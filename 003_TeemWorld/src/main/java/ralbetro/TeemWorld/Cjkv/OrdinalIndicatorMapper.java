/*
 * Swaps character 0xBA for 0x20AC in ABq and swaps it back in ABr. Every other character goes to
 * the AAAQ superclass.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class OrdinalIndicatorMapper
extends AAAQ
{
	public OrdinalIndicatorMapper(TeemWorldApp app, AAAV cg)
	{
		super(app, cg);
	}


	public char ABq(char ch)
	{
		if (ch == '\u00ba')
			return 0x20ac;
		else
			return super.ABq(ch);
	}


	public char ABr(char ch)
	{
		if (ch == 0x20ac)
			return '\u00ba';
		else
			return super.ABr(ch);
	}
}
