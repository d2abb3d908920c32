/*
 * Holds one screen position: a character, foreground and background colour numbers, an attribute
 * bit set and a font number. copyFrom and the copy constructor copy all of these field by field.
 */
package ralbetro.TeemWorld.Display;

public class DisplayCell {

  private char character;
  private byte foreground, background;
  private int attributes;
  private byte font;

  /**
   * Colours and font are narrowed to bytes without masking here, whereas setForeground and
   * setBackground keep only the low four bits (0..15).
   */
  public DisplayCell(char character, int  foreground, int background,
                     int attributes, int font) {
    this.character = character;
    this.foreground = (byte)foreground;
    this.background = (byte)background;
    this.attributes = attributes;
    this.font = (byte)font;
  }

  public DisplayCell(DisplayCell cell) {
    copyFrom(cell);
  }

  public void setForeground(int foreground) {
    this.foreground = (byte)(foreground & 0xf);
  }

  public void setBackground(int background) {
    this.background = (byte)(background & 0xf);
  }

  public int getForeground() {
    return foreground;
  }

  public int getBackground() {
    return background;
  }

  /**
   * Flips exactly the bits given; addAttributes sets bits and removeAttributes clears them.
   */
  public void toggleAttributes(int newattr) {
    attributes ^= newattr;
  }

  public void setAttributes(int newattr) {
    attributes = newattr;
  }

  public char getCharacter() {
    return character;
  }

  public int getAttributes() {
    return attributes;
  }

  /**
   * The foreground is replaced when its low four bits match the old one. Attribute bit 0x00400000
   * picks the background pair: set uses the inverse pair, clear uses the normal pair. Only low
   * four bits are compared, so 0x13 matches 0x03.
   */
  public void remapColors(int oldForegroundColor, int oldInvBackgroundColor,
                          int oldNormBackgroundColor, int newForegroundColor,
                          int newInvBackgroundColor,
                          int newNormBackgroundColor) {
    if((foreground & 0xf) == (oldForegroundColor & 0xf))
      foreground = (byte)(newForegroundColor & 0xf);
    if((attributes & 0x00400000) != 0) {
      if((background & 0xf) == (oldInvBackgroundColor & 0xf))
        background = (byte)(newInvBackgroundColor & 0xf);
    } else {
      if((background & 0xf) == (oldNormBackgroundColor & 0xf))
        background = (byte)(newNormBackgroundColor & 0xf);
    }
  }

  public void printDebug(String extra) {
    System.out.println(new StringBuffer() .append(" DisplayCell ") .append(extra)
                         .append(" dspchar=0x") .append(Integer.toString((int)character & 0xffff, 16))
                         .append(" frg=0x") .append(Integer.toString((int)foreground & 0xff, 16))
                         .append(" bck=0x") .append(Integer.toString((int)background & 0xff, 16))
                         .append(" attr=0x") .append(Integer.toString(attributes, 16))
                         .append(" font=0x") .append(Integer.toString((int)font & 0xff, 16))
                         .toString());
  }

  /**
   * Copies values rather than the reference, so lines can reset cells from one shared template
   * without aliasing it.
   */
  public void copyFrom(DisplayCell cell) {
    this.character = cell.character;
    this.foreground = cell.foreground;
    this.background = cell.background;
    this.attributes = cell.attributes;
    this.font = cell.font;
  }

  public void setCharacter(char character) {
    this.character = character;
  }

  public void addAttributes(int attr) {
    attributes |= attr;
  }

  public void removeAttributes(int attr) {
    attributes &= ~attr;
  }

  public int getFont() {
    return font;
  }

  public void setFont(int font) {
    this.font = (byte)font;
  }

//~ class DisplayCell --------------------------------------------------------
}
