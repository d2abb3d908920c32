/*
 * Holds counters, escape and fill characters, and four parallel 256-entry tables that reset
 * returns to defaults.
 */
package ralbetro.TeemWorld.Display;

public class KeyState {

  public static final int MAX_ENTRIES = 256;

  public boolean active = false;

  public int repeatCount;

  public int pendingCount;

  public char escapeChar;

  public char fillChar;

  public int[] codes;

  public char[] chars;

  public char[] fillChars;

  public StringBuffer[] strings;

  public boolean ready;

  public KeyState() {
    codes = new int[MAX_ENTRIES];
    chars = new char[MAX_ENTRIES];
    fillChars = new char[MAX_ENTRIES];
    strings = new StringBuffer[MAX_ENTRIES];
    reset();
  }

  public void resetState() {
    reset();
  }

  public void resetDefaults() {
    reset();
  }

  /**
   * Sets repeatCount to 1, fill characters to space and ready to false, but leaves active alone;
   * cancel is the call that also clears active.
   */
  public void reset() {
    repeatCount = 1;
    pendingCount = 0;
    escapeChar = 0;
    fillChar = ' ';
    ready = false;
    for(int i = 0; i < MAX_ENTRIES; ++i) {
      codes[i] = 0;
      chars[i] = 0;
      fillChars[i] = ' ';
      strings[i] = null;
    }
  }

  public void cancel() {
    reset();
    active = false;
  }

//~ class KeyState -----------------------------------------------------------
}
