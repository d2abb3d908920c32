package ralbetro.TeemWorld.VT100;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ralbetro.TeemWorld.AppWindow;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Display.DisplayBuffer;

/**
 * The VT100 emulation as TeemWorld.main builds it with -EVT100, connected to a host socket: the
 * host's bytes go through Telnet and Vt100TelnetClient, and the replies come back on the socket.
 */
public class VT100TerminalTest {

    public static ServerSocket server;
    public static Socket host;
    static AppWindow frame;
    public static TeemWorldApp app;
    static VT100Terminal2 term;
    static final StringBuffer sent = new StringBuffer();    // bytes the app sent to the host

    /** Starts the app as TeemWorld.main does, connected to a local host socket. */
    public static void start(String... options) throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        frame = new AppWindow();
        app = new TeemWorldApp(frame);
        frame.setApp(app);
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "127.0.0.1:" + server.getLocalPort();
        app.processOptions(args);
        app.openIniFile();
        app.setSession(null);
        app.doConstruction();
        frame.setSize(800, 600);
        frame.setVisible(true);
        waitFor(frame::isShowing);
        app.connectIfRequested();
        host = server.accept();
        final InputStream in = host.getInputStream();
        Thread t = new Thread(() -> {
            try {
                for (int b; (b = in.read()) >= 0;) sent.append((char) b);
            } catch (Exception e) { }
        });
        t.setDaemon(true);
        t.start();
        term = (VT100Terminal2) app.getEmulation();
    }

    @AfterClass
    public static void stop() throws Exception {
        waitForIdleInput();
        app.shutdown();
        host.close();
        server.close();
    }

    /** Shutdown ends the Telnet input thread by Thread.stop; mid-draw that would leave AWT's lock taken. */
    public static void waitForIdleInput() throws InterruptedException {
        waitFor(() -> Thread.getAllStackTraces().values().stream()
            .filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith("utils.Telnet") && f.getMethodName().equals("run")))
            .allMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith("sun.nio.ch") && f.getMethodName().contains("read"))));
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(cond.getAsBoolean());
    }

    /** The host sends s; a cursor position request after it tells when all of it is drawn. */
    static void feed(String s) throws Exception {
        host.getOutputStream().write((s + "\033[6n").getBytes("ISO-8859-1"));
        waitFor(() -> sent.toString().matches("(?s).*\033\\[\\d+;\\d+R"));
        sent.setLength(sent.lastIndexOf("\033["));
    }

    /** What the app sent to the host since the last call, once it is n chars long. */
    static String sent(int n) throws Exception {
        waitFor(() -> sent.length() >= n);
        return sent();
    }

    static String sent() {
        String s = sent.toString();
        sent.setLength(0);
        return s;
    }

    /** A key pressed, typed and released on the keyboard handler the canvas has installed. */
    static void key(int code, char c, int modifiers) {
        java.awt.event.KeyListener k = term.getCurrentBuffer();
        k.keyPressed(new KeyEvent(term, KeyEvent.KEY_PRESSED, 0, modifiers, code, c));
        if (c != KeyEvent.CHAR_UNDEFINED)
            k.keyTyped(new KeyEvent(term, KeyEvent.KEY_TYPED, 0, modifiers, KeyEvent.VK_UNDEFINED, c));
        k.keyReleased(new KeyEvent(term, KeyEvent.KEY_RELEASED, 0, modifiers, code, c));
    }

    static String row(int r) {
        return term.getEmulator2().getScreen().getLine(r).getText(0, 80).replaceAll(" +$", "");
    }

    static int attr(int r, int c) {
        return term.getEmulator2().getScreen().getLine(r).getCell(c).getAttributes();
    }

    static String cursor() {
        DisplayBuffer b = term.getEmulator2().getScreen();
        return b.getWindowX() + "," + b.getWindowY();
    }

    /** The pixels of n cells of a row from column c on, as paintRow draws the row. */
    static int[] cells(int r, int c, int n) {
        BufferedImage img = new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        term.paintRow(term.getLine(r), r, 0, 79, g);
        int w = term.getCharWidth(r);
        return img.getRGB(term.getOffsetX() + c * w, term.getOffsetY() + r * term.getFontHeight(), n * w, term.getFontHeight(), null, 0, n * w);
    }

    /** The colour of the top left pixel of a cell. */
    static int pixel(int r, int c) {
        return cells(r, c, 1)[0] & 0xFFFFFF;
    }

    @BeforeClass
    public static void setUp() throws Exception {
        start("-EVT100", "-hb100");
    }

    @Before
    public void reset() throws Exception {
        feed("\033<\033c\033[H\033[2J");
        sent();
    }

    @Test
    public void textAndControlCharacters() throws Exception {
        feed("ab\bC\tX\r\nZ\u0007\u007f!");
        assertEquals("aC      X", row(0));
        assertEquals("Z!", row(1));
    }

    @Test
    public void cursorMovementAndAddressing() throws Exception {
        feed("\033[5;10HA\033[2;3fB\033[4B\033[2CC\033[3DD\033[AE");
        assertEquals("  B", row(1));
        assertEquals("    E    A", row(4));
        assertEquals("   D C", row(5));
        assertEquals("4,5", cursor());
    }

    @Test
    public void eraseInLineAndDisplay() throws Exception {
        feed("11111\r\n22222\r\n33333\r\n44444\033[2;3H\033[K\033[3;3H\033[1K\033[4;3H\033[2K");
        assertEquals("22", row(1));
        assertEquals("   33", row(2));
        assertEquals("", row(3));
        feed("\033[1;3H\033[Jxyz\033[1;2H\033[1J");
        assertEquals("  xyz", row(0));
        assertEquals("", row(1));
        feed("\033[2J");
        assertEquals("", row(0));
    }

    @Test
    public void attributesDrawn() throws Exception {
        feed("\033[1;4;5;7mA\033[0mB\033[7mR\033[m");
        assertEquals(0x0F000000, attr(0, 0) & 0x0F000000);
        assertEquals(0, attr(0, 1) & 0x0F000000);
        assertEquals(0x000000, pixel(0, 1));
        assertEquals(0xC0C0C0, pixel(0, 2));
    }

    @Test
    public void scrollingRegionAndOriginMode() throws Exception {
        feed("\033[2;4r0\r\n1\r\n2\r\n3\r\n4\r\n5");
        assertEquals("0|3|4|5|", row(0) + "|" + row(1) + "|" + row(2) + "|" + row(3) + "|" + row(4));
        feed("\033[2;1H\033M\033[?6h\033[1;1HX\033[9;1HY");
        assertEquals("0|X|3|Y|", row(0) + "|" + row(1) + "|" + row(2) + "|" + row(3) + "|" + row(4));
    }

    @Test
    public void tabStops() throws Exception {
        feed("\tx\r\n\033[3g\033[2;5H\033H\r\tA\tB\033[2;5H\033[g\r\n\tC");
        assertEquals(8, row(0).indexOf('x'));
        assertEquals(4, row(1).indexOf('A'));
        assertEquals(79, row(1).indexOf('B'));
        assertEquals(79, row(2).indexOf('C'));
    }

    @Test
    public void characterSetsAndLineDrawing() throws Exception {
        feed("\033(0lqx\033(Bq\033)0\u000eq\u000fq");
        assertEquals("lqxqqq", row(0));
        for (int c = 0; c < 6; c++)
            assertEquals("column " + c, c < 3 || c == 4, (attr(0, c) & 0x400000) != 0);
        assertEquals("+-|", term.getLine(0, true).getText(0, 3));
    }

    @Test
    public void modes() throws Exception {
        StringBuffer x = new StringBuffer();
        for (int i = 0; i < 85; i++) x.append('x');
        feed("\033[?7l" + x + "\r\n\033[?7h" + x);
        assertEquals(80, row(0).length());
        assertEquals(80, row(1).length());
        assertEquals("xxxxx", row(2));
        feed("\033[5;1H\033[4habc\rZ\033[4l\033[20h\nN\033[20l");
        assertEquals("Zabc", row(4));
        assertEquals("N", row(5));
        feed("\033[?1h");
        key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, 0);
        feed("\033[?1l");
        key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, 0);
        assertEquals("\033OA\033[A", sent(6));
        feed("\033[?3h");
        assertEquals(132, term.getEmulator2().getColumns());
        feed("\033[?3l\033[?5h");
        assertEquals(0xC0C0C0, pixel(0, 0));
        feed("\033[?5l");
        assertEquals(0x000000, pixel(0, 0));
    }

    @Test
    public void keypadEnterInApplicationMode() throws Exception {
        term.getEmulator2().setPrinterEnabled(true);    // the panel's Enable Keypad box
        try {
            feed("\033=");
            key(KeyEvent.VK_ENTER, '\n', 0);
            assertEquals("\033OM", sent(3));
            host.getOutputStream().write("\033[?2l\033Z".getBytes("ISO-8859-1"));    // VT52 mode
            waitFor(() -> sent.toString().equals("\033/Z"));
            sent();
            key(KeyEvent.VK_ENTER, '\n', 0);
            assertEquals("\033?M", sent(3));
        } finally {
            term.getEmulator2().setPrinterEnabled(false);
        }
    }

    @Test
    public void reportsAndAnswerback() throws Exception {
        term.getEmulator2().setAnswerback("hello");
        feed("\033[c\033[5n\033[3;7H\033[6n\u0005\033Z");
        assertEquals("\033[?1;2c\033[0n\033[3;7Rhello\033[?1;2c", sent());
        feed("\033[x");
        assertTrue(sent().matches("\033\\[[23];1;2;112;112;0;0x"));
    }

    @Test
    public void doubleSizeLines() throws Exception {
        StringBuffer w = new StringBuffer();
        for (int i = 0; i < 45; i++) w.append('w');
        feed("\033#6" + w + "\033[5;1H\033#3T");
        assertEquals(40, row(0).length());
        assertEquals("wwwww", row(1));
        assertEquals(2, term.getLine(0).getFlags() & 14);
        assertEquals(6, term.getLine(4).getFlags() & 14);
        assertEquals(2 * term.getFontHeight(), term.getRowHeight(4));
        feed("\033[5;1H\033#5");
        assertEquals(0, term.getLine(4).getFlags() & 14);
        feed("\033[10;1H\033#3H\r\n\033#4H");
        assertFalse(java.util.Arrays.equals(cells(9, 0, 1), cells(10, 0, 1)));    // top and bottom halves
        feed("\033#8");
        assertEquals(80, row(24).replaceAll("[^E]", "").length());
    }

    @Test
    public void doubleSizeLineAfterGrowingToTheLargestFont() throws Exception {
        feed("\033#3T");
        cells(0, 0, 1);    // draws the line in the double size font of the present size
        term.getFontMetrics().select(1000, 1000);    // a window too big for the largest font
        try {
            cells(0, 0, 1);
            assertNull(term.getFont(6));    // no font is twice the largest one
        } finally {
            term.recalculateGrid();
        }
    }

    @Test
    public void stretchedGlyphsKeepTheirColours() throws Exception {
        feed("\033#6A\033[7mA\033[m");
        term.getFontMetrics().select(1000, 1000);    // no double size font: glyphs are stretched images
        try {
            assertEquals(0x000000, pixel(0, 0));
            assertEquals(0xC0C0C0, pixel(0, 1));
        } finally {
            term.recalculateGrid();
        }
    }

    @Test
    public void vt52Mode() throws Exception {
        host.getOutputStream().write("\033[?2l\033Y\"%V\033AW\033Z".getBytes("ISO-8859-1"));
        waitFor(() -> sent.toString().equals("\033/Z"));
        sent();
        key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, 0);
        assertEquals("\033A", sent(2));
        feed("\033<");
        assertEquals(5, row(2).indexOf('V'));
        assertEquals(6, row(1).indexOf('W'));
        assertFalse(term.getEmulator2().isAppCursorKeys());
    }

    @Test
    public void scrollbackWithRollKeys() throws Exception {
        assertEquals(100, ((ScrollbackBuffer) term.getEmulator2().getScreen()).getScrollLimit());
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < 30; i++) s.append("\r\nL").append(i);
        feed(s.toString());
        assertEquals("L5", row(0));
        key(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        key(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        assertEquals("L3", row(0));
        key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        assertEquals("L4", row(0));
        key(KeyEvent.VK_Z, 'z', 0);
        assertEquals("L5", row(0));
        assertEquals("z", sent(1));
        // A click in the scrollbar's track above the thumb rolls the history back a block.
        java.awt.Scrollbar sb = term.getScrollbar();
        sb.dispatchEvent(new java.awt.event.AdjustmentEvent(sb, java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, java.awt.event.AdjustmentEvent.BLOCK_DECREMENT, 0));
        assertEquals("L0", row(20));
    }

    @Test
    public void setUpScreens() throws Exception {
        key(KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(term.getBuffer() instanceof Vt100TabScreen);
        key(KeyEvent.VK_3, '3', 0);
        assertFalse(term.getEmulator2().isTabStop(8));
        key(KeyEvent.VK_5, '5', 0);
        assertTrue(term.getBuffer() instanceof Vt100ModeScreen);
        for (int i = 0; i < 19; i++) key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0);
        key(KeyEvent.VK_6, '6', 0);
        assertFalse(term.getEmulator2().isAutoWrap());
        key(KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED, 0);
        assertSame(term.getEmulator2().getScreen(), term.getBuffer());
        assertEquals("", sent());
    }

    @Test
    public void answerbackPromptAtNonzeroColumn() throws Exception {
        key(KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED, 0);
        key(KeyEvent.VK_5, '5', 0);
        for (int i = 0; i < 5; i++) key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0);
        key(KeyEvent.VK_A, 'A', KeyEvent.SHIFT_DOWN_MASK);
        key(KeyEvent.VK_X, 'x', 0);
        key(KeyEvent.VK_H, 'h', 0);
        assertEquals("Answerback = xh", term.getBuffer().getLine(VT100Terminal2.ROWS - 2).getText(0, 15));
        key(KeyEvent.VK_X, 'x', 0);
        key(KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED, 0);
    }

    @Test
    public void settingsPanel() throws Exception {
        Container panel = (Container) term.getSettings();
        java.util.List<Checkbox> boxes = new java.util.ArrayList<Checkbox>();
        checkboxes(panel, boxes);
        assertEquals(10, boxes.size());
        assertTrue(boxes.get(3).getState());
        boxes.get(3).setState(false);
        ((ralbetro.TeemWorld.Emulator.SessionPanel) panel).commit();
        assertFalse(term.getEmulator2().isAutoWrap());
    }

    static void checkboxes(Container c, java.util.List<Checkbox> boxes) {
        for (Component k : c.getComponents()) {
            if (k instanceof Checkbox) boxes.add((Checkbox) k);
            else if (k instanceof Container) checkboxes((Container) k, boxes);
        }
    }

    @Test
    public void keyboardLayout() throws Exception {
        assertFalse(term.getFocusTraversalKeysEnabled());    // Tab is not taken by AWT focus traversal
        key(KeyEvent.VK_X, 'x', 0);
        key(KeyEvent.VK_ENTER, '\n', 0);
        key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        key(KeyEvent.VK_TAB, '\t', 0);
        key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
        key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        key(KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED, 0);
        assertEquals("x\r\b\t\033[D\033OP\033OS", sent(13));
    }

    @Test
    public void tabIsKeptFromFocusTraversalOnAVersionWithoutADot() throws Exception {
        String version = System.getProperty("java.version");
        try {
            System.setProperty("java.version", "17");    // a feature release without update number
            term.setFocusTraversalKeysEnabled(true);
            term.configureFocusKeys();
            assertFalse(term.getFocusTraversalKeysEnabled());
        } finally {
            System.setProperty("java.version", version);
            term.setFocusTraversalKeysEnabled(false);
        }
    }

    @Test
    public void doubleBytePairDrawnAsOneCharacter() throws Exception {
        int mode = term.getCharacterSets().getMode();
        term.getCharacterSets().setMode(8);    // Chinese Big5, as the Settings dialog applies it
        try {
            feed("\u00a4\u0040");
            // The pair's two cells show the one glyph of U+4E00 drawn in the canvas font
            BufferedImage img = new BufferedImage(2 * term.getCharWidth(0), term.getFontHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setFont(term.getFontMetrics().getFont());
            g.setColor(new java.awt.Color(0xC0C0C0));
            g.drawChars(new char[] { '\u4e00' }, 0, 1, 0, term.getFontAscent());
            assertArrayEquals(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), cells(0, 0, 2));
            // Shift-JIS draws its single bytes 0x20-0x3F, here "1:", as they are
            term.getCharacterSets().setMode(7);
            feed("\r1:");
            g.clearRect(0, 0, img.getWidth(), img.getHeight());
            g.drawChars(new char[] { '1', ':' }, 0, 2, 0, term.getFontAscent());
            assertArrayEquals(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), cells(0, 0, 2));
        } finally {
            term.getCharacterSets().setMode(mode);
        }
    }

    @Test
    public void typedCharacterSentInTheChosenEncoding() throws Exception {
        int mode = term.getCharacterSets().getMode();
        term.getCharacterSets().setMode(8);    // Chinese Big5
        try {
            key(KeyEvent.VK_UNDEFINED, '\u4e00', 0);
            assertEquals("\u00a4@", sent(2));
        } finally {
            term.getCharacterSets().setMode(mode);
        }
    }

    @Test
    public void codePageOfLeadByteDrawn() throws Exception {
        int mode = term.getCharacterSets().getMode();
        term.getCharacterSets().setMode(8);    // Chinese Big5
        try {
            key(KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
            key(KeyEvent.VK_A, 'a', 0);
            key(KeyEvent.VK_4, '4', 0);
            key(KeyEvent.VK_ENTER, '\n', 0);
            StringBuffer page = new StringBuffer();
            for (int r = 0; r < 24; r++) page.append(row(r)).append('\n');
            assertTrue(page.toString(), page.indexOf("\u00a4\u00a4") >= 0);    // the pair of U+4E2D
        } finally {
            term.getCharacterSets().setMode(mode);
        }
    }

    @Test
    public void codePageStopsARunningScanAndKeepsItsKeysFromTheHost() throws Exception {
        int mode = term.getCharacterSets().getMode();
        term.getCharacterSets().setMode(8);    // Chinese Big5
        try {
            key(KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED, 0);    // closes a code table left open
            feed("");
            sent();
            key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
            key(KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
            key(KeyEvent.VK_A, 'a', 0);
            key(KeyEvent.VK_4, '4', 0);
            key(KeyEvent.VK_ENTER, '\n', 0);
            // the scan drew a page a second; the page asked for stays
            for (int i = 0; i < 20; i++, Thread.sleep(100)) {
                StringBuffer page = new StringBuffer();
                for (int r = 0; r < 24; r++) page.append(row(r)).append('\n');
                assertTrue(page.toString(), page.indexOf("\u00a4\u00a4") >= 0);
            }
            key(KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED, 0);
            feed("");
            assertEquals("", sent());
        } finally {
            term.getCharacterSets().setMode(mode);
        }
    }

    @Test
    public void bellRingsOnBel() throws Exception {
        final int[] rings = { 0 };
        VT100Terminal2 canvas = new VT100Terminal2() {
            @Override
            public void ringBell() { rings[0]++; }
        };
        canvas.init(app, new java.awt.Panel());
        canvas.doConstruction(800, 600, 0);
        app.setTelnet(term.getTelnet());    // the second canvas took the app's telnet
        canvas.stopBlinker();
        canvas.getEmulator2().putChar('\u0007');
        assertEquals(1, rings[0]);
    }

    @Test
    public void controlCodesByEncoding() throws Exception {
        int mode = term.getCharacterSets().getMode();
        try {
            term.getCharacterSets().setMode(1);    // Ansi 437: the control codes but NUL reach the screen
            feed("\u0000\u0001\u000e\u0018\u001f\u007f");
            assertEquals("\u0001\u000e\u0018\u001f\u007f", row(0));
            term.getCharacterSets().setMode(2);    // Iso Latin-1 drops the C1 codes
            feed("\r\n\u0085\u009fB");
            assertEquals("B", row(1));
            term.getCharacterSets().setMode(10);   // EUC-JP drops them but SS2 and SS3
            feed("\r\n\u0085\u008e\u00b1B");
            assertEquals("\uff71B", row(2));
        } finally {
            term.getCharacterSets().setMode(mode);
        }
    }

    @Test
    public void parserErrorPaths() throws Exception {
        feed("\033[12\u0018A\033[5zB\033%C");
        assertEquals("\u007fABC", row(0));
    }
}
