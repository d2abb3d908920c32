package ralbetro.TeemWorld.VT100;

public class AAFC extends AAES
{
	public int AJF() { return 3; }
	public String AJG() { return "VT-UTF8"; }
	public String AJH() {
		// A null or empty AIz falls back to "VT-UTF8".
		if ((AIz == null) || AIz.equals(""))
			return "VT-UTF8";
		return AIz;
	}

	public int AJO() {
		return 13;
	}

	public void doConstruction(int lang, int term, int opt)
	{
		super.doConstruction(lang, term, opt);
		// Runs after super.doConstruction, with the same 13 that AJO() returns.
		AI7.AA4(13);
	}
}
