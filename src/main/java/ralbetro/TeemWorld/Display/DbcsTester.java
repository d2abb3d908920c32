/*
 * Draws tables on a TerminalCanvas showing which byte sequences the active character set converter
 * decodes, or streams a file's raw bytes to the terminal. start() launches a worker thread whose
 * run() either copies the file or scans byte ranges chosen by the converter's width and type. Each
 * scan goes through scanRange, which calls dumpTable once per page. testBytes draws only the pages
 * named by a hex string, on the caller's thread. The flags running, paused and showCodes and the
 * field thread are shared between callers and the scan loops; stop() clears running so the loops
 * end early.
 */
package ralbetro.TeemWorld.Display;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ralbetro.TeemWorld.Cjkv.EucJpConverter;
import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Cjkv.Utf8Handler;
import ralbetro.TeemWorld.Emulator.FontTable;

class DbcsTester implements Runnable
{
	private Thread thread;
	/**
	 * Cleared by stop(); every scan and file loop tests it, and the scan loops also require thread
	 * to be non-null.
	 */
	private boolean running;
	private boolean unusedFlag;
	private boolean unusedFlag2;
	/**
	 * While true, scanRange keeps waiting in one-second steps on a table that showed visible
	 * characters.
	 */
	private boolean paused;
	private boolean showCodes;
	private String filePath;
	private String hexInput;
	/**
	 * Trail byte of the table last drawn by scanRange; -1 until a scan runs.
	 */
	private int currentByte;
	private int leadByte;
	private TerminalCanvas screen;
	/**
	 * Emulation id read once at construction; the value 1 selects the ESC & forms in
	 * writeAttribute and writeMode.
	 */
	private int terminalMode;

	public DbcsTester(TerminalCanvas aabs)
	{
		leadByte = 0;
		currentByte = -1;
		screen = aabs;
		terminalMode = aabs.getEmulationId();
	} // DbcsTester()

	/**
	 * The thread is created but not started; it and running are set only so scanRange's loop
	 * conditions pass while drawing on this thread.
	 */
	public void testBytes(String s)
	{
		hexInput = new String(s);

		// A leading zero evens the length, so "1a2" becomes "01a2" and yields bytes 0x01 and 0xA2.
		if (hexInput.length() % 2 != 0)
			hexInput = (new StringBuffer("0")).append(hexInput).toString();

		// parse the hex string two digits at a time into byte values
		char bytes[] = new char[hexInput.length() / 2];
		int i = 0;
		int j = 0;

		while (i < hexInput.length())
		{
			String s1 = String.valueOf(hexInput.charAt(i));
			s1 = (new StringBuffer(String.valueOf(s1))).append(hexInput.charAt(i + 1)).toString();

			try
			{
				bytes[j++] = (char)Integer.parseInt(s1, 16);
				i += 2;
			}
			catch (NumberFormatException nfe)
			{
				// Any pair that is not hex ends the test before anything is drawn.
				return;
			}
		}

		TerminalBase output = screen.getHelper();
		CharacterSet charset = screen.getCharacterSets().getConverter();
		int width = charset.getWidth();
		thread = new Thread(this, "DbcsTester Thread");
		running = true;

		// For converters wider than two bytes, one byte is drawn as a trail with no lead, and two
		// bytes as lead then trail.
		if (width > 2)
		{
			if (charset instanceof EucJpConverter)
			{
				if (bytes.length == 1)
					scanRange(output, charset, width, 0, bytes[0], bytes[0]);
				else
					if (bytes.length == 2)
						scanRange(output, charset, width, bytes[0], bytes[1], bytes[1]);
			}
			else
				if (charset instanceof Utf8Handler)
				{
					if (bytes.length == 1)
						scanRange(output, charset, width, 0, bytes[0], bytes[0]);
					else
						if (bytes.length == 2)
							scanRange(output, charset, width, bytes[0], bytes[1], bytes[1]);
				}
		}
		else
			if (width > 1 && bytes.length == 1)
				scanRange(output, charset, width, 0, bytes[0], bytes[0]);
			else
			{
				thread = null;
				running = false;
				return;
			}
	} // testBytes()

	// Draws a table of all characters for the given lead/trail bytes;
	// returns true if any of them decoded to something other than a blank.
	private boolean dumpTable(TerminalBase output, CharacterSet charset, int width, int lead, int trail)
	{
		boolean valid = false;

		// For two-byte charsets, where trail holds the page's lead byte, a lead byte the charset
		// rejects skips the whole table without drawing it.
		if (width == 2)
			if (!charset.isLeadByte((char)trail))
				return false;

		// Refreshes the screen, writes the mode sequence with enabled false, resets the attribute
		// and indents before the header.
		screen.refresh();
		writeMode(output, false);
		writeAttribute(output, false);
		writeGap(output);

		String s;

		// The header shows the lead as two hex digits, or blanks when it is 0, then the trail, so
		// trail 0xA1 gives "A1".
		if (lead != 0)
		{
			s = Integer.toHexString(lead);

			if (s.length() == 1)
				s = (new StringBuffer("0")).append(s).toString();

			output.writeChar(Character.toUpperCase(s.charAt(0)), false);
			output.writeChar(Character.toUpperCase(s.charAt(1)), false);
		}
		else
			writeGap(output);

		s = Integer.toHexString(trail);

		if (s.length() == 1)
			s = (new StringBuffer("0")).append(s).toString();

		output.writeChar(Character.toUpperCase(s.charAt(0)), false);
		output.writeChar(Character.toUpperCase(s.charAt(1)), false);
		writeAttribute(output, true);
		output.writeChar(' ', false);

		for (int i = 0; i < 16; i++)
		{
			output.writeChar(' ', false);
			output.writeChar('0', false);

			// Column labels are built from ASCII codes: 48 + i gives '0'–'9' and 65 + (i - 10)
			// gives 'A'–'F', so i = 11 prints "0B".
			if (i <= 9)
				output.writeChar((char)(48 + i), false);
			else
				output.writeChar((char)(65 + (i - 10)), false);

			if (i < 15)
				output.writeChar(' ', false);
		}

		// Rows start at 0x40 and step by 16 until 0xF0, giving 12 rows that cover cell bytes
		// 0x40–0xFF; each label is always two hex digits.
		int row = 64;
		newLine(output);
		int x = screen.getCursorX();
		int y = 0;
		writeAttribute(output, false);
		// Sized to the converter width and reused for every cell; with Utf8Handler and no lead,
		// map[2] stays zero.
		char map[] = new char[width];
		FontTable metrics = screen.getFontMetrics();

		for (;;)
		{
			output.writeChar('\r', true);
			writeIndent(output);
			String rowString = Integer.toHexString(row);
			writeAttribute(output, true);
			output.writeChar(Character.toUpperCase(rowString.charAt(0)), false);
			output.writeChar(Character.toUpperCase(rowString.charAt(1)), false);
			writeAttribute(output, false);
			output.writeChar(' ', false);

			for (int i = 0; i < 16; i++)
			{
				output.writeChar(' ', false);

				// Each charset takes its bytes in a different order. Width 2 and EucJpConverter put the cell
				// byte first, while Utf8Handler puts it last.
				if (width == 2)
				{
					map[1] = (char)trail;
					map[0] = (char)(row + i);
				}
				else
				{
					if (charset instanceof Utf8Handler)
					{
						if (lead != 0)
						{
							map[0] = (char)lead;
							map[1] = (char)trail;
							map[2] = (char)(row + i);
						}
						else
						{
							map[0] = (char)trail;
							map[1] = (char)(row + i);
						}
					}
					else
						if (charset instanceof EucJpConverter)
						{
							map[2] = (char)lead;
							map[1] = (char)trail;
							map[0] = (char)(row + i);
						}
				}

				int cp;

				// 65533 is U+FFFD, the replacement character; such cells become a blank gap, while
				// others echo the raw bytes so the terminal renders the glyph itself.
				if ((cp = charset.decodeSequence(map)) != 65533)
				{
					if (width > 2 && lead != 0)
						output.writeChar((char)lead, false);

					output.writeChar((char)trail, false);
					output.writeChar((char)(row + i), false);

					// Narrow glyphs get a trailing space so every cell fills two columns, like a
					// wide glyph.
					if (!metrics.isWide((char)cp))
						output.writeChar(' ', false);

					if (showCodes)
					{
						s = Integer.toHexString(cp);

						while (s.length() < 4)
							s = (new StringBuffer("0")).append(s).toString();

						x = screen.getCursorX();
						y = screen.getCursorY();
						// Draws the code point, padded to four hex digits, three lines up and one
						// column right. Odd columns use reverse video so neighbouring codes stay
						// apart.
						screen.setCursorPosition(x + 1, y - 3);
						writeAttribute(output, (i % 2 != 0));

						for (int j = 0; j < 4; j++)
							output.writeChar(s.charAt(j), false);

						screen.setCursorPosition(x, y);
						writeAttribute(output, false);
					}

					// 12288 is U+3000, the ideographic space; a table holding only such blanks
					// does not count as having visible characters.
					if (cp != 12288)
						valid = true;
				}
				else
					writeGap(output);

				if (i < 15)
					output.writeChar(' ', false);
			} // for i

			// Between rows, writes a line with a reversed gap under the row label; the last row,
			// 0xF0, ends the loop.
			if (row != 240)
			{
				screen.setCursorPosition(x, 0);
				newLine(output);
				writeIndent(output);
				writeAttribute(output, true);
				writeGap(output);
				writeAttribute(output, false);
				newLine(output);
				x = screen.getCursorX();
				row += 16;
				continue;
			}

			break;
		} // forever

		output.redraw();
		return valid;
	} // dumpTable()

	/**
	 * Reports the thread field, not the running flag.
	 */
	public boolean isRunning()
	{
		return thread != null;
	} // isRunning()

	public void togglePause()
	{
		paused = !paused;
	} // togglePause()

	/**
	 * Redraws the current table at once on the calling thread, using the stored lead and trail
	 * bytes.
	 */
	public void toggleCodes()
	{
		showCodes = !showCodes;
		CharacterSet charset = screen.getCharacterSets().getConverter();
		int width = charset.getWidth();
		dumpTable(screen.getHelper(), charset, width, leadByte, currentByte);
	} // toggleCodes()

	/**
	 * Draws tables for trail bytes trail_start to trail_finish inclusive. After a table with
	 * visible characters it waits at least one second, longer while paused; empty tables pass with
	 * no wait.
	 */
	private void scanRange(TerminalBase output, CharacterSet charset, int width, int lead, int trail_start, int trail_finish)
	{
		leadByte = lead;
		currentByte = trail_start;

		while (currentByte <= trail_finish && running && thread != null)
		{
			if (dumpTable(output, charset, width, lead, currentByte))
			{
				while (running && thread != null)
				{
					try
					{
						Thread.sleep(1000L);
					}
					catch (InterruptedException ie) {}

					if (!paused)
						break;
				}

			}

			currentByte++;
		}

		// The range end is stored even after an early stop, so toggleCodes redraws the final table
		// of the range.
		currentByte = trail_finish;
	} // scanRange()

	private void writeAttribute(TerminalBase output, boolean reverse)
	{
		// Mode 1 uses ESC & d B for reverse and ESC & d @ for normal; other modes use ESC [ 7 m
		// and ESC [ m.
		if (terminalMode == 1)
		{
			output.writeChar('\033', false);
			output.writeChar('&', false);
			output.writeChar('d', false);

			if (reverse)
				output.writeChar('B', false);
			else
				output.writeChar('@', false);
		}
		else
		{
			output.writeChar('\033', false);
			output.writeChar('[', false);

			if (reverse)
				output.writeChar('7', false);

			output.writeChar('m', false);
		}
	} // writeAttribute()

	private void writeMode(TerminalBase output, boolean enabled)
	{
		// Mode 1 writes ESC & s 0 C or ESC & s 1 C; others write ESC [ ? 7 h or l, the DEC
		// auto-wrap setting.
		if (terminalMode == 1)
		{
			output.writeChar('\033', false);
			output.writeChar('&', false);
			output.writeChar('s', false);

			if (enabled)
				output.writeChar('0', false);
			else
				output.writeChar('1', false);

			output.writeChar('C', false);
		}
		else
		{
			output.writeChar('\033', false);
			output.writeChar('[', false);
			output.writeChar('?', false);
			output.writeChar('7', false);

			if (enabled)
				output.writeChar('h', false);
			else
				output.writeChar('l', false);
		}
	} // writeMode()

	private void writeIndent(TerminalBase output)
	{
		writeGap(output);
		writeGap(output);
	} // writeIndent()

	private void writeGap(TerminalBase output)
	{
		output.writeChar(' ', false);
		output.writeChar(' ', false);
	} // writeGap()

	private void newLine(TerminalBase output)
	{
		output.writeChar('\r', false);
		// Only the line feed is written with the flush flag set.
		output.writeChar('\n', true);
	} // newLine()

	public void run()
	{
		int count = 0;
		TerminalBase output = screen.getHelper();

		if (filePath != null)
		{
			try
			{
				FileInputStream file = new FileInputStream(filePath);
				int i;

				while (running && (i = file.read()) != -1)
				{
					// Flushes on writes 1024, 2048 and so on, then pauses 1.25 seconds; open and
					// read errors end the copy silently.
					boolean flush = (count > 0) && (count % 1024 == 0);
					output.writeChar((char)i, flush);
					count++;

					if (flush)
					{
						try
						{
							Thread.sleep(1250L);
						}
						catch (InterruptedException ie) {}
					}
				} // while

				file.close();
				output.redraw();
			}
			catch (FileNotFoundException fnfe) {}
			catch (IOException ioe) {}
		}
		else
		{
			CharacterSet charset = screen.getCharacterSets().getConverter();
			int width = charset.getWidth();

			if (width > 2)
			{
				if (charset instanceof EucJpConverter)
				{
					// 142 and 143 are 0x8E and 0x8F: page 0x8E is drawn first, then 0xA1–0xFE with
					// no lead, then the same range under lead 0x8F.
					if (running && thread != null)
						scanRange(output, charset, width, 0, 142, 142);

					if (running && thread != null)
						scanRange(output, charset, width, 0, 161, 254);

					if (running && thread != null)
						scanRange(output, charset, width, 143, 161, 254);
				}
				else
					if (charset instanceof Utf8Handler)
					{
						// Trails 0xC0–0xEF with no lead come first, then each lead 0xE0–0xEF with
						// trails 0x80–0xBF.
						if (running && thread != null)
							scanRange(output, charset, width, 0, 192, 239);

						for (int lead = 224; lead <= 239; lead++)
						{
							if (!running || thread == null)
								break;

							scanRange(output, charset, width, lead, 128, 191);
						}
					}
			}
			else
				if (width > 1)
					if (running && thread != null)
						scanRange(output, charset, width, 0, 128, 255);
		} // else

		filePath = null;
		// Clearing thread makes isRunning report false once the worker finishes.
		thread = null;
	} // run()

	public void start()
	{
		// A second call does nothing while a worker is running or a thread is set.
		if (!running && thread == null)
		{
			thread = new Thread(this, "DbcsTester Thread");
			running = true;
			thread.start();
		}
	} // start()

	public void start(String fileName)
	{
		// run() reads this path instead of scanning, then clears it when done.
		filePath = new String(fileName);
		start();
	} // start()

	public void stop()
	{
		if (running || thread != null)
		{
			// Clears running and sleeps 100 ms instead of joining the thread; the screen is
			// refreshed whether or not a test was active.
			running = false;

			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ie) {}
		}

		screen.refresh();
	} // stop()

} // class DbcsTester
