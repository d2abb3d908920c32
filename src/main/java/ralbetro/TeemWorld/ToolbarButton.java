/*
 * Draws a clickable button on a Label. The mouse handlers keep pressed and inside flags, and paint
 * draws the box sunken, with the text shifted by one pixel, while both flags are true. A release
 * over the button reports one click to the single registered listener. Gaining focus passes focus
 * on to the app's screen.
 */
package ralbetro.TeemWorld;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** 
 * A toolbar button painted on a label
 */
class ToolbarButton extends Label implements MouseListener, MouseMotionListener, FocusListener  {
    private ButtonActionListener listener;
    private String label;
    private TeemWorldApp app;
    private boolean pressed, inside;

    public ToolbarButton(TeemWorldApp anApp, String aLabel) {
        super(aLabel);
        app = anApp;
        label = aLabel;
        addMouseListener(this);
        addMouseMotionListener(this);
        addFocusListener(this);
    }

    private boolean isOver(MouseEvent me) {
        Rectangle r = getBounds();
        // getBounds is relative to the parent; zeroing its origin matches the component-relative
        // coordinates of the mouse event.
        r.x = r.y = 0;
        return r.contains(me.getX(), me.getY());
    }

    public void addActionListener(ButtonActionListener bal) {
        // Replaces any earlier listener; only one is kept.
        listener = bal;
    }

    public void focusGained(FocusEvent evt) {
        app.focusScreen();
    }

    public void focusLost(FocusEvent evt) {

    }

    public void mouseClicked(MouseEvent me) {

    }

    public void mouseDragged(MouseEvent me) {
        boolean nowOver = isOver(me);

        if (nowOver != inside) {
            inside = nowOver;
            repaint();
        }
    }

    public void mouseEntered(MouseEvent me) {

    }

    public void mouseExited(MouseEvent me) {

    }

    public void mouseMoved(MouseEvent me) {

    }

    public void mousePressed(MouseEvent me) {
        pressed = true;
        inside = true;
        repaint();
    }

    public void mouseReleased(MouseEvent me) {
        // Decided before the flags are cleared; the listener runs after the repaint request.
        boolean release = isOver(me);        
        release = release && (listener != null);
        pressed = false;
        inside = false;
        repaint();
        if (release) {
            listener.actionPerformed(this);
        }
    }

    public void paint(Graphics g) {
        Rectangle bounds = getBounds();

        g.setColor(SystemColor.menu);
        g.fillRect(0, 0, bounds.width, bounds.height);
        g.draw3DRect(1, 1, bounds.width - 3, bounds.height - 3,
            !inside || !pressed);
        g.setColor(SystemColor.menuText);
        FontMetrics fm = getFontMetrics(g.getFont());
        int labelExtent = fm.stringWidth(label);
        // Holds the full font height, which is used for vertical centering before the ascent is
        // added to reach the baseline. For a 60 by 20 button, a 30-pixel label, height 14 and
        // ascent 11, x is 15, y is 3, and the text is drawn at (15, 14), or at (16, 15) while
        // pressed inside.
        int labelDescent = fm.getHeight();
        int labelAscent = fm.getAscent();
        int x = (bounds.width - labelExtent) / 2;
        int y = (bounds.height - labelDescent) / 2;
        int offset = (inside && pressed) ? 1 : 0;
        g.drawString(label, x + offset, y + labelAscent + offset);
    }
}
