/*
 * Reads a binary code table from the Fonts directory into a CodeTable. It returns false instead of
 * throwing when the file is too short, has a bad size or cannot be read.
 */
package ralbetro.TeemWorld.Cjkv;

import java.io.IOException;
import java.io.InputStream;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.ResourceLocator;

/* A loader for NLS tables in compact format (16-bits per entry)
 */

public class TableLoader {

    public static String fontDirectory(TeemWorldApp app) {
	return ResourceLocator.findDirectory(app, "Fonts");
    }

    public static boolean load(TeemWorldApp app, String file, CodeTable table) {
	InputStream is = null;
	try {
	    is =
		ResourceLocator.openStream(app, fontDirectory(app) + file);
	    // available() is taken as the file length, which must be at least four header lengths
	    // (1024) and a multiple of 512. For a 2048-byte file this gives 256 header bytes, 256
	    // skipped bytes and 1536 bytes left for three rows of 256 byte pairs.
	    int len = is.available();
	    if ((len < 4 * table.header.length) ||
		(len % (2 * table.header.length) != 0) ||
		(!ResourceLocator.readFully(is, table.header)))
		return false;
	    else {
		for (int i = 0; i < table.header.length; i++) {
		    // Each header byte is lowered by one, so a stored 0 wraps to -1.
		    --table.header[i];
		}
                is.skip(table.header.length);
		len -= 2 * table.header.length;
		byte enc[] = new byte[len];
		if (!ResourceLocator.readFully(is, enc))
		    return false;
		len = (len / (2 * table.header.length));
		for (int r = 0, i = 0; r < len; r++) {
		    CodeRow row = new CodeRow();
		    for (int col = 0; col < table.header.length; col++, i += 2) {
			row.set(col, enc[i], enc[i + 1]);
		    }
		    table.rows.addElement(row);
		}
		is.close();
		return true;
	    }
	} catch (IOException e) {
	    System.out.println(Language.getString(1, 59)
		+ " " + e.getMessage());
	    return false;
	} catch (NullPointerException npe) {
	    return false;
	} catch (ArrayIndexOutOfBoundsException aioob) {
	    return false;
	} finally {
	    if (is != null) {
		try {
		    is.close();
		} catch (IOException e) {
		}
	    }
	}
    }
}
