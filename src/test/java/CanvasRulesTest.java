/*
 * Checks BaseCanvas's own rules through a small subclass that records what each update and loadMap
 * hand it. One static Probe is built once, after the phone has started, and is shared by all four
 * tests. Tests drive frames by calling step directly. Touch zones of group 0 are cleared at the
 * start and end of the touch test, so a later step finds no areas left over.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The canvas's rules: records, key codes and touch areas, and the map loader. */
public class CanvasRulesTest {

    /** A canvas that notes what its update sees and what loadMap hands it. */
    static class Probe extends BaseCanvas {
        /**
         * Bits of the key codes that isKeyPressed reported during update; cleared by the caller
         * before a step.
         */
        long keys;
        /**
         * Bits of the area ids that isAreaPressed reported; an area also sets its bit in keys,
         * because isKeyPressed ORs in the frame's areas.
         */
        long areas;
        final Vector calls = new Vector();

        Probe() {
            super(Phone.midlet);
        }

        /**
         * Codes 0 to 31 cover every code keyPressed produces, the highest being 29. A shift of 1L
         * keeps the bits in a long.
         */
        public void update() {
            for (byte code = 0; code < 32; code++) {
                keys |= isKeyPressed(code) ? 1L << code : 0;
                areas |= isAreaPressed(code) ? 1L << code : 0;
            }
        }

        public void paintScreen(Graphics g) {
        }

        public void setTileSize(int layer, int scaleX, int scaleY) {
            calls.addElement("tile " + scaleX + " " + scaleY);
        }

        public void setMapSize(int columns, int rows) {
            calls.addElement("map " + columns + " " + rows);
        }

        /** Reads each type's own bits as GameScreen does. */
        public void addMapObject(int type, int x, int y) {
            // Indexed by object type, so each type must be 0 to 5. Type 1 reads no bits and always
            // gets 0, as the map test expects.
            int[] bits = {36, 0, 4, 3, 3, 2};
            calls.addElement(type + " " + x + " " + y + " " + readBits(bits[type]));
        }

        /**
         * Clears keys, latches one key as the event thread would, and runs a single frame, which
         * moves the latched bits into the frame and hands them to update. It returns the bits that
         * update saw.
         */
        long step(int keyCode) {
            keys = 0;
            keyPressed(keyCode);
            step();
            return keys;
        }
    }

    static Probe probe;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startStepped();
        probe = new Probe();
    }

    @Test
    public void recordsRoundTrip() {
        // Nine bytes hold two 4-byte ints and one byte.
        BaseCanvas.writeBuffer = new byte[9];
        BaseCanvas.writePos = 0;
        BaseCanvas.writeInt(-2);
        BaseCanvas.writeInt(0x12345678);
        BaseCanvas.writeByte(-5);
        // Saving at index 2 adds empty records for indexes 0 and 1 first. Index 1 then reads back
        // null, since MIDP returns null for a record with no data. Index 3 is null because 3 is
        // not below the record count of 3.
        BaseCanvas.saveRecord(2, BaseCanvas.writeBuffer);
        assertNull("records before it are empty", BaseCanvas.loadRecord(1));
        assertNull(BaseCanvas.loadRecord(3));
        BaseCanvas.readBuffer = BaseCanvas.loadRecord(2);
        BaseCanvas.readPos = 0;
        // -2 is written as FF FF FF FE, and readInt shifts it back with the sign restored.
        assertEquals(-2, BaseCanvas.readInt());
        assertEquals(0x12345678, BaseCanvas.readInt());
        // writeByte keeps the low byte of -5, and readByte returns it signed, so -5 comes back.
        assertEquals(-5, BaseCanvas.readByte());
        BaseCanvas.saveRecord(2, new byte[] {7});
        assertArrayEquals("saving again replaces it", new byte[] {7}, BaseCanvas.loadRecord(2));
    }

    @Test
    public void keysGiveTheirCodesForOneUpdate() {
        // -6 and -7 are the soft keys. '#', '*' and '0' are matched as KEY_POUND, KEY_STAR and
        // KEY_NUM0 before getGameAction is tried.
        assertEquals(1L << 27, probe.step(-6));
        assertEquals(1L << 29, probe.step(-7));
        assertEquals(1L << 16, probe.step('#'));
        assertEquals(1L << 10, probe.step('*'));
        assertEquals(1L << 3, probe.step('0'));
        assertEquals(1L << 1, probe.step(probe.getKeyCode(Canvas.UP)));
        assertEquals(1L << 8, probe.step(probe.getKeyCode(Canvas.FIRE)));
        // GAME_B goes through getGameAction to code 10, the same code '*' gives.
        assertEquals(1L << 10, probe.step(probe.getKeyCode(Canvas.GAME_B)));
        assertEquals("a key that is no code gives none", 0, probe.step('5'));
        probe.keys = 0;
        // The previous step cleared latchedKeys, so a frame with no new key sees nothing.
        probe.step();
        assertEquals("a press counts in one update only", 0, probe.keys);
    }

    @Test
    public void aPressInsideATouchAreaPressesItsCode() {
        TouchManager.clear((byte) 0);
        TouchManager.add(Zone.create((byte) 16, 10, 20, 30, 40));
        TouchManager.add(Zone.create((byte) 18, 0, 50, 240, 40));
        // (39, 59) is expected inside both zones; the ids 16 and 18 become bits of the frame's
        // areas.
        probe.pointerPressed(39, 59);
        probe.keys = probe.areas = 0;
        probe.step();
        assertEquals("both areas hold the point", 1L << 16 | 1L << 18, probe.areas);
        assertEquals("an area's code counts as its key", probe.areas, probe.keys);
        probe.pointerPressed(40, 55);
        probe.areas = 0;
        probe.step();
        assertEquals("x 40 lies past the right edge", 1L << 18, probe.areas);
        // Neither step took pointer events, so the two presses and this release wait in order.
        // Presses never merge; only drags in a row do.
        probe.pointerReleased(40, 55);
        int[] states = new int[3];
        for (int i = 0; i < 3; i++) {
            PointerInput.update(true);
            states[i] = PointerInput.getState();
        }
        assertArrayEquals("one pointer event a frame, none lost", new int[] {1, 1, 3}, states);
        assertEquals(40, PointerInput.getX());
        // Leaves no zones behind for later frames.
        TouchManager.clear((byte) 0);
        assertEquals(0, TouchManager.count((byte) 0));
    }

    @Test
    public void mapsReadTheirHeaderAndObjectsBitByBit() {
        probe.calls.removeAllElements();
        // Each object is its 4-bit type, 16-bit x and y, then the bits the Probe reads for that
        // type. Element 2 is the first object, so element 25 is the 24th.
        probe.loadMap(10240);
        assertEquals("tile 16 16", probe.calls.elementAt(0));
        assertEquals("map 320 20", probe.calls.elementAt(1));
        assertEquals("readBits(0) reads 0", "1 0 150 0", probe.calls.elementAt(2));
        assertEquals("2 60 130 0", probe.calls.elementAt(3));
        assertEquals("2 140 160 1", probe.calls.elementAt(4));
        assertEquals("3 1480 250 2", probe.calls.elementAt(25));
        for (int i = 2; i < probe.calls.size(); i++) {
            assertFalse("the menu's map has no type 5", ((String) probe.calls.elementAt(i)).startsWith("5 "));
        }
        probe.calls.removeAllElements();
        probe.loadMap(10241);
        assertTrue(probe.calls.contains("5 2020 300 3"));
    }

    @Test
    public void theGameSortsMapObjectsIntoLayersAndScreens() {
        GameScreen screen = Phone.screen;
        // The four frame sets and their parts are set on the screen before its loadMap runs
        // GameScreen's own object handling.
        screen.spriteSets = new FrameSet[4];
        for (int i = 0; i < 4; i++) {
            screen.spriteSets[i] = ResourceLoader.loadFrameSet(12288 + i);
            screen.spriteSets[i].parts = ResourceLoader.loadData(12292 + i);
        }
        screen.loadMap(10241);
        assertEquals(8, screen.screenCount);
        // screen 3: the kind 5 piece of frame 3 is drawn over row 0 and covers it with a layer 0 marker
        boolean kind8 = false;
        for (int i = 0; i < screen.spawnForeground[3].size(); i++) {
            kind8 |= ((Actor) screen.spawnForeground[3].elementAt(i)).kind == 8;
        }
        assertTrue(kind8);
        int[] markers = new int[4];
        for (int i = 0; i < screen.spawnMarkers[3].size(); i++) {
            Actor marker = (Actor) screen.spawnMarkers[3].elementAt(i);
            // marker.row must be 0 to 3, or the count array overflows; one marker is expected per
            // row.
            markers[marker.row]++;
        }
        assertArrayEquals(new int[] {1, 1, 1, 1}, markers);
    }
}
