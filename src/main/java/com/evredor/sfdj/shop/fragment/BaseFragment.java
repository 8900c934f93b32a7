package com.evredor.sfdj.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.rsp.UserInfoRsp;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseFragment extends Fragment {
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	AppSession session = AppSession.getInstance();
	
	/**
	 * 获取验证码
	 * @param phoneNum
	 * @param btn
	 * @param type					请求验证码类型
	 */
	protected void getValidate(String phoneNum,final  Button btn,String type,int notification, final TextView tv){
		// When offline, no request is sent and isNetworkConnected has already shown the toast.
		if(isNetworkConnected(getActivity())){
			Request request = reqFactory.newSendSMScodeRequest(phoneNum, type, notification);
			Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
				@Override
				public void onResponse(Rsp rsp) {
					// The user may have left the screen before the answer came.
					if(!isAdded()){
						return;
					}
					if(rsp.isSuccess()){
						// The button is locked and the countdown starts only after the server
						// accepts the send. On failure the button is usable again (a caller may
						// have disabled it before asking).
						setVercodeBtnEnabled(tv, btn, false);
						setButtonSixty(Constants.VERCODE_TIME, btn, tv);
						ToastUtils.markText(getActivity(),R.string.register_verification_code_had_send, 1000);
					}else{
						btn.setEnabled(true);
						ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
					}
				}
			};
			Response.ErrorListener onError = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					btn.setEnabled(true);
					AppController.dErrorListener.onErrorResponse(volleyError);
				}
			};
			AppController.customRequest(getActivity(), request, Rsp.class, onSuccess, onError);
		}
	}
	
	/**
	 * 设置验证码按钮
	 * @param btn
	 * @param tv
	 */
	public void setVercodeBtn(Button btn,TextView tv){
		setVercodeBtnEnabled(tv, btn, false);
		setButtonSixty(Constants.VERCODE_TIME, btn, tv);
	}
	
	/**
	 * Set when the view is destroyed and cleared when it is created again. It ends a running
	 * countdown before it touches a destroyed view.
	 */
	private boolean isDestroy = false;

	/**
	 * 60 秒倒计时结束
	 * @param time
	 * @param btn
	 */
	@SuppressLint("NewApi")
	protected void setButtonSixty(final int time,final Button btn, final TextView tv){
		// Calls itself once a second with time-1. Starting at 60 it draws 60s, 59s … 0s, and at 0
		// it restores the enabled button and its original text.
		if(!isDestroy ){
			btn.setText(String.format("%ds",time)+getResources().getString(R.string.login_after_resend));
			if(time<=0){
				setVercodeBtnEnabled(tv, btn,true);
				btn.setText(getResources().getString(R.string.login_get_validate_num));
			}else{
				// 每秒递减一次
				btn.postDelayed(new Runnable() {
					@Override
					public void run() {
						setButtonSixty(time-1,btn, tv);
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * 设置验证码按钮是否可以点击
	 * @param tv
	 * @param btn
	 * @param enable
	 */
	public void setVercodeBtnEnabled(TextView tv,Button btn,boolean enable){
		if(enable){
			btn.setBackgroundResource(R.drawable.selector_btn_ver_code_normal);
			btn.setEnabled(true);
			tv.setTextColor(getResources().getColor(R.color.green));
			tv.setEnabled(true);
		}else{
			btn.setBackgroundResource(R.drawable.selector_btn_ver_code_pressed);
			btn.setEnabled(false);
			tv.setTextColor(getResources().getColor(R.color.disable_text_color));
			tv.setEnabled(false);
		}
	}
	
	/**
	 * 设置登录按钮是否可以点击
	 * @param btn
	 * @param enable
	 */
	public void setLoginBtnEnabled(Button btn, boolean enable) {
		if (enable) {
			btn.setBackgroundResource(R.drawable.selector_btn_ver_code_normal);
			btn.setEnabled(true);
		} else {
			btn.setBackgroundResource(R.drawable.selector_btn_ver_code_pressed);
			btn.setEnabled(false);
		}
	}
	
	/**
	 * Accepts exactly 11 characters: "1", then one character from the bracket set, then nine
	 * digits. The anchors reject longer input.
	 */
	public boolean validatePhoneNum(String phone) {
		String regExp = "^[1][34578]{1}[0-9]{1}[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.find();
    }

	/**
	 * Returns false and shows a toast when the context is null or there is no active network. An
	 * inactive network returns false without a toast.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		ToastUtils.markText(context, R.string.no_netword_connect, 3000);
		return false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) { // a view made again lets a countdown run
		isDestroy = false;
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() { //当fragment页面的布局被销毁时调用
		isDestroy = true;
		super.onDestroyView();
	}
	
	/**
	 * 保存用户登录token
	 * @param rsp
	 */
	public void loginSuccess(UserInfoRsp rsp) {
		  String token = rsp.getToken();
		  session.saveToken(token, System.currentTimeMillis());
		  session.setUser(rsp.getUserinfo());  	
		  getActivity().finish();
	}
	
	
}
