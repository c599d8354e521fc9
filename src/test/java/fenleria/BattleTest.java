/*
 * Enters the first scripted fight and checks what it loaded: one enemy of type 9 with y 4, one
 * sprite for each side, and a background. It then tries to escape from the wheel's row 3. Next it
 * guards against one enemy attack and checks the hero's hp, which depends on whether the guess
 * matched.
 */
package fenleria;

import static fenleria.BattleDriver.*;
import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The scripted fight: both sides on screen, and the turn passing from hero to enemy and back. */
public class BattleTest {
    @Test
    public void scriptedFightShowsBothSidesAndTurnsPass() throws Exception {
        toScriptedFight();
        assertTrue("a scripted fight", getBool("scriptedFight"));
        assertTrue(getBool("inBattle"));
        Object[] enemies = enemies();
        assertEquals(1, enemies.length);
        assertEquals("the first scripted fight brings enemy type 9", 9, getInt(enemies[0], "x"));
        assertEquals("its hp 1 times 4.5, in integer steps", 4, getInt(enemies[0], "y"));
        assertEquals(1, ((Object[]) get("enemySprites")).length);
        assertEquals(1, ((Object[]) get("heroSprites")).length);
        assertNotNull(get("battleBackground"));
        assertTrue("the faster hero acts first", heroTurn());

        // Escape cannot work here: the wheel shows the refusal and the turn passes to the enemy.
        openWheelAt(3);
        press(FIRE);
        assertEquals(2, getInt("escapeState"));
        // idle() requires escapeState 0, so this waits until the refusal has been shown.
        waitForTurn();
        assertTrue("the enemy's turn", enemyTurn());
        assertEquals(0, getInt("activeEnemy"));

        int hp = hero(0, 0);
        press(RIGHT);
        assertEquals("RIGHT moves the guard choice", 1, getInt("guardChoice"));
        press(FIRE);
        // This is read right after FIRE, before the turn moves on. A guard of 1 against attackType
        // 1 blocks the hit.
        boolean blocked = getInt("attackType") == getInt("guardChoice");
        waitForTurn();
        assertTrue("back to the hero", heroTurn());
        if (blocked) {
            assertEquals("a guessed attack is blocked", hp, hero(0, 0));
        } else {
            // damage[0] is the hit just dealt; for example, hp 100 and a hit of 57 leave 43.
            int hit = ((int[]) get("damage"))[0];
            assertTrue(hit > 0);
            assertEquals("a missed guess takes the hit", hp - hit, hero(0, 0));
        }
        assertEquals(25, getInt("gameState"));
        assertFalse(getBool("partyDefeated"));
    }
}
