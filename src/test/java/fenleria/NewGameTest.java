/*
 * Starts a new game from the main menu and follows it through the intro (state 6) and loading
 * (state 4) to map 10 in state 5. One test skips the intro with the right soft key, the other lets
 * it scroll to its end after trying other keys. Both end in the same check: chapter 1 on map 10,
 * act 1, the hero alone at column 20, row 19 and held, with dialog page 0 up.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** New game: main menu row 0, the intro, the loading screen, then map 10 with chapter 1 running. */
public class NewGameTest {
    @Before
    public void fromTheMainMenu() throws Exception {
        atMainMenu();
    }

    /** Checks that chapter 1 has started on map 10 and its first dialog page is up. */
    private static void assertChapterOneRunsOnMap10() throws Exception {
        // State 5 alone is not enough: the wait on command 1 below makes sure chapter 1's script
        // has reached its first dialog page.
        waitForState(5, 5000);
        assertEquals("map 10", 10, getInt("currentMap"));
        assertEquals("chapter 1", 1, getInt("chapterIndex"));
        waitFor("chapter 1's first dialog page (opcode 1)", 3000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("command") == 1;
            }
        });
        assertEquals("the script runs", 1, getInt("phase"));
        assertFalse("the hero is held", canAct());
        assertEquals("opcode 10 set act 1", 1, getInt("storyAct"));
        assertEquals("opcode 2 made the hero alone", 1, getInt("actorCount"));
        assertEquals(20, heroCol());
        assertEquals(19, heroRow());
        assertEquals("page 0", 0, getInt("dialogIndex"));
    }

    @Test
    public void rightSoftKeySkipsTheIntroToChapterOneOnMap10() throws Exception {
        chooseMenuRow(0);
        waitForState(6, 3000);
        // Before any map loads, storyAct is -1 and chapterIndex is 0.
        assertEquals("a new game has no map yet", -1, getInt("storyAct"));
        assertEquals(0, getInt("chapterIndex"));
        assertEquals("the party's gold", 50, getInt("gold"));
        waitFor("the intro to scroll", 3000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("dialogScroll") > 3;
            }
        });
        press(SOFT_RIGHT);
        // Just after the skip the game may still be loading or already on the map, so either state
        // passes.
        assertTrue("the loading screen or the map", getInt("gameState") == 4 || getInt("gameState") == 5);
        assertChapterOneRunsOnMap10();
    }

    @Test
    public void introScrollsToItsEndAndOnlyTheRightSoftKeySkipsIt() throws Exception {
        chooseMenuRow(0);
        waitForState(6, 3000);
        // FIRE, the left soft key and DOWN leave the intro running.
        press(FIRE);
        press(SOFT_LEFT);
        press(DOWN);
        assertEquals("still the intro", 6, getInt("gameState"));
        int scroll = getInt("dialogScroll");
        assertTrue("scrolling", scroll > 0);
        // kaishi.txt is one line: it ends after 320 + lineHeight - 100 frames of 50 ms.
        waitFor("the intro's end", 20000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("gameState") != 6;
            }
        });
        assertChapterOneRunsOnMap10();
    }
}
