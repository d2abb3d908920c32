/*
 * Keeps an off-screen AWT image plus an int pixel array stored row by row, where point (x, y) sits
 * at x + y*width. setPixels draws glyph rows into the array, resize rescales it, and grabPixels
 * fills it from an image after prepare has waited for that image to load, with this object as the
 * observer. The Graphics from getGraphics draws into the image, not into the array.
 */
package ralbetro.TeemWorld.Display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class PixelBuffer implements ImageObserver
{

	private Image image;
	private Graphics graphics;
	private PixelGrabber grabber;
	private int[] pixels;
	private int[] resized;
	private int width, height;

	private Color primaryColor, secondaryColor;

	public PixelBuffer(Component component, int w, int h)
	{
		image = component.createImage(w, h);
		graphics = image.getGraphics();

		pixels = new int[w * h];
		grabber = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);

		width = w;
		height = h;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getPixel(int x, int y)
	{
		return pixels[x + (y * width)];
	}

	public void setPixel(int x, int y, int pix)
	{
		pixels[x + (y * width)] = pix;
	}

	public void setPixel(int x, int y, Color pix)
	{
		setPixel(x, y, pix.getRGB());
	}

	/**
	 * Nearest-neighbour scaling with the scale factors kept in hundredths. For example, width 4 to
	 * w 8 gives sx 200, so px 0,100,200,300... reads source columns 0,0,1,1,2,2,3,3. The min calls
	 * clamp to the last column or row.
	 */
	public void resize(int w, int h)
	{
		int ix, iy, sx, sy;
		int origin;

		resized = new int[w * h];
		sx = (w * 100) / width;
		sy = (h * 100) / height;

		ix = iy = origin = 0;

		for (int y = 0; y < h; ++y)
		{
			// px steps in hundredths of a source pixel
			for (int x = 0, px = 0; x < w; ++x, px += 100)
			{
				resized[ix++] = pixels[origin + Math.min(px / sx, width - 1)];
			}
			iy += 100;
			// The offset is set after each row is written, so the first target row reads source
			// row 0.
			origin = Math.min(iy / sy, height - 1) * width;
		}

		pixels = resized;
		width = w;
		height = h;
	}

	public void prepare(Component component, Image image)
	{
		boolean done;

		done = component.prepareImage(image, this);
		if (!done)
		{
			int status = component.checkImage(image, this);

			// Polls every 10 ms until ALLBITS, ERROR or ABORT is reported. An interrupt ends the wait
			// and keeps the interrupt flag set.
			while ((status & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException exception)
				{
					Thread.currentThread().interrupt();
					return;
				}
				status = component.checkImage(image, this);
			}
		}
	}

	public synchronized void flush(Image image)
	{
		if (image != null)
		{
			image.flush();
			image = null;
		}
	}

	public Graphics getGraphics()
	{
		return graphics;
	}

	public int getHeight()
	{
		return height;
	}

	public Image getImage()
	{
		return image;
	}

	public int[] getPixels()
	{
		return pixels;
	}

	public int getWidth()
	{
		return width;
	}

	/**
	 * The grabber made in the constructor is reused only for this buffer's own image; any other
	 * image gets a new grabber sized to the current width and height. A one-second timeout, an
	 * interrupt or an ABORT status each return false.
	 */
	public boolean grabPixels(Component component, Image image)
	{
		prepare(component, image);
		PixelGrabber pg = grabber;
		if (image != this.image)
			pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try
		{
			if (!pg.grabPixels(1000))
				return false;
		}
		catch (InterruptedException exception)
		{
			return false;
		}
		if ((pg.status() & ImageObserver.ABORT) != 0)
			return false;
		return true;
	}

	public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
			return false;
		return true;
	}

	/**
	 * Each colorbits entry from idx on is one glyph row. msk maps columns 0..7 to bits 0x80..0x01
	 * and columns 8..15 to 0x8000..0x0100, so w may not exceed 16. Clear bits leave their pixel
	 * untouched.
	 */
	public void setPixels(int w, int h, short[] colorbits, int idx, Color c,
			boolean toggleShadow)
	{
		short msk[] =
		{
			(short)0x80, (short)0x40, (short)0x20, (short)0x10,
			(short)0x08, (short)0x04, (short)0x02, (short)0x01,
			(short)0x8000, (short)0x4000, (short)0x2000, (short)0x1000,
			(short)0x0800, (short)0x0400, (short)0x0200, (short)0x0100
		};
		if (!toggleShadow)
		{
			for (int y = 0, j = idx; y < h; ++y, ++j)
			{
				for (int x = 0; x < w; ++x)
				{
					if ((colorbits[j] & msk[x]) != 0)
					{
						setPixel(x, y, c);
					}
				}
			}
		}
		else
		{
			// The walk starts at the bottom-right corner, so a neighbour that gets gray above or
			// to the left is visited later. If that neighbour's own bit is set, it repaints itself
			// in c over the shadow.
			for (int y = h - 1, j = idx + h - 1; y >= 0; --y, --j)
			{
				for (int x = w - 1; x >= 0; --x)
				{
					if ((colorbits[j] & msk[x]) != 0)
					{
						setPixel(x, y, c);
						if (y - 1 >= 0)
						{
							setPixel(x, y - 1, Color.lightGray);
						}
						if (x - 1 >= 0)
						{
							setPixel(x - 1, y, Color.lightGray);
						}
						if ((x - 1 >= 0) && (y - 1 >= 0))
						{
							setPixel(x - 1, y - 1, Color.lightGray);
						}
					}
				}
			}
		}
	}

}
