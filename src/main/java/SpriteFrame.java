import javax.microedition.lcdui.Graphics;

// ═══════════════════════════════════════════════════════════════════════════
//  SpriteFrame
// ═══════════════════════════════════════════════════════════════════════════

/** Reference to a single frame within a FrameSet.
 *  Stores the frame rectangle (x, y, w, h) and the parent FrameSet.
 *  Flag bits used by getX/getY:
 *    2 — mirror along the X axis
 *    1 — mirror along the Y axis                                             */
public final class SpriteFrame extends Renderable {

    private final FrameSet sourceRef;       // Parent sprite sheet
    private final short    imageIndex;   // Frame index inside the FrameSet
    public final short x, y, width, height;     // Frame rectangle

    /**
     * rect must hold at least four entries in the order x, y, width, height; index and all four
     * values are cast to short, so values outside −32768..32767 wrap.
     */
    public SpriteFrame(FrameSet source, int index, int[] rect) {
        sourceRef  = source;
        imageIndex = (short) index;
        x          = (short) rect[0];
        y          = (short) rect[1];
        width      = (short) rect[2];
        height     = (short) rect[3];
    }

    /** Returns the effective X-axis offset, accounting for horizontal mirroring.
     *  Flag bit 2 clear: returns x directly.
     *  Flag bit 2 set:   returns -(x + width).                                  */
    public final int getX(int flags) {
        // Mirroring reflects the whole frame, not just its origin. Example: x=10, width=30 gives
        // −40, so the far edge lands where the near edge was.
        return (flags & 2) == 0
                ? x
                : -(x + width);
    }

    /** Returns the effective Y-axis offset, accounting for vertical mirroring.
     *  Flag bit 1 clear: returns y directly.
     *  Flag bit 1 set:   returns -(y + height).                                 */
    public final int getY(int flags) {
        // Same reflection on the vertical axis: y=5, height=20 gives −25 when bit 1 is set.
        return (flags & 1) == 0
                ? y
                : -(y + height);
    }

    /** Draws this frame to the Graphics context at the given position using the
     *  parent FrameSet. flags are passed through to the FrameSet. */
    public final void paint(Graphics g, int xOrigin, int yOrigin, int flags) {
        // The mirror flags reach the FrameSet unchanged; getX/getY only supply the matching
        // offsets.
        sourceRef.drawFrame(g, imageIndex, xOrigin, yOrigin, flags);
    }
}
