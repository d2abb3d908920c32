package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.AABF;
import ralbetro.TeemWorld.utils.Telnet;

public class AAET
{
	private AAEV emulator;

	public AAET( AAEV emulator )
	{
		this.emulator = emulator;
	}

	/**
	 * ASE send the terminal identification
	 */
	public void ASE()
	{
		send( "\33/Z" );
	}

	/**
	 * AaY send terminal attributes string
	 */
	public void AaY()
	{
		// Device attributes reply for a VT100 with the advanced video option.
		send( "\33[?1;2c" );
	}

	/**
	 * AaZ send terminal status string
	 */
	public void AaZ()
	{
		send( "\33[0n" );
	}

	/**
	 * Aaa sends the cursor position in response to a device status
	 * request, relative to the top margin when origin mode is on.
	 */
	public void Aaa()
	{
		AAEE e = emulator.AbS();
		AABF p = e.AYx();

		// Positions are reported from 1. For example, row index 4 with AGl 2 reports 5, or 3 when
		// AZN is set.
		int yCoord = ( !( e.AZN() ) ? p.AGh() + 1 :
			p.AGh() + 1 - p.AGl() );

		send( "\33[" + yCoord + ";" + ( p.AGi() + 1 ) + "R" );
	}

	/**
	 * Aab sends the terminal parameters report.
	 */
	public void Aab()
	{
		// The first parameter is 3 when AZR is set, else 2; the rest are fixed.
		send( "\33[" + ( emulator.AbS().AZR() ? '3' : '2' ) + ";" +
			1 + ";" + 2 + ";" + 112 + ";" + 112 + ";" + 0 + ";" +
			"0x" );
	}

	/**
	 * Aac sends the screen's report string
	 */
	public void Aac()
	{
		send( emulator.AbS().AZT());
	}

	/**
	 * send send a string response to the terminal
	 *
	 * @param s
	 */
	public void send( String s )
	{
		// An empty string sends nothing.
		if(s.length() > 0)
		{
			char[] r = s.toCharArray();

			byte[] b = new byte[ r.length ];

			// Each char is cut to its low byte, so only chars up to 0xFF go out unchanged.
			for ( int j = 0; j < r.length; j++ )
				b[ j ] = (byte)r[ j ]; // low byte of each char

			writeBytes( b, b.length );
		}
	}

	/**
	 * writeBytes write the bytes to the telnet connection when
	 * the session is not local
	 *
	 * @param b byte[]
	 * @param n int
	 */
	private void writeBytes( byte[] b, int n )
	{
		// Bytes are dropped in a local session or when there is no Telnet connection.
		if ( !emulator.AJ9() )
		{
			Telnet telnet = emulator.ABG();

			if ( telnet != null )
				telnet.write( b, 0, n );
		}
	}
} /* class AAET */
