import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Enemies walk in on four rows, a pointer press kills, cover blocks. */
public class ShootingTest {

    static Actor enemyOnRow(int row) {
        for (int i = 0; i < Phone.screen.enemies.size(); i++) {
            Actor enemy = (Actor) Phone.screen.enemies.elementAt(i);
            if (enemy.row == row) {
                return enemy;
            }
        }
        throw new AssertionError("no enemy on row " + row);
    }

    static int killed() {
        int count = 0;
        for (int i = 0; i < Phone.screen.enemies.size(); i++) {
            count += ((Actor) Phone.screen.enemies.elementAt(i)).stage == 1 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void enemiesWalkInAndAPressKillsUnlessCoverIsNearer() throws Exception {
        GameScreen.devMode = true;
        Phone.startStepped();
        Phone.back();
        int[] rowY = {270, 210, 170, 140};
        for (int row = 0; row < 4; row++) {
            assertEquals(rowY[row], enemyOnRow(row).y);
        }
        // row 0 walks fastest: it leaves on the right and comes back from the left
        Actor first = enemyOnRow(0);
        int token = first.token;
        Phone.playUntil("row 0 walks off", 600, () -> enemyOnRow(0) != first);
        assertEquals(token, enemyOnRow(0).token);
        assertTrue(enemyOnRow(0).x < 0);

        // no map cover for the shot
        for (int t = 0; t < 3; t++) {
            Phone.screen.collidables[t] = new Vector();
        }
        Phone.screen.scrollPixels = 0;
        // the partner never aims at row 3 on side 0, and row 2 is moved out of the line of fire
        Actor target = enemyOnRow(3);
        int score = GameScreen.scoreUnits;
        int coinsToCome = GameScreen.coins + Phone.screen.effects.size() - GameScreen.scoreUnits;
        int dead = killed();
        // a shot waits while the weapon is hit, empty or reloading
        for (int i = 0; i < 30 && target.stage != 1; i++) {
            target.x = 150;
            enemyOnRow(2).x = -200;
            Phone.tap(186, 120);
        }
        assertEquals("the press kills", 1, target.stage);
        assertEquals("ten points a kill", killed() - dead, GameScreen.scoreUnits - score);
        Object coin = Phone.screen.effects.lastElement();
        Phone.frames(15);
        assertTrue("the kill's coin flies to the counter", !Phone.screen.effects.contains(coin));
        assertEquals("every kill's coin is counted when it arrives", coinsToCome,
                GameScreen.coins + Phone.screen.effects.size() - GameScreen.scoreUnits);

        // cover on row 1 stands before row 3
        Phone.until("the kill animation ends", 50, () -> !Phone.screen.onTarget);
        Actor covered = enemyOnRow(3);
        Phone.screen.collidables[1].addElement(new Actor((byte) 6, (byte) 1,
                (short) (136 + Phone.screen.scrollPixels), (short) 170, (short) 400, (short) 100));
        int shots = 0;
        for (int i = 0; i < 30 && shots == 0; i++) {
            covered.x = 100;
            covered.stage = 0;
            enemyOnRow(2).x = -200;
            int ammo = GameScreen.ammoSide0;
            Phone.tap(136, 120);
            shots = GameScreen.ammoSide0 == ammo - 1 ? 1 : 0;
        }
        assertEquals("a shot went off", 1, shots);
        assertTrue("the cover blocks it", covered.stage != 1);
    }
}
