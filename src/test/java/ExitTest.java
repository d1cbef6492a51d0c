/*
 * Drives the stepped game from the main menu to the exit prompt (state 12) by a tap. Back returns
 * to the menu (state 4). OK on a second prompt writes record 0 and calls notifyDestroyed.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The exit entry. */
public class ExitTest {

    @Test
    public void noReturnsAndYesSavesAndEnds() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        Phone.tap(120, 230);
        Phone.until("exit", 12, () -> Phone.state() == 12);
        Phone.back();
        assertEquals(4, Phone.state());
        Phone.tap(120, 230);
        Phone.until("exit", 12, () -> Phone.state() == 12);
        // Record 0 is still empty here, so the non-null read after OK shows that the OK itself did
        // the saving.
        assertNull(BaseCanvas.loadRecord(0));
        Phone.ok();
        assertNotNull("yes saves", BaseCanvas.loadRecord(0));
        assertTrue("and ends the MIDlet", Phone.log.toString().contains("notifyDestroyed"));
    }
}
