package com.evredor.sfdj.shop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {

	/**
	 * Decodes the image file and returns it as base64 (NO_WRAP) JPEG text at the given quality,
	 * or null when the file cannot be decoded.
	 */
	public static String getDataStringFromFilePath(String path, int quality) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static boolean deleteImage(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * The file path of a file:// uri, else null.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return null;
		}
		return uri.getPath();
	}

	/**
	 * The file path of a content:// image uri from its DATA column; a file:// uri gives its path.
	 * null when neither works.
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.e("ImageUtils", "getAbsoluteImagePath " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
