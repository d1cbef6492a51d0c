import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// ═══════════════════════════════════════════════════════════════════════════
//  BaseCanvas — full-screen game canvas with its own loop thread
// ═══════════════════════════════════════════════════════════════════════════

/** Runs the game loop, latches key and pointer input for one frame, keeps the
 *  game's record store and reads map resources bit by bit.
 *
 *  Events passed to handleEvent: 0 once before the first update, 1 shown,
 *  2 hidden, and the code given to exit (3 saves).                          */
public abstract class BaseCanvas extends Canvas implements Runnable {

    private static final String RECORD_STORE = "gamedata";

    /** Record buffers and positions for readInt/readByte and writeInt/writeByte. */
    public static byte[] readBuffer;
    public static int    readPos;
    public static byte[] writeBuffer;
    public static int    writePos;

    /** Milliseconds since the previous frame, set before each update. */
    public int tickTime;

    private static long clock;

    private final MIDlet midlet;
    private volatile boolean running;
    private volatile boolean ready;   // set once event 0 has set the game up
    private boolean destroyed;        // the MIDlet has ended: nothing paints any more
    private volatile boolean visible;
    private int     frameDelay = 80;
    private int     idleDelay = 800;
    private long    lastFrame;
    private final Vector pendingEvents = new Vector();

    // One bit per key code or touch area id: latched by the event thread, seen by one update.
    private long    latchedKeys;
    private long    frameKeys;
    private long    frameAreas;
    private boolean pressPending;
    private int     pressX, pressY;

    private DataInputStream mapStream;
    private int     bitBuffer, bitCount;

    protected BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void update();

    public abstract void paintScreen(Graphics g);

    public abstract void setTileSize(int layer, int scaleX, int scaleY);

    public abstract void setMapSize(int columns, int rows);

    public abstract void addMapObject(int type, int x, int y);

    /** Lifecycle events reach the game here; the canvas itself needs none of them. */
    public void handleEvent(int event) {
    }

    public void setFrameDelay(int ms) {
        frameDelay = ms;
    }

    public void setIdleDelay(int ms) {
        idleDelay = ms;
    }

    // ── Loop and lifecycle ─────────────────────────────────────────────────

    public void run() {
        if (!ready) {
            handleEvent(0);
            ready = true;
        }
        while (running) {
            long start = System.currentTimeMillis();
            // Show and hide events are handled here, so the game only ever runs on this thread.
            while (!pendingEvents.isEmpty()) {
                int event = ((Integer) pendingEvents.elementAt(0)).intValue();
                pendingEvents.removeElementAt(0);
                handleEvent(event);
            }
            int delay = idleDelay;
            if (visible && running) {
                tickTime = (int) (start - lastFrame);
                lastFrame = start;
                step();
                delay = frameDelay - (int) (System.currentTimeMillis() - start);
            }
            try {
                Thread.sleep(delay > 0 ? delay : 1);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** One frame: latch the input, update, then paint and wait for the paint. */
    void step() {
        long areas = 0;
        synchronized (this) {
            frameKeys = latchedKeys;
            latchedKeys = 0;
            if (pressPending) {
                pressPending = false;
                // The areas are the ones the last update built, the ones on screen at the press.
                Zone[] zones = new Zone[TouchManager.count((byte) 0)];
                TouchManager.copyTo(zones, (byte) 0);
                for (int i = 0; i < zones.length; i++) {
                    if (zones[i].contains(pressX, pressY)) {
                        areas |= 1L << zones[i].type;
                    }
                }
            }
        }
        frameAreas = areas;
        refresh();
        update();
        frameKeys = 0;
        frameAreas = 0;
        if (!destroyed) {
            repaint();
            serviceRepaints();
        }
    }

    public void showNotify() {
        lastFrame = System.currentTimeMillis();
        visible = true;
        if (!running) {
            running = true;
            new Thread(this).start();
        }
        pendingEvents.addElement(new Integer(1));
    }

    public void hideNotify() {
        visible = false;
        pendingEvents.addElement(new Integer(2));
    }

    /** Sends event n (3 saves) and ends the loop. */
    public void exit(int n) {
        handleEvent(n);
        running = false;
    }

    /** Action 3 is the confirmed exit: the game saves and the MIDlet ends. */
    public void performAction(int action) {
        if (action == 3) {
            exit(3);
            destroyed = true;
            midlet.notifyDestroyed();
        }
    }

    protected void paint(Graphics g) {
        // The display may paint before event 0 has loaded what the first screen draws.
        if (!ready) {
            return;
        }
        refresh();
        paintScreen(g);
    }

    public void requestPaint() {
        repaint();
    }

    /** Updates the clock read by now(); input is left alone, since paint calls this too. */
    public void refresh() {
        clock = System.currentTimeMillis();
    }

    public static long now() {
        return clock;
    }

    // ── Input ──────────────────────────────────────────────────────────────

    /** Codes: the game actions 1 up, 6 down, 2 left, 5 right, 8 fire, 10 switch, and 27 OK
     *  (left soft key), 29 back (right soft key), 16 reload ('#'), 3 shop ('0'); '*' gives 10. */
    protected void keyPressed(int keyCode) {
        int code;
        switch (keyCode) {
            case -6:
                code = 27;
                break;
            case -7:
                code = 29;
                break;
            case KEY_POUND:
                code = 16;
                break;
            case KEY_STAR:
                code = 10;
                break;
            case KEY_NUM0:
                code = 3;
                break;
            default:
                try {
                    code = getGameAction(keyCode);
                } catch (IllegalArgumentException ex) {
                    code = 0;
                }
                break;
        }
        if (code != 0) {
            synchronized (this) {
                latchedKeys |= 1L << code;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        synchronized (this) {
            pressPending = true;
            pressX = x;
            pressY = y;
        }
        PointerInput.post(1, x, y);
    }

    protected void pointerDragged(int x, int y) {
        PointerInput.post(2, x, y);
    }

    protected void pointerReleased(int x, int y) {
        PointerInput.post(3, x, y);
    }

    /** True during the update after a press of the key, or of the touch area, with this code. */
    public boolean isKeyPressed(byte code) {
        return ((frameKeys | frameAreas) >> code & 1) != 0;
    }

    /** True during the update after a pointer press inside the touch area with this id. */
    public boolean isAreaPressed(byte id) {
        return (frameAreas >> id & 1) != 0;
    }

    // ── Records ────────────────────────────────────────────────────────────

    /** Returns record n of the game's record store, or null when there is none. */
    public static byte[] loadRecord(int n) {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                return n < store.getNumRecords() ? store.getRecord(n + 1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void saveRecord(int n, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                // Record ids start at 1, and records are never deleted, so record n has id n + 1.
                while (store.getNumRecords() <= n) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(n + 1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readBuffer[readPos++] & 0xff;
        }
        return value;
    }

    public static byte readByte() {
        return readBuffer[readPos++];
    }

    public static void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeBuffer[writePos++] = (byte) (value >> shift);
        }
    }

    public static void writeByte(int value) {
        writeBuffer[writePos++] = (byte) value;
    }

    // ── Maps ───────────────────────────────────────────────────────────────

    /** A map is a bit stream, high bit first: tile width and height, columns and rows, the
     *  object count (16 bits each), then per object its type (4 bits), x and y (16 bits each)
     *  and whatever addMapObject reads for that type. */
    public void loadMap(int id) {
        mapStream = ResourceLoader.open(id);
        bitCount = 0;
        setTileSize(0, readBits(16), readBits(16));
        setMapSize(readBits(16), readBits(16));
        for (int count = readBits(16); count > 0; count--) {
            addMapObject(readBits(4), readBits(16), readBits(16));
        }
        mapStream = null;
    }

    /** Reads the next n bits of the map as an unsigned number; 0 bits read as 0. */
    public int readBits(int n) {
        int value = 0;
        try {
            while (n-- > 0) {
                if (bitCount == 0) {
                    bitBuffer = mapStream.read();
                    bitCount = 8;
                }
                value = value << 1 | bitBuffer >> --bitCount & 1;
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
        return value;
    }
}
