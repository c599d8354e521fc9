/*
 * Computes skill cost, damage, effect label and an enemy-based bonus, and levels up skill slots as
 * they gain experience. Skill IDs 0-17 index the two base tables. The same three groups, 0-6, 7-12
 * and 13-17, decide which heroStats row getDamage reads and which of the canvas's three slot
 * arrays addExperience updates. getDamage reads the static GameCanvas.heroStats, while
 * getEnemySkillBonus and addExperience go through the canvas passed to the constructor.
 */
package fenleria;

public final class Skills {
	int level;
	int expToNext;
	int exp;
	int skillId;
	int category;
	
	/**
	 * Package-visible, unlike the other labels, which are read only through getGroupLabel.
	 */
	static String costLabel = "消耗技力";
	private static String powerLabel = "威力";
    private static String healLabel = "回复生命";
    private static String agilityLabel = "增加身法";
    private static String attackLabel = "增加攻击力";
	/**
	 * Has 18 entries, one per skill ID 0-17; an ID outside that range throws
	 * ArrayIndexOutOfBoundsException in getCost and getDamage.
	 */
	private int[] baseDamage = new int[]{//各技能的基础威力
		20, 20, 20,
		15, 15, 15,
		30, 30, 20, 10,
		30, 20, 10, 25, 25,
		30, 35, 10
	};
	
	/**
	 * Also has 18 entries, indexed by the same skill IDs as baseDamage.
	 */
	private int[] baseCost = new int[] {//各技能的基础技力消耗
		17, 15, 16,
		22, 25, 23,
		33, 28,
		34, 55, 21, 29,
		21, 12, 22, 37, 60,
		17
	};

	/**
	 * Source of the enemy list and hero slot arrays that getEnemySkillBonus and addExperience use.
	 */
	private GameCanvas gameRef;//游戏画布
	
	Skills(GameCanvas game) {
		gameRef = game;
		expToNext = 0;
		exp = 0;
		// Starts at -1, outside the 0-17 ID range of the base tables.
		skillId = -1;
		category = 0;
	}
	
	/**
	 * @title      (有参有返回值getCost())
	 * @function   (计算技能花费)
	 * @param skill 指定计算的技能ID
	 * @param level 技能等级
	 * @return 计算结果
	 * ************************************************************************** 
	 */
	public final int getCost(int skill, int level) {
		int result = 0;
		
		switch (skill) {

		default:
			// Integer arithmetic truncates: skill 0 (base 17) at level 2 costs (17 + 34) * 15 / 10
			// = 765 / 10 = 76.
			result = (baseCost[skill] + baseCost[skill] * level) * 15 / 10;
			break;

		}
		return result;
	}
	
	/**
	 * @title      (有参有返回值getDamage())
	 * @function   (按技能等级和角色属性计算技能威力)
	 * @param skill 指定计算的技能ID
	 * @param level 技能等级
	 * @return 计算结果，未列出的技能为0
	 * ************************************************************************** 
	 */
	public final int getDamage(int skill, int level) {
		int damage = 0;
		int scaledBase = 0;
		
		// The growth factor (10 + (level - 3)^2) is smallest at level 3 and is multiplied in
		// before the division by 100. For skill 0 (base 20), level 3 gives 20 + 600 / 100 = 26 and
		// level 5 gives 20 + 1400 / 100 = 34.
		scaledBase = baseDamage[skill] + baseDamage[skill] * level * (10 + ((level - 3) * (level - 3))) / 100;
		switch (skill) {
		
		case 0:
			// Shifting left by 1 doubles the stat, so this adds twice column 14 plus column 4 of
			// row 0.
			damage = scaledBase + (GameCanvas.heroStats[0][14] << 1) + GameCanvas.heroStats[0][4];
			break;
		case 1:
			damage = scaledBase + (GameCanvas.heroStats[0][13] << 1) + GameCanvas.heroStats[0][4];
			break;
		case 2:
			damage = scaledBase + (GameCanvas.heroStats[0][15] << 1) + GameCanvas.heroStats[0][4];
			break;
		case 3:
			damage = scaledBase + GameCanvas.heroStats[0][4];
			break;
		case 4:
			damage = scaledBase + GameCanvas.heroStats[0][14] + GameCanvas.heroStats[0][4];
			break;
		case 5:
			damage = scaledBase + GameCanvas.heroStats[0][15] + GameCanvas.heroStats[0][4];
			break;
		case 6:
			damage = scaledBase + GameCanvas.heroStats[0][5];
			break;
		case 7:
			// Skills 7 to 12 add only column 5 of row 1, scaled by 5, 3, 2, 3, 2 and 1 in turn.
			damage = scaledBase + GameCanvas.heroStats[1][5] * 5;
			break;
		case 8:
			damage = scaledBase + (GameCanvas.heroStats[1][5] * 3);
			break;
		case 9:
			damage = scaledBase + (GameCanvas.heroStats[1][5] << 1);
			break;
		case 10:
			damage = scaledBase + GameCanvas.heroStats[1][5] * 3;
			break;
		case 11:
			damage = scaledBase + (GameCanvas.heroStats[1][5] << 1);
			break;
		case 12:
			damage = scaledBase + GameCanvas.heroStats[1][5];
			break;
		case 13:
			damage = scaledBase + (GameCanvas.heroStats[2][15] << 1) + GameCanvas.heroStats[2][4];
			break;
		case 14:
			damage = scaledBase + GameCanvas.heroStats[2][13] + GameCanvas.heroStats[2][4];
			break;
		case 15:
			damage = scaledBase + GameCanvas.heroStats[2][15] + GameCanvas.heroStats[2][4] + GameCanvas.heroStats[2][5];
			break;
		case 16:
			damage = scaledBase + GameCanvas.heroStats[2][4] + (GameCanvas.heroStats[2][5] << 1);
			break;
		case 17:
			damage = scaledBase + GameCanvas.heroStats[2][5];
			break;
		default:
			break;
		
	}
	return damage;
		
	}

	/**
	 * @title      (有参有返回值getGroupLabel())
	 * @function   (返回技能效果的标签：威力、回复生命、增加身法或增加攻击力)
	 * @param id 指定技能id
	 * @return  str 标签，无对应标签时为null
	 * ************************************************************************** 
	 */
	public static String getGroupLabel(int id) {
		String str = null;
		// IDs 0-6, 10, 11 and 13-16 get the power label, 7-9 heal, 12 agility and 17 attack;
		// negatives and anything above 17 return null.
		if ((id >= 0 && id < 7) || id == 11 || (id == 10 || (id > 12 && id < 17))) {
            str = powerLabel;
        } else if (id > 6 && id < 10) {
            str = healLabel;
        } else if (id == 12) {
            str = agilityLabel;
        } else if (id == 17) {
            str = attackLabel;
	    }
		return str;
	}
	
	/**
	 * @title      (有参有返回值getHealAmount())
	 * @function   (按指定敌人的数据计算数值)
	 * @param enemyIndex 敌人索引
	 * @param enemyType 敌人种类
	 * @return  计算结果，未列出的种类为0
	 * ************************************************************************** 
	 */
	public final int getEnemySkillBonus(int enemyIndex, int enemyType) {
		int bonus = 0;
		// The caller passes the enemy's type (enemies[].x); enemyIndex indexes gameRef.enemies. Type 4
		// gives attackSpeed * 4; types 0-3, 5-9 and 14 give width + 2 * direction; all others give 0.
		switch (enemyType) {
		case 0:
			// enemyIndex must be a valid index into gameRef.enemies for every type that reads it.
			// With width 8 and direction 3 this gives 8 + 6 = 14, and type 4 with attackSpeed 4
			// gives 16.
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 1:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 2:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 3:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 4:
			bonus = gameRef.enemies[enemyIndex].attackSpeed << 2;
			break;
		case 5:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 6:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 7:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 8:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 9:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 14:
			bonus = gameRef.enemies[enemyIndex].width + (gameRef.enemies[enemyIndex].direction << 1);
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		case 13:
			break;
		case 15:
			break;
		case 16:
			break;
		case 17:
			break;
		default:
			break;
		}
		
		return bonus;
	}

	/**
	 * @title      (有参无返回值addExperience())
	 * @function   (为技能所属的槽位累加经验，满足所需经验时升级，最高10级)
	 * @param effectSlotIdx 槽位索引
	 * @param skillId 技能ID，决定使用哪一组槽位
	 * ************************************************************************** 
	 */
	public final void addExperience(int effectSlotIdx, int skillId) {
		// IDs below 7 use skillSlotsHero0, 7-12 skillSlotsHero1, 13 and above skillSlotsHero2, each
		// indexed by effectSlotIdx.
		if (skillId < 7) {
            // Experience grows only below level 10. Once level 10 is reached, exp has been reset
            // to 0 and stays below expToNext, so later calls change nothing.
            if (gameRef.skillSlotsHero0[effectSlotIdx].level < 10) {
            	gameRef.skillSlotsHero0[effectSlotIdx].exp++;//增加经验
            }
            //累加的经验达到所需经验值时升级
            if (gameRef.skillSlotsHero0[effectSlotIdx].exp >= gameRef.skillSlotsHero0[effectSlotIdx].expToNext) {
                gameRef.skillSlotsHero0[effectSlotIdx].exp = 0;
                if (gameRef.skillSlotsHero0[effectSlotIdx].level < 10) {
                    gameRef.skillSlotsHero0[effectSlotIdx].level++;//等级+1
                    gameRef.skillSlotsHero0[effectSlotIdx].expToNext = 10 + gameRef.skillSlotsHero0[effectSlotIdx].level * 5;
                }
            }
        } else if (skillId < 13) {
            if (gameRef.skillSlotsHero1[effectSlotIdx].level < 10) {
            	gameRef.skillSlotsHero1[effectSlotIdx].exp++;//增加经验
            }
            // Same rule as the first group, applied to skillSlotsHero1.
            if (gameRef.skillSlotsHero1[effectSlotIdx].exp >= gameRef.skillSlotsHero1[effectSlotIdx].expToNext) {
                gameRef.skillSlotsHero1[effectSlotIdx].exp = 0;
                if (gameRef.skillSlotsHero1[effectSlotIdx].level < 10) {
                        gameRef.skillSlotsHero1[effectSlotIdx].level++;//等级+1
                        gameRef.skillSlotsHero1[effectSlotIdx].expToNext = 10 + gameRef.skillSlotsHero1[effectSlotIdx].level * 5;
                    }
                }
        } else {
            if (gameRef.skillSlotsHero2[effectSlotIdx].level < 10) {
            	gameRef.skillSlotsHero2[effectSlotIdx].exp++;
            }
            // Same rule again, applied to skillSlotsHero2.
            if (gameRef.skillSlotsHero2[effectSlotIdx].exp >= gameRef.skillSlotsHero2[effectSlotIdx].expToNext) {
                gameRef.skillSlotsHero2[effectSlotIdx].exp = 0;
                if (gameRef.skillSlotsHero2[effectSlotIdx].level < 10) {
                    gameRef.skillSlotsHero2[effectSlotIdx].level++;
                    gameRef.skillSlotsHero2[effectSlotIdx].expToNext = 10 + gameRef.skillSlotsHero2[effectSlotIdx].level * 5;
                }
            }
        }
    }
}
