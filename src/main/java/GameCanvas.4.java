import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: equipment, shop and upgrade screen code, the stock shuffle and the item slot drawing.
public class GameCanvas extends Canvas implements Runnable {
  private static int screenWidth = 240;
  private static int screenHeight = 320;
  static Random random = new Random();
  public static long frameDelay = 50L;
  public static int cellSize = 10;
  public static int startLives = GameCanvas.lives;
  private boolean battleActive = false;
  static int baseHealth = 200;
  public static int score;
  private static int level;
  private static long gold = 200;
  private static int[] cooldowns = new int[11];
  /**
   * Used as the inventory: 20 entries of {item id, amount}, shown as two pages of ten. An amount
   * of 0 marks an empty entry, and the counting loops stop at the first one, so filled entries
   * must stay packed at the front.
   */
  private static int[][] highScores = new int[20][2];
  /**
   * Used as the five equipped slots, each {item id, amount}. Indexes 0 to 2 form the left column
   * and 3 and 4 the right column; only 3 and 4 feed applyUpgrades.
   */
  private static int[][] buttonRects = new int[5][2];
  static int[] skillLevels = new int[9];

  private int cursorState;
  private int maxAvailableSlot;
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
  /**
   * Used as the shop stock: ten entries of {item id, level}, filled by fillShopStock.
   */
  private int[][] waypoints = new int[10][2];

  public static int playerHealth = 100;

  private static int armyBarMax = 400;
  private static int dataBarMax = 400;
  private static int energyRate = 2;
  private static int manaRate = 2;
  private static int moveDirX = 2;
  private static int hpRegen = 2;
  public static int currentStage = 0;
  private static int costDiscount = 0;
  private static int panelWidth = 80;
  private static int cooldownBase = 0;
  public static int currentLevel = 0;
  public static int ammo = 0;
  private static int goldBonus = 0;
  private static int expBonus = 0;
  public static int bonus = 0;

  // shop screen
  private int posX;
  private int posY;
  private int dirIndex;
  private int attackPower = 1;
  private int defense = 0;
  private int speed = 0;
  private int critChance = 0;

  private Image arrowImage2;
  private int bgOffsetX = 0;
  private Image arrowImage3;
  private Image dialogImage;
  private Image num2Img;
  private static boolean confirmVisible = false;
  private static boolean dialogOpen = false;
  private static int lastKey = -1; // 1 = confirmed

  private void drawItemSlot(
      Graphics g,
      Image imgBase,
      int centerX,
      int centerY,
      int itemId,
      int amount,
      boolean highlight) {
    // The item sheet is ten 24-pixel tiles wide, so itemId 13 reads the tile at (72, 24).
    int col = itemId % 10;
    int row = itemId / 10;
    int srcX = col * 24;
    int srcY = row * 24;
    int tile = 24;
    g.drawImage(imgBase, centerX - (imgBase.getWidth() / 2), centerY - (imgBase.getHeight() / 2), 0);
    // An amount of 0 is an empty slot, so only the background is drawn.
    if (amount > 0) {
      drawImageClipped(g, itemImg, centerX - tile / 2, centerY - tile / 2, srcX, srcY, tile, tile);
      g.drawImage(heartImage, centerX - 2 - 3, centerY + 8 - 2, 0);
      drawNumber(g, num2Img, amount, centerX + 10 - 3, centerY + 9 - 2, 0);
    }
    // The cursor cycles through four 36-pixel frames and advances once for every highlighted slot
    // drawn.
    if (highlight) {
      gridOffsetX++;
      if (gridOffsetX == 4) {
        gridOffsetX = 0;
      }
      drawImageClipped(g, arrowImage4, centerX - 18, centerY - 18, gridOffsetX * 36, 0, 36, 36);
    }
  }

  // equipment screen
  private void drawEquipmentScreen(Graphics g) {
    int textTopY = 40 + (bowImage.getHeight()) + 5;
    int textBottomY = textTopY + 86;
    int[] slotXs = {40, 40, 40, screenWidth - 40, screenWidth - 40};
    int[] slotYs =
        {
            60,
            40 + (bowImage.getHeight() / 2),
            40 + (bowImage.getHeight() - 20),
            40 + ((bowImage.getHeight()) / 5),
            40 + ((bowImage.getHeight() * 4) / 5)};

    g.setColor(108 << 16 | 87 << 8 | 71);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(bowImage, screenWidth / 2 - (bowImage.getWidth()) / 2, 40, 0);

    // 3 slot ben trai
    for (int index = 0; index < 3; index++) {
      drawItemSlot(
          g,
          itemSlotImg,
          slotXs[index],
          slotYs[index],
          buttonRects[index][0],
          buttonRects[index][1],
          dragStartY == 0 && gridOffsetY == index);
    }

    // 2 slot ben phai
    for (int index = 3; index < 5; index++) {
      drawItemSlot(
          g,
          castleImage,
          slotXs[index],
          slotYs[index],
          buttonRects[index][0],
          buttonRects[index][1],
          dragStartY == 0 && gridOffsetY == index);
    }

    // With a 240-pixel screen this is 40, which puts the five columns at x = 40, 80, 120, 160 and
    // 200.
    int slotSpacing = (screenWidth - 80) / 4;

    // Counts filled inventory entries up to the first empty one. More than ten enables the second
    // page.
    int stringNumber = 0;
    for (int i = 0; i < highScores.length && highScores[i][1] != 0; i++) {

      stringNumber++;
    }
    if (dragStartY == 1 && stringNumber > 10) {
      // page arrow
      if (dragStartX == 1) {

        drawImageClipped(g, arrowImage2, 2, 200, 0, 0, 21, 19);
      } else {

        drawImageClipped(g, arrowImage2, screenWidth - 2 - 21, 200, 21, 0, 21, 19);
      }
    }

    for (int index = 0; index < 10; index++) {
      drawItemSlot(
          g,
          gateImage,
          40 + ((index % 5) * slotSpacing),
          (textTopY + 36 + (30 * (index / 5))),
          highScores[index + dragStartX * 10][0],
          highScores[index + dragStartX * 10][1],
          dragStartY == 1 && gridRows == index);
    }

    // last info
    g.setColor(85 << 16 | 85 << 8 | 85);
    g.fillRoundRect(8, textBottomY, screenWidth - 16, 50, 4, 4);
    g.setColor(238 << 16 | 238 << 8 | 238);
    g.fillRoundRect(8 + 1, textBottomY + 1, screenWidth - 16 - 2, 48, 4, 4);
    g.setColor(0);
    g.fillRect(8 + 2, textBottomY + 2, screenWidth - 16 - 4, 46);
    Object descText = null;
    int ndt;
    int ndt1;
    // dragStartY picks the focus: 0 for the equipped slots (cursor gridOffsetY), 1 for the
    // inventory grid (cursor gridRows on page dragStartX).
    if (dragStartY == 0) {

      ndt = buttonRects[gridOffsetY][0];
      ndt1 = buttonRects[gridOffsetY][1];

    } else {

      ndt = highScores[gridRows][0];
      ndt1 = highScores[gridRows][1];
    }
    if (ndt1 != 0) {
      // The description is held back while the confirm popup is showing.
      if (!confirmVisible) {
        TextRenderer.drawScrolling(
            g,
            GameData.itemNames[ndt] + "\n" + GameData.equipmentDescriptions[ndt],
            8 + 8,
            textBottomY + 4,
            screenWidth - 16 - 16,
            42,
            255 << 16 | 255 << 8 | 255,
            2,
            -1);
      }
    } else {

      if (dragStartY == 0) {

        g.setColor(255 << 16 | 255 << 8 | 255);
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
                dialogImage,
                (long) gold)
            / 2
            - 20,
        screenHeight - coinImg.getHeight() - 2,
        0);
    drawLongNumber(g, dialogImage, (long) gold, screenWidth / 2,
        screenHeight - 2 - (dialogImage.getHeight()), 2);

    if (dragStartY == 0) {

      drawImageClipped(g, arrowImage3, 8, screenHeight - 18, 0, 114, 38, 19);
      drawImageClipped(g, arrowImage3, (screenWidth - 8 - 38), screenHeight - 18, 0, 76, 38, 19);
    } else {

      drawImageClipped(g, arrowImage3, 8, screenHeight - 18, 0, 0, 38, 19);
      drawImageClipped(g, arrowImage3, (screenWidth - 8 - 38), screenHeight - 18, 0, 19, 38, 19);
    }

    if (isKeyDownEnabled(1028)) {

      if (dragStartY == 0) {
        // Slots 0 and 3 are the tops of their columns, and 2 and 4 are the bottoms.
        if (gridOffsetY != 0 && gridOffsetY != 3) {
          gridOffsetY--;
        }
        TextRenderer.reset();
      } else {

        if (gridRows >= 5) {
          gridRows -= 5;
        }
        TextRenderer.reset();
      }
    }

    if (isKeyDownEnabled(2304)) {

      if (dragStartY == 0) {
        if (gridOffsetY != 2 && gridOffsetY != 4) {
          gridOffsetY++;
          TextRenderer.reset();
        }
      } else {

        if (gridRows < 5) {
          gridRows += 5;
          TextRenderer.reset();
        }
      }
    }

    if (isKeyDownEnabled(4112)) {

      if (dragStartY == 0) {

        // Left from the right column always lands on slot 0.
        if (gridOffsetY > 2) {
          gridOffsetY = 0;
          TextRenderer.reset();
        }

      } else {

        if (gridRows != 0 && gridRows != 5)
        {
          gridRows--;
          TextRenderer.reset();

        } else if (dragStartX != 0) {

          // Leaving page 1 from its first column lands in the last column of the same row on page
          // 0, so cell 5 becomes 9.
          dragStartX = 0;
          gridRows += 4;
          TextRenderer.reset();
        }
      }
    }

    if (isKeyDownEnabled(8256)) {
      if (dragStartY == 0) {

        // Right from the left column always lands on slot 3.
        if (gridOffsetY < 3) {
          gridOffsetY = 3;
          TextRenderer.reset();
        }

      } else {
        if (gridRows != 4 && gridRows != 9)
        {
          gridRows++;
          TextRenderer.reset();

        } else if (stringNumber > 10)
        {
          // Moving past the last column opens page 1 at the first column of the same row, so cell
          // 9 becomes 5. This is only allowed when more than ten entries exist.
          if (dragStartX != 1) {

            dragStartX++;
            gridRows -= 4;
            TextRenderer.reset();
          }
        }
      }
    }

    System.out.println("aaa " + dragStartY);
    if (isKeyDownEnabled(16416))
    {

      if (dragStartY == 0) {

        dragStartY = 1;
        TextRenderer.reset();
      }

      else {

        // After a successful equip, focus returns to the slots. The inventory is repacked so the
        // counting loops still see every entry.
        if (equipItem(gridOffsetY, gridRows + dragStartX * 10)) {

          dragStartY = 0;
          compactInventory();
        }
      }
    }

    if (isKeyDownEnabled(32768))
    {
      if (dragStartY == 0) {

        boolean check = false;

        // Leaving this screen needs at least one item in the three left slots.
        for (int i = 0; i < 3; i++) {
          if (buttonRects[i][1] != 0) {
            check = true;
          }
        }

        if (check) {

          updateAvailableSlots();

          if (battleActive) {

            score = 0;
            changeScreen(-1);

            cursorState = 0;
            releaseResources();

          } else {

            changeScreen(19);
          }
          score = maxAvailableSlot;
          saveRecord(bgOffsetX);

        } else {

          showMessage("Trang bi\u0323 \u0111\u1ea7u ti\u00ean cho nh\u00e2n v\u00e2\u0323t \u0111\u1ec3 ti\u1ebfp t\u1ee5c");
        }

      }

      else {
        if (equipItem(gridOffsetY, gridRows + dragStartX * 10)) {

          dragStartY = 0;
          compactInventory();
        }
      }
    }

    if (dragStartY == 0) {

      if (!(battleActive)) {

        if (isKeyDownEnabled(65536))
        {
          TextRenderer.reset();
          changeScreen(18);

          // Opening the shop puts the cursor on the first buy slot; attackPower 0 means the buy
          // row has focus.
          attackPower = 0;
          posX = 0;
          posY = 0;

          speed = waypoints[posX][0];
        }
      }
    }

    else {

      if (isKeyDownEnabled(65536))
      {

        dragStartY = 0;
        TextRenderer.reset();
      }
    }
  }

  /**
   * Returns a random permutation of 0..n-1. Each step picks from the first n - i live entries and
   * moves the last live entry into the taken place. For n = 3, picking 0 first leaves {2, 1} to
   * choose from.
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
      // The unsigned shift clears the sign bit, so the remainder is never negative.
      int ccc = (random.nextInt() >>> 1) % (n - i);
      result[i] = arr[ccc];
      arr[ccc] = arr[(n - i) - 1];
    }
    return result;
  }

  private void fillShopStock() {

    // The stock level grows by one for every six of maxAvailableSlot; 13 gives 3.
    int en = maxAvailableSlot / 6 + 1;
    int[] buf = shuffledIndices(9);
    // The first five stock entries get five distinct ids from 10 to 18, and the last five get
    // distinct ids from 0 to 9.
    for (int i = 0; i < 5; i++) {

      waypoints[i][0] = buf[i] + 10;
    }
    buf = shuffledIndices(10);
    for (int i = 0; i < 5; i++) {

      waypoints[i + 5][0] = buf[i];
    }

    for (int i = 0; i < 10; i++) {
      // At en 1, a roll gives level 1 nine times in ten and level 2 otherwise. Above that, three
      // in ten give en - 1, five in ten en, and one in ten en + 1.
      if (en == 1) {

        int ff = (random.nextInt() >>> 1) % 10;
        if (ff < 9) {
          waypoints[i][1] = 1;
        } else
        {
          waypoints[i][1] = 2;
        }
      } else {

        int ff = (random.nextInt() >>> 1) % 10;
        if (ff < 3) {
          waypoints[i][1] = en - 1;
        } else {
          if (ff < 9) {
            waypoints[i][1] = en;
          } else {
            waypoints[i][1] = en + 1;
          }
        }
      }
    }
  }

  private static void applyUpgrades() {

    // The base values are set here before equipment is added, so calling this again does not stack
    // bonuses. Level 3 with cooldowns[10] = 1 gives 100 + 40 + 40 = 180.
    playerHealth = 100 + 20 * (level - 1) + cooldowns[10] * 40;
    dataBarMax = 40 + cooldowns[2] * 20;
    armyBarMax = 100 + cooldowns[3] * 20;
    manaRate = 4 + cooldowns[0];
    energyRate = 4 + cooldowns[1];
    bonus = cooldowns[4] * 5;
    hpRegen = moveDirX = 2 + cooldowns[9];
    costDiscount = cooldowns[5] * 10;
    currentLevel = cooldowns[6] * 200;
    cooldownBase = cooldowns[8] * 200;
    ammo = cooldowns[7] << 1;
    panelWidth = 80 + (cooldowns[6] << 1);

    for (int i = 0; i < 2; i++)
    {
      // Only the right-hand slots 3 and 4 add stats, and an empty slot (amount 0) is skipped.
      if (buttonRects[i + 3][1] != 0) {

        switch (buttonRects[i + 3][0]) {
          case 0:
            {
              dataBarMax += buttonRects[i + 3][1] * 40;
              break;
            }
          case 1:
            {
              armyBarMax += buttonRects[i + 3][1] * 40;
              break;
            }
          case 2:
            {
              manaRate += buttonRects[i + 3][1];
              break;
            }
          case 3:
            {
              energyRate += buttonRects[i + 3][1];
              break;
            }
          case 4:
            {
              // This is assigned, not added: when both slots hold item 4 the later slot decides,
              // and if neither does, expBonus keeps its earlier value.
              expBonus = buttonRects[i + 3][1] * 20;
              break;
            }
          case 5:
            {
              bonus += buttonRects[i + 3][1] << 1;
              break;
            }
          case 6:
            {
              panelWidth += (buttonRects[i + 3][1] << 1);
              break;
            }
          case 7:
            {
              playerHealth += buttonRects[i + 3][1] * 200;
              break;
            }
          case 8:
            {
              moveDirX += buttonRects[i + 3][1];
              break;
            }
          case 9:
            {
              // As with expBonus, this is assigned rather than added and is left unchanged when no
              // slot holds item 9.
              goldBonus = buttonRects[i + 3][1] * 20;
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

    // attackPower picks the row: 0 for the buy stock, 1 for the inventory to sell. speed holds the
    // item id, critChance the level or amount, and defense the price.
    if (attackPower == 0) {

      speed = waypoints[posX][0];
      critChance = waypoints[posX][1];
      // The price is the base plus one step per level above 1, so base 50, step 20 and level 3
      // give 90.
      defense = GameData.itemStats[speed][0] + GameData.itemStats[speed][1] * (critChance - 1);
    }

    else {

      critChance = highScores[posY + dirIndex * 10][1];
      speed = highScores[posY + dirIndex * 10][0];
      // Selling pays half, rounded down, so 90 becomes 45.
      defense = (GameData.itemStats[speed][0] + GameData.itemStats[speed][1] * (critChance - 1)) / 2;
    }

    // hop thoai
    g.setColor(78 << 16 | 19 << 8 | 16);
    g.fillRoundRect(35, 40, screenWidth - 95 - 15 + 30, 80, 4, 4);
    g.setColor(255 << 16 | 255 << 8 | 206);
    g.fillRoundRect(35 + 1, 40 + 1, screenWidth - 95 - 15 - 2 + 30, 78, 4, 4);

    // phan nói
    g.setClip(0, 0, screenWidth, screenHeight);

    if (!dialogOpen && !confirmVisible) {

      String content = "";
      // One of three lines is chosen at random on each call.
      int index2 = (random.nextInt() >>> 1) % 3;
      if (attackPower == 0) {
        if (index2 == 0) {

          content =
              "Pro! Ch\u00e0o m\u1eebng \u0111\u00ea\u0301n c\u1eeda h\u00e0ng! T\u00f4\u0301t nh\u01b0 m\u1ed9t"
                  + GameData.itemNames[speed]
                  + "\u00a0Ch\u1ec9 b\u00e1n"
                  + defense
                  + "Ti\u1ec1n xu! Oh pro!"
                  + "\n"
                  + GameData.equipmentDescriptions[speed];
        } else if (index2 == 1) {
          content =
              "C\u00f3, b\u1ea1n nghe la\u0300 \u0111\u00fang, v\u00ec v\u1eady n\u00ean ch\u1ea5t l\u01b0\u1ee3ng cao"
                  + GameData.itemNames[speed]
                  + ", Mi\u1ec5n l\u00e0"
                  + defense
                  + "V\u00e0ng!"
                  + defense
                  + "V\u00e0ng!"
                  + "\n"
                  + GameData.equipmentDescriptions[speed];
        } else if (index2 == 2) {

          content =
              "Sister gi\u1ea5y, t\u00f4i th\u1ea5y b\u1ea1n YINTANG m\u00e0u \u0111en,"
                  + defense
                  + "V\u00e0ng \u0111\u1ec3 mua"
                  + GameData.itemNames[speed]
                  + "Tr\u00e1nh nh\u01b0\u0303ng \u0111i\u1ec1u \u00e1c kh\u00f4ng?"
                  + "\n"
                  + GameData.equipmentDescriptions[speed];
        }
      } else if (critChance != 0)
      {
        if (index2 == 0) {

          content =
              "T\u00f4i l\u00e0m l\u1ea1i \u0111\u1ec3 nh\u1eefng ng\u01b0\u01a1\u0300i t\u1ed1t,"
                  + GameData.itemNames[speed]
                  + "\uff0c"
                  + defense
                  + "T\u00f4i nh\u1eadn \u0111\u01b0\u1ee3c. Mua t\u1eeb t\u00f4i? Kh\u00f4ng th\u1ec3, v\u1edbi t\u00f4i, nh\u01b0ng  \u0111\u00ea\u0309 c\u1eeda h\u00e0ng mua ba\u0301n r\u00e2\u0301t c\u00f4ng b\u1eb1ng!";

        } else if (index2 == 1) {
          content =
              "Khi t\u00f4i c\u00f3 m\u1ed9t tr\u00e1i tim b\u1ea1n"
                  + GameData.itemNames[speed]
                  + "T\u00f4i"
                  + defense
                  + "C\u00e1c \u0111\u1ed3ng ti\u1ec1n thu Smecta.";
        } else if (index2 == 2) {
          content =
              "Ba\u0323n ga\u0301i, b\u1ea1n"
              + GameData.itemNames[speed]
              + "T\u00f4i mang v\u1ec1 nh\u00e0 s\u1ebd ch\u1ec9 v\u1edbi"
              + defense
              + "Gi\u00e1 Coin v\u00e0ng!";
        }
      }
      // This is an identity comparison. It is false only when no branch above replaced the
      // original "" literal.
      if (content != "") {

        TextRenderer.drawScrolling(g, content, 50, 45, screenWidth - 95 - 15 - 10 + 20,
            75, 0, 1, -1);
      }
    }
    g.setColor(255 << 16 | 255 << 8 | 255);
    g.drawString("Mua", screenWidth / 2 - 15 + 3, 129, 0);

    int slotSpacing = (screenWidth - 80) / 4;

    for (int index = 0; index < 10; index++) {
      drawItemSlot(
          g,
          gateImage,
          40 + ((index % 5) * slotSpacing),
          (164 + ((index / 5) << 5)),
          waypoints[index][0],
          waypoints[index][1],
          attackPower == 0 && posX == index);
    }

    int stringNumber = 0;
    for (int i = 0; i < highScores.length && highScores[i][1] != 0; i++) {

      stringNumber++;
    }

    g.setColor(255 << 16 | 255 << 8 | 255);
    g.drawString("B\u00e1n", screenWidth / 2 - 15 + 3, 214, 0);

    for (int index = 0; index < 10; index++) {
      drawItemSlot(
          g,
          gateImage,
          40 + ((index % 5) * slotSpacing),
          (249 + ((index / 5) << 5)),
          highScores[index + dirIndex * 10][0],
          highScores[index + dirIndex * 10][1],
          attackPower == 1 && posY == index);
    }

    if (attackPower == 1 && stringNumber > 10) {
      // page arrow
      if (dirIndex == 1) {

        drawImageClipped(g, arrowImage2, 2, 255, 0, 0, 21, 19);
      } else {

        drawImageClipped(g, arrowImage2, (screenWidth - 2 - 21), 255, 21, 0, 21, 19);
      }
    }

    g.drawImage(
        coinImg,
        (screenWidth / 2)
            - numberWidth(
                dialogImage,
                (long) gold)
            / 2
            - 20,
        screenHeight - coinImg.getHeight() - 2,
        0);
    drawLongNumber(g, dialogImage, (long) gold, screenWidth / 2,
        screenHeight - 2 - (dialogImage.getHeight()), 2);

    g.setColor(0);
    g.fillRect(0, screenHeight - 20, 54, 20);

    g.setColor(0);
    g.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
    drawImageClipped(g, arrowImage3, 8, screenHeight - 18, 0, 0, 38, 19);
    drawImageClipped(g, arrowImage3, (screenWidth - 8 - 38), screenHeight - 18, 0, 19, 38, 19);

    // move
    if (isKeyDownEnabled(1028)) // up
    {

      if (attackPower == 0) {

        if (posX >= 5) {
          posX -= 5;
          TextRenderer.reset();
        }
      } else {

        if (posY >= 5) {
          posY -= 5;

        } else {

          // Up from the top sell row moves into the bottom buy row at the same column.
          attackPower = 0;
          posX = posY + 5;
        }
        TextRenderer.reset();
      }
    }

    if (isKeyDownEnabled(2304)) // down
    {

      if (attackPower == 0) {

        if (posX < 5) {
          posX += 5;
        } else {

          // Down from the bottom buy row enters the top sell row at the same column.
          attackPower = 1;
          posY = posX - 5;
        }
        TextRenderer.reset();
      } else {

        if (posY < 5) {
          posY += 5;
          TextRenderer.reset();
        }
      }
    }

    if (isKeyDownEnabled(4112)) // left
    {

      if (attackPower == 0) {

        if (posX != 0 && posX != 5) {
          posX--;
          TextRenderer.reset();
        }
      } else {

        if (posY != 0 && posY != 5) {
          posY--;
          TextRenderer.reset();

        } else if (dirIndex == 1) {

          posY += 4;
          dirIndex = 0;
          TextRenderer.reset();
        }
      }
    }

    if (isKeyDownEnabled(8256)) // right
    {
      if (attackPower == 0) {

        if (posX != 4 && posX != 9) {
          posX++;
          TextRenderer.reset();
        }
      } else {

        if (posY != 4 && posY != 9) {
          posY++;
          TextRenderer.reset();

        } else if (dirIndex == 0) {
          if (stringNumber > 10) // nếu nó lơn hơn 10 mới dc kéo
          {
            dirIndex = 1;
            posY -= 4;
            TextRenderer.reset();
          }
        }
      }
    }

    // buy/sell
    if (isKeyDownEnabled(49184))
    {
      if (attackPower == 0) {

        // The purchase waits for confirmation; only the popup is shown here.
        if (gold >= defense) {

          showPopup("Mua c\u00e1c m\u1ee5c n\u00e0y c\u1ea7n" + defense
              + "Ti\u1ec1n xu, x\u00e1c \u0111\u1ecbnh ti\u1ebfp t\u1ee5c kh\u00f4ng?");
        } else {

          showMessage("Mua c\u00e1c m\u1ee5c n\u00e0y c\u1ea7n" + defense
              + "V\u00e0ng ti\u1ec1n xu, v\u00e0ng c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7");
        }
      } else {
        if (critChance != 0) {
          showPopup("B\u00e1n c\u00e1c m\u1ee5c n\u00e0y" + defense
              + "\u0110\u1ed3ng ti\u1ec1n v\u00e0ng, OK?");
        }
      }
    }

    if (isKeyDownEnabled(65536)) {

      saveRecord(bgOffsetX);
      changeScreen(24);
      TextRenderer.reset();
    }

    // set lenh cho key ok

    if (!dialogOpen && lastKey == 1) {

      // This runs once the popup has closed with a confirm. Buying takes gold only after addItem
      // succeeds, so a full inventory leaves gold untouched.
      if (attackPower == 0) {

        if (!addItem(speed, critChance)) {
          showMessage("C\u00e1c m\u1eb7t h\u00e0ng \u0111\u1ea7y \u0111\u1ee7, b\u1ea1n c\u00f3 th\u1ec3 mua.");
          return;
        }
        gold -= defense;
      } else {
        gold += defense;
        // Selling empties the entry and repacks the inventory so the counts above stay correct.
        highScores[posY + dirIndex * 10][1] = 0;

        compactInventory();
      }
    }
  }
}
