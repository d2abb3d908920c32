/*
 * Compiles a macro source string into an int array and replays it against the emulator. Each entry
 * carries one type flag in its high bits and, for keys, modifier bits below the flag. Its low 16
 * bits hold a character or key code. Plain text, ^ control and _ddd decimal escapes, <...> key
 * names with ALT/META/SHIFT/CONTROL prefixes, and <'...'>, <*...*>, <@...@> and (...) groups are
 * translated by parse and its helpers. The constructor taking only the app leaves code unset, so
 * compile must run before execute, which walks the array up to its zero terminator.
 */
package ralbetro.TeemWorld.Emulator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.Language;

public class Macro {
  /**
   * Each flag is a distinct bit, so execute can tell an entry's kind by masking and comparing
   * against exactly one of these values.
   */
  public static final int CHAR_FLAG = 0x40000000;
  public static final int NAMED_KEY_FLAG = 0x20000000;
  public static final int COMMAND_FLAG = 0x10000000;
  public static final int CALL_FLAG = 0x08000000;
  public static final int EXTRA_FLAG = 0x04000000;
  public static final int KEY_CODE_FLAG = 0x02000000;
  public static final int URL_FLAG = 0x01000000;
  public static final int CLASS_FLAG = 0x00800000;

  /**
   * The mask covers every flag bit and nothing below them, so masking strips the modifier and
   * value bits and leaves the bare flag for the switch in execute.
   */
  public static final int TYPE_MASK = 0xff800000;

  /*
   * masks for modifiers in a key code
   */
  public static final int MODIFIER_SHIFT = 0x0080000;
  /**
   * The modifier bits lie between the 16-bit value and the flag bits, so parseKeyName can OR them
   * into a slot before the key's flag and code are added.
   */
  public static final int MODIFIER_CONTROL = 0x0040000;
  public static final int MODIFIER_ALT = 0x0020000;
  public static final int MODIFIER_META = 0x0010000;

  private TeemWorldApp app;
  private KeyLayout keyTable;

  /**
   * Passed to every key dispatch as the press or release state.
   */
  private boolean pressed;
  /**
   * The compiled program, trimmed by parse so its last entry is the 0 terminator.
   */
  private int[] code;
  private String source;

  /**
   * Set for the duration of execute; a nested call on the same macro, for example through a bound
   * image-pool macro, is refused. Every throwing path resets it first.
   */
  private boolean running = false;

  public Macro(TeemWorldApp app) {
    this.app = app;
    // The key table serves parseKeyName at compile time and the named-key mapping at run time.
    keyTable = app.getEmulationState();
    source = "";
  }

  public Macro(TeemWorldApp app, String source, boolean isPressed)
      throws MacroException {
    this.app = app;
    keyTable = app.getEmulationState();
    compile(source);
    setPressed(isPressed);
  }

  /**
   * A key-code entry sends its low 16 bits as a key code with no modifiers. Any other entry is
   * sent as a character, with shift mapped to 1 and control to 2; alt and meta bits are not
   * passed. For example, CHAR_FLAG | MODIFIER_CONTROL | 'c' sends 'c' with modifier 2.
   */
  private void dispatchKey(int keyCode) {
    if ((keyCode & KEY_CODE_FLAG) == KEY_CODE_FLAG) {
      /*
       * key code
       */
      app.getEmulation().getCurrentBuffer().dispatchKey(pressed,
          (short) (keyCode & 0xffff), (short) 0);
    } else {
      /*
       * must be a character
       * get the modifiers from the keyCode (1 = shift, 2 = control)
       */
      short modifier = 0;
      if ((keyCode & MODIFIER_SHIFT) == MODIFIER_SHIFT)
        modifier |= 1;
      if ((keyCode & MODIFIER_CONTROL) == MODIFIER_CONTROL)
        modifier |= 2;
      app.getEmulation().getCurrentBuffer().dispatchKey(pressed,
          (char) (keyCode & 0xffff), modifier);
    }
  }

  public void execute() throws MacroException {
    execute(true);
  }

  /**
   * When specialToo is false, key, command, URL and class entries do nothing. A named key still
   * runs its bound macro, and the flag is passed on to it. A command entry is still checked by the
   * security manager.
   */
  public void execute(boolean specialToo) throws MacroException {
    if (running) {
      throw new MacroException(Language.getString(4, 28) +
          Language.getString(4, 34));
    }
    running = true;

    /*
     * execute the code
     */
    for (int i = 0; i < code.length && code[i] != 0; i++) {
      /*
       * first determine the type
       */
      String name = "";
      int keyCode;
      int mods = 0;

      // Every entry is classified by its flag alone. Multi-character kinds (call, command, URL,
      // class) read a whole run of entries inside their case.
      switch (code[i] & TYPE_MASK) {
      case NAMED_KEY_FLAG:
        /*
         * modifier bits: 1 = shift, 2 = control, 4 = alt
         */
        if ((code[i] & MODIFIER_SHIFT) == MODIFIER_SHIFT)
          mods |= 1;
        if ((code[i] & MODIFIER_CONTROL) == MODIFIER_CONTROL)
          mods |= 2;
        if ((code[i] & MODIFIER_ALT) == MODIFIER_ALT)
          mods |= 4;
        // The three low bits hold the modifiers. For example, virtual key 5 with shift and alt
        // gives 5 * 8 + (1 | 4) = 45.
        keyCode = ((code[i] & 0xffff) * 8) + mods;
        // A macro bound to the key takes precedence over the key table. Its failure is rethrown as
        // a new MacroException with the same message.
        if (app.getEmulation().getImagePool().hasMacro(keyCode)) {
          try {
            app.getEmulation().getImagePool().runMacroWithFlag(keyCode,
                specialToo);
          } catch (MacroException vke) {
            running = false;
            throw new MacroException(vke.getMessage());
          }
          break;
        }
        /*
         * no macro bound to the key:
         * map it through the key table
         */
        int virtualKey = code[i] & ~NAMED_KEY_FLAG;
        // A key and modifier combination with no mapping is skipped silently.
        if (!keyTable.isMapped((short) virtualKey, (short) mods))
          break;
        // The high bits of the entry (the modifiers) are kept, the low 16 bits are replaced by the
        // mapped code, and KEY_CODE_FLAG is added, so dispatchKey takes its key-code branch.
        int mapped = virtualKey & ~0xffff |
            keyTable.getKeyCode((short) virtualKey, (short) mods) |
            KEY_CODE_FLAG;
        if (specialToo)
          dispatchKey(mapped);
        break;
      case CHAR_FLAG:
      case KEY_CODE_FLAG:
        if (specialToo)
          dispatchKey(code[i]);
        break;
      case CALL_FLAG:
        // All consecutive entries carrying this flag are joined into one string. The loop stops at
        // the terminator or at an entry of another kind and steps i back, so the outer i++ lands
        // on that entry. For example, "(ls)" compiles to two COMMAND entries that yield "ls".
        while (i < code.length) {
          if (code[i] == 0 ||
              (code[i] & CALL_FLAG) != CALL_FLAG) {
            i--;
            break;
          }
          // The mask clears only the CALL_FLAG bit, leaving the character.
          name += (char) (code[i] & 0xf7ffffff);
          i++;
        }
        if (specialToo) {
          String functionName = name;
          String arguments = "";
          int pos;
          // The name is split at its first '(' and the last character is removed as the closing
          // parenthesis: "f(a,b)" gives "f" and "a,b".
          if ((pos = name.indexOf("(")) !=
              -1) {
            functionName = name.substring(0, pos);
            arguments = name.substring(pos +
                1, name.length() - 1);
          }
        }
        break;
      case COMMAND_FLAG:
        while (i < code.length) {
          if (code[i] == 0 ||
              (code[i] & COMMAND_FLAG) != COMMAND_FLAG) {
            i--;
            break;
          }
          name += (char) (code[i] & 0xefffffff);
          i++;
        }
        /*
         * check for security permissions
         */
        SecurityManager s = System
            .getSecurityManager();
        // The exec permission check happens before the specialToo test. A denied command aborts
        // the whole macro.
        if (s != null) {
          try {
            s.checkExec(name);
          } catch (SecurityException se) {
            running = false;
            throw new MacroException(Language
                .getString(4, 32) +
                Language.getString(4, 30) +
                name +
                Language.getString(4, 31) +
                se.getMessage());
          }
        }
        if (specialToo) {
          /*
           * Execute what follows through
           * forked execution of a new thread
           */
          CommandThread ct = new CommandThread(
              name);
          ct.start();
        }
        break;
      case URL_FLAG:
        while (i < code.length) {
          if (code[i] == 0 ||
              (code[i] & URL_FLAG) != URL_FLAG) {
            i--;
            break;
          }
          name += (char) (code[i] & 0xfeffffff);
          i++;
        }
        if (specialToo && name != null) {
          // URLs are opened only when the app reports standalone. The document is shown in a new
          // window only if the server reports a positive content length. Failures go to the status
          // line and are not thrown.
          if (app.isStandalone()) {
            try {
              URL target = new URL(name);
              URLConnection conn = null;
              try {
                conn = target.openConnection();
                if (conn
                    .getContentLength() > 0) {
                  app
                    .getApplet()
                      .getAppletContext()
                      .showDocument(
                        target, "_blank");
                }
              } catch (IOException ioe) {
                app
                  .getApplet()
                    .getAppletContext()
                    .showStatus(
                      "openConnection failed "
                        + ioe.getMessage());
              } finally {
                // HTTP connections are disconnected whether or not the document was shown.
                if (conn instanceof HttpURLConnection)
                  ((HttpURLConnection) conn).disconnect();
              }
            } catch (MalformedURLException mue) {
              app
                .getApplet()
                  .getAppletContext()
                  .showStatus(
                    "Malformed URL "
                      + name);
            }
          }
        }
        break;
      case CLASS_FLAG:
        while (i < code.length) {
          if (code[i] == 0 ||
              (code[i] & CLASS_FLAG) != CLASS_FLAG) {
            i--;
            break;
          }
          name += (char) (code[i] & 0xff7fffff);
          i++;
        }
        /*
         * open the class using Class.forName
         */
        if (specialToo && name != null) {
          try {
            // Class.forName loads and initializes the named class. Only a missing class becomes a
            // MacroException; other exceptions are caught here without being rethrown.
            Class.forName(name);
          } catch (ClassNotFoundException cfe) {
            running = false;
            throw new MacroException(Language.getString(4,
                42) +
                " " +
                name);
          } catch (Exception e) {
            running = false;
          }
        }
        break;
      // Reached by an entry that carries no known flag.
      default:
        running = false;
        throw new MacroException(Language.getString(4, 33));
      }
    }

    running = false;
  }

  /**
   * Indicates if this macro is pressed.
   */
  public boolean isPressed() {
    return pressed;
  }

  /**
   * The source is stored before parsing, so getSource returns the latest text passed in even when
   * parsing throws.
   */
  public void compile(String aSource) throws MacroException {
    if (aSource == null) {
      throw new MacroException(Language.getString(4, 0));
    }
    source = aSource;
    /*
     * pre-allocate the array code
     */
    code = new int[aSource.length() + 1];
    parse(aSource);
  }

  /**
   * Get the source which was previously compiled.
   */
  public String getSource() {
    return source;
  }

  /**
   * Actually parse the source
   */
  private void parse(String aSource) throws MacroException {
    /*
     * split the string aSource into keynames/chars and offsets
     */
    String delim = "<(";
    // toParse is the active delimiter set. It becomes ">" inside a key and ")" inside a command,
    // so everything up to the closer arrives as one token, and it goes back to "<(" afterwards.
    // Delimiters are returned as tokens.
    String toParse = delim;
    StringTokenizer tok = new StringTokenizer(aSource, delim, true);
    String token;
    // pos is the next free slot in code.
    int pos = 0;
    // Each opener records pos so its closer can detect a group that produced no entries.
    int start = -1;
    int parenStart = -1;
    String key = "";
    boolean inKey = false;
    boolean inMacro = false;
    String preErrorMessage = Language.getString(4, 1);
    boolean fOver = false;
    /*
     * this counter is used to count the characters read for
     * error reporting
     */
    int nTokRead = 0;
    while (!fOver) {
      try {
        // nextToken(String) replaces the tokenizer's delimiter set for this call and the following
        // ones.
        token = tok.nextToken(toParse);
      } catch (NoSuchElementException n) {
        fOver = true;
        break;
      }

      if (token == null)
        break;

      /*
       * is the token a delimiter ?
       */
      switch (token.charAt(0)) {
      case '<':
        // Inside a key '<' is not a delimiter, so a key token beginning with '<', as in "<<A>",
        // arrives here and is rejected as nesting.
        if (inKey) {
          throw new MacroException(preErrorMessage +
              Language.getString(4, 2) +
              nTokRead);
        }
        inKey = true;
        start = pos;
        toParse = ">";
        break;
      case '(':
        if (inMacro) {
          throw new MacroException(preErrorMessage +
              Language.getString(4, 5) +
              nTokRead);
        }
        inMacro = true;
        parenStart = pos;
        toParse = ")";
        break;
      case '>':
        // Outside a key '>' is not a delimiter, so only a text token that starts with '>' reaches
        // this case. For example, "<A>>" fails on the token ">" after the key.
        if (!inKey) {
          throw new MacroException(preErrorMessage +
              Language.getString(4, 4) +
              nTokRead);
        }
        inKey = false;
        toParse = delim;
        // This rejects "<>", and also groups that emit nothing, such as a key made only of a '"'
        // or '\' character.
        if (start == pos) {
          throw new MacroException(preErrorMessage +
              Language.getString(4, 3));
        }
        break;
      case ')':
        if (!inMacro) {
          throw new MacroException(preErrorMessage +
              Language.getString(4, 7) +
              nTokRead);
        }
        inMacro = false;
        toParse = delim;
        if (parenStart == pos) {
          throw new MacroException(preErrorMessage +
              Language.getString(4, 6));
        }
        break;
      default:
        /*
         * the current token wasn't a delimiter
         * check if the token is expected to be
         * a named key or verbatim text
         */
        if (inKey)
          pos = parseKeyName(token, pos, nTokRead);
        else if (inMacro) {
          /*
           * parse a command to execute
           */
          int i;
          for (i = 0; i < token.length(); i++) {
            // Command text is copied character by character with no escape processing.
            code[pos] = COMMAND_FLAG | token.charAt(i);
            pos++;
          }
        } else
          /*
           * parse escaped characters
           */
          pos = parseEscaped(token, pos,
              nTokRead);
      }
      nTokRead += token.length();
    }

    // An opener with no closer before the end of the source is an error.
    if (inKey) {
      throw new MacroException(Language
          .getString(4, 1) +
          Language.getString(4, 26));
    }

    if (inMacro) {
      throw new MacroException(Language
          .getString(4, 1) +
          Language.getString(4, 27));
    }

    /*
     * eliminate extra null keys at the
     * end of the array
     */
    code[pos] = 0;
    // Trimming makes code.length bound every loop in execute, with the last entry always 0.
    int[] newCode = new int[pos + 1];
    System.arraycopy(code, 0, newCode, 0, pos + 1);
    code = newCode;
  }

  /**
   * Quote, star and at-sign wrappers emit one CALL, URL or CLASS entry per inner character. A
   * leading '"' or '\' emits nothing. Any other text is read as modifiers followed by one key
   * name. Returns the advanced position.
   */
  private int parseKeyName(String theKey, int aPos,
      int nTokRead) throws MacroException {
    int pos = aPos;

    switch (theKey.charAt(0)) {
    case '\'':
      // The closing character must match the opening one, so "'abc" is rejected. A key of a single
      // "'" passes this check and emits nothing.
      if (theKey.charAt(theKey.length() - 1) != '\'') {
        throw new MacroException(Language
            .getString(4, 1) +
            Language.getString(4, 3));
      }
      for (int i = 1; i < theKey.length() - 1; i++) {
        code[pos] = CALL_FLAG | theKey.charAt(i);
        pos++;
      }
      break;
    case '*':
      if (theKey.charAt(theKey.length() - 1) != '*') {
        throw new MacroException(Language
            .getString(4, 1) +
            Language.getString(4, 3));
      }
      for (int i = 1; i < theKey.length() - 1; i++) {
        code[pos] = URL_FLAG | theKey.charAt(i);
        pos++;
      }
      break;
    case '\"':
    case '\\':
      break;
    case '@':
      if (theKey.charAt(theKey.length() - 1) != '@') {
        throw new MacroException(Language
            .getString(4, 1) +
            Language.getString(4, 3));
      }
      for (int i = 1; i < theKey.length() - 1; i++) {
        code[pos] = CLASS_FLAG | theKey.charAt(i);
        pos++;
      }
      break;
    default:
      /*
       * check for modifiers before the thing
       */
      String s = theKey.toUpperCase();
      boolean endOfModifiers = true;
      boolean found = false;
      int index = 0;
      // '+' separators are skipped. Each recognised modifier word ORs its bit into code[pos],
      // which relies on that slot still being zero.
      while ((index < s.length()) && endOfModifiers) {
        found = false;
        switch (s.charAt(index)) {
        case '+':
          index++;
          found = true;
          break;
        case 'A':
          // A remainder too short for the word makes substring throw; the exception is swallowed,
          // so "A" falls through to the key-name lookup.
          try {
            if (s
                .substring(index, index + 3)
                .compareTo("ALT") == 0) {
              code[pos] |= MODIFIER_ALT;
              found = true;
              index += 3;
            }
          } catch (StringIndexOutOfBoundsException sioobe) {
          }
          break;
        case 'M':
          try {
            if (s
                .substring(index, index + 4)
                .compareTo("META") == 0) {
              code[pos] |= MODIFIER_META;
              found = true;
              index += 4;
            }
          } catch (StringIndexOutOfBoundsException sioobe) {
          }
          break;
        case 'S':
          try {
            if (s
                .substring(index, index + 5)
                .compareTo("SHIFT") == 0) {
              code[pos] |= MODIFIER_SHIFT;
              found = true;
              index += 5;
            }
          } catch (StringIndexOutOfBoundsException sioobe) {
          }
          break;
        case 'C':
          try {
            if (s
                .substring(index, index + 7)
                .compareTo("CONTROL") == 0) {
              code[pos] |= MODIFIER_CONTROL;
              found = true;
              index += 7;
            }
          } catch (StringIndexOutOfBoundsException sioobe) {
          }
          break;
        }
        // The first character that does not start a modifier begins the key name. A virtual key is
        // tried first and gets NAMED_KEY_FLAG; otherwise a keyboard key name gets KEY_CODE_FLAG.
        // For "shift+f1", the shift bit is set and then "F1" is looked up.
        if (found == false) {
          /*
           * that's it for the modifiers
           */
          endOfModifiers = false;
          short virtualKeyCode;
          int theKeyCode;
          /*
           * first, check for a virtual
           * key
           */
          if ((virtualKeyCode = keyTable
              .parseVirtualKey(s
                  .substring(index))) == (short) (-1)) {
            /*
             * now, check for keyboard keys
             */
            short c;
            if ((c = keyTable.parseKeyName(s
                .substring(index))) == -1) {
              String error = Language
                  .getString(4, 1)
                  + Language.getString(4, 8)
                  + s.substring(index)
                  + Language.getString(4, 9)
                  + (nTokRead + index);
              throw new MacroException(error);
            }
            theKeyCode = KEY_CODE_FLAG | c;
          } else
            theKeyCode = NAMED_KEY_FLAG |
                virtualKeyCode;
          // The OR keeps the modifier bits already in the slot. Setting endOfModifiers to false
          // ends the loop, so each key text yields one entry.
          code[pos++] |= theKeyCode;
        }
      }
      // Text made only of modifiers and separators, such as "CONTROL+", never reaches a key name
      // and is rejected.
      if (endOfModifiers) {
        String error = Language
            .getString(4, 1) +
            Language.getString(4, 3);
        throw new MacroException(error);
      }
    }

    return pos;
  }

  /**
   * fCtrled marks a pending '^', fEscaping a pending "^^", and fEscaped a "_" decimal escape whose
   * three characters are collected in decimal.
   */
  private int parseEscaped(String theChars, int aPos,
      int nTokRead) throws MacroException {
    boolean fEscaped = false;
    boolean fCtrled = false;
    boolean fEscaping = false;
    char[] decimal = new char[3];
    int i;
    int pos = aPos;
    int nRead = 0;

    for (i = 0; i < theChars.length(); i++) {
      char c = theChars.charAt(i);
      switch (c) {
      case '^':
        // The first '^' sets control and the second sets the "^^" state. A third resets both and
        // is emitted as a literal, so "^^^" yields one '^'.
        if (!fCtrled) {
          fCtrled = true;
          continue;
        } else if (!fEscaping) {
          fEscaping = true;
          continue;
        } else {
          fCtrled = false;
          fEscaping = false;
        }
        break;
      case '_':
        // "__" emits a literal '_'. "^_" becomes control character 0x1f. Any other '_' starts a
        // three-character decimal escape.
        if (fEscaped || fCtrled ||
            fEscaping) {
          if (fEscaped)
            fEscaped = false;
          break;
        }
        fEscaped = true;
        continue;
      }

      /*
       * ^^ stands for control-^ (0x1e)
       */
      if (fEscaping) {
        // A pending "^^" is emitted as control-^ before the current character, so "^^a" gives 0x1e
        // then 'a'.
        code[pos++] = 0x4000001e;
        fEscaping = false;
        fCtrled = false;
      }
      /*
       * a preceding ^ turns the character
       * into a control character
       */
      if (fCtrled) {
        fCtrled = false;
        // Only characters from '@' to '_' can follow '^'. "^C" becomes 0x43 - 0x40 = 3, and
        // lower-case letters are rejected.
        if (c < 0x40 || c > 0x5f) {
          String error = Language
              .getString(4, 1) +
              "^" +
              c +
              Language.getString(4, 20) +
              (nTokRead + i);
          throw new MacroException(error);
        }
        code[pos++] = CHAR_FLAG |
            (char) (c - '@');
      } else {
        if (fEscaped) {
          // Exactly three characters are collected, then parsed as a decimal number. "_065"
          // becomes 65, which is 'A'; non-digits are rejected with their position.
          decimal[nRead] = c;
          nRead++;
          if (nRead == 3) {
            /*
             * add the character
             * represented by
             * the first 3 digits
             */
            fEscaped = false;
            nRead = 0;
            try {
              int theInt = Integer
                  .parseInt(String
                      .valueOf(decimal));
              // The value is cast to char, so "_300" gives char 300; three digits cap it at 999.
              c = (char) theInt;
            } catch (NumberFormatException
                nfe) {
              String error = Language
                  .getString(4, 1) +
                  "_" + decimal[0] +
                  decimal[1] +
                  decimal[2] +
                  Language.getString(4, 22)
                  + (nTokRead + i - 3);
              throw new MacroException(error);
            }
          }
          else
            continue;
        }
        code[pos++] = CHAR_FLAG | c;
      }
    }

    // Tokens end at '<' or '(', so a decimal escape cannot span a group and an unfinished one is
    // an error.
    if (fEscaped) {
      String error = Language
          .getString(4, 1) +
          Language.getString(4, 24) +
          (nTokRead + theChars.length() -
          nRead);
      throw new MacroException(error);
    }

    // The pending "^^" is flushed, because no following character triggered its emission.
    if (fEscaping) {
      /*
       * ^^ at the end of the
       * string is OK
       */
      code[pos++] = 0x4000001e;
      fCtrled = false;
    }

    // A lone '^' at the end of a token has no character to modify.
    if (fCtrled) {
      String error = Language
          .getString(4, 1) +
          Language.getString(4, 25) +
          (theChars.length() + nTokRead);
      throw new MacroException(error);
    }

    return pos;
  }

  private String getSourceText() {
    return source;
  }

  /**
   * Press this macro.
   */
  public void press() {
    pressed = true;
  }

  /**
   * Press or let go this macro.
   */
  public void setPressed(boolean press) {
    // Used by the compiling constructor to set the press or release state that dispatchKey
    // forwards.
    pressed = press;
  }

  /**
   * Indicates if this macro is released.
   */
  public boolean isReleased() {
    return !pressed;
  }

  /**
   * Release this macro.
   */
  public void release() {
    pressed = false;
  }

  /**
   * Alias for isPressed().
   * Functionally equivalent to isPressed()
   */
  public boolean isDown() {
    return pressed;
  }

  public String toString() {
    // A macro prints as its last source text.
    return getSourceText();
  }

}
