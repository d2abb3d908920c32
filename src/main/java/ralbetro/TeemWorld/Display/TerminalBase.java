package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Base of the character handlers that an emulation hands to TerminalCanvas.setHelper: the VT100
 * engine (VT100Terminal) and the HP screen state (HpEmulator). Characters from the host and from
 * the keyboard's local writes arrive here and are drawn by the emulation.
 */
public abstract class TerminalBase
{
    protected TeemWorldApp app;

    public TerminalBase(TeemWorldApp app)
    {
        this.app = app;
    }

    /**
     * Binds the handler to the other parts of its emulation; runs once they are all built.
     */
    public void init()
    {
    }

    /**
     * Redraws what the characters written since the last call have changed.
     */
    public abstract void redraw();

    public abstract void writeChar(char c, boolean refresh);

    public abstract void writeString(String s, boolean refresh);
}
