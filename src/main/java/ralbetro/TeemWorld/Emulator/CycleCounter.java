/*
 * Exposes a cycle count as an int; EmulatorCore.getCounter hands one out.
 */
package ralbetro.TeemWorld.Emulator;

public interface CycleCounter {
	public int getCycleCount();
}
