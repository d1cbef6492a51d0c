import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════════════════
//  ImageLoader — images and streams over ranges of a resource bank
// ═══════════════════════════════════════════════════════════════════════════

public final class ImageLoader {

    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static DataInputStream streamAt(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static void flush() {
        System.gc();
    }

    /** The banks hold plain PNG files and no colour map is passed, so the bytes stay as they are. */
    public static void scrambleBytes(byte[] data, int offset, byte[] colorMap) {
    }
}
