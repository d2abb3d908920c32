package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Adds nothing to AAAR; the named file is loaded as is.
 */
public class AAAW extends AAAR {
    public AAAW(TeemWorldApp app, String filename) {
        super(app, filename);
    }
}
