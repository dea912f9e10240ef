package game.scene;

import javax.microedition.lcdui.Graphics;

/** Drawing and geometry helpers for the 208 x 208 screen. */
public final class Draw {

    /** Per mille of the 208-pixel screen side. */
    public static int scale(int perMille) {
        return perMille * 208 / 1000;
    }

    /** From a to b as t runs from 0 to 1024. */
    public static int lerp(int a, int b, int t) {
        return a + (b - a) * t / 1024;
    }

    public static long lerp(long a, long b, long t) {
        return a + (b - a) * t / 1024;
    }

    /** Moves current toward target by at most step, stopping exactly on target. */
    public static int approach(int current, int target, int step) {
        if (current < target) {
            return current + step > target ? target : current + step;
        }
        if (current > target) {
            return current - step < target ? target : current - step;
        }
        return target;
    }

    /** Point (px, pz) inside the rectangle x, z, w, d; edges included. */
    public static boolean intersects(int px, int pz, int x, int z, int w, int d) {
        return px >= x && px <= x + w && pz >= z && pz <= z + d;
    }

    /** Box a overlaps box b; boxes that only touch count as overlapping. */
    public static boolean intersects(int ax, int ay, int az, int aw, int ah, int ad, int bx, int by, int bz,
            int bw, int bh, int bd) {
        return ax <= bx + bw && bx <= ax + aw
                && ay <= by + bh && by <= ay + ah
                && az <= bz + bd && bz <= az + ad;
    }

    /** Rectangle x, z, w, d overlaps the view rectangle vx, vz, vw, vd. */
    public static boolean isVisible(int x, int z, int w, int d, int vx, int vz, int vw, int vd) {
        return x <= vx + vw && vx <= x + w && z <= vz + vd && vz <= z + d;
    }

    /**
     * Clock text in pairs of digits: minutes, seconds and hundredths, of which the last
     * length / 2 are shown. 6 gives "mm:ss:cc".
     */
    public static String formatTime(long ms, int length) {
        long[] parts = { ms / 60000, ms / 1000 % 60, ms / 10 % 100 };
        StringBuffer text = new StringBuffer();
        for (int i = 3 - length / 2; i < 3; i++) {
            if (text.length() > 0) {
                text.append(':');
            }
            if (parts[i] < 10) {
                text.append('0');
            }
            text.append(parts[i]);
        }
        return text.toString();
    }

    public static void fillRect(Graphics g, int rgb, int x, int y, int w, int h) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void fillBackground(Graphics g, int rgb) {
        fillRect(g, rgb, 0, 0, 208, 208);
    }

    /** Resets the clip to the screen and paints it black. */
    public static void clear(Graphics g) {
        g.setClip(0, 0, 208, 208);
        fillRect(g, 0, 0, 0, 208, 208);
    }

    /** Resets the clip to the screen; the last frame stays. */
    public static void beginFrame(Graphics g) {
        g.setClip(0, 0, 208, 208);
    }
}
