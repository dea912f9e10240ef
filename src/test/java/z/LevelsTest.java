/*
 * Plays all 60 levels one after another from a single start, each by its key script, and asserts
 * that each run reports its level finished.
 */
package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.scene.LevelScreen;

/** Every level can be started and finished by play; the campaign levels carry three stars. */
public class LevelsTest {

    @Test
    public void everyLevelIsFinishedByItsKeyScript() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.game.saveData.askHints = false;
        Phone.game.saveData.hintsOn = false;
        for (int level = 0; level < 60; level++) {
            LevelScreen screen = Phone.startLevel(level);
            assertTrue("level " + level, Phone.run(screen, Phone.script(level), 9999, false));
            // Only levels 0 to 44 are checked for stars: three taken, and saved as 7.
            if (level < 45) {
                assertEquals("stars of level " + level, 3, Phone.game.starsTaken);
                assertEquals(7, Phone.game.saveData.levelStars[level]);
            }
        }
    }
}
