/*
 * Creates one CharacterSets for the whole class, switches its mode before each check and tests the
 * converter that the mode selects. Single-byte modes are checked as a round trip of host code to
 * Unicode and back. Double-byte cases feed the bytes into decodeSequence and compare lookupSingle
 * against the packed host code. Every test sets its own mode first, so the shared state does not
 * depend on test order.
 */
package ralbetro.TeemWorld.Cjkv;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import org.junit.BeforeClass;
import org.junit.Test;

import ralbetro.TeemWorld.TeemWorldApp;

/** The charset manager as the canvas creates it: host bytes to characters and back, per mode. */
public class CjkvTest {
    static TeemWorldApp app;
    static CharacterSets charSets;

    @BeforeClass
    public static void create() {
        // Creating a Frame throws HeadlessException when no display is available.
        app = new TeemWorldApp(new Frame());
        charSets = new CharacterSets(app);
    }

    static CharacterSet mode(int mode) {
        charSets.setMode(mode);
        // Checks that the mode was accepted before its converter is used.
        assertEquals(mode, charSets.getMode());
        return charSets.getConverter();
    }

    /** Checks a byte -> char -> byte round trip of a single-byte mode. */
    static void single(CharacterSet set, int code, int ch) {
        assertEquals(ch, set.mapInput((char) code));
        assertEquals(code, set.mapOutput((char) ch));
    }

    @Test
    public void singleByteNational() {
        CharacterSet latin1 = mode(CharacterSets.MODE_ISO_LATIN_1);
        assertEquals(0xE9, latin1.unmapChar('{', 2));     // French NRC
        assertEquals('{', latin1.mapChar((char) 0xE9, 2));
        single(mode(CharacterSets.MODE_ISO_LATIN_9), 0xA4, 0x20AC);       // Latin-9 euro
        single(mode(CharacterSets.MODE_DEC_MCS), 0xD7, 0x152);        // DEC MCS OE
        CharacterSet ansi = mode(CharacterSets.MODE_ANSI_437);
        single(ansi, 0x82, 0xE9);
        // In this mode control code 1 decodes to the white smiling face, U+263A.
        assertEquals(0x263A, ansi.mapInput((char) 1));
    }

    @Test
    public void roman8And9() {
        CharacterSet roman8 = mode(CharacterSets.MODE_ROMAN_8);
        single(roman8, 0xC5, 0xE9);
        single(roman8, 0xBA, 0xA4);
        CharacterSet roman9 = mode(CharacterSets.MODE_ROMAN_9);
        single(roman9, 0xBA, 0x20AC);
        single(roman9, 0xFE, 0xB1);
    }

    @Test
    public void doubleByteTables() {
        // Column 1 may hold two bytes: 0x8FB0 is SS3 followed by lead byte B0.
        int[][] cases = {                   // mode, lead (SS3 first), trail, Unicode
            {CharacterSets.MODE_SHIFT_JIS, 0x82, 0xA0, 0x3042},  // Shift-JIS (JDK)
            {CharacterSets.MODE_BIG5, 0xA4, 0x40, 0x4E00},  // Big5 (.abs)
            {CharacterSets.MODE_HK_BIG5, 0xA4, 0x40, 0x4E00},  // Hong Kong Big5 (.abs)
            {CharacterSets.MODE_EUC_JP, 0xA4, 0xA2, 0x3042},  // EUC-JP (.txt)
            {CharacterSets.MODE_EUC_JP, 0x8FB0, 0xA1, 0x4E02},
            {CharacterSets.MODE_EUC_KR, 0xB0, 0xA1, 0xAC00},  // EUC-KR
            {CharacterSets.MODE_GB2312, 0xB0, 0xA1, 0x554A},  // GB2312
        };
        for (int[] c : cases) {
            CharacterSet set = mode(c[0]);
            // The trail byte comes first, then the lead, then c[1] >> 8. For Big5 that gives
            // {0x40, 0xA4, 0}, and the three-byte row gives {0xA1, 0xB0, 0x8F}, whose expected
            // packed code is 0x8FB0A1.
            char[] bytes = {(char) c[2], (char) (c[1] & 0xFF), (char) (c[1] >> 8)};
            assertEquals(c[3], set.decodeSequence(bytes));
            assertEquals(c[1] << 8 | c[2], set.lookupSingle(c[3]));
        }
    }

    @Test
    public void utf8() {
        CharacterSet utf8 = mode(CharacterSets.MODE_UTF8);
        assertEquals(0x20AC, utf8.decodeSequence(new char[] {0xE2, 0x82, 0xAC}));
        // lookupSingle packs the three UTF-8 bytes E2 82 AC into 0xE282AC.
        assertEquals(0xE282AC, utf8.lookupSingle(0x20AC));
    }

    @Test
    public void missingTable() {
        // With table files that do not exist, the converter is expected to return the replacement
        // and invalid marks rather than throw.
        CharacterSet set = new CharacterSet(app, "none.abs", "none.abs", charSets);
        assertEquals(CharacterSet.REPLACEMENT_CHAR, set.decodeSequence(new char[] {0x40, 0xA4}));
        assertEquals(CharacterSet.INVALID_CHAR, set.lookupSingle(0x4E00));
        // A missing text table loads as empty.
        assertEquals(0, new DecodeTable(app, "none.txt").size());
    }
}
