package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

/*
	translates unicode to code pages
*/
public
class FromUnicodeTable
extends CodeTable
{
	/**
	 * Looked up by Unicode value, so the file's first column must hold the Unicode values.
	 */
	public FromUnicodeTable(TeemWorldApp app, String fileName)
	{
		super(app, fileName);
	}
}
