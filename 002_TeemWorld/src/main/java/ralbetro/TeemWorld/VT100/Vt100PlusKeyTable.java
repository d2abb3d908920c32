package ralbetro.TeemWorld.VT100;

import java.awt.Choice;

import ralbetro.TeemWorld.Emulator.KeyLayout;
import ralbetro.TeemWorld.TeemWorldApp;

/**
 * class Vt100PlusKeyTable
 *       extends KeyLayout
 *
 * Vt100PlusKeyTable is the VT100 keyboard map - "VP" - allowing the modification
 * of key code mappings for VT100
 */
public class Vt100PlusKeyTable extends KeyLayout
{
	// Indices into the key name table.
	public static final int AZ3 = 0;
	public static final int AZ4 = 0;
	public static final int AZ5 = 1;
	public static final int AZ6 = 2;
	public static final int AZ7 = 3;
	public static final int AZ8 = 4;
	public static final int AZ9 = 5;
	public static final int AaA = 6;
	public static final int AaB = 7;
	public static final int AaC = 8;
	public static final int AaD = 9;
	public static final int AaE = 10;
	public static final int AaF = 11;
	public static final int AaG = 12;
	public static final int AaH = 13;
	public static final int AaI = 14;
	public static final int AaJ = 15;
	public static final int AaK = 16;
	public static final int AaL = 17;
	public static final int AaM = 18;
	public static final int AaN = 19;
	public static final int AaO = 20;
	public static final int AaP = 21;
	public static final int AaQ = 22;
	public static final int AaR = 23;
	public static final int AaS = 24;
	public static final int AaT = 25;
	public static final int AaU = 26;
	public static final int AaV = 27;
	public static final int AaW = 28;
	public static final int AaX = 28;

	/**
	 * Order matters: a name's position here is the index AMu returns and AMv accepts, from 0 to
	 * AaW.
	 */
	private static final String[] keyNames =
			{
				"VP_ESCAPE",
				"VP_F1",
				"VP_F2",
				"VP_F3",
				"VP_F4",
				"VP_F5",
				"VP_F6",
				"VP_F7",
				"VP_F8",
				"VP_F9",
				"VP_F10",
				"VP_F11",
				"VP_F12",
				"VP_SETUP",
				"VP_BREAK",
				"VP_BACKSPACE",
				"VP_INSERT",
				"VP_HOME",
				"VP_PAGEUP",
				"VP_TAB",
				"VP_RETURN",
				"VP_DELETE",
				"VP_END",
				"VP_PAGEDOWN",
				"VP_UP",
				"VP_ENTER",
				"VP_LEFT",
				"VP_DOWN",
				"VP_RIGHT"
			};

	/**
	 * Vt100PlusKeyTable construct the map
	 *
	 * @param app TeemWorldApp
	 */
	public Vt100PlusKeyTable( TeemWorldApp app )
	{
		super( app );
	}

	/**
	 * AMu finds the index to a particular key name.
	 *
	 * @param name the name of the key to find the index for.
	 * @return=index of the key or -1 if not found
	 */
	public short parseKeyName( String name )
	{
		// Only the VP table has names here; any other table yields -1. Matching is exact and
		// case-sensitive, and name must not be null.
		if ( layoutName.equals( "VP" ) )
		{
			for ( int i = 0; i <= AaW; i++ )
				if ( name.compareTo( keyNames[ i ] ) == 0 )
					return( (short)i );
			return( -1 );
		}
		return( -1 );
	}

	/**
	 * AMv returns the name of the indexed key
	 *
	 * @param idx index of the key
	 * @return the key name, or an empty string for other maps
	 */
	public String formatKeyCode( short idx )
	{
		// Indices outside 0 to AaW give a fixed placeholder name rather than an exception.
		if ( layoutName.equals( "VP" ) )
			if ( idx >= 0 && idx <= AaW )
				return( keyNames[ idx ] );
			else return( "Undefined VT100+ Key" );
		return( "" );
	}

	/**
	 * foreach mapping of key, a key name is placed onto a choice
	 * component. Used to select the key to be modified.
	 *
	 * @return Choice the component to add keys names to.
	 */
	public Choice buildKeyChoice()
	{
		Choice keyChoice = super.buildKeyChoice();

		// Names are added only for the VP table; other tables get the base class choice unchanged.
		if ( layoutName.equals( "VP" ) )
		{
			for ( int i = 0; i <= AaW; i++ )
				keyChoice.addItem( keyNames[ i ] );

			return( keyChoice );
		}

		return ( keyChoice );
	}

} /* class Vt100PlusKeyTable */
