// Stand-in for RSA Crypto-J's JSAFE_IVException (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_IVException, as ralbetro.TeemWorld.utils.Telnet catches it.
 */
public class JSAFE_IVException extends Exception {

    public JSAFE_IVException(String message) {
        super(message);
    }
}
