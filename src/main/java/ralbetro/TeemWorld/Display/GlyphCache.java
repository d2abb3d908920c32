/*
 * Stores glyph images in 128 buckets chosen by the low seven bits of the character. Each bucket is
 * a Vector of CachedGlyph that is searched in order. addGlyph appends an entry, and getGlyph
 * returns the image of the first entry that matches all the requested values, or null.
 */
package ralbetro.TeemWorld.Display;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This cache contains images of one glyph each.
 */
public class GlyphCache
{

    private Vector[] buckets = new Vector[128];
    private Vector fallbackGlyphs;

    public Image getGlyph(int width, int height, int x, int y, int font, int style, char character)
    {
        // Characters that differ only above bit 7 share a bucket, as 'A' (0x41) and 0xC1 do;
        // CachedGlyph.equals compares the whole character, so they never match each other.
        Vector effectivelyFlatVector = buckets[character & 0x7F];
        if (effectivelyFlatVector == null)
        {
            return null;
        }
        Enumeration e = effectivelyFlatVector.elements();
        // Built with a null image only to compare against the stored entries.
        CachedGlyph probe = new CachedGlyph(null, width, height, x, y, font, style, character);
        CachedGlyph ce;
        while (e.hasMoreElements())
        {
            ce = (CachedGlyph) e.nextElement();
            if (ce.equals(probe))
            {
                return ce.getImage();
            }
        }
        return null;
    }

    public void addGlyph(Image img, int width, int height, int arrCurrent, int arr, int font, int style, char current)
    {
        int pos = current & 0x7F;
        Vector v = buckets[pos];
        if (v == null)
        {
            // The Vector starts with room for 8 entries and grows by 2 at a time.
            v = new Vector(8, 2);
            buckets[pos] = v;
        }
        // Duplicates are not checked; if two entries match, getGlyph returns the one added first.
        v.addElement(new CachedGlyph(img, width, height, arrCurrent, arr, font, style, current));
    }

}
