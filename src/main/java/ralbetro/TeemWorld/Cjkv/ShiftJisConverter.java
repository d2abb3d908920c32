package ralbetro.TeemWorld.Cjkv;

import java.nio.charset.Charset;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Japanese Shift-JIS, converted by the JDK's Shift_JIS charset: two-byte characters and the
 * one-byte katakana 0xA1-0xDF.
 */
public class ShiftJisConverter extends CharacterSet {
    private static final Charset ENCODING = Charset.forName("Shift_JIS");

    /**
     * Characters of the one-byte codes 0xA1-0xDF.
     */
    private String kana;

    public ShiftJisConverter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
        byte[] codes = new byte[0xDF - 0xA1 + 1];
        for(int i = 0; i < codes.length; i++) codes[i] = (byte)(0xA1 + i);
        kana = new String(codes, ENCODING);
    }

    /**
     * The code of a character, one or two bytes packed high byte first, or INVALID_CHAR.
     */
    public int lookupSingle(int c) {
        byte[] b = String.valueOf((char)c).getBytes(ENCODING);
        // an unmappable character comes back as '?'
        if(b.length == 2) return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
        if(b.length == 1 && (b[0] != '?' || c == '?')) return b[0] & 0xFF;
        return INVALID_CHAR;
    }

    /**
     * c[1] is the lead byte and c[0] the trailing byte; REPLACEMENT_CHAR when they are no character.
     */
    public int decodeSequence(char[] c) {
        String s = new String(new byte[] {(byte)c[1], (byte)c[0]}, ENCODING);
        if(s.length() == 1) return s.charAt(0);
        return REPLACEMENT_CHAR;
    }

    public char mapInput(char c) {
        if(c >= 0xA1 && c <= 0xDF) return kana.charAt(c - 0xA1);
        return c;
    }

    public char mapOutput(char c) {
        int i;
        if(c >= 0x80 && (i = kana.indexOf(c)) >= 0) return (char)(0xA1 + i);
        return c;
    }

    /**
     * Lead bytes 0x81-0x9F and 0xE0-0xFC.
     */
    public boolean isLeadByte(char c) {
        return (c >= 0x81 && c <= 0x9F) || (c >= 0xE0 && c <= 0xFC);
    }

    public int getWidth() {
        return 2;
    }

    /**
     * Single bytes: 0x00-0x7F and the katakana 0xA1-0xDF.
     */
    public boolean isSingleByte(char c) {
        return c <= 0x7F || (c >= 0xA1 && c <= 0xDF);
    }
}
