/*
 * Holds one screen cell: a character plus foreground, background, font and an int attribute bit
 * set. Colors and font live in bytes. The color setters keep only the low 4 bits, while the
 * constructor and setFont store the low 8 bits as given. Cells are copied field by field through
 * copyFrom and copyAttributesFrom, so callers can reuse a template cell without sharing state with
 * it.
 */
package ralbetro.TeemWorld.Display;

public class DisplayCell {
    private char character;
    private byte foreground;
    private byte background;
    private int  attributes;
    private byte font;

    public DisplayCell(char dspchar, int frg, int bck, int attr, int font) {
        this.character = dspchar;
        // The cast keeps the low 8 bits unmasked, so 200 is stored as -56 and getForeground later
        // returns -56.
        this.foreground = (byte) frg;
        this.background = (byte) bck;
        this.attributes = attr;
        this.font = (byte) font;
   }

    public DisplayCell(DisplayCell src) {
        this.copyFrom(src);
    }

    public int getForeground() {
        return (int) this.foreground;
    }
    public void setForeground(int frg) {
        // Masking to 0..15 wraps larger values, e.g. 0x1F becomes 15.
        this.foreground = (byte) (frg & 15);
    }
    public void setBackground(int bck) {
        this.background = (byte) (bck & 15);
    }
    public int getBackground() {
        return (int) this.background;
    }
    public void debugPrint(String msg) {
        // The char and each byte are masked before formatting so negative bytes print as unsigned
        // hex, e.g. -56 as c8.
        System.out.println(new StringBuffer(" DisplayCell ").append(msg).append(" dspchar=0x").append(Integer.toString(this.character & 0xFFFF, 16)).append(" frg=0x").append(Integer.toString(this.foreground & 0xFF, 16)).append(" bck=0x").append(Integer.toString(this.background & 0xFF, 16)).append(" attr=0x").append(Integer.toString(this.attributes, 16)).append(" font=0x").append(Integer.toString(this.font & 0xFF, 16)).toString());
    }

    public void copyAttributesFrom(DisplayCell src) {
        this.foreground = src.foreground;
        this.background = src.background;
        this.attributes = src.attributes;
        this.font = src.font;
    }

    public void copyFrom(DisplayCell src) {
        this.character = src.character;
        this.copyAttributesFrom(src);
    }

    public void setChar(char dspchar) {
        this.character = dspchar;
    }

    public void addAttributes(int attr) {
        this.attributes |= attr;
    }

    public void removeAttributes(int attr) {
        // XOR with all ones is the bitwise complement, so only the bits in attr are cleared.
        this.attributes &= (attr ^ 0xFFFFFFFF);
    }

    public void toggleAttributes(int attr) {
        this.attributes ^= attr;
    }

    public void setAttributes(int attr) {
        this.attributes = attr;
    }

    public char getChar() {
        return this.character;
    }

    public int getAttributes() {
        return this.attributes;
    }
    public void replaceColors(int frg0, int bck0wide, int bck0, int frg1,int bck1wide, int bck1) {
        if( (this.foreground & +0x0F) == (frg0 & +0x0F))
            this.foreground =  (byte)(frg1 & +0x0F);
        // Bit 0x400000 picks which background pair is compared: the wide pair when set, the normal
        // pair otherwise; the foreground check above runs in both cases.
        if( (this.attributes & 0x400000) != 0 ) {
            if( (this.background & +0x0F) == (bck0wide & +0x0F))
                this.background = (byte)(bck1wide & +0x0F);
        }
        else {
            if( (this.background & +0x0F) == (bck0 & +0x0F))
                this.background = (byte)(bck1 & +0x0F);
        } 
    }

    public int getFont() {
        return (int) this.font;
    }

    public void setFont(int font) {
        this.font = (byte) font;
    }
}
