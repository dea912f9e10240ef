import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step: packs every file of the resource folder into the archives /resource.1, /resource.2,
 * ... that game.scene.ResourceLoader reads. Each archive is an index of (UTF name, char offset, char
 * size) ended by "*EOF*", then the data; offsets count from the start of the archive, so a new
 * archive begins when an entry would start past 65535.
 *
 * Usage: java ResourcePacker.java SOURCE_FOLDER OUTPUT_FOLDER
 */
public class ResourcePacker {

    public static void main(String[] args) throws IOException {
        File[] files = new File(args[0]).listFiles();
        Arrays.sort(files);
        int archive = 1;
        int first = 0;
        while (first < files.length) {
            // Grow the archive while its last entry still starts and ends within 16-bit offsets.
            int end = first;
            int header = 7;
            int data = 0;
            while (end < files.length) {
                int entry = 2 + files[end].getName().getBytes("UTF-8").length + 4;
                long size = files[end].length();
                if (end > first && (header + entry + data > 0xFFFF || size > 0xFFFF)) {
                    break;
                }
                if (size > 0xFFFF) {
                    throw new IOException(files[end] + " is larger than 65535 bytes");
                }
                header += entry;
                data += size;
                end++;
            }
            write(new File(args[1], "resource." + archive), Arrays.copyOfRange(files, first, end), header);
            archive++;
            first = end;
        }
        // A stale archive from an earlier build would be read after these.
        new File(args[1], "resource." + archive).delete();
    }

    private static void write(File target, File[] files, int header) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int offset = header;
        for (File file : files) {
            out.writeUTF(file.getName());
            out.writeChar(offset);
            out.writeChar((int) file.length());
            offset += file.length();
        }
        out.writeUTF("*EOF*");
        for (File file : files) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        target.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(target);
        bytes.writeTo(stream);
        stream.close();
    }
}
