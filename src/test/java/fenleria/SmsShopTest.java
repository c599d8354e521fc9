/*
 * Opens the text-message shop from free walk, picks row 1 and confirms the offer while billing is
 * unpaid. It then checks that the shop shows failure, grants no gold and keeps its message count,
 * before going back to the map.
 */
package fenleria;

import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text-message shop from a map: list, offer, and a confirmed purchase that billing refuses. */
public class SmsShopTest {
    /**
     * Reads the shop screen's static state by reflection: 3 is the list, 5 the offer and 2 the
     * failure screen.
     */
    private static int screenState() throws Exception {
        return ((Number) getStatic("fenleria.ShopScreen", "screenState")).intValue();
    }

    @Test
    public void confirmedPurchaseIsRefusedAndKeepsItsCount() throws Exception {
        newGameToFreeWalk();
        Object shop = get("economy");
        int gold = getInt("gold");
        press(SOFT_RIGHT);
        waitForState(28, 2000);
        assertEquals("the list", 3, screenState());
        press(DOWN);
        assertEquals(1, getInt(shop, "selectedIndex"));
        press(FIRE);
        assertEquals("the offer", 5, screenState());
        press(SOFT_LEFT);
        waitFor("the failure screen", 3000, new Condition() {
            public boolean holds() throws Exception {
                return screenState() == 2;
            }
        });
        assertEquals("nothing granted", gold, getInt("gold"));
        assertEquals("the message count is kept", 1, getInt(shop, "giftCount"));
        press(SOFT_LEFT);
        assertEquals("back to the list", 3, screenState());
        press(SOFT_RIGHT);
        waitForState(5, 2000);
    }
}
