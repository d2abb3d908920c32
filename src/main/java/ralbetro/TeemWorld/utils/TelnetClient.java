package ralbetro.TeemWorld.utils;

/**
 * Interface for the logic layer that a Telnet session passes its data and events to.
**/
public interface TelnetClient
{
  /**
   * Gives the client the Telnet session whose data and events it receives.
   */
  public void setTelnet(Telnet handler);
  public void telnetBlock(byte[] buffer, int length);
  public void telnetChar(byte key, boolean shift);
  public void telnetNotify(int what, int addition, int subtraction, ByteBuffer data);
  public void telnetEod();
  public void telnetDisconnect();
  public boolean isEmBlockMode();
}
