/*
 * Drives the menus and the settings and about dialogs of an app started through
 * TeemWorldAppTest.start with the VT100 emulation, by calling their listeners with built events
 * instead of real clicks. A modal dialog is opened from a separate thread by fire, found among the
 * open windows by showing, and its parts are located by walking the container tree with all and
 * button. Choices are addressed by their position in that walk, so the tests rely on the order in
 * which the dialog adds them. Each test gets a new app in setUp, and tearDown disposes the open
 * dialogs before shutting the app down.
 */
package ralbetro.TeemWorld.Emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Display.KeyboardHandler;
import ralbetro.TeemWorld.VT100.VT100Terminal2;
import ralbetro.TeemWorld.TeemWorldAppTest;

/**
 * The menu items and the settings dialog, driven by their events in the program as main builds it.
 */
public class SettingsDialogTest
{
    /**
     * The session main built for the current test; setUp replaces it before every test.
     */
    private TeemWorldApp app;

    @Before
    public void setUp() throws Exception
    {
        // Goes through TeemWorld.main with -EVT100, so the menus and the canvas are the ones main
        // builds for the VT100 emulation.
        app = TeemWorldAppTest.start("-EVT100");
    }

    @After
    public void tearDown()
    {
        // Disposing the dialogs first closes any modal dialog a test left up, so the thread that
        // fired it can return before the app is shut down.
        for (Window w : Window.getWindows())
            if (w instanceof Dialog)
                w.dispose();
        app.shutdown();
    }

    /**
     * Menu index first, then item index within that menu; the tests use menu 0 as File, 1 as
     * Settings and 2 as Help.
     */
    private MenuItem item(int menu, int index)
    {
        return app.getFrame().getMenuBar().getMenu(menu).getItem(index);
    }

    /** Fires a menu item; the dialogs are modal, so this runs off the test thread. */
    private void fire(final MenuItem item)
    {
        // The thread is neither kept nor joined; it ends once the dialog it opened is closed or
        // disposed.
        new Thread(new Runnable() {
            public void run() { app.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")); }
        }).start();
    }

    /**
     * Polls up to 100 rounds 100 ms apart, about ten seconds in all; the sleep sits in the loop
     * update, so it runs only after a round has found no showing dialog of the class.
     */
    private <T extends Dialog> T showing(Class<T> type) throws InterruptedException
    {
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Depth-first walk in component order that adds every descendant of the given type to found; a
     * container that matches is both added and searched further.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                all((Container) child, type, found);
        }
        return found;
    }

    /**
     * Labels are trimmed before comparing, so a padded label still matches; the first button in
     * walk order wins.
     */
    private static Button button(Container c, String label)
    {
        for (Button b : all(c, Button.class, new ArrayList<Button>()))
            if (b.getLabel().trim().equals(label))
                return b;
        throw new AssertionError("no button " + label);
    }

    /**
     * Choice.select sends no item event, so the dialog's listener is called by hand with the newly
     * selected item, as a pick by the user would.
     */
    private static void pick(SettingsDialog d, Choice c, int index)
    {
        c.select(index);
        d.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getSelectedItem(), ItemEvent.SELECTED));
    }

    @Test
    public void clearBufferResetsTheScreenAndResetTerminalTheWindowSize() throws Exception
    {
        // Writes abc at the top left; the assertion confirms it landed there before the screen is
        // cleared.
        app.getEmulation().getHelper().writeString("abc", true);
        assertEquals('a', app.getEmulation().getLine(0).getCell(0).getCharacter());
        // Item 1 of the File menu opens no dialog, so it is fired on the test thread.
        app.actionPerformed(new ActionEvent(item(0, 1), ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(' ', app.getEmulation().getLine(0).getCell(0).getCharacter());

        // Shrinking the frame lets the test see item 0 bring the width back to the 800 pixels main
        // gave it.
        app.getFrame().setSize(500, 400);
        app.actionPerformed(new ActionEvent(item(0, 0), ActionEvent.ACTION_PERFORMED, ""));
        // the window system may still report the 500 before the 800
        for (int i = 0; i < 50 && app.getFrame().getWidth() != 800; i++)
            Thread.sleep(100);
        assertEquals(800, app.getFrame().getWidth());
    }

    @Test
    public void altFThenCIsTheClearBufferShortcut()
    {
        app.getEmulation().getHelper().writeString("abc", true);
        KeyboardHandler keys = app.getEmulation().getCurrentBuffer();
        // Both keys reach the keyboard handler as key-typed events, f with the Alt mask and then a
        // plain c; together they clear the screen as the menu item does.
        keys.keyTyped(new KeyEvent(app.getEmulation(), KeyEvent.KEY_TYPED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UNDEFINED, 'f'));
        keys.keyTyped(new KeyEvent(app.getEmulation(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'c'));
        assertEquals(' ', app.getEmulation().getLine(0).getCell(0).getCharacter());
    }

    @Test
    public void keyCodePastTheMacroTableHasNoMacro()
    {
        // 2056 slots: key 257 without modifiers (257 * 8) is the first code past the table
        assertFalse(app.getEmulation().getImagePool().hasMacro(257 * 8));
    }

    @Test
    public void aboutShowsTheVersionAndOkFreesItsSlot() throws Exception
    {
        // The first Help item, fired off the test thread because the about dialog blocks until
        // closed.
        fire(item(2, 0));
        AboutDialog about = showing(AboutDialog.class);
        assertEquals("About teemWorld", about.getTitle());
        about.actionPerformed(new ActionEvent(button(about, "OK"), ActionEvent.ACTION_PERFORMED, ""));
        assertFalse(about.isShowing());
        fire(item(2, 0));
        // A different instance after OK shows that closing freed the dialog and the next request
        // built a new one.
        assertTrue(showing(AboutDialog.class) != about);
    }

    @Test
    public void okAppliesNationalKeyboardLanguage() throws Exception
    {
        fire(item(1, 0));
        SettingsDialog d = showing(SettingsDialog.class);
        // Walk order of the choices as these tests use them: 0 emulation, 1 language, 2 national
        // keyboard, 3 mode, 4 font, 5 rows.
        List<Choice> choices = all(d, Choice.class, new ArrayList<Choice>());
        Choice language = choices.get(1), national = choices.get(2);
        // National keyboard must be switched on first, since with it off the language choice is
        // disabled.
        pick(d, national, 1);
        pick(d, language, 6); // German
        d.actionPerformed(new ActionEvent(button(d, "OK"), ActionEvent.ACTION_PERFORMED, ""));
        assertFalse(d.isShowing());
        // OK with national on sets the data source's keep-state flag and gives the buffer the
        // language index 6.
        assertTrue(app.getEmulation().getDataSource().isKeepState());
        assertEquals(6, app.getEmulation().getCurrentBuffer().getLanguage());
        // a national key now sends the ASCII code that the German set puts it on
        assertEquals('{', app.getEmulation().getCurrentBuffer().translateChar('\u00e4'));
    }

    @Test
    public void okWithAnotherEmulationSwitchesToIt() throws Exception
    {
        fire(item(1, 0));
        SettingsDialog d = showing(SettingsDialog.class);
        // Choice 0 offers the emulations; it has to be enabled for a switch to be possible.
        Choice system = all(d, Choice.class, new ArrayList<Choice>()).get(0);
        assertTrue(system.isEnabled());
        pick(d, system, 0); // hpterm comes first
        d.actionPerformed(new ActionEvent(button(d, "OK"), ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(TeemWorldApp.HP_EMULATION_ID, app.getEmulation().getEmulationId());
    }

    @Test
    public void okAppliesTheChosenFont() throws Exception
    {
        fire(item(1, 0));
        SettingsDialog d = showing(SettingsDialog.class);
        Choice font = all(d, Choice.class, new ArrayList<Choice>()).get(4);
        // No item event is sent here; the font takes effect from what OK reads out of the choice.
        font.select("DialogInput");
        d.actionPerformed(new ActionEvent(button(d, "OK"), ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("DialogInput", app.getEmulation().getFontMetrics().getName());
    }

    @Test
    public void applyAppliesTheChosenFontAndKeepsTheDialogOpen() throws Exception
    {
        fire(item(1, 0));
        SettingsDialog d = showing(SettingsDialog.class);
        Choice font = all(d, Choice.class, new ArrayList<Choice>()).get(4);
        font.select("DialogInput");
        // Apply is checked to be on screen before it is pressed, then the dialog has to stay open
        // while the font is applied.
        Button apply = button(d, "Apply");
        assertTrue(apply.isShowing());
        d.actionPerformed(new ActionEvent(apply, ActionEvent.ACTION_PERFORMED, ""));
        assertTrue(d.isShowing());
        assertEquals("DialogInput", app.getEmulation().getFontMetrics().getName());
    }

    @Test
    public void okWithOtherDisplayRowsReopensTheVt100ScreenWithThatManyRows() throws Exception
    {
        // ESC [99B moves the cursor down as far as it goes; on the default 25-row screen X is
        // written on row 24, and the CR LF scrolls it to row 23 with Y on row 24.
        app.getEmulation().getHelper().writeString("\033[99BX\r\nY", true);
        assertEquals("XY", "" + app.getEmulation().getLine(23).getCell(0).getCharacter() + app.getEmulation().getLine(24).getCell(0).getCharacter());
        fire(item(1, 0));
        SettingsDialog d = showing(SettingsDialog.class);
        // Choice 5 lists row counts and is enabled for the VT100 emulation.
        Choice rows = all(d, Choice.class, new ArrayList<Choice>()).get(5);
        assertTrue(rows.isEnabled());
        rows.select("24");
        try
        {
            d.actionPerformed(new ActionEvent(button(d, "OK"), ActionEvent.ACTION_PERFORMED, ""));
            assertEquals(24, app.getEmulation().getScreenSize());
            // Host output past the bottom scrolls on the last of the chosen rows.
            app.getEmulation().getHelper().writeString("\033[99BX\r\nY", true);
            // With 24 rows the same output leaves X on row 22 and Y on row 23.
            assertEquals("XY", "" + app.getEmulation().getLine(22).getCell(0).getCharacter() + app.getEmulation().getLine(23).getCell(0).getCharacter());
        }
        finally
        {
            // ROWS is a static field shared by every VT100Terminal2 in the JVM, so it is set back
            // to 25 whatever the test's outcome.
            VT100Terminal2.ROWS = 25;
        }
    }

    @Test
    public void nationalOffAndFirstLanguageGoTogether() throws Exception
    {
        fire(item(1, 0));
        SettingsDialog d = showing(SettingsDialog.class);
        List<Choice> choices = all(d, Choice.class, new ArrayList<Choice>());
        // Rules traced below: national on enables language and disables mode; picking language 0
        // turns national off and disables language; turning national off resets language to 0 and
        // enables mode again.
        Choice language = choices.get(1), national = choices.get(2), mode = choices.get(3);
        pick(d, national, 1);
        assertTrue(language.isEnabled());
        assertFalse(mode.isEnabled());
        pick(d, language, 0);
        assertEquals(0, national.getSelectedIndex());
        assertFalse(language.isEnabled());
        pick(d, national, 1);
        pick(d, language, 4);
        pick(d, national, 0);
        assertEquals(0, language.getSelectedIndex());
        assertFalse(language.isEnabled());
        assertTrue(mode.isEnabled());
    }
}
