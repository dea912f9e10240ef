package game.scene;

import javax.microedition.lcdui.Graphics;

import z.Game;

/**
 * A screen of the game: loaded in steps, then ticked and painted until it stops being active.
 * It also listens to the menus that it owns.
 */
public abstract class Screen {

    public Game game;
    /** True while the screen runs; z.Game switches screens once isActive() turns false. */
    public boolean active = true;
    public boolean paused;

    public Screen() {
    }

    public Screen(Game game) {
        this.game = game;
    }

    public abstract void load(Graphics g, int step) throws Exception;

    public abstract void release();

    public abstract void paint(Graphics g);

    public abstract void tick(long ms);

    public boolean isActive() {
        return active;
    }

    public boolean isModal() {
        return false;
    }

    /** Called by a menu when an item is chosen: the selected row and the item's value. */
    public void onItemChosen(int row, int value) {
    }

    /** Called by a menu when the selection moves. */
    public void onSelectionMoved() {
    }
}
