import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	private static int screenWidth = 240;
	private static int screenHeight = 320;

	public static int ammo=0;

	/**
	 * get bonus gold
	 */
	private static int goldBonus = 0;
	/**
	 * get bonus exp
	 */
	private static int expBonus = 0;

	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static Random random = new Random();

	public static long frameDelay = 50;

	public static int cellSize = 10;

	public static int cameraX = cellSize / 20;

	public static int bonus=0;
	public static int cameraY = GameCanvas.startY;

	private static boolean gameOver = false;
	private static boolean gameOver2 = false;

	static int baseHealth = 200;

	private static Vector enemies = new Vector();
	private static Vector rightEnemies = new Vector();
	private static Vector effectSprites = new Vector();
	private static Vector allSprites = new Vector();

	private static long gold = 200L;
	private static long bonusTime;

	private static int[][] buttonRects = new int[5][2];
	static int[] stats = new int[9];

	private static int limitLeft = 4000, limitRight = 0;
	
	public static int score = 0;
	
	/**
	 * game level
	 */
	private static int level = 0;
	
	private static int costDiscount = 0;

	private Vector messages = new Vector();
	private static int[] equippedSlots = {-1, -1, -1};

	public static int maxMana = 100;
	public static int playerHealth = 100;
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
	private static int panelWidth = 80;
	private static int cooldownBase = 0;

	private static AnimationPlayer hero;
	private Image confirmImage;
	private Sprite confirmSprite;

	static int scrollOrigin = 0;

	private int animDelay = 0;
	/**
	 * level-up animation is playing
	 */
	private boolean isDirty = false;
	
	
	private AnimationPlayer hoveredUnit;
	
	
	/**
	 * flash display
	 */
	private int flashFrame = 0;
	
	/**
	 * boss event phase
	 */
	private int bossPhase = 0;

	
	
	private AnimationPlayer[] bossActors = new AnimationPlayer[2];
	
	/**
	 * boss add unit vector
	 */
	private Vector bossWave = new Vector();

	private int[] bulletCooldowns = new int[3];
	


	private static Image[] bgImages = new Image[3];
	private Image flashImage;
	
	public static Sprite[] animDefs = new Sprite[13];

	private static int idleTicks2 = 0;

	private static int lastKey = -1;

	private static int menuIndex2;

	private static boolean autoPlay;
	private static int castSlot;
	private static int castLane;
	private boolean attacking;

	private void drawMenu(Graphics g) {
		int y1 = screenHeight / 2 - 90 - 2;
		g.setColor(0x6C5747);

		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFE19E);
		// Every row is aligned by the width of the first label, and rows are 36 px apart.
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
			if (animDelay == i) {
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
			animDelay--;
		if (isKeyDownEnabled(2304))
			animDelay++;
		// The selection wraps around the five entries.
		if (animDelay < 0)
			animDelay = 4;
		if (animDelay >= 5)
			animDelay = 0;
		if (animDelay == 1) {
			if (lastKey == 1) {
				changeScreen(15);
			}
		}
		if (isKeyDownEnabled(49184)) {
			switch (animDelay) {
			case 0:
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
				changeScreen(16);
				break;
			}
		}
	}

	/**
	 * Re-entering the current state is ignored so its animation is not restarted. States 0 and 1
	 * can be left at any time. Any other state switches only after the hero animation has played
	 * to its end.
	 */
	public static void setScreen(int newState) {
		if (menuIndex2 == newState) {
			return;
		}
		switch (menuIndex2) {
		case 0:
		case 1:
			menuIndex2 = newState;
			hero.start(newState);
			break;
		default:
			if (hero.isAtEnd()) {
				menuIndex2 = newState;
				hero.start(newState);
			}
		}
	}

	
	private void updateGame(Graphics g) {
		// hero position from its fixed-point value
		cameraX = cellSize / 20;

		
		cameraY = 0;
		if (playerHealth <= 0) {
			gameOver2 = true;
		} else {
			
			
			if (!isDirty) {
				// Experience needed for the next level is 3L² + 2L. For example, level 2 needs 16.
				if(bonusTime >= (level * level * 3 + 2 * level) ){
					isDirty = true;
				}
			}
			// recup army
			
			if (energyRaw < armyBarMax * 40) {
				energyRaw += energyRate;
			}
			if (currentStage < dataBarMax * 40) {
				currentStage += manaRate;
			}
			// Energy and mana are kept scaled by 40, and the bars show the whole part. At
			// energyRate 2 that is 20 frames per bar point, which is one point a second at 50 ms
			// frames. The raw value stops growing at armyBarMax * 40 = 16000.
			armyBarValue = energyRaw / 40;//nguyen lieu
			dataBarValue = currentStage / 40;
			
			// Healing happens every 1000 ms of frame time, which is every 20 frames at 50 ms.
			// Resetting to 0 drops any remainder, but 50 divides 1000 evenly, so none is lost.
			regenTimer += frameDelay;
			if (regenTimer >= 1000) {
				regenTimer = 0;
				playerHealth += hpRegen;
				if (playerHealth > maxMana)
					playerHealth = maxMana;
				// heal back
				
				Unit[] actors;
				// Units within 64 px on either side of the hero are healed too, up to each unit's
				// own maxHp. A null result means nothing is healed.
				if ((actors = collectUnitsInRange(1, cameraX - 64, cameraX + 64)) != null) {
					for (int i = 0; i < actors.length; i++) {
						actors[i].hp += moveDirX;
						if (actors[i].hp > actors[i].maxHp)
							actors[i].hp = actors[i].maxHp;
					}
				}
			}

			if (armyBarValue > armyBarMax)
				armyBarValue = armyBarMax;
			if (dataBarValue > dataBarMax)
				dataBarValue = dataBarMax;
			if (hero.isAtEnd())
				setScreen(0);
			// These are the same masks that put the hero into state 1 below. When neither is held,
			// the hero drops back to state 0.
			if (menuIndex2 == 1 && (idleTicks2 & 0x1010) == 0 && (idleTicks2 & 0x2040) == 0) {
				setScreen(0);
			}
			
			// add monster
			if (autoPlay && menuIndex2 == 2) {
				int frame = hero.getFrame();
				if (frame == 4) {
					autoPlay = false;
					// The summon cost is only charged here, when the hero animation reaches frame
					// 4, not when the button is pressed. It is charged in raw units, so a cost of
					// 50 at no discount removes 2000. The row is shifted back by 10 because the
					// summon buttons pass their itemStats row minus 10.
					energyRaw -= GameData.itemStats[castSlot + 10][4] * (100 - costDiscount) * 40 / 100;
					messages.addElement(new Stage(castSlot, castLane) );
					  
				}
			}
			attacking=false;
			if (isKeyJustPressed(8256))
			{
				setScreen(1);
			}
			if (isKeyJustPressed(4112))
			{
				setScreen(1);
				if (menuIndex2 == 1)
					attacking = true;
			}
			if (isKeyDownEnabled(2) && equippedSlots[0] != -1)//mp
			{
				if (dataBarValue >= GameData.characterStats[equippedSlots[0]][12]) {
					if (bulletCooldowns[0] == 0) {
						// Mana is spent in raw units (cost * 40), and the slot is then blocked by
						// its own cooldown reduced by cooldownBase.
						currentStage -= GameData.characterStats[equippedSlots[0]][12] * 40;
						spawnBackUnit(equippedSlots[0]);
						bulletCooldowns[0] = GameData.characterStats[equippedSlots[0]][5] - cooldownBase;
					}
				}
				
			}
			if (isKeyDownEnabled(4) && equippedSlots[1] != -1)//mp
			{
				if (dataBarValue >= GameData.characterStats[equippedSlots[1]][12]) {
					if (bulletCooldowns[1] == 0) {
						currentStage -= GameData.characterStats[equippedSlots[1]][12] * 40;
						spawnBackUnit(equippedSlots[1]);
						bulletCooldowns[1] = GameData.characterStats[equippedSlots[1]][5] - cooldownBase;
					}
				}
				
			}
			if (isKeyDownEnabled(8) && equippedSlots[2] != -1)//mp
			{
				if (dataBarValue >= GameData.characterStats[equippedSlots[2]][12]) {
					if (bulletCooldowns[2] == 0) {
						currentStage -= GameData.characterStats[equippedSlots[2]][12] * 40;
						spawnBackUnit(equippedSlots[2]);
						bulletCooldowns[2] = GameData.characterStats[equippedSlots[2]][5] - cooldownBase;
					}
				}
				
			}		
			// summon units
			int i = 0;
			if (isKeyDownEnabled(128))
			{
				// Affordability is checked in bar units with the discount applied, and nothing is
				// deducted yet. The deduction happens later, in raw units, once the summon
				// animation reaches its cast frame.
				int cost = GameData.itemStats[buttonRects[0][0]][4] * (100 - costDiscount) / 100;
				if (buttonRects[0][1] != 0 && armyBarValue >= cost) {
					setScreen(2);
					setPendingEvent(buttonRects[0][0] - 10, buttonRects[0][1]);
				}
			}
			if (isKeyDownEnabled(256))
			{
				int cost = GameData.itemStats[buttonRects[1][0]][4] * (100 - costDiscount) / 100;
				if (buttonRects[1][1] != 0 && armyBarValue >= cost) {
					setScreen(2);
					setPendingEvent(buttonRects[1][0] - 10, buttonRects[1][1]);
				}
			}
			if (isKeyDownEnabled(512))
			{
				int cost = GameData.itemStats[buttonRects[2][0]][4] * (100 - costDiscount) / 100;
				if (buttonRects[2][1] != 0 && armyBarValue >= cost) {
					setScreen(2);
					setPendingEvent(buttonRects[2][0] - 10, buttonRects[2][1]);
				}
			}
			int screen;
			switch (screen = menuIndex2) {
			case 1:
				// The hero position is stored scaled by 20 and moves by panelWidth each frame. It
				// is clamped to 400 .. dropSpeed * 20 - 1200, which is 10800 at the default 600,
				// so the screen x stays within 20..540.
				cellSize += (attacking ? (-panelWidth) : panelWidth);
				if (cellSize <= 400)
					cellSize = 400;
				if (cellSize >= dropSpeed * 20 - 1200) {
					cellSize = dropSpeed * 20 - 1200;
				}
				break;
			case 2:
				break;
			default:
				break;
			}
		}
		if (isDirty) {
			if (hoveredUnit == null) {
				
				confirmImage = loadImage("/res/lvup_img.png");
				confirmSprite = new Sprite();
				confirmSprite.load("/res/lvup_anm.anim", confirmImage);
				hoveredUnit = new AnimationPlayer();
				hoveredUnit.animation = confirmSprite;

			}
			hoveredUnit.draw(g, cameraX - bgIndex, cameraY + baseHealth, false, false);
			hoveredUnit.advance();
			
			// On reaching the end of the level-up animation, experience restarts from 0. Levels up
			// to 56 open screen 25, and later levels call advanceLevel.
			if (hoveredUnit.isAtEnd()) {
				 
				level++;
				bonusTime = 0;
				//upgrade
				if(level<=56)
					changeScreen(25);
				else 
					advanceLevel();
				TextPager.reset();
				isDirty = false;
				hoveredUnit = null;
				confirmSprite = null;
				confirmImage = null;

			}
		}
		
		hero.draw(g, cameraX - bgIndex, cameraY + baseHealth, attacking, false);
		// Once the player is dead, the hero animation is frozen on its current frame.
		if(!gameOver2)
			hero.advance();
		
		g.setColor(0);
		g.fillRect(cameraX - 30 - bgIndex, cameraY - 100 + baseHealth, 60, 8);
		g.setColor(0xFF3333);
		// The health bar is 58 px wide at full health. For example, 50 out of 100 draws 29 px.
		g.fillRect(cameraX - 29 - bgIndex, cameraY - 99 + baseHealth, playerHealth*58/maxMana, 3);
		g.setColor(0xFF0000);
		g.fillRect(cameraX - 29 - bgIndex, cameraY - 96 + baseHealth, playerHealth*58/maxMana, 3);
	}
	
	private void updateFrontSprites(Graphics g) {
		for (int i = 0; i < enemies.size(); i++) {
			Unit actor;
			(actor = (Unit) enemies.elementAt(i)).draw(g);
			// Team 0 units whose kind is not 99 just leave effectSprites. Everything else pays
			// gold and experience, each raised by its bonus percent. For example, a reward of 10
			// at goldBonus 20 gives 12. Kinds outside weaponStats pay nothing.
			if (actor.finished) {
				int actorKind = actor.kind;
				if (actor.team == 0 && actorKind != 99)
					effectSprites.removeElement(actor);
				else {
					// energy for earn money + exp
					if (actorKind < GameData.weaponStats.length) {
						int reward = GameData.weaponStats[actorKind][5];
						gold += reward * (100 + goldBonus) / 100;
						bonusTime += GameData.weaponStats[actorKind][4] * (100 + expBonus) / 100;
					}
					allSprites.removeElement(actor);
				}
				enemies.removeElement(actor);
				// This steps back after a removal so the element that shifted into slot i is not
				// skipped.
				i--;
			}
		}
	}

	private void updateBackSprites(Graphics g) {
		for (int i = 0; i < rightEnemies.size(); i++) {
			Unit actor;
			(actor = (Unit) rightEnemies.elementAt(i)).draw(g);
			if (actor.finished) {
				int actorKind = actor.kind;
				if (actor.team == 0 && actorKind != 99)
					effectSprites.removeElement(actor);
				else {
					// energy for earn money
					if (actorKind < GameData.weaponStats.length) {
						int reward = GameData.weaponStats[actorKind][5];
						gold += reward * (100 + goldBonus) / 100;
						bonusTime += GameData.weaponStats[actorKind][4] * (100 + expBonus) / 100;
					}
					allSprites.removeElement(actor);
				}
				rightEnemies.removeElement(actor);
				i--;
			}
			// This check runs once for every element of rightEnemies. Once any boss unit is
			// finished, all enemies are marked finished and the game ends.
			if (bossWave.size() > 0) {
				for (int j = 0; j < bossWave.size(); j++) {
					Unit element;
					if ((element = (Unit) bossWave.elementAt(j)).finished) {
						bossWave.removeAllElements();
						for (int l = 0; l < allSprites.size(); l++)
							((Unit) allSprites.elementAt(l)).finished = true;
						gameOver = true;
					}
				}
			}
		}
	}

	/**
	 * The list is kept sorted by posY in ascending order. A new sprite goes before the first one
	 * at the same or a greater posY, so lower sprites draw later.
	 */
	private static void addFrontSprite(Unit sprite) {
		if (enemies.size() == 0) {
			enemies.addElement(sprite);
			return;
		}
		for (int i = 0; i < enemies.size(); i++) {
			Unit actor;
			if ((actor = (Unit) enemies.elementAt(i)).posY >= sprite.posY) {
				enemies.insertElementAt(sprite, i);
				return;
			}
		}
		enemies.addElement(sprite);
	}

	private static void addBackSprite(Unit sprite) {
		if (rightEnemies.size() == 0) {
			rightEnemies.addElement(sprite);
			return;
		}
		for (int i = 0; i < rightEnemies.size(); i++) {
			Unit actor;
			if ((actor = (Unit) rightEnemies.elementAt(i)).posY >= sprite.posY) {
				rightEnemies.insertElementAt(sprite, i);
				return;
			}
		}
		rightEnemies.addElement(sprite);
	}

	private void spawnBackUnit(int weapon) {
		Unit sprite = new Unit(0, weapon);
		// Sprites above cameraY go to the front list and the rest go to the back list.
		if (sprite.posY < cameraY)
			addFrontSprite(sprite);
		else
			addBackSprite(sprite);
		effectSprites.addElement(sprite);
	}

	private void spawnFrontUnit(int unitType) {
		// Unit type 4 is spawned as type 1.
		if (unitType == 4)
			unitType = 1;
		Unit actor = new Unit(1, unitType);
		allSprites.addElement(actor);
		if (actor.posY < cameraY)
			addFrontSprite(actor);
		else
			addBackSprite(actor);
	}

	private static void drawBackground(Graphics g) {
		int tileWidth = bgImages[0].getWidth();
		int tileHeight = bgImages[0].getHeight();

		// Tiles run from one tile left of 0 up to dropSpeed, and any tile fully outside the screen
		// is skipped.
		for (int x = -1; x <= dropSpeed / tileWidth; x++) {
			if (x * tileWidth - bgIndex < screenWidth && x * tileWidth + tileWidth - bgIndex > 0)
				g.drawImage(bgImages[0], x * tileWidth - bgIndex, screenHeight - 80 - tileHeight, 0);
		}
		tileWidth = bgImages[1].getWidth();
		tileHeight = bgImages[1].getHeight();

		
		int strip2Y = 0;
		// The top strip's y offset depends on score / 6: 1 gives 32, 2 gives 5, 3 gives 20, and
		// anything else gives 0.
		if (score / 6 == 1)
			strip2Y = 32;
		if (score / 6 == 2)
			strip2Y = 5;
		else if (score / 6 == 3)
			strip2Y = 20;
		for (int x = -1; x <= dropSpeed / tileWidth; x++) {
			if (x * tileWidth - bgIndex < screenWidth && x * tileWidth + tileWidth - bgIndex > 0)
				g.drawImage(bgImages[1], x * tileWidth - bgIndex, strip2Y + 0 + 10, 0);
		}

	}

	private void drawFlashEffect(Graphics g) {
		// The frame counter cycles through 0..5.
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
		Image frameImage = flashSprite;
		g.drawImage(flashSprite, cameraX - flashSprite.getWidth() - bgIndex, cameraY - flashSprite.getHeight() / 2 + baseHealth, 0);
		// draw effect
		drawRegionCentered(g, frameImage, cameraX - bgIndex, cameraY - flashSprite.getHeight() / 2 + baseHealth, 0, 0,
				frameImage.getWidth(), frameImage.getHeight(), 2);
	}

	static int bgIndex;
	static int dropSpeed = 600;

	static int baseX = 100;
	public static int baseY = 100;

	private static int blinkTimer = 0;

	public static void startBlink() {
		blinkTimer = 4;
	}

	/**
	 * update at boss finish
	 */
	private void updateBoss(Graphics g) {
		// blinkTimer % 2 shifts the boss sprite by 1 px on alternate frames, for the 4 frames set
		// by startBlink. The countdown pauses in phase 2.
		if (blinkTimer != 0 && bossPhase != 2)
			blinkTimer--;
		switch (bossPhase) {
		case 0:
			// Phase 1 starts when baseY falls to half of baseX, which is 50 at the defaults, and
			// sends 10 units picked from the current score's list. Shifting right by one makes the
			// random value non-negative, so the modulo is a valid index.
			if (baseY <= baseX/2 ) {
				bossPhase = 1;
				bossActors[0].start(1);
				for (int i = 0; i < 10; i++) {
					spawnFrontUnit(GameData.levelRequirements[score][(random.nextInt() >>> 1) % GameData.levelRequirements[score].length]);
				}
			}
			break;
		case 1:
			// When baseY reaches 0, every enemy is finished. Only a score that gives 5 in score %
			// 6 spawns a boss; otherwise the game ends at once.
			if (baseY <= 0) {
				bossPhase = 2;
				bossActors[0].start(2);
				bossActors[0].stopLooping(false);
				for (int i = 0; i < allSprites.size(); i++) {
					limitLeft = 4000;limitRight = 4000;
					((Unit) allSprites.elementAt(i)).finished = true;
				}
				// create boss
				 if (score % 6 != 5)
					gameOver = true;
				 else {
					 // The comparison binds tighter than the conditional, so this reads (9 + score
					 // / 6 == 10) ? 11 : (9 + score / 6). For example, score 5 gives kind 9, while
					 // score 11 gives 10 and is remapped to 11.
					 Unit boss = new Unit(1, 9 + score / 6 == 10 ? 11 : (9 + score / 6));		
					 boss.posY = cameraY;
					 allSprites.addElement(boss);
					 addBackSprite(boss);
					 bossWave.addElement(boss);
				 }
			}
			break;
		case 2:
			break;
		}

		bossActors[0].draw(g, dropSpeed + blinkTimer % 2 - bgIndex + 60, baseHealth, false, false);
		bossActors[0].advance();

	}

}
