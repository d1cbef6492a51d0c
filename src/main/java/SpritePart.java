import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════════════════
//  SpritePart — one rectangle of a sheet image
// ═══════════════════════════════════════════════════════════════════════════

/** The region srcX, srcY, width, height of image, drawn at offset x, y.
 *  Glyphs of a GlyphFont also use offsetX, offsetY, boxWidth and boxHeight.
 *  Flag bits used by paint:
 *    2 — mirror along the X axis
 *    1 — mirror along the Y axis                                             */
public final class SpritePart {

    public Image image;
    public short srcX, srcY;
    public short x, y, width, height;
    public short offsetX, offsetY, boxWidth, boxHeight;

    /** Draws the region at (x + this.x, y + this.y); a mirrored region moves to the other side
     *  of the origin, to -(this.x + width) or -(this.y + height). */
    public final void paint(Graphics g, int x, int y, int flags) {
        int left = (flags & 2) == 0 ? this.x : -(this.x + width);
        int top = (flags & 1) == 0 ? this.y : -(this.y + height);
        // Flag values 1, 2 and 3 are the MIDP transforms MIRROR_ROT180, MIRROR and ROT180.
        g.drawRegion(image, srcX, srcY, width, height, flags & 3, x + left, y + top, Graphics.TOP | Graphics.LEFT);
    }
}
