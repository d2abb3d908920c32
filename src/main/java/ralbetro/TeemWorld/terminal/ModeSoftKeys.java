package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Hp70092.HpTerminal;

/** Soft key set in which only the second and fourth keys are labelled;
 * both switch the mode of the soft key menu.
 */
public class ModeSoftKeys extends SoftKeySet implements ActionHandler
{
    /** Label resource ids for each soft key in sequence (-1 for no label). */
    private static final int[] KEY_INDEX_MAP =
    {
            -1, 9, -1, 10, -1, -1, -1, -1
    };

    /** Owning application */
    private HpTerminal app;

    /** Reference to the soft key menu */
    private SoftKeyController keyboard;



    /** Constructor
     * @param application parent application */
    public ModeSoftKeys(HpTerminal application)
    {
        // Handler ids are assigned 0..7 by position before the labels are set.
        super(application);
        super.setHandler(this);
        super.setLabels(KEY_INDEX_MAP);
        app = application;
    }


    /** Load any configuration references required by the soft key set */
    public void loadMenuReference()
    {
        // keyboard stays null until this is called, so action must not run before it.
        keyboard = app.getSoftKeys();
    }


    /** Handle the soft key selection
    * @param id soft key identifier */
    public void action(int id)
    {
        // Only keys 1 and 3 carry labels in KEY_INDEX_MAP; every other key does nothing.
        switch (id)
        {
            case 1:
            {
                keyboard.setMode(4);
                break;
            }

            case 3:
             {
                keyboard.setMode(0);
                break;
             }

            default:
                break;
        }
    }
}
