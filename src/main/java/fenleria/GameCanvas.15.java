package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import resource.ResourceLoader;

/**
 * Game screen that holds the battle state: skill selection, target choice, rewards, level records,
 * framed panels and shutdown. Many fields are static, so their values are shared by every
 * instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private MapMidlet midlet;

	int lineHeight;
	int charWidth;
	
	private Image[] attackFrames1;
	private Image[] attackFrames2;
	private Image[] attackFrames3;
	private Image[] attackFrames4;
	private Image[] attackFrames5;
	private Image[] attackFrames6;
	private Image[] attackFrames7;
	private Image[] attackFrames8;
	private Image[] attackFrames9;
	private Image hintImage;
	private Image[] tileImages;
	private Image helpImage;
	int counter;
	static int gameState = 1;
	private int activeTab;
	int alertLevel;
	private int enemyCount;
	Skills[] effectSlots;
	Skills[] effectEntities;
	Skills[] bulletEntities;

	private int cursorIndex;
	private int battleRound;
	int messageTimer;
	Enemy[] enemies;
	CartoonSprite[] cartoonSprites;
	private CartoonSprite enemyHighlight;
	private CartoonSprite itemTypeB;

	private CartoonSprite itemTypeD;
	private int itemTimer;
	/**
	 * Target positions as x,y pairs, one pair per band: band 0 at (77,180), band 1 at (50,212),
	 * band 2 at (50,151). The pair is read at index 2*bandCount, so bandCount must stay in 0..2.
	 */
	static int[] bounds = { 50 + 27, 130 + 50, 50, 162 + 50, 50, 101 + 50 };
	static int[] gradientEnd = { 112 + 50, 131 + 50, 145 + 50, 168 + 50, 143 + 50, 99 + 50 };
	private static int activeRow;
	static int bandCount;
	private boolean cartoonFound;
	private boolean allMeReady;
	private boolean enemyTargeted;
	private int attackType;
	private int damageRoll;
	static int bossTriggered;
	private int attackPhase;
	private int attackCount = 1;
	private int enemyLevel;
	int[] clearedLevels = new int[3];
	static int[][] heroStats;

	static int screenWidth;
	static int screenHeight;

	private Skills calculator;
	private GameSaveStore saveData;
	private ShopScreen economy;

	/**
	 * The case numbers match the skill types in performAttack. Every case first calls
	 * releaseResources and sets gameState to 25. Cases 0–2 and 16 only mark that a target is
	 * wanted. Cases 7 and 9 pick a hero row. The other cases attack at once.
	 */
	private void selectStage(int which_level) {
		switch (which_level) {
		case 0:
			releaseResources();
			gameState = 25;
			attackType = 1;
			enemyTargeted = true;
			break;
		case 1:
			releaseResources();
			gameState = 25;
			enemyTargeted = true;
			attackType = 2;
			break;
		case 2:
			releaseResources();
			gameState = 25;
			enemyTargeted = true;
			attackType = 1;
			break;
		case 3:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			// performAttack still reads the current tab and cursor, so it must run before
			// attackType is reset. chooseAttack then runs with attackType already at -1.
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 4:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 5:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 6:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 7:
			releaseResources();
			gameState = 25;
			cartoonFound = true;
			// Walks down from activeRow and wraps from 0 to 2 until it finds a row whose column 0
			// is nonzero. At least one such row must exist, or this loop does not end.
			while (heroStats[activeRow][0] == 0) {
				activeRow = activeRow - 1;
				if (activeRow < 0)
					activeRow = 2;
			}
			attackType = -1;
			break;
		case 8:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			// The boss-trigger cases set the flag after the attack and do not call chooseAttack.
			bossTriggered = 1;

			attackType = -1;
			break;
		case 9:
			releaseResources();
			gameState = 25;
			cartoonFound = true;
			while (heroStats[activeRow][0] == 0) {
				activeRow = activeRow - 1;
				if (activeRow < 0)
					activeRow = 2;
			}
			attackType = -1;
			break;
		case 10:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 11:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 12:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			bossTriggered = 1;

			attackType = -1;
			break;
		case 13:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 14:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 15:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			attackType = -1;
			chooseAttack();
			break;
		case 16:
			releaseResources();
			gameState = 25;
			enemyTargeted = true;
			attackType = 3;
			break;
		case 17:
			releaseResources();
			gameState = 25;
			messageTimer = 1;
			performAttack();
			bossTriggered = 1;

			attackType = -1;
			break;

		
		}
		if (enemyTargeted) {
			// pick the first enemy still standing as the default target
			bandCount = 0;
			// Checks index 0 first, then wraps to enemyCount-1 and walks down. At least one enemy
			// must have a nonzero alive value, or this loop does not end.
			while (enemies[bandCount].alive == 0) {
				bandCount = bandCount - 1;
				if (bandCount < 0)
					bandCount = enemyCount - 1;
			}
		}

	}

	/**
	 * The skill type comes from the list of the active tab. Types 0–6 charge hero row 0, types
	 * 7–12 row 1 and types 13–17 row 2. The charge is always subtracted from column 1 of that row.
	 * attackPhase defaults to 2; item skills replace it with 3 to 6.
	 */
	private void performAttack() {
		attackPhase = 2;
		int type = 0;
		switch (activeTab) {
		case 0:
			type = effectSlots[cursorIndex].target;
			break;
		case 1:
			type = effectEntities[cursorIndex].target;
			break;
		case 2:
			type = bulletEntities[cursorIndex].target;
			break;
		}
		switch (type) {
		case 0:
			// Single-target skills (types 0–2 and 16) move the sprite onto the band picked in
			// selectStage.
			cartoonSprites[0].x = bounds[(bandCount) + (bandCount)];
			cartoonSprites[0].y = bounds[(bandCount) + (bandCount) + 1];
			cartoonSprites[0].configure(-1, lookupIndex(11, 21));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 1:
			cartoonSprites[0].x = bounds[(bandCount) + (bandCount)];
			cartoonSprites[0].y = bounds[(bandCount) + (bandCount) + 1];
			cartoonSprites[0].configure(-1, lookupIndex(11, 22));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 2:
			cartoonSprites[0].x = bounds[(bandCount) + (bandCount)];
			cartoonSprites[0].y = bounds[(bandCount) + (bandCount) + 1];
			cartoonSprites[0].configure(-1, lookupIndex(11, 23));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 3:
			enemyHighlight = new CartoonSprite(0, 0);
			// If the cartoon fails to load, the error is only logged. The highlight sprite stays
			// assigned and the attack still goes ahead.
			try {
				enemyHighlight.loadCartoon(11, -1, 0);
				enemyHighlight.configure(1, lookupIndex(11, 41));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("zhongxingbanyue=").append(err).toString());

			}
			cartoonSprites[0].configure(-1, lookupIndex(11, 24));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			// Skills that get an enemy highlight set attackCount to 3.
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 4:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(11, -1, 0);
				enemyHighlight.configure(1, lookupIndex(11, 42));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("feixialuoyan=").append(err).toString());

			}
			cartoonSprites[0].configure(-1, lookupIndex(11, 25));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 5:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(11, -1, 0);
				enemyHighlight.configure(1, lookupIndex(11, 43));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("wuyingshenjian=").append(err).toString());

			}
			cartoonSprites[0].configure(-1, lookupIndex(11, 26));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 6:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(11, -1, 0);
				enemyHighlight.configure(1, lookupIndex(11, 44));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("yueshanzhenjian=").append(err).toString());

			}
			cartoonSprites[0].configure(-1, lookupIndex(11, 27));
			heroStats[0][1] = heroStats[0][1]
					- calculator.getCost((effectSlots[cursorIndex]).target, (effectSlots[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (effectSlots[cursorIndex]).hitPoints);
			break;
		case 7:
			itemTypeB = new CartoonSprite(0, 0);
			try {
				itemTypeB.loadCartoon(12, -1, 0);
				itemTypeB.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("qing=").append(err).toString());

			}
			// Item skills set itemTimer to 1 (types 7 and 9) or 3 (types 8, 12 and 17).
			itemTimer = 1;
			cartoonSprites[1].configure(-1, lookupIndex(12, 28));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((effectEntities[cursorIndex]).target, (effectEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackPhase = 3;
			computeAttackDamage(activeRow, 2, type, (effectEntities[cursorIndex]).hitPoints);
			break;
		case 8:
			itemTypeB = new CartoonSprite(0, 0);
			try {
				itemTypeB.loadCartoon(12, -1, 0);
				itemTypeB.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("ya=").append(err).toString());

			}
			itemTimer = 3;
			cartoonSprites[1].configure(-1, lookupIndex(12, 29));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((effectEntities[cursorIndex]).target, (effectEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackPhase = 4;
			computeAttackDamage(activeRow, 2, type, (effectEntities[cursorIndex]).hitPoints);
			break;
		case 9:
			itemTypeB = new CartoonSprite(0, 0);
			try {
				itemTypeB.loadCartoon(12, -1, 0);
				itemTypeB.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("yi=").append(err).toString());

			}
			itemTimer = 1;
			cartoonSprites[1].configure(-1, lookupIndex(12, 30));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((effectEntities[cursorIndex]).target, (effectEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackPhase = 3;
			computeAttackDamage(activeRow, 2, type, (effectEntities[cursorIndex]).hitPoints);
			break;
		case 10:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(12, -1, 0);
				enemyHighlight.configure(1, lookupIndex(12, 46));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("ningjing=").append(err).toString());

			}
			cartoonSprites[1].configure(-1, lookupIndex(12, 31));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((effectEntities[cursorIndex]).target, (effectEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (effectEntities[cursorIndex]).hitPoints);
			break;
		case 11:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(12, -1, 0);
				enemyHighlight.configure(1, lookupIndex(12, 47));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("tianlaiyin=").append(err).toString());

			}
			cartoonSprites[1].configure(-1, lookupIndex(12, 32));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((effectEntities[cursorIndex]).target, (effectEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (effectEntities[cursorIndex]).hitPoints);
			break;
		case 12:
			itemTypeB = new CartoonSprite(0, 0);
			try {
				itemTypeB.loadCartoon(12, -1, 0);
				itemTypeB.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("gaoshanliushuei=").append(err).toString());

			}
			itemTimer = 3;
			cartoonSprites[1].configure(-1, lookupIndex(12, 33));
			heroStats[1][1] = heroStats[1][1]
					- calculator.getCost((effectEntities[cursorIndex]).target, (effectEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackPhase = 5;
			computeAttackDamage(activeRow, 2, type, (effectEntities[cursorIndex]).hitPoints);
			break;
		case 13:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(13, -1, 0);
				enemyHighlight.configure(1, lookupIndex(13, 49));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("fengjuancanyun=").append(err).toString());

			}
			cartoonSprites[2].configure(-1, lookupIndex(13, 34));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((bulletEntities[cursorIndex]).target, (bulletEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (bulletEntities[cursorIndex]).hitPoints);
			break;
		case 14:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(13, -1, 0);
				enemyHighlight.configure(1, lookupIndex(13, 50));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("jiliuyongjin=").append(err).toString());

			}
			cartoonSprites[2].configure(-1, lookupIndex(13, 35));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((bulletEntities[cursorIndex]).target, (bulletEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (bulletEntities[cursorIndex]).hitPoints);
			break;
		case 15:
			enemyHighlight = new CartoonSprite(0, 0);
			try {
				enemyHighlight.loadCartoon(13, -1, 0);
				enemyHighlight.configure(1, lookupIndex(13, 51));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("taishanyading=").append(err).toString());

			}
			cartoonSprites[2].configure(-1, lookupIndex(13, 36));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((bulletEntities[cursorIndex]).target, (bulletEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackCount = 3;
			computeAttackDamage(activeRow, 2, type, (bulletEntities[cursorIndex]).hitPoints);
			break;
		case 16:
			cartoonSprites[2].x = bounds[(bandCount) + (bandCount)];
			cartoonSprites[2].y = bounds[(bandCount) + (bandCount) + 1];
			cartoonSprites[2].configure(-1, lookupIndex(13, 37));
			heroStats[2][1] -= calculator.getCost((bulletEntities[cursorIndex]).target,

					(bulletEntities[cursorIndex]).hitPoints);
			// For this type the damage is computed before the experience is added; every other
			// type does it the other way round.
			computeAttackDamage(activeRow, 2, type, (bulletEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			break;
		case 17:
			itemTypeB = new CartoonSprite(0, 0);
			try {
				itemTypeB.loadCartoon(12, -1, 0);
				itemTypeB.configure(1, lookupIndex(12, 48));
			} catch (Exception err) {

				System.out.println(new StringBuffer().append("qitunshanhe=").append(err).toString());

			}
			itemTimer = 3;
			cartoonSprites[2].configure(-1, lookupIndex(13, 38));
			heroStats[2][1] = heroStats[2][1]
					- calculator.getCost((bulletEntities[cursorIndex]).target, (bulletEntities[cursorIndex]).hitPoints);
			calculator.addExperience(cursorIndex, type);
			attackPhase = 6;
			computeAttackDamage(activeRow, 2, type, (bulletEntities[cursorIndex]).hitPoints);
			break;
		}
	}

	/**
	 * Totals the health of the first enemyCount enemies. The result is 0 when enemyCount is 0.
	 */
	private int sumHealth() {
		int absEnem = 0;
		for (int i = 0; i < enemyCount; i++) {
			absEnem += enemies[i].health;
		}
		return absEnem;
	}

	// adds 30 percent to the given value
	public static int addThirtyPercent(final int base) {
		int res = 0;
		// Integer division truncates toward zero. Examples: 10 gives 13, 7 gives 9, and -7 gives
		// -9.
		return (base + base * 3 / 10);
	}

	// experience from all enemies, scaled by alert level and level difference
	private int calcExp(final int level) {
		int remain = 0;
		int exp = 0;

		for (int i = 0; i < enemyCount; i++) {
			exp += enemies[i].exp;
		}

		switch (alertLevel) {
		case 1:
			remain = exp;
			break;
		case 2:
			remain = exp * 60 / 100;
			break;
		case 3:
			remain = exp * 40 / 100;
			break;
		}
		if (level > enemyLevel) {
			final int diff = level - enemyLevel;
			remain += 2 * (remain * diff) / 100;
		}
		return remain * 2;
	}

	/**
	 * The table is split into bands by enemyLevel. Up to 10 uses indexes 0–2, up to 20 uses 3–7,
	 * up to 30 uses 8–11, and higher levels use 12–14. The modulus and offset of each branch must
	 * stay inside its band.
	 */
	private int pickRandomEntry() {
		final int seed = 0;
		final int[] SPELL_TABLE = { 17, 23, 27, 18, 24, 25, 29, 31, 19, 22, 26, 30, 20, 21, 32 };
		int entry;
		if (enemyLevel <= 10) {
			entry = SPELL_TABLE[nextRandom() % 3];
		} else {
			if (enemyLevel <= 20) {
				entry = SPELL_TABLE[(nextRandom() % 5) + 3];
			} else {
				if (enemyLevel <= 30) {
					entry = SPELL_TABLE[(nextRandom() % 4) + 8];
				} else {
					entry = SPELL_TABLE[(nextRandom() % 3) + 12];
				}
			}
		}
		return entry;
	}

	/**
	 * Adds fixed growth to one hero row, then refills column 0 from column 10 and column 1 from
	 * column 11. A row needs at least 12 columns. Types other than 0–2 change nothing.
	 */
	public static void initLevelStats(final int type) {
		switch (type) {
		case 0:
			heroStats[0][4] += 9;
			heroStats[0][2] += 9;
			heroStats[0][3] += 9;
			heroStats[0][5] += 7;
			heroStats[0][10] += 80;
			heroStats[0][0] = heroStats[0][10];
			heroStats[0][11] += 35;
			heroStats[0][1] = heroStats[0][11];
			break;
		case 1:
			heroStats[1][4] += 7;
			heroStats[1][2] += 8;
			heroStats[1][3] += 7;
			heroStats[1][5] += 10;
			heroStats[1][10] += 50;
			heroStats[1][0] = heroStats[1][10];
			heroStats[1][11] += 30;
			heroStats[1][1] = heroStats[1][11];
			break;
		case 2:
			heroStats[2][4] += 10;
			heroStats[2][2] += 10;
			heroStats[2][3] += 6;
			heroStats[2][5] += 5;
			heroStats[2][10] += 100;
			heroStats[2][0] = heroStats[2][10];
			heroStats[2][11] += 25;
			heroStats[2][1] = heroStats[2][11];
			break;
		}

	}

	/**
	 * Only the listed levels produce a code: type 0 gives 1–6, type 1 gives 8–12 and type 2 gives
	 * 14–17. Codes 7 and 13 are never produced. The code goes into the first zero slot, so codes
	 * must be nonzero. When all three slots are full, the code is dropped. Nothing prevents the
	 * same code from being stored twice.
	 */
	public final void recordLevel(int type, int level) {
		System.out.println(new StringBuffer().append("level=").append(level).toString());

		final int level1_ = 1;
		final int level1_2 = 2;
		final int level1_4 = 3;

		final int level1_6 = 4;
		final int level1_10 = 5;
		final int level1_15 = 6;
		int cur_level = -1;
		switch (type) {

		case 0:
			switch (level) {
			case 2:
				cur_level = level1_;
				break;
			case 4:
				cur_level = level1_2;
				break;
			case 6:
				cur_level = level1_4;
				break;
			case 8:
				cur_level = level1_6;
				break;
			case 10:
				cur_level = level1_10;
				break;
			case 15:
				cur_level = level1_15;
				break;
			}
			if (cur_level == -1)
				return;
			for (int i = 0; i < 3; i++) {
				if (clearedLevels[i] == 0) {
					clearedLevels[i] = cur_level;
					break;
				}
			}
			break;
		case 1:
			switch (level) {
			case 6:
				cur_level = 8;
				break;
			case 8:
				cur_level = 9;
				break;
			case 10:
				cur_level = 10;
				break;
			case 12:
				cur_level = 11;
				break;

			case 15:
				cur_level = 12;
				break;
			}
			if (cur_level == -1)
				return;
			for (int i = 0; i < 3; i++) {
				if (clearedLevels[i] == 0) {
					clearedLevels[i] = cur_level;
					break;
				}
			}
			break;
		case 2:
			switch (level) {
			case 12:
				cur_level = 14;
				break;

			case 13:
				cur_level = 15;
				break;

			case 14:
				cur_level = 16;
				break;
			case 15:

				cur_level = 17;
				break;

			}
			if (cur_level == -1)
				return;
			for (int i = 0; i < 3; i++) {
				if (clearedLevels[i] == 0) {
					clearedLevels[i] = cur_level;
					break;
				}
			}
			break;
		}
	}

	// draws a framed panel centred vertically, built from 16x16 tiles of the hint image
	private void drawPanelBorder(Graphics g, int i) {
		g.setClip(0, screenHeight / 2 - ((i * lineHeight + 6) / 2), 16, 16);

		g.drawImage(hintImage, 0, screenHeight / 2 - ((i * lineHeight + 6) / 2), 20);
		// (screenWidth-32)/16+1 tiles cover the width. With a width of 176 that is 10 tiles, and
		// the last one overlaps the right corner. The corner is drawn afterwards, so it covers
		// that overlap.
		for (int j = 0; j < (screenWidth - 32) / 16 + 1; j++) {

			g.setClip(16 + (j << 4), screenHeight / 2 - ((i * lineHeight + 6) / 2), 16, 16);
			g.drawImage(hintImage, 16 + (j << 4) - 64, screenHeight / 2 - ((i * lineHeight + 6) / 2), 20);
		}

		g.setClip(screenWidth - 16, screenHeight / 2 - ((i * lineHeight + 6) / 2), 16, 16);
		g.drawImage(hintImage, -16 + screenWidth - 16, screenHeight / 2 - ((i * lineHeight + 6) / 2), 20);

		// Middle rows are height/16-1. Example: i=3 and lineHeight=20 give a height of 66, so 3
		// middle rows, and the bottom row lands 64 pixels below the top.
		for (int j = 0; j < (i * lineHeight + 6) / 16 - 1; j++) {
			for (int k = 0; k < (screenWidth - 32) / 16 + 1; k++) {

				g.setClip(16 + (k << 4), screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (j << 4), 16, 16);
				g.drawImage(hintImage, -112 + (k << 4), screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (j << 4), 20);
			}

		}
		// The side edges are drawn after the fill so that they cover the fill tiles they overlap.
		for (int j = 0; j < (i * lineHeight + 6) / 16 - 1; j++) {

			g.setClip(0, screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (j << 4), 16, 16);
			g.drawImage(hintImage, -96, screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (j << 4), 20);

			g.setClip(screenWidth - 16, screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (j << 4), 16, 16);
			g.drawImage(hintImage, screenWidth - 16 - 112, screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (j << 4), 20);

		}

		g.setClip(0, screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (((i * lineHeight + 6) / 16 - 1) << 4), 16,
				16);
		g.drawImage(hintImage, -32, screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (((i * lineHeight + 6) / 16 - 1) << 4), 20);

		for (int j = 0; j < (screenWidth - 32) / 16 + 1; j++) {
			g.setClip(16 + (j << 4),
					screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (((i * lineHeight + 6) / 16 - 1) << 4), 16, 16);
			g.drawImage(hintImage, +16 + (j << 4) - 80,
					screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (((i * lineHeight + 6) / 16 - 1) << 4), 20);
		}
		g.setClip(screenWidth - 16,
				screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (((i * lineHeight + 6) / 16 - 1) << 4), 16, 16);
		g.drawImage(hintImage, +16 + screenWidth - 16 - 64,
				screenHeight / 2 - ((i * lineHeight + 6) / 2) + 16 + (((i * lineHeight + 6) / 16 - 1) << 4), 20);

		// Restores the full clip so later drawing is not cut to the last tile.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Cuts nine 16x16 icons from one row of the sheet, so the sheet must be at least 144 pixels
	 * wide and 16 tall.
	 */
	private void loadIconImages() {
		tileImages = new Image[9];
		Image allImg = null;

		try {
			allImg = ResourceLoader.loadImage("/png/xitong2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < 9; i++) {
			tileImages[i] = Image.createImage(allImg, i << 4, 0, 16, 16, 0);
		}

	}

	/**
	 * A battleRound of 0 drops the icon tiles, so loadIconImages must run again before they are
	 * used. Values other than 0 and 1 leave gameState unchanged.
	 */
	private void handleMenuReturn() {
		if (battleRound == 0) {

			tileImages = null;

			gameState = 3;
		} else if (battleRound == 1) {

			gameState = 5;

		}
	}

	private void loadHelpImage() {
		try {
			helpImage = ResourceLoader.loadImage("/png/help.png");
		} catch (Exception e) {
			System.out.println("help");

		}
	}

	/**
	 * Acts only when allMeReady is set and the current target has type 15. Rolls of 0 and 1 give
	 * damageRoll 1, and only a roll of 2 gives 2. allMeReady is cleared only on a roll of 2, so a
	 * miss leaves it set for a later call.
	 */
	private void triggerAllMeDamage() {

		if (allMeReady) {
			if (enemies[bandCount].type == 15) {
				final int dice = 0;

				final int rollDice = nextRandom() % 3;

				if (rollDice < 2) {
					damageRoll = 1;
				} else {
					damageRoll = 2;
				}

				if (damageRoll == 2) {
					itemTypeD = new CartoonSprite(0, 0);
					try {
						itemTypeD.loadCartoon(15, -1, 0);
						itemTypeD.configure(1, lookupIndex(15, 54));
					} catch (Exception err) {

						System.out.println(new StringBuffer().append("all_me_damage=").append(err).toString());

					}
					chooseSkill();
					messageTimer = 1;
					bossTriggered = 1;
					allMeReady = false;

				}
			}

		}

	}

	/**
	 * Both record stores are closed before the MIDlet is destroyed. Everything runs in one try, so
	 * an exception at any step skips the steps after it.
	 */
	final void shutdown() {
		try {

			saveData.store.closeRecordStore();
			economy.store.store.closeRecordStore();
			midlet.destroyApp(false);

		} catch (Exception err) {

			err.printStackTrace();
		}
	}

}
