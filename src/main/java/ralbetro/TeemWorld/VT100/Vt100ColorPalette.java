/*
 * Fills all sixteen entries of a palette built from the terminal's application, each through
 * setColor with an index and three numbers.
 */
package ralbetro.TeemWorld.VT100;

// The VT100 color palette of 16 entries:
public class Vt100ColorPalette
    extends ralbetro.TeemWorld.Emulator.ColorPalette
{
    public Vt100ColorPalette(VT100Terminal2 terminal)
    {
        super(terminal.getApp());

        setColor(0, 0, 100, 100);
        setColor(1, 120, 50, 100);
        setColor(2, 240, 50, 100);
        setColor(3, 180, 50, 100);
        setColor(4, 0, 50, 100);
        setColor(5, 60, 50, 100);
        setColor(6, 300, 50, 100);
        setColor(7, 0, 0, 0);

        // Entries 8 through 15 form a second group of eight, set after entries 0 through 7.
        setColor(8, 0, 75, 0);
        setColor(9, 120, 50, 50);
        setColor(10, 240, 50, 50);
        setColor(11, 180, 30, 50);
        setColor(12, 0, 50, 50);
        setColor(13, 50, 50, 50);
        setColor(14, 300, 30, 50);
        setColor(15, 0, 50, 0);
    }
}
