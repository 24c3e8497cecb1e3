package com.melbevex.gx.ipioffice.util;

import android.content.Context;

/**
 * The screen's size in pixels (dp to pixels is AppUtils.dpToPx).
 */
public class DensityUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
