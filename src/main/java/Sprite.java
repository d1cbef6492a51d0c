/*
 * Plays one animation of a FrameSet. setFrame loads an animation's header, advance steps through
 * its records by elapsed time and moves the position by each record's offset, and draw paints the
 * group of the record last chosen. Leftover time is kept in residual, and offsets are applied as
 * deltas from baseX/baseY, so motion accumulates across loops. Bounds queries build a cached
 * SpriteFrame for the current animation.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sprite-animation and playback wrapper around a {@link FrameSet}.
 */
public final class Sprite extends Renderable
{
    private FrameSet frameSet;

    /**
     * Stays -1 until setFrame is first called.
     */
    public short frameIndex = -1;

    private char partCount;
    
    private char dataOffset;

    private char residual;

    public short partIndex;

    private short lastPart;

    private short baseX;

    private short baseY;

    private byte loops;

    private byte level;

    public byte flags;

    public short posX;

    public short posY;

    public Sprite() 
    {

    }

    public Sprite(FrameSet frames) 
    {
        frameSet = frames;
    }

    public final void setFrame(int frame) 
    {
        frameIndex = (short)frame;

        int header = frameSet.partHeaders[frame];
        partCount  = (char)(header & 1023);
        dataOffset = (char)(header >>> 16);
        // Signed 6-bit loop count from bits 10–15: with 0, advance does nothing, and a negative
        // count never runs out.
        loops      = (byte)(header << 16 >> 26);

        resetPart(0);
        frameData = null;
        // Zeroing baseX/baseY after resetPart makes the first advance move the position by the
        // whole offset of the current record.
        lastPart = baseX = baseY = 0;
    }
    
    private void resetPart(int index) 
    {
        int ref = frameSet.frameRefs[dataOffset + index];

        // x and y offsets are packed as signed 10-bit fields
        residual = 0;
        baseX = (short)(ref << 10 >> 22);
        baseY = (short)(ref << 20 >> 22);

        partIndex = (short)index;
        lastPart = partIndex;

        level = (byte)(frameSet.frameFlags[dataOffset + lastPart] >> 6 & 3);
    }

    public final boolean advance(int elapsed) 
    {
        if (loops == 0) return false;
        if (partCount == 0) return false;
        
        // Time left from the previous call is added back, so short steps still add up to a
        // record's duration.
        elapsed += residual;

        int lastPos = partIndex;

        char advanceVal;
        while (elapsed >= (advanceVal = frameSet.advanceTable[frameSet.frameFlags[dataOffset + partIndex] & 63])) 
        {
            elapsed -= advanceVal;
            // Reaching the end wraps to record 0. On the last loop it instead stays on the final
            // record with its full duration and stops.
            if (++partIndex == partCount) 
            {
                if (loops > 0) 
                {
                    --loops;
                    if (loops == 0) 
                    {
                        --partIndex;
                        elapsed = advanceVal;
                        break;
                    }
                }

                partIndex = 0;

                // Subtracting the last record's offset rebases baseX/baseY for the new cycle, so
                // the position keeps what it gained: a last x offset of 20 with baseX 20 leaves
                // baseX 0, and a first record at x 0 then gives dx 0 instead of -20.
                int lastRef = frameSet.frameRefs[dataOffset + (partCount - 1)];
                baseX -= lastRef << 10 >> 22;
                baseY -= lastRef << 20 >> 22;
            }

            int nextLevel = frameSet.frameFlags[dataOffset + partIndex] >> 6 & 3;
            // Records below the current level are passed over without becoming the drawn record.
            // level only drops back to 0 when draw runs, so a higher-level record is drawn at
            // least once even if time skips past it, and a level-3 record stops the catch-up.
            if (level > nextLevel) continue;
            
            lastPos = partIndex;
            level = (byte)nextLevel;

            if (nextLevel == 3) break;
        }

        int ref = frameSet.frameRefs[dataOffset + partIndex];
        
        int x;
        x = ref << 10 >> 22;

        int y;
        y = ref << 20 >> 22;

        // interpolate towards the next part's position (fixed point, 12 fractional bits)
        if ((ref & 3) > 0 && loops != 0) 
            if (partIndex + 1 != partCount || loops != 1) 
            {
                int nextPos, targetX, targetY;
                
                int x2;
                int y2;

                // From the last record the target wraps to record 0, offset from the current
                // position as the next cycle will be.
                if (partIndex + 1 == partCount) 
                {
                    x2 = x;
                    y2 = y;

                    nextPos = 0;
                } 
                else 
                {
                    x2 = y2 = 0;
                    nextPos = partIndex + 1;
                }

                int nextRef = frameSet.frameRefs[dataOffset + nextPos];
                targetX = x2 + (nextRef << 10 >> 22);
                targetY = y2 + (nextRef << 20 >> 22);

                int scale; 
                // E.g. elapsed 3 of a duration 6 gives scale 2048, so a move from 0 to 10 lands at
                // 5.
                scale = elapsed << 12;
                scale /= frameSet.advanceTable[frameSet.frameFlags[dataOffset + partIndex] & 63];

                x += (targetX - x) * scale >> 12;
                y += (targetY - y) * scale >> 12;
            }

        int dx;
        dx = x - baseX;

        int dy;
        dy = y - baseY;

        residual = (char)elapsed;
        baseX = (short)x;
        baseY = (short)y;

        lastPart = (short)lastPos;
        
        // flags bit 4 swaps the axes, bit 2 negates x and bit 1 negates y, matching FrameSet's
        // transforms.
        if (flags == 0) 
        {
            posX += dx;
            posY += dy;
        } 
        else if ((flags & 4) == 0) 
        {
            posX += (flags & 2) == 0 ? dx : -dx;
            posY += (flags & 1) == 0 ? dy : -dy;
        } 
        else 
        {
            posX += (flags & 1) == 0 ? dy : -dy;
            posY += (flags & 2) == 0 ? dx : -dx;
        }

        return loops != 0;
    }
    
    private void draw(Graphics g) 
    {
        if (frameSet == null) return;
        if (partCount == 0)   return;

        int group = frameSet.frameRefs[dataOffset + lastPart] >>> 22;

        frameSet.drawFrame(g, group, posX, posY, flags); 
        // Resetting level after drawing lets lower-level records be chosen again by advance.
        level = 0;
    }

    public final void drawAt(Graphics g, int x, int y, int flags) 
    {
        posX += x;
        posY += y;

        // XOR applies the caller's flips on top of the sprite's own, and the second XOR below
        // restores them.
        this.flags ^= flags;
        draw(g);
        
        posX -= x;
        posY -= y;

        this.flags ^= flags;
    }

    private SpriteFrame frameData;

    /**
     * Built from frameIndex at the first call after each setFrame.
     */
    private SpriteFrame getFrameData() 
    {
        if (frameData == null) 
            frameData = frameSet.getGroupFrame(frameIndex);

        return frameData;
    }

    public final int getPartX(int flags) 
    {
        return getFrameData().getX(flags);
    }

    public final int getPartY(int flags) 
    {
        return getFrameData().getY(flags);
    }

    public final int getWidth(int flags) 
    {
        return getFrameData().width;
    }

    public final int getHeight(int flags) 
    {
        return getFrameData().height;
    }
}
