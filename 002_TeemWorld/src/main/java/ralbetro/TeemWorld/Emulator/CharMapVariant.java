/*
 * Extends the pair-table map. ASCII input still goes through the parent tables, while non-ASCII
 * input becomes a space, becomes the marker 65535, or stays as it is. normalize separately swaps
 * five specific codes for other letters.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Variant character map.
 */
public class CharMapVariant extends CharMapTable {

    public CharMapVariant(TeemWorldApp app){
        super(app);
    };

    public char toCode(char c, int mode) {
        return super.toCode(c, mode);
    }

    public char toChar(char c, int mode) {
        // Only ASCII is sent to the parent, because the parent returns non-ASCII input unchanged
        // anyway.
        if (c < 128)
            return super.toChar(c, mode);

        switch (c) {
            case 160: c = ' '; break;
            case 255: c = ' '; break;
            case 164: /* ¤ */
            case 166: /* ¦ */
            case 172: /* ¬ */
            case 173: /* soft hyphen */
            case 174: /* ® */
            case 175: /* ¯ */
            case 180: /* ´ */
            case 184: /* ¸ */
            case 190: /* ¾ */
            case 208: /* Ð */
            case 222: /* Þ */
            case 240: /* ð */
            case 254: /* þ */
                // 65535 is the largest char value, and it is returned for every code listed in the
                // cases above.
                c = (char)65535;
                break;
            default:
                break;
        }

        return c;
    }

    public char normalize(char c) {
        if (c > 128) {
            switch (c) {
                case 215: c = 'Œ'; break;
                case 247: c = 'œ'; break;
                case 253: c = 'ÿ'; break;
                case 221: c = 'Ÿ'; break;
                case 168: c = '¤'; break;
            }
        }

        return c;
    }
}
