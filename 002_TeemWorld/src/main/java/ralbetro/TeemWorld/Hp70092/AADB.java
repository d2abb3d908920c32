/*
 * Interprets terminal escape sequences one character at a time and routes each finished command to
 * the display, text, graphics, character set, device, profile and key components that AIC fetches
 * from the host. AP4 receives the characters after ESC. A single character runs its command at
 * once, while '&', ')' or '*' starts a prefixed sequence: the next character becomes the command
 * letter, and later characters are buffered through save until save reports completion, when
 * dispatchPending picks a handler by prefix and letter. Handlers walk the buffer, using parseDigit
 * to build decimal numbers in params and acting on the parameter letter that follows each number.
 * After a valid macro key setup, save counts raw characters for AP9 to read, and after handleFlag
 * it gathers a command echo that ends in AQC.
 */
package ralbetro.TeemWorld.Hp70092;

import ralbetro.TeemWorld.Display.AABI;

public class AADB extends AABI
{
  // Escape sequence processor

  // Instance management
  private AADK host;      // parent process

  // Other pipeline inhabitants
  private AADH display;    // the video display
  private AACZ text;        // text modes
  private AADI graphics;         // graphics features
  private AADD charset;        // character sets
  private AACY device;         // device commands
  private AADM profile;       // the profile manager
  private AADP store;         // the profile storage
  private AACT aux;        // the auxiliary command processor
  private AACX keys;          // user keys

  // Assembly state
  private int[] params;                                // a pair of parameters
  private int length1;                                 // macro key attribute (0..2)
  /**
   * Accepted only in the range 1..8 by handleConfig; AP9 uses key-1 as a zero-based slot.
   */
  private int key,                                     // macro key number
              length2,                                 // macro key label length
              spare;                                   // macro key text length, -1 for none
  /**
   * Only handleConfig sets this true; while it is true, save finishes a sequence by character
   * count instead of by a final letter.
   */
  private boolean valid;                            // true if macro key parameters valid
  /**
   * Set by handleFlag; while true, save gathers an echo of up to 128 non-space characters.
   */
  private boolean collecting;                       // true if collecting command echo

  /**
   * Spaces count as consumed by parseDigit and are left out of collected echoes.
   */
  private static final int SP = 0x20;


  /**
   * params must exist before cancel runs, because cancel calls setParams, which writes both array
   * slots.
   */
  public AADB(AADK host) { this.host = host; params = new int[2];    // initialize the splitting buffer
                           cancel(); valid = false; }

  // Initialization
  public void AIC()
  { display  = host.AT9();
    // Every handler uses these references, so this must run before the first character is
    // processed.
    text  = host.AT6();
    graphics    = host.AT7();
    charset = host.AT4();
    device  = host.AUE();
    profile   = host.AUB();
    // The storage is reached through the profile manager, so profile has to be fetched first.
    store = profile.AUn();
    aux       = host.AT5();
    keys   = host.AT8(); }


  // State handling
  public void ANJ() { cancel(); valid = false; collecting = false;}
  /**
   * Runs when ESC arrives through APz; it clears the command letter and parameters and sets AHj,
   * which AP1 reports.
   */
  public void AP0() { AHt(); AHn = 0; setParams(-1); AHj = true; }
  public boolean AP1() { return AHj; }
  public boolean AP2() { return valid; }
  public boolean AP3() { return collecting; }


  // Process an ESC sequence character
  public void AP4(char cIn)
  {
    // Continue a multi-character sequence
    if (AHm != 0x00)
    { if (AHn == 0x00)
      { AHn = cIn;
        // The first character after a prefix becomes the command letter; for ')' the letters @, A,
        // B and C finish the sequence at once, while any other letter is buffered until a
        // terminator and then dropped, because dispatchPending has no ')' branch.
        switch (AHm)
        {
          case ')':                    //  GL/GR designation sequences
            switch (cIn)
            {
              case '@':
              case 'A':
              case 'B':
              case 'C': cancel();
                        break;
            }
            break;
        }
      }
      else if (save(cIn)) { dispatchPending(); cancel (); }


      // The prefix stays in effect until a sequence completes; cancel clears it only then.
      return;
    }

    // Single-character sequences
    switch (cIn)
    {
      // These return before the closing cancel so that the next character is read as the command
      // letter.
      case '&':
      case ')':
      case '*':              // Prefix of a multi-character sequence
              AHm = cIn; return;
      case '0':
              display.AQy(); break;
      case '1':
              text.AOh(); break;
      case '2':
              text.AOi(); break;
      case '3':
              text.AOj(); break;
      case '4':
              text.AOn(); break;
      case '5':
              text.AOp(); break;
      case '9':
              text.AOr(); break;
      case '@':
              host.AUG(1); break;
      case 'A':
              text.AOu(); break;
      case 'B':
              text.AOv(); break;
      case 'C':
              text.AOx(); break;
      case 'D':
              text.AOw(); break;
      case 'E':
              host.AUH(); break;
      case 'F':
              text.APh(); break;
      case 'G':
              text.AOy(); break;
      case 'H':
              text.AO2(); break;
      case 'I':
              text.AO3(); break;
      case 'J':
              text.AO4(); break;
      case 'K':
              text.AO5(); break;
      case 'L':
              text.AO8(); break;
      case 'M':
              text.AO9(); break;
      case 'N':
              text.APA(true, true); break;
      case 'O':
              text.APE(true); break;
      case 'P':
              text.APE(false); break;
      case 'Q':
              text.APA(true, false); break;
      case 'R':
              text.APA(false, false); break;
      case 'S':
              text.APF(); break;
      case 'T':              // Roll screen down one row
              text.rollDown(1); break;
      case 'U':
              text.APG(); break;
      case 'V':
              text.APH(); break;
      case 'W':
              text.AOF(true); break;
      case 'X':
              text.AOF(false); break;
      case 'Y':
              text.AOJ(true); break;
      case 'Z':
              text.AOJ(false); break;
      case '[':
              text.API(); break;
      case ']':
              text.APJ(); break;
      case '^':
              graphics.ARk(); break;
      case '`':
              graphics.ARo(); break;
      case 'a':
              graphics.ARn(); break;
      case 'b':
              // 'b' clears the sequence before the charset call; the shared cancel below runs
              // again afterwards.
              cancel(); charset.AID(false); break;
      case 'c':
              charset.AID(true); break;
      case 'd':
              graphics.ARt(); break;
      case 'f':
              graphics.ASQ(); break;
      case 'g':
              host.AUI(); break;
      case 'h':
              text.AO2(); break;
      case 'i':
              text.APK(); break;
      case 'j':
              profile.AUl(3); break;
      case 'k':
              profile.AUl(2); break;
      case 'l':
              text.APM(true); break;
      case 'm':
              text.APM(false); break;
      case 'z':
              text.APR(); break;
      case '{':
              text.API(); break;
      case '~':
              graphics.ARl(); break;

      // Unknown single characters are consumed and the sequence is closed.
      default:              // Ignore any other characters
        break;
    }

    // Simple sequences were processed
    cancel();
  }


  // If a control sequence with parameters was completed, execute the command
  private void dispatchPending()
  {
    // The terminator is buffered before this runs: for "&a12c5Y", 'a' is the letter, "12c5" keeps
    // going because '1', '2', '5' and lowercase 'c' lie outside '@'..'_', and 'Y' ends the
    // sequence, so handleCursor sees "12c5Y".
    switch (AHm)
    {
      case '&':               // multicharacter sequences
        switch (AHn)
        {
          case 'a': handleCursor(); break;    //  Cursor motion
          case 'd': handleAttributes(); break;    //  Character attributes
          // Only the first buffered character is passed to handleMode and handleFlag; the rest are
          // ignored.
          case 'e': handleMode(AHq[0]); break;
          case 'f': handleConfig(); break;      //  Macro key setup
          case 'j': handleSelect(); break;
          case 'k': handleToggles(); break;
          case 'o': handleFlag(AHq[0]); break;
          case 'p': handleFunctions(); break;
          case 'q': handleLetterToggles(); break;
          case 's': handleOptions(); break;
          case 'v': handleDisplayValues(); break;
          case 'w': handleWindow(); break;
          case 'x': handleCharOption(); break;
          default: break;
        }
        break;

      case '*':
         switch (AHn)
         {
          case 's': handleRate(); break;
          default: break;
        }
        break;

      default: break;
    }
  }


  // Decipher character attributes
  private void handleAttributes()
  { int color = 0;
    boolean alternate = false;

    // Protected text calls AKE and changes no attribute.
    if (text.isProtected()) { text.AKE(); return; }
    else color = 0;
    // modify decides how 'S' and 's' behave below.
    boolean modify = text.AOI();

    // The offset of the letter from '@' is stored bit-reversed in bits 24-27
    for (int i = 0; i < AHl; i++)
    { switch (AHq[i])
      { case '@': color = 0x00 << 24; break;
        case 'A': color = 0x08 << 24; break;
        // Example: 'B' lies two past '@', binary 0010, which reversed is 0100, giving 0x04000000;
        // a later letter in the same sequence replaces an earlier colour.
        case 'B': color = 0x04 << 24; break;
        case 'C': color = 0x0C << 24; break;
        case 'D': color = 0x02 << 24; break;
        case 'E': color = 0x0A << 24; break;
        case 'F': color = 0x06 << 24; break;
        case 'G': color = 0x0E << 24; break;
        case 'H': color = 0x01 << 24; break;
        case 'I': color = 0x09 << 24; break;
        case 'J': color = 0x05 << 24; break;
        case 'K': color = 0x0D << 24; break;
        case 'L': color = 0x03 << 24; break;
        case 'M': color = 0x0B << 24; break;
        case 'N': color = 0x07 << 24; break;
        case 'O': color = 0x0F << 24; break;
        // With modify set, 'S' calls AKE and abandons the sequence; otherwise it clears the colour
        // and selects the alternate set.
        case 'S': if (modify) { text.AKE(); return; }
                  color = 0; alternate = true; break;
        case 's': alternate = !modify; break;
        // Any other character, digits included, abandons the sequence with nothing applied.
        default: return;
      }
    }

    // All accumulated and composed -- can set the parameters now
    text.APg(color, alternate);
  }

  // No sub-commands are handled
  private void handleMode(char cIn)
  { switch(cIn)
    { case 'E': default: break;
    }
  }


  // Parse macro key configuration parameters
  private void handleConfig()
  { int negate, i;

    // Defaults: key 1, attribute 0, no label and no text; the values stay as they are when their
    // letters are absent.
    length1 = 0; key = 1; length2 = spare = 0; setParams(0); negate = 0;

    for (i = 0; i < AHl; i++)
    { char cIn = AHq[i];
      // A '-' marks the next number as negative; the sign is applied when its letter arrives.
      if (cIn == '-') { negate = 1; continue; }
      // Digits and spaces build params[0]; spaces change nothing.
      if (parseDigit(cIn, 0)) continue;
      if (negate != 0) params[0] = -params[0];

      // Dispatch command
      switch (cIn)
      {
        case 'K': case 'k':

              key = params[0];
              break;

        case 'A': case 'a':

              length1 = params[0]; break;
        case 'D': case 'd':

              length2 = params[0];  break;
        case 'L': case 'l':

              spare = params[0]; break;
        case 'B': case 'b':
              switch(params[0])
              { case 0: store.save(); break;
                case 1: store.AU4(); profile.AUL(); break;
              }
              // Uppercase 'B' is a terminator and ends parsing here without validation; lowercase
              // 'b' lets later letters follow.
              if (cIn == 'B') return;
              break;

        case 'E': case 'e':

              // 'E' runs the storage action and ends parsing without validation.
              store.action(params[0]);
              return;

        // An unknown letter stops parsing and skips validation, so valid keeps its previous value.
        default: return;       // Done -- ignore command
      }

      // Each letter consumes its number, so the next one starts from zero without a sign.
      setParams(0);
      negate = 0;
    }

    // Example: "2k1a5d10L" gives key 2, attribute 1, label 5 and text 10, so valid becomes true
    // and save then waits for 15 raw characters; "-1L" sets text length -1, meaning no text.
    if (key > 0 && key <= 8 &&
        (length1 >= 0 && length1 <= 2) &&
        (length2 >= 0)                 &&
        (spare >= 0 || spare == -1)) valid = true;

  }

  /**
   * Turns the raw characters counted by save into a macro key definition for slot key-1, then
   * clears valid so save goes back to letter-terminated sequences; the local text buffer shadows
   * the field of the same name here.
   */
  public void AP9()
  {
    valid = false;

    // Unpack the key size indicators
    StringBuffer filler = null, text = null;
    char key_size;
    // Attribute 2 maps to 'T', 1 to 'L', and anything else to 'N'.
    switch(length1)
    {  case 2: key_size = 'T'; break;
       case 1: key_size = 'L'; break;
       case 0:
       default: key_size = 'N'; break;
    }

    int i = 0;
    // With label length 0, the label passed on is null; otherwise at most 16 characters are
    // copied.
    if(length2 != 0)
    {
      filler = new StringBuffer();
      for(; i < length2 && i < 16; i++)
          filler.append(AHq[i]);
    }

    // Text length 0 passes null, while -1 passes an empty buffer.
    if(spare != 0)
    {
      text = new StringBuffer();
      if(spare != -1)
      {
        // Text begins right after the full label, at index length2.
        int j = length2;
        // The text always starts at index length2, even when the label copy stopped at 16: with
        // length2 20, the text starts at index 20. At most 80 characters are copied.
        for(int k = 0; k < spare && k < 80; k++)
            text.append(AHq[j+k]);
      }
    }


    store.ANg(key-1, key_size,filler, text);
    // For profile type 2 the host also receives the stored label for that key.
    if(profile.getType() == 2)
       host.AUQ(key - 1, host.AUB().ANo()[key - 1].getLabel(), false, false);
  }

  // Process a cursor positioning sequence
  private void handleCursor()
  { int y, x, sign, i;
    char cIn;
    boolean isViewport;

    // Numbers start at 0 here, so a letter with no digits means row or column 0.
    setParams(0);
    y = -1; x = -1; sign = 0; isViewport = false;

      // '+' or '-' sets a sign for the next number, making the move relative: "+3R" adds 3 to
      // AGh(true) and selects viewport addressing.
      for (i = 0; i < AHl; i++)
      { if (parseDigit(cIn = AHq[i], 0)) continue;
        switch(cIn)
        { case 'Y': case 'y':
            if (sign != 0)
            { y = text.AGh(false);
              // A relative move with no number leaves the row where it is.
              if (params[0] != 0) y = y + (sign * params[0]);
            }
            else y = params[0];
            sign = 0;
            isViewport = false;
            break;
          case 'R': case 'r':
            // 'R' rows apply only when APO returns -1; otherwise the letter is ignored.
            if (text.APO() == -1)
            { if (sign != 0)
              { y = text.AGh(true);
                if (params[0] != 0) y = y + (sign * params[0]);
              }
              else y = params[0];
              sign = 0;
              isViewport = true;
            }
            break;
          case 'C': case 'c':
            if (sign != 0)
            { x = text.AGi();
              if (params[0] != 0) x = x + (sign * params[0]);
            }
            else x = params[0];
            sign = 0;
            break;
          case '+': sign = 1; break;

          case '-': sign = -1; break;          // minus


          // Reject other characters
          default: return;
        }
        // Each letter consumes the number built so far.
        setParams(0);
      }

    // Default to the current position
    if (y == -1) { y = text.AGh(true); isViewport = true; }
    // A missing row defaults to AGh(true) with viewport addressing, and a missing column defaults
    // to AGi.
    if (x == -1) x = text.AGi();

    // Perform the movement
    text.APa(y, x, isViewport);
  }



  // Process some control C0 characters
  public void APz(char cIn)
  {
    switch (cIn)
    { case 8:   text.AOw();  break;       // Backspace
      case 9:   text.AO3();  break;       // Tab
      case 10:  text.AOz(); break;       // Line feed
      // A form feed falls back to a line feed when AOg returns false.
      case 12:  if (!text.AOg()) text.AOz();
                        break;       // Form feed
      case 13:  text.AOy(); break;       // Carriage return
      case 0x0E: keys.ANt(); break;     // Shift out
      case 0x0F: keys.ANs(); break;     // Shift in

      case 7:   host.AKE(); break;     // Ring the bell
      // ESC resets the sequence state so that AP4 can start a new command.
      case 27:  AP0();  break;         // Escape

      default:  break;                    // Ignore other c0 controls
    }
  }


  // Select a screen format
  private void handleSelect()
  { char cmd;

    setParams(0);
    // The macro key lengths are cleared before the letters are handled.
    length2 = spare = 0;

    // The number is cleared only once, so digits keep accumulating across letters: "1L2L" passes 1
    // and then 12.
    for (int i = 0; i < AHl; i++)
    { cmd = AHq[i];
      if (parseDigit(cmd,0)) continue;
      switch (cmd)
      { case 'L':   profile.AUs(params[0]);
                    profile.AUl(7); break;
        case 'R':   charset.AQa(false); break;
        case 'S':   charset.AQa(true);  break;
        case 'A':   profile.AUl(0);   break;
        case 'B':   profile.AUl(2);   break;
        // 'C' selects the value that AUm reports.
        case 'C':   profile.AUl(profile.AUm());   break;
        case '@':   profile.AUl(8);   break;
        default:    break;
      }
    }
  }


  // Process one of the many reconfiguration commands
  private void handleToggles()
  { char cIn;
    // Starting at -1 means a letter with no digits matches neither 0 nor 1 below, so it changes
    // nothing.
    setParams(-1);
    for (int i = 0; i < AHl; i++)
    { if (parseDigit(cIn = AHq[i], 0)) continue;
      // Masking with 0xDF folds lowercase into uppercase; it also maps '{' to '[' and '|' to '\\',
      // so those reach the same cases.
      switch(cIn & 0xDF)
      { case 'I':
                switch(params[0])
                { case 0: text.AOR(false); break;
                  case 1: text.AOR(true); break;
                }
                break;
        case 'C':
                switch(params[0])
                { case 0: charset.AQQ(false); break;
                  case 1: charset.AQQ(true); break;
                }
                break;

        case 'A':
                switch(params[0])
                { case 0:  text.AOL(false); break;
                  case 1:  text.AOL(true); break;
                }
                break;

        case 'B':
                switch(params[0])
                { case 0:  text.AON(false); break;
                  case 1:  text.AON(true); break;
                }
                break;

        case 'D':
                switch(params[0])
                { case 0: text.AOP(false); break;
                  case 1: text.AOP(true); break;
                }
                break;

        case 'N':
                switch(params[0])
                { case 0: text.AOX(false); break;
                  case 1: text.AOX(true); break;
                }
                break;

        case 'M':
                switch(params[0])
                { case 0: text.AOV(false); break;
                  case 1: text.AOV(true); break;
                }
                break;



        case 'R':
                switch(params[0])
                { case 0: host.AJ8(false); break;
                  case 1: host.AJ8(true); break;
                }
                break;

        case 'K':
                switch(params[0])
                { case 0: charset.AQS(false); break;
                  case 1: charset.AQS(true); break;
                }
                break;

        // This letter is accepted but has no action for any value.
        case '\\':
                switch(params[0])
                { default: break;
                }
                break;

        case '[':
                switch(params[0])
                { case 0: host.AUJ(false); break;
                  case 1: host.AUJ(true); break;
                }
                break;


        case 'L':
                switch(params[0])
                { case 0: charset.AQU(false); break;
                  case 1: charset.AQU(true); break;
                }
                break;

        case 'P':
                switch(params[0])
                { case 0: charset.AQW(false); break;
                  case 1: charset.AQW(true); break;
                }
                break;

        default: break;
      }
      // Each letter consumes its number, so the next toggle needs its own digit.
      setParams(-1);
    }
  }

  // Completely received echoed command sequence -- a sequence has just terminated
  public void AQC()
  {
    StringBuffer seq = new StringBuffer();
    for(int i = 0; i < AHl; i++ )
       seq.append(AHq[i]);

    // Ends the echo by sending 'S' to graphics and leaves the buffered characters in place.
    graphics.ARu('S');
    collecting = false;
  }

  // Start collecting a command echo
  private void handleFlag(char cIn)
  {
    switch(cIn)
    {
      // 'B' and 'C' enable ASV and 'F' disables it; any of the three then switches save into echo
      // collection.
      case 'B':
      case 'C': graphics.ASV(true); break;

      case 'F':  graphics.ASV(false); break;
      // Other letters return before collection starts.
      default: return;
    }

    collecting = true;
  }

  // Attempt to set or clear text format toggles
  private void handleLetterToggles()
  { setParams(-1);
    // Works like handleToggles, with only 'L' recognised.
    for (int i = 0; i < AHl; i++)
    { char cIn = AHq[i];
      if (parseDigit(cIn,0)) continue;
      switch(cIn & 0xDF)
      { case 'L':
                switch(params[0])
                { case 0: text.AOZ(false); break;
                  case 1: text.AOZ(true); break;
                }
                break;

        default: break;
      }
      setParams(-1);
    }
  }


  // CRT function dispatcher
  private void handleFunctions()
  { char cIn;
    setParams(-1);
    for (int i = 0; i < AHl; i++)
    { if (parseDigit(cIn = AHq[i], 0)) continue;
      // Letters are case-folded, so '~' also reaches the '^' case.
      switch(cIn & 0xDF)
      { case 'U':
                switch(params[0])
                { case 3: display.ARG(true); break;
                  case 4:
                  case 6: display.ARI(true); break;
                  default: break;
                }
                break;

        case 'D':
                switch(params[0])
                { case 3: display.ARG(true); break;
                  case 4:
                  case 6: display.ARI(true); break;
                  // 'D' with any value other than 3, 4 or 6 turns both display features off.
                  default: display.ARG(false); display.ARI(false); break;
                }
                break;

        // Values 0 and 2 to 10 share one branch; 1, 11, 12, 13 and 20 each have their own; any
        // other value does nothing.
        case 'C':
                switch(params[0])
                { case 0: case 2: case 3: case 4: case 5:
                  case 6: case 7: case 8: case 9:
                  case 10: graphics.ASV(true); display.AQ3(); break;
                  case 1: graphics.ASV(true); display.AQ4(display.AQ7()); break;
                  case 11: display.AQ8(false); display.ARA(true); break;
                  case 12: display.ARA(false); display.AQ8(true); break;
                  case 13: display.AQ8(false); display.ARA(false); break;
                  case 20: display.AQ8(false); display.ARA(false); display.ARC(true); break;

                  default:
                            break;
                }
                break;

        case 'F':
                graphics.ASV(true);
                display.AQ1();
                break;
        case 'P':
                // The number goes straight to AQ6 and is -1 when no digit preceded 'P'.
                display.AQ6(params[0]);
                break;
        case 'M':
                graphics.ASV(true);
                display.AQ0();
                break;

        case 'B':
                graphics.ASV(true);
                display.AQz();
                break;
        case 'W':
                // The window command runs only while AIQ returns false.
                if (!text.AIQ())
                { graphics.ASV(true);
                  display.ARR(params[0]);
                }
                break;

        case '^':
                // Passes -1 when no digits were given.
                graphics.ARm(params[0]);
                break;
        default: break;
      }
      setParams(-1);
    }
  }

  // Process option toggles
  private void handleOptions()
  { char cIn;
    setParams(-1);
    for (int i = 0; i < AHl; i++)
    { if (parseDigit(cIn = AHq[i], 0)) continue;
      // Each letter is an on/off switch: 0 turns off, 1 turns on, and any other value or no number
      // is ignored.
      switch(cIn & 0xDF)
      { case 'H':
                switch(params[0])
                { case 0: graphics.ASb(false); break;
                  case 1: graphics.ASb(true); break;
                }
                break;

          case 'G':
                switch(params[0])
                { case 0: graphics.ASZ(false); break;
                  case 1: graphics.ASZ(true); break;
                }
                break;

          case 'N':
                switch(params[0])
                { case 0: display.ARK(false); break;
                  case 1: display.ARK(true); break;
                }
                break;

          case 'A':
                switch(params[0])
                { case 0: charset.AQY(false); break;
                  case 1: charset.AQY(true); break;
                }
                break;

          case 'C':
                switch(params[0])
                { case 0: text.AOe(false); break;
                  case 1: text.AOe(true); break;
                }
                break;

          case 'D':
                switch(params[0])
                { case 0: graphics.ASX(false); break;
                  case 1: graphics.ASX(true); break;
                }
                break;

          case 'X':
                switch(params[0])
                { case 0: graphics.ASf(false); break;
                  case 1: graphics.ASf(true); break;
                }
                break;

          case 'Z':
                switch(params[0])
                { case 0: graphics.ASh(false); break;
                  case 1: graphics.ASh(true); break;
                }
                break;

          case 'B':
                switch(params[0])
                { case 0: text.AOc(false); break;
                  case 1: text.AOc(true); break;
                }
                break;

          default: break;

        }
        setParams(-1);
    }
  }

  // Process color value settings; a '.' makes the following digits the second parameter
  private void handleDisplayValues()
  { int tintA, tintB, tintC, lumX, lumY, lumZ;

    // Both slots start at 0, so an absent number or fraction reads as 0.
    setParams(0);
    tintA = tintB = tintC = lumX = lumY = lumZ = 0;
    boolean fract = false;
    boolean given = false;

    for (int i = 0; i < AHl; i++)
    { char cIn = AHq[i];
      // A '.' sends the following digits to params[1] until the next letter.
      if (cIn == '.')  { fract = true; continue; }
      boolean digit = parseDigit(cIn, fract ? 1 : 0);
      // given records whether a real digit arrived; spaces do not count.
      if (digit) { given = given || cIn != SP; continue; }
      switch(cIn & 0xDF)
      { case 'S':
                device.AOC(params[0]);
               break;
        // 'M' is inverted: 0 passes true and 1 passes false.
        case 'M':
                switch(params[0])
                { case 0: device.AN5(true); break;
                  case 1: device.AN5(false); break;
                }
                break;

        case 'I':
                // Sends the six accumulated values with the number, then clears them for the next
                // group: "1a0.5b2I" passes 2, 100, 5, 0, 0, 0, 0.
                device.ABy(params[0], tintA, tintB, tintC, lumX,lumY,lumZ);
                tintA = tintB = tintC = lumX = lumY = lumZ = 0;                 //  Reset the color variables
                break;
        case '^':
                // Passes -1 unless a digit was given and the value lies in 0..7.
                graphics.AR1(!given || params[0] < 0 || params[0] > 7 ? -1 : params[0]);
                break;


        // A nonzero whole part gives 100; otherwise the fraction digits are used as an integer, so
        // "0.5" gives 5 and "0.50" gives 50.
        case 'A':
                if(params[0] != 0) tintA = 100;
                else tintA = params[1];
                break;
        case 'B':
                if(params[0] != 0) tintB = 100;
                else tintB = params[1];
                break;
        case 'C':
                if(params[0] != 0) tintC = 100;
                else tintC = params[1];
                break;

        case 'X':
                if(params[0] != 0) lumX = 100;
                else lumX = params[1];
                break;

        case 'Y':
                if(params[0] != 0) lumY = 100;
                else lumY = params[1];
                break;

        case 'Z':
                if(params[0] != 0) lumZ = 100;
                else lumZ = params[1];
                break;

        default: break;
      }

      // After a letter the number, the fraction mode and the digit flag all reset.
      setParams(0);
      fract = false;
      given = false;
    }
  }

  // Handle window commands
  private void handleWindow()
  { int i;
    char cIn;
    int excess = 0;
    setParams(-1);
    for (i = 0; i < AHl; i++)
    { if (parseDigit(cIn = AHq[i], 0)) continue;
      // Letters are not case-folded here, so 'x' and 'X' differ; only 80 and 132 change the column
      // count.
      switch(cIn)
      { case 'X':
                switch(params[0])
                { case 80:  host.setColumns(80); break;
                  case 132: host.setColumns(132); break;
                  default: break;
                }
                break;
        case 'F':
                switch(params[0])
                { case 12: host.setVisible(true); break;           // Show window
                  case 13: host.setVisible(false); break;          // Hide window
                  default: break;
                }
                break;
        case 'f':
                switch(params[0])
                { case 5: excess = 1; break;
                  case 6: excess = 1; break;
                  default: break;
                }
                break;
        default: break;
      }
      setParams(-1);
    }
  }


  // Handle character options
  private void handleCharOption()
  { char cIn;
    // Works like handleToggles, with only 'C' recognised.
    setParams(-1);
    for (int i = 0; i < AHl; i++)
    { if (parseDigit(cIn = AHq[i], 0)) continue;
      switch(cIn & 0xDF)
      { case 'C':
                switch(params[0])
                { case 0: graphics.ASd(false); break;
                  case 1: graphics.ASd(true); break;
                }
                break;

        default: break;
      }
      setParams(-1);
    }
  }


  // Process a command with a possibly negative value
  private void handleRate() {
    int i;
    char cIn;
    // Numbers start at 0, so '^' with no digits runs the same call as 0.
    setParams(0);
    boolean navigate = false;

    for (i = 0; i < AHl; i++) {
      // A '-' negates the next number when its letter arrives: "-3^" selects ARy.
      if ((cIn = AHq[i]) == '-') { navigate = true; continue; }
      if (parseDigit(cIn, 0)) continue;

      if (navigate) params[0] = -params[0];

      switch (cIn & 0xDF) {
        case '^':
          {

            // 0 and 1 share ARv, five negative values each select a call, and any other value is
            // ignored.
            switch (params[0])
            {
              case     0: graphics.ARv(); break;
              case     1: graphics.ARv(); break;
              case 12347: graphics.AR2(); break;
              case -1: graphics.ARw(); break;
              case -2: graphics.ARx(); break;
              case -3: graphics.ARy(); break;
              case -4: graphics.ARz(); break;
              case -5: graphics.AR0(); break;

              default: break;
            }
            break;
          }
        default: break;
      }
      setParams(0);
      navigate = false;
    }
  }

  /**
   * Adds a character while the buffer holds fewer than 256 and drops it otherwise; returns true
   * once the buffer is full.
   */
  private boolean append(char c)
  {
    if (AHl < 256)
        AHq[AHl++] = c;
    return AHl >= 256;
  }

  /**
   * Returns true for a space or digit, which the callers then skip; a digit replaces the -1 marker
   * with 0 and extends the number: '4' then '2' gives 0*10+4 = 4, then 4*10+2 = 42. Very long runs
   * wrap as Java int arithmetic does.
   */
  private boolean parseDigit(char cIn, int offset) {
    if (cIn == 0x20) return true;

    if (cIn >= '0' && cIn <= '9') {
      if (params[offset] == -1) params[offset] = 0;
      params[offset] = (params[offset] * 10) + (cIn - '0');
      return true;}

    return false;

  }


  // Reset the parser
  private void setParams(int value) { params[1] = params[0] = value; }
  /**
   * Also clears the command letter and resets both parameters to -1.
   */
  public void cancel() { super.cancel(); AHn = 0; setParams(-1); }


  // Store a character possibly from a command echo or a control sequence
  public boolean save(char c)
  {
    // Echo mode drops spaces and ends after the 128th stored character, which turns collection off
    // and reports completion.
    if (collecting)
    {
      if (c != SP)
        append(c);
      if (AHl == 128)
        collecting = false;
      return !collecting;
    }
    else
    { append(c);
      // Without a valid macro setup, any character from '@' to '_' (uppercase letters and a few
      // symbols) ends the sequence; with one, the sequence ends once label plus text characters
      // are buffered, a text length of -1 counting as zero: label 5 and text 10 ends at 15.
      if (!valid) return (c >= '@' && c <= '_');
      else return AHl == length2 + (spare == -1 ? 0 : spare);
    }
  }
}
