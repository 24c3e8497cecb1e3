package com.zentezo.strangecallssdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.bean.UpdateCacheBean;
import com.zentezo.strangecallssdk.controller.CheckNeedUpdateController;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.controller.RegisterController;
import com.zentezo.strangecallssdk.controller.UserActionController;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.db.DBOpenHelper;
import com.zentezo.strangecallssdk.db.LocalStrangerDatabase;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;
import com.zentezo.strangecallssdk.db.table.CacheMarkNumberTable;
import com.zentezo.strangecallssdk.gps.BaiduLocationUtils;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the number-marking SDK. The app initialises it once at start.
 * A number is looked up in the user's own marks, then in the service's answers kept in the
 * cache, then in the offline list that startUpdate fetches.
 */
public class StrangeCallsManager {
    /** The offline list is checked for a new version at most once a day. */
    private static final long UPDATE_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_REGISTERED = "registered";

    private static StrangeCallsManager instance;
    private final Context context;
    private final StrangeCallsSdkSetting setting;

    private StrangeCallsManager(Context context) {
        this.context = context;
        this.setting = new StrangeCallsSdkSetting(context);
    }

    /**
     * Keeps the application context in the one instance, makes the empty offline list on the
     * first start, starts locating, and in the background registers the device once, sends the
     * kept logs and the marks not sent yet.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new StrangeCallsManager(context.getApplicationContext());
            instance.createOfflineList();
            if (Constant.US_LOC && Constant.isHaveBaiDuMapSDK) {
                BaiduLocationUtils.init(instance.context);
            }
            new Thread() {
                @Override
                public void run() {
                    instance.sendInBackground();
                }
            }.start();
        }
    }

    public static StrangeCallsManager getInstance() {
        return instance;
    }

    /** LocalStrangerDatabase opens StrangeCalls.db without creating it. */
    private void createOfflineList() {
        File file = new File(context.getFilesDir(), LocalStrangerDatabase.DB_NAME);
        if (!file.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + LocalStrangerDatabase.TABLE_NAME + " ("
                    + LocalStrangerDatabase.KEY_NUMBER + " TEXT UNIQUE, " + LocalStrangerDatabase.KEY_TAG + " TEXT, "
                    + LocalStrangerDatabase.KEY_COUNT + " INTEGER, " + LocalStrangerDatabase.KEY_SOURCE + " TEXT, "
                    + LocalStrangerDatabase.KEY_LOGO + " TEXT)");
            db.close();
        }
    }

    private void sendInBackground() {
        if (!"1".equals(setting.getString(KEY_REGISTERED)) && new RegisterController(context).registerGeneral()) {
            setting.putString(KEY_REGISTERED, "1");
        }
        UserActionController actions = new UserActionController(context);
        for (String fileName : new String[]{FileLogUtils.LOGFILE, FileLogUtils.USERAMOUNT_LOGFILE}) {
            String kept = FileLogUtils.readFile(context, fileName);
            if (!TextUtils.isEmpty(kept) && actions.sendCacheLog(kept)) {
                context.deleteFile(fileName);
            }
        }
        actions.sendLog(null, FileLogUtils.USERAMOUNT_LOGFILE, null, null);
        MarkNumberDao dao = new MarkNumberDao(context);
        MarkNumberController marks = new MarkNumberController(context);
        for (MarkNumber pending : dao.queryUnMark("0")) {
            if (marks.markNumber(pending.number, pending.markContent)) {
                dao.updateStatusData(pending.number, "1");
            }
        }
    }

    /** Whether the offline list is due for a check; local only, as the splash screen calls it. */
    public boolean isNeedUpdate() {
        String last = setting.getString(KEY_UPDATE_TIME);
        return TextUtils.isEmpty(last) || System.currentTimeMillis() - Long.parseLong(last) > UPDATE_INTERVAL_MS;
    }

    /** Asks the service for a newer offline list and stores it; blocks, so run it off the main thread. */
    public void startUpdate() {
        CheckNeedUpdateController controller = new CheckNeedUpdateController(context);
        if (controller.checkNeetUpdate()) {
            UpdateCacheBean update = controller.startUpdateLocalData();
            if (update == null) {
                return;
            }
            List<MarkNumber> list = new ArrayList<MarkNumber>();
            for (MarkNumber markNumber : update.mList) {
                if (markNumber != null) {
                    list.add(markNumber);
                }
            }
            if (!LocalStrangerDatabase.getInstance(context).batchSaveData(list)) {
                return;
            }
            setting.putString("offLine_version", update.version_id);
        }
        setting.putString(KEY_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** Without +86, spaces and dashes, as MarkNumberController sends it. */
    private static String plain(String number) {
        return number.replaceAll("(^(\\+)?86)|\\s|-", "");
    }

    /**
     * The mark of a number from this device alone: the user's own, a kept answer of the service,
     * or the offline list; null when none has it. With log, the look-up is reported in the
     * background.
     */
    public MarkNumber QueryNumberFromLocal(String number, boolean log) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        final String n = plain(number);
        MarkNumber found = new MarkNumberDao(context).queryData(n, "0");
        if (found != null) {
            found.number = n;
        } else {
            found = new CacheMarkNumberDao(context).queryNumber(n);
        }
        if (found == null) {
            found = LocalStrangerDatabase.getInstance(context).queryNumber(n);
        }
        if (log) {
            final MarkNumber result = found;
            new Thread() {
                @Override
                public void run() {
                    new UserActionController(context).sendLog(result, FileLogUtils.LOGFILE,
                            result != null ? UserActionController.isHit : UserActionController.isNotHit, n);
                }
            }.start();
        }
        return found;
    }

    /** Asks the service for the mark of a number and keeps it; null when the number has none. */
    public MarkNumber QueryNumberFromNet(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String n = plain(number);
        CacheMarkNumberDao cache = new CacheMarkNumberDao(context);
        int type = cache.queryNumber(n) == null ? MarkNumberController.NO_CACHE : MarkNumberController.HAVE_CACHE;
        MarkNumber found = new MarkNumberController(context).queryNetMark(n, type, null);
        if (found == null || TextUtils.isEmpty(found.markContent)) {
            return null;
        }
        cache.saveData(found);
        return found;
    }

    /**
     * Marks a number as the user's. The mark is kept on this device either way; one that did not
     * reach the service is sent again at the next start. Returns whether the service took it.
     */
    public boolean uploadMark(String number, String mark) {
        String n = plain(number);
        boolean sent = new MarkNumberController(context).markNumber(n, mark);
        String status = sent ? "1" : "0";
        MarkNumberDao dao = new MarkNumberDao(context);
        if (dao.queryData2(n) != null) {
            dao.updateData(n, mark, status);
        } else {
            MarkNumber own = new MarkNumber();
            own.number = n;
            own.markContent = mark;
            own.mark_time = AppUtil.getNowTime();
            own.markStatus = status;
            dao.saveData(own);
        }
        return sent;
    }

    /**
     * Withdraws the user's mark from the service; on success it is dropped here too, with the
     * service's kept answer, which counted it.
     */
    public boolean cancelMark(String number) {
        String n = plain(number);
        if (!new MarkNumberController(context).cancelMark(n)) {
            return false;
        }
        new MarkNumberDao(context).changeDeleteData(n, "1");
        synchronized (DBOpenHelper.sObj) {
            SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
            db.delete(CacheMarkNumberTable.TABLE_NAME, "number = ?", new String[]{n});
            db.close();
        }
        return true;
    }
}
