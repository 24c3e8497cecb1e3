/*
 * Decides whether an incoming number should be blocked, using the settings in the "avoidDisturb"
 * preferences and the stored black and white number records. shouldBlock first normalizes the
 * number. When night mode is on and the current time falls inside its window, the night rules
 * apply; otherwise the normal intercept rules decide.
 */
package com.melbevex.gx.ipioffice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.dao.BlackWhiteNumberDao;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DisturbFilter {
	private SharedPreferences prefs;
	private BlackWhiteNumberDao blackWhiteDao;

	public DisturbFilter(Context context) {
		prefs = context.getSharedPreferences("avoidDisturb", Context.MODE_PRIVATE);
		blackWhiteDao = new BlackWhiteNumberDao(context);
	}

	/**
	 * 夜间模式
	 */
	private boolean isNightBlocked(String phone) {
		// Under the default "只接受白名单" only numbers recorded as not black get through, while
		// unrecorded and black numbers are blocked. "拦截全部" blocks every number, and any other
		// value blocks none.
		boolean block = true;

		String type = prefs.getString("night_intercept_type", "只接受白名单");

		if ("拦截全部".equals(type)) {
			block = true;
		} else if ("只接受白名单".equals(type)) {
			BlackWhiteNumber blackWhite = blackWhiteDao.findByPhone(phone);
			if (blackWhite != null) {
				boolean isBlack = blackWhite.getIsBlackNumber() == 0 ? false : true;
				if (isBlack) {
					// 是黑名单
					block = true;
				} else {
					// 不是黑名单
					block = false;
				}
			} else {
				// 没在黑白名单中
				block = true;
			}
		} else {
			block = false;
		}

		return block;
	}

	/**
	 * 普通模式
	 */
	private boolean isBlockedByMode(String phone) {
		boolean block = true;

		BlackWhiteNumber blackWhite = blackWhiteDao.findByPhone(phone);
		boolean isBlack = false;
		boolean isWhite = false;
		if (blackWhite != null) {
			isBlack = blackWhite.getIsBlackNumber() == 0 ? false : true;
			isWhite = !isBlack;
		}

		// Under the default "只拦截黑名单" only black records are blocked. "只接受白名单" blocks every number
		// not recorded as white, and "只接受通讯录" blocks when existsPhone is false. Any other value
		// blocks nothing.
		String type = prefs.getString("intercept_type", "只拦截黑名单");
		if ("只拦截黑名单".equals(type)) {
			block = isBlack;
		} else if ("只接受白名单".equals(type)) {
			block = !isWhite;
		} else if ("只接受通讯录".equals(type)) {
			block = !blackWhiteDao.existsPhone(phone);
		} else {
			block = false;
		}

		return block;
	}

	/**
	 * 判断给定电话号码是否应该被过滤
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean shouldBlock(String phone) {
		boolean block = true;
		
		// phone must not be null; for example "+86 123-4567" becomes "1234567" before the lookup.
		phone = phone.replace(" ", "");
		phone = phone.replace("-", "");
		phone = phone.replace("+86", "");
		
		boolean nightEnabled = prefs.getBoolean("night_avoid_disturb", false);
		if (nightEnabled) {
			String beginTime = prefs.getString("night_intercept_begin_time", "22:00");
			String endTime = prefs.getString("night_intercept_end_time", "07:00");
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date curDate =  new Date(System.currentTimeMillis());
			// Zero-padded HH:mm strings compare in time order. When begin is after end, the window
			// wraps past midnight: from 22:00 to 07:00, the times 23:30 and 06:00 use the night
			// rules and 12:00 uses the normal ones.
			String time = sdf.format(curDate);
			
			if(beginTime.compareTo(endTime) > 0) {
				if (time.compareTo(beginTime) >= 0 && time.compareTo("24:00") <= 0
						|| time.compareTo("00:00") >= 0 && time.compareTo(endTime) <= 0) {
					block = isNightBlocked(phone);
				} else{
					block = isBlockedByMode(phone);
				}
			} else {
				if (time.compareTo(beginTime) >= 0 && time.compareTo(endTime) <= 0) {
					block = isNightBlocked(phone);
				} else {
					block = isBlockedByMode(phone);
				}
			}
			
		} else {
			block = isBlockedByMode(phone);
		}

		return block;
	}

}
