package fenleria;

import util.ResourceLoader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	int lineHeight;
	int charWidth;

	private Image healthBarImage;


	private Image frameImage;
	private Image effectImage;
	private Image[] attackFrames1;
	private Image[] attackFrames2;
	private Image[] attackFrames3;
	private Image[] attackFrames4;
	private Image[] attackFrames5;
	private Image[] attackFrames6;
	private Image[] attackFrames7;
	private Image[] attackFrames8;
	private Image[] attackFrames9;
	private Image[] iconImages;
	private Image[] tileImages;
	private Graphics canvasGraphics;

	static int gameState = 1;// 游戏状态

	private String[] weaponNames;// 武器名称
	private String[] armorNames;// 盔甲名称
	private String[] itemNames;// 道具名称
	private String[] descriptions;// 描述
	private String[] armorDescriptions;// 盔甲描述
	private String[] categoryDescriptions;
	private InventorySlot[] actorsA; // 武器

	private InventorySlot[] actorsB; // 武器
	private InventorySlot[] actorsC; // 武器
	private InventorySlot[] toolSlots; // 防具

	private InventorySlot[] actorsE; // 防具
	private InventorySlot[] actorsF; // 其他
	Unit[] bulletEntities;
	private int fadeTimer;
	private int equipCursor;
	private int[] damageValues;
	private int[] hitValues;
	private int cursor;// 商店菜数光标

	private String[] itemPrices;
	private int listLength;
	private boolean notEnoughGold;// 金币不足
	int messageTimer;// 关闭计时
	Enemy[] enemies;
	static int[] bounds = { 77, 180, 50, 212, 50, 151 };
	static int[] gradientEnd = { 162, 181, 195, 218, 193, 149 };
	private int missCount;
	int gold;// 持有金钱
	private static int chapterIndex;
	private static int mapId = 0;
	private int mapId2;
	private int cameraX;// 相机横坐标
	private int cameraY;// 相机纵坐标
	static int screenWidth;// 屏幕宽
	static int screenHeight;// 屏幕高
	/**
	 * Must equal 1 << tileShift. Pixel-to-tile conversion shifts, and tile-to-pixel conversion
	 * multiplies.
	 */
	private static byte tileSize = 16;
	private static int tileShift = 4;
	private boolean facingUp;// 向上
	private boolean facingDown;// 向下
	private boolean facingLeft;// 向左
	private boolean facingRight;// 向右
	boolean upHeld;
	boolean downHeld;
	boolean confirmKeyHeld;
	boolean downHeld2;
	private int[][] collisionGrid;
	private CombatStats[] actors;
	private static int actorCount;
	private boolean eventTriggered;

	private int eventIndex = -1;
	private ShopScreen economy;
	private void drawActors(Graphics graphics) {

		// Slot 0 is the hero and is skipped. The try keeps one bad sprite index from stopping the
		// rest of the actors.
		for (int i = 1; i < actorCount; i++) {

			int x = actors[i].level - cameraX;
			int y = actors[i].experience - cameraY;
			try {
				switch (actors[i].y) {

				case 1:
					graphics.drawImage(attackFrames1[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 2:
					graphics.drawImage(attackFrames2[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 3:
					graphics.drawImage(attackFrames3[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 4:
					graphics.drawImage(attackFrames4[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 5:
					graphics.drawImage(attackFrames5[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 6:
					graphics.drawImage(attackFrames6[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 7:
					graphics.drawImage(attackFrames7[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 10:
					// Each case cuts one 38-pixel-tall strip out of frameImage. The clip starts at
					// x - 8, and the sheet is shifted left so that the sheet column at the
					// subtracted offset lands on x - 8. For case 10, sheet columns 64 to 76 show.
					graphics.setClip(x - 8, y - 38, 12, 38);
					graphics.drawImage(this.frameImage, x - 64 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;

				case 11:
				case 22:
					graphics.setClip(x - 8, y - 38, 15, 38);
					graphics.drawImage(this.frameImage, x - 75 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 13:
				case 25:
				case 26:
					graphics.setClip(x - 8, y - 38, 16, 38);
					graphics.drawImage(this.frameImage, x - 107 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 20:
					graphics.setClip(x - 8, y - 38, 17, 38);
					graphics.drawImage(this.frameImage, x - 47 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 21:
					graphics.setClip(x - 8, y - 38, 13, 38);
					graphics.drawImage(this.frameImage, x - 34 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 23:
					graphics.setClip(x - 8, y - 38, 18, 38);
					graphics.drawImage(this.frameImage, x - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 24:
					graphics.setClip(x - 8, y - 38, 17, 38);
					graphics.drawImage(this.frameImage, x - 17 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 27:
					graphics.drawImage(attackFrames9[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 28:
					graphics.drawImage(this.effectImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 29:
					graphics.setClip(x - 8, y - 38, 16, 38);
					graphics.drawImage(this.frameImage, x - 90 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				default:
					graphics.drawImage(attackFrames8[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);

				}

			} catch (Exception e) {
				System.out.println("drawman11==" + e);
			}

		}

	}

	private boolean findInteractTarget() {

		// actors[0].x holds the hero's facing (set by placeHero). Cases 0 to 3 look one tile up,
		// down, left and right respectively, and the first NPC found there wins.
		switch (actors[0].x)
		{
		case 0:

			for (int i = 1; i < actorCount; i++) {
				if (actors[0].level >> tileShift == actors[i].level >> tileShift
						&& ((actors[0].experience - actors[0].height) >> tileShift) == (((actors[i].experience - actors[i].height) >> tileShift) + 1)) {
					this.eventIndex = (actors[i].y);
					eventTriggered = true;
					return true;
				}
			}

			break;
		case 1:

			for (int i = 1; i < actorCount; i++) {
				if (actors[0].level >> tileShift == actors[i].level >> tileShift
						&& ((actors[0].experience - actors[0].height) >> tileShift) == (((actors[i].experience - actors[i].height) >> tileShift) - 1)) {
					this.eventIndex = (actors[i].y);
					eventTriggered = true;
					return true;
				}
			}

			break;
		case 2:

			for (int i = 1; i < actorCount; i++) {
				if (actors[0].level >> tileShift == ((actors[i].level >> tileShift) + 1)
						&& ((actors[0].experience - actors[0].height) >> tileShift) == ((actors[i].experience - actors[i].height) >> tileShift)) {
					this.eventIndex = (actors[i].y);
					eventTriggered = true;
					return true;
				}
			}

			break;
		case 3:

			for (int i = 1; i < actorCount; i++) {
				if (actors[0].level >> tileShift == ((actors[i].level >> tileShift) - 1)
						&& ((actors[0].experience - actors[0].height) >> tileShift) == ((actors[i].experience - actors[i].height) >> tileShift)) {
					this.eventIndex = (actors[i].y);
					eventTriggered = true;
					return true;
				}
			}

			break;

		}

		return false;

	}

	/**
	 * The names are swapped relative to use: the first argument is compared with the row from
	 * experience minus height, the second with the column from level. Callers pass row first, then
	 * column.
	 */
	private boolean isTileOccupied(int tileX, int tileY)// 判断某格子上是否有对像
	{

		for (int i = 1; i < actorCount; i++) {
			if (tileY == actors[i].level >> tileShift
					&& tileX == (actors[i].experience - actors[i].height) >> tileShift) {
				return true;
			}

		}
		return false;
	}

	private boolean canMove() {

		int centerX = (actors[0].level) >> tileShift;
		int centerY = (actors[0].experience - actors[0].height) >> tileShift;
		// Left and up probes subtract the step speed so they test the tile about to be entered.
		int leftX = ((actors[0].level - actors[0].width) - actors[0].moveSpeed) >> tileShift;
		int topY = ((actors[0].experience - actors[0].height) - actors[0].attackSpeed) >> tileShift;

		int rightX = (actors[0].level + actors[0].width) >> tileShift;
		int bottomY = (actors[0].experience) >> tileShift;
		int occupied = 0;
		int flag = 0;

		// Only the first facing flag that is set is tested, in the order up, left, right, down.
		// With none set, movement is allowed.
		if (this.facingUp) {
			// The high byte of each grid cell is the terrain flag, and flag 2 blocks movement. The
			// grid is indexed by row, then column.
			flag = collisionGrid[topY][centerX] >>> 24;
			if (flag == 2)
				return false;
			occupied = isTileOccupied(topY, centerX) ? 1 : 0;
			if (occupied != 0)
				return false;
		} else if (this.facingLeft) {
			flag = collisionGrid[centerY][leftX] >>> 24;
			if (flag == 2)
				return false;
			occupied = isTileOccupied(centerY, leftX) ? 1 : 0;
			if (occupied != 0)
				return false;
		} else if (this.facingRight) {
			flag = collisionGrid[centerY][rightX] >>> 24;
			if (flag == 2)
				return false;
			occupied = isTileOccupied(centerY, rightX) ? 1 : 0;
			if (occupied != 0)
				return false;
		} else if (this.facingDown) {

			flag = collisionGrid[bottomY][centerX] >>> 24;
			if (flag == 2)
				return false;
			occupied = isTileOccupied(bottomY, centerX) ? 1 : 0;
			if (occupied != 0)
				return false;
		}
		return true;
	}

	private void checkTerrainEvent() {

		int centerX = (actors[0].level) >> tileShift;
		int centerY = (actors[0].experience - actors[0].height) >> tileShift;

		// Flags 4 to 7 all start state 13 with the miss count reset.
		if ((collisionGrid[centerY][centerX] >>> 24) == 4
				|| (collisionGrid[centerY][centerX] >>> 24) == 5
				|| (collisionGrid[centerY][centerX] >>> 24) == 6
				|| (collisionGrid[centerY][centerX] >>> 24) == 7) {

			gameState = 13;
			this.missCount = 0;

		}

	}

	private static void drawLoadingScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.drawString("载入中...", screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.TOP);
	}

	private int getTerrainType() {
		int centerX = (actors[0].level) >> tileShift;
		int centerY = (actors[0].experience - actors[0].height) >> tileShift;

		// The terrain flag under the hero's center tile, in the range 0 to 255 because of the
		// unsigned shift.
		int stand = collisionGrid[centerY][centerX] >>> 24;

		System.out.println("stand=" + stand);
		return stand;
	}

	private void placeHero(int x, int y, int d1, int d2) {
		// Converts tiles to pixels: x is the tile's horizontal center and y its bottom edge. Tile
		// (3, 2) becomes (56, 32).
		actors[0].level = x * tileSize + 8;
		actors[0].experience = y * tileSize;
		actors[0].x = d1;
		actors[0].direction = d2;

	}

	private void loadMapNpcs(int num) // 读取 NPC
	{
		String[] mapList = null;
		try {
			switch (mapId) {
			case 1:
				switch (mapId2) {
				case 10:
					String str = ResourceLoader
							.loadText("/renwu/luoxiafeng/npc_yueshanpai_sc.txt");
					mapList = wrapText(canvasGraphics, str, 0, 0, 200);
					break;
				}
				break;
			case 2:
				switch (mapId2) {
				case 10:
					String str = ResourceLoader
							.loadText("/renwu/jinghu/npc_jinghu_sc.txt");
					mapList = wrapText(canvasGraphics, str, 0, 0, 200);
					break;
				}
				break;
			case 3:
				switch (mapId2) {
				case 10:
					String str = ResourceLoader
							.loadText("/renwu/gushanlaomu/npc_gushanlaomu_sc.txt");
					mapList = wrapText(canvasGraphics, str, 0, 0, 200);
					break;
				case 15:
					String str2 = ResourceLoader
							.loadText("/renwu/gushanlaomu/npc_yueshan_sc.txt");
					mapList = wrapText(canvasGraphics, str2, 0, 0, 200);
					break;
				}

				break;
			case 4:
				switch (mapId2) {
				case 5:
					if (chapterIndex == 30) {
						String str = ResourceLoader
								.loadText("/renwu/duhe/baiyanglin_npc1.txt");
						mapList = wrapText(canvasGraphics, str, 0, 0, 200);
					} else if (chapterIndex == 32) {
						String str = ResourceLoader
								.loadText("/renwu/duhe/baiyanglin_npc2.txt");
						mapList = wrapText(canvasGraphics, str, 0, 0, 200);
					}
					break;
				case 6:
					String str2 = ResourceLoader
							.loadText("/renwu/duhe/dutou_npc.txt");
					mapList = wrapText(canvasGraphics, str2, 0, 0, 200);
					break;
				}
				break;
			}

			// Map 16 is checked after the mapId switch, so it overrides whatever that switch
			// loaded.
			switch (mapId2) {
			case 16:
				String str = ResourceLoader
						.loadText("/renwu/duhe/leyangzhen_sc.txt");
				mapList = wrapText(canvasGraphics, str, 0, 0, 200);
				break;
			}
		} catch (Exception e) {
			System.out.println("load_map_npc" + e);
		}

		// If no file matched, mapList stays null and parseNpcs fails on its first read inside its
		// own try.
		parseNpcs(mapList, num, 0);

	}

	private void parseNpcs(String[] dataList, int npcCount, int index) {

		releaseImages2();

		int count = 0;

		// The whole array is replaced, so slot 0 (the hero for every other method) comes from the
		// first record. A parse error stops the loop and leaves the later slots null.
		actors = new CombatStats[npcCount];
		try {
			for (; count < npcCount; count++) {
				actors[count] = new CombatStats();
				// Each NPC record is five tokens: type, tile column, tile row, facing, direction.
				// For "3 5 7 1 0", y = 3, level = 5*16+8 = 88, experience = 7*16 = 112.
				actors[count].y = Integer.parseInt(dataList[index++]);
				// Called after y is set and before the position, since it is given only the slot
				// index.
				loadActorImages(count);
				actors[count].level = Integer.parseInt(dataList[index++])
						* tileSize + 8;
				actors[count].experience = Integer.parseInt(dataList[index++])
						* tileSize;
				actors[count].x = Integer.parseInt(dataList[index++]);
				actors[count].direction = Integer.parseInt(dataList[index++]);
			}

		} catch (Exception e) {
			System.out.println("script_num==" + chapterIndex);
			System.out.println("NPC_load=" + npcCount + "==" + e);
		}

	}

	private void drawShopMenu(Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(0xffffff);
		graphics.drawString("名称", 16 + 8 + 8, 16, 20);
		graphics.drawString("价格", screenWidth - 16, 16, 24);

		int rowHeight = 0;
		int currentStock = 0;
		// screenWidth / 16 - 2 tiles leave a 16-pixel margin on each side. A 240-pixel screen gets
		// 13 tiles spanning x = 16 to 224.
		for (int j = 0; j < screenWidth / 16 - 2; j++) {
			graphics.drawImage(tileImages[4], 16 + (j << 4), 16 + lineHeight,
					20);
		}

		// Rows are never shorter than 18 pixels, the height of the icon clip.
		if (lineHeight > 18) {
			rowHeight = lineHeight;
		} else {
			rowHeight = 18;
		}

		int showIndex = 0;
		int maxShow = 0;
		// Four rows are visible. Past the fourth entry the list scrolls so the cursor stays on the
		// last visible row. For cursor 5, showIndex is 2 and rows 2 to 5 show.
		if (cursor > 3) {
			showIndex = cursor - 3;
		}
		graphics.setColor(0x2c2c2c);
		graphics.fillRect(16, 16 + lineHeight + 8 + cursor * rowHeight
				- showIndex * rowHeight, screenWidth - 32, rowHeight);
		graphics.setColor(0xffffff);

		if (eventIndex == 11) {
			int costNum = 0;
			for (int j = 0; j < damageValues.length; j++) {

				// Weapon ids up to 2, 3 to 4, and above 4 use icon frames 0, 1 and 2 and look up
				// stock in actorsA, actorsB and actorsC. All armor uses frame 3.
				if (equipCursor == 0) {
					if (damageValues[j] <= 2) {
						costNum = 0;
					} else if (damageValues[j] > 2 && damageValues[j] < 5) {
						costNum = 1;
					} else {
						costNum = 2;
					}

				} else {
					costNum = 3;
				}

				if ((j * rowHeight) - showIndex * rowHeight >= 0
						&& (j * rowHeight) - showIndex * rowHeight < rowHeight * 4) {
					graphics.setClip(16, 16 + lineHeight + 8 + (j * rowHeight)
							- showIndex * rowHeight, 16, 18);
					// The 16x18 clip selects one 16-pixel frame from the iconImages[4] strip. A
					// costNum of 2 draws the strip at x = -16, exposing strip columns 32 to 48.
					graphics.drawImage(iconImages[4], 16 - (costNum << 4), 16
							+ lineHeight + 8 + (j * rowHeight) - showIndex
							* rowHeight, Graphics.TOP | Graphics.LEFT);
				}
				// Limits names and prices to the four visible rows. The clip set here carries over
				// to the next row's icon test.
				graphics.setClip(16, 16 + lineHeight + 8, screenWidth - 32,
						rowHeight * 4);
				if (equipCursor == 0) {

					graphics.drawString(weaponNames[damageValues[j]],
							16 + 16 + 16, 16 + lineHeight + 8 + (j * rowHeight)
									- showIndex * rowHeight, 20);
				} else {
					graphics.drawString(armorNames[damageValues[j]],
							16 + 16 + 16, 16 + lineHeight + 8 + (j * rowHeight)
									- showIndex * rowHeight, 20);
				}

				// itemPrices is indexed by item id, not list position. Integer division by
				// skillFlag requires it to be non-zero, and 120 over 2 shows 60.
				graphics.drawString(
						""
								+ Integer.parseInt(itemPrices[damageValues[j]])
								/ economy.skillFlag, screenWidth - 16, 16 + lineHeight + 8 + (j * rowHeight) - showIndex * rowHeight, 24);
			}
			// Kept so other code can bound the cursor by the list just drawn.
			listLength = damageValues.length;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// The up arrow shows only while the list is scrolled, and the down arrow while the
			// cursor is not on the last entry.
			if (cursor > 3) {

				graphics.drawImage(iconImages[6], screenWidth - 16,
						16 + lineHeight + 3, 24);
			}
			if (cursor < damageValues.length - 1) {

				graphics.drawImage(iconImages[5], screenWidth - 16, 16
						+ lineHeight + 8 + rowHeight * 4, 24);
			}
			if (equipCursor == 0) {
				// cursor must stay below the list length, since it indexes the list directly.
				drawText(graphics, descriptions[damageValues[cursor]], 16, 16
						+ lineHeight + 8 + rowHeight * 4 + 4 + 1 + 16);
			} else {
				drawText(graphics, armorDescriptions[damageValues[cursor]], 16,
						16 + lineHeight + 8 + rowHeight * 4 + 4 + 1 + 16);
			}

			for (int j = 0; j < screenWidth / 16 - 2; j++) {
				graphics.drawImage(tileImages[4], 16 + (j << 4),
						screenHeight - 48, 20);
			}

			if (equipCursor == 0) {
				if (damageValues[cursor] <= 2) {
					for (int j = 0; j < actorsA.length; j++) {
						if (actorsA[j].itemId == damageValues[cursor]) {
							currentStock = actorsA[j].quantity;

							break;
						}
					}

				} else if (damageValues[cursor] > 2 && damageValues[cursor] < 5) {
					for (int j = 0; j < actorsB.length; j++) {
						if (actorsB[j].itemId == damageValues[cursor]) {
							currentStock = actorsB[j].quantity;

							break;
						}
					}

				} else {
					for (int j = 0; j < actorsC.length; j++) {
						if (actorsC[j].itemId == damageValues[cursor]) {
							currentStock = actorsC[j].quantity;

							break;
						}
					}

				}

			} else {

				// Armor ids 1, 3 and 4 are held in toolSlots, and 0, 2 and 5 in actorsE. Any other
				// id leaves the shown stock at 0.
				if (damageValues[cursor] == 1 || damageValues[cursor] == 3
						|| damageValues[cursor] == 4) {

					for (int j = 0; j < toolSlots.length; j++) {
						if (toolSlots[j].itemId == damageValues[cursor]) {
							currentStock = toolSlots[j].quantity;
							break;
						}
					}
				} else if (damageValues[cursor] == 0
						|| damageValues[cursor] == 2
						|| damageValues[cursor] == 5) {

					for (int j = 0; j < actorsE.length; j++) {
						if (actorsE[j].itemId == damageValues[cursor]) {
							currentStock = actorsE[j].quantity;
							break;
						}
					}

				}
			}

		} else if (eventIndex == 10) {

			int costNum = 0;
			for (int j = 0; j < hitValues.length; j++) {

				if (hitValues[j] <= 16) {
					costNum = 5;

				} else if (hitValues[j] > 16) {
					costNum = 6;

				}

				if ((j * rowHeight) - showIndex * rowHeight >= 0
						&& (j * rowHeight) - showIndex * rowHeight < rowHeight * 4) {
					graphics.setClip(16, 16 + lineHeight + 8 + (j * rowHeight)
							- showIndex * rowHeight, 16, 18);
					graphics.drawImage(iconImages[4], 16 - (costNum << 4), 16
							+ lineHeight + 8 + (j * rowHeight) - showIndex
							* rowHeight, Graphics.TOP | Graphics.LEFT);
				}

				graphics.setClip(16, 16 + lineHeight + 8, screenWidth - 32,
						rowHeight * 4);
				graphics.drawString(itemNames[hitValues[j]], 16 + 16 + 16, 16
						+ lineHeight + 8 + (j * rowHeight) - showIndex
						* rowHeight, 20);

				graphics.drawString(
						""
								+ Integer.parseInt(itemPrices[hitValues[j]])
								/ economy.skillFlag, screenWidth - 16, 16 + lineHeight + 8 + (j * rowHeight) - showIndex * rowHeight, 24);
			}
			listLength = hitValues.length;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (cursor > 3) {
				graphics.drawImage(iconImages[6], screenWidth - 16,
						16 + lineHeight + 3, 24);
			}
			if (cursor < hitValues.length - 1) {
				graphics.drawImage(iconImages[5], screenWidth - 16, 16
						+ lineHeight + 8 + rowHeight * 4, 24);

			}
			drawText(graphics, categoryDescriptions[hitValues[cursor]], 16, 16
					+ lineHeight + 8 + rowHeight * 4 + 4 + 1 + 16);

			for (int j = 0; j < actorsF.length; j++) {
				if (actorsF[j].itemId == hitValues[cursor]) {

					currentStock = actorsF[j].quantity;
					break;
				}
			}

		}

		for (int j = 0; j < screenWidth / 16 - 2; j++) {

			graphics.drawImage(tileImages[4], 16 + (j << 4), 16 + lineHeight
					+ 8 + rowHeight * 4 + 4 + 1, 20);
		}

		graphics.setClip(16, screenHeight - 26, 16, 18);
		// Same frame selection as the row icons: -96 equals 16 - (7 << 4), so frame 7 shows.
		graphics.drawImage(iconImages[4], -96, screenHeight - 26, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawString(gold + "钱", 16 + 16, screenHeight - 16 + 8, 36);

		graphics.drawString("持有数" + currentStock, screenWidth - 16,
				screenHeight - 16 + 8, 40);

		if (notEnoughGold) {
			graphics.setColor(0, 255, 0);
			drawScrollBar(graphics);
			graphics.drawString("金钱不足", screenWidth / 2 + 2 * charWidth - 7 - 4
					* charWidth, screenHeight / 2 + 3 + (22 - lineHeight) / 2,
					20);

			// The warning counts draw calls and clears itself after 21 frames.
			this.messageTimer++;
			if (messageTimer > 20) {

				this.messageTimer = 0;
				notEnoughGold = false;
			}

		}

		drawCornerIcons(graphics, 0);
	}

	private void loadShopItems() {

		// fadeTimer 0 loads buy prices and 1 loads sell prices. equipCursor picks weapon (0) or
		// armor (1). Other values keep the previous itemPrices.
		switch (fadeTimer) {

		case 0:
			switch (equipCursor) {
			case 0:
				String str = ResourceLoader.loadText("/wupin/weapon_buy.txt");
				itemPrices = wrapText(canvasGraphics, str, 0, 0, 100);
				break;
			case 1:
				String str2 = ResourceLoader.loadText("/wupin/armor_buy.txt");
				itemPrices = wrapText(canvasGraphics, str2, 0, 0, 100);
				break;
			}

			break;
		case 1:
			switch (equipCursor) {
			case 0:
				String str2 = ResourceLoader.loadText("/wupin/weapon_sell.txt");
				itemPrices = wrapText(canvasGraphics, str2, 0, 0, 100);
				break;
			case 1:
				String str3 = ResourceLoader.loadText("/wupin/armor_sell.txt");
				itemPrices = wrapText(canvasGraphics, str3, 0, 0, 100);
				break;
			}
			break;

		}

	}

}
