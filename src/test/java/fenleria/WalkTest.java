package fenleria;

import static fenleria.GameDriver.*;
import static fenleria.MapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Walking on a map: a tile a step, walls and actors in the way, and exits (top byte 4 to 7) that
 * load the map the exit table names for the current map and terrain type.
 */
public class WalkTest {
    @Before
    public void onMap10InAct1() throws Exception {
        inFreeWalk();
        assertEquals(10, getInt("currentMap"));
        assertEquals(1, getInt("storyAct"));
    }

    private static void waitForMap(final int map) throws Exception {
        waitFor("map " + map, 5000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("gameState") == 5 && getInt("currentMap") == map;
            }
        });
    }

    @Test
    public void arrowsWalkATileAStepAndExitsLeadToMap1AndBack() throws Exception {
        int x = getInt(hero(), "level"), y = getInt(hero(), "experience");
        step(LEFT);
        assertEquals("one step is one tile", x - 16, getInt(hero(), "level"));
        assertEquals(y, getInt(hero(), "experience"));
        assertEquals("facing left", 2, heroFacing());
        hold(LEFT, 700);
        waitFor("the last step to end", 2000, new Condition() {
            public boolean holds() throws Exception {
                return canAct();
            }
        });
        int walked = x - 16 - getInt(hero(), "level");
        assertTrue("held, he walks on: " + walked, walked >= 32);
        assertEquals("and stops on a whole tile", 0, walked % 16);
        // Map 10's exit of type 4 at (4,4) leads to map 1.
        walkTo(4, heroRow(), 4, 4);
        waitForMap(1);
        assertEquals(11, heroCol());
        assertEquals(18, heroRow());
        assertEquals("facing up", 0, heroFacing());
        assertEquals("no NPCs on map 1", 1, getInt("actorCount"));
        // Map 1's exit at (11,12) leads back to map 10, with act 1's NPC list.
        walkTo(11, 12);
        waitForMap(10);
        assertEquals(10, heroCol());
        assertEquals(9, heroRow());
        assertEquals("facing down", 1, heroFacing());
        assertEquals(12, getInt("actorCount"));
        assertEquals("wangchunlan from npc_yueshanpai_sc", 20, actorTile(13)[0]);
        assertTrue(freeWalk());
    }

    @Test
    public void wallsAndActorsStopTheStepButTurnTheHero() throws Exception {
        walkTo(1, heroRow());
        int x = getInt(hero(), "level"), y = getInt(hero(), "experience");
        step(UP);
        step(LEFT);
        assertEquals("the border wall (top byte 2) stops him", x, getInt(hero(), "level"));
        assertEquals(y - 16, getInt(hero(), "experience"));
        assertEquals("but he turns", 2, heroFacing());
        int[] npc = actorTile(13);
        walkTo(1, npc[1] + 1, npc[0], npc[1] + 1);
        x = getInt(hero(), "level");
        y = getInt(hero(), "experience");
        step(UP);
        assertEquals("an NPC's tile stops him", y, getInt(hero(), "experience"));
        assertEquals(x, getInt(hero(), "level"));
        assertEquals("facing the NPC", 0, heroFacing());
        assertTrue(freeWalk());
    }

    @Test
    public void theExitTableGoesByMapAndTerrainType() throws Exception {
        // Map 10, type 5 at (20,23): map 8, where chapter 3 opens event 101 on arrival.
        walkTo(11, heroRow(), 11, 23, 20, 23);
        waitForMap(8);
        assertEquals(9, heroCol());
        assertEquals(35, heroRow());
        assertEquals(101, getInt("eventIndex"));
        assertEquals(1, getInt("phase"));
        playScriptToEnd();
        // Map 8, type 4 at (7,33): map 10 at (22,5).
        walkTo(7, 33);
        waitForMap(10);
        assertEquals(22, heroCol());
        assertEquals(5, heroRow());
        assertEquals(12, getInt("actorCount"));
        // The same exit in the second map set: npc_jinghu_sc's 11 actors, as through map 1.
        walkTo(11, 5, 11, 23, 20, 23);
        waitForMap(8);
        playScriptToEnd();
        set(launch(), "storyAct", Integer.valueOf(2));
        walkTo(7, 33);
        waitForMap(10);
        assertEquals(11, getInt("actorCount"));
        set(launch(), "storyAct", Integer.valueOf(1));
        assertTrue(freeWalk());
    }
}
