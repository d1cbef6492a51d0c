/*
 * Loads a packed binary sprite resource into parallel arrays, then turns those arrays into
 * bounding boxes and drawing calls. load fills every table in a fixed stream order through the
 * static read helpers. Animation records in frameRefs point at groups, and each group's records in
 * groupRefs point into parts with a local offset and two flip bits. getFrame and getGroupFrame
 * compute a bounding box once and cache it per group or per animation, while drawFrame paints a
 * group's parts at a position. Packed refs share one layout: index in bits 22–31, signed 10-bit x
 * in bits 12–21, signed 10-bit y in bits 2–11, and flags in the two low bits.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite/frame resource definition and rendering support.
 */
public final class FrameSet
{
    public SpritePart[] parts;

    /**
     * Per animation: start in frameRefs from bit 16 up, record count in bits 0–9, and a signed
     * 6-bit loop count in bits 10–15 that Sprite.setFrame reads.
     */
    public int[] partHeaders;

    /**
     * Per animation record: bits 6–7 are a level used by Sprite.advance, and bits 0–5 index
     * advanceTable for the record's duration.
     */
    public byte[] frameFlags;

    public int[] frameRefs;

    /**
     * Running start of each group's slice of positions and positionFlags.
     */
    public char[] partStarts;

    /**
     * Per group: start in groupRefs from bit 16 up, ref count in the low byte, with the group's
     * position count ORed in from bit 8.
     */
    public int[] groupHeaders;

    public int[] groupRefs;

    /**
     * Signed 11-bit x in bits 21–31, signed 11-bit y in bits 10–20, and a value from
     * readByteOrChar in the low bits.
     */
    public int[] positions;

    /**
     * Each entry is a first value shifted up six bits, ORed with a second value.
     */
    public char[] positionFlags;

    /**
     * Durations, indexed by the low six bits of frameFlags.
     */
    public char[] advanceTable;

    /**
     * Bounds per group, filled lazily by getFrame.
     */
    private SpriteFrame[] frameCache;

    /**
     * Bounds per animation, indexed by animation and filled lazily by getGroupFrame.
     */
    private SpriteFrame[] partCache;

    /**
     * Shared output of computeBounds and computeGroupBounds, read by the SpriteFrame constructor
     * right after each fill.
     */
    private static int[] scratchBounds = new int[4];

    /**
     * Stream shared by the static read helpers while load runs; it is null outside load, so only
     * one load can run at a time.
     */
    private static DataInputStream input;

    /**
     * Returns the cached bounds of an animation, built on first use from all its records with no
     * transform; the index is passed to SpriteFrame negated, while group frames get positive
     * indices.
     */
    public final SpriteFrame getGroupFrame(int frameIndex) 
    {
        if (partCache == null) 
            partCache = new SpriteFrame[getPartCount()];
        
        SpriteFrame frame;
        if ((frame = partCache[frameIndex]) == null)
        {
            computeBounds(frameIndex, 0, scratchBounds);

            frame = new SpriteFrame(this, -frameIndex, scratchBounds);
            partCache[frameIndex] = frame;
        }

        return frame;
    }
    
    /**
     * Returns the cached bounds of a group, built on first use from its parts' positions and flip
     * bits.
     */
    public final SpriteFrame getFrame(int groupIndex) 
    {
        if (frameCache == null)
            frameCache = new SpriteFrame[getGroupCount()];

        SpriteFrame frame;

        if ((frame = frameCache[groupIndex]) == null) 
        {
            computeGroupBounds(groupIndex, 0, scratchBounds);

            frame = new SpriteFrame(this, groupIndex, scratchBounds);
            frameCache[groupIndex] = frame;
        }

        return frame;
    }

    /**
     * Unites the boxes of every group an animation references, each shifted by its record's offset
     * (transformed when flags is nonzero); e.g. a group box at x=-5 with width 10 and one at x=3
     * with width 4 give minX -5 and width max(5,7)-(-5)=12.
     */
    private void computeBounds(int index, int flags, int[] bounds) 
    {
        int partSize = getPartSize(index);

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        int headerStart = partHeaders[index] >>> 16;

        for (int p = 0; p < partSize; ++p) 
        {
            int ref = frameRefs[headerStart + p];

            int groupIndex = ref >>> 22;
            int refX       = ref << 10 >> 22;
            int refY       = ref << 20 >> 22;

            SpriteFrame subFrame = getFrame(groupIndex);

            int offsetX = subFrame.getX(flags);
            int offsetY = subFrame.getY(flags);

            int x;
            int y;

            if (flags != 0) 
            {
                x = offsetX + transformX(refX, refY, 0, 0, flags);
                y = offsetY + transformY(refX, refY, 0, 0, flags);
            } 
            else 
            {
                x = offsetX + refX;
                y = offsetY + refY;
            }

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);

            maxX = Math.max(maxX, x + subFrame.width);
            maxY = Math.max(maxY, y + subFrame.height);
        }

        // The bounds are written only after the loop because getFrame inside it can fill the
        // same static scratchBounds array.
        bounds[0] = minX;
        bounds[1] = minY;
        // An animation with no records leaves the extremes untouched, giving width and height 0
        // while x and y stay Integer.MAX_VALUE.
        bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
        bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
    }

    /**
     * Unites the boxes of a group's parts. Flip bit 2 mirrors x about 0 and bit 1 mirrors y, so a
     * part spanning 3..13 (x=3, width 10) moves to -13..-3.
     */
    private void computeGroupBounds(int groupIndex, int flags, int[] bounds) 
    {
        int groupHeader = groupHeaders[groupIndex];

        int start = groupHeader >>> 16;
        int count = groupHeader & 0xFF;
        int end   = start + count;

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int p = start; p < end;)
        {
            int ref = groupRefs[p++];
            // The record's own flip bits are XORed with the caller's, so flipping an already
            // flipped part restores it.
            int flagBits = ref & 3 ^ flags;

            SpritePart part = parts[ref >>> 22];

            int x = part.x + (ref << 10 >> 22);
            int y = part.y + (ref << 20 >> 22);

            if ((flagBits & 2) != 0)
                x = -(x + part.width);

            if ((flagBits & 1) != 0)
                y = -(y + part.height);

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);

            maxX = Math.max(maxX, x + part.width);
            maxY = Math.max(maxY, y + part.height);
        }

        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
        bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
    }

    private int getPartCount() 
    {
        return partHeaders.length;
    }

    private int getGroupCount() 
    {
        return groupHeaders.length;
    }

    private int getPartSize(int frameIndex) 
    {
        return partHeaders[frameIndex] & 1023;
    }

    /**
     * Paints each part of a group at (x, y), combining each record's flip bits with flags by XOR.
     */
    public final void drawFrame(Graphics g, int groupIndex, int x, int y, int flags) 
    {
        int groupHeader = groupHeaders[groupIndex];

        int start = groupHeader >>> 16;
        int count = groupHeader & 0xFF;
        int end   = start + count;

        for (int p = start; p < end;)
        {
            int ref;
            ref = groupRefs[p++];

            int localX = ref << 10 >> 22;
            int localY = ref << 20 >> 22;
            
            SpritePart part;
            part = parts[ref >>> 22];

            // temporarily offset the shared part while painting it
            part.x += localX;
            part.y += localY;

            part.paint(g, x, y, ref & 3 ^ flags);
            
            // The SpritePart objects are shared by every group that uses them, so the offset is
            // undone before the next record.
            part.x -= localX;
            part.y -= localY;
        }
    }

    /**
     * Reads the stream in fixed order: animation headers and records, group headers, ref flip bits
     * and refs, group position counts, positions and their flags, then the duration table. Any
     * exception stops reading and returns the FrameSet with the tables read so far; later ones are
     * left null.
     */
    public static FrameSet load(int resource) 
    {
        FrameSet frameSet = new FrameSet();

        try 
        {
            input = ResourceLoader.open(resource);
            // The first byte is read and discarded.
            input.read();

            int partHeaderCount = input.readChar();
            frameSet.partHeaders = new int[partHeaderCount];

            // Header offsets come from lengths in the stream; the returned total sizes the record
            // arrays.
            int partRecordCount = readOffsets(frameSet.partHeaders);
            for (int p = 0; p < partHeaderCount; ++p)
                frameSet.partHeaders[p] |= (readSignedValue() & 63) << 10;

            frameSet.frameFlags = new byte[partRecordCount];
            frameSet.frameRefs = new int[partRecordCount];
            for (int p = 0; p < partRecordCount; ++p) 
            {
                // The low byte goes to frameFlags and the bits above it to frameRefs; those bits
                // are zero unless the 255 escape read a 16-bit char.
                int record = readByteOrChar();
                frameSet.frameFlags[p] = (byte)record;
                frameSet.frameRefs[p] = record >> 8;
            }

            readShiftedBits(frameSet.frameRefs);

            int sectionCount = input.readChar();
            frameSet.partStarts = new char[sectionCount];
            frameSet.groupHeaders = new int[sectionCount];

            int sectionRecordCount = readOffsets(frameSet.groupHeaders);
            frameSet.groupRefs = new int[sectionRecordCount];

            // two flag bits per record, four records per byte
			int flagByte = 0;
            int flagBits = 0;
            for (int p = 0; p < sectionRecordCount; ++p) 
            {
                if (flagBits == 0) 
                {
                    flagByte = readByteOrChar();
                    flagBits = 8;
                }

                flagBits -= 2;
                // Record p takes the next two bits, from the top of the byte down; e.g. byte
                // 0b11010010 yields 3, 1, 0, 2.
                frameSet.groupRefs[p] = 3 & flagByte >> flagBits;
            }

            readShiftedBits(frameSet.groupRefs);

            // Each group's position count is ORed into its header from bit 8 up and its running
            // start is stored in partStarts; the total sizes positions.
            int currentOffset = 0;
            for (int p = 0; p < sectionCount; ++p) 
            {
                int length = readByteOrChar();
                frameSet.groupHeaders[p] |= length << 8;
                frameSet.partStarts[p] = (char)currentOffset;
                currentOffset += length;
            }

            frameSet.positions = new int[currentOffset];
            frameSet.positionFlags = new char[currentOffset];

            // The position columns are stored one after another: all x values, then all y values,
            // then the low values, then both flag columns.
            for (int p = 0; p < currentOffset; p++)
                frameSet.positions[p] = readSignedValue() << 21;

            for (int p = 0; p < currentOffset; p++)
                frameSet.positions[p] |= readSignedValue() << 21 >>> 11;

            for (int p = 0; p < currentOffset; p++)
                frameSet.positions[p] |= readByteOrChar();

            for (int p = 0; p < currentOffset; p++)
                frameSet.positionFlags[p] = (char)(readByteOrChar() << 6);

            for (int p = 0; p < currentOffset; p++)
                frameSet.positionFlags[p] |= (char)readByteOrChar();

            int advanceCount = input.readChar();
            frameSet.advanceTable = new char[advanceCount];

            for (int p = 0; p < advanceCount; p++)
                frameSet.advanceTable[p] = (char)readByteOrChar();
        } 
        catch (Exception ignored) {
        }
        
        try 
        {
            // The stream is closed whether or not reading failed, and input is cleared so the
            // helpers hold no stream between loads.
            if (input != null)
                input.close();
        } 
        catch (IOException ignored) {
        }

        input = null;

        return frameSet;
    }

    // a byte value of 255 escapes to a following 16-bit char
    private static int readByteOrChar() throws IOException 
    {
        // Values 0–254 take one byte; e.g. bytes 255, 0x01, 0x2C give 300.
        int retval = input.read();
        if (retval != 255) return retval;

            retval = input.readChar();
        return retval;
    }

    // a byte value of -128 escapes to a following 16-bit short
    private static int readSignedValue() throws IOException 
    {
        byte retval;
        retval = input.readByte();

        // Values -127..127 take one byte; -128 is never returned from the single byte.
        if (retval != -128) return retval;

            return input.readShort();
    }

    /**
     * Fills arr with running start<<16 | length and returns the total; lengths 3 and 5 give 3 and
     * (3<<16)|5, and return 8.
     */
    private static int readOffsets(int[] arr) throws IOException 
    {
            int offset = 0;

            for (int p = 0; p < arr.length;) 
            {
                int length = readByteOrChar();
                
				arr[p++] = offset << 16 | length;
                offset += length;
            }

        return offset;
    }

    /**
     * ORs three columns into every entry in turn: the unsigned index into bits 22–31, then signed
     * x into bits 12–21, then signed y into bits 2–11. Shifting up to bit 22 and back keeps only
     * ten bits of each signed value.
     */
    private static void readShiftedBits(int[] arr) throws IOException 
    {
        int length = arr.length;

        for (int p = 0; p < length;) 
            arr[p++] |= readByteOrChar() << 22;

        for (int p = 0; p < length;) 
            arr[p++] |= readSignedValue() << 22 >>> 10;

        for (int p = 0; p < length;) 
            arr[p++] |= readSignedValue() << 22 >>> 20;

    }

    /**
     * With bit 4 the result comes from y, mirrored when bit 1 is set; otherwise it comes from x,
     * mirrored when bit 2 is set. Mirroring maps v to -(v + extent).
     */
    private static int transformX(int x, int y, int xExtent, int yExtent, int flags) 
    {
        if ((flags & 4) != 0) return (flags & 1) == 0 ? y : -(y + yExtent);

            return (flags & 2) == 0 ? x : -(x + xExtent);
    }
    
    /**
     * Counterpart of transformX: with bit 4 it takes x, mirrored by bit 2; otherwise y, mirrored
     * by bit 1.
     */
    private static int transformY(int x, int y, int xExtent, int yExtent, int flags) 
    {
        if ((flags & 4) != 0) return (flags & 2) == 0 ? x : -(x + xExtent);

            return (flags & 1) == 0 ? y : -(y + yExtent);
    }
}
