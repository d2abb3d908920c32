/*
 * Adjusts characters at or above 0x80 for display. AB4 turns 0xA0 and 0xFF into spaces and marks a
 * fixed set of symbols with 0xFFFF. ABq and ABr swap five character pairs in opposite directions.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class Latin1Mapper
extends NationalCharMapper
{
	public Latin1Mapper(TeemWorldApp app, AAAV cg)
	{
		super(app, cg);
	}


	public char AB3(char ch, int national)
	{
		return super.AB3(ch, national);
	}



	public char AB4(char ch, int national)
	{
		// Characters below 0x80 go through the national replacement table instead. Unlisted
		// characters at or above 0x80 pass through unchanged.
		if (ch >= 0x80)	/* transform graphic characters */
			switch (ch)
			{
			case 0x00a0:
				ch = ' ';
				break;

			case 0x00a4:
			case 0x00a6:
			case '\u00ac':
			case 0x00ad:
			case 0x00ae:
			case '\u00af':
			case '\u00b4':
			case '\u00b8':
			case '\u00be':
			case '\u00d0':
			case '\u00de':
			case '\u00f0':
			case '\u00fe':
				// All thirteen characters listed above become 0xFFFF.
				ch = 0xffff;
				break;

			case '\u00ff':
				ch = ' ';
				break;
			}

		else
			ch = super.AB4(ch, national);

		return ch;
	}


	public char ABq(char ch)
	{
		// Each case is undone by the matching case in ABr, e.g. 0xA8 becomes 0xA4 here and 0xA4
		// becomes 0xA8 there.
		if (ch > 0x0080)	/* windows latin 1 characters */
			switch (ch)
			{
			case 0x00a8:
				ch = 0x00a4;
				break;

			case 0x00d7:
				ch = 0x0152;
				break;

			case 0x00dd:
				ch = 0x0178;
				break;

			case 0x00f7:
				ch = 0x0153;
				break;

			case 0x00fd:
				ch = 0x00ff;
				break;
			}

		return ch;
	}


	public char ABr(char ch)
	{
		if (ch > 0x0080)	/* windows latin 1 characters */
			switch (ch)
			{
			case 0x0152:
				ch = 0x00d7;
				break;

			case 0x0153:
				ch = 0x00f7;
				break;

			case 0x0178:
				ch = 0x00dd;
				break;

			case 0x00a4:
				ch = 0x00a8;
				break;

			case 0x00ff:
				ch = 0x00fd;
				break;
			}

		return ch;
	}
}
