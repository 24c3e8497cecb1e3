/*
 * Joins the parts of an incoming SMS into one body and checks the sender with the do-not-disturb
 * filter. Below KitKat, a blocked message is recorded with the current time, a notification is
 * shown if enabled, and the broadcast is aborted. Otherwise the receiver sends an app broadcast so
 * that message screens refresh.
 */
package com.melbevex.gx.ipioffice.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.AvoidDisturbActivity;
import com.melbevex.gx.ipioffice.dao.InterceptRecordDao;
import com.melbevex.gx.ipioffice.model.InterceptedSMS;
import com.melbevex.gx.ipioffice.util.TimeFormatter;
import com.melbevex.gx.ipioffice.util.DisturbFilter;

/**
 * @ClassName: SMSReceiver
 * @Description: Receives SMS, intercepts messages from blocked senders and notifies the user,
 * otherwise broadcasts that a new message arrived
 */


public class SMSReceiver extends BroadcastReceiver {
    /**
     * Both helpers and the preferences are created anew in each onReceive.
     */
    private InterceptRecordDao interceptedDao;

    private DisturbFilter interceptChecker;
    private SharedPreferences prefs;

    /**
     * Uses notification id 1 and FLAG_CANCEL_CURRENT, so each new blocked-message notification
     * replaces the previous one, including one of the same id posted by the call receiver.
     */
    private void showInterceptNotification(Context context, String address) {

        Intent notificationIntent = new Intent(context, AvoidDisturbActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("from_which_notification", "from_sms_notification");
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());

        builder.setSmallIcon(R.drawable.logo);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle("拦截到短信,点击查看");
        builder.setContentText("拦截到来自" + address + "的短信");
        builder.setContentIntent(intent);
        Notification notification = builder.getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, notification);
    }

    /**
     * Reads the raw PDUs from the intent extras, builds the message, then either intercepts it or
     * announces it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        interceptChecker = new DisturbFilter(context);
        interceptedDao = new InterceptRecordDao(context);

        StringBuilder messageBuilder = new StringBuilder();
        String address = "";
        String body;
        prefs = context.getSharedPreferences("avoidDisturb", Context.MODE_PRIVATE);

        // getting SMS information from Intent
        Bundle bundle = intent.getExtras();
        // raw PDUs of the message
        Object[] smsExtra = (Object[]) bundle.get("pdus");
        // A long message arrives as several PDUs, whose bodies are joined in order. The address is
        // overwritten on each pass, so the sender of the last part is the one checked.
        for (Object i : smsExtra) {
            // Receive-sms
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) i);
            // sms body
            body = smsMessage.getMessageBody();
            // sms send address
            address = smsMessage.getOriginatingAddress();

            messageBuilder.append(body);
        }

        // about intercept
        if (interceptChecker.shouldBlock(address) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            // Records the sender, the joined body and the current formatted time before the
            // broadcast is stopped.
            interceptedDao.insertSmsRecord(new InterceptedSMS(address, null, messageBuilder.toString(), new TimeFormatter().formatTime(System.currentTimeMillis())));
            if (prefs.getBoolean("intercept_notify", true)) {
                showInterceptNotification(context, address);
            }
            // abortBroadcast stops an ordered broadcast from reaching receivers of lower priority.
            // The version check limits interception to releases before KitKat, so on later
            // releases every message takes the refresh path.
            abortBroadcast();
        } else {
            // refresh messages when delivery
            Intent broadcastIntent = new Intent("com.melbevex.gx.ipioffice.action_show_receiver_sms");
            broadcastIntent.putExtra("sms_new", 100);
            context.sendBroadcast(broadcastIntent);
        }

    }
}
