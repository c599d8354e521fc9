/*
 * Builds a two-hero party holding a spare weapon and a spare armour, then swaps equipment on the
 * status screen. After each swap it checks the worn index, the stat slots and the item lists.
 * Weapons are equipped with FIRE in state 16, armour with SOFT_LEFT in state 17.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Status and equipment (pause row 0, states 15 to 17). Hantongniu (NPC 12) brings the second hero
 * (the 'Z' marker sets partySize 2), so there are two hero tabs. The spare weapon 1 is crafted
 * (recipe 1), the spare armour 1 bought (hero 0 starts in armour 3); weapon_prop1 is 6#7#8 (weapon
 * 0: 5#5#5) and armor_prop 2#3#4#5#6#7, so each swap shows in the stats.
 */
public class StatusEquipTest {
    @Test
    public void equippingSwapsTheItemAndChangesTheStats() throws Exception {
        newGameToFreeWalk();
        talkThrough(12);
        assertEquals("the second hero joined", 2, getInt("partySize"));
        openShop(10);
        press(FIRE);
        waitForState(22, 2000);
        // Four of row 0 at 10 each use 40 of the 50 gold, leaving exactly the 10 that armour 1
        // costs.
        press(FIRE, 4);
        leaveToFreeWalk();
        buyArmour1();
        assertEquals(1, countOf("armorSlotsShared", 1));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press(RIGHT, 2);
        press(FIRE);
        waitForState(24, 2000);
        press(DOWN);
        // Each FIRE may raise a message that must clear first. The loop stops as soon as weapon 1
        // is in hero 0's list, or after nine tries.
        for (int i = 0; i < 9 && countOf("weaponSlotsHero0", 1) == 0; i++) {
            waitForMessageToClear();
            press(FIRE);
        }
        assertEquals("weapon 1 crafted", 1, countOf("weaponSlotsHero0", 1));
        leaveToFreeWalk();

        pauseRow(0);
        waitForState(15, 2000);
        assertEquals(0, getInt("activeTab"));
        press(RIGHT);
        assertEquals(1, getInt("activeTab"));
        press(RIGHT);
        // The tabs stop at the last hero rather than wrapping.
        assertEquals("only two heroes", 1, getInt("activeTab"));
        press(LEFT);
        assertEquals(0, getInt("activeTab"));

        press(FIRE);
        waitForState(16, 2000);
        press(FIRE);
        waitForState(15, 2000);
        int[] hero = heroStats()[0];
        assertEquals("weapon 1 worn", 1, hero[8]);
        // Stats 13 to 15 take the worn weapon's three values, 6#7#8 for weapon 1.
        assertArrayEquals("weapon_prop1", new int[] {6, 7, 8}, Arrays.copyOfRange(hero, 13, 16));
        assertEquals(0, countOf("weaponSlotsHero0", 1));
        assertEquals("weapon 0 back in the list", 1, countOf("weaponSlotsHero0", 0));

        press(DOWN);
        press(FIRE);
        waitForState(17, 2000);
        press(FIRE);
        assertEquals("FIRE does not equip armour", 17, getInt("gameState"));
        press(SOFT_LEFT);
        waitForState(15, 2000);
        hero = heroStats()[0];
        assertEquals("armour 1 worn", 1, hero[9]);
        // armor_prop is 2#3#4#5#6#7, so index 1 gives 3 in stat 16.
        assertEquals("armor_prop[1]", 3, hero[16]);
        assertEquals(0, countOf("armorSlotsShared", 1));
        assertEquals("armour 3 back in the list", 1, countOf("armorSlotsShared", 3));

        press(UP);
        // SOFT_LEFT opens the weapon list from the status screen and equips the chosen row, here
        // weapon 0, the only weapon left in the list.
        press(SOFT_LEFT);
        waitForState(16, 2000);
        press(SOFT_LEFT);
        waitForState(15, 2000);
        hero = heroStats()[0];
        assertEquals("weapon 0 worn again", 0, hero[8]);
        assertArrayEquals(new int[] {5, 5, 5}, Arrays.copyOfRange(hero, 13, 16));
        assertEquals(1, countOf("weaponSlotsHero0", 1));
        assertEquals(0, countOf("weaponSlotsHero0", 0));

        press(SOFT_RIGHT);
        waitForState(5, 2000);
    }
}
