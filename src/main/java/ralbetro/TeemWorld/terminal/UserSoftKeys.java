package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

// A set of 8 user definable soft keys:
public class UserSoftKeys extends SoftKeySet
  implements ActionHandler
{
  // Our constants:
  public static final int KEY_COUNT = 8;

  // Key types:
  public static final char TYPE_NUMERIC = 'N';
  public static final char TYPE_LABEL = 'L';
  public static final char TYPE_TOGGLE = 'T';

  // Our data members:
  private String settingsKey = "HpUserKeys";
  private HpTerminal app4;
  private Transfer keyRunner;
  private HpEmulator display;
  private SoftkeyBar cursor;

  public UserSoftKeys(HpTerminal app)
  {
    super(app);

    // Register ourselves as the action handler:
    super.setHandler(this);
    this.app4 = app;
  }

  // Our accessors:
  public boolean isLocked() { return false; }

  // Delayed initialization, once our collaborators exist:
  public void init()
  {
    // init must run before action, since keyRunner and display stay null until then.
    keyRunner = app4.getSerialLink();
    display = app4.getScreen();
    cursor = app4.getPageStore();
    refreshLabels();
  }

  public void writeLabel(int keyNum, char type,
    StringBuffer firstLine, StringBuffer secondLine)
  {
    getKey(keyNum).setFields(type, firstLine, secondLine);
  }

  // Decides whether a key of the given type is queued on the serial
  // link rather than sent to the display as a string:
  public boolean shouldQueueKey(char type)
  {
    boolean repainting = app4.isRepainting();

    // A toggle key is queued whenever no repaint is in progress.
    if (!repainting && type == TYPE_TOGGLE) return true;
    // A numeric key is queued only if line-feed, origin and insert modes are all off as well;
    // label keys always go to the display.
    if (!repainting && type == TYPE_NUMERIC &&
      !display.isLineFeedMode() &&
      !display.isOriginMode() &&
      !display.isInsertMode())
      return true;
    return false;
  }

  // Reset the labels of all keys to their defaults.
  public void refreshLabels()
  {
    // Five characters, so index 4 takes the digit: "   f1" through "   f8".
    StringBuffer firstLine = new StringBuffer("   f ");

    // Initialize the field keys' labels:
    StringBuffer secondLine = new StringBuffer(
      new StringBuffer(
        String.valueOf(
          (char) 27))
      .append(
        " ")
      .toString());

    // Label the keys "f1".."f8" with the strings ESC p .. ESC w:
    char digit = '1';
    char fChar = 'p';
    for (int k = 0; k < KEY_COUNT; k++)
    {
      // Across the eight keys the digit runs '1' to '8' and the letter after ESC runs 'p' to 'w'.
      firstLine.setCharAt(4, digit++);
      secondLine.setCharAt(1, fChar++);
      writeLabel(k, TYPE_TOGGLE, firstLine, secondLine);
    }
  }

  public void refreshLabelsIfUnlocked()
  {
    // isLocked always returns false here, so this always refreshes.
    if (!this.isLocked())
      refreshLabels();
  }

  // Key handler - queues the key or sends its string to the display:
  public void action(int keyNum)
  {
    if (shouldQueueKey(getKey(keyNum).getMode()))
    {
      keyRunner.queueKey(keyNum);
    }
    else
    {
      display.writeString(new String(getKey(keyNum).getString()), true);
    }
  }

  public void save()
  {
  }
}
