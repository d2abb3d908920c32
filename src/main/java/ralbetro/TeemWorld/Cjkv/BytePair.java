/*
 * A mutable pair of bytes, stored as one cell of a CodeRow.
 */
package ralbetro.TeemWorld.Cjkv;

public class BytePair {
    public byte first;
    public byte second;

    public BytePair(byte first, byte second) {
	this.first = first;
	this.second = second;
    }
}
