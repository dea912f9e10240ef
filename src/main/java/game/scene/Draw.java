package game.scene;

import javax.microedition.lcdui.Graphics;

/** SKELETON: drawing and geometry helpers for the 208 x 208 screen. */
public final class Draw {

    public static int scale(int perMille) {
        return perMille * 208 / 1000;
    }

    public static int lerp(int a, int b, int t) {
        return a;
    }

    public static long lerp(long a, long b, long t) {
        return a;
    }

    public static int approach(int current, int target, int step) {
        return target;
    }

    public static boolean intersects(int px, int pz, int x, int z, int w, int d) {
        return false;
    }

    public static boolean intersects(int ax, int ay, int az, int aw, int ah, int ad, int bx, int by, int bz,
            int bw, int bh, int bd) {
        return false;
    }

    public static boolean isVisible(int x, int z, int w, int d, int vx, int vz, int vw, int vd) {
        return false;
    }

    public static String formatTime(long ms, int length) {
        return "";
    }

    public static void fillRect(Graphics g, int rgb, int x, int y, int w, int h) {
    }

    public static void fillBackground(Graphics g, int rgb) {
    }

    public static void clear(Graphics g) {
    }

    public static void beginFrame(Graphics g) {
    }
}
