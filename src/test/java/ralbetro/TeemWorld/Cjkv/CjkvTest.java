package ralbetro.TeemWorld.Cjkv;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import org.junit.BeforeClass;
import org.junit.Test;

import ralbetro.TeemWorld.TeemWorldApp;

/** The charset manager as the canvas creates it: host bytes to characters and back, per mode. */
public class CjkvTest {
    static TeemWorldApp app;
    static AAAY charSets;

    @BeforeClass
    public static void create() {
        app = new TeemWorldApp(new Frame());
        charSets = new AAAY(app);
    }

    static AAAX mode(int mode) {
        charSets.AA4(mode);
        assertEquals(mode, charSets.ACd());
        return charSets.ACf();
    }

    /** Checks a byte -> char -> byte round trip of a single-byte mode. */
    static void single(AAAX set, int code, int ch) {
        assertEquals(ch, set.ABr((char) code));
        assertEquals(code, set.ABs((char) ch));
    }

    @Test
    public void singleByteNational() {
        AAAX latin1 = mode(AAAY.ACP);
        assertEquals(0xE9, latin1.AB6('{', 2));     // French NRC
        assertEquals('{', latin1.AB5((char) 0xE9, 2));
        single(mode(AAAY.ACQ), 0xA4, 0x20AC);       // Latin-9 euro
        single(mode(AAAY.ACR), 0xD7, 0x152);        // DEC MCS OE
        AAAX ansi = mode(AAAY.ACO);
        single(ansi, 0x82, 0xE9);
        assertEquals(0x263A, ansi.ABr((char) 1));
    }

    @Test
    public void roman8And9() {
        AAAX roman8 = mode(AAAY.ACS);
        single(roman8, 0xC5, 0xE9);
        single(roman8, 0xBA, 0xA4);
        AAAX roman9 = mode(AAAY.ACT);
        single(roman9, 0xBA, 0x20AC);
        single(roman9, 0xFE, 0xB1);
    }

    @Test
    public void doubleByteTables() {
        int[][] cases = {                   // mode, lead (SS3 first), trail, Unicode
            {AAAY.ACU, 0x82, 0xA0, 0x3042},  // Shift-JIS (JDK)
            {AAAY.ACV, 0xA4, 0x40, 0x4E00},  // Big5 (.abs)
            {AAAY.ACW, 0xA4, 0x40, 0x4E00},  // Hong Kong Big5 (.abs)
            {AAAY.ACX, 0xA4, 0xA2, 0x3042},  // EUC-JP (.txt)
            {AAAY.ACX, 0x8FB0, 0xA1, 0x4E02},
            {AAAY.ACY, 0xB0, 0xA1, 0xAC00},  // EUC-KR
            {AAAY.ACZ, 0xB0, 0xA1, 0x554A},  // GB2312
        };
        for (int[] c : cases) {
            AAAX set = mode(c[0]);
            char[] bytes = {(char) c[2], (char) (c[1] & 0xFF), (char) (c[1] >> 8)};
            assertEquals(c[3], set.AB8(bytes));
            assertEquals(c[1] << 8 | c[2], set.AB7(c[3]));
        }
    }

    @Test
    public void utf8() {
        AAAX utf8 = mode(AAAY.ACa);
        assertEquals(0x20AC, utf8.AB8(new char[] {0xE2, 0x82, 0xAC}));
        assertEquals(0xE282AC, utf8.AB7(0x20AC));
    }

    @Test
    public void missingTable() {
        AAAX set = new AAAX(app, "none.abs", "none.abs", charSets);
        assertEquals(AAAX.ACB, set.AB8(new char[] {0x40, 0xA4}));
        assertEquals(AAAX.ACC, set.AB7(0x4E00));
        assertEquals(0, new AAAS(app, "none.txt").size());
    }
}
