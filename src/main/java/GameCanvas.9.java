import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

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
	 * 所使用字体
	 */
	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static Random random = new Random();
	
	private static int countdown;

	/**
	 * 当前帧开始时间
	 */
	private long lastFrameTime;

	/**
	 * 帧处理时间,决定游戏速度
	 */
	public static long frameDelay = 50L;

	public static int cellSize = 10;

	/**
	 * 游戏分数
	 */
	public static int score;

	/**
	 * 关卡等级
	 */
	private static int level;

	/**
	 * 游戏运行时长累计
	 */
	private static long elapsedTime;
	private static long gold = 200;

	private static long bonusTime;

	private static int cooldowns[] = new int[11];
	private static int highScores[][] = new int[20][2];
	private static int buttonRects[][] = new int[5][2];
	static int skillLevels[] = new int[9];
	private static int awardList[] = new int[24];
      
	private static int equippedSlots[] = { -1, -1, -1 };
	public static int currentStage = 0;
	public static int currentLevel = 0;
	public static int ammo = 0;

	static int frameCounter = 0;
	static int bgIndex;
  	
	static int dropSpeed = 30 * 20;

	private static int idleTicks2;
	private static int busyTicks;
	private static int holdTicks;
   
	/**
	 * 画布运行标志，为 false 时退出游戏循环
	 */
	private boolean quitPending = true;
	private int cooldownTimers[] = new int[3];
	private long loadedTimes[] = new long[3];
	private boolean[] slotUsed = new boolean[3];

	private static long currentTime;
	
	private static long lastTime;

	private int menuReturnState = 0;
	private int pauseReturnState = 0;
	// whether showMessage bar is visible
	private static boolean confirmVisible = false;
	// text for the temporary message bar
	private String confirmText = "";
	private int confirmWidth;
	private int messageY;
	private static String noticeText = "";
	private static boolean dialogOpen = false; 
	private static int lastKey = -1;
  
	private byte blinkFrame = 0;

	/**
	 * Loops while quitPending stays true, then destroys the MIDlet.
	 */
	public final void run() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		font.getHeight();

		Thread.yield();

		// 游戏循环
		do {
			Thread.yield();

			// 逻辑更新
			if (countdown > 0) {
				countdown--;
			}

			// 帧开始
			lastFrameTime = System.currentTimeMillis();

			// 绘图
			repaint();

			// 帧率控制 - 等待剩余时间，系统时间回拨时立即继续
			long elapsed;
			// Waits until frameDelay ms have passed since the frame began; a negative difference
			// means the clock went back, and the wait ends at once instead of stalling.
			do {
				Thread.yield();
			} while ((elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay
					&& elapsed >= 0L);
		} while (quitPending);

		try {
			// 退出程序
			MyMIDlet.instance.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	public final void pauseGame() {
		// 将所有的动画都暂停,并暂停计时器
		countdown = 0;
		holdTicks = 0;
		busyTicks = 0;
		idleTicks2 = 0;

		// Only the first pause saves the return state; a second call while already paused would
		// otherwise overwrite it with 12.
		if (this.screenState != 12) {
			// 会进入暂停界面
			this.pauseReturnState = this.screenState;

			this.screenState = 12;
		}
	}

	private static void clearScreen(Graphics g, int clearH) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x00000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void drawImageClipped(Graphics g, Image img, int x, int y,
			int tileX, int tileY, int width, int height) {
		int tempClipX = g.getClipX();
		int tempClipY = g.getClipY();
		int tempClipWidth = g.getClipWidth();
		int tempClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
		// Offsetting by the tile position puts that tile's top-left corner at (x, y).
		g.drawImage(img, x - tileX, y - tileY, Graphics.TOP | Graphics.LEFT);
		// Restoring the caller's clip keeps later drawing from being confined to this tile.
		g.setClip(tempClipX, tempClipY, tempClipWidth, tempClipHeight);
	}

	// 坐标为 999 时在该方向居中；图像从左上角取区域并水平镜像绘制
	private static void drawRegionCentered(Graphics g, Image img, int x, int y,
			int srcX, int srcY, int srcWidth, int srcHeight, int transform) {
		if (x == 999)
			x = screenWidth - img.getWidth() >> 1;
		if (y == 999)
			y = screenHeight - img.getHeight() >> 1;
		// 2: 水平镜像
		g
				.drawRegion(img, 0, 0, srcWidth, srcHeight,
						2, x, y, 0);
	}

	/**
	 * A do-while counts 0 as one digit, and multiplying before dividing keeps the fraction: 1234
	 * on a 100-pixel strip gives 4 * 100 / 10 = 40.
	 */
	private static int numberWidth(Image numImg, long score) {
		// Calculate the number of digits and the width of the displayed score
		int digitCount = 0;
		long i = score;
		do {
			i = (int) (i / 10L);
			digitCount++;
		} while (i > 0);

		// Return the width of the score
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
		// Only the magnitude is drawn; no sign glyph is shown.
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
			// Only the bottom edge is trimmed; each cell keeps its full width.
			actualHeight = clipY + clipHeight
					- (y > clipY ? y : clipY);
		}

		// Loop through each digit to draw
		for (int j = digitCount; j > 0; j--) {
			switch (xpos) {
			case 0: // default left align
				graphics.setClip(x + (j - 1) * digitWidth, y > clipY ? y
						: clipY, digitWidth, actualHeight);
				// The strip holds ten equal glyphs for 0 to 9; the clip exposes one cell and the
				// strip is shifted left by digit * digitWidth. For 205 with digitWidth 10 at x,
				// the last digit's cell is x + 20 and the strip is drawn at x - 30.
				graphics.drawImage(img, x + (j - 1 - val % 10) * digitWidth, y,
						Graphics.LEFT | Graphics.TOP);
				break;
			case 1: // right align
				// Right alignment makes the last digit end at x.
				graphics.setClip(x - (digitCount - j + 1) * digitWidth,
						y > clipY ? y : clipY, digitWidth, actualHeight);
				graphics.drawImage(img, x + (j - 1 - val % 10) * digitWidth
						- digitCount * digitWidth, y, Graphics.LEFT
						| Graphics.TOP);
				break;
			case 2: // center align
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
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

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
		// The clip is reset to the full screen, not to the caller's previous clip.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// 带描边的文字，正文固定为白色
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int borderColor, int color) {
		g.setColor(borderColor);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, 0);
	}

	// 将当前游戏数据写入指定存档槽
	private static void saveRecord(int day) {
		currentTime = System.currentTimeMillis();

		// With no start time yet (lastTime is 0) nothing is added; otherwise the time since the
		// last save or load is added before writing.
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

			bytesBAOS = new ByteArrayOutputStream();
			dataDOS = new DataOutputStream(bytesBAOS);

			// 存档有效标志
			dataDOS.writeBoolean(true);
			// Field order here is the record layout and must match loadRecord read for read: flag,
			// level, three longs, then 11, 20x2, 5x2, 9, 24 and 3 ints, 417 bytes in all.
			dataDOS.writeInt(level);
			dataDOS.writeLong(GameCanvas.elapsedTime);
			dataDOS.writeLong(gold);
			dataDOS.writeLong(bonusTime);

			for (int i = 0; i < cooldowns.length; ++i) {
				dataDOS.writeInt(cooldowns[i]);
			}
			for (int i = 0; i < highScores.length; ++i) {
				dataDOS.writeInt(highScores[i][0]);
				dataDOS.writeInt(highScores[i][1]);
			}
			for (int i = 0; i < buttonRects.length; ++i) {
				dataDOS.writeInt(buttonRects[i][0]);
				dataDOS.writeInt(buttonRects[i][1]);
			}

			for (int i = 0; i < skillLevels.length; ++i) {
				dataDOS.writeInt(skillLevels[i]);
			}
			for (int i = 0; i < awardList.length; ++i) {
				dataDOS.writeInt(awardList[i]);
			}

			for (int i = 0; i < 3; ++i) {
				dataDOS.writeInt(equippedSlots[i]);
			}

			bytes = bytesBAOS.toByteArray();

			dataDOS.close();
			bytesBAOS.close();

		} catch (Exception ex) {
		}

		try {

			recordRS = RecordStore.openRecordStore("mmz", true);

			// Record IDs start at 1, so slot day lives in record day + 1; initRecordStore creates
			// records 1 to 3 on a fresh store.
			recordRS.setRecord(day + 1, bytes, 0, bytes.length);

		} catch (Exception ex) {
		}

		System.out.println("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng");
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
			// records 1 to 3.
			if (recordRS.getNumRecords() != 3) {
				for (int i = 0; i < recordRS.getNumRecords(); i++) {
					recordRS.deleteRecord(i);
				}
				for (int i = 0; i < 3; i++) {
					recordRS.addRecord(bytes, 0, bytes.length);
				}
				System.out.println("Ho\u00e0n th\u00e0nh c\u00e1c kho l\u01b0u tr\u1eef");

			} else {
				System.out.println("Kh\u00f4ng c\u1ea7n ph\u1ea3i kh\u1edfi t\u1ea1o kho l\u01b0u tr\u1eef");
			}

		} catch (Exception ex) {
		}
	}

	// 读取三个存档槽的摘要信息
	private void loadRecords() {
		int d;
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
				slotUsed[d] = dataDIS.readBoolean();

				if (slotUsed[d]) {
					// The first int after the flag is the saved level and the long after it the
					// saved play time, so these arrays hold per-slot summaries, not running
					// timers.
					cooldownTimers[d] = dataDIS.readInt();
					loadedTimes[d] = dataDIS.readLong();
				} else {
					slotUsed[d] = false;
				}

				dataDIS.close();
			}
		} catch (Exception ex) {
			System.out.println("load err\uff1a" + ex.toString());
		}

		for (d = 0; d < 3; d++) {
			int value = cooldownTimers[d];
			System.out.println(value);
		}
	}

	// 从指定存档槽读取全部游戏数据
	private boolean loadRecord(int day) {
		// Restarting the clock here keeps time spent before loading out of the next saveRecord
		// total.
		lastTime = System.currentTimeMillis();
		DataInputStream dataDIS = null;
		RecordStore recordRS = null;
		byte[] bytes = null;

		try {

			recordRS = RecordStore.openRecordStore("mmz", true);
			if (recordRS.getNumRecords() >= day) {

				int index = day + 1;
				bytes = recordRS.getRecord(index);

				ByteArrayInputStream bytesBAIS = new ByteArrayInputStream(
						bytes);
				dataDIS = new DataInputStream(bytesBAIS);
				System.out.println("B\u1eaft \u0111\u1ea7u \u0111\u1ecdc l\u01b0u tr\u01b0\u0303");
				// An empty slot holds only the false flag, so reading level runs past its end,
				// throws, and the method returns false.
				slotUsed[day] = dataDIS.readBoolean();

				// If a read fails partway, the fields already read keep their new values while the
				// rest keep their old ones.
				level = dataDIS.readInt();
				elapsedTime = dataDIS.readLong();
				gold = dataDIS.readLong();
				bonusTime = dataDIS.readLong();
				for (int ti = 0; ti < cooldowns.length; ++ti) {
					cooldowns[ti] = dataDIS.readInt();
				}
				for (int tr = 0; tr < highScores.length; ++tr) {
					highScores[tr][0] = dataDIS.readInt();
					highScores[tr][1] = dataDIS.readInt();
				}
				for (int re = 0; re < buttonRects.length; ++re) {
					buttonRects[re][0] = dataDIS.readInt();
					buttonRects[re][1] = dataDIS.readInt();
				}
				for (int ti = 0; ti < skillLevels.length; ++ti) {
					skillLevels[ti] = dataDIS.readInt();
				}
				for (int ti = 0; ti < awardList.length; ++ti) {
					awardList[ti] = dataDIS.readInt();
				}
				for (int ti = 0; ti < 3; ++ti) {
					equippedSlots[ti] = dataDIS.readInt();
				}

				dataDIS.close();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			System.out.println("load err\uff1a" + ex.toString());
		}
		return false;
	}

	// change the game state, remembering the previous one
	private void changeScreen(int screen) {
		TextPager.reset();
		// The outgoing state is kept in menuReturnState so the screen can be returned to.
		menuReturnState = screenState;
		screenState = screen;
	}

	protected final void hideNotify() {
		// Hiding the canvas pauses the game so timers stop while it is not visible.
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
		// Null when the file can't be read; callers must check before drawing.
		return img;
	}

	private void showMessage(String text) {
		showMessageAt(text, 176, 80);
	}

	private void showMessageAt(String text, int width, int y) {
		TextPager.reset();
		confirmText = text;
		confirmVisible = true;
		// Restarting the blink keeps each new message from opening mid-cycle.
		blinkFrame = (byte) 0;

		// clear any input state so the screen isn't affected after leaving the bar
		clearInputState();
		confirmWidth = width;
		messageY = y;
	}

	private static void showPopup(String text) {
		TextPager.reset();
		noticeText = text;
		dialogOpen = true;
		lastKey = -1;
		clearInputState();
	}

}
