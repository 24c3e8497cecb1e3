package com.melbevex.gx.ipioffice.qrcode.decod;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.melbevex.gx.ipioffice.qrcode.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the UI thread never waits for ZXing.
 */
final class DecodeThread extends Thread {

	private final CameraManager cameraManager;
	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * @param decodeFormats the formats to look for; null or empty looks for every format
	 * @param resultHandler gets R.id.decode_succeeded with the Result, or R.id.decode_failed
	 */
	DecodeThread(CameraManager cameraManager, Handler resultHandler, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, ResultPointCallback resultPointCallback) {
		this.cameraManager = cameraManager;
		this.resultHandler = resultHandler;
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/**
	 * The handler that takes R.id.decode (a frame) and R.id.quit; waits until the thread has made it.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(cameraManager, resultHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
