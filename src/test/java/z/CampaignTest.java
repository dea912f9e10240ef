package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import game.scene.ItemListScreen;
import game.scene.LevelScreen;
import game.scene.MenuItem;
import game.scene.TextBlock;
import game.scene.TrackRenderer;

/** Jobs 4 and 5: the campaign menus, playing a level with its results, and their rules. */
public class CampaignTest {

    @Test
    public void campaignMenusFollowTheProgress() throws Exception {
        fresh(1);
        choose(0);
        choose(0);
        ItemListScreen menu = Phone.menu();
        assertEquals(5, menu.state);
        assertEquals(Game.getString(31) + " 1", menu.title);
        for (int world = 1; world < 4; world++) {
            Phone.key(-4, 2);
            Phone.key(-5, 6);
            assertEquals("world " + (world + 1) + " is locked", 5, Phone.menu().state);
            assertEquals(world, Phone.menu().selected);
        }
        Phone.key(-4, 2);
        Phone.key(-5, 6);
        assertEquals(2, Phone.menu().state);
        assertEquals(Game.getString(31) + " 1", Phone.menu().title);
        assertEquals(1, Phone.menu().items.size());
        // A profile with progress: five stars in world 1, levels 1 to 3 reached.
        Game.SaveData save = Phone.game.saveData;
        save.cellFlags[0] = 7;
        save.cellFlags[1] = 5;
        save.worldProgress[0] = 2;
        save.hits = 4000;
        Phone.game.saveRecords();
        Phone.start();
        Phone.toMainMenu();
        assertEquals(Game.getString(0), Phone.menu().title);
        choose(0);
        choose(0);
        assertEquals(Game.getString(5), Phone.menu().title);
        assertArrayEquals(new int[] {13, 12}, values(Phone.menu()));
        choose(0);
        assertEquals(5, Phone.menu().state);
        assertEquals(5, Phone.game.countCollectedInWorld(0));
        assertEquals(0, Phone.game.countCollectedInWorld(1));
        Phone.key(-5, 6);
        assertEquals(3, Phone.menu().items.size());
        Phone.key(-7, 6);
        Phone.key(-7, 6);
        choose(1);
        assertEquals(1, Phone.menu().state);
        assertEquals(Game.getString(12), Phone.menu().title);
        Phone.key(-5, 6);
        save = Phone.game.saveData;
        assertEquals(5, Phone.menu().state);
        assertEquals(0, Phone.game.countCollected());
        assertEquals(0, save.worldProgress[0]);
        assertEquals(0, save.hits);
        assertEquals(1, save.languageIndex);
        assertEquals(Game.readLines("langfr.dat")[12], Game.getString(12));
    }

    @Test
    public void levelFromTheListIsPlayedScoredAndSaved() throws Exception {
        LevelScreen level = firstLevel();
        int startZ = TrackRenderer.camZ;
        Phone.step(20);
        assertEquals("countdown", 0, level.world.player.state);
        assertEquals(startZ, TrackRenderer.camZ);
        String script = script(0);
        assertFalse(run(level, script, 48, false));
        assertFalse("hints question answered", Phone.game.saveData.sfxOn);
        assertNotEquals(startZ, TrackRenderer.camZ);
        int x = TrackRenderer.camX;
        assertFalse(run(level, script, 50, false));
        assertEquals("key 4 shifts the block", 2048, Math.abs(TrackRenderer.camX - x));
        assertTrue(run(level, script, 9999, false));
        Game game = Phone.game;
        assertEquals(3, game.bonusCount);
        assertEquals(game.stars, game.lives);
        assertEquals(100 * game.lives + 500 * game.bonusCount, game.score);
        awaitMenu(level, 3);
        assertEquals(Game.getString(30) + " 1", level.menu.title);
        Phone.pick(level.menu, 0);
        awaitMenu(level, 4);
        assertArrayEquals(new int[] {27, 28, 29, 0}, values(level.menu));
        assertEquals(game.score, game.saveData.cellData[0]);
        assertEquals(7, game.saveData.cellFlags[0]);
        assertEquals(1, game.saveData.worldProgress[0]);
        assertEquals(game.score, game.saveData.hits);
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertSame(level, Phone.current());
        assertFalse(level.showingMenu);
        assertEquals(1, game.levelIndex);
        assertTrue(run(level, script(1), 9999, false));
    }

    @Test
    public void pauseFallAndRetry() throws Exception {
        LevelScreen level = firstLevel();
        int startZ = TrackRenderer.camZ;
        assertFalse(run(level, "", 40, false));
        Phone.key(-7, 0);
        awaitMenu(level, 0);
        assertEquals(Game.getString(3), level.menu.title);
        assertArrayEquals(new int[] {22, 23, 29, 15, 0}, values(level.menu));
        int z = TrackRenderer.camZ;
        Phone.step(8);
        assertEquals("paused", z, TrackRenderer.camZ);
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertFalse(level.showingMenu);
        Phone.step(2);
        assertNotEquals("resumed", z, TrackRenderer.camZ);
        assertFalse(run(level, "", 9999, false));
        assertTrue(level.world.player.finished);
        awaitMenu(level, 7);
        assertEquals(Game.getString(4), level.menu.title);
        assertArrayEquals(new int[] {23, 0}, values(level.menu));
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertFalse(level.showingMenu);
        assertEquals(0, level.world.player.state);
        assertEquals(startZ, TrackRenderer.camZ);
        assertTrue(run(level, script(0), 9999, false));
    }

    @Test
    public void hintsOnLevelOneCloseWithTheirKey() throws Exception {
        LevelScreen level = firstLevel();
        int[] keys = {'4', '6', '2', '8'};
        int[] texts = {68, 103, 104, 105};
        for (int i = 0; i < keys.length; i++) {
            assertFalse(run(level, "", 9999, true));
            assertTrue(level.dialogShown);
            assertEquals(Game.replaceAll(Game.getString(texts[i]), "^", "\n"), text(level.messageBox));
            int elapsed = LevelScreen.countdown.getElapsed();
            Phone.key(keys[(i + 1) % 4], 3);
            assertTrue("a wrong key keeps the hint", level.dialogShown);
            assertEquals(elapsed, LevelScreen.countdown.getElapsed());
            Phone.key(keys[i], 1);
            assertFalse(level.dialogShown);
        }
        assertTrue(Phone.game.saveData.musicOn);
    }

    @Test
    public void multipliersTrapsAndWalls() throws Exception {
        fresh(0);
        Phone.game.saveData.sfxOn = false;
        Phone.game.saveData.musicOn = false;
        LevelScreen level = Phone.startLevel(6);
        String gains = " ";
        int score = 0;
        for (int stop = 1; !run(level, script(6), stop, false); stop++) {
            assertTrue(stop < 400);
            if (Phone.game.score != score) {
                gains += Phone.game.score - score + " ";
                score = Phone.game.score;
            }
        }
        for (String gain : new String[] {" 200 ", " 1000 ", " 300 ", " 1500 ", " 2500 "}) {
            assertTrue("x2, x3 and x5 on pieces and stars:" + gains, gains.contains(gain));
        }
        level = Phone.startLevel(8);
        assertFalse(run(level, script(8).replace("81:4 ", ""), 9999, false));
        assertEquals("trap", 4, level.world.player.state);
        awaitMenu(level, 8);
        assertEquals(Game.getString(4), level.menu.title);
        level = Phone.startLevel(1);
        assertFalse(run(level, script(1).replace("221:2", ""), 260, false));
        int z = TrackRenderer.camZ;
        assertFalse(run(level, "", 300, false));
        assertFalse("a wall does not end the run", level.world.player.finished);
        assertEquals(z, TrackRenderer.camZ);
        assertTrue(run(level, "300:2", 9999, false));
    }

    @Test
    public void worldsOpenAtTheirStarThresholds() throws Exception {
        fresh(0);
        choose(0);
        choose(0);
        Game game = Phone.game;
        int[] stars = {24, 25, 49, 50, 119, 120};
        for (int i = 0; i < stars.length; i++) {
            for (int s = 0; s < 150; s++) {
                game.saveData.cellFlags[s / 3] &= ~(1 << s % 3);
                game.saveData.cellFlags[s / 3] |= (s < stars[i] ? 1 : 0) << s % 3;
            }
            assertEquals(stars[i], game.countCollected());
            game.worldIndex = 0;
            game.saveData.worldProgress[0] = 15;
            assertEquals(i > 0, game.isWorldUnlocked(15));
            for (int world = 0; world < 4; world++) {
                while (Phone.menu().selected != world) {
                    Phone.key(-4, 2);
                }
                Phone.key(-5, 6);
                boolean open = Phone.menu().state == 2;
                assertEquals(stars[i] + " stars, world " + (world + 1), world <= (i + 1) / 2, open);
                if (open) {
                    Phone.key(-7, 6);
                }
            }
        }
    }

    @Test
    public void resultsTellWhenTheNextWorldOpens() throws Exception {
        fresh(0);
        Game.SaveData save = Phone.game.saveData;
        save.sfxOn = false;
        save.musicOn = false;
        for (int s = 3; s < 25; s++) {
            save.cellFlags[s / 3] |= 1 << s % 3;
        }
        save.worldProgress[0] = 9;
        LevelScreen level = Phone.startLevel(0);
        assertTrue(run(level, script(0), 9999, false));
        awaitMenu(level, 1);
        assertEquals(Game.replaceAll(Game.replaceAll(Game.getString(84), "$1", "2"), "^", "\n"),
                text(level.menu.dialog));
        assertEquals(15, save.worldProgress[1]);
        fresh(0);
        Phone.game.saveData.sfxOn = false;
        Phone.game.saveData.musicOn = false;
        level = Phone.startLevel(14);
        assertTrue(run(level, script(14), 9999, false));
        awaitMenu(level, 1);
        assertEquals("3 stars do not open world 2", Game.replaceAll(Game.getString(86), "^", "\n"),
                text(level.menu.dialog));
    }

    /** A new profile started in the given language row, at the main menu. */
    private static void fresh(int language) throws Exception {
        try {
            RecordStore.deleteRecordStore("blockRunner");
        } catch (Exception e) {
            // no profile yet
        }
        Phone.start();
        Phone.toMainMenu();
        choose(language);
    }

    /** A new profile: PLAY, CAMPAIGN, WORLD 1, LEVEL 1. */
    private static LevelScreen firstLevel() throws Exception {
        fresh(0);
        choose(0);
        choose(0);
        Phone.key(-5, 6);
        Phone.key(-5, 12);
        return Phone.await(LevelScreen.class, 40);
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
                CampaignTest.class.getResourceAsStream("/levels.txt")));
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

    /**
     * Plays the key script (update n = countdown time n * 125 ms), answering the hints question;
     * returns true at the finish, false on a fall or trap, an open hint, or update stop.
     */
    private static boolean run(LevelScreen level, String script, int stop, boolean hints)
            throws Exception {
        String keys = " " + script.trim() + " ";
        for (int i = 0; i < 3000; i++) {
            int update = LevelScreen.countdown.getElapsed() / 125;
            boolean running = !level.showingMenu && !level.dialogShown
                    && Phone.game.playerSprite.direction == 0;
            if (level.showingMenu && level.menu.state == 13 && Phone.game.playerSprite.direction == 0) {
                Phone.key(hints ? -6 : -7, 1);
                continue;
            }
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
