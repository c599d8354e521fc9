package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Town 16 in act 4: the inn (xiaoer, NPC 20, opcode 29), the yes/no choice (youxia, NPC 24,
 * opcode 30) and the trade (helaoqi, NPC 22: yes/no, then state 18 with event 22, which takes an
 * item above 32 and gives weapon id - 25).
 *
 * Town 16 and act 4 lie far into the story (chapter 29, after the scripted battles); act 1 has no
 * way there. So, as the one shortcut, the test walks the hero in act 1 up to map 10's exit to map
 * 1 and, just before he steps on it, sets by reflection the act (storyAct 4) and the map he is taken
 * to have come from (currentMap 4, the mountain road, whose exit 4 leads to town 16). The game's own
 * exit code then loads town 16, its NPC list and the act-4 dialogs.
 */
public class InnChoiceTest {
    @Test
    public void innChoiceAndTrade() throws Exception {
        Object canvas = launch();
        newGameToFreeWalk();
        // Hantongniu brings the second hero, whose heal then spends 42 skill points.
        talkThrough(12);
        pauseRow(2);
        waitForState(19, 2000);
        press(RIGHT);
        press(FIRE, 2);
        assertEquals(158, heroStats()[1][1]);
        leaveToFreeWalk();
        // Item 33 for the trade: craft recipe 8 (one item 0 a try).
        openShop(11);
        press(RIGHT, 2);
        press(FIRE);
        waitForState(24, 2000);
        press(DOWN, 8);
        for (int i = 0; i < 5 && countOf("inventorySlots", 33) == 0; i++) {
            waitForMessageToClear();
            press(FIRE);
        }
        assertEquals("item 33 crafted", 1, countOf("inventorySlots", 33));
        waitForMessageToClear();
        leaveToFreeWalk();

        walkTo(5, 4);
        set(canvas, "storyAct", Integer.valueOf(4));
        set(canvas, "currentMap", Integer.valueOf(4));
        step(LEFT);
        waitFor("town 16", 5000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("currentMap") == 16 && freeWalk();
            }
        });

        int gold = getInt("gold");
        talkTo(20);
        fireUntil("innMenuOpen");
        assertEquals("yes first", 0, getInt("innChoice"));
        press(FIRE);
        assertEquals("the inn costs 10", gold - 10, getInt("gold"));
        assertEquals("skill points refilled", 200, heroStats()[1][1]);
        assertEquals(350, heroStats()[1][0]);
        waitForMessageToClear();
        assertTrue("the inn stays open after the night", Boolean.TRUE.equals(get("innMenuOpen")));
        press(RIGHT);
        press(FIRE);
        assertFalse(Boolean.TRUE.equals(get("innMenuOpen")));
        waitForFreeWalk(5000);
        assertEquals(gold - 10, getInt("gold"));

        // youxia saves where the talk ended: "no" resumes at line 10 (ends at 11), "yes" at 13
        // (ends at 15).
        talkTo(24);
        fireUntil("choiceDialogOpen");
        press(RIGHT);
        assertEquals(1, getInt("branchChoice"));
        press(FIRE);
        assertFalse(Boolean.TRUE.equals(get("choiceDialogOpen")));
        playScriptToEnd();
        assertEquals("no", 11, getInt("youxiaState"));
        talkTo(24);
        fireUntil("choiceDialogOpen");
        press(LEFT);
        press(FIRE);
        playScriptToEnd();
        assertEquals("yes", 15, getInt("youxiaState"));

        talkTo(22);
        fireUntil("choiceDialogOpen");
        press(FIRE);
        waitForState(18, 2000);
        while (id(((Object[]) get("inventorySlots"))[getInt("itemCursor")]) != 33) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("item 33 given", 0, countOf("inventorySlots", 33));
        assertEquals("weapon 8 (33 - 25) received", 1, countOf("weaponSlotsHero0", 8));
        press(SOFT_RIGHT);
        playScriptToEnd();
        assertEquals("the talk saved at the choice", 14, getInt("helaoqiState"));
    }
}
