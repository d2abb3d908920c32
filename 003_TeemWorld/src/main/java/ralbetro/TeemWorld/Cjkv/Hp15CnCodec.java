/*
 * Converts two-byte codes to and from Unicode using the hp15cn2u.txt and u2hp15cn.txt tables. AB5
 * returns 0xFEFE and AB6 returns 0xFFFD when no entry exists.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class Hp15CnCodec
extends AAAU
{
	private ToUnicodeTable toUnicode;
	private FromUnicodeTable fromUnicode;


	public Hp15CnCodec(TeemWorldApp a, AAAV cg)
	{
		super(a, cg);
		toUnicode   = new ToUnicodeTable(a, "hp15cn2u.txt");
		fromUnicode = new FromUnicodeTable(a, "u2hp15cn.txt");
	}


	public int AB5(int unicode)
	{
		if (fromUnicode != null)
		{
			Integer hp15cn = (Integer)(fromUnicode.get(new Integer(unicode & 0xffff)));
			if (hp15cn != null)
				return hp15cn;
		}

		return '\ufefe';	// no mapping
	}


	public int AB6(char[] hp15cn)
	{
		if (toUnicode != null)
		{
			// Index 1 is the high byte, e.g. {0xA1, 0xB0} packs to 0xB0A1.
			int hp15cnInt = (hp15cn[1] << 8) | hp15cn[0];
			Integer unicode = (Integer)(toUnicode.get(new Integer(hp15cnInt & 0xffffff)));

			if (unicode != null)
				return unicode;
		}

		return '\ufffd';	// unicode unknown character
	}


	public boolean ABs(char ch)
	{
		// Lead bytes are 0xA1 through 0xF7 inclusive, a narrower range than the other two-byte
		// codecs.
		return (ch >= '\u00a1' && ch <= '\u00f7');
	}


	public boolean ABt()
	{
		return true;
	}
}
