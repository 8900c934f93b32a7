/*
 * Manages a shop's logo and photo album. For the logo, editShopLogo offers album or camera; the
 * camera writes to a timestamped file from getCameraTempFile, either picture goes through
 * startImageCrop, and the cropped result is shown in shopLogo, re-encoded as Base64 JPEG and sent
 * by uploadLogo. For the album, addShopPhot picks an image that is shown in shopAlbum, encoded to
 * JPEG bytes and sent by addPhoto. loadData fills the ImageAdapter list, each row is bound in
 * setViewValue, and its delete button calls delPhoto after a confirmation. A successful add or
 * delete re-runs loadData, and onActivityResult routes every result by request code.
 */
package com.evredor.sfdj.shop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.ImageAdapter;
import com.evredor.sfdj.shop.entity.ImageEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.ImageRsp;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.BitmapUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 店铺相册界面<br/>
 * 
 */
public class ShopPhotoActivity extends ActionBarActivity implements
		IViewBinder<ImageEntity> {
	public static final int LOGIN_RESULT_CODE_HOME = 2;
	/**
	 * These three codes drive the logo path in onActivityResult: pick or capture, then crop.
	 */
	public static final int REQUEST_CODE_GETIMAGE_ALBUM = 10103;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 10101;
	public static final int REQUEST_CODE_GETIMAGE_CAMERA = 10102;
	/**
	 * Static, so the value is shared by all instances and kept until the next initView overwrites
	 * it from the "logo" intent extra.
	 */
	public static String logo;
	protected MyApplication app = MyApplication.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final int REQUES_IMAGE_CODE = 201;
	/**
	 * Request code for a plain album pick that is uploaded without cropping.
	 */
	private static final int REQUES_ALBUM_CODE = 202;
	/**
	 * 控件
	 */
	protected ImageView shopLogo, shopAlbum;
	protected ListView listView;
	protected Button shopLogoButton, addButton;
	protected DisplayImageOptions options;
	/**
	 * Set by getCameraTempFile to the camera's target file and read back when the camera returns.
	 */
	private Uri origUri;
	private Uri cropUri;
	private File protraitFile;
	private String protraitPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_photo);
		app.addToApplicationActivityStack(this);
		initView();
	}

	/**
	 * 初始化
	 */
	protected void initView() {
		shopLogo = (ImageView) findViewById(R.id.iv_shop_logo);
		shopAlbum = (ImageView) findViewById(R.id.iv_shop_album);
		listView = (ListView) findViewById(R.id.lv_photo_list);
		shopLogoButton = (Button) findViewById(R.id.btn_shop_logo);
		addButton = (Button) findViewById(R.id.btn_add);
		shopLogoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editShopLogo();
			}
		});
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addShopPhot();
			}
		});
		// The login check comes after the buttons are wired; returning skips loadData, which reads
		// session.getUser().
		if (!session.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		app.addToApplicationActivityStack(this);
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				R.string.act_shop_photo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		logo = getIntent().getStringExtra("logo");
		options = ImageOptionsFactory.newGoodsOptions();
		// The loader is configured here, before any displayImage call in this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The logo is drawn only for a non-empty URL, leaving the layout's default image
		// otherwise.
		if (logo != null && !"".equals(logo)) {
			imageLoader.displayImage(logo, shopLogo, options);
		}
		// The list starts empty; the activity is passed twice and, as an IViewBinder<ImageEntity>,
		// binds each item_photo_list row in setViewValue.
		adapter = new ImageAdapter(this, new ArrayList<ImageEntity>(), this,
				R.layout.item_photo_list);
		listView.setAdapter(adapter);
		loadData();
	}

	protected void loadData() {
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newShopAlbumRequest(session.getToken(), shopId);
		Response.Listener<ImageRsp> onSuccess = new Response.Listener<ImageRsp>() {
			@Override
			public void onResponse(ImageRsp rsp) {
				if (rsp.isSuccess()) {
					updateView(rsp.getList());
				} else {
					ToastUtils.markText(ShopPhotoActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, ImageRsp.class, onSuccess,
				AppController.dErrorListener);
	}

	protected ImageAdapter adapter;

	public void updateView(List<ImageEntity> list) {
		// Clearing first makes each load replace the whole list rather than append to it.
		adapter.clear();
		adapter.addItem(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 启动应用相册
	 */
	private void startImagePickCrop() {
		// The chosen image's URI comes back in data.getData() under REQUEST_CODE_GETIMAGE_ALBUM
		// and is sent to startImageCrop.
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_ALBUM);
	}

	/**
	 * 启动应用相机
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile returns null when external storage is not mounted, after showing a
		// toast, so the camera then gets a null output URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent,
				REQUEST_CODE_GETIMAGE_CAMERA);
	}

	/**
	 * Computed once, when the class loads, from the external storage directory.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/10fen/Portrait/";

	/**
	 * 生成相机拍照用的临时文件，SD卡不可用时返回null
	 * 
	 * @return
	 */
	private Uri getCameraTempFile() {

		Uri imgUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtils.markText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT);
			return null;
		}

		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The yyyyMMddHHmmss stamp gives the file name a 14-digit part, so captures taken in
		// different seconds get different files.
		String cropFileName = "10fen_camera_" + timeStamp + ".jpg";

		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		// Both URIs point to the same file; the camera case in onActivityResult reads origUri to
		// find the picture.
		origUri = cropUri;
		imgUri = cropUri;

		return imgUri;
	}

	/**
	 * 从相册选择或使用相机
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("修改店招")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index into items, and editShopLogo lists album
								// first (0) and camera second (1).
								if (which == 0) {
									startImagePickCrop();
								} else if (which == 1) {
									startActionCamera();
								}
							}
						}).create();
		imageDialog.show();
	}

	protected void editShopLogo() {
		CharSequence[] items = { getString(R.string.img_from_album),
				getString(R.string.img_from_camera) };
		imageChooseItem(items);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A cancelled camera wrote no picture, so there is nothing to crop; startImageCrop does
		// nothing when given a null uri.
		case REQUEST_CODE_GETIMAGE_CAMERA:
			if (resultCode == RESULT_OK) {
				startImageCrop(origUri);
			}
			break;
		case REQUEST_CODE_GETIMAGE_ALBUM:
			// A cancelled picker usually returns null data, so the null uri makes startImageCrop
			// do nothing.
			startImageCrop(data != null ? data.getData() : null);
			break;
		case REQUEST_CODE_GETIMAGE_BYCROP:
			if (resultCode == RESULT_OK) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
					// The cropped image is shown at once, then read back from the ImageView's
					// drawable, so what is uploaded is exactly what is displayed.
					shopLogo.destroyDrawingCache();
					shopLogo.setImageURI(photoUri); // 当选择 时在此刷新图片 避免等待上传后的刷新
					Bitmap shopLogoImg = BitmapUtil.drawableToBitmap(shopLogo
							.getDrawable());
					String imgData = BitmapUtil.toBase64String(shopLogoImg,
							Bitmap.CompressFormat.JPEG);
					uploadLogo(imgData);
				}
			} else {
				return;
			}
			break;
		case REQUES_ALBUM_CODE:
			if (resultCode == RESULT_OK) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
					// Same display-then-read-back path as the logo, but the album photo is sent as
					// raw JPEG bytes instead of Base64.
					shopAlbum.setImageURI(photoUri);
					Bitmap album = BitmapUtil.drawableToBitmap(shopAlbum.getDrawable());
					byte[] imgData = BitmapUtil.toBytes(album, Bitmap.CompressFormat.JPEG);
					addPhoto(imgData);
				}
			} else {
				return;
			}
			break;
		}
		// Codes not matched above also reach the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param data
	 */
	private void startImageCrop(Uri data) {
		if (data != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("scale", "true");
			intent.putExtra("scaleUpIfNeeded", true);
			// 100:75 reduces to 4:3, the same ratio as the 1200x900 output set below.
			intent.putExtra("aspectX", 100);
			intent.putExtra("aspectY", 75);

			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 1200);
			intent.putExtra("outputY", 900);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent,
					REQUEST_CODE_GETIMAGE_BYCROP);
		}
	}

	protected void uploadLogo(String imgData) {
		// The dialog ignores outside touches and is dismissed in both the success and error
		// listeners, so it cannot outlive the request.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("上传中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String token = session.getToken();
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newShopLogoUploadRequest(token, imgData,
				shopId);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				if(rsp.isSuccess()){
					ToastUtils.markText(ShopPhotoActivity.this, "店铺LOGO更新成功",
							Toast.LENGTH_SHORT);
				}else {
					ToastUtils.markText(ShopPhotoActivity.this, rsp.getResultMsg(),
							Toast.LENGTH_SHORT);
				}
				pd.dismiss();
			}
		};
		Response.ErrorListener onerror = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
			}
		};
		// A local error listener is used instead of dErrorListener so the progress dialog is
		// dismissed on network failure.
		AppController.customRequest(this, req, Rsp.class, onSuccess, onerror);
	}

	@Override
	public boolean setViewValue(View view, final ImageEntity item, int position) {
		ViewHolder vh;
		// A new row has no tag, so its child views are looked up once and cached in a ViewHolder;
		// recycled rows reuse the tag.
		if (view.getTag() == null) {
			vh = new ViewHolder();
			view.setTag(vh);
			vh.image = (ImageView) view.findViewById(R.id.iv_photo);
			vh.btn = (Button) view.findViewById(R.id.btn_del);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage(item.getImage_url(), vh.image, options);
		// The listener is replaced on every bind because recycled rows show new items, and it
		// captures this bind's item.
		vh.btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View deleteButton) {
				final ConfirmDialog confirm = new ConfirmDialog(
						ShopPhotoActivity.this);
				confirm.setMsg("确认要删除该相片吗？");
				confirm.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delPhoto(item.getImage_id());
					}
				});
				confirm.show();
			}
		});
		return true;
	}

	protected void delPhoto(Integer imageId) {
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newDelShopAlbumRequest(session.getToken(),
				shopId, imageId);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()) {
					// On success the list is reloaded from the server rather than removing the row
					// locally.
					loadData();
					ToastUtils.markText(ShopPhotoActivity.this, "删除相片成功",
							Toast.LENGTH_SHORT);
				} else {
					ToastUtils.markText(ShopPhotoActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess,
				AppController.dErrorListener);
	}

	/**
	 * Holds a row's image and delete button so setViewValue avoids repeated findViewById calls.
	 */
	public class ViewHolder {
		ImageView image = null;
		Button btn = null;
	}

	/**
	 * No crop step here: the result is handled under REQUES_ALBUM_CODE and uploaded as is.
	 */
	protected void addShopPhot() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUES_ALBUM_CODE);
	}

	protected void addPhoto(byte[] imgData) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("操作中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String token = session.getToken();
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newAddShopAlbumRequest(token, shopId, imgData);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				if(rsp.isSuccess()){
					// The list is reloaded so the new photo appears with its server-assigned id
					// and URL.
					loadData();
					ToastUtils.markText(ShopPhotoActivity.this, "添加相片成功",
							Toast.LENGTH_SHORT);
				}else {
					ToastUtils.markText(ShopPhotoActivity.this, rsp.getResultMsg(),
							Toast.LENGTH_SHORT);
				}
				pd.dismiss();
			}
		};
		Response.ErrorListener onerror = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Failure shows nothing beyond dismissing the dialog.
				pd.dismiss();
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess, onerror);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Every menu item is reported as handled.
		return true;
	}
}
