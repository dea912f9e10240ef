/*
 * Runs the startup sequence. load is fed step numbers from 10 to 90 to load the language list,
 * fonts, sounds, menu background, records and two images. tick and paint then drive a splash
 * image, a sound on/off prompt and a blinking cover screen. The static ready flag, set when the
 * prompt is confirmed, picks between prompt and cover, and elapsed time picks between the splash
 * and the rest. Once the cover has shown long enough, or keyChar is anything other than '\b', tick
 * switches to the main menu state.
 */
package game.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.Game;

public final class IntroScreen extends Screen
{
    /**
     * Milliseconds summed from tick deltas; reset to 0 at the last load step and to 1000 when the
     * prompt is confirmed.
     */
    private long elapsed;
    private Image zedImage;
    private Image coverImage;
    /**
     * Static, so it outlives this instance; once set, paint skips the sound prompt and shows the
     * cover.
     */
    public static boolean ready;
    
    static {
        IntroScreen.ready = false;
    }
    
    public IntroScreen(final Game game) {
        super(game);
        this.elapsed = 0L;
    }
    
    /**
     * Later steps read what earlier ones stored: step 60 copies the font loaded at step 20, and
     * step 70 copies the two small fonts from step 50, so steps must arrive in ascending order.
     * Step 40 and any unlisted value do nothing.
     */
    public final void load(final Graphics g, final int step) throws Exception {
        switch (step) {
            case 10: {
                super.game.languageNames = Game.readLines("lang.dat");
                break;
            }
            case 20: {
                super.game.fontYellow = FontLoader.fromBytes(ResourceLoader.getInstance().getBytes("fontYellow.ajofont"));
                break;
            }
            case 25: {
                Game.initSoundData();
                Game.loadSound(6);
                Game.loadSound(3);
                Game.loadSound(5);
                Game.loadSound(4);
                break;
            }
            case 30: {
                super.game.backgroundSheet = SpriteSheet.fromBytes(ResourceLoader.getInstance().getBytes("menu_background.ajo"), 0);
                break;
            }
            case 40: {
                break;
            }
            case 50: {
                super.game.smallFont = FontLoader.fromBytes(ResourceLoader.getInstance().getBytes("smallfont.ajofont"));
                super.game.smallFontYellow = FontLoader.fromBytes(ResourceLoader.getInstance().getBytes("smallfontYellow.ajofont"));
                break;
            }
            case 60: {
                super.game.fontTitle = super.game.fontYellow;
                break;
            }
            case 70: {
                super.game.fontScore = super.game.smallFont;
                super.game.fontHint = super.game.smallFontYellow;
                super.game.saveData = null;
                super.game.loadRecords();
                super.game.loadLanguage();
                break;
            }
            case 80: {
                this.zedImage = ResourceLoader.getInstance().loadImage("zed.png");
                break;
            }
            case 90: {
                this.coverImage = ResourceLoader.getInstance().loadImage("cover.png");
                // Restarting the clock here makes the one-second splash count from the end of
                // loading rather than from construction.
                this.elapsed = 0L;
                break;
            }
        }
    }
    
    public final void release() {
        this.zedImage = null;
        this.coverImage = null;
    }
    
    public final void paint(final Graphics g) {
        if (this.elapsed < 1000L) {
            Draw.fillBackground(g, 0);
            // Centers the splash image in the 208 by 208 area; an image 100 pixels wide gets x =
            // (208 - 100) / 2 = 54.
            g.drawImage(this.zedImage, (208 - this.zedImage.getWidth()) / 2, (208 - this.zedImage.getHeight()) / 2, 0);
            return;
        }
        if (!IntroScreen.ready) {
            Draw.clear(g);
            super.game.smallFont.drawWrapped(g, Game.textStrings[90], Draw.scale(62), 104 - super.game.smallFont.lineHeight * 4, Draw.scale(900), 208, 17);
            // The option matching the current sound setting is drawn in the yellow font: text 91
            // when sound is on, text 92 when it is off.
            if (Game.soundEnabled) {
                super.game.smallFont.drawString(g, Game.textStrings[92], 104, 104 + (super.game.smallFont.lineHeight + super.game.smallFont.lineGap) * 2, 1);
                super.game.smallFontYellow.drawString(g, Game.textStrings[91], 105, 104 + (super.game.smallFont.lineHeight + super.game.smallFont.lineGap), 1);
                return;
            }
            super.game.smallFontYellow.drawString(g, Game.textStrings[92], 105, 104 + (super.game.smallFont.lineHeight + super.game.smallFont.lineGap) * 2, 1);
            super.game.smallFont.drawString(g, Game.textStrings[91], 104, 104 + (super.game.smallFont.lineHeight + super.game.smallFont.lineGap), 1);
        }
        else {
            Draw.fillBackground(g, 0);
            g.drawImage(this.coverImage, 0, 0, 0);
            // The text shows only in the second half of each 600 ms cycle, so it blinks; at
            // elapsed 1450, 1450 % 600 = 250 and it is hidden, at 1650 the remainder is 450 and it
            // is drawn.
            if (this.elapsed % 600L > 300L) {
                super.game.fontYellow.drawWrapped(g, Game.getString(89), 0, 206, 208, 208, 33);
            }
        }
    }
    
    public final void tick(final long delta) {
        this.elapsed += delta;
        // While ready is false, the screen stays here. Once ready, it stays only while keyChar is
        // '\b' and elapsed is at most 5000 ms. Otherwise it switches to screen 1.
        if ((Game.keyChar == '\b' && this.elapsed - 1000L <= 4000L) || !IntroScreen.ready) {
            if (this.elapsed >= 1000L) {
                // Keys are acted on only after the one-second splash, so presses during the splash
                // change nothing.
                if (Game.keyChar == '2' || Game.keyChar == '8') {
                    Game.soundEnabled = !Game.soundEnabled;
                }
                if (Game.keyChar == '5' || Game.keyChar == '\0') {
                    IntroScreen.ready = true;
                    Game.playMusic(6);
                    // Rewinding to 1000 restarts the cover timer from the moment of confirmation:
                    // while keyChar stays '\b', the cover then remains until elapsed passes 5000,
                    // about four seconds later.
                    this.elapsed = 1000L;
                }
            }
            return;
        }
        // isActive reports false from here on; the music stop request follows the state switch.
        super.active = false;
        super.game.setState(Game.SCR_MAIN_MENU);
        Game.stopMusicRequest();
    }
    
    public final boolean isActive() {
        return super.active;
    }
}
