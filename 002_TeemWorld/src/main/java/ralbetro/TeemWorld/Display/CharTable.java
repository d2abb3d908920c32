/*
 * Keeps a 256-slot set of parallel tables (indexes, chars, bytes, strings) and a few scalar
 * fields, all returned to defaults by reset, which the constructor, clear and restart simply call.
 */
package ralbetro.TeemWorld.Display;

public class CharTable {
	public static final int SIZE = 256;
	public boolean pending = false;
	public int level;
	public int x;
	public char f2;
	public char fill;
	public int[] indexes = new int[SIZE];
	public char[] chars = new char[SIZE];
	public char[] bytes = new char[SIZE];
	public StringBuffer[] strings = new StringBuffer[SIZE];
	public boolean flag;

	public CharTable() {
		this.reset();
	}

	public void clear() {
		this.reset();
	}
	
	public void restart() {
		this.reset();
	}

	public void reset() {
		this.level = 1;
		this.x = 0;
		this.f2 = '\0';
		this.fill = ' ';
		this.flag = false;
		for (int I = 0; I < SIZE; I++) {
			this.indexes[I] = 0;
			this.chars[I] = '\0';
			this.bytes[I] = ' ';
			this.strings[I] = null;
		}
	}

	public void cancel() {
		this.reset();
		// reset never touches pending, so only cancel clears it.
		this.pending = false; 
	}

}
