package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class Roman9Converter extends Roman8Converter {
    public Roman9Converter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
    }

    /**
     * 0x00BA maps to 0x20AC here and ABs maps it back; every other character goes to the parent.
     */
    public char ABr(char c) {
        if(c == 0x00BA) return 0x20AC;
        else return super.ABr(c);
    }

    public char ABs(char c) {
        if(c == 0x20AC) return 0x00BA;
        else return super.ABs(c);
    }
}
