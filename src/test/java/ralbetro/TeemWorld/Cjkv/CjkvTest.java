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
        app = new TeemWorldApp(new Frame());
        charSets = new CharacterSets(app);
    }

    static CharacterSet mode(int mode) {
        charSets.AA4(mode);
        assertEquals(mode, charSets.ACd());
        return charSets.ACf();
    }

    /** Checks a byte -> char -> byte round trip of a single-byte mode. */
    static void single(CharacterSet set, int code, int ch) {
        assertEquals(ch, set.ABr((char) code));
        assertEquals(code, set.ABs((char) ch));
    }

    @Test
    public void singleByteNational() {
        CharacterSet latin1 = mode(CharacterSets.ACP);
        assertEquals(0xE9, latin1.AB6('{', 2));     // French NRC
        assertEquals('{', latin1.AB5((char) 0xE9, 2));
        single(mode(CharacterSets.ACQ), 0xA4, 0x20AC);       // Latin-9 euro
        single(mode(CharacterSets.ACR), 0xD7, 0x152);        // DEC MCS OE
        CharacterSet ansi = mode(CharacterSets.ACO);
        single(ansi, 0x82, 0xE9);
        assertEquals(0x263A, ansi.ABr((char) 1));
    }

    @Test
    public void roman8And9() {
        CharacterSet roman8 = mode(CharacterSets.ACS);
        single(roman8, 0xC5, 0xE9);
        single(roman8, 0xBA, 0xA4);
        CharacterSet roman9 = mode(CharacterSets.ACT);
        single(roman9, 0xBA, 0x20AC);
        single(roman9, 0xFE, 0xB1);
    }

    @Test
    public void doubleByteTables() {
        int[][] cases = {                   // mode, lead (SS3 first), trail, Unicode
            {CharacterSets.ACU, 0x82, 0xA0, 0x3042},  // Shift-JIS (JDK)
            {CharacterSets.ACV, 0xA4, 0x40, 0x4E00},  // Big5 (.abs)
            {CharacterSets.ACW, 0xA4, 0x40, 0x4E00},  // Hong Kong Big5 (.abs)
            {CharacterSets.ACX, 0xA4, 0xA2, 0x3042},  // EUC-JP (.txt)
            {CharacterSets.ACX, 0x8FB0, 0xA1, 0x4E02},
            {CharacterSets.ACY, 0xB0, 0xA1, 0xAC00},  // EUC-KR
            {CharacterSets.ACZ, 0xB0, 0xA1, 0x554A},  // GB2312
        };
        for (int[] c : cases) {
            CharacterSet set = mode(c[0]);
            char[] bytes = {(char) c[2], (char) (c[1] & 0xFF), (char) (c[1] >> 8)};
            assertEquals(c[3], set.AB8(bytes));
            assertEquals(c[1] << 8 | c[2], set.AB7(c[3]));
        }
    }

    @Test
    public void utf8() {
        CharacterSet utf8 = mode(CharacterSets.ACa);
        assertEquals(0x20AC, utf8.AB8(new char[] {0xE2, 0x82, 0xAC}));
        assertEquals(0xE282AC, utf8.AB7(0x20AC));
    }

    @Test
    public void missingTable() {
        CharacterSet set = new CharacterSet(app, "none.abs", "none.abs", charSets);
        assertEquals(CharacterSet.ACB, set.AB8(new char[] {0x40, 0xA4}));
        assertEquals(CharacterSet.ACC, set.AB7(0x4E00));
        assertEquals(0, new DecodeTable(app, "none.txt").size());
    }
}
