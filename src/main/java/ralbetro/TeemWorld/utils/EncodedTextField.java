package ralbetro.TeemWorld.utils;

import java.awt.TextField;

/**
 * Text field that can show characters in escaped form: control characters as '^' plus a character,
 * and codes from 0x80 up as '_' plus the decimal code.
 */
public class EncodedTextField extends TextField {

    public EncodedTextField(int i) { super(i); }

    public EncodedTextField(String text) { super(text); }

    public EncodedTextField(String text, int i) { super(text, i); }

    public EncodedTextField(String text, int i, boolean special) {
        super(text, i);
        // Replaces the plain text set by the constructor with its encoded form.
        if (special)
            setText(text, true);
    }

    public EncodedTextField(String text, boolean special) {
        super(text);
        if (special)
            setText(text, true);
    }

    /**
     * "^" followed by '@' to '_' becomes that character minus 64, e.g. "^M" gives 13. Any other
     * character after '^' keeps both. '_' followed by three characters that parse as an integer
     * becomes that code, e.g. "_200" gives 200. Otherwise the '_' is kept literally. A '^' or '_'
     * with too few characters after it is kept as is.
     */
    private String decode(String text) {
        // Handle null case
        if (text == null)
            return text;

        // Declare storage for answer
        StringBuffer buff = new StringBuffer();

        // Get the length
        int length = text.length();
        char cur;

        // Loop through all the characters
        for (int i = 0; i < length; ) {
            // Get the character
            cur = text.charAt(i++);

            // Check for special escape or part of escape sequence
            if (cur == '^' && i < length) {
                cur = text.charAt(i++);

                if (cur >= '@' && cur <= '_') {
                    buff.append((char) (cur - 64));
                    continue;
                } else {
                    buff.append("^" + cur);
                    continue;
                }
            }

            // Check for a decimal character escape
            if (cur == '_' && i < length - 2) {
                // Initialize the parsed integer
                int ibyte;

                // Get the integer
                try {
                    ibyte = Integer.parseInt(text.substring(i, i + 3));
                }
                catch (NumberFormatException nfe) {
                    ibyte = -1;
                }

                // Check on validity
                if (ibyte != -1) {
                    // Add the character
                    buff.append((char) ibyte);

                    // Increment pointer
                    i += 3;
                    continue;
                } else {

                    // Append the _
                    buff.append(cur);
                    continue;
                }
            }

            // Append the character
            buff.append(cur);
        }

        return buff.toString();
    }

    /**
     * Characters below space become '^' plus the character 64 higher, e.g. 13 gives "^M". Codes
     * 0x80 to 999 are written in decimal with no padding, e.g. 233 gives "_233". '^' and '_' are
     * written as "_094" and "_095". Everything else, including 127 and codes from 1000 up, passes
     * through.
     */
    private String encode(String text) {
        // Handle null case
        if (text == null)
            return text;

        // Declare storage for answer
        StringBuffer buff = new StringBuffer();

        // Get the length
        int length = text.length();
        char cur;

        // Loop through all the characters
        for (int i = 0; i < length; i++) {
            // Get the character
            cur = text.charAt(i);

            // Append the character
            if (cur < ' ')
                buff.append("^" + (char) (cur + 64));

            else if (cur == '^' || cur == '_')
                buff.append("_0" + (int) cur);

            else if (cur >= 0x80 && cur < 1000)
                buff.append("_" + (int) cur);

            else
                buff.append(cur);

        }

        return buff.toString();
    }

    public String getText(boolean special)

    {
        return ((special) ? decode(getText()) : getText());
    }

    public void setText(String text, boolean special)
    {
        // Call the ancestor
        if (special)
            setText(encode(text));
        else
            setText(text);
    }
}
