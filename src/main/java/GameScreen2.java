/*
 * Runs a side-dependent gun animation and an overlay marker, reading and writing GameScreen's
 * static game state. update moves the overlay to the first spawn point unless an action is
 * latched. Then, while the sprite's finished check returns false, it picks one animation state by
 * priority: reload, fleeing, refill, death, empty ammo, and finally one of five bands by the
 * overlay's X. Side 0 uses one set of states; side 1 uses another, split further by weaponType.
 * Some branches also change health, ammo and lock flags. render draws the overlay, except in the
 * empty, out-of-ammo and fleeing states, and then the sprite.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen2 implements Drawable {
    GameScreen owner;
    /**
     * Static, so every instance and GameScreen share one overlay position. The constructor resets
     * it to (120, 160).
     */
    static int overlayX;
    static int overlayY;
    Animator sprite;
    static int spriteX;
    static int spriteY;
    static int defaultGap = 20;
    /**
     * Set while a reload animation is being started, which holds the overlay in place.
     */
    static boolean actionLatched;
    /**
     * Static and sticky. It is set whenever GameScreen.bonusFlag is set, and cleared only once
     * that flag is off and owner.leaveState is 0.
     */
    static boolean fleeing;

    public GameScreen2(GameScreen owner) {
        this.owner = owner;
        overlayY = 160;
        overlayX = 120;
        sprite = new Animator(owner.gunImage);
        sprite.setState(0);
        spriteY = 295;
        spriteX = 33;
    }

    public void update() {
        int nextId = owner.nextSpawn;
        int platformX = owner.scrollOffset;
        int end = owner.scrollOffset;
        int spawnX;
        int spawnY;
        if (!GameScreen.sniperLocked) {
            spawnX = GameScreen.spawnPoints[0][0];
            spawnY = GameScreen.spawnPoints[0][1];
            // While latched, the overlay keeps its last position instead of snapping 10 pixels
            // right of spawn point 0. While sniperLocked is set, it does not move at all.
            if(!actionLatched) {
                overlayX = spawnX + 10;
                overlayY = spawnY;
            }
        }

        if(GameScreen.bonusFlag) {
            fleeing = true;
        } else {
            if (owner.leaveState == 0) {
                fleeing = false;
            }
        }
        // Every state choice below runs only when this returns false. When it returns true the
        // animation is left alone, but the overlay, the fleeing flag and the side positions still
        // update.
        boolean state = sprite.finished(GameScreen.elapsedTicks);
        int framePick = sprite.currentState();
        // Seeing states 7/8/44 or 28/29 clears the reload flag and the latch before the choices
        // below run, so each reload flag triggers its branch once.
        if(GameScreen.currentSide == 1 && state == false) {
            if (framePick == 7 || framePick == 8 || framePick == 44) {
                GameScreen.reloadA = false;
                actionLatched = false;
            }
        } else if(GameScreen.currentSide == 0 && state == false) {
            if (framePick == 28 || framePick == 29) {
                GameScreen.reloadB = false;
                actionLatched = false;
            }
        }

        if (!state) {
            if (GameScreen.currentSide == 0 && !GameScreen.outOfAmmoB) {
                // Highest priority on side 0. Because of the state-28 guard, damage is applied
                // once: the next update sees state 28 and the check above clears reloadB. For
                // example, with swapFlag set aiHealth drops by 10, otherwise by 5, and swapFlag is
                // cleared either way.
                if (GameScreen.reloadB) {
                    if (framePick != 28) {
                        sprite.setState(28);
                        GameScreen.aiHealth -= GameScreen.swapFlag ? 10 : 5;
                        GameScreen.swapFlag = false;
                    }
                    actionLatched = true;
                } else if (fleeing) {
                    sprite.setState(10);
                } else if (framePick == 11) {
                    GameScreen.lockE = false;
                    if (GameScreen.aiMagazine >= GameScreen.aiMagazineMax && GameScreen.playerAmmo <= 0) {
                        GameScreen.playerAmmo = GameScreen.aiMagazineMax;
                        GameScreen.aiMagazine -= GameScreen.aiMagazineMax;
                    }
                } else if (GameScreen.aiHealth <= 0) {
                    if (framePick != 30) {
                        sprite.setState(30);
                    }
                } else if (GameScreen.playerAmmo <= 0) {
                    // Guarded so that lockE is set only on entering state 11, not on each update
                    // while it plays.
                    if (framePick != 11) {
                        sprite.setState(11);
                        GameScreen.lockE = true;
                    }
                } else if (overlayX > 186) {
                    if (GameScreen.shotFlagB) {
                        if (framePick != 27) {
                            sprite.setState(27);
                        }
                    } else {
                        if (framePick != 16) {
                            sprite.setState(16);
                        }
                    }
                } else if (overlayX > 153) {
                    if (GameScreen.shotFlagB) {
                        if (framePick != 26) {
                            sprite.setState(26);
                        }
                    } else {
                        if (framePick != 15) {
                            sprite.setState(15);
                        }
                    }

                } else if (overlayX > 120) {
                    if (GameScreen.shotFlagB) {
                        if (framePick != 24) {
                            sprite.setState(24);
                        }
                    } else {
                            if (framePick != 14) {
                                sprite.setState(14);
                            }
                    }

                } else if (overlayX > 86) {
                    if (GameScreen.shotFlagB) {
                        if (framePick != 23) {
                            sprite.setState(23);
                        }
                    } else {
                        if (framePick != 13) {
                            sprite.setState(13);
                        }
                    }

                } else if (overlayX > 53) {
                    if (GameScreen.shotFlagB) {
                        if (framePick != 22) {
                            sprite.setState(22);
                        }
                    } else {
                        if (framePick != 12) {
                            sprite.setState(12);
                        }
                    }

                }
            } else if (GameScreen.currentSide == 0 && GameScreen.outOfAmmoB) {
                if (framePick != 10) {
                    sprite.setState(10);
                }
                GameScreen.lockC = true;
            }

            // Side 1 checks fleeing before reload, the reverse of side 0, and most of its choices
            // depend on weaponType. A weaponType other than 0 or 1 leaves the state unchanged in
            // those branches.
            if (GameScreen.currentSide == 1 && !GameScreen.outOfAmmoA) {
                if (fleeing) {
                    sprite.setState(0);
                } else if (GameScreen.reloadA) {
                    // Weapon 0 reloads with state 7 and weapon 1 with state 44. Each costs
                    // playerHealth 10 when swapFlagB is set, otherwise 5, and is applied once per
                    // reload as on side 0.
                    if(GameScreen.weaponType == 0) {
                        if (framePick != 7) {
                            sprite.setState(7);
                            GameScreen.playerHealth -= GameScreen.swapFlagB ? 10 : 5;
                            GameScreen.swapFlagB = false;
                        }
                        actionLatched = true;
                    } else if(GameScreen.weaponType == 1) {
                        if (framePick != 44) {
                            sprite.setState(44);
                            GameScreen.playerHealth -= GameScreen.swapFlagB ? 10 : 5;
                            GameScreen.swapFlagB = false;
                        }
                        actionLatched = true;
                    }

                } else if (framePick == 6) {
                    GameScreen.lockD = false;
                    if (GameScreen.playerMagazine >= GameScreen.playerMagazineMax && GameScreen.aiAmmo <= 0) {
                        GameScreen.aiAmmo = GameScreen.playerMagazineMax;
                        GameScreen.playerMagazine -= GameScreen.playerMagazineMax;
                    }
                } else if (GameScreen.playerHealth <= 0) {
                    if (framePick != 9) {
                        sprite.setState(9);
                    }
                } else if (GameScreen.aiAmmo <= 0) {
                    if(GameScreen.weaponType == 0) {
                        if (framePick != 6) {
                            sprite.setState(6);
                            GameScreen.lockD = true;
                        }
                    } else if(GameScreen.weaponType == 1) {
                        if(framePick != 33) {
                            sprite.setState(33);
                            GameScreen.lockD = true;
                        }
                    }

                } else if (overlayX > 186) {
                    if(GameScreen.weaponType == 0) {
                        if (GameScreen.shotFlagB) {
                            if (framePick != 17) {
                                sprite.setState(17);
                            }
                        } else {
                            if (framePick != 1) {
                                sprite.setState(1);
                            }
                        }
                    } else if(GameScreen.weaponType == 1) {
                        if(GameScreen.shotFlagB) {
                            if(framePick != 39) {
                                sprite.setState(39);
                            }
                        } else {
                            if(framePick != 34) {
                                sprite.setState(34);
                            }
                        }
                    }
                } else if (overlayX > 153) {
                    if(GameScreen.weaponType == 0) {
                        if (GameScreen.shotFlagB) {
                            if (framePick != 18) {
                                sprite.setState(18);
                            }
                        } else {
                            if (framePick != 2) {
                                sprite.setState(2);
                            }
                        }
                    } else if(GameScreen.weaponType == 1) {
                        if(GameScreen.shotFlagB) {
                            if(framePick != 40) {
                                sprite.setState(40);
                            }
                        } else {
                            if(framePick != 35) {
                                sprite.setState(35);
                            }
                        }
                    }

                } else if (overlayX > 120) {
                    if(GameScreen.weaponType == 0) {
                        if (GameScreen.shotFlagB) {
                            if (framePick != 19) {
                                sprite.setState(19);
                            }
                        } else {
                            if (framePick != 3) {
                                sprite.setState(3);
                            }
                        }
                    } else if(GameScreen.weaponType == 1) {
                        if(GameScreen.shotFlagB) {
                            if(framePick != 41) {
                                sprite.setState(41);
                            }
                        } else {
                            if(framePick != 36) {
                                sprite.setState(36);
                            }
                        }
                    }
                } else if (overlayX > 86) {
                    if(GameScreen.weaponType == 0) {
                        if (GameScreen.shotFlagB) {
                            if (framePick != 20) {
                                sprite.setState(20);
                            }
                        } else {
                            if (framePick != 4) {
                                sprite.setState(4);
                            }
                        }
                    } else if(GameScreen.weaponType == 1) {
                        if(GameScreen.shotFlagB) {
                            if(framePick != 42) {
                                sprite.setState(42);
                            }
                        } else {
                            if(framePick != 37) {
                                sprite.setState(37);
                            }
                        }
                    }

                } else if (overlayX > 53) {
                    if(GameScreen.weaponType == 0) {
                        if (GameScreen.shotFlagB) {
                            if (framePick != 21) {
                                sprite.setState(21);
                            }
                        } else {
                            if (framePick != 5) {
                                sprite.setState(5);
                            }
                        }
                    } else if(GameScreen.weaponType == 1) {
                        if(GameScreen.shotFlagB) {
                            if(framePick != 43) {
                                sprite.setState(43);
                            }
                        } else {
                            if(framePick != 38) {
                                sprite.setState(38);
                            }
                        }
                    }

                }
            } else if (GameScreen.currentSide == 1 && GameScreen.outOfAmmoA) {
                if(GameScreen.weaponType == 0) {
                    if (framePick != 0) {
                        sprite.setState(0);
                    }
                } else if(GameScreen.weaponType == 1) {
                    if(framePick != 32) {
                        sprite.setState(32);
                    }
                    GameScreen.fireHeld = false;
                }

                GameScreen.lockB = true;
            }
        }

        // Runs on every update regardless of the finished check, placing the sprite and the HUD on
        // opposite sides: side 0 puts the sprite at x 200 and the HUD at 33, and side 1 swaps
        // them.
        if(GameScreen.currentSide == 0) {
            owner.hudX = 33;
            spriteX = 200;
        } else if(GameScreen.currentSide == 1) {
            owner.hudX = 200;
            spriteX = 33;
        }
    }

    public void render(Graphics graphics) {
        // Hides the overlay in the states update uses for fleeing, empty ammo and out of ammo.
        // State 0 is also the initial state.
        if(sprite.currentState() != 0 && sprite.currentState() != 6 && sprite.currentState() != 32 && sprite.currentState() != 33 && sprite.currentState() != 10 && sprite.currentState() != 11) {
            owner.playerAnim.draw(graphics, overlayX, overlayY, 0);
        }
        sprite.draw(graphics, spriteX, spriteY, 0);

    }
}
