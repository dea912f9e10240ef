package game.scene;

import javax.microedition.lcdui.Graphics;

/** SKELETON: one animation of a sheet at a fixed place, with its own clock. */
public class Animation {

    public int animIndex;

    public Animation(SpriteSheet sheet, int x, int y, int anim, boolean loop) {
    }

    public void setAnimation(int anim, boolean loop) {
    }

    public void changeAnimation(int anim, boolean loop) {
    }

    public void advance(long ms) {
    }

    public void draw(Graphics g) {
    }

    public boolean isFinished() {
        return false;
    }

    public int getElapsed() {
        return 0;
    }
}
