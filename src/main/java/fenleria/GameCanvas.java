package fenleria;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

///// 
///// 游戏画面。 
/////
/**
 * The game canvas. paint draws each game state (logo, menus, map, battle and story screens)
 * and advances the hero's movement and map events alongside them.
 * <p>
 * The static gameState picks which screen handles keys. Leaving a screen sets its
 * images and texts to null so they can be reclaimed.
 * <p>
 * The shop screens are the buy list, the sell list and the sale of one item. The list
 * screens share one layout. There is a header row, a 4-row scrolling window, a description area
 * and a footer showing gold and the held count.
 * <p>
 * Scripted scenes run on a 16-pixel tile grid. Commands and their arguments come from
 * commands as numeric strings, read at index scriptIndex.
 * <p>
 * In battle it picks enemy moves, applies items from inventorySlots to heroes and works out damage
 * for both sides. It holds the battle state: skill selection, target choice, rewards, level records,
 * framed panels and shutdown. Many fields are static, so their values are shared by every
 * instance.
 * <p>
 * Each NPC's dialog progress is kept in a pair of int fields (its State and Frame), and several pairs are
 * shared between NPCs on different maps, so a pair is named after one of them.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private MapMidlet midlet;
    private Thread thread;
    private Font font;
    private Random random = new Random();
    int lineHeight;
    int charWidth;
    private Image groundTiles;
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
    private Image npcSheet;
    private Image shanzeiSheet;
    private Image[] buildingImages;
    private Image[] hedaxiaFrames;
    private Image[] busanFrames;
    private Image[] busiFrames;
    private Image[] caihuayingFrames;
    private Image[] huangdadanFrames;
    private Image[] jiankeFrames;
    private Image[] laolaoFrames;
    private Image[] yingyutingFrames;
    private Image[] yueshandiziFrames;
    private Image[] bukuaiFrames;
    private Image emoteStrip;
    private Image placeImage;
    private Image panelBorderImage;
    private Image[] iconImages;
    private Image[] frameTiles;
    private Image iconImage;
    private int eventId;
    private Graphics canvasGraphics;
    private boolean layerOverHero;
    private boolean checkingTile;
    private boolean actorsVisible;
    private boolean actorsOverHero;
    private boolean arcVisible;
    private int arcPhase;
    private int loadTicks;
    private Image[] mainMenuImages;
    private int menuIndex;
    private Image helpImage;
    private Image aboutImage;
    private int helpScrollY;
    int soundOption;
    /**
     * Static fields such as gameState keep their values across GameCanvas instances for the life
     * of the VM. Creating a new canvas does not reset them.
     */
    static int gameState = 1;
    private Image portraitSheet;
    private boolean paused;
    private int pauseMenuIndex;
    private int activeTab;
    int partySize;
    private int enemyCount;
    private int equipRow;
    private String[] weaponNames;
    private String[] armorNames;
    private String[] itemNames;
    private String[] magicNames;
    private String[] weaponDescriptions;
    private String[] armorDescriptions;
    private String[] itemDescriptions;
    private String[] magicDescs;
    private Selection[] weaponSlotsHero0;
    private Selection[] weaponSlotsHero1;
    private Selection[] weaponSlotsHero2;
    private Selection[] armorSlotsShared;
    private Selection[] armorSlotsHero1;
    private Selection[] inventorySlots;
    Skills[] skillSlotsHero0;
    Skills[] skillSlotsHero1;
    Skills[] skillSlotsHero2;
    private int weaponCursor;
    private int weaponLastIndex;
    private int armorCursor;
    private int armorLastIndex;
    private int itemCursor;
    private int lastIndex;
    private int skillCursor;
    private int skillLastIndex;
    private boolean itemTargetSelecting;
    private boolean skillTargetSelecting;
    private Image[] panelImages;
    private int targetIndex;
    private int skillTarget;
    private boolean showSideTasks;
    private int taskCursor;
    private int taskCount;
    private String[] mainTaskTexts;
    private String[] mainTaskNames;
    private String[] sideTaskTexts;
    private String[] sideTaskNames;
    private int[] sideQuestIds = new int[10];
    private boolean hasItems;
    private int systemMenuIndex;
    private boolean systemMenuOpen;
    private boolean storageNoticeShown;
    private boolean shopMenuOpen;
    private int shopMenuIndex;
    private int shopCategory;
    private boolean categoryMenuOpen;
    private int[] equipStock;
    private int[] shopStock;
    private int buyCursor;
    private int sellCursor;
    private String[] itemPrices;
    /**
     * Eight fixed prices, read by index.
     */
    private int[] basePrices = {560, 620, 1250, 1320, 1580, 200, 150, 1888};
    private int listLength;
    private boolean notEnoughGold;
    int selectedId;
    private int recipeIndex;
    private String[] recipeNames;
    private String[] recipeTexts;
    private int selectedRecipe;
    private int messageType;
    private String[] messages;
    private boolean innMenuOpen;
    private int innChoice;
    private boolean choiceDialogOpen;
    private int branchChoice;
    private boolean itemTraded;
    boolean inBattle;
    private Image[] battleImages;
    private Image battleBackground;
    private boolean battleMenuOpen;
    private int battleMenuIndex;
    private int escapeState;
    /**
     * fallenExpFlags holds one flag per hero, and rewardBoosts the gold and exp boosts of a fight.
     */
    private int[] fallenExpFlags = new int[3];
    private int[] rewardBoosts = new int[3];
    CombatStats[] enemies;
    private CartoonSprite[] enemySprites;
    CartoonSprite[] heroSprites;
    private CartoonSprite enemyAreaEffect;
    private CartoonSprite heroSkillEffect;
    private CartoonSprite deathEffect;
    private CartoonSprite partyHitEffect;
    private int heroEffectScope;
    /**
     * enemySlotXY and heroSlotXY hold the x, y pairs of the three enemy and three hero places, x at
     * index 2i and y at 2i + 1. Every x is below 240 and every y is below 320, so all markers fall inside the fixed
     * screen size.
     */
    static int[] enemySlotXY = {77, 180, 50, 212, 50, 151};
    static int[] heroSlotXY = {162, 181, 195, 218, 193, 149};
    private static int activeRow;
    static int activeEnemy;
    private boolean heroTurn;
    private boolean enemyTurn;
    private int[][] rewardTable;
    private int rewardIndex;
    private boolean targetSelecting;
    private int attackedHero;
    private boolean attackMenuOpen;
    private int enemyAttackMode;
    private int hitCount;
    private int comboCount;
    /**
     * damage holds one amount per target, targetCount of them.
     */
    private int[] damage = new int[3];
    static int hitTimer;
    private int labelX;
    private int labelY;
    private int hitKind;
    private int targetCount = 1;
    private int speedBoost;
    private int damageBoost;
    private int encounterSteps;
    boolean partyDefeated;
    private int rewardStep;
    private int enemyLevel;
    private int[] itemRewards = new int[2];
    int[] learnedSkills = new int[3];
    private boolean deathEffectVisible;
    private int[] deathEffectSlots = new int[3];
    static int[][] heroStats;
    int gold;
    private int command;
    private int scriptIndex;
    private boolean advanced;
    private static int chapterIndex;
    private String[] commands;
    private int phase;
    private static int actionTicks;
    private boolean awaitingConfirm;
    private static int storyAct;
    private int scriptedFightCount;
    private boolean scriptedFight;
    private boolean eventDone;
    private boolean eventReset;
    private int storyStep = -1;
    private int arcX;
    private int arcY;
    private int currentMap;
    private int cameraX;
    private int cameraY;
    private boolean mapVisible;
    private int cameraLocked;
    static int screenWidth;
    static int screenHeight;
    /**
     * tileShift must stay equal to log2(tileSize), since 1 << 4 == 16. Changing one of them
     * without the other breaks the conversion between pixels and tiles.
     */
    private static byte tileSize = 16;
    private static int tileShift = 4;
    private LogoScreen logoScreen;
    private boolean walkingUp;
    private boolean walkingDown;
    private boolean walkingLeft;
    private boolean walkingRight;
    boolean leftSoftKey;
    boolean rightSoftKey;
    boolean fireKey;
    private boolean poundKey;
    boolean upKey;
    boolean downKey;
    private boolean leftKey;
    private boolean rightKey;
    private boolean canAct = true;
    private int mapCols;
    private int mapRows;
    private int[][] mapGrid;
    private boolean introPending;
    private String[] dialogLines;
    private int dialogIndex;
    private int dialogScroll;
    private CombatStats[] actors;
    private static int actorCount;
    private boolean eventTriggered;
    private boolean npcDialogOpen;
    private int dialogPage;
    private int lastLineCount;
    private Image popupImage;
    private int bottomBand;
    private int frameCount;
    private int eventIndex = -1;
    private int zhouyunlongState;
    private int zhouyunlongFrame;
    private int hantongState;
    private int hantongFrame;
    private int diziState;
    private int diziFrame;
    private int houmenState;
    private int houmenFrame;
    private int qianmenState;
    private int qianmenFrame;
    private int busanState;
    private int busanFrame;
    private int fangboState;
    private int fangboFrame;
    private int liquanState;
    private int liquanFrame;
    private int wangchunlanState;
    private int wangchunlanFrame;
    private int zhangtianchouState;
    private int zhangtianchouFrame;
    private int jingbianState;
    private int jingbianFrame;
    private int shueixieState;
    private int shueixieFrame;
    private int huangState;
    private int huangFrame;
    private int liyongState;
    private int liyongFrame;
    private int xiueState;
    private int xiueFrame;
    private int yangfurenState;
    private int yangfurenFrame;
    private int youxiaState;
    private int youxiaFrame;
    private int helaoqiState;
    private int helaoqiFrame;
    private boolean chapterActive;
    private Skills calculator;
    private GameSaveStore saveData;
    private SoundPlayer musicPlayer;
    private int revealProgress;
    private int bufferHeight;
    private int bufferWidth;
    private int viewHeight;
    private int viewWidth;
    private int revealEnd;
    private int waveX;
    private int revealPhase;
    private Image battleBuffer;
    private Graphics bufferGraphics;
    private ShopScreen economy;
    private CartoonSprite flyingSprite;
    private int flyState;
    private int noticeTimer;
    int step;
    int messageTimer;
    boolean busy;
    private Image bufferImage;
    private String[] requiredItems;
    private int turnIndex;
    boolean started;
    private Image bukuaiSheet;
    private int attackType;
    private int guardChoice;
    int[] partySlots = new int[3];
    int stepCount;
    private Image bukuaiWalkSheet;
    private Image busanWalkSheet;
    private Image hedaxiaWalkSheet;
    private Image busiWalkSheet;
    private Image caihuayingWalkSheet;
    private Image huangdadanWalkSheet;
    private Image jiankeWalkSheet;
    private Image laolaoWalkSheet;
    private Image yingyutingWalkSheet;
    private Image yueshandiziWalkSheet;
    /**
     * Counts drawEffect calls for the current effect and is reset to 0 when the effect ends.
     */
    private int effectTicks;
    /**
     * Static, so one pixel counter is shared by every move and every instance. It returns to 0
     * only when a move reaches its target, so only one move can be in progress at a time.
     */
    private static int movedPixels;
    private Image borderImage;
    private Image[] heroImages;
    private Image[] enemyImages;
    private Image[] effectImages;
    private Image[] numberImages;
    private Image[] faceImages;
    private Image[] arrowImages;
    private Image[] buttonImages;
    private Image image;
    boolean enabled;
    static int mode;
    static int subMode;
    private boolean pendingStoryEvent;
    private boolean pendingQuestEvent;
    private Image overlayImage;
    private int[][] turnOrder;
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
        this.calculator = new Skills(this);
        this.economy = new ShopScreen(this);
        this.musicPlayer = new SoundPlayer(this);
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
        // Set after initState so that this value replaces anything initState assigned to soundOption.
        this.soundOption = -1;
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

    final void drawCornerIcons(Graphics graphics, int layout) {
        // Only n == 0 draws the left-corner icon. Any other value draws the right-corner icon
        // alone.
        if (layout == 0) {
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
    private void releaseMapImages() {
        this.groundTiles = null;
        this.buildingImages = null;
    }

    /**
     * Sets up the map grid, the building pieces and the backdrop for the map selected by currentMap.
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
        switch (this.currentMap) {
        case 1:
            this.mapCols = 22;
            this.mapRows = 20;
            this.loadMapGrid("/map/qinshi", this.mapCols, this.mapRows);
            this.buildingImages = new Image[12];
            int i = 0;
            // Every load for one map shares a single try block, and the backdrop is loaded last.
            // One failing image leaves the later slots null and keeps the previous groundTiles.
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/qinshitiao.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/midao.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/midao.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex) {
                System.out.println("DUTOU");
            }
            break;
        case 7:
            this.mapCols = 15;
            this.mapRows = 20;
            this.loadMapGrid("/map/hezhong", this.mapCols, this.mapRows);
            try {
                this.groundTiles = ResourceLoader.instance.loadImage("/png/shanlu.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex) {
                System.out.println("jinghu");
            }
            break;
        case 10:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/yueshanpai", this.mapCols, this.mapRows);
            this.buildingImages = new Image[36];
            try {
                Image edgeSheet = ResourceLoader.instance.loadImage("/png/zhenbian.png");
                Image houseSheet = ResourceLoader.instance.loadImage("/png/fangzi.png");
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
                this.buildingImages[8] = Image.createImage(edgeSheet, 0, 0, 16, 16, 0);
                this.buildingImages[9] = Image.createImage(edgeSheet, 16, 0, 16, 16, 0);
                this.buildingImages[10] = Image.createImage(edgeSheet, 32, 0, 16, 16, 0);
                this.buildingImages[11] = Image.createImage(houseSheet, 0, 0, 185, 97, 0);
                this.buildingImages[12] = Image.createImage(houseSheet, 0, 97, 155, 49, 0);
                this.buildingImages[13] = Image.createImage(houseSheet, 0, 146, 121, 39, 0);
                this.buildingImages[14] = Image.createImage(houseSheet, 0, 185, 116, 78, 0);
                this.buildingImages[15] = Image.createImage(houseSheet, 0, 185, 116, 78, 2);
                this.buildingImages[16] = Image.createImage(houseSheet, 0, 263, 99, 82, 0);
                this.buildingImages[17] = Image.createImage(houseSheet, 0, 345, 72, 35, 0);
                this.buildingImages[18] = Image.createImage(houseSheet, 0, 380, 57, 38, 0);
                this.buildingImages[19] = Image.createImage(houseSheet, 0, 418, 41, 31, 0);
                this.buildingImages[20] = Image.createImage(houseSheet, 0, 450, 36, 25, 0);
                this.buildingImages[21] = Image.createImage(houseSheet, 42, 424, 42, 13, 0);
                this.buildingImages[22] = Image.createImage(houseSheet, 41, 437, 42, 34, 0);
                this.buildingImages[23] = Image.createImage(houseSheet, 41, 437, 42, 34, 2);
                this.buildingImages[24] = Image.createImage(houseSheet, 83, 441, 42, 46, 0);
                this.buildingImages[25] = Image.createImage(houseSheet, 83, 441, 42, 46, 2);
                this.buildingImages[26] = Image.createImage(houseSheet, 126, 442, 36, 23, 0);
                this.buildingImages[27] = Image.createImage(houseSheet, 108, 409, 50, 32, 0);
                this.buildingImages[28] = Image.createImage(houseSheet, 72, 357, 65, 27, 0);
                this.buildingImages[29] = Image.createImage(houseSheet, 154, 245, 16, 55, 0);
                this.buildingImages[30] = Image.createImage(houseSheet, 122, 213, 32, 65, 0);
                this.buildingImages[31] = Image.createImage(houseSheet, 154, 180, 31, 64, 0);
                this.buildingImages[32] = Image.createImage(houseSheet, 122, 147, 32, 65, 0);
                this.buildingImages[33] = Image.createImage(houseSheet, 155, 124, 30, 56, 0);
                this.buildingImages[34] = Image.createImage(houseSheet, 155, 124, 30, 56, 2);
                this.buildingImages[35] = Image.createImage(houseSheet, 0, 345, 72, 35, 2);
                this.groundTiles = ResourceLoader.instance.loadImage("/png/zhen.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/feng.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/linzi.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/linzi.png");
            } catch (Exception ex) {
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
                this.groundTiles = ResourceLoader.instance.loadImage("/png/linzi.png");
            } catch (Exception ex) {
                System.out.println("YUESHAN");
            }
            break;
        case 16:
            this.mapCols = 40;
            this.mapRows = 37;
            this.loadMapGrid("/map/leyangzhen", this.mapCols, this.mapRows);
            this.buildingImages = new Image[37];
            try {
                Image edgeSheet = ResourceLoader.instance.loadImage("/png/zhenbian.png");
                Image houseSheet = ResourceLoader.instance.loadImage("/png/fangzi.png");
                // This map cuts the same two sheets as case 10, but the slot order is different. A
                // building index therefore names a different piece here than in case 10, so each
                // map's index order has to stay as it is.
                this.buildingImages[0] = Image.createImage(edgeSheet, 0, 0, 16, 16, 0);
                this.buildingImages[1] = Image.createImage(edgeSheet, 16, 0, 16, 16, 0);
                this.buildingImages[2] = Image.createImage(houseSheet, 0, 0, 185, 97, 0);
                this.buildingImages[3] = Image.createImage(houseSheet, 0, 97, 155, 49, 0);
                this.buildingImages[4] = Image.createImage(houseSheet, 0, 146, 121, 39, 0);
                this.buildingImages[5] = Image.createImage(houseSheet, 99, 263, 15, 23, 0);
                this.buildingImages[6] = Image.createImage(houseSheet, 99, 286, 15, 21, 0);
                this.buildingImages[7] = Image.createImage(houseSheet, 0, 263, 99, 82, 0);
                this.buildingImages[8] = Image.createImage(houseSheet, 0, 380, 57, 38, 0);
                this.buildingImages[9] = Image.createImage(houseSheet, 0, 418, 41, 31, 0);
                this.buildingImages[10] = Image.createImage(houseSheet, 0, 450, 36, 25, 0);
                this.buildingImages[11] = Image.createImage(houseSheet, 41, 437, 42, 34, 0);
                this.buildingImages[12] = Image.createImage(houseSheet, 83, 441, 42, 46, 2);
                this.buildingImages[13] = Image.createImage(houseSheet, 126, 441, 36, 24, 0);
                this.buildingImages[14] = Image.createImage(houseSheet, 108, 409, 50, 32, 0);
                this.buildingImages[15] = Image.createImage(houseSheet, 115, 279, 37, 24, 0);
                this.buildingImages[16] = Image.createImage(houseSheet, 170, 276, 8, 32, 0);
                this.buildingImages[17] = Image.createImage(houseSheet, 170, 244, 15, 33, 0);
                this.buildingImages[18] = Image.createImage(houseSheet, 154, 245, 16, 55, 0);
                this.buildingImages[19] = Image.createImage(houseSheet, 122, 213, 32, 65, 0);
                this.buildingImages[20] = Image.createImage(houseSheet, 154, 180, 31, 64, 0);
                this.buildingImages[21] = Image.createImage(houseSheet, 122, 147, 32, 65, 0);
                this.buildingImages[22] = Image.createImage(houseSheet, 155, 124, 30, 56, 2);
                this.buildingImages[23] = ResourceLoader.instance.loadImage("/png/zhenpai.png");
                this.buildingImages[24] = ResourceLoader.instance.loadImage("/png/zhenliang.png");
                this.buildingImages[25] = ResourceLoader.instance.loadImage("/png/zhentong.png");
                this.buildingImages[26] = ResourceLoader.instance.loadImage("/png/zhenpen.png");
                this.buildingImages[27] = ResourceLoader.instance.loadImage("/png/zhenyu.png");
                this.buildingImages[28] = ResourceLoader.instance.loadImage("/png/zhenshu.png");
                this.buildingImages[29] = Image.createImage(edgeSheet, 32, 0, 16, 16, 0);
                this.buildingImages[30] = Image.createImage(houseSheet, 155, 97, 30, 27, 0);
                this.buildingImages[31] = Image.createImage(houseSheet, 42, 424, 42, 13, 0);
                this.buildingImages[32] = Image.createImage(houseSheet, 155, 124, 30, 56, 0);
                this.buildingImages[33] = Image.createImage(houseSheet, 83, 441, 42, 46, 0);
                this.buildingImages[34] = Image.createImage(houseSheet, 41, 437, 42, 34, 2);
                this.buildingImages[35] = Image.createImage(houseSheet, 154, 180, 31, 64, 2);
                this.buildingImages[36] = Image.createImage(houseSheet, 155, 97, 30, 27, 2);
                this.groundTiles = ResourceLoader.instance.loadImage("/png/zhen.png");
            } catch (Exception ex) {
                System.out.println("LEYANGZHEN");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads a rows-by-columns grid of big-endian 32-bit ints in row-major order and stores it as
     * mapGrid[row][column]. Here cols is the column count and rows is the row count, so a 40x37
     * map needs 40*37*4 = 5920 bytes and a 22x20 map needs 1760 bytes. The grid is allocated
     * before any read. If the resource is absent or too short, the exception is printed and the
     * grid keeps its full size, with zeros in every cell that was not read.
     */
    private void loadMapGrid(String path, int cols, int rows) {
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            this.mapGrid = new int[rows][cols];
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    this.mapGrid[i][j] = 0;
                }
            }
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    // Each cell takes one readInt call, so the resource holds four bytes per tile
                    // and no header. A short file fails with an EOFException part way through, and
                    // every cell from that point on stays 0.
                    this.mapGrid[i][j] = dataInputStream.readInt();
                }
            }
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // layer selects the layer: 0 ground tiles, 1 buildings, 2 overlays and place name, 3 background
    private void drawMap(Graphics g, int layer) {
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
            // Clamping to the map size keeps the row and column loops inside mapGrid near
            // the right and bottom edges.
            if(endDrawX > mapCols) {
                endDrawX = mapCols;
            }
            if(endDrawY > mapRows) {
                endDrawY = mapRows;
            }
            switch(layer) {
                case 0:
                    int imgIdx;
                    for(iY = startY; iY < endDrawY; iY++) {
                        for(iX = startX; iX < endDrawX; iX++) {
                            // Each grid cell is indexed [row][column] and packs two 1-based
                            // indices: the low byte picks a ground tile and bits 8 to 15 pick a
                            // building image. Zero in either byte means nothing is drawn for that
                            // layer.
                            if((imgIdx = this.mapGrid[iY][iX] & 0xff) > 0) {
                                try {
                                    g.setClip((iX - startX) * tileSize - offsetX, (iY - startY) * tileSize - offsetY, tileSize, tileSize);
                                    // The backdrop is a horizontal strip of 16 px tiles. Shifting
                                    // it left by (imgIdx - 1) * 16 under the one-cell clip shows
                                    // only the wanted tile; for example, imgIdx 3 shifts the strip
                                    // 32 px left.
                                    g.drawImage(this.groundTiles, (iX - startX) * tileSize - offsetX - (imgIdx - 1) * tileSize, (iY - startY) * tileSize - offsetY, 20);
                                } catch(Exception ex) {
                                    System.out.println(new StringBuffer().append("drawmap==").append(ex).toString());
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    int marginCols = 0;
                    int marginRows = 0;
                    // These are the farthest a building on each map reaches right or down from its
                    // anchor cell, in tiles: 11 by 6 on map 10, 9 by 4 on map 16, and 4 by 4
                    // elsewhere. A larger building would pop in late when scrolling.
                    switch(this.currentMap) {
                        case 10:
                            if(startX > 11) {
                                marginCols = 11;
                            } else {
                                marginCols = startX;
                            }
                            if(startY > 6) {
                                marginRows = 6;
                            } else {
                                marginRows = startY;
                            }
                            break;
                        case 16:
                            if(startX > 9) {
                                marginCols = 9;
                            } else {
                                marginCols = startX;
                            }
                            if(startY > 4) {
                                marginRows = 4;
                            } else {
                                marginRows = startY;
                            }
                            break;
                        default:
                            if(startX > 4) {
                                marginCols = 4;
                            } else {
                                marginCols = startX;
                            }
                            if(startY > 4) {
                                marginRows = 4;
                            } else {
                                marginRows = startY;
                            }
                            break;
                    }
                    // Building scanning starts up to marginRows rows and marginCols columns before the
                    // first visible cell. This lets a building whose anchor cell is off the top or
                    // left still draw the part that reaches into view. The margin is capped at
                    // startY/startX, so the index never goes below 0.
                    for(iY = startY - marginRows; iY < endDrawY; iY++) {
                        for(iX = startX - marginCols; iX < endDrawX; iX++) {
                            imgIdx = this.mapGrid[iY][iX] >> 8 & 0xff;
                            // Each map accepts only the building indices its image array holds. An
                            // out-of-range index is skipped, or it throws; only map 1 catches its
                            // own exception. Elsewhere the outer handler ends the rest of the
                            // layer for this frame.
                            switch(this.currentMap) {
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
                    switch(this.currentMap) {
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
                    int textY = (22 - this.lineHeight) / 2;
                    g.setColor(0);
                    switch(this.currentMap) {
                        case 1:
                            this.drawSideBar(g, 2);
                            // The name ends 7 px from the right edge, over the plate's right cap.
                            // The number passed to drawSideBar must equal the character count of
                            // the name, or the plate and the text will not match.
                            g.drawString("寝室", screenWidth - 7 - 2 * this.charWidth, textY + 3, 20);
                            break;
                        case 2:
                            this.drawSideBar(g, 3);
                            g.drawString("密道一", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 3:
                            this.drawSideBar(g, 3);
                            g.drawString("密道二", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 4:
                            this.drawSideBar(g, 2);
                            g.drawString("山路", screenWidth - 7 - 2 * this.charWidth, textY + 3, 20);
                            break;
                        case 5:
                            this.drawSideBar(g, 3);
                            g.drawString("白杨林", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 6:
                            this.drawSideBar(g, 2);
                            g.drawString("渡头", screenWidth - 7 - 2 * this.charWidth, textY + 3, 20);
                            break;
                        case 7:
                            this.drawSideBar(g, 2);
                            g.drawString("河中", screenWidth - 7 - 2 * this.charWidth, textY + 3, 20);
                            break;
                        case 8:
                            this.drawSideBar(g, 3);
                            g.drawString("落霞峰", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 9:
                            this.drawSideBar(g, 2);
                            g.drawString("镜湖", screenWidth - 7 - 2 * this.charWidth, textY + 3, 20);
                            break;
                        case 10:
                            this.drawSideBar(g, 3);
                            g.drawString("月山派", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 11:
                            this.drawSideBar(g, 3);
                            g.drawString("叠云谷", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 12:
                            this.drawSideBar(g, 3);
                            g.drawString("玉屏峰", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 13:
                            this.drawSideBar(g, 3);
                            g.drawString("桃花林", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 14:
                            this.drawSideBar(g, 3);
                            g.drawString("野猿林", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                            break;
                        case 15:
                            this.drawSideBar(g, 2);
                            g.drawString("月山", screenWidth - 7 - 2 * this.charWidth, textY + 3, 20);
                            break;
                        case 16:
                            this.drawSideBar(g, 3);
                            g.drawString("乐洋镇", screenWidth - 7 - 3 * this.charWidth, textY + 3, 20);
                    }
                    break;
                case 3:
                    switch(this.currentMap) {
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
     * middle stretched to nameLen * charWidth from repeated 3 px slices, and a 7 px right cap whose
     * right edge is at screenWidth.
     */
    private void drawSideBar(Graphics g, int nameLen) {
        g.setClip(screenWidth - 14 - nameLen * this.charWidth, 0, 7, 28);
        g.drawImage(this.placeImage, screenWidth - 14 - nameLen * this.charWidth, 0, 20);
        for(int slice = 0; slice < nameLen * this.charWidth / 3 + 1; slice++) {
            g.setClip(screenWidth - 7 - nameLen * this.charWidth + slice * 3, 0, 3, 28);
            // Each slice shows placeImage columns 7 to 9, the first columns after the left cap.
            // For example, nameLen 3 with charWidth 12 needs 36 / 3 + 1 = 13 slices. That is 39 px,
            // which runs 3 px into the right-cap area.
            g.drawImage(this.placeImage, screenWidth - 7 - nameLen * this.charWidth - 7 + slice * 3, 0, 20);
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
        for(int slice = 0; slice < (4 * this.charWidth / 3 + 1); slice++) {
            g.setClip(screenWidth / 2 + this.charWidth * 2 - 7 - 4 * this.charWidth + slice * 3, screenHeight / 2, 3, 28);
            g.drawImage(this.placeImage, screenWidth / 2 + this.charWidth * 2 - 7 - 4 * this.charWidth - 7 + slice * 3, screenHeight / 2, 20);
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
        this.frameTiles = new Image[9];
        for(int i = 0; i < 9; i++) {
            // This loop is not guarded: xitong2 must load and be at least 9 * 16 = 144 px wide, or
            // this method throws.
            this.frameTiles[i] = Image.createImage(this.iconImages[2], i << 4, 0, 16, 16, 0);
        }
    }

    /**
     * Draws a nine-piece frame at the origin from frameTiles. 0 to 3 are the top-left, top-right,
     * bottom-left and bottom-right corners. 4 and 5 are the top and bottom edges, 6 and 7 the left
     * and right edges, and 8 is the fill. The inner size is rounded down to whole 16 px tiles.
     */
    private void drawFrame(Graphics g, int lineNum) {
        g.drawImage(this.frameTiles[0], 0, 0, 20);
        // Inner rows = lineNum * lineHeight / 16. For example, 6 lines of 16 px give 6 rows, and
        // the bottom corners land at y = 7 * 16 = 112.
        for(int i = 0; i < lineNum * lineHeight / 16; i++) {
            g.drawImage(this.frameTiles[6], 0, 16 + (i << 4), 20);
        }
        g.drawImage(this.frameTiles[2], 0, (lineNum * lineHeight / 16 + 1) << 4, 20);
        // Inner columns = (2 * charWidth + 18) / 16. For example, charWidth 12 gives 42 / 16 = 2
        // columns, and the right edge lands at x = 48.
        for(int i = 0; i < (2 * charWidth + 18) / 16; i++) {
            g.drawImage(this.frameTiles[4], 16 + (i << 4), 0, 20);
        }
        g.drawImage(this.frameTiles[1], ((2 * charWidth + 18) / 16 + 1) << 4, 0, 20);
        for(int i = 0; i < lineNum * lineHeight / 16; i++) {
            g.drawImage(this.frameTiles[7], ((2 * charWidth + 18) / 16 + 1) << 4, 16 + (i << 4), 20);
        }
        g.drawImage(this.frameTiles[3], ((2 * charWidth + 18) / 16 + 1) << 4, (lineNum * lineHeight / 16 + 1) << 4, 20);
        for(int i = 0; i < (2 * charWidth + 18) / 16; i++) {
            g.drawImage(this.frameTiles[5], 16 + (i << 4), (lineNum * lineHeight / 16 + 1) << 4, 20);
        }
        for(int i = 0; i < lineNum * lineHeight / 16; i++) {
            for(int j = 0; j < (2 * charWidth + 18) / 16; j++) {
                g.drawImage(this.frameTiles[8], 16 + (j * 16), 16 + (i * 16), 20);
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
        // The cursor icon goes right of the two-character item on the row of pauseMenuIndex. pauseMenuIndex
        // must be 0 to 5 to sit on one of the six items.
        g.drawImage(this.iconImages[3], 3 + menuX * 2 + 2 * charWidth, 7 + lineHeight * this.pauseMenuIndex + menuY, 20);
    }

    private void drawStatusPage(Graphics g) {
        drawBackground(g);
        // Border tiles are 16 px wide and skip the first and last tile column. Example: width 176
        // draws at x = 16..144.
        for (int i = 1; i < screenWidth / 16 - 1; i++) {
            // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER.
            g.drawImage(frameTiles[4], i << 4, 80, 20);
        }
        String labels[] = {
            "\u751F\u547D", "\u6280\u529B", "\u4F53\u529B", "\u8EAB\u6CD5", "\u6C14\u529B", "\u6C14\u8109", "\u7ECF\u9A8C", "\u94B1", "\u7B49\u7EA7"
        };
        g.setColor(255, 255, 255);
        g.drawString(labels[0], 3, 96, 20);
        // Rows 0, 1 and 6 of the hero stats are drawn as value/limit, paired with entries 10, 11
        // and 12.
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][0]))).append("/").append(heroStats[activeTab][10]).toString(), 11 + 2 * charWidth, 96, 20);
        g.drawString(labels[1], screenWidth / 2 + 3, 96, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][1]))).append("/").append(heroStats[activeTab][11]).toString(), screenWidth / 2 + 11 + 2 * charWidth, 96, 20);
        g.drawString(labels[2], 3, 96 + lineHeight, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][2]))).toString(), 11 + 2 * charWidth, 96 + lineHeight, 20);
        g.drawString(labels[3], screenWidth / 2 + 3, 96 + lineHeight, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][3]))).toString(), screenWidth / 2 + 11 + 2 * charWidth, 96 + lineHeight, 20);
        g.drawString(labels[4], 3, 96 + (lineHeight << 1), 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][4]))).toString(), 11 + 2 * charWidth, 96 + (lineHeight << 1), 20);
        g.drawString(labels[5], screenWidth / 2 + 3, 96 + (lineHeight << 1), 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][5]))).toString(), screenWidth / 2 + 11 + 2 * charWidth, 96 + (lineHeight << 1), 20);
        g.drawString(labels[6], 3, 96 + lineHeight * 3, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[activeTab][6]))).append("/").append(heroStats[activeTab][12]).toString(), 11 + 2 * charWidth, 96 + lineHeight * 3, 20);
        // The 16x18 clip exposes one frame. An offset of -112 shows frame 7 of the strip.
        g.setClip(screenWidth / 2 + 3, 96 + lineHeight * 3, 16, 18);
        g.drawImage(iconImages[4], screenWidth / 2 + 3 - 112, 96 + lineHeight * 3, 20);
        // The full-screen clip must be restored before the text that follows.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawString((new StringBuffer(String.valueOf(gold))).append(labels[7]).toString(), screenWidth / 2 + 11 + 2 * charWidth, 96 + lineHeight * 3, 20);
        g.drawString(labels[8], 3, 96 + (lineHeight << 2), 20);
        g.drawString((new StringBuffer()).append(heroStats[activeTab][7]).toString(), 11 + 2 * charWidth, 96 + (lineHeight << 2), 20);
        for (int i = 1; i < screenWidth / 16 - 1; i++) {
            g.drawImage(frameTiles[4], i << 4, 112 + 5 * lineHeight, 20);
        }
        g.setColor(44, 44, 44);
        // The status page has two rows 25 px apart, weapon then armor. equipRow picks which one
        // gets the 22 px bar.
        g.fillRect(3, 128 + 5 * lineHeight - 2 + 25 * equipRow, screenWidth - 6, 22);
        g.setClip(3, 128 + 5 * lineHeight, 16, 18);
        // Frame activeTab marks the weapon row. In the next draw, offset -45 at clip x 3 shows
        // frame 3 for the armor row.
        g.drawImage(iconImages[4], 3 - (activeTab << 4), 128 + 5 * lineHeight, 20);
        g.setClip(3, 128 + 5 * lineHeight + 25, 16, 18);
        g.drawImage(iconImages[4], -45, 128 + 5 * lineHeight + 25, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        // Entries 8 and 9 are the worn weapon and armor ids. They index the name arrays directly,
        // so the arrays must be loaded and long enough.
        g.drawString(weaponNames[heroStats[activeTab][8]], 48, 128 + 5 * lineHeight - (lineHeight - 18) / 2, 20);
        g.drawString(armorNames[heroStats[activeTab][9]], 48, 128 + 5 * lineHeight - (lineHeight - 18) / 2 + 25, 20);
        drawCornerIcons(g, 0);
    }

    private void drawArmorPage(Graphics g) {
        drawBackground(g);
        g.drawString("\u8863\u7532", screenWidth / 2, 80, 17);
        for (int i = 1; i < screenWidth / 16 - 1; i++) {
            g.drawImage(frameTiles[4], i << 4, 112, 20);
        }
        g.setColor(44, 44, 44);
        int rowHeight;
        // Rows are at least 18 px, the height of one icon frame. A taller text line is used as is,
        // and (rowHeight - 18) / 2 centres the icon in it. Example: halftile 24 gives an offset of
        // 3.
        if (lineHeight > 18) {
            rowHeight = lineHeight;
        } else {
            rowHeight = 18;
        }
        hasItems = false;
        // Heroes 0 and 2 both read the shared armor slots. Any other hero leaves hasItems false,
        // and only borders and corner icons are drawn.
        if (activeTab == 0 || activeTab == 2) {
            for (int slot = 0; slot < armorSlotsShared.length; slot++) {
                if (armorSlotsShared[slot].itemId > -1) {
                    hasItems = true;
                    break;
                }
            }
        } else if (activeTab == 1) {
            for (int slot = 0; slot < armorSlotsHero1.length; slot++) {
                if (armorSlotsHero1[slot].itemId > -1) {
                    hasItems = true;
                    break;
                }
            }
        }
        int row = 0;
        int count = 0;
        int itemId = 0;
        int slotCount = 0;
        if (hasItems) {
            int scroll;
            // Once the cursor passes the third row, the list scrolls so the cursor stays on the
            // last of three visible rows.
            if (armorCursor > 2) {
                scroll = armorCursor - 2;
            } else {
                scroll = 0;
            }
            // The highlight bar moves up by scroll rows along with the text. Example: cursor 4
            // gives scroll 2, so the bar sits on the third visible row.
            g.fillRect(16, 128 + armorCursor * rowHeight - (rowHeight - 18) / 2 - 7 - scroll * rowHeight, screenWidth - 32, rowHeight);
            g.setColor(255, 255, 255);
            switch (activeTab) {
                case 0:
                    // Every hero has three armor slots. An unknown hero leaves slotCount at 0, so
                    // nothing is listed.
                    slotCount = 3;
                    break;
                case 1:
                    slotCount = 3;
                    break;
                case 2:
                    slotCount = 3;
                    break;
                default:
                    break;
            }
            for (int slot = 0; slot < slotCount; slot++) {
                switch (activeTab) {
                    case 0:
                        itemId = armorSlotsShared[slot].itemId;
                        count = armorSlotsShared[slot].count;
                        break;
                    case 1:
                        itemId = armorSlotsHero1[slot].itemId;
                        count = armorSlotsHero1[slot].count;
                        break;
                    case 2:
                        itemId = armorSlotsShared[slot].itemId;
                        count = armorSlotsShared[slot].count;
                        break;
                    default:
                        break;
                }
                if (itemId > -1) {
                    // The clip limits names to the three-row window, so scrolled-out rows are cut
                    // off instead of drawing over the header or the description.
                    g.setClip(16, 121, screenWidth - 32, rowHeight * 3);
                    g.drawString(armorNames[itemId], 48, 128 + row * rowHeight - 7 - scroll * rowHeight, 20);
                    g.drawString((new StringBuffer("x")).append(count).toString(), screenWidth - 16,
                            128 + row * rowHeight - 7 - scroll * rowHeight, 24);
                    row++;
                }
            }
            // This is the index of the last listed row, counting only occupied slots.
            armorLastIndex = row - 1;
            int visibleRows;
            if (row >= 3) {
                visibleRows = 3;
            } else {
                visibleRows = row;
            }
            // Icons are drawn for at most three rows, and always at fixed positions, because they
            // do not scroll with the names.
            for (int r = 0; r < visibleRows; r++) {
                g.setClip(16, 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 16, 18);
                // iconImages[4] is a strip of 16 px frames. Drawing at clipX - 16 * n inside a
                // 16x18 clip shows frame n. Here 16 - (-32) = 48, so frame 3.
                g.drawImage(iconImages[4], -32, 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 20);
            }
            // The clip must be reset, or the arrows and the bottom border would be cut to the last
            // icon cell.
            g.setClip(0, 0, screenWidth, screenHeight);
            // iconImages[6] shows at the top while the list is scrolled. iconImages[5] shows at
            // the bottom only when unscrolled and more than three rows exist.
            if (armorCursor > 2) {
                g.drawImage(iconImages[6], screenWidth - 16, 115, 24);
            }
            if (armorCursor <= 2 && row > 3) {
                g.drawImage(iconImages[5], screenWidth - 16, 128 + rowHeight * 3 - 7, 24);
            }
        }
        for (int i = 1; i < screenWidth / 16 - 1; i++) {
            g.drawImage(frameTiles[4], i << 4, 128 + rowHeight * 3 - 2, 20);
        }
        if (hasItems) {
            switch (activeTab) {
                case 0:
                    itemId = armorSlotsShared[armorCursor].itemId;
                    break;
                case 1:
                    itemId = armorSlotsHero1[armorCursor].itemId;
                    break;
                case 2:
                    itemId = armorSlotsShared[armorCursor].itemId;
                    break;
                default:
                    break;
            }
            // A bad or missing description index is caught and printed, so the page still draws
            // its corner icons.
            try {
                drawWrappedText(g, armorDescriptions[itemId], 16, 128 + rowHeight * 3);
            } catch (Exception exception) {
                System.out.println((new StringBuffer("drawtxtstring1=")).append(exception).toString());
            }
        }
        drawCornerIcons(g, 0);
    }

    private void drawWeaponPage(Graphics g) {
        drawBackground(g);
        g.drawString("\u6B66\u5668", screenWidth / 2, 80, 17);
        for (int i = 1; i < screenWidth / 16 - 1; i++) {
            g.drawImage(frameTiles[4], i << 4, 112, 20);
        }
        g.setColor(44, 44, 44);
        int rowHeight;
        if (lineHeight > 18) {
            rowHeight = lineHeight;
        } else {
            rowHeight = 18;
        }
        int itemId = 0;
        switch (activeTab) {
            case 0:
                for (int slot = 0; slot < weaponSlotsHero0.length; slot++) {
                    if (weaponSlotsHero0[slot].itemId > -1) {
                        hasItems = true;
                        break;
                    }
                }
                break;
            case 1:
                for (int slot = 0; slot < weaponSlotsHero1.length; slot++) {
                    if (weaponSlotsHero1[slot].itemId > -1) {
                        hasItems = true;
                        break;
                    }
                }
                break;
            case 2:
                for (int slot = 0; slot < weaponSlotsHero2.length; slot++) {
                    if (weaponSlotsHero2[slot].itemId > -1) {
                        hasItems = true;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (hasItems) {
            int scroll;
            if (weaponCursor > 2) {
                scroll = weaponCursor - 2;
            } else {
                scroll = 0;
            }
            g.fillRect(16, 128 + weaponCursor * rowHeight - (rowHeight - 18) / 2 - 7 - scroll * rowHeight, screenWidth - 32, rowHeight);
            g.setColor(255, 255, 255);
            int row = 0;
            int count = 0;
            int slotCount = 0;
            switch (activeTab) {
                case 0:
                    // Weapon slot counts are 5, 4 and 5 for heroes 0, 1 and 2, matching the bounds
                    // used in equipSelectedItem.
                    slotCount = 5;
                    break;
                case 1:
                    slotCount = 4;
                    break;
                case 2:
                    slotCount = 5;
                    break;
                default:
                    break;
            }
            for (int slot = 0; slot < slotCount; slot++) {
                switch (activeTab) {
                    case 0:
                        itemId = weaponSlotsHero0[slot].itemId;
                        count = weaponSlotsHero0[slot].count;
                        break;
                    case 1:
                        itemId = weaponSlotsHero1[slot].itemId;
                        count = weaponSlotsHero1[slot].count;
                        break;
                    case 2:
                        itemId = weaponSlotsHero2[slot].itemId;
                        count = weaponSlotsHero2[slot].count;
                        break;
                    default:
                        break;
                }
                if (itemId > -1) {
                    g.setClip(16, 121, screenWidth - 32, rowHeight * 3);
                    g.drawString(weaponNames[itemId], 48, 128 + row * rowHeight - 7 - scroll * rowHeight, 20);
                    g.drawString((new StringBuffer("x")).append(count).toString(), screenWidth - 16,
                            128 + row * rowHeight - 7 - scroll * rowHeight, 24);
                    row++;
                }
            }
            weaponLastIndex = row - 1;
            int visibleRows;
            if (row >= 3) {
                visibleRows = 3;
            } else {
                visibleRows = row;
            }
            for (int r = 0; r < visibleRows; r++) {
                g.setClip(16, 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 16, 18);
                // This picks frame activeTab from the icon strip: clip x 16 minus 16 * hero.
                g.drawImage(iconImages[4], 16 - (activeTab << 4), 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 20);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            if (weaponCursor > 2) {
                g.drawImage(iconImages[6], screenWidth - 16, 115, 24);
            }
            if (weaponCursor <= 2 && row > 3) {
                g.drawImage(iconImages[5], screenWidth - 16, 128 + rowHeight * 3 - 7, 24);
            }
        }
        for (int i = 1; i < screenWidth / 16 - 1; i++) {
            g.drawImage(frameTiles[4], i << 4, 128 + rowHeight * 3 - 2, 20);
        }
        if (hasItems) {
            switch (activeTab) {
                case 0:
                    itemId = weaponSlotsHero0[weaponCursor].itemId;
                    break;
                case 1:
                    itemId = weaponSlotsHero1[weaponCursor].itemId;
                    break;
                case 2:
                    itemId = weaponSlotsHero2[weaponCursor].itemId;
                    break;
                default:
                    break;
            }
            try {
                drawWrappedText(g, weaponDescriptions[itemId], 16, 128 + rowHeight * 3);
            } catch (Exception exception) {
                System.out.println((new StringBuffer("drawtxtstring=")).append(exception).toString());
            }
        }
        drawCornerIcons(g, 0);
    }

    // Swaps the selected inventory item with the one the current hero wears;
    // the item taken off goes back into the inventory.
    private void equipSelectedItem() {
        int matches = 0;
        switch (equipRow) {
            case 0:
                switch (activeTab) {
                    case 0:
                        {
                            // Saved before the overwrite below; it is the item that goes back into
                            // the list.
                            int previousId = heroStats[0][8];
                            heroStats[0][8] = weaponSlotsHero0[weaponCursor].itemId;
                            // Entries 13..15 of the hero row hold the weapon's three loaded
                            // values. They are refreshed on every swap so they always match entry
                            // 8.
                            int[] props = loadWeaponProps(heroStats[0][8]);
                            for (int k = 0; k < 3; k++) {
                                heroStats[0][k + 13] = props[k];
                            }
                            // When the last copy is used, later slots shift down one place so
                            // occupied slots stay packed from index 0. This matches the order in
                            // which the pages list them.
                            weaponSlotsHero0[weaponCursor].count--;
                            if (weaponSlotsHero0[weaponCursor].count == 0) {
                                for (int k = weaponCursor + 1; k < 5; k++) {
                                    weaponSlotsHero0[k - 1].itemId = weaponSlotsHero0[k].itemId;
                                    weaponSlotsHero0[k - 1].count = weaponSlotsHero0[k].count;
                                }
                                // The tail slot is cleared because its contents were copied one
                                // place down.
                                weaponSlotsHero0[4].itemId = -1;
                                weaponSlotsHero0[4].count = 0;
                            }
                            // Every slot already holding the old id gains a copy, and matches
                            // records that one did. Only when none matched does the old item take
                            // the first empty slot.
                            for (int k = 0; k < 5; k++) {
                                if (weaponSlotsHero0[k].itemId == previousId) {
                                    weaponSlotsHero0[k].count++;
                                    matches++;
                                }
                            }
                            // If no slot has id -1, this loop finds nothing and the old item is
                            // not stored.
                            if (matches == 0) {
                                for (int k = 0; k < 5; k++) {
                                    if (weaponSlotsHero0[k].itemId == -1) {
                                        weaponSlotsHero0[k].itemId = previousId;
                                        weaponSlotsHero0[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            // The cursor resets to 0 because the list may have shrunk or been
                            // reordered.
                            weaponCursor = 0;
                            // The description array is dropped here. Until it is loaded again,
                            // drawWeaponPage hits a null inside its try block and only prints the
                            // exception.
                            weaponDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 1:
                        {
                            int previousId = heroStats[1][8];
                            heroStats[1][8] = weaponSlotsHero1[weaponCursor].itemId;
                            int[] props = loadWeaponProps(heroStats[1][8]);
                            for (int k = 0; k < 3; k++) {
                                heroStats[1][k + 13] = props[k];
                            }
                            weaponSlotsHero1[weaponCursor].count--;
                            if (weaponSlotsHero1[weaponCursor].count == 0) {
                                // Hero 1 has four weapon slots, not five, so this loop stops at 4
                                // and slot 3 is the tail.
                                for (int k = weaponCursor + 1; k < 4; k++) {
                                    weaponSlotsHero1[k - 1].itemId = weaponSlotsHero1[k].itemId;
                                    weaponSlotsHero1[k - 1].count = weaponSlotsHero1[k].count;
                                }
                                weaponSlotsHero1[3].itemId = -1;
                                weaponSlotsHero1[3].count = 0;
                            }
                            for (int k = 0; k < 4; k++) {
                                if (weaponSlotsHero1[k].itemId == previousId) {
                                    weaponSlotsHero1[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 4; k++) {
                                    if (weaponSlotsHero1[k].itemId == -1) {
                                        weaponSlotsHero1[k].itemId = previousId;
                                        weaponSlotsHero1[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            weaponCursor = 0;
                            weaponDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 2:
                        {
                            int previousId = heroStats[2][8];
                            heroStats[2][8] = weaponSlotsHero2[weaponCursor].itemId;
                            int[] props = loadWeaponProps(heroStats[2][8]);
                            for (int k = 0; k < 3; k++) {
                                heroStats[2][k + 13] = props[k];
                            }
                            weaponSlotsHero2[weaponCursor].count--;
                            if (weaponSlotsHero2[weaponCursor].count == 0) {
                                for (int k = weaponCursor + 1; k < 5; k++) {
                                    weaponSlotsHero2[k - 1].itemId = weaponSlotsHero2[k].itemId;
                                    weaponSlotsHero2[k - 1].count = weaponSlotsHero2[k].count;
                                }
                                weaponSlotsHero2[4].itemId = -1;
                                weaponSlotsHero2[4].count = 0;
                            }
                            for (int k = 0; k < 5; k++) {
                                if (weaponSlotsHero2[k].itemId == previousId) {
                                    weaponSlotsHero2[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 5; k++) {
                                    if (weaponSlotsHero2[k].itemId == -1) {
                                        weaponSlotsHero2[k].itemId = previousId;
                                        weaponSlotsHero2[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            weaponCursor = 0;
                            weaponDescriptions = null;
                            gameState = 15;
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 1:
                switch (activeTab) {
                    case 0:
                        {
                            int previousId = heroStats[0][9];
                            // Heroes 0 and 2 draw from and return to the same armor slots, so
                            // equipping either one changes the other's list.
                            heroStats[0][9] = armorSlotsShared[armorCursor].itemId;
                            int[] props = loadArmorProps();
                            // Entry 16 of the hero row holds the armor value looked up by the new
                            // armor id.
                            heroStats[0][16] = props[heroStats[0][9]];
                            armorSlotsShared[armorCursor].count--;
                            if (armorSlotsShared[armorCursor].count == 0) {
                                for (int k = armorCursor + 1; k < 3; k++) {
                                    armorSlotsShared[k - 1].itemId = armorSlotsShared[k].itemId;
                                    armorSlotsShared[k - 1].count = armorSlotsShared[k].count;
                                }
                                armorSlotsShared[2].itemId = -1;
                                armorSlotsShared[2].count = 0;
                            }
                            for (int k = 0; k < 3; k++) {
                                if (armorSlotsShared[k].itemId == previousId) {
                                    armorSlotsShared[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 3; k++) {
                                    if (armorSlotsShared[k].itemId == -1) {
                                        armorSlotsShared[k].itemId = previousId;
                                        armorSlotsShared[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            armorCursor = 0;
                            armorDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 1:
                        {
                            int previousId = heroStats[1][9];
                            heroStats[1][9] = armorSlotsHero1[armorCursor].itemId;
                            int[] props = loadArmorProps();
                            heroStats[1][16] = props[heroStats[1][9]];
                            armorSlotsHero1[armorCursor].count--;
                            if (armorSlotsHero1[armorCursor].count == 0) {
                                for (int k = armorCursor + 1; k < 3; k++) {
                                    armorSlotsHero1[k - 1].itemId = armorSlotsHero1[k].itemId;
                                    armorSlotsHero1[k - 1].count = armorSlotsHero1[k].count;
                                }
                                armorSlotsHero1[2].itemId = -1;
                                armorSlotsHero1[2].count = 0;
                            }
                            for (int k = 0; k < 3; k++) {
                                if (armorSlotsHero1[k].itemId == previousId) {
                                    armorSlotsHero1[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 3; k++) {
                                    if (armorSlotsHero1[k].itemId == -1) {
                                        armorSlotsHero1[k].itemId = previousId;
                                        armorSlotsHero1[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            armorCursor = 0;
                            armorDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 2:
                        {
                            int previousId = heroStats[2][9];
                            heroStats[2][9] = armorSlotsShared[armorCursor].itemId;
                            int[] props = loadArmorProps();
                            heroStats[2][16] = props[heroStats[2][9]];
                            armorSlotsShared[armorCursor].count--;
                            if (armorSlotsShared[armorCursor].count == 0) {
                                for (int k = armorCursor + 1; k < 3; k++) {
                                    armorSlotsShared[k - 1].itemId = armorSlotsShared[k].itemId;
                                    armorSlotsShared[k - 1].count = armorSlotsShared[k].count;
                                }
                                armorSlotsShared[2].itemId = -1;
                                armorSlotsShared[2].count = 0;
                            }
                            for (int k = 0; k < 3; k++) {
                                if (armorSlotsShared[k].itemId == previousId) {
                                    armorSlotsShared[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 3; k++) {
                                    if (armorSlotsShared[k].itemId == -1) {
                                        armorSlotsShared[k].itemId = previousId;
                                        armorSlotsShared[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            armorCursor = 0;
                            armorDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Reads "/wupin/weapon_prop<id>.txt", so every weapon id needs its own file. The first three
     * entries must parse as integers, or parseInt throws; fewer than three entries throws an index
     * error.
     */
    private int[] loadWeaponProps(int weaponId) {
        int[] props = new int[3];
        String text = ResourceLoader.instance.loadText((new StringBuffer("/wupin/weapon_prop")).append(weaponId).append(".txt").toString());
        String[] parts = splitLines(canvasGraphics, text, 0, 0, 50);
        for (int k = 0; k < 3; k++) {
            props[k] = Integer.parseInt(parts[k]);
        }
        return props;
    }

    /**
     * All six armor values come from one file and are indexed by armor id, so equipped armor ids
     * must stay within 0..5.
     */
    private int[] loadArmorProps() {
        int[] props = new int[6];
        String text = ResourceLoader.instance.loadText("/wupin/armor_prop.txt");
        String[] parts = splitLines(canvasGraphics, text, 0, 0, 50);
        for (int k = 0; k < 6; k++) {
            props[k] = Integer.parseInt(parts[k]);
        }
        return props;
    }

    /**
     * Entries are indexed by armor id, so their order must follow the armor ids.
     */
    private void loadArmorDescriptions() {
        String text = ResourceLoader.instance.loadText("/wupin/yijia.txt");
        armorDescriptions = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    private void loadWeaponDescriptions() {
        String text = ResourceLoader.instance.loadText("/wupin/wuqi.txt");
        weaponDescriptions = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    /**
     * Entries are indexed by weapon id, both for the worn weapon and for listed slots.
     */
    private void loadWeaponNames() {
        String text = ResourceLoader.instance.loadText("/wupin/wuqi_name.txt");
        weaponNames = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    private void loadArmorNames() {
        String text = ResourceLoader.instance.loadText("/wupin/yijia_name.txt");
        armorNames = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    private void drawBattleBackground(Graphics graphics) {
		for (int i = 0; i < 2; i++) {
			for (int col = 0; col < screenWidth / 32 + 1; col++) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT. Elsewhere 17 is TOP | HCENTER and 24
				// is TOP | RIGHT.
				graphics.drawImage(iconImages[0], col << 5, i << 5, 20);
			}
		}
		graphics.drawImage(frameTiles[0], 0, 48, 20);
		graphics.drawImage(frameTiles[1], screenWidth - 16, 48, 20);
		graphics.drawImage(frameTiles[2], 0, screenHeight - 16, 20);
		graphics.drawImage(frameTiles[3], screenWidth - 16, screenHeight - 16, 20);
		for (int i = 1; i < screenWidth / 16 - 1; i++) {
			graphics.drawImage(frameTiles[4], i << 4, 48, 20);
		}
		for (int i = 1; i < screenWidth / 16 - 1; i++) {
			graphics.drawImage(frameTiles[5], i << 4, screenHeight - 16, 20);
		}
		// The frame's top edge sits at y = 48 (row 3), so the side edges and interior start at row
		// 4.
		for (int i = 4; i < screenHeight / 16 - 1; i++) {
			graphics.drawImage(frameTiles[6], 0, i << 4, 20);
		}
		for (int i = 4; i < screenHeight / 16 - 1; i++) {
			graphics.drawImage(frameTiles[7], screenWidth - 16, i << 4, 20);
		}
		for (int i = 4; i < screenHeight / 16 - 1; i++) {
			for (int col = 1; col < screenWidth / 16 - 1; col++) {
				graphics.drawImage(frameTiles[8], col << 4, i << 4, 20);
			}
		}
		graphics.drawImage(frameTiles[0], this.activeTab * 80, 0, 20);
		graphics.drawImage(frameTiles[1], 64 + (this.activeTab * 80), 0, 20);
		for (int i = 0; i < 5; i++) {
			graphics.drawImage(frameTiles[8], (i << 4) + (this.activeTab * 80), 48, 20);
		}
		for (int i = 1; i < 4; i++) {
			graphics.drawImage(frameTiles[4], (i << 4) + (this.activeTab * 80), 0, 20);
		}
		int leftEnd = 3;
		int rightEnd = 3;
		// Tab 0 draws its left edge and tab 2 its right edge one row lower (rows 1 to 3). The
		// other edges stop at row 2.
		if (this.activeTab == 0) {
			leftEnd = 4;
			rightEnd = 3;
		} else if (this.activeTab == 2) {
			leftEnd = 3;
			rightEnd = 4;
		}
		for (int row = 1; row < leftEnd; row++) {
			graphics.drawImage(frameTiles[6], this.activeTab * 80, row << 4, 20);
		}
		for (int row = 1; row < rightEnd; row++) {
			graphics.drawImage(frameTiles[7], 64 + (this.activeTab * 80), row << 4, 20);
		}
		for (int member = 0; member < this.partySize; member++) {
			graphics.drawImage(iconImages[1], (member * 80) + 16, 4, 20);
			graphics.setClip(23 + (member * 80), 10, 32, 35);
			// Each member shows one 32-pixel frame of the strip in its own 80-pixel column. For
			// example, member = 1 clips at x = 103 and draws the strip at x = 71, exposing strip
			// pixels 32 to 63.
			graphics.drawImage(iconImages[7], 23 - (member << 5) + member * 80, 10, 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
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
		int hedaxiaPos = 0;
		String hedaxiaText = ResourceLoader.instance.loadText("/man/hedaxia_team.txt");
		String[] hedaxiaLines = splitLines(this.canvasGraphics, hedaxiaText, 0, 0, 20);
		// Each team file must give at least 17 lines, each a decimal integer. Fewer lines throw
		// ArrayIndexOutOfBoundsException and other text throws NumberFormatException. Index 17 is
		// never read from the file and stays 0.
		for (int i = 0; i < 17; i++) {
			int[] heroRow = heroStats[0];
			int lineIdx = hedaxiaPos;
			hedaxiaPos++;
			heroRow[i] = Integer.parseInt(hedaxiaLines[lineIdx]);
		}
		int caihuayingPos = 0;
		String caihuayingText = ResourceLoader.instance.loadText("/man/caihuaying_team.txt");
		String[] caihuayingLines = splitLines(this.canvasGraphics, caihuayingText, 0, 0, 20);
		for (int i = 0; i < 17; i++) {
			int[] heroRow = heroStats[1];
			int lineIdx = caihuayingPos;
			caihuayingPos++;
			heroRow[i] = Integer.parseInt(caihuayingLines[lineIdx]);
		}
		int huangdadanPos = 0;
		String huangdadanText = ResourceLoader.instance.loadText("/man/huangdadan_team.txt");
		String[] huangdadanLines = splitLines(this.canvasGraphics, huangdadanText, 0, 0, 20);
		for (int i = 0; i < 17; i++) {
			int[] heroRow = heroStats[2];
			int statIdx = i;
			int lineIdx = huangdadanPos;
			huangdadanPos++;
			heroRow[statIdx] = Integer.parseInt(huangdadanLines[lineIdx]);
		}
		// The second hero starts 5 steps ahead and the third 10. Each step raises index 7 before
		// initLevelStats runs, then rescales index 12 through addThirtyPercent.
		for (int i = 0; i < 5; i++) {
			int[] heroRow = heroStats[1];
			heroRow[7] = heroRow[7] + 1;
			initLevelStats(1);
			heroStats[1][12] = addThirtyPercent(heroStats[1][12]);
		}
		for (int i = 0; i < 10; i++) {
			int[] heroRow = heroStats[2];
			heroRow[7] = heroRow[7] + 1;
			initLevelStats(2);
			heroStats[2][12] = addThirtyPercent(heroStats[2][12]);
		}
		this.gold = 50;
	}

    private void initSlots() {
		this.weaponSlotsHero0 = new Selection[5];
		this.weaponSlotsHero1 = new Selection[4];
		this.weaponSlotsHero2 = new Selection[5];
		for (int i = 0; i < 4; i++) {
			this.weaponSlotsHero1[i] = new Selection();
		}
		for (int i = 0; i < 5; i++) {
			this.weaponSlotsHero0[i] = new Selection();
			this.weaponSlotsHero2[i] = new Selection();
		}
		this.armorSlotsShared = new Selection[3];
		this.armorSlotsHero1 = new Selection[3];
		for (int i = 0; i < 3; i++) {
			this.armorSlotsShared[i] = new Selection();
			this.armorSlotsHero1[i] = new Selection();
		}
	}

    /**
	 * Requires initInventory to have filled inventorySlots. True when any single slot holds item itemId with
	 * at least minCount units; counts in separate slots are not added.
	 */
	private boolean hasItem(int itemId, int minCount) {
		for (int slot = 0; slot < this.inventorySlots.length; slot++) {
			if (this.inventorySlots[slot].itemId == itemId && this.inventorySlots[slot].count >= minCount) {
				return true;
			}
		}
		return false;
	}

    private void loadItemDescs() {
		String text = ResourceLoader.instance.loadText("/wupin/items.txt");
		this.itemDescriptions = splitLines(this.canvasGraphics, text, 0, 0, 100);
	}

    private void loadItemNames() {
		String text = ResourceLoader.instance.loadText("/wupin/items_name.txt");
		this.itemNames = splitLines(this.canvasGraphics, text, 0, 0, 100);
	}

    private void initInventory() {
		// An itemId of -1 marks an empty slot. The first three slots hold the starting items.
		this.inventorySlots = new Selection[41];
		for (int i = 0; i < this.inventorySlots.length; i++) {
			this.inventorySlots[i] = new Selection();
		}
		for (int i = 0; i < this.inventorySlots.length; i++) {
			this.inventorySlots[i].itemId = -1;
			this.inventorySlots[i].count = 0;
		}
		this.inventorySlots[0].itemId = 0;
		this.inventorySlots[0].count = 5;
		this.inventorySlots[1].itemId = 3;
		this.inventorySlots[1].count = 5;
		this.inventorySlots[2].itemId = 15;
		this.inventorySlots[2].count = 1;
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
		graphics.drawString("物品", screenWidth / 2, 5, 17);
		for (int i = 1; i < screenWidth / 16 - 1; i++) {
			graphics.drawImage(this.frameTiles[4], i << 4, 5 + this.lineHeight, 20);
		}
		int row = 0;
		int rowHeight;
		// Row height is lineHeight, but never less than the 18-pixel icon. (rowHeight - 18) / 2 then
		// centres the icon and highlight in a taller row.
		if (this.lineHeight > 18) {
			rowHeight = this.lineHeight;
		} else {
			rowHeight = 18;
		}
		graphics.setColor(44, 44, 44);
		this.hasItems = false;
		for (int slot = 0; slot < this.inventorySlots.length; slot++) {
			if (this.inventorySlots[slot].itemId > -1 && this.inventorySlots[slot].count > 0) {
				this.hasItems = true;
				break;
			}
		}
		if (this.hasItems) {
			int scroll;
			// At most five rows are visible. Past row 4 the list scrolls so the selection stays on
			// the bottom row. For example, itemCursor 7 gives offset 3, showing rows 3 to 7.
			if (this.itemCursor > 4) {
				scroll = this.itemCursor - 4;
			} else {
				scroll = 0;
			}
			graphics.fillRect(16, 5 + this.lineHeight + 8 + this.itemCursor * rowHeight - (rowHeight - 18) / 2 - scroll * rowHeight, screenWidth - 32, rowHeight);
			graphics.setColor(255, 255, 255);
			for (int slot = 0; slot < this.inventorySlots.length; slot++) {
				if (this.inventorySlots[slot].itemId > -1) {
					// icon column in the item icon strip, chosen by item id range
					int iconIndex;
					if (this.inventorySlots[slot].itemId < 17) {
						iconIndex = 5;
					} else if (this.inventorySlots[slot].itemId < 33) {
						iconIndex = 6;
					} else if (this.inventorySlots[slot].itemId < 35) {
						iconIndex = 0;
					} else if (this.inventorySlots[slot].itemId < 37) {
						iconIndex = 1;
					} else if (this.inventorySlots[slot].itemId < 39) {
						iconIndex = 2;
					} else {
						iconIndex = 3;
					}
					if (row * rowHeight - scroll * rowHeight >= 0 && row * rowHeight - scroll * rowHeight < rowHeight * 5) {
						graphics.setClip(16, 5 + this.lineHeight + 8 + ((rowHeight - 18) / 2) + (row * rowHeight) - (scroll * rowHeight), 16, 18);
						// The 16-pixel clip shows one column of the icon strip. Shifting the strip
						// left by iconIndex * 16 brings that column under the clip.
						graphics.drawImage(this.iconImages[4], 16 - (iconIndex << 4), 5 + this.lineHeight + 8 + ((rowHeight - 18) / 2) + (row * rowHeight) - (scroll * rowHeight), 20);
						graphics.setClip(16, 5 + this.lineHeight + 8, screenWidth - 32, rowHeight * 5);
						graphics.drawString(this.itemNames[this.inventorySlots[slot].itemId], 48, 5 + this.lineHeight + 8 + (row * rowHeight) - (scroll * rowHeight), 20);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawString(new StringBuffer("x").append(this.inventorySlots[slot].count).toString(), screenWidth - 16, 5 + this.lineHeight + 8 + (row * rowHeight) - (scroll * rowHeight), 24);
					}
					// row counts every slot with an item id, so it is the list position. lastIndex
					// ends as the position of the last listed item.
					row++;
				}
			}
			this.lastIndex = row - 1;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (this.itemCursor > 4) {
				graphics.drawImage(this.iconImages[6], screenWidth - 16, 5 + this.lineHeight + 3, 24);
			}
			// The down arrow appears only when the list is longer than five rows and the selection
			// is not on the last item.
			if (this.itemCursor < row - 1 && row > 5) {
				graphics.drawImage(this.iconImages[5], screenWidth - 16, 5 + this.lineHeight + (rowHeight * 5) + 16 - 8, 24);
			}
		}
		for (int i = 1; i < screenWidth / 16 - 1; i++) {
			graphics.drawImage(this.frameTiles[4], i << 4, 5 + this.lineHeight + 8 + (rowHeight * 5) + 5, 20);
		}
		if (this.hasItems) {
			try {
				// The description is looked up by slot index itemCursor, not by list position.
				// It matches the highlighted row only while the occupied slots are packed at the
				// start of inventorySlots. Any lookup error is caught and printed, so the menu still
				// draws.
				drawWrappedText(graphics, this.itemDescriptions[this.inventorySlots[this.itemCursor].itemId], 16, 5 + this.lineHeight + 8 + (rowHeight * 5) + 5 + 5);
			} catch (Exception e) {
				System.out.println(new StringBuffer("drawtxtstring=").append(e).toString());
			}
		}
		if (this.itemTargetSelecting) {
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
				graphics.drawString("无法使用", (screenWidth / 2) + (2 * this.charWidth) - 7 - (4 * this.charWidth), (screenHeight / 2) + 3 + ((22 - this.lineHeight) / 2), 20);
				break;
			case 2:
				drawScrollBar(graphics);
				graphics.drawString("没有效果", (screenWidth / 2) + (2 * this.charWidth) - 7 - (4 * this.charWidth), (screenHeight / 2) + 3 + ((22 - this.lineHeight) / 2), 20);
				break;
			default:
				break;
		}
		drawCornerIcons(graphics, 0);
	}

    private void drawBattleHud(Graphics graphics, int highlightRow) {
		for (int col = 0; col < 5; col++) {
			graphics.drawImage(this.frameTiles[4], (screenWidth / 2) - 35 + (col << 4), (screenHeight / 2) - 30 - 16, 20);
			graphics.drawImage(this.frameTiles[5], (screenWidth / 2) - 35 + (col << 4), (screenHeight / 2) + 30, 20);
		}
		for (int row = 0; row < 4; row++) {
			graphics.drawImage(this.frameTiles[6], (screenWidth / 2) - 35 - 16, (screenHeight / 2) - 30 + (row << 4), 20);
			graphics.drawImage(this.frameTiles[7], (screenWidth / 2) + 34, (screenHeight / 2) - 30 + (row << 4), 20);
		}
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 5; col++) {
				graphics.drawImage(this.frameTiles[8], ((screenWidth / 2) - 35) + (col << 4), ((screenHeight / 2) - 30) + (row << 4), 20);
			}
		}
		graphics.drawImage(this.frameTiles[0], ((screenWidth / 2) - 35) - 16, ((screenHeight / 2) - 30) - 16, 20);
		graphics.drawImage(this.frameTiles[1], (screenWidth / 2) + 34, ((screenHeight / 2) - 30) - 16, 20);
		graphics.drawImage(this.frameTiles[2], ((screenWidth / 2) - 35) - 16, (screenHeight / 2) + 30, 20);
		graphics.drawImage(this.frameTiles[3], (screenWidth / 2) + 34, (screenHeight / 2) + 30, 20);
		// Packed 0xRRGGBB colour for the highlighted row. A target of -1 draws no highlight.
		graphics.setColor(5318656);
		if (highlightRow > -1) {
			graphics.fillRect(((screenWidth / 2) - 35) - 13, ((screenHeight / 2) - 30) + (highlightRow * 20), 95, 20);
		}
		// partySize is used as the number of party rows, 20 pixels apart. Rows 2 and 3 get bars
		// only when partySize reaches 2 and 3.
		for (int member = 0; member < this.partySize; member++) {
			graphics.drawImage(this.panelImages[0], (screenWidth / 2) - 35, ((screenHeight / 2) - 30) + (member * 20), 20);
			graphics.setClip(((screenWidth / 2) - 35) + 1, (((screenHeight / 2) - 30) + (member * 20)) + 1, 16, 17);
			graphics.drawImage(this.panelImages[3], ((screenWidth / 2) - 35) + 1 - (member << 4), (((screenHeight / 2) - 30) + (member * 20)) + 1, 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
		// Bar length is current over maximum scaled to 48 pixels, with a ×1000 fixed-point step.
		// For example, 30 of 120 gives 30000*48/120 = 12000, then /1000 = 12 pixels. Index 10 must
		// be nonzero, and the current value must stay below 44740 or the product overflows int.
		for (int px = 0; px < (((heroStats[0][0] * 1000) * 48) / heroStats[0][10]) / 1000; px++) {
			graphics.drawImage(this.panelImages[1], ((screenWidth / 2) - 35) + 19 + px, ((screenHeight / 2) - 30) + 3, 20);
		}
		// Same 48-pixel scale for index 1 against index 11, drawn 8 pixels lower. Index 11 must be
		// nonzero.
		for (int px = 0; px < (((heroStats[0][1] * 1000) * 48) / heroStats[0][11]) / 1000; px++) {
			graphics.drawImage(this.panelImages[2], ((screenWidth / 2) - 35) + 19 + px, ((screenHeight / 2) - 30) + 11, 20);
		}
		if (this.partySize >= 2) {
			for (int px = 0; px < (((heroStats[1][0] * 1000) * 48) / heroStats[1][10]) / 1000; px++) {
				graphics.drawImage(this.panelImages[1], ((screenWidth / 2) - 35) + 19 + px, (((screenHeight / 2) - 30) + 20) + 3, 20);
			}
			for (int px = 0; px < (((heroStats[1][1] * 1000) * 48) / heroStats[1][11]) / 1000; px++) {
				graphics.drawImage(this.panelImages[2], ((screenWidth / 2) - 35) + 19 + px, (((screenHeight / 2) - 30) + 20) + 11, 20);
			}
		}
		if (this.partySize == 3) {
			for (int px = 0; px < (((heroStats[2][0] * 1000) * 48) / heroStats[2][10]) / 1000; px++) {
				graphics.drawImage(this.panelImages[1], ((screenWidth / 2) - 35) + 19 + px, (((screenHeight / 2) - 30) + 40) + 3, 20);
			}
			for (int px = 0; px < (((heroStats[2][1] * 1000) * 48) / heroStats[2][11]) / 1000; px++) {
				graphics.drawImage(this.panelImages[2], ((screenWidth / 2) - 35) + 19 + px, (((screenHeight / 2) - 30) + 40) + 11, 20);
			}
		}
	}

    public final void drawBackground(Graphics g)
	{
		int row;
		for( row = 0; row < (screenHeight / 16) + 1; row++)
			for( int col = 0; col < (screenWidth / 16) + 1; col++)
			{
				g.drawImage(frameTiles[8], col * 16, row * 16, 20);
			}

		for( int i = 1; i < screenHeight / 16; i++)
        {
			g.drawImage(frameTiles[6], 0, i * 16, 20);
			g.drawImage(frameTiles[7], screenWidth - 16, i * 16, 20);
        }
		for( int j = 1; j < screenWidth / 16; j++)
        {
			g.drawImage(frameTiles[4], j * 16, 0, 20);
			g.drawImage(frameTiles[5], j * 16, screenHeight - 16, 20);
        }

		// Corners are drawn last so they cover the ends of the edge runs. The edge runs cover the
		// filled interior.
		g.drawImage(frameTiles[0], 0, 0, 20);
		g.drawImage(frameTiles[1], screenWidth - 16, 0, 20);
		g.drawImage(frameTiles[2], 0, screenHeight - 16, 20);
		g.drawImage(frameTiles[3], screenWidth - 16, screenHeight - 16, 20);
	}

    private void loadMagicDescs() {
		String text = ResourceLoader.instance.loadText("/magic/magic.txt");
		this.magicDescs = splitLines(this.canvasGraphics, text, 0, 0, 100);
	}

    private void loadMagicNames() {
		String text = ResourceLoader.instance.loadText("/magic/magic_name.txt");
		this.magicNames = splitLines(this.canvasGraphics, text, 0, 0, 100);
	}

    private void initSkills() {
		this.skillSlotsHero0 = new Skills[7];
		this.skillSlotsHero1 = new Skills[6];
		this.skillSlotsHero2 = new Skills[5];
		for (int i = 0; i < 7; i++) {
			this.skillSlotsHero0[i] = new Skills(this);
			// skillId -1 marks an unused slot. Each group then gets one starting skill.
			this.skillSlotsHero0[i].skillId = -1;
			this.skillSlotsHero0[i].level = 0;
			this.skillSlotsHero0[i].exp = 0;
			this.skillSlotsHero0[i].expToNext = 10;
		}
		this.skillSlotsHero0[0].skillId = 0;
		// category is derived from skillId, so it must be recomputed whenever skillId changes.
		this.skillSlotsHero0[0].category = getSkillCategory(this.skillSlotsHero0[0].skillId);
		for (int i = 0; i < 6; i++) {
			this.skillSlotsHero1[i] = new Skills(this);
			this.skillSlotsHero1[i].skillId = -1;
			this.skillSlotsHero1[i].level = 0;
			this.skillSlotsHero1[i].exp = 0;
			this.skillSlotsHero1[i].expToNext = 10;
		}
		this.skillSlotsHero1[0].skillId = 7;
		this.skillSlotsHero1[0].category = getSkillCategory(this.skillSlotsHero1[0].skillId);
		for (int i = 0; i < 5; i++) {
			this.skillSlotsHero2[i] = new Skills(this);
			this.skillSlotsHero2[i].skillId = -1;
			this.skillSlotsHero2[i].level = 0;
			this.skillSlotsHero2[i].exp = 0;
			this.skillSlotsHero2[i].expToNext = 10;
		}
		this.skillSlotsHero2[0].skillId = 13;
		this.skillSlotsHero2[0].category = getSkillCategory(this.skillSlotsHero2[0].skillId);
	}

    /**
	 * Maps a skill id to a category from 0 to 4. Ids outside 0 to 17 fall through and give 0.
	 */
	private static int getSkillCategory(int skillId) {
		int category = 0;
		switch (skillId) {
			case 0:
				category = 2;
				break;
			case 1:
				category = 1;
				break;
			case 2:
				category = 3;
				break;
			case 3:
				category = 4;
				break;
			case 4:
				category = 2;
				break;
			case 5:
				category = 3;
				break;
			case 6:
				category = 4;
				break;
			case 7:
				category = 0;
				break;
			case 8:
				category = 0;
				break;
			case 9:
				category = 0;
				break;
			case 10:
				category = 4;
				break;
			case 11:
				category = 4;
				break;
			case 12:
				category = 0;
				break;
			case 13:
				category = 3;
				break;
			case 14:
				category = 2;
				break;
			case 15:
				category = 3;
				break;
			case 16:
				category = 4;
				break;
			case 17:
				category = 0;
				break;
		}
		return category;
	}

    /**
     * Draws the spell list of the party member in activeTab, the selected spell's description, the
     * target HUD while skillTargetSelecting is set, and any pending message. Tabs 0, 1 and 2 have 7, 6 and 5
     * slots, and slots whose target is -1 are skipped.
     */
    private void drawItemPanel(Graphics g) {
        this.drawBattleBackground(g);
        g.setColor(255, 255, 255);
        g.drawString("法术", screenWidth / 2, 73, 17);

        for (int i = 1; i < screenWidth / 16 - 1; ++i) {
            g.drawImage(this.frameTiles[4], i << 4, 5 + this.lineHeight + 68, 20);
        }

        int row = 0;
        // Rows are never shorter than 18 pixels, even when lineHeight is smaller.
        int rowHeight = this.lineHeight > 18 ? this.lineHeight : 18;
        g.setColor(44, 44, 44);
        int scroll = 0;
        // Five rows are visible, and once the cursor passes row 4 the list scrolls by the
        // overshoot. Example: skillCursor 6 gives scroll 2, so the highlight sits in the fifth
        // visible row.
        if (this.skillCursor > 4) {
            scroll += this.skillCursor - 4;
        }

        // The highlight is placed by skillCursor, while text rows are placed by the count of
        // filled slots, and the description reads the slot at skillCursor. These agree while
        // filled slots come before empty ones. The (rowHeight - 18) / 2 term lifts the bar, for
        // example by 2 pixels for 22-pixel rows.
        g.fillRect(3, 5 + this.lineHeight + 8 + this.skillCursor * rowHeight - (rowHeight - 18) / 2 - scroll * rowHeight + 68, screenWidth - 6, rowHeight);
        g.setColor(255, 255, 255);

        int slotCount = 0;
        int id = 0;
        int level = 0;
        int exp = 0;
        int maxExp = 0;

        switch (this.activeTab) {
            case 0:
                slotCount = 7;
                break;
            case 1:
                slotCount = 6;
                break;
            case 2:
                slotCount = 5;
                break;
        }

        for (int i = 0; i < slotCount; ++i) {
            switch (this.activeTab) {
                case 0:
                    id = skillSlotsHero0[i].skillId;
                    level = skillSlotsHero0[i].level;
                    exp = skillSlotsHero0[i].exp;
                    maxExp = skillSlotsHero0[i].expToNext;
                    break;
                case 1:
                    id = skillSlotsHero1[i].skillId;
                    level = skillSlotsHero1[i].level;
                    exp = skillSlotsHero1[i].exp;
                    maxExp = skillSlotsHero1[i].expToNext;
                    break;
                case 2:
                    id = skillSlotsHero2[i].skillId;
                    level = skillSlotsHero2[i].level;
                    exp = skillSlotsHero2[i].exp;
                    maxExp = skillSlotsHero2[i].expToNext;
            }

            if (id > -1) {
                // only the five rows inside the scrolled window are drawn
                if (row * rowHeight - scroll * rowHeight >= 0 && row * rowHeight - scroll * rowHeight < rowHeight * 5) {
                    // The clip keeps names inside the five-row window and out of the right-hand 32
                    // pixels. It is reset before level and experience are drawn, with experience
                    // right-aligned at screenWidth - 3.
                    g.setClip(3, 5 + this.lineHeight + 8 + 68, screenWidth - 32, rowHeight * 5);
                    g.drawString(this.magicNames[id], 3, 5 + this.lineHeight + 8 + row * rowHeight - scroll * rowHeight + 68, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawString("等级" + level, 3 + 4 * this.charWidth + 5, 5 + this.lineHeight + 8 + row * rowHeight - scroll * rowHeight + 68, 20);
                    g.drawString("经验" + exp + "/" + maxExp, screenWidth - 3, 5 + this.lineHeight + 8 + row * rowHeight - scroll * rowHeight + 68, 24);
                }

                ++row;
            }
        }

        // Becomes -1 when no slot is filled.
        this.skillLastIndex = row - 1;

        g.setClip(0, 0, screenWidth, screenHeight);
        // The up arrow shows while the list is scrolled. The down arrow shows while rows remain
        // below the cursor and more than five exist.
        if (this.skillCursor > 4) {
            g.drawImage(this.iconImages[6], screenWidth - 16, 5 + this.lineHeight + 3 + 68, 24);
        }

        if (this.skillCursor < this.skillLastIndex && row > 5) {
            g.drawImage(this.iconImages[5], screenWidth - 16, 5 + this.lineHeight + rowHeight * 5 + 16 - 8 + 68, 24);
        }

        for (int i = 1; i < screenWidth / 16 - 1; ++i) {
            g.drawImage(this.frameTiles[4], i << 4, 5 + this.lineHeight + 8 + rowHeight * 5 + 5 + 68, 20);
        }

        switch (this.activeTab) {
            case 0:
                id = skillSlotsHero0[this.skillCursor].skillId;
                level = skillSlotsHero0[this.skillCursor].level;
                break;
            case 1:
                id = skillSlotsHero1[this.skillCursor].skillId;
                level = skillSlotsHero1[this.skillCursor].level;
                break;
            case 2:
                id = skillSlotsHero2[this.skillCursor].skillId;
                level = skillSlotsHero2[this.skillCursor].level;
        }

        // An empty selected slot leaves id at -1, so the description lookup throws. The exception
        // is only printed, and the rest of the panel still draws. The text is the description,
        // group label, damage, cost label and cost.
        try {
            drawWrappedText(g, new StringBuffer(String.valueOf(this.magicDescs[id])).append(Skills.getGroupLabel(id)).append(this.calculator.getDamage(id, level)).append(",").append(Skills.costLabel).append(this.calculator.getCost(id, level)).append("。").toString(), 16, 5 + this.lineHeight + 8 + rowHeight * 5 + 5 + 5 + 68);
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawtxtstring=").append(e).toString());
        }

        if (this.skillTargetSelecting) {
            // Spell 8 heals the whole party in castSpell, so the HUD gets -1 and no single member is
            // marked.
            if (id == 8) {
                this.drawBattleHud(g, -1);
            } else {
                this.drawBattleHud(g, this.skillTarget);
            }
        }

        // castSpell starts the timer at 1, and the message clears itself once the timer passes 20.
        if (this.messageTimer > 0) {
            ++this.messageTimer;
            if (this.messageTimer > 20) {
                this.messageTimer = 0;
                this.messageType = 0;
            }
        }

        switch (this.messageType) {
            case 1:
                this.drawScrollBar(g);
                // The x works out to screenWidth / 2 - 2 * charWidth - 7. With screenWidth 240 and
                // charWidth 12, the four-character text starts at 89.
                g.drawString("无法使用", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
                break;
            case 2:
                this.drawScrollBar(g);
                g.drawString("没有效果", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
                break;
            case 3:
                this.drawScrollBar(g);
                g.drawString("技力不足", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
        }

        this.drawCornerIcons(g, 0);
    }

    /**
     * After this, drawItemPanel cannot run until magicNames and magicDescs are assigned again.
     */
    private void releaseResources() {
        this.magicDescs = null;
        this.magicNames = null;
        this.panelImages = null;
    }

    /**
     * At stage 1, only a refusal is acted on: it raises the cannot-use message, and an accepted
     * spell changes nothing here. At stage 2, a tab 1 spell is cast on the member at skillTarget, or on
     * everyone for spell 8.
     */
    private void castSpell(int stage) {
        if (stage == 1) {
            // A member whose column 0 is 0 cannot cast. Otherwise tabs 0 and 2 refuse every spell,
            // and tab 1 refuses spells above 9.
            if (heroStats[this.activeTab][0] == 0) {
                this.messageTimer = 1;
                this.messageType = 1;
            } else {
                switch (this.activeTab) {
                    case 0:
                        this.messageTimer = 1;
                        this.messageType = 1;
                        break;
                    case 1:
                        if (skillSlotsHero1[this.skillCursor].skillId > 9) {
                            this.messageTimer = 1;
                            this.messageType = 1;
                        }
                        break;
                    case 2:
                        this.messageTimer = 1;
                        this.messageType = 1;
                }
            }
        } else if (stage == 2) {
            switch (this.activeTab) {
                case 1:
                    // Only tab 1's spells 7, 8 and 9 act here. The cost is always taken from
                    // heroStats[1][1], and after healing, column 10 caps column 0. Every success
                    // calls addExperience with the slot index and the spell id.
                    switch (skillSlotsHero1[this.skillCursor].skillId) {
                        case 7:
                            // Spell 7 needs a target whose column 0 is non-zero. A target at 0
                            // falls through to the no-effect message below.
                            if (heroStats[this.skillTarget][0] != 0) {
                                if (heroStats[1][1] >= this.calculator.getCost(skillSlotsHero1[this.skillCursor].skillId, skillSlotsHero1[this.skillCursor].level)) {
                                    // Example: cost 10 against 25 leaves 15; healing 300 on a
                                    // target at 200 of 250 is capped at 250.
                                    heroStats[1][1] -= this.calculator.getCost(skillSlotsHero1[this.skillCursor].skillId, skillSlotsHero1[this.skillCursor].level);
                                    heroStats[this.skillTarget][0] += this.calculator.getDamage(7, skillSlotsHero1[this.skillCursor].level);
                                    if (heroStats[this.skillTarget][0] > heroStats[this.skillTarget][10]) {
                                        heroStats[this.skillTarget][0] = heroStats[this.skillTarget][10];
                                    }

                                    this.calculator.addExperience(this.skillCursor, 7);
                                } else {
                                    this.messageTimer = 1;
                                    this.messageType = 3;
                                }
                                return;
                            }
                            break;
                        case 8:
                            // Spell 8 heals every member whose column 0 is non-zero and skips
                            // those at 0. Unlike 7 and 9, a shortfall in heroStats[1][1] returns
                            // without any message.
                            if (heroStats[1][1] >= this.calculator.getCost(skillSlotsHero1[this.skillCursor].skillId, skillSlotsHero1[this.skillCursor].level)) {
                                heroStats[1][1] -= this.calculator.getCost(skillSlotsHero1[this.skillCursor].skillId, skillSlotsHero1[this.skillCursor].level);
                                int member = 0;

                                while (member < 3) {
                                    if (heroStats[member][0] != 0) {
                                        heroStats[member][0] += this.calculator.getDamage(8, skillSlotsHero1[this.skillCursor].level);
                                        if (heroStats[member][0] > heroStats[member][10]) {
                                            heroStats[member][0] = heroStats[member][10];
                                        }
                                    }

                                    ++member;
                                }

                                this.calculator.addExperience(this.skillCursor, 8);
                            }
                            return;
                        case 9:
                            // Spell 9 works the other way round from 7: it applies only to a
                            // target at 0, and a target above 0 gets the no-effect message.
                            if (heroStats[this.skillTarget][0] == 0) {
                                if (heroStats[1][1] >= this.calculator.getCost(skillSlotsHero1[this.skillCursor].skillId, skillSlotsHero1[this.skillCursor].level)) {
                                    heroStats[1][1] -= this.calculator.getCost(skillSlotsHero1[this.skillCursor].skillId, skillSlotsHero1[this.skillCursor].level);
                                    heroStats[this.skillTarget][0] += this.calculator.getDamage(9, skillSlotsHero1[this.skillCursor].level);
                                    if (heroStats[this.skillTarget][0] > heroStats[this.skillTarget][10]) {
                                        heroStats[this.skillTarget][0] = heroStats[this.skillTarget][10];
                                    }

                                    this.calculator.addExperience(this.skillCursor, 9);
                                } else {
                                    this.messageTimer = 1;
                                    this.messageType = 3;
                                }
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    // the target's state does not fit the spell
                    this.messageTimer = 1;
                    this.messageType = 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the quest log from 16-pixel tiles: images 0 to 3 are corners, 4 and 5 the top and
     * bottom edges, 6 and 7 the left and right edges, and 8 the fill. showSideTasks picks which of
     * the two tab frames is drawn.
     */
    private void drawQuestScreen(Graphics g) {
        for (int y = 0; y < 2; ++y) {
            for (int x = 0; x < screenWidth / 32 + 1; ++x) {
                g.drawImage(this.iconImages[0], x << 5, y << 5, 20);
            }
        }

        g.drawImage(this.frameTiles[0], 0, 48, 20);
        g.drawImage(this.frameTiles[1], screenWidth - 16, 48, 20);
        g.drawImage(this.frameTiles[2], 0, screenHeight - 16, 20);
        g.drawImage(this.frameTiles[3], screenWidth - 16, screenHeight - 16, 20);

        for (int x = 1; x < screenWidth / 16 - 1; ++x) {
            g.drawImage(this.frameTiles[4], x << 4, 48, 20);
        }

        for (int x = 1; x < screenWidth / 16 - 1; ++x) {
            g.drawImage(this.frameTiles[5], x << 4, screenHeight - 16, 20);
        }

        for (int y = 4; y < screenHeight / 16 - 1; ++y) {
            g.drawImage(this.frameTiles[6], 0, y << 4, 20);
        }

        for (int y = 4; y < screenHeight / 16 - 1; ++y) {
            g.drawImage(this.frameTiles[7], screenWidth - 16, y << 4, 20);
        }

        for (int y = 4; y < screenHeight / 16 - 1; ++y) {
            for (int x = 1; x < screenWidth / 16 - 1; ++x) {
                g.drawImage(this.frameTiles[8], x << 4, y << 4, 20);
            }
        }

        g.setColor(255, 255, 255);
        if (!this.showSideTasks) {
            for (int x = 0; x < 6; ++x) {
                g.drawImage(this.frameTiles[4], 16 + (x << 4), 0, 20);
            }

            for (int y = 0; y < 3; ++y) {
                for (int x = 0; x < 6; ++x) {
                    g.drawImage(this.frameTiles[8], 16 + (x << 4), 16 + (y << 4), 20);
                }
            }

            g.drawImage(this.frameTiles[0], 0, 0, 20);
            g.drawImage(this.frameTiles[1], 112, 0, 24);

            for (int y = 0; y < 3; ++y) {
                g.drawImage(this.frameTiles[6], 0, (y << 4) + 16, 20);
            }

            for (int y = 0; y < 2; ++y) {
                g.drawImage(this.frameTiles[7], 112, (y << 4) + 16, 24);
            }

            // storyStep starts at -1, so it must hold a valid main-quest index before this tab is
            // drawn.
            g.drawString(this.mainTaskNames[this.storyStep], 16, 64, 20);

            for (int x = 0; x < screenWidth / 16 - 2; ++x) {
                g.drawImage(this.frameTiles[4], 16 + (x << 4), 64 + this.lineHeight, 20);
            }

            drawWrappedText(g, this.mainTaskTexts[this.storyStep], 16, 80 + this.lineHeight);
        } else {
            boolean hasSideTasks = false;

            // The side list and its description are drawn only when some slot in sideQuestIds is
            // above -1.
            for (int i = 0; i < this.sideQuestIds.length; ++i) {
                if (this.sideQuestIds[i] > -1) {
                    hasSideTasks = true;
                    break;
                }
            }

            for (int x = 0; x < 6; ++x) {
                g.drawImage(this.frameTiles[4], 128 + (x << 4), 0, 20);
            }

            for (int y = 0; y < 3; ++y) {
                for (int x = 0; x < 6; ++x) {
                    g.drawImage(this.frameTiles[8], 128 + (x << 4), 16 + (y << 4), 20);
                }
            }

            g.drawImage(this.frameTiles[0], 128, 0, 20);
            g.drawImage(this.frameTiles[1], screenWidth, 0, 24);

            for (int y = 0; y < 2; ++y) {
                g.drawImage(this.frameTiles[6], 128, (y << 4) + 16, 20);
            }

            for (int y = 0; y < 3; ++y) {
                g.drawImage(this.frameTiles[7], screenWidth, (y << 4) + 16, 24);
            }

            for (int x = 0; x < screenWidth / 16 - 2; ++x) {
                g.drawImage(this.frameTiles[4], 16 + (x << 4), 64 + 5 * this.lineHeight, 20);
            }

            if (hasSideTasks) {
                g.setColor(44, 44, 44);
                g.fillRect(16, 64 + this.taskCursor * this.lineHeight, screenWidth - 32, this.lineHeight);
                g.setColor(255, 255, 255);
                int filled = 0;
                g.setClip(0, 64, screenWidth - 32, this.lineHeight * 5);

                // Quests are placed by slot position, not compacted, so an empty slot leaves a
                // blank row. taskCount receives the number of filled slots.
                for (int i = 0; i < this.sideQuestIds.length; ++i) {
                    if (this.sideQuestIds[i] > -1) {
                        g.drawString(this.sideTaskNames[this.sideQuestIds[i]], 16, 64 + i * this.lineHeight, 20);
                        ++filled;
                    }
                }

                this.taskCount = filled;
                g.setClip(0, 0, screenWidth, screenHeight);
                // comboCount must point at a filled slot, because that slot's value indexes
                // sideTaskTexts.
                drawWrappedText(g, this.sideTaskTexts[this.sideQuestIds[this.taskCursor]], 16, 80 + 5 * this.lineHeight + 16);
            }
        }

        g.setColor(255, 255, 255);
        g.drawString("主线任务", 56, 16, 17);
        g.drawString("支线任务", 184, 16, 17);
        this.drawCornerIcons(g, 1);
    }

    private void drawSaveScreen(Graphics g) {
        g.setColor(255, 255, 255);
        drawFrame(g, 4);
        String[] saveOptions = new String[]{"存储", "设定", "说明", "退出"};
        // Example: charWidth 12 gives a width of 42, floored to the 16 grid as 32, so (26 + 32 -
        // 42) / 3 = 5.
        int xOffset = (26 + ((2 * this.charWidth + 18) / 16 << 4) - (2 * this.charWidth + 18)) / 3;
        // Example: lineHeight 18 gives 72, floored to 64, so (18 + 64 - 72) / 2 = 5.
        int yOffset = (18 + (4 * this.lineHeight / 16 << 4) - 4 * this.lineHeight) / 2;

        int i;
        for (i = 0; i < 4; ++i) {
            g.drawString(saveOptions[i], xOffset + 3, 7 + this.lineHeight * i + yOffset, 20);
        }

        // The pointer marks the option at index systemMenuIndex.
        g.drawImage(this.iconImages[3], 3 + xOffset * 2 + 2 * this.charWidth, 7 + this.lineHeight * this.systemMenuIndex + yOffset, 20);
        if (this.storageNoticeShown) {
            // Each frame while storageNoticeShown is set advances the counter that the spell panel also uses
            // for its messages. Frames 1 to 9 show the saving notice. The frame it reaches exactly
            // 10 writes the record, once. Frames 11 to 19 show the done notice, and 20 ends
            // saving. The counter has to be below 10 when saving starts, or the write frame is
            // never reached.
            ++this.messageTimer;
            if (this.messageTimer < 10) {
                this.drawScrollBar(g);
                g.drawString("正在存储", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
            } else if (this.messageTimer == 10) {
                // copy the game state into the save record and write it
                this.saveData.heroX = this.actors[0].level;
                // The first actor's fields are stored here and again in row 0 of list below.
                this.saveData.heroY = this.actors[0].experience;
                this.saveData.heroFacing = this.actors[0].x;
                this.saveData.heroDirection = this.actors[0].direction;
                this.saveData.chapterIndex = chapterIndex;
                this.saveData.currentMap = this.currentMap;

                for (i = 0; i < 3; ++i) {
                    this.saveData.rewardBoosts[i] = this.rewardBoosts[i];
                }

                this.saveData.storyAct = storyAct;
                this.saveData.scriptedFightCount = this.scriptedFightCount;
                this.saveData.storyStep = this.storyStep;

                for (i = 0; i < 10; ++i) {
                    this.saveData.sideQuestIds[i] = this.sideQuestIds[i];
                }

                this.saveData.partySize = this.partySize;

                int col;
                // All 18 stat columns of the three party members are copied.
                for (i = 0; i < 3; ++i) {
                    for (col = 0; col < 18; ++col) {
                        this.saveData.heroStats[i][col] = heroStats[i][col];
                    }
                }

                this.saveData.gold = this.gold;
                this.saveData.npcProgress[0][0] = this.zhouyunlongState;
                this.saveData.npcProgress[0][1] = this.zhouyunlongFrame;
                this.saveData.npcProgress[1][0] = this.hantongState;
                this.saveData.npcProgress[1][1] = this.hantongFrame;
                this.saveData.npcProgress[2][0] = this.diziState;
                this.saveData.npcProgress[2][1] = this.diziFrame;
                this.saveData.npcProgress[3][0] = this.houmenState;
                this.saveData.npcProgress[3][1] = this.houmenFrame;
                this.saveData.npcProgress[4][0] = this.qianmenState;
                this.saveData.npcProgress[4][1] = this.qianmenFrame;
                this.saveData.npcProgress[5][0] = this.busanState;
                this.saveData.npcProgress[5][1] = this.busanFrame;
                this.saveData.npcProgress[6][0] = this.fangboState;
                this.saveData.npcProgress[6][1] = this.fangboFrame;
                this.saveData.npcProgress[7][0] = this.liquanState;
                this.saveData.npcProgress[7][1] = this.liquanFrame;
                this.saveData.npcProgress[8][0] = this.wangchunlanState;
                this.saveData.npcProgress[8][1] = this.wangchunlanFrame;
                this.saveData.npcProgress[9][0] = this.zhangtianchouState;
                this.saveData.npcProgress[9][1] = this.zhangtianchouFrame;
                this.saveData.npcProgress[10][0] = this.jingbianState;
                this.saveData.npcProgress[10][1] = this.jingbianFrame;
                this.saveData.npcProgress[11][0] = this.shueixieState;
                this.saveData.npcProgress[11][1] = this.shueixieFrame;
                this.saveData.npcProgress[12][0] = this.huangState;
                this.saveData.npcProgress[12][1] = this.huangFrame;
                this.saveData.npcProgress[13][0] = this.liyongState;
                this.saveData.npcProgress[13][1] = this.liyongFrame;
                this.saveData.npcProgress[14][0] = this.xiueState;
                this.saveData.npcProgress[14][1] = this.xiueFrame;
                this.saveData.npcProgress[15][0] = this.yangfurenState;
                this.saveData.npcProgress[15][1] = this.yangfurenFrame;
                this.saveData.npcProgress[16][0] = this.youxiaState;
                this.saveData.npcProgress[16][1] = this.youxiaFrame;
                this.saveData.npcProgress[17][0] = this.helaoqiState;
                this.saveData.npcProgress[17][1] = this.helaoqiFrame;

                // The counts 7, 6 and 5 match the tab list lengths in drawItemPanel. skillSlotsHero0,
                // skillSlotsHero1 and skillSlotsHero2 must hold at least that many entries.
                for (i = 0; i < 7; ++i) {
                    this.saveData.skillsHero0[i][0] = this.skillSlotsHero0[i].level;
                    this.saveData.skillsHero0[i][1] = this.skillSlotsHero0[i].skillId;
                    this.saveData.skillsHero0[i][2] = this.skillSlotsHero0[i].exp;
                    this.saveData.skillsHero0[i][3] = this.skillSlotsHero0[i].expToNext;
                    this.saveData.skillsHero0[i][4] = this.skillSlotsHero0[i].category;
                }

                for (i = 0; i < 6; ++i) {
                    this.saveData.skillsHero1[i][0] = this.skillSlotsHero1[i].level;
                    this.saveData.skillsHero1[i][1] = this.skillSlotsHero1[i].skillId;
                    this.saveData.skillsHero1[i][2] = this.skillSlotsHero1[i].exp;
                    this.saveData.skillsHero1[i][3] = this.skillSlotsHero1[i].expToNext;
                    this.saveData.skillsHero1[i][4] = this.skillSlotsHero1[i].category;
                }

                for (i = 0; i < 5; ++i) {
                    this.saveData.skillsHero2[i][0] = this.skillSlotsHero2[i].level;
                    this.saveData.skillsHero2[i][1] = this.skillSlotsHero2[i].skillId;
                    this.saveData.skillsHero2[i][2] = this.skillSlotsHero2[i].exp;
                    this.saveData.skillsHero2[i][3] = this.skillSlotsHero2[i].expToNext;
                    this.saveData.skillsHero2[i][4] = this.skillSlotsHero2[i].category;
                }

                // These fixed counts form the record layout, and each Selection array must be at
                // least as long as its loop.
                for (i = 0; i < 41; ++i) {
                    this.saveData.inventory[i][0] = this.inventorySlots[i].itemId;
                    this.saveData.inventory[i][1] = this.inventorySlots[i].count;
                }

                for (i = 0; i < 5; ++i) {
                    this.saveData.weaponsHero0[i][0] = this.weaponSlotsHero0[i].itemId;
                    this.saveData.weaponsHero0[i][1] = this.weaponSlotsHero0[i].count;
                }

                for (i = 0; i < 4; ++i) {
                    this.saveData.weaponsHero1[i][0] = this.weaponSlotsHero1[i].itemId;
                    this.saveData.weaponsHero1[i][1] = this.weaponSlotsHero1[i].count;
                }

                for (i = 0; i < 5; ++i) {
                    this.saveData.weaponsHero2[i][0] = this.weaponSlotsHero2[i].itemId;
                    this.saveData.weaponsHero2[i][1] = this.weaponSlotsHero2[i].count;
                }

                for (i = 0; i < 3; ++i) {
                    this.saveData.armorShared[i][0] = this.armorSlotsShared[i].itemId;
                    this.saveData.armorShared[i][1] = this.armorSlotsShared[i].count;
                }

                for (i = 0; i < 3; ++i) {
                    this.saveData.armorHero1[i][0] = this.armorSlotsHero1[i].itemId;
                    this.saveData.armorHero1[i][1] = this.armorSlotsHero1[i].count;
                }

                this.saveData.listSize = actorCount;
                // The list is reallocated to actorCount rows on every save, so listSize and the
                // list length always match the actors written.
                this.saveData.actorRows = new int[actorCount][5];

                for (i = 0; i < actorCount; ++i) {
                    this.saveData.actorRows[i][0] = this.actors[i].y;
                    this.saveData.actorRows[i][1] = this.actors[i].level;
                    this.saveData.actorRows[i][2] = this.actors[i].experience;
                    this.saveData.actorRows[i][3] = this.actors[i].x;
                    this.saveData.actorRows[i][4] = this.actors[i].direction;
                }
                this.saveData.update(0);

            } else if (this.messageTimer < 20) {
                this.drawScrollBar(g);
                g.drawString("存储完成", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);

            } else {
                this.messageTimer = 0;
                this.storageNoticeShown = false;
            }
        }
    }

    private void drawActors(Graphics graphics) {

		// Slot 0 is the hero and is skipped. The try keeps one bad sprite index from stopping the
		// rest of the actors.
		for (int i = 1; i < actorCount; i++) {

			int x = actors[i].level - cameraX;
			int y = actors[i].experience - cameraY;
			try {
				switch (actors[i].y) {

				case 1:
					graphics.drawImage(busanFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 2:
					graphics.drawImage(busiFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 3:
					graphics.drawImage(caihuayingFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 4:
					graphics.drawImage(huangdadanFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 5:
					graphics.drawImage(jiankeFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 6:
					graphics.drawImage(laolaoFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 7:
					graphics.drawImage(yingyutingFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 10:
					// Each case cuts one 38-pixel-tall strip out of npcSheet. The clip starts at
					// x - 8, and the sheet is shifted left so that the sheet column at the
					// subtracted offset lands on x - 8. For case 10, sheet columns 64 to 76 show.
					graphics.setClip(x - 8, y - 38, 12, 38);
					graphics.drawImage(this.npcSheet, x - 64 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;

				case 11:
				case 22:
					graphics.setClip(x - 8, y - 38, 15, 38);
					graphics.drawImage(this.npcSheet, x - 75 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 13:
				case 25:
				case 26:
					graphics.setClip(x - 8, y - 38, 16, 38);
					graphics.drawImage(this.npcSheet, x - 107 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 20:
					graphics.setClip(x - 8, y - 38, 17, 38);
					graphics.drawImage(this.npcSheet, x - 47 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 21:
					graphics.setClip(x - 8, y - 38, 13, 38);
					graphics.drawImage(this.npcSheet, x - 34 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 23:
					graphics.setClip(x - 8, y - 38, 18, 38);
					graphics.drawImage(this.npcSheet, x - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 24:
					graphics.setClip(x - 8, y - 38, 17, 38);
					graphics.drawImage(this.npcSheet, x - 17 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 27:
					graphics.drawImage(bukuaiFrames[actors[i].direction], x, y,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;

				case 28:
					graphics.drawImage(this.shanzeiSheet, x, y, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 29:
					graphics.setClip(x - 8, y - 38, 16, 38);
					graphics.drawImage(this.npcSheet, x - 90 - 8, y - 38, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				default:
					graphics.drawImage(yueshandiziFrames[actors[i].direction], x, y,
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
	 * The first argument is compared with the row from experience minus height, the second with
	 * the column from level. Callers pass row first, then column.
	 */
	private boolean isTileOccupied(int tileRow, int tileCol)// 判断某格子上是否有对像
	{

		for (int i = 1; i < actorCount; i++) {
			if (tileCol == actors[i].level >> tileShift
					&& tileRow == (actors[i].experience - actors[i].height) >> tileShift) {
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
		int terrain = 0;

		// Only the first walking flag that is set is tested, in the order up, left, right, down.
		// With none set, movement is allowed.
		if (this.walkingUp) {
			// The high byte of each grid cell is the terrain flag, and flag 2 blocks movement. The
			// grid is indexed by row, then column.
			terrain = mapGrid[topY][centerX] >>> 24;
			if (terrain == 2)
				return false;
			occupied = isTileOccupied(topY, centerX) ? 1 : 0;
			if (occupied != 0)
				return false;
		} else if (this.walkingLeft) {
			terrain = mapGrid[centerY][leftX] >>> 24;
			if (terrain == 2)
				return false;
			occupied = isTileOccupied(centerY, leftX) ? 1 : 0;
			if (occupied != 0)
				return false;
		} else if (this.walkingRight) {
			terrain = mapGrid[centerY][rightX] >>> 24;
			if (terrain == 2)
				return false;
			occupied = isTileOccupied(centerY, rightX) ? 1 : 0;
			if (occupied != 0)
				return false;
		} else if (this.walkingDown) {

			terrain = mapGrid[bottomY][centerX] >>> 24;
			if (terrain == 2)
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

		// Flags 4 to 7 all start state 13 with the encounter step count reset.
		if ((mapGrid[centerY][centerX] >>> 24) == 4
				|| (mapGrid[centerY][centerX] >>> 24) == 5
				|| (mapGrid[centerY][centerX] >>> 24) == 6
				|| (mapGrid[centerY][centerX] >>> 24) == 7) {

			gameState = 13;
			this.encounterSteps = 0;

		} else if (this.encounterSteps > 10 + nextRandom() % 20) {
			// After 11 to 30 counted steps a random fight starts; with scriptedFight false,
			// loadEnemies draws it from this map's table.
			this.encounterSteps = 0;
			loadFight();
			gameState = 25;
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
		int stand = mapGrid[centerY][centerX] >>> 24;

		System.out.println("stand=" + stand);
		return stand;
	}

    private void placeHero(int x, int y, int facing, int direction) {
		// Converts tiles to pixels: x is the tile's horizontal center and y its bottom edge. Tile
		// (3, 2) becomes (56, 32).
		actors[0].level = x * tileSize + 8;
		actors[0].experience = y * tileSize;
		actors[0].x = facing;
		actors[0].direction = direction;

	}

    private void loadMapNpcs(int npcCount) // 读取 NPC
	{
		String[] mapList = null;
		try {
			switch (storyAct) {
			case 1:
				switch (currentMap) {
				case 10:
					String npcText = ResourceLoader.instance
							.loadText("/renwu/luoxiafeng/npc_yueshanpai_sc.txt");
					mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
					break;
				}
				break;
			case 2:
				switch (currentMap) {
				case 10:
					String npcText = ResourceLoader.instance
							.loadText("/renwu/jinghu/npc_jinghu_sc.txt");
					mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
					break;
				}
				break;
			case 3:
				switch (currentMap) {
				case 10:
					String npcText = ResourceLoader.instance
							.loadText("/renwu/gushanlaomu/npc_gushanlaomu_sc.txt");
					mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
					break;
				case 15:
					String yueshanText = ResourceLoader.instance
							.loadText("/renwu/gushanlaomu/npc_yueshan_sc.txt");
					mapList = splitLines(canvasGraphics, yueshanText, 0, 0, 200);
					break;
				}

				break;
			case 4:
				switch (currentMap) {
				case 5:
					if (chapterIndex == 30) {
						String npcText = ResourceLoader.instance
								.loadText("/renwu/duhe/baiyanglin_npc1.txt");
						mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
					} else if (chapterIndex == 32) {
						String npcText = ResourceLoader.instance
								.loadText("/renwu/duhe/baiyanglin_npc2.txt");
						mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
					}
					break;
				case 6:
					String npcText = ResourceLoader.instance
							.loadText("/renwu/duhe/dutou_npc.txt");
					mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
					break;
				}
				break;
			}

			// Map 16 is checked after the storyAct switch, so it overrides whatever that switch
			// loaded.
			switch (currentMap) {
			case 16:
				String npcText = ResourceLoader.instance
						.loadText("/renwu/duhe/leyangzhen_sc.txt");
				mapList = splitLines(canvasGraphics, npcText, 0, 0, 200);
				break;
			}
		} catch (Exception e) {
			System.out.println("load_map_npc" + e);
		}

		// If no file matched, mapList stays null and parseNpcs fails on its first read inside its
		// own try.
		parseNpcs(mapList, npcCount, 0);

	}

    private void parseNpcs(String[] dataList, int npcCount, int index) {

		releaseActorImages();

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
			graphics.drawImage(frameTiles[4], 16 + (j << 4), 16 + lineHeight,
					20);
		}

		// Rows are never shorter than 18 pixels, the height of the icon clip.
		if (lineHeight > 18) {
			rowHeight = lineHeight;
		} else {
			rowHeight = 18;
		}

		int showIndex = 0;
		// Four rows are visible. Past the fourth entry the list scrolls so the cursor stays on the
		// last visible row. For cursor 5, showIndex is 2 and rows 2 to 5 show.
		if (buyCursor > 3) {
			showIndex = buyCursor - 3;
		}
		graphics.setColor(0x2c2c2c);
		graphics.fillRect(16, 16 + lineHeight + 8 + buyCursor * rowHeight
				- showIndex * rowHeight, screenWidth - 32, rowHeight);
		graphics.setColor(0xffffff);

		if (eventIndex == 11) {
			int iconFrame = 0;
			for (int j = 0; j < equipStock.length; j++) {

				// Weapon ids up to 2, 3 to 4, and above 4 use icon frames 0, 1 and 2 and look up
				// stock in weaponSlotsHero0, weaponSlotsHero1 and weaponSlotsHero2. All armor uses frame 3.
				if (shopCategory == 0) {
					if (equipStock[j] <= 2) {
						iconFrame = 0;
					} else if (equipStock[j] > 2 && equipStock[j] < 5) {
						iconFrame = 1;
					} else {
						iconFrame = 2;
					}

				} else {
					iconFrame = 3;
				}

				if ((j * rowHeight) - showIndex * rowHeight >= 0
						&& (j * rowHeight) - showIndex * rowHeight < rowHeight * 4) {
					graphics.setClip(16, 16 + lineHeight + 8 + (j * rowHeight)
							- showIndex * rowHeight, 16, 18);
					// The 16x18 clip selects one 16-pixel frame from the iconImages[4] strip. A
					// iconFrame of 2 draws the strip at x = -16, exposing strip columns 32 to 48.
					graphics.drawImage(iconImages[4], 16 - (iconFrame << 4), 16
							+ lineHeight + 8 + (j * rowHeight) - showIndex
							* rowHeight, Graphics.TOP | Graphics.LEFT);
				}
				// Limits names and prices to the four visible rows. The clip set here carries over
				// to the next row's icon test.
				graphics.setClip(16, 16 + lineHeight + 8, screenWidth - 32,
						rowHeight * 4);
				if (shopCategory == 0) {

					graphics.drawString(weaponNames[equipStock[j]],
							16 + 16 + 16, 16 + lineHeight + 8 + (j * rowHeight)
									- showIndex * rowHeight, 20);
				} else {
					graphics.drawString(armorNames[equipStock[j]],
							16 + 16 + 16, 16 + lineHeight + 8 + (j * rowHeight)
									- showIndex * rowHeight, 20);
				}

				// itemPrices is indexed by item id, not list position. Integer division by
				// skillFlag requires it to be non-zero, and 120 over 2 shows 60.
				graphics.drawString(
						""
								+ Integer.parseInt(itemPrices[equipStock[j]])
								/ economy.skillFlag, screenWidth - 16, 16 + lineHeight + 8 + (j * rowHeight) - showIndex * rowHeight, 24);
			}
			// Kept so other code can bound the cursor by the list just drawn.
			listLength = equipStock.length;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// The up arrow shows only while the list is scrolled, and the down arrow while the
			// cursor is not on the last entry.
			if (buyCursor > 3) {

				graphics.drawImage(iconImages[6], screenWidth - 16,
						16 + lineHeight + 3, 24);
			}
			if (buyCursor < equipStock.length - 1) {

				graphics.drawImage(iconImages[5], screenWidth - 16, 16
						+ lineHeight + 8 + rowHeight * 4, 24);
			}
			if (shopCategory == 0) {
				// cursor must stay below the list length, since it indexes the list directly.
				drawWrappedText(graphics, weaponDescriptions[equipStock[buyCursor]], 16, 16
						+ lineHeight + 8 + rowHeight * 4 + 4 + 1 + 16);
			} else {
				drawWrappedText(graphics, armorDescriptions[equipStock[buyCursor]], 16,
						16 + lineHeight + 8 + rowHeight * 4 + 4 + 1 + 16);
			}

			for (int j = 0; j < screenWidth / 16 - 2; j++) {
				graphics.drawImage(frameTiles[4], 16 + (j << 4),
						screenHeight - 48, 20);
			}

			if (shopCategory == 0) {
				if (equipStock[buyCursor] <= 2) {
					for (int j = 0; j < weaponSlotsHero0.length; j++) {
						if (weaponSlotsHero0[j].itemId == equipStock[buyCursor]) {
							currentStock = weaponSlotsHero0[j].count;

							break;
						}
					}

				} else if (equipStock[buyCursor] > 2 && equipStock[buyCursor] < 5) {
					for (int j = 0; j < weaponSlotsHero1.length; j++) {
						if (weaponSlotsHero1[j].itemId == equipStock[buyCursor]) {
							currentStock = weaponSlotsHero1[j].count;

							break;
						}
					}

				} else {
					for (int j = 0; j < weaponSlotsHero2.length; j++) {
						if (weaponSlotsHero2[j].itemId == equipStock[buyCursor]) {
							currentStock = weaponSlotsHero2[j].count;

							break;
						}
					}

				}

			} else {

				// Armor ids 1, 3 and 4 are held in armorSlotsShared, and 0, 2 and 5 in armorSlotsHero1. Any other
				// id leaves the shown stock at 0.
				if (equipStock[buyCursor] == 1 || equipStock[buyCursor] == 3
						|| equipStock[buyCursor] == 4) {

					for (int j = 0; j < armorSlotsShared.length; j++) {
						if (armorSlotsShared[j].itemId == equipStock[buyCursor]) {
							currentStock = armorSlotsShared[j].count;
							break;
						}
					}
				} else if (equipStock[buyCursor] == 0
						|| equipStock[buyCursor] == 2
						|| equipStock[buyCursor] == 5) {

					for (int j = 0; j < armorSlotsHero1.length; j++) {
						if (armorSlotsHero1[j].itemId == equipStock[buyCursor]) {
							currentStock = armorSlotsHero1[j].count;
							break;
						}
					}

				}
			}

		} else if (eventIndex == 10) {

			int iconFrame = 0;
			for (int j = 0; j < shopStock.length; j++) {

				if (shopStock[j] <= 16) {
					iconFrame = 5;

				} else if (shopStock[j] > 16) {
					iconFrame = 6;

				}

				if ((j * rowHeight) - showIndex * rowHeight >= 0
						&& (j * rowHeight) - showIndex * rowHeight < rowHeight * 4) {
					graphics.setClip(16, 16 + lineHeight + 8 + (j * rowHeight)
							- showIndex * rowHeight, 16, 18);
					graphics.drawImage(iconImages[4], 16 - (iconFrame << 4), 16
							+ lineHeight + 8 + (j * rowHeight) - showIndex
							* rowHeight, Graphics.TOP | Graphics.LEFT);
				}

				graphics.setClip(16, 16 + lineHeight + 8, screenWidth - 32,
						rowHeight * 4);
				graphics.drawString(itemNames[shopStock[j]], 16 + 16 + 16, 16
						+ lineHeight + 8 + (j * rowHeight) - showIndex
						* rowHeight, 20);

				graphics.drawString(
						""
								+ Integer.parseInt(itemPrices[shopStock[j]])
								/ economy.skillFlag, screenWidth - 16, 16 + lineHeight + 8 + (j * rowHeight) - showIndex * rowHeight, 24);
			}
			listLength = shopStock.length;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (buyCursor > 3) {
				graphics.drawImage(iconImages[6], screenWidth - 16,
						16 + lineHeight + 3, 24);
			}
			if (buyCursor < shopStock.length - 1) {
				graphics.drawImage(iconImages[5], screenWidth - 16, 16
						+ lineHeight + 8 + rowHeight * 4, 24);

			}
			drawWrappedText(graphics, itemDescriptions[shopStock[buyCursor]], 16, 16
					+ lineHeight + 8 + rowHeight * 4 + 4 + 1 + 16);

			for (int j = 0; j < inventorySlots.length; j++) {
				if (inventorySlots[j].itemId == shopStock[buyCursor]) {

					currentStock = inventorySlots[j].count;
					break;
				}
			}

		}

		for (int j = 0; j < screenWidth / 16 - 2; j++) {

			graphics.drawImage(frameTiles[4], 16 + (j << 4), 16 + lineHeight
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

		// shopMenuIndex 0 loads buy prices and 1 loads sell prices. shopCategory picks weapon (0) or
		// armor (1). Other values keep the previous itemPrices.
		switch (shopMenuIndex) {

		case 0:
			switch (shopCategory) {
			case 0:
				String weaponText = ResourceLoader.instance.loadText("/wupin/weapon_buy.txt");
				itemPrices = splitLines(canvasGraphics, weaponText, 0, 0, 100);
				break;
			case 1:
				String armorText = ResourceLoader.instance.loadText("/wupin/armor_buy.txt");
				itemPrices = splitLines(canvasGraphics, armorText, 0, 0, 100);
				break;
			}

			break;
		case 1:
			switch (shopCategory) {
			case 0:
				String weaponText = ResourceLoader.instance.loadText("/wupin/weapon_sell.txt");
				itemPrices = splitLines(canvasGraphics, weaponText, 0, 0, 100);
				break;
			case 1:
				String armorText = ResourceLoader.instance.loadText("/wupin/armor_sell.txt");
				itemPrices = splitLines(canvasGraphics, armorText, 0, 0, 100);
				break;
			}
			break;

		}

	}

    // Shop buy list: stock items with their prices, the selected item's description and the held count.
   private void drawItemList(Graphics graphics) {
      this.drawBackground(graphics);
      graphics.setColor(255, 255, 255);
      graphics.drawString("\u540d\u79f0", 32, 16, 20);
      graphics.drawString("\u4ef7\u683c", screenWidth - 16, 16, 24);
      int heldCount = 0;

      // Draws a row of 16-pixel separator tiles, with a 16-pixel margin left free on each side.
      // For example, screenWidth 176 gives 176/16 - 2 = 9 tiles, covering x 16 to 160.
      for(int column = 0; column < screenWidth / 16 - 2; ++column) {
         graphics.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight, 20);
      }

      int iconFrame = 0;
      int rowHeight;
      // A row is at least 18 pixels tall because each item icon is clipped to a 16x18 cell.
      if (this.lineHeight > 18) {
         rowHeight = this.lineHeight;
      } else {
         rowHeight = 18;
      }

      int scrollOffset;
      // The window shows 4 rows. Once the cursor passes row 3 the list scrolls so the cursor stays
      // on the bottom visible row. For example, cursor 5 gives offset 2, so rows 2 to 5 are
      // visible.
      if (this.buyCursor > 3) {
         scrollOffset = this.buyCursor - 3;
      } else {
         scrollOffset = 0;
      }

      graphics.setColor(44, 44, 44);
      // The highlight uses the same row-minus-offset position as the text. With cursor 5 and
      // offset 2 it sits in the fourth visible slot.
      graphics.fillRect(16, 16 + this.lineHeight + 8 + this.buyCursor * rowHeight - scrollOffset * rowHeight, screenWidth - 32, rowHeight);
      graphics.setColor(255, 255, 255);

      for(int row = 0; row < this.shopStock.length; ++row) {
         // Ids up to 16 use icon frame 5 and higher ids use frame 6.
         if (this.shopStock[row] <= 16) {
            iconFrame = 5;
         } else if (this.shopStock[row] > 16) {
            iconFrame = 6;
         }

         // Only rows inside the 4-row window get an icon. The text is not tested here, because the
         // clip set below cuts it off instead.
         if (row * rowHeight - scrollOffset * rowHeight >= 0 && row * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
            graphics.setClip(16, 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 16, 18);
            // The icon sheet is a strip of 16-pixel frames. With the clip set to the 16-pixel cell
            // at x=16, drawing the sheet at 16 - frame*16 shows only that frame. For frame 5 the
            // sheet goes to x=-64, so sheet pixels 80 to 95 land on 16 to 31.
            graphics.drawImage(this.iconImages[4], 16 - (iconFrame << 4), 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 20);
         }

         // The icon clip above narrowed the clip to one cell. It is widened back to the whole
         // 4-row list area before each row's text.
         graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
         graphics.drawString(this.itemNames[this.shopStock[row]], 48, 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 20);
         // basePrices is read by row, so a shop with more rows than basePrices has entries would
         // index past its end.
         graphics.drawString((new StringBuffer()).append(this.basePrices[row] / this.economy.skillFlag).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 24);
      }

      // The full-screen clip is restored before drawing the arrows and footer, which lie outside
      // the list area.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // The up arrow appears only when rows are scrolled off the top.
      if (this.buyCursor > 3) {
         graphics.drawImage(this.iconImages[6], screenWidth - 16, 16 + this.lineHeight + 3, 24);
      }

      // The down arrow appears while the cursor is not on the last row.
      if (this.buyCursor < this.shopStock.length - 1) {
         graphics.drawImage(this.iconImages[5], screenWidth - 16, 16 + this.lineHeight + 8 + rowHeight * 4, 24);
      }

      this.drawWrappedText(graphics, this.itemDescriptions[this.shopStock[this.buyCursor]], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);

      // The held count stays 0 when no slot of inventorySlots holds the highlighted item.
      for(int slot = 0; slot < this.inventorySlots.length; ++slot) {
         if (this.inventorySlots[slot].itemId == this.shopStock[this.buyCursor]) {
            heldCount = this.inventorySlots[slot].count;
            break;
         }
      }

      for(int column = 0; column < screenWidth / 16 - 2; ++column) {
         graphics.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, 20);
      }

      graphics.setClip(16, screenHeight - 26, 16, 18);
      // This shows frame 7 of the icon strip, since 16 - 7*16 = -96.
      graphics.drawImage(this.iconImages[4], -96, screenHeight - 26, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT. Both sit the text on the line 8
      // pixels above the screen bottom.
      graphics.drawString((new StringBuffer(String.valueOf(this.gold))).append("\u94b1").toString(), 32, screenHeight - 8, 36);
      graphics.drawString((new StringBuffer("\u6301\u6709\u6570")).append(heldCount).toString(), screenWidth - 16, screenHeight - 8, 40);
      if (this.notEnoughGold) {
         graphics.setColor(0, 255, 0);
         this.drawScrollBar(graphics);
         // The message is centred on a 22-pixel band starting at screenHeight/2 + 3. For example,
         // lineHeight 16 shifts it down (22-16)/2 = 3 pixels.
         graphics.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
         // The counter advances once per repaint. The message therefore stays up for 21 repaints
         // and then clears itself.
         ++this.messageTimer;
         if (this.messageTimer > 20) {
            this.messageTimer = 0;
            this.notEnoughGold = false;
         }
      }

      this.drawCornerIcons(graphics, 0);
   }

    // Shop sell list: the player's owned items of the current shop type, grouped by inventory list.
   private void drawSellMenu(Graphics graphics) {
      this.drawBackground(graphics);
      graphics.setColor(255, 255, 255);
      graphics.drawString("\u540d\u79f0", 32, 16, 20);
      graphics.drawString("\u4ef7\u683c", screenWidth - 16, 16, 24);
      int heldCount = 0;

      for(int column = 0; column < screenWidth / 16 - 2; ++column) {
         graphics.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight, 20);
      }

      int drawnRows = 0;
      int rowHeight;
      if (this.lineHeight > 18) {
         rowHeight = this.lineHeight;
      } else {
         rowHeight = 18;
      }

      int scrollOffset;
      if (this.sellCursor > 3) {
         scrollOffset = this.sellCursor - 3;
      } else {
         scrollOffset = 0;
      }

      // These record how many rows each inventory list contributed. They let the selected row be
      // mapped back to its list and slot below.
      int firstGroupCount = 0;
      int secondGroupCount = 0;
      int thirdGroupCount = 0;
      // hasItems is worked out before drawing, so an empty list gets no highlight bar, no
      // description and no selectedId.
      this.hasItems = false;
      int slot;
      // eventIndex 11 sells from the equipment lists: weaponSlotsHero0, weaponSlotsHero1 and weaponSlotsHero2 when
      // shopCategory is 0, otherwise armorSlotsShared and armorSlotsHero1. eventIndex 10 sells from inventorySlots. Any
      // other value draws only the footer.
      if (this.eventIndex == 11) {
         if (this.shopCategory == 0) {
            for(slot = 0; slot < this.weaponSlotsHero0.length; ++slot) {
               if (this.weaponSlotsHero0[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }

            for(slot = 0; slot < this.weaponSlotsHero1.length; ++slot) {
               if (this.weaponSlotsHero1[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }

            for(slot = 0; slot < this.weaponSlotsHero2.length; ++slot) {
               if (this.weaponSlotsHero2[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }
         } else {
            for(slot = 0; slot < this.armorSlotsShared.length; ++slot) {
               if (this.armorSlotsShared[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }

            for(slot = 0; slot < this.armorSlotsHero1.length; ++slot) {
               if (this.armorSlotsHero1[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }
         }

         if (this.hasItems) {
            graphics.setColor(44, 44, 44);
            graphics.fillRect(16, 16 + this.lineHeight + 8 + this.sellCursor * rowHeight - scrollOffset * rowHeight, screenWidth - 32, rowHeight);
            graphics.setColor(255, 255, 255);
            if (this.shopCategory == 0) {
               for(slot = 0; slot < this.weaponSlotsHero0.length; ++slot) {
                  if (this.weaponSlotsHero0[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        // Icon x offsets 16, 0 and -16 select frames 0, 1 and 2 of the strip, one
                        // frame for each list.
                        graphics.drawImage(this.iconImages[4], 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.weaponNames[this.weaponSlotsHero0[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.weaponSlotsHero0[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     // This is rewritten on every drawn row of the first list, so it ends as that
                     // list's row count. A list with no entries leaves its count at 0.
                     firstGroupCount = drawnRows;
                  }
               }

               for(slot = 0; slot < this.weaponSlotsHero1.length; ++slot) {
                  if (this.weaponSlotsHero1[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        graphics.drawImage(this.iconImages[4], 0, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.weaponNames[this.weaponSlotsHero1[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.weaponSlotsHero1[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     secondGroupCount = drawnRows - firstGroupCount;
                  }
               }

               for(slot = 0; slot < this.weaponSlotsHero2.length; ++slot) {
                  if (this.weaponSlotsHero2[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        graphics.drawImage(this.iconImages[4], -16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.weaponNames[this.weaponSlotsHero2[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.weaponSlotsHero2[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     thirdGroupCount = drawnRows - secondGroupCount - firstGroupCount;
                  }
               }
            } else {
               for(slot = 0; slot < this.armorSlotsShared.length; ++slot) {
                  if (this.armorSlotsShared[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        // Both the armorSlotsShared and armorSlotsHero1 lists use frame 3 (x = -32).
                        graphics.drawImage(this.iconImages[4], -32, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.armorNames[this.armorSlotsShared[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.armorSlotsShared[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     firstGroupCount = drawnRows;
                  }
               }

               for(slot = 0; slot < this.armorSlotsHero1.length; ++slot) {
                  if (this.armorSlotsHero1[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        graphics.drawImage(this.iconImages[4], -32, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.armorNames[this.armorSlotsHero1[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.armorSlotsHero1[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     secondGroupCount = drawnRows - firstGroupCount;
                  }
               }
            }

            this.listLength = drawnRows;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (this.sellCursor > 3) {
               graphics.drawImage(this.iconImages[6], screenWidth - 16, 16 + this.lineHeight + 3, 24);
            }

            if (this.sellCursor < drawnRows - 1) {
               graphics.drawImage(this.iconImages[5], screenWidth - 16, 16 + this.lineHeight + 8 + rowHeight * 4, 24);
            }
         }

         if (this.hasItems) {
            // Map the selected row back to the inventory list it was drawn from.
            if (this.shopCategory == 0) {
               // The row is used directly as a slot index inside each group. This only works
               // because every list keeps its used entries packed at the front, which the shifting
               // on sale maintains.
               if (this.sellCursor < firstGroupCount) {
                  this.selectedId = this.weaponSlotsHero0[this.sellCursor].itemId;
                  heldCount = this.weaponSlotsHero0[this.sellCursor].count;
               } else if (this.sellCursor < firstGroupCount + secondGroupCount) {
                  this.selectedId = this.weaponSlotsHero1[this.sellCursor - firstGroupCount].itemId;
                  heldCount = this.weaponSlotsHero1[this.sellCursor - firstGroupCount].count;
               } else if (this.sellCursor < firstGroupCount + secondGroupCount + thirdGroupCount) {
                  this.selectedId = this.weaponSlotsHero2[this.sellCursor - firstGroupCount - secondGroupCount].itemId;
                  heldCount = this.weaponSlotsHero2[this.sellCursor - firstGroupCount - secondGroupCount].count;
               }

               this.drawWrappedText(graphics, this.weaponDescriptions[this.selectedId], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);
            } else {
               if (this.sellCursor < firstGroupCount) {
                  this.selectedId = this.armorSlotsShared[this.sellCursor].itemId;
                  heldCount = this.armorSlotsShared[this.sellCursor].count;
               } else if (this.sellCursor < firstGroupCount + secondGroupCount) {
                  this.selectedId = this.armorSlotsHero1[this.sellCursor - firstGroupCount].itemId;
                  heldCount = this.armorSlotsHero1[this.sellCursor - firstGroupCount].count;
               }

               this.drawWrappedText(graphics, this.armorDescriptions[this.selectedId], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);
            }
         }

         for(int column = 0; column < screenWidth / 16 - 2; ++column) {
            graphics.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, 20);
         }

         // This is a second separator above the footer, 48 pixels from the bottom.
         for(int column = 0; column < screenWidth / 16 - 2; ++column) {
            graphics.drawImage(this.frameTiles[4], 16 + (column << 4), screenHeight - 48, 20);
         }

         graphics.drawString((new StringBuffer("\u6301\u6709\u6570")).append(heldCount).toString(), screenWidth - 16, screenHeight - 8, 40);
      } else if (this.eventIndex == 10) {
         for(slot = 0; slot < this.inventorySlots.length; ++slot) {
            if (this.inventorySlots[slot].itemId > -1) {
               this.hasItems = true;
               break;
            }
         }

         if (this.hasItems) {
            graphics.setColor(44, 44, 44);
            graphics.fillRect(16, 16 + this.lineHeight + 8 + this.sellCursor * rowHeight - scrollOffset * rowHeight, screenWidth - 32, rowHeight);
            graphics.setColor(255, 255, 255);

            for(slot = 0; slot < this.inventorySlots.length; ++slot) {
               if (this.inventorySlots[slot].itemId > -1) {
                  int iconFrame;
                  if (this.inventorySlots[slot].itemId <= 16) {
                     iconFrame = 5;
                  } else {
                     iconFrame = 6;
                  }

                  if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                     graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                     graphics.drawImage(this.iconImages[4], 16 - (iconFrame << 4), 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                  }

                  graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                  graphics.drawString(this.itemNames[this.inventorySlots[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                  graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.inventorySlots[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                  ++drawnRows;
               }
            }

            this.listLength = drawnRows;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (this.sellCursor > 3) {
               graphics.drawImage(this.iconImages[6], screenWidth - 16, 16 + this.lineHeight + 3, 24);
            }

            if (this.sellCursor < drawnRows - 1) {
               graphics.drawImage(this.iconImages[5], screenWidth - 16, 16 + this.lineHeight + 8 + rowHeight * 4, 24);
            }

            // A row number doubles as a slot index here, which again relies on inventorySlots being
            // packed with no gaps.
            this.selectedId = this.inventorySlots[this.sellCursor].itemId;
            int selectedCount = this.inventorySlots[this.sellCursor].count;
            this.drawWrappedText(graphics, this.itemDescriptions[this.selectedId], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);

            for(int column = 0; column < screenWidth / 16 - 2; ++column) {
               graphics.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, 20);
            }

            for(int column = 0; column < screenWidth / 16 - 2; ++column) {
               graphics.drawImage(this.frameTiles[4], 16 + (column << 4), screenHeight - 48, 20);
            }

            graphics.drawString((new StringBuffer("\u6301\u6709\u6570")).append(selectedCount).toString(), screenWidth - 16, screenHeight - 8, 40);
         }
      }

      graphics.setClip(16, screenHeight - 26, 16, 18);
      graphics.drawImage(this.iconImages[4], -96, screenHeight - 26, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawString((new StringBuffer(String.valueOf(this.gold))).append("\u94b1").toString(), 32, screenHeight - 8, 36);
      // -1 marks that no item is selected when the current list is empty.
      if (!this.hasItems) {
         this.selectedId = -1;
      }

      this.drawCornerIcons(graphics, 0);
   }

    // Sells one of the selected item: removes it from its inventory list and adds its price to the gold.
   private void sellSelected() {
      int index;
      // The id decides which list is searched. With shopCategory 0, ids 0, 1, 2, 8 and 9 come from
      // weaponSlotsHero0, ids 3, 4, 10 and 11 from weaponSlotsHero1, and ids 5, 6, 7, 12 and 13 from weaponSlotsHero2.
      // Otherwise ids 1, 3 and 4 come from armorSlotsShared and ids 0, 2 and 5 from armorSlotsHero1. Other ids
      // change no list and no gold.
      if (this.eventIndex == 11) {
         if (this.shopCategory == 0) {
            if (this.selectedId != 0 && this.selectedId != 1 && this.selectedId != 2 && this.selectedId != 1 && this.selectedId != 8 && this.selectedId != 9) {
               if (this.selectedId == 3 || this.selectedId == 4 || this.selectedId == 10 || this.selectedId == 11) {
                  for(index = 0; index < this.weaponSlotsHero1.length; ++index) {
                     if (this.weaponSlotsHero1[index].itemId == this.selectedId) {
                        --this.weaponSlotsHero1[index].count;
                        if (this.weaponSlotsHero1[index].count < 1) {
                           // When the count runs out, later entries move up one place and the last
                           // slot is cleared to id -1 and count 0. This keeps used entries
                           // contiguous, which the row-to-slot mapping in drawSellMenu depends on.
                           for(int next = index + 1; next < this.weaponSlotsHero1.length; ++next) {
                              this.weaponSlotsHero1[next - 1].itemId = this.weaponSlotsHero1[next].itemId;
                              this.weaponSlotsHero1[next - 1].count = this.weaponSlotsHero1[next].count;
                           }

                           this.weaponSlotsHero1[this.weaponSlotsHero1.length - 1].itemId = -1;
                           this.weaponSlotsHero1[this.weaponSlotsHero1.length - 1].count = 0;
                        }
                     }
                  }

                  // The sell price is itemPrices looked up by item id alone, whichever list the id
                  // belongs to. Integer.parseInt throws NumberFormatException if the string is not
                  // a decimal integer.
                  this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
               } else if (this.selectedId == 5 || this.selectedId == 6 || this.selectedId == 7 || this.selectedId == 12 || this.selectedId == 13) {
                  for(index = 0; index < this.weaponSlotsHero2.length; ++index) {
                     if (this.weaponSlotsHero2[index].itemId == this.selectedId) {
                        --this.weaponSlotsHero2[index].count;
                        if (this.weaponSlotsHero2[index].count < 1) {
                           for(int next = index + 1; next < this.weaponSlotsHero2.length; ++next) {
                              this.weaponSlotsHero2[next - 1].itemId = this.weaponSlotsHero2[next].itemId;
                              this.weaponSlotsHero2[next - 1].count = this.weaponSlotsHero2[next].count;
                           }

                           this.weaponSlotsHero2[this.weaponSlotsHero2.length - 1].itemId = -1;
                           this.weaponSlotsHero2[this.weaponSlotsHero2.length - 1].count = 0;
                        }
                     }
                  }

                  this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
               }
            } else {
               for(index = 0; index < this.weaponSlotsHero0.length; ++index) {
                  if (this.weaponSlotsHero0[index].itemId == this.selectedId) {
                     --this.weaponSlotsHero0[index].count;
                     if (this.weaponSlotsHero0[index].count < 1) {
                        for(int next = index + 1; next < this.weaponSlotsHero0.length; ++next) {
                           this.weaponSlotsHero0[next - 1].itemId = this.weaponSlotsHero0[next].itemId;
                           this.weaponSlotsHero0[next - 1].count = this.weaponSlotsHero0[next].count;
                        }

                        this.weaponSlotsHero0[this.weaponSlotsHero0.length - 1].itemId = -1;
                        this.weaponSlotsHero0[this.weaponSlotsHero0.length - 1].count = 0;
                     }
                  }
               }

               this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
            }

            // The cursor goes back to the top because a sale can shrink the list below the old
            // cursor position.
            this.sellCursor = 0;
         } else {
            if (this.selectedId == 1 || this.selectedId == 3 || this.selectedId == 4) {
               for(index = 0; index < this.armorSlotsShared.length; ++index) {
                  if (this.armorSlotsShared[index].itemId == this.selectedId) {
                     --this.armorSlotsShared[index].count;
                     if (this.armorSlotsShared[index].count < 1) {
                        for(int next = index + 1; next < this.armorSlotsShared.length; ++next) {
                           this.armorSlotsShared[next - 1].itemId = this.armorSlotsShared[next].itemId;
                           this.armorSlotsShared[next - 1].count = this.armorSlotsShared[next].count;
                        }

                        this.armorSlotsShared[this.armorSlotsShared.length - 1].itemId = -1;
                        this.armorSlotsShared[this.armorSlotsShared.length - 1].count = 0;
                     }
                  }
               }

               this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
            } else if (this.selectedId == 0 || this.selectedId == 2 || this.selectedId == 5) {
               for(index = 0; index < this.armorSlotsHero1.length; ++index) {
                  if (this.armorSlotsHero1[index].itemId == this.selectedId) {
                     --this.armorSlotsHero1[index].count;
                     if (this.armorSlotsHero1[index].count < 1) {
                        for(int next = index + 1; next < this.armorSlotsHero1.length; ++next) {
                           this.armorSlotsHero1[next - 1].itemId = this.armorSlotsHero1[next].itemId;
                           this.armorSlotsHero1[next - 1].count = this.armorSlotsHero1[next].count;
                        }

                        this.armorSlotsHero1[this.armorSlotsHero1.length - 1].itemId = -1;
                        this.armorSlotsHero1[this.armorSlotsHero1.length - 1].count = 0;
                     }
                  }
               }

               this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
            }

            this.sellCursor = 0;
         }
      } else if (this.eventIndex == 10) {
         // inventorySlots sales go through removeOne, which applies the same decrement-and-shift rule as
         // the lists above.
         this.removeOne(this.selectedId);
         this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
         this.sellCursor = 0;
      }

   }

    // Takes one of the given item out of the list, shifting later entries up when none is left.
   private void removeOne(int itemId) {
      // Matches are searched by id through the whole array. An id that is not present changes
      // nothing.
      for(int index = 0; index < this.inventorySlots.length; ++index) {
         if (this.inventorySlots[index].itemId == itemId) {
            --this.inventorySlots[index].count;
            if (this.inventorySlots[index].count < 1) {
               for(int next = index + 1; next < this.inventorySlots.length; ++next) {
                  this.inventorySlots[next - 1].itemId = this.inventorySlots[next].itemId;
                  this.inventorySlots[next - 1].count = this.inventorySlots[next].count;
               }

               // The freed last slot gets id -1 and count 0, so every "itemId > -1" test in the
               // draw code treats it as empty.
               this.inventorySlots[this.inventorySlots.length - 1].itemId = -1;
               this.inventorySlots[this.inventorySlots.length - 1].count = 0;
            }
         }
      }

   }

    private void paintCraft(Graphics g) {
        this.drawBackground(g);
        g.setColor(255, 255, 255);
        g.drawString("合成", screenWidth / 2, 16, Graphics.TOP | Graphics.HCENTER);
        // Tiles start 16 pixels in. A 176-wide screen gives 176 / 16 - 2 = 9 tiles, which cover x
        // 16 to 160 and leave a 16-pixel margin on each side.
        for (int column = 0; column < GameCanvas.screenWidth / 16 - 2; ++column) {
            g.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Each row is at least 18 pixels tall, so short fonts still leave room for the highlight
        // bar.
        int rowHeight = (this.lineHeight > 18) ? this.lineHeight : 18;
        // The list shows four rows; scroll once the selection passes the third one
        int start = (this.selectedRecipe > 3) ? (this.selectedRecipe - 3) : 0;
        g.setColor(44, 44, 44);
        g.fillRect(16, 16 + this.lineHeight + 8 + this.selectedRecipe * rowHeight - start * rowHeight, GameCanvas.screenWidth - 32, rowHeight);
        g.setColor(255, 255, 255);
        for (int row = 0; row < this.recipeNames.length; ++row) {
            // The clip limits drawing to the four-row window, so scrolled-off recipes are cut off.
            // It is reset to the full screen after the loop.
            g.setClip(16, 16 + this.lineHeight + 8, GameCanvas.screenWidth - 32, rowHeight * 4);
            g.drawString(this.recipeNames[row], 16, 16 + this.lineHeight + 8 + row * rowHeight - start * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int column = 0; column < GameCanvas.screenWidth / 16 - 2; ++column) {
            g.drawImage(this.frameTiles[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, Graphics.TOP | Graphics.LEFT);
        }
        drawWrappedText(g, this.recipeTexts[this.selectedRecipe], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);
        g.setColor(0, 255, 0);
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
                this.drawScrollBar(g);
                // The x works out to screenWidth / 2 - 2 * charWidth - 7. With width 176 and
                // 12-pixel characters that is 88 - 24 - 7 = 57. The y centres the text in a
                // 22-pixel band.
                g.drawString("材料不足", GameCanvas.screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, GameCanvas.screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2: {
                this.drawScrollBar(g);
                g.drawString("合成失败", GameCanvas.screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, GameCanvas.screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 3: {
                this.drawScrollBar(g);
                g.drawString("合成成功", GameCanvas.screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, GameCanvas.screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
        this.drawCornerIcons(g, 0);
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
        boolean crafted = false;
        final String recipeText = ResourceLoader.instance.loadText("/wupin/hecheng" + this.selectedRecipe + ".txt");
        // The recipe lists pairs of item id and required amount
        this.requiredItems = splitLines(this.canvasGraphics, recipeText, GameCanvas.screenWidth - 20, 0, 100);
        for (int req = 0; req < this.requiredItems.length; req += 2) {
            boolean found = false;
            for (int slot = 0; slot < this.inventorySlots.length; ++slot) {
                // Integer.parseInt throws NumberFormatException if the recipe text holds a
                // non-numeric token.
                if (this.inventorySlots[slot].itemId == Integer.parseInt(this.requiredItems[req])) {
                    found = true;
                    // A slot holding the right id but too few of it rejects the recipe at once,
                    // even if another slot holds more.
                    if (this.inventorySlots[slot].count < Integer.parseInt(this.requiredItems[req + 1])) {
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
        for (int req = 0; req < this.requiredItems.length; req += 2) {
            for (int slot = 0; slot < this.inventorySlots.length; ++slot) {
                if (this.inventorySlots[slot].itemId == Integer.parseInt(this.requiredItems[req])) {
                    final Selection inventorySlot = this.inventorySlots[slot];
                    inventorySlot.count -= Integer.parseInt(this.requiredItems[req + 1]);
                    // A slot that drops to zero is removed by shifting later slots left and
                    // clearing the last one, so filled slots stay packed at the front.
                    if (this.inventorySlots[slot].count == 0) {
                        for (int next = slot + 1; next < this.inventorySlots.length; ++next) {
                            this.inventorySlots[next - 1].itemId = this.inventorySlots[next].itemId;
                            this.inventorySlots[next - 1].count = this.inventorySlots[next].count;
                        }
                        this.inventorySlots[this.inventorySlots.length - 1].itemId = -1;
                        this.inventorySlots[this.inventorySlots.length - 1].count = 0;
                    }
                }
            }
        }
        // One in four attempts fails after the materials are used up
        if (this.nextRandom() % 4 == 0) {
            this.messageType = 2;
            this.messageTimer = 1;
            crafted = false;
        }
        else {
            this.messageType = 3;
            this.messageTimer = 1;
            crafted = true;
        }
        // Maps the recipe number to what it produces: 0-7 go to addItem unchanged, 8-13 become
        // stock ids 33-38, 14-17 become special ids 0-3, 18 and 19 become stock ids 39 and 40, and
        // 20 and up become stock ids from 0.
        if (crafted) {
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
     * Ids 0, 1, 2, 8 and 9 go to weaponSlotsHero0, 3, 4, 10 and 11 go to weaponSlotsHero1, and all others go to
     * weaponSlotsHero2. A matching slot gains one; otherwise the first slot with index -1 is used. If there
     * is none, the item is dropped without notice.
     */
    public final void addItem(final int itemId) {
        boolean found = false;
        if (itemId == 0 || itemId == 1 || itemId == 2 || itemId == 8 || itemId == 9) {
            for (int slot = 0; slot < this.weaponSlotsHero0.length; ++slot) {
                if (this.weaponSlotsHero0[slot].itemId == itemId) {
                    final Selection entry = this.weaponSlotsHero0[slot];
                    ++entry.count;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int slot = 0; slot < this.weaponSlotsHero0.length; ++slot) {
                    if (this.weaponSlotsHero0[slot].itemId == -1) {
                        this.weaponSlotsHero0[slot].itemId = itemId;
                        this.weaponSlotsHero0[slot].count = 1;
                        break;
                    }
                }
            }
        }
        else if (itemId == 3 || itemId == 4 || itemId == 10 || itemId == 11) {
            for (int slot = 0; slot < this.weaponSlotsHero1.length; ++slot) {
                if (this.weaponSlotsHero1[slot].itemId == itemId) {
                    final Selection entry = this.weaponSlotsHero1[slot];
                    ++entry.count;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int slot = 0; slot < this.weaponSlotsHero1.length; ++slot) {
                    if (this.weaponSlotsHero1[slot].itemId == -1) {
                        this.weaponSlotsHero1[slot].itemId = itemId;
                        this.weaponSlotsHero1[slot].count = 1;
                        break;
                    }
                }
            }
        }
        else {
            for (int slot = 0; slot < this.weaponSlotsHero2.length; ++slot) {
                if (this.weaponSlotsHero2[slot].itemId == itemId) {
                    final Selection entry = this.weaponSlotsHero2[slot];
                    ++entry.count;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int slot = 0; slot < this.weaponSlotsHero2.length; ++slot) {
                    if (this.weaponSlotsHero2[slot].itemId == -1) {
                        this.weaponSlotsHero2[slot].itemId = itemId;
                        this.weaponSlotsHero2[slot].count = 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only ids 0 to 5 are stored: 1, 3 and 4 go to armorSlotsShared, and 0, 2 and 5 go to armorSlotsHero1. Any
     * other id is ignored.
     */
    public final void addSpecialItem(final int itemId) {
        boolean found = false;
        if (itemId == 1 || itemId == 3 || itemId == 4) {
            for (int slot = 0; slot < this.armorSlotsShared.length; ++slot) {
                if (this.armorSlotsShared[slot].itemId == itemId) {
                    final Selection entry = this.armorSlotsShared[slot];
                    ++entry.count;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int slot = 0; slot < this.armorSlotsShared.length; ++slot) {
                    if (this.armorSlotsShared[slot].itemId == -1) {
                        this.armorSlotsShared[slot].itemId = itemId;
                        this.armorSlotsShared[slot].count = 1;
                        break;
                    }
                }
            }
        }
        else if (itemId == 0 || itemId == 2 || itemId == 5) {
            for (int slot = 0; slot < this.armorSlotsHero1.length; ++slot) {
                if (this.armorSlotsHero1[slot].itemId == itemId) {
                    final Selection entry = this.armorSlotsHero1[slot];
                    ++entry.count;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int slot = 0; slot < this.armorSlotsHero1.length; ++slot) {
                    if (this.armorSlotsHero1[slot].itemId == -1) {
                        this.armorSlotsHero1[slot].itemId = itemId;
                        this.armorSlotsHero1[slot].count = 1;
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
    private void addStockItem(final int itemId) {
        boolean found = false;
        for (int slot = 0; slot < this.inventorySlots.length; ++slot) {
            if (this.inventorySlots[slot].itemId == itemId) {
                final Selection inventorySlot = this.inventorySlots[slot];
                ++inventorySlot.count;
                found = true;
                break;
            }
        }
        if (!found) {
            for (int slot = 0; slot < this.inventorySlots.length; ++slot) {
                if (this.inventorySlots[slot].itemId == -1) {
                    this.inventorySlots[slot].itemId = itemId;
                    this.inventorySlots[slot].count = 1;
                    break;
                }
            }
        }
    }

    final void update() {
        ++this.turnIndex;
        // sortTurnOrder runs once every partySize + enemyCount calls. With 2 and 3 it runs on
        // every fifth call. If the sum is 1 or less, it runs on every call.
        if (this.turnIndex > this.partySize + this.enemyCount - 1) {
            this.sortTurnOrder();
            this.turnIndex = 0;
        }
        this.advanceTurnIndex();
        this.rollPartyAttack();
    }

    private void loadMainMenuImages() {
        this.mainMenuImages = new Image[5];
        // An image that fails to load leaves its entry null, and the other frames still load.
        for (int i = 0; i < 5; ++i) {
            try {
                this.mainMenuImages[i] = ResourceLoader.instance.loadImage("/png/mainmenu" + i + ".png");
            }
            catch (Exception ex) {
                System.out.println("mainmenu");
            }
        }
        this.messageTimer = 0;
        this.menuIndex = 0;
    }

    /**
     * Clears every held-key and pending flag so a key released while the canvas was hidden does
     * not stay pressed. The music stops only when soundOption is 0.
     */
    public final void hideNotify() {
        if (this.soundOption == 0) {
            this.musicPlayer.stop();
        }
        this.poundKey = false;
        this.fireKey = false;
        this.rightSoftKey = false;
        this.leftSoftKey = false;
        this.downKey = false;
        this.upKey = false;
        this.rightKey = false;
        this.leftKey = false;
    }

    /**
     * Restarts the music only when soundOption is 0, passing 1 or 0 according to inBattle.
     */
    public final void showNotify() {
        if (this.soundOption == 0) {
            if (this.inBattle) {
                this.musicPlayer.play(1);
            }
            else {
                this.musicPlayer.play(0);
            }
        }
    }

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
                    // frameCount counts the logo frames. The logo shows on white for frames 1..20;
                    // on frame 21 the image reference is dropped and state 27 follows. Anchor 3
                    // centres the logo on the screen.
                    this.logoScreen.frameCount++;
                    if (this.logoScreen.frameCount < 21) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(this.logoScreen.logoImage, screenWidth / 2, screenHeight / 2, 3);
                    }
                    if (this.logoScreen.frameCount > 20) {
                        this.logoScreen.logoImage = null;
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
                    g.drawImage(this.mainMenuImages[3], 0, 0, 20);
                    // messageTimer 0..4 blinks the prompt: it is drawn on 0..3, hidden on 4, and
                    // wraps at 5. Any value above 5 means the menu is shown instead, and the blink
                    // stops. The storageNoticeShown message below sets the timer back to 6 to return to the
                    // menu.
                    if (this.messageTimer < 5) {
                        g.setColor(0, 255, 0);
                        if (this.messageTimer < 4) {
                            g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight - 10, 33);
                        }
                        this.messageTimer++;
                        if (this.messageTimer == 5) {
                            this.messageTimer = 0;
                        }
                    }
                    if (this.messageTimer > 5) {
                        // The screen is filled with 32-pixel tiles, with one extra column and row
                        // to cover a partial tile at the edge.
                        for (int i = 0; i < screenWidth / 32 + 1; i++) {
                            for (int j = 0; j < screenHeight / 32 + 1; j++) {
                                g.drawImage(this.mainMenuImages[2], i << 5, j << 5, 20);
                            }
                        }
                        g.drawImage(this.mainMenuImages[0], screenWidth / 2 - 50, screenHeight - 35, 24);
                        g.drawImage(this.mainMenuImages[4], screenWidth / 2, screenHeight - 10, 33);
                        g.setClip(screenWidth / 2 - 38, screenHeight - 37, 76, 21);
                        // The menu labels are stacked 21 pixels apart in mainMenuImages[1]. Shifting
                        // the strip up by menuIndex * 21 inside the 76x21 clip shows only the
                        // selected label. Example: menuIndex 2 draws the strip 42 pixels higher.
                        g.drawImage(this.mainMenuImages[1], screenWidth / 2 - 38, screenHeight - 37 - this.menuIndex * 21, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // The storageNoticeShown message stays up for 19 frames, and the break keeps it drawn
                    // each frame. The timer then resets to 6 (menu shown), and placeImage is
                    // released.
                    if (this.storageNoticeShown) {
                        this.messageTimer++;
                        if (this.messageTimer < 20) {
                            this.drawScrollBar(g);
                            // The text's left edge is 2 character widths plus 7 pixels left of
                            // centre. The y centres one line in a 22-pixel band starting 3 pixels
                            // below centre. Example: lineHeight 16 gives screenHeight / 2 + 6.
                            g.drawString("\u6ca1\u6709\u8bb0\u5f55", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth,
                                    screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
                            break;
                        }
                        this.messageTimer = 6;
                        this.storageNoticeShown = false;
                        this.placeImage = null;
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
                        cameraX = this.actors[0].level - screenWidth / 2;
                        this.cameraY = this.actors[0].experience - screenHeight / 2;
                        if (this.cameraX < 0) {
                            this.cameraX = 0;
                        }
                        if (this.cameraX > this.mapCols * tileSize - screenWidth) {
                            this.cameraX = this.mapCols * tileSize - screenWidth;
                        }
                        if (this.cameraY < 0) {
                            this.cameraY = 0;
                        }
                        if (this.cameraY > this.mapRows * tileSize - screenHeight) {
                            this.cameraY = this.mapRows * tileSize - screenHeight;
                        }
                    }
                    // Layers 3 and 0 are drawn under everything else, and layer 2 always last,
                    // above the actors. Layer 1 is drawn either before the hero, just below, or
                    // after him at the later call. layerOverHero decides which of the two.
                    if (mapVisible) {
                        drawMap(g, 3);
                        drawMap(g, 0);
                    }
                    try {
                        if (actorsVisible) {
                            // Another actor in the hero's column whose tile row (experience -
                            // height) is 1 or 2 below the hero's sets actorsOverHero. Other actors
                            // are then drawn after the hero, so they overlap him. The first such
                            // match ends the loop. An actor in the same column but outside that
                            // range resets the flag, and actors in other columns leave it
                            // unchanged.
                            for (int i = 1; i < actorCount; i++) {
                                if (actors[0].level >> tileShift == actors[i].level >> tileShift) {
                                    if ((actors[i].experience - actors[i].height >> tileShift) - (actors[0].experience - actors[0].height >> tileShift) > 0
                                            && (actors[i].experience - actors[i].height >> tileShift) - (actors[0].experience - actors[0].height >> tileShift) < 3) {
                                        actorsOverHero = true;
                                        break;
                                    }
                                    actorsOverHero = false;
                                }
                            }
                        }
                        if (checkingTile) {
                            // The top byte of a mapGrid cell (>>> 24, unsigned, so 0..255)
                            // selects the drawing order. Types 3 and 5 put layer 1 over the hero
                            // and also force actorsOverHero, so other actors are drawn after him as
                            // well. The grid is indexed [row][column]. An index out of range
                            // throws; the catch below only prints it, and the frame goes on.
                            if (mapGrid[actors[0].experience - actors[0].height >> tileShift][actors[0].level >> tileShift] >>> 24 != 3
                                    && mapGrid[actors[0].experience - actors[0].height >> tileShift][actors[0].level >> tileShift] >>> 24 != 5) {
                                layerOverHero = false;
                            } else {
                                layerOverHero = true;
                                actorsOverHero = true;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer("panduan=").append(e).toString());
                    }
                    if (!layerOverHero && mapVisible) {
                        drawMap(g, 1);
                    }
                    try {
                        if (actorsVisible) {
                            // Other actors are drawn before the hero here, unless actorsOverHero is
                            // set. In that case they are drawn after him further down.
                            if (!actorsOverHero) {
                                drawActors(g);
                            }
                            // With flyState 1 this bitmap is skipped, and only the
                            // flyingSprite sprite drawn further down stands for the hero. Any
                            // other nonzero value draws both.
                            if (flyState != 1) {
                                int heroX = this.actors[0].level - this.cameraX;
                                int heroY = this.actors[0].experience - this.cameraY;
                                try {
                                    // Anchor 33 (BOTTOM | HCENTER) puts the hero's feet at his
                                    // position. direction is used directly as the index into
                                    // hedaxiaFrames.
                                    g.drawImage(this.hedaxiaFrames[this.actors[0].direction], heroX, heroY, 33);
                                } catch (Exception e) {
                                    System.out.println(new StringBuffer("drawman==").append(e).toString());
                                }
                            }
                        }
                        if (layerOverHero && mapVisible) {
                            drawMap(g, 1);
                        }
                        if (actorsOverHero && actorsVisible) {
                            drawActors(g);
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer("man=").append(e).toString());
                    }
                    if (mapVisible) {
                        drawMap(g, 2);
                    }
                    if (actorsVisible) {
                        // flyingSprite is read whenever flyState is nonzero. Every place in
                        // this method that nulls flyingSprite also sets flyState to 0.
                        if (flyState != 0) {
                            this.flyingSprite.x = this.actors[0].level - this.cameraX;
                            this.flyingSprite.y = this.actors[0].experience - this.cameraY;
                            this.flyingSprite.paint(g);
                        }
                    }
                    // noticeTimer times the two '#' notices, and walking is held while it is
                    // positive. Values 1..99 show the first message and clear once the counter
                    // passes 20. Values from 100 show the second message and clear once it passes
                    // 120. Both endings also set frameTiles to null. Example: starting at 1, the
                    // first message stays up for 20 frames.
                    if (noticeTimer > 0) {
                        noticeTimer++;
                        drawFrame(g);
                        if (noticeTimer < 100) {
                            drawDialogText(g, "\u57ce\u9547\u91cc\u65e0\u6cd5\u4f7f\u7528", 10, screenHeight - bottomBand + 4, 16777215, 20);
                            if (noticeTimer > 20) {
                                noticeTimer = 0;
                                frameTiles = null;
                            }
                        } else {
                            drawDialogText(g, "\u672a\u5f00\u901a\uff0c\u8bf7\u53bb\u5546\u57ce\u8d2d\u4e70", 10, screenHeight - bottomBand + 4,
                                    16777215, 20);
                            if (noticeTimer > 120) {
                                noticeTimer = 0;
                                frameTiles = null;
                            }
                        }
                    }
                    try {
                        // At most one overlay is drawn per frame, in this priority: pause menu,
                        // save screen, the buy/sell bar (shopMenuOpen), the equip bar (categoryMenuOpen), the
                        // rest prompt (innMenuOpen), the yes/no prompt (choiceDialogOpen).
                        if (paused) {
                            drawMenu(g);
                        } else if (systemMenuOpen) {
                            drawSaveScreen(g);
                        } else if (shopMenuOpen) {
                            drawFrame(g);
                            g.setColor(44, 44, 44);
                            // The highlight box sits under option shopMenuIndex. Options start every 3
                            // character widths from x 10, and each is 2 characters wide.
                            // eventIndex 11 shows four options, 10 shows three, and any other
                            // value shows only the first two.
                            g.fillRect(10 + this.shopMenuIndex * this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 2 * this.charWidth, this.lineHeight);
                            g.setColor(255, 255, 255);
                            g.drawString("\u4e70\u5165", 10, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            g.drawString("\u5356\u51fa", 10 + this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            if (this.eventIndex == 11) {
                                g.drawString("\u5408\u6210", 10 + this.charWidth * 6, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                                g.drawString("\u9000\u51fa", 10 + this.charWidth * 9, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            } else if (this.eventIndex == 10) {
                                g.drawString("\u9000\u51fa", 10 + this.charWidth * 6, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            }
                        } else if (categoryMenuOpen) {
                            drawFrame(g);
                            g.setColor(44, 44, 44);
                            // shopCategory selects one of three options, using the same 3-character
                            // spacing as the buy/sell bar.
                            g.fillRect(10 + this.shopCategory * this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 2 * this.charWidth, this.lineHeight);
                            g.setColor(255, 255, 255);
                            g.drawString("\u6b66\u5668", 10, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            g.drawString("\u8863\u7532", 10 + this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            g.drawString("\u8fd4\u56de", 10 + this.charWidth * 6, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                        } else if (innMenuOpen) {
                            drawFrame(g);
                            g.setColor(44, 44, 44);
                            // The yes/no options are one character each, so the highlight box is
                            // only charWidth wide.
                            g.fillRect(10 + this.innChoice * this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, this.charWidth, this.lineHeight);
                            g.setColor(255, 255, 255);
                            g.drawString("\u662f", 10, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            g.drawString("\u5426", 10 + this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            // The starting value of messageTimer selects what is shown. 1..20
                            // counts a 20-frame message over the prompt. From 30 it counts to 50
                            // behind a black screen. At 0 only the prompt is shown.
                            if (this.messageTimer > 0 && this.messageTimer <= 20) {
                                this.messageTimer++;
                                if (this.messageTimer > 20) {
                                    this.messageTimer = 0;
                                }
                                this.drawScrollBar(g);
                                g.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth,
                                        screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
                            } else if (this.messageTimer >= 30) {
                                this.messageTimer++;
                                if (this.messageTimer > 50) {
                                    this.messageTimer = 0;
                                }
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                g.setColor(255, 255, 255);
                                g.drawString("Zzzz...", screenWidth / 2, screenHeight / 2, 17);
                            }
                        } else if (choiceDialogOpen) {
                            drawFrame(g);
                            g.setColor(44, 44, 44);
                            g.fillRect(10 + this.branchChoice * this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, this.charWidth, this.lineHeight);
                            g.setColor(255, 255, 255);
                            g.drawString("\u662f", 10, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                            g.drawString("\u5426", 10 + this.charWidth * 3, screenHeight - this.bottomBand + 4 + this.lineHeight / 2, 20);
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer("pause=").append(e).toString());
                    }
                    // Phase 0 is free walking with event checks, and phase 1 runs the story
                    // command script through runCommand. The checks only run while canAct is true,
                    // which is between steps, and they repeat on every idle frame.
                    phaseSwitch: switch (phase) {
                        case 0:
                            if (canAct) {
                                if (!npcDialogOpen) {
                                    int triggered;
                                    // In this labelled block, a matching tile sets triggered to 1
                                    // and leaves through eventCheck. Every other path ends its
                                    // inner switch and falls through to triggered = 0. Each inner
                                    // switch leaves by a labelled break, so an outer case never
                                    // falls into the next map's case.
                                    eventCheck: {
                                        mapCheck: switch (storyAct) {
                                            case 1:
                                                switch (this.currentMap) {
                                                    case 10:
                                                        // Columns 16..19, row 36; positions >> tileShift are
                                                        // tile coordinates, which means dividing by 16.
                                                        // Example: x 275 is column 17.
                                                        if (this.actors[0].level >> tileShift > 15 && this.actors[0].level >> tileShift < 20
                                                                && this.actors[0].experience >> tileShift == 36) {
                                                            this.eventIndex = 14;
                                                            this.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    default:
                                                        break mapCheck;
                                                }
                                            case 2:
                                                switch (this.currentMap) {
                                                    case 10:
                                                        if (this.actors[0].level >> tileShift > 15 && this.actors[0].level >> tileShift < 20
                                                                && this.actors[0].experience >> tileShift == 36) {
                                                            this.eventIndex = 14;
                                                            this.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    default:
                                                        break mapCheck;
                                                }
                                            case 3:
                                                switch (this.currentMap) {
                                                    case 2:
                                                        if (this.actors[0].level >> tileShift > 30 && this.actors[0].level >> tileShift < 33
                                                                && this.actors[0].experience >> tileShift == 4) {
                                                            this.eventIndex = 0;
                                                            this.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        break mapCheck;
                                                    case 10:
                                                        if (this.actors[0].level >> tileShift > 15 && this.actors[0].level >> tileShift < 20
                                                                && this.actors[0].experience >> tileShift == 36) {
                                                            this.eventIndex = 14;
                                                            this.eventTriggered = true;
                                                            triggered = 1;
                                                            break eventCheck;
                                                        }
                                                        // This second trigger on map 10 fires only while
                                                        // houmenFrame is 0.
                                                        if (this.houmenFrame == 0 && this.actors[0].level >> tileShift > 20 && this.actors[0].level >> tileShift < 25
                                                                && this.actors[0].experience >> tileShift == 8) {
                                                            this.eventIndex = 15;
                                                            this.eventTriggered = true;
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
                                    // npcDialogOpen is set, none of these checks run at all.
                                    if (triggered != 0 && eventTriggered) {
                                        fireKey = false;
                                        eventTriggered = false;
                                        initStory();
                                        canAct = false;
                                    }
                                }
                                // Chapter triggers are keyed by storyAct, then currentMap (the current
                                // map), then chapterIndex, then the hero's tile. Several of them
                                // work as two-tile scripts. The first tile clears all four step
                                // flags and sets one of them, which walks the hero one more tile.
                                // Reaching that next tile then starts the chapter.
                                if (!awaitingConfirm) {
                                    switch (storyAct) {
                                        case 1:
                                            switch (this.currentMap) {
                                                case 8:
                                                    // Chapter 3 on map 8: column 34, rows 5..10 starts
                                                    // the chapter. Columns 31..32, row 26 opens dialog
                                                    // 102.
                                                    if (chapterIndex == 3) {
                                                        if (this.actors[0].experience >> tileShift > 4 && this.actors[0].experience >> tileShift < 11
                                                                && this.actors[0].level >> tileShift == 34) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        } else if (this.actors[0].level >> tileShift > 30 && this.actors[0].level >> tileShift < 33
                                                                && this.actors[0].experience >> tileShift == 26) {
                                                            // A scripted dialog loads its dialog text and its
                                                            // command text, then sets eventIndex to the script
                                                            // number and enters phase 1. It also drops
                                                            // flyingSprite together with flyState.
                                                            // canvasGraphics passed to wrapText is the Graphics
                                                            // stored at the top of this paint call.
                                                            this.loadSystemImage();
                                                            this.loadHeadImage();
                                                            this.dialogIndex = 0;
                                                            String dialogText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/luoxiafeng2.txt");
                                                            this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 20);
                                                            String commandsText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/luoxiafeng2_sc.txt");
                                                            this.commands = splitLines(this.canvasGraphics, commandsText, 0, 0, 50);
                                                            this.scriptIndex = 0;
                                                            this.eventIndex = 102;
                                                            this.canAct = false;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                            this.advanced = true;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                default:
                                                    break phaseSwitch;
                                            }
                                        case 3:
                                            switch (this.currentMap) {
                                                case 3:
                                                    if (chapterIndex == 18) {
                                                        // Tile (9, 33) forces one step down through downKey.
                                                        // Arriving on row 34 then starts the chapter.
                                                        if (this.actors[0].experience >> tileShift == 33 && this.actors[0].level >> tileShift == 9) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.downKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        } else if (this.actors[0].experience >> tileShift == 34 && this.actors[0].level >> tileShift == 9) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                case 13:
                                                    // Chapter 25 on map 13: columns 16..18, row 2 opens
                                                    // dialog 105. Tile (35, 26) forces a step down, and
                                                    // arriving at (35, 27) starts the chapter.
                                                    if (chapterIndex == 25) {
                                                        if (this.actors[0].level >> tileShift > 15 && this.actors[0].level >> tileShift < 19
                                                                && this.actors[0].experience >> tileShift == 2) {
                                                            this.loadSystemImage();
                                                            this.loadHeadImage();
                                                            this.dialogIndex = 0;
                                                            String dialogText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/taohualin.txt");
                                                            this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 20);
                                                            String commandsText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/taohualin_sc.txt");
                                                            this.commands = splitLines(this.canvasGraphics, commandsText, 0, 0, 50);
                                                            this.scriptIndex = 0;
                                                            this.eventIndex = 105;
                                                            this.canAct = false;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                            this.advanced = true;
                                                        } else if (this.actors[0].experience >> tileShift == 26 && this.actors[0].level >> tileShift == 35) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.downKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        } else if (this.actors[0].level >> tileShift == 35 && this.actors[0].experience >> tileShift == 27) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                case 14:
                                                    // Chapters 22 and 23 each have a single tile that
                                                    // starts the chapter. Chapters 28 and above get a
                                                    // dialog at columns 32..33, row 3.
                                                    if (chapterIndex == 22) {
                                                        if (this.actors[0].level >> tileShift == 23 && this.actors[0].experience >> tileShift == 28) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (chapterIndex == 23) {
                                                        if (this.actors[0].level >> tileShift == 14 && this.actors[0].experience >> tileShift == 12) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (chapterIndex >= 28 && this.actors[0].level >> tileShift > 31 && this.actors[0].level >> tileShift < 34
                                                            && this.actors[0].experience >> tileShift == 3) {
                                                        this.loadSystemImage();
                                                        this.loadHeadImage();
                                                        this.dialogIndex = 0;
                                                        String dialogText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/yehoulin.txt");
                                                        this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 20);
                                                        String commandsText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/yehoulin_sc.txt");
                                                        this.commands = splitLines(this.canvasGraphics, commandsText, 0, 0, 50);
                                                        this.scriptIndex = 0;
                                                        this.eventIndex = 106;
                                                        this.canAct = false;
                                                        this.phase = 1;
                                                        this.flyState = 0;
                                                        this.flyingSprite = null;
                                                        this.advanced = true;
                                                    }
                                                    break phaseSwitch;
                                                case 15:
                                                    // On map 15, chapters other than 20 and 21 only test
                                                    // the chapter-22 dialog tile, then leave. Chapters
                                                    // 20 and 21 first test the dialog tile at columns
                                                    // 20..21, row 22, and only then their own two-tile
                                                    // trigger.
                                                    if (chapterIndex != 20 && chapterIndex != 21) {
                                                        if (chapterIndex == 22 && this.actors[0].level >> tileShift > 8 && this.actors[0].level >> tileShift < 11
                                                                && this.actors[0].experience >> tileShift == 14) {
                                                            this.loadSystemImage();
                                                            this.loadHeadImage();
                                                            this.dialogIndex = 0;
                                                            String dialogText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/yueshan2.txt");
                                                            this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 20);
                                                            String commandsText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/yueshan2_sc.txt");
                                                            this.commands = splitLines(this.canvasGraphics, commandsText, 0, 0, 50);
                                                            this.scriptIndex = 0;
                                                            this.eventIndex = 104;
                                                            this.canAct = false;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                            this.advanced = true;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (this.actors[0].level >> tileShift > 19 && this.actors[0].level >> tileShift < 22
                                                            && this.actors[0].experience >> tileShift == 22) {
                                                        this.loadSystemImage();
                                                        this.loadHeadImage();
                                                        this.dialogIndex = 0;
                                                        String dialogText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/yueshan1.txt");
                                                        this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 20);
                                                        String commandsText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/yueshan1_sc.txt");
                                                        this.commands = splitLines(this.canvasGraphics, commandsText, 0, 0, 50);
                                                        this.scriptIndex = 0;
                                                        this.eventIndex = 103;
                                                        this.canAct = false;
                                                        this.phase = 1;
                                                        this.flyState = 0;
                                                        this.flyingSprite = null;
                                                        this.advanced = true;
                                                        break phaseSwitch;
                                                    }
                                                    // Chapter 20: tile (9, 14) forces a step right
                                                    // through rightKey. Arriving at (10, 14)
                                                    // starts the chapter.
                                                    if (chapterIndex == 20) {
                                                        if (this.actors[0].level >> tileShift == 9 && this.actors[0].experience >> tileShift == 14) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.rightKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                            break phaseSwitch;
                                                        }
                                                        if (this.actors[0].experience >> tileShift == 14 && this.actors[0].level >> tileShift == 10) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    if (chapterIndex == 21) {
                                                        if (this.actors[0].level >> tileShift == 9 && this.actors[0].experience >> tileShift == 12) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.rightKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        } else if (this.actors[0].experience >> tileShift == 12 && this.actors[0].level >> tileShift == 10) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                default:
                                                    break phaseSwitch;
                                            }
                                        case 4:
                                            switch (this.currentMap) {
                                                case 5:
                                                    // Chapter 30: tile (8, 22) forces a step left
                                                    // through leftKey. Arriving at (7, 22) starts
                                                    // the chapter.
                                                    if (chapterIndex == 30) {
                                                        if (this.actors[0].level >> tileShift == 8 && this.actors[0].experience >> tileShift == 22) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.leftKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                            break phaseSwitch;
                                                        }
                                                        if (this.actors[0].experience >> tileShift == 22 && this.actors[0].level >> tileShift == 7) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                        break phaseSwitch;
                                                    }
                                                    // Chapter 31: tile (28, 13) forces a step up through
                                                    // upKey. Arriving at (28, 12) starts the
                                                    // chapter.
                                                    if (chapterIndex == 31) {
                                                        if (this.actors[0].level >> tileShift == 28 && this.actors[0].experience >> tileShift == 13) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.upKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        } else if (this.actors[0].level >> tileShift == 28 && this.actors[0].experience >> tileShift == 12) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        }
                                                    }
                                                    break phaseSwitch;
                                                case 6:
                                                    // On map 6 in every chapter: columns 14..15, row 10
                                                    // forces a step right. Arriving at column 16 starts
                                                    // the chapter.
                                                    if (this.actors[0].level >> tileShift > 13 && this.actors[0].level >> tileShift < 16
                                                            && this.actors[0].experience >> tileShift == 10) {
                                                        this.rightKey = false;
                                                        this.leftKey = false;
                                                        this.downKey = false;
                                                        this.upKey = false;
                                                        this.rightKey = true;
                                                        this.flyState = 0;
                                                        this.flyingSprite = null;
                                                        break phaseSwitch;
                                                    }
                                                    if (this.actors[0].level >> tileShift == 16 && this.actors[0].experience >> tileShift == 10) {
                                                        this.startChapter();
                                                        this.mapVisible = true;
                                                        this.canAct = false;
                                                        this.actorsVisible = true;
                                                        this.phase = 1;
                                                        this.flyState = 0;
                                                        this.flyingSprite = null;
                                                    }
                                                    break phaseSwitch;
                                                case 16:
                                                    // Chapter 29: tile (38, 20) forces a step down.
                                                    // Arriving at (38, 21) starts the chapter.
                                                    if (chapterIndex == 29) {
                                                        if (this.actors[0].level >> tileShift == 38 && this.actors[0].experience >> tileShift == 20) {
                                                            this.rightKey = false;
                                                            this.leftKey = false;
                                                            this.downKey = false;
                                                            this.upKey = false;
                                                            this.downKey = true;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
                                                        } else if (this.actors[0].experience >> tileShift == 21 && this.actors[0].level >> tileShift == 38) {
                                                            this.startChapter();
                                                            this.mapVisible = true;
                                                            this.canAct = false;
                                                            this.actorsVisible = true;
                                                            this.phase = 1;
                                                            this.flyState = 0;
                                                            this.flyingSprite = null;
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
                    // A step only begins or continues while no bottom message is counting
                    // (noticeTimer <= 0) and chapterActive is false. The step direction comes
                    // from four flags, checked in this order, and the first one set wins:
                    // upKey moves up, downKey moves down, leftKey moves left,
                    // rightKey moves right. canAct stays false for the whole step, so no new
                    // direction is taken mid-step.
                    if (noticeTimer <= 0 && !this.chapterActive) {
                        if (this.canAct) {
                            if (this.upKey) {
                                if (this.currentMap != 10 && this.currentMap != 1 && this.currentMap != 16) {
                                    // This only applies outside maps 10, 1 and 16. When
                                    // flyState is 1 and the facing changes, the flyingSprite
                                    // animation is restarted for the new facing. In every other
                                    // case (same facing, or flyState other than 1) the step is
                                    // counted in encounterSteps instead.
                                    if (this.flyState == 1 && this.actors[0].x != 0) {
                                        this.flyingSprite.configure(0, 0);
                                    } else {
                                        this.encounterSteps++;
                                    }
                                }
                                // direction is the frame index into hedaxiaFrames, in blocks of
                                // four: 4..7 walk up, 0..3 walk down, 8..11 walk left, 12..15 walk
                                // right. facing uses 0..3 for the same four directions. Every step
                                // starts on the first frame of its block.
                                this.actors[0].direction = 4;
                                this.actors[0].x = 0;
                                this.walkingUp = true;
                                this.canAct = false;
                            } else if (this.downKey) {
                                if (this.currentMap != 10 && this.currentMap != 1 && this.currentMap != 16) {
                                    if (this.flyState == 1 && this.actors[0].x != 1) {
                                        this.flyingSprite.configure(0, 1);
                                    } else {
                                        this.encounterSteps++;
                                    }
                                }
                                this.actors[0].direction = 0;
                                this.actors[0].x = 1;
                                this.walkingDown = true;
                                this.canAct = false;
                            } else if (this.leftKey) {
                                if (this.currentMap != 10 && this.currentMap != 1 && this.currentMap != 16) {
                                    if (this.flyState == 1 && this.actors[0].x != 2) {
                                        this.flyingSprite.configure(0, 2);
                                    } else {
                                        this.encounterSteps++;
                                    }
                                }
                                this.actors[0].direction = 8;
                                this.actors[0].x = 2;
                                this.walkingLeft = true;
                                this.canAct = false;
                            } else if (this.rightKey) {
                                if (this.currentMap != 10 && this.currentMap != 1 && this.currentMap != 16) {
                                    if (this.flyState == 1 && this.actors[0].x != 3) {
                                        this.flyingSprite.configure(0, 3);
                                    } else {
                                        this.encounterSteps++;
                                    }
                                }
                                this.actors[0].direction = 12;
                                this.actors[0].x = 3;
                                this.walkingRight = true;
                                this.canAct = false;
                            }
                        }
                        if (this.walkingUp) {
                            if (this.canMove()) {
                                if (this.flyState == 1) {
                                    // The hero moves before the frame advances, and only when
                                    // canMove() allows it. A blocked step therefore still plays
                                    // all its frames, in place.
                                    this.actors[0].experience -= 8;
                                } else {
                                    this.actors[0].experience -= this.actors[0].attackSpeed;
                                }
                            }
                            // A normal step lasts 4 frames and moves attackSpeed pixels on each
                            // one. When flyState is 1, the frame advances by 2, so the step
                            // lasts 2 frames of 8 pixels each: frames 4 to 6 to 8, covering 16
                            // pixels, which is one tile. When the frame reaches the start of the
                            // next block (8 here), it snaps back to 4 and input is re-enabled. In
                            // phase 0 the terrain under the hero is then checked once.
                            if (this.actors[0].direction < 8) {
                                if (this.flyState == 1) {
                                    this.actors[0].direction += 2;
                                } else {
                                    this.actors[0].direction++;
                                }
                                // The frame has to land exactly on 8. The step of 2 only gets
                                // there because every step starts at frame 4, so the starting
                                // frame set above and this end value must change together.
                                if (this.actors[0].direction == 8) {
                                    this.actors[0].direction = 4;
                                    this.canAct = true;
                                    this.walkingUp = false;
                                    if (this.phase == 0) {
                                        this.checkTerrainEvent();
                                    }
                                    return;
                                }
                            }
                            // Only one facing flag is serviced per frame; this break leaves paint
                            // once the first set flag has been handled.
                            break;
                        }
                        if (this.walkingDown) {
                            if (this.canMove()) {
                                if (this.flyState == 1) {
                                    this.actors[0].experience += 8;
                                } else {
                                    this.actors[0].experience += this.actors[0].attackSpeed;
                                }
                            }
                            if (this.actors[0].direction < 4) {
                                if (this.flyState == 1) {
                                    this.actors[0].direction += 2;
                                } else {
                                    this.actors[0].direction++;
                                }
                                if (this.actors[0].direction == 4) {
                                    this.actors[0].direction = 0;
                                    this.canAct = true;
                                    this.walkingDown = false;
                                    if (this.phase == 0) {
                                        this.checkTerrainEvent();
                                    }
                                    return;
                                }
                            }
                            break;
                        }
                        if (this.walkingLeft) {
                            if (this.canMove()) {
                                if (this.flyState == 1) {
                                    this.actors[0].level -= 8;
                                } else {
                                    this.actors[0].level -= this.actors[0].moveSpeed;
                                }
                            }
                            if (this.actors[0].direction < 12) {
                                if (this.flyState == 1) {
                                    this.actors[0].direction += 2;
                                } else {
                                    this.actors[0].direction++;
                                }
                                if (this.actors[0].direction == 12) {
                                    this.actors[0].direction = 8;
                                    this.canAct = true;
                                    this.walkingLeft = false;
                                    if (this.phase == 0) {
                                        this.checkTerrainEvent();
                                    }
                                    return;
                                }
                            }
                            break;
                        }
                        if (this.walkingRight) {
                            if (this.canMove()) {
                                if (this.flyState == 1) {
                                    this.actors[0].level += 8;
                                } else {
                                    this.actors[0].level += this.actors[0].moveSpeed;
                                }
                            }
                            if (this.actors[0].direction < 16) {
                                if (this.flyState == 1) {
                                    this.actors[0].direction += 2;
                                } else {
                                    this.actors[0].direction++;
                                }
                                if (this.actors[0].direction == 16) {
                                    this.actors[0].direction = 12;
                                    this.canAct = true;
                                    this.walkingRight = false;
                                    if (this.phase == 0) {
                                        this.checkTerrainEvent();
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
                        dialogLines = splitLines(g, ResourceLoader.instance.loadText("/juqing/kaishi.txt"), screenWidth - 20, 0, 100);
                        introPending = false;
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // portraitSheet is a sheet. The left 51 pixels come from x 0 of the sheet and
                    // the next 95 pixels from x 156, drawn side by side.
                    g.setClip(screenWidth / 2 - 73, 20, 51, 64);
                    g.drawImage(this.portraitSheet, screenWidth / 2 - 73, 20, 20);
                    g.setClip(screenWidth / 2 - 73 + 51, 20, 95, 64);
                    g.drawImage(this.portraitSheet, screenWidth / 2 - 73 + 51 - 156, 20, 20);
                    int starIndex = 0;
                    this.messageTimer++;
                    // A spot from 1..3 is picked only on the first frame of each 16-frame cycle
                    // and drawn on that frame alone. One random spot therefore flickers once every
                    // 16 frames.
                    if (this.messageTimer == 1) {
                        starIndex = this.nextRandom() % 3 + 1;
                    }
                    switch (starIndex) {
                        case 1:
                            g.setClip(screenWidth / 2 - 73 + 22, 49, 17, 8);
                            g.drawImage(this.portraitSheet, screenWidth / 2 - 73 + 22, -15, 20);
                            break;
                        case 2:
                            g.setClip(screenWidth / 2 - 73 + 51 + 19, 46, 17, 8);
                            g.drawImage(this.portraitSheet, screenWidth / 2 - 73 + 51 + 19 - 17, -18, 20);
                            break;
                        case 3:
                            g.setClip(screenWidth / 2 - 73 + 51 + 56, 54, 17, 8);
                            g.drawImage(this.portraitSheet, screenWidth / 2 - 73 + 51 + 56 - 34, -10, 20);
                            break;
                        default:
                            break;
                    }
                    if (this.messageTimer > 15) {
                        this.messageTimer = 0;
                    }
                    // The text is clipped between y 100 and one line above the bottom. Lines start
                    // at the bottom and scroll up one pixel per frame.
                    g.setClip(0, 100, screenWidth, screenHeight - 100 - this.lineHeight);
                    g.setColor(255, 255, 255);
                    for (int line = 0; line < this.dialogLines.length; line++) {
                        g.drawString(this.dialogLines[line], 10, line * this.lineHeight + screenHeight - this.lineHeight - this.dialogScroll, 20);
                    }
                    // The intro ends once all text has scrolled past y 100. Example: screenHeight
                    // 320 and 20 lines of 16 gives 320 + 320 - 100 = 540 frames. It then frees the
                    // text and image, selects map 10 and goes to the loading state.
                    if (this.dialogScroll < screenHeight + this.dialogLines.length * this.lineHeight - 100) {
                        this.dialogScroll++;
                    } else {
                        this.dialogScroll = 0;
                        this.portraitSheet = null;
                        this.dialogLines = null;
                        this.dialogIndex = 0;
                        this.messageTimer = 0;
                        gameState = 4;
                        this.currentMap = 10;
                        this.startChapter();
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // Anchor 40 (BOTTOM | RIGHT) pins this label into the lower right corner.
                    g.drawString("\u8df3\u8fc7", screenWidth, screenHeight, 40);
                    return;
                }
            case 7:
                {
                    // The 16x16 clip per cell shows only the top-left 16x16 of frameTiles[8]. This
                    // state reads frameTiles, and state 5 sets it to null after its bottom
                    // message.
                    for (int col = 0; col < screenWidth / 16 + 1; col++) {
                        for (int row = 0; row < screenHeight / 16 + 1; row++) {
                            g.setClip(col << 4, row << 4, 16, 16);
                            g.drawImage(this.frameTiles[8], col << 4, row << 4, 20);
                        }
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(this.aboutImage, screenWidth / 2, screenHeight / 2, 3);
                    return;
                }
            case 8:
                {
                    drawBackground(g);
                    g.setColor(0);
                    // soundOption 0 or 1 moves the highlight 0 or 2 character widths right of centre,
                    // onto one of the two options.
                    g.fillRect(screenWidth / 2 + (this.soundOption << 1) * this.charWidth, screenHeight / 2, this.charWidth, this.lineHeight);
                    g.setColor(0, 255, 0);
                    g.drawString("\u97f3\u4e50", screenWidth / 2 - this.charWidth, screenHeight / 2, 24);
                    g.drawString("\u5f00", screenWidth / 2, screenHeight / 2, 20);
                    g.drawString("\u5173", screenWidth / 2 + 2 * this.charWidth, screenHeight / 2, 20);
                    this.drawCornerIcons(g, 0);
                    return;
                }
            case 9:
                return;
            case 10:
                {
                    drawLoadingScreen(g);
                    this.loadTicks++;
                    if (this.loadTicks > 10) {
                        this.loadTicks = 0;
                        // The current map is reloaded with the hero snapped to his tile, keeping
                        // his facing and frame. Example: x 275 becomes column 17.
                        this.placeHero(this.actors[0].level >> tileShift, this.actors[0].experience >> tileShift, this.actors[0].x, this.actors[0].direction);
                        this.loadLevelAssets();
                        gameState = 5;
                    }
                    return;
                }
            case 11:
                return;
            case 12:
                {
                    if (upKey) {
                        this.helpScrollY += 3;
                        // helpScrollY is kept between screenHeight - 548 and 0, which allows for 548
                        // pixels of help content. Anchor 17 (TOP | HCENTER) hangs the image from
                        // helpScrollY. It moves 3 pixels per frame: upKey scrolls toward the top
                        // of the content and active toward the bottom.
                        if (this.helpScrollY > 0) {
                            this.helpScrollY = 0;
                        }
                    } else if (this.downKey) {
                        this.helpScrollY -= 3;
                        if (this.helpScrollY < screenHeight - 548) {
                            this.helpScrollY = screenHeight - 548;
                        }
                    }
                    for (int col = 0; col < screenWidth / 16 + 1; col++) {
                        for (int row = 0; row < screenHeight / 16 + 1; row++) {
                            g.setClip(col << 4, row << 4, 16, 16);
                            g.drawImage(this.frameTiles[8], col << 4, row << 4, 20);
                        }
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(this.helpImage, screenWidth / 2, this.helpScrollY, 17);
                    return;
                }
            case 13:
                {
                    // flyingSprite is dropped on every map change, so flyState is set to 0
                    // together with it.
                    flyState = 0;
                    this.flyingSprite = null;
                    drawLoadingScreen(g);
                    this.loadTicks++;
                    // The loading screen is painted for 10 frames, and the blocking load runs on
                    // the 11th, so the screen is already visible while loading.
                    if (this.loadTicks > 10) {
                        this.loadTicks = 0;
                        // Move to the map reached through the exit the hero stands on
                        travel: switch (this.currentMap) {
                            // The destination is chosen by getTerrainType() under the hero. A
                            // value with no case leaves currentMap unchanged, and the same map's
                            // assets are reloaded. placeHero takes column, row, facing and first
                            // frame, and each call pairs facing 0/1/2/3 with frame 4/0/8/12 to
                            // match the walk blocks. actorCount includes the hero in slot 0, so
                            // loadMapNpcs is called only when it is above 1.
                            case 1:
                                this.currentMap = 10;
                                // The actor count on map 10 depends on storyAct. For a storyAct outside
                                // 1..3, actorCount keeps its previous value.
                                switch (storyAct) {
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
                                this.loadMapNpcs(actorCount);
                                this.placeHero(10, 10, 1, 0);
                                break;
                            case 2:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 3;
                                        actorCount = 1;
                                        this.placeHero(38, 21, 2, 8);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 3:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 2;
                                        actorCount = 1;
                                        this.placeHero(1, 34, 3, 12);
                                        break travel;
                                    case 6:
                                        this.currentMap = 15;
                                        actorCount = 3;
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(35, 11, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 4:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 16;
                                        actorCount = 11;
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(21, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        this.currentMap = 5;
                                        actorCount = 6;
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(1, 10, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 5:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 4;
                                        actorCount = 1;
                                        this.placeHero(38, 8, 2, 8);
                                        break travel;
                                    case 6:
                                        this.currentMap = 6;
                                        actorCount = 6;
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(1, 6, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 6:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 5;
                                        actorCount = 3;
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(38, 9, 2, 8);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 8:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 10;
                                        actorCount = 12;
                                        if (storyAct == 2) {
                                            actorCount = 11;
                                        }
                                        if (storyAct == 3) {
                                            actorCount = 8;
                                        }
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(22, 6, 1, 0);
                                        break travel;
                                    case 6:
                                        this.currentMap = 11;
                                        actorCount = 1;
                                        this.placeHero(1, 33, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 9:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 11;
                                        actorCount = 1;
                                        this.placeHero(38, 10, 2, 8);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 10:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 1;
                                        actorCount = 1;
                                        this.placeHero(11, 19, 0, 4);
                                        break travel;
                                    case 5:
                                        this.actorsOverHero = false;
                                        this.currentMap = 8;
                                        actorCount = 1;
                                        this.placeHero(9, 36, 0, 4);
                                        // Entering map 8 in chapter 3 starts dialog 101
                                        // immediately on arrival, in phase 1.
                                        if (chapterIndex == 3) {
                                            this.loadSystemImage();
                                            this.loadHeadImage();
                                            this.canAct = false;
                                            this.dialogIndex = 0;
                                            String dialogText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/luoxiafeng1.txt");
                                            this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 20);
                                            String commandsText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/luoxiafeng1_sc.txt");
                                            this.commands = splitLines(this.canvasGraphics, commandsText, 0, 0, 50);
                                            this.scriptIndex = 0;
                                            this.eventIndex = 101;
                                            this.phase = 1;
                                            this.advanced = true;
                                        }
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 11:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 8;
                                        actorCount = 1;
                                        this.placeHero(38, 33, 2, 8);
                                        break travel;
                                    case 6:
                                        this.currentMap = 9;
                                        actorCount = 1;
                                        // Chapters 4, 9 and 16 start on entering map 9.
                                        if (chapterIndex == 4 || chapterIndex == 9 || chapterIndex == 16) {
                                            this.startChapter();
                                            this.phase = 1;
                                            this.advanced = true;
                                        }
                                        this.placeHero(1, 12, 3, 12);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 13:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 14;
                                        actorCount = 1;
                                        this.placeHero(1, 8, 3, 12);
                                        break travel;
                                    case 6:
                                        this.currentMap = 16;
                                        // Map 16 holds 14 actors in chapters 28 and 29 and 11
                                        // otherwise. Chapters 26 and 28 start on arrival through
                                        // this exit.
                                        if (chapterIndex != 28 && chapterIndex != 29) {
                                            actorCount = 11;
                                        } else {
                                            actorCount = 14;
                                        }
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(2, 21, 3, 12);
                                        if (chapterIndex != 26 && chapterIndex != 28) {
                                            break travel;
                                        }
                                        this.startChapter();
                                        this.mapVisible = true;
                                        this.actorsVisible = true;
                                        this.phase = 1;
                                        this.advanced = true;
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 14:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 15;
                                        actorCount = 3;
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(35, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        this.currentMap = 16;
                                        if (chapterIndex != 28 && chapterIndex != 29) {
                                            actorCount = 11;
                                        } else {
                                            actorCount = 14;
                                        }
                                        this.loadMapNpcs(actorCount);
                                        this.placeHero(21, 6, 1, 0);
                                        if (chapterIndex == 28) {
                                            this.startChapter();
                                            this.mapVisible = true;
                                            this.actorsVisible = true;
                                            this.phase = 1;
                                            this.advanced = true;
                                        }
                                        break travel;
                                    case 7:
                                        this.currentMap = 13;
                                        actorCount = 1;
                                        this.placeHero(17, 3, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 15:
                                switch (this.getTerrainType()) {
                                    case 4:
                                        this.currentMap = 3;
                                        actorCount = 1;
                                        this.placeHero(12, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        this.currentMap = 14;
                                        actorCount = 1;
                                        this.placeHero(33, 3, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            case 16:
                                switch (this.getTerrainType()) {
                                    case 5:
                                        this.currentMap = 14;
                                        actorCount = 1;
                                        this.placeHero(9, 36, 0, 4);
                                        break travel;
                                    case 6:
                                        this.currentMap = 13;
                                        actorCount = 1;
                                        this.placeHero(38, 26, 2, 8);
                                        break travel;
                                    case 7:
                                        // Taking this exit in chapter 30 sets partySize to 3,
                                        // which brings a third hero slot into the battle screen.
                                        if (chapterIndex == 30) {
                                            this.partySize = 3;
                                        }
                                        this.currentMap = 4;
                                        actorCount = 1;
                                        this.placeHero(16, 2, 1, 0);
                                        break travel;
                                    default:
                                        break travel;
                                }
                            default:
                                break;
                        }
                        // Assets load after the hero has been placed, on every branch, including
                        // an unmatched terrain type.
                        this.loadLevelAssets();
                        gameState = 5;
                    }
                    return;
                }
            case 14:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    for (int line = 0; line < this.dialogLines.length; line++) {
                        g.drawString(this.dialogLines[line], 10, line * this.lineHeight + screenHeight - this.dialogScroll, 20);
                    }
                    // The ending text scrolls 2 pixels per frame until its last line has left the
                    // top, then the main menu returns.
                    if (this.dialogScroll < screenHeight + this.dialogLines.length * this.lineHeight) {
                        this.dialogScroll += 2;
                        break;
                    }
                    this.dialogScroll = 0;
                    this.loadMainMenuImages();
                    gameState = 3;
                    return;
                }
            case 15:
                drawStatusPage(g);
                return;
            case 16:
                drawWeaponPage(g);
                return;
            case 17:
                drawArmorPage(g);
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
                    // revealProgress grows by 2 per frame until it reaches revealEnd. After that,
                    // revealPhase moves from 0 to 1 exactly once, which ends the wave and switches
                    // to the plain draw.
                    if (revealProgress < this.revealEnd) {
                        this.revealProgress += 2;
                    } else if (this.revealPhase == 0) {
                        this.revealPhase = 1;
                    }
                    // On an enemy's turn (enemyTurn), the hero marker is hidden.
                    if (this.enemyTurn) {
                        this.heroTurn = false;
                    }
                    // The battle is composed on bufferGraphics. The wave code at the end draws
                    // battleBuffer on the screen Graphics.
                    this.bufferGraphics.setFont(this.font);
                    Graphics buffer = this.bufferGraphics;
                    buffer.drawImage(this.battleBackground, 0, 0, 20);
                    buffer.drawImage(this.battleImages[1], 6, 246, 20);
                    for (int i = 0; i < screenWidth / 16 + 1; i++) {
                        buffer.drawImage(this.battleImages[2], i << 4, 280, 20);
                    }
                    // Every corner and edge of the frame comes from one strip in battleImages[0],
                    // cut into 16-pixel pieces. The offsets are: top-left 0, top edge 16,
                    // top-right 32, left edge 48, right edge 64, bottom-left 80, bottom edge 96,
                    // bottom-right 112. Each draw shifts the strip left by the offset of its
                    // piece, inside a 16x16 clip.
                    buffer.setClip(0, 240, 16, 16);
                    buffer.drawImage(this.battleImages[0], 0, 240, 20);
                    for (int i = 0; i < (screenWidth - 32) / 16 + 1; i++) {
                        buffer.setClip(16 + (i << 4), 240, 16, 16);
                        buffer.drawImage(this.battleImages[0], 16 + (i << 4) - 16, 240, 20);
                    }
                    buffer.setClip(screenWidth - 16, 240, 16, 16);
                    buffer.drawImage(this.battleImages[0], screenWidth - 16 - 32, 240, 20);
                    for (int i = 0; i < (screenHeight - 240 - 32) / 16 + 1; i++) {
                        buffer.setClip(0, 256 + (i << 4), 16, 16);
                        buffer.drawImage(this.battleImages[0], -48, 256 + (i << 4), 20);
                    }
                    for (int i = 0; i < (screenHeight - 240 - 32) / 16 + 1; i++) {
                        buffer.setClip(screenWidth - 16, 256 + (i << 4), 16, 16);
                        buffer.drawImage(this.battleImages[0], screenWidth - 16 - 64, 256 + (i << 4), 20);
                    }
                    for (int i = 0; i < (screenWidth - 32) / 16 + 1; i++) {
                        buffer.setClip(16 + (i << 4), screenHeight - 16, 16, 16);
                        buffer.drawImage(this.battleImages[0], 16 + (i << 4) - 96, screenHeight - 16, 20);
                    }
                    buffer.setClip(0, screenHeight - 16, 16, 16);
                    buffer.drawImage(this.battleImages[0], -80, screenHeight - 16, 20);
                    buffer.setClip(screenWidth - 16, screenHeight - 16, 16, 16);
                    buffer.drawImage(this.battleImages[0], screenWidth - 16 - 112, screenHeight - 16, 20);
                    buffer.setClip(0, 0, screenWidth, screenHeight);
                    buffer.setColor(255, 255, 255);
                    // partySize is the number of hero slots shown, 1..3, placed 77 pixels apart.
                    // It bounds every loop here over heroStats and heroSlotXY. The face for slot
                    // i is taken from x i * 16 of battleImages[8].
                    for (int i = 0; i < this.partySize; i++) {
                        buffer.drawImage(this.battleImages[5], 8 + i * 77, 248, 20);
                        buffer.setClip(9 + i * 77, 249, 16, 17);
                        buffer.drawImage(this.battleImages[8], 9 - (i << 4) + i * 77, 249, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // Bar length is column 0 measured against its cap in column 10, scaled to 48
                    // pixels; the second bar does the same with columns 1 and 11. Example: 30 of
                    // 120 gives 30 * 1000 * 48 = 1440000, then / 120 = 12000, then / 1000 = 12
                    // pixels. A zero in column 10 or 11 throws ArithmeticException. A value above
                    // its cap draws past 48 pixels.
                    for (int i = 0; i < heroStats[0][0] * 1000 * 48 / heroStats[0][10] / 1000; i++) {
                        buffer.drawImage(this.battleImages[6], i + 27, 251, 20);
                    }
                    for (int i = 0; i < heroStats[0][1] * 1000 * 48 / heroStats[0][11] / 1000; i++) {
                        buffer.drawImage(this.battleImages[7], i + 27, 259, 20);
                    }
                    buffer.drawString("\u4f55\u5c11\u4fa0", 8, screenHeight - 8 - 30, 20);
                    // The second and third slots repeat the same bars at x + 77 and x + 154.
                    if (this.partySize >= 2) {
                        for (int i = 0; i < heroStats[1][0] * 1000 * 48 / heroStats[1][10] / 1000; i++) {
                            buffer.drawImage(this.battleImages[6], i + 27 + 77, 251, 20);
                        }
                        for (int i = 0; i < heroStats[1][1] * 1000 * 48 / heroStats[1][11] / 1000; i++) {
                            buffer.drawImage(this.battleImages[7], i + 27 + 77, 259, 20);
                        }
                        buffer.drawString("\u8521\u534e\u82f1", 85, screenHeight - 8 - 30, 20);
                    }
                    if (this.partySize == 3) {
                        for (int i = 0; i < heroStats[2][0] * 1000 * 48 / heroStats[2][10] / 1000; i++) {
                            buffer.drawImage(this.battleImages[6], i + 27 + 154, 251, 20);
                        }
                        for (int i = 0; i < heroStats[2][1] * 1000 * 48 / heroStats[2][11] / 1000; i++) {
                            buffer.drawImage(this.battleImages[7], i + 27 + 154, 259, 20);
                        }
                        buffer.drawString("\u9ec4\u5927\u80c6", 162, screenHeight - 8 - 30, 20);
                    }
                    if (this.battleMenuOpen) {
                        buffer.setColor(255, 255, 255);
                        String[] menuLabels = {"\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u9003\u8dd1", "\u5546\u5e97"};
                        // The label is drawn in white at -1/-1 and at +1/+1, then in blue on top
                        // of both, which gives an outlined look. battleMenuIndex indexes this
                        // five-entry array and must stay within 0..4.
                        buffer.drawString(menuLabels[this.battleMenuIndex], screenWidth / 2 - 1, 69 - this.lineHeight - 1, 17);
                        buffer.drawString(menuLabels[this.battleMenuIndex], screenWidth / 2 + 1, 69 - this.lineHeight + 1, 17);
                        buffer.setColor(255);
                        buffer.drawString(menuLabels[this.battleMenuIndex], screenWidth / 2, 69 - this.lineHeight, 17);
                        buffer.setClip(screenWidth / 2 - 34, 79, 68, 68);
                        buffer.drawImage(this.battleImages[12], screenWidth / 2 - 34, 79, 20);
                        buffer.setClip(screenWidth / 2 - 13, 75, 26, 26);
                        buffer.drawImage(this.battleImages[12], screenWidth / 2 - 13 - 68, 50, 20);
                        buffer.setClip(screenWidth / 2 - 30 - 11, 100, 22, 22);
                        buffer.drawImage(this.battleImages[12], screenWidth / 2 - 30 - 11 - 68, 100, 20);
                        buffer.setClip(screenWidth / 2 + 30 - 11, 100, 22, 22);
                        buffer.drawImage(this.battleImages[12], screenWidth / 2 + 30 - 11 - 68, 100, 20);
                        buffer.setClip(screenWidth / 2 + 15 - 11, 125, 22, 22);
                        buffer.drawImage(this.battleImages[12], screenWidth / 2 + 15 - 11 - 68, 125, 20);
                        buffer.setClip(screenWidth / 2 - 15 - 11, 125, 22, 22);
                        buffer.drawImage(this.battleImages[12], screenWidth / 2 - 15 - 11 - 68, 125, 20);
                        buffer.setClip(screenWidth / 2 - 7, 65, 13, 13);
                        buffer.drawImage(this.battleImages[13], screenWidth / 2 - 7, 65, 20);
                        buffer.setClip(screenWidth / 2 - 24, 82, 13, 13);
                        buffer.drawImage(this.battleImages[13], screenWidth / 2 - 24 - 13, 82, 20);
                        buffer.setClip(screenWidth / 2 + 24 - 12, 82, 13, 13);
                        buffer.drawImage(this.battleImages[13], screenWidth / 2 + 24 - 12 - 26, 82, 20);
                        buffer.setClip(screenWidth / 2 - 7, 100, 13, 13);
                        buffer.drawImage(this.battleImages[13], screenWidth / 2 - 7 - 39, 100, 20);
                        // Command icons around the wheel, starting from the selected one
                        buffer.setClip(screenWidth / 2 - 8, 81, 16, 16);
                        // Each of the five slots shows the command index plus a fixed offset,
                        // wrapped into 0..4 by a single subtraction of 5, so battleMenuIndex must
                        // stay within 0..4. Example: battleMenuIndex 3 puts icons 3, 4, 0, 1, 2 at
                        // the top, left, lower-left, lower-right and right slots. The icons sit 16
                        // pixels apart in battleImages[11], so shifting the image left by index <<
                        // 4 brings the wanted icon into the 16x16 clip.
                        int top;
                        if ((top = this.battleMenuIndex) > 4) {
                            top -= 5;
                        }
                        buffer.drawImage(this.battleImages[11], screenWidth / 2 - 8 - (top << 4), 81, 20);
                        buffer.setClip(screenWidth / 2 - 38, 102, 16, 16);
                        int left;
                        if ((left = this.battleMenuIndex + 1) > 4) {
                            left -= 5;
                        }
                        buffer.drawImage(this.battleImages[11], screenWidth / 2 - 38 - (left << 4), 102, 20);
                        buffer.setClip(screenWidth / 2 - 23, 127, 16, 16);
                        int bottomLeft;
                        if ((bottomLeft = this.battleMenuIndex + 2) > 4) {
                            bottomLeft -= 5;
                        }
                        buffer.drawImage(this.battleImages[11], screenWidth / 2 - 23 - (bottomLeft << 4), 127, 20);
                        buffer.setClip(screenWidth / 2 + 7, 127, 16, 16);
                        int bottomRight;
                        if ((bottomRight = this.battleMenuIndex + 3) > 4) {
                            bottomRight -= 5;
                        }
                        buffer.drawImage(this.battleImages[11], screenWidth / 2 + 7 - (bottomRight << 4), 127, 20);
                        buffer.setClip(screenWidth / 2 + 22, 102, 16, 16);
                        int right;
                        if ((right = this.battleMenuIndex + 4) > 4) {
                            right -= 5;
                        }
                        buffer.drawImage(this.battleImages[11], screenWidth / 2 + 22 - (right << 4), 102, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // When enemyAttackMode is 0, enemies are drawn under the heroes; above 0, over
                    // them. Enemies with hp 0 are skipped in both cases.
                    if (this.enemyAttackMode == 0) {
                        for (int i = 0; i < this.enemyCount; i++) {
                            if (this.enemies[i].y != 0) {
                                this.enemySprites[i].paint(buffer);
                            }
                        }
                    }
                    for (int i = 0; i < this.partySize; i++) {
                        this.heroSprites[i].paint(buffer);
                    }
                    if (this.enemyAttackMode > 0) {
                        for (int i = 0; i < this.enemyCount; i++) {
                            if (this.enemies[i].y != 0) {
                                this.enemySprites[i].paint(buffer);
                            }
                        }
                    }
                    if (this.enemyAreaEffect != null) {
                        for (int i = 0; i < this.enemyCount; i++) {
                            // enemySlotXY holds an x, y pair per enemy slot at indices 2i and 2i + 1,
                            // so enemyCount must not exceed 3. heroSlotXY holds the same pairs
                            // for the hero slots.
                            this.enemyAreaEffect.x = enemySlotXY[i + i];
                            this.enemyAreaEffect.y = enemySlotXY[i + i + 1];
                            if (this.enemies[i].y != 0) {
                                this.enemyAreaEffect.paint(buffer);
                            }
                        }
                    }
                    if (this.partyHitEffect != null) {
                        for (int i = 0; i < this.partySize; i++) {
                            this.partyHitEffect.x = heroSlotXY[i + i];
                            this.partyHitEffect.y = heroSlotXY[i + i + 1];
                            if (heroStats[i][0] != 0) {
                                this.partyHitEffect.paint(buffer);
                            }
                        }
                    }
                    if (this.heroSkillEffect != null) {
                        // heroEffectScope 1 marks only the target hero activeRow, and 3 marks every
                        // living hero. Any other value draws nothing.
                        switch (this.heroEffectScope) {
                            case 1:
                                this.heroSkillEffect.x = heroSlotXY[activeRow + activeRow];
                                this.heroSkillEffect.y = heroSlotXY[activeRow + activeRow + 1];
                                this.heroSkillEffect.paint(buffer);
                                break;
                            case 3:
                                for (int i = 0; i < this.partySize; i++) {
                                    this.heroSkillEffect.x = heroSlotXY[i + i];
                                    this.heroSkillEffect.y = heroSlotXY[i + i + 1];
                                    if (heroStats[i][0] != 0) {
                                        this.heroSkillEffect.paint(buffer);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The marker goes over the chosen hero (heroTurn) or over enemy slot
                    // activeEnemy (enemyTurn). activeEnemy is also the enemy slot hit by a
                    // single-target attack further down.
                    if (this.heroTurn) {
                        buffer.setClip(heroSlotXY[activeRow + activeRow] + 15, heroSlotXY[activeRow + activeRow + 1] - 55, 12, 13);
                        buffer.drawImage(this.battleImages[3], heroSlotXY[activeRow + activeRow] + 15, heroSlotXY[activeRow + activeRow + 1] - 55, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    } else if (this.enemyTurn) {
                        buffer.setClip(enemySlotXY[activeEnemy + activeEnemy] - 20, enemySlotXY[activeEnemy + activeEnemy + 1] - 55, 12, 13);
                        buffer.drawImage(this.battleImages[3], enemySlotXY[activeEnemy + activeEnemy] - 20, enemySlotXY[activeEnemy + activeEnemy + 1] - 55, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // enemyTargeted shows the enemy marker; otherwise one of the two four-slot
                    // skill bars is shown. Slots are 23 pixels apart, and the highlighted slot
                    // redraws the sheet 19 and then 38 pixels further left. The small icons in
                    // battleImages[10] are 11 pixels apart, and the second bar takes them from 44
                    // pixels further in, which is four icons on.
                    if (this.targetSelecting) {
                        buffer.setClip(enemySlotXY[activeEnemy + activeEnemy] - 20, enemySlotXY[activeEnemy + activeEnemy + 1] - 55, 12, 13);
                        buffer.drawImage(this.battleImages[3], enemySlotXY[activeEnemy + activeEnemy] - 20, enemySlotXY[activeEnemy + activeEnemy + 1] - 55, 20);
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    } else if (this.attackMenuOpen) {
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 6 + i * 23, 170, 19, 23);
                            buffer.drawImage(this.battleImages[9], screenWidth / 2 - 38 - 6 + i * 23, 170, 20);
                        }
                        buffer.setClip(screenWidth / 2 - 38 - 6 + this.attackType * 23, 170, 19, 23);
                        buffer.drawImage(this.battleImages[9], screenWidth / 2 - 57 - 6 + this.attackType * 23, 170, 20);
                        buffer.setClip(screenWidth / 2 - 38 - 6 + this.attackType * 23 - 3, 171, 23, 23);
                        buffer.drawImage(this.battleImages[9], screenWidth / 2 - 76 - 6 + this.attackType * 23 - 3, 171, 20);
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 3 + i * 23, 177, 11, 11);
                            buffer.drawImage(this.battleImages[10], screenWidth / 2 - 38 - 3 + i * 23 - i * 11, 177, 20);
                        }
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    } else if (this.enemyTurn) {
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 6 + i * 23, 170, 19, 23);
                            buffer.drawImage(this.battleImages[9], screenWidth / 2 - 38 - 6 + i * 23, 170, 20);
                        }
                        buffer.setClip(screenWidth / 2 - 38 - 6 + this.guardChoice * 23, 170, 19, 23);
                        buffer.drawImage(this.battleImages[9], screenWidth / 2 - 57 - 6 + this.guardChoice * 23, 170, 20);
                        buffer.setClip(screenWidth / 2 - 38 - 6 + this.guardChoice * 23 - 3, 171, 23, 23);
                        buffer.drawImage(this.battleImages[9], screenWidth / 2 - 76 - 6 + this.guardChoice * 23 - 3, 171, 20);
                        for (int i = 0; i < 4; i++) {
                            buffer.setClip(screenWidth / 2 - 38 - 3 + i * 23, 177, 11, 11);
                            buffer.drawImage(this.battleImages[10], screenWidth / 2 - 38 - 3 + i * 23 - i * 11 - 44, 177, 20);
                        }
                        buffer.setClip(0, 0, screenWidth, screenHeight);
                    }
                    battleFlow: {
                        // When the whole party has fallen, frame 20 hands control to the shop screen
                        // (state 28, screenState 5, selectedIndex 10). The cleanup branch, which
                        // frees the fight data and goes to state 26, runs only if this state
                        // paints again with the timer past 20.
                        if (this.partyDefeated) {
                            this.messageTimer++;
                            if (this.messageTimer == 20) {
                                this.loadIconImages();
                                gameState = 28;
                                ShopScreen.screenState = 5;
                                this.economy.selectedIndex = 10;
                            } else if (this.messageTimer > 20) {
                                this.messageTimer = 0;
                                hitTimer = 0;
                                this.partyDefeated = false;
                                this.unloadFight();
                                this.releaseMapImages();
                                this.releaseActorImages();
                                this.releaseDialog();
                                this.resetStory();
                                this.scriptedFight = false;
                                gameState = 26;
                            }
                        } else {
                            // The death effect plays at every slot marked in deathEffectSlots for 8 frames.
                            // After that the marks, the counter and the effect sprite are all
                            // cleared.
                            if (this.deathEffectVisible) {
                                this.frameCount++;
                                for (int i = 0; i < this.deathEffectSlots.length; i++) {
                                    if (this.deathEffectSlots[i] == 1) {
                                        this.deathEffect.x = enemySlotXY[i + i];
                                        this.deathEffect.y = enemySlotXY[i + i + 1];
                                        this.deathEffect.paint(buffer);
                                    }
                                }
                                if (this.frameCount > 7) {
                                    for (int i = 0; i < this.deathEffectSlots.length; i++) {
                                        this.deathEffectSlots[i] = 0;
                                    }
                                    this.frameCount = 0;
                                    this.deathEffectVisible = false;
                                    this.deathEffect = null;
                                }
                            }
                            // rewardStep 1 shows the victory text from frame 16 to frame 40,
                            // then moves to 2. Values above 1 select a reward page below; this
                            // state does not advance them.
                            if (this.rewardStep == 1) {
                                this.messageTimer++;
                                if (this.messageTimer > 15) {
                                    buffer.setColor(255, 255, 255);
                                    this.drawPanelBorder(buffer, 1);
                                    buffer.drawString("\u6218\u6597\u80dc\u5229!", screenWidth / 2, screenHeight / 2 - (this.lineHeight + 1) / 2, 17);
                                }
                                if (this.messageTimer > 40) {
                                    this.messageTimer = 0;
                                    hitTimer = 0;
                                    this.rewardStep++;
                                    break battleFlow;
                                }
                            } else if (this.rewardStep > 1) {
                                buffer.setColor(255, 255, 255);
                                String[] heroNames = {"\u4f55\u5c11\u4fa0", "\u8521\u534e\u82f1", "\u9ec4\u5927\u80c6"};
                                switch (this.rewardStep) {
                                    case 2:
                                        this.drawPanelBorder(buffer, 1);
                                        // Example: sumEnemyGold() 300 gives 150 when rewardBoosts[1]
                                        // is 0, and 300 when it is 1.
                                        int goldGain = this.sumEnemyGold() * (this.rewardBoosts[1] + 1) / 2;
                                        buffer.drawString(new StringBuffer("\u5f97\u5230\u91d1\u94b1\uff1a").append(goldGain).toString(), screenWidth / 2,
                                                screenHeight / 2 - this.lineHeight / 2, 17);
                                        break;
                                    case 3:
                                        {
                                            int count = 0;
                                            // itemRewards uses -1 for no reward. The counted
                                            // entries are printed starting from index 0, so a
                                            // reward must not come after a -1.
                                            for (int i = 0; i < 2; i++) {
                                                if (this.itemRewards[i] > -1) {
                                                    count++;
                                                }
                                            }
                                            this.drawPanelBorder(buffer, count);
                                            for (int i = 0; i < count; i++) {
                                                buffer.drawString(new StringBuffer("\u5f97\u5230\u7269\u54c1\uff1a")
                                                        .append(this.itemNames[this.itemRewards[i]]).toString(), screenWidth / 2,
                                                        screenHeight / 2 - count * this.lineHeight / 2 + i * this.lineHeight, 17);
                                            }
                                            break;
                                        }
                                    case 4:
                                        this.drawPanelBorder(buffer, this.partySize);
                                        for (int i = 0; i < this.partySize; i++) {
                                            // A fallen hero shows +0 only when fallenExpFlags for that
                                            // slot is also 0.
                                            if (heroStats[i][0] == 0 && this.fallenExpFlags[i] == 0) {
                                                buffer.drawString(new StringBuffer(String.valueOf(heroNames[i]))
                                                        .append("\u7ecf\u9a8c\uff1a+").append(0).toString(), screenWidth / 2,
                                                        screenHeight / 2 - this.partySize * this.lineHeight / 2 + i * this.lineHeight, 17);
                                            } else {
                                                // Example: calcExp 40, rewardBoosts[0] 1,
                                                // rewardBoosts[2] 5 and rateMultiplier 2 give (40 *
                                                // 2 + 40 * 5 / 10) * 2 = (80 + 20) * 2 = 200.
                                                int expGain = (this.calcExp(heroStats[i][7]) * (this.rewardBoosts[0] + 1)
                                                        + this.calcExp(heroStats[i][7]) * this.rewardBoosts[2] / 10) * this.economy.rateMultiplier;
                                                buffer.drawString(new StringBuffer(String.valueOf(heroNames[i]))
                                                        .append("\u7ecf\u9a8c\uff1a+").append(expGain).toString(), screenWidth / 2,
                                                        screenHeight / 2 - this.partySize * this.lineHeight / 2 + i * this.lineHeight, 17);
                                            }
                                        }
                                        break;
                                    case 5:
                                        {
                                            int count = 0;
                                            for (int i = 0; i < this.partySize; i++) {
                                                // A hero whose column 6 has reached column 12 is
                                                // listed. The shown counter packs these lines, so
                                                // heroes that are skipped leave no blank rows.
                                                if (heroStats[i][6] >= heroStats[i][12]) {
                                                    count++;
                                                }
                                            }
                                            this.drawPanelBorder(buffer, count);
                                            int shown = 0;
                                            for (int i = 0; i < this.partySize; i++) {
                                                if (heroStats[i][6] >= heroStats[i][12]) {
                                                    buffer.drawString(new StringBuffer(String.valueOf(heroNames[i]))
                                                            .append("\u5347\u7ea7\uff01").toString(), screenWidth / 2,
                                                            screenHeight / 2 - count * this.lineHeight / 2 + shown * this.lineHeight, 17);
                                                    shown++;
                                                }
                                            }
                                            break;
                                        }
                                    case 6:
                                        {
                                            int count = 0;
                                            // Each positive entry is a number that indexes
                                            // magicNames and also picks the hero. Below 7 is the
                                            // first hero, 7..12 the second, and 13 or more the
                                            // third.
                                            for (int i = 0; i < 3; i++) {
                                                if (this.learnedSkills[i] > 0) {
                                                    count++;
                                                }
                                            }
                                            this.drawPanelBorder(buffer, count);
                                            int shown = 0;
                                            for (int i = 0; i < 3; i++) {
                                                if (this.learnedSkills[i] > 0) {
                                                    int hero;
                                                    if (this.learnedSkills[i] < 7) {
                                                        hero = 0;
                                                    } else if (this.learnedSkills[i] < 13) {
                                                        hero = 1;
                                                    } else {
                                                        hero = 2;
                                                    }
                                                    buffer.drawString(new StringBuffer(String.valueOf(heroNames[hero]))
                                                            .append("\u5b66\u4f1a\u4e86").append(this.magicNames[this.learnedSkills[i]])
                                                            .toString(), screenWidth / 2, screenHeight / 2 - count * this.lineHeight / 2 + shown * this.lineHeight, 17);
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
                            // (hitTimer 0).
                            if (this.messageTimer > 0) {
                                this.messageTimer++;
                                if (this.messageTimer == 15) {
                                    this.messageTimer = 0;
                                    this.enemyAreaEffect = null;
                                    this.partyHitEffect = null;
                                    this.heroSkillEffect = null;
                                    this.battleMenuIndex = 0;
                                    this.enemyAttackMode = 0;
                                    if (hitTimer == 0) {
                                        this.update();
                                    }
                                }
                            }
                            // A hitTimer value above 1 counts the frames of a hit. Its
                            // numbers rise one pixel per frame, and the hit takes effect on frame
                            // 15.
                            if (hitTimer > 1) {
                                hitTimer++;
                                buffer.setColor(255, 0, 0);
                                for (int i = 0; i < this.targetCount; i++) {
                                    // With targetCount 3, every enemy slot gets its own label.
                                    // Slots past enemyCount, and slots whose enemy is dead, are
                                    // parked at (0, -20), above the screen.
                                    if (this.targetCount == 3) {
                                        if (i > this.enemyCount - 1) {
                                            this.labelX = 0;
                                            this.labelY = -20;
                                        } else if (this.enemies[i].y == 0) {
                                            this.labelX = 0;
                                            this.labelY = -20;
                                        } else {
                                            this.labelX = enemySlotXY[i + i] - 20;
                                            this.labelY = enemySlotXY[i + i + 1] - 50;
                                        }
                                    }
                                    // The label depends on hitKind. 3 puts a green + over
                                    // activeRow; 4 puts one over each living hero; 5 and 6 over
                                    // every hero. 7 shows damage[0] over each living hero. Any
                                    // other phase shows damage[i] in red at labelX, labelY.
                                    switch (this.hitKind) {
                                        case 3:
                                            buffer.setColor(0, 255, 0);
                                            this.labelX = heroSlotXY[activeRow + activeRow] + 10;
                                            this.labelY = heroSlotXY[activeRow + activeRow + 1] - 50;
                                            buffer.drawString(new StringBuffer("+").append(this.damage[i]).toString(), this.labelX,
                                                    this.labelY - hitTimer, 20);
                                            break;
                                        case 4:
                                            buffer.setColor(0, 255, 0);
                                            for (int hero = 0; hero < this.partySize; hero++) {
                                                this.labelX = heroSlotXY[hero + hero] + 10;
                                                this.labelY = heroSlotXY[hero + hero + 1] - 50;
                                                if (heroStats[hero][0] != 0) {
                                                    buffer.drawString(new StringBuffer("+").append(this.damage[i]).toString(),
                                                            this.labelX, this.labelY - hitTimer, 20);
                                                }
                                            }
                                            break;
                                        case 5:
                                        case 6:
                                            buffer.setColor(0, 255, 0);
                                            for (int hero = 0; hero < this.partySize; hero++) {
                                                this.labelX = heroSlotXY[hero + hero] + 10;
                                                this.labelY = heroSlotXY[hero + hero + 1] - 50;
                                                buffer.drawString(new StringBuffer("+").append(this.damage[i]).toString(), this.labelX,
                                                        this.labelY - hitTimer, 20);
                                            }
                                            break;
                                        case 7:
                                            for (int hero = 0; hero < this.partySize; hero++) {
                                                this.labelX = heroSlotXY[hero + hero] + 10;
                                                this.labelY = heroSlotXY[hero + hero + 1] - 50;
                                                if (heroStats[hero][0] != 0) {
                                                    buffer.drawString(new StringBuffer("-").append(this.damage[0]).toString(),
                                                            this.labelX, this.labelY - hitTimer, 20);
                                                }
                                            }
                                            break;
                                        default:
                                            buffer.drawString(new StringBuffer("-").append(this.damage[i]).toString(), this.labelX,
                                                    this.labelY - hitTimer, 20);
                                            break;
                                    }
                                }
                                // The effect applied on frame 15 depends on hitKind: 1 damages
                                // hero attackedHero, 2 damages enemies, 3 heals activeRow, 4 heals
                                // living heroes, 5 and 6 store damage[0] in speedBoost and damageBoost,
                                // 7 damages every hero.
                                if (hitTimer == 15) {
                                    switch (this.hitKind) {
                                        case 1:
                                            {
                                                // Health never goes below 0, and a hero reaching 0
                                                // switches to the sprite set by lookupIndex(11 +
                                                // slot, 10).
                                                heroStats[this.attackedHero][0] -= this.damage[0];
                                                if (heroStats[this.attackedHero][0] < 0) {
                                                    heroStats[this.attackedHero][0] = 0;
                                                }
                                                switch (this.attackedHero) {
                                                    case 0:
                                                        if (heroStats[this.attackedHero][0] == 0) {
                                                            this.heroSprites[this.attackedHero].configure(1, lookupIndex(11, 10));
                                                        }
                                                        break;
                                                    case 1:
                                                        if (heroStats[this.attackedHero][0] == 0) {
                                                            this.heroSprites[this.attackedHero].configure(2, lookupIndex(12, 10));
                                                        }
                                                        break;
                                                    case 2:
                                                        if (heroStats[this.attackedHero][0] == 0) {
                                                            this.heroSprites[this.attackedHero].configure(0, lookupIndex(13, 10));
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                int fallen = 0;
                                                for (int i = 0; i < this.partySize; i++) {
                                                    if (heroStats[i][0] == 0) {
                                                        fallen++;
                                                    }
                                                }
                                                // When every slot is down, the battle ends. Leaving
                                                // through battleFlow skips the reset at the end of
                                                // this block, and the partyDefeated branch takes over
                                                // from the next frame.
                                                if (fallen == this.partySize) {
                                                    this.partyDefeated = true;
                                                    break battleFlow;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                // For a hit on all enemies, slots past enemyCount
                                                // are skipped, and each living enemy takes its own
                                                // damage[i].
                                                if (this.targetCount == 3) {
                                                    for (int i = 0; i < this.targetCount; i++) {
                                                        if (i <= this.enemyCount - 1) {
                                                            if (this.enemies[i].y != 0) {
                                                                this.enemies[i].y -= this.damage[i];
                                                            }
                                                            // Only an overshoot below 0 sets deathEffectSlots. An enemy
                                                            // brought to exactly 0 counts as defeated but gets
                                                            // no death effect.
                                                            if (this.enemies[i].y < 0) {
                                                                this.deathEffectSlots[i] = 1;
                                                                this.enemies[i].y = 0;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    this.enemies[activeEnemy].y -= this.damage[0];
                                                    if (this.enemies[activeEnemy].y < 0) {
                                                        this.deathEffectSlots[activeEnemy] = 1;
                                                        this.enemies[activeEnemy].y = 0;
                                                    }
                                                }
                                                int defeated = 0;
                                                for (int i = 0; i < this.enemyCount; i++) {
                                                    if (this.enemies[i].y == 0) {
                                                        defeated++;
                                                        this.deathEffectVisible = true;
                                                    }
                                                }
                                                // deathEffectVisible becomes true while any enemy is at 0,
                                                // including enemies already down earlier. The effect
                                                // sprite is therefore recreated after every hit once
                                                // one enemy has fallen, but only slots newly marked
                                                // in deathEffectSlots show it.
                                                if (this.deathEffectVisible) {
                                                    this.deathEffect = new CartoonSprite(0, 0);
                                                    try {
                                                        this.deathEffect.loadCartoon(14, 0, 0);
                                                    } catch (Exception e) {
                                                        System.out.println("enemy_death");
                                                    }
                                                    this.deathEffect.configure(0, 0);
                                                }
                                                // With every enemy down, the victory sequence starts
                                                // at rewardStep 1. A failed image load is printed,
                                                // and the sequence continues.
                                                if (defeated == this.enemyCount) {
                                                    this.rewardStep = 1;
                                                    try {
                                                        this.panelBorderImage = ResourceLoader.instance.loadImage("/png/xitong2.png");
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
                                            heroStats[activeRow][0] += this.damage[0];
                                            if (heroStats[activeRow][0] > heroStats[activeRow][10]) {
                                                heroStats[activeRow][0] = heroStats[activeRow][10];
                                            }
                                            if (this.skillSlotsHero1[this.skillCursor].skillId == 9) {
                                                this.heroSprites[activeRow].configure(0, lookupIndex(activeRow + 11, 1));
                                            }
                                            break;
                                        case 4:
                                            // All three rows are healed, even beyond partySize,
                                            // and a hero at 0 stays at 0.
                                            for (int i = 0; i < 3; i++) {
                                                if (heroStats[i][0] != 0) {
                                                    heroStats[i][0] += this.damage[0];
                                                    if (heroStats[i][0] > heroStats[i][10]) {
                                                        heroStats[i][0] = heroStats[i][10];
                                                    }
                                                }
                                            }
                                            break;
                                        case 5:
                                            this.speedBoost = this.damage[0];
                                            break;
                                        case 6:
                                            this.damageBoost = this.damage[0];
                                            break;
                                        case 7:
                                            {
                                                for (int i = 0; i < this.partySize; i++) {
                                                    switch (i) {
                                                        case 0:
                                                            // The fallen sprite is chosen before the
                                                            // subtraction, because the test needs the health
                                                            // from before the hit. A hero already at 0 is left
                                                            // unchanged.
                                                            if (heroStats[i][0] != 0 && heroStats[i][0] - this.damage[0] <= 0) {
                                                                this.heroSprites[i].configure(1, lookupIndex(11, 10));
                                                            }
                                                            break;
                                                        case 1:
                                                            if (heroStats[i][0] != 0 && heroStats[i][0] - this.damage[0] <= 0) {
                                                                this.heroSprites[i].configure(2, lookupIndex(12, 10));
                                                            }
                                                            break;
                                                        case 2:
                                                            if (heroStats[i][0] != 0 && heroStats[i][0] - this.damage[0] <= 0) {
                                                                this.heroSprites[i].configure(0, lookupIndex(13, 10));
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    heroStats[i][0] -= this.damage[0];
                                                    if (heroStats[i][0] < 0) {
                                                        heroStats[i][0] = 0;
                                                    }
                                                }
                                                int fallen = 0;
                                                for (int i = 0; i < this.partySize; i++) {
                                                    if (heroStats[i][0] == 0) {
                                                        fallen++;
                                                    }
                                                }
                                                if (fallen == this.partySize) {
                                                    this.partyDefeated = true;
                                                    break battleFlow;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // This resets the hit state for the next action and runs only
                                    // while the battle is still going.
                                    this.hitKind = 0;
                                    hitTimer = 0;
                                    this.targetCount = 1;
                                    this.update();
                                }
                            }
                            // escapeState 1 shows the success text for 21 frames, then returns to
                            // the map. escapeState 2 shows one of two failure texts, chosen by
                            // scriptedFight, then passes the turn with update().
                            switch (this.escapeState) {
                                case 1:
                                    this.messageTimer++;
                                    // The white copies at -1/-1 and +1/+1, under the red
                                    // (0xE00000) copy, form an outline.
                                    buffer.setColor(16777215);
                                    buffer.drawString("\u9003\u8dd1\u6210\u529f", screenWidth / 2 - 1, 69 - this.lineHeight - 1, 17);
                                    buffer.drawString("\u9003\u8dd1\u6210\u529f", screenWidth / 2 + 1, 69 - this.lineHeight + 1, 17);
                                    buffer.setColor(14680064);
                                    buffer.drawString("\u9003\u8dd1\u6210\u529f", screenWidth / 2, 69 - this.lineHeight, 17);
                                    if (this.messageTimer > 20) {
                                        this.escapeState = 0;
                                        this.unloadFight();
                                        gameState = 5;
                                        this.messageTimer = 0;
                                    }
                                    break;
                                case 2:
                                    {
                                        this.messageTimer++;
                                        buffer.setColor(16777215);
                                        String failText;
                                        if (this.scriptedFight) {
                                            failText = "\u65e0\u6cd5\u9003\u8dd1";
                                        } else {
                                            failText = "\u9003\u8dd1\u5931\u8d25";
                                        }
                                        buffer.drawString(failText, screenWidth / 2 - 1, 69 - this.lineHeight - 1, 17);
                                        buffer.drawString(failText, screenWidth / 2 + 1, 69 - this.lineHeight + 1, 17);
                                        buffer.setColor(14680064);
                                        buffer.drawString(failText, screenWidth / 2, 69 - this.lineHeight, 17);
                                        if (this.messageTimer > 20) {
                                            this.escapeState = 0;
                                            this.messageTimer = 0;
                                            this.update();
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                    // revealPhase 0 runs the wave reveal, and 1 draws the finished image centred
                    // at the top. The break paintState in case 0 leaves through the end of the
                    // outer switch instead of reaching the return below.
                    switch (this.revealPhase) {
                        case 0:
                            // Reveal the battle buffer line by line along a wave taken from a sine table (in hundredths)
                            for (int row = 0 + this.revealProgress; row <= this.bufferHeight + this.revealProgress; row++) {
                                // The screen row for this loop step is row - revealProgress, while the
                                // angle uses row itself. Because revealProgress grows by 2 each frame,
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
                                // 10. The result is scaled by (revealEnd - revealProgress) /
                                // revealEnd, with the * 1000 and / 1000 keeping integer
                                // precision, so the swing dies out as revealProgress reaches revealEnd.
                                // Example: row 6, revealEnd 120, revealProgress 30 gives 50 * 1000 /
                                // 120 = 416, then * 90 = 37440, then / 1000 = 37, plus viewWidth /
                                // 2. Negative values truncate toward zero the same way.
                                // revealEnd must not be zero.
                                this.waveX = ((folded = (magnitude = (wrapped = (angle = row * 10) % 360) >= 0 ? wrapped : -wrapped) > 180 ? 360 - magnitude : magnitude)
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
                                        : folded <= 90 ? 99 : -99 : folded <= 90 ? 100 : -100) * 1000 / this.revealEnd * (this.revealEnd - this.revealProgress)
                                        / 1000 + this.viewWidth / 2;
                                // The clip is one pixel high, centred on the wave offset and 4 *
                                // revealProgress wide. The visible strip therefore widens from nothing as
                                // the reveal runs, and at revealProgress 0 the clip is empty so nothing
                                // is drawn.
                                g.setClip(this.waveX - (this.revealProgress << 1), row - this.revealProgress, this.revealProgress << 1 << 1, 1);
                                // The image is shifted by the same wave offset as its clip, so
                                // each row appears displaced sideways. The bufferWidth / 2 term
                                // shifts every row further left by the same amount.
                                g.drawImage(this.battleBuffer, this.waveX - this.bufferWidth / 2, 0, 20);
                            }
                            g.setClip(0, 0, this.viewWidth, this.viewHeight);
                            break paintState;
                        case 1:
                            g.drawImage(this.battleBuffer, this.viewWidth / 2, 0, 17);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 26:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawString("\u6e38\u620f\u7ed3\u675f\uff01", screenWidth / 2, screenHeight / 2, 17);
                    // The ending screen holds for 31 frames, then returns to the main menu.
                    this.messageTimer++;
                    if (this.messageTimer > 30) {
                        this.loadMainMenuImages();
                        gameState = 3;
                    }
                    return;
                }
            case 27:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0, 255, 0);
                    g.drawString("\u58f0\u97f3", screenWidth / 2, screenHeight / 2, 17);
                    // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the two labels in the
                    // lower corners.
                    g.drawString("\u5f00", 0, screenHeight, 36);
                    g.drawString("\u5173", screenWidth, screenHeight, 40);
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
                    for (int col = 0; col < screenWidth / 16 + 1; col++) {
                        for (int row = 0; row < screenHeight / 16 + 1; row++) {
                            g.setClip(col << 4, row << 4, 16, 16);
                            g.drawImage(this.frameTiles[8], col << 4, row << 4, 20);
                        }
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0, 255, 0);
                    g.drawString("\u662f\u5426\u767b\u9646\u641c\u72d0\u6e38\u620f\u4e2d\u5fc3", screenWidth / 2, screenHeight / 2,
                            17);
                    g.drawString("\u662f", 0, screenHeight, 36);
                    g.drawString("\u5426", screenWidth, screenHeight, 40);
                    return;
                }
            default:
                break;
        }
    }

    // Lines starting with 'z' are shown as a full-screen caption for about 30 frames, others in the bottom frame.
    private void paintMessage(Graphics graphics) {
        // dialogLines[dialogIndex] must exist and be non-empty, or charAt(0) throws.
        if (this.dialogLines[this.dialogIndex].charAt(0) == 'z') {
            this.awaitingConfirm = false;
            ++this.frameCount;
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16777215);
            int lineOffset = 0;
            int xOffset = 0;
            for (int index = 1; index < this.dialogLines[this.dialogIndex].length(); ++index) {
                char ch = this.dialogLines[this.dialogIndex].charAt(index);
                // If the centred caption would start left of x = 0, it is instead wrapped into
                // rows with a 10 px margin on each side. Index 1 onwards is drawn, so the leading
                // 'z' never shows.
                if (GameCanvas.screenWidth / 2 - (this.dialogLines[this.dialogIndex].length() / 2 + 1) * this.charWidth < 0) {
                    if (xOffset + this.charWidth > GameCanvas.screenWidth - 20) {
                        lineOffset += this.lineHeight;
                        xOffset = 0;
                    }
                    graphics.drawChar(ch, xOffset + 10, GameCanvas.screenHeight / 2 + lineOffset - this.lineHeight, 20);
                    xOffset += this.charWidth;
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
                this.awaitingConfirm = true;
                this.frameCount = 0;
                this.canAct = true;
                ++this.dialogIndex;
            }
        }
        else {
            this.drawFrame(graphics);
            this.drawDialogText(graphics, this.dialogLines[this.dialogIndex], 10, GameCanvas.screenHeight - this.bottomBand + 4, 16777215, 20);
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
            this.portraitSheet = ResourceLoader.instance.loadImage("/png/head.png");
        }
        catch (Exception ex) {
            System.out.println("head");
        }
    }

    // Remembers the current dialog position and frame for the active event,
    // depending on the map, the scene and the event.
    private void saveStoryProgress() {
        // Drops the dialog lines and popup image before the position is recorded. dialogIndex
        // itself is not touched, so the values saved below are unaffected, but the text has to be
        // loaded again before the dialog can be shown.
        releaseDialog();
        this.portraitSheet = null;
        // Only the pair (dialogIndex, scriptIndex) is stored, and only when the position is within
        // the bound or equals one of the values listed for that event. Otherwise the pair saved
        // earlier is left as it was. While eventIndex still holds its initial -1, no case matches
        // and nothing is saved.
        switch (storyAct) {
            case 1:
                if (this.currentMap == 1) {
                    if (this.dialogIndex <= 6) {
                        this.zhouyunlongState = this.dialogIndex;
                        this.zhouyunlongFrame = this.scriptIndex;
                    }
                } else if (this.currentMap == 10) {
                    // Some event numbers use the same field pair on several maps: event 9 on maps
                    // 1 and 3, and event 15 on maps 1, 2 and 3. A save on one map therefore
                    // overwrites what was saved on another.
                    switch (this.eventIndex) {
                        case 9:
                            if (this.dialogIndex <= 6) {
                                this.diziState = this.dialogIndex;
                                this.diziFrame = this.scriptIndex;
                            }
                            break;
                        case 11:
                            if (this.dialogIndex <= 14) {
                                this.fangboState = this.dialogIndex;
                                this.fangboFrame = this.scriptIndex;
                            }
                            break;
                        case 12:
                            if (this.dialogIndex <= 3) {
                                this.hantongState = this.dialogIndex;
                                this.hantongFrame = this.scriptIndex;
                            }
                            break;
                        case 13:
                            if (this.dialogIndex == 22 || this.dialogIndex == 9) {
                                this.wangchunlanState = this.dialogIndex;
                                this.wangchunlanFrame = this.scriptIndex;
                            }
                            break;
                        case 14:
                            if (this.dialogIndex <= 5) {
                                this.qianmenState = this.dialogIndex;
                                this.qianmenFrame = this.scriptIndex;
                            }
                            break;
                        case 15:
                            if (this.dialogIndex <= 3) {
                                this.houmenState = this.dialogIndex;
                                this.houmenFrame = this.scriptIndex;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (this.currentMap == 10) {
                    switch (this.eventIndex) {
                        case 10:
                            // Here only exact positions count. For example, dialogIndex 21 saves
                            // nothing and keeps the previous liquanState and liquanFrame.
                            if (this.dialogIndex == 20 || this.dialogIndex == 26) {
                                this.liquanState = this.dialogIndex;
                                this.liquanFrame = this.scriptIndex;
                            }
                            break;
                        case 15:
                            if (this.dialogIndex == 13 || this.dialogIndex == 24) {
                                this.houmenState = this.dialogIndex;
                                this.houmenFrame = this.scriptIndex;
                            }
                            break;
                        case 16:
                            if (this.dialogIndex <= 1) {
                                this.shueixieState = this.dialogIndex;
                                this.shueixieFrame = this.scriptIndex;
                            }
                            break;
                        case 17:
                            if (this.dialogIndex <= 1) {
                                this.jingbianState = this.dialogIndex;
                                this.jingbianFrame = this.scriptIndex;
                            }
                            break;
                        case 19:
                            if (this.dialogIndex <= 5) {
                                this.zhangtianchouState = this.dialogIndex;
                                this.zhangtianchouFrame = this.scriptIndex;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (this.currentMap == 10) {
                    switch (this.eventIndex) {
                        case 9:
                            if (this.dialogIndex <= 3) {
                                this.diziState = this.dialogIndex;
                                this.diziFrame = this.scriptIndex;
                            }
                            break;
                        case 15:
                            if (this.dialogIndex <= 4) {
                                this.houmenState = this.dialogIndex;
                                this.houmenFrame = this.scriptIndex;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (this.currentMap == 5) {
                    switch (this.eventIndex) {
                        case 1:
                        // Events 1 and 2 share busanState and busanFrame, so the one that ran last
                        // holds the saved position.
                        case 2:
                            if (this.dialogIndex <= 15) {
                                this.busanState = this.dialogIndex;
                                this.busanFrame = this.scriptIndex;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (this.currentMap == 16) {
                    switch (this.eventIndex) {
                        case 1:
                        case 2:
                            if (this.dialogIndex <= 14) {
                                this.busanState = this.dialogIndex;
                                this.busanFrame = this.scriptIndex;
                            }
                            break;
                        // Event 10 writes liquanState and liquanFrame, just as it does on map 2, and
                        // event 11 shares fangboState and fangboFrame with map 1.
                        case 10:
                            if (this.dialogIndex <= 3) {
                                this.liquanState = this.dialogIndex;
                                this.liquanFrame = this.scriptIndex;
                            }
                            break;
                        case 11:
                            if (this.dialogIndex <= 5) {
                                this.fangboState = this.dialogIndex;
                                this.fangboFrame = this.scriptIndex;
                            }
                            break;
                        case 21:
                            if (this.dialogIndex == 14 || this.dialogIndex == 31) {
                                this.liyongState = this.dialogIndex;
                                this.liyongFrame = this.scriptIndex;
                            }
                            break;
                        case 22:
                            if (this.dialogIndex == 14) {
                                this.helaoqiState = this.dialogIndex;
                                this.helaoqiFrame = this.scriptIndex;
                            }
                            break;
                        case 23:
                            if (this.dialogIndex == 12 || this.dialogIndex == 25) {
                                this.huangState = this.dialogIndex;
                                this.huangFrame = this.scriptIndex;
                            }
                            break;
                        case 24:
                            if (this.dialogIndex == 10 || this.dialogIndex == 15 || this.dialogIndex == 12 || this.dialogIndex == 11) {
                                this.youxiaState = this.dialogIndex;
                                this.youxiaFrame = this.scriptIndex;
                            }
                            break;
                        case 25:
                            if (this.dialogIndex == 5 || this.dialogIndex == 11 || this.dialogIndex == 16 || this.dialogIndex == 18) {
                                this.xiueState = this.dialogIndex;
                                this.xiueFrame = this.scriptIndex;
                            }
                            break;
                        case 26:
                            if (this.dialogIndex == 13 || this.dialogIndex == 29) {
                                this.yangfurenState = this.dialogIndex;
                                this.yangfurenFrame = this.scriptIndex;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nulling these references lets the memory of the popup image and the dialog text be
     * reclaimed. Anything that draws them afterwards must load them again first.
     */
    private void releaseDialog() {
        this.popupImage = null;
        this.dialogLines = null;
    }

    private void loadSystemImage() {
        this.popupImage = ResourceLoader.instance.loadImage("/png/xitong2.png");
    }

    /**
     * Clears the flags that startChapter sets and returns to phase 0. chapterIndex is not rolled
     * back, so the next startChapter loads the following chapter's files.
     */
    private void resetStory() {
        this.portraitSheet = null;
        this.chapterActive = false;
        this.cameraLocked = 0;
        this.checkingTile = true;
        this.canAct = true;
        this.phase = 0;
    }

    private void startChapter() {
        loadHeadImage();
        this.chapterActive = true;
        this.cameraLocked = 1;
        // Incremented before the file names are built. Starting from 0, the first chapter reads
        // /juqing/1.txt and /juqingscript/1.txt. The field is static, so the count is shared by
        // every GameCanvas instance.
        this.chapterIndex++;
        loadSystemImage();
        // Dialog restarts at its first line, and saveStoryProgress records positions counted from
        // here.
        this.dialogIndex = 0;
        // dialog text of the chapter
        String dialogText = ResourceLoader.instance.loadText(new StringBuffer("/juqing/").append(this.chapterIndex).append(".txt").toString());
        this.dialogLines = splitLines(this.canvasGraphics, dialogText, 0, 0, 120);
        // event script of the chapter
        String commandText = ResourceLoader.instance.loadText(new StringBuffer("/juqingscript/").append(this.chapterIndex).append(".txt").toString());
        // The command script goes through the same wrapText call as the dialog, but with width 500
        // instead of 120, so it is split differently from the dialog text.
        this.commands = splitLines(this.canvasGraphics, commandText, 0, 0, 500);
        // Phase 1 marks a running chapter, and resetStory puts it back to 0.
        this.phase = 1;
        this.scriptIndex = 0;
        this.advanced = true;
        this.actorsVisible = false;
        this.checkingTile = false;
        // While the chapter runs, acting and tile checks stay off and the camera stays locked.
        // resetStory turns canAct and checkingTile back on and sets cameraLocked to 0.
        this.canAct = false;
        this.mapVisible = false;
        this.arcVisible = false;
    }

    /**
	 * Runs one frame of the story script. commands is a token stream and scriptIndex is its read
	 * cursor. When advanced is set, the next opcode is read; until then the current opcode is
	 * repeated every frame.
	 */
	private void runCommand(Graphics g) {
		if (advanced) {
			try {
				// scriptIndex is incremented before the parse or array access can throw. A bad or
				// missing token is therefore still skipped, and command keeps its previous value.
				command = Integer.parseInt(commands[scriptIndex++]);
			} catch (final Exception e) {
				System.out.println("command=" + e);
			}
			System.out.println("command=" + command);
			advanced = false;
		}
		switch (command) {
		case 1:
			awaitingConfirm = true;
			paintMessage(g);
			if (fireKey) {
				fireKey = false;
				if (awaitingConfirm) {
					awaitingConfirm = false;
					boolean advance = false;
					// Only the last two-line group of a message can trigger nextTurn. The right
					// side equals (lastLineCount - 1) / 2 for positive counts: 5 or 6 lines give
					// 2, and 4 lines give 1. Earlier groups always go to advanceRepeat.
					if (dialogPage == (lastLineCount % 2 == 0 ? lastLineCount - 1 : lastLineCount) / 2) {
						// Lists the dialogIndex values per chapter where confirm calls nextTurn. A
						// chapter not listed here never does.
						switch (chapterIndex) {
						case 1:
							if (dialogIndex == 1 || dialogIndex == 5 || dialogIndex == 7 || dialogIndex == 15) {
								advance = true;
							}
							break;
						case 2:
							if (dialogIndex == 0 || dialogIndex == 12) {
								advance = true;
							}
							break;
						case 3:
							if (dialogIndex == 0 || dialogIndex == 2 || dialogIndex == 6 || dialogIndex == 9) {
								advance = true;
							}
							break;
						case 4:
							if (dialogIndex == 1 || dialogIndex == 4) {
								advance = true;
							}
							break;
						case 5:
							if (dialogIndex == 0 || dialogIndex == 1 || dialogIndex == 5 || dialogIndex == 7
									|| dialogIndex == 8 || dialogIndex == 10 || dialogIndex == 12) {
								advance = true;
							}
							break;
						case 6:
							if (dialogIndex == 0 || dialogIndex == 3 || dialogIndex == 4 || dialogIndex == 8
									|| dialogIndex == 11 || dialogIndex == 13) {
								advance = true;
							}
							break;
						case 7:
							if (dialogIndex == 0 || dialogIndex == 8 || dialogIndex == 9 || dialogIndex == 14
									|| dialogIndex == 15 || dialogIndex == 16 || dialogIndex == 17) {
								advance = true;
							}
							break;
						case 8:
							if (dialogIndex == 0 || dialogIndex == 3 || dialogIndex == 5 || dialogIndex == 6
									|| dialogIndex == 7) {
								advance = true;
							}
							break;
						case 9:
							if (dialogIndex == 0 || dialogIndex == 2 || dialogIndex == 3 || dialogIndex == 5) {
								advance = true;
							}
							break;
						case 10:
							if (dialogIndex == 1 || dialogIndex == 2 || dialogIndex == 5 || dialogIndex == 12
									|| dialogIndex == 14) {
								advance = true;
							}
							break;
						case 11:
							if (dialogIndex == 2 || dialogIndex == 3) {
								advance = true;
							}
							break;
						case 12:
							if (dialogIndex == 5 || dialogIndex == 4) {
								advance = true;
							}
							break;
						case 13:
							if (dialogIndex == 1 || dialogIndex == 2) {
								advance = true;
							}
							break;
						case 14:
							if (dialogIndex == 5 || dialogIndex == 8 || dialogIndex == 9 || dialogIndex == 12
									|| dialogIndex == 16 || dialogIndex == 18
									|| dialogIndex == 21 || dialogIndex == 22
									|| dialogIndex == 25 || dialogIndex == 28
									|| dialogIndex == 32 || dialogIndex == 33
									|| dialogIndex == 34 || dialogIndex == 35
									|| dialogIndex == 40 || dialogIndex == 41
									|| dialogIndex == 42 || dialogIndex == 43
									|| dialogIndex == 44) {
								advance = true;
							}
							break;
						case 15:
							if (dialogIndex == 11 || dialogIndex == 12
									|| dialogIndex == 13) {
								advance = true;
							}
							break;
						case 16:
							if (dialogIndex == 0 || dialogIndex == 3
									|| dialogIndex == 4 || dialogIndex == 6
									|| dialogIndex == 7 || dialogIndex == 8
									|| dialogIndex == 12 || dialogIndex == 13
									|| dialogIndex == 15 || dialogIndex == 20
									|| dialogIndex == 27 || dialogIndex == 33) {
								advance = true;
							}
							break;
						case 17:
							if (dialogIndex == 0 || dialogIndex == 1
									|| dialogIndex == 2 || dialogIndex == 3
									|| dialogIndex == 6 || dialogIndex == 7
									|| dialogIndex == 11 || dialogIndex == 16
									|| dialogIndex == 18 ||

									dialogIndex == 23 || dialogIndex == 26
									|| dialogIndex == 27 || dialogIndex == 28
									|| dialogIndex == 29 || dialogIndex == 30
									|| dialogIndex == 32 || dialogIndex == 34
									|| dialogIndex == 36 || dialogIndex == 37
									|| dialogIndex == 38 || dialogIndex == 40
									|| dialogIndex == 41 || dialogIndex == 42

									|| dialogIndex == 43 || dialogIndex == 44
									|| dialogIndex == 48 || dialogIndex == 49
									|| dialogIndex == 53 || dialogIndex == 56
									|| dialogIndex == 58 || dialogIndex == 60
									|| dialogIndex == 67 || dialogIndex == 70) {
								advance = true;
							}
							break;
						case 18:
							if (dialogIndex == 0) {
								advance = true;
							}
							break;
						case 19:
							if (dialogIndex == 0 || dialogIndex == 2
									|| dialogIndex == 5 || dialogIndex == 6
									|| dialogIndex == 8 || dialogIndex == 10
									|| dialogIndex == 11 || dialogIndex == 13
									|| dialogIndex == 17) {
								advance = true;
							}
							break;
						case 20:
							if (dialogIndex == 1) {
								advance = true;
							}
							break;
						case 21:
							if (dialogIndex == 0) {
								advance = true;
							}
							break;
						case 22:
							if (dialogIndex == 4 || dialogIndex == 6) {
								advance = true;
							}
							break;
						case 23:
							if (dialogIndex == 6) {
								advance = true;
							}
							break;
						case 24:
							if (dialogIndex == 0 || dialogIndex == 1
									|| dialogIndex == 2 || dialogIndex == 3
									|| dialogIndex == 6 || dialogIndex == 7
									|| dialogIndex == 12 || dialogIndex == 15
									|| dialogIndex == 21 || dialogIndex == 22
									|| dialogIndex == 25 || dialogIndex == 27
									|| dialogIndex == 28 || dialogIndex == 29
									|| dialogIndex == 30) {
								advance = true;
							}
							break;
						case 25:
							if (dialogIndex == 4 || dialogIndex == 6) {
								advance = true;
							}
							break;
						case 26:
							if (dialogIndex == 2 || dialogIndex == 4
									|| dialogIndex == 6 || dialogIndex == 8
									|| dialogIndex == 9) {
								advance = true;
							}
							break;
						case 27:
							if (dialogIndex == 1) {
								advance = true;
							}
							break;
						case 28:
							if (dialogIndex == 0 || dialogIndex == 1
									|| dialogIndex == 5 || dialogIndex == 8
									|| dialogIndex == 10) {
								advance = true;
							}
							break;
						case 29:
							if (dialogIndex == 5 || dialogIndex == 7
									|| dialogIndex == 9) {
								advance = true;
							}
							break;
						case 30:
							if (dialogIndex == 0 || dialogIndex == 3
									|| dialogIndex == 4 || dialogIndex == 7
									|| dialogIndex == 16 || dialogIndex == 19
									|| dialogIndex == 20 || dialogIndex == 22
									|| dialogIndex == 26 || dialogIndex == 28
									|| dialogIndex == 30 || dialogIndex == 31
									|| dialogIndex == 35 || dialogIndex == 39
									|| dialogIndex == 42 || dialogIndex == 44
									|| dialogIndex == 46 || dialogIndex == 47) {
								advance = true;
							}
							break;
						case 31:
							if (dialogIndex == 9 || dialogIndex == 10
									|| dialogIndex == 12) {
								advance = true;
							}
							break;
						case 32:
							if (dialogIndex == 0 || dialogIndex == 3) {
								advance = true;
							}
							break;
						case 33:
							if (dialogIndex == 1 || dialogIndex == 3
									|| dialogIndex == 6 || dialogIndex == 7
									|| dialogIndex == 18 || dialogIndex == 19
									|| dialogIndex == 22 || dialogIndex == 24
									|| dialogIndex == 25 || dialogIndex == 27
									|| dialogIndex == 30 || dialogIndex == 31
									|| dialogIndex == 32) {
								advance = true;
							}
							break;
						case 34:
							if (dialogIndex == 3 || dialogIndex == 7
									|| dialogIndex == 8 || dialogIndex == 9
									|| dialogIndex == 10 || dialogIndex == 11
									|| dialogIndex == 12 || dialogIndex == 14) {
								advance = true;
							}
							break;
						case 35:
							if (dialogIndex == 7 || dialogIndex == 8
									|| dialogIndex == 12) {
								advance = true;
							}
							break;
						}
					}
					if (advance) {
						nextTurn();
					} else {
						advanceRepeat();
					}
				}
			}
			break;
		case 2:
			try {
				actorCount = Integer.parseInt(commands[scriptIndex++]);
			} catch (final Exception e) {
				System.out.println("NPC" + e);
			}
			// If the count token fails to parse, the previous actorCount is reused. An exception
			// inside the loop leaves the remaining actors null and their tokens unread.
			actors = new CombatStats[actorCount];
			int idx = 0;
			try {
				for (; idx < actorCount; ++idx) {
					actors[idx] = new CombatStats();
					actors[idx].y = Integer.parseInt(commands[scriptIndex++]);

					// Called after y is read and before the other four fields.
					loadActorImages(idx);

					// Each actor takes five tokens in order: y, a tile value stored in level, a
					// tile value stored in experience, x, and direction. For example, tile 3 gives
					// level 3*16+8 = 56 and experience 48. Only level gets the +8.
					actors[idx].level = Integer
							.parseInt(commands[scriptIndex++]) * tileSize + 8;
					actors[idx].experience = Integer
							.parseInt(commands[scriptIndex++]) * tileSize;
					actors[idx].x = Integer.parseInt(commands[scriptIndex++]);
					actors[idx].direction = Integer
							.parseInt(commands[scriptIndex++]);
				}
			} catch (final Exception e) {
				System.out.println("NPC1=" + e);
			}
			actorsVisible = true;
			if (chapterIndex == 1) {
				layerOverHero = true;
			}
			if (chapterIndex == 12) {
				actorsOverHero = false;
			}
			mapVisible = true;
			advanced = true;
			break;
		case 3:
			advanceActor(1, Integer.parseInt(commands[scriptIndex]), Integer
					.parseInt(commands[scriptIndex + 1]), 2);
			break;
		case 4:
			try {
				emoteStrip = ResourceLoader.instance.loadImage("/png/face.png");
			} catch (final Exception e) {
				System.out.println("face");
			}
			advanced = true;
			break;
		case 5:
			// Camera targets in script tokens are in tiles; the camera itself is in pixels.
			cameraX = Integer.parseInt(commands[scriptIndex++]) * tileSize;
			cameraY = Integer.parseInt(commands[scriptIndex++]) * tileSize;
			advanced = true;
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			break;
		case 6:
			drawEffect(g, -1);
			break;
		case 7:
			Integer.parseInt(commands[scriptIndex]);
			// Takes three tokens: actor index, x, direction.
			actors[Integer.parseInt(commands[scriptIndex])].x = Integer
					.parseInt(commands[scriptIndex + 1]);
			actors[Integer.parseInt(commands[scriptIndex])].direction = Integer
					.parseInt(commands[scriptIndex + 2]);
			scriptIndex += 3;
			advanced = true;
			break;
		case 8:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			frameCount += 1;
			// Holds a black screen for 11 calls before switching maps. Actors and images are
			// released before currentMap is set and startChapter and loadLevelAssets run.
			if (frameCount > 10) {
				frameCount = 0;
				actors = null;
				releaseActorImages();
				releaseDialog();
				actorsVisible = false;
				currentMap = Integer.parseInt(commands[scriptIndex]);
				startChapter();
				loadLevelAssets();
				advanced = true;
			} else {
				// Returning here also skips the arc drawing at the end of this method. Case 16
				// breaks instead.
				return;
			}
			break;
		case 9:
			resetStory();
			break;
		case 10:
			storyAct = Integer.parseInt(commands[scriptIndex++]);
			advanced = true;
			break;
		case 12:
			npcDialogOpen = true;
			paintMessage(g);
			if (fireKey) {
				fireKey = false;
				if (npcDialogOpen) {
					npcDialogOpen = false;
					boolean advance = false;
					// Same last-group rule as opcode 1. Here the lines that call nextTurn are
					// picked by storyAct, then currentMap, then eventIndex. Any combination not listed
					// always goes to advanceRepeat.
					if (dialogPage == (lastLineCount % 2 == 0 ? lastLineCount - 1 : lastLineCount) / 2) {
						switch (storyAct) {
						case 1:
							switch (currentMap) {
							case 1:
								if (dialogIndex == 5 || dialogIndex == 7) {
									advance = true;
								}
								break;
							case 8:
								switch (eventIndex) {
								case 101:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 102:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							case 10:
								switch (eventIndex) {
								case 9:
									if (dialogIndex == 1 || dialogIndex == 3
											|| dialogIndex == 5 || dialogIndex == 9) {
										advance = true;
									}
									break;
								case 10:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 9 || dialogIndex == 13
											|| dialogIndex == 14 || dialogIndex == 15) {
										advance = true;
									}
									break;
								case 12:
									if (dialogIndex == 2 || dialogIndex == 3) {
										advance = true;
									}
									break;
								case 13:
									if (dialogIndex == 0 || dialogIndex == 2
											|| dialogIndex == 8 || dialogIndex == 9
											|| dialogIndex == 13 || dialogIndex == 21
											|| dialogIndex == 23) {
										advance = true;
									}
									break;
								case 14:
									if (dialogIndex == 2 || dialogIndex == 4
											|| dialogIndex == 6) {
										advance = true;
									}
									break;
								case 15:
									if (dialogIndex == 0 || dialogIndex == 2
											|| dialogIndex == 3) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						case 2:
							switch (currentMap) {
							case 10:
								switch (eventIndex) {
								case 10:
									if (dialogIndex == 19
											|| dialogIndex == 20
											|| dialogIndex == 25
											|| dialogIndex == 26) {
										advance = true;
									}
									break;
								case 15:
									if (dialogIndex == 12 || dialogIndex == 16
											|| dialogIndex == 23
											|| dialogIndex == 24) {
										advance = true;
									}
									break;
								case 19:
									if (dialogIndex == 0 || dialogIndex == 4
											|| dialogIndex == 6) {
										advance = true;
									}
									break;
								case 17:
									if (dialogIndex == 0 || dialogIndex == 1
											|| dialogIndex == 2) {
										advance = true;
									}
									break;
								case 16:
									if (dialogIndex == 0 || dialogIndex == 1
											|| dialogIndex == 2) {
										advance = true;
									}
									break;
								case 14:
									if (dialogIndex == 3) {
										advance = true;
									}
									break;
								case 18:
									// falls through to the event-15 lines when not line 6
									if (dialogIndex == 6 || dialogIndex == 12
											|| dialogIndex == 16
											|| dialogIndex == 23
											|| dialogIndex == 24) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						case 3:
							switch (currentMap) {
							case 2:
								switch (eventIndex) {
								case 0:
									if (dialogIndex == 0 || dialogIndex == 1) {
										advance = true;
									}
									break;
								}
								break;
							case 10:
								switch (eventIndex) {
								case 14:
									if (dialogIndex == 1) {
										advance = true;
									}
									break;
								case 9:
									if (dialogIndex == 0 || dialogIndex == 2
											|| dialogIndex == 4) {
										advance = true;
									}
									break;
								case 10:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 15:
									if (dialogIndex == 3 || dialogIndex == 5) {
										advance = true;
									}
									break;
								}
								break;
							case 13:
								switch (eventIndex) {
								case 105:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							case 15:
								switch (eventIndex) {
								case 103:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 10:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 104:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							case 14:
								switch (eventIndex) {
								case 106:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						case 4:
							switch (currentMap) {
							case 5:
								switch (eventIndex) {
								case 1:
								case 2:
									if (dialogIndex == 1 || dialogIndex == 5
											|| dialogIndex == 8 || dialogIndex == 9
											|| dialogIndex == 11 || dialogIndex == 12
											|| dialogIndex == 14 || dialogIndex == 20) {
										advance = true;
									}
									break;
								}
								break;
							case 16:
								switch (eventIndex) {
								case 10:
									if (dialogIndex == 2 || dialogIndex == 3) {
										advance = true;
									}
									break;
								case 21:
									if (dialogIndex == 3 || dialogIndex == 13
											|| dialogIndex == 14
											|| dialogIndex == 30
											|| dialogIndex == 32) {
										advance = true;
									}
									break;
								case 22:
									if (dialogIndex == 0
											|| dialogIndex == 13
											|| dialogIndex == 14
											|| dialogIndex == 15) {
										advance = true;
									}
									break;
								case 24:
									if (dialogIndex == 9 || dialogIndex == 14
											|| dialogIndex == 15
											|| dialogIndex == 12
											|| dialogIndex == 11
											|| dialogIndex == 10) {
										advance = true;
									}
									break;
								case 23:
									if (dialogIndex == 11 || dialogIndex == 12
											|| dialogIndex == 24
											|| dialogIndex == 26) {
										advance = true;
									}
									break;
								case 25:
									if (dialogIndex == 4 || dialogIndex == 5
											|| dialogIndex == 10
											|| dialogIndex == 11
											|| dialogIndex == 15
											|| dialogIndex == 17
											|| dialogIndex == 18) {
										advance = true;
									}
									break;
								case 26:
									if (dialogIndex == 12 || dialogIndex == 15
											|| dialogIndex == 28
											|| dialogIndex == 29) {
										advance = true;
									}
									break;
								case 20:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 4 || dialogIndex == 5) {
										advance = true;
									}
									break;
								case 2:
								case 1:
									if (dialogIndex == 7 || dialogIndex == 9
											|| dialogIndex == 13
											|| dialogIndex == 17
											|| dialogIndex == 18) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						}
					}
					if (advance) {
						nextTurn();
					} else {
						advanceRepeat();
					}
				}
			}
			break;
		case 13:
			saveStoryProgress();
			// -1 matches no event entry in the opcode 12 tables.
			eventIndex = -1;
			npcDialogOpen = false;
			canAct = true;
			phase = 0;
			break;
		case 14:
			drawEffect(g, 0);
			break;
		case 15:
			advanced = true;
			break;
		case 16:
			frameCount += 1;
			// A plain wait of 11 frames that uses the shared frameCount.
			if (frameCount > 10) {
				frameCount = 0;
			} else {
				break;
			}
			advanced = true;
			break;
		case 17:
			// The token selects the pan direction: 0 increases x, 1 decreases x, 2 increases y, 3
			// decreases y. The camera moves 2 px per frame toward a tile target, and the two
			// tokens are consumed only on arrival. Any other direction matches no case, so the
			// command repeats forever.
			switch (Integer.parseInt(commands[scriptIndex])) {
			case 0:
				if (cameraX < Integer.parseInt(commands[scriptIndex + 1]) * tileSize) {
					cameraX += 2;
				} else {
					advanced = true;
					scriptIndex += 2;
				}
				break;
			case 1:
				if (cameraX > Integer.parseInt(commands[scriptIndex + 1]) * tileSize) {
					cameraX -= 2;
				} else {
					advanced = true;
					scriptIndex += 2;
				}
				break;
			case 2:
				if (cameraY < Integer.parseInt(commands[scriptIndex + 1]) * tileSize) {
					cameraY += 2;
				} else {
					advanced = true;
					scriptIndex += 2;
				}
				break;
			case 3:
				if (cameraY > Integer.parseInt(commands[scriptIndex + 1]) * tileSize) {
					cameraY -= 2;
				} else {
					advanced = true;
					scriptIndex += 2;
				}
				break;
			}
			break;
		case 18:
			cameraLocked = Integer.parseInt(commands[scriptIndex++]);
			advanced = true;
			break;
		case 19:
			actors[Integer.parseInt(commands[scriptIndex])].level = Integer
					.parseInt(commands[scriptIndex + 1]) * tileSize + 8;
			actors[Integer.parseInt(commands[scriptIndex])].experience = Integer
					.parseInt(commands[scriptIndex + 2]) * tileSize;
			scriptIndex += 3;
			advanced = true;
			break;
		case 20:
			arcX = Integer.parseInt(commands[scriptIndex++]) * tileSize;
			arcY = Integer.parseInt(commands[scriptIndex++]) * tileSize;
			arcVisible = true;
			arcPhase = Integer.parseInt(commands[scriptIndex++]);
			advanced = true;
			break;
		case 21:
			// arcPhase carries over between commands, so each 21 command plays the next leg of the
			// path. Each leg sets advanced when it ends.
			switch (arcPhase) {
			case 0:
				// Moves right 2 px per frame up to 37 tiles (592 px). Because x steps by 2, arcX
				// is a multiple of 6 on every third step, so it rises 2 px then.
				if (arcX < 37 * tileSize) {
					arcX += 2;
					if (arcX % 6 == 0) {
						arcY -= 2;
					}
				} else {
					advanced = true;
					arcPhase = 1;
				}
				break;
			case 1:
				// Rises 1 px per frame until 3 tiles (48 px). It shifts left 2 px on every even y,
				// which is every other frame.
				if (arcY > 3 * tileSize) {
					arcY -= 1;
					if (arcY % 2 == 0) {
						arcX -= 2;
					}
				} else {
					advanced = true;
					arcPhase = 2;
				}
				break;
			case 2:
				// Moves diagonally, up 1 and right 3 per frame, until y reaches 0. Then it hides.
				if (arcY > 0 * tileSize) {
					arcY -= 1;
					arcX += 3;
				} else {
					advanced = true;
					arcPhase = 3;
					arcVisible = false;
				}
				break;
			case 3:
				// Drops 1 px per frame and finishes once y passes 9 tiles (144 px).
				arcY += 1;
				if (arcY > 9 * tileSize) {
					advanced = true;
					arcVisible = false;
				}
				break;
			}
			break;
		case 22:
			switch (Integer.parseInt(commands[scriptIndex + 1])) {
			case 0:
				// Each frame alternates the actor by 16 px. With a count of 4 the steps are +16,
				// -16, +16, -16, ending where it started. An odd count leaves the actor 16 px off.
				frameCount += 1;
				if (frameCount % 2 == 1) {
					actors[Integer.parseInt(commands[scriptIndex])].experience += 16;
				} else {
					actors[Integer.parseInt(commands[scriptIndex])].experience -= 16;
				}
				// The count token must be positive. With zero or a negative value frameCount never
				// matches, so the command never finishes. frameCount is shared with the 8 and 16
				// waits, which reset it to 0 when done.
				if (frameCount == Integer.parseInt(commands[scriptIndex + 2])) {
					scriptIndex += 3;
					advanced = true;
					frameCount = 0;
				}
				break;
			case 1:
				frameCount += 1;
				if (frameCount % 2 == 1) {
					actors[Integer.parseInt(commands[scriptIndex])].level -= 16;
				} else {
					actors[Integer.parseInt(commands[scriptIndex])].level += 16;
				}
				if (frameCount == Integer.parseInt(commands[scriptIndex + 2])) {
					scriptIndex += 3;
					advanced = true;
					frameCount = 0;
				}
				break;
			case 2:
				frameCount += 1;
				if (frameCount % 2 == 1) {
					actors[Integer.parseInt(commands[scriptIndex])].level += 16;
				} else {
					actors[Integer.parseInt(commands[scriptIndex])].level -= 16;
				}
				if (frameCount == Integer.parseInt(commands[scriptIndex + 2])) {
					scriptIndex += 3;
					advanced = true;
					frameCount = 0;
				}
				break;
			}
			break;
		case 23:
			// Only 0 turns layerOverHero on; any other value turns it off.
			if (Integer.parseInt(commands[scriptIndex++]) == 0) {
				layerOverHero = true;
			} else {
				layerOverHero = false;
			}
			advanced = true;
			break;
		case 24:
			mapVisible = false;
			actorsVisible = false;
			advanced = true;
			break;
		case 25:
			// The token layout is: count, then count values passed one per call, then one value
			// shared by all calls. For example, with count 2 the tokens are 2, a, b, v. scriptIndex
			// is not moved here.
			int count = Integer.parseInt(commands[scriptIndex]);
			for (int i = 0; i < count; ++i) {
				advanceActor(
						Integer.parseInt(commands[scriptIndex]),
						Integer.parseInt(commands[scriptIndex + 1 + i]),
						Integer.parseInt(commands[scriptIndex
								+ Integer.parseInt(commands[scriptIndex]) + 1]),
						Integer.parseInt(commands[scriptIndex]) + 2);
			}
			break;
		case 26:
			gameState = 13;
			resetStory();
			break;
		case 27:
			resetStory();
			gameState = 14;
			// Lines are wrapped to the screen width minus 20 px.
			dialogLines = splitLines(g, ResourceLoader.instance.loadText("/juqing/jieshu.txt"),
					screenWidth - 20, 0, 100);
			break;
		case 28:
			saveStoryProgress();
			npcDialogOpen = false;
			canAct = false;
			shopMenuOpen = true;
			loadSystemImage();
			shopMenuIndex = 0;
			phase = 0;
			break;
		case 29:
			saveStoryProgress();
			npcDialogOpen = false;
			canAct = false;
			loadSystemImage();
			phase = 0;
			innMenuOpen = true;
			innChoice = 0;
			break;
		case 30:
			saveStoryProgress();
			npcDialogOpen = false;
			canAct = false;
			loadSystemImage();
			phase = 0;
			choiceDialogOpen = true;
			branchChoice = 0;
			break;
		case 31:
			scriptedFight = true;
			scriptedFightCount++;
			// scriptedFightCount counts how many times this command has run. Runs 1 and 4 release actors
			// and both image sets and leave the map. Run 3 releases only releaseImages. Other runs
			// release nothing before loadFight.
			if (scriptedFightCount == 1 || scriptedFightCount == 4) {
				actors = null;
				releaseActorImages();
				releaseDialog();
				resetStory();
				actorsVisible = false;
			} else if (scriptedFightCount == 3) {
				releaseDialog();
				resetStory();
			}
			loadFight();
			gameState = 25;
			break;
		}
		// The arc is drawn only on maps 9, 10 and 12. It is drawn as a 10 px white circle, shifted
		// by the camera offset into screen space.
		if (arcVisible
				&& (currentMap == 9 || currentMap == 12 || currentMap == 10)) {
			g.setColor(16777215);
			g.fillArc(arcX - cameraX, arcY
					- cameraY, 10, 10, 0, 360);
		}
	}

    // Moves the actor 4 pixels along its facing and cycles that facing's four walk frames
    private void advanceActor(int movers, int actorIndex, int tiles, int tokens)
    {
        // The frame is bumped before the switch, so a band wraps to its first frame only after
        // passing its last one. A value left over from another band is pulled back only if it lies
        // above this band.
        actors[actorIndex].direction++;

        // Facing 0 moves up through frames 4-7, 1 moves down through 0-3, 2 moves left through
        // 8-11 and 3 moves right through 12-15. Any other facing moves nothing, but movedPixels still
        // counts.
        switch (actors[actorIndex].x)
        {
            case 0:
                actors[actorIndex].experience -= 4;
                if (actors[actorIndex].direction > 7)
                {
                    actors[actorIndex].direction = 4;
                }
                break;
            case 1:
                actors[actorIndex].experience += 4;
                if (actors[actorIndex].direction > 3)
                {
                    actors[actorIndex].direction = 0;
                }
                break;
            case 2:
                actors[actorIndex].level -= 4;
                if (actors[actorIndex].direction > 11)
                {
                    actors[actorIndex].direction = 8;
                }
                break;
            case 3:
                actors[actorIndex].level += 4;
                if (actors[actorIndex].direction > 15)
                {
                    actors[actorIndex].direction = 12;
                }
                break;
            default:
                break;
        }

        // The test is equality, so tiles * 16 * movers must be a positive multiple of 4, or
        // movedPixels never matches and the move never ends. Example: tiles 2, movers 1 gives 32
        // pixels, finished on the 8th call.
        if ((movedPixels += 4) == tiles * tileSize * movers)
        {
            advanced = true;
            movedPixels = 0;
            // Moves the script past the finished move command.
            scriptIndex += tokens;
        }

    }

    /**
     * Draws one frame of the emoteStrip strip; emoteStrip must be loaded before this is called. Type 0
     * reads 2 entries (frame, duration) and places the effect over actor 0. Any other type reads 4
     * entries (tile column, tile row, frame, duration). Each entry must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void drawEffect(Graphics g, int type)
    {
        if (type == 0)
        {
            // The actor's pixel position is snapped to its tile and drawn 3 rows higher. Example:
            // level 85, experience 100 give tile (5, 6), so the clip starts at (80, 48) before
            // scrolling.
            g.setClip(((actors[0].level >> tileShift) * tileSize - cameraX), (((actors[0].experience >> tileShift) - 3) * tileSize - cameraY), 12, 13);
            // Shifting the strip left by 12 * frame puts that frame inside the 12x13 clip.
            // Example: frame 2 shows strip pixels 24-35.
            g.drawImage(emoteStrip, ((actors[0].level >> tileShift) * tileSize - (12) * Integer.parseInt(commands[scriptIndex]) - cameraX), (((actors[0].experience >> tileShift) - 3) * tileSize - cameraY), Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setClip((Integer.parseInt(commands[scriptIndex]) * tileSize - cameraX), ((Integer.parseInt(commands[scriptIndex + 1]) - 3) * tileSize - cameraY), 12, 13);
            g.drawImage(emoteStrip, (Integer.parseInt(commands[scriptIndex]) * tileSize - (12) * Integer.parseInt(commands[scriptIndex + 2]) - cameraX), ((Integer.parseInt(commands[scriptIndex + 1]) - 3) * tileSize - cameraY), Graphics.TOP | Graphics.LEFT);
        }

        // Restores the full-screen clip so later drawing in this frame isn't cut to the effect
        // window.
        g.setClip(0, 0, screenWidth, screenHeight);

        effectTicks++;

        if (type == 0)
        {
            // The test is "greater than", so a duration of n keeps the effect on screen for n + 1
            // calls.
            if (effectTicks > Integer.parseInt(commands[(scriptIndex + 1)]))
            {
                effectTicks = 0;

                // The strip is dropped when the effect ends, so the next effect must load emoteStrip
                // again before drawing.
                emoteStrip = null;

                advanced = true;
                // Skips the two entries type 0 consumed; the other branch skips four.
                scriptIndex += 2;
            }
        }
        else if (effectTicks > Integer.parseInt(commands[scriptIndex + 3]))
        {
            effectTicks = 0;
            emoteStrip = null;
            advanced = true;
            scriptIndex += 4;
        }
    }

    // Cuts the actor's sheet into 16 walk frames; frames 12-15 mirror frames 8-11
    private void loadActorImages(int actorIndex)
    {
        // y picks the sprite sheet. Sheets are cut into 9 cells of one fixed width, and each
        // facing cycles cells a, a+1, a, a+2. Example: 18-pixel cells 6, 7, 6, 8 start at 108,
        // 126, 108, 144. The sheet must be at least 9 cells wide, or createImage throws
        // IllegalArgumentException.
        switch (actors[actorIndex].y)
        {

            case 0:
                hedaxiaWalkSheet = ResourceLoader.instance.loadImage("/man/hedaxia.png");
                hedaxiaFrames = new Image[16];
                hedaxiaFrames[0] = Image.createImage(hedaxiaWalkSheet, 0, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[1] = Image.createImage(hedaxiaWalkSheet, 18, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[2] = Image.createImage(hedaxiaWalkSheet, 0, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[3] = Image.createImage(hedaxiaWalkSheet, 36, 0, 18, 38, Sprite.TRANS_NONE);

                hedaxiaFrames[4] = Image.createImage(hedaxiaWalkSheet, 108, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[5] = Image.createImage(hedaxiaWalkSheet, 126, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[6] = Image.createImage(hedaxiaWalkSheet, 108, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[7] = Image.createImage(hedaxiaWalkSheet, 144, 0, 18, 38, Sprite.TRANS_NONE);

                hedaxiaFrames[8] = Image.createImage(hedaxiaWalkSheet, 54, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[9] = Image.createImage(hedaxiaWalkSheet, 72, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[10] = Image.createImage(hedaxiaWalkSheet, 54, 0, 18, 38, Sprite.TRANS_NONE);
                hedaxiaFrames[11] = Image.createImage(hedaxiaWalkSheet, 90, 0, 18, 38, Sprite.TRANS_NONE);

                hedaxiaFrames[12] = Image.createImage(hedaxiaWalkSheet, 54, 0, 18, 38, Sprite.TRANS_MIRROR);
                hedaxiaFrames[13] = Image.createImage(hedaxiaWalkSheet, 72, 0, 18, 38, Sprite.TRANS_MIRROR);
                hedaxiaFrames[14] = Image.createImage(hedaxiaWalkSheet, 54, 0, 18, 38, Sprite.TRANS_MIRROR);
                hedaxiaFrames[15] = Image.createImage(hedaxiaWalkSheet, 90, 0, 18, 38, Sprite.TRANS_MIRROR);
                // The frames are already stored in the array, so the sheet field is dropped.
                hedaxiaWalkSheet = null;

                break;

            case 1:
                busanWalkSheet = ResourceLoader.instance.loadImage("/man/busan.png");
                busanFrames = new Image[16];
                busanFrames[0] = Image.createImage(busanWalkSheet, 0, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[1] = Image.createImage(busanWalkSheet, 17, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[2] = Image.createImage(busanWalkSheet, 0, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[3] = Image.createImage(busanWalkSheet, 34, 0, 17, 36, Sprite.TRANS_NONE);

                busanFrames[4] = Image.createImage(busanWalkSheet, 102, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[5] = Image.createImage(busanWalkSheet, 119, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[6] = Image.createImage(busanWalkSheet, 102, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[7] = Image.createImage(busanWalkSheet, 136, 0, 17, 36, Sprite.TRANS_NONE);

                busanFrames[8] = Image.createImage(busanWalkSheet, 51, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[9] = Image.createImage(busanWalkSheet, 68, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[10] = Image.createImage(busanWalkSheet, 51, 0, 17, 36, Sprite.TRANS_NONE);
                busanFrames[11] = Image.createImage(busanWalkSheet, 85, 0, 17, 36, Sprite.TRANS_NONE);

                busanFrames[12] = Image.createImage(busanWalkSheet, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                busanFrames[13] = Image.createImage(busanWalkSheet, 68, 0, 17, 36, Sprite.TRANS_MIRROR);
                busanFrames[14] = Image.createImage(busanWalkSheet, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                busanFrames[15] = Image.createImage(busanWalkSheet, 85, 0, 17, 36, Sprite.TRANS_MIRROR);
                busanWalkSheet = null;

                break;

            case 2:
                busiWalkSheet = ResourceLoader.instance.loadImage("/man/busi.png");
                busiFrames = new Image[16];
                busiFrames[0] = Image.createImage(busiWalkSheet, 0, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[1] = Image.createImage(busiWalkSheet, 17, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[2] = Image.createImage(busiWalkSheet, 0, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[3] = Image.createImage(busiWalkSheet, 34, 0, 17, 36, Sprite.TRANS_NONE);

                busiFrames[4] = Image.createImage(busiWalkSheet, 102, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[5] = Image.createImage(busiWalkSheet, 119, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[6] = Image.createImage(busiWalkSheet, 102, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[7] = Image.createImage(busiWalkSheet, 136, 0, 17, 36, Sprite.TRANS_NONE);

                busiFrames[8] = Image.createImage(busiWalkSheet, 51, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[9] = Image.createImage(busiWalkSheet, 68, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[10] = Image.createImage(busiWalkSheet, 51, 0, 17, 36, Sprite.TRANS_NONE);
                busiFrames[11] = Image.createImage(busiWalkSheet, 85, 0, 17, 36, Sprite.TRANS_NONE);

                busiFrames[12] = Image.createImage(busiWalkSheet, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                busiFrames[13] = Image.createImage(busiWalkSheet, 68, 0, 17, 36, Sprite.TRANS_MIRROR);
                busiFrames[14] = Image.createImage(busiWalkSheet, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                busiFrames[15] = Image.createImage(busiWalkSheet, 85, 0, 17, 36, Sprite.TRANS_MIRROR);
                busiWalkSheet = null;

                break;

            case 3:
                caihuayingWalkSheet = ResourceLoader.instance.loadImage("/man/caihuaying.png");
                caihuayingFrames = new Image[16];
                caihuayingFrames[0] = Image.createImage(caihuayingWalkSheet, 0, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[1] = Image.createImage(caihuayingWalkSheet, 16, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[2] = Image.createImage(caihuayingWalkSheet, 0, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[3] = Image.createImage(caihuayingWalkSheet, 32, 0, 16, 37, Sprite.TRANS_NONE);

                caihuayingFrames[4] = Image.createImage(caihuayingWalkSheet, 96, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[5] = Image.createImage(caihuayingWalkSheet, 112, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[6] = Image.createImage(caihuayingWalkSheet, 96, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[7] = Image.createImage(caihuayingWalkSheet, 128, 0, 16, 37, Sprite.TRANS_NONE);

                caihuayingFrames[8] = Image.createImage(caihuayingWalkSheet, 48, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[9] = Image.createImage(caihuayingWalkSheet, 64, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[10] = Image.createImage(caihuayingWalkSheet, 48, 0, 16, 37, Sprite.TRANS_NONE);
                caihuayingFrames[11] = Image.createImage(caihuayingWalkSheet, 80, 0, 16, 37, Sprite.TRANS_NONE);

                caihuayingFrames[12] = Image.createImage(caihuayingWalkSheet, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                caihuayingFrames[13] = Image.createImage(caihuayingWalkSheet, 64, 0, 16, 37, Sprite.TRANS_MIRROR);
                caihuayingFrames[14] = Image.createImage(caihuayingWalkSheet, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                caihuayingFrames[15] = Image.createImage(caihuayingWalkSheet, 80, 0, 16, 37, Sprite.TRANS_MIRROR);
                caihuayingWalkSheet = null;

                break;

            case 4:
                huangdadanWalkSheet = ResourceLoader.instance.loadImage("/man/huangdadan.png");
                huangdadanFrames = new Image[16];
                huangdadanFrames[0] = Image.createImage(huangdadanWalkSheet, 0, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[1] = Image.createImage(huangdadanWalkSheet, 19, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[2] = Image.createImage(huangdadanWalkSheet, 0, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[3] = Image.createImage(huangdadanWalkSheet, 38, 0, 19, 37, Sprite.TRANS_NONE);

                huangdadanFrames[4] = Image.createImage(huangdadanWalkSheet, 114, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[5] = Image.createImage(huangdadanWalkSheet, 133, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[6] = Image.createImage(huangdadanWalkSheet, 114, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[7] = Image.createImage(huangdadanWalkSheet, 152, 0, 19, 37, Sprite.TRANS_NONE);

                huangdadanFrames[8] = Image.createImage(huangdadanWalkSheet, 57, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[9] = Image.createImage(huangdadanWalkSheet, 76, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[10] = Image.createImage(huangdadanWalkSheet, 57, 0, 19, 37, Sprite.TRANS_NONE);
                huangdadanFrames[11] = Image.createImage(huangdadanWalkSheet, 95, 0, 19, 37, Sprite.TRANS_NONE);

                huangdadanFrames[12] = Image.createImage(huangdadanWalkSheet, 57, 0, 19, 37, Sprite.TRANS_MIRROR);
                huangdadanFrames[13] = Image.createImage(huangdadanWalkSheet, 76, 0, 19, 37, Sprite.TRANS_MIRROR);
                huangdadanFrames[14] = Image.createImage(huangdadanWalkSheet, 57, 0, 19, 37, Sprite.TRANS_MIRROR);
                huangdadanFrames[15] = Image.createImage(huangdadanWalkSheet, 95, 0, 19, 37, Sprite.TRANS_MIRROR);
                huangdadanWalkSheet = null;

                break;

            case 5:
                jiankeWalkSheet = ResourceLoader.instance.loadImage("/man/jianke.png");
                jiankeFrames = new Image[16];
                jiankeFrames[0] = Image.createImage(jiankeWalkSheet, 0, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[1] = Image.createImage(jiankeWalkSheet, 17, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[2] = Image.createImage(jiankeWalkSheet, 0, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[3] = Image.createImage(jiankeWalkSheet, 34, 0, 17, 38, Sprite.TRANS_NONE);

                jiankeFrames[4] = Image.createImage(jiankeWalkSheet, 102, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[5] = Image.createImage(jiankeWalkSheet, 119, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[6] = Image.createImage(jiankeWalkSheet, 102, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[7] = Image.createImage(jiankeWalkSheet, 136, 0, 17, 38, Sprite.TRANS_NONE);

                jiankeFrames[8] = Image.createImage(jiankeWalkSheet, 51, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[9] = Image.createImage(jiankeWalkSheet, 68, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[10] = Image.createImage(jiankeWalkSheet, 51, 0, 17, 38, Sprite.TRANS_NONE);
                jiankeFrames[11] = Image.createImage(jiankeWalkSheet, 85, 0, 17, 38, Sprite.TRANS_NONE);

                jiankeFrames[12] = Image.createImage(jiankeWalkSheet, 51, 0, 17, 38, Sprite.TRANS_MIRROR);
                jiankeFrames[13] = Image.createImage(jiankeWalkSheet, 68, 0, 17, 38, Sprite.TRANS_MIRROR);
                jiankeFrames[14] = Image.createImage(jiankeWalkSheet, 51, 0, 17, 38, Sprite.TRANS_MIRROR);
                jiankeFrames[15] = Image.createImage(jiankeWalkSheet, 85, 0, 17, 38, Sprite.TRANS_MIRROR);
                jiankeWalkSheet = null;

                break;

            case 6:
                laolaoWalkSheet = ResourceLoader.instance.loadImage("/man/laolao.png");
                laolaoFrames = new Image[16];
                laolaoFrames[0] = Image.createImage(laolaoWalkSheet, 0, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[1] = Image.createImage(laolaoWalkSheet, 17, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[2] = Image.createImage(laolaoWalkSheet, 0, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[3] = Image.createImage(laolaoWalkSheet, 34, 0, 17, 35, Sprite.TRANS_NONE);

                laolaoFrames[4] = Image.createImage(laolaoWalkSheet, 102, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[5] = Image.createImage(laolaoWalkSheet, 119, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[6] = Image.createImage(laolaoWalkSheet, 102, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[7] = Image.createImage(laolaoWalkSheet, 136, 0, 17, 35, Sprite.TRANS_NONE);

                laolaoFrames[8] = Image.createImage(laolaoWalkSheet, 51, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[9] = Image.createImage(laolaoWalkSheet, 68, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[10] = Image.createImage(laolaoWalkSheet, 51, 0, 17, 35, Sprite.TRANS_NONE);
                laolaoFrames[11] = Image.createImage(laolaoWalkSheet, 85, 0, 17, 35, Sprite.TRANS_NONE);

                laolaoFrames[12] = Image.createImage(laolaoWalkSheet, 51, 0, 17, 35, Sprite.TRANS_MIRROR);
                laolaoFrames[13] = Image.createImage(laolaoWalkSheet, 68, 0, 17, 35, Sprite.TRANS_MIRROR);
                laolaoFrames[14] = Image.createImage(laolaoWalkSheet, 51, 0, 17, 35, Sprite.TRANS_MIRROR);
                laolaoFrames[15] = Image.createImage(laolaoWalkSheet, 85, 0, 17, 35, Sprite.TRANS_MIRROR);
                laolaoWalkSheet = null;

                break;

            case 7:
                yingyutingWalkSheet = ResourceLoader.instance.loadImage("/man/yingyuting.png");
                yingyutingFrames = new Image[16];
                yingyutingFrames[0] = Image.createImage(yingyutingWalkSheet, 0, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[1] = Image.createImage(yingyutingWalkSheet, 19, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[2] = Image.createImage(yingyutingWalkSheet, 0, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[3] = Image.createImage(yingyutingWalkSheet, 38, 0, 19, 35, Sprite.TRANS_NONE);

                yingyutingFrames[4] = Image.createImage(yingyutingWalkSheet, 114, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[5] = Image.createImage(yingyutingWalkSheet, 133, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[6] = Image.createImage(yingyutingWalkSheet, 114, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[7] = Image.createImage(yingyutingWalkSheet, 152, 0, 19, 35, Sprite.TRANS_NONE);

                yingyutingFrames[8] = Image.createImage(yingyutingWalkSheet, 57, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[9] = Image.createImage(yingyutingWalkSheet, 76, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[10] = Image.createImage(yingyutingWalkSheet, 57, 0, 19, 35, Sprite.TRANS_NONE);
                yingyutingFrames[11] = Image.createImage(yingyutingWalkSheet, 95, 0, 19, 35, Sprite.TRANS_NONE);

                yingyutingFrames[12] = Image.createImage(yingyutingWalkSheet, 57, 0, 19, 35, Sprite.TRANS_MIRROR);
                yingyutingFrames[13] = Image.createImage(yingyutingWalkSheet, 76, 0, 19, 35, Sprite.TRANS_MIRROR);
                yingyutingFrames[14] = Image.createImage(yingyutingWalkSheet, 57, 0, 19, 35, Sprite.TRANS_MIRROR);
                yingyutingFrames[15] = Image.createImage(yingyutingWalkSheet, 95, 0, 19, 35, Sprite.TRANS_MIRROR);
                yingyutingWalkSheet = null;

                break;
            // Sheet 8 loads nothing, and no frame array is changed.
            case 8:
                break;
            case 10:
            case 11:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 13:
            case 29:
            case 26:
                // These ids load one uncut sheet. A load failure is only printed, so npcSheet
                // keeps whatever it held before.
                try
                {
                    npcSheet = ResourceLoader.instance.loadImage("/man/npc.png");
                }
                catch (Exception e)
                {
                    System.out.println("img_npc");
                }
                break;

            case 27:
                bukuaiWalkSheet = ResourceLoader.instance.loadImage("/man/bukuai.png");
                bukuaiFrames = new Image[16];
                bukuaiFrames[0] = Image.createImage(bukuaiWalkSheet, 0, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[1] = Image.createImage(bukuaiWalkSheet, 18, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[2] = Image.createImage(bukuaiWalkSheet, 0, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[3] = Image.createImage(bukuaiWalkSheet, 36, 0, 18, 37, Sprite.TRANS_NONE);

                bukuaiFrames[4] = Image.createImage(bukuaiWalkSheet, 108, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[5] = Image.createImage(bukuaiWalkSheet, 126, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[6] = Image.createImage(bukuaiWalkSheet, 108, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[7] = Image.createImage(bukuaiWalkSheet, 144, 0, 18, 37, Sprite.TRANS_NONE);

                bukuaiFrames[8] = Image.createImage(bukuaiWalkSheet, 54, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[9] = Image.createImage(bukuaiWalkSheet, 72, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[10] = Image.createImage(bukuaiWalkSheet, 54, 0, 18, 37, Sprite.TRANS_NONE);
                bukuaiFrames[11] = Image.createImage(bukuaiWalkSheet, 90, 0, 18, 37, Sprite.TRANS_NONE);

                bukuaiFrames[12] = Image.createImage(bukuaiWalkSheet, 54, 0, 18, 37, Sprite.TRANS_MIRROR);
                bukuaiFrames[13] = Image.createImage(bukuaiWalkSheet, 72, 0, 18, 37, Sprite.TRANS_MIRROR);
                bukuaiFrames[14] = Image.createImage(bukuaiWalkSheet, 54, 0, 18, 37, Sprite.TRANS_MIRROR);
                bukuaiFrames[15] = Image.createImage(bukuaiWalkSheet, 90, 0, 18, 37, Sprite.TRANS_MIRROR);

                bukuaiWalkSheet = null;

                break;

            case 28:
                try
                {
                    shanzeiSheet = ResourceLoader.instance.loadImage("/man/shanzei.png");
                }
                catch (Exception e)
                {
                    System.out.println("shanzei");
                }

                break;
            default:
                // Every y value not listed above lands here, including 9, 12, 14-19 and negatives.
                yueshandiziWalkSheet = ResourceLoader.instance.loadImage("/man/yueshandizi.png");
                yueshandiziFrames = null;
                // Dropping the old array first lets it be collected before the new one is
                // allocated.
                yueshandiziFrames = new Image[16];
                yueshandiziFrames[0] = Image.createImage(yueshandiziWalkSheet, 0, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[1] = Image.createImage(yueshandiziWalkSheet, 16, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[2] = Image.createImage(yueshandiziWalkSheet, 0, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[3] = Image.createImage(yueshandiziWalkSheet, 32, 0, 16, 37, Sprite.TRANS_NONE);

                yueshandiziFrames[4] = Image.createImage(yueshandiziWalkSheet, 96, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[5] = Image.createImage(yueshandiziWalkSheet, 112, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[6] = Image.createImage(yueshandiziWalkSheet, 96, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[7] = Image.createImage(yueshandiziWalkSheet, 128, 0, 16, 37, Sprite.TRANS_NONE);

                yueshandiziFrames[8] = Image.createImage(yueshandiziWalkSheet, 48, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[9] = Image.createImage(yueshandiziWalkSheet, 64, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[10] = Image.createImage(yueshandiziWalkSheet, 48, 0, 16, 37, Sprite.TRANS_NONE);
                yueshandiziFrames[11] = Image.createImage(yueshandiziWalkSheet, 80, 0, 16, 37, Sprite.TRANS_NONE);

                yueshandiziFrames[12] = Image.createImage(yueshandiziWalkSheet, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                yueshandiziFrames[13] = Image.createImage(yueshandiziWalkSheet, 64, 0, 16, 37, Sprite.TRANS_MIRROR);
                yueshandiziFrames[14] = Image.createImage(yueshandiziWalkSheet, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                yueshandiziFrames[15] = Image.createImage(yueshandiziWalkSheet, 80, 0, 16, 37, Sprite.TRANS_MIRROR);

                yueshandiziWalkSheet = null;

                break;
        }
    }

    /**
     * Drops the frame arrays and the two uncut sheets; bukuaiFrames and emoteStrip keep their
     * contents.
     */
    private void releaseActorImages()
    {
        npcSheet = null;

        hedaxiaFrames = null;
        busanFrames = null;
        busiFrames = null;
        caihuayingFrames = null;
        huangdadanFrames = null;

        jiankeFrames = null;
        laolaoFrames = null;
        yingyutingFrames = null;
        yueshandiziFrames = null;
        shanzeiSheet = null;
    }

    /**
     * Ends the current dialog line and moves to the next one at its first page.
     */
    private void nextTurn()
    {
        advanced = true;
        dialogIndex++;
        dialogPage = 0;
    }

    /**
     * Shows floor((lastLineCount - 1) / 2) more two-row pages of the current line before advancing.
     * Example: 5 or 6 give 2 extra passes, 7 gives 3. When lastLineCount is 2 or less, the line
     * advances on the first call.
     */
    private void advanceRepeat()
    {
        if (dialogPage < ((lastLineCount % 2 == 0) ? (lastLineCount - 1) : lastLineCount) / 2 && lastLineCount > 2)
        {
            dialogPage++;
        }
        else
        {
            dialogPage = 0;
            dialogIndex++;
        }
    }

    // Maps an actor kind and an action code to the animation index to play.
    public static int lookupIndex(int actorKind, int action) {
        // Unlisted actor kinds, such as 14, and unlisted actions fall through and return 0. Action
        // 52 is listed for every kind, while 53 and 54 are listed only for kind 15.
        int sequence = 0;

        // The label lets each inner case leave both switches at once. Kind 15 uses plain breaks,
        // which reach the outer break and end the same way.
        done:
        switch (actorKind) {
            case 1:
                switch (action) {
                    case 3:
                        sequence = 0;

                        break done;

                    case 9:
                        sequence = 2;

                        break done;

                    case 1:
                        sequence = 1;

                        break done;

                    case 6:
                        sequence = 3;

                        break done;

                    case 8:
                        sequence = 4;

                        break done;

                    case 7:
                        sequence = 5;

                        break done;

                    case 2:
                        sequence = 6;

                        break done;

                    case 11:
                        sequence = 7;

                        break done;

                    case 5:
                        sequence = 8;

                        break done;

                    case 4:
                        sequence = 9;

                        break done;

                    case 52:
                        sequence = 10;

                        break done;
                }

                break;

            case 2:
                switch (action) {
                    case 3:
                        sequence = 0;

                        break done;

                    case 9:
                        sequence = 2;

                        break done;

                    case 1:
                        sequence = 1;

                        break done;

                    case 7:
                        sequence = 3;

                        break done;

                    case 2:
                        sequence = 4;

                        break done;

                    case 5:
                        sequence = 5;

                        break done;

                    case 4:
                        sequence = 6;

                        break done;

                    case 6:
                        sequence = 9;

                        break done;

                    case 8:
                        sequence = 8;

                        break done;

                    case 12:
                        sequence = 7;

                        break done;

                    case 52:
                        sequence = 10;

                        break done;
                }

                break;

            case 3:
                switch (action) {
                    case 3:
                        sequence = 7;

                        break done;

                    case 7:
                        sequence = 2;

                        break done;

                    case 2:
                        sequence = 4;

                        break done;

                    case 1:
                        sequence = 0;

                        break done;

                    case 9:
                        sequence = 1;

                        break done;

                    case 13:
                        sequence = 3;

                        break done;

                    case 8:
                        sequence = 9;

                        break done;

                    case 6:
                        sequence = 8;

                        break done;

                    case 4:
                        sequence = 6;

                        break done;

                    case 5:
                        sequence = 5;

                        break done;

                    case 52:
                        sequence = 10;

                        break done;
                }

                break;

            case 4:
                switch (action) {
                    case 1:
                        sequence = 1;

                        break done;

                    case 2:
                        sequence = 4;

                        break done;

                    case 3:
                        sequence = 0;

                        break done;

                    case 6:
                        sequence = 9;

                        break done;

                    case 9:
                        sequence = 2;

                        break done;

                    case 39:
                        sequence = 6;

                        break done;

                    case 7:
                        sequence = 3;

                        break done;

                    case 4:
                        sequence = 8;

                        break done;

                    case 8:
                        sequence = 10;

                        break done;

                    case 5:
                        sequence = 7;

                        break done;

                    case 14:
                        sequence = 5;

                        break done;

                    case 52:
                        sequence = 11;

                        break done;
                }

                break;

            case 5:
                switch (action) {
                    case 9:
                        sequence = 4;

                        break done;

                    case 4:
                        sequence = 8;

                        break done;

                    case 3:
                        sequence = 0;

                        break done;

                    case 6:
                        sequence = 9;

                        break done;

                    case 5:
                        sequence = 7;

                        break done;

                    case 8:
                        sequence = 10;

                        break done;

                    case 7:
                        sequence = 5;

                        break done;

                    case 2:
                        sequence = 6;

                        break done;

                    case 15:
                        sequence = 2;

                        break done;

                    case 40:
                        sequence = 1;

                        break done;

                    case 1:
                        sequence = 3;

                        break done;

                    case 52:
                        sequence = 11;

                        break done;
                }

                break;

            case 6:
                switch (action) {
                    case 2:
                        sequence = 1;

                        break done;

                    case 8:
                        sequence = 0;

                        break done;

                    case 4:
                        sequence = 1;

                        break done;

                    case 1:
                        sequence = 3;

                        break done;

                    case 3:
                        sequence = 1;

                        break done;

                    case 9:
                        sequence = 0;

                        break done;

                    case 6:
                        sequence = 0;

                        break done;

                    case 5:
                        sequence = 1;

                        break done;

                    case 7:
                        sequence = 0;

                        break done;

                    case 52:
                        sequence = 4;

                        break done;

                    case 16:
                        sequence = 2;

                        break done;
                }

                break;

            case 7:
                switch (action) {
                    case 2:
                        sequence = 1;

                        break done;

                    case 8:
                        sequence = 0;

                        break done;

                    case 4:
                        sequence = 1;

                        break done;

                    case 6:
                        sequence = 0;

                        break done;

                    case 5:
                        sequence = 1;

                        break done;

                    case 1:
                        sequence = 2;

                        break done;

                    case 9:
                        sequence = 0;

                        break done;

                    case 3:
                        sequence = 1;

                        break done;

                    case 7:
                        sequence = 0;

                        break done;

                    case 17:
                        sequence = 3;

                        break done;

                    case 52:
                        sequence = 4;

                        break done;
                }
                break;

            case 8:
                switch (action) {
                    case 3:
                        sequence = 3;

                        break done;

                    case 9:
                        sequence = 0;

                        break done;

                    case 2:
                        sequence = 3;

                        break done;

                    case 7:
                        sequence = 0;

                        break done;

                    case 8:
                        sequence = 0;

                        break done;

                    case 4:
                        sequence = 3;

                        break done;

                    case 1:
                        sequence = 1;

                        break done;

                    case 5:
                        sequence = 3;

                        break done;

                    case 6:
                        sequence = 0;

                        break done;

                    case 18:
                        sequence = 2;

                        break done;

                    case 52:
                        sequence = 4;

                        break done;
                }
                break;

            case 9:
                switch (action) {
                    case 3:
                        sequence = 2;

                        break done;

                    case 9:
                        sequence = 0;

                        break done;

                    case 2:
                        sequence = 2;

                        break done;

                    case 7:
                        sequence = 0;

                        break done;

                    case 8:
                        sequence = 0;

                        break done;

                    case 4:
                        sequence = 2;

                        break done;

                    case 1:
                        sequence = 1;

                        break done;

                    case 5:
                        sequence = 2;

                        break done;

                    case 6:
                        sequence = 0;

                        break done;

                    case 19:
                        sequence = 3;

                        break done;

                    case 52:
                        sequence = 4;

                        break done;
                }
                break;

            case 10:
                switch (action) {
                    case 3:
                        sequence = 2;

                        break done;

                    case 9:
                        sequence = 0;

                        break done;

                    case 2:
                        sequence = 2;

                        break done;

                    case 7:
                        sequence = 0;

                        break done;

                    case 8:
                        sequence = 0;

                        break done;

                    case 4:
                        sequence = 2;

                        break done;

                    case 1:
                        sequence = 1;

                        break done;

                    case 5:
                        sequence = 2;

                        break done;

                    case 6:
                        sequence = 0;

                        break done;

                    case 20:
                        sequence = 3;

                        break done;

                    case 52:
                        sequence = 4;

                        break done;
                }
                break;

            case 11:
                switch (action) {
                    case 3:
                        sequence = 1;

                        break done;

                    case 7:
                        sequence = 6;

                        break done;

                    case 5:
                        sequence = 11;

                        break done;

                    case 6:
                        sequence = 4;

                        break done;

                    case 1:
                        sequence = 3;

                        break done;

                    case 8:
                        sequence = 5;

                        break done;

                    case 9:
                        sequence = 10;

                        break done;

                    case 2:
                        sequence = 7;

                        break done;

                    case 4:
                        sequence = 17;

                        break done;

                    case 26:
                        sequence = 8;

                        break done;

                    case 43:
                        sequence = 9;

                        break done;

                    case 44:
                        sequence = 14;

                        break done;

                    case 21:
                        sequence = 18;

                        break done;

                    case 22:
                        sequence = 19;

                        break done;

                    case 24:
                        sequence = 15;

                        break done;

                    case 23:
                        sequence = 20;

                        break done;

                    case 10:
                        sequence = 0;

                        break done;

                    case 42:
                        sequence = 12;

                        break done;

                    case 27:
                        sequence = 13;

                        break done;

                    case 52:
                        sequence = 21;

                        break done;

                    case 25:
                        sequence = 2;

                        break done;

                    case 41:
                        sequence = 16;

                        break done;
                }
                break;

            case 12:
                switch (action) {
                    case 1:
                        sequence = 0;

                        break done;

                    case 2:
                        sequence = 15;

                        break done;

                    case 3:
                        sequence = 14;

                        break done;

                    case 4:
                        sequence = 13;

                        break done;

                    case 5:
                        sequence = 16;

                        break done;

                    case 6:
                        sequence = 2;

                        break done;

                    case 7:
                        sequence = 2;

                        break done;

                    case 8:
                        sequence = 2;

                        break done;

                    case 9:
                        sequence = 2;

                        break done;

                    case 33:
                        sequence = 3;

                        break done;

                    case 28:
                        sequence = 7;

                        break done;

                    case 32:
                        sequence = 9;

                        break done;

                    case 31:
                        sequence = 5;

                        break done;

                    case 10:
                        sequence = 8;

                        break done;

                    case 45:
                        sequence = 4;

                        break done;

                    case 47:
                        sequence = 10;

                        break done;

                    case 48:
                        sequence = 4;

                        break done;

                    case 46:
                        sequence = 6;

                        break done;

                    case 30:
                        sequence = 12;

                        break done;

                    case 29:
                        sequence = 11;

                        break done;

                    case 52:
                        sequence = 17;

                        break done;
                }
                break;

            case 13:
                switch (action) {
                    case 1:
                        sequence = 0;

                        break done;

                    case 2:
                        sequence = 9;

                        break done;

                    case 3:
                        sequence = 11;

                        break done;

                    case 4:
                        sequence = 16;

                        break done;

                    case 5:
                        sequence = 15;

                        break done;

                    case 6:
                        sequence = 4;

                        break done;

                    case 7:
                        sequence = 3;

                        break done;

                    case 8:
                        sequence = 2;

                        break done;

                    case 9:
                        sequence = 1;

                        break done;

                    case 10:
                        sequence = 12;

                        break done;

                    case 49:
                        sequence = 6;

                        break done;

                    case 50:
                        sequence = 8;

                        break done;

                    case 51:
                        sequence = 14;

                        break done;

                    case 35:
                        sequence = 7;

                        break done;

                    case 38:
                        sequence = 10;

                        break done;

                    case 36:
                        sequence = 13;

                        break done;

                    case 34:
                        sequence = 5;

                        break done;

                    case 37:
                        sequence = 17;

                        break done;

                    case 52:
                        sequence = 18;

                        break done;
                }
                break;

            case 15:
                switch (action) {
                    default:
                        break;

                    case 1:
                        sequence = 2;

                        break;

                    case 2:
                        sequence = 7;

                        break;

                    case 3:
                        sequence = 5;

                        break;

                    case 4:
                        sequence = 6;

                        break;

                    case 5:
                        sequence = 8;

                        break;

                    case 6:
                        sequence = 4;

                        break;

                    case 7:
                        sequence = 4;

                        break;

                    case 8:
                        sequence = 4;

                        break;

                    case 9:
                        sequence = 3;

                        break;

                    case 52:
                        sequence = 9;

                        break;

                    case 53:
                        sequence = 0;

                        break;

                    case 54:
                        sequence = 1;
                        break;
                }
                break;
        }
        return sequence;
    }

    /**
     * This picks a value from 0 to 3. If it matches attackType, action 6 to 9 plays. Anything else
     * plays action 52, sets hitTimer to 1, moves to hitKind 2 and places the label.
     */
    private void chooseAttack() {
        guardChoice = nextRandom() % 4;
        if (attackType == guardChoice) {
            enemySprites[activeEnemy].configure(-1, lookupIndex(enemies[activeEnemy].x, guardChoice + 6));
        } else {
            enemySprites[activeEnemy].configure(-1, lookupIndex(enemies[activeEnemy].x, 52));
            hitTimer = 1;
            hitKind = 2;
            // The label sits 20 left of and 50 above the enemy's bounds pair. activeEnemy 1 reads
            // (50, 212) and gives (30, 162).
            labelX = enemySlotXY[activeEnemy + activeEnemy] - 20;
            labelY = enemySlotXY[activeEnemy + activeEnemy + 1] - 50;
        }
    }

    private void chooseSkill() {
        // Every kind other than 15 forces enemyAttackMode to 1 and so always takes case 1. Kind 15
        // keeps the enemyAttackMode it already had, and a value other than 1 or 2 does nothing.
        if (enemies[activeEnemy].x != 15) {
            enemyAttackMode = 1;
        }
        switch (enemyAttackMode) {
            case 2:
                if (enemies[activeEnemy].x != 15) {
                    attackType = nextRandom() % 4;
                    // partySize must be above zero, or the modulo throws ArithmeticException. The
                    // search below wraps from partySize - 1 back to 0 and only stops on a hero
                    // whose column 0 is non-zero, so at least one such hero must exist.
                    attackedHero = nextRandom() % partySize;
                    // skip heroes with no hit points left
                    while (heroStats[attackedHero][0] == 0) {
                        if (++attackedHero > partySize - 1) {
                            attackedHero = 0;
                        }
                    }
                    enemySprites[activeEnemy].x = heroSlotXY[attackedHero + attackedHero];
                    enemySprites[activeEnemy].y = heroSlotXY[attackedHero + attackedHero + 1];
                    enemySprites[activeEnemy].configure(-1, lookupIndex(enemies[activeEnemy].x, enemies[activeEnemy].x + 10));
                } else {
                    // Kind 15 with enemyAttackMode 2 switches to hitKind 7 and plays action 53,
                    // which maps to frame 0 for that kind.
                    hitKind = 7;
                    enemySprites[activeEnemy].configure(-1, lookupIndex(enemies[activeEnemy].x, 53));
                }
                // Defense in the damage comes from the hero at activeRow. attackedHero only places
                // the sprite.
                computeSkillDamage(activeEnemy, 2);
                break;

            case 1:
                attackType = nextRandom() % 4;
                // This has the same preconditions as the target search in case 2. partySize must
                // be positive, and at least one of the first partySize heroes must have a
                // non-zero column 0, or the loop never ends.
                attackedHero = nextRandom() % partySize;
                while (heroStats[attackedHero][0] == 0) {
                    if (++attackedHero > partySize - 1) {
                        attackedHero = 0;
                    }
                }
                // The sprite moves to the chosen hero's x, y pair, read at attackedHero * 2.
                // heroSlotXY holds three pairs, so partySize must not exceed 3. attackedHero 1
                // gives (195, 218).
                enemySprites[activeEnemy].x = heroSlotXY[attackedHero + attackedHero];
                enemySprites[activeEnemy].y = heroSlotXY[attackedHero + attackedHero + 1];
                // attackType 0 to 3 becomes action 2 to 5.
                enemySprites[activeEnemy].configure(-1, lookupIndex(enemies[activeEnemy].x, attackType + 2));
                computeSkillDamage(activeEnemy, 1);
                break;

            default:
                break;
        }
    }

    /**
     * At stage 1, items only set flags or are refused. Any other stage applies the item at
     * itemCursor to heroStats, using targetIndex for single-hero items. A refusal sets
     * messageTimer to 1 and leaves the item in place. A used item is removed and itemCursor is
     * reset to 0.
     */
    private void useItem(int stage) {
        if (stage == 1) {
            if (inventorySlots[itemCursor].itemId >= 17 && inventorySlots[itemCursor].itemId <= 40) {
                messageType = 1;
                messageTimer = 1;
                return;
            }
            // While inBattle is set, kinds 10, 11, 13, 14 and 16 are refused and nothing is
            // removed.
            if (inBattle) {
                if (inventorySlots[itemCursor].itemId == 10 || inventorySlots[itemCursor].itemId == 11 || inventorySlots[itemCursor].itemId == 13 || inventorySlots[itemCursor].itemId == 14 || inventorySlots[itemCursor].itemId == 16) {
                    messageType = 1;
                    messageTimer = 1;
                }
            } else {
                if (inventorySlots[itemCursor].itemId == 5 || inventorySlots[itemCursor].itemId == 6 || inventorySlots[itemCursor].itemId == 7 || inventorySlots[itemCursor].itemId == 12) {
                    messageType = 1;
                    messageTimer = 1;
                } else if (inventorySlots[itemCursor].itemId == 11) {
                    // Kind 11 does nothing here except get removed and set the longer messageTimer
                    // of 20.
                    removeOne(11);
                    messageTimer = 20;
                    itemCursor = 0;
                } else if (inventorySlots[itemCursor].itemId == 13) {
                    rewardBoosts[0] = 2;
                    removeOne(13);
                    itemCursor = 0;
                    targetIndex = 0;
                    messageTimer = 20;
                    itemCursor = 0;
                } else if (inventorySlots[itemCursor].itemId == 14) {
                    rewardBoosts[1] = 2;
                    removeOne(14);
                    itemCursor = 0;
                    targetIndex = 0;
                    messageTimer = 20;
                    itemCursor = 0;
                }
            }
        } else {
            int hero;
            // Kinds not listed, such as 11, 13, 14 and 17 and above, fall through with nothing
            // applied and nothing removed.
            switch (inventorySlots[itemCursor].itemId) {
                case 0:
                    // Single-hero restore items (kinds 0 to 4) refuse a hero whose column 0 is 0,
                    // using messageType 2.
                    if (heroStats[targetIndex][0] == 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    heroStats[targetIndex][0] += 200;
                    // Column 10 caps column 0. A hero at 900 with a cap of 1000 stores 1000, not
                    // 1100.
                    if (heroStats[targetIndex][0] > heroStats[targetIndex][10]) {
                        heroStats[targetIndex][0] = heroStats[targetIndex][10];
                    }

                    removeOne(0);
                    itemCursor = 0;
                    break;

                case 1:
                    if (heroStats[targetIndex][0] == 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    heroStats[targetIndex][0] += 700;
                    if (heroStats[targetIndex][0] > heroStats[targetIndex][10]) {
                        heroStats[targetIndex][0] = heroStats[targetIndex][10];
                    }

                    removeOne(1);
                    itemCursor = 0;
                    break;

                case 2:
                    if (heroStats[targetIndex][0] == 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    heroStats[targetIndex][0] = heroStats[targetIndex][10];

                    removeOne(2);
                    itemCursor = 0;
                    break;

                case 3:
                    if (heroStats[targetIndex][0] == 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    // Column 11 caps column 1, the same way column 10 caps column 0.
                    heroStats[targetIndex][1] += 100;
                    if (heroStats[targetIndex][1] > heroStats[targetIndex][11]) {
                        heroStats[targetIndex][1] = heroStats[targetIndex][11];
                    }

                    removeOne(3);
                    itemCursor = 0;
                    break;

                case 4:
                    if (heroStats[targetIndex][0] == 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    heroStats[targetIndex][1] += 500;
                    if (heroStats[targetIndex][1] > heroStats[targetIndex][11]) {
                        heroStats[targetIndex][1] = heroStats[targetIndex][11];
                    }

                    removeOne(4);
                    itemCursor = 0;
                    break;

                case 5:
                    {
                        // Party-wide items skip the zero check, so a hero at 0 in column 0 is
                        // raised as well. targetIndex is reset to 0 afterward.
                        for (hero = 0; hero < partySize; ++hero) {
                            heroStats[hero][0] += 500;
                            if (heroStats[hero][0] > heroStats[hero][10]) {
                                heroStats[hero][0] = heroStats[hero][10];
                            }
                        }
                        removeOne(5);
                        itemCursor = 0;
                        targetIndex = 0;
                        break;
                    }

                case 6:
                    {
                        for (hero = 0; hero < partySize; ++hero) {
                            heroStats[hero][1] += 200;
                            if (heroStats[hero][1] > heroStats[hero][11]) {
                                heroStats[hero][1] = heroStats[hero][11];
                            }
                        }
                        removeOne(6);
                        itemCursor = 0;
                        targetIndex = 0;
                        break;
                    }

                case 7:
                    {
                        for (hero = 0; hero < partySize; ++hero) {
                            heroStats[hero][0] += 800;
                            heroStats[hero][1] += 700;

                            if (heroStats[hero][0] > heroStats[hero][10]) {
                                heroStats[hero][0] = heroStats[hero][10];
                            }
                            if (heroStats[hero][1] > heroStats[hero][11]) {
                                heroStats[hero][1] = heroStats[hero][11];
                            }

                        }
                        removeOne(7);
                        itemCursor = 0;
                        targetIndex = 0;
                        break;
                    }

                case 8:
                    // Kind 8 works the other way round. It is refused unless column 0 is 0, and
                    // then sets it to exactly 1.
                    if (heroStats[targetIndex][0] != 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }

                    heroStats[targetIndex][0] = 1;

                    removeOne(8);
                    itemCursor = 0;
                    if (inBattle) {
                        heroSprites[targetIndex].configure(0, lookupIndex(targetIndex + 11, 1));
                    }
                    break;

                case 9:
                    if (heroStats[targetIndex][0] == 0) {
                        // Kind 9 accepts only a hero at 0 and restores column 0 to its cap.
                        heroStats[targetIndex][0] = heroStats[targetIndex][10];

                        removeOne(9);
                        itemCursor = 0;

                        if (inBattle) {
                            // targetIndex + 11 selects actor kinds 11 to 13. With action 1 these
                            // map to frames 3, 0 and 0.
                            heroSprites[targetIndex].configure(0, lookupIndex(targetIndex + 11, 1));
                        }
                    } else {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    break;

                case 10:
                    // Column 17 is added to column 4 in attack damage and to column 2 in defense
                    // against enemy hits. A value of 10 adds 30 to the attack before any mode 1
                    // cut, and takes 20 off an enemy's base before the 1.5 factor.
                    heroStats[targetIndex][17] = 10;
                    removeOne(10);
                    itemCursor = 0;
                    break;

                case 15:
                    {
                        for (hero = 0; hero < partySize; ++hero) {
                            // Full restore for every hero, including those at 0, so the hero
                            // sprites are reset below when inBattle is set.
                            heroStats[hero][0] = heroStats[hero][10];
                            heroStats[hero][1] = heroStats[hero][11];
                        }

                        if (inBattle) {
                            for (hero = 0; hero < partySize; ++hero) {
                                heroSprites[hero].configure(0, lookupIndex(hero + 11, 1));
                            }
                        }

                        removeOne(15);
                        itemCursor = 0;
                        targetIndex = 0;
                        break;
                    }

                case 12:
                    if (heroStats[targetIndex][0] == 0) {
                        // The item is removed even when column 0 is non-zero, and fallenExpFlags is then
                        // left as it was.
                        fallenExpFlags[targetIndex] = 1;
                    }

                    removeOne(12);
                    itemCursor = 0;
                    break;

                case 16:
                    rewardBoosts[2] = 3;
                    removeOne(16);
                    itemCursor = 0;
                    break;
            }
        }
    }

    /**
     * This fills damage[0] to damage[targetCount - 1]. attackType picks the skill column: 15, 14
     * or 13, and none for 3. Mode 1 hits the enemy at activeEnemy and cuts 30 percent. Otherwise
     * each target adds the calculator's value for (skillId, skillLevel) and uses its own defense.
     */
    private void computeAttackDamage(int heroIndex, int mode, int skillId, int skillLevel) {
        int skillBonus = 0;
        int sign = 0;
        int[] rawDamage = new int[3];
        switch (attackType) {
            case 0:
                skillBonus = heroStats[heroIndex][15];
                break;

            case 1:
                skillBonus = heroStats[heroIndex][14];
                break;

            case 2:
                skillBonus = heroStats[heroIndex][13];
                break;

            case 3:
                skillBonus = 0;
                break;
        }

        if (mode == 1) {
            // With column 4 at 40, column 17 at 10, skillBonus 5 and enemy defense 20, this gives
            // 150 + 10 - 40 = 120. The next line cuts 30 percent: 120 - 36 = 84.
            rawDamage[0] = (heroStats[heroIndex][4] + heroStats[heroIndex][17]) * 3 + (skillBonus << 1) - (enemies[activeEnemy].height << 1);
            rawDamage[0] -= rawDamage[0] * 3 / 10;
        } else if (targetCount != 0) {
            for (int target = 0; target < targetCount; ++target) {
                // Once hitKind is above 2, the calculator value goes raw into one slot and the
                // method returns. The random spread, the bonus and the floor of 1 are then never
                // applied.
                if (hitKind > 2) {
                    damage[target] = calculator.getDamage(skillId, skillLevel);
                    return;
                }
                // Slots from enemyCount up to targetCount keep 0. After the spread loop they hold
                // bonus, or 1 if bonus is below 1.
                if (target <= enemyCount - 1) {
                    rawDamage[target] = (heroStats[heroIndex][4] + heroStats[heroIndex][17]) * 3 + (skillBonus << 1) + calculator.getDamage(skillId, skillLevel) - (enemies[target].height << 1);
                }
            }
        } else {
            rawDamage[0] = (heroStats[heroIndex][4] + heroStats[heroIndex][17]) * 3 + (skillBonus << 1) + calculator.getDamage(skillId, skillLevel) - (enemies[activeEnemy].height << 1);
        }

        // vary each hit by 5 to 12 percent up or down
        for (int target = 0; target < targetCount; ++target) {
            if ((sign = nextRandom() % 2) == 0) {
                // The percentage is truncated before bonus is added, and bonus is added in both
                // directions. With 84 and a factor of 8 the result is 84 + 6 + bonus.
                damage[target] = rawDamage[target] + rawDamage[target] * (nextRandom() % 8 + 5) / 100 + damageBoost;
            } else {
                damage[target] = rawDamage[target] - rawDamage[target] * (nextRandom() % 8 + 5) / 100 + damageBoost;
            }
            // The floor keeps every hit at 1 or more, even when defense outweighs the attack.
            if (damage[target] < 1) {
                damage[target] = 1;
            }
        }
    }

    /**
     * Only damage[0] is written. Callers pass activeEnemy, so enemyIndex and activeEnemy name the same
     * enemy. Defense comes from the hero at activeRow. Mode 2 adds the calculator's heal amount to
     * the enemy side.
     */
    private void computeSkillDamage(int enemyIndex, int mode) {
        int sign = 0;
        int power = 0;
        int scaled = 0;
        int base = 0;
        if (mode == 1) {
            //enemy attack
            power = enemies[enemyIndex].moveSpeed;
            // Addition binds tighter than the shift, so the hero side is (column 2 + column 17) *
            // 2 + column 16. With attack 30, power 10 and columns 2, 17 and 16 at 20, 0 and 10,
            // base is 60 + 20 - 50 = 30.
            base = (enemies[enemyIndex].experience << 1) + (power << 1) - ((heroStats[activeRow][2] + heroStats[activeRow][17] << 1) + heroStats[activeRow][16]);
        } else {
            //enemy skill
            power = enemies[enemyIndex].moveSpeed;
            base = (enemies[enemyIndex].experience << 1) + (power << 1) + calculator.getEnemySkillBonus(enemyIndex, enemies[activeEnemy].x) - ((heroStats[activeRow][2] + heroStats[activeRow][17] << 1) + heroStats[activeRow][16]);
        }
        // This raises base by half with integer division truncated toward zero, so 30 becomes 45
        // and 7 becomes 10. A negative base stays negative and is lifted by the floor of 1 below.
        scaled = base + base * 5 / 10;
        if ((sign = nextRandom() % 2) == 0) {
            // With 45 and a factor of 12 this gives 45 + 5 = 50; the branch below would give 45 -
            // 5 = 40.
            damage[0] = scaled + scaled * (nextRandom() % 8 + 5) / 100;
        } else {
            damage[0] = scaled - scaled * (nextRandom() % 8 + 5) / 100;
        }
        // Even when hero defense outweighs the enemy, at least 1 is dealt.
        if (damage[0] < 1) {
            damage[0] = 1;
        }
    }

    /**
	 * The case numbers match the skill types in performAttack. Every case first calls
	 * releaseResources and sets gameState to 25. Cases 0–2 and 16 only mark that a target is
	 * wanted. Cases 7 and 9 pick a hero row. The other cases attack at once.
	 */
	private void startSkill(int skillType) {
		switch (skillType) {
		case 0:
			releaseResources();
			gameState = 25;
			attackType = 1;
			targetSelecting = true;
			break;
		case 1:
			releaseResources();
			gameState = 25;
			targetSelecting = true;
			attackType = 2;
			break;
		case 2:
			releaseResources();
			gameState = 25;
			targetSelecting = true;
			attackType = 1;
			break;
		case 3:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			// performAttack still reads the current tab and cursor, so it must run before
			// attackType is reset. chooseAttack then runs with attackType already at -1.
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 4:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 5:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 6:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 7:
			releaseResources();
			gameState = 25;
			heroTurn = true;
			// Walks down from activeRow and wraps from 0 to 2 until it finds a row whose column 0
			// is nonzero. At least one such row must exist, or this loop does not end.
			while (heroStats[activeRow][0] == 0) {
				activeRow = activeRow - 1;
				if (activeRow < 0)
					activeRow = 2;
			}
			attackType = -1;
			break;
		case 8:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			// The boss-trigger cases set the flag after the attack and do not call chooseAttack.
			hitTimer = 1;

			attackType = -1;
			break;
		case 9:
			releaseResources();
			gameState = 25;
			heroTurn = true;
			while (heroStats[activeRow][0] == 0) {
				activeRow = activeRow - 1;
				if (activeRow < 0)
					activeRow = 2;
			}
			attackType = -1;
			break;
		case 10:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 11:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 12:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			hitTimer = 1;

			attackType = -1;
			break;
		case 13:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 14:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 15:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 16:
			releaseResources();
			gameState = 25;
			targetSelecting = true;
			attackType = 3;
			break;
		case 17:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			hitTimer = 1;

			attackType = -1;
			break;

		
		}
		if (targetSelecting) {
			// pick the first enemy still standing as the default target
			activeEnemy = 0;
			// Checks index 0 first, then wraps to enemyCount-1 and walks down. At least one enemy
			// must have a nonzero alive value, or this loop does not end.
			while (enemies[activeEnemy].y == 0) {
				activeEnemy = activeEnemy - 1;
				if (activeEnemy < 0)
					activeEnemy = enemyCount - 1;
			}
		}

	}

    /**
	 * The skill type comes from the list of the active tab. Types 0–6 charge hero row 0, types
	 * 7–12 row 1 and types 13–17 row 2. The charge is always subtracted from column 1 of that row.
	 * hitKind defaults to 2; item skills replace it with 3 to 6.
	 */
	private void performAttack() {
		hitKind = 2;
		int type = 0;
		switch (activeTab) {
		case 0:
			type = skillSlotsHero0[skillCursor].skillId;
			break;
		case 1:
			type = skillSlotsHero1[skillCursor].skillId;
			break;
		case 2:
			type = skillSlotsHero2[skillCursor].skillId;
			break;
		}
		switch (type) {
		case 0:
			// Single-target skills (types 0–2 and 16) move the sprite onto the band picked in
			// startSkill.
			heroSprites[0].x = enemySlotXY[(activeEnemy) + (activeEnemy)];
			heroSprites[0].y = enemySlotXY[(activeEnemy) + (activeEnemy) + 1];
			heroSprites[0].configure(-1, lookupIndex(11, 21));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 1:
			heroSprites[0].x = enemySlotXY[(activeEnemy) + (activeEnemy)];
			heroSprites[0].y = enemySlotXY[(activeEnemy) + (activeEnemy) + 1];
			heroSprites[0].configure(-1, lookupIndex(11, 22));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 2:
			heroSprites[0].x = enemySlotXY[(activeEnemy) + (activeEnemy)];
			heroSprites[0].y = enemySlotXY[(activeEnemy) + (activeEnemy) + 1];
			heroSprites[0].configure(-1, lookupIndex(11, 23));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 3:
			enemyAreaEffect = new CartoonSprite(0, 0);
			// If the cartoon fails to load, the error is only logged. The highlight sprite stays
			// assigned and the attack still goes ahead.
			try {
				enemyAreaEffect.loadCartoon(11, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(11, 41));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("zhongxingbanyue=").append(err).toString());

			}
			heroSprites[0].configure(-1, lookupIndex(11, 24));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			// Skills that get an enemy highlight set targetCount to 3.
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 4:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(11, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(11, 42));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("feixialuoyan=").append(err).toString());

			}
			heroSprites[0].configure(-1, lookupIndex(11, 25));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 5:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(11, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(11, 43));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("wuyingshenjian=").append(err).toString());

			}
			heroSprites[0].configure(-1, lookupIndex(11, 26));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 6:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(11, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(11, 44));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("yueshanzhenjian=").append(err).toString());

			}
			heroSprites[0].configure(-1, lookupIndex(11, 27));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((skillSlotsHero0[skillCursor]).skillId, (skillSlotsHero0[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero0[skillCursor]).level);
			break;
		case 7:
			heroSkillEffect = new CartoonSprite(0, 0);
			try {
				heroSkillEffect.loadCartoon(12, -1, 0);
				heroSkillEffect.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("qing=").append(err).toString());

			}
			// Hero-side skills set heroEffectScope to 1 (types 7 and 9) or 3 (types 8, 12 and 17).
			heroEffectScope = 1;
			heroSprites[1].configure(-1, lookupIndex(12, 28));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((skillSlotsHero1[skillCursor]).skillId, (skillSlotsHero1[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			hitKind = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero1[skillCursor]).level);
			break;
		case 8:
			heroSkillEffect = new CartoonSprite(0, 0);
			try {
				heroSkillEffect.loadCartoon(12, -1, 0);
				heroSkillEffect.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("ya=").append(err).toString());

			}
			heroEffectScope = 3;
			heroSprites[1].configure(-1, lookupIndex(12, 29));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((skillSlotsHero1[skillCursor]).skillId, (skillSlotsHero1[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			hitKind = 4;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero1[skillCursor]).level);
			break;
		case 9:
			heroSkillEffect = new CartoonSprite(0, 0);
			try {
				heroSkillEffect.loadCartoon(12, -1, 0);
				heroSkillEffect.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("yi=").append(err).toString());

			}
			heroEffectScope = 1;
			heroSprites[1].configure(-1, lookupIndex(12, 30));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((skillSlotsHero1[skillCursor]).skillId, (skillSlotsHero1[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			hitKind = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero1[skillCursor]).level);
			break;
		case 10:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(12, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(12, 46));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("ningjing=").append(err).toString());

			}
			heroSprites[1].configure(-1, lookupIndex(12, 31));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((skillSlotsHero1[skillCursor]).skillId, (skillSlotsHero1[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero1[skillCursor]).level);
			break;
		case 11:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(12, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(12, 47));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("tianlaiyin=").append(err).toString());

			}
			heroSprites[1].configure(-1, lookupIndex(12, 32));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((skillSlotsHero1[skillCursor]).skillId, (skillSlotsHero1[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero1[skillCursor]).level);
			break;
		case 12:
			heroSkillEffect = new CartoonSprite(0, 0);
			try {
				heroSkillEffect.loadCartoon(12, -1, 0);
				heroSkillEffect.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("gaoshanliushuei=").append(err).toString());

			}
			heroEffectScope = 3;
			heroSprites[1].configure(-1, lookupIndex(12, 33));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((skillSlotsHero1[skillCursor]).skillId, (skillSlotsHero1[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			hitKind = 5;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero1[skillCursor]).level);
			break;
		case 13:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(13, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(13, 49));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("fengjuancanyun=").append(err).toString());

			}
			heroSprites[2].configure(-1, lookupIndex(13, 34));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((skillSlotsHero2[skillCursor]).skillId, (skillSlotsHero2[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero2[skillCursor]).level);
			break;
		case 14:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(13, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(13, 50));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("jiliuyongjin=").append(err).toString());

			}
			heroSprites[2].configure(-1, lookupIndex(13, 35));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((skillSlotsHero2[skillCursor]).skillId, (skillSlotsHero2[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero2[skillCursor]).level);
			break;
		case 15:
			enemyAreaEffect = new CartoonSprite(0, 0);
			try {
				enemyAreaEffect.loadCartoon(13, -1, 0);
				enemyAreaEffect.configure(1, lookupIndex(13, 51));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("taishanyading=").append(err).toString());

			}
			heroSprites[2].configure(-1, lookupIndex(13, 36));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((skillSlotsHero2[skillCursor]).skillId, (skillSlotsHero2[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			targetCount = 3;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero2[skillCursor]).level);
			break;
		case 16:
			heroSprites[2].x = enemySlotXY[(activeEnemy) + (activeEnemy)];
			heroSprites[2].y = enemySlotXY[(activeEnemy) + (activeEnemy) + 1];
			heroSprites[2].configure(-1, lookupIndex(13, 37));
			heroStats[2][1] -= calculator.getCost((skillSlotsHero2[skillCursor]).skillId,

					(skillSlotsHero2[skillCursor]).level);
			// For this type the damage is computed before the experience is added; every other
			// type does it the other way round.
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero2[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			break;
		case 17:
			heroSkillEffect = new CartoonSprite(0, 0);
			try {
				heroSkillEffect.loadCartoon(12, -1, 0);
				heroSkillEffect.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("qitunshanhe=").append(err).toString());

			}
			heroEffectScope = 3;
			heroSprites[2].configure(-1, lookupIndex(13, 38));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((skillSlotsHero2[skillCursor]).skillId, (skillSlotsHero2[skillCursor]).level);
			calculator.addExperience(skillCursor, type);
			hitKind = 6;
			computeAttackDamage(activeRow, 2, type, (skillSlotsHero2[skillCursor]).level);
			break;
		}
	}

    /**
	 * Totals the gold value (level, the second stat of the enemy table; hp is 0 by the time of the
	 * reward) of the first enemyCount enemies. The result is 0 when enemyCount is 0.
	 */
	private int sumEnemyGold() {
		int total = 0;
		for (int i = 0; i < enemyCount; i++) {
			total += enemies[i].level;
		}
		return total;
	}

    // adds 30 percent to the given value
	public static int addThirtyPercent(final int base) {
		// Integer division truncates toward zero. Examples: 10 gives 13, 7 gives 9, and -7 gives
		// -9.
		return (base + base * 3 / 10);
	}

    // experience from all enemies, scaled by alert level and level difference
	private int calcExp(final int level) {
		int share = 0;
		int exp = 0;

		for (int i = 0; i < enemyCount; i++) {
			exp += enemies[i].direction;
		}

		switch (partySize) {
		case 1:
			share = exp;
			break;
		case 2:
			share = exp * 60 / 100;
			break;
		case 3:
			share = exp * 40 / 100;
			break;
		}
		if (level > enemyLevel) {
			final int diff = level - enemyLevel;
			share += 2 * (share * diff) / 100;
		}
		return share * 2;
	}

    /**
	 * The table is split into bands by enemyLevel. Up to 10 uses indexes 0–2, up to 20 uses 3–7,
	 * up to 30 uses 8–11, and higher levels use 12–14. The modulus and offset of each branch must
	 * stay inside its band.
	 */
	private int pickRandomEntry() {
		final int[] rewardIds = { 17, 23, 27, 18, 24, 25, 29, 31, 19, 22, 26, 30, 20, 21, 32 };
		int entry;
		if (enemyLevel <= 10) {
			entry = rewardIds[nextRandom() % 3];
		} else {
			if (enemyLevel <= 20) {
				entry = rewardIds[(nextRandom() % 5) + 3];
			} else {
				if (enemyLevel <= 30) {
					entry = rewardIds[(nextRandom() % 4) + 8];
				} else {
					entry = rewardIds[(nextRandom() % 3) + 12];
				}
			}
		}
		return entry;
	}

    /**
	 * Adds fixed growth to one hero row, then refills column 0 from column 10 and column 1 from
	 * column 11. A row needs at least 12 columns. Types other than 0–2 change nothing.
	 */
	public static void initLevelStats(final int type) {
		switch (type) {
		case 0:
			heroStats[0][4] += 9;
			heroStats[0][2] += 9;
			heroStats[0][3] += 9;
			heroStats[0][5] += 7;
			heroStats[0][10] += 80;
			heroStats[0][0] = heroStats[0][10];
			heroStats[0][11] += 35;
			heroStats[0][1] = heroStats[0][11];
			break;
		case 1:
			heroStats[1][4] += 7;
			heroStats[1][2] += 8;
			heroStats[1][3] += 7;
			heroStats[1][5] += 10;
			heroStats[1][10] += 50;
			heroStats[1][0] = heroStats[1][10];
			heroStats[1][11] += 30;
			heroStats[1][1] = heroStats[1][11];
			break;
		case 2:
			heroStats[2][4] += 10;
			heroStats[2][2] += 10;
			heroStats[2][3] += 6;
			heroStats[2][5] += 5;
			heroStats[2][10] += 100;
			heroStats[2][0] = heroStats[2][10];
			heroStats[2][11] += 25;
			heroStats[2][1] = heroStats[2][11];
			break;
		}

	}

    /**
	 * Only the listed levels produce a code: type 0 gives 1–6, type 1 gives 8–12 and type 2 gives
	 * 14–17. Codes 7 and 13 are never produced. The code goes into the first zero slot, so codes
	 * must be nonzero. When all three slots are full, the code is dropped. Nothing prevents the
	 * same code from being stored twice.
	 */
	public final void recordLevel(int type, int level) {
		System.out.println(new StringBuffer().append("level=").append(level).toString());

		final int level1_ = 1;
		final int level1_2 = 2;
		final int level1_4 = 3;

		final int level1_6 = 4;
		final int level1_10 = 5;
		final int level1_15 = 6;
		int skillCode = -1;
		switch (type) {

		case 0:
			switch (level) {
			case 2:
				skillCode = level1_;
				break;
			case 4:
				skillCode = level1_2;
				break;
			case 6:
				skillCode = level1_4;
				break;
			case 8:
				skillCode = level1_6;
				break;
			case 10:
				skillCode = level1_10;
				break;
			case 15:
				skillCode = level1_15;
				break;
			}
			if (skillCode == -1)
				return;
			for (int i = 0; i < 3; i++) {
				if (learnedSkills[i] == 0) {
					learnedSkills[i] = skillCode;
					break;
				}
			}
			break;
		case 1:
			switch (level) {
			case 6:
				skillCode = 8;
				break;
			case 8:
				skillCode = 9;
				break;
			case 10:
				skillCode = 10;
				break;
			case 12:
				skillCode = 11;
				break;

			case 15:
				skillCode = 12;
				break;
			}
			if (skillCode == -1)
				return;
			for (int i = 0; i < 3; i++) {
				if (learnedSkills[i] == 0) {
					learnedSkills[i] = skillCode;
					break;
				}
			}
			break;
		case 2:
			switch (level) {
			case 12:
				skillCode = 14;
				break;

			case 13:
				skillCode = 15;
				break;

			case 14:
				skillCode = 16;
				break;
			case 15:

				skillCode = 17;
				break;

			}
			if (skillCode == -1)
				return;
			for (int i = 0; i < 3; i++) {
				if (learnedSkills[i] == 0) {
					learnedSkills[i] = skillCode;
					break;
				}
			}
			break;
		}
	}

    // draws a framed panel centred vertically, built from 16x16 tiles of the hint image
	private void drawPanelBorder(Graphics g, int lineCount) {
		g.setClip(0, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2), 16, 16);

		g.drawImage(panelBorderImage, 0, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2), 20);
		// (screenWidth-32)/16+1 tiles cover the width. With a width of 176 that is 10 tiles, and
		// the last one overlaps the right corner. The corner is drawn afterwards, so it covers
		// that overlap.
		for (int j = 0; j < (screenWidth - 32) / 16 + 1; j++) {

			g.setClip(16 + (j << 4), screenHeight / 2 - ((lineCount * lineHeight + 6) / 2), 16, 16);
			g.drawImage(panelBorderImage, 16 + (j << 4) - 64, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2), 20);
		}

		g.setClip(screenWidth - 16, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2), 16, 16);
		g.drawImage(panelBorderImage, -16 + screenWidth - 16, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2), 20);

		// Middle rows are height/16-1. Example: i=3 and lineHeight=20 give a height of 66, so 3
		// middle rows, and the bottom row lands 64 pixels below the top.
		for (int j = 0; j < (lineCount * lineHeight + 6) / 16 - 1; j++) {
			for (int k = 0; k < (screenWidth - 32) / 16 + 1; k++) {

				g.setClip(16 + (k << 4), screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (j << 4), 16, 16);
				g.drawImage(panelBorderImage, -112 + (k << 4), screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (j << 4), 20);
			}

		}
		// The side edges are drawn after the fill so that they cover the fill tiles they overlap.
		for (int j = 0; j < (lineCount * lineHeight + 6) / 16 - 1; j++) {

			g.setClip(0, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (j << 4), 16, 16);
			g.drawImage(panelBorderImage, -96, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (j << 4), 20);

			g.setClip(screenWidth - 16, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (j << 4), 16, 16);
			g.drawImage(panelBorderImage, screenWidth - 16 - 112, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (j << 4), 20);

		}

		g.setClip(0, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (((lineCount * lineHeight + 6) / 16 - 1) << 4), 16,
				16);
		g.drawImage(panelBorderImage, -32, screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (((lineCount * lineHeight + 6) / 16 - 1) << 4), 20);

		for (int j = 0; j < (screenWidth - 32) / 16 + 1; j++) {
			g.setClip(16 + (j << 4),
					screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (((lineCount * lineHeight + 6) / 16 - 1) << 4), 16, 16);
			g.drawImage(panelBorderImage, +16 + (j << 4) - 80,
					screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (((lineCount * lineHeight + 6) / 16 - 1) << 4), 20);
		}
		g.setClip(screenWidth - 16,
				screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (((lineCount * lineHeight + 6) / 16 - 1) << 4), 16, 16);
		g.drawImage(panelBorderImage, +16 + screenWidth - 16 - 64,
				screenHeight / 2 - ((lineCount * lineHeight + 6) / 2) + 16 + (((lineCount * lineHeight + 6) / 16 - 1) << 4), 20);

		// Restores the full clip so later drawing is not cut to the last tile.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

    /**
	 * Cuts nine 16x16 icons from one row of the sheet, so the sheet must be at least 144 pixels
	 * wide and 16 tall.
	 */
	private void loadIconImages() {
		frameTiles = new Image[9];
		Image allImg = null;

		try {
			allImg = ResourceLoader.instance.loadImage("/png/xitong2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < 9; i++) {
			frameTiles[i] = Image.createImage(allImg, i << 4, 0, 16, 16, 0);
		}

	}

    /**
	 * A systemMenuIndex of 0 drops the icon tiles, so loadIconImages must run again before they are
	 * used. Values other than 0 and 1 leave gameState unchanged.
	 */
	private void handleMenuReturn() {
		if (systemMenuIndex == 0) {

			frameTiles = null;

			gameState = 3;
		} else if (systemMenuIndex == 1) {

			gameState = 5;

		}
	}

    private void loadHelpImage() {
		try {
			helpImage = ResourceLoader.instance.loadImage("/png/help.png");
		} catch (Exception e) {
			System.out.println("help");

		}
	}

    /**
	 * Acts only when enemyTurn is set and the current target has type 15. Rolls of 0 and 1 give
	 * enemyAttackMode 1, and only a roll of 2 gives 2. enemyTurn is cleared only on a roll of 2, so a
	 * miss leaves it set for a later call.
	 */
	private void rollPartyAttack() {

		if (enemyTurn) {
			if (enemies[activeEnemy].x == 15) {
				final int roll = nextRandom() % 3;

				if (roll < 2) {
					enemyAttackMode = 1;
				} else {
					enemyAttackMode = 2;
				}

				if (enemyAttackMode == 2) {
					partyHitEffect = new CartoonSprite(0, 0);
					try {
						partyHitEffect.loadCartoon(15, -1, 0);
						partyHitEffect.configure(1, lookupIndex(15, 54));
					} catch (Exception err) {

						System.out.println(new StringBuffer().append("all_me_damage=").append(err).toString());

					}
					chooseSkill();
					messageTimer = 1;
					hitTimer = 1;
					enemyTurn = false;

				}
			}

		}

	}

    /**
	 * Both record stores are closed before the MIDlet is destroyed. Everything runs in one try, so
	 * an exception at any step skips the steps after it.
	 */
	final void shutdown() {
		try {

			saveData.store.closeRecordStore();
			economy.store.store.closeRecordStore();
			midlet.destroyApp(false);

		} catch (Exception err) {

			err.printStackTrace();
		}
	}

    /**
     * Turns one key press into flags, then acts on them by gameState. Every path ends the method.
     * The flags are only raised here, with fireKey alone lowered at two points, so they must be
     * cleared before the next press is read.
     */
    protected final void keyPressed(int keyCode)
    {
        int gameAction = 0;
        try
        {
            // getGameAction throws IllegalArgumentException for codes that are not valid keys. The
            // catch leaves gameAction at 0, so only the raw-code flags apply.
            gameAction = super.getGameAction(keyCode);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // -7 and -6 are the right and left soft keys
        switch(keyCode)
        {
        default:
            break;

        case -7:
            rightSoftKey = true;
            break;

        case -6:
            leftSoftKey = true;
            break;
        }
        // One key can raise both a raw-code flag and a game-action flag.
        switch(gameAction)
        {
        default:
            break;

        case UP:
            upKey = true;
            break;

        case DOWN:
            downKey = true;
            break;

        case RIGHT:
            rightKey = true;
            break;

        case LEFT:
            leftKey = true;
            break;

        case FIRE:
            fireKey = true;
            break;

        }
        if(keyCode == KEY_POUND) 
            poundKey = true;
        switch(gameState)
        {
 
        case 3:
            // While the save or 'no record' notice is up the main menu takes no keys.
            if(storageNoticeShown)
                return;
            // The first key while messageTimer is below 6 only jumps it to 6 and is otherwise
            // swallowed.
            if(messageTimer < 6)
            {
            	messageTimer = 6;
                return;
            }
            if(fireKey)
                switch(menuIndex)
                {
                default:
                    break;

                case 0:
                    mainMenuImages = null;
                    mapVisible = true;
                    canAct = true;
                    partySize = 1;
                    loadTeamStats();
                    initSlots();
                    initInventory();
                    initSkills();
                    // -1 means no act. After loading, a value of 0 or more is what sends play
                    // straight to state 10.
                    storyAct = -1;
                    scriptedFightCount = 0;
                    scriptedFight = false;
                    chapterIndex = 0;
                    storyStep = -1;
                    // -1 marks an empty item slot.
                    for(int idx = 0; idx < sideQuestIds.length; idx++)
                        sideQuestIds[idx] = -1;

                    // The count texts must parse as integers, or NumberFormatException escapes
                    // this handler.
                    economy.giftCount = Integer.parseInt(economy.unitCountB);
                    economy.mountCount = Integer.parseInt(economy.unitCountB);
                    for(int idx = 0; idx < economy.itemCounts.length; idx++)
                        economy.itemCounts[idx] = Integer.parseInt(economy.unitCountA);

                    introPending = true;
                    dialogScroll = 0;
                    loadHeadImage();
                    messageTimer = 0;
                    gameState = 6;
                    break;

                case 1:
                    {
                    mapVisible = true;
                    this.actorsVisible = true;
                    this.checkingTile = true;
                    this.canAct = true;
                    this.scriptedFight = false;
                    // If load(0) returns false, this one fresh entry is what actors holds
                    // afterwards.
                    this.actors = new CombatStats[1];
                    this.actors[0] = new CombatStats();
                    this.loadTeamStats();
                    this.initSlots();
                    this.initInventory();
                    this.initSkills();
                    // Any exception stops the restore where it happened and is only printed.
                    // Fields set before it keep their loaded values; the rest keep what the init
                    // calls gave them.
                    try {
						if(this.saveData.load(0))
                        {
                            this.actors[0].level = this.saveData.heroX;
                            this.actors[0].experience = this.saveData.heroY;
                            this.actors[0].x = this.saveData.heroFacing;
                            this.actors[0].direction = this.saveData.heroDirection;
                            chapterIndex = this.saveData.chapterIndex;
                            this.currentMap = this.saveData.currentMap;
                            // The loop bounds here (3, 10, 3 by 18, 7, 6, 5, 41, 5, 4, 5, 3, 3)
                            // must fit both the save's arrays and the arrays being filled, or an
                            // index exception cuts the restore short.
                            for(int idx = 0; idx < 3; idx++)
                                this.rewardBoosts[idx] = this.saveData.rewardBoosts[idx];

                            storyAct = this.saveData.storyAct;
                            this.scriptedFightCount = this.saveData.scriptedFightCount;
                            this.storyStep = this.saveData.storyStep;
                            for(int idx = 0; idx < 10; idx++)
                                this.sideQuestIds[idx] = this.saveData.sideQuestIds[idx];

                            this.partySize = this.saveData.partySize;
                            for(int idx = 0; idx < 3; idx++)
                            {
                                for(int slot = 0; slot < 18; slot++)
                                    heroStats[idx][slot] = this.saveData.heroStats[idx][slot];

                            }

                            this.gold = this.saveData.gold;
                            // Each table row packs two fields, column 0 then column 1. This
                            // pairing is the only mapping and must stay in step with whatever
                            // fills the table.
                            this.zhouyunlongState = this.saveData.npcProgress[0][0];
                            this.zhouyunlongFrame = this.saveData.npcProgress[0][1];
                            this.hantongState = this.saveData.npcProgress[1][0];
                            this.hantongFrame = this.saveData.npcProgress[1][1];
                            this.diziState = this.saveData.npcProgress[2][0];
                            this.diziFrame = this.saveData.npcProgress[2][1];
                            this.houmenState = this.saveData.npcProgress[3][0];
                            this.houmenFrame = this.saveData.npcProgress[3][1];
                            this.qianmenState = this.saveData.npcProgress[4][0];
                            this.qianmenFrame = this.saveData.npcProgress[4][1];
                            this.busanState = this.saveData.npcProgress[5][0];
                            this.busanFrame = this.saveData.npcProgress[5][1];
                            this.fangboState = this.saveData.npcProgress[6][0];
                            this.fangboFrame = this.saveData.npcProgress[6][1];
                            this.liquanState = this.saveData.npcProgress[7][0];
                            this.liquanFrame = this.saveData.npcProgress[7][1];
                            this.wangchunlanState = this.saveData.npcProgress[8][0];
                            this.wangchunlanFrame = this.saveData.npcProgress[8][1];
                            this.zhangtianchouState = this.saveData.npcProgress[9][0];
                            this.zhangtianchouFrame = this.saveData.npcProgress[9][1];
                            this.jingbianState = this.saveData.npcProgress[10][0];
                            this.jingbianFrame = this.saveData.npcProgress[10][1];
                            this.shueixieState = this.saveData.npcProgress[11][0];
                            this.shueixieFrame = this.saveData.npcProgress[11][1];
                            this.huangState = this.saveData.npcProgress[12][0];
                            this.huangFrame = this.saveData.npcProgress[12][1];
                            this.liyongState = this.saveData.npcProgress[13][0];
                            this.liyongFrame = this.saveData.npcProgress[13][1];
                            this.xiueState = this.saveData.npcProgress[14][0];
                            this.xiueFrame = this.saveData.npcProgress[14][1];
                            this.yangfurenState = this.saveData.npcProgress[15][0];
                            this.yangfurenFrame = this.saveData.npcProgress[15][1];
                            this.youxiaState = this.saveData.npcProgress[16][0];
                            this.youxiaFrame = this.saveData.npcProgress[16][1];
                            this.helaoqiState = this.saveData.npcProgress[17][0];
                            this.helaoqiFrame = this.saveData.npcProgress[17][1];
                            for(int idx = 0; idx < 7; idx++)
                            {
                                // Each row of these tables holds level, skillId, exp, expToNext
                                // and category, in that order.
                                this.skillSlotsHero0[idx].level = this.saveData.skillsHero0[idx][0];
                                this.skillSlotsHero0[idx].skillId = this.saveData.skillsHero0[idx][1];
                                this.skillSlotsHero0[idx].exp = this.saveData.skillsHero0[idx][2];
                                this.skillSlotsHero0[idx].expToNext = this.saveData.skillsHero0[idx][3];
                                this.skillSlotsHero0[idx].category = this.saveData.skillsHero0[idx][4];
                            }

                            for(int idx = 0; idx < 6; idx++)
                            {
                                this.skillSlotsHero1[idx].level = this.saveData.skillsHero1[idx][0];
                                this.skillSlotsHero1[idx].skillId = this.saveData.skillsHero1[idx][1];
                                this.skillSlotsHero1[idx].exp = this.saveData.skillsHero1[idx][2];
                                this.skillSlotsHero1[idx].expToNext = this.saveData.skillsHero1[idx][3];
                                this.skillSlotsHero1[idx].category = this.saveData.skillsHero1[idx][4];
                            }

                            for(int idx = 0; idx < 5; idx++)
                            {
                                this.skillSlotsHero2[idx].level = this.saveData.skillsHero2[idx][0];
                                this.skillSlotsHero2[idx].skillId = this.saveData.skillsHero2[idx][1];
                                this.skillSlotsHero2[idx].exp = this.saveData.skillsHero2[idx][2];
                                this.skillSlotsHero2[idx].expToNext = this.saveData.skillsHero2[idx][3];
                                this.skillSlotsHero2[idx].category = this.saveData.skillsHero2[idx][4];
                            }

                            for(int idx = 0; idx < 41; idx++)
                            {
                                this.inventorySlots[idx].itemId = this.saveData.inventory[idx][0];
                                this.inventorySlots[idx].count = this.saveData.inventory[idx][1];
                            }

                            for(int idx = 0; idx < 5; idx++)
                            {
                                this.weaponSlotsHero0[idx].itemId = this.saveData.weaponsHero0[idx][0];
                                this.weaponSlotsHero0[idx].count = this.saveData.weaponsHero0[idx][1];
                            }

                            for(int idx = 0; idx < 4; idx++)
                            {
                                this.weaponSlotsHero1[idx].itemId = this.saveData.weaponsHero1[idx][0];
                                this.weaponSlotsHero1[idx].count = this.saveData.weaponsHero1[idx][1];
                            }

                            for(int idx = 0; idx < 5; idx++)
                            {
                                this.weaponSlotsHero2[idx].itemId = this.saveData.weaponsHero2[idx][0];
                                this.weaponSlotsHero2[idx].count = this.saveData.weaponsHero2[idx][1];
                            }

                            for(int idx = 0; idx < 3; idx++)
                            {
                                this.armorSlotsShared[idx].itemId = this.saveData.armorShared[idx][0];
                                this.armorSlotsShared[idx].count = this.saveData.armorShared[idx][1];
                            }

                            for(int idx = 0; idx < 3; idx++)
                            {
                                this.armorSlotsHero1[idx].itemId = this.saveData.armorHero1[idx][0];
                                this.armorSlotsHero1[idx].count = this.saveData.armorHero1[idx][1];
                            }

                            // listSize sets how many actors are rebuilt; 0 leaves actors empty.
                            // Each actor's images are loaded after its fields.
                            actorCount = this.saveData.listSize;
                            this.actors = new CombatStats[actorCount];
                            for(int idx = 0; idx < actorCount; idx++)
                                this.actors[idx] = new CombatStats();

                            for(int idx = 0; idx < actorCount; idx++)
                            {
                                this.actors[idx].y = this.saveData.actorRows[idx][0];
                                this.actors[idx].level = this.saveData.actorRows[idx][1];
                                this.actors[idx].experience = this.saveData.actorRows[idx][2];
                                this.actors[idx].x = this.saveData.actorRows[idx][3];
                                this.actors[idx].direction = this.saveData.actorRows[idx][4];
                                this.loadActorImages(idx);
                            }

                        }
					} catch (Exception ex) {
						System.out.println((new StringBuffer("loadgame=")).append(ex).toString());
					}
                     
                    // This runs whether or not the load succeeded.
                    economy.loadState();
                    // A restored map goes straight into play, restarting the music when sound is
                    // on (soundOption 0). Otherwise the menu stays up with the place image, and
                    // input is held by storageNoticeShown.
                    if(storyAct >= 0)
                    {
                        if(soundOption == 0)
                        {
                            musicPlayer.stop();
                            musicPlayer.play(0);
                        }
                        mainMenuImages = null;
                        gameState = 10;
                    } else
                    {
                        try {
							placeImage = ResourceLoader.instance.loadImage("/png/place.png");
						} catch (Exception ex) {
							System.out.println((new StringBuffer("place mainmenu=")).append(ex).toString());
						}
                        messageTimer = 6;
                        storageNoticeShown = true;
                    }
                    break;

                }
                case 2:
                    loadIconImages();
                    gameState = 8;
                    break;

                case 3:
                    loadIconImages();
                    loadHelpImage();
                    helpScrollY = 0;
                    gameState = 12;
                    break;

                case 4:
                    {
                    loadIconImages();
                    try {
						this.aboutImage = ResourceLoader.instance.loadImage("/png/about.png");
					} catch (Exception ex) {
						System.out.println("about");
					}
                    gameState = 7;
                    break;
                    }
                case 5:
                    // The game-centre prompt (state 30) asks before openUrl is called.
                    loadIconImages();
                    gameState = 30;
                    break;
                case 6:
                    shutdown();
                    break;
                }
            // The fire handling above breaks rather than returns, so up and down are still read
            // afterwards. The menu wraps through rows 0 to 6.
            if(upKey)
            {
                menuIndex--;
                if(menuIndex < 0)
                    menuIndex = 6;
            }
            if(downKey)
            {
                menuIndex++;
                if(menuIndex > 6)
                {
                    menuIndex = 0;
                    return;
                }
            }
            break;

        case 5:
            // A '#' notice on screen takes every key away from this screen.
            if(noticeTimer > 0)
                return;
            if(poundKey)
            {
                // '#' does nothing while any menu or dialog is open, an action is queued, or phase
                // is not 0.
                if(phase != 0 || paused || shopMenuOpen || categoryMenuOpen || innMenuOpen || choiceDialogOpen || systemMenuOpen || npcDialogOpen)
                    break;
                // On these three maps '#' starts notice 1. Elsewhere it toggles flyState when
                // economy.mountFlag is 1, or starts notice 101.
                if(currentMap == 10 || currentMap == 1 || currentMap == 16) 
                {
                    noticeTimer = 1;
                    loadSystemImage();
                    return;
                }
                if(economy.mountFlag == 1) 
                {
                    // The first press creates and configures flyingSprite; the next press drops
                    // it.
                    if(flyState == 0)
                    {
                        flyState = 1;
                        flyingSprite = new CartoonSprite(0, 0);
                        try {
							flyingSprite.loadCartoon(111, 0, 0);
						} catch (Exception ex) {
							System.out.println("niaoren");
						}
                        flyingSprite.configure(0, actors[0].x);
                        return;
                    } else
                    {
                        flyState = 0;
                        flyingSprite = null;
                        return;
                    }
                } else
                {
                    noticeTimer = 101;
                    loadSystemImage();
                    return;
                }
            }
            // Fire is handled for the first open layer only, in the order pause, system menu,
            // shop, category menu, inn, choice dialog. With none open it tries an interaction.
            if(fireKey)
            {
                if(phase == 0)
                    if(paused || shopMenuOpen || categoryMenuOpen || innMenuOpen || choiceDialogOpen || systemMenuOpen)
                    {
                        if(paused)
                            switch(pauseMenuIndex)
                            {
                            case 0:
                                loadWeaponNames();
                                loadArmorNames();
                                gameState = 15;
                                return;

                            case 1:
                                loadItemNames();
                                loadItemDescs();
                                loadStatePics();
                                gameState = 18;
                                return;

                            case 2:
                                loadMagicNames();
                                loadMagicDescs();
                                loadStatePics();
                                gameState = 19;
                                return;

                            case 3:
                                {
                                // The task texts are wrapped to width 100 once here and released
                                // on leaving the task screen.
                                String mainTaskName = ResourceLoader.instance.loadText("/alltask/maintaskname.txt");
                                this.mainTaskNames = splitLines(this.canvasGraphics, mainTaskName, 0, 0, 100);
                                String mainTask = ResourceLoader.instance.loadText("/alltask/maintask.txt");
                                this.mainTaskTexts = splitLines(this.canvasGraphics, mainTask, 0, 0, 100);
                                String sideTaskName = ResourceLoader.instance.loadText("/alltask/fentaskname.txt");
                                this.sideTaskNames = splitLines(this.canvasGraphics, sideTaskName, 0, 0, 100);
                                String sideTask = ResourceLoader.instance.loadText("/alltask/fentask.txt");
                                this.sideTaskTexts = splitLines(this.canvasGraphics, sideTask, 0, 0, 100);
                                showSideTasks = false;
                                gameState = 20;
                                return;
                                }
                            case 4:
                                paused = false;
                                systemMenuOpen = true;
                                systemMenuIndex = 0;
                                return;

                            case 5:
                                paused = false;
                                canAct = true;
                                iconImages = null;
                                frameTiles = null;
                                break;

                            default:
                                return;
                            }
                        else
                        if(systemMenuOpen)
                        {
                            // While storageNoticeShown is set the system menu ignores fire, up and down,
                            // and right soft cannot close it.
                            if(storageNoticeShown)
                                return;
                            switch(systemMenuIndex)
                            {
                            // This only arms storageNoticeShown and restarts messageTimer. The
                            // storageNoticeShown checks then hold input until it clears.
                            case 0:
                                messageTimer = 0;
                                storageNoticeShown = true;
                                return;

                            case 1:
                                loadIconImages();
                                gameState = 8;
                                return;

                            case 2:
                                loadHelpImage();
                                helpScrollY = 0;
                                gameState = 12;
                                return;

                            case 3:
                                paused = false;
                                systemMenuOpen = false;
                                systemMenuIndex = 0;
                                releaseMapImages();
                                // storyAct -1 afterwards marks that no act is active.
                                loadMainMenuImages();
                                gameState = 3;
                                storyAct = -1;
                                break;

                            default:
                                return;
                            }
                        } else
                        if(shopMenuOpen)
                        {
                            // Event 11 offers buy, sell, crafting and leave, with buy and sell
                            // going through the category menu. Event 10 offers buy, sell and
                            // leave. The rightKey caps of 3 and 2 match these rows.
                            switch(shopMenuIndex)
                            {
                            case 0:
                                if(eventIndex == 11)
                                {
                                    categoryMenuOpen = true;
                                    shopCategory = 0;
                                    shopMenuOpen = false;
                                } else
                                if(eventIndex == 10)
                                {
                                    prepareLists();
                                    gameState = 22;
                                    loadItemNames();
                                    loadItemDescs();
                                    String itemsText = ResourceLoader.instance.loadText("/wupin/items_buy.txt");
                                    itemPrices = splitLines(canvasGraphics, itemsText, 0, 0, 100);
                                    buyCursor = 0;
                                }
                                loadImages();
                                return;

                            case 1:
                                if(eventIndex == 11)
                                {
                                    categoryMenuOpen = true;
                                    shopCategory = 0;
                                    shopMenuOpen = false;
                                } else
                                if(eventIndex == 10)
                                {
                                    gameState = 23;
                                    loadItemNames();
                                    loadItemDescs();
                                    String sellText = ResourceLoader.instance.loadText("/wupin/items_sell.txt");
                                    itemPrices = splitLines(canvasGraphics, sellText, 0, 0, 100);
                                    sellCursor = 0;
                                }
                                loadImages();
                                return;

                            case 2:
                                if(eventIndex == 11)
                                {
                                    loadImages();
                                    String nameText = ResourceLoader.instance.loadText("/wupin/hecheng_name.txt");
                                    this.recipeNames = splitLines(this.canvasGraphics, nameText, 0, 0, 100);
                                    String recipeText = ResourceLoader.instance.loadText("/wupin/hecheng.txt");
                                    this.recipeTexts = splitLines(this.canvasGraphics, recipeText, 0, 0, 100);
                                    selectedRecipe = 0;
                                    gameState = 24;
                                    return;
                                }
                                if(eventIndex == 10)
                                {
                                    shopMenuOpen = false;
                                    canAct = true;
                                    popupImage = null;
                                    return;
                                }
                                return;

                            case 3:
                                shopMenuOpen = false;
                                canAct = true;
                                popupImage = null;
                                break;

                            default:
                                return;
                            }
                        } else
                        if(categoryMenuOpen)
                        {
                            switch(shopCategory)
                            {
                            case 0:
                                // shopMenuIndex still holds the shop row that opened this menu.
                                // Row 0 leads to buying (state 22), any other to selling (state
                                // 23).
                                if(shopMenuIndex == 0)
                                {
                                    prepareLists();
                                    gameState = 22;
                                } else
                                {
                                    gameState = 23;
                                }
                                loadWeaponNames();
                                loadWeaponDescriptions();
                                loadShopItems();
                                buyCursor = 0;
                                sellCursor = 0;
                                return;

                            case 1:
                                if(shopMenuIndex == 0)
                                {
                                    prepareLists();
                                    gameState = 22;
                                } else
                                {
                                    gameState = 23;
                                }
                                loadArmorNames();
                                loadArmorDescriptions();
                                loadShopItems();
                                buyCursor = 0;
                                sellCursor = 0;
                                return;

                            case 2:
                                categoryMenuOpen = false;
                                shopMenuOpen = true;
                                iconImages = null;
                                frameTiles = null;
                                break;

                            default:
                                return;
                            }
                        } else
                        if(innMenuOpen)
                        {
                            // The inn acts only when no message is showing. Staying costs 10 gold:
                            // 25 becomes 15, while 9 is refused and messageTimer is set to 1. It
                            // refills columns 0 and 1 from columns 10 and 11 for the first
                            // partySize heroes.
                            if(messageTimer == 0)
                            {
                                if(innChoice == 0)
                                {
                                    if(gold - 10 < 0)
                                    {
                                        this.messageTimer = 1;
                                        break;
                                    }
                                    this.gold -= 10;
                                    this.messageTimer = 30;
                                    for(int idx = 0; idx < this.partySize; idx++)
                                    {
                                        heroStats[idx][0] = heroStats[idx][10];
                                        heroStats[idx][1] = heroStats[idx][11];
                                    }

                                    return;
                                }
                                innMenuOpen = false;
                                canAct = true;
                                popupImage = null;
                                return;
                            }
                        } else
                        if(choiceDialogOpen)
                        {
                            // Both flags are cleared first, so this press is consumed and
                            // eventTriggered cannot start the interaction again.
                            fireKey = false;
                            eventTriggered = false;
                            if(eventIndex == 22)
                            {
                                if(branchChoice == 0)
                                {
                                    loadItemNames();
                                    loadItemDescs();
                                    loadStatePics();
                                    loadImages();
                                    gameState = 18;
                                    itemTraded = false;
                                } else
                                if(branchChoice == 1)
                                    initStory();
                            } else
                            {
                                initStory();
                            }
                            choiceDialogOpen = false;
                            return;
                        }
                    } else
                    if(!npcDialogOpen && findInteractTarget() && eventTriggered)
                    {
                        fireKey = false;
                        eventTriggered = false;
                        initStory();
                        canAct = false;
                        return;
                    }
                break;
            }
            // Pausing needs phase 0, no queued action and canAct. canAct stays false until the
            // pause menu is left.
            if(leftSoftKey)
            {
                if(phase == 0 && !npcDialogOpen && canAct)
                {
                    paused = true;
                    pauseMenuIndex = 0;
                    canAct = false;
                    loadImages();
                    return;
                }
                break;
            }
            // Right soft closes the innermost layer: pause resumes, the system menu returns to
            // pause, the shop closes, and the category menu returns to the shop. With nothing open
            // it opens the economy screen (state 28) with ShopScreen.screenState 3.
            if(rightSoftKey)
            {
                if(paused)
                {
                    paused = false;
                    canAct = true;
                    iconImages = null;
                    frameTiles = null;
                    return;
                }
                if(systemMenuOpen)
                {
                    if(storageNoticeShown)
                        return;
                    systemMenuOpen = false;
                    paused = true;
                    systemMenuIndex = 0;
                    return;
                }
                if(shopMenuOpen)
                {
                    shopMenuOpen = false;
                    canAct = true;
                    popupImage = null;
                    return;
                }
                if(categoryMenuOpen)
                {
                    categoryMenuOpen = false;
                    shopMenuOpen = true;
                    return;
                }
                if(phase == 0 && !npcDialogOpen && canAct)
                {
                    economy.selectedIndex = 0;
                    loadIconImages();
                    ShopScreen.screenState = 3;
                    gameState = 28;
                    return;
                }
                break;
            }
            // These cursors clamp rather than wrap: pause rows 0 to 5, system rows 0 to 3.
            if(upKey)
            {
                if(paused)
                {
                    if(pauseMenuIndex > 0)
                    {
                        pauseMenuIndex--;
                        return;
                    }
                    break;
                }
                if(systemMenuOpen)
                {
                    if(storageNoticeShown)
                        return;
                    if(systemMenuIndex > 0)
                    {
                        systemMenuIndex--;
                        return;
                    }
                }
                break;
            }
            if(downKey)
            {
                if(paused)
                {
                    if(pauseMenuIndex < 5)
                    {
                        pauseMenuIndex++;
                        return;
                    }
                    break;
                }
                if(systemMenuOpen)
                {
                    if(storageNoticeShown)
                        return;
                    if(systemMenuIndex < 3)
                    {
                        systemMenuIndex++;
                        return;
                    }
                }
                break;
            }
            if(leftKey)
            {
                if(shopMenuOpen)
                {
                    if(shopMenuIndex > 0)
                    {
                        shopMenuIndex--;
                        return;
                    }
                    break;
                }
                if(categoryMenuOpen)
                {
                    if(shopCategory > 0)
                    {
                        shopCategory--;
                        return;
                    }
                    break;
                }
                if(innMenuOpen)
                {
                    innChoice = 0;
                    return;
                }
                if(choiceDialogOpen)
                {
                    branchChoice = 0;
                    return;
                }
                break;
            }
            if(rightKey)
            {
                if(shopMenuOpen)
                {
                    // Any other event leaves the cap at 0, so the cursor cannot move.
                    int maxRow = 0;
                    if(eventIndex == 11)
                        maxRow = 3;
                    else
                    if(eventIndex == 10)
                        maxRow = 2;
                    if(shopMenuIndex < maxRow)
                    {
                        shopMenuIndex++;
                        return;
                    }
                    break;
                }
                if(categoryMenuOpen)
                {
                    if(shopCategory < 2)
                    {
                        shopCategory++;
                        return;
                    }
                    break;
                }
                if(innMenuOpen)
                {
                    innChoice = 1;
                    return;
                }
                if(choiceDialogOpen)
                    branchChoice = 1;
            }
            break;

        case 6:
            if(rightSoftKey)
            {
                dialogScroll = 0;
                portraitSheet = null;
                dialogLines = null;
                dialogIndex = 0;
                messageTimer = 0;
                gameState = 4;
                currentMap = 10;
                // Skipping the intro starts the chapter with currentMap 10, one of the maps where '#'
                // starts notice 1.
                startChapter();
                return;
            }
            break;

        case 7:
            if(rightSoftKey)
            {
                aboutImage = null;
                frameTiles = null;
                gameState = 3;
                return;
            }
            break;

        case 8:
            if(leftKey)
            {
                soundOption = 0;
                return;
            }
            if(rightKey)
            {
                soundOption = 1;
                return;
            }
            if(fireKey || leftSoftKey)
            {
                // soundOption 0 plays sound and 1 stops it. Right soft always turns it off.
                if(soundOption == 0)
                {
                    musicPlayer.play(0);
                    handleMenuReturn();
                    return;
                }
                if(soundOption == 1)
                {
                    musicPlayer.stop();
                    handleMenuReturn();
                    return;
                }
            } else
            if(rightSoftKey)
            {
                soundOption = 1;
                musicPlayer.stop();
                handleMenuReturn();
                return;
            }
            break;

        case 12:
            if(rightSoftKey)
            {
                helpImage = null;
                // The return target comes from systemMenuIndex: 2 means help was opened from the
                // system menu and goes back to state 5, 0 means the main menu. Any other value
                // makes right soft do nothing.
                if(systemMenuIndex == 2)
                {
                    gameState = 5;
                    return;
                }
                if(systemMenuIndex == 0)
                {
                    frameTiles = null;
                    gameState = 3;
                    return;
                }
            }
            break;

        case 15:
            if(leftKey)
            {
                if(activeTab > 0)
                {
                    activeTab--;
                    equipRow = 0;
                    return;
                }
                break;
            }
            if(rightKey)
            {
                // Hero tabs run from 0 to partySize - 1.
                if(activeTab < partySize - 1)
                {
                    activeTab++;
                    equipRow = 0;
                    return;
                }
                break;
            }
            if(upKey)
            {
                equipRow = 0;
                return;
            }
            if(downKey)
            {
                equipRow = 1;
                return;
            }
            if(rightSoftKey)
            {
                weaponNames = null;
                armorNames = null;
                gameState = 5;
                return;
            }
            if(fireKey || leftSoftKey)
            {
                // Page 0 opens the weapon list, page 1 the armor list.
                if(equipRow == 0)
                {
                    loadWeaponDescriptions();
                    hasItems = false;
                    gameState = 16;
                    return;
                }
                loadArmorDescriptions();
                gameState = 17;
                return;
            }
            break;

        case 16:
            if(rightSoftKey)
            {
                weaponCursor = 0;
                weaponDescriptions = null;
                gameState = 15;
                return;
            }
            if(upKey)
            {
                if(weaponCursor > 0)
                {
                    weaponCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                // The cursor ranges from 0 through weaponLastIndex inclusive.
                if(weaponCursor < weaponLastIndex)
                {
                    weaponCursor++;
                    return;
                }
                break;
            }
            if(leftSoftKey || fireKey)
            {
                // Selection waits for hasItems, which is cleared on entry to this screen.
                if(!hasItems)
                    return;
                equipSelectedItem();
                return;
            }
            break;

        case 17:
            if(rightSoftKey)
            {
                armorCursor = 0;
                armorDescriptions = null;
                gameState = 15;
                return;
            }
            if(upKey)
            {
                if(armorCursor > 0)
                {
                    armorCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                // The cursor ranges from 0 through armorLastIndex inclusive.
                if(armorCursor < armorLastIndex)
                {
                    armorCursor++;
                    return;
                }
                break;
            }
            // Only the left soft key equips armor; fire does nothing here.
            if(leftSoftKey)
            {
                if(!hasItems)
                    return;
                equipSelectedItem();
                return;
            }
            break;

        case 18:
            // A showing message swallows every key on this screen.
            if(messageTimer > 0)
                return;
            if(rightSoftKey)
            {
                if(itemTargetSelecting)
                {
                    itemTargetSelecting = false;
                    return;
                }
                itemCursor = 0;
                itemDescriptions = null;
                panelImages = null;
                if(inBattle)
                    gameState = 25;
                else
                    gameState = 5;
                // Event 22 opened this screen from a choice dialog, so leaving it resumes the
                // story.
                if(eventIndex == 22)
                {
                    initStory();
                    iconImages = null;
                    return;
                }
                break;
            }
            if(upKey)
            {
                if(itemTargetSelecting)
                {
                    // Item 15 locks the target, so up and down are ignored while it is selected.
                    if(inventorySlots[itemCursor].itemId == 15)
                        return;
                    if(targetIndex > 0)
                    {
                        targetIndex--;
                        return;
                    }
                    break;
                }
                if(itemCursor > 0)
                {
                    itemCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(itemTargetSelecting)
                {
                    if(inventorySlots[itemCursor].itemId == 15)
                        return;
                    if(targetIndex < partySize - 1)
                    {
                        targetIndex++;
                        return;
                    }
                    break;
                }
                if(itemCursor < lastIndex)
                {
                    itemCursor++;
                    return;
                }
                break;
            }
            if(leftSoftKey || fireKey)
            {
                if(!hasItems)
                    return;
                if(eventIndex == 22)
                {
                    // In the exchange opened by event 22, ids 33 to 38 trade for weapons 8 to 13
                    // through addItem and ids 39 upward for items 18 and 19 through addStockItem.
                    // Lower ids do nothing.
                    if(inventorySlots[itemCursor].itemId > 32 && inventorySlots[itemCursor].itemId < 39)
                    {
                        addItem(inventorySlots[itemCursor].itemId - 25);
                        removeOne(inventorySlots[itemCursor].itemId);
                        itemCursor = 0;
                        itemTraded = true;
                        return;
                    }
                    if(inventorySlots[itemCursor].itemId > 38)
                    {
                        addStockItem(inventorySlots[itemCursor].itemId - 21);
                        removeOne(inventorySlots[itemCursor].itemId);
                        itemCursor = 0;
                        itemTraded = true;
                        return;
                    }
                    break;
                }
                // Items take two presses. The first runs useItem(1) and, if no message
                // appeared, opens hero targeting; the second runs useItem(2). In battle a use
                // that shows no message returns straight to the battle screen.
                if(itemTargetSelecting)
                {
                    if(messageTimer == 0)
                    {
                        useItem(2);
                        itemTargetSelecting = false;
                        if(inBattle && messageTimer == 0)
                        {
                            update();
                            battleMenuOpen = false;
                            gameState = 25;
                            return;
                        }
                    }
                    break;
                }
                useItem(1);
                if(messageTimer == 0)
                {
                    itemTargetSelecting = true;
                    targetIndex = 0;
                }
                // these items need no target hero
                if(inventorySlots[itemCursor].itemId == 15 || inventorySlots[itemCursor].itemId == 5 || inventorySlots[itemCursor].itemId == 6 || inventorySlots[itemCursor].itemId == 7 || inventorySlots[itemCursor].itemId == 13 || inventorySlots[itemCursor].itemId == 14)
                {
                    targetIndex = -1;
                    return;
                }
                break;
            }
            break;

        case 19:
            if(messageTimer > 0)
                return;
            if(rightSoftKey)
            {
                if(skillTargetSelecting)
                {
                    skillTargetSelecting = false;
                    return;
                }
                // Outside battle this returns to the map; in battle it reopens the battle menu.
                releaseResources();
                if(inBattle)
                {
                    gameState = 25;
                    battleMenuOpen = true;
                    return;
                } else
                {
                    gameState = 5;
                    return;
                }
            }
            if(upKey)
            {
                if(skillTargetSelecting)
                {
                    if(skillTarget > 0)
                    {
                        skillTarget--;
                        return;
                    }
                    break;
                }
                if(skillCursor > 0)
                {
                    skillCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(skillTargetSelecting)
                {
                    if(skillTarget < partySize - 1)
                    {
                        skillTarget++;
                        return;
                    }
                    break;
                }
                // The cursor ranges from 0 through skillLastIndex inclusive.
                if(skillCursor < skillLastIndex)
                {
                    skillCursor++;
                    return;
                }
                break;
            }
            if(!leftSoftKey && !fireKey)
            {
                if(leftKey)
                {
                    if(inBattle)
                        return;
                    if(!skillTargetSelecting && activeTab > 0)
                    {
                        activeTab--;
                        skillCursor = 0;
                        return;
                    }
                    break;
                }
                if(rightKey)
                {
                    if(inBattle)
                        return;
                    if(!skillTargetSelecting && activeTab < partySize - 1)
                    {
                        activeTab++;
                        skillCursor = 0;
                        return;
                    }
                }
                break;
            }
            // Outside battle skills take two presses, like items: castSpell(1), then a target, then
            // castSpell(2).
            if(skillTargetSelecting)
            {
                if(messageTimer == 0)
                {
                    castSpell(2);
                    skillTargetSelecting = false;
                    return;
                }
                break;
            }
            if(inBattle)
            {
                switch(activeTab)
                {
                case 0:
                    // In battle the tab is the acting hero, whose column 1 must cover the skill
                    // cost. A shortfall shows message 3 instead.
                    if(heroStats[0][1] >= this.calculator.getCost(this.skillSlotsHero0[this.skillCursor].skillId, this.skillSlotsHero0[this.skillCursor].level))
                    {
                        this.startSkill(this.skillSlotsHero0[this.skillCursor].skillId);
                        break;
                    }
                    this.messageTimer = 1;
                    this.messageType = 3;
                    break;

                case 1:
                    if(heroStats[1][1] >= this.calculator.getCost(this.skillSlotsHero1[this.skillCursor].skillId, this.skillSlotsHero1[this.skillCursor].level))
                    {
                        this.startSkill(this.skillSlotsHero1[this.skillCursor].skillId);
                        break;
                    }
                    this.messageTimer = 1;
                    this.messageType = 3;
                    break;

                case 2:
                    if(heroStats[2][1] >= this.calculator.getCost(this.skillSlotsHero2[this.skillCursor].skillId, this.skillSlotsHero2[this.skillCursor].level))
                    {
                        this.startSkill(this.skillSlotsHero2[this.skillCursor].skillId);
                        break;
                    }
                    this.messageTimer = 1;
                    this.messageType = 3;
                    break;

                default:
                    return;
                }
                return;
            }
            castSpell(1);
            if(messageTimer == 0)
            {
                skillTargetSelecting = true;
                skillTarget = 0;
                return;
            }
            break;

        case 20:
            if(leftKey)
            {
                showSideTasks = false;
                return;
            }
            if(rightKey)
            {
                taskCursor = 0;
                showSideTasks = true;
                return;
            }
            if(rightSoftKey)
            {
                mainTaskTexts = null;
                mainTaskNames = null;
                sideTaskTexts = null;
                sideTaskNames = null;
                gameState = 5;
                return;
            }
            if(upKey)
            {
                // The side list cursor stays within 0 to taskCount - 1; the main list has no
                // cursor.
                if(showSideTasks && taskCursor > 0)
                {
                    taskCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(showSideTasks && taskCursor < taskCount - 1)
                {
                    taskCursor++;
                    return;
                }
                break;
            }
            break;

        case 22:
            {
            if(rightSoftKey)
            {
                // notEnoughGold locks this screen: leaving, moving and buying are all ignored
                // while it is set. Nothing in this method clears it.
                if(!notEnoughGold)
                {
                    weaponDescriptions = null;
                    weaponNames = null;
                    armorNames = null;
                    armorDescriptions = null;
                    itemNames = null;
                    itemDescriptions = null;
                    gameState = 5;
                    return;
                }
                break;
            }
            if(upKey)
            {
                if(buyCursor > 0 && !notEnoughGold)
                {
                    buyCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(buyCursor < listLength - 1 && !notEnoughGold)
                {
                    buyCursor++;
                    return;
                }
                break;
            }
            // && binds tighter than ||, so this leaves unless fire or the left soft key is down
            // and no gold shortage is flagged.
            if(!fireKey && !leftSoftKey || notEnoughGold)
                break;
            if(eventIndex == 11)
            {
                // The price text is looked up by item id, parsed and divided by economy.skillFlag,
                // so "300" with a skillFlag of 2 costs 150. A non-numeric entry throws
                // NumberFormatException.
                if(this.gold - Integer.parseInt(this.itemPrices[this.equipStock[this.buyCursor]]) / this.economy.skillFlag < 0)
                {
                    this.notEnoughGold = true;
                    break;
                }
                this.gold -= Integer.parseInt(this.itemPrices[this.equipStock[this.buyCursor]]) / this.economy.skillFlag;
                // Here category 0 buys through addItem and any other category through
                // addSpecialItem.
                if(this.shopCategory == 0)
                    this.addItem(this.equipStock[this.buyCursor]);
                else
                    this.addSpecialItem(this.equipStock[this.buyCursor]);
                break;
            } else
            if(this.eventIndex == 10)
            {
                if(this.gold - Integer.parseInt(this.itemPrices[this.shopStock[this.buyCursor]]) / this.economy.skillFlag < 0)
                {
                    this.notEnoughGold = true;
                    break;
                }
                this.gold -= Integer.parseInt(this.itemPrices[this.shopStock[this.buyCursor]]) / this.economy.skillFlag;
                this.addStockItem(this.shopStock[this.buyCursor]);
            }
            return;
            }

        case 23:
            if(rightSoftKey)
            {
                weaponDescriptions = null;
                weaponNames = null;
                armorNames = null;
                armorDescriptions = null;
                itemNames = null;
                itemDescriptions = null;
                gameState = 5;
                return;
            }
            if(upKey)
            {
                if(sellCursor > 0)
                {
                    sellCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(sellCursor < listLength - 1)
                {
                    sellCursor++;
                    return;
                }
                break;
            }
            if(fireKey || leftSoftKey)
            {
                if(!hasItems)
                    return;
                sellSelected();
                return;
            }
            break;

        case 24:
            if(rightSoftKey)
            {
                recipeNames = null;
                recipeTexts = null;
                gameState = 5;
                return;
            }
            if(upKey)
            {
                if(selectedRecipe > 0)
                {
                    selectedRecipe--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                // recipeNames must already be loaded, as it is when this screen is opened from the
                // shop.
                if(selectedRecipe < recipeNames.length - 1)
                {
                    selectedRecipe++;
                    return;
                }
                break;
            }
            // Crafting waits for any showing message to clear.
            if((fireKey || leftSoftKey) && messageTimer == 0)
                tryCraft();
            break;

        case 25:
            // While an escape result is set, or revealPhase is 0, every key is ignored.
            if(escapeState > 0)
                return;
            if(revealPhase == 0)
                return;
            // battle won: step through the reward screens
            if(rewardStep >= 1)
            {
                if(fireKey)
                {
                	int dropRoll;
                	int idx;
                    switch(rewardStep)
                    {
                    case 2:
                        // The gold reward is the summed health times (rewardBoosts[1] + 1), halved
                        // with integer division. A sum of 40 gives 20 with the flag at 0 and 40
                        // with it at 1.
                        gold += sumEnemyGold() * (rewardBoosts[1] + 1) / 2;
                        for(idx = 0; idx < 2; idx++)
                            itemRewards[idx] = -1;

                        // When the first roll gives 0, the item step follows. A second roll of 0
                        // grants one item and 1 grants two different ones. Any other first roll
                        // skips step 3 by jumping straight to 4.
                        if((dropRoll = nextRandom() % 2) == 0)
                        {
                            rewardStep++;
                            int itemRoll;
                            if((itemRoll = nextRandom() % 2) == 0)
                            {
                                itemRewards[0] = pickRandomEntry();
                            } else
                            if(itemRoll == 1)
                            {
                                itemRewards[0] = pickRandomEntry();
                                // This re-rolls until the two rewards differ. pickRandomEntry must
                                // be able to return at least two distinct values or this never
                                // ends.
                                do
                                    itemRewards[1] = pickRandomEntry();
                                while(itemRewards[1] == itemRewards[0]);
                            }
                            loadItemNames();
                            return;
                        }
                        rewardStep += 2;
                        return;

                    case 3:
                        // -1 marks an empty reward. The entries are reset afterwards so they
                        // cannot be granted twice.
                        for(idx = 0; idx < 2; idx++)
                            if(itemRewards[idx] > -1)
                                addStockItem(itemRewards[idx]);

                        for(idx = 0; idx < itemRewards.length; idx++)
                            itemRewards[idx] = -1;

                        rewardStep++;
                        itemNames = null;
                        return;

                    case 4:
                        for(idx = 0; idx < partySize; idx++)
                            if(heroStats[idx][0] != 0 || fallenExpFlags[idx] == 1)
                            {
                                // Experience is (e * (rewardBoosts[0] + 1) + e * rewardBoosts[2] /
                                // 10) * rateMultiplier, where e = calcExp(level). With e = 50,
                                // flags 1 and 3 and a multiplier of 1, that is 100 + 15 = 115.
                                // Heroes with column 0 at zero gain only when their fallenExpFlags
                                // entry is 1.
                                heroStats[idx][6] += (calcExp(heroStats[idx][7]) * (rewardBoosts[0] + 1) + (calcExp(heroStats[idx][7]) * rewardBoosts[2]) / 10) * economy.rateMultiplier;
                                // One hero reaching its column 12 threshold is enough to send the
                                // whole party through the level-up step.
                                if(heroStats[idx][6] >= heroStats[idx][12])
                                    rewardStep = 5;
                            }

                        // This cleanup (unloadFight, processPendingAction, dropping panelBorderImage,
                        // rewardStep back to 0) ends the reward sequence. The same steps appear at
                        // steps 5 and 6, and the copies must stay alike.
                        if(rewardStep != 5)
                        {
                            unloadFight();
                            processPendingAction();
                            panelBorderImage = null;
                            rewardStep = 0;
                            return;
                        }
                        break;

                    case 5:
                        for(idx = 0; idx < partySize; idx++)
                            if(heroStats[idx][6] >= heroStats[idx][12])
                            {
                                // Experience above the threshold is dropped, so a hero gains at
                                // most one level per battle.
                                heroStats[idx][6] = 0;
                                heroStats[idx][12] = addThirtyPercent(heroStats[idx][12]);
                                heroStats[idx][7]++;
                                initLevelStats(idx);
                                recordLevel(idx, heroStats[idx][7]);
                            }

                        // The break leaves only this loop. One nonzero cleared level is enough to
                        // show the skill step.
                        for(idx = 0; idx < 3; idx++)
                            if(learnedSkills[idx] > 0)
                            {
                                rewardStep = 6;
                                loadMagicNames();
                                break;
                            }

                        if(rewardStep != 6)
                        {
                            unloadFight();
                            processPendingAction();
                            panelBorderImage = null;
                            rewardStep = 0;
                            return;
                        }
                        break;

                    case 6:
                        magicNames = null;
                        for(idx = 0; idx < 3; idx++)
                            if(learnedSkills[idx] > 0)
                            {
                                // Values 1 to 6 go to skillSlotsHero0, 7 to 12 to skillSlotsHero1 and
                                // 13 upward to skillSlotsHero2. These are the tables the skill
                                // screen shows as tabs 0, 1 and 2. Each value lands in the first
                                // slot whose itemId is -1, and is dropped if none is free.
                                if(learnedSkills[idx] < 7)
                                {
                                    for(int slot = 0; slot < skillSlotsHero0.length; slot++)
                                        if(skillSlotsHero0[slot].skillId == -1)
                                        {
                                            skillSlotsHero0[slot].skillId = learnedSkills[idx];
                                            break;
                                        }

                                } else
                                if(learnedSkills[idx] < 13)
                                {
                                    for(int slot = 0; slot < skillSlotsHero1.length; slot++)
                                        if(skillSlotsHero1[slot].skillId == -1)
                                        {
                                            skillSlotsHero1[slot].skillId = learnedSkills[idx];
                                            break;
                                        }

                                } else
                                {
                                    for(int slot = 0; slot < skillSlotsHero2.length; slot++)
                                        if(skillSlotsHero2[slot].skillId == -1)
                                        {
                                            skillSlotsHero2[slot].skillId = learnedSkills[idx];
                                            break;
                                        }

                                }
                            }

                        // Clearing all three entries keeps the next battle from granting them
                        // again.
                        for(idx = 0; idx < 3; idx++)
                            learnedSkills[idx] = 0;

                        unloadFight();
                        processPendingAction();
                        panelBorderImage = null;
                        rewardStep = 0;
                        break;

                    default:
                        return;
                    }
                }
                return;
            }
            // The key branches nest by direction. Up and right reach the block just below, and
            // left and down reach the block after it. So up and right step the battle menu and the
            // enemy target backwards, while left and down step them forwards. Only fire and the
            // soft keys pass both tests.
            if(!leftKey && !downKey)
            {
                if(!rightKey && !upKey)
                {
                    if(fireKey)
                    {
                        if(heroTurn)
                        {
                            if(battleMenuIndex == 1)
                            {
                                // Skill 9 can move onto any hero, but firing it at a hero whose
                                // column 0 is nonzero is refused. Every other skill only reaches
                                // heroes with nonzero column 0.
                                if(heroStats[activeRow][0] != 0 && skillSlotsHero1[skillCursor].skillId == 9)
                                    return;
                                battleMenuIndex = 0;
                                messageTimer = 1;
                                performAttack();
                                hitTimer = 1;
                                heroTurn = false;
                                return;
                            }
                            battleMenuOpen = true;
                            battleMenuIndex = 0;
                            heroTurn = false;
                            return;
                        }
                        if(enemyTurn)
                        {
                            messageTimer = 1;
                            enemyTurn = false;
                            chooseSkill();
                            // A matching guess plays the skill animation for guardChoice + 6. A
                            // miss plays frame 52 and shows the label beside the user. For
                            // attackedHero 1 the label sits at heroSlotXY[2] + 15 = 210 and
                            // heroSlotXY[3] - 50 = 168.
                            if(attackType == this.guardChoice)
                            {
                                this.heroSprites[this.attackedHero].configure(-1, lookupIndex(this.attackedHero + 11, this.guardChoice + 6));
                                break;
                            }
                            this.heroSprites[this.attackedHero].configure(-1, lookupIndex(this.attackedHero + 11, 52));
                            hitTimer = 1;
                            this.hitKind = 1;
                            this.labelX = heroSlotXY[this.attackedHero + this.attackedHero] + 15;
                            this.labelY = heroSlotXY[this.attackedHero + this.attackedHero + 1] - 50;
                            return;
                        }
                        if(battleMenuOpen)
                        {
                            switch(battleMenuIndex)
                            {
                            case 0:
                                battleMenuOpen = false;
                                targetSelecting = true;
                                activeEnemy = 0;
                                // Targeting starts at enemy 0 and walks backwards, wrapping to
                                // enemyCount - 1, past every enemy whose health is 0. At least
                                // one enemy must have nonzero health or this loop never ends.
                                while(enemies[activeEnemy].y == 0) 
                                    if(--activeEnemy < 0)
                                        activeEnemy = enemyCount - 1;
                                return;

                            case 1:
                                loadImages();
                                loadMagicNames();
                                loadMagicDescs();
                                loadStatePics();
                                gameState = 19;
                                // The skill screen opens on the acting hero's tab. Left and right
                                // are ignored in battle, so the tab cannot change.
                                activeTab = activeRow;
                                skillCursor = 0;
                                battleMenuOpen = false;
                                return;

                            case 2:
                                loadImages();
                                loadItemNames();
                                loadItemDescs();
                                loadStatePics();
                                gameState = 18;
                                return;

                            case 3:
                                if(scriptedFight)
                                {
                                    escapeState = 2;
                                    battleMenuOpen = false;
                                    return;
                                }
                                // When scriptedFight is set the result is always 2. Otherwise
                                // rolls of 0 or 1 out of four give 2 and the rest give 1. The
                                // battle menu closes either way.
                                if(nextRandom() % 4 <= 1)
                                {
                                    escapeState = 2;
                                    battleMenuOpen = false;
                                    return;
                                }
                                escapeState = 1;
                                battleMenuOpen = false;
                                return;

                            case 4:
                                loadItemNames();
                                loadItemDescs();
                                buyCursor = 0;
                                loadImages();
                                // The battle shop stocks eight ids, 5 to 9 then 13 to 15. These
                                // match the eight basePrices entries indexed by the same cursor.
                                shopStock = new int[8];
                                for(int idx = 0; idx < 5; idx++)
                                    shopStock[idx] = idx + 5;

                                for(int idx = 0; idx < 3; idx++)
                                    shopStock[idx + 5] = idx + 13;

                                gameState = 29;
                                break;

                            default:
                                return;
                            }
                            return;
                        }
                        if(targetSelecting)
                        {
                            if(battleMenuIndex == 0)
                            {
                                targetSelecting = false;
                                attackMenuOpen = true;
                                attackType = 0;
                                return;
                            }
                            if(battleMenuIndex == 1)
                            {
                                messageTimer = 1;
                                performAttack();
                                attackType = -1;
                                chooseAttack();
                                targetSelecting = false;
                                return;
                            }
                            return;
                        }
                        if(attackMenuOpen)
                        {
                            attackMenuOpen = false;
                            messageTimer = 1;
                            enemyAttackMode = 0;
                            // The attacker is moved onto the chosen enemy's slot before its
                            // animation is set. Damage is computed and the next attack chosen
                            // afterwards.
                            heroSprites[activeRow].x = enemySlotXY[activeEnemy + activeEnemy];
                            this.heroSprites[activeRow].y = enemySlotXY[activeEnemy + activeEnemy + 1];
                            this.heroSprites[activeRow].configure(-1, lookupIndex(activeRow + 11, this.attackType + 2));
                            this.computeAttackDamage(activeRow, 1, 0, 0);
                            chooseAttack();
                            return;
                        }
                        break;
                    }
                    if(rightSoftKey)
                    {
                        if(battleMenuOpen)
                        {
                            battleMenuOpen = false;
                            update();
                            return;
                        }
                        if(targetSelecting)
                        {
                            if(battleMenuIndex == 0)
                            {
                                battleMenuOpen = true;
                                targetSelecting = false;
                                return;
                            }
                            if(battleMenuIndex == 1)
                            {
                                targetSelecting = false;
                                loadImages();
                                loadMagicNames();
                                loadMagicDescs();
                                loadStatePics();
                                gameState = 19;
                                return;
                            }
                            return;
                        }
                        if(attackMenuOpen)
                        {
                            targetSelecting = true;
                            attackMenuOpen = false;
                            return;
                        }
                        if(heroTurn && battleMenuIndex == 1)
                        {
                            heroTurn = false;
                            targetSelecting = false;
                            loadImages();
                            loadMagicNames();
                            loadMagicDescs();
                            loadStatePics();
                            gameState = 19;
                            return;
                        }
                    }
                    break;
                }
                if(battleMenuOpen)
                {
                    battleMenuIndex--;
                    if(battleMenuIndex < 0)
                    {
                        battleMenuIndex = 4;
                        return;
                    }
                    break;
                }
                if(targetSelecting)
                {
                    // Same stepping rule as when targeting opens: one slot back with wraparound,
                    // then onward past zero-health enemies. A living enemy must exist.
                    if(--activeEnemy < 0)
                        activeEnemy = enemyCount - 1;
                    while(enemies[activeEnemy].y == 0) 
                        if(--activeEnemy < 0)
                            activeEnemy = enemyCount - 1;
                    return;
                }
                if(attackMenuOpen)
                {
                    // Up also reaches this block, so the rightKey test keeps up from moving the
                    // attack choice. The choice stays within 0 to 3.
                    if(rightKey && attackType < 3)
                    {
                        attackType++;
                        return;
                    }
                    break;
                }
                if(enemyTurn)
                {
                    // As with the attack choice, only rightKey moves the guard choice here, and it
                    // stays within 0 to 3.
                    if(rightKey && guardChoice < 3)
                    {
                        guardChoice++;
                        return;
                    }
                    break;
                }
                if(heroTurn && battleMenuIndex == 1)
                {
                    // Hero targeting for a skill wraps through 0 to partySize - 1. Unless the
                    // selected skill's itemId is 9, heroes whose column 0 is zero are skipped, so
                    // one with nonzero column 0 must exist.
                    if(--activeRow < 0)
                        activeRow = partySize - 1;
                    if(skillSlotsHero1[skillCursor].skillId != 9)
                    {
                        while(heroStats[activeRow][0] == 0)
                            if(--activeRow < 0)
                                activeRow = partySize - 1;
                        return;
                    }
                }
                break;
            }
            if(battleMenuOpen)
            {
                battleMenuIndex++;
                if(battleMenuIndex > 4)
                {
                    battleMenuIndex = 0;
                    return;
                }
                break;
            }
            if(targetSelecting)
            {
                // Forward twin of the backward step. Past the last slot it wraps to 0, and
                // zero-health enemies are skipped.
                if(++activeEnemy > enemyCount - 1)
                    activeEnemy = 0;
                while(enemies[activeEnemy].y == 0) 
                    if(++activeEnemy > enemyCount - 1)
                        activeEnemy = 0;
                return;
            }
            if(attackMenuOpen)
            {
                if(leftKey && attackType > 0)
                {
                    attackType--;
                    return;
                }
                break;
            }
            if(enemyTurn)
            {
                if(leftKey && guardChoice > 0)
                {
                    guardChoice--;
                    return;
                }
                break;
            }
            if(heroTurn && battleMenuIndex == 1)
            {
                if(++activeRow > partySize - 1)
                    activeRow = 0;
                if(skillSlotsHero1[skillCursor].skillId != 9)
                {
                    while(heroStats[activeRow][0] == 0)
                        if(++activeRow > partySize - 1)
                            activeRow = 0;
                    return;
                }
            }
            break;

        case 27:
            // Start-up sound prompt: left soft turns sound on and starts it, right soft leaves it
            // off. Both go to state 2.
            if(leftSoftKey)
            {
                soundOption = 0;
                musicPlayer.play(0);
                gameState = 2;
                return;
            }
            if(rightSoftKey)
            {
                soundOption = 1;
                gameState = 2;
                return;
            }
            break;

        case 28:
            // The economy screen takes every key while it is open.
            economy.handleKey();
            return;

        case 29:
            {
            if(rightSoftKey)
            {
                if(!notEnoughGold)
                {
                    itemNames = null;
                    itemDescriptions = null;
                    gameState = 25;
                    return;
                }
                break;
            }
            if(upKey)
            {
                if(buyCursor > 0 && !notEnoughGold)
                {
                    buyCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                // The cursor stays within 0 to 7, the eight stocked entries.
                if(buyCursor < 7 && !notEnoughGold)
                {
                    buyCursor++;
                    return;
                }
                break;
            }
            if(!fireKey && !leftSoftKey || notEnoughGold)
                break;
            // The price is checked and charged with integer division. With 600 gold and a price of
            // 625 the purchase is refused and notEnoughGold locks the screen.
            if(gold - this.basePrices[this.buyCursor] / this.economy.skillFlag < 0)
            {
                this.notEnoughGold = true;
                break;
            }
            this.gold -= this.basePrices[this.buyCursor] / this.economy.skillFlag;
            this.addStockItem(this.shopStock[this.buyCursor]);
            return;
            }

        case 30:
            if(leftSoftKey)
            {
                midlet.openUrl();
                return;
            }
            if(rightSoftKey)
            {
                frameTiles = null;
                gameState = 3;
                return;
            }
            break;
        }
        return;
    }

    /**
     * Releasing any key clears every key flag, so holding two keys and releasing one also drops
     * the other.
     */
    protected final void keyReleased(int keyCode) {
        this.rightKey = false;
        this.leftKey = false;
        this.downKey = false;
        this.upKey = false;
        this.rightSoftKey = false;
        this.leftSoftKey = false;
        this.poundKey = false;
        this.fireKey = false;
    }

    /**
     * Only place 10 (shop stock) and place 11 (equipment stock) in towns 10, 15 and 16 are filled. Any
     * other town or place leaves shopStock and equipStock as they were. shopCategory 0 selects the
     * weapon list, and any other value the armour list.
     */
    private void prepareLists() {
        switch (this.currentMap) {
            case 10:
                switch (this.eventIndex) {
                    case 10:
                        this.shopStock = new int[7];
                        this.shopStock[0] = 0;
                        this.shopStock[1] = 3;
                        this.shopStock[2] = 10;
                        this.shopStock[3] = 17;
                        this.shopStock[4] = 23;
                        this.shopStock[5] = 27;
                        this.shopStock[6] = 31;
                        return;
                    case 11:
                        if (this.shopCategory == 0) {
                            this.equipStock = new int[1];
                            this.equipStock[0] = 0;
                            return;
                        } else {
                            this.equipStock = new int[2];
                            this.equipStock[0] = 0;
                            this.equipStock[1] = 1;
                            return;
                        }
                }
                return;
            case 15:
                switch (this.eventIndex) {
                    case 10:
                        this.shopStock = new int[14];
                        this.shopStock[0] = 0;
                        this.shopStock[1] = 1;
                        this.shopStock[2] = 3;
                        this.shopStock[3] = 8;
                        this.shopStock[4] = 16;
                        this.shopStock[5] = 17;
                        this.shopStock[6] = 18;
                        this.shopStock[7] = 23;
                        this.shopStock[8] = 24;
                        this.shopStock[9] = 25;
                        this.shopStock[10] = 27;
                        this.shopStock[11] = 29;
                        this.shopStock[12] = 30;
                        this.shopStock[13] = 31;
                        return;
                    case 11:
                        if (this.shopCategory == 0) {
                            this.equipStock = new int[2];
                            this.equipStock[0] = 1;
                            this.equipStock[1] = 3;
                            return;
                        } else {
                            this.equipStock = new int[1];
                            this.equipStock[0] = 2;
                            return;
                        }
                }
                return;
            case 16:
                switch (this.eventIndex) {
                    case 10:
                        this.shopStock = new int[19];
                        this.shopStock[0] = 0;
                        this.shopStock[1] = 1;
                        this.shopStock[2] = 3;
                        this.shopStock[3] = 8;
                        this.shopStock[4] = 17;
                        this.shopStock[5] = 18;
                        this.shopStock[6] = 19;
                        this.shopStock[7] = 20;
                        this.shopStock[8] = 21;
                        this.shopStock[9] = 22;
                        this.shopStock[10] = 23;
                        this.shopStock[11] = 24;
                        this.shopStock[12] = 25;
                        this.shopStock[13] = 26;
                        this.shopStock[14] = 27;
                        this.shopStock[15] = 28;
                        this.shopStock[16] = 29;
                        this.shopStock[17] = 30;
                        this.shopStock[18] = 31;
                        return;
                    case 11:
                        if (this.shopCategory == 0) {
                            this.equipStock = new int[3];
                            this.equipStock[0] = 4;
                            this.equipStock[1] = 5;
                            this.equipStock[2] = 6;
                            return;
                        } else {
                            this.equipStock = new int[1];
                            this.equipStock[0] = 3;
                            return;
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Repaints about every 50 ms, roughly 20 frames per second, and never stops. An interrupt is
     * printed and the loop carries on.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            repaint();
        }
    }

    // Returns the index after which the line should be broken, or 0 if the whole text fits.
    private static int lineBreakIndex(String text, Font font, int maxWidth, int breakMode) {
        int width = 0;
        try {
            for (int index = 0; index < text.length(); index++) {
                char c;
                // The newline or '#' is included before the returned index, so the caller can
                // strip it. Width is not counted for it.
                if ((c = text.charAt(index)) == '\n' || c == '#') return index + 1;
                width += font.charWidth(c);
                switch (breakMode) {
                    case 0:
                        // Returns the index of the first character that does not fit, so that
                        // character starts the next line. Width breaks happen only in breakMode 0
                        // with maxWidth above 0; otherwise only '\n' and '#' break. A first
                        // character wider than maxWidth returns 0, the same as the whole text
                        // fitting.
                        if (maxWidth > 0 && width > maxWidth) return index;
                        break;
                }
            }
        } catch (Exception exception) {
            System.out.println(new StringBuffer("change line exception = ").append(exception).toString());
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Splits text into at most maxLines lines at '\n', '#' or the width limit. For "ab#cd" with
     * room to spare, the result is {"ab", "cd"}. The text after the last break always becomes the
     * final line, even when empty, so a trailing '#' adds an empty line. Returns null when more
     * than maxLines lines are needed or any step throws.
     */
    private static String[] splitLines(Graphics graphics, String text, int maxWidth, int unused, int maxLines) {
        int count = 0;
        String[] lines = new String[maxLines];
        int breakIndex = 0;
        String[] result = null;
        try {
            while ((breakIndex = lineBreakIndex(text, graphics.getFont(), maxWidth, 0)) != 0) {
                // A '#' break drops only the '#'. A '\n' break drops the newline and the character
                // before it.
                if (text.charAt(breakIndex - 1) != '\n' && text.charAt(breakIndex - 1) != '#') lines[count] = text.substring(0, breakIndex);
                else if (text.charAt(breakIndex - 1) == '\n') lines[count] = text.substring(0, breakIndex - 2);
                else lines[count] = text.substring(0, breakIndex - 1);
                text = text.substring(breakIndex, text.length());
                count++;
            }
            lines[count] = text;
            count++;
            result = new String[count];
            for (int index = 0; index < count; index++) result[index] = lines[index];
        } catch (Exception exception) {
            System.out.println(new StringBuffer("get string exception = ").append(exception).toString());
            System.out.println("");
        }
        return result;
    }

    // Draws dialog text; some letters act as markers that change the colour, draw a portrait
    // or trigger story and quest events before the following character is drawn.
    private void drawDialogText(Graphics graphics, String text, int x, int y, int color, int unused) {
        if (text == null) return;
        int line = 0;
        graphics.setColor(color);
        // Only two rows (lineHeight << 1) are visible at once; other rows fall outside the clip.
        graphics.setClip(10, y, screenWidth, this.lineHeight << 1);
        for (int index = 0; index < text.length(); index++) {
            // Wrapping is tested before drawing, so a glyph starting just left of screenWidth - 20
            // may extend past it. Later rows restart at x = 10.
            if (x >= screenWidth - 20) {
                x = 10;
                line++;
            }
            // Each marker letter below is consumed and the character after it is drawn in its
            // place without being checked. So a marker letter is drawn as text only when it
            // directly follows another marker. A marker must never be the last character, because
            // charAt(++index) would then throw StringIndexOutOfBoundsException, which nothing here
            // catches.
            char c = text.charAt(index);
            if (index < text.length()) {
                if (text.charAt(index) == 'H') {
                    // 'H', 'C' and 'D' each show one 64 px tall frame of the portrait strip just
                    // above the bottom bar. The frame is picked by shifting the image left by 51,
                    // 0 or 103 px and clipping to its width.
                    graphics.setClip(0, screenHeight - this.bottomBand - 64, 52, 64);
                    graphics.drawImage(this.portraitSheet, -51, screenHeight - this.bottomBand - 64, 20);
                    graphics.setClip(x, y, screenWidth, this.lineHeight << 1);
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 'C') {
                    graphics.setClip(0, screenHeight - this.bottomBand - 64, 51, 64);
                    graphics.drawImage(this.portraitSheet, 0, screenHeight - this.bottomBand - 64, 20);
                    graphics.setClip(x, y, screenWidth, this.lineHeight << 1);
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 'D') {
                    graphics.setClip(0, screenHeight - this.bottomBand - 64, 53, 64);
                    graphics.drawImage(this.portraitSheet, -103, screenHeight - this.bottomBand - 64, 20);
                    graphics.setClip(x, y, screenWidth, this.lineHeight << 1);
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 'Z') {
                    graphics.setColor(255, 0, 0);
                    c = text.charAt(++index);
                    this.partySize = 2;
                } else if (text.charAt(index) == 'h') {
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 't') {
                    graphics.setColor(255, 0, 0);
                    c = text.charAt(++index);
                } else if (text.charAt(index) == 'y') {
                    graphics.setColor(color);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = true;
                    this.pendingQuestEvent = true;
                } else if (text.charAt(index) == 'm') {
                    // setColor(int) takes 0xRRGGBB, so 16733782 is 0xFF5656.
                    graphics.setColor(16733782);
                    c = text.charAt(++index);
                    // A story step clears every task counter and sets all quest slots to -1, which
                    // is what updateQuests looks for as a free slot.
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        this.storyStep++;
                        this.zhouyunlongFrame = 0;
                        this.zhouyunlongState = 0;
                        this.houmenFrame = 0;
                        this.houmenState = 0;
                        this.qianmenFrame = 0;
                        this.qianmenState = 0;
                        this.hantongFrame = 0;
                        this.hantongState = 0;
                        this.diziFrame = 0;
                        this.diziState = 0;
                        for (int slot = 0; slot < this.sideQuestIds.length; slot++) this.sideQuestIds[slot] = -1;
                    }
                } else if (text.charAt(index) == 'n') {
                    // Advances storyStep without touching tasks or quests, unlike 'm'.
                    graphics.setColor(1033471);
                    c = text.charAt(++index);
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        this.storyStep++;
                    }
                } else if (text.charAt(index) == 'f') {
                    graphics.setColor(1033471);
                    c = text.charAt(++index);
                    if (this.pendingQuestEvent) {
                        this.pendingQuestEvent = false;
                        updateQuests(0);
                    }
                } else if (text.charAt(index) == 's') {
                    graphics.setColor(16515327);
                    c = text.charAt(++index);
                    // Completing a quest removes it and takes the handed-in items: at place 23 one
                    // of special item 0, elsewhere the item and amount chosen by chapter, town and
                    // place.
                    if (this.pendingQuestEvent) {
                        this.pendingQuestEvent = false;
                        updateQuests(1);
                        if (this.eventIndex == 23) {
                            int amount = 0;
                            switch (this.eventIndex) {
                                case 23:
                                    amount = 1;
                                    break;
                            }
                            // Emptied slots are removed by shifting later slots left and writing
                            // itemId -1, count 0 into the last, so used slots stay contiguous.
                            for (int slot = 0; slot < this.weaponSlotsHero0.length; slot++) {
                                if (this.weaponSlotsHero0[slot].itemId == 0) {
                                    this.weaponSlotsHero0[slot].count -= amount;
                                    if (this.weaponSlotsHero0[slot].count < 1) {
                                        for (int next = slot + 1; next < this.weaponSlotsHero0.length; next++) {
                                            this.weaponSlotsHero0[next - 1].itemId = this.weaponSlotsHero0[next].itemId;
                                            this.weaponSlotsHero0[next - 1].count = this.weaponSlotsHero0[next].count;
                                        }
                                        this.weaponSlotsHero0[this.weaponSlotsHero0.length - 1].itemId = -1;
                                        this.weaponSlotsHero0[this.weaponSlotsHero0.length - 1].count = 0;
                                    }
                                }
                            }
                        } else {
                            // If no case below matches, itemId and amount stay 0, so slots holding
                            // item 0 lose nothing.
                            int itemId = 0;
                            int amount = 0;
                            switch (storyAct) {
                                case 1:
                                    switch (this.currentMap) {
                                        case 10:
                                            switch (this.eventIndex) {
                                                case 11:
                                                    itemId = 23;
                                                    amount = 1;
                                                    break;
                                                case 13:
                                                    itemId = 10;
                                                    amount = 1;
                                                    break;
                                            }
                                    }
                                    break;
                                case 2:
                                    switch (this.currentMap) {
                                        case 10:
                                            switch (this.eventIndex) {
                                                case 10:
                                                    itemId = 17;
                                                    amount = 15;
                                                    break;
                                                case 15:
                                                    itemId = 31;
                                                    amount = 1;
                                                    break;
                                            }
                                    }
                                    break;
                                case 4:
                                    switch (this.currentMap) {
                                        case 16:
                                            switch (this.eventIndex) {
                                                case 26:
                                                    itemId = 30;
                                                    amount = 30;
                                                    break;
                                            }
                                    }
                                    break;
                            }
                            for (int slot = 0; slot < this.inventorySlots.length; slot++) {
                                if (this.inventorySlots[slot].itemId == itemId) {
                                    this.inventorySlots[slot].count -= amount;
                                    if (this.inventorySlots[slot].count < 1) {
                                        for (int next = slot + 1; next < this.inventorySlots.length; next++) {
                                            this.inventorySlots[next - 1].itemId = this.inventorySlots[next].itemId;
                                            this.inventorySlots[next - 1].count = this.inventorySlots[next].count;
                                        }
                                        this.inventorySlots[this.inventorySlots.length - 1].itemId = -1;
                                        this.inventorySlots[this.inventorySlots.length - 1].count = 0;
                                    }
                                }
                            }
                        }
                    }
                } else if (text.charAt(index) == 'a') {
                    graphics.setColor(16515327);
                    c = text.charAt(++index);
                    // Money is paid only in chapter 1, town 10, places 11 and 13; elsewhere this
                    // marker only changes the colour.
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        switch (storyAct) {
                            case 1:
                                switch (this.currentMap) {
                                    case 10:
                                        switch (this.eventIndex) {
                                            case 11:
                                                this.gold += 50;
                                                break;
                                            case 13:
                                                this.gold += 50;
                                                break;
                                        }
                                }
                        }
                    }
                } else if (text.charAt(index) == 'b') {
                    graphics.setColor(16515327);
                    c = text.charAt(++index);
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        switch (storyAct) {
                            case 1:
                                switch (this.currentMap) {
                                    case 10:
                                        switch (this.eventIndex) {
                                            case 13:
                                                addStockItem(10);
                                        }
                                }
                                break;
                            case 2:
                                switch (this.currentMap) {
                                    case 10:
                                        switch (this.eventIndex) {
                                            case 10:
                                                addItem(8);
                                                break;
                                            case 15:
                                                addStockItem(31);
                                        }
                                }
                                break;
                            case 4:
                                switch (this.currentMap) {
                                    case 16:
                                        switch (this.eventIndex) {
                                            case 21:
                                                addStockItem(32);
                                                break;
                                            case 23:
                                                addItem(4);
                                                break;
                                            case 24:
                                                addStockItem(8);
                                                break;
                                            case 25:
                                                addStockItem(5);
                                                break;
                                            case 26:
                                                addItem(11);
                                        }
                                }
                                break;
                        }
                    }
                }
            }
            // Text scrolls by two rows per page to match the two-row clip. With lineHeight 12,
            // dialogPage 1 and line 3, the glyph lands at y + 36 - 24 = y + 12, the second visible
            // row. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawChar(c, x, y + line * this.lineHeight - this.dialogPage * (this.lineHeight << 1), 20);
            x += this.font.charWidth(c);
        }
        // Records how many rows the last drawn text took, counting the first.
        this.lastLineCount = line + 1;
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * True if any slot holds questId; asking for -1 reports whether a free slot exists.
     */
    private boolean hasQuest(int questId) {
        for (int slot = 0; slot < this.sideQuestIds.length; slot++) if (this.sideQuestIds[slot] == questId) return true;
        return false;
    }

    // Mode 0 adds the quest of the current place to the active list, mode 1 removes it.
    private void updateQuests(int mode) {
        // If no case matches, questId stays 0, so the call adds or removes quest 0.
        int questId = 0;
        switch (storyAct) {
            case 1:
                switch (this.currentMap) {
                    case 10:
                        switch (this.eventIndex) {
                            case 11:
                                questId = 0;
                                break;
                            case 13:
                                questId = 1;
                        }
                }
                break;
            case 2:
                switch (this.currentMap) {
                    case 10:
                        switch (this.eventIndex) {
                            case 10:
                                questId = 3;
                                break;
                            case 15:
                                questId = 2;
                        }
                        break;
                    case 16:
                        switch (this.eventIndex) {
                            case 23:
                                questId = 4;
                        }
                }
                break;
            case 4:
                switch (this.currentMap) {
                    case 16:
                        switch (this.eventIndex) {
                            case 21:
                                questId = 5;
                                break;
                            case 23:
                                questId = 4;
                                break;
                            case 26:
                                questId = 6;
                        }
                }
                break;
        }
        // Here mode is the parameter, which hides the static field GameCanvas.mode. Values other
        // than 0 and 1 do nothing.
        if (mode == 0) {
            // The scan stops at the first -1, so it relies on occupied slots being contiguous from
            // slot 0; the removal branch keeps that by shifting. A quest already present is not
            // added twice, and nothing is added when all ten slots are full.
            for (int slot = 0; slot < this.sideQuestIds.length; slot++) {
                if (this.sideQuestIds[slot] == questId) return;
                if (this.sideQuestIds[slot] == -1) {
                    this.sideQuestIds[slot] = questId;
                    return;
                }
            }
        } else if (mode == 1) {
            for (int slot = 0; slot < this.sideQuestIds.length; slot++) {
                if (this.sideQuestIds[slot] == questId) {
                    for (int next = slot + 1; next < this.sideQuestIds.length; next++) this.sideQuestIds[next - 1] = this.sideQuestIds[next];
                    this.sideQuestIds[this.sideQuestIds.length - 1] = -1;
                    return;
                }
            }
        }
    }

    /**
     * Draws plain text with no marker handling and no clip of its own. It wraps at screenWidth -
     * 16 and restarts rows at x = 16, while the first row begins at the given x.
     */
    private void drawWrappedText(Graphics graphics, String text, int x, int y) {
        if (text == null) return;
        int line = 0;
        for (int index = 0; index < text.length(); index++) {
            if (x >= screenWidth - 16) {
                x = 16;
                line++;
            }
            char c = text.charAt(index);
            graphics.drawChar(c, x, y + line * this.lineHeight, 20);
            x += this.font.charWidth(c);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 加载脚本数据。
     */
    private void initStory() {
        // Both images are reloaded on every call, before any text is read.
        loadSystemImage();
        loadHeadImage();
        // The reset to 0 matters for map/event combinations that match no case. They start at
        // dialog 0, but scriptIndex, dialogLines and commands keep whatever the previous call left.
        dialogIndex = 0;
        boolean found;
        String text;
        switch (storyAct) {
        case 1:
            switch (currentMap) {
            // This branch does not check eventIndex, so any event on this map loads the same
            // dialog.
            case 1:
                text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/zhouyunlong.txt");
                dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                dialogIndex = zhouyunlongState;
                text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/zhouyunlong_sc.txt");
                commands = splitLines(canvasGraphics, text, 0, 0, 10);
                scriptIndex = zhouyunlongFrame;
                break;
            case 10:
                switch (eventIndex) {
                case 9:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/dizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    // diziState/diziFrame are shared with the dizi of storyAct 3, so both resume from
                    // the same place.
                    dialogIndex = diziState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/dizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = diziFrame;
                    break;
                case 10:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/liquan.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    // liquanState/liquanFrame are also the saved progress for laoban in storyAct 4.
                    // Advancing one of these NPCs moves the other's resume point.
                    dialogIndex = liquanState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/liquan_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = liquanFrame;
                    break;
                case 11:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/fangbo.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    // fangboState/fangboFrame are shared with gongjiang in storyAct 4.
                    dialogIndex = fangboState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/fangbo_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = fangboFrame;
                    // At state 10, if containsId(0) holds and hasItem(23, 1) fails, the dialog
                    // jumps to 15 and restarts its frame at 0.
                    if ((dialogIndex == 10) && (hasQuest(0)) && (!hasItem(23, 1))) {
                        dialogIndex = 15;
                        scriptIndex = 0;
                    }
                    break;
                case 12:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/hantongniu.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = hantongState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/hantongniu_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 10);
                    scriptIndex = hantongFrame;
                    break;
                case 13:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/wangchunlan.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = wangchunlanState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/wangchunlan_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = wangchunlanFrame;
                    // At state 9 with containsId(1), the branch depends on hasItem(10, 1). Without
                    // it the dialog stays at 9 with frame 12; with it, it goes to 10 with frame
                    // 14.
                    if ((dialogIndex == 9) && (hasQuest(1))) {
                        if (!hasItem(10, 1)) {
                            dialogIndex = 9;
                            scriptIndex = 12;
                        } else {
                            dialogIndex = 10;
                            scriptIndex = 14;
                        }
                    }
                    break;
                case 14:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/qianmendizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    // qianmenState/qianmenFrame are shared with qianmendizi in storyAct 3.
                    dialogIndex = qianmenState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/qianmendizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = qianmenFrame;
                    break;
                case 15:
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/houmendizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    // houmenState/houmenFrame are also used by houmendizi in storyAct 2 and storyAct 3.
                    dialogIndex = houmenState;
                    text = ResourceLoader.instance.loadText("/renwu/luoxiafeng/houmendizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = houmenFrame;
                    break;
                }
                break;
            }
            break;
        case 2:
            switch (currentMap) {
            case 10:
                switch (eventIndex) {
                case 10:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/liquan.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = liquanState;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/liquan_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = liquanFrame;
                    // At state 20 with containsId(3), the dialog stays at 20 (frame 2) unless
                    // hasItem(17, 15) holds, in which case it moves to 21 (frame 4).
                    if ((dialogIndex == 20) && (hasQuest(3))) {
                        if (!hasItem(17, 15)) {
                            dialogIndex = 20;
                            scriptIndex = 2;
                        } else {
                            dialogIndex = 21;
                            scriptIndex = 4;
                        }
                    }
                    break;
                case 11:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/fangbo.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    // This NPC has no saved progress and always opens at dialog 0, frame 0.
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/fangbo_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 14:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/qianmendizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/qianmendizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 15:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/houmendizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = houmenState;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/houmendizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = houmenFrame;
                    // At state 13 with containsId(3), hasItem(31, 1) decides between 13/2 and
                    // 17/4.
                    if ((dialogIndex == 13) && (hasQuest(3))) {
                        if (!hasItem(31, 1)) {
                            dialogIndex = 13;
                            scriptIndex = 2;
                        } else {
                            dialogIndex = 17;
                            scriptIndex = 4;
                        }
                    }
                    break;
                case 16:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/shueixiedizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = shueixieState;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/shueixiedizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = shueixieFrame;
                    break;
                case 17:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/jingbiandizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = jingbianState;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/jingbiandizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = jingbianFrame;
                    break;
                case 18:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/liusanmao.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/liusanmao_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 19:
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/zhangtianchou.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = zhangtianchouState;
                    text = ResourceLoader.instance.loadText("/renwu/jinghu/zhangtianchou_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = zhangtianchouFrame;
                    break;
                }
                break;
            }
            break;
        case 3:
            switch (currentMap) {
            case 2:
                switch (eventIndex) {
                case 0:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/hedaxia.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/hedaxia_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                }
                break;
            case 10:
                switch (eventIndex) {
                case 9:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/dizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = diziState;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/dizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = diziFrame;
                    break;
                case 10:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    // The liquan and fangbo files of this map are loaded from two currentMap cases (10
                    // and 15), and both always start at 0/0.
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 11:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 14:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/qianmendizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = qianmenState;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/qianmendizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = qianmenFrame;
                    break;
                case 15:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/houmendizi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = houmenState;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/houmendizi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = houmenFrame;
                    break;
                }
                break;
            case 15:
                switch (eventIndex) {
                case 10:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 11:
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 20);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                }
                break;
            }
            break;
        case 4:
            switch (currentMap) {
            case 5:
                switch (eventIndex) {
                // Events 1 and 2 share one dialog and one saved state.
                case 1:
                case 2:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi1.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = busanState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi1_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = busanFrame;
                    break;
                }
                break;
            case 16:
                switch (eventIndex) {
                case 1:
                case 2:
                    // These files differ from those in currentMap 5, but both use
                    // busanState/busanFrame, so progress carries across the two places.
                    text = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = busanState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = busanFrame;
                    break;
                case 10:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/laoban.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = liquanState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/laoban_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = liquanFrame;
                    break;
                case 11:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/gongjiang.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = fangboState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/gongjiang_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = fangboFrame;
                    break;
                case 20:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/xiaoer.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = 0;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/xiaoer_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = 0;
                    break;
                case 21:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/liyong.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = liyongState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/liyong_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = liyongFrame;
                    // liyongState and liyongFrame hold this NPC's saved position and frame, and
                    // xiueState holds xiue's position. If xiue is at 5 or 6 and this NPC is
                    // still at 0, it jumps to 4/2. If xiue is at 10 or 11 and this NPC is below
                    // 15, it jumps to 15/4. Otherwise the saved values stand.
                    if (((xiueState != 5) && (xiueState != 6)) || (liyongState != 0)) {
                        if (((xiueState != 10) && (xiueState != 11)) || (liyongState >= 15)) break;
                        dialogIndex = 15;
                        scriptIndex = 4;
                        break;
                    }
                    dialogIndex = 4;
                    scriptIndex = 2;
                    break;
                case 22:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/helaoqi.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = helaoqiState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/helaoqi_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = helaoqiFrame;
                    // The override only runs for saved states 0 and 14. Every other state resumes
                    // exactly as saved.
                    if (((dialogIndex != 0) && (dialogIndex != 14))) break;
                    found = false;

                    for (int i = 0; i < this.inventorySlots.length; i++) {
                        // Here t becomes true if any entry in inventorySlots has an index above 32. Every
                        // entry must be non-null, and inventorySlots itself must be set, or this loop
                        // throws.
                        if (this.inventorySlots[i].itemId <= 32) continue;
                        found = true;
                        break;
                    }

                    // From the start state, owning an actor above index 32 moves the dialog
                    // straight to 1/2.
                    if (dialogIndex == 0) {
                        if (found) {
                            dialogIndex = 1;
                            scriptIndex = 2;
                        }
                        break;
                    }
                    // State 14 is a choice point. The default is 13/2. branchChoice 0 picks 14/4
                    // when itemTraded is set and 15/4 otherwise. branchChoice 1 always picks 15/4.
                    // Any other value keeps 13/2.
                    if (dialogIndex == 14) {
                        dialogIndex = 13;
                        scriptIndex = 2;
                        if (branchChoice == 0) {
                            if (itemTraded) {
                                dialogIndex = 14;
                                scriptIndex = 4;
                            } else if (!itemTraded) {
                                dialogIndex = 15;
                                scriptIndex = 4;
                            }
                            branchChoice = -1;
                        } else if (branchChoice == 1) {
                            dialogIndex = 15;
                            scriptIndex = 4;
                            branchChoice = -1;
                        }
                        // The no-actor fallback runs after the choice has been handled. A pending
                        // branchChoice is therefore consumed (reset to -1) even when the state is
                        // then forced back to 0/0.
                        if (!found) {
                            dialogIndex = 0;
                            scriptIndex = 0;
                        }
                        break;
                    }
                    break;
                case 23:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/huangwulong.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = huangState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/huangwulong_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    // The frame is restored from huangFrame.
                    scriptIndex = huangFrame;
                    // At state 12 with containsId(4), the dialog advances to 13/4 only if some
                    // weaponSlotsHero0 entry has index 0 and a count of at least 1. Otherwise it stays at
                    // 12/2. The entries must be non-null.
                    if ((dialogIndex == 12) && (hasQuest(4))) {
                        found = false;
                        for (int i = 0; i < this.weaponSlotsHero0.length; i++) {
                            if ((this.weaponSlotsHero0[i].itemId != 0) || (this.weaponSlotsHero0[i].count < 1)) continue;
                            found = true;
                            break;
                        }
                        if (!found) {
                            dialogIndex = 12;
                            scriptIndex = 2;
                        } else {
                            dialogIndex = 13;
                            scriptIndex = 4;
                        }
                    }
                    break;
                case 24:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/youxia.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = youxiaState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/youxia_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = youxiaFrame;
                    // branchChoice 0 at state 10 or 11 leads to 13/2, and branchChoice 1 leads to
                    // 10/2. Both reset branchChoice to -1 so the choice is applied once. With no
                    // pending choice (-1), state 11 or 12 settles on 12/0, while state 10 keeps
                    // its saved values.
                    if (((dialogIndex != 10) && (dialogIndex != 11)) || (branchChoice != 0)) {
                        if (((dialogIndex == 10) || (dialogIndex == 11)) &&
                            (branchChoice == 1)) {
                            dialogIndex = 10;
                            scriptIndex = 2;
                            branchChoice = -1;
                        } else if (((dialogIndex == 11) || (dialogIndex == 12)) &&
                        (branchChoice == -1)) {
                            dialogIndex = 12;
                            scriptIndex = 0;
                        }
                    } else {
                        dialogIndex = 13;
                        scriptIndex = 2;
                        branchChoice = -1;
                    }
                    break;
                case 25:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/xiue.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 40);
                    dialogIndex = xiueState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/xiue_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = xiueFrame;
                    // This mirrors the gate in case 21 with the roles swapped. If liyong
                    // (liyongState) is at 13 or 14 and xiue is below 6, xiue goes to 6/4. If
                    // liyong is in 30..32 and xiue is below 12, xiue goes to 12/6.
                    if (((liyongState != 13) && (liyongState != 14)) || (xiueState >= 6)) {
                        if ((liyongState >= 30) && (liyongState <= 32) && (xiueState < 12)) {
                            dialogIndex = 12;
                            scriptIndex = 6;
                        }
                    } else {
                        dialogIndex = 6;
                        scriptIndex = 4;
                    }
                    break;
                case 26:
                    text = ResourceLoader.instance.loadText("/renwu/duhe/yangfuren.txt");
                    dialogLines = splitLines(canvasGraphics, text, 0, 0, 50);
                    dialogIndex = yangfurenState;
                    text = ResourceLoader.instance.loadText("/renwu/duhe/yangfuren_sc.txt");
                    commands = splitLines(canvasGraphics, text, 0, 0, 50);
                    scriptIndex = yangfurenFrame;
                    // At state 13 with containsId(6), hasItem(30, 30) decides between 13/2 and
                    // 16/4.
                    if ((dialogIndex == 13) && (hasQuest(6))) {
                        if (!hasItem(30, 30)) {
                            dialogIndex = 13;
                            scriptIndex = 2;
                        } else {
                            dialogIndex = 16;
                            scriptIndex = 4;
                        }
                    }
                    break;
                }
                break;
            }
            break;
        }
        // This runs whether or not any case matched, so the dialog phase starts even with the
        // previous texts still loaded.
        phase = 1;
        advanced = true;
    }

    private void loadFight(){
        releaseMapImages();
        // The effect manager is reset only when counter is 0.
        if(soundOption == 0){
            musicPlayer.stop();
            musicPlayer.play(1);
        }
        battleBuffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = battleBuffer.getGraphics();
        bufferHeight = battleBuffer.getHeight();
        bufferWidth = battleBuffer.getWidth();
        // One quarter of the buffer width, e.g. 240 gives 60.
        revealEnd = bufferWidth/2/2;
        viewHeight = screenHeight;
        viewWidth = screenWidth;
        revealPhase = 0;
        waveX = 0;
        revealProgress = 0;
        for(int i = 0;i < 3;i ++){
            fallenExpFlags[i] = 0;
        }
        inBattle = true;
        battleImages = new Image[14];
        for(int i = 0;i < battleImages.length;i ++){
            battleImages[i] = ResourceLoader.instance.loadImage("/png/zhandou" + i+".png");
        }
        int backgroundIndex = 0;
        
        // Maps not listed keep background 0.
        switch(currentMap){
            case 4:
            case 5:
            case 6:
                backgroundIndex=3;
                break;
            case 2:
            case 3:
                backgroundIndex=1;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                backgroundIndex=0;
                break;
            case 13:
            case 14:
            case 15:
                backgroundIndex=2;
                break;
        }
        battleBackground = ResourceLoader.instance.loadImage("/png/beijing"+ backgroundIndex +".png");
        // loadEnemies must run before the sprite arrays below, since it sets enemyCount and the
        // enemies array.
        loadEnemies();
        enemySprites = new CartoonSprite[enemyCount];                        
        heroSprites = new CartoonSprite[partySize];
        
        int enemyPos = 0;
        // Enemy i is placed at bounds[2i], bounds[2i+1]; the table has three positions, so
        // enemyCount must not exceed 3. The same holds for heroes and heroSlotXY.
        for(int i = 0;i < enemyCount;i ++){
            enemySprites[i] = new CartoonSprite(enemySlotXY[enemyPos],enemySlotXY[enemyPos + 1]);
            enemyPos+=2;
        }
        int heroPos = 0;
        for(int j = 0;j < partySize;j ++){          
          heroSprites[j] = new CartoonSprite(heroSlotXY[heroPos],heroSlotXY[heroPos + 1]);
          heroPos +=2;
        }
        try{
            for(int i = 0;i < enemyCount;i ++){
                enemySprites[i].loadCartoon(enemies[i].x,0,lookupIndex(enemies[i].x,1));
            }
            // Player cartoon sprites
            for(int j = 0;j < partySize;j ++){
                // A hero at 0 hp loads a separate cartoon with action 10 instead of 1; the second
                // argument differs per hero slot.
                if(heroStats[j][0] == 0){                 
                 switch(j) {
                  case 0:
                   heroSprites[j].loadCartoon(j+11,1,lookupIndex(j+11,10));
                        break;
                 case 1:
                    heroSprites[j].loadCartoon(j+11,2,lookupIndex(j+11,10));
                        break;
                 case 2:
                     heroSprites[j].loadCartoon(j+11,0,lookupIndex(j+11,10));
                 }
                }else{
                heroSprites[j].loadCartoon(j + 11,0,lookupIndex(j+11,1));
                }
            }
        }catch(Exception e){
            System.out.println("load cartoon in loadfight");
        }
        // The turn order must be built and turnIndex reset before advanceTurnIndex reads
        // turnOrder at that index.
        sortTurnOrder();     
        turnIndex = 0;        
        advanceTurnIndex();
        rollPartyAttack();      
    }

    private void unloadFight(){
        loadLevelAssets();
        if(soundOption == 0){
            musicPlayer.stop();
            musicPlayer.play(0);
        }
        // The reward boosts and the per-fight speed bonus are cleared so they do not carry into
        // the next fight.
        for(int i = 0;i < 3;i ++){
            rewardBoosts[i] = 0;
        }        
        for(int i = 0;i < this.partySize;i ++){
            heroStats[i][17] = 0;
        }
        inBattle = false;
        battleImages = null;
        battleBackground = null;
        enemySprites = null;
        heroSprites = null;
        turnOrder = null;
        // gameState 5 is set last, after all fight resources are released.
        gameState = 5;                                
    }

    private void processPendingAction(){
        if(!scriptedFight) return;
        // The flag is cleared before dispatch so the action runs once per request.
        scriptedFight = false;
        switch(scriptedFightCount){
            case 1:                
                currentMap = 15;
                loadLevelAssets();
                startChapter();
                advanced = true;
                return;
                case 2:
                    advanced = true;
                    return;
                // Action 3 returns without setting advanced.
                case 3:
                    return;
                // Action 4 changes the map and starts the chapter without calling loadLevelAssets.
                case 4:
                    currentMap = 6;
                    startChapter();
                    advanced = true;
                    break;
            }
    }

    private void advanceTurnIndex(){
        // heroTurn and enemyTurn are not cleared here; the recursive calls below rely on the
        // branch that fires having cleared its own flag first.
        for(int i = 0;i < this.partySize;i ++){
            if(this.turnOrder[this.turnIndex][0] ==i +11){
                activeRow = i;
                heroTurn = true;
            }            
        }
        if(!heroTurn){ 
            for(int i = 0;i < this.enemyCount;i ++){
                if(this.turnOrder[this.turnIndex][0] ==this.enemies[i].x){                    
                    activeEnemy = i;
                    enemyTurn = true;
                }
                
            }
        }
        
        // A slot whose hero has 0 hp is skipped by moving to the next slot, wrapping from the last
        // index (partySize + enemyCount - 1) back to 0.
        if(heroTurn){          
           if(heroStats[activeRow][0] == 0){ //if the cartoon just hp 0                
                heroTurn = false;
                turnIndex ++;
                if(turnIndex > this.partySize + this.enemyCount - 1){
                    turnIndex=0;
                }                
                advanceTurnIndex();
           }           
        }else if(enemyTurn&&this.enemies[activeEnemy].y == 0){
            enemyTurn = false;            
            this.turnIndex ++;
            if(this.turnIndex > this.partySize + this.enemyCount - 1){
                this.turnIndex = 0;
            }            
            advanceTurnIndex();
        }
      //根据此角色轮到角色还是敌人    
    }

    private void sortTurnOrder(){ //分配出手顺序
      // Each row holds {id, speed}: heroes use ids 11 to 13 and enemies use their type, so an
      // enemy type equal to 11, 12 or 13 would be read as a hero in advanceTurnIndex.
      turnOrder = new int[this.partySize + this.enemyCount][2];
      for(int i = 0;i < this.partySize;i ++){
        turnOrder[i][0] = i + 11;           
        // Hero speed is stat 3 plus speedBoost plus the per-fight bonus in stat 17, e.g. 20 + 5 +
        // 3 = 28; unloadFight zeroes stat 17 when the fight ends.
        turnOrder[i][1] = heroStats[i][3] + speedBoost + heroStats[i][17];
      }
      for(int i = 0;i < this.enemyCount;i ++){
        turnOrder[this.partySize + i][0] = this.enemies[i].x;
        turnOrder[this.partySize + i][1] = this.enemies[i].width;
      }
    for(int i = 0;i < turnOrder.length;i ++){
        // Bubble sort by speed, fastest first; it swaps only on strictly greater speed, so on a
        // tie heroes stay ahead of enemies and keep their slot order.
        for(int j = turnOrder.length - 1;j > i;j --){
            if(turnOrder[j][1] > turnOrder[j - 1][1]){
                int tmpSpeed = turnOrder[j - 1][1];
                turnOrder[j - 1][1] = turnOrder[j][1];
                turnOrder[j][1] = tmpSpeed;
                int tmpId = turnOrder[j - 1][0];
                turnOrder[j - 1][0] = turnOrder[j][0];
                turnOrder[j][0] = tmpId;
            }
        }
    }
    }

    private int randomEnemyIndex(String[] values){
        int result = 0;
        // The roll is 1 to 100 when nextRandom is non-negative. The ten values are cumulative
        // percent limits, e.g. "40","70","100" with roll 55 gives 2.
        int roll = nextRandom() % 100 + 1;
        try{
        if(roll <= Integer.parseInt(values[0])){
            result = 1;
        }else if(roll <= Integer.parseInt(values[1])){
            result = 2;
        }else if(roll <= Integer.parseInt(values[2])){
            result = 3;
        }else if(roll <= Integer.parseInt(values[3])){
            result = 4;
        }else if(roll <= Integer.parseInt(values[4])){
            result = 5;
        }else if(roll <= Integer.parseInt(values[5])){
            result = 6;
        }else if(roll <= Integer.parseInt(values[6])){
            result = 7;
        }else if(roll <= Integer.parseInt(values[7])){
            result = 8;
        }else if(roll <= Integer.parseInt(values[8])){
            result = 9;
        }else if(roll <= Integer.parseInt(values[9])){
            result = 10;
        }
        }catch(Exception e){
            System.out.println("randenemy="+e);
        }
        return result;
    }

    private void loadEnemies(){
        String[] lines = null;
        String enemyDataText;
        enemyLevel = 0;
        int[] enemyIds = new int[3];
        int i = 0;
        // scriptedFight is still true here because processPendingAction clears it only after the
        // fight; the hp boost below depends on that.
        if(scriptedFight){
            switch(scriptedFightCount){
                case 1:
                    enemyLevel = 30;
                    enemyCount = 1;
                    enemyIds[0] = 9;          
                    break;
                case 2:
                    enemyLevel = 50;
                    enemyCount = 1;
                    enemyIds[0] = 4;
                    break;
                case 3:
                    enemyLevel = 65;
                    enemyCount = 1;
                    enemyIds[0] = 2;
                    break;
                case 4:
                    enemyLevel = 66;
                    enemyCount = 1;
                    enemyIds[0] = 15;
                    break;
            }
        }else{
            int roll = nextRandom() % 100 + 1;
            switch(currentMap){
                case 2:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_midao1.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0,0,50);
                    // Level is 7 to 12 here; each map uses its own base and spread the same way.
                    enemyLevel = nextRandom() % 6 + 7;
                    // Roll 1 to 60 gives one enemy, 61 to 89 two, 90 to 100 three.
                    if(roll <= 60){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 90){
                        enemyCount = 2;
                        break;
                    }                    
                    enemyCount = 3;
                    break;
                case 3:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_midao2.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 6 + 12;
                    if(roll <= 55){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 85){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 4:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_shanlu.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 8 + 28;
                    if(roll <= 30){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 65){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 5:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_baiyanglin.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 5 + 32;
                    if(roll <= 25){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 60){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 6:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_dutou.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 5 + 35;
                    if(roll <= 25) {
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 50){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 8:
                case 10:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_luoxiafeng.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 2 + 2;
                    if(roll <= 75){
                        enemyCount = 1;
                     break;   
                    }
                    enemyCount = 2;
                    break;
                case 9:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_jinghu.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 2 + 6;
                    if(roll <= 65){
                       enemyCount = 1;
                       break;                         
                    }
                    enemyCount = 2;
                    break;
                case 11:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_dieyungu.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0,50);
                    enemyLevel = nextRandom() % 3 + 3;
                    if(roll <= 70){
                       enemyCount = 1;
                       break;                     
                    }
                    enemyCount = 2;
                    break;
                case 13:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_taohualin.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0,50);
                    enemyLevel = nextRandom() % 8 + 23;
                    if(roll <= 40){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 75){
                        enemyCount = 2;
                        break;        
                    }                
                    enemyCount = 3;
                    break;
                case 14:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_yehoulin.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 5 + 21;
                    if(roll <= 45){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 80){
                        enemyCount = 2;
                        break;
                    }  
                    enemyCount = 3;
                    break;
                case 15:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_yueshan.txt");
                    lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 9 + 14;
                    if(roll <= 50){
                        enemyCount = 1;
                       break;                                
                    }
                    if(roll < 80){
                       enemyCount = 2;
                       break;    
                    }               
                    enemyCount = 3;
                    break;
        }
        // 同一场战斗中的敌人种类互不相同
        for(i = 0;i < enemyCount;i ++){
            enemyIds[i] = randomEnemyIndex(lines);
                    switch(i){
                    case 1:
                        while(enemyIds[i] == enemyIds[i - 1]){
                            enemyIds[i] = randomEnemyIndex(lines);
                        }
                        break;
                    
                    case 2:
                        while((enemyIds[i] == enemyIds[i - 1])||enemyIds[i] == enemyIds[i - 2]){
                            enemyIds[i] = randomEnemyIndex(lines);
                        }
                        break;
                    }
            }
        }
        enemies = new CombatStats[enemyCount];
        for(i = 0;i < enemyCount;i ++){
            enemies[i] = new CombatStats();
            enemies[i].x = enemyIds[i];//怪物种类
            // Enemy data files are numbered from 0, so type 1 reads enemy0.txt.
            enemyDataText = ResourceLoader.instance.loadText("/man/enemy"+(enemies[i].x - 1)+".txt");
            lines = splitLines(this.canvasGraphics, enemyDataText, 0, 0, 50);
            //乘以等级
            enemies[i].y = Integer.parseInt(lines[0]) + enemyLevel * Integer.parseInt(lines[8]);
            enemies[i].level = Integer.parseInt(lines[1]) + enemyLevel * Integer.parseInt(lines[9]);
            enemies[i].experience = Integer.parseInt(lines[2]) + enemyLevel * Integer.parseInt(lines[10]);
            enemies[i].width = Integer.parseInt(lines[3]) + enemyLevel * Integer.parseInt(lines[11]);
            enemies[i].height = Integer.parseInt(lines[4]) + enemyLevel * Integer.parseInt(lines[12]);
            enemies[i].moveSpeed = Integer.parseInt(lines[5]) + enemyLevel * Integer.parseInt(lines[13]);
            enemies[i].attackSpeed = Integer.parseInt(lines[6]) + enemyLevel * Integer.parseInt(lines[14]);
            enemies[i].direction = Integer.parseInt(lines[7]) + enemyLevel * Integer.parseInt(lines[15]);
        }
        if(scriptedFight){
            // Scripted fights multiply hp by 4.5 in integer steps: 220 * 3 * 15 / 10 = 990.
            // Multiplying before dividing keeps the half that dividing first would drop.
            enemies[0].y = (enemies[0].y * 3) * 15 / 10;
        }
    }


    // Called by the constructor before soundOption is set to -1.
    // Resets the start-up state; everything else is set up by new game / load game.
    private void initState() {
        gameState = 1;
        messageTimer = 0;
        loadTicks = 0;
        menuIndex = 0;
    }
}
