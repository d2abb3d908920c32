package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Hp70092.HpTerminal;

// A soft key set that registers itself as its own action handler
// and gives a few of the keys specialized behavior.
public class LineEditKeys extends SoftKeySet
  implements ActionHandler
{
  /**
   * One entry per soft key, eight in all, handed to setLabels in key order.
   */
  private static final int[] KEY_CODES = {
    -1,
     18,
     19,
     20,
    -1,
    -1,
     6,
    -1,
  };

  private HpTerminal app3;
  private SoftkeyBar cursor;
  private SoftKeyController fieldForm;

  public LineEditKeys(HpTerminal app)
  {
    super(app);

    // Register ourselves as the action handler:
    super.setHandler(this);

    // Set the key codes:
    super.setLabels(KEY_CODES);
    this.app3 = app;
  }

  public void init()
  {
    // init must run before any action or label update, because cursor and fieldForm stay null
    // until it does.
    this.cursor = app3.getPageStore();

    // Get a pointer into the current softkeys field form.
    this.fieldForm = app3.getSoftKeys();

    // Hold an inverted local copy of the highlight flag, so that
    // the first update always refreshes the label:
    insertFlag = !cursor.isHighlighted();
  }

  // When the highlight flag has changed, mark the label of key 6,
  // and pass it on to the field form when its type is 3:
  private boolean insertFlag;
  public void updateInsertLabel()
  {
    int type = fieldForm.getType();
    // Only a change in the highlight flag touches the label, so calling this after every key costs
    // nothing when nothing changed.
    if (cursor.isHighlighted() != insertFlag)
    {
      insertFlag = cursor.isHighlighted();
      char[] label = super.getKey(6).getLabel();
      // Position 7 of key 6's label shows '*' while highlighted and a space otherwise.
      label[7] = insertFlag ? '*' : ' ';
      if (type == 3)
        fieldForm.activateItem(6, label[7]);
    }
  }

  // The action() entry point defines the special key actions.
  public void action(int keyNum)
  {
    switch (keyNum)
    {
      case 1:
        // Type cycling only happens on the last page; otherwise the key just falls through to the
        // label update.
        if (cursor.isOnLastPage())
        {
          // Each key takes two bar rows, so rows 4 and 5 both give key index 2.
          int cellIndex = cursor.getWindowX() >> 1;

          // Cycle from T to N to L to T for the current key.
          char type = fieldForm.getForwardHandler().getKey(cellIndex).getMode();
          // Any type other than T or N, including L, wraps round to T.
          int result = type == UserSoftKeys.TYPE_TOGGLE
            ? UserSoftKeys.TYPE_NUMERIC
            : type == UserSoftKeys.TYPE_NUMERIC
            ? UserSoftKeys.TYPE_LABEL
            : UserSoftKeys.TYPE_TOGGLE
            ;

          // Store the new type back into the key:
          fieldForm.getForwardHandler().getKey(cellIndex)
            .setMode((char) result);

          // Set the bar's cell too:
          cursor.getLine(cursor.getWindowX())
            .getCell(3).setCharacter((char) result);
          app3.clearCell(cursor.getWindowX(), 3);

          // Refresh the screen:
          app3.redrawDirtyRows();
        }
        break;

      case 2:
        // This works the same way as case 1, cycling the other way:
        if (cursor.isOnLastPage())
        {
          int cellIndex = cursor.getWindowX() >> 1;

          // Cycle from T to L to N to T for the current key.
          char type = fieldForm.getForwardHandler().getKey(cellIndex).getMode();
          // Any type other than T or L, including N, wraps round to T.
          int result = type == UserSoftKeys.TYPE_TOGGLE
            ? UserSoftKeys.TYPE_LABEL
            : type == UserSoftKeys.TYPE_LABEL
            ? UserSoftKeys.TYPE_NUMERIC
            : UserSoftKeys.TYPE_TOGGLE
            ;
          fieldForm.getForwardHandler().getKey(cellIndex)
            .setMode((char) result);
          cursor.getLine(cursor.getWindowX())
            .getCell(3).setCharacter((char) result);
          app3.clearCell(cursor.getWindowX(), 3);
          app3.redrawDirtyRows();
        }
        break;

      // Repaint the display:
      case 3:
        fieldForm.getForwardHandler().refreshLabels();
        cursor.renderLabels();
        app3.refreshScreen();
        break;

      // Toggle the highlight flag:
      case 6:
        cursor.setHighlighted(!cursor.isHighlighted());
        break;
    }
    // This runs after every key number, handled or not, so the label follows the flag that case 6
    // flips.
    updateInsertLabel();
  }
}
