/*
 * Holds one rendered glyph image together with the size, position values, font, style and
 * character it was drawn for, so that GlyphCache can match a later request against it by comparing
 * those values.
 */
package ralbetro.TeemWorld.Display;

import java.awt.Image;

/**
 * An instance of cached glyph contains an image and font, colour and
 * character data.
 */
public class CachedGlyph
{

    private int width, height, x, y, font, style;
    private char character;
    private Image image;

    public CachedGlyph(Image img, int w, int h, int arrCurrent, int arr, int font, int style, char c)
    {
        image = img;
        width = w;
        height = h;
        x = arrCurrent;
        y = arr;
        this.font = font;
        this.style = style;
        character = c;
    }

    public Image getImage()
    {
        return image;
    }

    /**
     * Takes a CachedGlyph rather than an Object, so only direct calls such as GlyphCache.getGlyph
     * use it. The image is not compared. For a space, font and y are ignored: two spaces with the
     * same width, height, x and style match even in different fonts.
     */
    public boolean equals(CachedGlyph ei)
    {
        return ei.character == character
                && ei.style == style
                && ei.width == width
                && ei.height == height
                && ei.x == x
                && (character == ' '
                || (ei.font == font && ei.y == y));
    }
}
