/*
 * Times a transition over a 208 by 208 area and draws it as filled rectangles. start sets
 * direction, style and duration and resets elapsed. advance adds frame time, and render maps
 * elapsed over duration to a 0 to 1024 progress that sets the rectangle sizes. The constructor
 * sets elapsed equal to duration, so isFinished stays false until time is added.
 */
package game.scene;

import javax.microedition.lcdui.Graphics;

public final class ScreenWipe {

    public boolean running = true;
    private long elapsed;
    public long duration;
    public int direction;
    public int style;

    public ScreenWipe() {
        duration = 1000;
        elapsed = duration;
    }

    public boolean isFinished() {
        // The comparison is strict, so at exactly duration the wipe is not finished.
        return elapsed > duration;
    }

    /**
     * Rewinds the wipe. duration becomes the divisor in render, so it must be nonzero.
     */
    public void start(int direction, int style, long duration) {
        this.direction = direction;
        this.style = style;
        this.duration = duration;
        elapsed = 0L;
    }

    public void advance(long elapsedMs) {
        elapsed += elapsedMs;
    }

    public void render(Graphics g) {
        long progress;

        // The clip is reset before the early return, so it applies even when nothing is drawn.
        g.setClip(0, 0, 208, 208);
        if (!running || (direction == 0 && isFinished()))
            return;
        // Progress is fixed point with 1024 as complete: 125 ms of a 250 ms wipe gives 512. It is
        // clamped because elapsed keeps growing after the end.
        progress = (elapsed << 10) / duration;
        if (progress > 1024L)
            progress = 1024L;
        // Direction 0 plays in reverse, from full cover to none, and draws nothing once it has
        // finished.
        if (direction == 0)
            progress = 1024L - progress;
        switch (style) {
        case 0: {
            Draw.fillRect(g, 0, 0, 0, 208, Draw.lerp(0, 208, (int) progress));
            break;
        }

        case 1: {
            // Style 1 has phases by quarter. Bars grow from the top and bottom to the middle, then
            // a one-pixel line shrinks from 208 wide to 1, then a 2 by 2 mark shows until 900,
            // then the screen is fully covered.
            if (progress < 256) {
                long t = (progress << 10) / 256;
                Draw.fillRect(g, 0, 0, 0, 208, Draw.lerp(0, 104, (int) t));
                int barHeight = Draw.lerp(0, 104, (int) t);
                Draw.fillRect(g, 0, 0, 208 - barHeight, 208, barHeight);
            } else if (progress < 512) {
                int p = Draw.lerp(208, 1, (int) (((progress - 256) << 10) / 256));
                Draw.fillRect(g, 0, 0, 0, 208, 208);
                Draw.fillRect(g, 16777215, (208 - p) >> 1, 104, p, 1);
            } else if (progress < 900) {
                Draw.fillRect(g, 0, 0, 0, 208, 208);
                Draw.fillRect(g, 16777215, 103, 103, 2, 2);
            } else {
                Draw.fillRect(g, 0, 0, 0, 208, 208);
            }
            break;
        }

        case 2: {
            // k grows to 20, the stripe spacing, so at full progress the bands leave no gaps.
            int k = Draw.lerp(0, 20, (int) progress);
            for (int row = 104; row > -k; row -= 20) {
                Draw.fillRect(g, 0, 0, row - k, 208, k);
            }
            for (int row = 104; row < 208; row += 20) {
                Draw.fillRect(g, 0, 0, row, 208, k);
            }
            break;
        }

        case 3: {
            int i = (int) Draw.lerp(0L, 104L, progress);
            int j = (int) Draw.lerp(0L, 104L, progress);
            Draw.fillRect(g, 0, 0, 0, 208, i);
            Draw.fillRect(g, 0, 0, 208 - i, 208, i);
            Draw.fillRect(g, 0, 0, 0, j, 208);
            Draw.fillRect(g, 0, 208 - j, 0, j, 208);
            break;
        }

        // Style 5 is style 4 with the progress inverted.
        case 5:
            progress = 1024L - progress;
            // fall through
        case 4: {
            int k = 104 * (int) progress / 1024;
            Draw.fillRect(g, 0, 0, 0, 208, k);
            Draw.fillRect(g, 0, 0, 208 - k, 208, k);
            break;
        }
        }
    }
}
