/*
 * Declares what an emulator core offers: init, loading a file through a named driver with open or
 * openWith, pause, resume and reset, plus access to its thread, display, counter and key input
 * sink.
 */
package ralbetro.TeemWorld.Emulator;

import java.io.IOException;

import ralbetro.TeemWorld.TeemWorldApp;

public interface EmulatorCore {

	VideoDisplay getVideoOutput();

	void init(TeemWorldApp app);
	
	void open(TeemWorldApp app,String driverName, String fileName, String cp850translation) throws IOException;
	
	void openWith(TeemWorldApp app,String driverName, String fileName, boolean saveRam) throws IOException;
	
	boolean isRunning();	
	
	Thread getThread();
	
	void pause();

	void resume();
	
	int getFrameRate();
	
	void reset();
	
	CycleCounter getCounter();
	
	KeyInputSink getHost();
	
}
