package ralbetro.TeemWorld.VT100;

public class VtUtf8Terminal extends Vt100PlusTerminal
{
	public int getEmulationId() { return 3; }
	public String getHostName() { return "VT-UTF8"; }
	public String getDefaultTitle() {
		// A null or empty title falls back to "VT-UTF8".
		if ((title == null) || title.equals(""))
			return "VT-UTF8";
		return title;
	}

	public int getTerminalMode() {
		return 13;
	}

	public void doConstruction(int lang, int term, int opt)
	{
		super.doConstruction(lang, term, opt);
		// Runs after super.doConstruction, with the same 13 that getTerminalMode() returns.
		charSets.setMode(13);
	}
}
