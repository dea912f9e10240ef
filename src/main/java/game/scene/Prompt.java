package game.scene;

import javax.microedition.lcdui.Graphics;

import z.Game;

/**
 * Modal dialogs drawn over the current screen: a question, a message, a wait box and the name entry.
 * Each one runs its own loop on the calling thread (the game loop's): it repaints the Game, reads the
 * keys from Game.keypad and returns the answer. While it is up, game.prompt is the dialog, and the
 * screen paints it.
 */
public class Prompt {

    private static final int BORDER = 0x3C81BC, FILL = 0x282421;

    private String title;
    private String[] lines;
    private FontLoader titleFont, textFont;
    /** Soft-key labels; null where the key has none. */
    private String leftLabel, rightLabel;

    /** The name typed so far; null in the dialogs without text entry. */
    private StringBuffer name;
    private int minLength;
    /** Key of the letter that further presses still change, when pressed before tapTime + 1 s. */
    private char tapKey;
    private int tapIndex;
    private long tapTime;

    private Prompt(char[] text, char[] title, FontLoader titleFont, FontLoader textFont) {
        this.title = new String(title);
        this.titleFont = titleFont;
        this.textFont = textFont;
        lines = textFont.wrap(new String(text), 184);
    }

    /**
     * Shows the title and the text until the player answers: the left soft key or '5' gives 1
     * (yes / OK), the right soft key 2 (no). Kind 0 is a message with OK, kind 1 a yes/no question.
     */
    public static int askChoice(int kind, int buttons, char[] text, char[] title, FontLoader titleFont,
            FontLoader textFont, Game game, int icon) {
        Prompt prompt = new Prompt(text, title, titleFont, textFont);
        if (kind == 0) {
            prompt.leftLabel = Game.textStrings[32];
        } else {
            prompt.leftLabel = Game.textStrings[91];
            prompt.rightLabel = Game.textStrings[92];
        }
        game.prompt = prompt;
        int result = 0;
        while (result == 0) {
            show(game);
            int c = nextKey();
            if ((c == '5') || (c == 0)) {
                result = 1;
            } else if (c == 1) {
                result = 2;
            }
        }
        game.prompt = null;
        return result;
    }

    /** Shows the title and the text while the worker runs; keys pressed meanwhile are dropped. */
    public static void showWhile(char[] text, char[] title, FontLoader titleFont, FontLoader textFont,
            Thread worker, Game game) throws Exception {
        Prompt prompt = new Prompt(text, title, titleFont, textFont);
        game.prompt = prompt;
        while (worker.isAlive()) {
            game.repaint();
            game.serviceRepaints();
            nextKey();
            Thread.sleep(50L);
        }
        game.prompt = null;
    }

    /**
     * Name entry by multi-tap: a key pressed again within a second changes the last character to its
     * next letter (then the digit), otherwise it adds its first letter. Fire or the left soft key
     * confirms once the name has minLength characters; the right soft key or clear deletes the last
     * character, and on an empty name cancels with "". The arrows type nothing.
     */
    public static String readText(char[] text, char[] title, FontLoader font, Game game, int minLength,
            int maxLength) {
        Prompt prompt = new Prompt(text, title, font, font);
        prompt.leftLabel = Game.textStrings[32];
        prompt.rightLabel = Game.textStrings[34];
        prompt.name = new StringBuffer();
        prompt.minLength = minLength;
        game.prompt = prompt;
        String result = null;
        while (result == null) {
            show(game);
            int c = nextKey();
            if (c < 0) {
                continue;
            }
            // Only the keypad keys (positive key codes) type; fire also gives '5'.
            if (Game.keypad.lastCode > 0) {
                prompt.type((char) c, maxLength);
            } else if ((c == '5') || (c == 0)) {
                if (prompt.name.length() >= minLength) {
                    result = prompt.name.toString();
                }
            } else if ((c == 1) || (c == '\b')) {
                if (prompt.name.length() == 0) {
                    result = "";
                } else {
                    prompt.name.setLength(prompt.name.length() - 1);
                    prompt.tapKey = 0;
                }
            }
        }
        game.prompt = null;
        return result;
    }

    private void type(char key, int maxLength) {
        String keyLetters = Game.keypad.letters(key);
        long now = System.currentTimeMillis();
        if ((key == tapKey) && (now - tapTime < 1000L) && (keyLetters.length() > 1)) {
            tapIndex = (tapIndex + 1) % keyLetters.length();
            name.setCharAt(name.length() - 1, keyLetters.charAt(tapIndex));
        } else if (name.length() < maxLength) {
            tapIndex = 0;
            name.append(keyLetters.charAt(0));
        } else {
            return;
        }
        tapKey = key;
        tapTime = now;
    }

    private static void show(Game game) {
        game.repaint();
        game.serviceRepaints();
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }

    /** Reads a character from Game.keypad as z.Game.readKey does; -1 when none is waiting. */
    private static int nextKey() {
        while (Game.keypad.hasChar) {
            char c = Game.keypad.nextChar();
            switch (Game.keypad.mode) {
                case 0:
                    Game.keypad.mode = -100;
                    return c;
                case 1:
                    Game.keypad.mode = -100;
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    /** Draws the box in the middle of the screen: title, text, the name field, the soft-key labels. */
    public void paint(Graphics g) {
        int titlePitch = titleFont.lineHeight + titleFont.lineGap;
        int pitch = textFont.lineHeight + textFont.lineGap;
        int fieldHeight = (name != null) ? textFont.lineHeight + 4 : 0;
        int labelHeight = (leftLabel != null) ? pitch + 2 : 0;
        int fixedHeight = 14 + titlePitch + fieldHeight + labelHeight;
        int count = lines.length;
        if (count > (200 - fixedHeight) / pitch) {
            count = (200 - fixedHeight) / pitch;
        }
        int boxHeight = fixedHeight + count * pitch;
        int y = (208 - boxHeight) / 2;
        Draw.fillRect(g, BORDER, 8, y, 192, boxHeight);
        Draw.fillRect(g, FILL, 9, y + 1, 190, boxHeight - 2);
        titleFont.drawString(g, title, 104, y + 4, 17);
        y += 4 + titlePitch;
        Draw.fillRect(g, BORDER, 9, y, 190, 1);
        y += 4;
        for (int i = 0; i < count; i++, y += pitch) {
            textFont.drawString(g, lines[i], 104, y, 17);
        }
        if (name != null) {
            String typed = name.toString();
            Draw.fillRect(g, BORDER, 14, y, 180, fieldHeight);
            Draw.fillRect(g, 0, 15, y + 1, 178, fieldHeight - 2);
            textFont.drawString(g, typed, 18, y + 2, 20);
            // The cursor shows once the last letter can no longer change.
            if ((tapKey == 0) || (System.currentTimeMillis() - tapTime >= 1000L)) {
                Draw.fillRect(g, 0xFFFFFF, 19 + textFont.measure(typed.toCharArray()), y + 2, 1,
                        textFont.lineHeight);
            }
            y += fieldHeight + 2;
        }
        // The OK label shows only when confirming is possible.
        if ((leftLabel != null) && ((name == null) || (name.length() >= minLength))) {
            textFont.drawString(g, leftLabel, 12, y, 20);
        }
        if (rightLabel != null) {
            textFont.drawString(g, rightLabel, 196, y, 24);
        }
    }
}
