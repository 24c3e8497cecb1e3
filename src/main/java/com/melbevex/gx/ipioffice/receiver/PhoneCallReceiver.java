/*
 * Shows a floating caller screen over other apps for incoming and outgoing calls, and ends
 * incoming calls from numbers that the do-not-disturb filter blocks. onReceive reads the telephony
 * call state and takes either the outgoing path or a switch on ringing, off-hook and idle.
 * fillCallScreen fills the inflated layout, and showCallScreen then adds it to the window manager.
 * The window views, call flags, timer executor and broadcast counter are static, so they are
 * shared by every receiver instance, while the instance fields are rebuilt at the start of each
 * onReceive. Each hide method clears viewShown, and the next showCallScreen needs that to add a
 * window.
 */
package com.melbevex.gx.ipioffice.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.AvoidDisturbActivity;
import com.melbevex.gx.ipioffice.activity.ChooseContactActivity;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.ContactDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.InterceptRecordDao;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.InterceptedPhone;
import com.melbevex.gx.ipioffice.util.MarkNumberUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.DisturbFilter;
import com.melbevex.gx.ipioffice.util.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Window parameters, replaced on every onReceive and filled in by showCallScreen just before
     * each addView.
     */
    public static WindowManager.LayoutParams layoutParams;
    /**
     * When both range values are nonzero, fillCallScreen looks the contact up with them before it
     * falls back to a phone-number lookup. Both are reset to zero there and again at the end of
     * every onReceive, so a pair is used for at most one broadcast.
     */
    public static long pendingRangeStart;
    public static long pendingRangeEnd;
    /**
     * Single-thread scheduler that runs tickTask once a second during an incoming call. It is shut
     * down on off-hook, on idle and when the caller screen is hidden. fillCallScreen replaces it
     * each time, because a shut-down executor rejects new tasks.
     */
    public static ScheduledExecutorService timerExecutor;
    private static WindowManager windowManager;
    private static View callScreenView;
    private static TextView timeView;
    /**
     * Set by an outgoing-call broadcast or by an off-hook state on the first broadcast. A ringing
     * broadcast clears it, and so does an idle broadcast while no outgoing call is pending.
     */
    private static boolean outgoingCall;
    /**
     * A single flag covers both the caller screen and the dialing view, so only one of them is
     * added to the window at a time.
     */
    private static boolean viewShown = false;
    private static TextView statusView;
    private static View dialingView;
    /**
     * True while an outgoing call has been shown but has not reached off-hook yet; while it holds,
     * idle broadcasts leave the windows in place.
     */
    private static boolean outgoingCallPending = false;
    /**
     * Counts broadcasts since the last idle state, so a value of 1 marks the first broadcast of a
     * call.
     */
    private static int receiveCount = 0;
    private SharedPreferences prefs;
    private MainApplication app;
    private int entType;
    private Context context;
    private InterceptRecordDao interceptedDao;
    private GrpContact currentContact;
    private DepartmentDao contactDao;
    private ContactDao grpContactDao;
    // 来电时UI变化
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 设置时间差
                    if (timeView != null) {
                        // The counter is converted to milliseconds for formatElapsed; for example,
                        // 75 seconds becomes 75000 ms and shows as 01:15.
                        elapsedSeconds++;
                        timeView.setText(formatElapsed(elapsedSeconds * 1000));
                    }
                    break;
                case 1:
                    // 取消悬浮窗
                    if (callScreenView!=null&& callScreenView.isShown()){
                        // Hiding first clears viewShown; without that, showCallScreen would return
                        // without adding the dialing view.
                        hideCallScreen(callScreenView);
                        showCallScreen(dialingView);
                    }
                    break;
            }
        }
    };
    private int elapsedSeconds = 0;
    /**
     * Runs on the executor thread, so it only posts message 0 and leaves the view updates to
     * uiHandler.
     */
    private TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(0);
        }
    };

    /**
     * The target size is a quarter of the screen width, and the integer division happens before
     * the float conversion; for example, width 1081 gives 270. Both sides are scaled to that size,
     * so a non-square photo becomes square.
     */
    private Bitmap scaleBitmap(Bitmap bigBitmap) {
        // 对联系人的头像进行缩放
        Matrix matrix = new Matrix();
        float newSize = windowManager.getDefaultDisplay().getWidth() / 4 * 1.0f;
        matrix.postScale(newSize / bigBitmap.getWidth(), newSize / bigBitmap.getHeight());
        Bitmap newBitamp = Bitmap.createBitmap(bigBitmap, 0, 0, bigBitmap.getWidth(), bigBitmap.getHeight(), matrix, true);
        return newBitamp;
    }

    // 获取部门完整信息, 截取到第三个点之前
    private CharSequence trimAfterDot(String str) {
        // Works on a copy in which the first two dots become dashes, so the next dot found there
        // is the third dot of the original. Because the copy has the same length, that index cuts
        // the original string, which keeps its own dots: "a.b.c.d" gives the copy "a-b-c.d", index
        // 5 and the result "a.b.c". A null input gives an empty string, and a string with fewer
        // than three dots comes back unchanged.
        CharSequence cs = str;
        if (str == null) {
            str = "";
            cs = str;
        } else {
            String tmp = str.replaceFirst("\\.", "-").replaceFirst("\\.", "-");
            int lastDotIndex = tmp.indexOf(".");
            if (lastDotIndex != -1) {
                cs = str.subSequence(0, lastDotIndex);
            }
        }
        return cs;
    }

    /**
     * Formats a duration in milliseconds as minutes:seconds. The UTC zone keeps a local offset
     * from shifting the value, and the minutes wrap after 59, so 3600000 ms shows as 00:00.
     */
    private String formatElapsed(long when) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(when);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return sdf.format(date);
    }

    /**
     * Does nothing until fillCallScreen has set statusView. Idle clears the status text and stops
     * the timer; off-hook stops the timer, hides the counter and resets it to 00:00; ringing only
     * sets the status text.
     */
    private void updateStatus(int state) {
        if (state == TelephonyManager.CALL_STATE_IDLE && statusView != null) {
            statusView.setText(null);
            if (timerExecutor != null && !timerExecutor.isShutdown()) {
                timerExecutor.shutdownNow();
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && statusView != null) {
            if (timerExecutor != null && !timerExecutor.isShutdown()) {
                timerExecutor.shutdownNow();
            }
            statusView.setText("正在通话...");
            timeView.setVisibility(View.GONE);
            timeView.setText("00:00");
        } else if (state == TelephonyManager.CALL_STATE_RINGING && statusView != null) {
            statusView.setText("正在来电...");
        }
    }

    // 生成来电显示View
    private void initCallScreen(final Context context) {

        // onReceive calls this only while callScreenView is null, so the view, its listeners and
        // the captured context stay in use for later calls.
        callScreenView = LayoutInflater.from(context).inflate(R.layout.callscreen, null);
        // 触摸时关闭悬浮窗
        callScreenView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                hideCallScreen(callScreenView);
                hideDialingView(dialingView);
                // Returning false leaves the touch event unconsumed after both windows are closed.
                return false;
            }

        });

        ImageView btnClose = (ImageView) callScreenView.findViewById(R.id.call_screen_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCallScreen(callScreenView);
                hideDialingView(dialingView);
            }
        });

        // Closes both windows and opens the contact chooser. FLAG_ACTIVITY_NEW_TASK is set because
        // the receiver's context is not an activity.
        ImageView imgAddCall = (ImageView) callScreenView.findViewById(R.id.img_add_call);
        imgAddCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCallScreen(callScreenView);
                hideDialingView(dialingView);

                Intent intent1 = new Intent(context, ChooseContactActivity.class);
                intent1.putExtra("choose_type", 3);
                intent1.putExtra("msg_type", 5);
                intent1.putExtra(Constants.KEY_FLAG, true);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        });
    }

    // 显示拦截通知
    private void showInterceptNotification(Context context, String address) {

        // Tapping the notification opens the do-not-disturb screen. Notification id 1 and
        // FLAG_CANCEL_CURRENT make each new blocked call replace the previous notification and its
        // intent.
        Intent i = new Intent(context, AvoidDisturbActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("from_which_notification", "from_phone_notification");
        PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(app.getApplicationContext());
        builder.setSmallIcon(R.drawable.logo);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle("拦截到来电,点击查看");
        builder.setContentText("拦截到来自" + address + "的电话");
        builder.setContentIntent(intent);
        Notification notification = builder.getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    /**
     * Resets the timer text, resolves the contact and fills the name, number, mark, department,
     * position, last-call time and photo on v. On an outgoing call it also inflates the dialing
     * view and copies the same fields into it. On an incoming call it starts the timer. The timer
     * view is always taken from callScreenView, whatever v is.
     */
    private void fillCallScreen(String phone, View v) {

        timeView = (TextView) callScreenView.findViewById(R.id.time);
        timeView.setVisibility(View.GONE);
        timeView.setText("00:00");
        currentContact = null;

        GroupContactDao groupContactDao = new GroupContactDao(context);
        CallsLogDao callsLogDao = new CallsLogDao(context);

        MarkNumber markNumber = MarkNumberUtil.queryMarkNumber(phone);

        TextView markContentTv = (TextView) v.findViewById(R.id.mark_content);
        if (markNumber != null) {
            markContentTv.setVisibility(View.VISIBLE);
            // A positive total adds a count prefix; for example, 12 gives "12人标记为" followed by the
            // mark text. Otherwise only the mark text is shown.
            if (markNumber.markTotal > 0) {
                markContentTv.setText(markNumber.markTotal + "人标记为" + markNumber.markContent);
            } else {
                markContentTv.setText(markNumber.markContent);
            }
        } else {
            markContentTv.setVisibility(View.GONE);
        }

        String contactName = "";

        // A non-empty number is resolved first by the pending range pair and then by phone. An
        // empty number gets a placeholder contact with id -1, which is shown as an unknown number.
        if (!OfficeTextUtil.isEmpty(phone)) {
            if (pendingRangeStart != 0 && pendingRangeEnd != 0) {
                currentContact = groupContactDao.getContactById(pendingRangeStart, pendingRangeEnd);
            }
            pendingRangeStart = 0;
            pendingRangeEnd = 0;
            if (currentContact == null) {
                currentContact = groupContactDao.findContactByPhone(phone);
            }
        } else {
            currentContact = new GrpContact();
            currentContact.set_id(-1);
        }

        Bitmap photo = null;

        if (currentContact != null) {
            if (currentContact.get_id() == -1) {
                contactName = "未知号码";
            } else {
                // A group contact's name is left blank here because the group branch below sets
                // the name from getName.
                contactName = currentContact.isGrpContact() ? "" : currentContact.getName();
            }

            photo = currentContact.getPhoteBitmap();
        }

        TextView tvPosition = (TextView) v.findViewById(R.id.position);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView number = (TextView) v.findViewById(R.id.number);
        TextView dept = (TextView) v.findViewById(R.id.dept);
        ImageView photoView = (ImageView) v.findViewById(R.id.iv_call_photo);

        if (OfficeTextUtil.isMobileNumber(phone)) {
            number.setText(OfficeTextUtil.formatMobileNumber(phone));
        } else {
            number.setText(phone);
        }

        String normalizedPhone = OfficeTextUtil.normalizePhoneNumber(phone);

        statusView = (TextView) v.findViewById(R.id.call_status_txt);
        LinearLayout lastTimeLayout = (LinearLayout) v.findViewById(R.id.lastTimeLatout);
        TextView lastPhoneTimeTxt = (TextView) v.findViewById(R.id.lastPhoneTime);

        // Shows the time of the first entry that getCallsByNumber returns, or hides the row when
        // the number is empty or has no logs.
        if (!OfficeTextUtil.isEmpty(phone)) {
            List<CallsLog> logs = callsLogDao.getCallsByNumber(phone);
            if (logs != null && logs.size() != 0) {
                lastTimeLayout.setVisibility(View.VISIBLE);
                CallsLog log = logs.get(0);
                String formatedTime = OfficeTextUtil.formatTimestamp(log.date, "yyyy.MM.dd HH:mm:ss");
                lastPhoneTimeTxt.setText(formatedTime);
            } else {
                lastTimeLayout.setVisibility(View.GONE);
            }
        } else {
            lastTimeLayout.setVisibility(View.GONE);
        }

        TextView dialPosition = null;
        TextView dialName = null;
        TextView dialDept = null;

        // Incoming calls count up from 00:00, first after one second and then once a second; any
        // previous executor is shut down before a new one is created.
        if (!outgoingCall) {
            timeView.setVisibility(View.VISIBLE);
            // 每隔1秒后触发任务
            if (timerExecutor != null && !timerExecutor.isShutdown()) {
                timerExecutor.shutdownNow();
            }
            timerExecutor = Executors.newScheduledThreadPool(1);
            timerExecutor.scheduleAtFixedRate(tickTask, 1, 1, TimeUnit.SECONDS);

        } else {
            // Outgoing calls hide the counter, show the dialing status and inflate a new dialing
            // view whose fields are filled alongside the caller screen.
            timeView.setVisibility(View.GONE);
            statusView.setText("正在拨号..");

            initDialingView();

            dialPosition = (TextView) dialingView.findViewById(R.id.position);
            dialName = (TextView) dialingView.findViewById(R.id.name);
            dialDept = (TextView) dialingView.findViewById(R.id.dept);
        }

        // An empty normalized number replaces the name with the unknown label, even when a contact
        // was resolved.
        if (OfficeTextUtil.isEmpty(normalizedPhone)) {
            contactName = "未知号码";
        } else {
            if (normalizedPhone.length() > 3) {
                String phoneHeader = normalizedPhone.substring(0, 3);
            } else if (normalizedPhone.length() == 11) {

            }

        }

        // For a group contact, a department id of -1 shows the unknown-department label; any other
        // id shows the full department name, cut at its third dot. Name and position are copied to
        // the dialing view when it exists.
        if (currentContact != null && currentContact.isGrpContact()) {

            if (currentContact.getDept_id() == -1) {
                dept.setVisibility(View.VISIBLE);
                dept.setText("部门未知");
                if (dialDept != null) {
                    dialDept.setVisibility(View.VISIBLE);
                    dialDept.setText("部门未知");
                }
            } else {
                String deptName = contactDao.getAllName(currentContact.getDept_id());
                dept.setVisibility(View.VISIBLE);
                dept.setText(trimAfterDot(deptName));
                if (dialDept != null) {
                    dialDept.setVisibility(View.VISIBLE);
                    dialDept.setText(trimAfterDot(deptName));
                }
            }

            name.setText(currentContact.getName());
            if (dialName != null) {
                dialName.setText(currentContact.getName());
            }

            if (OfficeTextUtil.isEmpty(currentContact.getPosition())) {
                tvPosition.setVisibility(View.GONE);
                tvPosition.setText("");
                if (dialPosition != null) {
                    dialPosition.setVisibility(View.GONE);
                    dialPosition.setText("");
                }
            } else {
                tvPosition.setVisibility(View.VISIBLE);
                tvPosition.setText(currentContact.getPosition());
                if (dialPosition != null) {
                    dialPosition.setVisibility(View.VISIBLE);
                    dialPosition.setText(currentContact.getPosition());
                }
            }

            // A group contact without its own photo falls back to the application's in-memory
            // bitmap cache, keyed by the contact id.
            if (photo == null) {

                if (currentContact.isGrpContact()) {

                    photo = ((MainApplication) context.getApplicationContext()).getBitmapFromMemCache(currentContact.get_id());

                } else {
                    photo = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(BitmapUtils.getAvatarResId(normalizedPhone)));
                }
            }

        } else {
            tvPosition.setVisibility(View.GONE);
            tvPosition.setText("");
            dept.setVisibility(View.GONE);
            dept.setText("");
            name.setText(contactName);

            if (dialPosition != null) {
                dialPosition.setVisibility(View.GONE);
                dialPosition.setText("");
            }

            if (dialDept != null) {
                dialDept.setVisibility(View.GONE);
                dialDept.setText("");
            }

            if (dialName != null) {
                dialName.setText(contactName);
            }
        }

        // With no contact and an empty name, the dialing view shows the raw number instead.
        if (currentContact == null && TextUtils.isEmpty(contactName) && dialName != null) {
            dialName.setText(phone);
        }

        // Either the contact's photo or the default call photo is scaled to a quarter of the
        // screen width.
        if (photo != null) {
            photoView.setImageBitmap(scaleBitmap(photo));
        } else {
            photoView.setImageBitmap(scaleBitmap(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.call_photo))));
        }

        // On an outgoing call where isGrpContact() is true, counts the call in the frequent
        // contacts keyed by (contact id, 2): the count goes up if present, else the entry is added
        // with the application's ent type.
        if (currentContact != null && outgoingCall) {
            if (currentContact.isGrpContact()) {
                entType = app.getEntType();
                boolean hasEntry = grpContactDao.exists(currentContact.get_id(), 2);
                if (hasEntry) {
                    grpContactDao.incrementCount(currentContact.get_id(), 2);
                } else {
                    grpContactDao.insertFrequenter(currentContact.get_id(), 2, entType);
                }
            }

        }
    }

    /**
     * Inflates a new dialing view on every outgoing call and replaces the static reference. Its
     * listeners close only this view, not the caller screen.
     */
    private void initDialingView() {

        dialingView = LayoutInflater.from(context).inflate(R.layout.phone_dialing_layout, null);
        //触摸空白区域关闭悬浮窗
        RelativeLayout containerLayout = (RelativeLayout) dialingView.findViewById(R.id.calling_container);
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideDialingView(dialingView);
                return false;
            }
        });

        ImageView btnClose = (ImageView) dialingView.findViewById(R.id.call_screen_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialingView(dialingView);
            }
        });
        ImageView imgAddCall = (ImageView) dialingView.findViewById(R.id.img_add_call);
        imgAddCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialingView(dialingView);
                Intent intent1 = new Intent(context, ChooseContactActivity.class);
                intent1.putExtra("choose_type", 3);
                intent1.putExtra("msg_type", 5);
                intent1.putExtra(Constants.KEY_FLAG, true);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        });
    }

    // 显示来电显示
    public void showCallScreen(View v) {
        // viewShown stops a view from being added to the window a second time. The window spans
        // the full width at the top, and its height is two fifths of the display; for example, a
        // display 2000 px tall gives 800 px.
        if (!viewShown) {
            viewShown = true;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 盖在statusbar上面
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = metrics.heightPixels * 2 / 5;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.format = 1;
            layoutParams.gravity = Gravity.TOP;
            windowManager.addView(v, layoutParams);
        }
    }

    // 隐藏悬浮窗
    public void hideCallScreen(View v) {
        // isShown is true only while the view is attached and visible, so repeated calls do
        // nothing. Removing the view also resets the elapsed counter and stops the timer.
        if (v != null && v.isShown()) {
            windowManager.removeView(v);
            viewShown = false;
            elapsedSeconds = 0;

            if (timerExecutor != null && !timerExecutor.isShutdown()) {
                timerExecutor.shutdownNow();
            }
        }
    }

    public void hideDialingView(View v) {
        // Unlike hideCallScreen, this leaves the timer and the elapsed counter as they are.
        if (v != null && v.isShown()) {
            viewShown = false;
            windowManager.removeView(v);
        }
    }

    /**
     * Each broadcast rebuilds the instance helpers, then chooses between the outgoing path and the
     * call-state switch. The pending range pair is cleared at the end, except when a blocked call
     * returns early.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The helper methods read these instance fields, so they are set before any branch runs.
        this.context = context;
        app = (MainApplication) context.getApplicationContext();
        contactDao = new DepartmentDao(context);
        grpContactDao = new ContactDao(context);
        interceptedDao = new InterceptRecordDao(context);
        prefs = context.getSharedPreferences("avoidDisturb", Context.MODE_PRIVATE);
        layoutParams = new WindowManager.LayoutParams();

        // Reset to zero only on idle, so this increment makes the first broadcast of a new call
        // equal 1.
        receiveCount++;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        int state = telephonyManager.getCallState();

        // off-hook on the first broadcast means an outgoing call
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {

            if (state == TelephonyManager.CALL_STATE_OFFHOOK && receiveCount == 1) {
                outgoingCall = true;
            }
        }

        // outgoing call
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction()) || (outgoingCall && receiveCount == 1)) {

            // Reached on an outgoing-call broadcast, or when the first phone-state broadcast
            // already reports off-hook.
            outgoingCall = true;

            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            // The outgoing-call extra is tried first; the incoming-number extra covers the
            // phone-state broadcast that can also lead here.
            String outgoingPhone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (OfficeTextUtil.isEmpty(outgoingPhone)) {
                outgoingPhone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }

            if (callScreenView == null) {
                initCallScreen(context);
            }

            // The number is normalized before lookup, so contact and log queries see it without
            // the country code and separators.
            outgoingPhone = OfficeTextUtil.stripChinaCodeAndSeparators(outgoingPhone);
            fillCallScreen(outgoingPhone, callScreenView);

            // Unless the call is already off-hook, an idle broadcast will not hide the windows or
            // reset outgoingCall until off-hook arrives.
            outgoingCallPending = state != TelephonyManager.CALL_STATE_OFFHOOK;

            // The caller screen is added after 500 ms, and message 1 swaps it for the dialing view
            // after 5000 ms.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCallScreen(callScreenView);
                }
            }, 500);

            uiHandler.sendEmptyMessageDelayed(1, 5000);
        } else {
            String address = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:

                    // A ringing phone always means an incoming call, so any earlier outgoing flag
                    // is dropped.
                    outgoingCall = false;
                    // about intercept
                    if (address != null) {
                        // A blocked number that is ended without error is recorded, and a
                        // notification is shown unless the user turned it off (the default is on).
                        // The early return skips both the caller screen and the final reset of the
                        // pending range pair.
                        DisturbFilter interceptChecker = new DisturbFilter(context);
                        if (interceptChecker.shouldBlock(address)) {
                            try {

                                // The call is ended through TelecomManager. Any failure,
                                // such as a refused permission, is caught, and the call falls
                                // through to the normal caller screen.
                                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();

                                if (prefs.getBoolean("intercept_notify", true)) {
                                    showInterceptNotification(context, address);
                                }

                                interceptedDao.insertPhoneRecord(new InterceptedPhone(address, null));
                                return;
                            } catch (Exception e) {
                                // ending the call failed, show the call screen instead
                            }
                        }
                    }

                    if (windowManager == null) {
                        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    }

                    if (callScreenView == null) {
                        initCallScreen(context);
                    }

                    // Unlike the outgoing path, the incoming screen is filled and shown at once,
                    // with the ringing status text.
                    fillCallScreen(address, callScreenView);
                    updateStatus(state);
                    showCallScreen(callScreenView);

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook ends the pending outgoing state; only an incoming call switches its
                    // screen to the in-call status.
                    outgoingCallPending = false;
                    if (!outgoingCall) {
                        updateStatus(state);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:

                    // While an outgoing call is still pending, idle leaves its windows up; the
                    // counter is reset either way for the next call.
                    if (!outgoingCallPending) {
                        outgoingCall = false;
                        hideCallScreen(callScreenView);
                        hideDialingView(dialingView);
                    }

                    receiveCount = 0;
                    break;
            }
        }

        // Clearing the pair here keeps a range value from reaching a later broadcast that never
        // called fillCallScreen.
        pendingRangeStart = 0;
        pendingRangeEnd = 0;
    }
}
