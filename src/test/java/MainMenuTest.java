/*
 * Steps the menu by keys and by taps. Up and down wrap over the six entries, and OK on entry 2
 * opens the high score screen. A tap on each row opens its screen after a countdown of some
 * frames, and back returns to the menu each time.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The main menu's six entries. */
public class MainMenuTest {

    @Test
    public void selectionWrapsAndEachEntryOpens() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        assertEquals(0, GameScreen.selectedIndex);
        Phone.up();
        assertEquals("up wraps to the last entry", 5, GameScreen.selectedIndex);
        Phone.down();
        assertEquals("down wraps to the first entry", 0, GameScreen.selectedIndex);
        Phone.down();
        Phone.down();
        Phone.ok();
        Phone.until("OK opens the high score after its countdown", 5, () -> Phone.state() == 8);
        Phone.back();
        assertEquals(4, Phone.state());

        // The state each row opens, top to bottom; row 2's 8 matches the keyed OK above.
        int[] opens = {6, 14, 8, 11, 10, 12};
        for (int row = 0; row < 6; row++) {
            // touch area 17 + row lies from y 65 + 30 * row to 95 + 30 * row
            Phone.tap(120, 80 + 30 * row);
            // The state has not changed after tap's three frames, so the screen only opens within
            // the until loop.
            assertEquals("a touch counts down first", 4, Phone.state());
            final int expected = opens[row];
            Phone.until("row " + row + " opens", 12, () -> Phone.state() == expected);
            Phone.back();
            assertEquals(4, Phone.state());
        }
    }
}
