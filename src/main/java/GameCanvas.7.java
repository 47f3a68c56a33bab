import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	private int screenState;

	private static int screenWidth = 240;

	private static int screenHeight = 320;

	private static int keyMode = 1;

	private static Font font = Font.getFont(64, 0, 8);

	static Random random = new Random();

	private static int inputDelay;

	public static long frameDelay = 50L;

	static int baseHealth = 200;

	private static Vector secondSideUnits = new Vector<>();

	private static Vector firstSideUnits = new Vector<>();

	public static int level;

	private static long gold = 200L;

	private static int[][] itemSlots = new int[5][2];

	static int[] skillLevels = new int[9];

	private int loadStep;

	private Image[] armyHeadImgs = new Image[9];

	private Image[] armyHeadGrayImgs = new Image[9];

	private Image selArmyBorderImg;

	private Image selArmyLineImg;

	private Image selArmyFrameImg;

	private Image selArmyAnimImg;

	private Image armyDataTextImg;

	private Image[] armyDataBarImgs = new Image[4];

	private Image armyDataBarBg;

	private Image armyDataBarWhiteImg;

	private static int[] equippedSlots = { -1, -1, -1 };

	private Image coinImg;

	private Image itemLevelImg;

	private Image itemFrame0Img;

	private Image itemFrame1Img;

	private Image itemFrame2Img;

	private Image itemPlayerImg;

	private Image itemImg;

	private Image itemSelImg;

	public static int playerHealth = 100;

	private static int enemyEnergyMax = 400;

	private static int enemyEnergy = 0;

	private static int playerEnergyMax = 400;

	private static int playerEnergy = 0;

	private static int cooldownReduction = 0;

	public static int ammo = 0;

	public static int bonus = 0;

	private Image selMapUnlockBg;

	private Image selMapLockedBg;

	private Image selMapBaseImg;

	private Image selMapSelImg;

	private Image starSmallImg;

	private Image starBigImg;

	private Image gangImg;

	private Image[] mapPreviewImgs = new Image[4];

	private Image stageImg;

	private Image arrowImg;

	private Image buttonTextImg;

	private Image num0Img;

	private Image num1Img;

	private Image num2Img;

	private Image num3Img;

	private Image mhImg;

	static int frameCounter = 0;

	static int bgIndex;

	static int fieldWidth = 600;

	private Image[] castleImgs = new Image[2];

	private Animation[] castleAnims = new Animation[2];

	private AnimationPlayer[] castles = new AnimationPlayer[2];

	private int[] armyCooldowns = new int[3];

	private Image headNullImg;

	private Image btkImg;

	private static Image[] bgImages = new Image[3];

	private static Image[] enemyImgs = new Image[13];

	public static Animation[] enemyAnims = new Animation[13];

	private static Image[] bulletImgs = new Image[5];

	public static Animation[] bulletAnims = new Animation[5];

	private static Image[] effectImgs = new Image[9];

	static Animation[] effectAnims = new Animation[9];

	private static Image commonEffectImg;

	static Animation commonEffectAnim;

	static Image frozenImg;

	private static Image[] armyImgs = new Image[9];

	public static Animation[] armyAnims = new Animation[9];

	public static Image ghImg;

	private static int keyState;

	private static int keyPressedState;

	private static int keyHeldState;

	private static boolean effectActive;

	private static int effectTick;

	private static int effectFrames;

	private static boolean confirmVisible = false;

	private static boolean dialogOpen = false;

	// Bottom bar of the battle screen: energy bars, army slots with cooldowns, item slots, gold and soft keys.
	private void drawBattleHud(Graphics graphics) {
		int rightBarX = screenWidth - 20 - armyDataBarBg.getWidth();
		int top = screenHeight - 80;
		graphics.setColor(988202);
		graphics.fillRect(0, top, screenWidth, screenHeight - top);
		graphics.drawImage(armyDataBarBg, 20, top + 1, 0);
		graphics.drawImage(armyDataBarBg, rightBarX, top + 1, 0);
		// The clip width scales the bar to the energy share. For example, a 100 px bar at 200 of
		// 400 shows 50 px. Multiplying before dividing keeps integer precision, and
		// playerEnergyMax must not be zero.
		graphics.setClip(23, top + 4, armyDataBarImgs[2].getWidth() * playerEnergy / playerEnergyMax,
				armyDataBarImgs[2].getHeight());
		graphics.drawImage(armyDataBarImgs[2], 23, top + 4, 0);
		graphics.setClip(rightBarX + 3, top + 4, armyDataBarImgs[0].getWidth() * enemyEnergy / enemyEnergyMax,
				armyDataBarImgs[0].getHeight());
		graphics.drawImage(armyDataBarImgs[0], rightBarX + 3, top + 4, 0);
		// The clip is reset to the full screen so the drawing that follows is not cut to the bar.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawNumber(graphics, num3Img, playerEnergy, 68, top + 3, 2);
		drawNumber(graphics, num3Img, enemyEnergy, screenWidth - 68, top + 3, 2);
		for (int slot = 0; slot < 3; slot++) {
			System.out.println("asdasd");
			if (equippedSlots[slot] != -1) {
				// The head is drawn in colour only when energy covers the army's cost in column 12
				// and its cooldown has run out. Otherwise the gray head is used.
				graphics.drawImage(
						playerEnergy >= GameData.armyData[equippedSlots[slot]][12] && this.armyCooldowns[slot] <= 0
								? armyHeadImgs[equippedSlots[slot]]
								: armyHeadGrayImgs[equippedSlots[slot]],
						4 + slot * 38, top + 18, 0);
				if (this.armyCooldowns[slot] > 0) {
					graphics.setColor(5592405);
					// The sweep starts at 90 degrees and covers the share of cooldown left: 360 *
					// remaining / (column 5 - cooldownReduction). For example, 1500 left of 3000
					// gives 180 degrees. The divisor must stay above zero.
					graphics.fillArc(4 + slot * 38, top + 18, 38, 38, 90, 360 * this.armyCooldowns[slot]
							/ (GameData.armyData[equippedSlots[slot]][5] - cooldownReduction));
					// The cooldown counts down by frameDelay each time the HUD is drawn, so
					// cooldown values use the same unit as frameDelay. It can go below zero, which
					// is why every check uses <= 0.
					this.armyCooldowns[slot] = (int) (this.armyCooldowns[slot] - frameDelay);
				}
			} else {
				graphics.drawImage(headNullImg, 4 + slot * 38, top + 18, 0);
			}
			graphics.drawImage(btkImg, 30 + slot * 38, top + 46, 0);
			drawNumber(graphics, num2Img, slot + 1, 33 + slot * 38, top + 49, 0);
		}
		for (int slot = 0; slot < 3; slot++) {
			graphics.drawImage(itemFrame0Img, screenWidth / 2 + 4 + slot * 38, top + 22, 0);
			if (itemSlots[slot][1] != 0) {
				// The item id picks a cell in a grid of 24 px cells, 10 per row. For example, id
				// 13 reads the cell at x 72, y 24.
				drawRegion(graphics, itemImg, screenWidth / 2 + 8 + slot * 38, top + 26, itemSlots[slot][0] % 10 * 24,
						itemSlots[slot][0] / 10 * 24, 24, 24);
			}
			graphics.drawImage(btkImg, screenWidth / 2 + 30 + slot * 38, top + 46, 0);
			// The item slots are labelled 7 to 9, after the army slots 1 to 3.
			drawNumber(graphics, num2Img, slot + 7, screenWidth / 2 + 33 + slot * 38, top + 49, 0);
		}
		// The coin sits half the gold number's width plus 20 px left of the screen centre.
		graphics.drawImage(coinImg, screenWidth / 2 - numberWidth(num1Img, gold) / 2 - 20,
				screenHeight - coinImg.getHeight() - 2, 0);
		drawNumber(graphics, num1Img, gold, screenWidth / 2, screenHeight - 2 - num1Img.getHeight(), 2);
		graphics.setColor(0);
		// These boxes are 54 x 20, while the pointer handlers accept touches 35 px wide and 40 px
		// tall in the same corners.
		graphics.drawRect(0, screenHeight - 20, 54, 20);
		graphics.setColor(0);
		graphics.drawRect(screenWidth - 54, screenHeight - 20, 54, 20);
		drawRegion(graphics, buttonTextImg, 8, screenHeight - 18, 0, 38, 38, 19);
		drawRegion(graphics, buttonTextImg, screenWidth - 8 - 38, screenHeight - 18, 0, 57, 38, 19);
	}

	// Picks a random living unit in [minX, maxX], then returns every unit within spread of it.
	public static Unit[] findTargetGroup(int side, int minX, int maxX, int spread) {
		// Only maxX is clamped to the field. minX is used as given.
		if (maxX > fieldWidth) {
			maxX = fieldWidth;
		}
		Vector found = new Vector<>();
		Vector units;
		// Side 0 selects firstSideUnits, and any other value selects secondSideUnits.
		if (side == 0) {
			units = firstSideUnits;
		} else {
			units = secondSideUnits;
		}
		for (int index = 0; index < units.size(); index++) {
			Unit unit;
			if ((unit = (Unit) units.elementAt(index)).x >= minX && unit.x <= maxX && unit.hp > 0) {
				found.addElement(unit);
			}
		}
		// No living unit in [minX, maxX] gives null, not an empty array as findUnitsInRange
		// returns, so callers must check for null.
		if (found.size() == 0) {
			return null;
		}
		// The unsigned shift clears the sign bit, so the modulo is never negative and the index
		// stays in [0, size). For example, a negative nextInt() becomes a large positive value
		// first.
		Unit target = (Unit) found.elementAt((random.nextInt() >>> 1) % found.size());
		if (spread == 0) {
			return new Unit[] { target };
		}
		int groupMinX = target.x - spread;
		int groupMaxX = target.x + spread;
		found.removeAllElements();
		// This pass checks only position, so the group can hold units with hp of 0 or less. The
		// target always qualifies, because its own x is inside the window.
		for (int index = 0; index < units.size(); index++) {
			Unit unit;
			if ((unit = (Unit) units.elementAt(index)).x >= groupMinX && unit.x <= groupMaxX) {
				found.addElement(unit);
			}
		}
		Unit[] result = new Unit[found.size()];
		for (int index = 0; index < found.size(); index++) {
			result[index] = (Unit) found.elementAt(index);
		}
		return result;
	}

	public static Unit[] findUnitsInRange(int side, int minX, int maxX) {
		if (maxX > fieldWidth) {
			maxX = fieldWidth;
		}
		Vector found = new Vector<>();
		Vector units;
		if (side == 0) {
			units = firstSideUnits;
		} else {
			units = secondSideUnits;
		}
		for (int index = 0; index < units.size(); index++) {
			Unit unit;
			if ((unit = (Unit) units.elementAt(index)).x >= minX && unit.x <= maxX && unit.hp > 0) {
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
		// There are six stages per world. For example, stage 7 uses world 1, and parts 0 and 1 are
		// loaded.
		int world = stage / 6;
		bgIndex = 0;
		for (int part = 0; part < 2; part++) {
			bgImages[part] = loadImage(new StringBuffer("/res/bg/bg").append(world).append("_").append(part)
					.append(".png").toString());
		}
	}

	private void loadEnemyImages(int[] enemyTypes) {
		if (enemyTypes == null) {
			return;
		}
		// New arrays drop the previous level's enemy graphics, and each type in the list is loaded
		// only once per call.
		enemyImgs = new Image[13];
		enemyAnims = new Animation[13];
		for (int index = 0; index < enemyTypes.length; index++) {
			if (enemyImgs[enemyTypes[index]] == null) {
				// type 4 shares the graphics of type 1
				if (enemyTypes[index] == 4) {
					enemyImgs[1] = loadImage("/res/enemy/1.png");
					enemyAnims[1] = new Animation();
					enemyAnims[1].load("/res/enemy/1.anim", enemyImgs[1]);
				} else {
					enemyImgs[enemyTypes[index]] = loadImage(
							new StringBuffer("/res/enemy/").append(enemyTypes[index]).append(".png").toString());
					enemyAnims[enemyTypes[index]] = new Animation();
					enemyAnims[enemyTypes[index]].load(
							new StringBuffer("/res/enemy/").append(enemyTypes[index]).append(".anim").toString(),
							enemyImgs[enemyTypes[index]]);
				}
			}
		}
		// last stage of each world has a boss
		if (level % 6 == 5) {
			if (level == 11) {
				enemyImgs[11] = loadImage("/res/enemy/11.png");
				enemyAnims[11] = new Animation();
				enemyAnims[11].load("/res/enemy/11.anim", enemyImgs[11]);
			} else {
				enemyImgs[9 + level / 6] = loadImage(
						new StringBuffer("/res/enemy/").append(9 + level / 6).append(".png").toString());
				enemyAnims[9 + level / 6] = new Animation();
				enemyAnims[9 + level / 6].load(
						new StringBuffer("/res/enemy/").append(9 + level / 6).append(".anim").toString(),
						enemyImgs[9 + level / 6]);
			}
		}
		// Only castle 0 is loaded.
		for (int index = 0; index <= 0; index++) {
			castleImgs[0] = loadImage(new StringBuffer("/res/enemy/castle_img").append(0).append(".png").toString());
			castleAnims[0] = new Animation();
			castleAnims[0].load(new StringBuffer("/res/enemy/castle_anm").append(0).append(".anim").toString(),
					castleImgs[0]);
			castles[0] = new AnimationPlayer();
			castles[0].animation = castleAnims[0];
		}
	}

	private void loadBulletImages(int[] enemyTypes, int[] armyTypes) {
		// The arrays are rebuilt with 15 entries on every call. Types not listed in a switch still
		// load bullet 0.
		bulletImgs = new Image[15];
		bulletAnims = new Animation[15];
		if (enemyTypes != null) {
			for (int index = 0; index < enemyTypes.length; index++) {
				int bullet = 0;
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
					bulletAnims[bullet] = new Animation();
					bulletAnims[bullet].load(new StringBuffer("/res/bullet/").append(bullet).append(".anim").toString(),
							bulletImgs[bullet]);
				}
			}
		}
		if (armyTypes != null) {
			for (int index = 0; index < armyTypes.length; index++) {
				int bullet = 0;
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
					bulletAnims[bullet] = new Animation();
					bulletAnims[bullet].load(new StringBuffer("/res/bullet/").append(bullet).append(".anim").toString(),
							bulletImgs[bullet]);
				}
			}
		}
		// Bullet 5 is loaded only on level 5.
		if (level == 5) {
			bulletImgs[5] = loadImage("/res/bullet/5.png");
			bulletAnims[5] = new Animation();
			bulletAnims[5].load("/res/bullet/5.anim", bulletImgs[5]);
		}
	}

	private void loadEffectImages() {
		effectAnims = new Animation[9];
		effectImgs = new Image[9];
		for (int slot = 0; slot < 3; slot++) {
			if (itemSlots[slot][1] != 0) {
				// Item ids 10 to 18 map to effects 0 to 8. For example, id 12 loads e2.
				int effect = itemSlots[slot][0] - 10;
				effectImgs[effect] = loadImage(
						new StringBuffer("/res/effect/e").append(effect).append(".png").toString());
				effectAnims[effect] = new Animation();
				effectAnims[effect].load(new StringBuffer("/res/effect/e").append(effect).append(".anim").toString(),
						effectImgs[effect]);
			}
		}
		// The shared effect and the frozen image are loaded once and kept across levels, while the
		// per-item effects are reset on each call.
		if (commonEffectImg == null) {
			commonEffectImg = loadImage("/res/effect/e.png");
			(commonEffectAnim = new Animation()).load("/res/effect/e.anim", commonEffectImg);
			frozenImg = loadImage("/res/effect/frozen_img.png");
		}
	}

	private void loadArmyImages(int[] armyTypes) {
		if (armyTypes == null) {
			return;
		}
		ghImg = loadImage("/res/army/gh.png");
		// The army arrays are rebuilt, but head images loaded earlier are kept. Negative types are
		// skipped.
		armyImgs = new Image[9];
		armyAnims = new Animation[9];
		for (int index = 0; index < armyTypes.length; index++) {
			if (armyTypes[index] >= 0 && armyImgs[armyTypes[index]] == null) {
				armyImgs[armyTypes[index]] = loadImage(
						new StringBuffer("/res/army/").append(armyTypes[index]).append(".png").toString());
				armyAnims[armyTypes[index]] = new Animation();
				armyAnims[armyTypes[index]].load(
						new StringBuffer("/res/army/").append(armyTypes[index]).append(".anim").toString(),
						armyImgs[armyTypes[index]]);
				armyHeadImgs[armyTypes[index]] = loadImage(
						new StringBuffer("/res/army/head0_").append(armyTypes[index]).append(".png").toString());
				armyHeadGrayImgs[armyTypes[index]] = loadImage(
						new StringBuffer("/res/army/head1_").append(armyTypes[index]).append(".png").toString());
			}
		}
	}

	// Loads the UI images belonging to the current loading step.
	private void loadUiImages() {
		// Each loading step loads one batch. Step 1 and steps above 9 load nothing here.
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
				mhImg = loadImage("/res/ui/mh.png");
				selMapUnlockBg = loadImage("/res/ui/selMap_unlock_bg.png");
				selMapLockedBg = loadImage("/res/ui/selMap_locked_bg.png");
				selMapBaseImg = loadImage("/res/ui/selMap_di.png");
				selMapSelImg = loadImage("/res/ui/selMap_sel.png");
				return;
			}
			if (loadStep == 4) {
				starSmallImg = loadImage("/res/ui/star_lit.png");
				starBigImg = loadImage("/res/ui/star_big.png");
				gangImg = loadImage("/res/ui/gang.png");
				selMapSelImg = loadImage("/res/ui/selMap_sel.png");
				return;
			}
			if (loadStep == 5) {
				for (int index = 0; index < 4; index++) {
					mapPreviewImgs[index] = loadImage(
							new StringBuffer("/res/ui/mappr").append(index).append(".png").toString());
				}
				stageImg = loadImage("/res/ui/guanka.png");
				arrowImg = loadImage("/res/ui/jt.png");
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
				selArmyAnimImg = loadImage("/res/ui/selArmy_anm.png");
				// Entry 0 is already 0, so the array lists all nine army types 0 to 8.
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
				armyDataTextImg = loadImage("/res/ui/army_data_zi.png");
				for (int index = 0; index < 4; index++) {
					armyDataBarImgs[index] = loadImage(
							new StringBuffer("/res/ui/army_data_bar").append(index).append(".png").toString());
				}
				return;
			}
			if (loadStep == 8) {
				armyDataBarBg = loadImage("/res/ui/army_data_bar_bg.png");
				armyDataBarWhiteImg = loadImage("/res/ui/army_data_bar_w.png");
				coinImg = loadImage("/res/ui/coin.png");
				itemFrame0Img = loadImage("/res/ui/item_k0.png");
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
		// on keyMode, and codes that match nothing fall through to the digit table below.
		switch (keyMode) {
		case 1:
			// Math.abs makes a negative key code and its positive form map to the same bits.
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
		// Codes 48 to 57 are the keypad digits 0 to 9, 35 is '#' and 42 is '*'. The second code in
		// each pair maps to the same bit.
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
		// A press is ignored while inputDelay runs.
		keyState |= mapKey(keyCode);
	}

	public final void keyReleased(int keyCode) {
		// A release is never blocked by inputDelay, so no bit stays set after a key goes up.
		int mask = mapKey(keyCode);
		keyState &= ~mask;
		keyHeldState &= ~mask;
	}

	private static void clearKeys() {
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
			// mapKey, so the bit it sets depends on keyMode.
			keyState = mapKey(6);
		}
		if (x < screenWidth && x > screenWidth - 35 && y > screenHeight - 40 && y < screenHeight) {
			keyState = mapKey(7);
		}
	}

	protected final void pointerReleased(int x, int y) {
		// Lifting the pointer clears every key state, including keys held on the keypad.
		clearKeys();
	}

	protected final void pointerPressed(int x, int y) {
		if (inputDelay > 0) {
			return;
		}
		if (x > 0 && x < 35 && y > screenHeight - 40 && y < screenHeight) {
			keyState = mapKey(6);
		}
		if (x < screenWidth && x > screenWidth - 35 && y > screenHeight - 40 && y < screenHeight) {
			keyState = mapKey(7);
		}
	}

	private static boolean isKeyDown(int mask) {
		// Unlike isKeyPressed, this still reports keys while a confirm or dialog is shown.
		if ((keyPressedState & mask) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isKeyPressed(int mask) {
		if (!confirmVisible && !dialogOpen) {
			if ((keyPressedState & mask) != 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	private static boolean isKeyHeld(int mask) {
		if (!confirmVisible && !dialogOpen) {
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
		// A repeat replaces the whole mask, which drops any other key held at the same time.
		keyState = mapKey(keyCode);
	}

	public GameCanvas() {
		setFullScreenMode(true);
		font.getHeight();
		loadRecord();
		// The state is set before the thread starts, so the first run sees -2.
		screenState = -2;
		new Thread(this).start();
	}

	public static void triggerEffect(int type) {
		// A new call restarts a running effect at tick 0 for four frames.
		effectActive = true;
		effectFrames = 4;
		effectTick = 0;
	}
}
