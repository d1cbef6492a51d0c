// ═══════════════════════════════════════════════════════════════════════════
//  Util — small shared helpers
// ═══════════════════════════════════════════════════════════════════════════

public final class Util {

    /** Appends value in decimal. */
    public static void appendInt(StringBuffer buffer, int value) {
        buffer.append(value);
    }
}
