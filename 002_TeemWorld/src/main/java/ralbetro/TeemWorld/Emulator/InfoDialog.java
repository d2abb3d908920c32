/*
 * Builds a modal dialog whose title, labels and button caption come from AADW.getString lookups
 * and version fields, laid out one per row. The dialog closes from either the OK button or the
 * window's close control. Both close paths dispose the dialog and call app.focusScreen() and
 * app.ABZ(14), though in opposite order. A separate read method loads up to twenty lines of a
 * named resource through AADT.AVH into a null-terminated array.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.AADT;
import ralbetro.TeemWorld.utils.AADW;
import ralbetro.TeemWorld.utils.AADX;
import ralbetro.TeemWorld.version;

/**
 * Modal dialog showing version and credit information.
 */
public class InfoDialog extends Dialog implements WindowListener, ActionListener {

    private Button okButton;
    private TeemWorldApp app;
    private AADX loader;

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;

    public InfoDialog(TeemWorldApp theApp, Frame frame, boolean bNoTask) {
        // The true flag makes the dialog modal over frame, and the empty title is replaced a few
        // lines below.
        super(frame, "", true);
        app = theApp;

        // Zero rows and one column put each added component on its own row, in the order of the
        // add calls that follow.
        setLayout(new GridLayout(0, 1));

        setTitle(AADW.getString(2, 0) + " " + version.ABm);

        add(new Label(version.ABm + " " + AADW.getString(2, 1)
            + " " + version.ABl, Label.CENTER));

        add(new Label(" " + version.ABn + " ", Label.CENTER));
        add(new Label(version.ABo, Label.CENTER));

        add(new Label(AADW.getString(0, 11)  + " " + AADW.getString(2, 1) + " " + AADW.getString(0, 9), Label.CENTER));
        add(new Label(" " + AADW.getString(2, 2) + " ", Label.CENTER));
        add(new Label(AADW.getString(2, 3), Label.CENTER));

        okButton = new Button(AADW.getString(0, 0));
        okButton.addActionListener(this);
        Container temp = new Panel();
        temp.add(okButton);
        setBackground(Color.lightGray);

        add(temp);
        add(new Label(""));
        // pack() sizes the dialog to the preferred sizes of every row added above, so it has to
        // come after the last add.
        pack();
        addWindowListener(this);
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource().equals(okButton)) {
            dispose();

            app.focusScreen();

            app.ABZ(14);
        }
    }

    public String[] read(String filename) {
        // Twenty-one slots leave room for the terminating null even when all twenty lines are
        // read. A three-line file, for example, fills keys[0..2] and sets keys[3] to null.
        String[] keys = new String[20+1];
        int nK = 0;
        InputStreamReader INPUT = null;
        try {
            INPUT = AADT.AVH(app, filename);
            BufferedReader bri = new BufferedReader(INPUT);
            String line = "";
            while (nK<20 && (line = bri.readLine()) != null) {
                keys[nK++] = line;
            }
            bri.close(); INPUT.close(); 
        } catch (EOFException e) {
            keys[nK] = null;
            return keys;
        } catch (Exception e) {
            return null;
        } finally {
            if (INPUT != null) try { INPUT.close(); } catch (Exception e) {}
        }
        keys[nK] = null; return keys;
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
        if (evt.getWindow().equals(this)) {
            dispose(); app.ABZ(14);
            app.focusScreen();
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }
}
