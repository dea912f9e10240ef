/*
 * Looks up named resources packed into numbered files "/resource.1", "/resource.2" and onward.
 * getInstance reads every file's index on first use, and a resource's bytes are read on request by
 * skipping to its offset in its file. The index is kept in parallel arrays holding each entry's
 * name, file number, byte offset and size. loadImage and getBytes both go through loadBytes, which
 * finds a name by linear search and returns null when it is absent.
 */
package game.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
    /**
     * Created lazily by getInstance, which also builds the index once.
     */
    private static ResourceLoader instance;
    private int count;
    public String[] names;
    private short[] resourceIds;
    /**
     * Offsets and sizes are read as unsigned 16-bit chars, so each lies between 0 and 65535 bytes.
     */
    private char[] offsets;
    private char[] sizes;
    private byte[][] cache;
    
    public static ResourceLoader getInstance() {
        if (ResourceLoader.instance == null) {
            ResourceLoader.instance = new ResourceLoader();
            ResourceLoader.instance.loadIndex();
        }
        return ResourceLoader.instance;
    }
    
    private void loadIndex() {
        this.count = 0;
        // The index holds at most 200 entries across all files together.
        this.names = new String[200];
        this.resourceIds = new short[this.names.length];
        this.offsets = new char[this.names.length];
        this.sizes = new char[this.names.length];
        this.cache = new byte[this.names.length][];
        short fileNum = 1;
        InputStream stream = this.getClass().getResourceAsStream("/resource." + 1);
        // Files are opened in numeric order until getResourceAsStream returns null, so numbering
        // must have no gaps: with only resource.1 and resource.3 present, resource.3 is never
        // read.
        while (stream != null) {
            final DataInputStream data = new DataInputStream(stream);
            while (this.readEntry(fileNum, data)) {}
            try {
                data.close();
            }
            catch (IOException ex) {}
            stream = this.getClass().getResourceAsStream("/resource." + ++fileNum);
        }
        int newLen;
        // When at least one file was read, this count includes the final "*EOF*" sentinel slot, so
        // the trimmed arrays are one longer than count, while names and cache keep all 200 slots.
        for (newLen = 0; newLen < this.names.length && this.names[newLen] != null; ++newLen) {}
        final short[] newIds = new short[newLen];
        final char[] newOffsets = new char[newLen];
        final char[] newSizes = new char[newLen];
        for (int i = 0; i < newIds.length; ++i) {
            newIds[i] = this.resourceIds[i];
            newOffsets[i] = this.offsets[i];
            newSizes[i] = this.sizes[i];
        }
        this.resourceIds = newIds;
        this.offsets = newOffsets;
        this.sizes = newSizes;
    }
    
    private boolean readEntry(final short fileId, final DataInputStream data) {
        try {
            this.resourceIds[this.count] = fileId;
            this.names[this.count] = data.readUTF();
            // The sentinel is written into the current slot but count is not advanced, so the next
            // file's first entry overwrites it.
            if (this.names[this.count].equals("*EOF*")) {
                return false;
            }
            this.offsets[this.count] = data.readChar();
            this.sizes[this.count] = data.readChar();
            ++this.count;
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private byte[] loadBytes(final String name) {
        final int index;
        if ((index = this.indexOf(name)) == -1) {
            return null;
        }
        return this.readResource(index);
    }
    
    private int indexOf(final String name) {
        // Only counted entries are searched, so the sentinel slot never matches a name.
        for (int i = 0; i < this.count; ++i) {
            if (this.names[i] == null) {
                return -1;
            }
            if (name.equals(this.names[i])) {
                return i;
            }
        }
        return -1;
    }
    
    private byte[] readResource(final int index) {
        if (this.cache[index] != null) {
            return this.cache[index];
        }
        final DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream("/resource." + this.resourceIds[index]));
        final byte[] data = new byte[this.sizes[index]];
        try {
            // Each call opens a fresh stream, so skipping offset bytes lands on the entry's first
            // byte.
            is.skipBytes(this.offsets[index]);
            int len;
            int pos;
            // A read may return fewer bytes than asked, so the loop reads into the rest of the
            // buffer until the total reaches the entry's size; a 3000-byte entry read as 2048 and
            // then 952 bytes ends with len 3000.
            for (pos = len = is.read(data); len < this.sizes[index]; len = pos + is.read(data, pos, this.sizes[index] - pos)) {
                pos = len;
            }
            return data;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                is.close();
            }
            catch (IOException ex) {}
        }
    }
    
    public final Image loadImage(final String name) {
        final byte[] data;
        return Image.createImage(data = this.loadBytes(name), 0, data.length);
    }
    
    public final byte[] getBytes(final String name) {
        return this.loadBytes(name);
    }
}
