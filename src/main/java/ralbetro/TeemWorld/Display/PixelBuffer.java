package ralbetro.TeemWorld.Display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

/**
 * This class is used for performing pixel based operations on a bitmap image
 * such as scaling and pixel based drawing operations.
 */
public class PixelBuffer
    implements ImageObserver
{
  /** Graphics context for the current image */
  private Graphics graphics;

  private Image image;
  private PixelGrabber grabber;
  private Color primaryColor, secondaryColor;
  private int[] pixels;
  private int[] scaledPixels;

  /** Width of the buffer in pixels */
  private int width = 0;

  /** Height of the buffer in pixels */
  private int height = 0;

  /**
   * Create a buffer for the selected Component parent, with the selected size.
   *
   * @param   parent  container component
   * @param   width   desired buffer width in pixels
   * @param   height  desired buffer height in pixels
   */
  public PixelBuffer(Component parent,  int width, int height)
  {
    // create screen buffer big enough to hold the Image
    image = parent.createImage(width, height);

    // get graphics handle for drawing into the Image
    graphics = image.getGraphics();

    // create new array for pixels to be stored in
    pixels = new int[width * height];

    // get image pixels to work on
    grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);

    // The grabber stays bound to the array and width given here. scale() replaces the pixels
    // field, so after a scale, grabPixels fills the original array rather than the one getPixels
    // returns.
    this.width = width;
    this.height = height;
  }
  /**
   * Set the width of the buffer
   *
   * @param   width desired with in pixels
   */
  public void setWidth(int width)
  {
     // Changes only the row stride used by getPixel and setPixel. The array is not resized, so
     // width times height must stay within its length.
     this.width = width;
  }
  /**
   * Set the height of the buffer
   *
   * @param   height desired height in pixels
   */
  public void setHeight(int height)
  {
     this.height = height;
  }

  /**
   * Get the ARGB color of the selecte pixel.
   *
   * @param   x   x coordinate (colum) (0==left edge)
   * @param   y   y coordinate (row) (0==top edge)
   * @return  color  ARGB color of selected point
   */
  public int getPixel(int x, int y)
  {
    // Pixels are stored row by row: with width 80, pixel (3, 2) is element 163. No bounds are
    // checked beyond the array's own.
    return pixels[y * (width) + x];
  }

  /**
   * Set the ARGB color of the selected pixel.
   *
   * @param   x   x coordinate (colum) (0==left edge)
   * @param   y   y coordinate (row) (0==top edge)
   * @param   argb desired ARGB color
   */
  public void setPixel(int x, int y, int argb)
  {
    pixels[y * (width) + x] = argb;
  }

  /**
   * Set the AWT Color of the selected pixel.
   *
   * @param   x   x coordinate (colum) (0==left edge)
   * @param   y   y coordinate (row) (0==top edge)
   * @param   c   desired color
   */
  public void setPixel(int x, int y, Color c)
  {
    int argb = c.getRGB();
    setPixel(x, y, argb);
  }

  /**
   * Scale the image buffer to the selected size.
   *
   * @param   x   new buffer width in pixels
   * @param   y   new buffer height in pixels
   */
  public void scale(int x, int y)
  {
      int sw, sh;     // scaled position, in hundredths of a pixel
      int row, col;   // position in the new pixels
      int r;          // offset of the old pixel row
      int i = 0;      // index into the new pixels
      int widthIdx;   // horizontal scale in percent
      int heightIdx;  // vertical scale in percent

    // Only the int array is rescaled; the Image, its Graphics and the grabber keep their original
    // size.
    scaledPixels = new int[x * y];

    // Scale factors are whole percentages, truncated: 80 to 160 pixels gives 200, and 80 to 30
    // gives 37. A target under one hundredth of the source size gives 0, and the division below
    // then throws ArithmeticException.
    widthIdx = (x * 100) / width;
    heightIdx = (y * 100) / height;

    for (row = 0, sh = 0; row < y; row++, sh += 100)
    {
      // This is nearest-neighbour sampling: with a factor of 200, new row 5 reads source row 500 /
      // 200 = 2. r is the index of that row's first pixel.
      r = Math.min(sh / heightIdx, height - 1) * width;

      for (col = 0, sw = 0; col < x; col++, sw += 100)
      {
        scaledPixels[i++] = pixels[r + Math.min(sw / widthIdx, width - 1)];
      }
    }

    // activate buffer with the scaled pixels
    pixels = scaledPixels;

    // record image buffer size
    width = x;
    height = y;
  }

  /**
   * Wait until the image is fully loaded before working with it's pixels.
   *
   * @param   image   image to be loaded
   */
  public void waitForImage(Component parent, Image image)
  {
    // prepare to work with this image
    if (!parent.prepareImage(image, this))
    {
      // while the image is not ready
      while (( parent.checkImage(image, this) & (ALLBITS | ERROR | ABORT)) == 0)
      {
         // wait for the image to load
        try
        {
          // Polls every 10 ms until ALLBITS, ERROR or ABORT is reported; an interrupt ends the
          // wait and keeps the interrupt flag set. If prepareImage returns true, the wait is
          // skipped entirely.
          Thread.sleep(10);
        }
        catch (InterruptedException ie) { Thread.currentThread().interrupt(); return; }
      }
    }
  }

  /**
   * Delete the current image clearing up any associated system resources and
   * artifacts.
   *   
   * @param   image   the image to be released
   */
  public synchronized void flushImage(Image image)
  {
    if (image != null)
    {
      // Assigning null clears only this parameter; the buffer's image field is untouched.
      image.flush();
      image = null;
    }
  }


  /**
   * Get graphics context for the current image.
   *
   * @return graphics - this image graphics context
   */
  public Graphics getGraphics()
  {
    return graphics;
  }

  /**
   * Return the height of the image.
   *
   * @return height - height of loaded image
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Return the image handle to the image.
   *
   * @return image - image handle to the loaded image
   */
  public Image getImage()
  {
    return image;
  }

  /**
   * Return a pointer to the pixels of the loaded image.
   *
   * @return pixels - pointer to array of loaded image pixels
   */
  public int[] getPixels()
  {
    return pixels;
  }

  /**
   * Get the width of the image.
   *
   * @return width - width of the loaded image
   */
  public int getWidth()
  {
    return width;
  }

  /**
   * Get the pixels from inside the current image.
   */
  public boolean grabPixels(Component parent, Image image)
  {
    // make sure that the image is loaded 
    waitForImage(parent, image);

    PixelGrabber pg = grabber;
    if (image != this.image)
    {
      pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
    }

    // Waits up to 1000 ms. A timeout, an interrupt or an aborted grab each returns false.
    try
    {
      // get all pixels from the image
      if (pg.grabPixels(1000) == false)
      {
        return false;
      }
    }
    catch (InterruptedException e)
    {
      return false;
    }

    // make sure the grab was not aborted
    if ((pg.status() & ImageObserver.ABORT) != 0)
    {
      return false;
    }

    return true;
  }

  public synchronized boolean imageUpdate(Image img, int flags,
                                          int x, int y, int w, int h) {
    // no more updates needed once the image is complete, failed or aborted
    if ((flags & (ImageObserver.ALLBITS|ImageObserver.ERROR|ImageObserver.ABORT)) != 0) {
      // Returning false tells AWT to stop calling this observer for the image.
      return false;
    }
    return true;
  }

    /**
     * Draw a bitmap into the top left corner of the pixel buffer.
     *
     * @param   wide    width of the bitmap (in pixels)
     * @param   high    height of the bitmap (in pixels)
     * @param   bits    actual bit bitmap
     * @param   offset  offset into bits to start into buffer
     * @param   color   color to draw the set bits with
     * @param   spot    true to draw the bits with a light gray shadow
     */
    public void setPixels(int wide, int high, short[] bits, int offset, Color color, boolean spot)
    {

        // Entries 0 to 7 test the low byte, most significant bit first, and entries 8 to 15 test
        // the high byte in the same order. Each short is therefore one glyph row up to 16 pixels
        // wide: w = 0 tests 0x80, w = 8 tests 0x8000, and w = 15 tests 0x100. A width above 16
        // runs past the table.
        short[] mask = {(short)0x80, (short)0x40, (short)0x20, (short)0x10,
                                (short)0x08, (short)0x04, (short)0x02, (short)0x01,
                                (short)0x8000, (short)0x4000, (short)0x2000,
                                (short)0x1000, (short)0x800, (short)0x400,
                                (short)0x200, (short)0x100 };


        int h = 0;
        int w, i;

        // Reads one short per glyph row, starting at bits[offset]. Clear bits leave the existing
        // pixels as they are.
        if(!spot)
        {
            // no spot drawing,draw flat solid color font
            for (h = 0, i = offset; h < high; h++, i++)
            {
                for (w = 0; w < wide; w++)
                {
                    if((bits[i] & mask[w]) != 0)
                        setPixel(w, h, color);
                }
            }
        }
        else
        {
            // draw 3d spot characters
            for (h = high - 1, i = offset + high - 1; h >= 0; h--, i--)
            {
                for (w = wide - 1; w >= 0; w--)
                {
                    if((bits[i] & mask[w]) != 0)
                    {
                        // The loops run from bottom-right to top-left, so each gray shadow pixel,
                        // placed up and to the left, is written before that position is visited. A
                        // set bit there then paints the glyph color over the gray.
                        setPixel(w, h, color);

                        // Only the low edges need checks, because the shadow never extends right
                        // or down.
                        if(h - 1 >= 0)
                        setPixel(w, h - 1, Color.lightGray);

                        if(w - 1 >= 0)
                        setPixel(w - 1, h, Color.lightGray);

                        if(w - 1 >= 0 && h - 1 >= 0)
                        setPixel(w - 1, h - 1, Color.lightGray);

                    }
                }
            }
        }
    }
}
