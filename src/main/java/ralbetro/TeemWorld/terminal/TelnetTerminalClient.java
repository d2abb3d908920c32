package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.utils.ByteBuffer;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.utils.TelnetClient;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

// A TelnetTerminalClient is the glue that joins a Telnet instance
// to an HpTerminal instance.  The Telnet interface requires us
// to implement a TelnetClient to provide callbacks and notifications.
public class TelnetTerminalClient implements TelnetClient
{
  // These are our major collaborators:
  private Telnet telnet;
  private HpEmulator display;
  private HpTerminal app;

  // Our constructor just notes the owning application:
  public TelnetTerminalClient(HpTerminal app)
  {
    this.app = app;
  }

  // Our Telnet-related accessors:
  public Telnet getTelnet()
  {
    return telnet;
  }
  public void setTelnet(Telnet telnet)
  {
    this.telnet = telnet;
  }

  // We keep a reference to the terminal's display:
  public void initDisplay()
  {
    // initDisplay must run before any incoming character or end-of-data call, since the display
    // stays null until then.
    display = app.getScreen();
  }

  // The TelnetClient requires that we implement this method to return
  // a flag indicating if the terminal is in block mode or not.
  public boolean isEmBlockMode() { return false; }

  // Incoming telnet block data is ignored:
  public void telnetBlock(byte[] block, int offset)
  {
  }

  // Feed incoming telnet character data into the terminal emulation:
  public void telnetChar(byte chr, boolean rend)
  {
    // Each byte is taken as unsigned and cast to a char, with no character-set translation here.
    display.writeChar((char) (chr & 0xFF), rend);
  }

  // Feed incoming telnet notifications into the terminal emulation.
  // Our HP 70092 emulation doesn't bother to use these, so we ignore them.
  public void telnetNotify(int curDev, int bell, int mail, ByteBuffer sysNotices)
  {
  }

  // When the telnet stream closes, pass it to the application:
  public void telnetDisconnect()
  {
    // A closed stream goes to the application's reconnect; the display is not touched.
    app.getApp().reconnect();
  }

  // When a telnet data stream ends, refresh the display:
  public void telnetEod()
  {
    // The display is redrawn once per end of data, not after every character.
    display.redraw();
  }
}
