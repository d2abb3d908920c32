/*
 * Keeps three character maps in a fixed array, plus a current mode that indexes it; getTable()
 * with no argument returns the map for the stored mode.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Holds the available character maps and the currently selected one.
 */
public class CharMapSelector {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_ALT = 1;
    public static final int MODE_THIRD = 2;
    public static final int DEFAULT_MODE = 0;
    public static final int FALLBACK_MODE = 2;
    private CharMap[] tables;
    private int mode;

    public CharMapSelector(TeemWorldApp app) {
        this.tables = new CharMap[3];
        this.tables[0] = new CharMapTable(app);
        this.tables[1] = new CharMapVariant(app);
        this.tables[2] = new AAAT(app);
    }

    /**
     * Any int is stored as is, but a later getTable() call throws ArrayIndexOutOfBoundsException
     * unless the mode is 0, 1 or 2.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public CharMap getTable() {
        return this.getTable(this.mode);
    }

    public CharMap getTable(int mode) {
        return this.tables[mode];
    }
}
