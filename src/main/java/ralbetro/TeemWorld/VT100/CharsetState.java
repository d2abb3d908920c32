package ralbetro.TeemWorld.VT100;

// Each character of an escape sequence goes through the next() method
// of the current state.  A return value of null ends the sequence;
// any other return value is the state that handles the next character.

public class CharsetState
    extends EscapeState
{
    public CharsetState(VT100Terminal2 emulator, CsiParamParser escapeBuffer)
    {
        super(emulator, escapeBuffer);
    }

    public EscapeState next(char ch)
    {
        // Every case sets slot 1. '0' and '2' share a value, and '1' sets the same value as 'B'.
        switch (ch)
        {
            case 'A': // British
                terminal.getEmulator2().setCharset(1, 7);
                break;
            case 'B': // ASCII
                terminal.getEmulator2().setCharset(1, 0);
                break;
            case '0': // Line graphics
            case '2':
                terminal.getEmulator2().setCharset(1, 4);
                break;
            case '1':
                terminal.getEmulator2().setCharset(1, 0);
                break;
        }
        // Unknown characters change nothing but still end the sequence.
        return null; // Revert to the initial state
    }
}
