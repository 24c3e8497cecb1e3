/*
 * Static helpers over the private SharedPreferences file "SeparationUtil", which holds
 * per-transfer values such as block positions and block lengths, plus the rule that picks a block
 * size from a file size. Every write commits synchronously before returning.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class TransferPrefs {
	    public static String sortTypeKey = "sortType";

		public static int defaultBlockSize=10;
		
		//根据文件大小计算分块大小
		public static long computeBlockSize(long size){
			// Under 1 MiB the whole file is one block; from 1 MiB up to 100 MiB blocks are 1 MiB;
			// above that size/50 is rounded up, giving about 50 blocks, e.g. 209,715,200 bytes
			// gives 4,194,304-byte blocks.
			long bs=size;
			
			if(size>=1024*1024){
				if(size>1024*1024*100){
					bs=(int)Math.ceil(size/50.0);
				}else{
					bs=1024*1024;
				}	
			}
			
			return bs;
		}
		
		/**
		 * 移除一个shared preference
		 * @param key
		 *            key值
		 */
		public static void removePref(Context cx, String key) {
			// commit writes to disk before returning, so a removal is persisted when the call
			// ends.
			SharedPreferences settings = cx.getSharedPreferences("SeparationUtil", cx.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.remove(key);
			editor.commit();
		}
	
		/**
		 * 写入int值
		 * @param key
		 *            key值
		 * @param value
		 *            值
		 */
		public static void putIntPref(Context cx, String key, int value) {
			// Used for per-block positions under keys formed as sourceId followed by block index.
			SharedPreferences settings = cx.getSharedPreferences("SeparationUtil", cx.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	
		/**
		 * 写入long值
		 * @param key
		 *            key值
		 * @param value
		 *            值
		 */
		public static void putLongPref(Context cx, String key, long value) {
			SharedPreferences settings = cx.getSharedPreferences("SeparationUtil", cx.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putLong(key, value);
			editor.commit();
		}
		
		/**
		 * 获取int值
		 * @param key
		 *            key值
		 * @param defaultValue
		 *            默认值
		 */
		public static int getIntPref(Context cx, String key, int defaultValue) {
			// Returns defaultValue when the key has never been written, which callers use as
			// position 0.
			SharedPreferences settings = cx.getSharedPreferences("SeparationUtil", cx.MODE_PRIVATE);
			return settings.getInt(key, defaultValue);
		}
	
		/**
		 * 获取long值
		 * @param key
		 *            key值
		 * @param defaultValue
		 *            默认值
		 */
		public static long getLongPref(Context cx, String key, long defaultValue) {
			SharedPreferences settings = cx.getSharedPreferences("SeparationUtil", cx.MODE_PRIVATE);
			return settings.getLong(key, defaultValue);
		}

}
