/*
 * Drives the game through Phone to check the campaign: the world and level menus against saved
 * progress, playing levels by key scripts, the pause and fail menus, hints, score multipliers,
 * traps and walls, and the star counts that open worlds. Progress lives in Game.SaveData, where
 * levelStars holds each level's three stars as bits 0-2 (7 = all three) and worldProgress holds
 * the index of each world's furthest open level. Each test begins from Phone.fresh or Phone.start,
 * directly or through firstLevel.
 */
package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import game.scene.ItemListScreen;
import game.scene.LevelScreen;
import game.scene.TrackRenderer;

/** The campaign menus, playing a level with its results, and their rules. */
public class CampaignTest {

    @Test
    public void campaignMenusFollowTheProgress() throws Exception {
        Phone.fresh(1);
        Phone.choose(0);
        Phone.choose(0);
        ItemListScreen menu = Phone.menu();
        assertEquals(5, menu.state);
        assertEquals(Game.getString(31) + " 1", menu.title);
        // Key code -4 is the right arrow and -5 fire (KeyPad gives '6' and '5'), so each pass
        // moves to the next world and tries to open it; on a fresh profile worlds 2 to 4 stay shut
        // and the menu stays in state 5.
        for (int world = 1; world < 4; world++) {
            Phone.key(-4, 2);
            Phone.key(-5, 6);
            assertEquals("world " + (world + 1) + " is locked", 5, Phone.menu().state);
            assertEquals(world, Phone.menu().selected);
        }
        // One more right press wraps from world 4 back to world 1, which opens as a level list
        // (state 2) with a single item, since worldProgress[0] is 0.
        Phone.key(-4, 2);
        Phone.key(-5, 6);
        assertEquals(2, Phone.menu().state);
        assertEquals(Game.getString(31) + " 1", Phone.menu().title);
        assertEquals(1, Phone.menu().items.size());
        // A profile with progress: five stars in world 1, levels 1 to 3 reached.
        Game.SaveData save = Phone.game.saveData;
        // Stars 7 (bits 0-2) and 5 (bits 0 and 2) give 3 + 2 = 5 stars in world 1, which
        // countCollectedInWorld(0) reports below.
        save.levelStars[0] = 7;
        save.levelStars[1] = 5;
        save.worldProgress[0] = 2;
        save.campaignScore = 4000;
        Phone.game.saveRecords();
        // Phone.start after saveRecords makes the game read the profile back from its records.
        Phone.start();
        Phone.toMainMenu();
        assertEquals(Game.getString(0), Phone.menu().title);
        Phone.choose(0);
        Phone.choose(0);
        assertEquals(Game.getString(5), Phone.menu().title);
        assertArrayEquals(new int[] {13, 12}, Phone.values(Phone.menu()));
        Phone.choose(0);
        assertEquals(5, Phone.menu().state);
        assertEquals(5, Phone.game.countCollectedInWorld(0));
        assertEquals(0, Phone.game.countCollectedInWorld(1));
        Phone.key(-5, 6);
        // worldProgress[0] = 2 lists levels 1 to 3, three items against the single one of the
        // fresh profile.
        assertEquals(3, Phone.menu().items.size());
        // Two presses of the right soft key (-7) back out of the level list and world select; item
        // 1 there asks the question titled by string 12, which fire confirms.
        Phone.key(-7, 6);
        Phone.key(-7, 6);
        Phone.choose(1);
        assertEquals(1, Phone.menu().state);
        assertEquals(Game.getString(12), Phone.menu().title);
        Phone.key(-5, 6);
        // saveData is read anew after the reset: stars, progress and score are cleared while the
        // language index stays 1, whose strings come from langfr.dat (index 1 is "fr" in
        // Mid.highscoreSuffixes).
        save = Phone.game.saveData;
        assertEquals(5, Phone.menu().state);
        assertEquals(0, Phone.game.countCollected());
        assertEquals(0, save.worldProgress[0]);
        assertEquals(0, save.campaignScore);
        assertEquals(1, save.languageIndex);
        assertEquals(Game.readLines("langfr.dat")[12], Game.getString(12));
    }

    @Test
    public void levelFromTheListIsPlayedScoredAndSaved() throws Exception {
        LevelScreen level = firstLevel();
        int startZ = TrackRenderer.camZ;
        // The first 20 steps are the countdown: player state 0 and the camera still at its start
        // depth.
        Phone.step(20);
        assertEquals("countdown", 0, level.world.player.state);
        assertEquals(startZ, TrackRenderer.camZ);
        String script = Phone.script(0);
        // Phone.run plays the script up to the given stop and returns true once the level is
        // finished; false means it is still running at stop 48.
        assertFalse(Phone.run(level, script, 48, false));
        assertFalse("hints question answered", Phone.game.saveData.askHints);
        assertNotEquals(startZ, TrackRenderer.camZ);
        int x = TrackRenderer.camX;
        assertFalse(Phone.run(level, script, 50, false));
        // Between stops 48 and 50 the script's key 4 moves the camera sideways by exactly 2048.
        assertEquals("key 4 shifts the block", 2048, Math.abs(TrackRenderer.camX - x));
        assertTrue(Phone.run(level, script, 9999, false));
        Game game = Phone.game;
        assertEquals(3, game.starsTaken);
        assertEquals(game.pieceCount, game.piecesTaken);
        // Each piece is worth 100 and each star 500: with 3 stars and, say, 20 pieces the score is
        // 2000 + 1500 = 3500.
        assertEquals(100 * game.piecesTaken + 500 * game.starsTaken, game.score);
        Phone.awaitMenu(level, 3);
        assertEquals(Game.getString(30) + " 1", level.menu.title);
        // Item 0 of the results menu (state 3) leads to menu state 4, by which time the best
        // score, the three stars (7), worldProgress 1 and the campaign score are saved.
        Phone.pick(level.menu, 0);
        Phone.awaitMenu(level, 4);
        assertArrayEquals(new int[] {27, 28, 29, 0}, Phone.values(level.menu));
        assertEquals(game.score, game.saveData.bestScores[0]);
        assertEquals(7, game.saveData.levelStars[0]);
        assertEquals(1, game.saveData.worldProgress[0]);
        assertEquals(game.score, game.saveData.campaignScore);
        // Item 0 of menu 4 starts the next level on the same LevelScreen, with levelIndex 1.
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertSame(level, Phone.current());
        assertFalse(level.showingMenu);
        assertEquals(1, game.levelIndex);
        assertTrue(Phone.run(level, Phone.script(1), 9999, false));
    }

    @Test
    public void pauseFallAndRetry() throws Exception {
        LevelScreen level = firstLevel();
        int startZ = TrackRenderer.camZ;
        // With an empty script no key steers the block; the right soft key then pauses into menu
        // 0.
        assertFalse(Phone.run(level, "", 40, false));
        Phone.key(-7, 0);
        Phone.awaitMenu(level, 0);
        assertEquals(Game.getString(3), level.menu.title);
        assertArrayEquals(new int[] {22, 23, 29, 15, 0}, Phone.values(level.menu));
        int z = TrackRenderer.camZ;
        // Eight steps with the pause menu shown leave camZ where it was.
        Phone.step(8);
        assertEquals("paused", z, TrackRenderer.camZ);
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertFalse(level.showingMenu);
        Phone.step(2);
        assertNotEquals("resumed", z, TrackRenderer.camZ);
        // Without steering the run ends in a fall (failed), which brings the menu of state 7 with
        // items 23 and 0.
        assertFalse(Phone.run(level, "", 9999, false));
        assertTrue(level.world.player.failed);
        Phone.awaitMenu(level, 7);
        assertEquals(Game.getString(4), level.menu.title);
        assertArrayEquals(new int[] {23, 0}, Phone.values(level.menu));
        // Item 0 there restarts: countdown state 0, the camera back at its start depth, and the
        // level can then be finished.
        Phone.pick(level.menu, 0);
        Phone.step(4);
        assertFalse(level.showingMenu);
        assertEquals(0, level.world.player.state);
        assertEquals(startZ, TrackRenderer.camZ);
        assertTrue(Phone.run(level, Phone.script(0), 9999, false));
    }

    @Test
    public void hintsOnLevelOneCloseWithTheirKey() throws Exception {
        LevelScreen level = firstLevel();
        // Level 1 shows four hints in turn, each closed only by its key: '4' for text 68, '6' for
        // 103, '2' for 104, '8' for 105; '^' in the strings becomes a line break in the box.
        int[] keys = {'4', '6', '2', '8'};
        int[] texts = {68, 103, 104, 105};
        for (int i = 0; i < keys.length; i++) {
            assertFalse(Phone.run(level, "", 9999, true));
            assertTrue(level.dialogShown);
            assertEquals(Game.replaceAll(Game.getString(texts[i]), "^", "\n"), Phone.text(level.messageBox));
            int elapsed = LevelScreen.countdown.getElapsed();
            // The next key in the list, (i + 1) % 4, is always a wrong one; it must leave the hint
            // open and the countdown's elapsed time frozen.
            Phone.key(keys[(i + 1) % 4], 3);
            assertTrue("a wrong key keeps the hint", level.dialogShown);
            assertEquals(elapsed, LevelScreen.countdown.getElapsed());
            Phone.key(keys[i], 1);
            assertFalse(level.dialogShown);
        }
        assertTrue(Phone.game.saveData.hintsOn);
    }

    @Test
    public void multipliersTrapsAndWalls() throws Exception {
        Phone.fresh(0);
        // Hints are turned off so no dialog holds up the runs below.
        Phone.game.saveData.askHints = false;
        Phone.game.saveData.hintsOn = false;
        LevelScreen level = Phone.startLevel(6);
        String gains = " ";
        int score = 0;
        // Stop grows by one, so each run call advances one more stop and any change of score is
        // one gain; the bound of 400 keeps a level that never finishes from looping forever.
        for (int stop = 1; !Phone.run(level, Phone.script(6), stop, false); stop++) {
            assertTrue(stop < 400);
            if (Phone.game.score != score) {
                gains += Phone.game.score - score + " ";
                score = Phone.game.score;
            }
        }
        // The spaces around each gain make it match whole numbers only, so " 200 " is not found
        // inside " 1200 "; 200 and 300 are a 100 piece times 2 and 3, and 1000, 1500 and 2500 a
        // 500 star times 2, 3 and 5.
        for (String gain : new String[] {" 200 ", " 1000 ", " 300 ", " 1500 ", " 2500 "}) {
            assertTrue("x2, x3 and x5 on pieces and stars:" + gains, gains.contains(gain));
        }
        level = Phone.startLevel(8);
        // Without the entry "81:4" the block ends in the trap state 4 and the fail menu of state
        // 8.
        assertFalse(Phone.run(level, Phone.script(8).replace("81:4 ", ""), 9999, false));
        assertEquals("trap", 4, level.world.player.state);
        Phone.awaitMenu(level, 8);
        assertEquals(Game.getString(4), level.menu.title);
        level = Phone.startLevel(1);
        // Dropping "221:2" runs the block into a wall: from stop 260 to 300 camZ stays put yet the
        // player has not failed, and key 2 at stop 300 lets it finish.
        assertFalse(Phone.run(level, Phone.script(1).replace("221:2", ""), 260, false));
        int z = TrackRenderer.camZ;
        assertFalse(Phone.run(level, "", 300, false));
        assertFalse("a wall does not end the run", level.world.player.failed);
        assertEquals(z, TrackRenderer.camZ);
        assertTrue(Phone.run(level, "300:2", 9999, false));
        // A turn keeps the start time of a cell's effect, also past 32.767 s of play.
        int[] states = level.world.cellStates[0];
        // 40000 is above 32767, the largest short, so a value kept in a short would come back
        // changed.
        Arrays.fill(states, 40000);
        level.world.rotateWorld();
        for (int i = 0; i < states.length; i++) {
            assertEquals(40000, level.world.cellStates[0][i]);
        }
    }

    @Test
    public void worldsOpenAtTheirStarThresholds() throws Exception {
        Phone.fresh(0);
        Phone.choose(0);
        Phone.choose(0);
        Game game = Phone.game;
        // Each pair sits on either side of a threshold: 25 stars open world 2 and make
        // isLevelUnlocked(15) true, 50 open world 3 and 120 world 4.
        int[] stars = {24, 25, 49, 50, 119, 120};
        for (int i = 0; i < stars.length; i++) {
            // The 150 stars, three per level over 50 levels, are set in order: star s is bit s % 3
            // of levelStars[s / 3], so the first stars[i] are on and the rest off.
            for (int s = 0; s < 150; s++) {
                game.saveData.levelStars[s / 3] &= ~(1 << s % 3);
                game.saveData.levelStars[s / 3] |= (s < stars[i] ? 1 : 0) << s % 3;
            }
            assertEquals(stars[i], game.countCollected());
            game.worldIndex = 0;
            game.saveData.worldProgress[0] = 15;
            assertEquals(i > 0, game.isLevelUnlocked(15));
            for (int world = 0; world < 4; world++) {
                // Right presses until the wanted world is selected, as the selection wraps from
                // world 4 to 1.
                while (Phone.menu().selected != world) {
                    Phone.key(-4, 2);
                }
                Phone.key(-5, 6);
                boolean open = Phone.menu().state == 2;
                // (i + 1) / 2 is the last open world: 0 for 24 stars, 1 for 25 and 49, 2 for 50
                // and 119, 3 for 120.
                assertEquals(stars[i] + " stars, world " + (world + 1), world <= (i + 1) / 2, open);
                if (open) {
                    // An opened world shows its level list, so the right soft key goes back to the
                    // world select.
                    Phone.key(-7, 6);
                }
            }
        }
    }

    @Test
    public void resultsTellWhenTheNextWorldOpens() throws Exception {
        Phone.fresh(0);
        Game.SaveData save = Phone.game.saveData;
        save.askHints = false;
        save.hintsOn = false;
        // Stars 3 to 24 are 22 stars on levels 2 to 9; the three of level 1 make 25 and open world
        // 2, which the results dialog (string 84 with $1 = 2) reports.
        for (int s = 3; s < 25; s++) {
            save.levelStars[s / 3] |= 1 << s % 3;
        }
        save.worldProgress[0] = 9;
        LevelScreen level = Phone.startLevel(0);
        assertTrue(Phone.run(level, Phone.script(0), 9999, false));
        Phone.awaitMenu(level, 1);
        assertEquals(Game.replaceAll(Game.replaceAll(Game.getString(84), "$1", "2"), "^", "\n"),
                Phone.text(level.menu.dialog));
        // worldProgress[1] goes from 14 on a fresh profile to 15, the index of world 2's first
        // level.
        assertEquals(15, save.worldProgress[1]);
        // Finishing the world's last level with world 2 open already opens no more of it.
        level = Phone.startLevel(14);
        assertTrue(Phone.run(level, Phone.script(14), 9999, false));
        Phone.awaitMenu(level, 3);
        assertEquals(15, save.worldProgress[1]);
        Phone.fresh(0);
        Phone.game.saveData.askHints = false;
        Phone.game.saveData.hintsOn = false;
        level = Phone.startLevel(14);
        // On a fresh profile level 15 gives only its own three stars, so string 86 is shown
        // instead.
        assertTrue(Phone.run(level, Phone.script(14), 9999, false));
        Phone.awaitMenu(level, 1);
        assertEquals("3 stars do not open world 2", Game.replaceAll(Game.getString(86), "^", "\n"),
                Phone.text(level.menu.dialog));
    }

    /** A new profile: PLAY, CAMPAIGN, WORLD 1, LEVEL 1. */
    private static LevelScreen firstLevel() throws Exception {
        Phone.fresh(0);
        Phone.choose(0);
        Phone.choose(0);
        // Fire opens world 1 and fire again starts level 1; Phone.await then returns the
        // LevelScreen once it is current.
        Phone.key(-5, 6);
        Phone.key(-5, 12);
        return Phone.await(LevelScreen.class, 40);
    }

}
