package ralbetro.TeemWorld.VT100;

import java.awt.Container;
import java.io.IOException;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * class AAES
 *       extends AAEV
 *
 * AAES is the VT100+ Emulator.
 */
public class AAES extends AAEV
{
	/**
	 * AAt used as a constructor for the emulator
	 *
	 * @param app TeemWorldApp the application instantiating this
	 * @param container Container the component to hold the emulator
	 */
	public void AAt( TeemWorldApp app, Container container )
	{
		super.AAt( app, container );
	}

	/**
	 * AJF is the emulator kind
	 *
	 * @return int the kind
	 */
	public int AJF()
	{
		return( 2 );
	}

	/**
	 * AJG is the terminal type name
	 *
	 * @return String terminal type name (ex. VT100+)
	 */
	public String AJG()
	{
		return( "VT100+" );
	}

	/**
	 * AJH is the name for the connection dialog
	 *
	 * @return String the displayed terminal name, custom if present
	 */
	public String AJH()
	{
		// A null or empty custom name falls back to the terminal type name.
		if ( AIz == null || AIz.equals( "" ) )
			return "VT100+";
		return( AIz );
	}

	/**
	 * AJO is the terminal type
	 *
	 * @return int the terminal type
	 */
	public int AJO()
	{
		return( 0 );
	}

	/**
	 * doConstruction create the fields necessary for emulation.
	 *
	 * @param width int the number of columns
	 * @param height int the number of rows
	 * @param numFonts int
	 */
	public void doConstruction( int width, int height, int numFonts )
	{
		super.doConstruction( width, height, numFonts );
		AI7.AA4( 0 );
	}

	/**
	 * doConstruction creates the key map and the key listener.
	 *
	 * @param app TeemWorldApp the application using the emulator.
	 */
	public void doConstruction( TeemWorldApp app )
	{
		// The listener must exist before build, which reads its language setting.
		AI0 = new AAER( app );
		AbM = new AAEQ( this );
		super.AJY( AbM );
		try {
			AI0.build(
				"VP", // table identifier
				0, // mapping type
				AbM.getLanguage() ); // language mapping
		} catch ( IOException e ) {
			// A missing map is reported to the user rather than thrown, and construction still
			// returns normally.
			String err = "Couldn't find VP scancodemap ";

			if ( e.getMessage() != null )
				app.displayError( err + e.getMessage() );
			else
				app.displayError( err );
		}
	}
} /* class AAES */
