/*
 * Loads three logo images when constructed and keeps only the last one in logoImage; any load
 * failure prints a message and leaves logoImage null.
 */
package fenleria;

import javax.microedition.lcdui.Image;

/**
 * @title    LogoScreen类
 * ************************************************************************** 
 */
public final class LogoScreen {
	Image logoImage; //logo图片
	int frameCount;

	LogoScreen(GameCanvas canvas) {
		try {
			Image.createImage("/logo/logo0.png");
			Image.createImage("/logo/logo1.png");
			logoImage = Image.createImage("/logo/logo3.png");
		} catch (Exception ex) {
			System.out.println("load logo image");
		}
	}

}
