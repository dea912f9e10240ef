package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import game.scene.NetworkTask;
import game.scene.Prompt;
import rankingserver.RankingServer;
import z.playw.BlockRunner2D.Mid;

/** The online ranking against the ranking server stand-in, and "more games". */
public class OnlineTest {

    /** The dialogs the dialog thread answered ("title|ok", "title|yes/no", "title|name"), or what it missed. */
    private static final Vector<String> seen = new Vector<String>();
    /** The thread of answer, until choose has waited for it. */
    private static Thread dialogs;

    @Test(timeout = 120000)
    public void rankingRegistersTheNameAndListsThePointsSent() throws Exception {
        HttpServer server = server(new RankingServer());
        start();
        Mid.rankingUrl = url(server);
        // Another phone holds the name ANA.
        assertEquals(0, post(url(server) + "?op=2&id=OTHER", "ANA".getBytes()));
        toMainMenu();
        choose(2);
        assertEquals(Game.getString(7), Phone.menu().title);
        // Yes to "you need a name"; A, N (6 twice), fire refused at two letters, A, fire; then
        // yes to the suggestion for the taken name.
        answer(Game.rankingTexts[2], "Y", Game.rankingTexts[5], "266F?2F", Game.rankingTexts[11] + " ANA1", "Y");
        choose(0);
        assertTrue(seen.toString(), seen.contains("typed AN"));
        assertEquals("ANA1", Mid.savedName);
        assertEquals(17, Phone.menu().state);
        assertEquals("ANA ANA1", rows());
        assertEquals(Mid.savedName, Game.recordEntries[1].name);

        // A finished level adds its points; after a restart the next request sends them.
        assertTrue(Phone.run(Phone.startLevel(0), Phone.script(0), 9999, false));
        int points = Game.pointsToSend;
        assertTrue(points > 0);
        Phone.start();
        assertEquals("ANA1", Mid.savedName);
        Mid.rankingUrl = url(server);
        toMainMenu();
        choose(2);
        choose(0);
        assertEquals(17, Phone.menu().state);
        assertEquals("ANA1 ANA", rows());
        assertEquals(Mid.savedName, Game.recordEntries[0].name);
        assertEquals(points, Game.recordEntries[0].points);
        assertEquals(0, Game.pointsToSend);
        // My position: the rows around the player's.
        Phone.key(-7, 6);
        choose(1);
        assertEquals(17, Phone.menu().state);
        assertEquals("ANA1 ANA", rows());

        // Without the server: the error and the retry question; no goes back to the ranking menu.
        Phone.key(-7, 6);
        server.stop(0);
        answer(Game.rankingTexts[7] + ". " + Game.rankingTexts[14], "N");
        choose(0);
        assertEquals("[" + Game.getString(7) + "|yes/no]", seen.toString());
        assertEquals(0, Phone.menu().state);
        assertEquals(Game.getString(7), Phone.menu().title);
    }

    @Test(timeout = 60000)
    public void moreGamesOpensTheWebsiteWithTheSiteIdAndCloses() throws Exception {
        Phone.start();
        toMainMenu();
        String menu = Phone.menu().title;
        // Without the question: only the information box, then the menu.
        Mid.moreGamesPrompt = false;
        answer(Game.textStrings[130], "Y");
        choose(3);
        assertEquals("[" + Game.getString(10) + "|ok]", seen.toString());
        assertEquals(menu, Phone.menu().title);
        Mid.moreGamesPrompt = true;
        answer(Game.textStrings[130], "N");
        choose(3);
        assertEquals("[" + Game.getString(8) + "|yes/no]", seen.toString());
        assertEquals(menu, Phone.menu().title);
        assertEquals(0, Phone.requests.size());

        Game.gameRunning = true;
        answer(Game.textStrings[130], "Y");
        choose(3);
        assertFalse(Game.gameRunning);
        assertEquals(1, Phone.requests.size());
        String url = Phone.requests.get(0);
        assertTrue(url, url.startsWith(Mid.websiteUrl + "?dat="));
        byte[] payload = Base64.getDecoder().decode(URLDecoder.decode(url.substring(url.indexOf('=') + 1), "UTF-8"));
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload));
        assertEquals(Integer.parseInt(Mid.siteId.substring(0, 3)), data.readShort());
        byte[] id = new byte[(Mid.siteId.length() - 3) / 2];
        data.readFully(id);
        for (int i = 0; i < id.length; i++) {
            assertEquals(Integer.parseInt(Mid.siteId.substring(3 + 2 * i, 5 + 2 * i), 16), id[i] & 0xff);
        }
    }

    /**
     * Replies 2 (name not valid), 3 (taken, with a suggestion) and 6 (server error) to the name:
     * each brings its dialog; after 2 and after no to the suggestion the name is asked again, after
     * yes to 6 it is sent again. An empty name cannot be confirmed.
     */
    @Test(timeout = 60000)
    public void nameRepliesTwoThreeAndSixAreHandled() throws Exception {
        Vector<String> names = new Vector<String>();
        HttpServer server = server(replies(names, new byte[] {2}, new byte[] {3, 0, 4, 'b', 'o', 'b', '7'},
                new byte[] {6, 5}));
        start();
        Mid.rankingUrl = url(server);
        toMainMenu();
        choose(2);
        answer(Game.rankingTexts[2], "Y", Game.rankingTexts[5], "F?2662F", Game.rankingTexts[10], "Y",
                Game.rankingTexts[5], "2266622F", Game.rankingTexts[11] + " BOB7", "N", Game.rankingTexts[5], "36664F",
                "5: " + Game.rankingTexts[7] + ". " + Game.rankingTexts[14], "Y");
        choose(0);
        server.stop(0);
        assertEquals("[yes/no, name, typed , ok, name, yes/no, name, yes/no]",
                seen.toString().replace(Game.getString(7) + "|", ""));
        assertEquals("[ANA, BOB, DOG, DOG]", names.subList(0, 4).toString());
        assertEquals("DOG", Mid.savedName);
        // The list came back empty: the ranking menu stays.
        assertEquals(0, Game.recordEntries.length);
        assertEquals(Game.getString(7), Phone.menu().title);
    }

    /** No server, an HTTP error or an empty reply: the request ends with the result code -1. */
    @Test(timeout = 60000)
    public void requestWithoutAnswerGivesMinusOne() throws Exception {
        HttpServer server = server(replies(new Vector<String>(), new byte[0]));
        HttpServer stopped = server(new RankingServer());
        stopped.stop(0);
        Phone.start();
        for (String url : new String[] {url(stopped), url(server).replace("ranking", "none"), url(server)}) {
            Mid.rankingUrl = url;
            NetworkTask task = new NetworkTask(2, new ByteArrayOutputStream());
            task.run();
            assertEquals(url, -1, task.resultCode);
        }
        server.stop(0);
    }

    /** The names of the rows of the list. */
    private static String rows() {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < Game.recordEntries.length; i++) {
            names.append(i > 0 ? " " : "").append(Game.recordEntries[i].name);
        }
        return names.toString();
    }

    private static HttpServer server(HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ranking", handler);
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ranking";
    }

    /**
     * A server that answers the name registrations with the given replies in turn, then with 0
     * (the names sent go to names), the name check with 0 and the ranking with an empty list.
     */
    private static HttpHandler replies(final Vector<String> names, final byte[]... replies) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
                byte[] reply = {0};
                String query = exchange.getRequestURI().getQuery();
                if (query.startsWith("op=0")) {
                    reply = new byte[] {0, 0};
                } else if (query.startsWith("op=2")) {
                    names.add(body.toString());
                    if (names.size() <= replies.length) {
                        reply = replies[names.size() - 1];
                    }
                }
                exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        };
    }

    /** Sends a request as another phone would; returns the result code of the reply. */
    private static int post(String url, byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(body);
        out.close();
        InputStream in = http.getInputStream();
        int code = in.read();
        in.close();
        return code;
    }

    /** Starts the program as a player with no name yet (the tests share the record store). */
    private static void start() throws Exception {
        Phone.start();
        Mid.savedName = "";
    }

    /** The main menu in English (the first start asks for the language). */
    private static void toMainMenu() throws Exception {
        Phone.toMainMenu();
        if (Phone.menu().state == 6) {
            choose(0);
        }
    }

    /** Chooses a row of the menu shown, then waits for the dialog thread of answer, if one runs. */
    private static void choose(int row) throws Exception {
        Phone.choose(row);
        if (dialogs != null) {
            dialogs.join();
            dialogs = null;
        }
    }

    private static Object field(Object prompt, String name) throws Exception {
        Field field = Prompt.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(prompt);
    }

    private static String text(Object prompt) throws Exception {
        StringBuffer text = new StringBuffer();
        for (String line : (String[]) field(prompt, "lines")) {
            text.append(line);
        }
        return text.toString().replaceAll("\\s", "");
    }

    /**
     * Answers the dialogs from a second thread, since each dialog runs its own loop on the game's
     * thread: for each pair, waits for a new dialog whose text holds the first string (spaces and
     * line breaks aside), then presses the keys of the second: digits, F fire, Y / N the left /
     * right soft key; '?' notes the name typed so far. A dialog that does not come
     * within 10 s ends the script.
     */
    private static void answer(final String... script) {
        seen.clear();
        dialogs = new Thread() {
            public void run() {
                try {
                    Object last = null;
                    for (int i = 0; i < script.length; i += 2) {
                        Object prompt = Phone.game.prompt;
                        for (int wait = 0; prompt == null || prompt == last
                                || !text(prompt).contains(script[i].replaceAll("\\s", "")); wait++) {
                            if (wait == 500) {
                                // Closes what is shown (no / back), so the game thread goes on.
                                seen.add("no dialog " + script[i]);
                                for (int n = 0; n < 50 && Phone.game.prompt != null; n++) {
                                    Phone.game.keyPressed(-7);
                                    Thread.sleep(100);
                                }
                                return;
                            }
                            Thread.sleep(20);
                            prompt = Phone.game.prompt;
                        }
                        last = prompt;
                        seen.add(field(prompt, "title") + (field(prompt, "name") != null ? "|name"
                                : field(prompt, "rightLabel") == null ? "|ok" : "|yes/no"));
                        for (char c : script[i + 1].toCharArray()) {
                            if (c == '?') {
                                seen.add("typed " + (Phone.game.prompt == prompt ? field(prompt, "name") : "(closed)"));
                            } else {
                                Phone.game.keyPressed(c == 'F' ? -5 : c == 'Y' ? -6 : c == 'N' ? -7 : c);
                            }
                            Thread.sleep(150);
                        }
                    }
                } catch (Exception e) {
                    seen.add(e.toString());
                }
            }
        };
        dialogs.start();
    }
}
