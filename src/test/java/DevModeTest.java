/*
 * Checks devMode with everything unlocked. Play starts at the level select, and the entry screen
 * sits behind it. Progress caps which levels and entries can be picked. Winning level 0 again
 * leaves progress at 1 and continues to level 1, and winning that raises progress to 2.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** devMode, unlocked: the level select and entry screens; winning level 0 continues. */
public class DevModeTest {

    @Test
    public void levelSelectEntryScreenAndWinningContinues() throws Exception {
        // Both flags are set before the phone starts, and the first screen shown is the level
        // select.
        GameScreen.devMode = true;
        GameScreen.unlocked = true;
        Phone.startStepped();
        assertEquals("level select", 5, Phone.state());
        Phone.down();
        assertEquals("levels above progress are closed", 0, Phone.screen.level);
        Phone.back();
        assertEquals("the entry screen", 23, Phone.state());
        assertEquals(2, Phone.screen.cursorImages.length);
        assertNotNull(Phone.screen.cursorImages[1]);
        Phone.frames(1);
        Phone.down();
        assertEquals("the second entry waits for progress 3", 0, GameScreen.selectedIndex);
        Phone.ok();
        Phone.until("entry 24 opens the level select", 5, () -> Phone.state() == 5);
        // level 0 cleared in an earlier game
        Phone.screen.progress = 1;
        Phone.ok();
        assertEquals(18, Phone.state());
        assertEquals(0, Phone.screen.level);

        Phone.back();
        winLevel();
        assertEquals("a second win clears no new level", 1, Phone.screen.progress);
        assertEquals(11, GameScreen.leftLabel);
        Phone.ok();
        Phone.until("the next level", 5, () -> Phone.state() == 18);
        assertEquals(1, Phone.screen.level);
        winLevel();
        assertEquals(2, Phone.screen.progress);
    }

    static void winLevel() {
        // Reaching the target count and holding 300 health lets the map run out to a win with no
        // input.
        GameScreen.scoreUnits = GameScreen.targetCount;
        // health enough for the weapons to see the map out with no help from the player
        GameScreen.healthSide0 = 300;
        GameScreen.healthSide1 = 300;
        Phone.playUntil("the map runs out", 1000, () -> Phone.state() == 19);
        assertEquals("won", 1, Phone.screen.result);
    }
}
