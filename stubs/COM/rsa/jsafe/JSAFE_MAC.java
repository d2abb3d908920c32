// Stand-in for RSA Crypto-J's JSAFE_MAC, over javax.crypto (outside code that can't be had here).
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_MAC, with the members Telnet calls:
 * "HMAC/MD5" over javax.crypto's HmacMD5 (16-byte MAC).
 */
public class JSAFE_MAC {

    private final Mac mac;

    private JSAFE_MAC(Mac mac) {
        this.mac = mac;
    }

    public static JSAFE_MAC getInstance(String transformation, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (!"HMAC/MD5".equals(transformation)) {
            throw new JSAFE_UnimplementedException(transformation + " not implemented");
        }
        if (!"Java".equals(device)) {
            throw new JSAFE_InvalidParameterException("device " + device + " not supported");
        }
        try {
            return new JSAFE_MAC(Mac.getInstance("HmacMD5"));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException(e.getMessage());
        }
    }

    /** HMAC takes keys of any length but an empty one. */
    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey("HmacMD5", 1, Integer.MAX_VALUE);
    }

    public void macInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException, JSAFE_IVException {
        try {
            mac.init(key.toSpec());
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
    }

    public void macUpdate(byte[] data, int off, int len) throws JSAFE_InvalidUseException {
        try {
            mac.update(data, off, len);
        } catch (IllegalStateException e) {
            throw new JSAFE_InvalidUseException("MAC not initialized");
        }
    }

    /** Writes the MAC at off and returns its length. */
    public int macFinal(byte[] out, int off) throws JSAFE_InvalidUseException {
        try {
            mac.doFinal(out, off);
            return mac.getMacLength();
        } catch (ShortBufferException | IllegalStateException e) {
            throw new JSAFE_InvalidUseException(String.valueOf(e.getMessage()));
        }
    }

    public int getMACSize() {
        return mac.getMacLength();
    }

    public void clearSensitiveData() {
        mac.reset();
    }
}
