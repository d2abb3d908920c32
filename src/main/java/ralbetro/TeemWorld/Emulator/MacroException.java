/*
 * Checked exception declared by the macro operations of KeyboardMacros.
 */
package ralbetro.TeemWorld.Emulator;

public class MacroException
extends Exception {
    public MacroException() {
    }

    public MacroException(String s) {
        super(s);
    }
}
