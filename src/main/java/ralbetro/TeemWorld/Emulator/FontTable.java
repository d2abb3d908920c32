/*
 * Holds one font family (name, bold, italic) at point sizes 2 to 64, indexed by size. Each size is
 * loaded lazily and caches its 'W' width as cell width, its line height, its ascent and whether it
 * is proportional. init loads only the smallest and largest working sizes to bound the range.
 * select and fontFor pick the largest size that fits a requested line height and cell width, using
 * an interpolating recursive search. The index chosen by select is the base for the derived fonts
 * (doubled or scaled by scaleNum/scaleDen), each looked up once and cached until the next select.
 * Metrics come from the app's emulation, which load already calls during construction.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ralbetro.TeemWorld.TeemWorldApp;

public class FontTable 
{
	/**
	 * Sizes are point sizes and also array indexes; the arrays hold MAX_SIZE + 1 entries so size
	 * 64 is index 64.
	 */
	public static final int MIN_SIZE = 2 ;
	public static final int MAX_SIZE = 64 ;
	private String name ;
	private boolean bold ;
	private boolean italic ;
	/**
	 * Bounds of the loadable range found by init; every search stays between them.
	 */
	private int minIndex ;
	private int maxIndex ;
	/**
	 * Index used by the no-argument getters and as the base for every derived font.
	 */
	private int current ;

	// Cached indices of derived fonts: -1 means not yet looked up, -2 means no matching font exists.
	private int cachedScaledIndex ;
	private int cachedDoubleHeightIndex ;
	private int cachedScaledDoubleIndex ;
	private int cachedDoubleWidthIndex ;
	private int cachedDoubleWidthScaledIndex ;
	private int cachedDoubleBothIndex ;
	private int cachedScaledDoubleBothIndex ;

	/**
	 * Scale ratio applied as cellWidth * scaleNum / scaleDen in integer arithmetic, multiplying
	 * first. Example: width 9 with 3/2 gives 27 / 2 = 13.
	 */
	private int scaleNum ;
	private int scaleDen ;
	/**
	 * Null until that size loads; loaded[] records that a load was tried, so loaded true with a
	 * null font marks a failed size.
	 */
	Font[] fonts = new Font[MAX_SIZE + 1] ;
	int[] cellWidths = new int[MAX_SIZE + 1] ;
	int[] lineHeights = new int[MAX_SIZE + 1] ;
	int[] ascents = new int[MAX_SIZE + 1] ;
	boolean[] loaded = new boolean[MAX_SIZE + 1] ;
	boolean[] proportional = new boolean[MAX_SIZE + 1] ;

	private TeemWorldApp app ;

	/**
	 * Glyphs drawn for the control codes 0 to 31 while display functions are on: 17 rows of 9
	 * pixels per code, bits 0 to 7 holding pixels 1 to 8 (bit 7 leftmost) and bit 15 pixel 9. Each
	 * glyph shows the code's two-letter name, the first letter at the top left and the second at the
	 * bottom right (ESC is E over C). Code c starts at entry c * 17.
	 */
	public static final short[] CONTROL_GLYPHS =
	{
		0x0000, 0x0000, 0x0090, 0x00d0, 0x00b0, 0x0090, 0x0090, 0x0000, 0x0000, 0x0000, 0x0009, 0x0009, 0x0009, 0x0009, 0x0006, 0x0000, 0x0000, // 0 NU
		0x0000, 0x0000, 0x0070, 0x0080, 0x0060, 0x0010, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0009, 0x0009, 0x000f, 0x0009, 0x0009, 0x0000, 0x0000, // 1 SH
		0x0000, 0x0000, 0x0070, 0x0080, 0x0060, 0x0010, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0009, 0x0006, 0x0006, 0x0006, 0x0009, 0x0000, 0x0000, // 2 SX
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x0009, 0x0006, 0x0006, 0x0006, 0x0009, 0x0000, 0x0000, // 3 EX
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x000f, 0x0006, 0x0006, 0x0006, 0x0006, 0x0000, 0x0000, // 4 ET
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x0006, 0x0009, 0x0009, 0x000b, 0x0007, 0x0000, 0x0000, // 5 EQ
		0x0000, 0x0000, 0x0060, 0x0090, 0x00f0, 0x0090, 0x0090, 0x0000, 0x0000, 0x0000, 0x0009, 0x000a, 0x000c, 0x000a, 0x0009, 0x0000, 0x0000, // 6 AK
		0x0000, 0x0000, 0x00e0, 0x0090, 0x00e0, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0008, 0x0008, 0x0008, 0x0008, 0x000f, 0x0000, 0x0000, // 7 BL
		0x0000, 0x0000, 0x00e0, 0x0090, 0x00e0, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0007, 0x0008, 0x0006, 0x0001, 0x000e, 0x0000, 0x0000, // 8 BS
		0x0000, 0x0000, 0x0090, 0x0090, 0x00f0, 0x0090, 0x0090, 0x0000, 0x0000, 0x0000, 0x000f, 0x0006, 0x0006, 0x0006, 0x0006, 0x0000, 0x0000, // 9 HT
		0x0000, 0x0000, 0x0080, 0x0080, 0x0080, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x000f, 0x0008, 0x000e, 0x0008, 0x0008, 0x0000, 0x0000, // 10 LF
		0x0000, 0x0000, 0x0090, 0x0090, 0x0090, 0x0060, 0x0060, 0x0000, 0x0000, 0x0000, 0x000f, 0x0006, 0x0006, 0x0006, 0x0006, 0x0000, 0x0000, // 11 VT
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x0080, 0x0000, 0x0000, 0x0000, 0x000f, 0x0008, 0x000e, 0x0008, 0x0008, 0x0000, 0x0000, // 12 FF
		0x0000, 0x0000, 0x0070, 0x0080, 0x0080, 0x0080, 0x0070, 0x0000, 0x0000, 0x0000, 0x000e, 0x0009, 0x000e, 0x000a, 0x0009, 0x0000, 0x0000, // 13 CR
		0x0000, 0x0000, 0x0070, 0x0080, 0x0060, 0x0010, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0006, 0x0009, 0x0009, 0x0009, 0x0006, 0x0000, 0x0000, // 14 SO
		0x0000, 0x0000, 0x0070, 0x0080, 0x0060, 0x0010, 0x00e0, 0x0000, 0x0000, 0x0000, 0x000e, 0x0004, 0x0004, 0x0004, 0x000e, 0x0000, 0x0000, // 15 SI
		0x0000, 0x0000, 0x00e0, 0x0090, 0x0090, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0008, 0x0008, 0x0008, 0x0008, 0x000f, 0x0000, 0x0000, // 16 DL
		0x0000, 0x0000, 0x00e0, 0x0090, 0x0090, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0006, 0x000e, 0x0006, 0x0006, 0x000f, 0x0000, 0x0000, // 17 D1
		0x0000, 0x0000, 0x00e0, 0x0090, 0x0090, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x000e, 0x0001, 0x0006, 0x0008, 0x000f, 0x0000, 0x0000, // 18 D2
		0x0000, 0x0000, 0x00e0, 0x0090, 0x0090, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x000e, 0x0001, 0x0006, 0x0001, 0x000e, 0x0000, 0x0000, // 19 D3
		0x0000, 0x0000, 0x00e0, 0x0090, 0x0090, 0x0090, 0x00e0, 0x0000, 0x0000, 0x0000, 0x000a, 0x000a, 0x000f, 0x0002, 0x0002, 0x0000, 0x0000, // 20 D4
		0x0000, 0x0000, 0x0090, 0x00d0, 0x00b0, 0x0090, 0x0090, 0x0000, 0x0000, 0x0000, 0x0009, 0x000a, 0x000c, 0x000a, 0x0009, 0x0000, 0x0000, // 21 NK
		0x0000, 0x0000, 0x0070, 0x0080, 0x0060, 0x0010, 0x00e0, 0x0000, 0x0000, 0x0000, 0x0009, 0x0009, 0x0006, 0x0006, 0x0006, 0x0000, 0x0000, // 22 SY
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x000e, 0x0009, 0x000e, 0x0009, 0x000e, 0x0000, 0x0000, // 23 EB
		0x0000, 0x0000, 0x0070, 0x0080, 0x0080, 0x0080, 0x0070, 0x0000, 0x0000, 0x0000, 0x0009, 0x000d, 0x000b, 0x0009, 0x0009, 0x0000, 0x0000, // 24 CN
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x0009, 0x000f, 0x000f, 0x0009, 0x0009, 0x0000, 0x0000, // 25 EM
		0x0000, 0x0000, 0x0070, 0x0080, 0x0060, 0x0010, 0x00e0, 0x0000, 0x0000, 0x0000, 0x000e, 0x0009, 0x000e, 0x0009, 0x000e, 0x0000, 0x0000, // 26 SB
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x00f0, 0x0000, 0x0000, 0x0000, 0x0007, 0x0008, 0x0008, 0x0008, 0x0007, 0x0000, 0x0000, // 27 EC
		0x0000, 0x0000, 0x00f0, 0x0080, 0x00e0, 0x0080, 0x0080, 0x0000, 0x0000, 0x0000, 0x0007, 0x0008, 0x0006, 0x0001, 0x000e, 0x0000, 0x0000, // 28 FS
		0x0000, 0x0000, 0x0070, 0x0080, 0x00b0, 0x0090, 0x0070, 0x0000, 0x0000, 0x0000, 0x0007, 0x0008, 0x0006, 0x0001, 0x000e, 0x0000, 0x0000, // 29 GS
		0x0000, 0x0000, 0x00e0, 0x0090, 0x00e0, 0x00a0, 0x0090, 0x0000, 0x0000, 0x0000, 0x0007, 0x0008, 0x0006, 0x0001, 0x000e, 0x0000, 0x0000, // 30 RS
		0x0000, 0x0000, 0x0090, 0x0090, 0x0090, 0x0090, 0x0060, 0x0000, 0x0000, 0x0000, 0x0007, 0x0008, 0x0006, 0x0001, 0x000e, 0x0000, 0x0000 // 31 US
	} ;

	public FontTable(final TeemWorldApp app, final String aName, final int aScaleNum, final int aScaleDen)
	{
		super() ;
		// init overwrites this with minIndex.
		this.current = - 1 ;
		this.app = app ;
		this.init(aName, false, false, aScaleNum, aScaleDen) ;
	}

	public FontTable(final TeemWorldApp app, final String aName, final boolean aBold, final boolean anItalic, final int aScaleNum, final int aScaleDen)
	{
		super() ;
		this.current = - 1 ;
		this.app = app ;
		this.init(aName, aBold, anItalic, aScaleNum, aScaleDen) ;
	}

	public String getName()
	{
		return name ;
	}
	public int getCurrentHeight()
	{
		return getHeight(current) ;
	}

	private void init(final String aName, final boolean aBold, final boolean anItalic, final int aScaleNum, final int aScaleDen)
	{
		this.bold = aBold ;
		this.italic = anItalic ;
		this.name = aName ;
		this.scaleNum = aScaleNum ;
		this.scaleDen = aScaleDen ;
		// Clears every try-mark so each size may be loaded again for the new name and style.
		for (int i = 0 ; i < this.loaded.length ; i += 1)
		{
			this.loaded[i] = false ;
		}
		this.minIndex = MIN_SIZE ;
		// Scans up from size 2 and down from size 64 to the first size that loads at each end;
		// sizes in between stay unloaded until search needs them.
		while (this.minIndex <= MAX_SIZE && ! this.load(this.minIndex))
		{
			this.minIndex += 1 ;
		}
		this.maxIndex = MAX_SIZE ;
		while (this.maxIndex >= MIN_SIZE && ! this.load(this.maxIndex))
		{
			this.maxIndex -= 1 ;
		}
		this.current = this.minIndex ;

		// Derived-font lookups start out not done.
		this.cachedDoubleBothIndex = - 1 ;
		this.cachedDoubleWidthIndex = - 1 ;
		this.cachedDoubleWidthScaledIndex = - 1 ;
		this.cachedDoubleHeightIndex = - 1 ;
		this.cachedScaledDoubleIndex = - 1 ;
		this.cachedScaledDoubleBothIndex = - 1 ;
		this.cachedScaledIndex = - 1 ;
	}

	/**
	 * Picks the largest size whose line height and cell width both fit the request. Requests
	 * bigger than the largest size use maxIndex, and requests no bigger than the smallest size use
	 * minIndex. Every path resets the derived-font caches.
	 */
	public void select(final int lineHeight, final int cellWidth)
	{
		final int oldIndex = current ;
		// If the request exceeds the largest size in either dimension, the largest size is used.
		if (lineHeight > this.lineHeights[this.maxIndex] || cellWidth > this.cellWidths[this.maxIndex])
		{
			current = maxIndex ;
		}
		else if (lineHeight <= this.lineHeights[this.minIndex] && cellWidth <= this.cellWidths[this.minIndex])
		{
			current = minIndex ;
		}
		else
		{
			this.current = this.search(this.minIndex, this.maxIndex, lineHeight, cellWidth) ;
		}

		// Derived fonts depend on current, so each cache is reset here even when current did not
		// change.
		this.cachedDoubleBothIndex = - 1 ;
		this.cachedDoubleWidthIndex = - 1 ;
		this.cachedDoubleWidthScaledIndex = - 1 ;
		this.cachedDoubleHeightIndex = - 1 ;
		this.cachedScaledDoubleIndex = - 1 ;
		this.cachedScaledDoubleBothIndex = - 1 ;
		this.cachedScaledIndex = - 1 ;
	}

	/**
	 * Same choice as select, but it leaves current and the caches untouched.
	 */
	public Font fontFor(final int lineHeight, final int cellWidth)
	{
		int index ;
		if (lineHeight > this.lineHeights[this.maxIndex] || cellWidth > this.cellWidths[this.maxIndex])
		{
			index = maxIndex ;
		}
		else if (lineHeight <= this.lineHeights[this.minIndex] && cellWidth <= this.cellWidths[this.minIndex])
		{
			index = minIndex ;
		}
		else
		{
			index = this.search(this.minIndex, this.maxIndex, lineHeight, cellWidth) ;
		}
		return this.fonts[index] ;
	}

	// Interpolates a guess between lowerIndex and upperIndex, loading fonts on demand,
	// then narrows the range recursively until the largest fitting size is found.
	private int search(int lowerIndex, int upperIndex, final int lineHeight, final int cellWidth)
	{
		// Probe step while looking for a loadable size: downward first, then upward from the
		// midpoint.
		int multiplier = - 1 ;
		int location ;
		// Fraction of the way from the lower bound's metrics to the upper bound's, in each
		// dimension, clamped to 0 to 1 below.
		double widthCoOrd = ((double) cellWidth) - ((double) this.cellWidths[lowerIndex]) ;
		double heightCoOrd = ((double) lineHeight) - ((double) this.lineHeights[lowerIndex]) ;
		widthCoOrd = widthCoOrd / (double) (this.cellWidths[upperIndex] - this.cellWidths[lowerIndex]) ;
		heightCoOrd = heightCoOrd / (double) (this.lineHeights[upperIndex] - this.lineHeights[lowerIndex]) ;
		if (heightCoOrd < 0.0)
		{
			heightCoOrd = 0.0 ;
		}
		else if (heightCoOrd > 1.0)
		{
			heightCoOrd = 1.0 ;
		}
		if (widthCoOrd < 0.0)
		{
			widthCoOrd = 0.0 ;
		}
		else if (widthCoOrd > 1.0)
		{
			widthCoOrd = 1.0 ;
		}
		// The smaller fraction sets the guess, so it leans toward the tighter dimension. Example:
		// bounds 10 (6 wide, 12 high) and 20 (12 wide, 24 high), request 9 by 15: width gives 0.5,
		// height gives 0.25, so location = 10 + (int)(0.25 * 10) = 12.
		if (heightCoOrd < widthCoOrd)
		{
			location = lowerIndex + (int) (heightCoOrd * (double) (upperIndex - lowerIndex)) ;
		}
		else
		{
			location = lowerIndex + (int) (widthCoOrd * (double) (upperIndex - lowerIndex)) ;
		}
		if (lowerIndex == upperIndex)
		{
			return lowerIndex ;
		}
		// Moves the probe off the bound it landed on so the next recursion works on a narrower
		// range.
		if (location == lowerIndex)
		{
			location += 1 ;
		}
		else if (location == upperIndex)
		{
			location -= 1 ;
		}
		// Skips sizes that fail or already failed. Stepping down to lowerIndex restarts upward
		// from the midpoint; reaching upperIndex gives up and returns lowerIndex.
		while (this.fonts[location] == null)
		{
			if (this.loaded[location] || ! this.load(location))
			{
				location += multiplier ;
				if (location == lowerIndex)
				{
					multiplier = 1 ;
					location = lowerIndex + (upperIndex - lowerIndex) / 2 ;
				}
				if (location == upperIndex)
				{
					return lowerIndex ;
				}
			}
		}
		// Exact match on both metrics ends the search.
		if (this.lineHeights[location] == lineHeight && this.cellWidths[location] == cellWidth)
		{
			return location ;
		}
		else if (this.lineHeights[location] <= lineHeight && this.cellWidths[location] <= cellWidth)
		{
			if (location + 1 == upperIndex)
			{
				return location ;
			}
			return search(location, upperIndex, lineHeight, cellWidth) ;
		}
		else
		{
			// The probe is too big in some dimension, so the search continues below it; a probe
			// next to lowerIndex returns lowerIndex.
			if (lowerIndex + 1 == location)
			{
				return lowerIndex ;
			}
			return search(lowerIndex, location, lineHeight, cellWidth) ;
		}
	}

	public boolean isMonospaced()
	{
		return ! this.proportional[this.current] ;
	}

	/**
	 * A character counts as wide when it is at least twice as wide as 'W' in the current font,
	 * e.g. 16 or more when 'W' is 8. Without metrics it is never wide.
	 */
	public boolean isWide(final char c)
	{
		final FontMetrics fontMetrics = getFontMetrics() ;
		if (fontMetrics != null)
		{
			return fontMetrics.charWidth(c) >= (2 * fontMetrics.charWidth('W')) ;
		}
		return false ;
	}

	/**
	 * Looks for the scaled cell width at the current line height, among sizes no larger than
	 * current. A result is accepted only if its width matches exactly and its height is not
	 * taller. Example: width 10 at 1/2 needs a size exactly 5 wide. -2 stays until select or init
	 * resets it.
	 */
	public Font fontScaledHeight()
	{
		if (cachedScaledIndex == - 2)
		{
			return null ;
		}
		if (cachedScaledIndex != - 1)
		{
			return this.fonts[cachedScaledIndex] ;
		}
		int scaledCellWidth ;
		scaledCellWidth = this.cellWidths[this.current] * this.scaleNum / this.scaleDen ;
		cachedScaledIndex = this.search(this.minIndex, this.current, this.lineHeights[this.current], scaledCellWidth) ;
		if (this.cellWidths[cachedScaledIndex] != scaledCellWidth || this.lineHeights[cachedScaledIndex] > this.lineHeights[current])
		{
			cachedScaledIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedScaledIndex] ;
	}

	/**
	 * Needs exactly double the cell width at exactly the current line height, searched over the
	 * whole range.
	 */
	public Font fontDoubleWidth()
	{
		if (cachedDoubleWidthIndex == - 2)
		{
			return null ;
		}
		if (cachedDoubleWidthIndex != - 1)
		{
			return this.fonts[cachedDoubleWidthIndex] ;
		}
		int doubleCellWidth ;
		doubleCellWidth = this.cellWidths[this.current] * 2 ;
		cachedDoubleWidthIndex = this.search(this.minIndex, this.maxIndex, this.lineHeights[this.current], doubleCellWidth) ;
		if (this.cellWidths[cachedDoubleWidthIndex] != doubleCellWidth || this.lineHeights[cachedDoubleWidthIndex] != this.lineHeights[current])
		{
			cachedDoubleWidthIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedDoubleWidthIndex] ;
	}

	/**
	 * Needs width cellWidth * scaleNum / scaleDen * 2 at no more than the current line height,
	 * searched from current upward. Truncation happens before doubling: width 8 at 3/4 gives 24 /
	 * 4 = 6, then 12.
	 */
	public Font fontDoubleHeight()
	{
		if (cachedDoubleHeightIndex == - 2)
		{
			return null ;
		}
		if (cachedDoubleHeightIndex != - 1)
		{
			return this.fonts[cachedDoubleHeightIndex] ;
		}
		int scaledAndDoubledCellWidth ;
		scaledAndDoubledCellWidth = this.cellWidths[this.current] * this.scaleNum / this.scaleDen * 2 ;
		cachedDoubleHeightIndex = this.search(this.current, this.maxIndex, this.lineHeights[this.current], scaledAndDoubledCellWidth) ;
		if (this.cellWidths[cachedDoubleHeightIndex] != scaledAndDoubledCellWidth || this.lineHeights[cachedDoubleHeightIndex] > this.lineHeights[this.current])
		{
			cachedDoubleHeightIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedDoubleHeightIndex] ;
	}
	/**
	 * Needs exactly double the line height with the current cell width, searched from current
	 * upward.
	 */
	public Font fontDoubleHeightScaled()
	{
		if (cachedScaledDoubleIndex == - 2)
		{
			return null ;
		}
		if (cachedScaledDoubleIndex != - 1)
		{
			return this.fonts[cachedScaledDoubleIndex] ;
		}
		int doubledLineHeight ;
		doubledLineHeight = this.lineHeights[this.current] * 2 ;
		cachedScaledDoubleIndex = this.search(this.current, this.maxIndex, doubledLineHeight, this.cellWidths[this.current]) ;
		if (this.cellWidths[cachedScaledDoubleIndex] != this.cellWidths[this.current] || this.lineHeights[cachedScaledDoubleIndex] != doubledLineHeight)
		{
			cachedScaledDoubleIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedScaledDoubleIndex] ;
	}
	/**
	 * Needs exactly double the line height and exactly the scaled cell width, searched from
	 * current upward.
	 */
	public Font fontDoubleWidthScaled()
	{
		if (cachedDoubleWidthScaledIndex == - 2)
		{
			return null ;
		}
		if (cachedDoubleWidthScaledIndex != - 1)
		{
			return this.fonts[cachedDoubleWidthScaledIndex] ;
		}
		int doubledLineHeight ;
		int scaledCellWidth ;
		doubledLineHeight = this.lineHeights[this.current] * 2 ;
		scaledCellWidth = this.cellWidths[this.current] * this.scaleNum / this.scaleDen ;
		cachedDoubleWidthScaledIndex = this.search(this.current, this.maxIndex, doubledLineHeight, scaledCellWidth) ;
		if (this.cellWidths[cachedDoubleWidthScaledIndex] != scaledCellWidth || this.lineHeights[cachedDoubleWidthScaledIndex] != doubledLineHeight)
		{
			cachedDoubleWidthScaledIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedDoubleWidthScaledIndex] ;
	}

	/**
	 * Needs both metrics exactly doubled: an 8 by 16 cell needs a size 16 wide and 32 high.
	 */
	public Font fontDoubleBoth()
	{
		if (cachedDoubleBothIndex == - 2)
		{
			return null ;
		}
		if (cachedDoubleBothIndex != - 1)
		{
			return this.fonts[cachedDoubleBothIndex] ;
		}
		int doubleLineHeight ;
		int doubleCellWidth ;
		doubleLineHeight = this.lineHeights[this.current] * 2 ;
		doubleCellWidth = this.cellWidths[this.current] * 2 ;
		cachedDoubleBothIndex = this.search(this.current, this.maxIndex, doubleLineHeight, doubleCellWidth) ;
		if (this.cellWidths[cachedDoubleBothIndex] != doubleCellWidth || this.lineHeights[cachedDoubleBothIndex] != doubleLineHeight)
		{
			cachedDoubleBothIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedDoubleBothIndex] ;
	}

	/**
	 * Needs the scaled-then-doubled width and double the line height, both exact, searched from
	 * current upward.
	 */
	public Font fontScaledDoubleBoth()
	{
		if (cachedScaledDoubleBothIndex == - 2)
		{
			return null ;
		}
		if (cachedScaledDoubleBothIndex != - 1)
		{
			return this.fonts[cachedScaledDoubleBothIndex] ;
		}
		int doubleCellWidth ;
		int doubleLineHeight ;
		doubleCellWidth = this.cellWidths[this.current] * this.scaleNum / this.scaleDen * 2 ;
		doubleLineHeight = this.lineHeights[this.current] * 2 ;
		cachedScaledDoubleBothIndex = this.search(this.current, this.maxIndex, doubleLineHeight, doubleCellWidth) ;
		if (this.cellWidths[cachedScaledDoubleBothIndex] != doubleCellWidth || this.lineHeights[cachedScaledDoubleBothIndex] != doubleLineHeight)
		{
			cachedScaledDoubleBothIndex = - 2 ;
			return null ;
		}
		return this.fonts[cachedScaledDoubleBothIndex] ;
	}

	/**
	 * The size is marked as tried before anything else, so a failure is never retried. If the
	 * configured name gives no font, the name in app.fontName is tried instead. The metrics are kept at
	 * 1 or more. A font is proportional when ten 'W's and ten 'i's differ in width.
	 */
	private boolean load(int index)
	{
		this.loaded[index] = true ;
		// AWT style bits; plain is 0, and bold and italic are combined with OR.
		final int style = (this.bold ? Font.BOLD : 0) | (this.italic ? Font.ITALIC : 0) ;
		if ((this.fonts[index] = createFont(this.name, style, index)) == null && (fonts[index] = createFont(this.app.fontName, style, index)) == null)
		{
			return false ;
		}
		// Metrics come from the emulation; without them the size counts as failed.
		final FontMetrics fontMetrics = this.getFontMetrics(this.fonts[index]) ;
		if (fontMetrics == null)
		{
			return false ;
		}
		if ((this.cellWidths[index] = fontMetrics.charWidth('W')) <= 0)
		{
			this.cellWidths[index] = 1 ;
		}
		if ((this.lineHeights[index] = fontMetrics.getHeight()) <= 0)
		{
			this.lineHeights[index] = 1 ;
		}
		if ((this.ascents[index] = fontMetrics.getAscent()) <= 0)
		{
			this.ascents[index] = 1 ;
		}
		this.proportional[index] = fontMetrics.stringWidth("WWWWWWWWWW") != fontMetrics.stringWidth("iiiiiiiiii") ;
		return true ;
	}

	/**
	 * Three exact, case-sensitive passes, so "Courier New" wins over "Courier", and "Courier" over
	 * "Monospaced", wherever each appears in the list; null when none is present.
	 */
	public static String findCourier(final String[] fontNames)
	{
		int i ;
		for (i = 0 ; i < fontNames.length ; i += 1)
		{
			if (fontNames[i].compareTo("Courier New") == 0)
			{
				return fontNames[i] ;
			}
		}
		for (i = 0 ; i < fontNames.length ; i += 1)
		{
			if (fontNames[i].compareTo("Courier") == 0)
			{
				return fontNames[i] ;
			}
		}
		for (i = 0 ; i < fontNames.length ; i += 1)
		{
			if (fontNames[i].compareTo("Monospaced") == 0)
			{
				return fontNames[i] ;
			}
		}
		return null ;
	}

	/**
	 * cellHeight is passed as the point size.
	 */
	private Font createFont(final String name, final int style, final int cellHeight)
	{
		Class<?> microsoftClass = null ;
		// The com.ms.awt.FontX path is only attempted when java.vendor contains "microsoft".
		if (System.getProperty("java.vendor").trim().toLowerCase().indexOf("microsoft") > - 1)
		{
			try
			{
				microsoftClass = java.lang.Class.forName("com.ms.awt.FontX") ;
			}
			catch (final java.lang.ClassNotFoundException e)
			{
				microsoftClass = null ;
			}
		}
		try
		{
			if (microsoftClass != null)
			{
				final String mNameStr = new String(name) ;
				final Class<?>[] getFontParameterTypes = new Class<?>[4] ;
				getFontParameterTypes[0] = mNameStr.getClass() ;
				getFontParameterTypes[1] = Integer.TYPE ;
				getFontParameterTypes[2] = Integer.TYPE ;
				getFontParameterTypes[3] = Integer.TYPE ;
				final Method getFontMethod = microsoftClass.getMethod("getFont", getFontParameterTypes) ;
				final Field embeddedField = microsoftClass.getField("EMBEDDED") ;
				final Integer mStyleInteger = new Integer(style) ;
				final Integer mCellHeightInteger = new Integer(cellHeight) ;
				final Integer embeddedCastedAsInteger = (Integer) embeddedField.get(null) ;
				// Calls FontX.getFont(name, style, size, EMBEDDED) by reflection; the static
				// EMBEDDED field is read with a null target.
				return (Font) getFontMethod.invoke(null, mNameStr, mStyleInteger, mCellHeightInteger, embeddedCastedAsInteger) ;
			}
		}
		catch (java.lang.NoSuchMethodException noSuchMethodException)
		{
		}
		catch (java.lang.NoSuchFieldException embeddedNoSuchFieldException)
		{
		}
		catch (java.lang.IllegalAccessException methodIllegalException)
		{
		}
		catch (InvocationTargetException invocationTargetException)
		{
		}
		catch (java.lang.NullPointerException nullPointerException)
		{
		}
		// Reached on any other VM or after one of the caught reflection failures; the AWT Font
		// constructor accepts any family name.
		return new java.awt.Font(name, style, cellHeight) ;
	}

	public int getAscent()
	{
		return this.getAscent(current) ;
	}
	/**
	 * No range or loaded check; an unloaded size returns 0, the array default.
	 */
	public int getAscent(final int index)
	{
		return ascents[index] ;
	}

	public Font getFont()
	{
		return fonts[current] ;
	}

	/**
	 * Tries three sources in order: GraphicsEnvironment (skipped on 1.1 VMs), com.ms.awt.FontX,
	 * and Toolkit.getFontList. Reflection lets this run where those classes are absent. Only the
	 * Toolkit list gets app.fontName put first when it has no Courier-like name. If every source fails,
	 * the list holds app.fontName alone.
	 */
	public static String[] getFontList(final TeemWorldApp app)
	{
		String[] names = null ;
		// Skips GraphicsEnvironment on VMs whose java.version starts with 1.1.
		if (System.getProperty("java.version").trim().startsWith("1.1") != true)
		{
			Class<?> mClass ;
			try
			{
				mClass = java.lang.Class.forName("java.awt.GraphicsEnvironment") ;
			}
			catch(java.lang.ClassNotFoundException em)
			{
				mClass = null ;
			}
			if (mClass != null)
			{
				try
				{
					java.lang.Object mObject = mClass.getMethod("getLocalGraphicsEnvironment", null).invoke(null, null) ;
					names = (String[])mClass.getMethod("getAvailableFontFamilyNames", null).invoke(mObject, null) ;
				}
				catch (NoSuchMethodException em)
				{
				}
				catch (java.lang.IllegalAccessException em)
				{
				}
				catch (InvocationTargetException em)
				{
				}
				catch (java.lang.NullPointerException em)
				{
				}
			}
		}
		// A GraphicsEnvironment result is returned as is, even if empty, without the Courier
		// check.
		if (names != null)
		{
			return names ;
		}
		Class<?> mClass ;
		try
		{
			mClass = java.lang.Class.forName("com.ms.awt.FontX") ;
		}
		catch (java.lang.ClassNotFoundException em)
		{
			mClass = null ;
		}
		if (mClass != null)
		{
			try
			{
				names = (String[])mClass.getMethod("getFontList", null).invoke(null, null) ;
			}
			catch (NoSuchMethodException em)
			{
			}
			catch (java.lang.IllegalAccessException em)
			{
			}
			catch (InvocationTargetException em)
			{
			}
			catch (java.lang.NullPointerException em)
			{
			}
		}
		if (names != null)
		{
			return names ;
		}
		try
		{
			mClass = java.lang.Class.forName("java.awt.Toolkit") ;
		}
		catch (java.lang.ClassNotFoundException em)
		{
			mClass = null ;
		}
		if (mClass != null)
		{
			try
			{
				java.lang.Object mObject = mClass.getMethod("getDefaultToolkit", null).invoke(null, null) ;
				names = (String[])mClass.getMethod("getFontList", null).invoke(mObject, null) ;
			}
			catch (java.lang.NoSuchMethodException em)
			{
			}
			catch (java.lang.IllegalAccessException em)
			{
			}
			catch (InvocationTargetException em)
			{
			}
			catch (java.lang.NullPointerException em)
			{
			}
		}
		// Only a non-empty Toolkit list is used; if it has no Courier-like name, app.fontName is
		// placed first in a new array one entry longer.
		if (names != null && names.length != 0)
		{
			if (FontTable.findCourier(names) == null)
			{
				final String[] newNamesArray = new String[names.length + 1] ;
				final String aadNameWithoutReflection = new String(app.fontName) ;
				newNamesArray[0] = aadNameWithoutReflection ;
				for (int i = 0 ; i < names.length ; i += 1)
				{
					newNamesArray[i + 1] = new String(names[i]) ;
				}
				return newNamesArray ;
			}
			return names ;
		}
		// Every source failed or was empty, so app.fontName is the only choice offered.
		final String[] stockFontList = new String[1] ;
		final String aadNameWithoutReflection = new String(app.fontName) ;
		stockFontList[0] = aadNameWithoutReflection ;
		return stockFontList ;
	}

	private FontMetrics getFontMetrics()
	{
		return this.getFontMetrics(this.fonts[current]) ;
	}

	/**
	 * A null from the emulation ends in null too, through the FileNotFoundException caught just
	 * below.
	 */
	private FontMetrics getFontMetrics(final Font font)
	{
		FontMetrics fontMetrics = null ;
		try
		{
			fontMetrics = this.app.getEmulation().getFontMetrics(font) ;
			if (fontMetrics == null)
			{
				throw new FileNotFoundException() ;
			}
		}
		catch (FileNotFoundException e)
		{
			return null ;
		}
		return fontMetrics ;
	}

	public int getHeight()
	{
		return this.getHeight(this.current) ;
	}

	/**
	 * Like getAscent(int), an index that was never loaded gives 0.
	 */
	public int getHeight(final int index)
	{
		return this.lineHeights[index] ;
	}

	public int getWidth()
	{
		return this.cellWidths[this.current] ;
	}
}
