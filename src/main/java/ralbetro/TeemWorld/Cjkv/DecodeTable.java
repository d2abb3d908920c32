package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Adds nothing to TextTable; the named file is loaded as is.
 */
public class DecodeTable extends TextTable {
    public DecodeTable(TeemWorldApp app, String filename) {
        super(app, filename);
    }
}
