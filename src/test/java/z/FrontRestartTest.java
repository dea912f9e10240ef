package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import game.scene.LevelScreen;
import game.scene.NetworkTask;

/** Stars, best score, progress and the play statistics survive a restart. */
public class FrontRestartTest {

    @Test
    public void progressAndPlayStatisticsSurviveARestart() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.game.saveData.askHints = false;
        Phone.game.saveData.hintsOn = false;
        LevelScreen level = Phone.startLevel(0);
        assertTrue(Phone.run(level, Phone.script(0), 9999, false));
        int score = Phone.game.score;
        // The results come after the finish animation; then the level is saved.
        for (int i = 0; i < 60 && !level.showingMenu; i++) {
            Phone.step(1);
        }
        assertTrue(level.showingMenu);
        byte[] stats = stats();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stats));
        assertTrue("seconds played", in.readLong() > 10);
        assertEquals("levels played", 1, in.readInt());
        assertEquals("levels finished", 1, in.readInt());
        // A restart of the program starts from an empty memory: the statistics too.
        for (String name : new String[] {"statSeconds", "statPlayed", "statFinished", "statSpare"}) {
            Field field = NetworkTask.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("statSeconds") ? (Object) 0L : (Object) 0);
        }
        Phone.start();
        Phone.toMainMenu();
        Game.SaveData saved = Phone.game.saveData;
        assertEquals(7, saved.levelStars[0]);
        assertEquals(score, saved.bestScores[0]);
        assertTrue(score > 0);
        assertEquals(score, saved.campaignScore);
        assertEquals(1, saved.worldProgress[0]);
        assertEquals(3, Phone.game.countCollected());
        assertTrue(Arrays.equals(stats, stats()));
    }

    /** The play statistics as the ranking request sends them. */
    private static byte[] stats() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NetworkTask.writeStats(new DataOutputStream(out));
        return out.toByteArray();
    }
}
