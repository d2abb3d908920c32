package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

public class GlyphMapper
{

	protected TeemWorldApp app;

	public static final char NONE = 0;
	public static final char KIND_1 = 1;
	public static final char KIND_2 = 2;
	public static final char KIND_3 = 3;
	public static final char KIND_4 = 4;
	public static final char KIND_5 = 5;
	public static final char KIND_6 = 6;
	public static final char KIND_7 = 7;
	public static final char KIND_8 = 8;
	public static final char KIND_9 = 9;
	public static final char KIND_10 = 10;
	public static final char KIND_11 = 11;

	protected boolean ready;

	public GlyphMapper(TeemWorldApp app)
	{
		this.app = app;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public char mapPrimary(char c)
	{
		int a = NONE;

		if ((c >= '°' && c <= '´')
		 || (c >= '¹' && c <= '¼')
		 || (c >= '¿' && c <= 'Å')
		 || (c >= 'È' && c <= 'Î')
		 || (c == 'Õ')
		 || (c >= 'Ù' && c <= 'Ü')
		 || (c == 'ß')
		 || (c == 'ò')
		 || (c == 'ö')
		 || (c == 'ø')
		 || (c == 'ú')
		 || (c == 'þ'))
		{
			a = KIND_7;
		}
		else
		{
			a = KIND_3;
		}
		return (char) a;
	}

	public char mapSecondary(char c)
	{
		int a = KIND_2;

		// '©' comes below '°' in code order, so it needs its own test. For example, 'A' gives
		// KIND_2 and 'é' gives KIND_6.
		if (c == '\u009E'
		 || c == '©'
		 || c >= '°')
		{
			a = KIND_6;
		}
		return ((char) a);
	}

}
