package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import game.scene.ResourceLoader;
import z.playw.BlockRunner2D.Mid;

/** Every resource the program loads is in the packed archives, whole, and the texts have their lines. */
public class ResourcesTest {

    @Test
    public void everyNameTheCodeLoadsIsPacked() throws Exception {
        Vector<String> names = new Vector<String>();
        for (String sound : Game.soundFileNames) {
            names.add(sound);
        }
        names.add("lang.dat");
        assertEquals(5, Game.readLines("lang.dat").length);
        for (String language : Mid.highscoreSuffixes) {
            names.add("lang" + language + ".dat");
            names.add("highscores" + language + ".dat");
            assertEquals(language, 135, Game.readLines("lang" + language + ".dat").length);
            assertEquals(language, 15, Game.readLines("highscores" + language + ".dat").length);
        }
        String[] fixed = {"fontYellow.ajofont", "smallfont.ajofont", "smallfontYellow.ajofont", "zed.png",
            "cover.png", "menu_background.ajo", "menu.ajo", "menu_box.ajo", "character.ajo", "robot.ajo",
            "world.ajo", "world_special.ajo", "items.ajo", "countdown.ajo"};
        for (String name : fixed) {
            names.add(name);
        }
        for (int world = 0; world < Game.worldCount; world++) {
            names.add("tileSet0" + world + ".ajo");
        }
        for (int level = 0; level < 60; level++) {
            names.add("level" + level + ".lv");
        }
        assertEquals(99, names.size());
        // Each entry reads back as the file it was packed from, in whichever archive the packer
        // put it (it starts a new archive where an offset would pass 65535).
        int archives = 0;
        while (new File("target/classes/resource." + (archives + 1)).exists()) {
            archives++;
        }
        for (String name : names) {
            assertArrayEquals(name + " of " + archives + " archives",
                    Files.readAllBytes(new File("src/main/res", name).toPath()),
                    ResourceLoader.getInstance().getBytes(name));
        }
    }
}
