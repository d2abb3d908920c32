/*
 * Cursor address parser: the first character minus 32 is held as the row, e.g. '!' gives 1; the
 * second, minus 32, sets the column, and returning null ends the state.
 */
package ralbetro.TeemWorld.VT100;

public class Vt100CursorAddress extends EscapeState {

    public Vt100CursorAddress(VT100Terminal2 term, CsiParamParser parser) {
        super(term, parser);
    }

    int pendingRow = -1;

    @Override
    public EscapeState next(final char ch) {
        if (pendingRow == -1) {
            pendingRow = ch - 32;
        } else {
            terminal.getEmulator2().setCursorPosition(pendingRow, ch - 32);
            // Cursor address complete
            return null;
        }

        return this;
    }
}
