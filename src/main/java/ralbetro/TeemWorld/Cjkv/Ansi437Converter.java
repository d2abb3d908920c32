package ralbetro.TeemWorld.Cjkv;

import java.nio.charset.Charset;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * PC code page 437. The upper half is the JDK's IBM437 charset. The control codes 0x01-0x1F and
 * 0x7F, which reach the screen only in this mode, show as the PC's glyphs; keys are never mapped
 * back to them.
 */
public class Ansi437Converter extends CharacterSet {
    private static final String GLYPHS =
        "\0\u263A\u263B\u2665\u2666\u2663\u2660\u2022\u25D8\u25CB\u25D9\u2642\u2640\u266A\u266B\u263C" +
        "\u25BA\u25C4\u2195\u203C\u00B6\u00A7\u25AC\u21A8\u2191\u2193\u2192\u2190\u221F\u2194\u25B2\u25BC";

    /**
     * Characters of the codes 0x80-0xFF.
     */
    private String upper;

    public Ansi437Converter(TeemWorldApp app, CharacterSets handler) {
        super(app, handler);
        byte[] codes = new byte[128];
        for(int i = 0; i < codes.length; i++) codes[i] = (byte)(0x80 + i);
        upper = new String(codes, Charset.forName("IBM437"));
    }

    public char mapInput(char c) {
        if(c >= 0x80 && c <= 0xFF) return upper.charAt(c - 0x80);
        if(c > 0 && c < 0x20) return GLYPHS.charAt(c);
        if(c == 0x7F) return 0x2302;
        return c;
    }

    public char mapOutput(char c) {
        int i;
        if(c >= 0x80 && (i = upper.indexOf(c)) >= 0) return (char)(0x80 + i);
        return c;
    }
}
