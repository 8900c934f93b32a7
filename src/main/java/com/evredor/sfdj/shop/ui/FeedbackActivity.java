/*
 * Collects a feedback message, an email and a phone number from a logged-in user and sends them to
 * the server. initData binds the fields and points the button at submitButton, which builds the
 * feedback request with the session token. On success it shows the server's message, closes the
 * screen and records a "click_feedback" analytics event. On failure it only shows the message.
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
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;

public class FeedbackActivity extends ActionBarActivity {

	protected EditText msgEdit;
	protected EditText emailEdit;
	protected EditText phoneEdit;
	protected Button submitButton;

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_feedback);
		initData();
	}
	
	protected void initData() {
		msgEdit = (EditText) findViewById(R.id.et_msg);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		emailEdit = (EditText) findViewById(R.id.et_email);
		submitButton = (Button) findViewById(R.id.bt_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitButton();
			}
		});
		// A logged-out user is sent to LoginActivity; finish() does not return early, so the
		// action bar setup still runs.
		if (session.isLogin()) {
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Nothing is validated: all three fields are sent exactly as typed, even when empty, and the
	 * server's reply decides success.
	 */
	protected void submitButton() {
		Request req = reqFactory.newFeedBackRequest(emailEdit.getText()
				.toString(), phoneEdit.getText().toString(), msgEdit.getText()
				.toString(), 3, session.getToken());
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				// Unlike the other edit screens, success shows the server's own message rather
				// than a fixed text. The analytics event is logged after finish() is requested.
				if (rsp.isSuccess()) {
					ToastUtils.markText(FeedbackActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
					FeedbackActivity.this.finish();
					MobclickAgent.onEvent(FeedbackActivity.this,
							"click_feedback");
				}else {
					ToastUtils.markText(FeedbackActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess,
				AppController.dErrorListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; the method returns true for every menu item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
