// Stand-in for RSA Crypto-J's JSAFE_InvalidUseException (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_InvalidUseException, as ralbetro.TeemWorld.utils.Telnet catches it.
 */
public class JSAFE_InvalidUseException extends Exception {

    public JSAFE_InvalidUseException(String message) {
        super(message);
    }
}
