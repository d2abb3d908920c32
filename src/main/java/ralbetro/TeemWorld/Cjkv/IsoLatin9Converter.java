package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Adds the euro sign on top of the parent's tables.
 */
public class IsoLatin9Converter extends IsoLatin1Converter {
    public IsoLatin9Converter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
    }

    /**
     * 0x00A4 maps to 0x20AC here and mapOutput maps it back; every other character goes to the parent.
     */
    public char mapInput(char c) {
        if(c == 0x00A4) return 0x20AC;
        else return super.mapInput(c);
    }

    public char mapOutput(char c) {
        if(c == 0x20AC) return 0x00A4;
        else return super.mapOutput(c);
    }
}
