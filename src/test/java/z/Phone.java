package z;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import game.scene.IntroScreen;
import game.scene.ItemListScreen;
import game.scene.LevelScreen;
import game.scene.MenuItem;
import game.scene.MenuScreen;
import game.scene.Screen;
import game.scene.TextBlock;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

import z.playw.BlockRunner2D;
import z.playw.BlockRunner2D.Mid;

/**
 * Test support: the emulator's device, the JAD settings, an in-memory record store and the
 * platform requests in a plain JVM, and the game started by the MIDlet and then stepped by hand.
 * Each test class runs in a JVM of its own (see pom.xml), so the game's statics start fresh.
 */
public final class Phone {

    /** The URLs the program handed to platformRequest. */
    public static final Vector<String> requests = new Vector<String>();
    public static final Properties jad = new Properties();
    public static MemoryRecordStoreManager records;
    public static BlockRunner2D midlet;
    public static Game game;
    /** The 208 x 208 screen that each step paints. */
    public static Image screen;

    static {
        try {
            InputStream in = new FileInputStream("blockrunner.jad");
            jad.load(in);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        final EmulatorContext context = new EmulatorContext() {
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            final DisplayComponent component = new DisplayComponent() {
                public void addDisplayRepaintListener(DisplayRepaintListener l) {
                }

                public void removeDisplayRepaintListener(DisplayRepaintListener l) {
                }

                public MutableImage getDisplayImage() {
                    return null;
                }

                public void repaintRequest(int x, int y, int w, int h) {
                }
            };

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return null;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
        records = new MemoryRecordStoreManager();
        MicroEmulator emulator = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return records;
            }

            public Launcher getLauncher() {
                return null;
            }

            public String getAppProperty(String key) {
                return jad.getProperty(key);
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext midletContext) {
            }

            public void destroyMIDletContext(MIDletContext midletContext) {
            }

            public int checkPermission(String permission) {
                return 1;
            }

            public boolean platformRequest(String url) {
                requests.addElement(url);
                return false;
            }
        };
        records.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        screen = Image.createImage(208, 208);
    }

    private Phone() {
    }

    /** Starts the program as the phone does and stops its loop thread, so steps go by hand. */
    public static Game start() throws Exception {
        // A second start in the same JVM is a restart: the MIDlet makes its game anew.
        Mid.game = null;
        IntroScreen.ready = false;
        midlet = new BlockRunner2D();
        Method startApp = BlockRunner2D.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(midlet);
        game = Mid.game;
        while (!Game.gameRunning) {
            Thread.sleep(1);
        }
        Game.gameRunning = false;
        Thread.sleep(300);
        return game;
    }

    /** Runs n game steps of 125 ms, painting the screen after each. */
    public static void step(int n) throws Exception {
        Method tick = Game.class.getDeclaredMethod("tick", long.class);
        tick.setAccessible(true);
        for (int i = 0; i < n; i++) {
            // One screen step per call: tick runs a step once more than 125 ms are pending.
            Game.tickAccumulator = 1;
            tick.invoke(game, Long.valueOf(125));
            game.paint(screen.getGraphics());
        }
    }

    /** Presses and releases a key, then runs the given number of steps. */
    public static void key(int keyCode, int steps) throws Exception {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        step(steps);
    }

    /** The screen that the game runs now (a LoadingScreen while one loads). */
    public static Screen current() throws Exception {
        Field field = Game.class.getDeclaredField("currentScreen");
        field.setAccessible(true);
        return (Screen) field.get(null);
    }

    /** Steps until a screen of the given type runs, at most the given number of steps. */
    public static <T extends Screen> T await(Class<T> type, int steps) throws Exception {
        while (!type.isInstance(current())) {
            if (steps-- == 0) {
                throw new AssertionError("no " + type.getSimpleName() + " but " + current());
            }
            step(1);
        }
        return type.cast(current());
    }

    /** From the start to the main menu: yes to sound, a key on the title, the menu's wipe done. */
    public static MenuScreen toMainMenu() throws Exception {
        await(IntroScreen.class, 10);
        step(10);
        key(-5, 2);
        key(-5, 1);
        MenuScreen menuScreen = await(MenuScreen.class, 10);
        step(9);
        return menuScreen;
    }

    /** The list menu of the menu screen that runs now. */
    public static ItemListScreen menu() throws Exception {
        Field field = MenuScreen.class.getDeclaredField("menuBox");
        field.setAccessible(true);
        return (ItemListScreen) field.get(current());
    }

    /**
     * Moves the selection of a menu to the given row, chooses it and waits out the menu's slide
     * (a menu takes no choice while it slides).
     */
    public static void pick(ItemListScreen menu, int row) throws Exception {
        int next = menu.state == 5 ? -4 : -2;
        while (menu.selected != row) {
            key(menu.selected < row || menu.state == 5 ? next : -1, 1);
        }
        key(-5, 10);
    }

    /** Chooses a row of the menu screen's menu. */
    public static void choose(int row) throws Exception {
        pick(menu(), row);
    }

    /** A new profile (no saved record) started, its first menu's given row chosen. */
    public static void fresh(int row) throws Exception {
        try {
            RecordStore.deleteRecordStore("blockRunner");
        } catch (Exception e) {
            // no profile yet
        }
        start();
        toMainMenu();
        choose(row);
    }

    /** The winning key script of a level from levels.txt. */
    public static String script(int level) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                Phone.class.getResourceAsStream("/levels.txt")));
        String line = null;
        for (int i = 0; i <= level; i++) {
            line = in.readLine();
        }
        return line.substring(line.indexOf(':') + 1);
    }

    /** The values of a menu's items. */
    public static int[] values(ItemListScreen menu) {
        int[] values = new int[menu.items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((MenuItem) menu.items.elementAt(i)).value;
        }
        return values;
    }

    /** The texts of a menu's items, each followed by '|'. */
    public static String items(ItemListScreen menu) {
        String s = "";
        for (int i = 0; i < menu.items.size(); i++) {
            s += ((MenuItem) menu.items.elementAt(i)).text + "|";
        }
        return s;
    }

    /** The text of a text block. */
    public static String text(TextBlock block) throws Exception {
        Field field = TextBlock.class.getDeclaredField("text");
        field.setAccessible(true);
        return (String) field.get(block);
    }

    /** Steps until the level shows the menu of the given state, its wipe done. */
    public static void awaitMenu(LevelScreen level, int state) throws Exception {
        for (int i = 0; !level.showingMenu || level.menu.state != state
                || game.screenWipe.direction != 0; i++) {
            if (i == 100) {
                throw new AssertionError("no menu state " + state + " but " + level.menu.state);
            }
            step(1);
        }
    }

    /** Starts a level the way the level list does, once the running screen lets go. */
    public static LevelScreen startLevel(int level) throws Exception {
        game.levelIndex = level;
        game.worldIndex = Math.min(level / 15, 3);
        game.setState(2);
        Screen running = current();
        running.active = false;
        while (current() == running) {
            step(1);
        }
        return await(LevelScreen.class, 20);
    }

    /**
     * Plays a key script ("step:key ..."; update n = countdown time n * 125 ms), answering the
     * hints question; true at the finish, false on a fall or trap, an open hint, or at update stop.
     */
    public static boolean run(LevelScreen level, String script, int stop, boolean hints)
            throws Exception {
        String keys = " " + script.trim() + " ";
        for (int i = 0; i < 3000; i++) {
            int update = LevelScreen.countdown.getElapsed() / 125;
            boolean running = !level.showingMenu && !level.dialogShown
                    && game.screenWipe.direction == 0;
            if (level.showingMenu && level.menu.state == 13 && game.screenWipe.direction == 0) {
                key(hints ? -6 : -7, 1);
                continue;
            }
            if (level.dialogShown || running && update >= stop) {
                return false;
            }
            int at = keys.indexOf(" " + update + ":");
            if (running && at >= 0) {
                game.keyPressed(keys.charAt(keys.indexOf(':', at) + 1));
            }
            step(1);
            if (level.world.player.isAtFinish()) {
                return true;
            }
            if (level.world.player.failed) {
                return false;
            }
        }
        throw new AssertionError("the run does not end");
    }
}
