/*
 * Base for a 132-column screen of AbL rows whose keypresses drive the AAEV terminal and its
 * emulator; AAEY and AAEZ override AIL and AGO and pass unhandled keys up here. writeText is the
 * shared way to put text on a row and report each cell to the terminal, and reset redraws a
 * three-line header and parks the cursor on row AbL-2.
 */
package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.AABF;
import ralbetro.TeemWorld.Display.AABG;
import ralbetro.TeemWorld.Display.AABH;
import ralbetro.TeemWorld.utils.AADW;

public class AAEX extends AABF
{
	protected AAEV terminal;

	// constructor
	public AAEX(AAEV terminal)
	{
		super(AAEV.AbL, 132, new AABG(' ', 7, 0, 0, 0));

		this.terminal = terminal;
	}

	// ----------------------------------------------------------
	// keypresses
	// ----------------------------------------------------------
	public void AIL(char c, short modifiers)
	{
		switch (c)
		{
		case '0':
			terminal.AbS().AYu();
			terminal.AbV();
			break;
		case '4':
			terminal.AJ8(!terminal.AJ9());
			break;
		case '5':
			terminal.AbW();
			break;
			
		case ' ':
			AGO(AGh(), AGi() + 1);
			break;

		case 'R':
			// Bit 1 of modifiers is required for both R and S.
			if ((modifiers & 1) != 0)
			{
				terminal.AbS().AU4();
				showBannerAndReset();
			}
			break;
		case 'S':
			if ((modifiers & 1) != 0)
			{
				terminal.AbS().save();
				showBannerAndReset();
			}
			break;
		}
	}

	public void AIL(short vkey, short modifiers)
	{
		switch (vkey)
		{
		case 5:
			terminal.AbV();
			break;
		case 9:
		case 31:
			AGO(AGh(), 0);
			break;
		case 12:
			AGO(AGh(), AGi() + 1);
			break;
		case 13:
			AGO(AGh(), AGi() - 1);
			break;
		}
	}

	// ----------------------------------------------------------
	// helper methods
	// ---------------------------------------------------------- 

	protected void writeText(int line, int col, String s, int colourScheme)
	{
		int length = s.length();
		AABH buffer = AG2(line);

		// Stops at column 132, so longer text is cut off, not wrapped.
		for (int i = 0; i < length && col < 132; i++, col++)
		{
			AABG d = buffer.AHW(col);
			d.AHD(colourScheme);
			// Control characters below space show as a backtick, with 4194304 passed to AHD after
			// the colour scheme.
			if (s.charAt(i) < ' ')
			{
				d.AHD(4194304);
				d.AHC('`');
			}
			else
				d.AHC(s.charAt(i));

			terminal.AUM(line, col);
		}
	}

	private void showBannerAndReset()
	{
		// show a message
		terminal.AUN();
		terminal.clear(0, 0, AAEV.AbL - 1, 132);
		AGI();
		writeText(0, 0, AADW.getString(7, 13), 0x00000000);
		terminal.AUN();

		// short pause
		try 
		{
			// The banner stays for half a second; an interrupt only shortens the pause.
			Thread.sleep(500);
		} 
		catch (InterruptedException e) 
		{
		}

		// An AAEZ screen hands off to terminal.AbW() instead of redrawing as type 'A'.
		if (this instanceof AAEZ)
			terminal.AbW();
		else
			reset('A');
	}

	public void reset(char termType)
	{
		AGI();

		// draw header
		AABH line0 = AG2(0);
		line0.AHX(6);
		
		AABH line1 = AG2(1);
		line1.AHX(10);
		
		AABH line2 = AG2(2);
		line2.AHX(3);
		
		writeText(0, 0, AADW.getString(7, 11) + termType, 0x00000000);
		writeText(1, 0, AADW.getString(7, 11) + termType, 0x00000000);
		writeText(2, 0, AADW.getString(7, 12), 0x0a000000);

		// set cursor to bottom of screen
		AGO(AAEV.AbL - 2, 0);
	}
}
