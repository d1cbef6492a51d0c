import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════════════════
//  ResourceLoader — images, parts, frame sets and streams by resource id
// ═══════════════════════════════════════════════════════════════════════════

/** Ids hold the bank above bit 10 and the entry in the low 10 bits; one ImageBank serves all. */
public final class ResourceLoader {

    private static final ImageBank bank = new ImageBank();

    public static DataInputStream open(int id) {
        return bank.openStream(id);
    }

    public static Image loadImage(int id) {
        return bank.loadImage(id, null);
    }

    /** A parts entry holds the id of its sheet image, the part count, then per part the shorts
     *  srcX, srcY, x, y, width, height, offsetX, offsetY, boxWidth, boxHeight. An empty entry
     *  gives null. */
    public static SpritePart[] loadData(int id) {
        try {
            DataInputStream input = open(id);
            if (input.available() == 0) {
                return null;
            }
            Image sheet = loadImage(input.readUnsignedShort());
            SpritePart[] parts = new SpritePart[input.readUnsignedShort()];
            for (int i = 0; i < parts.length; i++) {
                SpritePart part = new SpritePart();
                part.image = sheet;
                part.srcX = input.readShort();
                part.srcY = input.readShort();
                part.x = input.readShort();
                part.y = input.readShort();
                part.width = input.readShort();
                part.height = input.readShort();
                part.offsetX = input.readShort();
                part.offsetY = input.readShort();
                part.boxWidth = input.readShort();
                part.boxHeight = input.readShort();
                parts[i] = part;
            }
            return parts;
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public static FrameSet loadFrameSet(int id) {
        return FrameSet.load(id);
    }
}
