package z;

import com.nokia.mid.ui.FullCanvas;

import game.scene.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import z.playw.BlockRunner2D.Mid;

public final class Game extends FullCanvas {

    // ── Game-state / screens ──────────────────────────────────────
    public static boolean        cheatMode = false;        // cheat?

    public static final int  SCR_MAIN_MENU = 1, SCR_LEVELS = 2, SCR_INTRO = 3,
            SCR_WORLD_SELECT = 5;

    // 0 campaign, 1 endless (arcade score run), 2 star hunt, 3 challenge route
    public static int gameMode = 0;

    // Set when a challenge route ends, so the next main menu opens on the route list.
    public static boolean returnToRoutes = false;
    // ── Graphics + helpers ───────────────────────────────────────
    public static Graphics screenGraphics;
    public int routeIndex, levelIndex;
    public int worldIndex;
    public long worldTimers[] = new long[7];
    public SaveData saveData;
    public ScreenWipe screenWipe = new ScreenWipe();
    public static long levelTime;
    // ── Score/HUD counters ───────────────────────────
    public int piecesTaken, score, pieceCount, starsTaken, starCount;

    // First level index of each world (level ranges)
    public int[] worldStartLevels;

    public int[] worldStarThresholds;

    public String languageTitles[] = new String[5], languageNames[] = new String[5], languageCodes[] = new String[5];

    public String versionString;

    public FontLoader fontYellow;

    public SpriteSheet backgroundSheet;

    public FontLoader smallFont, smallFontYellow, fontTitle, fontScore, fontHint;

    public SpriteSheet menuSheet, menuBoxSheet;

    private static Screen currentScreen;
    private LoadingScreen loadingScreen;
    private static int screenState;
    public static int worldCount = 4;
    public static char keyChar = '\b'; // buffered keypress (init to BS)
    public static int pointsToSend = 0;

    public Prompt prompt = null;

    // ── Strings loaded from language file ────────────────────────
    public static String textStrings[];

    public static KeyPad keypad = new KeyPad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");

    public static short worldLayout[][] = {{7, 18, 9, 10, 11, 12, 13}, {15, 14}, {17, 18}, Mid.extraLayout,
            {19, 20}, {23, 24},
            {21, 22}};


    private int gridWidth = 8;
    private int gridHeight = 2;

    // ── Easter-egg cheat input state ─────────────────────────
    public int cheatIndex = 0;
    public boolean cheatActivated = false;
    public char cheatCode[] = {'9', '7', '1', '0', '3'};

    // ── Main game loop flags + timers ────────────────────────────
    public static boolean gameRunning = false;
    // Set when any visible state changes and canvas needs re-paint.
    public static boolean needsRepaint = false;
    public static long totalElapsed = 0;
    public static long lastTickTime;
    public static int tickAccumulator;
    // tick-baseline from the last rendered frame
    public static int lastFrameTicks;


    public static String[] rankingTexts;
    public static RecordEntry[] recordEntries;

    public static final int[] soundPriorities = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final String[] soundFileNames = {"FallToTheEmptiness.mid", "FinishLevel.mid", "GameOverInterface.mid",
            "MenuCancel.mid", "MenuConfirm.mid", "MenuSelectWorld.mid", "Music_Splash.mid", "PrepareToRun.mid",
            "Tramp.mid", "sfx_ready.mid"};

    public static byte[][] soundData;

    // ── BGM playback ─────────────────────────────────────────────
    public static Player musicPlayer;
    public static boolean soundEnabled = true;
    public static int currentMusic = -1;
    public static int pendingMusic = -1;
    public static int pendingLoops = -1;
    public static int musicWait = 0;

    private void initState() {
        routeIndex = 0;
        worldIndex = 0;
        saveData = null;
        tickAccumulator = 0;
        currentScreen = null;
        screenState = 0;
        versionString = "V.1.0.2";
        languageTitles[0] = "LANGUAGE";
        languageTitles[1] = "LANGUE";
        languageTitles[2] = "SPRACHE";
        languageTitles[3] = "LINGUA";
        languageTitles[4] = "IDIOMA";
        languageCodes[0] = "EN";
        languageCodes[1] = "FR";
        languageCodes[2] = "DE";
        languageCodes[3] = "IT";
        languageCodes[4] = "ES";
        // worldStartLevels has worldCount + 1 entries. The last one (50) is the total level count
        // and acts as the end bound for each world's range.
        worldStartLevels = new int[worldCount + 1];
        worldStartLevels[0] = 0;
        worldStartLevels[1] = 15;
        worldStartLevels[2] = 30;
        worldStartLevels[3] = 45;
        worldStartLevels[4] = 50;
        // Total collected items required before any level of that world can be played, indexed by
        // world.
        worldStarThresholds = new int[worldCount];
        worldStarThresholds[0] = 0;
        worldStarThresholds[1] = 25;
        worldStarThresholds[2] = 50;
        worldStarThresholds[3] = 120;
        screenState = SCR_INTRO;
        // worldStartLevels must be filled before anything calls newSaveData, and loadingScreen
        // must exist before switchScreen uses it.
        loadingScreen = new LoadingScreen(this);
        loadingScreen.load(screenGraphics, 100);
        switchScreen(screenState);
    }

    public final void setState(int newState) {
        screenState = newState;
    }

    // Replace current screen with new screen (load/unload assets)
    private void switchScreen(int nextScreenId) {
        // While the state is 4, the current screen is the reused LoadingScreen, so it must not be
        // released here.
        if ((currentScreen != null) && (screenState != 4)) {
            currentScreen.release();
            currentScreen = null;
        }
        // Screens 1, 2, 3 and 5 are first wrapped in the shared LoadingScreen and the state
        // becomes 4; case 4 then hands control to the LoadingScreen's nextScreen and nextState.
        // Any other id ends the game loop.
        switch (nextScreenId) {
            case SCR_MAIN_MENU:
                loadingScreen.start(new MenuScreen(this), screenState);
                currentScreen = loadingScreen;
                screenState = 4;
                break;
            case SCR_LEVELS:
                loadingScreen.start(new LevelScreen(this), screenState);
                currentScreen = loadingScreen;
                screenState = 4;
                break;
            case SCR_INTRO:
                loadingScreen.start(new IntroScreen(this), screenState);
                currentScreen = loadingScreen;
                screenState = 4;
                break;
            case 4:
                currentScreen = loadingScreen.nextScreen;
                screenState = loadingScreen.nextState;
                screenWipe.running = true;
                break;
            case SCR_WORLD_SELECT:
                loadingScreen.start(new MenuScreen(this, 8), screenState);
                currentScreen = loadingScreen;
                screenState = 4;
                break;
            default:
                gameRunning = false;
        }
    }

    // Update current screen logic (timers, input, state)
    private void tick(long ms) {
        keyChar = readKey();
        tickAccumulator = (int) (tickAccumulator + ms);
        // Process ticks in 125ms baseline, with 500ms cap
        if (tickAccumulator > 500) {
            tickAccumulator = 500;
        }
        // Each pass consumes exactly 125 ms; a remainder of 125 or less stays in the accumulator
        // for the next call.
        while (tickAccumulator > 125 && currentScreen != null) {
            // Check if current screen should switch
            if (!currentScreen.isActive()) {
                // The screen switch ends this call; time left in the accumulator is processed on
                // the next call.
                switchScreen(screenState);
                return;
            }
            if (currentScreen != null) {
                currentScreen.tick(125L);
            }
            // Advance player's sprite animation
            screenWipe.advance(125L);
            // A key is delivered to the first step only; later steps in the same call see '\b'.
            keyChar = '\b';
            tickAccumulator = tickAccumulator - 125;
        }
    }

    // Draw current screen and the screen wipe over it
    private void render() {
        if (currentScreen != null) {
            currentScreen.paint(screenGraphics);
        }
        // Draw the screen wipe unless the screen is modal and draws it itself
        if ((currentScreen != null) && !currentScreen.isModal()) {
            screenWipe.render(screenGraphics);
        }
    }

    /** Builds a blank SaveData with per-level arrays sized for all levels. */
    public final void newSaveData() {
        pointsToSend = 0;
        int language = -1;
        // The language choice survives a reset; every other field starts over.
        if (saveData != null) {
            language = saveData.languageIndex;
            saveData = null;
        }
        saveData = new SaveData();
        saveData.campaignScore = 0;
        saveData.endlessScore = 0;
        saveData.endlessBest = 0;
        saveData.starHuntTotal = 0;
        saveData.starHuntBest = 0;
        saveData.languageIndex = language;
        saveData.hintsOn = true;
        saveData.askHints = true;
        saveData.routesDone = 0;
        saveData.worldProgress = new int[worldCount];
        for (int world = 0; world < worldCount; ++world) {
            // Progress starts one before each world's first level. World 0 is then raised to 0, so
            // its first level is open. Example: starts 0, 15, 30, 45 give 0, 14, 29, 44.
            saveData.worldProgress[world] = worldStartLevels[world] - 1;
        }
        saveData.worldProgress[0] = saveData.worldProgress[0] + 1;

        saveData.levelStars = new byte[worldStartLevels[worldCount]];
        saveData.bestScores = new int[worldStartLevels[worldCount]];
        for (int level = 0; level < worldStartLevels[worldCount]; ++level) {
            saveData.levelStars[level] = 0;
            saveData.bestScores[level] = 0;
        }
    }

    /** Serialises saveData + pointsToSend to RecordStore. */
    public final void saveRecords() {
        if (saveData == null) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore("blockRunner", true);
            // Erase existing records
            RecordEnumeration en = store.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                store.deleteRecord(en.nextRecordId());
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(pointsToSend);
            dos.writeInt(saveData.routesDone);
            dos.writeInt(saveData.campaignScore);
            dos.writeInt(saveData.endlessScore);
            dos.writeInt(saveData.endlessBest);
            dos.writeInt(saveData.starHuntTotal);
            dos.writeInt(saveData.starHuntBest);
            dos.writeInt(saveData.languageIndex);
            dos.writeBoolean(saveData.hintsOn);
            dos.writeBoolean(saveData.askHints);
            // Per-world progress counters
            for (int world = 0; world < worldCount; ++world) {
                dos.writeInt(saveData.worldProgress[world]);
            }
            // Per-level stars and best score
            for (int level = 0; level < worldStartLevels[worldCount]; ++level) {
                dos.writeByte(saveData.levelStars[level]);
                dos.writeInt(saveData.bestScores[level]);
            }
            // Record layout: 8 ints, 2 booleans, 4 progress ints, then 1 byte plus 1 int per
            // level. With 4 worlds and 50 levels that is 32 + 2 + 16 + 250 = 300 bytes.
            // loadRecords reads the same fields in the same order.
            byte[] data = baos.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deserialises saveData from RecordStore. On failure only the language index is reset. */
    public final void loadRecords() {
        if (saveData == null) {
            newSaveData();
        }
        RecordStore store = null;
        try {
            // Without createIfNecessary, a missing store throws. The catch then sets only the
            // language index, and fields read before a failure keep their new values.
            store = RecordStore.openRecordStore("blockRunner", false);
            // enumerate returns whatever record is first
            RecordEnumeration en = store.enumerateRecords(null, null, false);
            byte[] data = en.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            pointsToSend = dis.readInt();
            saveData.routesDone = dis.readInt();
            saveData.campaignScore = dis.readInt();
            saveData.endlessScore = dis.readInt();
            saveData.endlessBest = dis.readInt();
            saveData.starHuntTotal = dis.readInt();
            saveData.starHuntBest = dis.readInt();
            saveData.languageIndex = dis.readInt();
            saveData.hintsOn = dis.readBoolean();
            saveData.askHints = dis.readBoolean();
            for (int world = 0; world < worldCount; ++world) {
                saveData.worldProgress[world] = dis.readInt();
            }
            // The loop length comes from worldStartLevels[worldCount]. If that total changes, a
            // record written with the old size runs out of data, and the load ends in the catch.
            for (int level = 0; level < worldStartLevels[worldCount]; ++level) {
                saveData.levelStars[level] = dis.readByte();
                saveData.bestScores[level] = dis.readInt();
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            saveData.languageIndex = -1;
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Returns the number of collected items across all levels (up to 3 per level). */
    public final int countCollected() {
        int total = 0;
        // Only bits 0 to 2 are counted, so the total is at most 50 * 3 = 150.
        for (int i = 0; i < worldStartLevels[worldCount]; ++i) {
            for (int s = 0; s < 3; ++s) {
                // Each level has up to 3 stars; bit set → collected
                if (((saveData.levelStars[i] >> s) & 1) == 1) {
                    ++total;
                }
            }
        }
        return total;
    }

    /** Returns the number of collected items within a single world. */
    public final int countCollectedInWorld(int worldIdx) {
        int total = 0;
        for (int level = worldStartLevels[worldIdx]; level < worldStartLevels[worldIdx + 1]; ++level) {
            for (int s = 0; s < 3; ++s) {
                if (((saveData.levelStars[level] >> s) & 1) == 1) {
                    ++total;
                }
            }
        }
        return total;
    }

    /** Max stars of a world; world 3 returns 0. */
    public final int getWorldMaxStars(int worldIdx) {
        // With starts 0, 15, 30, 45, 50, worlds 0 to 2 give 15 * 3 = 45, while world 3 is fixed at
        // 0.
        return (worldIdx == 3) ? 0 : (getWorldLevelCount(worldIdx) * 3);
    }

    /** Number of levels in a world = next world's start level - this world's start level. */
    public final int getWorldLevelCount(int worldIdx) {
        return worldStartLevels[worldIdx + 1] - worldStartLevels[worldIdx];
    }

    /** Returns the number of levels reached within a world. */
    public final int getWorldProgress(int worldIdx) {
        int total = getWorldLevelCount(worldIdx);
        // Example: world 1 after a reset has progress 14 and start 15, so done is -1 and is
        // clamped to 0.
        int done = saveData.worldProgress[worldIdx] - worldStartLevels[worldIdx];
        // Clamp to [0, total]
        if (done < 0) {
            done = 0;
        } else if (done > total) {
            done = total;
        }
        return done;
    }

    /** Whether the given level is playable: enough total stars + not past the furthest reached level. */
    public final boolean isLevelUnlocked(int level) {
        if (level >= worldStartLevels[worldCount]) {
            return false;
        }

        // Levels unlock in order – not past the furthest reached level
        if (level > saveData.worldProgress[worldIndex]) {
            return false;
        }
        int stars = countCollected();
        int levelWorld = 0;
        // Find owning world index
        while (worldStartLevels[levelWorld + 1] <= level) {
            ++levelWorld;
        }
        // Must have earned threshold stars for that world
        return stars >= worldStarThresholds[levelWorld];
    }

    public final void drawLevelRow(Graphics g, Game game, int x, int row, int width, String key, String val) {
        // Draw label + value using separate font sizes
        int f = game.menuSheet.regionHeight(34);
        // block icon
        game.menuSheet.drawAnimation(g, 15, 0x68, row, 0, false);
        // Draw label
        game.fontTitle.drawString(g, key, x + (width >> 1), row + fontTitle.lineHeight, 3);
        // Draw value
        game.smallFont.drawString(g, val, x + (width >> 1) + 52, row + f, 3);
    }

    public final void loadLanguage() {
        String langFiles[] = {"langen.dat", "langfr.dat", "langde.dat", "langit.dat", "langes.dat"};
        // Guard against corrupted language index
        if (saveData.languageIndex > (langFiles.length - 1)) {
            saveData.languageIndex = -1;
        }
        // Load game strings (English when no language is chosen)
        if (saveData.languageIndex == -1) {
            textStrings = readLines(langFiles[0]);
            // -1 = English highscore table
            rankingTexts = readLines("highscores" + Mid.highscoreSuffixes[0] + ".dat");
        } else {
            textStrings = readLines(langFiles[saveData.languageIndex]);
            rankingTexts = readLines("highscores" + Mid.highscoreSuffixes[saveData.languageIndex] + ".dat");
        }
    }

    public Game() {
        setFullScreen(true);
        initState();
    }

    private void setFullScreen(boolean full) {
        super.setFullScreenMode(full);
    }

    /** Requests garbage collection. */
    public static void collectGarbage() {
        System.gc();
    }

    public final void collectGarbageNow() {
        System.gc();
    }

    public final void collectGarbageAgain() {
        collectGarbage();
    }

    /** Read a resource file as lines (LF split, ^ decoded to newline). */
    public static final String[] readLines(String fileName) {
        try {
            byte[] rawBytes = ResourceLoader.getInstance().getBytes(fileName);
            // Temporary list of decoded lines
            Vector<String> lines = new Vector<>();
            int currentByte;
            ByteArrayInputStream bais = new ByteArrayInputStream(rawBytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Parse byte stream: split on LF (0x0A)
            while ((currentByte = bais.read()) != -1) {
                if (currentByte != 10) {
                    baos.write(currentByte);
                }
                // On LF, flush accumulated bytes as a line
                if (currentByte == 10) {
                    lines.addElement(new String(baos.toByteArray(), "UTF-8"));
                    baos.reset();
                }
            }
            // A last line without LF ends at the end of the file.
            if (baos.size() > 0) {
                lines.addElement(new String(baos.toByteArray(), "UTF-8"));
            }
            // Convert to String[] and unescape ^ → newline
            String[] out = new String[lines.size()];
            for (int i = 0; i < lines.size(); ++i) {
                out[i] = lines.elementAt(i);
                // '^' becomes a newline before the trailing CR is stripped, so CRLF files and
                // embedded breaks both work.
                out[i] = replaceAll(out[i], "^", "\n");
                // Strip CR if present (CRLF line endings)
                if (out[i].endsWith("\r")) {
                    out[i] = out[i].substring(0, out[i].length() - 1);
                }
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public final void showNotify() {
        // unpause screen, reset pressed keys
        if (currentScreen != null) currentScreen.paused = false;
        // Both pending key slots are reset only for a modal screen outside the loading state (4).
        if ((currentScreen != null) && currentScreen.isModal() && (screenState != 4)) {
            keypad.setPending((byte) 0, (char) 1);
            keypad.setPending((byte) 1, (char) 1);
        }
    }

    public final void hideNotify() {
        keypad.clear();
        // pause screen and stop the music
        if (currentScreen != null) currentScreen.paused = true;
        stopMusicRequest();
        if ((currentScreen != null) && currentScreen.isModal() && (screenState != 4)) {
            keypad.setPending((byte) 0, (char) 1);
            keypad.setPending((byte) 1, (char) 1);
        }
    }

    public final void paint(Graphics g) {
        screenGraphics = g;
        render();
        if (cheatMode) {
            g.setColor(0xffff);
            g.drawString("MODE:CHEAT", 0, 0, 0);
        }
    }

    public final void drawBackground(Graphics g) {
        if (backgroundSheet != null) {
            backgroundSheet.drawAnimation(g, 0, 0, 0, 0, false);
        }
    }

    public final void drawButtonHints(Graphics g, int hintBits) {
        // Bit 1 draws the left hint. For the right side, only one hint is drawn, with priority 2,
        // then 4, then 8.
        if ((hintBits & 1) == 1) {
            smallFont.drawString(g, textStrings[32], 2, 198, 6);
        }
        if ((hintBits & 2) == 2) {
            smallFont.drawString(g, textStrings[33], 206, 198, 10);
        } else if ((hintBits & 4) == 4) {
            smallFont.drawString(g, textStrings[34], 206, 198, 10);
        } else if ((hintBits & 8) == 8) {
            smallFont.drawString(g, textStrings[32], 206, 198, 10);
        }
    }

    // forwards to the keypad
    public final void keyPressed(int keyCode) {
        keypad.press(keyCode);
    }

    // forwards to the keypad
    public final void keyReleased(int keyCode) {
        keypad.release(keyCode);
    }

    // tap left part → left soft key (-6), tap right part → right soft key (-7)
    public final void pointerPressed(int x, int y) {
        // Touches at x up to 208 map to key code -6, and touches further right map to -7.
        keyPressed(x <= 208 ? -6 : -7);
    }

    public final void pointerReleased(int x, int y) {
        keyReleased(x <= 208 ? -6 : -7);
    }

    /** Reads current key from the keypad. Returns '\b' when no key. */
    private char readKey() {
        if (keypad == null) {
            return '\b';
        }
        while (keypad.hasChar) {
            char c = keypad.nextChar();
            // Mode 0 returns the character and feeds the code detector; mode 1 consumes it
            // silently. Both set mode -100 afterwards.
            switch (keypad.mode) {
                case 0:
                    // Feed key into cheat-code detector
                    checkCheatCode(c);
                    keypad.mode = -100;
                    return c;
                case 1:
                    keypad.mode = -100;
                    break;
                default:
                    break;
            }
        }
        return (char) 8;
    }

    // Sequential key-press match against cheatCode[]; sets cheatActivated when complete
    private void checkCheatCode(char c) {
        // Nothing is matched once activated or when Mid.cheatEnabled is false.
        if (cheatActivated || !Mid.cheatEnabled) {
            return;
        }
        // Match next character in the sequence
        if (c == cheatCode[cheatIndex]) {
            ++cheatIndex;
            // Not yet complete -- wait for next key
            if (cheatIndex != cheatCode.length) {
                return;
            }
            cheatActivated = true;
        }
        // Any wrong key, and also a completed sequence, resets the position to 0. The wrong key is
        // not retried as the first character, so "9 9 7 1 0 3" does not match.
        cheatIndex = 0;
    }

    public final void runGameLoop() {
        // so keys start in off state
        keypad.clear();
        lastTickTime = System.currentTimeMillis();
        tickAccumulator = 0;
        gameRunning = true;

        while (gameRunning) {
            needsRepaint = false;
            // Calculate elapsed since last tick
            int elapsed = (int) elapsedMillis();
            int accum = tickAccumulator + elapsed;
            // Drain accumulated time into ticks. The elapsed time is already in the accumulator,
            // and tick consumes it in 125 ms steps, so it is handed no more time.
            for (tickAccumulator = accum; tickAccumulator > 125
                    && gameRunning; ) {
                needsRepaint = true;
                lastFrameTicks = tickAccumulator;
                tick(0L);
            }
            // Repaint if anything changed
            if (needsRepaint) {
                repaint();
                serviceRepaints();
                // Music state only advances on frames that were repainted, so queued or stopped
                // music waits for the next update step.
                updateMusic();
            }
            // Yield to other threads
            Thread.yield();
        }
        // End of loop -- release any held keys
        keypad.clear();
    }

    /**
     * Returns ms elapsed since the last call, capped at 125 ms.
     */
    public static long elapsedMillis() {
        long currentMs = System.currentTimeMillis();
        long delta = currentMs - lastTickTime;
        lastTickTime = currentMs;
        totalElapsed += delta;
        // If >2 s has elapsed (device freeze / load), stop the music and reset the keys
        if ((delta > 2000L) && (currentScreen != null) && currentScreen.isModal() && (screenState != 4)) {
            stopMusicRequest();
            keypad.setPending((byte) 0, (char) 1);
            keypad.setPending((byte) 1, (char) 1);
        }
        // Return raw delta if short enough, otherwise cap at 125 ms
        return (delta < 125L) ? delta : 125L;
    }

    // Str replaceAll
    public static String replaceAll(String source, String key, String replacement) {
        // An empty source or an empty key returns the input unchanged.
        if (source.length() == 0) {
            return source;
        }
        int mLen;
        // Guard against empty key
        if ((mLen = key.length()) == 0) {
            return source;
        }
        // Build new string into StringBuffer
        StringBuffer output = new StringBuffer();
        // Search for key occurrences sequentially
        int matchPos;
        while ((matchPos = source.indexOf(key)) != -1) {
            if (matchPos != 0) {
                // matchPos - mLen + key.length() equals matchPos, so exactly the text before the
                // match is kept. Example: "A^B" with "^" gives "A\nB".
                output.append(source.substring(0, matchPos - mLen + key.length()) + replacement);
            } else {
                output.append(replacement);
            }
            // Skip past matched region to search again
            source = source.substring(mLen + matchPos);
        }
        // Append any leftover unmatched tail
        output.append(source);
        return output.toString();
    }

    // Str splitString
    public static String[] splitString(String input, char delim) {
        Vector<String> parts = new Vector<>();
        // Scan for each delimiter occurrence
        int startIdx = 0, delimIdx = input.indexOf(delim), nextIdx = delimIdx;
        // Extract segments between successive delimiters
        while (nextIdx >= 0) {
            delimIdx = nextIdx;
            String segment = input.substring(startIdx, nextIdx);
            // Empty segments become null rather than "". Example: "a,,b" gives {"a", null, "b"},
            // and "" gives {null}.
            if (segment.equals("")) {
                segment = null;
            }
            parts.addElement(segment);
            startIdx = delimIdx + 1;
            nextIdx = input.indexOf(delim, startIdx);
        }
        // Collect remaining tail segment
        String tail = input.substring(startIdx, input.length());
        if (tail.equals("")) {
            tail = null;
        }
        parts.addElement(tail);
        // Convert vector to String[] array
        String[] out = new String[parts.size()];
        for (int i = 0; i < out.length; ++i) {
            out[i] = parts.elementAt(i);
        }
        return out;
    }

    /**
     * The field order is the request format the server reads: command byte, stats, byte 5, two id
     * blocks, then pointsToSend.
     */
    private static void writeRequest(byte requestType, DataOutputStream out) throws IOException {
        // Build protocol packet: command byte + network stats + device identity + attempt count
        out.writeByte(requestType);
        NetworkTask.loadStats();
        NetworkTask.writeStats(out);
        out.writeByte(5);
        out.write(Mid.toBytes(Mid.deviceId));
        out.write(Mid.toBytes(Mid.clientId));
        out.writeInt(pointsToSend);
    }

    private boolean readResponse(ByteArrayInputStream stream) throws IOException {
        // Parse server response packet: record count + optional record list
        DataInputStream input = new DataInputStream(stream);
        int count;
        if ((count = input.readByte()) == 0) {
            recordEntries = new RecordEntry[0];
        }
        // Non-zero = server returned record data
        if (count != 0) {
            // The int after a non-zero count is read and discarded.
            input.readInt();
            // Allocate array of records (byte = count)
            Game.recordEntries = new RecordEntry[count];
            for (int i = 0; i < recordEntries.length; ++i) {
                recordEntries[i] = new RecordEntry();
                recordEntries[i].rank = input.readInt();
                recordEntries[i].name = Mid.readString(stream);
                byte[] codeBytes = new byte[3];
                // Each code is exactly 3 bytes, converted with the platform default charset.
                input.read(codeBytes);
                recordEntries[i].code = new String(codeBytes);
                recordEntries[i].points = input.readLong();
            }
        }
        // Always returns true; malformed data surfaces as an IOException to the caller.
        return true;
    }

    private int askUser(String text) {
        return Prompt.askChoice(1, 1,
                text.toCharArray(),
                textStrings[7].toCharArray(), fontYellow, smallFont, this, 3);
    }

    // Shows a waiting dialog while the given thread runs
    private void waitFor(String text, Thread worker) throws Exception {
        Prompt.showWhile(text.toCharArray(),
                textStrings[7].toCharArray(),
                this.smallFontYellow, this.smallFont, worker, this);
    }

    private void showMessage(String text) {
        // informational prompt
        Prompt.askChoice(0, 1,
                text.toCharArray(),
                textStrings[7].toCharArray(), fontYellow, smallFont, this, 1);
    }

    private String fetchText(String text, int minLength, int maxLength) {
        return Prompt.readText(text.toCharArray(), textStrings[7].toCharArray(), smallFont, this, minLength, maxLength);
    }

    private static void closeConnection(NetworkTask task) {
        // Tear down response stream and connection
        if (task != null && task.responseData != null) {
            try {
                task.responseData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (task != null && task.connection != null) {
            try {
                task.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    /**
     * Checks if a user name exists, otherwise asks the server for one
     */
    private boolean ensurePlayerName() {
        if (!Mid.savedName.equals("")) {
            return true;
        } else if (askUser(Game.rankingTexts[2]) == 2) {
            return false;
        } else {
            NetworkTask networkHandle = null;
            try {
                // set once the user gives up
                byte givenUp = 0;
                // Retry loop until a name is stored or the user gives up
                do {
                    // A true from handleResponse in the previous pass ends the attempt here, after
                    // the connection is closed.
                    if (givenUp != 0) {
                        closeConnection(networkHandle);
                        return false;
                    }
                    // Request body
                    ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
                    networkHandle = new NetworkTask(3, requestBuffer);
                    Thread sendThread = new Thread(networkHandle);
                    sendThread.start();
                    // Show waiting dialog while the request is in flight
                    waitFor(Game.rankingTexts[8], sendThread);
                    // 0 = success
                    if (networkHandle.resultCode == 0) {
                        closeConnection(networkHandle);
                        // Ask the player for a name
                        return askPlayerName();
                    }

                    givenUp = (byte) (handleResponse(networkHandle) ? 1 : 0);
                    closeConnection(networkHandle);
                } while (Mid.savedName.equals(""));
                // persist the received name
                Mid.save();
                return true;
            } catch (Exception e) {
                // Show "-1:" error code to player
                showMessage(new StringBuffer().append("-1").append(": ")
                        .append(rankingTexts[7]).toString());
                closeConnection(networkHandle);
                return false;
            }
        }
    }

    /**
     * Prompts the player to enter a user name
     */
    private boolean askPlayerName() {
        // Accepts 3 to 14 characters; an empty result counts as giving up.
        Mid.enteredName = fetchText(Game.rankingTexts[5], 3, 14);
        // valid name → register it; empty → give up
        if (!Mid.enteredName.equals("")) {
            return registerPlayerName();
        }
        return false;
    }

    /**
     * Sends the entered name to the server
     */
    private boolean registerPlayerName() {
        NetworkTask networkHandle = null;
        try {
            boolean fetchDone = false;
            // Retry loop: reconnect until server responds or user cancels
            while (!fetchDone) {
                ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
                networkHandle = new NetworkTask(2, requestBuffer);
                Thread sendThread = new Thread(networkHandle);
                // The request body is written before the thread starts, so the worker sends the
                // complete name. The bytes use the platform default encoding.
                networkHandle.requestData.write(Mid.enteredName.getBytes());
                sendThread.start();
                // Show waiting dialog while the request is in flight
                waitFor(Game.rankingTexts[6], sendThread);
                // 0 = success
                if (networkHandle.resultCode == 0) {
                    Mid.savedName = Mid.enteredName;
                    // persist so user doesn't need to re-enter
                    Mid.save();
                    closeConnection(networkHandle);
                    return true;
                }
                // error / rejection → retry (false) or stop (true)
                fetchDone = handleResponse(networkHandle);
                closeConnection(networkHandle);
            }
        } catch (Exception e) {
            showMessage("-2: " + rankingTexts[7]);
            closeConnection(networkHandle);
            return false;
        }
        closeConnection(networkHandle);
        return false;
    }

    /**
     * Fetches records from server
     */
    public final boolean runRequest(byte requestType) {
        // Ensure user has a valid name before any request
        if (!ensurePlayerName()) {
            return false;
        }
        NetworkTask networkHandle = null;
        try {
            boolean sendDone = false;
            // Retry loop: resend until server responds or user cancels
            while (!sendDone) {
                ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
                networkHandle = new NetworkTask(0, requestBuffer);
                Thread sendThread = new Thread(networkHandle);
                DataOutputStream dos = new DataOutputStream(networkHandle.requestData);
                // As with the name request, the whole packet is written before the worker thread
                // starts.
                writeRequest(requestType, dos);
                sendThread.start();
                // Show waiting dialog while the request is in flight
                waitFor(Game.rankingTexts[6], sendThread);
                dos.close();
                // 0 = success
                if (networkHandle.resultCode == 0) {
                    // Deserialise server response into recordEntries
                    boolean readDone = readResponse(networkHandle.responseData);
                    closeConnection(networkHandle);
                    return readDone;
                }
                // error / rejection → retry (false) or stop (true)
                sendDone = handleResponse(networkHandle);
                closeConnection(networkHandle);
            }
        } catch (Exception e) {
            showMessage("-3: " + rankingTexts[7]);
            closeConnection(networkHandle);
            return false;
        }
        closeConnection(networkHandle);
        // false = cancelled
        return false;
    }


    // Reacts to a failed request; returns true when no retry should follow
    private boolean handleResponse(NetworkTask task) throws Exception {
        switch (task.resultCode) {
            case 1:
                showMessage(Game.rankingTexts[9]);
                return true;
            case 2:
                showMessage(Game.rankingTexts[10]);
                if (!askPlayerName()) {
                    return true;
                }
                return false;
            case 3:
                // Read suggested username from server response and offer it
                Mid.enteredName = Mid.readString(task.responseData).toUpperCase();
                // Choosing 2 lets the player type another name. Accepting the suggestion keeps
                // enteredName and returns false, so the caller sends again.
                if (askUser(Game.rankingTexts[11] + " " + Mid.enteredName) == 2) {
                    if (!askPlayerName()) {
                        return true;
                    }
                    return false;
                }
                break;
            case 4:
                // name assigned by the server
                Mid.savedName = Mid.readString(task.responseData).toUpperCase();
                Mid.save();
                showMessage(Game.rankingTexts[13] + " " + Mid.savedName);
                return true;
            case 5:
                showMessage(Game.rankingTexts[12]);
                Mid.enteredName = "";
                return true;
            case 6:
                // Error code sent by the server
                String errorCode = String.valueOf((byte) task.responseData.read());
                if (askUser(new StringBuffer().append(errorCode).append(": ")
                        .append(Game.rankingTexts[7]).append(". ")
                        .append(rankingTexts[14]).toString()) == 2) {
                    return true;
                }
                break;
            default:
                if (askUser(new StringBuffer().append(rankingTexts[7]).append(". ")
                        .append(rankingTexts[14]).toString()) == 2) {
                    return true;
                }
        }
        return false;
    }

    public static void openWebsite() throws Exception {
        // The first three characters of siteId are parsed as decimal, and the rest as hex.
        // Example: "012ABCD" gives 12 and {0xAB, 0xCD}. Parse errors propagate to the caller.
        int siteID = Integer.parseInt(Mid.siteId.substring(0, 3));
        byte[] clientBytes = hexToBytes(Mid.siteId.substring(3));
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream asDos = new DataOutputStream(blob);
        // Pack site number + id bytes + trailing fields into binary blob
        asDos.writeShort(siteID);
        asDos.write(clientBytes);
        asDos.write(141);
        asDos.write(1);
        asDos.writeInt(1001);
        String urlPayload = Mid.encode(Mid.encodeBytes(blob.toByteArray()), false);
        Mid.midlet.platformRequest(new StringBuffer().append(Mid.websiteUrl).append("?dat=")
                .append(urlPayload).toString());
        // stop the game loop
        gameRunning = false;
    }

    // Convert hex string to byte[] (each pair = one byte)
    private static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last character. Example: "0a1F" gives {10, 31}.
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; ++i) {
            raw[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16);
        }
        return raw;
    }

    /**
     * Returns the text string with the given index
     */
    public static String getString(int index) {
        return textStrings[index];
    }

    /** Allocate array of 10 empty byte[]s for MIDI SFX cache. */
    public static void initSoundData() {
        soundData = new byte[10][];
    }

    public static void loadSound(int index) {
        // Load .mid file from resources into byte[] for Manager playback
        ByteArrayInputStream bais = new ByteArrayInputStream(
                ResourceLoader.getInstance().getBytes(soundFileNames[index]));
        try {
            // available() on a ByteArrayInputStream is the full resource length, so one read
            // copies the whole file.
            soundData[index] = new byte[bais.available()];
            bais.read(soundData[index]);
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases a cached MIDI sound
     */
    public static void unloadSound(int inputCode) {
        soundData[inputCode] = null;
    }

    /**
     * Marks the current music for stopping and drops the pending one
     */
    public static void stopMusicRequest() {
        // currentMusic values: -1 means no player, -2 means a stop is due on the next update, and
        // 0 or more is the playing index.
        currentMusic = -2;
        pendingMusic = -1;
    }

    /**
     * Stops and closes the current player
     */
    private static void stopMusic() {
        // Guard: no player running → reset state
        if (musicPlayer == null) {
            currentMusic = -1;
            musicWait = 0;
            return;
        }
        try {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
            currentMusic = -1;
        } catch (Exception e) {
            // On failure the player reference is kept, and -2 makes the next update try the stop
            // again.
            currentMusic = -2;
        }
        musicWait = 0;
    }

    /**
     * Wrapper for queueMusic()
     */
    public static void playMusic(int inputCode) {
        queueMusic(inputCode, 1);
    }

    /**
     * Queues a sound; -1 loops indefinitely
     */
    public static void queueMusic(int new_sound, int repeat) {
        // Guard: sound disabled → ignore
        if (!soundEnabled) {
            return;
        }
        // Guard: negative music ID → ignore
        if (new_sound < 0) {
            return;
        }
        // Store cue and loop count — actual playback on the next updateMusic() call
        pendingMusic = new_sound;
        pendingLoops = repeat;
    }

    /**
     * Play the pending sound
     */
    private static void startMusic() {
        try {
            if (musicPlayer != null) {
                // current sound running with higher priority → keep it
                if ((musicPlayer.getState() == Player.STARTED) && (pendingMusic > 0) && (currentMusic > 0)
                        && (soundPriorities[pendingMusic] < soundPriorities[currentMusic])) {

                    return;
                }
                // stop old player; the pending sound starts on a later update
                stopMusic();
                return;
            }
            // soundData[pendingMusic] must have been filled by loadSound. Any failure here sets
            // currentMusic to -2, so the next update runs stopMusic.
            musicPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData[pendingMusic]), "audio/midi");
            musicPlayer.prefetch();
            // The loop count goes straight to the player; -1 means it loops indefinitely.
            musicPlayer.setLoopCount(pendingLoops);
            musicPlayer.start();
            // Update state tracking
            currentMusic = pendingMusic;
            pendingMusic = -1;
            pendingLoops = -1;
        } catch (Exception e) {
            currentMusic = -2;
        }
        musicWait = 0;
    }

    /**
     * Update state of the music
     */
    private static void updateMusic() {
        // Countdown delay — skip music updates for a few frames
        if (musicWait > 0) {
            --musicWait;
            return;
        }
        // -2 marks a player that must be stopped
        if (currentMusic == -2) {
            stopMusic();
            return;
        }
        if (pendingMusic != -1) {
            startMusic();
        }
    }

    public static class RecordEntry {
        public int rank;
        public String code, name;
        public long points;
    }


    public static class SaveData {
        public int campaignScore, endlessScore, endlessBest, starHuntTotal, starHuntBest, languageIndex;
        public boolean hintsOn, askHints;
        public int routesDone;
        // Per-level bitset: bits 0-2 = stars collected
        public byte[] levelStars;

        // Per-level best score
        public int[] bestScores;
        // Per-world index of the furthest reached level
        public int[] worldProgress;

    }

}
