/*
 * Reads a binary conversion table from the Fonts directory into a TableData. The file holds a
 * 256-byte header, then 256 skipped bytes, then rows of 256 byte pairs, each row stored as an
 * EntryRow. load returns true on success, and the finally block closes the stream whenever it was
 * opened.
 */
package ralbetro.TeemWorld.Cjkv;

import java.io.IOException;
import java.io.InputStream;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADI;
import ralbetro.TeemWorld.utils.AADK;

/*
	loads code conversion tables from Font Directory
*/
public
class TableLoader
{
	public static
	String getFontPath(TeemWorldApp app)
	{
		return AADI.AUq(app, "Fonts");
	}


	public static boolean load(TeemWorldApp app, String fileName, TableData td)
	{
		InputStream f = null;
		try
		{
			f = AADI.AUo(app, getFontPath(app) + fileName);	// exceptions
			int length = f.available();

			// The size must be at least 1024 bytes and a multiple of 512. For example, 1536 bytes
			// gives the header, the skipped block and two rows.
			if (length < td.header.length * 4 || length % (td.header.length * 2) != 0)
				return false;

			if (!AADI.AUp(f, td.header))
				return false;

			int col;
			for (col=0; col<td.header.length; ++col)
				--td.header[col];

			// The 256 bytes after the header are skipped unread.
			f.skip(td.header.length);

			byte bytes[] = new byte[length - td.header.length * 2];
			if (!AADI.AUp(f, bytes))
				return false;

			// Each row uses 512 bytes, two per column: the first byte is the row and the second is
			// the cell.
			int n = bytes.length / (td.header.length * 2);
			int i = 0;

			for (int row=0; row<n; ++row)
			{
				EntryRow er = new EntryRow();

				for (col=0; col<td.header.length; ++col)
				{
					er.setEntry(col, bytes[i], bytes[i + 1]);
					i += 2;
				}
				td.rows.addElement(er);
			}

			f.close();
			return true;
		}
		catch (IOException ioe)
		{
			System.out.println(AADK.getString(1, 60) + " " + ioe.getMessage());
			return false;
		}
		catch (NullPointerException npe)
		{
			// Null or out-of-range failures while parsing also return false instead of
			// propagating.
			return false;
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			return false;
		}
		finally
		{
			if (f != null)
			{
				try { f.close(); } catch (IOException e) { }
			}
		}
	}
}
