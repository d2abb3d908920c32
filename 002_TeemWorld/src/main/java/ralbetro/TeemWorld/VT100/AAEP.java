package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Cjkv.AAAK;
import ralbetro.TeemWorld.Cjkv.IsoLatin1Converter;
import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Display.AABF;
import ralbetro.TeemWorld.Display.AABJ;
import ralbetro.TeemWorld.utils.Telnet;

/**
 * class AAEP
 *         extends AABJ
 *
 * AAEP translates key input for the VT100 emulator into the character
 * sequences that are sent to the host, or written to the screen when
 * the session is local.
 */
public class AAEP extends AABJ
{
	/**
	 * <code>emulator</code> holds the reference to the emulator that
	 * owns this field.
	 */
	protected AAEV emulator;

	/**
	 * AAEP The AAEP constructor
	 *
	 * @param emulator AAEV The owning AAEV
	 */
	public AAEP( AAEV emulator )
	{
		super( emulator );
		this.emulator = emulator;

		AIF( true );
		AIH( emulator.AJQ().AAO );
	}

	/**
	 * writeChars write a string of chars to the screen if local
	 * or through the transport if telnet'ed.
	 *
	 * @param keys char[] containing a string of character data
	 */
	private void writeChars( char keys[] )
	{
		// A local session writes the keys to the screen and refreshes it. Otherwise they go to the
		// transport.
		if ( emulator.AJ9() )
		{
			emulator.AbS().AF4( new String( keys ), false );
			emulator.AbS().AF3();
		}
		else
			emulator.AbT().send( new String( keys ));
	}

	/**
	 * AIK convert a key code to the character string that
	 * represents that key on the host.
	 *
	 * @param code int the key code
	 * @param write boolean, true if these should be written to the stream
	 *
	 * @return char[] the sequence for this key code when it is not
	 *         written, otherwise null.
	 */
	public char[] AIK( int code, boolean write )
	{
		char[] key;

		AAEE screen = emulator.AbS();
		boolean vt52 = screen.AZI();
		boolean appCursor = screen.AZG();

		// keys stays null for codes 38, 39 and any unmapped code, so for those nothing is written
		// and null is returned.
		String keys = null;
		key = null;

		// Scrolling keys keep the current page, all others return to it.
		if ( write &&
			 !( code == 38 ) &&
			 !( code == 39 ) )
			screen.APF( ((AAEF)emulator.AYx()).AGq() );

		switch ( code )
		{
			case 0:
				keys = "\033";
				break;

			case 1:
			case 2:
			case 3:
			case 4:
				// Codes 1 to 4 give ESC P to ESC S. Outside VT52 mode an 'O' goes after ESC, so
				// code 2 becomes ESC O Q.
				keys = new String( "\033" +
								   (char)( 0x50 + ( code - 1 ) ) );

				if ( !vt52 )
				{
					StringBuffer buff = new StringBuffer( keys );
					buff.insert( 1, 'O' );
					keys = buff.toString();
				}
				break;

			case 6:
				keys = "\177";
				break;

			case 7:
				keys = "\b";
				break;

			case 8:
				keys = "\t";
				break;

			case 9:
			case 31:

				// In keypad mode Return and Enter send the keypad sequence. Otherwise AZC decides
				// whether a line feed follows the carriage return.
				if (screen.AZA())
				{
					if (vt52)
						keys = "\033?M";
					else
						keys = "\033OM";
				}
				else if (screen.AZC())
					keys = "\r\n";
				else
					keys = "\r";

				break;

			case 10:
			case 11:
			case 12:
			case 13:

				// Codes 10 to 13 give the final letters A to D. For example, code 12 becomes ESC [
				// C, or ESC O C when AZG is set, or ESC C in VT52 mode.
				keys = new StringBuffer( "\033" +
					(char)( 0x41 + ( code - 10 ) )).toString();

				if ( !vt52 )
				{
					StringBuffer buff = new StringBuffer( keys );

					if ( appCursor )
						buff.insert( 1, 'O' );
					else
						buff.insert( 1, '[' );

					keys = buff.toString();
				}

				break;

			case 15:
				keys = "\n";
				break;

			case 18:
			case 19:
			case 20:
			{
				// Codes 18 to 20 give ESC O l, m and n. In VT52 mode the 'O' at index 1 is
				// replaced by '?'.
				StringBuffer buff = new StringBuffer( "\033O" +
					(char)( 0x6C + ( code - 18 ) ));

				if ( vt52 )
					buff.setCharAt( 1, '?' );

				keys = buff.toString();
				break;
			}

			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			{
				// Codes 21 to 30 give ESC O p through ESC O y; for example, 25 gives ESC O t.
				StringBuffer buff = new StringBuffer( "\033O" +
					(char)( 0x70 + ( code - 21 ) ));

				if ( vt52 )
					buff.setCharAt( 1, '?' );

				keys = buff.toString();
				break;
			}

			case 32:
				keys = "\033[@";
				break;

			case 33:
				keys = "\033[P";
				break;

			case 34:
				keys = "\033[L";
				break;

			case 35:
				keys = "\033[M";
				break;

			case 36:
				keys = "\033[U";
				break;

			case 37:
				keys = "\033[V";
				break;

			// These two codes only scroll the screen and produce no sequence.
			case 38:
				screen.APF( 1 );
				break;

			case 39:
				screen.rollDown( 1 );
				break;

			default:
				break;
		}

		if ( keys != null )
		{
			key = keys.toCharArray();

			// With write false the caller gets the sequence and nothing is sent.
			if ( !write )
				return( key);

			writeChars( key );
		}

		return( null );
	}

	/**
	 * AIL called when a character key is typed.
	 *
	 * @param ch char the character typed
	 * @param modifiers short the modifiers that were down
	 */
	public void AIL( char ch, short modifiers )
	{
		AABF panel = emulator.AYx();

		// Input for an AAEX panel goes only to that panel and is not sent from here.
		if ( panel instanceof AAEX )
		{
			emulator.AJ6( false );
			emulator.AJe().show( false );
			((AAEX)panel).AIL( ch, modifiers  );
			emulator.AbS().AF3();
		}
		else
		{
			emulator.AbS().APF(
				( ( AAEF )panel ).AGq() );

			char[] key;

			// In keypad mode the numeric keypad characters are sent
			// as keypad key codes.
			if ( emulator.AbS().AZA() )
			{
				// Keypad characters are routed through the key code overload: '+', '-' and '.'
				// become 18 to 20, and '0' to '9' become 21 to 30, matching the keypad cases in
				// AIK.
				switch ( ch )
				{
				case '+':
					AIL((short)18, (short)0);
					return;

				case '-':
					AIL((short)19, (short)0);
					return;

				case '.':
					AIL((short)20, (short)0);
					return;

				case '0':
					AIL((short)21, (short)0);
					return;

				case '1':
					AIL((short)22, (short)0);
					return;

				case '2':
					AIL((short)23, (short)0);
					return;

				case '3':
					AIL((short)24, (short)0);
					return;

				case '4':
					AIL((short)25, (short)0);
					return;

				case '5':
					AIL((short)26, (short)0);
					return;

				case '6':
					AIL((short)27, (short)0);
					return;

				case '7':
					AIL((short)28, (short)0);
					return;

				case '8':
					AIL((short)29, (short)0);
					return;

				case '9':
					AIL((short)30, (short)0);
					return;
				}
			}

			switch ( ch )
			{
				default:

					CharacterSet set = emulator.AJR().getConverter();
					key = new char[ 1 ];

					// the pound sign is sent as '#' for the 7 bit
					// character sets
					if ((( set instanceof IsoLatin1Converter ) ||
							( set instanceof AAAK )) &&
							getLanguage() == 0 &&
							ch == '\u00a3' &&
							!emulator.AbS().AY5() )
					{
						key[ 0 ] = '#';
					}
					else
					{
						// AIR may return null, in which case nothing is written.
						key = AIR( ch);
					}

					if ( key != null )
						writeChars( key );

					break;
			}
		}
	}

	/**
	 * AIL called on non-printable keys. Runs their key code
	 * through AIK and writes them to the transport as character
	 * streams.
	 *
	 * @param code short the key code for the non printable keys
	 * @param modifiers short the modifiers that were down at the time
	 */
	public void AIL( short code, short modifiers )
	{
		AABF panel = emulator.AYx();
		emulator.AJ6( false );
		emulator.AJe().show( false );

		if ( panel instanceof AAEX )
		{
			((AAEX)panel).AIL( code, modifiers );
		}
		else
		{
			// Codes 5, 14, 16 and 17 are handled here and never reach AIK. All other codes are
			// translated and written by AIK.
			switch ( code )
			{
				case 5:

					emulator.AbS().APF( ((AAEF)panel).AGq() );
					emulator.AbV();
					break;

				case 14:

					emulator.AbS().APF( ((AAEF)panel).AGq() );

					// Pause and break apply only to a remote session with a Telnet connection;
					// otherwise the key does nothing.
					if ( !emulator.AJ9() )
					{
						Telnet telnet = emulator.AJQ().ABG();

						if ( telnet != null )
							telnet.setPaused( !telnet.getPaused() );
					}
					break;

				case 16:

					emulator.AbS().APF( ((AAEF)panel).AGq() );

					if ( !emulator.AJ9() )
					{
						Telnet telnet = emulator.AJQ().ABG();

						if ( telnet != null )
							telnet.sendBreak();
					}
					break;

				case 17:

					emulator.AbS().APF( ((AAEF)panel).AGq() );
					emulator.AbT().Aac();
					break;

				default:

					AIK( code, true );
					break;
			}
		}
		// The screen is refreshed on every path, including keys given to an AAEX panel.
		emulator.AbS().AF3();
	}

	/**
	 * AIS return true if the backspace key is mapped to
	 * backspace as delete.
	 *
	 * @return=true if the backspace key is mapped to a backspace
	 *         delete sequence
	 *
	 **/
	public boolean AIS()
	{
		short codeNormal =  AH9.AMq(
			(short)8, (short)0 );

		short codeShift = AH9.AMq( (short)8,
			 	(short)1 );

		// Codes 6 and 7 are the AIK codes for DEL and BS. So this is true only when plain
		// Backspace sends DEL and Shift+Backspace sends BS.
		return( (codeNormal == 6) &&
			 (codeShift == 7) );
	}

	/**
	 * setBackspaceKeyAsDelete set the backspace key to do a
	 * backspace delete or not.
	 *
	 * @param backspaceDelete =true to set the backspace as delete
	 *
	 **/
	public void setBackspaceKeyAsDelete( boolean backspaceDelete )
	{
		short codeNormal = AH9.AMq( (short)8,
			 (short)0 );

		short codeShift = AH9.AMq( (short)8,
			(short)1 );

		// The pair is swapped only from the exact opposite mapping. Any other mapping for key 8 is
		// left untouched, and asking for the current state does nothing.
		if( ( backspaceDelete == true ) && ( codeNormal == 7 )
				&& ( codeShift == 6 ) )
		{
			AH9.AMr( (short)8,
				(short)0, (short)6 );

			AH9.AMr( (short)8,
				 (short)1,
				 (short)7 );
		}
		else if( ( backspaceDelete == false ) && ( codeNormal ==
			 6 ) && ( codeShift ==
			 7 ) )
		{
			AH9.AMr( (short)8,
				 (short)0,
				 (short)7 );

			AH9.AMr( (short)8,
				 (short)1,
				 (short)6 );
		}
	}

} /* class AAEP */
