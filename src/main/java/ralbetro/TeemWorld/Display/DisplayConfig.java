package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Display configuration of an emulation: the national (keep state) switch that selects the
 * national character set for the keyboard language. VT100 and HP extend it.
 */
public class DisplayConfig
{
    protected TeemWorldApp app;

    private boolean keepState;

    public DisplayConfig(TeemWorldApp app)
    {
        this.app = app;
    }

    public void setKeepState(boolean keepState)
    {
        this.keepState = keepState;
    }

    public boolean isKeepState()
    {
        return keepState;
    }
}
