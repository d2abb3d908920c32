/*
 * Acts as its own scroll listener, turning scrollbar clicks and drags into scrolling of the HP
 * screen over the terminal's line store, which the base class holds as dataSource. Each move
 * follows the same order: echo is suppressed, a shown text cursor is hidden and auto repaint is
 * turned off, the screen scrolls, and then the saved states are restored in reverse. After every
 * event the softkey controller redraws the cursor position indicator, even when nothing scrolled.
 */
package ralbetro.TeemWorld.terminal;

import java.awt.Container;

import ralbetro.TeemWorld.Display.Cursor;
import ralbetro.TeemWorld.Display.ScrollListener;
import ralbetro.TeemWorld.Display.ScrollPanel;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

public class TerminalScrollPanel extends ScrollPanel implements ScrollListener {
	private HpTerminal terminal;
	private HpEmulator cursor;

	public TerminalScrollPanel(TeemWorldApp app, HpTerminal terminal, Container parent) {
		super(app, parent, terminal.getLineStore());
		super.setListener(this);
		this.terminal = terminal;
		cursor = terminal.getScreen();
		}

		/**
		 * Scrolls back one line only while getCursorX is above 0.
		 */
		public void onUnitDecrement() {
			if (dataSource.getCursorX() > 0) {
				boolean state = cursor.setNoEcho(true);
				Cursor cur = terminal.getApp().getEmulation().getTextCursor();
				boolean blink = (cur == null) ? false : cur.show(false);
				boolean update = terminal.setAutoRepaint(false);
				cursor.rollDown(1);
				cursor.setNoEcho(state);
				if (blink) cur.show(true);
				terminal.setAutoRepaint(update);
			}
			terminal.getSoftKeys().refreshCursorStatus();
		}
	
	/**
	 * Scrolls forward one line only while the position is below linesPerSlot minus the split row.
	 */
	public void onUnitIncrement() {
		int line = dataSource.getCursorX();
		int home = dataSource.getSplitRow();
		if (line < (dataSource.getLinesPerSlot() - home)) {
			boolean state = cursor.setNoEcho(true);
			Cursor cur = terminal.getApp().getEmulation().getTextCursor();
			boolean blink = (cur == null) ? false : cur.show(false);
			boolean update = terminal.setAutoRepaint(false);
			cursor.pageDownLines(1);
			cursor.setNoEcho(state);
			if (blink) cur.show(true);
			terminal.setAutoRepaint(update);
		}
		terminal.getSoftKeys().refreshCursorStatus();
	}

	public void onBlockDecrement() {
		boolean state = cursor.setNoEcho(true);
		Cursor cur = terminal.getApp().getEmulation().getTextCursor();
		boolean blink = (cur == null) ? false : cur.show(false);
		boolean update = terminal.setAutoRepaint(false);
		cursor.pageUp();
		cursor.setNoEcho(state);
		if (blink) cur.show(true);
		terminal.setAutoRepaint(update);
		terminal.getSoftKeys().refreshCursorStatus();
	}

	public void onBlockIncrement() {
		boolean state = cursor.setNoEcho(true);
		Cursor cur = terminal.getApp().getEmulation().getTextCursor();
		boolean blink = (cur == null) ? false : cur.show(false);
		boolean update = terminal.setAutoRepaint(false);
		cursor.pageDown();
		cursor.setNoEcho(state);
		if (blink) cur.show(true);
		terminal.setAutoRepaint(update);
		terminal.getSoftKeys().refreshCursorStatus();
	}
	
	/**
	 * Ignores targets outside 0 to linesPerSlot, or equal to the current position, then scrolls by
	 * the difference. From position 10, a target of 14 pages down 4 lines and a target of 7 rolls
	 * down 3.
	 */
	public void onTrack(int newpos) {
		int line = dataSource.getCursorX();
		int home = dataSource.getSplitRow();
		int last = dataSource.getLinesPerSlot();
		if ((newpos >= 0) && (newpos <= last) && (newpos != line)) {
			boolean state = cursor.setNoEcho(true);
			Cursor cur = terminal.getApp().getEmulation().getTextCursor();
			boolean blink = (cur == null) ? false : cur.show(false);
			boolean update = terminal.setAutoRepaint(false);
			if (newpos > line) {
				cursor.pageDownLines(newpos - line);
			}
			else cursor.rollDown(line - newpos);
			cursor.setNoEcho(state);
			if (blink) cur.show(true);
			terminal.setAutoRepaint(update);
		}
		terminal.getSoftKeys().refreshCursorStatus();
	}

	/**
	 * When the marked row is at or past the split row, the inherited update gets the current
	 * position, the split row and a range ending one past the marked row; otherwise it gets fixed
	 * values.
	 */
	public void update(boolean reset) {
		int line = dataSource.getCursorX();
		int home = dataSource.getSplitRow();
		int last = dataSource.getLinesPerSlot();
		int last2 = cursor.markedRowIndex();
		if (last2 >= home)
			update(line, home, 0, last2 + 1, 1, home, reset, true, true);
		else
			update(0, 1, 0, 1, 1, 10, reset, true, false);
	}
}
