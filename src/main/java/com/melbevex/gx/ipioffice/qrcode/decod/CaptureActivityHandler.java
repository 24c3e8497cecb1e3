package com.melbevex.gx.ipioffice.qrcode.decod;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.MipcaCaptureActivity;
import com.melbevex.gx.ipioffice.qrcode.camera.CameraManager;
import com.melbevex.gx.ipioffice.qrcode.view.ViewfinderResultCallback;

import java.util.Collection;
import java.util.Map;

/**
 * The scanner's state machine on the UI thread: starts the preview and the decode thread, asks for
 * a frame after each frame that held no code, and hands a decoded code to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MipcaCaptureActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	public CaptureActivityHandler(MipcaCaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(cameraManager, this, decodeFormats, baseHints, characterSet,
				new ViewfinderResultCallback(activity.getViewfinderView()));
		decodeThread.start();
		cameraManager.startPreview();
		state = State.PREVIEW;
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null, 1.0f);
		} else if (message.what == R.id.decode_failed && state == State.PREVIEW) {
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread and waits briefly for the thread to end, so no frame
	 * is still being decoded when the camera closes.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
