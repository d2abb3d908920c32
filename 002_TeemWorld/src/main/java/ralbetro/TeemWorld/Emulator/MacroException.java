/*
 * Checked exception used by macro building and playing, with an optional message.
 */
package ralbetro.TeemWorld.Emulator;

public class MacroException extends java.lang.Exception
{
	public MacroException ()
	{
		super ();
	}

	public MacroException (java.lang.String s)
	{
		super (s);
	}
}
