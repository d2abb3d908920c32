// Stand-in for RSA Crypto-J's JSAFE_InvalidParameterException (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_InvalidParameterException, as ralbetro.TeemWorld.utils.Telnet catches it.
 */
public class JSAFE_InvalidParameterException extends Exception {

    public JSAFE_InvalidParameterException(String message) {
        super(message);
    }
}
