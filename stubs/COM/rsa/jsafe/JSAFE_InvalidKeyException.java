// Stand-in for RSA Crypto-J's JSAFE_InvalidKeyException (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_InvalidKeyException, as ralbetro.TeemWorld.utils.Telnet catches it.
 */
public class JSAFE_InvalidKeyException extends Exception {

    public JSAFE_InvalidKeyException(String message) {
        super(message);
    }
}
