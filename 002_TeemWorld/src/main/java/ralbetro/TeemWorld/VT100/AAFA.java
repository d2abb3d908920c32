/*
 * Connects a Telnet session to the terminal: received bytes and end-of-data go to the emulator
 * taken from the terminal, a disconnect goes to terminal.AJQ().ABY(), and block data and
 * notifications are ignored.
 */
package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.utils.ByteBuffer;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.utils.TelnetClient;

public class AAFA implements TelnetClient
{
	private Telnet telnet;

	private AAEV terminal;

	// Emulator
	private AAEE emulator;

	public AAFA(AAEV screen)
	{
		terminal = screen;
	}

	// ----------------------------------------------------------
	// Public access specifiers etc
	// ---------------------------------------------------------- 

	public Telnet ABG()
	{
		return telnet;
	}

	public void AIC()
	{
		// Must run before telnetChar or telnetEod, which use emulator without a null check.
		emulator = terminal.AbS();
	}

	// ----------------------------------------------------------
	// TelnetClient interface
	// ---------------------------------------------------------- 

	public boolean isEmBlockMode()
	{
		return false;
	}

	public void setTelnet(Telnet telnet)
	{
		this.telnet = telnet;
	}

	public void telnetBlock(byte [] data, int len)
	{
		// do nothing -- character mode only
	}

	public void telnetChar(byte data, boolean failed)
	{
		// Masking keeps bytes above 127 positive, e.g. byte -23 becomes char 233.
		emulator.AF5((char) (data & 0xFF), failed);
	}

	public void telnetDisconnect()
	{
		terminal.AJQ().ABY();
	}

	public void telnetEod()
	{
		emulator.AF3();
	}

	public void telnetNotify(int action, int size, int field, 
		ByteBuffer extra)
	{
		// do nothing
	}
}
