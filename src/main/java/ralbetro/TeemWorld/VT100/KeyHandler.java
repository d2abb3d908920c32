/*
 * Turns key presses into bytes for the host, or into local actions on the terminal. Plain
 * characters come in through dispatchKey(char, short) and coded keys through dispatchKey(short,
 * short). The coded path handles setup, no-scroll, break and answerback itself and passes every
 * other code to lookupChars, which builds the escape sequence. When the buffer is a Vt100Screen,
 * both dispatch methods hand the key to that screen instead. Output goes through sendChars, which
 * writes into the local emulator while the terminal is repainting and otherwise sends through the
 * tab stops object.
 */
package ralbetro.TeemWorld.VT100;

import static ralbetro.TeemWorld.VT100.KeyTable.*;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Display.KeyboardHandler;
import ralbetro.TeemWorld.Cjkv.Latin1Mapper;
import ralbetro.TeemWorld.Cjkv.IsoLatin1Converter;
import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.utils.Telnet;

public class KeyHandler extends KeyboardHandler {
	/**
	 * The same terminal passed to super, kept with its concrete type so its emulator, buffer, tab
	 * stops and app can be reached.
	 */
	protected VT100Terminal2 emulator;
	
	public KeyHandler(VT100Terminal2 term) {
		super(term);
		emulator = term;
		// Marks the handler ready and takes its language from the app's emulationPage.
		setReady(true);
		setLanguage(term.getApp().emulationPage);
	}
	
	private void sendChars(char[] keys) {
		// While repainting, keys are echoed into the local emulator and redrawn instead of being
		// sent out.
		if (emulator.isRepainting()) {
			emulator.getEmulator2().writeString(new String(keys),false);
			emulator.getEmulator2().redraw();
		} else {
			emulator.getTabStops().send(new String(keys));
		}
	}
	
	/**
	 * Returns the sequence when doDispatch is false. When it is true the sequence is sent and null
	 * is returned. Roll keys and codes not listed here leave s null, so they also give null.
	 */
	public char[] lookupChars(int keyCode, boolean doDispatch) {
		VT100Terminal v100 = emulator.getEmulator2();
		boolean cursor = v100.isAppCursorKeys();
		boolean block = v100.isBlockCursor();
		String s = null;

		// A dispatched key scrolls the view by the buffer's scroll limit first, which needs a
		// ScrollbackBuffer. The roll keys are excluded because they do their own one-line scroll
		// below.
		if (doDispatch && keyCode != KEY_ROLLUP && keyCode != KEY_ROLLDOWN)
			v100.scrollUp(((ScrollbackBuffer) emulator.getBuffer()).getScrollLimit());

		switch (keyCode) {
		case KEY_ESCAPE:
			s = "\u001b";
			break;
		case KEY_PF1:
		case KEY_PF2:
		case KEY_PF3:
		case KEY_PF4:
			// The letter is counted from 'P'. For example, PF3 gives 'P' + (3 - 1) = 'R', so the
			// result is ESC R.
			s = new StringBuffer("\u001b").append((char) ('P' + (keyCode
					- KEY_PF1))).toString();
			// Without application cursor keys an 'O' is inserted after ESC, so PF3 becomes ESC O
			// R.
			if (!cursor) {
				StringBuffer sb = new StringBuffer(s);
				sb.insert(1, 'O');
				s = sb.toString();
			}
			break;
        case KEY_BACKSPACE:
            s = "\b";
            break;
        case KEY_DELETE:
            s = "\177";
            break;
        case KEY_RETURN:
        case KEY_ENTER:
        	// With the keypad active, the cursor-key flag picks ESC ? M or ESC O M. Otherwise auto
        	// newline decides between CR LF and CR alone.
        	if (v100.isKeypadActive()) {
				if (cursor)
					s = "\u001b?M";
				else
					s = "\u001bOM";
			} else
				if (v100.isAutoNewLine()) 
					s = "\r\n";
				else
					s = "\r";
            break;
        case KEY_LINEFEED:
            s = "\n";
            break;
		case KEY_UP:
		case KEY_DOWN:
		case KEY_RIGHT:
		case KEY_LEFT:
			// UP to LEFT are consecutive codes, so the letter runs from 'A' to 'D'. For example,
			// LEFT gives 'A' + 3 = 'D'.
			s = new StringBuffer("\u001b").append(
					(char) ('A' + (keyCode - KEY_UP))).toString();
			if (!cursor) {
				StringBuffer sb = new StringBuffer(s);
				// Without cursor keys, the block cursor flag chooses the second character. LEFT
				// with neither flag set gives ESC [ D.
				if (block)
					sb.insert(1, 'O');
				else
					sb.insert(1, '[');
				s = sb.toString();
			}
			break;
		case KEY_TAB:
			s = "\t";
			break;
		case KEY_PADCOMMA:
		case KEY_PADMINUS:
		case KEY_PADDECIMAL:
			// The letter counts from 'l'. For example, PADMINUS gives key 1, 'm', and so ESC O m.
			// With cursor keys the 'O' becomes '?', giving ESC ? m.
			int key = keyCode - KEY_PADCOMMA;
			StringBuffer head = new StringBuffer("\u001bO").append(
					(char) ('l' + key));
			if (cursor)
				head.setCharAt(1, '?');
			s = head.toString();
			break;
		case KEY_PAD0:
		case KEY_PAD1:
		case KEY_PAD2:
		case KEY_PAD3:
		case KEY_PAD4:
		case KEY_PAD5:
		case KEY_PAD6:
		case KEY_PAD7:
		case KEY_PAD8:
		case KEY_PAD9:
			// This reuses the key and head variables declared in the case above, since they share
			// the switch's scope. For example, PAD7 gives 'p' + 7 = 'w'.
			key = keyCode - KEY_PAD0;
			head = new StringBuffer("\u001bO").append((char) ('p' + key));
			if (cursor)
				head.setCharAt(1, '?');
			s = head.toString();
			break;
		case KEY_INSERTCHAR:
			s = "\u001b[@";
			break;
		case KEY_DELETECHAR:
			s = "\u001b[P";
			break;
		case KEY_INSERTLINE:
			s = "\u001b[L";
			break;
		case KEY_DELETELINE:
			s = "\u001b[M";
			break;
		case KEY_NEXTPAGE:
			s = "\u001b[U";
			break;
		case KEY_PREVPAGE:
			s = "\u001b[V";
			break;
		// The roll keys only move the view and leave s null, so nothing is sent.
		case KEY_ROLLUP:
			v100.scrollUp(1);
			break;
		case KEY_ROLLDOWN:
			v100.rollDown(1);
			break;
		}

		if (s != null) {
			if (!doDispatch)
				return s.toCharArray();
			sendChars(s.toCharArray());
		}
		return null;
	}
	/**
	 * Hidden cursor, auto repaint turned off, then a redraw bracket the Vt100Screen's own handling
	 * of the character.
	 */
	public void dispatchKey(char keyChar, short modifiers) {
		DisplayBuffer buff = emulator.getBuffer();
		// A buffer that is not a Vt100Screen is cast to ScrollbackBuffer, so it must be one.
		if (buff instanceof Vt100Screen) {
			emulator.setAutoRepaint(false);
			emulator.getTextCursor().show(false);
			((Vt100Screen)buff).handleCharKey(keyChar,modifiers);
			emulator.getEmulator2().redraw();
		} else {
			emulator.getEmulator2().scrollUp(((ScrollbackBuffer) buff).getScrollLimit());
			// With the keypad active, digits and '-', '.' and '+' are re-sent as keypad codes with
			// no modifiers, and the method returns. Note that '+' maps to KEY_PADCOMMA.
			if (emulator.getEmulator2().isKeypadActive()) {
				switch (keyChar) {
	            case '0':
	            	dispatchKey((short)KEY_PAD0,(short)0); return;
	            case '1':
	            	dispatchKey((short)KEY_PAD1,(short)0); return;
	            case '2':
	            	dispatchKey((short)KEY_PAD2,(short)0); return;
	            case '3':
	            	dispatchKey((short)KEY_PAD3,(short)0); return;
	            case '4':
	            	dispatchKey((short)KEY_PAD4,(short)0); return;
	            case '5':
	            	dispatchKey((short)KEY_PAD5,(short)0); return;
	            case '6':
	            	dispatchKey((short)KEY_PAD6,(short)0); return;
	            case '7':
	            	dispatchKey((short)KEY_PAD7,(short)0); return;
	            case '8':
	            	dispatchKey((short)KEY_PAD8,(short)0); return;
	            case '9':
	            	dispatchKey((short)KEY_PAD9,(short)0); return;
	            case '-':
	            	dispatchKey((short)KEY_PADMINUS,(short)0); return;
	            case '.':
	            	dispatchKey((short)KEY_PADDECIMAL,(short)0); return;
	            case '+':
	            	dispatchKey((short)KEY_PADCOMMA,(short)0); return;
				}
			}
			// The switch has only a default branch, so every character that reaches it is handled
			// there.
			switch (keyChar) {
			default:
				char[] c;
				CharacterSet chMap = emulator.getCharacterSets().getConverter();
				// With a Latin-1 converter, language 0 and application keypad off, char 0xA3 is
				// sent as '#' instead of going through mapChar.
				if ((chMap instanceof IsoLatin1Converter || chMap instanceof Latin1Mapper)
						&& (getLanguage() == 0)
						&& (keyChar == (char)0xa3) &&
						!emulator.getEmulator2().isApplicationKeypad()) 
					c = new char[] {'#'};
				else {
					c = mapChar(keyChar);
				}
				// A character with no code in the set sends nothing.
				if (c != null)
					sendChars(c);
				break;
			} // end switch
		}
	}
	/**
	 * Auto repaint is turned off and the cursor hidden before any branch, and the final redraw
	 * runs on every path.
	 */
	public void dispatchKey(short keyCode, short modifiers) {
		DisplayBuffer buff = emulator.getBuffer();

		emulator.setAutoRepaint(false);
		emulator.getTextCursor().show(false);
		
		if (buff instanceof Vt100Screen) {
			((Vt100Screen)buff).handleCodeKey(keyCode,modifiers);
		} else {
			switch (keyCode) {
			case KEY_SETUP:
				emulator.getEmulator2().scrollUp(((ScrollbackBuffer) buff).getScrollLimit());
				// Setup scrolls back and then switches to or from the alternate buffer.
				emulator.toggleAltBuffer();
				break;
			case KEY_NOSCROLL:
				emulator.getEmulator2().scrollUp(((ScrollbackBuffer) buff).getScrollLimit());
				// The pause flag of the Telnet link is toggled. This is skipped while repainting
				// or when there is no link.
				if (!emulator.isRepainting()) {
					Telnet tn = emulator.getApp().getTelnet(); 
					if (tn != null)
						tn.setPaused(!tn.getPaused());
				}
				break;
			case KEY_BREAK:
				emulator.getEmulator2().scrollUp(((ScrollbackBuffer) buff).getScrollLimit());
				if (!emulator.isRepainting()) {
					Telnet tn = emulator.getApp().getTelnet();
					// A break is sent only when not repainting and a Telnet link exists.
					if (tn != null)
						tn.sendBreak();
				}
				break;
			case KEY_ANSWERBACK:
				emulator.getEmulator2().scrollUp(((ScrollbackBuffer) buff).getScrollLimit());
				emulator.getTabStops().sendAnswerback();
				break;
			default:
				// Other codes are turned into sequences and sent by lookupChars.
				lookupChars(keyCode, true);
				break;
			} // end switch
		}
		emulator.getEmulator2().redraw();
	}
	public boolean hasPendingKey() {
		// Code 8 with modifiers 0 and 1 are the two entries that setBackspaceKeyAsDelete swaps.
		short bsKey = keyMap.getKeyCode((short)8, (short)0);
		short deletKey = keyMap.getKeyCode((short)8,(short)1);

		// True only in the swapped state, where code 8 with modifier 0 gives DELETE and with
		// modifier 1 gives BACKSPACE.
		return (bsKey == KEY_DELETE && deletKey == KEY_BACKSPACE);
	}
	public void setBackspaceKeyAsDelete(boolean useDelete) {
		short bsKey = keyMap.getKeyCode((short)8, (short)0);
		short deletKey = keyMap.getKeyCode((short)8,(short)1);
		
		// The entries are swapped only from exactly the opposite state. Any other mapping is left
		// untouched, and repeated calls change nothing.
		if (useDelete && bsKey == KEY_BACKSPACE && deletKey == KEY_DELETE) {
			keyMap.setMapping((short)8,(short)0, (short)KEY_DELETE);
			keyMap.setMapping((short)8,(short)1, (short)KEY_BACKSPACE);
		} else  if (!useDelete && bsKey == KEY_DELETE && deletKey == KEY_BACKSPACE) {
			keyMap.setMapping((short)8,(short)0, (short)KEY_BACKSPACE);
			keyMap.setMapping((short)8,(short)1, (short)KEY_DELETE);
		}
	}
}
