package ralbetro.TeemWorld.Cjkv;

import java.util.Vector;

import ralbetro.TeemWorld.TeemWorldApp;

/*
	assumes 256 octet length
	loaded indicates the table was read successfully
*/

public
class TableData
{
	public static final int SIZE = 256;

	public boolean loaded;


	public TableData(TeemWorldApp app, String fileName)
	{
		// Field initializers run before this body, so header and rows already exist even though
		// they are declared below.
		loaded = TableLoader.load(app, fileName, this);
	}


	public byte header[] = new byte[SIZE];
	public Vector rows = new Vector();
}
