import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 to 5 and 18: main menu, help and about, exit, save slots and saving. */
public class MenuAndSaveTest {
    @Before
    public void toMainMenu() throws Exception {
        Game.start();
        Game.toMainMenu();
    }

    @Test
    public void mainMenuWrapsAndOpensEachEntry() throws Exception {
        Game.key(Game.UP);
        Game.waitFor("wrap to the last entry", () -> Game.getInt("mainMenuIndex") == 3);
        Game.keyTo(Game.FIRE, 11);
        Game.keyTo(Game.RIGHT_SOFT, 3);
        Game.key(Game.DOWN);
        Game.waitFor("wrap to the first entry", () -> Game.getInt("mainMenuIndex") == 0);
        Game.key(Game.DOWN);
        Game.keyTo(Game.FIRE, 6);
        Game.keyTo(Game.RIGHT_SOFT, 3);
        Game.key(Game.DOWN);
        Game.keyTo(Game.FIRE, 7);
        Game.keyTo(Game.RIGHT_SOFT, 3);
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.keyTo(Game.FIRE, 21);
        Game.keyTo(Game.RIGHT_SOFT, 3);
    }

    @Test
    public void helpPagesTurnAndRightSoftReturns() throws Exception {
        Game.key(Game.DOWN);
        Game.keyTo(Game.FIRE, 6);
        Game.waitFor("help text laid out", () -> Game.get("TextPager.pages") != null);
        assertTrue(((Object[]) Game.get("TextPager.pages")).length > 1);
        Game.key(Game.DOWN);
        Game.waitFor("second page", () -> ((Number) Game.get("TextPager.pageIndex")).intValue() == 1);
        Game.key(Game.UP);
        Game.waitFor("first page", () -> ((Number) Game.get("TextPager.pageIndex")).intValue() == 0);
        Game.key(Game.UP);
        Game.keyTo(Game.RIGHT_SOFT, 3);
        // A control character in a text is dropped, and the rest of its line stays.
        Game.call("showMessage", "ab\u0001cd");
        Game.waitFor("message laid out", () -> Game.get("TextPager.pages") != null);
        assertEquals("abcd", ((String[][]) Game.get("TextPager.pages"))[0][0]);
    }

    @Test
    public void exitLeftSoftEndsTheLoopAndDestroysTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Game.key(Game.UP);
        Game.keyTo(Game.FIRE, 11);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertFalse((Boolean) Game.get("quitPending"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newGameIsSavedInItsSlotAndReadBack() throws Exception {
        assertArrayEquals(new boolean[] {false, false, false}, Game.readSlots());
        Game.newGame(1);
        assertEquals(1, Game.getInt("level"));
        assertEquals(200L, Game.get("gold"));
        assertEquals(10, ((int[][]) Game.get("equippedItems"))[0][0]);
        assertArrayEquals(new boolean[] {false, true, false}, Game.readSlots());
        assertEquals(1, ((int[]) Game.get("slotLevels"))[1]);

        Game.set("gold", 7L);
        Game.set("level", 9);
        Game.backToMainMenu();
        Game.openSlot(1);
        Game.waitFor("read/delete menu", () -> Game.getInt("slotSubmenu") == 1);
        Game.keyTo(Game.FIRE, 22);
        assertEquals(200L, Game.get("gold"));
        assertEquals(1, Game.getInt("level"));
        assertEquals(1, ((int[]) Game.get("armyLevels"))[0]);
    }

    @Test
    public void slotsAreRebuiltWhenTheStoreHoldsOtherThanThreeRecords() throws Exception {
        Game.probe("deleteRecord", 3);
        Game.call("initRecordStore");
        assertArrayEquals(new boolean[] {false, false, false}, Game.readSlots());
        Game.newGame(2);
        Game.set("level", 5);
        assertTrue((Boolean) Game.call("loadRecord", 2));
        assertEquals(1, Game.getInt("level"));
    }

    @Test
    public void deleteEmptiesOnlyTheChosenSlot() throws Exception {
        Game.newGame(0);
        Game.backToMainMenu();
        Game.openSlot(2);
        Game.waitScreen(26);
        Game.keyTo(Game.RIGHT_SOFT, 22);
        Game.backToMainMenu();
        Game.openSlot(0);
        Game.waitFor("read/delete menu", () -> Game.getInt("slotSubmenu") == 1);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor("delete question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("answer no closes the submenu", () -> Game.getInt("slotSubmenu") == 0);
        assertArrayEquals(new boolean[] {true, false, true}, Game.readSlots());
        Game.key(Game.FIRE);
        Game.waitFor("read/delete menu", () -> Game.getInt("slotSubmenu") == 1);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor("delete question", () -> (Boolean) Game.get("dialogOpen"));
        Game.key(Game.FIRE);
        Game.waitFor("slot 0 emptied", () -> !((boolean[]) Game.get("slotUsed"))[0]);
        assertArrayEquals(new boolean[] {false, false, true}, Game.readSlots());
        assertFalse((Boolean) Game.call("loadRecord", 0));
    }

    @Test
    public void everySaveWritesTheChosenSlotOnly() throws Exception {
        Game.newGame(0);
        // Fill army slot 1 with type 0, then left soft saves and opens the equipment screen.
        Game.set("level", 7);
        Game.key(Game.FIRE);
        Game.waitFor("type grid", () -> Game.getInt("loadoutMode") == 1);
        Game.key(Game.FIRE);
        Game.waitFor("type equipped", () -> ((int[]) Game.get("armySlots"))[0] == 0);
        Game.keyTo(Game.LEFT_SOFT, 24);
        Game.backToMainMenu();
        Game.newGame(1);
        Game.readSlots();
        assertArrayEquals(new int[] {7, 1, 0}, (int[]) Game.get("slotLevels"));
        assertTrue((Boolean) Game.call("loadRecord", 0));
        assertEquals(7, Game.getInt("level"));
        assertArrayEquals(new int[] {0, -1, -1}, (int[]) Game.get("armySlots"));
    }
}
