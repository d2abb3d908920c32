/*
 * Tracks the emulator cursor as a character cell (row, column) and derives its pixel origin from
 * font width, font height and the canvas offsets. It paints and erases by drawing in XOR mode onto
 * the terminal canvas's Graphics, so drawing the same shape twice restores the pixels underneath.
 * The setters that move, resize or restyle first hide the cursor with show(false), change the
 * fields, then pass the returned earlier state back to show, so the old shape is erased before the
 * geometry changes. drawCursor with paint true is a blink step, and the palette it reads is
 * assigned only by doConstruction.
 */
package ralbetro.TeemWorld.Display;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

import ralbetro.TeemWorld.Emulator.ColorPalette;
import ralbetro.TeemWorld.TeemWorldApp;

    /**
     * Code to paint and erase the emulator cursor.
     */

public class Cursor {
        /**
         * Even styles 0 to 10 count as blinking in drawCursor, and each odd style shares its shape
         * with the even one below it; STYLE_12 marks the cursor as invisible.
         */
        public static final int STYLE_0 = 0;
        public static final int STYLE_1 = 1;
        public static final int STYLE_2 = 2;
        public static final int STYLE_3 = 3;
        public static final int STYLE_4 = 4;
        public static final int STYLE_5 = 5;
        public static final int STYLE_6 = 6;
        public static final int STYLE_7 = 7;
        public static final int STYLE_8 = 8;
        public static final int STYLE_9 = 9;
        public static final int STYLE_10 = 10;
        public static final int STYLE_11 = 11;
        public static final int STYLE_12 = 12;
	// position in rows and columns (characters)
        private int row;
        private int column;
	// size and offset in pixels
        private int width;
        private int height;
        private int ascent;
        private boolean visible;
        /**
         * shown is the logical on state, while painted records whether an XOR shape is on screen
         * right now; drawCursor needs both because a shown cursor may be unpainted between blink
         * steps.
         */
        private boolean shown; // cursor is switched on
        private boolean enabled;
        private boolean blinkOn = true;	// blink on/off state
        private boolean painted = false; // cursor is painted
        private int style;
        private Color colour;
        private Canvas canvas;
        private int offsetX;
        private int offsetY;
        private int pixelX;
        private int pixelY;
        /**
         * Set only around updateView in drawCursor; while it is true no further blink repaint
         * starts, and a show request for a blinking style paints at once.
         */
        private boolean busy;
        ColorPalette palette;
        TeemWorldApp app;
        int slot = 0;
		/** cursor constructor
		 * 
		 * @param app reference to main application
		 */
        public Cursor(TeemWorldApp app) {
			this.app = app;
        }
		/** set values for internal variables
		 *  **/
	    public synchronized  void reset(int style, Color colour) {
			initialize(style, colour);
	    }

		public synchronized void initialize(int style, Color colour) {
			this.colour = colour;
			row = 0;
			column = 0;
			// Example: width 8, column 3 and offsetX 2 give pixelX 26; with all fields zero, as
			// before setGeometry, the origin is just the offsets.
			pixelX = width * column + offsetX;
			pixelY = height * row + offsetY;
			shown = false;
			enabled = true;
			blinkOn = true;
			painted = false;
			setStyle(style);
		}

		public synchronized void setOffset(int offsetX, int offsetY) {
			// show(false) erases any painted shape and returns the earlier shown state, which is
			// restored once the new offsets are in place.
			boolean currentVal = show(false);
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			pixelX = width * column + this.offsetX;
			pixelY = height * row + this.offsetY;
			show(currentVal);
		}

		/**
		 * Same assignments as updateGeometry, but without the hide and restore around them.
		 */
		public synchronized void setGeometry(int fontWidth, int fontHeight,
				int fontAscent, int offsetX, int offsetY) {
			width = fontWidth;
			height = fontHeight;
			ascent = fontAscent;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			pixelX = width * column + this.offsetX;
			pixelY = height * row + this.offsetY;
		}

		public synchronized void updateGeometry(int fontWidth, int fontHeight,
				int fontAscent, int offsetX, int offsetY) {
			boolean currentVal = show(false);
			width = fontWidth;
			height = fontHeight;
			ascent = fontAscent;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			pixelX = width * column + this.offsetX;
			pixelY = height * row + this.offsetY;
			show(currentVal);
		}

		public synchronized void setStyle(int style) {
			boolean currentVal = show(false);
			// STYLE_12 leaves the last real style in place, so getRawStyle still reports it while
			// getStyle reports STYLE_12; forcing currentVal false keeps the cursor hidden
			// afterwards.
			visible = style != STYLE_12;
			if (visible) {
			this.style = style;
			} else {
				currentVal = false;
			}
			show(currentVal);
		}

		public synchronized boolean isPainted() {
			return painted;
		}

		/** set cursor position on the screen
		 * 
		 * @param row - cursor row
		 * @param column - cursor column
		 */
		public synchronized void setPosition(int row, int column)  {
			boolean currentVal = show(false);
			this.row = row;
			this.column = column;
			pixelX = width * column + offsetX;
			pixelY = height * row + offsetY;
			show(currentVal);
		}

		/**
		 * Copies cell position and font metrics from the emulation canvas only while it cannot
		 * scroll; otherwise it disables the cursor, and drawCursor then skips painting unless it
		 * is erasing.
		 */
		public synchronized void loadPosition() {
			TerminalCanvas emulator = app.getEmulation();
			if (!emulator.canScroll()) {
				this.row = emulator.getCursorX();
				this.column = emulator.getCursorY();
				this.width = emulator.getFontWidth();
				this.offsetX = emulator.getOffsetX();
				this.offsetY = emulator.getOffsetY();
				this.pixelX = this.width * this.column + offsetX;
				this.pixelY = this.height * this.row + offsetY;
				this.height = emulator.getFontHeight();
				enabled = true;
			} else
				enabled = false;
		}

		public synchronized int getRawStyle() {
			return style;
		}

		public synchronized int getRow() {
			return row;
		}

		public synchronized int getColumn() {
			return column;
		}

		public synchronized void setColor(Color colour) {
			boolean currentVal = show(false);
			this.colour = colour;
			show(currentVal);
		}

		public synchronized Color getColor() {
			return colour;
		}

		public synchronized int getWidth() {
			return width;
		}

		public synchronized boolean isEnabled() {
			return enabled;
		}
		/**
		 * draw cursor on screen or remove it
		 * 
		 * @param paint if true, toggles the painted cursor (blink step), else the show flag decides
		 * @param show if true, show the cursor, else not
		 * @param performRepaint if true, the view may be updated on a blink step
		 */
		public synchronized void drawCursor(boolean paint, boolean show, boolean performRepaint) {
			// With paint false this handles show and hide requests: showing an already shown
			// cursor returns, and otherwise only a blinking style while busy is painted now.
			// Hiding erases only when a shape is painted, and otherwise just clears shown.
			TerminalCanvas emulator = app.getEmulation();
			boolean repaint = paint;
			boolean cursorErase = false;
			boolean blinking = style == STYLE_2 || style == STYLE_0 || style == STYLE_4
					|| style == STYLE_6 || style == STYLE_8 || style == STYLE_10;
			if (!repaint) {
				if (show) {
					if (shown)
						return;
					shown = true;
					if (blinking && busy) {
						painted = false;	// be sure to paint it
						repaint = true;
					} else
						return;
				} else {
					if (!this.shown) {
						return;
					} else {
						if (painted) {
							cursorErase = true;
							repaint = true;
						} else {
							shown = false;
							return;
						}
					}
				}
			}
			if (repaint) {
				Color fg;
				// On a blink step, a blinking style that is already painted is not drawn again.
				// cursorErase lets an erase go ahead even when the cursor is disabled or
				// invisible.
				if ((!paint || !blinking ||
						!painted) && shown && (enabled && visible || cursorErase)) {
					Graphics g = emulator.getGraphics();
					if (g != null) {
						this.width = emulator.getFontWidth();
						this.height = emulator.getFontHeight();
						this.ascent = emulator.getFontAscent();
						pixelX = width * column + this.offsetX;
						pixelY = height * row + this.offsetY;
						// shown is cleared before drawing; the XOR draw below then removes the
						// shape and flips painted back to false.
						if (cursorErase)
							shown = false;

						// The foreground colour and the XOR colour both come from the palette,
						// keyed by the canvas scroll offset.
						int y = emulator.getScrollOffset();
						fg = this.palette.getColor(y);
						
						Color xor
						= this.palette.getColorAt(y, -1);
						
						g.setColor(fg);
						// XOR mode makes the second draw of the same rectangles undo the first,
						// which is why erasing is just another draw and painted simply toggles.
						g.setXORMode(xor);
						if (this.style == STYLE_1 ||
								this.style == STYLE_0) {	// underline
									// Bars are 1 pixel thick for cells under 8 pixels high and 2
									// pixels otherwise; example: height 16 and ascent 12 put a
									// 2-pixel underline at pixelY + 12.
									g.fillRect(this.pixelX, this.pixelY + this.ascent, this.width, this.height < 8 ? 1 : 2);
						} else if (this.style == STYLE_3 ||
								this.style == STYLE_2) {
									g.fillRect(this.pixelX, this.pixelY, width, this.height);
						} else if (this.style == STYLE_5 ||
								this.style == STYLE_4) {
									g.fillRect(this.pixelX, this.pixelY, this.width, this.height < 8 ? 1 : 2);
						}	else if (this.style == STYLE_7 ||
								this.style == STYLE_6) {
									g.fillRect(this.pixelX, this.pixelY, width < 6 ? 1 : 2, this.height);
						} else if (this.style == STYLE_9 ||
								this.style == STYLE_8) {
									// Two half-bars leave a gap in the middle; for height 16 the
									// first covers rows 0 to 6 and the second starts at row 9, so
									// rows 7 and 8 stay blank.
									g.fillRect(this.pixelX,this.pixelY, width < 6 ? 1 : 2, this.height / 2 - 1);
									g.fillRect(this.pixelX, this.pixelY + height / 2 + 1, this.width < 6 ? 1 : 2, this.height / 2 - 1);
								} else if (this.style == STYLE_11 ||
										this.style == STYLE_10) {
											g.fillRect(this.pixelX, this.pixelY, this.width, this.height < 8 ? 1 : 2);
											// The bottom bar ends on the cell's last row: for
											// height 16 it starts at pixelY + 14 and is 2 pixels
											// thick.
											g.fillRect(this.pixelX, this.pixelY + this.height - (this.height < 8 ? 1 : 2), this.width, this.height < 8 ? 1 : 2);
										}
						// Puts the shared Graphics back into normal paint mode so later drawing on
						// it is not XORed.
						g.setPaintMode();
						painted = !painted;
					}
				}
				// On every other blink step (when blinkOn is false) the whole view is refreshed,
				// with busy set across updateView; a pending reshape is applied after the refresh.
				if (!busy && (paint)
						&&  emulator.isAutoRepaint() && performRepaint) {
					if (!blinkOn) {
						busy = true;
						emulator.updateView();
						busy = false;
						if (emulator.isReshape())
							emulator.applyReshape();
					}
					blinkOn = !blinkOn;
				}
			}
		}
	
        /**
         * Must run before any painting, since drawCursor dereferences palette.
         */
        public void doConstruction(int style, Color colour, ColorPalette colours) {
			this.palette = colours;
			initialize(style, colour);
        }
        
        public synchronized int getAscent() {
        	return ascent;
        }
        
        public synchronized int getHeight() {
        	return height;
        }
        
        public synchronized int getStyle() {
        	// Reports STYLE_12 while invisible, even though style keeps the previous value.
        	return visible ? style : STYLE_12;
        }
        
		public synchronized boolean getVisible() {
			// Returns the logical shown flag, not the visible flag that setStyle derives from
			// STYLE_12.
			return shown;
		}

		public synchronized void setEnabled(boolean b) {
			enabled = b;
		}
        public synchronized void setSize(int width, int height, int ascent) {
			boolean currentVal = show(false);
			this.width = width;
			this.height = height;
			this.ascent = ascent;
			pixelX = width * column + offsetX;
			pixelY = height * row + offsetY;
			show(currentVal);
        }
        
		/** activates Cursor
		 * 
		 * @param show boolean to display or erase cursor
		 * @return whether the cursor was shown before the call
		 */
		public synchronized boolean show(boolean show) {
			// Switching on reloads position and metrics from the canvas unless the style is
			// invisible. The earlier state is returned so setters can restore it.
			if (show && !shown) {
				if (style != STYLE_12)
					loadPosition();
			}
			boolean value = shown;
			drawCursor(false, show, false);
			return value;
		}

	}
