package fenleria;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import resource.ResourceLoader;

// The game canvas. paint draws each game state (logo, menus, map, battle and story screens)
// and advances the hero's movement and map events alongside them.
public final class GameCanvas extends Canvas implements Runnable {
    private MapMidlet midlet;
    private Font font;
    private Random random = new Random();
    int lineHeight;
    int charWidth;
    private Image backdropImage;
    private Image backImage;
    private Image cursorImage;
    private Image arrowImage;
    private Image cursorImage2;
    private Image healthBarImage;
    private Image bukuaiSheet;
    private Image[] characterSprites;
    private Image[] attackFrames4;
    private Image[] attackFrames6;
    private Image placeImage;
    private Image hintImage;
    private Image[] tileImages;
    private Graphics canvasGraphics;
    private boolean autoAdvance;
    private boolean checkingTile;
    private boolean inMap;
    private boolean blockedAhead;
    private int loadTicks;
    private Image[] effectFrames;
    private int frameIndex;
    private Image helpImage;
    private Image aboutImage;
    private int cursorY;
    int counter;
    /**
     * Starts at 1, the logo screen.
     */
    static int gameState = 1;
    private Image cachedImage;
    private boolean paused;
    int alertLevel;
    private int enemyCount;
    private String[] itemNames;
    private String[] itemNames2;
    Unit[] effectSlots;
    Unit[] effectEntities;
    Unit[] bulletEntities;
    private int cursorIndex;
    private boolean bossFlag;
    private boolean isSaving;
    private boolean fadeIn;
    private int fadeTimer;
    private int equipCursor;
    private boolean menuOpen;
    int messageTimer;
    private boolean showingRest;
    private int pageIndex;
    private boolean pageDone;
    private int branchChoice;
    boolean active2;
    private Image[] dialogImages;
    private Image backgroundImage2;
    private boolean optionFlag;
    private int commandIndex2;
    private int escapeState;
    private int[] rgbStart = new int[3];
    private int[] commandFlags = new int[3];
    Enemy[] enemies;
    private CartoonSprite[] enemySprites;
    CartoonSprite[] cartoonSprites;
    private CartoonSprite enemyHighlight;
    private CartoonSprite itemTypeB;
    private CartoonSprite deathEffect;
    private CartoonSprite itemTypeD;
    private int itemTimer;
    /**
     * x, y pairs for up to three enemy slots on the battle screen, read at indices 2i and 2i + 1.
     */
    static int[] bounds = {77, 180, 50, 212, 50, 151};
    /**
     * x, y pairs for the three hero slots on the battle screen, read the same way.
     */
    static int[] gradientEnd = {162, 181, 195, 218, 193, 149};
    private static int activeRow;
    static int bandCount;
    private boolean cartoonFound;
    private boolean allMeReady;
    private boolean enemyTargeted;
    private int chosenIndex;
    private boolean mapDirty;
    private int attackType;
    private int enemySkillSel;
    private int damageRoll;
    private int[] damage = new int[3];
    static int bossTriggered;
    private int labelX;
    private int labelY;
    private int attackPhase;
    private int attackCount = 1;
    private int baseOffset;
    private int bonus;
    private int missCount;
    boolean battleEnded;
    private int battleResult;
    private int[] itemRewards = new int[2];
    int[] clearedLevels = new int[3];
    private boolean rainFlag;
    private int[] dropped = new int[3];
    static int[][] heroStats;
    int gold;
    private int animFrame;
    private boolean advanced;
    private static int chapterIndex;
    private String[] commands;
    private int phase;
    private boolean actionPending;
    private static int mapId;
    private boolean actionPending2;
    private int mapId2;
    private int cameraX;
    private int cameraY;
    private boolean levelDone;
    private int cameraLocked;
    static int screenWidth;
    static int screenHeight;
    /**
     * tileSize and tileShift must agree, since 16 = 1 << 4. Positions are in pixels, >> tileShift
     * turns them into tile coordinates, and a map is mapCols * tileSize pixels wide.
     */
    private static byte tileSize = 16;
    private static int tileShift = 4;
    private LogoScreen gameMenu;
    private boolean facingUp;
    private boolean facingDown;
    private boolean facingLeft;
    private boolean facingRight;
    boolean upHeld;
    boolean downHeld;
    boolean confirmKeyHeld;
    boolean downHeld2;
    boolean active;
    private boolean dialogReady;
    private boolean actionPending3;
    private boolean canAct = true;
    private int mapCols;
    private int mapRows;
    private int[][] collisionGrid;
    private boolean introPending;
    private String[] dialogLines;
    private int dialogIndex;
    private int dialogScroll;
    private CombatStats[] actors;
    private static int actorCount;
    private boolean eventTriggered;
    private boolean actionQueued;
    private int bottomBand;
    private int frameCount;
    private int eventIndex = -1;
    private int eventCounter;
    private boolean chapterActive;
    private int bannerX;
    private int bannerY;
    private int bannerTimer;
    private int viewHeight;
    private int viewWidth;
    private int bannerWidth;
    private int bannerHeight;
    private int bannerIndex;
    private Image bannerImage;
    private Graphics bufferGraphics;
    private ShopScreen economy;
    private CartoonSprite cameraTarget;
    private int cameraSpeedX;
    private int cameraSpeedY;

    /**
     * Each frame starts by clearing to black and storing g in canvasGraphics. The event code in
     * state 5 wraps text with canvasGraphics, so it always holds the Graphics of the frame being
     * painted.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        this.canvasGraphics = g;
        // gameState selects the screen. Counters kept in fields, such as messageTimer, loadTicks
        // and dialogScroll, advance once per paint, so every timing here is counted in frames.
        paintState: switch (gameState) {
            case 1:
                {
                    LogoScreen logoScreen = this.gameMenu;
                    Graphics graphics = g;
                    LogoScreen alias = logoScreen;
                    // logoY is used as a frame counter. The logo shows on white for frames 1..20;
                    // on frame 21 the image reference is dropped and state 27 follows. Anchor 3
                    // centres the logo on the screen.
                    logoScreen.logoY++;
                    if (alias.logoY < 21) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(alias.logoImage, screenWidth / 2, screenHeight / 2, 3);
                    }
                    if (this.gameMenu.logoY > 20) {
                        LogoScreen splash;
                        (splash = this.gameMenu).logoImage = null;
                        gameState = 27;
                        return;
                    }
                    break;
                }
            case 2:
                loadMainMenuImages();
                gameState = 3;
                return;
            case 3:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    graphics.drawImage(gameCanvas.effectFrames[3], 0, 0, 20);
                    // messageTimer 0..4 blinks the prompt: it is drawn on 0..3, hidden on 4, and
                    // wraps at 5. Any value above 5 means the menu is shown instead, and the blink
                    // stops. The isSaving message below sets the timer back to 6 to return to the
                    // menu.
                    if (gameCanvas.messageTimer < 5) {
                        graphics.setColor(0, 255, 0);
                        if (gameCanvas.messageTimer < 4) {
                            graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight - 10, 33);
                        }
                        gameCanvas.messageTimer++;
                        if (gameCanvas.messageTimer == 5) {
                            gameCanvas.messageTimer = 0;
                        }
                    }
                    if (gameCanvas.messageTimer > 5) {
                        // The screen is filled with 32-pixel tiles, with one extra column and row
                        // to cover a partial tile at the edge.
                        for (int i = 0; i < screenWidth / 32 + 1; i++) {
                            for (int j = 0; j < screenHeight / 32 + 1; j++) {
                                graphics.drawImage(gameCanvas.effectFrames[2], i << 5, j << 5, 20);
                            }
                        }
                        graphics.drawImage(gameCanvas.effectFrames[0], screenWidth / 2 - 50, screenHeight - 35, 24);
                        graphics.drawImage(gameCanvas.effectFrames[4], screenWidth / 2, screenHeight - 10, 33);
                        graphics.setClip(screenWidth / 2 - 38, screenHeight - 37, 76, 21);
                        // The menu labels are stacked 21 pixels apart in effectFrames[1]. Shifting
                        // the strip up by frameIndex * 21 inside the 76x21 clip shows only the
                        // selected label. Example: frameIndex 2 draws the strip 42 pixels higher.
                        graphics.drawImage(gameCanvas.effectFrames[1], screenWidth / 2 - 38, screenHeight - 37 - gameCanvas.frameIndex * 21, 20);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // The isSaving message stays up for 19 frames, and the break keeps it drawn
                    // each frame. The timer then resets to 6 (menu shown), and placeImage is
                    // released.
                    if (gameCanvas.isSaving) {
                        gameCanvas.messageTimer++;
                        if (gameCanvas.messageTimer < 20) {
                            gameCanvas.drawScrollBar(graphics);
                            // The text's left edge is 2 character widths plus 7 pixels left of
                            // centre. The y centres one line in a 22-pixel band starting 3 pixels
                            // below centre. Example: lineHeight 16 gives screenHeight / 2 + 6.
                            graphics.drawString("\u6ca1\u6709\u8bb0\u5f55", screenWidth / 2 + 2 * gameCanvas.charWidth - 7 - 4 * gameCanvas.charWidth,
                                    screenHeight / 2 + 3 + (22 - gameCanvas.lineHeight) / 2, 20);
                            break;
                        }
                        gameCanvas.messageTimer = 6;
                        gameCanvas.isSaving = false;
                        gameCanvas.placeImage = null;
                    }
                    return;
                }
            case 4:
                drawLoadingScreen(g);
                loadTicks++;
                // The loading screen is painted for 10 frames before the blocking load on the
                // 11th.
                if (loadTicks > 10) {
                    loadTicks = 0;
                    loadLevelAssets();
                    gameState = 5;
                    return;
                }
                break;
            case 5:
                {
                    // The camera is centred on the hero, then clamped to the map; level is his x
                    // in pixels and experience his y. The upper clamp runs last, so on a map
                    // narrower or shorter than the screen the camera ends up negative and the map
                    // lines up with the right or bottom edge. Example: a 20-column map (320
                    // pixels) on a 240-wide screen with the hero at x 300 gives 300 - 120 = 180,
                    // clamped to 320 - 240 = 80.
                    if (cameraLocked == 0) {
                        GameCanvas gameCanvas = this;
                        cameraX = gameCanvas.actors[0].level - screenWidth / 2;
                        gameCanvas.cameraY = gameCanvas.actors[0].experience - screenHeight / 2;
                        if (gameCanvas.cameraX < 0) {
                            gameCanvas.cameraX = 0;
                        }
                        if (gameCanvas.cameraX > gameCanvas.mapCols * tileSize - screenWidth) {
                            gameCanvas.cameraX = gameCanvas.mapCols * tileSize - screenWidth;
                        }
                        if (gameCanvas.cameraY < 0) {
                            gameCanvas.cameraY = 0;
                        }
                        if (gameCanvas.cameraY > gameCanvas.mapRows * tileSize - screenHeight) {
                            gameCanvas.cameraY = gameCanvas.mapRows * tileSize - screenHeight;
                        }
                    }
                    // Layers 3 and 0 are drawn under everything else, and layer 2 always last,
                    // above the actors. Layer 1 is drawn either before the hero, just below, or
                    // after him at the later call. autoAdvance decides which of the two.
                    if (levelDone) {
                        drawMap(g, 3);
                        drawMap(g, 0);
                    }
                    try {
                        if (inMap) {
                            // Another actor in the hero's column whose tile row (experience -
                            // height) is 1 or 2 below the hero's sets blockedAhead. Other actors
                            // are then drawn after the hero, so they overlap him. The first such
                            // match ends the loop. An actor in the same column but outside that
                            // range resets the flag, and actors in other columns leave it
                            // unchanged.
                            for (int i = 1; i < actorCount; i++) {
                                if (actors[0].level >> tileShift == actors[i].level >> tileShift) {
                                    if ((actors[i].experience - actors[i].height >> tileShift) - (actors[0].experience - actors[0].height >> tileShift) > 0
                                            && (actors[i].experience - actors[i].height >> tileShift) - (actors[0].experience - actors[0].height >> tileShift) < 3) {
                                        blockedAhead = true;
                                        break;
                                    }
                                    blockedAhead = false;
                                }
                            }
                        }
                        if (checkingTile) {
                            // The top byte of a collisionGrid cell (>>> 24, unsigned, so 0..255)
                            // selects the drawing order. Types 3 and 5 put layer 1 over the hero
                            // and also force blockedAhead, so other actors are drawn after him as
                            // well. The grid is indexed [row][column]. An index out of range
                            // throws; the catch below only prints it, and the frame goes on.
                            if (collisionGrid[actors[0].experience - actors[0].height >> tileShift][actors[0].level >> tileShift] >>> 24 != 3
                                    && collisionGrid[actors[0].experience - actors[0].height >> tileShift][actors[0].level >> tileShift] >>> 24 != 5) {
                                autoAdvance = false;
                            } else {
                                autoAdvance = true;
                                blockedAhead = true;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer("panduan=").append(e).toString());
                    }
                    if (!autoAdvance && levelDone) {
                        drawMap(g, 1);
                    }
                    try {
                        if (inMap) {
                            // Other actors are drawn before the hero here, unless blockedAhead is
                            // set. In that case they are drawn after him further down.
                            if (!blockedAhead) {
                                drawActors(g);
                            }
                            Graphics graphics = g;
                            GameCanvas gameCanvas = this;
                            // With cameraSpeedX 1 this bitmap is skipped, and only the
                            // cameraTarget sprite drawn further down stands for the hero. Any
                            // other nonzero value draws both.
                            if (cameraSpeedX != 1) {
                                int i = gameCanvas.actors[0].level - gameCanvas.cameraX;
                                int j = gameCanvas.actors[0].experience - gameCanvas.cameraY;
                                try {
                                    // Anchor 33 (BOTTOM | HCENTER) puts the hero's feet at his
                                    // position. direction is used directly as the index into
                                    // characterSprites.
                                    graphics.drawImage(gameCanvas.characterSprites[gameCanvas.actors[0].direction], i, j, 33);
                                } catch (Exception e2) {
                                    System.out.println(new StringBuffer("drawman==").append(e2).toString());
                                }
                            }
                        }
                        if (autoAdvance && levelDone) {
                            drawMap(g, 1);
                        }
                        if (blockedAhead && inMap) {
                            drawActors(g);
                        }
                    } catch (Exception e3) {
                        System.out.println(new StringBuffer("man=").append(e3).toString());
                    }
                    if (levelDone) {
                        drawMap(g, 2);
                    }
                    if (inMap) {
                        Graphics graphics = g;
                        GameCanvas gameCanvas = this;
                        // cameraTarget is read whenever cameraSpeedX is nonzero. Every place in
                        // this method that nulls cameraTarget also sets cameraSpeedX to 0.
                        if (cameraSpeedX != 0) {
                            gameCanvas.cameraTarget.x = gameCanvas.actors[0].level - gameCanvas.cameraX;
                            gameCanvas.cameraTarget.y = gameCanvas.actors[0].experience - gameCanvas.cameraY;
                            gameCanvas.cameraTarget.paint(graphics);
                        }
                    }
                    // cameraSpeedY doubles as a message timer, and walking is held while it is
                    // positive. Values 1..99 show the first message and clear once the counter
                    // passes 20. Values from 100 show the second message and clear once it passes
                    // 120. Both endings also set tileImages to null. Example: starting at 1, the
                    // first message stays up for 20 frames.
                    if (cameraSpeedY > 0) {
                        cameraSpeedY++;
                        drawFrame(g);
                        if (cameraSpeedY < 100) {
                            drawMarkupText(g, "\u57ce\u9547\u91cc\u65e0\u6cd5\u4f7f\u7528", 10, screenHeight - bottomBand + 4, 16777215, 20);
                            if (cameraSpeedY > 20) {
                                cameraSpeedY = 0;
                                tileImages = null;
                            }
                        } else {
                            drawMarkupText(g, "\u672a\u5f00\u901a\uff0c\u8bf7\u53bb\u5546\u57ce\u8d2d\u4e70", 10, screenHeight - bottomBand + 4,
                                    16777215, 20);
                            if (cameraSpeedY > 120) {
                                cameraSpeedY = 0;
                                tileImages = null;
                            }
                        }
                    }
                    try {
                        // At most one overlay is drawn per frame, in this priority: pause menu,
                        // save screen, the buy/sell bar (fadeIn), the equip bar (menuOpen), the
                        // rest prompt (showingRest), the yes/no prompt (pageDone).
                        if (paused) {
                            drawMenu(g);
                        } else if (bossFlag) {
                            drawSaveScreen(g);
                        } else if (fadeIn) {
                            Graphics graphics = g;
                            GameCanvas gameCanvas = this;
                            drawFrame(graphics);
                            graphics.setColor(44, 44, 44);
                            // The highlight box sits under option fadeTimer. Options start every 3
                            // character widths from x 10, and each is 2 characters wide.
                            // eventIndex 11 shows four options, 10 shows three, and any other
                            // value shows only the first two.
                            graphics.fillRect(10 + gameCanvas.fadeTimer * gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 2 * gameCanvas.charWidth, gameCanvas.lineHeight);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("\u4e70\u5165", 10, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            graphics.drawString("\u5356\u51fa", 10 + gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            if (gameCanvas.eventIndex == 11) {
                                graphics.drawString("\u5408\u6210", 10 + gameCanvas.charWidth * 6, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                                graphics.drawString("\u9000\u51fa", 10 + gameCanvas.charWidth * 9, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            } else if (gameCanvas.eventIndex == 10) {
                                graphics.drawString("\u9000\u51fa", 10 + gameCanvas.charWidth * 6, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            }
                        } else if (menuOpen) {
                            Graphics graphics = g;
                            GameCanvas gameCanvas = this;
                            drawFrame(graphics);
                            graphics.setColor(44, 44, 44);
                            // equipCursor selects one of three options, using the same 3-character
                            // spacing as the buy/sell bar.
                            graphics.fillRect(10 + gameCanvas.equipCursor * gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 2 * gameCanvas.charWidth, gameCanvas.lineHeight);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("\u6b66\u5668", 10, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            graphics.drawString("\u8863\u7532", 10 + gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            graphics.drawString("\u8fd4\u56de", 10 + gameCanvas.charWidth * 6, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                        } else if (showingRest) {
                            Graphics graphics = g;
                            GameCanvas gameCanvas = this;
                            drawFrame(graphics);
                            graphics.setColor(44, 44, 44);
                            // The yes/no options are one character each, so the highlight box is
                            // only charWidth wide.
                            graphics.fillRect(10 + gameCanvas.pageIndex * gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, gameCanvas.charWidth, gameCanvas.lineHeight);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("\u662f", 10, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            graphics.drawString("\u5426", 10 + gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            // The starting value of messageTimer selects what is shown. 1..20
                            // counts a 20-frame message over the prompt. From 30 it counts to 50
                            // behind a black screen. At 0 only the prompt is shown.
                            if (gameCanvas.messageTimer > 0 && gameCanvas.messageTimer <= 20) {
                                gameCanvas.messageTimer++;
                                if (gameCanvas.messageTimer > 20) {
                                    gameCanvas.messageTimer = 0;
                                }
                                gameCanvas.drawScrollBar(graphics);
                                graphics.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth / 2 + 2 * gameCanvas.charWidth - 7 - 4 * gameCanvas.charWidth,
                                        screenHeight / 2 + 3 + (22 - gameCanvas.lineHeight) / 2, 20);
                            } else if (gameCanvas.messageTimer >= 30) {
                                gameCanvas.messageTimer++;
                                if (gameCanvas.messageTimer > 50) {
                                    gameCanvas.messageTimer = 0;
                                }
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(255, 255, 255);
                                graphics.drawString("Zzzz...", screenWidth / 2, screenHeight / 2, 17);
                            }
                        } else if (pageDone) {
                            Graphics graphics = g;
                            GameCanvas gameCanvas = this;
                            drawFrame(graphics);
                            graphics.setColor(44, 44, 44);
                            graphics.fillRect(10 + gameCanvas.branchChoice * gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, gameCanvas.charWidth, gameCanvas.lineHeight);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("\u662f", 10, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                            graphics.drawString("\u5426", 10 + gameCanvas.charWidth * 3, screenHeight - gameCanvas.bottomBand + 4 + gameCanvas.lineHeight / 2, 20);
                        }
                    } catch (Exception e4) {
                        System.out.println(new StringBuffer("pause=").append(e4).toString());
                    }
                    // Phase 0 is free walking with event checks, and phase 1 runs the story
                    // command script through runCommand. The checks only run while canAct is true,
                    // which is between steps, and they repeat on every idle frame.
                    phaseSwitch: switch (phase) {
                        case 0:
                            if (canAct) {
                                if (!actionQueued) {
                                    GameCanvas gameCanvas = this;
                                    int triggered;
                                    // In this labelled block, a matching tile sets triggered to 1
                                    // and leaves through eventCheck. Every other path ends its
                                    // inner switch and falls through to triggered = 0. Each inner
                                    // switch leaves by a labelled break, so an outer case never
                                    // falls into the next map's case.
                                    eventCheck: {
                                        mapCheck: switch (mapId) {
                                            case 1:
                                                switch (gameCanvas.mapId2) {
                                                    case 10:
                                                        // Columns 16..19, row 36; positions >> tileShift are
                                                        // tile coordinates, which means dividing by 16.
                                                        // Example: x 275 is column 17.
                                                        if (gameCanvas.actors[0].level >> tileShift > 15 && gameCanvas.actors[0].level >> tileShift < 20
                                                                && gameCanvas.actors[0].experience >> tileShift == 36) {
                                                            gameCanvas.eventIndex = 14;
                                                            gameCanvas.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    default:
                                                        break mapCheck;
                                                }
                                            case 2:
                                                switch (gameCanvas.mapId2) {
                                                    case 10:
                                                        if (gameCanvas.actors[0].level >> tileShift > 15 && gameCanvas.actors[0].level >> tileShift < 20
                                                                && gameCanvas.actors[0].experience >> tileShift == 36) {
                                                            gameCanvas.eventIndex = 14;
                                                            gameCanvas.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    default:
                                                        break mapCheck;
                                                }
                                            case 3:
                                                switch (gameCanvas.mapId2) {
                                                    case 2:
                                                        if (gameCanvas.actors[0].level >> tileShift > 30 && gameCanvas.actors[0].level >> tileShift < 33
                                                                && gameCanvas.actors[0].experience >> tileShift == 4) {
                                                            gameCanvas.eventIndex = 0;
                                                            gameCanvas.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    case 10:
                                                        if (gameCanvas.actors[0].level >> tileShift > 15 && gameCanvas.actors[0].level >> tileShift < 20
                                                                && gameCanvas.actors[0].experience >> tileShift == 36) {
                                                            gameCanvas.eventIndex = 14;
                                                            gameCanvas.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        // This second trigger on map 10 fires only while
                                                        // eventCounter is 0.
                                                        if (gameCanvas.eventCounter == 0 && gameCanvas.actors[0].level >> tileShift > 20 && gameCanvas.actors[0].level >> tileShift < 25
                                                                && gameCanvas.actors[0].experience >> tileShift == 8) {
                                                            gameCanvas.eventIndex = 15;
                                                            gameCanvas.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    default:
                                                        break mapCheck;
                                                }
                                            default:
                                                break;
                                        }
                                        triggered = 0;
                                    }
                                    // eventTriggered is cleared so the story starts only once, and
                                    // canAct goes false to hold the hero while it plays. If
                                    // actionQueued is set, none of these checks run at all.
                                    if (triggered != 0 && eventTriggered) {
                                        confirmKeyHeld = false;
                                        eventTriggered = false;
                                        initStory();
                                        canAct = false;
                                    }
                                }
                                // Chapter triggers are keyed by mapId, then mapId2 (the current
                                // map), then chapterIndex, then the hero's tile. Several of them
                                // work as two-tile scripts. The first tile clears all four step
                                // flags and sets one of them, which walks the hero one more tile.
                                // Reaching that next tile then starts the chapter.
                                if (!actionPending) {
                                    GameCanvas gameCanvas = this;
                                    switch (mapId) {
                                        case 1:
                                            switch (gameCanvas.mapId2) {
                                                case 8:
                                                    // Chapter 3 on map 8: column 34, rows 5..10 starts
                                                    // the chapter. Columns 31..32, row 26 opens dialog
                                                    // 102.
                                                    if (chapterIndex == 3) {
                                                        if (gameCanvas.actors[0].experience >> tileShift > 4 && gameCanvas.actors[0].experience >> tileShift < 11
                                                                && gameCanvas.actors[0].level >> tileShift == 34) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        } else if (gameCanvas.actors[0].level >> tileShift > 30 && gameCanvas.actors[0].level >> tileShift < 33
                                                                && gameCanvas.actors[0].experience >> tileShift == 26) {
                                                            // A scripted dialog loads its dialog text and its
                                                            // command text, then sets eventIndex to the script
                                                            // number and enters phase 1. It also drops
                                                            // cameraTarget together with cameraSpeedX.
                                                            // canvasGraphics passed to wrapText is the Graphics
                                                            // stored at the top of this paint call.
                                                            gameCanvas.loadSystemImage();
                                                            gameCanvas.loadHeadImage();
                                                            gameCanvas.dialogIndex = 0;
                                                            String commandsText = null;
                                                            String dialogText = ResourceLoader.loadText("/renwu/luoxiafeng/luoxiafeng2.txt");
                                                            gameCanvas.dialogLines = wrapText(gameCanvas.canvasGraphics, dialogText, 0, 0, 20);
                                                            commandsText = ResourceLoader.loadText("/renwu/luoxiafeng/luoxiafeng2_sc.txt");
                                                            gameCanvas.commands = wrapText(gameCanvas.canvasGraphics, commandsText, 0, 0, 50);
                                                            gameCanvas.animFrame = 0;
                                                            gameCanvas.eventIndex = 102;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                            gameCanvas.advanced = true;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                default:
                                                    break phaseSwitch;
                                            }
                                        case 3:
                                            switch (gameCanvas.mapId2) {
                                                case 3:
                                                    if (chapterIndex == 18) {
                                                        // Tile (9, 33) forces one step down through active.
                                                        // Arriving on row 34 then starts the chapter.
                                                        if (gameCanvas.actors[0].experience >> tileShift == 33 && gameCanvas.actors[0].level >> tileShift == 9) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.active = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        } else if (gameCanvas.actors[0].experience >> tileShift == 34 && gameCanvas.actors[0].level >> tileShift == 9) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                case 13:
                                                    // Chapter 25 on map 13: columns 16..18, row 2 opens
                                                    // dialog 105. Tile (35, 26) forces a step down, and
                                                    // arriving at (35, 27) starts the chapter.
                                                    if (chapterIndex == 25) {
                                                        if (gameCanvas.actors[0].level >> tileShift > 15 && gameCanvas.actors[0].level >> tileShift < 19
                                                                && gameCanvas.actors[0].experience >> tileShift == 2) {
                                                            gameCanvas.loadSystemImage();
                                                            gameCanvas.loadHeadImage();
                                                            gameCanvas.dialogIndex = 0;
                                                            String commandsText = null;
                                                            String dialogText = ResourceLoader.loadText("/renwu/gushanlaomu/taohualin.txt");
                                                            gameCanvas.dialogLines = wrapText(gameCanvas.canvasGraphics, dialogText, 0, 0, 20);
                                                            commandsText = ResourceLoader.loadText("/renwu/gushanlaomu/taohualin_sc.txt");
                                                            gameCanvas.commands = wrapText(gameCanvas.canvasGraphics, commandsText, 0, 0, 50);
                                                            gameCanvas.animFrame = 0;
                                                            gameCanvas.eventIndex = 105;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                            gameCanvas.advanced = true;
                                                        } else if (gameCanvas.actors[0].experience >> tileShift == 26 && gameCanvas.actors[0].level >> tileShift == 35) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.active = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        } else if (gameCanvas.actors[0].level >> tileShift == 35 && gameCanvas.actors[0].experience >> tileShift == 27) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                case 14:
                                                    // Chapters 22 and 23 each have a single tile that
                                                    // starts the chapter. Chapters 28 and above get a
                                                    // dialog at columns 32..33, row 3.
                                                    if (chapterIndex == 22) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 23 && gameCanvas.actors[0].experience >> tileShift == 28) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (chapterIndex == 23) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 14 && gameCanvas.actors[0].experience >> tileShift == 12) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (chapterIndex >= 28 && gameCanvas.actors[0].level >> tileShift > 31 && gameCanvas.actors[0].level >> tileShift < 34
                                                            && gameCanvas.actors[0].experience >> tileShift == 3) {
                                                        gameCanvas.loadSystemImage();
                                                        gameCanvas.loadHeadImage();
                                                        gameCanvas.dialogIndex = 0;
                                                        String commandsText = null;
                                                        String dialogText = ResourceLoader.loadText("/renwu/gushanlaomu/yehoulin.txt");
                                                        gameCanvas.dialogLines = wrapText(gameCanvas.canvasGraphics, dialogText, 0, 0, 20);
                                                        commandsText = ResourceLoader.loadText("/renwu/gushanlaomu/yehoulin_sc.txt");
                                                        gameCanvas.commands = wrapText(gameCanvas.canvasGraphics, commandsText, 0, 0, 50);
                                                        gameCanvas.animFrame = 0;
                                                        gameCanvas.eventIndex = 106;
                                                        gameCanvas.canAct = false;
                                                        gameCanvas.phase = 1;
                                                        gameCanvas.cameraSpeedX = 0;
                                                        gameCanvas.cameraTarget = null;
                                                        gameCanvas.advanced = true;
                                                    }
                                                    break phaseSwitch;
                                                case 15:
                                                    // On map 15, chapters other than 20 and 21 only test
                                                    // the chapter-22 dialog tile, then leave. Chapters
                                                    // 20 and 21 first test the dialog tile at columns
                                                    // 20..21, row 22, and only then their own two-tile
                                                    // trigger.
                                                    if (chapterIndex != 20 && chapterIndex != 21) {
                                                        if (chapterIndex == 22 && gameCanvas.actors[0].level >> tileShift > 8 && gameCanvas.actors[0].level >> tileShift < 11
                                                                && gameCanvas.actors[0].experience >> tileShift == 14) {
                                                            gameCanvas.loadSystemImage();
                                                            gameCanvas.loadHeadImage();
                                                            gameCanvas.dialogIndex = 0;
                                                            String commandsText = null;
                                                            String dialogText = ResourceLoader.loadText("/renwu/gushanlaomu/yueshan2.txt");
                                                            gameCanvas.dialogLines = wrapText(gameCanvas.canvasGraphics, dialogText, 0, 0, 20);
                                                            commandsText = ResourceLoader.loadText("/renwu/gushanlaomu/yueshan2_sc.txt");
                                                            gameCanvas.commands = wrapText(gameCanvas.canvasGraphics, commandsText, 0, 0, 50);
                                                            gameCanvas.animFrame = 0;
                                                            gameCanvas.eventIndex = 104;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                            gameCanvas.advanced = true;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (gameCanvas.actors[0].level >> tileShift > 19 && gameCanvas.actors[0].level >> tileShift < 22
                                                            && gameCanvas.actors[0].experience >> tileShift == 22) {
                                                        gameCanvas.loadSystemImage();
                                                        gameCanvas.loadHeadImage();
                                                        gameCanvas.dialogIndex = 0;
                                                        String commandsText = null;
                                                        String dialogText = ResourceLoader.loadText("/renwu/gushanlaomu/yueshan1.txt");
                                                        gameCanvas.dialogLines = wrapText(gameCanvas.canvasGraphics, dialogText, 0, 0, 20);
                                                        commandsText = ResourceLoader.loadText("/renwu/gushanlaomu/yueshan1_sc.txt");
                                                        gameCanvas.commands = wrapText(gameCanvas.canvasGraphics, commandsText, 0, 0, 50);
                                                        gameCanvas.animFrame = 0;
                                                        gameCanvas.eventIndex = 103;
                                                        gameCanvas.canAct = false;
                                                        gameCanvas.phase = 1;
                                                        gameCanvas.cameraSpeedX = 0;
                                                        gameCanvas.cameraTarget = null;
                                                        gameCanvas.advanced = true;
                                                        break phaseSwitch;
                                                    }
                                                    // Chapter 20: tile (9, 14) forces a step right
                                                    // through actionPending3. Arriving at (10, 14)
                                                    // starts the chapter.
                                                    if (chapterIndex == 20) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 9 && gameCanvas.actors[0].experience >> tileShift == 14) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.actionPending3 = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                            break phaseSwitch;
                                                        }
                                                        if (gameCanvas.actors[0].experience >> tileShift == 14 && gameCanvas.actors[0].level >> tileShift == 10) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (chapterIndex == 21) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 9 && gameCanvas.actors[0].experience >> tileShift == 12) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.actionPending3 = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        } else if (gameCanvas.actors[0].experience >> tileShift == 12 && gameCanvas.actors[0].level >> tileShift == 10) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                default:
                                                    break phaseSwitch;
                                            }
                                        case 4:
                                            switch (gameCanvas.mapId2) {
                                                case 5:
                                                    // Chapter 30: tile (8, 22) forces a step left
                                                    // through dialogReady. Arriving at (7, 22) starts
                                                    // the chapter.
                                                    if (chapterIndex == 30) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 8 && gameCanvas.actors[0].experience >> tileShift == 22) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.dialogReady = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                            break phaseSwitch;
                                                        }
                                                        if (gameCanvas.actors[0].experience >> tileShift == 22 && gameCanvas.actors[0].level >> tileShift == 7) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    // Chapter 31: tile (28, 13) forces a step up through
                                                    // downHeld2. Arriving at (28, 12) starts the
                                                    // chapter.
                                                    if (chapterIndex == 31) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 28 && gameCanvas.actors[0].experience >> tileShift == 13) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.downHeld2 = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        } else if (gameCanvas.actors[0].level >> tileShift == 28 && gameCanvas.actors[0].experience >> tileShift == 12) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                case 6:
                                                    // On map 6 in every chapter: columns 14..15, row 10
                                                    // forces a step right. Arriving at column 16 starts
                                                    // the chapter.
                                                    if (gameCanvas.actors[0].level >> tileShift > 13 && gameCanvas.actors[0].level >> tileShift < 16
                                                            && gameCanvas.actors[0].experience >> tileShift == 10) {
                                                        gameCanvas.actionPending3 = false;
                                                        gameCanvas.dialogReady = false;
                                                        gameCanvas.active = false;
                                                        gameCanvas.downHeld2 = false;
                                                        gameCanvas.actionPending3 = true;
                                                        gameCanvas.cameraSpeedX = 0;
                                                        gameCanvas.cameraTarget = null;
                                                        break phaseSwitch;
                                                    }
                                                    if (gameCanvas.actors[0].level >> tileShift == 16 && gameCanvas.actors[0].experience >> tileShift == 10) {
                                                        gameCanvas.startChapter();
                                                        gameCanvas.levelDone = true;
                                                        gameCanvas.canAct = false;
                                                        gameCanvas.inMap = true;
                                                        gameCanvas.phase = 1;
                                                        gameCanvas.cameraSpeedX = 0;
                                                        gameCanvas.cameraTarget = null;
                                                    }
                                                    break phaseSwitch;
                                                case 16:
                                                    // Chapter 29: tile (38, 20) forces a step down.
                                                    // Arriving at (38, 21) starts the chapter.
                                                    if (chapterIndex == 29) {
                                                        if (gameCanvas.actors[0].level >> tileShift == 38 && gameCanvas.actors[0].experience >> tileShift == 20) {
                                                            gameCanvas.actionPending3 = false;
                                                            gameCanvas.dialogReady = false;
                                                            gameCanvas.active = false;
                                                            gameCanvas.downHeld2 = false;
                                                            gameCanvas.active = true;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        } else if (gameCanvas.actors[0].experience >> tileShift == 21 && gameCanvas.actors[0].level >> tileShift == 38) {
                                                            gameCanvas.startChapter();
                                                            gameCanvas.levelDone = true;
                                                            gameCanvas.canAct = false;
                                                            gameCanvas.inMap = true;
                                                            gameCanvas.phase = 1;
                                                            gameCanvas.cameraSpeedX = 0;
                                                            gameCanvas.cameraTarget = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                default:
                                                    break phaseSwitch;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        case 1:
                            runCommand(g);
                            break;
                        default:
                            break;
                    }
                    // Start a step in the held direction, then advance the current step
                    GameCanvas gameCanvas = this;
                    // A step only begins or continues while no bottom message is counting
                    // (cameraSpeedY <= 0) and chapterActive is false. The step direction comes
                    // from four flags, checked in this order, and the first one set wins:
                    // downHeld2 moves up, active moves down, dialogReady moves left,
                    // actionPending3 moves right. canAct stays false for the whole step, so no new
                    // direction is taken mid-step.
                    if (cameraSpeedY <= 0 && !gameCanvas.chapterActive) {
                        if (gameCanvas.canAct) {
                            if (gameCanvas.downHeld2) {
                                if (gameCanvas.mapId2 != 10 && gameCanvas.mapId2 != 1 && gameCanvas.mapId2 != 16) {
                                    // This only applies outside maps 10, 1 and 16. When
                                    // cameraSpeedX is 1 and the facing changes, the cameraTarget
                                    // animation is restarted for the new facing. In every other
                                    // case (same facing, or cameraSpeedX other than 1) the step is
                                    // counted in missCount instead.
                                    if (gameCanvas.cameraSpeedX == 1 && gameCanvas.actors[0].facing != 0) {
                                        gameCanvas.cameraTarget.configure(0, 0);
                                    } else {
                                        gameCanvas.missCount++;
                                    }
                                }
                                // direction is the frame index into characterSprites, in blocks of
                                // four: 4..7 walk up, 0..3 walk down, 8..11 walk left, 12..15 walk
                                // right. facing uses 0..3 for the same four directions. Every step
                                // starts on the first frame of its block.
                                gameCanvas.actors[0].direction = 4;
                                gameCanvas.actors[0].facing = 0;
                                gameCanvas.facingUp = true;
                                gameCanvas.canAct = false;
                            } else if (gameCanvas.active) {
                                if (gameCanvas.mapId2 != 10 && gameCanvas.mapId2 != 1 && gameCanvas.mapId2 != 16) {
                                    if (gameCanvas.cameraSpeedX == 1 && gameCanvas.actors[0].facing != 1) {
                                        gameCanvas.cameraTarget.configure(0, 1);
                                    } else {
                                        gameCanvas.missCount++;
                                    }
                                }
                                gameCanvas.actors[0].direction = 0;
                                gameCanvas.actors[0].facing = 1;
                                gameCanvas.facingDown = true;
                                gameCanvas.canAct = false;
                            } else if (gameCanvas.dialogReady) {
                                if (gameCanvas.mapId2 != 10 && gameCanvas.mapId2 != 1 && gameCanvas.mapId2 != 16) {
                                    if (gameCanvas.cameraSpeedX == 1 && gameCanvas.actors[0].facing != 2) {
                                        gameCanvas.cameraTarget.configure(0, 2);
                                    } else {
                                        gameCanvas.missCount++;
                                    }
                                }
                                gameCanvas.actors[0].direction = 8;
                                gameCanvas.actors[0].facing = 2;
                                gameCanvas.facingLeft = true;
                                gameCanvas.canAct = false;
                            } else if (gameCanvas.actionPending3) {
                                if (gameCanvas.mapId2 != 10 && gameCanvas.mapId2 != 1 && gameCanvas.mapId2 != 16) {
                                    if (gameCanvas.cameraSpeedX == 1 && gameCanvas.actors[0].facing != 3) {
                                        gameCanvas.cameraTarget.configure(0, 3);
                                    } else {
                                        gameCanvas.missCount++;
                                    }
                                }
                                gameCanvas.actors[0].direction = 12;
                                gameCanvas.actors[0].facing = 3;
                                gameCanvas.facingRight = true;
                                gameCanvas.canAct = false;
                            }
                        }
                        if (gameCanvas.facingUp) {
                            if (gameCanvas.canMove()) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    // The hero moves before the frame advances, and only when
                                    // canMove() allows it. A blocked step therefore still plays
                                    // all its frames, in place.
                                    gameCanvas.actors[0].experience -= 8;
                                } else {
                                    gameCanvas.actors[0].experience -= gameCanvas.actors[0].attackSpeed;
                                }
                            }
                            // A normal step lasts 4 frames and moves attackSpeed pixels on each
                            // one. When cameraSpeedX is 1, the frame advances by 2, so the step
                            // lasts 2 frames of 8 pixels each: frames 4 to 6 to 8, covering 16
                            // pixels, which is one tile. When the frame reaches the start of the
                            // next block (8 here), it snaps back to 4 and input is re-enabled. In
                            // phase 0 the terrain under the hero is then checked once.
                            if (gameCanvas.actors[0].direction < 8) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].direction += 2;
                                } else {
                                    gameCanvas.actors[0].direction++;
                                }
                                // The frame has to land exactly on 8. The step of 2 only gets
                                // there because every step starts at frame 4, so the starting
                                // frame set above and this end value must change together.
                                if (gameCanvas.actors[0].direction == 8) {
                                    gameCanvas.actors[0].direction = 4;
                                    gameCanvas.canAct = true;
                                    gameCanvas.facingUp = false;
                                    if (gameCanvas.phase == 0) {
                                        gameCanvas.checkTerrainEvent();
                                    }
                                    return;
                                }
                            }
                            // Only one facing flag is serviced per frame; this break leaves paint
                            // once the first set flag has been handled.
                            break;
                        }
                        if (gameCanvas.facingDown) {
                            if (gameCanvas.canMove()) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].experience += 8;
                                } else {
                                    gameCanvas.actors[0].experience += gameCanvas.actors[0].attackSpeed;
                                }
                            }
                            if (gameCanvas.actors[0].direction < 4) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].direction += 2;
                                } else {
                                    gameCanvas.actors[0].direction++;
                                }
                                if (gameCanvas.actors[0].direction == 4) {
                                    gameCanvas.actors[0].direction = 0;
                                    gameCanvas.canAct = true;
                                    gameCanvas.facingDown = false;
                                    if (gameCanvas.phase == 0) {
                                        gameCanvas.checkTerrainEvent();
                                    }
                                    return;
                                }
                            }
                            break;
                        }
                        if (gameCanvas.facingLeft) {
                            if (gameCanvas.canMove()) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].level -= 8;
                                } else {
                                    gameCanvas.actors[0].level -= gameCanvas.actors[0].moveSpeed;
                                }
                            }
                            if (gameCanvas.actors[0].direction < 12) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].direction += 2;
                                } else {
                                    gameCanvas.actors[0].direction++;
                                }
                                if (gameCanvas.actors[0].direction == 12) {
                                    gameCanvas.actors[0].direction = 8;
                                    gameCanvas.canAct = true;
                                    gameCanvas.facingLeft = false;
                                    if (gameCanvas.phase == 0) {
                                        gameCanvas.checkTerrainEvent();
                                    }
                                    return;
                                }
                            }
                            break;
                        }
                        if (gameCanvas.facingRight) {
                            if (gameCanvas.canMove()) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].level += 8;
                                } else {
                                    gameCanvas.actors[0].level += gameCanvas.actors[0].moveSpeed;
                                }
                            }
                            if (gameCanvas.actors[0].direction < 16) {
                                if (gameCanvas.cameraSpeedX == 1) {
                                    gameCanvas.actors[0].direction += 2;
                                } else {
                                    gameCanvas.actors[0].direction++;
                                }
                                if (gameCanvas.actors[0].direction == 16) {
                                    gameCanvas.actors[0].direction = 12;
                                    gameCanvas.canAct = true;
                                    gameCanvas.facingRight = false;
                                    if (gameCanvas.phase == 0) {
                                        gameCanvas.checkTerrainEvent();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            case 6:
                {
                    // The intro text is wrapped only once, on the first frame, to screenWidth -
                    // 20.
                    if (introPending) {
                        dialogLines = wrapText(g, ResourceLoader.loadText("/juqing/kaishi.txt"), screenWidth - 20, 0, 100);
                        introPending = false;
                    }
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // cachedImage is a sheet. The left 51 pixels come from x 0 of the sheet and
                    // the next 95 pixels from x 156, drawn side by side.
                    graphics.setClip(screenWidth / 2 - 73, 20, 51, 64);
                    graphics.drawImage(gameCanvas.cachedImage, screenWidth / 2 - 73, 20, 20);
                    graphics.setClip(screenWidth / 2 - 73 + 51, 20, 95, 64);
                    graphics.drawImage(gameCanvas.cachedImage, screenWidth / 2 - 73 + 51 - 156, 20, 20);
                    int starIndex = 0;
                    gameCanvas.messageTimer++;
                    // A spot from 1..3 is picked only on the first frame of each 16-frame cycle
                    // and drawn on that frame alone. One random spot therefore flickers once every
                    // 16 frames.
                    if (gameCanvas.messageTimer == 1) {
                        starIndex = gameCanvas.nextRandom() % 3 + 1;
                    }
                    switch (starIndex) {
                        case 1:
                            graphics.setClip(screenWidth / 2 - 73 + 22, 49, 17, 8);
                            graphics.drawImage(gameCanvas.cachedImage, screenWidth / 2 - 73 + 22, -15, 20);
                            break;
                        case 2:
                            graphics.setClip(screenWidth / 2 - 73 + 51 + 19, 46, 17, 8);
                            graphics.drawImage(gameCanvas.cachedImage, screenWidth / 2 - 73 + 51 + 19 - 17, -18, 20);
                            break;
                        case 3:
                            graphics.setClip(screenWidth / 2 - 73 + 51 + 56, 54, 17, 8);
                            graphics.drawImage(gameCanvas.cachedImage, screenWidth / 2 - 73 + 51 + 56 - 34, -10, 20);
                            break;
                        default:
                            break;
                    }
                    if (gameCanvas.messageTimer > 15) {
                        gameCanvas.messageTimer = 0;
                    }
                    // The text is clipped between y 100 and one line above the bottom. Lines start
                    // at the bottom and scroll up one pixel per frame.
                    graphics.setClip(0, 100, screenWidth, screenHeight - 100 - gameCanvas.lineHeight);
                    graphics.setColor(255, 255, 255);
                    for (int line = 0; line < gameCanvas.dialogLines.length; line++) {
                        graphics.drawString(gameCanvas.dialogLines[line], 10, line * gameCanvas.lineHeight + screenHeight - gameCanvas.lineHeight - gameCanvas.dialogScroll, 20);
                    }
                    // The intro ends once all text has scrolled past y 100. Example: screenHeight
                    // 320 and 20 lines of 16 gives 320 + 320 - 100 = 540 frames. It then frees the
                    // text and image, selects map 10 and goes to the loading state.
                    if (gameCanvas.dialogScroll < screenHeight + gameCanvas.dialogLines.length * gameCanvas.lineHeight - 100) {
                        gameCanvas.dialogScroll++;
                    } else {
                        gameCanvas.dialogScroll = 0;
                        gameCanvas.cachedImage = null;
                        gameCanvas.dialogLines = null;
                        gameCanvas.dialogIndex = 0;
                        gameCanvas.messageTimer = 0;
                        gameState = 4;
                        gameCanvas.mapId2 = 10;
                        gameCanvas.startChapter();
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Anchor 40 (BOTTOM | RIGHT) pins this label into the lower right corner.
                    graphics.drawString("\u8df3\u8fc7", screenWidth, screenHeight, 40);
                    return;
                }
            case 7:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    // The 16x16 clip per cell shows only the top-left 16x16 of tileImages[8]. This
                    // state reads tileImages, and state 5 sets it to null after its bottom
                    // message.
                    for (int col = 0; col < screenWidth / 16 + 1; col++) {
                        for (int row = 0; row < screenHeight / 16 + 1; row++) {
                            graphics.setClip(col << 4, row << 4, 16, 16);
                            graphics.drawImage(gameCanvas.tileImages[8], col << 4, row << 4, 20);
                        }
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(gameCanvas.aboutImage, screenWidth / 2, screenHeight / 2, 3);
                    return;
                }
            case 8:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    drawBackground(graphics);
                    graphics.setColor(0);
                    // counter 0 or 1 moves the highlight 0 or 2 character widths right of centre,
                    // onto one of the two options.
                    graphics.fillRect(screenWidth / 2 + (gameCanvas.counter << 1) * gameCanvas.charWidth, screenHeight / 2, gameCanvas.charWidth, gameCanvas.lineHeight);
                    graphics.setColor(0, 255, 0);
                    graphics.drawString("\u97f3\u4e50", screenWidth / 2 - gameCanvas.charWidth, screenHeight / 2, 24);
                    graphics.drawString("\u5f00", screenWidth / 2, screenHeight / 2, 20);
                    graphics.drawString("\u5173", screenWidth / 2 + 2 * gameCanvas.charWidth, screenHeight / 2, 20);
                    gameCanvas.drawCornerIcons(graphics, 0);
                    return;
                }
            case 9:
                return;
            case 10:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    drawLoadingScreen(graphics);
                    gameCanvas.loadTicks++;
                    if (gameCanvas.loadTicks > 10) {
                        gameCanvas.loadTicks = 0;
                        // The current map is reloaded with the hero snapped to his tile, keeping
                        // his facing and frame. Example: x 275 becomes column 17.
                        gameCanvas.placeHero(gameCanvas.actors[0].level >> tileShift, gameCanvas.actors[0].experience >> tileShift, gameCanvas.actors[0].facing, gameCanvas.actors[0].direction);
                        gameCanvas.loadLevelAssets();
                        gameState = 5;
                    }
                    return;
                }
            case 11:
                return;
            case 12:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    if (downHeld2) {
                        gameCanvas.cursorY += 3;
                        // cursorY is kept between screenHeight - 548 and 0, which allows for 548
                        // pixels of help content. Anchor 17 (TOP | HCENTER) hangs the image from
                        // cursorY. It moves 3 pixels per frame: downHeld2 scrolls toward the top
                        // of the content and active toward the bottom.
                        if (gameCanvas.cursorY > 0) {
                            gameCanvas.cursorY = 0;
                        }
                    } else if (gameCanvas.active) {
                        gameCanvas.cursorY -= 3;
                        if (gameCanvas.cursorY < screenHeight - 548) {
                            gameCanvas.cursorY = screenHeight - 548;
                        }
                    }
                    for (int col = 0; col < screenWidth / 16 + 1; col++) {
                        for (int row = 0; row < screenHeight / 16 + 1; row++) {
                            graphics.setClip(col << 4, row << 4, 16, 16);
                            graphics.drawImage(gameCanvas.tileImages[8], col << 4, row << 4, 20);
                        }
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(gameCanvas.helpImage, screenWidth / 2, gameCanvas.cursorY, 17);
                    return;
                }
            case 13:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    // cameraTarget is dropped on every map change, so cameraSpeedX is set to 0
                    // together with it.
                    cameraSpeedX = 0;
                    gameCanvas.cameraTarget = null;
                    drawLoadingScreen(graphics);
                    gameCanvas.loadTicks++;
                    // The loading screen is painted for 10 frames, and the blocking load runs on
                    // the 11th, so the screen is already visible while loading.
                    if (gameCanvas.loadTicks > 10) {
                        gameCanvas.loadTicks = 0;
                        // Move to the map reached through the exit the hero stands on
                        travel: switch (gameCanvas.mapId2) {
                            // The destination is chosen by getTerrainType() under the hero. A
                            // value with no case leaves mapId2 unchanged, and the same map's
                            // assets are reloaded. placeHero takes column, row, facing and first
                            // frame, and each call pairs facing 0/1/2/3 with frame 4/0/8/12 to
                            // match the walk blocks. actorCount includes the hero in slot 0, so
                            // loadMapNpcs is called only when it is above 1.
                            case 1:
                                gameCanvas.mapId2 = 10;
                                // The actor count on map 10 depends on mapId. For a mapId outside
                                // 1..3, actorCount keeps its previous value.
                                switch (mapId) {
                                    case 1:
                                        actorCount = 12;
                                        break;
                                    case 2:
                                        actorCount = 11;
                                        break;
                                    case 3:
                                        actorCount = 8;
                                        break;
                                    default:
                                        break;
                                }
                                gameCanvas.loadMapNpcs(actorCount);
                                gameCanvas.placeHero(10, 10, 1, 0);
                                break;
                            case 2:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 3;
                                        actorCount = 1;
                                        gameCanvas.placeHero(38, 21, 2, 8);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 3:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 2;
                                        actorCount = 1;
                                        gameCanvas.placeHero(1, 34, 3, 12);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 15;
                                        actorCount = 3;
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(35, 11, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 4:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 16;
                                        actorCount = 11;
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(21, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 5;
                                        actorCount = 6;
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(1, 10, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 5:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 4;
                                        actorCount = 1;
                                        gameCanvas.placeHero(38, 8, 2, 8);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 6;
                                        actorCount = 6;
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(1, 6, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 6:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 5;
                                        actorCount = 3;
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(38, 9, 2, 8);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 8:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 10;
                                        actorCount = 12;
                                        if (mapId == 3) {
                                            actorCount = 8;
                                        }
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(22, 6, 1, 0);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 11;
                                        actorCount = 1;
                                        gameCanvas.placeHero(1, 33, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 9:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 11;
                                        actorCount = 1;
                                        gameCanvas.placeHero(38, 10, 2, 8);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 10:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 1;
                                        actorCount = 1;
                                        gameCanvas.placeHero(11, 19, 0, 4);
                                        break travel;
                                    case 5:
                                        gameCanvas.blockedAhead = false;
                                        gameCanvas.mapId2 = 8;
                                        actorCount = 1;
                                        gameCanvas.placeHero(9, 36, 0, 4);
                                        // Entering map 8 in chapter 3 starts dialog 101
                                        // immediately on arrival, in phase 1.
                                        if (chapterIndex == 3) {
                                            gameCanvas.loadSystemImage();
                                            gameCanvas.loadHeadImage();
                                            gameCanvas.canAct = false;
                                            gameCanvas.dialogIndex = 0;
                                            String commandsText = null;
                                            String dialogText = ResourceLoader.loadText("/renwu/luoxiafeng/luoxiafeng1.txt");
                                            gameCanvas.dialogLines = wrapText(gameCanvas.canvasGraphics, dialogText, 0, 0, 20);
                                            commandsText = ResourceLoader.loadText("/renwu/luoxiafeng/luoxiafeng1_sc.txt");
                                            gameCanvas.commands = wrapText(gameCanvas.canvasGraphics, commandsText, 0, 0, 50);
                                            gameCanvas.animFrame = 0;
                                            gameCanvas.eventIndex = 101;
                                            gameCanvas.phase = 1;
                                            gameCanvas.advanced = true;
                                        }
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 11:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 8;
                                        actorCount = 1;
                                        gameCanvas.placeHero(38, 33, 2, 8);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 9;
                                        actorCount = 1;
                                        // Chapters 4, 9 and 16 start on entering map 9.
                                        if (chapterIndex == 4 || chapterIndex == 9 || chapterIndex == 16) {
                                            gameCanvas.startChapter();
                                            gameCanvas.phase = 1;
                                            gameCanvas.advanced = true;
                                        }
                                        gameCanvas.placeHero(1, 12, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 13:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 14;
                                        actorCount = 1;
                                        gameCanvas.placeHero(1, 8, 3, 12);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 16;
                                        // Map 16 holds 14 actors in chapters 28 and 29 and 11
                                        // otherwise. Chapters 26 and 28 start on arrival through
                                        // this exit.
                                        if (chapterIndex != 28 && chapterIndex != 29) {
                                            actorCount = 11;
                                        } else {
                                            actorCount = 14;
                                        }
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(2, 21, 3, 12);
                                        if (chapterIndex != 26 && chapterIndex != 28) {
                                            break travel;
                                        }
                                        gameCanvas.startChapter();
                                        gameCanvas.levelDone = true;
                                        gameCanvas.inMap = true;
                                        gameCanvas.phase = 1;
                                        gameCanvas.advanced = true;
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 14:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 15;
                                        actorCount = 3;
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(35, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 16;
                                        if (chapterIndex != 28 && chapterIndex != 29) {
                                            actorCount = 11;
                                        } else {
                                            actorCount = 14;
                                        }
                                        gameCanvas.loadMapNpcs(actorCount);
                                        gameCanvas.placeHero(21, 6, 1, 0);
                                        if (chapterIndex == 28) {
                                            gameCanvas.startChapter();
                                            gameCanvas.levelDone = true;
                                            gameCanvas.inMap = true;
                                            gameCanvas.phase = 1;
                                            gameCanvas.advanced = true;
                                        }
                                        break travel;
                                    case 7:
                                        gameCanvas.mapId2 = 13;
                                        actorCount = 1;
                                        gameCanvas.placeHero(17, 3, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 15:
                                switch (gameCanvas.getTerrainType()) {
                                    case 4:
                                        gameCanvas.mapId2 = 3;
                                        actorCount = 1;
                                        gameCanvas.placeHero(12, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 14;
                                        actorCount = 1;
                                        gameCanvas.placeHero(33, 3, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 16:
                                switch (gameCanvas.getTerrainType()) {
                                    case 5:
                                        gameCanvas.mapId2 = 14;
                                        actorCount = 1;
                                        gameCanvas.placeHero(9, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        gameCanvas.mapId2 = 13;
                                        actorCount = 1;
                                        gameCanvas.placeHero(38, 26, 2, 8);
                                        break travel;
                                    case 7:
                                        // Taking this exit in chapter 30 sets alertLevel to 3,
                                        // which brings a third hero slot into the battle screen.
                                        if (chapterIndex == 30) {
                                            gameCanvas.alertLevel = 3;
                                        }
                                        gameCanvas.mapId2 = 4;
                                        actorCount = 1;
                                        gameCanvas.placeHero(16, 2, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            default:
                                break;
                        }
                        // Assets load after the hero has been placed, on every branch, including
                        // an unmatched terrain type.
                        gameCanvas.loadLevelAssets();
                        gameState = 5;
                    }
                    return;
                }
            case 14:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    for (int line = 0; line < gameCanvas.dialogLines.length; line++) {
                        graphics.drawString(gameCanvas.dialogLines[line], 10, line * gameCanvas.lineHeight + screenHeight - gameCanvas.dialogScroll, 20);
                    }
                    // The ending text scrolls 2 pixels per frame until its last line has left the
                    // top, then the main menu returns.
                    if (gameCanvas.dialogScroll < screenHeight + gameCanvas.dialogLines.length * gameCanvas.lineHeight) {
                        gameCanvas.dialogScroll += 2;
                        break;
                    }
                    gameCanvas.dialogScroll = 0;
                    gameCanvas.loadMainMenuImages();
                    gameState = 3;
                    return;
                }
            case 15:
                drawStatus(g);
                return;
            case 16:
                drawWeaponMenu(g);
                return;
            case 17:
                drawArmorMenu(g);
                return;
            case 18:
                drawItemMenu(g);
                return;
            case 19:
                drawItemPanel(g);
                return;
            case 20:
                drawQuestScreen(g);
                return;
            case 22:
                drawShopMenu(g);
                return;
            case 23:
                drawSellMenu(g);
                return;
            case 24:
                paintCraft(g);
                return;
            case 25:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    // bannerX grows by 2 per frame until it reaches bannerWidth. After that,
                    // bannerIndex moves from 0 to 1 exactly once, which ends the wave and switches
                    // to the plain draw.
                    if (bannerX < gameCanvas.bannerWidth) {
                        gameCanvas.bannerX += 2;
                    } else if (gameCanvas.bannerIndex == 0) {
                        gameCanvas.bannerIndex = 1;
                    }
                    // While an enemy target is chosen (allMeReady), the hero marker is hidden.
                    if (gameCanvas.allMeReady) {
                        gameCanvas.cartoonFound = false;
                    }
                    // The battle is composed on bufferGraphics. The wave code at the end draws
                    // bannerImage on the screen Graphics.
                    gameCanvas.bufferGraphics.setFont(gameCanvas.font);
                    Graphics buffer = gameCanvas.bufferGraphics;
                    GameCanvas canvas = gameCanvas;
                    buffer.drawImage(canvas.backgroundImage2, 0, 0, 20);
                    buffer.drawImage(canvas.dialogImages[1], 6, 246, 20);
                    for (int i = 0; i < screenWidth / 16 + 1; i++) {
                        buffer.drawImage(canvas.dialogImages[2], i << 4, 280, 20);
                    }
                    // Every corner and edge of the frame comes from one strip in dialogImages[0],
                    // cut into 16-pixel pieces. The offsets are: top-left 0, top edge 16,
                    // top-right 32, left edge 48, right edge 64, bottom-left 80, bottom edge 96,
                    // bottom-right 112. Each draw shifts the strip left by the offset of its
                    // piece, inside a 16x16 clip.
                    buffer.setClip(0, 240, 16, 16);
                    buffer.drawImage(canvas.dialogImages[0], 0, 240, 20);
                    for (int i = 0; i < (screenWidth - 32) / 16 + 1; i++) {
                        buffer.setClip(16 + (i << 4), 240, 16, 16);
                        buffer.drawImage(canvas.dialogImages[0], 16 + (i << 4) - 16, 240, 20);
                    }
                    buffer.setClip(screenWidth - 16, 240, 16, 16);
                    buffer.drawImage(canvas.dialogImages[0], screenWidth - 16 - 32, 240, 20);
                    for (int i = 0; i < (screenHeight - 240 - 32) / 16 + 1; i++) {
                        buffer.setClip(0, 256 + (i << 4), 16, 16);
                        buffer.drawImage(canvas.dialogImages[0], -48, 256 + (i << 4), 20);
                    }
                    for (int i = 0; i < (screenHeight - 240 - 32) / 16 + 1; i++) {
                        buffer.setClip(screenWidth - 16, 256 + (i << 4), 16, 16);
                        buffer.drawImage(canvas.dialogImages[0], screenWidth - 16 - 64, 256 + (i << 4), 20);
                    }
                    for (int i = 0; i < (screenWidth - 32) / 16 + 1; i++) {
                        buffer.setClip(16 + (i << 4), screenHeight - 16, 16, 16);
                        buffer.drawImage(canvas.dialogImages[0], 16 + (i << 4) - 96, screenHeight - 16, 20);
                    }
                    buffer.setClip(0, screenHeight - 16, 16, 16);
                    buffer.drawImage(canvas.dialogImages[0], -80, screenHeight - 16, 20);
                    buffer.setClip(screenWidth - 16, screenHeight - 16, 16, 16);
                    buffer.drawImage(canvas.dialogImages[0], screenWidth - 16 - 112, screenHeight - 16, 20);
                    buffer.setClip(0, 0, screenWidth, screenHeight);
                    buffer.setColor(255, 255, 255);
                    // alertLevel is the number of hero slots shown, 1..3, placed 77 pixels apart.
                    // It bounds every loop here over heroStats and gradientEnd. The face for slot
                    // i is taken from x i * 16 of dialogImages[8].
                    for (int i = 0; i < canvas.alertLevel; i++) {
                        buffer.drawImage(canvas.dialogImages[5], 8 + i * 77, 248, 20);
                        buffer.setClip(9 + i * 77, 249, 16, 17);
                        buffer.drawImage(canvas.dialogImages[8], 9 - (i << 4) + i * 77, 249, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // Bar length is column 0 measured against its cap in column 10, scaled to 48
                    // pixels; the second bar does the same with columns 1 and 11. Example: 30 of
                    // 120 gives 30 * 1000 * 48 = 1440000, then / 120 = 12000, then / 1000 = 12
                    // pixels. A zero in column 10 or 11 throws ArithmeticException. A value above
                    // its cap draws past 48 pixels.
                    for (int i = 0; i < heroStats[0][0] * 1000 * 48 / heroStats[0][10] / 1000; i++) {
                        buffer.drawImage(canvas.dialogImages[6], i + 27, 251, 20);
                    }
                    for (int i = 0; i < heroStats[0][1] * 1000 * 48 / heroStats[0][11] / 1000; i++) {
                        buffer.drawImage(canvas.dialogImages[7], i + 27, 259, 20);
                    }
                    buffer.drawString("\u4f55\u5c11\u4fa0", 8, screenHeight - 8 - 30, 20);
                    // The second and third slots repeat the same bars at x + 77 and x + 154.
                    if (canvas.alertLevel >= 2) {
                        for (int i = 0; i < heroStats[1][0] * 1000 * 48 / heroStats[1][10] / 1000; i++) {
                            buffer.drawImage(canvas.dialogImages[6], i + 27 + 77, 251, 20);
                        }
                        for (int i = 0; i < heroStats[1][1] * 1000 * 48 / heroStats[1][11] / 1000; i++) {
                            buffer.drawImage(canvas.dialogImages[7], i + 27 + 77, 259, 20);
                        }
                        buffer.drawString("\u8521\u534e\u82f1", 85, screenHeight - 8 - 30, 20);
                    }
                    if (canvas.alertLevel == 3) {
                        for (int i = 0; i < heroStats[2][0] * 1000 * 48 / heroStats[2][10] / 1000; i++) {
                            buffer.drawImage(canvas.dialogImages[6], i + 27 + 154, 251, 20);
                        }
                        for (int i = 0; i < heroStats[2][1] * 1000 * 48 / heroStats[2][11] / 1000; i++) {
                            buffer.drawImage(canvas.dialogImages[7], i + 27 + 154, 259, 20);
                        }
                        buffer.drawString("\u9ec4\u5927\u80c6", 162, screenHeight - 8 - 30, 20);
                    }
                    if (canvas.optionFlag) {
                        buffer.setColor(255, 255, 255);
                        String[] string = {"\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u9003\u8dd1", "\u5546\u5e97"};
                        // The label is drawn in white at -1/-1 and at +1/+1, then in blue on top
                        // of both, which gives an outlined look. commandIndex2 indexes this
                        // five-entry array and must stay within 0..4.
                        buffer.drawString(string[canvas.commandIndex2], screenWidth / 2 - 1, 69 - canvas.lineHeight - 1, 17);
                        buffer.drawString(string[canvas.commandIndex2], screenWidth / 2 + 1, 69 - canvas.lineHeight + 1, 17);
                        buffer.setColor(255);
                        buffer.drawString(string[canvas.commandIndex2], screenWidth / 2, 69 - canvas.lineHeight, 17);
                        buffer.setClip(screenWidth / 2 - 34, 79, 68, 68);
                        buffer.drawImage(canvas.dialogImages[12], screenWidth / 2 - 34, 79, 20);
                        buffer.setClip(screenWidth / 2 - 13, 75, 26, 26);
                        buffer.drawImage(canvas.dialogImages[12], screenWidth / 2 - 13 - 68, 50, 20);
                        buffer.setClip(screenWidth / 2 - 30 - 11, 100, 22, 22);
                        buffer.drawImage(canvas.dialogImages[12], screenWidth / 2 - 30 - 11 - 68, 100, 20);
                        buffer.setClip(screenWidth / 2 + 30 - 11, 100, 22, 22);
                        buffer.drawImage(canvas.dialogImages[12], screenWidth / 2 + 30 - 11 - 68, 100, 20);
                        buffer.setClip(screenWidth / 2 + 15 - 11, 125, 22, 22);
                        buffer.drawImage(canvas.dialogImages[12], screenWidth / 2 + 15 - 11 - 68, 125, 20);
                        buffer.setClip(screenWidth / 2 - 15 - 11, 125, 22, 22);
                        buffer.drawImage(canvas.dialogImages[12], screenWidth / 2 - 15 - 11 - 68, 125, 20);
                        buffer.setClip(screenWidth / 2 - 7, 65, 13, 13);
                        buffer.drawImage(canvas.dialogImages[13], screenWidth / 2 - 7, 65, 20);
                        buffer.setClip(screenWidth / 2 - 24, 82, 13, 13);
                        buffer.drawImage(canvas.dialogImages[13], screenWidth / 2 - 24 - 13, 82, 20);
                        buffer.setClip(screenWidth / 2 + 24 - 12, 82, 13, 13);
                        buffer.drawImage(canvas.dialogImages[13], screenWidth / 2 + 24 - 12 - 26, 82, 20);
                        buffer.setClip(screenWidth / 2 - 7, 100, 13, 13);
                        buffer.drawImage(canvas.dialogImages[13], screenWidth / 2 - 7 - 39, 100, 20);
                        // Command icons around the wheel, starting from the selected one
                        buffer.setClip(screenWidth / 2 - 8, 81, 16, 16);
                        // Each of the five slots shows the command index plus a fixed offset,
                        // wrapped into 0..4 by a single subtraction of 5, so commandIndex2 must
                        // stay within 0..4. Example: commandIndex2 3 puts icons 3, 4, 0, 1, 2 at
                        // the top, left, lower-left, lower-right and right slots. The icons sit 16
                        // pixels apart in dialogImages[11], so shifting the image left by index <<
                        // 4 brings the wanted icon into the 16x16 clip.
                        int top;
                        if ((top = canvas.commandIndex2) > 4) {
                            top -= 5;
                        }
                        buffer.drawImage(canvas.dialogImages[11], screenWidth / 2 - 8 - (top << 4), 81, 20);
                        buffer.setClip(screenWidth / 2 - 38, 102, 16, 16);
                        int left;
                        if ((left = canvas.commandIndex2 + 1) > 4) {
                            left -= 5;
                        }
                        buffer.drawImage(canvas.dialogImages[11], screenWidth / 2 - 38 - (left << 4), 102, 20);
                        buffer.setClip(screenWidth / 2 - 23, 127, 16, 16);
                        int bottomLeft;
                        if ((bottomLeft = canvas.commandIndex2 + 2) > 4) {
                            bottomLeft -= 5;
                        }
                        buffer.drawImage(canvas.dialogImages[11], screenWidth / 2 - 23 - (bottomLeft << 4), 127, 20);
                        buffer.setClip(screenWidth / 2 + 7, 127, 16, 16);
                        int bottomRight;
                        if ((bottomRight = canvas.commandIndex2 + 3) > 4) {
                            bottomRight -= 5;
                        }
                        buffer.drawImage(canvas.dialogImages[11], screenWidth / 2 + 7 - (bottomRight << 4), 127, 20);
                        buffer.setClip(screenWidth / 2 + 22, 102, 16, 16);
                        int right;
                        if ((right = canvas.commandIndex2 + 4) > 4) {
                            right -= 5;
                        }
                        buffer.drawImage(canvas.dialogImages[11], screenWidth / 2 + 22 - (right << 4), 102, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // When damageRoll is 0, enemies are drawn under the heroes; above 0, over
                    // them. Enemies with hp 0 are skipped in both cases.
                    if (canvas.damageRoll == 0) {
                        for (int i = 0; i < canvas.enemyCount; i++) {
                            if (canvas.enemies[i].hp != 0) {
                                canvas.enemySprites[i].paint(buffer);
                            }
                        }
                    }
                    for (int i = 0; i < canvas.alertLevel; i++) {
                        canvas.cartoonSprites[i].paint(buffer);
                    }
                    if (canvas.damageRoll > 0) {
                        for (int i = 0; i < canvas.enemyCount; i++) {
                            if (canvas.enemies[i].hp != 0) {
                                canvas.enemySprites[i].paint(buffer);
                            }
                        }
                    }
                    if (canvas.enemyHighlight != null) {
                        for (int i = 0; i < canvas.enemyCount; i++) {
                            // bounds holds an x, y pair per enemy slot at indices 2i and 2i + 1,
                            // so enemyCount must not exceed 3. gradientEnd holds the same pairs
                            // for the hero slots.
                            canvas.enemyHighlight.x = bounds[i + i];
                            canvas.enemyHighlight.y = bounds[i + i + 1];
                            if (canvas.enemies[i].hp != 0) {
                                canvas.enemyHighlight.paint(buffer);
                            }
                        }
                    }
                    if (canvas.itemTypeD != null) {
                        for (int i = 0; i < canvas.alertLevel; i++) {
                            canvas.itemTypeD.x = gradientEnd[i + i];
                            canvas.itemTypeD.y = gradientEnd[i + i + 1];
                            if (heroStats[i][0] != 0) {
                                canvas.itemTypeD.paint(buffer);
                            }
                        }
                    }
                    if (canvas.itemTypeB != null) {
                        // itemTimer 1 marks only the target hero activeRow, and 3 marks every
                        // living hero. Any other value draws nothing.
                        switch (canvas.itemTimer) {
                            case 1:
                                canvas.itemTypeB.x = gradientEnd[activeRow + activeRow];
                                canvas.itemTypeB.y = gradientEnd[activeRow + activeRow + 1];
                                canvas.itemTypeB.paint(buffer);
                                break;
                            case 3:
                                for (int i = 0; i < canvas.alertLevel; i++) {
                                    canvas.itemTypeB.x = gradientEnd[i + i];
                                    canvas.itemTypeB.y = gradientEnd[i + i + 1];
                                    if (heroStats[i][0] != 0) {
                                        canvas.itemTypeB.paint(buffer);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The marker goes over the chosen hero (cartoonFound) or over enemy slot
                    // bandCount (allMeReady). bandCount is also the enemy slot hit by a
                    // single-target attack further down.
                    if (canvas.cartoonFound) {
                        buffer.setClip(gradientEnd[activeRow + activeRow] + 15, gradientEnd[activeRow + activeRow + 1] - 55, 12, 13);
                        buffer.drawImage(canvas.dialogImages[3], gradientEnd[activeRow + activeRow] + 15, gradientEnd[activeRow + activeRow + 1] - 55, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    } else if (canvas.allMeReady) {
                        buffer.setClip(bounds[bandCount + bandCount] - 20, bounds[bandCount + bandCount + 1] - 55, 12, 13);
                        buffer.drawImage(canvas.dialogImages[3], bounds[bandCount + bandCount] - 20, bounds[bandCount + bandCount + 1] - 55, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // enemyTargeted shows the enemy marker; otherwise one of the two four-slot
                    // skill bars is shown. Slots are 23 pixels apart, and the highlighted slot
                    // redraws the sheet 19 and then 38 pixels further left. The small icons in
                    // dialogImages[10] are 11 pixels apart, and the second bar takes them from 44
                    // pixels further in, which is four icons on.
                    if (canvas.enemyTargeted) {
                        buffer.setClip(bounds[bandCount + bandCount] - 20, bounds[bandCount + bandCount + 1] - 55, 12, 13);
                        buffer.drawImage(canvas.dialogImages[3], bounds[bandCount + bandCount] - 20, bounds[bandCount + bandCount + 1] - 55, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    } else if (canvas.mapDirty) {
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 6 + i * 23, 170, 19, 23);
                            buffer.drawImage(canvas.dialogImages[9], screenWidth / 2 - 38 - 6 + i * 23, 170, 20);
                        }
                        buffer.setClip(screenWidth / 2 - 38 - 6 + canvas.attackType * 23, 170, 19, 23);
                        buffer.drawImage(canvas.dialogImages[9], screenWidth / 2 - 57 - 6 + canvas.attackType * 23, 170, 20);
                        buffer.setClip(screenWidth / 2 - 38 - 6 + canvas.attackType * 23 - 3, 171, 23, 23);
                        buffer.drawImage(canvas.dialogImages[9], screenWidth / 2 - 76 - 6 + canvas.attackType * 23 - 3, 171, 20);
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 3 + i * 23, 177, 11, 11);
                            buffer.drawImage(canvas.dialogImages[10], screenWidth / 2 - 38 - 3 + i * 23 - i * 11, 177, 20);
                        }
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    } else if (canvas.allMeReady) {
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 6 + i * 23, 170, 19, 23);
                            buffer.drawImage(canvas.dialogImages[9], screenWidth / 2 - 38 - 6 + i * 23, 170, 20);
                        }
                        buffer.setClip(screenWidth / 2 - 38 - 6 + canvas.enemySkillSel * 23, 170, 19, 23);
                        buffer.drawImage(canvas.dialogImages[9], screenWidth / 2 - 57 - 6 + canvas.enemySkillSel * 23, 170, 20);
                        buffer.setClip(screenWidth / 2 - 38 - 6 + canvas.enemySkillSel * 23 - 3, 171, 23, 23);
                        buffer.drawImage(canvas.dialogImages[9], screenWidth / 2 - 76 - 6 + canvas.enemySkillSel * 23 - 3, 171, 20);
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 3 + i * 23, 177, 11, 11);
                            buffer.drawImage(canvas.dialogImages[10], screenWidth / 2 - 38 - 3 + i * 23 - i * 11 - 44, 177, 20);
                        }
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    battleFlow: {
                        // When the battle has ended, frame 20 hands control to the shop screen
                        // (state 28, screenState 5, selectedIndex 10). The cleanup branch, which
                        // frees the fight data and goes to state 26, runs only if this state
                        // paints again with the timer past 20.
                        if (canvas.battleEnded) {
                            canvas.messageTimer++;
                            if (canvas.messageTimer == 20) {
                                canvas.enterShopScreen();
                                gameState = 28;
                                ShopScreen.screenState = 5;
                                canvas.economy.selectedIndex = 10;
                            } else if (canvas.messageTimer > 20) {
                                canvas.messageTimer = 0;
                                bossTriggered = 0;
                                canvas.battleEnded = false;
                                canvas.unloadFight();
                                canvas.releaseImages3();
                                canvas.releaseImages2();
                                canvas.releaseImages();
                                canvas.resetStory();
                                canvas.actionPending2 = false;
                                gameState = 26;
                            }
                        } else {
                            // The death effect plays at every slot marked in dropped for 8 frames.
                            // After that the marks, the counter and the effect sprite are all
                            // cleared.
                            if (canvas.rainFlag) {
                                canvas.frameCount++;
                                for (int i = 0; i < canvas.dropped.length; i++) {
                                    if (canvas.dropped[i] == 1) {
                                        canvas.deathEffect.x = bounds[i + i];
                                        canvas.deathEffect.y = bounds[i + i + 1];
                                        canvas.deathEffect.paint(buffer);
                                    }
                                }
                                if (canvas.frameCount > 7) {
                                    for (int i = 0; i < canvas.dropped.length; i++) {
                                        canvas.dropped[i] = 0;
                                    }
                                    canvas.frameCount = 0;
                                    canvas.rainFlag = false;
                                    canvas.deathEffect = null;
                                }
                            }
                            // battleResult 1 shows the victory text from frame 16 to frame 40,
                            // then moves to 2. Values above 1 select a reward page below; this
                            // state does not advance them.
                            if (canvas.battleResult == 1) {
                                canvas.messageTimer++;
                                if (canvas.messageTimer > 15) {
                                    buffer.setColor(255, 255, 255);
                                    canvas.drawPanelBorder(buffer, 1);
                                    buffer.drawString("\u6218\u6597\u80dc\u5229!", screenWidth / 2, screenHeight / 2 - (canvas.lineHeight + 1) / 2, 17);
                                }
                                if (canvas.messageTimer > 40) {
                                    canvas.messageTimer = 0;
                                    bossTriggered = 0;
                                    canvas.battleResult++;
                                    break battleFlow;
                                }
                            } else if (canvas.battleResult > 1) {
                                Graphics resultGraphics = buffer;
                                GameCanvas resultCanvas = canvas;
                                resultGraphics.setColor(255, 255, 255);
                                String[] str2 = {"\u4f55\u5c11\u4fa0", "\u8521\u534e\u82f1", "\u9ec4\u5927\u80c6"};
                                switch (resultCanvas.battleResult) {
                                    case 2:
                                        resultCanvas.drawPanelBorder(resultGraphics, 1);
                                        // Example: sumHealth() 300 gives 150 when commandFlags[1]
                                        // is 0, and 300 when it is 1.
                                        int sums = resultCanvas.sumHealth() * (resultCanvas.commandFlags[1] + 1) / 2;
                                        resultGraphics.drawString(new StringBuffer("\u5f97\u5230\u91d1\u94b1\uff1a").append(sums).toString(), screenWidth / 2,
                                                screenHeight / 2 - resultCanvas.lineHeight / 2, 17);
                                        break;
                                    case 3:
                                        {
                                            int count = 0;
                                            // itemRewards uses -1 for no reward. The counted
                                            // entries are printed starting from index 0, so a
                                            // reward must not come after a -1.
                                            for (int i = 0; i < 2; i++) {
                                                if (resultCanvas.itemRewards[i] > -1) {
                                                    count++;
                                                }
                                            }
                                            resultCanvas.drawPanelBorder(resultGraphics, count);
                                            for (int i = 0; i < count; i++) {
                                                resultGraphics.drawString(new StringBuffer("\u5f97\u5230\u7269\u54c1\uff1a")
                                                        .append(resultCanvas.itemNames[resultCanvas.itemRewards[i]]).toString(), screenWidth / 2,
                                                        screenHeight / 2 - count * resultCanvas.lineHeight / 2 + i * resultCanvas.lineHeight, 17);
                                            }
                                            break;
                                        }
                                    case 4:
                                        resultCanvas.drawPanelBorder(resultGraphics, resultCanvas.alertLevel);
                                        for (int i = 0; i < resultCanvas.alertLevel; i++) {
                                            // A fallen hero shows +0 only when rgbStart for that
                                            // slot is also 0.
                                            if (heroStats[i][0] == 0 && resultCanvas.rgbStart[i] == 0) {
                                                resultGraphics.drawString(new StringBuffer(String.valueOf(str2[i]))
                                                        .append("\u7ecf\u9a8c\uff1a+").append(0).toString(), screenWidth / 2,
                                                        screenHeight / 2 - resultCanvas.alertLevel * resultCanvas.lineHeight / 2 + i * resultCanvas.lineHeight, 17);
                                            } else {
                                                // Example: calcExp 40, commandFlags[0] 1,
                                                // commandFlags[2] 5 and rateMultiplier 2 give (40 *
                                                // 2 + 40 * 5 / 10) * 2 = (80 + 20) * 2 = 200.
                                                int numb = (resultCanvas.calcExp(heroStats[i][7]) * (resultCanvas.commandFlags[0] + 1)
                                                        + resultCanvas.calcExp(heroStats[i][7]) * resultCanvas.commandFlags[2] / 10) * resultCanvas.economy.rateMultiplier;
                                                resultGraphics.drawString(new StringBuffer(String.valueOf(str2[i]))
                                                        .append("\u7ecf\u9a8c\uff1a+").append(numb).toString(), screenWidth / 2,
                                                        screenHeight / 2 - resultCanvas.alertLevel * resultCanvas.lineHeight / 2 + i * resultCanvas.lineHeight, 17);
                                            }
                                        }
                                        break;
                                    case 5:
                                        {
                                            int count = 0;
                                            for (int i = 0; i < resultCanvas.alertLevel; i++) {
                                                // A hero whose column 6 has reached column 12 is
                                                // listed. The shown counter packs these lines, so
                                                // heroes that are skipped leave no blank rows.
                                                if (heroStats[i][6] >= heroStats[i][12]) {
                                                    count++;
                                                }
                                            }
                                            resultCanvas.drawPanelBorder(resultGraphics, count);
                                            int shown = 0;
                                            for (int i = 0; i < resultCanvas.alertLevel; i++) {
                                                if (heroStats[i][6] >= heroStats[i][12]) {
                                                    resultGraphics.drawString(new StringBuffer(String.valueOf(str2[i]))
                                                            .append("\u5347\u7ea7\uff01").toString(), screenWidth / 2,
                                                            screenHeight / 2 - count * resultCanvas.lineHeight / 2 + shown * resultCanvas.lineHeight, 17);
                                                    shown++;
                                                }
                                            }
                                            break;
                                        }
                                    case 6:
                                        {
                                            int count = 0;
                                            // Each positive entry is a number that indexes
                                            // itemNames2 and also picks the hero. Below 7 is the
                                            // first hero, 7..12 the second, and 13 or more the
                                            // third.
                                            for (int i = 0; i < 3; i++) {
                                                if (resultCanvas.clearedLevels[i] > 0) {
                                                    count++;
                                                }
                                            }
                                            resultCanvas.drawPanelBorder(resultGraphics, count);
                                            int shown = 0;
                                            for (int i = 0; i < 3; i++) {
                                                if (resultCanvas.clearedLevels[i] > 0) {
                                                    int hero;
                                                    if (resultCanvas.clearedLevels[i] < 7) {
                                                        hero = 0;
                                                    } else if (resultCanvas.clearedLevels[i] < 13) {
                                                        hero = 1;
                                                    } else {
                                                        hero = 2;
                                                    }
                                                    resultGraphics.drawString(new StringBuffer(String.valueOf(str2[hero]))
                                                            .append("\u5b66\u4f1a\u4e86").append(resultCanvas.itemNames2[resultCanvas.clearedLevels[i]])
                                                            .toString(), screenWidth / 2, screenHeight / 2 - count * resultCanvas.lineHeight / 2 + shown * resultCanvas.lineHeight, 17);
                                                    shown++;
                                                }
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                            // A nonzero messageTimer counts to 15 here, then clears the highlights
                            // and the selection. update() runs only when no hit is being shown
                            // (bossTriggered 0).
                            if (canvas.messageTimer > 0) {
                                canvas.messageTimer++;
                                if (canvas.messageTimer == 15) {
                                    canvas.messageTimer = 0;
                                    canvas.enemyHighlight = null;
                                    canvas.itemTypeD = null;
                                    canvas.itemTypeB = null;
                                    canvas.commandIndex2 = 0;
                                    canvas.damageRoll = 0;
                                    if (bossTriggered == 0) {
                                        canvas.update();
                                    }
                                }
                            }
                            // A bossTriggered value above 1 counts the frames of a hit. Its
                            // numbers rise one pixel per frame, and the hit takes effect on frame
                            // 15.
                            if (bossTriggered > 1) {
                                bossTriggered++;
                                buffer.setColor(255, 0, 0);
                                for (int i = 0; i < canvas.attackCount; i++) {
                                    // With attackCount 3, every enemy slot gets its own label.
                                    // Slots past enemyCount, and slots whose enemy is dead, are
                                    // parked at (0, -20), above the screen.
                                    if (canvas.attackCount == 3) {
                                        if (i > canvas.enemyCount - 1) {
                                            canvas.labelX = 0;
                                            canvas.labelY = -20;
                                        } else if (canvas.enemies[i].hp == 0) {
                                            canvas.labelX = 0;
                                            canvas.labelY = -20;
                                        } else {
                                            canvas.labelX = bounds[i + i] - 20;
                                            canvas.labelY = bounds[i + i + 1] - 50;
                                        }
                                    }
                                    // The label depends on attackPhase. 3 puts a green + over
                                    // activeRow; 4 puts one over each living hero; 5 and 6 over
                                    // every hero. 7 shows damage[0] over each living hero. Any
                                    // other phase shows damage[i] in red at labelX, labelY.
                                    switch (canvas.attackPhase) {
                                        case 3:
                                            buffer.setColor(0, 255, 0);
                                            canvas.labelX = gradientEnd[activeRow + activeRow] + 10;
                                            canvas.labelY = gradientEnd[activeRow + activeRow + 1] - 50;
                                            buffer.drawString(new StringBuffer("+").append(canvas.damage[i]).toString(), canvas.labelX,
                                                    canvas.labelY - bossTriggered, 20);
                                            break;
                                        case 4:
                                            buffer.setColor(0, 255, 0);
                                            for (int hero = 0; hero < canvas.alertLevel; hero++) {
                                                canvas.labelX = gradientEnd[hero + hero] + 10;
                                                canvas.labelY = gradientEnd[hero + hero + 1] - 50;
                                                if (heroStats[hero][0] != 0) {
                                                    buffer.drawString(new StringBuffer("+").append(canvas.damage[i]).toString(),
                                                            canvas.labelX, canvas.labelY - bossTriggered, 20);
                                                }
                                            }
                                            break;
                                        case 5:
                                        case 6:
                                            buffer.setColor(0, 255, 0);
                                            for (int hero = 0; hero < canvas.alertLevel; hero++) {
                                                canvas.labelX = gradientEnd[hero + hero] + 10;
                                                canvas.labelY = gradientEnd[hero + hero + 1] - 50;
                                                buffer.drawString(new StringBuffer("+").append(canvas.damage[i]).toString(), canvas.labelX,
                                                        canvas.labelY - bossTriggered, 20);
                                            }
                                            break;
                                        case 7:
                                            for (int hero = 0; hero < canvas.alertLevel; hero++) {
                                                canvas.labelX = gradientEnd[hero + hero] + 10;
                                                canvas.labelY = gradientEnd[hero + hero + 1] - 50;
                                                if (heroStats[hero][0] != 0) {
                                                    buffer.drawString(new StringBuffer("-").append(canvas.damage[0]).toString(),
                                                            canvas.labelX, canvas.labelY - bossTriggered, 20);
                                                }
                                            }
                                            break;
                                        default:
                                            buffer.drawString(new StringBuffer("-").append(canvas.damage[i]).toString(), canvas.labelX,
                                                    canvas.labelY - bossTriggered, 20);
                                            break;
                                    }
                                }
                                // The effect applied on frame 15 depends on attackPhase: 1 damages
                                // hero chosenIndex, 2 damages enemies, 3 heals activeRow, 4 heals
                                // living heroes, 5 and 6 store damage[0] in baseOffset and bonus,
                                // 7 damages every hero.
                                if (bossTriggered == 15) {
                                    switch (canvas.attackPhase) {
                                        case 1:
                                            {
                                                // Health never goes below 0, and a hero reaching 0
                                                // switches to the sprite set by lookupIndex(11 +
                                                // slot, 10).
                                                heroStats[canvas.chosenIndex][0] -= canvas.damage[0];
                                                if (heroStats[canvas.chosenIndex][0] < 0) {
                                                    heroStats[canvas.chosenIndex][0] = 0;
                                                }
                                                switch (canvas.chosenIndex) {
                                                    case 0:
                                                        if (heroStats[canvas.chosenIndex][0] == 0) {
                                                            canvas.cartoonSprites[canvas.chosenIndex].configure(1, lookupIndex(11, 10));
                                                        }
                                                        break;
                                                    case 1:
                                                        if (heroStats[canvas.chosenIndex][0] == 0) {
                                                            canvas.cartoonSprites[canvas.chosenIndex].configure(2, lookupIndex(12, 10));
                                                        }
                                                        break;
                                                    case 2:
                                                        if (heroStats[canvas.chosenIndex][0] == 0) {
                                                            canvas.cartoonSprites[canvas.chosenIndex].configure(0, lookupIndex(13, 10));
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                int fallen = 0;
                                                for (int i = 0; i < canvas.alertLevel; i++) {
                                                    if (heroStats[i][0] == 0) {
                                                        fallen++;
                                                    }
                                                }
                                                // When every slot is down, the battle ends. Leaving
                                                // through battleFlow skips the reset at the end of
                                                // this block, and the battleEnded branch takes over
                                                // from the next frame.
                                                if (fallen == canvas.alertLevel) {
                                                    canvas.battleEnded = true;
                                                    break battleFlow;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                // For a hit on all enemies, slots past enemyCount
                                                // are skipped, and each living enemy takes its own
                                                // damage[i].
                                                if (canvas.attackCount == 3) {
                                                    for (int i = 0; i < canvas.attackCount; i++) {
                                                        if (i <= canvas.enemyCount - 1) {
                                                            if (canvas.enemies[i].hp != 0) {
                                                                canvas.enemies[i].hp -= canvas.damage[i];
                                                            }
                                                            // Only an overshoot below 0 sets dropped. An enemy
                                                            // brought to exactly 0 counts as defeated but gets
                                                            // no death effect.
                                                            if (canvas.enemies[i].hp < 0) {
                                                                canvas.dropped[i] = 1;
                                                                canvas.enemies[i].hp = 0;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    canvas.enemies[bandCount].hp -= canvas.damage[0];
                                                    if (canvas.enemies[bandCount].hp < 0) {
                                                        canvas.dropped[bandCount] = 1;
                                                        canvas.enemies[bandCount].hp = 0;
                                                    }
                                                }
                                                int defeated = 0;
                                                for (int i = 0; i < canvas.enemyCount; i++) {
                                                    if (canvas.enemies[i].hp == 0) {
                                                        defeated++;
                                                        canvas.rainFlag = true;
                                                    }
                                                }
                                                // rainFlag becomes true while any enemy is at 0,
                                                // including enemies already down earlier. The effect
                                                // sprite is therefore recreated after every hit once
                                                // one enemy has fallen, but only slots newly marked
                                                // in dropped show it.
                                                if (canvas.rainFlag) {
                                                    canvas.deathEffect = new CartoonSprite(0, 0);
                                                    try {
                                                        canvas.deathEffect.loadCartoon(14, 0, 0);
                                                    } catch (Exception e) {
                                                        System.out.println("enemy_death");
                                                    }
                                                    canvas.deathEffect.configure(0, 0);
                                                }
                                                // With every enemy down, the victory sequence starts
                                                // at battleResult 1. A failed image load is printed,
                                                // and the sequence continues.
                                                if (defeated == canvas.enemyCount) {
                                                    canvas.battleResult = 1;
                                                    try {
                                                        canvas.hintImage = ResourceLoader.loadImage("/png/xitong2.png");
                                                    } catch (Exception e) {
                                                        System.out.println("place1 null");
                                                    }
                                                }
                                                break;
                                            }
                                        case 3:
                                            // The heal is capped at column 10. With item type 9,
                                            // the sprite is reset through lookupIndex(activeRow +
                                            // 11, 1).
                                            heroStats[activeRow][0] += canvas.damage[0];
                                            if (heroStats[activeRow][0] > heroStats[activeRow][10]) {
                                                heroStats[activeRow][0] = heroStats[activeRow][10];
                                            }
                                            if (canvas.effectEntities[canvas.cursorIndex].type == 9) {
                                                canvas.cartoonSprites[activeRow].configure(0, lookupIndex(activeRow + 11, 1));
                                            }
                                            break;
                                        case 4:
                                            // All three rows are healed, even beyond alertLevel,
                                            // and a hero at 0 stays at 0.
                                            for (int i = 0; i < 3; i++) {
                                                if (heroStats[i][0] != 0) {
                                                    heroStats[i][0] += canvas.damage[0];
                                                    if (heroStats[i][0] > heroStats[i][10]) {
                                                        heroStats[i][0] = heroStats[i][10];
                                                    }
                                                }
                                            }
                                            break;
                                        case 5:
                                            canvas.baseOffset = canvas.damage[0];
                                            break;
                                        case 6:
                                            canvas.bonus = canvas.damage[0];
                                            break;
                                        case 7:
                                            {
                                                for (int i = 0; i < canvas.alertLevel; i++) {
                                                    switch (i) {
                                                        case 0:
                                                            // The fallen sprite is chosen before the
                                                            // subtraction, because the test needs the health
                                                            // from before the hit. A hero already at 0 is left
                                                            // unchanged.
                                                            if (heroStats[i][0] != 0 && heroStats[i][0] - canvas.damage[0] <= 0) {
                                                                canvas.cartoonSprites[i].configure(1, lookupIndex(11, 10));
                                                            }
                                                            break;
                                                        case 1:
                                                            if (heroStats[i][0] != 0 && heroStats[i][0] - canvas.damage[0] <= 0) {
                                                                canvas.cartoonSprites[i].configure(2, lookupIndex(12, 10));
                                                            }
                                                            break;
                                                        case 2:
                                                            if (heroStats[i][0] != 0 && heroStats[i][0] - canvas.damage[0] <= 0) {
                                                                canvas.cartoonSprites[i].configure(0, lookupIndex(13, 10));
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    heroStats[i][0] -= canvas.damage[0];
                                                    if (heroStats[i][0] < 0) {
                                                        heroStats[i][0] = 0;
                                                    }
                                                }
                                                int fallen = 0;
                                                for (int i = 0; i < canvas.alertLevel; i++) {
                                                    if (heroStats[i][0] == 0) {
                                                        fallen++;
                                                    }
                                                }
                                                if (fallen == canvas.alertLevel) {
                                                    canvas.battleEnded = true;
                                                    break battleFlow;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // This resets the hit state for the next action and runs only
                                    // while the battle is still going.
                                    canvas.attackPhase = 0;
                                    bossTriggered = 0;
                                    canvas.attackCount = 1;
                                    canvas.update();
                                }
                            }
                            // escapeState 1 shows the success text for 21 frames, then returns to
                            // the map. escapeState 2 shows one of two failure texts, chosen by
                            // actionPending2, then passes the turn with update().
                            switch (canvas.escapeState) {
                                case 1:
                                    canvas.messageTimer++;
                                    // The white copies at -1/-1 and +1/+1, under the red
                                    // (0xE00000) copy, form an outline.
                                    buffer.setColor(16777215);
                                    buffer.drawString("\u9003\u8dd1\u6210\u529f", screenWidth / 2 - 1, 69 - canvas.lineHeight - 1, 17);
                                    buffer.drawString("\u9003\u8dd1\u6210\u529f", screenWidth / 2 + 1, 69 - canvas.lineHeight + 1, 17);
                                    buffer.setColor(14680064);
                                    buffer.drawString("\u9003\u8dd1\u6210\u529f", screenWidth / 2, 69 - canvas.lineHeight, 17);
                                    if (canvas.messageTimer > 20) {
                                        canvas.escapeState = 0;
                                        canvas.unloadFight();
                                        gameState = 5;
                                        canvas.messageTimer = 0;
                                    }
                                    break;
                                case 2:
                                    {
                                        canvas.messageTimer++;
                                        buffer.setColor(16777215);
                                        String s;
                                        if (canvas.actionPending2) {
                                            s = "\u65e0\u6cd5\u9003\u8dd1";
                                        } else {
                                            s = "\u9003\u8dd1\u5931\u8d25";
                                        }
                                        buffer.drawString(s, screenWidth / 2 - 1, 69 - canvas.lineHeight - 1, 17);
                                        buffer.drawString(s, screenWidth / 2 + 1, 69 - canvas.lineHeight + 1, 17);
                                        buffer.setColor(14680064);
                                        buffer.drawString(s, screenWidth / 2, 69 - canvas.lineHeight, 17);
                                        if (canvas.messageTimer > 20) {
                                            canvas.escapeState = 0;
                                            canvas.messageTimer = 0;
                                            canvas.update();
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                    // bannerIndex 0 runs the wave reveal, and 1 draws the finished image centred
                    // at the top. The break paintState in case 0 leaves through the end of the
                    // outer switch instead of reaching the return below.
                    switch (gameCanvas.bannerIndex) {
                        case 0:
                            // Reveal the battle buffer line by line along a wave taken from a sine table (in hundredths)
                            for (int row = 0 + gameCanvas.bannerX; row <= gameCanvas.bannerY + gameCanvas.bannerX; row++) {
                                // The screen row for this loop step is row - bannerX, while the
                                // angle uses row itself. Because bannerX grows by 2 each frame,
                                // the wave phase shifts by 20 degrees per frame, which makes the
                                // wave appear to travel.
                                int angle;
                                int wrapped;
                                int magnitude;
                                int folded;
                                // The nested conditional is a cosine table in hundredths, in
                                // 5-degree steps of the folded angle 0..180. Folded 0 gives 100,
                                // 60 gives 50, 90 gives 0, 120 gives -50 and 180 gives -100. A
                                // folded value that is not a multiple of 5 would fall through to
                                // 0, but that never happens here because the angle is always row *
                                // 10. The result is scaled by (bannerWidth - bannerX) /
                                // bannerWidth, with the * 1000 and / 1000 keeping integer
                                // precision, so the swing dies out as bannerX reaches bannerWidth.
                                // Example: row 6, bannerWidth 120, bannerX 30 gives 50 * 1000 /
                                // 120 = 416, then * 90 = 37440, then / 1000 = 37, plus viewWidth /
                                // 2. Negative values truncate toward zero the same way.
                                // bannerWidth must not be zero.
                                gameCanvas.bannerHeight = ((folded = (magnitude = (wrapped = (angle = row * 10) % 360) >= 0 ? wrapped : -wrapped) > 180 ? 360 - magnitude : magnitude)
                                        != 0 && folded != 180
                                        ? folded != 5 && folded != 175
                                        ? folded != 10 && folded != 170
                                        ? folded != 15 && folded != 165
                                        ? folded != 20 && folded != 160
                                        ? folded != 25 && folded != 155
                                        ? folded != 30 && folded != 150
                                        ? folded != 35 && folded != 145
                                        ? folded != 40 && folded != 140
                                        ? folded != 45 && folded != 135
                                        ? folded != 50 && folded != 130
                                        ? folded != 55 && folded != 125
                                        ? folded != 60 && folded != 120
                                        ? folded != 65 && folded != 115
                                        ? folded != 70 && folded != 110
                                        ? folded != 75 && folded != 105
                                        ? folded != 80 && folded != 100 ? folded != 85 && folded != 95 ? 0 : folded <= 90 ? 8 : -8
                                        : folded <= 90 ? 17 : -17 : folded <= 90 ? 25 : -25 : folded <= 90 ? 34 : -34
                                        : folded <= 90 ? 42 : -42 : folded <= 90 ? 50 : -50 : folded <= 90 ? 57 : -57
                                        : folded <= 90 ? 64 : -64 : folded <= 90 ? 70 : -70 : folded <= 90 ? 76 : -76
                                        : folded <= 90 ? 81 : -81 : folded <= 90 ? 86 : -86 : folded <= 90 ? 90 : -90
                                        : folded <= 90 ? 93 : -93 : folded <= 90 ? 96 : -96 : folded <= 90 ? 98 : -98
                                        : folded <= 90 ? 99 : -99 : folded <= 90 ? 100 : -100) * 1000 / gameCanvas.bannerWidth * (gameCanvas.bannerWidth - gameCanvas.bannerX)
                                        / 1000 + gameCanvas.viewWidth / 2;
                                // The clip is one pixel high, centred on the wave offset and 4 *
                                // bannerX wide. The visible strip therefore widens from nothing as
                                // the reveal runs, and at bannerX 0 the clip is empty so nothing
                                // is drawn.
                                graphics.setClip(gameCanvas.bannerHeight - (gameCanvas.bannerX << 1), row - gameCanvas.bannerX, gameCanvas.bannerX << 1 << 1, 1);
                                // The image is shifted by the same wave offset as its clip, so
                                // each row appears displaced sideways. The bannerTimer / 2 term
                                // shifts every row further left by the same amount.
                                graphics.drawImage(gameCanvas.bannerImage, gameCanvas.bannerHeight - gameCanvas.bannerTimer / 2, 0, 20);
                            }
                            graphics.setClip(0, 0, gameCanvas.viewWidth, gameCanvas.viewHeight);
                            break paintState;
                        case 1:
                            graphics.drawImage(gameCanvas.bannerImage, gameCanvas.viewWidth / 2, 0, 17);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 26:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u6e38\u620f\u7ed3\u675f\uff01", screenWidth / 2, screenHeight / 2, 17);
                    // The ending screen holds for 31 frames, then returns to the main menu.
                    gameCanvas.messageTimer++;
                    if (gameCanvas.messageTimer > 30) {
                        gameCanvas.loadMainMenuImages();
                        gameState = 3;
                    }
                    return;
                }
            case 27:
                {
                    Graphics graphics = g;
                    g.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0, 255, 0);
                    graphics.drawString("\u58f0\u97f3", screenWidth / 2, screenHeight / 2, 17);
                    // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the two labels in the
                    // lower corners.
                    graphics.drawString("\u5f00", 0, screenHeight, 36);
                    graphics.drawString("\u5173", screenWidth, screenHeight, 40);
                    return;
                }
            // startSending() is called on every frame, before the shop screen paints.
            case 28:
                economy.startSending();
                economy.paint(g);
                return;
            case 29:
                drawItemList(g);
                return;
            case 30:
                {
                    Graphics graphics = g;
                    GameCanvas gameCanvas = this;
                    for (int col = 0; col < screenWidth / 16 + 1; col++) {
                        for (int row = 0; row < screenHeight / 16 + 1; row++) {
                            graphics.setClip(col << 4, row << 4, 16, 16);
                            graphics.drawImage(gameCanvas.tileImages[8], col << 4, row << 4, 20);
                        }
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0, 255, 0);
                    graphics.drawString("\u662f\u5426\u767b\u9646\u641c\u72d0\u6e38\u620f\u4e2d\u5fc3", screenWidth / 2, screenHeight / 2,
                            17);
                    graphics.drawString("\u662f", 0, screenHeight, 36);
                    graphics.drawString("\u5426", screenWidth, screenHeight, 40);
                    return;
                }
            default:
                break;
        }
    }
}
