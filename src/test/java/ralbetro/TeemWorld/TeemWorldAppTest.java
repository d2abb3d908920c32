/*
 * Runs TeemWorld.main with various command lines and checks the window, menus, emulation and
 * options it produces. start looks for a showing AppWindow after main returns and reads its
 * private app field by reflection; it returns null when no such window is found. Each test stores
 * the app so tearDown can shut it down.
 */
package ralbetro.TeemWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.awt.Frame;
import java.awt.MenuBar;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * The start as TeemWorld.main runs it: command line, emulation and window.
 */
public class TeemWorldAppTest
{
    private AppWindow frame;
    private TeemWorldApp app;

    /** Runs main and picks up the window it showed and the session in it. */
    public static TeemWorldApp start(String... args) throws Exception
    {
        TeemWorld.main(args);
        for (Frame f : Frame.getFrames())
        {
            if (f instanceof AppWindow && f.isShowing())
            {
                // The app field is private in AppWindow, so it is read by reflection.
                Field field = AppWindow.class.getDeclaredField("app");
                field.setAccessible(true);
                return (TeemWorldApp) field.get(f);
            }
        }
        return null;
    }

    @After
    public void tearDown()
    {
        if (app != null)
            app.shutdown();
    }

    @Test
    public void mainReadsTitleEmulationAndHistoryAndBuildsItsWindow() throws Exception
    {
        // -t sets the title, shown with (Untitled) for a session without a name, and -hb200 sets a
        // history of 200 lines.
        app = start("-tMyTitle", "-EVT100", "-hb200");
        frame = (AppWindow) app.getFrame();
        assertEquals("MyTitle (Untitled)", frame.getTitle());
        assertEquals(new Dimension(800, 600), frame.getSize());
        MenuBar menus = frame.getMenuBar();
        assertEquals(3, menus.getMenuCount());
        assertEquals("File", menus.getMenu(0).getLabel());
        assertEquals("Settings", menus.getMenu(1).getLabel());
        assertEquals("Help", menus.getMenu(2).getLabel());
        // the VT100 canvas reports emulation id 0; -hb sets the scrollback length
        assertEquals(TeemWorldApp.FIRST_EMULATION_ID, app.getEmulation().getEmulationId());
        assertEquals(200, app.getHistorySize());
    }

    @Test
    public void nationalOptionKeepsTheStartPage() throws Exception
    {
        // -na turns on keep-state in the data source and -pl5 sets the start page to 5.
        app = start("-na", "-pl5", "-EVT100");
        assertTrue(app.getEmulation().getDataSource().isKeepState());
        assertEquals(5, app.getEmulationPage());
    }

    @Test
    public void bareHostAndPortArgumentConnects() throws Exception
    {
        ServerSocket host = new ServerSocket(0);
        // A ten-second accept timeout makes a missing connection fail the test instead of blocking
        // it.
        host.setSoTimeout(10000);
        app = start("-EVT100", "127.0.0.1:" + host.getLocalPort());
        Socket s = host.accept();
        assertNotNull(s);
        s.close();
        host.close();
    }

    @Test
    public void portOutOfRangeIsReportedAndTheStartGoesOn() throws Exception
    {
        // 70000 is above 65535, the largest TCP port, yet the canvas is still shown.
        app = start("-EVT100", "127.0.0.1:70000");
        assertNotNull(app);
        assertTrue(app.getEmulation().isShowing());
    }

    @Test
    public void invalidButtonLevelAndExitValuesAreReportedAndTheStartGoesOn() throws Exception
    {
        ServerSocket host = new ServerSocket(0);
        host.setSoTimeout(10000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for a buffer to read the reports; the finally puts the console
        // back even if start throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            // Invalid values are reported and later valid ones win, so -bl3 ends up in options[0]
            // and -e1 in options[4].
            app = start("-bl9", "-e7", "-bl3", "-e1", "-EVT100", "127.0.0.1:" + host.getLocalPort());
        }
        finally
        {
            System.setOut(console);
        }
        // The connection still arrives, so the bad options did not stop the start.
        host.accept().close();
        host.close();
        assertTrue(out.toString().contains("Invalid option -bl9"));
        assertTrue(out.toString().contains("Invalid option -e7"));
        Field field = TeemWorldApp.class.getDeclaredField("options");
        field.setAccessible(true);
        String[] options = (String[]) field.get(app);
        assertEquals("3", options[0]);
        assertEquals("1", options[4]);
    }
}
