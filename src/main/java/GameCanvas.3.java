import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
  extends Canvas
  implements Runnable
{
	private static int screenWidth = 240;
	private static int screenHeight = 320;
	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	
	static Random r;
	
	static 
	{
		r = new Random();
	}
	
	public static long frameDelay = 50L;
	public static int cellSize = 10;
	public static int cameraY = lives;
	
	private static boolean gameOver = false;
	private static boolean gameOver2 = false;
	private boolean battleActive = false;
	
	private int dialogX = 220;
	private int dialogY = 100;
	
	static int baseHealth = 200;
	
	private static Vector allSprites = new Vector();
	
	public static int score;
	private static long gold = 200L;
	
	static int[] skillLevels = new int[9];
	private static int[] achievements = new int[24];
	private static int medalCount;

	private long animStart = 0L;
	private int animFrame2;
	private int offsetY = -30;
	
	private static int limitLeft = 4000;
	private static int limitRight = 0;
	
	private boolean[] keyHeld = new boolean[24];
	private int maxAvailableSlot;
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
	private Image armyDataZiImg; // bieu tuong tung cot 
	private Image[] armyDataBarImgs = new Image[4]; // 4 thanh stats
  
	private Image armyDataBarBg; // ho trong thanh cot stat
	private Image armyDataBarWImg; // cot stat duoc upgrade
	private int animFrame;
	
	private static int[] equippedSlots = { -1, -1, -1 };
	
	private int comboCount = 0; // so thu tu combo vu khi
	private int dragIndex = 0;
	private int equipMode = 0;
	
	private boolean[] skillReady = new boolean[9];
	private int idleTicks = 0;
	private Image coinImg;
	public static int playerHealth = 100;
	
	public static int currentStage = 0;
	public static int ammo = 0;
	
	private int bgOffsetX = 0;
	private Image arrowImage3;
	private Image dialogImage;
	private boolean isDirty = false;
	
	static int frameCounter = 0;
	
	public static int baseY = 100;
	
	private Vector bossWave = new Vector();
	
	private static boolean confirmVisible = false;
	private static boolean dialogOpen = false;
	private static int lastKey = -1;
	
	private AnimationPlayer[] players;
	
	public static Sprite[] armyAnims = new Sprite[9];

	// hiệu ứng chuyển màn khi kết thúc màn chơi, đồng thời tính huy chương theo thời gian
	private void drawLevelEndWipe(Graphics graphics)
	{
		// Runs only while a level-end wipe is pending and the canvas is not marked dirty. offsetY
		// starts at -30 and rises by one per frame, so nothing is drawn for the first 30 frames.
		if (gameOver && !this.isDirty) 
		{ 
				this.offsetY++;
				if (this.offsetY >= 0)
				{
					graphics.setColor(0);
					// Eleven stripes start at i * screenWidth / 10 (0, 24, ... 240 at width 240).
					// Each grows to offsetY pixels wide, so together they black out the screen.
					for (int i = 0; i <= 10; i++) 
					{
						// width: màn hình chia 10 phần, sau đó offset tiếp
						graphics.fillRect(0 + i * screenWidth / 10, 0, this.offsetY, screenHeight);
					}
					// The wipe is complete once each stripe is a tenth of the screen wide. At
					// width 240 that is offsetY 24, about 54 frames after the reset to -30.
					if (this.offsetY >= screenWidth / 10)
					{
						// Medal tiers come from animStart / 1000. A result of 90 or less earns 3,
						// 91 to 150 earns 2, and anything higher earns 1. For example, 120000
						// gives 120, which earns 2 medals.
						this.animFrame2 = ((int)(this.animStart / 1000L));
						
						if (this.animFrame2 <= 90) 
						{
							medalCount = 3;
						} 
						else if (this.animFrame2 <= 150)
						{
							medalCount = 2;
						} 
						else 
						{
							medalCount = 1;
						}
						// score is the level index here. The stored medal count only ever goes up,
						// so replaying a level never lowers its best result.
						if (medalCount > achievements[score]) 
						{
							achievements[score] = medalCount;
						}
						// Reset offsetY and clear the flag before leaving, so the next wipe starts
						// from the same 30-frame delay.
						this.offsetY = -30;
						gameOver = false;
						saveRecord(this.bgOffsetX);
						changeScreen(14);
					}
				}
		}
	}
  
  private void drawWipeScreen(Graphics graphics)
  {
    if (gameOver2)
    {
      // offsetY starts at -30 here too. fillRect draws nothing while the width is zero or less, so
      // the stripes only appear once it turns positive.
      this.offsetY += 1;
      graphics.setColor(4473924);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      for (int i = 0; i <= 10; i++) {
        graphics.fillRect(0 + i * screenWidth / 10, 0, this.offsetY, screenHeight);
      }
      // The game keeps updating and drawing during this wipe, after the stripes are drawn.
      updateGame(graphics);
      if (this.offsetY >= screenWidth / 10)
      {
        gameOver2 = false;
        this.offsetY = -30;
        saveRecord(this.bgOffsetX);
        changeScreen(15);
      }
    }
    System.gc();
  }
  

  private void updateSpawns()
  {
	  // Once baseY has dropped to zero and no boss wave is queued, every sprite is flagged
	  // finished and no more units spawn.
	  if (baseY <= 0 && this.bossWave.size() <= 0)
	  {
	      for (int i = 0; i < allSprites.size(); i++) {
	    	  ((Unit)allSprites.elementAt(i)).finished = true;
	      }
	      return;
	  }
	  else
	  {
	      // limitRight counts down by frameDelay every update. When it runs out, one unit spawns
	      // and the timer resets.
	      if ((limitRight = (int)(limitRight - frameDelay)) <= 0) 
	      {
	    	  // nextInt() % 500 can be negative, so the next gap falls between 3501 and 4499.
	    	  limitRight = limitLeft = 4000 + r.nextInt() % 500;
	          // The unsigned shift keeps the random value non-negative, so the index always stays
	          // inside this level's list.
	          spawnFrontUnit(GameData.levelRequirements[score][(r.nextInt() >>> 1) % GameData.levelRequirements[score].length]);
	      }
	  }
  }
  
  private void updateUnlocked()
  {
    // Slot 0 is always unlocked at least at level 1. Every slot with a level above zero is marked
    // ready.
    if (skillLevels[0] == 0) {
      skillLevels[0] = 1;
    }
    for (int i = 0; i < 9; i++) {
      if (skillLevels[i] > 0) {
        this.skillReady[i] = true;
      } else {
        this.skillReady[i] = false;
      }
    }
  }
  
  private void updateAvailableSlots()
  {
    // Level slot 0 is always open. Slot i opens once level i-1 holds at least one medal.
    // maxAvailableSlot ends on the highest open slot and is left unchanged if only slot 0 is open.
    this.keyHeld[0] = true;
    for (int i = 1; i < 24; i++) {
      if (achievements[(i - 1)] != 0)
      {
        this.keyHeld[i] = true;
        this.maxAvailableSlot = i;
      }
      else
      {
        this.keyHeld[i] = false;
      }
    }
  }
  
  private static void setPendingEvent(int slot, int lane)
  {
    // Records a cast to be handled later. autoPlay stays true until something else clears it.
    autoPlay = true;
    castSlot = slot;
    castLane = lane;
  }
  

  private void drawEffects(Graphics graphics)
  {
    for (int i = 0; i < this.messages.size(); i++)
    {
      Stage effect;
      (effect = (Stage)this.messages.elementAt(i)).render(graphics);
      if (effect.finished)
      {
        this.messages.removeElement(effect);
        // Step back after a removal, so the element that shifted into index i is not skipped.
        i--;
      }
    }
  }
  

  private void drawLoadoutScreen(Graphics graphics)
  {
    // One player per army animation, built once on first draw. The index matches the skill slot.
    if (this.players == null)
    {
      this.players = new AnimationPlayer[9];
      for (int i = 0; i < 9; i++)
      {
    	  this.players[i] = new AnimationPlayer();
        AnimationPlayer player = this.players[i];
        Sprite anim = armyAnims[i];
        player.animation = anim;
        this.players[i].start(1);
      }
    }
    int x_pos = 8;
    int equip_y_pos = 34; // vị trí dọc lắp vũ khí
    int army_frame_height = 76;
    this.animFrame += 1;
    // animFrame cycles 0 to 3 and picks which 44-pixel frame of the selection arrow is shown.
    if (this.animFrame == 4) {
      this.animFrame = 0;
    }
    graphics.setColor(7100231);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(5253653);
    graphics.fillRoundRect(x_pos, equip_y_pos, 72, army_frame_height, 4, 4);
    graphics.setColor(16776143);
    graphics.fillRoundRect(x_pos + 1, equip_y_pos + 1, 70, army_frame_height - 2, 4, 4);
    // Clip to the frame interior so the walking unit does not draw outside the portrait box.
    graphics.setClip(x_pos + 1, equip_y_pos + 1, 70, army_frame_height - 2);
    
    if (this.equipMode == 0)
    {
      if (equippedSlots[this.comboCount] >= 0)
      {
        this.players[equippedSlots[this.comboCount]].draw(graphics, x_pos + 37, equip_y_pos + 71, false, false);
        this.players[equippedSlots[this.comboCount]].advance();
      }
    }
    else
    {
      this.players[dragIndex].draw(graphics, x_pos + 37, equip_y_pos + 71, false, false);
      this.players[dragIndex].advance();
    }
    
    int bar_x = 82;
    int bar_y = 37; // vị trí dọc của nhóm thanh statss
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int[] DPS_AOE_HP_HS = new int[4];
    int[] armyDataBarImgWs = { 440, 1200, 20, 20 };
    for (int barRow = 0; barRow < 4; barRow++)
    {
      int slot = -1;
      int icon_width = 28;
      int icon_height = 15;
      drawImageClipped(graphics, armyDataZiImg, x_pos + 82, equip_y_pos + 4 + (barRow << 4), 0, barRow * icon_height, icon_width, icon_height);
      graphics.drawImage(armyDataBarBg, x_pos + 112, equip_y_pos + 4 + (barRow << 4), Graphics.TOP | Graphics.LEFT);
      if (this.equipMode == 0)
      {
        if (equippedSlots[this.comboCount] != -1) {
          slot = equippedSlots[this.comboCount];
        }
      }
      else {
        slot = dragIndex;
      }
      if (slot != -1)
      {
        // Stats grow linearly with level. Level 1 uses the base columns, and each extra level adds
        // one step from columns 11 and 10.
        DPS_AOE_HP_HS[0] = (GameData.characterStats[slot][2] + (skillLevels[slot] - 1) * GameData.characterStats[slot][11]);
        DPS_AOE_HP_HS[1] = (GameData.characterStats[slot][1] + (skillLevels[slot] - 1) * GameData.characterStats[slot][10]);
        DPS_AOE_HP_HS[2] = (GameData.characterStats[slot][3]);
        // Bar 3 is 20000 / column 4, so that column must not be zero.
        DPS_AOE_HP_HS[3] = (20000 / GameData.characterStats[slot][4]);
        // The bar is revealed by clipping its image to image width * value / cap. The caps are
        // 440, 1200, 20 and 20. A value of 220 on bar 0 shows half the image.
        graphics.setClip(bar_x + 41, bar_y + 4 + (barRow << 4), armyDataBarImgs[barRow].getWidth() * DPS_AOE_HP_HS[barRow] / armyDataBarImgWs[barRow], 40);
        graphics.drawImage(armyDataBarImgs[barRow], bar_x + 41, bar_y + 4 + (barRow << 4), Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
      }
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.drawImage(this.coinIcon, x_pos + 82, screenHeight - 25 - this.coinIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.backButton, x_pos + 70, screenHeight - 25 - this.backButton.getHeight(), Graphics.TOP | Graphics.LEFT);
    drawRegionCentered(graphics, this.backButton, screenWidth - x_pos - this.backButton.getWidth(), screenHeight - 25 - this.backButton.getHeight(), 0, 0, this.backButton.getWidth(), this.backButton.getHeight(), 2);
    graphics.setColor(0x555555);
    graphics.fillRoundRect(x_pos, equip_y_pos + army_frame_height + 3, screenWidth - (x_pos * 2), 50, 4, 4);
    graphics.setColor(0xEEEEEE);
    graphics.fillRoundRect(x_pos + 1, equip_y_pos + army_frame_height + 4, screenWidth - (x_pos * 2) - 2, 48, 4, 4);
    graphics.setColor(0x000000);
    graphics.fillRect(x_pos + 2, equip_y_pos + army_frame_height + 5, screenWidth - (x_pos * 2) - 4, 46);
    
    String ability_desc;
    if (this.equipMode == 0)
    {
      if (equippedSlots[this.comboCount] == -1) {
        ability_desc = "Nh\u1ea5n phi\u0301m [5] \u0111\u1ec3 ch\u1ecdn v\u0169 kh\u00ed";
      } else {
        ability_desc = GameData.characterProfiles[equippedSlots[this.comboCount]];
      }
    }
    else {
      ability_desc = GameData.characterProfiles[dragIndex];
    }
    // The description is hidden while a confirm popup or dialog is on screen.
    if ((!confirmVisible) && (!dialogOpen)) {
      TextPager.drawScrolling(graphics, ability_desc, x_pos + 8, equip_y_pos + army_frame_height + 7, screenWidth - 32, 42, 16777215, 2, -1);
    }
    for (int i = 0; i < 3; i++)
    {
      int iconX = x_pos + 12;
      int iconY = equip_y_pos + army_frame_height + 55 + i * this.cloudImage.getHeight();
      graphics.drawImage(this.cloudImage, iconX, iconY, Graphics.TOP | Graphics.LEFT);
      if (equippedSlots[i] != -1)
      {
        graphics.drawImage(this.digitImages[equippedSlots[i]], iconX + 3, iconY + 3, Graphics.TOP | Graphics.LEFT);
      }
      if ((i == this.comboCount) && (this.equipMode == 0)) {
        drawImageClipped(graphics, this.arrowImage, iconX, iconY, this.animFrame * 44, 0, 44, 44);
      }
    }
    for (int i = 0; i < 9; i++)
    {
      int gridX = x_pos + 87 + i % 3 * 40;
      int gridY = equip_y_pos + army_frame_height + 55 + i / 3 * 40;
      graphics.drawImage(this.skillReady[i] ? this.digitImages[i] : this.digitImagesBig[i], gridX, gridY, Graphics.TOP | Graphics.LEFT);
      if ((i == dragIndex) && (this.equipMode == 1)) {
        drawImageClipped(graphics, this.arrowImage, gridX - 3, gridY - 3, this.animFrame * 44, 0, 44, 44);
      }
    }
    graphics.setColor(0);
    graphics.fillRect(0, screenHeight - 20, 54, 20);
    graphics.setColor(0);
    graphics.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
    graphics.drawImage(this.coinImg, screenWidth / 2 - numberWidth(this.dialogImage, gold) / 2 - 20, screenHeight - this.coinImg.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    drawLongNumber(graphics, this.dialogImage, gold, screenWidth / 2, screenHeight - 2 - this.dialogImage.getHeight(), 2);
    if (this.equipMode == 0)
    {
      drawImageClipped(graphics, this.arrowImage3, x_pos, screenHeight - 18, 0, 114, 38, 19);
      drawImageClipped(graphics, this.arrowImage3, screenWidth - x_pos - 38, screenHeight - 18, 0, 95, 38, 19);
      return;
    }
    drawImageClipped(graphics, this.arrowImage3, x_pos, screenHeight - 18, 0, 0, 38, 19);
    drawImageClipped(graphics, this.arrowImage3, screenWidth - x_pos - 38, screenHeight - 18, 0, 19, 38, 19);
  }
  
  private void handleLoadoutInput()
  {
    if (this.equipMode == 0)
    {
      // Key codes are bit masks of several keys accepted for the same action.
      if (isKeyDownEnabled(16416))
      {
        TextPager.reset();
        this.equipMode = 1;
      }
      if (isKeyDownEnabled(1028) && this.comboCount > 0)
      {
        this.comboCount -= 1;
        TextPager.reset();
      }
      if (isKeyDownEnabled(2304) && this.comboCount < 2)
      {
        this.comboCount += 1;
        TextPager.reset();
      }
      if (isKeyDownEnabled(32768))
      {
        TextPager.reset();
        // Starting requires at least one equipped slot. -1 marks an empty slot.
        int i = 0;
        for (int j = 0; j < 3; j++) {
          if (equippedSlots[j] != -1) i = 1;
        }
        if (i != 0)
        {
          saveRecord(this.bgOffsetX);
          changeScreen(24);
          TextPager.reset();
          if (this.battleActive) {
            showMessageAt(tutorialTexts[4], this.dialogX, this.dialogY);
          }
        }
        else
        {
          showMessage("\u0110\u1eebng ch\u1ecdn nh\u1eefng ng\u01b0\u1eddi l\u00ednh ch\u01b0a \u0111\u01b0\u01a1\u0323c m\u1edf.");
        }
      }
      // Leaving back to screen 23 is only allowed outside a battle.
      if ((!this.battleActive) && (isKeyDownEnabled(65536)))
      {
        TextPager.reset();
        changeScreen(23);
      }
    }
    else
    {
      // dragIndex walks a 3x3 grid (0 to 8). Up and down move by 3, and left and right stay within
      // the row.
      if (isKeyDownEnabled(1028) && dragIndex > 2)
      {
        dragIndex -= 3;
        TextPager.reset();
      }
      if (isKeyDownEnabled(2304) && dragIndex < 6)
      {
        dragIndex += 3;
        TextPager.reset();
      }
      if (isKeyDownEnabled(4112) && dragIndex % 3 != 0)
      {
        dragIndex -= 1;
        TextPager.reset();
      }
      if (isKeyDownEnabled(8256) && dragIndex % 3 != 2)
      {
        dragIndex += 1;
        TextPager.reset();
      }
      if (isKeyDownEnabled(49184))
      {
        // Only an unlocked weapon can be equipped. It is first removed from any other slot, so
        // each weapon occupies at most one slot, and then placed in the current slot.
        if (this.skillReady[dragIndex])
        {
          this.equipMode = 0;
          for (int i = 0; i < 3; i++) {
            if (equippedSlots[i] == dragIndex) {
              equippedSlots[i] = -1;
            }
          }
          equippedSlots[this.comboCount] = dragIndex;
        }
      }
      if (isKeyDownEnabled(65536))
      {
        TextPager.reset();
        this.equipMode = 0;
      }
    }
  }
  
  private void drawUpgradeScreen2(Graphics graphics)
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
    // idleTicks is the selected slot in this screen, with the same 3x3 layout as dragIndex.
    this.players[this.idleTicks].draw(graphics, 45, 71 + 35, false, false);
    this.players[this.idleTicks].advance();
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int textWidth = 28;
    int posY = 15;
    int[] gearWidthMins = { 440, 1200, 20, 20 };
    int[] values = new int[4];
    int[] widthMins = new int[2];
    for (int i = 0; i < 4; i++)
    {
      drawImageClipped(graphics, this.armyDataZiImg, 90, -1 + 35 + i * posY, 0, i * posY, textWidth, posY);
      graphics.drawImage(this.armyDataBarBg, 90 + 30, -1 + 35 + i * posY, Graphics.TOP | Graphics.LEFT);
      int c;
      if ((c = this.idleTicks) != -1)
      {
        values[0] = (GameData.characterStats[c][2] + (skillLevels[c] - 1) * GameData.characterStats[c][11]);
        values[1] = (GameData.characterStats[c][1] + (skillLevels[c] - 1) * GameData.characterStats[c][10]);
        values[2] = (GameData.characterStats[c][3]);
        values[3] = (20000 / GameData.characterStats[c][4]);
        // For an unlocked weapon below the level cap of 20, the next level's value is drawn first
        // as a preview. The current bar is drawn over it, so only the gain shows.
        if (this.skillReady[c] && (skillLevels[c] != 20) && ((i == 0) || (i == 1)))
        {
          widthMins[0] = (GameData.characterStats[c][2] + skillLevels[c] * GameData.characterStats[c][11]);
          widthMins[1] = (GameData.characterStats[c][1] + skillLevels[c] * GameData.characterStats[c][10]);
          graphics.setClip(82 + 41, 35 + 2 + i * posY, this.armyDataBarImgs[i].getWidth() * widthMins[i] / gearWidthMins[i], 40);
          graphics.drawImage(this.armyDataBarWImg, 82 + 41, 35 + 2 + i * posY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(82 + 41, 35 + 2 + i * posY, this.armyDataBarImgs[i].getWidth() * values[i] / gearWidthMins[i], 40);
        graphics.drawImage(this.armyDataBarImgs[i], 82 + 41, 35 + 2 + i * posY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
      }
    }
    if (skillLevels[this.idleTicks] != 0)
    {
      graphics.setColor(15236155);
      graphics.drawString("Và các lớp", 11 + 1, 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
      drawNumber(graphics, this.dialogImage, skillLevels[this.idleTicks], 52, 128 - this.dialogImage.getHeight(), 2);
      if (skillLevels[this.idleTicks] != 20)
      {
        graphics.setColor(15236155);
        graphics.drawString("Y\u00eau c\u00e2\u0300u n\u00e2ng c\u1ea5p", 90, 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Upgrading from level L costs L * column 9. For example, level 3 with 50 per level costs
        // 150.
        drawNumber(graphics, this.dialogImage, skillLevels[this.idleTicks] * GameData.characterStats[this.idleTicks][9], 210, 128 - this.dialogImage.getHeight(), 1);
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
      drawNumber(graphics, this.dialogImage, GameData.characterStats[this.idleTicks][8], 210, 128 - this.dialogImage.getHeight(), 1);
      graphics.drawImage(this.coinImg, 215, 128 - this.coinImg.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    graphics.setColor(5592405);
    graphics.fillRoundRect(8, 128, screenWidth - 16, 50, 4, 4);
    graphics.setColor(15658734);
    graphics.fillRoundRect(9, 129, screenWidth - 18, 48, 4, 4);
    graphics.setColor(0);
    graphics.fillRect(10, 130, screenWidth - 20, 46);
    TextPager.drawScrolling(graphics, GameData.characterProfiles[this.idleTicks], 16, 132, screenWidth - 32, 42, 16777215, 2, -1);
    // Each icon is centred in a 60-pixel column across a 180-pixel grid. A 40-pixel icon gives an
    // x of 120 - 90 + 10 = 40 at width 240.
    int startX = screenWidth / 2 - 90 + (60 - this.digitImages[0].getWidth()) / 2;
    graphics.setClip(0, 178, screenWidth, 124);
    // When the selection is in the bottom row, the grid moves up 10 pixels inside the clip.
    int offsetY = this.idleTicks > 5 ? -10 : 0;
    for (int i = 0; i < 9; i++)
    {
      int x = startX + i % 3 * 60;
      int y = 180 + i / 3 * 40 + offsetY;
      graphics.drawImage(this.skillReady[i] ? this.digitImages[i] : this.digitImagesBig[i], x, y, Graphics.TOP | Graphics.LEFT);
      if (i == this.idleTicks) {
        drawImageClipped(graphics, this.arrowImage, x - 3, y - 3, this.animFrame * 44, 0, 44, 44);
      }
    }
    graphics.drawImage(this.coinIcon, 10, screenHeight - 20 - this.coinIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.coinIcon, screenWidth - 10 - this.coinIcon.getWidth(), screenHeight - 20 - this.coinIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.backButton, 8, screenHeight - 20 - this.backButton.getHeight(), Graphics.TOP | Graphics.LEFT);
    drawRegionCentered(graphics, this.backButton, screenWidth - 8 - this.backButton.getWidth(), screenHeight - 20 - this.backButton.getHeight(), 0, 0, this.backButton.getWidth(), this.backButton.getHeight(), 2);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, screenHeight - 20, 54, 20);
    graphics.setColor(0);
    graphics.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
    drawImageClipped(graphics, this.arrowImage3, 8, screenHeight - 18, 0, 0, 38, 19);
    drawImageClipped(graphics, this.arrowImage3, screenWidth - 8 - 38, screenHeight - 18, 0, 19, 38, 19);
    graphics.drawImage(this.coinImg, screenWidth / 2 - numberWidth(this.dialogImage, gold) / 2 - 20, screenHeight - this.coinImg.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    drawLongNumber(graphics, this.dialogImage, gold, screenWidth / 2, screenHeight - 2 - this.dialogImage.getHeight(), 2);
    // lastKey 1 applies the purchase offered by the popup. The gold check happened before the
    // popup was shown. Unlocking costs column 8 and moves the level from 0 to 1.
    if (lastKey == 1)
    {
      if (skillLevels[this.idleTicks] == 0)
      {
        gold -= GameData.characterStats[this.idleTicks][8];
        skillLevels[this.idleTicks] += 1;
        this.skillReady[this.idleTicks] = true;
      }
      else
      {
        gold -= skillLevels[this.idleTicks] * GameData.characterStats[this.idleTicks][9];
        skillLevels[this.idleTicks] += 1;
      }
      // Progress is saved right after gold changes.
      saveRecord(this.bgOffsetX);
    }
    if (isKeyDownEnabled(1028) && this.idleTicks > 2)
    {
      this.idleTicks -= 3;
      TextPager.reset();
    }
    if (isKeyDownEnabled(2304) && this.idleTicks < 6)
    {
      this.idleTicks += 3;
      TextPager.reset();
    }
    if (isKeyDownEnabled(4112) && this.idleTicks % 3 != 0)
    {
      this.idleTicks -= 1;
      TextPager.reset();
    }
    if (isKeyDownEnabled(8256) && this.idleTicks % 3 != 2)
    {
      this.idleTicks += 1;
      TextPager.reset();
    }
    if (isKeyDownEnabled(49184)) {
      if (skillLevels[this.idleTicks] == 0)
      {
        // Weapons unlock in order: a weapon can only be unlocked after the one before it has a
        // level.
        if (skillLevels[(this.idleTicks - 1)] == 0) {
          showMessage("Cánh tay trước không mở khóa, không thể mở khóa các vũ khí hiện tại");
        } else if (gold >= GameData.characterStats[this.idleTicks][8]) {
          showPopup(new StringBuffer().append("M\u1edf kh\u00f3a c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(GameData.characterStats[this.idleTicks][8]).toString());
        } else {
          showMessage(new StringBuffer().append("M\u1edf kh\u00f3a c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(GameData.characterStats[this.idleTicks][8]).append("Hiện tại vàng không đủ.").toString());
        }
      }
      else if (skillLevels[this.idleTicks] == 20) {
        showMessage("V\u0169 kh\u00ed n\u00e0y \u0111\u1ea1t \u0111u\u0309 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfp t\u1ee5c");
      } else if (gold >= skillLevels[this.idleTicks] * GameData.characterStats[this.idleTicks][9]) {
        showPopup(new StringBuffer().append("N\u00e2ng c\u00e2\u0301p c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(skillLevels[this.idleTicks] * GameData.characterStats[this.idleTicks][9]).toString());
      } else {
        showMessage(new StringBuffer().append("N\u00e2ng c\u00e2\u0301p c\u00e1nh tay se\u0303 m\u1ea5t v\u00e0ng").append(skillLevels[this.idleTicks] * GameData.characterStats[this.idleTicks][9]).append("Hiện tại vàng không đủ.").toString());
      }
    }
    if (isKeyDownEnabled(65536))
    {
      // Progress is saved before leaving for screen 22.
      saveRecord(this.bgOffsetX);
      changeScreen(22);
      TextPager.reset();
      return;
    }
  }
  

}
