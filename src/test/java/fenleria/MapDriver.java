package fenleria;

import static fenleria.GameDriver.*;

/**
 * Helpers for the map, story and save tests. A step is taken as a player takes it: the arrow is
 * held until the step has begun (the game takes no new direction mid-step), then let go, and the
 * step is waited out. The game runs once per test class, so each test starts from wherever the
 * last one left it: atMainMenu and inFreeWalk get there by keys.
 */
final class MapDriver {
    private MapDriver() {
    }

    /** 0 up, 1 down, 2 left, 3 right. */
    static int heroFacing() throws Exception {
        return getInt(hero(), "x");
    }

    /** Holds the key until the condition holds (at most the given time), then lets it go. */
    static void holdUntil(int key, String what, long millis, Condition condition) throws Exception {
        display().keyPressed(key);
        try {
            waitFor(what, millis, condition);
        } finally {
            display().keyReleased(key);
        }
    }

    /**
     * FIRE on a dialog page (opcodes 1 and 12, read by paint): waits until the page has moved on,
     * so that no press falls on what comes after the last page.
     */
    static void turnPage() throws Exception {
        final int page = getInt("dialogIndex");
        press(FIRE);
        waitFor("the page to turn", 3000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("dialogIndex") != page || getInt("gameState") != 5 || getInt("phase") == 0;
            }
        });
    }

    /** Turns pages until the script hands the hero back; returns the number of pages. */
    static int turnPages() throws Exception {
        int pages = 0;
        while (getInt("gameState") == 5 && getInt("phase") == 1 && pages < 40) {
            turnPage();
            pages++;
        }
        waitForFreeWalk(3000);
        return pages;
    }

    /** The main menu with its rows showing, from wherever the game is. */
    static void atMainMenu() throws Exception {
        launch();
        int state = getInt("gameState");
        if (state == 1 || state == 27) {
            toMainMenu();
            return;
        }
        if (state == 5) {
            if (!freeWalk()) {
                playScriptToEnd();
            }
            quitToMainMenu();
        }
        waitForState(3, 15000);
        if (getInt("messageTimer") <= 5) {
            press(FIRE);
        }
        waitFor("the menu rows", 3000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("messageTimer") > 5 && !Boolean.TRUE.equals(get("storageNoticeShown"));
            }
        });
    }

    /** Free walk: pause (left soft key), system, exit (system row 3) to the title screen. */
    static void quitToMainMenu() throws Exception {
        press(SOFT_LEFT);
        press(DOWN, 4);
        press(FIRE);
        press(DOWN, 3);
        press(FIRE);
        waitForState(3, 3000);
    }

    /** Main menu row 0, the intro skipped with the right soft key: chapter 1 runs on map 10. */
    static void newGame() throws Exception {
        atMainMenu();
        skipIntoNewGame();
    }

    /** Free walk, by a new game if need be. */
    static void inFreeWalk() throws Exception {
        launch();
        int state = getInt("gameState");
        if (state == 1 || state == 27) {
            newGameToFreeWalk();
            return;
        }
        if (state == 5) {
            playScriptToEnd();
            return;
        }
        newGame();
        playScriptToEnd();
    }
}
