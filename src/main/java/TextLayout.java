/*
 * Word-wraps a string to a pixel width with a GlyphFont and draws the resulting lines. setText
 * measures the text twice: once to count lines, then again to store each line as a start and
 * length pair in lineBounds. draw then paints only the lines that fall inside the clip. Before
 * setText, text is null and draw does nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLayout 
{
    private int leading;

    private int fontHeight;
    
    private String text;

    /**
     * Pairs of start index and length, one pair per line.
     */
    private short[] lineBounds;
    
    private char[] breakCharSet;
    
    public int width;

    private GlyphFont font;

    /**
     * Characters a line may break at: a space is dropped at the break, while '@' and '-' stay at
     * the end of the line.
     */
    private static final char[] breakChars = new char[] { ' ', '@', '-' };

    public TextLayout(BaseCanvas canvas) 
    {
        reset();
    }

    public final void draw(Graphics graphics, int x, int y, int flags) 
    {
        if (text == null)
            return;

        int finalX;

        // Alignment moves the anchor passed to the font: HCENTER uses the middle of the layout
        // width, RIGHT its right edge.
        if ((flags & Graphics.HCENTER) == Graphics.HCENTER)
            finalX = x + (width >> 1);
        else if ((flags & Graphics.RIGHT) == Graphics.RIGHT)
            finalX = x + width;
        else
            finalX = x;

        int clipY;
        clipY = graphics.getClipY();

        int clipHeight;
        clipHeight = graphics.getClipHeight();

        int startY;
        startY = y;

        int lineHeight;
        lineHeight = lineHeight();

        int clipBottom;
        clipBottom = clipY + clipHeight;

        int lineIndex;
        lineIndex = 0;

        // skip lines above the clip area
        if (y < clipY) 
        {
            lineIndex = (clipY - y) / lineHeight;
            startY = y + lineIndex * lineHeight;
        }

        short[] bounds = lineBounds;

        // Drawing stops once a line's top passes the clip bottom; empty lines still take their
        // height.
        for (int p = lineIndex << 1; p < bounds.length && startY <= clipBottom; p += 2)
        {
            int start = bounds[p];
            int length = bounds[p + 1];

            if (length > 0)
                font.drawStringRange(graphics, text, start, length, finalX, startY, flags);

            startY += lineHeight;
        }
    }

    public final int setText(GlyphFont font, String text, int width) 
    {
        this.text  = text;
        this.width = width;
        
        int textLength;
        textLength = text.length();

        this.font = font;
        fontHeight = this.font.getHeight();
        
        int pass;
        short[] lineBounds;

        lineBounds = null;
        pass = 0;

        // first pass counts the lines, second pass fills the bounds
        while (pass < 2) 
        {
            int lineStart;
            lineStart = 0;

            int writeIndex;
            writeIndex = 0;

            while (lineStart < textLength) 
            {
                int lineEnd;
                lineEnd = lineStart;

                int currentWidth;
                currentWidth = 0;

                boolean newline;
                newline = false;

                int skip;
                skip = 1;

                while (currentWidth <= width && lineEnd < textLength) 
                {
                    char current = text.charAt(lineEnd);

                    // Spaces at the start of a line are skipped by moving lineStart past them.
                    if (lineStart == lineEnd && current == ' ') {
                        ++lineEnd;
                        ++lineStart;

                        if (lineEnd < textLength)
                            current = text.charAt(lineEnd);
                        else
                            break;
                    }

                    // \n, \r and \r\n each end a line; skip counts the characters they consume.
                    if (current == '\n' || current == '\r') {
                        skip = 1;

                        if (current == '\r') 
                            if (lineEnd + 1 < textLength && text.charAt(lineEnd + 1) == '\n')
                                skip = 2;

                        newline = true;
                        break;
                    }

                    int adv;
                    adv = font.charWidth(current);

                    // The char that would overflow the width starts the next line, unless it is the
                    // first on its line, which is kept even when wider than the width.
                    if (currentWidth + adv > width && lineEnd > lineStart)
                        break;

                    currentWidth += adv;
                    ++lineEnd;
                }

                // A line cut by width is moved back to the last break character before the cut. A
                // '-' followed by a digit is not used, so "-5" stays whole.
                if (!newline && lineEnd < textLength)
                {
                    int bestBreak = -1;

                    for (int t = 0; t < breakCharSet.length; t++) 
                    {
                        char delimiter;
                        delimiter = breakCharSet[t];

                        int index;
                        index = text.lastIndexOf(delimiter, lineEnd - 1);

                        if (bestBreak < index) 
                        {
                            if (delimiter != '-' || index + 1 >= textLength || !Character.isDigit(text.charAt(index + 1)))
                                bestBreak = index;
                        }
                    }

                    // E.g. "ab cd" cut after "ab c" breaks at the space at index 2: the line is
                    // "ab" and the next starts at 3.
                    if (bestBreak != -1 && bestBreak > lineStart && bestBreak < lineEnd) 
                    {
                        lineEnd = bestBreak;

                        if (text.charAt(bestBreak) == ' ')
                            newline = true;
                        else
                            ++lineEnd;
                    }
                }

                // The first pass only counts through writeIndex; lineBounds is sized from that
                // count and filled on the second pass by the same steps.
                if (lineBounds != null) 
                {
                    lineBounds[writeIndex] = (short)lineStart;
                    lineBounds[writeIndex + 1] = (short)(lineEnd - lineStart);
                }

                writeIndex += 2;
                lineStart = lineEnd + (newline ? skip : 0);
            }

            if (lineBounds == null)
                lineBounds = new short[writeIndex];

            ++pass;
        }

        this.lineBounds = lineBounds;
        return lineCount();
    }
    
    public final int lineCount() 
    {
        return lineBounds.length >> 1;
    }

    public final int lineHeight() {
        return fontHeight + leading;
    }

    /**
     * Empty bounds give lineCount 0 before any setText.
     */
    private void reset() 
    {
        text = null;
        leading = fontHeight = width = 0;
        font = null;
        lineBounds = new short[0];
        breakCharSet = breakChars;
    }
}
