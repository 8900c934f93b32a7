/*
 * First step of password recovery: the user enters a phone number, asks for a verification code
 * with the code button or the voice link, then submits the code for checking. Both fields are
 * reread into phoneNum and code on every click, and empty input stops each action with a toast.
 * checkCode disables the buttons while the server verifies the code. On success, goToNextPage
 * broadcasts the phone number and code locally so the next step can use them.
 */
package com.evredor.sfdj.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderInfoRsp;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ToastUtils;

public class FindPwdInputFragment extends BaseFragment implements View.OnClickListener {
	protected EditText etPhoneNum;
	protected EditText etValidate;
	protected Button btnGetValidate;
	protected Button btnNext;
	protected TextView tvGetVoiceCode;
	protected String verCodeBtnText;
	
	View mView = null;
	/**
	 * Values read from the inputs on the latest click; goToNextPage sends these fields, not the
	 * arguments checkCode received.
	 */
	private String phoneNum;
	private String code;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_find_psw_val, container, false);
		}
        initView();
        return mView;
    }
	
	protected void initView() {
		etPhoneNum = (EditText) mView.findViewById(R.id.et_login_phone_num);
		etValidate = (EditText) mView.findViewById(R.id.et_login_validate);
		
		btnGetValidate = (Button) mView.findViewById(R.id.btn_get_validate);
		btnNext = (Button) mView.findViewById(R.id.btn_next);
		
		tvGetVoiceCode = (TextView) mView.findViewById(R.id.tv_voice);
		
		verCodeBtnText = getString(R.string.login_after_resend);
		btnGetValidate.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		tvGetVoiceCode.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Reading both inputs up front lets every branch test them, even the code-request branches
		// that only need the phone number.
		phoneNum = etPhoneNum.getText().toString();
		code = etValidate.getText().toString();
		switch (view.getId()) {
		case R.id.btn_get_validate:
			if (phoneNum.equals("")) {
				ToastUtils.markText(getActivity(), R.string.input_cannot_be_null,1000);
				break;
			}
			// The code button and the voice link make the same call except for the fourth
			// argument, and both hand over the same button and link.
			getValidate(phoneNum, btnGetValidate, "find.password",1,tvGetVoiceCode);
			break;
		case R.id.btn_next:
			// Both the phone number and the code must be non-empty before the server check, while
			// requesting a code needs only the phone number.
			if (phoneNum.equals("") || code.equals("")) {
				ToastUtils.markText(getActivity(), R.string.input_cannot_be_null,1000);
				break;
			}
			checkCode(phoneNum, code);
			break;
		case R.id.tv_voice:
			if (phoneNum.equals("")) {
				ToastUtils.markText(getActivity(), R.string.input_cannot_be_null,1000);
				break;
			}
			getValidate(phoneNum, btnGetValidate, "find.password",2,tvGetVoiceCode);
			break;

		default:
			break;
		}
	}

	protected void checkCode(String phoneNum, String code) {
		// Both buttons stay disabled until a response arrives. progress(false) is called from the
		// success listener, on either branch while the screen is shown, and from the error
		// listener.
		progress(true);
		Request request = reqFactory.newCodeVerifyOrderRequest(phoneNum, code, "find.password");
		Response.Listener<OrderInfoRsp> onSuccess = new Response.Listener<OrderInfoRsp>() {
			@Override
			public void onResponse(OrderInfoRsp rsp) {
				// The user may have left the screen before the answer came.
				if (!isAdded()) {
					return;
				}
				if (rsp.isSuccess()) {
					goToNextPage();
					progress(false);
				} else {
					ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
					progress(false);
				}
			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progress(false);
				AppController.dErrorListener.onErrorResponse(volleyError);
			}
		};
		AppController.customRequest(getActivity(), request, OrderInfoRsp.class, onSuccess, onError);
	}
	
	private void goToNextPage() {
		// The intent is limited to this app's package and sent through LocalBroadcastManager, so
		// it reaches only receivers registered in this process for ACTION_FIND_GO_TO_SET_PSW.
		Intent intent = new Intent(Constants.ACTION_FIND_GO_TO_SET_PSW);
		intent.putExtra("phone", phoneNum);
		intent.putExtra("code", code);
		intent.setPackage(getActivity().getPackageName());
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	protected void progress(boolean isProgress) {
		if (isProgress) {
			btnGetValidate.setEnabled(false);
			btnGetValidate.setBackgroundResource(R.drawable.selector_btn_black_disable);
			
			btnNext.setEnabled(false);
			btnNext.setBackgroundResource(R.drawable.selector_btn_green_disable);
			
		} else {
			// On release the code button follows the voice link's enabled state instead of being
			// forced on, so whatever disabled the link also keeps the button off; the next button
			// is always re-enabled.
			btnGetValidate.setEnabled(tvGetVoiceCode.isEnabled());
			btnGetValidate.setBackgroundResource(R.drawable.selector_btn_black);
			
			btnNext.setEnabled(true);
			btnNext.setBackgroundResource(R.drawable.selector_btn_green);
		}
	}

}
