package com.melbevex.gx.ipioffice.qrcode.decod;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * The luminance of a picture, for decoding a QR code from a file. ZXing's RGBLuminanceSource
 * turns the bitmap's pixels into grey levels.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

	private final Bitmap bitmap;
	private final RGBLuminanceSource luminance;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		this.bitmap = bitmap;
		int[] pixels = new int[getWidth() * getHeight()];
		bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		luminance = new RGBLuminanceSource(getWidth(), getHeight(), pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return luminance.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return luminance.getMatrix();
	}

	/**
	 * Frees the picture's pixels once decoding is over; the grey levels stay readable.
	 */
	public void recycle() {
		bitmap.recycle();
	}
}
