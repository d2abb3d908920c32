/*
 * Output surface an emulator core draws on: it places tiles with attribute codes, reports
 * readiness, switches modes and returns its KeyboardHandler.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.Display.KeyboardHandler;

public interface VideoDisplay {

	void putTile(short tileCode, short attrCode);

	boolean isReady();

	boolean toggleMode(boolean enable);

	void setPixelMode(int mode, boolean enabled);

	KeyboardHandler getDisplay();
}
