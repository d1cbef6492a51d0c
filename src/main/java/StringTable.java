import java.io.DataInputStream;
import java.io.IOException;

// ═══════════════════════════════════════════════════════════════════════════
//  StringTable — the texts of a strings resource
// ═══════════════════════════════════════════════════════════════════════════

/** A strings entry is a 16-bit count followed by that many UTF strings. */
public final class StringTable {

    private final String[] strings;

    public StringTable(int id) {
        DataInputStream input = ResourceLoader.open(id);
        try {
            strings = new String[input.readUnsignedShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = input.readUTF();
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public String get(int n) {
        return strings[n];
    }
}
