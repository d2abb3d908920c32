package ralbetro.TeemWorld.VT100;

public class HashState
    extends EscapeState
{
    public HashState(VT100Terminal2 emulator, CsiParamParser escapeBuffer)
    {
        super(emulator, escapeBuffer);
    }

    public EscapeState next(char ch)
    {
        // Exactly one character follows '#'; any other character is ignored.
        switch (ch)
        {
            case '3': // Top half of double-height line
                terminal.getEmulator2().setDoubleHeightTop();
                break;

            case '4': // Bottom half of double-height line
                terminal.getEmulator2().setDoubleHeightBottom();
                break;

            case '5': // Make line single-width
                terminal.getEmulator2().setSingleWidthLine();
                break;

            case '6': // Make line double-width
                terminal.getEmulator2().setDoubleWidthLine();
                break;

            case '7':
                terminal.getEmulator2().fillRowLabels();
                break;

            case '8': // Fill screen with E
                terminal.getEmulator2().fillScreenWith('E');
                break;

            case '9':
                terminal.getEmulator2().showCharacterTable();
                break;

            default:
                break; // Ignore
        }
        // This state never asks for another character.
        return null; // Revert to the initial state
    }
}
