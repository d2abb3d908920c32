package ralbetro.TeemWorld.Emulator;

/**
 * Receives keyboard input either as key codes or as characters.
 */
public interface KeyInputSink {

	/** delivers a key code */
	void onKeyCode(int keyCode);

	/** delivers a character with a shift flag */
	void onCharInput(char c, boolean shifted);
}
