package fenleria;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * @title    MIDlet类
 * ************************************************************************** 
 */
public class MapMidlet extends MIDlet {
	private Display display;//游戏显示对象
	private GameCanvas gameCanvas;//游戏画布对象
	
	/**
	 * @title      (无参construct)
	 * @function   (获取与当前MIDlet绑定的显示对象，并创建GameCanvas实例。)
	 * ************************************************************************** 
	 */
	public MapMidlet() {
	    // Display.getDisplay may be called from the constructor; the display is kept for startApp
	    // and destroyApp.
	    display = Display.getDisplay(this);
	    gameCanvas = new GameCanvas(this);
	}

	/**
	 * @title      (有参无返回值destroyApp())
	 * @function   (将显示对象设定为null，并调用程序的notifyDestroyed方法。)
	 * @param: boolean unconditional
	 * @return: 无
	 * ************************************************************************** 
	 */
	protected void destroyApp(boolean unconditional) {
	    display.setCurrent(null);
	    notifyDestroyed();
	}

	/**
	 * @title      (无参无返回值pauseApp())
	 * @function   (空)
	 * @param: 无
	 * @return: 无
	 * ************************************************************************** 
	 */
	protected void pauseApp() {
	}

	/**
	 * @title      (无参无返回值startApp())
	 * @function   (将显示对象设定为游戏画布。)
	 * @param: 无
	 * @return: 无
	 * ************************************************************************** 
	 */
	protected void startApp() {
	    // Runs on first start and again on every resume after pauseApp, so the canvas is made
	    // current each time.
	    display.setCurrent(gameCanvas);
	}

	/**
	 * @title      (无参无返回值openUrl())
	 * @function   (调用platformRequest打开链接，成功后调用游戏画布的shutdown方法。)
	 * @param: 无
	 * @return: 无
	 * ************************************************************************** 
	 */
	public final void openUrl() {
	    // If platformRequest throws, the method returns and the game keeps running; the canvas is
	    // shut down only after the request is accepted.
	    try {
	        platformRequest(ShopScreen.serverUrl);
	    } catch (Exception ex) {
	    	System.out.println("url error! " + ex);
	        return;
	    }
	    gameCanvas.shutdown();
	}
}
