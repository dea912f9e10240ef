/*
 * Plays the arcade modes ENDLESS and STAR HUNT and a challenge route through the menus. Before
 * each run, dice fixes the game's shared Random so that the levels drawn are known in advance.
 * Each test begins from Phone.fresh(0), and arcade walks PLAY, ARCADE and a mode. An arcade run
 * then goes from the results menu to the next level, then to its closing menu and back to the main
 * menu.
 */
package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

import game.scene.ItemListScreen;
import game.scene.LevelScreen;
import game.scene.MenuScreen;
import game.scene.RandomUtil;

/** The arcade modes and the challenge routes, with the game's dice fixed. */
public class ModesTest {

    @Test
    public void arcadeRunsEndWithTheirResults() throws Exception {
        Phone.fresh(0);
        for (int mode = 1; mode <= 2; mode++) {
            // The first throw picks level 5 to play; the second is left for the next level.
            dice(60, 5, 7);
            LevelScreen level = arcade(mode);
            assertEquals(mode, Game.gameMode);
            assertEquals(5, Phone.game.levelIndex);
            assertTrue(Phone.run(level, Phone.script(5), 9999, false));
            Phone.awaitMenu(level, 4);
            assertEquals(Game.getString(1), level.menu.title);
            assertArrayEquals(new int[] {27, 0}, Phone.values(level.menu));
            Game.SaveData save = Phone.game.saveData;
            if (mode == 1) {
                assertEquals(Phone.game.score, save.endlessScore);
                assertEquals(save.endlessScore, save.endlessBest);
            } else {
                // STAR HUNT counts only stars, so three stars give a score of 3.
                assertEquals("stars only", 3, Phone.game.score);
                assertEquals(3, save.starHuntTotal);
                assertEquals(3, save.starHuntBest);
            }
            Phone.pick(level.menu, 0);
            Phone.step(4);
            assertFalse(level.showingMenu);
            // An empty script presses no keys, so the next level is not finished and the run's
            // closing menu comes instead of the results.
            assertFalse(Phone.run(level, "", 9999, false));
            Phone.awaitMenu(level, 10 + mode);
            assertEquals(Game.getString(mode == 1 ? 1 : 96), level.menu.title);
            assertArrayEquals(new int[] {0}, Phone.values(level.menu));
            Phone.pick(level.menu, 0);
            Phone.await(MenuScreen.class, 40);
            Phone.step(9);
            assertEquals(Game.getString(0), Phone.menu().title);
        }
        // A new ENDLESS run that scores nothing shows a run score of 0 beside the first run's record.
        Game.SaveData save = Phone.game.saveData;
        int record = save.endlessBest;
        assertTrue(record > 0);
        // Only one throw is fixed: level 5 again, this time played with no keys.
        dice(60, 5);
        LevelScreen level = arcade(1);
        assertFalse(Phone.run(level, "", 9999, false));
        Phone.awaitMenu(level, 11);
        assertEquals(0, save.endlessScore);
        assertEquals(record, save.endlessBest);
    }

    /** Random levels 50 to 59 belong to no campaign world; finishing one must still give results. */
    @Test
    public void arcadeLevelsPastTheCampaignGiveTheirResults() throws Exception {
        Phone.fresh(0);
        // A throw of 53 starts level 53, past the 50 campaign levels.
        dice(60, 53);
        LevelScreen level = arcade(1);
        assertTrue(Phone.run(level, Phone.script(53), 9999, false));
        Phone.awaitMenu(level, 4);
    }

    /** NEXT LEVEL in an arcade run: the level loaded is the one numbered and played. */
    @Test
    public void arcadeNextLevelIsTheLevelShown() throws Exception {
        Phone.fresh(0);
        dice(60, 5, 7);
        LevelScreen level = arcade(1);
        assertTrue(Phone.run(level, Phone.script(5), 9999, false));
        Phone.awaitMenu(level, 4);
        Phone.pick(level.menu, 0);
        Phone.step(4);
        // The second throw of dice(60, 5, 7) is the level loaded.
        assertEquals(7, Phone.game.levelIndex);
    }

    @Test
    public void challengeRouteEndsAtItsFinalLevelAndOpensTheNext() throws Exception {
        Phone.fresh(0);
        // OPTIONS, then its second row, switches hints off; six right soft key presses lead back
        // to the main menu.
        Phone.choose(1);
        Phone.choose(1);
        assertFalse(Phone.game.saveData.hintsOn);
        Phone.key(-7, 6);
        // The route draws numbers from 0 to 5; these two throws make it play level 1 and then
        // level 50.
        dice(6, 2, 0);
        Phone.choose(0);
        Phone.choose(2);
        ItemListScreen menu = Phone.menu();
        assertEquals(14, menu.state);
        assertEquals(Game.getString(109), menu.title);
        assertEquals(1, menu.items.size());
        Phone.pick(menu, 0);
        LevelScreen level = Phone.await(LevelScreen.class, 40);
        assertEquals(3, Game.gameMode);
        assertEquals(1, Phone.game.levelIndex);
        assertTrue(Phone.run(level, Phone.script(1), 9999, false));
        // Steps one at a time, at most 100 times, until the route loads its next level.
        for (int i = 0; Phone.game.levelIndex == 1; i++) {
            assertTrue(i < 100);
            Phone.step(1);
        }
        assertEquals("final level of route 1", 50, Phone.game.levelIndex);
        assertTrue(Phone.run(level, Phone.script(50), 9999, false));
        Phone.awaitMenu(level, 1);
        assertEquals(Game.getString(107), Phone.text(level.menu.dialog));
        // Two fire presses close the route's end dialog and return to the menus, where route 2 now
        // shows.
        Phone.key(-5, 2);
        Phone.await(MenuScreen.class, 40);
        Phone.step(9);
        menu = Phone.menu();
        assertEquals(14, menu.state);
        assertEquals("route 2 open", 2, menu.items.size());
    }

    /** PLAY, ARCADE, then ENDLESS (mode 1) or STAR HUNT (mode 2). */
    private static LevelScreen arcade(int mode) throws Exception {
        Phone.choose(0);
        Phone.choose(1);
        assertEquals(10, Phone.menu().state);
        if (mode == 2) {
            // Key -1 acts as '2'; two presses move the highlight to STAR HUNT, and the menu title
            // follows the highlighted mode.
            Phone.key(-1, 2);
        }
        assertEquals(Game.getString(94 + mode), Phone.menu().title);
        Phone.key(-5, 2);
        return Phone.await(LevelScreen.class, 40);
    }

    /** Seeds the game's dice so that its next throws of 0 to bound - 1 give these numbers. */
    private static void dice(int bound, int... throwsWanted) throws Exception {
        // Tries seeds 0, 1, 2 and so on until a fresh Random's first throws match. The loop's
        // seed++ runs once more after the match, hence seed - 1 below. The match only holds if the
        // game draws with nextInt of the same bound.
        long seed = 0;
        for (boolean found = false; !found; seed++) {
            Random random = new Random(seed);
            found = true;
            for (int i = 0; i < throwsWanted.length; i++) {
                found &= random.nextInt(bound) == throwsWanted[i];
            }
        }
        // RandomUtil's static random is reseeded in place, so every later throw in the game
        // follows the chosen seed.
        Field field = RandomUtil.class.getDeclaredField("random");
        field.setAccessible(true);
        ((Random) field.get(null)).setSeed(seed - 1);
    }
}
