package fenleria;

import static fenleria.BattleDriver.*;
import static fenleria.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A scripted fight won with a skill: victory, gold, items, experience, level up, new skill, then
 * the map and the pending story step; the battle music plays in the fight and the map music after.
 */
public class BattleWinTest {
    @Test
    public void wonFightRewardsLevelsUpAndResumesTheStory() throws Exception {
        toMainMenu();
        Object mapPlayer = player();
        assertEquals("ZMD.mid", lastTrack());
        toScriptedFight();
        // Music: stop, then play(1) in the fight.
        assertNotSame("a new player for the fight", mapPlayer, player());
        assertEquals("ZD.mid", lastTrack());
        assertEquals(400, playerState());
        Object fightPlayer = player();

        // Skill 0 (level 0) through the wheel's skill row, the skill list and the enemy target.
        openWheelAt(1);
        press(FIRE);
        waitForState(19, 2000);
        press(FIRE);
        waitForState(25, 2000);
        assertTrue(getBool("targetSelecting"));
        int sp = hero(0, 1);
        press(FIRE);
        assertEquals("skill 0 at level 0 costs 17 * 1.5", sp - 25, hero(0, 1));
        // Damage: attack 10 * 3, bonus 2 * 5, skill 0 power 20 + 2 * 5 + 10, +-5..12 percent.
        int hit = ((int[]) get("damage"))[0];
        assertTrue("damage " + hit, hit >= 71 && hit <= 89);
        waitFor("the victory", 5000, new Condition() {
            public boolean holds() throws Exception {
                return getInt("rewardStep") == 2;
            }
        });
        assertEquals(0, getInt(enemies()[0], "y"));

        int gold = getInt("gold");
        press(FIRE);
        assertTrue("gold is never taken", getInt("gold") >= gold);
        if (getInt("rewardStep") == 3) {
            int[] rewards = ((int[]) get("itemRewards")).clone();
            int before = itemCount(rewards[0]);
            press(FIRE);
            int gained = rewards[1] == -1 ? 1 : 1 + (rewards[1] == rewards[0] ? 1 : 0);
            assertEquals("the item reward is stocked", before + gained, itemCount(rewards[0]));
        }
        assertEquals(4, getInt("rewardStep"));
        press(FIRE);
        assertEquals("exp 50 of the enemy, doubled for one hero, reaches the threshold 100", 5, getInt("rewardStep"));
        assertEquals(100, hero(0, 6));
        press(FIRE);
        assertEquals(2, hero(0, 7));
        assertEquals("exp restarts", 0, hero(0, 6));
        assertEquals("the next threshold is 30 percent higher", 130, hero(0, 12));
        assertEquals("max hp grows by 80 and hp is refilled", 180, hero(0, 10));
        assertEquals(180, hero(0, 0));
        assertEquals(85, hero(0, 1));
        assertEquals("level 2 teaches skill 1", 6, getInt("rewardStep"));
        press(FIRE);
        Object[] skills = (Object[]) get("skillSlotsHero0");
        assertEquals(1, getInt(skills[1], "skillId"));

        // Back on the map, and the pending story step: map 15 and chapter 20 start.
        assertEquals(0, getInt("rewardStep"));
        assertFalse(getBool("inBattle"));
        assertFalse(getBool("scriptedFight"));
        assertEquals(15, getInt("currentMap"));
        assertEquals(20, getInt("chapterIndex"));
        assertEquals(1, getInt("phase"));
        waitForState(5, 2000);
        // Music: stop, then play(0) after the fight.
        assertNotSame(fightPlayer, player());
        assertEquals("ZMD.mid", lastTrack());
        assertEquals(400, playerState());
        playScriptToEnd();
    }
}
