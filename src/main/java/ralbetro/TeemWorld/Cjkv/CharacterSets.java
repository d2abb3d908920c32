/*
 * Keeps one CharacterSet handler per encoding mode in an array indexed by the mode constants, so a
 * mode number selects its handler directly. getConverter builds a missing handler on demand, and
 * setMode drops every handler through destroy before switching. The constructor fills the first
 * three slots, but any switch to a different mode discards them too. The current mode starts at 0,
 * which is MODE_ASCII, because no constructor assigns it. Display names come from Language string
 * group 8, indexed by mode.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.Language;

public class CharacterSets {
    /*
     * CJKV text encoding constants:
     */
    public static final int MODE_ASCII =  0;
    public static final int MODE_ANSI_437 =  1;
    public static final int MODE_ISO_LATIN_1 =  2;
    public static final int MODE_ISO_LATIN_9 =  3;
    public static final int MODE_DEC_MCS =  4;
    public static final int MODE_ROMAN_8 =  5;
    public static final int MODE_ROMAN_9 =  6;
    public static final int MODE_SHIFT_JIS =  7;
    public static final int MODE_BIG5 =  8;
    public static final int MODE_HK_BIG5 =  9;
    public static final int MODE_EUC_JP = 10;
    public static final int MODE_EUC_KR = 11;
    public static final int MODE_GB2312 = 12;
    public static final int MODE_UTF8 = 13;
    /**
     * MODE_MIN and MODE_MAX bound the valid modes.
     */
    public static final int MODE_MIN = MODE_ASCII;
    public static final int MODE_MAX = MODE_UTF8;

    /**
     * Slot i holds the handler for mode i, or null until getConverter builds it.
     */
    private CharacterSet[] handlers;
    private int mode;
    protected TeemWorldApp app;

    public CharacterSets(TeemWorldApp app) {
        this.app = app;
        // Modes run from 0 to MODE_MAX, so MODE_MAX + 1 = 14 slots give each mode constant its own
        // index.
        handlers = new CharacterSet[MODE_MAX + 1];
        // pre-load the first three mode handlers
        handlers[MODE_ASCII] = new AsciiConverter(app, this);
        handlers[MODE_ANSI_437] = new Ansi437Converter(app, this);
        handlers[MODE_ISO_LATIN_1] = new IsoLatin1Converter(app, this);
    }

    public void setMode(int mode) {
        // A mode outside MODE_MIN..MODE_MAX is ignored, and the current mode and its handlers stay
        // as they were.
        if(mode >= MODE_MIN && mode <= MODE_MAX) {
            // Asking for the current mode does nothing, so its handler and any partly decoded
            // input it holds survive.
            if(getMode() != mode) {
                // clear other loaded modes!
                destroy();
                // destroy runs before the mode changes, so all slots are cleared, including those
                // filled by the constructor; for example, setMode(7) from ASCII leaves only slot 7
                // filled.
                this.mode = mode;
                // Called only for its side effect of building the new mode's handler at once; the
                // returned handler is discarded.
                getConverter();
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public CharacterSet[] getConverters() {
        // Returns the live array, so callers see slots fill and empty as getConverter and destroy
        // run.
        return handlers;
    }

    public CharacterSet getConverter() {
        return getConverter(mode);
    }

    public CharacterSet getConverter(int theMode) {
        // An invalid mode falls back to MODE_MIN instead of failing.
        if(theMode < MODE_MIN || theMode > MODE_MAX) theMode = MODE_MIN;
        // Every valid mode has a case below, so the slot is non-null once this block finishes.
        if(handlers[theMode] == null) {
            // if the requested mode hasn't been loaded, do so
            switch(theMode) {
                case MODE_ASCII:
                    handlers[MODE_ASCII] = new AsciiConverter(app, this);
                    break;
                case MODE_ANSI_437:
                    handlers[MODE_ANSI_437] = new Ansi437Converter(app, this);
                    break;
                case MODE_ISO_LATIN_1:
                    handlers[MODE_ISO_LATIN_1] = new IsoLatin1Converter(app, this);
                    break;
                case MODE_ISO_LATIN_9:
                    handlers[MODE_ISO_LATIN_9] = new IsoLatin9Converter(app, this);
                    break;
                case MODE_DEC_MCS:
                    handlers[MODE_DEC_MCS] = new Latin1Mapper(app, this);
                    break;
                case MODE_ROMAN_8:
                    handlers[MODE_ROMAN_8] = new Roman8Converter(app, this);
                    break;
                case MODE_ROMAN_9:
                    handlers[MODE_ROMAN_9] = new Roman9Converter(app, this);
                    break;
                case MODE_SHIFT_JIS:
                    handlers[MODE_SHIFT_JIS] = new ShiftJisConverter(app, this);
                    break;
                case MODE_BIG5:
                    handlers[MODE_BIG5] = new Big5Converter(app, this);
                    break;
                case MODE_HK_BIG5:
                    handlers[MODE_HK_BIG5] = new Big5HkscsConverter(app, this);
                    break;
                case MODE_EUC_JP:
                    handlers[MODE_EUC_JP] = new EucJpConverter(app, this);
                    break;
                case MODE_EUC_KR:
                    handlers[MODE_EUC_KR] = new EucKrConverter(app, this);
                    break;
                case MODE_GB2312:
                    handlers[MODE_GB2312] = new Hp15CnConverter(app, this);
                    break;
                case MODE_UTF8:
                    handlers[MODE_UTF8] = new Utf8Handler(app, this);
                    break;
                default:
                    break;
            }
        }
        return handlers[theMode];
    }

    public String[] getNames() {
        // The handler count must equal the number of names Language reports for group 8; otherwise
        // this prints an error and returns null.
        if(handlers.length != Language.getStringCount(8)) {
            printError();
            return null;
        }
        String[] modes = new String[handlers.length];
        // Entry i is the name for mode i; for example, modes[7] is Language.getString(8, 7).
        for(int i = 0; i < handlers.length; i++) modes[i] = getName(i);
        return modes;
    }

    public String getName(int mode) {
        return Language.getString(8, mode);
    }

    private void printError() {
        System.out.println(Language.getString(1, 96));
    }

    /**
     * Handlers cleared here are rebuilt on demand by getConverter.
     */
    public void destroy() {
        // nullify mode objects
        for(int i = 0; i < handlers.length; i++) handlers[i] = null;
    }
}
