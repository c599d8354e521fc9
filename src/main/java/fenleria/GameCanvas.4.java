package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	int lineHeight;

	int charWidth;
	
	private Image[] iconImages;
	private Image[] tileImages;
	private Graphics canvasGraphics;

	int counter;

	static int gameState = 1;

	private int activeTab;
	int alertLevel;

	private String[] itemNames;
	private String[] itemNames2;
	private String[] categoryDescriptions;

	private String[] magicDescs;

	private InventorySlot[] actorsA;
	private InventorySlot[] actorsB;
	private InventorySlot[] actorsC;
	private InventorySlot[] toolSlots;
	private InventorySlot[] actorsE;
	private InventorySlot[] actorsF;

	Unit[] effectSlots;
	Unit[] effectEntities;
	Unit[] bulletEntities;

	private int commandIndex;

	private int lastIndex;

	private boolean loadingFlag;

	private Image[] panelImages;

	private int targetIndex;

	private boolean hasItems;

	int messageTimer;

	private int messageType;
	
	static int[] bounds = { 77, 180, 50, 212, 50, 151 };
	static int[] gradientEnd = { 162, 181, 195, 218, 193, 149 };
	static int bandCount;
	static int bossTriggered;
	boolean battleEnded;

	int[] clearedLevels = new int[3];
	static int[][] heroStats;
	int gold;
	
	static int WIDTH;
	static int HEIGHT;
	
	private void drawBattleBackground(Graphics graphics) {
		for (int i = 0; i < 2; i++) {
			for (int i2 = 0; i2 < WIDTH / 32 + 1; i2++) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT. Elsewhere 17 is TOP | HCENTER and 24
				// is TOP | RIGHT.
				graphics.drawImage(iconImages[0], i2 << 5, i << 5, 20);
			}
		}
		graphics.drawImage(tileImages[0], 0, 48, 20);
		graphics.drawImage(tileImages[1], WIDTH - 16, 48, 20);
		graphics.drawImage(tileImages[2], 0, HEIGHT - 16, 20);
		graphics.drawImage(tileImages[3], WIDTH - 16, HEIGHT - 16, 20);
		for (int i = 1; i < WIDTH / 16 - 1; i++) {
			graphics.drawImage(tileImages[4], i << 4, 48, 20);
		}
		for (int i = 1; i < WIDTH / 16 - 1; i++) {
			graphics.drawImage(tileImages[5], i << 4, HEIGHT - 16, 20);
		}
		// The frame's top edge sits at y = 48 (row 3), so the side edges and interior start at row
		// 4.
		for (int i = 4; i < HEIGHT / 16 - 1; i++) {
			graphics.drawImage(tileImages[6], 0, i << 4, 20);
		}
		for (int i = 4; i < HEIGHT / 16 - 1; i++) {
			graphics.drawImage(tileImages[7], WIDTH - 16, i << 4, 20);
		}
		for (int i = 4; i < HEIGHT / 16 - 1; i++) {
			for (int i2 = 1; i2 < WIDTH / 16 - 1; i2++) {
				graphics.drawImage(tileImages[8], i2 << 4, i << 4, 20);
			}
		}
		graphics.drawImage(tileImages[0], this.activeTab * 80, 0, 20);
		graphics.drawImage(tileImages[1], 64 + (this.activeTab * 80), 0, 20);
		for (int i = 0; i < 5; i++) {
			graphics.drawImage(tileImages[8], (i << 4) + (this.activeTab * 80), 48, 20);
		}
		for (int i = 1; i < 4; i++) {
			graphics.drawImage(tileImages[4], (i << 4) + (this.activeTab * 80), 0, 20);
		}
		int i3 = 3;
		int i4 = 3;
		// Tab 0 draws its left edge and tab 2 its right edge one row lower (rows 1 to 3). The
		// other edges stop at row 2.
		if (this.activeTab == 0) {
			i3 = 4;
			i4 = 3;
		} else if (this.activeTab == 2) {
			i3 = 3;
			i4 = 4;
		}
		for (int i5 = 1; i5 < i3; i5++) {
			graphics.drawImage(tileImages[6], this.activeTab * 80, i5 << 4, 20);
		}
		for (int i6 = 1; i6 < i4; i6++) {
			graphics.drawImage(tileImages[7], 64 + (this.activeTab * 80), i6 << 4, 20);
		}
		for (int i7 = 0; i7 < this.alertLevel; i7++) {
			graphics.drawImage(iconImages[1], (i7 * 80) + 16, 4, 20);
			graphics.setClip(23 + (i7 * 80), 10, 32, 35);
			// Each member shows one 32-pixel frame of the strip in its own 80-pixel column. For
			// example, i7 = 1 clips at x = 103 and draws the strip at x = 71, exposing strip
			// pixels 32 to 63.
			graphics.drawImage(iconImages[7], 23 - (i7 << 5) + i7 * 80, 10, 20);
			graphics.setClip(0, 0, WIDTH, HEIGHT);
		}
		graphics.setColor(255, 255, 255);
		switch (this.activeTab) {
			case 0:
				graphics.drawString("何少侠", 40, 48, 17);
				return;
			case 1:
				graphics.drawString("蔡华英", 120, 48, 17);
				return;
			case 2:
				graphics.drawString("黄大胆", 200, 48, 17);
				return;
			default:
				return;
		}
	}

	private void loadTeamStats() {
		heroStats = new int[3][18];
		int i4 = 0;
		String strLoadText = ResourceLoader.instance.loadText("/man/hedaxia_team.txt");
		String[] strArrWrapText = wrapText(this.canvasGraphics, strLoadText, 0, 0, 20);
		// Each team file must give at least 17 lines, each a decimal integer. Fewer lines throw
		// ArrayIndexOutOfBoundsException and other text throws NumberFormatException. Index 17 is
		// never read from the file and stays 0.
		for (int i = 0; i < 17; i++) {
			int[] iArr = heroStats[0];
			int i2 = i4;
			i4++;
			iArr[i] = Integer.parseInt(strArrWrapText[i2]);
		}
		int i5 = 0;
		String strLoadText2 = ResourceLoader.instance.loadText("/man/caihuaying_team.txt");
		String[] strArrWrapText2 = wrapText(this.canvasGraphics, strLoadText2, 0, 0, 20);
		for (int i6 = 0; i6 < 17; i6++) {
			int[] iArr2 = heroStats[1];
			int i7 = i5;
			i5++;
			iArr2[i6] = Integer.parseInt(strArrWrapText2[i7]);
		}
		int i8 = 0;
		String strLoadText3 = ResourceLoader.instance.loadText("/man/huangdadan_team.txt");
		String[] strArrWrapText3 = wrapText(this.canvasGraphics, strLoadText3, 0, 0, 20);
		for (int i9 = 0; i9 < 17; i9++) {
			int[] iArr3 = heroStats[2];
			int i10 = i9;
			int i11 = i8;
			i8++;
			iArr3[i10] = Integer.parseInt(strArrWrapText3[i11]);
		}
		// The second hero starts 5 steps ahead and the third 10. Each step raises index 7 before
		// initLevelStats runs, then rescales index 12 through addThirtyPercent.
		for (int i12 = 0; i12 < 5; i12++) {
			int[] iArr4 = heroStats[1];
			iArr4[7] = iArr4[7] + 1;
			initLevelStats(1);
			heroStats[1][12] = addThirtyPercent(heroStats[1][12]);
		}
		for (int i13 = 0; i13 < 10; i13++) {
			int[] iArr5 = heroStats[2];
			iArr5[7] = iArr5[7] + 1;
			initLevelStats(2);
			heroStats[2][12] = addThirtyPercent(heroStats[2][12]);
		}
		this.gold = 50;
	}

	private void initSlots() {
		this.actorsA = new InventorySlot[5];
		this.actorsB = new InventorySlot[4];
		this.actorsC = new InventorySlot[5];
		for (int i = 0; i < 4; i++) {
			this.actorsB[i] = new InventorySlot();
		}
		for (int i2 = 0; i2 < 5; i2++) {
			this.actorsA[i2] = new InventorySlot();
			this.actorsC[i2] = new InventorySlot();
		}
		this.toolSlots = new InventorySlot[3];
		this.actorsE = new InventorySlot[3];
		for (int i3 = 0; i3 < 3; i3++) {
			this.toolSlots[i3] = new InventorySlot();
			this.actorsE[i3] = new InventorySlot();
		}
	}

	/**
	 * Requires initInventory to have filled actorsF. True when any single slot holds item i with
	 * at least i2 units; counts in separate slots are not added.
	 */
	private boolean hasItem(int i, int i2) {
		for (int i3 = 0; i3 < this.actorsF.length; i3++) {
			if (this.actorsF[i3].itemId == i && this.actorsF[i3].count >= i2) {
				return true;
			}
		}
		return false;
	}

	private void loadItemDescs() {
		String strLoadText = ResourceLoader.instance.loadText("/wupin/items.txt");
		this.categoryDescriptions = wrapText(this.canvasGraphics, strLoadText, 0, 0, 100);
	}

	private void loadItemNames() {
		String strLoadText = ResourceLoader.instance.loadText("/wupin/items_name.txt");
		this.itemNames = wrapText(this.canvasGraphics, strLoadText, 0, 0, 100);
	}

	private void initInventory() {
		// An itemId of -1 marks an empty slot. The first three slots hold the starting items.
		this.actorsF = new InventorySlot[41];
		for (int i = 0; i < this.actorsF.length; i++) {
			this.actorsF[i] = new InventorySlot();
		}
		for (int i2 = 0; i2 < this.actorsF.length; i2++) {
			this.actorsF[i2].itemId = -1;
			this.actorsF[i2].count = 0;
		}
		this.actorsF[0].itemId = 0;
		this.actorsF[0].count = 5;
		this.actorsF[1].itemId = 3;
		this.actorsF[1].count = 5;
		this.actorsF[2].itemId = 15;
		this.actorsF[2].count = 1;
	}

	private void loadStatePics() {
		this.panelImages = new Image[4];
		int i = 5;
		// Loads zhandou5 to zhandou8 into entries 0 to 3. A failed load is only printed and leaves
		// that entry null.
		while (i < 9) {
			try {
				this.panelImages[i - 5] = ResourceLoader.instance.loadImage(new StringBuffer("/png/zhandou").append(i).append(".png").toString());
			} catch (Exception e) {
				System.out.println("statepic");
			}
			i++;
		}
	}

	private void drawItemMenu(Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(255, 255, 255);
		graphics.drawString("物品", WIDTH / 2, 5, 17);
		for (int i2 = 1; i2 < WIDTH / 16 - 1; i2++) {
			graphics.drawImage(this.tileImages[4], i2 << 4, 5 + this.lineHeight, 20);
		}
		int i3 = 0;
		int i5;
		// Row height is lineHeight, but never less than the 18-pixel icon. (i5 - 18) / 2 then
		// centres the icon and highlight in a taller row.
		if (this.lineHeight > 18) {
			i5 = this.lineHeight;
		} else {
			i5 = 18;
		}
		graphics.setColor(44, 44, 44);
		this.hasItems = false;
		for (int i8 = 0; i8 < this.actorsF.length; i8++) {
			if (this.actorsF[i8].itemId > -1 && this.actorsF[i8].count > 0) {
				this.hasItems = true;
				break;
			}
		}
		if (this.hasItems) {
			int i6;
			// At most five rows are visible. Past row 4 the list scrolls so the selection stays on
			// the bottom row. For example, commandIndex 7 gives offset 3, showing rows 3 to 7.
			if (this.commandIndex > 4) {
				i6 = this.commandIndex - 4;
			} else {
				i6 = 0;
			}
			graphics.fillRect(16, 5 + this.lineHeight + 8 + this.commandIndex * i5 - (i5 - 18) / 2 - i6 * i5, WIDTH - 32, i5);
			graphics.setColor(255, 255, 255);
			for (int i9 = 0; i9 < this.actorsF.length; i9++) {
				if (this.actorsF[i9].itemId > -1) {
					// icon column in the item icon strip, chosen by item id range
					int iconIndex;
					if (this.actorsF[i9].itemId < 17) {
						iconIndex = 5;
					} else if (this.actorsF[i9].itemId < 33) {
						iconIndex = 6;
					} else if (this.actorsF[i9].itemId < 35) {
						iconIndex = 0;
					} else if (this.actorsF[i9].itemId < 37) {
						iconIndex = 1;
					} else if (this.actorsF[i9].itemId < 39) {
						iconIndex = 2;
					} else {
						iconIndex = 3;
					}
					if (i3 * i5 - i6 * i5 >= 0 && i3 * i5 - i6 * i5 < i5 * 5) {
						graphics.setClip(16, 5 + this.lineHeight + 8 + ((i5 - 18) / 2) + (i3 * i5) - (i6 * i5), 16, 18);
						// The 16-pixel clip shows one column of the icon strip. Shifting the strip
						// left by iconIndex * 16 brings that column under the clip.
						graphics.drawImage(this.iconImages[4], 16 - (iconIndex << 4), 5 + this.lineHeight + 8 + ((i5 - 18) / 2) + (i3 * i5) - (i6 * i5), 20);
						graphics.setClip(16, 5 + this.lineHeight + 8, WIDTH - 32, i5 * 5);
						graphics.drawString(this.itemNames[this.actorsF[i9].itemId], 48, 5 + this.lineHeight + 8 + (i3 * i5) - (i6 * i5), 20);
						graphics.setClip(0, 0, WIDTH, HEIGHT);
						graphics.drawString(new StringBuffer("x").append(this.actorsF[i9].count).toString(), WIDTH - 16, 5 + this.lineHeight + 8 + (i3 * i5) - (i6 * i5), 24);
					}
					// i3 counts every slot with an item id, so it is the list position. lastIndex
					// ends as the position of the last listed item.
					i3++;
				}
			}
			this.lastIndex = i3 - 1;
			graphics.setClip(0, 0, WIDTH, HEIGHT);
			if (this.commandIndex > 4) {
				graphics.drawImage(this.iconImages[6], WIDTH - 16, 5 + this.lineHeight + 3, 24);
			}
			// The down arrow appears only when the list is longer than five rows and the selection
			// is not on the last item.
			if (this.commandIndex < i3 - 1 && i3 > 5) {
				graphics.drawImage(this.iconImages[5], WIDTH - 16, 5 + this.lineHeight + (i5 * 5) + 16 - 8, 24);
			}
		}
		for (int i10 = 1; i10 < WIDTH / 16 - 1; i10++) {
			graphics.drawImage(this.tileImages[4], i10 << 4, 5 + this.lineHeight + 8 + (i5 * 5) + 5, 20);
		}
		if (this.hasItems) {
			try {
				// The description is looked up by slot index commandIndex, not by list position.
				// It matches the highlighted row only while the occupied slots are packed at the
				// start of actorsF. Any lookup error is caught and printed, so the menu still
				// draws.
				drawText(graphics, this.categoryDescriptions[this.actorsF[this.commandIndex].itemId], 16, 5 + this.lineHeight + 8 + (i5 * 5) + 5 + 5);
			} catch (Exception e) {
				System.out.println(new StringBuffer("drawtxtstring=").append(e).toString());
			}
		}
		if (this.loadingFlag) {
			drawBattleHud(graphics, this.targetIndex);
		}
		// Once set nonzero elsewhere, the timer advances once per draw. Past 20 it clears both the
		// timer and the message, so a popup lasts about 20 frames.
		if (this.messageTimer > 0) {
			this.messageTimer++;
			if (this.messageTimer > 20) {
				this.messageTimer = 0;
				this.messageType = 0;
			}
		}
		switch (this.messageType) {
			case 1:
				drawScrollBar(graphics);
				graphics.drawString("无法使用", (WIDTH / 2) + (2 * this.charWidth) - 7 - (4 * this.charWidth), (HEIGHT / 2) + 3 + ((22 - this.lineHeight) / 2), 20);
				break;
			case 2:
				drawScrollBar(graphics);
				graphics.drawString("没有效果", (WIDTH / 2) + (2 * this.charWidth) - 7 - (4 * this.charWidth), (HEIGHT / 2) + 3 + ((22 - this.lineHeight) / 2), 20);
				break;
			default:
				break;
		}
		drawCornerIcons(graphics, 0);
	}

	private void drawBattleHud(Graphics graphics, int i) {
		for (int i2 = 0; i2 < 5; i2++) {
			graphics.drawImage(this.tileImages[4], (WIDTH / 2) - 35 + (i2 << 4), (HEIGHT / 2) - 30 - 16, 20);
			graphics.drawImage(this.tileImages[5], (WIDTH / 2) - 35 + (i2 << 4), (HEIGHT / 2) + 30, 20);
		}
		for (int i3 = 0; i3 < 4; i3++) {
			graphics.drawImage(this.tileImages[6], (WIDTH / 2) - 35 - 16, (HEIGHT / 2) - 30 + (i3 << 4), 20);
			graphics.drawImage(this.tileImages[7], (WIDTH / 2) + 34, (HEIGHT / 2) - 30 + (i3 << 4), 20);
		}
		for (int i4 = 0; i4 < 4; i4++) {
			for (int i5 = 0; i5 < 5; i5++) {
				graphics.drawImage(this.tileImages[8], ((WIDTH / 2) - 35) + (i5 << 4), ((HEIGHT / 2) - 30) + (i4 << 4), 20);
			}
		}
		graphics.drawImage(this.tileImages[0], ((WIDTH / 2) - 35) - 16, ((HEIGHT / 2) - 30) - 16, 20);
		graphics.drawImage(this.tileImages[1], (WIDTH / 2) + 34, ((HEIGHT / 2) - 30) - 16, 20);
		graphics.drawImage(this.tileImages[2], ((WIDTH / 2) - 35) - 16, (HEIGHT / 2) + 30, 20);
		graphics.drawImage(this.tileImages[3], (WIDTH / 2) + 34, (HEIGHT / 2) + 30, 20);
		// Packed 0xRRGGBB colour for the highlighted row. A target of -1 draws no highlight.
		graphics.setColor(5318656);
		if (i > -1) {
			graphics.fillRect(((WIDTH / 2) - 35) - 13, ((HEIGHT / 2) - 30) + (i * 20), 95, 20);
		}
		// alertLevel is used as the number of party rows, 20 pixels apart. Rows 2 and 3 get bars
		// only when alertLevel reaches 2 and 3.
		for (int i6 = 0; i6 < this.alertLevel; i6++) {
			graphics.drawImage(this.panelImages[0], (WIDTH / 2) - 35, ((HEIGHT / 2) - 30) + (i6 * 20), 20);
			graphics.setClip(((WIDTH / 2) - 35) + 1, (((HEIGHT / 2) - 30) + (i6 * 20)) + 1, 16, 17);
			graphics.drawImage(this.panelImages[3], ((WIDTH / 2) - 35) + 1 - (i6 << 4), (((HEIGHT / 2) - 30) + (i6 * 20)) + 1, 20);
			graphics.setClip(0, 0, WIDTH, HEIGHT);
		}
		// Bar length is current over maximum scaled to 48 pixels, with a ×1000 fixed-point step.
		// For example, 30 of 120 gives 30000*48/120 = 12000, then /1000 = 12 pixels. Index 10 must
		// be nonzero, and the current value must stay below 44740 or the product overflows int.
		for (int i7 = 0; i7 < (((heroStats[0][0] * 1000) * 48) / heroStats[0][10]) / 1000; i7++) {
			graphics.drawImage(this.panelImages[1], ((WIDTH / 2) - 35) + 19 + i7, ((HEIGHT / 2) - 30) + 3, 20);
		}
		// Same 48-pixel scale for index 1 against index 11, drawn 8 pixels lower. Index 11 must be
		// nonzero.
		for (int i8 = 0; i8 < (((heroStats[0][1] * 1000) * 48) / heroStats[0][11]) / 1000; i8++) {
			graphics.drawImage(this.panelImages[2], ((WIDTH / 2) - 35) + 19 + i8, ((HEIGHT / 2) - 30) + 11, 20);
		}
		if (this.alertLevel >= 2) {
			for (int i9 = 0; i9 < (((heroStats[1][0] * 1000) * 48) / heroStats[1][10]) / 1000; i9++) {
				graphics.drawImage(this.panelImages[1], ((WIDTH / 2) - 35) + 19 + i9, (((HEIGHT / 2) - 30) + 20) + 3, 20);
			}
			for (int i10 = 0; i10 < (((heroStats[1][1] * 1000) * 48) / heroStats[1][11]) / 1000; i10++) {
				graphics.drawImage(this.panelImages[2], ((WIDTH / 2) - 35) + 19 + i10, (((HEIGHT / 2) - 30) + 20) + 11, 20);
			}
		}
		if (this.alertLevel == 3) {
			for (int i11 = 0; i11 < (((heroStats[2][0] * 1000) * 48) / heroStats[2][10]) / 1000; i11++) {
				graphics.drawImage(this.panelImages[1], ((WIDTH / 2) - 35) + 19 + i11, (((HEIGHT / 2) - 30) + 40) + 3, 20);
			}
			for (int i12 = 0; i12 < (((heroStats[2][1] * 1000) * 48) / heroStats[2][11]) / 1000; i12++) {
				graphics.drawImage(this.panelImages[2], ((WIDTH / 2) - 35) + 19 + i12, (((HEIGHT / 2) - 30) + 40) + 11, 20);
			}
		}
	}

	public final void drawBackground(Graphics g)
	{
		int i2;
		for( i2 = 0; i2 < (HEIGHT / 16) + 1; i2++)
			for( int i3 = 0; i3 < (WIDTH / 16) + 1; i3++)
			{
				g.drawImage(tileImages[8], i3 * 16, i2 * 16, 20);
			}

		for( int i = 1; i < HEIGHT / 16; i++)
        {
			g.drawImage(tileImages[6], 0, i * 16, 20);
			g.drawImage(tileImages[7], WIDTH - 16, i * 16, 20);
        }
		for( int j = 1; j < WIDTH / 16; j++)
        {
			g.drawImage(tileImages[4], j * 16, 0, 20);
			g.drawImage(tileImages[5], j * 16, HEIGHT - 16, 20);
        }

		// Corners are drawn last so they cover the ends of the edge runs. The edge runs cover the
		// filled interior.
		g.drawImage(tileImages[0], 0, 0, 20);
		g.drawImage(tileImages[1], WIDTH - 16, 0, 20);
		g.drawImage(tileImages[2], 0, HEIGHT - 16, 20);
		g.drawImage(tileImages[3], WIDTH - 16, HEIGHT - 16, 20);
	}

	private void loadMagicDescs() {
		String strLoadText = ResourceLoader.instance.loadText("/magic/magic.txt");
		this.magicDescs = wrapText(this.canvasGraphics, strLoadText, 0, 0, 100);
	}

	private void loadMagicNames() {
		String strLoadText = ResourceLoader.instance.loadText("/magic/magic_name.txt");
		this.itemNames2 = wrapText(this.canvasGraphics, strLoadText, 0, 0, 100);
	}

	private void initUnits() {
		this.effectSlots = new Unit[7];
		this.effectEntities = new Unit[6];
		this.bulletEntities = new Unit[5];
		for (int i = 0; i < 7; i++) {
			this.effectSlots[i] = new Unit(this);
			// typeId -1 marks an unused unit. Each group then gets one starting unit.
			this.effectSlots[i].typeId = -1;
			this.effectSlots[i].level = 0;
			this.effectSlots[i].experience = 0;
			this.effectSlots[i].maxLevel = 10;
		}
		this.effectSlots[0].typeId = 0;
		// category is derived from typeId, so it must be recomputed whenever typeId changes.
		this.effectSlots[0].category = getUnitCategory(this.effectSlots[0].typeId);
		for (int i2 = 0; i2 < 6; i2++) {
			this.effectEntities[i2] = new Unit(this);
			this.effectEntities[i2].typeId = -1;
			this.effectEntities[i2].level = 0;
			this.effectEntities[i2].experience = 0;
			this.effectEntities[i2].maxLevel = 10;
		}
		this.effectEntities[0].typeId = 7;
		this.effectEntities[0].category = getUnitCategory(this.effectEntities[0].typeId);
		for (int i3 = 0; i3 < 5; i3++) {
			this.bulletEntities[i3] = new Unit(this);
			this.bulletEntities[i3].typeId = -1;
			this.bulletEntities[i3].level = 0;
			this.bulletEntities[i3].experience = 0;
			this.bulletEntities[i3].maxLevel = 10;
		}
		this.bulletEntities[0].typeId = 13;
		this.bulletEntities[0].category = getUnitCategory(this.bulletEntities[0].typeId);
	}

	/**
	 * Maps a unit type to a category from 0 to 4. Ids outside 0 to 17 fall through and give 0.
	 */
	private static int getUnitCategory(int i) {
		int i2 = 0;
		switch (i) {
			case 0:
				i2 = 2;
				break;
			case 1:
				i2 = 1;
				break;
			case 2:
				i2 = 3;
				break;
			case 3:
				i2 = 4;
				break;
			case 4:
				i2 = 2;
				break;
			case 5:
				i2 = 3;
				break;
			case 6:
				i2 = 4;
				break;
			case 7:
				i2 = 0;
				break;
			case 8:
				i2 = 0;
				break;
			case 9:
				i2 = 0;
				break;
			case 10:
				i2 = 4;
				break;
			case 11:
				i2 = 4;
				break;
			case 12:
				i2 = 0;
				break;
			case 13:
				i2 = 3;
				break;
			case 14:
				i2 = 2;
				break;
			case 15:
				i2 = 3;
				break;
			case 16:
				i2 = 4;
				break;
			case 17:
				i2 = 0;
				break;
		}
		return i2;
	}
}
