/*
 * Converts between EUC-JP byte sequences and Unicode using two text tables loaded at construction.
 * AB7 takes incoming characters one at a time and keeps state across calls in ss2Pending,
 * ss3Pending and the ACI buffer. A lead byte in 0xA1–0xFE is stored in ACI[0], and an 0x8E or 0x8F
 * prefix sets a flag, so a later call can complete the character. The completed bytes are packed
 * by AB6 into an int key for the table lookup. The result is written to the current cell or the
 * one before it.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.Display.AABD;
import ralbetro.TeemWorld.Display.AABE;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADO;

public
class EucJpCodec
extends AAAU
{
	private ToUnicodeTable toUnicode;
	private FromUnicodeTable fromUnicode;
	private boolean ss2Pending;
	private boolean ss3Pending;


	public EucJpCodec(TeemWorldApp a, AAAV cg)
	{
		super(a, cg);
		toUnicode   = new ToUnicodeTable(a, "eucjp2u.txt");
		fromUnicode = new FromUnicodeTable(a, "u2eucjp.txt");
		// Three slots are needed because an SS3 sequence packs three bytes: ACI[2] holds the
		// prefix, ACI[1] the lead byte and ACI[0] the final byte.
		ACI = new char[3];
	}


	public int AB5(int unicode)
	{
		// Only the low 16 bits of the code point are looked up; a miss returns 0xFEFE.
		if (fromUnicode != null)
		{
			Integer eucjp = (Integer)(fromUnicode.get(new Integer(unicode & 0xffff)));
			if (eucjp != null)
				return eucjp;
		}

		return '\ufefe';	// no mapping
	}


	public int AB6(char[] eucjp)
	{
		if (toUnicode != null)
		{
			// Index 2 is the highest byte, e.g. {0xB1, 0xA1, 0} packs to 0xA1B1 and {0xB1, 0xA1,
			// 0x8F} packs to 0x8FA1B1.
			int eucjpInt = (eucjp[2] << 16) | (eucjp[1] << 8) | eucjp[0];
			Integer unicode = (Integer)(toUnicode.get(new Integer(eucjpInt & 0xffffff)));

			if (unicode != null)
				return unicode;
		}

		return '\ufffd';	// unicode unknown character
	}


	public
	int
	AB7(
	char ch,
	AABE buffer,
	AABD cellX,
	int cX,
	int sessionX,
	AADO cursor,
	int cY,
	int cursorX)
	{
		// Idle state: no prefix flag is set and no lead byte is stored.
		if (!ss2Pending && !ss3Pending && ACI[0] == 0)
		{
			switch (ch)
			{
			case '\u008e':
				ss2Pending = true;
				return 1;

			case '\u008f':
				// The SS3 flag is set only when cX < sessionX - 1; otherwise the prefix is
				// dropped, and this branch returns 0 either way.
				if (cX < sessionX - 1)
					ss3Pending = true;
				return 0;

			default:
				if (ch >= '\u00a1' && ch <= '\u00fe')
				{
					// The lead byte is stored only when cX < sessionX - 1, but 1 is returned in
					// both cases.
					if (cX < sessionX - 1)
						ACI[0] = ch;
					return 1;
				}

				// Any other character clears the state and goes straight to ACJ, with return code
				// 5.
				reset();
				ACJ(ch, buffer, cellX, cX, sessionX, cursor, cY, cursorX);
				return 5;
			}
		}

		else
		{
			// Copies the flags and lead byte before reset clears them, so the branches below act
			// on the earlier state.
			boolean ss2 = ss2Pending;
			boolean ss3 = ss3Pending;
			char leadchar = ACI[0];
			reset();

			if (ss2)
			{
				// SS2 second bytes 0xA1–0xDF are packed as {ch, 0x8E, 0}. Only a mapped result is
				// written, and it goes to the current cell.
				if (ch >= '\u00a1' && ch <= '\u00df')
				{
					ACI[2] = 0;
					ACI[1] = '\u008e';
					ACI[0] = ch;
					int unicode = AB6(ACI);

					if (unicode != '\ufffd')
					{
						ACJ((char)(unicode), buffer, cellX, cX, sessionX, cursor, cY, cursorX);
						cellX.AG3((char)(unicode));
					}
				}
			}

			else if (ss3)
			{
				if (ch >= '\u00a1' && ch <= '\u00fe')
				{
					// The first byte after SS3 re-arms the flag and becomes the lead, so the next
					// call completes a three-byte key.
					if (leadchar == 0)
					{
						ss3Pending = true;
						ACI[0] = ch;
						return 1;
					}

					else if (cX > 0)
					{
						// Writes to the previous cell, which needs cX > 0. ACJ runs even for
						// 0xFFFD, but the cell then shows 0x3000. The current cell is blanked
						// between cursor moves to cursorX - 1 and back to cursorX.
						AABD cellXX = buffer.AHN(cX - 1);
						ACI[2] = '\u008f';
						ACI[1] = leadchar;
						ACI[0] = ch;
						int unicode = AB6(ACI);
						ACJ((char)(unicode), buffer, cellXX, cX - 1, sessionX, cursor, cY, cursorX - 1);

						if (unicode != '\ufffd')
							cellXX.AG3((char)(unicode));
						else
							cellXX.AG3('\u3000');

						cursor.ATx(cY, cursorX - 1);
						cellX.AG3(' ');
						cursor.ATx(cY, cursorX);
					}
				}
			}

			else if (leadchar != 0)
			{
				// Two-byte case, e.g. lead 0xB0 then 0xA1 looks up 0xB0A1. The previous cell is
				// handled the same way as in the SS3 branch.
				if (ch >= '\u00a1' && ch <= '\u00fe')
				{
					if (cX > 0)
					{
						AABD cellXX = buffer.AHN(cX - 1);
						ACI[2] = 0;
						ACI[1] = leadchar;
						ACI[0] = ch;
						int unicode = AB6(ACI);
						ACJ((char)(unicode), buffer, cellXX, cX - 1, sessionX, cursor, cY, cursorX - 1);

						if (unicode != '\ufffd')
							cellXX.AG3((char)(unicode));
						else
							cellXX.AG3('\u3000');

						cursor.ATx(cY, cursorX - 1);
						cellX.AG3(' ');
						cursor.ATx(cY, cursorX);
					}
				}
			}

			// A second byte outside its range is consumed here and discarded.
			reset();
			return 1;
		}
	}


	public boolean ABt()
	{
		return true;
	}


	public void reset()
	{
		ss2Pending = ss3Pending = false;
		super.reset();
	}
}
