/*
 * A code table that TableLoader.load fills in the constructor with a 256-byte header and CodeRow
 * rows; loaded records whether that worked.
 */
package ralbetro.TeemWorld.Cjkv;

import java.util.Vector;

import ralbetro.TeemWorld.TeemWorldApp;

public class CodeTable {
    public static final int SIZE = 256;
    public boolean loaded;

    public CodeTable(TeemWorldApp app, String file) {
	// Field initializers run before the constructor body, so header and rows already exist when
	// load fills them.
	this.loaded = TableLoader.load(app, file, this);
    }

    public byte header[] = new byte[SIZE];
    public Vector rows = new Vector();
}
