/*
 * Holds the text attributes (foreground, background, style, mode) and sixteen pairs of int words:
 * an invert pair and fifteen plane pairs. resolveColor reads all of them, and the two hasBit tests
 * read the plane pairs. The value of bits 24-27 of a plane word, 1 to 15, picks the pair with that
 * number; for example, BIT_24|BIT_26 is 5 and picks plane5First/plane5Second, while 0 picks none.
 * resolveColor combines the chosen pair, the plane's own bits and the invert pair to choose one of
 * two 4-bit color indexes. The pairs must be filled through their setters before these calls.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

public class TextStyle
{
	
	// ##################################################################
	// Bit values
	// ##################################################################

	public static final int BIT_27 = 0x08000000;
	/**
	 * Each BIT_n is 1 << n. BIT_24 to BIT_27 form the nibble that selects a plane pair, and BIT_16
	 * and BIT_23 steer the final swap and choice in resolveColor.
	 */
	public static final int BIT_26 = 0x04000000;
	public static final int BIT_25 = 0x02000000;
	public static final int BIT_24 = 0x01000000;
	public static final int BIT_23 = 0x00800000;
	public static final int BIT_22 = 0x00400000;
	public static final int BIT_21 = 0x00200000;
	public static final int BIT_20 = 0x00100000;
	public static final int BIT_19 = 0x00080000;
	public static final int BIT_18 = 0x00040000;
	public static final int BIT_17 = 0x00020000;
	public static final int BIT_16 = 0x00010000;
	public static final int BIT_15 = 0x00008000;
	public static final int BIT_14 = 0x00004000;
	public static final int BIT_13 = 0x00002000;
	/**
	 * Same value as BIT_13, just as BIT_12_ALT equals BIT_12.
	 */
	public static final int BIT_13_ALT = 0x2000;
	public static final int BIT_12 = 0x00001000;
	public static final int BIT_12_ALT = 0x1000;
	public static final int BIT_11 = 0x00000800;

	public static final int BIT_28 = 0x10000000;
	public static final int BIT_29 = 0x20000000;
	public static final int BIT_30 = 0x40000000;

	// ##################################################################
	// Color values
	// ##################################################################

	public static final int COLOR_0 = 0;
	/**
	 * These are plain color indexes 0-7 and 15, with COLOR_15_ALT repeating 15. BOLD is 8, the
	 * same bit that resolveColor flips with ^= 8.
	 */
	public static final int COLOR_1 = 1;
	public static final int COLOR_2 = 2;
	public static final int COLOR_3 = 3;
	public static final int COLOR_4 = 4;
	public static final int COLOR_5 = 5;
	public static final int COLOR_6 = 6;
	public static final int COLOR_7 = 7;
	public static final int BOLD = 8;
	public static final int COLOR_15 = 15;
	public static final int COLOR_15_ALT = 15;

	private int baseIndex;

	/**
	 * Any non-zero value flips bit 3 of the first color in resolveColor after the pair lookup;
	 * invertSecond does the same for the second color.
	 */
	private int invertFirst;
	/**
	 * In each plane word the low 4 bits are a color index. Bits 24 and 26 of a First word decide
	 * whether those plane bits survive, and bits 25 and 27 are what hasBitA and hasBitB test.
	 */
	private int plane1First;
	private int plane2First;
	private int plane3First;
	private int plane8First;
	private int plane9First;
	private int plane10First;
	private int plane11First;
	private int plane4First;
	private int plane5First;
	private int plane6First;
	private int plane7First;
	private int plane12First;
	private int plane13First;
	private int plane14First;
	private int plane15First;
	private int spare;
	private int invertSecond;
	private int plane1Second;
	private int plane2Second;
	private int plane3Second;
	private int plane8Second;
	private int plane9Second;
	private int plane10Second;
	private int plane11Second;
	private int plane4Second;
	private int plane5Second;
	private int plane6Second;
	private int plane7Second;
	private int plane12Second;
	private int plane13Second;
	private int plane14Second;
	private int plane15Second;

	/**
	 * This field is public, so a direct write skips the setDisplayMode call that setMode makes.
	 */
	public int mode = 0;

	/**
	 * Defaults to COLOR_7 on COLOR_0. These and style are public, and this class reads them only
	 * in their getters.
	 */
	public int foreground = COLOR_7;
	public int background = COLOR_0;
	public int style = 0;

	/**
	 * Read only in the bit-27 cases of resolveColor. There it lets the First word's bit 27 flip
	 * bit 3 of the second color when normalDir is false.
	 */
	private boolean colorSwap = false;

	private boolean locked = false;

	private TeemWorldApp app;

	public TextStyle(TeemWorldApp app)
	{
		this.app = app;
	}

	public void setPlane14Second(int plane14Second)
	{
		this.plane14Second = plane14Second;
	}

	public void setPlane15Second(int plane15Second)
	{
		this.plane15Second = plane15Second;
	}

	public int resolve(int plane, int c)
	{
		return 0;
	}

	public int getBaseIndex()
	{
		return baseIndex;
	}

	public int getInvertFirst()
	{
		return invertFirst;
	}

	public int getPlane1First()
	{
		return plane1First;
	}

	public int getPlane2First()
	{
		return plane2First;
	}

	public int getPlane3First()
	{
		return plane3First;
	}

	public void setBaseIndex(int baseIndex)
	{
		this.baseIndex = baseIndex;
	}

	public void setForeground(int foreground)
	{
		this.foreground = foreground;
	}

	public void setBackground(int background)
	{
		this.background = background;
	}

	public void setStyle(int style)
	{
		this.style = style;
	}

	public int getForeground()
	{
		return foreground;
	}

	public int getBackground()
	{
		return background;
	}

	public int getStyle()
	{
		return style;
	}

	public void setInvertFirst(int invertFirst)
	{
		this.invertFirst = invertFirst;
	}

	public void setPlane1First(int plane1First)
	{
		this.plane1First = plane1First;
	}

	public void setPlane2First(int plane2First)
	{
		this.plane2First = plane2First;
	}

	public void setPlane3First(int plane3First)
	{
		this.plane3First = plane3First;
	}

	public void setPlane8First(int plane8First)
	{
		this.plane8First = plane8First;
	}

	public void setPlane9First(int plane9First)
	{
		this.plane9First = plane9First;
	}

	public void setPlane10First(int plane10First)
	{
		this.plane10First = plane10First;
	}

	public void setPlane11First(int plane11First)
	{
		this.plane11First = plane11First;
	}

	public void setPlane4First(int plane4First)
	{
		this.plane4First = plane4First;
	}

	public void setPlane5First(int plane5First)
	{
		this.plane5First = plane5First;
	}

	public void setPlane6First(int plane6First)
	{
		this.plane6First = plane6First;
	}

	public void setPlane7First(int plane7First)
	{
		this.plane7First = plane7First;
	}

	public void setPlane12First(int plane12First)
	{
		this.plane12First = plane12First;
	}

	public void setPlane13First(int plane13First)
	{
		this.plane13First = plane13First;
	}

	public void setPlane14First(int plane14First)
	{
		this.plane14First = plane14First;
	}

	public void setPlane15First(int plane15First)
	{
		this.plane15First = plane15First;
	}

	public void setSpare(int spare)
	{
		this.spare = spare;
	}

	public void setInvertSecond(int invertSecond)
	{
		this.invertSecond = invertSecond;
	}

	public void setPlane1Second(int plane1Second)
	{
		this.plane1Second = plane1Second;
	}

	public void setPlane2Second(int plane2Second)
	{
		this.plane2Second = plane2Second;
	}

	public void setPlane3Second(int plane3Second)
	{
		this.plane3Second = plane3Second;
	}

	public void setPlane8Second(int plane8Second)
	{
		this.plane8Second = plane8Second;
	}

	public void setPlane9Second(int plane9Second)
	{
		this.plane9Second = plane9Second;
	}

	public void setPlane10Second(int plane10Second)
	{
		this.plane10Second = plane10Second;
	}

	public void setPlane11Second(int plane11Second)
	{
		this.plane11Second = plane11Second;
	}

	public void setPlane4Second(int plane4Second)
	{
		this.plane4Second = plane4Second;
	}

	public void setPlane5Second(int plane5Second)
	{
		this.plane5Second = plane5Second;
	}

	public void setPlane6Second(int plane6Second)
	{
		this.plane6Second = plane6Second;
	}

	public void setPlane7Second(int plane7Second)
	{
		this.plane7Second = plane7Second;
	}

	public void setPlane12Second(int plane12Second)
	{
		this.plane12Second = plane12Second;
	}

	public void setPlane13Second(int plane13Second)
	{
		this.plane13Second = plane13Second;
	}

	public int getPlane8First()
	{
		return plane8First;
	}

	public int getPlane9First()
	{
		return plane9First;
	}

	public int getPlane10First()
	{
		return plane10First;
	}

	public int getPlane11First()
	{
		return plane11First;
	}

	public int getPlane4First()
	{
		return plane4First;
	}

	public int getPlane5First()
	{
		return plane5First;
	}

	public int getPlane6First()
	{
		return plane6First;
	}

	public int getPlane7First()
	{
		return plane7First;
	}

	public int getPlane12First()
	{
		return plane12First;
	}

	public int getPlane13First()
	{
		return plane13First;
	}

	public int getPlane14First()
	{
		return plane14First;
	}

	public int getPlane15First()
	{
		return plane15First;
	}

	public int getSpare()
	{
		return spare;
	}

	public int getInvertSecond()
	{
		return invertSecond;
	}

	public int getPlane1Second()
	{
		return plane1Second;
	}

	public int getPlane2Second()
	{
		return plane2Second;
	}

	public int getPlane3Second()
	{
		return plane3Second;
	}

	public int getPlane8Second()
	{
		return plane8Second;
	}

	public int getPlane9Second()
	{
		return plane9Second;
	}

	public int getPlane10Second()
	{
		return plane10Second;
	}

	public int getPlane11Second()
	{
		return plane11Second;
	}

	public int getPlane4Second()
	{
		return plane4Second;
	}

	public int getPlane5Second()
	{
		return plane5Second;
	}

	public int getPlane6Second()
	{
		return plane6Second;
	}

	public int getPlane7Second()
	{
		return plane7Second;
	}

	public int getPlane12Second()
	{
		return plane12Second;
	}

	public int getPlane13Second()
	{
		return plane13Second;
	}

	public int getPlane14Second()
	{
		return plane14Second;
	}

	public int getPlane15Second()
	{
		return plane15Second;
	}

	public int getMode()
	{
		return mode;
	}

	/**
	 * Stores m and passes it to the app's serial() object; getMode returns the stored value
	 * without asking that object.
	 */
	public void setMode(int m)
	{
		mode = m;
		app.serial().setDisplayMode(m);
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isColorSwap()
	{
		return colorSwap;
	}

	public void setColorSwap(boolean colorSwap)
	{
		this.colorSwap = colorSwap;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void reset()
	{
	}

	public char fillChar = ' ';
	public int originX = 0;
	public int originY = 0;

	public void update()
	{
	}

	public void refresh()
	{
	}

	/**
	 * Returns c0 or c1 after reworking them in order: overrides from the pair, the invert flags, a
	 * bit-3 flip of c0 for a surviving bit 24, then a swap for each of bits 26 and 16. Bit 23 then
	 * forces the second color; otherwise normalDir picks the first. Example: plane BIT_24|BIT_16,
	 * plane1First 0x8003, plane1Second 5, no invert. This gives c0=3 and c1=5; bit 24 is cleared
	 * since plane1First lacks it; bit 16 swaps them to 5,3; normalDir true returns 5.
	 */
	public int resolveColor(char code, int plane, int c0, int c1, boolean normalDir)
	{

		// Bits 24-27 of the plane select the style pair. When either half
		// has bit 15 set, the colors are taken from the low 4 bits of the
		// pair instead of c0/c1.

		switch (plane & 0xF000000)
		{

		case BIT_24:

			if (((plane1First & BIT_15) != 0) || ((plane1Second & BIT_15) != 0))
			{
				c0 = plane1First & 0x0F;
				c1 = plane1Second & 0x0F;
			}

			// In every case holding bit 24 (odd nibbles), the plane keeps that bit only if the
			// pair's First word has it too. Otherwise the c0 flip after the switch is skipped.
			if ((plane1First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}
			break;

		case BIT_25:

			if (((plane2First & BIT_15) != 0) || ((plane2Second & BIT_15) != 0))
			{
				c0 = plane2First & 0x0F;
				c1 = plane2Second & 0x0F;
			}
			// This case changes no plane bits; bit 25 is not read after the switch.
			break;

		case BIT_24 | BIT_25:

			if (((plane3First & BIT_15) != 0) || ((plane3Second & BIT_15) != 0))
			{
				c0 = plane3First & 0x0F;
				c1 = plane3Second & 0x0F;
			}

			if ((plane3First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}
			break;

		case BIT_26:

			if (((plane4First & BIT_15) != 0) || ((plane4Second & BIT_15) != 0))
			{
				c0 = plane4First & 0x0F;
				c1 = plane4Second & 0x0F;
			}

			// Every case with bit 26 (nibbles 4-7 and 12-15) gates it the same way through the
			// First word, and that bit decides the swap after the switch.
			if ((plane4First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			break;

		case BIT_24 | BIT_26:

			if (((plane5First & BIT_15) != 0) || ((plane5Second & BIT_15) != 0))
			{
				c0 = plane5First & 0x0F;
				c1 = plane5Second & 0x0F;
			}

			// Each plane bit is gated by its own bit in the First word. So for nibble 5, with
			// plane5First holding BIT_26 but not BIT_24, the plane keeps bit 26 and loses bit 24.
			if ((plane5First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			if ((plane5First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}
			break;

		case BIT_25 | BIT_26:
			if (((plane6First & BIT_15) != 0) || ((plane6Second & BIT_15) != 0))
			{
				c0 = plane6First & 0x0F;
				c1 = plane6Second & 0x0F;
			}

			if ((plane6First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			break;

		case BIT_24 | BIT_25 | BIT_26:

			if (((plane7First & BIT_15) != 0) || ((plane7Second & BIT_15) != 0))
			{
				c0 = plane7First & 0x0F;
				c1 = plane7Second & 0x0F;
			}

			if ((plane7First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			if ((plane7First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}

			break;

		case BIT_27:

			if (((plane8First & BIT_15) != 0) || ((plane8Second & BIT_15) != 0))
			{
				c0 = plane8First & 0x0F;
				c1 = plane8Second & 0x0F;
			}

			// All eight bit-27 cases apply this flip. It runs before the invert flags, so with
			// invertSecond also set the two flips cancel.
			if (colorSwap && (((plane8First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		case BIT_24 | BIT_27:

			if (((plane9First & BIT_15) != 0) || ((plane9Second & BIT_15) != 0))
			{
				c0 = plane9First & 0x0F;
				c1 = plane9Second & 0x0F;
			}

			if ((plane9First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}

			if (colorSwap && (((plane9First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		case BIT_25 | BIT_27:

			if (((plane10First & BIT_15) != 0) || ((plane10Second & BIT_15) != 0))
			{
				c0 = plane10First & 0x0F;
				c1 = plane10Second & 0x0F;
			}

			if (colorSwap && (((plane10First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		case BIT_24 | BIT_25 | BIT_27:

			if (((plane11First & BIT_15) != 0) || ((plane11Second & BIT_15) != 0))
			{
				c0 = plane11First & 0x0F;
				c1 = plane11Second & 0x0F;
			}

			if ((plane11First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}

			if (colorSwap && (((plane11First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		case BIT_26 | BIT_27:

			if (((plane12First & BIT_15) != 0) || ((plane12Second & BIT_15) != 0))
			{
				c0 = plane12First & 0x0F;
				c1 = plane12Second & 0x0F;
			}

			if ((plane12First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			if (colorSwap && (((plane12First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		case BIT_24 | BIT_26 | BIT_27:

			if (((plane13First & BIT_15) != 0) || ((plane13Second & BIT_15) != 0))
			{
				c0 = plane13First & 0x0F;
				c1 = plane13Second & 0x0F;
			}

			if ((plane13First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			if (colorSwap && (((plane13First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}

			if ((plane13First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}

			break;

		case BIT_25 | BIT_26 | BIT_27:

			if (((plane14First & BIT_15) != 0) || ((plane14Second & BIT_15) != 0))
			{
				c0 = plane14First & 0x0F;
				c1 = plane14Second & 0x0F;
			}

			if ((plane14First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			if (colorSwap && (((plane14First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		case BIT_24 | BIT_25 | BIT_26 | BIT_27:

			if (((plane15First & BIT_15) != 0) || ((plane15Second & BIT_15) != 0))
			{
				c0 = plane15First & 0x0F;
				c1 = plane15Second & 0x0F;
			}

			if ((plane15First & BIT_26) == 0)
			{
				plane &= (~BIT_26);
			}

			if ((plane15First & BIT_24) == 0)
			{
				plane &= (~BIT_24);
			}

			if (colorSwap && (((plane15First & BIT_27) != 0)) && (!normalDir))
			{
				c1 ^= 8;
			}
			break;

		// Nibble 0 lands here, so c0 and c1 pass unchanged into the invert and plane-bit steps.
		default:
			break;
		}

		// These flips come after the pair lookup, so a color taken from a pair's low 4 bits is
		// still inverted.
		if (invertFirst != 0)
		{
			c0 ^= 8;
		}

		if (invertSecond != 0)
		{
			c1 ^= 8;
		}

		// Only a bit 24 that survived the gating reaches here. It flips bit 3 of the first color
		// alone; for example, 3 becomes 11.
		if ((plane & BIT_24) != 0)
		{
			c0 ^= 8;
		}

		if ((plane & BIT_26) != 0)
		{
			int temp = c0;
			c0 = c1;
			c1 = temp;
		}

		// This swap comes after the bit-26 swap, so a plane with both bits ends with the original
		// order.
		if ((plane & BIT_16) != 0)
		{
			int temp = c0;
			c0 = c1;
			c1 = temp;
		}

		// Checked before normalDir, so bit 23 returns the second color in both directions.
		if ((plane & BIT_23) != 0)
		{
			return c1;
		}

		// True picks the first color and false the second; the colorSwap flip in the bit-27 cases
		// only ever touches that second color.
		if (normalDir)
		{
			return c0;
		}
		return c1;
	}

	// Returns true if the plane has bit 25 set and both halves of its
	// style pair have bit 25 set.

	public boolean hasBitA(int plane)
	{
		if ((plane & BIT_25) != 0)
		{
			// Every nibble that passes the bit-25 test (2, 3, 6, 7, 10, 11, 14, 15) has a case,
			// and each case checks only the pair with that number.
			switch (plane & 0xF000000)
			{
			case BIT_25:
				if (((plane2First & BIT_25) != 0) && ((plane2Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_25:
				if (((plane3First & BIT_25) != 0) && ((plane3Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_25 | BIT_26:
				if (((plane6First & BIT_25) != 0) && ((plane6Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_25 | BIT_26:
				if (((plane7First & BIT_25) != 0) && ((plane7Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_25 | BIT_27:
				if (((plane10First & BIT_25) != 0) && ((plane10Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_25 | BIT_27:
				if (((plane11First & BIT_25) != 0) && ((plane11Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_25 | BIT_26 | BIT_27:
				if (((plane14First & BIT_25) != 0) && ((plane14Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_25 | BIT_26 | BIT_27:
				if (((plane15First & BIT_25) != 0) && ((plane15Second & BIT_25) != 0))
				{
					return true;
				}
				break;

			default:
				break;
			}
		}
		return false;
	}

	// Returns true if the plane has bit 27 set and both halves of its
	// style pair have bit 27 set.

	public boolean hasBitB(int plane)
	{
		if ((plane & BIT_27) != 0)
		{
			// Likewise, every nibble with bit 27 set, 8 to 15, has a case naming the pair of the
			// same number. A plane without bit 27 returns false without reading any pair.
			switch (plane & 0xF000000)
			{
			case BIT_27:
				if (((plane8First & BIT_27) != 0) && ((plane8Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_27:
				if (((plane9First & BIT_27) != 0) && ((plane9Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_25 | BIT_27:
				if (((plane10First & BIT_27) != 0) && ((plane10Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_25 | BIT_27:
				if (((plane11First & BIT_27) != 0) && ((plane11Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_26 | BIT_27:
				if (((plane12First & BIT_27) != 0) && ((plane12Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_26 | BIT_27:
				if (((plane13First & BIT_27) != 0) && ((plane13Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_25 | BIT_26 | BIT_27:
				if (((plane14First & BIT_27) != 0) && ((plane14Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			case BIT_24 | BIT_25 | BIT_26 | BIT_27:
				if (((plane15First & BIT_27) != 0) && ((plane15Second & BIT_27) != 0))
				{
					return true;
				}
				break;

			default:
				break;
			}

		}
		return false;
	}
}
