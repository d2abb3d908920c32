package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADK;

/**
 * Class to map internal multi-lingual character set to a
 * locale's specific multi-lingual character set and vice versa.
 */
public class ConverterManager {

    /**
     * Mode numbers are indexes into converters, so the array needs MODE_MAX + 1 entries.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;
    public static final int MODE_9 = 9;
    public static final int MODE_10 = 10;
    public static final int MODE_11 = 11;
    public static final int MODE_12 = 12;

    public static final int MODE_MIN = MODE_0;
    public static final int MODE_MAX = MODE_12;

    /** The converters */
    private CharConverter[] converters;
    /** The current converter mode */
    private int mode;
    /** The TeemWorld Application*/
    protected TeemWorldApp app;

    /**
     * Constructor for converter manager.
     *
     * @param app
     * The application
     */
    public ConverterManager(TeemWorldApp app) {
        this.app = app;
        converters = new CharConverter[MODE_MAX + 1];
        //set up the usual suspects.
        converters[MODE_0] = new AAAC(app, this);
        converters[MODE_1] = new AAAB(app, this);
        converters[MODE_2] = new AAAM(app, this);
    }

    /**
     * Setter. Check for bounds.
     *
     * @param newMode the converter mode
     */
    public void setMode(int newMode) {
        // Out of range values are ignored and the current mode is kept.
        if( (newMode < MODE_MIN) || (newMode > MODE_MAX) ) {
            return;
        }
        if (mode != newMode) {
            // Switching discards every cached converter, along with its loaded tables and pending
            // bytes, then builds only the new mode's converter.
            destroy();
            mode = newMode;
            getConverter();
        }
    }

    /**
     * Returns the mode
     * @return Return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * grabs all converters.
     * 
     * @return all converters.
     */
    public CharConverter[] getConverters() {
        // This is the internal array, not a copy. Entries are null for modes not yet built and
        // after destroy.
        return converters;
    }

    /**
     * Return the current converter
     *
     * @return Return the converter
     */
    public CharConverter getConverter() {
        return getConverter(mode);
    }

    /**
     * Return a particular converter
     *
     * @param n   The converter number
     * @return Return the converter
     */
    public CharConverter getConverter(int n) {
        // Out of range numbers fall back to MODE_MIN instead of failing.
        if (n < MODE_MIN || n > MODE_MAX) {
            n = MODE_MIN;
        }
        // A converter is created once and reused until destroy clears it.
        if (converters[n] == null) {
            switch (n) {
                case MODE_0:
                    converters[MODE_0] = new AAAC(app, this);
                    break;
                case MODE_1:
                    converters[MODE_1] = new AAAB(app, this);
                    break;
                case MODE_2 :
                    converters[MODE_2] = new AAAM(app, this);
                    break;
                case MODE_3 :
                    converters[MODE_3] = new AAAN(app, this);
                    break;
                case MODE_4 :
                    converters[MODE_4] = new AAAI(app, this);
                    break;
                case MODE_5 :
                    converters[MODE_5] = new AAAQ(app, this);
                    break;
                case MODE_6 :
                    converters[MODE_6] = new AAAR(app, this);
                    break;
                case MODE_7 :
                    converters[MODE_7] = new AAAS(app, this);
                    break;
                case MODE_8 :
                    converters[MODE_8] = new AAAD(app, this);
                    break;
                case MODE_9 :
                    converters[MODE_9] = new AAAJ(app, this);
                    break;
                case MODE_10 :
                     converters[MODE_10] = new AAAK(app, this);
                    break;
                case MODE_11 :
                     converters[MODE_11] = new AAAL(app, this);
                    break;
               case MODE_12 :
                     converters[MODE_12] = new Utf8Converter(app, this);
                    break;
                default:
                    break;
            }
        }
        return converters[n];
    }

     /**
     * Returns the converter names
     * @return Return the converter names
     */
    public String[] getNames() {
        // The names from AADK table 8 must number one per mode. On a mismatch an error is printed
        // and null is returned, so callers must handle null.
        if(converters.length != AADK.AU9(8)) {
            printError();
            return null;
        }
        String[] names = new String[converters.length];
        for(int i = 0; i < converters.length; i++) {
            names[i] = getName(i);
        }
        return names;
    }

     /**
     * Returns the converter names.
     * @return Return the name of the converter
     */
     public String getName(int i) {
        return AADK.getString(8, i);
    }

     private void printError() {
        System.out.println(AADK.getString(1, 97));
    }

    /**
     * Destroy
     */
    public void destroy() {
        // The array keeps its length, and getConverter rebuilds entries on demand.
        for (int i = 0; i < converters.length; i++) {
            converters[i] = null;
        }
    }
}
