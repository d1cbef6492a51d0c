/*
 * Drives one weapon sprite for a two-sided shooting game through static state shared with
 * GameScreen. Each update moves the crosshair target to the first aim point and advances the
 * animation by the frame time. Once an animation has ended, update picks the next frame for the
 * active side from firing, reload, health, ammo and aim-band rules, applying damage and refilling
 * clips as it goes. Side 0 uses frames in the 10–30 range; side 1 uses 0–9, 17–21 and 32–44.
 * render draws the crosshair at the target, except in the rest and empty-clip frames, and then the
 * sprite at its side's position.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLogic implements Entity
{
public GameScreen game;
/**
 * Crosshair position; it follows the aim point while no attack is running.
 */
public static int targetX, targetY;
public Sprite sprite;
/**
 * Sprite position, switched between 200 and 33 by side at the end of update.
 */
public static int spriteX, spriteY;
public static int moveSpeed = 5;
/**
 * Set when a firing frame starts. While set the target stays put; it is cleared when that attack
 * frame ends.
 */
public static boolean attacking;
/**
 * Set by a bonus round and not cleared in this class. While set, once the current animation ends,
 * side 0 shows frame 10 unless firing and side 1 shows frame 0.
 */
public static boolean paused;

/**
 * targetX/Y and spriteX/Y are static, so every new instance resets them for all users of the
 * class.
 */
public GameLogic(GameScreen gameScreen)
{
    game = gameScreen;
    targetX = 120;
    targetY = 160;
    sprite = new Sprite(game.weaponSprite);
    // Frame 10 is the side-0 rest frame, also chosen when paused or out of ammo.
    sprite.setFrame(10);
    spriteX = 200;
    spriteY = 295;
}

public final void update()
{
    // The target tracks the aim point only while the partner isn't shooting, placed 10 pixels to
    // its right.
    if (!GameScreen.partnerShooting)
    {
        int aimX = GameScreen.aimPoints[0][0];
        int aimY = GameScreen.aimPoints[0][1];
        if (!attacking)
        {
            targetX = aimX + 10;
            targetY = aimY;
        }
    }

    if (GameScreen.bonusRound)
    {
        paused = true;
    }

    // frameTime is passed as the elapsed amount. The result is false once a counted loop has ended.
    boolean animating = sprite.advance(GameScreen.frameTime);
    short frame = sprite.frameIndex;

    // Finishing frame 7, 8 or 44 on side 1, or frame 28 or 29 on side 0, ends the attack and
    // clears the fired flag so a new shot can start.
    if (GameScreen.side == 1 && !animating && (frame == 7 || frame == 8 || frame == 44))
    {
        GameScreen.firedSide0 = false;
        attacking = false;
    }
    else if (GameScreen.side == 0 && !animating && (frame == 28 || frame == 29))
    {
        GameScreen.firedSide1 = false;
        attacking = false;
    }

    // An animation that is still running keeps its frame. A new frame is chosen only after it has
    // ended, and advance plays the new frame from the next update.
    if (animating)
    {
    }
    else if (GameScreen.side == 0 && !GameScreen.outOfAmmo1)
    {
        // The frame != 28 test keeps a shot from dealing damage again while frame 28 is already
        // set.
        if (GameScreen.firedSide1)
        {
            if (frame != 28)
            {
                sprite.setFrame(28);
                // A bonus shot doubles the damage from 3 to 6 and is used up.
                GameScreen.healthSide1 -= GameScreen.usedBonus1 ? 6 : 3;
                GameScreen.usedBonus1 = false;
            }
            attacking = true;
        }
        else if (paused)
        {
            sprite.setFrame(10);
        }
        else if (frame == 11)
        {
            GameScreen.emptySide1 = false;
            if (GameScreen.reserveAmmo1 >= GameScreen.clipSize1 && GameScreen.ammoSide1 <= 0)
            {
                GameScreen.ammoSide1 = GameScreen.clipSize1;
                GameScreen.reserveAmmo1 -= GameScreen.clipSize1;
            }
        }
        else if (GameScreen.healthSide1 <= 0)
        {
            if (frame != 30)
                sprite.setFrame(30);
        }
        else if (GameScreen.ammoSide1 <= 0)
        {
            if (frame != 11)
            {
                sprite.setFrame(11);
                GameScreen.emptySide1 = true;
            }
        }
        else if (targetX > 186)
        {
            if (GameScreen.lockedOn)
            {
                if (frame != 27)
                    sprite.setFrame(27);
            }
            else if (frame != 16)
                sprite.setFrame(16);
        }
        else if (targetX > 153)
        {
            if (GameScreen.lockedOn)
            {
                if (frame != 26)
                    sprite.setFrame(26);
            }
            else if (frame != 15)
                sprite.setFrame(15);
        }
        else if (targetX > 120)
        {
            if (GameScreen.lockedOn)
            {
                if (frame != 24)
                    sprite.setFrame(24);
            }
            else if (frame != 14)
                sprite.setFrame(14);
        }
        else if (targetX > 86)
        {
            if (GameScreen.lockedOn)
            {
                if (frame != 23)
                    sprite.setFrame(23);
            }
            else if (frame != 13)
                sprite.setFrame(13);
        }
        else if (targetX > 53)
        {
            if (GameScreen.lockedOn)
            {
                if (frame != 22)
                    sprite.setFrame(22);
            }
            else if (frame != 12)
                sprite.setFrame(12);
        }
    }
    else if (GameScreen.side == 0 && GameScreen.outOfAmmo1)
    {
        if (frame != 10)
            sprite.setFrame(10);
        GameScreen.reloadingSide1 = true;
    }
    
    if (!animating)
    {
        // Side 1 follows the side-0 rules, with controlMode choosing one of two frame sets. Mode 0
        // uses 7 to fire, 6 when empty, 1–5 and 17–21 to aim, and 0 to rest; mode 1 uses 44, 33,
        // 34–38 and 39–43, and 32. Any other controlMode leaves the frame unchanged in those
        // branches.
        if (GameScreen.side == 1 && !GameScreen.outOfAmmo0)
        {
            if (paused)
                sprite.setFrame(0);
            else if (GameScreen.firedSide0)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (frame != 7)
                    {
                        sprite.setFrame(7);
                        GameScreen.healthSide0 -= GameScreen.usedBonus0 ? 6 : 3;
                        GameScreen.usedBonus0 = false;
                    }
                    attacking = true;
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (frame != 44)
                    {
                        sprite.setFrame(44);
                        GameScreen.healthSide0 -= GameScreen.usedBonus0 ? 6 : 3;
                        GameScreen.usedBonus0 = false;
                    }
                    attacking = true;
                }
            }
            else if (frame == 6)
            {
                // Refill follows the same whole-clip rule as side 0, run after frame 6 ends.
                GameScreen.emptySide0 = false;
                if (GameScreen.reserveAmmo0 >= GameScreen.clipSize0 && GameScreen.ammoSide0 <= 0)
                {
                    GameScreen.ammoSide0 = GameScreen.clipSize0;
                    GameScreen.reserveAmmo0 -= GameScreen.clipSize0;
                }
            }
            else if (GameScreen.healthSide0 <= 0)
            {
                if (frame != 9)
                    sprite.setFrame(9);
            }
            else if (GameScreen.ammoSide0 <= 0)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (frame != 6)
                    {
                        sprite.setFrame(6);
                        GameScreen.emptySide0 = true;
                    }
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (frame != 33)
                    {
                        sprite.setFrame(33);
                        GameScreen.emptySide0 = true;
                    }
                }
            }
            else if (targetX > 186)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 17)
                            sprite.setFrame(17);
                    }
                    else if (frame != 1)
                        sprite.setFrame(1);
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 39)
                            sprite.setFrame(39);
                    }
                    else if (frame != 34)
                        sprite.setFrame(34);
                }
            }
            else if (targetX > 153)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 18)
                            sprite.setFrame(18);
                    }
                    else if (frame != 2)
                        sprite.setFrame(2);
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 40)
                            sprite.setFrame(40);
                    }
                    else if (frame != 35)
                        sprite.setFrame(35);
                }
            }
            else if (targetX > 120)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 19)
                            sprite.setFrame(19);
                    }
                    else if (frame != 3)
                        sprite.setFrame(3);
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 41)
                            sprite.setFrame(41);
                    }
                    else if (frame != 36)
                        sprite.setFrame(36);
                }
            }
            else if (targetX > 86)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 20)
                            sprite.setFrame(20);
                    }
                    else if (frame != 4)
                        sprite.setFrame(4);
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 42)
                            sprite.setFrame(42);
                    }
                    else if (frame != 37)
                        sprite.setFrame(37);
                }
            }
            else if (targetX > 53)
            {
                if (GameScreen.controlMode == 0)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 21)
                            sprite.setFrame(21);
                    }
                    else if (frame != 5)
                        sprite.setFrame(5);
                }
                else if (GameScreen.controlMode == 1)
                {
                    if (GameScreen.lockedOn)
                    {
                        if (frame != 43)
                            sprite.setFrame(43);
                    }
                    else if (frame != 38)
                        sprite.setFrame(38);
                }
            }
        }
        else if (GameScreen.side == 1 && GameScreen.outOfAmmo0)
        {
            if (GameScreen.controlMode == 0)
            {
                if (frame != 0)
                    sprite.setFrame(0);
            }
            else if (GameScreen.controlMode == 1)
            {
                if (frame != 32)
                    sprite.setFrame(32);

                // In mode 1, running out of ammo also stops firing.
                GameScreen.isFiring = false;
            }
            GameScreen.reloadingSide0 = true;
        }
    }

    // The HUD and the sprite swap horizontally with the side: side 0 puts the HUD at 33 and the
    // sprite at 200, side 1 the reverse. Any other side leaves both as they were.
    if (GameScreen.side == 0)
    {
        game.hudX = 33;
        spriteX = 200;
    }
    else if (GameScreen.side == 1)
    {
        game.hudX = 200;
        spriteX = 33;
    }
}

public final void render(Graphics g)
{
    // Frames 0, 6, 32, 33, 10 and 11 are the rest, out-of-ammo and empty-clip frames, drawn
    // without the crosshair.
    if (sprite.frameIndex != 0 && sprite.frameIndex != 6 &&
        sprite.frameIndex != 32 && sprite.frameIndex != 33 &&
        sprite.frameIndex != 10 && sprite.frameIndex != 11)
    {
        game.crosshairRig.drawAt(g, targetX, targetY, 0);
    }
    sprite.drawAt(g, spriteX, spriteY, 0);
}

}
