/*
 * Exercises the HP 700/92 emulation end to end: each test builds the app with -Ehpterm aimed at a
 * ServerSocket on a free local port, so the app's Telnet client connects to a socket the test
 * plays as the host. feed writes host bytes and waits for the input thread to draw them, row and
 * the cell getters read the canvas back, key and click drive the key map and the soft keys, and
 * replies drains what the terminal sent with Telnet commands dropped. Replies pile up until
 * drained, so tests call replies before a key press to discard earlier output. tearDown waits for
 * the input thread to sit idle before shutting down.
 */
package ralbetro.TeemWorld.Hp70092;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.VT100.VT100TerminalTest;
import ralbetro.TeemWorld.terminal.SettingsPanel;

/**
 * The HP 700/92 canvas as TeemWorldApp builds it (-Ehpterm), connected over Telnet to a host
 * played by a local socket: host bytes go in through the Telnet client, the screen is read back
 * from the canvas, and the replies are read from the socket.
 */
public class HpTerminalTest
{
  private static final String ESC = "\033";
  /**
   * The tests send DC1 after a request such as ESC ^; the terminal's answer to the request is read
   * only after it.
   */
  private static final String DC1 = "\021";

  private Frame frame;
  private TeemWorldApp app;
  /**
   * The canvas from app.getEmulation(), cast because -Ehpterm selects this class.
   */
  private HpTerminal hp;
  private ServerSocket server;
  private Socket host;

  @Before
  public void setUp() throws Exception
  {
    // Port 0 lets the system pick a free port, which is then passed on as the host:port argument.
    server = new ServerSocket(0);
    frame = new Frame();
    app = new TeemWorldApp(frame);
    app.processOptions(new String[] { "-Ehpterm", "127.0.0.1:" + server.getLocalPort() });
    // The same startup steps main takes, in that order: options, ini file, session, construction.
    app.openIniFile();
    app.setSession(null);
    app.doConstruction();
    frame.setSize(800, 600);
    frame.validate();
    frame.setVisible(true);
    // Polls every 10 ms until the frame is showing, so the canvas is on screen before any host
    // bytes arrive.
    while (!frame.isShowing())
      Thread.sleep(10);
    hp = (HpTerminal) app.getEmulation();
    app.connectIfRequested();
    // accept blocks until connectIfRequested has opened the connection named in the options.
    host = server.accept();
    // A 300 ms read timeout is how replies tells that the terminal has stopped sending.
    host.setSoTimeout(300);
    // Drains the Telnet negotiation sent on connecting, so the first read in a test sees only
    // later output.
    replies();
  }

  @After
  public void tearDown() throws Exception
  {
    // The Telnet input thread must not be stopped in the middle of a draw, so shutdown waits until
    // it is blocked in a socket read.
    VT100TerminalTest.waitForIdleInput();
    app.shutdown();
    host.close();
    server.close();
  }

  /** Sends bytes from the host and gives the Telnet input thread time to hand them on. */
  private void feed(String s) throws Exception
  {
    OutputStream out = host.getOutputStream();
    out.write(s.getBytes("ISO-8859-1"));
    out.flush();
    // A fixed 200 ms wait, since the terminal gives no signal when the bytes are drawn.
    Thread.sleep(200);
  }

  /** Text of a screen row, NUL cells as '.'. */
  private String row(int r, int len)
  {
    // NUL cells show as '.', so cells never written differ from spaces the host wrote.
    DisplayLine line = hp.getLine(r);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < len; i++)
    {
      char c = line.getCell(i).getCharacter();
      b.append(c == 0 ? '.' : c);
    }
    return b.toString();
  }

  /** What the terminal has sent to the host so far, without Telnet negotiation. */
  private String replies() throws Exception
  {
    InputStream in = host.getInputStream();
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    try
    {
      // Reads until the 300 ms timeout or end of stream. Byte 255 is the Telnet IAC: commands 251
      // to 254 take one option byte, 250 starts a subnegotiation that runs to byte 240, and any
      // other command is the single byte after IAC.
      for (int b; (b = in.read()) != -1; )
      {
        if (b == 255)
        {
          int cmd = in.read();
          if (cmd >= 251 && cmd <= 254)
            in.read();
          else if (cmd == 250)
            while (in.read() != 240)
              ;
          continue;
        }
        got.write(b);
      }
    }
    catch (SocketTimeoutException e)
    {
    }
    // ISO-8859-1 maps each byte to the char of the same value.
    return got.toString("ISO-8859-1");
  }

  private void key(int vk)
  {
    key(vk, 0);
  }

  /** Presses a key on the PC keyboard; the HP key map decides what it does. */
  private void key(int vk, int modifiers)
  {
    // Only pressed and released events are sent, with no typed char, so the HP key map alone
    // decides what the key code does.
    hp.getKeyboard().keyPressed(new KeyEvent(hp, KeyEvent.KEY_PRESSED, 0, modifiers, vk, KeyEvent.CHAR_UNDEFINED));
    hp.getKeyboard().keyReleased(new KeyEvent(hp, KeyEvent.KEY_RELEASED, 0, modifiers, vk, KeyEvent.CHAR_UNDEFINED));
  }

  /** Clicks soft key index (0 to 7) with the mouse where drawSoftKey draws it. */
  private void click(int index)
  {
    int cw = hp.getFontMetrics().getWidth();
    // Keys 0 to 3 sit 9 cells apart from the left edge, and keys 4 to 7 follow an extra 8-cell
    // gap; with 10-pixel cells, key 7 is at 9*10*4 + 8*10 + 3*9*10 = 710, plus 5 to land inside
    // it.
    int x = hp.getOffsetX() + (index < 4 ? 9 * cw * index : 9 * cw * 4 + 8 * cw + (index - 4) * 9 * cw) + 5;
    // Five pixels below the top of row 24, the row under the 24 text rows where the soft keys are
    // drawn.
    int y = hp.getOffsetY() + 24 * hp.getFontMetrics().getHeight() + 5;
    hp.mousePressed(new MouseEvent(hp, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
    hp.mouseReleased(new MouseEvent(hp, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
  }

  private String label(int index)
  {
    // Labels are padded, so they are trimmed before comparing.
    return new String(hp.getSoftKeys().getMenuItems()[index].getLabel()).trim();
  }

  @Test
  public void textAndControlCharacters() throws Exception
  {
    // CR LF leaves the rest of row 0 as NULs, while the cells the tab skips hold spaces and the
    // backspace lets Y overwrite X.
    feed("ab\r\ncd\tX\bY");
    assertEquals("ab..", row(0, 4));
    assertEquals("cd       Y", row(1, 10));
  }

  @Test
  public void cursorAddressingAndMovement() throws Exception
  {
    // ESC &a5r10C puts X at row 5 column 10 and the cursor at 11; ESC A goes up a row and two ESC
    // D go left twice, so Y lands at row 4 column 9; ESC H homes for Z.
    feed(ESC + "&a5r10CX" + ESC + "A" + ESC + "D" + ESC + "DY" + ESC + "HZ");
    assertEquals('X', hp.getLine(5).getCell(10).getCharacter());
    assertEquals('Y', hp.getLine(4).getCell(9).getCharacter());
    assertEquals('Z', hp.getLine(0).getCell(0).getCharacter());
  }

  @Test
  public void eraseInsertDelete() throws Exception
  {
    // ESC P at row 0 column 2 gives lie0; ESC M deletes row 1, pulling abcdef up; ESC K at column
    // 3 of that row clears from there, leaving abc and NULs.
    feed("line0\r\nline1\r\nabcdef" + ESC + "&a0r2C" + ESC + "P" + ESC + "&a1r0C" + ESC + "M"
      + ESC + "&a1r3C" + ESC + "K");
    assertEquals("lie0", row(0, 4));
    assertEquals("abc.", row(1, 4));
    // ESC L at row 0 inserts a blank row, pushing lie0 down to row 1.
    feed(ESC + "&a0r0C" + ESC + "L");
    assertEquals("lie0", row(1, 4));
  }

  @Test
  public void displayEnhancementInverse() throws Exception
  {
    // ESC &dB starts the enhancement and ESC &d@ ends it, so only INV carries the bit checked
    // below and b does not.
    feed("a" + ESC + "&dBINV" + ESC + "&d@b");
    assertEquals("aINVb", row(0, 5));
    assertTrue((hp.getLine(0).getCell(1).getAttributes() & 0x04000000) != 0);
    assertEquals(0, hp.getLine(0).getCell(4).getAttributes() & 0x04000000);
  }

  @Test
  public void colourPairs() throws Exception
  {
    // ESC &v3S selects pair 3, and the next character takes it as its foreground.
    feed(ESC + "&v3SX");
    assertEquals(3, hp.getPalette().getActivePair());
    assertEquals(3, hp.getLine(0).getCell(0).getForeground());
  }

  @Test
  public void tabStopsAndMargins() throws Exception
  {
    // ESC 3 clears the tab stops and ESC 1 sets one at column 20, so the tab puts A there; ESC 4
    // at column 5 of row 1 sets the left margin, so the CR LF puts B at row 2 column 5.
    feed(ESC + "3" + ESC + "&a0r20C" + ESC + "1\r\tA\r\n" + ESC + "&a1r5C" + ESC + "4\r\nB");
    assertEquals('A', hp.getLine(0).getCell(20).getCharacter());
    assertEquals('B', hp.getLine(2).getCell(5).getCharacter());
  }

  @Test
  public void memoryAndScrolling() throws Exception
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < 30; i++)
      s.append("L").append(i).append("\r\n");
    // After L29 and its CR LF the cursor sits on a new empty row, so the 24 rows shown run from L7
    // to that row; ESC T then brings L6 back from memory and ESC S returns.
    feed(s.toString());
    assertEquals("L7", row(0, 2));
    feed(ESC + "T");
    assertEquals("L6", row(0, 2));
    feed(ESC + "S");
    assertEquals("L7", row(0, 2));
  }

  @Test
  public void nextAndPreviousPageMoveOneScreen() throws Exception
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < 80; i++)
      s.append("L").append(i).append("\r\n");
    // After ESC H, one ESC U shows L24 on top and a second L48, so a page is 24 rows; ESC V goes
    // back the same 24.
    feed(s + ESC + "H" + ESC + "U");
    assertEquals("L24", row(0, 3));
    feed(ESC + "U");
    assertEquals("L48", row(0, 3));
    feed(ESC + "V");
    assertEquals("L24", row(0, 3));
  }

  @Test
  public void backTabAtTheLeftMarginGoesToThePreviousRow() throws Exception
  {
    // A back tab from column 0 of row 5 lands on row 4, column 73.
    feed(ESC + "&a5r0C" + ESC + "iX");
    assertEquals('X', hp.getLine(4).getCell(73).getCharacter());
  }

  @Test
  public void softKeysByKeyboardAndMouse() throws Exception
  {
    // Soft key 7 of the set shown at start is labelled Auto; clicking it flips the screen's
    // display control flag.
    assertTrue(label(7).startsWith("Auto"));
    boolean before = hp.getScreen().isDisplayControl();
    click(7);
    assertEquals(!before, hp.getScreen().isDisplayControl());
    // F9 switches the soft keys to type 2, whose F1 sends ESC p CR LF; replies is called first to
    // drop anything pending.
    key(KeyEvent.VK_F9);
    assertEquals(2, hp.getSoftKeys().getType());
    replies();
    key(KeyEvent.VK_F1);
    assertEquals(ESC + "p\r\n", replies());
    // DC1 from the host comes before and after the click on key 1, and the reply ESC q CR LF is
    // read after both.
    feed(DC1);
    click(1);
    feed(DC1);
    assertEquals(ESC + "q\r\n", replies());
  }

  @Test
  public void userKeyDefinition() throws Exception
  {
    // ESC &f2a1k5d3L defines key 1 with attribute 2, a 5-char label and a 3-char string, followed
    // by Hello and then cmd; pressing F1 sends cmd and a CR.
    feed(ESC + "&j B" + ESC + "&f2a1k5d3LHellocmd");
    assertTrue(label(0).startsWith("Hello"));
    replies();
    key(KeyEvent.VK_F1);
    assertEquals("cmd\r", replies());
  }

  @Test
  public void formatModeFieldsAndTransmission() throws Exception
  {
    // ESC [ and ESC ] bound an unprotected field round abc, ESC W turns format mode on and ESC
    // &k1B block mode; Ctrl+Enter then sends the field's text but not the Name: outside it.
    feed("Name:" + ESC + "[" + "abc" + ESC + "]" + ESC + "W" + ESC + "&k1B" + ESC + "H");
    replies();
    key(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK);
    String sent = replies();
    assertTrue(sent, sent.contains("abc"));
    assertFalse(sent, sent.contains("Name"));
  }

  @Test
  public void statusAndTerminalIdReplies() throws Exception
  {
    // Each request is answered after the DC1 that follows it; the first reply starts with ESC \
    // and is at least 9 chars, the second starts with ESC |, and ESC *s^ gets the terminal id with
    // a CR.
    feed(ESC + "^" + DC1);
    String primary = replies();
    assertTrue(primary, primary.startsWith(ESC + "\\") && primary.length() >= 9);
    feed(ESC + "~" + DC1);
    assertTrue(replies().startsWith(ESC + "|"));
    feed(ESC + "*s^" + DC1);
    assertEquals("HP2392A\r", replies());
  }

  @Test
  public void printingReportsCompletion() throws Exception
  {
    // The completion status S comes after the DC1 that follows ESC &pB.
    feed("text" + ESC + "&pB" + DC1);
    assertEquals("S", replies().trim());
  }

  @Test
  public void hardAndSoftReset() throws Exception
  {
    // ESC c leaves the keyboard enabled and ESC g disables it but keeps abc; ESC E then clears the
    // screen to NULs and turns caps lock off, even right after ESC &k1C.
    feed("abc" + ESC + "c");
    assertTrue(hp.getKeyboard().isEnabled());
    feed(ESC + "g");
    assertFalse(hp.getKeyboard().isEnabled());
    assertEquals("abc", row(0, 3));
    feed(ESC + "&k1C" + ESC + "E");
    assertEquals("...", row(0, 3));
    assertFalse(hp.getKeyboard().getCapsLock());
  }

  @Test
  public void settingsPanelCommits() throws Exception
  {
    // commit copies the panel's checkbox states into the terminal.
    SettingsPanel panel = (SettingsPanel) hp.getSettings();
    Checkbox localEcho = checkbox(panel, "Local Echo");
    localEcho.setState(!hp.getKeyboard().isLocalEcho());
    checkbox(panel, "InhHndShk (G)").setState(true);
    panel.commit();
    assertEquals(localEcho.getState(), hp.getKeyboard().isLocalEcho());
    // strap G on: the first DC1 after ESC ^ gets DC2, the second the status
    feed(ESC + "^" + DC1);
    assertEquals("\022", replies());
    feed(DC1);
    assertTrue(replies().startsWith(ESC + "\\"));
    // reopened, the panel shows the straps as the host set them
    feed(ESC + "&s0g1H");
    panel = (SettingsPanel) hp.getSettings();
    assertFalse(checkbox(panel, "InhHndShk (G)").getState());
    assertTrue(checkbox(panel, "InhDC2 (H)").getState());
  }

  /**
   * Depth-first search by exact label, returning null when no checkbox in the tree matches.
   */
  private static Checkbox checkbox(Container c, String label)
  {
    for (Component child : c.getComponents())
    {
      if (child instanceof Checkbox && ((Checkbox) child).getLabel().equals(label))
        return (Checkbox) child;
      if (child instanceof Container)
      {
        Checkbox found = checkbox((Container) child, label);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  @Test
  public void decoderRejectsBadKeyDefinitionsAndCutsLongLabels() throws Exception
  {
    // The definition for key 9 is not taken, and its label text Bad is drawn as plain text; ESC
    // &zQ leaves nothing on screen.
    feed(ESC + "&j B" + ESC + "&f9k3d0LBad" + ESC + "&zQ" + "ok");
    assertEquals("Badok", row(0, 5));
    // A 20-char label for key 1 with an empty string is accepted, the ok after it is drawn, and
    // the key shows only the start of the label.
    feed(ESC + "&f1k20d0LABCDEFGHIJKLMNOPQRSTok");
    assertEquals("Badokok", row(0, 7));
    assertTrue(label(0).startsWith("ABCDEFGH"));
  }

  @Test
  public void protectModeWithoutFieldsDoesNotHang() throws Exception
  {
    // With format mode on and no fields, two ESC B and a back tab still finish, and the ok after
    // ESC X lands at row 2 column 0.
    feed("abc" + ESC + "W" + ESC + "B" + ESC + "B" + ESC + "i" + ESC + "X" + "ok");
    assertEquals("ok", row(2, 2));
    // Three ESC B and an x in format mode with no fields also finish, and the ok after ESC X is
    // drawn at row 0 column 0.
    feed(ESC + "W" + ESC + "B" + ESC + "B" + ESC + "B" + "x" + ESC + "X" + "ok");
    assertEquals("ok", row(0, 2));
  }

  @Test
  public void insertWithWrapMarksTheRowItPushesInto() throws Exception
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < 79; i++)
      s.append('a');
    // 79 a's and b fill row 0; inserting X at column 5 pushes b onto row 1, and clearing from home
    // with ESC J then blanks row 1 too.
    feed(s + "b" + ESC + "&a0r5C" + ESC + "NX" + ESC + "R");
    assertEquals("b", row(1, 1));
    feed(ESC + "H" + ESC + "J");
    assertEquals(".", row(1, 1));
  }

  @Test
  public void insertCharacterShiftsAttributes() throws Exception
  {
    // Inserting X at column 0 moves every cell right with its attributes: b stays plain at column
    // 2 and c keeps the inverse bit at column 3.
    feed("ab" + ESC + "&dBcd" + ESC + "&d@e" + ESC + "&a0r0C" + ESC + "QX" + ESC + "R");
    assertEquals("Xabcde", row(0, 6));
    assertEquals(0, hp.getLine(0).getCell(2).getAttributes() & 0x04000000);
    assertTrue((hp.getLine(0).getCell(3).getAttributes() & 0x04000000) != 0);
  }

  @Test
  public void decoderReadsLongKeyTextAndPairNumber() throws Exception
  {
    // With a 20-char label and a 3-char string the decoder still finds cmd after the label.
    feed(ESC + "&j B" + ESC + "&f2a1k20d3LABCDEFGHIJKLMNOPQRSTcmd");
    replies();
    key(KeyEvent.VK_F1);
    assertEquals("cmd\r", replies());
    // The reply to a report request for pair 3 must contain 03I; a request for pair 9 gets the ok
    // after it drawn at row 0.
    feed(ESC + "&v3^" + DC1);
    String r = replies();
    assertTrue(r, r.contains("03I"));
    feed(ESC + "&v9^" + DC1 + "ok");
    assertEquals("ok", row(0, 2));
  }
}
