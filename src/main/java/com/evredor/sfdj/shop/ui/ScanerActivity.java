package com.evredor.sfdj.shop.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码: takes a photo with the camera app and reads the barcode (or QR code) in it.
 * <p>
 * Started for a result, it returns RESULT_OK with the String extra "result", or RESULT_CANCELED
 * when the photo is cancelled or no code is found. Started without a caller waiting for a result
 * (getCallingActivity()==null, IntentFactory.newScanPublish), it opens GoodsPublishActivity with
 * the code as "qrcode" itself. It shows no layout of its own.
 */
public class ScanerActivity extends Activity {

	public static final String EXTRA_RESULT = "result";

	private static final int REQUEST_CODE_CAPTURE = 1;
	private static final String STATE_PHOTO_PATH = "photo_path";
	/** Photos are decoded at no more than this many pixels on their longer side. */
	private static final int MAX_SIDE = 2048;

	protected MyApplication app = MyApplication.getInstance();

	/** The file the camera app writes the photo to. */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		if (savedInstanceState != null) {
			// Recreated while the camera was open: its result is still on the way.
			photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
			return;
		}
		startCamera();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PHOTO_PATH, photoPath);
	}

	protected void startCamera() {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getExternalFilesDir(null);
		}
		if (dir == null) {
			ToastUtils.markText(this, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT);
			cancel();
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photo = new File(dir, "scan_" + System.currentTimeMillis() + ".jpg");
		photoPath = photo.getAbsolutePath();
		Uri output = Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The ClipData the platform itself would add. Set here, it keeps Android 11+ from
			// turning the file:// Uri of this pre-API-30 app into a MediaStore Uri: the app's own
			// external dirs are not in MediaStore, and that lookup throws where no media
			// provider answers (Robolectric).
			intent.setClipData(ClipData.newRawUri("", output));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		try {
			startActivityForResult(intent, REQUEST_CODE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			ToastUtils.markText(this, "没有可以拍照的相机应用", Toast.LENGTH_SHORT);
			cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_CAPTURE) {
			return;
		}
		if (resultCode != RESULT_OK) {
			deletePhoto();
			cancel();
			return;
		}
		String text = null;
		if (photoPath != null && new File(photoPath).length() > 0) {
			text = decodeFile(photoPath);
		} else if (data != null) {
			// Camera apps that ignore EXTRA_OUTPUT return only a small bitmap.
			Object thumbnail = data.getParcelableExtra("data");
			if (thumbnail instanceof Bitmap) {
				text = decodeBitmap((Bitmap) thumbnail);
			}
		}
		deletePhoto();
		if (text == null) {
			ToastUtils.markText(this, "未识别到条码", Toast.LENGTH_SHORT);
			cancel();
			return;
		}
		if (getCallingActivity() == null) {
			// Nobody waits for the result: go on to the publish search with the code.
			Intent intent = new Intent(this, GoodsPublishActivity.class);
			intent.putExtra("qrcode", text);
			startActivity(intent);
		} else {
			Intent result = new Intent();
			result.putExtra(EXTRA_RESULT, text);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	protected void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void deletePhoto() {
		if (photoPath != null) {
			new File(photoPath).delete();
		}
	}

	/**
	 * Reads the code in an image file.
	 * @return the code's text, or null if the file cannot be read or holds no code
	 */
	public static String decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		String text = decodeBitmap(bitmap);
		bitmap.recycle();
		return text;
	}

	/**
	 * Reads the code in a bitmap. With TRY_HARDER the 1D readers also try the image turned a
	 * quarter turn, so a barcode photographed sideways is found too.
	 * @return the code's text, or null if there is none
	 */
	public static String decodeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// try the other binarizer
		} finally {
			reader.reset();
		}
		try {
			return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
