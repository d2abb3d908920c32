package ralbetro.TeemWorld.VT100;

import java.awt.event.KeyEvent;

import ralbetro.TeemWorld.Cjkv.Latin1Mapper;
import ralbetro.TeemWorld.Cjkv.IsoLatin1Converter;
import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Emulator.KeyLayout;

/**
 * class Vt100PlusKeyHandler
 *         extends KeyHandler
 *
 * Vt100PlusKeyHandler handles AWT key events for the VT100 emulator and can send
 * prefixes for the shift, control and alt modifiers to the host.
 */
public class Vt100PlusKeyHandler extends KeyHandler
{
	// These are escape sequences that are sent for modifier
	// (shift/ctrl/alt) key-presses.  These are denoted by
	// a two character escape sequence.
	public static final String SHIFT_PREFIX = "\033\025";
	public static final String CONTROL_PREFIX = "\033\003";
	public static final String ALT_PREFIX = "\033\001";

	// pendingSequence holds a sequence of characters that constitutes
	// a command to be written.  It is set on key-pressed and key-typed,
	// and cleared on key-released once no modifier is down.
	private String pendingSequence = null;

	// The user can decide whether or not the emulator will send
	// prefixes for modifier keys.  This defaults to true.
	private boolean modifierPrefix = true;

	/**
	 * Vt100PlusKeyHandler The Vt100PlusKeyHandler constructor
	 *
	 * @param emulator VT100Terminal2 The owning VT100Terminal2
	 */
	public Vt100PlusKeyHandler( VT100Terminal2 emulator )
	{
		super( emulator );
	}

	/**
	 * writePrefixed writes a string of chars to the screen if local
	 * or through the transport if telnet'ed.
	 *
	 * @param prefx string that contains a modifier prefix (for
	 *        shift/control/alt escape sequence).
	 * @param keys string that contains key sequence
	 */
	private void writePrefixed( String prefx, String keys )
	{
		// In a local session the prefix is dropped and only the keys reach the screen.
		if ( emulator.isRepainting() )
		{
			VT100Terminal screen = emulator.getEmulator2();

			screen.writeString( keys, false );
			screen.redraw();
		}
		else
			emulator.getTabStops().send( prefx + keys );
	}

	/**
	 * setModifierPrefix set a flag to indicate whether or not
	 * modifier prefix characters should be sent to the host.
	 *
	 * @param prefx if true then send prefixes
	 */
	public void setModifierPrefix( boolean prefx )
	{
		modifierPrefix = prefx;
	}

	/**
	 * isModifierPrefix is used to determine whether or not a
	 * modifier character prefix should be sent to the host.
	 *
	 * @return boolean if true send prefixes
	 */
	public boolean isModifierPrefix()
	{
		return( modifierPrefix );
	}

	/**
	 * keyPressed checks for special keys (function keys, arrows,
	 * answerback) and sends their sequences.
	 */
	public void keyPressed( KeyEvent e )
	{
		e.consume();
		keyConsumed = false;
		char keyChar = e.getKeyChar();

		// If a control character was entered, then just return (it'll
		// get dealt with in keyTyped)
		if ((keyChar >= 0x01) && (keyChar <= 0x1F))
		{
			return;
		}

		short code = (short)e.getKeyCode();
		short modifiers = getModifiers( e );

		int windowsKeyCode = -1;

		KeyLayout keyMap = emulator.getKeyHandler();
		DisplayBuffer panel = emulator.getBuffer();
		VT100Terminal screen = emulator.getEmulator2();

		boolean vt52 = screen.isAppCursorKeys();

		// Check for specific mappings.
		if ( keyMap.isMapped( code, modifiers ) )
		{
			short sprlCode = keyMap.getKeyCode( code, modifiers );

			// For a Vt100Screen panel, codes 13, 19, 20, 25, 26 and 28 become panel key codes 5, 8, 9,
			// 31, 13 and 12. Every mapped key returns here without reaching the host.
			if ( panel instanceof Vt100Screen )
			{
				switch( sprlCode )
				{
					case 13:
						((Vt100Screen)panel).handleCodeKey( (short)5, (short)0 );
						return;
					case 19:
						((Vt100Screen)panel).handleCodeKey( (short)8, (short)0 );
						break;
					case 20:
						((Vt100Screen)panel).handleCodeKey( (short)9, (short)0 );
						return;
					case 25:
						((Vt100Screen)panel).handleCodeKey( (short)31, (short)0 );
						return;
					case 26:
						((Vt100Screen)panel).handleCodeKey( (short)13, (short)0 );
						return;
					case 28:
						((Vt100Screen)panel).handleCodeKey( (short)12, (short)0 );
						return;
				}
				return;
			}

			switch( sprlCode )
			{
				// Code 13 under the actual modifiers runs toggleAltBuffer and skips the unmodified
				// lookup below.
				case 13:
					screen.scrollUp(((ScrollbackBuffer)panel).getScrollLimit());
					emulator.toggleAltBuffer();
					return; // Return immediately!
			}
		}

		// Consult the unmodified keymap to determine what code should
		// be forwarded to the host.
		if ( keyMap.isMapped( code, (short)0 ) )
		{
			// Looking up the key without modifiers lets a modified key send its base sequence,
			// with the modifiers sent as prefixes instead.
			switch ( keyMap.getKeyCode( code, (short)0 ) )
			{
				case 1:
					pendingSequence = "\0331";
					break;
				case 2:
					pendingSequence = "\0332";
					break;
				case 3:
					pendingSequence = "\0333";
					break;
				case 4:
					pendingSequence = "\0334";
					break;
				case 5:
					pendingSequence = "\0335";
					break;
				case 6:
					pendingSequence = "\0336";
					break;
				case 7:
					pendingSequence = "\0337";
					break;
				case 8:
					pendingSequence = "\0338";
					break;
				case 9:
					pendingSequence = "\0339";
					break;
				case 10:
					pendingSequence = "\0330";
					break;
				case 11:
					pendingSequence = "\033!";
					break;
				case 12:
					pendingSequence = "\033@";
					break;
				case 16:
					pendingSequence = "\033+";
					break;
				case 17:
					pendingSequence = "\033h";
					break;
				case 18:
					pendingSequence = "\033?";
					break;
				case 21:
					pendingSequence = "\033-";
					break;
				case 22:
					pendingSequence = "\033k";
					break;
				case 23:
					pendingSequence = "\033/";
					break;

				// Codes 24, 26, 27 and 28 send the cursor up, left, down and right sequences. In
				// VT52 mode the form is ESC letter, with isBlockCursor true it is ESC O letter, and
				// otherwise ESC [ letter.
				case 24:
					if ( vt52 )
						pendingSequence = "\033A";
					else if ( screen.isBlockCursor() )
						pendingSequence = "\033OA";
					else
						pendingSequence = "\033[A";
					break;
				case 26:
					if ( vt52 )
						pendingSequence = "\033D";
					else if ( screen.isBlockCursor() )
						pendingSequence = "\033OD";
					else
						pendingSequence = "\033[D";
					break;
				case 27:
					if ( vt52 )
						pendingSequence = "\033B";
					else if ( screen.isBlockCursor() )
						pendingSequence = "\033OB";
					else
						pendingSequence = "\033[B";
					break;
				case 28:
					if ( vt52 )
						pendingSequence = "\033C";
					else if ( screen.isBlockCursor() )
						pendingSequence = "\033OC";
					else
						pendingSequence = "\033[C";
					break;

				default:
					// Nothing recognized.
					pendingSequence = "";
			}

			// An unrecognized code leaves pendingSequence empty rather than null, so the later
			// release sends no lone modifier prefix.
			if ( pendingSequence.length() > 0 )
			{
				String prefx = "";

				// Prefixes are joined as shift, control, alt. For example, Shift+Ctrl puts ESC
				// \025 ESC \003 before the sequence.
				if ( e.isShiftDown() && modifierPrefix )
					prefx += SHIFT_PREFIX;
				if ( e.isControlDown() && modifierPrefix )
					prefx += CONTROL_PREFIX;
				if ( e.isAltDown() && modifierPrefix )
					prefx += ALT_PREFIX;

				writePrefixed(prefx, pendingSequence );
				keyConsumed = true;
			}
		}
	}

	/**
	 * keyReleased sends the modifier prefix when a modifier key was
	 * released without any other key sequence, and clears the pending
	 * sequence once no modifier is down.
	 */
	public void keyReleased( KeyEvent e )
	{
			String prefx = "";

			// If the pending sequence is null, then no real sequence was
			// received in the keyPressed or keyTyped methods.  Therefore,
			// there must have been a modifier pressed.
			if ( pendingSequence == null )
			{
				if ( modifierPrefix )
				{
					switch ( e.getKeyCode() )
					{
						case KeyEvent.VK_SHIFT:
							prefx = SHIFT_PREFIX;
							break;
						case KeyEvent.VK_CONTROL:
							prefx = CONTROL_PREFIX;
							break;
						case KeyEvent.VK_ALT:
							prefx = ALT_PREFIX;
							break;
						default:
					}
				}

				// Only send if it was indeed a modifier press.
				if ( prefx.length() > 0 )
				{
					// The prefix goes out twice to the host; for example, a lone Shift sends ESC
					// \025 ESC \025. Locally it is written once to the screen.
					writePrefixed(prefx, prefx );
				}
			}

			// Clearing waits until every modifier is up, so releasing the last of several held
			// modifiers after a real key sends nothing.
			if ( !e.isShiftDown() && !e.isControlDown() && !e.isAltDown() )
			{
				pendingSequence = null;
			}
	}

	/**
	 * keyTyped sets pendingSequence appropriately for the given
	 * keyChar and writes it.
	 */
	public void keyTyped( KeyEvent e )
	{
		e.consume();
		// A key whose press sent its sequence (Delete gives ESC -) sends nothing more when typed.
		if ( keyConsumed )
			return;
		char keyChar = e.getKeyChar();

		DisplayBuffer panel = emulator.getBuffer();
		VT100Terminal screen = emulator.getEmulator2();

		if ( panel instanceof Vt100Screen )
		{
			emulator.setAutoRepaint( false );
			emulator.getTextCursor().show( false );
			((Vt100Screen)panel).handleCharKey(
				keyChar, getModifiers( e ) );
			screen.redraw();
		}
		else
		{
			// By default, just set the sequence to be the str
			// representation of the character entered.
			pendingSequence = String.valueOf( keyChar );

			String prefx = "";
			CharacterSet set = emulator.getCharacterSets().getConverter();

			// If a control key was pressed, then set the prefix
			// appropriately.
			if ( Character.isISOControl( keyChar ) )
			{
				// A control character already carries Ctrl, so only Shift is prefixed for it. Alt
				// is prefixed for any character.
				if ( e.isShiftDown() && modifierPrefix )
				{
					prefx += SHIFT_PREFIX;
				}
			}
			else if ( e.isControlDown() && modifierPrefix )
			{
				prefx += CONTROL_PREFIX;
			}

			if ( e.isAltDown() && modifierPrefix )
			{
				prefx += ALT_PREFIX;
			}

			// Check the character set to determine the
			// byte value that should be used.
			char unicode[] = new char[ 1 ];

			// the pound sign is sent as '#' for the 7 bit
			// character sets
			if ((( set instanceof IsoLatin1Converter ) ||
					( set instanceof Latin1Mapper )) &&
					getLanguage() == 0 &&
					keyChar == '\u00a3' &&
					!screen.isApplicationKeypad() )
			{
				unicode[ 0 ] = '#';
			}
			else
			{
				unicode = mapChar( keyChar );
			}

			// When mapChar returns null the raw character set above is sent.
			if ( unicode != null )
			{
				pendingSequence = String.valueOf( unicode );
			}

			screen.scrollUp( ((ScrollbackBuffer)panel).getScrollLimit() );
			boolean vt52 = screen.isAppCursorKeys();

			if ( screen.isKeypadActive() )
			{
				// In keypad mode digits, '.', '+' and '-' replace the mapChar translation. For
				// example, '3' gives ESC O s, or ESC ? s in VT52 mode.
				if ( ( keyChar >= '0' ) && ( keyChar <= '9' ) )
				{
					// keypad digits map to 'p' .. 'y'
					char pnum = (char)( 0x70 + (keyChar - 0x30) );
					if ( vt52 )
						pendingSequence = "\033?" + pnum;
					else
						pendingSequence = "\033O" + pnum;
				}
				else
				{
					switch ( keyChar )
					{
                  case '.':
                     if(vt52)
                        pendingSequence = "\033?n";
                     else
                        pendingSequence = "\033On";
							break;

						case '+':

							if( vt52 )
								pendingSequence = "\033?l";
							else
								pendingSequence = "\033Ol";
							break;

						case '-':

							if ( vt52 )
								pendingSequence = "\033?m";
							else
								pendingSequence = "\033Om";
							break;

						case '\n':

							if ( e.isControlDown() )
								break; // control mapping should supply the code

							if ( vt52 )
								pendingSequence = "\033?M";
							else
								pendingSequence = "\033OM";
					}
				}
			}
			else
			{
				switch ( keyChar )
				{
					case '\n':

						if ( e.isControlDown() )
							break; // control mapping should supply the code

						if ( screen.isAutoNewLine() )
							pendingSequence = "\r\n";
						else
							pendingSequence = "\r";
						break;

				}
			}

			// This path always sets pendingSequence, so a later modifier release sends no lone
			// prefix.
			writePrefixed( prefx, pendingSequence );
		}
	}
}
