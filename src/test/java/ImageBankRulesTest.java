/*
 * Builds image bank headers in memory and checks how ImageBank reads them. Entry sizes stored as
 * 2- or 4-byte values give offsets into one shared data block, one entry after another. A stream
 * cut short leaves no sizes and no loaded bank, and the upper part of an id picks the bank file.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ImageBank's header, with 2- or 4-byte sizes, and the entry offsets it serves. */
public class ImageBankRulesTest {

    /** A bank of entries {1, 2, 3}, {4}, {} and {5, 6} as the header with its data block. */
    static DataInputStream bank(boolean wideSizes, boolean truncated) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first byte sets the width of the size list that follows.
        out.write(wideSizes ? 1 : 0);
        // Entry count, as an unsigned 2-byte value.
        out.writeChar(4);
        for (int size : new int[] {3, 1, 0, 2}) {
            if (wideSizes) {
                out.writeInt(size);
            } else {
                out.writeShort(size);
            }
        }
        // Four zero bytes sit between the size list and the data length.
        out.write(new byte[4]);
        // Length of the data block, the sum of the sizes 3 + 1 + 0 + 2.
        out.writeInt(6);
        out.write(new byte[] {1, 2, 3, 4, 5, 6});
        byte[] data = bytes.toByteArray();
        // When truncated, the stream ends 3 bytes early, inside the data block.
        return new DataInputStream(new ByteArrayInputStream(data, 0, truncated ? data.length - 3 : data.length));
    }

    @Test
    public void sizesOfEitherWidthGiveBackToBackOffsets() throws Exception {
        for (boolean wide : new boolean[] {false, true}) {
            ImageBank bank = new ImageBank();
            bank.streaming = true;
            bank.cached = true;
            assertTrue(bank.readHeader(bank(wide, false)));
            // bank 0 in an id keeps the loaded bank
            assertEquals(0, bank.getOffset(0));
            // Each offset is the sum of the sizes before it: entry 1 starts after entry 0's 3
            // bytes, and entry 3 starts at 3 + 1 + 0 = 4.
            assertEquals(3, bank.getOffset(1));
            assertEquals(4, bank.getOffset(3));
            DataInputStream entry = bank.openStream(3);
            // The stream holds exactly the entry's 2 bytes and starts at its first value, 5.
            assertEquals(2, entry.available());
            assertEquals(5, entry.read());
            // The empty entry 2 gives a stream with nothing to read.
            assertEquals(0, bank.openStream(2).available());
        }
    }

    @Test
    public void aBrokenHeaderDropsEverything() throws Exception {
        ImageBank bank = new ImageBank();
        bank.streaming = true;
        assertFalse(bank.readHeader(bank(true, true)));
        assertNull(bank.sizes);
        assertEquals(-1, ImageBank.loadedBank);
    }

    @Test
    public void idsSelectTheirBankFile() throws Exception {
        ImageBank bank = new ImageBank();
        // 11265 is 11 * 1024 + 1, so it selects bank 11, and the read comes from entry 1 of that
        // file.
        bank.selectBank(11265);
        assertEquals(11, ImageBank.loadedBank);
        assertEquals("the enemy frame set and its parts", 0, bank.openStream(11265).read());
        // 10 is below 1024, so its bank part is 0 and the loaded bank stays as it was.
        bank.selectBank(10);
        assertEquals("bank 0 keeps bank 11", 11, ImageBank.loadedBank);
    }
}
