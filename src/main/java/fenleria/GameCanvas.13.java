package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Runs scripted scenes on a 16-pixel tile grid. Commands and their arguments come from
 * animationSequence as numeric strings, read at index gameTimer.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    int lineHeight;

    private Image Img_Enemy1;
    private Image Img_Enemy2;
    private Image Img_Hero2;
    private Image Img_Hero1;
    private Image img_cursor;

    private Image Img_Arrow;

    private Image Img_Hero3;
    private Image Img_Hero4;
    private Image Img_Hero5;
    private Image Img_Hero6;
    private Image Img_Frame;
    private Image Img_Enemy3;
    /**
     * Each of these frame arrays holds 16 walk frames, indexed by an actor's direction value
     * (0-15).
     */
    private Image[] Img_ActorBlink;
    private Image[] Img_Attack1;
    private Image[] Img_Attack2;
    private Image[] Img_Attack3;
    private Image[] Img_Attack4;

    private Image[] Img_Attack5;
    private Image[] Img_Attack6;
    private Image[] Img_Attack7;
    private Image[] Img_Attack8;
    private Image[] Img_Attack9;

    /**
     * A strip of 12x13 effect frames laid side by side; drawEffect shows one frame at a time
     * through a clip.
     */
    private Image Img_Web;

    /**
     * Counts drawEffect calls for the current effect and is reset to 0 when the effect ends.
     */
    private int frameCounter;

    Skills[] skillSlots;
    Skills[] activeSkills;
    Enemy[] enemyActors;

    static int[] sidebarLayout = {
        77, 180, 50, 212, 50, 151};

    private boolean actionFinished;

    private String[] animationSequence;

    /**
     * Static, so one pixel counter is shared by every move and every instance. It returns to 0
     * only when a move reaches its target, so only one move can be in progress at a time.
     */
    private static int Timer;
    /**
     * Index of the next unread entry in animationSequence; each handler advances it past the
     * arguments it consumed.
     */
    private int gameTimer;
    private int gameStage;
    static int screenWidth;
    static int screenHeight;

    /**
     * Tile_Size must stay equal to 1 << Tile_Shift: positions are turned into tiles with >>
     * Tile_Shift and back into pixels with * Tile_Size.
     */
    private static byte Tile_Size = 16;
    private static int Tile_Shift = 4;

    /**
     * Horizontal scroll offset, subtracted from every drawn x; cameraY is the vertical one.
     */
    private int currentLine;
    private int cameraY;
    /**
     * In each entry, x is the facing (0-3), y picks the sprite sheet, level is the pixel x and
     * experience is the pixel y.
     */
    private CombatStats[] combatActors;
    /**
     * Counts passes through the current stage in advanceRepeat; nextTurn resets it so the next
     * stage starts from 0.
     */
    private int repeatCount;
    private int lastLineCount;

    // Moves the actor 4 pixels along its facing and cycles that facing's four walk frames
    private void advanceActor(int dir, int param, int totalFrames, int baseFrame)
    {
        // The frame is bumped before the switch, so a band wraps to its first frame only after
        // passing its last one. A value left over from another band is pulled back only if it lies
        // above this band.
        combatActors[param].direction++;

        // Facing 0 moves up through frames 4-7, 1 moves down through 0-3, 2 moves left through
        // 8-11 and 3 moves right through 12-15. Any other facing moves nothing, but Timer still
        // counts.
        switch (combatActors[param].x)
        {
            case 0:
                combatActors[param].experience -= 4;
                if (combatActors[param].direction > 7)
                {
                    combatActors[param].direction = 4;
                }
                break;
            case 1:
                combatActors[param].experience += 4;
                if (combatActors[param].direction > 3)
                {
                    combatActors[param].direction = 0;
                }
                break;
            case 2:
                combatActors[param].level -= 4;
                if (combatActors[param].direction > 11)
                {
                    combatActors[param].direction = 8;
                }
                break;
            case 3:
                combatActors[param].level += 4;
                if (combatActors[param].direction > 15)
                {
                    combatActors[param].direction = 12;
                }
                break;
            default:
                break;
        }

        // The test is equality, so totalFrames * 16 * dir must be a positive multiple of 4, or
        // Timer never matches and the move never ends. Example: totalFrames 2, dir 1 gives 32
        // pixels, finished on the 8th call.
        if ((Timer += 4) == totalFrames * Tile_Size * dir)
        {
            actionFinished = true;
            Timer = 0;
            // Moves the script past the finished move command.
            gameTimer += baseFrame;
        }

    }


    /**
     * Draws one frame of the Img_Web strip; Img_Web must be loaded before this is called. Type 0
     * reads 2 entries (frame, duration) and places the effect over actor 0. Any other type reads 4
     * entries (tile column, tile row, frame, duration). Each entry must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void drawEffect(Graphics g1, int type)
    {
        if (type == 0)
        {
            // The actor's pixel position is snapped to its tile and drawn 3 rows higher. Example:
            // level 85, experience 100 give tile (5, 6), so the clip starts at (80, 48) before
            // scrolling.
            g1.setClip(((combatActors[0].level >> Tile_Shift) * Tile_Size - currentLine), (((combatActors[0].experience >> Tile_Shift) - 3) * Tile_Size - cameraY), 12, 13);
            // Shifting the strip left by 12 * frame puts that frame inside the 12x13 clip.
            // Example: frame 2 shows strip pixels 24-35.
            g1.drawImage(Img_Web, ((combatActors[0].level >> Tile_Shift) * Tile_Size - (12) * Integer.parseInt(animationSequence[gameTimer]) - currentLine), (((combatActors[0].experience >> Tile_Shift) - 3) * Tile_Size - cameraY), Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g1.setClip((Integer.parseInt(animationSequence[gameTimer]) * Tile_Size - currentLine), ((Integer.parseInt(animationSequence[gameTimer + 1]) - 3) * Tile_Size - cameraY), 12, 13);
            g1.drawImage(Img_Web, (Integer.parseInt(animationSequence[gameTimer]) * Tile_Size - (12) * Integer.parseInt(animationSequence[gameTimer + 2]) - currentLine), ((Integer.parseInt(animationSequence[gameTimer + 1]) - 3) * Tile_Size - cameraY), Graphics.TOP | Graphics.LEFT);
        }

        // Restores the full-screen clip so later drawing in this frame isn't cut to the effect
        // window.
        g1.setClip(0, 0, screenWidth, screenHeight);

        frameCounter++;

        if (type == 0)
        {
            // The test is "greater than", so a duration of n keeps the effect on screen for n + 1
            // calls.
            if (frameCounter > Integer.parseInt(animationSequence[(gameTimer + 1)]))
            {
                frameCounter = 0;

                // The strip is dropped when the effect ends, so the next effect must load Img_Web
                // again before drawing.
                Img_Web = null;

                actionFinished = true;
                // Skips the two entries type 0 consumed; the other branch skips four.
                gameTimer += 2;
            }
        }
        else if (frameCounter > Integer.parseInt(animationSequence[gameTimer + 3]))
        {
            frameCounter = 0;
            Img_Web = null;
            actionFinished = true;
            gameTimer += 4;
        }
    }

    // Cuts the actor's sheet into 16 walk frames; frames 12-15 mirror frames 8-11
    private void loadActorImages(int param)
    {
        // y picks the sprite sheet. Sheets are cut into 9 cells of one fixed width, and each
        // facing cycles cells a, a+1, a, a+2. Example: 18-pixel cells 6, 7, 6, 8 start at 108,
        // 126, 108, 144. The sheet must be at least 9 cells wide, or createImage throws
        // IllegalArgumentException.
        switch (combatActors[param].y)
        {

            case 0:
                Img_Hero1 = ResourceLoader.instance.loadImage("/man/hedaxia.png");
                Img_ActorBlink = new Image[16];
                Img_ActorBlink[0] = Image.createImage(Img_Hero1, 0, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[1] = Image.createImage(Img_Hero1, 18, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[2] = Image.createImage(Img_Hero1, 0, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[3] = Image.createImage(Img_Hero1, 36, 0, 18, 38, Sprite.TRANS_NONE);

                Img_ActorBlink[4] = Image.createImage(Img_Hero1, 108, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[5] = Image.createImage(Img_Hero1, 126, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[6] = Image.createImage(Img_Hero1, 108, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[7] = Image.createImage(Img_Hero1, 144, 0, 18, 38, Sprite.TRANS_NONE);

                Img_ActorBlink[8] = Image.createImage(Img_Hero1, 54, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[9] = Image.createImage(Img_Hero1, 72, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[10] = Image.createImage(Img_Hero1, 54, 0, 18, 38, Sprite.TRANS_NONE);
                Img_ActorBlink[11] = Image.createImage(Img_Hero1, 90, 0, 18, 38, Sprite.TRANS_NONE);

                Img_ActorBlink[12] = Image.createImage(Img_Hero1, 54, 0, 18, 38, Sprite.TRANS_MIRROR);
                Img_ActorBlink[13] = Image.createImage(Img_Hero1, 72, 0, 18, 38, Sprite.TRANS_MIRROR);
                Img_ActorBlink[14] = Image.createImage(Img_Hero1, 54, 0, 18, 38, Sprite.TRANS_MIRROR);
                Img_ActorBlink[15] = Image.createImage(Img_Hero1, 90, 0, 18, 38, Sprite.TRANS_MIRROR);
                // The frames are already stored in the array, so the sheet field is dropped.
                Img_Hero1 = null;

                break;

            case 1:
                Img_Hero2 = ResourceLoader.instance.loadImage("/man/busan.png");
                Img_Attack1 = new Image[16];
                Img_Attack1[0] = Image.createImage(Img_Hero2, 0, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[1] = Image.createImage(Img_Hero2, 17, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[2] = Image.createImage(Img_Hero2, 0, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[3] = Image.createImage(Img_Hero2, 34, 0, 17, 36, Sprite.TRANS_NONE);

                Img_Attack1[4] = Image.createImage(Img_Hero2, 102, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[5] = Image.createImage(Img_Hero2, 119, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[6] = Image.createImage(Img_Hero2, 102, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[7] = Image.createImage(Img_Hero2, 136, 0, 17, 36, Sprite.TRANS_NONE);

                Img_Attack1[8] = Image.createImage(Img_Hero2, 51, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[9] = Image.createImage(Img_Hero2, 68, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[10] = Image.createImage(Img_Hero2, 51, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack1[11] = Image.createImage(Img_Hero2, 85, 0, 17, 36, Sprite.TRANS_NONE);

                Img_Attack1[12] = Image.createImage(Img_Hero2, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Attack1[13] = Image.createImage(Img_Hero2, 68, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Attack1[14] = Image.createImage(Img_Hero2, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Attack1[15] = Image.createImage(Img_Hero2, 85, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Hero2 = null;

                break;

            case 2:
                img_cursor = ResourceLoader.instance.loadImage("/man/busi.png");
                Img_Attack2 = new Image[16];
                Img_Attack2[0] = Image.createImage(img_cursor, 0, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[1] = Image.createImage(img_cursor, 17, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[2] = Image.createImage(img_cursor, 0, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[3] = Image.createImage(img_cursor, 34, 0, 17, 36, Sprite.TRANS_NONE);

                Img_Attack2[4] = Image.createImage(img_cursor, 102, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[5] = Image.createImage(img_cursor, 119, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[6] = Image.createImage(img_cursor, 102, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[7] = Image.createImage(img_cursor, 136, 0, 17, 36, Sprite.TRANS_NONE);

                Img_Attack2[8] = Image.createImage(img_cursor, 51, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[9] = Image.createImage(img_cursor, 68, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[10] = Image.createImage(img_cursor, 51, 0, 17, 36, Sprite.TRANS_NONE);
                Img_Attack2[11] = Image.createImage(img_cursor, 85, 0, 17, 36, Sprite.TRANS_NONE);

                Img_Attack2[12] = Image.createImage(img_cursor, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Attack2[13] = Image.createImage(img_cursor, 68, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Attack2[14] = Image.createImage(img_cursor, 51, 0, 17, 36, Sprite.TRANS_MIRROR);
                Img_Attack2[15] = Image.createImage(img_cursor, 85, 0, 17, 36, Sprite.TRANS_MIRROR);
                img_cursor = null;

                break;

            case 3:
                Img_Arrow = ResourceLoader.instance.loadImage("/man/caihuaying.png");
                Img_Attack3 = new Image[16];
                Img_Attack3[0] = Image.createImage(Img_Arrow, 0, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[1] = Image.createImage(Img_Arrow, 16, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[2] = Image.createImage(Img_Arrow, 0, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[3] = Image.createImage(Img_Arrow, 32, 0, 16, 37, Sprite.TRANS_NONE);

                Img_Attack3[4] = Image.createImage(Img_Arrow, 96, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[5] = Image.createImage(Img_Arrow, 112, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[6] = Image.createImage(Img_Arrow, 96, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[7] = Image.createImage(Img_Arrow, 128, 0, 16, 37, Sprite.TRANS_NONE);

                Img_Attack3[8] = Image.createImage(Img_Arrow, 48, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[9] = Image.createImage(Img_Arrow, 64, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[10] = Image.createImage(Img_Arrow, 48, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack3[11] = Image.createImage(Img_Arrow, 80, 0, 16, 37, Sprite.TRANS_NONE);

                Img_Attack3[12] = Image.createImage(Img_Arrow, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Attack3[13] = Image.createImage(Img_Arrow, 64, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Attack3[14] = Image.createImage(Img_Arrow, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Attack3[15] = Image.createImage(Img_Arrow, 80, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Arrow = null;

                break;

            case 4:
                Img_Hero3 = ResourceLoader.instance.loadImage("/man/huangdadan.png");
                Img_Attack4 = new Image[16];
                Img_Attack4[0] = Image.createImage(Img_Hero3, 0, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[1] = Image.createImage(Img_Hero3, 19, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[2] = Image.createImage(Img_Hero3, 0, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[3] = Image.createImage(Img_Hero3, 38, 0, 19, 37, Sprite.TRANS_NONE);

                Img_Attack4[4] = Image.createImage(Img_Hero3, 114, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[5] = Image.createImage(Img_Hero3, 133, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[6] = Image.createImage(Img_Hero3, 114, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[7] = Image.createImage(Img_Hero3, 152, 0, 19, 37, Sprite.TRANS_NONE);

                Img_Attack4[8] = Image.createImage(Img_Hero3, 57, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[9] = Image.createImage(Img_Hero3, 76, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[10] = Image.createImage(Img_Hero3, 57, 0, 19, 37, Sprite.TRANS_NONE);
                Img_Attack4[11] = Image.createImage(Img_Hero3, 95, 0, 19, 37, Sprite.TRANS_NONE);

                Img_Attack4[12] = Image.createImage(Img_Hero3, 57, 0, 19, 37, Sprite.TRANS_MIRROR);
                Img_Attack4[13] = Image.createImage(Img_Hero3, 76, 0, 19, 37, Sprite.TRANS_MIRROR);
                Img_Attack4[14] = Image.createImage(Img_Hero3, 57, 0, 19, 37, Sprite.TRANS_MIRROR);
                Img_Attack4[15] = Image.createImage(Img_Hero3, 95, 0, 19, 37, Sprite.TRANS_MIRROR);
                Img_Hero3 = null;

                break;

            case 5:
                Img_Hero4 = ResourceLoader.instance.loadImage("/man/jianke.png");
                Img_Attack5 = new Image[16];
                Img_Attack5[0] = Image.createImage(Img_Hero4, 0, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[1] = Image.createImage(Img_Hero4, 17, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[2] = Image.createImage(Img_Hero4, 0, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[3] = Image.createImage(Img_Hero4, 34, 0, 17, 38, Sprite.TRANS_NONE);

                Img_Attack5[4] = Image.createImage(Img_Hero4, 102, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[5] = Image.createImage(Img_Hero4, 119, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[6] = Image.createImage(Img_Hero4, 102, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[7] = Image.createImage(Img_Hero4, 136, 0, 17, 38, Sprite.TRANS_NONE);

                Img_Attack5[8] = Image.createImage(Img_Hero4, 51, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[9] = Image.createImage(Img_Hero4, 68, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[10] = Image.createImage(Img_Hero4, 51, 0, 17, 38, Sprite.TRANS_NONE);
                Img_Attack5[11] = Image.createImage(Img_Hero4, 85, 0, 17, 38, Sprite.TRANS_NONE);

                Img_Attack5[12] = Image.createImage(Img_Hero4, 51, 0, 17, 38, Sprite.TRANS_MIRROR);
                Img_Attack5[13] = Image.createImage(Img_Hero4, 68, 0, 17, 38, Sprite.TRANS_MIRROR);
                Img_Attack5[14] = Image.createImage(Img_Hero4, 51, 0, 17, 38, Sprite.TRANS_MIRROR);
                Img_Attack5[15] = Image.createImage(Img_Hero4, 85, 0, 17, 38, Sprite.TRANS_MIRROR);
                Img_Hero4 = null;

                break;

            case 6:
                Img_Hero5 = ResourceLoader.instance.loadImage("/man/laolao.png");
                Img_Attack6 = new Image[16];
                Img_Attack6[0] = Image.createImage(Img_Hero5, 0, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[1] = Image.createImage(Img_Hero5, 17, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[2] = Image.createImage(Img_Hero5, 0, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[3] = Image.createImage(Img_Hero5, 34, 0, 17, 35, Sprite.TRANS_NONE);

                Img_Attack6[4] = Image.createImage(Img_Hero5, 102, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[5] = Image.createImage(Img_Hero5, 119, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[6] = Image.createImage(Img_Hero5, 102, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[7] = Image.createImage(Img_Hero5, 136, 0, 17, 35, Sprite.TRANS_NONE);

                Img_Attack6[8] = Image.createImage(Img_Hero5, 51, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[9] = Image.createImage(Img_Hero5, 68, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[10] = Image.createImage(Img_Hero5, 51, 0, 17, 35, Sprite.TRANS_NONE);
                Img_Attack6[11] = Image.createImage(Img_Hero5, 85, 0, 17, 35, Sprite.TRANS_NONE);

                Img_Attack6[12] = Image.createImage(Img_Hero5, 51, 0, 17, 35, Sprite.TRANS_MIRROR);
                Img_Attack6[13] = Image.createImage(Img_Hero5, 68, 0, 17, 35, Sprite.TRANS_MIRROR);
                Img_Attack6[14] = Image.createImage(Img_Hero5, 51, 0, 17, 35, Sprite.TRANS_MIRROR);
                Img_Attack6[15] = Image.createImage(Img_Hero5, 85, 0, 17, 35, Sprite.TRANS_MIRROR);
                Img_Hero5 = null;

                break;

            case 7:
                Img_Hero6 = ResourceLoader.instance.loadImage("/man/yingyuting.png");
                Img_Attack7 = new Image[16];
                Img_Attack7[0] = Image.createImage(Img_Hero6, 0, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[1] = Image.createImage(Img_Hero6, 19, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[2] = Image.createImage(Img_Hero6, 0, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[3] = Image.createImage(Img_Hero6, 38, 0, 19, 35, Sprite.TRANS_NONE);

                Img_Attack7[4] = Image.createImage(Img_Hero6, 114, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[5] = Image.createImage(Img_Hero6, 133, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[6] = Image.createImage(Img_Hero6, 114, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[7] = Image.createImage(Img_Hero6, 152, 0, 19, 35, Sprite.TRANS_NONE);

                Img_Attack7[8] = Image.createImage(Img_Hero6, 57, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[9] = Image.createImage(Img_Hero6, 76, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[10] = Image.createImage(Img_Hero6, 57, 0, 19, 35, Sprite.TRANS_NONE);
                Img_Attack7[11] = Image.createImage(Img_Hero6, 95, 0, 19, 35, Sprite.TRANS_NONE);

                Img_Attack7[12] = Image.createImage(Img_Hero6, 57, 0, 19, 35, Sprite.TRANS_MIRROR);
                Img_Attack7[13] = Image.createImage(Img_Hero6, 76, 0, 19, 35, Sprite.TRANS_MIRROR);
                Img_Attack7[14] = Image.createImage(Img_Hero6, 57, 0, 19, 35, Sprite.TRANS_MIRROR);
                Img_Attack7[15] = Image.createImage(Img_Hero6, 95, 0, 19, 35, Sprite.TRANS_MIRROR);
                Img_Hero6 = null;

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
                // These ids load one uncut sheet. A load failure is only printed, so Img_Frame
                // keeps whatever it held before.
                try
                {
                    Img_Frame = ResourceLoader.instance.loadImage("/man/npc.png");
                }
                catch (Exception e)
                {
                    System.out.println("img_npc");
                }
                break;

            case 27:
                Img_Enemy1 = ResourceLoader.instance.loadImage("/man/bukuai.png");
                Img_Attack9 = new Image[16];
                Img_Attack9[0] = Image.createImage(Img_Enemy1, 0, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[1] = Image.createImage(Img_Enemy1, 18, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[2] = Image.createImage(Img_Enemy1, 0, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[3] = Image.createImage(Img_Enemy1, 36, 0, 18, 37, Sprite.TRANS_NONE);

                Img_Attack9[4] = Image.createImage(Img_Enemy1, 108, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[5] = Image.createImage(Img_Enemy1, 126, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[6] = Image.createImage(Img_Enemy1, 108, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[7] = Image.createImage(Img_Enemy1, 144, 0, 18, 37, Sprite.TRANS_NONE);

                Img_Attack9[8] = Image.createImage(Img_Enemy1, 54, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[9] = Image.createImage(Img_Enemy1, 72, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[10] = Image.createImage(Img_Enemy1, 54, 0, 18, 37, Sprite.TRANS_NONE);
                Img_Attack9[11] = Image.createImage(Img_Enemy1, 90, 0, 18, 37, Sprite.TRANS_NONE);

                Img_Attack9[12] = Image.createImage(Img_Enemy1, 54, 0, 18, 37, Sprite.TRANS_MIRROR);
                Img_Attack9[13] = Image.createImage(Img_Enemy1, 72, 0, 18, 37, Sprite.TRANS_MIRROR);
                Img_Attack9[14] = Image.createImage(Img_Enemy1, 54, 0, 18, 37, Sprite.TRANS_MIRROR);
                Img_Attack9[15] = Image.createImage(Img_Enemy1, 90, 0, 18, 37, Sprite.TRANS_MIRROR);

                Img_Enemy1 = null;

                break;

            case 28:
                try
                {
                    Img_Enemy2 = ResourceLoader.instance.loadImage("/man/shanzei.png");
                }
                catch (Exception e)
                {
                    System.out.println("shanzei");
                }

                break;
            default:
                // Every y value not listed above lands here, including 9, 12, 14-19 and negatives.
                Img_Enemy3 = ResourceLoader.instance.loadImage("/man/yueshandizi.png");
                Img_Attack8 = null;
                // Dropping the old array first lets it be collected before the new one is
                // allocated.
                Img_Attack8 = new Image[16];
                Img_Attack8[0] = Image.createImage(Img_Enemy3, 0, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[1] = Image.createImage(Img_Enemy3, 16, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[2] = Image.createImage(Img_Enemy3, 0, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[3] = Image.createImage(Img_Enemy3, 32, 0, 16, 37, Sprite.TRANS_NONE);

                Img_Attack8[4] = Image.createImage(Img_Enemy3, 96, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[5] = Image.createImage(Img_Enemy3, 112, 0, 16, 37, Sprite.TRANS_NONE);
                // Frames 4-7 here take four distinct cells from 96 to 144, so this sheet must be
                // at least 160 pixels wide.
                Img_Attack8[6] = Image.createImage(Img_Enemy3, 128, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[7] = Image.createImage(Img_Enemy3, 144, 0, 16, 37, Sprite.TRANS_NONE);

                Img_Attack8[8] = Image.createImage(Img_Enemy3, 48, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[9] = Image.createImage(Img_Enemy3, 64, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[10] = Image.createImage(Img_Enemy3, 48, 0, 16, 37, Sprite.TRANS_NONE);
                Img_Attack8[11] = Image.createImage(Img_Enemy3, 80, 0, 16, 37, Sprite.TRANS_NONE);

                Img_Attack8[12] = Image.createImage(Img_Enemy3, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Attack8[13] = Image.createImage(Img_Enemy3, 64, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Attack8[14] = Image.createImage(Img_Enemy3, 48, 0, 16, 37, Sprite.TRANS_MIRROR);
                Img_Attack8[15] = Image.createImage(Img_Enemy3, 80, 0, 16, 37, Sprite.TRANS_MIRROR);

                Img_Enemy3 = null;

                break;
        }
    }

    /**
     * Drops the frame arrays and the two uncut sheets; Img_Attack9 and Img_Web keep their
     * contents.
     */
    private void releaseImages2()
    {
        Img_Frame = null;

        Img_ActorBlink = null;
        Img_Attack1 = null;
        Img_Attack2 = null;
        Img_Attack3 = null;
        Img_Attack4 = null;

        Img_Attack5 = null;
        Img_Attack6 = null;
        Img_Attack7 = null;
        Img_Attack8 = null;
        Img_Enemy2 = null;
    }

    /**
     * Ends the current action and moves to the next stage with the repeat count cleared.
     */
    private void nextTurn()
    {
        actionFinished = true;
        gameStage++;
        repeatCount = 0;
    }

    /**
     * Repeats the current stage floor((lastLineCount - 1) / 2) extra times before advancing.
     * Example: 5 or 6 give 2 extra passes, 7 gives 3. When lastLineCount is 2 or less, the stage
     * advances on the first call.
     */
    private void advanceRepeat()
    {
        if (repeatCount < ((lastLineCount % 2 == 0) ? (lastLineCount - 1) : lastLineCount) / 2 && lastLineCount > 2)
        {
            repeatCount++;
        }
        else
        {
            repeatCount = 0;
            gameStage++;
        }
    }

}
