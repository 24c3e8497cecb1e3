/*
 * Static helpers with no shared state. They map numeric status, message-type and app-type codes to
 * drawables, display text or OfficeAppInfo tiles. They also convert dp to pixels, read the package
 * version into MainApplication and pack it into a short, and query system services for the top
 * task, status bar height, device id and local images. Each method stands alone, except that
 * parseShortClientVersion needs a dotted version string such as the one loadVersionName returns.
 * Unmatched codes fall back to a default value instead of throwing.
 */
package com.melbevex.gx.ipioffice.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.OfficeAppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @Describe:有关应用的工具类集合
 */
public class AppUtils {
    /**
     * 根据在线状态返回状态图标
     *
     * @return
     */
    public static int getStatusIcon(int statusId) {
        // Codes other than 1, 2 and 3, including 0, keep this default drawable.
        int statusResId = R.drawable.status_l_free;
        switch (statusId) {
            //闲
            case 1:
                statusResId = R.drawable.status_online;
                break;
            case 2:
                statusResId = R.drawable.status_busy;
                break;
            case 3:
                statusResId = R.drawable.status_meeting;
                break;
            default:
                break;
        }
        return statusResId;
    }

    /**
     * 转换成像素dp
     *
     * @param context 上下文对象
     * @return
     */
    public static int dpToPx(Context context, float dp) {
        // Multiplies by screen density and adds 0.5 before the int cast truncates, so positive
        // results round to nearest: density 1.5 and 11 dp give 16.5 + 0.5 = 17 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }


    /**
     * Builds a workbench tile for a type code. Only 1, 2, 4, 5, 6, 7 and 9 are filled in; any
     * other code returns an OfficeAppInfo with default field values and type left unset. Only
     * tiles 2 and 7 read a new-message flag, taken from the application's state at call time.
     */
    public static OfficeAppInfo buildOfficeApp(int appType, MainApplication application) {
        OfficeAppInfo officeAppInfo = new OfficeAppInfo();
        switch (appType) {
            case 1:
                officeAppInfo.resId = R.drawable.img_work_approval;
                officeAppInfo.officeName = "审批";
                officeAppInfo.type = appType;
                break;
            case 2:
                officeAppInfo.resId = R.drawable.img_work_mailbox;
                officeAppInfo.officeName = "邮箱";
                officeAppInfo.type = appType;
                officeAppInfo.hasNewMsg = application.isHasNewEmail();
                break;
            case 4:
                officeAppInfo.resId = R.drawable.img_work_yunfile;
                officeAppInfo.officeName = "云盘";
                officeAppInfo.type = appType;
                break;
            case 5:
                officeAppInfo.resId = R.drawable.img_work_signin;
                officeAppInfo.officeName = "签到";
                officeAppInfo.type = appType;
                break;
            case 6:
                officeAppInfo.resId = R.drawable.img_work_notice;
                officeAppInfo.officeName = "公告";
                officeAppInfo.type = appType;
                break;
            case 7:
                officeAppInfo.resId = R.drawable.img_work_gzlist;
                officeAppInfo.officeName = "工作圈";
                officeAppInfo.type = appType;
                officeAppInfo.hasNewMsg = application.isHasUpdate();
                break;
            case 9:
                officeAppInfo.resId = R.drawable.img_work_schedule;
                officeAppInfo.officeName = "日程";
                officeAppInfo.type = appType;
                break;
            default:
                break;
        }

        return officeAppInfo;
    }

    /**
     * 加载versionName
     *
     * @param context
     */
    public static String loadVersionName(Context context, MainApplication application) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // The application receives the raw value before the emptiness check, so it can be
            // given null or an empty string while the caller gets an empty string.
            application.setVersionName(versionName);
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
        } catch (Exception e) {

        }
        // Reached for a null or empty versionName and for any exception; if getPackageInfo threw,
        // setVersionName was never called and the application keeps its previous value.
        return "";
    }

    /**
     * 把versionName转换为int对象
     *
     * @param versionName
     */
    public static void parseShortClientVersion(String versionName, MainApplication application) {
        // Expects at least three dot-separated integers. Fewer parts throw
        // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException, both
        // to the caller. Parts after the third are ignored.
        String[] versions = versionName.split("\\.");
        //设置versionName
        int majorVersion = Integer.parseInt(versions[0]);
        int minorMajorVersion = Integer.parseInt(versions[1]);
        // Major goes in the top four bits and minor from bit 8: 1.2.3 gives (1<<12) + (2<<8) =
        // 4096 + 512 = 4608, then 4608 + 3 = 4611. The short cast wraps totals above 32767, so a
        // major of 8 or more turns negative. A minor above 15 or a build above 255 carries into
        // the next field.
        short main_minor_version = (short) ((majorVersion << 12) + (minorMajorVersion << 8));
        int buildVersion = Integer.parseInt(versions[2]);
        short shortClientVersion = (short) (main_minor_version + buildVersion);
        application.setShortClientVersion(shortClientVersion);
    }

    /**
     * 判断程序是否在后台
     *
     * @param context
     * @return
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single top task. Returns true only when its top activity belongs to
        // another package, and false when the list is empty or this app is on top.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            if (!tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据消息类型返回图标
     *
     * @param type
     * @return
     */
    public static int getMsgIcon(int type) {
        // Types outside -1 to -9 match no case and return 0, which is never a valid resource id.
        int imgId = 0;
        switch (type) {
            case -1://系统消息
                imgId = R.drawable.img_system;
                break;
            case -2://通知提醒
                imgId = R.drawable.notice_inform;
                break;
            case -3://待办事宜
                imgId = R.drawable.wait_done_case;
                break;
            case -4://新邮箱
                imgId = R.drawable.new_email;
                break;
            case -5://工作圈动态
                imgId = R.drawable.img_gzlist_dynamic;
                break;
            case -6://新闻
                imgId = R.drawable.img_msgmain_news;
                break;
            case -7://日程
                imgId = R.drawable.img_msgmain_schedule;
                break;
            case -8://公司活动
                imgId = R.drawable.img_msgmain_activity;
                break;
            case -9://投票
                imgId = R.drawable.img_msgmain_vote;
                break;
        }
        return imgId;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            // Gets the framework's status_bar_height resource id by reflection on the internal
            // R$dimen class, then has the app's resources convert that id to a pixel size.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            // Any failure, such as the class or field being absent, is printed and leaves sbar at
            // 0, so callers get 0 instead of an exception.
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * 根据状态id获取文字
     *
     * @param statusId
     * @return
     */
    public static String getStatusText(int statusId) {
        String statusText = "";
        switch (statusId) {
            //离线
            case 0:
                statusText = "[离线]";
                break;
            //闲
            case 1:
                statusText = "[在线]";
                break;
            //忙碌
            case 2:
                statusText = "[忙碌]";
                break;
            //会议
            case 3:
                statusText = "[会议]";
                break;
            // Unknown codes get the same text as code 0.
            default:
                statusText = "[离线]";
                break;
        }
        return statusText;
    }

    /**
     * 获取设备唯一id,需要特权android.permission.READ_PHONE_STATE
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId;
    }

    /**
     * 加载本地图片
     *
     * @param context
     * @return
     */
    public static List<FileInfoForSend> loadLocalImages(Context context) {
        // Queries every external image row with a null projection and reads columns by position: 1
        // as the path, 3 as the name, and 2 as the size used for filtering.
        List<FileInfoForSend> imagePaths = new ArrayList<FileInfoForSend>();
        //从mediaProvider取得图片
        Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(imgUri, null, null, null, null);

        // A null cursor skips the loop and returns the empty list.
        if (cursor != null) {
            //如果采用moveToNext方法可以成功,则表示图片数量不为0,就加入到集合中
            while (cursor.moveToNext()) {
                FileInfoForSend fileInfo = new FileInfoForSend();
                fileInfo.filePath = cursor.getString(1);
                fileInfo.fileName = cursor.getString(3);
                // A row is skipped when its path is empty, when the file no longer exists on disk,
                // or when its column-2 size is 10240 bytes (10 * 1024) or less.
                if (!OfficeTextUtil.isEmpty(fileInfo.filePath)) {
                    File file = new File(fileInfo.filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    long fileLen = cursor.getLong(2);
                    if (fileLen > 10 * 1024) {
                        // The stored size comes from the file on disk, not from the cursor value
                        // used in the filter above.
                        fileInfo.fileSize = file.length();
                        fileInfo.fileType = 3;
                        // Inserting at index 0 reverses the cursor order: rows A, B, C come back
                        // as C, B, A.
                        imagePaths.add(0, fileInfo);
                    }
                }
            }
            cursor.close();
        }
        return imagePaths;
    }


    /**
     * Registers a receiver of the app's own broadcasts. From API 33 it is not exported, so only
     * broadcasts sent from this app reach it.
     */
    public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
