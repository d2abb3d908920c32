package COM.rsa.jsafe;

import lombok.SneakyThrows;

/**
 * This internal class provides obfuscation support for this package.
 */
public class JSAFE_Obfuscator {

    /**
     * JG_ChainDigestRandom object.
     */
    protected static JG_ChainDigestRandom random = null;

    /**
     * The state of the obfuscator.
     */
    private static boolean state = false;

    /**
     * Array type definition - Byte Array (byte[]).
     */
    protected static final int BYTE_ARRAY = 0;

    /**
     * Array type definition - Short Array (short[]).
     */
    protected static final int SHORT_ARRAY = 1;

    /**
     * Array type definition - Int Array (int[]).
     */
    protected static final int INT_ARRAY = 2;

    /**
     * Array type definition - Long Array (long[]).
     */
    protected static final int LONG_ARRAY = 3;

    /**
     * Array type definition - Unknown Array (Unknown[]).
     */
    protected static final int UNKNOWN_ARRAY = 4;

    /**
     * This method copies the data and, when an obfuscator item is given, passes the
     * copied data to that {@link COM.rsa.jsafe.ObfuscatorItem ObfuscatorItem}.
     * 
     * @param origin The method input data array.
     * @param dest The {@link COM.rsa.jsafe.ObfuscatorItem ObfuscatorItem} that is to
     * receive the copy, or <code>null</code>.
     * @return The method returns the copied array, or <code>null</code> if the input
     * is <code>null</code> or not a supported array type.
     */
    @SneakyThrows
    static synchronized Object copy(Object origin, ObfuscatorItem dest) {
        Object m = null;
        if (origin == null) {
            return null;
        }
        // Unsupported types return null before dest is touched, so such an array never reaches an
        // item. Each clone has the origin's length and leaves the origin unchanged.
        switch (getDataType(origin)) {
        case JSAFE_Obfuscator.BYTE_ARRAY:
            m = (byte[]) ((byte[]) origin).clone();
            break;
        case JSAFE_Obfuscator.SHORT_ARRAY:
            m = (short[]) ((short[]) origin).clone();
            break;
        case JSAFE_Obfuscator.INT_ARRAY:
            m = (int[]) ((int[]) origin).clone();
            break;
        case JSAFE_Obfuscator.LONG_ARRAY:
            m = (long[]) ((long[]) origin).clone();
            break;
        default:
            return null;
        }

        // Without an item the copy is only returned to the caller and not registered anywhere.
        if (dest != null) {
            dest.copy(m);
        }
        return m;
    }

    /**
     * This method destroys the corresponding obfuscator item.
     * 
     * @param m The array associated with the item.
     * @param obItem The corresponding
     * {@link COM.rsa.jsafe.ObfuscatorItem ObfuscatorItem} to destroy.
     */
    static void deregister(Object m, ObfuscatorItem obItem) {
        // A null item leaves the array as it is. Callers that want it wiped in that case use
        // deregisterOrOverwrite.
        if (obItem == null) {
            return;
        }

        obItem.destroy();
    }

    /**
     * If the obfuscator item is NULL, the method overwrites the data with zeros or
     * random data. Otherwise, the obfuscator item is destroyed.
     * 
     * @param m The array to destroy.
     * @param obItem The corresponding
     * {@link COM.rsa.jsafe.ObfuscatorItem ObfuscatorItem} to
     * destroy. This is a reference to the object returned by the
     * {@link JSAFE_Obfuscator#register(Object) register} method.
     */
    static void deregisterOrOverwrite(Object m, ObfuscatorItem obItem) {
        // Arrays that register rejected (it returns null for unknown types) have no item, so this
        // branch erases them directly instead.
        if (obItem != null) {
            deregister(m, obItem);
        } else {
            overwrite(m);
        }
    }

    /**
     * This method returns the array type of the input object.
     * 
     * @param a The input array.
     * @return The array type will be one of the following definitions:
     * <ul>
     * <li>{@link #BYTE_ARRAY BYTE_ARRAY}</li>
     * <li>{@link #SHORT_ARRAY SHORT_ARRAY}</li>
     * <li>{@link #INT_ARRAY INT_ARRAY}</li>
     * <li>{@link #LONG_ARRAY LONG_ARRAY}</li>
     *      <li>{@link #UNKNOWN_ARRAY UNKNOWN_ARRAY}</li>
     * </ul>
     */
    protected static int getDataType(Object a) {
        // A null argument fails every instanceof test and yields UNKNOWN_ARRAY, which both
        // overwrite and register treat as nothing to do.
        if (a instanceof byte[]) {
            return JSAFE_Obfuscator.BYTE_ARRAY;
        } else if (a instanceof short[]) {
            return JSAFE_Obfuscator.SHORT_ARRAY;
        } else if (a instanceof int[]) {
            return JSAFE_Obfuscator.INT_ARRAY;
        } else if (a instanceof long[]) {
            return JSAFE_Obfuscator.LONG_ARRAY;
        }
        return JSAFE_Obfuscator.UNKNOWN_ARRAY;
    }

    /**
     * This method returns a new
     * {@link COM.rsa.jsafe.ObfuscatorItem ObfuscatorItem} associated with
     * an array.
     * 
     * @param a The input array.
     * @return The newly registered obfuscator item.
     */
    static ObfuscatorItem getObfuscatorItem(Object a) {
        return JSAFE_Obfuscator.register(a);
    }

    /**
     * This method erases the specified array with zeros or random data (depending on the
     * obfuscator settings).
     * 
     * @param a An array.
     */
    static void overwrite(Object a) {
        // Null or unsupported input falls to the default and is left untouched. An empty array
        // passes through the loops with no writes.
        switch (JSAFE_Obfuscator.getDataType(a)) {
        case JSAFE_Obfuscator.BYTE_ARRAY:
            if (JSAFE_Obfuscator.random != null) {
                JSAFE_Obfuscator.random.nextBytes((byte[]) a);
            } else {
                for (int i = 0; i < ((byte[]) a).length; ++i) {
                    ((byte[]) a)[i] = 0;
                }
            }
            break;
        case JSAFE_Obfuscator.SHORT_ARRAY:
            if (JSAFE_Obfuscator.random != null) {
                for (int i = 0; i < ((short[]) a).length; ++i) {
                    ((short[]) a)[i] = JSAFE_Obfuscator.random.nextShort();
                }
            } else {
                for (int i = 0; i < ((short[]) a).length; ++i) {
                    ((short[]) a)[i] = 0;
                }
            }
            break;
        case JSAFE_Obfuscator.INT_ARRAY:
            if (JSAFE_Obfuscator.random != null) {
                for (int i = 0; i < ((int[]) a).length; ++i) {
                    ((int[]) a)[i] = JSAFE_Obfuscator.random.nextInt();
                }
            } else {
                for (int i = 0; i < ((int[]) a).length; ++i) {
                    ((int[]) a)[i] = 0;
                }
            }
            break;
        case JSAFE_Obfuscator.LONG_ARRAY:
            if (JSAFE_Obfuscator.random != null) {
                for (int i = 0; i < ((long[]) a).length; ++i) {
                    ((long[]) a)[i] = JSAFE_Obfuscator.random.nextLong();
                }
            } else {
                for (int i = 0; i < ((long[]) a).length; ++i) {
                    ((long[]) a)[i] = 0;
                }
            }
            break;
        default:
            return;
        }

    }

    /**
     * This method registers an array with the obfuscator.
     * 
     * @param a An array.
     * @return An {@link COM.rsa.jsafe.ObfuscatorItem ObfuscatorItem} is
     * created, or <code>null</code> for an unsupported type. This item must be
     * deregistered by the {@link #deregister(Object, ObfuscatorItem) deregister} method.
     */
    static ObfuscatorItem register(Object a) {
        int tmpType = JSAFE_Obfuscator.getDataType(a);
        if (tmpType == JSAFE_Obfuscator.UNKNOWN_ARRAY) {
            return null;
        }

        // The item receives the state as it is at this moment. A later setPower call does not
        // change items already created.
        return new ObfuscatorItem(a, tmpType, JSAFE_Obfuscator.state);
    }

    /**
     * Sets the state of the obfuscator. When enabled, the random generator used for
     * overwriting is created if it does not exist yet.
     * 
     * @param state The new state of the obfuscator.
     */
    public static synchronized void setPower(boolean state) {
        JSAFE_Obfuscator.state = state;
        // The generator is built once and reused. Enabling again while it exists keeps the same
        // instance.
        if (JSAFE_Obfuscator.state == true && JSAFE_Obfuscator.random == null) {
            JSAFE_Obfuscator.random = new JG_ChainDigestRandom(
                    new JA_MD5Random(), false);
        }
    }
}
