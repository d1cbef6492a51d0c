import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reloads, the reload pose, switching sides and the partner's own kills (level 0). */
public class WeaponsTest {

    @Test
    public void reloadPoseSwitchAndPartner() throws Exception {
        GameScreen.devMode = true;
        Phone.startStepped();
        Phone.back();

        Phone.playUntil("the partner locks on and kills by himself", 1500, () -> Phone.screen.bonusCount > 0);
        assertTrue(GameScreen.scoreUnits >= Phone.screen.bonusCount);

        // empty the two-round clip: its reload then takes one whole clip from the reserve
        Phone.until("the weapon can fire", 100, () -> !GameScreen.firedSide0 && !GameScreen.emptySide0);
        GameScreen.ammoSide0 = 1;
        int reserve = GameScreen.reserveAmmo0;
        for (int i = 0; i < 20 && GameScreen.ammoSide0 > 0; i++) {
            Phone.tap(120, 60);
        }
        Phone.playUntil("the empty clip's reload plays", 50, () -> Phone.screen.weaponRig.frameIndex == 6);
        Phone.playUntil("and ends with a full clip", 100, () -> !GameScreen.emptySide0);
        assertEquals(2, GameScreen.ammoSide0);
        assertEquals(reserve - 2, GameScreen.reserveAmmo0);

        // '#' puts the weapon in its reload pose once it is neither firing nor hit
        for (int i = 0; i < 50 && Phone.screen.weaponRig.frameIndex != 0; i++) {
            Phone.key('#');
        }
        assertEquals(0, Phone.screen.weaponRig.frameIndex);

        // '*' switches sides: the crosshairs and the weapon icons trade places
        int cursorX = GameScreen.cursorX;
        Phone.key('*');
        assertEquals(1, GameScreen.side);
        assertEquals(cursorX, GameLogic.targetX);
        assertEquals(200, Phone.screen.hudX);
        assertEquals(33, GameLogic.spriteX);

        // the gunner's aim keeps to the centre of the enemy it holds
        int[] aim = GameScreen.aimPoints[0];
        aim[0] = Actor.spawnX;
        aim[1] = Actor.spawnY;
        aim[3] = 0;
        GameScreen.lockingOn = false;
        GameScreen.lockedOn = false;
        GameScreen.partnerShooting = false;
        Actor walker = new Actor((byte) 1, (byte) 0, Phone.screen.enemySprite, (short) 10, (short) 270, 104);
        walker.update();
        assertEquals(104, aim[3]);
        int offset = aim[0] - walker.x;
        walker.update();
        assertEquals(offset, aim[0] - walker.x);
    }
}
