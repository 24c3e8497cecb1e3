/*
 * Backs up the device's personal contacts to the server and reports the result in dialogs.
 * BackupThread runs the job: it posts a cancellable loading dialog to the UI handler, loads every
 * contact from the application's DAO, and records the app's sent-byte counter. It then uploads the
 * contacts through PersonalContactUploadRequest, passing a BackupResultTask as the progress
 * callback. When that callback reaches 100 percent, it closes the loading dialog and reports how
 * many contacts were sent and how much traffic they used, or that the backup failed. The thread
 * and the callback share their state through static fields, and each run of BackupThread
 * overwrites them.
 */
package com.melbevex.gx.ipioffice.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.util.Log;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.sync.PersonalContactUploadRequest;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.MessageDialog;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;

import java.util.List;

public class ContactBackup {
    private static Context appContext;
    private static DataLoadingDialog progressDialog;
    private static MessageDialog resultDialog;
    private static MainApplication app;
    /**
     * App UID whose sent-byte counter is sampled; it stays 0 until a package lookup succeeds.
     */
    private static int uid = 0;
    private static int contactCount = 0;
    private static long startBytes = 0;
    private static long endBytes = 0;
    /**
     * Cleared when the user cancels the loading dialog; it picks between the full result dialogs
     * and a short toast.
     */
    private static boolean notCancelled = true;

    public static class BackupThread extends Thread {
        private Context context;
        private Handler handler;
        public BackupThread(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            app = (MainApplication) context.getApplicationContext();
            appContext = context;
            // Reset before the new dialog is shown, so a cancel from an earlier run does not hide
            // this run's result dialog.
            notCancelled = true;
            // Dialog work is posted to the handler so it runs on the handler's thread instead of
            // this worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new DataLoadingDialog(appContext, "通讯录备份中...", false);
                    progressDialog.show();
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            notCancelled = false;
                        }
                    });
                }
            });
            PackageManager pm = context.getPackageManager();
            // If the lookup fails, uid keeps its earlier value (0 before any success), and traffic
            // is read for that UID.
            try {
                PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
                uid = pinfo.applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {

            }
            List<PersonalContactFull> contacts = app.getPerDao().findAll();
            contactCount = contacts.size();
            Log.i("INFO", "共有联系人：" + contactCount);
            // Sampled before the upload starts, so the difference taken at completion covers the
            // upload's traffic.
            startBytes = TrafficStats.getUidTxBytes(uid);
            PersonalContactUploadRequest request = new PersonalContactUploadRequest((MainApplication) context.getApplicationContext(), new BackupResultTask());
            boolean result = request.uploadPersonalContacts(contacts);
            // A false return means the upload could not start, and BackupResultTask may never
            // reach 100. The dialog is therefore dismissed here.
            if (!result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        DialogUtils.showToast(appContext, "连不上服务器，请检查您的网络");
                    }
                });
            }
        }
    }
    static class BackupResultTask extends ProgressTask {
        @Override
        public void run() {
            // Intermediate progress updates do nothing; only the final call at 100 percent closes
            // the dialog and reports.
            if (getPercent() == 100) {
                progressDialog.dismiss();
                if (getStatus() == 1) {
                    endBytes = TrafficStats.getUidTxBytes(uid);
                    // Example: 10,000 bytes at start and 14,096 at the end give a diff of 4,096,
                    // which formatFileSize turns into text.
                    long diff = endBytes - startBytes;
                    String size = OfficeTextUtil.formatFileSize(diff);
                    String msg = "备份" + contactCount + "个联系人，消耗网络流量" + size;
                    // Both a MessageDialog and an alert show the same message when the user did
                    // not cancel.
                    if (notCancelled) {
                        resultDialog = new MessageDialog(appContext, msg);
                        resultDialog.show();
                        resultDialog.setListener(new MessageDialog.MessageListener() {
                            @Override
                            public void onConfirm() {
                                resultDialog.dismiss();
                            }
                        });
                        DialogUtils.showAlert(appContext, msg, R.string.title_friendly);
                    } else {
                        DialogUtils.showToastText(appContext, msg);
                    }
                } else {
                    DialogUtils.showToastText(appContext, "备份失败");
                }
            }
        }
    }
}
