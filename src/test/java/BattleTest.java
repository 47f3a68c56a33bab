/*
 * Plays battles end to end through Game. Each test starts a fresh game at the main menu and
 * reaches a battle through PreBattleTest's equipment route and the stage select. It then forces a
 * state by writing fields such as energy, mana, experience or base health, and polls until the
 * game loop reacts. The game runs on its own thread, so every check after a key or a write waits
 * with Game.waitFor instead of reading once. Unit tables come from the probe's units method and
 * are read by index in the helpers below.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 12 to 17: battle, level-up, win, lose, the in-battle menu and pause. */
public class BattleTest {
    @Before
    public void toMainMenu() throws Exception {
        Game.start();
        Game.toMainMenu();
    }

    /** A new game with army type 0 and weapon item 10, the stages before this one starred. */
    static void toBattle(int stage) throws Exception {
        PreBattleTest.toEquipment();
        // Starring every earlier stage is what lets stage select reach this stage. The assert
        // relies on stage select opening on the first stage after the starred ones; for example,
        // stars on 0 to 2 open it on stage 3.
        int[] stars = (int[]) Game.get("stageStars");
        for (int i = 0; i < stage; i++) {
            stars[i] = 1;
        }
        Game.keyTo(Game.LEFT_SOFT, 19);
        assertEquals(stage, Game.getInt("selectedStage"));
        // Fire loads the selected stage, and screen 0 is where every battle check in this class
        // runs.
        Game.keyTo(Game.FIRE, 0);
    }

    /** Waits for the result screen; the enemies the fallen base takes along may pay a level-up first. */
    static void waitForWin() throws Exception {
        Game.waitFor("the result screen", () -> {
            // Screen 25 with skillChoices set is a pending level-up pick. Fire takes the first
            // choice so the result screen can follow.
            if (Game.screen() == 25 && Game.get("skillChoices") != null) {
                Game.key(Game.FIRE);
            }
            return Game.screen() == 14;
        });
    }

    /**
     * Each row is one unit as the probe reports it. anyHurt reads index 3 against index 4 and
     * skips rows whose index 1 is 99, and the walk check reads index 2.
     */
    static int[][] units(String list) throws Exception {
        return (int[][]) Game.probe("units", list);
    }

    static boolean anyHurt(String list) throws Exception {
        for (int[] u : units(list)) {
            if (u[1] != 99 && u[3] < u[4]) {
                return true;
            }
        }
        return false;
    }

    static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }

    @Test
    public void heroWalksAndSummonedUnitsWalkAndFight() throws Exception {
        toBattle(0);
        // Key code 49 is the MIDP code for the 1 key. With no energy it must add nothing, so the
        // list keeps its single starting entry.
        Game.key(49);
        assertEquals("no summon without energy", 1, units("armyUnits").length);
        Game.hold(Game.RIGHT, true);
        Game.waitFor("the view scrolls with the hero", () -> Game.getInt("scrollX") > 0);
        Game.hold(Game.RIGHT, false);
        // 1600 raw energy is enough for one summon. The later assert only requires that more than
        // 300 raw was spent.
        Game.set("summonEnergyRaw", 40 * 40);
        Game.key(49);
        Game.waitFor("a unit summoned", () -> units("armyUnits").length == 2);
        assertTrue("the summon is paid", Game.getInt("summonEnergyRaw") < 40 * 40 - 300);
        // A second press straight after the summon falls inside the cooldown, so the count must
        // stay at 2.
        Game.key(49);
        assertEquals("no summon during the cooldown", 2, units("armyUnits").length);
        Game.waitFor("the unit walks", () -> units("armyUnits")[1][2] > 20);
        // Either an enemy below its maximum health or base health under 1200 counts as the unit
        // having hit something.
        Game.waitFor("the unit hits an enemy or the base", () -> anyHurt("enemyUnits") || Game.getInt("baseHp") < 1200);
    }

    @Test
    public void aMeleeHitCostsTheBaseTheHitOnce() throws Exception {
        toBattle(0);
        ((int[]) Game.get("armyLevels"))[0] = 100;
        // Type 0 was set to level 100 just above, which makes the expected damage large and exact:
        // stat column 2 plus 100 times column 11.
        Game.set("summonEnergyRaw", 40 * 40);
        Game.key(49);
        Game.waitFor("a unit summoned", () -> units("armyUnits").length == 2);
        int base = Game.getInt("baseHp");
        // place moves the summoned unit to 60 short of fieldWidth, beside the base, so the test
        // does not wait for the walk.
        Game.probe("place", "armyUnits", 1, Game.getInt("fieldWidth") - 60);
        Game.waitFor("the unit hits the base", () -> Game.getInt("baseHp") < base);
        // The wait ends at the first drop, so exact equality shows one hit took the base down by
        // exactly that amount and no second hit landed with it.
        assertEquals(base - (GameData.characterStats[0][2] + 100 * GameData.characterStats[0][11]), Game.getInt("baseHp"));
    }

    @Test
    public void castNeedsManaAndItsEffectHits() throws Exception {
        toBattle(0);
        // Key 55 is the 7 key. Without mana it must start no item effect and must not set
        // heroAction to 2.
        Game.key(55);
        assertEquals("no cast without mana", 0, effects());
        assertTrue(Game.getInt("heroAction") != 2);
        Game.set("manaRaw", 4000);
        Game.key(55);
        // itemEffects rises to 1 on the cast and must empty again once the effect lands on an
        // enemy or the base.
        Game.waitFor("the item cast", () -> effects() == 1);
        assertTrue(Game.getInt("manaRaw") < 4000 - 300);
        Game.waitFor("the effect hits", () -> effects() == 0 && (anyHurt("enemyUnits") || Game.getInt("baseHp") < 1200));
    }

    static int effects() throws Exception {
        return ((java.util.Vector<?>) Game.get("itemEffects")).size();
    }

    @Test
    public void levelUpOffersAPickEveryTimeAndSaves() throws Exception {
        toBattle(0);
        // 5 experience is enough to open the level-up screen from level 1, and 16 is enough from
        // level 2. Each pick adds one to the heroSkills total.
        Game.set("experience", 5L);
        Game.waitScreen(25);
        Game.waitFor("three choices", () -> Game.get("skillChoices") != null);
        assertEquals(3, ((int[]) Game.get("skillChoices")).length);
        Game.keyTo(Game.FIRE, 0);
        assertEquals(2, Game.getInt("level"));
        assertEquals(1, sum((int[]) Game.get("heroSkills")));
        Game.set("experience", 16L);
        Game.waitScreen(25);
        Game.waitFor("choices again", () -> Game.get("skillChoices") != null);
        Game.keyTo(Game.FIRE, 0);
        assertEquals(2, sum((int[]) Game.get("heroSkills")));
        // From level 56, 56 * 56 * 3 + 2 * 56 = 9520 experience lifts the hero to 57. The battle
        // screen stays up with no pick.
        Game.set("level", 56);
        Game.set("experience", 56L * 56 * 3 + 2 * 56);
        Game.waitFor("level 57", () -> Game.getInt("level") == 57);
        assertEquals(0, Game.screen());
        // Level is reset to 1 before loadRecord, so 57 and the two skills can only come back from
        // slot 0, written by the level-ups.
        Game.set("level", 1);
        assertTrue((Boolean) Game.call("loadRecord", 0));
        assertEquals(57, Game.getInt("level"));
        assertEquals(2, sum((int[]) Game.get("heroSkills")));
    }

    @Test
    public void wonStageUnlocksTheNextAndRestocksTheShop() throws Exception {
        toBattle(0);
        int[][] stock = (int[][]) Game.get("shopStock");
        // The first shop entry is emptied, so the check after the win shows that the win restocked
        // it.
        stock[0][1] = 0;
        // Zero base health is enough to win any stage but the last.
        Game.set("baseHp", 0);
        waitForWin();
        assertTrue(((int[]) Game.get("stageStars"))[0] > 0);
        // Fire leaves the result screen for screen 22. By then stage 1 is unlocked and already
        // selected.
        Game.keyTo(Game.FIRE, 22);
        assertTrue(((boolean[]) Game.get("stageUnlocked"))[1]);
        assertEquals(1, Game.getInt("selectedStage"));
        assertTrue(((int[][]) Game.get("shopStock"))[0][1] > 0);
    }

    @Test
    public void bossMustFallOnTheLastStageThenTheEndingShows() throws Exception {
        // Stage 23 is the last one. There a fallen base brings a boss of type 12 into bossWave,
        // and battleWon stays false until the boss's health is set to 0.
        toBattle(23);
        Game.set("baseHp", 0);
        Game.waitFor("the boss comes", () -> units("bossWave").length == 1);
        assertEquals(12, units("bossWave")[0][1]);
        assertFalse((Boolean) Game.get("battleWon"));
        assertEquals(0, Game.screen());
        Game.probe("setHp", "bossWave", 0, 0);
        waitForWin();
        // After the last win the result screen leads to screen 28 and then to the main menu,
        // screen 3.
        Game.keyTo(Game.FIRE, 28);
        Game.keyTo(Game.FIRE, 3);
    }

    @Test
    public void heroDeathLosesTheBattle() throws Exception {
        toBattle(0);
        ((int[][]) Game.get("shopStock"))[0][1] = 0;
        Game.set("heroMoveAccum", 10000);
        // With the hero held at 15 health and heroMoveAccum preset to 10000, the test waits for
        // the first enemy hit and then the lose screen, 15. The shop is restocked after a loss as
        // well.
        Game.set("playerHealth", 15);
        Game.waitFor("an enemy hits the hero", () -> Game.getInt("playerHealth") < 15);
        Game.waitScreen(15);
        Game.keyTo(Game.FIRE, 22);
        assertTrue("the shop is restocked", ((int[][]) Game.get("shopStock"))[0][1] > 0);
    }

    @Test
    public void battleMenuContinuesGivesUpAndLeaves() throws Exception {
        toBattle(0);
        // Left soft opens the battle menu, screen 8, and fire on its first entry resumes. The
        // cursor is kept between visits: after each return with right soft, one more down reaches
        // the next entry, leading to 6, 7, 16 and then the give-up question.
        Game.keyTo(Game.LEFT_SOFT, 8);
        Game.keyTo(Game.FIRE, 0);
        Game.keyTo(Game.LEFT_SOFT, 8);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.keyTo(Game.FIRE, 6);
        Game.keyTo(Game.RIGHT_SOFT, 8);
        Game.key(Game.DOWN);
        Game.keyTo(Game.FIRE, 7);
        Game.keyTo(Game.RIGHT_SOFT, 8);
        Game.key(Game.DOWN);
        Game.keyTo(Game.FIRE, 16);
        Game.keyTo(Game.RIGHT_SOFT, 8);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor("give-up question", () -> (Boolean) Game.get("dialogOpen"));
        // Right soft answers no, which closes the question and stays on screen 8. Fire asks again,
        // and fire then answers yes and loses the battle.
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("answer no", () -> !(Boolean) Game.get("dialogOpen"));
        assertEquals(8, Game.screen());
        Game.key(Game.FIRE);
        Game.waitFor("give-up question", () -> (Boolean) Game.get("dialogOpen"));
        Game.keyTo(Game.FIRE, 15);
    }

    @Test
    public void battleMenuGoesBackToTheMainMenu() throws Exception {
        toBattle(0);
        Game.keyTo(Game.LEFT_SOFT, 8);
        // Up from the opening entry reaches the one for screen 16, and left soft there goes
        // straight to the main menu.
        Game.key(Game.UP);
        Game.keyTo(Game.FIRE, 16);
        Game.keyTo(Game.LEFT_SOFT, 3);
    }

    @Test
    public void pauseStopsTheBattleUntilAKey() throws Exception {
        toBattle(0);
        // Right soft pauses on screen 12. battleTimeMs holding still across 300 ms shows the
        // battle clock stops.
        Game.keyTo(Game.RIGHT_SOFT, 12);
        long time = (Long) Game.get("battleTimeMs");
        Thread.sleep(300);
        assertEquals(time, Game.get("battleTimeMs"));
        // Key 50, the 2 key, resumes. hideNotify, the MIDP call made when the display is hidden,
        // pauses the battle again, and fire resumes it.
        Game.keyTo(50, 0);
        Game.call("hideNotify");
        Game.waitScreen(12);
        Game.keyTo(Game.FIRE, 0);
    }
}
