package fenleria;

import static fenleria.BattleDriver.*;
import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A scripted fight lost (enemy type 9 hits for about 57 of the hero's 100 hp): the text-message
 * shop's revive offer, then game over and the main menu.
 */
public class BattleLossTest {
    /** Passes every hero turn (-7 on the wheel) and guards on every enemy turn until the party falls. */
    private static void loseTheFight() throws Exception {
        toScriptedFight();
        for (int i = 0; i < 40 && !getBool("partyDefeated"); i++) {
            if (heroTurn()) {
                openWheelAt(0);
                press(SOFT_RIGHT);
            } else if (enemyTurn()) {
                press(FIRE);
            }
            waitForTurn();
        }
        assertTrue("the party fell", getBool("partyDefeated"));
        assertEquals(0, hero(0, 0));
        waitForState(28, 3000);
        assertEquals("the revive offer", 5, ((Integer) getStatic("fenleria.ShopScreen", "screenState")).intValue());
        assertEquals(10, getInt(get("economy"), "selectedIndex"));
    }

    private static void gameOverThenMainMenu() throws Exception {
        waitForState(26, 3000);
        assertFalse("the fight is unloaded", getBool("inBattle"));
        assertFalse(getBool("scriptedFight"));
        waitForState(3, 5000);
    }

    @Test
    public void decliningTheReviveEndsTheGame() throws Exception {
        loseTheFight();
        press(SOFT_RIGHT);
        gameOverThenMainMenu();
        assertEquals(0, hero(0, 0));
    }

    @Test
    public void acceptingTheReviveFailsUnpaidThenEndsTheGame() throws Exception {
        loseTheFight();
        press(SOFT_LEFT);
        waitFor("the failure message", 3000, new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) getStatic("fenleria.ShopScreen", "screenState")).intValue() == 2;
            }
        });
        assertEquals("no revive without payment", 0, hero(0, 0));
        assertEquals(28, getInt("gameState"));
        press(SOFT_LEFT);
        gameOverThenMainMenu();
        assertEquals(0, hero(0, 0));
    }
}
