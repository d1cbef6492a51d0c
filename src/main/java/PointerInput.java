import java.util.Vector;

// ═══════════════════════════════════════════════════════════════════════════
//  PointerInput — pointer events handed from the event thread to the game
// ═══════════════════════════════════════════════════════════════════════════

/** States: 1 pressed, 2 dragged, 3 released, 0 none. */
public final class PointerInput {

    /** Events not yet taken, oldest first, each {state, x, y}. */
    private static final Vector events = new Vector();

    private static byte state;
    private static int x;
    private static int y;

    /** Queues an event. Events are taken one a frame, so a press and its release never merge. */
    public static void post(int state, int x, int y) {
        synchronized (events) {
            // Drags in a row only need the latest position.
            if (state == 2 && !events.isEmpty() && ((int[]) events.lastElement())[0] == 2) {
                events.removeElementAt(events.size() - 1);
            }
            events.addElement(new int[] {state, x, y});
        }
    }

    /** Takes the oldest waiting event as this frame's; with take false the frame's event stays. */
    public static void update(boolean take) {
        synchronized (events) {
            if (take && !events.isEmpty()) {
                int[] event = (int[]) events.elementAt(0);
                events.removeElementAt(0);
                state = (byte) event[0];
                x = event[1];
                y = event[2];
            }
        }
    }

    public static byte getState() {
        return state;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    /** Clears this frame's event; x and y keep the last position. */
    public static void reset() {
        state = 0;
    }
}
