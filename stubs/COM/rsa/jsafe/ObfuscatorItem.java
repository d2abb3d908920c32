// Stand-in for RSA Crypto-J's ObfuscatorItem, named by JSAFE_Obfuscator (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's ObfuscatorItem: the record JSAFE_Obfuscator keeps of a
 * registered array, which erases that array when destroyed.
 */
class ObfuscatorItem {

    private Object data;

    ObfuscatorItem(Object data, int type, boolean state) {
        this.data = data;
    }

    /** The item takes over the copy JSAFE_Obfuscator.copy made. */
    void copy(Object m) {
        data = m;
    }

    /** Erases the array (zeros, or random data while the obfuscator is on) and forgets it. */
    void destroy() {
        JSAFE_Obfuscator.overwrite(data);
        data = null;
    }
}
