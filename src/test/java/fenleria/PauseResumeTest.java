package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Pause and resume: MicroEmulator calls the canvas's hideNotify when another Displayable is made
 * current and showNotify when the canvas comes back. hideNotify stops the music and clears the
 * held keys; showNotify plays the track again, only while the music is on.
 */
public class PauseResumeTest {
    private static void hideAndShow(Runnable whileHidden) throws Exception {
        final Object canvas = launch();
        display().setCurrent(new Form("other"));
        waitFor("the canvas hidden", 3000, new Condition() {
            public boolean holds() throws Exception {
                return display().getCurrent() != canvas;
            }
        });
        whileHidden.run();
        display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        waitFor("the canvas shown", 3000, new Condition() {
            public boolean holds() throws Exception {
                return display().getCurrent() == canvas;
            }
        });
    }

    @Test
    public void hideStopsTheMusicAndClearsKeysShowPlaysItAgain() throws Exception {
        toMainMenu();
        assertTrue(musicPlaying());
        display().keyPressed(DOWN);
        waitFor("DOWN held", 2000, new Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(get("downKey"));
            }
        });
        hideAndShow(new Runnable() {
            public void run() {
                try {
                    waitFor("hideNotify to stop the music and clear the held key", 3000, new Condition() {
                        public boolean holds() throws Exception {
                            return !musicPlaying() && !Boolean.TRUE.equals(get("downKey"));
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        waitFor("showNotify", 3000, new Condition() {
            public boolean holds() throws Exception {
                return musicPlaying();
            }
        });
        display().keyReleased(DOWN);

        // Music off from the main menu (row 2): hiding and showing keep it off.
        chooseMenuRow(2);
        waitForState(8, 2000);
        press(RIGHT);
        press(FIRE);
        waitForState(3, 2000);
        assertEquals(1, getInt("soundOption"));
        assertFalse(musicPlaying());
        hideAndShow(new Runnable() {
            public void run() {
            }
        });
        // Nothing is to happen here, so there is no condition to wait on: a few frames' time.
        Thread.sleep(300);
        assertFalse("music off: showNotify plays nothing", musicPlaying());
    }
}
