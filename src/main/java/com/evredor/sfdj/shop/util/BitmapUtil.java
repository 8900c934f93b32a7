package com.evredor.sfdj.shop.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * The drawable's own bitmap when it is a BitmapDrawable, else the drawable drawn on a new
	 * bitmap of its intrinsic size (at least 1x1). null for a null drawable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Compressed at Constants.IMAGE_QUALITY (PNG ignores the quality).
	 */
	public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, Constants.IMAGE_QUALITY, out);
		return out.toByteArray();
	}

	public static String toBase64String(Bitmap bitmap, Bitmap.CompressFormat format) {
		return Base64.encodeToString(toBytes(bitmap, format), Base64.NO_WRAP);
	}
}
