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
	public static final int KEY_ESCAPE = 0;
	public static final int KEY_ESCAPE_ALIAS = 0;
	public static final int KEY_F1 = 1;
	public static final int KEY_F2 = 2;
	public static final int KEY_F3 = 3;
	public static final int KEY_F4 = 4;
	public static final int KEY_F5 = 5;
	public static final int KEY_F6 = 6;
	public static final int KEY_F7 = 7;
	public static final int KEY_F8 = 8;
	public static final int KEY_F9 = 9;
	public static final int KEY_F10 = 10;
	public static final int KEY_F11 = 11;
	public static final int KEY_F12 = 12;
	public static final int KEY_SETUP = 13;
	public static final int KEY_BREAK = 14;
	public static final int KEY_BACKSPACE = 15;
	public static final int KEY_INSERT = 16;
	public static final int KEY_HOME = 17;
	public static final int KEY_PAGEUP = 18;
	public static final int KEY_TAB = 19;
	public static final int KEY_RETURN = 20;
	public static final int KEY_DELETE = 21;
	public static final int KEY_END = 22;
	public static final int KEY_PAGEDOWN = 23;
	public static final int KEY_UP = 24;
	public static final int KEY_ENTER = 25;
	public static final int KEY_LEFT = 26;
	public static final int KEY_DOWN = 27;
	public static final int KEY_RIGHT = 28;
	public static final int KEY_RIGHT_ALIAS = 28;

	/**
	 * Order matters: a name's position here is the index parseKeyName returns and formatKeyCode accepts, from 0 to
	 * KEY_RIGHT.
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
	 * parseKeyName finds the index to a particular key name.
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
			for ( int i = 0; i <= KEY_RIGHT; i++ )
				if ( name.compareTo( keyNames[ i ] ) == 0 )
					return( (short)i );
			return( -1 );
		}
		return( -1 );
	}

	/**
	 * formatKeyCode returns the name of the indexed key
	 *
	 * @param idx index of the key
	 * @return the key name, or an empty string for other maps
	 */
	public String formatKeyCode( short idx )
	{
		// Indices outside 0 to KEY_RIGHT give a fixed placeholder name rather than an exception.
		if ( layoutName.equals( "VP" ) )
			if ( idx >= 0 && idx <= KEY_RIGHT )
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
			for ( int i = 0; i <= KEY_RIGHT; i++ )
				keyChoice.addItem( keyNames[ i ] );

			return( keyChoice );
		}

		return ( keyChoice );
	}

} /* class Vt100PlusKeyTable */
