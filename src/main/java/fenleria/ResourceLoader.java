package fenleria;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * @title    资源加载器类
 * ************************************************************************** 
 */
final class ResourceLoader {
    static ResourceLoader instance = new ResourceLoader();

    /**
     * @title      (有参有返回值loadImage())
     * @function   (加载图片，出错时返回null)
     * @param path 图片文件名路径
     * @return 加载好的图片
     * ************************************************************************** 
     */
    public final Image loadImage(String path) {
        try {
            return readImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @title      (有参有返回值loadText())
     * @function   (将文件名末尾三个字符换成png后按文本读取)
     * @param fileName 文件名路径
     * @return 返回字符串
     * ************************************************************************** 
     */
    public final String loadText(String fileName) {
        try {
        	// Replaces the last three characters with "png", so "map.txt" becomes "map.png". A
        	// null name or one shorter than three characters throws, and null is returned.
        	fileName = fileName.substring(0, fileName.length() - 3);
        	fileName += "png";
            return readText(fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * @title      (有参有返回值readImage())
     * @function   (加载图片)
     * @param fileName 图片文件名路径
     * @return 加载好的图片
     * ************************************************************************** 
     */
    private Image readImage(String fileName) {
    	byte[] bytes = null;
        try {
            bytes = loadByte(fileName);
        } catch (Exception ex) {
            System.out.println("ResourceLoader's load_Image() Exception! " + ex);
        }
        // A missing or empty resource leaves bytes null; the exception raised here reaches
        // loadImage, which returns null.
        return Image.createImage(bytes, 0, bytes.length);
    }
    
    /**
     * @title      (有参有返回值readText())
     * @function   (以UTF-8读取文本)
     * @param fileName 文本文件名路径
     * @return String str 返回字符串
     * ************************************************************************** 
     */
    private String readText(String fileName) {
    	byte[] bytes = loadByte(fileName);
        String str;
        try {
        	// bytes.length is inside the try, so a missing resource yields null here instead of an
        	// exception.
        	str = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception ex) {
            System.out.println("ResourceLoader's load_Str() Exception! " + ex);
            str = null;
        }
        return str;
    }
    
    /**
     * @title      (有参有返回值loadByte())
     * @function   (装载二进制文件并进行解码)
     * @param fileName 二进制文件路径
     * @return 返回字节数组
     * ************************************************************************** 
     */
    private byte[] loadByte(String fileName) {
        int len = 0;
        byte[] bytes = null;
        try {
            InputStream inputStream = getClass().getResourceAsStream(fileName);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
          
            // Some resource streams report 0 here; the fallback counts bytes by reading to the
            // end, then closes the used-up stream and reopens it.
            len = dataInputStream.available();//返回对应输入流中可读的字节数
            if (len == 0) {
            	//逐字节统计长度，然后重新打开输入流
            	while (dataInputStream.read() != -1) {
            		len++;
            	}
            	System.out.println("len = " + len);
            	dataInputStream.close();
                inputStream = getClass().getResourceAsStream(fileName);
                dataInputStream = new DataInputStream(inputStream);
            }
            
            // An empty resource leaves len at 0, so null is returned.
            if (len > 0) {
                bytes = new byte[len];
                dataInputStream.readFully(bytes);
                bytes = transformBytes(bytes);//调用解码函数
            }
            dataInputStream.close();
        } catch (Exception ex) {
            System.out.println("ResourceLoader's read_Bin() Exception! " + ex);
        }
        return bytes;
    }
    
    /**
     * @title      (有参有返回值transformBytes())
     * @function   (交换每个字节的第0~2位与第3~5位，最高两位不变)
     * @param bytes 待解码的字节数组
     * @return bytes 解码后的字节数组
     * ************************************************************************** 
     */
    private static byte[] transformBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Bits 7-6 stay, bits 2-0 swap with bits 5-3: 0x0A (00 001 010) becomes 0x11 (00 010
            // 001). The mask 7 drops sign bits that >> copies in for negative bytes. Applying it
            // twice restores the input.
            bytes[i] = (byte) ((bytes[i] & 0xc0) | ((bytes[i] >> 3) & 7) | ((bytes[i] & 7) << 3));
        }
        return bytes;
    }
}
