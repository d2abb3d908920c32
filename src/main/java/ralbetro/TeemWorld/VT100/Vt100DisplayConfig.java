package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.DisplayConfig;

/**
 * This class implements the display configuration for the VT100 terminal emulation.
 */

public class Vt100DisplayConfig
    extends DisplayConfig
{
    // Our data members:
    private VT100Terminal2 terminal;

    // Construct and initialize the display for the VT100:
    public Vt100DisplayConfig(VT100Terminal2 terminal)
    {
        super(terminal.getApp());
        this.terminal = terminal;
    }

    // When the active state changes, re-initialize the character sets:
    public void setKeepState(boolean active)
    {
        // The base class updates its state first; the character sets are rebuilt on every call,
        // whether activating or deactivating.
        super.setKeepState(active);
        terminal.getEmulator2().initCharsets();
    }
}
