package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import game.scene.IntroScreen;
import game.scene.ResourceLoader;

/** The rules under the start, the language choice and saving: keys, text files, the saved record. */
public class FrontRulesTest {

    @Test
    public void keysMapToGameCharsAndComeOnePerStepInOrder() throws Exception {
        Phone.start();
        int[] codes = {-1, -2, -3, -4, -5, -6, -7, '7', '*', '#'};
        String chars = "28465\0\u00017*#";
        for (int i = 0; i < codes.length; i++) {
            Game.keypad.press(codes[i]);
            assertEquals("key " + codes[i], chars.charAt(i), Game.keypad.nextChar());
        }
        // Four keys pressed within one step act in four steps, in order, on the sound question.
        Phone.await(IntroScreen.class, 10);
        Phone.step(8);
        for (int code : new int[] {-2, -2, -1, -5}) {
            Phone.game.keyPressed(code);
        }
        Phone.step(1);
        assertFalse(Game.soundEnabled);
        Phone.step(1);
        assertTrue(Game.soundEnabled);
        Phone.step(1);
        assertFalse(Game.soundEnabled);
        assertFalse(IntroScreen.ready);
        Phone.step(1);
        assertTrue(IntroScreen.ready);
    }

    @Test
    public void textFilesSplitIntoLines() throws Exception {
        Phone.start();
        Phone.await(IntroScreen.class, 10);
        // '^' is a line break, CRLF ends a line too, a last line without LF is kept.
        ResourceLoader loader = ResourceLoader.getInstance();
        Field count = ResourceLoader.class.getDeclaredField("count");
        Field cache = ResourceLoader.class.getDeclaredField("cache");
        count.setAccessible(true);
        cache.setAccessible(true);
        int n = count.getInt(loader);
        loader.names[n] = "test.dat";
        ((byte[][]) cache.get(loader))[n] = "A^B\r\n\r\nÜ\nD".getBytes("UTF-8");
        count.setInt(loader, n + 1);
        assertArrayEquals(new String[] {"A\nB", "", "Ü", "D"}, Game.readLines("test.dat"));
        // Every language has all its texts and highscore lines, and lang.dat names five.
        assertEquals(5, Game.readLines("lang.dat").length);
        for (int language = 0; language < 5; language++) {
            Phone.game.saveData.languageIndex = language;
            Phone.game.loadLanguage();
            assertEquals("texts of " + language, 135, Game.textStrings.length);
            assertEquals("highscore texts of " + language, 15, Game.rankingTexts.length);
        }
    }

    @Test
    public void theRecordReadsBackAndABadLanguageIsAskedAgain() throws Exception {
        Phone.records.deleteStores();
        Phone.start();
        Phone.await(IntroScreen.class, 10);
        Game.SaveData data = Phone.game.saveData;
        Game.pointsToSend = 11;
        data.routesDone = 3;
        data.campaignScore = 1234;
        data.endlessScore = 5;
        data.endlessBest = 6;
        data.starHuntTotal = 7;
        data.starHuntBest = 8;
        data.languageIndex = 4;
        data.hintsOn = false;
        data.askHints = false;
        data.worldProgress = new int[] {3, 16, 31, 46};
        for (int level = 0; level < 50; level++) {
            data.levelStars[level] = (byte) (level % 8);
            data.bestScores[level] = level * 100;
        }
        Phone.game.saveRecords();
        Phone.start();
        Phone.await(IntroScreen.class, 10);
        Game.SaveData read = Phone.game.saveData;
        assertEquals("11 3 1234 5 6 7 8 4 false false", Game.pointsToSend + " " + read.routesDone + " " + read.campaignScore
                + " " + read.endlessScore + " " + read.endlessBest + " " + read.starHuntTotal + " " + read.starHuntBest + " "
                + read.languageIndex + " " + read.hintsOn + " " + read.askHints);
        assertArrayEquals(data.worldProgress, read.worldProgress);
        assertArrayEquals(data.levelStars, read.levelStars);
        assertArrayEquals(data.bestScores, read.bestScores);
        assertEquals("MENÚ PRINCIPAL", Game.getString(0));
        // A language index out of range falls back to English and the list on the next start.
        read.languageIndex = 9;
        Phone.game.saveRecords();
        Phone.start();
        Phone.toMainMenu();
        assertEquals(-1, Phone.game.saveData.languageIndex);
        assertEquals("MAIN MENU", Game.getString(0));
        assertEquals(6, Phone.menu().state);
    }
}
