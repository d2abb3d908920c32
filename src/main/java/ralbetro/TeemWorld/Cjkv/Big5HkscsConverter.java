/*
 * A two-byte character set whose two table file names go to the superclass; within 0x00 to 0xff,
 * only 0x80 and 0xff are neither lead nor single bytes.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class Big5HkscsConverter extends CharacterSet {

    public Big5HkscsConverter(TeemWorldApp app, CharacterSets iAmDirty) {
	super(app, "d2u950hk.abs", "u2d950hk.abs", iAmDirty);
    }

    public boolean isLeadByte(char ch) {
	return (ch >= 0x81 && ch <= 0xfe);
    }

    public int getWidth() {
	return 2;
    }

    public boolean isSingleByte(char ch) {
	return (ch <= 0x7f);
    }
}
