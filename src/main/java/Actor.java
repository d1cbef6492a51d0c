import java.util.Random;

import javax.microedition.lcdui.Graphics;

// ═══════════════════════════════════════════════════════════════════════════
//  Actor — on-screen entity: animated character or static sprite frame
// ═══════════════════════════════════════════════════════════════════════════

/** A single on-screen actor.
 *
 *  Kind 1 actors are animated characters drawn with two Sprite
 *  layers; they walk, shoot and take part in aim targeting in update().
 *  Other actors draw a single SpriteFrame relative to the scroll offset.
 */
public final class Actor implements Entity {

    // ── Shared fields ──────────────────────────────────────────────────────

    /** Actor category discriminator */
    public byte    kind;

    /** X position in pixels */
    public short   x;

    /** Y position in pixels */
    public short   y;

    /** Width passed to the size constructor */
    public short   width;

    /** Height passed to the size constructor */
    public short   height;

    // ── Animated character fields ──────────────────────────────────────────

    public byte          row;        // Selects animation set and speed (0–3)
    public Sprite       bodyAnim;    // Body sprite instance
    public Sprite       legAnim;    // Leg sprite instance
    public FrameSet           sheet;  // Frame set the sprites draw from
    /**
     * Indexed by row, so row must be 0–3 or update() throws. Walking moves 2×speed per
     * update: row 0 moves 8 px, row 3 moves 2 px.
     */
    public static  byte[] speeds      = { 4, 3, 2, 1 }; // Per-row movement speed
    public byte   stage;   // 0 = walking, 2 = shooting
    public boolean    moving;  // Result of advancing the leg animation
    public int          token;          // ID used for targeting
    public  SpriteFrame frame;      // Sprite frame for non-animated actors

    /**
     * Static and replaced by every animated-actor constructor, so all actors share the latest
     * Random. randomBetween needs at least one animated actor to exist first.
     */
    public static  Random random;       // Shared RNG
    public static   int spawnX;
    public static  int spawnY;

    // ── Animated character constructor ─────────────────────────────────────

    public Actor(byte cat, byte row, FrameSet source, 
                 short positionX, short positionY, int id) {
        kind  = cat;
        this.row    = row;
        sheet      = source;
        bodyAnim = new Sprite(source);
        legAnim = new Sprite(source);
        x            = positionX;
        y            = positionY;
        token     = id;
        stage        = 0;
        random       = new Random();

        // Kind 7 actors skip the initial frame pair below.
        if (cat != 7) {
            // Body frames are 0, 3, 6, 9 and walk frames 1, 4, 7, 10, one per row. Shooting
            // uses 12–14 for row 0, 18–20 for 1, 15–17 for 2, and 21–23 for 3.
            switch (row) {
                case 0:
                    bodyAnim.setFrame(0); legAnim.setFrame(1);
                    break;
                case 1:
                    bodyAnim.setFrame(3); legAnim.setFrame(4);
                    break;
                case 2:
                    bodyAnim.setFrame(6); legAnim.setFrame(7);
                    break;
                case 3:
                    bodyAnim.setFrame(9); legAnim.setFrame(10);
                    break;
            }
        }
    }

    /** Sprite actor constructor — wraps a SpriteFrame. */
    public Actor(SpriteFrame src, short ax, short ay) {
        // kind stays 0 here, so paint() takes the scrolled, culled frame branch.
        frame      = src;
        x          = ax;
        y          = ay;
    }

    /** Sprite actor constructor with a kind — wraps a SpriteFrame. */
    public Actor(byte cat, SpriteFrame src, short ax, short ay) {
        kind  = cat;
        frame      = src;
        x          = ax;
        y          = ay;
    }

    /** Size constructor — stores kind, row, position and size. */
    public Actor(byte cat, byte row, short ax, short ay, short w, short h) {
        this.row   = row;
        x         = ax;
        y         = ay;
        width     = w;
        height    = h;
        kind  = cat;

    }

    /** Renders this actor.
     *  Kind 1: draws both sprite layers at (x, y), plus frame 137 of the sheet
     *          while shooting.
     *  Others: draws the sprite frame at (x − scrollX, y − scrollY) when it is on screen.
     */
    public final void paint(Graphics graphics, int scrollX, int scrollY) {
        if (kind != 1) {
            // Culls against a 240×320 screen, with one frame width or height of margin on each
            // side. With width 30, screen x from −29 to 270 is drawn.
            if (x - scrollX + frame.width > 0 && x - scrollX - (frame.width) <= 240 && y - scrollY + frame.height > 0 && y - scrollY - frame.height <= 320)
                frame.paint(graphics, x - scrollX, y - scrollY, 0);
        } else {
            // The shot marker is drawn before, and without, the on-screen test below.
            if (stage == 2) sheet.drawFrame(graphics, 137, x + bodyAnim.getWidth(0) / 2 + 5, y - bodyAnim.getHeight(0) - 25, 0);
            // Kind 1 ignores the scroll offset and draws at its own x, y.
            if (x > -240 && x <= 480 && y > 0 && y <= 320) {
                bodyAnim.drawAt(graphics, x, y, 0);
                legAnim.drawAt(graphics, x, y, 0);
            }
        }

    }

    /** Advances the animation, moves the actor, raises the shot flags while
     *  shooting and updates the shared aim point. Does nothing while the
     *  actor is outside the active area.                                     */
    public final void update() {
        // Local copies of the shared reload and empty flags; all fire checks below read these.
        boolean reloadingSide0 = GameScreen.reloadingSide0;
        boolean reloadingSide1 = GameScreen.reloadingSide1;
        boolean emptySide0 = GameScreen.emptySide0;
        boolean emptySide1 = GameScreen.emptySide1;
        // Active area is x −240..360 and y 1..320. update itself only ever raises x, so an actor
        // that passes 360 stops updating unless x is changed elsewhere.
        if ((x < -240) || (x > 360) || (y <= 0) || (y > 320)) return;
        // The holder releases the shared target once it reaches x 160, freeing it for the next
        // actor.
        if (GameScreen.markedToken == this.token && this.x >= 160) {
            GameScreen.markedToken = 0;
        }
        // Only one actor holds markedToken at a time. Claiming it switches this actor to shooting,
        // and nothing here ever leaves stage 2, so a former holder never claims it again.
        if (this.x > 70 && this.x < 220 && stage == 0 && GameScreen.markedToken == 0) {
            stage = 2;
            GameScreen.markedToken = this.token;
        }
        bodyAnim.advance(GameScreen.frameTime);
        moving = legAnim.advance(GameScreen.frameTime);
        if (stage == 0) {
            if (this.row == 0) {
                // When the walk animation ends (moving false), it restarts from the row's
                // walk frame, so walking loops.
                if (!moving && (legAnim.frameIndex != 1))
                    legAnim.setFrame(1);
            } else if (this.row == 1) {
                if (!moving && (legAnim.frameIndex != 4))
                    legAnim.setFrame(4);
            } else if (this.row == 2) {
                if (!moving && (legAnim.frameIndex != 7))
                    legAnim.setFrame(7);
            } else if (this.row == 3) {
                if (!moving && (legAnim.frameIndex != 10))
                    legAnim.setFrame(10);
            }
        } else if (stage == 2) {
            if (this.row == 0) {
                // Between x 60 and 180, one of two shooting frames is picked at random, but only
                // when the current one has ended or is neither. Outside that band, the single
                // frame 12 is held.
                if (x > 60 && x < 180) {
                    if (!(((legAnim.frameIndex == 13) || (legAnim.frameIndex == 14)) && moving))
                        legAnim.setFrame(randomBetween(13, 14));
                } else {
                    if (!(legAnim.frameIndex == 12))
                        legAnim.setFrame(12);
                }
                if (moving) {
                    short frame = legAnim.frameIndex;
                    short part = legAnim.partIndex;
                    // Shots are raised on part 2 of the paired frames and part 1 of the single
                    // frame. Frame 13 fires side 0 and 14 fires side 1. The single frame picks its
                    // side by x, and x exactly 120 fires neither. A side that is reloading or
                    // empty never fires.
                    if (frame == 13 && part == 2 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 14 && part == 2 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    } else if (frame == 12 && x > 20 && x < 120 && part == 1 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 12 && x > 120 && x < 220 && part == 1 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    }
                }
            } else if (this.row == 1) {
                if (x > 60 && x < 180) {
                    if (!(((legAnim.frameIndex == 19) || (legAnim.frameIndex == 20)) && moving))
                        legAnim.setFrame(randomBetween(19, 20));
                } else {
                    if (!(legAnim.frameIndex == 18))
                        legAnim.setFrame(18);
                }
                if (moving) {
                    short frame = legAnim.frameIndex;
                    short part = legAnim.partIndex;
                    if (frame == 19 && part == 2 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 20 && part == 2 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    } else if (frame == 18 && x > 20 && x < 120 && part == 1 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 18 && x > 120 && x < 220 && part == 1 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    }
                }
            } else if (this.row == 2) {
                if (x > 60 && x < 180) {
                    if (!(((legAnim.frameIndex == 16) || (legAnim.frameIndex == 17)) && moving))
                        legAnim.setFrame(randomBetween(16, 17));
                } else {
                    if (!(legAnim.frameIndex == 15))
                        legAnim.setFrame(15);
                }
                if (moving) {
                    short frame = legAnim.frameIndex;
                    short part = legAnim.partIndex;
                    if (frame == 16 && part == 2 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 17 && part == 2 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    } else if (frame == 15 && x > 20 && x < 120 && part == 1 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 15 && x > 120 && x < 220 && part == 1 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    }
                }
            } else if (this.row == 3) {
                if (x > 60 && x < 180) {
                    if (!(((legAnim.frameIndex == 22) || (legAnim.frameIndex == 23)) && moving))
                        legAnim.setFrame(randomBetween(22, 23));
                } else {
                    if (!(legAnim.frameIndex == 21))
                        legAnim.setFrame(21);
                }
                if (moving) {
                    short frame = legAnim.frameIndex;
                    short part = legAnim.partIndex;
                    if (frame == 22 && part == 2 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 23 && part == 2 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    } else if (frame == 21 && x > 20 && x < 120 && part == 1 && !reloadingSide0 && !emptySide0) {
                        GameScreen.firedSide0 = true;
                    } else if (frame == 21 && x > 120 && x < 220 && part == 1 && !reloadingSide1 && !emptySide1) {
                        GameScreen.firedSide1 = true;
                    }
                }
            }
        } else if (stage == 1) {
            if (this.row == 0) {
                if (!(legAnim.frameIndex == 2))
                    legAnim.setFrame(2);
            } else if (this.row == 1) {
                if (!(legAnim.frameIndex == 5))
                    legAnim.setFrame(5);
            } else if (this.row == 2) {
                if (!(legAnim.frameIndex == 8))
                    legAnim.setFrame(8);
            } else if (this.row == 3) {
                if (!(legAnim.frameIndex == 11))
                    legAnim.setFrame(11);
            }
        }
        // Stages 0 and 1 move at the row's speed; a shooting actor creeps 1 px per update.
        if (stage == 0) x += 2 * speeds[this.row];
        if (stage == 1) x += 2 * speeds[this.row];
        if (stage == 2) x += 1;
        if ((GameScreen.side == 0 && !GameScreen.outOfAmmo1 && this.row != 3) || (GameScreen.side == 1 && !GameScreen.outOfAmmo0)) {
            // aimPoints[0] holds aim x, aim y, a third value and the holder's token, where 0 means
            // unheld. The holder keeps the point on itself. Once a stage-1 holder's centre passes
            // 220, the point returns to spawn and is released.
            if (GameScreen.aimPoints[0][3] == this.token) {
                if ((this.x + legAnim.getWidth(0) / 2 + 15) > 220 && this.stage == 1) {
                    GameScreen.aimPoints[0][0] = spawnX;
                    GameScreen.aimPoints[0][1] = spawnY;
                    GameScreen.aimPoints[0][2] = 0;
                    GameScreen.aimPoints[0][3] = 0;

                } else {
                    GameScreen.aimPoints[0][0] = this.x + legAnim.getWidth(0) / 2 + 15;
                    GameScreen.aimPoints[0][1] = this.y + legAnim.getPartY(0) + 5;
                }
            }
            // No actor targeted yet: this one claims the aim point
            if (stage != 1 && !GameScreen.lockingOn && !GameScreen.lockedOn && GameScreen.scrollSegment != this.token && GameScreen.aimPoints[0][3] == 0) {
                int aimX = GameScreen.aimPoints[0][0];
                int aimY = GameScreen.aimPoints[0][1];
                legAnim.getWidth(0);
                // Coordinates are only taken over when the aim point sits at (0,0) or within
                // moveSpeed of spawn on both axes. With spawnX 100 and moveSpeed 4, x 96..104
                // qualifies. Otherwise the old coordinates stay but this actor still takes the
                // token.
                if ((aimX == 0 && aimY == 0) || aimX >= spawnX - GameLogic.moveSpeed && aimX <= spawnX + GameLogic.moveSpeed && aimY >= spawnY - GameLogic.moveSpeed && aimY <= spawnY + GameLogic.moveSpeed) {
                    // The actor must also be inside 0..240 × 0..320 and the player not hit, or the
                    // old coordinates are kept.
                    if (this.x > 0 && this.x < 240 && this.y > 0 && this.y < 320 && !GameScreen.partnerShooting) {
                        aimX = this.x + legAnim.getWidth(0) / 2 + 15;
                        aimY = this.y + legAnim.getPartY(0) + 5;
                    }
                }
                GameScreen.aimPoints[0][0] = aimX;
                GameScreen.aimPoints[0][1] = aimY;
                GameScreen.aimPoints[0][3] = this.token;
            }
        }
    }

    private static int randomBetween(int min, int max) {
        // Inclusive on both ends: for (13, 14), nextInt() % 2 lies in −1..1, abs gives 0 or 1, and
        // the result is 13 or 14. Taking abs after the remainder keeps Integer.MIN_VALUE from
        // yielding a negative.
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }

    /** Steps x toward the 207–247 range and moves up while y is above 40. */
    public final void move() {
        // The 40 px target band is wider than the 10 px step, so x settles inside it instead of
        // oscillating. For example, 200 becomes 210 and then stops.
        if (x < 207) {
            x += 10;
        } else if (x > 247) {
            x -= 10;
        }
        // Repeated calls leave y between 21 and 40 when it started above 40; for example, 45
        // becomes 25.
        if (y > 40) {
            y -= 20;
        }
    }
    /**
     * Draws this actor.
     */

    public final void paintAt(Graphics g) {
        // Draws at raw x, y with no scroll offset or culling, and requires a frame, so only actors
        // built with a SpriteFrame can use it.
        frame.paint(g, x, y, 0);
    }
}
