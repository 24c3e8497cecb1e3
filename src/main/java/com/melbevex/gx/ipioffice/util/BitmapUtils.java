package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import com.melbevex.gx.ipioffice.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Bitmap helpers: default pictures chosen from an id or phone, bitmaps to and from bytes,
 * drawables and files, and scaling, rotating and compressing pictures.
 */
public class BitmapUtils {

	/** One of Constants.defaultAvatars, always the same for the same phone. */
	public static int getAvatarResId(String phone) {
		int[] avatars = Constants.defaultAvatars;
		if (phone == null || phone.length() == 0) {
			return avatars[0];
		}
		return avatars[Math.abs(phone.hashCode() % avatars.length)];
	}

	/** The picture of a group chat or face-to-face group, always the same for the same id. */
	public static int getNetGroupIcon(long groupId) {
		return pick(Constants.groupDefaultImages, groupId);
	}

	/** The picture of a phone-book group (the pseudo groups have negative ids). */
	public static int getGroupPhotoRes(int groupId) {
		return pick(Constants.personGroupDefaultImages, groupId);
	}

	/** The picture of a work-circle post without images. */
	public static int getDefaultImageRes(long id) {
		return pick(Constants.dynamicDefaultImages, id);
	}

	private static int pick(int[] images, long id) {
		return images[(int) Math.abs(id % images.length)];
	}

	/** The bitmap of a picture resource, such as a default avatar. */
	public static Bitmap decodeDefaultAvatar(Context context, int resId) {
		return drawableToBitmap(context.getResources().getDrawable(resId));
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** PNG bytes of the bitmap; null for none. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** JPEG bytes of the bitmap at the given quality (0 to 100). */
	public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** JPEG bytes of the bitmap, the quality lowered in steps of 10 until they fit in maxKb. */
	public static byte[] compressToBytes(Bitmap bitmap, int maxKb) {
		int quality = 100;
		byte[] bytes = bitmapToBytes(bitmap, quality);
		while (bytes.length > maxKb * 1024 && quality > 10) {
			quality -= 10;
			bytes = bitmapToBytes(bitmap, quality);
		}
		return bytes;
	}

	/** The bitmap the bytes hold; null for none. */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The picture file decoded at a power-of-two fraction of its size that still covers width x
	 * height, so a large photo is not loaded whole; null when the file is no picture.
	 */
	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture at a URL. */
	public static Bitmap loadBitmap(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/** How far the camera turned the photo (0, 90, 180 or 270), from its EXIF data. */
	public static int getRotationDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			Log.e("ERROR_INFO", "读取图片方向失败", e);
		}
		return 0;
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The bitmap scaled to the width, its height in proportion. */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		return scaleBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()));
	}

	/** Writes the bitmap to the file as PNG. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e("ERROR_INFO", "保存图片失败", e);
		}
	}
}
