/*
 * Holds a dirty flag and a hashtable; clear swaps in a new empty table and sets the flag.
 */
package ralbetro.TeemWorld.utils;

import java.io.IOException;
import java.util.Hashtable;

public class DirtyTable {
    private boolean dirty = false;
    private Hashtable table = new Hashtable(20);

    public DirtyTable(boolean u) { }

    public DirtyTable(boolean u, String mapFile)
            throws IOException { }

    public void clear() {
        table = new Hashtable(20);
        dirty = true;
    }
}
