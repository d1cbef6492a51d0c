/*
 * Runs the whole game on one canvas as a state machine keyed by the byte gameState: handleEvent
 * loads resources and saved data at start, update polls input and advances loading or the active
 * level each tick, and paintScreen draws whichever screen the state selects. Most transitions
 * assign gameState and then call changeState, which sets soft-key labels, list ranges and scroll,
 * and loads or frees images for the new state. During play the map is cut into 640 pixel screens,
 * three of which sit in the layer slots and shift left as scrollPixels passes 640. Enemies, cover
 * tests, the second shooter's lock-on and weapon animations run in updateObjects and
 * updateWeapons. Scores, star rankings, coins and progress go to and from record 0 through the
 * static read and write buffers of BaseCanvas in persistData.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseCanvas implements Entity {

    /**
     * When devMode is set, handleEvent skips the normal intro states, and updateLoading and the
     * setup methods run every loading step in one call instead of waiting for frameTicker to reach
     * 10, 20, 30 and 40. Together with unlocked it jumps straight to level select, and up or down
     * on state 6 then toggle autoAim.
     */
    public static boolean devMode = false;
    public static boolean unlocked = false;
    public boolean autoPlay;
    /**
     * Current screen of the state machine; update, handleInput, paintScreen, changeState and
     * setupTouchAreas all switch on it. It starts at 1, the splash screen, and most assignments
     * are followed by changeState so that labels, lists and images match the new value.
     */
    public static byte gameState = 1;
    /**
     * Screen that state 20 returns to on select or back; only the return states 4 and 17 also run
     * changeState there, so any other return state keeps its current setup.
     */
    public static byte returnState;
    public static int frameTime;
    /**
     * Level being played or chosen, 0 to 3. It selects the setup, update and draw methods, the
     * map, the ammo values and the slot in highScores. Level 3 is entered from the mission
     * briefing (state 22), from the second entry of state 23, or by winning level 2.
     */
    public byte level = 0;
    /**
     * Number of cleared levels, 0 to 3, saved as a byte by persistData. Level select (state 5)
     * lets the player move up to the smaller of progress and 2, and state 23 allows moving between
     * its entries only once progress reaches 3.
     */
    public byte progress = 0;
    /**
     * Outcome of the last round: 0 while running, 1 won, 2 ended without reaching the target, 3 a
     * shooter's health ran out, 4 both weapons empty with too few coins for health. updateLoading
     * clears it; changeState(19) and drawResult read it.
     */
    public byte result = 0;
    public static Random random;
    /**
     * Kills made by the second shooter in the current level; setupLevel resets it to 0.
     */
    public int bonusCount = 0;

    // Pointer
    public byte pointerState;
    /**
     * Pointer state and position are copied from PointerInput once per handleInput, before
     * PointerInput.reset is called; updateShooting reads these copies, and pointer states 1 and 2
     * move the cursor to them.
     */
    public int pointerX;
    public int pointerY;

    // Fonts
    private GlyphFont fontSmall;
    private GlyphFont fontLarge;
    private GlyphFont fontMedium;
    private GlyphFont fontTiny;
    /**
     * Resource ids handed to ResourceLoader.loadData for the four glyph fonts. drawLabel and
     * drawText select them by the font numbers 1 small, 2 large, 3 medium and 4 tiny.
     */
    public static final int FONT_SMALL = 1024;
    public static final int FONT_LARGE = 1026;
    public static final int FONT_MEDIUM = 1027;
    public static final int FONT_TINY = 1025;

    // Images
    public Image splashImage;
    public Image bannerImage;
    public Image arrowUp;
    public Image arrowDown;
    public Image secretImage;
    public Image missionImage;
    public Image profileImage;
    public Image resultTitle;
    public Image resultSubtitle;
    public Image[] cursorImages;
    /**
     * Resource ids for ResourceLoader.loadImage. The secret, mission and profile images and the
     * two result images are loaded on entry to their screens and set to null on leaving, so they
     * take memory only while those screens are in use.
     */
    public static final int IMG_SPLASH = 1034;
    public static final int IMG_BANNER = 1035;
    public static final int IMG_ARROW_DOWN = 1029;
    public static final int IMG_ARROW_UP = 1036;
    public static final int IMG_SECRET = 6149;
    public static final int IMG_MISSION = 6147;
    public static final int IMG_PROFILE = 6146;
    public static final int IMG_RESULT_TITLE = 6144;
    public static final int IMG_RESULT_SUBTITLE = 6148;

    // Texts
    public static boolean titleFlag;
    /**
     * While true, list navigation and select are ignored in the main menu, the pause list and the
     * entry screen (states 4, 13 and 23).
     */
    public boolean inputLocked;
    /**
     * String table ids of the left and right soft-key labels; 0 means the label is not drawn.
     * leftLabel also gates actions: state 19 accepts select only when it is non-zero, and the shop
     * sets it to 0 when the chosen item costs more than the coins held.
     */
    public static int leftLabel;
    public static int rightLabel;
    /**
     * String ids of a screen's title and info text, and the y at which the title is drawn; each
     * state sets them in changeState or while drawing.
     */
    public static int titleId;
    public static int infoId;
    public static int titleY;
    private TextLayout textRenderer;
    /**
     * Inclusive range of string ids of the current list. The list has lastIndex - firstIndex + 1
     * entries, selectedIndex runs from 0 to one less than that count, and entry i gets touch zone
     * id 17 + i. For the main menu the range 18 to 23 gives six entries.
     */
    public static int firstIndex;
    public static int lastIndex;
    /**
     * y of the first list row and the distance between rows; the same values place the drawn rows
     * and the touch zones built in setupTouchAreas.
     */
    public static int listY;
    public static int listSpacing;
    public static int selectedIndex;
    private StringTable stringTable;
    /**
     * Painted frames left before a chosen menu entry runs. A key select sets 2 and a touch sets
     * 10; drawMenuScreen counts it down while countdownStarted is set, and handleInput performs
     * the action once it reaches 0.
     */
    public int countdown = 2;
    public boolean countdownStarted = false;
    public FrameSet sceneSprite;
    /**
     * Set by paintScreen while the canvas is wider than 240 pixels; update returns before any
     * input or game logic while it is set, and the first paint at a supported width clears it
     * again.
     */
    public static boolean sizeUnsupported;
    /**
     * Frame counter for timed screens: the intro and splash advance after 30 paints, and loading
     * runs its setup steps at 10, 20 and 30 and enters play at 40. drawLoading also derives its
     * dots from it.
     */
    public static short frameTicker;
    /**
     * Shop item index into Entity.ITEM_PRICES and Entity.ITEM_AMOUNTS: 0 adds health to the active
     * side, 1 adds side 1 reserve ammunition, 2 and 3 add side 0 reserve ammunition.
     */
    public static byte itemType = 0;
    public int itemSpacing = 10;
    /**
     * Best score per level, indices 0 to 3, stored as scoreUnits * 10. The high score screen shows
     * slot 3, and only a value above 0 there makes the reset screen reachable.
     */
    public static int[] highScores;
    /**
     * Star rating 0 to 3 for levels 0 to 2; it is only written together with a new high score of
     * that level.
     */
    public static int[] rankings;
    /**
     * Cycles 0 to 4, one step per name entry paint; the underline under the current letter is
     * drawn while it is below 3.
     */
    public static byte blinkTimer;
    /**
     * Name shown on the entry screen. playerNameBuffer holds the four editable letters, and
     * playerName is rebuilt from it after each change; nameCursor (0 to 3) selects the letter and
     * nameChar holds its current value.
     */
    public static String playerName = "AAAA";
    public static StringBuffer playerNameBuffer = new StringBuffer("AAAA");
    public static byte nameCursor;
    public static char nameChar = 'A';
    /**
     * Vertical offset subtracted from every element of the secret, mission and profile screens.
     */
    public int scrollY = 0;
    /**
     * Lines scrolled in the current wrapped text block, and the pixel y at which that block is
     * drawn plus 3. update moves menuScrollPos by one line height per step, and drawWrappedText
     * resets it to the block top while menuScroll is 0. Most state changes zero both.
     */
    public static int menuScroll;
    public static int menuScrollPos;
    /**
     * Written by drawWrappedText on each paint and read by update to decide whether down may
     * scroll further; the limit is reached when lineCount equals visibleLines + menuScroll.
     */
    public static int lineCount;
    public static int visibleLines;
    /**
     * Second shooter, created in setupLevel after aimPoints exists and set to null by clearGame.
     * Its sprite position and target point live in static fields of GameLogic.
     */
    private static GameLogic partner;

    // Parallax layers of the three visible screens
    public Vector[] foregroundObjects;
    /**
     * Slot 0 holds the screen left of the view, slot 1 the one the view starts in and slot 2 the
     * one to its right; an object at local x in slot t is drawn shifted by scrollPixels - 640 * (t
     * - 1), scaled to 80, 70 or 60 percent for near, mid and far. The slots hold the same Vector
     * objects as the spawn arrays, assigned by reference.
     */
    public Vector[] nearObjects;
    public Vector[] midObjects;
    public Vector[] farObjects;
    /**
     * Cover markers of the three visible screens, slot-aligned with the layer arrays; each marker
     * Actor carries a depth row, a kind and a box size tested against the aim points in
     * updateObjects.
     */
    public Vector[] collidables;
    // Layers of every screen of the loaded map
    public Vector[] spawnForeground;
    /**
     * One Vector per 640 pixel map screen, indexed by x / 640 in addMapObject and by map screen
     * number when a screen scrolls in. spawnMarkers holds the cover boxes with their depth rows;
     * setMapSize allocates all five arrays.
     */
    public Vector[] spawnNear;
    public Vector[] spawnMid;
    public Vector[] spawnFar;
    public Vector[] spawnMarkers;
    /**
     * Coin Actors created at each kill; updateObjects moves them and turns each one that reaches
     * the counter box into one coin.
     */
    public Vector effects;
    /**
     * Live enemies; each keeps its depth row and token, and one that passes the right edge is
     * removed and replaced by a new one at x -80.
     */
    public Vector enemies;

    // Animations
    public FrameSet[] spriteSets;
    /**
     * overlaySprite supplies the frames of playerRig, drawn at the player's cursor, and
     * crosshairRig, whose animation steps track the second shooter's lock-on. spriteSets holds the
     * map object frames, three sets for the menu and four in play, indexed by map object type
     * minus one.
     */
    public FrameSet overlaySprite;
    public Sprite playerRig;
    public Sprite crosshairRig;
    public FrameSet enemySprite;
    public FrameSet weaponSprite;
    public Sprite weaponRig;
    public FrameSet hudSprite;
    /**
     * Where weaponRig is drawn; swapSide moves it between x 33 and x 200, and drawGameplay bobs
     * hudY together with the scene.
     */
    public int hudX;
    public int hudY;

    // Gameplay
    public static int side;
    /**
     * One row for the second shooter: [0] and [1] are its rest point, set to Actor.spawnX and
     * Actor.spawnY, and [3] is the token of the enemy it is locking on to, 0 for none. [2] is
     * reset to 0 together with [3].
     */
    public static int[][] aimPoints;
    /**
     * Health of the two shooters, 100 at level start and capped at 100 by the shop. side, 0 or 1,
     * chooses which of them the player controls; the other one is driven by partner.
     */
    public static int healthSide0;
    public static int healthSide1;
    /**
     * Rounds in the current clip of each side. reserveAmmo holds the rounds left to reload from,
     * and clipSize the amount one reload moves into the clip.
     */
    public static int ammoSide1;
    public static int ammoSide0;
    /**
     * 0: each accepted tap fires a single shot and updateShooting spends one round. 1: taps toggle
     * isFiring and updateWeapons spends a round each time the firing animation restarts.
     * updateWeapons forces 1 for side 0 outside level 0 and 0 otherwise, on each tick.
     */
    public static int controlMode;
    /**
     * setupLevel sets it to 0; side 1 can fire and animate only while it is 0.
     */
    public static int fireMode;
    /**
     * Set when the player fires this tick; updateObjects clears it at the end of each tick, except
     * for side 0 in controlMode 1, where it stays on until toggled off.
     */
    public static boolean isFiring = false;
    /**
     * Reload request for a side in this tick. updateShooting clears the active side's flag before
     * reading the reload key, and updateWeapons, which runs later in the same tick, starts the
     * reload animation from it.
     */
    public static boolean reloadingSide0 = false;
    public static boolean reloadingSide1 = false;
    /**
     * Set when an empty-clip animation starts and cleared when a reload animation ends with its
     * refill attempt; while set, that side cannot fire and its crosshair is hidden.
     */
    public static boolean emptySide0 = false;
    public static boolean emptySide1 = false;
    /**
     * Number of type 0 map objects read by addMapObject. Enemy tokens start after it: the four
     * starting enemies get tokens spawnBase + 1 to spawnBase + 4.
     */
    public byte spawnBase;
    /**
     * When set, only pointer state 1 fires, and the cover-hit test uses the enemy's part offset.
     * When clear, pointer states 1 and 2 drag the cursor and state 3 stops firing.
     */
    public boolean autoAim = true;
    public static boolean partnerShooting;
    /**
     * Per depth row 0 to 3, whether the player's cursor lies on cover of that row in this tick;
     * hitLayersAlt holds the same for the second shooter's target. An enemy on a covered row
     * cannot be killed by that shooter.
     */
    public boolean[] hitLayers;
    public boolean[] hitLayersAlt;
    /**
     * Position in Entity.SCREEN_ORDER of the next map screen to scroll in; the round-end check
     * compares it with screenCount.
     */
    public int screenCursor = 0;
    /**
     * Highest token of the starting enemies; advanceSegment cycles scrollSegment from spawnBase +
     * 1 up to this value and back.
     */
    public int screenLast;
    public static int scrollSegment;
    public boolean onTarget;
    /**
     * Lock-on stages of the second shooter: lockingOn while crosshairRig plays animation 3,
     * lockedOn once that animation has finished. The next tick on target then kills and sets
     * crosshairRig to animation 4.
     */
    public static boolean lockingOn;
    public static boolean lockedOn;
    /**
     * Cover kind of a tested marker, 5 or 6, used to choose playerRig animation 7 or 6 when a shot
     * strikes cover.
     */
    public byte lastHitType;
    /**
     * Computed when a map screen is chosen; the loop after it repeats a random pick until it is
     * false.
     */
    public static boolean bonusRound;
    /**
     * Score units needed to win levels 0 and 1, taken from the level's first star threshold;
     * drawHud shows a badge once it is reached.
     */
    public static int targetCount;
    /**
     * While showHint is set, player shots do not kill, enemies stay visible under a message, and
     * hudSprite frame 14 marks the cursor; hintVisible shows the same mark while a message is
     * open. clearGame resets both.
     */
    public static boolean showHint;
    public static boolean hintVisible;
    /**
     * Kills in the current level, capped at 500; every displayed or saved score is scoreUnits *
     * 10.
     */
    public static int scoreUnits;
    /**
     * Running count of enemies created by spawnEnemy.
     */
    public static int spawnedCount;
    /**
     * Set by the switch key; updateObjects calls swapSide at the end of the tick, after that
     * tick's hit tests.
     */
    public boolean switchPending;
    /**
     * When set, updateWeapons starts that side's animation 7 or 44 (side 0) or 28 (side 1) and
     * takes health; the flag is cleared when that animation ends and on swapSide. While set, the
     * side cannot fire and its crosshair is hidden.
     */
    public static boolean firedSide1;
    public static boolean firedSide0;
    /**
     * Token of a marked enemy; reset to 0 when the enemy with that token is killed by either
     * shooter.
     */
    public static int markedToken;
    public static int reserveAmmo1;
    public static int reserveAmmo0;
    /**
     * Clip sizes set per level in setupLevel: 6 for side 1 on every level, 2 for side 0 in level 0
     * and 30 in later levels.
     */
    public static int clipSize1;
    public static int clipSize0;
    /**
     * Toggled once per updateWeapons call; gives the alternating direction of the recoil shake.
     */
    public static boolean animFrame;
    /**
     * Both clip and reserve of a side are empty. Raised once with message 59, it blocks firing,
     * holds the reload pose and shows an out-of-ammo sign in the HUD.
     */
    public static boolean outOfAmmo0;
    public static boolean outOfAmmo1;
    /**
     * Doubles the next health loss of a side from 3 to 6, then clears.
     */
    public static boolean usedBonus0;
    public static boolean usedBonus1;
    public int scrollTimer = 0;
    /**
     * Vertical position of the two overlay frames in play, bobbing around 320; setupLevel and
     * clearGame set it back to 320.
     */
    public int sceneY = 320;
    public boolean scrollDirection;
    /**
     * Player crosshair position. Values off the 240 by 320 screen are reset to 120 and 160 by
     * updateWeapons, and swapSide exchanges it with GameLogic.targetX and targetY.
     */
    public static int cursorX;
    public static int cursorY;
    /**
     * Scroll within the current screen, 0 to 640 in steps of 10; reaching 640 brings in the next
     * screen on the following tick. Shared by drawScene in menus and updateObjects in play.
     */
    public int scrollPixels;
    /**
     * Collected coins, spent in the shop and saved in the record; setupLevel sets it to 0 at each
     * level start.
     */
    public static int coins;
    /**
     * String id of the message page shown in play. While messageShowing is set, update runs
     * updateMessage instead of the level, and shooting input is skipped.
     */
    public int messageId;
    public boolean messageShowing;
    /**
     * Tile size in pixels, stored by setTileSize and used by setMapSize to get the map width.
     */
    public int scaleX;
    public int scaleY;
    /**
     * Number of 640 pixel screens in the loaded map, set by setMapSize.
     */
    public int screenCount;
    /**
     * Snapshot of the touch zones of the current state, rebuilt on each input poll.
     */
    public Zone[] touchAreas;

    /**
     * Resources and saved data are not loaded here but on handleEvent with event 0.
     */
    public GameScreen(MIDlet midlet) {
        super(midlet);
        String[] tips = {"Tip: Improve your star rating by taking out maximum number of enemies.",
                "Tip: Spend coins to buy health kits and weapon ammunition, when required.",
                "Tip: To shoot with the sten gun, switch it on and move the crosshair over the enemies."};
    }

    /**
     * Event 0 starts the game: random source, frame delays, score arrays and saved data, scroll
     * arrows, text layout, string table and four fonts, then the first state. Events 2 and 5 move
     * a running level (state 18) to the pause state 13; event 2 also zeroes the loading ticker in
     * state 17, so loading starts its steps again; event 3 saves. The base class then handles the
     * event as well.
     */
    public final void handleEvent(int event) {
        if (event == 0) {
            random = new Random();
            setFrameDelay(80);
            setIdleDelay(800);
            highScores = new int[4];
            rankings = new int[3];
            // The arrays must exist first, because mode 0 reads the saved values straight into
            // them.
            persistData(0);
            arrowDown = ResourceLoader.loadImage(IMG_ARROW_DOWN);
            arrowUp = ResourceLoader.loadImage(IMG_ARROW_UP);
            textRenderer = new TextLayout(this);
            stringTable = new StringTable(1037);
            fontSmall = GlyphFont.create(ResourceLoader.loadData(FONT_SMALL));
            fontLarge = GlyphFont.create(ResourceLoader.loadData(FONT_LARGE));
            fontMedium = GlyphFont.create(ResourceLoader.loadData(FONT_MEDIUM));
            fontTiny = GlyphFont.create(ResourceLoader.loadData(FONT_TINY));
            // In devMode without unlocked, one updateLoading call performs every setup step and
            // enters play; with unlocked it goes to level select (state 5). Otherwise changeState
            // prepares the initial state 1, the splash screen.
            if (devMode) {
                if (!unlocked) {
                    updateLoading();
                } else {
                    loadSprites();
                    gameState = 5;
                    changeState();
                }
            } else {
                changeState();
            }
            // State 5 needs the menu background layers and scene here, because changeState(5)
            // loads neither.
            if (gameState == 5) {
                loadSprites();
                loadMenuScene();
            }
        } else if (event != 1) {
            if (event == 2) {
                if (gameState == 18) {
                    gameState = 13;
                    changeState();
                } else if (gameState == 17) {
                    frameTicker = 0;
                }
            } else if (event == 5) {
                if (gameState == 18) {
                    gameState = 13;
                    changeState();
                }
            } else if (event == 3) {
                persistData(1);
            }
        }
        super.handleEvent(event);
    }

    /**
     * Runs once per tick: takes the tick time, polls input and acts on it for the current state,
     * then advances loading or the active level. Input comes before the level update, so flags set
     * by keys in this tick, such as reloadingSide0 or switchPending, reach updateObjects and
     * updateWeapons in the same tick.
     */
    public final void update() {
        // frameTime feeds every Sprite.advance call of this frame.
        frameTime = super.tickTime;
        if (sizeUnsupported) {
            return;
        }
        refresh();
        handleInput();
        // On the main menu up and down move the list, so the text scroll is reset instead.
        // Elsewhere they scroll wrapped text by one line while lines remain below. Example: 12
        // lines with 8 visible allow menuScroll to reach 4, moving the text up by four line
        // heights.
        if (gameState == 4) {
            if (downPressed()) {
                menuScroll = 0;
            } else if (upPressed()) {
                menuScroll = 0;
            }
        } else if (gameState != 4) {
            if (downPressed()) {
                if (lineCount > visibleLines + menuScroll) {
                    menuScroll++;
                    menuScrollPos -= textRenderer.lineHeight();
                }
            } else if (upPressed() && menuScroll > 0) {
                menuScroll--;
                menuScrollPos += textRenderer.lineHeight();
            }
        }
        // Loading advances one step per tick until it switches the state to play.
        if (gameState == 17) {
            updateLoading();
        }
        // Each level runs updateMessage instead of its game update while a message is shown, so
        // play stays frozen until the message closes.
        if (gameState == 18) {
            switch (level) {
                case 0:
                    if (messageShowing) {
                        updateMessage();
                        break;
                    }
                    updateObjects();
                    break;
                case 1:
                    if (messageShowing) {
                        updateMessage();
                        break;
                    }
                    updateObjectsLevel2();
                    break;
                case 2:
                    if (messageShowing) {
                        updateMessage();
                        break;
                    }
                    updateObjectsLevel3();
                    break;
                case 3:
                    if (messageShowing) {
                        updateMessage();
                        break;
                    }
                    updateObjectsFinal();
                    break;
                default:
                    break;
            }
            if (gameState == 19) {
                return;
            }
        }
    }

    /**
     * Reads every key once, refreshes the pointer and touch zones, and then acts for the current
     * state. Many cases finish with a repaint and return; the play state falls through to
     * updateControls for shooting input.
     */
    private void handleInput() {
        // In pause and play only OK selects, leaving the fire key to updateShooting.
        boolean select = okPressed() || firePressed();
        if (gameState == 13 || gameState == 18) {
            select = okPressed();
        }
        boolean back = backPressed();
        boolean up = upPressed();
        boolean down = downPressed();
        boolean left = leftPressed();
        boolean right = rightPressed();
        boolean alt = alternatePressed();
        // PointerInput is polled, the touch zones for this state are rebuilt, and the pointer is
        // copied into fields before PointerInput.reset is called.
        PointerInput.update(true);
        setupTouchAreas();
        pointerState = PointerInput.getState();
        pointerX = PointerInput.getX();
        pointerY = PointerInput.getY();
        PointerInput.reset();
        switch (gameState) {
            case 2:
                if (select) {
                    titleFlag = true;
                    gameState = 3;
                    changeState();
                } else if (back) {
                    titleFlag = false;
                    gameState = 3;
                    changeState();
                }
                requestRepaint();
                return;
            case 3:
                if (select) {
                    gameState = 4;
                    loadMenuScene();
                    changeState();
                }
                requestRepaint();
                return;
            case 4:
                // A touch on list row i (zone id 17 + i) selects that entry and starts a 10 frame
                // countdown, during which drawMenuScreen keeps drawing the highlighted entry. A
                // key select starts a 2 frame countdown instead.
                if (!countdownStarted) {
                    for (byte i = 0; i <= lastIndex - firstIndex; i++) {
                        if (isAreaPressed((byte) (17 + i)) && !reloadPressed()) {
                            selectedIndex = i;
                            countdown = 10;
                            countdownStarted = true;
                        }
                    }
                }
                // selectedIndex + 18 is the string id of the chosen entry. Example: entry 2 gives
                // 20 and opens the high scores (state 8); entry 0 gives 18, loads the info images
                // and opens state 6.
                if (countdownStarted && countdown == 0) {
                    switch (selectedIndex + 18) {
                        case 18:
                            loadInfoImages();
                            gameState = 6;
                            changeState();
                            break;
                        case 19:
                            gameState = 14;
                            changeState();
                            break;
                        case 20:
                            gameState = 8;
                            changeState();
                            break;
                        case 21:
                            gameState = 11;
                            changeState();
                            break;
                        case 22:
                            gameState = 10;
                            changeState();
                            break;
                        case 23:
                            gameState = 12;
                            changeState();
                            break;
                        default:
                            break;
                    }
                }
                // Navigation wraps: up on entry 0 of the six main menu entries moves to entry 5,
                // and down on entry 5 moves back to 0.
                if (up && !inputLocked) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = lastIndex - firstIndex;
                    }
                } else if (down && !inputLocked) {
                    if (selectedIndex < lastIndex - firstIndex) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                } else if (select && !inputLocked) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    countdown = 2;
                    countdownStarted = true;
                }
                requestRepaint();
                return;
            case 5:
                // Down raises the level only up to progress and no higher than 2, so with progress
                // 1 only levels 0 and 1 can be picked.
                if (downPressed() && level < progress && level < 2) {
                    level++;
                }
                if (upPressed() && level > 0) {
                    level--;
                }
                // OK frees the menu scene, requests garbage collection and enters loading (state
                // 17) for the chosen level.
                if (okPressed()) {
                    System.gc();
                    unloadScene();
                    gameState = 17;
                    changeState();
                }
                if (backPressed()) {
                    gameState = 23;
                    changeState();
                }
                requestRepaint();
                return;
            case 6:
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                    requestRepaint();
                } else if (select) {
                    gameState = 7;
                    changeState();
                    requestRepaint();
                }
                // In devMode with unlocked, up or down toggles autoAim, and drawModeSelect shows
                // the current choice.
                if (devMode && unlocked && (up || down)) {
                    autoAim = !autoAim;
                    requestRepaint();
                    return;
                }
                break;
            case 7:
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                    requestRepaint();
                    return;
                }
                if (select) {
                    gameState = 22;
                    changeState();
                    requestRepaint();
                    return;
                }
                break;
            case 8:
                // The reset screen (state 16) opens only when the level 3 high score is above 0,
                // matching drawHighScore, which hides the left label otherwise.
                if (select && highScores[3] > 0) {
                    gameState = 16;
                    changeState();
                }
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                }
                requestRepaint();
                return;
            case 10:
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                    requestRepaint();
                    return;
                }
                break;
            case 11:
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                    requestRepaint();
                    return;
                }
                break;
            case 12:
                if (select) {
                    performAction(3);
                } else if (back) {
                    gameState = 4;
                    changeState();
                }
                requestRepaint();
                return;
            // The pause list has one entry (string ids 32 to 32), so select with index 0 resumes
            // play; changeState has no work for state 18.
            case 13: // game paused
                if (up && !inputLocked) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = lastIndex - firstIndex;
                    }
                } else if (down && !inputLocked) {
                    if (selectedIndex < lastIndex - firstIndex) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                }
                if (select && !inputLocked) {
                    switch (selectedIndex + 32) {
                        case 32:
                            unloadScene();
                            unloadInfoImages();
                            gameState = 18;
                            break;
                        default:
                            break;
                    }
                }
                // Back abandons the level for the main menu; changeState(4) then drops all level
                // data through restart.
                if (back) {
                    unloadScene();
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                }
                requestRepaint();
                return;
            case 14:
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                    return;
                }
                break;
            case 15: // name entry
                // Letters cycle from A to Z with wrap-around in both directions; the new letter is
                // written at nameCursor and playerName is rebuilt from the buffer so the next
                // paint shows it.
                if (up) {
                    if (nameChar < 'Z') {
                        nameChar++;
                    } else {
                        nameChar = 'A';
                    }
                    playerNameBuffer.setCharAt(nameCursor, nameChar);
                    playerName = playerNameBuffer.toString();
                    requestRepaint();
                }
                if (down) {
                    if (nameChar > 'A') {
                        nameChar--;
                    } else {
                        nameChar = 'Z';
                    }
                    playerNameBuffer.setCharAt(nameCursor, nameChar);
                    playerName = playerNameBuffer.toString();
                    requestRepaint();
                }
                // Moving the cursor loads the letter under it into nameChar, so up and down
                // continue from that letter instead of the one last edited.
                if (left && nameCursor > 0) {
                    nameCursor--;
                    nameChar = playerNameBuffer.charAt(nameCursor);
                }
                if (right && nameCursor < 3) {
                    nameCursor++;
                    nameChar = playerNameBuffer.charAt(nameCursor);
                }
                // Confirm saves the score data and opens the result screen (state 19).
                if (okPressed() || firePressed()) {
                    playerName = playerNameBuffer.toString();
                    persistData(1);
                    loadResultImages();
                    gameState = 19;
                    changeState();
                }
                requestRepaint();
                return;
            case 16: // reset scores
                // Select clears all four high scores and the three rankings and saves at once;
                // back returns to the high score screen.
                if (select) {
                    highScores[0] = 0;
                    highScores[1] = 0;
                    highScores[2] = 0;
                    highScores[3] = 0;
                    rankings[0] = 0;
                    rankings[1] = 0;
                    rankings[2] = 0;
                    persistData(1);
                    gameState = 4;
                    changeState();
                }
                if (back) {
                    gameState = 8;
                    changeState();
                }
                requestRepaint();
                return;
            case 18: // playing
                // Back pauses unless a message is up; the alternate key opens the shop (state 21)
                // in levels 0 to 2 only. Otherwise the level's shooting input is handled.
                if (back && !messageShowing) {
                    gameState = 13;
                    changeState();
                    requestRepaint();
                    return;
                }
                if (alt && level != 3 && !messageShowing) {
                    gameState = 21;
                    changeState();
                    return;
                }
                updateControls();
                break;
            case 19: // game over
                // changeState(19) sets a left label for every level and result. After a win the
                // level rises by one, so a win on level 2 leads into level 3; after a loss the
                // same level is reloaded.
                if (select && leftLabel != 0) {
                    if (result == 1) {
                        level++;
                    }
                    unloadResultImages();
                    gameState = 17;
                    changeState();
                } else if (back) {
                    unloadResultImages();
                    loadMenuScene();
                    gameState = 4;
                    menuScroll = 0;
                    menuScrollPos = 0;
                    changeState();
                }
                requestRepaint();
                return;
            case 20:
                // Both keys go back to returnState; changeState runs only for return states 4 and
                // 17.
                if (select || back) {
                    gameState = returnState;
                    switch (returnState) {
                        case 4:
                            menuScroll = 0;
                            menuScrollPos = 0;
                            changeState();
                            break;
                        case 17:
                            changeState();
                            break;
                        default:
                            break;
                    }
                }
                requestRepaint();
                return;
            case 21: // shop
                // The shop has two entries that up or down toggle. Entry 0 is health; entry 1 is
                // ammunition for the active side: item 2 in level 0 or item 3 later for side 0,
                // and item 1 for side 1.
                if (up || down) {
                    if (selectedIndex == 0) {
                        selectedIndex = 1;
                    } else {
                        selectedIndex = 0;
                    }
                    requestRepaint();
                }
                if (selectedIndex == 0) {
                    itemType = 0;
                } else if (side == 0) {
                    if (level == 0) {
                        itemType = 2;
                    } else {
                        itemType = 3;
                    }
                } else {
                    itemType = 1;
                }
                // leftLabel shows the buy label only when coins cover the price, and the purchase
                // below checks the same label, so an item costing more than the coins held cannot
                // be bought.
                if (coins >= Entity.ITEM_PRICES[itemType]) {
                    leftLabel = 16;
                } else {
                    leftLabel = 0;
                }
                if (select && leftLabel != 0) {
                    // Health is capped at 100; reserve ammunition has no cap. Example: with health
                    // 90, any item amount above 10 ends at 100.
                    coins -= Entity.ITEM_PRICES[itemType];
                    switch (itemType) {
                        case 0:
                            if (side == 0) {
                                healthSide0 += Entity.ITEM_AMOUNTS[itemType];
                                healthSide0 = healthSide0 > 100 ? 100 : healthSide0;
                                break;
                            }
                            healthSide1 += Entity.ITEM_AMOUNTS[itemType];
                            healthSide1 = healthSide1 > 100 ? 100 : healthSide1;
                            break;
                        case 1:
                            reserveAmmo1 += Entity.ITEM_AMOUNTS[itemType];
                            break;
                        case 2:
                        case 3:
                            reserveAmmo0 += Entity.ITEM_AMOUNTS[itemType];
                            break;
                        default:
                            break;
                    }
                    requestRepaint();
                }
                if (back) {
                    // With autoPlay set by updateLoading, back frees the scene and resumes the
                    // level; without it, back returns to the main menu.
                    if (autoPlay) {
                        unloadScene();
                        menuScroll = 0;
                        menuScrollPos = 0;
                        gameState = 18;
                        changeState();
                        requestRepaint();
                        return;
                    }
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                    requestRepaint();
                    return;
                }
                break;
            // Back leaves the briefing for the menu; select frees the info images and scene and
            // loads level 3.
            case 22: // mission briefing
                if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    unloadInfoImages();
                    gameState = 4;
                    changeState();
                    requestRepaint();
                } else if (select) {
                    unloadInfoImages();
                    unloadScene();
                    level = 3;
                    System.gc();
                    gameState = 17;
                    changeState();
                    requestRepaint();
                }
                requestRepaint();
                return;
            case 23:
                // Entry 0 (string id 24) opens level select, entry 1 (id 25) loads level 3
                // directly; both wait for the countdown that select starts.
                if (countdownStarted && countdown == 0) {
                    unloadScene();
                    switch (selectedIndex + 24) {
                        case 24:
                            gameState = 5;
                            loadMenuScene();
                            changeState();
                            break;
                        case 25:
                            level = 3;
                            System.gc();
                            gameState = 17;
                            changeState();
                            break;
                        default:
                            break;
                    }
                }
                // The selection can leave entry 0 only once progress has reached 3, so the direct
                // level 3 entry is not reachable before then.
                if (up && !inputLocked && progress >= 3) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = lastIndex - firstIndex;
                    }
                } else if (down && !inputLocked && progress >= 3) {
                    if (selectedIndex < lastIndex - firstIndex) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                } else if (select && !inputLocked) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    countdown = 2;
                    countdownStarted = true;
                } else if (back) {
                    menuScroll = 0;
                    menuScrollPos = 0;
                    gameState = 4;
                    changeState();
                }
                requestRepaint();
                return;
            default:
                break;
        }
    }

    /**
     * Routes to the level's shooting input, skipped while a message is shown; each level's wrapper
     * calls updateShooting.
     */
    private void updateControls() {
        if (!messageShowing) {
            switch (level) {
                case 0:
                    updateShooting();
                    return;
                case 1:
                    updateShootingLevel2();
                    return;
                case 2:
                    updateShootingLevel3();
                    return;
                case 3:
                    updateShootingFinal();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops all level data and clears autoPlay, which marks that no level is loaded; clearGame
     * runs through three wrappers, each calling it once.
     */
    private void restart() {
        autoPlay = false;
        clearGame();
        resetRound();
        resetSession();
    }

    /**
     * One step of level loading per tick in state 17. The level's setup method acts when
     * frameTicker is 10, 20 or 30; at 40 play starts, with soft keys chosen for the level's
     * opening message.
     */
    private void updateLoading() {
        result = 0;
        if (frameTicker < 40) {
            frameTicker++;
        }
        switch (level) {
            case 0:
                setupLevel();
                break;
            case 1:
                setupLevel2();
                break;
            case 2:
                setupLevel3();
                break;
            case 3:
                setupFinalLevel();
                break;
            default:
                break;
        }
        // Set after the setup, whose restart() clears it, so it also holds when devMode runs every
        // step in this one frame.
        autoPlay = true;
        if (frameTicker == 40 || devMode) {
            gameState = 18;
            if (messageShowing) {
                // Pages that lead to a further page get labels 11 and 17; the last page of a
                // sequence (ids 55, 57, 58, 59, 65) gets label 9 alone, the same rule drawMessage
                // and updateMessage use.
                if (messageId != 55 && messageId != 57 && messageId != 58 && messageId != 59 && messageId != 65) {
                    leftLabel = 11;
                    rightLabel = 17;
                    return;
                }
                leftLabel = 9;
                rightLabel = 0;
                return;
            }
            leftLabel = 0;
            rightLabel = 0;
        }
    }

    /**
     * Layout is fixed at 240 by 320 pixels. A wider canvas gets a notice instead and sets
     * sizeUnsupported, which stops update; the next paint at a supported width clears it.
     * Otherwise the state chooses the screen, and the intro and splash painters also advance the
     * state.
     */
    public final void paintScreen(Graphics g) {
        if (getWidth() > 240) {
            sizeUnsupported = true;
            g.setColor(0);
            g.fillRect(0, 0, 320, 320);
            drawText(g, "The game does not support", 320, 160, 100, 17, (byte) 2);
            drawText(g, "this mode.", 320, 160, 120, 17, (byte) 2);
            requestRepaint();
            return;
        }
        if (sizeUnsupported) {
            sizeUnsupported = false;
        }
        switch (gameState) {
            case 0:
                drawIntro(g);
                return;
            case 1:
                drawSplash(g);
                return;
            case 2:
                drawTitle(g);
                return;
            case 3:
                drawBanner(g);
                return;
            case 4:
            case 13:
            case 23:
                drawMenuScreen(g);
                return;
            case 5:
                drawScene(g);
                // Level select writes the names of the levels other than the current one.
                for (int i = 0; i < 3; i++) {
                    if (i != level) {
                        drawLabel(g, "Level " + (i + 1), 120, listY + i * listSpacing, 17, (byte) 1);
                    }
                }
                drawSoftKeys(g);
                return;
            case 6:
                if (devMode && unlocked) {
                    drawModeSelect(g);
                    return;
                }
                drawProfile(g);
                return;
            case 7:
                drawSecret(g);
                return;
            case 8:
                drawHighScore(g);
                return;
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 20:
            case 21:
                drawMenu(g);
                return;
            case 15:
                drawNameEntry(g);
                return;
            case 17:
                drawLoading(g);
                return;
            case 18:
                drawLevel(g);
                break;
            case 19:
                drawResult(g);
                return;
            case 22:
                drawMission(g);
                return;
            default:
                break;
        }
    }

    /**
     * The dots follow frameTicker % 4: 0 none, 1 one, 2 two, 3 three; ticker 6 gives "Loading .
     * .". x is computed from the width of the bare word, so the word stays in place as dots are
     * added.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        String loadingText = "Loading";
        switch (frameTicker % 4) {
            case 0:
                loadingText += "";
                break;
            case 1:
                loadingText += " .";
                break;
            case 2:
                loadingText += " . .";
                break;
            default:
                loadingText += " . . .";
                break;
        }
        drawText(g, loadingText, 200, 120 - fontSmall.stringWidth("Loading") / 2, 150, 20, (byte) 1);
    }

    private void requestRepaint() {
        requestPaint();
    }

    /**
     * Key ids passed to isKeyPressed: 10 switch side, 3 alternate, 16 reload, 1 up, 6 down, 2
     * left, 5 right, 27 OK, 29 back, 8 fire. setupTouchAreas creates zones with the same numbers
     * 27, 29, 10, 16, 1, 6 and 8.
     */
    private boolean switchPressed() {
        return isKeyPressed((byte) 10);
    }

    private boolean alternatePressed() {
        return isKeyPressed((byte) 3);
    }

    /**
     * True when key 21 or the fire key is pressed.
     */
    private boolean fireOrSelectPressed() {
        if (!isKeyPressed((byte) 21) && !isKeyPressed((byte) 8)) {
            return false;
        }
        return true;
    }

    private boolean reloadPressed() {
        return isKeyPressed((byte) 16);
    }

    private boolean upPressed() {
        return isKeyPressed((byte) 1);
    }

    private boolean downPressed() {
        return isKeyPressed((byte) 6);
    }

    private boolean leftPressed() {
        return isKeyPressed((byte) 2);
    }

    private boolean rightPressed() {
        return isKeyPressed((byte) 5);
    }

    private boolean okPressed() {
        return isKeyPressed((byte) 27);
    }

    private boolean backPressed() {
        return isKeyPressed((byte) 29);
    }

    private boolean firePressed() {
        return isKeyPressed((byte) 8);
    }

    /**
     * Returns 0 to bound - 1 for a positive bound: nextInt() % bound lies between -(bound - 1) and
     * bound - 1, and a negative remainder is negated. Example: -7 % 5 is -2, returned as 2. A
     * bound of 0 throws ArithmeticException from the remainder.
     */
    private static int randomInt(int bound) {
        int value;
        if ((value = random.nextInt() % bound) < 0) {
            value *= -1;
        }
        return value;
    }

    /**
     * Returns min to max - 1; randomBetween(0, 7) picks from 0 to 6.
     */
    private static int randomBetween(int min, int max) {
        return randomInt(max - min) + min;
    }

    /**
     * Clears the screen, draws the level's play field, and lays the message panel over it while
     * one is shown.
     */
    private void drawLevel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (level) {
            case 0:
                drawGameplay(g);
                if (messageShowing) {
                    drawMessage(g);
                    return;
                }
                break;
            case 1:
                drawLevel2(g);
                if (messageShowing) {
                    drawMessage(g);
                    return;
                }
                break;
            case 2:
                drawLevel3(g);
                if (messageShowing) {
                    drawMessage(g);
                    return;
                }
                break;
            case 3:
                drawFinalLevel(g);
                if (messageShowing) {
                    drawMessage(g);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Frees any previous scene first, so it can be called on each menu entry. The scene sprite
     * with its part data is loaded only for the main menu (state 4), and the info, high score and
     * text screens reached from there keep drawing it.
     */
    private void loadMenuScene() {
        unloadScene();
        if (gameState == 4) {
            sceneSprite = ResourceLoader.loadFrameSet(2048);
            sceneSprite.parts = ResourceLoader.loadData(2049);
        }
        // The entry screen draws one cursor image per entry.
        if (gameState == 23) {
            cursorImages = new Image[] {ResourceLoader.loadImage(2051), ResourceLoader.loadImage(2052)};
        }
    }

    private void loadResultImages() {
        resultTitle = ResourceLoader.loadImage(IMG_RESULT_TITLE);
        resultSubtitle = ResourceLoader.loadImage(IMG_RESULT_SUBTITLE);
    }

    private void unloadResultImages() {
        resultTitle = null;
        resultSubtitle = null;
    }

    /**
     * Releases the menu scene and cursor images so their memory is free before a level loads.
     */
    private void unloadScene() {
        cursorImages = null;
        sceneSprite = null;
    }

    /**
     * Loaded when the first menu entry is chosen, for the profile, secret and mission screens that
     * follow; unloadInfoImages releases them when those screens are left.
     */
    private void loadInfoImages() {
        secretImage = ResourceLoader.loadImage(IMG_SECRET);
        missionImage = ResourceLoader.loadImage(IMG_MISSION);
        profileImage = ResourceLoader.loadImage(IMG_PROFILE);
    }

    private void unloadInfoImages() {
        secretImage = null;
        missionImage = null;
        profileImage = null;
    }

    /**
     * Prepares the state just stored in gameState: soft-key label ids, title text and position,
     * list range and spacing, scroll reset, and images to load or release. It reads gameState, so
     * it must be called after the assignment; state 18 needs nothing and returns at once.
     */
    private void changeState() {
        switch (gameState) {
            case 0:
                ResourceLoader.loadImage(1028);
                return;
            case 1:
                // The splash resets frameTicker, which drawSplash counts up to 30, and builds the
                // menu background layers.
                splashImage = ResourceLoader.loadImage(IMG_SPLASH);
                frameTicker = 0;
                loadSprites();
                return;
            case 2:
                leftLabel = 12;
                rightLabel = 13;
                splashImage = null;
                frameTicker = 0;
                titleId = 1;
                titleY = 150;
                return;
            case 3:
                leftLabel = 9;
                rightLabel = 0;
                bannerImage = ResourceLoader.loadImage(IMG_BANNER);
                return;
            case 4:
                bannerImage = null;
                leftLabel = 0;
                rightLabel = 0;
                // restart drops any level data before loadSprites rebuilds the menu background;
                // the list covers string ids 18 to 23 and starts on entry 0 with no countdown
                // running.
                restart();
                loadSprites();
                loadMenuScene();
                firstIndex = 18;
                lastIndex = 23;
                listY = 90;
                listSpacing = 30;
                selectedIndex = 0;
                countdown = 2;
                countdownStarted = false;
                return;
            case 5:
                leftLabel = 7;
                rightLabel = 10;
                titleId = 27;
                titleY = 55;
                titleY = 150;
                listY = 134;
                listSpacing = 30;
                menuScroll = 0;
                menuScrollPos = 0;
                // Level select starts on level 0 each time it opens.
                level = 0;
                return;
            case 6:
                leftLabel = 11;
                rightLabel = 8;
                titleId = 30;
                titleY = 55;
                titleY = 150;
                menuScroll = 0;
                menuScrollPos = 0;
                return;
            case 7:
                leftLabel = 11;
                rightLabel = 8;
                titleId = 31;
                titleY = 55;
                titleY = 150;
                menuScroll = 0;
                menuScrollPos = 0;
                return;
            case 8:
                leftLabel = 15;
                rightLabel = 10;
                titleId = 20;
                titleY = 44;
                selectedIndex = 0;
                return;
            case 10:
                leftLabel = 0;
                rightLabel = 10;
                titleId = 22;
                titleY = 47;
                selectedIndex = 0;
                return;
            case 11:
                leftLabel = 0;
                rightLabel = 10;
                titleId = 21;
                titleY = 50;
                selectedIndex = 0;
                return;
            case 12:
            case 20:
                leftLabel = 12;
                rightLabel = 13;
                titleId = 2;
                titleY = 50;
                return;
            case 13:
                leftLabel = 6;
                rightLabel = 8;
                firstIndex = 32;
                lastIndex = 32;
                listY = 134;
                listSpacing = 30;
                selectedIndex = 0;
                return;
            case 14:
                leftLabel = 0;
                rightLabel = 10;
                firstIndex = 36;
                lastIndex = 37;
                listY = 134;
                titleY = 47;
                selectedIndex = 0;
                countdown = 2;
                countdownStarted = false;
                return;
            case 15:
                leftLabel = 9;
                // Name entry starts from AAAA each time it opens.
                playerNameBuffer = new StringBuffer("AAAA");
                playerName = "AAAA";
                break;
            case 16:
                leftLabel = 12;
                rightLabel = 13;
                titleId = 3;
                titleY = 150;
                return;
            case 17:
                frameTicker = 0;
                return;
            case 18:
                return;
            case 19:
                // restart runs first, so the level data is gone while result, level and
                // scoreUnits, which clearGame leaves alone, still describe the finished round.
                restart();
                loadResultImages();
                rightLabel = 8;
                // A win below level 2 shows label 11, a win on level 2 shows 9, and a loss or any
                // end of level 3 shows 14. The right label 8 stays except after a win below level
                // 3.
                if (result == 1 && level < 2) {
                    leftLabel = 11;
                    rightLabel = 0;
                } else if (result == 1 && level == 2) {
                    leftLabel = 9;
                    rightLabel = 0;
                }
                if (result != 1 && level < 3 || level == 3) {
                    leftLabel = 14;
                }
                titleY = 125;
                menuScroll = 0;
                menuScrollPos = 0;
                titleId = 29;
                loadSprites();
                // progress counts cleared levels up to 3 and is saved along with the scores. Only a
                // first win of the next uncleared level raises it.
                if (result == 1 && level == progress && progress < 3) {
                    progress++;
                }
                // Saving here writes any raised progress together with scores, rankings and coins.
                persistData(1);
                return;
            case 21:
                leftLabel = 0;
                rightLabel = 10;
                itemType = 0;
                titleY = 47;
                selectedIndex = 0;
                firstIndex = 0;
                lastIndex = 2;
                return;
            case 22:
                leftLabel = 9;
                rightLabel = 8;
                titleId = 31;
                titleY = 55;
                titleY = 150;
                menuScroll = 0;
                menuScrollPos = 0;
                return;
            case 23:
                leftLabel = 7;
                rightLabel = 8;
                restart();
                loadSprites();
                loadMenuScene();
                firstIndex = 24;
                lastIndex = 25;
                listY = 155;
                listSpacing = 30;
                selectedIndex = 0;
                countdown = 2;
                countdownStarted = false;
                return;
            default:
                break;
        }
    }

    /**
     * Builds the scrolling menu background: empty layer slots, three map sprite sets, map 10240
     * (the one setupLevel uses for level 0) and its first three screens placed in the slots.
     */
    private void loadSprites() {
        foregroundObjects = new Vector[3];
        nearObjects = new Vector[3];
        midObjects = new Vector[3];
        farObjects = new Vector[3];
        for (int i = 0; i < 3; i++) {
            foregroundObjects[i] = new Vector(0, 0);
            nearObjects[i] = new Vector(0, 0);
            midObjects[i] = new Vector(0, 0);
            farObjects[i] = new Vector(0, 0);
        }
        spriteSets = new FrameSet[3];
        for (int i = 0; i < spriteSets.length; i++) {
            spriteSets[i] = ResourceLoader.loadFrameSet(12288 + i);
            spriteSets[i].parts = ResourceLoader.loadData(12292 + i);
        }
        loadMap(10240);
        foregroundObjects[0] = spawnForeground[0];
        nearObjects[0] = spawnNear[0];
        midObjects[0] = spawnMid[0];
        farObjects[0] = spawnFar[0];
        foregroundObjects[1] = spawnForeground[1];
        nearObjects[1] = spawnNear[1];
        midObjects[1] = spawnMid[1];
        farObjects[1] = spawnFar[1];
        foregroundObjects[2] = spawnForeground[2];
        nearObjects[2] = spawnNear[2];
        midObjects[2] = spawnMid[2];
        farObjects[2] = spawnFar[2];
    }

    private void resetLevel() {
        clearGame();
    }

    /**
     * Counts 30 paints on a black screen, then moves to the splash (state 1); the transition
     * happens inside paint, not in update.
     */
    private void drawIntro(Graphics g) {
        titleY = 85;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        frameTicker++;
        if (frameTicker > 30) {
            gameState = 1;
            changeState();
        }
    }

    /**
     * Centres the splash image; after 30 paints it releases the image and moves straight to state
     * 3, the banner screen.
     */
    private void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120 - splashImage.getWidth() / 2, 160 - splashImage.getHeight() / 2, 20);
        frameTicker++;
        if (frameTicker > 30) {
            splashImage = null;
            gameState = 3;
            changeState();
        }
    }

    private void drawTitle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawText(g, stringTable.get(titleId), 180, 120, titleY, 17, (byte) 2);
        drawSoftKeys(g);
    }

    private void drawBanner(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(bannerImage, 0, 320 - bannerImage.getHeight(), 20);
        drawSoftKeys(g);
    }

    /**
     * Draws the main menu, pause or entry screen. The countdown is decremented here once per
     * paint, so the delay before a chosen action runs counts painted frames. In pause the frozen
     * play field is drawn, since drawGameplay skips its bobbing in state 13.
     */
    private void drawMenuScreen(Graphics g) {
        if (gameState == 4) {
            drawScene(g);
            if (countdownStarted && countdown > 0) {
                countdown--;
            }
            sceneSprite.drawFrame(g, selectedIndex, 0, 0, 0);
        } else if (gameState == 13) {
            drawGameplay(g);
            g.fillRect(0, 300, 240, 20);
            for (int i = 0; i <= lastIndex - firstIndex; i++) {
                if (i == selectedIndex) {
                    // In pause the selected row shows the fixed text GAME PAUSED instead of its
                    // string.
                    drawLabel(g, "GAME PAUSED", 120, listY + i * listSpacing, 17, (byte) 2);
                } else {
                    drawLabel(g, stringTable.get(firstIndex + i), 120, listY + i * listSpacing, 17, (byte) 1);
                }
            }
        }
        if (gameState == 23) {
            drawScene(g);
            if (countdownStarted && countdown > 0) {
                countdown--;
            }
            for (int i = 0; i <= lastIndex - firstIndex; i++) {
                if (i == selectedIndex) {
                    // Only the selected entry's cursor image is drawn, at that entry's row.
                    g.drawImage(cursorImages[selectedIndex], 120, listY + i * listSpacing, 17);
                }
            }
        }
        drawSoftKeys(g);
    }

    /**
     * Shared painter for text screens: background scene (except in the shop), a scene frame per
     * screen and a scrollable text block, then the soft keys.
     */
    private void drawMenu(Graphics g) {
        if (gameState != 21) {
            drawScene(g);
        }
        if (gameState == 2 || gameState == 16) {
            drawText(g, stringTable.get(titleId), 180, 120, titleY, 17, (byte) 4);
        }
        switch (gameState) {
            case 10:
                infoId = 40;
                sceneSprite.drawFrame(g, 10, 0, 0, 0);
                drawWrappedText(g, 40, 100, 150, 130);
                break;
            case 11:
                infoId = 39;
                sceneSprite.drawFrame(g, 9, 0, 0, 0);
                drawWrappedText(g, 39, 100, 150, 130);
                break;
            case 12:
                infoId = 23;
                sceneSprite.drawFrame(g, 11, 0, 0, 0);
                drawWrappedText(g, 2, 150, 180, 60);
                break;
            case 14:
                titleId = 38;
                sceneSprite.drawFrame(g, 7, 0, 0, 0);
                drawWrappedText(g, 38, 100, 150, 130);
                break;
            case 20:
                infoId = 26;
                drawText(g, stringTable.get(infoId), 180, 120, titleY - 2, 17, (byte) 2);
                drawWrappedText(g, 5, 150, 180, 60);
                break;
            default:
                break;
        }
        drawSoftKeys(g);
    }

    /**
     * Hides the left (reset) label while the level 3 score is 0. The score y is titleY - 55 + 60 +
     * 80 + 4 * itemSpacing; with titleY 44 and itemSpacing 10 that is 169.
     */
    private void drawHighScore(Graphics g) {
        if (highScores[3] <= 0) {
            leftLabel = 0;
        }
        drawScene(g);
        sceneSprite.drawFrame(g, 8, 0, 0, 0);
        drawLabel(g, "" + highScores[3], 120, titleY - 55 + 60 + 80 + 4 * itemSpacing, 17, (byte) 4);
        drawSoftKeys(g);
    }

    /**
     * Shows the round score as scoreUnits * 10 and the level's high score. The text id follows
     * result (2 gives 62, 3 gives 60, 4 gives 61) and is drawn 10 pixels lower on level 3.
     */
    private void drawResult(Graphics g) {
        drawScene(g);
        g.drawImage(resultTitle, 135, 15, 20);
        g.drawImage(resultSubtitle, 120, 90, 17);
        drawLabel(g, "Your Score : " + scoreUnits * 10, 120, 155, 17, (byte) 2);
        drawLabel(g, ": " + highScores[level], 180, 15, 20, (byte) 2);
        switch (result) {
            case 2:
                if (level == 3) {
                    drawWrappedText(g, 62, 215, 165, 200);
                    break;
                }
                drawWrappedText(g, 62, 205, 165, 200);
                break;
            case 3:
                if (level == 3) {
                    drawWrappedText(g, 60, 215, 160, 200);
                    break;
                }
                drawWrappedText(g, 60, 205, 160, 200);
                break;
            case 4:
                if (level == 3) {
                    drawWrappedText(g, 61, 215, 160, 200);
                    break;
                }
                drawWrappedText(g, 61, 205, 160, 200);
                break;
            default:
                break;
        }
        drawSoftKeys(g);
    }

    private void drawNameEntry(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int textHeight = fontSmall.stringHeight("WWWW");
        drawLabel(g, "New High Score!", 120, 160 - textHeight / 2 - 70, 17, (byte) 1);
        drawLabel(g, "Enter your Name", 120, 160 - textHeight / 2 - 50, 17, (byte) 1);
        drawLabel(g, playerName, 120, 160 - textHeight / 2 - 25, 17, (byte) 2);
        // blinkTimer runs 0 to 4, so the underline is visible in 3 of every 5 paints.
        if (blinkTimer == 4) {
            blinkTimer = 0;
        } else {
            blinkTimer++;
        }
        // blinking underline below the selected letter
        if (blinkTimer < 3) {
            g.setColor(0x00FF00);
            // The underline starts at the centred name's left edge plus the width of the letters
            // before nameCursor and is as wide as the current letter, measured in the large font
            // the name is drawn in.
            g.fillRect(120 - fontLarge.stringWidth(playerName) / 2 - 1 + fontLarge.stringWidthRange(playerName, 0, nameCursor),
                    160 + textHeight / 2 + 1 - 25, fontLarge.stringWidthRange(playerName, nameCursor, 1), 3);
        }
        drawLabel(g, "Press Up and Down Arrow", 120, 160, 17, (byte) 1);
        drawSoftKeys(g);
    }

    private void drawSecret(Graphics g) {
        drawScene(g);
        drawLabel(g, "SECRET INFO", 120, 20 - scrollY, 17, (byte) 2);
        g.drawImage(secretImage, 120, 43 - scrollY, 17);
        sceneSprite.drawFrame(g, 13, 120, 200 - scrollY, 0);
        drawWrappedText(g, 46, 215 - scrollY, 200, 90);
        drawSoftKeys(g);
    }

    /**
     * The active option is drawn in the large font and the other in the small one.
     */
    private void drawModeSelect(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (autoAim) {
            drawLabel(g, "Auto Lock", 120, 110, 17, (byte) 2);
            drawLabel(g, "Free Movement", 120, 160, 17, (byte) 1);
            return;
        }
        drawLabel(g, "Auto Lock", 120, 110, 17, (byte) 1);
        drawLabel(g, "Free Movement", 120, 160, 17, (byte) 2);
    }

    private void drawMission(Graphics g) {
        drawScene(g);
        drawLabel(g, "THE MISSION", 120, 20 - scrollY, 17, (byte) 2);
        g.drawImage(missionImage, 120, 43 - scrollY, 17);
        sceneSprite.drawFrame(g, 13, 120, 200 - scrollY, 0);
        drawWrappedText(g, 47, 215 - scrollY, 200, 90);
        drawSoftKeys(g);
    }

    private void drawProfile(Graphics g) {
        drawScene(g);
        drawLabel(g, "SHER SINGH", 120, 20 - scrollY, 17, (byte) 2);
        g.drawImage(profileImage, 120, 43 - scrollY, 17);
        sceneSprite.drawFrame(g, 13, 120, 200 - scrollY, 0);
        drawWrappedText(g, 48, 220 - scrollY, 180, 60);
        drawSoftKeys(g);
    }

    private void drawSoftKeys(Graphics g) {
        if (gameState == 18 && !messageShowing) {
            // small arrow in the corner while playing
            g.setColor(0, 255, 0);
            // Six lines from y 312 to 317 with half-widths 5 down to 0 form a small triangle
            // pointing down, centred at x 232.
            for (int i = 0; i < 6; i++) {
                g.drawLine(232 - (5 - i), 312 + i, 232 + (5 - i), 312 + i);
            }
            return;
        }
        g.setColor(0);
        // Label id 0 means no label. The left label is anchored top-left at x 5, the right one
        // top-right at x 235.
        if (leftLabel != 0) {
            drawLabel(g, stringTable.get(leftLabel), 5, 304, 20, (byte) 2);
        }
        if (rightLabel != 0) {
            drawLabel(g, stringTable.get(rightLabel), 235, 304, 24, (byte) 2);
        }
    }

    /**
     * Axis-aligned box test with inclusive edges, so boxes that only touch count as overlapping.
     * Example: (0, 0, 10, 10) and (10, 5, 1, 1) overlap because 0 + 10 >= 10. updateObjects passes
     * each aim point as a 1 by 1 box.
     */
    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1) {
            return true;
        }
        return false;
    }

    /**
     * Font number 1 small, 2 large, 3 medium, 4 tiny; any other number draws nothing.
     */
    private void drawLabel(Graphics g, String text, int x, int y, int anchor, byte font) {
        switch (font) {
            case 1:
                fontSmall.drawString(g, text, x, y, anchor);
                return;
            case 2:
                fontLarge.drawString(g, text, x, y, anchor);
                return;
            case 3:
                fontMedium.drawString(g, text, x, y, anchor);
                return;
            case 4:
                fontTiny.drawString(g, text, x, y, anchor);
                break;
            default:
                break;
        }
    }

    /**
     * Lays the text out within width, then turns the anchor into a left x from the laid-out width:
     * 17 (HCENTER | TOP) subtracts half the width, 24 (RIGHT | TOP) the full width, and other
     * anchors keep x. An unknown font number leaves the previous layout in place.
     */
    private void drawText(Graphics g, String text, int width, int x, int y, int anchor, byte font) {
        switch (font) {
            case 1:
                textRenderer.setText(fontSmall, text, width);
                break;
            case 2:
                textRenderer.setText(fontLarge, text, width);
                break;
            case 3:
                textRenderer.setText(fontMedium, text, width);
                break;
            case 4:
                textRenderer.setText(fontTiny, text, width);
                break;
            default:
                break;
        }
        textRenderer.draw(g, anchor == 17 ? x - textRenderer.width / 2 : anchor == 24 ? x - textRenderer.width : x, y, anchor);
    }

    // Draws a scrollable block of text with up/down arrows when it does not fit.
    private void drawWrappedText(Graphics g, int textId, int y, int width, int height) {
        textRenderer.setText(fontTiny, stringTable.get(textId), width);
        // While unscrolled, the block top follows y; once scrolled, update owns menuScrollPos and
        // moves it one line per step. The 3 pixel offset is taken off again when drawing.
        if (menuScroll == 0) {
            menuScrollPos = y + 3;
        }
        // The clip height is rounded down to whole lines. Example: height 130 with 12 pixel lines
        // shows 10 lines in 120 pixels; the full-screen clip is restored right after drawing.
        int clipHeight = height / textRenderer.lineHeight() * textRenderer.lineHeight();
        refresh();
        g.setClip(0, y, 240, clipHeight);
        textRenderer.draw(g, 120 - textRenderer.width / 2, menuScrollPos - 3, 17);
        g.setClip(0, 0, 240, 320);
        // These counts feed the scroll limit in update, so scrolling works from the values of the
        // last paint.
        lineCount = textRenderer.lineCount();
        visibleLines = height / textRenderer.lineHeight();
        if (lineCount > visibleLines + menuScroll) {
            g.drawImage(arrowDown, 120, y + height + 10, 24);
        }
        if (menuScroll > 0) {
            g.drawImage(arrowUp, 120, y - 20, 24);
        }
    }

    private static void log(String s) {
        System.out.println(s);
    }

    /**
     * Mode 0 loads record 0 and mode 1 saves it. The record holds four high scores, three rankings
     * and coins as ints, then progress as a byte, and both modes must keep this order. With no
     * record only progress is set; the arrays keep the zeros they were allocated with.
     */
    private void persistData(int mode) {
        if (mode == 0) {
            BaseCanvas.readBuffer = BaseCanvas.loadRecord(0);
            BaseCanvas.readPos = 0;
            if (BaseCanvas.readBuffer != null) {
                log("DATA_READ existed");
                highScores[0] = BaseCanvas.readInt();
                highScores[1] = BaseCanvas.readInt();
                highScores[2] = BaseCanvas.readInt();
                highScores[3] = BaseCanvas.readInt();
                rankings[0] = BaseCanvas.readInt();
                rankings[1] = BaseCanvas.readInt();
                rankings[2] = BaseCanvas.readInt();
                coins = BaseCanvas.readInt();
                progress = BaseCanvas.readByte();
            } else {
                log("DATA_READ created");
                progress = 0;
            }
            BaseCanvas.readBuffer = null;
            return;
        }
        if (mode == 1) {
            log("DATA_WRITE");
            // A fresh 256 byte buffer receives the fields in record order and is dropped after
            // saveRecord.
            BaseCanvas.writeBuffer = new byte[256];
            BaseCanvas.writePos = 0;
            BaseCanvas.writeInt(highScores[0]);
            BaseCanvas.writeInt(highScores[1]);
            BaseCanvas.writeInt(highScores[2]);
            BaseCanvas.writeInt(highScores[3]);
            BaseCanvas.writeInt(rankings[0]);
            BaseCanvas.writeInt(rankings[1]);
            BaseCanvas.writeInt(rankings[2]);
            BaseCanvas.writeInt(coins);
            BaseCanvas.writeByte(progress);
            BaseCanvas.saveRecord(0, BaseCanvas.writeBuffer);
            BaseCanvas.writeBuffer = null;
        }
    }

    /**
     * Drops references to level layers, enemies, sprites and the second shooter so they can be
     * collected, and resets side flags, clip counts and cursor. Score, health, coins, reserves,
     * side and result are left for setupLevel or the result screen.
     */
    private void clearGame() {
        sceneY = 320;
        foregroundObjects = null;
        nearObjects = null;
        midObjects = null;
        farObjects = null;
        effects = null;
        collidables = null;
        enemies = null;
        spriteSets = null;
        overlaySprite = null;
        playerRig = null;
        crosshairRig = null;
        enemySprite = null;
        weaponSprite = null;
        weaponRig = null;
        hudSprite = null;
        aimPoints = null;
        partner = null;
        spawnForeground = null;
        spawnNear = null;
        spawnMid = null;
        spawnFar = null;
        spawnMarkers = null;
        markedToken = 0;
        scrollSegment = 0;
        aimPoints = null;
        firedSide0 = false;
        firedSide1 = false;
        cursorX = 0;
        cursorY = 0;
        partner = null;
        spawnBase = 0;
        lastHitType = 0;
        screenCursor = 0;
        firedSide0 = false;
        firedSide1 = false;
        emptySide0 = false;
        emptySide1 = false;
        reloadingSide0 = false;
        reloadingSide1 = false;
        ammoSide0 = 0;
        ammoSide1 = 0;
        screenCount = 0;
        showHint = false;
        hintVisible = false;
        outOfAmmo0 = false;
        outOfAmmo1 = false;
        isFiring = false;
    }

    // Loads the level in steps spread over several loading frames.
    private void setupLevel() {
        // sceneY is set back on each loading step. Steps: at frameTicker 10 all level data is
        // dropped, at 20 layers, sprites, map, enemies and the second shooter are built, and at 30
        // ammo, health, score and the opening message are set; devMode runs all three in one call.
        sceneY = 320;
        if (frameTicker == 10 || devMode) {
            restart();
            resetLevel();
        }
        if (frameTicker == 20 || devMode) {
            bonusCount = 0;
            sceneY = 320;
            // Actor receives a new Random for each level.
            Actor.random = new Random();
            foregroundObjects = new Vector[3];
            nearObjects = new Vector[3];
            midObjects = new Vector[3];
            farObjects = new Vector[3];
            collidables = new Vector[3];
            for (int i = 0; i < 3; i++) {
                foregroundObjects[i] = new Vector(0, 0);
                nearObjects[i] = new Vector(0, 0);
                midObjects[i] = new Vector(0, 0);
                farObjects[i] = new Vector(0, 0);
                collidables[i] = new Vector(0, 0);
            }
            effects = new Vector(0, 0);
            enemies = new Vector(0, 0);
            new Vector(0, 0);
            spriteSets = new FrameSet[4];
            for (int i = 0; i < spriteSets.length; i++) {
                spriteSets[i] = ResourceLoader.loadFrameSet(12288 + i);
                spriteSets[i].parts = ResourceLoader.loadData(12292 + i);
            }
            overlaySprite = ResourceLoader.loadFrameSet(11266);
            overlaySprite.parts = ResourceLoader.loadData(11269);
            playerRig = new Sprite(overlaySprite);
            playerRig.setFrame(1);
            crosshairRig = new Sprite(overlaySprite);
            crosshairRig.setFrame(5);
            enemySprite = ResourceLoader.loadFrameSet(11265);
            enemySprite.parts = ResourceLoader.loadData(11268);
            weaponSprite = ResourceLoader.loadFrameSet(11264);
            weaponSprite.parts = ResourceLoader.loadData(11267);
            weaponRig = new Sprite(weaponSprite);
            weaponRig.setFrame(10);
            hudSprite = ResourceLoader.loadFrameSet(7168);
            hudSprite.parts = ResourceLoader.loadData(7169);
            cursorX = 120;
            cursorY = 160;
            hudX = 33;
            hudY = 295;
            side = 0;
            controlMode = 0;
            fireMode = 0;
            spawnBase = 0;
            // The map follows the level; controlMode set here is overridden on each tick by
            // updateWeapons.
            if (level == 0) {
                loadMap(10240);
                controlMode = 0;
            } else if (level == 1) {
                loadMap(10241);
                controlMode = 1;
            } else if (level == 2) {
                loadMap(10242);
                controlMode = 1;
            } else if (level == 3) {
                loadMap(10243);
                controlMode = 1;
            }
            // One enemy per depth row starts just off the left edge at x -20, with tokens
            // spawnBase + 1 to spawnBase + 4; scrollSegment starts at the first token and
            // screenLast records the last. Example: spawnBase 2 gives tokens 3 to 6.
            spawnEnemy(-20, (byte) 0, (byte) (spawnBase + 1));
            spawnEnemy(-20, (byte) 1, (byte) (spawnBase + 2));
            spawnEnemy(-20, (byte) 2, (byte) (spawnBase + 3));
            spawnEnemy(-20, (byte) 3, (byte) (spawnBase + 4));
            screenLast = spawnBase + 4;
            scrollSegment = spawnBase + 1;
            Actor.spawnX = 120;
            Actor.spawnY = 170;
            // aimPoints must exist before the second shooter is created; its rest point is
            // Actor.spawnX and Actor.spawnY.
            aimPoints = new int[1][4];
            aimPoints[0][0] = Actor.spawnX;
            aimPoints[0][1] = Actor.spawnY;
            partner = new GameLogic(this);
            // The first three map screens fill the slots, so the map needs at least three screens.
            foregroundObjects[0] = spawnForeground[0];
            nearObjects[0] = spawnNear[0];
            midObjects[0] = spawnMid[0];
            farObjects[0] = spawnFar[0];
            collidables[0] = spawnMarkers[0];
            foregroundObjects[1] = spawnForeground[1];
            nearObjects[1] = spawnNear[1];
            midObjects[1] = spawnMid[1];
            farObjects[1] = spawnFar[1];
            collidables[1] = spawnMarkers[1];
            foregroundObjects[2] = spawnForeground[2];
            nearObjects[2] = spawnNear[2];
            midObjects[2] = spawnMid[2];
            farObjects[2] = spawnFar[2];
            collidables[2] = spawnMarkers[2];
        }
        if (frameTicker == 30 || devMode) {
            hitLayers = new boolean[4];
            hitLayersAlt = new boolean[4];
            // Level 0 gives side 0 a clip of 2 with 30 in reserve; later levels give it a clip of
            // 30 with 90 in reserve. Side 1 has a clip of 6 with 30 in reserve on every level.
            if (level == 0) {
                clipSize1 = 6;
                clipSize0 = 2;
                reserveAmmo1 = 30;
                reserveAmmo0 = 30;
            }
            if (level == 1) {
                clipSize1 = 6;
                clipSize0 = 30;
                reserveAmmo1 = 30;
                reserveAmmo0 = 90;
            }
            if (level == 2) {
                clipSize1 = 6;
                clipSize0 = 30;
                reserveAmmo1 = 30;
                reserveAmmo0 = 90;
            }
            if (level == 3) {
                clipSize1 = 6;
                clipSize0 = 30;
                reserveAmmo1 = 30;
                reserveAmmo0 = 90;
            }
            // The win target is the level's first star threshold, and both clips start full.
            targetCount = Entity.STAR_THRESHOLDS[level][0];
            healthSide0 = 100;
            healthSide1 = 100;
            ammoSide0 = clipSize0;
            ammoSide1 = clipSize1;
            scoreUnits = 0;
            coins = 0;
            // Each level opens with its own message: 49 for level 0, which pages on until 55, and
            // the single pages 57, 58 and 65 for levels 1 to 3.
            if (level == 0) {
                messageId = 49;
                messageShowing = true;
                return;
            }
            if (level == 1) {
                messageId = 57;
                messageShowing = true;
                return;
            }
            if (level == 2) {
                messageId = 58;
                messageShowing = true;
                return;
            }
            if (level == 3) {
                messageId = 65;
                messageShowing = true;
            }
        }
    }

    /**
     * Turns pointer and keys into shots for the active side. A shot needs that side's firedSide,
     * emptySide and reloading flags clear and the crosshair animation (playerRig) finished or on
     * frame 1. controlMode 0 spends a round per shot; controlMode 1 toggles automatic fire
     * instead.
     */
    private void updateShooting() {
        // With autoAim only pointer state 1 fires; without it states 1 and 2 fire and drag the
        // cursor, and state 3 stops firing.
        if (pointerState == 1 && autoAim || (pointerState == 1 || pointerState == 2) && !autoAim) {
            cursorX = pointerX;
            cursorY = pointerY;
            if (!firedSide0 && side == 0 && !emptySide0 && !reloadingSide0 && (!onTarget || playerRig.frameIndex == 1)) {
                if (controlMode == 0 && ammoSide0 > 0) {
                    isFiring = true;
                    ammoSide0--;
                } else if (controlMode == 1) {
                    isFiring = !isFiring;
                }
            } else if (!firedSide1 && side == 1 && !emptySide1 && !reloadingSide1 && (!onTarget || playerRig.frameIndex == 1)
                    && fireMode == 0 && ammoSide1 > 0) {
                isFiring = true;
                ammoSide1--;
            }
        } else if (pointerState == 3 && !autoAim) {
            isFiring = false;
        }
        // The active side's reload flag lasts one tick unless the reload key sets it again below
        // or updateWeapons sets it while the side is out of ammo.
        if (side == 0) {
            reloadingSide0 = false;
        } else if (side == 1) {
            reloadingSide1 = false;
        }
        if (switchPressed()) {
            switchPending = true;
            requestRepaint();
        }
        // The fire key shoots at the pointer position like a tap, but not while the active side is
        // out of ammo.
        if (fireOrSelectPressed() && (side == 0 && !outOfAmmo0 || side == 1 && !outOfAmmo1)) {
            cursorX = pointerX;
            cursorY = pointerY;
            if (!firedSide0 && side == 0 && !emptySide0 && !reloadingSide0 && (!onTarget || playerRig.frameIndex == 1)) {
                if (controlMode == 0 && ammoSide0 > 0) {
                    isFiring = true;
                    ammoSide0--;
                } else if (controlMode == 1) {
                    isFiring = !isFiring;
                }
            } else if (!firedSide1 && side == 1 && !emptySide1 && !reloadingSide1 && (!onTarget || playerRig.frameIndex == 1)
                    && fireMode == 0 && ammoSide1 > 0) {
                isFiring = true;
                ammoSide1--;
            }
            requestRepaint();
        }
        if (reloadPressed()) {
            if (side == 0) {
                reloadingSide0 = true;
                return;
            }
            if (side == 1) {
                reloadingSide1 = true;
            }
        }
    }

    /**
     * One tick of play: scroll and swap screens, test cover against both aim points, move and
     * shoot enemies, run the second shooter's lock-on, collect coins, then weapons and the
     * partner. The round-end check on a screen change runs first, so a finished round stops before
     * any other update.
     */
    private void updateObjects() {
        try {
            // Starting from 0, scrollPixels reaches 640 after 64 ticks, and the next tick swaps in
            // a new screen taken from Entity.SCREEN_ORDER at screenCursor.
            if (scrollPixels >= 640) {
                scrollPixels -= 640;
                int screen = Entity.SCREEN_ORDER[screenCursor];
                screenCursor++;
                // Screens 10 to 13 in level 1 and 16 to 19 in levels 2 and 3 are bonus screens.
                if ((screen != 10 && screen != 11 && screen != 12 && screen != 13 || level != 1)
                        && (screen != 16 && screen != 17 && screen != 18 && screen != 19 || level != 2 && level != 3)) {
                    bonusRound = false;
                } else {
                    bonusRound = true;
                }
                // bonus screens are replaced by a random ordinary one
                while (bonusRound) {
                    log("Done. Timepass: " + screenCursor);
                    if (((screen = randomBetween(0, screenCount - 1)) != 10 && screen != 11 && screen != 12 && screen != 13 || level != 1)
                            && (screen != 16 && screen != 17 && screen != 18 && screen != 19 || level != 2 && level != 3)) {
                        bonusRound = false;
                        continue;
                    }
                    bonusRound = true;
                }
                // The round ends on a screen change when levels 0 or 1 have used all screens, when
                // the level is 2, or when both sides are out of ammo and coins cannot pay for side
                // 1 ammunition (ITEM_PRICES[1]). Level 3 wraps to its first screen instead.
                if (screenCursor >= screenCount && level != 3 && level != 2 || level == 2
                        || outOfAmmo0 && outOfAmmo1 && coins < Entity.ITEM_PRICES[1]) {
                    // Only levels 0 and 1 can be won by reaching targetCount. Result 4 needs both
                    // sides out of ammo and coins below the health price (ITEM_PRICES[0]);
                    // anything else is result 2.
                    if (scoreUnits >= targetCount && level != 2 && level != 3) {
                        result = 1;
                    } else if (outOfAmmo0 && outOfAmmo1 && coins < Entity.ITEM_PRICES[0]) {
                        result = 4;
                    } else {
                        result = 2;
                    }
                    // A new best also sets the star ranking of levels 0 to 2 from the level's
                    // thresholds. Example with thresholds 20, 30 and 40: 15 kills give 0 stars, 35
                    // give 2, 45 give 3.
                    if (scoreUnits * 10 > highScores[level]) {
                        highScores[level] = scoreUnits * 10;
                        if (level != 3) {
                            rankings[level] = scoreUnits < Entity.STAR_THRESHOLDS[level][0] ? 0
                                    : scoreUnits < Entity.STAR_THRESHOLDS[level][1] ? 1
                                    : scoreUnits < Entity.STAR_THRESHOLDS[level][2] ? 2 : 3;
                        }
                    }
                    gameState = 19;
                    changeState();
                    return;
                }
                if (screenCursor >= screenCount && level == 3) {
                    screen = 0;
                    screenCursor = 0;
                }
                // Slots shift left: the old left screen drops out and the chosen map screen enters
                // on the right.
                foregroundObjects[0] = foregroundObjects[1];
                nearObjects[0] = nearObjects[1];
                midObjects[0] = midObjects[1];
                farObjects[0] = farObjects[1];
                collidables[0] = collidables[1];
                foregroundObjects[1] = foregroundObjects[2];
                nearObjects[1] = nearObjects[2];
                midObjects[1] = midObjects[2];
                farObjects[1] = farObjects[2];
                collidables[1] = collidables[2];
                foregroundObjects[2] = spawnForeground[screen];
                nearObjects[2] = spawnNear[screen];
                midObjects[2] = spawnMid[screen];
                farObjects[2] = spawnFar[screen];
                collidables[2] = spawnMarkers[screen];
            } else {
                scrollPixels += 10;
            }
            // The return of Sprite.advance is kept as onTarget. It holds back shots in
            // updateShooting and segment steps in advanceSegment.
            onTarget = playerRig.advance(frameTime);
            boolean crosshairBusy = crosshairRig.advance(frameTime);
            // When cover-hit animation 6 or 7 has ended, the crosshair returns to animation 5.
            if (!onTarget && (playerRig.frameIndex == 6 || playerRig.frameIndex == 7)) {
                playerRig.setFrame(5);
            }
            // When crosshair animation 3 finishes, the lock-on is complete. When animation 4
            // finishes, the other side's aim point returns to the spawn point.
            if (!crosshairBusy) {
                if (crosshairRig.frameIndex == 3) {
                    lockedOn = true;
                    lockingOn = false;
                } else if (crosshairRig.frameIndex == 4) {
                    aimPoints[0][0] = Actor.spawnX;
                    aimPoints[0][1] = Actor.spawnY;
                    aimPoints[0][3] = 0;
                    aimPoints[0][2] = 0;
                    partnerShooting = false;
                    lockedOn = false;
                    crosshairRig.setFrame(5);
                }
            }
            // Cover results are rebuilt each tick from the current scroll and aim points.
            for (int i = 0; i < hitLayers.length; i++) {
                hitLayers[i] = false;
                hitLayersAlt[i] = false;
            }
            int insetX = 0;
            int insetY = 0;
            // Marker x scrolls with its layer's parallax: rows 0 and 1 at full scroll, row 2 at 80
            // percent, row 3 at 70 percent, matching the layers their objects are painted on.
            // Insets shrink the box per cover kind. Example: a kind 5 row 2 marker at x 300 in
            // slot 1 with scrollPixels 100 gives 300 - 80 - 10 = 210.
            for (int t = 0; t < 3; t++) {
                for (int j = 0; j < collidables[t].size(); j++) {
                    int screenX = 0;
                    if (((Actor) collidables[t].elementAt(j)).row != 1 && ((Actor) collidables[t].elementAt(j)).row != 0) {
                        if (((Actor) collidables[t].elementAt(j)).row == 2) {
                            int offset;
                            if (((Actor) collidables[t].elementAt(j)).kind == 6) {
                                insetX = 50;
                                insetY = 0;
                                offset = 0;
                            } else {
                                insetX = 35;
                                insetY = 0;
                                offset = -10;
                            }
                            screenX = ((Actor) collidables[t].elementAt(j)).x - (scrollPixels - 640 * (t - 1)) * 80 / 100 + offset;
                        } else if (((Actor) collidables[t].elementAt(j)).row == 3) {
                            int offset;
                            if (((Actor) collidables[t].elementAt(j)).kind == 6) {
                                insetX = 10;
                                insetY = -10;
                                offset = -20;
                            } else {
                                insetX = 35;
                                insetY = 0;
                                offset = -10;
                            }
                            screenX = ((Actor) collidables[t].elementAt(j)).x - (scrollPixels - 640 * (t - 1)) * 70 / 100 + offset;
                        }
                    } else {
                        int offset;
                        if (((Actor) collidables[t].elementAt(j)).kind == 6) {
                            insetX = 154;
                            insetY = 10;
                            offset = 0;
                        } else {
                            insetX = 35;
                            insetY = 0;
                            offset = -10;
                        }
                        screenX = ((Actor) collidables[t].elementAt(j)).x - (scrollPixels - 640 * (t - 1)) + offset;
                    }
                    int screenY = ((Actor) collidables[t].elementAt(j)).y;
                    short width = ((Actor) collidables[t].elementAt(j)).width;
                    short height = ((Actor) collidables[t].elementAt(j)).height;
                    // Only markers between x -120 and 240 are tested, and a row that is already
                    // hit is not tested again.
                    if (screenX + width > -120 && screenX - width < 240) {
                        if (!hitLayers[((Actor) collidables[t].elementAt(j)).row]) {
                            // x is the marker's centre and y its bottom: the box spans width - 2 *
                            // insetX from screenX - width / 2 + insetX, and height - insetY from
                            // screenY - height + insetY.
                            hitLayers[((Actor) collidables[t].elementAt(j)).row] = overlaps(screenX - width / 2 + insetX,
                                    screenY - height + insetY, width - 2 * insetX, height - insetY, cursorX, cursorY, 1, 1);
                            // lastHitType takes the kind of each marker tested while its row is
                            // still unhit, so the value can come from a later row than the one
                            // that was hit.
                            lastHitType = ((Actor) collidables[t].elementAt(j)).kind;
                            if (scrollSegment == 0 && ((Actor) collidables[t].elementAt(j)).row == 1) {
                                advanceSegment();
                            }
                        }
                        if (!hitLayersAlt[((Actor) collidables[t].elementAt(j)).row]) {
                            hitLayersAlt[((Actor) collidables[t].elementAt(j)).row] = overlaps(screenX - width / 2 + insetX,
                                    screenY - height + insetY, width - 2 * insetX, height - insetY,
                                    GameLogic.targetX, GameLogic.targetY, 1, 1);
                        }
                    }
                }
            }
            // a cover hit on a nearer layer also covers the layers behind it
            if (hitLayers[2]) {
                hitLayers[3] = true;
            }
            if (hitLayers[1]) {
                hitLayers[2] = true;
            }
            if (hitLayersAlt[2]) {
                hitLayersAlt[3] = true;
            }
            if (hitLayersAlt[1]) {
                hitLayersAlt[2] = true;
            }
            // The pairs repeat because the first pass checks layer 2 before layer 1 has set it.
            // This second pass carries a layer 1 hit through to layer 3.
            if (hitLayers[2]) {
                hitLayers[3] = true;
            }
            if (hitLayers[1]) {
                hitLayers[2] = true;
            }
            if (hitLayersAlt[2]) {
                hitLayersAlt[3] = true;
            }
            // Each enemy updates first; its new position and part offsets from this tick are then
            // used for both shooters' tests.
            for (int i = 0; i < enemies.size(); i++) {
                ((Actor) enemies.elementAt(i)).update();
                short enemyX = ((Actor) enemies.elementAt(i)).x;
                short enemyY = ((Actor) enemies.elementAt(i)).y;
                int token = ((Actor) enemies.elementAt(i)).token;
                byte state = ((Actor) enemies.elementAt(i)).stage;
                byte layer = ((Actor) enemies.elementAt(i)).row;
                int offsetY = ((Actor) enemies.elementAt(i)).legAnim.getPartY(0);
                int offsetX = ((Actor) enemies.elementAt(i)).legAnim.getPartX(0);
                int enemyWidth = ((Actor) enemies.elementAt(i)).bodyAnim.getWidth(0);
                int enemyHeight = ((Actor) enemies.elementAt(i)).bodyAnim.getHeight(0);
                boolean removed = false;
                // An enemy past x 240 is replaced by a new one at x -80 with the same row and
                // token; i is stepped back so the enemy moved into slot i is not skipped.
                if (enemyX > 240) {
                    if (!bonusRound || layer == 0) {
                        spawnEnemy(-80, layer, (byte) token);
                    }
                    enemies.removeElementAt(i);
                    i--;
                    removed = true;
                }
                if (!removed && enemyX > -80 && enemyX <= 280 && enemyY > 0 && enemyY <= 320) {
                    short posX = ((Actor) enemies.elementAt(i)).x;
                    short posY = ((Actor) enemies.elementAt(i)).y;
                    // A player kill needs firing, no cover on the enemy's row, the enemy not
                    // already at stage 1 and no hint. The hit box is the enemy's body widened by
                    // 30 pixels sideways and 10 up and down. The kill spawns a coin at the cursor,
                    // snaps the cursor onto the enemy and leaves the enemy loop, so one tick kills
                    // at most one enemy this way.
                    if (isFiring && !hitLayers[layer] && ((Actor) enemies.elementAt(i)).stage != 1 && !showHint) {
                        if (cursorX > posX - 30 && cursorX < posX + enemyWidth + 30 && cursorY < posY + 10 && cursorY > posY - enemyHeight - 10) {
                            ((Actor) enemies.elementAt(i)).stage = 1;
                            effects.addElement(new Actor(hudSprite.getFrame(12), (short) cursorX, (short) cursorY));
                            cursorX = posX + offsetX + 5;
                            cursorY = posY + offsetY + 5;
                            playerRig.setFrame(4);
                            if (scoreUnits < 500) {
                                scoreUnits++;
                            }
                            if (markedToken == token) {
                                markedToken = 0;
                            }
                            advanceSegment();
                            break;
                        }
                    } else if (isFiring && hitLayers[layer] && !showHint && (cursorX > posX + offsetX && cursorX < posX + offsetX + 15
                            && cursorY < posY - 20 && cursorY > posY + offsetY && autoAim
                            || !autoAim && cursorX > posX && cursorX < posX + enemyWidth && cursorY < posY && cursorY > posY - enemyHeight)) {
                        // A shot at an enemy behind cover plays the cover-hit animation: 6 for
                        // cover kind 6, 7 for kind 5.
                        if (lastHitType == 6) {
                            playerRig.setFrame(6);
                        }
                        if (lastHitType == 5) {
                            playerRig.setFrame(7);
                        }
                    }
                    // While locking or locked, the second shooter's target follows its chosen
                    // enemy; once that enemy is dead it returns to the rest point and drops the
                    // lock.
                    if ((lockingOn || lockedOn) && token == aimPoints[0][3] && layer != 3) {
                        GameLogic.targetX = posX + offsetX + 10;
                        GameLogic.targetY = posY + offsetY + 5;
                        if (state == 1) {
                            aimPoints[0][0] = Actor.spawnX;
                            aimPoints[0][1] = Actor.spawnY;
                            aimPoints[0][3] = 0;
                            aimPoints[0][2] = 0;
                            partnerShooting = false;
                            lockedOn = false;
                            lockingOn = false;
                            crosshairRig.setFrame(5);
                        }
                    }
                    // The other side fires only while its own weapon is not emptied, and only at
                    // live enemies not behind cover from its own aim point. It locks on first; on
                    // a later frame, once locked on, it kills and spends one round of its own
                    // weapon.
                    if ((side == 0 && !emptySide1 || side == 1 && !emptySide0) && state != 1 && !hitLayersAlt[layer]
                            && GameLogic.targetX > posX + offsetX && GameLogic.targetX < posX + offsetX + 15
                            && GameLogic.targetY < posY - 20 && GameLogic.targetY > posY + offsetY - 5) {
                        if (!lockingOn && !lockedOn) {
                            crosshairRig.setFrame(3);
                            lockingOn = true;
                            aimPoints[0][3] = token;
                        }
                        // The kill spends from the clip of the side the player is not using:
                        // ammoSide0 when side is 1, ammoSide1 when side is 0.
                        if (lockedOn && ((Actor) enemies.elementAt(i)).stage != 1 && (side != 0 && ammoSide0 > 0 || side == 0 && ammoSide1 > 0)) {
                            lockedOn = false;
                            crosshairRig.setFrame(4);
                            partnerShooting = true;
                            ((Actor) enemies.elementAt(i)).stage = 1;
                            effects.addElement(new Actor(hudSprite.getFrame(12), (short) GameLogic.targetX, (short) GameLogic.targetY));
                            if (scoreUnits < 500) {
                                scoreUnits++;
                                bonusCount++;
                            }
                            if (markedToken == token) {
                                markedToken = 0;
                            }
                            if (side != 0) {
                                ammoSide0--;
                            } else {
                                ammoSide1--;
                            }
                        }
                    }
                }
            }
            // coins flying into the counter at the top
            for (int i = 0; i < effects.size(); i++) {
                ((Actor) effects.elementAt(i)).move();
                // Coins are counted once an effect enters the 40 by 40 box at x 207 to 247 and y 0
                // to 40, where drawHud places the coin counter icon at 227, 20.
                if (((Actor) effects.elementAt(i)).x <= 247 && ((Actor) effects.elementAt(i)).x >= 207 && ((Actor) effects.elementAt(i)).y >= 0
                        && ((Actor) effects.elementAt(i)).y <= 40) {
                    effects.removeElementAt(i);
                    coins++;
                    i--;
                }
            }
            // updateWeapons can end the round through changeState(19), which sets partner to null;
            // the result check then returns before partner is used.
            updateWeapons();
            if (result != 0) {
                return;
            }
            partner.update();
            // Single shots last one tick; only side 0 in automatic mode keeps isFiring across
            // ticks.
            if (side != 0 || controlMode != 1) {
                isFiring = false;
            }
            // The swap comes after this tick's tests, so they all used the same side.
            if (switchPending) {
                swapSide();
                return;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Steps scrollSegment through tokens spawnBase + 1 to screenLast and back, unless the
     * crosshair is still playing animation 4. Example: spawnBase 0 and screenLast 4 give 1, 2, 3,
     * 4, 1. A value below spawnBase jumps to the first token, and in a bonus round it resets there
     * too.
     */
    private void advanceSegment() {
        if (!onTarget || playerRig.frameIndex != 4) {
            if (!bonusRound) {
                if (scrollSegment < spawnBase) {
                    scrollSegment = spawnBase + 1;
                    return;
                }
                if (scrollSegment < screenLast) {
                    scrollSegment++;
                    return;
                }
                scrollSegment = spawnBase + 1;
                return;
            }
            if (bonusRound) {
                scrollSegment = spawnBase + 1;
            }
        }
    }

    /**
     * Each depth row has a fixed ground line: row 0 at y 270, 1 at 210, 2 at 170, 3 at 140, so
     * deeper rows stand higher on screen; any other row gets y 0. spawnedCount counts every call.
     */
    private void spawnEnemy(int x, byte row, byte token) {
        int y = 0;
        if (row == 0) {
            y = 270;
        } else if (row == 1) {
            y = 210;
        } else if (row == 2) {
            y = 170;
        } else if (row == 3) {
            y = 140;
        }
        enemies.addElement(new Actor((byte) 1, row, enemySprite, (short) x, (short) y, token));
        spawnedCount++;
    }

    /**
     * Gives control to the other shooter: mirrors the HUD and partner positions between x 33 and
     * 200, resets the animations, and swaps the cursor with GameLogic's target so each shooter
     * keeps its own aim point. Side 1 turns autoAim on; updateWeapons sets it again for side 0 on
     * the next tick.
     */
    private void swapSide() {
        side = side == 1 ? 0 : 1;
        if (side == 1) {
            Actor.spawnX = 120;
            playerRig.setFrame(1);
            crosshairRig.setFrame(3);
            weaponRig.setFrame(15);
            partner.sprite.setFrame(3);
            autoAim = true;
            hudX = 200;
            hudY = 295;
            GameLogic.spriteX = 33;
            GameLogic.spriteY = 295;
        } else {
            Actor.spawnX = 120;
            playerRig.setFrame(1);
            crosshairRig.setFrame(3);
            partner.sprite.setFrame(15);
            weaponRig.setFrame(3);
            hudX = 33;
            hudY = 295;
            GameLogic.spriteX = 200;
            GameLogic.spriteY = 295;
        }
        aimPoints[0][0] = Actor.spawnX;
        aimPoints[0][1] = Actor.spawnY;
        int oldX = cursorX;
        int oldY = cursorY;
        cursorX = GameLogic.targetX;
        cursorY = GameLogic.targetY;
        GameLogic.targetX = oldX;
        GameLogic.targetY = oldY;
        switchPending = false;
        requestRepaint();
        firedSide0 = false;
        firedSide1 = false;
    }

    /**
     * Per-tick weapon logic: keeps the cursor on screen, level 3 refills, out-of-ammo detection,
     * recoil and control mode, then chooses the active weapon animation from state and cursor
     * column. When a shooter is dead and a death animation has passed part 4, the round ends with
     * result 3.
     */
    private void updateWeapons() {
        if (cursorX > 240 || cursorX < 0) {
            cursorX = 120;
        }
        if (cursorY > 320 || cursorY < 0) {
            cursorY = 160;
        }
        // Level 3 restores both healths when the score equals an entry of
        // Entity.HEALTH_REFILL_SCORES, and resets the reserves to 90 and 30 on each tick.
        if (level == 3) {
            for (int i = 0; i < Entity.HEALTH_REFILL_SCORES.length; i++) {
                if (scoreUnits == Entity.HEALTH_REFILL_SCORES[i]) {
                    healthSide0 = 100;
                    healthSide1 = 100;
                }
            }
            reserveAmmo0 = 90;
            reserveAmmo1 = 30;
        }
        // Out of ammo turns on once both clip and reserve are empty, showing message 59 only on
        // that change; it turns off as soon as either holds rounds again.
        if (reserveAmmo0 <= 0 && ammoSide0 <= 0 && !outOfAmmo0) {
            messageId = 59;
            messageShowing = true;
            outOfAmmo0 = true;
        } else if (reserveAmmo0 > 0 || ammoSide0 > 0) {
            outOfAmmo0 = false;
        }
        if (reserveAmmo1 <= 0 && ammoSide1 <= 0 && !outOfAmmo1) {
            outOfAmmo1 = true;
            messageId = 59;
            messageShowing = true;
        } else if (reserveAmmo1 > 0 || ammoSide1 > 0) {
            outOfAmmo1 = false;
        }
        animFrame = !animFrame;
        // recoil shake while firing the automatic weapon
        if (side == 0 && controlMode == 1 && isFiring) {
            if (animFrame) {
                cursorX += 3;
                cursorY -= 3;
            } else {
                cursorX -= 3;
                cursorY += 3;
            }
        }
        // Level 0 and side 1 use single shots with autoAim; side 0 in later levels uses automatic
        // fire with free aim.
        if (level != 0 && side == 0) {
            autoAim = false;
            controlMode = 1;
        } else {
            autoAim = true;
            controlMode = 0;
        }
        // Animations run while both shooters have health, or, once one has none, until a rig's
        // death animation (9 or 30) passes part 4; then the code below ends the round.
        if (healthSide0 > 0 && healthSide1 > 0
                || (weaponRig.frameIndex != 9 || weaponRig.partIndex <= 4) && (weaponRig.frameIndex != 30 || weaponRig.partIndex <= 4)
                && (partner.sprite.frameIndex != 9 || partner.sprite.partIndex <= 4)
                && (partner.sprite.frameIndex != 30 || partner.sprite.partIndex <= 4)) {
            boolean busy = weaponRig.advance(frameTime);
            short anim = weaponRig.frameIndex;
            // The end of a hit animation clears firedSide for the active side.
            if (side == 0 && !busy && (anim == 7 || anim == 8 || anim == 44 || anim == 45)) {
                firedSide0 = false;
            } else if (side == 1 && !busy && (anim == 28 || anim == 29)) {
                firedSide1 = false;
            }
            // A finished reload animation (11 for side 1, 6 or 33 for side 0) clears the empty
            // flag and refills the clip only if it is empty and the reserve holds a full clip.
            // Example: clip size 30, reserve 90, clip empty gives 30 in the clip and 60 left; with
            // a reserve of 20 nothing is loaded.
            if (!busy) {
                if (anim == 11) {
                    emptySide1 = false;
                    if (reserveAmmo1 >= clipSize1 && ammoSide1 <= 0) {
                        ammoSide1 = clipSize1;
                        reserveAmmo1 -= clipSize1;
                    }
                } else if (anim == 6 || anim == 33) {
                    emptySide0 = false;
                    if (reserveAmmo0 >= clipSize0 && ammoSide0 <= 0) {
                        ammoSide0 = clipSize0;
                        reserveAmmo0 -= clipSize0;
                    }
                }
                if (!busy) {
                    // For side 0 the first matching case wins: firedSide0, then zero health,
                    // reload, empty clip, then the aim animation for the cursor column.
                    if (side == 0 && !outOfAmmo0) {
                        if (firedSide0) {
                            if (controlMode == 0) {
                                if (anim != 7) {
                                    weaponRig.setFrame(7);
                                    // Health falls by 3, or by 6 once if usedBonus0 is set.
                                    healthSide0 -= usedBonus0 ? 6 : 3;
                                    usedBonus0 = false;
                                }
                            } else if (controlMode == 1) {
                                if (anim != 44) {
                                    weaponRig.setFrame(44);
                                    healthSide0 -= usedBonus0 ? 6 : 3;
                                    usedBonus0 = false;
                                }
                                isFiring = false;
                            }
                        } else if (healthSide0 <= 0) {
                            if (anim != 9) {
                                weaponRig.setFrame(9);
                            }
                            isFiring = false;
                        } else if (reloadingSide0) {
                            if (controlMode == 0) {
                                if (anim != 0) {
                                    weaponRig.setFrame(0);
                                }
                            } else if (controlMode == 1) {
                                if (anim != 32) {
                                    weaponRig.setFrame(32);
                                }
                                isFiring = false;
                            }
                        } else if (ammoSide0 <= 0) {
                            if (controlMode == 0) {
                                if (anim != 6) {
                                    weaponRig.setFrame(6);
                                    emptySide0 = true;
                                }
                            } else if (controlMode == 1 && anim != 33) {
                                weaponRig.setFrame(33);
                                emptySide0 = true;
                                isFiring = false;
                            }
                        } else if (cursorX > 186) {
                            if (controlMode == 0) {
                                if (isFiring) {
                                    if (anim != 17) {
                                        weaponRig.setFrame(17);
                                    }
                                } else if (anim != 1) {
                                    weaponRig.setFrame(1);
                                }
                            } else if (controlMode == 1) {
                                if (isFiring) {
                                    if (anim != 39 || !busy) {
                                        weaponRig.setFrame(39);
                                        ammoSide0--;
                                    }
                                } else if (anim != 34) {
                                    weaponRig.setFrame(34);
                                }
                            }
                        } else if (cursorX > 153) {
                            if (controlMode == 0) {
                                if (isFiring) {
                                    if (anim != 18) {
                                        weaponRig.setFrame(18);
                                    }
                                } else if (anim != 2) {
                                    weaponRig.setFrame(2);
                                }
                            } else if (controlMode == 1) {
                                if (isFiring) {
                                    if (anim != 40 || !busy) {
                                        weaponRig.setFrame(40);
                                        ammoSide0--;
                                    }
                                } else if (anim != 35) {
                                    weaponRig.setFrame(35);
                                }
                            }
                        } else if (cursorX > 120) {
                            if (controlMode == 0) {
                                if (isFiring) {
                                    if (anim != 19) {
                                        weaponRig.setFrame(19);
                                    }
                                } else if (anim != 3) {
                                    weaponRig.setFrame(3);
                                }
                            } else if (controlMode == 1) {
                                if (isFiring) {
                                    if (anim != 41 || !busy) {
                                        weaponRig.setFrame(41);
                                        ammoSide0--;
                                    }
                                } else if (anim != 36) {
                                    weaponRig.setFrame(36);
                                }
                            }
                        } else if (cursorX > 86) {
                            if (controlMode == 0) {
                                if (isFiring) {
                                    if (anim != 20) {
                                        weaponRig.setFrame(20);
                                    }
                                } else if (anim != 4) {
                                    weaponRig.setFrame(4);
                                }
                            } else if (controlMode == 1) {
                                if (isFiring) {
                                    if (anim != 42 || !busy) {
                                        weaponRig.setFrame(42);
                                        ammoSide0--;
                                    }
                                } else if (anim != 37) {
                                    weaponRig.setFrame(37);
                                }
                            }
                        } else if (cursorX > 0) {
                            if (controlMode == 0) {
                                if (isFiring) {
                                    if (anim != 21) {
                                        weaponRig.setFrame(21);
                                    }
                                } else if (anim != 5) {
                                    weaponRig.setFrame(5);
                                }
                            } else if (controlMode == 1) {
                                if (isFiring) {
                                    if (anim != 43 || !busy) {
                                        weaponRig.setFrame(43);
                                        ammoSide0--;
                                    }
                                } else if (anim != 38) {
                                    weaponRig.setFrame(38);
                                }
                            }
                        }
                    } else if (side == 0 && outOfAmmo0) {
                        if (controlMode == 0) {
                            if (anim != 0) {
                                weaponRig.setFrame(0);
                            }
                        } else if (controlMode == 1) {
                            if (anim != 32) {
                                weaponRig.setFrame(32);
                            }
                            isFiring = false;
                        }
                        reloadingSide0 = true;
                    }
                }
                // Side 1 follows the same order with its own frames and columns down to x 53,
                // returning as soon as it starts a new animation.
                if (side == 1 && !outOfAmmo1) {
                    if (fireMode == 0) {
                        if (firedSide1) {
                            if (anim != 28) {
                                weaponRig.setFrame(28);
                                healthSide1 -= usedBonus1 ? 6 : 3;
                                usedBonus1 = false;
                                return;
                            }
                        } else if (healthSide1 <= 0) {
                            if (anim != 30) {
                                weaponRig.setFrame(30);
                                return;
                            }
                        } else if (reloadingSide1) {
                            if (anim != 10) {
                                weaponRig.setFrame(10);
                                return;
                            }
                        } else if (ammoSide1 <= 0) {
                            if (anim != 11) {
                                weaponRig.setFrame(11);
                                emptySide1 = true;
                                return;
                            }
                        } else if (cursorX > 186) {
                            if (isFiring) {
                                if (anim != 27) {
                                    weaponRig.setFrame(27);
                                    return;
                                }
                            } else if (anim != 16) {
                                weaponRig.setFrame(16);
                                return;
                            }
                        } else if (cursorX > 153) {
                            if (isFiring) {
                                if (anim != 26) {
                                    weaponRig.setFrame(26);
                                    return;
                                }
                            } else if (anim != 15) {
                                weaponRig.setFrame(15);
                                return;
                            }
                        } else if (cursorX > 120) {
                            if (isFiring) {
                                if (anim != 24) {
                                    weaponRig.setFrame(24);
                                    return;
                                }
                            } else if (anim != 14) {
                                weaponRig.setFrame(14);
                                return;
                            }
                        } else if (cursorX > 86) {
                            if (isFiring) {
                                if (anim != 23) {
                                    weaponRig.setFrame(23);
                                    return;
                                }
                            } else if (anim != 13) {
                                weaponRig.setFrame(13);
                                return;
                            }
                        } else if (cursorX > 53) {
                            if (isFiring) {
                                if (anim != 22) {
                                    weaponRig.setFrame(22);
                                    return;
                                }
                            } else if (anim != 12) {
                                weaponRig.setFrame(12);
                                return;
                            }
                        }
                    }
                } else if (side == 1 && outOfAmmo1) {
                    if (anim != 10) {
                        weaponRig.setFrame(10);
                    }
                    reloadingSide1 = true;
                }
            }
            return;
        }
        // Round lost through health. changeState(19) saves before this point, so level 3's new
        // best is raised and saved again here; other levels keep their previous high score on this
        // path.
        result = 3;
        gameState = 19;
        changeState();
        if (level == 3) {
            if (scoreUnits * 10 > highScores[level]) {
                highScores[level] = scoreUnits * 10;
            }
            persistData(1);
        }
    }

    // Scrolls the menu background and draws its parallax layers.
    private void drawScene(Graphics g) {
        // Same screen step as in play, except screenCursor wraps to 0 after screenCount - 2, so
        // the menu cycles through Entity.SCREEN_ORDER[0] to [screenCount - 2]. Example:
        // screenCount 5 gives 0, 1, 2, 3, 0.
        if (scrollPixels >= 640) {
            scrollPixels -= 640;
            int screen = Entity.SCREEN_ORDER[screenCursor];
            if (screenCursor < screenCount - 2) {
                screenCursor++;
            } else {
                screenCursor = 0;
            }
            log("t : " + screen);
            foregroundObjects[0] = foregroundObjects[1];
            nearObjects[0] = nearObjects[1];
            midObjects[0] = midObjects[1];
            farObjects[0] = farObjects[1];
            foregroundObjects[1] = foregroundObjects[2];
            nearObjects[1] = nearObjects[2];
            midObjects[1] = midObjects[2];
            farObjects[1] = farObjects[2];
            foregroundObjects[2] = spawnForeground[screen];
            nearObjects[2] = spawnNear[screen];
            midObjects[2] = spawnMid[screen];
            farObjects[2] = spawnFar[screen];
        } else {
            scrollPixels += 10;
        }
        // Kind 4 objects of all layers are painted first, far to near, and the remaining objects
        // after them, again far to near. Offsets use 60, 70, 80 and 100 percent of the scroll for
        // far, mid, near and foreground.
        g.setColor(245, 182, 232);
        g.fillRect(0, 0, 240, 320);
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < farObjects[t].size(); j++) {
                if (((Actor) farObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) farObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 60 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < midObjects[t].size(); j++) {
                if (((Actor) midObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) midObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 70 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < nearObjects[t].size(); j++) {
                if (((Actor) nearObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) nearObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 80 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < foregroundObjects[t].size(); j++) {
                if (((Actor) foregroundObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) foregroundObjects[t].elementAt(j)).paint(g, scrollPixels - 640 * (t - 1), 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < farObjects[t].size(); j++) {
                if (((Actor) farObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) farObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 60 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < midObjects[t].size(); j++) {
                if (((Actor) midObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) midObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 70 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < nearObjects[t].size(); j++) {
                if (((Actor) nearObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) nearObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 80 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < foregroundObjects[t].size(); j++) {
                if (((Actor) foregroundObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) foregroundObjects[t].elementAt(j)).paint(g, scrollPixels - 640 * (t - 1), 0);
                }
            }
        }
    }

    // Draws the play field: layers interleaved with enemies of each depth row, then player, weapon and HUD.
    private void drawGameplay(Graphics g) {
        g.setColor(245, 182, 232);
        g.fillRect(0, 0, 240, 320);
        // The view bobs unless a message, the pause or the shop is shown: scrollTimer steps by 10
        // and wraps after 2400, and each multiple of 70, every 7 paints, flips direction. sceneY,
        // hudY and GameLogic.spriteY move 1 pixel per paint together, and turning downward snaps
        // sceneY back to 320.
        if (!messageShowing && gameState != 13 && gameState != 21) {
            if (scrollTimer < 2400) {
                scrollTimer += 10;
            } else {
                scrollTimer = 0;
            }
            if (scrollTimer % 70 == 0) {
                scrollDirection = !scrollDirection;
                if (!scrollDirection) {
                    sceneY = 320;
                }
            }
            if (scrollDirection) {
                sceneY--;
                hudY--;
                GameLogic.spriteY--;
            } else {
                sceneY++;
                hudY++;
                GameLogic.spriteY++;
            }
        }
        g.setColor(168, 197, 207);
        g.fillRect(0, 0, 240, 320);
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < farObjects[t].size(); j++) {
                if (((Actor) farObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) farObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 60 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < midObjects[t].size(); j++) {
                if (((Actor) midObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) midObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 70 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < nearObjects[t].size(); j++) {
                if (((Actor) nearObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) nearObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 80 / 100, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < foregroundObjects[t].size(); j++) {
                if (((Actor) foregroundObjects[t].elementAt(j)).kind == 4) {
                    ((Actor) foregroundObjects[t].elementAt(j)).paint(g, scrollPixels - 640 * (t - 1), 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < farObjects[t].size(); j++) {
                if (((Actor) farObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) farObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 60 / 100, 0);
                }
            }
        }
        // Enemies of each row are painted right after the layer behind them: row 3 after far, row
        // 2 after mid, row 1 after near, row 0 after foreground, so objects of nearer layers cover
        // them. Kind 8 foreground objects are painted again over all rows.
        if (!messageShowing || showHint) {
            for (int i = 0; i < enemies.size(); i++) {
                if (((Actor) enemies.elementAt(i)).row == 3) {
                    ((Actor) enemies.elementAt(i)).paint(g, 0, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < midObjects[t].size(); j++) {
                if (((Actor) midObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) midObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 70 / 100, 0);
                }
            }
        }
        if (!messageShowing || showHint) {
            for (int i = 0; i < enemies.size(); i++) {
                if (((Actor) enemies.elementAt(i)).row == 2) {
                    ((Actor) enemies.elementAt(i)).paint(g, 0, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < nearObjects[t].size(); j++) {
                if (((Actor) nearObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) nearObjects[t].elementAt(j)).paint(g, (scrollPixels - 640 * (t - 1)) * 80 / 100, 0);
                }
            }
        }
        if (!messageShowing || showHint) {
            for (int i = 0; i < enemies.size(); i++) {
                if (((Actor) enemies.elementAt(i)).row == 1) {
                    ((Actor) enemies.elementAt(i)).paint(g, 0, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < foregroundObjects[t].size(); j++) {
                if (((Actor) foregroundObjects[t].elementAt(j)).kind != 4) {
                    ((Actor) foregroundObjects[t].elementAt(j)).paint(g, scrollPixels - 640 * (t - 1), 0);
                }
            }
        }
        if (!messageShowing || showHint) {
            for (int i = 0; i < enemies.size(); i++) {
                if (((Actor) enemies.elementAt(i)).row == 0) {
                    ((Actor) enemies.elementAt(i)).paint(g, 0, 0);
                }
            }
        }
        for (int t = 0; t < 3; t++) {
            for (int j = 0; j < foregroundObjects[t].size(); j++) {
                if (((Actor) foregroundObjects[t].elementAt(j)).kind == 8) {
                    ((Actor) foregroundObjects[t].elementAt(j)).paint(g, scrollPixels - 640 * (t - 1), 0);
                }
            }
        }
        // Overlay frame 0 lies under the rigs and HUD and frame 10 over the weapon, both at
        // sceneY.
        overlaySprite.drawFrame(g, 0, 0, sceneY, 0);
        // The crosshair is drawn only while the active side can shoot and no message is up.
        if ((side == 0 && !reloadingSide0 && !emptySide0 && !firedSide0 || side == 1 && !reloadingSide1 && !emptySide1 && !firedSide1)
                && !messageShowing) {
            playerRig.drawAt(g, cursorX, cursorY, 0);
        }
        partner.render(g);
        weaponRig.drawAt(g, hudX, hudY, 0);
        overlaySprite.drawFrame(g, 10, 0, sceneY, 0);
        drawHud(g);
        drawSoftKeys(g);
    }

    /**
     * Shows the active side's weapon panel and clip/reserve count, low-health warnings at 30 or
     * less, empty and out-of-ammo signs, the coin counter, coin effects and the padded score.
     */
    private void drawHud(Graphics g) {
        if (side == 0) {
            hudSprite.drawFrame(g, 1, 0, 0, 0);
            hudSprite.drawFrame(g, 2, 0, 0, 0);
            if (controlMode == 0) {
                hudSprite.drawFrame(g, 3, 0, 0, 0);
            } else {
                hudSprite.drawFrame(g, 13, 0, 0, 0);
            }
            if (!messageShowing) {
                hudSprite.drawFrame(g, 7, 33, 295, 0);
            }
            if (level == 0) {
                drawText(g, ammoSide0 + "/" + reserveAmmo0, 120, 92, 21, 20, (byte) 3);
            } else {
                drawText(g, ammoSide0 + "/" + reserveAmmo0, 120, 105, 21, 20, (byte) 3);
            }
            if (!messageShowing) {
                if (healthSide1 <= 30 && !outOfAmmo1 && healthSide1 > 0) {
                    hudSprite.drawFrame(g, 11, 200, 295, 0);
                }
                if (healthSide0 <= 30 && !outOfAmmo0 && healthSide0 > 0) {
                    hudSprite.drawFrame(g, 6, 33, 295, 0);
                }
            }
            // covers the lost part of the health bar
            g.setColor(0);
            // The bar is 64 pixels wide from x 44. Example: health 75 loses 64 * 25 / 100 = 16
            // pixels, blacked out from x 92 to 108.
            g.fillRect(44 + (64 - 64 * (100 - healthSide0) / 100), 11, 64 * (100 - healthSide0) / 100, 7);
        } else {
            hudSprite.drawFrame(g, 0, 0, 0, 0);
            hudSprite.drawFrame(g, 2, 0, 0, 0);
            hudSprite.drawFrame(g, 4, 0, 0, 0);
            if (!messageShowing) {
                hudSprite.drawFrame(g, 9, 200, 295, 0);
            }
            drawText(g, ammoSide1 + "/" + reserveAmmo1, 120, 73, 21, 20, (byte) 3);
            if (!messageShowing) {
                if (healthSide1 <= 30 && !outOfAmmo1 && healthSide1 > 0) {
                    hudSprite.drawFrame(g, 11, 200, 295, 0);
                }
                if (healthSide0 <= 30 && !outOfAmmo0 && healthSide0 > 0) {
                    hudSprite.drawFrame(g, 6, 33, 295, 0);
                }
            }
            g.setColor(0);
            g.fillRect(44 + (64 - 64 * (100 - healthSide1) / 100), 11, 64 * (100 - healthSide1) / 100, 7);
        }
        if (!messageShowing) {
            if (emptySide0 && (healthSide0 > 30 || side != 0)) {
                hudSprite.drawFrame(g, 5, 33, 295, 0);
            }
            if (outOfAmmo0) {
                hudSprite.drawFrame(g, 22, 33, 295, 0);
            }
            if (emptySide1 && (healthSide1 > 30 || side != 1)) {
                hudSprite.drawFrame(g, 10, 200, 295, 0);
            }
            if (outOfAmmo1) {
                hudSprite.drawFrame(g, 21, 200, 295, 0);
            }
        }
        hudSprite.drawFrame(g, 12, 227, 20, 0);
        drawText(g, "" + coins, 120, 215, 13, 24, (byte) 2);
        if (hintVisible && messageShowing && !outOfAmmo1 && !emptySide1 && !reloadingSide1) {
            hudSprite.drawFrame(g, 14, cursorX, cursorY, 0);
        } else if (showHint && !messageShowing && !outOfAmmo1 && !emptySide1 && !reloadingSide1) {
            hudSprite.drawFrame(g, 14, cursorX, cursorY, 0);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Actor) effects.elementAt(i)).paintAt(g);
        }
        // Zero-padded score: 0 gives 00000, 50 gives 00050, 120 gives 00120, 1000 gives 01000.
        drawText(g, (scoreUnits * 10 < 9 ? "0000" : scoreUnits * 10 < 99 ? "000" : scoreUnits * 10 < 999 ? "00" : "0")
                + scoreUnits * 10, 120, 235, 33, 24, (byte) 2);
        // Levels 0 and 1 show a badge once the win target is reached.
        if ((level == 0 || level == 1) && scoreUnits >= targetCount) {
            hudSprite.drawFrame(g, 25, 0, 0, 0);
        }
    }

    /**
     * Draws the message panel and text, with pages 49, 50 and 55 starting higher at y 90. It also
     * sets the soft-key labels on each paint and adds a picture for pages 49 and 50.
     */
    private void drawMessage(Graphics g) {
        hudSprite.drawFrame(g, 18, 120, 70, 0);
        if (messageId != 50 && messageId != 55 && messageId != 49) {
            drawWrappedText(g, messageId, 105, 200, 200);
        } else {
            drawWrappedText(g, messageId, 90, 200, 200);
        }
        if (messageId != 55 && messageId != 57 && messageId != 58 && messageId != 59 && messageId != 65) {
            leftLabel = 11;
            rightLabel = 17;
        } else {
            leftLabel = 9;
            rightLabel = 0;
        }
        if (messageId == 50) {
            hudSprite.drawFrame(g, 9, 120, 220, 0);
        }
        if (messageId == 49) {
            playerRig.drawAt(g, 120, 170, 0);
        }
    }

    /**
     * OK moves to the next string id unless the page is one of the final ids 55, 57, 58, 59, 65 or
     * a hint is showing, in which case it closes the message. Back closes it and sets messageId to
     * 0. Example: level 0 opens at 49, OK steps through 50 to 55, and OK on 55 closes.
     */
    private void updateMessage() {
        if (okPressed()) {
            if (messageId != 55 && messageId != 57 && messageId != 58 && messageId != 59 && messageId != 65 && !showHint) {
                messageId++;
            } else {
                messageShowing = false;
            }
        } else if (backPressed() && (messageId != 55 || messageId != 57 || messageId != 59 || messageId != 58 || showHint)) {
            messageShowing = false;
            messageId = 0;
        }
        requestRepaint();
    }

    private void resetRound() {
        clearGame();
    }

    /**
     * Drops level data at the first step, then runs the shared setupLevel, which chooses map, ammo
     * and opening message from level.
     */
    private void setupLevel2() {
        if (frameTicker == 10 || devMode) {
            restart();
            resetLevel();
        }
        setupLevel();
    }

    /**
     * Levels 1 to 3 share the level 0 shooting input.
     */
    private void updateShootingLevel2() {
        updateShooting();
    }

    /**
     * Levels 1 to 3 share the level 0 per-tick update.
     */
    private void updateObjectsLevel2() {
        updateObjects();
    }

    private void drawLevel2(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawGameplay(g);
        drawSoftKeys(g);
    }

    private void resetSession() {
        clearGame();
    }

    /**
     * Same loading path as level 1: clear at step 10, then the shared setupLevel.
     */
    private void setupLevel3() {
        if (frameTicker == 10 || devMode) {
            restart();
            resetLevel();
        }
        setupLevel();
    }

    private void updateShootingLevel3() {
        updateShooting();
    }

    private void updateObjectsLevel3() {
        updateObjects();
    }

    private void drawLevel3(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawGameplay(g);
    }

    /**
     * Same loading path as levels 1 and 2; setupLevel gives the final level its own map and
     * opening message.
     */
    private void setupFinalLevel() {
        if (frameTicker == 10 || devMode) {
            restart();
            resetLevel();
        }
        setupLevel();
    }

    private void updateShootingFinal() {
        updateShooting();
    }

    private void updateObjectsFinal() {
        updateObjects();
    }

    private void drawFinalLevel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawGameplay(g);
    }

    /**
     * Stores the tile size that setMapSize needs, so it has to be called first.
     */
    public final void setTileSize(int layer, int scaleX, int scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Splits the map into 640 pixel screens: screenCount = columns * scaleX / 640, dropping any
     * remainder. Example: 100 columns of 32 pixels give 3200 / 640 = 5 screens. Each screen gets
     * empty foreground, near, mid, far and marker vectors for addMapObject.
     */
    public final void setMapSize(int columns, int rows) {
        Math.min(240, columns * scaleX);
        Math.min(320, rows * scaleY);
        screenCount = columns * scaleX / 640;
        log("screenCount: " + screenCount);
        spawnForeground = new Vector[screenCount];
        spawnNear = new Vector[screenCount];
        spawnMid = new Vector[screenCount];
        spawnFar = new Vector[screenCount];
        spawnMarkers = new Vector[screenCount];
        for (int i = 0; i < screenCount; i++) {
            spawnForeground[i] = new Vector(0, 0);
            spawnNear[i] = new Vector(0, 0);
            spawnMid[i] = new Vector(0, 0);
            spawnFar[i] = new Vector(0, 0);
            spawnMarkers[i] = new Vector(0, 0);
        }
    }

    // Sorts a map object into the layer of the 640 pixel wide screen it lies on.
    public final void addMapObject(int type, int x, int y) {
        // x / 640 selects the screen and x % 640 gives the local x. Example: x 1300 lands in
        // screen 2 at local x 20.
        switch (type) {
            // Type 0 reads fields of 4, 16 and 16 bits without placing anything and raises
            // spawnBase by one.
            case 0: {
                readBits(4);
                readBits(16);
                readBits(16);
                spawnBase++;
                return;
            }
            case 1: {
                int frame;
                if ((frame = readBits(0)) == 0) {
                    spawnFar[x / 640].addElement(new Actor((byte) 4, spriteSets[0].getFrame(frame), (short) (x % 640), (short) y));
                    return;
                }
                break;
            }
            case 2: {
                int frame;
                // A 4 bit frame chooses the layer by its low two bits: 0 far, 1 mid, 2 near, 3
                // foreground. Example: frame 6 goes to near, frame 11 to foreground.
                if ((frame = readBits(4)) != 0 && frame != 4 && frame != 8 && frame != 12) {
                    if (frame != 1 && frame != 5 && frame != 9 && frame != 13) {
                        if (frame == 2 || frame == 6 || frame == 10 || frame == 14) {
                            spawnNear[x / 640].addElement(new Actor((byte) 4, spriteSets[1].getFrame(frame), (short) (x % 640), (short) y));
                        }
                    } else {
                        spawnMid[x / 640].addElement(new Actor((byte) 4, spriteSets[1].getFrame(frame), (short) (x % 640), (short) y));
                    }
                } else {
                    spawnFar[x / 640].addElement(new Actor((byte) 4, spriteSets[1].getFrame(frame), (short) (x % 640), (short) y));
                }
                if (frame != 3 && frame != 7 && frame != 11 && frame != 15) {
                    break;
                }
                spawnForeground[x / 640].addElement(new Actor((byte) 4, spriteSets[1].getFrame(frame), (short) (x % 640), (short) y));
                return;
            }
            case 3: {
                int frame;
                // Cover set (kind 6): frame 2 goes to foreground with a row 1 marker, 0 to near
                // with a row 2 marker, 1 to mid with a row 3 marker, 3 to 5 to foreground as kind
                // 2 or 3 without markers, others to mid. Markers copy the frame's width and height
                // for the hit box.
                if ((frame = readBits(3)) != 3 && frame != 4 && frame != 5) {
                    if (frame == 2) {
                        spawnForeground[x / 640].addElement(new Actor((byte) 6, spriteSets[2].getFrame(frame), (short) (x % 640), (short) y));
                        spawnMarkers[x / 640].addElement(new Actor((byte) 6, (byte) 1, (short) (x % 640), (short) y,
                                spriteSets[2].getFrame(frame).width, spriteSets[2].getFrame(frame).height));
                    } else if (frame == 0) {
                        spawnNear[x / 640].addElement(new Actor((byte) 6, spriteSets[2].getFrame(frame), (short) (x % 640), (short) y));
                        spawnMarkers[x / 640].addElement(new Actor((byte) 6, (byte) 2, (short) (x % 640), (short) y,
                                spriteSets[2].getFrame(frame).width, spriteSets[2].getFrame(frame).height));
                    } else {
                        spawnMid[x / 640].addElement(new Actor((byte) 6, spriteSets[2].getFrame(frame), (short) (x % 640), (short) y));
                    }
                } else {
                    spawnForeground[x / 640].addElement(new Actor(frame == 3 ? (byte) 2 : (byte) 3, spriteSets[2].getFrame(frame),
                            (short) (x % 640), (short) y));
                }
                if (frame == 1) {
                    spawnMarkers[x / 640].addElement(new Actor((byte) 6, (byte) 3, (short) (x % 640), (short) y,
                            spriteSets[2].getFrame(frame).width, spriteSets[2].getFrame(frame).height));
                    return;
                }
                break;
            }
            case 4: {
                // Type 4 reads 3 bits and places nothing.
                readBits(3);
                break;
            }
            case 5: {
                int frame;
                // Cover set of kind 5: frame 0 is foreground with a row 1 marker, 1 near with row
                // 2, 2 mid with row 3; frame 3 is a kind 8 foreground object, painted over row 0
                // enemies, with a row 0 marker.
                if ((frame = readBits(2)) == 0) {
                    spawnForeground[x / 640].addElement(new Actor((byte) 5, spriteSets[3].getFrame(frame), (short) (x % 640), (short) y));
                    spawnMarkers[x / 640].addElement(new Actor((byte) 5, (byte) 1, (short) (x % 640), (short) y,
                            spriteSets[3].getFrame(frame).width, spriteSets[3].getFrame(frame).height));
                    return;
                }
                if (frame == 1) {
                    spawnNear[x / 640].addElement(new Actor((byte) 5, spriteSets[3].getFrame(frame), (short) (x % 640), (short) y));
                    spawnMarkers[x / 640].addElement(new Actor((byte) 5, (byte) 2, (short) (x % 640), (short) y,
                            spriteSets[3].getFrame(frame).width, spriteSets[3].getFrame(frame).height));
                    return;
                }
                if (frame == 2) {
                    spawnMid[x / 640].addElement(new Actor((byte) 5, spriteSets[3].getFrame(frame), (short) (x % 640), (short) y));
                    spawnMarkers[x / 640].addElement(new Actor((byte) 5, (byte) 3, (short) (x % 640), (short) y,
                            spriteSets[3].getFrame(frame).width, spriteSets[3].getFrame(frame).height));
                    return;
                }
                if (frame == 3) {
                    spawnForeground[x / 640].addElement(new Actor((byte) 8, spriteSets[3].getFrame(frame), (short) (x % 640), (short) y));
                    spawnMarkers[x / 640].addElement(new Actor((byte) 5, (byte) 0, (short) (x % 640), (short) y,
                            spriteSets[3].getFrame(frame).width, spriteSets[3].getFrame(frame).height));
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    private static void clearTouchAreas() {
        TouchManager.clear((byte) 0);
    }

    private static void addTouchArea(byte id, int x, int y, int width, int height) {
        TouchManager.add(Zone.create(id, x, y, width, height));
    }

    /**
     * Rebuilds the touch zones for the current state on each input poll, then copies them into
     * touchAreas. Zone ids use the same numbers as the key ids handleInput reads (27 OK, 29 back,
     * 1 up, 6 down, 8 fire, 10 switch, 16 reload), plus 17 + i for list row i.
     */
    private void setupTouchAreas() {
        clearTouchAreas();
        switch (gameState) {
            case 2:
                addTouchArea((byte) 27, 1, 290, 60, 30);
                addTouchArea((byte) 29, 190, 290, 50, 30);
                break;
            case 3:
                addTouchArea((byte) 8, 1, 280, 40, 280);
                break;
            // Level select and the entry screen add a back zone, then share the list rows with the
            // main menu.
            case 5:
            case 23:
                addTouchArea((byte) 29, 190, 290, 50, 30);
                // falls through
            case 4:
                log("i: ");
                // Row i covers listSpacing pixels starting listSpacing - listSpacing / 3 + 5 above
                // its text. Example: listY 90 and spacing 30 give row 0 from y 65 to 95 and row 1
                // from 95 to 125.
                for (int i = 0; i <= lastIndex - firstIndex; i++) {
                    addTouchArea((byte) (17 + i), 0, listY - (listSpacing - listSpacing / 3) + i * listSpacing - 5, 240, listSpacing);
                }
                break;
            case 6:
            case 7:
            case 8:
            case 12:
            case 16:
            case 19:
            case 22:
                addTouchArea((byte) 27, 1, 280, 50, 40);
                addTouchArea((byte) 29, 190, 280, 50, 40);
                break;
            case 10:
            case 11:
            case 14:
                // On text screens the upper and lower parts of the screen act as up and down for
                // scrolling.
                addTouchArea((byte) 29, 190, 280, 50, 40);
                addTouchArea((byte) 1, 0, 35, 240, 160);
                addTouchArea((byte) 6, 0, 160, 240, 115);
                break;
            default:
                break;
        }
        if (gameState != 23) {
            if (gameState == 13) {
                addTouchArea((byte) 27, 1, 280, 50, 40);
                addTouchArea((byte) 29, 190, 280, 50, 40);
            } else if (gameState == 21) {
                addTouchArea((byte) 27, 1, 270, 80, 50);
                addTouchArea((byte) 29, 190, 290, 50, 30);
                addTouchArea((byte) 1, 40, 220, 80, 100);
                addTouchArea((byte) 6, 120, 220, 80, 100);
            } else if (gameState == 18) {
                // During play the switch and reload zones sit over the two shooters, at x 180 and
                // around x 33, swapping places with side and sized from the partner sprite's first
                // frame.
                if (messageShowing) {
                    addTouchArea((byte) 27, 1, 280, 60, 40);
                } else {
                    if (side == 0) {
                        addTouchArea((byte) 10, 180, 295 - partner.sprite.getHeight(0), 60,
                                partner.sprite.getHeight(0));
                        addTouchArea((byte) 16, 33 - partner.sprite.getWidth(0) / 2,
                                295 - partner.sprite.getHeight(0), 60, partner.sprite.getHeight(0));
                    } else if (side == 1) {
                        addTouchArea((byte) 16, 180, 295 - partner.sprite.getHeight(0), 60,
                                partner.sprite.getHeight(0));
                        addTouchArea((byte) 10, 33 - partner.sprite.getWidth(0) / 2,
                                295 - partner.sprite.getHeight(0), 60, partner.sprite.getHeight(0));
                    }
                    addTouchArea((byte) 29, 190, 280, 50, 40);
                }
            }
        }
        // touchAreas receives a new array sized to the number of zones in group 0.
        touchAreas = new Zone[TouchManager.count((byte) 0)];
        TouchManager.copyTo(touchAreas, (byte) 0);
    }
}
