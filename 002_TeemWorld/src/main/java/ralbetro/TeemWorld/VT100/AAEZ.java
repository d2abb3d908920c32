/*
 * Option screen: row AbL-1 holds one digit per column 0 to 29, either fixed or a 0/1 read from an
 * emulator flag, and '6' flips the flag under the cursor and redraws its digit. 'A' with modifier
 * bit 1 starts a delimited input line on row AbL-2. While pendingInput is non-null every key goes
 * to handleInputLine, and the finished text is passed to the emulator's AZS.
 */
package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.utils.AADW;

public class AAEZ extends AAEX
{
	// text typed on the input line, null when no input is pending
	private StringBuffer pendingInput;

	public AAEZ(AAEV terminal)
	{
		super(terminal);

		reset('B');
	}

	// ----------------------------------------------------------
	// overriding methods
	// ---------------------------------------------------------- 

	public void AGO(int line, int col)
	{
		// don't allow cursor be moved into one of the top lines
		if ((line == (AAEV.AbL - 2)) &&
			(col >= 0) && (col < 30))
			super.AGO(line, col);
	}

	public void AIL(char c, short modifiers)
	{
		// While a line is being read, every character is consumed here, so no option key acts.
		if (handleInputLine(c, modifiers))
			return;

		switch (c)
		{
		case '6':		// toggle options on/off
			toggleStatusItem(AGi());
			return;

		case 'A':		// start reading an input line
			if ((modifiers & 1) != 0)
			{
				// A fresh buffer marks input pending; the row is emptied, the prompt written, the
				// cursor placed after it, then the whole row is reported.
				pendingInput = new StringBuffer();
				AG2(AAEV.AbL - 2).AHV();
				String text = AADW.getString(7, 10);
				writeText(AAEV.AbL - 2, 0, text, 0);
				AGO(AAEV.AbL - 2, text.length());

				terminal.AUM(AAEV.AbL - 2, 0,
					terminal.AbS().AZJ() - 1);
			}
			break;
		}
		// Keys not returned above, 'A' included, still reach AAEX's handler.
		super.AIL(c, modifiers);
	}

	public void AIL(short vkey, short modifiers)
	{
		// During input only vkeys 9 and 31 act, feeding '\r' through handleInputLine, which ends
		// the line only if '\r' is the delimiter or 21 characters are held; other vkeys are
		// dropped.
		if (pendingInput != null)
		{
			switch (vkey)
			{
			case 9:
			case 31:
				handleInputLine('\r', (short) 0);
				break;
			}
			return;
		}
		super.AIL(vkey, modifiers);
	}

	// ----------------------------------------------------------
	// utility methods
	// ---------------------------------------------------------- 

	private void updateStatusLine(int item)
	{
		AAEE emulator = terminal.AbS();

		switch (item)
		{
		// Columns 0, 8, 16 and 24 hold plain labels 1 to 4; columns without a case are neither
		// written nor reported.
		case 0:
			writeText(AAEV.AbL - 1, item, "1", 0);
			break;
		case 2: 
			writeText(AAEV.AbL - 1, item, 
				emulator.AUK() ? "1" : "0", 0x04000000);
			break;
		case 3:
			writeText(AAEV.AbL - 1, item, 
				emulator.AZP() ? "1" : "0", 0x04000000);
			break;
		case 4:
			writeText(AAEV.AbL - 1, item, 
				emulator.AZL() ? "1" : "0", 0x04000000);
			break;
		case 5: 
			writeText(AAEV.AbL - 1, item, 
				emulator.AY3() ? "1" : "0", 0x04000000);
			break;
		case 8:
			writeText(AAEV.AbL - 1, item, "2", 0x00000000);
			break;
		case 10:
			writeText(AAEV.AbL - 1, item, "0", 0x04000000);
			break;
		case 11: 
			// Inverted: shows 0 when AZI() is true.
			writeText(AAEV.AbL - 1, item, 
				emulator.AZI() ? "0" : "1", 0x04000000);
			break;
		case 12:
			writeText(AAEV.AbL - 1, item, "0", 0x04000000);
			break;
		case 13:
			writeText(AAEV.AbL - 1, item, "0", 0x04000000);
			break;
		case 16:
			writeText(AAEV.AbL - 1, item, "3", 0x00000000);
			break;
		case 18:
			writeText(AAEV.AbL - 1, item, 
				emulator.AY5() ? "1" : "0", 0x04000000);
			break;
		case 19:
			writeText(AAEV.AbL - 1, item, 
				emulator.AZE() ? "1" : "0", 0x04000000);
			break;
		case 20:
			writeText(AAEV.AbL - 1, item, 
				emulator.AZC() ? "1" : "0", 0x04000000);
			break;
		case 21:
			writeText(AAEV.AbL - 1, item, "1", 0x04000000);
			break;
		case 24:
			writeText(AAEV.AbL - 1, item, "4", 0x00000000);
			break;
		case 26:
			writeText(AAEV.AbL - 1, item, "0", 0x04000000);
			break;
		case 27:
			writeText(AAEV.AbL - 1, item, "1", 0x04000000);
			break;
		case 28:
			writeText(AAEV.AbL - 1, item, "0", 0x04000000);
			break;
		case 29:
			writeText(AAEV.AbL - 1, item, "0", 0x04000000);
			break;
		default:
			return;
		}

		terminal.AbN().AUM(AAEV.AbL - 1, item);
	}

	private void toggleStatusItem(int item)
	{
		AAEE emulator = terminal.AbS();

		// Only these eight items map to a flag; other columns just get their digit redrawn.
		switch (item)
		{
		case 2:
			emulator.AUJ(!emulator.AUK());
			break;
		case 3:
			emulator.AZO(!emulator.AZP());
			break;
		case 4:
			emulator.AZK(!emulator.AZL());
			break;
		case 5:
			emulator.AY2(!emulator.AY3());
			break;
		case 11:
			emulator.AZH(!emulator.AZI());
			break;
		case 18:
			emulator.AY4(!emulator.AY5());
			break;
		case 19:
			emulator.AZD(!emulator.AZE());
			break;
		case 20:
			emulator.AZB(!emulator.AZC());
			break;
		}

		updateStatusLine(item);
	}

	private boolean handleInputLine(char c, short modifiers)
	{
		if (pendingInput != null)
		{
			// The first stored character is the delimiter: typing it again, or any key once 21 are
			// held, ends the line without storing that key, e.g. /abc/ sends "abc" to AZS.
			if (pendingInput.length() > 0 &&
				(c == pendingInput.charAt(0) ||
				pendingInput.length() == 21))
			{
				AG2(AAEV.AbL - 2).AHV();
				AGO(AAEV.AbL - 2, 0);

				terminal.AUM(AAEV.AbL - 2, 0, 
					terminal.AbS().AZJ() - 1);

				terminal.AbS().AZS(new String(pendingInput).
                    substring(1));
				pendingInput = null;
			}
			else
			{
				pendingInput.append(c);
				// AGO refuses columns past 29, so the cursor stops there.
				writeText(AAEV.AbL - 2, AGi(), String.valueOf(c), 0);
				AGO(AGh(), AGi() + 1);
			}

			return true;
		}
		return false;
	}

	public void reset(char termType)
	{
		super.reset(termType);

		// Fills every column 0 to 29 of row AbL-1.
		for (int i = 0; i < 30; i++)
			updateStatusLine(i);
	}
}
