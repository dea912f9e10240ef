package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import game.scene.ItemListScreen;
import game.scene.TextBlock;

/** The help pages, About, and Exit with its question. */
public class FrontHelpAboutExitTest {

    @Test
    public void helpPagesAboutAndExit() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.choose(4);
        ItemListScreen menu = Phone.menu();
        assertEquals("HELP", menu.title);
        for (int row = 0; row < 3; row++) {
            Phone.choose(row);
            assertEquals(1, menu.state);
            assertEquals(Game.getString(19 + row), menu.title);
            if (row == 2) {
                // HOW TO PLAY is longer than the box: 8 scrolls down, 2 back up.
                assertTrue(menu.dialog.canScrollDown());
                assertFalse(menu.dialog.canScrollUp());
                Phone.key('8', 1);
                assertTrue(menu.dialog.canScrollUp());
                Phone.key('2', 1);
                assertFalse(menu.dialog.canScrollUp());
            }
            Phone.key(-7, 1);
            assertEquals("HELP", menu.title);
            assertEquals(row, menu.selected);
        }
        Phone.key(-7, 1);
        Phone.choose(5);
        assertEquals("ABOUT", menu.title);
        assertEquals("V.1.0.2||THANKS FOR PLAYING!|", lines(menu.dialog));
        Phone.key(-7, 1);
        // EXIT asks first; Back keeps the game, yes ends the game loop.
        Game.gameRunning = true;
        Phone.choose(6);
        assertEquals("EXIT", menu.title);
        assertEquals("DO YOU REALLY|WANT TO EXIT?|", lines(menu.dialog));
        Phone.key(-7, 1);
        assertEquals(Game.getString(0), menu.title);
        assertTrue(Game.gameRunning);
        Phone.choose(6);
        Phone.key(-5, 2);
        assertFalse(Game.gameRunning);
        // The phone hides the canvas when the MIDlet ends, with no screen left.
        assertEquals(null, Phone.current());
        Phone.game.hideNotify();
    }

    /** The lines the text box shows. */
    private static String lines(TextBlock box) throws Exception {
        Field field = TextBlock.class.getDeclaredField("lines");
        field.setAccessible(true);
        String s = "";
        for (String line : (String[]) field.get(box)) {
            s += line + "|";
        }
        return s;
    }
}
