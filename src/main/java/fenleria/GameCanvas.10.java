package fenleria;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    private Random random = new Random();
    int lineHeight;
    int charWidth;
    private Image cachedImage;
    static int[] bounds = { 77, 180, 50, 212, 50, 151 };
    int[] clearedLevels = new int[3];
    static int[][] heroStats;
    private boolean canAct;
    private boolean actionPending;
    static int screenWidth;
    static int screenHeight;
    private String[] dialogLines;
    private int dialogIndex;
    private Image popupImage;
    private int bottomBand;
    private int frameCount;
    
    // Lines starting with 'z' are shown as a full-screen caption for about 30 frames, others in the bottom frame.
    private void paintMessage(Graphics graphics) {
        // dialogLines[dialogIndex] must exist and be non-empty, or charAt(0) throws.
        if (this.dialogLines[this.dialogIndex].charAt(0) == 'z') {
            this.actionPending = false;
            ++this.frameCount;
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16777215);
            int lineOffset = 0;
            int column = 0;
            for (int index = 1; index < this.dialogLines[this.dialogIndex].length(); ++index) {
                char ch = this.dialogLines[this.dialogIndex].charAt(index);
                // If the centred caption would start left of x = 0, it is instead wrapped into
                // rows with a 10 px margin on each side. Index 1 onwards is drawn, so the leading
                // 'z' never shows.
                if (GameCanvas.screenWidth / 2 - (this.dialogLines[this.dialogIndex].length() / 2 + 1) * this.charWidth < 0) {
                    if (column + this.charWidth > GameCanvas.screenWidth - 20) {
                        lineOffset += this.lineHeight;
                        column = 0;
                    }
                    graphics.drawChar(ch, column + 10, GameCanvas.screenHeight / 2 + lineOffset - this.lineHeight, 20);
                    column += this.charWidth;
                }
                else {
                    // Centred placement: with width 176, charWidth 8 and length 11, the first
                    // drawn char lands at 88 - (6 - 1) * 8 = 48.
                    graphics.drawChar(ch, GameCanvas.screenWidth / 2 - (this.dialogLines[this.dialogIndex].length() / 2 + 1 - index) * this.charWidth, GameCanvas.screenHeight / 2, 20);
                }
            }
            // The caption stays for 31 paints, then it re-enables input and advances to the next
            // line.
            if (this.frameCount > 30) {
                this.actionPending = true;
                this.frameCount = 0;
                this.canAct = true;
                ++this.dialogIndex;
            }
        }
        else {
            this.drawFrame(graphics);
            this.drawMarkupText(graphics, this.dialogLines[this.dialogIndex], 10, GameCanvas.screenHeight - this.bottomBand + 4, 16777215, 20);
        }
    }
    
    // Draws the bottom message frame from 16x16 tiles of the popup image.
    private void drawFrame(final Graphics graphics) {
        // Band height is two text lines plus 8 px, divided down to whole 16 px tiles, then one
        // more tile. With lineHeight 12 that is (24+8)/16 = 2, plus 1, giving 48 px.
        this.bottomBand = ((this.lineHeight << 1) + 8) / 16 + 1 << 4;
        // Each tile clips a 16x16 cell and shifts the popup image so the wanted cell falls inside
        // the clip. Anchor 20 is TOP|LEFT.
        graphics.setClip(0, GameCanvas.screenHeight - this.bottomBand, 16, 16);
        graphics.drawImage(this.popupImage, 0, GameCanvas.screenHeight - this.bottomBand, 20);
        graphics.setClip(GameCanvas.screenWidth - 16, GameCanvas.screenHeight - this.bottomBand, 16, 16);
        graphics.drawImage(this.popupImage, GameCanvas.screenWidth - 32, GameCanvas.screenHeight - this.bottomBand, 20);
        for (int col = 0; col < GameCanvas.screenWidth / 16 - 2; ++col) {
            graphics.setClip(16 + (col << 4), GameCanvas.screenHeight - this.bottomBand, 16, 16);
            graphics.drawImage(this.popupImage, 16 + (col << 4) - 64, GameCanvas.screenHeight - this.bottomBand, 20);
        }
        for (int row = 0; row < this.bottomBand / 16 - 1; ++row) {
            graphics.setClip(0, GameCanvas.screenHeight - this.bottomBand + 16 + (row << 4), 16, 16);
            graphics.drawImage(this.popupImage, -96, GameCanvas.screenHeight - this.bottomBand + 16 + (row << 4), 20);
        }
        for (int row = 0; row < this.bottomBand / 16 - 1; ++row) {
            graphics.setClip(GameCanvas.screenWidth - 16, GameCanvas.screenHeight - this.bottomBand + 16 + (row << 4), 16, 16);
            graphics.drawImage(this.popupImage, GameCanvas.screenWidth - 16 - 112, GameCanvas.screenHeight - this.bottomBand + 16 + (row << 4), 20);
        }
        for (int row = 0; row < this.bottomBand / 16 - 1; ++row) {
            for (int col = 0; col < GameCanvas.screenWidth / 16 - 2; ++col) {
                graphics.setClip(16 + (col << 4), GameCanvas.screenHeight - this.bottomBand + 16 + (row << 4), 16, 16);
                graphics.drawImage(this.popupImage, 16 + (col << 4) - 128, GameCanvas.screenHeight - this.bottomBand + 16 + (row << 4), 20);
            }
        }
        for (int col = 0; col < GameCanvas.screenWidth / 16 - 2; ++col) {
            graphics.setClip(16 + (col << 4), GameCanvas.screenHeight - 16, 16, 16);
            // Anchor 36 is BOTTOM|LEFT, so the bottom row is aligned to the screen's lower edge
            // rather than to the band's top.
            graphics.drawImage(this.popupImage, 16 + (col << 4) - 80, GameCanvas.screenHeight, 36);
        }
        graphics.setClip(0, GameCanvas.screenHeight - 16, 16, 16);
        graphics.drawImage(this.popupImage, -32, GameCanvas.screenHeight, 36);
        graphics.setClip(GameCanvas.screenWidth - 16, GameCanvas.screenHeight - 16, 16, 16);
        graphics.drawImage(this.popupImage, GameCanvas.screenWidth - 64, GameCanvas.screenHeight, 36);
        // Restores the full-screen clip, or later drawing would be confined to the last tile.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    
    private void loadHeadImage() {
        try {
            this.cachedImage = ResourceLoader.instance.loadImage("/png/head.png");
        }
        catch (Exception ex) {
            System.out.println("head");
        }
    }
}
