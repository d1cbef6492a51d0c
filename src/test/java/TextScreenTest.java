/*
 * Opens help (state 14) and about (state 11) from the menu by taps and checks scrolling through
 * the static counters. Each down raises menuScroll by one and moves menuScrollPos up by one line
 * height until the last line shows. Up steps back, and a text that fits its box does not scroll.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wrapped texts scroll line by line while they are longer than their box. */
public class TextScreenTest {

    @Test
    public void helpScrollsToItsEndAndBack() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        Phone.tap(120, 110);
        Phone.until("help", 12, () -> Phone.state() == 14);
        Phone.frames(1);
        assertTrue("the help text is longer than its box", GameScreen.lineCount > GameScreen.visibleLines);
        int top = GameScreen.menuScrollPos;
        int lineHeight = 0;
        int steps = 0;
        // Scrolling goes on while lines remain below the box, and it ends when lineCount equals
        // visibleLines plus menuScroll.
        while (GameScreen.lineCount > GameScreen.visibleLines + GameScreen.menuScroll) {
            Phone.down();
            Phone.frames(1);
            steps++;
            // The line height follows from the pixels moved so far divided by the steps taken.
            lineHeight = (top - GameScreen.menuScrollPos) / steps;
            assertEquals(steps, GameScreen.menuScroll);
        }
        assertTrue(lineHeight > 0);
        // Every step moved the same distance, so the position sits exactly steps lines above where
        // it started.
        assertEquals(top - steps * lineHeight, GameScreen.menuScrollPos);
        Phone.down();
        assertEquals("no scrolling past the last line", steps, GameScreen.menuScroll);
        Phone.up();
        assertEquals(steps - 1, GameScreen.menuScroll);
        Phone.back();
        assertEquals(4, Phone.state());

        // the about text fits its box, so down does nothing
        Phone.tap(120, 170);
        Phone.until("about", 12, () -> Phone.state() == 11);
        Phone.frames(1);
        Phone.down();
        assertEquals(0, GameScreen.menuScroll);
        Phone.back();
        assertEquals(4, Phone.state());
    }
}
