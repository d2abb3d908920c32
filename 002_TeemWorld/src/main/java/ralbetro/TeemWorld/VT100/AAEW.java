/*
 * Scrolls the terminal's emulator view by one line, by a page of AGg() lines, or to an absolute
 * position, always within 0 to AGq() as read from the AAEF scroll source. Each scroll hides the
 * AABW found through the terminal, calls AJ6(false), then moves the emulator with APF (toward
 * larger positions) or rollDown. refreshSelection then re-shows the AABW and calls AJ6(true).
 */
package ralbetro.TeemWorld.VT100;

import java.awt.Container;

import ralbetro.TeemWorld.Display.AABW;
import ralbetro.TeemWorld.Display.AABZ;
import ralbetro.TeemWorld.Display.AACA;
import ralbetro.TeemWorld.TeemWorldApp;

public class AAEW extends AABZ implements AACA
{
	private AAEV terminal;
	private AAEE emulator;

	public AAEW(TeemWorldApp applet, AAEV terminal, Container parent)
	{
		super(applet, parent, terminal.AbS().AYx());

		AKw(this);
		this.terminal = terminal;
		emulator = terminal.AbS();
	}

	public void AK0()
	{
		// Pages forward only while below the largest position AGq().
		if (((AAEF)AKs).getScrollPosition() < ((AAEF)AKs).AGq())
		{
			AABW sb = terminal.AJQ().ABE().AJe();

			if (sb != null)
				sb.show(false);

			terminal.AJ6(false);
			emulator.APF(AKs.AGg());

			refreshSelection(sb);
		}
	}

	public void AK1(int newPos)
	{
		int pos = ((AAEF)AKs).getScrollPosition();
		int max = ((AAEF)AKs).AGq();
		// Out-of-range or unchanged targets are ignored; otherwise the difference picks the call,
		// e.g. from 10 to 4 gives rollDown(6), from 10 to 15 gives APF(5).
		if ((newPos < 0) || (newPos > max))
			return;
		if (newPos == pos)
			return;

		// kick in the scrollbar shutters
		AABW sb = terminal.AJQ().ABE().AJe();
		if (sb != null)
			sb.show(false);
		terminal.AJ6(false);

		// implement the scroll
		if (newPos > pos)
			emulator.APF(newPos - pos);
		else
			emulator.rollDown(pos - newPos);

		refreshSelection(sb);
	}

	public void AKx()
	{
		if (((AAEF)AKs).getScrollPosition() > 0)
		{
			AABW sb = terminal.AJQ().ABE().AJe();

			if (sb != null)
				sb.show(false);

			terminal.AJ6(false);
			emulator.rollDown(1);

			refreshSelection(sb);
		}
	}

	public void AKy()
	{
		if (((AAEF)AKs).getScrollPosition() < ((AAEF)AKs).AGq())
		{
			AABW sb = terminal.AJQ().ABE().AJe();

			if (sb != null)
				sb.show(false);

			terminal.AJ6(false);
			emulator.APF(1);

			refreshSelection(sb);
		}
	}

	public void AKz()
	{
		if (((AAEF)AKs).getScrollPosition() > 0)
		{
			AABW sb = terminal.AJQ().ABE().AJe();

			if (sb != null)
				sb.show(false);

			terminal.AJ6(false);
			emulator.rollDown(AKs.AGg());

			refreshSelection(sb);
		}
	}

	private void refreshSelection(AABW sb)
	{
		if (sb != null)
		{
			// show the selection only when scrolled to the bottom,
			// or always when there is nothing to scroll
			int max = AKs.AGq();
			if (max == 0)
				sb.show(true);
			else
				sb.show(((AAEF)AKs).getScrollPosition() == max);
		}

		terminal.AJ6(true);
	}

	public void update(boolean forceRepaint)
	{
		int pos = ((AAEF)AKs).getScrollPosition();
		int len = AKs.AGg();
		// Total range is the AGg() visible lines plus AGq(), e.g. 24 + 100 = 124; the last two
		// flags are true only when there is something to scroll.
		int max = len + ((AAEF)AKs).AGq();
		update(pos, len, 0, max, 1, len, forceRepaint, max > len,
			max > len);
	}
}
