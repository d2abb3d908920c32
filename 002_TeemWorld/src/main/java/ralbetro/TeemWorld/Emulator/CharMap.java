package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Character map. Map unicode to TeemWorld font code.
 */
public class CharMap {

    public CharMap(TeemWorldApp app) {
    }

    /**
     * Identity mappings for every mode; subclasses override only what they change.
     */
    public char toCode(char c, int mode) {return c;}

    public char toChar(char c, int mode) {return c;}

    public char normalize(char c) {return c;}

    public char fold(char c) {return c;}
}
