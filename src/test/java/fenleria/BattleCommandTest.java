package fenleria;

import static fenleria.BattleDriver.*;
import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The command wheel on the hero's turn in a random fight on map 8: battle shop, item, attack;
 * guards on the enemies' turns. (Skill: BattleWinTest; escape: BattleTest, RandomEncounterTest.)
 */
public class BattleCommandTest {
    /** Guards (FIRE) through enemy turns until the hero may act or the fight is won. */
    private static void guardUntilHeroTurn() throws Exception {
        waitForTurn();
        while (enemyTurn()) {
            press(FIRE);
            waitForTurn();
        }
    }

    @Test
    public void shopItemAndAttackOnTheHerosTurn() throws Exception {
        newGameToFreeWalk();
        // Gold for the battle shop: the text-message shop's gold gift, billed as paid.
        setStatic("billing.SmsBilling", "paid", Boolean.TRUE);
        press(SOFT_RIGHT);
        waitForState(28, 2000);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitFor("the gift", 3000, new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) getStatic("fenleria.ShopScreen", "screenState")).intValue() == 4;
            }
        });
        setStatic("billing.SmsBilling", "paid", Boolean.FALSE);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        assertEquals(50 + 8888, getInt("gold"));

        toMap8();
        walkIntoRandomFight();
        guardUntilHeroTurn();

        // Battle shop: row 0 sells item 5 for 560; leaving it keeps the hero's turn.
        openWheelAt(4);
        press(FIRE);
        waitForState(29, 2000);
        int gold = getInt("gold");
        int owned = itemCount(5);
        press(FIRE);
        assertEquals(gold - 560, getInt("gold"));
        assertEquals(owned + 1, itemCount(5));
        press(SOFT_RIGHT);
        waitForState(25, 2000);
        assertTrue("the wheel stays open", getBool("battleMenuOpen"));

        // Item 0 on the hero: one fewer, hp stays at its cap, and the turn passes.
        while (getInt("battleMenuIndex") != 2) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(18, 2000);
        press(FIRE);
        assertTrue("choosing the hero", getBool("itemTargetSelecting"));
        press(FIRE);
        waitForState(25, 2000);
        assertEquals(4, itemCount(0));
        assertEquals(hero(0, 10), hero(0, 0));
        guardUntilHeroTurn();

        // Attack: enemy, attack icon 1, damage (10 * 3 + 2 * 5, less 30 percent, +-5..12 percent).
        for (int i = 0; i < 20 && getInt("rewardStep") == 0; i++) {
            assertTrue(heroTurn());
            openWheelAt(0);
            press(FIRE);
            assertTrue(getBool("targetSelecting"));
            int target = getInt("activeEnemy");
            press(FIRE);
            press(RIGHT);
            assertEquals(1, getInt("attackType"));
            press(FIRE);
            if (getInt("guardChoice") != 1) {
                int hit = ((int[]) get("damage"))[0];
                assertTrue("damage " + hit, hit >= 25 && hit <= 31);
                waitFor("the hit", 3000, new Condition() {
                    public boolean holds() throws Exception {
                        return getInt("hitTimer") == 0;
                    }
                });
                assertEquals("hp 1 falls to 0", 0, getInt(enemies()[target], "y"));
            }
            guardUntilHeroTurn();
        }
        assertTrue("won", getInt("rewardStep") > 0);
    }
}
