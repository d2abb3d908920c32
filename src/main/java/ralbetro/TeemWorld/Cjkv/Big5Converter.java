/*
 * Describes Big5 for the CharacterSet superclass, which receives the two table file names: lead
 * bytes are 0x81 through 0xfe, single bytes are up to 0x7f, and the width is 2.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class Big5Converter extends CharacterSet {

    public Big5Converter(TeemWorldApp app, CharacterSets iAmDirty) {
	super(app, "d2u00950.abs", "u2d00950.abs", iAmDirty);
    }

    /**
     * Accepts 0x81 through 0xfe, the Big5 lead byte range.
     */
    public boolean isLeadByte(char ch) {
	return (ch >= 0x81 && ch <= 0xfe);
    }

    public int getWidth() {
	return 2;
    }

    /**
     * Bytes 0x80 and 0xff pass neither this test nor isLeadByte.
     */
    public boolean isSingleByte(char ch) {
	return (ch <= 0x7f);
    }
}
