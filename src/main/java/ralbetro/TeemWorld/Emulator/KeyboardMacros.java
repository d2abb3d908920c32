/*
 * Holds keyboard macros in a 2056-slot table indexed by key value; every method ignores keys
 * outside that range. Macros are built from text with the application and a persistence flag, then
 * run on demand with or without a flag. The store name joins a fixed prefix with the emulation's
 * charset. encodeKey and decodeKey convert key values to and from six-digit strings.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

public class KeyboardMacros {
    public static final int PLAIN = 0;
    /**
     * Modifier bits that can be combined with OR.
     */
    public static final int SHIFT = 1;
    public static final int CONTROL = 2;
    public static final int ALT = 4;
    public static final int META = 8;
    public static final int FUNCTION = 257;
    private String macroStoreName = "KeyboardMacros";
    private Macro[] macros = new Macro[2056];
    private TeemWorldApp app;

    public KeyboardMacros(TeemWorldApp app) {
        super();
        this.app = app;
        this.macroStoreName = String.valueOf(this.macroStoreName) + "," + app.getEmulation().getCharset();
        this.isReady();
    }

    public boolean isReady() {
        return false;
    }

    public void clearAll() {
        for (int i = 0; i < this.macros.length; ++i) {
            this.macros[i] = null;
        }
    }

    public void runMacro(int key) throws MacroException {
        if (this.hasMacro(key)) {
            this.macros[key].execute();
        }
    }

    public void runMacroWithFlag(int key, boolean flag) throws MacroException {
        if (this.hasMacro(key)) {
            this.macros[key].execute(flag);
        }
    }

    // installs the macro temporarily for a trial run, then restores the previous one
    public void loadMacro(int key, String text, boolean persistent) throws MacroException {
        Macro newMacro = new Macro(this.app, text, persistent);
        // With key -1 or any key out of range, the macro is only constructed, never executed or
        // stored.
        if (key == -1) {
            return;
        }
        if (key < 0 || key >= this.macros.length) {
            return;
        }
        Macro oldMacro = this.macros[key];
        this.macros[key] = newMacro;
        try {
            newMacro.execute(false);
        }
        catch (MacroException e) {
            this.macros[key] = oldMacro;
            throw e;
        }
        // The table is left as it was on both success and failure.
        this.macros[key] = oldMacro;
    }

    public boolean isMacroActive(int key) {
        if (key < 0 || key >= this.macros.length) {
            return false;
        }
        Macro macro = this.macros[key];
        if (macro == null) {
            return false;
        }
        // A slot with no macro reports inactive rather than failing.
        return macro.isPressed();
    }

    public void setMacro(int key, String text, boolean persistent) throws MacroException {
        if (key < 0 || key >= this.macros.length) {
            return;
        }
        // Replaces any macro already in the slot without running it.
        this.macros[key] = new Macro(this.app, text, persistent);
    }

    public Macro getMacro(int key) {
        if (this.hasMacro(key)) {
            return this.macros[key];
        }
        return null;
    }

    public String getMacroText(int key) {
        if (this.hasMacro(key)) {
            return this.macros[key].getSource();
        }
        return null;
    }

    public void clearMacro(int key) {
        if (key < 0 || key >= this.macros.length) {
            return;
        }
        if (this.macros[key] == null) {
            return;
        }
        this.macros[key] = null;
    }

    public boolean hasMacro(int key) {
        if (key < 0 || key >= this.macros.length) {
            return false;
        }
        return this.macros[key] != null;
    }

    private String encodeKey(int keyVal) {
        StringBuffer sb = new StringBuffer("000000");
        // Splits the value into its quotient and remainder by 8, then left-pads with zeros to six
        // digits. Example: 19 becomes 2 * 100 + 3 = 203, written "000203".
        String s = Integer.toString(keyVal / 8 * 100 + keyVal % 8);
        sb.setLength(6 - s.length());
        sb.append(s);
        return sb.toString();
    }

    private int decodeKey(String key) {
        int i = Integer.parseInt(key);
        // Inverts encodeKey: 203 gives 2 * 8 + 3 = 19.
        return i / 100 * 8 + i % 100;
    }
}
