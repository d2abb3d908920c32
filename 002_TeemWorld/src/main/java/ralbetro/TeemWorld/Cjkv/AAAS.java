package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Adds nothing to AAAR; the named file is loaded as is.
 */
public class AAAS extends AAAR {
    public AAAS(TeemWorldApp app, String filename) {
        super(app, filename);
    }
}
