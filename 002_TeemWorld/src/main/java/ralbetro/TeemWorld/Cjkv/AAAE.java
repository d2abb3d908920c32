package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Plain ASCII: the base handler's pass-through does all the work.
 */
public class AAAE extends AAAX {
    public AAAE(TeemWorldApp app, AAAY handler) {
        super(app, handler);
    }
}
