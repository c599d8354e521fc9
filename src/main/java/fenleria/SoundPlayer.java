/*
 * Plays looping MIDI music through the Mobile Media API, choosing a track from a two-entry path
 * table. The constructor creates, but never starts, a player for the first track. play swaps any
 * player that is not started for a new one on the requested track and starts it looping, but only
 * while the canvas's soundOption is 0. Media and IO errors are printed and swallowed, so player
 * can stay null.
 */
package fenleria;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * @title    音乐播放器类
 * ************************************************************************** 
 */
final class SoundPlayer {
	private Player player;//播放器
	/**
	 * play accepts index 0 or 1 only; any other value throws ArrayIndexOutOfBoundsException, which
	 * play does not catch.
	 */
	private String[] soundPaths = {//音乐文件路径
		"/sounds/ZMD.mid",
		"/sounds/ZD.mid",
	};
	private InputStream stream;//输入流
	private GameCanvas game;//游戏画布对象

	/**
	 * @title      (有参construct)
	 * @function   (用第一个音乐文件创建Player实例。)
	 * @param gameCanvas GameCanvas实例
	 * ************************************************************************** 
	 */
	public SoundPlayer(GameCanvas gameCanvas) {
	    game = gameCanvas;
	    try {
	    	stream = getClass().getResourceAsStream(soundPaths[0]);
	    	player = Manager.createPlayer(stream, "audio/midi");
	    } catch (MediaException ex) {
	        System.out.println("trying to play " + ex);
	    } catch (IOException ex) {
	        System.out.println("trying to play " + ex);
	    }
	}

	/**
	 * @title      (无参无返回值stop())
	 * @function   (停止播放器。)
	 * @return 无
	 * ************************************************************************** 
	 */
	public final void stop() {
	    try {
	        if (player != null) {
	            // A stopped player is no longer STARTED, so the next play call replaces it.
	            player.stop();
	        }
	    } catch (MediaException ex) {
	    }
	}
	
	/**
	 * @title      (有参无返回值play())
	 * @function   (在播放器未处于播放状态(400)时，关闭旧播放器并循环播放指定音乐。)
	 * @param index 音乐文件索引
	 * ************************************************************************** 
	 */
	public final void play(int index) {
	    try {
	        // A STARTED player is never replaced, even when index names
	        // another track; nothing happens unless game.soundOption is 0.
	        if (game.soundOption == 0 && (player == null || player.getState() != Player.STARTED)) {
	        	stream = null;
		        if (player != null) {
		            // Closing releases the old player's resources before a new one is created.
		            player.close();
		        }
		        player = null;
		        
			    stream = getClass().getResourceAsStream(soundPaths[index]);
			    player = Manager.createPlayer(stream, "audio/midi");
			    player.realize();
		        player.prefetch();
		        // A loop count of -1 makes the track repeat indefinitely.
		        player.setLoopCount(-1);
		        player.start();
		    } 
	    } catch (MediaException ex) {
	        System.out.println("trying to play " + ex);
	    } catch (IOException ex) {
	        System.out.println("trying to play " + ex);
	    }
	}

}
