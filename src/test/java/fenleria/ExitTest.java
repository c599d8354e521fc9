/*
 * Opens the main menu, moves the cursor up once from row 0 and confirms, then waits for the MIDlet
 * to end.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu row 6 ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitRowEndsTheMidlet() throws Exception {
        toMainMenu();
        // The end shows as a change of the current MIDlet from this one.
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        press(UP);
        press(FIRE);
        waitFor("the MIDlet to end", 5000, new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
