/*
 * Stand-in for the game's online ranking server, which is not part of this project: a plain local
 * HTTP server that speaks the game's ranking protocol and keeps everything in memory.
 *
 * Start: java -cp target/classes rankingserver.RankingServer [port]   (default port 8088)
 * It listens on http://127.0.0.1:<port>/ranking (the JAD's Ranking-URL).
 *
 * Request: POST /ranking?op=<kind>&id=<device id>, body as NetworkTask sends it:
 *   op 3 name check        empty body
 *   op 2 name registration the typed name, raw bytes (UTF-8, or ISO-8859-1 when not UTF-8)
 *   op 0 ranking request   u8 type (1 top list, 3 rows around the player), 20-byte stats block,
 *                          u8 5, UTF device id, UTF client id, s32 points since the last request
 *   (UTF = u16 length + UTF-8, as DataOutput.writeUTF)
 * Reply: 200, body = s8 result code + payload:
 *   0 success; for op 0: s8 count, s32 the player's rank, count x (s32 rank, UTF name,
 *     3 bytes code, s64 points)
 *   2 name not valid (not 3-14 characters of A-Z 0-9 \u00d1 * #)
 *   3 name taken by another device, then UTF suggestion (the name plus a number, free)
 *   4 ranking request from a device with no name here (e.g. after a restart of this server),
 *     then UTF a new free name registered to that device
 *   6 request not readable, then u8 error: 1 unknown op, 2 body not readable, 3 no device id,
 *     4 unknown list type
 */
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankingServer implements HttpHandler {

    /** Length of NetworkTask.writeStats' block. */
    private static final int STATS_LENGTH = 20;
    /** Rows in one list. */
    private static final int LIST_ROWS = 10;
    /** The 3-byte code of each row; the requests carry no country, so it is blank. */
    private static final byte[] ROW_CODE = {' ', ' ', ' '};

    private static final class Player {
        String device;
        String name;
        long points;
    }

    /** Every registered player, in registration order. */
    private final List<Player> players = new ArrayList<Player>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ranking", new RankingServer());
        server.start();
        System.out.println("Ranking stand-in on http://127.0.0.1:" + port + "/ranking");
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        String op = queryValue(exchange.getRequestURI().getRawQuery(), "op");
        String device = queryValue(exchange.getRequestURI().getRawQuery(), "id");
        byte[] reply = answer(op, device, body.toByteArray());
        System.out.println("op=" + op + " id=" + device + " -> " + reply[0]);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] answer(String op, String device, byte[] body) throws IOException {
        if ("3".equals(op)) {
            // Name check: the game then asks the player for a name.
            return new byte[] {0};
        }
        if ("2".equals(op)) {
            return register(device, body);
        }
        if ("0".equals(op)) {
            return ranking(body);
        }
        return new byte[] {6, 1};
    }

    private byte[] register(String device, byte[] body) throws IOException {
        if (device == null || device.length() == 0) {
            return new byte[] {6, 3};
        }
        String name = decodeName(body);
        if (!isValidName(name)) {
            return new byte[] {2};
        }
        Player owner = findByName(name);
        if (owner != null && !owner.device.equals(device)) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(reply);
            out.writeByte(3);
            out.writeUTF(freeName(name));
            return reply.toByteArray();
        }
        // A device that registers again keeps its points under the new name.
        Player player = findByDevice(device);
        if (player == null) {
            player = new Player();
            player.device = device;
            players.add(player);
        }
        player.name = name;
        return new byte[] {0};
    }

    private byte[] ranking(byte[] body) throws IOException {
        int type;
        String device;
        int points;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            type = in.readUnsignedByte();
            in.readFully(new byte[STATS_LENGTH]);
            if (in.readUnsignedByte() != 5) {
                return new byte[] {6, 2};
            }
            device = in.readUTF();
            in.readUTF();
            points = in.readInt();
        } catch (IOException e) {
            return new byte[] {6, 2};
        }
        if (type != 1 && type != 3) {
            return new byte[] {6, 4};
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        Player player = findByDevice(device);
        if (player == null) {
            // No name for this device here: give it one; the game keeps it and its points are
            // sent again with the next request.
            player = new Player();
            player.device = device;
            player.name = freeName("PLAYER");
            players.add(player);
            out.writeByte(4);
            out.writeUTF(player.name);
            return reply.toByteArray();
        }
        player.points += points;

        List<Player> sorted = new ArrayList<Player>(players);
        // Best first; equal points keep the registration order (the sort is stable).
        Collections.sort(sorted, new Comparator<Player>() {
            public int compare(Player a, Player b) {
                return a.points > b.points ? -1 : (a.points < b.points ? 1 : 0);
            }
        });
        int position = sorted.indexOf(player);
        int first = 0;
        if (type == 3) {
            // A window of rows with the player near its middle
            first = Math.max(0, Math.min(position - LIST_ROWS / 2 + 1, sorted.size() - LIST_ROWS));
        }
        int last = Math.min(first + LIST_ROWS, sorted.size());
        out.writeByte(0);
        out.writeByte(last - first);
        out.writeInt(position + 1);
        for (int i = first; i < last; ++i) {
            Player row = sorted.get(i);
            out.writeInt(i + 1);
            out.writeUTF(row.name);
            out.write(ROW_CODE);
            out.writeLong(row.points);
        }
        return reply.toByteArray();
    }

    /** The name plus a number (a digit first), at most 14 characters, that nobody has. */
    private String freeName(String name) {
        for (int n = 1; ; ++n) {
            String suffix = String.valueOf(n);
            String base = name.length() + suffix.length() > 14 ? name.substring(0, 14 - suffix.length()) : name;
            if (findByName(base + suffix) == null) {
                return base + suffix;
            }
        }
    }

    private Player findByName(String name) {
        for (Player p : players) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private Player findByDevice(String device) {
        for (Player p : players) {
            if (p.device.equals(device)) {
                return p;
            }
        }
        return null;
    }

    /** 3-14 characters of the keypad set A-Z 0-9 \u00d1 * #. */
    private static boolean isValidName(String name) {
        if (name.length() < 3 || name.length() > 14) {
            return false;
        }
        for (int i = 0; i < name.length(); ++i) {
            char c = name.charAt(i);
            if (!((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '\u00d1' || c == '*' || c == '#')) {
                return false;
            }
        }
        return true;
    }

    /** The name is in the phone's default charset: UTF-8, else read as ISO-8859-1. */
    private static String decodeName(byte[] body) {
        try {
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, Charset.forName("ISO-8859-1"));
        }
    }

    private static String queryValue(String query, String key) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
