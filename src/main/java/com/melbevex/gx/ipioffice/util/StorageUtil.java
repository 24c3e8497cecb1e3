/*
 * Resolves the app's storage directories and free space. Everything is rooted at an "ipi" folder
 * on external storage when it is mounted, and under the app's internal files directory otherwise.
 * The result can therefore differ between calls if storage is mounted or removed. The folder
 * getters only append a name to getBasePath.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
	/**
	 * @return 应用程序当前用的基础路径
	 */
	public static String getBasePath(Context context){
		String basePath = null;
		if (isExternalStorageMounted()) {
			// The base path ends with a separator, so the getters append bare names, such as
			// root/ipi/received.
			basePath = getExternalStoragePath() + File.separator + "ipi" + File.separator;
		} else {
			basePath = context.getFilesDir().getPath() + File.separator + "ipi" + File.separator;
		}
		return basePath;
	}

	// 检测sd卡是否可用
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * @return 获取SD卡根路径
	 */
	public static String getExternalStoragePath() {
		if (isExternalStorageMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Returns null when external storage is not mounted.
		return null;
	}
	
    /**
     * 接收的即时消息文件存储路径
     */
    public static String getReceivedPath(Context context){
        return getBasePath(context) + "received";
    }
    
    /**
     * 云文件存储路径
     */
    public static String getYunfilePath(Context context){
        return getBasePath(context) + "yunfile";
    }
    
    /**
     * 视频存储路径
     */
    public static String getVideoPath(Context context) {
    	return getBasePath(context) + "video";
    }
	
    /**
	 * 获取可用内存/存储空间的大小
	 * @return 可用内存/存储空间的大小
	 */
	public static long getAvailableStorageSize(Context context) {
		long availableBlocks;
		StatFs sf;
		if (isExternalStorageMounted()) {
			sf = new StatFs(getExternalStoragePath());
		} else {
			sf = new StatFs(context.getFilesDir().getPath());
		}
		// 获取可用的存储space的大小
		availableBlocks = sf.getAvailableBlocks();
		// 减去4个保留块
		long availableSpace = (availableBlocks - 4) * sf.getBlockSize();
		return availableSpace;
	}
}
