package fenleria;

import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The shop's grants, with the billing stand-in set to paid by this test alone: the gold gift, the
 * mount that '#' then flies on a field map, and the shop's own record read back on continue.
 */
public class SmsShopPaidTest {
    private static int screenState() throws Exception {
        return ((Number) getStatic("fenleria.ShopScreen", "screenState")).intValue();
    }

    private static void buyRow(int row) throws Exception {
        press(SOFT_RIGHT);
        waitForState(28, 2000);
        press(DOWN, row);
        press(FIRE);
        press(SOFT_LEFT);
        waitFor("the success screen", 3000, new Condition() {
            public boolean holds() throws Exception {
                return screenState() == 4;
            }
        });
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        waitForState(5, 2000);
    }

    @Test
    public void paidPurchasesGrantGoldAndTheMountWhichIsKept() throws Exception {
        newGameToFreeWalk();
        Field paid = get("economy").getClass().getClassLoader().loadClass("billing.SmsBilling").getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, Boolean.TRUE);
        Object shop = get("economy");
        int gold = getInt("gold");

        buyRow(1);
        assertEquals("the gold gift", gold + 8888, getInt("gold"));

        buyRow(3);
        assertEquals(1, getInt(shop, "mountFlag"));
        press(DOWN, 4);
        waitFor("map 8", 5000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("currentMap") == 8 && getInt("gameState") == 5;
            }
        });
        playScriptToEnd();
        press(POUND);
        assertEquals("flying", 1, getInt("flyState"));
        press(POUND);
        assertEquals("landed", 0, getInt("flyState"));

        // Save the game, quit to the main menu, and forget the flag as a fresh start would.
        press(SOFT_LEFT);
        press(DOWN, 4);
        press(FIRE);
        press(FIRE);
        waitFor("the save", 5000, new Condition() {
            public boolean holds() throws Exception {
                return !Boolean.TRUE.equals(get("storageNoticeShown"));
            }
        });
        press(DOWN, 3);
        press(FIRE);
        waitForState(3, 3000);
        set(shop, "mountFlag", Integer.valueOf(0));
        chooseMenuRow(1);
        waitForState(5, 10000);
        assertEquals("the shop's record comes back", 1, getInt(shop, "mountFlag"));
        assertTrue(getInt("gold") >= gold + 8888 + 2000);
    }
}
