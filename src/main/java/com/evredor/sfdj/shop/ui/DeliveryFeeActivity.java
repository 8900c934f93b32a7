/*
 * Edits the shop's minimum order amount. The current value arrives in the "delivery_fee" extra and
 * prefills the field. submit parses the text as a whole number and rejects empty, non-numeric or
 * negative input with a toast. Otherwise it sends an edit-shop request carrying the amount. The
 * screen closes only when the server reports success. A user who is not logged in is sent to
 * LoginActivity.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ToastUtils;

public class DeliveryFeeActivity extends ActionBarActivity {

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	protected EditText deliveryFee;
	protected Button submitButton;
	public String delivery_fee;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_delivery_fee);
		initView();
	}
	
	protected void initView() {
		deliveryFee = (EditText)findViewById(R.id.et_delivery_fee);
		submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitClick();
			}
		});
		// finish() takes effect only after this setup returns, so the rest of the method still
		// runs.
		if(!session.isLogin()){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		app.addToApplicationActivityStack(this);
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				R.string.act_delivery_fee);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A missing extra gives null, and setText(null) leaves the field empty.
		delivery_fee = getIntent().getStringExtra("delivery_fee");
		deliveryFee.setText(delivery_fee);
		
	}
	protected void submitClick() {
		submit();
	}

	protected void submit() {
		String token = session.getToken();
		// Text is taken raw and not trimmed, so " 5" fails to parse and shows the format toast.
		String fee = String.valueOf(deliveryFee.getText());
		// empty input is reported below, so it must not be parsed
		Integer feeInt;
		try {
			// Empty text maps to 0 only to get past parsing; the check below reports it. "12"
			// gives 12. "1.5" or "abc" throws and shows the format toast. "-3" parses and is
			// rejected below.
			feeInt = "".equals(fee) ? 0 : Integer.valueOf(fee);
		} catch (NumberFormatException e) {
			ToastUtils.markText(DeliveryFeeActivity.this, "请输入正确的起送金额", Toast.LENGTH_SHORT);
			return;
		}
		if ("".equals(fee)){
			ToastUtils.markText(DeliveryFeeActivity.this, "您还没输入起送金额", Toast.LENGTH_SHORT);
		}else if (feeInt<0){
			ToastUtils.markText(DeliveryFeeActivity.this, "起送金额必须大于等于0", Toast.LENGTH_SHORT);
		}else{
			
			Integer shopId = session.getUser().getShop_id();
			
			// Both coordinates are passed as -1.0 with the amount as the last argument.
			// BaiduMapActivity passes real coordinates with a null amount instead. The other
			// fields get empty strings and zeros.
			Request req = reqFactory.newEditShopRequest(token, shopId, "",0,0,0,"","","" ,"","","", -1.0, -1.0, feeInt);
			Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
				@Override
				public void onResponse(Rsp rsp) {
					if (rsp.isSuccess()){
						ToastUtils.markText(DeliveryFeeActivity.this, "保存成功", Toast.LENGTH_SHORT);
						// Finishing only on success keeps a rejected value on screen for
						// correction.
						finish();
					}else{
						ToastUtils.markText(DeliveryFeeActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
					}
				}

			};

			AppController.customRequest(this, req, Rsp.class, onSuccess,
					AppController.dErrorListener);	
		}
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
		}
		return true;
	}
}
