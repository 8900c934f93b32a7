/*
 * Lets the shop edit its landline and mobile numbers. initView fills both fields from the intent
 * extras "telephone" and "mobilephone" and wires the submit button in the custom action bar.
 * submit sends an edit-shop request carrying the two numbers. A successful reply closes the
 * screen, and a failed one shows the server's message.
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

public class PhoneSettingActivity extends ActionBarActivity {

	protected EditText telephone, mobilephone;
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	public String telNo, mobilePhoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_phone_setting);
		app.addToApplicationActivityStack(this);
		initView();

	}

	protected void initView() {

		telephone = (EditText) findViewById(R.id.et_telephone);
		mobilephone = (EditText) findViewById(R.id.et_mobilephone);

		// Without a login it starts LoginActivity and finishes this screen.
		if (!session.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		app.addToApplicationActivityStack(this);
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				R.string.act_phone_setting, R.layout.actionbar_submit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View view = getSupportActionBar().getCustomView();
		Intent intent = getIntent();
		telNo = intent.getStringExtra("telephone");
		mobilePhoneNo = intent.getStringExtra("mobilephone");
		telephone.setText(telNo);
		mobilephone.setText(mobilePhoneNo);
		// When the custom view is absent there is no submit button, so nothing can be saved from
		// this screen.
		if (view != null) {
			Button submitButton = (Button) view.findViewById(R.id.bt_submit);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});

		}
	}

	protected void submit() {
		String token = session.getToken();
		String tel = String.valueOf(telephone.getText());
		String mobile = String.valueOf(mobilephone.getText());
		// The request is sent when at least one field is non-empty: an empty landline with a
		// filled mobile passes, while two empty fields only show a toast.
		if (!"".equals(tel) && tel != null
				|| !"".equals(mobile) && mobile != null) {
			Integer shopId = session.getUser().getShop_id();
			// Only tel and mobile carry the user's input; every other argument is a fixed empty
			// string, zero, -1.0 or null.
			Request req = reqFactory.newEditShopRequest(token, shopId, "", 0,
					0, 0, "", "", "", tel, mobile, "", -1.0, -1.0, null);
			Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
				@Override
				public void onResponse(Rsp rsp) {
					if (rsp.isSuccess()) {
						ToastUtils.markText(PhoneSettingActivity.this, "保存成功",
								Toast.LENGTH_SHORT);
						finish();
					} else {
						ToastUtils.markText(PhoneSettingActivity.this,
								rsp.getResultMsg(), Toast.LENGTH_SHORT);
					}
				}
			};

			// Network errors go to AppController.dErrorListener, not to a handler in this class.
			AppController.customRequest(this, req, Rsp.class, onSuccess,
					AppController.dErrorListener);
		} else {
			ToastUtils
					.markText(PhoneSettingActivity.this, "固定电话和手机号码至少填写一项",
							Toast.LENGTH_SHORT);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is acted on, and every item returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

}
