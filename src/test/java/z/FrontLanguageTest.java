package z;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.scene.ItemListScreen;

/** The language list of a first start, the choice saved, and Options -> LANGUAGE. */
public class FrontLanguageTest {

    @Test
    public void firstStartAsksTheLanguageAndOptionsChangeIt() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        ItemListScreen menu = Phone.menu();
        assertEquals(6, menu.state);
        assertEquals("ENGLISH|FRANÇAIS|DEUTSCH|ITALIANO|ESPAÑOL|", Phone.items(menu));
        assertEquals("LANGUAGE", menu.title);
        Phone.key(-2, 1);
        assertEquals("LANGUE", menu.title);
        Phone.pick(menu, 2);
        assertEquals(0, menu.state);
        assertEquals("HAUPTMENÜ", Game.getString(0));
        assertEquals("HAUPTMENÜ", menu.title);
        assertEquals(2, Phone.game.saveData.languageIndex);
        // A restart loads the saved language without asking.
        Phone.start();
        Phone.toMainMenu();
        assertEquals(0, Phone.menu().state);
        assertEquals("HAUPTMENÜ", Phone.menu().title);
        assertEquals(2, Phone.game.saveData.languageIndex);
        // Options -> LANGUAGE -> ITALIANO comes back to the options, now in Italian.
        Phone.choose(1);
        Phone.choose(2);
        assertEquals(6, Phone.menu().state);
        Phone.choose(3);
        assertEquals("OPZIONI", Phone.menu().title);
        assertEquals("MENU PRINCIPALE", Game.getString(0));
        Phone.key(-7, 1);
        assertEquals("MENU PRINCIPALE", Phone.menu().title);
        Phone.start();
        Phone.toMainMenu();
        assertEquals(3, Phone.game.saveData.languageIndex);
        assertEquals("MENU PRINCIPALE", Phone.menu().title);
        // A French phone's first start shows French and leaves the language unchosen.
        Phone.records.deleteStores();
        System.setProperty("microedition.locale", "fr-FR");
        try {
            Phone.start();
            Phone.toMainMenu();
        } finally {
            System.clearProperty("microedition.locale");
        }
        assertEquals(-1, Phone.game.saveData.languageIndex);
        assertEquals("MENU PRINCIPAL", Phone.menu().title);
    }
}
