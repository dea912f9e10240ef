package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import game.scene.ItemListScreen;
import game.scene.LevelScreen;
import game.scene.MenuItem;
import game.scene.MenuScreen;
import game.scene.RandomUtil;
import game.scene.TextBlock;

/** Jobs 6 and 7: the arcade modes and the challenge routes, with the game's dice fixed. */
public class ModesTest {

    @Test
    public void arcadeRunsEndWithTheirResults() throws Exception {
        fresh();
        for (int mode = 1; mode <= 2; mode++) {
            dice(60, 5, 7);
            LevelScreen level = arcade(mode);
            assertEquals(mode, Game.introFrame);
            assertEquals(5, Phone.game.levelIndex);
            assertTrue(run(level, script(5), 9999));
            awaitMenu(level, 4);
            assertEquals(Game.getString(1), level.menu.title);
            assertArrayEquals(new int[] {27, 0}, values(level.menu));
            Game.SaveData save = Phone.game.saveData;
            if (mode == 1) {
                assertEquals(Phone.game.score, save.misses);
                assertEquals(save.misses, save.combo);
            } else {
                assertEquals("stars only", 3, Phone.game.score);
                assertEquals(3, save.errors);
                assertEquals(3, save.time);
            }
            Phone.pick(level.menu, 0);
            Phone.step(4);
            assertFalse(level.showingMenu);
            assertFalse(run(level, "", 9999));
            awaitMenu(level, 10 + mode);
            assertEquals(Game.getString(mode == 1 ? 1 : 96), level.menu.title);
            assertArrayEquals(new int[] {0}, values(level.menu));
            Phone.pick(level.menu, 0);
            Phone.await(MenuScreen.class, 40);
            Phone.step(9);
            assertEquals(Game.getString(0), Phone.menu().title);
        }
    }

    /** Random levels 50 to 59 belong to no campaign world; finishing one must still give results. */
    @Test
    public void arcadeLevelsPastTheCampaignGiveTheirResults() throws Exception {
        fresh();
        dice(60, 53);
        LevelScreen level = arcade(1);
        assertTrue(run(level, script(53), 9999));
        awaitMenu(level, 4);
    }

    /** NEXT LEVEL in an arcade run: the level loaded is the one numbered and played. */
    @Test
    public void arcadeNextLevelIsTheLevelShown() throws Exception {
        fresh();
        dice(60, 5, 7);
        LevelScreen level = arcade(1);
        assertTrue(run(level, script(5), 9999));
        awaitMenu(level, 4);
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertEquals(7, Phone.game.levelIndex);
    }

    @Test
    public void challengeRouteEndsAtItsFinalLevelAndOpensTheNext() throws Exception {
        fresh();
        choose(1);
        choose(1);
        assertFalse(Phone.game.saveData.musicOn);
        Phone.key(-7, 6);
        dice(6, 2, 0);
        choose(0);
        choose(2);
        ItemListScreen menu = Phone.menu();
        assertEquals(14, menu.state);
        assertEquals(Game.getString(109), menu.title);
        assertEquals(1, menu.items.size());
        Phone.pick(menu, 0);
        LevelScreen level = Phone.await(LevelScreen.class, 40);
        assertEquals(3, Game.introFrame);
        assertEquals(1, Phone.game.levelIndex);
        assertTrue(run(level, script(1), 9999));
        for (int i = 0; Phone.game.levelIndex == 1; i++) {
            assertTrue(i < 100);
            Phone.step(1);
        }
        assertEquals("final level of route 1", 50, Phone.game.levelIndex);
        assertTrue(run(level, script(50), 9999));
        awaitMenu(level, 1);
        assertEquals(Game.getString(107), text(level.menu.dialog));
        Phone.key(-5, 2);
        Phone.await(MenuScreen.class, 40);
        Phone.step(9);
        menu = Phone.menu();
        assertEquals(14, menu.state);
        assertEquals("route 2 open", 2, menu.items.size());
    }

    /** PLAY, ARCADE, then ENDLESS (mode 1) or STAR HUNT (mode 2). */
    private static LevelScreen arcade(int mode) throws Exception {
        choose(0);
        choose(1);
        assertEquals(10, Phone.menu().state);
        if (mode == 2) {
            Phone.key(-1, 2);
        }
        assertEquals(Game.getString(94 + mode), Phone.menu().title);
        Phone.key(-5, 2);
        return Phone.await(LevelScreen.class, 40);
    }

    /** Seeds the game's dice so that its next throws of 0 to bound - 1 give these numbers. */
    private static void dice(int bound, int... throwsWanted) throws Exception {
        long seed = 0;
        for (boolean found = false; !found; seed++) {
            Random random = new Random(seed);
            found = true;
            for (int i = 0; i < throwsWanted.length; i++) {
                found &= random.nextInt(bound) == throwsWanted[i];
            }
        }
        Field field = RandomUtil.class.getDeclaredField("random");
        field.setAccessible(true);
        ((Random) field.get(null)).setSeed(seed - 1);
    }

    /** A new profile in English at the main menu. */
    private static void fresh() throws Exception {
        try {
            RecordStore.deleteRecordStore("blockRunner");
        } catch (Exception e) {
            // no profile yet
        }
        Phone.start();
        Phone.toMainMenu();
        choose(0);
    }

    private static void choose(int row) throws Exception {
        Phone.pick(Phone.menu(), row);
        Phone.step(4);
    }

    private static int[] values(ItemListScreen menu) {
        int[] values = new int[menu.items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((MenuItem) menu.items.elementAt(i)).value;
        }
        return values;
    }

    private static String text(TextBlock block) throws Exception {
        Field field = TextBlock.class.getDeclaredField("text");
        field.setAccessible(true);
        return (String) field.get(block);
    }

    private static String script(int level) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                ModesTest.class.getResourceAsStream("/levels.txt")));
        String line = null;
        for (int i = 0; i <= level; i++) {
            line = in.readLine();
        }
        return line.substring(line.indexOf(':') + 1);
    }

    private static void awaitMenu(LevelScreen level, int state) throws Exception {
        for (int i = 0; !level.showingMenu || level.menu.state != state
                || Phone.game.playerSprite.direction != 0; i++) {
            assertTrue("no menu state " + state + " but " + level.menu.state, i < 100);
            Phone.step(1);
        }
    }

    /** Plays the key script (update n = countdown time n * 125 ms); true at the finish. */
    private static boolean run(LevelScreen level, String script, int stop) throws Exception {
        String keys = " " + script.trim() + " ";
        for (int i = 0; i < 3000; i++) {
            int update = LevelScreen.countdown.getElapsed() / 125;
            boolean running = !level.showingMenu && !level.dialogShown
                    && Phone.game.playerSprite.direction == 0;
            if (level.dialogShown || running && update >= stop) {
                return false;
            }
            int at = keys.indexOf(" " + update + ":");
            if (running && at >= 0) {
                Phone.game.keyPressed(keys.charAt(keys.indexOf(':', at) + 1));
            }
            Phone.step(1);
            if (level.world.player.isDying()) {
                return true;
            }
            if (level.world.player.finished) {
                return false;
            }
        }
        throw new AssertionError("the run does not end");
    }
}
