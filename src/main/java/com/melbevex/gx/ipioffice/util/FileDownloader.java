/*
 * Downloads a file from a URL into the app's APK directory on a background thread, shows progress
 * in an ongoing notification and opens the file when it completes. start4 clears finished, then
 * the worker thread posts notification 997 and runs download, which streams into the file.
 * Progress and failures go through three handlers: progressHandler updates or cancels the
 * notification, errorHandler shows failure toasts, and the optional listenerHandler receives what
 * 0 with a percent, 1 on completion and 2 on failure. The finished flag is shared between the
 * worker thread and the handler thread, and it is also the download loop's stop condition.
 */
package com.melbevex.gx.ipioffice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    private Context context;
    private Handler listenerHandler;
    private NotificationManager notificationManager;
    private Notification notification;
    private boolean finished;
    private File apkFile;
    private String fileName;
    private String apkDir;
    private String url;
    private int downloadedBytes;
    private int totalBytes;
    private int lastPercent;
    private int readCount;




    public FileDownloader(Context context, String apkUrl, Handler handler) {
        this.context = context;
        this.listenerHandler = handler;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts as true, so download's read loop does nothing unless start4 has cleared it.
        finished = true;
        url = apkUrl;
        // Keeps the last path segment, so a URL ending in /dl/app.apk is saved as app.apk.
        fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
        apkDir = ((MainApplication) (context.getApplicationContext())).getApkDir();
    }

    // 0: progress, 1: finished, 2: failed
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the looper of the thread that built this object, because the Handler uses
            // the no-argument constructor. Case 0 reads notification, which showNotification(997)
            // must already have set.
            switch (msg.what) {
                case 0:
                    RemoteViews contentView = notification.contentView;
                    // When the length is unknown (totalBytes 0 or -1), only the size is shown and
                    // the progress bar is indeterminate.
                    String download = OfficeTextUtil.formatFileSize(downloadedBytes) + (totalBytes > 0 ? "   " + msg.arg1 + "%" : "");
                    contentView.setTextViewText(R.id.rate, download);
                    contentView.setProgressBar(R.id.progress, 100, msg.arg1, totalBytes <= 0);
                    notificationManager.notify(997, notification);
                    break;
                case 1:
                    notificationManager.cancel(997);

                    // Completion replaces the progress notification with 996, which also sets
                    // finished, and then opens the file.
                    showNotification(996);
                    openFile(apkFile);
                    break;
                case 2:
                    notificationManager.cancel(997);
                    break;
            }
        }
    };

    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DialogUtils.showToast(context, (Object) "服务器连接失败，请稍后再试！");
                    break;
                case 1:
                    DialogUtils.showToast(context, (Object) "服务器端文件不存在，下载失败！");
                    break;
            }
            // Every error also sends 2, so the progress notification is cancelled.
            progressHandler.sendEmptyMessage(2);
        }
    };


    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String type = getMimeType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }

    private String getMimeType(File file) {
        String type = "*";
        String fName = file.getName();
        /* 获取文件的后缀名*/
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).
                toLowerCase();
        /* 依扩展名的类型决定MimeType*/
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        else {
            type = "*";
        }
        if (end.equals("apk"))
            return type;
        else
            type += "/*";
        return type;
    }

    private void download() {
        totalBytes = 0;
        readCount = 0;
        downloadedBytes = 0;
        lastPercent = 0;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL apkUrl = new URL(url);
            URLConnection conn = apkUrl.openConnection();
            conn.connect();
            // getContentLength returns -1 when the server sends no length, and updateProgress
            // treats that as unknown.
            totalBytes = conn.getContentLength();
            is = conn.getInputStream();
            if (is == null) {
                Log.e("ERROR_INFO", "文件下载失败");
            }

            apkFile = new File(apkDir + File.separator + fileName);
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            fos = new FileOutputStream(apkFile);

            // Reads in chunks of 1 MiB, and each chunk triggers a progress check.
            byte[] buffer = new byte[1024 * 1024];

            // The loop also stops if finished becomes true during the transfer. The partial file
            // is then deleted and the notification cancelled, while listenerHandler still receives
            // 1.
            while (!finished && (readCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readCount);

                downloadedBytes += readCount;

                updateProgress(0);
            }
            if (finished) {
                progressHandler.sendEmptyMessage(2);
                apkFile.delete();
            } else {
                progressHandler.sendEmptyMessage(1);
            }
            if (listenerHandler != null) {
                listenerHandler.sendEmptyMessage(1);
            }
        } catch (MalformedURLException e) {
            // A malformed URL or any unexpected exception reports code 0 (connection failure), and
            // an IOException reports code 1 (file missing). Every failure sends 2 to
            // listenerHandler.
            errorHandler.sendEmptyMessage(0);
            if (listenerHandler != null) {
                listenerHandler.sendEmptyMessage(2);
            }
        } catch (IOException e) {
            errorHandler.sendEmptyMessage(1);
            if (listenerHandler != null) {
                listenerHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            errorHandler.sendEmptyMessage(0);
            if (listenerHandler != null) {
                listenerHandler.sendEmptyMessage(2);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // 997: download in progress, 996: download completed
    private void showNotification(int id) {
        // 997 builds an ongoing notification with the custom layout, whose rate and progress views
        // progressHandler fills in later. 996 is a one-off, auto-cancelling notice with every
        // default (-1) and an empty content intent.
        switch (id) {
            case 997:
                notification = new Notification(R.drawable.logo, "正在下载", System.currentTimeMillis());
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
                views.setTextViewText(R.id.fileName, fileName);
                notification.contentView = views;
                break;
            case 996:
                Intent intent = new Intent();
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(R.drawable.logo);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setDefaults(-1);
                builder.setContentTitle("下载完成");
                builder.setContentText(fileName + "已下载完毕");
                builder.setContentIntent(pendingIntent);
                notification = builder.getNotification();
                finished = true;
                break;
        }
        notificationManager.notify(id, notification);
    }

    /**
     * finished is cleared before the thread starts so the read loop can run. The notification is
     * created before download sends any progress message.
     */
    public void start4() {
        finished = false;
        new Thread() {
            @Override
            public void run() {
                showNotification(997);
                download();
                // Set again once download returns, whether it succeeded or failed.
                finished = true;
            }
        }.start();
    }

    public void updateProgress(int what) {
        // When the length is unknown, at most one indeterminate update is queued at a time, and
        // listenerHandler receives no progress messages.
        if (totalBytes <= 0) {
            if (!progressHandler.hasMessages(what)) {
                Message msg = progressHandler.obtainMessage();
                msg.what = what;
                msg.arg1 = 0;
                progressHandler.sendMessage(msg);
            }
            return;
        }
        int progress = (int) (((double)downloadedBytes / (double)totalBytes) * 100);
        // Sends an update only when the percent exceeds the last one sent by more than one: after
        // 10, a reading of 11 is skipped and 12 is sent, which limits notification updates.
        if (progress > lastPercent + 1) {
            lastPercent = progress;
            Message msg = progressHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = lastPercent;
            progressHandler.sendMessage(msg);

            if (listenerHandler != null) {
                Message msg2 = listenerHandler.obtainMessage();
                msg2.what = what;
                msg2.arg1 = lastPercent;
                listenerHandler.sendMessage(msg2);
            }
        }
    }


}
