/*
 * Checks where TextLayout breaks lines, using the game's glyph font and box widths taken from
 * sample strings. Each test reads the private lineBounds array by reflection, which holds a start
 * and a length for each line. Lines break at the last space that fits, after a hyphen unless a
 * digit follows it, and at line feeds, and a word wider than the box is cut where it overflows.
 */
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/** TextLayout's line breaking, measured with the device font as the game draws its texts. */
public class TextLayoutRulesTest {

    static TextLayout layout;
    static GlyphFont font;

    @BeforeClass
    public static void startPhone() throws Exception {
        // TextLayout is built on the stepped game's canvas, so the phone starts once before all
        // tests.
        Phone.startStepped();
        layout = new TextLayout(Phone.screen);
        font = GlyphFont.create(null);
    }

    /** Lays the text out at the width of fitting, and gives each line's start and length. */
    static short[] lines(String text, String fitting) throws Exception {
        layout.setText(font, text, font.stringWidth(fitting));
        Field bounds = TextLayout.class.getDeclaredField("lineBounds");
        bounds.setAccessible(true);
        return (short[]) bounds.get(layout);
    }

    @Test
    public void breaksAtTheLastSpaceAndDropsIt() throws Exception {
        // A box as wide as 'aaa bbb c' holds 'aaa bbb' (start 0, 7 chars); the space at 7 is
        // dropped and 'ccc' starts at 8.
        assertArrayEquals(new short[] {0, 7, 8, 3}, lines("aaa bbb ccc", "aaa bbb c"));
        assertArrayEquals("one leading space is dropped", new short[] {1, 3}, lines(" abc", "abcd"));
    }

    @Test
    public void hyphensStayOnTheLineButNotBeforeDigits() throws Exception {
        // 'aaaa-' keeps its hyphen as 5 chars, and 'bbbb' follows at 5.
        assertArrayEquals(new short[] {0, 5, 5, 4}, lines("aaaa-bbbb", "aaaa-bb"));
        // A digit follows the hyphen, so the break falls at the space instead, giving 'aa' and
        // then '33-44' from 3.
        assertArrayEquals("3-4 stays whole", new short[] {0, 2, 3, 5}, lines("aa 33-44", "aa 33-4"));
    }

    @Test
    public void newlinesBreakAndCrLfCountsOnce() throws Exception {
        assertArrayEquals(new short[] {0, 2, 3, 2}, lines("ab\ncd", "abcdef"));
        // CR LF takes two chars but ends only one line, so the next line starts at 4.
        assertArrayEquals(new short[] {0, 2, 4, 2}, lines("ab\r\ncd", "abcdef"));
    }

    @Test
    public void aWordWiderThanTheBoxBreaksWhereItOverflows() throws Exception {
        // With no space to break at, the cut falls where 'abcd' fills the width.
        assertArrayEquals(new short[] {0, 4, 4, 2}, lines("abcdef", "abcd"));
    }

    @Test(timeout = 10000)
    public void aBoxNarrowerThanACharTakesOneCharALine() throws Exception {
        // The timeout stops a layout that never advances; each line takes one char even though
        // none fits.
        assertArrayEquals(new short[] {0, 1, 1, 1}, lines("ab", ""));
    }
}
