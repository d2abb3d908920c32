package ralbetro.TeemWorld.VT100;

/**
 * State class which passes non-CSI escape sequences (character set
 * designation) to the terminal's emulator for execution.
 */
public class EscapeDispatcher extends EscapeState {

	public EscapeDispatcher(VT100Terminal2 term, CsiParamParser buffer) {
		super(term, buffer);
	}

	/**
	 * Handles the single character after the charset designation; any other character is dropped
	 * without effect.
	 */
	public EscapeState next(char c) {
		
		// Only G0 is set here: 'B' and '1' select 0, '0' and '2' select 4, 'A' selects 7.
		switch (c) {
			case 'B': // Charset G0 = ASCII
				terminal.getEmulator2().setCharset(0, 0);
				break;
				
			case '0': // Charset G0 = DEC Graphics
				terminal.getEmulator2().setCharset(0, 4);
				break;
				
			case 'A': // Charset G0 = Other National Charset
				terminal.getEmulator2().setCharset(0, 7);
				break;
				
			case '1': // Charset G0 = ASCII
				terminal.getEmulator2().setCharset(0, 0);
				break;
				
			case '2':
				terminal.getEmulator2().setCharset(0, 4);
				break;

		}
		// Back to normal keyboard input
		return null;
	}
}
