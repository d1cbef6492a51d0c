import java.util.Vector;

// ═══════════════════════════════════════════════════════════════════════════
//  TouchManager — the touch areas on screen, grouped by Zone.kind
// ═══════════════════════════════════════════════════════════════════════════

public final class TouchManager {

    private static final Vector zones = new Vector();

    /** Removes every zone of the group. */
    public static void clear(byte group) {
        for (int i = zones.size() - 1; i >= 0; i--) {
            if (((Zone) zones.elementAt(i)).kind == group) {
                zones.removeElementAt(i);
            }
        }
    }

    public static void add(Zone zone) {
        zones.addElement(zone);
    }

    public static int count(byte group) {
        int count = 0;
        for (int i = 0; i < zones.size(); i++) {
            if (((Zone) zones.elementAt(i)).kind == group) {
                count++;
            }
        }
        return count;
    }

    /** Copies the zones of the group, in the order they were added, to the start of out. */
    public static void copyTo(Zone[] out, byte group) {
        int n = 0;
        for (int i = 0; i < zones.size() && n < out.length; i++) {
            if (((Zone) zones.elementAt(i)).kind == group) {
                out[n++] = (Zone) zones.elementAt(i);
            }
        }
    }
}
