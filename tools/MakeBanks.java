/*
 * Generates placeholder resource bank files holding single-colour PNG boxes, a string table,
 * sprite frame sets and bit-packed level maps. Each bankN method fills the shared static entries
 * list through add or sprite in the entry order that bank needs, then calls write, which saves the
 * list as RP<bank>.rp and clears it, so one bank must be finished before the next begins. sprite
 * pads the list with nulls and stores a frame set from frameSet plus a parts table and its sheet
 * image from sheetAndParts. frameSet writes through the shared fs stream and level maps go through
 * put's shared bit buffer, so each builder runs to completion before another starts.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the resource banks src/main/resources/RP<bank>.rp in the layout ImageBank reads, with
 * placeholder art: every image is a plain box of one colour. Run from the project root:
 * java tools/MakeBanks.java
 */
public class MakeBanks {

    /** Entries of the bank being built; a null entry is empty. */
    static List<byte[]> entries = new ArrayList<>();

    /**
     * Each call leaves entries empty for the next one, because write clears the list after saving.
     */
    public static void main(String[] args) throws IOException {
        bank1();
        bank2();
        bank6();
        bank7();
        bank10();
        bank11();
        bank12();
    }

    // ── Bank layout: flag 1 (4-byte sizes), count, sizes, types, data length, data ──

    static void write(int bank) throws IOException {
        // Payloads are gathered here while their sizes are written, since the layout puts every
        // size before any data.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/RP" + bank + ".rp"))) {
            out.write(1);
            // The count goes out as a two-byte char, so only its low 16 bits are kept.
            out.writeChar(entries.size());
            for (byte[] e : entries) {
                // A null entry is recorded with size 0 and adds no data bytes.
                out.writeInt(e == null ? 0 : e.length);
                if (e != null) {
                    data.write(e);
                }
            }
            // One type byte per entry, all zero.
            out.write(new byte[entries.size()]);
            // Total data length, then all payloads back to back in entry order, so entry i starts
            // at the sum of the sizes before it.
            out.writeInt(data.size());
            data.writeTo(out);
        }
        // Clearing here lets the next bank start from an empty list.
        entries.clear();
    }

    static void add(byte[] entry) {
        entries.add(entry);
    }

    /**
     * Builds a w by h RGB image with no alpha channel, so every pixel is opaque, and returns its
     * PNG encoding.
     */
    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A sheet image big enough for every part, then the parts entry naming it (sheetId). */
    static void sheetAndParts(int sheetId, int rgb, int[][] parts, List<byte[]> into) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The parts entry begins with the id of the sheet it cuts from, then the part count as a
        // short.
        out.writeShort(sheetId);
        out.writeShort(parts.length);
        // The sheet starts at 1 by 1 so an empty parts list still yields an image, then grows to
        // the largest width and largest height among the parts: parts 40x60 and 10x10 give a 40x60
        // sheet.
        int w = 1, h = 1;
        for (int[] p : parts) {
            // p: width, height, x, y — each region starts at the sheet's corner
            int[] fields = {0, 0, p[2], p[3], p[0], p[1], 0, 0, 0, 0};
            for (int f : fields) {
                out.writeShort(f);
            }
            w = Math.max(w, p[0]);
            h = Math.max(h, p[1]);
        }
        // The parts entry goes in before the image; sprite reads them back as two.get(0) and
        // two.get(1).
        into.add(bytes.toByteArray());
        into.add(png(w, h, rgb));
    }

    // ── FrameSet layout, as FrameSet.load reads it ──

    static DataOutputStream fs;

    /**
     * Values below 255 take one byte; 255 is an escape followed by a two-byte char, so 255 itself
     * costs three bytes and 320 becomes 255, 0x01, 0x40.
     */
    static void byteOrChar(int v) throws IOException {
        if (v < 255) {
            fs.write(v);
        } else {
            fs.write(255);
            fs.writeChar(v);
        }
    }

    /**
     * Values from -127 to 127 take one byte; -128 is the escape followed by a two-byte short, so
     * -128 itself and -180 both take three bytes.
     */
    static void signed(int v) throws IOException {
        if (v > -128 && v < 128) {
            fs.write(v);
        } else {
            fs.write(-128);
            fs.writeShort(v);
        }
    }

    /**
     * Table that anim's duration argument indexes: 0, 1 and 2 pick 80, 160 and 320.
     */
    static final int[] DURATIONS = {80, 160, 320};

    /**
     * anims[i] = {loops, then per part: duration index, group}; groups[g] = per ref: part, x, y.
     * Animation parts and group refs carry no offsets or flags, and there are no positions.
     */
    static byte[] frameSet(int[][] anims, int[][] groups) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        fs = new DataOutputStream(bytes);
        // A leading zero byte, then the animation count as a char.
        fs.write(0);
        fs.writeChar(anims.length);
        for (int[] a : anims) {
            // An anim array is loops followed by pairs, so length 5 gives 2 parts.
            byteOrChar((a.length - 1) / 2);
        }
        // Every loop count follows every part count: the layout stores one field for all
        // animations before the next field.
        for (int[] a : anims) {
            signed(a[0]);
        }
        // Four planar fields over every part of every animation: duration indexes, then groups,
        // then two fields written as zero.
        for (int field = 0; field < 4; field++) {
            for (int[] a : anims) {
                for (int p = 1; p < a.length; p += 2) {
                    if (field == 0) {
                        byteOrChar(a[p]);
                    } else if (field == 1) {
                        byteOrChar(a[p + 1]);
                    } else {
                        signed(0);
                    }
                }
            }
        }
        fs.writeChar(groups.length);
        int refs = 0;
        for (int[] g : groups) {
            // Each group is part, x, y triples, so its ref count is its length over three; refs
            // totals them for the table below.
            byteOrChar(g.length / 3);
            refs += g.length / 3;
        }
        // One zero byte for every four refs, rounded up: 5 refs give bytes at i = 0 and i = 4.
        for (int i = 0; i < refs; i += 4) {
            byteOrChar(0);
        }
        // Field 0 writes each ref's part unsigned, fields 1 and 2 its x and y as signed values,
        // each over all groups before the next field.
        for (int field = 0; field < 3; field++) {
            for (int[] g : groups) {
                for (int r = 0; r < g.length; r += 3) {
                    if (field == 0) {
                        byteOrChar(g[r]);
                    } else {
                        signed(g[r + field]);
                    }
                }
            }
        }
        // One zero byte per group.
        for (int[] g : groups) {
            byteOrChar(0);
        }
        // The duration table ends the frame set.
        fs.writeChar(DURATIONS.length);
        for (int d : DURATIONS) {
            byteOrChar(d);
        }
        return bytes.toByteArray();
    }

    /** A counted (1) or endless (-1) animation of the given groups, every part one duration. */
    static int[] anim(int loops, int duration, int... groups) {
        // Length is 1 plus 2 per group: anim(1, 0, 1, 0) gives {1, 0, 1, 0, 0}, two parts of
        // duration index 0 showing groups 1 and 0.
        int[] a = new int[1 + groups.length * 2];
        a[0] = loops;
        for (int i = 0; i < groups.length; i++) {
            a[1 + i * 2] = duration;
            a[2 + i * 2] = groups[i];
        }
        return a;
    }

    static int[][] emptyGroups(int count) {
        // Groups are zero-length rather than null because frameSet reads each group's length;
        // callers fill only the indexes they use.
        int[][] groups = new int[count][];
        for (int i = 0; i < count; i++) {
            groups[i] = new int[0];
        }
        return groups;
    }

    /** Writes a frame set entry, its parts entry and the sheet at the given entry indexes. */
    static void sprite(int bank, int fsEntry, int partsEntry, int sheetEntry, int rgb, int[][] parts,
            int[][] anims, int[][] groups) throws IOException {
        // Pads with nulls up to the largest of the three indexes, so slots can be set in any order
        // and gaps stay empty entries.
        while (entries.size() <= Math.max(fsEntry, Math.max(partsEntry, sheetEntry))) {
            entries.add(null);
        }
        List<byte[]> two = new ArrayList<>();
        // The sheet id is bank * 1024 plus the sheet's entry index, the same numbering as the
        // entry labels below: bank 11, entry 6 gives 11270.
        sheetAndParts(bank * 1024 + sheetEntry, rgb, parts, two);
        entries.set(fsEntry, frameSet(anims, groups));
        entries.set(partsEntry, two.get(0));
        entries.set(sheetEntry, two.get(1));
    }

    // ── The banks ──

    static void bank1() throws IOException {
        for (int i = 0; i < 4; i++) {
            add(null); // fonts 1024-1027: empty, so the device font is used
        }
        add(png(16, 16, 0x202020));           // 1028
        add(png(16, 10, 0xF0F0F0));           // 1029 arrow down
        // Entries 1030-1033 are left empty.
        for (int i = 6; i < 10; i++) {
            add(null);
        }
        add(png(200, 120, 0xD08030));         // 1034 splash
        add(png(240, 200, 0x3060A0));         // 1035 banner
        add(png(16, 10, 0xF0F0F0));           // 1036 arrow up
        // Strings entry: a short count, then each string as writeUTF writes it, a two-byte length
        // followed by modified UTF-8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(STRINGS.length);
        for (String s : STRINGS) {
            out.writeUTF(s);
        }
        add(bytes.toByteArray());             // 1037 strings
        write(1);
    }

    /**
     * Strings are stored by position, so the empty ones hold later strings at their indexes.
     */
    static final String[] STRINGS = {
        "",
        "Enable sound?", "Do you want to exit the game?", "Reset all scores and stars?", "",
        "Quit the game and go back to the menu?", "Resume", "Select", "Menu", "OK", "Back",
        "Next", "Yes", "No", "Retry", "Reset", "Buy", "Skip", "Profile", "Help", "High Score",
        "About", "Info", "Exit", "Level Select", "Final Mission", "Quit?", "Select Level", "",
        "Result", "Profile", "Secret Info", "Resume Game", "", "", "", "Controls", "Tips",
        "Aim with the pointer and tap an enemy to shoot, or move the crosshair and press fire. "
            + "Enemies come in on four rows; cover on a nearer row stops your shots. "
            + "Every kill scores 10 points and earns a coin. "
            + "Press * or tap the other weapon to switch sides; your partner keeps shooting on his own. "
            + "Press # or tap your weapon to reload. A reload always takes a whole clip from the reserve. "
            + "Press 0 to open the shop, where coins buy health and ammunition. "
            + "Each enemy shot costs 3 health. Keep both weapons alive until the map runs out.",
        "A phone shooting game in which two gunmen hold off the attackers together.",
        "Score points to earn stars: 200, 350 and 500 points give one, two and three stars.",
        "", "", "", "", "",
        "The hideout is known now. Slip in before the guards change.",
        "Clear out the guards and free the village.",
        "A retired officer who wants the gang stopped, whatever it takes.",
        "Welcome. Tap an enemy to shoot him.",
        "Your weapon is shown at the bottom. Tap it to reload.",
        "Tap the other weapon, or press *, to switch sides.",
        "Your partner shoots on his own while you fight.",
        "Kills earn coins. Press 0 to spend them in the shop.",
        "Cover on a nearer row blocks your shots.",
        "Reach the target score before the map runs out. Good luck!",
        "",
        "Level 2: your gun fires in bursts now.",
        "Level 3: hold out as long as you can.",
        "Out of ammunition. Buy more in the shop.",
        "You ran out of health.",
        "Out of ammunition and coins.",
        "The level is over.",
        "", "",
        "Final mission: the enemies keep coming. Survive as long as you can."
    };

    static void bank2() throws IOException {
        // Groups 6 and 12 stay empty.
        int[][] groups = emptyGroups(14);
        // Groups 0-5: the six menu rows, the selected one wide
        for (int s = 0; s < 6; s++) {
            // Six refs per menu group: the selected row uses part 0 at x 20, the others part 1 at
            // x 50, rows 30 apart from y 72, so row 2 sits at y 132.
            int[] g = new int[18];
            for (int r = 0; r < 6; r++) {
                g[r * 3] = r == s ? 0 : 1;
                g[r * 3 + 1] = r == s ? 20 : 50;
                g[r * 3 + 2] = 72 + r * 30;
            }
            groups[s] = g;
        }
        groups[7] = new int[] {2, 40, 90};    // help
        groups[8] = new int[] {3, 60, 150};   // high score
        groups[9] = new int[] {2, 40, 90};    // about
        groups[10] = new int[] {2, 40, 90};   // info
        groups[11] = new int[] {4, 20, 140};  // exit
        groups[13] = new int[] {4, -100, 10}; // behind the texts of profile, secret info, mission
        // Each part is width, height, x, y; the sheet becomes 200 by 150, the largest width and
        // height here.
        int[][] parts = {{200, 22, 0, 0}, {140, 22, 0, 0}, {160, 150, 0, 0}, {120, 50, 0, 0}, {200, 80, 0, 0}};
        // No animations, only groups; entries 0-2 take frame set, parts and sheet, so the cursors
        // follow at 3 and 4.
        sprite(2, 0, 1, 2, 0x462050, parts, new int[0][], groups);
        add(png(160, 24, 0x40A040));          // 2051 cursor of entry 24
        add(png(160, 24, 0xA04040));          // 2052 cursor of entry 25
        write(2);
    }

    static void bank6() throws IOException {
        add(png(40, 20, 0x603020));           // 6144 result title
        // Entry 6145 stays empty.
        add(null);
        add(png(120, 150, 0x405060));         // 6146 profile
        add(png(120, 150, 0x504060));         // 6147 mission
        add(png(200, 170, 0x302838));         // 6148 result subtitle
        add(png(120, 150, 0x406050));         // 6149 secret
        write(6);
    }

    static void bank7() throws IOException {
        int[][] groups = emptyGroups(26);
        groups[0] = new int[] {0, 44, 11};
        groups[1] = new int[] {0, 44, 11};
        groups[2] = new int[] {1, 76, 21};
        groups[3] = new int[] {1, 44, 21};
        groups[4] = new int[] {1, 44, 21};
        groups[13] = new int[] {1, 44, 21};
        groups[5] = new int[] {6, -8, -70};
        groups[6] = new int[] {6, -8, -80};
        groups[7] = new int[] {3, -12, 0};
        groups[9] = new int[] {3, -12, 0};
        groups[10] = new int[] {6, -8, -70};
        groups[11] = new int[] {6, -8, -80};
        groups[12] = new int[] {4, -5, -5};
        groups[14] = new int[] {1, -6, -6};
        groups[18] = new int[] {2, -110, 0};
        groups[21] = new int[] {6, -8, -90};
        groups[22] = new int[] {6, -8, -90};
        groups[25] = new int[] {1, 200, 40};
        // Seven parts give a 220 by 230 sheet.
        int[][] parts = {{64, 7, 0, 0}, {12, 12, 0, 0}, {220, 230, 0, 0}, {24, 24, 0, 0}, {10, 10, 0, 0}, {1, 1, 0, 0},
                {16, 8, 0, 0}};
        sprite(7, 0, 1, 2, 0xE6DCB4, parts, new int[0][], groups);
        write(7);
    }

    /** Map bits, high bit first. */
    static long bits;
    /**
     * Bits held in bits but not yet written, 0 to 7 between calls.
     */
    static int bitCount;
    /**
     * Bytes of the map being built; bank10 replaces it for each level.
     */
    static ByteArrayOutputStream map;

    /**
     * Appends the low n bits of value, highest first, writing each byte once eight bits are held:
     * put(4, 5) adds 0101.
     */
    static void put(int n, int value) {
        for (int i = n - 1; i >= 0; i--) {
            bits = bits << 1 | (value >> i & 1);
            if (++bitCount == 8) {
                map.write((int) bits);
                bits = 0;
                bitCount = 0;
            }
        }
    }

    static void bank10() throws IOException {
        // Four level maps, entries 10240-10243.
        for (int level = 0; level < 4; level++) {
            map = new ByteArrayOutputStream();
            // The buffer is reset so bits left from the previous map do not carry over.
            bits = 0;
            bitCount = 0;
            List<int[]> objects = new ArrayList<>();
            // Eight segments 640 apart with the same layout shifted along x: segment 3 starts at
            // 1920.
            for (int s = 0; s < 8; s++) {
                int x = s * 640;
                // Objects are {kind, x, y} or {kind, x, y, bit width, value}; the last value is
                // written with that many bits.
                objects.add(new int[] {1, x, 150});
                objects.add(new int[] {2, x + 60, 130, 4, 0});      // far hill
                objects.add(new int[] {2, x + 140, 160, 4, 1});     // mid tree
                objects.add(new int[] {2, x + 380, 195, 4, 2});     // near house
                objects.add(new int[] {2, x + 520, 300, 4, 3});     // foreground rock
                objects.add(new int[] {3, x + 200, 250, 3, 2});     // cover: foreground, row 1
                objects.add(new int[] {3, x + 450, 185, 3, 0});     // cover: near, row 2
                objects.add(new int[] {3, x + 580, 150, 3, 1});     // cover: mid, row 3
                // The value cycles 3, 4, 5 across segments, which fits the 3-bit field.
                objects.add(new int[] {3, x + 320, 310, 3, 3 + s % 3});
                if (level > 0) {
                    // Only levels 1-3 get these, so level 0 has 9 objects per segment, 72 in all,
                    // and the others 80.
                    objects.add(new int[] {5, x + 100, 300, 2, s % 4}); // kind 5 cover
                }
            }
            // Header of five 16-bit fields, the last being the object count.
            put(16, 16);
            put(16, 16);
            put(16, 320);
            put(16, 20);
            put(16, objects.size());
            for (int[] o : objects) {
                // Each object is a 4-bit kind, 16-bit x and y, then its optional field.
                put(4, o[0]);
                put(16, o[1]);
                put(16, o[2]);
                if (o.length > 3) {
                    put(o[3], o[4]);
                }
            }
            put(7, 0);
            add(map.toByteArray());
        }
        write(10);
    }

    static void bank11() throws IOException {
        // 11264 weapon: group 0 ready, 1 firing, 2 lowered, 3 shaken
        int[][] weapon = new int[46][];
        // Every weapon frame defaults to showing group 0 once; the loops below override chosen
        // frames.
        for (int f = 0; f < 46; f++) {
            weapon[f] = anim(1, 0, 0);
        }
        for (int f : new int[] {17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 39, 40, 41, 42, 43}) {
            weapon[f] = anim(1, 0, 1, 0);
        }
        for (int f : new int[] {0, 10, 32}) {
            weapon[f] = anim(1, 0, 2, 2);
        }
        for (int f : new int[] {6, 11, 33}) {
            // Groups 2, 0, 2, 0, each at duration index 1.
            weapon[f] = anim(1, 1, 2, 0, 2, 0);
        }
        for (int f : new int[] {7, 8, 28, 29, 44, 45}) {
            weapon[f] = anim(1, 0, 3, 0, 3);
        }
        for (int f : new int[] {9, 30}) {
            weapon[f] = anim(1, 1, 3, 2, 3, 2, 3, 2, 2);
        }
        // Groups 0, 2 and 3 place part 0 at different offsets; group 1 adds part 1 at (-5, -76).
        int[][] weaponGroups = {{0, -20, -60}, {0, -20, -60, 1, -5, -76}, {0, -20, -30}, {0, -16, -62}};
        // Entries 0, 3 and 6 hold the weapon's frame set, parts and sheet, leaving slots between
        // for the enemy and crosshair sprites; its sheet is 40 by 60.
        sprite(11, 0, 3, 6, 0x303030, new int[][] {{40, 60, 0, 0}, {10, 10, 0, 0}}, weapon, weaponGroups);

        // 11265 enemy: group 0 body, 1-2 walking, 3 hit, 4 firing, 137 shot marker
        int[][] enemy = new int[24][];
        // Each pass of d fills three frames in 0-11 and three in 12-23, so all 24 are set, the
        // same for every d.
        for (int d = 0; d < 4; d++) {
            enemy[d * 3] = anim(-1, 1, 0);
            enemy[d * 3 + 1] = anim(-1, 1, 1, 2);
            enemy[d * 3 + 2] = anim(1, 1, 3);
            enemy[12 + d * 3] = anim(1, 1, 1, 4, 1);
            enemy[13 + d * 3] = anim(1, 1, 1, 1, 4, 1);
            enemy[14 + d * 3] = anim(1, 1, 1, 1, 4, 1);
        }
        // 138 groups so index 137 exists; groups 5-136 stay empty.
        int[][] enemyGroups = emptyGroups(138);
        enemyGroups[0] = new int[] {0, 28, -52};
        enemyGroups[1] = new int[] {1, 28, -44, 2, 30, -24};
        enemyGroups[2] = new int[] {1, 28, -44, 2, 28, -24};
        enemyGroups[3] = new int[] {3, 20, -30, 1, 28, -44};
        enemyGroups[4] = new int[] {1, 28, -44, 2, 28, -24, 4, 44, -40};
        enemyGroups[137] = new int[] {4, 0, 0};
        sprite(11, 1, 4, 7, 0x962020, new int[][] {{16, 52, 0, 0}, {16, 24, 0, 0}, {12, 24, 0, 0}, {32, 8, 0, 0},
                {8, 6, 0, 0}},
                enemy, enemyGroups);

        // 11266 crosshairs and overlays: group 0 bottom line, 1 crosshair, 2 locking, 3 kill
        int[][] cross = {anim(-1, 0, 1), anim(-1, 0, 1), anim(-1, 0, 1), anim(1, 1, 2, 1, 2, 1),
                anim(1, 0, 3, 1, 3), anim(1, 0, 1), anim(1, 1, 2, 1), anim(1, 1, 2, 1)};
        // Eleven groups, only 0-3 filled.
        int[][] crossGroups = emptyGroups(11);
        crossGroups[0] = new int[] {0, 0, -4};
        crossGroups[1] = new int[] {1, -6, -1, 2, -1, -6};
        crossGroups[2] = new int[] {1, -10, -1, 1, -2, -1, 2, -1, -10, 2, -1, 2};
        crossGroups[3] = new int[] {3, -8, -8};
        sprite(11, 2, 5, 8, 0xE02828, new int[][] {{240, 4, 0, 0}, {12, 2, 0, 0}, {2, 12, 0, 0}, {16, 16, 0, 0}},
                cross, crossGroups);
        write(11);
    }

    static void bank12() throws IOException {
        int[][] set0 = {{0, 0, -50}};
        int[][] set1 = new int[16][];
        // Group g uses part g % 4 with that part's offset, so groups 4, 8 and 12 repeat group 0.
        for (int g = 0; g < 16; g++) {
            int[][] offsets = {{-100, -60}, {-20, -80}, {-40, -60}, {-15, -20}};
            set1[g] = new int[] {g % 4, offsets[g % 4][0], offsets[g % 4][1]};
        }
        int[][] set2 = {{1, -80, -50}, {2, -30, -40}, {0, -180, -70}, {3, -20, -30}, {3, -20, -30}, {3, -20, -30}};
        int[][] set3 = {{0, -60, -60}, {1, -60, -50}, {2, -60, -40}, {2, -60, -40}};
        // Four frame sets in entries 0-3, their parts in 4-7 and sheets in 8-11, none with
        // animations.
        sprite(12, 0, 4, 8, 0x96A0BE, new int[][] {{640, 50, 0, 0}}, new int[0][], set0);
        sprite(12, 1, 5, 9, 0x5A7846, new int[][] {{200, 60, 0, 0}, {40, 80, 0, 0}, {80, 60, 0, 0}, {30, 20, 0, 0}},
                new int[0][], set1);
        sprite(12, 2, 6, 10, 0x6E5032, new int[][] {{360, 70, 0, 0}, {160, 50, 0, 0}, {60, 40, 0, 0}, {40, 30, 0, 0}},
                new int[0][], set2);
        sprite(12, 3, 7, 11, 0x787878, new int[][] {{120, 60, 0, 0}, {120, 50, 0, 0}, {120, 40, 0, 0}},
                new int[0][], set3);
        write(12);
    }
}
