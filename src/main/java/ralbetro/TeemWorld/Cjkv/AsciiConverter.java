package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Plain ASCII: the base handler's pass-through does all the work.
 */
public class AsciiConverter extends CharacterSet {
    public AsciiConverter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
    }
}
