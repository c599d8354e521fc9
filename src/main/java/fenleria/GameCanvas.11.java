package fenleria;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Random random = new Random();
    int lineHeight;
    private Image backgroundImage;
    private Image backImage;
    private Image cursorImage;
    private Image arrowImage;
    private Image cursorImage2;
    private Graphics canvasGraphics;
    private boolean checkingTile;
    private boolean inMap;
    private boolean arcVisible;
    private Image cachedImage;

    static int[] bounds = new int[]{77, 180, 50, 212, 50, 151};

    private int animFrame;
    private boolean advanced;

    private static int chapterIndex;
    private String[] commands;
    private int phase;

    private static int mapId;
    private int mapId2;
    private boolean levelDone;

    private int cameraLocked;

    private boolean canAct = true;
    private String[] dialogLines;
    private int dialogIndex;
    private Image popupImage;

    // various event indexes and storage for NPC story events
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

    // Remembers the current dialog position and frame for the active event,
    // depending on the map, the scene and the event.
    private void saveStoryProgress() {
        // Drops the dialog lines and popup image before the position is recorded. dialogIndex
        // itself is not touched, so the values saved below are unaffected, but the text has to be
        // loaded again before the dialog can be shown.
        releaseImages();
        this.cachedImage = null;
        // Only the pair (dialogIndex, animFrame) is stored, and only when the position is within
        // the bound or equals one of the values listed for that event. Otherwise the pair saved
        // earlier is left as it was. While eventIndex still holds its initial -1, no case matches
        // and nothing is saved.
        switch (mapId) {
            case 1:
                if (this.mapId2 == 1) {
                    if (this.dialogIndex <= 6) {
                        this.npcX = this.dialogIndex;
                        this.npcY = this.animFrame;
                    }
                } else if (this.mapId2 == 10) {
                    // Some event numbers use the same field pair on several maps: event 9 on maps
                    // 1 and 3, and event 15 on maps 1, 2 and 3. A save on one map therefore
                    // overwrites what was saved on another.
                    switch (this.eventIndex) {
                        case 9:
                            if (this.dialogIndex <= 6) {
                                this.diziState = this.dialogIndex;
                                this.diziFrame = this.animFrame;
                            }
                            break;
                        case 11:
                            if (this.dialogIndex <= 14) {
                                this.comboCount2 = this.dialogIndex;
                                this.bonusCount = this.animFrame;
                            }
                            break;
                        case 12:
                            if (this.dialogIndex <= 3) {
                                this.hantongState = this.dialogIndex;
                                this.hantongFrame = this.animFrame;
                            }
                            break;
                        case 13:
                            if (this.dialogIndex == 22 || this.dialogIndex == 9) {
                                this.npcDrop = this.dialogIndex;
                                this.npcAnim = this.animFrame;
                            }
                            break;
                        case 14:
                            if (this.dialogIndex <= 5) {
                                this.counterA = this.dialogIndex;
                                this.counterB = this.animFrame;
                            }
                            break;
                        case 15:
                            if (this.dialogIndex <= 3) {
                                this.houmenState = this.dialogIndex;
                                this.eventCounter = this.animFrame;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (this.mapId2 == 10) {
                    switch (this.eventIndex) {
                        case 10:
                            // Here only exact positions count. For example, dialogIndex 21 saves
                            // nothing and keeps the previous counterC and counterD.
                            if (this.dialogIndex == 20 || this.dialogIndex == 26) {
                                this.counterC = this.dialogIndex;
                                this.counterD = this.animFrame;
                            }
                            break;
                        case 15:
                            if (this.dialogIndex == 13 || this.dialogIndex == 24) {
                                this.houmenState = this.dialogIndex;
                                this.eventCounter = this.animFrame;
                            }
                            break;
                        case 16:
                            if (this.dialogIndex <= 1) {
                                this.npcHeightValue = this.dialogIndex;
                                this.npcOffsetX = this.animFrame;
                            }
                            break;
                        case 17:
                            if (this.dialogIndex <= 1) {
                                this.jingbianState = this.dialogIndex;
                                this.jingbianFrame = this.animFrame;
                            }
                            break;
                        case 19:
                            if (this.dialogIndex <= 5) {
                                this.npcPhase = this.dialogIndex;
                                this.npcCooldown = this.animFrame;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (this.mapId2 == 10) {
                    switch (this.eventIndex) {
                        case 9:
                            if (this.dialogIndex <= 3) {
                                this.diziState = this.dialogIndex;
                                this.diziFrame = this.animFrame;
                            }
                            break;
                        case 15:
                            if (this.dialogIndex <= 4) {
                                this.houmenState = this.dialogIndex;
                                this.eventCounter = this.animFrame;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (this.mapId2 == 5) {
                    switch (this.eventIndex) {
                        case 1:
                        // Events 1 and 2 share busanState and busanFrame, so the one that ran last
                        // holds the saved position.
                        case 2:
                            if (this.dialogIndex <= 15) {
                                this.busanState = this.dialogIndex;
                                this.busanFrame = this.animFrame;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (this.mapId2 == 16) {
                    switch (this.eventIndex) {
                        case 1:
                        case 2:
                            if (this.dialogIndex <= 14) {
                                this.busanState = this.dialogIndex;
                                this.busanFrame = this.animFrame;
                            }
                            break;
                        // Event 10 writes counterC and counterD, just as it does on map 2, and
                        // event 11 shares comboCount2 and bonusCount with map 1.
                        case 10:
                            if (this.dialogIndex <= 3) {
                                this.counterC = this.dialogIndex;
                                this.counterD = this.animFrame;
                            }
                            break;
                        case 11:
                            if (this.dialogIndex <= 5) {
                                this.comboCount2 = this.dialogIndex;
                                this.bonusCount = this.animFrame;
                            }
                            break;
                        case 21:
                            if (this.dialogIndex == 14 || this.dialogIndex == 31) {
                                this.heroMaxHealth = this.dialogIndex;
                                this.heroMana = this.animFrame;
                            }
                            break;
                        case 22:
                            if (this.dialogIndex == 14) {
                                this.helaoqiState = this.dialogIndex;
                                this.helaoqiFrame = this.animFrame;
                            }
                            break;
                        case 23:
                            if (this.dialogIndex == 12 || this.dialogIndex == 25) {
                                this.huangState = this.dialogIndex;
                                this.heroHealth = this.animFrame;
                            }
                            break;
                        case 24:
                            if (this.dialogIndex == 10 || this.dialogIndex == 15 || this.dialogIndex == 12 || this.dialogIndex == 11) {
                                this.heroExp = this.dialogIndex;
                                this.heroGold = this.animFrame;
                            }
                            break;
                        case 25:
                            if (this.dialogIndex == 5 || this.dialogIndex == 11 || this.dialogIndex == 16 || this.dialogIndex == 18) {
                                this.heroMaxMana = this.dialogIndex;
                                this.heroAttack = this.animFrame;
                            }
                            break;
                        case 26:
                            if (this.dialogIndex == 13 || this.dialogIndex == 29) {
                                this.heroDefense = this.dialogIndex;
                                this.heroLevel = this.animFrame;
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
    private void releaseImages() {
        this.popupImage = null;
        this.dialogLines = null;
    }

    /**
     * True from startChapter until resetStory.
     */
    private boolean chapterActive;

    private void loadSystemImage() {
        this.popupImage = ResourceLoader.instance.loadImage("/png/xitong2.png");
    }

    /**
     * Clears the flags that startChapter sets and returns to phase 0. chapterIndex is not rolled
     * back, so the next startChapter loads the following chapter's files.
     */
    private void resetStory() {
        this.cachedImage = null;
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
        String scriptContent = ResourceLoader.instance.loadText(new StringBuffer("/juqing/").append(this.chapterIndex).append(".txt").toString());
        this.dialogLines = wrapText(this.canvasGraphics, scriptContent, 0, 0, 120);
        // event script of the chapter
        String commandText = ResourceLoader.instance.loadText(new StringBuffer("/juqingscript/").append(this.chapterIndex).append(".txt").toString());
        // The command script goes through the same wrapText call as the dialog, but with width 500
        // instead of 120, so it is split differently from the dialog text.
        this.commands = wrapText(this.canvasGraphics, commandText, 0, 0, 500);
        // Phase 1 marks a running chapter, and resetStory puts it back to 0.
        this.phase = 1;
        this.animFrame = 0;
        this.advanced = true;
        this.inMap = false;
        this.checkingTile = false;
        // While the chapter runs, acting and tile checks stay off and the camera stays locked.
        // resetStory turns canAct and checkingTile back on and sets cameraLocked to 0.
        this.canAct = false;
        this.levelDone = false;
        this.arcVisible = false;
    }
}
