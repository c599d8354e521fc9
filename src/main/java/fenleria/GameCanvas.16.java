package fenleria;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. The static gameState picks which screen handles keys. Leaving a screen sets its
 * images and texts to null so they can be reclaimed.
 */
public final class GameCanvas extends Canvas implements Runnable
{
 
    private MapMidlet midlet;
    private Thread thread;
    private Font font;
    private Random random = new Random();  
    int originX;
    int originY;
    private Image bukuaiSheet;
    private Image frameImage;
    private Image borderImage;
    private Image iconImage;
    private Image cursorImage;
    private Image[] tileImages;
    private Image[] heroImages;
    private Image[] enemyImages;
    private Image[] effectImages;
    private Image[] numberImages;
    private Image[] faceImages;
    private Image[] arrowImages;
    private Image[] buttonImages;
    private Image titleImage;
    private Image placeImage;
    private Image rewardImage;
    private Image[] menuImages;
    private Image[] menuIcons;
    private Graphics offscreenGraphics;
    private boolean mapDirty;
    private boolean spritesDirty;
    private Image[] titleImages;
    private int menuIndex; 
    private Image helpImage;
    private Image aboutImage;
    private int helpPage;
    int soundOption;
    /**
     * Chooses the screen that handles keys; it starts at 1.
     */
    static int gameState = 1; 
    private Image headImage;
    private boolean paused;
    private int pauseMenuIndex;
    private int activeTab; 
    int alertLevel;
    private int enemySlotCount;
    private int statusPage;
    private String[] weaponNames;
    private String[] armorNames;
    private String[] itemNames;
    private String[] itemNames2;
    private String[] descriptions;
    private String[] armorDescriptions;
    private String[] categoryDescriptions;
    private Selection[] actorsA;
    private Selection[] actorsB;
    private Selection[] actorsC;
    private Selection[] toolSlots;
    private Selection[] actorsE;
    private Selection[] actorsF;
    Equipment[] effectSlots;
    Equipment[] effectEntities;
    Equipment[] bulletEntities;
    private int weaponCursor;
    private int weaponCount;
    private int armorCursor;
    private int armorCount;
    private int commandIndex;
    private int lastIndex;
    private int cursorIndex;
    private int itemCount;
    private boolean itemTargetSelecting;
    private boolean skillTargetSelecting;
    private Image[] panelImages; 
    private int itemTarget;
    private int skillTarget;
    private boolean showSideTasks;
    private int taskCursor;
    private int taskCount;
    private String[] mainTaskTexts;
    private String[] mainTaskNames;
    private String[] sideTaskTexts;
    private String[] sideTaskNames;
    /**
     * Ten item slots; -1 marks an empty one.
     */
    private int[] itemSlots = new int[10];
    private boolean listReady;
    private int systemMenuIndex;
    private boolean systemMenuOpen;
    private boolean loadPending;
    private boolean shopMenuOpen;
    private int shopMenuIndex;
    private int shopCategory;
    private boolean categoryMenuOpen;
    private int[] shopItemIds;
    private int[] stockItemIds;
    private int buyCursor;
    private int sellCursor;
    private String[] itemPrices;
    /**
     * Eight prices indexed by buyCursor in state 29, in the same order as the stock ids built for
     * the battle shop. Each is divided by economy.skillFlag before charging, which must be
     * nonzero. For example, 1250 with a skillFlag of 2 costs 625.
     */
    private int[] basePrices = {560, 620, 1250, 1320, 1580, 200, 150, 1888};
    private int listLength; 
    private boolean notEnoughGold;
    int messageTimer;
    private String[] recipeNames;
    private String[] recipeTexts;
    private int recipeCursor;
    private int messageId;
    private boolean innMenuOpen;
    private int innChoice;
    private boolean choiceDialogOpen;
    private int choiceIndex;
    private boolean itemUsed;
    boolean inBattle;
    private boolean battleMenuOpen;
    private int battleMenuIndex;
    private int escapeResult;
    /**
     * One flag per hero. 1 lets a hero whose column 0 is zero still earn experience.
     */
    private int[] assistFlags = new int[3];
    /**
     * Entry 0 multiplies experience, entry 1 gold, and entry 2 adds tenths of experience in the
     * reward steps.
     */
    private int[] commandFlags = new int[3];
    Enemy[] enemies;
    CartoonSprite[] cartoonSprites;
    /**
     * One x,y pair per enemy slot, read at 2 * bandCount and 2 * bandCount + 1, so bandCount must
     * stay within 0 to 2. For bandCount 1 the attacker is moved to (50, 212).
     */
    static int[] bounds = {77, 180, 50, 212, 50, 151};
    /**
     * One x,y pair per hero, read at 2 * skillUser and 2 * skillUser + 1. The skill label is drawn
     * 15 to the right of and 50 above that pair.
     */
    static int[] gradientEnd = {162, 181, 195, 218, 193, 149};
    private static int activeRow;
    static int bandCount;
    private boolean enemyTargeted;
    private boolean skillMenuOpen;
    private boolean targetSelecting;
    private int skillUser;
    private boolean attackMenuOpen;
    private int attackChoice;
    private int skillChoice;
    private int damageRoll;
    static int bossTriggered;
    private int labelX;
    private int labelY; 
    private int labelVisible;
    boolean battleEnded; 
    private int rewardStep;
    /**
     * Up to two item rewards; -1 means none.
     */
    private int[] itemRewards = new int[2];
    /**
     * Three entries, 0 meaning none. Nonzero values are placed into the skill tables during the
     * reward steps.
     */
    int[] clearedLevels = new int[3];
    /**
     * One row of 18 ints per hero. Column 0 is refilled from 10 and column 1 from 11 at the inn.
     * Column 1 pays skill costs. Column 6 gathers experience toward the threshold in column 12,
     * and column 7 is the level.
     */
    static int[][] heroStats;
    int gold; 
    private static int chapterIndex;
    private int phase;
    private static int mapId;
    private int actionType;
    private boolean actionPending2;
    private int lastKey = -1; 
    private int mapId2;
    private boolean levelDone;
    static int screenWidth;
    static int screenHeight;
    boolean leftSoftKey;
    boolean rightSoftKey;
    boolean fireKey;
    private boolean poundKey;
    boolean upKey;
    boolean downKey;
    private boolean leftKey;
    private boolean rightKey;
    private boolean canAct = true;
    private boolean introPending;
    private String[] dialogLines;
    private int dialogIndex;
    private int dialogScroll;
    private CombatStats[] actors;
    private static int enemyCount;
    private boolean eventTriggered;
    private boolean actionQueued;
    private Image popupImage;  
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
    private Equipment calculator;
    private SaveData saveData;
    private SoundManager effectManager;
    private int battleState;
    private ShopScreen economy;
    private CartoonSprite cameraTarget;
    private int flyState;
    private int systemScreen;
     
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

        case -7: // '\uFFF9'
            rightSoftKey = true;
            break;

        case -6: // '\uFFFA'
            leftSoftKey = true;
            break;
        }
        // These are the Canvas game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. One key can
        // raise both a raw-code flag and a game-action flag.
        switch(gameAction)
        {
        default:
            break;

        case 1: // '\001'
            upKey = true;
            break;

        case 6: // '\006'
            downKey = true;
            break;

        case 5: // '\005'
            rightKey = true;
            break;

        case 2: // '\002'
            leftKey = true;
            break;

        case 8: // '\b'
            fireKey = true;
            break;

        }
        // 35 is Canvas.KEY_POUND, the '#' key.
        if(keyCode == 35) 
            poundKey = true;
        switch(gameState)
        {
 
        case 3: // '\003'
            // While a load is pending the main menu takes no keys.
            if(loadPending)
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

                case 0: // '\0'
                    titleImages = null;
                    levelDone = true;
                    canAct = true;
                    alertLevel = 1;
                    loadTeamStats();
                    initSlots();
                    initInventory();
                    initUnits();
                    // -1 means no map. After loading, a value of 0 or more is what sends play
                    // straight to state 10.
                    mapId = -1;
                    actionType = 0;
                    actionPending2 = false;
                    chapterIndex = 0;
                    lastKey = -1;
                    // -1 marks an empty item slot.
                    for(int idx = 0; idx < itemSlots.length; idx++)
                        itemSlots[idx] = -1;

                    // The count texts must parse as integers, or NumberFormatException escapes
                    // this handler.
                    economy.currentCount = Integer.parseInt(economy.countText);
                    economy.maxCount = Integer.parseInt(economy.countText);
                    for(int idx = 0; idx < economy.slotCounts.length; idx++)
                        economy.slotCounts[idx] = Integer.parseInt(economy.slotCountText);

                    introPending = true;
                    dialogScroll = 0;
                    loadHeadImage();
                    messageTimer = 0;
                    gameState = 6;
                    break;

                case 1: // '\001'
                    {
                    GameCanvas self = this;
                    levelDone = true;
                    self.spritesDirty = true;
                    self.mapDirty = true;
                    self.canAct = true;
                    self.actionPending2 = false;
                    // If load(0) returns false, this one fresh entry is what actors holds
                    // afterwards.
                    self.actors = new CombatStats[1];
                    self.actors[0] = new CombatStats();
                    self.loadTeamStats();
                    self.initSlots();
                    self.initInventory();
                    self.initUnits();
                    // Any exception stops the restore where it happened and is only printed.
                    // Fields set before it keep their loaded values; the rest keep what the init
                    // calls gave them.
                    try {
						if(self.saveData.load(0))
                        {
                            self.actors[0].level = self.saveData.level;
                            self.actors[0].lives = self.saveData.lives;
                            self.actors[0].score = self.saveData.score;
                            self.actors[0].coins = self.saveData.coins;
                            chapterIndex = self.saveData.stage;
                            self.mapId2 = self.saveData.bonus;
                            // The loop bounds here (3, 10, 3 by 18, 7, 6, 5, 41, 5, 4, 5, 3, 3)
                            // must fit both the save's arrays and the arrays being filled, or an
                            // index exception cuts the restore short.
                            for(int idx = 0; idx < 3; idx++)
                                self.commandFlags[idx] = self.saveData.slots[idx];

                            mapId = self.saveData.selected;
                            self.actionType = self.saveData.moves;
                            self.lastKey = self.saveData.combo;
                            for(int idx = 0; idx < 10; idx++)
                                self.itemSlots[idx] = self.saveData.items[idx];

                            self.alertLevel = self.saveData.round;
                            for(int idx = 0; idx < 3; idx++)
                            {
                                for(int slot = 0; slot < 18; slot++)
                                    heroStats[idx][slot] = self.saveData.grid[idx][slot];

                            }

                            self.gold = self.saveData.count;
                            // Each table row packs two fields, column 0 then column 1. This
                            // pairing is the only mapping and must stay in step with whatever
                            // fills the table.
                            self.npcX = self.saveData.table[0][0];
                            self.npcY = self.saveData.table[0][1];
                            self.hantongState = self.saveData.table[1][0];
                            self.hantongFrame = self.saveData.table[1][1];
                            self.diziState = self.saveData.table[2][0];
                            self.diziFrame = self.saveData.table[2][1];
                            self.houmenState = self.saveData.table[3][0];
                            self.eventCounter = self.saveData.table[3][1];
                            self.counterA = self.saveData.table[4][0];
                            self.counterB = self.saveData.table[4][1];
                            self.busanState = self.saveData.table[5][0];
                            self.busanFrame = self.saveData.table[5][1];
                            self.comboCount2 = self.saveData.table[6][0];
                            self.bonusCount = self.saveData.table[6][1];
                            self.counterC = self.saveData.table[7][0];
                            self.counterD = self.saveData.table[7][1];
                            self.npcDrop = self.saveData.table[8][0];
                            self.npcAnim = self.saveData.table[8][1];
                            self.npcPhase = self.saveData.table[9][0];
                            self.npcCooldown = self.saveData.table[9][1];
                            self.jingbianState = self.saveData.table[10][0];
                            self.jingbianFrame = self.saveData.table[10][1];
                            self.npcHeightValue = self.saveData.table[11][0];
                            self.npcOffsetX = self.saveData.table[11][1];
                            self.huangState = self.saveData.table[12][0];
                            self.heroHealth = self.saveData.table[12][1];
                            self.heroMaxHealth = self.saveData.table[13][0];
                            self.heroMana = self.saveData.table[13][1];
                            self.heroMaxMana = self.saveData.table[14][0];
                            self.heroAttack = self.saveData.table[14][1];
                            self.heroDefense = self.saveData.table[15][0];
                            self.heroLevel = self.saveData.table[15][1];
                            self.heroExp = self.saveData.table[16][0];
                            self.heroGold = self.saveData.table[16][1];
                            self.helaoqiState = self.saveData.table[17][0];
                            self.helaoqiFrame = self.saveData.table[17][1];
                            for(int idx = 0; idx < 7; idx++)
                            {
                                // Each row of these tables holds level, itemId, defense, attack
                                // and bonus, in that order.
                                self.effectSlots[idx].level = self.saveData.tableP[idx][0];
                                self.effectSlots[idx].itemId = self.saveData.tableP[idx][1];
                                self.effectSlots[idx].defense = self.saveData.tableP[idx][2];
                                self.effectSlots[idx].attack = self.saveData.tableP[idx][3];
                                self.effectSlots[idx].bonus = self.saveData.tableP[idx][4];
                            }

                            for(int idx = 0; idx < 6; idx++)
                            {
                                self.effectEntities[idx].level = self.saveData.tableQ[idx][0];
                                self.effectEntities[idx].itemId = self.saveData.tableQ[idx][1];
                                self.effectEntities[idx].defense = self.saveData.tableQ[idx][2];
                                self.effectEntities[idx].attack = self.saveData.tableQ[idx][3];
                                self.effectEntities[idx].bonus = self.saveData.tableQ[idx][4];
                            }

                            for(int idx = 0; idx < 5; idx++)
                            {
                                self.bulletEntities[idx].level = self.saveData.tableR[idx][0];
                                self.bulletEntities[idx].itemId = self.saveData.tableR[idx][1];
                                self.bulletEntities[idx].defense = self.saveData.tableR[idx][2];
                                self.bulletEntities[idx].attack = self.saveData.tableR[idx][3];
                                self.bulletEntities[idx].bonus = self.saveData.tableR[idx][4];
                            }

                            for(int idx = 0; idx < 41; idx++)
                            {
                                self.actorsF[idx].id = self.saveData.tableS[idx][0];
                                self.actorsF[idx].count = self.saveData.tableS[idx][1];
                            }

                            for(int idx = 0; idx < 5; idx++)
                            {
                                self.actorsA[idx].id = self.saveData.tableT[idx][0];
                                self.actorsA[idx].count = self.saveData.tableT[idx][1];
                            }

                            for(int idx = 0; idx < 4; idx++)
                            {
                                self.actorsB[idx].id = self.saveData.tableU[idx][0];
                                self.actorsB[idx].count = self.saveData.tableU[idx][1];
                            }

                            for(int idx = 0; idx < 5; idx++)
                            {
                                self.actorsC[idx].id = self.saveData.tableV[idx][0];
                                self.actorsC[idx].count = self.saveData.tableV[idx][1];
                            }

                            for(int idx = 0; idx < 3; idx++)
                            {
                                self.toolSlots[idx].id = self.saveData.tableW[idx][0];
                                self.toolSlots[idx].count = self.saveData.tableW[idx][1];
                            }

                            for(int idx = 0; idx < 3; idx++)
                            {
                                self.actorsE[idx].id = self.saveData.tableX[idx][0];
                                self.actorsE[idx].count = self.saveData.tableX[idx][1];
                            }

                            // listSize sets how many actors are rebuilt; 0 leaves actors empty.
                            // Each actor's images are loaded after its fields.
                            enemyCount = self.saveData.listSize;
                            self.actors = new CombatStats[enemyCount];
                            for(int idx = 0; idx < enemyCount; idx++)
                                self.actors[idx] = new CombatStats();

                            for(int idx = 0; idx < enemyCount; idx++)
                            {
                                self.actors[idx].kind = self.saveData.list[idx][0];
                                self.actors[idx].level = self.saveData.list[idx][1];
                                self.actors[idx].lives = self.saveData.list[idx][2];
                                self.actors[idx].score = self.saveData.list[idx][3];
                                self.actors[idx].coins = self.saveData.list[idx][4];
                                self.loadActorImages(idx);
                            }

                        }
					} catch (Exception ex) {
						System.out.println((new StringBuffer("loadgame=")).append(ex).toString());
					}
                     
                    // This runs whether or not the load succeeded.
                    economy.loadState();
                    // A restored map goes straight into play, restarting the music when sound is
                    // on (soundOption 0). Otherwise the menu stays up with the place image, and
                    // input is held by loadPending.
                    if(mapId >= 0)
                    {
                        if(soundOption == 0)
                        {
                            effectManager.stop();
                            effectManager.play(0);
                        }
                        titleImages = null;
                        gameState = 10;
                    } else
                    {
                        try {
							placeImage = ResourceLoader.instance.loadImage("/png/place.png");
						} catch (Exception ex) {
							System.out.println((new StringBuffer("place mainmenu=")).append(ex).toString());
						}
                        messageTimer = 6;
                        loadPending = true;
                    }
                    break;

                }
                case 2: // '\002'
                    loadIconImages();
                    gameState = 8;
                    break;

                case 3: // '\003'
                    loadIconImages();
                    loadHelpImage();
                    helpPage = 0;
                    gameState = 12;
                    break;

                case 4: // '\004'
                    {
                    loadIconImages();
                    GameCanvas self = this;
                    try {
						self.aboutImage = ResourceLoader.instance.loadImage("/png/about.png");
					} catch (Exception ex) {
						System.out.println("about");
					}
                    gameState = 7;
                    break;
                    }
                case 5: // '\005'
                    midlet.openUrl();
                    break;
                case 6: // '\006'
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

        case 5: // '\005'
            // Any open system screen takes every key away from this screen.
            if(systemScreen > 0)
                return;
            if(poundKey)
            {
                // '#' does nothing while any menu or dialog is open, an action is queued, or phase
                // is not 0.
                if(phase != 0 || paused || shopMenuOpen || categoryMenuOpen || innMenuOpen || choiceDialogOpen || systemMenuOpen || actionQueued)
                    break;
                // On these three maps '#' opens system screen 1. Elsewhere it toggles flyState in
                // special mode 1, or opens system screen 101.
                if(mapId2 == 10 || mapId2 == 1 || mapId2 == 16) 
                {
                    systemScreen = 1;
                    loadSystemImage();
                    return;
                }
                if(economy.specialMode == 1) 
                {
                    // The first press creates and configures cameraTarget; the next press drops
                    // it.
                    if(flyState == 0)
                    {
                        flyState = 1;
                        cameraTarget = new CartoonSprite(0, 0);
                        try {
							cameraTarget.loadCartoon(111, 0, 0);
						} catch (Exception ex) {
							System.out.println("niaoren");
						}
                        cameraTarget.configure(0, actors[0].score);
                        return;
                    } else
                    {
                        flyState = 0;
                        cameraTarget = null;
                        return;
                    }
                } else
                {
                    systemScreen = 101;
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
                            case 0: // '\0'
                                loadWeaponNames();
                                loadArmorNames();
                                gameState = 15;
                                return;

                            case 1: // '\001'
                                loadItemNames();
                                buildItemList();
                                loadHeroFaces();
                                gameState = 18;
                                return;

                            case 2: // '\002'
                                loadSkillNames();
                                buildSkillList();
                                loadHeroFaces();
                                gameState = 19;
                                return;

                            case 3: // '\003'
                                {
                                GameCanvas self = this;
                                // The task texts are wrapped to width 100 once here and released
                                // on leaving the task screen.
                                String mainTaskName = ResourceLoader.instance.loadText("/alltask/maintaskname.txt");
                                self.mainTaskNames = wrapText(self.offscreenGraphics, mainTaskName, 0, 0, 100);
                                String mainTask = ResourceLoader.instance.loadText("/alltask/maintask.txt");
                                self.mainTaskTexts = wrapText(self.offscreenGraphics, mainTask, 0, 0, 100);
                                String fenTaskName = ResourceLoader.instance.loadText("/alltask/fentaskname.txt");
                                self.sideTaskNames = wrapText(self.offscreenGraphics, fenTaskName, 0, 0, 100);
                                String fenTask = ResourceLoader.instance.loadText("/alltask/fentask.txt");
                                self.sideTaskTexts = wrapText(self.offscreenGraphics, fenTask, 0, 0, 100);
                                showSideTasks = false;
                                gameState = 20;
                                return;
                                }
                            case 4: // '\004'
                                paused = false;
                                systemMenuOpen = true;
                                systemMenuIndex = 0;
                                return;

                            case 5: // '\005'
                                paused = false;
                                canAct = true;
                                menuImages = null;
                                menuIcons = null;
                                break;

                            default:
                                return;
                            }
                        else
                        if(systemMenuOpen)
                        {
                            // While loadPending is set the system menu ignores fire, up and down,
                            // and right soft cannot close it.
                            if(loadPending)
                                return;
                            switch(systemMenuIndex)
                            {
                            // This only arms loadPending and restarts messageTimer. The
                            // loadPending checks then hold input until it clears.
                            case 0: // '\0'
                                messageTimer = 0;
                                loadPending = true;
                                return;

                            case 1: // '\001'
                                loadIconImages();
                                gameState = 8;
                                return;

                            case 2: // '\002'
                                loadHelpImage();
                                helpPage = 0;
                                gameState = 12;
                                return;

                            case 3: // '\003'
                                paused = false;
                                systemMenuOpen = false;
                                systemMenuIndex = 0;
                                releaseImages3();
                                // mapId -1 afterwards marks that no map is active.
                                loadMainMenuImages();
                                gameState = 3;
                                mapId = -1;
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
                            case 0: // '\0'
                                if(eventIndex == 11)
                                {
                                    categoryMenuOpen = true;
                                    shopCategory = 0;
                                    shopMenuOpen = false;
                                } else
                                if(eventIndex == 10)
                                {
                                    initMenuLayout();
                                    gameState = 22;
                                    loadItemNames();
                                    buildItemList();
                                    String itemsText = ResourceLoader.instance.loadText("/wupin/items_buy.txt");
                                    itemPrices = wrapText(offscreenGraphics, itemsText, 0, 0, 100);
                                    buyCursor = 0;
                                }
                                loadLevelAssets2();
                                return;

                            case 1: // '\001'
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
                                    buildItemList();
                                    String sellText = ResourceLoader.instance.loadText("/wupin/items_sell.txt");
                                    itemPrices = wrapText(offscreenGraphics, sellText, 0, 0, 100);
                                    sellCursor = 0;
                                }
                                loadLevelAssets2();
                                return;

                            case 2: // '\002'
                                if(eventIndex == 11)
                                {
                                    loadLevelAssets2();
                                    GameCanvas self = this;
                                    String nameText = ResourceLoader.instance.loadText("/wupin/hecheng_name.txt");
                                    self.recipeNames = wrapText(self.offscreenGraphics, nameText, 0, 0, 100);
                                    String recipeText = ResourceLoader.instance.loadText("/wupin/hecheng.txt");
                                    self.recipeTexts = wrapText(self.offscreenGraphics, recipeText, 0, 0, 100);
                                    recipeCursor = 0;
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

                            case 3: // '\003'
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
                            case 0: // '\0'
                                // shopMenuIndex still holds the shop row that opened this menu.
                                // Row 0 leads to buying (state 22), any other to selling (state
                                // 23).
                                if(shopMenuIndex == 0)
                                {
                                    initMenuLayout();
                                    gameState = 22;
                                } else
                                {
                                    gameState = 23;
                                }
                                loadWeaponNames();
                                buildWeaponList();
                                buildShopList();
                                buyCursor = 0;
                                sellCursor = 0;
                                return;

                            case 1: // '\001'
                                if(shopMenuIndex == 0)
                                {
                                    initMenuLayout();
                                    gameState = 22;
                                } else
                                {
                                    gameState = 23;
                                }
                                loadArmorNames();
                                buildArmorList();
                                buildShopList();
                                buyCursor = 0;
                                sellCursor = 0;
                                return;

                            case 2: // '\002'
                                categoryMenuOpen = false;
                                shopMenuOpen = true;
                                menuImages = null;
                                menuIcons = null;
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
                            // alertLevel heroes.
                            if(messageTimer == 0)
                            {
                                if(innChoice == 0)
                                {
                                    GameCanvas self = this;
                                    if(gold - 10 < 0)
                                    {
                                        self.messageTimer = 1;
                                        break;
                                    }
                                    self.gold -= 10;
                                    self.messageTimer = 30;
                                    for(int idx = 0; idx < self.alertLevel; idx++)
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
                                if(choiceIndex == 0)
                                {
                                    loadItemNames();
                                    buildItemList();
                                    loadHeroFaces();
                                    loadLevelAssets2();
                                    gameState = 18;
                                    itemUsed = false;
                                } else
                                if(choiceIndex == 1)
                                    initStory();
                            } else
                            {
                                initStory();
                            }
                            choiceDialogOpen = false;
                            return;
                        }
                    } else
                    if(!actionQueued && findInteractTarget() && eventTriggered)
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
                if(phase == 0 && !actionQueued && canAct)
                {
                    paused = true;
                    pauseMenuIndex = 0;
                    canAct = false;
                    loadLevelAssets2();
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
                    menuImages = null;
                    menuIcons = null;
                    return;
                }
                if(systemMenuOpen)
                {
                    if(loadPending)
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
                if(phase == 0 && !actionQueued && canAct)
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
                    if(loadPending)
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
                    if(loadPending)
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
                    choiceIndex = 0;
                    return;
                }
                break;
            }
            if(rightKey)
            {
                if(shopMenuOpen)
                {
                    // Any other event leaves the cap at 0, so the cursor cannot move.
                    int extra = 0;
                    if(eventIndex == 11)
                        extra = 3;
                    else
                    if(eventIndex == 10)
                        extra = 2;
                    if(shopMenuIndex < extra)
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
                    choiceIndex = 1;
            }
            break;

        case 6: // '\006'
            if(rightSoftKey)
            {
                dialogScroll = 0;
                headImage = null;
                dialogLines = null;
                dialogIndex = 0;
                messageTimer = 0;
                gameState = 4;
                mapId2 = 10;
                // Skipping the intro starts the chapter with mapId2 10, one of the maps where '#'
                // opens system screen 1.
                startChapter();
                return;
            }
            break;

        case 7: // '\007'
            if(rightSoftKey)
            {
                aboutImage = null;
                menuIcons = null;
                gameState = 3;
                return;
            }
            break;

        case 8: // '\b'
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
                    effectManager.play(0);
                    handleMenuReturn();
                    return;
                }
                if(soundOption == 1)
                {
                    effectManager.stop();
                    handleMenuReturn();
                    return;
                }
            } else
            if(rightSoftKey)
            {
                soundOption = 1;
                handleMenuReturn();
                return;
            }
            break;

        case 12: // '\f'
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
                    menuIcons = null;
                    gameState = 3;
                    return;
                }
            }
            break;

        case 15: // '\017'
            if(leftKey)
            {
                if(activeTab > 0)
                {
                    activeTab--;
                    statusPage = 0;
                    return;
                }
                break;
            }
            if(rightKey)
            {
                // Hero tabs run from 0 to alertLevel - 1.
                if(activeTab < alertLevel - 1)
                {
                    activeTab++;
                    statusPage = 0;
                    return;
                }
                break;
            }
            if(upKey)
            {
                statusPage = 0;
                return;
            }
            if(downKey)
            {
                statusPage = 1;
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
                if(statusPage == 0)
                {
                    buildWeaponList();
                    listReady = false;
                    gameState = 16;
                    return;
                }
                buildArmorList();
                gameState = 17;
                return;
            }
            break;

        case 16: // '\020'
            if(rightSoftKey)
            {
                weaponCursor = 0;
                descriptions = null;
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
                // The cursor ranges from 0 through weaponCount inclusive.
                if(weaponCursor < weaponCount)
                {
                    weaponCursor++;
                    return;
                }
                break;
            }
            if(leftSoftKey || fireKey)
            {
                // Selection waits for listReady, which is cleared on entry to this screen.
                if(!listReady)
                    return;
                equipSelected();
                return;
            }
            break;

        case 17: // '\021'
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
                // The cursor ranges from 0 through armorCount inclusive.
                if(armorCursor < armorCount)
                {
                    armorCursor++;
                    return;
                }
                break;
            }
            // Only the left soft key equips armor; fire does nothing here.
            if(leftSoftKey)
            {
                if(!listReady)
                    return;
                equipSelected();
                return;
            }
            break;

        case 18: // '\022'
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
                commandIndex = 0;
                categoryDescriptions = null;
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
                    menuImages = null;
                    return;
                }
                break;
            }
            if(upKey)
            {
                if(itemTargetSelecting)
                {
                    // Item 15 locks the target, so up and down are ignored while it is selected.
                    if(actorsF[commandIndex].id == 15)
                        return;
                    if(itemTarget > 0)
                    {
                        itemTarget--;
                        return;
                    }
                    break;
                }
                if(commandIndex > 0)
                {
                    commandIndex--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(itemTargetSelecting)
                {
                    if(actorsF[commandIndex].id == 15)
                        return;
                    if(itemTarget < alertLevel - 1)
                    {
                        itemTarget++;
                        return;
                    }
                    break;
                }
                if(commandIndex < lastIndex)
                {
                    commandIndex++;
                    return;
                }
                break;
            }
            if(leftSoftKey || fireKey)
            {
                if(!listReady)
                    return;
                if(eventIndex == 22)
                {
                    // In the exchange opened by event 22, ids 33 to 38 trade through addItem and
                    // ids 39 upward through addStockItem. Both offset the list position, not the
                    // id: commandIndex 30 calls addItem(5) in the first branch or addStockItem(9)
                    // in the second. Lower ids do nothing.
                    if(actorsF[commandIndex].id > 32 && actorsF[commandIndex].id < 39)
                    {
                        addItem(commandIndex - 25);
                        removeOne(actorsF[commandIndex].id);
                        commandIndex = 0;
                        itemUsed = true;
                        return;
                    }
                    if(actorsF[commandIndex].id > 38)
                    {
                        addStockItem(commandIndex - 21);
                        removeOne(actorsF[commandIndex].id);
                        commandIndex = 0;
                        itemUsed = true;
                        return;
                    }
                    break;
                }
                // Items take two presses. The first runs runCommand(1) and, if no message
                // appeared, opens hero targeting; the second runs runCommand(2). In battle a use
                // that shows no message returns straight to the battle screen.
                if(itemTargetSelecting)
                {
                    if(messageTimer == 0)
                    {
                        runCommand(2);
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
                runCommand(1);
                if(messageTimer == 0)
                {
                    itemTargetSelecting = true;
                    itemTarget = 0;
                }
                // these items need no target hero
                if(actorsF[commandIndex].id == 15 || actorsF[commandIndex].id == 5 || actorsF[commandIndex].id == 6 || actorsF[commandIndex].id == 7 || actorsF[commandIndex].id == 13 || actorsF[commandIndex].id == 14)
                {
                    itemTarget = -1;
                    return;
                }
                break;
            }
            break;

        case 19: // '\023'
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
                if(cursorIndex > 0)
                {
                    cursorIndex--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                if(skillTargetSelecting)
                {
                    if(skillTarget < alertLevel - 1)
                    {
                        skillTarget++;
                        return;
                    }
                    break;
                }
                // The cursor ranges from 0 through itemCount inclusive.
                if(cursorIndex < itemCount)
                {
                    cursorIndex++;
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
                        cursorIndex = 0;
                        return;
                    }
                    break;
                }
                if(rightKey)
                {
                    if(inBattle)
                        return;
                    if(!skillTargetSelecting && activeTab < alertLevel - 1)
                    {
                        activeTab++;
                        cursorIndex = 0;
                        return;
                    }
                }
                break;
            }
            // Outside battle skills take two presses, like items: useItem(1), then a target, then
            // useItem(2).
            if(skillTargetSelecting)
            {
                if(messageTimer == 0)
                {
                    useItem(2);
                    skillTargetSelecting = false;
                    return;
                }
                break;
            }
            if(inBattle)
            {
                GameCanvas self = this;
                switch(activeTab)
                {
                case 0: // '\0'
                    // In battle the tab is the acting hero, whose column 1 must cover the skill
                    // cost. A shortfall shows message 3 instead.
                    if(heroStats[0][1] >= self.calculator.getCost(self.effectSlots[self.cursorIndex].itemId, self.effectSlots[self.cursorIndex].level))
                    {
                        self.selectStage(self.effectSlots[self.cursorIndex].itemId);
                        break;
                    }
                    self.messageTimer = 1;
                    self.messageId = 3;
                    break;

                case 1: // '\001'
                    if(heroStats[1][1] >= self.calculator.getCost(self.effectEntities[self.cursorIndex].itemId, self.effectEntities[self.cursorIndex].level))
                    {
                        self.selectStage(self.effectEntities[self.cursorIndex].itemId);
                        break;
                    }
                    self.messageTimer = 1;
                    self.messageId = 3;
                    break;

                case 2: // '\002'
                    if(heroStats[2][1] >= self.calculator.getCost(self.bulletEntities[self.cursorIndex].itemId, self.bulletEntities[self.cursorIndex].level))
                    {
                        self.selectStage(self.bulletEntities[self.cursorIndex].itemId);
                        break;
                    }
                    self.messageTimer = 1;
                    self.messageId = 3;
                    break;

                default:
                    return;
                }
                return;
            }
            useItem(1);
            if(messageTimer == 0)
            {
                skillTargetSelecting = true;
                skillTarget = 0;
                return;
            }
            break;

        case 20: // '\024'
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

        case 22: // '\026'
            {
            if(rightSoftKey)
            {
                // notEnoughGold locks this screen: leaving, moving and buying are all ignored
                // while it is set. Nothing in this method clears it.
                if(!notEnoughGold)
                {
                    descriptions = null;
                    weaponNames = null;
                    armorNames = null;
                    armorDescriptions = null;
                    itemNames = null;
                    categoryDescriptions = null;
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
            GameCanvas self = this;
            if(eventIndex == 11)
            {
                // The price text is looked up by item id, parsed and divided by economy.skillFlag,
                // so "300" with a skillFlag of 2 costs 150. A non-numeric entry throws
                // NumberFormatException.
                if(self.gold - Integer.parseInt(self.itemPrices[self.shopItemIds[self.buyCursor]]) / self.economy.skillFlag < 0)
                {
                    self.notEnoughGold = true;
                    break;
                }
                self.gold -= Integer.parseInt(self.itemPrices[self.shopItemIds[self.buyCursor]]) / self.economy.skillFlag;
                // Here category 0 buys through addItem and any other category through
                // addSpecialItem.
                if(self.shopCategory == 0)
                    self.addItem(self.shopItemIds[self.buyCursor]);
                else
                    self.addSpecialItem(self.shopItemIds[self.buyCursor]);
                break;
            } else
            if(self.eventIndex == 10)
            {
                if(self.gold - Integer.parseInt(self.itemPrices[self.stockItemIds[self.buyCursor]]) / self.economy.skillFlag < 0)
                {
                    self.notEnoughGold = true;
                    break;
                }
                self.gold -= Integer.parseInt(self.itemPrices[self.stockItemIds[self.buyCursor]]) / self.economy.skillFlag;
                self.addStockItem(self.stockItemIds[self.buyCursor]);
            }
            return;
            }

        case 23: // '\027'
            if(rightSoftKey)
            {
                descriptions = null;
                weaponNames = null;
                armorNames = null;
                armorDescriptions = null;
                itemNames = null;
                categoryDescriptions = null;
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
                if(!listReady)
                    return;
                sellSelected();
                return;
            }
            break;

        case 24: // '\030'
            if(rightSoftKey)
            {
                recipeNames = null;
                recipeTexts = null;
                gameState = 5;
                return;
            }
            if(upKey)
            {
                if(recipeCursor > 0)
                {
                    recipeCursor--;
                    return;
                }
                break;
            }
            if(downKey)
            {
                // recipeNames must already be loaded, as it is when this screen is opened from the
                // shop.
                if(recipeCursor < recipeNames.length - 1)
                {
                    recipeCursor++;
                    return;
                }
                break;
            }
            // Crafting waits for any showing message to clear.
            if((fireKey || leftSoftKey) && messageTimer == 0)
                tryCraft();
            break;

        case 25: // '\031'
            // While an escape result is set, or battleState is 0, every key is ignored.
            if(escapeResult > 0)
                return;
            if(battleState == 0)
                return;
            // battle won: step through the reward screens
            if(rewardStep >= 1)
            {
                if(fireKey)
                {
                	int choice;
                	int idx;
                    switch(rewardStep)
                    {
                    case 2: // '\002'
                        // The gold reward is the summed health times (commandFlags[1] + 1), halved
                        // with integer division. A sum of 40 gives 20 with the flag at 0 and 40
                        // with it at 1.
                        gold += sumHealth() * (commandFlags[1] + 1) / 2;
                        for(idx = 0; idx < 2; idx++)
                            itemRewards[idx] = -1;

                        // When the first roll gives 0, the item step follows. A second roll of 0
                        // grants one item and 1 grants two different ones. Any other first roll
                        // skips step 3 by jumping straight to 4.
                        if((choice = nextRandom() % 2) == 0)
                        {
                            rewardStep++;
                            int count;
                            if((count = nextRandom() % 2) == 0)
                            {
                                itemRewards[0] = pickRandomEntry();
                            } else
                            if(count == 1)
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

                    case 3: // '\003'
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

                    case 4: // '\004'
                        for(idx = 0; idx < alertLevel; idx++)
                            if(heroStats[idx][0] != 0 || assistFlags[idx] == 1)
                            {
                                // Experience is (e * (commandFlags[0] + 1) + e * commandFlags[2] /
                                // 10) * rateMultiplier, where e = calcExp(level). With e = 50,
                                // flags 1 and 3 and a multiplier of 1, that is 100 + 15 = 115.
                                // Heroes with column 0 at zero gain only when their assistFlags
                                // entry is 1.
                                heroStats[idx][6] += (calcExp(heroStats[idx][7]) * (commandFlags[0] + 1) + (calcExp(heroStats[idx][7]) * commandFlags[2]) / 10) * economy.rateMultiplier;
                                // One hero reaching its column 12 threshold is enough to send the
                                // whole party through the level-up step.
                                if(heroStats[idx][6] >= heroStats[idx][12])
                                    rewardStep = 5;
                            }

                        // This cleanup (unloadFight, processPendingAction, dropping rewardImage,
                        // rewardStep back to 0) ends the reward sequence. The same steps appear at
                        // steps 5 and 6, and the copies must stay alike.
                        if(rewardStep != 5)
                        {
                            unloadFight();
                            processPendingAction();
                            rewardImage = null;
                            rewardStep = 0;
                            return;
                        }
                        break;

                    case 5: // '\005'
                        for(idx = 0; idx < alertLevel; idx++)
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
                            if(clearedLevels[idx] > 0)
                            {
                                rewardStep = 6;
                                loadSkillNames();
                                break;
                            }

                        if(rewardStep != 6)
                        {
                            unloadFight();
                            processPendingAction();
                            rewardImage = null;
                            rewardStep = 0;
                            return;
                        }
                        break;

                    case 6: // '\006'
                        itemNames2 = null;
                        for(idx = 0; idx < 3; idx++)
                            if(clearedLevels[idx] > 0)
                            {
                                // Values 1 to 6 go to effectSlots, 7 to 12 to effectEntities and
                                // 13 upward to bulletEntities. These are the tables the skill
                                // screen shows as tabs 0, 1 and 2. Each value lands in the first
                                // slot whose itemId is -1, and is dropped if none is free.
                                if(clearedLevels[idx] < 7)
                                {
                                    for(int slot = 0; slot < effectSlots.length; slot++)
                                        if(effectSlots[slot].itemId == -1)
                                        {
                                            effectSlots[slot].itemId = clearedLevels[idx];
                                            break;
                                        }

                                } else
                                if(clearedLevels[idx] < 13)
                                {
                                    for(int slot = 0; slot < effectEntities.length; slot++)
                                        if(effectEntities[slot].itemId == -1)
                                        {
                                            effectEntities[slot].itemId = clearedLevels[idx];
                                            break;
                                        }

                                } else
                                {
                                    for(int slot = 0; slot < bulletEntities.length; slot++)
                                        if(bulletEntities[slot].itemId == -1)
                                        {
                                            bulletEntities[slot].itemId = clearedLevels[idx];
                                            break;
                                        }

                                }
                            }

                        // Clearing all three entries keeps the next battle from granting them
                        // again.
                        for(idx = 0; idx < 3; idx++)
                            clearedLevels[idx] = 0;

                        unloadFight();
                        processPendingAction();
                        rewardImage = null;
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
                        if(enemyTargeted)
                        {
                            if(battleMenuIndex == 1)
                            {
                                // Skill 9 can move onto any hero, but firing it at a hero whose
                                // column 0 is nonzero is refused. Every other skill only reaches
                                // heroes with nonzero column 0.
                                if(heroStats[activeRow][0] != 0 && effectEntities[cursorIndex].itemId == 9)
                                    return;
                                battleMenuIndex = 0;
                                messageTimer = 1;
                                performAttack();
                                bossTriggered = 1;
                                enemyTargeted = false;
                                return;
                            }
                            battleMenuOpen = true;
                            battleMenuIndex = 0;
                            enemyTargeted = false;
                            return;
                        }
                        if(skillMenuOpen)
                        {
                            messageTimer = 1;
                            skillMenuOpen = false;
                            chooseSkill();
                            GameCanvas self = this;
                            // A matching guess plays the skill animation for skillChoice + 6. A
                            // miss plays frame 52 and shows the label beside the user. For
                            // skillUser 1 the label sits at gradientEnd[2] + 15 = 210 and
                            // gradientEnd[3] - 50 = 168.
                            if(attackChoice == self.skillChoice)
                            {
                                self.cartoonSprites[self.skillUser].configure(-1, lookupIndex(self.skillUser + 11, self.skillChoice + 6));
                                break;
                            }
                            self.cartoonSprites[self.skillUser].configure(-1, lookupIndex(self.skillUser + 11, 52));
                            bossTriggered = 1;
                            self.labelVisible = 1;
                            self.labelX = gradientEnd[self.skillUser + self.skillUser] + 15;
                            self.labelY = gradientEnd[self.skillUser + self.skillUser + 1] - 50;
                            return;
                        }
                        if(battleMenuOpen)
                        {
                            switch(battleMenuIndex)
                            {
                            case 0: // '\0'
                                battleMenuOpen = false;
                                targetSelecting = true;
                                bandCount = 0;
                                // Targeting starts at enemy 0 and walks backwards, wrapping to
                                // enemySlotCount - 1, past every enemy whose health is 0. At least
                                // one enemy must have nonzero health or this loop never ends.
                                while(enemies[bandCount].health == 0) 
                                    if(--bandCount < 0)
                                        bandCount = enemySlotCount - 1;
                                return;

                            case 1: // '\001'
                                loadLevelAssets2();
                                loadSkillNames();
                                buildSkillList();
                                loadHeroFaces();
                                gameState = 19;
                                // The skill screen opens on the acting hero's tab. Left and right
                                // are ignored in battle, so the tab cannot change.
                                activeTab = activeRow;
                                cursorIndex = 0;
                                battleMenuOpen = false;
                                return;

                            case 2: // '\002'
                                loadLevelAssets2();
                                loadItemNames();
                                buildItemList();
                                loadHeroFaces();
                                gameState = 18;
                                return;

                            case 3: // '\003'
                                if(actionPending2)
                                {
                                    escapeResult = 2;
                                    battleMenuOpen = false;
                                    return;
                                }
                                // When actionPending2 is set the result is always 2. Otherwise
                                // rolls of 0 or 1 out of four give 2 and the rest give 1. The
                                // battle menu closes either way.
                                if(nextRandom() % 4 <= 1)
                                {
                                    escapeResult = 2;
                                    battleMenuOpen = false;
                                    return;
                                }
                                escapeResult = 1;
                                battleMenuOpen = false;
                                return;

                            case 4: // '\004'
                                loadItemNames();
                                buildItemList();
                                buyCursor = 0;
                                loadLevelAssets2();
                                // The battle shop stocks eight ids, 5 to 9 then 13 to 15. These
                                // match the eight basePrices entries indexed by the same cursor.
                                stockItemIds = new int[8];
                                for(int idx = 0; idx < 5; idx++)
                                    stockItemIds[idx] = idx + 5;

                                for(int idx = 0; idx < 3; idx++)
                                    stockItemIds[idx + 5] = idx + 13;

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
                                attackChoice = 0;
                                return;
                            }
                            if(battleMenuIndex == 1)
                            {
                                messageTimer = 1;
                                performAttack();
                                attackChoice = -1;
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
                            damageRoll = 0;
                            GameCanvas self = this;
                            // The attacker is moved onto the chosen enemy's slot before its
                            // animation is set. Damage is computed and the next attack chosen
                            // afterwards.
                            cartoonSprites[activeRow].x = bounds[bandCount + bandCount];
                            self.cartoonSprites[activeRow].y = bounds[bandCount + bandCount + 1];
                            self.cartoonSprites[activeRow].configure(-1, lookupIndex(activeRow + 11, self.attackChoice + 2));
                            self.computeAttackDamage(activeRow, 1, 0, 0);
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
                                loadLevelAssets2();
                                loadSkillNames();
                                buildSkillList();
                                loadHeroFaces();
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
                        if(enemyTargeted && battleMenuIndex == 1)
                        {
                            enemyTargeted = false;
                            targetSelecting = false;
                            loadLevelAssets2();
                            loadSkillNames();
                            buildSkillList();
                            loadHeroFaces();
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
                    if(--bandCount < 0)
                        bandCount = enemySlotCount - 1;
                    while(enemies[bandCount].health == 0) 
                        if(--bandCount < 0)
                            bandCount = enemySlotCount - 1;
                    return;
                }
                if(attackMenuOpen)
                {
                    // Up also reaches this block, so the rightKey test keeps up from moving the
                    // attack choice. The choice stays within 0 to 3.
                    if(rightKey && attackChoice < 3)
                    {
                        attackChoice++;
                        return;
                    }
                    break;
                }
                if(skillMenuOpen)
                {
                    // As with the attack choice, only rightKey moves the skill choice here, and it
                    // stays within 0 to 3.
                    if(rightKey && skillChoice < 3)
                    {
                        skillChoice++;
                        return;
                    }
                    break;
                }
                if(enemyTargeted && battleMenuIndex == 1)
                {
                    // Hero targeting for a skill wraps through 0 to alertLevel - 1. Unless the
                    // selected skill's itemId is 9, heroes whose column 0 is zero are skipped, so
                    // one with nonzero column 0 must exist.
                    if(--activeRow < 0)
                        activeRow = alertLevel - 1;
                    if(effectEntities[cursorIndex].itemId != 9)
                    {
                        while(heroStats[activeRow][0] == 0)
                            if(--activeRow < 0)
                                activeRow = alertLevel - 1;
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
                if(++bandCount > enemySlotCount - 1)
                    bandCount = 0;
                while(enemies[bandCount].health == 0) 
                    if(++bandCount > enemySlotCount - 1)
                        bandCount = 0;
                return;
            }
            if(attackMenuOpen)
            {
                if(leftKey && attackChoice > 0)
                {
                    attackChoice--;
                    return;
                }
                break;
            }
            if(skillMenuOpen)
            {
                if(leftKey && skillChoice > 0)
                {
                    skillChoice--;
                    return;
                }
                break;
            }
            if(enemyTargeted && battleMenuIndex == 1)
            {
                if(++activeRow > alertLevel - 1)
                    activeRow = 0;
                if(effectEntities[cursorIndex].itemId != 9)
                {
                    while(heroStats[activeRow][0] == 0)
                        if(++activeRow > alertLevel - 1)
                            activeRow = 0;
                    return;
                }
            }
            break;

        case 27: // '\033'
            // Start-up sound prompt: left soft turns sound on and starts it, right soft leaves it
            // off. Both go to state 2.
            if(leftSoftKey)
            {
                soundOption = 0;
                effectManager.play(0);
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

        case 28: // '\034'
            // The economy screen takes every key while it is open.
            economy.handleKey();
            return;

        case 29: // '\035'
            {
            if(rightSoftKey)
            {
                if(!notEnoughGold)
                {
                    itemNames = null;
                    categoryDescriptions = null;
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
            GameCanvas self = this;
            // The price is checked and charged with integer division. With 600 gold and a price of
            // 625 the purchase is refused and notEnoughGold locks the screen.
            if(gold - self.basePrices[self.buyCursor] / self.economy.skillFlag < 0)
            {
                self.notEnoughGold = true;
                break;
            }
            self.gold -= self.basePrices[self.buyCursor] / self.economy.skillFlag;
            self.addStockItem(self.stockItemIds[self.buyCursor]);
            return;
            }

        case 30: // '\036'
            if(leftSoftKey)
            {
                midlet.openUrl();
                return;
            }
            if(rightSoftKey)
            {
                menuIcons = null;
                gameState = 3;
                return;
            }
            break;
        }
        return;
    }

}
