package ralbetro.TeemWorld.VT100;

import java.awt.Container;
import java.io.IOException;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * class Vt100PlusTerminal
 *       extends VT100Terminal2
 *
 * Vt100PlusTerminal is the VT100+ Emulator.
 */
public class Vt100PlusTerminal extends VT100Terminal2
{
	/**
	 * init used as a constructor for the emulator
	 *
	 * @param app TeemWorldApp the application instantiating this
	 * @param container Container the component to hold the emulator
	 */
	public void init( TeemWorldApp app, Container container )
	{
		super.init( app, container );
	}

	/**
	 * getEmulationId is the emulator kind
	 *
	 * @return int the kind
	 */
	public int getEmulationId()
	{
		return( 2 );
	}

	/**
	 * getHostName is the terminal type name
	 *
	 * @return String terminal type name (ex. VT100+)
	 */
	public String getHostName()
	{
		return( "VT100+" );
	}

	/**
	 * getDefaultTitle is the name for the connection dialog
	 *
	 * @return String the displayed terminal name, custom if present
	 */
	public String getDefaultTitle()
	{
		// A null or empty custom name falls back to the terminal type name.
		if ( title == null || title.equals( "" ) )
			return "VT100+";
		return( title );
	}

	/**
	 * The character set mode of the automatic choice
	 *
	 * @return int the terminal type
	 */
	public int getTerminalMode()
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
		charSets.setMode( 0 );
	}

	/**
	 * doConstruction creates the key map and the key listener.
	 *
	 * @param app TeemWorldApp the application using the emulator.
	 */
	public void doConstruction( TeemWorldApp app )
	{
		// The listener must exist before build, which reads its language setting.
		keyHandler = new Vt100PlusKeyTable( app );
		keyboard = new Vt100PlusKeyHandler( this );
		super.setCurrentBuffer( keyboard );
		try {
			keyHandler.build(
				"VP", // table identifier
				0, // mapping type
				keyboard.getLanguage() ); // language mapping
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
} /* class Vt100PlusTerminal */
