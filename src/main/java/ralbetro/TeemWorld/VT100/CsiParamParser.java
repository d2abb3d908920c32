package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.KeyState;

/**
 * Collects the parameters of an escape sequence after a CSI has been
 * received: numeric parameters separated (and counted) by ';',
 * intermediate and private characters, and finally the final character.
 */
public class CsiParamParser extends KeyState {

	/**
	 * The final character 0x40 to 0x7E ends the sequence. Digits accumulate in decimal, so "12"
	 * gives 1*10+2 = 12. ';' advances to the next slot. Bytes outside 0x20 to 0x7E are ignored.
	 */
	public boolean handleChar(char c) {

		try {
			if (c >= 0x40 && c <= 0x7e) {
				// Final character
				return true;
			}
			if (c >= 0x20 && c <= 0x2f) {
				// The current slot is repeatCount - 1, so repeatCount must be at least 1 here.
				chars[repeatCount - 1] = c;
			} else if (c >= 0x30 && c <= 0x3f) {
				if (Character.isDigit(c)) {
					codes[repeatCount - 1] = codes[repeatCount - 1] * 10 + Character.digit(c, 10);
				} else if (c == ';') {
					repeatCount++;
				} else {
					fillChars[repeatCount - 1] = c;
				}
			}
			return false;
		} catch (ArrayIndexOutOfBoundsException ai) {
			// Ignore invalid sequence
			return false;
		}
	}
}
