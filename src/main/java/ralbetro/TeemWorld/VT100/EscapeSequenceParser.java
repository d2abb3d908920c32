package ralbetro.TeemWorld.VT100;

/**
 * Feeds the characters of an escape sequence through a chain of states.
 * Each state handles one character and returns the state for the next
 * one, or null when the sequence is complete.
 */

public class EscapeSequenceParser
{
    /**
     * A single parameter buffer is shared by every state; it is cleared only by setActive.
     */
    private CsiParamParser escapeBuffer = new CsiParamParser();
    private EscapeState initialState;
    private EscapeState currentState;

    // The initial state gets constructed here:
    public EscapeSequenceParser(VT100Terminal2 emulator)
    {
        // Our initial state is the one used for VT52 parsing too:
        initialState = new EscapeRootState(emulator, escapeBuffer);
    }

    // Pass the next incoming character to the current state:
    public void feed(char c)
    {
        if (currentState != null)
            currentState = currentState.next(c);
    }

    // These methods handle state activation:
    public void setActive(boolean isActive)
    {
        if (isActive)
            currentState = initialState;
        else
            currentState = null;
        // Cleared on both activation and deactivation, so no parameters carry over into the next
        // sequence.
        escapeBuffer.reset();
    }

    public boolean isActive() { return currentState != null; }
}
