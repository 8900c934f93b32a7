/*
 * Lets a logged-in user edit the shop notice and save it to the server. initView prefills the text
 * field from the DATA_EXTRA_NOTICE extra and wires the button to submit. submit refuses an empty
 * notice, sends the text with the session token and shop id through the notice request, and closes
 * the screen when the server reports success.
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

public class EditNoticeActivity extends ActionBarActivity {
	
	/**
	 * Intent extra key a caller uses to pass the current notice text for editing.
	 */
	public static final String DATA_EXTRA_NOTICE = "DATA_EXTRA_NOTICE";

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();

	protected EditText et_notice;
	protected Button bt_submit;
	
	String noticeString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_notice_edit);
		initView();
	}
	
	protected void initView() {
		noticeString = getIntent().getStringExtra(DATA_EXTRA_NOTICE);
		// The notice layout reuses the et_address id for its text field.
		et_notice = (EditText) findViewById(R.id.et_address);
		// Only a non-empty extra is placed in the field; otherwise the field keeps its layout
		// default.
		if (!StringUtils.isEmpty(noticeString)) {
			et_notice.setText(noticeString);
		}
		bt_submit = (Button) findViewById(R.id.btn_submit);
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// A logged-out user is sent to LoginActivity; finish() does not return early, so the rest
		// of initView still runs.
		if (session.isLogin()) {
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		
		app.addToApplicationActivityStack(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.shop_tips_title);
		getIntent().getStringExtra("notice");
	}
	
	protected void submit() {
		String token = this.session.getToken();
		String notice = String.valueOf(et_notice.getText());
		// Only an exactly empty string stops the request; a notice made only of spaces is still
		// sent.
		if("".equals(notice)||notice==null){
			ToastUtils.markText(EditNoticeActivity.this,
					"没有输入店铺公告！",
					Toast.LENGTH_SHORT);
			return;
		}
		Integer shopId = this.session.getUser().getShop_id();
		// Uses the dedicated notice request rather than the general edit-shop request.
		Request req = reqFactory.newEditShopNoticeRequest(token, shopId, notice);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				// Success shows a saved toast and closes the screen; failure shows the server's
				// message and leaves the text in place.
				if (rsp.isSuccess()) {
					ToastUtils.markText(EditNoticeActivity.this,
							"保存成功",
							Toast.LENGTH_SHORT);
					EditNoticeActivity.this.finish();
				} else {
					ToastUtils.markText(EditNoticeActivity.this,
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
