// Stand-in for RSA Crypto-J's JG_ChainDigestRandom, named by JSAFE_Obfuscator (outside code that can't be had here).
package COM.rsa.jsafe;

/**
 * Stand-in for RSA BSAFE Crypto-J's JG_ChainDigestRandom, the generator JSAFE_Obfuscator
 * overwrites released arrays with. Draws from the SecureRandom it is given.
 */
class JG_ChainDigestRandom {

    private final JA_MD5Random source;

    JG_ChainDigestRandom(JA_MD5Random source, boolean selfSeed) {
        this.source = source;
    }

    void nextBytes(byte[] b) {
        source.nextBytes(b);
    }

    short nextShort() {
        return (short) source.nextInt();
    }

    int nextInt() {
        return source.nextInt();
    }

    long nextLong() {
        return source.nextLong();
    }
}
