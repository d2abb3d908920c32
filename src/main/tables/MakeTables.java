/*
 * Generates the conversion tables from the JDK's charsets into the directory named by the first
 * argument. The two double-byte charsets become binary .abs pairs, and the three EUC-style
 * charsets become hex text pairs. decode and encode wrap a reused decoder and encoder and report
 * -1 for anything that is not one character or one multi-byte code. abs fills two 64K arrays
 * indexed by 16-bit code, and writeAbs then stores only the 256-entry rows that hold a real value.
 * txt prints each mapping it finds as a text line.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Makes the Cjkv conversion tables that TableLoader and TextTable read from the Fonts folder, from the
 * JDK's own charsets. The build runs it (pom.xml, generate-resources) into target/classes:
 *   java src/main/tables/MakeTables.java target/classes/ralbetro/TeemWorld/Fonts
 */
public class MakeTables {
    public static void main(String[] args) throws IOException {
        // A missing argument throws ArrayIndexOutOfBoundsException. The slash lets the table names
        // be appended directly, and mkdirs creates any missing parents while leaving an existing
        // folder alone.
        String dir = args[0] + "/";
        new java.io.File(dir).mkdirs();
        abs(dir, "00950", "x-windows-950");
        abs(dir, "950hk", "x-MS950-HKSCS");
        txt(dir, "eucjp", "EUC-JP", true);
        txt(dir, "euckr", "EUC-KR", false);
        txt(dir, "hp15cn", "GB2312", false);
    }

    /** Bytes to one BMP char, or -1 when the bytes are not exactly one character. */
    static int decode(CharsetDecoder d, byte[] b) {
        try {
            // Resetting first clears the state left by the previous call, because one decoder
            // serves the whole loop. A decoder from newDecoder reports bad input by throwing, so
            // an invalid pair lands in the catch instead of decoding to U+FFFD.
            String s = d.reset().decode(ByteBuffer.wrap(b)).toString();
            // Bytes that decode to two chars, such as two single-byte characters, are rejected
            // here.
            return s.length() == 1 ? s.charAt(0) : -1;
        } catch (CharacterCodingException e) {
            return -1;
        }
    }

    /** A char to its packed multi-byte code, or -1 when it has none. */
    static int encode(CharsetEncoder e, char c) {
        if (Character.isSurrogate(c) || !e.canEncode(c)) return -1;
        try {
            ByteBuffer b = e.reset().encode(CharBuffer.wrap(new char[] {c}));
            // Single-byte results are dropped, so only multi-byte codes are kept.
            if (b.remaining() < 2) return -1;
            int v = 0;
            while (b.hasRemaining()) v = (v << 8) | (b.get() & 0xFF);
            return v;
        } catch (CharacterCodingException x) {
            return -1;
        }
    }

    /** Two-level binary tables d2u<name>.abs and u2d<name>.abs: see TableLoader. */
    static void abs(String dir, String name, String charset) throws IOException {
        Charset cs = Charset.forName(charset);
        int[] d2u = new int[0x10000], u2d = new int[0x10000];
        // These fill values mark a code with no mapping, and writeAbs passes the same values so
        // that rows made up only of them are skipped.
        java.util.Arrays.fill(d2u, 0xFFFD);
        java.util.Arrays.fill(u2d, 0xFEFE);
        CharsetDecoder d = cs.newDecoder();
        // Lead bytes run from 0x81 to 0xFE and trail bytes from 0x40 to 0xFE, and each decodable
        // pair is stored at lead << 8 | trail.
        for (int lead = 0x81; lead <= 0xFE; lead++)
            for (int trail = 0x40; trail <= 0xFE; trail++) {
                int c = decode(d, new byte[] {(byte) lead, (byte) trail});
                if (c >= 0) d2u[lead << 8 | trail] = c;
            }
        CharsetEncoder e = cs.newEncoder();
        for (int c = 0x80; c < 0x10000; c++) {
            int v = encode(e, (char) c);
            // Entries are 16 bits wide, so codes of three or more bytes are left out.
            if (v >= 0 && v < 0x10000) u2d[c] = v;
        }
        writeAbs(dir + "d2u" + name + ".abs", d2u, 0xFFFD);
        writeAbs(dir + "u2d" + name + ".abs", u2d, 0xFEFE);
    }

    static void writeAbs(String file, int[] map, int none) throws IOException {
        // Only the first 256 bytes are filled. header[hi] holds a 1-based row number, and 0 means
        // the row is absent.
        byte[] header = new byte[512];
        java.io.ByteArrayOutputStream rows = new java.io.ByteArrayOutputStream();
        int count = 0;
        for (int hi = 0; hi < 256; hi++) {
            boolean used = false;
            for (int lo = 0; lo < 256; lo++) used |= map[hi << 8 | lo] != none;
            if (!used) continue;
            // If a 256th row were counted, this byte would wrap to 0, but the check below throws
            // before the file is opened.
            header[hi] = (byte) ++count;
            for (int lo = 0; lo < 256; lo++) {
                // Each entry takes two bytes, high byte first, so every row is 512 bytes long.
                // write keeps only the low 8 bits, which makes 0x4E00 come out as 4E 00.
                rows.write(map[hi << 8 | lo] >> 8);
                rows.write(map[hi << 8 | lo]);
            }
        }
        if (count > 255) throw new IOException(file + ": too many rows");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            rows.writeTo(out);
        }
    }

    /** Text tables <name>2u.txt and u2<name>.txt, one "0x<key> 0x<value>" pair a line: see TextTable. */
    static void txt(String dir, String name, String charset, boolean euc3) throws IOException {
        Charset cs = Charset.forName(charset);
        CharsetDecoder d = cs.newDecoder();
        // Lines end in an explicit "\n", so the output does not depend on the platform's line
        // separator.
        try (PrintStream out = new PrintStream(dir + name + "2u.txt", "US-ASCII")) {
            out.print("# " + charset + " to Unicode, from the JDK\n");
            // Lead bytes start at 0x8E. Pairs that the charset rejects add no lines.
            for (int lead = 0x8E; lead <= 0xFE; lead++)
                for (int trail = 0xA1; trail <= 0xFE; trail++) {
                    int c = decode(d, new byte[] {(byte) lead, (byte) trail});
                    // The key is at least 0x8EA1, so toHexString always writes four digits and no
                    // padding is needed.
                    if (c >= 0) out.print("0x" + Integer.toHexString(lead << 8 | trail) + " 0x" + Integer.toHexString(c) + "\n");
                }
            // euc3 sits in the loop condition, so for false the three-byte loop never runs. b1 <<
            // 8 | b2 is at least 0xA1A1, which keeps each key at six hex digits after "0x8f".
            for (int b1 = 0xA1; euc3 && b1 <= 0xFE; b1++)
                for (int b2 = 0xA1; b2 <= 0xFE; b2++) {
                    int c = decode(d, new byte[] {(byte) 0x8F, (byte) b1, (byte) b2});
                    if (c >= 0) out.print("0x8f" + Integer.toHexString(b1 << 8 | b2) + " 0x" + Integer.toHexString(c) + "\n");
                }
        }
        CharsetEncoder e = cs.newEncoder();
        try (PrintStream out = new PrintStream(dir + "u2" + name + ".txt", "US-ASCII")) {
            out.print("# Unicode to " + charset + ", from the JDK\n");
            for (int c = 0x80; c < 0x10000; c++) {
                int v = encode(e, (char) c);
                // Unlike the .abs tables, this keeps three-byte codes such as 0x8fb0a1.
                if (v >= 0) out.print("0x" + Integer.toHexString(c) + " 0x" + Integer.toHexString(v) + "\n");
            }
        }
    }
}
