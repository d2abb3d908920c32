/*
 * Tab-stop screen: row AbL-2 shows a 'T' under each column where the emulator's AZV reports a
 * stop, and row AbL-1 holds a digit ruler. Keys set, clear or jump to stops and switch between 80
 * and 132 columns, with the cursor confined to row AbL-2 inside the emulator width.
 */
package ralbetro.TeemWorld.VT100;

public class AAEY extends AAEX
{
	private static final String DIGITS = "1234567890";

	public AAEY(AAEV terminal)
	{
		super(terminal);

		reset('A');
	}

	// ----------------------------------------------------------
	// overriding methods
	// ---------------------------------------------------------- 

	public void AGO(int line, int col)
	{
		// don't allow cursor be moved into one of the top lines, make sure
		// we can't go past the column count
		if ((line == (AAEV.AbL - 2)) &&
			(col >= 0) && (col < terminal.AbS().AZJ()))
			super.AGO(line, col);
	}

	// ----------------------------------------------------------
	// keypresses
	// ---------------------------------------------------------- 

	public void AIL(char c, short modifiers)
	{
		switch (c)
		{
		case '2':		// set and clear tabstops
			toggleTabStop(AGi());
			break;
		case '3':		// clear all tabstops
			terminal.AbS().AOi(true);
			drawTabStops();
			break;
		case '9':		// toggle between 80- and 132-column modes
			// Goes to 80 only from exactly 132; any other width goes to 132.
			terminal.AbS().setColumns(
				terminal.AbS().AZJ() == 132 ? 80 : 132);
			terminal.AUL();
			break;
		default:
			super.AIL(c, modifiers);
		}
	}

	public void AIL(short vkey, short modifiers)
	{
		switch (vkey)
		{
		case 8:		// next tabstop
			{
				AAEE emulator = terminal.AbS();
				int width = emulator.AZJ();

				// Starts one past the cursor; with no later stop below the width the cursor stays
				// where it is.
				for (int i = AGi() + 1; i < width; i++)
					if (emulator.AZV(i))
					{
						AGO(AGh(), i);
						break;
					}
			}
			break;
		default:
			super.AIL(vkey, modifiers);
		}
	}

	// ----------------------------------------------------------
	// utility methods
	// ---------------------------------------------------------- 

	private void drawTabStops()
	{
		AAEE emulator = terminal.AbS();

		// Covers all 132 columns even in 80-column mode.
		for (int c = 0; c < 132; c++)
			writeText(AAEV.AbL - 2, c, 
				emulator.AZV(c) ? "T" : " ", 0);
	}

	public void toggleTabStop(int column)
	{
		AAEE emulator = terminal.AbS();
		// A set stop goes through AOi, an unset one through AOh; the cell is then redrawn from
		// AZV's new answer.
		if (emulator.AZV(column))
			emulator.AOi(column);
		else
			emulator.AOh(column);

		writeText(AAEV.AbL - 2, column, 
			emulator.AZV(column) ? "T" : " ", 0x00000000);
	}

	public void reset(char termType)
	{
		super.reset(termType);

		terminal.AbS();
		drawTabStops();

		int colourScheme = 0;
		// Ruler blocks start every ten columns, alternating colour 0 and 0x04000000; the block at
		// column 130 shows only "12" because writeText stops at 132.
		for (int i = 0; i < 132; i += DIGITS.length())
		{
			writeText(AAEV.AbL - 1, i, DIGITS, colourScheme);
			colourScheme = colourScheme ^ 0x04000000;
		}
	}
}
