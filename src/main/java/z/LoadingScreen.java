package z;

import javax.microedition.lcdui.Graphics;

import game.scene.Draw;
import game.scene.Screen;

/**
 * Runs the load steps of the next screen (5, 10, ... 95), a few per tick, with a progress bar; then
 * it stops being active and z.Game hands over to nextScreen and nextState.
 */
public class LoadingScreen extends Screen {

    public Screen nextScreen;
    public int nextState;

    private static final int FIRST_STEP = 5, LAST_STEP = 95, STEPS_PER_TICK = 7;

    /** The next step value to load. */
    private int step;

    public LoadingScreen(Game game) {
        super(game);
    }

    public void start(Screen next, int state) {
        nextScreen = next;
        nextState = state;
        step = FIRST_STEP;
        active = true;
    }

    /** The loading screen has nothing of its own to load: it draws plain shapes. */
    public void load(Graphics g, int step) {
    }

    public void release() {
    }

    public void paint(Graphics g) {
        int barWidth = 120 * (step - FIRST_STEP) / (LAST_STEP + 5 - FIRST_STEP);
        Draw.fillBackground(g, 0);
        Draw.fillRect(g, 0xFFFFFF, 43, 100, 122, 8);
        Draw.fillRect(g, 0, 44, 101, 120, 6);
        Draw.fillRect(g, 0x3C81BC, 44, 101, barWidth, 6);
    }

    public void tick(long ms) {
        for (int i = 0; (i < STEPS_PER_TICK) && (step <= LAST_STEP); i++, step += 5) {
            try {
                nextScreen.load(Game.screenGraphics, step);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (step > LAST_STEP) {
            active = false;
        }
    }
}
