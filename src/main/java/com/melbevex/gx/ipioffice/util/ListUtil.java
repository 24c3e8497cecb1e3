/*
 * Static helpers for id strings and string arrays: parsing prefixed ids into sorted numbers,
 * sorting, de-duplicating and re-joining comma-separated values. Every method works only on its
 * argument and keeps no state.
 */
package com.melbevex.gx.ipioffice.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class ListUtil {

	/**
	 * 把类似"permit_11233,forbid_4456"的字符串转换为数字并升序排序,最后取前9条
	 * @param ids
	 * @return 排序后的前9个数字
	 */
	public static List<Long> parseLatestIds(String ids) {
		List<Long> list = new ArrayList<Long>();
		List<Long> longIds = new ArrayList<Long>();
		// Each item is split at "_" and its second piece is parsed, so "permit_11233,forbid_4456"
		// gives [11233, 4456]. An item without "_" throws ArrayIndexOutOfBoundsException, and a
		// non-numeric piece throws NumberFormatException.
		if(ids.contains(",")) {
			String[] datas = ids.split(",");
			for(int i=0;i<datas.length;i++) {
				longIds.add(Long.parseLong(datas[i].split("_")[1]));
			}
		} else {
			longIds.add(Long.parseLong(ids.split("_")[1]));
		}
		//升序
		Collections.sort(longIds, new Comparator<Long>(){
			@Override
			public int compare(Long lhs, Long rhs) {
				return lhs.compareTo(rhs);
			}
		});
		// Only the first nine values after sorting are kept, which are the smallest.
		for(int i=0;i<longIds.size();i++) {
			if(i<9) {
				list.add(longIds.get(i));
			} else {
				break;
			}
		}
		return list;
	}
	
	/**
	 * 字符串排序
	 * @param s
	 * @return 排序后的数组,s为null时为null
	 */
    public static String[] sortStrings(String[] s){
		String[] result = null;
		if(s!=null){
			// Arrays.asList is backed by s, so the sort also reorders the caller's array in place;
			// result is a separate copy.
			List<String> objsList = Arrays.asList(s);
			Collections.sort(objsList);
			result = new String[objsList.size()];
			objsList.toArray(result);
		}
		return result;
	}
    
    /** The ids without repeats, each where it first stands. */
    public static String[] removeDuplicates(String[] ids) {
        return new LinkedHashSet<String>(Arrays.asList(ids)).toArray(new String[0]);
    }

    /**
     * 字符串,按升序排序,并连接起来
     * @param s 逗号分隔的字符串
     * @return 排序后以逗号连接的结果,s为null时为null
     */
    public static StringBuffer sortAndJoin(String s) {
    	StringBuffer sb = null;
		if(s!=null){
			// For example, "b,a,c" gives "a,b,c". An empty s splits to one empty item, and the
			// result is "".
			String[] objs = s.split(",");
			List<String> objsList = Arrays.asList(objs);
			Collections.sort(objsList);
			sb = new StringBuffer();
			for(String str:objsList){
				sb.append(str).append(",");
			}
			// Drops the comma appended after the last item.
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
			}
		}
		return sb;
	}
}
