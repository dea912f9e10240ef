package game.scene;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font read from an .ajofont file: the phone font drawn in one colour.
 * <pre>
 * s32 colour 0xRRGGBB
 * u8  face (Font.FACE_*), u8 style (Font.STYLE_*), u8 size (Font.SIZE_*)
 * s8  lineGap, extra pixels between lines
 * </pre>
 */
public class FontLoader {

    public int lineHeight;
    public int lineGap;

    private Font font;
    private int colour;

    public static FontLoader fromBytes(byte[] data) {
        FontLoader f = new FontLoader();
        f.colour = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
        f.font = Font.getFont(data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF);
        f.lineGap = data[7];
        f.lineHeight = f.font.getHeight();
        return f;
    }

    /** Draws one line; the anchor is a Graphics anchor of the text box (VCENTER allowed). */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= font.stringWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= font.stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the text wrapped to width w. Lines sit at the left, the centre or the right of x..x+w.
     * The block starts at y (TOP), is centred in y..y+h (VCENTER) or ends at y (BOTTOM).
     */
    public void drawWrapped(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        String[] lines = wrap(text, w);
        int pitch = lineHeight + lineGap;
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top = y + (h - lines.length * pitch + lineGap) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - lines.length * pitch + lineGap;
        }
        int lineX = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + w;
        }
        for (int i = 0; i < lines.length; i++) {
            drawString(g, lines[i], lineX, top + i * pitch, anchor & (Graphics.HCENTER | Graphics.RIGHT));
        }
    }

    public int measure(char[] text) {
        return font.charsWidth(text, 0, text.length);
    }

    /** Splits the text at line breaks and where a line would pass the width. */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int space = text.indexOf(' ', word);
                if (space < 0 || space > end) {
                    space = end;
                }
                String next = text.substring(word, space);
                if (line.length() > 0 && font.stringWidth(line + " " + next) > width) {
                    lines.addElement(line);
                    line = next;
                } else {
                    line = line.length() > 0 ? line + " " + next : next;
                }
                word = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
