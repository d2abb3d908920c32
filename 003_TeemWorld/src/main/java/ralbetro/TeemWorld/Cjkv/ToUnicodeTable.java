package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/*
	translates code pages to unicode
*/
public
class ToUnicodeTable
extends CodeTable
{
	/**
	 * Keys come from the file's first column, the code-page values. Values come from the second
	 * column, the Unicode values.
	 */
	public ToUnicodeTable(TeemWorldApp app, String fileName)
	{
		super(app, fileName);
	}
}
