/*
 * Wraps one loaded cartoon animation and its player, and keeps the screen position where the
 * sprite sits. loadCartoon must run first, because paint, updateFrame and configure all call
 * methods on the player it creates. paint draws the current frame and then steps forward.
 * updateFrame first moves the sprite to a slot position that it reads from GameCanvas's shared
 * static arrays, chosen by the animation ID, then forces frame 1 and steps once. updateFrame also
 * writes GameCanvas.hitTimer, so the sprite shares that state with the canvas.
 */
package fenleria;

import javax.microedition.lcdui.Graphics;

import unnamed.ActorPlayer;
import unnamed.AnimationData;
import unnamed.AnimationLoader;
import unnamed.AnimationPlayer;

public final class CartoonSprite {

	/**
	 * Set by loadCartoon and handed to the player; this class does not read it again.
	 */
	private AnimationData animation; //动画对象数据
	private AnimationPlayer player; //动画播放器

	int x = 0; //默认的起始X坐标
	int y = 0; //默认的起始Y坐标
	private byte flag = 0;
	/**
	 * Chooses the branch taken in updateFrame; loadCartoon sets it first so later updates match
	 * the loaded file.
	 */
	private int animationId; //动画编号

	/** 游戏动画精灵类构造实例 */
	CartoonSprite(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 加载"/cartoon/"+id+".anu"动画数据，创建播放器并设置帧参数
	 * 
	 * @param id 动画编号
	 * @param loopFrame 单次循环帧
	 * @param sequenceId 动画序列
	 */
	public final void loadCartoon(int id, int loopFrame, int sequenceId) {
		animationId = id;
		// For id 3 the path is /cartoon/3.anu; the shared ImageHelper instance is passed along
		// with it.
		animation = AnimationLoader.load("/cartoon/" + id + ".anu", false,
				ImageHelper.getInstance());
		// The player receives this sprite as well as the data, and replaces any player from an
		// earlier load.
		player = new ActorPlayer(animation, this);
		// Must come after the player is created, because configure calls methods on player.
		configure(loopFrame, sequenceId);
	}

	/**
	 * 绘制精灵动画并推进一帧
	 * 
	 * @param g 图形对象
	 */
	public final void paint(Graphics g) {
		player.paint(g);
		// The colour is set only after the player has drawn, so it affects only what is drawn on g
		// afterwards, not this frame.
		g.setColor(14540253);
		// Because the player advances after painting, each call shows the frame reached by the
		// previous call.
		player.advance();
	}

	/**
	 * 按动画编号更新坐标和动画序列，并推进一帧
	 */
	public final void updateFrame() {
		// IDs 1-10 and 15 move to the pair at enemySlotXY[2 * activeEnemy] and the next index; 11-13 take
		// consecutive pairs from heroSlotXY; 14 and other IDs keep position and sequence. Each
		// listed branch resets the loop frame to 0.
		switch (animationId) {
		case 1:
			// With activeEnemy 2 the sprite moves to enemySlotXY[4] and enemySlotXY[5].
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(1, 1));
			break;
		case 2:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(2, 1));
			break;
		case 3:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(3, 1));
			break;
		case 4:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(4, 1));
			break;
		case 5:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(5, 1));
			break;
		case 6:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
		    y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(6, 1));
			break;
		case 7:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(7, 1));
			break;

		case 8:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(8, 1));
			break;

		case 9:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
		    y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(9, 1));
			break;

		case 10:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(10, 1));
			break;
		case 11:
			x = GameCanvas.heroSlotXY[0];
			y = GameCanvas.heroSlotXY[1];
			configure(0, GameCanvas.lookupIndex(11, 1));
			break;
		case 12:
			x = GameCanvas.heroSlotXY[2];
			y = GameCanvas.heroSlotXY[3];
			configure(0, GameCanvas.lookupIndex(12, 1));
			break;
		case 13:
			x = GameCanvas.heroSlotXY[4];
			y = GameCanvas.heroSlotXY[5];
			configure(0, GameCanvas.lookupIndex(13, 1));
			break;
		case 15:
			x = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy];
			y = GameCanvas.enemySlotXY[GameCanvas.activeEnemy + GameCanvas.activeEnemy + 1];
			configure(0, GameCanvas.lookupIndex(15, 1));
			break;
		default:

			break;
		}
		
		// Every update moves hitTimer from 1 to 2, whatever the animation ID.
		if (GameCanvas.hitTimer == 1) {
			GameCanvas.hitTimer = 2;
		}
		// Frame 1 is forced after any configure call in the switch, then advanced once, whichever
		// branch ran.
		player.setFrame(1);
		player.advance();
	}

	/**
	 * @return: X坐标
	 */
	public final int getX() {
		return x;
	}

	/**
	 * @return: Y坐标
	 */
	public final int getY() {
		return y;
	}

	/** 设置播放器的动画序列与单次循环帧
     * @param loopFrame 单次循环帧
     * @param sequenceId 动画序列
     * @return 无
     */
	public final void configure(int loopFrame, int sequenceId) {
		// The sequence is set before the loop frame; updateFrame passes 0 as the loop frame every
		// time.
		player.setSequence(sequenceId);
		player.setLoopFrame (loopFrame);
	}
}
