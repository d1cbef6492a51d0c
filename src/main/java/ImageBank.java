/*
 * Loads entries from packed resource banks by id: id >> 10 picks a bank and the low ten bits pick
 * an entry. selectBank reads a bank's header, and in the streaming mode set by openBank it also
 * reads the whole data blob, from which entries are sliced by their summed sizes. Otherwise each
 * entry is read from its own resource. The loaded bank number is static.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageBank {
    protected static int loadedBank = -1;
    protected boolean streaming;
    protected boolean cached;
    protected int[] sizes;
    protected byte[] data;
    protected byte[] types;
    private static StringBuffer pathBuilder = new StringBuffer(8);

    public Image loadImage(int id, byte[] colorMap) {
        int offset;
        selectBank(id);
        // For example, id 2053 selects bank 2, entry 5.
        id &= 1023;
        byte[] buffer = getData(id);
        offset = getOffset(id);
        // Runs scrambleBytes in place with colorMap before and after createImage. In cached mode,
        // buffer is the bank's shared data array.
        ImageLoader.scrambleBytes(buffer, offset, colorMap);
        Image image = ImageLoader.createImage(buffer, offset, sizes[id]);
        ImageLoader.scrambleBytes(buffer, offset, colorMap);
        return image;
    }

    public byte[] loadBytes(int id) {
        selectBank(id);
        id &= 1023;
        ImageLoader.flush();
        byte[] buffer = new byte[sizes[id]];
        if (cached) {
            System.arraycopy(data, getOffset(id), buffer, 0, buffer.length);
        } else {
            readInto(id, buffer);
        }
        return buffer;
    }

    protected void readInto(int id, byte[] buffer) {
        // Uncached entries are separate resources named by bank and entry index. Read failures are
        // rethrown unchecked, and the stream is closed either way.
        DataInputStream stream = openResource(bankPath(loadedBank, id));
        try {
            stream.readFully(buffer, 0, buffer.length);
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {}
        }
    }

    public DataInputStream openStream(int id) {
        selectBank(id);
        id &= 1023;
        byte[] buffer = getData(id);
        int offset = getOffset(id);
        return ImageLoader.streamAt(buffer, offset, sizes[id]);
    }

    public int getOffset(int id) {
        selectBank(id);
        id &= 1023;
        int offset = 0;
        if (cached) {
            // Entries are stored back to back, so sizes 100, 40 and 7 put entry 2 at offset 140.
            // An uncached buffer holds one entry, so its offset is 0.
            while (--id >= 0) {
                offset += sizes[id];
            }
        }
        return offset;
    }

    public byte getType(int id) {
        selectBank(id);
        id &= 1023;
        return types[id];
    }

    public byte[] getData(int id) {
        selectBank(id);
        byte[] buffer;
        if (!cached) {
            buffer = loadBytes(id);
        } else {
            buffer = data;
        }
        return buffer;
    }

    public void selectBank(int id) {
        int bank = id >> 10;
        // Bank 0 means the bank already loaded, so ids 0 to 1023 never trigger a load.
        if (bank == 0 || bank == loadedBank) {
            return;
        }
        reset();
        if (bank > 0) {
            try {
                ImageLoader.flush();
                DataInputStream stream = openBank(bank);
                if (stream != null) {
                    readHeader(stream);
                    stream.close();
                }
                stream = null;
                ImageLoader.flush();
                ImageLoader.flush();
            } catch (Exception ignored) {
            }
            loadedBank = bank;
        }
    }

    void onReset() {

    }

    public boolean readHeader(DataInputStream stream) {
        reset();
        loadedBank = 0;
        try {
            // each entry size is stored big-endian in 2 or 4 bytes
            int offset = (1 + (stream.read() & 1)) << 1;
            // After the width byte come an unsigned 16-bit count, count sizes, one type byte per
            // entry and, when streaming, an int length followed by that many data bytes.
            char count = stream.readChar();
            byte[] sizeData = new byte[offset * count];
            stream.readFully(sizeData);
            sizes = new int[count];
            int size = 0;
            int pos = 0;
            for (int i = 0; i < count; ++i) {
                for (int j = offset - 1; j >= 0; --j) {
                    sizes[i] |= ((0xff & sizeData[pos++]) << (j << 3));
                }
                size += sizes[i];
            }
            types = new byte[count];
            stream.readFully(types);
            if (streaming) {
                data = new byte[stream.readInt()];
                stream.readFully(data);
            }
            return true;
        } catch (Exception ex) {
            reset();
            return false;
        }
    }

    public void reset() {
        types = data = null;
        sizes = null;
        loadedBank = -1;
        onReset();
        ImageLoader.flush();
    }

    public DataInputStream openResource(String path) {
        InputStream resource = this.getClass().getResourceAsStream(path);
        if (resource != null) {
            return new DataInputStream(resource);
        }
        else return null;
    }

    public DataInputStream openBank(int bank) {
        // Sets both flags, so the readHeader that follows also reads the data blob.
        this.cached = (this.streaming = true);
        return openResource(bankPath(bank, -1));
    }

    protected String bankPath(int bank, int part) {
        return buildPath(bank, part, null);
    }

    protected String buildPath(int bank, int part, String type) {
        // Builds '/RP', the bank, an optional 'part' plus the part number, '.', then the type,
        // which defaults to 'rp'.
        pathBuilder.setLength(0);
        pathBuilder.append('/');
        pathBuilder.append("RP");
        Util.appendInt(pathBuilder, bank);
        if (part != -1) {
            pathBuilder.append("part");
            Util.appendInt(pathBuilder, part);
        }
        pathBuilder.append('.');
        if (type == null) {
            type = "rp";
        }
        pathBuilder.append(type);
        return pathBuilder.toString();
    }
}
