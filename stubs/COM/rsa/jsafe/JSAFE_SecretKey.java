// Stand-in for RSA Crypto-J's JSAFE_SecretKey, over javax.crypto (outside code that can't be had here).
package COM.rsa.jsafe;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_SecretKey: the key bytes that Telnet gives a cipher
 * or MAC (getBlankKey, then setSecretKeyData). Backed by javax.crypto's SecretKeySpec.
 */
public class JSAFE_SecretKey {

    private final String algorithm;
    private final int minLength;
    private final int maxLength;
    private byte[] data;

    JSAFE_SecretKey(String algorithm, int minLength, int maxLength) {
        this.algorithm = algorithm;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /** Keys shorter or longer than the algorithm takes (an empty key too) are refused. */
    public void setSecretKeyData(byte[] key, int off, int len) throws JSAFE_InvalidKeyException {
        if (key == null || len < minLength || len > maxLength) {
            throw new JSAFE_InvalidKeyException(algorithm + ": invalid key length " + len);
        }
        clearSensitiveData();
        data = Arrays.copyOfRange(key, off, off + len);
    }

    SecretKeySpec toSpec() throws JSAFE_InvalidKeyException {
        if (data == null) {
            throw new JSAFE_InvalidKeyException(algorithm + ": key data not set");
        }
        return new SecretKeySpec(data, algorithm);
    }

    public void clearSensitiveData() {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
            data = null;
        }
    }
}
