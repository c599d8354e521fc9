package fenleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real fenleria.MapMidlet in MicroEmulator's headless mode, in this JVM, and drives it
 * as the emulator's window does: key presses through the DisplayAccess, fields read by reflection
 * (the game's classes come from MicroEmulator's MIDlet class loader, not from the test's).
 * Surefire gives every test class a JVM of its own, so each class starts the game once.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;

    private static DisplayAccess display;
    private static Object canvas;

    private GameDriver() {
    }

    /** Launches the MIDlet once and waits until its canvas is the current screen. */
    static synchronized Object launch() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "fenleria.MapMidlet"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            MIDletAccess access = MIDletBridge.getCurrentMIDlet() == null ? null
                    : MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
            if (access != null && access.getDisplayAccess() != null) {
                Displayable current = access.getDisplayAccess().getCurrent();
                if (current != null && current.getClass().getName().equals("fenleria.GameCanvas")) {
                    display = access.getDisplayAccess();
                    canvas = current;
                    return canvas;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game canvas never became current");
    }

    /** Holds a key for a few frames (the game reads held keys once a 50 ms frame), then lets go. */
    static void press(int keyCode) throws InterruptedException {
        display.keyPressed(keyCode);
        Thread.sleep(160);
        display.keyReleased(keyCode);
        Thread.sleep(110);
    }

    static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Holds a key down for the given time, as a player walking or scrolling does. */
    static void hold(int keyCode, long millis) throws InterruptedException {
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(110);
    }

    private static Field field(Class type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads a field of the canvas, or of another object of the game. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static Object get(String name) throws Exception {
        return get(canvas, name);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    /** A static field of another game class, such as ShopScreen.screenState. */
    static Object getStatic(String className, String name) throws Exception {
        return field(canvas.getClass().getClassLoader().loadClass(className), name).get(null);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    static Object call(Object owner, String name) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails with the message after the timeout. */
    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }

    static void waitForState(final int gameState, long millis) throws Exception {
        waitFor("gameState " + gameState + " (now " + getInt("gameState") + ")", millis, new Condition() {
            public boolean holds() throws Exception {
                return getInt("gameState") == gameState;
            }
        });
    }

    /** Launch, logo, sound prompt (music on with -6), then any key: the main menu, row 0. */
    static void toMainMenu() throws Exception {
        launch();
        waitForState(27, 10000);
        press(SOFT_LEFT);
        waitForState(3, 5000);
        revealMenu();
    }

    /** Any key on the title: the main menu's rows show. */
    static void revealMenu() throws Exception {
        press(FIRE);
        waitFor("the menu", 5000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("messageTimer") > 5;
            }
        });
    }

    /** On the main menu: moves the cursor down to the row and selects it with FIRE. */
    static void chooseMenuRow(int row) throws Exception {
        while (getInt("menuIndex") != row) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** True while the hero can be walked: the map shows and no script runs. */
    static boolean freeWalk() throws Exception {
        return getInt("gameState") == 5 && getInt("phase") == 0 && Boolean.TRUE.equals(get("canAct"));
    }

    /** Confirms dialog pages with FIRE until the running script hands the hero back. */
    static void playScriptToEnd() throws Exception {
        for (int i = 0; i < 200 && !freeWalk(); i++) {
            press(FIRE);
        }
        if (!freeWalk()) {
            throw new AssertionError("the script never ended (gameState " + getInt("gameState") + ")");
        }
    }

    /** On the main menu: row 0 (new game), then the right soft key skips the intro to map 10. */
    static void skipIntoNewGame() throws Exception {
        chooseMenuRow(0);
        waitForState(6, 3000);
        press(SOFT_RIGHT);
        waitForState(5, 10000);
    }

    /** Main menu, new game, the intro skipped with -7, then chapters 1 to 3 played to free walk on map 10. */
    static void newGameToFreeWalk() throws Exception {
        toMainMenu();
        skipIntoNewGame();
        playScriptToEnd();
    }

    static DisplayAccess display() {
        return display;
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
        int col = heroCol(), row = heroRow(), map = getInt("currentMap");
        step(key);
        if (getInt("gameState") == 5 && getInt("currentMap") == map && heroCol() == col && heroRow() == row) {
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

    static void waitForFreeWalk(long millis) throws Exception {
        waitFor("free walk", millis, new Condition() {
            public boolean holds() throws Exception {
                return freeWalk();
            }
        });
    }
}
