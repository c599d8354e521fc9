/*
 * Talks to NPCs on map 10 in act 1 and checks where each talk starts, how many pages it shows and
 * what resume point it keeps. The tests run in name order on one game, and @Before only makes sure
 * of free walk on map 10 in act 1. The first test leaves wangchunlanState at 9, which the
 * quest-item test reads. faceFromBelow walks round the NPC row and turns the hero up to face the
 * NPC, and talk presses FIRE and checks that the script took the hero. The last test shows three
 * positions where FIRE starts nothing.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Talking to NPCs on map 10 (act 1): FIRE facing an NPC starts its dialog, FIRE turns the pages,
 * and the script's end keeps the NPC's resume point (saveStoryProgress) by its save rule. The
 * tests share one game, in name order: wangchunlan's saved point carries from one to the next.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcDialogTest {
    /**
     * NPC type ids, used both to find the NPC's tile and as the eventIndex its talk sets.
     */
    private static final int WANGCHUNLAN = 13, DIZI = 9, LIQUAN = 10;

    @Before
    public void onMap10InAct1() throws Exception {
        inFreeWalk();
        assertEquals(10, getInt("currentMap"));
        assertEquals(1, getInt("storyAct"));
    }

    /** Walks round the NPC row (row 14, from column 12) to the tile below the NPC and faces it. */
    private static void faceFromBelow(int type) throws Exception {
        int[] npc = actorTile(type);
        // Waypoints: column 11 on the hero's row, then down or up that column to the row below the
        // NPC, then along that row to the NPC's column. Column 11 lies left of the NPC row that
        // starts at column 12, so the path goes round the NPCs.
        walkTo(11, heroRow(), 11, npc[1] + 1, npc[0], npc[1] + 1);
        step(UP);
        assertEquals(0, heroFacing());
    }

    private static void talk(int type) throws Exception {
        press(FIRE);
        // FIRE starts the script at once, so phase is already 1 when the call returns.
        assertEquals("the script runs", 1, getInt("phase"));
        assertEquals("the NPC's id picks the dialog", type, getInt("eventIndex"));
        assertFalse(canAct());
    }

    @Test
    public void aTalkKeepsItsPlaceAndTheNextGoesOnFromThere() throws Exception {
        assertEquals(0, getInt("wangchunlanState"));
        faceFromBelow(WANGCHUNLAN);
        talk(WANGCHUNLAN);
        assertEquals(0, getInt("dialogIndex"));
        assertEquals("lines 0 to 8, then opcode 13", 9, turnPages());
        assertEquals("the end at line 9 is kept", 9, getInt("wangchunlanState"));
        assertEquals("with the script's place", 4, getInt("wangchunlanFrame"));
        // With no script running, eventIndex is -1.
        assertEquals(-1, getInt("eventIndex"));
        assertEquals("line 4 ('f') gave quest 1", 1, ((int[]) get("sideQuestIds"))[0]);
        talk(WANGCHUNLAN);
        assertEquals("the next talk goes on at line 9", 9, getInt("dialogIndex"));
        assertEquals("one page", 1, turnPages());
        assertEquals(10, getInt("dialogIndex"));
        assertEquals("an end at line 10 keeps nothing", 9, getInt("wangchunlanState"));
        talk(WANGCHUNLAN);
        assertEquals("so the third talk starts at line 9 again", 9, getInt("dialogIndex"));
        turnPages();
    }

    @Test
    public void anEndPastItsBoundRestartsEveryTalk() throws Exception {
        faceFromBelow(DIZI);
        for (int talk = 0; talk < 2; talk++) {
            talk(DIZI);
            assertEquals("from the first line", 0, getInt("dialogIndex"));
            assertEquals("lines 0 to 9", 10, turnPages());
            assertEquals("dizi keeps only ends up to line 6", 0, getInt("diziState"));
        }
    }

    @Test
    public void boughtQuestItemMakesWangchunlanJumpPastHerWait() throws Exception {
        // Holds only because the first test, earlier in name order, ran on this same game.
        assertEquals("kept by the first test", 9, getInt("wangchunlanState"));
        faceFromBelow(LIQUAN);
        talk(LIQUAN);
        turnPage();
        assertTrue("her one line ends in opcode 28, the shop bar", Boolean.TRUE.equals(get("shopMenuOpen")));
        // Row 0 buys; item 10 is the third row of the stock.
        press(FIRE);
        waitForState(22, 2000);
        press(DOWN, 2);
        int gold = getInt("gold");
        press(FIRE);
        assertEquals(gold - 10, getInt("gold"));
        // The first right soft key leaves the stock list for state 5, the second closes the shop
        // bar back to free walk.
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        press(SOFT_RIGHT);
        waitForFreeWalk(2000);
        // Takes the hero off the tile below liquan before walking round to wangchunlan.
        step(DOWN);
        faceFromBelow(WANGCHUNLAN);
        talk(WANGCHUNLAN);
        assertEquals("with quest 1 and item 10 she goes on at line 10", 10, getInt("dialogIndex"));
        // scriptIndex is already one past place 14, where the script was read from.
        assertEquals("reading the script from place 14", 15, getInt("scriptIndex"));
        assertEquals("lines 10 to 13", 4, turnPages());
        assertEquals(9, getInt("wangchunlanState"));
    }

    @Test
    public void fireStartsNothingUnlessTheHeroFacesAnAdjacentNpc() throws Exception {
        faceFromBelow(DIZI);
        // One column right of the tile below the NPC: the NPC is diagonal, so FIRE does nothing.
        step(RIGHT);
        press(FIRE);
        assertTrue("diagonal to the NPC", freeWalk());
        // Back below the NPC, but now facing left.
        step(LEFT);
        assertEquals("facing left, the NPC above", 2, heroFacing());
        press(FIRE);
        assertTrue(freeWalk());
        // Two rows down and one up ends two rows below the NPC facing it, too far to talk.
        step(DOWN);
        step(DOWN);
        step(UP);
        assertEquals("facing up, two tiles below the NPC", 0, heroFacing());
        assertEquals(actorTile(DIZI)[1] + 2, heroRow());
        press(FIRE);
        assertTrue(freeWalk());
        step(UP);
        talk(DIZI);
        turnPages();
    }
}
