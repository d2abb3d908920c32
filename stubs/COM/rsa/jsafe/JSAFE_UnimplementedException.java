// Stand-in for RSA Crypto-J's JSAFE_UnimplementedException (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's JSAFE_UnimplementedException, as ralbetro.TeemWorld.utils.Telnet catches it.
 */
public class JSAFE_UnimplementedException extends Exception {

    public JSAFE_UnimplementedException(String message) {
        super(message);
    }
}
