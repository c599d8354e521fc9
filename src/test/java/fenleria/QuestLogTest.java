package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The quest log (pause row 3, state 20) and the quest slots that the dialog markers fill:
 * wangchunlan (NPC 13) adds quest 1 on the first talk ('f'), asks again while the hero lacks item
 * 10 (the hasQuest jump to line 9), and takes the item and the quest ('s') once he has it.
 */
public class QuestLogTest {
    private static final int[] NO_QUEST = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    @Test
    public void questAddedShownAndHandedIn() throws Exception {
        newGameToFreeWalk();
        assertArrayEquals(NO_QUEST, (int[]) get("sideQuestIds"));
        talkThrough(13);
        assertEquals("quest 1 added", 1, ((int[]) get("sideQuestIds"))[0]);
        assertEquals(-1, ((int[]) get("sideQuestIds"))[1]);

        pauseRow(3);
        waitForState(20, 2000);
        assertFalse("the main tab first", Boolean.TRUE.equals(get("showSideTasks")));
        press(RIGHT);
        assertTrue(Boolean.TRUE.equals(get("showSideTasks")));
        waitFor("the side list drawn", 2000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("taskCount") == 1;
            }
        });
        press(DOWN);
        assertEquals("one side quest: the cursor stays", 0, getInt("taskCursor"));
        press(LEFT);
        assertFalse(Boolean.TRUE.equals(get("showSideTasks")));
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        leaveToFreeWalk();

        talkThrough(13);
        assertEquals("without item 10 the quest stays", 1, ((int[]) get("sideQuestIds"))[0]);

        openShop(10);
        press(FIRE);
        waitForState(22, 2000);
        press(DOWN, 2);
        press(FIRE);
        assertEquals(1, countOf("inventorySlots", 10));
        leaveToFreeWalk();
        talkThrough(13);
        assertArrayEquals("quest 1 handed in", NO_QUEST, (int[]) get("sideQuestIds"));
        assertEquals("item 10 taken", 0, countOf("inventorySlots", 10));
    }
}
