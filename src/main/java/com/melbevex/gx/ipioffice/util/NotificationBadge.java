package com.melbevex.gx.ipioffice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for a phone maker's launcher badge (the unread count on the app icon): it posts the
 * notification with the count as its number, the badge Android's own launchers show.
 */
public class NotificationBadge {

	public static void setBadge(Notification notification, Context context, int count, int id) {
		notification.number = count;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
