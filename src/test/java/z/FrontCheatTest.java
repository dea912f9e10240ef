/*
 * Checks that typing 22884646 at the world select does nothing while Mid.cheatEnabled is false,
 * and with it set turns on Game.cheatMode, opens every level with full stars and paints MODE:CHEAT
 * in cyan at the top left. Mid.cheatEnabled is static and is left set when the method ends.
 */
package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import z.playw.BlockRunner2D.Mid;

/** The world-select cheat works only when Mid.cheatEnabled is set. */
public class FrontCheatTest {

    @Test
    public void worldSelectCheatUnlocksEverythingOnlyWhenEnabled() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        // ENGLISH, PLAY, CAMPAIGN: the world select.
        Phone.choose(0);
        Phone.choose(0);
        Phone.choose(0);
        assertEquals(5, Phone.menu().state);
        typeCheat();
        assertFalse(Game.cheatMode);
        // On a fresh profile worlds 2 to 4 sit one below their first levels (15, 30, 45), so none
        // is open.
        assertArrayEquals(new int[] {0, 14, 29, 44}, Phone.game.saveData.worldProgress);
        assertEquals(0, Phone.game.countCollected());
        assertEquals(0, cheatPixels());
        Phone.key(-7, 1);
        Phone.step(8);
        Mid.cheatEnabled = true;
        Phone.choose(0);
        typeCheat();
        assertTrue(Game.cheatMode);
        // Every world's progress moves one past its last level (world 4 to 50), and levels 0 to 44
        // get 7, all three star bits.
        assertArrayEquals(new int[] {15, 30, 45, 50}, Phone.game.saveData.worldProgress);
        for (int level = 0; level < 45; level++) {
            assertEquals(7, Phone.game.saveData.levelStars[level]);
        }
        assertTrue(cheatPixels() > 0);
        // The last world opens, with all its levels.
        Phone.choose(3);
        assertEquals(2, Phone.menu().state);
        assertEquals(5, Phone.menu().items.size());
    }

    private static void typeCheat() throws Exception {
        // Per KeyPad these are up, up, down, down, left, right, left, right.
        for (char c : "22884646".toCharArray()) {
            Phone.key(c, 1);
        }
    }

    /** Pixels of the MODE:CHEAT colour at the top left, where paint writes it. */
    private static int cheatPixels() {
        int[] rgb = new int[100 * 16];
        Phone.screen.getRGB(rgb, 0, 100, 0, 0, 100, 16);
        int count = 0;
        for (int pixel : rgb) {
            // The alpha byte is masked off; 0x00FFFF is cyan.
            if ((pixel & 0xFFFFFF) == 0x00FFFF) {
                count++;
            }
        }
        return count;
    }

}
