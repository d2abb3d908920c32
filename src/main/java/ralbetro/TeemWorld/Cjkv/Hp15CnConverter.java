/*
 * Uses the same table-driven scheme as the other two-byte sets, with tables from hp15cn2u.txt and
 * u2hp15cn.txt. A failed lookup gives 0xfefe when encoding and 0xfffd when decoding.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class Hp15CnConverter extends CharacterSet {
    private DecodeTable decodeTable;
    private EncodeTable encodeTable;

    public Hp15CnConverter(TeemWorldApp app, CharacterSets iAmDirty) {
        super(app, iAmDirty);
        decodeTable = new DecodeTable(app, "hp15cn2u.txt");
        encodeTable = new EncodeTable(app, "u2hp15cn.txt");
    }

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
            // c[1], the earlier byte, forms the high half of the key.
            int key = ((c[1] << 8) | c[0]) & 0xffffff;
            Integer result = (Integer) decodeTable.get(new Integer(key));
            if (result != null) {
                return result.intValue();
            }
        }
        return 0xfffd;
    }

    public boolean isLeadByte(char ch) {
        // Lead bytes stop at 0xf7, so 0x80 to 0xa0 and 0xf8 to 0xff are neither lead nor single
        // bytes.
        return (ch >= 0xa1 && ch <= 0xf7);
    }

    public int getWidth() {
        return 2;
    }

    public boolean isSingleByte(char ch) {
        return (ch <= 0x7f);
    }
}
