package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    int lineHeight;
    int charWidth;
    private Image backdropImage;
    private Image[] buildingImages;
    private Image placeImage;
    private Image[] iconImages;
    private Image[] tileImages;
    int counter;
    static int gameState = 1;
    private int saveSlot;
    static int[] bounds = new int[]{77, 180, 50, 212, 50, 151};
    private int mapId2;
    private int cameraX;
    private int cameraY;
    static int screenWidth, screenHeight;
    /**
     * tileSize and tileShift must change together: 16 == 1 << 4.
     */
    private static byte tileSize = 16;
    private static int tileShift = 4;
    private int mapCols;
    private int mapRows;
    private int[][] collisionGrid;

    // flag selects the layer: 0 ground tiles, 1 buildings, 2 overlays and place name, 3 background
    private void drawMap(Graphics g, int flag) {
        try {
            int startX, startY, iY, iX, endDrawX, endDrawY;
            int offsetX, offsetY;
            // The shift equals division by tileSize only while tileSize == 1 << tileShift and the
            // camera is not negative.
            startX = this.cameraX >> tileShift;
            startY = this.cameraY >> tileShift;
            // Visible columns plus one for the partly shown tile at the right. One more is added
            // when the width is not a multiple of 32. For example, width 176 gives 11 + 1 + 1 = 13
            // columns.
            endDrawX = startX + (screenWidth >> tileShift) + 1;
            endDrawY = startY + (screenHeight >> tileShift) + 1;
            if(screenWidth % 32 != 0) {
                endDrawX++;
            }
            if(screenHeight % 32 != 0) {
                endDrawY++;
            }
            // Pixel offset of the camera inside its first tile, 0 to 15 for a non-negative camera.
            // For example, cameraX 37 gives startX 2 and offsetX 5.
            offsetX = this.cameraX - startX * tileSize;
            offsetY = this.cameraY - startY * tileSize;
            // Clamping to the map size keeps the row and column loops inside collisionGrid near
            // the right and bottom edges.
            if(endDrawX > mapCols) {
                endDrawX = mapCols;
            }
            if(endDrawY > mapRows) {
                endDrawY = mapRows;
            }
            switch(flag) {
                case 0:
                    int imgIdx;
                    for(iY = startY; iY < endDrawY; iY++) {
                        for(iX = startX; iX < endDrawX; iX++) {
                            // Each grid cell is indexed [row][column] and packs two 1-based
                            // indices: the low byte picks a ground tile and bits 8 to 15 pick a
                            // building image. Zero in either byte means nothing is drawn for that
                            // layer.
                            if((imgIdx = this.collisionGrid[iY][iX] & 0xff) > 0) {
                                try {
                                    g.setClip((iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, tileSize, tileSize);
                                    // The backdrop is a horizontal strip of 16 px tiles. Shifting
                                    // it left by (imgIdx - 1) * 16 under the one-cell clip shows
                                    // only the wanted tile; for example, imgIdx 3 shifts the strip
                                    // 32 px left.
                                    g.drawImage(this.backdropImage, (iX - startX) * tileSize - offsetX - (imgIdx - 1) * tileSize, (iY - startY) * tileSize - offsetY, 20);
                                } catch(Exception ex) {
                                    System.out.println(new StringBuffer().append("drawmap==").append(ex).toString());
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    int tmpCam = 0;
                    int tmpCam2 = 0;
                    // These are the farthest a building on each map reaches right or down from its
                    // anchor cell, in tiles: 11 by 6 on map 10, 9 by 4 on map 16, and 4 by 4
                    // elsewhere. A larger building would pop in late when scrolling.
                    switch(this.mapId2) {
                        case 10:
                            if(startX > 11) {
                                tmpCam = 11;
                            } else {
                                tmpCam = startX;
                            }
                            if(startY > 6) {
                                tmpCam2 = 6;
                            } else {
                                tmpCam2 = startY;
                            }
                            break;
                        case 16:
                            if(startX > 9) {
                                tmpCam = 9;
                            } else {
                                tmpCam = startX;
                            }
                            if(startY > 4) {
                                tmpCam2 = 4;
                            } else {
                                tmpCam2 = startY;
                            }
                            break;
                        default:
                            if(startX > 4) {
                                tmpCam = 4;
                            } else {
                                tmpCam = startX;
                            }
                            if(startY > 4) {
                                tmpCam2 = 4;
                            } else {
                                tmpCam2 = startY;
                            }
                            break;
                    }
                    // Building scanning starts up to tmpCam2 rows and tmpCam columns before the
                    // first visible cell. This lets a building whose anchor cell is off the top or
                    // left still draw the part that reaches into view. The margin is capped at
                    // startY/startX, so the index never goes below 0.
                    for(iY = startY - tmpCam2; iY < endDrawY; iY++) {
                        for(iX = startX - tmpCam; iX < endDrawX; iX++) {
                            imgIdx = this.collisionGrid[iY][iX] >> 8 & 0xff;
                            // Each map accepts only the building indices its image array holds. An
                            // out-of-range index is skipped, or it throws; only map 1 catches its
                            // own exception. Elsewhere the outer handler ends the rest of the
                            // layer for this frame.
                            switch(this.mapId2) {
                                case 1:
                                    try{
                                        if(imgIdx <= 8 && imgIdx > 0) {
                                            g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                        }
                                    }catch(Exception ex){
                                        System.out.println(new StringBuffer().append("寝室建筑=").append(ex).toString());
                                    }
                                    break;
                                case 2:
                                    if(imgIdx == 1) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 4:
                                    if(imgIdx > 0) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 5:
                                    if(imgIdx > 0 && imgIdx < 2) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 6:
                                    if(imgIdx == 1) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 8:
                                    if(imgIdx > 0 && imgIdx < 3) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 9:
                                    if(imgIdx > 0) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 10:
                                    if(imgIdx > 0) {
                                        // Per-index pixel nudges align these images on the grid.
                                        // Indices without a case draw at the bare cell origin.
                                        switch(imgIdx) {
                                            case 2:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX - 3, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 3:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 3, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 12:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 4, (iY - startY) * tileSize - offsetY - 8, 20);
                                                break;
                                            case 15:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX - 2, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 16:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 1, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 22:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 10, (iY - startY) * tileSize - offsetY + 3, 20);
                                                break;
                                            case 23:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 2, (iY - startY) * tileSize - offsetY + 3, 20);
                                                break;
                                            case 24:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 9, (iY - startY) * tileSize - offsetY + 3, 20);
                                                break;
                                            case 30:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY - 5, 20);
                                                break;
                                            case 31:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 1, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 34:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY + 3, 20);
                                                break;
                                            case 35:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 1, (iY - startY) * tileSize - offsetY + 3, 20);
                                                break;
                                            default:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                        }
                                    }
                                    break;
                                case 11:
                                    if(imgIdx > 0 && imgIdx < 7) {
                                        g.setClip((iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 16, 16);
                                        // buildingImages[0] is a strip of 16 px frames. imgIdx 1
                                        // to 6 selects frame imgIdx - 1 by shifting the strip
                                        // under a 16 x 16 clip. The clip is reset right after, so
                                        // the next cell's unclipped draws are not cut off.
                                        g.drawImage(this.buildingImages[0], (iX - startX) * tileSize - offsetX - ((imgIdx - 1) << 4), (iY - startY) * tileSize - offsetY, 20);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                    } else if(imgIdx == 7) {
                                        g.drawImage(this.buildingImages[1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    } else if(imgIdx == 8) {
                                        g.setClip((iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 26, 27);
                                        g.drawImage(this.buildingImages[2], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                    } else if(imgIdx == 9) {
                                        g.drawImage(this.buildingImages[3], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 12:
                                    if(imgIdx == 1) {
                                        g.drawImage(this.buildingImages[0], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    } else if(imgIdx > 1 && imgIdx < 8) {
                                        g.setClip((iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 16, 16);
                                        // Here the framed strip is buildingImages[1] and starts at
                                        // imgIdx 2, so imgIdx 2 to 7 maps to frames 0 to 5.
                                        g.drawImage(this.buildingImages[1], (iX - startX) * tileSize - offsetX - ((imgIdx - 2) << 4), (iY - startY) * tileSize - offsetY, 20);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                    } else if(imgIdx == 8) {
                                        g.drawImage(this.buildingImages[2], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    } else if(imgIdx == 9) {
                                        g.drawImage(this.buildingImages[3], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 13:
                                    if(imgIdx > 0 && imgIdx < 4) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 14:
                                    if(imgIdx > 0 && imgIdx < 4) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 15:
                                    if(imgIdx > 0 && imgIdx < 5) {
                                        g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                    }
                                    break;
                                case 16:
                                    if(imgIdx > 0) {
                                        switch(imgIdx) {
                                            case 10:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 9, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 13:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 2, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 19:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY + 13, 20);
                                                break;
                                            case 23:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX - 15, (iY - startY) * tileSize - offsetY + 2, 20);
                                                break;
                                            case 31:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY - 10, 20);
                                                break;
                                            case 32:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 11, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 34:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 8, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 35:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX + 8, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                            case 37:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY - 10, 20);
                                                break;
                                            default:
                                                g.drawImage(this.buildingImages[imgIdx - 1], (iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, 20);
                                                break;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case 2:
                    switch(this.mapId2) {
                        case 1:
                            try{
                                // Fixed overlays on map 1 are placed at tile coordinates, such as
                                // column 13 and row 5. They go through the same camera conversion
                                // as grid cells, so they scroll with the map.
                                g.drawImage(this.buildingImages[9], (13 - startX) * tileSize - offsetX, (5 - startY) * tileSize - offsetY + 5, 20);
                                g.drawImage(this.buildingImages[9], (13 - startX) * tileSize - offsetX, (14 - startY) * tileSize - offsetY + 5, 20);
                                g.drawImage(this.buildingImages[10], (8 - startX) * tileSize - offsetX + 4, (14 - startY) * tileSize - offsetY + 5, 20);
                                g.drawImage(this.buildingImages[10], (8 - startX) * tileSize - offsetX + 4, (5 - startY) * tileSize - offsetY + 5, 20);
                                g.drawImage(this.buildingImages[11], (9 - startX) * tileSize - offsetX + 10, (18 - startY) * tileSize - offsetY + 16, 20);
                            }catch(Exception ex){
                                 System.out.println(new StringBuffer().append("上面覆盖物=").append(ex).toString());
                            }
                            break;
                    }
                   
                    // Vertically centers one text line in the 22 px name plate.
                    int sbY = (22 - this.lineHeight) / 2;
                    g.setColor(0);
                    switch(this.mapId2) {
                        case 1:
                            this.drawSideBar(g, 2);
                            // The name ends 7 px from the right edge, over the plate's right cap.
                            // The number passed to drawSideBar must equal the character count of
                            // the name, or the plate and the text will not match.
                            g.drawString("寝室", screenWidth - 7 - 2 * this.charWidth, sbY + 3, 20);
                            break;
                        case 2:
                            this.drawSideBar(g, 3);
                            g.drawString("密道一", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 3:
                            this.drawSideBar(g, 3);
                            g.drawString("密道二", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 4:
                            this.drawSideBar(g, 2);
                            g.drawString("山路", screenWidth - 7 - 2 * this.charWidth, sbY + 3, 20);
                            break;
                        case 5:
                            this.drawSideBar(g, 3);
                            g.drawString("白杨林", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 6:
                            this.drawSideBar(g, 2);
                            g.drawString("渡头", screenWidth - 7 - 2 * this.charWidth, sbY + 3, 20);
                            break;
                        case 7:
                            this.drawSideBar(g, 2);
                            g.drawString("河中", screenWidth - 7 - 2 * this.charWidth, sbY + 3, 20);
                            break;
                        case 8:
                            this.drawSideBar(g, 3);
                            g.drawString("落霞峰", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 9:
                            this.drawSideBar(g, 2);
                            g.drawString("镜湖", screenWidth - 7 - 2 * this.charWidth, sbY + 3, 20);
                            break;
                        case 10:
                            this.drawSideBar(g, 3);
                            g.drawString("月山派", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 11:
                            this.drawSideBar(g, 3);
                            g.drawString("叠云谷", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 12:
                            this.drawSideBar(g, 3);
                            g.drawString("玉屏峰", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 13:
                            this.drawSideBar(g, 3);
                            g.drawString("桃花林", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 14:
                            this.drawSideBar(g, 3);
                            g.drawString("野猿林", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                            break;
                        case 15:
                            this.drawSideBar(g, 2);
                            g.drawString("月山", screenWidth - 7 - 2 * this.charWidth, sbY + 3, 20);
                            break;
                        case 16:
                            this.drawSideBar(g, 3);
                            g.drawString("乐洋镇", screenWidth - 7 - 3 * this.charWidth, sbY + 3, 20);
                    }
                    break;
                case 3:
                    switch(this.mapId2) {
                        case 8:
                            g.setColor(12, 124, 110);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            for(iX = 0; iX < 4; iX++) {
                                // Map 8 fills with a flat color, then repeats buildingImages[3]
                                // four times, 176 px apart. The copies are anchored to map origin
                                // (0, 0), so the background scrolls with the camera.
                                g.drawImage(this.buildingImages[3], (0 - startX) * tileSize - offsetX + iX * 176, (0 - startY) * tileSize - offsetY, 20);
                            }
                    }
            }
            // Case 0 leaves the clip on its last cell, so the full-screen clip is restored before
            // any later drawing.
            g.setClip(0, 0, screenWidth, screenHeight);

        } catch(Exception ex) {
            System.out.println(new StringBuffer().append("drawmap=").append(ex).toString());
        }
    }

    /**
     * Builds a 28 px high name plate at the top right from placeImage. It has a 7 px left cap, a
     * middle stretched to npcLen * charWidth from repeated 3 px slices, and a 7 px right cap whose
     * right edge is at screenWidth.
     */
    private void drawSideBar(Graphics g, int npcLen) {
        g.setClip(screenWidth - 14 - npcLen * this.charWidth, 0, 7, 28);
        g.drawImage(this.placeImage, screenWidth - 14 - npcLen * this.charWidth, 0, 20);
        for(int _drawnPos = 0; _drawnPos < npcLen * this.charWidth / 3 + 1; _drawnPos++) {
            g.setClip(screenWidth - 7 - npcLen * this.charWidth + _drawnPos * 3, 0, 3, 28);
            // Each slice shows placeImage columns 7 to 9, the first columns after the left cap.
            // For example, npcLen 3 with charWidth 12 needs 36 / 3 + 1 = 13 slices. That is 39 px,
            // which runs 3 px into the right-cap area.
            g.drawImage(this.placeImage, screenWidth - 7 - npcLen * this.charWidth - 7 + _drawnPos * 3, 0, 20);
        }
        // The right cap is drawn after the middle so it covers the overrun slices.
        g.setClip(screenWidth - 7, 0, 7, 28);
        // Anchor 24 is TOP|RIGHT, so the image's last 7 columns fall inside this clip.
        g.drawImage(this.placeImage, screenWidth, 0, 24);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the same plate sized for four characters. Its right edge is at screenWidth / 2 + 2 *
     * charWidth and its top is at the vertical center.
     */
    private void drawScrollBar(Graphics g) {
        g.setClip(screenWidth / 2 + this.charWidth * 2 - 14 - 4 * this.charWidth, screenHeight / 2, 7, 28);
        g.drawImage(this.placeImage, screenWidth / 2 + this.charWidth * 2 - 14 - 4 * this.charWidth, screenHeight / 2, 20);
        for(int _drawnPos = 0; _drawnPos < (4 * this.charWidth / 3 + 1); _drawnPos++) {
            g.setClip(screenWidth / 2 + this.charWidth * 2 - 7 - 4 * this.charWidth + _drawnPos * 3, screenHeight / 2, 3, 28);
            g.drawImage(this.placeImage, screenWidth / 2 + this.charWidth * 2 - 7 - 4 * this.charWidth - 7 + _drawnPos * 3, screenHeight / 2, 20);
        }
        g.setClip(screenWidth / 2 + this.charWidth * 2 - 7, screenHeight / 2, 7, 28);
        g.drawImage(this.placeImage, screenWidth / 2 + this.charWidth * 2, screenHeight / 2, 24);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Leaves black selected for the text drawn on the plate afterwards.
        g.setColor(0);
    }

    private void loadImages() {
        this.iconImages = new Image[8];
        // A failed load here only prints and leaves that slot null.
        for(int i = 0; i < 5; i++) {
            try {
                this.iconImages[i] = ResourceLoader.instance.loadImage(new StringBuffer().append("/png/xitong").append(i).append(".png").toString());
            } catch(Exception ex) {
                System.out.println("xitong");
            }
        }
        try {
            this.iconImages[5] = ResourceLoader.instance.loadImage("/png/zhandou4.png");
            // Slot 6 is the 6 x 5 top-left corner of slot 5 with transform 3
            // (Sprite.TRANS_ROT180). If slot 5 fails to load, slots 6 and 7 both stay null.
            this.iconImages[6] = Image.createImage(this.iconImages[5], 0, 0, 6, 5, 3);
            this.iconImages[7] = ResourceLoader.instance.loadImage("/png/xitong5.png");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        this.tileImages = new Image[9];
        for(int i = 0; i < 9; i++) {
            // This loop is not guarded: xitong2 must load and be at least 9 * 16 = 144 px wide, or
            // this method throws.
            this.tileImages[i] = Image.createImage(this.iconImages[2], i << 4, 0, 16, 16, 0);
        }
    }

    /**
     * Draws a nine-piece frame at the origin from tileImages. 0 to 3 are the top-left, top-right,
     * bottom-left and bottom-right corners. 4 and 5 are the top and bottom edges, 6 and 7 the left
     * and right edges, and 8 is the fill. The inner size is rounded down to whole 16 px tiles.
     */
    private void drawFrame(Graphics g, int lineNum) {
        g.drawImage(this.tileImages[0], 0, 0, 20);
        // Inner rows = lineNum * lineHeight / 16. For example, 6 lines of 16 px give 6 rows, and
        // the bottom corners land at y = 7 * 16 = 112.
        for(int i = 0; i < lineNum * lineHeight / 16; i++) {
            g.drawImage(this.tileImages[6], 0, 16 + (i << 4), 20);
        }
        g.drawImage(this.tileImages[2], 0, (lineNum * lineHeight / 16 + 1) << 4, 20);
        // Inner columns = (2 * charWidth + 18) / 16. For example, charWidth 12 gives 42 / 16 = 2
        // columns, and the right edge lands at x = 48.
        for(int i = 0; i < (2 * charWidth + 18) / 16; i++) {
            g.drawImage(this.tileImages[4], 16 + (i << 4), 0, 20);
        }
        g.drawImage(this.tileImages[1], ((2 * charWidth + 18) / 16 + 1) << 4, 0, 20);
        for(int i = 0; i < lineNum * lineHeight / 16; i++) {
            g.drawImage(this.tileImages[7], ((2 * charWidth + 18) / 16 + 1) << 4, 16 + (i << 4), 20);
        }
        g.drawImage(this.tileImages[3], ((2 * charWidth + 18) / 16 + 1) << 4, (lineNum * lineHeight / 16 + 1) << 4, 20);
        for(int i = 0; i < (2 * charWidth + 18) / 16; i++) {
            g.drawImage(this.tileImages[5], 16 + (i << 4), (lineNum * lineHeight / 16 + 1) << 4, 20);
        }
        for(int i = 0; i < lineNum * lineHeight / 16; i++) {
            for(int j = 0; j < (2 * charWidth + 18) / 16; j++) {
                g.drawImage(this.tileImages[8], 16 + (j * 16), 16 + (i * 16), 20);
            }
        }
    }

    private void drawMenu(Graphics g) {
        g.setColor(255, 255, 255);
        this.drawFrame(g, 6);
        String[] menuItem = new String[]{"人物", "物品", "法术", "日志", "系统", "返回"};
        // Spreads the horizontal slack of the frame width around the text. For example, charWidth
        // 12 gives (26 + 32 - 42) / 3 = 5.
        int menuX = (26 + ((2 * charWidth + 18) / 16 << 4) - (2 * charWidth + 18)) / 3;
        // The vertical margin is computed from 5 lines. For example, lineHeight 16 gives (18 + 80
        // - 80) / 2 = 9.
        int menuY = (18 + (5 * lineHeight / 16 << 4) - 5 * lineHeight) / 2;
        for(int i = 0; i < 6; i++) {
            g.drawString(menuItem[i], menuX + 3, 7 + lineHeight * i + menuY, 20);
        }
        // The cursor icon goes right of the two-character item on the row of saveSlot. saveSlot
        // must be 0 to 5 to sit on one of the six items.
        g.drawImage(this.iconImages[3], 3 + menuX * 2 + 2 * charWidth, 7 + lineHeight * this.saveSlot + menuY, 20);
    }	
}
