package ralbetro.TeemWorld.VT100;

/**
 * The base state ends any sequence at its first character; subclasses override next to do more.
 */
public class EscapeState
{
    // Our data members include a reference to the emulator we drive:
    protected VT100Terminal2 terminal;

    // Our constructor notes the emulator and the shared buffer:
    public EscapeState(VT100Terminal2 emulator,
        CsiParamParser escapeBuffer)
    {
        this.terminal = emulator;
        // All states built by the root share this same parser object, so parameters gathered by
        // one are visible to the next.
        this.escapeBuffer = escapeBuffer;
    }

    // The escape buffer shared by all states:
    protected CsiParamParser escapeBuffer;

    // Process the next incoming character; the base state
    // ends the sequence:
    public EscapeState next(char c)
    {
        return null;
    }
}
