/*
 * Walks the hero back and forth on map 8 until the step counter starts a random fight, then checks
 * that the fight is unscripted and drawn from map 8's table, and escapes from it. stepsBeforeFight
 * reads the counter before each hold, so the value it returns is the count just before the step
 * that started the fight. escape loops over turns until escapeState reports success and state 5
 * returns. Map 10 is checked first to show that it counts no steps.
 */
package fenleria;

import static fenleria.BattleDriver.*;
import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Random fights: counted steps on field maps start one from the map's table, and escape can
 * succeed only there.
 */
public class RandomEncounterTest {
    /** Steps right and left on map 8, one tile per hold; returns the count before the fight. */
    private static int stepsBeforeFight() throws Exception {
        int last = 0;
        // Three holds right, then three left (i % 6 < 3), keep the hero swaying near where he
        // started. If no fight starts, the cap of 40 holds ends the loop, and the wait for state
        // 25 then fails.
        for (int i = 0; i < 40 && getInt("gameState") == 5; i++) {
            last = getInt("encounterSteps");
            hold(i % 6 < 3 ? RIGHT : LEFT, 200);
        }
        waitForState(25, 3000);
        waitForTurn();
        return last;
    }

    /** Tries escape on every hero turn (guarding on enemy turns) until it works. */
    static void escape() throws Exception {
        boolean escaped = false;
        for (int i = 0; i < 30 && !escaped; i++) {
            if (heroTurn()) {
                openWheelAt(3);
                press(FIRE);
                // Every attempt must change escapeState from 0. Only 1 counts as getting away, so
                // a failed try loops on to the next hero turn.
                assertNotEquals(0, getInt("escapeState"));
                escaped = getInt("escapeState") == 1;
            } else if (enemyTurn()) {
                press(FIRE);
            }
            waitForTurn();
        }
        assertTrue("escape succeeded", escaped);
        waitForState(5, 3000);
    }

    @Test
    public void countedStepsOnAFieldMapStartAFightThatCanBeEscaped() throws Exception {
        newGameToFreeWalk();
        hold(DOWN, 200);
        assertEquals("map 10 counts no steps", 0, getInt("encounterSteps"));
        toMap8();
        int steps = stepsBeforeFight();
        assertTrue("no fight before 11 steps (" + steps + ")", steps >= 10);
        assertTrue("a fight by step 30 (" + steps + ")", steps < 30);
        assertEquals(0, getInt("encounterSteps"));
        assertFalse("not scripted", getBool("scriptedFight"));
        assertTrue(getBool("inBattle"));
        int level = getInt("enemyLevel");
        assertTrue("map 8 levels are 2 or 3", level == 2 || level == 3);
        Object[] enemies = enemies();
        assertTrue(enemies.length == 1 || enemies.length == 2);
        for (int i = 0; i < enemies.length; i++) {
            int type = getInt(enemies[i], "x");
            assertTrue("from the table 34/67/100: " + type, type >= 1 && type <= 3);
            assertEquals("hp 1, no scripted boost", 1, getInt(enemies[i], "y"));
        }
        if (enemies.length == 2) {
            assertNotEquals("two of a kind never", getInt(enemies[0], "x"), getInt(enemies[1], "x"));
        }

        escape();
        assertFalse(getBool("inBattle"));
        assertEquals(8, getInt("currentMap"));
        assertTrue(freeWalk());
    }
}
