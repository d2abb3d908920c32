// Stand-in for RSA Crypto-J's JA_MD5Random, named by JSAFE_Obfuscator (outside code that can't be had here).
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * Stand-in for RSA BSAFE Crypto-J's JA_MD5Random, the random source that
 * JSAFE_Obfuscator.setPower hands to JG_ChainDigestRandom; here the JDK's SecureRandom.
 */
class JA_MD5Random extends SecureRandom {
}
