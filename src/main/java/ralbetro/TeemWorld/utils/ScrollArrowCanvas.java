/*
 * Canvas that draws two 3D arrow buttons, up in the top half and down in the bottom half. x and y
 * cache the width and height, which are set only through setBounds or setSize, and every paint and
 * hit test works from them. The hit tests take points in the parent's coordinates and subtract the
 * canvas location. The single-arrow paint methods redraw one half raised or sunken to show a
 * press.
 */
package ralbetro.TeemWorld.utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

class ScrollArrowCanvas extends Canvas {
    /**
     * Cached width and height; both stay zero until setBounds or setSize is called.
     */
    int x, y;
    int size = 10;
    public ScrollArrowCanvas() {


    }

    public void setButtonSize(int n) {
        // Half the given size becomes the preferred width, and the preferred height is twice that,
        // e.g. 20 gives 10 by 20.
        size = n / 2;
    }

    public boolean isUpArrowAt(int sx, int sy) {
        Point p = getLocation();
        int px = sx - p.x;
        int py = sy - p.y;

        // The strict bounds exclude the left and top edges; for height 20 the up half covers
        // offsets 1 to 9, and the down half covers 10 to 19.
        if (px > 0 && px < x && py > 0 && py < (y / 2)) {
            return true;
        }
        return false;

    }

    public void paintDownArrow(boolean up) {
        // Paints straight onto the component's graphics outside paint, so the context is disposed
        // afterwards.
        Graphics g = getGraphics();
        g.setColor(getBackground());
        // Passing true for up draws this half sunken, and passing false draws it raised.
        g.draw3DRect(0, y / 2, x - 1, y / 2 - 1, !up);
        // draw filled in arrow
        g.setColor(Color.black);
        Polygon arrow = new Polygon();
        arrow.addPoint(x / 2, y - 2);
        arrow.addPoint(x - 2, (y / 2 + 2));
        arrow.addPoint(2, (y / 2 + 2));
        arrow.addPoint(x / 2, y - 2);
        g.fillPolygon(arrow);
        g.dispose();
    }

    public void paintUpArrow(boolean up) {
        Graphics g = getGraphics();
        g.setColor(getBackground());
        g.draw3DRect(0, 0, x - 1, y / 2, !up);
        // draw filled in arrow
        g.setColor(Color.black);
        Polygon arrow = new Polygon();
        arrow.addPoint(x / 2, 2);
        arrow.addPoint(x - 2, (y / 2 - 2));
        arrow.addPoint(2, (y / 2 - 2));
        arrow.addPoint(x / 2, 2);
        g.fillPolygon(arrow);
        g.dispose();
    }

    public boolean isDownArrowAt(int sx, int sy) {
        Point p = getLocation();
        int px = sx - p.x;
        int py = sy - p.y;

        if (px > 0 && px < x && py >= (y / 2) && py < y) {
            return true;
        }
        return false;

    }

    public Dimension getMinimumSize() {
        return new Dimension(5, 10);
    }

    public Dimension getPreferredSize() {
        return new Dimension(size, 2 * size);
    }

    public void paint(Graphics g) {
        g.setColor(getBackground());
        // draw outer Rectangle edges
        g.draw3DRect(0, 0, x - 1, y / 2, true);
        g.draw3DRect(0, y / 2, x - 1, y / 2 - 1, true);
        // draw filled in arrows

        g.setColor(Color.black);
        
        // draw arrow pointing up
        Polygon arrow1 = new Polygon();
        arrow1.addPoint(x / 2, 2);
        arrow1.addPoint(x - 2, (y / 2 - 2));
        arrow1.addPoint(2, (y / 2 - 2));
        arrow1.addPoint(x / 2, 2);
        g.fillPolygon(arrow1);

        //draw arrow pointing down
        Polygon arrow = new Polygon();
        arrow.addPoint(x / 2, y - 2);
        arrow.addPoint(x - 2, (y / 2 + 2));
        arrow.addPoint(2, (y / 2 + 2));
        arrow.addPoint(x / 2, y - 2);
        g.fillPolygon(arrow);
        

    }

    public void setBounds(int sx, int sy, int width, int height) {
        super.setBounds(sx, sy, width, height);
        x = width;
        y = height;
    }

    public void setSize(int width, int height) {
        // Goes through super.setBounds at the current location, then caches the size just as
        // setBounds does.
        super.setBounds(getLocation().x, getLocation().y, width, height);
        x = width;
        y = height;
    }

    public void setSize(Dimension d) {
        setSize(d.width, d.height);
    }



}
