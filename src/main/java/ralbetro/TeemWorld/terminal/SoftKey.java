package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

/** Terminal soft key representation */
public class SoftKey
{

    /** Current mode of defining the soft key */
    private char mode;

    /** Soft key label */
    private char[] label;

    /** Soft key definition */
    private char[] text;

    /** Application */
    private HpTerminal app;

    /** Handler for processing soft key actions */
    private ActionHandler handler;

    /** Soft key identifier (if assigned to a handler) */
    private int id;

    /** Flag that indicates whether the soft key is active or not */
    private boolean active;

    /** Constructs an soft key representation.
     * @param terminal the owning terminal */
    public SoftKey(HpTerminal terminal)
    {
        this.app = terminal;
        this.handler = null;
        // -1 means no handler; action ignores the key until setHandler assigns an id.
        this.id = -1;
        // 'N' matches the mode setLabel uses for resource labels.
        this.mode = 'N';
        this.label = null;
        this.text = null;
        this.active = false;
    }


    /** Connect a handler to this soft key
    * @param wallpaper the handling object
    * @param id the identifier passed to the handler for this soft key */
    public void setHandler(ActionHandler wallpaper, int id)
    {
        this.handler = wallpaper;
        this.id = id;
    }



    /** Sets the mode, label and text for this soft key.
     * Label and text are limited to 16 and 80 characters respecitvely.
     * @param aMode the new character mode.
     * @param sLabel the label string (padded to 16 characters)
     * @param sText the text string */
    public void setFields(char aMode, StringBuffer sLabel, StringBuffer sText)
    {
        setMode(aMode);

        if (sLabel != null)
        {
            // Labels are exactly 16 characters: "OK" gains 14 spaces and longer labels are cut.
            // The caller's StringBuffer is modified in place.
            int max = 16;
            if (sLabel.length() <= max)
            {
                while (sLabel.length() < max)
                    sLabel.append(" ");
            }
            else
                sLabel.setLength(max);

            // Store the label text
            char[] label = new char[sLabel.length()];
            sLabel.getChars(0, sLabel.length(), label, 0);
            this.setLabel(label);
        }

        if (sText != null)
        {
            int max = 80;
            // Text is truncated to 80 characters but never padded; empty text gives a zero-length
            // array, not null.
            if (sText.length() > max)
                sText.setLength(max);

            // Store the key text
            char[] text = new char[sText.length()];
            if (sText.length() > 0)
                sText.getChars(0, sText.length(), text, 0);
            this.setString(text);
        }
    }


    /** Sets the character mode associated with this soft key
     * @param aMode the character mode */
    public void setMode(char aMode)
    {
        mode = aMode;
    }


    /** Returns the character mode associated with this soft key
     * @return the character mode associated with this soft key */
    public char getMode()
    {
        return mode;
    }


    /** Activate this soft key */
    public void activate()
    {
        active = true;
        refresh();
    }


    /** Deactivate this soft key
     * @param flag flag to cause an action upon the deactivation */
    public void deactivate(boolean flag)
    {
        active = false;
        refresh();
        // The key is redrawn as inactive before its action runs.
        if (flag)
            action();
    }


    /** Redraws the label and background of this soft key */
    public void refresh()
    {
        // id is still -1 here if no handler has been assigned.
        app.drawSoftKey(id, label, active, false);
    }


    /** Tests whether this soft key is active or not
     * @return true if the soft key is active, false otherwise. */
    public boolean isActive()
    {
        return active;
    }


    /** Performs the action associated with this soft key. */
    public void action()
    {
        TerminalKeyHandler keyboard = app.getKeyboard();
        // While the keyboard is enabled the handler is never called; the screen only gets a no-op.
        if (keyboard != null && keyboard.isEnabled())
        {
            HpEmulator screen = app.getScreen();
            if (screen != null)
                screen.noOp();
            return;
        }

        // Ids 0..7 match the eight keys of a SoftKeySet; an unassigned id of -1 is skipped.
        if (handler != null && id >= 0 && id < 8)
            handler.action(id);
    }


    /** Access to the label text
     * @return the label text */
    public char[] getLabel()
    {
        return label;
    }


    /** Access to the text string
     * @return the text string */
    public char[] getString()
    {
        return text;
    }


    /** Sets the label for this function key from a resource string
     * @param stringId the resource bundle index of the required string */
    public void setLabel(int stringId)
    {
        StringBuffer sLabel = new StringBuffer();
        StringBuffer sText = new StringBuffer();
        // -1 gives an all-space 16-character label and an empty text array.
        if (stringId != -1)
            sLabel.append(Language.getString(5, stringId));
        setFields('N', sLabel, sText);
    }


    /** Sets the label array for this soft key
     * @param charArray the label character array */
    private void setLabel(char[] charArray)
    {
        this.label = charArray;
    }


    /** Sets the string accociated with this soft key
     * @param charArray the soft key text */
    private void setString(char[] charArray)
    {
        this.text = charArray;
    }

}
