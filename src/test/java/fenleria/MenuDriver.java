package fenleria;

import static fenleria.GameDriver.*;

/**
 * Helpers for the menu-job tests: walking the hero tile by tile, talking to an NPC, opening the
 * pause menu. Each step is taken as a player takes it: the arrow is held until the step has begun
 * (the game takes no new direction mid-step), then let go, and the step is waited out.
 */
final class MenuDriver {
    private MenuDriver() {
    }

    /** Walks to the tile below the NPC, turns up to face it and talks (FIRE). */
    static void talkTo(int type) throws Exception {
        int[] tile = actorTile(type);
        walkTo(tile[0], tile[1] + 1);
        step(UP);
        press(FIRE);
        waitFor("the talk with NPC " + type, 3000, new Condition() {
            public boolean holds() throws Exception {
                return !freeWalk();
            }
        });
    }

    /** Confirms dialog pages with FIRE until the flag (a menu the script opens) is set. */
    static void fireUntil(final String flag) throws Exception {
        for (int i = 0; i < 60 && !Boolean.TRUE.equals(get(flag)); i++) {
            press(FIRE);
        }
        if (!Boolean.TRUE.equals(get(flag))) {
            throw new AssertionError(flag + " never opened");
        }
    }

    /**
     * Chooses a row of the pause menu: from free walk -6 opens it first (after -7 from a pause
     * sub-screen it is still open); the cursor is moved to the row and FIRE pressed.
     */
    static void pauseRow(int row) throws Exception {
        if (!Boolean.TRUE.equals(get("paused"))) {
            waitForFreeWalk(5000);
            press(SOFT_LEFT);
            if (!Boolean.TRUE.equals(get("paused"))) {
                throw new AssertionError("the pause menu did not open");
            }
        }
        while (getInt("pauseMenuIndex") != row) {
            press(getInt("pauseMenuIndex") < row ? DOWN : UP);
        }
        press(FIRE);
    }

    /** Id and count of an inventory slot (Selection). */
    static int id(Object slot) throws Exception {
        return getInt(slot, "itemId");
    }

    static int count(Object slot) throws Exception {
        return getInt(slot, "count");
    }

    /** The count of an item id in a slot array (0 when absent). */
    static int countOf(String slotArray, int itemId) throws Exception {
        int n = 0;
        for (Object slot : (Object[]) get(slotArray)) {
            if (id(slot) == itemId) {
                n += count(slot);
            }
        }
        return n;
    }

    static int[][] heroStats() throws Exception {
        return (int[][]) get("heroStats");
    }

    /**
     * A new game in free walk on map 10: the first time from the title, later through the system
     * menu's row 3 (back to the main menu) and the main menu's new game.
     */
    static void freshGame() throws Exception {
        launch();
        if (getInt("gameState") == 1 || getInt("gameState") == 27) {
            newGameToFreeWalk();
            return;
        }
        leaveToFreeWalk();
        pauseRow(4);
        while (getInt("systemMenuIndex") < 3) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(3, 3000);
        revealMenu();
        skipIntoNewGame();
        playScriptToEnd();
    }

    /** -7 closes the open layers (menus, shop bars, pause) until the hero can walk again. */
    static void leaveToFreeWalk() throws Exception {
        for (int i = 0; i < 8 && !freeWalk(); i++) {
            if (getInt("gameState") == 5 && getInt("phase") == 1) {
                press(FIRE);
            } else {
                press(SOFT_RIGHT);
            }
        }
        waitForFreeWalk(5000);
    }

    /** Talks to a shop NPC and confirms its pages until its buy/sell bar opens. */
    static void openShop(int type) throws Exception {
        talkTo(type);
        fireUntil("shopMenuOpen");
    }

    /** At the weapon/armour shop (NPC 11): buy, armour, the second row (armour 1). */
    static void buyArmour1() throws Exception {
        openShop(11);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        waitForState(22, 2000);
        press(DOWN);
        press(FIRE);
    }

    /** Talks to an NPC and confirms every page until the hero can walk again. */
    static void talkThrough(int type) throws Exception {
        talkTo(type);
        playScriptToEnd();
    }

    /** Waits until the message the last key raised has cleared (messageTimer back at 0). */
    static void waitForMessageToClear() throws Exception {
        waitFor("the message to clear", 3000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("messageTimer") == 0;
            }
        });
    }

    /** Sets the text-message billing stand-in (billing.SmsBilling, as the game loaded it) paid or not. */
    static void setPaid(boolean paid) throws Exception {
        java.lang.reflect.Field f = get("economy").getClass().getClassLoader().loadClass("billing.SmsBilling")
                .getDeclaredField("paid");
        f.setAccessible(true);
        f.set(null, Boolean.valueOf(paid));
    }

    /** True while the game's music player is started (Player.STARTED). */
    static boolean musicPlaying() throws Exception {
        javax.microedition.media.Player player = (javax.microedition.media.Player) get(get("musicPlayer"), "player");
        return player != null && player.getState() == javax.microedition.media.Player.STARTED;
    }
}
