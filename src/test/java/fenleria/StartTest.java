package fenleria;

import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start job: logo, sound prompt, music on, main menu whose cursor moves with UP/DOWN. */
public class StartTest {
    @Test
    public void logoThenSoundPromptThenMenuThatMoves() throws Exception {
        launch();
        waitForState(27, 10000);
        press(SOFT_LEFT);
        waitForState(3, 5000);
        assertEquals("music on", 0, getInt("soundOption"));
        revealMenu();
        assertEquals(0, getInt("menuIndex"));
        press(DOWN);
        assertEquals(1, getInt("menuIndex"));
        press(UP);
        press(UP);
        assertEquals("UP wraps from row 0 to row 6", 6, getInt("menuIndex"));
        assertEquals(3, getInt("gameState"));
    }
}
