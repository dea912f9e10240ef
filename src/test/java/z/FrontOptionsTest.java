/*
 * Walks the options menu after a first start with ENGLISH chosen. Fire flips the highlighted
 * switch and the row text follows it, and the hints choice is kept in saveData across a restart.
 * After the restart, hints are flipped back on, and a level's pause menu shows the same sound
 * switch at row 3.
 */
package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.scene.ItemListScreen;
import game.scene.LevelScreen;
import game.scene.MenuItem;

/** The sound and hints switches of Options (hints saved) and the pause menu's sound switch. */
public class FrontOptionsTest {

    @Test
    public void soundAndHintsSwitchAndHintsAreSaved() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        // ENGLISH in the language list of the first start, then OPTIONS.
        Phone.choose(0);
        Phone.choose(1);
        ItemListScreen menu = Phone.menu();
        assertEquals("SOUND: ON|HINTS: ON|LANGUAGE|", Phone.items(menu));
        // Key -5 acts as fire ('5'); three presses flip sound off, on, then off.
        Phone.key(-5, 1);
        assertFalse(Game.soundEnabled);
        Phone.key(-5, 1);
        assertTrue(Game.soundEnabled);
        Phone.key(-5, 1);
        assertFalse(Game.soundEnabled);
        assertEquals(16, ((MenuItem) menu.items.elementAt(0)).value);
        // Key -2 acts as '8' and moves the highlight down to HINTS.
        Phone.key(-2, 1);
        Phone.key(-5, 1);
        assertFalse(Phone.game.saveData.hintsOn);
        assertEquals("SOUND: OFF|HINTS: OFF|LANGUAGE|", Phone.items(menu));
        Phone.start();
        Phone.toMainMenu();
        assertFalse(Phone.game.saveData.hintsOn);
        Phone.choose(1);
        assertEquals("HINTS: OFF", ((MenuItem) Phone.menu().items.elementAt(1)).text);
        Phone.key(-2, 1);
        Phone.key(-5, 1);
        assertTrue(Phone.game.saveData.hintsOn);
        // The pause menu of a level shows the same switch.
        Phone.game.saveData.askHints = false;
        LevelScreen level = Phone.startLevel(0);
        Phone.step(20);
        // The right soft key, pressed over four steps, opens the pause menu, titled with text 3.
        Phone.key(-7, 4);
        assertTrue(level.showingMenu);
        assertEquals(Game.getString(3), level.menu.title);
        assertEquals("SOUND: OFF", ((MenuItem) level.menu.items.elementAt(3)).text);
        // Picking row 3 turns sound on and leaves the highlight there, so one more fire turns it
        // off again.
        Phone.pick(level.menu, 3);
        assertTrue(Game.soundEnabled);
        assertEquals("SOUND: ON", ((MenuItem) level.menu.items.elementAt(3)).text);
        Phone.key(-5, 1);
        assertFalse(Game.soundEnabled);
    }
}
