package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.utils.ByteBuffer;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.utils.TelnetClient;

// Telnet client that feeds received characters to the terminal model
public class Vt100TelnetClient implements TelnetClient {

    private Telnet telnet;
    private VT100Terminal model;
    private VT100Terminal2 emulator;

    public Vt100TelnetClient(VT100Terminal2 emulator)
    { this.emulator = emulator; }

    public Telnet getTelnet()
    { return telnet; }

    /**
     * Must be called before any telnetChar or telnetEod, since the model is null until then.
     */
    public void bindModel() {
        // Bind it to the model
        model = emulator.getEmulator2();
    }

    public boolean isEmBlockMode()
    { return false; }

    public void setTelnet(Telnet telnet)
    { this.telnet = telnet; }

    /**
     * Block data is ignored; only the per-character callbacks reach the model.
     */
    public void telnetBlock(byte[] data, int length) { }

    /**
     * The byte is masked before the cast, so bytes 0x80 to 0xFF arrive as chars 0x80 to 0xFF.
     */
    public void telnetChar(byte c, boolean literal)
    { model.writeChar((char) (c & 0xFF), literal); }

    public void telnetDisconnect() {
        // Reset the connection
        emulator.getApp().reconnect();
    }

    /**
     * The display is refreshed once per end-of-data rather than per character.
     */
    public void telnetEod()
    { model.redraw(); }

    public void telnetNotify(int arg1, int arg2, int arg3, ByteBuffer data) { }
}
