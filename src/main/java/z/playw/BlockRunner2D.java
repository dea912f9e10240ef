package z.playw;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import game.scene.NetworkTask;
import z.Game;

/** The MIDlet that starts the game. */
public class BlockRunner2D extends MIDlet {

    protected void startApp() {
        // startApp runs again after a pause; the game and its loop are created only once.
        if (Mid.game == null) {
            Mid.midlet = this;
            // Settings from the JAD (application properties)
            Mid.rankingUrl = getAppProperty("Ranking-URL");
            Mid.websiteUrl = getAppProperty("Website-URL");
            Mid.siteId = getAppProperty("Site-Id");
            Mid.showRanking = "true".equals(getAppProperty("Show-Ranking"));
            Mid.showMoreGames = "true".equals(getAppProperty("Show-More-Games"));
            Mid.moreGamesPrompt = "true".equals(getAppProperty("More-Games-Prompt"));
            Mid.cheatEnabled = "true".equals(getAppProperty("Cheats-Enabled"));
            Mid.clientId = getAppProperty("MIDlet-Name") + "/" + getAppProperty("MIDlet-Version");
            // Record: device id, then the online name. Without a record this is the first run
            // of this install, so a new device id is made and saved with an empty name.
            try {
                RecordStore store = RecordStore.openRecordStore("blockRunnerUser", false);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                Mid.deviceId = dis.readUTF();
                Mid.savedName = dis.readUTF();
                store.closeRecordStore();
            } catch (Exception e) {
                Random random = new Random();
                StringBuffer id = new StringBuffer();
                for (int i = 0; i < 16; ++i) {
                    id.append("0123456789ABCDEF".charAt(random.nextInt(16)));
                }
                Mid.deviceId = id.toString();
                Mid.savedName = "";
                Mid.save();
            }
            // The play statistics are added to at each finished level, so they are read first.
            NetworkTask.loadStats();
            Mid.game = new Game();
            Display.getDisplay(this).setCurrent(Mid.game);
            new Thread(new Runnable() {
                public void run() {
                    Mid.game.runGameLoop();
                    notifyDestroyed();
                }
            }).start();
        } else {
            Display.getDisplay(this).setCurrent(Mid.game);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** The program's settings and the helpers of the ranking and website requests. */
    public static class Mid {

        public static MIDlet midlet;
        public static Game game;
        public static boolean showRanking, showMoreGames, moreGamesPrompt, cheatEnabled;
        public static String savedName = "", enteredName = "";
        public static short[] extraLayout = {};
        // Also the language codes, in the order of Game.loadLanguage.
        public static String[] highscoreSuffixes = {"en", "fr", "de", "it", "es"};
        public static String deviceId = "", clientId = "";
        public static String siteId = "000", websiteUrl = "", rankingUrl = "";

        /** The language index of the phone's locale, or -1. */
        public static int phoneLanguage() {
            // The locale looks like "fr", "fr-FR" or "fr_FR"; the property may be missing.
            String locale = System.getProperty("microedition.locale");
            if (locale == null) {
                return -1;
            }
            locale = locale.toLowerCase();
            for (int i = 0; i < highscoreSuffixes.length; ++i) {
                if (locale.startsWith(highscoreSuffixes[i])) {
                    return i;
                }
            }
            return -1;
        }

        /** A string as u16 byte length + UTF-8 bytes (DataOutput.writeUTF); readString reads it back. */
        public static byte[] toBytes(String s) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                new DataOutputStream(baos).writeUTF(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        /** Reads a string written as toBytes writes it (DataInput.readUTF). */
        public static String readString(InputStream in) throws IOException {
            return new DataInputStream(in).readUTF();
        }

        /** Persists the device id and the online name (record store "blockRunnerUser"). */
        public static void save() {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(deviceId);
                dos.writeUTF(savedName);
                store("blockRunnerUser", baos.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Keeps the data as the one record (id 1) of the named record store. */
        public static void store(String name, byte[] data) throws Exception {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }

        /** Base64 (RFC 4648 alphabet, '=' padding) of the bytes. */
        public static String encodeBytes(byte[] data) {
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
            StringBuffer out = new StringBuffer();
            for (int i = 0; i < data.length; i += 3) {
                // Up to three bytes make one 24-bit group, written as four characters.
                int group = (data[i] & 0xff) << 16;
                if (i + 1 < data.length) {
                    group |= (data[i + 1] & 0xff) << 8;
                }
                if (i + 2 < data.length) {
                    group |= data[i + 2] & 0xff;
                }
                out.append(alphabet.charAt((group >> 18) & 63));
                out.append(alphabet.charAt((group >> 12) & 63));
                out.append(i + 1 < data.length ? alphabet.charAt((group >> 6) & 63) : '=');
                out.append(i + 2 < data.length ? alphabet.charAt(group & 63) : '=');
            }
            return out.toString();
        }

        /**
         * Percent-encodes s for a URL query value: A-Z a-z 0-9 - _ . ~ stay, every other
         * character becomes %XX for each of its UTF-8 bytes. form = true writes a space as '+'
         * (form encoding), false as "%20". Base64 '+', '/' and '=' become %2B, %2F and %3D.
         */
        public static String encode(String s, boolean form) {
            // toBytes gives the UTF-8 bytes after its two length bytes.
            byte[] bytes = toBytes(s);
            String hex = "0123456789ABCDEF";
            StringBuffer out = new StringBuffer();
            for (int i = 2; i < bytes.length; ++i) {
                int b = bytes[i] & 0xff;
                if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                        || b == '-' || b == '_' || b == '.' || b == '~') {
                    out.append((char) b);
                } else if (b == ' ' && form) {
                    out.append('+');
                } else {
                    out.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 15));
                }
            }
            return out.toString();
        }
    }
}
