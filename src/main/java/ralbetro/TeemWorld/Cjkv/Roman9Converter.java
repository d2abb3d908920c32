package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class Roman9Converter extends Roman8Converter {
    public Roman9Converter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
    }

    /**
     * 0x00BA maps to 0x20AC here and mapOutput maps it back; every other character goes to the parent.
     */
    public char mapInput(char c) {
        if(c == 0x00BA) return 0x20AC;
        else return super.mapInput(c);
    }

    public char mapOutput(char c) {
        if(c == 0x20AC) return 0x00BA;
        else return super.mapOutput(c);
    }
}
