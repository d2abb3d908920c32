/*
 * Settings panel that an emulation supplies; the dialog sets its session id and commits it.
 */
package ralbetro.TeemWorld.Emulator;

public interface SessionPanel
{
	public int getState2();
	public abstract void setSessionId(int state);
	public abstract void commit();
}
