/*
 * Formats millisecond timestamps as date-time strings in the default time zone. It does this
 * through one lazily created shared instance that holds a single SimpleDateFormat.
 */
package com.melbevex.gx.ipioffice.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
	public static TimeFormatter instance;
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static TimeFormatter getInstance() {
		if(instance == null) {
			instance = new TimeFormatter();
		}
		return instance;
	}
	
	/**
	 * 根据时间戳返回时间
	 * @param timestamp 时间戳
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public String formatTime(long timestamp) {
		// For example, 0 gives "1970-01-01 00:00:00" when the default zone is UTC.
		return formatter.format(new Date(timestamp));
	}
	
}
