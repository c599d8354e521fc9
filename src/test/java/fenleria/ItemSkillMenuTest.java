/*
 * Drives a new game through the pause menu's skill screen (row 2, state 19) and item screen (row
 * 1, state 18) by keys, reading the game's fields to check each result. Talking to NPC 12 adds the
 * second hero and shop 10 sells item 17 first. The skill part casts the heal until skill points
 * run short, and the item part gives item 3 to a chosen hero, then tries item 17. Each screen is
 * left with the right soft key back to state 5, so the next one reopens the pause menu.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Items and skills outside battle (pause rows 1 and 2, states 18 and 19). Hantongniu (NPC 12)
 * brings the second hero, whose skill 7 heals for 42 skill points at level 0; the first hero's
 * skills cannot be used outside battle. The new game holds items 0x5, 3x5 and 15x1; item 17 is
 * bought at the item shop.
 */
public class ItemSkillMenuTest {
    @Test
    public void skillsAndItemsOnAChosenHero() throws Exception {
        newGameToFreeWalk();
        talkThrough(12);
        assertEquals(2, getInt("partySize"));
        openShop(10);
        press(FIRE);
        waitForState(22, 2000);
        // Three DOWNs from the stock's first row reach the fourth, which the count check below
        // shows to be item 17.
        press(DOWN, 3);
        press(FIRE);
        assertEquals(1, countOf("inventorySlots", 17));
        leaveToFreeWalk();

        pauseRow(2);
        waitForState(19, 2000);
        // FIRE on tab 0 picks the first hero's skill; message type 1 comes up and no target choice
        // opens.
        press(FIRE);
        assertEquals("the first hero's skill: cannot use", 1, getInt("messageType"));
        assertFalse(Boolean.TRUE.equals(get("skillTargetSelecting")));
        waitForMessageToClear();
        press(RIGHT);
        assertEquals(1, getInt("activeTab"));
        int casts = 0;
        // Each pass is one cast: FIRE picks the skill, FIRE picks the target, and message type 3
        // ends the loop. Starting from 200 points at 42 a cast, four casts take 168 and leave 32,
        // so the fifth fails; casts < 6 stops a run that never meets type 3.
        while (true) {
            int sp = heroStats()[1][1];
            press(FIRE);
            assertTrue("choosing the target", Boolean.TRUE.equals(get("skillTargetSelecting")));
            press(FIRE);
            if (getInt("messageType") == 3) {
                assertEquals("not enough skill points: nothing taken", sp, heroStats()[1][1]);
                break;
            }
            assertTrue("the skill costs skill points", heroStats()[1][1] < sp);
            assertTrue(++casts < 6);
        }
        assertEquals("200 skill points: 42 each at level 0", 4, casts);
        waitForMessageToClear();
        // What the casts left, so that the item check can expect exactly this plus 100.
        int sp = heroStats()[1][1];
        press(SOFT_RIGHT);
        waitForState(5, 2000);

        pauseRow(1);
        waitForState(18, 2000);
        press(DOWN);
        press(FIRE);
        assertTrue("item 3 needs a target", Boolean.TRUE.equals(get("itemTargetSelecting")));
        press(DOWN);
        assertEquals(1, getInt("targetIndex"));
        press(FIRE);
        assertEquals("item 3 gives the chosen hero 100 skill points", sp + 100, heroStats()[1][1]);
        // The first hero's skill points are unchanged at 50: only target index 1 got the item.
        assertEquals(50, heroStats()[0][1]);
        // One of the five item 3 is spent.
        assertEquals(4, countOf("inventorySlots", 3));

        // The test expects item 17 in slot 3, after items 0, 3 and 15.
        press(DOWN, 3);
        assertEquals(3, getInt("itemCursor"));
        press(FIRE);
        assertEquals("item 17: cannot use", 1, getInt("messageType"));
        assertFalse(Boolean.TRUE.equals(get("itemTargetSelecting")));
        assertEquals(1, countOf("inventorySlots", 17));
        waitForMessageToClear();
        press(SOFT_RIGHT);
        waitForState(5, 2000);
    }
}
