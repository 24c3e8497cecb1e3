/*
 * Checks QR decoding in two ways. The first way feeds synthetic camera preview frames to a
 * DecodeThread through its handler. The second reads a generated picture through
 * BitmapLuminanceSource with ZXing's QRCodeReader. For the frames, a back camera is registered
 * with Robolectric and CameraManager opens it and starts the preview. Two frames are then posted,
 * one with the code drawn inside the framing rectangle and one uniform grey, and the results come
 * back as messages to a main-looper handler that the test pumps. The thread is told to quit before
 * the assertions so it does not outlive the test.
 */
package com.melbevex.gx.ipioffice.qrcode.decod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.qrcode.camera.CameraManager;
import com.melbevex.gx.ipioffice.qrcode.view.ViewfinderResultCallback;
import com.melbevex.gx.ipioffice.qrcode.view.ViewfinderView;
import com.melbevex.gx.ipioffice.util.QrCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scanner reads a QR code from a camera frame and from a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrScannerTest {

	/**
	 * The text that both tests encode and expect to read back.
	 */
	private static final String CODE = "{\"conversationId\":\"c42\",\"entId\":7,\"isNetGroup\":0}";

	@Test
	public void decodeThreadReadsTheCodeUnderTheFramingSquareAndReportsEmptyFrames() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Camera 0 must be registered before CameraManager opens it.
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		Application app = RuntimeEnvironment.getApplication();
		CameraManager cameraManager = new CameraManager(app);
		// A holder from a plain SurfaceView is enough for Robolectric's camera.
		cameraManager.openDriver(new SurfaceView(app).getHolder());
		cameraManager.startPreview();

		final List<Message> results = new ArrayList<>();
		Handler resultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Copied because the looper recycles the original message once handleMessage
				// returns.
				results.add(Message.obtain(message));
			}
		};
		DecodeThread decodeThread = new DecodeThread(cameraManager, resultHandler, null, null, null,
				new ViewfinderResultCallback(new ViewfinderView(app, null)));
		decodeThread.start();

		// a grey-level (Y plane) frame of the preview size with the code in its middle, where the
		// camera sees what is in the middle of the screen
		Camera.Size size = Camera.open(0).getParameters().getPreviewSize();
		Rect square = cameraManager.getFramingRectInPreview();
		// Ten pixels smaller than the framing square, so the whole code lies inside the area that
		// is scanned.
		int side = Math.min(square.width(), square.height()) - 10;
		BitMatrix code = new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, side, side);
		// A YUV 4:2:0 layout: width*height luminance bytes followed by half as many chroma bytes;
		// for example, 640x480 gives 307200 + 153600 = 460800 bytes, and only the luminance part
		// is drawn on.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 0xFF is white; dark modules are written as 0 below.
		Arrays.fill(frame, (byte) 0xFF);
		int left = size.width / 2 - side / 2;
		int top = size.height / 2 - side / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Luminance is row-major, so row top+y starts at that row times the frame
					// width.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		// arg1 and arg2 carry the width and height, obj carries the bytes.
		decodeThread.getHandler().obtainMessage(R.id.decode, size.width, size.height, frame).sendToTarget();
		byte[] blank = new byte[frame.length];
		// A uniform mid-grey frame with no code, which must come back as decode_failed.
		Arrays.fill(blank, (byte) 0x80);
		decodeThread.getHandler().obtainMessage(R.id.decode, size.width, size.height, blank).sendToTarget();

		// Up to five seconds in 10 ms steps, pumping the main looper so the result handler
		// receives what the thread posts.
		for (int i = 0; i < 500 && results.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Quits and joins before asserting, so the thread stops even if it never answered.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		decodeThread.join(1000);
		cameraManager.closeDriver();

		assertEquals(2, results.size());
		// One thread handles the frames in turn, so the results keep the order in which the frames
		// were sent.
		assertEquals(R.id.decode_succeeded, results.get(0).what);
		assertEquals(CODE, ((Result) results.get(0).obj).getText());
		assertEquals(R.id.decode_failed, results.get(1).what);
	}

	@Test
	public void pictureOfACodeDecodesThroughTheBitmapSource() throws Exception {
		Bitmap picture = QrCodeUtil.createQrCode(CODE, 240, 240);
		BitmapLuminanceSource source = new BitmapLuminanceSource(picture);
		Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		// The last assertion expects recycle to release the wrapped bitmap as well.
		source.recycle();

		assertEquals(CODE, result.getText());
		assertTrue(picture.isRecycled());
	}
}
