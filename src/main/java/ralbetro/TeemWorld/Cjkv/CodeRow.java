/*
 * One table row of CodeTable.SIZE (256) byte pairs; a column that is never set stays null.
 */
package ralbetro.TeemWorld.Cjkv;

public class CodeRow {
    public BytePair entries[];

    public CodeRow() {
	entries = new BytePair[CodeTable.SIZE];
    }

    public void set(int col, byte b1, byte b2) {
	entries[col] = new BytePair(b1, b2);
    }
}
