/*
 * Runs the launch screen: it starts the push SDK, tries to restore a session from the stored
 * token, and after a short fade sends the user to the home screen or the login screen. onCreate
 * sets the layout, starts push and calls initData, which binds the views and runs autoLogin.
 * onResume calls checkNetStatus on every resume, which either shows the no-network panel or plays
 * enterWelcome. When the fade ends, a logged-in session goes home, a stored token triggers
 * getUsrInfo, and otherwise the login screen opens. The loginDialog field is shared, so a second
 * getUsrInfo call is skipped while one request's dialog is showing.
 */
package com.evredor.sfdj.shop.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.UserInfoRsp;
import com.evredor.sfdj.shop.util.ApiUtil;
import com.evredor.sfdj.shop.util.StringUtils;
import com.evredor.sfdj.shop.util.ToastUtils;

public class SplashActivity extends Activity {
	protected MyApplication app = MyApplication.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession appSession = AppSession.getInstance();
	public static final int REQUEST_CODE = 0xf008;

    /**
     * Root layout that enterWelcome fades in.
     */
    RelativeLayout view;
	protected LinearLayout noNetWorkView;
	// shown while getUsrInfo waits for its answer
	protected ProgressDialog loginDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_splash);

		//个推推送消息
		PushManager.getInstance().initialize(this.getApplicationContext());

		// initData looks up views by id, so it must run after setContentView.
		initData();
	}

	protected void initData(){
        view = (RelativeLayout)findViewById(R.id.RelativeLayout1);
        noNetWorkView = (LinearLayout)findViewById(R.id.ll_no_network);

		//自动登陆
		autoLogin();

	}

	protected void autoLogin() {
		//如果没有登录
		if(!appSession.isLogin()){
			// 读取存在本地的Token
			final String token = appSession.getToken();
			long loginTime = appSession.getPrefs().get_loginTime();
			long currTime = System.currentTimeMillis();
			long time = currTime - loginTime;
			// Integer division truncates to whole days. A login 8 days ago gives 691,200,000 ms,
			// which becomes 8 and leads to reLogin. A login 6.9 days ago becomes 6 and leads to
			// getUsrInfo with the old token.
			int totalDay = (int) (time / 1000 / 3600 / 24);
			if (totalDay >= 7) { // 超过或等于7天，重新登录
				reLogin(token);
			} else {
				// 在有效期内的直接登录
				getUsrInfo(token);
			}
		}
	}

	/**
	 * Exchanges the old token for a new one, then fetches the user. Both requests run without a
	 * dialog and report errors through AppController.dErrorListener. Neither one navigates, so
	 * routing is left to the end of enterWelcome's animation.
	 */
	protected void reLogin(String token){
		//get usrInfo
		Request req = reqFactory.newGetNewTokenRequest(token);
		Response.Listener<UserInfoRsp> onSuccess = new Response.Listener<UserInfoRsp>() {
			public void onResponse(UserInfoRsp rsp) {
				if (rsp.isSuccess()) {
					String newToken =  rsp.getToken();

					//restore token
					appSession.saveToken(newToken, System.currentTimeMillis());

					//get user
					Request req =reqFactory.newUserInfoRequest(newToken);
					Response.Listener<UserInfoRsp> onSuccess =new Response.Listener<UserInfoRsp>() {
						public void onResponse(UserInfoRsp rsp) {
							//restore UserInfo
							if (rsp.isSuccess())
								appSession.setUser(rsp.getUserinfo());
						}
					};
					// A failed result here only leaves the user unset; the new token stays saved.
					AppController.customRequest(SplashActivity.this,req, UserInfoRsp.class, onSuccess,AppController.dErrorListener);
				} else {
					// The old token was refused, so the session is cleared.
					appSession.logout();
				}
			}
		};
		AppController.customRequest(SplashActivity.this,req, UserInfoRsp.class, onSuccess,AppController.dErrorListener);
	}

	/**
	 * When the user comes back from settings, onResume runs checkNetStatus again.
	 */
	protected void openNetwork(){
		ToastUtils.markText(this, R.string.app_network, Toast.LENGTH_LONG);
		Intent i = getSettingIntent();
		startActivity(i);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void enterWelcome() {
		// Fades the root layout from 80% to full opacity over 2000 ms; the routing decision waits
		// for onAnimationEnd.
		AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
		aa.setDuration(2000L);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!appSession.isLogin()){
					if(!StringUtils.isEmpty(appSession.getToken())) {
						getUsrInfo(appSession.getToken());
					}else {
						goLogin();
					}
				}else {
					goHomeActivity();
				}
			}
		});
	}

	protected void getUsrInfo(String token){
		// onCreate's auto-login may still wait for its answer when the animation ends
		if (loginDialog != null && loginDialog.isShowing()) return;
		// The dialog is kept in a local so each callback dismisses its own dialog, even if
		// loginDialog is later replaced.
		final ProgressDialog pd = new ProgressDialog(SplashActivity.this);
		loginDialog = pd;
		pd.setMessage("登录中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		Request req =reqFactory.newUserInfoRequest(token);
		Response.Listener<UserInfoRsp> onSuccess =new Response.Listener<UserInfoRsp>() {
			public void onResponse(UserInfoRsp rsp) { 
				//restore UserInfo
				if (rsp.isSuccess()){
					appSession.setUser(rsp.getUserinfo());
					goHomeActivity();
				}else{
					appSession.logout();
					ToastUtils.markText(SplashActivity.this, "登录失败："+rsp.getResultMsg(), Toast.LENGTH_SHORT);
					goLogin();
				}

				pd.dismiss();
				
			}
		};
		Response.ErrorListener onError =new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				// String.valueOf turns a null error message into the text "null" before logging.
				Log.e("10fen",String.valueOf(volleyError.getMessage()));
				pd.dismiss();
				ToastUtils.markText(SplashActivity.this, "登录失败，请检查网络后重试", Toast.LENGTH_SHORT);
				// Unlike a refused token, a network error does not log out, so the stored token is
				// kept for the next attempt.
				goLogin();
			}
		};
		AppController.customRequest(SplashActivity.this,req, UserInfoRsp.class, onSuccess,onError);
	}

	protected void goHomeActivity(){
		Intent i = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(i);
		// Finishing removes the splash from the back stack.
		SplashActivity.this.finish();

	}

	protected void goLogin(){
		// The splash is not finished here, so returning from login resumes it, and checkNetStatus
		// replays the fade and the routing.
		startActivity(IntentFactory.newLoginPopActivity(SplashActivity.this,false));
	}

	protected void checkNetStatus(){
		boolean connectioned = ApiUtil.isConnectNetOk(SplashActivity.this);

		if(!connectioned){
			noNetWorkView.setVisibility(View.VISIBLE);
			// Tapping the panel opens system settings through openNetwork.
			noNetWorkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNetwork();
				}
			});
		}else{
			enterWelcome();
		}

	}


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNetStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	 
	/**
	 * 获取设置的Intent
	 */
	public static Intent getSettingIntent(){
		Intent i = null;
		// Before Honeycomb (API 11) it targets the settings app's wireless page by component name;
		// later versions open the main settings screen.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			i = new Intent();   
			i.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
		} else {
			i = new Intent(Settings.ACTION_SETTINGS);
		}   
		return i;
	}
}
