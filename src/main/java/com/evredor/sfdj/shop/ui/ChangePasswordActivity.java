/*
 * Lets a logged-in user change the password. okClick checks that both new entries match and that
 * the new one is 6 to 32 letters, digits or underscores. It then disables the button through
 * doStartView and sends a reset request with save. Every reply path, including network errors,
 * ends in doEndView. On success, doEndView logs the session out and closes the screen with
 * RESULT_OK. A user who is not logged in is sent to LoginActivity instead.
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
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends ActionBarActivity {
	
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected Button okButton;
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	protected EditText currEdit;
	protected EditText pwdEdit;
	protected EditText pwdEdit2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_change_psw);
		initData();
	}

	protected void initData() {
		currEdit = (EditText) findViewById(R.id.et_curr_pwd);
		pwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		pwdEdit2 = (EditText) findViewById(R.id.et_new_pwd2);
		okButton = (Button) findViewById(R.id.bt_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				okClick();
			}
		});
		// finish() takes effect only after onCreate returns, so the action bar setup below still
		// runs.
		if(!session.isLogin()){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		default:
			return true;
		}
	}
	
	/**
	 * The current password is not checked locally; it is sent as typed and the server judges it.
	 */
	protected void okClick(){
		String pwd = currEdit.getText().toString();
		String newPwd = pwdEdit.getText().toString();
		String newPwd2 = pwdEdit2.getText().toString();
		// The match check comes first, so "abc" against "abcd" reports a mismatch rather than a
		// length problem.
		if (!newPwd.equals(newPwd2)){
			ToastUtils.markText(this, "两次输入密码不一致,请重新输入", Toast.LENGTH_SHORT);
		}else{
			// Anchored at both ends, so find() acts as a full match: "abc_123" passes, while
			// "abc12" (5 chars) and "abc 123" (space) fail.
			Pattern passwordPattern = Pattern.compile("^[A-Za-z0-9_]{6,32}$");//检测密码
			Matcher passwordMatcher = passwordPattern.matcher(newPwd);
			boolean ok = passwordMatcher.find();
			if (!ok){
				ToastUtils.markText(this, "密码长度最少6个字符,最多32个字符.", Toast.LENGTH_SHORT);
			}else{
				// The button is disabled before the request so taps cannot send a second request
				// while one is pending.
				doStartView();
				save(pwd,newPwd);
			}
			
		}
	}
	
	protected void save(String pwd , final String newPwd){
		Request req = reqFactory.newResetPwdRequest(pwd, newPwd, session.getToken());
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {

			@Override
			public void onResponse(Rsp rsp) {
				// Both branches pass rsp.isSuccess() through; only the failure branch shows the
				// server message first.
				if (rsp.isSuccess()){
					doEndView(rsp.isSuccess());
				}else{
					ToastUtils.markText(ChangePasswordActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
					doEndView(rsp.isSuccess());
				}
			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network error only restores the button, with no message.
				doEndView(false);
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess, onError);
	}

	protected void doStartView(){
		okButton.setText("正在修改密码...");
		okButton.setEnabled(false);
	}
	
	/**
	 * Logging out after success forces a new login with the new password; setResult tells the
	 * caller the change went through.
	 */
	protected void doEndView(boolean success){
		okButton.setText("确定");
		okButton.setEnabled(true);
		if (success){
			setResult(RESULT_OK);
			session.logout();
			ToastUtils.markText(this, "已修改密码, 请重新登录", Toast.LENGTH_SHORT);
			finish();
		}
	}
	
}
