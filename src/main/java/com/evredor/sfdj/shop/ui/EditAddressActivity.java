/*
 * Lets a logged-in user edit the shop address in a single text field and save it to the server.
 * initView prefills the field from the DATA_EXTRA_ADDRESS extra and wires the button to submit.
 * submit rejects empty text, sends the address with the session token and shop id, and closes the
 * screen once the server reports success.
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
import com.evredor.sfdj.shop.R;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.StringUtils;
import com.evredor.sfdj.shop.util.ToastUtils;

public class EditAddressActivity extends ActionBarActivity {
	
	/**
	 * Intent extra key a caller uses to pass the current address, which is shown for editing.
	 */
	public static final String DATA_EXTRA_ADDRESS = "DATA_EXTRA_ADDRESS";

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();

	protected EditText et_address;
	protected Button bt_submit;
	
	String addreeString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_address_edit);
		initView();
	}
	
	protected void initView() {
		addreeString = getIntent().getStringExtra(DATA_EXTRA_ADDRESS);
		et_address = (EditText) findViewById(R.id.et_address);
		// Only a non-empty extra is copied into the field; otherwise the field keeps its layout
		// default.
		if (!StringUtils.isEmpty(addreeString)) {
			et_address.setText(addreeString);
		}
		bt_submit = (Button) findViewById(R.id.btn_submit);
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		// A logged-out user is sent to LoginActivity; finish() does not return early, so the
		// remaining setup below still runs.
		if (session.isLogin()) {
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		
		// 把当前activity添加到堆栈管理器中
		app.addToApplicationActivityStack(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.act_baidumap);
	}
	
	protected void submit() {
		String token = this.session.getToken();
		// Text is read through String.valueOf, and only an exactly empty string is rejected; text
		// made only of spaces passes and is sent as typed.
		String address = String.valueOf(et_address.getText());
		if("".equals(address)||address==null){
			ToastUtils.markText(EditAddressActivity.this,
					"地址必须填写!",
					Toast.LENGTH_SHORT);
			return;
		}
		Integer shopId = this.session.getUser().getShop_id();
		// Uses the three-argument edit-shop request, which carries only the token, shop id and
		// address.
		Request req = reqFactory.newEditShopRequest(token, shopId, address);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				// Success shows a saved toast and closes the screen; failure shows the server's
				// message and keeps the typed address for another try.
				if (rsp.isSuccess()) {
					ToastUtils.markText(EditAddressActivity.this,
							"保存成功",
							Toast.LENGTH_SHORT);
					EditAddressActivity.this.finish();
				} else {
					ToastUtils.markText(EditAddressActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess,
				AppController.dErrorListener);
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
