/*
 * Paints the scanner overlay from the framing rectangle CameraManager gives on each draw. Every
 * onDraw schedules the next one 20 ms later for the square's area only. That keeps the scan line
 * moving for as long as the view is drawn. Points from addPossibleResultPoint are kept in a list
 * that is locked on every access, so adding and drawing can run on different threads.
 */
package com.melbevex.gx.ipioffice.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.melbevex.gx.ipioffice.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything but the framing square, marks its corners,
 * runs a scan line down it and shows the points where the decoder has seen parts of a code.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 20L;
	/**
	 * Only the 20 newest points are kept; addPossibleResultPoint drops the oldest.
	 */
	private static final int MAX_RESULT_POINTS = 20;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF00C853;
	private static final int RESULT_POINT_COLOR = 0xC0FFBD21;
	private static final int CORNER_THICKNESS = 8;
	private static final int LINE_HEIGHT = 6;
	private static final int LINE_STEP = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
	private CameraManager cameraManager;
	private GradientDrawable lineDrawable;
	/**
	 * Starts out of range so the first draw resets it to frame.top. With top 300 and bottom 800,
	 * the line runs 300, 305, … 790, then 795 is past 794 (800 minus 6) and it jumps back to 300.
	 */
	private int lineTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x0000C853, FRAME_COLOR, 0x0000C853 });
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Without a camera manager nothing is drawn and no next frame is scheduled, so the
		// animation only starts after a later invalidate.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(MASK_COLOR);
		// Four bands cover above, left of, right of and below the square, leaving the square
		// itself undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// Each corner arm is an eighth of the frame width: a 480 px frame gets 60 px arms, 8 px
		// thick. Two bars per corner form an L.
		int corner = frame.width() / 8;
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + CORNER_THICKNESS, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_THICKNESS, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + CORNER_THICKNESS, paint);
		canvas.drawRect(frame.right - CORNER_THICKNESS, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_THICKNESS, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + CORNER_THICKNESS, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - CORNER_THICKNESS, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_THICKNESS, frame.bottom - corner, frame.right, frame.bottom, paint);

		// After recycleLineDrawable the mask, corners and points still draw, but the line is gone
		// for good.
		if (lineDrawable != null) {
			lineTop += LINE_STEP;
			if (lineTop < frame.top || lineTop > frame.bottom - LINE_HEIGHT) {
				lineTop = frame.top;
			}
			lineDrawable.setBounds(frame.left + CORNER_THICKNESS, lineTop, frame.right - CORNER_THICKNESS,
					lineTop + LINE_HEIGHT);
			lineDrawable.draw(canvas);
		}

		// The points are in the coordinates of the part of the preview frame under the square.
		Rect previewFrame = cameraManager.getFramingRectInPreview();
		if (previewFrame != null) {
			// Swapped when the preview rectangle and the on-screen square differ in orientation.
			// Then the points are turned a quarter turn: x becomes previewHeight minus y, and y
			// becomes x. For example, with a 600×400 preview and a 480×480 square, swapped is
			// true, scaleX is 480/400 = 1.2 and scaleY is 480/600 = 0.8. Point (300,100) becomes
			// (300,300) and is drawn at left+360, top+240.
			boolean swapped = (previewFrame.width() > previewFrame.height()) != (frame.width() > frame.height());
			float scaleX = frame.width() / (float) (swapped ? previewFrame.height() : previewFrame.width());
			float scaleY = frame.height() / (float) (swapped ? previewFrame.width() : previewFrame.height());
			paint.setColor(RESULT_POINT_COLOR);
			synchronized (possibleResultPoints) {
				for (ResultPoint point : possibleResultPoints) {
					float x = swapped ? previewFrame.height() - point.getY() : point.getX();
					float y = swapped ? point.getX() : point.getY();
					canvas.drawCircle(frame.left + x * scaleX, frame.top + y * scaleY, 6.0f, paint);
				}
			}
		}

		postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Redraws the viewfinder, e.g. when the scanner starts over.
	 */
	public void drawViewfinder() {
		synchronized (possibleResultPoints) {
			// Starting over forgets the points of the previous scan.
			possibleResultPoints.clear();
		}
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				// Removing index 0 drops the oldest point; an ArrayList shifts the rest down.
				possibleResultPoints.remove(0);
			}
		}
	}

	/**
	 * Drops the scan line when the scanner closes.
	 */
	public void recycleLineDrawable() {
		lineDrawable = null;
	}
}
