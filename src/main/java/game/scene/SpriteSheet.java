package game.scene;

import javax.microedition.lcdui.Graphics;

/** SKELETON: animations, frames and regions read from an .ajo file. */
public class SpriteSheet {

    public static SpriteSheet fromBytes(byte[] data, int flags) {
        return new SpriteSheet();
    }

    public static SpriteSheet load(String name, Graphics g) throws Exception {
        return fromBytes(ResourceLoader.getInstance().getBytes(name), 0);
    }

    public void drawAnimation(Graphics g, int anim, int x, int y, int time, boolean loop) {
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {
    }

    public int animationWidth(int anim) {
        return 0;
    }

    public int animationHeight(int anim) {
        return 0;
    }

    public int frameWidth(int frame) {
        return 0;
    }

    public int frameHeight(int frame) {
        return 0;
    }

    public int regionWidth(int region) {
        return 0;
    }

    public int regionHeight(int region) {
        return 0;
    }

    public int animationDuration(int anim) {
        return 0;
    }
}
