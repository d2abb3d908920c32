package ralbetro.TeemWorld.utils;

/**
 * A very bare-bones exception for out-of-range byte buffer indices.
**/

public class ByteIndexOutOfBoundsException extends Exception 
{
	/**
	 * This extends Exception, so it is checked and callers of byteAt, setByte and getBytes must
	 * catch or declare it.
	 */
	public ByteIndexOutOfBoundsException(){}
	public ByteIndexOutOfBoundsException(String message) { super(message); }
}
