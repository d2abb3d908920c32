/*
 * Turns AWT key events into terminal input. keyPressed offers each key first to the code-table
 * screen (multi-byte sets only), then to keyboard macros keyed by keycode and modifiers, then to
 * the key layout's mapping. If any of these takes the key, keyConsumed makes keyTyped drop the
 * matching character until keyReleased. Otherwise keyTyped tries the Alt shortcuts before calling
 * dispatchKey. Typed characters can be combined in pairs through a compose table, and mapChar and
 * translateChar convert them for the current character set and language.
 */
package ralbetro.TeemWorld.Display;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import ralbetro.TeemWorld.Cjkv.CharacterSet;
import ralbetro.TeemWorld.Emulator.KeyLayout;
import ralbetro.TeemWorld.Emulator.KeyboardMacros;
import ralbetro.TeemWorld.Emulator.MacroException;
import ralbetro.TeemWorld.TeemWorldApp;

public class KeyboardHandler implements KeyListener
{
  public static final int
    LAYOUT_0 = 0,
    LAYOUT_1 = 1,
    LAYOUT_2 = 2,
    CANADA = 3,
    LAYOUT_4 = 4,
    LAYOUT_5 = 5,
    GERMAN = 6,
    LAYOUT_7 = 7,
    ITALIAN = 8,
    LAYOUT_9 = 9,
    LAYOUT_10 = 10,
    LAYOUT_11 = 11,
    LAYOUT_12 = 12,
    FRENCH = 13,
    LAYOUT_14 = 14,
    LAYOUT_15 = 15,
    LAYOUT_16 = 16;
    
  /**
   * Each alias holds the same value as the constant it names, so comparisons against either one
   * match the same language number.
   */
  public static final int
    LAYOUT_1_ALIAS = LAYOUT_1,
    LAYOUT_14_ALIAS = LAYOUT_14;

  /**
   * Starts at -1, the inactive state in which composeChar passes characters through unchanged;
   * deadChar holds the first character of a pair while the state is 1.
   */
  private int composeState = -1;
  private char deadChar;

  // triples: two input characters (either order) and the composed result; '\0' ends the table
  private final char[] composeTable =
  { '+', '+', '#',
    ' ', '\'', '\'',
    'a', 'a', '@',
    'A', 'A', '@',
    'A', 'a', '@',
    '(', '(', '[',
    '/', '/', '\\',
    '/', '<', '\\',
    ')', ')', ']',
    ' ', '^', '^',
    ' ', '`', '`',
    '`', '`', '`',
    '(', '-', '{',
    '/', '^', '|',
    ')', '-', '}',
    ' ', '~', '~',
    '-', 'f', '\u0080',
    'E', 'O', '\u0081',
    '"', 'Y', '\u0082',
    'Y', '\u00A8', '\u0082',
    'e', 'o', '\u0083',
    ' ', ' ', '\u00A0', // ~nobreak
    '!', '!', '\u00A1',
    '/', 'C', '\u00A2',
    '/', 'c', '\u00A2',
    'C', '|', '\u00A2',
    'c', '|', '\u00A2',
    'C', '\u00A6', '\u00A2',
    'c', '\u00A6', '\u00A2',
    '=', 'L', '\u00A3',
    '=', 'l', '\u00A3',
    '-', 'L', '\u00A3',
    '-', 'l', '\u00A3',
    '0', 'X', '\u00A4',
    'X', 'o', '\u00A4',
    'O', 'X', '\u00A4',
    '0', 'x', '\u00A4',
    'o', 'x', '\u00A4',
    'O', 'x', '\u00A4',
    '-', 'y', '\u00A5',
    '-', 'Y', '\u00A5',
    '=', 'Y', '\u00A5',
    '=', 'y', '\u00A5',
    '!', '^', '\u00A6',
    '|', '|', '\u00A6',
    '!', 'S', '\u00A7',
    '!', 's', '\u00A7',
    'S', 'o', '\u00A7',
    'O', 'S', '\u00A7',
    'o', 's', '\u00A7',
    'O', 's', '\u00A7',
    '0', 'S', '\u00A7',
    '0', 's', '\u00A7',
    ' ', '"', '\u00A8',
    ' ', '\u00A8', '\u00A8',
    '0', 'c', '\u00A9',
    'c', 'o', '\u00A9',
    'O', 'c', '\u00A9',
    '0', 'C', '\u00A9',
    'C', 'o', '\u00A9',
    'C', 'O', '\u00A9',
    '_', 'a', '\u00AA',
    'A', '_', '\u00AA',
    '<', '<', '\u00AB',
    ',', '-', '\u00AC',
    '-', '-', '\u00AD',
    '0', 'R', '\u00AE',
    '0', 'r', '\u00AE',
    'O', 'R', '\u00AE',
    'O', 'r', '\u00AE',
    'R', 'o', '\u00AE',
    'o', 'r', '\u00AE',
    '-', '^', '\u00AF',
    '^', '_', '\u00AF',
    '0', '^', '\u00B0',
    ' ', '*', '\u00B0',
    ' ', '\u00B0', '\u00B0',
    '+', '-', '\u00B1',
    '2', '^', '\u00B2',
    '3', '^', '\u00B3',
    ' ', '\u00B4', '\u00B4',
    '\'', '\'', '\u00B4',
    '/', 'U', '\u00B5',
    '/', 'u', '\u00B5',
    '!', 'P', '\u00B6',
    '!', 'p', '\u00B6',
    '.', '^', '\u00B7',
    ',', ',', '\u00B8',
    '1', '^', '\u00B9',
    'O', '_', '\u00BA',
    '_', 'o', '\u00BA',
    '>', '>', '\u00BB',
    '1', '4', '\u00BC',
    '1', '2', '\u00BD',
    '3', '4', '\u00BE',
    '?', '?', '\u00BF',
    'A', '`', '\u00C0',
    '\'', 'A', '\u00C1',
    'A', '\u00B4', '\u00C1',
    'A', '^', '\u00C2',
    'A', '~', '\u00C3',
    '"', 'A', '\u00C4',
    'A', '\u00A8', '\u00C4',
    '*', 'A', '\u00C5',
    'A', '\u00B0', '\u00C5',
    'A', 'E', '\u00C6',
    ',', 'C', '\u00C7',
    'E', '`', '\u00C8',
    '\'', 'E', '\u00C9',
    'E', '\u00B4', '\u00C9',
    'E', '^', '\u00CA',
    '"', 'E', '\u00CB',
    'E', '\u00A8', '\u00CB',
    'I', '`', '\u00CC',
    '\'', 'I', '\u00CD',
    'I', '\u00B4', '\u00CD',
    'I', '^', '\u00CE',
    '"', 'I', '\u00CF',
    'I', '\u00A8', '\u00CF',
    '-', 'D', '\u00D0',
    'N', '~', '\u00D1',
    'O', '`', '\u00D2',
    '\'', 'O', '\u00D3',
    'O', '\u00B4', '\u00D3',
    'O', '^', '\u00D4',
    'O', '~', '\u00D5',
    '"', 'O', '\u00D6',
    'O', '\u00A8', '\u00D6',
    'x', 'x', '\u00D7',
    '/', 'O', '\u00D8',
    'U', '`', '\u00D9',
    '\'', 'U', '\u00DA',
    'U', '\u00B4', '\u00DA',
    'U', '^', '\u00DB',
    '"', 'U', '\u00DC',
    'U', '\u00A8', '\u00DC',
    '\'', 'Y', '\u00DD',
    'Y', '\u00B4', '\u00DD',
    'H', 'T', '\u00DE',
    's', 's', '\u00DF',
    '`', 'a', '\u00E0',
    '\'', 'a', '\u00E1',
    'a', '\u00B4', '\u00E1',
    '^', 'a', '\u00E2',
    'a', '~', '\u00E3',
    '"', 'a', '\u00E4',
    'a', '\u00A8', '\u00E4',
    '*', 'a', '\u00E5',
    'a', '\u00B0', '\u00E5',
    'a', 'e', '\u00E6',
    ',', 'c', '\u00E7',
    '`', 'e', '\u00E8',
    '\'', 'e', '\u00E9',
    'e', '\u00B4', '\u00E9',
    '^', 'e', '\u00EA',
    '"', 'e', '\u00EB',
    'e', '\u00A8', '\u00EB',
    '`', 'i', '\u00EC',
    '\'', 'i', '\u00ED',
    'i', '\u00B4', '\u00ED',
    '^', 'i', '\u00EE',
    '"', 'i', '\u00EF',
    'i', '\u00A8', '\u00EF',
    '-', 'd', '\u00F0',
    'n', '~', '\u00F1',
    '`', 'o', '\u00F2',
    '\'', 'o', '\u00F3',
    'o', '\u00B4', '\u00F3',
    '^', 'o', '\u00F4',
    'o', '~', '\u00F5',
    '"', 'o', '\u00F6',
    'o', '\u00A8', '\u00F6',
    '-', ':', '\u00F7',
    '/', 'o', '\u00F8',
    '`', 'u', '\u00F9',
    '\'', 'u', '\u00FA',
    'u', '\u00B4', '\u00FA',
    '^', 'u', '\u00FB',
    '"', 'u', '\u00FC',
    'u', '\u00A8', '\u00FC',
    '\'', 'y', '\u00FD',
    'y', '\u00B4', '\u00FD',
    'h', 't', '\u00FE',
    '"', 'y', '\u00FF',
    'y', '\u00A8', '\u00FF',
    'i', 'j', '\u00FF',
    '\0'
  };

  /**
   * Read by isEnabled and set by reset and setEnabled; reset always clears it.
   */
  private boolean enabled;
  private boolean ready;
  private int language;
  /**
   * Assigned only in install, and processRawKey calls it on every key press, so install must run
   * before key events arrive.
   */
  private KeyboardMacros keyboard;
  private KeyCommand[] shortcuts;
  /**
   * dbcsDialog is the running code-table screen, if any; dbcsInput is non-null only while lead
   * bytes are being typed after Alt-Shift-F2.
   */
  private DbcsTester dbcsDialog;
  private StringBuffer dbcsInput;
  
  protected KeyLayout keyMap;
  private TeemWorldApp app;
  /**
   * Set by keyPressed when a key was handled and cleared by keyReleased, so keyTyped skips the
   * character that press would otherwise also produce.
   */
  protected boolean keyConsumed;
  protected boolean locked;
  protected TerminalCanvas context;

  public KeyboardHandler(TerminalCanvas context)
  {
    keyConsumed = false;
    locked = false;
    this.context = context;
    // keyMap and app are fetched once here, so later changes to the context's key handler or app
    // are not seen.
    keyMap = context.getKeyHandler();
    app = context.getApp();
  }

  public boolean processString(String data)
  {
    return false;
  }

  public void reset()
  {
    // Takes the language from the app's emulation page; setLanguage only rebuilds the emulation
    // state when this value differs from the current one.
    setLanguage(app.emulationPage);
    setEnabled(false);
    setReady(true);
  }

  public void inputString(String data)
  {
    // processString as written here returns false, so each string passed in resets language,
    // enabled and ready.
    if (!processString(data))
      reset();
  }

  public void setReady(boolean flag)
  {
    ready = flag;
  }

  public boolean isReady()
  {
    return ready;
  }

  public void setLanguage(int language)
  {
    // The field starts at 0, so a first call with language 0 stores nothing and does not build the
    // emulation state.
    if (this.language != language)
    {
      this.language = language;
      try
      {
        // Any exception from build is discarded, and the new language stays stored even when the
        // build fails.
        app.getEmulationState().build(language);
      }
      catch (Exception e)
      {
      }
    }
  }

  public char composeChar(char newChar)
  { // negative means trivial
    // 0 means reset
    // positive means state machine is running
    newChar &= 0xFF;
    // A NUL arms the machine: state 0 makes the next character be captured as the first of a pair,
    // and 0xFFFF tells the caller there is nothing to output yet.
    if (newChar == '\0')
    {
      resetCompose();
      composeState = 0; // assure non-zero processing
      return 0xFFFF;
    }
    if (composeState < 0) // inactive
    {
      return newChar;
    }
    // Any state other than -1 or 1 captures the character and waits for its partner. For example,
    // after NUL, '"' is captured here and 'a' then matches the triple '"','a' and yields 0x00E4.
    if (composeState != 1)
    { // capture state
      deadChar = newChar;
      composeState = 1;
      return 0xFFFF;
    }
    // Composition ends before the search, so a pair with no match also returns the machine to
    // pass-through and the typed pair yields nothing.
    resetCompose();
    for (int i = 0; composeTable[i] != '\0'; i += 3)
    {
      char p = (char) (composeTable[i] & 0xFF);
      char next = (char) (composeTable[i + 1] & 0xFF);
      // Both orders are tried, so 'a' then '"' gives the same result as '"' then 'a'.
      if ((p == deadChar && next == newChar) || (next == deadChar && p == newChar))
      {
        return (char) (composeTable[i + 2] & 0xFF);
      }
    }
    return 0xFFFF;
  }

  public void resetCompose()
  {
    composeState = -1;
  }

  public char[] lookupChars(int keycode, boolean keyDown)
  {
    return null;
  }

  public void dispatchKey(char code, short flags)
  {
  }

  public void dispatchKey(short keycode, short flags)
  {
  }

  public void dispatchKey(boolean keyDown, char code, short flags)
  {
  }

  public void dispatchKey(boolean keyDown, short keycode, short flags)
  {
  }

  private boolean processRawKey(KeyEvent ev)
  {
    // Modifier bits occupy the low three bits: for example, keycode 112 with Shift (bit 1) gives
    // 112 * 8 + 1 = 897.
    int code = ev.getKeyCode() * 8 + getModifiers(ev);

    boolean shouldConsume = keyboard.hasMacro( code);
    if (shouldConsume)
    {
      try
      {

        keyboard.runMacro( code);

      }
      catch (MacroException ex)
      {
        // A failing macro leaves the key unconsumed, so keyPressed passes it on to
        // processMappedKey.
        shouldConsume = false;
        System.out.println("keyProcess:\t" + ex.getMessage() + "\t: " + keyMap.formatKeyCode((short) ev.getKeyCode()));
      }
    }
    return shouldConsume;
  }

  private boolean processMappedKey(KeyEvent ev)
  {
    short flags = getModifiers(ev);
    if (keyMap.isMapped((short) ev.getKeyCode(), flags))
    {
      // The key is dispatched as the keycode the layout maps it to, with the original modifier
      // flags.
      dispatchKey(keyMap.getKeyCode((short) ev.getKeyCode(), flags), flags);
      return true;
    }
    return false;
  }

  public short getModifiers(InputEvent ev)
  {
    // Shift sets bit 1, Control bit 2 and Alt bit 4, so Control+Alt gives 6; values range from 0
    // to 7.
    int flags = 0;
    if (ev.isShiftDown())
      flags |= 1;
    if (ev.isControlDown())
      flags |= 2;
    if (ev.isAltDown())
      flags |= 4;
    return (short) flags;
  }

  public void install()
  {
    context.getKeyListener().addKeyListener(this, 5);
    keyboard = context.getImagePool();
  }

  public void setEnabled(boolean flag)
  {
    enabled = flag;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public boolean setLocked(boolean flag)
  {
    // Returns the previous value, so a caller can lock and later restore the earlier state.
    boolean old = locked;
    locked = flag;
    return old;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public char translateChar(char c)
  {
    CharacterSet map = context.getCharacterSets().getConverter();
    char mapped = map.mapOutput(c);
    // Without keep-state, characters from 0x80 up are unmapped for the language and lower ones
    // pass as mapped. With keep-state, a low character passes only if unmapping leaves it
    // unchanged, and a high one only if mapping brings it below 0x80; everything else becomes
    // 0xFFFF, meaning no character.
    if (!context.getDataSource().isKeepState())
    {
      if (mapped >= 0x80)
      {
        mapped = map.unmapChar(mapped, language);
      }
    }
    else
    {
      if (mapped < 0x80)
      {
        if (mapped == map.unmapChar(mapped, language))
          return mapped;
      }
      else
      {
        mapped = map.mapChar(mapped, language);
        if (mapped < 0x80)
          return mapped;
      }

      mapped = 0xFFFF;
    }
    return mapped;
  }

  /**
   * Returns the bytes sent for a typed character. A multi-byte character set gives the bytes of
   * its code, first byte first (0x20AC in UTF-8 gives E2 82 AC). Otherwise the result is the one
   * char of translateChar, or null when that has none.
   */
  public char[] mapChar(char c)
  {
    CharacterSet map = context.getCharacterSets().getConverter();
    if (map.getWidth() > 1 && c >= 0x80)
    {
      int code = map.lookupSingle(c & 0xFFFF);
      // 0xFEFE means the set has no multi-byte code for it
      if (code != 0xFEFE)
      {
        // Byte count follows the code's size: from 0x10000 three bytes, from 0x100 two bytes, else
        // one.
        if (code >= 0x10000)
          return new char[] { (char) ((code >>> 16) & 0xFF), (char) ((code >>> 8) & 0xFF), (char) (code & 0xFF) };
        if (code >= 0x100)
          return new char[] { (char) ((code >>> 8) & 0xFF), (char) (code & 0xFF) };
        return new char[] { (char) (code & 0xFF) };
      }
    }
    char mapped = translateChar(c);
    return mapped == 0xFFFF ? null : new char[] { mapped };
  }

  public boolean hasPendingKey()
  {
    return false;
  }

  public int getLanguage()
  {
    return language;
  }

  public void setBackspaceKeyAsDelete(boolean value)
  {
  }

  /**
   * Alt-f r/c, Alt-s e and Alt-h c/a: the same actions as the menu items.
   */
  public void initShortcuts()
  {
    // Sub-entries take no modifier and are matched on the key that follows their top-level letter.
    KeyCommand[] fileSubs = { new KeyCommandReload(app, 'r', 0, null), new KeyCommandReset(app, 'c', 0, null) };
    KeyCommand[] styleSubs = { new KeyCommandEmulation(app, 'e', 0, null) };
    KeyCommand[] helpSubs = { new KeyCommandHelp(app, 'c', 0, null), new KeyCommandAbout(app, 'a', 0, null) };
    // Top-level entries use modifier 4 (Alt), their sub-entries 0.
    shortcuts = new KeyCommand[] { new KeyCommand(app, 'f', 4, fileSubs),
      new KeyCommand(app, 's', 4, styleSubs), new KeyCommand(app, 'h', 4, helpSubs) };
  }

  /**
   * With a multi-byte encoding, Alt-Shift-F1 starts the code-table screen (F1 pauses it, F3
   * toggles the codes, F4 stops it) and Alt-Shift-F2 asks for lead byte(s) to show one page.
   * Returns true when the key was taken.
   */
  private boolean processCodeTableKey(KeyEvent ev)
  {
    // Single-byte character sets never use the code-table keys, so the event falls through
    // untouched.
    if (context.getCharacterSets().getConverter().getWidth() <= 1)
      return false;
    int key = ev.getKeyCode();
    boolean altShift = ev.isAltDown() && ev.isShiftDown();
    boolean running = dbcsDialog != null && dbcsDialog.isRunning();
    if (dbcsInput != null)
    {
      // While lead bytes are being collected every key is consumed; Enter replaces any running
      // screen with one showing the typed bytes, and ordinary keys are appended in lower case.
      ev.consume();
      if (key == KeyEvent.VK_ENTER)
      {
        if (running)
          dbcsDialog.stop();
        dbcsDialog = new DbcsTester(context);
        dbcsDialog.testBytes(new String(dbcsInput));
        dbcsInput = null;
        return true;
      }
      if (!ev.isActionKey())
      {
        dbcsInput.append(Character.toLowerCase(ev.getKeyChar()));
        return true;
      }
      // Action keys other than F4 are swallowed; F4 goes on to the checks below, where it stops
      // the screen and clears input when a screen is running.
      if (key != KeyEvent.VK_F4)
        return true;
    }
    if (key == KeyEvent.VK_F1 && altShift && !running)
    {
      dbcsDialog = new DbcsTester(context);
      dbcsDialog.start();
    }
    else if (key == KeyEvent.VK_F1 && running)
      dbcsDialog.togglePause();
    else if (key == KeyEvent.VK_F2 && altShift && dbcsInput == null)
    {
      context.refresh();
      context.getHelper().writeString("To show DBCS page enter lead byte(s) followed by RETURN\n\r", true);
      dbcsInput = new StringBuffer();
    }
    else if (key == KeyEvent.VK_F3 && running)
      dbcsDialog.toggleCodes();
    else if (key == KeyEvent.VK_F4 && running)
    {
      dbcsDialog.stop();
      dbcsDialog = null;
      dbcsInput = null;
    }
    else
      return false;
    ev.consume();
    return true;
  }

  public void keyPressed(KeyEvent ev)
  {
    // The code-table check consumes the event itself, so only the flag is set here.
    if (processCodeTableKey(ev))
    {
      keyConsumed = true;
      return;
    }
    // Macros are tried before layout mappings, so a macro on a key hides any mapping for it.
    if (processRawKey(ev) || processMappedKey(ev))
    {
      keyConsumed = true;
      ev.consume();
    }
  }

  public void keyReleased(KeyEvent ev)
  {
    keyConsumed = false;
  }

  public void keyTyped(KeyEvent ev)
  {
    // The typed event is always consumed; the character is used only when keyPressed did not
    // already handle the key.
    ev.consume();
    if (!keyConsumed)
    {
      // Shortcuts are built on first use; the first one that takes the key ends handling.
      if (shortcuts == null)
        initShortcuts();
      for (int i = 0; i < shortcuts.length; i++)
      {
        if (shortcuts[i].handleKey(ev.getKeyChar(), getModifiers(ev)))
          return;
      }
      dispatchKey(ev.getKeyChar(), getModifiers(ev));
    }
  }
}
