/*
 * Classifies the active connection into a small integer code, and offers a dialog that sends the
 * user to the wireless settings screen. getNetworkType asks ConnectivityManager for the active
 * network and, for mobile connections, asks TelephonyManager for the radio technology.
 * showNetworkDialog keeps the most recent dialog in a static field.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;

/**
 * 网络工具类
 *
 */
public class NetworkUtil {
    /**
     * Replaced with the newest dialog each time showNetworkDialog runs.
     */
    private static OkCancelDialog dialog;

    /**
     * 检测当前网络类型 -1: 无网络 0: 无线局域网(wifi)   1: 移动网络 2: 3g及以上  3: 上网方式未知
     * @param context
     * @return 网络类型
     */
    public static int getNetworkType(Context context) {
        int netType;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // No active network gives -1.
        if (info == null) {
            netType = -1;
        }

        else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 0;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // The radio subtype decides the code. 1xRTT and the 2G types give 1; EVDO, the
                // HSPA family and UMTS give 2; UNKNOWN gives 3. Any other value, such as LTE,
                // falls to the default and gives 2.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        netType = 1;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO网络
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = 2;
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        netType = 3;
                        break;
                    default:
                        netType = 2;
                }
            } else {
                // Active networks that are neither Wi-Fi nor mobile, such as Ethernet, report -1,
                // the same as having no network.
                netType = -1;
            }
        }
        return netType;
    }

    /**
     * 无网络状态提示
     */
    public static void showNetworkDialog(final Context context, String msg) {
        // The listeners capture current rather than the static field, so each one dismisses its
        // own dialog even after a later call has replaced the field.
        final OkCancelDialog current = new OkCancelDialog(context, msg, "确定", "取消");
        dialog = current;
        current.show();
        current.setListener(new OkCancelDialog.OkCancelListener() {

            @Override
            public void onConfirm() {
                // Confirm opens the system wireless settings before closing the dialog; cancel
                // only closes it.
                context.startActivity(new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS));
                current.dismiss();
            }

            @Override
            public void onCancel() {
                current.dismiss();
            }
        });
    }

}
