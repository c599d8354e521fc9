/*
 * Starts a new game, walks to map 8 and lets random fights begin, escaping each one until a fight
 * brings two enemies. It then attacks enemy 0 until its y field, the enemy's hp, reaches 0. Over
 * at most three more rounds it checks where the target marker and the enemy turn land. Each action
 * is followed by waitForTurn, so heroTurn and enemyTurn are read only once the battle is idle.
 */
package fenleria;

import static fenleria.BattleDriver.*;
import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A fallen enemy is skipped by the target marker and by the turn order. */
public class BattleRulesTest {
    @Test
    public void aFallenEnemyIsNeitherTargetedNorGivenATurn() throws Exception {
        newGameToFreeWalk();
        toMap8();
        // One fight in four on map 8 brings two enemies; escape from the others.
        for (int i = 0; i < 25; i++) {
            // Alternating 1200 ms holds right and left stop as soon as a fight takes the game out
            // of map state 5.
            for (int s = 0; s < 20 && getInt("gameState") == 5; s++) {
                hold(s % 2 == 0 ? RIGHT : LEFT, 1200);
            }
            waitForState(25, 3000);
            waitForTurn();
            if (enemies().length == 2) {
                break;
            }
            // Escaping returns to the map, so the next pass can walk into a new fight.
            RandomEncounterTest.escape();
        }
        assertEquals("a two-enemy fight", 2, enemies().length);

        // Attack enemy 0 until it falls (a guessed attack is blocked).
        while (getInt(enemies()[0], "y") != 0) {
            if (heroTurn()) {
                openWheelAt(0);
                // The first FIRE opens targeting, the second picks enemy 0, the third confirms the
                // default attack type.
                press(FIRE);
                assertEquals(0, getInt("activeEnemy"));
                press(FIRE);
                press(FIRE);
            } else if (enemyTurn()) {
                press(FIRE);
            }
            waitForTurn();
        }
        assertEquals(0, getInt("rewardStep"));
        // The loop stops early once rewardStep leaves 0, which means the fight was won.
        for (int round = 0; round < 3 && getInt("rewardStep") == 0; round++) {
            if (heroTurn()) {
                openWheelAt(0);
                press(FIRE);
                assertEquals("the marker starts past the fallen enemy", 1, getInt("activeEnemy"));
                press(UP);
                assertEquals("and steps past it", 1, getInt("activeEnemy"));
                press(DOWN);
                assertEquals(1, getInt("activeEnemy"));
                // The first SOFT_RIGHT leaves targeting and the second closes the wheel, which
                // passes the hero's turn.
                press(SOFT_RIGHT);
                press(SOFT_RIGHT);
                assertFalse(getBool("battleMenuOpen"));
            } else {
                assertTrue(enemyTurn());
                assertEquals("only the living enemy acts", 1, getInt("activeEnemy"));
                press(FIRE);
            }
            waitForTurn();
        }
        // Enemy 1 still stands after the rounds, so the fight is still running.
        assertEquals(25, getInt("gameState"));
        assertEquals(0, getInt(enemies()[0], "y"));
    }
}
