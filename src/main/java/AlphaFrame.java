/*
 * Keeps a decoded ARGB copy of a sprite frame's pixels and redraws it with a chosen alpha and
 * orientation. onFrame stores the alpha. draw reorients the pixel data only when the flags differ
 * from the stored tint, and reapplies alpha only when it has changed since the last draw. An alpha
 * of 0 skips drawing.
 */
import javax.microedition.lcdui.Graphics;

class AlphaFrame extends SpriteFrame {
    /**
     * Signed byte, so -1 means 255, fully opaque. lastAlpha starts at 0, which marks the pixels as
     * not yet prepared.
     */
    private byte alpha = -1;
    private byte lastAlpha;
    private byte tint;
    private int[] pixels;
    private byte[] pixelAlphas;

    AlphaFrame(SpriteFrame frame) {
        frame.copyTo(this);
        decodePixels(frame);
    }

    private AlphaFrame() {}

    private void decodePixels(SpriteFrame frame) {
        ImageLoader.flush();
        pixels = new int[width * height];
        Util.copyPixels(frame.image,
                pixels, 0, width,
                frame.srcX, frame.srcY,
                width, height);
    }

    private void applyAlpha() {
        if (alpha == 0) {
            return;
        }
        if (lastAlpha == 0) {
            if ((alpha & 0xff) == 255) {
                return;
            } else {
                splitAlpha();
                lastAlpha = -1;
            }
        }
        if (pixelAlphas != null) {
            // Scales each saved source alpha by (alpha+1)/256 in the top byte. For example, source
            // 255 with alpha 127 gives 255*128<<16 = 0x7F800000, which is kept as 0x7F000000,
            // alpha 127.
            int scale = ((alpha & 0xff) + 1) << 16;
            for (int i = pixels.length - 1; i >= 0; --i) {
                pixels[i] = ((pixelAlphas[i] & 0xff) * scale) & 0xff000000
                        | (pixels[i] & 0xffffff);
            }
        } else {
            // Visible pixels hold lastAlpha in their top byte, so XOR with (alpha ^ lastAlpha)
            // moves them straight to alpha. The 0xff00ff marker is skipped so transparent pixels
            // stay at zero alpha.
            int mask = (alpha ^ lastAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; --i) {
                if (pixels[i] != 0xff00ff) {
                    pixels[i] = pixels[i] ^ mask;
                }
            }
        }
        lastAlpha = alpha;
    }

    private void splitAlpha() {
        boolean hasAlpha = false;
        int i = pixels.length - 1;
        int pixel;
        for (; i >= 0; --i) {
            pixel = pixels[i];
            int tmp = pixel >>> 24;
            if (tmp != 0 && tmp != 255) {
                hasAlpha = true;
                break;
            }
        }
        if (hasAlpha) {
            pixelAlphas = new byte[pixels.length];
            for (i = pixels.length - 1; i >= 0; --i) {
                pixelAlphas[i] = (byte) (pixels[i] >>> 24);
            }
        } else {
            // Without partial alpha, each pixel becomes either fully opaque or the 0xff00ff
            // marker.
            for (i = pixels.length - 1; i >= 0; --i) {
                pixel = pixels[i];
                if ((pixel & 0xff000000) != 0) {
                    pixels[i] = 0xff000000 | (pixel & 0xffffff);
                } else {
                    pixels[i] = 0xff00ff;
                }
            }
        }
    }

    public void draw(Graphics graphics, int x, int y, int flags) {
        if (alpha == 0) {
            return;
        }
        x += getFlippedX(flags);
        y += getFlippedY(flags);
        drawTinted(graphics, x, y, flags);
    }

    private void drawTinted(Graphics graphics, int x, int y, int flags) {
        if (tint != flags) {
            setTint(flags);
        }
        if (alpha != lastAlpha) {
            applyAlpha();
        }
        Util.drawPixels(graphics, pixels, 0, width, x, y, width, height, true);
    }

    public void onFrame(int value) {
        // Truncated to a byte, so 255 is stored as -1 and 256 wraps to 0, which hides the frame.
        alpha = (byte) value;
    }

    public SpriteFrame createVariant() {
        return this;
    }

    private void setTint(int flags) {
        // Applies only the difference between the current and the requested flags. The saved
        // alphas are turned the same way so they stay aligned with the pixels.
        transform(pixels, width, height, tint ^ flags);
        if (pixelAlphas != null) {
            transform(pixelAlphas, width, height, tint ^ flags);
        }
        tint = (byte) flags;
    }

    public final boolean hasAnimation() {
        return true;
    }
}
