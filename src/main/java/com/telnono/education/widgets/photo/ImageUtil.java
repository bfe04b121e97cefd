/*
 * Helpers for photo handling: a storage check, a size check and scaling of images, and hashing of
 * text.
 */
package com.telnono.education.widgets.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.security.MessageDigest;

public class ImageUtil {

	/** True when external storage is mounted. */
	public static boolean ExistSd() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the image file at path is at least minWidth x minHeight. */
	public static boolean photoCorrectUploading(String path, int minWidth, int minHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the size is decoded, so a large photo is measured without allocating its pixels; an
		// unreadable file leaves both sizes at -1 and fails for positive minimums.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		return opt.outWidth >= minWidth && opt.outHeight >= minHeight;
	}

	/** Lower-case hex MD5 of the text. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking gives the unsigned value, so each byte prints as exactly two digits.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the hashCode of the text is returned instead, as a decimal number
			// that may be negative.
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * The bitmap decoded from path, scaled down to fit within width x height when it is larger
	 * (0 means no limit).
	 */
	public static Bitmap loadBitmap(String path, Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0
				|| (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect ratio: 2000x1000 into 500x500 gives scale 0.25 and
		// 500x250; each side is kept at least 1 pixel.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
