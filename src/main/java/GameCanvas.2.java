import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	private static int screenWidth = 240;
	private static int screenHeight = 320;
	private static Font font = Font.getFont(0x40, 0, 8);
	static Random random = new Random();
	public static long frameDelay = 50L;
	public static int TILE_SIZE = 10;
	/**
	 * Integer division: 10 / 20 = 0.
	 */
	public static int cameraX = TILE_SIZE / 20;
	public static int cameraY = GameCanvas.startCameraY;
	static int baseHealth = 200;
	public static int score;
	private static int[] skillLevels = new int[11];
	static int[] stageValues = new int[9];
	private static int medalCount;
	private int cursorState;
	// 为 true 时下一次绘制升级界面会重新抽取候选技能
	private boolean pickChoices = true;
	private int menuIndex = 0;
	private int[] choices = null;
	private int hoverIndex = 0;
	private int phaseTimer = 0;
	private Sprite[] actors = new Sprite[8];
	private Sprite[] emoteActors = new Sprite[8];
	private Image[] heroImages = new Image[8];
	private Image backgroundImage;
	private Animation[] animations = new Animation[8];
	private Animation currentEffect;
	private Image overlayImage;
	private int animFrame2;
	private int maxAvailableSlot;
	private static int menuIndex2;
	private Image[] wooden = new Image[9];
	private Image[] wooden2 = new Image[9];
	private Image backButton;
	private Image notForceUpdate;
	private Image cloudImage;
	private Image furnaceImage;
	private Image armyDataZiImg;
	private Image armyDataBarWImg;
	private Sprite[] activeUnits;
	private Image heartImage;
	private Image castleImage;
	private Image gateImage;
	private Image bowImage;
	private Image arrowImage4;
	public static int health = 100;
	public static int money = 0;
	public static int wave = 0;
	private Image buttonImage;
	private Image buttonPressedImage;
	private Image cursorImage;
	private Image cursorImage2;
	private Image frameImage;
	private Image iconTime;
	private Image badgeImage;
	private Image[] iconHeart = new Image[4];
	private Image buttonUp;
	private Image arrowImage2;
	private Image dialogImage;
	private Image clockImage;
	private Image glowImage;
	private Animation playerAnim;
	private static Sprite hero;
	static int baseX = 100;
	public static int baseY = 100;
	private Image[] buttonImages = new Image[2];
	private Animation[] castleAnims = new Animation[2];
	private Sprite[] bossActors = new Sprite[2];
	private static Image[] bgImages = new Image[3];
	private Image flashImage;
	private static Image[] monsterImgs = new Image[13];
	public static Animation[] monsterAnims = new Animation[13];
	private static Image[] bulletImgs = new Image[5];
	public static Animation[] bulletAnims = new Animation[5];
	private static Image[] effectImgs = new Image[9];
	static Animation[] effectAnims = new Animation[9];
	private static Image effectImg;
	static Animation bossTemplate;
	private static Image[] armyImgs = new Image[9];
	public static Animation[] armyAnims = new Animation[9];
	private Image emblemImage;


	/**
	 * 绘制升级界面。
	 * 从当前未满级的技能中随机抽取最多 3 个，显示名称、描述与等级进度。
	 * 玩家可用上下键选择、确认键升级该技能；<br>
	 * 选择完毕后切换画面并保存数据; <br>
	 * 
	 */
	private void drawUpgradeScreen(Graphics g) {
		// 首次进入时随机抽取 3 个可用技能
		if (pickChoices) {
			// 统计所有未满级（skillLevels[i]<5）的技能数量
			int availableCount = 0;
			// Only skills below level 5 can be offered, so confirming can never raise a level past
			// 5.
			for (int i = 0; i < skillLevels.length; i++) {
				if (skillLevels[i] < 5) availableCount++;
			}
			if (availableCount > 0) {
				int[] available = new int[availableCount];
				int idx = 0;
				for (int i = 0; i < skillLevels.length; i++) {
					if (skillLevels[i] < 5) available[idx++] = i;
				}
				// 如果未满级技能不足 3 个，则全部显示
				if (availableCount <= 3) {
					choices = available;
				} else {
					// 随机抽取 3 个不重复的技能
					int r0 = (random.nextInt() >>> 1) % availableCount;
					int c0 = available[r0];
					int r1 = (random.nextInt() >>> 1) % availableCount;
					// Entries of available are distinct skill indices and there are more than 3 of
					// them here, so these redraw loops always end.
					while (available[r1] == c0) {
						r1 = (random.nextInt() >>> 1) % availableCount;
					}
					int c1 = available[r1];
					int r2 = (random.nextInt() >>> 1) % availableCount;
					while (available[r2] == c0 || available[r2] == c1) {
						r2 = (random.nextInt() >>> 1) % availableCount;
					}
					int c2 = available[r2];
					choices = new int[] { c0, c1, c2 };
				}
			} else {
				choices = null;
			}
			// Cleared after one pick so the same candidates stay on screen across frames until
			// something sets the flag again.
			pickChoices = false;
		}
		// 标题
		g.setColor(0xFFFFFF);
		g.drawString("N\u00e2ng c\u00e2\u0301p nh\u00e2n v\u1eadt", screenWidth / 2 - 49, 20, 0);

		// 底部确认键提示
		g.setColor(0xFFFFFF);
		g.drawRoundRect(screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2 - 4, screenHeight - font.getHeight() - 6, font.stringWidth("X\u00e1c nh\u00e2\u0323n") + 8, font.getHeight() + 4, 3, 3);
		drawOutlinedText(g, "X\u00e1c nh\u00e2\u0323n", screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2, screenHeight - font.getHeight() - 4, 0x222222, 0xFFFFFF);

		// 没有可升级的技能
		if (choices == null && !pickChoices) {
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
		for (int i = 0; i < choices.length; i++) {
			if (menuIndex == i) {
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
				TextPager.drawText(g, GameData.skillDescriptions[choices[i]], 0xFFFFFF, screenWidth / 2 - 85, 58 + i * 80, 170, 50);
			} else {
				// 未选中状态只显示名称与等级
				g.setColor(0xFFFFFF);
				g.drawString(GameData.skillNames[choices[i]], screenWidth / 2 - 85, 58 + i * 80, 0);
				g.drawString("C\u00e2\u0301p:" + skillLevels[choices[i]] + "/5", screenWidth / 2 - 85, 58 + i * 80 + font.getHeight() + 4, 0);
			}
		}

		// 上下键选择
		if (isKeyDownEnabled(1028)) {
			TextPager.reset();
			menuIndex--;
			// Both ends clamp instead of wrapping. Resetting the pager each move restarts the
			// description text for the new card.
			if (menuIndex < 0) menuIndex = 0;
		}
		if (isKeyDownEnabled(2304)) {
			TextPager.reset();
			menuIndex++;
			if (menuIndex > choices.length - 1) menuIndex = choices.length - 1;
		}

		// 确认升级后切换画面并保存
		if (isKeyDownEnabled(16416)) {
			TextPager.reset();
			// menuIndex is clamped to choices.length-1 above, so this index is within the shown
			// choices.
			skillLevels[choices[menuIndex]]++;
			changeScreen(0);
			// Reset so the next upgrade screen opens on the first card.
			menuIndex = 0;
			choices = null;
			pickChoices = false;
			// 保存数据
			saveProgress();
			// 输出所有技能等级到控制台
			for (int i = 0; i < skillLevels.length; i++) {
				System.out.print(new StringBuffer(String.valueOf(skillLevels[i])).append(" ").toString());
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
		clearScreen(g, 0);
		switch (hoverIndex) {
		case 0:
			// 第一段剧情文字，结尾渐隐
			phaseTimer++;
			// 文本显示一段时间后开始淡出（亮度从255降到0）
			if (phaseTimer > 100) {
				// Fade from frame 101 to 120: at 110 the level is 255*10/20 = 127, and at 120 it
				// is 0. Each channel gets the same level, giving grey.
				int level = 0xff * (120 - phaseTimer) / 20;
				textColor = level + (level << 8) + (level << 8 << 8);
			}
			if (phaseTimer <= 130) {
				// Past frame 120 the level goes negative, so textColor is negative and the text is
				// hidden until the switch at 131.
				if (textColor > 0 && phaseTimer > 10) {
					TextPager.drawText(g, "M\u1ed9t c\u01a1 h\u1ed9i, con d\u00e2\u0301u kh\u00f4ng gian ng\u1eafm ca\u0301ch \u0111\u01b0\u1ee3c m\u1edf ra, zombie vua Adelaide d\u1eabn qu\u00e2n zombie c\u1ee7a m\u00ecnh \u0111\u1ec3 b\u01b0\u1edbc v\u00e0o th\u1ebf gi\u1edbi c\u1ee7a con ng\u01b0\u1eddi ...", textColor, 20, 80, screenWidth - 40, screenHeight);
				}
			} else {
				hoverIndex++;
				phaseTimer = 0;
				TextPager.reset();
			}
			// 提示"按键跳过"
			g.setColor(0xFFFFFF);
			String hint0 = "Nh\u1ea5n [phi\u0301m] \u0111\u1ec3 b\u1ecf qua h\u00ecnh \u1ea3nh \u0111\u1ed9ng";
			g.drawString(hint0, screenWidth / 2 - font.stringWidth(hint0) / 2, screenHeight - font.getHeight() - 4, 0);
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
				for (int col = 0; col < screenWidth / 20; col++) {
					for (int row = 0; row < screenHeight / 20; row++) {
						// Opening wipe: each 20-px cell shows a black square of side
						// col+row+20-phaseTimer. At frame 1 the top-left cell is 19 px, and
						// farther cells stay larger longer. The wipe is dropped entirely at frame
						// 40.
						if (col + 20 + row - phaseTimer > 0)
							g.fillRect(col * 20, row * 20, col + 20 + row - phaseTimer, col + 20 + row - phaseTimer);
					}
				}
			}
			// 结束过渡：黑色方块从左上角开始扩大覆盖画面
			if (phaseTimer >= 185) {
				g.setColor(0);
				for (int col = 0; col < screenWidth / 20; col++) {
					for (int row = 0; row < screenHeight / 20; row++) {
						if (phaseTimer - 185 - col - row > 0)
							g.fillRect(col * 20, row * 20, phaseTimer - 185 - col - row, phaseTimer - 185 - col - row);
					}
				}
			}
			// Leaves the segment after the closing wipe; hoverIndex moves to the next case and the
			// timer restarts for it.
			if (phaseTimer > 235) {
				TextPager.reset();
				score = 0;
				hoverIndex++;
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
				cameraX = spriteX[0];
				// With baseHealth at 200 this gives cameraY = 190 - 200 = -10.
				cameraY = (spriteY[0] - baseHealth);
				drawFlashEffect(g);
				for (int i = 0; i < 7; i++) {
					// Even-indexed actors are drawn with the flip flag set, so the line alternates
					// facing.
					actors[i].draw(g, spriteX[i], spriteY[i], i % 2 == 0, false);
				}
				actors[0].advance();
				// 每80帧循环播放一次表情动画
				int t3 = phaseTimer % 80;
				if (t3 == 1) {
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
					score = 0;
					hoverIndex++;
					phaseTimer = 0;
				}
				break;

			case 3:
				// 第四段剧情：人物队列向右移出屏幕
				// 初始化时开启所有精灵的移动动画
				if (phaseTimer == 0) {
					for (int i = 0; i < 7; i++) {
						actors[i].start(1);
					}
				}
				phaseTimer++;
				drawBackground(g);

				// 第30到80帧之间领头精灵（索引7）向右移动
				if (phaseTimer >= 30 && phaseTimer < 80) {
					// The leader crosses at 10 px per frame: x = 0 at frame 30 and 490 at frame
					// 79, past the 240-px width.
					actors[7].draw(g, (phaseTimer - 30) * 10, 190, false, false);
					actors[7].advance();
				}

				// 所有精灵以队列形式向屏幕右侧移动离开
				int[] spriteStartX = {-5, -42, -95, -23, -60, -46, -77};
				int[] spriteStartY = {146, 173, 186, 190, 202, 210, 225};
				// 从第70帧开始移动
				if (phaseTimer >= 70) {
					for (int i = 0; i < 7; i++) {
						// At frame 70 the queue starts 300 px left of its start offsets. It
						// reaches those offsets at frame 100 and then keeps moving right.
						actors[i].draw(g, (phaseTimer - 100) * 10 + spriteStartX[i], spriteStartY[i], false, false);
						actors[i].advance();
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
				// In this segment the closing wipe starts at frame 125, and the scene changes
				// after frame 165.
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
			bgImages[i] = null;
		}
		backgroundImage = null;
		currentEffect = null;
		for (int i = 0; i < 8; i++) {
			heroImages[i] = null;
			animations[i] = null;
			actors[i] = null;
			emoteActors[i] = null;
		}
		flashImage = null;
		emblemImage = null;
		clockImage = null;
		buttonImage = null;
		buttonPressedImage = null;
		cursorImage = null;
		cursorImage2 = null;
		frameImage = null;
		iconTime = null;
		badgeImage = null;
		cursorImage2 = null;
		for (int i = 0; i < 4; i++) {
			iconHeart[i] = null;
		}
		buttonUp = null;
		arrowImage2 = null;
		for (int i = 0; i < 9; i++) {
			wooden[i] = null;
			wooden2[i] = null;
		}
		backButton = null;
		notForceUpdate = null;
		cloudImage = null;
		furnaceImage = null;
		// These static arrays are set to null as a whole, not emptied per slot, so they must be
		// allocated again before any later index into them. Otherwise that index throws
		// NullPointerException.
		armyImgs = null;
		armyAnims = null;
		activeUnits = null;
		armyDataZiImg = null;
		armyDataBarWImg = null;
		castleImage = null;
		gateImage = null;
		bowImage = null;
		arrowImage4 = null;
		heartImage = null;
		for (int i = 0; i < 3; i++) {
			bgImages[i] = null;
		}
		glowImage = null;
		playerAnim = null;
		hero = null;
		monsterImgs = null;
		monsterAnims = null;
		buttonImages[0] = null;
		castleAnims[0] = null;
		bossActors[0] = null;
		buttonImages[1] = null;
		castleAnims[1] = null;
		bossActors[1] = null;
		bulletImgs = null;
		bulletAnims = null;
		effectImgs = null;
		effectAnims = null;
		bossTemplate = null;
		effectImg = null;
	}

	/**
	 * 绘制关卡胜利结算界面。<br>
	 * <ul>
	 *   <li>显示用时数字</li>
	 *   <li>评价星级展示（medalCount=1~3）</li>
	 *   <li>确认后离开结算界面</li>
	 * </ul><br>
	 * 
	 */
	private void drawResultScreen(Graphics g) {
		g.setColor(0xA5A5A5);
		g.fillRect(screenWidth / 2 - 83, screenHeight / 3, 183, 117);
		g.setColor(0xFFFFFF);
		g.drawString("    Phu\u0301t                 gi\u00e2y", screenWidth / 2 - 83 + 26, screenHeight / 3 + 24, 0);
		// Both images load together on first draw. They are set to null on confirm, so each visit
		// to this screen loads them again.
		if (overlayImage == null) {
			overlayImage = loadImage("/res/ui/winbg.png");
			iconTime = loadImage("/res/ui/star_big.png");
		}
		// i takes 26, 68 and 110: three slots 42 px apart, matching the star offsets below.
		for (int i = 26; i < 120; i += 42) {
			g.drawImage(overlayImage, screenWidth / 2 - 83 + i, screenHeight / 3 + 47, 0);
			drawNumber(g, dialogImage, animFrame2, screenWidth / 2 + 8, screenHeight / 3 + 22, 2);
		}
		// Stars fill slots left to right. medalCount 0 shows none, and values above 3 still show
		// only 3.
		if (medalCount > 0) g.drawImage(iconTime, screenWidth / 2 - 83 + 26, screenHeight / 3 + 47, 0);
		if (medalCount > 1) g.drawImage(iconTime, screenWidth / 2 - 83 + 68, screenHeight / 3 + 47, 0);
		if (medalCount > 2) g.drawImage(iconTime, screenWidth / 2 - 83 + 110, screenHeight / 3 + 47, 0);

		g.setColor(0xFFFFFF);
		g.drawRoundRect(screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2 - 4, screenHeight - font.getHeight() - 6, font.stringWidth("X\u00e1c nh\u00e2\u0323n") + 8, font.getHeight() + 4, 3, 3);
		drawOutlinedText(g, "X\u00e1c nh\u00e2\u0323n", screenWidth / 2 - font.stringWidth("X\u00e1c nh\u00e2\u0323n") / 2, screenHeight - font.getHeight() - 4, 0x222222, 0xFFFFFF);
		if (isKeyDownEnabled(16416)) {
			overlayImage = null;
			iconTime = null;
			// Only score 23 goes to screen 28. Any other value frees resources and resets the
			// stage before leaving.
			if(score==23){
				changeScreen(28);
			}else {
				menuIndex2 = 0;
				cursorState = 22;
				releaseResources();
				changeScreen(-1);
				resetStage();
			}
			// Runs on both branches, so score always leaves this screen equal to the refreshed
			// maxAvailableSlot.
			updateAvailableSlots();
			score = maxAvailableSlot;
		}
	}
}
