package fenleria;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import resource.ResourceLoader;

public final class GameCanvas extends Canvas implements Runnable {
    private MapMidlet midlet;
    private Thread thread;
    private Font font;
    private Random random = new Random();
    int lineHeight;
    int charWidth;
    private Image bufferImage;
    private Image[] spriteImages;
    private Image[] iconImages;
    private Image[] tileImages;
    private Graphics canvasGraphics;
    private Image[] effectFrames;
    private int frameIndex;
    int counter;
    int alertLevel;
    private int enemyCount;
    private InventorySlot[] actorsA;
    private InventorySlot[] actorsB;
    private InventorySlot[] actorsC;
    private InventorySlot[] toolSlots;
    private InventorySlot[] actorsE;
    private InventorySlot[] actorsF;
    int messageTimer;
    private String[] recipeList;
    private String[] recipeTitles;
    private int selectedRecipe;
    private int messageType;
    private String[] requiredItems;
    boolean active2;
    static int[] menuLayout = {77, 180, 50, 212, 50, 151};
    private int frameCounter2;
    boolean started;
    static int screenWidth;
    static int screenHeight;
    boolean upHeld;
    boolean downHeld;
    boolean confirmKeyHeld;
    private boolean dragging;
    boolean downHeld2;
    boolean active;
    private boolean dialogReady;
    private boolean actionPending3;
    private EffectManager effectManager;

    private void paintCraft(Graphics canvasGraphics) {
        this.drawBackground(canvasGraphics);
        canvasGraphics.setColor(255, 255, 255);
        canvasGraphics.drawString("合成", screenWidth / 2, 16, Graphics.TOP | Graphics.HCENTER);
        // Tiles start 16 pixels in. A 176-wide screen gives 176 / 16 - 2 = 9 tiles, which cover x
        // 16 to 160 and leave a 16-pixel margin on each side.
        for (int n = 0; n < GameCanvas.screenWidth / 16 - 2; ++n) {
            canvasGraphics.drawImage(this.tileImages[4], 16 + (n << 4), 16 + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Each row is at least 18 pixels tall, so short fonts still leave room for the highlight
        // bar.
        int rh = (this.lineHeight > 18) ? this.lineHeight : 18;
        // The list shows four rows; scroll once the selection passes the third one
        int start = (this.selectedRecipe > 3) ? (this.selectedRecipe - 3) : 0;
        canvasGraphics.setColor(44, 44, 44);
        canvasGraphics.fillRect(16, 16 + this.lineHeight + 8 + this.selectedRecipe * rh - start * rh, GameCanvas.screenWidth - 32, rh);
        canvasGraphics.setColor(255, 255, 255);
        for (int n2 = 0; n2 < this.recipeList.length; ++n2) {
            // The clip limits drawing to the four-row window, so scrolled-off recipes are cut off.
            // It is reset to the full screen after the loop.
            canvasGraphics.setClip(16, 16 + this.lineHeight + 8, GameCanvas.screenWidth - 32, rh * 4);
            canvasGraphics.drawString(this.recipeList[n2], 16, 16 + this.lineHeight + 8 + n2 * rh - start * rh, Graphics.TOP | Graphics.LEFT);
        }
        canvasGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int n3 = 0; n3 < GameCanvas.screenWidth / 16 - 2; ++n3) {
            canvasGraphics.drawImage(this.tileImages[4], 16 + (n3 << 4), 16 + this.lineHeight + 8 + rh * 4 + 5, Graphics.TOP | Graphics.LEFT);
        }
        drawText(canvasGraphics, this.recipeTitles[this.selectedRecipe], 16, 16 + this.lineHeight + 8 + rh * 4 + 5 + 16);
        canvasGraphics.setColor(0, 255, 0);
        // The message timer advances once per paint. After about 20 paints it clears both the
        // timer and the message type, which hides the message.
        if (this.messageTimer > 0) {
            ++this.messageTimer;
            if (this.messageTimer > 20) {
                this.messageType = (this.messageTimer = 0);
            }
        }
        switch (this.messageType) {
            case 1: {
                this.drawScrollBar(canvasGraphics);
                // The x works out to screenWidth / 2 - 2 * charWidth - 7. With width 176 and
                // 12-pixel characters that is 88 - 24 - 7 = 57. The y centres the text in a
                // 22-pixel band.
                canvasGraphics.drawString("材料不足", GameCanvas.screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, GameCanvas.screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2: {
                this.drawScrollBar(canvasGraphics);
                canvasGraphics.drawString("合成失败", GameCanvas.screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, GameCanvas.screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 3: {
                this.drawScrollBar(canvasGraphics);
                canvasGraphics.drawString("合成成功", GameCanvas.screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, GameCanvas.screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
        this.drawCornerIcons(canvasGraphics, 0);
    }

    /**
     * Math.abs leaves Integer.MIN_VALUE negative, so this can return a negative number; a
     * remainder of 4 is still 0 for that value.
     */
    private int nextRandom() {
        return Math.abs(this.random.nextInt());
    }

    /**
     * Checks every required item before taking any, so a short recipe never uses up part of the
     * materials.
     */
    private void tryCraft() {
        boolean b2 = false;
        final String in = ResourceLoader.loadText("/wupin/hecheng" + this.selectedRecipe + ".txt");
        // The recipe lists pairs of item id and required amount
        this.requiredItems = wrapText(this.canvasGraphics, in, GameCanvas.screenWidth - 20, 0, 100);
        for (int n = 0; n < this.requiredItems.length; n += 2) {
            boolean found = false;
            for (int n2 = 0; n2 < this.actorsF.length; ++n2) {
                // Integer.parseInt throws NumberFormatException if the recipe text holds a
                // non-numeric token.
                if (this.actorsF[n2].index == Integer.parseInt(this.requiredItems[n])) {
                    found = true;
                    // A slot holding the right id but too few of it rejects the recipe at once,
                    // even if another slot holds more.
                    if (this.actorsF[n2].count < Integer.parseInt(this.requiredItems[n + 1])) {
                        this.messageType = 1;
                        this.messageTimer = 1;
                        return;
                    }
                }
            }
            if (!found) {
                this.messageType = 1;
                this.messageTimer = 1;
                return;
            }
        }
        for (int n3 = 0; n3 < this.requiredItems.length; n3 += 2) {
            for (int n4 = 0; n4 < this.actorsF.length; ++n4) {
                if (this.actorsF[n4].index == Integer.parseInt(this.requiredItems[n3])) {
                    final InventorySlot inventorySlot = this.actorsF[n4];
                    inventorySlot.count -= Integer.parseInt(this.requiredItems[n3 + 1]);
                    // A slot that drops to zero is removed by shifting later slots left and
                    // clearing the last one, so filled slots stay packed at the front.
                    if (this.actorsF[n4].count == 0) {
                        for (int n5 = n4 + 1; n5 < this.actorsF.length; ++n5) {
                            this.actorsF[n5 - 1].index = this.actorsF[n5].index;
                            this.actorsF[n5 - 1].count = this.actorsF[n5].count;
                        }
                        this.actorsF[this.actorsF.length - 1].index = -1;
                        this.actorsF[this.actorsF.length - 1].count = 0;
                    }
                }
            }
        }
        // One in four attempts fails after the materials are used up
        if (this.nextRandom() % 4 == 0) {
            this.messageType = 2;
            this.messageTimer = 1;
            b2 = false;
        }
        else {
            this.messageType = 3;
            this.messageTimer = 1;
            b2 = true;
        }
        // Maps the recipe number to what it produces: 0-7 go to addItem unchanged, 8-13 become
        // stock ids 33-38, 14-17 become special ids 0-3, 18 and 19 become stock ids 39 and 40, and
        // 20 and up become stock ids from 0.
        if (b2) {
            if (this.selectedRecipe < 14) {
                if (this.selectedRecipe > 7 && this.selectedRecipe < 14) {
                    this.addStockItem(this.selectedRecipe + 25);
                }
                else {
                    this.addItem(this.selectedRecipe);
                }
            }
            else if (this.selectedRecipe > 13 && this.selectedRecipe < 20) {
                if (this.selectedRecipe == 18 || this.selectedRecipe == 19) {
                    this.addStockItem(this.selectedRecipe + 21);
                }
                else {
                    this.addSpecialItem(this.selectedRecipe - 14);
                }
            }
            else {
                this.addStockItem(this.selectedRecipe - 20);
            }
        }
    }

    /**
     * Ids 0, 1, 2, 8 and 9 go to actorsA, 3, 4, 10 and 11 go to actorsB, and all others go to
     * actorsC. A matching slot gains one; otherwise the first slot with index -1 is used. If there
     * is none, the item is dropped without notice.
     */
    public final void addItem(final int n) {
        boolean b = false;
        if (n == 0 || n == 1 || n == 2 || n == 8 || n == 9) {
            for (int n2 = 0; n2 < this.actorsA.length; ++n2) {
                if (this.actorsA[n2].index == n) {
                    final InventorySlot bagGridManager = this.actorsA[n2];
                    ++bagGridManager.count;
                    b = true;
                    break;
                }
            }
            if (!b) {
                for (int n3 = 0; n3 < this.actorsA.length; ++n3) {
                    if (this.actorsA[n3].index == -1) {
                        this.actorsA[n3].index = n;
                        this.actorsA[n3].count = 1;
                        break;
                    }
                }
            }
        }
        else if (n == 3 || n == 4 || n == 10 || n == 11) {
            for (int n4 = 0; n4 < this.actorsB.length; ++n4) {
                if (this.actorsB[n4].index == n) {
                    final InventorySlot bagGridManager2 = this.actorsB[n4];
                    ++bagGridManager2.count;
                    b = true;
                    break;
                }
            }
            if (!b) {
                for (int n5 = 0; n5 < this.actorsB.length; ++n5) {
                    if (this.actorsB[n5].index == -1) {
                        this.actorsB[n5].index = n;
                        this.actorsB[n5].count = 1;
                        break;
                    }
                }
            }
        }
        else {
            for (int n6 = 0; n6 < this.actorsC.length; ++n6) {
                if (this.actorsC[n6].index == n) {
                    final InventorySlot bagGridManager3 = this.actorsC[n6];
                    ++bagGridManager3.count;
                    b = true;
                    break;
                }
            }
            if (!b) {
                for (int n7 = 0; n7 < this.actorsC.length; ++n7) {
                    if (this.actorsC[n7].index == -1) {
                        this.actorsC[n7].index = n;
                        this.actorsC[n7].count = 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only ids 0 to 5 are stored: 1, 3 and 4 go to toolSlots, and 0, 2 and 5 go to actorsE. Any
     * other id is ignored.
     */
    public final void addSpecialItem(final int n) {
        boolean b = false;
        if (n == 1 || n == 3 || n == 4) {
            for (int n2 = 0; n2 < this.toolSlots.length; ++n2) {
                if (this.toolSlots[n2].index == n) {
                    final InventorySlot bagGridManager = this.toolSlots[n2];
                    ++bagGridManager.count;
                    b = true;
                    break;
                }
            }
            if (!b) {
                for (int n3 = 0; n3 < this.toolSlots.length; ++n3) {
                    if (this.toolSlots[n3].index == -1) {
                        this.toolSlots[n3].index = n;
                        this.toolSlots[n3].count = 1;
                        break;
                    }
                }
            }
        }
        else if (n == 0 || n == 2 || n == 5) {
            for (int n4 = 0; n4 < this.actorsE.length; ++n4) {
                if (this.actorsE[n4].index == n) {
                    final InventorySlot bagGridManager2 = this.actorsE[n4];
                    ++bagGridManager2.count;
                    b = true;
                    break;
                }
            }
            if (!b) {
                for (int n5 = 0; n5 < this.actorsE.length; ++n5) {
                    if (this.actorsE[n5].index == -1) {
                        this.actorsE[n5].index = n;
                        this.actorsE[n5].count = 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stacks onto a slot with the same id, or else takes the first slot with index -1. With no
     * free slot, nothing is added.
     */
    private void addStockItem(final int n) {
        boolean b = false;
        for (int n2 = 0; n2 < this.actorsF.length; ++n2) {
            if (this.actorsF[n2].index == n) {
                final InventorySlot inventorySlot = this.actorsF[n2];
                ++inventorySlot.count;
                b = true;
                break;
            }
        }
        if (!b) {
            for (int n3 = 0; n3 < this.actorsF.length; ++n3) {
                if (this.actorsF[n3].index == -1) {
                    this.actorsF[n3].index = n;
                    this.actorsF[n3].count = 1;
                    break;
                }
            }
        }
    }

    final void update() {
        ++this.frameCounter2;
        // sortTurnOrder runs once every alertLevel + enemyCount calls. With 2 and 3 it runs on
        // every fifth call. If the sum is 1 or less, it runs on every call.
        if (this.frameCounter2 > this.alertLevel + this.enemyCount - 1) {
            this.sortTurnOrder();
            this.frameCounter2 = 0;
        }
        this.updateAnimations();
        this.triggerAllMeDamage();
    }

    private void loadMainMenuImages() {
        this.effectFrames = new Image[5];
        // An image that fails to load leaves its entry null, and the other frames still load.
        for (int i = 0; i < 5; ++i) {
            try {
                this.effectFrames[i] = ResourceLoader.loadImage("/png/mainmenu" + i + ".png");
            }
            catch (Exception ex) {
                System.out.println("mainmenu");
            }
        }
        this.messageTimer = 0;
        this.frameIndex = 0;
    }

    /**
     * Clears every held-key and pending flag so a key released while the canvas was hidden does
     * not stay pressed. Effects are paused only when counter is 0.
     */
    public final void hideNotify() {
        if (this.counter == 0) {
            this.effectManager.pause();
        }
        this.dragging = false;
        this.confirmKeyHeld = false;
        this.downHeld = false;
        this.upHeld = false;
        this.active = false;
        this.downHeld2 = false;
        this.actionPending3 = false;
        this.dialogReady = false;
    }

    /**
     * Resumes effects only when counter is 0, passing 1 or 0 according to active2.
     */
    public final void showNotify() {
        if (this.counter == 0) {
            if (this.active2) {
                this.effectManager.resume(1);
            }
            else {
                this.effectManager.resume(0);
            }
        }
    }
}
