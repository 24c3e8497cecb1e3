package com.zentezo.strangecallssdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log records that could not be sent, one a line in the app's files directory, until the next
 * start sends them.
 */
public class FileLogUtils {

    /** Number look-ups. */
    public static final String LOGFILE = "strange_calls_log.txt";
    /** The "SDK users" count. */
    public static final String USERAMOUNT_LOGFILE = "strange_calls_user_amount.txt";

    public static synchronized void writeToFile(Context context, String content, String fileName) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_APPEND);
            try {
                out.write((content + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            StrangeLog.e("FileLogUtils", "write " + fileName + ": " + e);
        }
    }

    /** The records kept in fileName, or "" when there are none. */
    public static synchronized String readFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int size;
                while ((size = in.read(buf)) != -1) {
                    bos.write(buf, 0, size);
                }
            } finally {
                in.close();
            }
            return bos.toString("UTF-8").trim();
        } catch (IOException e) {
            StrangeLog.e("FileLogUtils", "read " + fileName + ": " + e);
            return "";
        }
    }
}
