/*
 * Resizes the emulated display from the menu and checks that a width of 320 sets the
 * unsupported-size flag and blocks menu moves, while 240 clears it and moves work again.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A display wider than 240 gets the notice, and all logic waits until it is narrow again. */
public class WideDisplayTest {

    /**
     * Sets the display to the given width by 320, reports the change to the running app, then
     * steps one frame so the game sees it.
     */
    static void resize(int width) {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width,
                320));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        Phone.frames(1);
    }

    @Test
    public void widerThan240PausesTheLogic() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        resize(320);
        assertTrue(GameScreen.sizeUnsupported);
        Phone.down();
        Phone.down();
        assertEquals("nothing moves", 0, GameScreen.selectedIndex);
        resize(240);
        assertFalse(GameScreen.sizeUnsupported);
        Phone.down();
        assertEquals(1, GameScreen.selectedIndex);
    }
}
