// ═══════════════════════════════════════════════════════════════════════════
//  Zone — rectangular area on the screen
// ═══════════════════════════════════════════════════════════════════════════

/** Represents a rectangular area with a hit test and a resettable phase. */
public final class Zone {

    /** Zone category discriminator (create() always uses 0) */
    public byte            kind;

    /** Type passed to create(). */
    public byte type;

    /** Bounds in pixels: left edge, top edge, width, height */
    public  int   x, y, width, height;
    public byte            mode;
    public int             timer;
    /** Set to true on construction. */
    public boolean         enabled;
    public boolean[]       seen;
    public boolean         dirty;
    public boolean[]       blocked;
    public  int            frame;
    public  short          index;
    /** Timestamp taken from the canvas clock at creation. */
    public long  createdAt;
    /**
     * The lock is static, so reset() on any zone waits for a reset() running on any other zone.
     */
    private static final Object lock = new Object(); // Guards reset()
    public              boolean            paused;
    public CellState state;
    public byte            phase;
    public boolean selected;
    public boolean pressed;

    private Zone(byte kind, byte type) {
        this.kind    = kind;
        this.type    = type;
        this.enabled = true;
        // createdAt is fixed at construction and never updated here.
        this.createdAt    = BaseCanvas.now();   // Set from canvas clock
    }

    /** Standard zone factory — allocates zone and sets position/dimensions. */
    public static Zone create(byte cat, int x, int y, int w, int h) {
        // Every zone built by create() gets kind 0; the caller's category goes into type instead.
        Zone s = new Zone((byte) 0, cat);
        s.x      = x;
        s.y      = y;
        s.width  = w;
        s.height = h;
        return s;
    }

    /** Returns true if the given point (px, py) lies within this zone's bounds. */
    public final boolean contains(int px, int py) {
        // Bounds are half-open: with x=10, width=20, px 10..29 hits and 30 misses. A zero or
        // negative width or height never contains any point.
        return px >= x && px < x + width
                && py >= y && py < y + height
                ;
    }

    /** Resets the zone's phase and pressed state. */
    public final void reset() {
        // Only phase and pressed are cleared; bounds, timer and the other flags keep their values.
        synchronized (lock) {
            phase   = 0;
            pressed = false;
        }
    }
}
