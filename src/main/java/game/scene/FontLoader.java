package game.scene;

import javax.microedition.lcdui.Graphics;

/** SKELETON: a font read from an .ajofont file. */
public class FontLoader {

    public int lineHeight;
    public int lineGap;

    public static FontLoader fromBytes(byte[] data) {
        return new FontLoader();
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
    }

    public void drawWrapped(Graphics g, String text, int x, int y, int w, int h, int anchor) {
    }

    public int measure(char[] text) {
        return 0;
    }

    /** Splits the text at line breaks and where a line would pass the width. */
    public String[] wrap(String text, int width) {
        return new String[0];
    }
}
