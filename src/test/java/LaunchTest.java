/*
 * Runs the MIDlet on its own thread with an in-memory record store and waits rather than steps.
 * The record store starts empty, and the splash (state 1) lasts over 1.5 s before the banner
 * (state 3). FIRE on the banner then opens the menu (state 4), which loads its backdrop and scene
 * sprite.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launch, on the game's own loop, from the splash to the main menu. */
public class LaunchTest {

    @Test
    public void splashThenBannerThenMenuOnFire() throws Exception {
        Phone.start("memory");
        assertTrue(Phone.log.toString().contains("DATA_READ created"));
        assertNull("nothing is saved at the start", BaseCanvas.loadRecord(0));
        long start = System.currentTimeMillis();
        Phone.waitFor("the splash ends", () -> Phone.state() != 1);
        // 30 splash frames at 80 ms each
        assertTrue(System.currentTimeMillis() - start > 1500);
        assertEquals(3, Phone.state());
        // The key code comes from the canvas's own mapping of FIRE rather than a fixed soft key
        // code.
        Phone.screen.keyPressed(Phone.screen.getKeyCode(Canvas.FIRE));
        Phone.waitFor("OK on the banner opens the menu", () -> Phone.state() == 4);
        Phone.waitFor("the backdrop holds the 8 screens of map 10240", () -> Phone.screen.screenCount == 8);
        Phone.waitFor("the scene sprite loads", () -> Phone.screen.sceneSprite != null);
    }
}
