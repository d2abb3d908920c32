package ralbetro.TeemWorld.Emulator;

/**
 * Interface to standard control for a page in Configuration Dialog
 *
 */
public interface AACE {
	/**
	 * Called on OK or Apply when the system is unchanged.
	 */
	public void ALU();
	/**
	 * Loads the page's controls for the given system id.
	 */
	public void ALV(int systemId);
	public int ALW();
}
