import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Most game state lives in static fields, shared by every GameCanvas instance, so a second
 * instance would read and change the same values. Only the per-canvas fields, such as the tutorial
 * step counters, are separate.
 */
public class GameCanvas extends Canvas implements Runnable {
    private int runState;
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static int inputMode = 1;
    private static boolean initialized = false;
    /**
     * In MIDP these arguments are FACE_PROPORTIONAL (64), STYLE_PLAIN (0) and SIZE_SMALL (8).
     */
    private static Font font = Font.getFont(64, 0, 8);
    static Random random = new Random();
    private static int frameCounter;
    private long lastFrameTime;
    public static long frameDelay = 50L;
    public static int cellSize = 10;
    private static int lives = 5;
    /**
     * Integer division makes this 10 / 20 = 0. cellSize must stay declared above this line, since
     * a static initializer cannot read a later static field by its simple name.
     */
    public static int cameraX = cellSize / 20;
    /**
     * Copies lives at class load, so it starts at 5. Later changes to lives do not update it.
     */
    public static int cameraY = lives;
    private static boolean pauseRequested = false;
    private static boolean exitRequested = false;
    private boolean battleActive = false;
    private int battleStep = 0;
    private int dialogX = 220;
    private int dialogY = 100;

    /**
     * updateTutorial shows the entry whose index equals battleStep, for steps 8 to 14. The array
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

    private static Vector enemies = new Vector();
    private static Vector reserved = new Vector();
    private static Vector effectSprites = new Vector();
    private static Vector allSprites = new Vector();

    public static int score;
    private static int level;
    private static long elapsedTime;
    private static long gold = 200L;
    private static long bonusTime;
    private static int[] cooldowns = new int[11];
    private static int[][] highScores = new int[20][2];
    private static int[][] buttonRects = new int[5][2];
    static int[] skillLevels = new int[9];
    private static int[] achievements = new int[24];
    private static int medalCount;

    private int cursorX;
    private int cursorState;
    private boolean musicOn = true;
    private int menuIndex = 0;
    private int[] choices = null;
    private int hoverIndex = 0;
    private int phaseTimer = 0;
    private AnimationPlayer[] actors = new AnimationPlayer[8];
    private AnimationPlayer[] emoteActors = new AnimationPlayer[8];
    private Image[] heroImages = new Image[8];
    private Image backgroundImage;
    private Sprite[] animations = new Sprite[8];
    private Sprite currentEffect;
    private Image overlayImage;
    private long animStart = 0L;
    private int animFrame2;
    private int offsetY = -30;
    private static int limitLeft = 4000;
    private static int limitRight = 0;
    private boolean[] keyHeld = new boolean[24];

    private int maxAvailableSlot;
    private static int stageIndex;
    private boolean attacking;
    private static boolean autoPlay;
    private static int castSlot;
    private static int castLane;
    private Vector messages = new Vector();
    private Image[] digitImages = new Image[9];
    private Image[] digitImagesBig = new Image[9];
    private Image backButton;
    private Image coinIcon;
    private Image cloudImage;
    private Image arrowImage;
    private Image armyDataZiImg;
    private Image[] armyDataBarImgs = new Image[4];
    private Image armyDataBarBg;
    private Image armyDataBarWImg;
    private int animFrame;

    private static int[] equippedSlots = {-1, -1, -1};
    private int comboCount = 0;

    private int dragIndex = 0;
    private int equipMode = 0;

    private boolean[] skillReady = new boolean[9];

    private AnimationPlayer[] activeUnits;

    private int subStep = 0;
    private int idleTicks = 0;

    private Image coinImg;
    private Image heartImage;
    private Image itemSlotImg;
    private Image castleImage;
    private Image gateImage;
    private Image bowImage;
    private Image itemImg;
    private Image arrowImage4;
    private int gridOffsetX;
    private int gridOffsetY;
    private int gridRows;
    private int dragStartX = 0;
    private int dragStartY = 0;
    private int[][] waypoints = new int[10][2];
    public static int playerHealth = 100;

    public static int maxMana = 100;
    private static int armyBarMax = 400;
    private static int armyBarValue = 0;
    private static int dataBarMax = 400;
    private static int dataBarValue = 0;
    private static int energyRate = 2;

    private static int manaRate = 2;
    private static int moveDirX = 2;

    private static int hpRegen = 2;
    private static int energyRaw = 0;

    public static int currentStage = 0;

    private static int regenTimer = 0;

    private static int costDiscount = 0;

    private static int panelWidth = 80;

    private static int cooldownBase = 0;

    public static int currentLevel = 0;

    public static int ammo = 0;

    private static int goldBonus = 0;

    private static int expBonus = 0;

    private static int shakeTimer = 0;

    public static int bonus = 0;
    private int posX;
    private int posY;

    private int state;

    private int attackPower = 1;

    private int defense = 0;

    private int speed = 0;

    private int critChance = 0;
    private Image buttonImage;
    private Image buttonPressedImage;
    private Image cursorImage;
    private Image cursorImage2;
    private Image frameImage;
    private Image iconTime;
    private Image badgeImage;
    private Image[] cardImages = new Image[4];
    private Image buttonUp;
    private Image arrowImage2;
    private int bgOffsetX = 0;
    private int bgOffsetY = 0;

    private int bgSpeed = 0;
    private Image arrowImage3;
    private Image bannerImage;
    private Image dialogImage;
    private Image num2Img;
    private Image hpBarImage;
    private Image clockImage;
    private int animIndex = 0;
    private int animDelay = 0;
    private Image glowImage;
    private Sprite playerAnim;
    private static AnimationPlayer hero;
    private boolean isDirty = false;
    private Image confirmImage;
    private Sprite hoveredSkill;

    private AnimationPlayer hoveredUnit;
    static int stageCounter = 0;
    static int bgIndex;
    static int dropSpeed = 600;
    private int flashFrame = 0;

    private int bossPhase = 0;
    static int enemyHealth = 100;
    public static int enemyMaxHealth = 100;

    private static int blinkTimer = 0;
    private Image[] buttonImages = new Image[2];

    private Sprite[] castleAnims = new Sprite[2];
    private AnimationPlayer[] bossActors = new AnimationPlayer[2];

    private Vector bossWave = new Vector();

    private int[] bulletCooldowns = new int[3];
    private Image headNullImg;
    private Image btkImg;

    private static Image[] bgImages = new Image[3];

    private Image flashImage;

    private static Image[] enemyImgs = new Image[13];
    public static Sprite[] animDefs = new Sprite[13];

    private static Image[] bulletImgs = new Image[5];
    public static Sprite[] bulletAnims = new Sprite[5];

    private static Image[] effectImgs = new Image[9];

    static Sprite[] effectAnims = new Sprite[9];
    private static Image effectImg;

    static Sprite bossTemplate;
    static Image bossImage;

    private static Image[] armyImgs = new Image[9];
    public static Sprite[] armyAnims = new Sprite[9];

    public static Image ghImg;
    private Image emblemImage;

    private long lastSaveTime;

    private static int idleTicks2;
    private static int busyTicks;
    private static int holdTicks;
    private static boolean freezeActive;
    private static int freezeTimer;
    private static int freezeFrames;

    private boolean pendingRestart = false;
    private boolean quitPending = true;

    private int[] cooldownTimers = new int[3];
    private long[] loadedTimes = new long[3];
    private boolean[] slotUsed = new boolean[3];

    private static long currentTime;
    private static long lastTime;

    private int menuReturnState = 0;
    private int pauseReturnState = 0;

    private static boolean confirmVisible = false;
    private String confirmText = "";
    private int confirmWidth;
    private int messageY;

    private static String noticeText = "";
    private static boolean dialogOpen = false;
    private static int lastKey = -1;
    private byte blinkFrame = 0;
    private Image annImage;
    private Image gameOverImage;
    private Image noImage;

    // Advances the in-battle tutorial: each step waits for its trigger, then shows the next hint
    private void updateTutorial() {
        // Each call advances battleStep by at most one. A step that has not met its condition just
        // waits for a later call.
        switch (battleStep) {
            // subStep counts calls while on this step, and the hint appears on the 21st call
            // (subStep goes from 0 up to 21). This relies on subStep being 0 when step 8 is
            // entered. In this method only step 15 resets it.
            case 8:
                subStep++;
                if (subStep > 20) {
                    showMessageAt(tutorialTexts[8], dialogX, dialogY);
                    battleStep++;
                }
                break;

            case 9:
                // This step and steps 12 to 14 wait until confirmVisible is false, so the next
                // hint is not shown while a confirmation is visible.
                if (!confirmVisible) {
                    showMessageAt(tutorialTexts[9], dialogX, dialogY);
                    battleStep++;
                }
                break;

            case 10:
                // Waits until the camera has moved past x = 80. Input state is cleared before the
                // next hint is shown.
                if (cameraX > 80) {
                    clearInputState();
                    showMessageAt(tutorialTexts[10], dialogX, dialogY);
                    battleStep++;
                }
                break;

            case 11:
                // Waits until effectSprites holds at least two entries. The loop below treats
                // these entries as units.
                if (effectSprites.size() > 1) {
                    showMessageAt(tutorialTexts[11], dialogX, dialogY);
                    battleStep++;
                }
                break;
            case 12:
                if (!confirmVisible) {
                    showMessageAt(tutorialTexts[12], dialogX, dialogY);
                    battleStep++;
                }
                break;
            case 13:
                if (!confirmVisible) {
                    showMessageAt(tutorialTexts[13], dialogX, dialogY);
                    battleStep++;
                }
                break;
            case 14:
                if (!confirmVisible) {
                    showMessageAt(tutorialTexts[14], dialogX, dialogY);
                    battleStep++;
                }
                break;
            // Ends the tutorial. battleActive is cleared and both counters go back to 0, so a
            // later run starts with subStep at 0. A restart must set battleStep to 8 again,
            // because steps 0 to 7 fall into the default branch and do nothing here.
            case 15:
                battleActive = false;
                battleStep = 0;
                subStep = 0;
                break;
            // Any step outside 8 to 15 leaves all tutorial state unchanged.
            default:
                break;
        }
        // Keep units from advancing past x = 200 while the tutorial runs
        for (int i = 0; i < effectSprites.size(); i++) {
            Unit unit;
            // Every element is cast to Unit, so any other kind of object in effectSprites throws
            // ClassCastException here. Units already at or below 200 are left as they are.
            if ((unit = (Unit) effectSprites.elementAt(i)).posX > 200) {
                unit.posX = 200;
            }
        }
    }

}
