import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each level opens with its message. Level 0 (reached straight away in devMode when not
 *  unlocked) pages through 49-55; the final level shows one page. */
public class MessagesTest {

    @Test
    public void openingMessagesPageAndClose() throws Exception {
        GameScreen.devMode = true;
        Phone.startStepped();
        assertEquals("devMode, not unlocked: straight into play", 18, Phone.state());
        assertEquals(0, Phone.screen.level);
        assertTrue(Phone.screen.messageShowing);
        assertEquals(49, Phone.screen.messageId);
        for (int id = 50; id <= 55; id++) {
            Phone.ok();
            assertTrue(Phone.screen.messageShowing);
            assertEquals("OK pages on", id, Phone.screen.messageId);
        }
        Phone.ok();
        assertFalse("OK closes the last page", Phone.screen.messageShowing);

        // the map runs out or health does; retry plays level 0 again
        Phone.playUntil("the level ends", 2000, () -> Phone.state() == 19);
        Phone.ok();
        Phone.until("level 0 again", 5, () -> Phone.state() == 18);
        assertTrue(Phone.screen.messageShowing);
        Phone.back();
        assertFalse("back closes the message", Phone.screen.messageShowing);
        assertEquals(0, Phone.screen.messageId);

        Phone.back();
        Phone.back();
        assertEquals(4, Phone.state());
        Phone.toFinalLevel();
        assertEquals(65, Phone.screen.messageId);
        Phone.ok();
        assertFalse("the final level's one page closes on OK", Phone.screen.messageShowing);
    }
}
