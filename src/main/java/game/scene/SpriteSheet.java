package game.scene;

import javax.microedition.lcdui.Graphics;

/**
 * Animations, frames and regions read from an .ajo file. A frame is one flat shape in one
 * colour, placed at an offset from the drawing point; an animation is a list of frames, each
 * shown for a number of milliseconds; a region is a bare size.
 * <pre>
 * big-endian:
 * u16 frameCount
 *     per frame: u8 shape (0 none, 1 rectangle, 2 diamond, 3 ellipse),
 *                s16 x, s16 y (offset of the top left corner), u16 width, u16 height, s32 0xRRGGBB
 * u16 animationCount
 *     per animation: u16 stepCount, per step: u16 frame, s32 milliseconds
 * u16 regionCount
 *     per region: u16 width, u16 height
 * </pre>
 */
public class SpriteSheet {

    private int[] shape, offsetX, offsetY, width, height, colour;
    private int[][] animFrames, animTimes;
    private int[] animWidth, animHeight, animTotal;
    private int[] regionW, regionH;

    private byte[] data;
    private int pos;

    public static SpriteSheet fromBytes(byte[] data, int flags) {
        SpriteSheet s = new SpriteSheet();
        s.data = data;
        int n = s.readU16();
        s.shape = new int[n];
        s.offsetX = new int[n];
        s.offsetY = new int[n];
        s.width = new int[n];
        s.height = new int[n];
        s.colour = new int[n];
        for (int i = 0; i < n; i++) {
            s.shape[i] = s.data[s.pos++] & 0xFF;
            s.offsetX[i] = (short) s.readU16();
            s.offsetY[i] = (short) s.readU16();
            s.width[i] = s.readU16();
            s.height[i] = s.readU16();
            s.colour[i] = s.readInt();
        }
        n = s.readU16();
        s.animFrames = new int[n][];
        s.animTimes = new int[n][];
        s.animWidth = new int[n];
        s.animHeight = new int[n];
        s.animTotal = new int[n];
        for (int i = 0; i < n; i++) {
            int steps = s.readU16();
            s.animFrames[i] = new int[steps];
            s.animTimes[i] = new int[steps];
            for (int j = 0; j < steps; j++) {
                int f = s.animFrames[i][j] = s.readU16();
                s.animTimes[i][j] = s.readInt();
                s.animTotal[i] += s.animTimes[i][j];
                s.animWidth[i] = Math.max(s.animWidth[i], s.width[f]);
                s.animHeight[i] = Math.max(s.animHeight[i], s.height[f]);
            }
        }
        n = s.readU16();
        s.regionW = new int[n];
        s.regionH = new int[n];
        for (int i = 0; i < n; i++) {
            s.regionW[i] = s.readU16();
            s.regionH[i] = s.readU16();
        }
        s.data = null;
        return s;
    }

    public static SpriteSheet load(String name, Graphics g) throws Exception {
        return fromBytes(ResourceLoader.getInstance().getBytes(name), 0);
    }

    /**
     * Draws the frame shown at the given time. A looping animation wraps around; one that does
     * not loop draws nothing once the time has passed its total duration.
     */
    public void drawAnimation(Graphics g, int anim, int x, int y, int time, boolean loop) {
        int total = animTotal[anim];
        if (total <= 0) {
            return;
        }
        int t = time;
        if (loop) {
            t %= total;
            if (t < 0) {
                t += total;
            }
        } else if (t > total) {
            return;
        }
        int[] frames = animFrames[anim];
        int[] times = animTimes[anim];
        int i = 0;
        while (i < frames.length - 1 && t >= times[i]) {
            t -= times[i];
            i++;
        }
        drawFrame(g, frames[i], x, y);
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {
        int left = x + offsetX[frame], top = y + offsetY[frame], w = width[frame], h = height[frame];
        g.setColor(colour[frame]);
        switch (shape[frame]) {
            case 1:
                g.fillRect(left, top, w, h);
                break;
            case 2:
                g.fillTriangle(left, top + h / 2, left + w / 2, top, left + w, top + h / 2);
                g.fillTriangle(left, top + h / 2, left + w / 2, top + h, left + w, top + h / 2);
                break;
            case 3:
                g.fillArc(left, top, w, h, 0, 360);
                break;
        }
    }

    public int animationWidth(int anim) {
        return animWidth[anim];
    }

    public int animationHeight(int anim) {
        return animHeight[anim];
    }

    public int frameWidth(int frame) {
        return width[frame];
    }

    public int frameHeight(int frame) {
        return height[frame];
    }

    public int regionWidth(int region) {
        return regionW[region];
    }

    public int regionHeight(int region) {
        return regionH[region];
    }

    /** Total milliseconds of the animation. */
    public int animationDuration(int anim) {
        return animTotal[anim];
    }

    private int readU16() {
        int v = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
        pos += 2;
        return v;
    }

    private int readInt() {
        int v = readU16() << 16;
        return v | readU16();
    }
}
