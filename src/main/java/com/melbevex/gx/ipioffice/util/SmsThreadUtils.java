package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

/**
 * The system SMS conversation (thread) with one or more numbers, made when there is none yet.
 * Throws IllegalArgumentException where the SMS provider can't make one.
 */
public class SmsThreadUtils {

	public static long getThreadId(Context context, String recipient) {
		return Telephony.Threads.getOrCreateThreadId(context, recipient);
	}

	public static long getThreadId(Context context, Set<String> recipients) {
		return Telephony.Threads.getOrCreateThreadId(context, recipients);
	}
}
