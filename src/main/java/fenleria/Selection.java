/*
 * Holds a chosen item index, starting at -1 so it matches no array element, and a count starting
 * at 0.
 */
package fenleria;

/**
 * @title    选择器类
 * ************************************************************************** 
 */
public final class Selection {
		int itemId; //索引
	    int count;

	    /**
	     * @title      (无参construct())
	     * @function   (创建选择器，索引默认为-1)
	     * ************************************************************************** 
	     */
	    Selection() {
	        itemId = -1;
	        count = 0;
	    }
}
