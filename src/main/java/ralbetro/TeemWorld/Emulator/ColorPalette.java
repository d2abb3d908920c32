/*
 * Holds a fixed-length array of HslColor entries, sized to 16 by default, to a requested count up
 * to 256, or to another palette's size by copying its packed values. Index reads are
 * bounds-checked against size and fall back to black, 0 or null. Entries are saved to, and checked
 * against, a provider one index at a time. The static encoders only forward to HslColor, and the
 * brightest and darkest searches read the middle byte of each packed value.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Color;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * 
 * A collection of HslColor objects.
 */

public class ColorPalette
{
	
	private TeemWorldApp app;
	/**
	 * Count of usable entries; the index checks compare against this rather than entries.length.
	 */
	private int size;
	public HslColor[] entries; 

	public static final int MAX_SIZE = 256;
	public static final int DEFAULT_SIZE = 16;

	public ColorPalette(TeemWorldApp app)
	{
		this.app = app;
		this.entries = new HslColor[DEFAULT_SIZE];
		size = DEFAULT_SIZE;
		for (int index = 0; index < size; index++)
		{
			entries[index] = new HslColor(app);
		}
	}

	public ColorPalette(TeemWorldApp tw, int size)
	{
		this.app = tw;
		if (size <= MAX_SIZE)
		{
			this.entries = new HslColor[size];
			this.size = size;
		}
		// an oversized request leaves the palette empty
		for (int index = 0; index < this.size; index++)
		{
			entries[index] = new HslColor(app);
		}
	}

	public ColorPalette(TeemWorldApp tw, ColorPalette cpIn)
	{
		this.app = tw;
		int npi = cpIn.getSize();
		this.entries = new HslColor[npi];
		for (int index = 0; index < npi; index++)
		{
			int pgbr = cpIn.getPacked(index);
			// Unpacks by mask into bits 16 to 27, bits 8 to 15 and bits 0 to 7, so 0x0A3C64
			// becomes 10, 60 and 100.
			this.entries[index] = new HslColor(tw, (pgbr & 0xFFF0000) >> 16,
					(pgbr & 0xFF00) >> 8,
					(pgbr & 0xFF));
		}
		this.size = npi;
	}

	public HslColor newEntry()
	{
		return new HslColor(app, app.getBackgroundColour());
	}

	public void reset()
	{
	}

	public boolean verifyAll(String provider)
	{
		for (int index = 0; index < size; index++)
		{
			if (!entries[index].hasOption(provider,index))
				return false;
		}
		return true;
	}

	public void copyFrom(ColorPalette cpString)
	{
	}

	public void flush()
	{
	}

	public void update()
	{
	}

	public void setColor(int iIndex, int iBuild, int jLoop, int kEnd)
	{
		if (iIndex < size)
		{
			HslColor pp = entries[iIndex];
			pp.setHsl(iBuild, jLoop, kEnd);
		}
	}

	public Color getColor(int colorIndex)
	{
		Color rc;

		// Out-of-range indexes and null slots yield black instead of throwing.
		if (colorIndex < size && colorIndex >= 0 && entries[colorIndex] != null)
			rc = entries[colorIndex].getColor();
		else
			rc = new Color(0,0,0);

		return rc;
	}

	public void save()
	{
	}

	public void saveTo(String provider)
	{
		for (int index = 0; index < size; index++)
		{
			entries[index].setOption(provider,index);
		}
	}

	public int getPacked(int iIndex)
	{
		if (iIndex >= 0 && iIndex < size)
		{
			return entries[iIndex].packHsl();
		}
		return 0;
	}

	public HslColor getEntry(int iIndex)
	{
		if (iIndex >= 0 && iIndex < size)
			return entries[iIndex];
		else
			return null;
	}

	public void setAll(ColorPalette cpSrc)
	{
		// Copies at most this palette's own size. The slots then hold the same HslColor objects as
		// cpSrc, so later changes made through either palette show in both.
		int pSize = cpSrc.getSize();
		if (pSize > size)
			pSize = size;

		for (int i = 0; i < pSize; i++)
		{
			entries[i] = cpSrc.getEntry(i);
		}
	}

	public Color getColorAt(int colorIndex, int mode)
	{
		Color rc;

		if (colorIndex < size && colorIndex >= 0 && entries[colorIndex] != null)
			rc = entries[colorIndex].invertWith(mode);
		else
			rc = new Color(0,0,0);

		return rc;
	}

	// returns -1 when even the lightest entry is below 90
	public int indexOfBrightest()
	{
		int savedLightness = 0;
		int luminIndex = 0;

		// Only bits 8 to 15 are compared, masked but not shifted, and the strict greater-than
		// keeps the first of equal entries; middle bytes 40, 95 and 95 give index 1.
		for (int i = 0,xIndex = 0; i < size; i++)
		{
			HslColor p = entries[i];
			int lightness = p.packHsl() & 0xFF00;
			if (lightness > savedLightness)
			{
				savedLightness = lightness;
				luminIndex = i;
			}
		}
		lightness: {
			// If every middle byte is 0, savedLightness stays 0 and the result is -1.
			savedLightness = (0xFF00 & savedLightness) >> 8;
			if (savedLightness < 0x5A)
			{
				luminIndex = -1;
				break lightness;
			}
		}
		return luminIndex;
	}

	// returns -1 when even the darkest entry is above 10
	public int indexOfDarkest()
	{
		// Starting at 100 in the middle byte means only entries below 100 can win. If none does,
		// luminIndex stays 0, but the 100 left here exceeds 10, which gives -1.
		int savedLightness = 0x6400;
		int luminIndex = 0;

		for (int i = 0,xIndex = 0; i < size; i++)
		{
			HslColor p = entries[i];
			int lightness = p.packHsl() & 0xFF00;
			if (lightness < savedLightness)
			{
				savedLightness = lightness;
				luminIndex = i;
			}
		}
		lightness: {
			savedLightness = (0xFF00 & savedLightness) >> 8;
			if (savedLightness > 0xA)
			{
				luminIndex = -1;
				break lightness;
			}
		}
		return luminIndex;
	}

	public static int encodeRgb(int hueIn, int satIn, int lumIn)
	{
		return HslColor.hslToArgb(hueIn,satIn,lumIn);
	}

	public static int encodeHsv(int redIn, int greenIn, int blueIn)
	{
		return HslColor.hslToRgbInt(redIn,greenIn,blueIn);
	}

	public static int encodeArgb(int redIn, int greenIn, int blueIn, int modeIn)
	{
		return HslColor.rgbToHsl(redIn,greenIn,blueIn,modeIn);
	}

	private static int encodeYcc(int redIn, int greenIn, int blueIn)
	{
		return HslColor.hueToComponent(redIn,greenIn,blueIn);
	}

	public int getSize()
	{
		return size;
	}

	public void swap(int first, int second)
	{	
		HslColor ctemp = entries[first];
		entries[first] = entries[second];
		entries[second] = ctemp;
	}

}
