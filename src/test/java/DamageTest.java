import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: enemy shots cost health; at 0 the death animation ends the level (final level). */
public class DamageTest {

    static void dieWithScore(int units) {
        Phone.ok();
        GameScreen.scoreUnits = units;
        GameScreen.healthSide0 = 3;
        GameScreen.healthSide1 = 3;
        Phone.playUntil("a last shot and the death animation end the level", 3000, () -> Phone.state() == 19);
    }

    @Test
    public void shotsCostThreeAndDeathShowsTheResult() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        Phone.toFinalLevel();
        Phone.key('0');
        assertEquals("no shop on the final level", 18, Phone.state());
        Phone.ok();
        int health0 = GameScreen.healthSide0;
        int health1 = GameScreen.healthSide1;
        Phone.playUntil("an enemy shot lands", 2000,
                () -> GameScreen.healthSide0 != 100 || GameScreen.healthSide1 != 100);
        assertTrue(health0 - GameScreen.healthSide0 == 3 || health1 - GameScreen.healthSide1 == 3);
        assertTrue((health0 - GameScreen.healthSide0) % 3 == 0 && (health1 - GameScreen.healthSide1) % 3 == 0);

        Phone.back();
        Phone.ok();
        dieWithScore(7);
        assertEquals(3, Phone.screen.result);
        int best = GameScreen.scoreUnits * 10;
        assertTrue(best >= 70);
        assertEquals("a new best is stored", best, GameScreen.highScores[3]);
        BaseCanvas.readBuffer = BaseCanvas.loadRecord(0);
        BaseCanvas.readPos = 12;
        assertEquals("and saved", best, BaseCanvas.readInt());
        Phone.ok();
        assertEquals("retry", 17, Phone.state());
        Phone.until("play again", 45, () -> Phone.state() == 18);
        dieWithScore(0);
        assertEquals("a lower score is not stored", Math.max(best, GameScreen.scoreUnits * 10),
                GameScreen.highScores[3]);
        Phone.back();
        assertEquals(4, Phone.state());
    }
}
