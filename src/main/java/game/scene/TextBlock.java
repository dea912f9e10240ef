package game.scene;

import javax.microedition.lcdui.Graphics;

/** Text wrapped to the width of a box; it shows the lines that fit and scrolls by whole lines. */
public class TextBlock {

    public FontLoader font;
    public int x, y, width, height;

    private String text;
    private String[] lines;
    /** Index of the top line shown. */
    private int firstLine;

    public TextBlock(FontLoader font, String text, int x, int y, int w, int h) {
        this.font = font;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        lines = font.wrap(text, width);
        firstLine = 0;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        lines = font.wrap(text, width);
        scrollLines(0);
    }

    private int visibleLines() {
        return height / (font.lineHeight + font.lineGap);
    }

    public boolean canScrollUp() {
        return firstLine > 0;
    }

    public boolean canScrollDown() {
        return firstLine + visibleLines() < lines.length;
    }

    /** Moves the text by delta lines (negative = up), no further than its first and last line. */
    public void scrollLines(int delta) {
        firstLine += delta;
        if (firstLine > lines.length - visibleLines()) {
            firstLine = lines.length - visibleLines();
        }
        if (firstLine < 0) {
            firstLine = 0;
        }
    }

    /** '2' scrolls up, '8' down. */
    public void onKey(int key) {
        if (key == '2') {
            scrollLines(-1);
        }
        if (key == '8') {
            scrollLines(1);
        }
    }

    /** Draws the visible lines from the top of the box: anchor 1 centres them, 4 aligns them left. */
    public void paint(Graphics g, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int pitch = font.lineHeight + font.lineGap;
        int lineX = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width;
        }
        int last = firstLine + visibleLines();
        for (int i = firstLine, lineY = y; (i < lines.length) && (i < last); i++, lineY += pitch) {
            font.drawString(g, lines[i], lineX, lineY, anchor | Graphics.TOP);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
