/*
 * Shows the app's dialogs and toasts: a re-login prompt when the account is signed in elsewhere,
 * toasts and alerts that take either a string resource ID or literal text, phone pickers that dial
 * or message a chosen number, and a plain message dialog. The phone pickers share one rule for
 * each tapped entry. An empty value or the placeholder "无权限" only shows the no-number toast, type
 * 1 places a call directly, and any other type opens messaging. The dialog is dismissed afterwards
 * in every case.
 */
package com.melbevex.gx.ipioffice.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.LoginActivity;
import com.melbevex.gx.ipioffice.activity.SmsActivity;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.MessageDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.dialog.PersonListDialog;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.receiver.PhoneCallReceiver;
import com.melbevex.gx.ipioffice.service.NotifyService;

import java.util.List;

/**
 * 与弹出窗口相关的工具方法
 */
public class DialogUtils {

    private static boolean dialogShown = false;

    /**
     * 显示重新登录对话框（重复登录时）
     */
    public static void showReloginDialog(final Context context, final WebSocketManager webSocketManager, final MainApplication app) {

        // Tapping outside cannot cancel this dialog, so the user must choose one of the two
        // buttons.
        final OkCancelDialog dialog = new OkCancelDialog(context, "您的账号在另外的设备上登录，是否重新登录？", "确定", "取消");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setListener(new OkCancelDialog.OkCancelListener() {

            @Override
            public void onConfirm() {

                // The manual-offline flag is cleared before tryReconnect, the reverse of the
                // cancel path, which sets it to true before logging out.
                dialog.dismiss();
                // 设置为非手工下线
                app.setManualOffline(false);
                // 尝试登录
                webSocketManager.tryReconnect();
            }

            // The teardown runs in a fixed order. Activities are finished, then the notify
            // service, timeout manager and pollers are stopped. The app is then marked manual
            // offline, logged out and its session stopped. LoginActivity is started only after
            // finishAll, so it is not among the activities that call closes.
            @Override
            public void onCancel() {
                // 退出所有Activity，停止NotifyService，停止MessageTimeoutManager
                ActivityStackManager.getInstance().finishAll();
                Intent notifyIt = new Intent();
                notifyIt.setClass(context, NotifyService.class);
                context.stopService(notifyIt);
                // 停止MessageTimeoutManager
                MessageTimeoutManager.getInstance().stop();
                ExpiringMsgMapCache.getInstance().setStopped(true);
                WorkCircleRemindPoller.getInstance().setStopped(true);
                // 设置为手工下线
                app.setManualOffline(true);
                // 执行登出操作
                webSocketManager.logout();
                // 停止Session
                ServerSession.stopSession();
                // 转到登录界面
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示短时Toast提示，消息可为字符串资源ID或字符串
     */
    public static void showToast(Context context, Object msgTxt) {

        // An Integer is used as a string resource ID and a String as literal text. Any other type,
        // null included, shows nothing, and since the two checks exclude each other at most one
        // toast appears.
        if (msgTxt instanceof Integer) {
            Toast.makeText(context, (Integer) msgTxt, Toast.LENGTH_SHORT).show();
        }

        if (msgTxt instanceof String) {
            Toast.makeText(context, msgTxt.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提示对话窗，可设置对话窗标题，并使用OK按钮自动关闭该窗
     */
    public static void showAlert(Context context, Object msgTxt, int titleId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);

        // Uses the same dispatch as showToast; with any other message type the dialog shows only
        // the title and the OK button.
        if (msgTxt instanceof Integer) {
            builder.setMessage((Integer) msgTxt);
        }

        if (msgTxt instanceof String) {
            builder.setMessage(msgTxt.toString());
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    /**
     * Unlike showToast, takes text only and uses the long duration.
     */
    public static void showToastText(Context context, String msgTxt) {
        Toast.makeText(context, msgTxt, Toast.LENGTH_LONG).show();

    }

    /**
     * 显示联系人电话并可拨号
     */
    public static void showPhoneChooser(final Context context, final String person, final List<String> phones, final int type, final NewCreatePersonListAdapter adapter) {

        final PersonListDialog phoneListDialog = new PersonListDialog(context, phones, adapter);
        phoneListDialog.show();
        ListView listView = (ListView) phoneListDialog.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes phones directly, so the list passed in must be the one the
                // dialog displays, in the same order.
                String phone = phones.get(position);

                if (OfficeTextUtil.isEmpty(phone)) {
                    Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                } else if (phone.equalsIgnoreCase("无权限")) {
                    Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                } else if (type == 1) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                } else {

                    // SmsThreadUtils.getThreadId may throw IllegalArgumentException; it is caught
                    // here so a permission hint is shown instead of opening the SMS screen.
                    try {
                        Intent i = new Intent(context, SmsActivity.class);

                        // The SMS screen receives the thread ID, the number and the contact name
                        // as the extras "thread_id", "address" and "person".
                        i.putExtra("thread_id", SmsThreadUtils.getThreadId(context, phone));
                        i.putExtra("address", phone);
                        i.putExtra("person", person);
                        context.startActivity(i);

                    } catch (IllegalArgumentException e) {
                        Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                    }
                }
                phoneListDialog.dismiss();
            }
        });
    }

    /**
     * 显示联系人单个电话并可拨号
     */
    public static void showPhoneSingleChoice(final Context context, final List<String> phones, final int type) {
        // Converts the numbers to an array for the single-choice list; the -1 below means no item
        // starts checked.
        final String[] items = OfficeTextUtil.toStringArray(phones);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choosePhone);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = items[which];
                if (OfficeTextUtil.isEmpty(phone)) {
                    Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                } else if (phone.equalsIgnoreCase("无权限")) {
                    Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                } else if (type == 1) {
                    ((MainApplication) (context.getApplicationContext())).setCallBack(true);
                    // The application's call-back flag is set before dialing, which the other
                    // pickers do not do.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                } else {

                    // Non-call types go to the system messaging app through an smsto URI instead
                    // of SmsActivity.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }

        });

        builder.create().show();
    }

    /**
     * 显示部门联系人电话并可拨号
     */
    public static void showGroupPhoneChooser(final Context context, final List<String> phones, final int type, final GrpContact contact, final NewCreatePersonListAdapter adapter) {

        final PersonListDialog phoneListDialog = new PersonListDialog(context, phones, adapter);
        phoneListDialog.show();
        ListView listView = (ListView) phoneListDialog.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String phone = phones.get(position);
                if (OfficeTextUtil.isEmpty(phone)) {
                    Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                } else if (phone.equalsIgnoreCase("无权限")) {
                    Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                } else if (type == 1) {
                    // Before dialing, the contact's ID and department ID are written into
                    // PhoneCallReceiver's static pending fields. That, and messaging through
                    // smsto, are the only differences from showPhoneChooser.
                    PhoneCallReceiver.pendingRangeStart = contact.get_id();
                    PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    context.startActivity(intent);
                }
                phoneListDialog.dismiss();
            }
        });
    }

    /**
     * Shows the text with a single confirm button, which only dismisses the dialog.
     */
    public static void showMessageDialog(final Context context, String message) {
        final MessageDialog dialog = new MessageDialog(context, message);
        dialog.show();
        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

        });
    }
}
