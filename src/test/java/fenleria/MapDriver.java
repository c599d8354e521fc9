package fenleria;

import static fenleria.GameDriver.*;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Helpers for the map, story and save tests. A step is taken as a player takes it: the arrow is
 * held until the step has begun (the game takes no new direction mid-step), then let go, and the
 * step is waited out. The game runs once per test class, so each test starts from wherever the
 * last one left it: atMainMenu and inFreeWalk get there by keys.
 */
final class MapDriver {
    private MapDriver() {
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    static Object hero() throws Exception {
        return ((Object[]) get("actors"))[0];
    }

    /** The hero's tile column: his x (field level) is the tile's centre. */
    static int heroCol() throws Exception {
        return getInt(hero(), "level") >> 4;
    }

    /** The hero's tile row: his y (field experience) is the tile's bottom edge. */
    static int heroRow() throws Exception {
        Object hero = hero();
        return (getInt(hero, "experience") - getInt(hero, "height")) >> 4;
    }

    /** 0 up, 1 down, 2 left, 3 right. */
    static int heroFacing() throws Exception {
        return getInt(hero(), "x");
    }

    /** The first actor of this type (NPC id), as {column, row} of its tile. */
    static int[] actorTile(int type) throws Exception {
        Object[] actors = (Object[]) get("actors");
        for (int i = 1; i < getInt("actorCount"); i++) {
            if (getInt(actors[i], "y") == type) {
                return new int[] {getInt(actors[i], "level") >> 4, (getInt(actors[i], "experience") - getInt(actors[i], "height")) >> 4};
            }
        }
        throw new AssertionError("no actor of type " + type);
    }

    static boolean canAct() throws Exception {
        return Boolean.TRUE.equals(get("canAct"));
    }

    /** One step in free walk (against a wall or an actor, a step on the spot). */
    static void step(int key) throws Exception {
        waitForFreeWalk(3000);
        display().keyPressed(key);
        try {
            waitFor("the step to begin", 3000, new Condition() {
                public boolean holds() throws Exception {
                    return !canAct() || getInt("gameState") != 5;
                }
            });
        } finally {
            display().keyReleased(key);
        }
        waitFor("the step to end", 3000, new Condition() {
            public boolean holds() throws Exception {
                return canAct() || getInt("gameState") != 5 || getInt("phase") != 0;
            }
        });
    }

    /** A step that must move the hero (or take him off the map through an exit). */
    private static void move(int key) throws Exception {
        int col = heroCol(), row = heroRow(), map = getInt("mapId2");
        step(key);
        if (getInt("gameState") == 5 && getInt("mapId2") == map && heroCol() == col && heroRow() == row) {
            throw new AssertionError("blocked at " + col + "," + row + " on map " + map);
        }
    }

    /**
     * Walks through the given tiles (column, row pairs), along the row first, then the column.
     * The way must be clear; the last tile may be an exit.
     */
    static void walkTo(int... tiles) throws Exception {
        for (int i = 0; i < tiles.length; i += 2) {
            while (heroCol() != tiles[i]) {
                move(heroCol() < tiles[i] ? RIGHT : LEFT);
            }
            while (heroRow() != tiles[i + 1]) {
                move(heroRow() < tiles[i + 1] ? DOWN : UP);
            }
        }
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

    static void waitForFreeWalk(long millis) throws Exception {
        waitFor("free walk", millis, new Condition() {
            public boolean holds() throws Exception {
                return freeWalk();
            }
        });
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
                return getInt("messageTimer") > 5 && !Boolean.TRUE.equals(get("loadPending"));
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
        chooseMenuRow(0);
        waitForState(6, 3000);
        press(SOFT_RIGHT);
        waitForState(5, 10000);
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
