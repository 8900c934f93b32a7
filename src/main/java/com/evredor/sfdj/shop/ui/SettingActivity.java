/*
 * Shows the logged-in user's shop settings fetched from the server and opens an editor screen for
 * each one. initView wires the row clicks, sends the user to LoginActivity when no session is
 * logged in, and otherwise sets up the action bar and calls loadData. loadData's success listener
 * hands the ShopEntity to updateView, which fills the text views and caches telephone,
 * mobilephone, deliveryTime, delivery_fee and shopInfo. The editor launchers read those cached
 * fields, so they pass values from the last successful load, or null before one. Data is reloaded
 * in onResume and when an editor started with REFLESH_RESULT_CODE returns.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.entity.ShopEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.ShopInfoRsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;

/**
 * 店铺设置界面<br/>
 * 
 */
public class SettingActivity extends ActionBarActivity {
	/**
	 * Request code of the editor screens started below; onActivityResult reloads the shop info
	 * only for that code.
	 */
	public static final int REFLESH_RESULT_CODE = 1010;

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	protected AppSession session = AppSession.getInstance();
	
	/**
	 * 控件
	 */
	protected TextView business, shopName, address, phone, deliveryText, noticeTextView;
	protected TextView deliveryFee;
	protected RelativeLayout phoneRelativeLayout, deliveryFeeRelativeLayout, mapRelativeLayout;
	protected RelativeLayout businessTimeRelativeLayout, noticeRelativeLayout;
	/**
	 * Both numbers are cached from the last updateView and handed unchanged to
	 * PhoneSettingActivity.
	 */
	protected String telephone, mobilephone;
	/**
	 * Text form of the shop's delivery_time, set in updateView; businessTime splits it into
	 * from/to extras.
	 */
	protected String deliveryTime = null;
	protected String delivery_fee;
	/**
	 * Stays null until the first successful load; showMap and notice return early while it is
	 * null.
	 */
	protected ShopEntity shopInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_setting);
		initView();
	}

	/**
	 * 初始化
	 */
	protected void initView() {
		business = (TextView) findViewById(R.id.tv_business);
		shopName = (TextView) findViewById(R.id.tv_shop_name);
		address = (TextView) findViewById(R.id.tv_address);
		phone = (TextView) findViewById(R.id.tv_phone);
		deliveryText = (TextView) findViewById(R.id.tv_delivery_time);
		deliveryFee = (TextView) findViewById(R.id.tv_delivery_fee);
		noticeTextView = (TextView) findViewById(R.id.tv_notice);
		phoneRelativeLayout = (RelativeLayout) findViewById(R.id.rl_order_phone);
		phoneRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderPhone();
			}
		});
		
		deliveryFeeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_delivery_fee);
		deliveryFeeRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deliveryFee();
			}
		});
		mapRelativeLayout = (RelativeLayout) findViewById(R.id.rl_map);
		mapRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});
		businessTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_business_time);
		businessTimeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				businessTime();
			}
		});
		noticeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
		noticeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notice();
			}
		});
		
		businessTimeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				businessTime();
			}
		});
		
		// The login check runs after the listeners are wired, and returning here skips loadData,
		// which reads session.getUser().
		if (!session.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(), R.string.act_shop_setting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		loadData();
	}

	protected void loadData() {
		Integer shopId = session.getUser().getShop_id();
		// A failed response shows the server's message as a toast; network errors go to
		// AppController.dErrorListener.
		Request req = reqFactory.newShopInfoRequest(session.getToken(), shopId, 0.0, 0.0);
		Response.Listener<ShopInfoRsp> onSuccess = new Response.Listener<ShopInfoRsp>() {
			@Override
			public void onResponse(ShopInfoRsp rsp) {
				if (rsp.isSuccess()) {
					updateView(rsp.getShopinfo());
				}else {
					ToastUtils.markText(SettingActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, ShopInfoRsp.class, onSuccess, AppController.dErrorListener);
	}

	protected void updateView(ShopEntity info) {
		String businessStatus;
		// The status text is chosen only by isOpened.
		if (info.isOpened()) {
			businessStatus = "营业中";
		}else {
			businessStatus = "打烊";
		}
		business.setText(businessStatus);
		shopName.setText(String.valueOf(info.getShop_name()));
		address.setText(String.valueOf(info.getAddress()));
		String phoneStr = "";
		telephone = info.getTelephone();
		mobilephone = info.getMobilephone();
		deliveryTime = String.valueOf(info.getDelivery_time());
		delivery_fee = String.valueOf(info.getDelivery_fee_f());
		// Empty or null numbers are skipped, and each kept one gets a trailing space, e.g.
		// telephone "123" and mobilephone "456" give "123 456 ", while a null telephone gives just
		// "456 ".
		if (!"".equals(telephone) && telephone != null) {
			phoneStr += telephone + " ";
		}
		if (!"".equals(mobilephone) && mobilephone != null) {
			phoneStr += mobilephone + " ";
		}
		phone.setText(phoneStr);
		deliveryFee.setText("￥"+String.valueOf(info.getDelivery_fee_f()));
		deliveryText.setText(deliveryTime);
		noticeTextView.setText(info.getNotice());
		// shopInfo is assigned last, after every view is filled.
		shopInfo = info;
	}

	/**
	 * 编辑店铺电话
	 */
	protected void orderPhone() {
		// Values may be null if no load has succeeded yet.
		Intent intent = new Intent(this,PhoneSettingActivity.class);
		intent.putExtra("telephone", telephone);
		intent.putExtra("mobilephone", mobilephone);
		startActivityForResult(intent, REFLESH_RESULT_CODE);
		MobclickAgent.onEvent(this,"click_change_phone");
	}
	 /* 运费 
	 * 
	 * 
	 * */
	protected void deliveryFee() {
		Intent intent = new Intent(this,DeliveryFeeActivity.class);
		// The fee is passed as the text cached in updateView, not as a number.
		intent.putExtra("delivery_fee", delivery_fee);
		startActivityForResult(intent, REFLESH_RESULT_CODE);
		MobclickAgent.onEvent(this,"click_change_delivery_fee");
	}
	
	
	/**
	 * 显示地图
	 */
	protected void showMap() {
		if (shopInfo == null) return;
		Intent intent = new Intent(this,EditAddressActivity.class);
		intent.putExtra(EditAddressActivity.DATA_EXTRA_ADDRESS,	shopInfo.getAddress());
		startActivityForResult(intent, REFLESH_RESULT_CODE);
		MobclickAgent.onEvent(this,"click_change_address");
	}

	/**
	 * 公告
	 */
	protected void notice() {
		if (shopInfo == null) return;
		Intent intent = new Intent(this,EditNoticeActivity.class);
		intent.putExtra(EditNoticeActivity.DATA_EXTRA_NOTICE,	shopInfo.getNotice());
		// This editor is started without a request code, so the reload on return comes only from
		// onResume.
		startActivity(intent);
		MobclickAgent.onEvent(this,"click_change_notice");
	}

	/**
	 * 营业时间
	 */
	protected void businessTime() {
		Intent intent = new Intent(this,DeliverySettingActivity.class);
		// With null or empty text no time extras are added and the editor gets no prefill.
		if (deliveryTime != null && !"".equals(deliveryTime)) {
			String from1 = null, to1 = null, from2 = null, to2 = null; 
			boolean extendFlag = false; 
			// Ranges are split on spaces, then each on "-": "09:00-21:00" gives from1 09:00 and
			// to1 21:00 with extendFlag false, while "08:00-12:00 14:00-20:00" also sets from2
			// 14:00, to2 20:00 and extendFlag true.
			String[] ranges = deliveryTime.split(" ");
			if (ranges.length == 1) {
				String[] range = ranges[0].split("-");
				// A part without exactly one "-" leaves its from/to null, and the matching extras
				// are then left out; three or more space-separated parts set nothing.
				if (range.length == 2) {
					from1 = range[0];to1 = range[1];
				}
			}else if(ranges.length == 2){
				extendFlag = true;
				String[] firstRange = ranges[0].split("-");
				if (firstRange.length == 2) {
					from1 = firstRange[0];to1 = firstRange[1];
				}
				String[] secondRange = ranges[1].split("-");
				if (secondRange.length == 2) {					
					from2 = secondRange[0];to2 = secondRange[1];
				}
			}
			if (from1!=null) {
				intent.putExtra("from1Str", from1);
			}
			if (to1 != null) {
				intent.putExtra("to1Str", to1);
			}
			if (from2 != null) {				
				intent.putExtra("from2Str", from2);
			}
			if (to2 != null) {				
				intent.putExtra("to2Str", to2);
			}
			// extendFlag is always sent once the text is non-empty, even when no range parsed.
			intent.putExtra("extendFlag", extendFlag);
		}
		startActivityForResult(intent, REFLESH_RESULT_CODE);
		MobclickAgent.onEvent(this,"click_change_shop_time");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only editor results trigger a reload, and only while logged in, because loadData reads
		// session.getUser().
		if (requestCode == REFLESH_RESULT_CODE && session.isLogin()) {
			loadData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume, so returning from an editor started for
		// a result runs loadData twice.
		loadData();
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
		// Returning true marks every menu item as handled, including ones that fall to default.
		return true;
	}

}
