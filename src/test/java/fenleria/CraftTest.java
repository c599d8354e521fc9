package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MenuDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Craft (state 24) at the weapon/armour shop (NPC 11, bar row 2). Every recipe of the data takes
 * one item 0 (the new game has 5, the item shop sells more); recipes 0-7 give weapon r, 8 gives item 33. One try in four
 * fails after taking the materials (messageType 2), the others give the product (3); with the
 * materials short, nothing is taken (1).
 */
public class CraftTest {
    /** One craft try; returns the message it raised after checking what it took and gave. */
    private static int craftOnce(String productList, int productId) throws Exception {
        waitForMessageToClear();
        int materials = countOf("inventorySlots", 0);
        int products = countOf(productList, productId);
        press(FIRE);
        int message = getInt("messageType");
        if (message == 1) {
            assertEquals("materials short: nothing taken", materials, countOf("inventorySlots", 0));
            assertEquals(products, countOf(productList, productId));
        } else {
            assertEquals("one item 0 taken", materials - 1, countOf("inventorySlots", 0));
            assertEquals("product only on success", products + (message == 3 ? 1 : 0), countOf(productList, productId));
        }
        return message;
    }

    @Test
    public void craftTakesTheMaterialsAndGivesTheProductUntilTheyAreShort() throws Exception {
        newGameToFreeWalk();
        // Five more item 0 from the item shop, so that a run of failed tries (one in four each)
        // cannot use up the materials before recipe 1 has worked.
        openShop(10);
        press(FIRE);
        waitForState(22, 2000);
        press(FIRE, 5);
        assertEquals(10, countOf("inventorySlots", 0));
        leaveToFreeWalk();
        openShop(11);
        press(RIGHT, 2);
        press(FIRE);
        waitForState(24, 2000);
        assertEquals(9, ((String[]) get("recipeNames")).length);

        press(DOWN);
        assertEquals(1, getInt("selectedRecipe"));
        int message;
        int tries = 0;
        do {
            message = craftOnce("weaponSlotsHero0", 1);
            tries++;
        } while (message == 2);
        assertEquals("recipe 1 gives weapon 1", 3, message);

        press(DOWN, 8);
        assertEquals("the cursor stops at the last recipe", 8, getInt("selectedRecipe"));
        while (countOf("inventorySlots", 0) > 0) {
            message = craftOnce("inventorySlots", 33);
            assertTrue(message == 2 || message == 3);
            tries++;
        }
        assertEquals("one try for each item 0", 10, tries);
        assertEquals("then the materials are short", 1, craftOnce("inventorySlots", 33));
        press(SOFT_RIGHT);
        waitForState(5, 2000);
        leaveToFreeWalk();
    }
}
