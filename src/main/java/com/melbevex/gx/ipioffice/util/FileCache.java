/*
 * Builds and deletes cache directories. Every path is rooted under ipi/cache on external storage
 * when that storage root exists, otherwise under the app's internal files directory. Per-user
 * paths are keyed by the static MainApplication.mobile value. getCachePath, createCacheDirs and
 * deleteCacheDir build the same mobile/category prefix, so they address one tree.
 * deleteRecursively, writeBytes and readBytes work on any given path. Apart from the lazily
 * created singleton, the class keeps no state.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.os.Environment;

import com.melbevex.gx.ipioffice.base.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存
 */
public class FileCache {
    public static FileCache instance;

    private FileCache() {
        super();
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the public instance
     * field is null until this has run.
     */
    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }


    public String getWebCachePath(Context context) {
        File cacheDir = null;
        // The root is chosen again on each call, so the same call can return a different root if
        // the external directory's existence changes.
        if (Environment.getExternalStorageDirectory().exists()) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "ipi/cache/webCache");
        } else {
            cacheDir = new File(context.getFilesDir(), "webCache");
        }
        // The mkdirs result is ignored, so the path is returned even when creation fails.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getPath();
    }

    /**
     * 获取客户端、用户、功能 文件缓存目录
     *
     * @param context
     * @param categoryName
     * @return
     */
    public String getCachePath(Context context, String categoryName, String type) {
        // A null mobile is concatenated as the text null. Example: mobile u1, category chat, type
        // picture gives ipi/cache/u1/chat/picture under external storage.
        String mobile = MainApplication.mobile;
        File cacheDir = null;
        if (Environment.getExternalStorageDirectory().exists()) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "ipi/cache/" + mobile + "/" + categoryName + "/" + type);
        } else {
            cacheDir = new File(context.getFilesDir(), mobile + "/" + categoryName + "/" + type);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getPath();
    }


    /**
     * 创建 语音、图片目录缓存目录
     *
     * @param context
     * @param categoryName
     */
    public void createCacheDirs(Context context, String categoryName) {
        String mobile = MainApplication.mobile;
        File file_sound = null;
        File file_picture = null;
        if (Environment.getExternalStorageDirectory().exists()) {
            file_sound = new File(Environment.getExternalStorageDirectory(), "ipi/cache/" + mobile + "/" + categoryName + "/sound");
            file_picture = new File(Environment.getExternalStorageDirectory(), "ipi/cache/" + mobile + "/" + categoryName + "/picture");
        } else {
            file_sound = new File(context.getFilesDir(), mobile + "/" + categoryName + "/sound");
            file_picture = new File(context.getFilesDir(), mobile + "/" + categoryName + "/picture");
        }
        // sound is created first with mkdirs, which also makes the mobile/category parents.
        // picture uses mkdir, which creates only the last level, so it depends on that parent
        // already existing.
        if (!file_sound.exists()) {
            file_sound.mkdirs();
        }
        if (!file_picture.exists()) {
            file_picture.mkdir();
        }
    }

    /**
     * 递归删除所有文件夹下面的文件
     *
     * @param dir
     */
    public void deleteRecursively(File dir) {
        // A path that does not exist matches neither branch, and nothing happens. Directories are
        // emptied depth-first before their own delete, since File.delete removes only empty
        // directories. A null listFiles result goes straight to the delete attempt, and delete
        // results are ignored.
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                dir.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            dir.delete();
        }
    }


    /**
     * 把二进制流写到 outFile中
     *
     * @param bytes
     * @param outFilePath
     */
    public void writeBytes(byte[] bytes, String outFilePath) {
        FileOutputStream fos = null;
        try {
            // Creates or overwrites the file at outFilePath. A missing parent directory or a write
            // error is swallowed, so the caller gets no sign of failure. The finally block closes
            // the stream whenever it was opened.
            fos = new FileOutputStream(outFilePath);
            fos.write(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 根据文件路径 获取二进制字节数组
     *
     * @param inFilePathPath
     */
    public byte[] readBytes(String inFilePathPath) {
        FileInputStream fis = null;
        byte[] bytes = null;
        try {
            fis = new FileInputStream(inFilePathPath);
            // Returns null when the file cannot be opened. The buffer is sized from available()
            // and filled by one read call whose count is not checked.
            bytes = new byte[fis.available()];
            fis.read(bytes);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }

    /**
     * 根据客户端功能名称删除缓存目录
     *
     * @param context
     * @param categoryName
     */
    public void deleteCacheDir(Context context, String categoryName) {
        // Uses the getCachePath prefix without the type level, so it removes every type directory
        // of that category for the current mobile.
        String mobile = MainApplication.mobile;
        File file = null;
        if (Environment.getExternalStorageDirectory().exists()) {
            file = new File(Environment.getExternalStorageDirectory(), "ipi/cache/" + mobile + "/" + categoryName);
        } else {
            file = new File(context.getFilesDir(), mobile + "/" + categoryName);
        }
        deleteRecursively(file);
    }

}
