package fenleria;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Story canvas. Each NPC's dialog progress is kept in a pair of int fields, and several pairs are
 * shared between NPCs on different maps, so the field names do not always match their use.
 */
public final class MainCanvas extends Canvas implements Runnable {

    private Random random = new Random();
    
    int counter;
    int lineHeight;
    private int branchChoice;
    private int animFrame;
    private int phase;
    private int dialogIndex;
    /**
     * The value -1 matches no case in initStory. With no event selected, the only branch that
     * still loads text is mapId 1 / mapId2 1, which ignores eventIndex.
     */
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
    private int mapId2;
    
    private boolean choiceFlag;
    private boolean advanced;
    
    private String[] commands;
    /**
     * This is replaced only when initStory matches a case. Otherwise it still holds the previous
     * NPC's lines.
     */
    private String[] dialogLines;
    
    private Image backdropImage;    
    private Image backImage;
    
    private Graphics canvasGraphics;
    
    private InventorySlot[] actorsA;
    private InventorySlot[] actorsF;
    
    static int bandCount;
    private static int mapId;
    
    static int[] bounds = new int[] {
        77, 180, 50, 212, 50, 151
    };
    
    /**
     * 加载脚本数据。
     */
    private void initStory() {
        // Both images are reloaded on every call, before any text is read.
        loadSystemImage();
        loadHeadImage();
        // The reset to 0 matters for map/event combinations that match no case. They start at
        // dialog 0, but animFrame, dialogLines and commands keep whatever the previous call left.
        dialogIndex = 0;
        Object localObject = null;
        boolean t;
        String tmpText;
        switch (mapId) {
        case 1:
            switch (mapId2) {
            // This branch does not check eventIndex, so any event on this map loads the same
            // dialog.
            case 1:
                tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/zhouyunlong.txt");
                dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                dialogIndex = npcX;
                tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/zhouyunlong_sc.txt");
                commands = wrapText(canvasGraphics, tmpText, 0, 0, 10);
                animFrame = npcY;
                break;
            case 10:
                switch (eventIndex) {
                case 9:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/dizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    // diziState/diziFrame are shared with the dizi of mapId 3, so both resume from
                    // the same place.
                    dialogIndex = diziState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/dizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = diziFrame;
                    break;
                case 10:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/liquan.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    // counterC/counterD are also the saved progress for laoban in mapId 4.
                    // Advancing one of these NPCs moves the other's resume point.
                    dialogIndex = counterC;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/liquan_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = counterD;
                    break;
                case 11:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/fangbo.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    // comboCount2/bonusCount are shared with gongjiang in mapId 4.
                    dialogIndex = comboCount2;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/fangbo_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = bonusCount;
                    // At state 10, if containsId(0) holds and hasItem(23, 1) fails, the dialog
                    // jumps to 15 and restarts its frame at 0.
                    if ((dialogIndex == 10) && (containsId(0)) && (!hasItem(23, 1))) {
                        dialogIndex = 15;
                        animFrame = 0;
                    }
                    break;
                case 12:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/hantongniu.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = hantongState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/hantongniu_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 10);
                    animFrame = hantongFrame;
                    break;
                case 13:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/wangchunlan.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = npcDrop;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/wangchunlan_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = npcAnim;
                    // At state 9 with containsId(1), the branch depends on hasItem(10, 1). Without
                    // it the dialog stays at 9 with frame 12; with it, it goes to 10 with frame
                    // 14.
                    if ((dialogIndex == 9) && (containsId(1))) {
                        if (!hasItem(10, 1)) {
                            dialogIndex = 9;
                            animFrame = 12;
                        } else {
                            dialogIndex = 10;
                            animFrame = 14;
                        }
                    }
                    break;
                case 14:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/qianmendizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    // counterA/counterB are shared with qianmendizi in mapId 3.
                    dialogIndex = counterA;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/qianmendizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = counterB;
                    break;
                case 15:
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/houmendizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    // houmenState/eventCounter are also used by houmendizi in mapId 2 and mapId 3.
                    dialogIndex = houmenState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/luoxiafeng/houmendizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = eventCounter;
                    break;
                }
                break;
            }
            break;
        case 2:
            switch (mapId2) {
            case 10:
                switch (eventIndex) {
                case 10:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/liquan.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = counterC;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/liquan_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = counterD;
                    // At state 20 with containsId(3), the dialog stays at 20 (frame 2) unless
                    // hasItem(17, 15) holds, in which case it moves to 21 (frame 4).
                    if ((dialogIndex == 20) && (containsId(3))) {
                        if (!hasItem(17, 15)) {
                            dialogIndex = 20;
                            animFrame = 2;
                        } else {
                            dialogIndex = 21;
                            animFrame = 4;
                        }
                    }
                    break;
                case 11:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/fangbo.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    // This NPC has no saved progress and always opens at dialog 0, frame 0.
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/fangbo_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 14:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/qianmendizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/qianmendizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 15:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/houmendizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = houmenState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/houmendizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = eventCounter;
                    // At state 13 with containsId(3), hasItem(31, 1) decides between 13/2 and
                    // 17/4.
                    if ((dialogIndex == 13) && (containsId(3))) {
                        if (!hasItem(31, 1)) {
                            dialogIndex = 13;
                            animFrame = 2;
                        } else {
                            dialogIndex = 17;
                            animFrame = 4;
                        }
                    }
                    break;
                case 16:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/shueixiedizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = npcHeightValue;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/shueixiedizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = npcOffsetX;
                    break;
                case 17:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/jingbiandizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = jingbianState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/jingbiandizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = jingbianFrame;
                    break;
                case 18:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/liusanmao.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/liusanmao_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 19:
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/zhangtianchou.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = npcPhase;
                    tmpText = ResourceLoader.instance.loadText("/renwu/jinghu/zhangtianchou_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = npcCooldown;
                    break;
                }
                break;
            }
            break;
        case 3:
            switch (mapId2) {
            case 2:
                switch (eventIndex) {
                case 0:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/hedaxia.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/hedaxia_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                }
                break;
            case 10:
                switch (eventIndex) {
                case 9:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/dizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = diziState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/dizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = diziFrame;
                    break;
                case 10:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    // The liquan and fangbo files of this map are loaded from two mapId2 cases (10
                    // and 15), and both always start at 0/0.
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 11:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 14:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/qianmendizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = counterA;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/qianmendizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = counterB;
                    break;
                case 15:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/houmendizi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = houmenState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/houmendizi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = eventCounter;
                    break;
                }
                break;
            case 15:
                switch (eventIndex) {
                case 10:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/liquan_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 11:
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 20);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/gushanlaomu/fangbo_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                }
                break;
            }
            break;
        case 4:
            switch (mapId2) {
            case 5:
                switch (eventIndex) {
                // Events 1 and 2 share one dialog and one saved state.
                case 1:
                case 2:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi1.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = busanState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi1_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = busanFrame;
                    break;
                }
                break;
            case 16:
                switch (eventIndex) {
                case 1:
                case 2:
                    // These files differ from those in mapId2 5, but both use
                    // busanState/busanFrame, so progress carries across the two places.
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = busanState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/busanbusi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = busanFrame;
                    break;
                case 10:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/laoban.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = counterC;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/laoban_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = counterD;
                    break;
                case 11:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/gongjiang.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = comboCount2;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/gongjiang_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = bonusCount;
                    break;
                case 20:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/xiaoer.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = 0;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/xiaoer_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = 0;
                    break;
                case 21:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/liyong.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = heroMaxHealth;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/liyong_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = heroMana;
                    // heroMaxHealth and heroMana hold this NPC's saved position and frame, and
                    // heroMaxMana holds xiue's position. If xiue is at 5 or 6 and this NPC is
                    // still at 0, it jumps to 4/2. If xiue is at 10 or 11 and this NPC is below
                    // 15, it jumps to 15/4. Otherwise the saved values stand.
                    if (((heroMaxMana != 5) && (heroMaxMana != 6)) || (heroMaxHealth != 0)) {
                        if (((heroMaxMana != 10) && (heroMaxMana != 11)) || (heroMaxHealth >= 15)) break;
                        dialogIndex = 15;
                        animFrame = 4;
                        break;
                    }
                    dialogIndex = 4;
                    animFrame = 2;
                    break;
                case 22:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/helaoqi.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = helaoqiState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/helaoqi_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = helaoqiFrame;
                    // The override only runs for saved states 0 and 14. Every other state resumes
                    // exactly as saved.
                    if (((dialogIndex != 0) && (dialogIndex != 14))) break;
                    t = false;

                    for (int i = 0; i < this.actorsF.length; i++) {
                        // Here t becomes true if any entry in actorsF has an index above 32. Every
                        // entry must be non-null, and actorsF itself must be set, or this loop
                        // throws.
                        if (this.actorsF[i].index <= 32) continue;
                        t = true;
                        break;
                    }

                    // From the start state, owning an actor above index 32 moves the dialog
                    // straight to 1/2.
                    if (dialogIndex == 0) {
                        if (t) {
                            dialogIndex = 1;
                            animFrame = 2;
                        }
                        break;
                    }
                    // State 14 is a choice point. The default is 13/2. branchChoice 0 picks 14/4
                    // when choiceFlag is set and 15/4 otherwise. branchChoice 1 always picks 15/4.
                    // Any other value keeps 13/2.
                    if (dialogIndex == 14) {
                        dialogIndex = 13;
                        animFrame = 2;
                        if (branchChoice == 0) {
                            if (choiceFlag) {
                                dialogIndex = 14;
                                animFrame = 4;
                            } else if (!choiceFlag) {
                                dialogIndex = 15;
                                animFrame = 4;
                            }
                            branchChoice = -1;
                        } else if (branchChoice == 1) {
                            dialogIndex = 15;
                            animFrame = 4;
                            branchChoice = -1;
                        }
                        // The no-actor fallback runs after the choice has been handled. A pending
                        // branchChoice is therefore consumed (reset to -1) even when the state is
                        // then forced back to 0/0.
                        if (!t) {
                            dialogIndex = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    break;
                case 23:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/huangwulong.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = huangState;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/huangwulong_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    // The frame is restored from heroHealth, which serves as huangwulong's saved
                    // frame here.
                    animFrame = heroHealth;
                    // At state 12 with containsId(4), the dialog advances to 13/4 only if some
                    // actorsA entry has index 0 and a count of at least 1. Otherwise it stays at
                    // 12/2. The entries must be non-null.
                    if ((dialogIndex == 12) && (containsId(4))) {
                        t = false;
                        for (int i = 0; i < this.actorsA.length; i++) {
                            if ((this.actorsA[i].index != 0) || (this.actorsA[i].count < 1)) continue;
                            t = true;
                            break;
                        }
                        if (!t) {
                            dialogIndex = 12;
                            animFrame = 2;
                        } else {
                            dialogIndex = 13;
                            animFrame = 4;
                        }
                    }
                    break;
                case 24:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/youxia.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = heroExp;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/youxia_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = heroGold;
                    // branchChoice 0 at state 10 or 11 leads to 13/2, and branchChoice 1 leads to
                    // 10/2. Both reset branchChoice to -1 so the choice is applied once. With no
                    // pending choice (-1), state 11 or 12 settles on 12/0, while state 10 keeps
                    // its saved values.
                    if (((dialogIndex != 10) && (dialogIndex != 11)) || (branchChoice != 0)) {
                        if (((dialogIndex == 10) || (dialogIndex == 11)) &&
                            (branchChoice == 1)) {
                            dialogIndex = 10;
                            animFrame = 2;
                            branchChoice = -1;
                        } else if (((dialogIndex == 11) || (dialogIndex == 12)) &&
                        (branchChoice == -1)) {
                            dialogIndex = 12;
                            animFrame = 0;
                        }
                    } else {
                        dialogIndex = 13;
                        animFrame = 2;
                        branchChoice = -1;
                    }
                    break;
                case 25:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/xiue.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 40);
                    dialogIndex = heroMaxMana;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/xiue_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = heroAttack;
                    // This mirrors the gate in case 21 with the roles swapped. If liyong
                    // (heroMaxHealth) is at 13 or 14 and xiue is below 6, xiue goes to 6/4. If
                    // liyong is in 30..32 and xiue is below 12, xiue goes to 12/6.
                    if (((heroMaxHealth != 13) && (heroMaxHealth != 14)) || (heroMaxMana >= 6)) {
                        if ((heroMaxHealth >= 30) && (heroMaxHealth <= 32) && (heroMaxMana < 12)) {
                            dialogIndex = 12;
                            animFrame = 6;
                        }
                    } else {
                        dialogIndex = 6;
                        animFrame = 4;
                    }
                    break;
                case 26:
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/yangfuren.txt");
                    dialogLines = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    dialogIndex = heroDefense;
                    tmpText = ResourceLoader.instance.loadText("/renwu/duhe/yangfuren_sc.txt");
                    commands = wrapText(canvasGraphics, tmpText, 0, 0, 50);
                    animFrame = heroLevel;
                    // At state 13 with containsId(6), hasItem(30, 30) decides between 13/2 and
                    // 16/4.
                    if ((dialogIndex == 13) && (containsId(6))) {
                        if (!hasItem(30, 30)) {
                            dialogIndex = 13;
                            animFrame = 2;
                        } else {
                            dialogIndex = 16;
                            animFrame = 4;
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
}
