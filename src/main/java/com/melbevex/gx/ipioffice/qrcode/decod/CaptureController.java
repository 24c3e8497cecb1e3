package com.melbevex.gx.ipioffice.qrcode.decod;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes in front without a decoded code, so an open camera does
 * not drain the battery.
 */
public final class CaptureController {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public CaptureController(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	/**
	 * Starts the countdown again.
	 */
	public void onDecoded() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onDecoded();
	}

	public void onPause() {
		handler.removeCallbacks(finishTask);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
