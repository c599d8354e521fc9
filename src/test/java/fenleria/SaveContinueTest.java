/*
 * Checks continue against the record store: with nothing saved, continue shows a timed notice and
 * leaves the main menu in place. After a save, later changes (a talk, a quest, a purchase, a walk)
 * are all undone by quitting and continuing. The helpers snapshot the party stats and flatten the
 * inventory before the save, so both can be compared after the reload.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MapDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Save (pause, system, save) and continue (main menu row 1). The record store lives in memory
 * for this JVM only, so the tests run in name order: first a continue with nothing saved, then a
 * save and a continue from it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest {
    /**
     * Copies each row, not just the outer array, so later changes to heroStats cannot alter the
     * snapshot.
     */
    private static int[][] copy(int[][] table) {
        int[][] copy = new int[table.length][];
        for (int i = 0; i < table.length; i++) {
            copy[i] = table[i].clone();
        }
        return copy;
    }

    /**
     * Flattens the slots into id, count pairs in slot order; two slots give [id0, count0, id1,
     * count1]. One array comparison then checks both ids and counts.
     */
    private static int[] itemCounts() throws Exception {
        Object[] items = (Object[]) get("inventorySlots");
        int[] counts = new int[items.length * 2];
        for (int i = 0; i < items.length; i++) {
            counts[2 * i] = getInt(items[i], "itemId");
            counts[2 * i + 1] = getInt(items[i], "count");
        }
        return counts;
    }

    @Test
    public void aContinueWithNothingSavedShowsNoRecord() throws Exception {
        atMainMenu();
        chooseMenuRow(1);
        assertTrue("the 'no record' message", Boolean.TRUE.equals(get("storageNoticeShown")));
        assertEquals(3, getInt("gameState"));
        press(DOWN);
        // chooseMenuRow(1) left the cursor on row 1, and DOWN would move it to 2 if the menu took
        // keys while the notice shows.
        assertEquals("the menu takes no keys meanwhile", 1, getInt("menuIndex"));
        waitFor("the message to go", 3000, new Condition() {
            public boolean holds() throws Exception {
                return !Boolean.TRUE.equals(get("storageNoticeShown"));
            }
        });
        assertEquals("still the main menu", 3, getInt("gameState"));
        // A timer above 5 means the menu rows are showing, as they do after the title.
        assertTrue(getInt("messageTimer") > 5);
    }

    @Test
    public void bContinueReturnsToTheSavedMapAndTileWithPartyItemsAndStory() throws Exception {
        newGame();
        playScriptToEnd();
        step(RIGHT);
        int col = heroCol(), row = heroRow();
        int[][] party = copy((int[][]) get("heroStats"));
        int[] items = itemCounts();
        // Pause, system (row 4), save (row 0).
        press(SOFT_LEFT);
        press(DOWN, 4);
        press(FIRE);
        assertTrue(Boolean.TRUE.equals(get("systemMenuOpen")));
        // The second FIRE picks row 0, save, and the wait ends when the saving notice clears.
        press(FIRE);
        waitFor("the save to finish", 3000, new Condition() {
            public boolean holds() throws Exception {
                return !Boolean.TRUE.equals(get("storageNoticeShown"));
            }
        });
        Object record = get("saveData");
        assertEquals("map", 10, getInt(record, "currentMap"));
        assertEquals("chapter", 3, getInt(record, "chapterIndex"));
        assertEquals("act", 1, getInt(record, "storyAct"));
        // The record keeps the hero's x in pixels at the tile centre; for example, column 20 gives
        // 20 * 16 + 8 = 328.
        assertEquals("hero x", col * 16 + 8, getInt(record, "heroX"));
        assertEquals("gold", 50, getInt(record, "gold"));
        assertEquals("the hero and seven NPCs", 8, getInt(record, "listSize"));
        // Two SOFT_RIGHT presses close the system menu and then the pause menu.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        waitForFreeWalk(2000);

        // After the save: a talk (story progress, a quest), a purchase (gold, items), a walk.
        int[] npc = actorTile(13);
        // Goes by column 11 down to the row below NPC 13, then across to its column, so step(UP)
        // turns the hero to face the NPC before FIRE starts the talk.
        walkTo(11, heroRow(), 11, npc[1] + 1, npc[0], npc[1] + 1);
        step(UP);
        press(FIRE);
        turnPages();
        assertEquals(9, getInt("wangchunlanState"));
        assertEquals(1, ((int[]) get("sideQuestIds"))[0]);
        npc = actorTile(10);
        walkTo(npc[0], npc[1] + 1);
        step(UP);
        press(FIRE);
        turnPage();
        assertTrue("the shop bar", Boolean.TRUE.equals(get("shopMenuOpen")));
        press(FIRE);
        waitForState(22, 2000);
        press(FIRE);
        // The purchase takes 10 of the 50 saved gold, so the continue must bring back 50.
        assertEquals(40, getInt("gold"));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        waitForFreeWalk(2000);

        quitToMainMenu();
        assertEquals("the exit leaves no map", -1, getInt("storyAct"));
        atMainMenu();
        chooseMenuRow(1);
        waitForState(5, 5000);
        assertEquals(10, getInt("currentMap"));
        assertEquals("the saved tile", col, heroCol());
        assertEquals(row, heroRow());
        assertEquals("facing right", 3, heroFacing());
        assertEquals(3, getInt("chapterIndex"));
        assertEquals(1, getInt("storyAct"));
        // The talk after the save set state 9 and quest id 1; the continue restores 0 and -1.
        assertEquals("the talk after the save is undone", 0, getInt("wangchunlanState"));
        assertEquals(-1, ((int[]) get("sideQuestIds"))[0]);
        assertEquals("the gold as saved", 50, getInt("gold"));
        assertArrayEquals("the items as saved", items, itemCounts());
        int[][] stats = (int[][]) get("heroStats");
        for (int i = 0; i < 3; i++) {
            assertArrayEquals("hero " + i, party[i], stats[i]);
        }
        assertEquals(8, getInt("actorCount"));
        assertEquals("the NPCs where they were", 22, actorTile(13)[0]);
        assertTrue(freeWalk());
        // A step after the continue shows that input and movement work again, and paused must be
        // off.
        step(LEFT);
        assertEquals("and he walks on", col - 1, heroCol());
        assertFalse(Boolean.TRUE.equals(get("paused")));
    }
}
