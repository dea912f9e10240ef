package game.scene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

import z.playw.BlockRunner2D.Mid;

/**
 * One request to the ranking server, run on its own thread.
 * Request: HTTP POST to Mid.rankingUrl + "?op=<kind>&id=<device id>", body = requestData.
 * Reply: HTTP 200, body = s8 result code, then the payload (handed over as responseData).
 */
public class NetworkTask implements Runnable {

    public int resultCode = -1;
    public ByteArrayOutputStream requestData;
    public ByteArrayInputStream responseData;
    public HttpConnection connection;

    // 3 = name check, 2 = name registration, 0 = ranking request
    private int type;

    // Play statistics: seconds played, levels played, levels finished, spare counter
    private static long statSeconds;
    private static int statPlayed, statFinished, statSpare;

    public NetworkTask(int type, ByteArrayOutputStream request) {
        this.type = type;
        requestData = request;
    }

    public void run() {
        try {
            // The kind and the device id travel in the URL; the body is what the caller wrote.
            HttpConnection http = (HttpConnection) Connector.open(new StringBuffer().append(Mid.rankingUrl)
                    .append("?op=").append(type).append("&id=").append(Mid.encode(Mid.deviceId, true)).toString());
            connection = http;
            byte[] body = requestData.toByteArray();
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            http.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = http.openOutputStream();
            out.write(body);
            out.close();
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                resultCode = -1;
                return;
            }
            InputStream in = http.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            byte[] data = reply.toByteArray();
            // The first byte is the result code; the payload follows it.
            if (data.length > 0) {
                responseData = new ByteArrayInputStream(data, 1, data.length - 1);
                resultCode = data[0];
            } else {
                resultCode = -1;
            }
        } catch (Exception e) {
            resultCode = -1;
            e.printStackTrace();
        }
    }

    /** Reads the statistics from the record store "blockRunnerStats"; none saved yet keeps them. */
    public static void loadStats() {
        try {
            RecordStore store = RecordStore.openRecordStore("blockRunnerStats", false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            statSeconds = dis.readLong();
            statPlayed = dis.readInt();
            statFinished = dis.readInt();
            statSpare = dis.readInt();
            store.closeRecordStore();
        } catch (Exception e) {
            // no statistics saved yet
        }
    }

    /** Stats block of the ranking request, 20 bytes: s64 seconds, s32 played, s32 finished, s32 spare. */
    public static void writeStats(DataOutputStream out) throws IOException {
        out.writeLong(statSeconds);
        out.writeInt(statPlayed);
        out.writeInt(statFinished);
        out.writeInt(statSpare);
    }

    public static void addStats(long seconds, int played, int finished, int spare) {
        statSeconds += seconds;
        statPlayed += played;
        statFinished += finished;
        statSpare += spare;
    }

    /** Writes the statistics to the record store "blockRunnerStats". */
    public static void saveStats() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writeStats(new DataOutputStream(baos));
            Mid.store("blockRunnerStats", baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
