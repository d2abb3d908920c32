/*
 * A byte array that is always exactly as long as its content: every append allocates a larger
 * array through grow and copies the old bytes over. Chars, ints and booleans are narrowed to one
 * byte each. Reads and writes by index throw the checked ByteIndexOutOfBoundsException, and
 * getBytes returns fresh copies rather than the internal array.
 */
package ralbetro.TeemWorld.utils;

/**
 * A growable byte array with StringBuffer-like append methods.
**/

public class ByteBuffer
{
	private byte[] buffer;

	public ByteBuffer() { buffer = new byte [0]; }

	public ByteBuffer(int length) { buffer = new byte [length]; }

	public ByteBuffer(String str)
	{
		int i = str.length();

		buffer = new byte [i];
		// This String.getBytes overload keeps only the low 8 bits of each char, so each character
		// becomes exactly one byte.
		str.getBytes(0, i, buffer, 0);
	}

	public ByteBuffer(byte[] buf)
	{
		buffer = new byte [buf.length];
		for (int i = 0; i < buf.length; i++) buffer[i] = buf[i];
	}

	public ByteBuffer(byte[] buf, int count)
	{
		buffer = new byte [count];
		for (int i = 0; i < count; i++) buffer[i] = buf[i];
	}
	
	public ByteBuffer(byte[] buf, int start, int end)
	{
		int i = end - start;
		
		buffer = new byte [i];
		// No check that start <= end; a negative difference makes the array allocation throw.
		for (i = 0; i < buffer.length; i++) buffer[i] = buf[start + i];
	}

	/**
	 * The array never has spare capacity, so appending n single bytes costs a full copy each time
	 * (quadratic overall).
	 */
	private void grow(int amount)
	{
		byte[] b = new byte [buffer.length + amount];

		for (int i = 0; i < buffer.length; i++) b[i] = buffer[i];

		buffer = b;
	}

	public synchronized byte byteAt(int index) throws ByteIndexOutOfBoundsException
	{
		checkIndex(index);

		return buffer[index];
	}

	private void checkIndex(int index) throws ByteIndexOutOfBoundsException
	{
		if (index < 0 || index >= buffer.length)
			throw new ByteIndexOutOfBoundsException("ByteBuffer: index out of range.");
	}
	
	/**
	 * Callers must check that start and end lie within the buffer before calling.
	 */
	private synchronized byte[] copyRange(int start, int end)
	{
		byte[] b = new byte[end - start];
		
		int n = 0;
		
		while (start < end) b[n++] = buffer[start++];
		
		return b;
	}

	public synchronized void setByte(int index, byte value) throws ByteIndexOutOfBoundsException
	{
		checkIndex(index);
		buffer[index] = value;
	}

	public synchronized void append(byte value)
	{
		int i = buffer.length;
		grow(1);
		buffer[i] = value;
	}

    public void append(char chr) { append((byte)chr); }

    public void append(int value) { append((byte)value); }

    public synchronized void append(String str)
    {
        int i = buffer.length;
		grow(str.length());
        for (int j = 0; j < str.length(); j++)
        {
            buffer[i] = (byte)str.charAt(j);
            i++;
        }
	}
	
	public void append(boolean value) { append((byte)(value == true ? 1 : 0)); }

	public synchronized void append(byte[] source)
	{
		int i = buffer.length;
		grow(source.length);

		for (int j = 0; j < source.length; j++)
		{
			buffer[i] = source[j];
			i++;
		}
	}

	public synchronized void append(char[] source)
	{
		int i = buffer.length;
		grow(source.length);

		for (int j = 0; j < source.length; j++)
		{
			buffer[i] = (byte)source[j];
			i++;
		}
	}

	public synchronized void append(int[] source)
	{
		int i = buffer.length;
		grow(source.length);

		for (int j = 0; j < source.length; j++)
		{
			buffer[i] = (byte)source[j];
			i++;
		}
	}

	public synchronized void append(boolean[] source)
	{
		int i = buffer.length;
		grow(source.length);

		for (int j = 0; j < source.length; j++)
		{
			buffer[i] = (byte)(source[j] == true ? 1 : 0);
			i++;
		}
	}

	public byte[] getBytes() { return copyRange(0, buffer.length); }

	/**
	 * end is exclusive and must not exceed length(); with length 5, getBytes(1, 4) returns bytes 1
	 * to 3.
	 */
	public synchronized byte[] getBytes(int start, int end) throws ByteIndexOutOfBoundsException
	{
		checkIndex(start);
		checkIndex(end - 1);
		
		if (start > end)
			throw new ByteIndexOutOfBoundsException("ByteBuffer: start > end.");
		
		return copyRange(start, end);
	}

	public synchronized void getBytes(int start, int end, byte[] destination, int point) throws ByteIndexOutOfBoundsException
	{
		// j is the exclusive end in destination; copying 3 bytes to point 2 needs
		// destination.length >= 5.
		int j = point + (end - start);

		checkIndex(start);
		checkIndex(end - 1);
	
		if (start > end)
			throw new ByteIndexOutOfBoundsException("ByteBuffer: start > end.");

		if (point < 0 || point >= destination.length || j < 0 || j > destination.length)
			throw new ByteIndexOutOfBoundsException("ByteBuffer: destination index out of range.");

		while (start < end)
		{
			destination[point++] = buffer[start++];
		}
	}

	public int length() { return buffer.length; }

	/**
	 * The hibyte argument 0 turns each byte into the char with the same value from 0 to 255.
	 */
	public String toString() { return new String(buffer, 0); }
}
