package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Hp70092.HpTerminal;

/** Set of eight soft keys */
public class SoftKeySet
{

    /** List of soft keys */
    private SoftKey[] keys;

    /** Application */
    private HpTerminal app;


    /** Constructs an soft key represetation.
    * @param terminal the terminal emulator object */
    public SoftKeySet(HpTerminal terminal)
    {
        this.app = terminal;

        // Create the set of soft keys
        keys = new SoftKey[8];
        // A set always holds exactly eight keys, each starting with no handler.
        for (int i = 0; i < 8; i++)
            keys[i] = new SoftKey(terminal);
    }


    /** Connect a handler to each of the soft keys
    * @param wallpaper the handling object */
    public void setHandler(ActionHandler wallpaper)
    {
        // Each key's handler id equals its position in the set.
        for (int i = 0; i < 8; i++)
            keys[i].setHandler(wallpaper, i);
    }

    /** Populate soft key labels from the given list of resource bundle Ids
     * @param array list of resource Ids to provide the soft key labels */
    public void setLabels(int[] array)
    {
        // An array longer than 8 throws ArrayIndexOutOfBoundsException; a shorter one leaves the
        // remaining labels untouched.
        for (int i = 0; i < array.length; i++)
            keys[i].setLabel(array[i]);
    }


    /** Get required soft key
     * @param index soft key identifier
     * @return soft key */
    public SoftKey getKey(int index)
    {
        return keys[index];
    }


    /** Get list of soft keys
     * @return soft key list */
    public SoftKey[] getKeys()
    {
        return keys;
    }

}
