package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    int lineHeight;
    int charWidth;
    private Image[] iconImages;
    private Image[] tileImages;
    int stateId;
    static int settingValue = 1;
    private int activeTab;
    int alertLevel;
    private String[] itemNames2;
    private String[] magicDescs;
    private ItemEntry[] actorsA;
    private ItemEntry[] actorsB;
    private ItemEntry[] actorsC;
    private ItemEntry[] toolSlots;
    private ItemEntry[] actorsE;
    private ItemEntry[] actorsF;
    Skills[] effectSlots;
    Skills[] effectEntities;
    Skills[] bulletEntities;
    private int cursorIndex;
    private int listLastIndex;
    private boolean saveFlag;
    private Image[] panelImages;
    private int smokeY;
    private boolean sideQuestTab;
    private int comboCount;
    private int comboTimer;
    private String[] labelsA;
    private String[] labelsB;
    private String[] labelsC;
    private String[] labelsD;
    /**
     * Side-quest slots; a value of -1 marks an empty slot.
     */
    private int[] itemSlots = new int[10];
    private int battleRound;
    private boolean isSaving;
    int messageTimer;
    private int messageType;
    boolean busy;
    private int[] commandFlags = new int[3];
    SceneObject[] sceneObjects;
    static int[] bounds = new int[]{77, 180, 50, 212, 50, 151};
    static int[] gradientEnd = new int[]{162, 181, 195, 218, 193, 149};
    static int bandCount;
    static int bandOffset;
    boolean battleEnded;
    int[] clearedLevels = new int[3];
    static int[][] heroStats;
    int gold;
    private static int chapterIndex;
    private static int mapId;
    private int actionType;
    private int lastKey = -1;
    private int mapId2;
    static int screenWidth;
    static int screenHeight;
    boolean upHeld;
    boolean downHeld;
    boolean confirmKeyHeld;
    boolean cancelKeyHeld;
    private CombatStats[] actors;
    private static int actorCount;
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
    private Skills calculator;
    private GameSaveStore saveData;

    /**
     * Draws the spell list of the party member in activeTab, the selected spell's description, the
     * target HUD while saveFlag is set, and any pending message. Tabs 0, 1 and 2 have 7, 6 and 5
     * slots, and slots whose target is -1 are skipped.
     */
    private void drawItemPanel(Graphics g) {
        this.drawBattleBackground(g);
        g.setColor(255, 255, 255);
        g.drawString("法术", screenWidth / 2, 73, 17);

        for (int i = 1; i < screenWidth / 16 - 1; ++i) {
            g.drawImage(this.tileImages[4], i << 4, 5 + this.lineHeight + 68, 20);
        }

        int listLength = 0;
        // Rows are never shorter than 18 pixels, even when lineHeight is smaller.
        int rowHeight_ = this.lineHeight > 18 ? this.lineHeight : 18;
        g.setColor(44, 44, 44);
        int sCounter = 0;
        // Five rows are visible, and once the cursor passes row 4 the list scrolls by the
        // overshoot. Example: cursorIndex 6 gives sCounter 2, so the highlight sits in the fifth
        // visible row.
        if (this.cursorIndex > 4) {
            sCounter += this.cursorIndex - 4;
        }

        // The highlight is placed by cursorIndex, while text rows are placed by the count of
        // filled slots, and the description reads the slot at cursorIndex. These agree while
        // filled slots come before empty ones. The (rowHeight_ - 18) / 2 term lifts the bar, for
        // example by 2 pixels for 22-pixel rows.
        g.fillRect(3, 5 + this.lineHeight + 8 + this.cursorIndex * rowHeight_ - (rowHeight_ - 18) / 2 - sCounter * rowHeight_ + 68, screenWidth - 6, rowHeight_);
        g.setColor(255, 255, 255);

        int itemStart = 0;
        int id = 0;
        int level = 0;
        int exp = 0;
        int maxExp = 0;

        switch (this.activeTab) {
            case 0:
                itemStart = 7;
                break;
            case 1:
                itemStart = 6;
                break;
            case 2:
                itemStart = 5;
                break;
        }

        for (int i = 0; i < itemStart; ++i) {
            switch (this.activeTab) {
                case 0:
                    id = effectSlots[i].target;
                    level = effectSlots[i].hitPoints;
                    exp = effectSlots[i].defense;
                    maxExp = effectSlots[i].power;
                    break;
                case 1:
                    id = effectEntities[i].target;
                    level = effectEntities[i].hitPoints;
                    exp = effectEntities[i].defense;
                    maxExp = effectEntities[i].power;
                    break;
                case 2:
                    id = bulletEntities[i].target;
                    level = bulletEntities[i].hitPoints;
                    exp = bulletEntities[i].defense;
                    maxExp = bulletEntities[i].power;
            }

            if (id > -1) {
                // only the five rows inside the scrolled window are drawn
                if (listLength * rowHeight_ - sCounter * rowHeight_ >= 0 && listLength * rowHeight_ - sCounter * rowHeight_ < rowHeight_ * 5) {
                    // The clip keeps names inside the five-row window and out of the right-hand 32
                    // pixels. It is reset before level and experience are drawn, with experience
                    // right-aligned at screenWidth - 3.
                    g.setClip(3, 5 + this.lineHeight + 8 + 68, screenWidth - 32, rowHeight_ * 5);
                    g.drawString(this.itemNames2[id], 3, 5 + this.lineHeight + 8 + listLength * rowHeight_ - sCounter * rowHeight_ + 68, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawString("等级" + level, 3 + 4 * this.charWidth + 5, 5 + this.lineHeight + 8 + listLength * rowHeight_ - sCounter * rowHeight_ + 68, 20);
                    g.drawString("经验" + exp + "/" + maxExp, screenWidth - 3, 5 + this.lineHeight + 8 + listLength * rowHeight_ - sCounter * rowHeight_ + 68, 24);
                }

                ++listLength;
            }
        }

        // Becomes -1 when no slot is filled.
        this.listLastIndex = listLength - 1;

        g.setClip(0, 0, screenWidth, screenHeight);
        // The up arrow shows while the list is scrolled. The down arrow shows while rows remain
        // below the cursor and more than five exist.
        if (this.cursorIndex > 4) {
            g.drawImage(this.iconImages[6], screenWidth - 16, 5 + this.lineHeight + 3 + 68, 24);
        }

        if (this.cursorIndex < this.listLastIndex && listLength > 5) {
            g.drawImage(this.iconImages[5], screenWidth - 16, 5 + this.lineHeight + rowHeight_ * 5 + 16 - 8 + 68, 24);
        }

        for (int i = 1; i < screenWidth / 16 - 1; ++i) {
            g.drawImage(this.tileImages[4], i << 4, 5 + this.lineHeight + 8 + rowHeight_ * 5 + 5 + 68, 20);
        }

        switch (this.activeTab) {
            case 0:
                id = effectSlots[this.cursorIndex].target;
                level = effectSlots[this.cursorIndex].hitPoints;
                break;
            case 1:
                id = effectEntities[this.cursorIndex].target;
                level = effectEntities[this.cursorIndex].hitPoints;
                break;
            case 2:
                id = bulletEntities[this.cursorIndex].target;
                level = bulletEntities[this.cursorIndex].hitPoints;
        }

        // An empty selected slot leaves id at -1, so the description lookup throws. The exception
        // is only printed, and the rest of the panel still draws. The text is the description,
        // group label, damage, cost label and cost.
        try {
            drawText(g, new StringBuffer(String.valueOf(this.magicDescs[id])).append(Skills.getGroupLabel(id)).append(this.calculator.getDamage(id, level)).append(",").append(Skills.costLabel).append(this.calculator.getCost(id, level)).append("。").toString(), 16, 5 + this.lineHeight + 8 + rowHeight_ * 5 + 5 + 5 + 68);
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawtxtstring=").append(e).toString());
        }

        if (this.saveFlag) {
            // Spell 8 heals the whole party in useItem, so the HUD gets -1 and no single member is
            // marked.
            if (id == 8) {
                this.drawBattleHud(g, -1);
            } else {
                this.drawBattleHud(g, this.smokeY);
            }
        }

        // useItem starts the timer at 1, and the message clears itself once the timer passes 20.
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
     * After this, drawItemPanel cannot run until itemNames2 and magicDescs are assigned again.
     */
    private void releaseResources() {
        this.magicDescs = null;
        this.itemNames2 = null;
        this.panelImages = null;
    }

    /**
     * With id 1, only a refusal is acted on: it raises the cannot-use message, and an accepted
     * spell changes nothing here. With id 2, a tab 1 spell is cast on the member at smokeY, or on
     * everyone for spell 8.
     */
    private void useItem(int id) {
        if (id == 1) {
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
                        if (effectEntities[this.cursorIndex].target > 9) {
                            this.messageTimer = 1;
                            this.messageType = 1;
                        }
                        break;
                    case 2:
                        this.messageTimer = 1;
                        this.messageType = 1;
                }
            }
        } else if (id == 2) {
            switch (this.activeTab) {
                case 1:
                    // Only tab 1's spells 7, 8 and 9 act here. The cost is always taken from
                    // heroStats[1][1], and after healing, column 10 caps column 0. Every success
                    // calls addExperience with the slot index and the spell id.
                    switch (effectEntities[this.cursorIndex].target) {
                        case 7:
                            // Spell 7 needs a target whose column 0 is non-zero. A target at 0
                            // falls through to the no-effect message below.
                            if (heroStats[this.smokeY][0] != 0) {
                                if (heroStats[1][1] >= this.calculator.getCost(effectEntities[this.cursorIndex].target, effectEntities[this.cursorIndex].hitPoints)) {
                                    // Example: cost 10 against 25 leaves 15; healing 300 on a
                                    // target at 200 of 250 is capped at 250.
                                    heroStats[1][1] -= this.calculator.getCost(effectEntities[this.cursorIndex].target, effectEntities[this.cursorIndex].hitPoints);
                                    heroStats[this.smokeY][0] += this.calculator.getDamage(7, effectEntities[this.cursorIndex].hitPoints);
                                    if (heroStats[this.smokeY][0] > heroStats[this.smokeY][10]) {
                                        heroStats[this.smokeY][0] = heroStats[this.smokeY][10];
                                    }

                                    this.calculator.addExperience(this.cursorIndex, 7);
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
                            if (heroStats[1][1] >= this.calculator.getCost(effectEntities[this.cursorIndex].target, effectEntities[this.cursorIndex].hitPoints)) {
                                heroStats[1][1] -= this.calculator.getCost(effectEntities[this.cursorIndex].target, effectEntities[this.cursorIndex].hitPoints);
                                int id_ = 0;

                                while (id_ < 3) {
                                    if (heroStats[id_][0] != 0) {
                                        heroStats[id_][0] += this.calculator.getDamage(8, effectEntities[this.cursorIndex].hitPoints);
                                        if (heroStats[id_][0] > heroStats[id_][10]) {
                                            heroStats[id_][0] = heroStats[id_][10];
                                        }
                                    }

                                    ++id_;
                                }

                                this.calculator.addExperience(this.cursorIndex, 8);
                            }
                            return;
                        case 9:
                            // Spell 9 works the other way round from 7: it applies only to a
                            // target at 0, and a target above 0 gets the no-effect message.
                            if (heroStats[this.smokeY][0] == 0) {
                                if (heroStats[1][1] >= this.calculator.getCost(effectEntities[this.cursorIndex].target, effectEntities[this.cursorIndex].hitPoints)) {
                                    heroStats[1][1] -= this.calculator.getCost(effectEntities[this.cursorIndex].target, effectEntities[this.cursorIndex].hitPoints);
                                    heroStats[this.smokeY][0] += this.calculator.getDamage(9, effectEntities[this.cursorIndex].hitPoints);
                                    if (heroStats[this.smokeY][0] > heroStats[this.smokeY][10]) {
                                        heroStats[this.smokeY][0] = heroStats[this.smokeY][10];
                                    }

                                    this.calculator.addExperience(this.cursorIndex, 9);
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
     * bottom edges, 6 and 7 the left and right edges, and 8 the fill. sideQuestTab picks which of
     * the two tab frames is drawn.
     */
    private void drawQuestScreen(Graphics g) {
        for (int y = 0; y < 2; ++y) {
            for (int x = 0; x < screenWidth / 32 + 1; ++x) {
                g.drawImage(this.iconImages[0], x << 5, y << 5, 20);
            }
        }

        g.drawImage(this.tileImages[0], 0, 48, 20);
        g.drawImage(this.tileImages[1], screenWidth - 16, 48, 20);
        g.drawImage(this.tileImages[2], 0, screenHeight - 16, 20);
        g.drawImage(this.tileImages[3], screenWidth - 16, screenHeight - 16, 20);

        for (int x = 1; x < screenWidth / 16 - 1; ++x) {
            g.drawImage(this.tileImages[4], x << 4, 48, 20);
        }

        for (int x = 1; x < screenWidth / 16 - 1; ++x) {
            g.drawImage(this.tileImages[5], x << 4, screenHeight - 16, 20);
        }

        for (int y = 4; y < screenHeight / 16 - 1; ++y) {
            g.drawImage(this.tileImages[6], 0, y << 4, 20);
        }

        for (int y = 4; y < screenHeight / 16 - 1; ++y) {
            g.drawImage(this.tileImages[7], screenWidth - 16, y << 4, 20);
        }

        for (int y = 4; y < screenHeight / 16 - 1; ++y) {
            for (int x = 1; x < screenWidth / 16 - 1; ++x) {
                g.drawImage(this.tileImages[8], x << 4, y << 4, 20);
            }
        }

        g.setColor(255, 255, 255);
        if (!this.sideQuestTab) {
            for (int x = 0; x < 6; ++x) {
                g.drawImage(this.tileImages[4], 16 + (x << 4), 0, 20);
            }

            for (int y = 0; y < 3; ++y) {
                for (int x = 0; x < 6; ++x) {
                    g.drawImage(this.tileImages[8], 16 + (x << 4), 16 + (y << 4), 20);
                }
            }

            g.drawImage(this.tileImages[0], 0, 0, 20);
            g.drawImage(this.tileImages[1], 112, 0, 24);

            for (int y = 0; y < 3; ++y) {
                g.drawImage(this.tileImages[6], 0, (y << 4) + 16, 20);
            }

            for (int y = 0; y < 2; ++y) {
                g.drawImage(this.tileImages[7], 112, (y << 4) + 16, 24);
            }

            // lastKey starts at -1, so it must hold a valid main-quest index before this tab is
            // drawn.
            g.drawString(this.labelsB[this.lastKey], 16, 64, 20);

            for (int x = 0; x < screenWidth / 16 - 2; ++x) {
                g.drawImage(this.tileImages[4], 16 + (x << 4), 64 + this.lineHeight, 20);
            }

            drawText(g, this.labelsA[this.lastKey], 16, 80 + this.lineHeight);
        } else {
            boolean flagA = false;

            // The side list and its description are drawn only when some slot in itemSlots is
            // above -1.
            for (int i = 0; i < this.itemSlots.length; ++i) {
                if (this.itemSlots[i] > -1) {
                    flagA = true;
                    break;
                }
            }

            for (int x = 0; x < 6; ++x) {
                g.drawImage(this.tileImages[4], 128 + (x << 4), 0, 20);
            }

            for (int y = 0; y < 3; ++y) {
                for (int x = 0; x < 6; ++x) {
                    g.drawImage(this.tileImages[8], 128 + (x << 4), 16 + (y << 4), 20);
                }
            }

            g.drawImage(this.tileImages[0], 128, 0, 20);
            g.drawImage(this.tileImages[1], screenWidth, 0, 24);

            for (int y = 0; y < 2; ++y) {
                g.drawImage(this.tileImages[6], 128, (y << 4) + 16, 20);
            }

            for (int y = 0; y < 3; ++y) {
                g.drawImage(this.tileImages[7], screenWidth, (y << 4) + 16, 24);
            }

            for (int x = 0; x < screenWidth / 16 - 2; ++x) {
                g.drawImage(this.tileImages[4], 16 + (x << 4), 64 + 5 * this.lineHeight, 20);
            }

            if (flagA) {
                g.setColor(44, 44, 44);
                g.fillRect(16, 64 + this.comboCount * this.lineHeight, screenWidth - 32, this.lineHeight);
                g.setColor(255, 255, 255);
                int i64 = 0;
                g.setClip(0, 64, screenWidth - 32, this.lineHeight * 5);

                // Quests are placed by slot position, not compacted, so an empty slot leaves a
                // blank row. comboTimer receives the number of filled slots.
                for (int i = 0; i < this.itemSlots.length; ++i) {
                    if (this.itemSlots[i] > -1) {
                        g.drawString(this.labelsD[this.itemSlots[i]], 16, 64 + i * this.lineHeight, 20);
                        ++i64;
                    }
                }

                this.comboTimer = i64;
                g.setClip(0, 0, screenWidth, screenHeight);
                // comboCount must point at a filled slot, because that slot's value indexes
                // labelsC.
                drawText(g, this.labelsC[this.itemSlots[this.comboCount]], 16, 80 + 5 * this.lineHeight + 16);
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
        int xOffset_ = (26 + ((2 * this.charWidth + 18) / 16 << 4) - (2 * this.charWidth + 18)) / 3;
        // Example: lineHeight 18 gives 72, floored to 64, so (18 + 64 - 72) / 2 = 5.
        int yOffset = (18 + (4 * this.lineHeight / 16 << 4) - 4 * this.lineHeight) / 2;

        int i;
        for (i = 0; i < 4; ++i) {
            g.drawString(saveOptions[i], xOffset_ + 3, 7 + this.lineHeight * i + yOffset, 20);
        }

        // The pointer marks the option at index battleRound.
        g.drawImage(this.iconImages[3], 3 + xOffset_ * 2 + 2 * this.charWidth, 7 + this.lineHeight * this.battleRound + yOffset, 20);
        if (this.isSaving) {
            // Each frame while isSaving is set advances the counter that the spell panel also uses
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
                this.saveData.level = this.actors[0].level;
                // The first actor's fields are stored here and again in row 0 of list below.
                this.saveData.lives = this.actors[0].experience;
                this.saveData.score = this.actors[0].x;
                this.saveData.coins = this.actors[0].direction;
                this.saveData.stage = chapterIndex;
                this.saveData.bonus = this.mapId2;

                for (i = 0; i < 3; ++i) {
                    this.saveData.slots[i] = this.commandFlags[i];
                }

                this.saveData.selected = mapId;
                this.saveData.moves = this.actionType;
                this.saveData.combo = this.lastKey;

                for (i = 0; i < 10; ++i) {
                    this.saveData.items[i] = this.itemSlots[i];
                }

                this.saveData.round = this.alertLevel;

                int i63;
                // All 18 stat columns of the three party members are copied.
                for (i = 0; i < 3; ++i) {
                    for (i63 = 0; i63 < 18; ++i63) {
                        this.saveData.grid[i][i63] = heroStats[i][i63];
                    }
                }

                this.saveData.count = this.gold;
                this.saveData.table[0][0] = this.npcX;
                this.saveData.table[0][1] = this.npcY;
                this.saveData.table[1][0] = this.hantongState;
                this.saveData.table[1][1] = this.hantongFrame;
                this.saveData.table[2][0] = this.diziState;
                this.saveData.table[2][1] = this.diziFrame;
                this.saveData.table[3][0] = this.houmenState;
                this.saveData.table[3][1] = this.eventCounter;
                this.saveData.table[4][0] = this.counterA;
                this.saveData.table[4][1] = this.counterB;
                this.saveData.table[5][0] = this.busanState;
                this.saveData.table[5][1] = this.busanFrame;
                this.saveData.table[6][0] = this.comboCount2;
                this.saveData.table[6][1] = this.bonusCount;
                this.saveData.table[7][0] = this.counterC;
                this.saveData.table[7][1] = this.counterD;
                this.saveData.table[8][0] = this.npcDrop;
                this.saveData.table[8][1] = this.npcAnim;
                this.saveData.table[9][0] = this.npcPhase;
                this.saveData.table[9][1] = this.npcCooldown;
                this.saveData.table[10][0] = this.jingbianState;
                this.saveData.table[10][1] = this.jingbianFrame;
                this.saveData.table[11][0] = this.npcHeightValue;
                this.saveData.table[11][1] = this.npcOffsetX;
                this.saveData.table[12][0] = this.huangState;
                this.saveData.table[12][1] = this.heroHealth;
                this.saveData.table[13][0] = this.heroMaxHealth;
                this.saveData.table[13][1] = this.heroMana;
                this.saveData.table[14][0] = this.heroMaxMana;
                this.saveData.table[14][1] = this.heroAttack;
                this.saveData.table[15][0] = this.heroDefense;
                this.saveData.table[15][1] = this.heroLevel;
                this.saveData.table[16][0] = this.heroExp;
                this.saveData.table[16][1] = this.heroGold;
                this.saveData.table[17][0] = this.helaoqiState;
                this.saveData.table[17][1] = this.helaoqiFrame;

                // The counts 7, 6 and 5 match the tab list lengths in drawItemPanel. effectSlots,
                // effectEntities and bulletEntities must hold at least that many entries.
                for (i = 0; i < 7; ++i) {
                    this.saveData.tableP[i][0] = this.effectSlots[i].hitPoints;
                    this.saveData.tableP[i][1] = this.effectSlots[i].target;
                    this.saveData.tableP[i][2] = this.effectSlots[i].defense;
                    this.saveData.tableP[i][3] = this.effectSlots[i].power;
                    this.saveData.tableP[i][4] = this.effectSlots[i].state;
                }

                for (i = 0; i < 6; ++i) {
                    this.saveData.tableQ[i][0] = this.effectEntities[i].hitPoints;
                    this.saveData.tableQ[i][1] = this.effectEntities[i].target;
                    this.saveData.tableQ[i][2] = this.effectEntities[i].defense;
                    this.saveData.tableQ[i][3] = this.effectEntities[i].power;
                    this.saveData.tableQ[i][4] = this.effectEntities[i].state;
                }

                for (i = 0; i < 5; ++i) {
                    this.saveData.tableR[i][0] = this.bulletEntities[i].hitPoints;
                    this.saveData.tableR[i][1] = this.bulletEntities[i].target;
                    this.saveData.tableR[i][2] = this.bulletEntities[i].defense;
                    this.saveData.tableR[i][3] = this.bulletEntities[i].power;
                    this.saveData.tableR[i][4] = this.bulletEntities[i].state;
                }

                // These fixed counts form the record layout, and each ItemEntry array must be at
                // least as long as its loop.
                for (i = 0; i < 41; ++i) {
                    this.saveData.tableS[i][0] = this.actorsF[i].level;
                    this.saveData.tableS[i][1] = this.actorsF[i].maxExp;
                }

                for (i = 0; i < 5; ++i) {
                    this.saveData.tableT[i][0] = this.actorsA[i].level;
                    this.saveData.tableT[i][1] = this.actorsA[i].maxExp;
                }

                for (i = 0; i < 4; ++i) {
                    this.saveData.tableU[i][0] = this.actorsB[i].level;
                    this.saveData.tableU[i][1] = this.actorsB[i].maxExp;
                }

                for (i = 0; i < 5; ++i) {
                    this.saveData.tableV[i][0] = this.actorsC[i].level;
                    this.saveData.tableV[i][1] = this.actorsC[i].maxExp;
                }

                for (i = 0; i < 3; ++i) {
                    this.saveData.tableW[i][0] = this.toolSlots[i].level;
                    this.saveData.tableW[i][1] = this.toolSlots[i].maxExp;
                }

                for (i = 0; i < 3; ++i) {
                    this.saveData.tableX[i][0] = this.actorsE[i].level;
                    this.saveData.tableX[i][1] = this.actorsE[i].maxExp;
                }

                this.saveData.listSize = actorCount;
                // The list is reallocated to actorCount rows on every save, so listSize and the
                // list length always match the actors written.
                this.saveData.list = new int[actorCount][5];

                for (i = 0; i < actorCount; ++i) {
                    this.saveData.list[i][0] = this.actors[i].y;
                    this.saveData.list[i][1] = this.actors[i].level;
                    this.saveData.list[i][2] = this.actors[i].experience;
                    this.saveData.list[i][3] = this.actors[i].x;
                    this.saveData.list[i][4] = this.actors[i].direction;
                }
                this.saveData.update(0);

            } else if (this.messageTimer < 20) {
                this.drawScrollBar(g);
                g.drawString("存储完成", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);

            } else {
                this.messageTimer = 0;
                this.isSaving = false;
            }
        }
    }
}
