/*
 * A table-driven two-byte character set. lookupSingle maps a 16-bit code through an EncodeTable,
 * and decodeSequence maps two stored bytes through a DecodeTable; both tables are loaded from text
 * files when the object is built.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class EucKrConverter extends CharacterSet {
    private DecodeTable decodeTable;
    private EncodeTable encodeTable;

    public EucKrConverter(TeemWorldApp app, CharacterSets iAmDirty) {
        super(app, iAmDirty);

        decodeTable = new DecodeTable(app, "euckr2u.txt");
        encodeTable = new EncodeTable(app, "u2euckr.txt");
    }

    /**
     * Returns 0xfefe when there is no table or no entry for the masked code.
     */
    public int lookupSingle(int ch) {
        if (encodeTable != null) {
            Integer result = (Integer) encodeTable.get(new Integer(ch & 0xffff));
            if (result != null) {
                return result.intValue();
            }
        }
        return 0xfefe;
    }

    public int decodeSequence(char[] c) {
        if (decodeTable != null) {
            // Puts the earlier byte c[1] high, so 0xb0 followed by 0xa1 gives 0xb0a1; a miss
            // returns 0xfffd.
            int key = ((c[1] << 8) | c[0]) & 0xffffff;
            Integer result = (Integer) decodeTable.get(new Integer(key));
            if (result != null) {
                return result.intValue();
            }
        }
        return 0xfffd;
    }

    /**
     * Accepts 0xa1 through 0xfe; with isSingleByte taking 0x00 through 0x7f, bytes 0x80 through 0xa0 match
     * neither.
     */
    public boolean isLeadByte(char ch) {
        return (ch >= 0xa1 && ch <= 0xfe);
    }

    public int getWidth() {
        return 2;
    }

    public boolean isSingleByte(char ch) {
        return (ch <= 0x7f);
    }
}
