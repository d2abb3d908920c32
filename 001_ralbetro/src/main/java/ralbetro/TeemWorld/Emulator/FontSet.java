/*
 * Loads one font family at point sizes 2 to 64 and, for each size, records the width of 'W', the
 * line height, the ascent and whether a run of 'W' and a run of 'i' differ in width. Construction
 * probes upward from 2 and downward from 64 to find the smallest and largest sizes that load.
 * Sizes in between are loaded lazily as searches touch them. select and findFont map a requested
 * cell height and width to a size by a recursive interpolating search, and select stores that size
 * as current. The variant getters then search relative to current and cache their answer until the
 * next select.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.FileNotFoundException;

public class FontSet {
    public static final int MIN_FONT_SIZE = 2;
    public static final int MAX_FONT_SIZE = 64;
    private String fontName;
    /**
     * Caches for the variant getters: -1 means not yet searched since the last select or init, -2
     * means the search found no exact match, and any other value is a point size.
     */
    private int scaledHeightIndex;
    private int doubleHeightIndex;
    private int scaledDoubleHeightIndex;
    private int doubleWidthIndex;
    private int doubleWidthScaledHeightIndex;
    private int doubleSizeIndex;
    private int doubleWidthDoubleHeightScaledIndex;
    /**
     * Per-size tables indexed directly by point size, so length 65 covers 0 to 64; entries 0 and 1
     * are never loaded.
     */
    Font[] fonts = new Font[65];
    int[] charWidths = new int[65];
    int[] lineHeights = new int[65];
    int[] ascents = new int[65];
    /**
     * Set when a size has been attempted, whether or not it loaded, so searches don't load it
     * again.
     */
    boolean[] loaded = new boolean[65];
    boolean[] proportional = new boolean[65];
    /**
     * Point size chosen by select; init sets it to the smallest loadable size.
     */
    private int current = -1;
    private int minIndex;
    private int maxIndex;
    /**
     * Ratio applied with integer arithmetic to the current width by the scaled variants, so 8 * 3
     * / 4 gives 6.
     */
    private int scaleNumerator;
    private int scaleDenominator;
    private boolean bold;
    private boolean italic;

    public FontSet(String fontName, int scaleNumerator, int scaleDenominator) {
        super();
        this.init(fontName, false, false, scaleNumerator, scaleDenominator);
    }

    public FontSet(String fontName, boolean bold, boolean italic, int scaleNumerator, int scaleDenominator) {
        super();
        this.init(fontName, bold, italic, scaleNumerator, scaleDenominator);
    }

    public int getCurrentHeight() {
        return this.getHeight(this.current);
    }

    private void init(String fontName, boolean bold, boolean italic, int scaleNumerator, int scaleDenominator) {
        this.bold = bold;
        this.italic = italic;
        this.fontName = fontName;
        this.scaleNumerator = scaleNumerator;
        this.scaleDenominator = scaleDenominator;
        for (int i = 0; i < this.loaded.length; ++i) {
            this.loaded[i] = false;
        }
        // find the smallest and largest sizes that can be loaded
        this.minIndex = 2;
        // Each probe loads one size; sizes between the two bounds stay unloaded until searchFont
        // reaches them.
        while (this.minIndex <= 64) {
            if (this.loadFont(this.minIndex)) break;
            ++this.minIndex;
        }
        this.maxIndex = 64;
        while (this.maxIndex >= 2) {
            if (this.loadFont(this.maxIndex)) break;
            --this.maxIndex;
        }
        // Starts at the smallest size with every variant cache marked unknown.
        this.current = this.minIndex;
        this.scaledHeightIndex = -1;
        this.doubleHeightIndex = -1;
        this.scaledDoubleHeightIndex = -1;
        this.doubleWidthIndex = -1;
        this.doubleWidthScaledHeightIndex = -1;
        this.doubleSizeIndex = -1;
        this.doubleWidthDoubleHeightScaledIndex = -1;
    }

    public void select(int height, int width) {
        int finalHeight = height;
        int old = this.current;
        // Any request larger than the biggest size in either dimension gets the biggest size, and
        // a request that fits the smallest in both gets the smallest. Only requests in between are
        // searched.
        if (finalHeight > this.lineHeights[this.maxIndex] || width > this.charWidths[this.maxIndex]) {
            this.current = this.maxIndex;
        } else if (finalHeight <= this.lineHeights[this.minIndex] && width <= this.charWidths[this.minIndex]) {
            this.current = this.minIndex;
        } else {
            this.current = this.searchFont(this.minIndex, this.maxIndex, finalHeight, width);
        }
        // Every variant is derived from the current size's metrics, so each cached answer is stale
        // once current changes.
        this.scaledHeightIndex = -1;
        this.doubleHeightIndex = -1;
        this.scaledDoubleHeightIndex = -1;
        this.doubleWidthIndex = -1;
        this.doubleWidthScaledHeightIndex = -1;
        this.doubleSizeIndex = -1;
        this.doubleWidthDoubleHeightScaledIndex = -1;
    }

    /**
     * Same choice as select, but leaves current and the variant caches untouched.
     */
    public Font findFont(int height, int width) {
        int finalHeight1 = height;
        if (finalHeight1 > this.lineHeights[this.maxIndex] || width > this.charWidths[this.maxIndex]) {
            return this.fonts[this.maxIndex];
        }
        if (finalHeight1 <= this.lineHeights[this.minIndex] && width <= this.charWidths[this.minIndex]) {
            return this.fonts[this.minIndex];
        }
        int index = this.searchFont(this.minIndex, this.maxIndex, finalHeight1, width);
        return this.fonts[index];
    }

    // Interpolates a starting size between the bounds, then narrows the range recursively.
    private int searchFont(int minIndex, int maxIndex, int heightToCompare, int widthToCompare) {
        double heightRatio;
        double xRatio;
        int testIndex;
        int direction = -1;
        // An empty or single-size range has nothing left to narrow.
        if (maxIndex <= minIndex) {
            return minIndex;
        }
        // Equal metrics at both bounds make this a double division by zero, giving infinity or NaN
        // rather than an exception. Infinity is clamped; NaN casts to 0 below.
        double dx = (double)widthToCompare - (double)this.charWidths[minIndex];
        double dy = (double)heightToCompare - (double)this.lineHeights[minIndex];
        double denominator = (double)this.charWidths[maxIndex] - (double)this.charWidths[minIndex];
        double xRatio2 = dx / denominator;
        xRatio = xRatio2;
        denominator = (double)this.lineHeights[maxIndex] - (double)this.lineHeights[minIndex];
        heightRatio = dy / denominator;
        if (heightRatio < 0.0) {
            heightRatio = 0.0;
        } else if (heightRatio > 1.0) {
            heightRatio = 1.0;
        }
        if (xRatio < 0.0) {
            xRatio = 0.0;
        } else if (xRatio > 1.0) {
            xRatio = 1.0;
        }
        // Takes the smaller of the two ratios, so the first guess leans toward the smaller size.
        // Example: bounds 2 and 64, widths 2 and 40, heights 3 and 75, request 21 wide and 30
        // high. The width ratio is 19/38 = 0.5 and the height ratio is 27/72 = 0.375. The guess is
        // 2 + (int)(62 * 0.375) = 25.
        int testIndex2 = heightRatio < xRatio ? minIndex + (int)((double)(maxIndex - minIndex) * heightRatio) : minIndex + (int)((double)(maxIndex - minIndex) * xRatio);
        // Keeps the guess strictly inside the bounds so each recursion shrinks the range.
        if (testIndex2 == minIndex) {
            ++testIndex2;
        } else if (testIndex2 == maxIndex) {
            --testIndex2;
        }
        testIndex = testIndex2;
        // Walks downward from a size that has no font. On reaching the lower bound it restarts
        // upward from the midpoint, and on reaching the upper bound it gives up with the lower
        // bound.
        while (this.fonts[testIndex] == null) {
            if (!this.loaded[testIndex] && this.loadFont(testIndex)) continue;
            testIndex += direction;
            if (testIndex == minIndex) {
                direction = 1;
                testIndex = minIndex + (maxIndex - minIndex) / 2;
            }
            if (testIndex != maxIndex) continue;
            return minIndex;
        }
        if (this.lineHeights[testIndex] == heightToCompare && this.charWidths[testIndex] == widthToCompare) {
            return testIndex;
        }
        // A guess that fits in both dimensions becomes the new lower bound, and one that is too
        // big becomes the new upper bound. The search therefore narrows toward the largest size
        // that fits, given metrics that grow with size.
        if (this.lineHeights[testIndex] <= heightToCompare && this.charWidths[testIndex] <= widthToCompare) {
            if (testIndex + 1 == maxIndex) {
                return testIndex;
            }
            return this.searchFont(testIndex, maxIndex, heightToCompare, widthToCompare);
        }
        if (minIndex + 1 == testIndex) {
            return minIndex;
        }
        return this.searchFont(minIndex, testIndex, heightToCompare, widthToCompare);
    }

    public Font getScaledHeightFont() {
        if (this.scaledHeightIndex == -2) {
            return null;
        }
        if (this.scaledHeightIndex != -1) {
            return this.fonts[this.scaledHeightIndex];
        }
        // Searches only sizes up to current. The result must match the scaled width exactly and be
        // no taller than the current line, or the cache is set to -2.
        int sw = this.charWidths[this.current] * this.scaleNumerator / this.scaleDenominator;
        this.scaledHeightIndex = this.searchFont(this.minIndex, this.current, this.lineHeights[this.current], sw);
        if (this.charWidths[this.scaledHeightIndex] != sw || this.lineHeights[this.scaledHeightIndex] > this.lineHeights[this.current]) {
            this.scaledHeightIndex = -2;
            return null;
        }
        return this.fonts[this.scaledHeightIndex];
    }

    public Font getDoubleHeightFont() {
        if (this.doubleHeightIndex == -2) {
            return null;
        }
        if (this.doubleHeightIndex != -1) {
            return this.fonts[this.doubleHeightIndex];
        }
        int sw = this.charWidths[this.current] * 2;
        // Searches the whole range for exactly twice the current width at exactly the current
        // height.
        this.doubleHeightIndex = this.searchFont(this.minIndex, this.maxIndex, this.lineHeights[this.current], sw);
        if (this.charWidths[this.doubleHeightIndex] != sw || this.lineHeights[this.doubleHeightIndex] != this.lineHeights[this.current]) {
            this.doubleHeightIndex = -2;
            return null;
        }
        return this.fonts[this.doubleHeightIndex];
    }

    public Font getScaledDoubleHeightFont() {
        if (this.scaledDoubleHeightIndex == -2) {
            return null;
        }
        if (this.scaledDoubleHeightIndex != -1) {
            return this.fonts[this.scaledDoubleHeightIndex];
        }
        // Scales before doubling, with integer division at each step: width 7 at 3/4 gives 21 / 4
        // = 5, then 10, not 10.5.
        int sw = this.charWidths[this.current] * this.scaleNumerator / this.scaleDenominator * 2;
        // Searches only from current upward, and accepts a size no taller than the current line.
        this.scaledDoubleHeightIndex = this.searchFont(this.current, this.maxIndex, this.lineHeights[this.current], sw);
        if (this.charWidths[this.scaledDoubleHeightIndex] != sw || this.lineHeights[this.scaledDoubleHeightIndex] > this.lineHeights[this.current]) {
            this.scaledDoubleHeightIndex = -2;
            return null;
        }
        return this.fonts[this.scaledDoubleHeightIndex];
    }

    public Font getDoubleWidthFont() {
        if (this.doubleWidthIndex == -2) {
            return null;
        }
        if (this.doubleWidthIndex != -1) {
            return this.fonts[this.doubleWidthIndex];
        }
        int sh = this.lineHeights[this.current] * 2;
        // Needs a size with exactly twice the current line height and the same character width.
        this.doubleWidthIndex = this.searchFont(this.current, this.maxIndex, sh, this.charWidths[this.current]);
        if (this.charWidths[this.doubleWidthIndex] != this.charWidths[this.current] || this.lineHeights[this.doubleWidthIndex] != sh) {
            this.doubleWidthIndex = -2;
            return null;
        }
        return this.fonts[this.doubleWidthIndex];
    }

    public Font getDoubleWidthScaledHeightFont() {
        if (this.doubleWidthScaledHeightIndex == -2) {
            return null;
        }
        if (this.doubleWidthScaledHeightIndex != -1) {
            return this.fonts[this.doubleWidthScaledHeightIndex];
        }
        int sh = this.lineHeights[this.current] * 2;
        int sw = this.charWidths[this.current] * this.scaleNumerator / this.scaleDenominator;
        // Needs exactly twice the height and exactly the scaled width.
        this.doubleWidthScaledHeightIndex = this.searchFont(this.current, this.maxIndex, sh, sw);
        if (this.charWidths[this.doubleWidthScaledHeightIndex] != sw || this.lineHeights[this.doubleWidthScaledHeightIndex] != sh) {
            this.doubleWidthScaledHeightIndex = -2;
            return null;
        }
        return this.fonts[this.doubleWidthScaledHeightIndex];
    }

    public Font getDoubleSizeFont() {
        if (this.doubleSizeIndex == -2) {
            return null;
        }
        if (this.doubleSizeIndex != -1) {
            return this.fonts[this.doubleSizeIndex];
        }
        int sh = this.lineHeights[this.current] * 2;
        int sw = this.charWidths[this.current] * 2;
        // Needs both metrics exactly doubled; a font whose metrics don't scale linearly yields
        // null here.
        this.doubleSizeIndex = this.searchFont(this.current, this.maxIndex, sh, sw);
        if (this.charWidths[this.doubleSizeIndex] != sw || this.lineHeights[this.doubleSizeIndex] != sh) {
            this.doubleSizeIndex = -2;
            return null;
        }
        return this.fonts[this.doubleSizeIndex];
    }

    public Font getDoubleWidthDoubleHeightScaledFont() {
        if (this.doubleWidthDoubleHeightScaledIndex == -2) {
            return null;
        }
        if (this.doubleWidthDoubleHeightScaledIndex != -1) {
            return this.fonts[this.doubleWidthDoubleHeightScaledIndex];
        }
        int sw = this.charWidths[this.current] * this.scaleNumerator / this.scaleDenominator * 2;
        int sh = this.lineHeights[this.current] * 2;
        // Needs exactly twice the height and the scaled width doubled as in
        // getScaledDoubleHeightFont.
        this.doubleWidthDoubleHeightScaledIndex = this.searchFont(this.current, this.maxIndex, sh, sw);
        if (this.charWidths[this.doubleWidthDoubleHeightScaledIndex] != sw || this.lineHeights[this.doubleWidthDoubleHeightScaledIndex] != sh) {
            this.doubleWidthDoubleHeightScaledIndex = -2;
            return null;
        }
        return this.fonts[this.doubleWidthDoubleHeightScaledIndex];
    }

    private boolean loadFont(int size) {
        // Marked before any failure return so a size that fails to load is not retried.
        this.loaded[size] = true;
        int boldFlag = this.bold ? 1 : 0;
        // The values 1 and 2 are Font.BOLD and Font.ITALIC, combined with a bitwise OR.
        int italicFlag = this.italic ? 2 : 0;
        this.fonts[size] = new Font(this.fontName, boldFlag | italicFlag, size);
        if (this.fonts[size] == null) {
            return false;
        }
        FontMetrics fm = null;
        try {
            fm = Toolkit.getDefaultToolkit().getFontMetrics(this.fonts[size]);
            if (fm == null) {
                // The exception only routes a missing metrics object to the failure return below.
                throw new FileNotFoundException();
            }
        }
        catch (FileNotFoundException fne) {
            return false;
        }
        this.charWidths[size] = fm.charWidth('W');
        // Each metric is clamped to at least 1 so no loaded size reports a zero or negative cell.
        if (this.charWidths[size] <= 0) {
            this.charWidths[size] = 1;
        }
        this.lineHeights[size] = fm.getHeight();
        if (this.lineHeights[size] <= 0) {
            this.lineHeights[size] = 1;
        }
        this.ascents[size] = fm.getAscent();
        if (this.ascents[size] <= 0) {
            this.ascents[size] = 1;
        }
        String wString = "WWWWWWWWWW";
        String iString = "iiiiiiiiii";
        int wWidth = fm.stringWidth(wString);
        int iWidth = fm.stringWidth(iString);
        // Equal widths for ten 'W' and ten 'i' mean every probed glyph has the same advance, which
        // marks the size as fixed-pitch.
        this.proportional[size] = wWidth != iWidth;
        return true;
    }

    public int getAscent() {
        return this.getAscent(this.current);
    }

    /**
     * Takes a point size, not a position in a list; sizes never loaded return 0.
     */
    public int getAscent(int whichFont) {
        return this.ascents[whichFont];
    }

    public Font getFont() {
        return this.fonts[this.current];
    }

    public int getHeight() {
        return this.getHeight(this.current);
    }

    public int getHeight(int whichFont) {
        return this.lineHeights[whichFont];
    }

    public int getWidth() {
        return this.charWidths[this.current];
    }
}
