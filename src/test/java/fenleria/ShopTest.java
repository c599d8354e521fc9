/*
 * Drives the two map-10 shops through buying, selling and the gold check, starting each test from
 * a fresh game. A test opens a shop by its NPC, moves along the shop bar (buy, then sell) and, for
 * equipment, the category bar, into the list states 22 and 23. It asserts the gold after every
 * sale or purchase. The discount test first buys the card in the text-message shop, which raises
 * the price divisor to 2.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Shops on map 10 (act 1): the item shop (NPC 10, script opcode 28) and the weapon/armour shop
 * (NPC 11) with its category bar. The hero starts with 50 gold; every price in the tables is 10
 * (sell 5), divided by the SMS discount flag.
 */
public class ShopTest {
    @Before
    public void newGame() throws Exception {
        freshGame();
        assertEquals(50, getInt("gold"));
    }

    /**
     * Without this, the divisor of 2 left by the discount test would halve every price checked in
     * a later test.
     */
    @After
    public void discountOff() throws Exception {
        set(get("economy"), "skillFlag", Integer.valueOf(1));
    }

    @Test
    public void itemShopBuysSellsAndRefusesWhenGoldRunsOut() throws Exception {
        openShop(10);
        press(FIRE);
        waitForState(22, 2000);
        assertArrayEquals("the map-10 stock", new int[] {0, 3, 10, 17, 23, 27, 31}, (int[]) get("shopStock"));
        // Row 2 of the stock {0, 3, 10, ...} is item 10.
        press(DOWN, 2);
        press(FIRE);
        assertEquals("one item 10 bought", 1, countOf("inventorySlots", 10));
        assertEquals(40, getInt("gold"));
        // Four more at 10 each: 40 - 40 leaves 0 gold and five of item 10.
        press(FIRE, 4);
        assertEquals(5, countOf("inventorySlots", 10));
        assertEquals(0, getInt("gold"));

        press(FIRE);
        assertTrue("not enough gold", Boolean.TRUE.equals(get("notEnoughGold")));
        assertEquals("nothing bought", 5, countOf("inventorySlots", 10));
        // While the notice shows, SOFT_RIGHT is ignored and the buy list stays open.
        press(SOFT_RIGHT);
        assertEquals("the message locks the screen", 22, getInt("gameState"));
        waitFor("the message to clear", 3000, new Condition() {
            public boolean holds() throws Exception {
                return !Boolean.TRUE.equals(get("notEnoughGold"));
            }
        });
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        assertTrue("back at the shop bar", Boolean.TRUE.equals(get("shopMenuOpen")));

        // RIGHT moves the shop bar to sell. Its first row is item 0, which goes from 5 to 4 and
        // pays 5 gold.
        press(RIGHT);
        press(FIRE);
        waitForState(23, 2000);
        press(FIRE);
        assertEquals("first row (item 0) sold", 4, countOf("inventorySlots", 0));
        assertEquals(5, getInt("gold"));
        leaveToFreeWalk();
    }

    @Test
    public void weaponShopBuysAndSellsByCategory() throws Exception {
        openShop(11);
        press(FIRE);
        assertTrue("row 0 opens the category bar", Boolean.TRUE.equals(get("categoryMenuOpen")));
        press(FIRE);
        waitForState(22, 2000);
        assertArrayEquals("weapons on sale", new int[] {0}, (int[]) get("equipStock"));
        press(FIRE);
        assertEquals("weapon 0 goes to the first hero's weapons", 1, countOf("weaponSlotsHero0", 0));
        assertEquals(40, getInt("gold"));
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        press(RIGHT);
        press(FIRE);
        waitForState(22, 2000);
        assertArrayEquals("armour on sale", new int[] {0, 1}, (int[]) get("equipStock"));
        // DOWN picks armour 1, the second of {0, 1}. It lands in armorSlotsShared rather than hero
        // 1's list, and 40 - 10 leaves 30.
        press(DOWN);
        press(FIRE);
        assertEquals("armour 1 goes to the shared armour slots", 1, countOf("armorSlotsShared", 1));
        assertEquals(0, countOf("armorSlotsHero1", 1));
        assertEquals(30, getInt("gold"));

        press(SOFT_RIGHT);
        waitForState(5, 2000);
        press(SOFT_RIGHT);
        assertTrue("-7 goes back from the category bar to the shop bar", Boolean.TRUE.equals(get("shopMenuOpen")));
        // Sell, then the weapon category: weapon 0 sells for 5, so 30 + 5 = 35.
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        waitForState(23, 2000);
        press(FIRE);
        assertEquals("weapon 0 sold", 0, countOf("weaponSlotsHero0", 0));
        assertEquals(35, getInt("gold"));
        leaveToFreeWalk();
    }

    @Test
    public void armourTakenOffIsSoldOnce() throws Exception {
        // Index 9 of hero 0's stats is the armour worn at the start.
        int worn = heroStats()[0][9];
        buyArmour1();
        assertEquals(40, getInt("gold"));
        leaveToFreeWalk();
        pauseRow(0);
        waitForState(15, 2000);
        // DOWN and FIRE open the armour list (state 17). SOFT_LEFT equips armour 1 there and moves
        // the old armour into the shared list.
        press(DOWN);
        press(FIRE);
        waitForState(17, 2000);
        press(SOFT_LEFT);
        waitForState(15, 2000);
        assertEquals("armour 1 worn", 1, heroStats()[0][9]);
        assertEquals("the armour taken off is in hero 0's list", 1, countOf("armorSlotsShared", worn));
        // Kept to show below that selling from the shared list leaves hero 1's list alone.
        int inOtherList = countOf("armorSlotsHero1", worn);
        leaveToFreeWalk();

        openShop(11);
        // Sell, category bar, armour category. The first row is now the armour taken off, since
        // armour 1 is worn.
        press(RIGHT);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        waitForState(23, 2000);
        press(FIRE);
        assertEquals("it pays once", 45, getInt("gold"));
        assertEquals("and leaves the list", 0, countOf("armorSlotsShared", worn));
        assertEquals("hero 1's list is untouched", inOtherList, countOf("armorSlotsHero1", worn));
        // The list is empty after the sale, so a second FIRE pays nothing and gold stays 45.
        press(FIRE);
        assertEquals("a second sale is not possible", 45, getInt("gold"));
        leaveToFreeWalk();
    }

    @Test
    public void discountCardHalvesThePrices() throws Exception {
        // The text-message shop's billing stand-in answers unpaid; only a test may set it paid.
        setPaid(true);
        try {
            press(SOFT_RIGHT);
            waitForState(28, 2000);
            // Row 2 of the text-message shop. Two FIREs open the offer and confirm it, and screen
            // state 4 is the success screen.
            press(DOWN, 2);
            press(FIRE);
            press(FIRE);
            waitFor("the purchase", 5000, new Condition() {
                public boolean holds() throws Exception {
                    return ((Number) getStatic("fenleria.ShopScreen", "screenState")).intValue() == 4;
                }
            });
        } finally {
            // Resetting in finally means a failed wait does not leave billing paid for later
            // tests.
            setPaid(false);
        }
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        assertEquals(2, getInt(get("economy"), "skillFlag"));

        openShop(10);
        press(FIRE);
        waitForState(22, 2000);
        press(FIRE);
        // With the divisor at 2 a price of 10 costs 5: 50 - 5 = 45 here, then 45 - 5 = 40 for the
        // weapon.
        assertEquals("item 0 for 10 / 2", 45, getInt("gold"));
        leaveToFreeWalk();
        openShop(11);
        press(FIRE);
        press(FIRE);
        waitForState(22, 2000);
        press(FIRE);
        assertEquals("weapon 0 for 10 / 2", 40, getInt("gold"));
        assertFalse(Boolean.TRUE.equals(get("notEnoughGold")));
        leaveToFreeWalk();
    }
}
