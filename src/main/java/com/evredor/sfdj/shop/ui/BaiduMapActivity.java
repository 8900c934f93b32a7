/*
 * Shows a shop's stored position on a Baidu map and lets the user replace it with the device's
 * current position. The stored position arrives as intent extras "x" (latitude) and "y"
 * (longitude). When both are present, initOverlay centers the map and drops a marker. A bound
 * MyService supplies fresh coordinates: once the user confirms the relocate dialog, getCoords() is
 * read, drawn with initOverlay and sent to the server by submit as an edit-shop request. myService
 * stays null until the binding completes, so the confirm handler checks it before use.
 */
package com.evredor.sfdj.shop.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.MyService;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapActivity extends ActionBarActivity {

	protected MyApplication app = MyApplication.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	/**
	 * Set from conn.onServiceConnected once the bind started in onCreate completes.
	 * onServiceDisconnected leaves it as it is.
	 */
	protected MyService myService = null;

	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	protected Marker mMarker;
	protected double lat;
	protected double lng;
	/**
	 * Marker icon reused by every initOverlay call; it is recycled in onDestroy after the map view
	 * is destroyed.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	protected OverlayOptions textOption = null;
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			myService = ((MyService.MyBinder)binder).getService();
		}
	};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_baidumap);
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				R.string.act_baidumap, R.layout.actionbar_shop_map);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View view = getSupportActionBar().getCustomView();
		mMapView = (MapView) findViewById(R.id.bmapView);
		Intent intent =  getIntent();
		// BIND_AUTO_CREATE creates the service if it is not running. The binding is released in
		// onDestroy.
		if (myService == null){
			Intent i = new Intent(this,MyService.class);
			bindService(i, conn, BIND_AUTO_CREATE);	
		}
		// Both extras are required. If they are missing, the map is not fetched here and
		// initOverlay fetches it on first use.
		if (intent.hasExtra("x")&&intent.hasExtra("y")){
			Bundle b = intent.getExtras();
			lat = b.getDouble("x");
			lng = b.getDouble("y");
			Log.i("coords.string-------------------x", String.valueOf(lat));
			Log.i("coords.string-------------------y", String.valueOf(lng));
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			initOverlay(lat, lng);
		}else{
			// Without stored coordinates the map keeps its default view and a toast reports that
			// no shop location was uploaded.
			ToastUtils.markText(BaiduMapActivity.this, "您还没上传店铺位置", Toast.LENGTH_SHORT);
		}
		// The custom action bar view from actionbar_shop_map holds the relocate button; if there
		// is no custom view, no relocate action is wired.
		if(view!=null){
			Button submitButton = (Button)view.findViewById(R.id.bt_auto_location);
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfirmDialog confirm = new ConfirmDialog(BaiduMapActivity.this);
					confirm.setMsg("确认要重新定位店铺位置吗？");
					confirm.setOkListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View okButton) {
							if (myService!=null){
								
								// The reply is read as an object holding a "coords" object with
								// "latitude" and "longitude". A missing key throws JSONException,
								// which is only printed, so nothing is drawn or sent.
								JSONObject location = myService.getCoords();
								try {
									JSONObject coords = location.getJSONObject("coords");
									double lat = coords.getDouble("latitude");
									double lng = coords.getDouble("longitude");
									// The marker is redrawn before the request goes out, so the
									// map shows the new position even if the server rejects it.
									initOverlay(lat, lng);
									submit(lat,lng);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}else{
								ToastUtils.markText(BaiduMapActivity.this, "连接定位服务失败", Toast.LENGTH_SHORT);
							}
						}
					});
					confirm.show();
				}
			});
		}
	}

	/**
	 * Clears every overlay, sets zoom 17, centers on the point and adds one draggable marker, so
	 * at most one marker is on the map after each call.
	 */
	protected void initOverlay(double lat, double lng) {
		// the map is not fetched yet when the shop had no stored location
		if (mBaiduMap == null) {
			mBaiduMap = mMapView.getMap();
		}
		mBaiduMap.clear();
		LatLng ll = new LatLng(lat, lng);
		// Zoom and centering are two separate status updates applied in this order.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);
		OverlayOptions options = new MarkerOptions()
				.position(ll).icon(bd).zIndex(9).draggable(true);
		mMarker = (Marker) mBaiduMap.addOverlay(options);
	}
	/**
	 * Builds an edit-shop request from the session token and shop id with the given latitude and
	 * longitude, passing empty strings, zeros and a null fee for the other arguments. Success
	 * shows a confirmation toast. A failed result shows the server's message. Transport errors go
	 * to AppController.dErrorListener.
	 */
	protected void submit(double latitude,double longitude){
		String token =session.getToken();
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newEditShopRequest(token, shopId, "", 0, 0, 0, "", "", "", "", "", "", latitude, longitude, null);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {

			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()){
					ToastUtils.markText(BaiduMapActivity.this, "更新店铺位置成功", Toast.LENGTH_SHORT);
				}else{
					ToastUtils.markText(BaiduMapActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess,
				AppController.dErrorListener);
		
		
	}

	@Override
	protected void onPause() {
		// MapView has to follow the activity lifecycle, so pause and resume are forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		unbindService(conn);
		super.onDestroy();
		// Recycled only after the map view and its markers are destroyed.
		bd.recycle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button finishes the activity, but every item is reported as handled.
		switch (item.getItemId()) {
		case  android.R.id.home:
			finish();
		}
		return true;
	}
}
