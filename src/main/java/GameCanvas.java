/*
 * Runs a side-scrolling battle game on a MIDP Canvas, along with its story, menu, loadout, army
 * upgrade, equipment, shop, stage select and save-slot screens. The constructor starts a thread,
 * and that thread calls repaint about every frameDelay milliseconds, so each paint runs one step
 * of whichever screen method screenState selects. Screens switch through changeScreen, which
 * records the previous screen so that help, about and the quit prompt can return to it. Asset
 * loading is spread over several frames in state -1, and loadTarget picks which sequence runs
 * there. Progress lives in static fields, which saveRecord writes into three records of the "mmz"
 * record store and loadRecords and loadRecord read back. The answer from the yes/no dialog reaches
 * the screen code on the next frame through dialogAnswer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Most game state lives in static fields, shared by every GameCanvas instance, so a second
 * instance would read and change the same values. Only the per-canvas fields, such as the tutorial
 * step counters, are separate.
 *
 * Runs the whole game as a state machine on screenState. Each paint computes newly pressed keys,
 * clears the screen, draws and updates the current screen, then draws any open message box or
 * yes/no dialog on top.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * 画布各界面状态切换，表面板界面状态
     */
    private int screenState;
    /**
     * 画盘中的屏幕宽度
     */
    private static int screenWidth = 240;
    /**
     * 画盘中的屏幕高度
     */
    private static int screenHeight = 320;
    /**
     * Selects the device key-code table that mapKey uses (1, 2 or 3). Any other value leaves only
     * the digit and letter table at the end of mapKey.
     */
    private static int inputMode = 1;
    private static boolean initialized = false;
    /**
     * 所使用字体
     * In MIDP these arguments are FACE_PROPORTIONAL (64), STYLE_PLAIN (0) and SIZE_SMALL (8).
     */
    private static Font font = Font.getFont(64, 0, 8);
    /**
     * Used for spawning, shop rolls, skill picks and shake. Most callers shift nextInt() right by
     * one before taking a modulo, so the index can never be negative.
     */
    static Random random = new Random();
    static int frameCounter;
    /**
     * 当前帧开始时间
     */
    private long lastFrameTime;
    /**
     * 帧处理时间,决定游戏速度
     */
    public static long frameDelay = 50L;
    /**
     * Hero x position in twentieths of a pixel. updateGame adds heroSpeed on every walking frame
     * and divides by 20 to get cameraX, so heroSpeed 80 moves the hero 4 pixels a frame.
     */
    public static int heroMoveAccum = 10;
    private static int startCameraY = 5;
    /**
     * Integer division makes this 10 / 20 = 0, so cameraX starts at 0. heroMoveAccum must stay
     * declared above this line, since a static initializer cannot read a later static field by its
     * simple name.
     */
    public static int cameraX = heroMoveAccum / 20;
    /**
     * Copies startCameraY at class load, so it starts at 5. Later changes to startCameraY do not
     * update it. Static fields initialize in text order, so cameraY reads startCameraY as 5 only
     * because startCameraY is declared above it; moving startCameraY below would give 0.
     */
    public static int cameraY = startCameraY;
    private static boolean pauseRequested = false;
    private static boolean exitRequested = false;
    /**
     * True while the guided tutorial runs. It blocks the upgrade and shop soft keys, stops enemy
     * spawning, and makes the battle loop call updateTutorial in place of the menu and pause keys.
     */
    private boolean tutorialActive = false;
    /**
     * A single counter shared by the loadout screen, the equipment screen and the battle. Each of
     * these acts only on its own range of step values.
     */
    private int tutorialStep = 0;
    /**
     * Box width and y that every tutorial hint passes to showMessageAt. Plain showMessage uses 176
     * and 80 instead.
     */
    private int hintWidth = 220;
    private int hintY = 100;

    /**
     * updateTutorial shows the entry whose index equals tutorialStep, for steps 8 to 14. The array
     * holds 15 entries (0 to 14), so step 14 uses the last one. Adding a step past 14 needs
     * another entry, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String[] tutorialTexts = {"Tr\u01b0\u1edbc h\u1ebft, c\u1ea3m \u01a1n b\u1ea1n ch\u01a1i tr\u00f2 ch\u01a1i na\u0300y ^ _ ^ V\u00ec v\u1eady, ba\u0323n ha\u0303y ch\u01a1i vui ve\u0309.",
            "Nh\u1eefng g\u00ec b\u1ea1n \u0111ang th\u1ea5y l\u00e0 m\u1ed9t giao di\u1ec7n l\u1ef1a ch\u1ecdn v\u0169 kh\u00ed, n\u01a1i b\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn c\u00e1c vu\u0303 khi\u0301 kha\u0301c nhau. C\u00e1c nh\u00e2n v\u00e2\u0323t co\u0301 ma\u0300u x\u00e1m ch\u01b0a \u0111\u01b0\u01a1\u0323c m\u01a1\u0309 kh\u00f3a (unlock) c\u00f3 th\u1ec3 n\u00e2ng c\u1ea5p t\u00f9y ch\u1ecdn. Phi\u0301m [5] ch\u1ecdn \u0111\u1ed3ng.",
            "Xem g\u00f3c d\u01b0\u1edbi b\u00ean ph\u1ea3i c\u1ee7a \"n\u00e2ng c\u1ea5p\"? Nh\u1ea5n Ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i nh\u1eadp v\u00e0o c\u00e1nh tay n\u00e2ng c\u1ea5p giao di\u1ec7n. T\u0103ng c\u01b0\u1eddng v\u0169 kh\u00ed, m\u1edf kh\u00f3a c\u00e1nh tay Shenma mu\u1ed1n l\u00e0m b\u1ea5t c\u1ee9 \u0111i\u1ec1u g\u00ec Oh, t\u1ea5t nhi\u00ean, \u0111\u1ec3 l\u00e0m \u0111\u01b0\u1ee3c nh\u1eefng nhu c\u1ea7u [\u0111\u1ee7 v\u00e0ng].",
            "Nh\u01b0ng ch\u00fang t\u00f4i v\u1eabn kh\u00f4ng c\u00f3 v\u00e0ng, \u0111i\u1ec1u n\u00e0y l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p. H\u00e3y nh\u1ea5n tr\u1ef1c ti\u1ebfp [left softkey] ch\u1ecdn \u0111\u1ec3 ti\u1ebfp t\u1ee5c.",
            "B\u00e2y gi\u1edd gi\u1edbi thi\u1ec7u giao di\u1ec7n trang b\u1ecb. Ng\u01b0\u1eddi anh h\u00f9ng c\u00f3 th\u1ec3 mang ba [vu\u0303 khi\u0301] v\u00e0 [hai v\u00f2ng, nh\u00e2n v\u00e2\u0323t kh\u00e1c nhau c\u00f3 th\u1ec3 b\u1ecf chi\u1ebfc nh\u1eabn ma thu\u1eadt kh\u00e1c nhau c\u00f3 th\u1ec3 t\u0103ng c\u01b0\u1eddng c\u00e1c thu\u1ed9c t\u00ednh c\u1ee7a nh\u00e2n v\u00e2\u0323t. Cao h\u01a1n m\u1ee9c m\u1ee5c, m\u1ea1nh h\u01a1n, oh.",
            "V\u00e2ng, b\u00e2y gi\u1edd ch\u00fang t\u00f4i ch\u1ec9 c\u00f3 m\u1ed9t nh\u00e2n v\u00e2\u0323t, phi\u0301m [5] \u0111\u01b0\u1ee3c trang b\u1ecb l\u00ean.",
            "Nh\u01b0 b\u1ea1n ph\u1ea3i nh\u1eadn th\u1ea5y g\u00f3c d\u01b0\u1edbi b\u00ean ph\u1ea3i c\u1ee7a c\u1eeda h\u00e0ng [l\u1ef1a ch\u1ecdn], \u0111\u00f3 c\u0169ng l\u00e0 m\u1ed9t nhu c\u1ea7u v\u00e0ng. . . C\u00e1c c\u1eeda h\u00e0ng b\u00e1n h\u00e0ng h\u00f3a m\u1ed7i th\u1eddi \u0111i\u1ec3m l\u00e0 kh\u00e1c nhau, n\u1ebfu b\u1ea1n quan t\u00e2m c\u00f3 th\u1ec3 ti\u1ebfp theo \u0111\u1ec3 xem x\u00e9t.",
            "Theo quan \u0111i\u1ec3m c\u1ee7a t\u00ecnh h\u00ecnh ti\u00ea\u0300n va\u0300ng. . . Nh\u1ea5n b\u00ean tr\u00e1i phi\u0301m [tra\u0301i] ch\u1ecdn \u0111\u1ec3 ti\u1ebfp t\u1ee5c.",
            "G\u1ecdi cu\u1ed1i c\u00f9ng \u0111\u00e3 ch\u00ednh th\u1ee9c ph\u00e1 v\u1ee1!",
            "C\u00e1c ph\u00edm s\u1ed1 4,6 ho\u1eb7c ph\u00edm h\u01b0\u1edbng \u0111\u1ec3 b\u1ea1n c\u00f3 th\u1ec3 ki\u1ec3m so\u00e1t c\u00e1c nh\u00e2n v\u00e2\u0323t \u0111\u1ec3 di chuy\u1ec3n, c\u1ed1 g\u1eafng \u0111\u1ec3 di chuy\u1ec3n.",
            "Nh\u1ea5n ph\u00edm s\u1ed1 1, 2, 3, s\u1eed d\u1ee5ng n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean (th\u1ea5p h\u01a1n b\u00ean tr\u00e1i c\u1ee7a thanh m\u00e0u xanh l\u00e1 c\u00e2y) \u0111\u1ec3 s\u01b0\u0309 du\u0323ng. B\u00e2y gi\u1edd c\u1ed1 g\u1eafng \u0111\u1ec3 tri\u1ec7u t\u1eadp m\u1ed9t \u0111\u1ed3ng.",
            "C\u00e1c ph\u00edm s\u1ed1 7,8,9 c\u00f3 th\u1ec3 kh\u1edfi \u0111\u1ed9ng k\u1ef9 n\u0103ng nh\u00e2n v\u00e2\u0323t. T\u1ea5t nhi\u00ean, ti\u00eau hao c\u1ee7a m\u1ed7i thanh k\u1ef9 n\u0103ng m\u00e0u xanh mana (d\u01b0\u1edbi c\u00f9ng b\u00ean ph\u1ea3i) l\u00e0 kh\u00f4ng gi\u1ed1ng nhau, \u0111\u00fang l\u1ef1a ch\u1ecdn nh\u00e2n v\u00e2\u0323t Oh.",
            "Ph\u00e1 b\u1ecf l\u00e2u \u0111\u00e0i c\u1ee7a k\u1ebb th\u00f9 \u0111\u00ea\u0309 \u0111a\u0323t c\u00e1c \u0111i\u1ec1u ki\u1ec7n chi\u1ebfn th\u1eafng, ngay c\u1ea3 khi chi\u1ebfn th\u1eafng, v\u00e0 l\u1ea7n l\u01b0\u1ee3t, n\u1ebfu nh\u00e2n v\u00e2\u0323t \u0111\u00e3 b\u1ecb \u0111\u00e1nh m\u1ea5t, oh, ch\u00fang ta ph\u1ea3i ch\u00fa \u00fd.",
            "Cu\u1ed1i c\u00f9ng, \u0111\u1ec3 xem c\u00e1c nh\u00e2n v\u00e2\u0323t trong nh\u1eefng \u0111i\u1ec1u h\u00e0o quang? Tuy nhi\u00ean, nh\u00e2n v\u1eadt ch\u00ednh c\u1ee7a qu\u1ea7ng, \u0111\u1ee9ng n\u01a1i h\u00e0o quang c\u00f3 th\u1ec3 t\u1ef1 \u0111\u1ed9ng quay tr\u1edf l\u1ea1i m\u00e1u, t\u0103ng c\u01b0\u1eddng t\u1ea5n c\u00f4ng, hi\u1ec7u qu\u1ea3 l\u00e0 m\u1ea1nh m\u1ebd h\u01a1n sau khi n\u00e2ng c\u1ea5p, do \u0111\u00f3, c\u1ed1 g\u1eafng \u0111\u1ec3 l\u00e0m b\u1ea1n \u0111\u1ed3ng h\u00e0nh trong h\u00e0o quang trong Oh!",
            "V\u00e2ng, \u0111\u00e0o t\u1ea1o c\u01a1 b\u1ea3n v\u1ec1, c\u00f3 m\u1ed9t s\u1ed1 chi ti\u1ebft m\u00e0 c\u1ea7n ph\u1ea3i \u0111\u00e0o cho m\u00ecnh m\u1ed9t ch\u00fat. Ti\u1ebfp nhi\u00ean li\u1ec7u \n \n"
            };

    static int laneLength = 200;

    /**
     * Units drawn before the hero on each battle frame, kept in ascending posY order by
     * addFrontUnit. The spawn methods file a unit here when its posY is above cameraY.
     */
    private static Vector frontUnits = new Vector();
    /**
     * Units drawn after the hero and the cast effects, kept in ascending posY order by
     * addBackUnit.
     */
    private static Vector backUnits = new Vector();
    /**
     * Every team 0 unit, whichever draw list holds it. Range queries with a side other than 0, the
     * heal tick and the tutorial's x clamp all read this list.
     */
    private static Vector armyUnits = new Vector();
    /**
     * Every team 1 unit, including a spawned boss. Range queries with side 0 search it, and the
     * end-of-battle code marks all of its entries finished.
     */
    private static Vector enemyUnits = new Vector();
    /**
     * The stage being played, 0 to 23; the stage select screen keeps its cursor here.
     */
    public static int selectedStage;
    /**
     * The hero's experience level.
     */
    private static int level;
    /**
     * 游戏运行时长累计
     */
    private static long elapsedTime;
    /**
     * Coins, held as a long and drawn with drawLongNumber. A new game starts at 200, and the shop,
     * army upgrades and kill rewards change the value.
     */
    private static long gold = 200L;
    /**
     * Compared on each battle frame with level*level*3 + 2*level, and reset to 0 when the level-up
     * animation ends.
     */
    private static long experience;
    /**
     * Level 0 to 5 for each of the 11 hero skills. applyUpgrades turns them into rates and caps,
     * and the level-up screen only offers entries still below 5.
     */
    private static int[] heroSkills = new int[11];
    /**
     * The inventory: 20 entries of {item id, amount}, shown as two pages of ten. An amount of 0
     * marks an empty entry, and the counting loops stop at the first one, so filled entries must
     * stay packed at the front.
     */
    private static int[][] inventory = new int[20][2];
    /**
     * The five equipped slots, each {item id, amount}. Indexes 0 to 2 form the left column and hold
     * ids of 10 or more; 3 and 4 form the right column, hold ids below 10 and alone feed
     * applyUpgrades.
     */
    private static int[][] equippedItems = new int[5][2];
    /**
     * Level of each army type. 0 means locked and 1 to 20 are unlocked levels.
     * updateUnlockedArmies keeps army 0 at level 1 or higher.
     */
    static int[] armyLevels = new int[9];
    /**
     * Best medal count, 0 to 3, for each of the 24 stages. A nonzero entry unlocks the next stage
     * in updateUnlockedStages.
     */
    private static int[] stageStars = new int[24];
    /**
     * Medals from the battle just won. drawLevelEndWipe sets it and drawResultScreen shows it.
     */
    private static int earnedStars;

    /**
     * Progress of the multi-frame load in state -1, counting from 0 to 10. Reaching 10 enters
     * loadTarget and resets this to 0.
     */
    private int loadStep;
    private int loadTarget;
    private boolean musicOn = true;
    private int skillPickIndex = 0;
    /**
     * Skill indexes offered on the level-up screen, at most three. Null means no skill is below
     * level 5.
     */
    private int[] skillChoices = null;
    /**
     * Which of the four intro segments drawStoryScene plays. phaseTimer counts the frames inside
     * the current segment and restarts at 0 for each new one.
     */
    private int storyPart = 0;
    private int phaseTimer = 0;
    /**
     * Players for the intro cast. Index 0 uses the hero animation, 1 to 6 use army animations and
     * 7 uses the one loaded from bs.anim. All emoteActors share one emote animation.
     */
    private AnimationPlayer[] storyActors = new AnimationPlayer[8];
    private AnimationPlayer[] emoteActors = new AnimationPlayer[8];
    private Image[] storyImgs = new Image[8];
    private Image emoteImg;
    private Sprite[] storyAnims = new Sprite[8];
    private Sprite emoteAnim;
    private Image winBgImg;
    /**
     * Battle length in milliseconds. It grows by frameDelay on each battle frame rather than by
     * clock time, so the medal tiers really count frames.
     */
    private long battleTimeMs = 0L;
    private int battleSeconds;
    /**
     * Stripe width for both end-of-battle wipes. The starting value of -30 gives a 30-frame pause
     * before any stripe shows.
     */
    private int wipeWidth = -30;
    /**
     * Milliseconds between enemy spawns. updateSpawns redraws it after each spawn to a value from
     * about 3500 to 4500.
     */
    private static int spawnInterval = 4000;
    private static int spawnTimer = 0;
    private boolean[] stageUnlocked = new boolean[24];

    /**
     * Highest stage index whose previous stage has a medal. After a battle, several screens reset
     * selectedStage to this value.
     */
    private int lastUnlockedStage;
    private static int stageIndex;
    /**
     * Reset to false on every battle frame and set only while the left key keeps the hero walking,
     * so an idle hero faces right.
     */
    private boolean facingLeft;
    /**
     * A cast waiting for the hero's cast animation to reach frame 4. castSlot is the effect index
     * (the item id minus 10) and castLevel is the item amount.
     */
    private static boolean castPending;
    private static int castSlot;
    private static int castLevel;
    /**
     * Live cast effects. drawEffects renders them on each frame and drops every effect whose
     * finished flag is set.
     */
    private Vector itemEffects = new Vector();
    private Image[] armyHeadImgs = new Image[9];
    private Image[] armyHeadGrayImgs = new Image[9];
    private Image selArmyBorderImg;
    private Image selArmyLineImg;
    private Image selArmyFrameImg;
    private Image selArmyCursorImg;
    private Image armyDataZiImg; // bieu tuong tung cot 
    private Image[] armyDataBarImgs = new Image[4]; // 4 thanh stats
    private Image armyDataBarBg; // ho trong thanh cot stat
    private Image armyDataBarWImg; // cot stat duoc upgrade
    private int animFrame;

    /**
     * The three loadout slots. Each holds an army index from 0 to 8, or -1 when empty. Keys 1, 2
     * and 3 summon from them in battle, and saveRecord stores them.
     */
    private static int[] armySlots = {-1, -1, -1};
    private int loadoutSlot = 0; // so thu tu combo vu khi

    /**
     * Grid cursor in the loadout picker, 0 to 8, laid out as three rows of three.
     */
    private int armyCursor = 0;
    /**
     * 0 while the player chooses one of the three slots, 1 while the player chooses an army from
     * the grid for that slot.
     */
    private int loadoutMode = 0;

    /**
     * Mirrors armyLevels > 0. updateUnlockedArmies rebuilds it, and buying an army sets its entry
     * directly.
     */
    private boolean[] armyUnlocked = new boolean[9];

    private AnimationPlayer[] activeUnits;

    /**
     * Frame counter for tutorial step 8, which shows its hint after 21 battle frames.
     */
    private int subStep = 0;
    /**
     * Selected army on the upgrade screen. It moves over a 3x3 grid like armyCursor.
     */
    private int upgradeCursor = 0;

    private Image coinImg;
    private Image itemLevelImg;
    private Image itemSlotImg;
    private Image itemFrame1Img;
    private Image itemFrame2Img;
    private Image itemPlayerImg;
    private Image itemImg;
    private Image itemSelImg;
    /**
     * Highlight animation frame, 0 to 3. Only the highlighted drawItemSlot call advances it, so it
     * steps once per frame while a single slot is selected.
     */
    private int itemSelFrame;
    /**
     * Selected equipped slot, 0 to 4. 0 to 2 form the left column and 3 and 4 the right column.
     */
    private int equipCursor;
    /**
     * Inventory cursor on the visible page, 0 to 9, in two rows of five. The real inventory index
     * adds inventoryPage * 10.
     */
    private int inventoryCursor;
    private int inventoryPage = 0;
    private int equipFocus = 0;
    /**
     * Ten {item id, level} offers. fillShopStock fills the first five with ids 10 to 18 and the
     * last five with ids 0 to 9.
     */
    private int[][] shopStock = new int[10][2];
    /**
     * Hero health. applyUpgrades resets it to the full value, and the battle load copies that into
     * maxPlayerHealth, so every battle starts at full health.
     */
    public static int playerHealth = 100;

    public static int maxPlayerHealth = 100;
    /**
     * Cap on cast energy in whole points, set from skill 3 and item 1 by applyUpgrades.
     */
    private static int manaMax = 400;
    /**
     * Whole points of cast energy, recomputed on each battle frame as manaRaw / 40.
     */
    private static int mana = 0;
    /**
     * Cap on summon energy in whole points, set from skill 2 and item 0.
     */
    private static int summonEnergyMax = 400;
    private static int summonEnergy = 0;
    /**
     * Raw units added to manaRaw on each battle frame. 40 raw units make one whole point.
     */
    private static int manaRate = 2;

    private static int summonEnergyRate = 2;
    /**
     * Health given every second to team 0 units within 64 px of the hero.
     */
    private static int unitHealRate = 2;

    /**
     * Health the hero regains every second, capped at maxPlayerHealth.
     */
    private static int hpRegen = 2;
    /**
     * Cast energy scaled by 40, so that small per-frame rates still add up. Item casts subtract
     * their cost from it.
     */
    private static int manaRaw = 0;

    /**
     * Summon energy scaled by 40. A summon subtracts its cost * 40.
     */
    public static int summonEnergyRaw = 0;

    /**
     * Milliseconds since the last regen tick. It grows by frameDelay and resets once it reaches
     * 1000.
     */
    private static int regenTimer = 0;

    /**
     * Percent taken off item cast costs, 10 per level of skill 5.
     */
    private static int costDiscount = 0;

    private static int heroSpeed = 80;

    /**
     * Milliseconds taken off every summon cooldown, 200 per level of skill 8.
     */
    private static int cooldownReduction = 0;

    public static int auraIntervalCut = 0;

    public static int auraSpeedBonus = 0;
    /**
     * get bonus gold
     */
    private static int goldBonus = 0;
    /**
     * get bonus exp
     */
    private static int expBonus = 0;

    private static int shakeTimer = 0;

    /**
     * Set by applyUpgrades from skill 4, then raised by item 5.
     */
    public static int damageReduction = 0;
    // shop screen
    private int stockCursor;
    /**
     * Cursor in the sell grid, 0 to 9. The inventory index adds sellPage * 10.
     */
    private int sellCursor;

    private int state;

    private int shopRow = 1;

    private int shopPrice = 0;

    private int shopItemId = 0;

    private int shopItemLevel = 0;
    private Image stageUnlockedImg;
    private Image stageLockedImg;
    private Image stageShadowImg;
    private Image stageCursorImg;
    private Image starImg;
    private Image starBigImg;
    private Image stageSeparatorImg;
    private Image[] mapPreviewImgs = new Image[4];
    private Image stageLabelImg;
    private Image stageArrowImg;
    private int bgOffsetY = 0;

    private int bgSpeed = 0;
    private Image buttonTextImg;
    private Image bannerImage;
    private Image num1Img;
    private Image num2Img;
    private Image hpBarImage;
    private Image clockImage;
    private int animIndex = 0;
    private int battleMenuIndex = 0;
    private Image playerImg;
    private Sprite playerAnim;
    /**
     * Hero animation player, created at battle load step 2. setHeroAction switches its animation
     * and updateGame draws and advances it.
     */
    private static AnimationPlayer hero;
    /**
     * level-up animation is playing
     */
    private boolean levelUpPending = false;
    private Image levelUpImg;
    private Sprite levelUpAnim;

    /**
     * Built when a level-up starts and set back to null when its animation ends.
     */
    private AnimationPlayer levelUpPlayer;
    static int stageCounter = 0;
    /**
     * Left edge of the view in field pixels. Every battle draw subtracts it, and the battle case
     * of paint keeps it between 0 and fieldWidth - screenWidth.
     */
    static int scrollX;
    /**
     * Battle field width in pixels. It caps the range queries and the hero clamp, and places the
     * enemy castle at fieldWidth + 60.
     */
    static int fieldWidth = 600;
    /**
     * flash display
     */
    private int flashFrame = 0;
    /**
     * boss event phase
     */
    private int bossPhase = 0;
    static int enemyHealth = 100;
    public static int enemyMaxHealth = 100;

    /**
     * Frames of castle jitter left. startBlink sets it to 4 and updateBoss counts it down.
     */
    private static int blinkTimer = 0;
    private Image[] castleImgs = new Image[2];

    private Sprite[] castleAnims = new Sprite[2];
    /**
     * Only index 0 is built and drawn, at the far right of the field.
     */
    private AnimationPlayer[] castles = new AnimationPlayer[2];
    /**
     * boss add unit vector
     */
    private Vector bossWave = new Vector();

    /**
     * Milliseconds left before each loadout slot can summon again. drawBattleHud lowers them by
     * frameDelay on each frame.
     */
    private int[] armyCooldowns = new int[3];
    private Image headNullImg;
    private Image btkImg;

    /**
     * Background strips. Strip 0 is drawn just above the bottom HUD and strip 1 near the top of
     * the screen.
     */
    private static Image[] bgImages = new Image[3];

    private Image flashImage;

    private static Image[] enemyImgs = new Image[13];
    public static Sprite[] enemyAnims = new Sprite[13];

    private static Image[] bulletImgs = new Image[5];
    public static Sprite[] bulletAnims = new Sprite[5];

    private static Image[] effectImgs = new Image[9];

    static Sprite[] effectAnims = new Sprite[9];
    private static Image hitEffectImg;

    static Sprite hitEffectAnim;
    static Image stunImg;

    private static Image[] armyImgs = new Image[9];
    public static Sprite[] armyAnims = new Sprite[9];

    public static Image ghImg;
    private Image titleImg;

    private long lastSaveTime;

    /**
     * Bits of the keys currently down. keyPressed and the pointer handlers set them, and
     * keyReleased clears them.
     */
    private static int keyState;
    /**
     * Bits that went down since the previous paint. isKeyDown and isKeyDownEnabled test them.
     */
    private static int keyPressedState;
    /**
     * keyState as the previous paint saw it. isKeyHeld tests it.
     */
    private static int keyHeldState;
    private static boolean shakeActive;
    private static int shakeTick;
    private static int shakeFrames;

    private boolean pendingRestart = false;
    /**
     * 画布运行标志，为 false 时退出游戏循环
     */
    private boolean quitPending = true;
    /**
     * Per-slot summary that loadRecords reads for the slot screen: the level, the stored play time
     * in ms, and whether the record is flagged as in use.
     */
    private int[] slotLevels = new int[3];
    private long[] slotPlayTimes = new long[3];
    private boolean[] slotUsed = new boolean[3];

    /**
     * Clock reading at the last save or load. saveRecord adds the time since then to the stored
     * play time.
     */
    private static long currentTime;
    private static long lastTime;

    /**
     * Screen that was active before the last changeScreen call. Help, about and the quit prompt
     * return to it.
     */
    private int menuReturnState = 0;
    /**
     * Screen to resume after the pause screen, recorded by pauseGame.
     */
    private int pauseReturnState = 0;
    // whether showMessage bar is visible
    private static boolean messageVisible = false;
    // text for the temporary message bar
    private String messageText = "";
    /**
     * Width of the message box. The box is centred horizontally from this width.
     */
    private int messageWidth;
    private int messageY;

    private static String dialogText = "";
    private static boolean dialogOpen = false;
    private static int dialogAnswer = -1; // 1 = confirmed
    /**
     * Animation counter for the page arrow in the message box and the dialog.
     */
    private byte blinkFrame = 0;
    private Image annImage;
    private Image yesImg;
    private Image noImg;
    /**
     * Screen y of the battle ground line. The hero, castle, flash and level-up effect are all
     * drawn relative to it.
     */
    static int groundY = 200;
    // 为 true 时下一次绘制升级界面会重新抽取候选技能
    private boolean pickChoices = true;
    /**
     * Animation index the hero is playing. updateGame treats 1 as walking and 2 as casting, and
     * only setHeroAction changes it.
     */
    private static int heroAction;
    /**
     * One looping player per army type for the portrait frame, built on first use by
     * drawLoadoutScreen.
     */
    private AnimationPlayer[] armyPlayers;
    public static int health = 100;
    public static int money = 0;
    public static int wave = 0;
    static int baseMaxHp = 100;
    /**
     * Set to 1200 + selectedStage * 600 at battle load. updateBoss reacts when it falls to half of
     * baseMaxHp and again when it reaches zero.
     */
    public static int baseHp = 100;
    /**
     * Set when a battle is won. drawLevelEndWipe then runs its wipe and clears the flag.
     */
    private static boolean battleWon = false;
    /**
     * Set when playerHealth falls to 0. drawWipeScreen then runs the grey wipe and clears the
     * flag.
     */
    private static boolean battleLost = false;
    /**
     * Save slot, 0 to 2, chosen on the slot screen. Every saveRecord call during play passes this
     * value.
     */
    private int saveSlot = 0;
    /**
     * Page of the sell grid, 0 or 1.
     */
    private int sellPage;
    private int slotSubmenuRow = 0;
    private int slotSubmenu = 0;
    private Image num0Img;
    private Image num3Img;
    private Image img_time;
    private int mainMenuIndex = 0;
    static int scrollOrigin = 0;
    /**
     * While above 0, key and pointer presses are ignored. run lowers it by one per frame.
     */
    private static int inputDelay;

    // Advances the in-battle tutorial: each step waits for its trigger, then shows the next hint
    private void updateTutorial() {
        // Each call advances tutorialStep by at most one. A step that has not met its condition just
        // waits for a later call.
        switch (tutorialStep) {
            case 8:
                // subStep counts the battle frames spent at step 8.
                subStep++;
                if (subStep > 20) {
                    showMessageAt(tutorialTexts[8], hintWidth, hintY);
                    tutorialStep++;
                }
                break;

            case 9:
                // This step and steps 12 to 14 wait until messageVisible is false, so the next
                // hint is not shown while a confirmation is visible.
                if (!messageVisible) {
                    showMessageAt(tutorialTexts[9], hintWidth, hintY);
                    tutorialStep++;
                }
                break;

            case 10:
                // cameraX is the hero x in field pixels, so this step waits until the hero has
                // walked right of x = 80.
                if (cameraX > 80) {
                    clearInputState();
                    showMessageAt(tutorialTexts[10], hintWidth, hintY);
                    tutorialStep++;
                }
                break;

            case 11:
                // Waits until armyUnits holds at least two entries. The loop below treats
                // these entries as units.
                if (armyUnits.size() > 1) {
                    showMessageAt(tutorialTexts[11], hintWidth, hintY);
                    tutorialStep++;
                }
                break;
            case 12:
                if (!messageVisible) {
                    showMessageAt(tutorialTexts[12], hintWidth, hintY);
                    tutorialStep++;
                }
                break;
            case 13:
                if (!messageVisible) {
                    showMessageAt(tutorialTexts[13], hintWidth, hintY);
                    tutorialStep++;
                }
                break;
            case 14:
                if (!messageVisible) {
                    showMessageAt(tutorialTexts[14], hintWidth, hintY);
                    tutorialStep++;
                }
                break;
            // Ends the tutorial. tutorialActive is cleared and both counters go back to 0, so a
            // later run starts with subStep at 0. A restart must set tutorialStep to 8 again,
            // because steps 0 to 7 fall into the default branch and do nothing here.
            case 15:
                // This is reached one frame after step 14's hint was shown, because that step
                // raised tutorialStep to 15.
                tutorialActive = false;
                tutorialStep = 0;
                subStep = 0;
                break;
            default:
                break;
        }
        // Keep units from advancing past x = 200 while the tutorial runs
        for (int i = 0; i < armyUnits.size(); i++) {
            Unit unit;
            // Every element is cast to Unit, so any other kind of object in armyUnits throws
            // ClassCastException here. Units already at or below 200 are left as they are.
            if ((unit = (Unit) armyUnits.elementAt(i)).posX > 200) {
                unit.posX = 200;
            }
        }
    }


	/**
	 * 绘制升级界面。
	 * 从当前未满级的技能中随机抽取最多 3 个，显示名称、描述与等级进度。
	 * 玩家可用上下键选择、确认键升级该技能；<br>
	 * 选择完毕后切换画面并保存数据; <br>
	 * 
	 */
	private void drawSkillPickScreen(Graphics g) {
		// 首次进入时随机抽取 3 个可用技能
		if (pickChoices) {
			// 统计所有未满级（heroSkills[i]<5）的技能数量
			int availableCount = 0;
			// Counts the skills still below level 5, the cap shown as /5 on each entry.
			for (int i = 0; i < heroSkills.length; i++) {
				if (heroSkills[i] < 5) availableCount++;
			}
			if (availableCount > 0) {
				int[] available = new int[availableCount];
				int idx = 0;
				for (int i = 0; i < heroSkills.length; i++) {
					if (heroSkills[i] < 5) available[idx++] = i;
				}
				// 如果未满级技能不足 3 个，则全部显示
				if (availableCount <= 3) {
					// With three or fewer candidates, all of them are shown in index order without
					// any shuffling.
					skillChoices = available;
				} else {
					// 随机抽取 3 个不重复的技能
					int r0 = (random.nextInt() >>> 1) % availableCount;
					int c0 = available[r0];
					int r1 = (random.nextInt() >>> 1) % availableCount;
					// Redraws until the pick differs from the first. With more than three
					// candidates another one always exists, so the loop ends.
					while (available[r1] == c0) {
						r1 = (random.nextInt() >>> 1) % availableCount;
					}
					int c1 = available[r1];
					int r2 = (random.nextInt() >>> 1) % availableCount;
					// Same rejection for the third pick, which must differ from both earlier ones.
					while (available[r2] == c0 || available[r2] == c1) {
						r2 = (random.nextInt() >>> 1) % availableCount;
					}
					int c2 = available[r2];
					skillChoices = new int[] { c0, c1, c2 };
				}
			} else {
				skillChoices = null;
			}
			// Cleared so that later frames keep the same choices until one of them is taken.
			pickChoices = false;
		}
		// 标题
		g.setColor(0xFFFFFF);
		g.drawString("N\u00e2ng c\u00e2\u0301p nh\u00e2n v\u1eadt", screenWidth / 2 - 49, 20, 0);

		// 底部确认键提示
		g.setColor(0xFFFFFF);
		// Frames the confirm label, sized to the label's measured width plus 4 px on each side.
		g.drawRoundRect(screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2 - 4, screenHeight - font.getHeight() - 6, font.stringWidth("X\u00e1c nh\u00e2\u0323n") + 8, font.getHeight() + 4, 3, 3);
		drawOutlinedText(g, "X\u00e1c nh\u00e2\u0323n", screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2, screenHeight - font.getHeight() - 4, 0x222222, 0xFFFFFF);

		// 没有可升级的技能
		if (skillChoices == null && !pickChoices) {
			g.setColor(0xFFFFFF);
			g.drawString("C\u00e2\u0301p c\u00e1c k\u1ef9 n\u0103ng ", screenWidth / 2 - font.stringWidth("C\u00e2\u0301p c\u00e1c k\u1ef9 n\u0103ng ") / 2, screenHeight / 2 - 20, 0);
			g.drawString("Vui l\u00f2ng x\u00e1c nh\u1eadn tr\u1edf l\u1ea1i", screenWidth / 2 - font.stringWidth("Vui l\u00f2ng x\u00e1c nh\u1eadn tr\u1edf l\u1ea1i") / 2, screenHeight / 2 - 20 + font.getHeight() + 4, 0);
			// 按确认后切换画面
			if (isKeyDownEnabled(16416)) {
				changeScreen(0);
				pickChoices = false;
			}
			return;
		}

		// 遍历候选技能进行显示
		for (int i = 0; i < skillChoices.length; i++) {
			if (skillPickIndex == i) {
				// 选中状态绘制边框并显示技能描述
				int yBase = 51 + i * 80;
				g.setColor(0xFFFFFF);
				g.fillRoundRect(20, yBase, 201, 63, 3, 3);
				g.setColor(0x191919);
				g.fillRoundRect(21, yBase + 1, 199, 61, 3, 3);
				g.setColor(0x18D5DA);
				g.fillRect(22, yBase + 2, 197, 59);
				g.setColor(0xFFFFFF);
				g.fillRect(23, yBase + 3, 195, 57);
				g.setColor(0);
				g.fillRect(25, yBase + 5, 191, 53);
				// TextPager fits the description into a 170 x 50 box at the band's text position.
				TextPager.drawText(g, GameData.skillDescriptions[skillChoices[i]], 0xFFFFFF, screenWidth / 2 - 85, 58 + i * 80, 170, 50);
			} else {
				// 未选中状态只显示名称与等级
				g.setColor(0xFFFFFF);
				g.drawString(GameData.skillNames[skillChoices[i]], screenWidth / 2 - 85, 58 + i * 80, 0);
				// Unselected entries show the skill name and its current level out of 5 on two
				// lines.
				g.drawString("C\u00e2\u0301p:" + heroSkills[skillChoices[i]] + "/5", screenWidth / 2 - 85, 58 + i * 80 + font.getHeight() + 4, 0);
			}
		}

		// 上下键选择
		if (isKeyDownEnabled(1028)) {
			// Resetting the pager makes the newly selected description start from its first page.
			TextPager.reset();
			skillPickIndex--;
			// The cursor stops at both ends instead of wrapping.
			if (skillPickIndex < 0) skillPickIndex = 0;
		}
		if (isKeyDownEnabled(2304)) {
			TextPager.reset();
			skillPickIndex++;
			if (skillPickIndex > skillChoices.length - 1) skillPickIndex = skillChoices.length - 1;
		}

		// 确认升级后切换画面并保存
		if (isKeyDownEnabled(16416)) {
			TextPager.reset();
			// skillPickIndex is clamped to skillChoices.length-1 above, so this index is within the shown
			// skillChoices.
			heroSkills[skillChoices[skillPickIndex]]++;
			// Returns to the battle that was interrupted by the level-up.
			changeScreen(0);
			skillPickIndex = 0;
			skillChoices = null;
			// Set so the next level-up draws new candidates.
			pickChoices = true;
			// 保存数据
			saveRecord(saveSlot);
			// 输出所有技能等级到控制台
			for (int i = 0; i < heroSkills.length; i++) {
				// Prints the skill levels separated by spaces on one console line.
				System.out.print(new StringBuffer(String.valueOf(heroSkills[i])).append(" ").toString());
			}
			System.out.println("");
		}
	}

	/**
	 * 绘制游戏开场剧情动画文字<br>
	 * @param g 图形上下文
	 */
	private void  drawStoryScene(Graphics g) {
		// 剧情文本颜色（淡出效果用）
		int textColor = 0xFFFFFF;
		// clearScreen also resets the clip to the full screen before each segment is drawn.
		clearScreen(g, 0);
		switch (storyPart) {
		case 0:
			// 第一段剧情文字，结尾渐隐
			phaseTimer++;
			// 文本显示一段时间后开始淡出（亮度从255降到0）
			if (phaseTimer > 100) {
				// Fade example: at phaseTimer 110 this gives 255 * 10 / 20 = 127. Past 120 it
				// turns negative, which hides the text through the textColor > 0 test below.
				int level = 0xff * (120 - phaseTimer) / 20;
				// The same level goes into the blue, green and red bytes, so the text fades
				// through grey.
				textColor = level + (level << 8) + (level << 8 << 8);
			}
			// The segment lasts 130 frames. Text shows from frame 11 while its colour stays
			// positive, and frame 131 moves on to the next segment.
			if (phaseTimer <= 130) {
				if (textColor > 0 && phaseTimer > 10) {
					TextPager.drawText(g, "M\u1ed9t c\u01a1 h\u1ed9i, con d\u00e2\u0301u kh\u00f4ng gian ng\u1eafm ca\u0301ch \u0111\u01b0\u1ee3c m\u1edf ra, zombie vua Adelaide d\u1eabn qu\u00e2n zombie c\u1ee7a m\u00ecnh \u0111\u1ec3 b\u01b0\u1edbc v\u00e0o th\u1ebf gi\u1edbi c\u1ee7a con ng\u01b0\u1eddi ...", textColor, 20, 80, screenWidth - 40, screenHeight);
				}
			} else {
				storyPart++;
				phaseTimer = 0;
				TextPager.reset();
			}
			// 提示"按键跳过"
			g.setColor(0xFFFFFF);
			String hint0 = "Nh\u1ea5n [phi\u0301m] \u0111\u1ec3 b\u1ecf qua h\u00ecnh \u1ea3nh \u0111\u1ed9ng";
			g.drawString(hint0, screenWidth / 2 - font.stringWidth(hint0) / 2, screenHeight - font.getHeight() - 4, 0);
			// Mask 1 is the bit that mapKey gives the 0 key, so only that key skips straight to
			// the title screen 2.
			if (isKeyDownEnabled(1)) {
				TextPager.reset();
				changeScreen(2);
				phaseTimer = 0;
				return;
			}
			break;
		case 1:
			// 第二段剧情
			phaseTimer++;
			// 底部文本框
			g.fillRect(0, screenHeight - 80, screenWidth, 200);
			// 延迟显示文本
			if (phaseTimer >= 30) {
				TextPager.drawText(g, "Nh\u00e0 vua zombie d\u1eabn \u0111\u1ed9i qu\u00e2n c\u1ee7a m\u00ecnh ta\u0300n ph\u00e1 c\u00e1c th\u00e0nh ph\u1ed1 th\u00e1nh c\u1ee7a Beatrice, v\u00e0 tuy\u00ean b\u1ed1 se\u0303 duy tr\u00ec s\u1ef1 c\u00e2n b\u1eb1ng c\u1ee7a th\u1ebf gi\u1edbi (b\u1ea3n ch\u1ea5t c\u1ee7a tim), th\u1ebf gi\u1edbi \u0111ang r\u01a1i v\u00e0o h\u1ed7n lo\u1ea1n.", 0xFFFFFF, 20, 80, screenWidth - 40, screenHeight);
			}
			// 开场过渡：黑色方块逐渐缩小露出画面
			g.setColor(0);
			if (phaseTimer < 40) {
				g.setColor(0);
				// Opening reveal: the screen is cut into 20 px cells, and each cell's black square
				// has side col + row + 20 - phaseTimer, so cells near the top left clear first.
				for (int col = 0; col < screenWidth / 20; col++) {
					for (int row = 0; row < screenHeight / 20; row++) {
						if (col + 20 + row - phaseTimer > 0)
							g.fillRect(col * 20, row * 20, col + 20 + row - phaseTimer, col + 20 + row - phaseTimer);
					}
				}
			}
			// 结束过渡：黑色方块从左上角开始扩大覆盖画面
			if (phaseTimer >= 185) {
				// Closing wipe: each cell's square grows by one pixel per frame after a delay of
				// col + row frames, so the top left is covered first.
				g.setColor(0);
				for (int col = 0; col < screenWidth / 20; col++) {
					for (int row = 0; row < screenHeight / 20; row++) {
						if (phaseTimer - 185 - col - row > 0)
							g.fillRect(col * 20, row * 20, phaseTimer - 185 - col - row, phaseTimer - 185 - col - row);
					}
				}
			}
			// Leaves the segment after the closing wipe; storyPart moves to the next case and the
			// timer restarts for it.
			if (phaseTimer > 235) {
				TextPager.reset();
				selectedStage = 0;
				storyPart++;
				phaseTimer = 0;
			}
			break;
			case 2:
				// 第三段剧情：角色列队与表情动画
				phaseTimer++;
				// 绘制背景并设置相机位置
				int[] spriteX = {115, 65, 160, 45, 185, 35, 190};
				int[] spriteY = {190, 162, 160, 190, 190, 230, 220};
				drawBackground(g);
				// cameraX is set so that drawFlashEffect places its flash pair on actor 0's x
				// while scrollX is 0.
				cameraX = spriteX[0];
				// With groundY at 200 this gives cameraY = 190 - 200 = -10.
				cameraY = (spriteY[0] - groundY);
				drawFlashEffect(g);
				for (int i = 0; i < 7; i++) {
					// Even-indexed storyActors are drawn with the flip flag set, so the line alternates
					// facing.
					storyActors[i].draw(g, spriteX[i], spriteY[i], i % 2 == 0, false);
				}
				storyActors[0].advance();
				// 每80帧循环播放一次表情动画
				int t3 = phaseTimer % 80;
				if (t3 == 1) {
					// At the start of each cycle, actor 0 restarts on emote animation 1 and the
					// others on animation 3.
					emoteActors[0].start(1);
					emoteActors[0].stopLooping(false);
					for (int i = 1; i < 7; i++) {
						emoteActors[i].start(3);
						emoteActors[i].stopLooping(false);
					}
				}
				if(t3>0&&t3<15){
				emoteActors[0].draw(g, spriteX[0], spriteY[0]-80, false, false);
				emoteActors[0].advance();}
				if(t3>=10&&t3<25){
				for (int i = 1; i < 7; i++) {
					emoteActors[i].draw(g, spriteX[i], spriteY[i]-80, i % 2 == 0, false);
					emoteActors[i].advance();
					}
				}
				if(t3==40){
					// At frame 40 of the cycle, actor 0 switches to emote animation 0 and the
					// others to animation 2.
					emoteActors[0].start(0);
					emoteActors[0].stopLooping(false);
					for (int i = 1; i < 7; i++) {
						emoteActors[i].start(2);
						emoteActors[i].stopLooping(false);
					}
				}
				if (t3 >= 40&&t3<60){
					emoteActors[0].draw(g, spriteX[0], spriteY[0]-80, false, false);
					emoteActors[0].advance();
				}
				if (t3 >= 50&&t3<70){
					for (int i = 1; i < 7; i++) {
						emoteActors[i].draw(g, spriteX[i], spriteY[i]-80, i % 2 == 0, false);
						emoteActors[i].advance();
					}
				}
				if (phaseTimer >= 55) {
					// The scrolling caption starts at frame 55 and sits in a 70 px band above the
					// bottom edge.
					TextPager.drawScrolling(g, "\u0110\u1ec3 \u0111\u00e1nh b\u1ea1i vua zombie chi\u1ebfm l\u1ea1i tr\u00e1i tim t\u1ef1 nhi\u00ean, m\u1ed9t nh\u00f3m l\u00ednh \u0111\u01b0\u1ee3c th\u00e0nh l\u1eadp b\u1edfi Meng em g\u00e1i, h\u1ecd g\u00e1nh v\u00e1c nhi\u1ec7m v\u1ee5 quan tr\u1ecdng la\u0300 vi\u1ec7c ba\u0309o v\u00ea\u0323 th\u1ebf gi\u1edbi.", 10, screenHeight - 75, screenWidth - 20, 70, 0xFFFFFF, 1, 1);
				}
				// 场景过场方块动画
				if (phaseTimer < 40) {
					g.setColor(0);
					for (int col = 0; col < screenWidth / 20; col++) {
						for (int row = 0; row < screenHeight / 20; row++) {
							if (col + 20 + row - phaseTimer > 0)
								g.fillRect(col * 20, row * 20, col + 20 + row - phaseTimer, col + 20 + row - phaseTimer);
						}
					}
				}
				if (phaseTimer >= 185) {
					g.setColor(0);
					for (int col = 0; col < screenWidth / 20; col++) {
						for (int row = 0; row < screenHeight / 20; row++) {
							if (phaseTimer - 185 - col - row > 0)
								g.fillRect(col * 20, row * 20, phaseTimer - 185 - col - row, phaseTimer - 185 - col - row);
						}
					}
				}
				if (phaseTimer > 235) {
					TextPager.reset();
					selectedStage = 0;
					storyPart++;
					phaseTimer = 0;
				}
				break;

			case 3:
				// 第四段剧情：人物队列向右移出屏幕
				// 初始化时开启所有精灵的移动动画
				if (phaseTimer == 0) {
					for (int i = 0; i < 7; i++) {
						storyActors[i].start(1);
					}
				}
				phaseTimer++;
				drawBackground(g);

				// 第30到80帧之间领头精灵（索引7）向右移动
				if (phaseTimer >= 30 && phaseTimer < 80) {
					// Actor 7 crosses from x 0 to x 490, moving 10 px a frame from frame 30 to
					// frame 79.
					storyActors[7].draw(g, (phaseTimer - 30) * 10, 190, false, false);
					storyActors[7].advance();
				}

				// 所有精灵以队列形式向屏幕右侧移动离开
				int[] spriteStartX = {-5, -42, -95, -23, -60, -46, -77};
				int[] spriteStartY = {146, 173, 186, 190, 202, 210, 225};
				// 从第70帧开始移动
				if (phaseTimer >= 70) {
					for (int i = 0; i < 7; i++) {
						// From frame 70 the whole line moves 10 px a frame. At frame 100 each
						// actor stands at its spriteStartX, and at frame 70 it starts 300 px
						// further left.
						storyActors[i].draw(g, (phaseTimer - 100) * 10 + spriteStartX[i], spriteStartY[i], false, false);
						storyActors[i].advance();
					}
				}

				if (phaseTimer >= 55) {
					TextPager.drawScrolling(g, "D\u01b0\u1edbi s\u1ef1 h\u01b0\u1edbng d\u1eabn c\u1ee7a Thi\u00ean s\u1ee9, nh\u00f3m Meng ch\u1ecb em \u0111a\u0303 t\u00ecm ra hang \u1ed5 va\u0300 chi\u1ebfn tranh s\u1eafp x\u1ea3y ra Adelaide! ! ! !", 10, screenHeight - 75, screenWidth - 20, 70, 0xFFFFFF, 1, 1);
				}

				// 场景过场方块动画（开头露出，第125帧起覆盖）
				if (phaseTimer < 40) {
					g.setColor(0);
					for (int col = 0; col < screenWidth / 20; col++) {
						for (int row = 0; row < screenHeight / 20; row++) {
							if (col + 20 + row - phaseTimer > 0)
								g.fillRect(col * 20, row * 20, col + 20 + row - phaseTimer, col + 20 + row - phaseTimer);
						}
					}
				}
				// Here the closing wipe starts earlier, at frame 125, and frame 166 leaves for the
				// title screen.
				if (phaseTimer >= 125) {
					g.setColor(0);
					for (int col = 0; col < screenWidth / 20; col++) {
						for (int row = 0; row < screenHeight / 20; row++) {
							if (phaseTimer - 125 - col - row > 0)
								g.fillRect(col * 20, row * 20, phaseTimer - 125 - col - row, phaseTimer - 125 - col - row);
						}
					}
				}

				// 第165帧后切换画面
				if (phaseTimer > 165) {
					TextPager.reset();
					changeScreen(2);
					phaseTimer = 0;
				}
				break;
			default:
				break;
		}
		
	}


	/**
	 * 释放所有背景、精灵图集、动画数据的引用，帮助垃圾回收<br>
	 */
	private void releaseResources() {
		// 释放所有图片引用（置 null 帮助 GC）
		for (int i = 0; i < 3; i++) {
			// Every caller moves to the loading screen (-1) along with this call, so a load
			// sequence reloads images after the references are dropped.
			bgImages[i] = null;
		}
		emoteImg = null;
		emoteAnim = null;
		for (int i = 0; i < 8; i++) {
			storyImgs[i] = null;
			storyAnims[i] = null;
			storyActors[i] = null;
			emoteActors[i] = null;
		}
		flashImage = null;
		titleImg = null;
		clockImage = null;
		stageUnlockedImg = null;
		stageLockedImg = null;
		stageShadowImg = null;
		stageCursorImg = null;
		starImg = null;
		starBigImg = null;
		stageSeparatorImg = null;
		stageCursorImg = null;
		for (int i = 0; i < 4; i++) {
			mapPreviewImgs[i] = null;
		}
		stageLabelImg = null;
		stageArrowImg = null;
		for (int i = 0; i < 9; i++) {
			armyHeadImgs[i] = null;
			armyHeadGrayImgs[i] = null;
		}
		selArmyBorderImg = null;
		selArmyLineImg = null;
		selArmyFrameImg = null;
		selArmyCursorImg = null;
		// These arrays are set to null rather than emptied. loadArmyImages, loadEnemyImages,
		// loadBulletImages and loadEffectImages each allocate fresh arrays, and drawLoadoutScreen
		// rebuilds armyPlayers.
		armyImgs = null;
		armyAnims = null;
		armyPlayers = null;
		armyDataZiImg = null;
		armyDataBarWImg = null;
		itemFrame1Img = null;
		itemFrame2Img = null;
		itemPlayerImg = null;
		itemSelImg = null;
		itemLevelImg = null;
		for (int i = 0; i < 3; i++) {
			bgImages[i] = null;
		}
		playerImg = null;
		playerAnim = null;
		// The hero player is rebuilt at battle load step 2.
		hero = null;
		enemyImgs = null;
		enemyAnims = null;
		castleImgs[0] = null;
		castleAnims[0] = null;
		castles[0] = null;
		castleImgs[1] = null;
		castleAnims[1] = null;
		castles[1] = null;
		bulletImgs = null;
		bulletAnims = null;
		effectImgs = null;
		effectAnims = null;
		hitEffectAnim = null;
		hitEffectImg = null;
	}


	/**
	 * 绘制关卡胜利结算界面。<br>
	 * <ul>
	 *   <li>显示用时数字</li>
	 *   <li>评价星级展示（earnedStars=1~3）</li>
	 *   <li>确认后离开结算界面</li>
	 * </ul><br>
	 * 
	 */
	private void drawResultScreen(Graphics g) {
		g.setColor(0xA5A5A5);
		// Grey panel, 183 x 117, a third of the way down the screen, with the time row above three
		// medal frames.
		g.fillRect(screenWidth / 2 - 83, screenHeight / 3, 183, 117);
		g.setColor(0xFFFFFF);
		g.drawString("    Phu\u0301t                 gi\u00e2y", screenWidth / 2 - 83 + 26, screenHeight / 3 + 24, 0);
		// The result images load on first draw and are dropped again when the screen is confirmed.
		if (winBgImg == null) {
			winBgImg = loadImage("/res/ui/winbg.png");
			starBigImg = loadImage("/res/ui/star_big.png");
		}
		// i takes the values 26, 68 and 110, giving three medal frames 42 px apart. The stars
		// below use the same x offsets.
		for (int i = 26; i < 120; i += 42) {
			g.drawImage(winBgImg, screenWidth / 2 - 83 + i, screenHeight / 3 + 47, 0);
			drawNumber(g, num1Img, battleSeconds, screenWidth / 2 + 8, screenHeight / 3 + 22, 2);
		}
		// Stars fill slots left to right. earnedStars 0 shows none, and values above 3 still show
		// only 3.
		if (earnedStars > 0) g.drawImage(starBigImg, screenWidth / 2 - 83 + 26, screenHeight / 3 + 47, 0);
		if (earnedStars > 1) g.drawImage(starBigImg, screenWidth / 2 - 83 + 68, screenHeight / 3 + 47, 0);
		if (earnedStars > 2) g.drawImage(starBigImg, screenWidth / 2 - 83 + 110, screenHeight / 3 + 47, 0);

		g.setColor(0xFFFFFF);
		g.drawRoundRect(screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2 - 4, screenHeight - font.getHeight() - 6, font.stringWidth("X\u00e1c nh\u00e2\u0323n") + 8, font.getHeight() + 4, 3, 3);
		drawOutlinedText(g, "X\u00e1c nh\u00e2\u0323n", screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2, screenHeight - font.getHeight() - 4, 0x222222, 0xFFFFFF);
		// The confirm mask again: the select bit or digit 5.
		if (isKeyDownEnabled(16416)) {
			winBgImg = null;
			starBigImg = null;
			// Only selectedStage 23 goes to screen 28. Any other value frees resources and resets the
			// stage before leaving.
			if(selectedStage==23){
				changeScreen(28);
			}else {
				// Every other stage returns to the loadout screen through loading, with the hero
				// reset to action 0 and a fresh shop stock rolled.
				heroAction = 0;
				loadTarget = 22;
				releaseResources();
				changeScreen(-1);
				fillShopStock();
			}
			// Runs on both branches, so selectedStage always leaves this screen equal to the refreshed
			// lastUnlockedStage.
			updateUnlockedStages();
			selectedStage = lastUnlockedStage;
		}
	}


	// hiệu ứng chuyển màn khi kết thúc màn chơi, đồng thời tính huy chương theo thời gian
	private void drawLevelEndWipe(Graphics graphics)
	{
		// Runs only while a level-end wipe is pending and no level-up is pending. wipeWidth
		// starts at -30 and rises by one per frame, so nothing is drawn for the first 30 frames.
		if (battleWon && !this.levelUpPending) 
		{ 
				this.wipeWidth++;
				if (this.wipeWidth >= 0)
				{
					graphics.setColor(0);
					// Eleven stripes start at i * screenWidth / 10 (0, 24, ... 240 at width 240).
					// Each grows to wipeWidth pixels wide, so together they black out the screen.
					for (int i = 0; i <= 10; i++) 
					{
						// width: màn hình chia 10 phần, sau đó offset tiếp
						graphics.fillRect(0 + i * screenWidth / 10, 0, this.wipeWidth, screenHeight);
					}
					// The wipe is complete once each stripe is a tenth of the screen wide. At
					// width 240 that is wipeWidth 24, about 54 frames after the reset to -30.
					if (this.wipeWidth >= screenWidth / 10)
					{
						// Medal tiers come from battleTimeMs / 1000. A result of 90 or less earns 3,
						// 91 to 150 earns 2, and anything higher earns 1. For example, 120000
						// gives 120, which earns 2 medals.
						this.battleSeconds = (int) (this.battleTimeMs / 1000L);
						
						if (this.battleSeconds <= 90) 
						{
							earnedStars = 3;
						} 
						else if (this.battleSeconds <= 150)
						{
							earnedStars = 2;
						} 
						else 
						{
							earnedStars = 1;
						}
						// selectedStage is the level index here. The stored medal count only ever goes up,
						// so replaying a level never lowers its best result.
						if (earnedStars > stageStars[selectedStage]) 
						{
							stageStars[selectedStage] = earnedStars;
						}
						// Reset wipeWidth and clear the flag before leaving, so the next wipe starts
						// from the same 30-frame delay.
						this.wipeWidth = -30;
						battleWon = false;
						// The save comes after the medal update, so the stored best count includes
						// this win.
						saveRecord(this.saveSlot);
						// Screen 14 is the result screen.
						changeScreen(14);
					}
				}
		}
	}

  
  private void drawWipeScreen(Graphics graphics)
  {
    if (battleLost)
    {
      // wipeWidth starts at -30 here too. fillRect draws nothing while the width is zero or less, so
      // the stripes only appear once it turns positive.
      this.wipeWidth += 1;
      // A grey backdrop covers the battle, and black stripes then grow over it as in the victory
      // wipe.
      graphics.setColor(4473924);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      for (int i = 0; i <= 10; i++) {
        graphics.fillRect(0 + i * screenWidth / 10, 0, this.wipeWidth, screenHeight);
      }
      // The hero is still drawn each frame over the wipe. updateGame skips hero.advance while
      // battleLost is set, so the pose stays frozen.
      updateGame(graphics);
      if (this.wipeWidth >= screenWidth / 10)
      {
        battleLost = false;
        this.wipeWidth = -30;
        saveRecord(this.saveSlot);
        // Screen 15 is the defeat screen.
        changeScreen(15);
      }
    }
    // This garbage collection request runs on every battle frame, since the battle case calls this
    // method each frame.
    System.gc();
  }

  

  private void updateSpawns()
  {
	  // Once baseHp has dropped to zero and no boss wave is queued, every sprite is flagged
	  // finished and no more units spawn.
	  if (baseHp <= 0 && this.bossWave.size() <= 0)
	  {
	      // Finished enemies pay their rewards and leave all lists on the next pass of
	      // updateFrontUnits or updateBackUnits.
	      for (int i = 0; i < enemyUnits.size(); i++) {
	    	  ((Unit)enemyUnits.elementAt(i)).finished = true;
	      }
	      return;
	  }
	  else
	  {
	      // spawnTimer counts down by frameDelay every update. When it runs out, one unit spawns
	      // and the timer resets.
	      if ((spawnTimer = (int)(spawnTimer - frameDelay)) <= 0) 
	      {
	    	  // random.nextInt() % 500 ranges from -499 to 499, so the next spawn comes 3501 to
	    	  // 4499 ms later, about 70 to 90 frames at 50 ms.
	    	  spawnTimer = spawnInterval = 4000 + random.nextInt() % 500;
	          // The unit type is a random entry from the current stage's enemy list.
	          spawnFrontUnit(GameData.stageEnemies[selectedStage][(random.nextInt() >>> 1) % GameData.stageEnemies[selectedStage].length]);
	      }
	  }
  }

  
  private void updateUnlockedArmies()
  {
    // Army 0 is always available, so a save that holds level 0 for it is raised to level 1.
    if (armyLevels[0] == 0) {
      armyLevels[0] = 1;
    }
    for (int i = 0; i < 9; i++) {
      if (armyLevels[i] > 0) {
        // The flag array is rebuilt from scratch on each call, so it always matches armyLevels
        // afterwards.
        this.armyUnlocked[i] = true;
      } else {
        this.armyUnlocked[i] = false;
      }
    }
  }

  
  private void updateUnlockedStages()
  {
    // Level slot 0 is always open. Slot i opens once level i-1 holds at least one medal.
    // lastUnlockedStage ends on the highest open stage and is left unchanged if only stage 0 is open.
    this.stageUnlocked[0] = true;
    for (int i = 1; i < 24; i++) {
      if (stageStars[(i - 1)] != 0)
      {
        this.stageUnlocked[i] = true;
        this.lastUnlockedStage = i;
      }
      else
      {
        this.stageUnlocked[i] = false;
      }
    }
  }

  
  private static void queueCast(int slot, int itemLevel)
  {
    // Records a cast to be handled later. castPending stays true until something else clears it.
    castPending = true;
    castSlot = slot;
    castLevel = itemLevel;
  }

  

  private void drawEffects(Graphics graphics)
  {
    for (int i = 0; i < this.itemEffects.size(); i++)
    {
      // Each item effect is a Stage object that draws itself and raises its finished flag when
      // done.
      Stage effect;
      (effect = (Stage)this.itemEffects.elementAt(i)).render(graphics);
      if (effect.finished)
      {
        this.itemEffects.removeElement(effect);
        // Removing an element shifts later ones down, so i steps back to revisit the same index.
        i--;
      }
    }
  }

  

  private void drawLoadoutScreen(Graphics graphics)
  {
    // Built on the first draw after releaseResources cleared it. It reads armyAnims, which the
    // menu load fills at step 7.
    if (this.armyPlayers == null)
    {
      this.armyPlayers = new AnimationPlayer[9];
      for (int i = 0; i < 9; i++)
      {
    	  this.armyPlayers[i] = new AnimationPlayer();
        this.armyPlayers[i].animation = armyAnims[i];
        this.armyPlayers[i].start(1);
      }
    }
    int x_pos = 8;
    int equip_y_pos = 34; // vị trí dọc lắp vũ khí
    int army_frame_height = 76;
    // animFrame cycles from 0 to 3 and picks the 44 px frame of the cursor animation.
    this.animFrame += 1;
    if (this.animFrame == 4) {
      this.animFrame = 0;
    }
    graphics.setColor(7100231);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(5253653);
    graphics.fillRoundRect(x_pos, equip_y_pos, 72, army_frame_height, 4, 4);
    graphics.setColor(16776143);
    graphics.fillRoundRect(x_pos + 1, equip_y_pos + 1, 70, army_frame_height - 2, 4, 4);
    // The clip keeps the portrait animation inside the frame.
    graphics.setClip(x_pos + 1, equip_y_pos + 1, 70, army_frame_height - 2);
    
    // Slot mode shows the army in the chosen slot, if there is one. Grid mode shows the army under
    // the grid cursor.
    if (this.loadoutMode == 0)
    {
      if (armySlots[this.loadoutSlot] >= 0)
      {
        this.armyPlayers[armySlots[this.loadoutSlot]].draw(graphics, x_pos + 37, equip_y_pos + 71, false, false);
        this.armyPlayers[armySlots[this.loadoutSlot]].advance();
      }
    }
    else
    {
      this.armyPlayers[armyCursor].draw(graphics, x_pos + 37, equip_y_pos + 71, false, false);
      this.armyPlayers[armyCursor].advance();
    }
    
    int bar_x = 82;
    int bar_y = 37; // vị trí dọc của nhóm thanh statss
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int[] stats = new int[4];
    // Fixed maxima for the four bars. A bar's clip width is the bar image width * value / max.
    int[] armyDataBarImgWs = { 440, 1200, 20, 20 };
    for (int barRow = 0; barRow < 4; barRow++)
    {
      int slot = -1;
      int icon_width = 28;
      int icon_height = 15;
      // armyDataZiImg is a column of 28 x 15 labels, one row per stat.
      drawImageClipped(graphics, armyDataZiImg, x_pos + 82, equip_y_pos + 4 + (barRow << 4), 0, barRow * icon_height, icon_width, icon_height);
      graphics.drawImage(armyDataBarBg, x_pos + 112, equip_y_pos + 4 + (barRow << 4), Graphics.TOP | Graphics.LEFT);
      if (this.loadoutMode == 0)
      {
        if (armySlots[this.loadoutSlot] != -1) {
          slot = armySlots[this.loadoutSlot];
        }
      }
      else {
        slot = armyCursor;
      }
      if (slot != -1)
      {
        // Stats 0 and 1 grow by columns 11 and 10 for each level above 1. For example, base 100
        // with 20 per level gives 140 at level 3. Stats 2 and 3 do not change with level.
        stats[0] = (GameData.characterStats[slot][2] + (armyLevels[slot] - 1) * GameData.characterStats[slot][11]);
        stats[1] = (GameData.characterStats[slot][1] + (armyLevels[slot] - 1) * GameData.characterStats[slot][10]);
        stats[2] = (GameData.characterStats[slot][3]);
        // Stat 3 is 20000 divided by column 4. A column 4 of 1000 gives 20, which fills that bar's
        // maximum, and column 4 must not be 0.
        stats[3] = (20000 / GameData.characterStats[slot][4]);
        // The clip width follows the stat: 220 out of 440 shows half of the bar.
        graphics.setClip(bar_x + 41, bar_y + 4 + (barRow << 4), armyDataBarImgs[barRow].getWidth() * stats[barRow] / armyDataBarImgWs[barRow], 40);
        graphics.drawImage(armyDataBarImgs[barRow], bar_x + 41, bar_y + 4 + (barRow << 4), Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
      }
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.drawImage(this.selArmyLineImg, x_pos + 82, screenHeight - 25 - this.selArmyLineImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.selArmyBorderImg, x_pos + 70, screenHeight - 25 - this.selArmyBorderImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    drawRegionCentered(graphics, this.selArmyBorderImg, screenWidth - x_pos - this.selArmyBorderImg.getWidth(), screenHeight - 25 - this.selArmyBorderImg.getHeight(), 0, 0, this.selArmyBorderImg.getWidth(), this.selArmyBorderImg.getHeight(), 2);
    graphics.setColor(0x555555);
    graphics.fillRoundRect(x_pos, equip_y_pos + army_frame_height + 3, screenWidth - (x_pos * 2), 50, 4, 4);
    graphics.setColor(0xEEEEEE);
    graphics.fillRoundRect(x_pos + 1, equip_y_pos + army_frame_height + 4, screenWidth - (x_pos * 2) - 2, 48, 4, 4);
    graphics.setColor(0x000000);
    graphics.fillRect(x_pos + 2, equip_y_pos + army_frame_height + 5, screenWidth - (x_pos * 2) - 4, 46);
    
    String ability_desc;
    if (this.loadoutMode == 0)
    {
      if (armySlots[this.loadoutSlot] == -1) {
        ability_desc = "Nh\u1ea5n phi\u0301m [5] \u0111\u1ec3 ch\u1ecdn v\u0169 kh\u00ed";
      } else {
        ability_desc = GameData.characterProfiles[armySlots[this.loadoutSlot]];
      }
    }
    else {
      ability_desc = GameData.characterProfiles[armyCursor];
    }
    // The profile scroller pauses while a message box or dialog covers the screen.
    if ((!messageVisible) && (!dialogOpen)) {
      TextPager.drawScrolling(graphics, ability_desc, x_pos + 8, equip_y_pos + army_frame_height + 7, screenWidth - 32, 42, 16777215, 2, -1);
    }
    // Three slot frames stacked down the left. Each shows the head of its army or stays empty, and
    // the animated cursor marks the active slot in slot mode.
    for (int i = 0; i < 3; i++)
    {
      int iconX = x_pos + 12;
      int iconY = equip_y_pos + army_frame_height + 55 + i * this.selArmyFrameImg.getHeight();
      graphics.drawImage(this.selArmyFrameImg, iconX, iconY, Graphics.TOP | Graphics.LEFT);
      if (armySlots[i] != -1)
      {
        graphics.drawImage(this.armyHeadImgs[armySlots[i]], iconX + 3, iconY + 3, Graphics.TOP | Graphics.LEFT);
      }
      if ((i == this.loadoutSlot) && (this.loadoutMode == 0)) {
        drawImageClipped(graphics, this.selArmyCursorImg, iconX, iconY, this.animFrame * 44, 0, 44, 44);
      }
    }
    for (int i = 0; i < 9; i++)
    {
      // Nine heads in a 3 x 3 grid 40 px apart, using the grey head for locked armies.
      int gridX = x_pos + 87 + i % 3 * 40;
      int gridY = equip_y_pos + army_frame_height + 55 + i / 3 * 40;
      graphics.drawImage(this.armyUnlocked[i] ? this.armyHeadImgs[i] : this.armyHeadGrayImgs[i], gridX, gridY, Graphics.TOP | Graphics.LEFT);
      if ((i == armyCursor) && (this.loadoutMode == 1)) {
        drawImageClipped(graphics, this.selArmyCursorImg, gridX - 3, gridY - 3, this.animFrame * 44, 0, 44, 44);
      }
    }
    graphics.setColor(0);
    graphics.fillRect(0, screenHeight - 20, 54, 20);
    graphics.setColor(0);
    graphics.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
    // The coin icon sits 20 px left of the gold number, which is centred on the screen.
    graphics.drawImage(this.coinImg, screenWidth / 2 - numberWidth(this.num1Img, gold) / 2 - 20, screenHeight - this.coinImg.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    drawLongNumber(graphics, this.num1Img, gold, screenWidth / 2, screenHeight - 2 - this.num1Img.getHeight(), 2);
    if (this.loadoutMode == 0)
    {
      // Soft key captions are 38 x 19 cells of buttonTextImg, picked by their y offset. Slot mode
      // and grid mode use different pairs of cells.
      drawImageClipped(graphics, this.buttonTextImg, x_pos, screenHeight - 18, 0, 114, 38, 19);
      drawImageClipped(graphics, this.buttonTextImg, screenWidth - x_pos - 38, screenHeight - 18, 0, 95, 38, 19);
      return;
    }
    drawImageClipped(graphics, this.buttonTextImg, x_pos, screenHeight - 18, 0, 0, 38, 19);
    drawImageClipped(graphics, this.buttonTextImg, screenWidth - x_pos - 38, screenHeight - 18, 0, 19, 38, 19);
  }

  
  private void handleLoadoutInput()
  {
    if (this.loadoutMode == 0)
    {
      if (isKeyDownEnabled(16416))
      {
        TextPager.reset();
        // In slot mode, confirm opens the grid for the current slot.
        this.loadoutMode = 1;
      }
      if (isKeyDownEnabled(1028) && this.loadoutSlot > 0)
      {
        this.loadoutSlot -= 1;
        TextPager.reset();
      }
      if (isKeyDownEnabled(2304) && this.loadoutSlot < 2)
      {
        this.loadoutSlot += 1;
        TextPager.reset();
      }
      // Left soft key: saves and moves to the equipment screen 24, but only when at least one slot
      // holds an army.
      if (isKeyDownEnabled(32768))
      {
        TextPager.reset();
        // i works as a flag meaning that some slot is filled.
        int i = 0;
        for (int j = 0; j < 3; j++) {
          if (armySlots[j] != -1) i = 1;
        }
        if (i != 0)
        {
          saveRecord(this.saveSlot);
          changeScreen(24);
          TextPager.reset();
          // During the tutorial the next hint appears as the equipment screen opens.
          if (this.tutorialActive) {
            showMessageAt(tutorialTexts[4], this.hintWidth, this.hintY);
          }
        }
        else
        {
          showMessage("\u0110\u1eebng ch\u1ecdn nh\u1eefng ng\u01b0\u1eddi l\u00ednh ch\u01b0a \u0111\u01b0\u01a1\u0323c m\u1edf.");
        }
      }
      // Right soft key opens the army upgrade screen 23, except during the tutorial.
      if ((!this.tutorialActive) && (isKeyDownEnabled(65536)))
      {
        TextPager.reset();
        changeScreen(23);
      }
    }
    else
    {
      // armyCursor walks a 3x3 grid (0 to 8). Up and down move by 3, and left and right stay within
      // the row.
      if (isKeyDownEnabled(1028) && armyCursor > 2)
      {
        armyCursor -= 3;
        TextPager.reset();
      }
      if (isKeyDownEnabled(2304) && armyCursor < 6)
      {
        armyCursor += 3;
        TextPager.reset();
      }
      if (isKeyDownEnabled(4112) && armyCursor % 3 != 0)
      {
        armyCursor -= 1;
        TextPager.reset();
      }
      if (isKeyDownEnabled(8256) && armyCursor % 3 != 2)
      {
        armyCursor += 1;
        TextPager.reset();
      }
      // 49184 is the left soft key combined with the confirm mask. Choosing a locked army does
      // nothing.
      if (isKeyDownEnabled(49184))
      {
        if (this.armyUnlocked[armyCursor])
        {
          this.loadoutMode = 0;
          // The army is first removed from any other slot, so one army never fills two slots.
          for (int i = 0; i < 3; i++) {
            if (armySlots[i] == armyCursor) {
              armySlots[i] = -1;
            }
          }
          armySlots[this.loadoutSlot] = armyCursor;
        }
      }
      // Right soft key backs out to slot mode without changing any slot.
      if (isKeyDownEnabled(65536))
      {
        TextPager.reset();
        this.loadoutMode = 0;
      }
    }
  }

  
  private void drawArmyUpgradeScreen(Graphics graphics)
  {
    this.animFrame += 1;
    if (this.animFrame == 4) {
      this.animFrame = 0;
    }
    graphics.setColor(7100231);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(5253653);
    graphics.fillRoundRect(8, 35, 72, 76, 4, 4);
    graphics.setColor(16776143);
    graphics.fillRoundRect(9, 35 + 1, 70, 76 - 2, 4, 4);
    graphics.setClip(9, 35 + -4, 70, 76 - 2);
    // upgradeCursor is the selected slot in this screen, with the same 3x3 layout as armyCursor.
    this.armyPlayers[this.upgradeCursor].draw(graphics, 45, 71 + 35, false, false);
    this.armyPlayers[this.upgradeCursor].advance();
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int textWidth = 28;
    int rowHeight = 15;
    int[] statMax = { 440, 1200, 20, 20 };
    int[] values = new int[4];
    int[] nextValues = new int[2];
    for (int i = 0; i < 4; i++)
    {
      drawImageClipped(graphics, this.armyDataZiImg, 90, -1 + 35 + i * rowHeight, 0, i * rowHeight, textWidth, rowHeight);
      graphics.drawImage(this.armyDataBarBg, 90 + 30, -1 + 35 + i * rowHeight, Graphics.TOP | Graphics.LEFT);
      int c;
      if ((c = this.upgradeCursor) != -1)
      {
        values[0] = (GameData.characterStats[c][2] + (armyLevels[c] - 1) * GameData.characterStats[c][11]);
        values[1] = (GameData.characterStats[c][1] + (armyLevels[c] - 1) * GameData.characterStats[c][10]);
        values[2] = (GameData.characterStats[c][3]);
        values[3] = (20000 / GameData.characterStats[c][4]);
        // For unlocked armies below level 20, the first two bars also get a white preview of the
        // next level's value. It is drawn first, so the current bar covers it and only the gain
        // stays visible.
        if (this.armyUnlocked[c] && (armyLevels[c] != 20) && ((i == 0) || (i == 1)))
        {
          nextValues[0] = (GameData.characterStats[c][2] + armyLevels[c] * GameData.characterStats[c][11]);
          nextValues[1] = (GameData.characterStats[c][1] + armyLevels[c] * GameData.characterStats[c][10]);
          graphics.setClip(82 + 41, 35 + 2 + i * rowHeight, this.armyDataBarImgs[i].getWidth() * nextValues[i] / statMax[i], 40);
          graphics.drawImage(this.armyDataBarWImg, 82 + 41, 35 + 2 + i * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(82 + 41, 35 + 2 + i * rowHeight, this.armyDataBarImgs[i].getWidth() * values[i] / statMax[i], 40);
        graphics.drawImage(this.armyDataBarImgs[i], 82 + 41, 35 + 2 + i * rowHeight, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
      }
    }
    // Level 0 means locked, so the unlock price from column 8 is shown in place of the level and
    // upgrade price.
    if (armyLevels[this.upgradeCursor] != 0)
    {
      graphics.setColor(15236155);
      graphics.drawString("Và các lớp", 11 + 1, 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
      drawNumber(graphics, this.num1Img, armyLevels[this.upgradeCursor], 52, 128 - this.num1Img.getHeight(), 2);
      if (armyLevels[this.upgradeCursor] != 20)
      {
        graphics.setColor(15236155);
        graphics.drawString("Y\u00eau c\u00e2\u0300u n\u00e2ng c\u1ea5p", 90, 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        // The upgrade price is the current level times column 9. Level 3 with 50 in that column
        // costs 150.
        drawNumber(graphics, this.num1Img, armyLevels[this.upgradeCursor] * GameData.characterStats[this.upgradeCursor][9], 210, 128 - this.num1Img.getHeight(), 1);
        graphics.drawImage(this.coinImg, 215, 128 - this.coinImg.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        graphics.setColor(15236155);
        graphics.drawString("\u0110\u00e3 \u0111\u1ea1t \u0111\u1ebfn m\u1ee9c \u0111\u1ed9 l\u1edbn nh\u1ea5t", 90, 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
    }
    else
    {
      System.out.println("dasdsa");
      graphics.setColor(15236155);
      graphics.drawString("Mở khóa nhu cầu", 90, 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
      drawNumber(graphics, this.num1Img, GameData.characterStats[this.upgradeCursor][8], 210, 128 - this.num1Img.getHeight(), 1);
      graphics.drawImage(this.coinImg, 215, 128 - this.coinImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    graphics.setColor(5592405);
    graphics.fillRoundRect(8, 128, screenWidth - 16, 50, 4, 4);
    graphics.setColor(15658734);
    graphics.fillRoundRect(9, 129, screenWidth - 18, 48, 4, 4);
    graphics.setColor(0);
    graphics.fillRect(10, 130, screenWidth - 20, 46);
    TextPager.drawScrolling(graphics, GameData.characterProfiles[this.upgradeCursor], 16, 132, screenWidth - 32, 42, 16777215, 2, -1);
    // Nine heads in a grid 60 px apart, centred on the screen.
    int startX = screenWidth / 2 - 90 + (60 - this.armyHeadImgs[0].getWidth()) / 2;
    graphics.setClip(0, 178, screenWidth, 124);
    // When the cursor is on the last row, the grid moves up 10 px so that it stays inside the clip
    // that starts at y 178.
    int rowOffset = this.upgradeCursor > 5 ? -10 : 0;
    for (int i = 0; i < 9; i++)
    {
      int x = startX + i % 3 * 60;
      int y = 180 + i / 3 * 40 + rowOffset;
      graphics.drawImage(this.armyUnlocked[i] ? this.armyHeadImgs[i] : this.armyHeadGrayImgs[i], x, y, Graphics.TOP | Graphics.LEFT);
      if (i == this.upgradeCursor) {
        drawImageClipped(graphics, this.selArmyCursorImg, x - 3, y - 3, this.animFrame * 44, 0, 44, 44);
      }
    }
    graphics.drawImage(this.selArmyLineImg, 10, screenHeight - 20 - this.selArmyLineImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.selArmyLineImg, screenWidth - 10 - this.selArmyLineImg.getWidth(), screenHeight - 20 - this.selArmyLineImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.selArmyBorderImg, 8, screenHeight - 20 - this.selArmyBorderImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    drawRegionCentered(graphics, this.selArmyBorderImg, screenWidth - 8 - this.selArmyBorderImg.getWidth(), screenHeight - 20 - this.selArmyBorderImg.getHeight(), 0, 0, this.selArmyBorderImg.getWidth(), this.selArmyBorderImg.getHeight(), 2);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, screenHeight - 20, 54, 20);
    graphics.setColor(0);
    graphics.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
    drawImageClipped(graphics, this.buttonTextImg, 8, screenHeight - 18, 0, 0, 38, 19);
    drawImageClipped(graphics, this.buttonTextImg, screenWidth - 8 - 38, screenHeight - 18, 0, 19, 38, 19);
    graphics.drawImage(this.coinImg, screenWidth / 2 - numberWidth(this.num1Img, gold) / 2 - 20, screenHeight - this.coinImg.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    drawLongNumber(graphics, this.num1Img, gold, screenWidth / 2, screenHeight - 2 - this.num1Img.getHeight(), 2);
    // dialogAnswer 1 applies the purchase offered by the popup. The gold check happened before the
    // popup was shown. Unlocking costs column 8 and moves the level from 0 to 1.
    if (dialogAnswer == 1)
    {
      // Unlock branch: level 0 becomes 1 and the unlocked flag is set at once, without waiting for
      // updateUnlockedArmies.
      if (armyLevels[this.upgradeCursor] == 0)
      {
        gold -= GameData.characterStats[this.upgradeCursor][8];
        armyLevels[this.upgradeCursor] += 1;
        this.armyUnlocked[this.upgradeCursor] = true;
      }
      else
      {
        // Upgrade branch: pays level * column 9 at the old level, then raises the level by one.
        gold -= armyLevels[this.upgradeCursor] * GameData.characterStats[this.upgradeCursor][9];
        armyLevels[this.upgradeCursor] += 1;
      }
      saveRecord(this.saveSlot);
    }
    if (isKeyDownEnabled(1028) && this.upgradeCursor > 2)
    {
      this.upgradeCursor -= 3;
      TextPager.reset();
    }
    if (isKeyDownEnabled(2304) && this.upgradeCursor < 6)
    {
      this.upgradeCursor += 3;
      TextPager.reset();
    }
    if (isKeyDownEnabled(4112) && this.upgradeCursor % 3 != 0)
    {
      this.upgradeCursor -= 1;
      TextPager.reset();
    }
    if (isKeyDownEnabled(8256) && this.upgradeCursor % 3 != 2)
    {
      this.upgradeCursor += 1;
      TextPager.reset();
    }
    if (isKeyDownEnabled(49184)) {
      if (armyLevels[this.upgradeCursor] == 0)
      {
        // Unlocking needs the army with the previous index to be unlocked already, so armies
        // unlock in index order.
        if (armyLevels[(this.upgradeCursor - 1)] == 0) {
          showMessage("Cánh tay trước không mở khóa, không thể mở khóa các vũ khí hiện tại");
        } else if (gold >= GameData.characterStats[this.upgradeCursor][8]) {
          showPopup(new StringBuffer().append("M\u1edf kh\u00f3a c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(GameData.characterStats[this.upgradeCursor][8]).toString());
        } else {
          showMessage(new StringBuffer().append("M\u1edf kh\u00f3a c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(GameData.characterStats[this.upgradeCursor][8]).append("Hiện tại vàng không đủ.").toString());
        }
      }
      else if (armyLevels[this.upgradeCursor] == 20) {
        // Level 20 is the cap, matching the check that hides the upgrade price.
        showMessage("V\u0169 kh\u00ed n\u00e0y \u0111\u1ea1t \u0111u\u0309 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfp t\u1ee5c");
      } else if (gold >= armyLevels[this.upgradeCursor] * GameData.characterStats[this.upgradeCursor][9]) {
        showPopup(new StringBuffer().append("N\u00e2ng c\u00e2\u0301p c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(armyLevels[this.upgradeCursor] * GameData.characterStats[this.upgradeCursor][9]).toString());
      } else {
        showMessage(new StringBuffer().append("N\u00e2ng c\u00e2\u0301p c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(armyLevels[this.upgradeCursor] * GameData.characterStats[this.upgradeCursor][9]).append("Hiện tại vàng không đủ.").toString());
      }
    }
    if (isKeyDownEnabled(65536))
    {
      // Right soft key saves and returns to the loadout screen 22.
      saveRecord(this.saveSlot);
      changeScreen(22);
      TextPager.reset();
      return;
    }
  }


  private void drawItemSlot(
      Graphics g,
      Image imgBase,
      int centerX,
      int centerY,
      int itemId,
      int amount,
      boolean highlight) {
    // The item sheet has ten 24 px tiles per row. Id 13 gives column 3 and row 1, so the source is
    // (72, 24).
    int col = itemId % 10;
    int row = itemId / 10;
    int srcX = col * 24;
    int srcY = row * 24;
    int tile = 24;
    // The frame image is centred on the given point.
    g.drawImage(imgBase, centerX - (imgBase.getWidth() / 2), centerY - (imgBase.getHeight() / 2), 0);
    // An amount of 0 leaves only the empty frame.
    if (amount > 0) {
      drawImageClipped(g, itemImg, centerX - tile / 2, centerY - tile / 2, srcX, srcY, tile, tile);
      g.drawImage(itemLevelImg, centerX - 2 - 3, centerY + 8 - 2, 0);
      // The amount is drawn next to a small level badge at the lower right of the tile.
      drawNumber(g, num2Img, amount, centerX + 10 - 3, centerY + 9 - 2, 0);
    }
    if (highlight) {
      // The shared highlight frame advances only when a highlighted slot is drawn.
      itemSelFrame++;
      if (itemSelFrame == 4) {
        itemSelFrame = 0;
      }
      drawImageClipped(g, itemSelImg, centerX - 18, centerY - 18, itemSelFrame * 36, 0, 36, 36);
    }
  }


  // equipment screen
  private void drawEquipmentScreen(Graphics g) {
    // The layout hangs off the portrait's height: the grid text starts 5 px below the portrait and
    // the info box starts 86 px lower.
    int textTopY = 40 + (itemPlayerImg.getHeight()) + 5;
    int textBottomY = textTopY + 86;
    // Slots 0 to 2 sit at x 40 on the left and slots 3 and 4 sit 40 px in from the right edge,
    // with y positions spread over the portrait's height.
    int[] slotXs = {40, 40, 40, screenWidth - 40, screenWidth - 40};
    int[] slotYs =
        {
            60,
            40 + (itemPlayerImg.getHeight() / 2),
            40 + (itemPlayerImg.getHeight() - 20),
            40 + ((itemPlayerImg.getHeight()) / 5),
            40 + ((itemPlayerImg.getHeight() * 4) / 5)};

    g.setColor(108 << 16 | 87 << 8 | 71);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(itemPlayerImg, screenWidth / 2 - (itemPlayerImg.getWidth()) / 2, 40, 0);

    // 3 slot ben trai
    for (int index = 0; index < 3; index++) {
      drawItemSlot(
          g,
          itemSlotImg,
          slotXs[index],
          slotYs[index],
          equippedItems[index][0],
          equippedItems[index][1],
          equipFocus == 0 && equipCursor == index);
    }

    // 2 slot ben phai
    for (int index = 3; index < 5; index++) {
      drawItemSlot(
          g,
          itemFrame1Img,
          slotXs[index],
          slotYs[index],
          equippedItems[index][0],
          equippedItems[index][1],
          equipFocus == 0 && equipCursor == index);
    }

    // Slots are spaced a quarter of (width - 80) apart, so the fifth one lands exactly at width -
    // 40.
    int slotSpacing = (screenWidth - 80) / 4;

    int stringNumber = 0;
    // Counts the filled entries. The loop stops at the first empty one because filled entries are
    // packed at the front.
    for (int i = 0; i < inventory.length && inventory[i][1] != 0; i++) {

      stringNumber++;
    }
    // The page arrow appears only when there are more than ten filled entries, and it points
    // toward the other page.
    if (equipFocus == 1 && stringNumber > 10) {
      // page arrow
      if (inventoryPage == 1) {

        drawImageClipped(g, stageArrowImg, 2, 200, 0, 0, 21, 19);
      } else {

        drawImageClipped(g, stageArrowImg, screenWidth - 2 - 21, 200, 21, 0, 21, 19);
      }
    }

    // Ten slots for the current page, in two rows of five 30 px apart.
    for (int index = 0; index < 10; index++) {
      drawItemSlot(
          g,
          itemFrame2Img,
          40 + ((index % 5) * slotSpacing),
          (textTopY + 36 + (30 * (index / 5))),
          inventory[index + inventoryPage * 10][0],
          inventory[index + inventoryPage * 10][1],
          equipFocus == 1 && inventoryCursor == index);
    }

    // last info
    g.setColor(85 << 16 | 85 << 8 | 85);
    g.fillRoundRect(8, textBottomY, screenWidth - 16, 50, 4, 4);
    g.setColor(238 << 16 | 238 << 8 | 238);
    g.fillRoundRect(8 + 1, textBottomY + 1, screenWidth - 16 - 2, 48, 4, 4);
    g.setColor(0);
    g.fillRect(8 + 2, textBottomY + 2, screenWidth - 16 - 4, 46);
    Object descText = null;
    int itemId;
    int itemAmount;
    // equipFocus picks the focus: 0 for the equipped slots (cursor equipCursor), 1 for the
    // inventory grid (cursor inventoryCursor on page inventoryPage).
    if (equipFocus == 0) {

      itemId = equippedItems[equipCursor][0];
      itemAmount = equippedItems[equipCursor][1];

    } else {

      itemId = inventory[inventoryCursor + inventoryPage * 10][0];
      itemAmount = inventory[inventoryCursor + inventoryPage * 10][1];
    }
    // A filled entry shows its name and description in the info box. The scroller pauses while a
    // message box is open.
    if (itemAmount != 0) {
      if (!messageVisible) {
        TextPager.drawScrolling(
            g,
            GameData.itemNames[itemId] + "\n" + GameData.equipmentDescriptions[itemId],
            8 + 8,
            textBottomY + 4,
            screenWidth - 16 - 16,
            42,
            255 << 16 | 255 << 8 | 255,
            2,
            -1);
      }
    } else {

      if (equipFocus == 0) {

        g.setColor(255 << 16 | 255 << 8 | 255);
        // An empty equipped slot shows a prompt instead of a description.
        g.drawString("Nh\u00e2\u0301n phi\u0301m [5] ch\u1ecdn trang b\u1ecb", 8 + 8, textBottomY + 4, 0);
      }
    }
    g.setColor(0);
    g.fillRect(0, screenHeight - 20, 54, 20);

    g.setColor(0);
    g.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);

    g.drawImage(
        coinImg,
        screenWidth / 2
            - numberWidth(
                num1Img,
                (long) gold)
            / 2
            - 20,
        screenHeight - coinImg.getHeight() - 2,
        0);
    drawLongNumber(g, num1Img, (long) gold, screenWidth / 2,
        screenHeight - 2 - (num1Img.getHeight()), 2);

    if (equipFocus == 0) {

      // Slot focus and inventory focus use different caption cells for the two soft keys.
      drawImageClipped(g, buttonTextImg, 8, screenHeight - 18, 0, 114, 38, 19);
      drawImageClipped(g, buttonTextImg, (screenWidth - 8 - 38), screenHeight - 18, 0, 76, 38, 19);
    } else {

      drawImageClipped(g, buttonTextImg, 8, screenHeight - 18, 0, 0, 38, 19);
      drawImageClipped(g, buttonTextImg, (screenWidth - 8 - 38), screenHeight - 18, 0, 19, 38, 19);
    }

    if (isKeyDownEnabled(1028)) {

      if (equipFocus == 0) {
        // Up and down move within a column: slots 0 to 2 on the left, slots 3 and 4 on the right.
        if (equipCursor != 0 && equipCursor != 3) {
          equipCursor--;
        }
        TextPager.reset();
      } else {

        // In the inventory, up and down switch between the two rows of five.
        if (inventoryCursor >= 5) {
          inventoryCursor -= 5;
        }
        TextPager.reset();
      }
    }

    if (isKeyDownEnabled(2304)) {

      if (equipFocus == 0) {
        if (equipCursor != 2 && equipCursor != 4) {
          equipCursor++;
          TextPager.reset();
        }
      } else {

        if (inventoryCursor < 5) {
          inventoryCursor += 5;
          TextPager.reset();
        }
      }
    }

    if (isKeyDownEnabled(4112)) {

      if (equipFocus == 0) {

        // Left from the right column jumps to slot 0, and right from the left column jumps to slot
        // 3.
        if (equipCursor > 2) {
          equipCursor = 0;
          TextPager.reset();
        }

      } else {

        // At a row's left edge on page 1, left moves to the right end of the same row on page 0:
        // cursor 5 becomes 9.
        if (inventoryCursor != 0 && inventoryCursor != 5)
        {
          inventoryCursor--;
          TextPager.reset();

        } else if (inventoryPage != 0) {

          inventoryPage = 0;
          inventoryCursor += 4;
          TextPager.reset();
        }
      }
    }

    if (isKeyDownEnabled(8256)) {
      if (equipFocus == 0) {

        if (equipCursor < 3) {
          equipCursor = 3;
          TextPager.reset();
        }

      } else {
        // At a row's right edge on page 0, right moves to page 1 only when more than ten entries
        // exist: cursor 9 becomes 5.
        if (inventoryCursor != 4 && inventoryCursor != 9)
        {
          inventoryCursor++;
          TextPager.reset();

        } else if (stringNumber > 10)
        {
          if (inventoryPage != 1) {

            inventoryPage++;
            inventoryCursor -= 4;
            TextPager.reset();
          }
        }
      }
    }

    System.out.println("aaa " + equipFocus);
    if (isKeyDownEnabled(16416))
    {

      // Confirm in slot focus moves the focus to the inventory. In inventory focus it swaps the
      // chosen entry into the current equipped slot.
      if (equipFocus == 0) {

        equipFocus = 1;
        TextPager.reset();
      }

      else {

        if (equipItem(equipCursor, inventoryCursor + inventoryPage * 10)) {

          equipFocus = 0;
          // The swap can leave an empty entry in the middle of the inventory, which
          // compactInventory closes.
          compactInventory();
        }
      }
    }

    if (isKeyDownEnabled(32768))
    {
      // Left soft key in slot focus continues toward battle. In inventory focus it equips, the
      // same as confirm.
      if (equipFocus == 0) {

        boolean check = false;

        // Only the three weapon slots count here, and at least one of them must be filled.
        for (int i = 0; i < 3; i++) {
          if (equippedItems[i][1] != 0) {
            check = true;
          }
        }

        if (check) {

          updateUnlockedStages();

          // The tutorial goes straight to a battle load. Otherwise the stage select screen 19
          // opens.
          if (tutorialActive) {

            selectedStage = 0;
            changeScreen(-1);

            loadTarget = 0;
            releaseResources();

          } else {

            changeScreen(19);
          }
          selectedStage = lastUnlockedStage;
          saveRecord(saveSlot);

        } else {

          showMessage("Trang bi\u0323 \u0111\u1ea7u ti\u00ean cho nh\u00e2n v\u00e2\u0323t \u0111\u1ec3 ti\u1ebfp t\u1ee5c");
        }

      }

      else {
        if (equipItem(equipCursor, inventoryCursor + inventoryPage * 10)) {

          equipFocus = 0;
          compactInventory();
        }
      }
    }

    if (equipFocus == 0) {

      if (!(tutorialActive)) {

        if (isKeyDownEnabled(65536))
        {
          TextPager.reset();
          // Right soft key in slot focus opens the shop 18, except during the tutorial.
          changeScreen(18);

          // Opening the shop puts the cursor on the first buy slot; shopRow 0 means the buy
          // row has focus.
          shopRow = 0;
          stockCursor = 0;
          sellCursor = 0;

          shopItemId = shopStock[stockCursor][0];
        }
      }
    }

    else {

      if (isKeyDownEnabled(65536))
      {

        // Right soft key in inventory focus returns the focus to the equipped slots.
        equipFocus = 0;
        TextPager.reset();
      }
    }
  }


  /**
   * Draws n indexes without repeats. Each round picks one of the n - i values still left and moves
   * the last remaining value into the hole. For n = 3 with first pick 0, arr becomes {2, 1, 2} and
   * the next pick is 2 or 1.
   */
  private static int[] shuffledIndices(int n) {

    int[] arr = new int[n];
    int[] result = new int[n];
    for (int i = 0; i < n; i++) {
      arr[i] = i;
    }
    int count = n - 1;
    for (int i = 0; i < n; i++) {
      System.out.println(count);
      // nextInt() >>> 1 is never negative, so ccc lies between 0 and n - i - 1.
      int ccc = (random.nextInt() >>> 1) % (n - i);
      result[i] = arr[ccc];
      arr[ccc] = arr[(n - i) - 1];
    }
    return result;
  }


  private void fillShopStock() {

    // The stock level grows by one for every six of lastUnlockedStage; 13 gives 3.
    int en = lastUnlockedStage / 6 + 1;
    // Five distinct weapon ids from 10 to 18 fill the first row of offers.
    int[] buf = shuffledIndices(9);
    for (int i = 0; i < 5; i++) {

      shopStock[i][0] = buf[i] + 10;
    }
    // Five distinct ids from 0 to 9 fill the second row.
    buf = shuffledIndices(10);
    for (int i = 0; i < 5; i++) {

      shopStock[i + 5][0] = buf[i];
    }

    for (int i = 0; i < 10; i++) {
      if (en == 1) {

        // At stock level 1, nine offers in ten are level 1 and one in ten is level 2.
        int ff = (random.nextInt() >>> 1) % 10;
        if (ff < 9) {
          shopStock[i][1] = 1;
        } else
        {
          shopStock[i][1] = 2;
        }
      } else {

        // At higher stock levels, three in ten are one level lower, six in ten are at the stock
        // level and one in ten is one level higher. Stock level 3 gives 2, 3 or 4.
        int ff = (random.nextInt() >>> 1) % 10;
        if (ff < 3) {
          shopStock[i][1] = en - 1;
        } else {
          if (ff < 9) {
            shopStock[i][1] = en;
          } else {
            shopStock[i][1] = en + 1;
          }
        }
      }
    }
  }


  private static void applyUpgrades() {

    // The base values are set here before equipment is added, so calling this again does not stack
    // bonuses. Level 3 with heroSkills[10] = 1 gives 100 + 40 + 40 = 180.
    playerHealth = 100 + 20 * (level - 1) + heroSkills[10] * 40;
    // Summon cap: 40 plus 20 per level of skill 2, so skill level 2 gives 80.
    summonEnergyMax = 40 + heroSkills[2] * 20;
    manaMax = 100 + heroSkills[3] * 20;
    summonEnergyRate = 4 + heroSkills[0];
    manaRate = 4 + heroSkills[1];
    damageReduction = heroSkills[4] * 5;
    // hpRegen and unitHealRate both start at 2 + skill 9. Item 8 below raises only the units'
    // rate.
    hpRegen = unitHealRate = 2 + heroSkills[9];
    costDiscount = heroSkills[5] * 10;
    auraIntervalCut = heroSkills[6] * 200;
    cooldownReduction = heroSkills[8] * 200;
    auraSpeedBonus = heroSkills[7] << 1;
    // The same skill 6 that sets auraIntervalCut also adds 2 to the hero speed per level.
    heroSpeed = 80 + (heroSkills[6] << 1);
    expBonus = 0;
    goldBonus = 0;

    // Only the right-column slots 3 and 4 add bonuses, chosen by item id 0 to 9. The amount acts
    // as the item's level.
    for (int i = 0; i < 2; i++)
    {
      if (equippedItems[i + 3][1] != 0) {

        switch (equippedItems[i + 3][0]) {
          case 0:
            {
              // Item 0 adds 40 per level to the summon cap, and item 1 below does the same for the
              // cast energy cap.
              summonEnergyMax += equippedItems[i + 3][1] * 40;
              break;
            }
          case 1:
            {
              manaMax += equippedItems[i + 3][1] * 40;
              break;
            }
          case 2:
            {
              summonEnergyRate += equippedItems[i + 3][1];
              break;
            }
          case 3:
            {
              manaRate += equippedItems[i + 3][1];
              break;
            }
          case 4:
            {
              // This is assigned, not added: when both slots hold item 4 the later slot decides,
              // and if neither does, expBonus stays at the 0 set above.
              expBonus = equippedItems[i + 3][1] * 20;
              break;
            }
          case 5:
            {
              damageReduction += equippedItems[i + 3][1] << 1;
              break;
            }
          case 6:
            {
              heroSpeed += (equippedItems[i + 3][1] << 1);
              break;
            }
          case 7:
            {
              // Item 7 adds 200 health per level. The battle load copies the total into
              // maxPlayerHealth.
              playerHealth += equippedItems[i + 3][1] * 200;
              break;
            }
          case 8:
            {
              unitHealRate += equippedItems[i + 3][1];
              break;
            }
          case 9:
            {
              // As with expBonus, this is assigned rather than added and stays 0 when no slot holds
              // item 9.
              goldBonus = equippedItems[i + 3][1] * 20;
              break;
            }
        }
      }
    }
  }


  // shop screen
  private void drawShopScreen(Graphics g) {

    g.setColor(108 << 16 | 87 << 8 | 71);
    g.fillRect(0, 0, screenWidth, screenHeight);

    // shopRow picks the row: 0 for the buy stock, 1 for the inventory to sell. shopItemId holds the
    // item id, shopItemLevel the level or amount, and shopPrice the price.
    if (shopRow == 0) {

      shopItemId = shopStock[stockCursor][0];
      shopItemLevel = shopStock[stockCursor][1];
      // The price is column 0 plus column 1 for each level above 1. Base 100, step 50 and level 3
      // give 200.
      shopPrice = GameData.itemStats[shopItemId][0] + GameData.itemStats[shopItemId][1] * (shopItemLevel - 1);
    }

    else {

      shopItemLevel = inventory[sellCursor + sellPage * 10][1];
      shopItemId = inventory[sellCursor + sellPage * 10][0];
      // Selling pays half the buy price, rounded down, so that 200 item sells for 100.
      shopPrice = (GameData.itemStats[shopItemId][0] + GameData.itemStats[shopItemId][1] * (shopItemLevel - 1)) / 2;
    }

    // hop thoai
    g.setColor(78 << 16 | 19 << 8 | 16);
    g.fillRoundRect(35, 40, screenWidth - 95 - 15 + 30, 80, 4, 4);
    g.setColor(255 << 16 | 255 << 8 | 206);
    g.fillRoundRect(35 + 1, 40 + 1, screenWidth - 95 - 15 - 2 + 30, 78, 4, 4);

    // phan nói
    g.setClip(0, 0, screenWidth, screenHeight);

    if (!dialogOpen && !messageVisible) {

      String content = "";
      // One of three sales lines is chosen at random.
      int index2 = (random.nextInt() >>> 1) % 3;
      if (shopRow == 0) {
        if (index2 == 0) {

          content =
              "Pro! Ch\u00e0o m\u1eebng \u0111\u00ea\u0301n c\u1eeda h\u00e0ng! T\u00f4\u0301t nh\u01b0 m\u1ed9t"
                  + GameData.itemNames[shopItemId]
                  + "\u00a0Ch\u1ec9 b\u00e1n"
                  + shopPrice
                  + "Ti\u1ec1n xu! Oh pro!"
                  + "\n"
                  + GameData.equipmentDescriptions[shopItemId];
        } else if (index2 == 1) {
          content =
              "C\u00f3, b\u1ea1n nghe la\u0300 \u0111\u00fang, v\u00ec v\u1eady n\u00ean ch\u1ea5t l\u01b0\u1ee3ng cao"
                  + GameData.itemNames[shopItemId]
                  + ", Mi\u1ec5n l\u00e0"
                  + shopPrice
                  + "V\u00e0ng!"
                  + shopPrice
                  + "V\u00e0ng!"
                  + "\n"
                  + GameData.equipmentDescriptions[shopItemId];
        } else if (index2 == 2) {

          content =
              "Sister gi\u1ea5y, t\u00f4i th\u1ea5y b\u1ea1n YINTANG m\u00e0u \u0111en,"
                  + shopPrice
                  + "V\u00e0ng \u0111\u1ec3 mua"
                  + GameData.itemNames[shopItemId]
                  + "Tr\u00e1nh nh\u01b0\u0303ng \u0111i\u1ec1u \u00e1c kh\u00f4ng?"
                  + "\n"
                  + GameData.equipmentDescriptions[shopItemId];
        }
      } else if (shopItemLevel != 0)
      {
        if (index2 == 0) {

          content =
              "T\u00f4i l\u00e0m l\u1ea1i \u0111\u1ec3 nh\u1eefng ng\u01b0\u01a1\u0300i t\u1ed1t,"
                  + GameData.itemNames[shopItemId]
                  + "\uff0c"
                  + shopPrice
                  + "T\u00f4i nh\u1eadn \u0111\u01b0\u1ee3c. Mua t\u1eeb t\u00f4i? Kh\u00f4ng th\u1ec3, v\u1edbi t\u00f4i, nh\u01b0ng  \u0111\u00ea\u0309 c\u1eeda h\u00e0ng mua ba\u0301n r\u00e2\u0301t c\u00f4ng b\u1eb1ng!";

        } else if (index2 == 1) {
          content =
              "Khi t\u00f4i c\u00f3 m\u1ed9t tr\u00e1i tim b\u1ea1n"
                  + GameData.itemNames[shopItemId]
                  + "T\u00f4i"
                  + shopPrice
                  + "C\u00e1c \u0111\u1ed3ng ti\u1ec1n thu Smecta.";
        } else if (index2 == 2) {
          content =
              "Ba\u0323n ga\u0301i, b\u1ea1n"
              + GameData.itemNames[shopItemId]
              + "T\u00f4i mang v\u1ec1 nh\u00e0 s\u1ebd ch\u1ec9 v\u1edbi"
              + shopPrice
              + "Gi\u00e1 Coin v\u00e0ng!";
        }
      }
      // Compared by reference. content keeps the same empty literal when no line was chosen, so
      // the scroller is skipped.
      if (content != "") {

        TextPager.drawScrolling(g, content, 50, 45, screenWidth - 95 - 15 - 10 + 20,
            75, 0, 1, -1);
      }
    }
    g.setColor(255 << 16 | 255 << 8 | 255);
    g.drawString("Mua", screenWidth / 2 - 15 + 3, 129, 0);

    int slotSpacing = (screenWidth - 80) / 4;

    for (int index = 0; index < 10; index++) {
      // Buy row: ten offers in two rows of five, 32 px apart, starting at y 164.
      drawItemSlot(
          g,
          itemFrame2Img,
          40 + ((index % 5) * slotSpacing),
          (164 + ((index / 5) << 5)),
          shopStock[index][0],
          shopStock[index][1],
          shopRow == 0 && stockCursor == index);
    }

    int stringNumber = 0;
    for (int i = 0; i < inventory.length && inventory[i][1] != 0; i++) {

      stringNumber++;
    }

    g.setColor(255 << 16 | 255 << 8 | 255);
    g.drawString("B\u00e1n", screenWidth / 2 - 15 + 3, 214, 0);

    for (int index = 0; index < 10; index++) {
      // Sell row: the current page of the inventory, starting at y 249.
      drawItemSlot(
          g,
          itemFrame2Img,
          40 + ((index % 5) * slotSpacing),
          (249 + ((index / 5) << 5)),
          inventory[index + sellPage * 10][0],
          inventory[index + sellPage * 10][1],
          shopRow == 1 && sellCursor == index);
    }

    if (shopRow == 1 && stringNumber > 10) {
      // page arrow
      if (sellPage == 1) {

        drawImageClipped(g, stageArrowImg, 2, 255, 0, 0, 21, 19);
      } else {

        drawImageClipped(g, stageArrowImg, (screenWidth - 2 - 21), 255, 21, 0, 21, 19);
      }
    }

    g.drawImage(
        coinImg,
        (screenWidth / 2)
            - numberWidth(
                num1Img,
                (long) gold)
            / 2
            - 20,
        screenHeight - coinImg.getHeight() - 2,
        0);
    drawLongNumber(g, num1Img, (long) gold, screenWidth / 2,
        screenHeight - 2 - (num1Img.getHeight()), 2);

    g.setColor(0);
    g.fillRect(0, screenHeight - 20, 54, 20);

    g.setColor(0);
    g.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
    drawImageClipped(g, buttonTextImg, 8, screenHeight - 18, 0, 0, 38, 19);
    drawImageClipped(g, buttonTextImg, (screenWidth - 8 - 38), screenHeight - 18, 0, 19, 38, 19);

    // move
    if (isKeyDownEnabled(1028)) // up
    {

      if (shopRow == 0) {

        if (stockCursor >= 5) {
          stockCursor -= 5;
          TextPager.reset();
        }
      } else {

        // Up from the top sell row crosses into the bottom buy row at the same column: sell cursor
        // 2 becomes stock cursor 7.
        if (sellCursor >= 5) {
          sellCursor -= 5;

        } else {

          shopRow = 0;
          stockCursor = sellCursor + 5;
        }
        TextPager.reset();
      }
    }

    if (isKeyDownEnabled(2304)) // down
    {

      if (shopRow == 0) {

        // Down from the bottom buy row moves into the top sell row: stock cursor 7 becomes sell
        // cursor 2.
        if (stockCursor < 5) {
          stockCursor += 5;
        } else {

          shopRow = 1;
          sellCursor = stockCursor - 5;
        }
        TextPager.reset();
      } else {

        if (sellCursor < 5) {
          sellCursor += 5;
          TextPager.reset();
        }
      }
    }

    if (isKeyDownEnabled(4112)) // left
    {

      if (shopRow == 0) {

        if (stockCursor != 0 && stockCursor != 5) {
          stockCursor--;
          TextPager.reset();
        }
      } else {

        if (sellCursor != 0 && sellCursor != 5) {
          sellCursor--;
          TextPager.reset();

        } else if (sellPage == 1) {

          // At a row's left edge on page 1, left moves to the right end of page 0.
          sellCursor += 4;
          sellPage = 0;
          TextPager.reset();
        }
      }
    }

    if (isKeyDownEnabled(8256)) // right
    {
      if (shopRow == 0) {

        if (stockCursor != 4 && stockCursor != 9) {
          stockCursor++;
          TextPager.reset();
        }
      } else {

        if (sellCursor != 4 && sellCursor != 9) {
          sellCursor++;
          TextPager.reset();

        } else if (sellPage == 0) {
          if (stringNumber > 10) // nếu nó lơn hơn 10 mới dc kéo
          {
            sellPage = 1;
            sellCursor -= 4;
            TextPager.reset();
          }
        }
      }
    }

    // buy/sell
    if (isKeyDownEnabled(49184))
    {
      // The left soft key or confirm asks through the yes/no dialog. Without enough gold to buy,
      // only a message is shown.
      if (shopRow == 0) {

        if (gold >= shopPrice) {

          showPopup("Mua c\u00e1c m\u1ee5c n\u00e0y c\u1ea7n" + shopPrice
              + "Ti\u1ec1n xu, x\u00e1c \u0111\u1ecbnh ti\u1ebfp t\u1ee5c kh\u00f4ng?");
        } else {

          showMessage("Mua c\u00e1c m\u1ee5c n\u00e0y c\u1ea7n" + shopPrice
              + "V\u00e0ng ti\u1ec1n xu, v\u00e0ng c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7");
        }
      } else {
        if (shopItemLevel != 0) {
          showPopup("B\u00e1n c\u00e1c m\u1ee5c n\u00e0y" + shopPrice
              + "\u0110\u1ed3ng ti\u1ec1n v\u00e0ng, OK?");
        }
      }
    }

    if (isKeyDownEnabled(65536)) {

      // Right soft key saves and returns to the equipment screen 24.
      saveRecord(saveSlot);
      changeScreen(24);
      TextPager.reset();
    }

    // set lenh cho key ok

    if (!dialogOpen && dialogAnswer == 1) {

      // shopItemId, shopItemLevel and shopPrice were recomputed at the top of this call from the
      // same cursor, so they match what the dialog offered.
      if (shopRow == 0) {

        // addItem fails when the last inventory entry is filled. Gold is charged only after the
        // item has been stored.
        if (!addItem(shopItemId, shopItemLevel)) {
          showMessage("C\u00e1c m\u1eb7t h\u00e0ng \u0111\u1ea7y \u0111\u1ee7, b\u1ea1n c\u00f3 th\u1ec3 mua.");
          return;
        }
        gold -= shopPrice;
      } else {
        gold += shopPrice;
        // Selling clears the amount, which marks the entry empty, and compactInventory then closes
        // the gap.
        inventory[sellCursor + sellPage * 10][1] = 0;

        compactInventory();
      }
    }
  }


    /**
     * Adds at the front: every entry moves down one place and the new one takes index 0, so the
     * newest item is listed first.
     */
    private static boolean addItem(int id, int quantity) {
        // A filled last entry means all twenty entries are in use, since filled entries are packed
        // at the front.
        if (inventory[inventory.length - 1][1] != 0) {
            return false;
        }
        // Copies from the end so that no entry is overwritten before it moves. The last entry,
        // known to be empty, is the one dropped.
        for (int i = inventory.length - 1; i > 0; --i) {
            inventory[i][0] = inventory[i - 1][0];
            inventory[i][1] = inventory[i - 1][1];
        }
        inventory[0][0] = id;
        inventory[0][1] = quantity;
        return true;
    }


    /**
     * An entry with quantity 0 counts as empty. Walking from the end, each one found is covered by
     * shifting the later, already packed entries forward, and the last quantity is then cleared.
     */
    private static void compactInventory() {
        for (int i = inventory.length - 1; i >= 0; --i) {
            if (inventory[i][1] == 0) {
                // Example: amounts 3, 0, 2 followed by empties become 3, 2 followed by empties. An
                // entry's id is left as it was when its amount is cleared.
                for (int j = i; j < inventory.length - 1; ++j) {
                    inventory[j][0] = inventory[j + 1][0];
                    inventory[j][1] = inventory[j + 1][1];
                }
                inventory[inventory.length - 1][1] = 0;
            }
        }
    }


    /**
     * Swaps an inventory entry with an equipped slot. It returns false with a message when the
     * item type does not fit the slot, and false without a message for an empty entry.
     */
    private boolean equipItem(final int slot, final int inventoryIndex) {
        if (inventory[inventoryIndex][1] != 0) {
            final int tempItemId = inventory[inventoryIndex][0];
            final int tempQuantity = inventory[inventoryIndex][1];
            // Ids below 10 fit only slots 3 and 4, and ids of 10 and above fit only slots 0 to 2.
            if (slot < 3 && tempItemId < 10) {
                this.showMessage("Vũ khí thanh chỉ có thể trang bị cho Ca\u0301nh tay, không thể trang bị đồ trang sức Oh");
                return false;
            }
            if (slot >= 3 && tempItemId >= 10) {
                this.showMessage("Đồ trang sức thanh chỉ có thể trang bị nhẫn, không thể trang bị vũ khí oh");
                return false;
            }
            // The previously equipped item, possibly an empty one, takes the inventory entry's
            // place, so nothing is lost in the swap.
            inventory[inventoryIndex][0] = equippedItems[slot][0];
            inventory[inventoryIndex][1] = equippedItems[slot][1];
            equippedItems[slot][0] = tempItemId;
            equippedItems[slot][1] = tempQuantity;
            return true;
        }
        return false;
    }


    /**
     * Stage-select screen. The selection lives in selectedStage as column + row*3 + page*6, with 4 pages
     * of 2x3 stages (24 in all). For example, selectedStage 17 gives column 2, row 1, page 2.
     */
    private void drawStageSelect(final Graphics gr) {
        // background
        gr.setColor(108 * 0x10000 + 87 * 0x100 + 71);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        final int buttonX = screenWidth / 2 - 96;
        final int buttonY = screenHeight / 2 + 0;
        // menu marker
        int menuY = selectedStage % 3;
        int menuX = selectedStage % 6 / 3;
        int menuZ = selectedStage / 6;
        gr.drawImage(stageLabelImg, screenWidth / 2 - 35, 40, 0);
        drawNumber(gr, num0Img, menuZ + 1, screenWidth / 2 + 22, 47, 0);
        // Each page shows its own map preview, plus arrows toward whichever neighbouring pages
        // exist.
        gr.drawImage(mapPreviewImgs[menuZ], screenWidth / 2 - mapPreviewImgs[menuZ].getWidth() / 2, 75, 0);
        if (menuZ != 0) drawImageClipped(gr, stageArrowImg, 5, 90, 0, 0, 21, 19);
        if (menuZ != 3) drawImageClipped(gr, stageArrowImg, screenWidth - 5 - 21, 90, 21, 0, 21, 19);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                final boolean marked =  menuY == x && menuX == y ;
                // Stage index uses the same encoding as selectedStage. stageUnlocked[z] is its unlock flag and
                // stageStars[z] its star count, so both arrays need 24 entries.
                final int z = x + y * 3 + menuZ * 6;
                final boolean unlocked = this.stageUnlocked[z];
                final int cellY = buttonY + (y << 6);
                final int cellX = buttonX + (x << 6);
                gr.drawImage(stageShadowImg, cellX, cellY + 33, 0);
                if (unlocked) {
                    gr.drawImage(stageUnlockedImg, cellX, cellY, 0);
                    // Unlocked cells show two numbers around a separator: the page (z / 6 + 1) and
                    // the position within it (z % 6 + 1).
                    drawNumber(gr, num0Img, z / 6 + 1, cellX + 5, cellY + 10, 0);
                    gr.drawImage(stageSeparatorImg, cellX + num0Img.getWidth() / 10 + 8, cellY + 18, 0);
                    drawNumber(gr, num0Img, z % 6 + 1, cellX + stageUnlockedImg.getWidth() - 5, cellY + 10, 1);
                    // số sao của màn (tối đa 3)
                    if (stageStars[z] > 0) gr.drawImage(starImg, cellX + 5, cellY + 40, 0);
                    if (stageStars[z] > 1) gr.drawImage(starImg, cellX + 20, cellY + 40, 0);
                    if (stageStars[z] > 2) gr.drawImage(starImg, cellX + 35, cellY + 40, 0);
                } else {
                    gr.drawImage(stageLockedImg, cellX, cellY, 0);
                }
                if (marked) gr.drawImage(stageCursorImg, cellX - 4, cellY - 4, 0);
            }
        }
        gr.setColor(0x0);
        gr.fillRect(0, screenHeight - 20, 54, 20);
        gr.setColor(0x0);
        gr.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
        drawImageClipped(gr, buttonTextImg, 8, screenHeight - 18, 0, 0, 38, 19);
        drawImageClipped(gr, buttonTextImg, screenWidth - 8 - 38, screenHeight - 18, 0, 19, 38, 19);
        // The left soft key or confirm enters the stage only if it is unlocked, going through the
        // battle load (loadTarget 0).
        if (isKeyDownEnabled(49184)) {
            selectedStage = menuY + menuX * 3 + menuZ * 6;
            if (this.stageUnlocked[selectedStage]) {
                changeScreen(-1);
                loadTarget = 0;
                releaseResources();
            }
        }
        if (isKeyDownEnabled(65536)) {
            // Right soft key returns to the loadout screen 22.
            changeScreen(22);
        }
        // Left and right step through the columns and cross to the neighbouring page at an edge:
        // column 0 on page 2 moves to column 2 on page 1.
        if (isKeyDownEnabled(4112)) {
            if (menuY != 0) --menuY;
            else if (menuZ != 0) {
                --menuZ;
                menuY = 2;
            }
        }
        if (isKeyDownEnabled(8256)) {
            if (menuY != 2) ++menuY;
            else if (menuZ != 3) {
                ++menuZ;
                menuY = 0;
            }
        }
        // Up and down choose between the two rows directly.
        if (isKeyDownEnabled(1028)) menuX = 0;
        if (isKeyDownEnabled(2304)) menuX = 1;
        // Re-encode the selection into selectedStage because the locals above are rebuilt from it on every
        // frame. Without this, key moves would be lost.
        selectedStage = menuY + menuX * 3 + menuZ * 6;
    }




    /**
     * Save-slot screen with three slots. With slotSubmenu 0 the player picks a slot. With slotSubmenu 1 a
     * read/delete submenu opens over the chosen slot, and slotSubmenuRow picks its row.
     */
    private void drawSlotButtons(final Graphics gr) {
        gr.setColor(108 * 0x10000 + 87 * 0x100 + 71);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        gr.setColor(0xffe19e);
        gr.fillRect(screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 52 - 5 - 1, 39, 180 + 2, 240 + 2);
        gr.setColor(0x50, 0x2a, 0x15);
        gr.fillRect(screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 52 - 5, 40, 180, 240);

        // Each slot takes a 75 px band. The selected slot gets a white outline and unshifted text,
        // and the others are drawn 20 px right and 5 px down.
        for (int slot = 0; slot < 3; ++slot) {
            for (int y = 0; y < 3; ++y) {
                gr.setColor(0);
                gr.drawRect(screenWidth / 2 - 40 - 30, 40 + 5 + y * 75 + 24 - 5, 75 * 2 - 4, 45);
            }
            if (slot == this.saveSlot) {
                gr.setColor(0xffffff);
                gr.fillRect(screenWidth / 2 - 40 - 2 - 30, 40 + 5 + this.saveSlot * 75 + 24 - 5 - 2, 150, 49);
                gr.setColor(0);
                gr.fillRect(screenWidth / 2 - 40 - 30, 40 + 5 + this.saveSlot * 75 + 24 - 5, 150 - 4, 45);
            }
            // When slotUsed is false the empty-slot label is drawn. When it is true the level and
            // play time are drawn.
            if (!this.slotUsed[slot]) {
                gr.setColor(0xffffff);
                gr.drawString("Lưu trữ trô\u0301ng", 80 + ((slot == this.saveSlot) ? 0 : 20), 40 + slot * 75 + 25 + ((slot == this.saveSlot) ? 0 : 5), 0);
            } else {
                // slotPlayTimes is in milliseconds. 5,400,000 ms gives hour 1 and min 30. A minute
                // value of 0 is shown as 1.
                int min = (int)(this.slotPlayTimes[slot] / 60000L % 60L);
                if (min == 0) {
                    min = 1;
                }
                int hour = (int)(this.slotPlayTimes[slot] / 60000L / 60L);

                int maxY;
                int minY = maxY = 40 + slot * 75 + 24 + ((slot == this.saveSlot) ? 0 : 5);
                final int tab = 20;
                maxY += tab;
                gr.setColor(0xffffff);
                gr.drawString("Câ\u0301p nhân vật", 50 + ((slot == this.saveSlot) ? 0 : 20), minY, 0);
                drawNumber(gr, num3Img, this.slotLevels[slot], 130 + ((slot == this.saveSlot) ? 0 : 20) - 65 + 45, minY, 0);
                gr.setColor(0xffffff);
                gr.drawString("Thời gian trò chơi", 70 + ((slot == this.saveSlot) ? 0 : 20), maxY, 0);
                drawNumber(gr, num3Img, min, 196 + ((slot == this.saveSlot) ? 0 : 20) - 65 + 45, maxY, 1);
                if (min < 10) {
                    drawNumber(gr, num3Img, 0, 185 + ((slot == this.saveSlot) ? 0 : 20) - 65 + 45, maxY, 1);
                }
                gr.drawImage(img_time, 168 + ((slot == this.saveSlot) ? 0 : 20) - 65 + 45, maxY + 5, 0);
                drawNumber(gr, num3Img, hour, 168 + ((slot == this.saveSlot) ? 0 : 20) - 65 + 45, maxY, 1);
                if (hour < 10) {
                    drawNumber(gr, num3Img, 0, 157 + ((slot == this.saveSlot) ? 0 : 20) - 65 + 45, maxY, 1);
                }
            }
            gr.setColor(0x0);
            gr.fillRect(0, screenHeight - 20, 54, 20);
            gr.setColor(0x0);
            gr.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
            drawImageClipped(gr, buttonTextImg, 8, screenHeight - 18, 0, 0, 38, 19);
            drawImageClipped(gr, buttonTextImg, screenWidth - 8 - 38, screenHeight - 18, 0, 19, 38, 19);
        }

        if (this.slotSubmenu == 0) {
            if (isKeyDownEnabled(2304)) {
                ++this.saveSlot;
            }
            if (isKeyDownEnabled(1028)) {
                --this.saveSlot;
            }
            // chạm giới hạn lưu
            if (this.saveSlot > 2) this.saveSlot = 2;
            if (this.saveSlot < 0) this.saveSlot = 0;
            // slot đã có dữ liệu thì mở menu đọc/xóa, slot trống thì bắt đầu game mới
            if (isKeyDownEnabled(49184)) {
                // A slot flagged in slotUsed opens the read/delete submenu. Otherwise a new game
                // starts in it.
                if (this.slotUsed[this.saveSlot]) {
                    this.slotSubmenu = 1;
                } else {
                    // A new game resets progress to level 1 with 200 gold, no skills, army 0 at
                    // level 1 and the single item {10, 1} in the inventory, then saves it to the
                    // slot.
                    level = 1;
                    elapsedTime = 1L;
                    gold = 200L;
                    experience = 0L;
                    heroSkills = new int[11];
                    inventory = new int[20][2];

                    equippedItems = new int[5][2];
                    inventory[0][0] = 10;
                    inventory[0][1] = 1;
                    armyLevels = new int[9];
                    armyLevels[0] = 1;
                    stageStars = new int[24];

                    saveRecord(this.saveSlot);

                    updateUnlockedArmies();
                    // Screen 26 waits for the answer to the tutorial question asked by this popup.
                    changeScreen(26);
                    showPopup("Bạn cần phải xem để giúp?");

                }
            }
            if (isKeyDownEnabled(65536)) {
                // Right soft key goes back to the main menu.
                changeScreen(3);
                return;
            }
        } else {
            gr.setColor(0xffffff);
            gr.fillRect(screenWidth / 2 - 40 - 2, 40 + this.saveSlot * 75 + 24 - 2, 80 + 2 + 2, 50 + 2 + 2);
            gr.setColor(0);
            gr.fillRect(screenWidth / 2 - 40, 40 + this.saveSlot * 75 + 24, 80, 50);
            gr.setColor(0x888888);
            gr.fillRect(screenWidth / 2 - 40 + 4, 40 + this.saveSlot * 75 + 24 + 5 + this.slotSubmenuRow * 20, 80 - 8, 20);

            gr.setColor(0xffffff);
            gr.drawString("Đọc lưu trữ", screenWidth / 2 - font.stringWidth("Đọc lưu trữ") / 2, 40 + this.saveSlot * 75 + 24 + 5 + 10 - font.getHeight() / 2, 0);
            gr.drawString("Xóa lưu trữ", screenWidth / 2 - font.stringWidth("Xóa lưu trữ") / 2, 40 + this.saveSlot * 75 + 24 + 5 + 20 + 10 - font.getHeight() / 2, 0);
            // dialogAnswer 0 is the no answer to the delete question, which closes the submenu.
            if (dialogAnswer == 0) {
                this.slotSubmenu = 0;
                this.slotSubmenuRow = 0;
            }
            if (dialogAnswer == 1) {
                // xóa slot: ghi đè bản ghi bằng cờ "không có dữ liệu"
                final int slotSave = this.saveSlot;
                byte[] arrByte = null;
                try {
                    final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    final DataOutputStream dataOut = new DataOutputStream(outStream);
                    dataOut.writeBoolean(false);
                    arrByte = outStream.toByteArray();
                    dataOut.close();
                    outStream.close();
                } catch (Exception e) {
                }
                try {
                    final RecordStore r = RecordStore.openRecordStore("mmz", true);
                    r.setRecord(slotSave + 1, arrByte, 0, arrByte.length);
                    r.closeRecordStore();
                } catch (Exception e2) {
                }
                this.slotSubmenu = 0;
                this.slotSubmenuRow = 0;
                // Reloading the summaries makes the slot show as empty right away.
                this.loadRecords();
            }
            if (isKeyDownEnabled(1028)) {
                this.slotSubmenuRow = 0;
            }
            if (isKeyDownEnabled(2304)) {
                this.slotSubmenuRow = 1;
            }
            if (isKeyDownEnabled(49184)) {
                if (this.slotSubmenuRow == 0) {
                    // Reading loads the full record and goes to the loadout screen with a fresh
                    // shop stock.
                    this.loadRecord(this.saveSlot);
                    changeScreen(22);
                    // Runs after loadRecord so the unlocked flags match the loaded levels.
                    updateUnlockedArmies();
                    this.slotSubmenu = 0;
                    this.fillShopStock();
                } else {
                    // The delete itself runs on the frame after the player answers yes.
                    showPopup("Bạn có muốn xóa lưu trữ?");
                }
            }
            if (isKeyDownEnabled(65536)) {
                this.slotSubmenu = 0;
                this.slotSubmenuRow = 0;
            }
        }
    }


    /**
     * Main menu with four entries. mainMenuIndex is the highlighted one, and it wraps at both ends.
     */
    private void drawMainMenu(final Graphics gr) {
        // background
        gr.setColor(108 * 0x10000 + 87 * 0x100 + 71);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        gr.setColor(0xfffbcf);
        gr.fillRoundRect(54, 59, 122, 187, 4, 4);
        gr.setColor(0x502a15);
        gr.fillRoundRect(55, 60, 120, 185, 4, 4);
        // At height 320 the first entry is at y 72, and the entries are 45 px apart.
        final int buttonY = screenHeight - 143 - 90 - 15;
        for (int i = 0; i < 4; ++i) {// vẽ viền chữ
            gr.setColor(0);
            gr.drawRect(screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 18, buttonY + i * 45 + 6 - 8, 84, 24);
        }
        for (int i = 0; i < 4; ++i) {//biến thiên sáng tối
            if (this.mainMenuIndex == i) {//đèn sáng
                gr.setColor(0xffffff);
                gr.fillRect(screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 18, buttonY + i * 45 + 6 - 8 , 84 + 2, 24 + 2);
                gr.setColor(0);
                gr.fillRect(screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 17, buttonY + i * 45 + 6 - 8 + 1, 84, 24);
                switch (i) {
                    case 0: {
                        gr.setColor(0xeea500);
                        gr.drawString("Bắt đầu trò chơi", screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 1: {
                        gr.setColor(0xeea500);
                        gr.drawString("Trợ giúp", screenWidth / 2 - font.stringWidth("Trợ giúp") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 2: {
                        gr.setColor(0xeea500);
                        gr.drawString("Giới thiệu", screenWidth / 2 - font.stringWidth("Giới thiệu") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 3: {
                        gr.setColor(0xeea500);
                        gr.drawString("Thoát khỏi trò chơi", screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                }
            } else {//đèn tối
                switch (i) {
                    case 0: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Bắt đầu trò chơi", screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 1: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Trợ giúp", screenWidth / 2 - font.stringWidth("Trợ giúp") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 2: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Giới thiệu", screenWidth / 2 - font.stringWidth("Giới thiệu") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 3: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Thoát khỏi trò chơi", screenWidth / 2 - font.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                }
            }
        }
        if (isKeyDownEnabled(1028)) {
            --this.mainMenuIndex;
        }
        if (isKeyDownEnabled(2304)) {
            ++this.mainMenuIndex;
        }
        if (this.mainMenuIndex < 0) {
            this.mainMenuIndex = 3;
        }
        if (this.mainMenuIndex >= 4) {
            this.mainMenuIndex = 0;
        }
        if (isKeyDownEnabled(49184)) {
            switch (this.mainMenuIndex) {
                case 0:
                    // Starting a game opens the slot screen 21 and reads the three slot summaries.
                    changeScreen(21);
                    loadRecords();
                    return;
                case 1:
                    changeScreen(6);
                    return;
                case 2:
                    changeScreen(7);
                    return;
                case 3:
                    changeScreen(11);
                    break;
            }
        }
    }


	private void drawBattleMenu(Graphics g) {
		// At height 320 the first entry is at y 68, and the entries are 36 px apart.
		int y1 = screenHeight / 2 - 90 - 2;
		g.setColor(0x6C5747);

		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFE19E);
		g.fillRect(screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 25 - 10, y1 - 11, 60 * 2 + 2,
				100 * 2 + 2);
		g.setColor(80, 42, 21);
		g.fillRect(screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 24 - 10, y1 - 10, 60 * 2, 100 * 2);
		int y = y1;
		for (int i = 0; i < 5; i++) {
			g.setColor(0);
			g.drawRect(screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 15 - 2, y + i * 36 + 6 - 2 - 3, 84, 22);
		}
		for (int i = 0; i < 5; i++) {
			if (battleMenuIndex == i) {
				g.setColor(0xFFFFFF);
				g.fillRect(screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 16 - 2, y + i * 36 + 6 - 3 - 3, 86,
						24);
				g.setColor(0);
				g.fillRect(screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 15 - 2, y + i * 36 + 6 - 2 - 3, 84,
						22);
				switch (i) {
				case 0:
					g.setColor(0xEEA500);
					g.drawString("L\u01b0u tr\u00f2 ch\u01a1i", screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 1:
					g.setColor(0xEEA500);
					g.drawString("B\u1ecb b\u1ecf r\u01a1i", screenWidth / 2 - font.stringWidth("B\u1ecb b\u1ecf r\u01a1i") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 2:
					g.setColor(0xEEA500);
					g.drawString("Tr\u1ee3 gi\u00fap", screenWidth / 2 - font.stringWidth("Tr\u1ee3 gi\u00fap") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 3:
					g.setColor(0xEEA500);
					g.drawString("Gi\u1edbi thi\u1ec7u", screenWidth / 2 - font.stringWidth("Gi\u1edbi thi\u1ec7u") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 4:
					g.setColor(0xEEA500);
					g.drawString("Quai l\u1ea1i menu ch\u00ednh", screenWidth / 2 - font.stringWidth("Quai l\u1ea1i menu ch\u00ednh") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				}
			} else
				switch (i) {
				case 0:
					g.setColor(0xFFE19E);
					g.drawString("L\u01b0u tr\u00f2 ch\u01a1i", screenWidth / 2 - font.stringWidth("L\u01b0u tr\u00f2 ch\u01a1i") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 1:
					g.setColor(0xFFE19E);
					g.drawString("B\u1ecb b\u1ecf r\u01a1i", screenWidth / 2 - font.stringWidth("B\u1ecb b\u1ecf r\u01a1i") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 2:
					g.setColor(0xFFE19E);
					g.drawString("Tr\u1ee3 gi\u00fap", screenWidth / 2 - font.stringWidth("Tr\u1ee3 gi\u00fap") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 3:
					g.setColor(0xFFE19E);
					g.drawString("Gi\u1edbi thi\u1ec7u", screenWidth / 2 - font.stringWidth("Gi\u1edbi thi\u1ec7u") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				case 4:
					g.setColor(0xFFE19E);
					g.drawString("Quai l\u1ea1i menu ch\u00ednh", screenWidth / 2 - font.stringWidth("Quai l\u1ea1i menu ch\u00ednh") / 2 - 6,
							y + i * 36 + 6 - 4, 0);
					break;
				}
		}

		if (isKeyDownEnabled(1028))
			battleMenuIndex--;
		if (isKeyDownEnabled(2304))
			battleMenuIndex++;
		if (battleMenuIndex < 0)
			battleMenuIndex = 4;
		if (battleMenuIndex >= 5)
			battleMenuIndex = 0;
		// A yes to the abandon popup arrives while the cursor is still on entry 1, since the
		// dialog blocks cursor keys, and leads to the defeat screen 15.
		if (battleMenuIndex == 1) {
			if (dialogAnswer == 1) {
				changeScreen(15);
			}
		}
		if (isKeyDownEnabled(49184)) {
			switch (battleMenuIndex) {
			case 0:
				// Entry 0 resumes the battle, screen 0.
				changeScreen(0);
				break;
			case 1:
				showPopup("X\u00e1c \u0111\u1ecbnh t\u1eeb b\u1ecf tr\u00f2 ch\u01a1i n\u00e0y c\u1ea5p \u0111\u1ed9?");
				break;
			case 2:
				changeScreen(6);
				break;
			case 3:
				changeScreen(7);
				break;
			case 4:
				// Entry 4 opens the confirmation screen for returning to the main menu (16).
				changeScreen(16);
				break;
			}
		}
	}


	/**
	 * Switches the hero animation. From action 0 or 1 the switch is immediate. From any other
	 * action it waits until that animation reaches its end, so a cast cannot be cut short by
	 * walking.
	 */
	public static void setHeroAction(int newState) {
		if (heroAction == newState) {
			return;
		}
		switch (heroAction) {
		case 0:
		case 1:
			heroAction = newState;
			hero.start(newState);
			break;
		default:
			if (hero.isAtEnd()) {
				heroAction = newState;
				hero.start(newState);
			}
		}
	}


	
	private void updateGame(Graphics g) {
		// hero position from its fixed-point value
		cameraX = heroMoveAccum / 20;

		
		cameraY = 0;
		// Health at or below 0 flags defeat and skips regen, input and movement, though the hero
		// and health bar are still drawn.
		if (playerHealth <= 0) {
			battleLost = true;
		} else {
			
			
			if (!levelUpPending) {
				// Level 1 needs 5 experience, and level 3 needs 27 + 6 = 33.
				if(experience >= (level * level * 3 + 2 * level) ){
					levelUpPending = true;
				}
			}
			// recup army
			
			if (manaRaw < manaMax * 40) {
				// The raw value can pass its cap by up to one rate step. The whole-point values
				// are clamped after the regen block.
				manaRaw += manaRate;
			}
			if (summonEnergyRaw < summonEnergyMax * 40) {
				summonEnergyRaw += summonEnergyRate;
			}
			// Energy and mana are kept scaled by 40, and the bars show the whole part. At
			// manaRate 2 that is 20 frames per bar point, which is one point a second at 50 ms
			// frames. The raw value stops growing at manaMax * 40 = 16000.
			mana = manaRaw / 40;//nguyen lieu
			summonEnergy = summonEnergyRaw / 40;
			
			regenTimer += frameDelay;
			if (regenTimer >= 1000) {
				regenTimer = 0;
				playerHealth += hpRegen;
				if (playerHealth > maxPlayerHealth)
					playerHealth = maxPlayerHealth;
				// heal back
				
				Unit[] healed;
				// Side 1 selects armyUnits, so every living team 0 unit within 64 px of the hero
				// is healed.
				if ((healed = collectUnitsInRange(1, cameraX - 64, cameraX + 64)) != null) {
					for (int i = 0; i < healed.length; i++) {
						healed[i].hp += unitHealRate;
						if (healed[i].hp > healed[i].maxHp)
							healed[i].hp = healed[i].maxHp;
					}
				}
			}

			if (mana > manaMax)
				mana = manaMax;
			if (summonEnergy > summonEnergyMax)
				summonEnergy = summonEnergyMax;
			// When the current animation reports its end, the hero falls back to action 0.
			if (hero.isAtEnd())
				setHeroAction(0);
			// Walking stops once neither the left bits (0x1010) nor the right bits (0x2040) are
			// down.
			if (heroAction == 1 && (keyState & 0x1010) == 0 && (keyState & 0x2040) == 0) {
				setHeroAction(0);
			}
			
			// add monster
			if (castPending && heroAction == 2) {
				// The cast takes effect on frame 4 of the cast animation, and its cost is paid
				// only then.
				int frame = hero.getFrame();
				if (frame == 4) {
					castPending = false;
					// Cost in raw units: cost 50 with costDiscount 10 gives 50 * 90 * 40 / 100 =
					// 1800 raw units, which is 45 points.
					manaRaw -= GameData.itemStats[castSlot + 10][4] * (100 - costDiscount) * 40 / 100;
					itemEffects.addElement(new Stage(castSlot, castLevel) );
					  
				}
			}
			facingLeft=false;
			if (isKeyHeld(8256))
			{
				setHeroAction(1);
			}
			// Left is tested after right, so with both keys held the hero walks left.
			if (isKeyHeld(4112))
			{
				setHeroAction(1);
				if (heroAction == 1)
					facingLeft = true;
			}
			// Mask 2 is the bit of the 1 key, and masks 4 and 8 below are keys 2 and 3, one per
			// loadout slot.
			if (isKeyDownEnabled(2) && armySlots[0] != -1)//mp
			{
				if (summonEnergy >= GameData.characterStats[armySlots[0]][12]) {
					if (armyCooldowns[0] == 0) {
						// Summon energy is spent in raw units (cost * 40), and the slot is then blocked by
						// its own cooldown reduced by cooldownReduction.
						summonEnergyRaw -= GameData.characterStats[armySlots[0]][12] * 40;
						spawnBackUnit(armySlots[0]);
						armyCooldowns[0] = GameData.characterStats[armySlots[0]][5] - cooldownReduction;
					}
				}
				
			}
			if (isKeyDownEnabled(4) && armySlots[1] != -1)//mp
			{
				if (summonEnergy >= GameData.characterStats[armySlots[1]][12]) {
					if (armyCooldowns[1] == 0) {
						summonEnergyRaw -= GameData.characterStats[armySlots[1]][12] * 40;
						spawnBackUnit(armySlots[1]);
						armyCooldowns[1] = GameData.characterStats[armySlots[1]][5] - cooldownReduction;
					}
				}
				
			}
			if (isKeyDownEnabled(8) && armySlots[2] != -1)//mp
			{
				if (summonEnergy >= GameData.characterStats[armySlots[2]][12]) {
					if (armyCooldowns[2] == 0) {
						summonEnergyRaw -= GameData.characterStats[armySlots[2]][12] * 40;
						spawnBackUnit(armySlots[2]);
						armyCooldowns[2] = GameData.characterStats[armySlots[2]][5] - cooldownReduction;
					}
				}
				
			}		
			// summon units
			int i = 0;
			if (isKeyDownEnabled(128))
			{
				// Masks 128, 256 and 512 are keys 7, 8 and 9, one per weapon slot. The check uses
				// whole cast-energy points with the discount applied.
				int cost = GameData.itemStats[equippedItems[0][0]][4] * (100 - costDiscount) / 100;
				if (equippedItems[0][1] != 0 && mana >= cost) {
					setHeroAction(2);
					// Weapon ids start at 10, so the queued slot is the effect index 0 to 8 and
					// the amount serves as its level.
					queueCast(equippedItems[0][0] - 10, equippedItems[0][1]);
				}
			}
			if (isKeyDownEnabled(256))
			{
				int cost = GameData.itemStats[equippedItems[1][0]][4] * (100 - costDiscount) / 100;
				if (equippedItems[1][1] != 0 && mana >= cost) {
					setHeroAction(2);
					queueCast(equippedItems[1][0] - 10, equippedItems[1][1]);
				}
			}
			if (isKeyDownEnabled(512))
			{
				int cost = GameData.itemStats[equippedItems[2][0]][4] * (100 - costDiscount) / 100;
				if (equippedItems[2][1] != 0 && mana >= cost) {
					setHeroAction(2);
					queueCast(equippedItems[2][0] - 10, equippedItems[2][1]);
				}
			}
			int screen;
			switch (screen = heroAction) {
			case 1:
				// The hero position is stored scaled by 20 and moves by heroSpeed each frame. It
				// is clamped to 400 .. fieldWidth * 20 - 1200, which is 10800 at the default 600,
				// so the screen x stays within 20..540.
				heroMoveAccum += (facingLeft ? (-heroSpeed) : heroSpeed);
				// At heroSpeed 80 a walking frame moves the hero 80 / 20 = 4 screen pixels.
				if (heroMoveAccum <= 400)
					heroMoveAccum = 400;
				if (heroMoveAccum >= fieldWidth * 20 - 1200) {
					heroMoveAccum = fieldWidth * 20 - 1200;
				}
				break;
			case 2:
				break;
			default:
				break;
			}
		}
		if (levelUpPending) {
			// The level-up assets load on demand and are released when the animation ends.
			if (levelUpPlayer == null) {
				
				levelUpImg = loadImage("/res/lvup_img.png");
				levelUpAnim = new Sprite();
				levelUpAnim.load("/res/lvup_anm.anim", levelUpImg);
				levelUpPlayer = new AnimationPlayer();
				levelUpPlayer.animation = levelUpAnim;

			}
			levelUpPlayer.draw(g, cameraX - scrollX, cameraY + groundY, false, false);
			levelUpPlayer.advance();
			
			if (levelUpPlayer.isAtEnd()) {
				 
				level++;
				// Experience resets to 0 rather than carrying any surplus over.
				experience = 0;
				//upgrade
				if(level<=56)
					changeScreen(25);
				else 
					saveRecord(saveSlot);
				TextPager.reset();
				levelUpPending = false;
				levelUpPlayer = null;
				levelUpAnim = null;
				levelUpImg = null;

			}
		}
		
		hero.draw(g, cameraX - scrollX, cameraY + groundY, facingLeft, false);
		if(!battleLost)
			hero.advance();
		
		g.setColor(0);
		// Health bar above the hero: 58 px wide at full health, drawn as two 3 px rows. 50 out of
		// 100 gives 29 px.
		g.fillRect(cameraX - 30 - scrollX, cameraY - 100 + groundY, 60, 8);
		g.setColor(0xFF3333);
		g.fillRect(cameraX - 29 - scrollX, cameraY - 99 + groundY, playerHealth*58/maxPlayerHealth, 3);
		g.setColor(0xFF0000);
		g.fillRect(cameraX - 29 - scrollX, cameraY - 96 + groundY, playerHealth*58/maxPlayerHealth, 3);
	}

	
	private void updateFrontUnits(Graphics g) {
		// Draws and updates each unit in posY order, then removes finished units from every list
		// that holds them.
		for (int i = 0; i < frontUnits.size(); i++) {
			Unit actor;
			(actor = (Unit) frontUnits.elementAt(i)).draw(g);
			// Team 0 units whose kind is not 99 just leave armyUnits. Everything else pays
			// gold and experience, each raised by its bonus percent. For example, a reward of 10
			// at goldBonus 20 gives 12. Kinds outside enemyStats pay nothing.
			if (actor.finished) {
				int actorKind = actor.kind;
				if (actor.team == 0 && actorKind != 99)
					armyUnits.removeElement(actor);
				else {
					// energy for earn money + exp
					if (actorKind < GameData.enemyStats.length) {
						int reward = GameData.enemyStats[actorKind][5];
						gold += reward * (100 + goldBonus) / 100;
						// Experience uses the same percent bonus formula with column 4: 10 at
						// expBonus 20 gives 12.
						experience += GameData.enemyStats[actorKind][4] * (100 + expBonus) / 100;
					}
					enemyUnits.removeElement(actor);
				}
				frontUnits.removeElement(actor);
				// i steps back so the unit that moved into this index is not skipped.
				i--;
			}
		}
	}


	private void updateBackUnits(Graphics g) {
		for (int i = 0; i < backUnits.size(); i++) {
			Unit actor;
			(actor = (Unit) backUnits.elementAt(i)).draw(g);
			if (actor.finished) {
				int actorKind = actor.kind;
				if (actor.team == 0 && actorKind != 99)
					armyUnits.removeElement(actor);
				else {
					// energy for earn money
					if (actorKind < GameData.enemyStats.length) {
						int reward = GameData.enemyStats[actorKind][5];
						gold += reward * (100 + goldBonus) / 100;
						experience += GameData.enemyStats[actorKind][4] * (100 + expBonus) / 100;
					}
					enemyUnits.removeElement(actor);
				}
				backUnits.removeElement(actor);
				// i steps back so the unit that moved into this index is not skipped.
				i--;
			}
			// This check runs once for every element of backUnits. Once any boss unit is
			// finished, all enemies are marked finished and the game ends.
			if (bossWave.size() > 0) {
				for (int j = 0; j < bossWave.size(); j++) {
					Unit element;
					if ((element = (Unit) bossWave.elementAt(j)).finished) {
						bossWave.removeAllElements();
						for (int l = 0; l < enemyUnits.size(); l++)
							((Unit) enemyUnits.elementAt(l)).finished = true;
						battleWon = true;
					}
				}
			}
		}
	}


	/**
	 * Inserts before the first unit whose posY is equal or greater. This keeps the list sorted, so
	 * units lower on the screen are drawn later and on top.
	 */
	private static void addFrontUnit(Unit sprite) {
		if (frontUnits.size() == 0) {
			frontUnits.addElement(sprite);
			return;
		}
		for (int i = 0; i < frontUnits.size(); i++) {
			Unit actor;
			if ((actor = (Unit) frontUnits.elementAt(i)).posY >= sprite.posY) {
				frontUnits.insertElementAt(sprite, i);
				return;
			}
		}
		frontUnits.addElement(sprite);
	}


	/**
	 * Same ordered insert as addFrontUnit, for the back list.
	 */
	private static void addBackUnit(Unit sprite) {
		if (backUnits.size() == 0) {
			backUnits.addElement(sprite);
			return;
		}
		for (int i = 0; i < backUnits.size(); i++) {
			Unit actor;
			if ((actor = (Unit) backUnits.elementAt(i)).posY >= sprite.posY) {
				backUnits.insertElementAt(sprite, i);
				return;
			}
		}
		backUnits.addElement(sprite);
	}


	/**
	 * Creates a team 0 unit of the given army type (99 at battle load) and files it by comparing
	 * its posY with cameraY.
	 */
	private void spawnBackUnit(int weapon) {
		Unit sprite = new Unit(0, weapon);
		if (sprite.posY < cameraY)
			addFrontUnit(sprite);
		else
			addBackUnit(sprite);
		// armyUnits receives the unit whichever draw list holds it.
		armyUnits.addElement(sprite);
	}


	private void spawnFrontUnit(int unitType) {
		// Type 4 is built as type 1, matching loadEnemyImages, which loads type 1's graphics for
		// type 4.
		if (unitType == 4)
			unitType = 1;
		Unit actor = new Unit(1, unitType);
		enemyUnits.addElement(actor);
		if (actor.posY < cameraY)
			addFrontUnit(actor);
		else
			addBackUnit(actor);
	}


	private static void drawBackground(Graphics g) {
		// Strip 0 sits with its bottom at the top of the HUD (screenHeight - 80). Strip 1 is drawn
		// near the top of the screen.
		int tileWidth = bgImages[0].getWidth();
		int tileHeight = bgImages[0].getHeight();

		// Tiles run from one tile left of 0 up to fieldWidth, and any tile fully outside the screen
		// is skipped.
		for (int x = -1; x <= fieldWidth / tileWidth; x++) {
			if (x * tileWidth - scrollX < screenWidth && x * tileWidth + tileWidth - scrollX > 0)
				g.drawImage(bgImages[0], x * tileWidth - scrollX, screenHeight - 80 - tileHeight, 0);
		}
		tileWidth = bgImages[1].getWidth();
		tileHeight = bgImages[1].getHeight();

		
		int strip2Y = 0;
		// The top strip's y offset depends on selectedStage / 6: 1 gives 32, 2 gives 5, 3 gives 20, and
		// anything else gives 0.
		if (selectedStage / 6 == 1)
			strip2Y = 32;
		if (selectedStage / 6 == 2)
			strip2Y = 5;
		else if (selectedStage / 6 == 3)
			strip2Y = 20;
		for (int x = -1; x <= fieldWidth / tileWidth; x++) {
			if (x * tileWidth - scrollX < screenWidth && x * tileWidth + tileWidth - scrollX > 0)
				g.drawImage(bgImages[1], x * tileWidth - scrollX, strip2Y + 0 + 10, 0);
		}

	}


	private void drawFlashEffect(Graphics g) {
		// flashFrame cycles from 0 to 5, and every case picks flashImage.
		flashFrame++;
		Image flashSprite = null;
		if (flashFrame > 5)
			flashFrame = 0;

		switch (flashFrame) {
		case 0:
		case 1:
			flashSprite = flashImage;
			break;

		case 2:
		case 5:
			flashSprite = flashImage;
			break;

		case 3:
		case 4:
			flashSprite = flashImage;
			break;
		}
		// The image is drawn ending at cameraX, and a mirrored copy is drawn starting at cameraX,
		// so the pair is symmetric about the hero's x and centred on the ground line.
		g.drawImage(flashSprite, cameraX - flashSprite.getWidth() - scrollX, cameraY - flashSprite.getHeight() / 2 + groundY, 0);
		// draw effect
		drawRegionCentered(g, flashSprite, cameraX - scrollX, cameraY - flashSprite.getHeight() / 2 + groundY, 0, 0,
				flashSprite.getWidth(), flashSprite.getHeight(), 2);
	}


	public static void startBlink() {
		blinkTimer = 4;
	}


	/**
	 * update at boss finish
	 */
	private void updateBoss(Graphics g) {
		// The jitter countdown freezes once phase 2 is reached.
		if (blinkTimer != 0 && bossPhase != 2)
			blinkTimer--;
		switch (bossPhase) {
		case 0:
			// Phase 1 starts when baseHp falls to half of baseMaxHp, which is 50 at the defaults, and
			// sends 10 units picked from the current selectedStage's list. Shifting right by one makes the
			// random value non-negative, so the modulo is a valid index.
			if (baseHp <= baseMaxHp/2 ) {
				bossPhase = 1;
				// The castle switches to animation 1 when the first wave is sent.
				castles[0].start(1);
				for (int i = 0; i < 10; i++) {
					spawnFrontUnit(GameData.stageEnemies[selectedStage][(random.nextInt() >>> 1) % GameData.stageEnemies[selectedStage].length]);
				}
			}
			break;
		case 1:
			// When baseHp reaches 0, every enemy is finished. Only a selectedStage that gives 5 in selectedStage %
			// 6 spawns a boss; otherwise the game ends at once.
			if (baseHp <= 0) {
				bossPhase = 2;
				castles[0].start(2);
				castles[0].stopLooping(false);
				for (int i = 0; i < enemyUnits.size(); i++) {
					spawnInterval = 4000;spawnTimer = 4000;
					((Unit) enemyUnits.elementAt(i)).finished = true;
				}
				// create boss
				 if (selectedStage % 6 != 5)
					battleWon = true;
				 else {
					 // The comparison binds tighter than the conditional, so this reads (9 + selectedStage
					 // / 6 == 10) ? 11 : (9 + selectedStage / 6). For example, selectedStage 5 gives kind 9, while
					 // selectedStage 11 gives 10 and is remapped to 11.
					 Unit boss = new Unit(1, 9 + selectedStage / 6 == 10 ? 11 : (9 + selectedStage / 6));		
					 // The boss is placed at cameraY and always goes to the back list.
					 boss.posY = cameraY;
					 enemyUnits.addElement(boss);
					 addBackUnit(boss);
					 bossWave.addElement(boss);
				 }
			}
			break;
		case 2:
			break;
		}

		// The castle is drawn 60 px past the field's right end and shifts 1 px on odd blinkTimer
		// values, which makes it jitter.
		castles[0].draw(g, fieldWidth + blinkTimer % 2 - scrollX + 60, groundY, false, false);
		castles[0].advance();

	}


	// Bottom bar of the battle screen: energy bars, army slots with cooldowns, item slots, gold and soft keys.
	private void drawBattleHud(Graphics graphics) {
		// Bottom 80 px strip, with the summon energy bar on the left and the cast energy bar on
		// the right.
		int rightBarX = screenWidth - 20 - armyDataBarBg.getWidth();
		int top = screenHeight - 80;
		graphics.setColor(988202);
		graphics.fillRect(0, top, screenWidth, screenHeight - top);
		graphics.drawImage(armyDataBarBg, 20, top + 1, 0);
		graphics.drawImage(armyDataBarBg, rightBarX, top + 1, 0);
		// The clip width scales the bar to the energy share. For example, a 100 px bar at 200 of
		// 400 shows 50 px. Multiplying before dividing keeps integer precision, and
		// summonEnergyMax must not be zero.
		graphics.setClip(23, top + 4, armyDataBarImgs[2].getWidth() * summonEnergy / summonEnergyMax,
				armyDataBarImgs[2].getHeight());
		graphics.drawImage(armyDataBarImgs[2], 23, top + 4, 0);
		graphics.setClip(rightBarX + 3, top + 4, armyDataBarImgs[0].getWidth() * mana / manaMax,
				armyDataBarImgs[0].getHeight());
		graphics.drawImage(armyDataBarImgs[0], rightBarX + 3, top + 4, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawNumber(graphics, num3Img, summonEnergy, 68, top + 3, 2);
		drawNumber(graphics, num3Img, mana, screenWidth - 68, top + 3, 2);
		// A slot head turns grey when energy is short or its cooldown is running. A pie sector of
		// 360 * remaining / full degrees marks the cooldown.
		for (int slot = 0; slot < 3; slot++) {
			System.out.println("asdasd");
			if (armySlots[slot] != -1) {
				graphics.drawImage(
						summonEnergy >= GameData.characterStats[armySlots[slot]][12] && this.armyCooldowns[slot] <= 0
								? armyHeadImgs[armySlots[slot]]
								: armyHeadGrayImgs[armySlots[slot]],
						4 + slot * 38, top + 18, 0);
				if (this.armyCooldowns[slot] > 0) {
					graphics.setColor(5592405);
					graphics.fillArc(4 + slot * 38, top + 18, 38, 38, 90, 360 * this.armyCooldowns[slot]
							/ (GameData.characterStats[armySlots[slot]][5] - cooldownReduction));
					// The cooldown counts down here, by frameDelay per drawn frame.
					this.armyCooldowns[slot] = (int) (this.armyCooldowns[slot] - frameDelay);
				}
			} else {
				graphics.drawImage(headNullImg, 4 + slot * 38, top + 18, 0);
			}
			graphics.drawImage(btkImg, 30 + slot * 38, top + 46, 0);
			drawNumber(graphics, num2Img, slot + 1, 33 + slot * 38, top + 49, 0);
		}
		// The weapon slots show their tiles from the item sheet and are labelled 7, 8 and 9.
		for (int slot = 0; slot < 3; slot++) {
			graphics.drawImage(itemSlotImg, screenWidth / 2 + 4 + slot * 38, top + 22, 0);
			if (equippedItems[slot][1] != 0) {
				drawImageClipped(graphics, itemImg, screenWidth / 2 + 8 + slot * 38, top + 26, equippedItems[slot][0] % 10 * 24,
						equippedItems[slot][0] / 10 * 24, 24, 24);
			}
			graphics.drawImage(btkImg, screenWidth / 2 + 30 + slot * 38, top + 46, 0);
			drawNumber(graphics, num2Img, slot + 7, screenWidth / 2 + 33 + slot * 38, top + 49, 0);
		}
		graphics.drawImage(coinImg, screenWidth / 2 - numberWidth(num1Img, gold) / 2 - 20,
				screenHeight - coinImg.getHeight() - 2, 0);
		drawLongNumber(graphics, num1Img, gold, screenWidth / 2, screenHeight - 2 - num1Img.getHeight(), 2);
		graphics.setColor(0);
		graphics.drawRect(0, screenHeight - 20, 54, 20);
		graphics.setColor(0);
		graphics.drawRect(screenWidth - 54, screenHeight - 20, 54, 20);
		// The battle soft key captions use the caption cells at y 38 and 57 of buttonTextImg.
		drawImageClipped(graphics, buttonTextImg, 8, screenHeight - 18, 0, 38, 38, 19);
		drawImageClipped(graphics, buttonTextImg, screenWidth - 8 - 38, screenHeight - 18, 0, 57, 38, 19);
	}


	// Picks a random living unit in [minX, maxX], then returns every unit within spread of it.
	public static Unit[] pickUnitsInRange(int side, int minX, int maxX, int spread) {
		// Only the upper bound is clamped to the field width.
		if (maxX > fieldWidth) {
			maxX = fieldWidth;
		}
		Vector found = new Vector<>();
		Vector units;
		// Side 0 selects enemyUnits, and any other value selects armyUnits.
		if (side == 0) {
			units = enemyUnits;
		} else {
			units = armyUnits;
		}
		for (int index = 0; index < units.size(); index++) {
			Unit unit;
			if ((unit = (Unit) units.elementAt(index)).posX >= minX && unit.posX <= maxX && unit.hp > 0) {
				found.addElement(unit);
			}
		}
		// No living unit in [minX, maxX] gives null, not an empty array as collectUnitsInRange
		// returns, so callers must check for null.
		if (found.size() == 0) {
			return null;
		}
		Unit target = (Unit) found.elementAt((random.nextInt() >>> 1) % found.size());
		if (spread == 0) {
			return new Unit[] { target };
		}
		// Example: a target at x 300 with spread 50 returns every unit from 250 to 350. This
		// second pass does not test hp, so dead units can be included.
		int groupMinX = target.posX - spread;
		int groupMaxX = target.posX + spread;
		found.removeAllElements();
		for (int index = 0; index < units.size(); index++) {
			Unit unit;
			if ((unit = (Unit) units.elementAt(index)).posX >= groupMinX && unit.posX <= groupMaxX) {
				found.addElement(unit);
			}
		}
		Unit[] result = new Unit[found.size()];
		for (int index = 0; index < found.size(); index++) {
			result[index] = (Unit) found.elementAt(index);
		}
		return result;
	}


	/**
	 * Returns every living unit of one side within [minX, maxX], as an empty array when none
	 * match.
	 */
	public static Unit[] collectUnitsInRange(int side, int minX, int maxX) {
		if (maxX > fieldWidth) {
			maxX = fieldWidth;
		}
		Vector found = new Vector<>();
		Vector units;
		if (side == 0) {
			units = enemyUnits;
		} else {
			units = armyUnits;
		}
		for (int index = 0; index < units.size(); index++) {
			Unit unit;
			if ((unit = (Unit) units.elementAt(index)).posX >= minX && unit.posX <= maxX && unit.hp > 0) {
				found.addElement(unit);
			}
		}
		Unit[] result = new Unit[found.size()];
		for (int index = 0; index < found.size(); index++) {
			result[index] = (Unit) found.elementAt(index);
		}
		return result;
	}


	private void loadBackground(int stage) {
		// Each group of six stages shares a world: stage 13 loads bg2_0.png and bg2_1.png.
		int world = stage / 6;
		// Loading a background also resets the view to the left end of the field.
		scrollX = 0;
		for (int part = 0; part < 2; part++) {
			bgImages[part] = loadImage(new StringBuffer("/res/bg/bg").append(world).append("_").append(part)
					.append(".png").toString());
		}
	}


	private void loadEnemyImages(int[] enemyTypes) {
		if (enemyTypes == null) {
			return;
		}
		// Fresh arrays of 13 cover the normal enemy types and the boss kinds up to 12.
		enemyImgs = new Image[13];
		enemyAnims = new Sprite[13];
		for (int index = 0; index < enemyTypes.length; index++) {
			// A type that appears more than once in the list is loaded only once.
			if (enemyImgs[enemyTypes[index]] == null) {
				// type 4 shares the graphics of type 1
				if (enemyTypes[index] == 4) {
					enemyImgs[1] = loadImage("/res/enemy/1.png");
					enemyAnims[1] = new Sprite();
					enemyAnims[1].load("/res/enemy/1.anim", enemyImgs[1]);
				} else {
					enemyImgs[enemyTypes[index]] = loadImage(
							new StringBuffer("/res/enemy/").append(enemyTypes[index]).append(".png").toString());
					enemyAnims[enemyTypes[index]] = new Sprite();
					enemyAnims[enemyTypes[index]].load(
							new StringBuffer("/res/enemy/").append(enemyTypes[index]).append(".anim").toString(),
							enemyImgs[enemyTypes[index]]);
				}
			}
		}
		// last stage of each world has a boss
		if (selectedStage % 6 == 5) {
			// Stage 11's boss kind is remapped to 11, matching updateBoss. Other boss stages use 9
			// + stage / 6.
			if (selectedStage == 11) {
				enemyImgs[11] = loadImage("/res/enemy/11.png");
				enemyAnims[11] = new Sprite();
				enemyAnims[11].load("/res/enemy/11.anim", enemyImgs[11]);
			} else {
				enemyImgs[9 + selectedStage / 6] = loadImage(
						new StringBuffer("/res/enemy/").append(9 + selectedStage / 6).append(".png").toString());
				enemyAnims[9 + selectedStage / 6] = new Sprite();
				enemyAnims[9 + selectedStage / 6].load(
						new StringBuffer("/res/enemy/").append(9 + selectedStage / 6).append(".anim").toString(),
						enemyImgs[9 + selectedStage / 6]);
			}
		}
		// Only castle 0 is built, and the loop runs just once.
		for (int index = 0; index <= 0; index++) {
			castleImgs[0] = loadImage(new StringBuffer("/res/enemy/castle_img").append(0).append(".png").toString());
			castleAnims[0] = new Sprite();
			castleAnims[0].load(new StringBuffer("/res/enemy/castle_anm").append(0).append(".anim").toString(),
					castleImgs[0]);
			castles[0] = new AnimationPlayer();
			castles[0].animation = castleAnims[0];
		}
	}


	private void loadBulletImages(int[] enemyTypes, int[] armyTypes) {
		// Arrays of 15 leave room for the bullet indexes 0 to 5 used here.
		bulletImgs = new Image[15];
		bulletAnims = new Sprite[15];
		if (enemyTypes != null) {
			for (int index = 0; index < enemyTypes.length; index++) {
				int bullet = 0;
				// Enemy types 1, 5 and 7 map to bullets 0, 1 and 2. Every other type falls back to
				// bullet 0, so bullet 0 loads whenever the list is non-empty.
				switch (enemyTypes[index]) {
				case 1:
					bullet = 0;
					break;
				case 5:
					bullet = 1;
					break;
				case 7:
					bullet = 2;
					break;
				default:
					break;
				}
				if (bulletImgs[bullet] == null) {
					bulletImgs[bullet] = loadImage(
							new StringBuffer("/res/bullet/").append(bullet).append(".png").toString());
					bulletAnims[bullet] = new Sprite();
					bulletAnims[bullet].load(new StringBuffer("/res/bullet/").append(bullet).append(".anim").toString(),
							bulletImgs[bullet]);
				}
			}
		}
		if (armyTypes != null) {
			for (int index = 0; index < armyTypes.length; index++) {
				int bullet = 0;
				// Army types 3 and 5 map to bullets 3 and 4, and the rest map to bullet 0.
				switch (armyTypes[index]) {
				case 3:
					bullet = 3;
					break;
				case 5:
					bullet = 4;
					break;
				default:
					break;
				}
				if (bulletImgs[bullet] == null) {
					bulletImgs[bullet] = loadImage(
							new StringBuffer("/res/bullet/").append(bullet).append(".png").toString());
					bulletAnims[bullet] = new Sprite();
					bulletAnims[bullet].load(new StringBuffer("/res/bullet/").append(bullet).append(".anim").toString(),
							bulletImgs[bullet]);
				}
			}
		}
		// Stage 5 also needs bullet 5.
		if (selectedStage == 5) {
			bulletImgs[5] = loadImage("/res/bullet/5.png");
			bulletAnims[5] = new Sprite();
			bulletAnims[5].load("/res/bullet/5.anim", bulletImgs[5]);
		}
	}


	private void loadEffectImages() {
		effectAnims = new Sprite[9];
		effectImgs = new Image[9];
		// Loads one effect for each filled weapon slot, indexed by item id minus 10.
		for (int slot = 0; slot < 3; slot++) {
			if (equippedItems[slot][1] != 0) {
				int effect = equippedItems[slot][0] - 10;
				effectImgs[effect] = loadImage(
						new StringBuffer("/res/effect/e").append(effect).append(".png").toString());
				effectAnims[effect] = new Sprite();
				effectAnims[effect].load(new StringBuffer("/res/effect/e").append(effect).append(".anim").toString(),
						effectImgs[effect]);
			}
		}
		// hitEffectImg is null again after releaseResources, so the shared hit and frozen images
		// reload after it.
		if (hitEffectImg == null) {
			hitEffectImg = loadImage("/res/effect/e.png");
			(hitEffectAnim = new Sprite()).load("/res/effect/e.anim", hitEffectImg);
			stunImg = loadImage("/res/effect/frozen_img.png");
		}
	}


	private void loadArmyImages(int[] armyTypes) {
		if (armyTypes == null) {
			return;
		}
		// Fresh arrays mean only the listed types have graphics afterwards. Entries of -1, the
		// empty loadout slots, are skipped.
		ghImg = loadImage("/res/army/gh.png");
		armyImgs = new Image[9];
		armyAnims = new Sprite[9];
		for (int index = 0; index < armyTypes.length; index++) {
			if (armyTypes[index] >= 0 && armyImgs[armyTypes[index]] == null) {
				armyImgs[armyTypes[index]] = loadImage(
						new StringBuffer("/res/army/").append(armyTypes[index]).append(".png").toString());
				armyAnims[armyTypes[index]] = new Sprite();
				armyAnims[armyTypes[index]].load(
						new StringBuffer("/res/army/").append(armyTypes[index]).append(".anim").toString(),
						armyImgs[armyTypes[index]]);
				// Head portraits for the listed types are loaded as well.
				armyHeadImgs[armyTypes[index]] = loadImage(
						new StringBuffer("/res/army/head0_").append(armyTypes[index]).append(".png").toString());
				armyHeadGrayImgs[armyTypes[index]] = loadImage(
						new StringBuffer("/res/army/head1_").append(armyTypes[index]).append(".png").toString());
			}
		}
	}


	// Loads the UI images belonging to the current loading step.
	private void loadMenuGFX() {
		// Step 1 loads nothing, and each of steps 2 to 9 loads one group, which spreads the work
		// over several loading frames.
		if (loadStep != 1) {
			if (loadStep == 2) {
				buttonTextImg = loadImage("/res/ui/bt_zi.png");
				num0Img = loadImage("/res/ui/num0.png");
				num1Img = loadImage("/res/ui/num1.png");
				num2Img = loadImage("/res/ui/num2.png");
				return;
			}
			if (loadStep == 3) {
				num3Img = loadImage("/res/ui/num3.png");
				img_time = loadImage("/res/ui/mh.png");
				stageUnlockedImg = loadImage("/res/ui/selMap_unlock_bg.png");
				stageLockedImg = loadImage("/res/ui/selMap_locked_bg.png");
				stageShadowImg = loadImage("/res/ui/selMap_di.png");
				stageCursorImg = loadImage("/res/ui/selMap_sel.png");
				return;
			}
			if (loadStep == 4) {
				starImg = loadImage("/res/ui/star_lit.png");
				starBigImg = loadImage("/res/ui/star_big.png");
				stageSeparatorImg = loadImage("/res/ui/gang.png");
				stageCursorImg = loadImage("/res/ui/selMap_sel.png");
				return;
			}
			if (loadStep == 5) {
				for (int index = 0; index < 4; index++) {
					mapPreviewImgs[index] = loadImage(
							new StringBuffer("/res/ui/mappr").append(index).append(".png").toString());
				}
				stageLabelImg = loadImage("/res/ui/guanka.png");
				stageArrowImg = loadImage("/res/ui/jt.png");
				return;
			}
			if (loadStep == 6) {
				for (int index = 0; index < 9; index++) {
					armyHeadImgs[index] = loadImage(
							new StringBuffer("/res/army/head0_").append(index).append(".png").toString());
					armyHeadGrayImgs[index] = loadImage(
							new StringBuffer("/res/army/head1_").append(index).append(".png").toString());
				}
				return;
			}
			if (loadStep == 7) {
				headNullImg = loadImage("/res/army/head_null.png");
				selArmyBorderImg = loadImage("/res/ui/selArmy_bian.png");
				selArmyLineImg = loadImage("/res/ui/selArmy_heng.png");
				selArmyFrameImg = loadImage("/res/ui/selArmy_kuang.png");
				selArmyCursorImg = loadImage("/res/ui/selArmy_anm.png");
				// allArmy lists all nine types 0 to 8, with index 0 keeping its default 0, so
				// every army's graphics load.
				int[] allArmy = new int[9];
				allArmy[1] = 1;
				allArmy[2] = 2;
				allArmy[3] = 3;
				allArmy[4] = 4;
				allArmy[5] = 5;
				allArmy[6] = 6;
				allArmy[7] = 7;
				allArmy[8] = 8;
				loadArmyImages(allArmy);
				armyDataZiImg = loadImage("/res/ui/army_data_zi.png");
				for (int index = 0; index < 4; index++) {
					armyDataBarImgs[index] = loadImage(
							new StringBuffer("/res/ui/army_data_bar").append(index).append(".png").toString());
				}
				return;
			}
			if (loadStep == 8) {
				armyDataBarBg = loadImage("/res/ui/army_data_bar_bg.png");
				armyDataBarWImg = loadImage("/res/ui/army_data_bar_w.png");
				coinImg = loadImage("/res/ui/coin.png");
				itemSlotImg = loadImage("/res/ui/item_k0.png");
				itemFrame1Img = loadImage("/res/ui/item_k1.png");
				itemFrame2Img = loadImage("/res/ui/item_k2.png");
				itemPlayerImg = loadImage("/res/ui/item_player.png");
				itemImg = loadImage("/res/ui/item.png");
				itemSelImg = loadImage("/res/ui/item_sel.png");
				itemLevelImg = loadImage("/res/ui/item_lv.png");
				return;
			}
			if (loadStep == 9) {
				btkImg = loadImage("/res/ui/btk.png");
			}
		}
	}


	// Maps a key code to its bit in the key state masks; the soft and direction keys depend on the key mode.
	private static int mapKey(int keyCode) {
		// Each mask here joins its own bit with the bit of a digit key. For example, 1028 = 1024 +
		// 4, and 4 is the bit of key 2, so testing either bit catches both keys. The codes depend
		// on inputMode, and codes that match nothing fall through to the digit table below.
		switch (inputMode) {
		case 1:
			switch (Math.abs(keyCode)) {
			case 1:
				return 1028;
			case 2:
				return 2304;
			case 3:
				return 4112;
			case 4:
				return 8256;
			case 5:
				return 16416;
			case 6:
				return 32768;
			case 7:
				return 65536;
			default:
				break;
			}
			break;
		case 2:
			switch (Math.abs(keyCode)) {
			case 1:
				return 1028;
			case 2:
				return 4112;
			case 5:
				return 8256;
			case 6:
				return 2304;
			case 20:
				return 16416;
			case 21:
				return 32768;
			case 22:
				return 65536;
			default:
				break;
			}
			break;
		case 3:
			switch (Math.abs(keyCode)) {
			case 1:
				return 1028;
			case 2:
				return 2304;
			case 3:
				return 4112;
			case 4:
				return 8256;
			case 5:
				return 16416;
			case 21:
				return 32768;
			case 22:
				return 65536;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Digit keys 0 to 9 get bits 1 to 512 in order, and * and # get 262144 and 524288. Each of
		// these also answers to one letter key code.
		switch (Math.abs(keyCode)) {
		case 35:
		case 106:
			return 524288;
		case 42:
		case 117:
			return 262144;
		case 48:
		case 109:
			return 1;
		case 49:
		case 114:
			return 2;
		case 50:
		case 116:
			return 4;
		case 51:
		case 121:
			return 8;
		case 52:
		case 102:
			return 16;
		case 53:
		case 103:
			return 32;
		case 54:
		case 104:
			return 64;
		case 55:
		case 118:
			return 128;
		case 56:
		case 98:
			return 256;
		case 57:
		case 110:
			return 512;
		default:
			return 0;
		}
	}


	public final void keyPressed(int keyCode) {
		if (inputDelay > 0) {
			return;
		}
		// Bits build up until keyReleased clears them, so several keys can be down at the same
		// time.
		keyState |= mapKey(keyCode);
	}


	public final void keyReleased(int keyCode) {
		int mask = mapKey(keyCode);
		keyState &= ~mask;
		// Clearing the held bit as well means a key released and pressed again before the next
		// paint still counts as a new press.
		keyHeldState &= ~mask;
	}


	/**
	 * Dropping all three masks stops a key pressed before a screen change from acting again
	 * afterwards.
	 */
	private static void clearInputState() {
		keyHeldState = 0;
		keyPressedState = 0;
		keyState = 0;
	}


	protected final void pointerDragged(int x, int y) {
		if (inputDelay > 0) {
			return;
		}
		if (x > 0 && x < 35 && y > screenHeight - 40 && y < screenHeight) {
			// The touch replaces the whole key state rather than adding a bit. It goes through
			// mapKey, so the bit it sets depends on inputMode.
			keyState = mapKey(6);
		}
		if (x < screenWidth && x > screenWidth - 35 && y > screenHeight - 40 && y < screenHeight) {
			keyState = mapKey(7);
		}
	}


	protected final void pointerReleased(int x, int y) {
		// Lifting the touch clears every key, including real keys that are still held.
		clearInputState();
	}


	protected final void pointerPressed(int x, int y) {
		if (inputDelay > 0) {
			return;
		}
		// The bottom-left 35 x 40 corner acts as key code 6 and the bottom-right one as code 7.
		// With inputMode 1 these are the left and right soft keys.
		if (x > 0 && x < 35 && y > screenHeight - 40 && y < screenHeight) {
			keyState = mapKey(6);
		}
		if (x < screenWidth && x > screenWidth - 35 && y > screenHeight - 40 && y < screenHeight) {
			keyState = mapKey(7);
		}
	}


	private static boolean isKeyDown(int mask) {
		// Unlike isKeyDownEnabled, this still reports keys while a confirm or dialog is shown.
		if ((keyPressedState & mask) != 0) {
			return true;
		}
		return false;
	}


	private static boolean isKeyDownEnabled(int mask) {
		if (!messageVisible && !dialogOpen) {
			if ((keyPressedState & mask) != 0) {
				return true;
			}
			return false;
		}
		return false;
	}


	private static boolean isKeyHeld(int mask) {
		if (!messageVisible && !dialogOpen) {
			if ((keyHeldState & mask) != 0) {
				return true;
			}
			return false;
		}
		return false;
	}


	public final void keyRepeated(int keyCode) {
		if (inputDelay > 0) {
			return;
		}
		// Replaces the whole state, so a repeat event drops any other key held at the same time.
		keyState = mapKey(keyCode);
	}


	public GameCanvas() {
		setFullScreenMode(true);
		font.getHeight();
		// initRecordStore runs before the game thread starts, so the three slot records exist
		// before any screen reads them.
		initRecordStore();
		// -2 is the first state, and the first paint turns it into the start-up load.
		screenState = -2;
		new Thread(this).start();
	}


	public static void startShake(int type) {
		shakeActive = true;
		// Every shake lasts 4 painted frames.
		shakeFrames = 4;
		shakeTick = 0;
	}


    protected final void paint(Graphics g) {
        // Shake: each frame shifts the whole picture by random.nextInt() % 5, a value from -4 to 4
        // on each axis, for shakeFrames frames.
        if (shakeActive) {
            if (shakeTick < shakeFrames) {
                g.translate(random.nextInt() % 5, random.nextInt() % 5);
                ++shakeTick;
            } else {
                shakeActive = false;
                shakeFrames = 0;
                shakeTick = 0;
                g.translate(0, 0);
            }
        }
        // keys that went down since the previous frame
        keyPressedState = ~keyHeldState & keyState;
        // Must be stored after keyPressedState is computed, so a held key counts as pressed on one
        // frame only. Example: previous 0b0110, now 0b0101, pressed 0b0001.
        keyHeldState = keyState;
        g.setFont(font);
        clearScreen(g, 0);
        switch (screenState) {
        case -2:
            // Start-up: the first paint only switches to loading with loadTarget 1.
            screenState = -1;
            loadTarget = 1;
            break;

        case -1:
            // loadTarget picks the load sequence and is also the screen entered when loadStep
            // reaches 10. 0 loads a level, 1 does the first start-up load, 3 and 22 only step
            // through loadMenuGFX.
            switch (loadTarget) {
            case 0:
                // Battle load: one group per frame for steps 1 to 7. Steps 8 and 9 load nothing,
                // and step 10 enters the battle.
                loadStep++;
                if (loadStep == 1) {
                    loadBackground(selectedStage);
                }
                if (loadStep == 2) {
                    playerImg = loadImage("/res/player_img.png");
                    playerAnim = new Sprite();
                    playerAnim.load("/res/player_anm.anim", playerImg);
                    hero = new AnimationPlayer();
                    hero.animation = playerAnim;
                    hero.start(0);
                    flashImage = loadImage("/res/gh0.png");
                }
                if (loadStep == 3) {
                    // selectedStage is used as an index into GameData.stageEnemies, so it must stay
                    // within that array.
                    loadEnemyImages(GameData.stageEnemies[selectedStage]);
                }
                if (loadStep == 4) {
                    loadArmyImages(armySlots);
                }
                if (loadStep == 5) {
                    loadBulletImages(armySlots, GameData.stageEnemies[selectedStage]);
                }
                if (loadStep == 6) {
                    loadEffectImages();
                }
                if (loadStep == 7) {
                    // All lists are emptied and the timers reset before the first units spawn, so
                    // nothing from an earlier battle carries over.
                    armyUnits.removeAllElements();
                    enemyUnits.removeAllElements();
                    frontUnits.removeAllElements();
                    backUnits.removeAllElements();
                    bossWave.removeAllElements();
                    itemEffects.removeAllElements();
                    battleTimeMs = 0L;
                    animFrame = 0;
                    spawnInterval = 4000;
                    spawnTimer = 0;
                    groundY = 200;
                    // spawnBackUnit(99) and spawnFrontUnit(99) place one kind-99 unit on each side
                    // before the fight begins.
                    spawnBackUnit(99);
                    // applyUpgrades runs before maxPlayerHealth is copied, so the cap matches this
                    // battle's skills and equipment.
                    applyUpgrades();
                    manaRaw = 0;
                    mana = 0;
                    summonEnergyRaw = 0;
                    summonEnergy = 0;
                    maxPlayerHealth = playerHealth;
                    spawnFrontUnit(99);
                    // Both are set from the level index. For example, selectedStage 2 gives 1200 + 1200 =
                    // 3000.
                    baseHp = baseMaxHp = 1200 + selectedStage * 600;
                    bossPhase = 0;
                    cameraY = 0;
                    startCameraY = 0;
                    hero.start(0);
                    castles[0].start(0);
                }
                break;
            case 1:
                // loadTarget 1 advances two steps per frame, so loadMenuGFX only sees steps 2, 4,
                // 6 and 8 here. The odd groups wait for the loadTarget 3 load that the title
                // screen starts, and this load ends on the story screen 1.
                loadStep++;
                if (loadStep == 3) {
                    for (int i = 0; i < 2; i++) {
                        bgImages[i] = loadImage("/res/bg/bg0_" + i + ".png");
                    }
                    storyImgs[0] = loadImage("/res/player_img.png");
                    storyAnims[0] = new Sprite();
                    storyAnims[0].load("/res/player_anm.anim", storyImgs[0]);
                    storyImgs[7] = loadImage("/res/enemy/bs.png");
                    storyAnims[7] = new Sprite();
                    storyAnims[7].load("/res/enemy/bs.anim", storyImgs[7]);
                    for (int i = 0; i < 6; i++) {
                        storyImgs[i + 1] = loadImage("/res/army/" + i + ".png");
                        storyAnims[i + 1] = new Sprite();
                        storyAnims[i + 1].load("/res/army/" + i + ".anim", storyImgs[i + 1]);
                    }
                    emoteImg = loadImage("/res/emote.png");
                    emoteAnim = new Sprite();
                    emoteAnim.load("/res/emote.anim", emoteImg);
                    for (int i = 0; i < 8; i++) {
                        storyActors[i] = new AnimationPlayer();
                        storyActors[i].animation = storyAnims[i];
                        emoteActors[i] = new AnimationPlayer();
                        emoteActors[i].animation = emoteAnim;
                        emoteActors[i].stopLooping(false);
                    }
                    for (int i = 0; i <= 0; i++) {
                        flashImage = loadImage("/res/gh" + 0 + ".png");
                    }
                    loadStep++;
                    loadMenuGFX();
                    break;
                }
                if (loadStep == 5) {
                    titleImg = loadImage("/res/title.png");
                    lastSaveTime = System.currentTimeMillis();
                    loadStep++;
                    loadMenuGFX();
                    break;
                }
                // loadStep was already increased above, so at 10 no second increment is made and
                // the bar stops at full.
                if (loadStep != 10) {
                    loadStep++;
                    loadMenuGFX();
                }
                break;
            case 3:
            case 22:
                // Menu loads advance one step per frame through all ten steps.
                loadStep++;
                loadMenuGFX();
                break;
            default:
                break;
            }
            g.setColor(731234);
            g.fillRect(screenWidth / 4, screenHeight - 80, screenWidth / 2, 20);
            g.setColor(331555);
            g.fillRect(screenWidth / 4 + 2, screenHeight - 78, screenWidth / 2 - 4, 16);
            // The clip width grows with load progress: (240 / 2 - 6) * loadStep / 10, so loadStep 5
            // fills 57 of 114 pixels.
            g.setClip(screenWidth / 4 + 3, screenHeight - 77, (screenWidth / 2 - 6) * loadStep / 10, 14);
            g.setColor(4508916);
            g.fillRect(screenWidth / 4 + 3, screenHeight - 77, screenWidth / 2 - 6, 7);
            g.setColor(622335);
            g.fillRect(screenWidth / 4 + 3, screenHeight - 70, screenWidth / 2 - 6, 7);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawOutlinedText(g, "\u0110ang ta\u0309i...", (screenWidth - font.stringWidth("\u0110ang ta\u0309i...")) / 2, screenHeight - 80 - font.getHeight(), 622335, 16777215);

            if (loadStep == 10) {
                // Keys are cleared and the hero is reset to action 0 before the target screen is
                // entered.
                clearInputState();
                heroAction = 0;
                changeScreen(loadTarget);
                loadStep = 0;
            }
            break;

        case 0:
            // Battle time grows by the nominal frame time, however long the real frame took.
            battleTimeMs = battleTimeMs + frameDelay;
            if (!tutorialActive) {
            	// The tutorial turns off enemy spawning.
            	updateSpawns();
            }

            // Draw order sets the layering: background, castle, flash, front units, hero, effects,
            // back units, then the HUD. The wipes are drawn on top.
            drawBackground(g);
            updateBoss(g);
            drawFlashEffect(g);
            updateFrontUnits(g);
            updateGame(g);
            drawEffects(g);
            updateBackUnits(g);
            drawBattleHud(g);

            // heroMoveAccum / 20 is integer division, so with heroMoveAccum 10 this is 0.
            int steer = heroMoveAccum / 20;
            // The view scrolls right only while the hero is past 2/5 of the screen (96 px at width
            // 240) and the field continues. It scrolls left while the hero is within the left
            // quarter.
            if (steer - scrollX > (screenWidth * 2) / 5 && steer + (screenWidth * 3) / 5 < fieldWidth) {
                // steer - cameraX is the distance the hero moved this frame, because updateGame
                // took cameraX before the move, so the view follows the hero by the same amount.
                scrollX = scrollX + (steer - cameraX);
            }
            if (steer - scrollX < screenWidth / 4 && steer - screenWidth / 4 > 0) {
                scrollX = scrollX + (steer - cameraX);
            }

            // The upper clamp runs before the lower one, so if fieldWidth is smaller than
            // screenWidth scrollX ends at 0. With fieldWidth 600 and width 240, scrollX stays in
            // 0..360.
            if (scrollX > fieldWidth - screenWidth) {
                scrollX = fieldWidth - screenWidth;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }

            drawLevelEndWipe(g);
            drawWipeScreen(g);

            if (tutorialActive) {
                updateTutorial();
            } else {
                // Outside the tutorial, the left soft key opens the battle menu 8 and the right
                // soft key pauses.
                if (isKeyDownEnabled(32768)) {
                    changeScreen(8);
                }
                if (isKeyDownEnabled(65536)) {
                    pauseGame();
                }
            }
            break;

        case 28:
            TextPager.drawAll(g, "Cu\u1ed1i c\u00f9ng, \u00e2m m\u01b0u c\u1ee7a ma qu\u1ef7 \u0111a\u0303 Meng Adelaide nghi\u1ec1n n\u00e1t d\u01b0\u1edbi s\u1ef1 cho ph\u00e9p c\u1ee7a \"tim t\u1ef1 nhi\u00ean\", th\u1ebf gi\u1edbi \u0111\u01b0\u01a1\u0323c ph\u1ee5c h\u1ed3i nh\u01b0 tr\u01b0\u1edbc \u0111\u00e2y c\u1ee7a n\u00f3. \u1ede \u0111\u00e2y, c\u00e2u chuy\u1ec7n c\u1ee7a ch\u00fang t\u00f4i l\u00e0 g\u1ea7n k\u1ebft th\u00fac, nh\u01b0ng c\u00e2u chuy\u1ec7n c\u1ee7a ch\u1ecb \u0111\u00e3 ti\u1ebfp t\u1ee5c ...", 16777215, 10, 30, screenWidth - 20, screenHeight);
            g.drawRoundRect(screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2 - 4, screenHeight - font.getHeight() - 6, font.stringWidth("X\u00e1c nh\u00e2\u0323n") + 8, font.getHeight() + 4, 3, 3);
            drawOutlinedText(g, "X\u00e1c nh\u00e2\u0323n", screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2, (screenHeight - font.getHeight()) - 4, 2236962, 16777215);
            // 16384 + 32 is the confirm mask 16416.
            if (isKeyDownEnabled(16384+32)) {
                // The ending screen leads back to the menu load.
                changeScreen(-1);
                loadTarget = 3;
                releaseResources();
            }
            break;

        case 1:
            drawStoryScene(g);
            break;

        case 2:
            g.drawImage(titleImg, 0, 0, 0);
            // The prompt shows from 0.9 s after lastSaveTime, and the timer restarts at 2 s, so
            // the prompt blinks.
            if (System.currentTimeMillis() - lastSaveTime > 900L) {
                g.setColor(50, 24, 7);
                g.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", screenWidth / 2 - 50, 280, 0);
                if (System.currentTimeMillis() - lastSaveTime > 2000L) {
                    lastSaveTime = System.currentTimeMillis();
                }
            }
            // Mask -1 has every bit set, so any key continues to the menu load.
            if (isKeyDownEnabled(-1)) {
                loadTarget = 3;
                releaseResources();
                changeScreen(-1);
            }
            break;

        case 3:
            drawMainMenu(g);
            break;

        case 6:
            TextPager.drawAll(g, "Tr\u00f2 ch\u01a1i c\u00f3 ho\u0103\u0323c kh\u00f4ng c\u00f3 \u00e2m nh\u1ea1c. C\u01a1 h\u1ed9i, kh\u00f4ng gian, con d\u1ea5u ng\u1eafn ca\u0309n \u0111\u01b0\u1ee3c m\u1edf ra. Zombie vua Adelaide d\u1eabn qu\u00e2n v\u00e0o th\u1ebf gi\u1edbi c\u1ee7a con ng\u01b0\u1eddi v\u00e0 l\u1ea5y \u0111i tr\u00e1i tim va\u0300 duy tr\u00ec s\u1ef1 c\u00e2n b\u1eb1ng c\u1ee7a th\u1ebf gi\u1edbi t\u1ef1 nhi\u00ean. \u0110\u1ed1i v\u1edbi h\u00f2a b\u00ecnh th\u1ebf gi\u1edbi, Meng em g\u00e1i nh\u00f3m g\u1eedi \u0111i, v\u00e0 b\u1ea1n, l\u00e0 ng\u01b0\u1eddi l\u00e3nh \u0111\u1ea1o c\u1ee7a Legion s\u1ebd d\u1eabn ch\u1ecb em nh\u1eefng ng\u01b0\u1eddi zombie \u0111\u1ed9i qu\u00e2n chi\u1ebfn \u0111\u1ea5u, vi\u1ebft l\u1ecbch s\u1eed c\u1ee7a ri\u00eang m\u00ecnh. [H\u01b0\u1edbng d\u1eabn] Menu giao di\u1ec7n, c\u00e1c ph\u00edm s\u1ed1 ho\u1eb7c tr\u00ean ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ec3 ch\u1ecdn m\u1ed9t l\u1ef1a ch\u1ecdn, c\u00e1c ph\u00edm s\u1ed1 ho\u1eb7c \u0111\u1ecbnh h\u01b0\u1edbng ph\u00edm \u0111\u1ec3 ch\u1ecdn m\u1ed9t t\u00f9y ch\u1ecdn Ph\u00edm m\u1ec1m tr\u00e1i ho\u1eb7c ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng ho\u1eb7c c\u00e1c ph\u00edm s\u1ed1 5 \u0111\u1ec3 x\u00e1c nh\u1eadn ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 tr\u1ea3 l\u1ea1i ho\u1eb7c h\u1ee7y b\u1ecf. Game, ph\u00edm tr\u00e1i, ph\u1ea3i, ho\u1eb7c c\u00e1c ph\u00edm s\u1ed1 4,6 \u0111i\u1ec1u khi\u1ec3n nh\u00e2n v\u00e2\u0323t di chuy\u1ec3n xung quanh Ph\u00edm s\u1ed1 1, 2 v\u00e0 3 ph\u00edm tri\u1ec7u t\u1eadp c\u00e1c \u0111\u1ed3ng \u0111\u1ed9i, \u0111\u1ec3 s\u1eed d\u1ee5ng phi\u0301m 7,8,9 \u0111\u00ea\u0309 s\u01b0\u0309 du\u0323ng ky\u0303 n\u0103ng. Game, b\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 \u0111\u01b0a l\u00ean c\u00e1c h\u1ec7 th\u1ed1ng menu, b\u1ea5m ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 t\u1ea1m d\u1eebng tr\u00f2 ch\u01a1i.", 16777215, 30, 41, screenWidth - 60, screenHeight - 82);
            if (TextPager.hasNextPage() || TextPager.hasPrevPage()) {
                g.drawString("Ph\u00edm l\u00ean v\u00e0 xu\u1ed1ng \u0111\u1ec3 l\u1eadt", screenWidth / 2 - font.stringWidth("Ph\u00edm l\u00ean v\u00e0 xu\u1ed1ng \u0111\u1ec3 l\u1eadt") / 2, screenHeight - font.getHeight() - 4, 0);
            }
            g.drawString("Quay tr\u1edf l\u1ea1i", screenWidth - 4 - font.stringWidth("Quay tr\u1edf l\u1ea1i"), screenHeight - font.getHeight() - 4, 0);
            // Down and up turn the pages of the help text.
            if (isKeyDownEnabled(2304)) TextPager.nextPage();
            if (isKeyDownEnabled(1028)) TextPager.prevPage();
            if (isKeyDownEnabled(65536)) {
                TextPager.reset();
                // Returns to whichever screen opened help.
                screenState = menuReturnState;
            }
            break;
        case 7:
            TextPager.drawAll(g, "Example Studio \n www.studio.example", 16777215, 30, 40, screenWidth - 60, screenHeight - 80);
            if (TextPager.hasNextPage() || TextPager.hasPrevPage()) {
                g.drawString("Ph\u00edm l\u00ean v\u00e0 xu\u1ed1ng \u0111\u1ec3 l\u1eadt", screenWidth / 2 - font.stringWidth("Ph\u00edm l\u00ean v\u00e0 xu\u1ed1ng \u0111\u1ec3 l\u1eadt") / 2, screenHeight - font.getHeight() - 4, 0);
            }
            g.drawString("Quay tr\u1edf l\u1ea1i", screenWidth - 4 - font.stringWidth("Quay tr\u1edf l\u1ea1i"), screenHeight - font.getHeight() - 4, 0);
            if (isKeyDownEnabled(2304)) TextPager.nextPage();
            if (isKeyDownEnabled(1028)) TextPager.prevPage();
            if (isKeyDownEnabled(65536)) {
                TextPager.reset();
                screenState = menuReturnState;
            }
            break;

        case 8:
            drawBattleMenu(g);
            break;

        case 11:
            g.setColor(16777215);
            g.drawString("OK \u0111\u1ec3 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?", screenWidth / 2 - font.stringWidth("OK \u0111\u1ec3 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u0110\u00f4\u0300ng y\u0301", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("Kh\u00f4ng", screenWidth - 4 - font.stringWidth("Kh\u00f4ng"), screenHeight - 4 - font.getHeight(), 0);
            // The left soft key confirms quitting. The run loop then ends after this frame and
            // destroys the MIDlet.
            if (isKeyDownEnabled(32768)) {
                quitPending = false;
            }
            if (isKeyDownEnabled(65536)) {
                // The right soft key cancels and returns to the screen that asked.
                screenState = menuReturnState;
            }
            break;

        case 12:
            clearScreen(g, 0);
            g.setColor(16777215);
            g.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 tr\u1edf l\u1ea1i game", (screenWidth - font.stringWidth("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 tr\u1edf l\u1ea1i game")) / 2, screenHeight / 2, 0);
            // Any newly pressed key resumes the screen that pauseGame saved.
            if (!isKeyDownEnabled(-1) && !isKeyDown(-1)) {
                break;
            }
            screenState = pauseReturnState;
            break;

        case 26:

            // dialogAnswer comes from the yes/no dialog drawn after the switch on the previous frame: 1
            // means confirm, 0 means decline, -1 means no answer yet.
            if (dialogAnswer == 1) {
                // Yes starts the tutorial at step 0 on the loadout screen.
                tutorialActive = true;
                tutorialStep = 0;
                subStep = 0;
                changeScreen(22);
                showMessageAt(tutorialTexts[0], hintWidth, hintY);
            }
            if (dialogAnswer == 0) {
                // No skips the tutorial: the starting item from inventory entry 0 goes into weapon
                // slot 0 and that entry is emptied.
                equippedItems[0][0] = 10;
                equippedItems[0][1] = 1;
                inventory[0][1] = 0;
                tutorialActive = false;
                changeScreen(22);
                fillShopStock();
            }
            break;

        case 14:
            drawResultScreen(g);
            break;

        case 15:
            g.setColor(368884);
            g.drawString("Tr\u00f2 ch\u01a1i kh\u00f4ng th\u00e0nh c\u00f4ng", screenWidth / 2 - font.stringWidth("Tr\u00f2 ch\u01a1i kh\u00f4ng th\u00e0nh c\u00f4ng") / 2, screenHeight / 2 - font.getHeight() / 2, 0);
            g.setColor(16777215);
            g.drawRoundRect(screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2 - 4, screenHeight - font.getHeight() - 6, font.stringWidth("X\u00e1c nh\u00e2\u0323n") + 8, font.getHeight() + 4, 3, 3);
            drawOutlinedText(g, "X\u00e1c nh\u00e2\u0323n", screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2, screenHeight - font.getHeight() - 4, 2236962, 16777215);
            // resetProgress runs before selectedStage is set to lastUnlockedStage, so the chosen level is
            // the last value written.
            if (isKeyDownEnabled(16416)) {
                // Defeat returns through the loading screen to the loadout, with a fresh shop
                // stock.
                loadTarget = 22;
                releaseResources();
                changeScreen(-1);
                updateUnlockedStages();
                selectedStage = lastUnlockedStage;
                fillShopStock();
            }
            break;

        case 16:
            g.setColor(16777215);
            g.drawString("Quai l\u1ea1i menu ch\u00ednh?", screenWidth / 2 - font.stringWidth("Quai l\u1ea1i menu ch\u00ednh?") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u0110\u00f4\u0300ng y\u0301", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("Kh\u00f4ng", screenWidth - 4 - font.stringWidth("Kh\u00f4ng"), screenHeight - 4 - font.getHeight(), 0);
            if (isKeyDownEnabled(32768)) {
                // Left soft key confirms and goes back to the main menu through the menu load.
                // Setting screenState directly keeps menuReturnState unchanged.
                loadTarget = 3;
                releaseResources();
                screenState = -1;
            }
            if (isKeyDownEnabled(65536)) {
                // Right soft key cancels back to the battle menu.
                screenState = 8;
            }
            break;

        case 18:
            drawShopScreen(g);
            break;

        case 19:
            drawStageSelect(g);
            break;

        case 21:
            drawSlotButtons(g);
            break;

        case 22:
            drawLoadoutScreen(g);
            handleLoadoutInput();
            if (tutorialActive) {
                // tutorialStep is shared with screen 24: this switch runs steps 0 to 5 and the shop
                // switch continues from step 5. Steps that test messageVisible wait until the
                // current message box is dismissed.
                switch (tutorialStep) {
                case 0:
                    if (!messageVisible) {
                        tutorialStep++;
                    }
                    break;
                case 1:
                    // Step 1 shows the second hint right away, once step 0 has seen the first hint
                    // box close.
                    showMessageAt(tutorialTexts[1], hintWidth, hintY);
                    tutorialStep++;
                    break;
                case 2:
                    if (!messageVisible) {
                        tutorialStep++;
                    }
                    break;
                case 3:
                    // Waits until some slot holds an army.
                    if (armySlots[0] == -1 && armySlots[1] == -1 && armySlots[2] == -1) {
                        break;
                    }
                    tutorialStep++;
                    showMessageAt(tutorialTexts[2], hintWidth, hintY);
                    break;
                case 4:
                    if (!messageVisible) {
                        showMessageAt(tutorialTexts[3], hintWidth, hintY);
                        tutorialStep++;
                    }
                    break;
                case 5:
                    // handleLoadoutInput ignores the right soft key during the tutorial, so here
                    // that key only brings up an explanation.
                    if (isKeyDownEnabled(65536)) {
                        showMessage("N\u00e2ng c\u1ea5p t\u00ednh n\u0103ng n\u00e0y s\u1ebd gi\u00fap ba\u0323n sau khi m\u01a1\u0309 kh\u00f3a, b\u00e2y gi\u1edd b\u1ea5m [phi\u0301m tra\u0301i] \u0111\u1ec3 ti\u1ebfp t\u1ee5c");
                    }
                    break;
                default:
                    break;
                }
            }
            break;

        case 23:
            drawArmyUpgradeScreen(g);
            break;

        case 24:
            drawEquipmentScreen(g);
            if (tutorialActive) {
                switch (tutorialStep) {
                case 5:
                    if (!messageVisible) {
                        showMessageAt(tutorialTexts[5], hintWidth, hintY);
                        tutorialStep++;
                    }
                    break;
                case 6:
                    // Waits until some weapon slot is filled.
                    if (equippedItems[0][1] == 0 && equippedItems[1][1] == 0 && equippedItems[2][1] == 0) {
                        break;
                    }
                    showMessageAt(tutorialTexts[6], hintWidth, hintY);
                    tutorialStep++;
                    break;
                case 7:
                    if (!messageVisible) {
                        showMessageAt(tutorialTexts[7], hintWidth, hintY);
                        tutorialStep++;
                    }
                    break;
                case 8:
                    // The shop key is blocked during the tutorial, so here it only brings up an
                    // explanation.
                    if (isKeyDownEnabled(65536)) {
                        showMessage("C\u1eeda h\u00e0ng T\u00ednh n\u0103ng n\u00e0y s\u1ebd gi\u00fap ba\u0323n sau khi m\u01a1\u0309 kh\u00f3a, b\u00e2y gi\u1edd b\u1ea5m [phi\u0301m tra\u0301i] \u0111\u1ec3 ti\u1ebfp t\u1ee5c");
                    }
                    break;
                default:
                    break;
                }
            }
            break;

        case 25:
            drawSkillPickScreen(g);
            break;

        default:
        break;
        }

        // The pause screen draws no overlays.
        if (screenState != 12) {
            if (messageVisible) {
                if (yesImg == null) {
                    yesImg = loadImage("/res/yes.png");
                    noImg = loadImage("/res/no.png");
                    annImage = loadImage("/res/ann.png");
                }
                blinkFrame++;
                // For the message box the arrow blink cycles blinkFrame from 2 to 11. Values below
                // 7 show the first arrow frame.
                if (blinkFrame == 12) {
                    blinkFrame = 2;
                }
                int boxW = messageWidth;
                // The box is centred on the screen and is 80 px tall.
                int boxX = (screenWidth - boxW) / 2;
                int boxY = (screenHeight - 80) / 2;
                int boxH = 80;
                g.setColor(10079487);
                g.fillRect(boxX, boxY, boxW, boxH);
                g.setColor(8956637);
                g.fillRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                g.setColor(7313103);
                g.fillRect(boxX + 4, boxY + 4, boxW - 8, boxH - 18);
                g.setColor(15663103);
                g.fillRect(boxX + 5, boxY + 5, boxW - 10, boxH - 20);
                TextPager.drawAll(g, messageText, 4482713, boxX + 8, boxY + 8, boxW - 16, boxH - 25);
                if (TextPager.hasNextPage()) {
                    if (blinkFrame < 7) {
                        drawImageClipped(g, annImage, boxX + boxW - 20, boxY + boxH - 16, 0, 0, 14, 11);
                    } else {
                        drawImageClipped(g, annImage, boxX + boxW - 20, (boxY + boxH) - 15, 0, 11, 14, 10);
                    }
                    // The confirm mask turns pages. isKeyDown is used because isKeyDownEnabled
                    // returns false while the box is open.
                    if (isKeyDown(49184)) {
                        TextPager.nextPage();
                    }
                } else {
                    g.drawImage(yesImg, screenWidth / 2 - yesImg.getWidth() / 2, (boxY + boxH) - yesImg.getHeight(), 0);
                    if (isKeyDown(49184)) {
                        messageVisible = false;
                        yesImg = null;
                        noImg = null;
                        annImage = null;
                        // Input is cleared on closing so the closing key does not act on the
                        // screen underneath on the next frame.
                        clearInputState();
                        TextPager.reset();
                    }
                }
            }


            if (dialogOpen) {
                int boxW, boxX, boxY, boxH, padding;
                if (yesImg == null) {
                    yesImg = loadImage("/res/yes.png");
                    noImg = loadImage("/res/no.png");
                    annImage = loadImage("/res/ann.png");
                }
                blinkFrame++;
                if (blinkFrame == 10) {
                    blinkFrame = 0;
                }
                if (screenWidth >= 176) {
                    // The dialog is 176 px wide, or the full screen width on narrower screens.
                    boxW = 176;
                } else {
                    boxW = screenWidth;
                }
                padding = (screenWidth - boxW) / 2;
                boxX = padding;
                boxY = (screenHeight - 80) / 2;
                boxH = 80;
                g.setColor(10079487);
                g.fillRect(boxX, boxY, boxW, boxH);
                g.setColor(8956637);
                g.fillRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                g.setColor(7313103);
                g.fillRect(boxX + 4, boxY + 4, boxW - 8, boxH - 18);
                g.setColor(15663103);
                g.fillRect(boxX + 5, boxY + 5, boxW - 10, boxH - 20);
                TextPager.drawAll(g, dialogText, 4482713, boxX + 8, boxY + 8, boxW - 16, boxH - 25);
                if (TextPager.hasNextPage()) {
                    if (blinkFrame < 7) {
                        drawImageClipped(g, annImage, boxX + boxW - 20, boxY + boxH - 16, 0, 0, 14, 11);
                    } else {
                        drawImageClipped(g, annImage, boxX + boxW - 20, (boxY + boxH) - 15, 0, 11, 14, 10);
                    }
                    if (isKeyDown(49184)) {
                        TextPager.nextPage();
                    }
                    // While the text still has pages, dialogAnswer is held at -1 so a page-turn key
                    // press is never read as an answer.
                    dialogAnswer = -1;
                } else {
                    g.drawImage(yesImg, boxX, (boxY + boxH) - yesImg.getHeight(), 0);
                    g.drawImage(noImg, (boxX + boxW) - noImg.getWidth(), (boxY + boxH) - noImg.getHeight(), 0);
                    if (isKeyDown(49184)) {
                        // Confirm answers yes and the right soft key answers no. Both close the
                        // dialog and release its images.
                        dialogAnswer = 1;
                        yesImg = null;
                        noImg = null;
                        annImage = null;
                        dialogOpen = false;
                        TextPager.reset();
                    }
                    if (isKeyDown(65536)) {
                        dialogAnswer = 0;
                        yesImg = null;
                        noImg = null;
                        annImage = null;
                        dialogOpen = false;
                        TextPager.reset();
                    }
                }
            } else {
                // dialogAnswer is cleared on every frame with no dialog, so an answer set when the
                // dialog closes is visible to exactly one following frame: set at the end of frame
                // N, read by the screen switch in frame N+1, then cleared at the end of N+1.
                dialogAnswer = -1;
            }
        }
    }


	public final void run() {
		// The font is rebuilt on the game thread with the named MIDP constants, which match the
		// values of the static initializer.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		font.getHeight();

		Thread.yield();

		// 游戏循环
		do {
			Thread.yield();

			// 逻辑更新
			if (inputDelay > 0) {
				inputDelay--;
			}

			// 帧开始
			lastFrameTime = System.currentTimeMillis();

			// 绘图
			repaint();

			// 帧率控制 - 等待剩余时间，系统时间回拨时立即继续
			long elapsed;
			// At the default frameDelay of 50 ms this gives about 20 frames a second.
			do {
				Thread.yield();
			} while ((elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay
					&& elapsed >= 0L);
		} while (quitPending);

		// Reached once quitPending has been cleared, which ends the application through the
		// MIDlet.
		try {
			// 退出程序
			MyMIDlet.instance.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}


	public final void pauseGame() {
		// 将所有的动画都暂停,并暂停计时器
		inputDelay = 0;
		keyHeldState = 0;
		keyPressedState = 0;
		keyState = 0;

		// Pausing while already paused keeps the original return screen.
		if (this.screenState != 12) {
			// 会进入暂停界面
			this.pauseReturnState = this.screenState;

			this.screenState = 12;
		}
	}


	private static void clearScreen(Graphics g, int clearH) {
		// Resets the clip first, since many drawing methods leave a narrower one behind.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x00000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}


	/**
	 * Draws the width x height cell at (tileX, tileY) of a sheet at x, y. It clips to the cell,
	 * offsets the whole image, then restores the caller's clip.
	 */
	private static void drawImageClipped(Graphics g, Image img, int x, int y,
			int tileX, int tileY, int width, int height) {
		int tempClipX = g.getClipX();
		int tempClipY = g.getClipY();
		int tempClipWidth = g.getClipWidth();
		int tempClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
		g.drawImage(img, x - tileX, y - tileY, Graphics.TOP | Graphics.LEFT);
		g.setClip(tempClipX, tempClipY, tempClipWidth, tempClipHeight);
	}


	// 坐标为 999 时在该方向居中；图像从左上角取区域并水平镜像绘制
	private static void drawRegionCentered(Graphics g, Image img, int x, int y,
			int srcX, int srcY, int srcWidth, int srcHeight, int transform) {
		if (x == 999)
			x = screenWidth - img.getWidth() >> 1;
		// The shift binds looser than the subtraction, so this is (screenHeight - height) / 2, and
		// the same holds for x above.
		if (y == 999)
			y = screenHeight - img.getHeight() >> 1;
		// 2: 水平镜像
		g
				.drawRegion(img, 0, 0, srcWidth, srcHeight,
						2, x, y, 0);
	}


	private static int numberWidth(Image numImg, long value) {
		// Calculate the number of digits and the width of the displayed number
		int digitCount = 0;
		long i = value;
		// The digit count comes from repeated division. 0 still counts as one digit, so 0 and 7
		// both measure one glyph width.
		do {
			i = (int) (i / 10L);
			digitCount++;
		} while (i > 0);

		// Return the width of the number
		return digitCount * numImg.getWidth() / 10;
	}


	private static void drawNumber(Graphics graphics, Image img, int val, int x, int y, int xpos) {
		int clipX = graphics.getClipX();     // 剪切区矩形左上角的 x 坐标
		int clipWidth = graphics.getClipWidth();   // 剪切区的宽度
		int clipY = graphics.getClipY();         // 剪切区矩形左上角的 y 坐标
		int clipHeight = graphics.getClipHeight();   // 剪切区的高度
		// Calculate the width and height of the digits
		final int digitWidth = img.getWidth() / 10;
		final int digitHeight = img.getHeight();

		// 数字完全在剪切区之外时不绘制
		if (clipY > y + digitHeight) {
			return;
		}

		if (clipY + clipHeight < y) {
			return;
		}

		// Calculate the number of digits
		int digitCount = 0;
		// Negative values are drawn as their absolute value, with no minus sign.
		if (val < 0)
			val = -val;
		int i = val;
		do {
			i /= 10;
			digitCount++;
		} while (i > 0);

		int actualHeight = digitHeight;

		// 裁掉超出剪切区底部的部分
		if (y + digitHeight > clipY + clipHeight) {
			// The height is cut so that the glyphs stop at the bottom of the clip.
			actualHeight = clipY + clipHeight
					- (y > clipY ? y : clipY);
		}

		// Loop through each digit to draw
		for (int j = digitCount; j > 0; j--) {
			switch (xpos) {
			case 0: // default left align
				graphics.setClip(x + (j - 1) * digitWidth, y > clipY ? y
						: clipY, digitWidth, actualHeight);
				graphics.drawImage(img, x + (j - 1 - val % 10) * digitWidth, y,
						Graphics.LEFT | Graphics.TOP);
				break;
			case 1: // right align
				// Right alignment makes the number end exactly at x.
				graphics.setClip(x - (digitCount - j + 1) * digitWidth,
						y > clipY ? y : clipY, digitWidth, actualHeight);
				graphics.drawImage(img, x + (j - 1 - val % 10) * digitWidth
						- digitCount * digitWidth, y, Graphics.LEFT
						| Graphics.TOP);
				break;
			case 2: // center align
				// Centre alignment shifts every cell left by half of the total width.
				graphics.setClip(
						x + (j - 1) * digitWidth - (digitCount * digitWidth)
								/ 2, y > clipY ? y : clipY, digitWidth,
						actualHeight);
				graphics.drawImage(img, x + (j - 1 - val % 10) * digitWidth
						- (digitCount * digitWidth) / 2, y, Graphics.LEFT
						| Graphics.TOP);
				break;
			default:
				graphics.setClip(x + (j - 1) * digitWidth, y > clipY ? y
						: clipY, digitWidth, actualHeight);
				graphics.drawImage(img, x + (j - 1 - val % 10) * digitWidth, y,
						Graphics.LEFT | Graphics.TOP);
			}
			val /= 10;
		}
		// Restores the clip the caller had.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}


	/**
	 * Uses the same glyph method as drawNumber for long values, always centred on x. Afterwards it
	 * resets the clip to the full screen instead of restoring the earlier clip.
	 */
	private static void drawLongNumber(Graphics g, Image img, long val, int x, int y, int i) {
		// Calculate the width and height of the digits
		final int digitWidth = img.getWidth() / 10;
		final int digitHeight = img.getHeight();

		// Calculate the number of digits
		int digitCount = 0;
		long tempVal = val;
		do {
			tempVal /= 10;
			digitCount++;
		} while (tempVal > 0);

		// Loop through each digit to draw
		for (int j = digitCount; j > 0; j--) {
			g.setClip(x + (j - 1) * digitWidth - (digitCount * digitWidth)
					/ 2, y, digitWidth, digitHeight);
			g
					.drawImage(img, x + (int) (j - 1 - val % 10)
							* digitWidth - (digitCount * digitWidth) / 2, y,
							Graphics.LEFT | Graphics.TOP);
			val /= 10;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}


	// 带描边的文字，正文固定为白色
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int borderColor, int color) {
		// Four copies offset by one pixel in the border colour form the outline before the body is
		// drawn over them.
		g.setColor(borderColor);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, 0);
	}


	// 将当前游戏数据写入指定存档槽
	private static void saveRecord(int slot) {
		// Play time: the span since the last save or load is added, and nothing is added while
		// lastTime has never been set.
		currentTime = System.currentTimeMillis();

		// The local elapsedTime shadows the static field of the same name, so the field is reached
		// below as GameCanvas.elapsedTime.
		long elapsedTime = lastTime == 0 ? 0
				: currentTime - lastTime;

		lastTime = currentTime;
		//increment the elapsed time
		GameCanvas.elapsedTime += elapsedTime;
		System.out.println("B\u1eaft \u0111\u1ea7u ghi d\u1eef li\u1ec7u");

		ByteArrayOutputStream bytesBAOS = null;
		DataOutputStream dataDOS = null;
		RecordStore recordRS = null;
		byte[] bytes = null;

		try {

			// Record layout, which loadRecord reads back in the same order: in-use flag, level,
			// play time, gold, experience, 11 skills, 20 inventory pairs, 5 equipped pairs, 9 army
			// levels, 24 stage stars and 3 loadout slots, 417 bytes in all.
			bytesBAOS = new ByteArrayOutputStream();
			dataDOS = new DataOutputStream(bytesBAOS);

			// 存档有效标志
			dataDOS.writeBoolean(true);
			dataDOS.writeInt(level);
			dataDOS.writeLong(GameCanvas.elapsedTime);
			dataDOS.writeLong(gold);
			dataDOS.writeLong(experience);

			for (int i = 0; i < heroSkills.length; ++i) {
				dataDOS.writeInt(heroSkills[i]);
			}
			for (int i = 0; i < inventory.length; ++i) {
				dataDOS.writeInt(inventory[i][0]);
				dataDOS.writeInt(inventory[i][1]);
			}
			for (int i = 0; i < equippedItems.length; ++i) {
				dataDOS.writeInt(equippedItems[i][0]);
				dataDOS.writeInt(equippedItems[i][1]);
			}

			for (int i = 0; i < armyLevels.length; ++i) {
				dataDOS.writeInt(armyLevels[i]);
			}
			for (int i = 0; i < stageStars.length; ++i) {
				dataDOS.writeInt(stageStars[i]);
			}

			for (int i = 0; i < 3; ++i) {
				dataDOS.writeInt(armySlots[i]);
			}

			bytes = bytesBAOS.toByteArray();

			dataDOS.close();
			bytesBAOS.close();

		} catch (Exception ex) {
		}

		// Exceptions here are swallowed as well, so a failed save leaves the old record in place
		// without any report.
		try {

			recordRS = RecordStore.openRecordStore("mmz", true);

			// Record IDs start at 1, so a slot lives in record slot + 1; initRecordStore creates
			// records 1 to 3 on a fresh store.
			recordRS.setRecord(slot + 1, bytes, 0, bytes.length);
			recordRS.closeRecordStore();

			System.out.println("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng");
		} catch (Exception ex) {
		}
	}


	// 存档数不为 3 时重建三个空存档槽
	private static void initRecordStore() {
		System.out.println("B\u1eaft \u0111\u1ea7u l\u01b0u tr\u1eef d\u1eef li\u1ec7u");

		ByteArrayOutputStream bytesBAOS = null;
		DataOutputStream dataDOS = null;
		RecordStore recordRS = null;
		byte[] bytes = null;

		try {

			bytesBAOS = new ByteArrayOutputStream();
			dataDOS = new DataOutputStream(bytesBAOS);

			// 存档有效标志，空槽为 false
			dataDOS.writeBoolean(false);

			bytes = bytesBAOS.toByteArray();

			dataDOS.close();
			bytesBAOS.close();

		} catch (Exception ex) {
		}

		try {

			recordRS = RecordStore.openRecordStore("mmz", true);

			// Any count other than 3 rebuilds the slots, so saveRecord and loadRecord can rely on
			// records 1 to 3. Record IDs are never reused, so the store itself is deleted and made
			// again to start the IDs at 1.
			if (recordRS.getNumRecords() != 3) {
				recordRS.closeRecordStore();
				RecordStore.deleteRecordStore("mmz");
				recordRS = RecordStore.openRecordStore("mmz", true);
				for (int i = 0; i < 3; i++) {
					recordRS.addRecord(bytes, 0, bytes.length);
				}
				System.out.println("Ho\u00e0n th\u00e0nh c\u00e1c kho l\u01b0u tr\u1eef");

			} else {
				System.out.println("Kh\u00f4ng c\u1ea7n ph\u1ea3i kh\u1edfi t\u1ea1o kho l\u01b0u tr\u1eef");
			}
			recordRS.closeRecordStore();

		} catch (Exception ex) {
		}
	}


	// 读取三个存档槽的摘要信息
	private void loadRecords() {
		int d;
		// Starts the play-time clock for the next save.
		lastTime = System.currentTimeMillis();
		DataInputStream dataDIS = null;
		RecordStore recordRS = null;
		byte[] bytes = null;

		try {

			recordRS = RecordStore.openRecordStore("mmz", true);

			for (d = 0; d < 3; d++) {
				bytes = recordRS.getRecord(d + 1);

				ByteArrayInputStream bytesBAIS = new ByteArrayInputStream(
						bytes);
				dataDIS = new DataInputStream(bytesBAIS);
				System.out.println("B\u1eaft \u0111\u1ea7u \u0111\u1ecdc l\u01b0u tr\u01b0\u0303");
				// Only the flag, level and play time are read for the summary, and the rest of the
				// record is left unread.
				slotUsed[d] = dataDIS.readBoolean();

				if (slotUsed[d]) {
					slotLevels[d] = dataDIS.readInt();
					slotPlayTimes[d] = dataDIS.readLong();
				} else {
					// An empty slot keeps whatever level and time an earlier read stored for it.
					// Only the drawing code's slotUsed test hides them.
					slotUsed[d] = false;
				}

				dataDIS.close();
			}
			recordRS.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("load err\uff1a" + ex.toString());
		}

		for (d = 0; d < 3; d++) {
			int value = slotLevels[d];
			System.out.println(value);
		}
	}


	// 从指定存档槽读取全部游戏数据
	private boolean loadRecord(int slot) {
		lastTime = System.currentTimeMillis();
		DataInputStream dataDIS = null;
		RecordStore recordRS = null;
		byte[] bytes = null;

		try {

			recordRS = RecordStore.openRecordStore("mmz", true);
			if (recordRS.getNumRecords() >= slot) {

				int index = slot + 1;
				bytes = recordRS.getRecord(index);
				recordRS.closeRecordStore();

				ByteArrayInputStream bytesBAIS = new ByteArrayInputStream(
						bytes);
				dataDIS = new DataInputStream(bytesBAIS);
				System.out.println("B\u1eaft \u0111\u1ea7u \u0111\u1ecdc l\u01b0u tr\u01b0\u0303");
				// An empty slot's record holds only the false flag, so the next readInt throws
				// EOFException. The catch then returns false with only slotUsed changed.
				slotUsed[slot] = dataDIS.readBoolean();

				level = dataDIS.readInt();
				elapsedTime = dataDIS.readLong();
				gold = dataDIS.readLong();
				experience = dataDIS.readLong();
				// Arrays are filled in place in saveRecord's order, so they must have the same
				// sizes as when the record was written.
				for (int ti = 0; ti < heroSkills.length; ++ti) {
					heroSkills[ti] = dataDIS.readInt();
				}
				for (int tr = 0; tr < inventory.length; ++tr) {
					inventory[tr][0] = dataDIS.readInt();
					inventory[tr][1] = dataDIS.readInt();
				}
				for (int re = 0; re < equippedItems.length; ++re) {
					equippedItems[re][0] = dataDIS.readInt();
					equippedItems[re][1] = dataDIS.readInt();
				}
				for (int ti = 0; ti < armyLevels.length; ++ti) {
					armyLevels[ti] = dataDIS.readInt();
				}
				for (int ti = 0; ti < stageStars.length; ++ti) {
					stageStars[ti] = dataDIS.readInt();
				}
				for (int ti = 0; ti < 3; ++ti) {
					armySlots[ti] = dataDIS.readInt();
				}

				dataDIS.close();
				return true;
			} else {
				recordRS.closeRecordStore();
				return false;
			}
		} catch (Exception ex) {
			System.out.println("load err\uff1a" + ex.toString());
		}
		return false;
	}


	// change the game state, remembering the previous one
	private void changeScreen(int screen) {
		// Every screen change resets the text pager, so the next screen's text starts at its first
		// page.
		TextPager.reset();
		menuReturnState = screenState;
		screenState = screen;
	}


	protected final void hideNotify() {
		// Hiding the canvas pauses the game and remembers the current screen.
		this.pauseGame();
	}


	protected final void showNotify() {
	}


	public static void clearDisplay() {
		// Release the Display by setting the current display to null
		Display.getDisplay(MyMIDlet.instance).setCurrent(
				null);
	}


	private static Image loadImage(String filename) {
		Image img = null;
		try {
			// Load the image file
			img = Image.createImage(filename);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return img;
	}


	private void showMessage(String text) {
		showMessageAt(text, 176, 80);
	}


	/**
	 * Opens the message box at the given width. The text is paged by TextPager, and the box stays
	 * until the player confirms its last page.
	 */
	private void showMessageAt(String text, int width, int y) {
		TextPager.reset();
		messageText = text;
		messageVisible = true;
		blinkFrame = 0;

		// clear any input state so the screen isn't affected after leaving the bar
		clearInputState();
		messageWidth = width;
		messageY = y;
	}


	/**
	 * Opens the yes/no dialog and holds dialogAnswer at -1 until the player answers. Input is
	 * cleared so the key that opened the dialog does not answer it.
	 */
	private static void showPopup(String text) {
		TextPager.reset();
		dialogText = text;
		dialogOpen = true;
		dialogAnswer = -1;
		clearInputState();
	}

}
