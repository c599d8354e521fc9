/*
 * Plays the opening chapters step by step and checks what each script opcode leaves behind: the
 * map, the actor list, the camera and hero tiles, and the hand-back to free walk. A second test
 * walks onto a map-10 trigger tile and pages through its event. A third jumps from chapter 1 to
 * chapter 35 and follows the ending to the main menu. waitForPage is the shared sync point between
 * script steps.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The story scripts: chapters 1 to 3 as a new game plays them (opcodes 10, 2, 5, 17, 3, 1, 8, 9),
 * a tile-fired event on map 10, and the ending (chapter 35, opcode 27).
 */
public class StoryTest {
    private static void waitForPage(final int chapter) throws Exception {
        waitFor("a dialog page of chapter " + chapter, 5000, new Condition() {
            public boolean holds() throws Exception {
                // A dialog page shows as state 5 with command 1 in the given chapter; after 5
                // seconds without one the test fails.
                return getInt("gameState") == 5 && getInt("chapterIndex") == chapter && getInt("command") == 1;
            }
        });
    }

    @Test
    public void chaptersSwitchMapsMoveTheCameraAndActorsThenHandBackTheHero() throws Exception {
        newGame();
        waitForPage(1);
        assertEquals("a new game has no story step yet", -1, getInt("storyStep"));
        turnPage();
        turnPage();
        // Chapter 1's opcode 8 switches to map 1 and starts chapter 2.
        waitForPage(2);
        assertEquals("opcode 8 took the map from the script", 1, getInt("currentMap"));
        assertEquals("the 'm' line of chapter 1 was one story step", 0, getInt("storyStep"));
        assertEquals("chapter 2 made the hero alone", 1, getInt("actorCount"));
        // Camera values are in pixels, 16 per tile, so column 2 is 32 and row 1 is 16.
        assertEquals("opcode 5 put the camera on tile (1,1), opcode 17 panned it right to column 2", 32, getInt("cameraX"));
        assertEquals(16, getInt("cameraY"));
        assertEquals("placed on (11,9), opcode 3 walked him a tile down", 11, heroCol());
        assertEquals(10, heroRow());
        turnPage();
        waitForPage(3);
        assertEquals(10, getInt("currentMap"));
        assertEquals("the hero and the seven act-1 disciples", 8, getInt("actorCount"));
        for (int type = 9; type <= 15; type++) {
            assertEquals("disciple " + type + " on row 14", 14, actorTile(type)[1]);
        }
        assertFalse(canAct());
        turnPage();
        // Opcode 9 ends the chapter: free walk, the camera follows the hero again.
        waitForFreeWalk(3000);
        assertEquals(0, getInt("cameraLocked"));
        assertFalse(Boolean.TRUE.equals(get("chapterActive")));
        assertEquals(20, heroCol());
        assertEquals(19, heroRow());
        waitFor("the camera to centre on the hero", 2000, new Condition() {
            public boolean holds() throws Exception {
                // The hero's field named level is read here as his x pixel, as in the walk tests.
                return getInt("cameraX") == getInt(hero(), "level") - 120;
            }
        });
        assertEquals(3, getInt("chapterIndex"));
    }

    @Test
    public void aTriggerTileOnMap10RunsItsEventWhichMovesTheHeroOff() throws Exception {
        inFreeWalk();
        assertEquals(10, getInt("currentMap"));
        assertEquals(1, getInt("storyAct"));
        // Goes down column 19 onto row 35, one of columns 16 to 19 that fire event 14.
        walkTo(19, heroRow(), 19, 35);
        waitFor("event 14 (columns 16-19 of row 35)", 2000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("phase") == 1;
            }
        });
        assertEquals(14, getInt("eventIndex"));
        assertFalse(canAct());
        assertEquals("qianmendizi's seven lines, one page each", 7, turnPages());
        assertEquals("opcode 19 put the hero on (18,34)", 18, heroCol());
        assertEquals(34, heroRow());
        assertEquals("a talk that ends at line 7 keeps no resume point", 0, getInt("qianmenState"));
        // Gives time in which a trigger still under the hero would fire again, before free walk is
        // checked.
        Thread.sleep(300);
        assertTrue("off the trigger, nothing fires again", freeWalk());
    }

    @Test
    public void chapter35EndsWithTheClosingScrollThenTheMainMenu() throws Exception {
        newGame();
        waitForPage(1);
        turnPage();
        // The last page of chapter 1 runs opcode 8, which shows black for 11 frames and then
        // starts the next chapter. Chapters 2 to 34 (four scripted battles among them) are skipped
        // here: during that black pause the chapter count is set to 34, so the switch starts
        // chapter 35 from its own data.
        holdUntil(FIRE, "opcode 8", 3000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("command") == 8;
            }
        });
        assertEquals("still before the switch", 1, getInt("chapterIndex"));
        set(launch(), "chapterIndex", Integer.valueOf(34));
        waitForPage(35);
        assertEquals(1, getInt("currentMap"));
        assertEquals("chapter 35 made the hero", 1, getInt("actorCount"));
        assertEquals(10, heroCol());
        assertEquals(9, heroRow());
        int pages = 0;
        // Pages are turned while state 5 holds, capped at 20 so a script that never ends cannot
        // loop forever.
        while (getInt("gameState") == 5 && pages < 20) {
            turnPage();
            pages++;
        }
        assertEquals("eight pages, the last at index 7", 8, pages);
        assertEquals("opcode 27: the closing text", 14, getInt("gameState"));
        assertEquals("the story is reset", 0, getInt("phase"));
        assertTrue(canAct());
        // The closing scroll may take up to 20 seconds before the main menu state 3.
        waitForState(3, 20000);
        assertEquals("the title first", 0, getInt("messageTimer"));
        press(FIRE);
        assertTrue("then the menu rows", getInt("messageTimer") > 5);
    }
}
