/*
 * Loads images out of packed archive resources, keeping only the most recently read archive in
 * memory. loadImage() splits its id, makes sure the archive named "r" plus its number is loaded
 * through loadArchive(), then finds the entry's byte range from the archive's offset table and
 * decodes it with Image.createImage. Asking for an entry in a different archive discards the
 * cached one, so alternating between archives rereads each.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader implements Runnable {

    private static String loadedName;

    private static byte[] archiveData;

    /**
     * Reads a big-endian 32-bit int from the cached archive bytes.
     */
    private static int readInt(int i) {
        return ((archiveData[i] & 0xff) << 24) |
                ((archiveData[i + 1] & 0xff) << 16) |
                ((archiveData[i + 2] & 0xff) << 8) |
                (archiveData[i + 3] & 0xff);
    }

    // The id holds the archive number in its high 16 bits and the entry index in its low 16 bits
    public static Image loadImage(int id) {
        Image img = null;
        if (id != -1) {
            // For example, id 0x00020005 means entry 5 of archive r2.
            int archiveIndex = id >>> 16;
            int entry = id & 0xffff;
            // A missing or unreadable archive gives no image.
            if (!loadArchive("r" + archiveIndex)) {
                return null;
            }
            int totalLength = archiveData.length;
            // header: total size, entry count, then one start offset per entry
            int entryCount = readInt(4);
            // Entry offsets sit at byte 8 + 4·entry and index the whole archive; entry 3's offset
            // is at byte 20.
            int entryOffset = readInt(8 + (entry << 2));
            int entryLength;
            // The last entry runs to the end of the data; any other ends where the next entry
            // begins.
            if (entry == entryCount - 1) {
                entryLength = totalLength - entryOffset;
            } else {
                entryLength = readInt(8 + (entry << 2) + 4) - entryOffset;
            }
            byte bytes[] = new byte[entryLength];
            System.arraycopy(archiveData, entryOffset, bytes, 0, entryLength);
            img = Image.createImage(bytes, 0, bytes.length);
        }
        return img;
    }

    private static boolean loadArchive(String s) {
        boolean loaded = false;
        // A match on the cached name skips all reading.
        if (s.equals(loadedName)) {
            loaded = true;
        } else {
            // The old archive is dropped first, so a failed load leaves nothing cached and the
            // next call tries again.
            loadedName = null;
            archiveData = null;
            try {
                archiveData = new byte[4];
                InputStream is;
                if ((is = GameScreen2.openResource(null, s)) != null) {
                    is.read(archiveData, 0, 4);
                    // The first four bytes give the full archive size including themselves; the
                    // new buffer keeps those four bytes zero and fills from offset 4, so stored
                    // offsets still index it directly.
                    int size = readInt(0);
                    int offset = 4;
                    archiveData = new byte[size];
                    while (offset < size) {
                        offset += is.read(archiveData, offset, size - offset);
                    }
                    is.close();
                    loadedName = s;
                    loaded = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return loaded;
    }

    public void run() {
    }
}
