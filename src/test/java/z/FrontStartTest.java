package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import game.scene.IntroScreen;
import game.scene.ItemListScreen;
import game.scene.MenuScreen;

/** The splash, the sound question, the blinking title, then the main menu. */
public class FrontStartTest {

    @Test
    public void splashSoundQuestionTitleThenMainMenu() throws Exception {
        Phone.start();
        Phone.await(IntroScreen.class, 10);
        // The splash ignores keys; after about a second the question takes them.
        Phone.key('8', 1);
        assertTrue(Game.soundEnabled);
        Phone.step(7);
        Phone.key('8', 1);
        assertFalse(Game.soundEnabled);
        Phone.key('2', 1);
        assertTrue(Game.soundEnabled);
        Phone.key('8', 1);
        Phone.key('5', 1);
        assertFalse(Game.soundEnabled);
        assertTrue(IntroScreen.ready);
        // The title's "press any key" blinks: on, off, then on again.
        int[] on = bottom();
        Phone.step(2);
        int[] off = bottom();
        Phone.step(3);
        assertFalse(Arrays.equals(on, off));
        assertTrue(Arrays.equals(on, bottom()));
        assertTrue(Phone.current() instanceof IntroScreen);
        Phone.key(-5, 1);
        Phone.await(MenuScreen.class, 10);
        Phone.step(9);
        // A first start without a known phone language asks for one on the way.
        Phone.pick(Phone.menu(), 0);
        ItemListScreen menu = Phone.menu();
        assertEquals(0, menu.state);
        assertEquals("MAIN MENU", menu.title);
        assertEquals("PLAY|OPTIONS|RANKING|MORE GAMES|HELP|ABOUT|EXIT|", Phone.items(menu));
        // Without the JAD flags there is no RANKING and no MORE GAMES.
        Phone.jad.setProperty("Show-Ranking", "false");
        Phone.jad.setProperty("Show-More-Games", "false");
        Phone.start();
        Phone.toMainMenu();
        assertEquals("PLAY|OPTIONS|HELP|ABOUT|EXIT|", Phone.items(Phone.menu()));
    }

    /** The bottom rows of the screen, where the title's prompt is drawn. */
    private static int[] bottom() {
        int[] rgb = new int[208 * 30];
        Phone.screen.getRGB(rgb, 0, 208, 0, 178, 208, 30);
        return rgb;
    }
}
