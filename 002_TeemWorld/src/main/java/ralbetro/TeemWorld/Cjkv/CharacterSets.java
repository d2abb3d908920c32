package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.Language;

/**
 * Holds one handler per mode 0..13; handlers are created on first use.
 */
public class CharacterSets {
    /*
     * CJKV text encoding constants:
     */
    public static final int ACN =  0;
    public static final int ACO =  1;
    public static final int ACP =  2;
    public static final int ACQ =  3;
    public static final int ACR =  4;
    public static final int ACS =  5;
    public static final int ACT =  6;
    public static final int ACU =  7;
    public static final int ACV =  8;
    public static final int ACW =  9;
    public static final int ACX = 10;
    public static final int ACY = 11;
    public static final int ACZ = 12;
    public static final int ACa = 13;
    /**
     * ACb and ACc bound the valid modes.
     */
    public static final int ACb = ACN;
    public static final int ACc = ACa;

    private CharacterSet[] handlers;
    private int mode;
    protected TeemWorldApp ACI;

    public CharacterSets(TeemWorldApp app) {
        this.ACI = app;
        handlers = new CharacterSet[ACc + 1];
        // pre-load the first three mode handlers
        handlers[ACN] = new AsciiConverter(app, this);
        handlers[ACO] = new Ansi437Converter(app, this);
        handlers[ACP] = new IsoLatin1Converter(app, this);
    }

    /**
     * Out-of-range modes and the current mode are ignored. A change drops every handler, including
     * the preloaded ones, and then rebuilds only the new mode's.
     */
    public void AA4(int mode) {
        if(mode >= ACb && mode <= ACc) {
            if(ACd() != mode) {
                // clear other loaded modes!
                destroy();
                this.mode = mode;
                ACf();
            }
        }
    }

    public int ACd() {
        return mode;
    }

    public CharacterSet[] ACe() {
        return handlers;
    }

    public CharacterSet ACf() {
        return ACf(mode);
    }

    public CharacterSet ACf(int theMode) {
        // An invalid mode falls back to ACb instead of failing.
        if(theMode < ACb || theMode > ACc) theMode = ACb;
        if(handlers[theMode] == null) {
            // if the requested mode hasn't been loaded, do so
            switch(theMode) {
                case ACN:
                    handlers[ACN] = new AsciiConverter(ACI, this);
                    break;
                case ACO:
                    handlers[ACO] = new Ansi437Converter(ACI, this);
                    break;
                case ACP:
                    handlers[ACP] = new IsoLatin1Converter(ACI, this);
                    break;
                case ACQ:
                    handlers[ACQ] = new IsoLatin9Converter(ACI, this);
                    break;
                case ACR:
                    handlers[ACR] = new Latin1Mapper(ACI, this);
                    break;
                case ACS:
                    handlers[ACS] = new Roman8Converter(ACI, this);
                    break;
                case ACT:
                    handlers[ACT] = new Roman9Converter(ACI, this);
                    break;
                case ACU:
                    handlers[ACU] = new ShiftJisConverter(ACI, this);
                    break;
                case ACV:
                    handlers[ACV] = new Big5Converter(ACI, this);
                    break;
                case ACW:
                    handlers[ACW] = new Big5HkscsConverter(ACI, this);
                    break;
                case ACX:
                    handlers[ACX] = new EucJpConverter(ACI, this);
                    break;
                case ACY:
                    handlers[ACY] = new EucKrConverter(ACI, this);
                    break;
                case ACZ:
                    handlers[ACZ] = new Hp15CnConverter(ACI, this);
                    break;
                case ACa:
                    handlers[ACa] = new Utf8Handler(ACI, this);
                    break;
                default:
                    break;
            }
        }
        return handlers[theMode];
    }

    public String[] ACg() {
        // The handler count must equal the number of names Language reports for group 8; otherwise
        // this prints an error and returns null.
        if(handlers.length != Language.getStringCount(8)) {
            printError();
            return null;
        }
        String[] modes = new String[handlers.length];
        for(int i = 0; i < handlers.length; i++) modes[i] = ACh(i);
        return modes;
    }

    public String ACh(int mode) {
        return Language.getString(8, mode);
    }

    private void printError() {
        System.out.println(Language.getString(1, 96));
    }

    /**
     * Handlers cleared here are rebuilt on demand by ACf.
     */
    public void destroy() {
        // nullify mode objects
        for(int i = 0; i < handlers.length; i++) handlers[i] = null;
    }
}
