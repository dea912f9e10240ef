package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

import game.scene.LevelScreen;

/** Every level can be started and finished by play; the campaign levels carry three stars. */
public class LevelsTest {

    @Test
    public void everyLevelIsFinishedByItsKeyScript() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.game.saveData.sfxOn = false;
        Phone.game.saveData.musicOn = false;
        BufferedReader scripts = new BufferedReader(new InputStreamReader(
                LevelsTest.class.getResourceAsStream("/levels.txt")));
        for (int level = 0; level < 60; level++) {
            String line = scripts.readLine();
            LevelScreen screen = Phone.startLevel(level);
            assertTrue("level " + level, Phone.play(screen, line.substring(line.indexOf(':') + 1)));
            if (level < 45) {
                assertEquals("stars of level " + level, 3, Phone.game.bonusCount);
                assertEquals(7, Phone.game.saveData.cellFlags[level]);
            }
        }
    }

    @Test
    public void withoutInputTheRunnerDoesNotFinish() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.game.saveData.sfxOn = false;
        Phone.game.saveData.musicOn = false;
        assertFalse(Phone.play(Phone.startLevel(0), ""));
    }
}
