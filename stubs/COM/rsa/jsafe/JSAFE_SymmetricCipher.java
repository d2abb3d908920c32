// Stand-in for RSA Crypto-J's JSAFE_SymmetricCipher, over javax.crypto (outside code that can't be had here).
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_SymmetricCipher, with the members Telnet calls:
 * the "RC4" stream cipher over javax.crypto's ARCFOUR. The key stream runs on across
 * update calls until the next init.
 */
public class JSAFE_SymmetricCipher {

    private final Cipher cipher;

    private JSAFE_SymmetricCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public static JSAFE_SymmetricCipher getInstance(String transformation, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (!"RC4".equals(transformation)) {
            throw new JSAFE_UnimplementedException(transformation + " not implemented");
        }
        if (!"Java".equals(device)) {
            throw new JSAFE_InvalidParameterException("device " + device + " not supported");
        }
        try {
            return new JSAFE_SymmetricCipher(Cipher.getInstance("ARCFOUR"));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException(e.getMessage());
        }
    }

    /** RC4 takes keys of 5 to 128 bytes (40 to 1024 bits). */
    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey("ARCFOUR", 5, 128);
    }

    public void encryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException, JSAFE_IVException {
        init(Cipher.ENCRYPT_MODE, key);
    }

    public void decryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException, JSAFE_IVException {
        init(Cipher.DECRYPT_MODE, key);
    }

    private void init(int mode, JSAFE_SecretKey key) throws JSAFE_InvalidKeyException {
        try {
            cipher.init(mode, key.toSpec());
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
    }

    public int encryptUpdate(byte[] in, int inOff, int len, byte[] out, int outOff)
            throws JSAFE_InvalidUseException {
        return update(in, inOff, len, out, outOff);
    }

    public int decryptUpdate(byte[] in, int inOff, int len, byte[] out, int outOff)
            throws JSAFE_InvalidUseException {
        return update(in, inOff, len, out, outOff);
    }

    private int update(byte[] in, int inOff, int len, byte[] out, int outOff)
            throws JSAFE_InvalidUseException {
        try {
            return cipher.update(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException | IllegalStateException e) {
            throw new JSAFE_InvalidUseException(String.valueOf(e.getMessage()));
        }
    }

    /** A stream cipher gives as many bytes as it takes. */
    public int getOutputBufferSize(int inputLen) {
        return inputLen;
    }

    public void clearSensitiveData() {
    }
}
