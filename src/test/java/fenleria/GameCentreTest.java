package fenleria;

import static fenleria.GameDriver.*;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu row 5: the game-centre prompt; -7 goes back, -6 asks for the link and ends the game. */
public class GameCentreTest {
    @Test
    public void promptThenBackThenLinkEndsTheGame() throws Exception {
        toMainMenu();
        chooseMenuRow(5);
        waitForState(30, 2000);
        press(SOFT_RIGHT);
        waitForState(3, 2000);
        assertNull(get("frameTiles"));
        press(FIRE);
        waitForState(30, 2000);
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        press(SOFT_LEFT);
        waitFor("the MIDlet to end", 5000, new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
