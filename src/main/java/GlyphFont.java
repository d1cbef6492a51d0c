/*
 * Measures and draws text with a bitmap glyph table of SpritePart entries, or with the platform's
 * default font when no table is set. setGlyphs decodes a packed table once into character codes
 * that findGlyph searches by bisection. The width, height and drawing methods look up each
 * character and use a fixed advance for missing ones. The String methods first copy text into one
 * shared char buffer and then call the char[] versions.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GlyphFont {
    /**
     * Static, so it is shared by every GlyphFont and overwritten by each String-based call. It
     * only grows.
     */
    private static char[] buffer;
    private Font font = Font.getFont(0, 0, 0);
    private int spacing = 1;
    /**
     * The boxHeight of several entries doubles as a metric: entry 0 is the line height, 1 the
     * baseline, 2 the advance for missing characters and 6 a layout flag. Entry 3 with boxHeight
     * 255 marks an undecoded table.
     */
    private SpritePart[] glyphs;

    public static GlyphFont create(SpritePart[] frames) {
        GlyphFont font = new GlyphFont();
        font.setGlyphs(frames);
        return font;
    }

    public boolean hasGlyphs() {
        return this.glyphs != null;
    }

    public SpritePart[] getGlyphs() {
        return glyphs;
    }

    public void setGlyphs(SpritePart[] frames) {
        glyphs = frames;
        // Needs at least four entries here and seven for getFlags. The 255 marker is cleared so
        // that a second setGlyphs on the same array leaves it as it is.
        if (glyphs == null || frames[3].boxHeight != 255) {
            return;
        }
        frames[3].boxHeight = 0;
        short code = 0;
        for (int i = 0; i < frames.length; ++i) {
            SpritePart glyph = frames[i];
            // Each entry's x and y hold a delta that is added to a running short code, which wraps
            // at 16 bits. For example, deltas (0,3) then (1,2) give codes 3 and 3 + 258 = 261. The
            // old offsets move into x and y as the glyph's bearing.
            code += (glyph.x << 8) + (glyph.y & 0xff);
            glyph.x = glyph.offsetX;
            glyph.y = glyph.offsetY;
            glyph.offsetX = code;
        }
    }

    public SpritePart findGlyph(char ch) {
        if (glyphs != null) {
            int first = 0;
            int last = glyphs.length - 1;
            // The bisection assumes the codes ascend along the array, as the running sum gives
            // with non-negative deltas. A character that is not found returns null.
            while (first <= last) {
                int index = (first + last) >> 1;
                char current = (char) glyphs[index].offsetX;
                if (current < ch) {
                    first = index + 1;
                } else if (current > ch) {
                    last = index - 1;
                } else {
                    return glyphs[index];
                }
            }
        }
        return null;
    }

    public int getBaseline() {
        int result = 0;
        if (glyphs != null) {
            result = glyphs[1].boxHeight;
        } else if (font != null) {
            result = font.getBaselinePosition();
        }
        return result;
    }

    public boolean isFlagged() {
        return getFlags() != 0;
    }

    private int getFlags() {
        short result = 0;
        if (glyphs != null) {
            result = glyphs[6].boxHeight;
        }
        return result;
    }

    public int getHeight() {
        int height = 0;
        if (glyphs != null) {
            height = glyphs[0].boxHeight;
        } else if (font != null) {
            height = font.getHeight();
        }
        return height;
    }

    public int charWidth(char ch) {
        ensureBuffer(1);
        buffer[0] = ch;
        return charsWidth(buffer, 0, 1);
    }

    public int stringWidth(String text) {
        return stringWidthRange(text, 0, text.length());
    }

    public int stringWidthRange(String text, int offset, int length) {
        copyToBuffer(text, offset, length);
        return charsWidth(buffer, 0, length);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        int width = 0;
        if (glyphs != null) {
            int i = offset;
            int end = length + offset;
            while (i < end) {
                SpritePart glyph = findGlyph(chars[i]);
                if (glyph != null) {
                    width += glyph.boxWidth;
                } else {
                    width += glyphs[2].boxHeight;
                }
                ++i;
            }
        } else if (length != 0 && font != null) {
            width = font.charsWidth(chars, offset, length);
        }
        return width;
    }

    private int leftBearing(char[] chars, int offset) {
        short result = 0;
        if (glyphs != null && offset < chars.length) {
            SpritePart glyph = findGlyph(chars[offset]);
            if (glyph != null) {
                result = glyph.x;
            }
        }
        return result;
    }

    private int charsWidthAligned(char[] chars, int offset, int length, int trim) {
        if (glyphs != null) {
            int i = offset;
            int end = length + offset;
            int width = 0;
            int glyphWidth = 0;
            while (i < end) {
                SpritePart glyph = findGlyph(chars[i]);
                if (glyph != null) {
                    // Ends at the visible right edge of the last glyph found. For example, two
                    // glyphs of boxWidth 6, where the second has x 1 and width 4, give 6 + 1 + 4 =
                    // 11 rather than 12. A negative trim (the first glyph's bearing) widens the
                    // result by that amount.
                    width = glyphWidth + (glyph.x + glyph.width);
                    glyphWidth += glyph.boxWidth;
                } else {
                    glyphWidth += glyphs[2].boxHeight;
                }
                ++i;
            }
            width = (trim >= 0) ? width : width - trim;
            return width;
        }
        return charsWidth(chars, offset, length);
    }

    public int stringHeight(String text) {
        return stringHeightRange(text, 0, text.length());
    }

    public int stringHeightRange(String text, int offset, int length) {
        copyToBuffer(text, offset, length);
        return charsHeight(buffer, 0, length);

    }

    public int charsHeight(char[] buffer, int offset, int length) {
        int baselineOffset = 0;
        return charsHeightOffset(buffer, offset, length, baselineOffset);
    }

    private int charsHeightOffset(char[] buffer, int offset, int length, int baselineOffset) {
        int result = 0;
        if (glyphs != null) {
            int maxHeight = 0;
            int end = offset + length;
            for (int i = offset; i < end; ++i) {
                SpritePart glyph = findGlyph(buffer[i]);
                if (glyph != null) {
                    // Takes the lowest glyph bottom, y offset plus height. Missing glyphs add
                    // nothing, and empty text gives 0.
                    int glyphHeight = glyph.y + glyph.height;
                    if (maxHeight < glyphHeight) {
                        maxHeight = glyphHeight;
                    }
                }
            }
            result = maxHeight - baselineOffset;
        } else if (font != null) {
            result = font.getHeight();
        }
        return result;
    }

    public void drawStringRange(Graphics graphics, String string, int offset, int length, int x, int y, int flags) {
        copyToBuffer(string, offset, length);
        drawChars(graphics, buffer, 0, length, x, y, flags);
    }

    public void drawString(Graphics graphics, String text, int x, int y, int flags) {
        int length = text.length();
        copyToBuffer(text, 0, length);
        drawChars(graphics, buffer, 0, length, x, y, flags);
    }


    public void drawChars(Graphics graphics, char[] text, int offset, int length, int x, int y, int flags) {
        if ((flags & Graphics.BASELINE) != 0) {
            y -= getBaseline();
        } else if ((flags & Graphics.BOTTOM) != 0) {
            y -= getHeight();
        }
        // Mask 9 covers HCENTER (1) and RIGHT (8). Shifting by flags & 1 halves the width for
        // HCENTER, so a 40-pixel string moves x left by 20 when centred and by 40 when
        // right-aligned.
        if ((flags & 9) != 0) {
            int trim = leftBearing(text, offset);
            x -= (isFlagged() ? charsWidth(text, offset, length)
                    : charsWidthAligned(text, offset, length, trim)) >> (flags & 1);
        }
        if (glyphs != null) {
            int width = 0;
            int i = offset;
            int end = length + offset;
            while (i < end) {
                SpritePart glyph = findGlyph(text[i]);
                if (glyph != null) {
                    glyph.paint(graphics, x + width, y, 0);
                    width += glyph.boxWidth;
                } else {
                    width += glyphs[2].boxHeight;
                }
                ++i;
            }
        } else if (length != 0 && font != null) {
            if (graphics.getFont() != font) {
                graphics.setFont(font);
            }
            // The anchor has already been applied to x and y, so the font draws at TOP|LEFT.
            graphics.drawChars(text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void ensureBuffer(int bound) {
        if (buffer == null || buffer.length < bound) {
            buffer = new char[bound];
        }
    }

    private void copyToBuffer(String string, int offset, int length) {
        ensureBuffer(length);
        // offset + length must lie within the string.
        string.getChars(offset, offset + length, buffer, 0);
    }
}
