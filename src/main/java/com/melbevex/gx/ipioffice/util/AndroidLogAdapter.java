/*
 * Forwards the protocol library's LogAdapter calls to android.util.Log, mapping debug, error, info
 * and warn onto Log.d, Log.e, Log.i and Log.w with the tag unchanged.
 */
package com.melbevex.gx.ipioffice.util;

import android.util.Log;

import com.melbevex.txl.protocol.util.LogAdapter;

/**
 * 自定义Android日志适配器
 *
 */
public class AndroidLogAdapter extends LogAdapter {

	@Override
	public void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void info(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public void warn(String tag, String message) {
		Log.w(tag, message);
	}
	
}
