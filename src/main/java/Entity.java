// ═══════════════════════════════════════════════════════════════════════════
//  Entity — game constants shared by the game classes
// ═══════════════════════════════════════════════════════════════════════════

public interface Entity {

    /** Shop items: 0 health, 1 ammo of side 1, 2 ammo of side 0 on level 0, 3 ammo of side 0
     *  on later levels. Ammo comes as one clip, since a reload only takes a whole clip. */
    int[] ITEM_PRICES  = {10, 5, 5, 5};
    int[] ITEM_AMOUNTS = {25, 6, 2, 30};

    /** Per level, the score units needed for one, two and three stars. */
    int[][] STAR_THRESHOLDS = {
            {20, 35, 50},
            {20, 35, 50},
            {20, 35, 50},
            {20, 35, 50}};

    /** The order in which map screens scroll in. */
    int[] SCREEN_ORDER = {3, 4, 5, 6, 7, 0, 1, 2};

    /** On the final level, health refills when the score units reach one of these. */
    int[] HEALTH_REFILL_SCORES = {50, 100, 150, 200, 250, 300};
}
