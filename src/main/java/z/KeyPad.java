package z;

/**
 * Turns key codes into the characters the game reads: '0'-'9', '*', '#'; the arrows and fire give
 * '2', '8', '4', '6', '5'; the left soft key gives char 0, the right soft key char 1 and the clear
 * key '\b'. Pressed keys wait in a small buffer until the game reads them.
 */
public class KeyPad {

    public boolean hasChar;
    /** 0 while a character waits to be delivered; the reader sets -100 once it took it. */
    public int mode = -100;
    /** Key code of the character that nextChar returned last (0 for an injected one). */
    public int lastCode;

    /** Characters of the key codes -1 to -8: up, down, left, right, fire, soft keys, clear. */
    private static final String SPECIAL_KEYS = "28465\0\u0001\b";

    /** Multi-tap letters of the keys '0'-'9', '*', '#'. */
    private String[] letters = new String[12];
    private char[] chars = new char[4];
    private int[] codes = new int[4];
    private int count;

    public KeyPad(String layout) {
        int start = 0;
        for (int i = 0; i < letters.length; i++) {
            int end = layout.indexOf('^', start);
            if (end < 0) {
                end = layout.length();
            }
            letters[i] = layout.substring(start, end);
            start = end + 1;
        }
    }

    public synchronized void press(int keyCode) {
        char c;
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
            c = (char) keyCode;
        } else if (keyCode < 0 && keyCode >= -SPECIAL_KEYS.length()) {
            c = SPECIAL_KEYS.charAt(-1 - keyCode);
        } else {
            return;
        }
        // A full buffer drops the new key.
        if (count == chars.length) {
            return;
        }
        chars[count] = c;
        codes[count] = keyCode;
        count++;
        hasChar = true;
        mode = 0;
    }

    /** Keys act when pressed; a release changes nothing. */
    public void release(int keyCode) {
    }

    /** Takes the oldest waiting character ('\b' when none waits) and marks it for delivery. */
    public synchronized char nextChar() {
        if (count == 0) {
            return '\b';
        }
        char c = chars[0];
        lastCode = codes[0];
        count--;
        for (int i = 0; i < count; i++) {
            chars[i] = chars[i + 1];
            codes[i] = codes[i + 1];
        }
        hasChar = count > 0;
        mode = 0;
        return c;
    }

    /** Puts c in the given place of the buffer, as if its key had been pressed. */
    public synchronized void setPending(byte slot, char c) {
        chars[slot] = c;
        codes[slot] = 0;
        if (count <= slot) {
            count = slot + 1;
        }
        hasChar = true;
        mode = 0;
    }

    public synchronized void clear() {
        count = 0;
        hasChar = false;
        mode = -100;
    }

    /** The multi-tap letters of the key '0'-'9', '*' or '#' (the last one is the key itself). */
    public String letters(char key) {
        if (key == '*') {
            return letters[10];
        }
        if (key == '#') {
            return letters[11];
        }
        return letters[key - '0'];
    }
}
