/*
 * Holds one combatant's position, level, experience, size, speeds and direction. The constructor
 * starts level and experience at 0, size at 8 by 16 and both speeds at 4, while x, y and direction
 * stay 0.
 */
package fenleria;

/**
 * @title    战斗数据类
 * ************************************************************************** 
 */
public final class CombatStats {
	int x;
	int y;
	int level;
	int experience;
	int width;
	int height;
	int moveSpeed;
	int attackSpeed;
	int direction;
	
	/**
	 * @title      (无参construct)
	 * @function   (初始化数据)
	 * ************************************************************************** 
	 */
	CombatStats() {
		level = 0;
	    experience = 0;
	    width = 8;
	    height = 16;
	    moveSpeed = 4;
	    attackSpeed = 4;
	}
	
}
