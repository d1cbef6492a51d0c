/*
 * Opens the shop (state 21) from devMode play with the '0' key and checks that a buy happens only
 * while the coins cover its price. Health costs 10 coins and adds 25, a clip of level 0's side 0
 * costs 5 and adds 2, and back returns to play.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The shop of levels 0-2 sells health and ammunition for coins. */
public class ShopTest {

    @Test
    public void buyOnlyWhatTheCoinsCover() throws Exception {
        GameScreen.devMode = true;
        Phone.startStepped();
        Phone.back();
        Phone.key('0');
        assertEquals(21, Phone.state());
        GameScreen.coins = 0;
        GameScreen.healthSide0 = 50;
        // A frame must pass after the coins change, because the left soft label is only set during
        // a frame; 0 means no buy is offered.
        Phone.frames(1);
        assertEquals("no buy offered", 0, GameScreen.leftLabel);
        Phone.ok();
        assertEquals(50, GameScreen.healthSide0);

        GameScreen.coins = 17;
        Phone.frames(1);
        // With 17 coins the label becomes 16, and the OK below buys health.
        assertEquals(16, GameScreen.leftLabel);
        Phone.ok();
        assertEquals("health for 10 coins", 75, GameScreen.healthSide0);
        assertEquals(7, GameScreen.coins);
        Phone.down();
        int reserve = GameScreen.reserveAmmo0;
        Phone.ok();
        assertEquals("a clip of level 0's side 0 for 5", reserve + 2, GameScreen.reserveAmmo0);
        assertEquals(2, GameScreen.coins);
        Phone.ok();
        assertEquals("not enough for another", reserve + 2, GameScreen.reserveAmmo0);
        // 2 coins are below health's price of 10, so OK on health changes nothing.
        Phone.up();
        Phone.ok();
        assertEquals(75, GameScreen.healthSide0);
        Phone.back();
        assertEquals("back resumes play", 18, Phone.state());
    }
}
