/*
 * Starts the app with -EVT100+ or -EVT-UTF8 through the static helpers of VT100TerminalTest, which
 * keep one app, host socket and sent buffer; each test starts its own instance and tearDown stops
 * it.
 */
package ralbetro.TeemWorld.VT100;

import static org.junit.Assert.*;
import static ralbetro.TeemWorld.VT100.VT100TerminalTest.*;

import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Test;

/** The VT100+ and VT-UTF8 emulations as -E starts them (the helpers are VT100TerminalTest's). */
public class VT100PlusTest {

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void vt100PlusDrawsVt100Sequences() throws Exception {
        start("-EVT100+");
        assertEquals(Vt100PlusTerminal.class, term.getClass());
        // ESC [2;3H is row 2, column 3 counted from 1, cell (1,2); the inverse R draws a light top
        // left pixel and N after the reset a black one.
        feed("\033[2;3H\033[7mR\033[0mN");
        assertEquals("  RN", row(1));
        assertEquals(0xC0C0C0, pixel(1, 2));
        assertEquals(0x000000, pixel(1, 3));
    }

    @Test
    public void vt100PlusDeleteSendsOneSequence() throws Exception {
        start("-EVT100+");
        sent();
        // Delete sends ESC - and x follows; reading exactly three chars shows that delete sent no
        // more.
        key(KeyEvent.VK_DELETE, '\u007f', 0);
        key(KeyEvent.VK_UNDEFINED, 'x', 0);
        assertEquals("\033-x", sent(3));
    }

    @Test
    public void vt100PlusKeypadEnterInApplicationMode() throws Exception {
        start("-EVT100+");
        term.getEmulator2().setPrinterEnabled(true);    // the panel's Enable Keypad box
        feed("\033=");
        sent();
        key(KeyEvent.VK_ENTER, '\n', 0);
        assertEquals("\033OM", sent(3));
    }

    @Test
    public void vtUtf8DrawsAndSendsUtf8() throws Exception {
        start("-EVT-UTF8");
        assertEquals(VtUtf8Terminal.class, term.getClass());
        sent();
        // Host bytes arrive as one ISO-8859-1 char per byte: three UTF-8 bytes for U+20AC and two
        // for U+00E0.
        feed("\u00e2\u0082\u00ac \u00c3\u00a0!");
        assertEquals("\u20ac \u00e0!", row(0));
        key(KeyEvent.VK_UNDEFINED, '\u20ac', 0);
        assertEquals("\u00e2\u0082\u00ac", sent(3));
    }

    @Test
    public void vtUtf8DrawsAsciiAfterCutSequence() throws Exception {
        start("-EVT-UTF8");
        // Each multi-byte sequence is cut off by an ASCII byte, and the ASCII bytes are still
        // drawn.
        feed("\u00c3A\u00e2\u0082B");
        assertEquals("AB", row(0));
    }
}
