/*
 * Growable byte array whose logical length len is kept apart from its capacity size. Every append
 * reserves room through ensureCapacity, which grows by the requested bytes plus padding and copies
 * only the first len bytes. Char, int and boolean values are narrowed to one byte each. Strings
 * are encoded with the platform default charset. Reads are bounds-checked against len rather than
 * capacity, and getBytes returns copies.
 */
package ralbetro.TeemWorld.utils;

public class ByteBuffer {
	// the array grows automatically when more space is needed.

	private int size;
	private byte buffer[];
	private int len;
	/**
	 * Spare capacity added at construction and at every growth, so small appends don't reallocate
	 * each time.
	 */
	private static final int DEFAULT_PADDING = 25;

	public ByteBuffer() {
		size = DEFAULT_PADDING;
		len = 0;
		buffer = new byte[size];
	}

	/**
	 * No padding is added here. A size of 0 still works because the first append grows the array.
	 */
	public ByteBuffer(int size) {
		this.size = size;
		len = 0;
		buffer = new byte[size];
	}

	public ByteBuffer(String initialBytes) {
		// Counts encoded bytes, not chars, so a multi-byte character adds more than one to len.
		len = initialBytes.getBytes().length;
		size = len + DEFAULT_PADDING;
		buffer = new byte[size];
		System.arraycopy(initialBytes.getBytes(), 0, buffer, 0, len);
	}

	public ByteBuffer(byte initialBytes[]) {
		len = initialBytes.length;
		size = len + DEFAULT_PADDING;
		buffer = new byte[size];
		System.arraycopy(initialBytes, 0, buffer, 0, len);
	}

	public ByteBuffer(byte initialBytes[], int tmpLen) {
		// Only the first tmpLen bytes are copied, starting at index 0.
		len = tmpLen;
		size = len + DEFAULT_PADDING;
		buffer = new byte[size];
		System.arraycopy(initialBytes, 0, buffer, 0, len);
	}

	public ByteBuffer(byte initialBytes[], int start, int end) {
		// end is exclusive: start 2 and end 5 copy three bytes.
		len = end - start;
		size = len + DEFAULT_PADDING;
		buffer = new byte[size];
		System.arraycopy(initialBytes, start, buffer, 0, len);
	}

	private void ensureCapacity(int newBytes) {
		// The >= regrows even when the new bytes would exactly fill the array. Example: size 25,
		// len 20, adding 5 gives 25 >= 25, so size becomes 25 + 5 + 25 = 55.
		if (len + newBytes >= size) {
			size = size + newBytes + DEFAULT_PADDING;
			byte tmpBuffer[] = new byte[size];
			System.arraycopy(buffer, 0, tmpBuffer, 0, len);
			buffer = tmpBuffer;
		}
	}

	public byte byteAt(int index) throws ByteIndexOutOfBoundsException {
		checkIndex(index);
		return buffer[index];
	}

	private void checkIndex(int index) throws ByteIndexOutOfBoundsException {
		// Valid indexes are 0 to len - 1. Capacity past len cannot be read or written.
		if ((index < 0) || (index >= len))
			throw new ByteIndexOutOfBoundsException("ByteBuffer: index ("
					+ index + ") out of range.");
		else
			return;
	}

	public void setByte(int index, byte newByte)
			throws ByteIndexOutOfBoundsException {
		checkIndex(index);
		buffer[index] = newByte;
	}

	public void append(byte newByte) {
		ensureCapacity(1);
		buffer[len++] = newByte;
	}

	public void append(char newChar) {
		// The cast keeps only the low 8 bits, so a char above 255 loses its high byte.
		append((byte) newChar);
	}

	public void append(int newInt) {
		// Only the low byte is kept, so 300 is stored as 44.
		append((byte) newInt);
	}

	public void append(String newString) {
		int newLen = newString.getBytes().length;
		ensureCapacity(newLen);
		System.arraycopy(newString.getBytes(), 0, buffer, len, newLen);
		len += newLen;
	}

	public void append(boolean newBoolean) {
		append((byte) (newBoolean ? 1 : 0));
	}

	public void append(byte newBytes[]) {
		int newLen = newBytes.length;
		ensureCapacity(newLen);
		System.arraycopy(newBytes, 0, buffer, len, newLen);
		len += newLen;
	}

	public void append(byte newBytes[], int start, int addLen) {
		ensureCapacity(addLen);
		System.arraycopy(newBytes, start, buffer, len, addLen);
		len += addLen;
	}

	public void append(char newChars[]) {
		int newLen = newChars.length;
		ensureCapacity(newLen);
		// len advances per element, and room for the whole array was reserved just above.
		for (int index = 0; index < newLen; index++)
			buffer[len++] = (byte) (newChars[index]);
	}

	public void append(int newInts[]) {
		int newLen = newInts.length;
		ensureCapacity(newLen);
		for (int index = 0; index < newLen; index++)
			buffer[len++] = (byte) (newInts[index]);
	}

	public void append(boolean newBooleans[]) {
		int newLen = newBooleans.length;
		ensureCapacity(newLen);
		for (int index = 0; index < newLen; index++)
			buffer[len++] = (byte) (newBooleans[index] ? 1 : 0);
	}

	public byte[] getBytes() {
		// The copy is trimmed to len, and later changes to it don't touch the buffer.
		byte newArray[] = new byte[len];
		System.arraycopy(buffer, 0, newArray, 0, len);
		return newArray;
	}

	public byte[] getBytes(int start, int end)
			throws ByteIndexOutOfBoundsException {
		// end is exclusive and must exceed start, so an empty range throws. Example: with len 10,
		// (4, 10) returns 6 bytes.
		if ((end > len) || (start < 0) || (end <= start))
			throw new ByteIndexOutOfBoundsException(
					"ByteBuffer: indices (" + start + "," + end
							+ ") out of range.");
		byte newArray[] = new byte[end - start];
		System.arraycopy(buffer, start, newArray, 0, (end - start));
		return newArray;
	}

	// or this way, so you don't have to create a new Array - this
	// version does not append, and you can only get bytes if they exist.
	public void getBytes(int start, int end, byte newArray[], int newStart)
			throws ByteIndexOutOfBoundsException {
		// Checking end - 1 as an index makes end an exclusive bound no greater than len.
		checkIndex(start);
		checkIndex(end - 1);
		if (start > end)
			throw new ByteIndexOutOfBoundsException(
					"ByteBuffer: start > end.");
		System.arraycopy(buffer, start, newArray, newStart, (end - start));
		return;
	}

	public int length() {
		return len;
	}

	public String toString() {
		// Decodes only the first len bytes, using the platform default charset.
		return (new String(buffer, 0, len));
	}
}
