/*
 * Holds one line of DisplayCell objects plus a flag word. Every cell starts as a copy of a shared
 * template cell, and the reset methods copy that template back, so changing the template object
 * changes what later resets write. Flags mark a row as tagged, locked or auto-filled;
 * DisplayScreen's scroll and shift methods leave rows with LOCK set in place.
 */
package ralbetro.TeemWorld.Display;

public class DisplayRow {
    private int flags;
    private DisplayCell[] chars;
    private int width;
    private DisplayCell cell;
    public static final int MAX_WIDTH = 256;
    public static final int WIDTH = 132;
    public static final int WIDTH80 = 80;
    public static final int LOGO = 1;
    public static final int TAG = 2;
    public static final int TAG2 = 4;
    public static final int TAG3 = 8;
    public static final int LOCK = 16;
    public static final int AUTOFILL = 32;

    public DisplayRow(int width, DisplayCell cell) {
        this.cell = cell;
        // Widths above 256 are cut to 256; smaller values, including zero, are used as given.
        if (width > MAX_WIDTH) {
            width = MAX_WIDTH;
        }
        this.init(width);
    }

    public DisplayRow(DisplayCell cell) {
        this.cell = cell;
        // Uses a fixed 134 cells, wider than both WIDTH and WIDTH80.
        this.init(134);
    }

    public boolean hasLogoFlag() {
        return (this.flags & LOGO) != 0;
    }

    public void replaceColors(int frg0, int bck0wide, int bck0, int frg1, int bck1wide, int bck1) {
        for (int i = 0; i < this.width; i++) {
            this.chars[i].replaceColors(frg0, bck0wide, bck0, frg1, bck1wide, bck1);
        }
        return;
    }

    private void init(int width) {
        this.width = width;
        this.chars = new DisplayCell[width];
        for (int i = 0; i < width; i++) {
            // Each slot gets its own copy, so editing one cell never changes another cell or the
            // template.
            this.chars[i] = new DisplayCell(this.cell);
        }
    }

    public void setChars(char dspchar) {
        for (int i = 0; i < this.width; i++) {
            this.chars[i].setChar(dspchar);
        }
    }

    public void reset() {
        this.reset(0, this.width - 1);
        // LOCK and AUTOFILL survive a reset; only the logo and tag bits are cleared.
        this.removeFlag(LOGO | TAG | TAG2 | TAG3);
    }

    public void reset(int beg, int end) {
        // Both ends are inclusive and unchecked; an index outside 0..width-1 throws.
        for (int i = beg; i <= end; i++) {
            this.chars[i].copyFrom(this.cell);
        }
    }

    public void reset(int beg, int end, DisplayCell cell) {
        // Copies the given cell once and blanks its character, so the range gets that cell's
        // colors and attributes with a space.
        DisplayCell c = new DisplayCell(cell);
        c.setChar(' ');
        for (int i = beg; i <= end; i++) {
            this.chars[i].copyFrom(c);
        }
    }

    public DisplayCell getDisplayCell(int x) {
        return this.chars[x];
    }

    public void addFlag(int flag) {
        this.flags |= flag;
    }

    public void removeFlag(int flag) {
        this.flags &= (flag ^ 0xFFFFFFFF);
    }

    public void toggleFlag(int flag) {
        this.flags ^= flag;
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean hasTag1Flag() {
        return (this.flags & 2) != 0;
    }

    public boolean hasFlag3() {
        return (this.flags & 4) != 0;
    }

    public boolean hasFlag4() {
        return (this.flags & 8) != 0;
    }

    public boolean hasFlags2To4() {
        // 14 is TAG | TAG2 | TAG3.
        return (this.flags & 14) != 0;
    }

    public boolean isLocked() {
        return (this.flags & LOCK) != 0;
    }

    public boolean hasAutoFillFlag() {
        return (this.flags & AUTOFILL) != 0;
    }

    public void setDisplayCell(int index, DisplayCell c) {
        // Stores the reference itself, so the row and the caller then share that cell.
        this.chars[index] = c;
    }

    public String getText(int beg, int len) {
        StringBuffer cmbf = new StringBuffer();
        // beg is clamped before end is computed: beg -3 with len 5 gives cells 0..4; end is then
        // capped at the last cell.
        if (beg < 0) {
            beg = 0;
        }
        int end = (beg + len) - 1;
        if (end >= this.width) {
            end = this.width - 1;
        }
        while (beg <= end) {
            cmbf.append(this.getDisplayCell(beg++).getChar());
        }
        return new String(cmbf);
    }

    public String getText(char[] terminator) {
        StringBuffer buf = new StringBuffer();
        for (int A = 0; A < this.width; A++) {
            // Only cells with attribute bit 0x10000 are collected; the terminator is added only
            // when at least one was found.
            if ((this.getDisplayCell(A).getAttributes() & 65536) != 0) {
                buf.append(this.getDisplayCell(A).getChar());
            }
        }
        if (buf.length() > 0 && terminator != null) {
            buf.append(terminator);
        }
        return new String(buf);
    }

    public int getWidth() {
        return this.width;
    }
}
