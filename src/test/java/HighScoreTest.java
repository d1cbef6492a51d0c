/*
 * Opens the high score screen (state 8) from the menu and checks that OK offers a reset (state 16)
 * only once scores and ranks are set. Back on the prompt returns without asking again, and OK
 * clears both static arrays and writes zeros to record 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The high score screen and its reset. */
public class HighScoreTest {

    @Test
    public void resetOnlyWithAScoreAndItClearsAndSaves() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        Phone.tap(120, 140);
        Phone.until("high score", 12, () -> Phone.state() == 8);
        Phone.ok();
        assertEquals("no reset without a final-level score", 8, Phone.state());

        // Setting both arrays directly gives the screen the final-level score it needs, so the
        // next OK reaches the prompt.
        GameScreen.highScores = new int[] {100, 200, 300, 400};
        GameScreen.rankings = new int[] {1, 2, 3};
        Phone.ok();
        assertEquals(16, Phone.state());
        Phone.back();
        assertEquals("back asks no more", 8, Phone.state());
        Phone.ok();
        Phone.ok();
        assertEquals(4, Phone.state());
        assertArrayEquals(new int[4], GameScreen.highScores);
        assertArrayEquals(new int[3], GameScreen.rankings);
        // Reads record 0 back through BaseCanvas's own reader: four scores and then three ranks
        // make the seven ints checked.
        BaseCanvas.readBuffer = BaseCanvas.loadRecord(0);
        BaseCanvas.readPos = 0;
        for (int i = 0; i < 7; i++) {
            assertEquals("saved score or rank " + i, 0, BaseCanvas.readInt());
        }
    }
}
