/*
 * Shows the VT100 emulation's settings in a titled panel and writes them back on commit. The
 * constructor reads each flag from the VT100Terminal returned by getEmulator2, plus one flag from
 * the current display buffer, into a checkbox stored at the index of its OPTION_ constant, and
 * reads the answerback string into a text field. commit() reads the same boxes in the same order,
 * pushes them to the emulator, resets a tab or mode screen, and redraws.
 */
package ralbetro.TeemWorld.VT100;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.Emulator.SessionPanel;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.EncodedTextField;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.TitledPanel;

/**
 * This class implements the settings panel for VT100 emulation.
 */

public class Vt100SettingsPanel
    extends TitledPanel
    implements
        SessionPanel
{
    // Our datamembers:
    private TeemWorldApp app;
    public static final String TITLE = "VT100";
    /**
     * Each OPTION_ value serves both as an index into optionBoxes and as the key for its label
     * text; OPTION_0_ALT and OPTION_9_ALT repeat the values 0 and 9, so they name the same slots.
     */
    public static final int OPTION_0 = 0;
    public static final int OPTION_0_ALT = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    public static final int OPTION_8 = 8;
    public static final int OPTION_9 = 9;
    public static final int OPTION_9_ALT = 9;
    public static final int OPTION_10 = 10;

    public static final int OPTION_11 = 11;
    public static final int OPTION_12 = 12;
    public static final int OPTION_13 = 13;
    private Checkbox[] optionBoxes;
    private EncodedTextField extraField;

    // The constructor lays out the options into a multicolumn panel:
    public Vt100SettingsPanel(
        TeemWorldApp app)
    {
        this.app = app;
        setTitle(TITLE);

        // We make a checkbox for each Boolean option:
        VT100Terminal2 emulator = (VT100Terminal2) app.getEmulation();
        VT100Terminal vt100 = emulator.getEmulator2();
        // Ten slots cover OPTION_0 through OPTION_9; OPTION_10 only keys the answerback label
        // below.
        optionBoxes = new Checkbox[10];

        optionBoxes[OPTION_0]
            = new Checkbox(getLabel(OPTION_0, false), null, vt100.isSmoothScroll());
        optionBoxes[OPTION_1] = new Checkbox(getLabel(OPTION_1, false), null, vt100.isApplicationKeypad());
        optionBoxes[OPTION_2] = new Checkbox(getLabel(OPTION_2, false), null, vt100.isAutoRepeat());
        optionBoxes[OPTION_3] = new Checkbox(getLabel(OPTION_3, false), null, vt100.isAutoWrap());
        optionBoxes[OPTION_4] = new Checkbox(getLabel(OPTION_4, false), null, vt100.isReverseScreen());
        optionBoxes[OPTION_5] = new Checkbox(getLabel(OPTION_5, false), null, vt100.isAutoNewLine());
        optionBoxes[OPTION_6] = new Checkbox(getLabel(OPTION_6, false), null, vt100.isColumnMode());
        optionBoxes[OPTION_7] = new Checkbox(getLabel(OPTION_7, false), null, vt100.isAppCursorKeys());
        // While the terminal is printing, slot OPTION_8 stays null, so the printer option is left
        // off the panel; commit() checks isPrinting again before reading that slot.
        if (!vt100.isPrinting())
        {
            optionBoxes[OPTION_8] = new Checkbox(getLabel(OPTION_8, false), null, vt100.isPrinterEnabled());
        }
        optionBoxes[OPTION_9] = new Checkbox(getLabel(OPTION_9, false), null, emulator.getCurrentBuffer().hasPendingKey());
        Container options = new Panel();
        // Zero rows lets GridLayout add as many rows as needed for two columns, so ten boxes fill
        // five rows and nine boxes also take five.
        options.setLayout(new GridLayout(0, 2));
        for (int i = 0; i < optionBoxes.length; i++)
            if (optionBoxes[i] != null)
                options.add(optionBoxes[i]);

        // We make one more text field that sets the answerback string:
        Container footer = new Panel();
        Label extraLabel = new Label(getLabel(OPTION_10, false), Label.RIGHT);
        extraField = new EncodedTextField(
            vt100.getAnswerback(),
            21, true);
        footer.add(extraLabel);
        footer.add(extraField);
        setLayout(new BorderLayout());
        add("North", options);
        add("South", footer);
    }

    /**
     * Every call here passes false, so each label comes from Language.getString with first
     * argument 7 and the option constant as second.
     */
    private String getLabel(int theKey, boolean hasKnownLanguage)
    {
        if (!hasKnownLanguage)
            return Language.getString(7, theKey);
        else
            return Language.getString(0, theKey);
    }

    // The commit() method transfers the buffered fields into the emulator:
    public void commit()
    {
        // The emulation is fetched from app again rather than kept from construction, so the
        // values go to whatever emulation is current when commit runs.
        VT100Terminal2 emulator = (VT100Terminal2) app.getEmulation();
        VT100Terminal vt100 = emulator.getEmulator2();
        vt100.setSmoothScroll(optionBoxes[OPTION_0].getState());
        vt100.setApplicationKeypad(optionBoxes[OPTION_1].getState());
        vt100.setAutoRepeat(optionBoxes[OPTION_2].getState());
        vt100.setAutoWrap(optionBoxes[OPTION_3].getState());
        vt100.setReverseScreen(optionBoxes[OPTION_4].getState());
        vt100.setAutoNewLine(optionBoxes[OPTION_5].getState());
        vt100.setColumnMode(optionBoxes[OPTION_6].getState());
        vt100.setAppCursorKeys(optionBoxes[OPTION_7].getState());
        if (!vt100.isPrinting())
        {
            vt100.setPrinterEnabled(optionBoxes[OPTION_8].getState());
        }
        // The OPTION_9 box is applied to the current buffer through setBackspaceKeyAsDelete, not
        // to vt100.
        emulator.getCurrentBuffer().setBackspaceKeyAsDelete(optionBoxes[OPTION_9].getState());

        // Don't allow an empty answerback string:
        String text = extraField.getText(true);
        if (text != null && text.length() > 0)
            vt100.setAnswerback(text);

        // Reset the buffer according to its type:
        DisplayBuffer buffer = emulator.getBuffer();
        // Only one runs: the tab screen gets 'A', the mode screen 'B', and the terminal parameters
        // are resent (when the host asked for unsolicited reports) only when the buffer is neither.
        if (buffer instanceof Vt100TabScreen)
            ((Vt100TabScreen) buffer).reset('A');
        else if (buffer instanceof Vt100ModeScreen)
            ((Vt100ModeScreen) buffer).reset('B');
        else if (vt100.isVt52Mode())
            emulator.getTabStops().sendTerminalParameters();
        // Redraw comes last so the screen reflects every mode set above, including reverse screen
        // and column mode.
        emulator.redraw();
    }

    // The following methods are required for an object to be a SessionPanel:
    public void setSessionId(int i) { }

    /**
     * Always reports state 0, and setSessionId above ignores its argument.
     */
    public int getState2() { return 0; }
}
