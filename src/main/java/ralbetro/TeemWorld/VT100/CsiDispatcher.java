/*
 * Finishes a CSI escape sequence: each character goes to the shared CsiParamParser, and once it
 * reports a final character, that character picks an action on the terminal's emulator or tab-stop
 * object. The action reads the parser's codes, fillChars and repeatCount. Most cases act only when
 * the first parameter's fill character is a space, so a sequence whose first parameter carries a
 * private marker such as '?' is dropped silently. The parser is passed in by the caller, so its
 * collected state is shared with whoever built it.
 */
package ralbetro.TeemWorld.VT100;

/**
 * Executes a complete CSI escape sequence on the terminal's emulator
 * once the final character has been received.
 */
public class CsiDispatcher extends EscapeState {

	public CsiDispatcher(VT100Terminal2 term, CsiParamParser buffer) {
		super(term, buffer);
	}

	/**
	 * Returns this while the parser still wants characters, and returns null right after the final
	 * character has been handled, whether or not any case matched it.
	 */
	public EscapeState next(char c) {

		if (escapeBuffer.handleChar(c)) {
			// Complete escape sequence received; take appropriate action
			switch (c) {
				
				case 'A':
					// Cursor Up
					if (escapeBuffer.fillChars[0] == ' ') {
						// A missing or zero count means one line, so ESC[A moves up 1 and ESC[3A
						// moves up 3; cases B, C and D use the same default.
						terminal.getEmulator2().cursorUp((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
				
				case 'B':
					// Cursor Down
					if (escapeBuffer.fillChars[0] == ' ') {
						terminal.getEmulator2().cursorDown((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
					
				case 'C':
					// Cursor Right
					if (escapeBuffer.fillChars[0] == ' ') {
						terminal.getEmulator2().cursorRight((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
					
				case 'D':
					// Cursor Left
					if (escapeBuffer.fillChars[0] == ' ') {
						terminal.getEmulator2().cursorLeft((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
					
				case 'H':
					// Move cursor to position
					if (escapeBuffer.fillChars[0] == ' ') {
						// Parameters are 1-based and the emulator is 0-based, with zero treated as
						// 1: ESC[5;10H gives row 4 and column 9.
						int row = (escapeBuffer.codes[0] == 0) ? 0 : (escapeBuffer.codes[0] - 1);
						int col = (escapeBuffer.codes[1] == 0) ? 0 : (escapeBuffer.codes[1] - 1);
						terminal.getEmulator2().setCursorPosition(row, col);
					}
					break;
					
				case 'J':
					// Erase Screen
					if (escapeBuffer.fillChars[0] == ' ') {
						// 0 erases below, 1 above and 2 the whole screen; any other value does
						// nothing.
						switch (escapeBuffer.codes[0]) {
							case 0: terminal.getEmulator2().eraseBelow(); break;
							case 2: terminal.getEmulator2().eraseScreen(); break;
							case 1: terminal.getEmulator2().eraseAbove(); break;
						}
					}
					break;

				case 'K':
					// Erase Line
					if (escapeBuffer.fillChars[0] == ' ') {
						// 0 erases to the line end, 1 to the line start and 2 the whole line;
						// other values are ignored.
						switch(escapeBuffer.codes[0]) {
							case 0: terminal.getEmulator2().eraseToLineEnd(); break;
							case 2: terminal.getEmulator2().clearCurrentLine(); break;
							case 1: terminal.getEmulator2().eraseToLineStart(); break;
						}
					}
					break;

				case 'f':
					// Move cursor to position
					if (escapeBuffer.fillChars[0] == ' ') {
						// Same conversion as 'H', so ESC[f and ESC[H both home the cursor to 0,0.
						int row = (escapeBuffer.codes[0] == 0) ? 0 : (escapeBuffer.codes[0] - 1);
						int col = (escapeBuffer.codes[1] == 0) ? 0 : (escapeBuffer.codes[1] - 1);
						terminal.getEmulator2().setCursorPosition(row, col);
					}
					break;
					
				case 'g':
					// Clear Tabs
					if (escapeBuffer.fillChars[0] == ' ') {
						switch (escapeBuffer.codes[0]) {
							// Only codes 0 and 3 act, choosing the boolean passed to
							// clearAllTabStops.
							case 0: terminal.getEmulator2().clearAllTabStops(false); break;
							case 3: terminal.getEmulator2().clearAllTabStops(true); break;
						}
					}
					break;
					
				case 'x':
					// Request Terminal Parameters
					if (escapeBuffer.fillChars[0] == ' ') {
						// Every parameter is handled in order, so ESC[0;1x runs both cases and
						// sends the parameters twice.
						for (int i = 0; i < escapeBuffer.repeatCount; i++) {
							switch (escapeBuffer.codes[i]) {
								case 0:  terminal.getEmulator2().setVt52Mode(true);
								         terminal.getTabStops().sendTerminalParameters();
									break;
								case 1:  terminal.getEmulator2().setVt52Mode(false);
										 terminal.getTabStops().sendTerminalParameters();
									break;
							}
						}
					}
					break;
					
				case 'c':
					// Send Device Attributes
					terminal.getTabStops().sendPrimaryDeviceAttributes();
					break;
					
				case 'm':
					// Select Character Attributes
					if (escapeBuffer.fillChars[0] == ' ')
					{
						// Each parameter is applied in turn, so ESC[1;4m makes two setCurrentFlags
						// calls, while a 0 calls setCurrentAttributes instead.
						for (int i = 0; i < escapeBuffer.repeatCount; i++)
						{
							switch (escapeBuffer.codes[i])
							{
								case 0:  terminal.getEmulator2().setCurrentAttributes(0x0F000000);
									break;
								case 1:  terminal.getEmulator2().setCurrentFlags(0x01000000);
									break;
								case 4:  terminal.getEmulator2().setCurrentFlags(0x02000000);
									break;
								case 5:  terminal.getEmulator2().setCurrentFlags(0x08000000);
									break;
								case 7:  terminal.getEmulator2().setCurrentFlags(0x04000000);
									break;
							}
						}
					}
					break;
					
				case 'n':
					// Device Status Report
					if (escapeBuffer.fillChars[0] == ' ') {
						switch (escapeBuffer.codes[0]) {
							// 5 asks for a status reply and 6 for a cursor-position reply; other
							// codes send nothing.
							case 5: terminal.getTabStops().sendDeviceOkStatus(); break;
							case 6: terminal.getTabStops().sendCursorPosition(); break;
						}
					}
					break;
					
				case 'q':
					// Load LEDs (parameters are ignored)
					if (escapeBuffer.fillChars[0] == ' ') {
						// The loop consumes the parameters but every value falls to an empty
						// default.
						for (int i = 0; i < escapeBuffer.repeatCount; i++) {
							switch (escapeBuffer.codes[i]) {
								default:
									break;
							}
						}
					}
					break;
					
				case 'h':
					// Set Mode
					for (int i = 0; i < escapeBuffer.repeatCount; i++) {
						// The marker checked is fillChars[0], the one read before the first ';',
						// so ESC[?3;7h applies '?' to both 3 and 7, giving 132 columns and
						// auto-wrap.
						switch (escapeBuffer.fillChars[0]) {
							case ' ':
								// The break after this inner switch keeps control from falling
								// into the '?' case.
								switch (escapeBuffer.codes[i]) {
									case 4: terminal.getEmulator2().setInsertMode(true); break;
									case 20: terminal.getEmulator2().setAutoNewLine(true); break;
								} break;
							case '?':
								switch (escapeBuffer.codes[i]) {
									case 1:  terminal.getEmulator2().setBlockCursor(true); break;
									case 3:  terminal.getEmulator2().setColumns(132); break;
									case 4:  terminal.getEmulator2().setSmoothScroll(true); break;
									case 5:  terminal.getEmulator2().setReverseScreen(true); break;
									case 6:  terminal.getEmulator2().setOriginMode(true); break;
									case 7:  terminal.getEmulator2().setAutoWrap(true); break;
									case 8:  terminal.getEmulator2().setAutoRepeat(true); break;
								}
						}
					}
					break;
					
				case 'l':
					// Reset Mode
					for (int i = 0; i < escapeBuffer.repeatCount; i++) {
						switch (escapeBuffer.fillChars[0]) {
							case ' ':
								// Mirrors Set Mode, passing false, except that ?3 restores 80
								// columns and ?2 has no Set Mode counterpart.
								switch (escapeBuffer.codes[i]) {
									case 4: terminal.getEmulator2().setInsertMode(false); break;
									case 20: terminal.getEmulator2().setAutoNewLine(false); break;
								} break;
							case '?':
								// ESC[?2l leaves ANSI mode for VT52 mode (setAppCursorKeys is the VT52 switch).
								switch (escapeBuffer.codes[i]) {
									case 1:  terminal.getEmulator2().setBlockCursor(false); break;
									case 2:  terminal.getEmulator2().setAppCursorKeys(true); break;
									case 3:  terminal.getEmulator2().setColumns(80); break;
									case 4:  terminal.getEmulator2().setSmoothScroll(false); break;
									case 5:  terminal.getEmulator2().setReverseScreen(false); break;
									case 6:  terminal.getEmulator2().setOriginMode(false); break;
									case 7:  terminal.getEmulator2().setAutoWrap(false); break;
									case 8:  terminal.getEmulator2().setAutoRepeat(false); break;
								}
						}
					}
					break;
					
				case 'r':
					// Set Scroll Region
					if (escapeBuffer.fillChars[0] == ' ') {
						// Both parameters go through unchanged, with none of the 1-to-0 conversion
						// or zero defaults that 'H' applies.
						terminal.getEmulator2().setScrollRegion(escapeBuffer.codes[0], escapeBuffer.codes[1]);
					}
					break;

				case 'P':
					// Delete n Characters
					if (escapeBuffer.fillChars[0] == ' ') {
						// A zero or missing count deletes one character; 'L', 'M' and '@' use the
						// same default.
						terminal.getEmulator2().deleteChars((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
					
				case 'L':
					// Insert n Lines
					if (escapeBuffer.fillChars[0] == ' ') {
						terminal.getEmulator2().insertLines((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
					
				case 'M':
					// Delete n Lines
					if (escapeBuffer.fillChars[0] == ' ') {
						terminal.getEmulator2().deleteLines((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
					
				case '@':
					// Insert n Blanks
					if (escapeBuffer.fillChars[0] == ' ') {
						terminal.getEmulator2().insertBlanks((escapeBuffer.codes[0] == 0) ? 1 : escapeBuffer.codes[0]);
					}
					break;
			}
			// The sequence is complete here, so the result is null even when the final character
			// matched no case.
			return null;
		}
		return this;
	}
}
