/*
 * Maps characters by handling codes of 0x80 and above itself and passing lower codes to
 * NationalCharacterSet. Under shift, 0xa0 and 0xff become a space, thirteen listed codes become
 * 0xffff, and other high codes pass unchanged. mapUpper remaps five codes above 0x80 and leaves
 * everything else as given.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

public class Cp1252CharFilter
	extends NationalCharacterSet
{

	public Cp1252CharFilter(TeemWorldApp tw)
	{
		super(tw);
	}

	public char mapWithModifier(char chr,  int mIndex)
	{
		return super.mapWithModifier(chr,mIndex);
	}

	public char mapWithShift(char chr,   int mIndex)
	{
		// High codes never reach the superclass, even ones that no case lists.
		if (chr >= 0x80)
		{
			switch (chr)
			{
			case 0xa0:
				chr = (char) 0x0020;
				break;
			case 0xa4:
				chr = (char) 0xffff;
				break;
			case 0xac:
				chr = (char) 0xffff;
				break;
			case 0xae:
				chr = (char) 0xffff;
				break;
			case 0xbe:
				chr = (char) 0xffff;
				break;
			case 0xf0:
				chr = (char) 0xffff;
				break;
			case 0xd0:
				chr = (char) 0xffff;
				break;
			case 0xfe:
				chr = (char) 0xffff;
				break;
			case 0xde:
				chr = (char) 0xffff;
				break;
			case 0xa6:
				chr = (char) 0xffff;
				break;
			case 0xad:
				chr = (char) 0xffff;
				break;
			case 0xaf:
				chr = (char) 0xffff;
				break;
			case 0xb8:
				chr = (char) 0xffff;
				break;
			case 0xff:
				chr = (char) 0x0020;
				break;
			case 0xb4:
				chr = (char) 0xffff;
				break;
			default:
				break;
			}
			return chr;
		}
		else
			return super.mapWithShift(chr,mIndex);
	}

	public char mapUpper(char chr)
	{
		// 0x80 itself is not above the bound, so it is returned as given.
		if (chr > 0x80)
		{
			switch (chr)
			{
			case 0xa8:
				chr = '\u00a4';
				break;
			case 0xf7:
				chr = '\u0153';
				break;
			case 0xdd:
				chr = '\u0178';
				break;
			case 0xd7:
				chr = '\u0152';
				break;
			case 0xfd:
				chr = (char) 0x00ff;
				break;
			default:
				break;
			}
		}
		return chr;
	}
}
