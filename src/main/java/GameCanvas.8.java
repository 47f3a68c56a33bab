import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the whole game as a state machine on screenState. Each paint computes newly pressed keys,
 * clears the screen, draws and updates the current screen, then draws any open message box or
 * yes/no dialog on top.
 */
public class GameCanvas extends Canvas implements Runnable {
    private int screenState;
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static Font font = Font.getFont(64, 0, 8);
    static Random random = new Random();
    public static long frameDelay = 50L;
    public static int cellSize = 10;
    private static int lives = 5;
    /**
     * Integer division: 10 / 20 is 0, so cameraX starts at 0.
     */
    public static int cameraX = cellSize / 20;
    /**
     * Static fields initialize in text order, so cameraY reads lives as 5 only because lives is
     * declared above it; moving lives below would give 0.
     */
    public static int cameraY = lives;
    private boolean battleActive = false;
    private int battleStep = 0;
    private int dialogX = 220;
    private int dialogY = 100;
    static int baseHealth = 200;
    private static Vector enemies = new Vector();
    private static Vector friendlySprites = new Vector();
    private static Vector effectSprites = new Vector();
    private static Vector allSprites = new Vector();
    public static int score;
    private static int[][] itemSlots = new int[20][2];
    private static int[][] buttonRects = new int[5][2];
    static int[] skillLevels = new int[9];
    private int cursorX;
    private int cursorState;
    private AnimationPlayer[] actors = new AnimationPlayer[8];
    private AnimationPlayer[] emoteActors = new AnimationPlayer[8];
    private Image[] heroImages = new Image[8];
    private Image backgroundImage;
    private Sprite[] animations = new Sprite[8];
    private Sprite currentEffect;
    private long gameLoopMs = 0L;
    private int animFrame;
    private static int limitLeft = 4000;
    private static int limitRight = 0;
    private int maxAvailableSlot;
    private static int menuIndex2;
    private Vector messages = new Vector();
    private static int[] equippedSlots = { -1, -1, -1 };
    private int subStep = 0;
    public static int playerHealth = 100;
    public static int maxMana = 100;
    private static int armyBarValue = 0;
    private static int dataBarValue = 0;
    private static int energyRaw = 0;
    public static int currentStage = 0;
    public static int currentLevel = 0;
    public static int ammo = 0;
    public static int bonus = 0;
    private Image glowImage;
    private Sprite playerAnim;
    private static AnimationPlayer hero;
    static int frameCounter = 0;
    static int scrollX;
    static int dropSpeed = 600;
    private int bossPhase = 0;
    static int baseX = 100;
    public static int baseY = 100;
    private AnimationPlayer[] bossActors = new AnimationPlayer[2];
    private Vector bossWave = new Vector();
    private static Image[] bgImages = new Image[3];
    private Image flashImage;
    public static Sprite[] animDefs = new Sprite[13];
    public static Sprite[] bulletAnims = new Sprite[5];
    private Image emblemImage;
    private long lastSaveTime;
    private static int keyState;
    private static int keyPressed;
    private static int previousKeyState;
    private static boolean freezeActive;
    private static int freezeTimer;
    private static int freezeFrames;
    private boolean quitPending = true;
    private int menuReturnState = 0;
    private int pauseReturnState = 0;
    private static boolean confirmVisible = false;
    private String confirmText = "";
    private int confirmWidth;
    private static String noticeText = "";
    private static boolean dialogOpen = false;
    private static int lastKey = (int)-1;
    private byte blinkFrame = 0;
    private Image annImage;
    private Image gameOverImage;
    private Image noImage;

    protected final void paint(Graphics g) {
        // Shake: each frame shifts the whole picture by random.nextInt() % 5, a value from -4 to 4
        // on each axis, for freezeFrames frames.
        if (freezeActive) {
            if (freezeTimer < freezeFrames) {
                g.translate(random.nextInt() % 5, random.nextInt() % 5);
                ++freezeTimer;
            } else {
                freezeActive = false;
                freezeFrames = 0;
                freezeTimer = 0;
                g.translate(0, 0);
            }
        }
        // keys that went down since the previous frame
        keyPressed = ~previousKeyState & keyState;
        // Must be stored after keyPressed is computed, so a held key counts as pressed on one
        // frame only. Example: previous 0b0110, now 0b0101, pressed 0b0001.
        previousKeyState = keyState;
        g.setFont(font);
        clearScreen(g, 0);
        switch (screenState) {
        // Start-up state: on the next frame it runs the loading screen with the start-up sequence.
        case -2:
            screenState = -1;
            cursorState = 1;
            break;

        case -1:
            // cursorState picks the load sequence and is also the screen entered when cursorX
            // reaches 10. 0 loads a level, 1 does the first start-up load, 3 and 22 only step
            // through loadMenuGFX.
            switch (cursorState) {
            case 0:
                // One load step per frame. Steps 8 and 9 do nothing, so the bar still fills before
                // the screen changes.
                cursorX++;
                if (cursorX == 1) {
                    loadStage(score);
                }
                if (cursorX == 2) {
                    glowImage = loadImage("/res/player_img.png");
                    playerAnim = new Sprite();
                    playerAnim.load("/res/player_anm.anim", glowImage);
                    hero = new AnimationPlayer();
                    hero.sprite = playerAnim;
                    hero.setAnimation(0);
                    flashImage = loadImage("/res/gh0.png");
                }
                if (cursorX == 3) {
                    // score is used as an index into GameData.levelRequirements, so it must stay
                    // within that array.
                    loadCritterGFX(GameData.levelRequirements[score]);
                }
                if (cursorX == 4) {
                    loadDefenderGFX(equippedSlots);
                }
                if (cursorX == 5) {
                    loadAttackGFX(equippedSlots, GameData.levelRequirements[score]);
                }
                if (cursorX == 6) {
                    loadBGGFX();
                }
                if (cursorX == 7) {
                    effectSprites.removeAllElements();
                    allSprites.removeAllElements();
                    enemies.removeAllElements();
                    friendlySprites.removeAllElements();
                    bossWave.removeAllElements();
                    messages.removeAllElements();
                    gameLoopMs = 0L;
                    animFrame = 0;
                    limitLeft = 4000;
                    limitRight = 0;
                    baseHealth = 200;
                    resetUnits(99);
                    resetStats();
                    energyRaw = 0;
                    armyBarValue = 0;
                    currentStage = 0;
                    dataBarValue = 0;
                    maxMana = playerHealth;
                    resetSkills(99);
                    // Both are set from the level index. For example, score 2 gives 1200 + 1200 =
                    // 3000.
                    baseY = baseX = 1200 + score * 600;
                    bossPhase = 0;
                    cameraY = 0;
                    lives = 0;
                    hero.setAnimation(0);
                    loadCritterGFX(0);
                    bossActors[0].setAnimation(0);
                }
                break;
            case 1:
                cursorX++;
                if (cursorX == 3) {
                    for (int i = 0; i < 2; i++) {
                        bgImages[i] = loadImage("/res/bg/bg0_" + i + ".png");
                    }
                    heroImages[0] = loadImage("/res/player_img.png");
                    animations[0] = new Sprite();
                    animations[0].load("/res/player_anm.anim", heroImages[0]);
                    heroImages[7] = loadImage("/res/enemy/bs.png");
                    animations[7] = new Sprite();
                    animations[7].load("/res/enemy/bs.anim", heroImages[7]);
                    for (int i = 0; i < 6; i++) {
                        heroImages[i + 1] = loadImage("/res/army/" + i + ".png");
                        animations[i + 1] = new Sprite();
                        animations[i + 1].load("/res/army/" + i + ".anim", heroImages[i + 1]);
                    }
                    backgroundImage = loadImage("/res/emote.png");
                    currentEffect = new Sprite();
                    currentEffect.load("/res/emote.anim", backgroundImage);
                    for (int i = 0; i < 8; i++) {
                        actors[i] = new AnimationPlayer();
                        actors[i].sprite = animations[i];
                        emoteActors[i] = new AnimationPlayer();
                        emoteActors[i].sprite = currentEffect;
                        emoteActors[i].setVisible(false);
                    }
                    for (int i = 0; i <= 0; i++) {
                        flashImage = loadImage("/res/gh" + 0 + ".png");
                    }
                    // The extra increment skips step 4, so this step advances the bar by two.
                    cursorX++;
                    loadMenuGFX();
                    break;
                }
                if (cursorX == 5) {
                    emblemImage = loadImage("/res/title.png");
                    lastSaveTime = System.currentTimeMillis();
                    cursorX++;
                    loadMenuGFX();
                    break;
                }
                // cursorX was already increased above, so at 10 no second increment is made and
                // the bar stops at full.
                if (cursorX != 10) {
                    cursorX++;
                    loadMenuGFX();
                }
                break;
            case 3:
            case 22:
                cursorX++;
                loadMenuGFX();
                break;
            default:
                break;
            }
            g.setColor(731234);
            g.fillRect(screenWidth / 4, screenHeight - 80, screenWidth / 2, 20);
            g.setColor(331555);
            g.fillRect(screenWidth / 4 + 2, screenHeight - 78, screenWidth / 2 - 4, 16);
            // The clip width grows with load progress: (240 / 2 - 6) * cursorX / 10, so cursorX 5
            // fills 57 of 114 pixels.
            g.setClip(screenWidth / 4 + 3, screenHeight - 77, (screenWidth / 2 - 6) * cursorX / 10, 14);
            g.setColor(4508916);
            g.fillRect(screenWidth / 4 + 3, screenHeight - 77, screenWidth / 2 - 6, 7);
            g.setColor(622335);
            g.fillRect(screenWidth / 4 + 3, screenHeight - 70, screenWidth / 2 - 6, 7);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawOutlinedText(g, "\u0110ang ta\u0309i...", (screenWidth - font.stringWidth("\u0110ang ta\u0309i...")) / 2, screenHeight - 80 - font.getHeight(), 622335, 16777215);

            if (cursorX == 10) {
                clearInputState();
                menuIndex2 = 0;
                changeScreen(cursorState);
                cursorX = 0;
            }
            break;

        case 0:
            // Game time advances by a fixed frameDelay per frame (50 ms at the default), not by
            // wall-clock time.
            gameLoopMs = gameLoopMs + frameDelay;
            // No spawns while the guided sequence is running.
            if (!battleActive) {
            	updateSpawns();
            }

            // Draw order sets layering: background first, HUD last, with the wipe overlays drawn
            // after the scroll update.
            drawBackground(g);
            updateBoss(g);
            drawFlashEffect(g);
            updateFrontSprites(g);
            updateGame(g);
            drawEffects(g);
            updateBackSprites(g);
            drawHud(g);

            // cellSize / 20 is integer division, so with cellSize 10 this is 0.
            int steer = cellSize / 20;
            if (steer - scrollX > (screenWidth * 2) / 5 && steer + (screenWidth * 3) / 5 < dropSpeed) {
                scrollX = scrollX + (steer - cameraX);
            }
            if (steer - scrollX < screenWidth / 4 && steer - screenWidth / 4 > 0) {
                scrollX = scrollX + (steer - cameraX);
            }

            // The upper clamp runs before the lower one, so if dropSpeed is smaller than
            // screenWidth scrollX ends at 0. With dropSpeed 600 and width 240, scrollX stays in
            // 0..360.
            if (scrollX > dropSpeed - screenWidth) {
                scrollX = dropSpeed - screenWidth;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }

            drawLevelEndWipe(g);
            drawWipeScreen(g);

            // Input is read after drawing, so a screen change shows from the next frame on.
            if (battleActive) {
                updateTutorial();
            } else {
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
            // 16384+32 is the same mask that screen 15 writes as 16416.
            if (isKeyDownEnabled(16384+32)) {
                changeScreen(-1);
                cursorState = 3;
                releaseResources();
            }
            break;

        case 1:
            drawStoryScene(g);
            break;

        case 2:
            g.drawImage(emblemImage, 0, 0, 0);
            // Prompt blink: hidden for the first 900 ms of each cycle and shown until 2000 ms,
            // when the cycle restarts.
            if (System.currentTimeMillis() - lastSaveTime > 900L) {
                g.setColor(50, 24, 7);
                g.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", screenWidth / 2 - 50, 280, 0);
                if (System.currentTimeMillis() - lastSaveTime > 2000L) {
                    lastSaveTime = System.currentTimeMillis();
                }
            }
            // A mask of -1 has every bit set, so any key continues.
            if (isKeyDownEnabled(-1)) {
                cursorState = 3;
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
            if (isKeyDownEnabled(2304)) TextPager.nextPage();
            if (isKeyDownEnabled(1028)) TextPager.prevPage();
            if (isKeyDownEnabled(65536)) {
                TextPager.reset();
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
            drawMenu(g);
            break;

        case 11:
            g.setColor(16777215);
            g.drawString("OK \u0111\u1ec3 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?", screenWidth / 2 - font.stringWidth("OK \u0111\u1ec3 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u0110\u00f4\u0300ng y\u0301", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("Kh\u00f4ng", screenWidth - 4 - font.stringWidth("Kh\u00f4ng"), screenHeight - 4 - font.getHeight(), 0);
            if (isKeyDownEnabled(32768)) {
                quitPending = false;
            }
            if (isKeyDownEnabled(65536)) {
                screenState = menuReturnState;
            }
            break;

        case 12:
            clearScreen(g, 0);
            g.setColor(16777215);
            g.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 tr\u1edf l\u1ea1i game", (screenWidth - font.stringWidth("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 tr\u1edf l\u1ea1i game")) / 2, screenHeight / 2, 0);
            // A fresh press or a key that is still held both resume the game at pauseReturnState.
            if (!isKeyDownEnabled(-1) && !isKeyDown(-1)) {
                break;
            }
            screenState = pauseReturnState;
            break;

        case 26:

            // lastKey comes from the yes/no dialog drawn after the switch on the previous frame: 1
            // means confirm, 0 means decline, -1 means no answer yet.
            if (lastKey == 1) {
                battleActive = true;
                battleStep = 0;
                subStep = 0;
                changeScreen(22);
                showMessageAt(tutorialTexts[0], dialogX, dialogY);
            }
            // Declining skips the guided sequence but still goes to screen 22 with the first
            // entries preset.
            if (lastKey == 0) {
                buttonRects[0][0] = 10;
                buttonRects[0][1] = 1;
                itemSlots[0][1] = 0;
                battleActive = false;
                changeScreen(22);
                resetMenuState();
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
            // resetProgress runs before score is set to maxAvailableSlot, so the chosen level is
            // the last value written.
            if (isKeyDownEnabled(16416)) {
                cursorState = 22;
                releaseResources();
                changeScreen(-1);
                resetProgress();
                score = maxAvailableSlot;
                resetMenuState();
            }
            break;

        case 16:
            g.setColor(16777215);
            g.drawString("Quai l\u1ea1i menu ch\u00ednh?", screenWidth / 2 - font.stringWidth("Quai l\u1ea1i menu ch\u00ednh?") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u0110\u00f4\u0300ng y\u0301", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("Kh\u00f4ng", screenWidth - 4 - font.stringWidth("Kh\u00f4ng"), screenHeight - 4 - font.getHeight(), 0);
            if (isKeyDownEnabled(32768)) {
                cursorState = 3;
                releaseResources();
                screenState = -1;
            }
            if (isKeyDownEnabled(65536)) {
                screenState = 8;
            }
            break;

        case 18:
            drawLevelSelect(g);
            break;

        case 19:
            drawOptions(g);
            break;

        case 21:
            drawHighScores(g);
            break;

        case 22:
            drawArmyScreen(g);
            updateArmyScreen();
            if (battleActive) {
                // battleStep is shared with screen 24: this switch runs steps 0 to 5 and the shop
                // switch continues from step 5. Steps that test confirmVisible wait until the
                // current message box is dismissed.
                switch (battleStep) {
                case 0:
                    if (!confirmVisible) {
                        battleStep++;
                    }
                    break;
                case 1:
                    showMessageAt(tutorialTexts[1], dialogX, dialogY);
                    battleStep++;
                    break;
                case 2:
                    if (!confirmVisible) {
                        battleStep++;
                    }
                    break;
                case 3:
                    // Waits here until at least one of the three equipped slots holds something
                    // other than -1.
                    if (equippedSlots[0] == -1 && equippedSlots[1] == -1 && equippedSlots[2] == -1) {
                        break;
                    }
                    battleStep++;
                    showMessageAt(tutorialTexts[2], dialogX, dialogY);
                    break;
                case 4:
                    if (!confirmVisible) {
                        showMessageAt(tutorialTexts[3], dialogX, dialogY);
                        battleStep++;
                    }
                    break;
                case 5:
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
            drawUpgradeScreen(g);
            break;

        case 24:
            drawShopScreen(g);
            if (battleActive) {
                switch (battleStep) {
                case 5:
                    if (!confirmVisible) {
                        showMessageAt(tutorialTexts[5], dialogX, dialogY);
                        battleStep++;
                    }
                    break;
                case 6:
                    // Waits until at least one of the first three entries has a nonzero second
                    // value.
                    if (buttonRects[0][1] == 0 && buttonRects[1][1] == 0 && buttonRects[2][1] == 0) {
                        break;
                    }
                    showMessageAt(tutorialTexts[6], dialogX, dialogY);
                    battleStep++;
                    break;
                case 7:
                    if (!confirmVisible) {
                        showMessageAt(tutorialTexts[7], dialogX, dialogY);
                        battleStep++;
                    }
                    break;
                case 8:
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
            drawTutorialPrompt(g);
            break;

        default:
        break;
        }

        // Overlays are drawn after the screen so they sit on top, and they read the same
        // keyPressed state the screen used this frame. The pause screen shows neither overlay.
        if (screenState != 12) {
            if (confirmVisible) {
                // The three button images are loaded when needed and set back to null when a box
                // closes. Both boxes share them, so whichever box is open reloads them.
                if (gameOverImage == null) {
                    gameOverImage = loadImage("/res/yes.png");
                    noImage = loadImage("/res/no.png");
                    annImage = loadImage("/res/ann.png");
                }
                // After the first pass the counter loops 2..11, so the first arrow frame (below 7)
                // shows for 5 of every 10 frames.
                blinkFrame++;
                if (blinkFrame == 12) {
                    blinkFrame = (byte)2;
                }
                int boxW = confirmWidth;
                int boxX = (screenWidth - boxW) / 2;
                // An 80-pixel box centered vertically, at y = 120 on a 320-pixel screen. The inner
                // panel leaves an 18-20 pixel strip at the bottom for the button image.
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
                // TextPager keeps one shared paging state, which is why it is reset whenever a box
                // closes.
                TextPager.drawAll(g, confirmText, 4482713, boxX + 8, boxY + 8, boxW - 16, boxH - 25);
                if (TextPager.hasNextPage()) {
                    if (blinkFrame < 7) {
                        // annImage holds two arrow frames stacked vertically: rows 0-10 at 14x11
                        // and rows 11-20 at 14x10.
                        drawImageClipped(g, annImage, boxX + boxW - 20, boxY + boxH - 16, 0, 0, 14, 11);
                    } else {
                        drawImageClipped(g, annImage, boxX + boxW - 20, (boxY + boxH) - 15, 0, 11, 14, 10);
                    }
                    if (isKeyDown(49184)) {
                        TextPager.nextPage();
                    }
                } else {
                    g.drawImage(gameOverImage, screenWidth / 2 - gameOverImage.getWidth() / 2, (boxY + boxH) - gameOverImage.getHeight(), 0);
                    if (isKeyDown(49184)) {
                        confirmVisible = false;
                        gameOverImage = null;
                        noImage = null;
                        annImage = null;
                        clearInputState();
                        TextPager.reset();
                    }
                }
            }


            if (dialogOpen) {
                int boxW, boxX, boxY, boxH, padding;
                if (gameOverImage == null) {
                    gameOverImage = loadImage("/res/yes.png");
                    noImage = loadImage("/res/no.png");
                    annImage = loadImage("/res/ann.png");
                }
                blinkFrame++;
                // This counter loops 0..9, so the first arrow frame shows for 7 of every 10
                // frames.
                if (blinkFrame == 10) {
                    blinkFrame = 0;
                }
                // The box is at most 176 wide and centered. On a 240-wide screen that gives a
                // 32-pixel margin on each side.
                if (screenWidth >= 176) {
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
                TextPager.drawAll(g, noticeText, 4482713, boxX + 8, boxY + 8, boxW - 16, boxH - 25);
                if (TextPager.hasNextPage()) {
                    if (blinkFrame < 7) {
                        drawImageClipped(g, annImage, boxX + boxW - 20, boxY + boxH - 16, 0, 0, 14, 11);
                    } else {
                        drawImageClipped(g, annImage, boxX + boxW - 20, (boxY + boxH) - 15, 0, 11, 14, 10);
                    }
                    if (isKeyDown(49184)) {
                        TextPager.nextPage();
                    }
                    // While the text still has pages, lastKey is held at -1 so a page-turn key
                    // press is never read as an answer.
                    lastKey = -1;
                } else {
                    g.drawImage(gameOverImage, boxX, (boxY + boxH) - gameOverImage.getHeight(), 0);
                    g.drawImage(noImage, (boxX + boxW) - noImage.getWidth(), (boxY + boxH) - noImage.getHeight(), 0);
                    if (isKeyDown(49184)) {
                        lastKey = 1;
                        gameOverImage = null;
                        noImage = null;
                        annImage = null;
                        dialogOpen = false;
                        TextPager.reset();
                    }
                    if (isKeyDown(65536)) {
                        lastKey = 0;
                        gameOverImage = null;
                        noImage = null;
                        annImage = null;
                        dialogOpen = false;
                        TextPager.reset();
                    }
                }
            } else {
                // lastKey is cleared on every frame with no dialog, so an answer set when the
                // dialog closes is visible to exactly one following frame: set at the end of frame
                // N, read by the screen switch in frame N+1, then cleared at the end of N+1.
                lastKey = -1;
            }
        }
    }
}
