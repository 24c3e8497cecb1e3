/*
 * Renders text as a black-on-white QR code bitmap of the requested size with ZXing's QRCodeWriter,
 * using UTF-8 and the highest error-correction level.
 */
package com.melbevex.gx.ipioffice.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
	/**
	 * @param text 二维码内容
	 * @param width 宽
	 * @param height 高
	 * @return 二维码图片，内容为空或生成失败时为null
	 */
	public static Bitmap createQrCode(String text, int width, int height) {
		Bitmap bm = null;
		try {
			// Null or empty text skips encoding, and the method returns null.
			if (text != null && !"".equals(text)) {
		        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				BitMatrix bm2 = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
				// The matrix is encoded at the requested width and height, and pixels are stored
				// row-major. For example, at width 200, point (3,2) lands at index 2*200+3 = 403.
				// Set modules become opaque black and clear ones opaque white.
				int pixels[] = new int[width * height];
				for (int y = 0; y < height; ++y) {
					for (int x = 0; x < width; ++x) {
						if (bm2.get(x, y)) {
							pixels[y * width + x] = 0xff000000;
						} else {
							pixels[y * width + x] = 0xffffffff;
						}
					}
				}
				bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bm.setPixels(pixels, 0, width, 0, 0, width, height);
			}
		} catch (Exception e) {
			// Any Exception from encoding or bitmap creation yields null.
			bm = null;
		}
		return bm;
	}
}
