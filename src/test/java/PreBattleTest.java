/*
 * Drives the pre-battle screens by key presses: loadout (22), army upgrade (23), equipment (24),
 * shop (18) and stage select (19), each reached from a new game in slot 0. Tests put the game into
 * edge cases by writing its arrays and gold directly. Refusals are checked through messageVisible
 * and dialogOpen, and each confirmed action through gold and slot contents afterwards. pickArmy
 * and toEquipment are shared with BattleTest, so their key sequences are the route every battle
 * test takes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 6 to 11: tutorial, army loadout, army upgrade, equipment, shop and stage select. */
public class PreBattleTest {
    @Before
    public void toMainMenu() throws Exception {
        Game.start();
        Game.toMainMenu();
    }

    /**
     * The type grid is three columns wide. The cursor first moves left or right until armyCursor %
     * 3 matches the type's column, then up or down until armyCursor / 3 matches its row; for
     * example, type 4 sits at column 1, row 1. Each turn of a loop reads armyCursor again before
     * choosing the key.
     */
    static void pickArmy(int type) throws Exception {
        Game.key(Game.FIRE);
        Game.waitFor("type grid", () -> Game.getInt("loadoutMode") == 1);
        while (Game.getInt("armyCursor") % 3 != type % 3) {
            Game.key(Game.getInt("armyCursor") % 3 < type % 3 ? Game.RIGHT : Game.LEFT);
        }
        while (Game.getInt("armyCursor") / 3 != type / 3) {
            Game.key(Game.getInt("armyCursor") / 3 < type / 3 ? Game.DOWN : Game.UP);
        }
        // Fire places the type in the loadout slot under the cursor only when the type is
        // unlocked, so callers wait on armySlots to see the result.
        Game.key(Game.FIRE);
    }

    /** A new game with army type 0 in the first slot, on the equipment screen. */
    static void toEquipment() throws Exception {
        Game.newGame(0);
        pickArmy(0);
        Game.waitFor("army equipped", () -> ((int[]) Game.get("armySlots"))[0] == 0);
        // Left soft with a type in the loadout moves on to the equipment screen.
        Game.keyTo(Game.LEFT_SOFT, 24);
    }

    static void dismissUntilStep(int step) throws Exception {
        // Any message that shows during the wait is closed with fire, so a run of tutorial
        // messages cannot stall the wait for the step.
        Game.waitFor("tutorial step " + step, () -> {
            if ((Boolean) Game.get("messageVisible")) {
                Game.key(Game.FIRE);
            }
            return Game.getInt("tutorialStep") == step;
        });
    }

    static int[][] inventory() throws Exception {
        return (int[][]) Game.get("inventory");
    }

    @Test
    public void tutorialGuidesLoadoutEquipmentAndFirstBattle() throws Exception {
        Game.openSlot(0);
        Game.waitScreen(26);
        // Fire at the tutorial question answers yes, which turns tutorialActive on.
        Game.keyTo(Game.FIRE, 22);
        assertTrue((Boolean) Game.get("tutorialActive"));
        dismissUntilStep(3);
        pickArmy(0);
        dismissUntilStep(5);
        Game.dismiss();
        // Right soft would open the army upgrade, but while the tutorial runs a message shows
        // instead and the screen stays at 22.
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("upgrade closed in the tutorial", () -> (Boolean) Game.get("messageVisible"));
        assertEquals(22, Game.screen());
        Game.dismiss();
        Game.keyTo(Game.LEFT_SOFT, 24);
        dismissUntilStep(6);
        Game.dismiss();
        // Two fires: the first moves focus into the inventory, and the second puts item 10 into
        // the first weapon slot, which moves the tutorial to step 7.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitFor("weapon equipped", () -> Game.getInt("tutorialStep") == 7);
        assertEquals(10, ((int[][]) Game.get("equippedItems"))[0][0]);
        dismissUntilStep(8);
        Game.dismiss();
        // During the tutorial, left soft on the equipment screen goes straight into battle, screen
        // 0, and skips stage select.
        Game.keyTo(Game.LEFT_SOFT, 0);
        dismissUntilStep(10);
        Game.dismiss();
        // Walking right brings step 11. A summon with key 49, once summonEnergy reaches 10, brings
        // step 12, and the tutorial ends at step 0 with the battle still running.
        Game.hold(Game.RIGHT, true);
        Game.waitFor("hint after walking", () -> Game.getInt("tutorialStep") == 11);
        Game.hold(Game.RIGHT, false);
        Game.dismiss();
        Game.waitFor("energy for a summon", () -> Game.getInt("summonEnergy") >= 10);
        Game.key(49);
        Game.waitFor("hint after a summon", () -> Game.getInt("tutorialStep") == 12);
        dismissUntilStep(0);
        Game.waitFor("tutorial over", () -> !(Boolean) Game.get("tutorialActive"));
        assertEquals(0, Game.screen());
    }

    @Test
    public void loadoutPicksUnlockedTypesOncePerSlot() throws Exception {
        Game.newGame(0);
        // Left soft with no type loaded is refused with a message, and the screen stays at 22.
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("empty loadout refused", () -> (Boolean) Game.get("messageVisible"));
        Game.dismiss();
        assertEquals(22, Game.screen());
        // Type 1 is still locked, so fire leaves the grid open and every slot empty. Right soft
        // then backs out of the grid.
        pickArmy(1);
        assertEquals(1, Game.getInt("loadoutMode"));
        assertArrayEquals(new int[] {-1, -1, -1}, (int[]) Game.get("armySlots"));
        Game.key(Game.RIGHT_SOFT);
        pickArmy(0);
        Game.waitFor("type 0 in slot 1", () -> ((int[]) Game.get("armySlots"))[0] == 0);
        // Picking type 0 again for slot 2 moves it there and clears slot 1, so a type never sits
        // in two slots.
        Game.key(Game.DOWN);
        Game.waitFor("slot 2", () -> Game.getInt("loadoutSlot") == 1);
        pickArmy(0);
        Game.waitFor("type 0 moved to slot 2", () -> ((int[]) Game.get("armySlots"))[1] == 0);
        assertArrayEquals(new int[] {-1, 0, -1}, (int[]) Game.get("armySlots"));
        // Right soft opens the upgrade screen and closes it again, and left soft then reaches
        // equipment.
        Game.keyTo(Game.RIGHT_SOFT, 23);
        Game.keyTo(Game.RIGHT_SOFT, 22);
        Game.keyTo(Game.LEFT_SOFT, 24);
    }

    @Test
    public void armyUpgradeUnlocksInOrderAndLevelsUpForGold() throws Exception {
        Game.newGame(0);
        // Two rights reach type 2, refused while type 1 is locked. One left then reaches type 1,
        // whose unlock costs more than a new game's 200 gold.
        Game.keyTo(Game.RIGHT_SOFT, 23);
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.waitFor("predecessor locked", () -> (Boolean) Game.get("messageVisible"));
        Game.dismiss();
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        Game.waitFor("too little gold", () -> (Boolean) Game.get("messageVisible"));
        Game.dismiss();
        assertFalse((Boolean) Game.get("dialogOpen"));
        // With 2500 gold the unlock takes 2000 and leaves 500. The level-up to 2 takes 400 and
        // leaves 100, too little for level 3.
        Game.set("gold", 2500L);
        Game.key(Game.FIRE);
        Game.waitFor("unlock question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.FIRE);
        Game.waitFor("type 1 unlocked", () -> ((int[]) Game.get("armyLevels"))[1] == 1);
        assertEquals(500L, Game.get("gold"));
        Game.key(Game.FIRE);
        Game.waitFor("level-up question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.FIRE);
        Game.waitFor("type 1 at level 2", () -> ((int[]) Game.get("armyLevels"))[1] == 2);
        assertEquals(100L, Game.get("gold"));
        Game.key(Game.FIRE);
        Game.waitFor("too little gold for level 3", () -> (Boolean) Game.get("messageVisible"));
        Game.dismiss();
        ((int[]) Game.get("armyLevels"))[1] = 20;
        Game.set("gold", 100000L);
        Game.key(Game.FIRE);
        Game.waitFor("top level", () -> (Boolean) Game.get("messageVisible"));
        assertFalse((Boolean) Game.get("dialogOpen"));
        Game.dismiss();
        ((int[]) Game.get("armyLevels"))[1] = 2;
        // Leaving the upgrade screen saves. Gold is then zeroed, so the 100 gold and level 2 can
        // only come back from slot 0.
        Game.set("gold", 100L);
        Game.keyTo(Game.RIGHT_SOFT, 22);
        Game.set("gold", 0L);
        assertTrue((Boolean) Game.call("loadRecord", 0));
        assertEquals(100L, Game.get("gold"));
        assertEquals(2, ((int[]) Game.get("armyLevels"))[1]);
    }

    @Test
    public void equipmentTakesWeaponsAndRingsInTheirSlots() throws Exception {
        toEquipment();
        // Inventory rows are [item id, count]. Item 3 goes first and two of item 12 second, while
        // the first weapon slot still holds item 10 from the new game.
        int[][] items = inventory();
        items[0][0] = 3;
        items[0][1] = 1;
        items[1][0] = 12;
        items[1][1] = 2;
        Game.key(Game.FIRE);
        Game.waitFor("inventory focus", () -> Game.getInt("equipFocus") == 1);
        // Fire on item 3 with a weapon slot chosen is refused and leaves the item in place.
        Game.key(Game.FIRE);
        Game.waitFor("ring refused in a weapon slot", () -> (Boolean) Game.get("messageVisible"));
        Game.dismiss();
        assertEquals(3, inventory()[0][0]);
        Game.key(Game.RIGHT);
        // Equipping item 12 puts the worn 10 back into the inventory, where row 1 reads [10, 1].
        Game.key(Game.FIRE);
        Game.waitFor("weapon equipped", () -> ((int[][]) Game.get("equippedItems"))[0][0] == 12);
        assertArrayEquals(new int[] {10, 1}, inventory()[1]);
        // Right reaches equipCursor 3, the ring column, and fire, left, fire puts ring 3 there.
        // Afterwards row 0 holds the 10 and row 1 is empty, so rows shift as items leave.
        Game.key(Game.RIGHT);
        Game.waitFor("ring column", () -> Game.getInt("equipCursor") == 3);
        Game.key(Game.FIRE);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        Game.waitFor("ring equipped", () -> ((int[][]) Game.get("equippedItems"))[3][0] == 3);
        assertArrayEquals(new int[] {10, 1}, inventory()[0]);
        assertEquals(0, inventory()[1][1]);
        // applyUpgrades recomputes from what is worn, and ring 3 gives a manaRate of 5.
        Game.call("applyUpgrades");
        assertEquals(5, Game.getInt("manaRate"));
        // Taking ring 4 off drops the exp bonus it gave.
        ((int[][]) Game.get("equippedItems"))[3][0] = 4;
        Game.call("applyUpgrades");
        assertEquals(20, Game.getInt("expBonus"));
        // Ring 3 is equipped from the inventory over the directly written ring 4. expBonus then
        // falls back to 0, so bonuses are rebuilt from the worn items, not added up.
        inventory()[1][0] = 3;
        inventory()[1][1] = 1;
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.waitFor("ring 3 worn again", () -> ((int[][]) Game.get("equippedItems"))[3][0] == 3);
        Game.call("applyUpgrades");
        assertEquals(0, Game.getInt("expBonus"));

        // Twelve single items with ids 10 to 18, repeating, fill more than one page. The index 10
        // + inventoryCursor used below reads the second page as starting at row 10.
        for (int i = 0; i < 12; i++) {
            inventory()[i][0] = 10 + i % 9;
            inventory()[i][1] = 1;
        }
        Game.key(Game.FIRE);
        Game.waitFor("inventory focus", () -> Game.getInt("equipFocus") == 1);
        // Five rights move the cursor past the end of the first page, and the wait confirms
        // inventoryPage turned to 1.
        for (int i = 0; i < 5; i++) {
            Game.key(Game.RIGHT);
        }
        Game.waitFor("second page", () -> Game.getInt("inventoryPage") == 1);
        Game.waitFor("description laid out", () -> Game.get("TextPager.pages") != null);
        int selected = inventory()[10 + Game.getInt("inventoryCursor")][0];
        // The description pager's first line is the selected item's name.
        assertEquals(GameData.itemNames[selected], ((String[][]) Game.get("TextPager.pages"))[0][0]);
        // Right soft first returns focus to the slots, then goes to the shop. From there right
        // soft comes back to equipment, and left soft goes on to stage select.
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("slot focus", () -> Game.getInt("equipFocus") == 0);
        Game.keyTo(Game.RIGHT_SOFT, 18);
        Game.keyTo(Game.RIGHT_SOFT, 24);
        Game.keyTo(Game.LEFT_SOFT, 19);
    }

    @Test
    public void equipmentNeedsAWeaponToGoOn() throws Exception {
        toEquipment();
        int[][] slots = (int[][]) Game.get("equippedItems");
        // With count 0 in the first weapon slot, left soft is refused and the screen stays at 24.
        slots[0][1] = 0;
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("no weapon refused", () -> (Boolean) Game.get("messageVisible"));
        Game.dismiss();
        assertEquals(24, Game.screen());
    }

    @Test
    public void shopSellsTheStockAndBuysBackAtHalfPrice() throws Exception {
        toEquipment();
        Game.keyTo(Game.RIGHT_SOFT, 18);
        int[][] stock = (int[][]) Game.get("shopStock");
        // All ten stock rows have a count of at least 1, and only the first five hold ids of 10 or
        // more.
        for (int i = 0; i < 10; i++) {
            assertTrue(stock[i][1] >= 1);
            assertEquals(i < 5, stock[i][0] >= 10);
        }
        int id = stock[0][0];
        // Price is itemStats[id][0] plus itemStats[id][1] times one less than the stock count; for
        // example, with a count of 3 it is column 0 plus twice column 1.
        int price = GameData.itemStats[id][0] + GameData.itemStats[id][1] * (stock[0][1] - 1);
        // One gold short brings a message and no question. price + 5 then buys the item and leaves
        // exactly 5.
        Game.set("gold", (long) price - 1);
        Game.key(Game.FIRE);
        Game.waitFor("too little gold", () -> (Boolean) Game.get("messageVisible"));
        assertFalse((Boolean) Game.get("dialogOpen"));
        Game.dismiss();
        Game.set("gold", (long) price + 5);
        Game.key(Game.FIRE);
        Game.waitFor("buy question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.FIRE);
        Game.waitFor("bought", () -> inventory()[0][1] != 0);
        // The bought row takes the stock row's id and count.
        assertArrayEquals(new int[] {id, stock[0][1]}, inventory()[0]);
        assertEquals((long) 5, Game.get("gold"));

        // Two downs reach shop row 1, the sell row. Selling pays half the price, rounded down by
        // integer division.
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.waitFor("sell row", () -> Game.getInt("shopRow") == 1);
        Game.key(Game.FIRE);
        Game.waitFor("sell question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.FIRE);
        Game.waitFor("sold", () -> inventory()[0][1] == 0);
        assertEquals(5L + price / 2, Game.get("gold"));
    }

    @Test
    public void fullInventoryRefusesTheBuyAndKeepsTheGold() throws Exception {
        toEquipment();
        Game.keyTo(Game.RIGHT_SOFT, 18);
        // Every inventory row is filled, so the buy question still opens, but yes is refused and
        // all the gold is kept.
        for (int[] entry : inventory()) {
            entry[0] = 1;
            entry[1] = 1;
        }
        Game.set("gold", 100000L);
        Game.key(Game.FIRE);
        Game.waitFor("buy question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.FIRE);
        Game.waitFor("inventory full", () -> (Boolean) Game.get("messageVisible"));
        assertEquals(100000L, Game.get("gold"));
    }

    @Test
    public void stageSelectStartsOnlyUnlockedStages() throws Exception {
        toEquipment();
        ((int[]) Game.get("stageStars"))[0] = 2;
        Game.keyTo(Game.LEFT_SOFT, 19);
        assertEquals(1, Game.getInt("selectedStage"));
        Game.key(Game.RIGHT);
        Game.waitFor("stage 3", () -> Game.getInt("selectedStage") == 2);
        Game.key(Game.FIRE);
        assertEquals("a locked stage does not load", 19, Game.screen());
        // Right on stage 2 turns to the second page at stage 6 without leaving stage select.
        Game.key(Game.RIGHT);
        Game.waitFor("page 2", () -> Game.getInt("selectedStage") == 6);
        assertEquals(19, Game.screen());
        // After leaving and coming back, the cursor is again on stage 1, which fire then loads.
        Game.keyTo(Game.RIGHT_SOFT, 22);
        Game.keyTo(Game.LEFT_SOFT, 24);
        Game.keyTo(Game.LEFT_SOFT, 19);
        Game.keyTo(Game.FIRE, 0);
        assertEquals(1, Game.getInt("selectedStage"));
    }
}
