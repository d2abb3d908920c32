/*
 * Prints terminal screen content and host data to a printer whose bytes print discards, and
 * reports each job to the host as an 'S' or 'F' character queued on the serial link. The print*
 * methods walk display lines and turn cell attributes into escape sequences and characters.
 * bufferChar holds passed-through host data until the escape character ends it. start and
 * receiveChar count incoming characters and report when the count is reached. attach must run
 * first, since it fetches the serial link, screen, line store and styler that every path uses.
 */
package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.utils.ByteBuffer;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

public class PrintEngine {
	/**
	 * Job type, kept in type; printRow reads it to pick the line source, to decide whether
	 * attributes are emitted, and to decide whether each row ends with CR LF and a status
	 * character.
	 */
	private static final int TYPE_SINGLE = 0;
	private static final int TYPE_PAGE = 1;
	private static final int TYPE_FORWARD = 2;
	private static final int TYPE_REVERSE = 3;
	private static final int TYPE_LINE = 4;
	
	private boolean autoLineFeed;
	private int escapeChar;
	private boolean boldMode;
	private boolean doubleHeight;
	private boolean doubleWidth;
	private boolean underlineMode;
	private boolean wrapEnabled;
	private boolean attributes;
	private boolean echoEnabled;
	private boolean printing;
	private boolean formFeedAllowed;
	private boolean buffering;
	private ByteBuffer outBuffer;
	private boolean succeeded;
	private boolean paused;

	/**
	 * Counting state for start, advance and receiveChar; waitingForAck holds off counting until
	 * the host sends ENQ.
	 */
	private boolean active;
	private boolean hasLimit;
	private int count;
	private int index;
	private boolean waitingForAck;
	private int type;
	
	private HpTerminal context;
	private Transfer output;
	private HpEmulator cursor;
	private ColourLine lines;
	private ScreenRenderer charMapper;
	private TerminalKeyHandler helper;
	
	public PrintEngine(HpTerminal context) {
		this.context = context;
		outBuffer = new ByteBuffer();
	}
	
	public void attach() {
		output = context.getSerialLink();
		cursor = context.getScreen();
		lines = context.getLineStore();
		charMapper = context.getTextStyler();
	}
	
	/**
	 * A total of -1 means no limit and is counted as 256 characters. Counting starts paused for an
	 * ENQ when the serial link reports the keyboard locked.
	 */
	public void start(int total) {
		hasLimit = (total != -1);
		if (!hasLimit) total = 256;
		count = total;
		index = 0;
		active = true;
		
		waitingForAck = output.isKeyboardLocked();
	}
	
	public boolean isActive() {return active;}
	
	public void stop() {active = false;}
	
	/**
	 * Counts one character; reaching count, as on the third call after start(3), ends the session
	 * and queues the status character.
	 */
	private void advance(char c) {
		if (++index >= count) {
			active = false;
			output.queueChar(succeeded ? 'S' : 'F');
		}
	}
	
	/**
	 * Returns the cursor to column 0 and tells a print loop whether to stop. Above the marked row
	 * it scrolls one line and returns false. Otherwise it homes the cursor unless the line store
	 * is already at its scroll limit, and returns true.
	 */
	private boolean advanceRow() {
		cursor.moveCursor(cursor.getCursorRow(true), 0, true);
		if (cursor.getCursorRow(true) < cursor.markedRowIndex()) {
			cursor.linefeedScroll();
			return false;
		}
		if (lines.getCursorX() != lines.getScrollLimit())
			cursor.homeCursor();
		return true;
	}

	/**
	 * Bit 0x40000000 chooses between ESC ) B followed by SO and a plain SI. Bit 0x40000 emits ESC
	 * [ or ESC ]. Bit 0x80000 emits ESC & d, an optional s, and then 64 plus a four-bit value;
	 * with bits 0x8000000 and 0x2000000 set, that value is 5, giving 'E'.
	 */
	private void emitAttributes(int attributes) {
		if (!this.attributes)
			return;
		
		if ((attributes & 0x40000000) != 0) {
			if ((attributes & 0x100000) != 0) {
				emitEscape(')');
				print('B');
				print((char) 14);
			}
			else print((char) 15);
		}
		
		if ((attributes & 0x40000) != 0) {
			if ((attributes & 0x200000) != 0)
				emitEscape('[');
			else
				emitEscape(']');
		}
		
		if ((attributes & 0x80000) != 0) {
			emitEscape('&');
			print('d');
			if ((attributes & 0x10000000) != 0)
				print('s');
			
			int data = 0;
			if ((attributes & 0x8000000) != 0) data |= 1;
			if ((attributes & 0x4000000) != 0) data |= 2;
			if ((attributes & 0x2000000) != 0) data |= 4;
			if ((attributes & 0x1000000) != 0) data |= 8;
			print((char) (data | 64));
		}
	}
	
	private void emitEscape(char c) {
		print((char) 27);
		print(c);
	}
	
	/**
	 * succeeded follows printing, so a job starts as succeeded and the flag drops when printing
	 * ends; each print call sets it again.
	 */
	public void setPrinting(boolean printing) {this.printing = printing; succeeded = printing;}

	public boolean isPrinting() {return printing;}

	/**
	 * Prints from the cursor row toward the last stored line and stops after the first row for
	 * which advanceRow returns true.
	 */
	public void printForward() {
		setPrinting(true);
		type = TYPE_FORWARD;
		int start = cursor.getCursorRow(true);
		int end = lines.getLineCount() - 1;
		for (int i = start; i <= end; i++) {
			printRow(i);
			if (advanceRow()) break;
		}
		output.queueChar(succeeded ? 'S' : 'F');
		setPrinting(false);
	}
	
	public void printSingle() {
		setPrinting(true);
		type = TYPE_SINGLE;
		printRow(cursor.getCursorRow(true));
		advanceRow();
		output.queueChar(succeeded ? 'S' : 'F');
		setPrinting(false);
	}
	
	/**
	 * Pages down and returns to column 0, then runs the same row loop as printForward.
	 */
	public void printReverse() {
		setPrinting(true);
		cursor.pageDown();
		cursor.moveCursor(cursor.getCursorRow(true), 0, true);
		type = TYPE_REVERSE;
		int start = cursor.getCursorRow(true);
		int end = lines.getLineCount() - 1;
		for (int i = start; i <= end; i++) {
			printRow(i);
			if (advanceRow()) break;
		}
		output.queueChar(succeeded ? 'S' : 'F');
		setPrinting(false);
	}
	
	/**
	 * Starts at getCursorRow(false) and ends at the terminal's last row; with the page type,
	 * printRow fetches lines differently.
	 */
	public void printPage() {
		setPrinting(true);
		type = TYPE_PAGE;
		int start = cursor.getCursorRow(false);
		int end = context.getRows() - 1;
		for (int i = start; i <= end; i++) {
			printRow(i);
			if (advanceRow()) break;
		}
		output.queueChar(succeeded ? 'S' : 'F');
		setPrinting(false);
	}
	
	/**
	 * Rows without flag 0x20 print nothing. The attribute word is sticky: a cell whose attributes
	 * touch 0x700c0000 replaces it, and later cells reuse it. A NUL cell ends the row, codes 128
	 * to 159 print as spaces, and form feeds are dropped unless allowed.
	 */
	public void printRow(int row) {
		DisplayLine line = lines.getLine(row, type != TYPE_PAGE);
		if ((line.getFlags() & 0x20) == 0)
			return;
		int end = context.getColumns() - 1;
		int attributes = 0x00000000;
		for (int i = 0; i <= end; i++) {
			DisplayCell cell = line.getCell(i);
			if ((cell.getAttributes() & 0x700c0000) != 0)
				attributes = cell.getAttributes();
			char c = cell.getCharacter();
			if (c == 0) break;
			if (type != TYPE_LINE)
				emitAttributes(attributes);
			if (c >= 128 && c <= 159) c = ' ';
			if (c == '\f' && (formFeedAllowed == false)) continue;
			print(charMapper.mapGraphicsChar(c, cell, attributes));
		}
		if (type == TYPE_LINE) {
			print((char) 0x0D);
			print((char) 0x0A);
			output.queueChar(succeeded ? 'S' : 'F');
		}
	}
	
	public void printFormFeed() {
		setPrinting(true);
		print((char) 0x0C);
		output.queueChar(succeeded ? 'S' : 'F');
		setPrinting(false);
	}
	
	/**
	 * Emits one CR LF pair per count, so 3 gives three pairs and 0 gives none.
	 */
	public void printBlankLines(int count) {
		setPrinting(true);
		while (count-- != 0) {
			print((char) 0x0D);
			print((char) 0x0A);
		}
		output.queueChar(succeeded ? 'S' : 'F');
		setPrinting(false);
	}
	
	public void skipPage() {
		printFormFeed();
	}
	
	public void setEscapeChar(int c) {escapeChar = c;}
	public int getEscapeChar() {return escapeChar;}
	
	/**
	 * Acts only on a change. Enabling is refused while buffering; otherwise it switches printRow
	 * to line mode, and printing then follows the resulting flag.
	 */
	public void setDoubleWidth(boolean doubleWidth) {
		if (this.doubleWidth != doubleWidth) {
			if (doubleWidth && (buffering == false)) {
				this.doubleWidth = true;
				type = TYPE_LINE;
			}
			else this.doubleWidth = false;
			setPrinting(this.doubleWidth);
		}
	}
	public boolean isDoubleWidth() {return doubleWidth;}
	
	/**
	 * Mirrors setDoubleWidth for double height, sharing the same line mode.
	 */
	public void setDoubleHeight(boolean doubleHeight) {
		if (this.doubleHeight != doubleHeight) {
			if (doubleHeight && (buffering == false)) {
				this.doubleHeight = true;
				type = TYPE_LINE;
			}
			else this.doubleHeight = false;
			setPrinting(this.doubleHeight);
		}
	}
	
	public boolean isDoubleHeight() {return doubleHeight;}
	
	/**
	 * A change takes effect only while the terminal is repainting. Ending buffering flushes what
	 * is held, queues the status character and clears the escape character.
	 */
	public void setBuffering(boolean buffering) {
		if ((this.buffering != buffering) && (context.isRepainting())) {
			this.buffering = buffering;
			if (buffering) {
				outBuffer = new ByteBuffer();
				setPrinting(true);
			}
			else {
				flushBuffer();
				output.queueChar(succeeded ? 'S' : 'F');
				setPrinting(false);
				escapeChar = 0;
			}
		}
	}
	
	public boolean isBuffering() {return buffering;}
	
	/**
	 * A nonzero escape character ends buffering instead of being stored. Other characters keep
	 * only their low eight bits and are flushed at a newline or once 256 bytes are held.
	 */
	public void bufferChar(char c) {
		if (escapeChar != 0 && c == (char) escapeChar)
			setBuffering(false);
		else {
			outBuffer.append((byte) c);
			if ((c == '\n') || (((outBuffer.getBytes()).length) >= 256)) {
				flushBuffer();
			}
		}
	}

	private void flushBuffer() {
		if (outBuffer != null)
			print(outBuffer.getBytes());
		outBuffer = new ByteBuffer();
	}
	
	public void setAutoLineFeed(boolean autoLineFeed) {this.autoLineFeed = autoLineFeed;}
	public boolean isAutoLineFeed() {return autoLineFeed;}
	
	public void setWrapEnabled(boolean wrapEnabled) {this.wrapEnabled = wrapEnabled;}
	public boolean isWrapEnabled() {return wrapEnabled;}
	
	public void setAttributes(boolean attributes) {this.attributes = attributes;}
	public boolean getAttributes() {return attributes;}
	
	public void setFormFeedAllowed(boolean formFeedAllowed) {this.formFeedAllowed = formFeedAllowed;}
	public boolean isFormFeedAllowed() {return formFeedAllowed;}
	
	public void setEchoEnabled(boolean echoEnabled) {this.echoEnabled = echoEnabled;}
	public boolean isEchoEnabled() {return echoEnabled;}
	
	/**
	 * Without a limit, ENQ is answered with an ACK while waiting and other characters are counted;
	 * when not waiting, NUL and DEL are ignored. With a limit, only ENQ matters until it arrives
	 * and clears the wait, and every later character is counted.
	 */
	public void receiveChar(char c) {
		if (hasLimit == false) {
			if (waitingForAck) {
				if (c == 0x05) output.sendAck();
				else advance(c);
			}
			else if ((c != 0) && (c != 0x7F))
				advance(c);
		}
		else {
			if (waitingForAck) {
				if (c == 0x05) {
					waitingForAck = false;
					output.sendAck();
				}
			}
			else advance(c);
		}
	}
	
	// output is discarded; only success is recorded
	private void print(char c) {succeeded = true;}
	
	private void print(byte[]c) {succeeded = true;}
}
