/*
 * Checks the main menu's music setting, help and about screens, each entered by chooseMenuRow and
 * left back to state 3. The game runs once for the class, so @Before first brings it to the main
 * menu from wherever the last test stopped.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The main menu's own screens: music setting, help, about; each returns to the menu. */
public class MainMenuTest {
    @Before
    public void atMainMenu() throws Exception {
        // toMainMenu runs only when the game is not already in state 3.
        if (launch() != null && getInt("gameState") != 3) {
            toMainMenu();
        }
        waitForState(3, 5000);
    }

    @Test
    public void musicSettingTurnsTheOptionOffAndOn() throws Exception {
        chooseMenuRow(2);
        waitForState(8, 2000);
        press(RIGHT);
        press(FIRE);
        waitForState(3, 2000);
        assertEquals("off", 1, getInt("soundOption"));
        chooseMenuRow(2);
        press(LEFT);
        press(FIRE);
        waitForState(3, 2000);
        assertEquals("on", 0, getInt("soundOption"));
        // The option is 0 at this point, yet leaving with the right soft key leaves it at 1.
        chooseMenuRow(2);
        press(SOFT_RIGHT);
        waitForState(3, 2000);
        assertEquals("the right soft key leaves it off", 1, getInt("soundOption"));
    }

    @Test
    public void helpScrollsAndReturns() throws Exception {
        chooseMenuRow(3);
        waitForState(12, 2000);
        assertNotNull(get("helpImage"));
        hold(DOWN, 600);
        int scrolled = getInt("helpScrollY");
        assertTrue("DOWN scrolls the help up", scrolled < 0);
        // The scroll is clamped at 320 - 548 = -228, the offset at which the 548 px help image's
        // bottom meets the 320 px screen's bottom.
        hold(DOWN, 8000);
        assertEquals("stops at the end of the 548 px of help", 320 - 548, getInt("helpScrollY"));
        hold(UP, 400);
        assertTrue("UP scrolls back", getInt("helpScrollY") > 320 - 548);
        press(SOFT_RIGHT);
        waitForState(3, 2000);
        // Leaving the help sets its image field back to null.
        assertNull(get("helpImage"));
    }

    @Test
    public void aboutShowsAndReturns() throws Exception {
        chooseMenuRow(4);
        waitForState(7, 2000);
        assertNotNull(get("aboutImage"));
        press(SOFT_RIGHT);
        waitForState(3, 2000);
    }
}
