/*
 * Wraps one proportional MIDP font chosen by a small code and forwards width and height queries to
 * it: code 2 gives bold medium, 3 bold large, and any other value plain medium.
 */
import javax.microedition.lcdui.Font;

public class FontHolder {

    private char type;
    private Font font;

    public FontHolder(final char c) {
        switch (c) {       
            case 2: {
                this.type = 2;
                this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                break;
            }
            case 3: {
                this.type = 3;
                this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                break;
            }
            default: {
                this.type = 1;
                this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;
            }
        }
    }

    public int stringWidth(final String s) {
        return this.font.stringWidth(s);
    }

    public int charWidth(final char c) {
        return this.font.charWidth(c);
    }

    /**
     * Takes an end index, not a length, and converts it: begin 2 and end 5 measure the three
     * characters at 2, 3 and 4.
     */
    public int substringWidth(final String s, final int begin, final int end) {
        return this.font.substringWidth(s, begin, end - begin);
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    public Font getFont() {
        return this.font;
    }
    
}
