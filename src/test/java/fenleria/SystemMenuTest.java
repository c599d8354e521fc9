/*
 * Walks the system menu's rows in order within one running game: music off and on, help with
 * scrolling, then the exit to the main menu. Each row leaves the system menu open on the same
 * cursor row when it returns to the map, so the next DOWN reaches the following row.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The system menu (pause row 4): music on/off (row 1, state 8) and help (row 2, state 12) return
 * to the map, row 3 returns to the main menu; -7 goes back to the pause menu.
 */
public class SystemMenuTest {
    @Test
    public void musicHelpAndBackToTheMainMenu() throws Exception {
        newGameToFreeWalk();
        assertTrue(musicPlaying());
        pauseRow(4);
        assertTrue(Boolean.TRUE.equals(get("systemMenuOpen")));
        press(SOFT_RIGHT);
        assertTrue("-7 goes back to the pause menu", Boolean.TRUE.equals(get("paused")));
        assertFalse(Boolean.TRUE.equals(get("systemMenuOpen")));
        press(FIRE);
        assertTrue(Boolean.TRUE.equals(get("systemMenuOpen")));

        press(DOWN);
        press(FIRE);
        waitForState(8, 2000);
        // RIGHT picks off, which sets soundOption to 1 and stops the music; LEFT below picks on
        // again.
        press(RIGHT);
        press(FIRE);
        waitForState(5, 2000);
        assertEquals("music off", 1, getInt("soundOption"));
        assertFalse(musicPlaying());
        press(FIRE);
        waitForState(8, 2000);
        press(LEFT);
        press(FIRE);
        waitForState(5, 2000);
        assertEquals("music on", 0, getInt("soundOption"));
        assertTrue(musicPlaying());

        press(DOWN);
        press(FIRE);
        waitForState(12, 2000);
        assertNotNull(get("helpImage"));
        // Holding DOWN moves the help image up, so its scroll offset goes below 0.
        hold(DOWN, 400);
        assertTrue("help scrolls", getInt("helpScrollY") < 0);
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        // Leaving help drops the image.
        assertNull(get("helpImage"));

        press(DOWN);
        assertEquals(3, getInt("systemMenuIndex"));
        press(FIRE);
        waitForState(3, 2000);
        assertEquals("no map is active", -1, getInt("storyAct"));
        assertFalse(Boolean.TRUE.equals(get("systemMenuOpen")));
        revealMenu();
        // The main menu cursor is back on row 0 after the exit.
        assertEquals(0, getInt("menuIndex"));
    }
}
