package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Battle canvas that picks enemy moves, applies items from actorsF to heroes and works out damage
 * for both sides.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private MapMidlet midlet;

    int lineHeight;

    int counter;
    private Image[] attackFrames1;
    private Image[] attackFrames2;
    int alertLevel;

    private int enemyCount;

    private Item[] actorsF;
    private int commandIndex;

    private int targetIndex;
    int messageTimer;
    private int messageType;
    boolean active2;
    /**
     * Indexed by targetIndex. Kind 12 sets an entry to 1 when that hero's column 0 is 0.
     */
    private int[] rgbStart = new int[3];
    /**
     * Slots 0, 1 and 2 are set by kinds 13, 14 and 16 respectively.
     */
    private int[] commandFlags = new int[3];
    Enemy[] enemies;

    private AnimSprite[] enemySprites;
    AnimSprite[] cartoonSprites;

    /**
     * Three x, y pairs read at bandCount * 2 to place the enemy label, so bandCount must stay
     * within 0 to 2.
     */
    static int[] bounds = {77, 180, 50, 212, 50, 151};

    /**
     * Three x, y pairs read at chosenIndex * 2, giving the spot an attacking enemy sprite moves
     * to.
     */
    static int[] gradientEnd = {162, 181, 195, 218, 193, 149};
    private static int activeRow;
    static int bandCount;

    private int chosenIndex;

    private int attackType;

    private int enemySkillSel;

    private int damageRoll;

    /**
     * One slot per target, so attackCount must not exceed 3.
     */
    private int[] damage = new int[3];

    static int bossTriggered;

    private int labelX;

    private int labelY;
    private int attackPhase;

    /**
     * Starts at 1, so one target is computed unless this is changed.
     */
    private int attackCount = 1;

    private int bonus;

    /**
     * One row per hero. Column 0 is capped by column 10 and column 1 by column 11. A 0 in column 0
     * marks a hero with no hit points.
     */
    static int[][] heroStats;

    private DamageCalculator calculator;

    // Maps an actor kind and an action code to the animation index to play.
    public static int lookupIndex(int actorKind, int action) {
        // Unlisted actor kinds, such as 14, and unlisted actions fall through and return 0. Action
        // 52 is listed for every kind, while 53 and 54 are listed only for kind 15.
        int frame = 0;

        // The label lets each inner case leave both switches at once. Kind 15 uses plain breaks,
        // which reach the outer break and end the same way.
        done:
        switch (actorKind) {
            case 1:
                switch (action) {
                    case 3:
                        frame = 0;

                        break done;

                    case 9:
                        frame = 2;

                        break done;

                    case 1:
                        frame = 1;

                        break done;

                    case 6:
                        frame = 3;

                        break done;

                    case 8:
                        frame = 4;

                        break done;

                    case 7:
                        frame = 5;

                        break done;

                    case 2:
                        frame = 6;

                        break done;

                    case 11:
                        frame = 7;

                        break done;

                    case 5:
                        frame = 8;

                        break done;

                    case 4:
                        frame = 9;

                        break done;

                    case 52:
                        frame = 10;

                        break done;
                }

                break;

            case 2:
                switch (action) {
                    case 3:
                        frame = 0;

                        break done;

                    case 9:
                        frame = 2;

                        break done;

                    case 1:
                        frame = 1;

                        break done;

                    case 7:
                        frame = 3;

                        break done;

                    case 2:
                        frame = 4;

                        break done;

                    case 5:
                        frame = 5;

                        break done;

                    case 4:
                        frame = 6;

                        break done;

                    case 6:
                        frame = 9;

                        break done;

                    case 8:
                        frame = 8;

                        break done;

                    case 12:
                        frame = 7;

                        break done;

                    case 52:
                        frame = 10;

                        break done;
                }

                break;

            case 3:
                switch (action) {
                    case 3:
                        frame = 7;

                        break done;

                    case 7:
                        frame = 2;

                        break done;

                    case 2:
                        frame = 4;

                        break done;

                    case 1:
                        frame = 0;

                        break done;

                    case 9:
                        frame = 1;

                        break done;

                    case 13:
                        frame = 3;

                        break done;

                    case 8:
                        frame = 9;

                        break done;

                    case 6:
                        frame = 8;

                        break done;

                    case 4:
                        frame = 6;

                        break done;

                    case 5:
                        frame = 5;

                        break done;

                    case 52:
                        frame = 10;

                        break done;
                }

                break;

            case 4:
                switch (action) {
                    case 1:
                        frame = 1;

                        break done;

                    case 2:
                        frame = 4;

                        break done;

                    case 3:
                        frame = 0;

                        break done;

                    case 6:
                        frame = 9;

                        break done;

                    case 9:
                        frame = 2;

                        break done;

                    case 39:
                        frame = 6;

                        break done;

                    case 7:
                        frame = 3;

                        break done;

                    case 4:
                        frame = 8;

                        break done;

                    case 8:
                        frame = 10;

                        break done;

                    case 5:
                        frame = 7;

                        break done;

                    case 14:
                        frame = 5;

                        break done;

                    case 52:
                        frame = 11;

                        break done;
                }

                break;

            case 5:
                switch (action) {
                    case 9:
                        frame = 4;

                        break done;

                    case 4:
                        frame = 8;

                        break done;

                    case 3:
                        frame = 0;

                        break done;

                    case 6:
                        frame = 9;

                        break done;

                    case 5:
                        frame = 7;

                        break done;

                    case 8:
                        frame = 10;

                        break done;

                    case 7:
                        frame = 5;

                        break done;

                    case 2:
                        frame = 6;

                        break done;

                    case 15:
                        frame = 2;

                        break done;

                    case 40:
                        frame = 1;

                        break done;

                    case 1:
                        frame = 3;

                        break done;

                    case 52:
                        frame = 11;

                        break done;
                }

                break;

            case 6:
                switch (action) {
                    case 2:
                        frame = 1;

                        break done;

                    case 8:
                        frame = 0;

                        break done;

                    case 4:
                        frame = 1;

                        break done;

                    case 1:
                        frame = 3;

                        break done;

                    case 3:
                        frame = 1;

                        break done;

                    case 9:
                        frame = 0;

                        break done;

                    case 6:
                        frame = 0;

                        break done;

                    case 5:
                        frame = 1;

                        break done;

                    case 7:
                        frame = 0;

                        break done;

                    case 52:
                        frame = 4;

                        break done;

                    case 16:
                        frame = 2;

                        break done;
                }

                break;

            case 7:
                switch (action) {
                    case 2:
                        frame = 1;

                        break done;

                    case 8:
                        frame = 0;

                        break done;

                    case 4:
                        frame = 1;

                        break done;

                    case 6:
                        frame = 0;

                        break done;

                    case 5:
                        frame = 1;

                        break done;

                    case 1:
                        frame = 2;

                        break done;

                    case 9:
                        frame = 0;

                        break done;

                    case 3:
                        frame = 1;

                        break done;

                    case 7:
                        frame = 0;

                        break done;

                    case 17:
                        frame = 3;

                        break done;

                    case 52:
                        frame = 4;

                        break done;
                }
                break;

            case 8:
                switch (action) {
                    case 3:
                        frame = 3;

                        break done;

                    case 9:
                        frame = 0;

                        break done;

                    case 2:
                        frame = 3;

                        break done;

                    case 7:
                        frame = 0;

                        break done;

                    case 8:
                        frame = 0;

                        break done;

                    case 4:
                        frame = 3;

                        break done;

                    case 1:
                        frame = 1;

                        break done;

                    case 5:
                        frame = 3;

                        break done;

                    case 6:
                        frame = 0;

                        break done;

                    case 18:
                        frame = 2;

                        break done;

                    case 52:
                        frame = 4;

                        break done;
                }
                break;

            case 9:
                switch (action) {
                    case 3:
                        frame = 2;

                        break done;

                    case 9:
                        frame = 0;

                        break done;

                    case 2:
                        frame = 2;

                        break done;

                    case 7:
                        frame = 0;

                        break done;

                    case 8:
                        frame = 0;

                        break done;

                    case 4:
                        frame = 2;

                        break done;

                    case 1:
                        frame = 1;

                        break done;

                    case 5:
                        frame = 2;

                        break done;

                    case 6:
                        frame = 0;

                        break done;

                    case 19:
                        frame = 3;

                        break done;

                    case 52:
                        frame = 4;

                        break done;
                }
                break;

            case 10:
                switch (action) {
                    case 3:
                        frame = 2;

                        break done;

                    case 9:
                        frame = 0;

                        break done;

                    case 2:
                        frame = 2;

                        break done;

                    case 7:
                        frame = 0;

                        break done;

                    case 8:
                        frame = 0;

                        break done;

                    case 4:
                        frame = 2;

                        break done;

                    case 1:
                        frame = 1;

                        break done;

                    case 5:
                        frame = 2;

                        break done;

                    case 6:
                        frame = 0;

                        break done;

                    case 20:
                        frame = 3;

                        break done;

                    case 52:
                        frame = 4;

                        break done;
                }
                break;

            case 11:
                switch (action) {
                    case 3:
                        frame = 1;

                        break done;

                    case 7:
                        frame = 6;

                        break done;

                    case 5:
                        frame = 11;

                        break done;

                    case 6:
                        frame = 4;

                        break done;

                    case 1:
                        frame = 3;

                        break done;

                    case 8:
                        frame = 5;

                        break done;

                    case 9:
                        frame = 10;

                        break done;

                    case 2:
                        frame = 7;

                        break done;

                    case 4:
                        frame = 17;

                        break done;

                    case 26:
                        frame = 8;

                        break done;

                    case 43:
                        frame = 9;

                        break done;

                    case 44:
                        frame = 14;

                        break done;

                    case 21:
                        frame = 18;

                        break done;

                    case 22:
                        frame = 19;

                        break done;

                    case 24:
                        frame = 15;

                        break done;

                    case 23:
                        frame = 20;

                        break done;

                    case 10:
                        frame = 0;

                        break done;

                    case 42:
                        frame = 12;

                        break done;

                    case 27:
                        frame = 13;

                        break done;

                    case 52:
                        frame = 21;

                        break done;

                    case 25:
                        frame = 2;

                        break done;

                    case 41:
                        frame = 16;

                        break done;
                }
                break;

            case 12:
                switch (action) {
                    case 1:
                        frame = 0;

                        break done;

                    case 2:
                        frame = 15;

                        break done;

                    case 3:
                        frame = 14;

                        break done;

                    case 4:
                        frame = 13;

                        break done;

                    case 5:
                        frame = 16;

                        break done;

                    case 6:
                        frame = 2;

                        break done;

                    case 7:
                        frame = 2;

                        break done;

                    case 8:
                        frame = 2;

                        break done;

                    case 9:
                        frame = 2;

                        break done;

                    case 33:
                        frame = 3;

                        break done;

                    case 28:
                        frame = 7;

                        break done;

                    case 32:
                        frame = 9;

                        break done;

                    case 31:
                        frame = 5;

                        break done;

                    case 10:
                        frame = 8;

                        break done;

                    case 45:
                        frame = 4;

                        break done;

                    case 47:
                        frame = 10;

                        break done;

                    case 48:
                        frame = 4;

                        break done;

                    case 46:
                        frame = 6;

                        break done;

                    case 30:
                        frame = 12;

                        break done;

                    case 29:
                        frame = 11;

                        break done;

                    case 52:
                        frame = 17;

                        break done;
                }
                break;

            case 13:
                switch (action) {
                    case 1:
                        frame = 0;

                        break done;

                    case 2:
                        frame = 9;

                        break done;

                    case 3:
                        frame = 11;

                        break done;

                    case 4:
                        frame = 16;

                        break done;

                    case 5:
                        frame = 15;

                        break done;

                    case 6:
                        frame = 4;

                        break done;

                    case 7:
                        frame = 3;

                        break done;

                    case 8:
                        frame = 2;

                        break done;

                    case 9:
                        frame = 1;

                        break done;

                    case 10:
                        frame = 12;

                        break done;

                    case 49:
                        frame = 6;

                        break done;

                    case 50:
                        frame = 8;

                        break done;

                    case 51:
                        frame = 14;

                        break done;

                    case 35:
                        frame = 7;

                        break done;

                    case 38:
                        frame = 10;

                        break done;

                    case 36:
                        frame = 13;

                        break done;

                    case 34:
                        frame = 5;

                        break done;

                    case 37:
                        frame = 17;

                        break done;

                    case 52:
                        frame = 18;

                        break done;
                }
                break;

            case 15:
                switch (action) {
                    default:
                        break;

                    case 1:
                        frame = 2;

                        break;

                    case 2:
                        frame = 7;

                        break;

                    case 3:
                        frame = 5;

                        break;

                    case 4:
                        frame = 6;

                        break;

                    case 5:
                        frame = 8;

                        break;

                    case 6:
                        frame = 4;

                        break;

                    case 7:
                        frame = 4;

                        break;

                    case 8:
                        frame = 4;

                        break;

                    case 9:
                        frame = 3;

                        break;

                    case 52:
                        frame = 9;

                        break;

                    case 53:
                        frame = 0;

                        break;

                    case 54:
                        frame = 1;
                        break;
                }
                break;
        }
        return frame;
    }

    /**
     * This picks a value from 0 to 3. If it matches attackType, action 6 to 9 plays. Anything else
     * plays action 52, sets bossTriggered to 1, moves to attackPhase 2 and places the label.
     */
    private void chooseAttack() {
        enemySkillSel = nextRandom() % 4;
        if (attackType == enemySkillSel) {
            enemySprites[bandCount].configure(-1, lookupIndex(enemies[bandCount].kind, enemySkillSel + 6));
        } else {
            enemySprites[bandCount].configure(-1, lookupIndex(enemies[bandCount].kind, 52));
            bossTriggered = 1;
            attackPhase = 2;
            // The label sits 20 left of and 50 above the enemy's bounds pair. bandCount 1 reads
            // (50, 212) and gives (30, 162).
            labelX = bounds[bandCount + bandCount] - 20;
            labelY = bounds[bandCount + bandCount + 1] - 50;
        }
    }

    private void chooseSkill() {
        // Every kind other than 15 forces damageRoll to 1 and so always takes case 1. Kind 15
        // keeps the damageRoll it already had, and a value other than 1 or 2 does nothing.
        if (enemies[bandCount].kind != 15) {
            damageRoll = 1;
        }
        switch (damageRoll) {
            case 2:
                if (enemies[bandCount].kind != 15) {
                    attackType = nextRandom() % 4;
                    // alertLevel must be above zero, or the modulo throws ArithmeticException. The
                    // search below wraps from alertLevel - 1 back to 0 and only stops on a hero
                    // whose column 0 is non-zero, so at least one such hero must exist.
                    chosenIndex = nextRandom() % alertLevel;
                    // skip heroes with no hit points left
                    while (heroStats[chosenIndex][0] == 0) {
                        if (++chosenIndex > alertLevel - 1) {
                            chosenIndex = 0;
                        }
                    }
                    enemySprites[bandCount].x = gradientEnd[chosenIndex + chosenIndex];
                    enemySprites[bandCount].y = gradientEnd[chosenIndex + chosenIndex + 1];
                    enemySprites[bandCount].configure(-1, lookupIndex(enemies[bandCount].kind, enemies[bandCount].kind + 10));
                } else {
                    // Kind 15 with damageRoll 2 switches to attackPhase 7 and plays action 53,
                    // which maps to frame 0 for that kind.
                    attackPhase = 7;
                    enemySprites[bandCount].configure(-1, lookupIndex(enemies[bandCount].kind, 53));
                }
                // Defense in the damage comes from the hero at activeRow. chosenIndex only places
                // the sprite.
                computeSkillDamage(bandCount, 2);
                break;

            case 1:
                attackType = nextRandom() % 4;
                // This has the same preconditions as the target search in case 2. alertLevel must
                // be positive, and at least one of the first alertLevel heroes must have a
                // non-zero column 0, or the loop never ends.
                chosenIndex = nextRandom() % alertLevel;
                while (heroStats[chosenIndex][0] == 0) {
                    if (++chosenIndex > alertLevel - 1) {
                        chosenIndex = 0;
                    }
                }
                // The sprite moves to the chosen hero's x, y pair, read at chosenIndex * 2.
                // gradientEnd holds three pairs, so alertLevel must not exceed 3. chosenIndex 1
                // gives (195, 218).
                enemySprites[bandCount].x = gradientEnd[chosenIndex + chosenIndex];
                enemySprites[bandCount].y = gradientEnd[chosenIndex + chosenIndex + 1];
                // attackType 0 to 3 becomes action 2 to 5.
                enemySprites[bandCount].configure(-1, lookupIndex(enemies[bandCount].kind, attackType + 2));
                computeSkillDamage(bandCount, 1);
                break;

            default:
                break;
        }
    }

    /**
     * With offset 1, items only set flags or are refused. Any other offset applies the item at
     * commandIndex to heroStats, using targetIndex for single-hero items. A refusal sets
     * messageTimer to 1 and leaves the item in place. A used item is removed and commandIndex is
     * reset to 0.
     */
    private void runCommand(int offset) {
        if (offset == 1) {
            // While active2 is set, kinds 10, 11, 13, 14 and 16 are refused and nothing is
            // removed.
            if (active2) {
                if (actorsF[commandIndex].kind == 10 || actorsF[commandIndex].kind == 11 || actorsF[commandIndex].kind == 13 || actorsF[commandIndex].kind == 14 || actorsF[commandIndex].kind == 16) {
                    messageType = 1;
                    messageTimer = 1;
                }
            } else {
                if (actorsF[commandIndex].kind == 5 || actorsF[commandIndex].kind == 6 || actorsF[commandIndex].kind == 7 || actorsF[commandIndex].kind == 12) {
                    messageType = 1;
                    messageTimer = 1;
                } else if (actorsF[commandIndex].kind == 11) {
                    // Kind 11 does nothing here except get removed and set the longer messageTimer
                    // of 20.
                    removeOne(11);
                    messageTimer = 20;
                    commandIndex = 0;
                } else if (actorsF[commandIndex].kind == 13) {
                    commandFlags[0] = 2;
                    removeOne(13);
                    commandIndex = 0;
                    targetIndex = 0;
                    messageTimer = 20;
                    commandIndex = 0;
                } else if (actorsF[commandIndex].kind == 14) {
                    commandFlags[1] = 2;
                    removeOne(14);
                    commandIndex = 0;
                    targetIndex = 0;
                    messageTimer = 20;
                    commandIndex = 0;
                }
            }

            // The branches above may have reset commandIndex to 0. In that case this test reads
            // the first entry, not the item just used.
            if (actorsF[commandIndex].kind >= 17 && actorsF[commandIndex].kind <= 40) {
                messageType = 1;
                messageTimer = 1;
                return;
            }
        } else {
            int hero;
            // Kinds not listed, such as 11, 13, 14 and 17 and above, fall through with nothing
            // applied and nothing removed.
            switch (actorsF[commandIndex].kind) {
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
                    commandIndex = 0;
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
                    commandIndex = 0;
                    break;

                case 2:
                    if (heroStats[targetIndex][0] == 0) {
                        messageType = 2;
                        messageTimer = 1;
                        return;
                    }
                    heroStats[targetIndex][0] = heroStats[targetIndex][10];

                    removeOne(2);
                    commandIndex = 0;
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
                    commandIndex = 0;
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
                    commandIndex = 0;
                    break;

                case 5:
                    {
                        // Party-wide items skip the zero check, so a hero at 0 in column 0 is
                        // raised as well. targetIndex is reset to 0 afterward.
                        for (hero = 0; hero < alertLevel; ++hero) {
                            heroStats[hero][0] += 500;
                            if (heroStats[hero][0] > heroStats[hero][10]) {
                                heroStats[hero][0] = heroStats[hero][10];
                            }
                        }
                        removeOne(5);
                        commandIndex = 0;
                        targetIndex = 0;
                        break;
                    }

                case 6:
                    {
                        for (hero = 0; hero < alertLevel; ++hero) {
                            heroStats[hero][1] += 200;
                            if (heroStats[hero][1] > heroStats[hero][11]) {
                                heroStats[hero][1] = heroStats[hero][11];
                            }
                        }
                        removeOne(6);
                        commandIndex = 0;
                        targetIndex = 0;
                        break;
                    }

                case 7:
                    {
                        for (hero = 0; hero < alertLevel; ++hero) {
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
                        commandIndex = 0;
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
                    commandIndex = 0;
                    break;

                case 9:
                    if (heroStats[targetIndex][0] == 0) {
                        // Kind 9 accepts only a hero at 0 and restores column 0 to its cap.
                        heroStats[targetIndex][0] = heroStats[targetIndex][10];

                        removeOne(9);
                        commandIndex = 0;

                        if (active2) {
                            // targetIndex + 11 selects actor kinds 11 to 13. With action 1 these
                            // map to frames 3, 0 and 0.
                            cartoonSprites[targetIndex].configure(0, lookupIndex(targetIndex + 11, 1));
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
                    commandIndex = 0;
                    break;

                case 15:
                    {
                        for (hero = 0; hero < alertLevel; ++hero) {
                            // Full restore for every hero, including those at 0, so the hero
                            // sprites are reset below when active2 is set.
                            heroStats[hero][0] = heroStats[hero][10];
                            heroStats[hero][1] = heroStats[hero][11];
                        }

                        if (active2) {
                            for (hero = 0; hero < alertLevel; ++hero) {
                                cartoonSprites[hero].configure(0, lookupIndex(hero + 11, 1));
                            }
                        }

                        removeOne(15);
                        commandIndex = 0;
                        targetIndex = 0;
                        break;
                    }

                case 12:
                    if (heroStats[targetIndex][0] == 0) {
                        // The item is removed even when column 0 is non-zero, and rgbStart is then
                        // left as it was.
                        rgbStart[targetIndex] = 1;
                    }

                    removeOne(12);
                    commandIndex = 0;
                    break;

                case 16:
                    commandFlags[2] = 3;
                    removeOne(16);
                    commandIndex = 0;
                    break;
            }
        }
    }

    /**
     * This fills damage[0] to damage[attackCount - 1]. attackType picks the skill column: 15, 14
     * or 13, and none for 3. Mode 1 hits the enemy at bandCount and cuts 30 percent. Otherwise
     * each target adds the calculator's value for (x, y) and uses its own defense.
     */
    private void computeAttackDamage(int heroIndex, int mode, int x, int y) {
        int skillBonus = 0;
        int sign = 0;
        int[] damages = new int[3];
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
            damages[0] = (heroStats[heroIndex][4] + heroStats[heroIndex][17]) * 3 + (skillBonus << 1) - (enemies[bandCount].defense << 1);
            damages[0] -= damages[0] * 3 / 10;
        } else if (attackCount != 0) {
            for (int target = 0; target < attackCount; ++target) {
                // Once attackPhase is above 2, the calculator value goes raw into one slot and the
                // method returns. The random spread, the bonus and the floor of 1 are then never
                // applied.
                if (attackPhase > 2) {
                    damage[target] = calculator.getDamage(x, y);
                    return;
                }
                // Slots from enemyCount up to attackCount keep 0. After the spread loop they hold
                // bonus, or 1 if bonus is below 1.
                if (target <= enemyCount - 1) {
                    damages[target] = (heroStats[heroIndex][4] + heroStats[heroIndex][17]) * 3 + (skillBonus << 1) + calculator.getDamage(x, y) - (enemies[target].defense << 1);
                }
            }
        } else {
            damages[0] = (heroStats[heroIndex][4] + heroStats[heroIndex][17]) * 3 + (skillBonus << 1) + calculator.getDamage(x, y) - (enemies[bandCount].defense << 1);
        }

        // vary each hit by 5 to 12 percent up or down
        for (int target = 0; target < attackCount; ++target) {
            if ((sign = nextRandom() % 2) == 0) {
                // The percentage is truncated before bonus is added, and bonus is added in both
                // directions. With 84 and a factor of 8 the result is 84 + 6 + bonus.
                damage[target] = damages[target] + damages[target] * (nextRandom() % 8 + 5) / 100 + bonus;
            } else {
                damage[target] = damages[target] - damages[target] * (nextRandom() % 8 + 5) / 100 + bonus;
            }
            // The floor keeps every hit at 1 or more, even when defense outweighs the attack.
            if (damage[target] < 1) {
                damage[target] = 1;
            }
        }
    }

    /**
     * Only damage[0] is written. Callers pass bandCount, so enemyIndex and bandCount name the same
     * enemy. Defense comes from the hero at activeRow. Mode 2 adds the calculator's heal amount to
     * the enemy side.
     */
    private void computeSkillDamage(int enemyIndex, int mode) {
        int sign = 0;
        int power = 0;
        int damage2 = 0;
        int base = 0;
        if (mode == 1) {
            //enemy attack
            power = enemies[enemyIndex].power;
            // Addition binds tighter than the shift, so the hero side is (column 2 + column 17) *
            // 2 + column 16. With attack 30, power 10 and columns 2, 17 and 16 at 20, 0 and 10,
            // base is 60 + 20 - 50 = 30.
            base = (enemies[enemyIndex].attack << 1) + (power << 1) - ((heroStats[activeRow][2] + heroStats[activeRow][17] << 1) + heroStats[activeRow][16]);
        } else {
            //enemy skill
            power = enemies[enemyIndex].power;
            base = (enemies[enemyIndex].attack << 1) + (power << 1) + calculator.getHealAmount(enemyIndex, enemies[bandCount].kind) - ((heroStats[activeRow][2] + heroStats[activeRow][17] << 1) + heroStats[activeRow][16]);
        }
        // This raises base by half with integer division truncated toward zero, so 30 becomes 45
        // and 7 becomes 10. A negative base stays negative and is lifted by the floor of 1 below.
        damage2 = base + base * 5 / 10;
        if ((sign = nextRandom() % 2) == 0) {
            // With 45 and a factor of 12 this gives 45 + 5 = 50; the branch below would give 45 -
            // 5 = 40.
            damage[0] = damage2 + damage2 * (nextRandom() % 8 + 5) / 100;
        } else {
            damage[0] = damage2 - damage2 * (nextRandom() % 8 + 5) / 100;
        }
        // Even when hero defense outweighs the enemy, at least 1 is dealt.
        if (damage[0] < 1) {
            damage[0] = 1;
        }
    }
}
