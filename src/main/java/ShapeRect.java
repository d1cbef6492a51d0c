/*
 * Holds a rectangle and a shape code for hit tests and outline drawing. Code 3 tests as a
 * rectangle and any other code as a circle of diameter width; code 4 draws an ellipse. For
 * circles, intersects fills the shared static scratch rectangle and passes it to circleIntersects.
 */
import javax.microedition.lcdui.Graphics;

public class ShapeRect extends Bounds {
    public int x;
    public int y;
    public int width;
    public int height;
    public int shape = 3;
    public int group;
    public static final ShapeRect scratch = new ShapeRect();

    public void copyTo(ShapeRect rect) {
        rect.x = x;
        rect.y = y;
        rect.width = width;
        rect.height = height;
        rect.group = group;
        rect.shape = shape;
    }

    public void move(int x, int y) {
        this.x += x;
        this.y += y;
    }

    public boolean intersects(int x, int y, int width, int height) {
        if (shape == 3) {
            // Uses strict comparisons, so edges that only touch do not intersect, and a zero size
            // on either side never does.
            if (width + x > this.x && height + y > this.y && this.x + this.width > x && this.y + this.height > y
                    && width > 0 && height > 0 && this.width > 0 && this.height > 0) {
                return true;
            }
        } else {
            // The radius is half the width and the circle's box starts at x, y; height is ignored.
            int r = this.width >> 1;
            int cx = this.x + r;
            int cy = this.y + r;
            scratch.x = x;
            scratch.y = y;
            scratch.width = width;
            scratch.height = height;
            return circleIntersects(cx, cy, r, scratch);
        }
        return false;
    }

    public String toString() {
        return new StringBuffer("x,y:").append(this.x).append(",").append(this.y)
                .append(", WxH:").append(this.width).append(",").append(this.height).toString();
    }

    public void drawOffset(Graphics g, int ox, int oy, int view) {
        this.x += ox;
        this.y += oy;
        this.draw(g);
        this.x -= ox;
        this.y -= oy;
    }

    public void draw(Graphics g) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (shape == 4) {
            // The - 1 keeps the outline within width by height pixels.
            g.drawArc(x, y, this.width - 1, this.height - 1, 0, 360);
        } else {
            g.drawRect(x, y, this.width - 1, this.height - 1);
        }
    }

    public static boolean circleIntersects(int cx, int cy, int r, ShapeRect rect) {
        int halfW = rect.width >> 1;
        int halfH = rect.height >> 1;
        int dx = Math.abs(cx - rect.x - halfW);
        int dy = Math.abs(cy - rect.y - halfH);
        if (dx > halfW + r) {
            return false;
        }
        if (dy > halfH + r) {
            return false;
        }
        if (dx <= halfW) {
            return true;
        }
        if (dy <= halfH) {
            return true;
        }
        // Only the corner case is left. For example, a 10x10 box at the origin against a circle at
        // (15, 15) with radius 8 gives dx = dy = 5 here: 50 <= 64, so it is a hit.
        dx -= halfW;
        dy -= halfH;
        if (dx * dx + dy * dy <= r * r) {
            return true;
        }
        return false;
    }

    public int matchAndCopy(int checkX, ShapeRect[] outRects, int group) {
        // Returns a match count of 0 or 1. A negative group matches any group.
        if (width > 0 && height > 0 && (group < 0 || group == this.group)) {
            if (outRects.length > 0) {
                copyTo(outRects[0]);
            }
            return 1;
        } else {
            return 0;
        }
    }
}
