/*
 * Checks animation data in two ways: frame sets loaded from bank 11 (ids 11264 and 11265) and
 * small sets built by hand. Sprite.advance takes the elapsed milliseconds and returns false once a
 * counted animation has played out, holding its last part, while endless ones keep returning true.
 * The hand-built sets pack part counts, loop counts, offsets, group numbers and flags into int
 * fields, and the tests work these out with numbers.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FrameSet.load on the banks' data, and Sprite.advance over it: counted loops end, endless ones
 *  do not, part offsets move the sprite, group bounds follow the mirror flags. */
public class SpriteRulesTest {

    @Test
    public void countedAnimationsEndOnTheirLastPart() {
        FrameSet weapon = FrameSet.load(11264);
        assertEquals(46, weapon.partHeaders.length);
        Sprite reload = new Sprite(weapon);
        reload.setFrame(6);
        int frames = 0;
        // advance returns true while the animation still runs, so the loop counts the frames until
        // it stops.
        while (reload.advance(80)) {
            frames++;
        }
        // 4 parts of 160 ms take 640 ms, which is 8 calls at 80 ms; the 8th call returns false,
        // leaving 7 true ones.
        assertEquals("4 parts of 160 ms at 80 ms a frame", 7, frames);
        assertEquals("held on the last part", 3, reload.partIndex);
        // Once ended, the animation stays ended.
        assertFalse(reload.advance(80));

        Sprite death = new Sprite(weapon);
        death.setFrame(9);
        while (death.advance(80)) {
        }
        assertTrue("the level ends once a death passes part 4", death.partIndex > 4);
    }

    @Test
    public void endlessAnimationsLoopAndFiringPartsAreReached() {
        FrameSet enemy = FrameSet.load(11265);
        assertEquals(24, enemy.partHeaders.length);
        assertTrue("group 137 is the shot marker", enemy.groupHeaders.length > 137);
        Sprite walk = new Sprite(enemy);
        walk.setFrame(1);
        for (int i = 0; i < 50; i++) {
            assertTrue(walk.advance(80));
        }
        for (int frame = 12; frame < 24; frame++) {
            Sprite shoot = new Sprite(enemy);
            shoot.setFrame(frame);
            // The firing part is 1 for frames 12, 15, 18 and 21 and 2 for the other frames.
            int firing = frame % 3 == 0 ? 1 : 2;
            boolean fired = false;
            while (shoot.advance(95)) {
                // The OR keeps the flag set once the firing part has been current at any step.
                fired |= shoot.partIndex == firing;
            }
            assertTrue("frame " + frame + " reaches its firing part", fired);
        }
    }

    /** Two parts: 0 at offset 0 for 20 ms, moving on to part 1 at x 40; level 0, no flags. */
    static FrameSet moving(int loops, int moveFlags) {
        FrameSet set = new FrameSet();
        // Bits 10 to 15 hold the loop count and the low bits the part count, 2 here.
        set.partHeaders = new int[] {(loops & 63) << 10 | 2};
        set.frameFlags = new byte[] {0, 0};
        // Part 0's ref holds only the move flags; part 1's ref puts x 40 in bits 12 and up.
        set.frameRefs = new int[] {moveFlags, 40 << 12};
        // Part 0 lasts 20 ms.
        set.advanceTable = new char[] {20};
        return set;
    }

    @Test
    public void partOffsetsMoveTheSpriteAndInterpolateWhenFlagged() {
        Sprite plain = new Sprite(moving(1, 0));
        plain.setFrame(0);
        // After 5 of part 0's 20 ms the plain sprite has not moved; the next 15 ms reach part 1
        // and apply the whole 40 px at once.
        plain.advance(5);
        assertEquals(0, plain.posX);
        plain.advance(15);
        assertEquals("the whole step on reaching part 1", 40, plain.posX);

        Sprite smooth = new Sprite(moving(1, 1));
        smooth.setFrame(0);
        smooth.advance(5);
        // With move flag 1 the position follows the time: 40 * 5 / 20 = 10.
        assertEquals("5 of 20 ms towards x 40", 10, smooth.posX);
        // Flag 2 mirrors the sprite, so the next 5 ms move it 10 px the other way, from 10 back to
        // 0.
        smooth.flags = 2;
        smooth.advance(5);
        assertEquals("mirrored, the next 10 px go left", 0, smooth.posX);

        Sprite never = new Sprite(moving(0, 0));
        never.setFrame(0);
        assertFalse("a loop count of 0 ends at once", never.advance(100));
    }

    @Test
    public void groupBoundsFollowTheMirrorFlags() {
        FrameSet set = new FrameSet();
        SpritePart part = new SpritePart();
        part.x = 3;
        part.width = 10;
        part.height = 4;
        set.parts = new SpritePart[] {part};
        // group 0: part 0 at (2, 0); group 1: the same, mirrored across x by its ref flag 2
        set.groupHeaders = new int[] {1, 1 << 16 | 1};
        set.groupRefs = new int[] {2 << 12, 2 << 12 | 2};
        // Group 0 places the part (x 3, width 10) at offset 2, so its left edge is 2 + 3 = 5.
        assertEquals(5, set.getFrame(0).x);
        assertEquals(10, set.getFrame(0).width);
        // Mirrored, the edge becomes -(5 + 10) = -15.
        assertEquals(-15, set.getFrame(1).x);
        // getX(2) mirrors once more: -(-15 + 10) = 5.
        assertEquals("mirroring back restores it", 5, set.getFrame(1).getX(2));
    }

    @Test
    public void sizesFollowTheCurrentFrameWhateverItsGroups() {
        FrameSet set = new FrameSet();
        SpritePart part = new SpritePart();
        part.width = 10;
        part.height = 4;
        set.parts = new SpritePart[] {part};
        // groups 0 and 512 both hold part 0 at (0, 0)
        set.groupHeaders = new int[513];
        set.groupHeaders[0] = 1;
        set.groupHeaders[512] = 1;
        set.groupRefs = new int[] {0};
        // frame 0 shows group 0; frame 1 shows group 0 and, at x 30, group 512
        set.partHeaders = new int[] {1, 1 << 16 | 2};
        // Frame 1's first ref shows group 0 at x 0; its second shows group 512 at x 30, in bits 22
        // and up and bits 12 to 21.
        set.frameRefs = new int[] {0, 0, 512 << 22 | 30 << 12};
        set.frameFlags = new byte[3];
        Sprite sprite = new Sprite(set);
        sprite.setFrame(0);
        assertEquals(10, sprite.getWidth(0));
        sprite.setFrame(1);
        // The width runs from group 0's left edge at 0 to group 512's right edge at 30 + 10 = 40,
        // so group 512 counts like group 0.
        assertEquals(40, sprite.getWidth(0));
    }
}
