package fenleria;

import static fenleria.GameDriver.*;

/** Ways into a fight and waits inside one, shared by the battle tests. */
final class BattleDriver {
    private BattleDriver() {
    }

    /** Sets a static field of a game class (loaded by the MIDlet's class loader). */
    static void setStatic(String className, String name, Object value) throws Exception {
        java.lang.reflect.Field f = launch().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * New game, and on the intro the chapter counter is set to 18 (by reflection, to skip the
     * story up to there), so skipping the intro starts chapter 19, whose script (1, 1, 31) shows
     * two dialog pages and then runs opcode 31: the first scripted fight.
     */
    static void toScriptedFight() throws Exception {
        launch();
        if (getInt("gameState") != 3) {
            toMainMenu();
        } else if (getInt("messageTimer") <= 5) {
            revealMenu();
        }
        chooseMenuRow(0);
        waitForState(6, 3000);
        set(launch(), "chapterIndex", Integer.valueOf(18));
        press(SOFT_RIGHT);
        waitForState(5, 10000);
        for (int i = 0; i < 20 && getInt("gameState") != 25; i++) {
            press(FIRE);
        }
        waitForState(25, 3000);
        waitForTurn();
    }

    /** Walks from free walk on map 10 through its type-5 exit to map 8 and plays its entry script. */
    static void toMap8() throws Exception {
        while (getInt("currentMap") == 10 && getInt("gameState") == 5) {
            hold(DOWN, 200);
        }
        waitFor("map 8", 5000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("gameState") == 5 && getInt("currentMap") == 8;
            }
        });
        playScriptToEnd();
    }

    /** On map 8 in free walk: walks right and left until a random fight starts. */
    static void walkIntoRandomFight() throws Exception {
        for (int i = 0; i < 40 && getInt("gameState") == 5; i++) {
            hold(i % 6 < 3 ? RIGHT : LEFT, 200);
        }
        waitForState(25, 3000);
        waitForTurn();
    }

    /** Heroes left to act: the marker is over a hero and nothing is being shown. */
    static boolean heroTurn() throws Exception {
        return getBool("heroTurn") && !getBool("battleMenuOpen") && idle();
    }

    static boolean enemyTurn() throws Exception {
        return getBool("enemyTurn") && idle();
    }

    private static boolean idle() throws Exception {
        return getInt("revealPhase") == 1 && getInt("hitTimer") == 0 && getInt("messageTimer") == 0
                && getInt("escapeState") == 0;
    }

    static boolean getBool(String name) throws Exception {
        return Boolean.TRUE.equals(get(name));
    }

    /** Waits until a side can act, or the fight is won or lost. */
    static void waitForTurn() throws Exception {
        waitFor("a turn", 10000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("gameState") != 25 || heroTurn() || enemyTurn() || getInt("rewardStep") > 0
                        || getBool("partyDefeated");
            }
        });
    }

    /** On the hero's turn: opens the wheel and turns it to the row (0 attack .. 4 shop). */
    static void openWheelAt(int row) throws Exception {
        press(FIRE);
        waitFor("the wheel", 2000, new Condition() {
            public boolean holds() throws Exception {
                return getBool("battleMenuOpen");
            }
        });
        while (getInt("battleMenuIndex") != row) {
            press(row > 2 ? UP : DOWN);
        }
    }

    /** The hero's health (column 0 of heroStats) or another column. */
    static int hero(int hero, int column) throws Exception {
        return ((int[][]) get("heroStats"))[hero][column];
    }

    static Object[] enemies() throws Exception {
        return (Object[]) get("enemies");
    }

    /** How many of the item with this id the inventory holds. */
    static int itemCount(int id) throws Exception {
        int n = 0;
        for (Object slot : (Object[]) get("inventorySlots")) {
            if (getInt(slot, "itemId") == id) {
                n += getInt(slot, "count");
            }
        }
        return n;
    }

    /**
     * The track the SoundPlayer opened last: its player never reads the stream here (no MIDI
     * device), so the bytes left in it tell ZD.mid (33) from ZMD.mid (26). Null when none is open.
     */
    static String lastTrack() throws Exception {
        Object stream = get(get("musicPlayer"), "stream");
        if (stream == null) {
            return null;
        }
        int left = ((java.io.InputStream) stream).available();
        if (left == new java.io.File("target/classes/sounds/ZD.mid").length()) {
            return "ZD.mid";
        }
        return left == new java.io.File("target/classes/sounds/ZMD.mid").length() ? "ZMD.mid" : "?" + left;
    }

    /** The SoundPlayer's current Player and its state (400 is STARTED). */
    static Object player() throws Exception {
        return get(get("musicPlayer"), "player");
    }

    static int playerState() throws Exception {
        return ((javax.microedition.media.Player) player()).getState();
    }
}
