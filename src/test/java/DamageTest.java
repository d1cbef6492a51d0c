/*
 * Plays the final level in stepped frames to check enemy fire and death. Enemy shots must lower
 * health by multiples of 3. Two helpers drive single Actors by hand to check how shooting is
 * handed on and when a shot is fired. A death then shows result 3 and stores the best score both
 * in highScores[3] and in record 0. A retry that scores lower must leave that best in place.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Enemy shots cost health; at 0 the death animation ends the level (final level). */
public class DamageTest {

    static void dieWithScore(int units) {
        Phone.ok();
        GameScreen.scoreUnits = units;
        // At 3 health a single 3-point shot takes either side to 0.
        GameScreen.healthSide0 = 3;
        GameScreen.healthSide1 = 3;
        Phone.playUntil("a last shot and the death animation end the level", 3000, () -> Phone.state() == 19);
    }

    static Actor enemy(int row, int x, int token) {
        return new Actor((byte) 1, (byte) row, Phone.screen.enemySprite, (short) x, (short) 200, token);
    }

    /** A shooter that creeps past x 160 hands the shooting on to the next enemy in range. */
    static void theShootingPassesOn() {
        // Clearing the mark first means only the hand-over can set it. It is cleared again at the
        // end so the level's own enemies are not affected.
        GameScreen.markedToken = 0;
        Actor first = enemy(0, 150, 101);
        Actor next = enemy(1, 80, 102);
        for (int i = 0; i < 12; i++) {
            first.update();
            next.update();
        }
        assertEquals(2, next.stage);
        assertEquals(102, GameScreen.markedToken);
        GameScreen.markedToken = 0;
    }

    /** Shooters on rows 1 and 3, in the middle band, fire on part 2 of their paired frames only. */
    static void shootersFireOnTheirFiringPartOnly() {
        for (int row = 1; row < 4; row += 2) {
            Actor shooter = enemy(row, 70, 103);
            shooter.stage = 2;
            int shots = 0;
            for (int i = 0; i < 45; i++) {
                // All six flags are cleared before each update, so every shot shows on its own and
                // none is held back by a reload or an empty clip.
                GameScreen.firedSide0 = false;
                GameScreen.firedSide1 = false;
                GameScreen.reloadingSide0 = false;
                GameScreen.reloadingSide1 = false;
                GameScreen.emptySide0 = false;
                GameScreen.emptySide1 = false;
                shooter.update();
                if (GameScreen.firedSide0 || GameScreen.firedSide1) {
                    shots++;
                    assertEquals("row " + row, 2, shooter.legAnim.partIndex);
                }
            }
            assertTrue(shots > 0);
        }
        GameScreen.firedSide0 = false;
        GameScreen.firedSide1 = false;
    }

    @Test
    public void shotsCostThreeAndDeathShowsTheResult() throws Exception {
        Phone.startStepped();
        Phone.toMenu();
        Phone.toFinalLevel();
        // '0' is shop code 3; on the final level the state stays 18.
        Phone.key('0');
        assertEquals("no shop on the final level", 18, Phone.state());
        Phone.ok();
        int health0 = GameScreen.healthSide0;
        int health1 = GameScreen.healthSide1;
        Phone.playUntil("an enemy shot lands", 2000,
                () -> GameScreen.healthSide0 != 100 || GameScreen.healthSide1 != 100);
        assertTrue(health0 - GameScreen.healthSide0 == 3 || health1 - GameScreen.healthSide1 == 3);
        assertTrue((health0 - GameScreen.healthSide0) % 3 == 0 && (health1 - GameScreen.healthSide1) % 3 == 0);

        // Saved before the hand-driven actors run and put back after them, so the level goes on
        // with its own aim.
        int[] aim = GameScreen.aimPoints[0].clone();
        theShootingPassesOn();
        shootersFireOnTheirFiringPartOnly();
        GameScreen.aimPoints[0] = aim;

        Phone.back();
        Phone.ok();
        dieWithScore(7);
        assertEquals(3, Phone.screen.result);
        // Score units may grow during play, so the best is at least 7 times 10 rather than exactly
        // 70.
        int best = GameScreen.scoreUnits * 10;
        assertTrue(best >= 70);
        assertEquals("a new best is stored", best, GameScreen.highScores[3]);
        BaseCanvas.readBuffer = BaseCanvas.loadRecord(0);
        // highScores[3] is the fourth int of record 0: 3 times 4 bytes puts it at offset 12.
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
