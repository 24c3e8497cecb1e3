/*
 * Copies a String array into a new ArrayList in the same order, returning null rather than an
 * empty list when the array is null or has no elements; null elements are copied as they are.
 */
package com.melbevex.gx.ipioffice.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {
    /**
     * @Title: toList
     * @Description: 将数组转化成一个List，数组为null或为空时返回null
     */
    public static List<String> toList(String[] array) {
    	List<String> list = null;
        if (array != null && array.length != 0) {
        	list = new ArrayList<String>();
            for (String element : array) {
                list.add(element);
            }
        }
        return list;
    }
}
