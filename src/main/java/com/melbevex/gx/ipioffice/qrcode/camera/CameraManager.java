package com.melbevex.gx.ipioffice.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on the scanner's surface and hands single preview
 * frames to the decode thread. The framing rectangle is a centred square on the screen; the decode
 * thread reads only the part of each frame under it.
 */
public final class CameraManager {

	private static final float MAX_ASPECT_DISTORTION = 0.15f;

	private final Context context;
	private final Point screenResolution;
	private Camera camera;
	private Point cameraResolution;
	private boolean rotated;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null && cameraResolution != null) {
				handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * Opens the first back-facing camera and sets its preview size, orientation and focus mode.
	 *
	 * @throws IOException when the device has no back camera or the surface can't take the preview
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			int id = 0;
			while (id < Camera.getNumberOfCameras()) {
				Camera.getCameraInfo(id, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					break;
				}
				id++;
			}
			if (id == Camera.getNumberOfCameras()) {
				throw new IOException("No back-facing camera");
			}
			theCamera = Camera.open(id);
			camera = theCamera;
			configure(theCamera, info);
		}
		theCamera.setPreviewDisplay(holder);
	}

	private void configure(Camera theCamera, Camera.CameraInfo info) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		switch (windowManager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int displayOrientation = (info.orientation - degrees + 360) % 360;
		theCamera.setDisplayOrientation(displayOrientation);
		rotated = displayOrientation % 180 != 0;

		Camera.Parameters parameters = theCamera.getParameters();
		Point screen = rotated ? new Point(screenResolution.y, screenResolution.x) : screenResolution;
		Camera.Size best = null;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			float screenAspect = (float) screen.x / screen.y;
			for (Camera.Size size : sizes) {
				boolean fits = size.width <= screen.x && size.height <= screen.y
						&& Math.abs((float) size.width / size.height - screenAspect) <= MAX_ASPECT_DISTORTION;
				if (fits && (best == null || size.width * size.height > best.width * best.height)) {
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		theCamera.setParameters(parameters);
		Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(previewSize.width, previewSize.height);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
				camera.autoFocus(null);
			}
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message {@code what}, with the frame's width
	 * and height as arg1 and arg2 and the YUV bytes as obj.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The square on the screen that the viewfinder leaves clear: five eighths of the shorter side,
	 * centred.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in the coordinates of a preview frame, or null before the camera is
	 * open. A frame from a camera turned against the screen has its axes swapped.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null && cameraResolution != null) {
			Rect rect = new Rect(getFramingRect());
			Point preview = rotated ? new Point(cameraResolution.y, cameraResolution.x) : cameraResolution;
			rect.left = rect.left * preview.x / screenResolution.x;
			rect.right = rect.right * preview.x / screenResolution.x;
			rect.top = rect.top * preview.y / screenResolution.y;
			rect.bottom = rect.bottom * preview.y / screenResolution.y;
			framingRectInPreview = rotated ? new Rect(rect.top, rect.left, rect.bottom, rect.right) : rect;
		}
		return framingRectInPreview;
	}

	/**
	 * Switches the flash on as a torch, or off, where the camera has one.
	 */
	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
				parameters.setFlashMode(mode);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * The luminance of the part of a preview frame under the framing rectangle, or null before the
	 * camera is open.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
