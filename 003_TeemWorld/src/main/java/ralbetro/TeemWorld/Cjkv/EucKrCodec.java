/*
 * Converts two-byte codes to and from Unicode using the euckr2u.txt and u2euckr.txt tables. AB5
 * returns 0xFEFE and AB6 returns 0xFFFD when no entry exists.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class EucKrCodec
extends AAAU
{
	private ToUnicodeTable toUnicode;
	private FromUnicodeTable fromUnicode;


	public EucKrCodec(TeemWorldApp a, AAAV cg)
	{
		super(a, cg);
		toUnicode   = new ToUnicodeTable(a, "euckr2u.txt");
		fromUnicode = new FromUnicodeTable(a, "u2euckr.txt");
	}


	public int AB5(int unicode)
	{
		if (fromUnicode != null)
		{
			Integer euckr = (Integer)(fromUnicode.get(new Integer(unicode & 0xffff)));
			if (euckr != null)
				return euckr;
		}

		return '\ufefe';	// no mapping
	}


	public int AB6(char[] euckr)
	{
		if (toUnicode != null)
		{
			// Index 1 is the high byte, e.g. {0xA1, 0xB0} packs to 0xB0A1.
			int euckrInt = (euckr[1] << 8) | euckr[0];
			Integer unicode = (Integer)(toUnicode.get(new Integer(euckrInt & 0xffffff)));

			if (unicode != null)
				return unicode;
		}

		return '\ufffd';	// unicode unknown character
	}


	public boolean ABs(char ch)
	{
		// Lead bytes are 0xA1 through 0xFE inclusive.
		return (ch >= '\u00a1' && ch <= '\u00fe');
	}


	public boolean ABt()
	{
		return true;
	}
}
