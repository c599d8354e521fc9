package fenleria;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///// 
///// 游戏画面。 
///// 
public final class GameCanvas extends Canvas implements Runnable {

    private MapMidlet midlet;
    private Thread thread;
    private Font font;
    private Random random = new Random();
    int lineHeight;
    int charWidth;

    private Image backdropImage;
    private Image backgroundImage;
    private Image backImage;
    private Image cursorImage;
    private Image arrowImage;
    private Image cursorImage2;
    private Image healthBarImage;
    private Image laolaoSheet;
    private Image panelImage;
    private Image buttonImage;
    private Image bukuaiSheet2;
    private Image frameImage;
    private Image auxImage;
    private Image[] buildingImages;
    private Image[] spriteImages;
    private Image[] animFrames1;
    private Image[] animFrames2;
    private Image[] animFrames3;
    private Image[] animFrames4;
    private Image[] animFrames5;
    private Image[] animFrames6;
    private Image[] animFrames7;
    private Image[] animFrames8;
    private Image[] animFrames9;
    private Image dialogImage;
    private Image placeImage;
    private Image hintImage;
    private Image[] effectImages;
    private Image[] overlayImages;
    private Image iconImage;
    private int eventId;
    private Graphics canvasGraphics;
    private boolean autoAdvance;
    private boolean checkingTile;
    private boolean inMap;
    private boolean blockedAhead;
    private boolean arcVisible;
    private int arcPhase;
    private int cursorY;
    private Image[] effectFrames;
    private int frameIndex;
    private Image helpImage;
    private Image aboutImage;
    private int menuIndex;
    int counter;
    /**
     * Static fields such as levelNumber keep their values across GameCanvas instances for the life
     * of the VM. Creating a new canvas does not reset them.
     */
    static int levelNumber = 1;
    private Image cachedImage;
    private boolean paused;
    private int saveSlot;
    private int activeTab;
    int enemyCount;
    private int actionMode;
    private int selectionIndex;
    private String[] weaponNames;
    private String[] armorNames;
    private String[] itemNames;
    private String[] itemNames2;
    private String[] descriptions;
    private String[] skillNames;
    private String[] questNames;
    private String[] magicDescs;
    private Selection[] actorsA;
    private Selection[] actorsB;
    private Selection[] actorsC;
    private Selection[] toolSlots;
    private Selection[] actorsE;
    private Selection[] actorsF;
    Skills[] effectSlots;
    Skills[] effectEntities;
    Skills[] bulletEntities;
    private int heroX;
    private int heroY;
    private int armorCursor;
    private int armorCount;
    private int commandIndex;
    private int lastIndex;
    private int cursorIndex;
    private int itemCount;
    private boolean loadingFlag;
    private boolean pendingLoad;
    private Image[] panelImages;
    private int panelX;
    private int panelY;
    private boolean isSubQuestMode;
    private int questStep;
    private int questTarget;
    private String[] labelsA;
    private String[] labelsB;
    private String[] labelsC;
    private String[] labelsD;
    private int[] itemFlags = new int[10];
    private boolean hasItems;
    private int battleRound;
    private boolean bossFlag;
    private boolean isSaving;
    private boolean fadeIn;
    private int fadeTimer;
    private int equipCursor;
    private boolean menuOpen;
    private int[] shopItems;
    private int[] shopCounts;
    private int cursor;
    private int selected;
    private String[] shopNames;
    /**
     * Eight fixed prices, read by index.
     */
    private int[] prices = {560, 620, 1250, 1320, 1580, 200, 150, 1888};
    private int listLength;
    private boolean notEnoughGold;
    int selectedId;
    private int recipeIndex;
    private String[] recipeTitles;
    private String[] recipeTexts;
    private int selectedRecipe;
    private int messageType;
    private String[] messages;
    private boolean showingRest;
    private int pageIndex;
    private boolean pageDone;
    private int branchChoice;
    private boolean choiceFlag;
    boolean optionEnabled;
    private Image[] effectImages2;
    private Image backgroundImage2;
    private boolean optionFlag;
    private int commandIndex2;
    private int escapeState;
    /**
     * effectX and effectY are parallel arrays with three slots each.
     */
    private int[] effectX = new int[3];
    private int[] effectY = new int[3];
    Enemy[] enemies;
    private CartoonSprite[] enemySprites;
    CartoonSprite[] cartoonSprites;
    private CartoonSprite enemyHighlight;
    private CartoonSprite itemTypeB;
    private CartoonSprite deathEffect;
    private CartoonSprite itemTypeD;
    private int alertLevel;
    /**
     * markerX and markerY are parallel arrays of six screen positions, and the same index is used
     * in both. Every x is below 240 and every y is below 320, so all markers fall inside the fixed
     * screen size.
     */
    static int[] markerX = {77, 180, 50, 212, 50, 151};
    static int[] markerY = {162, 181, 195, 218, 193, 149};
    private static int markerIndex;
    static int markerCount;
    private boolean showMarkers;
    private boolean markerChosen;
    private int[][] rewardTable;
    private int rewardIndex;
    private boolean rewardShown;
    private int chosenIndex;
    private boolean choiceMade;
    private int damageRoll;
    private int hitCount;
    private int comboCount;
    /**
     * comboDamage holds three entries, one per combo hit.
     */
    private int[] comboDamage = new int[3];
    static int turnCount;
    private int damageBonus;
    private int defenseBonus;
    private int speedBonus;
    private int battleSpeed = 1;
    private int actionCountdown;
    private int battleResult;
    private int rewardExp;
    boolean raining;
    private int misses;
    private int enemyLevel;
    private int[] itemRewards = new int[2];
    int[] clearedLevels = new int[3];
    private boolean rainFlag;
    private int[] dropped = new int[3];
    static int[][] heroStats;
    int gold;
    private int command;
    private int animFrame;
    private boolean advanced;
    private static int chapterIndex;
    private String[] commands;
    private int phase;
    private static int actionTicks;
    private boolean actionPending;
    private static int mapId;
    private int actionType;
    private boolean actionPending2;
    private boolean eventDone;
    private boolean eventReset;
    private int lastKey = -1;
    private int arcX;
    private int arcY;
    private int mapId2;
    private int cameraX;
    private int cameraY;
    private boolean levelDone;
    private int cameraMode;
    static int screenWidth;
    static int screenHeight;
    /**
     * tileShift must stay equal to log2(tileSize), since 1 << 4 == 16. Changing one of them
     * without the other breaks the conversion between pixels and tiles.
     */
    private static byte tileSize = 16;
    private static int tileShift = 4;
    private LogoScreen logoScreen;
    private boolean facingUp;
    private boolean facingDown;
    private boolean facingLeft;
    private boolean facingRight;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    private boolean rightPressed;
    boolean firePressed;
    boolean softKeyPressed;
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
    private int repeatCount;
    private int popupTimer;
    private Image popupImage;
    private int popupOffset;
    private int frameCount;
    private int eventIndex = -1;
    private int npcX;
    private int npcY;
    private int hantongState;
    private int hantongFrame;
    private int diziState;
    private int diziFrame;
    private int houmenState;
    private int eventCounter;
    private int counterA;
    private int counterB;
    private int busanState;
    private int busanFrame;
    private int comboCount2;
    private int bonusCount;
    private int counterC;
    private int counterD;
    private int npcDrop;
    private int npcAnim;
    private int npcPhase;
    private int npcCooldown;
    private int jingbianState;
    private int jingbianFrame;
    private int npcHeightValue;
    private int npcOffsetX;
    private int huangState;
    private int heroHealth;
    private int heroMaxHealth;
    private int heroMana;
    private int heroMaxMana;
    private int heroAttack;
    private int heroDefense;
    private int heroLevel;
    private int heroExp;
    private int heroGold;
    private int helaoqiState;
    private int helaoqiFrame;
    private boolean chapterActive;
    private Skills skills;
    private GameSaveStore saveData;
    private SoundPlayer effectManager;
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
    private CartoonSprite cursorSprite;
    private int speedX;
    private int speedY;

    GameCanvas(MapMidlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is requested before any size-dependent state is set up.
        setFullScreenMode(true);
        // The logical screen is fixed at 240x320 whatever size the device reports. Layout code
        // relies on these static values, and they are shared by every instance.
        screenWidth = 240;
        screenHeight = 320;
        // Face 0, style 0 and size 8 are the MIDP constants for the small, plain system font.
        this.font = Font.getFont(0, 0, 8);
        this.lineHeight = this.font.getHeight();
        // Measures one wide CJK glyph, so charWidth is the cell width for laying out text one
        // character at a time.
        this.charWidth = this.font.stringWidth("\u5b57");
        this.logoScreen = new LogoScreen(this);
        this.thread = new Thread(this);
        this.skills = new Skills(this);
        this.economy = new ShopScreen(this);
        this.effectManager = new SoundPlayer(this);
        this.saveData = new GameSaveStore();
        // The store is opened before the record count is checked.
        this.saveData.openStore();
        try {
            // An empty record store gets its default records through reset. A store that already
            // has records is left as it is.
            if (this.saveData.store.getNumRecords() == 0) {
                this.saveData.reset();
            }
        } catch (Exception ex) {
            // A record-store failure is only logged, so construction continues without the reset.
            System.out.println("rms error");
        }
        this.initState();
        // Set after initState so that this value replaces anything initState assigned to counter.
        this.counter = -1;
        try {
            // If the icon load fails, the exception is swallowed and iconImage stays null.
            this.iconImage = ResourceLoader.instance.loadImage("/png/icon.png");
            ResourceLoader.instance.loadImage("/png/touch1.png");
            ResourceLoader.instance.loadImage("/png/touch2.png");
        } catch (Exception ex) {
        }
        // The game thread starts last, so run() only begins once the fonts, helpers, save store,
        // state and icon are all in place.
        this.thread.start();
    }

    final void drawCornerIcons(Graphics graphics, int n) {
        // Only n == 0 draws the left-corner icon. Any other value draws the right-corner icon
        // alone.
        if (n == 0) {
            graphics.setClip(0, screenHeight - 14 - 3, 15, 14);
            // The icon image is a horizontal strip of 15-pixel cells. Drawing it at x = -15 inside
            // a 15x14 clip at the left edge shows only strip columns 15 to 29.
            graphics.drawImage(this.iconImage, -15, screenHeight - 14 - 3, 20);
        }
        graphics.setClip(screenWidth - 15, screenHeight - 14 - 3, 15, 14);
        // Drawing at screenWidth - 45 under a clip that starts at screenWidth - 15 shows strip
        // columns 30 to 44 in the bottom-right corner. With a 320-pixel screen both icons sit at y
        // = 303, which leaves a 3-pixel bottom margin.
        graphics.drawImage(this.iconImage, screenWidth - 45, screenHeight - 14 - 3, 20);
        // Restores the full-screen clip so that later drawing in the same paint is not cut to the
        // last icon cell.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Dropping these references lets the previous map's backdrop and building pieces be
     * garbage-collected before the next map loads.
     */
    private void releaseImages3() {
        this.backdropImage = null;
        this.buildingImages = null;
    }

    /**
     * Sets up the map grid, the building pieces and the backdrop for the map selected by mapId2.
     * An unknown id falls through to default and leaves the previous map's grid, sizes and images
     * unchanged.
     */
    private void loadLevelAssets() {
        try {
            // A missing place image is logged and the level load goes on regardless.
            this.placeImage = ResourceLoader.instance.loadImage("/png/place.png");
        } catch (Exception ex) {
            System.out.println("place=" + ex);
        }
        // Every 40x37 map covers 640x592 pixels at the 16-pixel tile size. The 22x20 maps cover
        // 352x320 pixels, which is taller than the 320-pixel screen.
        switch (this.mapId2) {
        case 1:
            this.mapCols = 22;
            this.mapRows = 20;
            this.loadMapGrid("/map/qinshi", this.mapCols, this.mapRows);
            this.buildingImages = new Image[12];
            int i = 0;
            // Every load for one map shares a single try block, and the backdrop is loaded last.
            // One failing image leaves the later slots null and keeps the previous backdropImage.
            try {
                while (i < 12) {
                    // Slot 8 is the crate image. The other slots load the numbered files 0.png to
                    // 11.png by index, so 8.png is never read.
                    if (i == 8) {
                        this.buildingImages[i] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                    } else {
                        this.buildingImages[i] = ResourceLoader.instance.loadImage("/png/" + i + ".png");
                    }
                    i++;
                }
                this.backdropImage = ResourceLoader.instance.loadImage("/png/qinshitiao.png");
            } catch (Exception ex2) {
                System.out.println("qinshi");
            }
            break;
        case 2:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/midao1", this.mapCols, this.mapRows);
            this.buildingImages = new Image[2];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/midong.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/midao.png");
            } catch (Exception ex3) {
                System.out.println("midao");
            }
            break;
        case 3:
            this.mapCols = 40;
            this.mapRows = 37;
            // This map and case 7 do not assign buildingImages, so whatever array was there before
            // is kept.
            this.loadMapGrid("/map/midao2", this.mapCols, this.mapRows);
            try {
                this.backdropImage = ResourceLoader.instance.loadImage("/png/midao.png");
            } catch (Exception ex4) {
                System.out.println("midao");
            }
            break;
        case 4:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/shanlu", this.mapCols, this.mapRows);
            this.buildingImages = new Image[2];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/shuzhuang.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex5) {
                System.out.println("SHANLU1");
            }
            break;
        case 5:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/baiyanglin", this.mapCols, this.mapRows);
            this.buildingImages = new Image[3];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/shuzhuang.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex6) {
                System.out.println("BAIYANGLIN1");
            }
            break;
        case 6:
            this.mapCols = 22;
            this.mapRows = 20;
            this.loadMapGrid("/map/dutou", this.mapCols, this.mapRows);
            this.buildingImages = new Image[1];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex7) {
                System.out.println("DUTOU");
            }
            break;
        case 7:
            this.mapCols = 15;
            this.mapRows = 20;
            this.loadMapGrid("/map/hezhong", this.mapCols, this.mapRows);
            try {
                this.backdropImage = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex8) {
                System.out.println("HEZHONG");
            }
            break;
        case 8:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/luoxiafeng", this.mapCols, this.mapRows);
            this.buildingImages = new Image[4];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/shu.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/beijing.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex9) {
                System.out.println("luoxiafeng");
            }
            break;
        case 9:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/jinghu", this.mapCols, this.mapRows);
            this.buildingImages = new Image[2];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/shu.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex10) {
                System.out.println("jinghu");
            }
            break;
        case 10:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/yueshanpai", this.mapCols, this.mapRows);
            this.buildingImages = new Image[36];
            try {
                Image image = ResourceLoader.instance.loadImage("/png/zhenbian.png");
                Image image2 = ResourceLoader.instance.loadImage("/png/fangzi.png");
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/zhenshu.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/zhenmen.png");
                // Transform 2 is the MIDP mirror transform, so slot 2 is a horizontally flipped
                // copy of the gate in slot 1. The same trick makes the mirrored pairs 14/15,
                // 22/23, 24/25, 33/34 and 17/35 from a single source region each.
                this.buildingImages[2] = Image.createImage(this.buildingImages[1], 0, 0, 64, 107, 2);
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/zhenyu.png");
                this.buildingImages[4] = ResourceLoader.instance.loadImage("/png/zhenpen.png");
                this.buildingImages[5] = ResourceLoader.instance.loadImage("/png/zhentong.png");
                this.buildingImages[6] = ResourceLoader.instance.loadImage("/png/zhenliang.png");
                this.buildingImages[7] = ResourceLoader.instance.loadImage("/png/zhenpai.png");
                // Slots 8 to 10 are 16x16 tiles cut side by side from the strip at x = 0, 16 and
                // 32. The 11 and later slots are hard-coded pixel regions of the fangzi sheet, so
                // they depend on that sheet's layout staying unchanged.
                this.buildingImages[8] = Image.createImage(image, 0, 0, 16, 16, 0);
                this.buildingImages[9] = Image.createImage(image, 16, 0, 16, 16, 0);
                this.buildingImages[10] = Image.createImage(image, 32, 0, 16, 16, 0);
                this.buildingImages[11] = Image.createImage(image2, 0, 0, 185, 97, 0);
                this.buildingImages[12] = Image.createImage(image2, 0, 97, 155, 49, 0);
                this.buildingImages[13] = Image.createImage(image2, 0, 146, 121, 39, 0);
                this.buildingImages[14] = Image.createImage(image2, 0, 185, 116, 78, 0);
                this.buildingImages[15] = Image.createImage(image2, 0, 185, 116, 78, 2);
                this.buildingImages[16] = Image.createImage(image2, 0, 263, 99, 82, 0);
                this.buildingImages[17] = Image.createImage(image2, 0, 345, 72, 35, 0);
                this.buildingImages[18] = Image.createImage(image2, 0, 380, 57, 38, 0);
                this.buildingImages[19] = Image.createImage(image2, 0, 418, 41, 31, 0);
                this.buildingImages[20] = Image.createImage(image2, 0, 450, 36, 25, 0);
                this.buildingImages[21] = Image.createImage(image2, 42, 424, 42, 13, 0);
                this.buildingImages[22] = Image.createImage(image2, 41, 437, 42, 34, 0);
                this.buildingImages[23] = Image.createImage(image2, 41, 437, 42, 34, 2);
                this.buildingImages[24] = Image.createImage(image2, 83, 441, 42, 46, 0);
                this.buildingImages[25] = Image.createImage(image2, 83, 441, 42, 46, 2);
                this.buildingImages[26] = Image.createImage(image2, 126, 442, 36, 23, 0);
                this.buildingImages[27] = Image.createImage(image2, 108, 409, 50, 32, 0);
                this.buildingImages[28] = Image.createImage(image2, 72, 357, 65, 27, 0);
                this.buildingImages[29] = Image.createImage(image2, 154, 245, 16, 55, 0);
                this.buildingImages[30] = Image.createImage(image2, 122, 213, 32, 65, 0);
                this.buildingImages[31] = Image.createImage(image2, 154, 180, 31, 64, 0);
                this.buildingImages[32] = Image.createImage(image2, 122, 147, 32, 65, 0);
                this.buildingImages[33] = Image.createImage(image2, 155, 124, 30, 56, 0);
                this.buildingImages[34] = Image.createImage(image2, 155, 124, 30, 56, 2);
                this.buildingImages[35] = Image.createImage(image2, 0, 345, 72, 35, 2);
                this.backdropImage = ResourceLoader.instance.loadImage("/png/zhen.png");
            } catch (Exception ex11) {
                System.out.println("LEYANGZHEN");
            }
            break;
        case 11:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/dieyungu", this.mapCols, this.mapRows);
            this.buildingImages = new Image[4];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/langan.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/shu.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex12) {
                System.out.println("dieyungu");
            }
            break;
        case 12:
            this.mapCols = 22;
            this.mapRows = 20;
            this.loadMapGrid("/map/yupingfeng", this.mapCols, this.mapRows);
            this.buildingImages = new Image[4];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/xianjing.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/langan.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/shu.png");
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/yudong.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex13) {
                System.out.println("yupingfeng");
            }
            break;
        case 13:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/taohualin", this.mapCols, this.mapRows);
            this.buildingImages = new Image[4];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/zhuangzi.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/linshu.png");
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/linzi.png");
            } catch (Exception ex14) {
                System.out.println("taohualin");
            }
            break;
        case 14:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/yehoulin", this.mapCols, this.mapRows);
            this.buildingImages = new Image[4];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/zhuangzi.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/linshu.png");
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/linzi.png");
            } catch (Exception ex15) {
                System.out.println("yehoulin");
            }
            break;
        case 15:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/yueshan", this.mapCols, this.mapRows);
            this.buildingImages = new Image[5];
            try {
                this.buildingImages[0] = ResourceLoader.instance.loadImage("/png/linshu.png");
                this.buildingImages[1] = ResourceLoader.instance.loadImage("/png/yuedong.png");
                this.buildingImages[2] = ResourceLoader.instance.loadImage("/png/zhuangzi.png");
                this.buildingImages[3] = ResourceLoader.instance.loadImage("/png/paizi.png");
                this.buildingImages[4] = ResourceLoader.instance.loadImage("/png/xiangzi.png");
                this.backdropImage = ResourceLoader.instance.loadImage("/png/linzi.png");
            } catch (Exception ex16) {
                System.out.println("YUESHAN");
            }
            break;
        case 16:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/leyangzhen", this.mapCols, this.mapRows);
            this.buildingImages = new Image[37];
            try {
                Image image3 = ResourceLoader.instance.loadImage("/png/zhenbian.png");
                Image image4 = ResourceLoader.instance.loadImage("/png/fangzi.png");
                // This map cuts the same two sheets as case 10, but the slot order is different. A
                // building index therefore names a different piece here than in case 10, so each
                // map's index order has to stay as it is.
                this.buildingImages[0] = Image.createImage(image3, 0, 0, 16, 16, 0);
                this.buildingImages[1] = Image.createImage(image3, 16, 0, 16, 16, 0);
                this.buildingImages[2] = Image.createImage(image4, 0, 0, 185, 97, 0);
                this.buildingImages[3] = Image.createImage(image4, 0, 97, 155, 49, 0);
                this.buildingImages[4] = Image.createImage(image4, 0, 146, 121, 39, 0);
                this.buildingImages[5] = Image.createImage(image4, 99, 263, 15, 23, 0);
                this.buildingImages[6] = Image.createImage(image4, 99, 286, 15, 21, 0);
                this.buildingImages[7] = Image.createImage(image4, 0, 263, 99, 82, 0);
                this.buildingImages[8] = Image.createImage(image4, 0, 380, 57, 38, 0);
                this.buildingImages[9] = Image.createImage(image4, 0, 418, 41, 31, 0);
                this.buildingImages[10] = Image.createImage(image4, 0, 450, 36, 25, 0);
                this.buildingImages[11] = Image.createImage(image4, 41, 437, 42, 34, 0);
                this.buildingImages[12] = Image.createImage(image4, 83, 441, 42, 46, 2);
                this.buildingImages[13] = Image.createImage(image4, 126, 441, 36, 24, 0);
                this.buildingImages[14] = Image.createImage(image4, 108, 409, 50, 32, 0);
                this.buildingImages[15] = Image.createImage(image4, 115, 279, 37, 24, 0);
                this.buildingImages[16] = Image.createImage(image4, 170, 276, 8, 32, 0);
                this.buildingImages[17] = Image.createImage(image4, 170, 244, 15, 33, 0);
                this.buildingImages[18] = Image.createImage(image4, 154, 245, 16, 55, 0);
                this.buildingImages[19] = Image.createImage(image4, 122, 213, 32, 65, 0);
                this.buildingImages[20] = Image.createImage(image4, 154, 180, 31, 64, 0);
                this.buildingImages[21] = Image.createImage(image4, 122, 147, 32, 65, 0);
                this.buildingImages[22] = Image.createImage(image4, 155, 124, 30, 56, 2);
                this.buildingImages[23] = ResourceLoader.instance.loadImage("/png/zhenpai.png");
                this.buildingImages[24] = ResourceLoader.instance.loadImage("/png/zhenliang.png");
                this.buildingImages[25] = ResourceLoader.instance.loadImage("/png/zhentong.png");
                this.buildingImages[26] = ResourceLoader.instance.loadImage("/png/zhenpen.png");
                this.buildingImages[27] = ResourceLoader.instance.loadImage("/png/zhenyu.png");
                this.buildingImages[28] = ResourceLoader.instance.loadImage("/png/zhenshu.png");
                this.buildingImages[29] = Image.createImage(image3, 32, 0, 16, 16, 0);
                this.buildingImages[30] = Image.createImage(image4, 155, 97, 30, 27, 0);
                this.buildingImages[31] = Image.createImage(image4, 42, 424, 42, 13, 0);
                this.buildingImages[32] = Image.createImage(image4, 155, 124, 30, 56, 0);
                this.buildingImages[33] = Image.createImage(image4, 83, 441, 42, 46, 0);
                this.buildingImages[34] = Image.createImage(image4, 41, 437, 42, 34, 2);
                this.buildingImages[35] = Image.createImage(image4, 154, 180, 31, 64, 2);
                this.buildingImages[36] = Image.createImage(image4, 155, 97, 30, 27, 2);
                this.backdropImage = ResourceLoader.instance.loadImage("/png/zhen.png");
            } catch (Exception ex17) {
                System.out.println("LEYANGZHEN");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads a rows-by-columns grid of big-endian 32-bit ints in row-major order and stores it as
     * collisionGrid[row][column]. Here n is the column count and n2 is the row count, so a 40x37
     * map needs 40*37*4 = 5920 bytes and a 22x20 map needs 1760 bytes. The grid is allocated
     * before any read. If the resource is absent or too short, the exception is printed and the
     * grid keeps its full size, with zeros in every cell that was not read.
     */
    private void loadMapGrid(String s, int n, int n2) {
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(s));
            DataInputStream dataInputStream2 = new DataInputStream(dataInputStream);
            this.collisionGrid = new int[n2][n];
            for (int i = 0; i < n2; ++i) {
                for (int j = 0; j < n; ++j) {
                    this.collisionGrid[i][j] = 0;
                }
            }
            for (int i = 0; i < n2; ++i) {
                for (int j = 0; j < n; ++j) {
                    // Each cell takes one readInt call, so the resource holds four bytes per tile
                    // and no header. A short file fails with an EOFException part way through, and
                    // every cell from that point on stays 0.
                    this.collisionGrid[i][j] = dataInputStream2.readInt();
                }
            }
            dataInputStream.close();
        } catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }

}
