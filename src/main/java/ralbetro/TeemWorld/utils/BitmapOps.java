/*
 * Transforms monochrome bitmaps stored one bit per pixel, most significant bit first, with each
 * row padded to a whole number of bytes. The transforms unpack the bytes into one int per pixel
 * with unpack, map pixels into a new int array, and pack the result with pack; set pixels are
 * 0xFFFFFFFF and clear ones 0. The rotate and skew methods report the output size through
 * one-element newWidth and newHeight arrays, which callers must supply and which rotate reads back
 * when it chains two steps. Diagonal and skew results pass through fillHoles to close single-pixel
 * gaps left by the stepped mapping.
 */
package ralbetro.TeemWorld.utils;

public class BitmapOps {
    /**
     * With addBorder the source is ignored and the result is a fully set dstW by dstH bitmap.
     * Otherwise a request for the same size returns the caller's source array itself, and any
     * other size is scaled by nearest-neighbour sampling, handled separately for each axis.
     */
    public static byte[] resize(byte[] source, int width, int height, int dstW, int dstH, boolean addBorder) {
        if (addBorder) {
            int[] data = new int[dstW * dstH];

            for (int y=0; y<dstH; y++)
                for (int x=0; x<dstW; x++)
                    data[y*dstW+x] = -1;

            byte[] dst = pack(data, dstW, dstH);

            data       = null;

            return dst;
        }
        else {
            // Do we even need to resize?
            if (width == dstW && height == dstH)
                return source;

            int[] newData = new int[dstW * dstH];
            int[] data    = unpack(source, width, height);

            // The loops run over the larger of the old and new size: growing visits every output
            // row and copies source row y*height/dstH, while shrinking visits every source row and
            // writes it to row y*dstH/height. For height 2 and dstH 4, output rows 0 to 3 take
            // source rows 0, 0, 1, 1; for height 4 and dstH 2, source rows 0 to 3 go to rows 0, 0,
            // 1, 1, so the later rows 1 and 3 are the ones kept.
            int   dh = height > dstH ? height : dstH;
            int   dw = width  > dstW ? width  : dstW;

            for (int y=0; y<dh; y++) {
               int newY, oldY;

               if (dh == dstH) {
                   newY = y;
                   oldY = y * height / dstH;
               }
               else {
                   newY = y * dstH / height;
                   oldY = y;
               }

               for (int x=0; x<dw; x++) {
                   int newX, oldX;

                   if (dw == dstW) {
                       newX = x;
                       oldX = x * width / dstW;
                   }
                   else {
                       newX = x * dstW / width;
                       oldX = x;
                   }

                   newData[newY * dstW + newX] = data[oldY * width + oldX];
               }
            }

            byte[] dst = pack(newData, dstW, dstH);

            data    = null;
            newData = null;

            return dst;
        }
    }

    // Expands a 1-bit-per-pixel bitmap (rows padded to whole bytes) into one int per pixel
    public static int[] unpack(byte[] data, int width, int height) {
        int ptr  = 0;
        int mask = 0x80;

        int[] ans = new int[width * height];

        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                // (byte) 0x80 is -128, and both operands widen to int with sign extension, so the
                // test still sees the top bit; any set bit makes the pixel 0xFFFFFFFF.
                if ( (data[ptr] & (byte) mask) != 0) {
                    ans[y*width+x] = 0xFFFFFFFF;
                }

                mask >>>= 1;

                if (mask == 0) {
                    mask = 0x80;
                    ptr++;
                }
            }

            // At the end of a row whose width is not a multiple of 8, the unused low bits of the
            // last byte are skipped: for width 10 a row uses bytes 0 and 1, and the next row
            // starts at byte 2. When width is a multiple of 8, the mask wrap has already moved to
            // the next byte.
            if ((width % 8) != 0) {
                ptr++;
                mask = 0x80;
            }
        }

        mask = 0;
        ptr  = 0;
        data = null;

        return ans;
    }

    // Packs one int per pixel back into a 1-bit-per-pixel bitmap, rows padded to whole bytes
    public static byte[] pack(int[] data, int width, int height) {
        int ptr  = 0;
        int mask = 0x80;

        // Each row takes (width+7)/8 bytes, so a 10-pixel-wide, 3-row bitmap needs 6 bytes;
        // padding bits stay 0 because the array starts zeroed and only set pixels are ORed in.
        byte[] ans = new byte[((width+7)/8) * height];

        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                // Any non-zero value counts as set, not only 0xFFFFFFFF.
                if (data[y*width+x] != 0) {
                    ans[ptr] = (byte) (ans[ptr] | mask);
                }

                mask >>>= 1;

                if (mask == 0) {
                    mask = 0x80;
                    ptr++;
                }
            }

            if ((width % 8) != 0) {
                ptr++;
                mask = 0x80;
            }
        }

        mask = 0;
        ptr  = 0;
        data = null;

        return ans;
    }

    /**
     * Reads source columns from right to left, each top to bottom, and writes them as consecutive
     * output rows of height pixels, so source pixel (x, y) lands at column y of row width-1-x and
     * the rightmost column becomes the top row. The swapped sizes are stored before packing.
     */
    public static byte[] rotate90(byte[] data, int width, int height, int[] newWidth, int[] newHeight) {
        int[] unpacked = unpack(data, width, height);
        int[] newData  = new int[width*height];

        int   dptr = 0;

        for (int x=width-1; x>=0; x--) {
            for (int y=0; y<height; y++) {
                if (unpacked[y*width+x] != 0)
                    newData[dptr] = 0xFFFFFFFF;

                dptr++;
            }
        }

        newWidth[0]  = height;
        newHeight[0] = width;

        byte[] ans = pack(newData, newWidth[0], newHeight[0]);

        unpacked = null;
        newData  = null;

        return ans;
    }

    /**
     * Walks the source from the last pixel to the first while writing forward, so (x, y) moves to
     * (width-1-x, height-1-y); the size is unchanged.
     */
    public static byte[] rotate180(byte[] data, int width, int height, int[] newWidth, int[] newHeight) {
        int[] unpacked = unpack(data, width, height);
        int[] newData  = new int[width*height];

        int ptr = 0;

        for (int y=height-1; y>=0; y--) {
            for (int x=width-1; x>=0; x--) {
               if (unpacked[y*width+x] != 0)
                   newData[ptr] = 0xFFFFFFFF;

               ptr++;
            }
        }

        newWidth[0]  = width;
        newHeight[0] = height;

        byte[] ans = pack(newData, newWidth[0], newHeight[0]);

        unpacked = null;
        newData  = null;

        return ans;
    }

    /**
     * Reads columns from left to right, each bottom to top, so source pixel (x, y) lands at column
     * height-1-y of row x: the leftmost column becomes the top row, read upward.
     */
    public static byte[] rotate270(byte[] data, int width, int height, int[] newWidth, int[] newHeight) {
        int[] unpacked = unpack(data, width, height);
        int[] newData  = new int[width*height];

        int ptr = 0;

        for (int x=0; x<width; x++) {
            for (int y=height-1; y>=0; y--) {
               if (unpacked[y*width+x] != 0)
                   newData[ptr] = 0xFFFFFFFF;

               ptr++;
            }
        }

        newWidth[0]  = height;
        newHeight[0] = width;

        byte[] ans = pack(newData, newWidth[0], newHeight[0]);

        unpacked = null;
        newData  = null;

        return ans;
    }

    /**
     * Lays the bitmap out as a diamond in a square whose side is width+height, plus one if that
     * sum is even. Source pixel (x, y) goes to column x+y and row width-1+y-x, so each source row
     * climbs diagonally to the right and each next row starts one column right and one row down.
     * For a 2 by 2 input the side is 5 and the pixels land at (column, row) (0,1), (1,0), (1,2)
     * and (2,1); fillHoles then sets (1,1), whose four neighbours are all set.
     */
    public static byte[] rotateDiagonal(byte[] data, int width, int height, int[] newWidth, int[] newHeight, boolean addBorder) {
        int tWidth = width + height;
        int tHeight;

        if ((tWidth & 0x1) == 0)
            tHeight = ++tWidth;
        else
            tHeight = tWidth;

        int[] newData     = new int[tWidth*tHeight];
        int[] unpacked    = unpack(data, width, height);
        int   startWidth  = 0;
        int   currentCol  = 0;
        int   startHeight = width-1;
        int   currentRow  = width-1;

        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                // With addBorder every source position is set whatever its pixel value, so the
                // result is the solid shape of the turned rectangle.
                if ((unpacked[y*width+x] != 0) || addBorder)
                    newData[currentRow*tWidth+currentCol] = 0xFFFFFFFF;

                currentCol++;
                currentRow--;
            }

            startWidth++;
            currentCol = startWidth;

            startHeight++;
            currentRow = startHeight;
        }

        fillHoles(newData, tWidth, tHeight);

        newWidth[0]  = tWidth;
        newHeight[0] = tHeight;

        byte[] ans = pack(newData, newWidth[0], newHeight[0]);

        newData     = null;
        unpacked    = null;

        return ans;
    }

    /**
     * Shifts each row right by a growing amount into a buffer of the same height; the output width
     * depends only on the height, and pixels that would fall at or past it are dropped.
     */
    public static byte[] skew(int degrees, byte[] data, int width, int height, int[] newWidth, int[] newHeight, boolean addBorder) {
        int[] unpacked = unpack(data, width, height);
        int   skew;
        int   tHeight;
        int   tWidth;
        int[] newData;

        // For 45, the width is twice the height and the shift rises by one after every odd row, so
        // row y is shifted by y/2 rounded down: rows 0 to 4 get 0, 0, 1, 1, 2.
        if (degrees == 45) {
            tWidth  = height * 2;
            tHeight = height;

            newData = new int[tWidth*tHeight];
            skew    = 0;

            for (int y=0; y<height; y++) {
                for (int x=0; x<width; x++)
                    if ((x+skew < tWidth) && ((unpacked[y*width+x] != 0) || addBorder))
                        newData[y*tWidth+x+skew] = 0xFFFFFFFF;

                if ((y & 0x1) != 0)
                    skew++;
            }
        }
        else {
            // Any other degrees value takes this gentler slope: the width is one and a half times
            // the height and the shift rises after every third row, so for height 6 the width is 9
            // and rows 0 to 5 get shifts 0, 0, 0, 1, 1, 1.
            tWidth = height + height / 2;
            tHeight = height;
            if (tHeight > tWidth)
                tWidth = tHeight;

            newData = new int[tWidth*tHeight];
            int counter = 0;

            skew    = 0;

            for (int y=0; y<height; y++) {
                for (int x=0; x<width; x++)
                    if ((x+skew < tWidth) && ((unpacked[y*width+x] != 0) || addBorder))
                        newData[y*tWidth+x+skew] = 0xFFFFFFFF;

                counter++;
                if (counter == 3) {
                    skew++;
                    counter = 0;
                }
            }
        }

        fillHoles(newData, tWidth, tHeight);

        newWidth[0]  = tWidth;
        newHeight[0] = tHeight;

        byte[] ans = pack(newData, newWidth[0], newHeight[0]);

        newData     = null;
        unpacked    = null;

        return ans;
    }

    /**
     * Same buffers and rules as skew, but rows are visited from the bottom up, so the bottom rows
     * have no shift and the top row has the most, slanting the other way.
     */
    public static byte[] skewNegative(int degrees, byte[] data, int width, int height, int[] newWidth, int[] newHeight, boolean addBorder) {
        int[] unpacked   = unpack(data, width, height);
        int   skew;
        int   tWidth;
        int   tHeight;
        int[] newData;

        if (degrees == 45) {
            tWidth  = height * 2;
            tHeight = height;

            skew    = 0;
            newData = new int[tWidth*tHeight];

            for (int y=height-1; y>=0; y--) {
                for (int x=0; x<width; x++)
                    if ((x+skew < tWidth) && ((unpacked[y*width+x] != 0) || addBorder))
                        newData[y*tWidth+x+skew] = 0xFFFFFFFF;

                // The odd-row test uses the row's own index, so how many bottom rows share shift 0
                // depends on the height: with height 4, row 3 alone has shift 0, rows 2 and 1 have
                // 1 and row 0 has 2.
                if ((y & 0x1) != 0)
                    skew++;
            }
        }
        else {
            tWidth  = height + height / 2;
            tHeight = height;
            if (tHeight > tWidth)
                tWidth = tHeight;

            newData     = new int[tWidth*tHeight];
            int counter = 0;

            skew    = 0;

            for (int y=height-1; y>=0; y--) {
                for (int x=0; x<width; x++)
                    if ((x+skew < tWidth) && ((unpacked[y*width+x] != 0) || addBorder))
                        newData[y*tWidth+x+skew] = 0xFFFFFFFF;

                counter++;
                if (counter == 3) {
                    skew++;
                    counter = 0;
                }
            }
        }

        fillHoles(newData, tWidth, tHeight);

        newWidth[0]  = tWidth;
        newHeight[0] = tHeight;

        byte[] ans = pack(newData, newWidth[0], newHeight[0]);

        newData     = null;
        unpacked    = null;

        return ans;
    }

    /**
     * Dispatches on skewDegrees first and then on degrees; both write the same ans and size
     * arrays, and the degrees step reads the original data, so a matching degrees case replaces
     * any skew result. When neither value matches a case, the method returns null and leaves
     * newWidth and newHeight untouched. The transparent flag is passed as addBorder to the skew
     * and diagonal steps only.
     */
    public static byte[] rotate(int degrees, int skewDegrees, byte[] data, int width, int height, int[] newWidth, int[] newHeight, boolean transparent) {
        byte[] ans = null;

        switch (skewDegrees) {
            case -45:
            case -22:
               // The skew helpers compare their angle with 45 only, so 22 and -22 both take the
               // every-third-row slope.
               ans = skewNegative( -skewDegrees, data, width, height, newWidth, newHeight, transparent);
               break;

            case 45:
            case 22:
               ans = skew(skewDegrees, data, width, height, newWidth, newHeight, transparent);
               break;
        }

        // Angles 135, 225 and 315 combine a quarter, half or three-quarter turn with the diagonal
        // step, feeding the turned bitmap and its stored size into rotateDiagonal.
        switch (degrees) {
            case 45:
               ans = rotateDiagonal(data, width, height, newWidth, newHeight, transparent);
               break;

            case 90:
               ans = rotate90(data, width, height, newWidth, newHeight);
               break;

           case 135:
              // The inner rotation stores its result size before the size arguments are read
              ans = rotateDiagonal(rotate90(data, width, height, newWidth, newHeight), newWidth[0], newHeight[0], newWidth, newHeight, transparent);
              break;

           case 180:
              ans = rotate180(data, width, height, newWidth, newHeight);
              break;

          case 225:
              ans = rotateDiagonal(rotate180(data, width, height, newWidth, newHeight), newWidth[0], newHeight[0], newWidth, newHeight, transparent);
              break;

          case 270:
              ans = rotate270(data, width, height, newWidth, newHeight);
              break;

         case 315:
             ans = rotateDiagonal(rotate270(data, width, height, newWidth, newHeight), newWidth[0], newHeight[0], newWidth, newHeight, transparent);
             break;
        }

        return ans;
   }

   // Sets empty pixels whose four direct neighbours are all set
   private static void fillHoles(int[] data, int width, int height) {
       // Border rows and columns are skipped so the four neighbour indexes stay in range. The scan
       // works in place in row order, so a pixel filled earlier counts as set when the pixels to
       // its right and below are checked.
       for (int y=1; y<height-1; y++)
           for (int x=1; x<width-1; x++)
               if (data[y*width+x] == 0 &&
                   data[(y-1)*width+x] != 0 &&
                   data[(y+1)*width+x] != 0 &&
                   data[y*width+(x+1)] != 0 &&
                   data[y*width+(x-1)] != 0)
                   data[y*width+x] = 0xFFFFFFFF;
   }
}
