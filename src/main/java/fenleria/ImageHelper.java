/*
 * Provides a lazily created shared instance and a static image loader that forwards to
 * ResourceLoader's shared instance.
 */
package fenleria;

import javax.microedition.lcdui.Image;

/**
 * @title    图片辅助类
 * ************************************************************************** 
 */
public final class ImageHelper {
	private static ImageHelper instance;//图片加载器实例
	
    ImageHelper() {
    }

    /**
     * @title      (无参有返回值getInstance())
     * @function   (在不存在图片加载器时创建实例。)
     * @return: instance 图片加载器实例
     * ************************************************************************** 
     */
    public static ImageHelper getInstance() {
        // The instance is created on the first call only; every later call returns that same
        // object.
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    /**
     * @title      (有参有返回值loadImage())
     * @function   (调用ResourceLoader的loadImage函数加载图片资源。)
     * @param: fileName 图片文件名路径
     * @return: 加载的图片，出错时为null
     * ************************************************************************** 
     */
    public static Image loadImage(String fileName) {
        try {
            return ResourceLoader.instance.loadImage(fileName);
        } catch (Exception ex) {
        	System.out.println("Error loading Image " + fileName);
        }
        // Reached only after an exception. ResourceLoader.loadImage also returns null on its own
        // errors, so callers must check for null either way.
        return null;
    }

}
