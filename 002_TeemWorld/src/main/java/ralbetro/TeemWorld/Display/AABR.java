/*
 * Holds a text string and an integer code behind plain accessors. When the text is set, the
 * incoming StringBuffer is copied into a new immutable String.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

public class AABR
{

	public static final int LIMIT = 256;
	private String text;
	private int code;
	private TeemWorldApp app;

	public AABR(TeemWorldApp app)
	{
		this.app = app;
	} // AABR()

	public void setCode(int code)
	{
		this.code = code;
	} // setCode()

	public void setText(StringBuffer text)
	{
		this.text = new String(text);
	} // setText()

	public int getCode()
	{
		return code;
	} // getCode()

	public String getText()
	{
		return text;
	} // getText()

} // class AABR
