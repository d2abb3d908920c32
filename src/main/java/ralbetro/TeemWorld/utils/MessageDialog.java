/*
 * AWT dialog that collects messages in a read-only text area and shows itself each time a message
 * is added. The OK button, an Enter or separator key released on it, and closing the window all go
 * through dismiss. On dismiss, a modal dialog is disposed, while a modeless one is hidden and its
 * text cleared so it can be shown again. Focus then returns to the app's screen when an app was
 * set.
 */
package ralbetro.TeemWorld.utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import ralbetro.TeemWorld.TeemWorldApp;

public class MessageDialog
        extends Dialog
        implements WindowListener, KeyListener, ActionListener {

    private Button okButton;
    private TextArea text;
    /**
     * Set only by the two-argument constructor; it decides whether dismiss disposes the dialog or
     * just hides it.
     */
    private boolean modal = false;
    private TeemWorldApp app;

    public MessageDialog(Frame parent)
    {
        super(parent, "", false);
        doConstruction();
    }

    public MessageDialog(Frame parent, boolean modal) {
        super(parent, "", modal);
        this.modal = modal;
        doConstruction();
    }

    public void setApp(TeemWorldApp app)
    { this.app = app; }

    public void setDialogTitle(String title)
    { setTitle(title); }

    /**
     * Always returns true; the callers shown ignore the result.
     */
    private boolean dismiss() {
        if (modal)
            dispose();
        else {
            setVisible(false);
            text.setText("");
        }
        if (app != null)
            app.focusScreen();
        return true;
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource().equals(okButton))
            dismiss();
    }

    /**
     * Appends the message on its own line, then shows the dialog, raises it and focuses OK so that
     * pressing Enter dismisses it at once.
     */
    public void add(String msg) {
        text.append(msg);
        text.append("\n");
        setVisible(true);
        toFront();
        okButton.requestFocus();
    }

    private void doConstruction() {
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);

        text = new TextArea();
        add("North", text);

        okButton = new Button(Language.getString(0, 0));
        okButton.addActionListener(this);
        // The key listener on the button is what lets Enter or separator, on release, close the
        // dialog.
        okButton.addKeyListener(this);
        Panel buttonPanel = new Panel();
        buttonPanel.add(okButton);
        add("South", buttonPanel);

        text.setEditable(false);

        // pack runs after setSize, so the final size follows the components' preferred sizes.
        setSize(300, 115);
        pack();

        addWindowListener(this);
    }

    public void keyPressed(KeyEvent evt) { }

    public void keyReleased(KeyEvent evt) {
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_SEPARATOR)
            dismiss();
    }

    public void keyTyped(KeyEvent evt) { }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public void windowActivated(WindowEvent evt) { }

    public void windowClosed(WindowEvent evt) { }

    public void windowClosing(WindowEvent evt) {
        // Only a close request for this dialog itself dismisses it.
        if (evt.getWindow().equals(this))
            dismiss();
    }

    public void windowDeactivated(WindowEvent evt) { }

    public void windowDeiconified(WindowEvent evt) { }

    public void windowIconified(WindowEvent evt) { }

    public void windowOpened(WindowEvent evt) { }
}
