/*
 * Decodes camera preview frames with a ZXing MultiFormatReader on the looper it was built on, and
 * answers each frame with exactly one message to resultHandler. An R.id.decode message carries the
 * frame bytes in obj, with width and height in arg1 and arg2. An R.id.quit message stops the
 * handler and ends its looper.
 */
package com.melbevex.gx.ipioffice.qrcode.decod;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.qrcode.camera.CameraManager;

import java.util.Map;

/**
 * Runs on the decode thread: decodes each preview frame it is sent and reports the outcome to the
 * result handler.
 */
final class DecodeHandler extends Handler {

	private final CameraManager cameraManager;
	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private boolean running = true;

	DecodeHandler(CameraManager cameraManager, Handler resultHandler, Map<DecodeHintType, Object> hints) {
		// Binds to the calling thread's looper, so it must be built on the decode thread after
		// Looper.prepare, as DecodeThread.run does.
		super(Looper.myLooper());
		this.cameraManager = cameraManager;
		this.resultHandler = resultHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		// Once quit has arrived, any frames still queued are dropped without a reply.
		if (!running) {
			return;
		}
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			running = false;
			// Ending the loop lets Looper.loop return, so the thread's run method finishes.
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// A null source skips decoding and falls through to decode_failed.
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		if (source != null) {
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				// decodeWithState keeps state between calls; resetting after every attempt, found
				// or not, keeps one frame from affecting the next.
				multiFormatReader.reset();
			}
		}
		if (rawResult != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
