import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {

    private static int screenWidth = 240;
    private static int screenHeight = 320;

    private static Font font1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static Random random = new Random();

    public static long frameDelay = 50L;

    public static int cellSize = 10;

    public static int cameraY = GameCanvas.lives;

    public static int score;
    private static int level;
    private static long elapsedTime;
    private static long gold = 200L;
    private static long bonusTime;
    private static int[] cooldowns = new int[11];

    /**
     * Inventory of 20 [id, quantity] entries. Quantity 0 marks an empty entry, and empty entries
     * are kept at the end.
     */
    private static int[][] highScores = new int[20][2];
    /**
     * Five equipment slots of [id, quantity]. Rows 0-2 hold ids of 10 or more, and rows 3-4 ids
     * below 10.
     */
    private static int[][] buttonRects = new int[5][2];
    static int[] skillLevels = new int[9];

    private static int[] achievements = new int[24];

    private int gameCurrentState;

    private boolean[] keyHeld = new boolean[24];
    public static int playerHealth = 100;
    public static int currentStage = 0;
    public static int currentLevel = 0;
    public static int ammo = 0;

    private Image stageUnlocked;
    private Image stageLocked;
    private Image stageShadow;
    private Image stageCursor;
    private Image star;
    private Image stageSeparator;
    private Image[] campaignTextures = new Image[4];
    private Image btn_stage;
    private Image btn_arrow;
    private int loadY = 0;
    private int loadFlag = 0;
    private int flag = 0;
    private Image btn_arrow_2;
    private Image test;
    private Image saveDigits;
    private Image img_time;
    private int index_2 = 0;
    static int fallingSpeed = 600;
    /**
     * Per-slot summary for the three save slots, shown on the slot screen.
     */
    private int[] numOfImg = new int[3];
    private long[] playTime = new long[3];
    private boolean[] emptySlot = new boolean[3];

    private static int prevKey = -1;

    /**
     * Pushes a new [id, quantity] entry onto the front and shifts the others back one place. A
     * non-zero quantity in the last entry means the list is full. In that case nothing changes and
     * false is returned.
     */
    private static boolean insertItem(int id, int quantity) {
        if (highScores[highScores.length - 1][1] != 0) {
            return false;
        }
        for (int i = highScores.length - 1; i > 0; --i) {
            highScores[i][0] = highScores[i - 1][0];
            highScores[i][1] = highScores[i - 1][1];
        }
        highScores[0][0] = id;
        highScores[0][1] = quantity;
        return true;
    }

    /**
     * An entry with quantity 0 counts as empty. Each one found is covered by shifting the later
     * entries forward, and the last quantity is then cleared.
     */
    private static void removeEmptyItems() {
        for (int i = 0; i < highScores.length; ++i) {
            if (highScores[i][1] == 0) {
                for (int j = i; j < highScores.length - 1; ++j) {
                    highScores[j][0] = highScores[j + 1][0];
                    highScores[j][1] = highScores[j + 1][1];
                }
                highScores[highScores.length - 1][1] = 0;
            }
        }
    }

    /**
     * Swaps inventory entry buttonCol with equipment slot buttonRow. Rows 0-2 take only ids of 10
     * or more, and rows 3-4 only ids below 10. An empty inventory entry or a rejected id returns
     * false and leaves both arrays untouched.
     */
    private boolean swapItems(final int buttonRow, final int buttonCol) {
        if (highScores[buttonCol][1] != 0) {
            final int tempItemId = highScores[buttonCol][0];
            final int tempQuantity = highScores[buttonCol][1];
            if (buttonRow < 3 && tempItemId < 10) {
                this.showMessage("Vũ khí thanh chỉ có thể trang bị cho Ca\u0301nh tay, không thể trang bị đồ trang sức Oh");
                return false;
            }
            if (buttonRow >= 3 && tempItemId >= 10) {
                this.showMessage("Đồ trang sức thanh chỉ có thể trang bị nhẫn, không thể trang bị vũ khí oh");
                return false;
            }
            highScores[buttonCol][0] = buttonRects[buttonRow][0];
            highScores[buttonCol][1] = buttonRects[buttonRow][1];
            buttonRects[buttonRow][0] = tempItemId;
            buttonRects[buttonRow][1] = tempQuantity;
            return true;
        }
        return false;
    }

    /**
     * Stage-select screen. The selection lives in score as column + row*3 + page*6, with 4 pages
     * of 2x3 stages (24 in all). For example, score 17 gives column 2, row 1, page 2.
     */
    private void drawInventory(final Graphics gr) {
        // background
        gr.setColor(108 * 0x10000 + 87 * 0x100 + 71);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        final int buttonX = screenWidth / 2 - 96;
        final int buttonY = screenHeight / 2 + 0;
        // menu marker
        int menuY = score % 3;
        int menuX = score % 6 / 3;
        int menuZ = score / 6;
        gr.drawImage(btn_stage, screenWidth / 2 - 35, 40, 0);
        drawNumber(gr, test, menuZ + 1, screenWidth / 2 + 22, 47, 0);
        gr.drawImage(campaignTextures[menuZ], screenWidth / 2 - campaignTextures[menuZ].getWidth() / 2, 75, 0);
        // The page arrows appear only when a previous page (left) or a next page (right) exists.
        if (menuZ != 0) drawImageClipped(gr, btn_arrow, 5, 90, 0, 0, 21, 19);
        if (menuZ != 3) drawImageClipped(gr, btn_arrow, screenWidth - 5 - 21, 90, 21, 0, 21, 19);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                final boolean marked =  menuY == x && menuX == y ;
                // Stage index uses the same encoding as score. keyHeld[z] is its unlock flag and
                // achievements[z] its star count, so both arrays need 24 entries.
                final int z = x + y * 3 + menuZ * 6;
                final boolean unlocked = this.keyHeld[z];
                // Cells are 64 px apart in both directions.
                final int cellY = buttonY + (y << 6);
                final int cellX = buttonX + (x << 6);
                gr.drawImage(stageShadow, cellX, cellY + 33, 0);
                if (unlocked) {
                    gr.drawImage(stageUnlocked, cellX, cellY, 0);
                    drawNumber(gr, test, z / 6 + 1, cellX + 5, cellY + 10, 0);
                    gr.drawImage(stageSeparator, cellX + test.getWidth() / 10 + 8, cellY + 18, 0);
                    drawNumber(gr, test, z % 6 + 1, cellX + stageUnlocked.getWidth() - 5, cellY + 10, 1);
                    // số sao của màn (tối đa 3)
                    if (achievements[z] > 0) gr.drawImage(star, cellX + 5, cellY + 40, 0);
                    if (achievements[z] > 1) gr.drawImage(star, cellX + 20, cellY + 40, 0);
                    if (achievements[z] > 2) gr.drawImage(star, cellX + 35, cellY + 40, 0);
                } else {
                    gr.drawImage(stageLocked, cellX, cellY, 0);
                }
                if (marked) gr.drawImage(stageCursor, cellX - 4, cellY - 4, 0);
            }
        }
        gr.setColor(0x0);
        gr.fillRect(0, screenHeight - 20, 54, 20);
        gr.setColor(0x0);
        gr.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
        drawImageClipped(gr, btn_arrow_2, 8, screenHeight - 18, 0, 0, 38, 19);
        drawImageClipped(gr, btn_arrow_2, screenWidth - 8 - 38, screenHeight - 18, 0, 19, 38, 19);
        // Confirm only leaves the screen when the selected stage is unlocked. Locked stages ignore
        // it.
        if (isKeyDownEnabled(49184)) {
            score = menuY + menuX * 3 + menuZ * 6;
            if (this.keyHeld[score]) {
                changeScreen(-1);
                gameCurrentState = 0;
                releaseResources();
            }
        }
        if (isKeyDownEnabled(65536)) {
            changeScreen(22);
        }
        // Moving left from the first column steps back one page and lands on its last column. On
        // page 0 nothing changes.
        if (isKeyDownEnabled(4112)) {
            if (menuY != 0) --menuY;
            else if (menuZ != 0) {
                --menuZ;
                menuY = 2;
            }
        }
        // Moving right from the last column advances one page and lands on its first column. Page
        // 3 is the last.
        if (isKeyDownEnabled(8256)) {
            if (menuY != 2) ++menuY;
            else if (menuZ != 3) {
                ++menuZ;
                menuY = 0;
            }
        }
        if (isKeyDownEnabled(1028)) menuX = 0;
        if (isKeyDownEnabled(2304)) menuX = 1;
        // Re-encode the selection into score because the locals above are rebuilt from it on every
        // frame. Without this, key moves would be lost.
        score = menuY + menuX * 3 + menuZ * 6;
    }



    /**
     * Save-slot screen with three slots. With flag 0 the player picks a slot. With flag 1 a
     * read/delete submenu opens over the chosen slot, and loadFlag picks its row.
     */
    private void drawSlotButtons(final Graphics gr) {
        gr.setColor(108 * 0x10000 + 87 * 0x100 + 71);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        gr.setColor(0xffe19e);
        gr.fillRect(screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 52 - 5 - 1, 39, 180 + 2, 240 + 2);
        gr.setColor(0x50, 0x2a, 0x15);
        gr.fillRect(screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 52 - 5, 40, 180, 240);

        for (int slot = 0; slot < 3; ++slot) {
            for (int y = 0; y < 3; ++y) {
                gr.setColor(0);
                gr.drawRect(screenWidth / 2 - 40 - 30, 40 + 5 + y * 75 + 24 - 5, 75 * 2 - 4, 45);
            }
            if (slot == this.loadY) {
                gr.setColor(0xffffff);
                gr.fillRect(screenWidth / 2 - 40 - 2 - 30, 40 + 5 + this.loadY * 75 + 24 - 5 - 2, 150, 49);
                gr.setColor(0);
                gr.fillRect(screenWidth / 2 - 40 - 30, 40 + 5 + this.loadY * 75 + 24 - 5, 150 - 4, 45);
            }
            // When emptySlot is false the empty-slot label is drawn. When it is true the level and
            // play time are drawn.
            if (!this.emptySlot[slot]) {
                gr.setColor(0xffffff);
                gr.drawString("Lưu trữ trô\u0301ng", 80 + ((slot == this.loadY) ? 0 : 20), 40 + slot * 75 + 25 + ((slot == this.loadY) ? 0 : 5), 0);
            } else {
                // playTime is in milliseconds. 5,400,000 ms gives hour 1 and min 30. A minute
                // value of 0 is shown as 1.
                int min = (int)(this.playTime[slot] / 60000L % 60L);
                if (min == 0) {
                    min = 1;
                }
                int hour = (int)(this.playTime[slot] / 60000L / 60L);

                int maxY;
                int minY = maxY = 40 + slot * 75 + 24 + ((slot == this.loadY) ? 0 : 5);
                final int tab = 20;
                maxY += tab;
                gr.setColor(0xffffff);
                gr.drawString("Câ\u0301p nhân vật", 50 + ((slot == this.loadY) ? 0 : 20), minY, 0);
                drawNumber(gr, saveDigits, this.numOfImg[slot], 130 + ((slot == this.loadY) ? 0 : 20) - 65 + 45, minY, 0);
                gr.setColor(0xffffff);
                gr.drawString("Thời gian trò chơi", 70 + ((slot == this.loadY) ? 0 : 20), maxY, 0);
                drawNumber(gr, saveDigits, min, 196 + ((slot == this.loadY) ? 0 : 20) - 65 + 45, maxY, 1);
                // For values below 10, a leading 0 is drawn one digit to the left.
                if (min < 10) {
                    drawNumber(gr, saveDigits, 0, 185 + ((slot == this.loadY) ? 0 : 20) - 65 + 45, maxY, 1);
                }
                gr.drawImage(img_time, 168 + ((slot == this.loadY) ? 0 : 20) - 65 + 45, maxY + 5, 0);
                drawNumber(gr, saveDigits, hour, 168 + ((slot == this.loadY) ? 0 : 20) - 65 + 45, maxY, 1);
                if (hour < 10) {
                    drawNumber(gr, saveDigits, 0, 157 + ((slot == this.loadY) ? 0 : 20) - 65 + 45, maxY, 1);
                }
            }
            gr.setColor(0x0);
            gr.fillRect(0, screenHeight - 20, 54, 20);
            gr.setColor(0x0);
            gr.fillRect(screenWidth - 54, screenHeight - 20, 54, 20);
            drawImageClipped(gr, btn_arrow_2, 8, screenHeight - 18, 0, 0, 38, 19);
            drawImageClipped(gr, btn_arrow_2, screenWidth - 8 - 38, screenHeight - 18, 0, 19, 38, 19);
        }

        if (this.flag == 0) {
            if (isKeyDownEnabled(2304)) {
                ++this.loadY;
            }
            if (isKeyDownEnabled(1028)) {
                --this.loadY;
            }
            // chạm giới hạn lưu
            if (this.loadY > 2) this.loadY = 2;
            if (this.loadY < 0) this.loadY = 0;
            // slot đã có dữ liệu thì mở menu đọc/xóa, slot trống thì bắt đầu game mới
            if (isKeyDownEnabled(49184)) {
                // A slot flagged in emptySlot opens the read/delete submenu. Otherwise a new game
                // starts in it.
                if (this.emptySlot[this.loadY]) {
                    this.flag = 1;
                } else {
                    // New-game defaults: level 1, 200 gold, cleared stats and unlocks, and one
                    // item of id 10 as the only inventory entry.
                    level = 1;
                    elapsedTime = 1L;
                    gold = 200L;
                    bonusTime = 0L;
                    cooldowns = new int[11];
                    highScores = new int[20][2];

                    buttonRects = new int[5][2];
                    highScores[0][0] = 10;
                    highScores[0][1] = 1;
                    skillLevels = new int[9];
                    skillLevels[0] = 1;
                    achievements = new int[24];

                    // Writing the record straight away means the slot shows as used when the
                    // screen is next built.
                    saveRecord(this.loadY);

                    updateUnlocked();
                    changeScreen(26);
                    showPopup("Bạn cần phải xem để giúp?");

                }
            }
            if (isKeyDownEnabled(65536)) {
                changeScreen(3);
                return;
            }
        } else {
            gr.setColor(0xffffff);
            gr.fillRect(screenWidth / 2 - 40 - 2, 40 + this.loadY * 75 + 24 - 2, 80 + 2 + 2, 50 + 2 + 2);
            gr.setColor(0);
            gr.fillRect(screenWidth / 2 - 40, 40 + this.loadY * 75 + 24, 80, 50);
            gr.setColor(0x888888);
            gr.fillRect(screenWidth / 2 - 40 + 4, 40 + this.loadY * 75 + 24 + 5 + this.loadFlag * 20, 80 - 8, 20);

            gr.setColor(0xffffff);
            gr.drawString("Đọc lưu trữ", screenWidth / 2 - font1.stringWidth("Đọc lưu trữ") / 2, 40 + this.loadY * 75 + 24 + 5 + 10 - font1.getHeight() / 2, 0);
            gr.drawString("Xóa lưu trữ", screenWidth / 2 - font1.stringWidth("Xóa lưu trữ") / 2, 40 + this.loadY * 75 + 24 + 5 + 20 + 10 - font1.getHeight() / 2, 0);
            if (prevKey == 0) {
                this.flag = 0;
                this.loadFlag = 0;
            }
            // Deletion overwrites the slot's record with a single false boolean rather than
            // removing it, so the record ids of the other slots stay fixed.
            if (prevKey == 1) {
                // xóa slot: ghi đè bản ghi bằng cờ "không có dữ liệu"
                final int slotSave = this.loadY;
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
                    // RMS record ids start at 1, so slot n is record n+1.
                    r.setRecord(slotSave + 1, arrByte, 0, arrByte.length);
                } catch (Exception e2) {
                }
                this.flag = 0;
                this.loadFlag = 0;
                // Reread all slots so the list shows the cleared slot.
                this.loadRecords();
            }
            if (isKeyDownEnabled(1028)) {
                this.loadFlag = 0;
            }
            if (isKeyDownEnabled(2304)) {
                this.loadFlag = 1;
            }
            // Read loads the slot and goes to stage select. Delete only asks for confirmation; the
            // record is overwritten on the later pass where prevKey is 1.
            if (isKeyDownEnabled(49184)) {
                if (this.loadFlag == 0) {
                    this.loadRecord(this.loadY);
                    changeScreen(22);
                    updateUnlocked();
                    this.flag = 0;
                    this.resetSaveMenu();
                } else {
                    showPopup("Bạn có muốn xóa lưu trữ?");
                }
            }
            if (isKeyDownEnabled(65536)) {
                this.flag = 0;
                this.loadFlag = 0;
            }
        }
    }

    /**
     * Main menu with four entries. index_2 is the highlighted one, and it wraps at both ends.
     */
    private void drawMainMenu(final Graphics gr) {
        // background
        gr.setColor(108 * 0x10000 + 87 * 0x100 + 71);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        gr.setColor(0xfffbcf);
        gr.fillRoundRect(54, 59, 122, 187, 4, 4);
        gr.setColor(0x502a15);
        gr.fillRoundRect(55, 60, 120, 185, 4, 4);
        // With the default 320 px height this is 72, and entries are 45 px apart.
        final int buttonY = screenHeight - 143 - 90 - 15;
        for (int i = 0; i < 4; ++i) {// vẽ viền chữ
            gr.setColor(0);
            gr.drawRect(screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 18, buttonY + i * 45 + 6 - 8, 84, 24);
        }
        for (int i = 0; i < 4; ++i) {//biến thiên sáng tối
            if (this.index_2 == i) {//đèn sáng
                gr.setColor(0xffffff);
                gr.fillRect(screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 18, buttonY + i * 45 + 6 - 8 , 84 + 2, 24 + 2);
                gr.setColor(0);
                gr.fillRect(screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 17, buttonY + i * 45 + 6 - 8 + 1, 84, 24);
                switch (i) {
                    case 0: {
                        gr.setColor(0xeea500);
                        gr.drawString("Bắt đầu trò chơi", screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 1: {
                        gr.setColor(0xeea500);
                        gr.drawString("Trợ giúp", screenWidth / 2 - font1.stringWidth("Trợ giúp") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 2: {
                        gr.setColor(0xeea500);
                        gr.drawString("Giới thiệu", screenWidth / 2 - font1.stringWidth("Giới thiệu") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 3: {
                        gr.setColor(0xeea500);
                        gr.drawString("Thoát khỏi trò chơi", screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                }
            } else {//đèn tối
                switch (i) {
                    case 0: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Bắt đầu trò chơi", screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 1: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Trợ giúp", screenWidth / 2 - font1.stringWidth("Trợ giúp") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 2: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Giới thiệu", screenWidth / 2 - font1.stringWidth("Giới thiệu") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                    case 3: {
                        gr.setColor(0xffe19e);
                        gr.drawString("Thoát khỏi trò chơi", screenWidth / 2 - font1.stringWidth("Bắt đầu trò chơi") / 2 - 6, buttonY + i * 45 + 6 - 4, 0);
                        break;
                    }
                }
            }
        }
        if (isKeyDownEnabled(1028)) {
            --this.index_2;
        }
        if (isKeyDownEnabled(2304)) {
            ++this.index_2;
        }
        if (this.index_2 < 0) {
            this.index_2 = 3;
        }
        if (this.index_2 >= 4) {
            this.index_2 = 0;
        }
        // Entries 0-2 return at once after switching screens. Entry 3 falls out of the switch.
        if (isKeyDownEnabled(49184)) {
            switch (this.index_2) {
                case 0:
                    // The slot summaries are read when entering the save screen, so it shows the
                    // current records.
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
}
