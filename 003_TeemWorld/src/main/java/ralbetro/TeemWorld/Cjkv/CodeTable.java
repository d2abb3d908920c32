package ralbetro.TeemWorld.Cjkv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADI;

/*
	translates inter-code pages
*/
public
class CodeTable
extends Hashtable
{
	/*
		converts source-Table to target-Table
		builds target hash table
		accepts comment lines that start with #
	*/

	public CodeTable(TeemWorldApp app, String fileName)
	{
		try
		{
			InputStreamReader f = AADI.AUn(app, TableLoader.getFontPath(app) + fileName);
			BufferedReader br = new BufferedReader(f);
			try
			{
			String line;
			Integer source = null;
			Integer target = null;

			/* read file, compute source and target bytes */

			while ((line = br.readLine()) != null)
			{
				// Upper-casing lets both 0x and 0X prefixes and lower-case hex digits parse.
				line = line.toUpperCase();
				StringTokenizer st = new StringTokenizer(line);

				// A line with fewer than two tokens, including a blank line, throws
				// NoSuchElementException and is skipped. Tokens after the second are ignored.
				try
				{
					String tchar = st.nextToken().trim();	// next token

					if (tchar.startsWith("#"))		// comment line
				   		continue;
					else if (tchar.startsWith("0X"))
						source = new Integer(Integer.parseInt(tchar.substring(2), 16));
					else
						source = null;

					tchar = st.nextToken().trim();		// next token

					if (tchar.startsWith("0X"))
						target = new Integer(Integer.parseInt(tchar.substring(2), 16));
					else
						target = null;

					// A pair is stored only if both tokens start with 0X. Example: "0xA1A1 0x3000"
					// maps 0xA1A1 to 0x3000. A later line with the same source replaces the
					// earlier one.
					if (source != null && target != null)
						put(source, target);	// register translation
				}
				catch (NoSuchElementException nsee) {}
			}

			}
			finally
			{
				br.close();
			}
		}
		catch (IOException ioe)
		{
			// After a read failure the table keeps whatever pairs were read, possibly none, so
			// lookups then miss.
			System.out.println(ioe.getMessage());
		}
	}
}
