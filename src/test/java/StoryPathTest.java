/*
 * Walks the story screens from the menu, one screen deeper each round: profile (6), secret info
 * (7) and mission (22), with back returning to the menu (4) from each. The last pass OKs through
 * all three into loading (17), which turns into play on level 3 after about 40 frames.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Profile, secret info and mission lead to play on the final level; back leaves each. */
public class StoryPathTest {

    @Test
    public void storyScreensLeadToTheFinalLevel() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        int[] path = {6, 7, 22};
        for (int depth = 0; depth < path.length; depth++) {
            Phone.ok();
            Phone.until("profile", 10, () -> Phone.state() == 6);
            // Each OK moves one screen on, so at depth d the loop checks path[1] through path[d].
            for (int i = 1; i <= depth; i++) {
                Phone.ok();
                assertEquals(path[i], Phone.state());
            }
            Phone.back();
            assertEquals("back on " + path[depth], 4, Phone.state());
        }
        Phone.ok();
        Phone.until("profile", 10, () -> Phone.state() == 6);
        Phone.ok();
        Phone.ok();
        Phone.ok();
        assertEquals("loading", 17, Phone.state());
        // 38 frames still fall within loading; at most 3 more finish it.
        Phone.frames(38);
        assertEquals(17, Phone.state());
        Phone.until("play after 40 loading frames", 3, () -> Phone.state() == 18);
        assertEquals(3, Phone.screen.level);
    }
}
