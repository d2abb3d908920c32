/*
 * Draws a titled, etched frame around an AWT panel's children: the border is painted twice, once
 * in a darker and once in a brighter shade of the background shifted by one pixel, and the top
 * edge is broken where the title text sits. updateMetrics measures the current font's height and
 * the title's width, and both getInsets and paint call it first, so the reserved space and the
 * drawing follow the font in use. Until the panel has a font, the measured values keep their
 * previous values, zero at first.
 */
package ralbetro.TeemWorld.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

public class AADX extends Panel {
   private int top;
   private int bottom;
   private int left;
   private int right;
   private int titleWidth;

   private boolean enabled = true;

   private String  title;

   private static final int PADDING = 10;

   public AADX() {
      title = "";
      updateMetrics();
   }

   public AADX(String title) {
      this.title = title;
      updateMetrics();
   }

   /**
    * Returns without changing anything when no font or metrics are available yet, as can happen in
    * the constructor; later calls from getInsets and paint pick up the real font.
    */
   public void updateMetrics() {
      FontMetrics fm;
      Font        font;

      font = getFont();

      if (font == null)
         return;

      fm = getFontMetrics(font);

      if (fm == null)
         return;

      top         = fm.getHeight();
      titleWidth  = fm.stringWidth(title);
   }

   /**
    * Reserves one and a half font heights above the children so they clear the title and the
    * border line, one font height on the left, and PADDING on the right and bottom. With a
    * 16-pixel font this gives insets of 24 top, 16 left, 10 bottom and 10 right.
    */
   public Insets getInsets() {
      updateMetrics();

      return new Insets( (int) (1.5 * top), top, PADDING, PADDING);
   }

   public Dimension getSize() {
      Rectangle  r;

   	r = super.getBounds();

        return new Dimension(r.width, r.height);
   }

   public void paint(Graphics graphics) {
      Rectangle  r;
      Color      oldColor;

      r = super.getBounds();

      // Update metrics
      updateMetrics();

      super.paint(graphics);

      oldColor = graphics.getColor();

      graphics.setColor(getBackground().darker());

      // The top edge runs at half the font height, level with the middle of the title; with a
      // title it splits into a stub from x 0 to 3 and a run starting two pixels past the title,
      // which is drawn from x = top/2.
      if (titleWidth != 0) {
         graphics.drawLine(0, top/2, 3, top/2);
         graphics.drawLine(top/2+titleWidth+2, top/2, r.width-1, top/2);
      }
      else {
         graphics.drawLine(0, top/2, r.width-1, top/2);
      }

      graphics.drawLine(r.width-2,  top/2 + 1,
                        r.width-2,  r.height-2);

      graphics.drawLine(r.width-2, r.height-2,
                        1,         r.height-2);

      graphics.drawLine(0,     r.height-1,
                        0,     top/2);

      graphics.setColor(getBackground().brighter());

      if (titleWidth != 0) {
         graphics.drawLine(1, top/2+1, 3, top/2+1);
         graphics.drawLine(top/2+titleWidth+2, top/2+1, r.width-2,top/2+1);
      }
      else {
         graphics.drawLine(1, top/2+1, r.width-2, top/2+1);
      }

      graphics.drawLine(r.width-1,  top/2,
                        r.width-1,  r.height-1);

      graphics.drawLine(r.width-1, r.height-1,
                        0,         r.height-1);

      graphics.drawLine(1,     r.height-2,
                        1,     top/2+1);

      if (titleWidth != 0) {
         // A disabled title is drawn first in white one pixel down and right, then in the darker
         // shade over it for an engraved look; an enabled title is drawn once in black.
         if (!enabled) {
            graphics.setColor(Color.white);
            graphics.drawString(title, top/2+1, top+1);
            graphics.setColor(getBackground().darker());
         }
         else {
            graphics.setColor(Color.black);
         }

         graphics.drawString(title, top/2, top);
      }

      graphics.setColor(oldColor);
   }

   public void setEnabled(boolean enable) {
      super.setEnabled(enable);

      // The local flag keeps the last value seen, so repaint runs only when the state actually
      // changes.
      if (enabled != enable) {
          enabled = enable;
          repaint();
      }
   }

   /**
    * Only the metrics are refreshed; this method itself calls neither repaint nor any layout
    * method, so the new title shows on the next paint.
    */
   public void setTitle(String name) {
      title = name;
      updateMetrics();
   }
}
