package game.scene;

import javax.microedition.lcdui.Graphics;

/** One animation of a sheet at a fixed place, with its own clock. */
public class Animation {

    public int animIndex;

    private SpriteSheet sheet;
    private int x, y;
    private boolean loop;
    /** Milliseconds since the last setAnimation. */
    private int elapsed;

    public Animation(SpriteSheet sheet, int x, int y, int anim, boolean loop) {
        this.sheet = sheet;
        this.x = x;
        this.y = y;
        this.animIndex = anim;
        this.loop = loop;
    }

    /** Switches to the animation and restarts the clock. */
    public void setAnimation(int anim, boolean loop) {
        this.animIndex = anim;
        this.loop = loop;
        this.elapsed = 0;
    }

    /** Switches only to a different animation and keeps the clock. */
    public void changeAnimation(int anim, boolean loop) {
        if (anim != animIndex) {
            this.animIndex = anim;
            this.loop = loop;
        }
    }

    public void advance(long ms) {
        elapsed += ms;
    }

    public void draw(Graphics g) {
        sheet.drawAnimation(g, animIndex, x, y, elapsed, loop);
    }

    /** A one-shot animation that has run past its duration. */
    public boolean isFinished() {
        return !loop && elapsed > sheet.animationDuration(animIndex);
    }

    public int getElapsed() {
        return elapsed;
    }
}
